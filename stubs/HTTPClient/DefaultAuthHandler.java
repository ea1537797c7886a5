// Stand-in for HTTPClient.DefaultAuthHandler (HTTPClient library, not served with https): answers
// Basic challenges with the user name and password its prompter gives; other schemes are refused.
package HTTPClient;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class DefaultAuthHandler implements AuthorizationHandler
{
	private static AuthorizationPrompter prompter = null;

	/** Sets who gives the user name and password; returns the previous one. */
	public static synchronized AuthorizationPrompter setAuthorizationPrompter(AuthorizationPrompter prompt)
	{
		AuthorizationPrompter prev = prompter;
		prompter = prompt;
		return prev;
	}

	public AuthorizationInfo getAuthorization(AuthorizationInfo challenge, RoRequest req, RoResponse resp)
			throws AuthSchemeNotImplException, IOException
	{
		if (!challenge.getScheme().equalsIgnoreCase("Basic"))
		{
			throw new AuthSchemeNotImplException(challenge.getScheme());
		}
		NVPair answer;
		synchronized (DefaultAuthHandler.class)
		{
			if (prompter == null)
			{
				return null;
			}
			answer = prompter.getUsernamePassword(challenge, resp.getStatusCode() == 407);
		}
		if (answer == null)
		{
			return null;
		}
		String token = Base64.getEncoder().encodeToString((answer.getName() + ":" + answer.getValue()).getBytes(StandardCharsets.UTF_8));
		return new AuthorizationInfo(challenge.getHost(), challenge.getPort(), challenge.getScheme(), challenge.getRealm(), token);
	}

	public AuthorizationInfo fixupAuthInfo(AuthorizationInfo info, RoRequest req, AuthorizationInfo challenge, RoResponse resp)
			throws AuthSchemeNotImplException
	{
		return info;
	}
}
