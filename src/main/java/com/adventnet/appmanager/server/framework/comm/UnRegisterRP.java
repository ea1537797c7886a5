/*
 * Passes handleRequest straight to AbstractRequestProcessor. postRequest reads the connection's
 * reply body as Properties, logs it along with the Communication's response map, and then calls
 * the base postRequest.
 */
package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HttpURLConnection;

import com.adventnet.appmanager.logging.AMLog;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

/**
 * Request processor for unregistration; logs the properties received from the
 * connection before the default post-request handling.
 */

public class UnRegisterRP extends AbstractRequestProcessor {
	public UnRegisterRP() {
		super();
	}

	public void handleRequest(Communication comm, HttpURLConnection con)
			throws CommException, IOException {
		super.handleRequest(comm, con);
	}

	public void postRequest(Communication comm, HttpURLConnection con)
			throws CommException, IOException {
		AMLog.debug("Enterprise : UnRegister Request Processor (UnRegisterRP) called");
		Properties prop = new Properties();
		Map resMap;
		try {
			// Properties.load parses key=value lines from the reply; any failure here is only
			// logged, so super.postRequest at the end still runs.
			prop.load(con.getInputStream());
			AMLog.debug("Enterprise : (UnRegisterRP) received " + prop);
			resMap = comm.getResponseMap();
			AMLog.debug("Enterprise : (UnRegisterRP) sending" + resMap);
		} catch (Exception e) {
			AMLog.debug("Error while getting response from Managed Server for UnRegistration. Error :"
					+ e.getMessage());
		}

		super.postRequest(comm, con);
	}

}
