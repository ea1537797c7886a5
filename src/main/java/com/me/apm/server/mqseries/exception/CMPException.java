package com.me.apm.server.mqseries.exception;

/**
 * The broker's configuration manager proxy (CMP) API failed; the message is shown to the user.
 */
public class CMPException extends Exception {

	public CMPException(String message) {
		super(message);
	}
}
