/*
 * Runs a level-select screen as a blocking loop. A six-row list on the left chooses a row of
 * gameMain.entries. A two-page detail panel on the right shows that row's five entries, each with
 * a title, label, count and a done or pending badge. Focus is either on the list or on the panel:
 * up and down move the list only while the list has focus, the right key moves into the panel and
 * then to its second page, and the left key steps back the same way. Each pass handles one key,
 * redraws the frame with drifting clouds and total points, and waits to fill about 125 ms. All
 * fetched images are released in a finally block.
 */
package dalberel;

import javax.microedition.lcdui.Image;
import unnamed.KeyState;
import unnamed.TranslatedGraphics;

public final class LevelSelectScreen implements GameConfig {

   private GameMain gameMain = GameMain.instance;
   private boolean running;
   /**
    * Index of the highlighted list row, kept in 0..5. It selects gameMain.entries[selectedRow], so
    * all six rows must exist and each must hold at least five entries.
    */
   private int selectedRow;
   /**
    * Detail page: 0 shows entries 0 to 3, 1 shows entry 4. It is reset to 0 whenever focus enters
    * the panel.
    */
   private int page;
   /**
    * True while the right-hand panel has focus. While it is set, no list row is drawn as selected
    * and the up and down keys are ignored.
    */
   private boolean detailFocused;
   private int cloudX1 = 20;
   private int cloudX2 = 550;
   private int cloudX3 = 424;

   public final void run() {
      this.running = true;

      try {
         KeyState keys = this.gameMain.getKeyState();
         TranslatedGraphics g = this.gameMain.getGraphicsWrapper();

         while(this.running) {
            // Keys are checked in this else-if order, and only the first matching mask is consumed
            // on a pass.
            if(keys.consume(262145)) {
               this.running = false;
            } else if(keys.consume(4096)) {
               // Up does nothing at row 0 or while the panel has focus. Down below likewise stops
               // at row 5.
               if(!this.detailFocused && this.selectedRow > 0) {
                  --this.selectedRow;
               }
            } else if(keys.consume(8192)) {
               if(!this.detailFocused && this.selectedRow < 5) {
                  ++this.selectedRow;
               }
            } else if(keys.consume(16384)) {
               // Left steps back one level: from page 1 to page 0, then from page 0 to the list.
               // With list focus it does nothing.
               if(this.detailFocused) {
                  if(this.page == 0) {
                     this.detailFocused = false;
                  } else {
                     this.page = 0;
                  }
               }
            } else if(keys.consume(32768)) {
               // The first right press moves focus into the panel at page 0. A second press shows
               // page 1, and further presses keep it there.
               if(this.detailFocused) {
                  this.page = 1;
               } else {
                  this.detailFocused = true;
                  this.page = 0;
               }
            } else if(keys.consume(131072)) {
               // This mask changes no screen state. It calls DalbeRelLevel.logScores, and the
               // frame is redrawn as usual.
               DalbeRelLevel.logScores();
            }

            if(this.running) {
               long frameStart = System.currentTimeMillis();
               Image background = ImageBank.getImage(ImageBank.MENU_BACKGROUND);
               Image listPanel = ImageBank.getImage(ImageBank.LIST_PANEL);
               Image contentPanel = ImageBank.getImage(ImageBank.CONTENT_PANEL);
               Image listButton = ImageBank.getImage(ImageBank.LIST_BUTTON);
               Image title = ImageBank.getImage(ImageBank.LEVELS_TITLE);
               Image pageArrows = ImageBank.getImage(ImageBank.PAGE_ARROWS);
               Image pageArrowsSelected = ImageBank.getImage(ImageBank.PAGE_ARROWS_SELECTED);
               Image entryDoneBg = ImageBank.getImage(ImageBank.ENTRY_DONE_BG);
               Image entryBg = ImageBank.getImage(ImageBank.ENTRY_BG);
               Image footer = ImageBank.getImage(ImageBank.FOOTER);
               Image pointsIcon = ImageBank.getImage(ImageBank.POINTS_ICON);
               Image badgeDone = ImageBank.getImage(ImageBank.BADGE_DONE);
               Image badge = ImageBank.getImage(ImageBank.BADGE);
               Image listLabels = ImageBank.getImage(ImageBank.LIST_LABELS);
               Image pageSeparator = ImageBank.getImage(ImageBank.PAGE_SEPARATOR);
               Image listButtonSelected = ImageBank.getImage(ImageBank.LIST_BUTTON_SELECTED);
               Image cloud = ImageBank.getImage(ImageBank.CLOUD);
               this.gameMain.setFont(19, true);
               g.drawImage(background, 0, 0, 20);
               int cloudWidth = cloud.getWidth();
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
               g.drawImage(title, 220, 19, 20);
               g.drawImage(listPanel, 28, 102, 20);
               g.drawImage(footer, 55, 466, 20);
               g.drawImage(contentPanel, 235, 102, 20);
               g.drawImage(pointsIcon, 250, 448, 20);
               g.setColor(16777215);
               // The total points are drawn 5 pixels right of the points icon, on the same row.
               g.drawString(String.valueOf(DalbeRelLevel.totalPoints), 250 + pointsIcon.getWidth() + 5, 453, 20);
               g.setColor(13421772);
               int buttonWidth = listButton.getWidth();
               int buttonHeight = listButton.getHeight();
               // listLabels is a grid of two columns and six rows, one row per list entry. Column
               // 0 is used for the selected row and column 1 for the others.
               int labelWidth = listLabels.getWidth() / 2;
               int labelHeight = listLabels.getHeight() / 6;

               // left list: six rows, the selected one is drawn shifted and with the other label column
               for(int row = 0; row < 6; ++row) {
                  // Rows step down by buttonHeight + 10. The selected button and its label are
                  // drawn 4 pixels right and 4 pixels lower than the plain ones. With buttonHeight
                  // 40, row 2 has its plain button at y 126 + 100 = 226 and its selected button at
                  // 230.
                  if(!this.detailFocused && this.selectedRow == row) {
                     g.drawRegion(listButtonSelected, 0, 0, buttonWidth, buttonHeight, 0, 60, 130 + (buttonHeight + 10) * row, 20);
                     g.drawRegion(listLabels, 0, row * labelHeight, labelWidth, labelHeight, 0, 68, 137 + (buttonHeight + 10) * row, 20);
                  } else {
                     g.drawRegion(listButton, 0, 0, buttonWidth, buttonHeight, 0, 56, 126 + (buttonHeight + 10) * row, 20);
                     g.drawRegion(listLabels, labelWidth, row * labelHeight, labelWidth, labelHeight, 0, 64, 133 + (buttonHeight + 10) * row, 20);
                  }
               }

               // Backgrounds are spaced by entryBg's height, but text rows use entryDoneBg's
               // height. Both sheets need the same height for text to stay on its background.
               int entryHeight = entryDoneBg.getHeight();
               int entryWidth = entryBg.getWidth();
               int entryBgHeight = entryBg.getHeight();
               int badgeWidth = badge.getWidth();
               int badgeHeight = badge.getHeight();
               // Saved so that the color 0 used for a completed entry's text does not carry into
               // the next entry.
               int previousColor = g.getColor();
               if(this.page == 0) {
                  // first page shows entries 0..3
                  for(int i = 0; i < 4; ++i) {
                     // isFlag picks the done look: the done background and badge, with text in
                     // color 0. Otherwise the pending sheets are used and the text keeps the saved
                     // color.
                     if(this.gameMain.entries[this.selectedRow][i].isFlag()) {
                        g.drawRegion(entryDoneBg, 0, 0, entryWidth, entryBgHeight, 0, 260, 125 + (entryBgHeight + 4) * i, 20);
                        // Badges step by badgeHeight + 35 while backgrounds step by entryBgHeight
                        // + 4. A badge therefore lines up with its entry only when badgeHeight +
                        // 31 equals entryBgHeight. With entryBgHeight 80, entry i = 2 starts at y
                        // 125 + 168 = 293.
                        g.drawRegion(badgeDone, 0, 0, badgeWidth, badgeHeight, 0, 549, 137 + (badgeHeight + 35) * i, 20);
                        g.setColor(0);
                     } else {
                        g.drawRegion(entryBg, 0, 0, entryWidth, entryBgHeight, 0, 260, 125 + (entryBgHeight + 4) * i, 20);
                        g.drawRegion(badge, 0, 0, badgeWidth, badgeHeight, 0, 549, 137 + (badgeHeight + 35) * i, 20);
                     }

                     // Inside each entry, the title sits 15 pixels below the entry top and the
                     // label 40 pixels below. The count, at x 558 beside the badge, sits 26 pixels
                     // below.
                     g.drawString(this.gameMain.entries[this.selectedRow][i].getTitle(), 280, 125 + (entryHeight + 4) * i + 15, 20);
                     g.drawString(this.gameMain.entries[this.selectedRow][i].getLabel(), 280, 125 + (entryHeight + 4) * i + 40, 20);
                     g.drawString(String.valueOf(this.gameMain.entries[this.selectedRow][i].getCount()), 558, 125 + (entryHeight + 4) * i + 26, 20);
                     g.setColor(previousColor);
                  }
               } else {
                  // second page shows only entry 4
                  if(this.gameMain.entries[this.selectedRow][4].isFlag()) {
                     // Entry 4 takes the top slot, so it uses the positions of entry 0 on the
                     // first page.
                     g.drawRegion(entryDoneBg, 0, 0, entryWidth, entryBgHeight, 0, 260, 125, 20);
                     g.drawRegion(badgeDone, 0, 0, badgeWidth, badgeHeight, 0, 549, 137, 20);
                     g.setColor(0);
                  } else {
                     g.drawRegion(entryBg, 0, 0, entryWidth, entryBgHeight, 0, 260, 125, 20);
                     g.drawRegion(badge, 0, 0, badgeWidth, badgeHeight, 0, 549, 137, 20);
                  }

                  g.drawString(this.gameMain.entries[this.selectedRow][4].getTitle(), 280, 125 + 15, 20);
                  g.drawString(this.gameMain.entries[this.selectedRow][4].getLabel(), 280, 125 + 40, 20);
                  g.drawString(String.valueOf(this.gameMain.entries[this.selectedRow][4].getCount()), 558, 125 + 26, 20);
                  g.setColor(previousColor);
               }

               int arrowWidth = pageArrows.getWidth() / 2;
               int arrowHeight = pageArrows.getHeight();
               // The left arrow is at the fixed x 459. The right arrow sits one arrow width past
               // 519.
               int rightArrowX = arrowWidth + 519;
               // An arrow is highlighted only while the panel has focus: the left one on page 0,
               // the right one on page 1. With list focus, both are drawn plain.
               if(this.detailFocused) {
                  if(this.page == 0) {
                     g.drawRegion(pageArrowsSelected, 0, 0, arrowWidth, arrowHeight, 0, 459, 451, 20);
                     g.drawRegion(pageArrows, arrowWidth * 1, 0, arrowWidth, arrowHeight, 0, rightArrowX, 451, 20);
                  } else if(this.page == 1) {
                     g.drawRegion(pageArrows, 0, 0, arrowWidth, arrowHeight, 0, 459, 451, 20);
                     g.drawRegion(pageArrowsSelected, arrowWidth * 1, 0, arrowWidth, arrowHeight, 0, rightArrowX, 451, 20);
                  }
               } else {
                  g.drawRegion(pageArrows, 0, 0, arrowWidth, arrowHeight, 0, 459, 451, 20);
                  g.drawRegion(pageArrows, arrowWidth * 1, 0, arrowWidth, arrowHeight, 0, rightArrowX, 451, 20);
               }

               g.setColor(0);
               // The counter reads as page + 1, separator, then the fixed total 2.
               g.drawString(String.valueOf(this.page + 1), 502, 455, 20);
               g.drawImage(pageSeparator, 510, 451, 20);
               g.drawString(String.valueOf(2), 530, 455, 20);
               g.setColor(16777215);
               this.gameMain.restoreFont();
               this.gameMain.flushGraphics();
               System.gc();
               // keep a frame time of about 125 ms
               int delay;
               // An interrupted sleep throws into the catch below, which ends the screen like any
               // other exception.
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
         // Runs whether the loop ended by the exit key or by an exception.
         releaseImages();
      }

   }

   /**
    * Releases this screen's images through ImageBank. It is called once, from the finally block in
    * run.
    */
   private static void releaseImages() {
      ImageBank.releaseImage(ImageBank.MENU_BACKGROUND);
      ImageBank.releaseImage(ImageBank.LIST_PANEL);
      ImageBank.releaseImage(ImageBank.CONTENT_PANEL);
      ImageBank.releaseImage(ImageBank.LEVELS_PANEL_ALT);
      ImageBank.releaseImage(ImageBank.LEVELS_TITLE);
      ImageBank.releaseImage(ImageBank.PAGE_ARROWS);
      ImageBank.releaseImage(ImageBank.PAGE_ARROWS_SELECTED);
      ImageBank.releaseImage(ImageBank.ENTRY_DONE_BG);
      ImageBank.releaseImage(ImageBank.ENTRY_BG);
      ImageBank.releaseImage(ImageBank.FOOTER);
      ImageBank.releaseImage(ImageBank.POINTS_ICON);
      ImageBank.releaseImage(ImageBank.BADGE_DONE);
      ImageBank.releaseImage(ImageBank.BADGE);
      ImageBank.releaseImage(ImageBank.LIST_BUTTON);
      ImageBank.releaseImage(ImageBank.LIST_LABELS);
      ImageBank.releaseImage(ImageBank.PAGE_SEPARATOR);
      ImageBank.releaseImage(ImageBank.LEVELS_LIST_ALT);
      ImageBank.releaseImage(ImageBank.CONTENT_PANEL_ALT);
      ImageBank.releaseImage(ImageBank.CLOUD);
      ImageBank.releaseImage(ImageBank.FRONT_STRIP);
      ImageBank.releaseImage(ImageBank.LIST_BUTTON_SELECTED);
   }
}
