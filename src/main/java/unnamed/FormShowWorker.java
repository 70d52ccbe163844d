package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

final class FormShowWorker extends Thread {

    private final Form form;

    FormShowWorker(MenuScreen holder, Form form)
    {
      this.form = form;
    }

    /**
     * Shows the form on the display of GameScreen.midlet. The holder argument is not kept.
     */
    public void run() {
        Display.getDisplay(GameScreen.midlet).setCurrent(this.form);
    }

}
