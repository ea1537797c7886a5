/*
 * Pushes buffered events to the admin server over HTTPS from a dedicated thread, one POST per
 * event. The constructor builds the full servlet URL once from the admin host and port. run then
 * loops until close sets the closed flag, sleeping briefly while the buffer is empty and sending
 * only while the transmitter is open and four status flags all hold. Each event's properties go
 * out as one JSON form field, and a reply whose last line is not "true" puts the event back in the
 * queue. An I/O failure instead marks the admin server down, clears the synced flag and empties
 * the buffer.
 */
package com.adventnet.appmanager.fault;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.eventdb.Event;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Worker thread that drains eventBuffer and POSTs each event to the admin server servlet. The
 * outer loop runs until close() is called.
 */
public class AMEventTransmitter extends Thread {

	AMEventBuffer eventBuffer = null;
	boolean running = false;
	/**
	 * Volatile so that a close() from another thread is seen by the run loop. By contrast, running
	 * is recomputed from the flags on every pass.
	 */
	private volatile boolean closed = false;
	/**
	 * Only a path: init appends it directly after the port, so a value passed to the constructor
	 * must start with '/'.
	 */
	private String servletUrl = "/servlet/SyncEventServlet";

	public AMEventTransmitter(AMEventBuffer buff,int count, String urlString){
		super("AMEventTransmitter - " + count);
		eventBuffer = buff;
		if (urlString != null) {
			this.servletUrl = urlString;
		}

		// Must come after servletUrl is assigned, because init prefixes whatever path is there at
		// that moment.
		init();
	}

	private void init() {
		String adminServerHost = EnterpriseUtil.getAdminServerHost();
		// Falls back to 8443 when the configured port is not a number (parseInt also throws
		// NumberFormatException on null).
		int adminServerPort = 8443;
		try {
			adminServerPort = Integer.parseInt(EnterpriseUtil.getAdminServerPort());
		} catch (NumberFormatException nfe) {
			adminServerPort = 8443;
		}

		servletUrl = "https://"+adminServerHost+":"+adminServerPort+servletUrl;

		running = EnterpriseUtil.isAdminServerRunning();
	}

	@Override
	public void run(){
		Event eventObj = null;
		AMLog.logSyncDebug("####### Starting "+this.getName()+ " THREAD #########");
		while(!closed){
			try{ 
				// Sleeps only when the buffer is empty, so a backlog drains without delay; the
				// interrupt sent by close cuts the sleep short.
				if(eventBuffer.isEmpty()){
					sleep(100);
				}
			}
			catch(InterruptedException ie){}

			// Sending needs all four flags and an open transmitter. Otherwise nothing is taken
			// from the buffer on this pass.
			running = !closed && EnterpriseUtil.isAdminServerRunning() && eventBuffer.isPushModelSynchingEnabled() && eventBuffer.isEventSynchedInAdminServer() && EnterpriseUtil.isAdminSyncEnabled();
			if(!running){
				AMLog.info("running:"+running+
						"\tEnterpriseUtil.isAdminServerRunning="+EnterpriseUtil.isAdminServerRunning() +
						"\teventBuffer.isPushModelSynchingEnabled="+ eventBuffer.isPushModelSynchingEnabled()+
						"\teventBuffer.isEventSynchedInAdminServer="+eventBuffer.isEventSynchedInAdminServer()+
						"\tEnterpriseUtil.isAdminSyncEnabled="+EnterpriseUtil.isAdminSyncEnabled());
			}
			// Drains until getObject yields null or running turns false.
			while( running && (eventObj = (Event) eventBuffer.getObject())!=null){
				
				String entity = eventObj.getEntity(); 
				// Takes the text after the first underscore, e.g. entity "1234_700" gives "700";
				// with no underscore, indexOf is -1 and the whole entity is used.
				String attributeID = entity.substring(entity.indexOf("_")+1,entity.length());
				if(Constants.categoryBasedAttributeIDs.contains(attributeID)){
					AMLog.debug("[Event Push Model] Dropping Category Based Event Object to Admin Server whose ID : "+eventObj.getId()+" and entity : "+entity);
					// break ends this whole draining pass, not just this event; events still
					// buffered are taken on the next outer pass.
					break;
				}
				
				BufferedReader br = null;
				try
				{
					JSONObject jsObj = new JSONObject();
		            Properties prop = eventObj.getProperties();
		            for(Enumeration enu = prop.keys(); enu.hasMoreElements();) {
		                String key = (String) enu.nextElement();
		                String value = prop.getProperty(key);
		                jsObj.put(key,value);
		            }
					NVPair[] form_data = new NVPair[1];
					form_data[0] = new NVPair("eventParams", jsObj.toString());
					
					AMLog.logSyncDebug("EVENT PUSH: Sending Event Object to Admin Server for event id="+eventObj.getId() +"\tentity: "+eventObj.getEntity() +"\tSeverity: "+eventObj.getSeverity());
					// The event id travels as the info query parameter; Post sends
					// urlObject.getFile(), which includes that query string.
					String servletUrlStr=servletUrl+"?info="+eventObj.getId();
					URL urlObject = new URL(servletUrlStr);
					HTTPConnection conn = new HTTPConnection(urlObject);
					// 600000 ms, i.e. ten minutes per request.
					conn.setTimeout(600000);
					HTTPResponse rep = conn.Post(urlObject.getFile(),form_data);

					String line = null;
					String resultStr= "";
					br = new BufferedReader(new InputStreamReader(rep.getInputStream()));  
					// Only the last line of the body is kept, e.g. a body "ok" then "true" leaves
					// "true".
					while((line = br.readLine()) != null) {  
						resultStr=line;
					} 
					
					// Anything but "true" (case ignored), including an empty body, parses as false
					// and the event is requeued.
					boolean result = Boolean.parseBoolean(resultStr);
					if(!result){
						eventBuffer.pushIntoQueue(eventObj);
						AMLog.logSyncDebug("EVENT PUSH: Adding Event Object with event id="+ eventObj.getId()+ "\tand entity "+ eventObj.getEntity() +" failed in the Admin Server.");
					}else{
						AMLog.logSyncDebug("EVENT PUSH: Event Object for event id="+ eventObj.getId() +"\twith entity "+ eventObj.getEntity() +" added successfully in the Admin Server");
					}
					// Any completed exchange marks the admin server as up, even one that rejected
					// the event.
					EnterpriseUtil.setAdminServerStatus(true);
				} catch(Exception ioe){
					ioe.printStackTrace();
					AMLog.logSyncDebug("EVENT PUSH ERROR: [ClassName:AMEventTransmitter,MethodName:run()] Error while Sending Event Object to Admin Server for event id="+ eventObj.getId()+ "\tentity: "+ eventObj.getEntity() +" to the AdminServer\n Error Message :" + ioe.getMessage());
					// ConnectException is a subclass of IOException, so every I/O failure takes
					// this branch and drops the buffer rather than retrying.
					if(ioe instanceof ConnectException || ioe instanceof IOException) {
						EnterpriseUtil.setAdminServerStatus(false);
						eventBuffer.setEventSynchedInAdminServer(false);
						eventBuffer.clearBuffer();
					}else{
						//Add the failed event object back into the queue and retry for synchronization in next iteration
						eventBuffer.pushIntoQueue(eventObj);
					}
				}finally {
					if(br!=null) {
						try {
							br.close();
						}catch(Exception ex) {}
					} 
				}

				AMLog.logSyncDebug("EVENT PUSH: Key flag status after sending event object for event id="+ eventObj.getId()+ "\tisAdminServerRunning:"+ EnterpriseUtil.isAdminServerRunning() +
						"\tisPushModelSynchingEnabled:"+eventBuffer.isPushModelSynchingEnabled()+ "\t\tisEventSynchedInAdminServer:" +eventBuffer.isEventSynchedInAdminServer()+
						"\tisAdminSyncEnabled:" +EnterpriseUtil.isAdminSyncEnabled());
				// Rechecked after each event so that a flag change stops the draining mid-batch.
				running= !closed && EnterpriseUtil.isAdminServerRunning() && eventBuffer.isPushModelSynchingEnabled() && eventBuffer.isEventSynchedInAdminServer() && EnterpriseUtil.isAdminSyncEnabled();
			}
			// If the admin server went down while the synced flag was still set, the flag is reset
			// and buffered events are discarded.
			if(!EnterpriseUtil.isAdminServerRunning() && eventBuffer.isEventSynchedInAdminServer()) {
				eventBuffer.setEventSynchedInAdminServer(false);
				eventBuffer.clearBuffer();
			}
		}

	}


	/**
	 * The interrupt wakes a sleeping loop so that it sees closed promptly.
	 */
	public void close() {
		this.closed = true;
		this.running = false;
		try {
			this.interrupt();
		}catch(Exception ex) {}
	}

}
