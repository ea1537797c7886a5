package com.me.helpdesk.conf;

import java.net.HttpURLConnection;

/**
 * An on-premises service desk reached at protocol://host:port, authorized by its technician API
 * key.
 */
public class HttpHelpDeskConnectionSettings extends HelpDeskConnectionSettings {

	public HttpHelpDeskConnectionSettings(String host, String port, String protocol, String apiKey) {
		connectionProps.put("HOST_NAME", host);
		connectionProps.put("PORT_NO", port);
		connectionProps.put("PROTOCOL", protocol);
		connectionProps.put("API_KEY", apiKey);
	}

	public String getBaseUrl() {
		return connectionProps.get("PROTOCOL") + "://" + connectionProps.get("HOST_NAME") + ":" + connectionProps.get("PORT_NO");
	}

	protected void authorize(HttpURLConnection con) {
		con.setRequestProperty("TECHNICIAN_KEY", connectionProps.get("API_KEY"));
	}

	/**
	 * operationForm and cmdbForm use this key, sending it as a form field besides the header.
	 */
	public String getApiKey() {
		return connectionProps.get("API_KEY");
	}
}
