/*
 * Starts GPSMidlet headless with a file record store in a temporary home folder, changes the store
 * id through the menu, ends the MIDlet with EXIT, then starts it again. The second start must read
 * back the saved store id, device id and server address.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Await.waitFor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;

import fenleren.midlet.ConfigStore;

/**
 * Settings saved from the menu are what the next start holds; EXIT ends the MIDlet.
 */
public class GPSMidletRestartTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void storeIdSavedBySetStoreIdIsHeldByTheNextStart() throws Exception {
		// MicroEmulator keeps a file record store under user.home
		System.setProperty("user.home", home.getRoot().getPath());
		System.setProperty("gps.track", "stubs/track.txt");
		final HeadlessMidlet first = new HeadlessMidlet("file");
		// A fresh temporary home holds no record store, so the first start finds no saved config.
		assertFalse("first run", ConfigStore.configLoaded);
		ConfigStore.deviceId = "5550123456";
		ConfigStore.serverIp = "127.0.0.9";
		first.open("Set Store ID", "the store form", () -> first.current() instanceof Form);
		Form form = (Form) first.current();
		// The field starts with the store id the first start took from the JAD.
		assertEquals("3082", ((TextField) form.get(0)).getString());
		((TextField) form.get(0)).setString("4711");
		// BACK saves the form, and the config save writes the device id and address assigned above
		// as well.
		first.menu.commandAction(new Command("back", Command.BACK, 1), form);
		waitFor("the menu", () -> first.current() == first.menu);

		first.press(HeadlessMidlet.LEFT_SOFT_KEY, "EXIT to end the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != first.midlet);

		new HeadlessMidlet("file");
		assertTrue(ConfigStore.configLoaded);
		assertEquals("4711", ConfigStore.storeId);
		assertEquals("5550123456", ConfigStore.deviceId);
		assertEquals("127.0.0.9", ConfigStore.serverIp);
	}
}
