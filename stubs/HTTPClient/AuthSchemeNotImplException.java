// Stand-in for HTTPClient.AuthSchemeNotImplException (HTTPClient library, not served with https): an authorization scheme that no handler answers.
package HTTPClient;

public class AuthSchemeNotImplException extends ModuleException
{
	public AuthSchemeNotImplException(String msg)
	{
		super(msg);
	}
}
