// Stand-in for the framework's com.adventnet.cli.transport.ConnectException: the CLI host could
// not be reached (unknown host, refused or timed out connection).
package com.adventnet.cli.transport;

public class ConnectException extends Exception
{
	public ConnectException(String message)
	{
		super(message);
	}
}
