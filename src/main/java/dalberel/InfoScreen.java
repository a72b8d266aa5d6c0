/*
 * Shows a three-page help screen in a blocking loop and returns once the exit key mask is
 * consumed. Each pass handles at most one key press, then redraws the whole frame: the background,
 * three drifting clouds, the content panel, the page arrows with a page counter, and the help text
 * for the current page. Frames are paced to about 125 ms. The images taken from ImageBank are
 * released in a finally block when the loop stops, whether it ends by key or by exception.
 */
package dalberel;

import javax.microedition.lcdui.Image;
import unnamed.KeyState;
import unnamed.RichTextRenderer;
import unnamed.TranslatedGraphics;

public final class InfoScreen implements GameConfig {

   private GameMain gameMain = GameMain.instance;
   /**
    * Loop flag. When the exit key clears it, that pass skips drawing and the loop ends.
    */
   private boolean running;
   /**
    * Zero-based help page, held in 0..2 by the arrow keys. It indexes ImageBank.helpPages, so that
    * array needs at least three entries.
    */
   private int page;
   /**
    * Which page arrow is cut from the selected sheet: 0 for the left arrow, 1 for the right. It
    * keeps the side of the last arrow key pressed, even when that press did not change the page.
    */
   private int highlightedArrow;
   private int frontStripOffset;
   private int backStripOffset;
   /**
    * Starting x positions of the three clouds, staggered so they enter and leave the screen at
    * different times.
    */
   private int cloudX1 = 20;
   private int cloudX2 = 550;
   private int cloudX3 = 424;

   public final void run() {
      this.running = true;

      try {
         KeyState keys = this.gameMain.getKeyState();
         TranslatedGraphics g = this.gameMain.getGraphicsWrapper();

         while(this.running) {
            // Only the first matching mask in this else-if order is consumed on a pass.
            if(keys.consume(262145)) {
               this.running = false;
            } else if(keys.consume(16384)) {
               this.highlightedArrow = 0;
               // On page 0 the left key still highlights the left arrow, but the page stays at 0.
               if(this.page > 0) {
                  --this.page;
               } else {
                  this.page = 0;
               }
            } else if(keys.consume(32768)) {
               this.highlightedArrow = 1;
               // Page 2 is the last page, so the right key there only highlights the right arrow.
               if(this.page < 2) {
                  ++this.page;
               } else {
                  this.page = 2;
               }
            }

            if(this.running) {
               long frameStart = System.currentTimeMillis();
               Image background = ImageBank.getImage(ImageBank.MENU_BACKGROUND);
               Image contentPanel = ImageBank.getImage(ImageBank.CONTENT_PANEL);
               Image title = ImageBank.getImage(ImageBank.INFO_TITLE);
               Image footer = ImageBank.getImage(ImageBank.FOOTER);
               Image pageArrows = ImageBank.getImage(ImageBank.PAGE_ARROWS);
               Image pageArrowsSelected = ImageBank.getImage(ImageBank.PAGE_ARROWS_SELECTED);
               Image pageSeparator = ImageBank.getImage(ImageBank.PAGE_SEPARATOR);
               Image cloud = ImageBank.getImage(ImageBank.CLOUD);
               Image frontStrip = ImageBank.getImage(ImageBank.FRONT_STRIP);
               Image backStrip = ImageBank.getImage(ImageBank.BACK_STRIP);
               this.gameMain.setFont(20, true);
               g.drawImage(background, 0, 0, 20);
               int backWidth = backStrip.getWidth();
               this.backStripOffset = (this.backStripOffset + 1) % backWidth;
               int cloudWidth = cloud.getWidth();
               // Each cloud moves one pixel left per frame. Once its right edge reaches x 0 it
               // restarts at SCREEN_WIDTH, just off the right side. For a 100-pixel cloud, cloudX1
               // goes from 20 to -100 in 120 frames (about 15 s at 125 ms a frame) and then wraps.
               if(this.cloudX1 + cloudWidth <= 0) {
                  this.cloudX1 = GameConfig.SCREEN_WIDTH;
               } else {
                  --this.cloudX1;
               }

               if(this.cloudX2 + cloudWidth <= 0) {
                  this.cloudX2 = GameConfig.SCREEN_WIDTH;
               } else {
                  --this.cloudX2;
               }

               if(this.cloudX3 + cloudWidth <= 0) {
                  this.cloudX3 = GameConfig.SCREEN_WIDTH;
               } else {
                  --this.cloudX3;
               }

               g.drawImage(cloud, this.cloudX1, 152, 20);
               g.drawImage(cloud, this.cloudX2, 180, 20);
               g.drawImage(cloud, this.cloudX3, 265, 20);
               int frontWidth = frontStrip.getWidth();
               this.frontStripOffset = (this.frontStripOffset + 1) % frontWidth;
               g.drawImage(contentPanel, 137, 108, 20);
               // pageArrows holds the left arrow in its left half and the right arrow in its right
               // half. pageArrowsSelected is cut with the same sizes, so both sheets need the same
               // layout.
               int arrowWidth = pageArrows.getWidth() / 2;
               // The counter reads as current page, separator, then the fixed total 3. Every part
               // is placed relative to the left arrow at x 380.
               g.drawImage(pageSeparator, arrowWidth + 380 + 15, 459, 20);
               g.drawString("3", arrowWidth + 380 + pageSeparator.getWidth() + 14, 460, 20);
               if(this.highlightedArrow == 0) {
                  g.drawRegion(pageArrowsSelected, 0, 0, arrowWidth, pageArrows.getHeight(), 0, 380, 452, 20);
                  g.drawString(String.valueOf(this.page + 1), arrowWidth + 380 + 3, 460, 20);
                  g.drawRegion(pageArrows, arrowWidth * 1, 0, arrowWidth, pageArrows.getHeight(), 0, arrowWidth + 432, 452, 20);
               } else if(this.highlightedArrow == 1) {
                  g.drawRegion(pageArrows, 0, 0, arrowWidth, pageArrows.getHeight(), 0, 380, 452, 20);
                  g.drawString(String.valueOf(this.page + 1), arrowWidth + 380 + 3, 460, 20);
                  g.drawRegion(pageArrowsSelected, arrowWidth * 1, 0, arrowWidth, pageArrows.getHeight(), 0, arrowWidth + 432, 452, 20);
               }

               g.drawImage(title, 220, 18, 20);
               g.drawImage(footer, 17, 498, 20);
               g.setColor(0);
               // The help text is drawn last, in color 0, on top of the panel, using the font set
               // at the start of the frame. restoreFont then undoes that setFont before the flush.
               RichTextRenderer.drawRichText(g, ImageBank.helpPages[this.page], 6, 160, 135, 359, 333);
               this.gameMain.restoreFont();
               this.gameMain.flushGraphics();
               System.gc();
               // keep a frame time of about 125 ms
               int delay;
               // For example, a frame that took 40 ms gets delay 85 and sleeps 85 ms. One that
               // took 130 ms gets -5, sleeps 0, and the next pass starts at once.
               if((delay = (int)(125L - (System.currentTimeMillis() - frameStart))) <= 0) {
                  Thread.sleep(0L);
               } else {
                  Thread.sleep(delay);
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // Runs on every way out of the loop, including an exception or an interrupted sleep.
         releaseImages();
      }

   }

   /**
    * Releases the images this screen fetched, by the same ImageBank ids. It is called once, from
    * the finally block in run.
    */
   private static void releaseImages() {
      ImageBank.releaseImage(ImageBank.MENU_BACKGROUND);
      ImageBank.releaseImage(ImageBank.FOOTER);
      ImageBank.releaseImage(ImageBank.CONTENT_PANEL);
      ImageBank.releaseImage(ImageBank.INFO_TITLE);
      ImageBank.releaseImage(ImageBank.PAGE_ARROWS);
      ImageBank.releaseImage(ImageBank.PAGE_ARROWS_SELECTED);
      ImageBank.releaseImage(ImageBank.CONTENT_PANEL_ALT);
      ImageBank.releaseImage(ImageBank.PAGE_SEPARATOR);
      ImageBank.releaseImage(ImageBank.CLOUD);
      ImageBank.releaseImage(ImageBank.FRONT_STRIP);
      ImageBank.releaseImage(ImageBank.BACK_STRIP);
   }
}
