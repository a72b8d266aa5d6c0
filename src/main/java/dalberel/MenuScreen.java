/*
 * Runs a blocking four-entry menu on the shared GameMain canvas and returns the chosen index. Each
 * pass consumes at most one key event and either moves the selection or ends the loop. It then
 * redraws the background, the four buttons and the item labels, flushes, and sleeps to hold about
 * 125 ms per frame. The finally block releases the menu images whether the loop ends normally or
 * through an exception.
 */
package dalberel;

import javax.microedition.lcdui.Image;

import unnamed.KeyState;
import unnamed.TranslatedGraphics;

public final class MenuScreen implements GameConfig {
    private GameMain canvas;
    private boolean running;
    private int selected;

    public MenuScreen() {
        super();
        // The canvas comes from GameMain.instance, so that must be set before a MenuScreen is
        // built.
        this.canvas = GameMain.instance;
    }

    /**
     * selected is not reset here, so a reused screen opens on its previous choice.
     */
    public final int runMenu() {
        this.running = true;

        try {
            KeyState keyState = this.canvas.getKeyState();
            TranslatedGraphics graphics = this.canvas.getGraphicsWrapper();
            while(this.running) {
                // Mask 262145 leaves with index 0. Mask 131072 leaves keeping the current
                // selection.
                if(keyState.consume(262145)) {
                    this.running = false;
                    this.selected = 0;
                }
                else if(keyState.consume(4096)) {
                    // Adding 4 before subtracting keeps the value non-negative, so 0 wraps to 3.
                    // The next branch wraps 3 back to 0.
                    this.selected = (this.selected + 4 - 1) % 4;
                }
                else if(keyState.consume(8192)) {
                    this.selected = (this.selected + 1) % 4;
                }
                else if(keyState.consume(131072)) {
                    this.running = false;
                }

                // Once running is false, continue jumps to the loop test and exits without drawing
                // another frame.
                if(!this.running) {
                    continue;
                }

                long now = System.currentTimeMillis();

                Image menuBg = ImageBank.getImage(ImageBank.menuBackground);
                Image menuItems = ImageBank.getImage(ImageBank.menuItems);
                Image buttonSelected = ImageBank.getImage(ImageBank.buttonSelected);
                Image buttonNormal = ImageBank.getImage(ImageBank.buttonNormal);
                // 245 is half of the 490-pixel layout width, so the background is centred both
                // ways.
                graphics.drawImage(menuBg, 245 - menuBg.getWidth() / 2, SCREEN_HEIGHT / 2 - menuBg.getHeight() / 2, 20);

                int menuItemsWidth = menuItems.getWidth();
                int itemHeight = menuItems.getHeight() / 4;
                int itemX = 245 - menuItemsWidth / 2;
                int firstItemY = SCREEN_HEIGHT / 2 - menuBg.getHeight() / 2 + 25 + 10;
                // the selected button is drawn with the normal button's size
                int buttonWidth = buttonNormal.getWidth();
                int buttonHeight = buttonNormal.getHeight();

                // Buttons stack at x 178 from y 160, each buttonHeight + 5 lower; 40-pixel buttons
                // sit at 160, 205, 250 and 295. Only the selected index uses buttonSelected.
                if(this.selected != 0) {
                    graphics.drawRegion(buttonNormal, 0, 0, buttonWidth, buttonHeight, 0, 178, 160 + (buttonHeight + 5) * 0, 20);
                }
                else {
                    graphics.drawRegion(buttonSelected, 0, 0, buttonWidth, buttonHeight, 0, 178, 160 + (buttonHeight + 5) * 0, 20);
                }

                // Labels are four equal rows of menuItems, placed itemHeight + 25 apart from
                // firstItemY.
                graphics.drawRegion(menuItems, 0, 0 * itemHeight, menuItemsWidth, itemHeight, 0, itemX, firstItemY, 0);
                int itemY = firstItemY + (itemHeight + 25);
                if(this.selected != 1) {
                    graphics.drawRegion(buttonNormal, 0, 0, buttonWidth, buttonHeight, 0, 178, 160 + (buttonHeight + 5) * 1, 20);
                }
                else {
                    graphics.drawRegion(buttonSelected, 0, 0, buttonWidth, buttonHeight, 0, 178, 160 + (buttonHeight + 5) * 1, 20);
                }

                graphics.drawRegion(menuItems, 0, 1 * itemHeight, menuItemsWidth, itemHeight, 0, itemX, itemY, 0);
                itemY += itemHeight + 25;
                if(this.selected != 2) {
                    graphics.drawRegion(buttonNormal, 0, 0, buttonWidth, buttonHeight, 0, 178, 160 + (buttonHeight + 5) * 2, 20);
                }
                else {
                    graphics.drawRegion(buttonSelected, 0, 0, buttonWidth, buttonHeight, 0, 178, 160 + (buttonHeight + 5) * 2, 20);
                }

                graphics.drawRegion(menuItems, 0, 2 * itemHeight, menuItemsWidth, itemHeight, 0, itemX, itemY, 0);
                itemY += itemHeight + 25;
                if(this.selected != 3) {
                    graphics.drawRegion(buttonNormal, 0, 0, buttonWidth, buttonHeight, 0, 178, 160 + (buttonHeight + 5) * 3, 20);
                }
                else {
                    graphics.drawRegion(buttonSelected, 0, 0, buttonWidth, buttonHeight, 0, 178, 160 + (buttonHeight + 5) * 3, 20);
                }

                graphics.drawRegion(menuItems, 0, 3 * itemHeight, menuItemsWidth, itemHeight, 0, itemX, itemY, 0);
                this.canvas.flushGraphics();
                System.gc();
                // Sleeps whatever remains of a 125 ms frame. A 40 ms frame sleeps 85 ms, and an
                // overrun sleeps 0.
                int sleepTime = (int)(125 - (System.currentTimeMillis() - now));
                if(sleepTime <= 0) {
                    Thread.sleep(0);
                }
                else {
                    Thread.sleep(sleepTime);
                }
            }

        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            releaseImages();
        }

        return this.selected;
    }

    private static void releaseImages() {
        ImageBank.release(ImageBank.menuItems);
        ImageBank.release(ImageBank.menuBackground);
        ImageBank.release(ImageBank.buttonSelected);
        ImageBank.release(ImageBank.buttonNormal);
    }
}
