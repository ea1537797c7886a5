// Stand-in for HTTPClient.ModuleException (HTTPClient library, not served with https): an error of one of the library's request modules (redirection, authorization, cookies).
package HTTPClient;

public class ModuleException extends Exception
{
	public ModuleException(String msg)
	{
		super(msg);
	}
}
