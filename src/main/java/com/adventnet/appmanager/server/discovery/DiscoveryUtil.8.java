package com.adventnet.appmanager.server.discovery;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.appmanager.vservers.poll.vmware.VMWareSessionHandler;
import com.calvodex.appmanager.vservers.vmware.VMWareAPIUtil;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.VirtualMachine;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Discovery specific helper methods, such as ESX host creation and parent dependency handling.
 */
public class DiscoveryUtil {
	private static List<String> sslProtocols = new ArrayList<String>(Arrays.asList("SSL","TLSv1","TLSv1.1","TLSv1.2"));

	public ArrayList getExistingResIds(String query) {
		ResultSet set = null;
		ArrayList v = new ArrayList();
		try {
			set = AMConnectionPool.executeQueryStmt(query);

			ResultSetMetaData metadata = set.getMetaData();
			int columncount = metadata.getColumnCount();

			while (set.next()) {
				ArrayList row = new ArrayList(columncount);
				for (int i = 1; i <= columncount; i++) {
					int columnType = metadata.getColumnType(i);
					String columnTypeName = metadata.getColumnTypeName(i);
					String name = "";
					if (columnType == 6 || columnType == 8) {
						name = set.getFloat(i) + "";
						if (set.wasNull()) {
							name = "-";
						}
					} else if (DBQueryUtil.isPgsql() && "bytea".equals(columnTypeName) && set.getObject(i) != null) {
						name = new String(set.getBytes(i));
					} else {
						name = set.getString(i);
					}

					row.add(name);
				}
				v.add(row);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			try {
				if (set != null) {
					set.close();
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
		return v;
	}

	public String isExistHAI(String displayName, String vHost) {
		String existingHAID = null;
		// single quotes are doubled so names like "O'Hara" still match
		String safeDisplayName = displayName == null ? null : displayName.replace("'", "''");
		String safeVHost = vHost == null ? null : vHost.replace("'", "''");
		ArrayList existingLists = getExistingResIds("select AM_ManagedObject.RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME='" + safeDisplayName + "' and AM_ManagedObject.TYPE='HAI' ");
		if (existingLists != null && existingLists.size() > 0) {
			ArrayList list = (ArrayList) existingLists.get(0);
			existingHAID = (String) list.get(0);
		}
		if (existingHAID == null) {
			existingLists = getExistingResIds("select mo.RESOURCEID from AM_VCENTER_ARGS as vc, AM_ManagedObject as mo where HOSTNAME='" + safeVHost + "'  and vc.RESID=mo.RESOURCEID");
			if (existingLists != null && existingLists.size() > 0) {
				ArrayList list = (ArrayList) existingLists.get(0);
				existingHAID = (String) list.get(0);
			}
		}
		return existingHAID;
	}

	public int createVCenterHAI(String displayName, String description) {
		return createVCenterHAI(displayName, description, false);
	}

	public int createVCenterHAI(String displayName, String description, boolean isADDMDiscovery) {
		int vchaid = -1;
		try {
			AMManagedObject ammo = MGUtil.createManagedApplication(displayName, null, description, "admin", null, null, false, 3);
			if(!isADDMDiscovery)
			{
				DBUtil.deleteBussinessViewCache();
			}
			if (ammo != null) {
				vchaid = ammo.getRESOURCEID();
				try {
					AMConnectionPool.getInstance();
					AMConnectionPool.executeUpdateStmt("insert into AM_MinMaxAvgData (ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT) values('" + System.currentTimeMillis() + "', '" + vchaid + "', '-1','17','0','0','0','1')");
				} catch (Exception exp) {
					exp.printStackTrace();
				}
				try {
					int loc = -1;
					String query = "insert into AM_GMapCountryResourceRel values(" + vchaid + "," + loc + ")";
					AMLog.debug(query);
					AMConnectionPool.executeUpdateStmt(query);
					AMLog.debug("***************Associated the location. Location ID " + loc);
				} catch (NumberFormatException e) {
					AMLog.debug("***************No location or Invalid location specified.");
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vchaid;
	}

	public Map getVMDetails(ManagedEntity[] vmMOS) {
		Map toReturnMap = new HashMap();
		Map vmDetMap = null;
		StringBuffer toReturn = new StringBuffer();
		toReturn.append("<--" + "childresource VirtualMachine starts" + "-->\n");
		toReturn.append("Resource Name|Display Name|Monitor VMS\n");
		int numOfRunningVMs = 0;
		for (ManagedEntity eachVMEntity : vmMOS) {
			vmDetMap = new HashMap();
			VirtualMachine eachVM = (VirtualMachine) eachVMEntity;
			AMLog.logDiscoveryInfo("VMNAME===>>>" + eachVM.getName() + " Status===>>>" + eachVM.getGuest().getGuestState());
			if (eachVM.getGuest().getGuestState().equals("running")) {
				numOfRunningVMs++;
				try {
					if (eachVM.getConfig().getUuid() != null) {
						toReturn.append(eachVM.getConfig().getUuid() + "|" + eachVM.getName() + "|true");
					} else {
						toReturn.append(eachVM.getName() + "|" + eachVM.getName() + "|true");
					}
					toReturn.append("\n");
				} catch (Exception ee) {
					ee.printStackTrace();
				}
				vmDetMap.put("ipAddress", eachVM.getGuest().getIpAddress());
				vmDetMap.put("deviceType", eachVM.getGuest().getGuestFullName());
				vmDetMap.put("status", eachVM.getGuest().getGuestState());
				toReturnMap.put(eachVM.getName(), vmDetMap);
			}
		}
		toReturn.append("<--" + "childresource VirtualMachine ends" + "-->\n");
		toReturnMap.put("outputCommand", toReturn.toString());
		toReturnMap.put("vmCount", numOfRunningVMs);
		return toReturnMap;
	}

	public List getESXHosts(String vHost, String vPort, String userName, String passWord) {
		return null;
	}

	public Map getBaseTypeDetailsForESXHost(String type) {
		Map baseTypeDetails = new HashMap();
		ResultSet basetypedescset = null;
		try {
			String basetypeqry = "select * from AM_MONITOR_TYPES where TYPENAME='" + type + "'";
			basetypedescset = AMConnectionPool.executeQueryStmt(basetypeqry);
			if (basetypedescset.next()) {
				baseTypeDetails.put("baseId", basetypedescset.getInt("TYPEID"));
				baseTypeDetails.put("delimiter", basetypedescset.getString("OPDELIMITER"));
				baseTypeDetails.put("amCreated", basetypedescset.getString("AMCREATED"));
				baseTypeDetails.put("dcType", basetypedescset.getString("DCTYPE"));
				baseTypeDetails.put("dcClass", basetypedescset.getString("DCCLASS"));
				baseTypeDetails.put("baseType", basetypedescset.getString("BASETYPE"));
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(basetypedescset);
		}
		return baseTypeDetails;
	}

	public int addESXHost(String hostName, String hostType, boolean isHostDCviaVC) {
		AMLog.logDiscoveryInfo("Inside addESXHost==>>" + hostName);
		int esxResId = -1;
		if (isHostDCviaVC) {
			esxResId = NewMonitorUtil.mocreate(hostName, hostName, hostType, -1, 2);
		} else {
			esxResId = NewMonitorUtil.mocreate(hostName, hostName, hostType, -1);
		}
		return esxResId;
	}

	public void insertHostDetailsInAMScriptArgsTable(int esxResId, String hostName, int poll_interval) {
		try {
			PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_ScriptArgs values (?,?,?,?,?,?,?,?,?,?,?,?)");
			ps.setInt(1, esxResId);
			ps.setString(2, hostName);
			ps.setString(3, "");
			ps.setString(4, "");
			ps.setString(5, "=");
			ps.setInt(6, 120);
			ps.setString(7, "");
			ps.setString(8, hostName);
			ps.setInt(9, poll_interval);
			ps.setString(10, "");
			ps.setString(11, "");
			ps.setString(12, "");
			ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addDependentAttributesForESXType(String esxHostType, int esxResId) {
		AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
		try {
			String qry = "select RESOURCEGROUP from AM_ManagedResourceType  where resourcetype='" + esxHostType + "'";
			ResultSet rs = null;
			ResultSet rs1 = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(qry);
				if (rs.next()) {
					String group = rs.getString(1);
					if (group != null) {
						qry = "select resourceid from AM_ManagedObject where type='" + group + "'";
						rs1 = AMConnectionPool.executeQueryStmt(qry);
						if (rs1.next()) {
							int resid = rs1.getInt(1);
							adder.addDependentAttributes(resid, esxResId);
						}
					}
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
				AMConnectionPool.closeStatement(rs1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void insertingVCenterArgs(Properties params) {
		int vchaid = Integer.parseInt(params.getProperty("vchaid").toString());
		int vPort = Integer.parseInt(params.getProperty("vPort").toString());
		int poll_interval = Integer.parseInt(params.getProperty("poll_interval").toString());
		int discoverAndMonitorVM = Integer.parseInt(params.getProperty("discoverAndMonitorVM").toString());
		String vHost = params.getProperty("vHost").toString();
		String userName = params.getProperty("userName").toString();
		String passWord = params.getProperty("password").toString();
		String sslVersion = params.getProperty("sslVersion").toString();
		boolean isHostDCviaVC = Boolean.parseBoolean(params.getProperty("isHostDCviaVC").toString());

		AMConnectionPool.getInstance();
		String qry = "insert into AM_VCENTER_ARGS values(?,?,?,?," + DBQueryUtil.encodetoBytes("?") + ",?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement(qry);
			ps.setInt(1, vchaid);
			ps.setString(2, vHost);
			ps.setInt(3, vPort);
			ps.setString(4, userName);
			ps.setBytes(5, passWord.getBytes());
			ps.setInt(6, poll_interval);
			if (isHostDCviaVC) {
				ps.setInt(7, 1);
			} else {
				ps.setInt(7, 0);
			}
			ps.setInt(8, discoverAndMonitorVM);
			ps.setString(9, sslVersion);
			ps.executeUpdate();
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			try {
				ps.close();
			} catch (Exception e) {
			}
		}
	}

	public void scheduleDCForVCenterHAI(int vchaid, String displayName) {
		AM_KeyValueDataCollector amkv = new AM_KeyValueDataCollector(String.valueOf(vchaid), displayName, "vcenter");
		if (amkv != null) {
			Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis());
			AMScriptProcess.resid_instance.put(vchaid, amkv);
		}
	}

	public void scheduleDCForESXHost(Map<String, String> esxHostDetails, boolean isHostDCviaVC) {
		AM_KeyValueDataCollector amkv = null;
		String hostName = esxHostDetails.get("esxHostName");
		String hostType = esxHostDetails.get("esxHostType");
		String resourceid = esxHostDetails.get("resourceid");
		String baseType = esxHostDetails.get("baseType");
		int baseId = Integer.parseInt(esxHostDetails.get("baseId"));
		String amcreated = esxHostDetails.get("amcreated");
		String dcClass = esxHostDetails.get("dcClass");
		String dcType = esxHostDetails.get("dcType");

		Properties p = DataCollectionControllerUtil.getAttributeProps(hostType);
		if (isHostDCviaVC) {
			String q2 = "update AM_ManagedObject set DCSTARTED='" + 2 + "' where RESOURCEID=" + resourceid;
			try {
				AMConnectionPool.executeUpdateStmt(q2);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			EnterpriseUtil.addUpdateQueryToFile(q2);
			amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid), hostName, hostType, baseType, baseId, p, amcreated, dcClass, dcType, 2);
		} else {
			amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid), hostName, hostType, baseType, baseId, p, amcreated, dcClass, dcType);
		}
		Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis());
		AMScriptProcess.resid_instance.put(String.valueOf(resourceid), amkv);
	}

	public static Properties checkVCAuthentication(Properties props) {
		Properties authresult = new Properties();
		String availmess = FormatUtil.getString("am.vm.discovery.errormsg.authfail");
		String authentication = "failed";
		String vcenterHost = (String) props.getProperty("HostName");
		String port = (String) props.getProperty("Port");
		String userName = (String) props.getProperty("UserName");
		String password = (String) props.getProperty("Password");
		String sslVersion = (String) props.getProperty("sslVersion");
		VimPortType vimService = null;
		try {
			AMLog.debug("checkVCAuthentication :: Vcenter Hostname ==> " + vcenterHost + " SSL Version==>" + sslVersion);
			if (sslVersion != null && sslProtocols.contains(sslVersion)) {
				vimService = VMWareSessionHandler.getInstance().getVimService(vcenterHost, port, userName, password, sslVersion, true);
			} else {
				throw new Exception("empty protocol");
			}
			if (vimService != null) {
				availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
				authentication = "passed";
				boolean isVCAPI = VMWareAPIUtil.isVCAPI(vcenterHost);
				if (!isVCAPI) {
					// the host does not expose the vCenter API
					authentication = "failed";
					availmess = FormatUtil.getString("am.webclient.vc.discovery.errormsg.apitypefailure");
				}
			}
		} catch (InvalidLogin ee) {
			availmess = FormatUtil.getString("am.vm.discovery.errormsg.inavalidusername");
			ee.printStackTrace();
		} catch (RemoteException ee) {
			if (ee.getMessage() != null && ee.getMessage().contains("SSLHandshakeException")) {
				availmess = FormatUtil.getString("am.vm.discovery.errormsg.sslhandshake.protocolissue");
			} else {
				availmess = FormatUtil.getString("am.vm.discovery.errormsg.hostissue");
			}
			ee.printStackTrace();
		} catch (MalformedURLException ee) {
			availmess = FormatUtil.getString("am.vm.discovery.errormsg.inavalidport");
			ee.printStackTrace();
		} catch (Exception ee) {
			if (ee.getMessage() != null && ee.getMessage().contains("empty protocol")) {
				availmess = FormatUtil.getString("am.webclient.sslcert.validselection.errmsg");
			}
			AMLog.debug("Exception ==========> " + ee.toString());
			ee.printStackTrace();
		}
		authresult.setProperty("authentication", authentication);
		authresult.setProperty("error", availmess);
		return authresult;
	}

	public void deleteEsxDoNotDiscoverVMS(int esxResId, int baseid) {
		AMConnectionPool.getInstance();
		String qry = "delete from AM_ARGS_" + baseid + " where RESOURCEID=" + esxResId;
		try {
			AMConnectionPool.executeUpdateStmt(qry);
			EnterpriseUtil.addUpdateQueryToFile(qry);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	public static void insertArgumentsforResource(String hostname, String port, String username, String password, int resourceid, int baseid, int discoverVM) {
		insertArgumentsforResource(hostname, port, username, password, null, resourceid, baseid, discoverVM);
	}

	public static void insertArgumentsforResource(String hostname, String port, String username, String password, String sslVersion, int resourceid, int baseid, int discoverVM) {
		new Properties();
		AMConnectionPool.getInstance();
		String qry = "insert into AM_ARGS_" + baseid + " (RESOURCEID,HostName,Port,UserName,Password,AddVMS,version) values(" + resourceid + ",?,?,?," + DBQueryUtil.encode(password) + ",'" + discoverVM + "',?)";
		// the query written to file for the admin server carries no password
		String adminQuery = "insert into AM_ARGS_" + baseid + " (RESOURCEID,HostName,Port,UserName,AddVMS,version) values(" + resourceid + ",'" + quoteText(hostname) + "','" + quoteText(port) + "','" + quoteText(username) + "','" + discoverVM + "','" + quoteText(sslVersion) + "')";
		if (DBQueryUtil.isPgsql()) {
			qry = "insert into AM_ARGS_" + baseid + " (RESOURCEID,\"HostName\",\"Port\",\"UserName\",\"Password\",\"AddVMS\",\"version\") values(" + resourceid + ",?,?,?," + DBQueryUtil.encode(password) + ",'" + discoverVM + "',?)";
			adminQuery = "insert into AM_ARGS_" + baseid + " (RESOURCEID,\"HostName\",\"Port\",\"UserName\",\"AddVMS\",\"version\") values(" + resourceid + ",'" + quoteText(hostname) + "','" + quoteText(port) + "','" + quoteText(username) + "','" + discoverVM + "','" + quoteText(sslVersion) + "')";
		}
		EnterpriseUtil.addUpdateQueryToFile(adminQuery);
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement(qry);
			ps.setString(1, String.valueOf(hostname));
			ps.setString(2, String.valueOf(port));
			ps.setString(3, String.valueOf(username));
			ps.setString(4, String.valueOf(sslVersion));
			ps.executeUpdate();
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (Exception e) {
			}
		}
	}

	private static String quoteText(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

	Hashtable uuidVschild = new Hashtable();// uuid -> child resource id, collected during ADDM discovery

	public void setParentIDSForADDM(String uuid, int chid) {
		uuidVschild.put(uuid, chid);
	}

	public Hashtable getUuidVsChild() {
		return uuidVschild;
	}

	public Hashtable handleParentElementTypes(int vchaid, String displayname, Hashtable parentIDs, Hashtable inventoryElement) {
		return handleParentElementTypes(vchaid, displayname, parentIDs, inventoryElement, false);
	}
}
