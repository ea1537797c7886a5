package com.me.apm.server.mqseries.exception;

/**
 * The message broker gave no answer to this poll.
 */
public class BrokerNotRespondingException extends Exception {

	public BrokerNotRespondingException(String message) {
		super(message);
	}
}
