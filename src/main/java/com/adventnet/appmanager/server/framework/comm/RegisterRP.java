/*
 * Request processor for the registration call. The pre-request, request and handling stages defer
 * unchanged to AbstractRequestProcessor. postRequest reads the reply body as Java properties and
 * copies range, mas_servername, status and errorcode into the communication's response map, adding
 * admindbtype only when the reply carries it.
 */
package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HttpURLConnection;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

public class RegisterRP extends AbstractRequestProcessor {

	private URL server = null;

	@Override
	public void preRequest(Communication comm) throws CommException,IOException {
		super.preRequest(comm);
	}

	@Override
	public HttpURLConnection request(Communication comm) throws CommException, IOException {
		return super.request(comm);
	}

	@Override
	public void handleRequest(Communication comm, HttpURLConnection con)throws CommException, IOException {
		super.handleRequest(comm, con);
	}

	@Override
	public void postRequest(Communication comm, HttpURLConnection con) throws CommException, IOException {
		System.out.println("Enterprise : Register Request Processor (RegisterRP) called");
		Properties prop = new Properties();
		try {
			prop.load(con.getInputStream());
			System.out.println("Enterprise : (RegisterRP) received " + prop);
			//set the response parameters
			Map resMap = comm.getResponseMap();
			resMap.put("range", prop.getProperty("range"));
			resMap.put("mas_servername", prop.getProperty("mas_servername"));
			resMap.put("status", prop.getProperty("status"));
			resMap.put("errorcode", prop.getProperty("errorcode"));
			if(prop.getProperty("admindbtype") != null){
				resMap.put("admindbtype", prop.getProperty("admindbtype"));
			}
			System.out.println("Enterprise : (RegisterRP) sending" + resMap);
			
		}
		catch (Exception e) {
			// A failure while loading or copying is printed and swallowed, and the response map
			// keeps whatever was put before the failure.
			System.out.println("Error getting return value from Admin Server. Cannot continue");
		}
		// Runs whether or not the reply was parsed, since the catch above does not rethrow.
		super.postRequest(comm, con);
	}

}
