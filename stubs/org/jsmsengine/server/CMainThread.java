// Stand-in for the SMS engine's org.jsmsengine.server.CMainThread (not served; GSM modem device):
// the SMS server's worker, holding the modem service it would send through.
package org.jsmsengine.server;

import org.smslib.CService;

public class CMainThread
{
	private final CService service;

	public CMainThread(CService service)
	{
		this.service = service;
	}

	public CService getService()
	{
		return service;
	}
}
