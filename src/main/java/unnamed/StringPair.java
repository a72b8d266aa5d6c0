package unnamed;

/**
 * 可变的双字符串容器，扩展自 {@code Positioned}，继承其结果码。
 * <p>
 * 存储一对字符串字段，语义取决于使用者。
 */
public final class StringPair extends Positioned
{
	/**
	 * 第一个字符串字段（语义取决于使用者）。
	 * 默认为 {@code null}。
	 */
	private String first;

	/**
	 * 第二个字符串字段（语义取决于使用者）。
	 * 默认为 {@code null}。
	 */
	private String second;

	/**
	 * 创建一个新的 {@code StringPair}，两个字段都设置为 {@code null}。
	 */
	public StringPair()
	{
		// These assignments only repeat the field defaults; both fields are null until their
		// setters run.
		this.first = null;
		this.second = null;
	}

	/**
	 * 获取第一个字符串字段。
	 *
	 * @return 第一个字段的当前值
	 */
	public final String getFirst()
	{
		return this.first;
	}

	/**
	 * 设置第一个字符串字段。
	 *
	 * @param first 要存储的新值
	 */
	public final void setFirst(String first)
	{
		// The reference is stored as given, and null is accepted.
		this.first = first;
	}

	/**
	 * 获取第二个字符串字段。
	 *
	 * @return 第二个字段的当前值
	 */
	public final String getSecond()
	{
		return this.second;
	}

	/**
	 * 设置第二个字符串字段。
	 *
	 * @param second 要存储的新值
	 */
	public final void setSecond(String second)
	{
		this.second = second;
	}
}
