// Stand-in for the HTTPClient NTLM handler that the served HTTPClient 0.3-3 jar lacks. It answers
// Basic and Digest challenges through the jar's DefaultAuthHandler; an NTLM-only challenge fails
// with AuthSchemeNotImplException, as the jar does for any unknown scheme.
package HTTPClient;

public class NTLMAuthorizationHandler extends DefaultAuthHandler {
	public static AuthorizationPrompter setAuthorizationPrompter(AuthorizationPrompter prompter) {
		return DefaultAuthHandler.setAuthorizationPrompter(prompter);
	}
}
