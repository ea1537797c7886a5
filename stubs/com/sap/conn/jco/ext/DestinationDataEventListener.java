// Stand-in for SAP JCo's destination change listener (JCo is not served by Maven Central).
package com.sap.conn.jco.ext;

public interface DestinationDataEventListener {
	void updated(String destinationName);

	void deleted(String destinationName);
}
