/*
 * Draws text either from a glyph strip image read by load or, when the static useCustomFont flag
 * is false, from a platform Font. load fills a per-character width table and derives each glyph's
 * x offset in the strip. measureWidth and drawString index both tables by character code minus 32.
 * drawString places the text from the anchor flags, then for each character clips to one cell and
 * shifts the strip so that only that glyph's slice shows. In bitmap mode load must run before any
 * measuring or drawing, and the static scratch fields are shared by every instance and rewritten
 * on each call.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	/**
	 * Selects the bitmap path or the platform font for every instance; nothing in this class
	 * assigns it after initialization.
	 */
	private static boolean useCustomFont = true;
	private static Font fallbackFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD, Font.SIZE_SMALL);

	private Image glyphImage = null;
	private Image backImage = null;
	/**
	 * Glyph widths in pixels, indexed by character code minus 32, one per character of the table
	 * read in load.
	 */
	private byte[] charWidths = null;
	/**
	 * Left edge of each glyph inside the strip image; each entry is the previous one plus that
	 * glyph's width plus 1.
	 */
	private short[] charOffsets = null;
	// additional space between characters
	private byte charSpacing = 1;
	private Font font = null;
	public int color = 0;
	public int shadowColor = 0;

	/**
	 * Scratch values for drawString, static and therefore shared by all fonts and overwritten on
	 * every call.
	 */
	private static int charIndex = -1;
	private static int glyphOffset = -1;
	private static int glyphWidth = -1;
	private static char[] chars = null;
	private static int textWidth = -1;
	private static int lineHeight = -1;
	private static int drawX = 0;
	private static int drawY = 0;

	/**
	 * The color argument is not stored; in fallback mode the font becomes the shared fallback with
	 * white text and a black shadow, while in bitmap mode font stays null.
	 */
	public BitmapFont(int color) {
		if (!useCustomFont) {
			this.font = fallbackFont;
			this.color = 0xffffff;
			this.shadowColor = 0x000000;
		}
	}

	/**
	 * Adds each glyph width plus charSpacing, so the result includes trailing spacing after the
	 * last glyph; for "AB" with widths 5 and 6 and spacing 1 the result is 13. A character outside
	 * the table throws inside the try and adds nothing.
	 */
	final int measureWidth(String text) {
		if (useCustomFont) {
			int measuredWidth = 0;

			char[] chars = text.toCharArray();

			for (int i = 0; i < chars.length; i++) {
				try {
					int idx = chars[i] - 32;

					// Code 146 would index 114; it is sent to index 7, the same glyph as character
					// 39.
					if (chars[i] == 146)
						idx = 7; // character 146 uses glyph 7

					measuredWidth = this.charWidths[idx] + this.charSpacing
							+ measuredWidth;
				} catch (Exception ex) {
				}
			}

			return measuredWidth;
		} else {
			if (!useCustomFont)
				return this.font.stringWidth(text);
			else
				throw new RuntimeException(
						"Fallback font not assigned, and not using custom-font");
		}
	}
	
	/**
	 * In bitmap mode the line height is the strip image height, so this throws until load has set
	 * glyphImage.
	 */
	public final int getLineHeight() {
		if (useCustomFont) {
			return this.glyphImage.getHeight();
		}
		else {
			if (!useCustomFont)
				return this.font.getHeight();
			else
				throw new RuntimeException(
						"Fallback font not assigned, and not using custom-font");
		}
	}

	/**
	 * On the bitmap path the color and shadowColor arguments are not used; glyph colors come from
	 * the image itself.
	 */
	public final void drawString(String text, int x, int y, int anchor,
			Graphics g2d, int color, int shadowColor) {
		if (useCustomFont) {
			int clipX = g2d.getClipX();
			int clipY = g2d.getClipY();
			int clipWidth = g2d.getClipWidth();
			int clipHeight = g2d.getClipHeight();

			BitmapFont.textWidth = measureWidth(text);
			BitmapFont.lineHeight = getLineHeight();
			BitmapFont.drawX = 0;
			BitmapFont.drawY = 0;

			// Vertical flags are tested in this order and BASELINE is handled like BOTTOM; with no
			// vertical flag drawY stays 0. For VCENTER with y 50 and line height 12, drawY is 44.
			if ((anchor & Graphics.TOP) == Graphics.TOP) {
				BitmapFont.drawY = y;
			} else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
				BitmapFont.drawY = y - (BitmapFont.lineHeight / 2);
			} else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
				BitmapFont.drawY = y - (BitmapFont.lineHeight);
			} else if ((anchor & Graphics.BASELINE) == Graphics.BASELINE) {
				BitmapFont.drawY = y - (BitmapFont.lineHeight);
			}

			// For HCENTER with x 100 and text width 40, drawX is 80; with no horizontal flag drawX
			// stays 0.
			if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
				BitmapFont.drawX = x;
			} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
				BitmapFont.drawX = x - (BitmapFont.textWidth / 2);
			} else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
				BitmapFont.drawX = x - (BitmapFont.textWidth);
			}

			BitmapFont.chars = text.toCharArray();

			for (int i = 0; i < BitmapFont.chars.length; i++) {
				// Unlike measureWidth, a character outside the table is not caught here, so its
				// array access throws out of drawString.
				BitmapFont.charIndex = BitmapFont.chars[i] - 32;

				if (BitmapFont.chars[i] == 146)
					// character 146 uses glyph 7
					BitmapFont.charIndex = 7;

				// Clip, translate, draw and undo: the whole strip is drawn starting at drawX minus
				// glyphOffset, so for offset 30, width 5 and drawX 10 the strip columns 30 to 34
				// land on 10 to 14 and the clip hides everything else.
				BitmapFont.glyphOffset = this.charOffsets[BitmapFont.charIndex];
				BitmapFont.glyphWidth = this.charWidths[BitmapFont.charIndex];

				// 1. set clip rect to glyph bounds
				g2d.setClip(BitmapFont.drawX, BitmapFont.drawY,
						BitmapFont.glyphWidth, BitmapFont.lineHeight);
				// 2. translate so that glyph appears at source position glyphOffset,0
				g2d.translate(-BitmapFont.glyphOffset, 0);
				// 3. draw the glyph image
				g2d.drawImage(this.glyphImage, BitmapFont.drawX,
						BitmapFont.drawY, Graphics.LEFT | Graphics.TOP);
				// 4. undo translation and clip
				g2d.translate(BitmapFont.glyphOffset, 0);
				g2d.setClip(clipX, clipY, clipWidth, clipHeight);

				// advance to next glyph position
				BitmapFont.drawX = BitmapFont.drawX + BitmapFont.glyphWidth
						+ this.charSpacing;
			}

			// Restores the caller's clip once more, which also covers an empty string where the
			// loop never runs.
			g2d.setClip(clipX, clipY, clipWidth, clipHeight);
		} else {
			// The fallback path measures through the platform font and draws directly, with no
			// per-glyph clipping.
			if (!useCustomFont) {
				g2d.setFont(this.font);

				BitmapFont.textWidth = measureWidth(text);
				BitmapFont.lineHeight = getLineHeight();
				BitmapFont.drawX = 0;
				BitmapFont.drawY = 0;

				if ((anchor & Graphics.TOP) == Graphics.TOP) {
					BitmapFont.drawY = y;
				} else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
					BitmapFont.drawY = y - (BitmapFont.lineHeight / 2);
				} else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
					BitmapFont.drawY = y - (BitmapFont.lineHeight);
				}

				if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
					BitmapFont.drawX = x;
				} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
					BitmapFont.drawX = x - (BitmapFont.textWidth / 2);
				} else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
					BitmapFont.drawX = x - (BitmapFont.textWidth);
				}

				// A shadow color of -1 skips the shadow; otherwise it is drawn one pixel right and
				// one pixel up, before the main text so the text covers it.
				if (shadowColor != -1) {
					g2d.setColor(shadowColor);
					g2d.drawString(text, BitmapFont.drawX + 1,
							BitmapFont.drawY - 1, Graphics.LEFT
									| Graphics.TOP);
				}

				g2d.setColor(color);
				g2d.drawString(text, BitmapFont.drawX, BitmapFont.drawY,
						Graphics.LEFT | Graphics.TOP);
			} else
				throw new RuntimeException(
						"Fallback font not assigned, and not using custom-font");
		}
	}

	/**
	 * Stream layout: a boolean that is skipped, a UTF string whose length sets the glyph count
	 * (its characters are not kept), one width byte per character, then every remaining byte as
	 * image data. Offsets accumulate width plus 1, so widths 4 and 6 give offsets 0 and 5, with
	 * the next at 12; the running total is held in a short.
	 */
	public final void load(InputStream in) {

		try {
			DataInputStream dis = new DataInputStream(in);

			// discard leading flag
			dis.readBoolean();
			// character table
			String charTable = dis.readUTF();

			this.charWidths = new byte[charTable.length()];
			this.charOffsets = new short[charTable.length()];

			short totalWidth = 0;

			for (int i = 0; i < charTable.length(); i++) {
				this.charWidths[i] = dis.readByte();
				this.charOffsets[i] = totalWidth;
				totalWidth = (short) (totalWidth + this.charWidths[i] + 1);
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			int r = 0;
			byte[] buffer = new byte[512];

			while ((r = dis.read(buffer)) != -1) {
				baos.write(buffer, 0, r);
			}

			byte[] pngData = baos.toByteArray();

			this.glyphImage = Image.createImage(pngData, 0, pngData.length);
			dis.close();
		} catch (Throwable t) {
			// Passes any failure, checked or not, to the caller unchanged rather than wrapped.
			throw rethrow(t);
		}
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to the type variable is erased at run time, so the original throwable is thrown
		// as is; the RuntimeException return type lets callers write throw rethrow(t).
		throw (T) thrown;
	}
}
