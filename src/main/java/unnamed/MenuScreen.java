/*
 * Runs the app's own menu UI on a GameScreen canvas. setState either builds canvas screens (main
 * menu, status) as widgets queued in an ItemList and flushed before renderGame paints them, or
 * hands an LCDUI TextBox or Form to a helper runnable passed to Display.callSerially. Soft keys
 * and menu selection feed onSoftKey, which maps menu item IDs to states, and commandAction writes
 * edited form values into ConfigStore, saves them and returns to the main menu. While the status
 * screen is current and shown, onUpdate rebuilds it so its values stay fresh.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import fenleren.midlet.ConfigStore;
import fenleren.midlet.GPSMidlet;
import fenleren.midlet.SessionState;

/**
 * Menu screen driven by one numeric state: setState either rebuilds the widget list or queues
 * an LCDUI screen, and commandAction brings control back to state 1.
 */
public final class MenuScreen extends GameScreen implements CommandListener {
   /**
    * Holds -1 until the first setState; onUpdate compares it with 3.
    */
   private int state = -1;
   private ItemList items = null;
   /**
    * Collects the X, Y and Z markers from the LCDUI screen states and is only ever appended to.
    */
   private String logBuffer = "";

   public MenuScreen(MIDlet midlet) {
      super(midlet);
      this.items = new ItemList();
   }

   public final void setState(int newState) {
      // Stored before the switch, so a value with no screen, such as 4, still changes what
      // onUpdate sees while building nothing. The states are 1 main menu, 2 exit, 3 status, 5 log,
      // 6 background, 7 phone, 8 server address and 9 store ID.
      this.state = newState;
      switch(this.state) {
      case 1: {
         this.clearMenu();
         // renderGame draws each widget at its x and y, so the header is drawn 8 pixels down and
         // the menu 50.
         Widget header = createSpacerItem(-1, 4, this.width, -1);
         Widget titleItem = createTextItem(-1, "FenleRen GPSMidlet", Graphics.TOP | Graphics.HCENTER);
         titleItem.renderer = fonts[4];
         Widget versionItem = createTextItem(-1, "v1.0.6", Graphics.TOP | Graphics.HCENTER);
         versionItem.renderer = fonts[4];
         header.children.addElement(titleItem);
         header.children.addElement(versionItem);
         header.y = 8;
         Widget menu = createSpacerItem(-1, 4, this.width, -1);
         Widget statusItem = createTextItem(1000, "Status", Graphics.TOP | Graphics.HCENTER);
         Widget phoneItem = createTextItem(1103, "Set Phone#", Graphics.TOP | Graphics.HCENTER);
         Widget serverItem = createTextItem(1104, "Set Server IP#", Graphics.TOP | Graphics.HCENTER);
         Widget storeItem = createTextItem(1105, "Set Store ID", Graphics.TOP | Graphics.HCENTER);
         Widget logsItem = createTextItem(1001, "Logs", Graphics.TOP | Graphics.HCENTER);
         Widget exitItem = createTextItem(1101, "Exit", Graphics.TOP | Graphics.HCENTER);
         menu.y = 50;
         menu.children.addElement(statusItem);
         menu.children.addElement(phoneItem);
         // Store ID is added before Server IP in both the drawn list and the cursor list, so the
         // two orders match: Status, Set Phone#, Set Store ID, Set Server IP#, Logs, Exit.
         menu.children.addElement(storeItem);
         menu.children.addElement(serverItem);
         menu.children.addElement(logsItem);
         menu.children.addElement(exitItem);
         this.items.add(header);
         this.items.add(menu);
         this.addMenuItem(statusItem);
         this.addMenuItem(phoneItem);
         this.addMenuItem(storeItem);
         this.addMenuItem(serverItem);
         this.addMenuItem(logsItem);
         this.addMenuItem(exitItem);
         // flush measures the two containers and makes them visible before the first item is
         // selected.
         this.items.flush();
         this.selectFirstMenuItem(0);
         // EXIT is given action 2 and SELECT action 0; onSoftKey sends 0 to the selected item's
         // state and 2 straight to state 2, which destroys the app.
         this.setSoftKeys("EXIT", 2, "SELECT", 0);
         return;
      }
      case 2:
         ((GPSMidlet)this.midlet).destroyApp(true);
         return;
      case 3:
         this.buildStatusView();
         return;
      case 4:
      default:
         return;
      case 5: {
         DebugLog log = DebugLog.getInstance();

         // X, Y and Z in the log buffer trace how far showing the screen got
         try {
            // The text box holds at most 1024 characters, so a longer report makes setString throw
            // and the catch shows the error box instead.
            TextBox box = new TextBox("", "", 1024, TextField.ANY);
            box.setTitle("System Log");
            box.setString(log.buildReport());
            // commandAction ignores which command fired on a TextBox and always rebuilds the main
            // menu.
            Command backCommand = new Command("back", Command.BACK, 1);
            box.addCommand(backCommand);
            box.setCommandListener(this);
            ShowTextBoxThread showTask = new ShowTextBoxThread(this, box);
            this.logBuffer = new StringBuffer().append(this.logBuffer).append("X").toString();
            // callSerially runs the show task later on the UI event thread, so the Y marker means
            // the task was queued, not that the box is showing.
            Display.getDisplay(this.midlet).callSerially(showTask);
            this.logBuffer = new StringBuffer().append(this.logBuffer).append("Y").toString();
            return;
         } catch (Exception e) {
            this.logBuffer = new StringBuffer().append(this.logBuffer).append("Z").append(e.toString()).toString();
            this.showError("exception", e);
            return;
         }
      }
      case 6: {
         System.out.println("setToBackground()");
         ClearDisplayThread clearTask = new ClearDisplayThread(this);
         Display display = Display.getDisplay(this.midlet);
         display.callSerially(clearTask);
         return;
      }
      case 7: {
         DebugLog.getInstance();

         try {
            Form form = new Form("Set Phone#");
            // Pre-filled with the stored device ID and limited to 12 phone-number characters.
            form.append(new TextField("Phone", ConfigStore.deviceId, 12, TextField.PHONENUMBER));
            Command backCommand = new Command("back", Command.BACK, 1);
            form.addCommand(backCommand);
            form.setCommandListener(this);
            FormShowThread showTask = new FormShowThread(this, form);
            this.logBuffer = new StringBuffer().append(this.logBuffer).append("X").toString();
            Display.getDisplay(this.midlet).callSerially(showTask);
            this.logBuffer = new StringBuffer().append(this.logBuffer).append("Y").toString();
            return;
         } catch (Exception e) {
            this.logBuffer = new StringBuffer().append(this.logBuffer).append("Z").append(e.toString()).toString();
            this.showError("exception", e);
            return;
         }
      }
      case 8: {
         DebugLog.getInstance();

         try {
            Form form = new Form("Set IP#");
            String[] parts;
            if(ConfigStore.serverIp != null) {
               // The address is edited as four numeric fields of up to 3 digits; if the split
               // yields fewer than four parts, or a part longer than 3 characters, the indexing or
               // the TextField constructor throws and the error box is shown.
               parts = StringUtils.split(ConfigStore.serverIp, ".");
            } else {
               // With no stored address the fields start at 0.0.0.0.
               parts = new String[4];
               parts[0] = "0";
               parts[1] = "0";
               parts[2] = "0";
               parts[3] = "0";
            }

            form.append(new TextField("", parts[0], 3, TextField.NUMERIC));
            form.append(new TextField("", parts[1], 3, TextField.NUMERIC));
            form.append(new TextField("", parts[2], 3, TextField.NUMERIC));
            form.append(new TextField("", parts[3], 3, TextField.NUMERIC));
            Command backCommand = new Command("back", Command.BACK, 1);
            form.addCommand(backCommand);
            form.setCommandListener(this);
            FormShowThread showTask = new FormShowThread(this, form);
            this.logBuffer = new StringBuffer().append(this.logBuffer).append("X").toString();
            Display.getDisplay(this.midlet).callSerially(showTask);
            this.logBuffer = new StringBuffer().append(this.logBuffer).append("Y").toString();
            return;
         } catch (Exception e) {
            this.logBuffer = new StringBuffer().append(this.logBuffer).append("Z").append(e.toString()).toString();
            this.showError("exception", e);
            return;
         }
      }
      case 9: {
         DebugLog.getInstance();

         try {
            Form form = new Form("Set StoreId");
            // A null store ID is replaced with an empty string, so the field has a value and a
            // later save stores an empty string rather than null.
            if(ConfigStore.storeId == null) {
               ConfigStore.storeId = "";
            }

            form.append(new TextField("", ConfigStore.storeId, 10, TextField.NUMERIC));
            Command backCommand = new Command("back", Command.BACK, 1);
            form.addCommand(backCommand);
            form.setCommandListener(this);
            FormShowThread showTask = new FormShowThread(this, form);
            this.logBuffer = new StringBuffer().append(this.logBuffer).append("X").toString();
            Display.getDisplay(this.midlet).callSerially(showTask);
            this.logBuffer = new StringBuffer().append(this.logBuffer).append("Y").toString();
         } catch (Exception e) {
            this.logBuffer = new StringBuffer().append(this.logBuffer).append("Z").append(e.toString()).toString();
            this.showError("exception", e);
            return;
         }
      }
      }
   }

   public final void onUpdate() {
      // Only the status screen is rebuilt on update, and only while the canvas is shown.
      if(this.shown && this.state == 3) {
         this.buildStatusView();
      }

   }

   public final void renderGame(Graphics graphics) {
      Vector widgets = this.items.visible;
      // The clip from the paint call is saved once and restored before each widget, because a
      // widget's paint may narrow it.
      ItemList.clipX = graphics.getClipX();
      ItemList.clipY = graphics.getClipY();
      ItemList.clipWidth = graphics.getClipWidth();
      ItemList.clipHeight = graphics.getClipHeight();

      for(int index = 0; index < widgets.size(); ++index) {
         graphics.setClip(ItemList.clipX, ItemList.clipY, ItemList.clipWidth, ItemList.clipHeight);
         Widget widget = (Widget)widgets.elementAt(index);
         if(widget.visible) {
            ItemList.translateX = widget.x;
            ItemList.translateY = widget.y;
            // Translating to the widget's x and y lets each widget paint from its own origin, and
            // the reverse translate returns to the canvas origin for the next one; hidden widgets
            // are skipped.
            graphics.translate(ItemList.translateX, ItemList.translateY);
            widget.paint(graphics);
            graphics.translate(-ItemList.translateX, -ItemList.translateY);
         }
      }
   }

   public final void commandAction(Command command, Displayable displayable) {
      // Any command on a TextBox, from the log view or the error box, leads back to the main menu.
      if(displayable instanceof TextBox) {
         this.setState(1);
         Display.getDisplay(this.midlet).setCurrent(this);
      }

      if(displayable instanceof Form) {
         Form form = (Form)displayable;
         // Forms are told apart only by title, so the titles set in setState must match these
         // strings exactly; any command saves, and back is the only one added.
         if(form.getTitle().equals("Set Phone#")) {
            TextField phoneField = (TextField)form.get(0);
            ConfigStore.deviceId = phoneField.getString();
            ConfigStore.saveConfig();
         } else if(form.getTitle().equals("Set IP#")) {
            TextField firstField = (TextField)form.get(0);
            TextField secondField = (TextField)form.get(1);
            TextField thirdField = (TextField)form.get(2);
            TextField fourthField = (TextField)form.get(3);
            // The four fields are joined with dots without checks, so 10, 0, an empty field and 5
            // give "10.0..5".
            StringBuffer address = new StringBuffer();
            address.append(firstField.getString()).append(".");
            address.append(secondField.getString()).append(".");
            address.append(thirdField.getString()).append(".");
            address.append(fourthField.getString());
            ConfigStore.serverIp = address.toString();
            ConfigStore.saveConfig();
         } else if(form.getTitle().equals("Set StoreId")) {
            TextField storeField = (TextField)form.get(0);
            ConfigStore.storeId = storeField.getString();
            ConfigStore.saveConfig();
         }

         // Every form, including one with an unmatched title, returns to the rebuilt main menu.
         this.setState(1);
         Display.getDisplay(this.midlet).setCurrent(this);
      }

   }

   /**
    * Action 0 means pick the current menu item, and any other action is used as a state, so BACK
    * on the status screen carries 1 and returns to the main menu. IDs with no mapping give -1 and
    * leave the state unchanged.
    */
   public final void onSoftKey(Widget widget) {
      int action;
      if((action = widget.action) == 0) {
         Widget current;
         if((current = this.getCurrentMenuItem()) != null) {
            int newState;
            switch(current.id) {
            case 1000:
               newState = 3;
               break;
            case 1001:
               newState = 5;
               break;
            case 1002:
               newState = 6;
               break;
            case 1101:
               newState = 2;
               break;
            case 1103:
               newState = 7;
               break;
            case 1104:
               newState = 8;
               break;
            case 1105:
               newState = 9;
               break;
            default:
               newState = -1;
               break;
            }

            if(newState != -1) {
               this.setState(newState);
            }
         }

      } else {
         this.setState(action);
      }
   }

   public final void onKeyAction(int direction, IntTriple key) {
      // Only keys whose third value is 2 move the cursor: direction 2 moves forward one item and 1
      // moves back one.
      if(key.thirdValue == 2) {
         if(direction == 2) {
            this.moveMenu(1);
         } else if(direction == 1) {
            this.moveMenu(-1);
         }
      }

   }

   public final void onPress(IntTriple key) {
      StringBuffer line = new StringBuffer();
      line.append("keyPress ");
      line.append(key.firstValue);
      System.out.println(line.toString());
   }

   public final void onRelease(IntTriple key) {
      StringBuffer line = new StringBuffer();
      line.append("keyRelease ");
      line.append(key.firstValue);
      System.out.println(line.toString());
   }

   /**
    * The selected item gets this screen's font as its alternate renderer and the previous one
    * loses it, which is how the highlight moves.
    */
   public final void onMenuChange(Widget previous, Widget selected) {
      if(previous != null) {
         previous.alternateRenderer = null;
      }

      if(selected != null) {
         selected.alternateRenderer = this.getFont();
      }

   }

   private void buildStatusView() {
      // Reads the current SessionState on each call, so every rebuild shows fresh values.
      SessionState session = SessionState.getInstance();
      this.clearMenu();
      Widget gpsBox = createSpacerItem(-1, 4, this.width, -1);
      gpsBox.setCaption("gps", 16777215, 0);
      gpsBox.renderer = fonts[4];
      Widget orderItem = createLabelItem(2000, session.orderNumber, Graphics.TOP | Graphics.LEFT);
      Widget cityItem = createLabelItem(2001, session.cityName, Graphics.TOP | Graphics.LEFT);
      Widget streetItem = createLabelItem(2002, session.streetName, Graphics.TOP | Graphics.LEFT);
      Widget postalItem = createLabelItem(2003, session.postalCode, Graphics.TOP | Graphics.LEFT);
      gpsBox.children.addElement(orderItem);
      gpsBox.children.addElement(cityItem);
      gpsBox.children.addElement(streetItem);
      gpsBox.children.addElement(postalItem);
      // layoutChildren sets the GPS box's height, which places the network box 4 pixels below it.
      gpsBox.layoutChildren();
      Widget networkBox = createSpacerItem(-1, 4, this.width, -1);
      networkBox.setCaption("network", 16777215, 0);
      networkBox.renderer = fonts[4];
      networkBox.y = gpsBox.height + 4;
      Widget statusItem = createLabelItem(3000, session.statusText, Graphics.TOP | Graphics.LEFT);
      StringBuffer buffer = new StringBuffer();
      buffer.append(session.errorCount);
      buffer.append(" evt. time:");
      buffer.append(session.lastUpdate);
      Widget eventItem = createLabelItem(3001, buffer.toString(), Graphics.TOP | Graphics.LEFT);
      buffer = new StringBuffer().append("out:");
      buffer.append(session.pollCount);
      buffer.append(" of ");
      buffer.append(session.pendingCount);
      Widget queueItem = createLabelItem(3002, buffer.toString(), Graphics.TOP | Graphics.LEFT);
      networkBox.children.addElement(statusItem);
      networkBox.children.addElement(eventItem);
      networkBox.children.addElement(queueItem);
      Widget responseItem = createLabelItem(4001, session.lastResponse, Graphics.TOP | Graphics.RIGHT);
      // The TOP | RIGHT anchor puts these labels 2 pixels from the right edge, 5 pixels below the
      // top of their box.
      responseItem.x = this.width - 2;
      responseItem.y = gpsBox.y + 5;
      responseItem.renderer = fonts[1];
      Widget signalItem = createLabelItem(4002, session.signalText, Graphics.TOP | Graphics.RIGHT);
      signalItem.x = this.width - 2;
      signalItem.y = networkBox.y + 5;
      signalItem.renderer = fonts[1];
      buffer = new StringBuffer();

      // Adds one asterisk per pulse count: 3 gives "***", and 0 or less gives an empty label.
      for(int count = 0; count < session.pulseCounter; ++count) {
         buffer.append("*");
      }

      Widget pulseItem = createLabelItem(4102, buffer.toString(), Graphics.BOTTOM | Graphics.LEFT);
      pulseItem.x = this.centerX;
      pulseItem.y = this.height;
      pulseItem.renderer = fonts[1];
      // Anchored BOTTOM | RIGHT at the bottom-right pixel of the canvas.
      Widget countdownItem = createLabelItem(4103, session.secondsLeft + "", Graphics.BOTTOM | Graphics.RIGHT);
      countdownItem.x = this.width - 1;
      countdownItem.y = this.height - 1;
      countdownItem.renderer = fonts[3];
      this.items.add(gpsBox);
      this.items.add(networkBox);
      this.items.add(responseItem);
      this.items.add(signalItem);
      this.items.add(pulseItem);
      this.items.add(countdownItem);
      this.items.flush();
      // Only a BACK soft key with action 1 is set, which onSoftKey turns into the main menu.
      this.setSoftKeys("BACK", 1, null, -1);
   }

   private void showError(String message, Exception error) {
      // Holds up to 8192 characters of the message, a newline and the exception text; its back
      // command returns to the main menu through commandAction's TextBox branch.
      TextBox box = new TextBox("Error", message + "\n" + error.toString(), 8192, TextField.ANY);
      box.setMaxSize(box.getMaxSize());
      Command backCommand = new Command("back", Command.BACK, 1);
      box.addCommand(backCommand);
      box.setCommandListener(this);
      ShowTextBoxThread showTask = new ShowTextBoxThread(this, box);
      Display display = Display.getDisplay(this.midlet);
      display.callSerially(showTask);
   }
}
