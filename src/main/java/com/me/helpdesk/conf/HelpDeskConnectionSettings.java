package com.me.helpdesk.conf;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Where and how to reach a service desk: its connection properties (PROTOCOL, HOST_NAME, PORT_NO,
 * INSTANCE, ...), the base URL of its REST API, how requests are authorized, and the proxy to go
 * through (host, port, username, password), if any.
 */
public abstract class HelpDeskConnectionSettings {

	protected Map<String, String> connectionProps = new HashMap<String, String>();
	private Properties proxyProps;

	public Map<String, String> getConnectionProps() {
		return connectionProps;
	}

	public void setProxyProperties(boolean useProxy, Properties proxyProps) {
		this.proxyProps = useProxy ? proxyProps : null;
	}

	/** The URL that request paths are appended to, without a trailing slash. */
	public abstract String getBaseUrl();

	/** Adds this desk's credentials to a request. */
	protected abstract void authorize(HttpURLConnection con);

	/** Opens a connection to the URL, through the proxy when one is set, and authorizes it. */
	public HttpURLConnection openConnection(String url) throws java.io.IOException {
		HttpURLConnection con;
		if (proxyProps != null && proxyProps.getProperty("host") != null) {
			int port = Integer.parseInt(proxyProps.getProperty("port", "80").trim());
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyProps.getProperty("host"), port));
			con = (HttpURLConnection) new URL(url).openConnection(proxy);
			String user = proxyProps.getProperty("username");
			if (user != null && user.length() > 0) {
				String auth = user + ":" + proxyProps.getProperty("password", "");
				con.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes()));
			}
		} else {
			con = (HttpURLConnection) new URL(url).openConnection();
		}
		authorize(con);
		return con;
	}

	protected static String trimSlash(String url) {
		return url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}
}
