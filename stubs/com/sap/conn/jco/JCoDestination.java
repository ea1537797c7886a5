// Stand-in for SAP JCo's com.sap.conn.jco.JCoDestination (not served; no SAP host can be had here):
// an SAP system reached with a destination's logon settings.
package com.sap.conn.jco;

public interface JCoDestination
{
	void ping() throws JCoException;
}
