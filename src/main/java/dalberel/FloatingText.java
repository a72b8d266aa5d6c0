/*
 * Draws short-lived effects at a fixed screen point: a sprite-sheet appear animation, a two-frame
 * burst, a rising red score label and a rising strip animation. Each draw method is meant to be
 * called once per frame. Each call either advances its own frame counter or moves posY upward, and
 * the effect stops drawing by itself once that counter or rise distance reaches its limit. The
 * constructors set the anchor, and two of them also record startY, the origin that showScore and
 * drawFall measure the rise from.
 */
package dalberel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏中浮现的动画与文字效果
 * 
 */
public final class FloatingText implements GameConfig {

    /**
     * 构造函数
     * 
     * @param x
     *            横坐标
     * @param y
     *            纵坐标
     */
    public FloatingText(int x, int y) {
        posX = x;
        posY = y;
    }

    /**
     * 构造函数
     * 
     * @param x
     *            横坐标
     * @param y
     *            纵坐标
     * @param k
     *            类型信息
     */
    public FloatingText(int x, int y, byte k) {
        posX = x;
        // Starts 20 pixels above the given point, and startY records that same origin so the
        // rise-limited draws count from zero.
        posY = y - 20;
        startY = y - 20;
    }

    /**
     * 构造函数
     * 
     * @param x
     *            横坐标
     * @param y
     *            纵坐标
     * @param k
     *            类型信息
     */
    public FloatingText(int x, int y, int k) {
        // Shifts the anchor 5 left and 50 up, and keeps k in variant for callers to read back.
        posX = x - 5;
        posY = y - 50;
        startY = y - 50;
        variant = k;
    }

    // 偏移控制信息
    private int[] spriteFrames = { 0, 1, 0, 1, 2, 3, 4, 5, 6, 7 };
    // 横坐标
    private int posX;
    // 纵坐标
    private int posY;
    // 出现型帧索引号
    private int frameIndex;
    // 破坏型帧索引号
    private int burstIndex;
    /**
     * Origin that showScore and drawFall subtract posY from; for example, startY 100 with posY 60
     * means the effect has risen 40 pixels.
     */
    private int startY;
    /**
     * Column picked at each of the four burst steps, alternating between the two equal columns of
     * the burst image.
     */
    private int[] burstFrames = { 0, 1, 0, 1 };
    public int variant;
    public int kind;

    /**
     * 逐帧绘制出现动画
     * 
     * @param g
     *            画布
     */
    public final void drawRise(unnamed.TranslatedGraphics g) {
        if (frameIndex < 7) {
            try {
                Image Num = Assets.getImage(Assets.IMG_RISE);

                // Each call uses one spriteFrames entry, from index 0 to 6, on a sheet cut into 8
                // equal columns; for example, frameIndex 4 reads entry 2, so the source x is 2 *
                // width / 8.
                g.drawRegion(Num, spriteFrames[frameIndex] * Num.getWidth() / 8,
                        0, Num.getWidth() / 8, Num.getHeight(), 0, posX, posY,
                        Graphics.TOP | Graphics.LEFT);
                frameIndex++;
            } catch (Exception e) {
                // A failure is printed rather than thrown, so the caller's frame loop keeps
                // running.
                e.printStackTrace();
            }
        }
    }

    /**
     * 绘制爆开动画
     * 
     * @param g
     *            画布
     */
    public final void drawBurst(unnamed.TranslatedGraphics g) {
        Image Burst = Assets.getImage(Assets.IMG_BURST);
        int W = Burst.getWidth() / 2, H = Burst.getHeight();

        // Four calls show columns 0, 1, 0, 1; after that the image is still fetched but nothing is
        // drawn.
        if (burstIndex < 4) {
            g.drawRegion(Burst, burstFrames[burstIndex] * W, 0, W, H, 0, posX,
                    posY, Graphics.TOP | Graphics.LEFT);
            burstIndex++;
        }
    }

    /**
     * 分数提示
     * 
     * @param game
     *            主类
     * @param g
     *            画布
     * @param i
     *            分数
     */
    public final void showScore(GameMain game, unnamed.TranslatedGraphics g, int i) {
        // Visible until it has risen 50 pixels at 10 per call: with posY equal to startY at first,
        // the rises 0, 10, 20, 30 and 40 draw, and the sixth call draws nothing.
        if (startY - posY < 50) {
            game.setFont(25, true);
            // The colour and font are saved and restored around the red text, so later drawing on
            // the shared graphics keeps its own settings.
            int color = g.getColor();
            g.setColor(0xff0000);
            g.drawString("+" + String.valueOf(i), posX, posY,
                    Graphics.TOP | Graphics.LEFT);
            g.setColor(color);
            posY -= 10;
            game.restoreFont();
        }
    }

    /**
     * 上飘动画
     * 
     * @param g
     *            画布
     * @param f
     *            帧号
     */
    public final void drawFall(unnamed.TranslatedGraphics g, int f) {
        Image Burst = Assets.getImage(Assets.IMG_FALL);
        int W = Burst.getWidth() / 8, H = Burst.getHeight();

        // Rises 15 per call while under 65 above the start, so the rises 0, 15, 30, 45 and 60
        // draw; f picks a column of a strip cut into eight.
        if (startY - posY < 65) {
            g.drawRegion(Burst, f * W, 0, W, H, 0, posX, posY,
                    Graphics.TOP | Graphics.LEFT);
            posY -= 15;
        }
    }

}
