/*
 * Provides shared drawing helpers and a hidden debug overlay. onKeyChar matches key characters
 * against two four-character sequences: the first toggles unlocked, and the second toggles
 * sequenceDone only while unlocked. drawDebugOverlay is called per frame; it tracks frame gaps and
 * heap use and paints them at the bottom of the host screen.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameUi {
	private GameHost host;

	public GameUi(GameHost host) {
		this.host = host;
	}

	private int keyIndex1, keyIndex2;
	private boolean unlocked;
	private boolean sequenceDone;
	private int keyCode;
	private String pendingText;
	private long lastFrameTime;
	private String debugText;
	private int maxFrameTime;
	private int maxMemory;

	public final void onKeyChar(int key, char keyChar) {
		keyCode = key;
		
		// A breaking character resets the index to 0 without being retried as a first character,
		// so 9,9,9,5,8 does not toggle.
		if ("9958".charAt(keyIndex1) == keyChar) {
			if (keyIndex1 == 3) {
				unlocked = !unlocked;
				if (!unlocked)
					sequenceDone = false;
				keyIndex1 = 0;
			} else {
				++keyIndex1;
			}
		} else {
			keyIndex1 = 0;
		}

		if (unlocked) {
			// The fourth matching character toggles sequenceDone and falls through to reset the
			// index, just as a mismatch does.
			if ("4444".charAt(keyIndex2) == keyChar) {
				if (keyIndex2 != 3) {
					++keyIndex2;
					return;
				}
				sequenceDone = !sequenceDone;
			}
			keyIndex2 = 0;
		}
	}

	public final void drawDebugOverlay(TranslatedGraphics g) {
		long time = System.currentTimeMillis();
		if (lastFrameTime == 0)
			lastFrameTime = time;
		// The first call primes lastFrameTime, so its delta is 0.
		int delta = (int) (time - lastFrameTime);
		if (delta > maxFrameTime)
			maxFrameTime = delta;
		lastFrameTime = time;
		int total = (int) (Runtime.getRuntime().totalMemory() >> 10);
		int used = total - (int) (Runtime.getRuntime().freeMemory() >> 10);

		if (maxMemory == 0)
			maxMemory = used;
		if (used > maxMemory)
			maxMemory = used;

		debugText = "KEY:" + keyCode
				+ ", MT: " + maxFrameTime + "ms, CT: "
				+ delta + "ms, TM: " + total
				+ "kb, MM: " + maxMemory + "kb, CM: "
				+ used + "kb\n";
		int h = host.getHeight() - 66;
		g.setColor(0);
		g.fillRect(0, h, host.getWidth(), host.getHeight());
		g.setColor(0xFFFFFF);
		RichTextRenderer.drawRichText(g,
				debugText + (pendingText == null ? "" : pendingText), 1, 0, h,
				host.getWidth(), host.getHeight());
		// pendingText is shown for a single frame and then cleared.
		pendingText = null;
	}

	public final boolean isUnlocked() {
		return unlocked;
	}

	/**
	 * Example: a 30-pixel string with pad 5 gives 40, which is raised to 50 if min is 50.
	 */
	public static int paddedTextWidth(int min, int pad, String text,
			Font font) {
		int len = font.stringWidth(text);
		if ((len += pad << 1) < min)
			len = min;
		return len;
	}

	// Draws a button background stretched to fit the label, then the
	// label centered on it.
	public static void drawStretchedLabel(TranslatedGraphics g, Image img,
			int srcX, int srcY, int srcWidth, int srcHeight, int edge,
			String label, int x, int y, int color) {
		// center is the source's middle strip and leftEdge is the source minus its right edge;
		// with srcWidth 60 and edge 10 they are 40 and 50.
		int center = srcWidth - edge - edge;
		int leftEdge = srcWidth - edge;
		Font font = g.getFont();
		int width = font.stringWidth(label);
		int totalWidth = width + (edge << 1);
		if (totalWidth < srcWidth)
			totalWidth = srcWidth;
		int yPos = 0;
		if (totalWidth > srcWidth) {
			g.drawRegion(img, srcX, srcY, leftEdge, srcHeight, 0, x, y, 20);
			int drawX = x + leftEdge;
			// Wide case: tile middle strips, then draw the middle plus the right edge. A 100-pixel
			// label gives totalWidth 120: the left part goes at x, 20 middle columns at x+50 and
			// the last 50 columns at x+70.
			if (totalWidth > leftEdge + leftEdge) {
				for (int left = totalWidth - leftEdge - leftEdge; left > 0;) {
					if (left > center) {
						g.drawRegion(img, srcX + edge, srcY, center, srcHeight, 0,
								drawX, y, 20);
						drawX += center;
						left -= center;
					} else {
						g.drawRegion(img, srcX + edge, srcY, left, srcHeight, 0,
								drawX, y, 20);
						drawX += left;
						left = 0;
					}
				}
				g.drawRegion(img, srcX + edge, srcY, leftEdge, srcHeight, 0,
						drawX, y, 20);
			} else {
				// A 50-pixel label gives totalWidth 70, so only the rightmost 20 source columns go
				// at x+50.
				g.drawRegion(img, srcX + (srcWidth - (totalWidth - leftEdge)), srcY,
						totalWidth - leftEdge, srcHeight, 0, drawX,
						y, 20);
			}
		} else {
			g.drawRegion(img, srcX, srcY, srcWidth,
					srcHeight, 0, x, y, 20);
		}
		// Anchor 20 is TOP|LEFT, so the label is centered by offsetting it by half the spare width
		// and height.
		int textX = x + (totalWidth - width >> 1);
		int textY = y + (srcHeight - font.getHeight() >> 1);
		g.setColor(color);
		g.drawString(label, textX, textY, 20);
	}

	public static void drawColoredFrame(TranslatedGraphics g, int x, int y, int w, int h, int borderWidth, int color) {
		g.setColor(color);
		drawFrame(g, x, y, w, h, borderWidth);
	}

	/**
	 * Rectangles grow outward one pixel per side, the first one pixel outside the area; a
	 * borderWidth of 0 or 1 still draws one.
	 */
	public static void drawFrame(TranslatedGraphics g, int x, int y,
			int width, int height, int borderWidth) {
		int px = x - 1;
		int py = y - 1;
		int pw = width + 1;
		int ph = height + 1;
		g.drawRect(px, py, pw, ph);
		for (int i = 1; i < borderWidth; ++i) {
			--px;
			--py;
			pw += 2;
			ph += 2;
			g.drawRect(px, py, pw, ph);
		}
	}

	/**
	 * Seven concentric rectangles shrink inward one pixel per side, with heights from 14 down to
	 * 2.
	 */
	public static void drawCornerFrame(TranslatedGraphics g, int x, int y,
			int width, int ignored) {
		int px = x - 1;
		int py = y - 1;
		int pw = width + 1;
		int ph = 14;
		g.drawRect(px, py, pw, ph);
		for (int i = 1; i < 7; ++i) {
			++px;
			++py;
			pw -= 2;
			ph -= 2;
			g.drawRect(px, py, pw, ph);
		}
	}

	// Moves each channel of color by step, clamped at the matching channel
	// of target; the alpha byte of color is kept.
	public static int blendColor(int color, int step, int target) {
		// Example: color 0x102030, step 16, target 0x204060 gives 0x203040, with red stopping at
		// 0x20. With step 0, any channel below its target jumps to it.
		int tred = target >> 16 & 0xFF;
		int tgreen = target >> 8 & 0xFF;
		int tblue = target & 0xFF;
		int ar = color >> 16 & 0xFF;
		ar += step;
		if (step > 0) {
			if (ar > tred)
				ar = tred;
		} else if (ar < tred)
			ar = tred;
		int ag = color >> 8 & 0xFF;
		ag += step;
		if (step > 0) {
			if (ag > tgreen)
				ag = tgreen;
		} else if (ag < tgreen)
			ag = tgreen;
		int ab = color & 0xFF;
		ab += step;
		if (step > 0) {
			if (ab > tblue)
				ab = tblue;
		} else if (ab < tblue)
			ab = tblue;
		return ar << 16 | ag << 8 | ab | color & 0xFF000000;
	}

	/**
	 * True only when a corner of the first rectangle lies within the second, edges included.
	 */
	public static boolean intersectsRect(int x1, int y1, int w1, int h1,
			int x2, int y2, int w2, int h2) {
		if (x1 >= x2 && x1 <= x2 + w2 && y1 >= y2 && y1 <= y2 + h2)
			return true;
		if (x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 >= y2
				&& y1 <= y2 + h2)
			return true;
		if (x1 >= x2 && x1 <= x2 + w2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2)
			return true;
		return x1 + w1 >= x2 && x1 + w1 <= x2 + w2
				&& y1 + h1 >= y2 && y1 + h1 <= y2 + h2;
	}
}
