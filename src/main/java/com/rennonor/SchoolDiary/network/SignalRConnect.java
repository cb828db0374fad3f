package com.rennonor.SchoolDiary.network;

import com.rennonor.SchoolDiary.util.Logger;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.transport.AutomaticTransport;

public class SignalRConnect {
	static final Semaphore semaphore = new Semaphore(0); 
	public static HubConnection createHubConnection(){
		// The URL already ends at the hub endpoint, so the client must not append its default "signalr".
		return new HubConnection("https://www.signalr-host.example/app/api/signalr",false);
	} 

	/**
	 * Blocks until the hub connection has started. Returns the connection, or null after logging
	 * any failure.
	 */
	public static HubConnection startSignalRWithTripHub(MessageReceivedHandler messageReceivedHandler ) {
		try {
			final HubConnection connection = createHubConnection();
			AutomaticTransport transport = new AutomaticTransport();

			connection.received(messageReceivedHandler);
			HubProxy hub = connection.createHubProxy("tripHub"); 

			connection.closed(new Runnable() { @Override public void run() {

				Logger.logger(" Connection closed");

				// to handle reconnect 

				final Timer timer = new Timer(false);
				// The Timer is not a daemon, and a new one is created on every close. Its thread
				// ends once the task has run.
				TimerTask task = new TimerTask() {
					public void run() { 

						Logger.logger(" Connection reconnecting: ");
						SignalRFuture<Void> future= connection.start();

						future.done(new Action<Void>() {
							@Override
							public void run(Void obj) throws Exception {
								Logger.logger(" Connection reconnected non direct success: " + connection.getConnectionId());
							}

						});
						timer.cancel();
					}
				};
				// Runs 20000 ms (20 s) after the close and starts the connection again.
				timer.schedule(task, 20000);
			}});

			// Echo implementation
			Object obj = new Object(){
				// Reached only through hub.subscribe, which is why the unused warning is
				// suppressed.
				@SuppressWarnings("unused")
				public void Echo(String msg){
					Logger.logger("DEMO","Jordan signal Echo:"+msg);
				}
			};  
			hub.subscribe(obj);
			SignalRFuture<Void> awaitConnection = connection.start(transport);
			// get() waits for the start to finish. A failed start throws here and ends in the
			// catch below.
			awaitConnection.get();
			Logger.logger( " Connection started with ID= " + connection.getConnectionId());
			return connection;
		} catch( Exception e) {
			Logger.logger("Connection not setUp");
			e.printStackTrace();
			return null;
		}

	}
	 

}
