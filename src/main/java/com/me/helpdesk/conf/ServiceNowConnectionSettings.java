/*
 * Keeps the protocol, the instance with any trailing slash trimmed, the user name and the password
 * in the inherited connectionProps map. getBaseUrl joins protocol and instance into the base that
 * the client's /api/now/table paths are appended to, and authorize adds the login header and asks
 * for JSON replies.
 */
package com.me.helpdesk.conf;

import java.net.HttpURLConnection;
import java.util.Base64;

/**
 * A ServiceNow instance reached at protocol://instance, authorized by user name and password
 * (HTTP basic authentication).
 */
public class ServiceNowConnectionSettings extends HelpDeskConnectionSettings {

	public ServiceNowConnectionSettings(String protocol, String instance, String userName, String password) {
		connectionProps.put("PROTOCOL", protocol);
		connectionProps.put("INSTANCE", trimSlash(instance));
		connectionProps.put("USER_NAME", userName);
		connectionProps.put("PASSWORD", password);
	}

	public String getBaseUrl() {
		return connectionProps.get("PROTOCOL") + "://" + connectionProps.get("INSTANCE");
	}

	protected void authorize(HttpURLConnection con) {
		String auth = connectionProps.get("USER_NAME") + ":" + connectionProps.get("PASSWORD");
		// The user:password pair is turned into bytes with the platform's default charset, since
		// getBytes has no charset argument, and then Base64-encoded.
		con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes()));
		con.setRequestProperty("Accept", "application/json");
	}
}
