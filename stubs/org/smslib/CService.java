// Stand-in for the GSM modem SMS library's service (not served by Maven Central). No modem can be
// attached here: the service never connects, so callers take their "not connected" path.
package org.smslib;

public class CService {
	private boolean connected = false;

	public boolean getConnected() {
		return connected;
	}
}
