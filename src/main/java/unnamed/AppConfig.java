package unnamed;

/**
 * 从 JAD 读取的计费代码和排行榜标识。
 */
public final class AppConfig
{
	/** 充值计费代码。 */
	public String fee100;
	/**
	 * More recharge fee codes of the same kind as fee100.
	 */
	public String fee200;
	public String fee500;
	public String fee1000;

	/** 上报分数用的排行榜标识。 */
	public String rankId;
}
