// Stand-in for HTTPClient.ProtocolNotSuppException (HTTPClient library, not served with https): a URL whose protocol is neither http nor https.
package HTTPClient;

public class ProtocolNotSuppException extends ModuleException
{
	public ProtocolNotSuppException(String msg)
	{
		super(msg);
	}
}
