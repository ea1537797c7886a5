// Stand-in for the framework's CLI connection failure (host unreachable, port closed, time-out).
package com.adventnet.cli.transport;

public class ConnectException extends Exception {
	public ConnectException(String message) {
		super(message);
	}
}
