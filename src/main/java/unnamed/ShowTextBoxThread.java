/*
 * Makes the given text box the current displayable of the shared midlet on its own thread; the
 * menu screen argument is not kept.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

final class ShowTextBoxThread extends Thread {
	private final TextBox textBox;

	ShowTextBoxThread(MenuScreen menuScreen, TextBox t) {
		this.textBox = t;
	}
	
	public final void run() {
		Display.getDisplay(GameScreen.midlet).setCurrent(this.textBox);
	}
}
