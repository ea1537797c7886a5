/*
 * Decides whether a target host and port answer as an Apache web server. checkResourceType builds
 * the base URL into instance fields and starts a DiscoveryThread. It waits up to the timeout,
 * stops the thread's connection if it is still running, and reports the thread's result flag. The
 * thread first probes through URLDataCollector: the configured URL, then hostPort plus
 * /server-status?auto. For certain response codes it retries with a direct HTTPConnection, using
 * the same URL order. Because the URL fields live on the instance, every call on one instance
 * overwrites what the thread reads.
 */
package com.adventnet.appmanager.server.discovery;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.calvodex.eum.url.datacollection.URLDataCollector;

import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

public class ApacheDiscovery implements ResourceTypeIfc {
	transient Socket sock;

	/**
	 * These three fields are written by checkResourceType and read by the thread it starts.
	 */
	String serverUrl = "";
	String hostPort = "";
	String hostStr = "";

	int tout = -1;

	public boolean checkResourceType(DiscoveryInfo discInfo, int timeout) {
		boolean discoveredOrNot = false;
		String http = "http";
		String target = discInfo.getTargetAddress();
		hostStr = target.indexOf(":") != -1 ? "[" + target + "]" : target;
		int portNo = discInfo.getPortNo();
		if ("true".equals(discInfo.getUserProperty("sslenabled"))) {
			http = "https";
		}
		hostPort = http + "://" + hostStr + ":" + portNo;
		this.serverUrl = hostPort;

		if ("true".equals(discInfo.getUserProperty("isapacheurl"))) {
			// Only serverUrl is overridden; hostPort keeps host and port, so both server-status
			// probes still go to the target's host and port.
			this.serverUrl = discInfo.getUserProperty("apacheurl");
		}

		DiscoveryThread thread = new DiscoveryThread();
		AMLog.debug("ApacheDiscovery | checkResourceType()| Discovering in serverUrl=" + this.serverUrl);
		this.tout = timeout * 1000;
		thread.setName("ApacheDiscovery-" + discInfo.getTargetAddress() + "-Time-" + System.currentTimeMillis());
		if ((discInfo.getUserProperty("hostdiscovery") != null)
				&& discInfo.getUserProperty("hostdiscovery").equals("newmonitor")) {
			thread.newmonitor = true;
		} else {

			thread.newmonitor = false;
		}

		thread.start();
		long time = System.currentTimeMillis();
		try {
			// Waits at most timeout seconds. If the wait is interrupted, this thread's interrupt
			// flag is restored after logging.
			thread.join((long) (timeout * 1000));
		} catch (Exception e) {
			AMLog.debug("ApacheDiscovery | checkResourceType()| Exception in timeout for joining thread | "
					+ "TargetAddress=" + discInfo.getTargetAddress() + " | Exception=" + e.getMessage());
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}

		// When the wait ran out, close() stops the live connection first, and interrupt() follows
		// only if the thread still has not ended.
		if ((thread.isAlive()) || System.currentTimeMillis() - time > ((long) timeout * 1000)) {
			try {
				if ((thread.isAlive())) {
					thread.close();
				}
				if ((thread.isAlive()))
					thread.interrupt();
			} catch (Exception e) {
				AMLog.debug(
						"ApacheDiscovery | checkResourceType()| URLDISC Exception in thread closing for TargetAddress="
								+ discInfo.getTargetAddress() + " | Exception=" + e.getMessage());
				e.printStackTrace();
			}
		}

		if ((thread.isAlive()))
			AMLog.debug(
					"ApacheDiscovery | checkResourceType()| URL DISC QUITTING for TargetAddress=" + discInfo.getTargetAddress());

		// When the thread was cut short, this reads whatever it had set so far, which is false
		// unless a probe already succeeded.
		if (thread.result) {
			discoveredOrNot = true;
			discInfo.setPortNo(portNo);
		}
		thread = null;
		return discoveredOrNot;
	}

	public static void main(String args[]) {
		if (args.length < 3) {
			AMLog.debug("ApacheDiscovery | main() | Usage: java class <targetAddress> <portNo> <timeout>");

			return;
		}
		ApacheDiscovery udisc = new ApacheDiscovery();
		DiscoveryInfo d = new DiscoveryInfo();
		d.setTargetAddress(args[0]);
		d.setPortNo(Integer.parseInt(args[1]));
		boolean result = udisc.checkResourceType(d, Integer.parseInt(args[2]));
		AMLog.debug("ApacheDiscovery | main() | RESULT =" + result);
	}

	class DiscoveryThread extends Thread {
		boolean result = false;
		/**
		 * When true, the direct-HTTP fallback accepts any response whose headers could be read,
		 * unless the Server header names IIS.
		 */
		boolean newmonitor = false;
		/**
		 * Volatile so close(), running on the caller's thread, sees the connection run() most
		 * recently opened.
		 */
		volatile HTTPConnection con = null;

		public void run() {
			long start = System.currentTimeMillis();
			HTTPResponse rsp = null;
			try {
				AMLog.debug("ApacheDiscovery: run() | Starting discovery for serverUrl = " + serverUrl);
				int responsecode = -1;
				String fqdnHostName = hostStr;
				try {
					// The canonical name is used only for the proxy-exclusion check; on failure
					// the plain host string is used for it.
					fqdnHostName = (InetAddress.getByName(hostStr)).getCanonicalHostName();
				} catch (Exception e) {
					AMLog.debug("ApacheDiscovery: run() | Getting fqdnHostName for hostStr = " + hostStr + " | Exception="
							+ e.getMessage());
					e.printStackTrace();
				}

				Hashtable config = new Hashtable();
				HashMap<String, Object> hm = new HashMap<String, Object>();

				config.put("mt", "URL");
				config.put("mn", "apache");
				config.put("a", serverUrl);
				config.put("hn", "apacheHeader");
				config.put("hv", "apacheValue");
				config.put("webContent", "yes");
				config.put("returnRespStr", "false");
				config.put("sendHeaders", "true");

				boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
				// A proxy is configured only when the global useproxy setting is on and neither
				// the raw host nor its canonical name matches the non-proxy list.
				if (isProxyRequired && !HTTPConnection.matchNonProxy(hostStr.trim().toLowerCase())
						&& !HTTPConnection.matchNonProxy(fqdnHostName.trim().toLowerCase())) {
					config.put("isProxyRequired", String.valueOf(Boolean.TRUE));
					Properties proxyprop = ProxyUtil.getProxyProps(true);
					config.put("proxyHost", proxyprop.getProperty("host"));
					config.put("proxyPort", proxyprop.getProperty("port"));
					config.put("proxyUsername", proxyprop.getProperty("username"));
					config.put("proxyPassword", proxyprop.getProperty("password"));
				}
				try {
					URLDataCollector urlDC = new URLDataCollector();
					hm = urlDC.startDatacollection(config);
					AMLog.debug("ApacheDiscovery: run()| using URLDatacollector | serverUrl = " + serverUrl + " | hm= "
							+ hm.toString());
					try {
						// An unparsable code leaves responsecode at -1, which does not trigger the
						// HTTPConnection fallback below.
						responsecode = Integer.parseInt((String) hm.get("responsecode"));
					} catch (Exception e) {
						AMLog.debug("ApacheDiscovery: run()| using URLDatacollector | Exception = " + e.getMessage()
								+ " | hm= " + hm.toString());
						e.printStackTrace();
					}
					String responseHeaders = (String) hm.get("responseHeaders");
					// IIS is checked first, so an IIS header gives false even with status 200.
					// Otherwise an Apache header or a 200 is enough. Missing headers throw, and
					// the outer catch then forces the fallback.
					if (responseHeaders.contains("IIS")) {
						result = false;
					}

					else if (responseHeaders.contains("Apache") || responsecode == 200) {
						result = true;
					}

					else {
						AMLog.debug(
								"ApacheDiscovery: run()| responseHeaders' doesn't contain 'Apache' using URLDatacollector with "
										+ "serverHostPortURL, so continuing with default serverStatusUrl. | serverUrl = "
										+ serverUrl + " | hm= " + hm.toString());
						// Second probe against the status page; if it throws, the inner catch
						// keeps responsecode from the first probe.
						String serverStatusUrl = hostPort + "/server-status?auto";
						try {
							config.put("a", serverStatusUrl);
							hm = urlDC.startDatacollection(config);
							AMLog.debug("ApacheDiscovery: run()| using URLDatacollector with serverStatusUrl = "
									+ serverStatusUrl + " | hm= " + hm.toString());

							responsecode = Integer.parseInt((String) hm.get("responsecode"));
							responseHeaders = (String) hm.get("responseHeaders");
							if (responseHeaders.contains("IIS")) {
								result = false;
							}

							else if (responseHeaders.contains("Apache") || responsecode == 200) {
								result = true;
							}

							else {
								AMLog.debug(
										"ApacheDiscovery: run()| 'responseHeaders' doesn't contain 'Apache' using URLDatacollector "
												+ "with serverStatusUrl = " + serverStatusUrl + " | hm= " + hm.toString());
							}
						} catch (Exception e) {
							AMLog.debug("ApacheDiscovery: run(): serverStatusUrl = " + serverStatusUrl + " | hm= "
									+ hm.toString() + " | Exception :" + e.getMessage());
							e.printStackTrace();
						}

					}

				} catch (Exception ex) {
					// A code of 0 makes the direct HTTPConnection fallback run.
					responsecode = 0;
					AMLog.debug("ApacheDiscovery: run(): serverUrl = " + serverUrl + " | hm= " + hm.toString()
							+ " | Exception :" + ex.getMessage());
					ex.printStackTrace();

				}

				// fall back to a plain HTTP request when the data collector gave no usable result
				if (responsecode == 0 || responsecode == 613 || responsecode == 614 || responsecode == 615) {
					AMLog.debug("ApacheDiscovery: run()| using HTTPConnection since responsecode=" + responsecode
							+ " | serverUrl = " + serverUrl);
					URL url = new URL(serverUrl);
					con = new HTTPConnection(url);
					// url.getFile() keeps path and query, so an apacheurl with a query string is
					// requested as given.
					rsp = con.Get(url.getFile(), "");
					AMLog.debug("ApacheDiscovery: run()| using HTTPConnection | serverUrl = " + serverUrl + " | rsp = "
							+ rsp);
					String text = null;
					boolean gotHeader = true;
					try {
						int responseCode = rsp.getStatusCode();
						text = rsp.getHeader("Server");
						// A 200 status alone sets true, whatever the Server header says.
						if ((text != null && text.contains("Apache")) || responseCode == 200) {
							result = true;
						}
					} catch (Exception ce) {
						ce.printStackTrace();
						AMLog.debug("ApacheDiscovery: run()| Exception using HTTPConnection=" + ce.getMessage()
								+ " | serverUrl = " + serverUrl + " | rsp = " + rsp);
						gotHeader = false;
					}
					con.stop();

					AMLog.debug("ApacheDiscovery: run()| using HTTPConnection | serverUrl = " + serverUrl + " | text = " + text
							+ " | newmonitor=" + newmonitor);

					// An IIS Server header overrides any earlier true. With newmonitor and
					// readable headers the result is true. Otherwise the status-page probe
					// decides, and only a 200 counts there.
					if (text != null && text.indexOf("IIS") != -1) {
						result = false;
					} else if (newmonitor && gotHeader) {
						result = true;
					} else {

						String urls = hostPort + "/server-status?auto";
						AMLog.debug("ApacheDiscovery: run()| using '/server-status?auto' URL through HTTPConnection | urls = " + urls);
						url = new URL(urls);
						con = new HTTPConnection(url);
						rsp = con.Get(url.getFile(), "");
						text = rsp.getHeader("Server");
						int code = rsp.getStatusCode();
						con.stop();
						AMLog.debug("ApacheDiscovery: run()| using '/server-status?auto' URL through HTTPConnection | urls = " + urls
								+ " | rsp=" + rsp + " | text=" + text + " | code=" + code);
						// The Server header read here is only logged; the status code alone sets
						// the result.
						if (code == 200) {
							result = true;
						} else {
							result = false;
						}
					}
				}

			} catch (Exception exc) {
				// Any exception in the fallback, such as a malformed URL or a failed connection,
				// sets false even if an earlier step had set true.
				result = false;
				AMLog.debug("ApacheDiscovery: run()| main catch block | serverUrl = " + serverUrl + " | Exception="
						+ exc.getMessage());
				exc.printStackTrace();
			}

		}

		public void close() {
			try {
				// The volatile field is copied once so the null check and stop() act on the same
				// connection, even if run() replaces it meanwhile.
				HTTPConnection c = con;
				if (c != null)
					c.stop();
				if (sock != null)
					sock.close();
			} catch (Exception e) {
				AMLog.debug("ApacheDiscovery | close()| Exception in closing socket | hostPort=" + hostPort + " | Exception="
						+ e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
