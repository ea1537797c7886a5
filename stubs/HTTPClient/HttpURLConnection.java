// Stand-in for HTTPClient.HttpURLConnection (HTTPClient library; the served 0.3-3 build speaks no
// https): a java.net.HttpURLConnection that goes through HTTPConnection's proxy and SSL settings,
// handing each call on to the JDK's connection for the URL.
package HTTPClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;

public class HttpURLConnection extends java.net.HttpURLConnection
{
	private final java.net.HttpURLConnection con;

	public HttpURLConnection(URL url) throws ProtocolNotSuppException, IOException
	{
		super(url);
		if (!url.getProtocol().equalsIgnoreCase("http") && !url.getProtocol().equalsIgnoreCase("https"))
		{
			throw new ProtocolNotSuppException("Unsupported protocol '" + url.getProtocol() + "'");
		}
		con = HTTPConnection.open(url);
	}

	public void setRequestMethod(String method) throws ProtocolException
	{
		con.setRequestMethod(method);
	}

	public void setDoOutput(boolean dooutput)
	{
		con.setDoOutput(dooutput);
	}

	public void setUseCaches(boolean usecaches)
	{
		con.setUseCaches(usecaches);
	}

	public void setRequestProperty(String key, String value)
	{
		con.setRequestProperty(key, value);
	}

	public void connect() throws IOException
	{
		con.connect();
		connected = true;
	}

	public OutputStream getOutputStream() throws IOException
	{
		return con.getOutputStream();
	}

	public InputStream getInputStream() throws IOException
	{
		return con.getInputStream();
	}

	public boolean usingProxy()
	{
		return con.usingProxy();
	}

	public void disconnect()
	{
		con.disconnect();
	}
}
