package unnamed;

import java.util.Random;

/**
 * 委托给 {@link java.util.Random} 的随机数工具类。
 * <p>
 * 保持单个共享的伪随机数生成器实例（未指定种子）。
 * <p>
 * <strong>用法：</strong>
 * <ul>
 *   <li>{@code randomInt(max)} -- 返回 {@code [0, max)} 区间内的整数</li>
 *   <li>{@code randomIntBounded(unused, max)} -- 同样返回 {@code [0, max)} 区间内的整数，第一个参数被忽略</li>
 * </ul>
 */
public final class RandomUtil
{
	/**
	 * 此类的共享 {@link Random} 实例。
	 */
	private static Random random = new Random();

	/**
	 * 使用共享随机数生成器返回 {@code [0, max)} 区间内的随机整数。
	 *
	 * @param max 上界（不包含）
	 * @return 0 到 (max - 1) 之间的随机整数
	 */
	public static int randomInt(int max)
	{
		// max must be positive; Random.nextInt throws IllegalArgumentException for zero or
		// negative values.
		return random.nextInt(max);
	}

    /**
     * 返回 {@code [0, max)} 区间内的伪随机整数。第一个参数被忽略。
     *
     * @param unused  未使用
     * @param max     上界（不包含）
     * @return 0 到 (max - 1) 之间的随机整数
     */
    public static int randomIntBounded(int unused, int max)
    {
        // Shares the same generator with randomInt, so calls to either advance one common
        // sequence.
        return random.nextInt(max);
    }
}
