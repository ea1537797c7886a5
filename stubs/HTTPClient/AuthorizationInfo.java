// Stand-in for HTTPClient.AuthorizationInfo (HTTPClient library, not served with https): one
// authorization challenge or answer (host, port, scheme, realm and the scheme's token, the
// "cookie"), and the handler that answers challenges.
package HTTPClient;

public class AuthorizationInfo
{
	private static AuthorizationHandler handler = new DefaultAuthHandler();

	private final String host;
	private final int port;
	private final String scheme;
	private final String realm;
	private final String cookie;

	public AuthorizationInfo(String host, int port, String scheme, String realm, String cookie)
	{
		this.host = host;
		this.port = port;
		this.scheme = scheme;
		this.realm = realm;
		this.cookie = cookie;
	}

	/** Sets the handler that answers challenges; returns the previous one. */
	public static synchronized AuthorizationHandler setAuthHandler(AuthorizationHandler h)
	{
		AuthorizationHandler prev = handler;
		handler = h;
		return prev;
	}

	static synchronized AuthorizationHandler getAuthHandler()
	{
		return handler;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	public String getScheme()
	{
		return scheme;
	}

	public String getRealm()
	{
		return realm;
	}

	public String getCookie()
	{
		return cookie;
	}
}
