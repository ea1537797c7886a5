/*
 * Rediscovers the child monitors of an existing MongoDB, Cassandra or Redis monitor, identified by
 * the resource id and type string given to the constructor. schedule picks one of three private
 * routines by the type string. Each routine looks up the numeric resource type id and reads the
 * stored connection arguments through getDiscoveryProps. It then runs the configured data
 * collector's CheckAuthentication and calls createMo for every host in the returned activeHosts
 * list. Errors are printed and swallowed, so a failure part way through stops further child
 * creation without telling the caller.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.ConfCreateMoInf;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class NoSQLRediscovery {
	
	/**
	 * Set only by the constructor and passed unchanged to the chosen rediscovery routine.
	 */
	private int resourceid = -1;
	private String resType = null;
	
	public NoSQLRediscovery(int resourceid, String type){
		this.resourceid = resourceid;
		this.resType =type;
	}
	/**
	 * Matching is exact and case-sensitive; a null type or any other string does nothing.
	 */
	public void schedule(){
		if(resType != null){
			if(resType.equals("MongoDB")){
				rediscoverMongoDB(resourceid,resType);
			}
			else if(resType.equals("Cassandra")){
				rediscoverCassandra(resourceid,resType);
			}
			else if(resType.equals("Redis")){
				rediscoverRedis(resourceid,resType);
			}
		}
	}
	
	
	
	/**
	 * Creates one child monitor per active MongoDB host and, when a parent id is known, records a
	 * parent-child mapping for it.
	 */
	private void rediscoverMongoDB(int resid, String type) {
		
		Properties authresult = null;
		// These defaults apply only when NewMonitorUtil.getClass returns null; the poll interval
		// of 300 is given to every child created here.
		String basetype = "Script Monitor";
		String amcreated = "YES";
		String dcclass = "com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector";
		String dctype = "JAVACLASS";
		int baseid = -1;
		int poll_interval=300;
		
		try{
			// Called for its side effect; the returned instance is discarded.
			AMConnectionPool.getInstance();
			
			// The monitor creator is loaded by name through reflection and used only through the
			// ConfCreateMoInf interface.
			ConfCreateMoInf inf = (ConfCreateMoInf)Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance();
			ArrayList args = NewMonitorUtil.getArgsforConfMon(type);
			
			ResultSet rs = null;
			try{
				// baseid stays -1 when no row matches or the query fails, and getDiscoveryProps
				// then returns empty arguments.
				String qry1 = "select RESOURCETYPEID from AM_ManagedResourceType where RESOURCETYPE='"+type+"'";
				rs = AMConnectionPool.executeQueryStmt(qry1);
				if(rs.next()){
					baseid = rs.getInt(1);
				}
			}
			catch(Exception exc){
				exc.printStackTrace();				
			}
			finally{
				try{
					if(rs != null){
						rs.close();
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
	
		// When type properties exist, all three values are replaced together, so a key missing
		// there gives null rather than the default above.
		Properties props = NewMonitorUtil.getClass(type);
		if(props != null){
			amcreated = props.getProperty("amcreated");
			dcclass = props.getProperty("dcclass");
			dctype = props.getProperty("dctype");
			
		}
			Properties argsprops = getDiscoveryProps(resid,type,baseid);
			AMLog.debug("argsprops in rediscover = "+argsprops);
		
			boolean dcsucess = true;
			// Authentication runs only for a non-null, non-URL dctype with a non-empty class;
			// otherwise authresult stays null and the block that creates children is skipped.
			if ((dctype != null) && (!dctype.equals("URL"))){
					if(!(dcclass.equals(""))){
						try{
							CustomDCInf amdc = (CustomDCInf)Class.forName(dcclass).newInstance();
							authresult = amdc.CheckAuthentication(argsprops);
							// Any reply other than "passed", or any exception or missing class,
							// sets dcsucess to false. authresult may still hold the returned
							// properties, so children can be created and marked as failed.
							if(authresult.getProperty("authentication").equals("passed")){
								dcsucess = true;
							}
							else{
								dcsucess = false;
							}
						}
						catch(Exception exc){
							exc.printStackTrace();
							dcsucess = false;
						}
						catch(NoClassDefFoundError er){
							er.printStackTrace();
							dcsucess = false;
						}
					}
			}
			AMLog.debug("authresult in rediscovery = "+authresult);
			
			//start child creation
			int parentid = -1;
			
			String host1 = (String)argsprops.get("hostname");
			String port1 =(String)argsprops.get("port");
			String displayname = host1 + "_" + port1;
			
			ArrayList hosts = null;
			String process=null;
			HashMap<String, ArrayList> shardHash = new HashMap<String, ArrayList>();
			ArrayList activeHosts = null;
			if(authresult != null){
				if(authresult.get("hosts") != null){
					// These lists are taken out of authresult with remove rather than read with
					// get.
					hosts = (ArrayList)authresult.remove("hosts");
				}
				if(authresult.get("process") != null){
					process = (String)authresult.get("process");
				}
				if(authresult.get("shardReplHash") != null){
					shardHash = (HashMap)authresult.remove("shardReplHash");
				}
				if(authresult.get("activeHosts") != null){
					activeHosts = (ArrayList)authresult.remove("activeHosts");
				}
				
				//parent monitor
				if((hosts != null) && (!hosts.isEmpty())){
					// The parent id comes from bvresourceid only when hosts is non-empty; a
					// missing or non-numeric value throws here, the outer catch takes it, and no
					// children are created.
					String bvResID = (String)authresult.get("bvresourceid");
					parentid = Integer.parseInt(bvResID);
				}
				
				//child monitors
				if((activeHosts != null) && (!activeHosts.isEmpty())){
					AMLog.debug("inside mongo child rediscovery : "+activeHosts);
					Iterator itt = activeHosts.iterator();
					while(itt.hasNext()){
						String hh = (String)itt.next();
						// Each active host is expected as "host:port", split at the first colon;
						// for example, "db1:27017" gives h1 "db1", p1 "27017" and dispName
						// "db1_27017". A host without a colon throws and ends the loop through the
						// outer catch.
						int index = hh.indexOf(":");
						String h1 = hh.substring(0, index);
						String p1 = hh.substring(index+1);
						String dispName = h1 +"_"+p1;
						// Cloned per child so that changing hostname, port and bvresourceid does
						// not alter the shared argsprops; authRes is cloned after host and port
						// are set, so it carries them too.
						Properties argProp = (Properties)argsprops.clone();
						argProp.put("hostname", h1);
						argProp.put("port", p1);
						Properties authRes = (Properties)argProp.clone();
						//start ResID
						int bvresId = -1;
						// A shard or replica-specific parent from getBVResID overrides the general
						// parentid; -1 means none was found.
						bvresId = DataCollectionDBUtil.getBVResID(h1,p1,shardHash,hosts,type);
						int pid = parentid;
						if(bvresId != -1){
							pid = bvresId;
						}
						//end bvresID
						if(pid != -1){
							argProp.put("bvresourceid", new String(pid+""));
							authRes.put("bvresourceid", new String(pid+""));							
						}
						argProp.put("process", "mongod");
						authRes.put("process", "mongod");
						int resId =  inf.createMo(dispName, type, poll_interval, baseid, basetype, amcreated, dcclass, dctype, dcsucess, argProp, authRes, null,(String[]) null, args, false, -1, -1);
						AMLog.debug("child resId = "+resId);
						// The mapping is skipped when no parent is known or when createMo returned
						// the parent's own id, so a monitor is never mapped to itself.
						if((pid != -1) && (pid != resId)){
							DBUtil.insertParentChildMapper(pid,resId);
						}
					}
				}
			}
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
		
	}
	
	/**
	 * Creates one child monitor per active Cassandra node, all under a common cluster name and all
	 * using the parent monitor's port.
	 */
	private void rediscoverCassandra(int resid, String type) {
		
		Properties authresult = null;
		String basetype = "Script Monitor";
		String amcreated = "YES";
		String dcclass = "com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector";
		String dctype = "JAVACLASS";
		int baseid = -1;
		int poll_interval=300;
		
		try{
			AMConnectionPool.getInstance();
			ConfCreateMoInf inf = (ConfCreateMoInf)Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance();
			ArrayList args = NewMonitorUtil.getArgsforConfMon(type);
			
			ResultSet rs = null;
			try{
				String qry1 = "select RESOURCETYPEID from AM_ManagedResourceType where RESOURCETYPE='"+type+"'";
				rs = AMConnectionPool.executeQueryStmt(qry1);
				if(rs.next()){
					baseid = rs.getInt(1);
				}
			}
			catch(Exception exc){
				exc.printStackTrace();				
			}
			finally{
				try{
					if(rs != null){
						rs.close();
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
	
		Properties props = NewMonitorUtil.getClass(type);
		if(props != null){
			amcreated = props.getProperty("amcreated");
			dcclass = props.getProperty("dcclass");
			dctype = props.getProperty("dctype");		
		}
		
			Properties argsprops = getDiscoveryProps(resid,type,baseid);
			AMLog.debug("argsprops in rediscover = "+argsprops);
		
			boolean dcsucess = true;
			if ((dctype != null) && (!dctype.equals("URL"))){
					if(!(dcclass.equals(""))){
						try{
							CustomDCInf amdc = (CustomDCInf)Class.forName(dcclass).newInstance();
							authresult = amdc.CheckAuthentication(argsprops);
							if(authresult.getProperty("authentication").equals("passed")){
								dcsucess = true;
							}
							else{
								dcsucess = false;
							}
						}
						catch(Exception exc){
							exc.printStackTrace();
							dcsucess = false;
						}
						catch(NoClassDefFoundError er){
							er.printStackTrace();
							dcsucess = false;
						}
					}
			}
			AMLog.debug("authresult in rediscovery = "+authresult);
			
			//start discovery of child
			
			String host1 = (String)argsprops.get("hostname");
			String port1 =(String)argsprops.get("port");
			// dname1 is used only for the fallback cluster name below.
			String dname1 = AgentUtil.getDisplayNameofMO(String.valueOf(resid));
			// The cluster name is looked up from the live nodes. If none is found, it falls back
			// to the monitor's display name plus "_Cluster", e.g. "cass1" becomes "cass1_Cluster".
			if(authresult == null){
				AMLog.debug("no authentication result in cassandra rediscovery for "+resid);
				// Without an authentication result there is no node list, so the routine stops
				// before creating anything.
				return;
			}
			List liveNodes = (List)authresult.remove("LiveNodes");
			String cname1 = null;
			if(liveNodes != null){
				cname1 = DataCollectionDBUtil.getCassandraClusterName(host1, liveNodes);
			}
			if((cname1 == null) || (cname1.equals("")) ){
				
				//add the suffix _Cluster
				cname1 = dname1 + "_Cluster";
			}
			// Put into argsprops before the per-node clones are made, so every child inherits the
			// same cluster name.
			argsprops.put("clustername", cname1);
			authresult.put("clustername", cname1);
		
			ArrayList hosts = null;
			ArrayList activeHosts = null;
			if(authresult.get("hosts") != null){
				hosts = (ArrayList)authresult.remove("hosts");
			}
			if(authresult.get("activeHosts") != null){
				activeHosts = (ArrayList)authresult.remove("activeHosts");
			}

			if((activeHosts != null) && (!activeHosts.isEmpty())){
				AMLog.debug("inside cassandra cluster discovery : "+activeHosts);
				Iterator itt = activeHosts.iterator();
				while(itt.hasNext()){
					String hh = (String)itt.next();
					String pp =(String)argsprops.get("port");  // to set the same port as main monitor
					String dispName = hh +"_"+pp;
					Properties argProp = (Properties)argsprops.clone();
					argProp.put("hostname", hh);	
					Properties authRes = (Properties)argProp.clone();
					
					// Only hostname differs between children; the other arguments, including the
					// port, are copied from the parent monitor.
					int resId =  inf.createMo(dispName, type, poll_interval, baseid, basetype, amcreated, dcclass, dctype, dcsucess, argProp, authRes, null,(String[]) null, args, false, -1, -1);
					AMLog.debug("cassandra cluster child resId = "+resId);
					// Sleeps five seconds after each child before insertJavaHome is called, so ten
					// nodes add at least fifty seconds to the run.
					Thread.sleep(5000);
					DataCollectionDBUtil.insertJavaHome(resId,argProp);
				}
			}

		}
		catch(Exception ee){
			ee.printStackTrace();
		}
		
	}
	
	/**
	 * Creates one child monitor per active Redis host, choosing a cluster name from the
	 * replication role stored with the parent monitor.
	 */
	private void rediscoverRedis(int resid, String type) {
		
		Properties authresult = null;
		String basetype = "Script Monitor";
		String amcreated = "YES";
		String dcclass = "com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector";
		String dctype = "JAVACLASS";
		int baseid = -1;
		int poll_interval=300;
		
		try{
			AMConnectionPool.getInstance();
			
			ConfCreateMoInf inf = (ConfCreateMoInf)Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance();
			ArrayList args = NewMonitorUtil.getArgsforConfMon(type);
			
			ResultSet rs = null;
			try{
				String qry1 = "select RESOURCETYPEID from AM_ManagedResourceType where RESOURCETYPE='"+type+"'";
				rs = AMConnectionPool.executeQueryStmt(qry1);
				if(rs.next()){
					baseid = rs.getInt(1);
				}
			}
			catch(Exception exc){
				exc.printStackTrace();				
			}
			finally{
				try{
					if(rs != null){
						rs.close();
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
	
		Properties props = NewMonitorUtil.getClass(type);
		if(props != null){
			amcreated = props.getProperty("amcreated");
			dcclass = props.getProperty("dcclass");
			dctype = props.getProperty("dctype");		
		}
		
			Properties argsprops = getDiscoveryProps(resid,type,baseid);
			AMLog.debug("argsprops in rediscover = "+argsprops);
		
			boolean dcsucess = true;
			if ((dctype != null) && (!dctype.equals("URL"))){
					if(!(dcclass.equals(""))){
						try{
							CustomDCInf amdc = (CustomDCInf)Class.forName(dcclass).newInstance();
							authresult = amdc.CheckAuthentication(argsprops);
							if(authresult.getProperty("authentication").equals("passed")){
								dcsucess = true;
							}
							else{
								dcsucess = false;
							}
						}
						catch(Exception exc){
							exc.printStackTrace();
							dcsucess = false;
						}
						catch(NoClassDefFoundError er){
							er.printStackTrace();
							dcsucess = false;
						}
					}
			}
			AMLog.debug("authresult in rediscovery = "+authresult);
			
			//start discovery of child
			String dname1 = AgentUtil.getDisplayNameofMO(String.valueOf(resid));
			// The stored role decides below both how the cluster name is found and which port the
			// children use.
			String role = (String)argsprops.get("role");
			ArrayList hosts = null;
			ArrayList activeHosts = null;
			ArrayList slaves = null;
			if(authresult == null){
				AMLog.debug("no authentication result in redis rediscovery for "+resid);
				return;
			}
			if(authresult.get("hosts") != null){
				hosts = (ArrayList)authresult.remove("hosts");
			}
			if(authresult.get("activeHosts") != null){
				activeHosts = (ArrayList)authresult.remove("activeHosts");
			}
			if(authresult.get("Slaves") != null){
				slaves = (ArrayList)authresult.remove("Slaves");
			}
			String cname1 = null;
			// A slave gets its cluster name from its master's host and port, and a master gets it
			// from its slave list when that list is non-empty. Any other role, or an empty result,
			// falls through to the display-name fallback.
			if(role.equals("slave")){
				String masterHost = argsprops.getProperty("MasterHost");
				String masterPort = argsprops.getProperty("MasterPort");
				cname1 = DataCollectionDBUtil.getRedisClusterName(masterHost,masterPort,role,null);
			}
			else if(role.equals("master")){
				if((slaves != null) && (!slaves.isEmpty())){
					cname1 = DataCollectionDBUtil.getRedisClusterName(null, null, role, slaves);
				}
			}
			if((cname1 == null) || (cname1.equals("")) ){
				
				//add the suffix _Cluster
				cname1 = dname1 + "_Cluster";
			}
			argsprops.put("clustername", cname1);
			authresult.put("clustername", cname1);
			
			if((activeHosts != null) && (!activeHosts.isEmpty())){
				AMLog.debug("inside redis cluster discovery : "+activeHosts);
				Iterator itt = activeHosts.iterator();
				while(itt.hasNext()){
					String hh =(String)itt.next();
					String pp =(String)argsprops.get("port");  // to set the same port as main monitor
					if(role.equals("slave")){
						pp = argsprops.getProperty("MasterPort");
					}
					String dispName = hh +"_"+pp;
					Properties argProp = (Properties)argsprops.clone();
					argProp.put("hostname", hh);
					argProp.put("port", pp);
					Properties authRes = (Properties)argProp.clone();
					
					// Unlike the MongoDB routine, no parent-child mapping is recorded for these
					// children.
					int resId =  inf.createMo(dispName, type, poll_interval, baseid, basetype, amcreated, dcclass, dctype, dcsucess, argProp, authRes, null,(String[]) null, args, false, -1, -1);
					AMLog.debug("redis cluster child resId = "+resId);
				}
			}
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
		
	}
	
	
	/**
	 * Reads the monitor's stored arguments from the table AM_ARGS_<resTypeId> (for id 42,
	 * AM_ARGS_42), adding type-specific columns for the three supported types. It returns empty
	 * properties when resTypeId is -1, no row exists, or the query fails.
	 */
	private Properties getDiscoveryProps(int resid, String type, int resTypeId) {
		Properties toRet = new Properties();
		AMConnectionPool.getInstance();
		ResultSet rs2 = null;
		try{
			if(resTypeId != -1){
				
				// The password column is passed through DBQueryUtil.decode and read back under the
				// alias passwd.
				String q2 = "select *, "+DBQueryUtil.decode("password")+" as passwd from AM_ARGS_"+resTypeId+" where RESOURCEID = "+resid;

				AMLog.debug("query 2 = "+q2);
				rs2 = AMConnectionPool.executeQueryStmt(q2);
				if(rs2.next()){
					// Properties rejects null values, so a null column throws here; the catch
					// below takes it and the keys not yet copied are left out.
					toRet.put("hostname",rs2.getString("hostname"));
					toRet.put("port",rs2.getString("port"));
					toRet.put("authreq",rs2.getString("authreq"));					
					// The empty-string prefix turns a null password into the four-character text
					// "null" rather than throwing.
					toRet.put("password",""+rs2.getString("passwd"));
					// Only MongoDB rows carry the parent id (bvresourceid) and process used by
					// rediscoverMongoDB; Redis rows alone carry role.
					if(type.equals("MongoDB")){
						toRet.put("username", rs2.getString("username"));
						toRet.put("discoverchildren", rs2.getString("discoverchildren"));	
						toRet.put("process", rs2.getString("process"));
						toRet.put("bvresourceid", rs2.getString("bvresourceid"));
						toRet.put("single", rs2.getString("single"));
					}
					else if(type.equals("Cassandra")){
						toRet.put("username", rs2.getString("username"));
						toRet.put("discoverclusternodes", rs2.getString("discoverclusternodes"));
						toRet.put("clustername", rs2.getString("clustername"));
					}
					else if(type.equals("Redis")){
						toRet.put("discoverclusternodes",rs2.getString("discoverclusternodes"));
						toRet.put("clustername", rs2.getString("clustername"));
						toRet.put("role", rs2.getString("role"));
					}
				}
		}
	}
	catch(Exception ee){
		ee.printStackTrace();
	}
	finally{
		try{
			if(rs2 != null){
				rs2.close();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	// Whatever keys were copied before any failure are returned, never null.
	return toRet;
	}
	
}
