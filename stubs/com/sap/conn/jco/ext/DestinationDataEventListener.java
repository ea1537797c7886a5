// Stand-in for SAP JCo's com.sap.conn.jco.ext.DestinationDataEventListener (not served; no SAP host
// can be had here): JCo's listener for changed destinations. The program calls none of its members.
package com.sap.conn.jco.ext;

public interface DestinationDataEventListener
{
}
