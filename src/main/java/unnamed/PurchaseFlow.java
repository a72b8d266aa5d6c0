/*
 * Shows a blocking recharge menu of four amounts on the host canvas. Each pass of the loop handles
 * at most one key, then redraws the box and flushes it. Choosing an amount sends its fee code to
 * GameClient.recharge and puts the outcome into the plain dialog.
 */
package unnamed;

/**
 * 充值流程：在四档充值金额中选择一档，向平台充值，并显示平台的答复。
 * <p>
 * {@code run()} 是阻塞循环：上下键选择金额，确认键充值，返回键离开。
 */
public final class PurchaseFlow
{
	private static final String[] AMOUNTS = { "100", "200", "500", "1000" };

	private GameHost canvas;

	/** 当前选中的金额档位。 */
	private int selected;

	public PurchaseFlow(GameHost host)
	{
		this.canvas = host;
	}

	public final void run()
	{
		// The fee codes are read from the config once and line up index by index with AMOUNTS.
		String[] feeCodes = { GameClient.config.fee100, GameClient.config.fee200, GameClient.config.fee500, GameClient.config.fee1000 };
		TranslatedGraphics g = this.canvas.getGraphicsWrapper();
		KeyState input = this.canvas.getKeyState();
		int width = 300;
		int height = 220;
		// Subtraction binds tighter than the shift, so this centres the box: a 640-wide screen
		// gives (640 - 300) / 2 = 170.
		int x = this.canvas.getWidth() - width >> 1;
		int y = this.canvas.getHeight() - height >> 1;

		while (true)
		{
			if (input.consume(0x40000))
			{
				input.reset();
				return;
			}
			else if (input.consume(0x1000))
			{
				// Adding the length before the modulo keeps the index non-negative: from 0 it
				// wraps to 3, the 1000 entry.
				this.selected = (this.selected + AMOUNTS.length - 1) % AMOUNTS.length;
			}
			else if (input.consume(0x2000))
			{
				this.selected = (this.selected + 1) % AMOUNTS.length;
			}
			else if (input.consume(0x20000))
			{
				input.reset();
				showAnswer(feeCodes[this.selected]);
				return;
			}

			StringBuffer text = new StringBuffer("请选择充值金额:");
			for (int i = 0; i < AMOUNTS.length; i++)
			{
				text.append("#r").append(i == this.selected ? "#Y> " : "#W  ").append("充值").append(AMOUNTS[i]);
			}
			g.setColor(0x604020);
			g.fillRect(x, y, width, height);
			GameUi.drawColoredFrame(g, x, y, width, height, 3, 0xFFFFFF);
			RichTextRenderer.drawRichText(g, text.toString(), 8, x + 20, y + 20, width - 40, height - 40);
			this.canvas.flushGraphics();
		}
	}

	/**
	 * 充值并在普通对话框中显示平台的答复：成功时显示新的余额，否则显示平台的说明。
	 */
	private void showAnswer(String feeCode)
	{
		BannerPanel dialog = DialogManager.getInstance().getPlainDialog();
		// An exception from the call lands in the catch below with its message, and the dialog is
		// rendered in every case.
		try
		{
			LabeledValue answer = GameClient.recharge(feeCode, "充值", "");
			if (answer == null)
			{
				dialog.setText("充值失败, 无法连接平台");
			}
			else if (answer.getCode() == 0)
			{
				dialog.setText("充值成功, 余额: " + answer.getValue());
			}
			else
			{
				dialog.setText(answer.getLabel());
			}
		}
		catch (Exception e)
		{
			dialog.setText("充值失败, 原因: " + e.getMessage());
		}
		dialog.render();
	}
}
