/*
 * Draws white text that wraps at a pixel width or at explicit newlines. drawAlignedText and
 * drawWrappedText set the colour and delegate to drawLines, which sets the small system font on
 * the Graphics and draws one line at a time, moving down by lineHeight.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
	private int offset = 0;
	private int maxWidth = 300; // using for word wrap

	/**
	 * Vertical step in pixels between wrapped lines, fixed regardless of the font's own height.
	 */
	private static int lineHeight = 16;
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	

	public final void drawAlignedText(Graphics g, String str, int x, int y, int align) {
		if (g.getColor() != 0x00FFFFFF) {
			g.setColor(0x00FFFFFF);
		}

		// Half the width of a wide character, measured with the font g holds on entry; alignment
		// assumes every character is that wide.
		int fontWidth = g.getFont().charWidth('好') >> 1;
		if (str != null) {
			int alignX = 0;
			int alignY = 0;
			switch (align) {
			case 0: // left
				alignX = 0;
				alignY = 0;
				break;
			case 1: // center
				// Shift left by half the estimated width, e.g. a 12-pixel glyph gives 6, so six
				// characters at x 160 start at 160 - 36 = 124.
				alignX = -fontWidth * str.length();
				break;
			case 2: // right
				alignX = -(fontWidth << 1) * str.length(); 
				break;
			case 3:
				alignY = -fontWidth * str.length();
				break;
			case 4:
				alignX = -fontWidth * str.length();
				alignY = -fontWidth * str.length();
				break;
			case 5:
				alignX = -(fontWidth << 1) * str.length();
				alignY = -fontWidth * str.length();
				break;
			case 6:
			case 7:
			case 8:
				alignX = -(fontWidth << 1) * str.length();
				alignY = -(fontWidth << 1) * str.length();
				break;
			}
			drawLines(g, str, maxWidth, x + alignX, y + alignY, 0, 0x00FFFFFF);
		}
	}

  public static void drawWrappedText(Graphics g, String str, int x, 
      int maxWidth, int baseLine) {
    if (g.getColor() != 0x00FFFFFF) {
      g.setColor(0x00FFFFFF);
    }

    if (str != null) {
      drawLines(g, str, 190, 22, 235, 0, 0x00FFFFFF);
    }
  }

	private static void drawLines(Graphics g, String str, int maxWidth, int x, int y, int anchor, int color) {
		g.setFont(font);
		g.setColor(color);
		
		while (true) {
			Font font = g.getFont();
			int width = 0;
			int breakPos = 0;
			// Break after a newline, or before the char whose width pushes the total past
			// maxWidth; e.g. with 12-pixel chars and maxWidth 300 the 26th char reaches 312, so
			// breakPos is 25.
			for (int i = 0; i < str.length(); i++) {
				char nextChar = str.charAt(i);
				int charWidth = font.charWidth(nextChar);
				if (nextChar == '\n') {
					breakPos = i + 1;
					break;
				}
				width += charWidth;
				if (width > maxWidth) {
					breakPos = i;
					break;
				}
			}

			// No break means the rest is drawn as the last line; this also happens when the first
			// char alone exceeds maxWidth, so that line is not wrapped.
			if (breakPos == 0) {
				g.drawString(str, x, y, 0);
				break;
			}
			// Break line by breakPos.
			String line;
			// Drop the newline from the drawn line; the substring below still consumes it.
			if (str.charAt(breakPos - 1) == '\n') {
				line = str.substring(0, breakPos - 1);
			} else {
				line = str.substring(0, breakPos);
			}
			g.drawString(line, x, y, 0);
			y += lineHeight;

			str = str.substring(breakPos, str.length());
		}
	}
}
