/*
 * Supports the server side of end-user-monitoring agents. It builds the XML requests that carry
 * monitor configurations to an agent, and turns the XML reports agents send back into the
 * key=value and delimited-table text that script data collectors parse. It also registers,
 * refreshes, marks down and deletes agents in AM_RBMAGENTDATA. Each poll moves through
 * AM_RBMAGENTSCHEDULE: scheduleAgentMonitor inserts an INITIATED row, getConfigurations(agentid,
 * boolean) sends it and flips it to IN_PROGESS, and updateReport or the timeout check in
 * EUMAgentThread deletes it and reschedules the collector. Down periods are opened in
 * AM_EUMAGENT_DOWNTIMEDATA and closed when the agent reports again, while a single ScheduleManager
 * runs EUMAgentThread every pollInterval milliseconds.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.agent.utilities.xml.XMLDataReader;
import com.adventnet.agent.utilities.xml.XMLNode;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.SmtpMailer;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reporting.ReportUtilities;
import com.adventnet.appmanager.server.confmonitor.ConfDataCollector;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.RBMDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.RBMMonitor;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.RealBrowserUtil;
import com.calvodex.eum.agent.schedulingframework.ScheduleManager;
import com.calvodex.eum.agent.schedulingframework.SchedulerInterface;
import com.calvodex.eum.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.htmlparser.util.Translate;
import org.xml.sax.SAXException;

/**
 * it contains methods those are used eum agent for scheduling.
 */
public class AgentUtil {
	/**
	 * Shared pool used for most queries here; several methods call the static AMConnectionPool
	 * methods directly instead, and both reach the same pool.
	 */
	public static AMConnectionPool cp = AMConnectionPool.getInstance();
	/**
	 * Resource id string to the Properties passed to scheduleAgentMonitor. getProperties answers
	 * from this map first, so an entry put here is what later config requests and report handling
	 * see.
	 */
	public static HashMap resid_arguments = new HashMap();
	/**
	 * Renames report attribute keys before they are emitted. getConfBasedString and
	 * getConfBasedResultAsProps apply it, and the static block maps response_time to
	 * script_responsetime.
	 */
	public static HashMap key_APPValue = new HashMap();
	public static HashMap resid_rbminstance = new HashMap();
	/**
	 * Line separator for the text built by getResultString and getConfBasedString;
	 * getConfigurations declares a local sep of its own that hides this one.
	 */
	public static String sep = "\n";
    /**
     * Cell delimiter used when a TABULAR or SCALAR node has no Delimeter attribute.
     */
    private static String pipe = " | ";
    /**
     * Start and end markers wrap each table's rows in the parsed output; TABLE_NAME is replaced by
     * the node's tableName attribute.
     */
    private static String tableStart = "<--table TABLE_NAME starts-->";
    private static String tableEnd = "<--table TABLE_NAME ends-->";
    /**
     * Same wrapping for tables whose Type is childresource, with RESOURCE_NAME replaced by the
     * tableName attribute.
     */
    private static String childResourceStart = "<--childresource RESOURCE_NAME starts-->";
    private static String childResourceEnd = "<--childresource RESOURCE_NAME ends-->";
    /**
     * Markers around the group XML produced by getMonitorGroupString.
     */
    private static String monitorGroupInfoStarts = "<--Monitor Group Info starts-->";
    private static String monitorGroupEnds = "<--Monitor Group Info ends-->";
    /**
     * Singleton created lazily by getInstance; creating it also starts the agent status scheduler.
     */
    public static AgentUtil agentUtil = null;
    /**
     * Period in milliseconds between EUMAgentThread runs; 60000 is one minute.
     */
    public static long pollInterval = 60000;
    public static ScheduleManager scheduler = null;
    /**
     * Server-side agent build number that checkVersion compares against. It starts at 1000 and is
     * replaced by agent.buildnumber from conf/EUMServer.properties when that key exists.
     */
    public static int eumAppAgent = 1000;
    /**
     * Lazily loaded mail template; an empty string means it has not been read yet.
     */
    private static String htmlMailTpl = "";
    /**
     * Agent id to that agent's POLLINTERVAL. checkForAgent refreshes it on each run and
     * checkForAgentMonitors reads it to widen monitor timeouts, falling back to 60000 when an id
     * is missing.
     */
    public static HashMap<Long, Long> agentVSpollInt = new HashMap<Long, Long>();
    public static boolean isTestScriptAvailable = false;
    
	/**
	 * get the EUMAGENTBuild Version
	 */
	static {
		// The path is relative to the working directory of the process, so the file is found only
		// when the server runs from its home folder.
		File f = new File("." + File.separator + "conf" + File.separator + "EUMServer.properties");
        if (f.exists()) {
        	AMLog.debug("EUM Propeties Exists");
            FileInputStream fis = null;
            Properties eumProp = new Properties();
            try {
                fis = new FileInputStream(f);
                eumProp.load(fis);
                // The build number is replaced only when the key is present. A value that is not
                // an integer throws, is caught below, and leaves the default of 1000.
                if(eumProp.containsKey("agent.buildnumber")) {
                	eumAppAgent = Integer.parseInt("" + eumProp.getProperty("agent.buildnumber"));
                	AMLog.debug("[ EUm AGENT BUILD NUMBER ::: "+eumAppAgent+"]");
                }
                fis.close();
            } catch(Exception exp) {
            	exp.printStackTrace();
            }		
        } else {
        	AMLog.debug("EUM Propeties NOT Exists"+f.getPath());
        }
		// Registered at class load so every later key rename sees this mapping.
		key_APPValue.put("response_time", "script_responsetime");
	}

	/**
	 * Constructor of this AgentUtil
	 */
	public AgentUtil(){
		AMLog.debug("Constructor for AgentUtil");
		// Admin servers never start the agent check thread.
		if(!EnterpriseUtil.isAdminServer()){
			// scheduler is static, so this check keeps one ScheduleManager per JVM even if the
			// constructor runs again.
			if(scheduler==null){
				 try{
				 	AMLog.debug("New Schedule for Agent Status Check");
					scheduler = new ScheduleManager(4);
					// The first run starts with no delay, then repeats every pollInterval
					// milliseconds.
					scheduler.scheduleTask(new EUMAgentThread(),0,pollInterval);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * return instance of the agentUtil
	 * @return
	 */
	public static synchronized AgentUtil getInstance(){
		// Synchronized so concurrent first callers cannot build two instances, and therefore
		// cannot start two schedulers.
		if(agentUtil==null){
			agentUtil = new AgentUtil();
		}
		return agentUtil;
	}

	/**
	 * it return the properties corresponding to resource id
	 * @param resid
	 * @return
	 */
	public Properties getProperties(String resid){
		// Looks in three places in order: arguments cached by scheduleAgentMonitor, then the
		// script collector registered in AMScriptProcess.resid_instance, then the RBMMonitor
		// registered for the id. If none exists, it sleeps 5 seconds and tries again with no retry
		// limit, so the caller's thread waits until one of them is registered.
		Properties arguement = null;
		try{

			// A cached entry returns immediately, with no logging and no lookup of live
			// collectors.
			if((resid_arguments!=null) && resid_arguments.containsKey(resid)){
				return (Properties)resid_arguments.get(resid);
			}
			while(arguement==null){
				AMLog.debug("[Agent Util ] [Getting Data in Startup ]");
				AM_KeyValueDataCollector amkvdc = (AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resid));
				if(amkvdc!=null){
					HashMap temp = amkvdc.getScriptInput();
					// The script input holds a Properties under the key arguements. putAll writes
					// the whole input map into that same object, so the result carries both the
					// arguments and the other script input entries.
					arguement = (Properties)temp.get("arguements");
					arguement.putAll(temp);
					break;
				}
				// RBMMonitor registrations are keyed by the id as a string, hence the
				// concatenation.
				RBMMonitor rbm = (RBMMonitor)RBMMonitor.rIdVsScheduler.get(""+resid);
				if(rbm != null){
					arguement = rbm.getInputData();
					break;
				} 
				try{
					Thread.sleep(5000);
					AMLog.info("Infinit Loopppppppppppppppppppppppppppppppppp.............");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		AMLog.info("AgentUtil.getProperties called with arguement : "+arguement);
		return arguement;
	}

	/**
	 * used toe schedule the monitor in agent
	 * @param arg
	 */
	public void scheduleAgentMonitor(Properties arg){
		// Queues one poll of a monitor on an agent by writing an INITIATED row into
		// AM_RBMAGENTSCHEDULE. The agent picks the row up on its next getConfigurations call. If a
		// row for the same pair is already INITIATED or IN_PROGESS, it is left alone unless it is
		// stale.
		ResultSet rs = null;
		String agentid = "";
		String query = "";
		String resid = "";
		try{
			resid = ""+arg.get("resourceid");
			AMLog.debug("AgentUtil : Scheduling For Agent with resourceid : "+resid);
			// Cached before anything else, so getProperties and getConfigurations can serve these
			// arguments even if the scheduling steps below fail.
			resid_arguments.put(resid, arg);

			if(arg.containsKey("agentid")){
				agentid = ""+arg.get("agentid");
			}else{
				// No agentid given: take the agent mapped to this resource
				query = "select AGENTID from AM_RESOURCE_AGENT_MAPPING where RESOURCEID="+resid+"";
				rs = AgentUtil.cp.executeQueryStmt(query);
				// With no mapping row, agentid stays empty. The status check below then fails to
				// parse it, and that exception is caught without stopping the rest of the method.
				if(rs.next()){
					agentid =""+rs.getLong(1);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			cp.closeStatement(rs);
		}
		try{
			// Status 3, and -1 (no AM_RBMAGENTDATA row or a failed query), stop scheduling
			// entirely. getAgentStatus is called twice here, so two queries run.
			if( (getAgentStatus(Long.parseLong(agentid))==3) || (getAgentStatus(Long.parseLong(agentid))==-1)){
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		ResultSet schRs = null;
		String status = "";
		Long lastPolledTime = 0L;
		try{
			query = "select STATUS,TIME from AM_RBMAGENTSCHEDULE where RESOURCEID="+resid+" and AGENTID="+agentid+"";
			schRs = AgentUtil.cp.executeQueryStmt(query);
			// With no row, status stays empty and lastPolledTime stays 0, which sends the flow
			// into the insert branch.
			if(schRs.next()){
				status = ""+schRs.getString(1);
				lastPolledTime = schRs.getLong("TIME");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			cp.closeStatement(schRs);
		}
		// The status literal IN_PROGESS is written the same way in every query and comparison in
		// this class, and all of them must match. Any status other than these two, or no row at
		// all, leads to a fresh INITIATED insert.
		if(!(status.equalsIgnoreCase("IN_PROGESS")) && !(status.equalsIgnoreCase("INITIATED"))){
			query = "insert into AM_RBMAGENTSCHEDULE (RESOURCEID,AGENTID,TIME,STATUS) values("+resid+","+agentid+","+System.currentTimeMillis()+",'INITIATED')";
			try{
				cp.executeUpdateStmt(query);
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
		else{
			AMLog.debug("AgentUtil.scheduleAgentMonitor : monitor already in status : " + status + " for AGENTID=" + agentid + " and RESOURCEID=" + resid);
			// pollinterval and timeout must both be numeric strings in the arguments, or parseLong
			// throws out of this method.
			Long pollInterval = Long.parseLong(String.valueOf(arg.get("pollinterval")));
			Long timeout = Long.parseLong(String.valueOf(arg.get("timeout")));
			// A row counts as stale after twice the poll interval plus timeout. For pollinterval
			// 300 and timeout 60 the limit is 2*(360)*1000 = 720000 ms, so a row older than 12
			// minutes is replaced.
			if(System.currentTimeMillis()-lastPolledTime > 2*(pollInterval+timeout)*1000) //pollInterval and Timeout are in seconds, so multiply by thousand
			{
				AMLog.debug("AgentUtil.scheduleAgentMonitor called to clear the invalid schedule for AGENTID=" + agentid + " and RESOURCEID=" + resid);
		        // Deleting first and then inserting resets both TIME and STATUS, so the agent
		        // receives the monitor again as INITIATED.
		        try {
		        	AMConnectionPool.executeUpdateStmt("delete from AM_RBMAGENTSCHEDULE where AGENTID="+agentid+" and RESOURCEID="+resid);
				} catch (SQLException e) {
					e.printStackTrace();
				}
		        query = "insert into AM_RBMAGENTSCHEDULE (RESOURCEID,AGENTID,TIME,STATUS) values("+resid+","+agentid+","+System.currentTimeMillis()+",'INITIATED')";
				try{
					AMConnectionPool.executeUpdateStmt(query);
				}catch(SQLException e){
					e.printStackTrace();
				}
			}
			else{
				AMLog.debug("[AgentUtil] [ Polling of "+resid+" in Agent "+agentid+" is already in progress. So Skipping the Current Polling ]");
			}
		}
		AMLog.debug("AgentUtil : Scheduling done for Agent with resourceid : "+resid+" and agentid : "+agentid);
	}

	/**
	 * format keys after parse
	 * @param prop
	 * @return
	 */
	public Hashtable getFormattedKeys(Hashtable prop) {
		// Adds a copy of each key that contains a space, with every space turned into an
		// underscore; for example "page load time" also appears as "page_load_time". The original
		// keys stay, the table is changed in place and returned, and a key whose only space is at
		// index 0 is not copied.
		try {
			Hashtable temp = new Hashtable();
			Enumeration en = prop.keys();
			while(en.hasMoreElements()){
				String key = ""+en.nextElement();
				if(key.indexOf(" ")>0){
					String val = ""+prop.get(key);
					key = key.replaceAll(" ", "_");
					temp.put(key, val);
				}
			}
			// Copies are collected in temp and merged after the loop, so the table is not altered
			// while its keys are being enumerated.
			prop.putAll(temp);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return prop;
	}

	/**
	 * return the xml request after processing the monitor properties
	 * @param arg
	 * @param withConfig
	 * @return
	 */
	public String getXMLRequest(Properties arg,boolean withConfig){
		// Builds one <UC> element per monitor for the agent. When withConfig is true it also nests
		// a <URL> element whose attributes are every argument, with escaped values. If an
		// exception occurs, whatever was built so far is returned, which can be an empty string or
		// only the URL element.
		String reportxml = "";
		try{
			Set set = arg.keySet();
			Iterator itr = set.iterator();
			String key = "";
			String resid = ""+arg.get("resourceid");
			String type = ""+arg.get("type");
            if(type.startsWith("DNS"))
            {
                type = "DNS";
            }
			if(withConfig){
				reportxml  = "<URL";
				while(itr.hasNext()){
					key = (String)itr.next();
					String value = ""+arg.get(key);
					// The agent expects the resource id under the attribute name mid.
					if(key.equalsIgnoreCase("resourceid")) {
						key = "mid";
					}
					// Spaces are turned into underscores so the key can be used as an attribute
					// name; only values are escaped, not keys.
					if(key.indexOf(" ")>0){
						key = key.replaceAll(" ", "_");
					}
					reportxml = reportxml + " " + key + "=\"" + replaceXMLSpecialChars(value) + "\"";	
				}
				// The result has the form <URL mid="10000005" type="RBM" ... > </URL>; attribute
				// order follows the Properties key set and is not fixed.
				reportxml = reportxml + " > </URL>";
			}
			String ut;
			// The lowercase key wins over the uppercase one; when neither is present, the current
			// time is used. getConfigurations sets ct from the schedule row's TIME before calling
			// this.
			if(arg.containsKey("ut"))
			{
				ut = ""+arg.get("ut");
			}
			else if(arg.containsKey("UT"))
			{
				ut = ""+arg.get("UT");
			}
			else
			{
				ut = ""+System.currentTimeMillis();
			}
			String ct;
			if(arg.containsKey("ct"))
			{
				ct = ""+arg.get("ct");
			}
			else if(arg.containsKey("CT"))
			{
				ct = ""+arg.get("CT");
			}
			else
			{
				ct = ""+System.currentTimeMillis();
			}
			// timeout is divided by 1000 with integer division, so 90000 becomes "90" and 999
			// becomes "0". Without a timeout key, 600 is sent, and a timeout that is not an
			// integer throws into the catch below.
			String tout = "600";	//Default value
			if(arg.containsKey("timeout")){
				tout = ""+Integer.parseInt(""+arg.get("timeout"))/1000;
			}
			AMLog.debug("test..........");
			// For example, resource 10000005 of type RBM with timeout 90000 gives <UC
			// mid="10000005" mt="RBM" ut="..." ct="..." dctimeout="90"> around the URL element.
			reportxml = "<UC mid=\""+resid+"\" mt=\""+type+"\" ut=\""+ut+"\" ct=\""+ct+"\" dctimeout=\""+tout+"\">"+reportxml+"</UC>";
		}catch(Exception e){
			AMLog.debug("[ AgentUtil ] [getXMLRequest ] [ Problem in forming the Request XML ] Parameters : " + arg);
			e.printStackTrace();
		}
		return reportxml;
	}

	/**
	 * replace special character and it's html value
	 * @param val
	 * @return
	 */
	public String replaceXMLSpecialChars(String val){
		try {
	        // The pattern matches only strings with none of the five special characters, so plain
	        // values skip all five replaceAll passes.
	        Pattern p = Pattern.compile("[^\"&<>']*");
	        Matcher m = p.matcher(val);
	        boolean b = m.matches();
	        if(!b) {
		        // & is replaced first so the ampersands added by the later entities are not
		        // escaped again; for example a<b&c becomes a&lt;b&amp;c.
		        val = val.replaceAll("&", "&amp;");
		        val = val.replaceAll("<", "&lt;");
		        val = val.replaceAll(">", "&gt;");
		        val = val.replaceAll("\"", "&quot;");
		        val = val.replaceAll("'", "&#039;");
	        }
		}catch (Exception e) {
			e.printStackTrace();
		}
        return val;
	}

	/**
	 * it returns the collected response of monitor
	 * @param rep
	 * @param resourceid
	 * @return
	 */
	public String alterReport(Hashtable rep,String resourceid){
		// Rebuilds a report from the URL-encoded XML in pageprop, whose root children are windows
		// that carry url and response_time attributes. The result is a DC element with summed and
		// averaged response times and one RBMURL table row per window.
		Long transactionTime = 0L;
		String rep_str = (String) rep.get("pageprop");
		long collectionTime = System.currentTimeMillis();
		// A missing availability counts as 1. script_availability is written inverted: 1 becomes 0
		// and any other value becomes 1.
		int availability = rep.get("availability") == null ? 1 : ((Integer)rep.get("availability")).intValue();
		StringBuffer xmlResponse = new StringBuffer("<?xml version=\"1.0\" standalone=\"no\"?><APP>");
		StringBuffer stepStr;
		xmlResponse.append("\n<DC mid=\""+resourceid+"\" ");
		xmlResponse.append("locid=\"-1\" ");
		xmlResponse.append("ct=\""+collectionTime+"\" ");
		xmlResponse.append("script_availability=\""+(availability==1?0:1) +"\" ");
		XMLDataReader x = null;
		try{
			rep_str = URLDecoder.decode(rep_str, "UTF-8");
			x = new XMLDataReader(new ByteArrayInputStream(rep_str.getBytes()));
		}catch(Exception e){e.printStackTrace();}
		XMLNode node = x.getRootNode();
		Vector windows = node.getChildNodes();
		stepStr = new StringBuffer("");
		for (int i = 0; i < windows.size(); i++) {
			XMLNode win = (XMLNode)windows.get(i);
			Hashtable win_prop = win.getAttributeList();
			stepStr.append(getStepString(win_prop, collectionTime));	
			// Each window's response_time must be a numeric string, or parseLong throws out of
			// this method.
			transactionTime += Long.parseLong((String)win_prop.get("response_time"));
		}
		xmlResponse.append("transactionTime=\""+transactionTime+"\" ");
		// The average is taken per window. With two windows of 1200 and 800 ms, transactionTime is
		// 2000 and script_responsetime is 1000.
		xmlResponse.append("script_responsetime=\""+transactionTime/windows.size()+"\" ");
		xmlResponse.append("bt=\"3\" >");
		// The first row holds the column names; the rows from getStepString follow.
		xmlResponse.append("<TABULAR tableName=\"RBMURL\"><Row><Value>stepName</Value><Value>stepTransactionTime</Value></Row>");
		xmlResponse.append(stepStr);
		xmlResponse.append("</TABULAR>");
		xmlResponse.append("</DC>");
		xmlResponse.append("</APP>");
		return xmlResponse.toString();
	}

	/**
	 * create step string
	 * @param props
	 * @param colTime
	 * @return
	 */
	 private static String getStepString(Hashtable props,long colTime){
	        // Produces <Row><Value>url</Value><Value>response_time</Value></Row>. Only the url is
	        // XML-escaped, and the closing tag is added even if reading the attributes failed.
	        String stepStr_check = "<Row>";
	        try{
	            String resName = (String)props.get("url");
	            String respTime = (String)props.get("response_time");
	            stepStr_check = stepStr_check + "<Value>" + com.calvodex.eum.util.Util.escapeXML(resName) + "</Value>";
	            stepStr_check = stepStr_check + "<Value>" + respTime + "</Value>";
	        }catch(Exception e){e.printStackTrace();
	        }
	        stepStr_check = stepStr_check + "</Row>";
	        return stepStr_check;
	    }

	 /**
	  * parse xml report and update db
	  * @param agentID
	  * @param xmlStr
	  */
	public void updateReport(String agentID,String xmlStr){
		// Handles one XML report posted by an agent. Each child of the root is one monitor's DC
		// node; its text is run through the monitor's AMScriptDataCollector, the collector is
		// rescheduled, and the IN_PROGESS schedule row is cleared in the finally block. Errors for
		// one monitor are logged and the loop moves on to the next.
		try{
			AMLog.debug("***************[AgentUtil ] [UpdateReportttttttttttttttttt ]*****************\n"+xmlStr+"\n*************************************");
			// The agent's LASTUPDATEDTIME is refreshed before parsing, so any report counts as a
			// heartbeat even when its content fails to parse.
			String upQuery = "update AM_RBMAGENTDATA set LASTUPDATEDTIME="+System.currentTimeMillis()+" where AGENTID="+agentID;
			cp.executeUpdateStmt(upQuery);
			// The same SQL text is also handed to EnterpriseUtil.addUpdateQueryToFile; this
			// pattern repeats after most updates in this class.
			EnterpriseUtil.addUpdateQueryToFile(upQuery);
			XMLDataReader x = new XMLDataReader(new ByteArrayInputStream(xmlStr.getBytes()));
			XMLNode node = x.getRootNode();
			Vector cNodes = node.getChildNodes();
			for(int i=0;i<cNodes.size();i++){
				String resid = "";
				AM_KeyValueDataCollector amkvdc = null;
				Properties args = null ;
				try{
					XMLNode cNode = (XMLNode)cNodes.elementAt(i);
					Hashtable prop = cNode.getAttributeList();
					// mid is preferred over resourceid when a node has both.
					if(prop.containsKey("mid")){
						resid = ""+prop.get("mid");
					}else if(prop.containsKey("resourceid")){
						resid = ""+prop.get("resourceid");
					}
					// A test playback result is stored under its script name, and the test-script
					// table row is marked complete. It does not go through the collector path
					// below.
					if("true".equalsIgnoreCase((String)prop.get("testPlay"))) {
						String scriptName = (String) prop.get ("scriptName");
						String xmlString = new RealBrowserUtil().getNodeAsString(xmlStr,resid);
						RealBrowserUtil.setScriptResult (scriptName, xmlString) ;
						Properties props = new Properties () ;
						props.setProperty ("scriptName", scriptName) ;
						props.setProperty ("status", "complete") ;
						props.setProperty ("agentId", agentID) ;
						try {
							new RealBrowserUtil().updateTestScriptTable(props) ;
						} catch (Exception e) {
							e.printStackTrace();
						}
						continue;
					}
					try {
						// getProperties can wait in 5-second steps until the monitor's arguments
						// or collector are registered.
						args = getProperties(""+resid);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					String type = ""+args.get("type");
					AMLog.debug("[ AgentUtil ] [ UpdateReport ] [Conf based Monitor] type : "+type);
					AMLog.debug("[ AgentUtil ] [ UpdateReport ] [Conf based Monitor] resid_instance : "+AMScriptDataCollector.resid_instance);
					AMScriptDataCollector amsdc = (AMScriptDataCollector)AMScriptDataCollector.resid_instance.get(resid);
					// Waits in 60-second steps until the script collector for this resource has
					// registered itself.
					while(amsdc == null){
						amsdc = (AMScriptDataCollector)AMScriptDataCollector.resid_instance.get(resid);
						try{
							AMLog.debug("[Agent Util - Update Report ][ No AMScriptDataCollector Instnace ][ Waiting..]");
							Thread.sleep(60000);
						}catch(Exception e){
							e.printStackTrace();
						}
					}	
					String xmlString="";
					if("RBM".equalsIgnoreCase(type)){
						new RealBrowserUtil().handleErrorCodesForSelenium(prop);
						// For browserType "3", the raw report is used as it stands. Only when the
						// agent reports version exactly "10.0.0" is it first rebuilt by
						// alterReport from this node's attributes, which must then include
						// pageprop.
						if(("3").equals(args.get("browserType").toString())){
							if(("10.0.0").equals(getAgentVersion(agentID))){
								xmlStr = alterReport(prop,resid);
							}
							xmlString = new RealBrowserUtil().getNodeAsString(xmlStr,resid);
						} else {
							// For other browser types, the PERFORMANCE text is saved as a JSON
							// file and the node is removed, so the collector only sees the rest of
							// the report.
							Document doc = parseXml(xmlStr);
							Node perfNode = doc.selectSingleNode("/APP/DC/PERFORMANCE");
							if(perfNode != null){
								String perfStr = perfNode.getText();
								try{
									SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy_HH_mm");
									// The file name is the DC ct formatted as dd_MM_yyyy_HH_mm.
									// Two reports collected in the same minute get the same name,
									// and FileWriter replaces the earlier file.
									String fileName = sdf.format(new Date(Long.parseLong(((Element) doc
									        .selectSingleNode("/APP/DC")).attributeValue("ct"))));
									String monName = DBUtil.getResourceNameFromId(resid);
									String fileLoc = RealBrowserUtil.getScriptPathForResource(resid, true)+File.separator+monName+File.separator+"Perf_Metrics";
									File agentFolder = new File(fileLoc);
									if(!agentFolder.exists()){
										agentFolder.mkdirs();
									}
									FileWriter file = new FileWriter(fileLoc + File.separator + fileName + ".json");
									file.write(perfStr);
									file.flush();
									file.close();
								} catch(Exception e){
									AMLog.debug("[AgentUtil] [UpdateReport] [ Problem in JSON file creation ]");
									e.printStackTrace();
								}
								// The node is detached whether or not the file was written, so
								// doc.asXML never carries the metrics on to the collector.
								perfNode.detach();
							} else {
								AMLog.debug("[AgentUtil] [UpdateReport] [RBM] : Performance Metrics not present.");
							}
							xmlString = new RealBrowserUtil().getNodeAsString(doc.asXML(),resid);
						}
					} else {
						xmlString = new RealBrowserUtil().getNodeAsString(xmlStr,resid);
					}
					HashMap outputMap = new HashMap();
					outputMap.put("xmlResponse", xmlString);
					// Wrapping the text under xmlResponse makes getResultString parse it as XML
					// rather than as a plain attribute map.
					StringBuffer output = new StringBuffer( getResultString(outputMap));
					AMLog.info("[AgentUtil ] [UpdateReport ] Conf Based Output : \n"+output);
					// The collector stored its parse context in argumentsMap when it ran; all
					// these keys must be present, or the casts and parses below throw.
					HashMap toreturn = (HashMap)amsdc.argumentsMap.get("toreturn");
					StringBuffer sbf = (StringBuffer)amsdc.argumentsMap.get("sbf");
					// Only the first character of the stored delimiter is used.
					char delimiter = (String.valueOf(amsdc.argumentsMap.get("delimiter"))).charAt(0);
					int baseid = Integer.parseInt(""+amsdc.argumentsMap.get("baseid"));
					int resourceid = Integer.parseInt(""+amsdc.argumentsMap.get("resourceid"));
					Properties oldmos = (Properties)amsdc.argumentsMap.get("oldmos");
					String resourcetype = ""+amsdc.argumentsMap.get("resourcetype");
					String opfile = ""+amsdc.argumentsMap.get("opfile");
					String amcreated = ""+amsdc.argumentsMap.get("amcreated");
					Properties oldmos_resid = (Properties)amsdc.argumentsMap.get("oldmos_resid");
					Properties oldmos_type = (Properties)amsdc.argumentsMap.get("oldmos_type");
					// parseInsertOutput fills toreturn and sbf from the text first; updateResponse
					// then works on that parsed state, so the order of these two calls matters.
					amsdc.parseInsertOutput(output.toString(), toreturn, sbf, delimiter, baseid, resourceid, oldmos, resourcetype);
					amsdc.updateResponse(opfile, delimiter, resourceid, null, resourcetype, baseid, oldmos, amcreated, oldmos_resid, false, oldmos_type);
					// The key-value collector is looked up only after the report was fully
					// processed; the finally block uses it to reschedule.
					amkvdc = (AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resid));
				}
				catch(Exception e){
					AMLog.debug("[AgentUtil] [UpdateReport] [ Propblem in UpdateReport ]");
					e.printStackTrace();
				}
				finally{
					// Rescheduling with the monitor's pollinterval, then deleting the IN_PROGESS
					// row, lets scheduleAgentMonitor insert a new INITIATED row on the next cycle.
					amkvdc.reSchedule(""+args.get("pollinterval"));
					cp.executeUpdateStmt("delete from AM_RBMAGENTSCHEDULE where AGENTID="+agentID+" and RESOURCEID="+resid+" and STATUS='IN_PROGESS'");
				}
			}
		}
		catch(Exception e){
			AMLog.debug("[AgentUtil] [UpdateReport] [ Propblem in UpdateReport ]");
			e.printStackTrace();
		}
	}

	/**
	 * get the agent version
	 * @param agentID
	 * @return
	 */
	public String getAgentVersion(String agentID){
		// Returns null when the agent has no row or the query fails.
		ResultSet rs = null;
		try{
			rs = cp.executeQueryStmt("select AGENTVERSION from AM_RBMAGENTDATA where AGENTID="+agentID);
			if(rs.next()){
				return rs.getString("AGENTVERSION");
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			cp.closeResultSet(rs);
		}
		return null;
	}
	
	/**
	 * get the agent status
	 * @param agentID
	 * @return
	 */
	public static int getAgentStatus(long agentID){
		// Returns -1 when the agent has no row or the query fails; callers here treat -1 the same
		// way as status 3.
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt("select STATUS from AM_RBMAGENTDATA where AGENTID="+agentID);
			if(rs.next()){
				return rs.getInt("STATUS");
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			cp.closeResultSet(rs);
		}
		return -1;
	}

	/**
	 * return the monitors response
	 * @param prop
	 * @return
	 */
	 public String getResultString(HashMap prop) {
		 	// Converts a result map into the text format collectors parse. First come the DC
		 	// attributes as key=value lines, then the monitor group block, then each TABULAR node
		 	// as marker-wrapped delimited rows and each SCALAR node as key, delimiter, value
		 	// lines. Without xmlResponse, the map entries themselves become key=value lines.
		 	StringBuffer output = new StringBuffer();
	        try {
	        	AMLog.info("***************[AgentUtil ] [Local DC RESULT Parsing ]*****************\n"+prop+"\n*************************************");
	        	if(prop.containsKey("xmlResponse")){
	        		String xmlStr = ""+prop.get("xmlResponse");
					xmlStr = ExtProdUtil.sanitizeXmlChars(xmlStr);
	        		// Without an <APP> root, everything before the first <DC is dropped and the
	        		// rest is wrapped. If there is no <DC at all, substring throws and the method
	        		// returns the text built so far.
	        		if(xmlStr.indexOf("<APP>")==-1){
	        			xmlStr = "<APP>" + xmlStr.substring(xmlStr.indexOf("<DC")) + "</APP>";
	        		}
	        		// Every & is replaced so that bare ampersands in values do not stop the XML
	        		// parser.
	        		xmlStr = xmlStr.replaceAll("&","&amp;");
	        		AMLog.debug("xmlStr : "+xmlStr);
					XMLDataReader x = new XMLDataReader(new ByteArrayInputStream(xmlStr.getBytes()));
					XMLNode node = x.getRootNode();
					Vector<XMLNode> cNodes = node.getChildNodes(); 
				    try {
				    	// Only the first DC node is read; any further DC elements are ignored.
				    	XMLNode cNode = cNodes.elementAt(0);
				  		Hashtable props = cNode.getAttributeList();
				  		Vector<XMLNode> tableNodes = cNode.getChildNodes();
				        output=getConfBasedString(props);
						// The group block is taken from the whole wrapped document, not just the
						// DC node.
						output.append(getMonitorGroupString(xmlStr));
				  		for (XMLNode tableNode : tableNodes) {
				        String nodeName = tableNode.getNodeName();
	                		if (nodeName.equals("TABULAR")) {
				        		// A missing Type counts as Table. Types other than Table and
				        		// childresource still print their rows, but without start or end
				        		// markers.
				        		String type = tableNode.getAttribute("Type");
	                			if (type == null) {
				        			type = "Table";
				        		}
				        		String delimeter = tableNode.getAttribute("Delimeter");
				        		if(delimeter == null) {
				        			delimeter = pipe;
				        		}
	                			
	                			if (type.equalsIgnoreCase("Table")) {
	                				// For tableName RBMURL this appends "<--table RBMURL
	                				// starts-->".
	                				output.append(Util.findReplace(tableStart, "TABLE_NAME", tableNode.getAttribute("tableName")));
	                			} else if (type.equalsIgnoreCase("childresource")) {
	                				output.append(Util.findReplace(childResourceStart, "RESOURCE_NAME", tableNode.getAttribute("tableName")));
	                			}	
	                			output.append(sep);
	                			Vector<XMLNode> rowNodes = tableNode.getChildNodes();
				        		for (XMLNode rNode : rowNodes) {
	                				Vector<XMLNode> valueNodes = rNode.getChildNodes();
	                				for (XMLNode vNode : valueNodes) {
		        						output.append(vNode.getNodeValue());
		        						output.append(delimeter);
	                				}
	                				// Exactly one trailing character is removed from each row.
	                				// With a one-character Delimeter such as ",", the values a and
	                				// b become "a,b".
	                				output.deleteCharAt(output.length() - 1);
	                				output.append(sep);
	                			}
	                			if (type.equalsIgnoreCase("Table")) {
                					output.append(Util.findReplace(tableEnd, "TABLE_NAME", tableNode.getAttribute("tableName")));
	                			} else if (type.equalsIgnoreCase("childresource")) {
	                				output.append(Util.findReplace(childResourceEnd, "RESOURCE_NAME", tableNode.getAttribute("tableName")));
	                			}	
								output.append(sep);
				        	} else if (nodeName.equals("SCALAR")) {
				        		String delimeter = tableNode.getAttribute("Delimeter");
				        		if(delimeter == null) {
				        			delimeter = pipe;
				        		}
				        		Vector<XMLNode> nodeList = tableNode.getChildNodes(); 
				        		for (XMLNode scalarNode : nodeList) {
										// Each SCALAR child carries Name and Value attributes,
										// written as Name, delimiter, Value.
										String key = scalarNode.getAttribute("Name");
										String value = scalarNode.getAttribute("Value");
										output.append(key + delimeter + value);
										if (node != nodeList.lastElement()) {
											output.append(sep);
				        		}
				        	}
				        }
				    }
				  }
					catch(Exception e){
						e.printStackTrace();
					}
			} else {
	        		Hashtable temp = new Hashtable();
	        		temp.putAll(prop);
	        		output=getConfBasedString(temp);
	        	}
	        } catch ( Exception e ) {
	            e.printStackTrace();
	        }
	        return output.toString();
	 }

	 /**
	  * the monitors properties
	  * @param discoveryResult
	  * @return
	  */
	 public Properties getDiscoveryResultAsProps(HashMap discoveryResult) {
	 	// Returns the first DC node's attributes as Properties, after key renaming and localizing
	 	// of custom_dc_error_message. Unlike getResultString, it always cuts the text at the first
	 	// <DC and wraps it, even when an <APP> root is already present.
	 	Properties toreturn = new Properties();
	        try {
	        	if(discoveryResult.containsKey("xmlResponse")){
	        		String xmlStr = ""+discoveryResult.get("xmlResponse");
	        		xmlStr = "<APP>" + xmlStr.substring(xmlStr.indexOf("<DC")) + "</APP>";
	        		xmlStr = xmlStr.replaceAll("&","&amp;");
					XMLDataReader x = new XMLDataReader(new ByteArrayInputStream(xmlStr.getBytes()));
					XMLNode node = x.getRootNode();
					Vector<XMLNode> cNodes = node.getChildNodes(); 
				  try {
					  	XMLNode cNode = cNodes.elementAt(0);
					  	Hashtable ht = cNode.getAttributeList();
					  	toreturn = getConfBasedResultAsProps(ht);
					  }
					catch(Exception e){
						e.printStackTrace();
					}
			} else {
	        		Hashtable temp = new Hashtable();
	        		temp.putAll(discoveryResult);
	        		toreturn = getConfBasedResultAsProps(temp);
	        	}
	        } catch ( Exception e ) {
	            e.printStackTrace();
	        }
	        return toreturn;
	    }
	 
	 /**
	  * Finds the first element anywhere in the document whose name contains "Groups" and writes
	  * its XML between the group markers. When parsing fails, nothing is written; when no such
	  * element exists, only the two markers are written.
	  */
	 public StringBuffer getMonitorGroupString(String xmlString) {
		StringBuffer buffer = new StringBuffer();
		Document doc = getDocument(xmlString);
		String pattern = "//*[contains(name(),'Groups')]";
		if(doc != null) {
			Node node = doc.selectSingleNode(pattern);
			buffer.append(monitorGroupInfoStarts + "\n");
			if (node != null) {
				buffer.append(node.asXML() + "\n");
			}
			buffer.append(monitorGroupEnds + "\n");
		}
		return buffer;
	}

	 /**
	  * Returns null instead of throwing when the text cannot be parsed; getMonitorGroupString
	  * relies on this null.
	  */
	 public Document getDocument(String xmlString) {
	 	try {
	 		Document doc = parseXml(xmlString);
	 		return doc;
	 	} catch(DocumentException e) {
	 		e.printStackTrace();
	 		return null;
	 	}
	 }

	 /**
	  * parses the xml without resolving external entities
	  * @param xmlString
	  * @return
	  * @throws DocumentException
	  */
	 private static Document parseXml(String xmlString) throws DocumentException {
	 	SAXReader reader = new SAXReader();
	 	// If the parser rejects one of these features, the SAXException is logged and parsing goes
	 	// ahead with the parser's defaults.
	 	try {
	 		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	 		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	 		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	 	} catch(SAXException e) {
	 		e.printStackTrace();
	 	}
	 	return reader.read(new StringReader(xmlString));
	 }
	 /**
	  * parse xml report
	  * @param prop
	  * @return
	  */
	public StringBuffer getConfBasedString(Hashtable prop)
	{
			// Writes each entry as a key=value line, except the three health-message keys.
			// script_health_message is rebuilt from script_health_message and from the split
			// script_hmessage_list, and written as the last line, even when it is empty.
			StringBuffer output=new StringBuffer();
			try
			{
				String message_delimiter="";
				String finalmessage = "";
				// Without this delimiter key, script_hmessage_list is not split and, being
				// excluded below, is dropped from the output.
				if(prop.containsKey("script_hmessage_list_delimiter"))
				{
					message_delimiter=(String)prop.get("script_hmessage_list_delimiter");
				}
				
		        Enumeration e = prop.keys();
		        while (e.hasMoreElements()) {
		            String key = (String) e.nextElement();
		            // Values must be Strings; any other type throws a ClassCastException, and the
		            // lines built so far are returned.
		            String val = (String) prop.get(key);
			        if (key_APPValue.containsKey(key)) {
			            key = (String)key_APPValue.get(key);
			        }
			        // These messages are HTML-decoded and then resolved as message keys through
			        // FormatUtil.getString. Values containing
			        // am.webclient.discovery.informix.hostporterror are left decoded only.
			        if(key.equals("script_message") || key.equals("custom_dc_error_message")||key.equals("script_health_message"))
			        {
			        		val = Translate.decode(val);							
							if(val != null && val.indexOf("am.webclient.discovery.informix.hostporterror") == -1){
								val = FormatUtil.getString(val);
							}

			        			// Only the health message feeds finalmessage. script_message and
			        			// custom_dc_error_message are still written as their own lines,
			        			// now decoded.
			        			if(key.equals("script_health_message")){
			        				finalmessage += val;
			        			}
			        }
						if(key.equals("script_hmessage_list") && !"".equals(message_delimiter))
						{
		        			// StringTokenizer treats each character of the delimiter as a
		        			// separator. With delimiter "#", "a#b" adds "a<br>b<br>" after
		        			// decoding and localizing each part.
		        			StringTokenizer st = new StringTokenizer(val, message_delimiter);
		        			while(st.hasMoreTokens()){
		        				String msg = st.nextToken();
		        				msg = Translate.decode(msg);
		        				msg = FormatUtil.getString(msg);
			        				finalmessage += msg+"<br>";
		        			}
						}
			        	
		        	// script_health_message is rebuilt from the collected messages and appended at the end
					if(!key.equals("script_hmessage_list") && !key.equals("script_hmessage_list_delimiter") && !key.equals("script_health_message"))
					{
		            output.append(key + "=" + val + sep);
		        }
		        }
						output.append("script_health_message="+finalmessage+sep);
			}catch(Exception e){e.printStackTrace();}
			return output;
	}
	/**
	 * otherthan set in Result Info to arguements
	 * @param ht
	 * @return
	 */
    private Properties getConfBasedResultAsProps(Hashtable ht) {
        // Hashtable enumeration order is not defined, so the key order has no meaning. Each value
        // must be a String.
        Properties toreturn = new Properties();
        try {
            Enumeration e = ht.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String val = (String) ht.get(key);
            if (key_APPValue.containsKey(key)) {
                key = (String)key_APPValue.get(key);
            }
            if(key.equals("custom_dc_error_message"))
			{
			    val = Translate.decode(val);
			    val = FormatUtil.getString(val);
			}
            toreturn.put(key, val);
        }

        }catch(Exception e){e.printStackTrace();}
        return toreturn;
    }

    /**
     * Method to check whether RBMUpgrade needed
     * @return boolean Flag
     */
	public static boolean isRBMUpgradeNeeded(){
		boolean flag = false;
		ResultSet rst_agent = null;
		try{
			// True as soon as any agent row has STATUS 10.
			String query = "select * from AM_RBMAGENTDATA where STATUS=10";
			rst_agent = cp.executeQueryStmt(query);
			if(rst_agent.next()){
				flag = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			cp.closeStatement(rst_agent);
		}
		return flag;
	}

	/**
	 * used to update the agent
	 * @param request
	 * @return
	 */
    public static String updateAgent(HttpServletRequest request){
    	// Registers a new agent or refreshes an existing one from HTTP parameters, and answers
    	// with an <APP><AGENT METHOD="UPDATEAGENT" ...> result. An existing agent is found by name
    	// among ids above the distributed start id. New agents are inserted only when the license
    	// count allows, and successful answers carry the id, key and IV.
    	ResultSet rst_agent = null;
    	PreparedStatement agentPs = null;
    	String result = "";
    	String agentName = request.getParameter("agentname");
    	String dispName = request.getParameter("displayname");
    	if(dispName == null) {
    		dispName = agentName;
    	}
    	if ((dispName != null) && dispName.contains("#IP-")) {
    		dispName = dispName.replace("#IP-", "(") + ")";
    	}
        String agentIp = request.getParameter("agentip");
        String agentPort = request.getParameter("agentport");
        if(agentPort == null){
        	agentPort = "9999";
        }
        String status = request.getParameter("status");
        // Only whether the parameter is present matters: absent gives "0" and any value gives "1".
        // This value is used only by the insert.
        if(status == null){
        	status = "0";
        }else{
        	status = "1";
        }
     	
        String toolbarversion = request.getParameter("toolbarversion");
        if(toolbarversion == null){
        	toolbarversion = "-";
        }
        
        String agentversion = request.getParameter("agentversion");
        if(agentversion == null){
        	agentversion = "-";
        }
        
        String agentBuildNo = request.getParameter("agentbuildnumber");
        if(agentBuildNo == null){
        	agentBuildNo = "-";
        }
        
        String agentdesc = request.getParameter("agentdescription");
        if(agentdesc == null){
        	agentdesc = "-";
        }
        
        String mailid = request.getParameter("mailid");
        if(mailid == null){
        	mailid = "";
        }
        // The build number ends up in the description, for example "-, Build Number - 1234" when
        // no description is sent.
        agentdesc = agentdesc + ", Build Number - " + agentBuildNo;
        long pollInt =60000;
        String pollStr = request.getParameter("pollinterval");
       
        // A poll interval that is not a number falls back to 60000.
        if(pollStr != null){
        	try{
				pollInt = Long.parseLong(pollStr);
			}catch(Exception e){
				e.printStackTrace();
				pollInt = 60000;
			}
        }
        
        int id =10000000;
        String startResourceid = "10000000";
		try{
			startResourceid = EnterpriseUtil.getDistributedStartResourceId();
			// This id is only a fallback; the lookups below replace it in the normal flow.
			id = Integer.parseInt(startResourceid) + 1;
			AMLog.debug("Start Resource ID :: " + id);
		}catch(Exception e1){
			AMLog.debug("[AgentUtil ][ UpdateAgent ]Exception in Getting Start ID for Distributed RESOURCEID -AGENTID: ");
			e1.printStackTrace();
		}
    	String downLoadPPM = "";
    	if(!agentBuildNo.equalsIgnoreCase("-")){
    		// checkVersion returns 2 when the agent's build is newer than eumAppAgent, which adds
    		// UPDATEAGENT="AGENTVERSION_HIGHER" to the success reply; 0 adds nothing.
    		int ver = checkVersion(agentBuildNo);
    		if(ver == 1){
    			//Need to Download the PPM
    			downLoadPPM = "UPDATEAGENT=\"DOWNLOAD\"";
    		}else if(ver == 2){
    			//The AgentVersion is Higher. So need to Update this on Agent Side.
    			downLoadPPM = "UPDATEAGENT=\"AGENTVERSION_HIGHER\"";
    		}
    	}
         boolean alreadyExist = false;
         boolean ipDiffers = false;
         // These two values are returned to the agent in every successful reply.
         String key = AMServerFramework.getValueForReport(Constants.ENCODEKEY, "FILE");
         String iv = AMServerFramework.getValueForReport(Constants.ENCODEKEY, "FILEIV");
         result="";
         
         try {
        	 // An agent name and an IP are both required; without them the reply is the fixed
        	 // AGENT NAME AGENTIP NULL failure.
        	 if((agentName!=null) && (agentIp!=null)){
		 			if(EnterpriseUtil.isAdminServer()){
		 				result = result + "<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" ERROR=\""+FormatUtil.getString("am.webclient.rbmagent.add.notsupportinadmin")+"\"></AGENT>";
		 			}else if(FreeEditionDetails.getFreeEditionDetails().isEUMAllowed()){ // No I18N
			        	agentPs = AMConnectionPool.getPreparedStatement("select AGENTID from AM_RBMAGENTDATA where AGENTNAME=? and AGENTID>"+EnterpriseUtil.getDistributedStartResourceId());
			        	// The name is bound as a parameter, while the start id is concatenated
			        	// into the SQL.
			        	agentPs.setString(1, agentName);
			        	rst_agent = agentPs.executeQuery();
			        	if(rst_agent.next()){
			        		id = rst_agent.getInt(1);
			        		alreadyExist=true;
			        		// ipDiffers is also true when the stored row cannot be read.
			        		ipDiffers = isSameAgentWithDiffIp(id, agentIp);
			        	}else{
			        		cp.closeStatement(rst_agent);
			        		// max(AGENTID) covers the whole table. With no rows it reads as 0, so
			        		// the id becomes start+1, for example 10000001; with max 10000007 the
			        		// new id is 10000008.
			        		rst_agent = cp.executeQueryStmt("select max(AGENTID) from AM_RBMAGENTDATA");
			        		if(rst_agent.next()){
			        			id = rst_agent.getInt(1);
			        			if(id == 0){
			        				id = Integer.parseInt(startResourceid)+1;
			        			}else{
			        				id = id + 1;
			        			}
			        		}
			        	}
						cp.closeStatement(rst_agent);
			        	// LASTUPDATEDTIME, POLLINTERVAL and STATUS=0 are concatenated into the
			        	// SQL; the other five values are bound in the order of upValues.
			        	String upQueryTpl = "update AM_RBMAGENTDATA set LASTUPDATEDTIME="+System.currentTimeMillis()+",POLLINTERVAL="+pollInt+",STATUS=0,"+
				        			"TOOLBARVERSION=? ,PORT=? , AGENTVERSION=?, DESCRIPTION=?,EMAILID=? where AGENTID="+id;
			        	String[] upValues = new String[]{toolbarversion, agentPort, agentversion, agentdesc, mailid};

			    	    	// Eight placeholders match the eight entries of inValues; status, poll
			    	    	// interval and both timestamps are concatenated.
			    	    	String inQueryTpl  = "insert into AM_RBMAGENTDATA (AGENTID,AGENTNAME,AGENTIP,STATUS,TOOLBARVERSION,AGENTVERSION,"+
				        			"PORT,DISPLAYNAME,POLLINTERVAL,LASTUPDATEDTIME,DESCRIPTION,CREATIONTIME,EMAILID) values("+id+",?,?,'"+status
									+"',?,?,?,?,"+pollInt+","+System.currentTimeMillis()+", ?,"+System.currentTimeMillis()+",?)";
			    	    	String[] inValues = new String[]{agentName, agentIp, toolbarversion, agentversion, agentPort, dispName, agentdesc, mailid};
		        	    	// When the IP changed, the update also writes AGENTIP, and the reply
		        	    	// text starts with SUCCESS before the AGENT element.
		        	    	if(ipDiffers){
		        	    		result = "SUCCESS";
		        	    		upQueryTpl = "update AM_RBMAGENTDATA set LASTUPDATEDTIME="+System.currentTimeMillis()+",POLLINTERVAL="+pollInt+",STATUS=0,"+
					        			"TOOLBARVERSION=? ,PORT=? , AGENTVERSION=?, DESCRIPTION=?,EMAILID=?, AGENTIP=? where AGENTID="+id;
		        	    		upValues = new String[]{toolbarversion, agentPort, agentversion, agentdesc, mailid, agentIp};
		        	    		AMLog.debug("AgentUtil.updateAgent called for ipDiffers");
		        	    	}
			        	// These literal SQL copies are only for logging and addUpdateQueryToFile;
			        	// the database runs the templates through executeAgentQuery with bound
			        	// values.
			        	String upQuery = toQueryString(upQueryTpl, upValues);
			        	String inQuery = toQueryString(inQueryTpl, inValues);
			        	AMLog.debug("UPQUERY : "+upQuery);
			        	AMLog.debug("INQUERY : "+inQuery);
			        	int rbmagentallowedcount = FreeEditionDetails.getFreeEditionDetails().getNumberOfEUMPermitted();
			        	int rbmagentcount = DBUtil.getTotalEUMAgentCount(); 
			        	// For user type T, an existing agent is always updated, and a new one is
			        	// inserted only while the agent count is below the allowed count.
			        	if((FreeEditionDetails.getFreeEditionDetails().getUserType() != null) &&( FreeEditionDetails.getFreeEditionDetails().getUserType().equals("T"))){
			        	if(alreadyExist){
			        		executeAgentQuery(upQueryTpl, upValues);
							EnterpriseUtil.addUpdateQueryToFile(upQuery);
							// Closes any open downtime record, since the agent has now checked in.
							checkAndUpdateAgentDowntime(""+id);
							result = result +"<AGENT METHOD=\"UPDATEAGENT\" "+downLoadPPM+" RESULT=\"SUCESSFULL\" AGENTID=\""+id+"\" KEY=\""+key+"\" IV=\""+iv+"\" ></AGENT>";
			        	} else if(rbmagentcount < rbmagentallowedcount){
							executeAgentQuery(inQueryTpl, inValues);
				        	result = result +"<AGENT METHOD=\"UPDATEAGENT\" "+downLoadPPM+" RESULT=\"SUCESSFULL\" AGENTID=\""+id+"\" KEY=\""+key+"\" IV=\""+iv+"\" ></AGENT>";
			        	} else{
				        	result = result + "<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" ERROR=\""+FormatUtil.getString("am.webclient.rbmagent.license.error",new String[]{rbmagentallowedcount+""})+"\"></AGENT>";
			        		}
			        	} else {
				        		// An allowed count of -1 skips the count check; otherwise, at or
				        		// above the limit, only existing agents are updated.
				        		if(rbmagentallowedcount == -1){
				        			if(alreadyExist){
										executeAgentQuery(upQueryTpl, upValues);
										EnterpriseUtil.addUpdateQueryToFile(upQuery);
										checkAndUpdateAgentDowntime(""+id);
									}else{
										executeAgentQuery(inQueryTpl, inValues);
									}			             
									result = result +"<AGENT METHOD=\"UPDATEAGENT\" "+downLoadPPM+" RESULT=\"SUCESSFULL\" AGENTID=\""+id+"\" KEY=\""+key+"\" IV=\""+iv+"\" ></AGENT>";
				        		}else if(rbmagentcount >= rbmagentallowedcount){
				        			if(alreadyExist){
				        				executeAgentQuery(upQueryTpl, upValues);
										EnterpriseUtil.addUpdateQueryToFile(upQuery);
				        				result = result +"<AGENT METHOD=\"UPDATEAGENT\" "+downLoadPPM+" RESULT=\"SUCESSFULL\" AGENTID=\""+id+"\" KEY=\""+key+"\" IV=\""+iv+"\" ></AGENT>";
										checkAndUpdateAgentDowntime(""+id);
				        			}else{
				        				result = result + "<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" ERROR=\""+FormatUtil.getString("am.webclient.rbmagent.license.error",new String[]{rbmagentallowedcount+""})+"\"></AGENT>";
				        			}
				        		} else{
									if(alreadyExist){
										executeAgentQuery(upQueryTpl, upValues);
										EnterpriseUtil.addUpdateQueryToFile(upQuery);
										checkAndUpdateAgentDowntime(""+id);
									}else{
										executeAgentQuery(inQueryTpl, inValues);
									}				             
									result = result +"<AGENT METHOD=\"UPDATEAGENT\" "+downLoadPPM+" RESULT=\"SUCESSFULL\" AGENTID=\""+id+"\" KEY=\""+key+"\" IV=\""+iv+"\" ></AGENT>";
				        		}
				        	}
		 			}else{
		 				result = result + "<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" ERROR=\""+FormatUtil.getString("am.webclient.rbmagent.license.notsupporterror")+"\"></AGENT>";
		 			}
	        	}
             else{
            	result = result + "<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" ERROR=\"AGENT NAME AGENTIP NULL\"></AGENT>";
             }
        } catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("[ Exception in updating the Agent Details]");
			result = result + "<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" ERROR=\""+FormatUtil.getString("am.webclient.rbmagent.add.error",new String[]{agentName})+"\"></AGENT>";
		}finally{
						cp.closeStatement(rst_agent);
						AMConnectionPool.closePreparedStatement(agentPs);
		}
        // Every outcome, including the failures, is wrapped in the same <APP> envelope.
        result="<?xml version=\"1.0\" standalone=\"no\"?><APP>"+result+"</APP>";
         return result; 
    }

    /**
     * Binds each value as a string to the placeholders in order, so the array length must equal
     * the number of ? in the query. The statement is closed even when executeUpdate throws.
     */
    private static void executeAgentQuery(String query, String[] values) throws Exception {
    	PreparedStatement ps = null;
    	try {
    		ps = AMConnectionPool.getPreparedStatement(query);
    		for (int i = 0; i < values.length; i++) {
    			ps.setString(i + 1, values[i]);
    		}
    		ps.executeUpdate();
    	} finally {
    		AMConnectionPool.closePreparedStatement(ps);
    	}
    }

    /**
     * Replaces each ? in turn with the next value in single quotes, doubling any inner quote; null
     * becomes NULL and extra ? are kept. For example "a=? ,b=?" with x and O'Neil gives a='x'
     * ,b='O''Neil'.
     */
    private static String toQueryString(String query, String[] values) {
    	StringBuilder sb = new StringBuilder();
    	int v = 0;
    	for (int i = 0; i < query.length(); i++) {
    		char c = query.charAt(i);
    		if (c == '?' && v < values.length) {
    			String val = values[v++];
    			sb.append(val == null ? "NULL" : "'" + val.replace("'", "''") + "'");
    		} else {
    			sb.append(c);
    		}
    	}
    	return sb.toString();
    }

    /** 
     * method to update the agent down status
     * 
     */
    public static boolean updateAgentStatus(Long agentId, int status,String reason){
    	// Writes the new status and the current time. A non-zero status opens a downtime record,
    	// while 0 closes the open one. Returns false on any exception.
    	PreparedStatement ps =null;
		try{
			long curTime = System.currentTimeMillis();
			ps = AMConnectionPool.getPreparedStatement("update AM_RBMAGENTDATA set STATUS=?,LASTUPDATEDTIME=? where AGENTID=?");
			ps.setInt(1, status);
			ps.setLong(2, curTime);
			ps.setLong(3, agentId);
			ps.execute();
			if(status != 0){
				 updateAgentDownData(agentId+"",reason);
			}
			else{
				checkAndUpdateAgentDowntime(agentId+"");
			}
			String upQuery = "update AM_RBMAGENTDATA set STATUS=" + status + ",LASTUPDATEDTIME='" + curTime + "' where AGENTID="+agentId;
			EnterpriseUtil.addUpdateQueryToFile(upQuery);	
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			cp.closePreparedStatement(ps);
		}
		return true;
    }
    /**
     * set the agent to down status
     * @param agentid
     * @return
     */
    public static String setAgentDownStatus(String agentid){
    	// Acts only when the stored status is 0, or when there is no row, since status then stays
    	// 0. It sets status 1, opens a downtime record with a fixed shutdown reason and clears
    	// IN_PROGESS schedules. It replies Success whether or not anything changed.
    	try{
    		AMLog.debug("[ Agent Util  ] [ setAgentDownStatus  ] [ Agent ID : "+agentid+"]");
    		AMConnectionPool cp = AMConnectionPool.getInstance();
    		ResultSet rst = cp.executeQueryStmt("select STATUS from AM_RBMAGENTDATA where AGENTID="+agentid);
    		int status = 0;
    		if(rst.next()){
    			status = rst.getInt(1);
    		}
    		if(status == 0){
    				String upQuery = "update AM_RBMAGENTDATA set STATUS=1 where AGENTID="+agentid;
    				cp.executeUpdateStmt(upQuery);	
    				EnterpriseUtil.addUpdateQueryToFile(upQuery);	
					String reason = "Shutdown notification from Agent";
					updateAgentDownData(agentid, reason);
					// Removing the IN_PROGESS rows lets scheduleAgentMonitor queue those monitors
					// again instead of waiting for them to go stale.
					deleteDCInProgress(agentid);
    		}else{
    			AMLog.debug("[ Agent id: "+agentid+" already down ]");
    		}
	    	return "<?xml version=\"1.0\" standalone=\"no\"?><APP><AGENT METHOD=\"REMOVEAGENT\" RESULT=\"Success\"></AGENT></APP>"; 
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return "<?xml version=\"1.0\" standalone=\"no\"?><APP><AGENT METHOD=\"REMOVEAGENT\" RESULT=\"FAILED\"></AGENT></APP>"; 
    }

    /**
    * Deleting the entries in AM_RBMAGENTSCHEDULE
    */
	public static void deleteDCInProgress(String agentid){
		AMLog.info("Deleting the entries in AM_RBMAGENTSCHEDULE for all those monitors whose DC is under progress since the EUM Agent is shut down.");
		PreparedStatement ps = null;
		try {
			ps = cp.getPreparedStatement("delete from AM_RBMAGENTSCHEDULE where AGENTID=? and STATUS='IN_PROGESS'");
			// The agent id must fit an int, or parseInt throws and nothing is deleted.
			ps.setInt(1, Integer.parseInt(agentid));
			ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cp.closePreparedStatement(ps);
		}
	}

    /**
     * get current agent version
     * @return
     */
    public static String getAgentPPM(){
    	String result = "";
    	try{
			String fileName = "";

	    	// Picks the most recently modified file in ./eumpatch. Only a strictly newer time
	    	// replaces the current choice, so among files with the same time the first listed
	    	// wins. A missing or empty folder gives ERROR_NO_PPM_EXISTS.
	    	File f = new File("." + File.separator + "eumpatch" );
	    	if(f.exists()){
	    		File[] fileList = f.listFiles();
	    		long lastModifiedDate = 0;
	        	for(int i = 0; i < fileList.length; i++ )
	        	{
	        		if(lastModifiedDate < fileList[i].lastModified())
	        		{
	        			fileName = fileList[i].getName();
	        			lastModifiedDate = fileList[i].lastModified();
	        		}
	        	}
	    	}
			if(fileName.equals("")){
				result = "<AGENT METHOD=\"DOWNLOADAGENTFILE\" RESULT=\"ERROR_NO_PPM_EXISTS\" ></AGENT>";
			}else{
				result = "<AGENT METHOD=\"DOWNLOADAGENTFILE\" RESULT=\"SUCCESSFULL\" PPMFILENAME=\""+fileName+"\"></AGENT>"; 
			}
			result = "<?xml version=\"1.0\" standalone=\"no\"?><APP>"+result+"</APP>";
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return result;
	 }

    /**
     * check the agent versoin
     * @param version2
     * @return
     */
    public static int checkVersion(String version2){
    	try{
    		// Returns 0 when the agent build equals or is below eumAppAgent, 2 when it is above,
    		// and 0 when it is not a number. With eumAppAgent 1000, "1200" gives 2, "900" gives 0
    		// and "abc" gives 0.
    		int ver2 = Integer.parseInt(version2);
	    	if(eumAppAgent == (ver2)){
	    		//Both are same.
	    		return 0;
	    	}else if(eumAppAgent > ver2){
	    		//version 1 is higher, with what we have.
	    		return 0;
	    	}
	    	//version 2 is higher, with what we have.
	    	return 2;
    	}catch(Exception e){
    		e.printStackTrace();
    		return 0;
    	}
    }

    /**
     * check and update agent downtime
     * @param agentid
     * @return
     */
    public static void checkAndUpdateAgentDowntime(String agentid){
    	try{
    		AMConnectionPool cp = AMConnectionPool.getInstance();
    		// Stamps UPTIME on every open downtime row (UPTIME=0) of the agent; with no open row,
    		// the update matches nothing. It pairs with updateAgentDownData, which opens such
    		// rows.
    		String upQuery = "update AM_EUMAGENT_DOWNTIMEDATA set UPTIME="+System.currentTimeMillis()+" where AGENTID="+agentid+" and UPTIME=0";
			cp.executeUpdateStmt(upQuery);	
			EnterpriseUtil.addUpdateQueryToFile(upQuery);	
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    /**
     * return the STRING with monitors config settings
     * @param agentid
     * @param withConfig
     * @return
     */
    public String getConfigurations(String agentid,boolean withConfig) {
		// Answers an agent's poll. INITIATED rows become UC elements, and DELETED rows become one
		// DELETENODES element listing their scripts and are then removed. Any pending test
		// playback is added, and the sent monitors are marked IN_PROGESS with the current time.
		ResultSet rst = null;
		String xmlout = "";
		try{
			StringBuilder delMonIds = new StringBuilder("");
			String query = "select RESOURCEID,TIME,STATUS,SCRIPT from AM_RBMAGENTSCHEDULE where AGENTID="+agentid+" and (STATUS='INITIATED' or STATUS='DELETED')";
			// A poll counts as the agent being alive, so any open downtime record is closed first.
			checkAndUpdateAgentDowntime(agentid);
			rst = cp.executeQueryStmt(query);
			String resid = "";
			String resids = "";
			String sep = "";
			while(rst.next()){
				try{
					resid = ""+rst.getInt(1);
					int resourceid;
					if("DELETED".equals(rst.getString(3))){
						delMonIds.append(rst.getString(4));
						// For example, scripts s1 and s2 give names='s1#SEP#s2#SEP#', which the
						// agent splits on #SEP#.
						delMonIds.append("#SEP#"); //To separate them in the agent side
						continue;
					}else {
						resourceid = rst.getInt(1);
					}
					// getProperties can wait until the monitor's arguments are registered, which
					// delays the whole reply.
					Properties arg = getProperties(""+resid);
					if(arg!=null){
					     String monType=DBUtil.getTypeName(resourceid);
					    String currentStatus = NewMonitorUtil.getHealthSeverity(resourceid, monType);
					    arg.setProperty("currentStatus", currentStatus);
						// The schedule row's TIME becomes ct, so getXMLRequest sends the time the
						// poll was queued.
						arg.setProperty("ct", String.valueOf(rst.getLong(2)));
						xmlout += getXMLRequest(arg,withConfig);
						resids += sep + resid;
						sep = ",";
					}else{
						AMLog.debug("[AgentUtil][getConfigurations ][ Configuration for Monitor : "+resid+" not available . So the Config not sent to Agent. ]");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			String delMonIdsStr = delMonIds.toString();
			
			if (!"".equals(delMonIdsStr)) {
				xmlout = xmlout+"<DELETENODES names='"+delMonIdsStr+"'></DELETENODES>";
			}
			try{
					// DELETED rows are reported once and then removed.
					cp.executeUpdateStmt("delete from AM_RBMAGENTSCHEDULE where AGENTID="+agentid+" and STATUS='DELETED'");
				}catch(Exception e){
					e.printStackTrace();
				}
			Properties props = new RealBrowserUtil().getTestPlayBackData(agentid);
			if(props !=null){
				String xmlResponse = getXMLRequest(props,true);
				// The playback flag is cleared right after it is read, so one playback is sent in
				// one reply only.
				RealBrowserUtil.setTestPlayBackAvailable(false);
				if(xmlResponse!=null){
					xmlout += xmlResponse;
				}
			}
			if(resids.length()<=0){
				// -1 keeps the IN list valid when nothing was sent, so the update matches no rows.
				resids="-1";
			}
			cp.executeUpdateStmt("update AM_RBMAGENTSCHEDULE set STATUS='IN_PROGESS',TIME="+System.currentTimeMillis()+" where RESOURCEID IN("+resids+")");
			xmlout = "<?xml version=\"1.0\" standalone=\"no\"?>       <APP> "+xmlout +"</APP>";
			AMLog.debug("------------------------------------Without Config to Agent -"+agentid+" --------------------------------------------");
			AMLog.debug(""+xmlout);
			AMLog.debug("----------------------------------------------------------------------------------------------------------------");
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rst);
		}
		return xmlout;
	}

    /**
     * return the STRING with monitors config settings
     * @param agentid
     * @param resids
     * @return
     */
    public String getConfigurations(String agentid,String resids) {
		// Builds full configurations, URL elements included, for a comma-separated list of
		// resource ids. Empty entries and -1 are skipped, and no schedule rows change. agentid is
		// used only in the log line.
		String xmlout = "";
		try{
			String resid = "";
			String rsids[] = resids.split(",");
			for(int i=0;i<rsids.length;i++){
				try{
					resid = rsids[i];
					if(resid!= null && !(resid.equals("")) && !(resid.equals("-1"))){
						Properties arg = getProperties(""+resid);
						if(arg!=null){
							xmlout += getXMLRequest(arg,true);
						}else{
							AMLog.debug("[AgentUtil][getConfigurations ][ Configuration for Monitor : "+resid+" not available . So the Config not sent to Agent. ]");
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			xmlout = "<?xml version=\"1.0\" standalone=\"no\"?>       <APP> "+xmlout +"</APP>";
			AMLog.debug("-------With Config to Agent -"+agentid+" -------------");
		}catch(Exception e){
			e.printStackTrace();
		}
		return xmlout;
	}

    /**
     * simply write the data to update to database
     * @param prop
     */
    public void updateRBMReport(Hashtable prop){
    	// Saves an agent's page-properties result and passes it on to
    	// RBMDataCollector.updateReports. The collector call sits in the finally block, so it runs
    	// with whatever params were gathered even when an earlier step failed.
    	String script = "";
    	String data = "";
    	Hashtable<String, String> params = new Hashtable<String, String>();
    	try{
    		String errorCode = (String)prop.get("error_code");
    		String resid = (String)prop.get("resourceid");
    		if(resid == null){
    			resid = (String)prop.get("mid");
    		}
    		// Of all error codes, only 5014 is forwarded to the collector.
    		if(errorCode!=null && errorCode.equalsIgnoreCase("5014")){
    			params.put("error_code", errorCode);
    		}
    		data = (String)prop.get("pageprop");
    		script = (String)prop.get("scriptname");
    		params.put("resourceid", resid);
    		File f=null;
    		FileOutputStream fop = null;
    		if(script!=null && !(script.equalsIgnoreCase("")) && data != null){
        		try{
        			data = URLDecoder.decode(data, "UTF-8");
        			f = new File("."+File.separator+"projects"+File.separator+"rbmsuite"+File.separator+"webscripts"+File.separator+script+File.separator+"Result_PageProperties"+resid+".dat");
            		if(f.exists()){
            			f.delete();
            		}
            		fop = new FileOutputStream(f);
            		 fop.write(data.getBytes());
           		 fop.flush();
            		}catch(Exception r){
            			AMLog.debug("Exception in Update RBM Reports : "+r.getMessage());
            			r.printStackTrace();
            		}finally{
             		 try{
						fop.close();
					}catch(Exception e){}
        		}
            	params.put("scriptname", script);
            	params.put("pageprop", f.getPath());
    		}
    	AMLog.debug("update AM_RBMDATA set CURRENTSTATUS=0 where RESOURCEID="+resid+" ");
    	// Sets CURRENTSTATUS to 0 for the resource on every call, even when no file was written.
    	String upQuery = "update AM_RBMDATA set CURRENTSTATUS=0 where RESOURCEID="+resid+" ";
		cp.executeUpdateStmt(upQuery);	
		EnterpriseUtil.addUpdateQueryToFile(upQuery);	
    	
    	}catch(Exception e){
    		AMLog.debug(" Exception in Update RBM Reports: "+e.getMessage());
    		e.printStackTrace();
    	}finally{
    		try {
    			RBMDataCollector collector = new RBMDataCollector();
        		collector.updateReports(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }

    /**
     * return the agent id 
     * @param agentname
     * @param agentIp
     * @param req
     * @return
     */
    public static String getAgentID(String agentname,String agentIp,HttpServletRequest req){
    	// Returns "-1" when no agent matches both the name and the IP, or when the query fails.
    	String id = "-1";
    	ResultSet rs = null;
    	PreparedStatement ps = null;
    	try{
    		String query = "select AGENTID from AM_RBMAGENTDATA where AGENTNAME=? and AGENTIP=?";
    		AMLog.debug("[ Query get the Agent ID : ] -  "+query);
    		ps = AMConnectionPool.getPreparedStatement(query);
    		ps.setString(1, agentname);
    		ps.setString(2, agentIp);
    		rs = ps.executeQuery();
    		if(rs.next()){
    			id = ""+rs.getInt(1);
    		} else{
    			return id;
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
	    		AMConnectionPool.closeResultSet(rs);
	    		AMConnectionPool.closePreparedStatement(ps);
    	}
        return id;
    }

    /**
     * update the agent lastupdateed times
     * @param agentid
     */
    public static void updateLastUpdateTime(String agentid){
       try{
    		// An agent in status 3, or one without a row, is not revived. Otherwise the call acts
    		// as a heartbeat and sets status 0 with the current time.
    		int agentStatus = getAgentStatus(Long.parseLong(agentid));
    	   if( (agentStatus == 3) || (agentStatus == -1)){
    		   return;
    	   }
    	   String upQuery = "update AM_RBMAGENTDATA set STATUS=0,LASTUPDATEDTIME="+System.currentTimeMillis()+" where AGENTID="+agentid; 
    	   cp.getInstance();
    	   cp.executeUpdateStmt(upQuery);
    	   EnterpriseUtil.addUpdateQueryToFile(upQuery);
       }catch(Exception e){
    	   e.printStackTrace();
       }
    }

    /**
     * used monitor monitors and agent status
     *
     */
    public class EUMAgentThread implements SchedulerInterface,Runnable{
    	/**
    	 * Set by run to the scheduler's worker thread so that shutDown can interrupt it.
    	 */
    	Thread t = null;
    	long starttime = 0;
    	long endTime =0;
    	/**
    	 * Ids that checkForAgent found down on this run. checkForAgentMonitors reads it to skip
    	 * timeout mails for monitors on down agents.
    	 */
    	ArrayList downAgents = new ArrayList();
    	public EUMAgentThread(){
    		AMLog.debug("EUMAgentThread to Check the Agent Status");
    	}
    	public long getStartTime() {
    		return System.currentTimeMillis();
    	}

    	public long getEndTime() {
    		return 1000001;
    	}

    	public long getTimeout() {
  			return 100000l;
  		}

    	public boolean isCompleted() {
    			return false;
  		}

    	public int getStatus() {
    			return 0;
    	}

    	public void shutDown() {
            try {
                t.interrupt();
                t = null;
            } catch(Exception e) {}
        }

    	public Thread getRunningThread() {
    		return t;
    	}
    	public void run() {
    			// checkForAgent must run first because it fills downAgents and agentVSpollInt,
    			// which checkForAgentMonitors reads.
    			t = Thread.currentThread();
    			checkForAgent();
    			checkForAgentMonitors();
    	}

    	public void checkForAgent(){
			downAgents.clear();
			downAgents = new ArrayList();
			ResultSet rs = null;
			try{
					AMLog.debug("[ Agent Util ] [ Check For Agent Status ] [ Start]");
					// Only agents above the distributed start id are checked.
					String query = "select * from AM_RBMAGENTDATA where AGENTID>"+EnterpriseUtil.getDistributedStartResourceId();
			    	cp.getInstance();
			    	rs =cp.executeQueryStmt(query);
			    	long curTime = System.currentTimeMillis();
			    	long agentid = 0;
			    	int status = 0;
			    	long lupt = 0;
			    	long pi = 60000;
			    	while(rs.next()){
			    		try{
			    			agentid = rs.getLong("AGENTID");
			    			lupt = rs.getLong("LASTUPDATEDTIME");
			    			pi = rs.getLong("POLLINTERVAL");
			    			agentVSpollInt.put(agentid, pi);
			    			status = rs.getInt("STATUS");
			    			AMLog.debug("AgentUtil.EUMAgentThread.checkForAgent() agentVSpollInt "+agentVSpollInt);
			    			AMLog.debug("AgentUtil.EUMAgentThread.checkForAgent() curTime-lupt is "+(curTime-lupt)+" >  2*pi = "+(2*pi));
	
			    			
			    		// Agents in status 3 are never marked down here.
			    		if(status != 3 ){
				    			// An agent is down when it has not updated for more than two poll
				    			// intervals, or when it is already status 1. With pi 60000, a gap
				    			// of 150000 ms exceeds 120000, so it is down.
				    			if(((curTime-lupt)>2*pi) || status==1 ){
				    				downAgents.add(""+agentid);
				    				AMLog.debug("Agent Id : "+agentid+" is Down ");
				    				// Status 2 agents were already handled; they are only kept in
				    				// downAgents.
				    				if(status != 2){ //To Avoid the Status , 2 again and again.
				    					// Only status 0 opens a downtime record here; status 1
				    					// agents got one when they were set to 1.
				    					if(status == 0){
					    					//So must be time out
					    					String reason = "No Request from Agent.Timedout.";
					    					updateAgentDownData("" + agentid, reason);
				    					}
				    					
				    					// A sent mail moves the agent to 2. Otherwise it stays at
				    					// 1, so the mail is tried again on every run until one
				    					// goes out.
				    					if(sendMailNotification(""+agentid)){
					    					String upQuery = "update AM_RBMAGENTDATA set STATUS=2 where AGENTID="+agentid;
											cp.executeUpdateStmt(upQuery);	
											EnterpriseUtil.addUpdateQueryToFile(upQuery);	
					    					status = 2;
				    					}else{
					    					String upQuery = "update AM_RBMAGENTDATA set STATUS=1 where AGENTID="+agentid;
											cp.executeUpdateStmt(upQuery);	
											EnterpriseUtil.addUpdateQueryToFile(upQuery);	
					    					status = 1;
					    				}
				    				}
				    			}
					   }
			    		}catch(Exception e){
			    			e.printStackTrace();
			    		}
			    	}
			    	AMLog.debug("[ Agent Util ] [ Check For Agent Status ] [ END ]");
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try {
					cp.closeStatement(rs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	    }

    	/**
    	 * Finds IN_PROGESS schedule rows older than the monitor's timeout plus two agent poll
    	 * intervals. It mails the admin unless the agent is down, reschedules the collector and
    	 * deletes the row.
    	 */
    	public void checkForAgentMonitors(){
        	ResultSet rs = null;
	    	try{
	    		AMLog.debug("[AGENT UTIL ] [ Check FOR AGENT MONITORS ]");
		    	String query = "select * from AM_RBMAGENTSCHEDULE";
		    	cp.getInstance();
		    	rs =cp.executeQueryStmt(query);
		    	long curTime = System.currentTimeMillis();
		    	long timeout = 1000*60*5;
		    	long agentid = 0;
		    	long resid = 0;
		    	long timeOutforMail = timeout;
		    	long lupt = 0;
		    	String status = "";
		    	while(rs.next()){
		    		try{
		    			agentid = rs.getLong("AGENTID");
		    			resid = rs.getLong("RESOURCEID");
		    			lupt = rs.getLong("TIME");
		    			status = rs.getString("STATUS");
		    			// getProperties can wait until this monitor's arguments are registered,
		    			// which holds up the rest of the check.
		    			Properties args = getProperties(""+resid);
		    			AMLog.debug(resid+" - AgentUtil.EUMAgentThread.checkForAgentMonitors() resid ==>");
		    			String type = ""+args.get("type");
		    			// RBM monitors keep their timeout in milliseconds under "timeout"; other
		    			// types keep it in seconds under "t".
		    			String timeOutVar = "t";
		    			if(type.equalsIgnoreCase("RBM")){
		    				timeOutVar = "timeout";
		    			}
		    			String pollInterval = ""+args.get("pollinterval");
		    			long agentPollInt = 60000L;  //Default when the agent's poll interval from AM_RBMAGENTDATA is not known
		    			//checking if this agent's id is present in your current HashMap()
		    			try{
		    				if(agentVSpollInt.get(agentid)!=null){
			    				agentPollInt = agentVSpollInt.get(agentid);
			    			}
		    			}catch(Exception e1){
		    				AMLog.debug(resid+" AID "+agentid+" - AgentUtil.EUMAgentThread.checkForAgentMonitors() error in getting agent's poll interval. So set the default 1Min as poll interval");
		    			}
		    			if(!(args.get(timeOutVar)==null) && !(args.get(timeOutVar).toString().trim().equals(""))){
		    				if(type.equalsIgnoreCase("RBM")){
		    					timeout = Long.parseLong(""+args.get(timeOutVar));
		    					timeOutforMail = timeout;
		    				}
		    				else{
		    					timeout = Long.parseLong(""+args.get(timeOutVar))*1000;
		    					timeOutforMail = timeout;
		    				}
		    				// Non-RBM t=30 with an agent poll interval of 60000 gives 30000+120000
		    				// = 150000 ms. RBM timeout 90000 gives 90000+120000 = 210000 ms.
		    				// timeOutforMail keeps the value without the poll allowance for the
		    				// mail text.
		    				timeout = timeout + (2*agentPollInt);
		    				
		    			}else{
		    				//No timeout configured for the monitor: use the 5 minute default
		    				timeout = 1000*60*5;
		    				timeOutforMail = 1000*60*5;
		    				timeout = timeout + (2*agentPollInt);
		    			}
		    			AMLog.debug(resid+" [ AgentUtil-checkForAgentMonitors ] timeOutforMail is ==>"+timeOutforMail+"  timeout ==>"+timeout+" for MONITOR ==>"+getDisplayNameofMO(""+resid));
		    					AMLog.debug("[AGENT UTIL ] [ RESID : "+resid+" AGENT= "+agentid+" status: "+status+"] [ time : "+(curTime-lupt)+" - "+timeout+" ="+(curTime-lupt-timeout)+" ]");		    			
		    				if((status != null) && status.equalsIgnoreCase("IN_PROGESS") && ((curTime-lupt)>timeout)){
				    			// Mails go out only for agents that are not in downAgents, but the
				    			// reschedule and delete below happen either way.
				    			if(!downAgents.contains(""+agentid)){
									if(Constants.ADMIN_EMAIL_ADDRESS == null || Constants.ADMIN_EMAIL_ADDRESS.trim().length() < 1){
										Constants.initAdminEmailID();
									}
									if(Constants.ADMIN_EMAIL_ADDRESS != null && Constants.ADMIN_EMAIL_ADDRESS.length() > 1){
										String message = "[ Execution time for the Monitor - "+resid+" exceeded the Timeout . So Clearing the schedule data to agent , mail sent to admin and rescheduled ]";
										AMLog.debug("Timeout  message : "+message);
										String agentNameQuery = "select DISPLAYNAME,AGENTIP from AM_RBMAGENTDATA where AGENTID="+agentid;
										ResultSet agentNameRs = AMConnectionPool.executeQueryStmt(agentNameQuery);
										try{
												while(agentNameRs.next()){
													String dispName = getDisplayNameofMO(""+resid);	
													sendShutDownNotificationMail(getAgentFromMailID(""+agentid), getAgentToMailID(""+agentid), FormatUtil.getString("am.webclient.eum.timeout.mailheader"), FormatUtil.getString("am.webclient.eum.timeout.reason", new String[]{dispName,agentNameRs.getString("DISPLAYNAME")}), FormatUtil.getString("am.webclient.eum.timeouterror.mailcontent", new String[]{dispName,ReportUtilities.format(timeOutforMail)}), FormatUtil.getString("am.webclient.eum.timeouterror.mailsubject",new String[]{dispName}), agentNameRs.getString("DISPLAYNAME"), agentNameRs.getString("AGENTIP"));	
												}
										}catch(Exception e){
											e.printStackTrace();
										}finally{
											AMConnectionPool.closeStatement(agentNameRs);
										}
									}else{
										AMLog.debug ("[ Admin Email id not Configured ] [ Mail Notification Not done]");
									}	
				    			}
								AMLog.debug("AgentUtil.EUMAgentThread.checkForAgentMonitors() pollInterval to  reschedule ==>"+pollInterval);
								AM_KeyValueDataCollector amkvdc = (AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resid));
				    			// Rescheduling and deleting the IN_PROGESS row lets
				    			// scheduleAgentMonitor queue the monitor afresh.
				    			amkvdc.reSchedule(pollInterval);
				    			AMLog.debug("delete from AM_RBMAGENTSCHEDULE where RESOURCEID="+resid+" and STATUS='IN_PROGESS'");
				    			cp.executeUpdateStmt("delete from AM_RBMAGENTSCHEDULE where RESOURCEID="+resid+" and STATUS='IN_PROGESS'");
				    			
							}
		    			}catch(Exception e){
		    				e.printStackTrace();
		    			}
		    	}
		    }catch(Exception e){
		    	e.printStackTrace();
		    }finally{
		    	cp.closeStatement(rs);
		    }
    	}
    }
    /**
     * return to mail id to notify
     * @param agentId
     * @return
     */
    public static String getAgentToMailID(String agentId){
    	// Joins the admin address, if configured and longer than one character, with the agent's
    	// EMAILID using a comma. With both present the result is admin,agent; with no admin it is
    	// the agent address alone.
    	String mailids ="";
    	ResultSet rs = null;
    	//First the Admin ID
    	if(Constants.ADMIN_EMAIL_ADDRESS == null || Constants.ADMIN_EMAIL_ADDRESS.length() < 1){
    		Constants.initAdminEmailID();
		}
		if(Constants.ADMIN_EMAIL_ADDRESS != null && Constants.ADMIN_EMAIL_ADDRESS.length() > 1){
			mailids =  Constants.ADMIN_EMAIL_ADDRESS;
		}
    	
    	//The agent ID 
    	try{
			rs = cp.executeQueryStmt("select EMAILID from AM_RBMAGENTDATA where AGENTID="+agentId);
			if(rs.next()){
				if(mailids.equals("")){
					mailids =  mailids + rs.getString(1) ;		
				}else{
					mailids =  mailids + "," + rs.getString(1);		
				}
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		cp.closeStatement(rs);
    	}
		AMLog.debug("Agent Notify Mail IDs : "+mailids);
    	return mailids;
    }
    /**
     * From mail id of notify mail
     * @param agentId
     * @return
     */
    public static String getAgentFromMailID(String agentId){
    	// Uses the admin address when it is configured, otherwise a fixed fallback sender.
    	String mailids ="";
    	if(Constants.ADMIN_EMAIL_ADDRESS == null || Constants.ADMIN_EMAIL_ADDRESS.length() < 1){
    		Constants.initAdminEmailID();
		}
		if(Constants.ADMIN_EMAIL_ADDRESS != null && Constants.ADMIN_EMAIL_ADDRESS.length() > 1){
			mailids =  Constants.ADMIN_EMAIL_ADDRESS;
		}else{
			mailids = "noreply@domain.com";
		}
		return mailids;
    }
    /**
     * sending notification to tge agent down
     * @param agentID
     * @return
     */
    public static boolean sendMailNotification(String agentID){
    	// Mails the recipients a table of the monitors mapped to this agent. Returns false when
    	// there are no recipients or when building or sending the mail throws; checkForAgent uses
    	// the result to choose status 2 or 1.
    	AMLog.debug("[ Sending Mail Notification regarding Agent - "+agentID+" Down Status  ]");
    	ResultSet rs = null;
    	String toMailID = getAgentToMailID(agentID);     	
    	if(!toMailID.equals("")){
	    	try{
	        	//Creatin the table content to notify
        		StringBuffer con = new StringBuffer();
              rs = AMConnectionPool.executeQueryStmt("select AGENTID,AGENTIP,STATUS,TOOLBARVERSION,AGENTVERSION,DISPLAYNAME from AM_RBMAGENTDATA where AGENTID="+agentID);
		        String agtIP = "";
              String agtDP = "";
		        try{
		        	if(rs.next()){
		            		// agentID is replaced by the stored id; when no row exists it keeps
		            		// the value passed in.
		            		agentID = ""+rs.getInt(1);
		            		agtIP = rs.getString(2);
		            		agtDP = rs.getString(6);
		        	}
		        }catch(Exception e){
		        	e.printStackTrace();
		        }finally{
		        	cp.closeStatement(rs);
		        }
        		if(agentID!=null && !agentID.equals("0")){
		        	
        			rs = AMConnectionPool.executeQueryStmt("select b.DISPLAYNAME from AM_RESOURCE_AGENT_MAPPING a,AM_ManagedObject b where a.RESOURCEID=b.RESOURCEID and a.AGENTID="+agentID+" ");
		        	int ii=1;
        			String dName = "";
		        	while(rs.next()){
		        		dName = rs.getString(1);
		        		// Rows are numbered from 1 in the order the query returns the monitors.
		        		con.append( "<tr><td style=\"border-left:1px solid #efeded;border-top:1px solid #efeded;\">&nbsp;&nbsp;"+ii+"</td>" +
		          	"<td style=\"border-left:1px solid #efeded;border-top:1px solid #efeded;\">&nbsp;"+dName+"</td>tr>");
		        		ii++;
		          	}
        		}
        		if(con.length() <= 0){
        			// A placeholder row keeps the table from being empty when no monitors are
        			// mapped.
        			con.append( "<tr><td>-</td><td>-</td><td>-</td><tr>");
        		}
        		String message = FormatUtil.getString("am.webclient.eum.agentdown.monlist", new String[]{agtDP, con.toString()});
        		sendShutDownNotificationMail(getAgentFromMailID(agentID), toMailID, FormatUtil.getString("eum.notification.header"), FormatUtil.getString("eum.agent.shutdown.reason",new String[]{agtDP}), message, FormatUtil.getString("eum.shutdown.notify"), agtDP, agtIP);	
			}catch(Exception e){
        		e.printStackTrace();
        		return false;
        	}finally{
        		try {
        			cp.closeStatement(rs);
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
    	}else{
    		AMLog.debug("[ Admin Mail ID not found. So Skip sending mail to Admin. ]");
    		return false;
    	}
    	return true;
    }
    /**
     * update agentdown date to database
     * @param agentid
     * @param reason
     */
	private static void updateAgentDownData( String agentid, String reason){
		// Opens a downtime record only when the agent has none still open (UPTIME=0), so repeated
		// down checks do not stack records. Each record gets a new AM_DOWNTIMEREASON row holding
		// the reason text.
		ResultSet rs = null;
		boolean updateDB = true;
		try {
			String query = "select RELATIONSHIPID from AM_EUMAGENT_DOWNTIMEDATA where AGENTID="+agentid+" and UPTIME=0";
			rs = cp.executeQueryStmt(query);
			while(rs.next()){
				updateDB= false;
			}
			if(updateDB){
				int reasonID = DBQueryUtil.getIncrementedID("REASONID", "AM_DOWNTIMEREASON");
				long relID = DBQueryUtil.getLongIncrementedID("AM_EUMAGENT_DOWNTIMEDATA", "RELATIONSHIPID");
				try{
					cp.executeUpdateStmt("insert into AM_DOWNTIMEREASON (REASONID,SHORT_DESCRIPTION,LONG_DESCRIPTION) values ("+reasonID+",'"+reason+"','"+reason+"')");
				}catch(Exception e){
					// Only an exception whose message is exactly "duplicate key", in any case,
					// triggers a single retry with the next reason id.
					if(e.getMessage().toLowerCase().equals("duplicate key")) {
						AMLog.debug("duplicate reasonid exception. incrementing the reasonid");
						reasonID++;
						cp.executeUpdateStmt("insert into AM_DOWNTIMEREASON (REASONID,SHORT_DESCRIPTION,LONG_DESCRIPTION) values ("+reasonID+",'"+reason+"','"+reason+"')");
					}
				}
				try{
					cp.executeUpdateStmt("insert into AM_EUMAGENT_DOWNTIMEDATA (RELATIONSHIPID,AGENTID,DOWNTIME,UPTIME,REASONID) VALUES("+relID+","+agentid+","+System.currentTimeMillis()+",0,"+reasonID+")");
				}catch(Exception e){
					if(e.getMessage().toLowerCase().equals("duplicate key")) {
				        AMLog.debug("duplicate agentid exception. incrementing the agentid");
						agentid = ""+(Long.parseLong(agentid) + 1L);
						cp.executeUpdateStmt("insert into AM_EUMAGENT_DOWNTIMEDATA (RELATIONSHIPID,AGENTID,DOWNTIME,UPTIME,REASONID) VALUES("+relID+","+agentid+","+System.currentTimeMillis()+",0,"+reasonID+")");
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			cp.closeStatement(rs);
		}
   }
    /**
     * create shut down mail
     * @return
     */
	private static String getShutDownMailTpl(){
		// The template is read once and cached. When the file is missing or unreadable, the
		// fallback text is cached as well, so the file is not read again while the process runs.
		if(htmlMailTpl == null || htmlMailTpl.equals("") ){
			StringBuilder sb = new StringBuilder(System.getProperty("webnms.rootdir"));
  		sb.append(java.io.File.separator).append("conf").append(java.io.File.separator).append("AgentMailTemplate.html");
			if(new File(sb.toString()).exists()){
				try{
					htmlMailTpl = FormatUtil.getContentsAsString(sb.toString());
				}catch(Exception e){
					e.printStackTrace();
					htmlMailTpl = "error in sending mail";    				
				} 
			}else{
				htmlMailTpl = "error in sending mail";
			}
		}
		return htmlMailTpl;
	}
    
    /**
     * Replaces each ~placeholder~ in the template with its value, in the order of the map, and
     * sends the result as the mail body. Null or blank headers and reasons get defaults first.
     */
    public static void sendShutDownNotificationMail(String fromMailId,String toMailIds,String topHeader,String reasonMsg,String myTableVal,String mailSubject, String agentDispName, String agentIp) throws Exception{
    	String toSend = getShutDownMailTpl();	
		if(topHeader == null || topHeader.trim().equals("")){
			topHeader = FormatUtil.getString("eum.notification.defheadertext");
		}
		if(reasonMsg == null || reasonMsg.trim().equals("")){
			reasonMsg = "-";
		}
		if(myTableVal==null){
			myTableVal = "";
		}
		if(mailSubject==null){
			mailSubject = "";			
	    }
		LinkedHashMap<String,String> templateMap = getNotificationTemplateMap(topHeader, reasonMsg, myTableVal, agentDispName, agentIp);
	    Iterator<String> itr = templateMap.keySet().iterator();
		while(itr.hasNext()){
			String key = itr.next();
	    	String value = templateMap.get(key);
			toSend = FormatUtil.findReplace(toSend, key , value);
	    }
		SmtpMailer mailer = new SmtpMailer(fromMailId,toMailIds,"",mailSubject);
		mailer.sendMessage(null,"Success",true,toSend,2,null,null);
	}
    
    public static LinkedHashMap<String,String> getNotificationTemplateMap(String topHeader,String reasonMsg, String myTableVal, String agentDispName, String agentIp){
		LinkedHashMap<String,String> templateMap = new LinkedHashMap<String,String>();
		DateFormat formatter = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a z");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		String currentTime = formatter.format(calendar.getTime());
		String defMsg="";
		if (agentDispName == null) {
			agentDispName = "localhost";
			agentIp = "127.0.0.1";
			try {
				agentDispName = InetAddress.getLocalHost().getHostName();
				agentIp = InetAddress.getLocalHost().getHostAddress();
			} catch (Exception e) {e.printStackTrace();}
		}
		templateMap.put("~topheading~", 	topHeader);
		templateMap.put("~AgentName~",FormatUtil.getString("eum.notification.agentname"));
		templateMap.put("~source~",agentDispName);
		templateMap.put("~AgentIp~", FormatUtil.getString("eum.notification.agentip"));
		templateMap.put("~AgentIpVal~",agentIp);
		templateMap.put("~Reason~", FormatUtil.getString("eum.notification.reason"));
		templateMap.put("~attribute~",reasonMsg);
		templateMap.put("~Time~", FormatUtil.getString("eum.notification.time"));
		templateMap.put("~date~",	currentTime);
		templateMap.put("~mytable~", myTableVal);
		templateMap.put("~addinfo~", FormatUtil.getString("eum.notification.additionalinfo"));
		String prodName=FormatUtil.getString("product.name");
		defMsg=FormatUtil.getString("eum.notification.defaultmessage",new String[]{prodName});
		templateMap.put("~userinfo~",defMsg);
		templateMap.put("~reportby~",FormatUtil.getString("eum.notification.reportby"));
		templateMap.put("~product name~",prodName);
		return templateMap;
	}
    public static String getDisplayNameofMO(String resId){
    	ResultSet rs = null;
    	String displayName = null;
    	String query = "select DISPLAYNAME from AM_ManagedObject where RESOURCEID="+resId;
    	 try {
    			rs = AMConnectionPool.executeQueryStmt(query);
    			// If several rows match, the last one wins; the result is null when none match.
    			while(rs.next()){
    				  displayName = rs.getString("DISPLAYNAME");
    			}
    		} catch (SQLException e) {
    			e.printStackTrace();
    			return displayName;
    		}
    		finally{
    			cp.closeStatement(rs);
    		}
    	return displayName;
    }
    
    /** 
     * Method used to delete the EUMagent also used to call deleteMonitorsAssociated() method to delete monitors in dependent tables
	   * @param agentId EUMAgent's AGENTID	
	   * @return
     */
    public static boolean deleteAgent(String agentId) {
    	// Deletes the agent's monitors first. Only if that succeeds does it delete the agent's
    	// rows from the four agent tables in one batch, each query also passed to
    	// addUpdateQueryToFile. Returns false on any failure.
    	boolean toreturn = true;
    	Statement todelete = null;
    	try {
    		boolean deleteMonitors = deleteMonitorsAssociated(agentId); //Deleting the associated monitors in all other tables.
			if(deleteMonitors) {
				todelete = cp.getConnection().createStatement();
				todelete.addBatch("delete from AM_RBMAGENTDATA where AGENTID="+agentId);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_RBMAGENTDATA where AGENTID="+agentId);	
				todelete.addBatch("delete from AM_RBMAGENTSCHEDULE where AGENTID="+agentId);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_RBMAGENTSCHEDULE where AGENTID="+agentId);	
				todelete.addBatch("delete from AM_RESOURCE_AGENT_MAPPING where AGENTID="+agentId);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_RESOURCE_AGENT_MAPPING where AGENTID="+agentId);	
				todelete.addBatch("delete from AM_EUMAGENT_DOWNTIMEDATA where AGENTID="+agentId);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_EUMAGENT_DOWNTIMEDATA where AGENTID="+agentId);
				todelete.executeBatch();
				todelete.clearBatch();
			}else{
				toreturn = false;
			}
    	}catch(Exception e) {
    		e.printStackTrace();
    		toreturn = false;
    	}finally {
    		try {
    			todelete.close();
    		}catch(Exception e) {
    			e.printStackTrace();
    		}
    	}
    	return toreturn;
    }
    /** 
     * Method used to delete the monitors which were dependent on the Agent  	
     * @param agentId EUMAgent's AGENTID	
     * @return
     */
     public static boolean deleteMonitorsAssociated(String agentId) {
		// Groups the agent's child monitors by type and deletes each group through
		// DataCollectionDBUtil.deleteMonitor. It then deletes each parent that has no child
		// outside this agent's list. Returns false when an exception escapes, true otherwise.
		boolean flag = false;
		cp.getInstance();
		ResultSet rs = null;
		ArrayList monitorList = new ArrayList();
		HashMap resTypeVsres = new HashMap();
		String type = null;
		ArrayList parentList = new ArrayList();
		ArrayList childList = new ArrayList();
		HashMap parentVsType = new HashMap();
		try {
			String query = "select CHILDID,PARENTID,TYPE from AM_RESOURCE_AGENT_MAPPING agent,AM_EUM_PARENTCHILD_MAPPING eum,AM_ManagedObject man where agent.RESOURCEID=eum.CHILDID and man.RESOURCEID =agent.RESOURCEID and agent.AGENTID="+agentId;
			rs = cp.executeQueryStmt(query);
			while(rs.next()){
				type = rs.getString("TYPE");
				if(resTypeVsres.containsKey(type)) {
					monitorList = (ArrayList)resTypeVsres.get(type);
					monitorList.add(rs.getString("CHILDID"));
				} else {
					monitorList = new ArrayList();
					monitorList.add(rs.getString("CHILDID"));
					resTypeVsres.put(type, monitorList);
				}
				parentList.add(rs.getString("PARENTID"));
				childList.add(rs.getString("CHILDID"));
				parentVsType.put(rs.getString("PARENTID"), type);
			}
			if(!resTypeVsres.isEmpty()){
				Set dataset = resTypeVsres.keySet();
				Iterator it = dataset.iterator();
				ArrayList parentWithOtherChild = new ArrayList();
				// Parents that also own children not in this agent's list are kept. For parent P
				// with child C1 on this agent and C2 elsewhere, C1 is deleted and P stays.
				query = "select PARENTID from AM_EUM_PARENTCHILD_MAPPING where "+Constants.getCondition("PARENTID",new Vector(parentList))+" and "+Constants.getNotCondition("CHILDID",new Vector(childList));
				ResultSet rs1 = null;
				try {
					rs1 = AMConnectionPool.executeQueryStmt(query);
          			while(rs1.next()) {
          				parentWithOtherChild.add(rs1.getString("PARENTID"));
          			}
				} catch (Exception e){
					e.printStackTrace();
				} finally {
					cp.closeStatement(rs1);
				}
				while(it.hasNext()) {
					type = (String)it.next();
					monitorList = (ArrayList)resTypeVsres.get(type);
					Properties p = new Properties();
					String resourceids[] = new String[monitorList.size()];
					monitorList.toArray(resourceids);
					DataCollectionDBUtil.deleteMonitor(resourceids, p, type);
				}
				Iterator parents = parentList.iterator();
				while(parents.hasNext()) {
					String parentid = (String)parents.next();
					if(!parentWithOtherChild.contains(parentid)) {
						Properties p = new Properties();
						String id[] = new String[1];
						id[0] = parentid;
						type = (String)parentVsType.get(parentid);
						DataCollectionDBUtil.deleteMonitor(id, p, type);
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			flag = false;
			return flag;
		}
		finally{
				cp.closeStatement(rs);
		}
		flag = true;
		return flag;
	}

     /**
      * Method used to check whether same agent trying to store in different ip. Mainly used to cover ip change with same agent.
      * @param id current agent id
      * @param agentIpFromRequest ip query received from request
      * @return
      */
	private static boolean isSameAgentWithDiffIp(int id, String agentIpFromRequest) {
		// Returns false only when the stored IP equals the request IP, ignoring case. A missing
		// row or a failed query counts as a different IP.
		boolean ipDiffers = true;
		ResultSet agentRs = null;
		try {
			agentRs = AMConnectionPool.executeQueryStmt("select AGENTIP from AM_RBMAGENTDATA where AGENTID="+id);
if(agentRs.next() && agentIpFromRequest.equalsIgnoreCase(agentRs.getString(1))){
	ipDiffers = false;
}
}catch(SQLException e){
	e.printStackTrace();
}finally{
	AMConnectionPool.closeStatement(agentRs);
}
return ipDiffers;
}

/**
 * Inserts one row into the monitor type's current scalar table from the report attributes that
 * match the monitor's configured attributes. Threshold rules and root cause analysis are applied
 * afterwards.
 */
public void insertChildData(String resourceId, Hashtable prop) throws Exception {
		int resId = Integer.parseInt(resourceId);
		String monType = DBUtil.getTypeName(resId);
		String tableName = ConfMonitorUtil.getInstance().getCurrentScalarTableName(monType);
		ConfDataCollector confDataCollector = new ConfDataCollector();
		HashMap<String,String> attributeMap = ConfDataCollector.parseAttributes(resId,new ArrayList(),new Properties(),monType);
		Properties resultData = getEndData(attributeMap,prop);
		String insertQuery = getQuery(resultData,attributeMap,tableName);
		AMLog.info("insertQuery: "+insertQuery);
		AMConnectionPool.executeUpdateStmt(insertQuery);
		int availability = 1;
		int availabilityId = DBUtil.getAttributeId(monType,"Availability");
		int healthId = DBUtil.getAttributeId(monType, "Health");
		long dataCollectionTime = 0;
		// Without script_availability, no thresholds run, and RCA is applied with a collection
		// time of 0.
		if(prop.get("script_availability") != null){
			availability = Integer.parseInt((String)prop.get("script_availability"));
			dataCollectionTime = Long.parseLong(resultData.getProperty("collectiontime"));
			new AMThresholdApplier().applyThreshold(resId, availabilityId, availability, dataCollectionTime);
			// Attribute thresholds are applied only when availability is 1.
			if(availability == 1) { 
				applyThresholdForAttributes(resId,monType,dataCollectionTime, resultData);
			}
		}
		new AMRCAnalyser().applyRCA(resId, healthId, dataCollectionTime);
	}

	private void applyThresholdForAttributes(int resId, String monType, long dataCollectionTime, Properties resultData) {
		// Each value with a known attribute id is checked as a number when it parses as a long,
		// for example "42". Otherwise, for example with "OK", it goes to the pattern matcher.
		for(String key : resultData.stringPropertyNames()){
			try {
				int attributeId = DBUtil.getAttributeId(monType,key);
				if(attributeId != -1){
					try{
						long valueForValidation = Long.parseLong(resultData.getProperty(key));
						new AMThresholdApplier().applyThreshold(resId, attributeId, valueForValidation, dataCollectionTime);
					}catch(NumberFormatException e){
						new AMThresholdApplier().applyPatternMatcher(resId, attributeId, resultData.getProperty(key), dataCollectionTime,"");
					}
				}
			} catch (Exception throwables) {
				throwables.printStackTrace();
			}
		}
	}

	/**
	 * The column list and the value list both iterate the same Properties key set, so their orders
	 * match as long as resultData is not changed between the two calls.
	 */
	private String getQuery(Properties resultData, HashMap<String, String> attributeMap, String tableName) {
		StringBuffer toReturn = new StringBuffer();
		toReturn.append("insert into ").append(tableName).append(" ");
		toReturn.append(getColumn(resultData)).append(" values ");
		toReturn.append(getColumnValue(resultData,attributeMap));
		return toReturn.toString();
	}

	private String getColumnValue(Properties resultData, HashMap<String, String> attributeMap) {
		StringBuffer toReturn = new StringBuffer();
		Iterator keys = resultData.keySet().iterator();
		toReturn.append("(");
		if(keys.hasNext()){
			String key = (String) keys.next();
			toReturn.append(handleDataType(resultData.getProperty(key),attributeMap.get(key)));
			while (keys.hasNext()){
				key = (String) keys.next();
				toReturn.append(",").append(handleDataType(resultData.getProperty(key),attributeMap.get(key)));
			}
		}
		toReturn.append(")");
		return toReturn.toString();
	}

	private String handleDataType(String data, String dataType) {
		StringBuffer toReturn = new StringBuffer();
		// Only attributes typed string are quoted. For example, "up" becomes 'up', while 42 stays
		// 42, and the text is inserted as given.
		if("string".equalsIgnoreCase(dataType)){
			toReturn.append("'").append(data).append("'");
		} else{
			toReturn.append(data);
		}
		return toReturn.toString();
	}

	private String getColumn(Properties resultData) {
		StringBuffer toReturn = new StringBuffer();
		Iterator iterator = resultData.keySet().iterator();
		toReturn.append("(");
		if(iterator.hasNext()){
			toReturn.append(escapeColumn((String)iterator.next()));
			while (iterator.hasNext()){
				String columnName = (String) iterator.next();
				toReturn.append(",").append(escapeColumn(columnName));
			}
		}
		toReturn.append(")");
		return toReturn.toString();
	}

	private Object escapeColumn(String columnName) {
		// Wraps the column name in the database-specific quote character from DBQueryUtil.
		String specialCharater = DBQueryUtil.getSpecialCharToAppend();
		return specialCharater+columnName+specialCharater;
	}

	/**
	 * mid, ct and script_responsetime are renamed to resourceid, collectiontime and responsetime.
	 * After that, every configured attribute present in the report is copied under its own name,
	 * and the values must be Strings.
	 */
	private Properties getEndData(HashMap<String, String> attributeMap, Hashtable prop ) {
		Properties toReturn = new Properties();
		if(prop.get("mid") !=null) {
			toReturn.setProperty("resourceid", (String) prop.get("mid"));
		}
		if(prop.get("ct") !=null) {
			toReturn.setProperty("collectiontime", (String) prop.get("ct"));
		}
		if(prop.get("script_responsetime") !=null) {
			toReturn.setProperty("responsetime", (String) prop.get("script_responsetime"));
		}
		Iterator<String> iterator = attributeMap.keySet().iterator();
		while (iterator.hasNext()){
			String key = iterator.next();
			if(prop.get(key) != null){
				toReturn.setProperty(key,(String)prop.get(key));
			}
		}
		return toReturn;
	}
	
	/**
	 * Returns null when no agent has this id; a SQLException is passed on to the caller.
	 */
	public static String getAgentName(int agentId) throws SQLException {

		ResultSet result=null;
		try
		{
			String query="select AGENTNAME from AM_RBMAGENTDATA where AGENTID="+agentId;
			result=AMConnectionPool.executeQueryStmt(query);
			if (!result.next())
				return null;
			return result.getString("AGENTNAME");
		}
		catch(SQLException se)
		{
			throw se;
		}
		finally
		{
			AMConnectionPool.closeStatement(result);
		}
   }
	
	public String getSeleniumScript(String resourceid) throws IOException, FileNotFoundException{
		return new RealBrowserUtil().getSeleniumScript(resourceid);
	}
	
	/**
	 * An IOException from saving is logged and not passed on.
	 */
	public void saveImageInDisk(HttpServletRequest request){
		try{
			new RealBrowserUtil().saveImageInDisk(request);
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
	}
	
	
	/**
	 * Returns the parent and child monitor ids of an agent. A parent that also owns a child
	 * outside this agent's list is removed from the result. If a query fails, the lists gathered
	 * so far are returned.
	 */
	public static List<String> getMonitorsAssociatedToAgent(long agentId) {
		List<String> resIds = new ArrayList<String>();
		ResultSet rs = null;
		List<String> parentList = new ArrayList<String>();
		List<String> childList = new ArrayList<String>();
		try {
			String query = "select CHILDID,PARENTID,TYPE from AM_RESOURCE_AGENT_MAPPING agent,AM_EUM_PARENTCHILD_MAPPING eum,AM_ManagedObject man where agent.RESOURCEID=eum.CHILDID and man.RESOURCEID =agent.RESOURCEID and agent.AGENTID="+agentId;
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				parentList.add(rs.getString("PARENTID"));
				childList.add(rs.getString("CHILDID"));
			}
			AMConnectionPool.closeResultSet(rs);
			List<String> parentWithOtherChild = new ArrayList<String>();
			query = "select PARENTID from AM_EUM_PARENTCHILD_MAPPING where "+Constants.getCondition("PARENTID",new Vector(parentList))+" and "+Constants.getNotCondition("CHILDID",new Vector(childList));
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				// remove drops only the first matching entry, so a parent listed for several
				// children may stay in the list.
				parentList.remove(rs.getString("PARENTID"));
			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		resIds.addAll(parentList);
		resIds.addAll(childList);
		return resIds;
	}
}
