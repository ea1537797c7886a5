// Stand-in for SAP JCo's com.sap.conn.jco.ext.DestinationDataProvider (not served; no SAP host can
// be had here): the interface through which JCo asks the program for a destination's logon settings.
package com.sap.conn.jco.ext;

import java.util.Properties;

public interface DestinationDataProvider
{
	Properties getDestinationProperties(String destinationName);

	void setDestinationDataEventListener(DestinationDataEventListener eventListener);

	boolean supportsEvents();
}
