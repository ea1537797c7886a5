// Stand-in for the framework's com.adventnet.cli.transport.LoginException: the host was reached
// but the login (password, key or prompts) failed.
package com.adventnet.cli.transport;

public class LoginException extends Exception
{
	public LoginException(String message)
	{
		super(message);
	}
}
