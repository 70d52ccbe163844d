/*
 * Double-buffers a widget list: widgets queue in pending, and flush measures them and swaps them
 * into visible for the renderer in one assignment. createItem builds a measured text widget, and
 * the static clip and translate fields are scratch values the renderer shares.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemList {
   private Vector pending = null;
   Vector visible = null;
   static int clipX;
   static int clipY;
   static int clipWidth;
   static int clipHeight;
   static int translateX;
   static int translateY;

   public ItemList() {
      this.pending = new Vector();
      this.visible = new Vector();
   }

   public final void add(Widget widget) {
      this.pending.addElement(widget);
   }

   public final synchronized void flush() {
      Vector measured = new Vector();

      for(int index = 0; index < this.pending.size(); ++index) {
         Widget widget = (Widget)this.pending.elementAt(index);
         widget.measure();
         measured.addElement(widget);
      }

      // Replacing the reference instead of editing visible in place means a paint already running
      // keeps iterating the old vector.
      this.visible = measured;
      this.pending.removeAllElements();
   }

   public static Widget createItem(int id, String text) {
      Widget widget = new Widget((short)20, id);
      widget.drawFlags = Graphics.TOP | Graphics.LEFT;
      widget.text = text;
      widget.measure();
      return widget;
   }
}
