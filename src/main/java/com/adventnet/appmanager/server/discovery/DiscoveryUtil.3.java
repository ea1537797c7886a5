package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.SmtpMailer;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.reporting.GeneratePDF;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.calvodex.appmanager.comm.HTTPResponse;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.json.JSONObject;

public class DiscoveryUtil {

    ADMUtil admUtil = new ADMUtil();
	
	 HostDiscoveryHandler hostDiscoveryHandler = new HostDiscoveryHandler();
	 
	 TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	 
    
    public boolean updateDiscoveryScanDetailsTable(long discoveryID) {
        long startTimeInMillis = System.currentTimeMillis();
        String scanSummary = "Discovery is in progress. Please wait for some time.";		
        long fromTime = startTimeInMillis;
        // An end time of -1 marks the scan as still running until setEndTimeForDiscovery stores a
        // real one.
        long toTime = -1;
        String updateQuery = "UPDATE DISCOVERYSCANDETAILS set starttime='" + fromTime + "',endtime='" + toTime + "',scansummary='" + scanSummary + "' where discoveryid=" + discoveryID;

        try {
            AMConnectionPool.executeUpdateStmt(updateQuery);
            // The statement is passed on only after the local update succeeded.
            EnterpriseUtil.addUpdateQueryToFile(updateQuery);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
    
   public boolean pingTest(String ipAddress){
	   new AppManagerPing();
	   Properties p = AppManagerPing.getExecPingProps(ipAddress,0,"1");
	   // A missing "result" property counts as down, because Boolean.valueOf(null) is false.
	   boolean up = Boolean.valueOf(p.getProperty("result"));
	   return up;
	}
   
  public String generatePDFForRediscovery(Map map){
	  // Letter page, with margins of 5 points left and right, 40 top and 20 bottom.
	  Document pdfDoc = new Document(PageSize.LETTER, 5.0F, 5.0F, 40.0f, 20.0f);
	  GeneratePDF gpf = new GeneratePDF();
      String filePath = gpf.generatePdfForRediscoveryInfo(pdfDoc, map);
	  return filePath;
  }
  
  public void sendMailToAdminUser(String filePath){
	  try{
		 String fromAdd = DBUtil.getGlobalConfigValue("GlobalEMailAddress");  
		 String toAdd = Constants.initAdminEmailID();
		 ArrayList files = new ArrayList();
		 files.add(filePath);
		 sendMail(fromAdd,toAdd,files);
	  }catch(Exception e){
		  e.printStackTrace();
	  }
  }
  
  public void sendMail(String fromAdd,String toAdd,ArrayList files){
	  try{
		 
		  String sub = "Discovery Details";
		  SmtpMailer mailer = new SmtpMailer(fromAdd, toAdd, "", sub);
		  mailer.sendMessage("", "Success", true, "", 0, null, files);
			
	  }catch(Exception e){
          e.printStackTrace();
	  }
  }
  
  //updating the time as per the schedule and calling the remote server api
  public String updateScheduleTimeForAdminServer(JSONObject scheduleTimeDetails){
	 String isScheduled = "";
	 try{
		   long nextScheduleTime = scheduleTimeGeneration(scheduleTimeDetails);
		   long discoveryID = scheduleTimeDetails.getLong("discoveryID");
		   JSONObject json = new JSONObject();
		   HTTPResponse responseFromMAS=null;
		   // The integer quotient by 10,000,000 gives the server id used for the lookup, so
		   // 30000012 gives 3 and any id below 10,000,000 gives 0.
		   int masId = (int)(discoveryID/10000000);
		   Map<String, String> masHostPort = getMasDetailsForURL(masId);
		   String masHost = masHostPort.get("HOST");
		   String masPort = masHostPort.get("PORT");
		   String masAPIKey = masHostPort.get("APIKEY");
		   try{
			   // The caller's JSON object is changed in place, so it carries scheduledTime after
			   // the call.
			   scheduleTimeDetails.put("discoveryID", discoveryID);
			   scheduleTimeDetails.put("scheduledTime", nextScheduleTime);
			   json.put("apikey", masAPIKey);
			   json.put("scheduleTimeDetails", scheduleTimeDetails);
			   String url = frameURLForScheduleRediscovery(masHost,masPort);
			   isScheduled = EnterpriseUtil.sendRequestAndGetResponse(url, json);
		   }catch(Exception e){
	    	  e.printStackTrace();
	       }
	 }catch(Exception ex){
		 ex.printStackTrace();
	 }
      // The result is empty when anything before or during the request threw.
      return isScheduled;	  
  }
  
  //getting the discovery start and end time for discovery for job report.
  public Map<String, Long> getDiscoveryStartAndEndTimeForReports(String discoveryId){
	  Map<String, Long> discTimeMap = new HashMap();
	  ResultSet rs = null;
	  try{
		  // the id is parsed as a number so that no SQL can be passed in with it
		  String query =  "select STARTTIME,ENDTIME from DISCOVERYSCANDETAILS where DISCOVERYID="+Long.parseLong(discoveryId);
		  rs = AMConnectionPool.executeQueryStmt(query);
			// Only the first row is read. An unknown id or a non-numeric id leaves the map empty.
			if (rs.next() == true) {
				long startTime = rs.getLong("STARTTIME");
				long endTime = rs.getLong("ENDTIME");
				discTimeMap.put("STARTTIME", startTime);
				discTimeMap.put("ENDTIME", endTime);
			}
			
	  }catch(Exception exp){
		  exp.printStackTrace();
      }finally{
    	  AMConnectionPool.closeResultSet(rs); 
      }
      return discTimeMap;  
  }
  
  //setting end time for discovery scan details table after discovery processing is terminated
  public void setEndTimeForDiscovery(long discoveryID){
	  long endTime = System.currentTimeMillis();
	  // The summary is overwritten whatever it held before, and the end time becomes now.
	  String toInsertInScanTable = "update DISCOVERYSCANDETAILS set endtime='"+endTime+"', scansummary='Discovery cannot be Completed. ' where discoveryid="+discoveryID;
	  try{
		  AMConnectionPool.executeUpdateStmt(toInsertInScanTable);
		  EnterpriseUtil.addUpdateQueryToFile(toInsertInScanTable);		  
	  }catch(Exception exp){
		  exp.printStackTrace();
	  }
  }

  

  public Properties getMonitorPropertiesFromNode(Node node){
    Properties deviceProps = new Properties();
    // Each node value is stored under several key spellings so readers of any spelling see the
    // same value. A node lacking a property makes setProperty throw, since Properties rejects
    // nulls.
    deviceProps.setProperty("ipAddress",       (String)node.getProperties().getProperty("ipAddress"));
    deviceProps.setProperty("HOST",         (String)node.getProperties().getProperty("name"));
    deviceProps.setProperty("host",         (String)node.getProperties().getProperty("name"));
    deviceProps.setProperty("HostName",   (String)node.getProperties().getProperty("name"));
    deviceProps.setProperty("displayname", (String)node.getProperties().getProperty("displayName"));
    deviceProps.setProperty("DISPLAYNAME", (String)node.getProperties().getProperty("displayName"));
    deviceProps.setProperty("displayName", (String)node.getProperties().getProperty("displayName"));
    deviceProps.setProperty("givenhost",   (String)node.getProperties().getProperty("name"));
    deviceProps.setProperty("os",          (String)node.getProperties().getProperty("type"));
    deviceProps.setProperty("IPAddress",   (String)node.getProperties().getProperty("ipAddress"));
    deviceProps.setProperty("netmask",     (String)node.getNetmask());
    deviceProps.setProperty("name",        (String)node.getProperties().getProperty("name"));
    return deviceProps;
  }	  
  	
  public String getResourceTypeAsPerReqFormat(String resourceType){
	  // Checks run in this order and the first match wins, all on the lowercased name, so "MySQL5"
	  // becomes MYSQL-DB-server. A name matching none is returned unchanged, and a null name
	  // throws.
	  return (resourceType.toLowerCase().indexOf("mysql") != -1)? "MYSQL-DB-server": 
		(resourceType.toLowerCase().indexOf("mssql") != -1)? "MSSQL-DB-server": 
			(resourceType.toLowerCase().indexOf("sybase") != -1)? "SYBASE-DB-server":
				(resourceType.toLowerCase().indexOf("apache") != -1)? "Apache-server":
					(resourceType.toLowerCase().indexOf("weblogic") != -1)? "WEBLOGIC-server": 
						(resourceType.toLowerCase().indexOf("db2") != -1)	? "DB2-server" : 
							(resourceType.toLowerCase().indexOf("postgres") != -1)	? "PostgreSQL" :
								(resourceType.toLowerCase().indexOf("jdk1.5") != -1)	? "JDK1.5" :
							resourceType;
  }
  
  String psToGetInterface = new String("select NAME from IpAddress where PARENTNODE=?");
  public String getDefaultInterface(String deviceName){
		String interfaceName = null;
		PreparedStatement ps = null;
		boolean		retValue = true;
		ResultSet rs = null;
		try{
			ps = AMConnectionPool.getPreparedStatement(psToGetInterface);
			try{//setting value to PreparedStatement
				ps.setString(1,deviceName); 	
				rs = ps.executeQuery();
				// When several rows match, the last NAME read is kept. With no row, null is
				// returned.
				while(rs.next()){
					interfaceName = rs.getString("NAME");
				}
			}catch(SQLException sqle){
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for getting Interface in Discovery :")+sqle,sqle);
				retValue = false;
			}finally{
				try{
					if(ps != null){
						ps.close();
					}	
				}catch(Exception e){}
				try{
					if(rs != null)rs.close();
				}catch(Exception e){}
			}
		}catch (Exception x){x.printStackTrace();}
		return interfaceName;
	  }

  public Properties toAddPreConfMonitor(String ipAddress,String monitorType,String port, Properties extraProcessDetails){
	  AMLog.logDiscoveryInfo("##AddPreConfMonitor ipAddress: "+ipAddress+" monitorType :"+monitorType+" port :"+port);
	  long resourceID = -1;
      Node node = new Node();
      Node vmNode = null;
	  Properties resProps = new Properties();
	  DiscoveryUtil discUtil = new DiscoveryUtil();
      String nodeName = "";	  
	  Properties deviceProperties = new Properties();
	  // A null address returns an empty Properties without any lookup.
	  if(ipAddress != null){
		try{
			 
        	  // For this flag the node is taken from the passed details rather than looked up by
        	  // IP.
        	  if(Boolean.parseBoolean(extraProcessDetails.getProperty("isADDMVMDiscovery"))){
        		  vmNode = (Node) extraProcessDetails.get("vmNode");
        		  node = vmNode;
        	  }else{
        	  	node = getNodeObjectFromIP(ipAddress);
			  }
	          deviceProperties = discUtil.getMonitorPropertiesFromNode(node);
	          Properties rowNameProps = new Properties();
			  deviceProperties.put("rowNameVsValue",rowNameProps);
	          deviceProperties.setProperty("ipAddress",ipAddress);
	          deviceProperties.setProperty("CREDENTIALTYPE",monitorType);
	          deviceProperties.setProperty("portToCheck",port);
	          deviceProperties.setProperty("PORT",port);
	          deviceProperties.setProperty("Port",port);
	          deviceProperties.setProperty("port",port);
			  // Extra details are copied last, so any key they carry, such as a port spelling or
			  // ipAddress, replaces the value set above.
			  deviceProperties.putAll(extraProcessDetails);
	          deviceProperties.put("AddedVia","PortDiscovery");
			  resProps = addPreConfMonitor(deviceProperties);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	  }
	  return resProps;
	}
  

  CredentialManagerUtil credUtil = new CredentialManagerUtil();
  public Properties addPreConfMonitor(Properties devicePropertiesWithCredentials){
    Properties addProps = new Properties();
    boolean addObjectInetService = false;
    DiscoveryUtil discUtil = new DiscoveryUtil();
    CredentialManagerUtil credUtil = new CredentialManagerUtil();
    try{

      DiscoveryInfo discInfo = new DiscoveryInfo();

      Properties dcProp = new Properties();
      int pollInterval = 300;
      devicePropertiesWithCredentials.setProperty("pollinterval",pollInterval+"");  
      String userTestClass = "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller";
      // The port defaults to "0". A non-numeric port makes line 282 throw, and the outer catch
      // then returns an empty result.
      String portToCheck = devicePropertiesWithCredentials.getProperty("portToCheck","0");
      Properties rowNameVsValue = (Properties)devicePropertiesWithCredentials.get("rowNameVsValue");			
	  discInfo.setUserProperties(devicePropertiesWithCredentials);
      discInfo.setUserProperties(rowNameVsValue);
      String ipAddress = devicePropertiesWithCredentials.getProperty("ipAddress");
      discInfo.setTargetAddress(ipAddress);
      discInfo.setPortNo(new Integer(portToCheck));
      discInfo.setUserProperty("PortNumber",portToCheck+"");
      String resourceType = devicePropertiesWithCredentials.getProperty("CREDENTIALTYPE");
      resourceType = admUtil.getResourceTypeForPreConf(resourceType);
	  // dcclass is looked up with the type from getResourceTypeForPreConf, before line 288
	  // rewrites it into the display format, so these two steps must stay in this order.
	  dcProp.setProperty("dcclass",(String)credUtil.populateClassMap().get(resourceType.trim()));
      AMLog.debug("resourcetype in addpreconfmonitor ===>"+resourceType);
      resourceType = discUtil.getResourceTypeAsPerReqFormat(resourceType);//put mysql-server instead of mysql
      String interfaceName = discUtil.getDefaultInterface(ipAddress);
      AMLog.debug("interfacename ===>"+interfaceName);
      AMLog.logDiscoveryInfo("Setting DisplayName for PreConfMonitor..");
	  devicePropertiesWithCredentials.setProperty("displayname",ipAddress+"_"+resourceType+"_"+portToCheck);
      devicePropertiesWithCredentials.setProperty("DISPLAYNAME",ipAddress+"_"+resourceType+"_"+portToCheck);
	  devicePropertiesWithCredentials.setProperty("displayName",ipAddress+"_"+resourceType+"_"+portToCheck);
      dcProp.putAll(devicePropertiesWithCredentials);
      // Row values are applied after the device properties, so they win when a key is in both.
      dcProp.putAll(rowNameVsValue);
	  // With no CREDENTIALID the credential id is "-1".
	  dcProp.setProperty("credentialID",devicePropertiesWithCredentials.getProperty("CREDENTIALID", "-1"));
      addProps.putAll(dcProp);
      // Properties rejects null values, so a device with no interface row throws here, and the
      // outer catch returns addProps without the keys set after this point.
      addProps.setProperty("interfaceName",interfaceName);
      addProps.setProperty("resourceType",resourceType);
      addProps.setProperty("portToCheck",portToCheck);
      String mode = dcProp.getProperty("mode");
      // an existing resource with this name is reused instead of adding a new one
      String resName = "";
		    if("ND".equals(mode)){
			resName = interfaceName+"_"+resourceType+"_ND";
		    }else{
			resName = interfaceName+"_"+resourceType+"_"+portToCheck;
		    }
      int id = -1 ;
      try{
		id = NewMonitorUtil.getResourceIdforResourceName(resourceType,resName);
		// -1 means no resource of this name exists; an existing one is reported as added and
		// already present.
		if(id != -1){
			addObjectInetService = true;
			addProps.setProperty("resourceID",id+"");
			addProps.setProperty("isAlreadyPresent","true");
		}else{
            addObjectInetService = hostDiscoveryHandler.addInetService(discInfo,interfaceName,resourceType,portToCheck,userTestClass,dcProp);
            // The new id is read from the "id" key of dcProp after addInetService returns.
            addProps.setProperty("resourceID",dcProp.getProperty("id"));
			addProps.setProperty("isAlreadyPresent","false");
		}
      }catch(Exception ex){
		ex.printStackTrace();
      }
      // This stays false when the lookup or the add threw.
      String isAdded = addObjectInetService+"";
      addProps.setProperty("isAdded",isAdded);
      AMLog.debug("inetservice for resourceType===> "+resourceType+" "+addObjectInetService);		 
    }catch(Exception ex){
      ex.printStackTrace();
    }
    return addProps;
  }

  public Node getNodeObjectFromIP(String ipAddress){
		// On a lookup failure an empty Node is returned, not null.
		Node nodeObject = new Node();
		String deviceName = "";
		try{
			deviceName = topoAPI.getNodeNameByIP(ipAddress);
			nodeObject = topoAPI.getNode(deviceName);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		AMLog.debug("Node Object");
		return nodeObject;
  }

  public void deleteDefaultInterface(String deviceName){
    try{
          // quotes in the name are doubled so the name stays a single SQL string
          AMConnectionPool.executeUpdateStmt("DELETE FROM IPADDRESS WHERE NAME='IF-"+String.valueOf(deviceName).replace("'", "''")+"'");
    }catch(Exception e1){
      e1.printStackTrace();
    }
  }

  public String getDeviceName(String hostIP){
	 String hostName = "";
	 try{
		if((InetAddress.getByName(hostIP.trim())).equals(hostIP.trim())){
			return hostIP;
		}
		 hostName= (InetAddress.getByName(hostIP.trim())).getCanonicalHostName();
		 // A trailing dot from the resolver is removed and the name is lowercased, so
		 // "Host.example." becomes "host.example".
		 if(hostName.endsWith(".")){
			hostName = hostName.substring(0,hostName.length()-1);
		 }		 		 
		 return hostName.toLowerCase();
	 }catch(Exception ex){
		ex.printStackTrace();
	 }
	 // After a resolution error the empty string is returned.
	 return hostName;
  }
  
  public  Properties checkWMICredentials(Properties argProp){
		Properties toReturnProps = new Properties();
		Properties props = new Properties();
		String credListStr = argProp.getProperty("credListStr");
		String ipAddress = argProp.getProperty("ipAddress");
		List<Properties> wmiList = getWMICredentials(credListStr);
		// With no deviceType given, the os sent with each credential is "Windows 7".
		String deviceType =  argProp.getProperty("deviceType") != null ?  argProp.getProperty("deviceType") : "Windows 7";
		// Without WMI credentials an empty Properties is returned.
		if(wmiList.isEmpty()){
			AMLog.logDiscoveryInfo("WMI credentials not available in " + credListStr);
			return toReturnProps;
		}
		for(Properties p : wmiList){
			props = new Properties();
			String credId = (String) p.get("CREDENTIALID");
			String credName = p.getProperty("CREDENTIALNAME");
			// A non-numeric CREDENTIALID throws here, and this method does not catch it.
			props = credUtil.rowNameVsValue(Long.parseLong(credId));
			props.setProperty("MODE","WMI");
			props.setProperty("os", deviceType);
			props.setProperty("HOST", ipAddress);
			props.setProperty("CREDENTIALID",credId);
			props.setProperty("CREDENTIALNAME",credName);
			// Credentials are tried in list order and the first one with isWMIPassed true stops
			// the loop. Otherwise the result of the last attempt is returned.
			toReturnProps = checkWMICredentials(argProp,props);
			if(Boolean.valueOf(toReturnProps.getProperty("isWMIPassed"))){
				break;
			}
		}
		return toReturnProps;		
	}
  
}
