// The school store's server side: vendors with their categories and products, each child's cart
// per vendor, checkout that turns the cart into an order, orders with their delivery challans,
// kits per grade, delivery addresses and the payment gateways for fees and store orders.
package stubs.schoolapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers the store and address routes from state that seed rebuilds: it clears every map and the
 * order list, loads children from the data's top-level array, and deep-copies the store section,
 * so later cart and order changes never touch the parsed data. Each loaded id and seeded orderId
 * goes to api.seenId before checkout takes a new one from api.nextId. In routes, a number captured
 * from the path reaches the handler as its third argument, and most handlers first call child,
 * which gives 403 unless the user is the child's parent or staff. Carts are keyed "child/vendor",
 * and modifyCart checks every change before applying any, so one bad entry leaves all carts as
 * they were. Checkout prices the cart through cartView, stores the order with an empty challan
 * list, and then clears the cart; order replies drop the challans, which only the challans route
 * returns.
 */
final class StoreApi extends SchoolApi.Part {
    private final Map<Long, JsonObject> vendors = new LinkedHashMap<>();
    private final Map<Long, JsonObject> categories = new LinkedHashMap<>();
    private final Map<Long, JsonObject> products = new LinkedHashMap<>();
    private final Map<Long, JsonObject> children = new HashMap<>();
    private final Map<String, Map<Long, Integer>> carts = new HashMap<>();   // "child/vendor" -> product id -> quantity
    private final List<JsonObject> orders = new ArrayList<>();
    private JsonArray kits, addresses, gateways;

    @Override
    void seed(JsonObject data) {
        for (Map<?, ?> m : List.of(vendors, categories, products, children, carts)) m.clear();
        orders.clear();
        for (JsonElement c : data.getAsJsonArray("children")) {
            children.put(c.getAsJsonObject().get("id").getAsLong(), c.getAsJsonObject());
        }
        JsonObject store = data.getAsJsonObject("store").deepCopy();
        load(store.getAsJsonArray("vendors"), "id", vendors);
        load(store.getAsJsonArray("categories"), "id", categories);
        load(store.getAsJsonArray("products"), "id", products);
        for (JsonElement o : store.getAsJsonArray("orders")) {
            orders.add(o.getAsJsonObject());
            api.seenId(o.getAsJsonObject().get("orderId").getAsLong());
        }
        kits = store.getAsJsonArray("kits");
        addresses = store.getAsJsonArray("addresses");
        gateways = store.getAsJsonArray("paymentGateways");
    }

    private void load(JsonArray from, String key, Map<Long, JsonObject> into) {
        for (JsonElement e : from) {
            into.put(e.getAsJsonObject().get(key).getAsLong(), e.getAsJsonObject());
            api.seenId(e.getAsJsonObject().get(key).getAsLong());
        }
    }

    @Override
    List<SchoolApi.Route> routes() {
        return List.of(
                new SchoolApi.Route("GET", "store/categories", true, (q, u, a) -> categoryList(q)),
                new SchoolApi.Route("GET", "store/categories/(-?\\d+)/products", true, (q, u, a) -> productList(q, u, a)),
                new SchoolApi.Route("POST", "store/cart/modify", true, (q, u, a) -> modifyCart(q, u)),
                new SchoolApi.Route("GET", "store/cart", true, (q, u, a) -> cart(q, u)),
                new SchoolApi.Route("POST", "store/cart/checkout", true, (q, u, a) -> checkout(q, u)),
                new SchoolApi.Route("GET", "store/myorders", true, (q, u, a) -> myOrders(q, u)),
                new SchoolApi.Route("GET", "store/myorders/(-?\\d+)/deliverychallans", true, (q, u, a) -> challans(u, a)),
                new SchoolApi.Route("GET", "store/kit", true, (q, u, a) -> kit(q, u)),
                new SchoolApi.Route("GET", "store/vendors", true, (q, u, a) -> vendorList(q, u)),
                new SchoolApi.Route("GET", "store/vendors/(-?\\d+)", true, (q, u, a) -> storeType(q, u, a, false)),
                new SchoolApi.Route("GET", "store", true, (q, u, a) -> storeType(q, u, q.query.get("vendorid"), true)),
                new SchoolApi.Route("GET", "address/states", true, (q, u, a) -> places(q, "state", "country")),
                new SchoolApi.Route("GET", "address/cities", true, (q, u, a) -> places(q, "city", "country", "state")),
                new SchoolApi.Route("GET", "address/zipcodes", true, (q, u, a) -> zipcodes(q)),
                new SchoolApi.Route("GET", "address", true, (q, u, a) -> reverseZipcode(q)),
                new SchoolApi.Route("GET", "paymentGateways", true, (q, u, a) -> paymentGateways(q, null)),
                new SchoolApi.Route("GET", "paymentGateway/ApplicablePaymentGateways", true, (q, u, a) -> paymentGateways(q, u)));
    }

    // ---- catalogue ----

    private JsonObject vendor(String id) {
        if (id == null) throw new SchoolApi.Fail(400, "vendorId is required.");
        JsonObject v = vendors.get(SchoolApi.number(id, "vendorId"));
        if (v == null) throw new SchoolApi.Fail(404, "No vendor " + id);
        return v;
    }

    /** The child of this id when the user is its parent (or staff); 403 otherwise. */
    private JsonObject child(SchoolApi.Req q, JsonObject user) {
        String id = q.query.get("childid");
        if (id == null) throw new SchoolApi.Fail(400, "childId is required.");
        return child(SchoolApi.number(id, "childId"), user);
    }

    private JsonObject child(long id, JsonObject user) {
        JsonObject c = children.get(id);
        if (c == null) throw new SchoolApi.Fail(404, "No child " + id);
        if (!SchoolApi.isStaff(user) && c.get("parentId").getAsLong() != user.get("id").getAsLong()) {
            throw new SchoolApi.Fail(403, "This child is not yours.");
        }
        return c;
    }

    private JsonArray categoriesOf(long vendorId, boolean withProducts) {
        JsonArray out = new JsonArray();
        for (JsonObject c : categories.values()) {
            if (c.get("vendorId").getAsLong() != vendorId) continue;
            JsonObject copy = c.deepCopy();
            if (withProducts) copy.add("products", productsOf(c.get("id").getAsLong()));
            out.add(copy);
        }
        return out;
    }

    private JsonArray productsOf(long categoryId) {
        JsonArray out = new JsonArray();
        for (JsonObject p : products.values()) {
            if (p.get("categoryId").getAsLong() == categoryId) out.add(p.deepCopy());
        }
        return out;
    }

    /** All categories, or one vendor's. */
    private SchoolApi.Reply categoryList(SchoolApi.Req q) {
        if (q.query.containsKey("vendorid")) {
            return SchoolApi.Reply.json(200, categoriesOf(vendor(q.query.get("vendorid")).get("id").getAsLong(), false));
        }
        JsonArray out = new JsonArray();
        categories.values().forEach(c -> out.add(c.deepCopy()));
        return SchoolApi.Reply.json(200, out);
    }

    /** The products of a category of that vendor, for a child of the user. */
    private SchoolApi.Reply productList(SchoolApi.Req q, JsonObject user, String categoryId) {
        child(q, user);
        JsonObject vendor = vendor(q.query.get("vendorid"));
        JsonObject category = categories.get(SchoolApi.number(categoryId, "categoryId"));
        if (category == null || category.get("vendorId").getAsLong() != vendor.get("id").getAsLong()) {
            throw new SchoolApi.Fail(404, "No category " + categoryId + " at this vendor.");
        }
        return SchoolApi.Reply.json(200, productsOf(category.get("id").getAsLong()));
    }

    /** The vendors, by priority, with their categories. */
    private SchoolApi.Reply vendorList(SchoolApi.Req q, JsonObject user) {
        child(q, user);
        List<JsonObject> list = new ArrayList<>(vendors.values());
        list.sort(Comparator.comparingInt(v -> v.get("priority").getAsInt()));
        JsonArray out = new JsonArray();
        for (JsonObject v : list) {
            JsonObject copy = v.deepCopy();
            copy.add("categories", categoriesOf(v.get("id").getAsLong(), false));
            out.add(copy);
        }
        return SchoolApi.Reply.json(200, out);
    }

    /** A vendor's store for a child: its type and categories (with the products for the whole store). */
    private SchoolApi.Reply storeType(SchoolApi.Req q, JsonObject user, String vendorId, boolean withProducts) {
        child(q, user);
        JsonObject vendor = vendor(vendorId);
        JsonObject out = new JsonObject();
        out.add("vendorId", vendor.get("id"));
        out.add("storeType", vendor.get("storeType"));
        out.add("categories", categoriesOf(vendor.get("id").getAsLong(), withProducts));
        return SchoolApi.Reply.json(200, out);
    }

    /** The products of the vendor's kit for the child's grade. */
    private SchoolApi.Reply kit(SchoolApi.Req q, JsonObject user) {
        JsonObject child = child(q, user);
        long vendorId = vendor(q.query.get("vendorid")).get("id").getAsLong();
        JsonArray out = new JsonArray();
        for (JsonElement k : kits) {
            JsonObject kit = k.getAsJsonObject();
            if (kit.get("vendorId").getAsLong() != vendorId || kit.get("gradeId").getAsLong() != child.get("gradeId").getAsLong()) continue;
            for (JsonElement id : kit.getAsJsonArray("productIds")) out.add(products.get(id.getAsLong()).deepCopy());
        }
        return SchoolApi.Reply.json(200, out);
    }

    // ---- cart and orders ----

    private Map<Long, Integer> cartOf(long childId, long vendorId) {
        return carts.computeIfAbsent(childId + "/" + vendorId, k -> new LinkedHashMap<>());
    }

    /** Sets each product's quantity in the child's cart at that vendor; 0 takes it out. */
    private SchoolApi.Reply modifyCart(SchoolApi.Req q, JsonObject user) {
        long vendorId = vendor(q.query.get("vendorid")).get("id").getAsLong();
        JsonElement body = SchoolApi.parse(q.body);
        if (!body.isJsonArray()) throw new SchoolApi.Fail(400, "A JSON array of cart changes is expected.");
        List<JsonObject> changes = new ArrayList<>();
        for (JsonElement e : body.getAsJsonArray()) {
            JsonObject change = e.getAsJsonObject();
            Long productId = SchoolApi.numberOrNull(change.get("productId"));
            Long quantity = SchoolApi.numberOrNull(change.get("quantity"));
            Long childId = SchoolApi.numberOrNull(change.get("childId"));
            JsonObject product = productId == null ? null : products.get(productId);
            if (product == null || categories.get(product.get("categoryId").getAsLong()).get("vendorId").getAsLong() != vendorId) {
                throw new SchoolApi.Fail(400, "Product " + productId + " is not sold by this vendor.");
            }
            if (quantity == null || quantity < 0) throw new SchoolApi.Fail(400, "quantity must be 0 or more.");
            if (childId == null) throw new SchoolApi.Fail(400, "childId is required.");
            child(childId, user);
            changes.add(change);
        }
        for (JsonObject change : changes) {
            Map<Long, Integer> cart = cartOf(change.get("childId").getAsLong(), vendorId);
            long productId = change.get("productId").getAsLong();
            int quantity = change.get("quantity").getAsInt();
            if (quantity == 0) cart.remove(productId); else cart.put(productId, quantity);
        }
        return new SchoolApi.Reply(200, "");
    }

    /** The cart's products with their amounts, as the checkout screen shows them. */
    private JsonObject cartView(long childId, JsonObject vendor) {
        JsonArray items = new JsonArray();
        double amount = 0;
        for (Map.Entry<Long, Integer> e : cartOf(childId, vendor.get("id").getAsLong()).entrySet()) {
            JsonObject item = products.get(e.getKey()).deepCopy();
            item.addProperty("quantity", e.getValue());
            amount += item.get("price").getAsDouble() * e.getValue();
            items.add(item);
        }
        double delivery = items.size() == 0 ? 0 : vendor.get("deliveryCharges").getAsDouble();
        double tax = Math.round(amount * vendor.get("taxPercent").getAsDouble()) / 100.0;
        JsonObject out = new JsonObject();
        out.add("cartProducts", items);
        out.addProperty("cartAmount", amount);
        out.addProperty("deliveryCharges", delivery);
        out.addProperty("deliveryChargeMessage", "Delivery charges of " + delivery + " apply.");
        out.addProperty("tax", tax);
        out.addProperty("convenienceFee", 0.0);
        out.addProperty("totalAmount", amount + delivery + tax);
        out.add("alternateAddressConfig", vendor.get("alternateAddressConfig"));
        return out;
    }

    private SchoolApi.Reply cart(SchoolApi.Req q, JsonObject user) {
        JsonObject child = child(q, user);
        return SchoolApi.Reply.json(200, cartView(child.get("id").getAsLong(), vendor(q.query.get("vendorid"))));
    }

    /** Turns the child's cart at that vendor into an order and empties it; 403 for an empty cart. */
    private SchoolApi.Reply checkout(SchoolApi.Req q, JsonObject user) {
        JsonObject vendor = vendor(q.query.get("vendorid"));
        JsonObject body = SchoolApi.object(q.body);
        Long childId = SchoolApi.numberOrNull(body.get("childId"));
        if (childId == null) throw new SchoolApi.Fail(400, "childId is required.");
        child(childId, user);
        Map<Long, Integer> cart = cartOf(childId, vendor.get("id").getAsLong());
        if (cart.isEmpty()) throw new SchoolApi.Fail(403, "Your cart is empty.");
        String deliverTo = SchoolApi.text(body, "deliverTo");
        if ("mandatory".equals(SchoolApi.text(vendor, "alternateAddressConfig")) && (deliverTo == null || deliverTo.isBlank())) {
            throw new SchoolApi.Fail(403, "This vendor needs a delivery address.");
        }
        JsonObject order = cartView(childId, vendor);
        order.addProperty("orderId", api.nextId());
        order.addProperty("childId", childId);
        order.add("vendorId", vendor.get("id"));
        order.addProperty("status", "Placed");
        order.addProperty("statusCode", 1);
        order.addProperty("deliverTo", deliverTo == null || deliverTo.isBlank() ? "School" : deliverTo);
        order.add("deliveryChallans", new JsonArray());
        orders.add(order);
        cart.clear();
        return SchoolApi.Reply.json(200, withoutChallans(order));
    }

    private static JsonObject withoutChallans(JsonObject order) {
        JsonObject copy = order.deepCopy();
        copy.remove("deliveryChallans");
        return copy;
    }

    /** The child's orders, newest first. */
    private SchoolApi.Reply myOrders(SchoolApi.Req q, JsonObject user) {
        long childId = child(q, user).get("id").getAsLong();
        JsonArray out = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).get("childId").getAsLong() == childId) out.add(withoutChallans(orders.get(i)));
        }
        return SchoolApi.Reply.json(200, out);
    }

    private JsonObject order(long orderId, JsonObject user) {
        for (JsonObject o : orders) {
            if (o.get("orderId").getAsLong() != orderId) continue;
            child(o.get("childId").getAsLong(), user);
            return o;
        }
        throw new SchoolApi.Fail(404, "No order " + orderId);
    }

    private SchoolApi.Reply challans(JsonObject user, String orderId) {
        return SchoolApi.Reply.json(200, order(SchoolApi.number(orderId, "orderId"), user).getAsJsonArray("deliveryChallans"));
    }

    // ---- addresses and payment gateways ----

    /** The distinct values of one address field among the addresses that match the given fields. */
    private SchoolApi.Reply places(SchoolApi.Req q, String wanted, String... by) {
        vendor(q.query.get("vendorid"));
        Set<String> out = new LinkedHashSet<>();
        for (JsonObject a : matching(q, by)) out.add(a.get(wanted).getAsString());
        JsonArray array = new JsonArray();
        out.forEach(s -> array.add(new JsonPrimitive(s)));
        return SchoolApi.Reply.json(200, array);
    }

    private List<JsonObject> matching(SchoolApi.Req q, String... by) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : addresses) {
            JsonObject a = e.getAsJsonObject();
            boolean all = true;
            for (String field : by) {
                String value = q.query.get(field.toLowerCase());
                if (value == null) throw new SchoolApi.Fail(400, field + " is required.");
                all &= a.get(field).getAsString().equalsIgnoreCase(value.trim());
            }
            if (all) out.add(a);
        }
        return out;
    }

    /** A city's zip codes, or with zipcode given, whether that zip code belongs to the city. */
    private SchoolApi.Reply zipcodes(SchoolApi.Req q) {
        if (q.query.containsKey("zipcode")) {
            vendor(q.query.get("vendorid"));
            return SchoolApi.Reply.json(200, new JsonPrimitive(!matching(q, "country", "state", "city", "zipcode").isEmpty()));
        }
        return places(q, "zipcode", "country", "state", "city");
    }

    private SchoolApi.Reply reverseZipcode(SchoolApi.Req q) {
        vendor(q.query.get("vendorid"));
        JsonArray out = new JsonArray();
        matching(q, "country", "zipcode").forEach(a -> out.add(a.deepCopy()));
        return SchoolApi.Reply.json(200, out);
    }

    /** The gateways for a type of payment (1 fees, 2 store); for a store order, only the user's own order. */
    private SchoolApi.Reply paymentGateways(SchoolApi.Req q, JsonObject userForOrder) {
        String type = q.query.get("type");
        if (type == null) throw new SchoolApi.Fail(400, "type is required.");
        long t = SchoolApi.number(type, "type");
        if (userForOrder != null) {
            String orderId = q.query.get("paymentforids");
            if (orderId == null) throw new SchoolApi.Fail(400, "paymentforIds is required.");
            order(SchoolApi.number(orderId, "paymentforIds"), userForOrder);
        }
        JsonArray out = new JsonArray();
        for (JsonElement g : gateways) {
            if (g.getAsJsonObject().get("type").getAsLong() == t) out.add(g.deepCopy());
        }
        return SchoolApi.Reply.json(200, out);
    }
}
