/*
 * Starts the app's trip hub connection with SignalRConnect.startSignalRWithTripHub against the
 * stub server's SignalR endpoint. It checks three things: a message pushed by a second client
 * reaches the handler, a connection the server forgets is started again under a new connection id,
 * and a down server gives a null connection. The second client is simulated with raw HTTPS
 * negotiate and send calls in SignalR's long-polling form, so it needs the hub name and a
 * connection token of its own.
 */
package com.rennonor.SchoolDiary.network;

import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static com.rennonor.SchoolDiary.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;

import microsoft.aspnet.signalr.client.hubs.HubConnection;
import stubs.schoolapi.SchoolApiServer;

/** The trip hub connection against the stub server's hub. */
@RunWith(RobolectricTestRunner.class)
public class SignalRConnectTest {
    /**
     * Base for the raw calls made by the simulated second client.
     */
    private static final String HUB = "https://www.signalr-host.example/app/api/signalr/";
    /**
     * URL-encoded JSON list naming the hub. The same value is sent with negotiate and with send.
     */
    private static final String TRIP_HUB = URLEncoder.encode("[{\"name\":\"triphub\"}]", StandardCharsets.UTF_8);

    @Before
    public void setUp() {
        freshServer();
    }

    /**
     * Makes one raw HTTPS request and returns the response body as UTF-8. A body is written only
     * when given, which is what turns on output for the POST.
     */
    private static String call(String method, String path, String body) throws Exception {
        HttpsURLConnection http = (HttpsURLConnection) new URL(HUB + path).openConnection();
        http.setRequestMethod(method);
        if (body != null) {
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws on an error status, so a refused call fails the test at once.
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aMessageThatAnotherClientEchoesThroughTheTripHubReachesTheHandler() throws Exception {
        // A thread-safe list, because the handler adds from the connection's thread while the test
        // thread polls it.
        List<JsonElement> received = new CopyOnWriteArrayList<>();
        HubConnection connection = SignalRConnect.startSignalRWithTripHub(received::add);
        assertNotNull(connection);
        assertNotNull(connection.getConnectionId());

        // Another device on the trip hub invokes Echo; the hub sends it to every client.
        String token = new JsonParser().parse(call("GET", "negotiate?clientProtocol=1.5&connectionData=" + TRIP_HUB, null))
                .getAsJsonObject().get("ConnectionToken").getAsString();
        String data = "{\"H\":\"tripHub\",\"M\":\"Echo\",\"A\":[\"Bus 4 has left the school\"],\"I\":0}";
        // The send needs the token from this client's own negotiate, and the message goes
        // form-encoded as "data".
        call("POST", "send?transport=longPolling&connectionToken=" + URLEncoder.encode(token, StandardCharsets.UTF_8)
                + "&connectionData=" + TRIP_HUB, "data=" + URLEncoder.encode(data, StandardCharsets.UTF_8));

        waitFor(() -> !received.isEmpty());
        // The handler gets the whole invocation JSON, so the text is read from the first entry of
        // "A".
        assertEquals("Bus 4 has left the school", received.get(0).getAsJsonObject().getAsJsonArray("A").get(0).getAsString());
    }

    @Test
    public void aConnectionThatClosesIsStartedAgain() throws Exception {
        HubConnection connection = SignalRConnect.startSignalRWithTripHub(json -> { });
        String first = connection.getConnectionId();
        // The server forgets the connection: its polls are refused and it closes; 20 s later it starts again.
        SchoolApiServer.reset();
        // The sleep covers the restart delay. waitFor then only has to see the connection id
        // change.
        Thread.sleep(20000);
        waitFor(() -> !first.equals(connection.getConnectionId()));
    }

    @Test
    public void aHubThatIsDownGivesNoConnection() {
        // The finally block restarts the server so later tests have it again.
        SchoolApiServer.stop();
        try {
            assertNull(SignalRConnect.startSignalRWithTripHub(json -> { }));
        } finally {
            SchoolApiServer.start();
        }
    }
}
