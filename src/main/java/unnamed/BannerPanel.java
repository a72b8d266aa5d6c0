package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * 横幅面板：在背景图上绘制富文本，可选在底部绘制图标标签。
 * <p>
 * 渲染通过 {@code render()} 中的阻塞事件循环进行：它会反复重绘屏幕，
 * 直到按下确认键，或在设置了自动关闭超时的情况下超时到期，之后控制权
 * 才会返回。
 */
public final class BannerPanel
{
	/** 宿主画布，用于输入、图形和重绘。 */
	private GameHost canvas;

	/** 横幅背景图片，在 {@code render()} 中绘制在 {@code (x, y)} 位置。 */
	private Image background;

	/** 屏幕上的横幅 X 位置（左上角）。通过 {@code setPosition} 设置。 */
	private short x;

	/** 屏幕上的横幅 Y 位置（左上角）。通过 {@code setPosition} 设置。 */
	private short y;

	/** 横幅面板边界内渲染的富文本内容。 */
	private String text;

	/** 文本区域相对横幅左上角的水平偏移，单位像素。 */
	private short paddingX;

	/** 文本区域相对横幅左上角的垂直偏移，单位像素。 */
	private short paddingY;

	/** 文本换行的最大宽度，单位像素。 */
	private short width;

	/** 文本区域的最大高度，单位像素。 */
	private short height;

	/** 富文本覆盖之前使用的默认文本颜色 (RGB)。通过 {@code setTextColor} 设置。 */
	private int textColor;

	/** 可选的图标图片，用于底部标签。 */
	private Image icon;

	/** 与图标一起绘制的文本标签（若 {@code icon} 不为 null）。 */
	private String iconLabel;

	/** 图标源裁剪框的 X 偏移。 */
	private short iconSrcX;

	/** 图标源裁剪框的 Y 偏移。 */
	private short iconSrcY;

	/** 图标源裁剪框的宽度。 */
	private short iconSrcWidth;

	/** 图标源裁剪框的高度。 */
	private short iconSrcHeight;

	/** 图标标签的间距。通过 {@code setIconGap} 设置。 */
	private short iconGap;

	/** 图标标签水平居中后的 X 偏移；为 0 时在下一次绘制时重新计算。 */
	private short iconLabelX;

	/** 图标文本的渲染颜色 (RGB)。通过 {@code setIconColor} 设置。 */
	private int iconColor;

	/** 若 {@code > 0}，渲染循环在该毫秒数后自动结束。 */
	private int blinkDelay;

	/** 自动关闭计时的起始时间戳；为 0 表示尚未开始计时。 */
	private long blinkStart;

	/**
	 * 构造一个新的横幅面板，绑定到指定宿主。
	 *
	 * @param host  管理此面板渲染的宿主
	 */
	public BannerPanel(GameHost host)
    	{
    		this.canvas = host;
    	}

    /**
     * 设置横幅背景图片。
     *
     * @param background  背景图片
     */
    public final void setBackground(Image background)
    {
    	this.background = background;
    }

    /**
     * 设置横幅在屏幕上的左上角位置。
     *
     * @param x  左上角 X 坐标
     * @param y  左上角 Y 坐标
     */
    public final void setPosition(int x, int y)
    {
    	this.x = (short)x;
        this.y = (short)y;
    }

    /**
     * 设置文本区域。参数不被读取，始终使用固定的区域。
     *
     * @param paddingX     文本区域的水平偏移（未使用）
     * @param paddingY     文本区域的垂直偏移（未使用）
     * @param width        最大文本宽度（未使用）
     * @param height       最大文本高度（未使用）
     */
    public final void setBounds(int paddingX, int paddingY, int width, int height)
    {
    	this.paddingX = 18;
   	this.paddingY = 35;
    	this.width = 245;
    	this.height = 96;
    }

    /**
     * 设置面板渲染的富文本内容。
     *
     * @param text  要渲染的文本字符串
     */
    public final void setText(String text)
    {
    	this.text = text;
    }

    /**
     * 设置面板内部渲染文本时的默认颜色。参数不被读取，始终使用白色。
     *
     * @param color  RGB 颜色值（未使用）
     */
    public final void setTextColor(int color)
    {
    	this.textColor = 0xFFFFFF;
    }

    /**
	 * 使用阻塞事件循环渲染横幅面板，直到按下确认键。之后控制权返回到调用方。
	 * <p>
	 * 每一轮先检查确认键——若按下则重置按键状态并结束循环；若设置了自动关闭
	 * 超时且已到期，同样重置按键状态并结束循环。随后绘制背景、文本以及
	 * 可选的图标标签，刷新到屏幕并请求重绘。
	 *
	 * @throws RuntimeException  若 {@code background} 或 {@code text} 为 null
	 */
	public final void render()
	{
		// The same wrapper is reused on every pass of the loop; each frame redraws it completely,
		// background first.
		TranslatedGraphics g = this.canvas.getGraphicsWrapper();

		KeyState input = this.canvas.getKeyState();
		boolean running = true;

		while (running)
		{
			// The confirm key is checked before the timeout, but the frame below is still drawn
			// once more before the loop exits.
			if (input.consume(0x20000))
			{
				input.reset();
				this.blinkStart = 0L;
				running = false;
			}

			if (this.blinkDelay > 0)
			{
				long now = System.currentTimeMillis();
				boolean timedOut = false;

				// The first pass with a delay set only records the start time, so the timeout is
				// measured from the first frame, not from construction.
				if (this.blinkStart <= 0L)
				{
					this.blinkStart = now;
				}
				else if (now - this.blinkStart >= this.blinkDelay)
				{
					// The start time goes back to 0 so that a later render() call starts a fresh
					// countdown.
					this.blinkStart = 0L;
					timedOut = true;
				}

				if (timedOut)
				{
					input.reset();
					running = false;
				}
			}

			// The null checks run on every frame, so a missing background or text throws on the
			// first pass, before anything is drawn.
			if (this.background == null)
			{
				throw new RuntimeException("背景图片未设置");
			}

			if (this.text == null)
			{
				throw new RuntimeException("文字未设置");
			}

			g.drawImage(this.background, this.x, this.y, 20);
			g.setColor(this.textColor);
			RichTextRenderer.drawRichText(g, this.text, 1, this.x + this.paddingX, this.y + this.paddingY, this.width, this.height);

			if (this.icon != null)
			{
				Font font = g.getFont();

				// The label width is measured only once; 0 doubles as "not yet computed", so a
				// label that truly centres at offset 0 is measured again each frame.
				if (this.iconLabelX == 0)
				{
					int textWidth = GameUi.paddedTextWidth(this.iconSrcWidth, this.iconGap, this.iconLabel, font);
					// Example: width 245, measured width 85 gives paddingX 18 + (160 >> 1) = 98.
					// Subtraction binds tighter than the shift.
					this.iconLabelX = (short)(this.paddingX + (this.width - textWidth >> 1));
				}

				// The label sits on the bottom edge of the text area: its top is paddingY + height
				// - iconSrcHeight, so 35 + 96 - 27 = 104 below the banner top.
				GameUi.drawStretchedLabel(g, this.icon, this.iconSrcX, this.iconSrcY, this.iconSrcWidth, this.iconSrcHeight, this.iconGap, this.iconLabel, this.x + this.iconLabelX, this.y + this.paddingY + this.height - this.iconSrcHeight, this.iconColor);
			}

			this.canvas.flushGraphics();
			this.canvas.repaintScreen();
		}
	}

	/**
     * 关闭自动关闭超时。参数不被读取。
     *
     * @param unused  未使用
     */
    public final void resetBlink(int unused)
    {
    	this.blinkDelay = 0;
    }

    /**
     * 设置横幅底部可选图标的图片。裁剪参数不被读取，始终使用固定的源裁剪框。
     *
     * @param image  图标图片
     * @param srcX   源裁剪框的 X 偏移（未使用）
     * @param srcY   源裁剪框的 Y 偏移（未使用）
     * @param srcW   源裁剪框的宽度（未使用）
     * @param srcH   源裁剪框的高度（未使用）
     */
    public final void setIcon(Image image, short srcX, short srcY, short srcW, short srcH)
    {
    	this.icon = image;
    	this.iconSrcX = 60;
    	this.iconSrcY = 0;
    	this.iconSrcWidth = 60;
    	this.iconSrcHeight = 27;
    }

    /**
     * 设置与图标一起显示的文本，并使其居中位置在下一次绘制时重新计算。
     *
     * @param label  要显示的文本
     */
    public final void setIconLabel(String label)
    {
    	this.iconLabel = label;
    	this.iconLabelX = 0;
    }

    /**
     * 设置图标标签的间距。参数不被读取，始终使用固定值。
     *
     * @param gap  间距（未使用）
     */
    public final void setIconGap(short gap)
    {
    	this.iconGap = 5;
    }

    /**
     * 设置图标标签文本的颜色。参数不被读取，始终使用白色。
     *
     * @param color  RGB 颜色值（未使用）
     */
    public final void setIconColor(int color)
    {
    	this.iconColor = 0xFFFFFF;
    }
}
