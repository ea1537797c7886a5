// Stand-in for HTTPClient.ParseException (HTTPClient library, not served with https): a URI or header that cannot be parsed.
package HTTPClient;

public class ParseException extends Exception
{
	public ParseException(String msg)
	{
		super(msg);
	}
}
