/*
 * Drives one GPSMidlet, started headless once for the class with an in-memory record store,
 * through each job of its menu: the settings forms, the status view, the log box, key navigation
 * and the state that hands the display back. The settings and the record seeded at start are
 * captured before any test changes them. A local HTTP server on a free port answers each post to
 * the UpdateLocation path with 200 and OK and keeps the body. Tests share the MIDlet, SessionState
 * and ConfigStore's static fields, so a test that edits a setting puts it back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Await.waitFor;
import static unnamed.HeadlessMidlet.LEFT_SOFT_KEY;
import static unnamed.HeadlessMidlet.UP;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import fenleren.midlet.ConfigStore;
import fenleren.midlet.SessionState;

/**
 * The jobs of the menu, with GPSMidlet started headless from the shipped JAD.
 */
public class GPSMidletTest {
	private static HeadlessMidlet app;
	private static String[] loadedSettings;
	private static String[] storedAtStart;
	private static HttpServer server;
	/**
	 * Written by the server's thread and read by the test thread, hence a copy-on-write list.
	 */
	private static final List<String> posts = new CopyOnWriteArrayList<String>();
	/**
	 * The same singleton the MIDlet's status view reads, so values set here show on screen.
	 */
	private final SessionState session = SessionState.getInstance();

	@BeforeClass
	public static void start() throws Exception {
		// The location provider reads its fixes from the file named here, so this must be set
		// before the MIDlet starts.
		System.setProperty("gps.track", "stubs/track.txt");
		app = new HeadlessMidlet("memory");
		// Captured at once, before any test or the sender can change ConfigStore's static fields.
		loadedSettings = new String[] { ConfigStore.deviceId, ConfigStore.serverIp, ConfigStore.storeId,
				String.valueOf(ConfigStore.frequency), ConfigStore.servicePath };
		storedAtStart = HeadlessMidlet.storedConfig();

		// Port 0 lets the system pick a free port; the first test later points
		// ConfigStore.serverIp at it.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The path is the service path with the web method appended, as the poster builds it.
		server.createContext("/MobileService.asmx/UpdateLocation", exchange -> {
			posts.add(new String(HttpSenderTest.readAll(exchange.getRequestBody()), "UTF-8"));
			byte[] reply = "OK".getBytes("US-ASCII");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/**
	 * Sends BACK straight to the menu's command handler and waits until the main menu shows again
	 * with Status selected; forms save their fields on this path.
	 */
	private void back(Displayable screen) throws InterruptedException {
		app.menu.commandAction(new Command("back", Command.BACK, 1), screen);
		waitFor("the main menu", () -> app.current() == app.menu && "Status".equals(app.selected()));
	}

	/**
	 * Reads MenuScreen's private items field by reflection to get the widgets on screen; a
	 * reflection failure becomes a test failure.
	 */
	private static Vector visibleWidgets() {
		try {
			Field items = MenuScreen.class.getDeclaredField("items");
			items.setAccessible(true);
			return ((ItemList) items.get(app.menu)).visible;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The text of a widget's child at the given index; both the main menu and the status view keep
	 * their lines as children.
	 */
	private static String text(Object widget, int child) {
		return ((Widget) ((Widget) widget).children.elementAt(child)).text;
	}

	@Test
	public void startTakesTheJadSettingsShowsTheMenuAndPostsTheLastFix() throws Exception {
		// The five settings come from the JAD; frequency 10 is the seconds between sender
		// attempts.
		assertArrayEquals(new String[] { "5550100000", "127.0.0.1", "3082", "10", "MobileService.asmx" }, loadedSettings);
		// the first run seeds the record store
		assertArrayEquals(new String[] { "5550100000", "127.0.0.1", "3082" }, storedAtStart);
		// The second visible widget holds the six menu items as its children.
		Vector widgets = visibleWidgets();
		String[] items = new String[6];
		for (int i = 0; i < items.length; i++)
			items[i] = text(widgets.elementAt(1), i);
		assertArrayEquals(new String[] { "Status", "Set Phone#", "Set Store ID", "Set Server IP#", "Logs", "Exit" }, items);
		assertEquals(6, ((Widget) widgets.elementAt(1)).children.size());

		// the GPS engine's first fix from the track reaches the server through the sender
		ConfigStore.serverIp = "127.0.0.1:" + server.getAddress().getPort();
		// The sender rebuilds its URL from serverIp on each attempt, so the change above takes
		// effect on the next one; 60 s leaves room for several attempts 10 s apart.
		waitFor("a post of a fix from the track", () -> posts.stream().anyMatch(post -> post.contains("lat|52.37")), 60000);
		String post = posts.stream().filter(p -> p.contains("lat|52.37")).findFirst().get();
		// The post is the form field gpsInfoString carrying the JAD device id and the fix's
		// longitude next to its latitude.
		assertTrue(post, post.startsWith("gpsInfoString=") && post.contains("id|5550100000") && post.contains("lon|4.89"));
		// pollCount rises and lastResponse takes the server's body only after a 200 reply.
		waitFor("the status view's numbers", () -> session.pollCount > 0 && "OK".equals(session.lastResponse));
	}

	@Test
	public void upAndDownMoveTheSelectionDrawnInWhite() throws Exception {
		// Tests that leave the main menu come back through BACK, which leaves Status selected.
		assertEquals("Status", app.selected());
		app.press(HeadlessMidlet.DOWN, "the selection to move down", () -> "Set Phone#".equals(app.selected()));
		Widget phone = app.menu.getCurrentMenuItem();
		// The selected item gets the first font as its alternate renderer; moving away sets it
		// back to null.
		assertSame(GameScreen.fonts[0], phone.alternateRenderer);
		app.press(UP, "the selection to move up", () -> "Status".equals(app.selected()));
		assertNull(phone.alternateRenderer);
		assertSame(GameScreen.fonts[0], app.menu.getCurrentMenuItem().alternateRenderer);
	}

	/** Whether the status view shows what SessionState holds now. */
	private boolean statusViewShowsTheSession() {
		// The status view has six widgets, so any other count means it is not built yet.
		Vector view = visibleWidgets();
		if (view.size() != 6)
			return false;
		Object gps = view.elementAt(0), network = view.elementAt(1);
		StringBuffer pulse = new StringBuffer();
		// The pulse line is one asterisk per count: a pulseCounter of 3 shows ***.
		for (int i = 0; i < session.pulseCounter; i++)
			pulse.append('*');
		return text(gps, 0).equals(session.orderNumber) && text(gps, 2).equals(session.streetName)
				&& text(gps, 3).equals(session.postalCode) && text(network, 0).equals(session.statusText)
				&& text(network, 1).equals(session.errorCount + " evt. time:" + session.lastUpdate)
				&& text(network, 2).equals("out:" + session.pollCount + " of " + session.pendingCount)
				&& ((Widget) view.elementAt(2)).text.equals(session.lastResponse)
				&& ((Widget) view.elementAt(4)).text.equals(pulse.toString())
				&& ((Widget) view.elementAt(5)).text.equals(String.valueOf(session.secondsLeft));
	}

	@Test
	public void statusShowsTheSessionWhileItShowsAndBackReturns() throws Exception {
		// Set before opening, so the first build already shows A1.
		session.orderNumber = "A1";
		app.open("Status", "the status view", this::statusViewShowsTheSession);
		// rebuilt from SessionState while it shows
		session.orderNumber = "A2";
		// No key is pressed here, so the new order number can only appear because the view is
		// rebuilt while it shows.
		waitFor("the status view to refresh", this::statusViewShowsTheSession);
		app.press(LEFT_SOFT_KEY, "BACK to the main menu", () -> "Status".equals(app.selected()));
		// The main menu has two visible widgets, against six for the status view.
		assertEquals(2, visibleWidgets().size());
	}

	@Test
	public void setPhoneShowsAndSavesTheNumber() throws Exception {
		// Kept so the shared setting can be put back for later tests and posts.
		String deviceId = ConfigStore.deviceId;
		app.open("Set Phone#", "the phone form", () -> app.current() instanceof Form);
		Form form = (Form) app.current();
		assertEquals("Set Phone#", form.getTitle());
		assertEquals(deviceId, ((TextField) form.get(0)).getString());
		((TextField) form.get(0)).setString("5550177777");
		// Leaving the form saves the number both to ConfigStore and to record 1 of the store.
		back(form);
		assertEquals("5550177777", ConfigStore.deviceId);
		assertEquals("5550177777", HeadlessMidlet.storedConfig()[0]);
		ConfigStore.deviceId = deviceId;
	}

	@Test
	public void setServerIpShowsTheFourPartsAndSavesThemJoined() throws Exception {
		String address = ConfigStore.serverIp;
		// A known four-part address makes the four fields predictable.
		ConfigStore.serverIp = "127.0.0.1";
		app.open("Set Server IP#", "the address form", () -> app.current() instanceof Form);
		Form form = (Form) app.current();
		String[] parts = { "127", "0", "0", "1" };
		for (int i = 0; i < 4; i++)
			assertEquals(parts[i], ((TextField) form.get(i)).getString());
		((TextField) form.get(3)).setString("2");
		back(form);
		assertEquals("127.0.0.2", ConfigStore.serverIp);
		assertEquals("127.0.0.2", HeadlessMidlet.storedConfig()[1]);
		ConfigStore.serverIp = address;
	}

	@Test
	public void storedAddressOfFewerThanFourPartsShowsTheErrorBox() throws Exception {
		String address = ConfigStore.serverIp;
		// Only two parts, so reading a third part throws, and the exception's text appears in a
		// box titled Error.
		ConfigStore.serverIp = "10.0";
		app.open("Set Server IP#", "the error box", () -> app.current() instanceof TextBox);
		TextBox box = (TextBox) app.current();
		assertEquals("Error", box.getTitle());
		assertTrue(box.getString(), box.getString().startsWith("exception\njava.lang.ArrayIndexOutOfBoundsException"));
		// Put back before leaving, so no later step sees the two-part address.
		ConfigStore.serverIp = address;
		back(box);
	}

	@Test
	public void logsShowTheDebugReport() throws Exception {
		String deviceId = ConfigStore.deviceId;
		// writeUTF refuses a null device id, so the save fails and is logged
		ConfigStore.deviceId = null;
		// The failed save writes its report to the debug log that the Logs box shows.
		ConfigStore.saveConfig();
		ConfigStore.deviceId = deviceId;
		app.open("Logs", "the log box", () -> app.current() instanceof TextBox);
		TextBox box = (TextBox) app.current();
		assertEquals("System Log", box.getTitle());
		// The report comes first, then the exception on the next line.
		assertTrue(box.getString(), box.getString().startsWith("RMS save failed2:0\njava.lang.NullPointerException"));
		back(box);
	}

	@Test
	public void state6HandsTheDisplayBack() throws Exception {
		// System.out is swapped for a buffer to catch the line that state 6 prints, and restored
		// in finally even on a timeout.
		PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// State 6 makes the menu hand the display back with setCurrent(null).
			app.menu.setState(6);
			waitFor("setCurrent(null)", () -> printed.toString().contains("setCurrent(null) end"));
		} finally {
			System.setOut(out);
		}
		// MicroEmulator leaves the menu showing
		assertSame(app.menu, app.current());
	}
}
