// Stand-in for HTTPClient.CookiePolicyHandler (HTTPClient library, not served with https): decides
// which cookies a server sets are kept, and which kept cookies are sent.
package HTTPClient;

public interface CookiePolicyHandler
{
	boolean acceptCookie(Cookie cookie, RoRequest req, RoResponse resp);

	boolean sendCookie(Cookie cookie, RoRequest req);
}
