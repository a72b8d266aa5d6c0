package unnamed;

/**
 * 带整数结果码的基类，供平台应答条目继承。
 */
public class Positioned
{
	/** 平台应答的结果码。 */
	private int code;

	/**
	 * 获取此项目的结果码。
	 */
	public final int getCode()
	{
		// Defaults to 0 until setResult is called.
		return this.code;
	}

	/**
	 * 设置此项目的结果码。
	 */
	public final void setResult(int code)
	{
		this.code = code;
	}
}
