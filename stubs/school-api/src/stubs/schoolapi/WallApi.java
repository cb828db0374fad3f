// Stand-in for the school API's wall part (async/WallTask.java): the school's wall messages, their
// replies and broadcasts, the approval of messages and threads, the day's summary and the stored
// media of messages. Threads are SchoolApi's own (one store, with their owners' lists).
package stubs.schoolapi;

import static stubs.schoolapi.SchoolApi.field;
import static stubs.schoolapi.SchoolApi.isStaff;
import static stubs.schoolapi.SchoolApi.number;
import static stubs.schoolapi.SchoolApi.numberOrNull;
import static stubs.schoolapi.SchoolApi.object;
import static stubs.schoolapi.SchoolApi.oversees;
import static stubs.schoolapi.SchoolApi.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import stubs.schoolapi.SchoolApi.Fail;
import stubs.schoolapi.SchoolApi.Reply;
import stubs.schoolapi.SchoolApi.Req;
import stubs.schoolapi.SchoolApi.Route;

final class WallApi extends SchoolApi.Part {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static final int PAGE = 10;

    /** Messages by id: top-level wall posts, replies (parentId) and broadcast copies (broadcastId). */
    private final Map<Long, JsonObject> messages = new LinkedHashMap<>();
    private final Map<Long, String> mediaTypes = new HashMap<>();
    private final Map<Long, byte[]> media = new HashMap<>();
    private final Map<Long, Long> gradeTeacher = new HashMap<>();
    private final Map<Long, List<Long>> parentGrades = new HashMap<>();
    private final Map<Long, JsonArray> channelRoles = new HashMap<>();
    private LocalDateTime clock = LocalDateTime.MIN;

    @Override
    void seed(JsonObject data) {
        messages.clear();
        mediaTypes.clear();
        media.clear();
        gradeTeacher.clear();
        parentGrades.clear();
        channelRoles.clear();
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("roles")) channelRoles.put(c.get("id").getAsLong(), c.getAsJsonArray("roles"));
        }
        for (JsonElement e : data.getAsJsonArray("grades")) {
            JsonObject g = e.getAsJsonObject();
            gradeTeacher.put(g.get("id").getAsLong(), g.get("teacherId").getAsLong());
        }
        for (JsonElement e : data.getAsJsonArray("children")) {
            JsonObject c = e.getAsJsonObject();
            parentGrades.computeIfAbsent(c.get("parentId").getAsLong(), k -> new ArrayList<>()).add(c.get("gradeId").getAsLong());
        }
        for (JsonElement e : data.getAsJsonArray("wallMessages")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("updatedAt", m.get("createdAt").getAsString());
            messages.put(m.get("id").getAsLong(), m);
            api.seenId(m.get("id").getAsLong());
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("wallMedia").entrySet()) {
            JsonObject f = e.getValue().getAsJsonObject();
            mediaTypes.put(Long.parseLong(e.getKey()), f.get("contentType").getAsString());
            media.put(Long.parseLong(e.getKey()), Base64.getDecoder().decode(f.get("base64").getAsString()));
        }
    }

    @Override
    List<Route> routes() {
        return List.of(
                new Route("GET", "wall", true, (q, u, a) -> page(q, u, null, PAGE)),
                new Route("GET", "wall/channelmessageid/(\\d+)/(\\d+)", true, (q, u, a) -> replies(q, u, a)),
                new Route("GET", "wall/all/newerthan/(-?\\d+/\\d+)", true, (q, u, a) -> approvals(u, "pending", a)),
                new Route("GET", "wall/approved/newerthan/(-?\\d+)", true, (q, u, a) -> approvals(u, "approved", a)),
                new Route("GET", "wall/rejected/newerthan/(-?\\d+)", true, (q, u, a) -> approvals(u, "rejected", a)),
                new Route("GET", "thread/(\\d+)", true, (q, u, a) -> Reply.json(200, thread(u, number(a, "id")))),
                new Route("POST", "thread/approve/(\\d+)", true, (q, u, a) -> approve(u, List.of(thread(u, number(a, "id"))))),
                new Route("POST", "thread/reject", true, (q, u, a) -> rejectThread(q, u)),
                new Route("POST", "thread/close/(\\d+)", true, (q, u, a) -> close(u, number(a, "id"))),
                new Route("POST", "message/approve/(\\d+)", true, (q, u, a) -> approve(u, List.of(message(u, number(a, "id"))))),
                new Route("POST", "message/edit", true, (q, u, a) -> edit(u, byId(q, "id"), q)),
                new Route("POST", "message/reject", true, (q, u, a) -> reject(u, byId(q, "id"), q)),
                new Route("POST", "message/broadcast/approve/(\\d+)", true, (q, u, a) -> approve(u, broadcast(u, number(a, "broadcastId")))),
                new Route("POST", "message/broadcast/edit", true, (q, u, a) -> edit(u, byBroadcast(q, u), q)),
                new Route("POST", "message/broadcast/reject", true, (q, u, a) -> reject(u, byBroadcast(q, u), q)),
                new Route("GET", "summary/([^/]+)", true, (q, u, a) -> summary(u, a)),
                new Route("GET", "media/message/(\\d+)", true, (q, u, a) -> file(u, number(a, "id"))));
    }

    // ---- who sees what ----

    private static long id(JsonObject o) {
        return o.get("id").getAsLong();
    }

    /** The roles that the app shows the approval entries to: every staff role but subAdmin. */
    private static boolean mayApprove(JsonObject user) {
        return isStaff(user) && !"subAdmin".equalsIgnoreCase(text(user, "role"));
    }

    /**
     * The message's audience: the whole school (no gradeId) or one grade's parents and teacher, within the
     * roles that its channel names, if it names any; the school's overseers and the sender see all.
     */
    private boolean inAudience(JsonObject m, JsonObject user) {
        Long grade = numberOrNull(m.get("gradeId"));
        Long channel = numberOrNull(m.get("channelId"));
        long u = id(user);
        if (oversees(user) || u == m.get("senderId").getAsLong()) return true;
        if (channel != null && channelRoles.containsKey(channel) && !SchoolApi.hasRole(channelRoles.get(channel), user)) return false;
        return grade == null || Long.valueOf(u).equals(gradeTeacher.get(grade)) || parentGrades.getOrDefault(u, List.of()).contains(grade);
    }

    /** Approved messages reach their audience; the sender and the staff of the audience see every state. */
    private boolean sees(JsonObject m, JsonObject user) {
        if (!inAudience(m, user)) return false;
        return "approved".equals(text(m, "status")) || isStaff(user) || id(user) == m.get("senderId").getAsLong();
    }

    private JsonObject message(JsonObject user, long id) {
        JsonObject m = messages.get(id);
        if (m == null || !sees(m, user)) throw new Fail(404, "No message " + id);
        return m;
    }

    private JsonObject byId(Req q, String name) {
        Long id = numberOrNull(object(q.body).get(name));
        if (id == null) throw new Fail(400, name + " is required.");
        JsonObject m = messages.get(id);
        if (m == null) throw new Fail(404, "No message " + id);
        return m;
    }

    private List<JsonObject> broadcast(JsonObject user, long broadcastId) {
        List<JsonObject> list = messages.values().stream().filter(m -> m.has("broadcastId")
                && m.get("broadcastId").getAsLong() == broadcastId && inAudience(m, user)).collect(Collectors.toList());
        if (list.isEmpty()) throw new Fail(404, "No broadcast " + broadcastId);
        return list;
    }

    private List<JsonObject> byBroadcast(Req q, JsonObject user) {
        Long id = numberOrNull(object(q.body).get("broadcastId"));
        if (id == null) throw new Fail(400, "broadcastId is required.");
        return broadcast(user, id);
    }

    /** A thread of the user's own list; the staff see every thread. */
    private JsonObject thread(JsonObject user, long id) {
        for (Map.Entry<Long, List<JsonObject>> e : api.threads.entrySet()) {
            for (JsonObject t : e.getValue()) {
                if (id(t) == id && (e.getKey() == id(user) || isStaff(user))) return t;
            }
        }
        throw new Fail(404, "No thread " + id);
    }

    /** The wall's view of a message: the stored record with the sender's name. */
    private JsonObject view(JsonObject m) {
        JsonObject v = m.deepCopy();
        JsonObject sender = api.user(m.get("senderId").getAsLong());
        if (sender != null) v.addProperty("senderName", text(sender, "firstName") + " " + text(sender, "lastName"));
        return v;
    }

    // ---- time: every change gets a stamp after every requestDateTime handed out before it ----

    private String stamp() {
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MILLIS);
        clock = now.isAfter(clock) ? now : clock.plus(1, ChronoUnit.MILLIS);
        return clock.format(STAMP);
    }

    private static LocalDateTime time(String s) {
        return LocalDateTime.parse(s, DateTimeFormatter.ISO_LOCAL_DATE_TIME);
    }

    private void changed(JsonObject o) {
        o.addProperty("updatedAt", stamp());
    }

    // ---- wall pages ----

    private Reply replies(Req q, JsonObject user, String arg) {
        String[] parts = q.path.split("/");
        long parent = number(parts[2], "channelMessageId");
        message(user, parent);
        return page(q, user, parent, (int) number(parts[3], "size"));
    }

    /**
     * Newest first, one of: olderThan (ids below it), newerThanDateTime (everything added or changed
     * after that time), or the first page of limit (default size) messages. 204 when the page is empty.
     */
    private Reply page(Req q, JsonObject user, Long parent, int size) {
        Predicate<JsonObject> mine = m -> "approved".equals(text(m, "status")) && inAudience(m, user)
                && (parent == null ? !m.has("parentId") : m.has("parentId") && m.get("parentId").getAsLong() == parent);
        List<JsonObject> all = messages.values().stream().filter(mine)
                .sorted(Comparator.comparingLong(WallApi::id).reversed()).collect(Collectors.toList());
        List<JsonObject> page;
        if (q.query.containsKey("olderthan")) {
            long older = number(q.query.get("olderthan"), "olderThan");
            page = all.stream().filter(m -> id(m) < older).limit(size).collect(Collectors.toList());
        } else if (q.query.containsKey("newerthandatetime")) {
            LocalDateTime after;
            try {
                after = time(q.query.get("newerthandatetime"));
            } catch (DateTimeParseException e) {
                throw new Fail(500, "An error has occurred.");   // the server fails on a date it cannot read
            }
            page = all.stream().filter(m -> time(text(m, "updatedAt")).isAfter(after)).collect(Collectors.toList());
        } else {
            int limit = q.query.containsKey("limit") ? (int) number(q.query.get("limit"), "limit") : size;
            page = all.stream().limit(limit).collect(Collectors.toList());
        }
        if (page.isEmpty()) return new Reply(204, "");
        JsonObject out = new JsonObject();
        JsonArray list = new JsonArray();
        page.forEach(m -> list.add(view(m)));
        out.add("wallResponses", list);
        long oldest = id(page.get(page.size() - 1));
        out.addProperty("olderThanId", all.stream().anyMatch(m -> id(m) < oldest) ? oldest : 0);
        out.addProperty("newerThanId", id(page.get(0)));
        out.addProperty("requestDateTime", stamp());
        return Reply.json(200, out);
    }

    // ---- approvals ----

    /** Messages and threads in one state with ids above the given one, oldest first; the staff's lists. */
    private Reply approvals(JsonObject user, String status, String arg) {
        if (!isStaff(user)) throw new Fail(403, "Only staff review messages.");
        String[] parts = arg.split("/");
        long after = number(parts[0], "id");
        int size = parts.length > 1 ? (int) number(parts[1], "size") : Integer.MAX_VALUE;
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject m : messages.values()) {
            if (status.equals(text(m, "status")) && inAudience(m, user)) {
                JsonObject v = view(m);
                v.addProperty("itemType", "message");
                items.add(v);
            }
        }
        for (List<JsonObject> list : api.threads.values()) {
            for (JsonObject t : list) {
                if (status.equals(text(t, "status"))) {
                    JsonObject v = t.deepCopy();
                    v.addProperty("itemType", "thread");
                    v.addProperty("text", text(t, "subject"));
                    items.add(v);
                }
            }
        }
        JsonArray out = new JsonArray();
        items.stream().filter(o -> id(o) > after).sorted(Comparator.comparingLong(WallApi::id)).limit(size).forEach(out::add);
        return Reply.json(200, out);
    }

    private static void pending(List<JsonObject> items) {
        for (JsonObject o : items) {
            if (!"pending".equals(text(o, "status"))) throw new Fail(409, id(o) + " is " + text(o, "status") + ", not pending.");
        }
    }

    /** The approving roles approve; each item must be pending. */
    private Reply approve(JsonObject user, List<JsonObject> items) {
        if (!mayApprove(user)) throw new Fail(403, "This role does not approve.");
        pending(items);
        JsonArray out = new JsonArray();
        for (JsonObject o : items) {
            o.addProperty("status", "approved");
            o.addProperty("approvedBy", id(user));
            changed(o);
            out.add(o);
        }
        return Reply.json(200, items.size() == 1 ? items.get(0) : out);
    }

    /** The approving roles reject pending items, with a reason. */
    private Reply reject(JsonObject user, List<JsonObject> items, Req q) {
        if (!mayApprove(user)) throw new Fail(403, "This role does not reject.");
        String reason = field(object(q.body), "reason");
        if (reason == null || reason.trim().isEmpty()) throw new Fail(400, "reason is required.");
        for (JsonObject o : items) {
            if (o.has("gradeId") && !inAudience(o, user)) throw new Fail(404, "No message " + id(o));
        }
        pending(items);
        JsonArray out = new JsonArray();
        for (JsonObject o : items) {
            o.addProperty("status", "rejected");
            o.addProperty("reason", reason.trim());
            o.addProperty("rejectedBy", id(user));
            changed(o);
            out.add(o);
        }
        return Reply.json(200, items.size() == 1 ? items.get(0) : out);
    }

    private Reply reject(JsonObject user, JsonObject message, Req q) {
        return reject(user, List.of(message), q);
    }

    private Reply rejectThread(Req q, JsonObject user) {
        Long id = numberOrNull(object(q.body).get("id"));
        if (id == null) throw new Fail(400, "id is required.");
        return reject(user, List.of(thread(user, id)), q);
    }

    /** The staff (or the sender) change the text of messages that are not rejected. */
    private Reply edit(JsonObject user, List<JsonObject> items, Req q) {
        String newText = field(object(q.body), "text");
        if (newText == null || newText.trim().isEmpty()) throw new Fail(400, "text is required.");
        for (JsonObject m : items) {
            if (!inAudience(m, user) || !(isStaff(user) || m.get("senderId").getAsLong() == id(user))) {
                throw new Fail(403, "Only staff or the sender edit a message.");
            }
            if ("rejected".equals(text(m, "status"))) throw new Fail(409, id(m) + " was rejected.");
        }
        JsonArray out = new JsonArray();
        for (JsonObject m : items) {
            m.addProperty("text", newText);
            m.addProperty("edited", true);
            changed(m);
            out.add(view(m));
        }
        return Reply.json(200, items.size() == 1 ? out.get(0) : out);
    }

    private Reply edit(JsonObject user, JsonObject message, Req q) {
        return edit(user, List.of(message), q);
    }

    /** The thread's owner or the staff close an open thread. */
    private Reply close(JsonObject user, long id) {
        JsonObject t = thread(user, id);
        if (t.has("closed") && t.get("closed").getAsBoolean()) throw new Fail(409, "Thread " + id + " is closed already.");
        t.addProperty("closed", true);
        t.addProperty("closedBy", id(user));
        changed(t);
        return Reply.json(200, t);
    }

    // ---- summary and media ----

    /** The day (yyyy-M-d) in numbers: the wall's new messages and replies, what waits for approval, open threads. */
    private Reply summary(JsonObject user, String day) {
        LocalDate date;
        try {
            date = LocalDate.parse(day, DateTimeFormatter.ofPattern("yyyy-M-d"));
        } catch (DateTimeParseException e) {
            throw new Fail(400, "The date must be year-month-day.");
        }
        int wall = 0, replies = 0, pending = 0;
        for (JsonObject m : messages.values()) {
            boolean that = time(text(m, "createdAt")).toLocalDate().equals(date);
            if (that && "approved".equals(text(m, "status")) && inAudience(m, user)) {
                if (m.has("parentId")) replies++; else wall++;
            }
            if ("pending".equals(text(m, "status")) && inAudience(m, user)
                    && (isStaff(user) || m.get("senderId").getAsLong() == id(user))) pending++;
        }
        int open = 0;
        for (JsonObject t : SchoolApi.listOf(api.threads, user)) {
            if (!(t.has("closed") && t.get("closed").getAsBoolean())) open++;
        }
        JsonObject out = new JsonObject();
        out.addProperty("date", date.toString());
        out.addProperty("wallMessages", wall);
        out.addProperty("replies", replies);
        out.addProperty("pendingApprovals", pending);
        out.addProperty("openThreads", open);
        return Reply.json(200, out);
    }

    /** The stored attachment of a message that the user sees. */
    private Reply file(JsonObject user, long messageId) {
        JsonObject m = message(user, messageId);
        Long mediaId = numberOrNull(m.get("mediaId"));
        if (mediaId == null || !media.containsKey(mediaId)) throw new Fail(404, "Message " + messageId + " has no attachment.");
        return Reply.file(mediaTypes.get(mediaId), media.get(mediaId));
    }
}
