package unnamed;

/**
 * 平台应答格式错误时抛出的异常。
 */
public final class ServiceException extends Exception
{
	public ServiceException(String message)
	{
		super(message);
	}
}
