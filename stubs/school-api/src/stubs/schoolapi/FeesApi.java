// Fees and the Atom payment gateway's server side: each child's fees per academic year, the
// gateway's set-up for a payment, and the verification of the gateway's answer, which marks the
// fees paid only when the gateway says they were.
package stubs.schoolapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FeesApi extends SchoolApi.Part {
    private final Map<Long, JsonArray> feesByChild = new LinkedHashMap<>();   // child id -> years
    private final Map<Long, Long> parentOf = new HashMap<>();                  // child id -> parent id
    private final Map<String, JsonObject> pending = new HashMap<>();          // merchant txn -> payment
    private JsonObject atom;

    @Override
    void seed(JsonObject data) {
        feesByChild.clear();
        parentOf.clear();
        pending.clear();
        atom = data.getAsJsonObject("atomGateway");
        for (JsonElement c : data.getAsJsonArray("children")) {
            parentOf.put(c.getAsJsonObject().get("id").getAsLong(), c.getAsJsonObject().get("parentId").getAsLong());
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("fees").entrySet()) {
            JsonArray years = e.getValue().getAsJsonArray().deepCopy();
            for (JsonElement y : years) {
                for (JsonElement p : y.getAsJsonObject().getAsJsonArray("payments")) {
                    api.seenId(p.getAsJsonObject().get("id").getAsLong());
                }
            }
            feesByChild.put(Long.parseLong(e.getKey()), years);
        }
    }

    @Override
    List<SchoolApi.Route> routes() {
        return List.of(
                new SchoolApi.Route("GET", "fees/child/(-?\\d+)", true, (q, u, a) -> fees(u, SchoolApi.number(a, "childId"))),
                new SchoolApi.Route("GET", "paymentgateway/atom/confignote", true, (q, u, a) -> configNote(q)),
                new SchoolApi.Route("GET", "paymentgateway/atom/appconfig", true, (q, u, a) -> appConfig(q, u)),
                new SchoolApi.Route("POST", "paymentgateway/atom/verify", true, (q, u, a) -> verify(q, u)));
    }

    /** A child's years, each with the child's id and the total of its fees; parents see only their own children. */
    private SchoolApi.Reply fees(JsonObject user, long childId) {
        JsonArray years = feesByChild.get(childId);
        if (years == null) throw new SchoolApi.Fail(404, "No fees for child " + childId);
        if (!SchoolApi.isStaff(user) && !parentOf.getOrDefault(childId, -1L).equals(user.get("id").getAsLong())) {
            throw new SchoolApi.Fail(403, "This child is not yours.");
        }
        JsonArray out = new JsonArray();
        for (JsonElement y : years) {
            JsonObject year = y.getAsJsonObject().deepCopy();
            double total = 0;
            for (JsonElement p : year.getAsJsonArray("payments")) total += p.getAsJsonObject().get("amount").getAsDouble();
            year.addProperty("childId", childId);
            year.addProperty("totalFees", total);
            out.add(year);
        }
        return SchoolApi.Reply.json(200, out);
    }

    /** The note on taxes and charges for type 1 (fees) or 2 (store). */
    private SchoolApi.Reply configNote(SchoolApi.Req q) {
        String type = q.query.get("type");
        JsonObject notes = atom.getAsJsonObject("notes");
        if (type == null || !notes.has(type.trim())) throw new SchoolApi.Fail(400, "Unknown payment type " + type);
        return SchoolApi.Reply.json(200, notes.get(type.trim()));
    }

    /** Opens a gateway transaction for the user's unpaid fees named in feeDetailIds. */
    private SchoolApi.Reply appConfig(SchoolApi.Req q, JsonObject user) {
        String ids = q.query.getOrDefault("feedetailids", "").trim();
        if (ids.isEmpty()) throw new SchoolApi.Fail(400, "feeDetailIds is required.");
        JsonArray fees = new JsonArray();
        double amount = 0;
        for (String id : ids.split(",")) {
            JsonObject payment = payment(user, SchoolApi.number(id, "feeDetailIds"));
            if (payment.get("paid").getAsBoolean()) throw new SchoolApi.Fail(409, "Fee " + id.trim() + " is paid already.");
            fees.add(payment.get("id"));
            amount += payment.get("amount").getAsDouble();
        }
        String txn = "MT" + api.nextId();
        JsonObject config = new JsonObject();
        config.addProperty("merchantId", SchoolApi.text(atom, "merchantId"));
        config.addProperty("merchantTransactionId", txn);
        config.addProperty("amount", amount);
        config.addProperty("currency", SchoolApi.text(atom, "currency"));
        config.addProperty("customerName", SchoolApi.text(user, "firstName") + " " + SchoolApi.text(user, "lastName"));
        config.addProperty("customerEmail", SchoolApi.text(user, "email"));
        config.addProperty("customerMobile", SchoolApi.text(user, "phoneNumber"));
        config.addProperty("feeDetailIds", ids);
        JsonObject open = config.deepCopy();
        open.add("fees", fees);
        open.add("userId", user.get("id"));
        pending.put(txn, open);
        return SchoolApi.Reply.json(200, config);
    }

    /** Checks the gateway's answer against the open transaction; "ok" for its amount marks the fees paid. */
    private SchoolApi.Reply verify(SchoolApi.Req q, JsonObject user) {
        JsonObject body = SchoolApi.object(q.body);
        String txn = SchoolApi.text(body, "merchantTransactionId");
        JsonObject open = txn == null ? null : pending.get(txn);
        if (open == null || !open.get("userId").equals(user.get("id"))) {
            throw new SchoolApi.Fail(404, "No open payment " + txn);
        }
        pending.remove(txn);
        JsonObject verdict = new JsonObject();
        verdict.addProperty("transactionId", SchoolApi.text(body, "mmpTransaction"));
        boolean amountMatches;
        try {
            amountMatches = Double.parseDouble(SchoolApi.text(body, "amount")) == open.get("amount").getAsDouble();
        } catch (RuntimeException e) {
            amountMatches = false;
        }
        if (!"ok".equals(SchoolApi.text(body, "responseCode")) || !amountMatches) {
            verdict.addProperty("paid", false);
            verdict.addProperty("status", "Failed");
            verdict.addProperty("message", "The gateway did not confirm the payment; nothing was paid.");
            return SchoolApi.Reply.json(200, verdict);
        }
        for (JsonElement id : open.getAsJsonArray("fees")) {
            JsonObject payment = payment(user, id.getAsLong());
            payment.addProperty("paid", true);
            payment.addProperty("paidDate", LocalDate.now().toString());
            payment.addProperty("paidStatus", "Paid");
            payment.addProperty("paymentMethod", "ATOM");
        }
        verdict.addProperty("paid", true);
        verdict.addProperty("status", "Paid");
        verdict.addProperty("message", "Payment received.");
        return SchoolApi.Reply.json(200, verdict);
    }

    /** The fee with this id of one of the user's children. */
    private JsonObject payment(JsonObject user, long id) {
        for (Map.Entry<Long, JsonArray> e : feesByChild.entrySet()) {
            if (!parentOf.getOrDefault(e.getKey(), -1L).equals(user.get("id").getAsLong())) continue;
            for (JsonElement y : e.getValue()) {
                for (JsonElement p : y.getAsJsonObject().getAsJsonArray("payments")) {
                    if (p.getAsJsonObject().get("id").getAsLong() == id) return p.getAsJsonObject();
                }
            }
        }
        throw new SchoolApi.Fail(404, "No fee " + id + " of your children.");
    }
}
