package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 平台应答的 XML 拉取解析器，基于 kXML 2；解析错误转为 {@link ServiceException}。
 */
public final class XmlParser
{
	private final KXmlParser parser = new KXmlParser();

	public final void setInput(InputStream in, String encoding) throws IOException, ServiceException
	{
		try
		{
			parser.setInput(in, encoding);
		}
		catch (XmlPullParserException e)
		{
			throw new ServiceException(e.getMessage());
		}
	}

	/** 1 文档结束, 2 开始标签, 3 结束标签。 */
	public final int getEventType() throws IOException, ServiceException
	{
		try
		{
			return parser.getEventType();
		}
		catch (XmlPullParserException e)
		{
			throw new ServiceException(e.getMessage());
		}
	}

	public final String getName()
	{
		return parser.getName();
	}

	public final String nextText() throws IOException, ServiceException
	{
		try
		{
			return parser.nextText();
		}
		catch (XmlPullParserException e)
		{
			throw new ServiceException(e.getMessage());
		}
	}

	public final int next() throws IOException, ServiceException
	{
		try
		{
			return parser.next();
		}
		catch (XmlPullParserException e)
		{
			throw new ServiceException(e.getMessage());
		}
	}
}
