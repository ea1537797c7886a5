// Stand-in for HTTPClient.NVPair (HTTPClient library, not served with https): a name and value pair,
// used for form fields and request headers.
package HTTPClient;

public class NVPair
{
	private final String name;
	private final String value;

	public NVPair(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
