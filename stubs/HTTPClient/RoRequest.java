// Stand-in for HTTPClient.RoRequest (HTTPClient library, not served with https): the read-only view
// of a request that cookie and authorization handlers are given.
package HTTPClient;

public interface RoRequest
{
}
