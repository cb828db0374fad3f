// Stand-in for the ASP.NET SignalR Java client (microsoft.aspnet.signalr.client), which is not served by
// Maven Central: only the members that network/SignalRConnect calls, speaking SignalR 2 over long polling.
package microsoft.aspnet.signalr.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

/** The outcome of an operation that finishes later: a result, or the error it failed with. */
public class SignalRFuture<V> {
    private final CountDownLatch finished = new CountDownLatch(1);
    private final List<Action<V>> onDone = new ArrayList<>();
    private V result;
    private Throwable error;

    /** Runs the action with the result once there is one (at once when there already is). */
    public SignalRFuture<V> done(Action<V> action) {
        synchronized (this) {
            if (finished.getCount() > 0) {
                onDone.add(action);
                return this;
            }
        }
        if (error == null) runQuietly(action, result);
        return this;
    }

    /** Waits for the result; a failure is thrown as an ExecutionException. */
    public V get() throws InterruptedException, ExecutionException {
        finished.await();
        if (error != null) throw new ExecutionException(error);
        return result;
    }

    public void setResult(V value) {
        List<Action<V>> actions;
        synchronized (this) {
            result = value;
            finished.countDown();
            actions = new ArrayList<>(onDone);
        }
        for (Action<V> action : actions) runQuietly(action, value);
    }

    public synchronized void triggerError(Throwable throwable) {
        error = throwable;
        finished.countDown();
    }

    private static <V> void runQuietly(Action<V> action, V value) {
        try {
            action.run(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
