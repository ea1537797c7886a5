// Stand-in for HTTPClient.AuthorizationHandler (HTTPClient library, not served with https): answers
// a server's (401) or proxy's (407) authorization challenge with the credentials to send, or null.
package HTTPClient;

import java.io.IOException;

public interface AuthorizationHandler
{
	AuthorizationInfo getAuthorization(AuthorizationInfo challenge, RoRequest req, RoResponse resp)
			throws AuthSchemeNotImplException, IOException;
}
