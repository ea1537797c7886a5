// Stand-in for HTTPClient.CookieModule (HTTPClient library, not served with https): keeps the cookies
// servers set, one store per connection context, and sends them back, as the policy handler allows.
package HTTPClient;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CookieModule
{
	private static CookiePolicyHandler policy = null;
	private static final Map stores = new HashMap();

	/** Sets the handler that decides which cookies are kept and sent; returns the previous one. */
	public static synchronized CookiePolicyHandler setCookiePolicyHandler(CookiePolicyHandler handler)
	{
		CookiePolicyHandler prev = policy;
		policy = handler;
		return prev;
	}

	private static synchronized CookieStore store(Object context)
	{
		CookieStore store = (CookieStore) stores.get(context);
		if (store == null)
		{
			store = new CookieManager().getCookieStore();
			stores.put(context, store);
		}
		return store;
	}

	/** The Cookie header value for a request to the URI in the context, or null. */
	static String cookieHeader(Object context, java.net.URI uri, RoRequest req)
	{
		StringBuilder sb = new StringBuilder();
		List cookies = store(context).get(uri);
		for (int i = 0; i < cookies.size(); i++)
		{
			HttpCookie c = (HttpCookie) cookies.get(i);
			String path = c.getPath() == null ? "/" : c.getPath();
			String reqPath = uri.getPath() == null || uri.getPath().length() == 0 ? "/" : uri.getPath();
			if (!reqPath.startsWith(path) || (c.getSecure() && !"https".equalsIgnoreCase(uri.getScheme())))
			{
				continue;
			}
			CookiePolicyHandler h = policy;
			if (h != null && !h.sendCookie(new Cookie(c), req))
			{
				continue;
			}
			sb.append(sb.length() == 0 ? "" : "; ").append(c.getName()).append('=').append(c.getValue());
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	/** Keeps the cookies of the response's Set-Cookie headers that the policy handler accepts. */
	static void addCookies(Object context, java.net.URI uri, List setCookies, RoRequest req, RoResponse resp)
	{
		if (setCookies == null)
		{
			return;
		}
		for (int i = 0; i < setCookies.size(); i++)
		{
			List parsed;
			try
			{
				parsed = HttpCookie.parse((String) setCookies.get(i));
			}
			catch (IllegalArgumentException e)
			{
				continue;
			}
			for (int j = 0; j < parsed.size(); j++)
			{
				HttpCookie c = (HttpCookie) parsed.get(j);
				if (c.getPath() == null)
				{
					String p = uri.getPath() == null ? "" : uri.getPath();
					c.setPath(p.lastIndexOf('/') > 0 ? p.substring(0, p.lastIndexOf('/')) : "/");
				}
				CookiePolicyHandler h = policy;
				if (h == null || h.acceptCookie(new Cookie(c), req, resp))
				{
					store(context).add(uri, c);
				}
			}
		}
	}
}
