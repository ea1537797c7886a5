package com.me.apm.server.mqseries.exception;

/**
 * The message broker gave no answer several polls in a row and is taken as down.
 */
public class BrokerDownException extends Exception {

	public BrokerDownException(String message) {
		super(message);
	}
}
