package com.me.apm.server.selenium.datacollection;

/**
 * A real browser (recorded script) monitor step failed: playback, its agent or its script file.
 */
public class RealBrowserException extends Exception {

	public RealBrowserException(String message) {
		super(message);
	}
}
