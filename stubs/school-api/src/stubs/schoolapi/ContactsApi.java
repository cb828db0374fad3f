// Stand-in for the school API server, which can't be had: the contacts and broadcast lists (tags) of the
// school, the full list and what changed since a time, and changes sent with PUT contact.
package stubs.schoolapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import stubs.schoolapi.SchoolApi.Fail;
import stubs.schoolapi.SchoolApi.Reply;
import stubs.schoolapi.SchoolApi.Req;
import stubs.schoolapi.SchoolApi.Route;

/**
 * Every user of the roster is a contact of the school (parents with their children, teachers with their
 * grades), with the extra entries of data.json "contacts"; "tags" are the broadcast lists. Parents see the
 * staff and no tags; staff see everyone and every tag. Each contact and tag carries the time it last
 * changed, which contact/updated?newerThan= compares with.
 */
final class ContactsApi extends SchoolApi.Part {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static final String[] FIELDS = {"firstName", "lastName", "role", "imageUrl", "phoneNumber", "emailAddress",
            "birthday", "userCategory", "gradeSubjects", "childrenDetails"};

    private final Map<Long, JsonObject> contacts = new LinkedHashMap<>();
    private final List<JsonObject> tags = new ArrayList<>();
    private LocalDateTime lastStamp = LocalDateTime.MIN;

    @Override
    void seed(JsonObject data) {
        contacts.clear();
        tags.clear();
        Map<Long, String> grades = new LinkedHashMap<>();
        Map<Long, Long> gradeTeachers = new LinkedHashMap<>();
        for (JsonElement e : data.getAsJsonArray("grades")) {
            JsonObject g = e.getAsJsonObject();
            grades.put(g.get("id").getAsLong(), g.get("name").getAsString() + " " + g.get("section").getAsString());
            gradeTeachers.put(g.get("id").getAsLong(), g.get("teacherId").getAsLong());
        }
        String now = stamp();
        for (JsonObject user : api.users()) {
            long id = user.get("id").getAsLong();
            JsonObject c = new JsonObject();
            c.addProperty("serverUserId", id);
            c.addProperty("firstName", SchoolApi.text(user, "firstName"));
            c.addProperty("lastName", SchoolApi.text(user, "lastName"));
            c.addProperty("role", SchoolApi.text(user, "role"));
            c.addProperty("phoneNumber", SchoolApi.text(user, "phoneNumber"));
            c.addProperty("emailAddress", SchoolApi.text(user, "email"));
            StringJoiner taught = new StringJoiner(", ");
            gradeTeachers.forEach((grade, teacher) -> { if (teacher == id) taught.add(grades.get(grade)); });
            if (taught.length() > 0) c.addProperty("gradeSubjects", taught.toString());
            StringJoiner kids = new StringJoiner(", ");
            for (JsonElement e : data.getAsJsonArray("children")) {
                JsonObject child = e.getAsJsonObject();
                if (child.get("parentId").getAsLong() == id) {
                    kids.add(child.get("firstName").getAsString() + " " + child.get("lastName").getAsString()
                            + " (" + grades.get(child.get("gradeId").getAsLong()) + ")");
                }
            }
            if (kids.length() > 0) c.addProperty("childrenDetails", kids.toString());
            c.addProperty("updatedAt", now);
            contacts.put(id, c);
        }
        if (data.has("contacts")) {
            for (JsonElement e : data.getAsJsonArray("contacts")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("updatedAt", now);
                contacts.put(c.get("serverUserId").getAsLong(), c);
                api.seenId(c.get("serverUserId").getAsLong());
            }
        }
        if (data.has("tags")) {
            for (JsonElement e : data.getAsJsonArray("tags")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                t.addProperty("updatedAt", now);
                tags.add(t);
                api.seenId(t.get("id").getAsLong());
            }
        }
    }

    @Override
    List<Route> routes() {
        return List.of(
                new Route("GET", "contact", true, (q, u, a) -> list(u, null)),
                new Route("GET", "contact/updated", true, (q, u, a) -> list(u, since(q))),
                new Route("PUT", "contact", true, (q, u, a) -> save(q, u)));
    }

    /** A time later than every one handed out before, so a change after a request is always newer than it. */
    private String stamp() {
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MILLIS);
        lastStamp = now.isAfter(lastStamp) ? now : lastStamp.plusNanos(1_000_000);
        return lastStamp.format(STAMP);
    }

    private static LocalDateTime since(Req q) {
        String newerThan = q.query.get("newerthan");
        if (newerThan == null || newerThan.trim().isEmpty()) throw new Fail(400, "newerThan is required.");
        try {
            return LocalDateTime.parse(newerThan.trim());
        } catch (DateTimeParseException e) {
            throw new Fail(400, "newerThan is not a date and time.");
        }
    }

    private Reply list(JsonObject user, LocalDateTime newerThan) {
        boolean staff = SchoolApi.isStaff(user);
        long me = user.get("id").getAsLong();
        JsonObject out = new JsonObject();
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject c : contacts.values()) {
            boolean visible = c.get("serverUserId").getAsLong() != me && (staff || !"user".equals(SchoolApi.text(c, "role")));
            if (visible && isNewer(c, newerThan)) shown.add(c);
        }
        List<JsonObject> shownTags = new ArrayList<>();
        if (staff) for (JsonObject t : tags) if (isNewer(t, newerThan)) shownTags.add(t);
        out.add("contacts", SchoolApi.array(shown));
        out.add("tags", SchoolApi.array(shownTags));
        out.addProperty("requestDateTime", stamp());
        return Reply.json(200, out);
    }

    private static boolean isNewer(JsonObject o, LocalDateTime newerThan) {
        return newerThan == null || LocalDateTime.parse(o.get("updatedAt").getAsString()).isAfter(newerThan);
    }

    /**
     * Changes a contact: users their own, staff anyone's. A body without serverUserId adds a contact to
     * the school (staff only; firstName and role are needed).
     */
    private Reply save(Req q, JsonObject user) {
        JsonObject body = SchoolApi.object(q.body);
        Long id = body.has("serverUserId") ? SchoolApi.numberOrNull(body.get("serverUserId")) : null;
        JsonObject c;
        if (id == null) {
            if (!SchoolApi.isStaff(user)) throw new Fail(403, "Only staff can add contacts.");
            if (SchoolApi.text(body, "firstName") == null || SchoolApi.text(body, "role") == null) {
                throw new Fail(400, "firstName and role are required.");
            }
            c = new JsonObject();
            c.addProperty("serverUserId", api.nextId());
            contacts.put(c.get("serverUserId").getAsLong(), c);
        } else {
            c = contacts.get(id);
            if (c == null) throw new Fail(404, "No contact " + id);
            if (id != user.get("id").getAsLong() && !SchoolApi.isStaff(user)) throw new Fail(403, "This is not your contact.");
        }
        for (String field : FIELDS) {
            if (body.has(field)) c.add(field, body.get(field));
        }
        c.addProperty("updatedAt", stamp());
        return Reply.json(200, c);
    }
}
