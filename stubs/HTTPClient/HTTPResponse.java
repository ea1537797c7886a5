// Stand-in for HTTPClient.HTTPResponse (HTTPClient library, not served with https): the answer to a
// request of an HTTPConnection, read in full when the request is made.
package HTTPClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class HTTPResponse
{
	private final int status;
	private final Map headers;
	private final byte[] data;
	private final URI effectiveURI;

	HTTPResponse(int status, Map headers, byte[] data, URI effectiveURI)
	{
		this.status = status;
		this.headers = headers;
		this.data = data;
		this.effectiveURI = effectiveURI;
	}

	public int getStatusCode() throws IOException, ModuleException
	{
		return status;
	}

	/** The value of the named header (any case), the last one where it comes more than once; null if none. */
	public String getHeader(String name) throws IOException, ModuleException
	{
		for (Object o : headers.entrySet())
		{
			Map.Entry e = (Map.Entry) o;
			if (e.getKey() != null && name.equalsIgnoreCase((String) e.getKey()))
			{
				List values = (List) e.getValue();
				return values.isEmpty() ? null : (String) values.get(values.size() - 1);
			}
		}
		return null;
	}

	public byte[] getData() throws IOException, ModuleException
	{
		return data;
	}

	public InputStream getInputStream() throws IOException, ModuleException
	{
		return new ByteArrayInputStream(data);
	}

	/** The body as text in the charset the Content-Type names (ISO-8859-1 if none). */
	public String getText() throws IOException, ModuleException, ParseException
	{
		Charset cs = StandardCharsets.ISO_8859_1;
		String type = getHeader("Content-Type");
		int at = type == null ? -1 : type.toLowerCase().indexOf("charset=");
		if (at != -1)
		{
			String name = type.substring(at + 8).split(";")[0].trim().replace("\"", "");
			try
			{
				cs = Charset.forName(name);
			}
			catch (Exception e)
			{
				throw new ParseException("unknown charset " + name);
			}
		}
		return new String(data, cs);
	}

	/** The URI the answer came from, after redirections. */
	public URI getEffectiveURI() throws IOException, ModuleException
	{
		return effectiveURI;
	}
}
