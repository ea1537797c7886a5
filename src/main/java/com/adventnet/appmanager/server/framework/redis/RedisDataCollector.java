/*
 * Adapts Redis monitoring to the application's custom data-collection and discovery interfaces.
 * Discovery is handed to a port collector. callMain checks the resource id and port, runs a Redis
 * collection and turns its result map into the agent's table string. CheckAuthentication merges
 * the Redis discovery result into the incoming properties and maps known Redis error replies to
 * localized messages. It can also widen the check to replication peers (the slaves of a master, or
 * the master of a slave) and lists the peers that are not yet registered and that answer a
 * connection check. The passed Properties object is changed in place and returned.
 */
package com.adventnet.appmanager.server.framework.redis;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.port.datacollection.PortDataCollector;
import com.calvodex.eum.redis.datacollection.RedisEUMDataCollector;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class RedisDataCollector implements CustomDCInf
,DiscoveryInterface{

	/**
	 * Runs discovery through the port collector and copies its HashMap into a Properties object
	 * via AgentUtil.
	 */
	public Properties discover(Properties config) {
		HashMap discoveryResult = new PortDataCollector().discover(config); // NO I18N
		Properties toreturn=AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);// Adding the HashMap data to Properties Object
		return toreturn;
	}

	public String callMain(Properties props){

		AMLog.debug("<=============== Redis callMain Props ==============>");
		(ConfMonitorUtil.getInstance()).printConfprops(props);
		AMLog.debug("<=============== Redis callMain Props ==============>");

		StringBuffer redisData=new StringBuffer(); // for sending data to Agent
		HashMap hm;

		// The reply to the agent is newline-separated key=value lines; a missing or empty
		// resourceid ends the call with script_availability=0 and an error code.
		String resourceID = (String)props.get("resourceid");
		if (resourceID == null || resourceID.length() == 0) {
			redisData.append("script_availability=0\n"); // NO I18N
			redisData.append("script_message=Resource ID is not available\n"); // NO I18N
			redisData.append("custom_dc_error_message=Resource ID is not available\n"); // NO I18N
			redisData.append("custom_dc_error_code=error\n"); // NO I18N
			return redisData.toString();
		}


		// The parsed port is only a validity check. A missing port also lands in the catch,
		// because parseInt throws NumberFormatException on null, and that reply carries
		// script_availability=1.
		int port = 0;
		try{
			port = Integer.parseInt((String)props.get("port"));
		}catch(NumberFormatException ex){
			AMLog.debug("redis : Invalid port :"+props.get("port")); // NO I18N
			ex.printStackTrace();
			String errmsg = "Port number is wrong";
			redisData.append("script_availability=1\n"); // NO I18N
			redisData.append("script_message="+errmsg+"\n"); // NO I18N
			redisData.append("custom_dc_error_message="+errmsg+"\n"); // NO I18N
			redisData.append("custom_dc_error_code=error\n"); // NO I18N
			return redisData.toString();
		}
		
		RedisEUMDataCollector cdc = new RedisEUMDataCollector();
		// The whole result map is turned into the table string; its xmlResponse entry is only
		// logged.
		hm = cdc.startDatacollection(props);

		String xmlData = (String)hm.get("xmlResponse");
		AMLog.debug("RedisData = " + xmlData); // NO I18N

		//table format data
		String tableData = AgentUtil.getInstance().getResultString(hm);
		AMLog.debug("RedisTableData = "+tableData); // NO I18N
		return tableData;

	}

	public Properties CheckAuthentication(Properties props){

		AMLog.debug("<=============== Redis checkAuth Props ==============>");
		(ConfMonitorUtil.getInstance()).printConfprops(props);
		AMLog.debug("<=============== Redis checkAuth Props ==============>");

		AMLog.debug("redis : "+"Checking authentication for host "+props.get("hostname")+" port "+props.get("port")); // NO I18N

		int port = 0;
		try{
			// A bad or missing port sets authentication=failed and a localized error that quotes
			// the raw port text.
			port = Integer.parseInt((String)props.get("port"));
		}catch(NumberFormatException ex){
			AMLog.debug("redis : Invalid port :"+props.get("port")); // NO I18N
			ex.printStackTrace();
			props.put("authentication", "failed"); // NO I18N
			props.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message", new String[]{(String)props.get("port")})); // NO I18N
			return props;
		}

		try{
			RedisEUMDataCollector rdc = new RedisEUMDataCollector();
			HashMap returnedValues = rdc.discover(props);
			
			// Collector keys such as authentication, error, role, Slaves and MasterHost overwrite
			// any same-named input keys.
			props.putAll(returnedValues);
			
			if(props.get("authentication") != null && props.get("authentication").equals("failed")){ // NO I18N
				String errmsg = (String)props.get("error");
				AMLog.debug("error message in authentication = " +errmsg);
					// Exact Redis replies, matched ignoring case, get specific messages, and
					// anything else gets the generic host/port message. If no error text was
					// returned, equalsIgnoreCase on null throws and the outer catch records the
					// generic error.
					if (errmsg.equalsIgnoreCase("ERR invalid password")) { // NO I18N
						props.put("error", FormatUtil.getString("am.webclient.discovery.redis.error1"));
						return props;
					}
					else if(errmsg.equalsIgnoreCase("ERR operation not permitted")) { // NO I18N
						props.put("error", FormatUtil.getString("am.webclient.discovery.redis.error2"));
						return props;
					}
				props.put("error", FormatUtil.getString("am.webclient.discovery.redis.error", new String[]{(String)props.get("hostname"), (String) props.get("port")})); // NO I18N
					return props;
			}
			
			ArrayList slaves = (ArrayList)props.get("Slaves"); // NO I18N
			String role = props.getProperty("role"); // NO I18N
			
			// Only the exact value "Yes" enables peer expansion: a master contributes all its
			// slaves, a slave contributes its MasterHost, and any other role gives an empty list.
			// A hosts entry can also already be present when the flag is off.
			if(props.get("discoverclusternodes") != null && props.getProperty("discoverclusternodes").equals("Yes")) { // NO I18N
				AMLog.debug("inside discover clusternodes");
				ArrayList hosts = new ArrayList();
				if(role.equals("master")) { // NO I18N
					hosts.addAll(slaves);
				} else if (role.equals("slave")){ // NO I18N
					String master = props.getProperty("MasterHost"); // NO I18N
					hosts.add(master);
				}
			props.put("hosts", hosts); // NO I18N
			}

			if(props.get("hosts") != null){ // NO I18N

				ArrayList activeHosts = new ArrayList();
				ArrayList hosts = (ArrayList) props.get("hosts"); // NO I18N
				if(!hosts.isEmpty()){
					Iterator itt = hosts.iterator();
					while(itt.hasNext()){
						String hh = (String)itt.next();
						// For a slave, peers are probed on MasterPort instead of the request port.
						// For example, with port 6380 and MasterPort 6379, the master is checked
						// on 6379.
						String pp = (String)props.get("port"); // NO I18N
						if(role.equals("slave")) { // NO I18N
							pp = props.getProperty("MasterPort"); // NO I18N
						}
						// Host/port pairs already stored for a Redis resource are skipped without
						// a connection check.
						boolean isExists = checkIfAlreadyExist(hh,pp);
						if(!isExists){  // check if the same ip already exists
										// if already added we don't have to check for authentication
							boolean status = rdc.checkConnection(hh, pp, props);
							// The contains test keeps each reachable host only once, even if hosts
							// repeats it.
							if(status && !activeHosts.contains(hh)){
								activeHosts.add(hh);
							}
						}
					}
				}
				AMLog.debug("activeHosts = " + activeHosts);
				AMLog.debug("<=============== Redis checkAuth original Props ==============>");
				(ConfMonitorUtil.getInstance()).printConfprops(props);
				AMLog.debug("<=============== Redis checkAuth original Props ==============>");


				// activeHosts is stored even when it is empty.
				props.put("activeHosts", activeHosts); // NO I18N

				AMLog.debug("<=============== Redis checkAuth after modification Props ==============>");
				(ConfMonitorUtil.getInstance()).printConfprops(props);
				AMLog.debug("<=============== Redis checkAuth after modification Props ==============>");
			}

		}catch(Exception ee){
			// Any exception in the steps above, such as a failed cast or a null role, is reported
			// as a generic authentication failure.
			ee.printStackTrace();
			props.put("authentication", "failed"); // NO I18N
			props.put("error", FormatUtil.getString("am.webclient.discovery.redis.error", new String[]{(String)props.get("hostname"), (String)props.get("port")})); // NO I18N
		}
		AMLog.debug("<=============== Redis checkAuth returns Props ==============>");
		(ConfMonitorUtil.getInstance()).printConfprops(props);
		AMLog.debug("<=============== Redis checkAuth returns Props ==============>");
		return props;
	}

	/**
	 * Looks up the Redis resource type id, then scans its argument table, for example AM_ARGS_12
	 * for id 12, for a row whose hostname and port equal the arguments exactly (case-sensitive).
	 * Returns false when the type is not found or when any query step throws.
	 */
	private boolean checkIfAlreadyExist(String hostname, String port) {
		
		String q1 = "select RESOURCETYPEID from AM_ManagedResourceType  where RESOURCETYPE='Redis'";
		int resTypeId = -1;
		AMConnectionPool conPool = AMConnectionPool.getInstance();
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		boolean isExists = false;
		try {
			rs1 = conPool.executeQueryStmt(q1);
			if (rs1.next()) {
				resTypeId = rs1.getInt(1);
			}

			if (resTypeId != -1) {

				String q2 = "select RESOURCEID, hostname, port from AM_ARGS_" + resTypeId; // NO I18N
				AMLog.debug("query 2 = " + q2);
				rs2 = conPool.executeQueryStmt(q2);
				String hname,p;
				while (rs2.next()) {
					hname = rs2.getString(2);
					p = rs2.getString(3);
					if(hname.equals(hostname) && p.equals(port)) {
						isExists = true;
						break;
					}
				}
			}
		} catch(Exception ee){
			ee.printStackTrace();
		} finally {
			// Both result sets are closed whether or not the queries succeeded.
			try {
			if(rs1 != null) {
				rs1.close();
			}
			if(rs2 != null) {
				rs2.close();
			}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		return isExists;	
	}

	/**
	 * Runs callMain by hand with sample host, port and resource id values and logs the reply.
	 */
	public static void main(String[] args) throws Exception{
		RedisDataCollector m= new RedisDataCollector();
		Properties p = new Properties();
		p.setProperty("hostname", "redis-test.example");
		p.setProperty("port", "6379");
		p.setProperty("resourceid", "1000032");
		AMLog.debug("-------------------------------------------------");
		AMLog.debug(m.callMain(p));

	}

}
