// Stand-in for the framework's CLI login failure (wrong user, password or key).
package com.adventnet.cli.transport;

public class LoginException extends Exception {
	public LoginException(String message) {
		super(message);
	}
}
