package com.me.helpdesk.exception;

/**
 * Raised when the service desk can't be reached or its settings are missing.
 */
public class HelpDeskException extends Exception {

	public HelpDeskException(String message) {
		super(message);
	}

	public HelpDeskException(String message, Throwable cause) {
		super(message, cause);
	}
}
