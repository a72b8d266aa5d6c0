/*
 * Runs a blocking shop loop: a four-row, two-column grid of items plus a two-button column on the
 * right, navigated by keys and redrawn about every 125 ms. menuState picks the column (0 and 1 for
 * the grid, 2 for the buttons) and menuIndex picks the row. Together they decide the highlighted
 * cell, the description shown and what confirm does. Confirming a grid cell asks through the
 * shared label dialog and passes the cell to canvas.shopMenu.onShopTap. In the right column,
 * confirm either starts a PurchaseFlow or leaves. The finally block releases the images however
 * the loop ends.
 */
package dalberel;

import javax.microedition.lcdui.Image;

import unnamed.ConfirmDialog;
import unnamed.DialogManager;
import unnamed.KeyState;
import unnamed.PurchaseFlow;
import unnamed.RichTextRenderer;
import unnamed.TranslatedGraphics;

public final class ShopScreen implements GameConfig {
    private GameMain canvas;
    private boolean running;
    /**
     * Column of the cursor: 0 or 1 in the grid, 2 for the right-hand buttons.
     */
    private int menuState;
    /**
     * Row of the cursor: 0 to 3 in the grid, 0 or 1 among the buttons.
     */
    private int menuIndex;

    public ShopScreen(GameMain canvas) {
        super();
        this.canvas = canvas;
    }

    public final void runShopLoop() {
        this.running = true;
        try {
            KeyState keyState = this.canvas.getKeyState();
            TranslatedGraphics graphics = this.canvas.getGraphicsWrapper();
            while(true) {
                if(!this.running) {
                    break;
                }

                // Mask 262145 leaves at once and resets the cursor, so the next visit starts at
                // the top-left cell.
                if(keyState.consume(262145)) {
                    this.running = false;
                    this.menuState = 0;
                    this.menuIndex = 0;
                }
                else if(keyState.isDown(4096)) {
                    keyState.releaseBits(4096);
                    // Moving up does not wrap: the row stops at 0, and the modulo never changes a
                    // value already in range.
                    if(this.menuIndex > 0) {
                        if(this.menuState == 2) {
                            this.menuIndex = (this.menuIndex - 1) % 2;
                        }
                        else {
                            this.menuIndex = (this.menuIndex - 1) % 4;
                        }
                    }
                }
                else if(keyState.isDown(8192)) {
                    keyState.releaseBits(8192);
                    // Moving down wraps: grid rows go from 3 to 0, and the button column goes from
                    // 1 to 0.
                    if(this.menuIndex < 4) {
                        if(this.menuState < 2) {
                            this.menuIndex = (this.menuIndex + 1) % 4;
                        }
                        else {
                            this.menuIndex = (this.menuIndex + 1) % 2;
                        }
                    }
                }
                else if(keyState.isDown(16384)) {
                    keyState.releaseBits(16384);
                    // Moves left one column, stopping at 0. Leaving the buttons keeps menuIndex,
                    // which is then 0 or 1.
                    if(this.menuState > 0) {
                        --this.menuState;
                    }
                }
                else if(keyState.isDown(32768)) {
                    keyState.releaseBits(32768);
                    // Moves right until the button column is reached. Arriving there, or pressing
                    // again while there, resets menuIndex to 0 because only two buttons exist.
                    if(this.menuState < 2) {
                        this.menuState = (this.menuState + 1) % 3;
                    }

                    if(this.menuState == 2) {
                        this.menuIndex = 0;
                    }
                }
                else if(keyState.isDown(131072)) {
                    keyState.releaseBits(131072);
                    if(this.menuState == 2 && this.menuIndex == 0) {
                        new PurchaseFlow(this.canvas).run();
                    }
                    else if(this.menuState == 2 && this.menuIndex == 1) {
                        this.running = false;
                        this.menuState = 0;
                        this.menuIndex = 0;
                    }
                    else {
                        // On a grid cell, only an answer of 0 from the dialog hands the column and
                        // row to onShopTap.
                        ConfirmDialog dialog = DialogManager.getInstance().getLabelDialog();
                        dialog.setText("确定要购买吗?");
                        if(dialog.ask() == 0) {
                            this.canvas.shopMenu.onShopTap(this.menuState, this.menuIndex);
                        }
                    }
                }

                // After leaving, continue returns to the loop test, which breaks without drawing.
                if(!this.running) {
                    continue;
                }

                long frameStart = System.currentTimeMillis();

                Image background = ImageBank.getImage(ImageBank.shopBackground);
                Image backButton = ImageBank.getImage(ImageBank.shopBackButton);
                Image frameLeft = ImageBank.getImage(ImageBank.shopFrameLeft);
                Image arrow = ImageBank.getImage(ImageBank.shopArrow);
                Image buttonNormal = ImageBank.getImage(ImageBank.buttonNormal);
                Image buttonSelected = ImageBank.getImage(ImageBank.buttonSelected);
                Image frameRight = ImageBank.getImage(ImageBank.shopFrameRight);
                Image confirmIcon = ImageBank.getImage(ImageBank.shopConfirmIcon);

                Image itemBg = ImageBank.getImage(ImageBank.shopItemBg);
                Image cellNormal = ImageBank.getImage(ImageBank.shopCellNormal);
                Image priceIcon = ImageBank.getImage(ImageBank.shopPriceIcon);
                Image title = ImageBank.getImage(ImageBank.shopTitle);
                Image digits = ImageBank.getImage(ImageBank.shopDigits);
                Image cellSelected = ImageBank.getImage(ImageBank.shopCellSelected);
                graphics.setColor(16777215);
                graphics.drawImage(background, 0, 0, 20);
                graphics.drawImage(title, 490 - 270, 0 + 18, 20);
                graphics.drawImage(frameLeft, 0 + 17, 37 + 66, 20);
                graphics.drawImage(backButton, 0 + 46, 521 - 64, 20);
                graphics.drawImage(frameRight, 490 - 68, 0 + 103, 20);
                int cellWidth = cellNormal.getWidth();
                int cellHeight = cellNormal.getHeight();
                // The digit strip holds eight frames, one per grid cell, chosen by gridIndex.
                int digitWidth = digits.getWidth() / 8;
                int digitHeight = digits.getHeight();
                int itemWidth = itemBg.getWidth();
                int itemHeight = itemBg.getHeight();
                int priceHalfWidth = priceIcon.getWidth() / 2;
                int priceHeight = priceIcon.getHeight();

                int i;
                // Each cell sits at x = 42 + (cellWidth + 15) * col and y = 130 + (cellHeight + 5)
                // * row. With 180-by-60 cells, row 2 of column 1 lands at 237, 260.
                for(i = 0; i < 4; ++i) {
                    for(int col = 0; col < 2; ++col) {
                        // The highlighted cell is the only one that draws its description. Its
                        // background is placed using itemBg's size and it uses the left half of
                        // priceIcon. In menuState 2 no cell matches, so no description appears.
                        if(this.menuState == col && this.menuIndex == i) {
                            this.canvas.setFont(30, true);
                            graphics.setColor(16777215);
                            graphics.drawImage(cellSelected, 42 + (itemWidth + 15) * col, 130 + (itemHeight + 5) * i, 20);
                            graphics.drawRegion(priceIcon, 0, 0, priceHalfWidth, priceHeight, 0, 42 + (cellWidth + 15) * col + 65, 130 + (cellHeight + 5) * i + 12, 20);
                            graphics.drawRegion(digits, gridIndex(i, col) * digitWidth, 0, digitWidth, digitHeight, 0, 42 + (cellWidth + 15) * col + 8, 130 + (cellHeight + 5) * i + 9, 20);
                            // Title and label text come from canvas.props at the cell's gridIndex.
                            graphics.drawString(String.valueOf(this.canvas.props[gridIndex(i, col)].getTitle()), 42 + (cellWidth + 15) * col + 124, 130 + (cellHeight + 5) * i + 12, 20);
                            graphics.drawString(String.valueOf(this.canvas.props[gridIndex(i, col)].getLabel()), 42 + (cellWidth + 15) * col + 124, 130 + (cellHeight + 5) * i + 38, 20);
                            graphics.setColor(0);
                            this.canvas.setFont(25, true);
                            // shopDescriptions is indexed by row first, then column.
                            RichTextRenderer.drawRichText(graphics, ImageBank.shopDescriptions[this.menuIndex][this.menuState], 5, 444, 130, 162, 220);
                            this.canvas.restoreFont();
                            continue;
                        }

                        // Every other cell uses cellNormal, the right half of priceIcon and black
                        // text, then restores the previous colour.
                        this.canvas.setFont(30, true);
                        int savedColor = graphics.getColor();
                        graphics.setColor(0);
                        graphics.drawImage(cellNormal, 42 + (cellWidth + 15) * col, 130 + (cellHeight + 5) * i, 20);
                        graphics.drawRegion(priceIcon, priceHalfWidth, 0, priceHalfWidth, priceHeight, 0, 42 + (cellWidth + 15) * col + 65, 130 + (cellHeight + 5) * i + 12, 20);
                        graphics.drawRegion(digits, gridIndex(i, col) * digitWidth, 0, digitWidth, digitHeight, 0, 42 + (cellWidth + 15) * col + 8, 130 + (cellHeight + 5) * i + 9, 20);
                        graphics.drawString(String.valueOf(this.canvas.props[gridIndex(i, col)].getTitle()), 42 + (cellWidth + 15) * col + 124, 130 + (cellHeight + 5) * i + 12, 20);
                        graphics.drawString(String.valueOf(this.canvas.props[gridIndex(i, col)].getLabel()), 42 + (cellWidth + 15) * col + 124, 130 + (cellHeight + 5) * i + 38, 20);
                        this.canvas.restoreFont();
                        graphics.setColor(savedColor);
                    }
                }

                // In menuState 2, the button chosen by menuIndex gets buttonSelected. In every
                // case the arrow and confirm icons are drawn over the buttons.
                if(this.menuState == 2) {
                    if(this.menuIndex == 0) {
                        graphics.drawImage(buttonSelected, 490 - 41, 0 + 376, 20);
                        graphics.drawImage(arrow, 490 - 25, 0 + 381, 20);
                        graphics.drawImage(buttonNormal, 490 - 41, 0 + 424, 20);
                        graphics.drawImage(confirmIcon, 490 - 17, 0 + 436, 20);
                    }
                    else {
                        graphics.drawImage(buttonNormal, 490 - 41, 0 + 376, 20);
                        graphics.drawImage(arrow, 490 - 25, 0 + 381, 20);
                        graphics.drawImage(buttonSelected, 490 - 41, 0 + 424, 20);
                        graphics.drawImage(confirmIcon, 490 - 17, 0 + 436, 20);
                    }
                }
                else {
                    graphics.drawImage(buttonNormal, 490 - 41, 0 + 376, 20);
                    graphics.drawImage(arrow, 490 - 25, 0 + 381, 20);
                    graphics.drawImage(buttonNormal, 490 - 41, 0 + 424, 20);
                    graphics.drawImage(confirmIcon, 490 - 17, 0 + 436, 20);
                }

                this.canvas.setFont(30, true);
                graphics.setColor(0);
                i = graphics.getColor();
                graphics.setColor(16776960);
                graphics.setColor(i);
                this.canvas.restoreFont();
                this.canvas.flushGraphics();
                System.gc();
                // Sleeps whatever remains of a 125 ms frame; an overrun sleeps 0.
                int sleepTime = (int)(125 - (System.currentTimeMillis() - frameStart));
                if(sleepTime <= 0) {
                    Thread.sleep(0);
                }
                else {
                    Thread.sleep(sleepTime);
                }
            }

            return;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            releaseImages();
        }
    }

    /**
     * Numbers cells column by column, col * 4 + row; for example, row 2 of column 1 gives 6. Any
     * row outside 0 to 3 or column outside 0 to 1 gives -1.
     */
    private static int gridIndex(int row, int col) {
        if(row == 0 && col == 0) {
            return 0;
        }

        if(row == 1 && col == 0) {
            return 1;
        }

        if(row == 2 && col == 0) {
            return 2;
        }

        if(row == 3 && col == 0) {
            return 3;
        }

        if(row == 0 && col == 1) {
            return 4;
        }

        if(row == 1 && col == 1) {
            return 5;
        }

        if(row == 2 && col == 1) {
            return 6;
        }

        if(row != 3 || col != 1) {
            return -1;
        }
        
        return 7;
    }

    /**
     * Releases the shop images, including buttonNormal and buttonSelected, which MenuScreen also
     * fetches and releases.
     */
    private static void releaseImages() {
        ImageBank.release(ImageBank.shopTitle);
        ImageBank.release(ImageBank.shopBackButton);
        ImageBank.release(ImageBank.shopFrameLeft);
        ImageBank.release(ImageBank.shopFrameMid);
        ImageBank.release(ImageBank.shopArrow);
        ImageBank.release(ImageBank.shopFrameRight);
        ImageBank.release(ImageBank.shopConfirmIcon);
        ImageBank.release(ImageBank.shopPriceIcon);
        ImageBank.release(ImageBank.shopDigits);
        ImageBank.release(ImageBank.shopExtraA);
        ImageBank.release(ImageBank.shopExtraB);
        ImageBank.release(ImageBank.shopExtraB);
        ImageBank.release(ImageBank.shopCellSelected);
        ImageBank.release(ImageBank.shopBackground);
        ImageBank.release(ImageBank.buttonNormal);
        ImageBank.release(ImageBank.buttonSelected);
        ImageBank.release(ImageBank.shopItemBg);
        ImageBank.release(ImageBank.shopCellNormal);
    }
}
