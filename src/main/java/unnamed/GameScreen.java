/*
 * Base canvas for game screens that turns platform key events into per-frame callbacks. keyPressed
 * and keyReleased only store one pending press and one pending release; updateFrame, driven by the
 * game loop, dispatches them to onPress, onRelease, onKeyAction and onSoftKey, then runs onUpdate,
 * paints through paint and renderGame, draws the soft-key labels at the bottom corners and
 * flushes. It also keeps a menu selection index over a widget list and reports changes through
 * onMenuChange. Fonts load once into a static array that all screens share, which requires the
 * static midlet to be set first.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public abstract class GameScreen extends GameCanvas {
	/**
	 * Set by each constructor; loadFonts and the display threads read it.
	 */
	public static MIDlet midlet = null;
	private static int frameCount = 0;
	public boolean shown = false;
	int width = 0;
	int height = 0;
	int centerX = 0;
	private Graphics graphics = null;
	private int pendingKey = 0;

	/**
	 * Maps the flags from keyCodeToFlag to game actions 1 to 4.
	 */
	private Hashtable keyActionMap = new Hashtable(); // <Integer, Integer>

	private Hashtable fireKeys = new Hashtable(); // <Integer, Integer>

	String lastKeyText = "";

	/**
	 * -99999 marks no pending key; only the latest press and release between two frames are kept.
	 */
	private int pressedKey = -99999;
	private long pressTime = -1L;
	private int releasedKey = -99999;
	private long releaseTime = -1L;

	
	private boolean needsRepaint = false;

	private int menuIndex = -1;

	private Vector menuItems = new Vector();

	/**
	 * Replaced by fonts[0] in the constructor.
	 */
	private BitmapFont font = new BitmapFont(0xff);
	private static String[] fontFiles = { "arial-white-9-0.bmf",
			"arial-green-9-0.bmf", "arial-red-9-0.bmf",
			"arial-orange-9-0.bmf","arial-yellow-9-0.bmf" };
	public static BitmapFont[] fonts = new BitmapFont[fontFiles.length];
	private static boolean fontsLoaded = false;

	private Command leftCommand = null;
	private Command rightCommand = null;
	private Widget leftItem = null;
	private Widget rightItem = null;
	
	private static String defaultText="";

	public GameScreen(MIDlet midlet) {
		super(false); // do not suppress keys
		GameScreen.midlet = midlet;
		this.width = this.getWidth();
		this.height = this.getHeight();
		this.centerX = this.width / 2;

		// key flags to directional actions 1..4, fire key to 5
		this.keyActionMap.put(new Integer(2097152), new Integer(1));
		this.keyActionMap.put(new Integer(4194304), new Integer(2));
		this.keyActionMap.put(new Integer(524288), new Integer(3));
		this.keyActionMap.put(new Integer(1048576), new Integer(4));
		this.fireKeys
				.put(new Integer(262144), new Integer(5));

		// Must follow the assignment of midlet above, because loadFonts reads resources through
		// its class.
		GameScreen.loadFonts();
		this.font = GameScreen.fonts[0];
	}

	public abstract void onUpdate();

	public abstract void renderGame(Graphics g);

	public abstract void onKeyAction(int gameAction, IntTriple key);

	public abstract void onPress(IntTriple key);

	public abstract void onRelease(IntTriple key);

	/**
	 * called whenever current menu selection has changed
	 * 
	 * @param oldSelection
	 *            the previously selected menu item
	 * @param newSelection
	 *            the newly selected menu item (possibly the same item)
	 */
	public abstract void onMenuChange(Widget oldSelection, Widget newSelection);

	public abstract void onSoftKey(Widget widget);

	/**
	 * Passing null for label1 removes the right soft key. Items get ids -100 and -200 and
	 * bottom-left or bottom-right anchors, and updateFrame paints them at the matching screen
	 * corners.
	 */
	public final void setSoftKeys(String label0, int action0, String label1,
			int action1) {
		this.leftCommand = new Command(label0, Command.ITEM, 1);
		this.leftItem = GameScreen.createTextItem(-100, label0,
				Graphics.BOTTOM | Graphics.LEFT);
		this.leftItem.action = action0;
		this.leftItem.alternateRenderer = this.font;

		if (label1 != null) {
			this.rightCommand = new Command(label1, Command.ITEM, 1);
			this.rightItem = GameScreen.createTextItem(-200, label1,
					Graphics.BOTTOM | Graphics.RIGHT);
			this.rightItem.action = action1;
			this.rightItem.alternateRenderer = this.font;
		} else {
			this.rightCommand = null;
			this.rightItem = null;
		}
	}

	/**
	 * Each file is read from /res/ through the midlet class. If any load throws, later fonts stay
	 * null and fontsLoaded stays false, so the next constructor tries all of them again.
	 */
	private static void loadFonts() {
		if (!GameScreen.fontsLoaded) {
			try {
				for (int i = 0; i < GameScreen.fonts.length; i++) {
					GameScreen.fonts[i] = new BitmapFont(i + 1);
					GameScreen.fonts[i].load(GameScreen.midlet.getClass()
							.getResourceAsStream(
									"/res/" + GameScreen.fontFiles[i]));
					String message = "loading font /res/" + fontFiles[i];
					System.out.println("info\t" + message);
					System.out.flush();
				}

				// special case
				Widget.defaultRenderer = GameScreen.fonts[3];
				GameScreen.fontsLoaded = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	// maps device key codes to key flags
	private static int keyCodeToFlag(int keyCode) {
		// Maps key codes -1 to -7 to flags; any other code gives -1, which matches no map entry
		// and no soft-key test.
		switch (keyCode) {
		case -7:
			return 131072;
		case -6:
			return 65536;
		case -5:
			return 262144;
		case -4:
			return 1048576;
		case -3:
			return 524288;
		case -2:
			return 4194304;
		case -1:
			return 2097152;
		default:
			return -1;
		}
	}

	public final void captureGraphics() {
		// capture graphics object from underlying canvas
		this.graphics = super.getGraphics();

	}

	public final void updateFrame() {
		try {
			// A press becomes an IntTriple with the code, its flag, 2 and the press time; a
			// release below uses 1 instead of 2.
			if (this.pressedKey != -99999) {
				int flag = GameScreen.keyCodeToFlag(this.pressedKey);
				IntTriple key = new IntTriple(this.pressedKey, flag,
						2, this.pressTime);

				this.onPress(key);

				if (this.keyActionMap.containsKey(new Integer(key.secondValue))) {
					switch (((Integer) this.keyActionMap.get(new Integer(
							key.secondValue))).intValue()) {
					case 1:
						this.onKeyAction(1, key);
						break;
					case 2:
						this.onKeyAction(2, key);
						break;
					case 3:
						this.onKeyAction(3, key);
						break;
					case 4:
						this.onKeyAction(4, key);
						break;
					default:
						break;
					}
				}

				if (this.fireKeys.containsKey(new Integer(key.secondValue))) {
				}

				// Flag 65536 (code -6) triggers the left soft key; 131072 (code -7) or 262144
				// (code -5) trigger the right, so code -5 also fires the right soft key when one
				// is set.
				if (this.leftCommand != null
						&& key.secondValue == 65536) {
					this.onSoftKey(this.leftItem);
				}

				if (this.rightCommand != null
						&& (key.secondValue == 131072 || key.secondValue == 262144)) {
					this.onSoftKey(this.rightItem);
				}

				// Clearing after dispatch keeps a press from being handled in two frames.
				this.pressedKey = -99999;
			}

			if (this.releasedKey != -99999) {
				int flag = GameScreen.keyCodeToFlag(this.releasedKey);
				IntTriple key = new IntTriple(this.releasedKey, flag,
						1, this.releaseTime);

				this.onRelease(key);

				if (this.keyActionMap.containsKey(new Integer(key.secondValue))) {
					switch (((Integer) this.keyActionMap.get(new Integer(
							key.secondValue))).intValue()) {
					case 1:
						this.onKeyAction(1, key);
						break;
					case 2:
						this.onKeyAction(2, key);
						break;
					case 3:
						this.onKeyAction(3, key);
						break;
					case 4:
						this.onKeyAction(4, key);
						break;
					default:
						break;
					}
				}

				if (this.fireKeys.containsKey(new Integer(key.secondValue))) {
				}

				this.releasedKey = -99999;
			}

			this.onUpdate();

			// Captures the graphics here if showNotify has not yet done so.
			if (this.graphics == null)
				this.captureGraphics();

			this.paint(this.graphics);

			Graphics g = this.graphics;

			if (this.leftCommand != null) {
				// Moves the origin to the bottom-left corner so the bottom-anchored label sits on
				// the screen edge, then undoes the move so later drawing is unaffected.
				g.translate(0, this.height);
				this.leftItem.paint(g);
				g.translate(0, -this.height);
			}

			if (this.rightCommand != null) {
				g.translate(this.width, this.height);
				this.rightItem.paint(g);
				g.translate(-this.width, -this.height);
			}

			// flush off-screen buffer to the display
			this.flushGraphics();

			frameCount++;
		} catch (Exception ex) {
			System.out.println("error in threadUpdate()" + ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Clears the screen to black before renderGame draws the frame.
	 */
	public void paint(Graphics g) {
		g.setColor(0x00000000);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		this.renderGame(g);
	}
	
	protected void keyPressed( int keyCode )
	{
		this.lastKeyText = keyCode+"";
		this.pressedKey = keyCode;
		this.pressTime = System.currentTimeMillis();
	}

	/**
	 * A release also cancels a press not yet dispatched, so a press and release within one frame
	 * produce only the release callbacks.
	 */
	protected void keyReleased( int keyCode )
	{
		this.releasedKey = keyCode;
		this.pressedKey = -99999;
		this.releaseTime = System.currentTimeMillis();
	}

	protected void showNotify() {
		this.shown = true;
		this.captureGraphics();
	}


	protected void hideNotify() {
		this.shown = false;
	}

	/**
	 * Returns null when nothing is selected or the menu has fewer than two items, so a one-item
	 * menu never reports a current item.
	 */
	public final Widget getCurrentMenuItem() {
		if (this.menuIndex != -1 && this.menuItems.size() > 1) {
			return (Widget) this.menuItems.elementAt(this.menuIndex);
		} else
			return null;
	}

	/**
	 * The alignment argument is not used; index 0 is set even on an empty menu, where
	 * getCurrentMenuItem then returns null.
	 */
	public final void selectFirstMenuItem(int alignment) {
		Widget oldWidget = this.getCurrentMenuItem();
		this.menuIndex = 0;
		this.onMenuChange(oldWidget, this.getCurrentMenuItem());
	}

	/**
	 * moves menu item selection up / down
	 * 
	 * @param direction
	 *            negative moves up, positive moves down
	 */
	public final void moveMenu(int direction) {
		// Movement stops at either end and onMenuChange fires only if the index moved; with 3
		// items at index 2, a positive direction changes nothing and calls nothing.
		if (this.menuItems.size() > 1) {
			Widget oldWidget = this.getCurrentMenuItem();
			Widget newWidget = null;
			if (direction < 0) {
				if (this.menuIndex > 0) {
					this.menuIndex--;
					newWidget = this.getCurrentMenuItem();
				}
			} else if (direction > 0) {
				if (this.menuIndex < this.menuItems.size() - 1) {
					this.menuIndex++;
					newWidget = this.getCurrentMenuItem();
				}
			}

			if (newWidget != null)
				this.onMenuChange(oldWidget, newWidget);
		}
	}

	public final BitmapFont getFont() {
		return this.font;
	}

	/**
	 * After clearing, nothing is selected until selectFirstMenuItem runs.
	 */
	public final void clearMenu() {
		this.menuItems.removeAllElements();
		this.menuIndex = -1;
	}

	public final void addMenuItem(Widget widget) {
		this.menuItems.addElement(widget);
	}

	/**
	 * The type, gravity and height arguments are not used; width replaces the measured width only
	 * when positive.
	 */
	public static Widget createSpacerItem(int type, int gravity,
			int width, int height) {
		Widget widget = new Widget((short) 42, -1);
		widget.layoutMode = 4;
		widget.measure();

		if (width > 0)
			widget.width = width;

		return widget;
	}

	/**
	 * Creates the item through ItemList and sets its draw flags, exactly as createTextItem does.
	 */
	public static Widget createLabelItem(int id, String label,
			int drawFlags) {
		Widget sel = ItemList.createItem(id, label);
		sel.drawFlags = drawFlags;
		return sel;
	}

	public static Widget createTextItem(int id, String label,
			int drawFlags) {
		Widget sel = ItemList.createItem(id, label);
		sel.drawFlags = drawFlags;
		return sel;
	}
}
