/*
 * Draws frames into one off-screen image the size of the canvas and copies that image to the
 * screen on flushGraphics. Key presses go first to KeyState, then, with the key's character, to
 * GameUi, whose unlocked state decides whether the debug overlay is drawn. Subclasses draw through
 * the shared TranslatedGraphics wrapper and then call flushGraphics.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏画布基类：在离屏图像上绘制，flushGraphics 时整体显示到屏幕。
 * <p>
 * 按键同时交给 {@link KeyState} 和 {@link GameUi}；输入 9958 打开调试模式，
 * 调试模式下每帧底部绘制调试信息。
 */
public abstract class GameView extends Canvas implements GameHost
{
	private static final int[] FONT_SIZES = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };

	private final Image buffer;
	private final TranslatedGraphics graphics;
	private final KeyState keyState = new KeyState();
	private final GameUi ui = new GameUi(this);

	protected GameView()
	{
		// Full-screen mode is set before the buffer is created, so getWidth and getHeight give the
		// full-screen size the buffer needs.
		setFullScreenMode(true);
		buffer = Image.createImage(getWidth(), getHeight());
		graphics = new TranslatedGraphics(buffer.getGraphics(), 0, 0);
		// graphics must already be assigned here, because restoreFont sets the font on it.
		restoreFont();
	}

	protected final void paint(Graphics g)
	{
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected final void keyPressed(int keyCode)
	{
		keyState.onKeyPressed(keyCode);
		// KeyState is updated first, so getLastChar already reflects this key.
		ui.onKeyChar(keyCode, keyState.getLastChar());
	}

	protected final void keyReleased(int keyCode)
	{
		keyState.onKeyReleased(keyCode);
	}

	public final KeyState getKeyState()
	{
		return keyState;
	}

	public final TranslatedGraphics getGraphicsWrapper()
	{
		return graphics;
	}

	/** 把离屏图像显示到屏幕；调试模式下先画调试信息。 */
	public final void flushGraphics()
	{
		if (ui.isUnlocked())
		{
			ui.drawDebugOverlay(graphics);
		}
		repaintScreen();
	}

	public final void repaintScreen()
	{
		repaint();
		// serviceRepaints blocks until the pending paint has run, so the frame is on screen before
		// the caller draws the next one.
		serviceRepaints();
	}

	public final boolean isDebugMode()
	{
		return ui.isUnlocked();
	}

	/** 选用高度最接近 size 像素的系统字体。 */
	public final void setFont(int size, boolean bold)
	{
		int style = bold ? Font.STYLE_BOLD : Font.STYLE_PLAIN;
		Font best = null;
		for (int i = 0; i < FONT_SIZES.length; i++)
		{
			Font font = Font.getFont(Font.FACE_SYSTEM, style, FONT_SIZES[i]);
			// The strict less-than keeps the smaller font on a tie: with heights 12, 16 and 20 and
			// a size of 18, medium and large both differ by 2, so medium is kept.
			if (best == null || Math.abs(font.getHeight() - size) < Math.abs(best.getHeight() - size))
			{
				best = font;
			}
		}
		graphics.setFont(best);
	}

	/** 恢复默认字体。 */
	public final void restoreFont()
	{
		graphics.setFont(Font.getDefaultFont());
	}
}
