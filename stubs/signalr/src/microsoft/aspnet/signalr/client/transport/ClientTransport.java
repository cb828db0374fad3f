// Stand-in for the ASP.NET SignalR Java client (microsoft.aspnet.signalr.client), which is not served by
// Maven Central: only the members that network/SignalRConnect calls, speaking SignalR 2 over long polling.
package microsoft.aspnet.signalr.client.transport;

/** How a connection carries its messages. */
public interface ClientTransport {
    String getName();
}
