// Stand-in for SAP JCo's destination settings provider (JCo is not served by Maven Central); the
// project implements it. No SAP host can be reached here.
package com.sap.conn.jco.ext;

import java.util.Properties;

public interface DestinationDataProvider {
	Properties getDestinationProperties(String destinationName);

	void setDestinationDataEventListener(DestinationDataEventListener eventListener);

	boolean supportsEvents();
}
