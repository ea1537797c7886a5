// Stand-in for SAP JCo's com.sap.conn.jco.JCoDestinationManager (not served; no SAP host can be had
// here): gives the destination of a name, with the logon settings the registered
// DestinationDataProvider holds for it. No SAP system can be reached from here, so its ping fails.
package com.sap.conn.jco;

import com.sap.conn.jco.ext.Environment;

import java.util.Properties;

public class JCoDestinationManager
{
	public static JCoDestination getDestination(String destinationName) throws JCoException
	{
		if (Environment.provider == null)
		{
			throw new JCoException("No DestinationDataProvider registered");
		}
		final Properties p = Environment.provider.getDestinationProperties(destinationName);
		return new JCoDestination()
		{
			public void ping() throws JCoException
			{
				throw new JCoException("Connect to SAP gateway failed: no SAP system can be reached from this server ("
						+ p.getProperty("jco.client.ashost") + ", system number " + p.getProperty("jco.client.sysnr") + ")");
			}
		};
	}
}
