// Stand-in for HTTPClient.NTLMAuthorizationHandler, which the served HTTPClient 0.3-3 jar lacks: the
// HTTPClient authorization handler that also answers NTLM challenges. The NTLM messages are made
// by Apache HttpClient 4.5's NTLMScheme; Basic and Digest go to HTTPClient's DefaultAuthHandler.
package HTTPClient;

import org.apache.http.auth.NTCredentials;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpRequest;

import java.io.IOException;

public class NTLMAuthorizationHandler extends DefaultAuthHandler
{
	private static AuthorizationPrompter prompter = null;

	/** Sets who gives the user name ("DOMAIN\\user" or "user") and password; returns the previous one. */
	public static synchronized AuthorizationPrompter setAuthorizationPrompter(AuthorizationPrompter prompt)
	{
		AuthorizationPrompter prev = prompter;
		prompter = prompt;
		DefaultAuthHandler.setAuthorizationPrompter(prompt);
		return prev;
	}

	public AuthorizationInfo getAuthorization(AuthorizationInfo challenge, RoRequest req, RoResponse resp)
			throws AuthSchemeNotImplException, IOException
	{
		if (!challenge.getScheme().equalsIgnoreCase("NTLM"))
		{
			return super.getAuthorization(challenge, req, resp);
		}
		NVPair answer;
		synchronized (NTLMAuthorizationHandler.class)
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
		String user = answer.getName();
		String domain = null;
		int slash = user.indexOf('\\');
		if (slash != -1)
		{
			domain = user.substring(0, slash);
			user = user.substring(slash + 1);
		}
		NTCredentials creds = new NTCredentials(user, answer.getValue(), null, domain);
		try
		{
			// A bare "NTLM" challenge gets the negotiate message; one carrying the server's
			// challenge message gets the authenticate message.
			NTLMScheme scheme = new NTLMScheme();
			BasicHttpRequest request = new BasicHttpRequest("GET", "/");
			scheme.processChallenge(new BasicHeader("WWW-Authenticate", "NTLM"));
			String value = scheme.authenticate(creds, request).getValue();
			if (challenge.getCookie() != null && challenge.getCookie().length() > 0)
			{
				scheme.processChallenge(new BasicHeader("WWW-Authenticate", "NTLM " + challenge.getCookie()));
				value = scheme.authenticate(creds, request).getValue();
			}
			return new AuthorizationInfo(challenge.getHost(), challenge.getPort(), challenge.getScheme(),
					challenge.getRealm(), value.substring(value.indexOf(' ') + 1));
		}
		catch (Exception e)
		{
			throw new IOException("NTLM authorization failed: " + e.getMessage());
		}
	}

	public AuthorizationInfo fixupAuthInfo(AuthorizationInfo info, RoRequest req, AuthorizationInfo challenge, RoResponse resp)
			throws AuthSchemeNotImplException
	{
		if (info.getScheme().equalsIgnoreCase("NTLM"))
		{
			return info;
		}
		return super.fixupAuthInfo(info, req, challenge, resp);
	}
}
