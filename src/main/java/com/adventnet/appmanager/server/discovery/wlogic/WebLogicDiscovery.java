package com.adventnet.appmanager.server.discovery.wlogic;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DummySSLSocketFactory;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLSocket;

/**
 * Tells whether target:port answers as a WebLogic server, by WebLogic's T3 greeting: the client
 * sends "t3 VERSION", its header lines and a blank line, and a WebLogic server answers with a line
 * beginning HELO. Over TLS (any certificate accepted) when the user property sslenabled is "true".
 * The user property protocolVersion (InetService.PROTOCOLVERSION: WLS_9_0, WLS_10_0, WLS_12_0)
 * picks the version sent; without it the 12c one is sent. A refused connection, no answer within
 * the timeout or any other answer is false.
 *
 * Loaded by name: RemoteDiscovery (port discovery of WEBLOGIC-server, timeout 5) and
 * WLS12DataCollector (the availability-only poll, timed, timeout Constants.socketTimeOut).
 */
public class WebLogicDiscovery implements ResourceTypeIfc {
	/** The longest answer line read; a WebLogic HELO line is far shorter. */
	private static final int MAX_LINE = 1024;

	String target = "";
	int portNo = -1;
	int tout = -1;
	boolean ssl = false;
	String version = "12.2.1";

	public WebLogicDiscovery() {
	}

	/** The T3 version sent for the release stored as the monitor's PROTOCOLVERSION; 12.2.1 for WLS_12_0 and when none is given. */
	static String t3Version(String protocolVersion) {
		if ("WLS_9_0".equals(protocolVersion)) {
			return "9.0.0";
		}
		if ("WLS_10_0".equals(protocolVersion)) {
			return "10.0.0";
		}
		return "12.2.1";
	}

	/**
	 * The greeting on its own thread, so that checkResourceType can bound the wait; close() ends
	 * a greeting still waiting for its answer.
	 */
	class DiscoveryThread extends Thread {
		volatile boolean result = false;
		private volatile Socket sock;

		public void run() {
			try {
				Socket plain = new Socket();
				sock = plain;
				plain.connect(new InetSocketAddress(target, portNo), tout);
				plain.setSoTimeout(tout);
				Socket s = plain;
				if (ssl) {
					SSLSocket tls = (SSLSocket) new DummySSLSocketFactory().createSocket(plain, target, portNo, true);
					sock = tls;
					tls.startHandshake();
					s = tls;
				}
				OutputStream out = s.getOutputStream();
				out.write(("t3 " + version + "\nAS:255\nHL:19\n\n").getBytes(StandardCharsets.US_ASCII));
				out.flush();
				String line = readLine(s.getInputStream());
				AMLog.debug("WebLogicDiscovery: " + target + ":" + portNo + " answered " + line);
				result = line != null && line.startsWith("HELO");
			} catch (Exception e) {
				AMLog.debug("WebLogicDiscovery: no T3 answer from " + target + ":" + portNo + " : " + e);
				result = false;
			} finally {
				close();
			}
		}

		/** The first line of the answer, without its line end; null when the peer closes first. */
		private String readLine(InputStream in) throws IOException {
			StringBuilder line = new StringBuilder();
			for (int c = in.read(); c != -1; c = in.read()) {
				if (c == '\n') {
					return line.toString().trim();
				}
				line.append((char) c);
				if (line.length() >= MAX_LINE) {
					break;
				}
			}
			return line.length() == 0 ? null : line.toString().trim();
		}

		public void close() {
			try {
				Socket s = sock;
				if (s != null) {
					s.close();
				}
			} catch (Exception e) {
				AMLog.debug("WebLogicDiscovery: closing the socket to " + target + ":" + portNo + " : " + e.getMessage());
			}
		}
	}

	/** The timeout is in seconds: the greeting gets at most that long, connection included. */
	public boolean checkResourceType(DiscoveryInfo discInfo, int timeout) {
		boolean discoveredOrNot = false;
		target = discInfo.getTargetAddress();
		portNo = discInfo.getPortNo();
		ssl = "true".equalsIgnoreCase(discInfo.getUserProperty("sslenabled"));
		version = t3Version(discInfo.getUserProperty("protocolVersion"));
		tout = timeout * 1000;
		AMLog.debug("WebLogicDiscovery: discovering WebLogic (t3 " + version + (ssl ? ", TLS" : "") + ") on " + target + ":" + portNo);
		DiscoveryThread thread = new DiscoveryThread();
		thread.setName("WebLogicDiscovery-" + target + "-Time-" + System.currentTimeMillis());
		thread.start();
		try {
			thread.join(tout);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (thread.isAlive()) {
			AMLog.debug("WebLogicDiscovery: no answer from " + target + ":" + portNo + " within " + timeout + " s");
			thread.close();
			thread.interrupt();
		}
		// a greeting still waiting after the timeout has been closed, and so counts as not found
		if (thread.result) {
			discoveredOrNot = true;
			discInfo.setPortNo(portNo);
			AMLog.debug("WebLogicDiscovery: discovered WebLogic on " + target + " in port " + portNo);
		}
		return discoveredOrNot;
	}
}
