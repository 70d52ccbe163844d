/*
 * Runs a real HttpSender thread against a local HTTP server and checks what a queued location
 * update becomes on the wire and in SessionState. Before each test the counters are cleared, the
 * frequency is set to one second and a new server starts, whose reply code a test can change while
 * the sender runs. The handler records the path, Content-Type and body of each request as one
 * string.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Await.waitFor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import fenleren.midlet.ConfigStore;
import fenleren.midlet.SessionState;

/**
 * The upload: HttpSender posts queued location updates to a local server.
 */
public class HttpSenderTest {
	private HttpServer server;
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	/**
	 * Set by the test thread and read by the server's thread, hence volatile.
	 */
	private volatile int replyCode = 200;
	private final SessionState session = SessionState.getInstance();

	@Before
	public void startServer() throws Exception {
		// SessionState is a shared singleton, so counts left by earlier tests are cleared.
		session.pollCount = session.errorCount = session.pendingCount = 0;
		ConfigStore.servicePath = "MobileService.asmx";
		// One second between attempts keeps each wait short.
		ConfigStore.frequency = 1;
		startServerOnFreePort();
	}

	private void startServerOnFreePort() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
					+ " " + new String(readAll(exchange.getRequestBody()), "UTF-8"));
			byte[] reply = "OK 1 locations".getBytes("US-ASCII");
			exchange.sendResponseHeaders(replyCode, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		// The sender builds its URL from serverIp on each attempt, so host:port here sends its
		// posts to this server.
		ConfigStore.serverIp = "127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Reads the stream to its end in 1 KiB chunks; the other test classes use it for request
	 * bodies.
	 */
	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/** A location update as GPSMidlet.run builds it from the last fix. */
	private static LocationUpdateMessage update(Date time) {
		LocationReport report = new LocationReport();
		report.setSpeed(15);
		// Coordinates go in as strings, which the setters parse, setting 0 on bad input.
		report.getCoord().setLatitude("52.3709");
		report.getCoord().setLongitude("4.8901");
		report.setTime(time);
		report.setErrCode(1);
		report.setConnStatus("Status UnKnown");
		report.setRespStatus("Response UnKnown");
		LocationUpdateMessage msg = new LocationUpdateMessage();
		msg.messageId = "5550100000";
		msg.time = time;
		msg.type = "LocationUpdate";
		msg.addGpsFix(report);
		return msg;
	}

	/**
	 * The status view has to be set before enqueue, which writes pendingCount into it.
	 */
	private HttpSender startSender() {
		HttpSender sender = new HttpSender();
		sender.setStatusView(session);
		sender.setState(0);
		sender.start();
		return sender;
	}

	@Test
	public void postsQueuedUpdateFormEncodedToTheWebMethod() throws Exception {
		HttpSender sender = startSender();
		sender.enqueue(update(new Date(1765000000000L)));
		// enqueue sets pendingCount from the queue size straight away, before any attempt.
		assertEquals(1, session.pendingCount);

		waitFor("the post", () -> session.pollCount == 1);
		assertEquals(1, requests.size());
		String request = requests.get(0);
		// The poster appends the web method to the path and sends the message form-encoded in the
		// gpsInfoString field.
		assertTrue(request, request.startsWith("/MobileService.asmx/UpdateLocation application/x-www-form-urlencoded gpsInfoString="));
		// Formatted in the platform's default time zone, to match the time the message writes.
		String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(1765000000000L));
		for (String part : new String[] { "EventHeader[", "id|5550100000", "time|" + time, "Location-0[", "lat|52.3709",
				"lon|4.8901", "speed|15.0", "respStatus|Response_UnKnown" })
			assertTrue(part + " in " + request, request.contains(part));
		// A 200 reply takes the message off the queue, and the state is back to 0 between
		// attempts.
		assertEquals(0, session.pendingCount);
		assertEquals("OK 1 locations", session.lastResponse);
		assertEquals("sent", session.statusText);
		assertEquals(0, sender.getState());
	}

	@Test
	public void messageWaitsUntilAPostIsAnswered200() throws Exception {
		replyCode = 500;
		HttpSender sender = startSender();
		sender.enqueue(update(new Date()));
		// the connection throws on a reply of 500: counted and logged, and the loop goes on
		waitFor("a post answered 500", () -> session.errorCount >= 1);
		assertEquals("send failed", session.statusText);
		// After a failed attempt the message stays queued, and the next attempt posts it again.
		assertEquals(1, session.pendingCount);
		assertEquals(0, session.pollCount);

		// The next attempt gets 200 as it reads this field.
		replyCode = 200;
		waitFor("the retry", () -> session.pollCount == 1);
		assertEquals(0, session.pendingCount);
	}
}
