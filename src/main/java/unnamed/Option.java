/*
 * Holds one list entry: a title string, a description string, and two integer fields named order
 * and priority, each read and written through plain accessors.
 */
package unnamed;

/**
 * 列表中的选项。一个 {@code Option} 持有标签、描述文本和两个整数属性。
 */
public final class Option
{
	/** 短标签文本。 */
	private String title;
	/** 描述文本。 */
	private String description;
	/** 排序索引。 */
	private int order;
	/** 优先级权重。 */
	private int priority;

	/** 创建一个空白选项。 */
	public Option()
	{
		// These assignments repeat Java's field defaults, so getTitle and getDescription return
		// null, and getOrder and getPriority return 0, until their setters run.
		this.title = null;
		this.description = null;
		this.order = 0;
		this.priority = 0;
	}

	/** 获取此选项的标签文本。 */
	public final String getTitle()
	{
		return this.title;
	}

	/** 设置此选项的标签文本。 */
	public final void setTitle(String title)
	{
		this.title = title;
	}

	/** 获取描述文本。 */
	public final String getDescription()
	{
		return this.description;
	}

	/** 设置描述文本。 */
	public final void setDescription(String description)
	{
		this.description = description;
	}

	/** 获取排序索引。 */
	public final int getOrder()
	{
		return this.order;
	}

	/** 设置排序索引。默认为 0。 */
	public final void setOrder(int order)
	{
		this.order = order;
	}

	/** 获取优先级权重。 */
	public final int getPriority()
	{
		return this.priority;
	}

	/** 设置优先级权重。默认为 0。 */
	public final void setPriority(int priority)
	{
		this.priority = priority;
	}
}
