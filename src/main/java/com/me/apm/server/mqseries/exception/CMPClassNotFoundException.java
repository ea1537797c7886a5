package com.me.apm.server.mqseries.exception;

/**
 * The broker's configuration manager proxy (CMP) classes are not on the class path.
 */
public class CMPClassNotFoundException extends Exception {

	public CMPClassNotFoundException() {
		super("Configuration manager proxy classes not found");
	}
}
