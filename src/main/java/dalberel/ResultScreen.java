/*
 * Runs an end-of-level result screen in a blocking loop and returns which of two buttons was
 * chosen. The left and right keys only move the selection between button 0 and button 1. A third
 * key mask confirms the choice and is the only way out of the loop. Each frame draws four
 * scrolling strips, three drifting clouds, five rising balloons, a banner half and stars chosen by
 * leftSide, and the score from DalbeRelLevel.scoreDisplay drawn from a digit sheet. Frames are
 * paced to about 125 ms. Every fetched image is released in a finally block on return, including
 * the exception path that returns 0.
 */
package dalberel;

import javax.microedition.lcdui.Image;
import unnamed.KeyState;
import unnamed.TranslatedGraphics;

public final class ResultScreen implements GameConfig {

   private GameMain gameMain = GameMain.instance;
   private boolean running;
   /**
    * Scroll offsets of the strips. The back strip is drawn at y -6 and y 484, and the front strip
    * at y -23 and y 496. Each copy has its own offset, but both start at 0 and gain one per frame,
    * so they stay equal.
    */
   private int frontStripTop;
   private int backStripTop;
   private int frontStripBottom;
   private int backStripBottom;
   /**
    * Either 0 or 1. It decides which button gets the highlighted label column, and it is the value
    * play returns.
    */
   private int selectedButton;
   private int cloudX1 = 20;
   private int cloudX2 = 550;
   private int cloudX3 = 424;
   /**
    * Starting y positions of the five balloons, spread so they appear at different heights.
    */
   private int balloonY1 = 114;
   private int balloonY2 = 336;
   private int balloonY3 = 59;
   private int balloonY4 = 420;
   private int balloonY5 = 560;

   /**
    * Returns selectedButton when the confirm mask is consumed, or 0 if an exception stops the
    * loop. When leftSide is true, the left half of the banner is shown and the stars are filled;
    * otherwise the right half is shown and the stars stay empty.
    */
   public final int play(boolean leftSide, SpriteState callback) {
      this.running = true;

      try {
         KeyState keys = this.gameMain.getKeyState();
         TranslatedGraphics g = this.gameMain.getGraphicsWrapper();

         while(this.running) {
            // Left and right set the selection directly, so repeated presses do not cycle it. A
            // press of neither mask leaves it unchanged.
            if(keys.consume(16384)) {
               this.selectedButton = 0;
            } else if(keys.consume(32768)) {
               this.selectedButton = 1;
            } else if(keys.consume(131072)) {
               this.running = false;
            }

            if(this.running) {
               long frameStart = System.currentTimeMillis();
               Image background = ImageBank.getImage(ImageBank.RESULT_BACKGROUND);
               Image cloud = ImageBank.getImage(ImageBank.CLOUD);
               Image frontStrip = ImageBank.getImage(ImageBank.FRONT_STRIP);
               Image backStrip = ImageBank.getImage(ImageBank.BACK_STRIP);
               Image medal = ImageBank.getImage(ImageBank.RESULT_MEDAL);
               Image scoreLabel = ImageBank.getImage(ImageBank.SCORE_LABEL);
               Image starFull = ImageBank.getImage(ImageBank.STAR_FULL);
               Image starEmpty = ImageBank.getImage(ImageBank.STAR_EMPTY);
               Image logo = ImageBank.getImage(ImageBank.RESULT_LOGO);
               Image balloon1 = ImageBank.getImage(ImageBank.BALLOON_1);
               Image balloon5 = ImageBank.getImage(ImageBank.BALLOON_5);
               Image balloon3 = ImageBank.getImage(ImageBank.BALLOON_3);
               Image balloon4 = ImageBank.getImage(ImageBank.BALLOON_4);
               Image balloon2 = ImageBank.getImage(ImageBank.BALLOON_2);
               Image banner = ImageBank.getImage(ImageBank.RESULT_BANNER);
               Image buttonLabels = ImageBank.getImage(ImageBank.BUTTON_LABELS);
               Image buttonFrame = ImageBank.getImage(ImageBank.BUTTON_FRAME);
               g.drawImage(background, 0, 0, 20);
               int backWidth = backStrip.getWidth();
               int backHeight = backStrip.getHeight();
               int maxBackOffset = backWidth - GameConfig.SCREEN_WIDTH;
               // scrolling strips wrap around and are drawn in two pieces at the seam
               this.backStripTop = (this.backStripTop + 1) % backWidth;
               // For a strip W wide on a screen S wide, M is W - S, and the full-width window
               // starts at M - offset. The window slides toward the strip's start, so the content
               // moves right. With W 900 and S 640, M is 260: offset 100 shows columns 160 to 800,
               // and offset 300 takes the seam path. The strip must be at least as wide as the
               // screen. A zero width makes the modulo throw ArithmeticException, and play returns
               // 0.
               if(this.backStripTop <= maxBackOffset) {
                  g.drawRegion(backStrip, maxBackOffset - this.backStripTop, 0, GameConfig.SCREEN_WIDTH, backHeight, 0, 0, -6, 20);
               } else {
                  // Past maxBackOffset, the tail piece is the strip's last offset - maxBackOffset
                  // columns and the head piece fills the rest of the screen. Together they keep
                  // one continuous wrapped strip.
                  g.drawRegion(backStrip, maxBackOffset + backWidth - this.backStripTop, 0, GameConfig.SCREEN_WIDTH - (backWidth - this.backStripTop), backHeight, 0, 0, -6, 20);
                  g.drawRegion(backStrip, 0, 0, backWidth - this.backStripTop, backHeight, 0, GameConfig.SCREEN_WIDTH - (backWidth - this.backStripTop), -6, 20);
               }

               // The bottom copy repeats the top copy's arithmetic with its own offset.
               this.backStripBottom = (this.backStripBottom + 1) % backWidth;
               if(this.backStripBottom <= maxBackOffset) {
                  g.drawRegion(backStrip, maxBackOffset - this.backStripBottom, 0, GameConfig.SCREEN_WIDTH, backHeight, 0, 0, 484, 20);
               } else {
                  g.drawRegion(backStrip, maxBackOffset + backWidth - this.backStripBottom, 0, GameConfig.SCREEN_WIDTH - (backWidth - this.backStripBottom), backHeight, 0, 0, 484, 20);
                  g.drawRegion(backStrip, 0, 0, backWidth - this.backStripBottom, backHeight, 0, GameConfig.SCREEN_WIDTH - (backWidth - this.backStripBottom), 484, 20);
               }

               int cloudWidth = cloud.getWidth();
               // Each cloud moves one pixel left per frame and restarts at SCREEN_WIDTH once it is
               // fully off the left edge.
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
               // Both halves are drawn at the same spot, x 260 and y 55.
               if(leftSide) {
                  g.drawRegion(banner, 0, 0, banner.getWidth() / 2, banner.getHeight(), 0, 260, 55, 20);
               } else {
                  g.drawRegion(banner, banner.getWidth() / 2, 0, banner.getWidth() / 2, banner.getHeight(), 0, 260, 55, 20);
               }

               // Empty stars are drawn first, at x 125, 255 and 385. Full stars cover them only
               // when leftSide is true, so either all three are filled or none are.
               for(int i = 0; i < 3; ++i) {
                  g.drawImage(starEmpty, 125 + i * 130, 130, 20);
               }

               if(leftSide) {
                  for(int i = 0; i < 3; ++i) {
                     g.drawImage(starFull, 125 + i * 130, 130, 20);
                  }
               }

               int labelHeight = scoreLabel.getHeight() / 2;
               // scoreLabel holds two rows of equal height, and only the lower row is drawn here.
               g.drawRegion(scoreLabel, 0, labelHeight, scoreLabel.getWidth(), labelHeight, 0, 155, 300, 20);
               // The digits start 25 pixels right of the label's right edge, since the label is
               // drawn from x 155.
               int digitsX = 180 + scoreLabel.getWidth();
               Image digits = ImageBank.getImage(ImageBank.SCORE_DIGITS);
               String scoreText = String.valueOf(DalbeRelLevel.scoreDisplay);

               // digit strip holds 0..9 side by side
               for(int i = 0; i < scoreText.length(); ++i) {
                  // Subtracting 48 ('0') turns each character into a digit index. A negative
                  // scoreDisplay would put '-' in the string and give a negative source x. For
                  // example, score 57 uses cells 5 and 7, each digits.getWidth()/10 wide, spaced
                  // one pixel apart.
                  g.drawRegion(digits, (scoreText.charAt(i) - 48) * digits.getWidth() / 10, 0, digits.getWidth() / 10, digits.getHeight(), 0, digitsX + i * (digits.getWidth() / 10 + 1), 303, 0);
               }

               g.drawImage(medal, 395, 258, 20);
               // Every balloon sheet is treated as five equal frames, and frame 2 is always drawn.
               // The sizes come from balloon1, so all five sheets must match it.
               int balloonFrameWidth = balloon1.getWidth() / 5;
               int balloonHeight = balloon1.getHeight();
               // Balloons rise 5 pixels per frame and jump to SCREEN_HEIGHT, just below the
               // screen, once their bottom edge reaches y 0. With height 60, balloonY1 goes from
               // 114 to -61 in 35 frames and is reset on the next frame.
               if(this.balloonY1 + balloonHeight <= 0) {
                  this.balloonY1 = GameConfig.SCREEN_HEIGHT;
               } else {
                  this.balloonY1 -= 5;
               }

               if(this.balloonY2 + balloonHeight <= 0) {
                  this.balloonY2 = GameConfig.SCREEN_HEIGHT;
               } else {
                  this.balloonY2 -= 5;
               }

               if(this.balloonY3 + balloonHeight <= 0) {
                  this.balloonY3 = GameConfig.SCREEN_HEIGHT;
               } else {
                  this.balloonY3 -= 5;
               }

               if(this.balloonY4 + balloonHeight <= 0) {
                  this.balloonY4 = GameConfig.SCREEN_HEIGHT;
               } else {
                  this.balloonY4 -= 5;
               }

               if(this.balloonY5 + balloonHeight <= 0) {
                  this.balloonY5 = GameConfig.SCREEN_HEIGHT;
               } else {
                  this.balloonY5 -= 5;
               }

               // Fields pair with images by drawing position, not by number: balloonY1 moves
               // balloon2 at x 43, and balloonY4 moves balloon1 at x 100.
               g.drawRegion(balloon2, 2 * balloonFrameWidth, 0, balloonFrameWidth, balloonHeight, 0, 43, this.balloonY1, 20);
               g.drawRegion(balloon4, 2 * balloonFrameWidth, 0, balloonFrameWidth, balloonHeight, 0, 214, this.balloonY2, 20);
               g.drawRegion(balloon5, 2 * balloonFrameWidth, 0, balloonFrameWidth, balloonHeight, 0, 560, this.balloonY3, 20);
               g.drawRegion(balloon1, 2 * balloonFrameWidth, 0, balloonFrameWidth, balloonHeight, 0, 100, this.balloonY4, 20);
               g.drawRegion(balloon3, 2 * balloonFrameWidth, 0, balloonFrameWidth, balloonHeight, 0, 439, this.balloonY5, 20);
               int frontWidth = frontStrip.getWidth();
               int frontHeight = frontStrip.getHeight();
               // The front strip's window starts at the offset and moves toward the strip's end,
               // so its content moves left, against the back strip. Past W - S, the tail from the
               // offset is drawn at x 0. The head, offset columns wide, is drawn at x W - offset,
               // and only S - (W - offset) of its columns land on screen. Because the front strips
               // are drawn after the balloons, they cover them.
               this.frontStripTop = (this.frontStripTop + 1) % frontWidth;
               if(this.frontStripTop <= frontWidth - GameConfig.SCREEN_WIDTH) {
                  g.drawRegion(frontStrip, this.frontStripTop, 0, GameConfig.SCREEN_WIDTH, frontHeight, 0, 0, -23, 20);
               } else {
                  g.drawRegion(frontStrip, this.frontStripTop, 0, frontWidth - this.frontStripTop, frontHeight, 0, 0, -23, 20);
                  g.drawRegion(frontStrip, 0, 0, this.frontStripTop, frontHeight, 0, frontWidth - this.frontStripTop, -23, 20);
               }

               this.frontStripBottom = (this.frontStripBottom + 1) % frontWidth;
               if(this.frontStripBottom <= frontWidth - GameConfig.SCREEN_WIDTH) {
                  g.drawRegion(frontStrip, this.frontStripBottom, 0, GameConfig.SCREEN_WIDTH, frontHeight, 0, 0, 496, 20);
               } else {
                  g.drawRegion(frontStrip, this.frontStripBottom, 0, frontWidth - this.frontStripBottom, frontHeight, 0, 0, 496, 20);
                  g.drawRegion(frontStrip, 0, 0, this.frontStripBottom, frontHeight, 0, frontWidth - this.frontStripBottom, 496, 20);
               }

               g.drawImage(logo, 6, 2, 20);
               int firstColumn;
               int secondColumn;
               // The selected button takes label column 1 and the other button column 0. For
               // example, selectedButton 1 gives the left button column 0 and the right button
               // column 1.
               if(this.selectedButton == 0) {
                  firstColumn = 1;
                  secondColumn = 0;
               } else {
                  firstColumn = 0;
                  secondColumn = 1;
               }

               // buttonLabels is a grid of two columns and three rows. Row 1 labels the left
               // button and row 2 the right button.
               int labelCellWidth = buttonLabels.getWidth() / 2;
               int labelCellHeight = buttonLabels.getHeight() / 3;
               g.drawImage(buttonFrame, 115, 390, 20);
               g.drawRegion(buttonLabels, firstColumn * labelCellWidth, labelCellHeight, labelCellWidth, labelCellHeight, 0, 135, 398, 20);
               g.drawImage(buttonFrame, 355, 390, 20);
               g.drawRegion(buttonLabels, secondColumn * labelCellWidth, 2 * labelCellHeight, labelCellWidth, labelCellHeight, 0, 375, 398, 20);
               this.gameMain.flushGraphics();
               System.gc();
               // keep a frame time of about 125 ms
               int delay;
               // As in the other screens, the sleep fills the rest of a 125 ms frame. An
               // interrupted sleep ends play through the catch, which returns 0.
               if((delay = (int)(125L - (System.currentTimeMillis() - frameStart))) <= 0) {
                  Thread.sleep(0L);
               } else {
                  Thread.sleep(delay);
               }
            }
         }

         // Reached only after the confirm key. The finally block still releases the images before
         // the value is returned.
         return this.selectedButton;
      } catch (Exception e) {
         e.printStackTrace();
         return 0;
      } finally {
         releaseSceneImages();
      }
   }

   /**
    * Releases every image play fetched, including the digit sheet that is fetched partway through
    * each frame.
    */
   private static void releaseSceneImages() {
      ImageBank.releaseImage(ImageBank.RESULT_LOGO);
      ImageBank.releaseImage(ImageBank.RESULT_BACKGROUND);
      ImageBank.releaseImage(ImageBank.CLOUD);
      ImageBank.releaseImage(ImageBank.FRONT_STRIP);
      ImageBank.releaseImage(ImageBank.BACK_STRIP);
      ImageBank.releaseImage(ImageBank.SCORE_DIGITS);
      ImageBank.releaseImage(ImageBank.RESULT_MEDAL);
      ImageBank.releaseImage(ImageBank.SCORE_LABEL);
      ImageBank.releaseImage(ImageBank.STAR_FULL);
      ImageBank.releaseImage(ImageBank.STAR_EMPTY);
      ImageBank.releaseImage(ImageBank.BALLOON_5);
      ImageBank.releaseImage(ImageBank.BALLOON_3);
      ImageBank.releaseImage(ImageBank.BALLOON_4);
      ImageBank.releaseImage(ImageBank.BALLOON_2);
      ImageBank.releaseImage(ImageBank.BALLOON_1);
      ImageBank.releaseImage(ImageBank.RESULT_BANNER);
      ImageBank.releaseImage(ImageBank.BUTTON_LABELS);
      ImageBank.releaseImage(ImageBank.BUTTON_FRAME);
   }
}
