package unnamed;

import static unnamed.Await.waitFor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import fenleren.midlet.GPSMidlet;

/**
 * Starts GPSMidlet in MicroEmulator without a display, with the shipped JAD, and presses its keys.
 * The system class loader is used, so the tests see the MIDlet's own static state.
 */
final class HeadlessMidlet {
	static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT_KEY = -6;

	final GPSMidlet midlet;
	final MenuScreen menu;

	HeadlessMidlet(String rms) throws Exception {
		Headless.main(new String[] { "--usesystemclassloader", "--rms", rms, "fenleren.midlet.GPSMidlet",
				"--propertiesjad", "src/main/jad/GPSMidlet.jad" });
		midlet = (GPSMidlet) MIDletBridge.getCurrentMIDlet();
		waitFor("the menu", () -> current() instanceof MenuScreen && current().isShown());
		menu = (MenuScreen) current();
	}

	Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Presses a key, waits for the frame loop to act on it, then releases it. */
	void press(int keyCode, String what, BooleanSupplier done) throws InterruptedException {
		menu.keyPressed(keyCode);
		waitFor(what, done);
		menu.keyReleased(keyCode);
	}

	/** The selected menu item's text; null where the screen has no menu items. */
	String selected() {
		Widget item = menu.getCurrentMenuItem();
		return item == null ? null : item.text;
	}

	/** Moves down from the first item to the named one and opens it. */
	void open(String item, String what, BooleanSupplier done) throws InterruptedException {
		while (!selected().equals(item)) {
			final String from = selected();
			press(DOWN, "the selection to move from " + from, () -> !selected().equals(from));
		}
		press(FIRE, what, done);
	}

	/** The record that ConfigStore.saveConfig writes: device id, server address, store id. */
	static String[] storedConfig() throws Exception {
		RecordStore store = RecordStore.openRecordStore("ppconfig", false);
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			return new String[] { in.readUTF(), in.readUTF(), in.readUTF() };
		} finally {
			store.closeRecordStore();
		}
	}
}
