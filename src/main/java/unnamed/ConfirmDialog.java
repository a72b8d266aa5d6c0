/*
 * A blocking two-button confirmation drawn over the GameHost canvas. The setters configure
 * background, position, text area, button image, labels and colours; ask then loops, reading
 * KeyState and redrawing and flushing on every pass, until a confirm or cancel key ends it. The
 * selection lasts between ask calls unless reset is called.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * 确认对话框：在背景图上绘制富文本和两个按钮（默认“确定”、“取消”）。
 * <p>
 * {@code ask()} 与 {@link BannerPanel#render()} 一样是阻塞循环：左右键选择按钮，
 * 确认键返回所选按钮的序号（0 为第一个），返回键取消并返回 1。
 */
public final class ConfirmDialog
{
	private GameHost canvas;
	private Image background;
	/**
	 * The setters cast ints to short, so values outside -32768..32767 wrap.
	 */
	private short x;
	private short y;
	private String text;
	private short paddingX;
	private short paddingY;
	private short width;
	private short height;
	private int textColor;

	/** 按钮图片：左半是普通按钮，右半是选中按钮，每半 iconWidth x iconHeight。 */
	private Image icon;
	private short iconWidth;
	private short iconHeight;
	private short iconGap;
	private String[] labels;
	private int labelColor;

	/** 当前选中的按钮序号。 */
	private int selected;

	public ConfirmDialog(GameHost host)
	{
		this.canvas = host;
	}

	public final void setBackground(Image background)
	{
		this.background = background;
	}

	public final void setPosition(int x, int y)
	{
		this.x = (short)x;
		this.y = (short)y;
	}

	public final void setBounds(int paddingX, int paddingY, int width, int height)
	{
		this.paddingX = (short)paddingX;
		this.paddingY = (short)paddingY;
		this.width = (short)width;
		this.height = (short)height;
	}

	public final void setTextColor(int color)
	{
		this.textColor = color;
	}

	public final void setText(String text)
	{
		this.text = text;
	}

	public final void setIcon(Image image, int width, int height)
	{
		this.icon = image;
		this.iconWidth = (short)width;
		this.iconHeight = (short)height;
	}

	public final void setIconGap(short gap)
	{
		this.iconGap = gap;
	}

	public final void setLabels(String[] labels)
	{
		this.labels = labels;
	}

	public final void setLabelColor(int color)
	{
		this.labelColor = color;
	}

	/** 选中第一个按钮。 */
	public final void reset()
	{
		this.selected = 0;
	}

	/**
	 * 显示对话框并阻塞，直到确认或取消。
	 *
	 * @return 确认时为所选按钮序号，取消时为 1
	 */
	public final int ask()
	{
		TranslatedGraphics g = this.canvas.getGraphicsWrapper();
		KeyState input = this.canvas.getKeyState();

		while (true)
		{
			if (input.consume(0x40000))
			{
				// Clears pending key state, so the press that closed the dialog is not seen again
				// by the caller.
				input.reset();
				return 1;
			}
			else if (input.consume(0x4000))
			{
				this.selected = 0;
			}
			else if (input.consume(0x8000))
			{
				this.selected = 1;
			}
			else if (input.consume(0x20000))
			{
				input.reset();
				return this.selected;
			}

			g.drawImage(this.background, this.x, this.y, 20);
			g.setColor(this.textColor);
			RichTextRenderer.drawRichText(g, this.text, 1, this.x + this.paddingX, this.y + this.paddingY, this.width, this.height);

			// The two buttons share the bottom edge of the text area, centred in its two halves.
			Font font = g.getFont();
			// Subtraction binds before the shift, so left = x + paddingX + i * half + (half -
			// buttonWidth) / 2. With width 200 and a 60-pixel button, the offsets are 20 and 120.
			int half = this.width >> 1;
			int top = this.y + this.paddingY + this.height - this.iconHeight;
			for (int i = 0; i < 2; i++)
			{
				int buttonWidth = GameUi.paddedTextWidth(this.iconWidth, this.iconGap, this.labels[i], font);
				int left = this.x + this.paddingX + i * half + (half - buttonWidth >> 1);
				// The selected button takes the right half of the icon, the other the left half.
				int srcX = i == this.selected ? this.iconWidth : 0;
				GameUi.drawStretchedLabel(g, this.icon, srcX, 0, this.iconWidth, this.iconHeight, this.iconGap, this.labels[i], left, top, this.labelColor);
			}

			this.canvas.flushGraphics();
		}
	}
}
