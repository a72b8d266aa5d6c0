package unnamed;

/**
 * 带整数索引的基类，供列表条目等继承。
 */
public class Positioned
{
	/** 此节点的整数标识符。 */
	private int index;

	/**
	 * 获取此项目的索引。
	 */
	public final int getIndex()
	{
		// Defaults to 0 until setIndex is called.
		return this.index;
	}

	/**
	 * 设置此项目的索引。
	 */
	public final void setIndex(int index)
	{
		this.index = index;
	}
}
