package unnamed;

/**
 * 具有数值和标签文本的条目。
 * <p>
 * 扩展 {@code Positioned}，继承其结果码。
 */
public final class LabeledValue extends Positioned
{
	/** 数值。 */
	private int value;

	/** 标签文本。 */
	private String label;

	/**
	 * 获取当前值。
	 *
	 * @return 数值
	 */
	public final int getValue()
	{
		// The value is 0 until set. No range is enforced.
		return this.value;
	}

	/**
	 * 设置当前值。
	 *
	 * @param value 数值
	 */
	public final void setValue(int value)
	{
		this.value = value;
	}

	/**
	 * 获取标签文本。
	 *
	 * @return 标签字符串
	 */
	public final String getLabel()
	{
		// Null until setLabel is called; callers must handle a null label.
		return this.label;
	}

	/**
	 * 设置标签文本。
	 *
	 * @param label 标签字符串
	 */
	public final void setLabel(String label)
	{
		this.label = label;
	}
}
