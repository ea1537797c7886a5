/*
 * Probes a host for a PHP page by sending an HTTP or HTTPS GET on a worker thread, and reports
 * success only when the first line of the response reads "Discovering php". checkResourceType
 * copies the target, port, path and SSL flag from the DiscoveryInfo into instance fields that the
 * inner thread reads. It then starts the thread and waits up to the timeout. If the thread is
 * still running, it stops the connection and then interrupts the thread.
 */
package com.adventnet.appmanager.server.discovery;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

public class PhpDiscovery implements ResourceTypeIfc {
	int portNo = -1;
	int tout = -1;
	String target = "";
	String phpPath = "";
	String sslenabled = "false";
	
	class DiscoveryThread extends Thread {
		boolean result = false;
		/**
		 * Volatile so the waiting caller sees the connection the worker creates and can stop it
		 * after a timeout.
		 */
		volatile HTTPConnection con = null;

		public void run() {
			HTTPResponse rsp = null;
			/** Enclosing IP v6 address within brackets */
			String host = (target.indexOf(":") != -1) ? ("[" + target + "]") : target;
			try {
					String http = "http";
					if(sslenabled.equals("true"))
					{
						http = "https";
					}
					URL url = new URL(http+"://" + host + ":" + portNo + phpPath);
					AMLog.debug("PHP Discovery URL: "+url);
					con = new HTTPConnection(url);
					rsp = con.Get(url.getFile(), "");
					String text= rsp.getText();
					StringTokenizer st= new StringTokenizer(text,"\n");
					// Only the first newline-separated token is compared, after trimming. An empty
					// body makes nextToken throw, which the last handler catches, leaving result
					// false.
					if(st.nextToken().trim().equals("Discovering php") )
					{
						result = true;
					}
					else
						result = false;
			} catch (UnknownHostException uhe) {
				AMLog.debug("PHP DISCovery: Unknown Host " + target);
				result = false;
			} catch (NoRouteToHostException nrth) {
				AMLog.debug("PHP DISCovery: No Route To Host " + target);
				result = false;
			} catch (ConnectException c) {
				// ConnectException is a subclass of IOException, so this handler must stay ahead
				// of that one; a refused connection fails without logging.
				result = false;
			} catch (IOException ioe) {
				AMLog.debug("PHP DISCovery: IO EXCEP" + ioe);
				result = false;
			}
			catch (ModuleException meexc) {
				result = false;
				meexc.printStackTrace();
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
		}

	}

	public boolean checkResourceType(DiscoveryInfo discInfo, int timeout) {
		AMLog.debug("Discovering the PHP against the host: " + discInfo.getTargetAddress());
		boolean discoveredOrNot = false;
		target = discInfo.getTargetAddress();
		portNo = discInfo.getPortNo();
		phpPath = discInfo.getUserProperty("phpPath");
		DiscoveryThread thread = new DiscoveryThread();
		if((discInfo.getUserProperty("sslenabled") != null) && discInfo.getUserProperty("sslenabled").equals("true"))
		{
			sslenabled = "true";
		}
		ApplnLogManager.APPLNOUT.log(ApplnMonitorUtil.getString("Discovering in portnumber ") + portNo + " " + target, 1);
		tout = timeout * 1000;
		thread.setName("URLDiscovery-" + discInfo.getTargetAddress() + "-Time-" + System.currentTimeMillis());

		thread.start();

		long time = System.currentTimeMillis();
		try {
			// Waits at most the timeout in seconds; a timeout of 5 allows up to 5000 ms.
			thread.join(timeout * 1000, 1);// wait for the discovery thread at most the given timeout
		} catch (Exception e) {
			// Restores the caller's interrupt flag, since the wait was cut short.
			Thread.currentThread().interrupt();
		}
		// A timeout is assumed if the worker is still running or the measured wait went past the
		// limit.
		if (thread.isAlive() || ((System.currentTimeMillis() - time) > (timeout * 1000))) {
			AMLog.debug("PHP Discovery Thread Timed Out!");
			try {
				if (thread.isAlive()) {
					AMLog.debug("Thread is alive, so trying to close it.");
					// Reads the volatile field once, so the null check and stop act on the same
					// connection.
					HTTPConnection c = thread.con;
					if (c != null)
						c.stop();
				}
				// Stopping the connection may already end the worker, so it is interrupted only if
				// it still runs.
				if (thread.isAlive()) {
					AMLog.debug("Thread is still alive, so again INTERRUPTING");
					thread.interrupt();
				}
			} catch (Exception e) {
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("PHP Discovery Exception in thread closing for ") + discInfo.getTargetAddress() + ":", e);
			}
		}

		if (thread.isAlive())
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("PHP Discovery QUITTING:") + discInfo.getTargetAddress(), null);

		// The result starts false, so a timed-out probe reports not discovered unless the worker
		// already set it.
		if (thread.result) {
			discoveredOrNot = true;
			AMLog.debug("Sucessfully discovered php on " + discInfo.getTargetAddress() + " in port " + portNo);
			discInfo.setPortNo(portNo);
		}
		thread=null;
		return discoveredOrNot;
	}

	public static void main(String[] args) {
		// Expects the target, the port and the timeout in seconds, for example "localhost 80 5".
		if (args.length < 3) {
			System.out.println("Usage: java class <targetAddress> <portNo> <timeout>");
			return;
		}

		PhpDiscovery udisc = new PhpDiscovery();
		DiscoveryInfo d = new DiscoveryInfo();
		d.setTargetAddress(args[0]);
		d.setPortNo(Integer.parseInt(args[1]));
		boolean result = udisc.checkResourceType(d, Integer.parseInt(args[2]));
		System.out.println("RESULT =" + result);

	}
}
