// Stand-in for HTTPClient.HTTPConnection (HTTPClient library; the served 0.3-3 build speaks no https):
// requests to one http or https server, sent through the JDK's java.net.HttpURLConnection and
// javax.net.ssl.HttpsURLConnection. It keeps the library's proxy setting and non-proxy list, default
// SSL socket factory, per-context cookies (CookieModule) and authorization handler (AuthorizationInfo).
// Each Get or Post is sent and its answer read in full before it returns.
package HTTPClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HTTPConnection
{
	private static final Object DEFAULT_CONTEXT = new Object();
	private static String proxyHost = null;
	private static int proxyPort = 0;
	private static final List nonProxyHosts = new ArrayList();
	private static SSLSocketFactory sslFactory = null;

	private final String protocol;
	private final String host;
	private final int port;
	private int timeout = 0;
	private Object context = DEFAULT_CONTEXT;
	private NVPair[] defaultHeaders = new NVPair[0];
	private volatile java.net.HttpURLConnection current = null;

	public HTTPConnection(String host)
	{
		this.protocol = "http";
		this.host = host;
		this.port = 80;
	}

	public HTTPConnection(String protocol, String host, int port) throws ProtocolNotSuppException
	{
		this.protocol = protocol.trim().toLowerCase();
		if (!this.protocol.equals("http") && !this.protocol.equals("https"))
		{
			throw new ProtocolNotSuppException("Unsupported protocol '" + protocol + "'");
		}
		this.host = host;
		this.port = port > 0 ? port : this.protocol.equals("https") ? 443 : 80;
	}

	public HTTPConnection(URI uri) throws ProtocolNotSuppException
	{
		this(uri.getScheme(), uri.getHost(), uri.getPort());
	}

	public HTTPConnection(URL url) throws ProtocolNotSuppException
	{
		this(url.getProtocol(), url.getHost(), url.getPort());
	}

	/** Sends every later request of every connection through this proxy (null host: none). */
	public static synchronized void setProxyServer(String host, int port)
	{
		proxyHost = host;
		proxyPort = port;
	}

	/** Requests to this host, domain (".example.com") or network ("192.168.0.0/255.255.0.0") skip the proxy. */
	public static synchronized void dontProxyFor(String host) throws ParseException
	{
		String h = host.trim().toLowerCase();
		int slash = h.indexOf('/');
		if (slash != -1 && (!isAddress(h.substring(0, slash)) || !isAddress(h.substring(slash + 1))))
		{
			throw new ParseException("Invalid network/mask: " + host);
		}
		if (!nonProxyHosts.contains(h))
		{
			nonProxyHosts.add(h);
		}
	}

	/** Whether the host (lower case) is in the non-proxy list that dontProxyFor fills. */
	public static synchronized boolean matchNonProxy(String host)
	{
		for (int i = 0; i < nonProxyHosts.size(); i++)
		{
			String entry = (String) nonProxyHosts.get(i);
			int slash = entry.indexOf('/');
			if (slash != -1)
			{
				if (isAddress(host) && inNetwork(host, entry.substring(0, slash), entry.substring(slash + 1)))
				{
					return true;
				}
			}
			else if (entry.equals(host) || (entry.startsWith(".") && host.endsWith(entry)))
			{
				return true;
			}
		}
		return false;
	}

	private static boolean isAddress(String s)
	{
		return s.matches("[0-9.]+") || (s.indexOf(':') != -1 && s.matches("[0-9a-f:.]+"));
	}

	private static boolean inNetwork(String host, String net, String mask)
	{
		try
		{
			byte[] a = InetAddress.getByName(host).getAddress();
			byte[] n = InetAddress.getByName(net).getAddress();
			byte[] m = InetAddress.getByName(mask).getAddress();
			if (a.length != n.length || a.length != m.length)
			{
				return false;
			}
			for (int i = 0; i < a.length; i++)
			{
				if ((a[i] & m[i]) != (n[i] & m[i]))
				{
					return false;
				}
			}
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/** The socket factory of every later https request. */
	public static synchronized void setDefaultSSLSocketFactory(SSLSocketFactory factory)
	{
		sslFactory = factory;
	}

	/** Connect and read timeout of the requests in milliseconds; 0 waits for ever. */
	public void setTimeout(int time)
	{
		timeout = time;
	}

	/** Requests of connections in the same context share their cookies. */
	public void setContext(Object context)
	{
		this.context = context == null ? DEFAULT_CONTEXT : context;
	}

	/** Headers sent with every request of this connection. */
	public void setDefaultHeaders(NVPair[] headers)
	{
		defaultHeaders = headers == null ? new NVPair[0] : headers;
	}

	/** Aborts the request under way, if any. */
	public void stop()
	{
		// Only the connection of the request that this object last started is disconnected, and
		// requests running at the same time overwrite that field. HTTPClient's own stop aborts
		// every request in progress on the connection and closes its socket.
		java.net.HttpURLConnection c = current;
		if (c != null)
		{
			c.disconnect();
		}
	}

	public HTTPResponse Get(String file) throws IOException, ModuleException
	{
		return Get(file, (String) null, null);
	}

	public HTTPResponse Get(String file, String query) throws IOException, ModuleException
	{
		return Get(file, query, null);
	}

	public HTTPResponse Get(String file, NVPair[] formData, NVPair[] headers) throws IOException, ModuleException
	{
		return Get(file, encode(formData), headers);
	}

	public HTTPResponse Get(String file, String query, NVPair[] headers) throws IOException, ModuleException
	{
		if (query != null && query.length() > 0)
		{
			file = (file == null ? "/" : file) + (file != null && file.indexOf('?') != -1 ? "&" : "?") + query;
		}
		return send("GET", file, null, headers);
	}

	public HTTPResponse Post(String file) throws IOException, ModuleException
	{
		return Post(file, new byte[0], null);
	}

	public HTTPResponse Post(String file, NVPair[] formData) throws IOException, ModuleException
	{
		return Post(file, formData, null);
	}

	/** Posts the form as application/x-www-form-urlencoded unless the headers name another type. */
	public HTTPResponse Post(String file, NVPair[] formData, NVPair[] headers) throws IOException, ModuleException
	{
		NVPair[] all = new NVPair[(headers == null ? 0 : headers.length) + 1];
		all[0] = new NVPair("Content-Type", "application/x-www-form-urlencoded");
		for (int i = 1; i < all.length; i++)
		{
			all[i] = headers[i - 1];
		}
		String form = encode(formData);
		return send("POST", file, (form == null ? "" : form).getBytes(StandardCharsets.ISO_8859_1), all);
	}

	public HTTPResponse Post(String file, byte[] data, NVPair[] headers) throws IOException, ModuleException
	{
		return send("POST", file, data == null ? new byte[0] : data, headers);
	}

	private static String encode(NVPair[] pairs)
	{
		if (pairs == null || pairs.length == 0)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pairs.length; i++)
		{
			if (pairs[i] == null)
			{
				continue;
			}
			sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(pairs[i].getName(), StandardCharsets.UTF_8))
					.append('=').append(URLEncoder.encode(pairs[i].getValue() == null ? "" : pairs[i].getValue(), StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	/** Opens a JDK connection to the URL through the proxy unless the host skips it, with the default SSL socket factory. */
	static java.net.HttpURLConnection open(URL url) throws IOException
	{
		Proxy proxy = Proxy.NO_PROXY;
		SSLSocketFactory factory;
		synchronized (HTTPConnection.class)
		{
			if (proxyHost != null && !matchNonProxy(url.getHost().toLowerCase()))
			{
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
			}
			factory = sslFactory;
		}
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) url.openConnection(proxy);
		if (factory != null && c instanceof HttpsURLConnection)
		{
			((HttpsURLConnection) c).setSSLSocketFactory(factory);
		}
		return c;
	}

	private HTTPResponse send(String method, String file, byte[] body, NVPair[] headers) throws IOException, ModuleException
	{
		URL url = new URL(protocol, host, port, file == null || file.length() == 0 ? "/" : file);
		java.net.URI uri;
		try
		{
			uri = url.toURI();
		}
		catch (java.net.URISyntaxException e)
		{
			throw new java.net.MalformedURLException(e.getMessage());
		}
		final String[] authHeader = new String[2];
		RoRequest req = new RoRequest() {};
		for (int round = 0;; round++)
		{
			final java.net.HttpURLConnection c = open(url);
			current = c;
			try
			{
				c.setRequestMethod(method);
				c.setConnectTimeout(timeout);
				c.setReadTimeout(timeout);
				c.setUseCaches(false);
				setHeaders(c, defaultHeaders);
				setHeaders(c, headers);
				String cookies = CookieModule.cookieHeader(context, uri, req);
				if (cookies != null)
				{
					c.setRequestProperty("Cookie", cookies);
				}
				if (authHeader[0] != null)
				{
					c.setRequestProperty(authHeader[0], authHeader[1]);
				}
				if (body != null)
				{
					c.setDoOutput(true);
					OutputStream out = c.getOutputStream();
					out.write(body);
					out.close();
				}
				final int status = c.getResponseCode();
				InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				if (in != null)
				{
					in.transferTo(data);
					in.close();
				}
				Map fields = c.getHeaderFields();
				RoResponse resp = new RoResponse() {
					public int getStatusCode()
					{
						return status;
					}
				};
				CookieModule.addCookies(context, uri, values(fields, "Set-Cookie"), req, resp);
				if ((status == 401 || status == 407) && round < 3)
				{
					AuthorizationInfo answer = authorize(values(fields, status == 401 ? "WWW-Authenticate" : "Proxy-Authenticate"), req, resp);
					if (answer != null)
					{
						authHeader[0] = status == 401 ? "Authorization" : "Proxy-Authorization";
						authHeader[1] = answer.getScheme() + " " + answer.getCookie();
						continue;
					}
				}
				URI effective;
				try
				{
					effective = new URI(c.getURL().toURI());
				}
				catch (java.net.URISyntaxException e)
				{
					effective = new URI(uri);
				}
				return new HTTPResponse(status, fields, data.toByteArray(), effective);
			}
			finally
			{
				current = null;
			}
		}
	}

	private static void setHeaders(java.net.HttpURLConnection c, NVPair[] headers)
	{
		for (int i = 0; headers != null && i < headers.length; i++)
		{
			if (headers[i] != null && headers[i].getValue() != null)
			{
				c.setRequestProperty(headers[i].getName(), headers[i].getValue());
			}
		}
	}

	private static List values(Map fields, String name)
	{
		for (Object o : fields.entrySet())
		{
			Map.Entry e = (Map.Entry) o;
			if (e.getKey() != null && name.equalsIgnoreCase((String) e.getKey()))
			{
				return (List) e.getValue();
			}
		}
		return null;
	}

	/** The handler's answer to the first challenge it knows the scheme of; null if none. */
	private AuthorizationInfo authorize(List challenges, RoRequest req, RoResponse resp) throws IOException
	{
		for (int i = 0; challenges != null && i < challenges.size(); i++)
		{
			String ch = ((String) challenges.get(i)).trim();
			int sp = ch.indexOf(' ');
			String scheme = sp == -1 ? ch : ch.substring(0, sp);
			String params = sp == -1 ? "" : ch.substring(sp + 1).trim();
			String realm = null;
			String token = null;
			int r = params.toLowerCase().indexOf("realm=");
			if (r != -1)
			{
				String v = params.substring(r + 6).trim();
				realm = v.startsWith("\"") ? v.substring(1, Math.max(1, v.indexOf('"', 1))) : v.split("[ ,]")[0];
			}
			else if (params.length() > 0 && params.indexOf('=') == -1 || params.endsWith("="))
			{
				token = params;
			}
			try
			{
				AuthorizationInfo answer = AuthorizationInfo.getAuthHandler().getAuthorization(
						new AuthorizationInfo(host, port, scheme, realm, token), req, resp);
				if (answer != null)
				{
					return answer;
				}
			}
			catch (AuthSchemeNotImplException e)
			{
				// another challenge may name a scheme the handler knows
			}
		}
		return null;
	}
}
