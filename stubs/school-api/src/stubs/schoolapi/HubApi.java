// Stand-in for the school API server, which can't be had: the realtime hub endpoint (the SignalR 2
// protocol over long polling) with the trip hub, whose Echo sends a message on to every client of the hub.
package stubs.schoolapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubs.schoolapi.SchoolApi.Fail;
import stubs.schoolapi.SchoolApi.Reply;
import stubs.schoolapi.SchoolApi.Req;
import stubs.schoolapi.SchoolApi.Route;

/**
 * signalr/negotiate opens a connection to the hubs named in connectionData; connect and start begin it;
 * poll hands over the messages waiting for it; send invokes a hub method (tripHub.Echo broadcasts its
 * arguments to the hub's clients as Echo); abort ends the connection.
 */
final class HubApi extends SchoolApi.Part {
    private static final String TRIP_HUB = "triphub";

    private static final class Connection {
        final String id = UUID.randomUUID().toString();
        final Set<String> hubs = new HashSet<>();
        final List<JsonElement> waiting = new ArrayList<>();
        long cursor;
    }

    private final Map<String, Connection> connections = new LinkedHashMap<>();

    @Override
    void seed(JsonObject data) {
        connections.clear();
    }

    @Override
    List<Route> routes() {
        return List.of(
                new Route("GET", "signalr/negotiate", false, (q, u, a) -> negotiate(q)),
                new Route("GET", "signalr/connect", false, (q, u, a) -> messages(connection(q))),
                new Route("GET", "signalr/start", false, (q, u, a) -> started(connection(q))),
                new Route("GET", "signalr/poll", false, (q, u, a) -> messages(connection(q))),
                new Route("POST", "signalr/poll", false, (q, u, a) -> messages(connection(q))),
                new Route("POST", "signalr/send", false, (q, u, a) -> send(q, connection(q))),
                new Route("POST", "signalr/abort", false, (q, u, a) -> {
                    connections.values().remove(connection(q));
                    return new Reply(200, "");
                }));
    }

    private Reply negotiate(Req q) {
        JsonElement wanted = SchoolApi.parse(q.query.get("connectiondata"));
        if (!wanted.isJsonArray() || wanted.getAsJsonArray().size() == 0) throw new Fail(400, "connectionData names no hub.");
        Connection c = new Connection();
        for (JsonElement hub : wanted.getAsJsonArray()) {
            String name = SchoolApi.text(hub.getAsJsonObject(), "name");
            if (!TRIP_HUB.equalsIgnoreCase(name)) throw new Fail(500, "'" + name + "' Hub could not be resolved.");
            c.hubs.add(name.toLowerCase());
        }
        String token = UUID.randomUUID().toString();
        connections.put(token, c);
        // The reply carries only these four fields, whereas a SignalR 2 server's negotiate reply
        // also gives the connection URL, the keep-alive, disconnect and connection timeouts and
        // the long-poll delay.
        JsonObject o = new JsonObject();
        o.addProperty("ConnectionToken", token);
        o.addProperty("ConnectionId", c.id);
        o.addProperty("ProtocolVersion", "1.5");
        o.addProperty("TryWebSockets", false);
        return Reply.json(200, o);
    }

    private Connection connection(Req q) {
        Connection c = connections.get(q.query.get("connectiontoken"));
        if (c == null) throw new Fail(403, "The connection token is not valid.");
        return c;
    }

    private static Reply started(Connection c) {
        JsonObject o = new JsonObject();
        o.addProperty("Response", "started");
        return Reply.json(200, o);
    }

    /**
     * This returns at once with whatever is waiting, even nothing, unlike SignalR's long polling
     * transport, which holds a poll open until a message arrives or the poll times out.
     */
    private static Reply messages(Connection c) {
        JsonObject o = new JsonObject();
        JsonArray m = new JsonArray();
        c.waiting.forEach(m::add);
        c.cursor += c.waiting.size();
        c.waiting.clear();
        o.addProperty("C", String.valueOf(c.cursor));
        o.add("M", m);
        return Reply.json(200, o);
    }

    private Reply send(Req q, Connection sender) {
        String body = q.body == null ? "" : q.body.trim();
        if (body.startsWith("data=")) body = URLDecoder.decode(body.substring(5), StandardCharsets.UTF_8);
        JsonObject call = SchoolApi.object(body);
        JsonObject result = new JsonObject();
        result.add("I", call.get("I"));
        String hub = SchoolApi.text(call, "H"), method = SchoolApi.text(call, "M");
        if (hub == null || !sender.hubs.contains(hub.toLowerCase()) || !"echo".equalsIgnoreCase(method)) {
            result.addProperty("E", "'" + method + "' method could not be resolved on hub '" + hub + "'.");
            return Reply.json(200, result);
        }
        JsonObject echo = new JsonObject();
        echo.addProperty("H", "tripHub");
        echo.addProperty("M", "Echo");
        echo.add("A", call.has("A") ? call.get("A") : new JsonArray());
        for (Connection c : connections.values()) {
            if (c.hubs.contains(TRIP_HUB)) c.waiting.add(echo);
        }
        return Reply.json(200, result);
    }
}
