// Stand-in for SMSLib's org.smslib.CService (not served): the link to a GSM modem on a serial port.
// No modem driver or device can be had here, so the link never comes up and getConnected stays false.
package org.smslib;

public class CService
{
	private final String port;
	private boolean connected = false;

	public CService(String port)
	{
		this.port = port;
	}

	public String getPort()
	{
		return port;
	}

	public boolean getConnected()
	{
		return connected;
	}
}
