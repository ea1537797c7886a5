// Stand-in for the SMS engine's main thread (not served by Maven Central): holds the modem service.
package org.jsmsengine.server;

import org.smslib.CService;

public class CMainThread {
	private final CService service = new CService();

	public CService getService() {
		return service;
	}
}
