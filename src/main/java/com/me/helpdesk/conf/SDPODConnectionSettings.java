package com.me.helpdesk.conf;

import java.net.HttpURLConnection;

/**
 * A cloud service desk reached at its instance URL, authorized by a technician key token.
 */
public class SDPODConnectionSettings extends HelpDeskConnectionSettings {

	public SDPODConnectionSettings(String url, String technicianKey) {
		connectionProps.put("INSTANCE", trimSlash(url));
		connectionProps.put("API_KEY", technicianKey);
	}

	public String getBaseUrl() {
		return connectionProps.get("INSTANCE");
	}

	protected void authorize(HttpURLConnection con) {
		con.setRequestProperty("authtoken", connectionProps.get("API_KEY"));
		con.setRequestProperty("Accept", "application/vnd.manageengine.sdp.v3+json");
	}
}
