// Stand-in for HTTPClient.URI (HTTPClient library, not served with https): an absolute http or https
// URI, over java.net.URI.
package HTTPClient;

import java.net.URISyntaxException;

public class URI
{
	final java.net.URI uri;

	public URI(String uri) throws ParseException
	{
		try
		{
			this.uri = new java.net.URI(uri.trim());
		}
		catch (URISyntaxException e)
		{
			throw new ParseException(e.getMessage());
		}
		if (this.uri.getScheme() == null || this.uri.getHost() == null)
		{
			throw new ParseException("not an absolute URI: " + uri);
		}
	}

	URI(java.net.URI uri)
	{
		this.uri = uri;
	}

	public String getScheme()
	{
		return uri.getScheme().toLowerCase();
	}

	public String getHost()
	{
		return uri.getHost();
	}

	/** The port, or the scheme's default port when the URI names none. */
	public int getPort()
	{
		return uri.getPort() != -1 ? uri.getPort() : "https".equals(getScheme()) ? 443 : 80;
	}

	/** The path (at least "/") and the query, as sent in a request line. */
	public String getPathAndQuery()
	{
		String path = uri.getRawPath() == null || uri.getRawPath().length() == 0 ? "/" : uri.getRawPath();
		return uri.getRawQuery() == null ? path : path + "?" + uri.getRawQuery();
	}

	public String toExternalForm()
	{
		return uri.toString();
	}

	public String toString()
	{
		return toExternalForm();
	}
}
