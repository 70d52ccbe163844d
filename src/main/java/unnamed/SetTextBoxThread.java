package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

final class SetTextBoxThread extends Thread {
	private final TextBox textBox;

	SetTextBoxThread(MenuScreen menuScreen, TextBox t) {
		this.textBox = t;
	}
	
	public final void run() {
		// GameScreen.midlet must already be assigned before this thread runs.
		Display.getDisplay(GameScreen.midlet).setCurrent(this.textBox);
	}
}
