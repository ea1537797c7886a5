// Stand-in for HTTPClient.AuthorizationPrompter (HTTPClient library, not served with https): gives
// the user name and password for an authorization challenge, or null.
package HTTPClient;

public interface AuthorizationPrompter
{
	NVPair getUsernamePassword(AuthorizationInfo challenge, boolean forProxy);
}
