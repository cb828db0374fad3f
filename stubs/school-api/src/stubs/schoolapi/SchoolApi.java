// Stand-in for the school API server (https://portal.schoolapp.example/tenant/api/), which can't
// be had. This class holds the in-memory state and does the work of each endpoint; the HTTPS
// plumbing is in SchoolApiServer.
package stubs.schoolapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SchoolApi {

    /** One request: path is what follows /tenant/api/, without trailing slashes. */
    static final class Req {
        final String method, path, body;
        final Map<String, String> query;    // names lower-cased, values URL-decoded
        final Map<String, String> headers;  // names lower-cased

        Req(String method, String path, Map<String, String> query, Map<String, String> headers, String body) {
            this.method = method; this.path = path; this.query = query; this.headers = headers; this.body = body;
        }
    }

    /** A status and a body text ("" for none), or the bytes of a stored file with their type. */
    static final class Reply {
        final int status;
        final String body;
        final byte[] bytes;
        final String type;

        Reply(int status, String body) { this(status, body, body.getBytes(StandardCharsets.UTF_8), JSON); }

        private Reply(int status, String body, byte[] bytes, String type) {
            this.status = status; this.body = body; this.bytes = bytes; this.type = type;
        }

        static Reply json(int status, JsonElement e) { return new Reply(status, e.toString()); }

        /** A stored file (image, audio, PDF) as it is kept; it is not compressed on the way. */
        static Reply file(String type, byte[] bytes) { return new Reply(200, "", bytes, type); }
    }

    static final String JSON = "application/json; charset=utf-8";

    /** Thrown by the endpoint code to answer with an error status. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) { super(message); this.status = status; }
    }

    interface Handler { Reply run(Req q, JsonObject user, String arg); }

    static final class Route {
        final String method; final Pattern path; final boolean auth; final Handler handler;

        Route(String method, String path, boolean auth, Handler handler) {
            this.method = method; this.path = Pattern.compile(path, Pattern.CASE_INSENSITIVE);
            this.auth = auth; this.handler = handler;
        }
    }

    private static final DateTimeFormatter READ_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();

    // ---- state (guarded by this) ----
    private JsonObject school, paymentGateway;
    private String newestVersion;
    private final Map<Long, JsonObject> users = new LinkedHashMap<>();        // with password
    private final Map<String, Long> tokens = new HashMap<>();                 // token -> user id
    private final Map<Long, String> otpByUser = new HashMap<>();              // pending reset OTP
    private final Map<String, String> lastOtp = new HashMap<>();              // phone/e-mail -> OTP
    private final Map<Long, List<JsonObject>> guardians = new HashMap<>();
    private final Map<Long, List<JsonObject>> links = new HashMap<>();
    final Map<Long, List<JsonObject>> threads = new HashMap<>();              // owner -> threads (also WallApi's)
    private final Map<Long, List<String>> contactMessages = new HashMap<>();
    private final Map<String, Map<Long, JsonObject>> viewers = new HashMap<>(); // message id -> user id -> viewer
    private long nextId;

    /**
     * A part of the API with its own state and endpoints, one class per part of the app
     * (SchoolApi's own routes are the account calls). seed() gets the whole of data.json.
     */
    abstract static class Part {
        SchoolApi api;

        abstract void seed(JsonObject data);

        abstract List<Route> routes();
    }

    /** The other parts, one line each. */
    private final List<Part> parts = List.of(
            new ChannelsApi(),
            new ContactsApi(),
            new IncidentsApi(),
            new HubApi(),
            new MediaApi(),
            new EventsApi(),
            new DaycareApi(),
            new QuestionnairesApi(),
            new FeesApi(),
            new StoreApi(),
            new WallApi(),
            new AttendanceApi());

    private final List<Route> routes = List.of(
            new Route("POST", "login", false, (q, u, a) -> login(q)),
            new Route("GET", "user", true, (q, u, a) -> Reply.json(200, publicUser(u))),
            new Route("PUT", "user", true, (q, u, a) -> updateUser(q, u)),
            new Route("POST", "user/forgotpassword", false, (q, u, a) -> forgotPassword(q)),
            new Route("GET", "resetpassword/getotpbyemail", false, (q, u, a) -> sendOtp("email", q.query.get("email"))),
            new Route("GET", "resetpassword/getotp", false, (q, u, a) -> sendOtp("phoneNumber", q.query.get("phonenumber"))),
            new Route("POST", "resetpassword/verify", false, (q, u, a) -> checkOtp(q, false)),
            new Route("POST", "resetpassword", false, (q, u, a) -> checkOtp(q, true)),
            new Route("GET", "authorizedguardian", true, (q, u, a) -> listGuardians(q, u)),
            new Route("POST", "authorizedguardian", true, (q, u, a) -> addGuardian(q, u)),
            new Route("PUT", "authorizedguardian", true, (q, u, a) -> updateGuardian(q, u)),
            new Route("DELETE", "authorizedguardian/(-?\\d+)", true, (q, u, a) -> deleteGuardian(u, a)),
            new Route("GET", "externallinks", true, (q, u, a) -> Reply.json(200, array(listOf(links, u)))),
            new Route("POST", "externallinks", true, (q, u, a) -> saveLink(q, u)),
            new Route("DELETE", "externallinks/(-?\\d+)", true, (q, u, a) -> deleteFrom(listOf(links, u), a)),
            new Route("GET", "school", true, (q, u, a) -> Reply.json(200, school)),
            new Route("GET", "version", false, (q, u, a) -> version(q)),
            new Route("POST", "contactus", true, (q, u, a) -> contactUs(q, u)),
            new Route("POST", "channelmessagestate/markasread", true, (q, u, a) -> markAsRead(q, u)),
            new Route("GET", "channelmessagestate/([^/]+)", true, (q, u, a) -> listViewers(a)),
            new Route("DELETE", "thread", true, (q, u, a) -> deleteFrom(listOf(threads, u), q.query.get("id"))),
            new Route("GET", "paymentgateway/citrusappconfig", true, (q, u, a) -> Reply.json(200, paymentGateway)));

    SchoolApi(String dataJson) {
        for (Part p : parts) p.api = this;
        seed(dataJson);
    }

    /** Drops all state and loads it again from the text of data.json. */
    synchronized void seed(String dataJson) {
        JsonObject data = new JsonParser().parse(dataJson).getAsJsonObject();
        school = data.getAsJsonObject("school");
        paymentGateway = data.getAsJsonObject("paymentGateway");
        newestVersion = data.get("newestAndroidVersion").getAsString();
        for (Map<?, ?> m : List.of(users, tokens, otpByUser, lastOtp, guardians, links, threads, contactMessages, viewers)) {
            m.clear();
        }
        nextId = 1;
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            users.put(user.get("id").getAsLong(), user);
            nextId = Math.max(nextId, user.get("id").getAsLong() + 1);
        }
        seedLists(data, "threads", threads);
        seedLists(data, "authorizedGuardians", guardians);
        seedLists(data, "externalLinks", links);
        for (Part p : parts) p.seed(data);
    }

    private void seedLists(JsonObject data, String name, Map<Long, List<JsonObject>> into) {
        if (!data.has(name)) return;
        for (Map.Entry<String, JsonElement> perUser : data.getAsJsonObject(name).entrySet()) {
            List<JsonObject> list = listOf(into, Long.parseLong(perUser.getKey()));
            for (JsonElement e : perUser.getValue().getAsJsonArray()) {
                list.add(e.getAsJsonObject());
                nextId = Math.max(nextId, e.getAsJsonObject().get("id").getAsLong() + 1);
            }
        }
    }

    synchronized String lastOtp(String phoneOrEmail) {
        return phoneOrEmail == null ? null : lastOtp.get(phoneOrEmail.trim().toLowerCase());
    }

    /** The part of that class, for the test hooks. */
    <T extends Part> T part(Class<T> type) {
        for (Part p : parts) {
            if (type.isInstance(p)) return type.cast(p);
        }
        throw new IllegalStateException("no part " + type.getSimpleName());
    }

    synchronized List<String> contactMessages(long userId) {
        return new ArrayList<>(contactMessages.getOrDefault(userId, List.of()));
    }

    /** Routes one request; 404 for unknown paths, 401 when a signed-in user is needed but not given. */
    synchronized Reply handle(Req q) {
        List<Route> all = new ArrayList<>(routes);
        for (Part p : parts) all.addAll(p.routes());
        for (Route r : all) {
            Matcher m = r.path.matcher(q.path);
            if (!r.method.equals(q.method) || !m.matches()) continue;
            JsonObject user = r.auth ? signedInUser(q) : null;
            if (r.auth && user == null) return error(401, "Authorization has been denied for this request.");
            try {
                return r.handler.run(q, user, m.groupCount() > 0 ? m.group(1) : null);
            } catch (Fail f) {
                return error(f.status, f.getMessage());
            }
        }
        return error(404, "No resource found that matches the request.");
    }

    static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return Reply.json(status, o);
    }

    // ---- authentication ----

    /** A new id, unique across all parts. */
    synchronized long nextId() {
        return nextId++;
    }

    /** Keeps ids handed out by nextId() above an id that the seed data holds. */
    synchronized void seenId(long id) {
        nextId = Math.max(nextId, id + 1);
    }

    /** The user with this id (password included), or null. */
    synchronized JsonObject user(long id) {
        return users.get(id);
    }

    synchronized List<JsonObject> users() {
        return new ArrayList<>(users.values());
    }

    private JsonObject signedInUser(Req q) {
        String token = q.headers.getOrDefault("authorization", "").trim();
        if (token.regionMatches(true, 0, "Bearer ", 0, 7)) token = token.substring(7).trim();
        Long owner = tokens.get(token);
        try {
            long userId = Long.parseLong(q.headers.getOrDefault("user-id", "").trim());
            return owner != null && owner == userId ? users.get(userId) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JsonObject authorization(long userId) {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(token, userId);
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        o.addProperty("token", token);
        return o;
    }

    /** Finds a user by user name, e-mail (both any case) or phone number. */
    private JsonObject findUser(String name) {
        if (name == null || name.trim().isEmpty()) return null;
        String n = name.trim();
        for (JsonObject u : users.values()) {
            if (n.equalsIgnoreCase(text(u, "username")) || n.equalsIgnoreCase(text(u, "email"))
                    || n.equals(text(u, "phoneNumber"))) return u;
        }
        return null;
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    // ---- account ----

    private Reply login(Req q) {
        JsonObject body = object(q.body);
        JsonObject user = findUser(text(body, "username"));
        String password = text(body, "password");
        if (user == null || password == null || !password.equals(text(user, "password"))) {
            return Reply.json(200, new JsonPrimitive("failure"));
        }
        return Reply.json(200, authorization(user.get("id").getAsLong()));
    }

    private Reply updateUser(Req q, JsonObject user) {
        for (Map.Entry<String, JsonElement> e : object(q.body).entrySet()) {
            if (e.getKey().equals("id")) continue;
            if (e.getValue().isJsonNull()) user.remove(e.getKey());
            else user.add(e.getKey(), e.getValue());
        }
        return Reply.json(200, publicUser(user));
    }

    /** Finds the user whose e-mail (any case) or phone number (exact) is the given value. */
    private JsonObject findBy(String field, String value) {
        if (value == null || value.trim().isEmpty()) throw new Fail(400, field + " is required.");
        for (JsonObject u : users.values()) {
            String mine = text(u, field);
            if (mine != null && (field.equals("email") ? mine.equalsIgnoreCase(value.trim()) : mine.equals(value.trim()))) {
                return u;
            }
        }
        throw new Fail(404, "No user is registered with " + value);
    }

    /** Issues a reset OTP for a known phone number or e-mail address. */
    private Reply sendOtp(String field, String address) {
        issueOtp(findBy(field, address), address);
        JsonObject o = new JsonObject();
        o.addProperty("message", "OTP sent to " + address.trim());
        return Reply.json(200, o);
    }

    private void issueOtp(JsonObject user, String address) {
        String otp = String.valueOf(100000 + RANDOM.nextInt(900000));
        otpByUser.put(user.get("id").getAsLong(), otp);
        lastOtp.put(address.trim().toLowerCase(), otp);
    }

    private Reply forgotPassword(Req q) {
        String email = q.query.get("email");
        issueOtp(findBy("email", email), email);   // the reset code that would be mailed
        return new Reply(200, "");
    }

    /** ResetPassword/verify (reset=false) and ResetPassword/ (reset=true: also sets the password). */
    private Reply checkOtp(Req q, boolean reset) {
        JsonObject body = object(q.body);
        String userName = field(body, "UserName"), otp = field(body, "Otp"), password = field(body, "Password");
        if (userName == null || otp == null) throw new Fail(400, "UserName and Otp are required.");
        JsonObject user = findUser(userName);
        if (user == null) throw new Fail(404, "No user is registered with " + userName);
        long id = user.get("id").getAsLong();
        if (!otp.trim().equals(otpByUser.get(id))) throw new Fail(400, "The OTP is not valid.");
        if (!reset) {
            JsonObject o = new JsonObject();
            o.addProperty("verified", true);
            return Reply.json(200, o);
        }
        if (password == null || password.isEmpty()) throw new Fail(400, "Password is required.");
        user.addProperty("password", password);
        otpByUser.remove(id);
        return Reply.json(200, authorization(id));
    }

    private Reply version(Req q) {
        String given = q.headers.get("x-android-version");
        if (given == null || given.trim().isEmpty()) throw new Fail(400, "x-android-version header is required.");
        return new Reply(200, String.valueOf(compareVersions(newestVersion, given.trim()) > 0));
    }

    /** Compares dotted version names number by number; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(leadingNumber(x, i), leadingNumber(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static long leadingNumber(String[] parts, int i) {
        if (i >= parts.length) return 0;
        Matcher m = Pattern.compile("^\\s*(\\d{1,18})").matcher(parts[i]);
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    private Reply contactUs(Req q, JsonObject user) {
        JsonObject body = object(q.body);
        boolean hasText = body.entrySet().stream().anyMatch(e -> e.getValue().isJsonPrimitive()
                && e.getValue().getAsJsonPrimitive().isString() && !e.getValue().getAsString().trim().isEmpty());
        if (!hasText) throw new Fail(400, "The message is empty.");
        contactMessages.computeIfAbsent(user.get("id").getAsLong(), k -> new ArrayList<>()).add(body.toString());
        return new Reply(200, "");
    }

    // ---- authorised guardians ----

    /** As the app has it: every role but "user" is staff. */
    static boolean isStaff(JsonObject user) {
        return !"user".equalsIgnoreCase(text(user, "role"));
    }

    /** Every staff role but the teacher oversees the whole school: every grade is theirs. */
    static boolean oversees(JsonObject user) {
        return isStaff(user) && !"teacher".equalsIgnoreCase(text(user, "role"));
    }

    /** Whether the user's role is one that a channel names. */
    static boolean hasRole(JsonArray roles, JsonObject user) {
        for (JsonElement r : roles) {
            if (r.getAsString().equalsIgnoreCase(text(user, "role"))) return true;
        }
        return false;
    }

    /** The lists a user may see: their own, and for staff everyone's. */
    private List<List<JsonObject>> guardianLists(JsonObject user) {
        List<List<JsonObject>> lists = new ArrayList<>();
        lists.add(listOf(guardians, user));
        if (isStaff(user)) {
            for (Map.Entry<Long, List<JsonObject>> e : guardians.entrySet()) {
                if (e.getValue() != lists.get(0)) lists.add(e.getValue());
            }
        }
        return lists;
    }

    private Reply listGuardians(Req q, JsonObject user) {
        String childId = q.query.get("childid");
        if (childId == null) return Reply.json(200, array(listOf(guardians, user)));
        long child = number(childId, "childId");
        JsonArray out = new JsonArray();
        for (List<JsonObject> list : guardianLists(user)) {
            for (JsonObject g : list) {
                Long c = numberOrNull(g.get("childId"));
                if (c != null && c == child) out.add(g);
            }
        }
        return Reply.json(200, out);
    }

    private Reply addGuardian(Req q, JsonObject user) {
        JsonObject g = object(q.body);
        g.addProperty("id", nextId++);
        listOf(guardians, user).add(g);
        return Reply.json(200, g);
    }

    private Reply updateGuardian(Req q, JsonObject user) {
        JsonObject g = object(q.body);
        Long id = g.has("id") ? numberOrNull(g.get("id")) : null;
        if (id == null) throw new Fail(400, "id is required.");
        for (List<JsonObject> list : guardianLists(user)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).get("id").getAsLong() == id) {
                    g.addProperty("id", id);
                    list.set(i, g);
                    return Reply.json(200, g);
                }
            }
        }
        throw new Fail(404, "No authorised guardian " + id);
    }

    private Reply deleteGuardian(JsonObject user, String id) {
        long n = number(id, "id");
        for (List<JsonObject> list : guardianLists(user)) {
            if (list.removeIf(g -> g.get("id").getAsLong() == n)) return new Reply(200, "");
        }
        throw new Fail(404, "No authorised guardian " + id);
    }

    // ---- external links, threads ----

    private Reply saveLink(Req q, JsonObject user) {
        JsonObject body = object(q.body);
        String link = text(body, "link");
        if (link == null || link.trim().isEmpty()) throw new Fail(400, "link is required.");
        List<JsonObject> list = listOf(links, user);
        if (body.has("id") && !body.get("id").isJsonNull()) {
            Long id = numberOrNull(body.get("id"));
            if (id == null) throw new Fail(400, "id must be a number.");
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).get("id").getAsLong() == id) {
                    body.addProperty("id", id);
                    list.set(i, body);
                    return Reply.json(200, body);
                }
            }
            throw new Fail(404, "No external link " + id);
        }
        body.addProperty("id", nextId++);
        list.add(body);
        return Reply.json(200, body);
    }

    static Reply deleteFrom(List<JsonObject> list, String id) {
        if (id == null) throw new Fail(400, "id is required.");
        long n = number(id, "id");
        if (!list.removeIf(o -> o.get("id").getAsLong() == n)) throw new Fail(404, "Nothing with id " + id);
        return new Reply(200, "");
    }

    // ---- channel message read state ----

    private Reply markAsRead(Req q, JsonObject user) {
        JsonElement body = parse(q.body);
        if (!body.isJsonArray()) throw new Fail(400, "A JSON array of message ids is expected.");
        List<Long> ids = new ArrayList<>();
        for (JsonElement e : body.getAsJsonArray()) {
            Long id = numberOrNull(e);
            if (id == null) throw new Fail(400, "Message ids must be numbers.");
            ids.add(id);
        }
        long userId = user.get("id").getAsLong();
        for (long id : ids) {
            Map<Long, JsonObject> seen = viewers.computeIfAbsent(String.valueOf(id), k -> new LinkedHashMap<>());
            if (seen.containsKey(userId)) continue;   // the first read counts
            JsonObject v = new JsonObject();
            v.addProperty("userId", userId);
            v.add("firstName", user.has("firstName") ? user.get("firstName") : JsonNull.INSTANCE);
            v.add("lastName", user.has("lastName") ? user.get("lastName") : JsonNull.INSTANCE);
            v.addProperty("readDate", LocalDateTime.now().format(READ_DATE));
            seen.put(userId, v);
        }
        return new Reply(200, "");
    }

    private Reply listViewers(String messageId) {
        Long id;
        try { id = Long.parseLong(messageId); } catch (NumberFormatException e) { throw new Fail(400, "Bad message id."); }
        List<JsonObject> seen = new ArrayList<>(viewers.getOrDefault(String.valueOf(id), Map.of()).values());
        return seen.isEmpty() ? new Reply(204, "") : Reply.json(200, array(seen));   // nobody has read it
    }

    // ---- helpers ----

    static List<JsonObject> listOf(Map<Long, List<JsonObject>> map, JsonObject user) {
        return listOf(map, user.get("id").getAsLong());
    }

    static List<JsonObject> listOf(Map<Long, List<JsonObject>> map, long userId) {
        return map.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    /** Parses leniently (the app sends single-quoted keys); 400 when it is not JSON. */
    static JsonElement parse(String body) {
        try {
            return new JsonParser().parse(new StringReader(body == null ? "" : body));
        } catch (RuntimeException e) {
            throw new Fail(400, "The body is not valid JSON.");
        }
    }

    static JsonObject object(String body) {
        JsonElement e = parse(body);
        if (!e.isJsonObject()) throw new Fail(400, "A JSON object is expected.");
        return e.getAsJsonObject();
    }

    static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /** A member looked up by name in any case, as text (numbers included). */
    static String field(JsonObject o, String name) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) return e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : null;
        }
        return null;
    }

    static Long numberOrNull(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) return null;
        try {
            return Long.parseLong(e.getAsString().trim());
        } catch (NumberFormatException x) {
            return null;
        }
    }

    static long number(String s, String name) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, name + " must be a number.");
        }
    }
}
