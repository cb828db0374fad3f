// Channels (notice boards) of the stub school API: which channels each user sees, and the
// virtual-classroom meeting link of a channel.
package stubs.schoolapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class ChannelsApi extends SchoolApi.Part {
    // ---- state (guarded by the SchoolApi instance, which routes every request) ----
    private final List<JsonObject> channels = new ArrayList<>();   // seed "channels", server order
    private final List<JsonObject> grades = new ArrayList<>();
    private final List<JsonObject> children = new ArrayList<>();

    @Override
    void seed(JsonObject data) {
        channels.clear();
        grades.clear();
        children.clear();
        for (JsonElement e : data.getAsJsonArray("channels")) {
            channels.add(e.getAsJsonObject());
            api.seenId(e.getAsJsonObject().get("id").getAsLong());
        }
        data.getAsJsonArray("grades").forEach(e -> grades.add(e.getAsJsonObject()));
        data.getAsJsonArray("children").forEach(e -> children.add(e.getAsJsonObject()));
    }

    @Override
    List<SchoolApi.Route> routes() {
        return List.of(
                new SchoolApi.Route("GET", "channels", true, (q, u, a) -> SchoolApi.Reply.json(200, list(u))),
                new SchoolApi.Route("GET", "virtualclassroom", true, (q, u, a) -> meeting(u, q.query.get("channelid"))));
    }

    /** The channels this user sees, as the app reads them (no membership rules, no meeting link). */
    private JsonArray list(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonObject c : visible(user)) {
            JsonObject copy = new JsonObject();
            copy.add("id", c.get("id"));
            copy.add("name", c.get("name"));
            copy.add("type", c.get("type"));
            out.add(copy);
        }
        return out;
    }

    /**
     * A grade channel reaches the parents of the grade's children, the grade's teacher and every
     * other staff role; any other channel reaches the roles it names.
     */
    private List<JsonObject> visible(JsonObject user) {
        String role = SchoolApi.text(user, "role");
        long userId = user.get("id").getAsLong();
        Set<Long> ownGrades = new HashSet<>();
        if ("user".equalsIgnoreCase(role)) {
            for (JsonObject child : children) {
                if (child.get("parentId").getAsLong() == userId) ownGrades.add(child.get("gradeId").getAsLong());
            }
        } else if ("teacher".equalsIgnoreCase(role)) {
            for (JsonObject grade : grades) {
                if (grade.get("teacherId").getAsLong() == userId) ownGrades.add(grade.get("id").getAsLong());
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : channels) {
            boolean sees;
            if (c.has("gradeId")) {
                sees = ownGrades.contains(c.get("gradeId").getAsLong())
                        || SchoolApi.oversees(user);
            } else {
                sees = SchoolApi.hasRole(c.getAsJsonArray("roles"), user);
            }
            if (sees) out.add(c);
        }
        return out;
    }

    /** The meeting link of a channel the user sees: 404 for another channel, 403 when it has none. */
    private SchoolApi.Reply meeting(JsonObject user, String channelId) {
        if (channelId == null) throw new SchoolApi.Fail(400, "channelId is required.");
        long id = SchoolApi.number(channelId, "channelId");
        for (JsonObject c : visible(user)) {
            if (c.get("id").getAsLong() != id) continue;
            String link = SchoolApi.text(c, "meetingUrl");
            if (link == null) throw new SchoolApi.Fail(403, "This channel has no virtual classroom.");
            JsonObject o = new JsonObject();
            o.addProperty("message", link);
            return SchoolApi.Reply.json(200, o);
        }
        throw new SchoolApi.Fail(404, "No such channel.");
    }
}
