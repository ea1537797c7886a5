// Stand-in for HTTPClient.Cookie (HTTPClient library, not served with https): a cookie a server set,
// as the cookie policy handler is asked about it.
package HTTPClient;

import java.net.HttpCookie;

public class Cookie
{
	final HttpCookie cookie;

	Cookie(HttpCookie cookie)
	{
		this.cookie = cookie;
	}

}
