// Stand-in for HTTPClient.RoResponse (HTTPClient library, not served with https): the read-only view
// of a response that cookie and authorization handlers are given.
package HTTPClient;

import java.io.IOException;

public interface RoResponse
{
	int getStatusCode() throws IOException;
}
