package unnamed;

import fenleren.midlet.ConfigStore;
import fenleren.midlet.SessionState;

/**
 * Posts queued location updates to the MobileService web service, one attempt every
 * ConfigStore.frequency seconds. The state is 0 while it waits and 1 while an attempt runs. It
 * runs as a Runnable, since Thread's own getState() clashes with the int getState() here.
 */
public final class HttpSender implements Runnable {
	// the web method that takes the gpsInfoString field; HttpPoster adds it to the URL
	private static final String WEB_METHOD = "UpdateLocation";
	private static final String NAMESPACE = "http://tempuri.org/";

	/**
	 * Time of the next attempt, in milliseconds.
	 */
	public long nextAttemptTime = 0;
	private SyncList queue = new SyncList();
	private SessionState statusView = null;
	private int state = 0;

	public HttpSender() {
	}

	public final void setStatusView(SessionState statusView) {
		this.statusView = statusView;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final int getState() {
		return this.state;
	}

	public final void enqueue(LocationUpdateMessage message) {
		this.queue.add(message);
		this.statusView.pendingCount = this.queue.size();
	}

	public final void start() {
		new Thread(this).start();
	}

	public final void run() {
		while (true) {
			this.nextAttemptTime = System.currentTimeMillis() + ConfigStore.frequency * 1000;
			try {
				Thread.sleep(ConfigStore.frequency * 1000);
			} catch (InterruptedException e) {
			}
			this.state = 1;
			this.sendWaiting();
			this.state = 0;
		}
	}

	/**
	 * Posts each waiting message; a message leaves the queue only when the reply is 200.
	 */
	private void sendWaiting() {
		Object[] waiting = this.queue.toArray();
		for (int i = 0; i < waiting.length; i++) {
			LocationUpdateMessage message = (LocationUpdateMessage) waiting[i];
			try {
				SoapEnvelope envelope = new SoapEnvelope();
				envelope.setHeader(WEB_METHOD, NAMESPACE);
				envelope.setPayload("MobileDeviceEvent", message);
				HttpClient client = HttpClientFactory.create(2, "http://" + ConfigStore.serverIp + "/" + ConfigStore.servicePath);
				client.setEnvelope(envelope);
				this.statusView.statusText = "sending";
				client.send();
				this.statusView.lastUpdate = System.currentTimeMillis();
				this.statusView.lastResponse = new String(client.getResponseBody());
				if (client.getResponseCode() == 200) {
					this.queue.remove(message);
					this.statusView.pollCount++;
					this.statusView.statusText = "sent";
				} else {
					this.statusView.errorCount++;
					this.statusView.statusText = "HTTP " + client.getResponseCode();
				}
			} catch (Exception e) {
				this.statusView.errorCount++;
				this.statusView.statusText = "send failed";
				DebugLog.getInstance().log("send failed " + e.toString());
			}
			this.statusView.pendingCount = this.queue.size();
		}
	}
}
