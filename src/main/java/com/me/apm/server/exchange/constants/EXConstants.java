package com.me.apm.server.exchange.constants;

import com.me.apm.server.exchange.util.ExchangeMonitorUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Constants and output helpers of the Exchange monitor.
 */
public class EXConstants {

	/**
	 * Turns the counters script's output into name=value lines: "name : value" lines (the list
	 * format of PowerShell) and name=value lines are kept, other lines dropped.
	 */
	public String getXchangeCountersData(String psOutput) {
		StringBuilder toReturn = new StringBuilder();
		if (psOutput == null) {
			return "";
		}
		for (String line : psOutput.split("\r?\n")) {
			int eq = line.indexOf('=');
			int colon = line.indexOf(" : ");
			if (eq > 0 && (colon < 0 || eq < colon)) {
				toReturn.append(line.substring(0, eq).trim()).append("=").append(line.substring(eq + 1).trim()).append("\n");
			} else if (colon > 0) {
				toReturn.append(line.substring(0, colon).trim()).append("=").append(line.substring(colon + 3).trim()).append("\n");
			}
		}
		return toReturn.toString();
	}

	/** The default services of a role (MBX, CAS, EDGE, HUB, UM) of an Exchange version. */
	public static ArrayList<String> getServiceForRoleAndVersion(String version, String role) {
		String services = ExchangeMonitorUtil.getServiceNamesList(role.trim().toUpperCase() + "Services" + version.trim());
		return "False".equals(services) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(services.split(",")));
	}
}
