// Stand-in for SAP JCo's com.sap.conn.jco.ext.Environment (not served; no SAP host can be had here):
// where the program registers the DestinationDataProvider that JCo asks for logon settings.
package com.sap.conn.jco.ext;

public class Environment
{
	public static DestinationDataProvider provider;

	public static void registerDestinationDataProvider(DestinationDataProvider p)
	{
		provider = p;
	}

	public static boolean isDestinationDataProviderRegistered()
	{
		return provider != null;
	}
}
