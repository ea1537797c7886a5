// Stand-in for SAP JCo's com.sap.conn.jco.JCoException (not served; no SAP host can be had here):
// the error of a failed call to an SAP system.
package com.sap.conn.jco;

public class JCoException extends Exception
{
	public JCoException(String message)
	{
		super(message);
	}
}
