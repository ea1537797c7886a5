package com.me.apm.server.cluster.windows.datacollection;

import com.google.gson.JsonArray;

import java.util.Hashtable;
import java.util.Properties;

/**
 * Plain stand-in for the Windows cluster query executor: the cluster is read through WMI on a
 * Windows host, which this server does not run on. It keeps the cluster's connection settings
 * (HostName, UserName, Password, OS) and reports every check and collection as not possible, so
 * the monitor shows the reason instead of data.
 */
public class WinClusterDCExecutor {

	public static final String NOT_SUPPORTED = "Windows cluster data can only be collected through WMI from a Windows host";

	private Properties props;

	public WinClusterDCExecutor(Properties props) {
		this.props = props;
	}

	public Hashtable checkAuthentication(Properties props) {
		Hashtable toReturn = new Hashtable();
		toReturn.put("ErrorMsg", NOT_SUPPORTED);
		return toReturn;
	}

	public boolean isDataCollected() {
		return false;
	}

	public long getClusterResponseTime() {
		return -1;
	}

	public String getClusterVersion() {
		return "-";
	}

	public JsonArray getNodes() {
		return new JsonArray();
	}

	public String getOS() {
		return props.getProperty("OS", "Windows");
	}

	public String getUserName() {
		return props.getProperty("UserName");
	}

	public String getPassword() {
		return props.getProperty("Password");
	}
}
