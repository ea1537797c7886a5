package com.me.apm.server.msdynamics.ax.util;

import java.util.Properties;

/**
 * Helpers of the Dynamics AX monitor. getDynamicsAXServices is a plain stand-in: the AX services'
 * states are read through WMI on the Windows host, which this server can't query, so no service
 * lines are given.
 */
public class MSDynamicsAXUtil {

	public static String getDynamicsAXServices(Properties props) {
		return "";
	}
}
