/*
 * Draws a string with embedded '#' markup inside a box, collecting plain characters in a 64-slot
 * buffer and drawing it with drawString whenever the color changes, a line breaks, the buffer
 * fills or the width is reached. Position is tracked by drawX and drawY plus lineWidth, the pixel
 * width already used on the current line, measured with the graphics' font. Color codes change the
 * graphics color in place and nothing restores it, so the last color set stays on the graphics
 * after the call. The '#b' gradient state lives in one static instance, so it carries over between
 * calls.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * 富文本标记渲染器。支持用于颜色和布局的内联转义序列 ({@code #})。
 *
 * <p>渲染流程 ({@link #drawRichText}):</p>
 * <ol>
 *   <li>逐字符遍历输入字符串。</li>
 *   <li>普通文本字符累积到缓冲区，直到遇到标记序列或换行。</li>
 *   <li>遇到标记序列时，解析并应用（颜色变更、换行、渐变颜色等）。</li>
 *   <li>缓冲区在颜色改变、换行之前，或缓冲区满 64 个字符时绘制并清空。</li>
 * </ol>
 *
 * <p>支持的 {@code #} 标记序列：</p>
 * <ul>
 *   <li>{@code ##} — 字面量 #（action 5）</li>
 *   <li>{@code #W} / {@code #Y} / {@code #R} / {@code #G} / {@code #B} / {@code #K} — 白、黄、红、绿、蓝、黑（action 1）</li>
 *   <li>{@code #cRRGGBB} — 自定义 RGB 颜色（action 1，6 位十六进制）</li>
 *   <li>{@code #b} — 渐变颜色，每次调用向目标颜色推进一步（action 2）</li>
 *   <li>{@code #n} — 恢复为调用时的颜色（action 3）</li>
 *   <li>{@code #r} — 换行（action 4）</li>
 *   <li>{@code #aa} / {@code #ax} / {@code #ay} — 记录当前绘制位置的 x 和 y、x、y 作为锚点（actions 6/7/8）</li>
 *   <li>{@code #sa<数值>E} / {@code #sx<数值>E} / {@code #sy<数值>E} — 同样映射到 actions 6/7/8，读取的数值不参与定位</li>
 * </ul>
 * 未识别的标记按普通字符输出 {@code #}。
 */
public final class RichTextRenderer
{
	/** 渐变颜色的当前值，由 {@code #b} 每次调用修改一次。 */
	private int currentColor = -1;

	/** 渐变颜色的目标值；为 -1 表示尚未初始化。 */
	private int baseColor = -1;

	/** 单例渲染器实例，保存渐变颜色状态。 */
	private static RichTextRenderer instance = new RichTextRenderer();

	/**
	 * 在 {@code (x, y)} 处在 {@code width x height} 的边界内渲染富文本字符串。
	 * 当绘制行的 y 坐标达到 {@code y + height} 时渲染提前停止。
	 *
	 * @param graphics    目标图形上下文
	 * @param text        富文本字符串，可选包含转义标记；为 null 时不绘制
	 * @param lineSpacing 除字体高度外的每行额外垂直间距（像素）
	 * @param x           左侧边界（像素）
	 * @param y           上方边界（像素）
	 * @param width       可用宽度（像素）
	 * @param height      可用高度（像素）
	 */
	public static void drawRichText(TranslatedGraphics graphics, String text, int lineSpacing, int x, int y, int width, int height)
	{
		if (text != null)
		{
			// The color on entry is kept so that '#n' can return to it.
			int defaultColor = graphics.getColor();
			Font font = graphics.getFont();
			int length = text.length();
			int drawX = x;
			int drawY = y;
			int charWidth = 0;
			int lineHeight = font.getHeight();
			int lineWidth = 0;
			int pos = 0;
			char[] buffer = new char[64];
			int bufferLength = 0;
			// 由 #a / #s 标记记录的锚点
			int anchorX = x;
			// The anchors start at the box's top-left corner until an '#a' or '#s' code records
			// the current draw position.
			int anchorY = y;

			while (pos < length)
			{
				char ch = text.charAt(pos);
				pos++;

				if ('#' == ch)
				{
					// pos already points past '#', so code is the character right after it, and
					// each case's skip counts from code's own index; for "#R", skip 1 moves pos
					// past 'R'.
					char code = text.charAt(pos);
					int value = 0;
					int skip;
					int action;

					switch (code)
					{
						case '#':
							skip = 1;
							action = 5;
							value = 35;
							break;
						case 'B':
							skip = 1;
							action = 1;
							value = 0x0000FF;
							break;
						case 'G':
							skip = 1;
							action = 1;
							value = 0x00FF00;
							break;
						case 'K':
							skip = 1;
							action = 1;
							value = 0;
							break;
						case 'R':
							skip = 1;
							action = 1;
							value = 0xFF0000;
							break;
						case 'W':
							skip = 1;
							action = 1;
							value = 0xFFFFFF;
							break;
						case 'Y':
							skip = 1;
							action = 1;
							value = 0xFFFF00;
							break;
						case 'a':
						{
							char next = text.charAt(pos + 1);

							if (next == 'a')
							{
								skip = 2;
								action = 6;
								break;
							}

							if (next == 'x')
							{
								skip = 2;
								action = 7;
								break;
							}

							if (next == 'y')
							{
								skip = 2;
								action = 8;
								break;
							}

							// An unmatched "#a" or "#s" pair falls back to action 0, like an
							// unknown code.
							skip = 0;
							action = 0;
							break;
						}
						case 'b':
							skip = 1;
							action = 2;
							break;
						case 'c':
							skip = 7;
							action = 1;
							// The six hex digits follow 'c', so "#c00FF00" gives 0x00FF00, and
							// skip 7 covers 'c' plus the digits.
							value = Integer.parseInt(text.substring(pos + 1, pos + 1 + 6), 16);
							break;
						case 'n':
							skip = 1;
							action = 3;
							break;
						case 'r':
							skip = 1;
							action = 4;
							break;
						case 's':
						{
							char next = text.charAt(pos + 1);

							if (next == 'a')
							{
								action = 6;
								// The number runs from just after the two code letters up to the
								// next 'E'.
								int end = text.indexOf('E', pos + 2);
								value = Integer.parseInt(text.substring(pos + 2, end));
								// Example: "#sx12E" with pos at 's' gives end = pos + 4, so skip =
								// 5; this moves pos one past the 'E'.
								skip = end - pos + 1;
								break;
							}

							if (next == 'x')
							{
								action = 7;
								int end = text.indexOf('E', pos + 2);
								value = Integer.parseInt(text.substring(pos + 2, end));
								skip = end - pos + 1;
								break;
							}

							if (next == 'y')
							{
								action = 8;
								int end = text.indexOf('E', pos + 2);
								value = Integer.parseInt(text.substring(pos + 2, end));
								skip = end - pos + 1;
								break;
							}

							skip = 0;
							action = 0;
							break;
						}
						default:
							skip = 0;
							action = 0;
							break;
					}

					// Actions that change color or position first draw the buffer, so earlier text
					// keeps its color and place; drawX then becomes x + lineWidth because
					// lineWidth already includes the drawn characters.
					if (action == 1)
					{
						if (bufferLength > 0)
						{
							graphics.drawString(new String(buffer, 0, bufferLength), drawX, drawY, 20);
							bufferLength = 0;
							drawX = x + lineWidth;
						}

						graphics.setColor(value);
						pos += skip;
					}
					else if (action == 2)
					{
						if (bufferLength > 0)
						{
							graphics.drawString(new String(buffer, 0, bufferLength), drawX, drawY, 20);
							bufferLength = 0;
							drawX = x + lineWidth;
						}

						pos += skip;

						// A baseColor of -1 means the gradient has not started; the first '#b'
						// seeds currentColor from the graphics color and sets the target to 0.
						if (instance.baseColor == -1)
						{
							instance.currentColor = graphics.getColor();
							instance.baseColor = 0;
						}

						// While the target is 0, currentColor goes to GameUi.blendColor with step
						// -16; once its low 24 bits equal the target, the target becomes the
						// graphics' current color and later calls use step +16 until it matches
						// again, which resets the target to 0.
						if (instance.baseColor == 0)
						{
							instance.currentColor = GameUi.blendColor(instance.currentColor, -16, instance.baseColor);
							if ((instance.currentColor & 0xFFFFFF) == (instance.baseColor & 0xFFFFFF))
							{
								instance.baseColor = graphics.getColor();
							}
						}
						else
						{
							instance.currentColor = GameUi.blendColor(instance.currentColor, 16, instance.baseColor);
							if ((instance.currentColor & 0xFFFFFF) == (instance.baseColor & 0xFFFFFF))
							{
								instance.baseColor = 0;
							}
						}

						graphics.setColor(instance.currentColor);
					}
					else if (action == 3)
					{
						if (bufferLength > 0)
						{
							graphics.drawString(new String(buffer, 0, bufferLength), drawX, drawY, 20);
							bufferLength = 0;
							drawX = x + lineWidth;
						}

						// '#n' restores the color captured on entry, not the color set by the
						// previous markup.
						graphics.setColor(defaultColor);
						pos += skip;
					}
					else if (action == 4)
					{
						if (bufferLength > 0)
						{
							graphics.drawString(new String(buffer, 0, bufferLength), drawX, drawY, 20);
							bufferLength = 0;
						}

						// Like '\n', '#r' returns to the left edge and moves drawY down by the
						// font height plus lineSpacing.
						lineWidth = 0;
						drawX = x;
						drawY += lineHeight + lineSpacing;
						pos += skip;
					}
					else if (action == 5)
					{
						// '##' puts a literal '#' into the buffer and counts its width like any
						// other character.
						buffer[bufferLength++] = '#';
						charWidth = font.charWidth('#');
						lineWidth += charWidth;
						pos += skip;
					}
					else if (action == 10)
					{
						if (bufferLength > 0)
						{
							graphics.drawString(new String(buffer, 0, bufferLength), drawX, drawY, 20);
							bufferLength = 0;
							drawX = x + lineWidth;
						}

						if (anchorX + value < width)
						{
							lineWidth = value + (anchorX - x);
							drawX = anchorX + value;
						}

						pos += skip;
					}
					else if (action == 11)
					{
						if (bufferLength > 0)
						{
							graphics.drawString(new String(buffer, 0, bufferLength), drawX, drawY, 20);
							bufferLength = 0;
							drawX = x + lineWidth;
						}

						if (anchorY + value < height)
						{
							drawY = anchorY + value;
						}

						pos += skip;
					}
					else if (action == 9)
					{
						if (bufferLength > 0)
						{
							graphics.drawString(new String(buffer, 0, bufferLength), drawX, drawY, 20);
							bufferLength = 0;
							drawX = x + lineWidth;
						}

						if (anchorX + value < width && anchorY + value < height)
						{
							lineWidth = value + (anchorX - x);
							drawX = anchorX + value;
							drawY = anchorY + value;
						}

						pos += skip;
					}
					else if (action == 7)
					{
						// Anchor codes only record the current draw position; they never move it.
						anchorX = drawX;
						pos += skip;
					}
					else if (action == 8)
					{
						anchorY = drawY;
						pos += skip;
					}
					else if (action == 6)
					{
						anchorX = drawX;
						anchorY = drawY;
						pos += skip;
					}
					else if (action == 0)
					{
						// For an unknown code only '#' is emitted; pos is not advanced, so the
						// code character is read as ordinary text on the next pass.
						buffer[bufferLength++] = ch;
						charWidth = font.charWidth(ch);
						lineWidth += charWidth;
					}
				}
				else if ('\r' != ch)
				{
					// '\r' is skipped entirely, so "\r\n" breaks the line only once.
					if ('\n' == ch)
					{
						if (bufferLength > 0)
						{
							graphics.drawString(new String(buffer, 0, bufferLength), drawX, drawY, 20);
							bufferLength = 0;
						}

						lineWidth = 0;
						drawX = x;
						drawY += lineHeight + lineSpacing;
					}
					else
					{
						buffer[bufferLength++] = ch;
						charWidth = font.charWidth(ch);
						lineWidth += charWidth;

						if (bufferLength >= buffer.length && lineWidth <= width)
						{
							// A full buffer is drawn and emptied, so the 64-slot array never
							// overflows. When this character also passes the width, the wrap
							// below draws the buffer instead.
							graphics.drawString(new String(buffer), drawX, drawY, 20);
							bufferLength = 0;
							drawX = x + lineWidth;
						}
					}
				}

				// This check runs after every character or code. With width 100, lineWidth 96 and
				// a 6-pixel character, lineWidth becomes 102, so the buffer minus that character
				// is drawn and the character starts the next line with lineWidth 6. Exactly 100
				// draws everything and starts an empty line.
				if (lineWidth >= width)
				{
					if (lineWidth > width)
					{
						// 超出宽度的最后一个字符移到下一行
						graphics.drawString(new String(buffer, 0, bufferLength - 1), drawX, drawY, 20);
						bufferLength = 0;
						buffer[bufferLength++] = ch;
						lineWidth = charWidth;
						drawX = x;
						drawY += lineHeight + lineSpacing;
					}
					else
					{
						graphics.drawString(new String(buffer, 0, bufferLength), drawX, drawY, 20);
						bufferLength = 0;
						lineWidth = 0;
						drawX = x;
						drawY += lineHeight + lineSpacing;
					}
				}

				// Rendering stops once drawY reaches the bottom edge; with y 35 and height 96,
				// that happens at drawY 131.
				if (drawY >= y + height)
				{
					break;
				}
			}

			// The final draw runs only when the whole string was read, so characters still
			// buffered after an early height cutoff are not drawn.
			if (pos >= length && bufferLength > 0)
			{
				graphics.drawString(new String(buffer, 0, bufferLength), drawX, drawY, 20);
			}
		}
	}

}
