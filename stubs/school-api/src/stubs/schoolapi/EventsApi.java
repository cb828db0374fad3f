// Stand-in for the school API's events endpoints: the events of the school with their approval
// state, listed by month, created, deleted, approved and rejected.
package stubs.schoolapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubs.schoolapi.SchoolApi.Fail;
import static stubs.schoolapi.SchoolApi.Reply;
import static stubs.schoolapi.SchoolApi.Route;

final class EventsApi extends SchoolApi.Part {
    /** The module whose events made by teachers wait for a branch admin's or coordinator's approval. */
    private static final String APPROVAL_MODULE = "G7W64J";
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final List<String> KINDS = List.of("school", "grade", "parent", "staff");

    private final Map<Long, JsonObject> events = new LinkedHashMap<>();   // each with "kind"
    private final Map<Long, Long> gradeOfChild = new LinkedHashMap<>();
    private final Map<Long, Long> parentOfChild = new LinkedHashMap<>();
    private final Set<Long> grades = new HashSet<>();

    @Override
    void seed(JsonObject data) {
        events.clear();
        gradeOfChild.clear();
        parentOfChild.clear();
        grades.clear();
        for (JsonElement e : data.getAsJsonArray("grades")) grades.add(e.getAsJsonObject().get("id").getAsLong());
        for (JsonElement e : data.getAsJsonArray("children")) {
            JsonObject c = e.getAsJsonObject();
            gradeOfChild.put(c.get("id").getAsLong(), c.get("gradeId").getAsLong());
            parentOfChild.put(c.get("id").getAsLong(), c.get("parentId").getAsLong());
        }
        if (!data.has("events")) return;
        for (JsonElement e : data.getAsJsonArray("events")) {
            JsonObject event = e.getAsJsonObject().deepCopy();
            long id = event.get("id").getAsLong();
            if (event.has("daysFromToday")) {   // seeded relative to the day the server starts, so "this month" has events
                LocalDate day = LocalDate.now().plusDays(event.remove("daysFromToday").getAsLong());
                event.addProperty("dateTime", day + "T" + event.remove("time").getAsString());
                event.addProperty("endDateTime", SchoolApi.text(event, "dateTime"));
            }
            api.seenId(id);
            events.put(id, event);
        }
    }

    @Override
    List<Route> routes() {
        return List.of(
                new Route("GET", "events/(\\d{4}/\\d{1,2})", true, (q, u, a) -> month(u, a)),
                new Route("GET", "events/pending/([^/]+)", true, (q, u, a) -> pending(u, a)),
                new Route("POST", "events/approve/(\\d+)", true, (q, u, a) -> approve(u, a)),
                new Route("POST", "events/reject", true, (q, u, a) -> reject(q, u)),
                new Route("POST", "events/([a-z]+)", true, (q, u, a) -> create(q, u, a)),
                new Route("DELETE", "events/(\\d+)", true, (q, u, a) -> delete(u, a)));
    }

    private static String role(JsonObject user) {
        return SchoolApi.text(user, "role");
    }

    private static boolean isApprover(JsonObject user) {
        return "branchAdmin".equals(role(user)) || "coordinator".equals(role(user));
    }

    private static boolean hasModule(JsonObject user, String code) {
        if (!user.has("modules")) return false;
        for (JsonElement m : user.getAsJsonArray("modules")) if (code.equals(m.getAsString())) return true;
        return false;
    }

    private static long id(JsonObject o) {
        return o.get("id").getAsLong();
    }

    private static List<Long> ids(JsonObject event) {
        List<Long> out = new ArrayList<>();
        if (event.has("ids") && event.get("ids").isJsonArray()) {
            for (JsonElement e : event.getAsJsonArray("ids")) out.add(e.getAsLong());
        }
        return out;
    }

    private JsonObject find(String id) {
        JsonObject event = events.get(SchoolApi.number(id, "id"));
        if (event == null) throw new Fail(404, "No event " + id);
        return event;
    }

    /** Approved events for everyone they are for; the others only for approvers and their maker. */
    private boolean visible(JsonObject event, JsonObject user) {
        long userId = id(user);
        String status = SchoolApi.text(event, "eventStatus");
        Long maker = SchoolApi.numberOrNull(event.get("createdBy"));
        if (!"approved".equals(status) && !isApprover(user) && (maker == null || maker != userId)) return false;
        if (!"user".equalsIgnoreCase(role(user))) return true;
        List<Long> ids = ids(event);
        switch (SchoolApi.text(event, "kind")) {
            case "school":
                return true;
            case "grade":
                if (ids.isEmpty()) return true;
                for (Map.Entry<Long, Long> c : parentOfChild.entrySet()) {
                    if (c.getValue() == userId && ids.contains(gradeOfChild.get(c.getKey()))) return true;
                }
                return false;
            case "parent":
                return ids.isEmpty() || ids.contains(userId);
            default:
                return false;
        }
    }

    private static JsonObject listed(JsonObject event) {
        JsonObject copy = event.deepCopy();
        copy.remove("kind");
        return copy;
    }

    /** GET events/<yyyy>/<M>: the month's events the user may see, by kind. */
    private Reply month(JsonObject user, String yearMonth) {
        String[] parts = yearMonth.split("/");
        int year = Integer.parseInt(parts[0]), month = Integer.parseInt(parts[1]);
        if (month < 1 || month > 12) throw new Fail(400, "No such month.");
        JsonObject out = new JsonObject();
        for (String kind : KINDS) out.add(kind + "Events", new JsonArray());
        for (JsonObject event : events.values()) {
            LocalDate day = LocalDate.parse(SchoolApi.text(event, "dateTime").substring(0, 10));
            if (day.getYear() != year || day.getMonthValue() != month || !visible(event, user)) continue;
            out.getAsJsonArray(SchoolApi.text(event, "kind") + "Events").add(listed(event));
        }
        return Reply.json(200, out);
    }

    /** GET events/pending/<yyyy-MM-dd>: the events of that day that wait for approval (approvers only). */
    private Reply pending(JsonObject user, String date) {
        if (!isApprover(user)) throw new Fail(403, "Only branch admins and coordinators approve events.");
        LocalDate day;
        try {
            day = LocalDate.parse(date);
        } catch (DateTimeParseException e) {
            throw new Fail(400, "The date must be yyyy-MM-dd.");
        }
        JsonArray out = new JsonArray();
        for (JsonObject event : events.values()) {
            if ("pendingApproval".equals(SchoolApi.text(event, "eventStatus"))
                    && LocalDate.parse(SchoolApi.text(event, "dateTime").substring(0, 10)).equals(day)) out.add(event);
        }
        return Reply.json(200, out);
    }

    /** Reads a day (yyyy-MM-dd) or a date-time as the server keeps it. */
    private static LocalDateTime dateTime(JsonObject body, String name) {
        String text = SchoolApi.text(body, name);
        if (text == null) throw new Fail(400, name + " is required.");
        try {
            return text.length() == 10 ? LocalDate.parse(text).atStartOfDay() : LocalDateTime.parse(text.substring(0, 19));
        } catch (DateTimeParseException | StringIndexOutOfBoundsException e) {
            throw new Fail(400, name + " is not a date.");
        }
    }

    /** POST events/<kind>: creates an event and answers its id. */
    private Reply create(SchoolApi.Req q, JsonObject user, String kind) {
        if (!KINDS.contains(kind)) throw new Fail(404, "No event kind " + kind);
        if ("user".equalsIgnoreCase(role(user))) throw new Fail(403, "Parents do not create events.");
        JsonObject body = SchoolApi.object(q.body);
        String description = SchoolApi.text(body, "description");
        if (description == null || description.trim().length() < 2) throw new Fail(400, "A description is required.");
        LocalDateTime start = dateTime(body, "dateTime");
        LocalDateTime end = body.has("endDateTime") ? dateTime(body, "endDateTime") : start;
        if (end.isBefore(start)) throw new Fail(400, "The event ends before it starts.");
        List<Long> ids = ids(body);
        for (long id : kind.equals("school") ? List.<Long>of() : ids) {
            boolean known = kind.equals("grade") ? grades.contains(id)
                    : api.user(id) != null && ("parent".equals(kind) == "user".equalsIgnoreCase(role(api.user(id))));
            if (!known) throw new Fail(400, "Unknown id " + id + " for a " + kind + " event.");
        }
        JsonObject event = new JsonObject();
        long id = api.nextId();
        event.addProperty("id", id);
        event.addProperty("kind", kind);
        event.addProperty("dateTime", start.format(DATE_TIME));
        event.addProperty("endDateTime", end.format(DATE_TIME));
        event.addProperty("description", description);
        event.addProperty("holiday", body.has("holiday") && body.get("holiday").getAsBoolean());
        event.addProperty("eventStatus", "teacher".equals(role(user)) && hasModule(user, APPROVAL_MODULE) ? "pendingApproval" : "approved");
        JsonArray idArray = new JsonArray();
        ids.forEach(idArray::add);
        event.add("ids", idArray);
        event.addProperty("createdBy", id(user));
        events.put(id, event);
        return new Reply(200, String.valueOf(id));
    }

    /** DELETE events/<id>: its maker, an admin, a branch admin or a coordinator deletes it. */
    private Reply delete(JsonObject user, String id) {
        JsonObject event = find(id);
        Long maker = SchoolApi.numberOrNull(event.get("createdBy"));
        if (!isApprover(user) && !"admin".equals(role(user)) && (maker == null || maker != id(user))) {
            throw new Fail(403, "Only its maker or an admin deletes an event.");
        }
        events.remove(id(event));
        return new Reply(200, "");
    }

    private JsonObject pendingEvent(JsonObject user, String id) {
        if (!isApprover(user)) throw new Fail(403, "Only branch admins and coordinators approve events.");
        JsonObject event = find(id);
        if (!"pendingApproval".equals(SchoolApi.text(event, "eventStatus"))) throw new Fail(400, "The event is not pending.");
        return event;
    }

    private Reply approve(JsonObject user, String id) {
        pendingEvent(user, id).addProperty("eventStatus", "approved");
        return new Reply(200, "");
    }

    /** POST events/reject with {"id":..,"reason":".."}: a reason is required. */
    private Reply reject(SchoolApi.Req q, JsonObject user) {
        JsonObject body = SchoolApi.object(q.body);
        String reason = SchoolApi.text(body, "reason");
        if (reason == null || reason.trim().isEmpty()) throw new Fail(400, "A reason is required.");
        JsonObject event = pendingEvent(user, SchoolApi.field(body, "id") == null ? "" : SchoolApi.field(body, "id"));
        event.addProperty("eventStatus", "rejected");
        event.addProperty("rejectReason", reason);
        return new Reply(200, "");
    }
}
