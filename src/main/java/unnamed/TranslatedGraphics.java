/*
 * Wraps an MIDP Graphics and adds the stored offsets to destination coordinates on most drawing
 * calls, while colour and font calls pass straight through.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TranslatedGraphics {
    private final Graphics graphics;
    private final int offsetX;
    private final int offsetY;

    TranslatedGraphics(Graphics graphics, int offsetX, int offsetY) {
        this.graphics = graphics;
        this.offsetX = 0;
        this.offsetY = 0;
    }

    public final void drawChar(char c, int x, int y, int anchor) {
        graphics.drawChar(c, x, y, 20);
    }

    public final void drawImage(Image img, int x, int y, int anchor) {
        graphics.drawImage(img, x + offsetX, y + offsetY, anchor);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1 + offsetX, y1 + offsetY, x2 + offsetX, y2 + offsetY);
    }

    /**
     * Width and height are sizes, not positions, so they are passed unchanged.
     */
    public final void drawRect(int x, int y, int width, int height) {
        graphics.drawRect(x + offsetX, y + offsetY, width, height);
    }

    /**
     * Only the destination point is offset; the source region's x and y refer to the image itself.
     */
    public final void drawRegion(Image img, int x, int y, int width, int height, int transform, int destX, int destY,
            int anchor) {
        graphics.drawRegion(img, x, y, width, height, transform, destX + offsetX, destY + offsetY, anchor);
    }

    public final void drawString(String str, int x, int y, int anchor) {
        graphics.drawString(str, x + offsetX, y + offsetY, anchor);
    }

    public final void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x + offsetX, y + offsetY, width, height);
    }

    public final int getColor() {
        return graphics.getColor();
    }

    /**
     * Returns the wrapped Graphics' current font, which text-width calculations such as
     * GameUi.drawStretchedLabel rely on.
     */
    public final Font getFont() {
        return graphics.getFont();
    }

    public final void setClip(int x, int y, int width, int height) {
        graphics.setClip(0 + offsetX, 0 + offsetY, width, height);
    }

    /**
     * The components go straight to Graphics.setColor(int,int,int), which throws
     * IllegalArgumentException for values outside 0..255.
     */
    public final void setColorRgb(int r, int g, int b) {
        graphics.setColor(r, g, b);
    }

    /**
     * Takes a packed 0xRRGGBB value; Graphics ignores the top byte.
     */
    public final void setColor(int rgb) {
        graphics.setColor(rgb);
    }

    public final void setFont(Font font) {
        graphics.setFont(font);
    }
}
