/*
 * Clears the current displayable of the shared midlet on its own thread, printing a line before
 * and after the call; the menu screen argument is not kept.
 */
package unnamed;

import javax.microedition.lcdui.Display;

final class ClearDisplayThread extends Thread {
	ClearDisplayThread(MenuScreen menuScreen) {
	}

	public final void run() {
		System.out.println("Display.getDisplay(MIDLET).setCurrent(null) start ");
		Display.getDisplay(GameScreen.midlet).setCurrent(null);
		System.out.println("Display.getDisplay(MIDLET).setCurrent(null) end ");
	}
}
