/*
 * Holds one request to a managed server: command, timestamp, host, port, state and request type.
 * getHttpString builds the https base URL and getQueryString lazily builds the command/timestamp
 * map used for the query string. getRequestProcessor maps the command to a processor class name
 * through a static table.
 */
package com.adventnet.appmanager.server.framework.comm;

import java.util.HashMap;
import java.util.Map;

public class Communication{
		
	//Map of reqTypes <--> Request Processors(classnames)
	private static HashMap reqProcessorMapping=new HashMap();
	static{
		reqProcessorMapping.put("Register_Me_MAS", "com.adventnet.appmanager.server.framework.comm.RegisterRP");
        reqProcessorMapping.put("SYNCH_AAM", "com.adventnet.appmanager.server.framework.comm.AAMSynchRP");
        reqProcessorMapping.put("MAS_Compatible", "com.adventnet.appmanager.server.framework.comm.RegisterRP");

        reqProcessorMapping.put("UnRegister_Me_MAS", "com.adventnet.appmanager.server.framework.comm.UnRegisterRP");
	}
	
	private long timestamp;
	
	private String command;
	
	private int state;
	
	private String host;
	
	private int port;
	/**
	 * The empty default is always overwritten by the constructor, possibly with null.
	 */
	private String requestType="";

	public Communication(String command, long timestamp, String host, int port, String requestType){
		this.timestamp=timestamp;
		this.command=command;
		this.host=host;
		this.port=port;
		this.requestType=requestType;
	}

	public long getTimestamp(){
		return this.timestamp;
	}
	
	public void setTimestamp(long arg){
		this.timestamp=arg;
	}
	public String getCommand(){
		return this.command;
	}
	public void setCommand(String arg){
		this.command=arg;
	}
	public int getState(){
		return this.state;
	}		
	public void setState(int arg){
		this.state=arg;
	}
	public String getHost(){
		return this.host;
	}
	public void setHost(String arg){
		this.host=arg;
	}
	public String getRequestType(){
		return requestType;
	}
	public int getPort(){
		return this.port;
	}
	public void setPort(int arg){
		this.port=arg;
	}	
	
	public String toString(){
		StringBuffer sb=new StringBuffer();
		sb.append("\ttimestamp : "+timestamp);
		sb.append("\tCommand : "+command);
		sb.append("\tState : "+state);
		sb.append("\tHost : "+host+"_"+port);
		return sb.toString();
	}
	
	public String getHttpString(){
		StringBuffer sb=new StringBuffer();
		sb.append("https://");
		sb.append(host);
		sb.append(":");
		sb.append(port);
		return sb.toString();
	}

	/**
	 * Returns null for a command not in the table.
	 */
	public String getRequestProcessor(){
		return (String)reqProcessorMapping.get(command);
	}
	
	private Map qryStringMap=null;

	/**
	 * Built once on the first call; later setCommand or setTimestamp calls do not change it. The
	 * timestamp is stored as a Long.
	 */
	public Map getQueryString(){
		if(qryStringMap==null){
			qryStringMap=new HashMap();
            qryStringMap.put("command", getCommand());
            qryStringMap.put("time_stamp",new Long(getTimestamp()));
		}
		return qryStringMap;
	}
	
	private Map responseMap=null;
	
	/**
	 * Created lazily and then reused, so every caller gets the same mutable map for this instance.
	 */
	public Map getResponseMap(){
		if(responseMap==null){
			responseMap=new HashMap();
		}
		return responseMap;
	}
	
	
}
