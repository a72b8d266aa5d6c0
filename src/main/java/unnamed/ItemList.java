package unnamed;

/**
 * 选项列表：保存列数、选项数量、当前选中索引和滚动偏移，
 * 以及按数量创建的 {@link Option} 数组。
 *
 * <p>扩展 {@link Positioned}，继承其结果码。</p>
 */
public final class ItemList extends Positioned
{
	/** 列数。 */
	private int columns;

	/** 选项总数。 */
	private int count;

	/** 当前选中项的 0 基索引。 */
	private int selectedIndex;

	/** 滚动偏移。 */
	private int scrollOffset;

	/**
	 * 各槽位的选项，由 {@link #setCount(int)} 创建。
	 * 默认为 {@code null}。
	 */
	public Option[] items;

	/**
	 * 创建具有默认状态的 {@code ItemList}。选项数组默认为 {@code null}。
	 */
	public ItemList()
	{
		this.items = null;
	}

	/** 获取列数。 */
	public final int getColumns()
	{
		return this.columns;
	}

	/** 设置列数。 */
	public final void setColumns(int columns)
	{
		this.columns = columns;
	}

	/** 获取选项总数。 */
	public final int getCount()
	{
		return this.count;
	}

	/**
	 * 设置选项总数，并创建同样大小的新 {@code items} 数组。
	 */
	public final void setCount(int count)
	{
		this.count = count;
		// Every call replaces the array, so options stored earlier are lost. All slots start null
		// and must be filled before use. A negative count throws NegativeArraySizeException.
		this.items = new Option[this.count];
	}

	/** 获取当前选中项的索引。 */
	public final int getSelectedIndex()
	{
		return this.selectedIndex;
	}

	/**
	 * 设置当前选中项的 0 基索引。
	 */
	public final void setSelectedIndex(int index)
	{
		// The index is not checked against count, so it may point outside items.
		this.selectedIndex = index;
	}

	/**
	 * 获取滚动偏移。
	 */
	public final int getScrollOffset()
	{
		return this.scrollOffset;
	}

	/**
	 * 设置滚动偏移。
	 */
	public final void setScrollOffset(int offset)
	{
		this.scrollOffset = offset;
	}
}
