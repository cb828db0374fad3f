// Stand-in for the school API server, which can't be had: the school's incident reports and their types.
package stubs.schoolapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import stubs.schoolapi.SchoolApi.Fail;
import stubs.schoolapi.SchoolApi.Reply;
import stubs.schoolapi.SchoolApi.Req;
import stubs.schoolapi.SchoolApi.Route;

/**
 * Incident reports ("incidents" in data.json) of the types in "incidentTypes". Staff see every report;
 * others the ones they made or that name one of their children. Lists are newest first, 20 at most;
 * newerThan and olderThan compare with the time the server stamped on a report (createdOn).
 */
final class IncidentsApi extends SchoolApi.Part {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static final int PAGE = 20;

    private final List<JsonObject> incidents = new ArrayList<>();
    private final Map<Long, String> types = new HashMap<>();
    private final Map<Long, Long> parentOfChild = new HashMap<>();
    private LocalDateTime lastStamp = LocalDateTime.MIN;

    @Override
    void seed(JsonObject data) {
        incidents.clear();
        types.clear();
        parentOfChild.clear();
        for (JsonElement e : data.getAsJsonArray("incidentTypes")) {
            types.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject().get("name").getAsString());
            api.seenId(e.getAsJsonObject().get("id").getAsLong());
        }
        for (JsonElement e : data.getAsJsonArray("children")) {
            parentOfChild.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject().get("parentId").getAsLong());
        }
        for (JsonElement e : data.getAsJsonArray("incidents")) {
            incidents.add(e.getAsJsonObject().deepCopy());
            api.seenId(e.getAsJsonObject().get("id").getAsLong());
        }
    }

    @Override
    List<Route> routes() {
        return List.of(
                new Route("GET", "incidentreport", true, (q, u, a) -> list(u, i -> true)),
                new Route("GET", "incidentreport/types", true, (q, u, a) -> types()),
                new Route("GET", "incidentreport/newerthan", true, (q, u, a) -> {
                    LocalDateTime t = time(q, "newerthan");
                    return list(u, i -> createdOn(i).isAfter(t));
                }),
                new Route("GET", "incidentreport/olderthan", true, (q, u, a) -> {
                    LocalDateTime t = time(q, "olderthan");
                    return list(u, i -> createdOn(i).isBefore(t));
                }),
                new Route("POST", "incidentreport", true, (q, u, a) -> post(q, u)),
                new Route("DELETE", "incidentreport/(-?\\d+)", true, (q, u, a) -> delete(u, a)));
    }

    private static LocalDateTime createdOn(JsonObject incident) {
        return LocalDateTime.parse(incident.get("createdOn").getAsString());
    }

    private static LocalDateTime time(Req q, String name) {
        String value = q.query.get(name);
        if (value == null || value.trim().isEmpty()) throw new Fail(400, name + " is required.");
        try {
            return LocalDateTime.parse(value.trim());
        } catch (DateTimeParseException e) {
            throw new Fail(400, name + " is not a date and time.");
        }
    }

    private boolean visible(JsonObject user, JsonObject incident) {
        long me = user.get("id").getAsLong();
        if (SchoolApi.isStaff(user) || incident.get("createdBy").getAsLong() == me) return true;
        for (JsonElement p : incident.getAsJsonArray("participantIds")) {
            if (Long.valueOf(me).equals(parentOfChild.get(p.getAsLong()))) return true;
        }
        return false;
    }

    private Reply list(JsonObject user, Predicate<JsonObject> wanted) {
        List<JsonObject> out = new ArrayList<>();
        incidents.stream().filter(i -> visible(user, i) && wanted.test(i))
                .sorted(Comparator.comparing(IncidentsApi::createdOn).reversed()).limit(PAGE).forEach(out::add);
        return Reply.json(200, SchoolApi.array(out));
    }

    private Reply types() {
        List<JsonObject> out = new ArrayList<>();
        types.forEach((id, name) -> {
            JsonObject t = new JsonObject();
            t.addProperty("id", id);
            t.addProperty("name", name);
            out.add(t);
        });
        return Reply.json(200, SchoolApi.array(out));
    }

    private Reply post(Req q, JsonObject user) {
        JsonObject body = SchoolApi.object(q.body);
        Long type = SchoolApi.numberOrNull(body.get("incidentTypeId"));
        if (type == null || !types.containsKey(type)) throw new Fail(400, "incidentTypeId is not a known incident type.");
        String description = SchoolApi.text(body, "description");
        if (description == null || description.trim().isEmpty()) throw new Fail(400, "description is required.");
        try {
            LocalDateTime.parse(String.valueOf(SchoolApi.text(body, "incidentDateTime")));
        } catch (DateTimeParseException e) {
            throw new Fail(400, "incidentDateTime is not a date and time.");
        }
        if (!body.has("participantIds") || !body.get("participantIds").isJsonArray()) body.add("participantIds", new com.google.gson.JsonArray());
        body.addProperty("id", api.nextId());
        body.addProperty("createdBy", user.get("id").getAsLong());
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MILLIS);
        lastStamp = now.isAfter(lastStamp) ? now : lastStamp.plusNanos(1_000_000);
        body.addProperty("createdOn", lastStamp.format(STAMP));
        incidents.add(body);
        return Reply.json(200, body);
    }

    /** The one who reported it, or an admin, may delete a report. */
    private Reply delete(JsonObject user, String id) {
        long n = SchoolApi.number(id, "id");
        for (JsonObject i : incidents) {
            if (i.get("id").getAsLong() != n) continue;
            boolean admin = "admin".equalsIgnoreCase(SchoolApi.text(user, "role"));
            if (!admin && i.get("createdBy").getAsLong() != user.get("id").getAsLong()) throw new Fail(403, "Only who reported it can delete it.");
            incidents.remove(i);
            return new Reply(200, "");
        }
        throw new Fail(404, "No incident report " + id);
    }
}
