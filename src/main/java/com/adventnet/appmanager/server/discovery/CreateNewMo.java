/*
 * Creates monitored resources from a property bag and links them into groups and parent-child
 * trees. createMo(Properties) fills in defaults from the type configuration, inserts the managed
 * object, and stores its arguments and a script-args row. It then adds dependency and parent/agent
 * mappings and schedules a key-value data collector that runs at once. The typed createMo
 * overloads copy their parameters into the same Properties and delegate to it; createEUMMonitor
 * calls it repeatedly, first for a parent and then for each child, reusing and mutating one
 * Properties object. updateManagedApplicationResources attaches resources to a group and then
 * refreshes dependencies, RCA, owner lists and the group's modified date.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMPredefinedActionConfiguration;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.ConfCreateMoInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.CAMServerDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.querymonitor.QueryUtil;
import com.adventnet.appmanager.server.template.AMProcessTemplateManager;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.RestrictedUsersViewUtil;
import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.me.apm.cmdb.APMHelpDeskUtil;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;

/**
 * Holds no fields, so all state passes through the Properties argument, the database and static
 * registries such as AMScriptProcess.resid_instance.
 */
public class CreateNewMo implements ConfCreateMoInf
{
	/**
	 * Returns the new resource id once mocreate has run, even if later steps fail; it returns -1
	 * only when an exception occurs before mocreate.
	 */
	public int createMo(Properties argsprops)
	{
		boolean isParent = false;

		boolean dcsuccess = false;
		int baseid = -1;
		int parentId = -1;
		int agentId = -1;
		int dcstarted = 2;
		int poll_interval = 300;

		AM_KeyValueDataCollector amkv  = null;
		String amcreated="";
		String dcclass = "";
		String dctype = "";
    	String basetype="Script Monitor";
    	String addtoapplication =null;
    	String[] selectedMonitorGroupsId =null;
		ArrayList args=null;
		String displayname = argsprops.getProperty("displayname");
		String montype = argsprops.getProperty("montype");
		Properties authresult = (Properties)argsprops.get("authresult");
		isParent = Boolean.valueOf(argsprops.getProperty("isParent")).booleanValue();

		// checkIfValidInteger falls back to the default on a missing, blank or unparsable value,
		// so "abc" for pollinterval yields 300.
		dcstarted = checkIfValidInteger(argsprops,"dcstarted",2);

		// A missing or invalid baseid is resolved from the monitor type.
		baseid = checkIfValidInteger(argsprops,"baseid",-1);
		if(baseid == -1)
		{
			baseid = NewMonitorUtil.getBaseId(montype);
		}

		parentId = checkIfValidInteger(argsprops,"parentId",-1);
		agentId = checkIfValidInteger(argsprops,"agentId",-1);
		poll_interval = checkIfValidInteger(argsprops,"pollinterval",300);

		// A passed authentication result forces dcsuccess; otherwise the dcsuccess property
		// decides, and Boolean.valueOf(null) gives false.
		if(authresult!=null && authresult.getProperty("authentication").equals("passed"))
		{
			dcsuccess=true;
		}
		else
		{
			dcsuccess = Boolean.valueOf(argsprops.getProperty("dcsuccess")).booleanValue();
		}
		if(argsprops.getProperty("basetype")!=null && argsprops.getProperty("basetype").length() > 0)
		{
			basetype = argsprops.getProperty("basetype");
		}
		// The caller's values are used only when all three keys are present; otherwise the type
		// description is tried, then NewMonitorUtil.getClass, and "YES" is the amcreated default
		// only in the type-description branch.
		if(argsprops.getProperty("amcreated")!=null && argsprops.getProperty("dcclass")!=null && argsprops.getProperty("dctype")!=null)
		{
			amcreated=argsprops.getProperty("amcreated");
			dcclass=argsprops.getProperty("dcclass");
			dctype=argsprops.getProperty("dctype");
		}
		else
		{
			Properties typeDescProps = ConfMonitorConfiguration.getInstance().getTypeDescription(montype);
			if(typeDescProps != null && typeDescProps.size() >0)
			{
				amcreated = typeDescProps.getProperty("amcreated");
				dcclass = typeDescProps.getProperty("DCClass");
				dctype = typeDescProps.getProperty("DCType");

				if(amcreated == null || amcreated.length() == 0)
				{
					amcreated = "YES";
				}
			}
			else
			{
				Properties props = NewMonitorUtil.getClass(montype);
				amcreated = props.getProperty("amcreated");
				dcclass = props.getProperty("dcclass");
				dctype = props.getProperty("dctype");
			}
		}
		// A caller-supplied argument list takes precedence over the type's configured arguments.
		if(argsprops.get("argumentslist")!=null)
		{
			args = (ArrayList)argsprops.get("argumentslist");
		}
		else
		{
			args=NewMonitorUtil.getArgsforConfMon(montype);
		}

		addtoapplication=argsprops.getProperty("addtoapplication");
		selectedMonitorGroupsId=(String[])argsprops.get("selectedMonitorGroupsId");
		int resourceid=-1;

		PreparedStatement ps = null;
		String resName = null;
		String colName = null;

        AMConnectionPool cp = AMConnectionPool.getInstance();

		try
		{
			try
			{
				// Copies the generic host and port values into the type-specific property names
				// unless those names are already set; errors here are printed and creation
				// continues.
				colName = ConfMonitorConfiguration.getInstance().getColumnNameUsedForHost(montype);

				if(colName != null && !argsprops.containsKey(colName) && argsprops.getProperty("host") != null)
				{
					argsprops.setProperty(colName,argsprops.getProperty("host"));
				}

				String portName = NewMonitorUtil.getPortNameForConfType(montype);

				if(portName != null && !argsprops.containsKey(portName) && argsprops.getProperty("port") != null)
				{
					argsprops.setProperty(portName,argsprops.getProperty("port"));
				}
			}
			catch (Exception er)
			{
				er.printStackTrace();
			}

			// The resource name is the host value when the type defines a host column and that
			// value is present; otherwise it is the display name.
			if(colName != null && argsprops.getProperty(colName) != null)
			{
				resName = argsprops.getProperty(colName);
			}
			else
			{
				resName  = displayname;
			}

			// Strips control characters, so a name containing a tab, such as "web<TAB>srv",
			// becomes "websrv".
			resName = resName.replaceAll("[\\p{Cntrl}]", "");

 			// Every later step is keyed by the id returned here.
 			resourceid=NewMonitorUtil.mocreate(displayname,resName,montype,parentId,dcstarted);

			// Unless failover is explicitly "true", the failover host and port are blanked so that
			// stale values are not stored as arguments.
			if(montype.equals("ApacheActiveMQ") && dcsuccess)
			{
				if("true".equalsIgnoreCase(argsprops.getProperty("failoverEnabled"))){ // no i18n
				}
				else
				{
					argsprops.setProperty("FailoverHostName", "");	// No i18n
					argsprops.setProperty("FailoverPort", "");		// No i18n
				}
			}
			// For the query monitor type, creates a per-resource min/max/avg table, so id 10000001
			// gets AM_10000001_MinMaxAvgData, and inserts query attributes over the connection
			// held in authresult.
			if(montype.equals("QueryMonitor") && dcsuccess)
			{
				try
				{
					NewMonitorUtil.createDataTables(resourceid,"QueryMonitor","AM_"+resourceid+"_MinMaxAvgData");	// No i18n
					QueryUtil.insertQryAttributes(argsprops,resourceid,baseid,(Connection)authresult.get("connection"));
					String dbType = argsprops.getProperty("Database");
					// When HostType is "true", the host, port, username and password are taken
					// from an existing database resource, and its id is recorded as
					// mappedresourceid.
					if("true".equalsIgnoreCase(argsprops.getProperty("HostType")))
					{
						String existingDB = argsprops.getProperty("ExistingDatabaseDetail"); //No I18N
						Properties p= QueryUtil.getHostdetailsfromString(existingDB);
						Long mappedResourceID=Long.parseLong(p.getProperty("mappedResourceID")); // No I18N
						String host=p.getProperty("HostName"); // No I18N
						String port = p.getProperty("port");	// No I18N
						String username = p.getProperty("username");	// No I18N
						argsprops.setProperty("HostName", host);	// No I18N
						argsprops.setProperty("Port", port);		// No I18N
						argsprops.setProperty("Username", username);	// No I18N
						argsprops.setProperty("Password", QueryUtil.getPassword(argsprops.getProperty("Database").toString(),mappedResourceID));	// No I18N
						argsprops.setProperty("mappedresourceid", Long.toString(mappedResourceID));	// No I18N

					}
					else if("MSSQL".equalsIgnoreCase(dbType) || "MySQL".equalsIgnoreCase(dbType) || "Sybase".equalsIgnoreCase(dbType) || "DB2".equalsIgnoreCase(dbType))
					{
						try
						{
							// For the listed database types, the entered host is replaced by its
							// canonical name; if resolution fails, the entered name is kept.
							argsprops.setProperty("HostName", InetAddress.getByName(argsprops.getProperty("HostName")).getCanonicalHostName());
						}
						catch(Exception e)
						{
							AMLog.debug("CreateNewMO QueryMonitor : Error while resolving the hostname of Host : "+argsprops.getProperty("HostName")+", message ="+e.getMessage());
							e.printStackTrace();
						}
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			else if(montype.equals("VMWare ESX/ESXi") || montype.equals("OfficeSharePointServer") && dcsuccess)// No I18N	// No I18N
			{
				String q3="update AM_ManagedObject set DCSTARTED='"+2+"' where RESOURCEID="+resourceid+"";// No i18n
    			cp.executeUpdateStmt(q3);
			}
			// Group association happens only after successful data collection with
			// addtoapplication "true"; the "xyz" display name and null poll interval are not read
			// by updateManagedApplicationResources.
			if(dcsuccess==true && addtoapplication!=null && addtoapplication.equals("true") && selectedMonitorGroupsId!=null && selectedMonitorGroupsId.length>0)
			{
				String[] resources = {String.valueOf(resourceid)};
				Vector forUpdate = new Vector();
				for(int j=0;j<selectedMonitorGroupsId.length;j++)
				{
					this.updateManagedApplicationResources(selectedMonitorGroupsId[j],"xyz",resources,null,forUpdate);
				}
				// Each statement queued in forUpdate is appended to the enterprise update file.
				if(forUpdate != null) {
					for(int i=0; i < forUpdate.size(); i++) {
						EnterpriseUtil.addUpdateQueryToFile(forUpdate.get(i)+"");
					}
				}
			}


			// Argument rows must exist before the collector is scheduled below, since the
			// collector is built for this resource id.
			insertArgumentsforResource(args,resourceid,baseid,argsprops,isParent);

			DifferentialPollingUtil.handlePerformanceDataCollection(montype,resourceid,false,argsprops);

			String argsasstring="";
			String delimiter = "=";	// No i18n

			// If the lookup throws, "=" is kept as the delimiter.
			try { delimiter = NewMonitorUtil.getDelimiterforType(baseid); } catch(Exception exc) { exc.printStackTrace(); }
			// The insert has no column list, so the twelve values must follow the table's column
			// order exactly.
			ps=AMConnectionPool.getConnection().prepareStatement("insert into AM_ScriptArgs values (?,?,?,?,?,?,?,?,?,?,?,?)");
			ps.setInt(1,resourceid);
			ps.setString(2,displayname);
			ps.setString(3,argsasstring);
			ps.setString(4,"");
			ps.setString(5,delimiter);
			ps.setInt(6,120);
			ps.setString(7,"");
			ps.setString(8,displayname);
			ps.setInt(9,poll_interval);
			ps.setString(10,"");	// No i18n
			ps.setString(11,"");	// No i18n
			ps.setString(12,"");	// No i18n
			ps.executeUpdate();

			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			// Child resources get their own inter-dependent attributes, then a dependency on the
			// managed object whose type equals the resource group of this monitor type.
			if(!isParent)
			{
				AMLog.debug("Adding Dependencies for resid : "+resourceid);//No I18N
				adder.addInterDependentAttributes(resourceid);
				ResultSet rs = null;
				ResultSet rs1 = null;
				PreparedStatement groupPs = null;
				PreparedStatement parentPs = null;
				try
				{
					boolean addDependantAttr = false;
					int parentResourceID = -1;
					// Only the first matching row of each query is used.
					groupPs = AMConnectionPool.getConnection().prepareStatement("select RESOURCEGROUP from AM_ManagedResourceType  where resourcetype=?");
					groupPs.setString(1, montype);
					rs = groupPs.executeQuery();
					if(rs.next())
					{
						String group = rs.getString(1);
						if(group!=null)
						{
							parentPs = AMConnectionPool.getConnection().prepareStatement("select resourceid from AM_ManagedObject where type=?");
							parentPs.setString(1, group);
							rs1 = parentPs.executeQuery();
							if(rs1.next())
							{
								parentResourceID = rs1.getInt(1);
								ResultSet rcaMapper =null;
								try
								{
									// The dependency is added only when no AM_RCAMAPPER row
									// already links this parent and child, so it is not added
									// twice.
									String query="select * from AM_RCAMAPPER where PARENTRESOURCEID ="+parentResourceID+"  and CHILDRESOURCEID ="+resourceid;
									rcaMapper=AMConnectionPool.executeQueryStmt(query);
									if(!(rcaMapper.next()))
									{
										addDependantAttr = true;
									}
								}
								catch(Exception ex)
								{
									ex.printStackTrace();
								}
								finally
								{
									if(rcaMapper!=null)
									{
										AMConnectionPool.closeStatement(rcaMapper);
									}
								}
							}
							rs1.close();
							rs.close();
						}
					}
					if(addDependantAttr){
					if(parentResourceID != -1)
					{
						adder.addDependentAttributes(parentResourceID,resourceid);
						}
					}
				}
				catch(Exception exc)
				{
					exc.printStackTrace();
				}
				finally
				{
					try
					{
						if(rs!=null)rs.close();
						if(rs1!=null)rs1.close();
						if(groupPs!=null)groupPs.close();
						if(parentPs!=null)parentPs.close();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				// Parent resources get EUM parent attributes instead of the group-based
				// dependency.
				adder.addEUMParentInterDependentAttributes(resourceid);
			}

			try
			{
				Properties agentTypeDesc = ConfMonitorConfiguration.getInstance().getTypeDescription(montype);
				String isAgentEnabled = agentTypeDesc != null ? agentTypeDesc.getProperty("IS-AGENT-ENABLED") : null;

				// Every child with a parent id is mapped to it, here or, for agent-enabled
				// children with an agent id, in the agent step below.
				if(parentId != -1 && (isParent || agentId == -1 || !"YES".equalsIgnoreCase(isAgentEnabled)))
				{
					mapParentChildRelation(parentId, resourceid);
				}

				// Agent-enabled children with an agent id get an AM_RESOURCE_AGENT_MAPPING row,
				// whose id comes from the incremented RELATIONSHIPID, plus the parent mapping; a
				// failure in the parent mapping is only printed.
				if(!isParent && agentId != -1)
				{
					if("YES".equalsIgnoreCase(isAgentEnabled))
					{
						AMLog.debug("Adding EUM Dependencies for resid : "+resourceid);//No I18N
						long nextRowId = DBQueryUtil.getLongIncrementedID("AM_RESOURCE_AGENT_MAPPING","RELATIONSHIPID");
						String insertQry = "insert into AM_RESOURCE_AGENT_MAPPING (RELATIONSHIPID,RESOURCEID,AGENTID) values ("+nextRowId+","+resourceid+","+agentId+")"; // No I18N
						AMConnectionPool.executeUpdateStmt(insertQry);

						try
						{
							DBUtil.insertParentChildMapper(parentId, resourceid);
							adder.addEUMDependentAttributes(parentId, resourceid);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}

				try
				{
					// Registration as a configuration item is best effort and does not stop
					// creation.
					APMHelpDeskUtil.addAsCI(resourceid);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				Properties p = DataCollectionControllerUtil.getAttributeProps(montype);

				// A parent always collects with the EUM parent collector, whatever class was
				// resolved earlier.
				if(isParent)
		        {
			        AMLog.debug("Parent DC So Dc class ser");
			        dcclass = "com.adventnet.appmanager.server.framework.datacollection.EUMParentDataCollector"; // No I18N
		        }
				// The collector is scheduled for the current time on a scheduler chosen by type;
				// all other types share KeyValue_Monitor.
				amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid),displayname,montype,basetype,baseid,p,amcreated,dcclass,dctype,dcstarted);
				if(montype != null && montype.equals("QueryMonitor"))
				{
					Scheduler.getScheduler("QueryMonitor").scheduleTask(amkv, System.currentTimeMillis());		// No I18N
				}
				else if(montype != null && montype.equals("WebsphereMQ"))										// No I18N
				{
					Scheduler.getScheduler("MQSeries").scheduleTask(amkv, System.currentTimeMillis());
				}
				else
				{
					Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis());	// No I18N
				}
				// Other code finds the running collector through this map, using the resource id
				// as a string key.
				AMScriptProcess.resid_instance.put(String.valueOf(resourceid),amkv);

				AMScriptProcess.resid_instance.put(String.valueOf(resourceid), amkv);

				// The two application-server types get a default screen.
				if(montype.equals("JBOSS-server") || montype.equals("WEBLOGIC-server"))	// No I18N
				{
					CAMServerDBUtil.createDefaultScreenForResource(resourceid);
				}
			}
			catch(Exception exc)
			{
				AMLog.debug("Exception e1111---------->"+exc.getMessage());	// No I18N
				exc.printStackTrace();

				return resourceid;
			}
			finally
			{
				try { ps.close(); } catch(Exception ex) {}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			try { if(ps != null) ps.close(); } catch(Exception ex) {}
			return resourceid;
		}
		return resourceid;
	}

	/**
	 * Inserts the parent-child mapper row before adding the EUM dependent attributes between the
	 * two ids.
	 */
	public void mapParentChildRelation(int parentId, int resourceid)
	{
		AMLog.debug("Adding EUM Dependencies for resid : "+resourceid);//No I18N
		AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
		DBUtil.insertParentChildMapper(parentId, resourceid);
		adder.addEUMDependentAttributes(parentId, resourceid);
	}

	/**
	 * Mutates the caller's Properties throughout; returns the parent id, or -1 if the parent could
	 * not be created, and child failures do not change the result.
	 */
	public int createEUMMonitor(Properties argsprops)
	{
		int parent_resourceid = -1;
		try
		{
			StartUtil.printStr("[ Creating Parent Monitor ]");
			argsprops.setProperty("isParent", "true");//No I18N

			String montype = argsprops.getProperty("montype");
			// If any of the three class keys is missing, the type's class properties are merged
			// in, and putAll overwrites keys already present.
			if(argsprops.getProperty("amcreated")==null || argsprops.getProperty("dcclass")==null || argsprops.getProperty("dctype")==null)
			{
				Properties props = NewMonitorUtil.getClass(montype);
				argsprops.putAll(props);
			}

			parent_resourceid = createMo(argsprops);

			if(parent_resourceid < 0)
			{
				return -1;
			}

			try
			{
				// Predefined actions are applied to the parent only; failures are printed.
				AMPredefinedActionConfiguration.applyPredefinedActions(parent_resourceid);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			boolean runOnServer = Boolean.valueOf(argsprops.getProperty("runonserver")).booleanValue();
			String baseDisplayName = argsprops.getProperty("displayname");

			// Optionally adds a local child named with a "-Local" suffix ("Portal" becomes
			// "Portal-Local"), tied to the distributed start resource id, and records it in
			// AM_EUM_PARENTCHILD_MAPPING.
			if(runOnServer)
			{
				StartUtil.printStr("[ Creating Monitor on Local Server]");
				String displayname = argsprops.getProperty("displayname");
				displayname = displayname+"-Local";

				int agentId = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());

				argsprops.setProperty("displayname",displayname);
				argsprops.setProperty("parentId",String.valueOf(parent_resourceid));
				argsprops.setProperty("agentId",String.valueOf(agentId));
				argsprops.setProperty("isParent","false");//No I18N

				int resourceid = createMo(argsprops);

				long nextRowId = DBQueryUtil.getLongIncrementedID("AM_EUM_PARENTCHILD_MAPPING","RELATIONSHIPID");
				String insertQry = "insert into AM_EUM_PARENTCHILD_MAPPING (RELATIONSHIPID,PARENTID,CHILDID) values ("+nextRowId+","+parent_resourceid+","+resourceid+")";//No I18N
				AMConnectionPool.executeUpdateStmt(insertQry);
			}

			// Creates one child per comma-separated agent id; for "5,7" the names are the base
			// name plus "-" and each agent's display name. The same Properties object is reused,
			// so keys an earlier createMo call set, such as copied host or port names, stay
			// visible to later calls.
			String agentIds = argsprops.getProperty("agentIds");
			if(agentIds != null && agentIds.length() > 0)
			{
				// Uses the display name read before the local step changed it.
				String displayname = baseDisplayName;
				StringTokenizer tokens = new StringTokenizer(agentIds,",");//No I18N
				HashMap agentDispNames = NewMonitorUtil.getAgentsDisplayName(agentIds);
				while(tokens.hasMoreTokens())
				{
					// Each agent is wrapped separately, so one failure does not stop the remaining
					// agents.
					try
					{
						String agentId = tokens.nextToken();
						StartUtil.printStr("[ Creating Monitor For Agent "+agentId+"]");

						String disname = displayname+"-"+(String)agentDispNames.get(agentId);

						argsprops.setProperty("displayname",disname);
						argsprops.setProperty("parentId",String.valueOf(parent_resourceid));
						argsprops.setProperty("agentId",agentId);
						argsprops.setProperty("isParent","false");//No I18N
						int resourceid = createMo(argsprops);

						long  nextRowId = DBQueryUtil.getLongIncrementedID("AM_EUM_PARENTCHILD_MAPPING","RELATIONSHIPID");
						String insertQry = "insert into AM_EUM_PARENTCHILD_MAPPING (RELATIONSHIPID,PARENTID,CHILDID) values ("+nextRowId+","+parent_resourceid+","+resourceid+")";//No I18N
						AMConnectionPool.executeUpdateStmt(insertQry);
					}
					catch(Exception ee)
					{
						ee.printStackTrace();
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return parent_resourceid;
	}


	 /**
	  * Wraps the single group id in a one-element array; a null haid still yields an array holding
	  * null.
	  */
	 public int createMo(String displayname, String montype, int poll_interval, int baseid, 
			 					String basetype, String amcreated, String dcclass, String dctype, 
			 					boolean dcsucess, Properties argsprops,Properties authresult,String addtoapplication,
			 					String haid,ArrayList args, boolean isParent, int parentId, int agentId)
	 {
		 String temp[]=new String[1];
		 temp[0]=haid;
		 int result= this.createMo(displayname,montype,poll_interval,baseid,basetype,amcreated,dcclass,dctype,dcsucess,argsprops,authresult,addtoapplication,temp,args,isParent, parentId, agentId);
		 return result;
	 }

	 /**
	  * Uses 2 as the dcstarted value.
	  */
	 public int createMo(String displayname, String montype, int poll_interval, int baseid,
				String basetype, String amcreated, String dcclass, String dctype,
				boolean dcsucess, Properties argsprops,Properties authresult,String addtoapplication,
				String[] selectedMonitorGroupsId,ArrayList args, boolean isParent, int parentId, int agentId)
	 {
		 int result = this.createMo(displayname, montype, poll_interval, baseid, basetype, amcreated, dcclass, dctype, dcsucess, argsprops, authresult, addtoapplication, selectedMonitorGroupsId, args, isParent, parentId, agentId, 2);
		 return result;
	 }

	 /**
	  * Writes every parameter into the caller's Properties and then runs the property-based
	  * createMo. The optional objects are put only when non-null, because Hashtable rejects null
	  * values.
	  */
	 public int createMo(String displayname, String montype, int poll_interval, int baseid,
				String basetype, String amcreated, String dcclass, String dctype,
				boolean dcsucess, Properties argsprops,Properties authresult,String addtoapplication,
				String[] selectedMonitorGroupsId,ArrayList args, boolean isParent, int parentId, int agentId, int dcStarted)
	{
			argsprops.setProperty("displayname",displayname);
            argsprops.setProperty("montype",montype);
            argsprops.setProperty("pollinterval",String.valueOf(poll_interval));
            argsprops.setProperty("baseid",String.valueOf(baseid));
            argsprops.setProperty("basetype",basetype);
            argsprops.setProperty("amcreated",amcreated);
            argsprops.setProperty("dcclass",dcclass);
            argsprops.setProperty("dctype",dctype);
            argsprops.setProperty("dcsuccess",String.valueOf(dcsucess));
            argsprops.setProperty("isParent",String.valueOf(isParent));
            argsprops.setProperty("parentId",String.valueOf(parentId));
            argsprops.setProperty("agentId",String.valueOf(agentId));
			argsprops.setProperty("dcstarted",String.valueOf(dcStarted));
            if(addtoapplication!=null){
            	argsprops.setProperty("addtoapplication",addtoapplication);
            }
            if(selectedMonitorGroupsId!=null){
            	argsprops.put("selectedMonitorGroupsId", selectedMonitorGroupsId);
            }
            if(authresult!=null){
            	argsprops.put("authresult",authresult);
            }
            if(args!=null){
            	argsprops.put("argumentslist",args);
            }
			return createMo(argsprops);
	 }

	 /**
	  * Delegates to a new NewMonitorUtil instance, passing the same arguments.
	  */
	 public void insertArgumentsforResource(ArrayList args,int resourceid,int baseid,Properties argsprops,boolean isParent)
	 {
		 NewMonitorUtil obj = new NewMonitorUtil();
		 obj.insertArgumentsforResource(args, resourceid, baseid, argsprops,isParent);
	 }

	/**
	 * Uses of this method : The method associates the given list of resources to a Managed application. The same method is used to associate resources to a Monitor Group.
	 * @param String applicationname : Name of the Managed Application/Monitor Group
	 * @param String displayname : Use any String
	 * @param String[] resources : List of ResourceIDs of the Monitors to be associated to the Managed Application/Monitor Group
	 * @param String pollinterval : Use NULL(pass as String)
	 * @param Vector : An instance of java.util.Vector. Use "new Vector();"
	 * @return 1 if updated successfully
	 *         otherwise an error code
	 * @throws SQLException
	 */
	public int updateManagedApplicationResources(String applicationname, String displayname, String[] resources, String pollinterval,Vector vect) throws SQLException
	{

	    Connection con = null;
		PreparedStatement ps=null;
		PreparedStatement ifPs = null, finalPs = null, hrPs = null;
		ResultSet ifResult = null, finalResult = null, hrAddedRes = null;
		AMConnectionPool cp = null;

		try {

		con=AMConnectionPool.getConnection();

		// Builds an ordered list without duplicates, so an id given twice is attached once.
		Vector resourcesTmp = new Vector();

		 for(int i=0;resources!=null && i<(resources.length);i++) {
				if(!resourcesTmp.contains(resources[i])) {
					resourcesTmp.add(resources[i]);
				}

				// The group type is fetched for each resource. When the global AddHostToHA option
				// is on and the group type is not 1003 to 1005, the host of a listed server type
				// is also attached. It is found through its InetService target name, and it is
				// added only if it is not already a child of this group.
				String groupType = getGroupType(applicationname);
				if(isAddHostToHAEnabled() && isServerToBeAssociated(groupType)) {
					ifPs = con.prepareStatement("select InetService.TARGETNAME,AM_ManagedObject.TYPE from InetService, AM_ManagedObject where AM_ManagedObject.RESOURCEID=? and AM_ManagedObject.RESOURCENAME=InetService.NAME");
					ifPs.setInt(1, Integer.parseInt(resources[i]));
					ifResult = ifPs.executeQuery();
					if(ifResult.next()) {
						String type = ifResult.getString(2);
						if(type.equals("Tomcat-server") || type.equals("MYSQL-DB-server") || type.equals("WEBLOGIC-server") ||
							type.equals("JBOSS-server") || type.equals("WEB-server") || type.equals("Apache-server") ||
							type.equals("IIS-server")  || type.equals("SMTP-server")  || type.equals("POP-server") ||
							type.equals("MAIL-server") || type.equals("ORACLE-DB-server") || type.equals("WebSphere-server") ||
							type.equals("SNMP") || type.equals("RMI") || type.equals("JMX1.2-MX4J-RMI") ||
							type.equals("MSSQL-DB-server") || type.equals("SYBASE-DB-server") || type.equals("DB2-server")
						) {
							finalPs = con.prepareStatement("select RESOURCEID from AM_ManagedObject where RESOURCENAME=? and TYPE != 'HAI'");
							finalPs.setString(1, ifResult.getString(1));
							finalResult = finalPs.executeQuery();
							if(finalResult.next()) {
								String hostResID = finalResult.getString(1);
								hrPs = con.prepareStatement("select RELATIONSHIPID from AM_PARENTCHILDMAPPER where PARENTID=? and CHILDID=?");
								hrPs.setInt(1, Integer.parseInt(applicationname));
								hrPs.setInt(2, Integer.parseInt(hostResID.trim()));
								hrAddedRes = hrPs.executeQuery();
								if(!hrAddedRes.next()) {
									if(!resourcesTmp.contains(hostResID)) {
										resourcesTmp.add(hostResID);
									}
								}
								hrAddedRes.close();
								hrPs.close();
							}
							finalResult.close();
							finalPs.close();
						}
					}
					ifResult.close();
					ifPs.close();
				}
			}

		 String query="";

		 // On the admin server, groups the attached ids by managed server index, so ids 101 and
		 // 102 on server 2 give {"2": ["101","102"]}.
		 Hashtable<String, JSONArray> mgTable = new Hashtable<String, JSONArray>();
		for(int i=0;i<resourcesTmp.size();i++)
		{
			String resource= (String)resourcesTmp.get(i);

			// For a site, a child already placed under any site is skipped.
			if(DBUtil.isSiteId(applicationname) && DBUtil.isChildAlreadyAdded(resource))
			{
					AMLog.debug(resource+"is already added to a Site. So Will not be added again to a different site.");	//No I18N
			}
			else
			{
				int childID = Integer.parseInt(resource);
				if(EnterpriseUtil.isAdminServer())
				{
					String masID = EnterpriseUtil.getManagedServerIndex(childID)+"";
					JSONArray jsArr = mgTable.get(masID);
					if(jsArr == null)
					{
						jsArr = new JSONArray();
						jsArr.put(resource);
						mgTable.put(masID, jsArr);
					}
					else
					{
						jsArr.put(resource);
					}
				}

				try
				{
					// A mapper insert failure is printed and the loop continues with the next
					// resource.
					DBUtil.insertParentChildMapper(Integer.parseInt(applicationname),Integer.parseInt(resource));
				}
				catch(Exception e1){
					e1.printStackTrace();
				}

				// Collects restricted-role owners of this group and the owners of its parent
				// groups, without duplicates, into the shared set of users whose resource views
				// need updating.
				if((!AMAutomaticPortChanger.isSsoEnabled() || !EnterpriseUtil.isManagedServer) && Constants.doConcurrentUserResourceUpdate) {		// No i18n
					List<String> uList = new ArrayList<>();
					try {
						ArrayList<String> alreadyAssignedOwners = DBUtil.getRowsForSingleColumn("select OWNERID from AM_HOLISTICAPPLICATION_OWNERS where HAID=" + Integer.parseInt(applicationname));
						if (!alreadyAssignedOwners.isEmpty()) {
							for (String owner : alreadyAssignedOwners) {
								if (!uList.contains(owner) && RestrictedUsersViewUtil.isRestrictedRole(owner)) {
									uList.add(owner);
								}
							}
						}
						Vector<String> parentMGOwners = new Vector<>();
						RestrictedUsersViewUtil.getParentMGsOwners(parentMGOwners, applicationname);
						if (!parentMGOwners.isEmpty()) {
							Iterator<String> it = parentMGOwners.iterator();
							while (it.hasNext()) {
								String s = it.next();
								if (!uList.contains(s)) {
									uList.add(s);
								}
							}
						}
						if (!uList.isEmpty()) {
							AMLog.debug("[CreateNewMo::(updateManagedApplicationResources)]ruser(s) : " + uList); // no i18n
							RestrictedUsersViewUtil.usersToBeUpdatedInResourcesTable.addAll(uList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				vect = null;
				// Resources in the SYS resource group are associated with process templates unless
				// running as the SQL manager.
				if(!Constants.sqlManager && "SYS".equals(DBUtil.getResourceGroup(Long.parseLong(resource)))){
					AMProcessTemplateManager.associateNewServerToTemplate(null, Integer.parseInt(resource), null);
				}
			}

		}

		// On the admin server, the group's monitors are synchronised to the managed servers, and
		// so is each sub-group that has a dependent device.
		if(EnterpriseUtil.isAdminServer())
		{
			Object deviceID = AMCacheHandler.getDependentDevice(applicationname);
			if(deviceID != null)
			{
				EnterpriseUtil.syncAdminMGAssociatedMonitorsInAllMAS(mgTable, applicationname, 1);
			}

			Hashtable<String, Hashtable<String, JSONArray>> subMgTable = DBUtil.getAllMonitorsUnderSubGroupForMonitorGroup(applicationname, true);
			Enumeration<String> enu = subMgTable.keys();
			while(enu.hasMoreElements())
			{
				String subGroupID = enu.nextElement();
				Hashtable<String, JSONArray> subTable = subMgTable.get(subGroupID);

				if(AMCacheHandler.getDependentDevice(subGroupID) != null)
				{
					EnterpriseUtil.syncAdminMGAssociatedMonitorsInAllMAS(subTable, subGroupID, 1);
				}
			}
		}

		AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();

		for(int i=0;i<resourcesTmp.size();i++)
		{
			// Applies the same site condition as the first loop, so skipped children get no
			// dependency either.
			if(!DBUtil.isSiteId(applicationname) || !DBUtil.isChildAlreadyAdded((String)resourcesTmp.get(i)))
			{
				adder.addDependentAttributes(Integer.parseInt(applicationname),Integer.parseInt((String)resourcesTmp.get(i)));
			}
		}

		updateDate(applicationname);

		if(!DBUtil.isSiteId(applicationname))
    	{
    		// RCA is reapplied twice for non-site groups, with the arguments shown.
    		new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname), 17, System.currentTimeMillis(), true, true, 1);
    		new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname), 18, System.currentTimeMillis(), true, false, 2);
    	}

		try
		{
			if(EnterpriseUtil.isAdminServer())
			{
				DowntimeScheduleUtil.updateMASSYNCHDETAILS(applicationname, "edit");
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		// Returns 1 on success, the vendor code on an SQLException, and -404 on any other
		// exception.
		return 1;
	}
	catch (SQLException se)
	{
		se.printStackTrace();
		vect = null;
		return se.getErrorCode();
	}
	catch (Exception e)
	{
		e.printStackTrace();
		vect = null;
		return -404;
	}
	finally
	{
		// Closes whatever statements and result sets from the last loop iteration are still
		// referenced; earlier ones were closed inline.
		try
		{
			if(ps!=null)ps.close();
			if(hrAddedRes!=null)hrAddedRes.close();
			if(hrPs!=null)hrPs.close();
			if(finalResult!=null)finalResult.close();
			if(finalPs!=null)finalPs.close();
			if(ifResult!=null)ifResult.close();
			if(ifPs!=null)ifPs.close();
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}


}

	/**
	 * Stamps the group's modified date with the current time; failures are printed, not
	 * propagated.
	 */
	private void updateDate(String haid) throws Exception
	{
		AMConnectionPool cp = AMConnectionPool.getInstance();
		PreparedStatement updatePs = null;
    	try
    	{
			updatePs = AMConnectionPool.getConnection().prepareStatement("update AM_HOLISTICAPPLICATION set modifieddate=? where haid=?");			// No i18n
			updatePs.setLong(1, System.currentTimeMillis());
			updatePs.setInt(2, Integer.parseInt(haid));
			updatePs.executeUpdate();
    	}
    	catch (Exception e) { e.printStackTrace(); }
    	finally
    	{
    		try { if(updatePs != null) updatePs.close(); } catch (Exception ex) { ex.printStackTrace(); }
    	}
	}

	/**
	 * Returns "1" when no row is found or the query fails; haid must parse as an int.
	 */
	public String getGroupType(String haid)
	{
		AMConnectionPool amconn = AMConnectionPool.getInstance();
		String query;
		ResultSet typers=null;
		PreparedStatement typePs = null;
		String groupType = "1";
		try
		{
			query = "select GROUPTYPE from AM_HOLISTICAPPLICATION where HAID=?";				//No I18N
			typePs = AMConnectionPool.getConnection().prepareStatement(query);
			typePs.setInt(1, Integer.parseInt(haid));
			typers = typePs.executeQuery();
			if(typers.next())
			{
				groupType = typers.getString("GROUPTYPE");									//no i18n
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(typers != null)
					typers.close();
				if(typePs != null)
					typePs.close();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		return groupType;
	}

	/**
	 * True only when the AddHostToHA row exists and its value equals "true", ignoring case; a
	 * missing row or an error gives false.
	 */
	private boolean isAddHostToHAEnabled()
	{
		boolean h2HAEnabled = false;

		try
		{
			AMConnectionPool cp = AMConnectionPool.getInstance();
			ResultSet set = cp.executeQueryStmt("select VALUE from AM_GLOBALCONFIG where NAME='AddHostToHA'"); // No I18N

			if(set.first())
			{
				String value = set.getString(1);
				if(value.equalsIgnoreCase("true"))
				{
					h2HAEnabled = true;
				}
			}
			set.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return h2HAEnabled;
	}

	/**
	 * Group types 1003, 1004 and 1005 are excluded from host association; every other type is
	 * included.
	 */
	public boolean isServerToBeAssociated(String groupType)
	{
		if(groupType.equals("1003") || groupType.equals("1004") || groupType.equals("1005"))
		{
			return false;
		}

		return true;
	}

	/**
	 * The trim is used only for the blank check, so "300 " reaches parseInt untrimmed, fails,
	 * prints a message and returns the default.
	 */
	private int checkIfValidInteger(Properties argsprops, String key, int defaultValue) {
		int result = defaultValue;
		try {
			String value = argsprops.getProperty(key);
			if(value == null || value.trim().length() == 0) {
				return result;
			}
			result = Integer.parseInt(value);
		}catch(Exception ex){
			StartUtil.printStr("CreateNewMo.checkIfValidInteger():ERROR: The value for a key "+ argsprops.getProperty(key)+ " is invalid"); // No I18N
		}

		return result;
	}
}
