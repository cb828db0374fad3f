// Stand-in for the ASP.NET SignalR Java client (microsoft.aspnet.signalr.client), which is not served by
// Maven Central: only the members that network/SignalRConnect calls, speaking SignalR 2 over long polling.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** One hub of a connection; subscribed objects get the hub's calls on their public methods of that name. */
public class HubProxy {
    private final String hubName;
    private final List<Object> handlers = new ArrayList<>();

    HubProxy(String hubName) {
        this.hubName = hubName;
    }

    String getHubName() {
        return hubName;
    }

    public synchronized void subscribe(Object handler) {
        handlers.add(handler);
    }

    /** Calls each subscribed method named like the hub method (in any case) that takes that many arguments. */
    synchronized void invokeEvent(String method, JsonArray args) throws Exception {
        for (Object handler : handlers) {
            for (Method m : handler.getClass().getMethods()) {
                if (m.getName().equalsIgnoreCase(method) && m.getParameterCount() == args.size()) {
                    Object[] values = new Object[args.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = new Gson().fromJson(args.get(i), m.getParameterTypes()[i]);
                    }
                    m.setAccessible(true);
                    m.invoke(handler, values);
                }
            }
        }
    }
}
