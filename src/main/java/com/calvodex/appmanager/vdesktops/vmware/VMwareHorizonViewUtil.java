package com.calvodex.appmanager.vdesktops.vmware;

import au.com.bytecode.opencsv.CSVReader;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.discovery.HostDiscoveryHandler;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.appmanager.util.WMIUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.utilities.stringutils.StrUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class  VMwareHorizonViewUtil {

	public enum ViewComponent{
		ADMONITOR,
		VCENTER,
		CONFIGUREDVCENTER,
		EVENTSDB,
		EVENTSQUERY,
		CONNECTIONBROKER,
	}

	public Hashtable getPSOutput(Properties args,String filename,int attrtype)
	{
		Hashtable<String, ArrayList<String>> returnHash = new Hashtable<String, ArrayList<String>>();
		String host = args.getProperty("hostname");
		String username = args.getProperty("username");
		String password = args.getProperty("password");

		BufferedReader br = null;
		BufferedReader br1 = null;
		try{

			StringBuffer sb = new StringBuffer();

			String psFilePath = "conf" + File.separator + "application" + File.separator + 
					"scripts" + File.separator + "powershell" + File.separator+filename ;

			String scriptExecute = "";

			File psFile = new File(psFilePath);

			String line = null;


			Process proc = null;

			if(psFile.exists()){
				if(DBUtil.getGlobalConfigValueasBoolean("am.script.process.invocationmode.runtime")){

					Runtime runtime = Runtime.getRuntime();
					host = host.replace("'", "''");
					username = username.replace("'", "''");
					password = password.replace("'", "''");

					scriptExecute = "powershell.exe -ExecutionPolicy Bypass -NoLogo -NonInteractive -NoProfile -WindowStyle Hidden \"&{&'"+psFile.getAbsolutePath()+"' '" + host + "' '" + username+ "' '" + password+ "'}\"";
					proc = runtime.exec(scriptExecute);
				}
				else{

					String scriptDir = psFile.getAbsolutePath();
					List<String> scriptArgs = new ArrayList<String>();

					scriptArgs.add("powershell.exe");
					scriptArgs.add("-ExecutionPolicy");
					scriptArgs.add("Bypass");
					scriptArgs.add("-NoLogo");
					scriptArgs.add("-NonInteractive");
					scriptArgs.add("-NoProfile");
					scriptArgs.add("-WindowStyle");
					scriptArgs.add("Hidden");
					scriptArgs.add("\"&{&");
					scriptArgs.add(WMIUtil.escapePSArgs(scriptDir));
					scriptArgs.add(WMIUtil.escapePSArgs(host));

					if ((username != null) && (username.length() > 0) && (password != null) && (password.length() > 0)) {
						scriptArgs.add(WMIUtil.escapePSArgs(username));
						scriptArgs.add(WMIUtil.escapePSArgs("*****"));
					}
					else if (("".equals(username)) && (("".equals(password)))) {
						scriptArgs.add(WMIUtil.escapePSArgs(""));
						scriptArgs.add(WMIUtil.escapePSArgs(""));
					}
					scriptArgs.add("}\"");

					ProcessBuilder pb = new ProcessBuilder(scriptArgs);


					Map<String, String> env = pb.environment();
					env.clear();

					if ((username != null) && (username.length() > 0) && (password != null) && (password.length() > 0)) {
						String envPasswordKey = WMIUtil.removeTrailingQuotes(host)+"##"+WMIUtil.removeTrailingQuotes(username);
						env.put(envPasswordKey, WMIUtil.removeTrailingQuotes(password));
					}
					StringBuilder scriptToExecute = new StringBuilder();
					for(int i=0;i<scriptArgs.size();i++) {
						scriptToExecute.append(scriptArgs.get(i)+" ");
					}
					scriptExecute=scriptToExecute.toString();
					proc = pb.start();
				}

				proc.getOutputStream().close();
				br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				// stderr is drained on its own thread while stdout is read, so a script that fills
				// the stderr pipe first does not block.
				br1 = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
				final BufferedReader errorReader = br1;
				final ArrayList<String> errorList = new ArrayList<String>();
				Thread errorThread = new Thread(() -> {
					try {
						String errorLine = null;
						while ((errorLine = errorReader.readLine()) != null) {
							if(!errorLine.equals("")) {
								errorList.add(errorLine);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				});
				errorThread.start();
				String s = null;
				CSVReader csvreader = new CSVReader(br,',','"','\0');
				List<String[]> Allrecords = csvreader.readAll();
				ArrayList values = new ArrayList();
				String tableName = "";
				int n=0;
				if(attrtype == 0) {
					for(String[] row:Allrecords) {
						String toappend = "";
						if(row.length >= 1) {
							if (row[0].indexOf("ends-->") != -1) {
								tableName = "";
								continue;
							} else if (row[0].indexOf("<--table") != -1) {
								tableName = row[0].substring(8,row[0].indexOf("starts-->")).trim();
								continue;
							}
							for(String cellvalue:row) {
								if (cellvalue.length() == 0 && row.length == 1) {//skip the one value row which contains only empty value
									continue;
								} else if (!tableName.equals("") && cellvalue.indexOf("|") != -1) {//To get the Table attributes
									ArrayList attributeName = (ArrayList)returnHash.get(tableName+"_"+"attributeName");
									if(attributeName == null){
										attributeName = new ArrayList();
										returnHash.put(tableName+"_"+"attributeName", attributeName);
									}
									if (cellvalue.length() > 0) {
										String[] attributeNameArray = cellvalue.split("\\|");
										for(String eachAttribute : attributeNameArray){
											attributeName.add(eachAttribute.trim());
										}
									}
								} else if (!tableName.equals("") && !cellvalue.equals("\n")) { // To get Table values
									ArrayList<String> attributeValue = returnHash.get(tableName+"_"+"attributeValue");
									if(attributeValue == null){
										attributeValue = new ArrayList<String>();
										returnHash.put(tableName+"_"+"attributeValue", attributeValue);
									}
									if (cellvalue.length() > 0) {
										String value = cellvalue.trim();
										value = value.replaceAll("(\\r|\\n|\\t|\\b|\\f)","");
										attributeValue.add(value);
									} else {
										attributeValue.add("-");
									}
								} else if(!tableName.equals("") && (cellvalue.equals("\n") || cellvalue.equals("\u0000") || cellvalue.equals("\r") || cellvalue.equals("\r") || cellvalue.equals("\b") || cellvalue.equals("\f")) ) {
									try{
										int columnLength = 0;
										int cellCount = 0;
										ArrayList<String> attributeValues;
										ArrayList<String> attributeName = returnHash.get(tableName+"_"+"attributeName");

										if(attributeName != null){
											//check if the values are missed in the last row of table
											columnLength = attributeName.size();
											attributeValues = returnHash.get(tableName+"_"+"attributeValue");
											if(attributeValues != null){
												cellCount = attributeValues.size();
											}
											int mod = cellCount % columnLength;
											if(mod != 0){
												attributeValues.add("-");//No I18N
											}
										}
									}catch(Exception ee){
										ee.printStackTrace();
									}

								}
							}
						}
					}
					csvreader.close();

				}
				errorThread.join();
				boolean isError=!errorList.isEmpty();
				proc.waitFor();
				if(isError) {
					returnHash.put("error",errorList);
				}

			}
			else{
				ArrayList<String> error = new ArrayList<String>();
				error.add("PS file does not exist");
				returnHash.put("error", error);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{

			if(br != null)
			{
				try{
					br.close();
				}
				catch(Exception e){}
			}
			if(br1 != null)
			{
				try{
					br1.close();
				}
				catch(Exception e){}
			}
		}
		return returnHash;
	}

	public void handleViewInvetory(String viewHAID,Hashtable<String, ArrayList<String>> inventoryHash,int pollinterval,Properties args) {
		//addConnectionBrokerMonitor
		addConnectionBrokerMonitor(args,pollinterval,viewHAID);

		//composer domain related operations
		ArrayList cdomainAttribs = inventoryHash.get("Composer Domain Configuration Details"+"_"+"attributeName");
		ArrayList cdomainAttribValues = inventoryHash.get("Composer Domain Configuration Details"+"_"+"attributeValue");
		ArrayList cdomainHealthAttribs = inventoryHash.get("Composer Dopmain Health Details"+"_"+"attributeName");
		ArrayList cdomainHealthAttribValues = inventoryHash.get("Composer Dopmain Health Details"+"_"+"attributeValue");
		addViewADMonitor(viewHAID,cdomainAttribs,cdomainAttribValues,pollinterval);

		//vCenter related operations
		ArrayList vCenterAttribs = inventoryHash.get("vCenter Configuration Details"+"_"+"attributeName");
		ArrayList vCenterAttribValues = inventoryHash.get("vCenter Configuration Details"+"_"+"attributeValue");
		ArrayList vCenterMonAttribs = inventoryHash.get("vCenter Monitor Details"+"_"+"attributeName");
		ArrayList vCenterMonAttribValues = inventoryHash.get("vCenter Monitor Details"+"_"+"attributeValue");
		addvCenterMonitor(viewHAID,vCenterAttribs,vCenterAttribValues,pollinterval);

		//events database related operations
		ArrayList eventDBAttribs = inventoryHash.get("Event Database Monitor Details"+"_"+"attributeName");
		ArrayList eventDBAttribValues = inventoryHash.get("Event Database Monitor Details"+"_"+"attributeValue");
		addEventsDBMonitor(viewHAID,eventDBAttribs,eventDBAttribValues,pollinterval);
		//eventsDB query monitor related operations
		addEventsDBQueryMonitor(viewHAID,eventDBAttribs,eventDBAttribValues,pollinterval);

	}

	public String collectViewMetrics(String viewHAID,Hashtable<String, ArrayList<String>> inventoryHash,int pollinterval) {

		StringBuffer toReturn = new StringBuffer();

		ArrayList licenseAttribs = inventoryHash.get("License Details"+"_"+"attributeName");
		ArrayList licenseAttribValues = inventoryHash.get("License Details"+"_"+"attributeValue");
		toReturn.append(collectLicenseDetails(viewHAID,licenseAttribs,licenseAttribValues));

		ArrayList cbAttribs = inventoryHash.get("Connection Broker Configuration Details"+"_"+"attributeName");
		ArrayList cbAttribValues = inventoryHash.get("Connection Broker Configuration Details"+"_"+"attributeValue");
		ArrayList cbMonAttribs = inventoryHash.get("Connection Broker Monitor Details"+"_"+"attributeName");
		ArrayList cbMonAttribValues = inventoryHash.get("Connection Broker Monitor Details"+"_"+"attributeValue");
		toReturn.append(collectConnectionBrokerData(viewHAID,cbAttribs,cbAttribValues,cbMonAttribs,cbMonAttribValues));

		ArrayList poolAttribs = inventoryHash.get("View Pool"+"_"+"attributeName");
		ArrayList poolAttribValues = inventoryHash.get("View Pool"+"_"+"attributeValue");
		toReturn.append(collectViewPoolData(viewHAID,poolAttribs,poolAttribValues));

		ArrayList vmAttribs = inventoryHash.get("VM Details"+"_"+"attributeName");
		ArrayList vmAttribValues = inventoryHash.get("VM Details"+"_"+"attributeValue");
		toReturn.append(collectViewVMData(viewHAID,vmAttribs,vmAttribValues));

		ArrayList remoteSessionAttribs = inventoryHash.get("Remote Session Details"+"_"+"attributeName");
		ArrayList remoteSessionAttribValues = inventoryHash.get("Remote Session Details"+"_"+"attributeValue");
		ArrayList localSessionAttribs = inventoryHash.get("Local Session Details"+"_"+"attributeName");
		ArrayList localSessionAttribValues = inventoryHash.get("Local Session Details"+"_"+"attributeValue");
		toReturn.append(collectLocalSessionData(viewHAID,localSessionAttribs,localSessionAttribValues));
		toReturn.append(collectRemoteSessionData(viewHAID,remoteSessionAttribs,remoteSessionAttribValues));

		//composer domain related operations
		ArrayList cdomainAttribs = inventoryHash.get("Composer Domain Configuration Details"+"_"+"attributeName");
		ArrayList cdomainAttribValues = inventoryHash.get("Composer Domain Configuration Details"+"_"+"attributeValue");
		ArrayList cdomainHealthAttribs = inventoryHash.get("Composer Domain Health Details"+"_"+"attributeName");
		ArrayList cdomainHealthAttribValues = inventoryHash.get("Composer Domain Health Details"+"_"+"attributeValue");
		toReturn.append(collectViewADMonitor(viewHAID,cdomainAttribs,cdomainAttribValues,cdomainHealthAttribs,cdomainHealthAttribValues));

		//vCenter related operations
		ArrayList vCenterAttribs = inventoryHash.get("vCenter Configuration Details"+"_"+"attributeName");
		ArrayList vCenterAttribValues = inventoryHash.get("vCenter Configuration Details"+"_"+"attributeValue");
		ArrayList vCenterMonAttribs = inventoryHash.get("vCenter Monitor Details"+"_"+"attributeName");
		ArrayList vCenterMonAttribValues = inventoryHash.get("vCenter Monitor Details"+"_"+"attributeValue");
		toReturn.append(collectvCenterMonitor(viewHAID,vCenterAttribs,vCenterAttribValues,vCenterMonAttribs,vCenterMonAttribValues));

		//events database related operations
		ArrayList eventDBAttribs = inventoryHash.get("Event Database Monitor Details"+"_"+"attributeName");
		ArrayList eventDBAttribValues = inventoryHash.get("Event Database Monitor Details"+"_"+"attributeValue");
		toReturn.append(collectEventsDBMonitor(viewHAID,eventDBAttribs,eventDBAttribValues));

		return toReturn.toString();		

	}

	public Hashtable sortAttribute(ArrayList<String> attributeNames,ArrayList<String> attributeValues){
		Hashtable<String, ArrayList<String>> returnHash = new Hashtable<String, ArrayList<String>>();

		if(attributeNames !=null && attributeValues !=null){
			try{
				AMLog.info("VMwareHorizonViewDiscovery : sortAttribute :  attributeNames.size()="+attributeNames.size()+" attributeValues.size()="+attributeValues.size());
				int attributeCount = attributeNames.size();

				int i =0;
				ArrayList attribValueList;
				for(int n=0;n<attributeValues.size();n++){
					attribValueList = returnHash.get(attributeNames.get(i));
					if(attribValueList == null){
						attribValueList = new ArrayList<String>();
						returnHash.put(attributeNames.get(i),attribValueList);
					}
					attribValueList.add(attributeValues.get(n));
					if(i<attributeCount-1){
						i = i + 1;
					} else {
						i=0;
					}
				}
			}catch(Exception ee){
				ee.printStackTrace();
			}

		}
		return returnHash;

	}

	public String collectLicenseDetails(String viewHAID,ArrayList<String> licenseAttribs,ArrayList<String> licenseAttribValues){
		StringBuffer licenseDetails = new StringBuffer();

		Hashtable<String, ArrayList<String>> licenseData = sortAttribute(licenseAttribs,licenseAttribValues);

		licenseDetails.append("<--table License starts-->\n");
		licenseDetails.append("ExpiryDate"+"\t|"+"LocalModeEnabled"+"\t|"+"ViewComposerEnabled"+"\n");

		try{
			ArrayList values =  (ArrayList)licenseData.get("ExpiryDate");
			if(values != null) {
				for(int n=0;n<values.size();n++) {
					licenseDetails.append(values.get(n) !=null ? values.get(n) : "-");
					licenseDetails.append("\t|");
					licenseDetails.append(licenseData.get("LocalModeEnabled").get(n) !=null ? licenseData.get("LocalModeEnabled").get(n) : "-");
					licenseDetails.append("\t|");
					licenseDetails.append(licenseData.get("ViewComposerEnabled").get(n) !=null ? licenseData.get("ViewComposerEnabled").get(n) : "-");

					licenseDetails.append("\n");
				}
			}

		}catch(Exception ee){
			ee.printStackTrace();
		}

		licenseDetails.append("<--table License ends-->\n");

		AMLog.info("VMwareHorizonViewDiscovery : collectLicenseDetails : licenseData( "+ viewHAID+ " ) ======> "+licenseDetails.toString());

		return licenseDetails.toString();
	}

	//connection broker data
	public String collectConnectionBrokerData(String viewHAID,ArrayList<String> cbAttribs,ArrayList<String> cbAttribValues,ArrayList<String> cbMonAttribs,ArrayList<String> cbMonAttribValues){

		StringBuffer connectionBrokerData = new StringBuffer();
		Hashtable<String, ArrayList<String>> connectionBrokerConfigData = sortAttribute(cbAttribs,cbAttribValues);
		Hashtable<String, ArrayList<String>> connectionBrokerMonitorData = sortAttribute(cbMonAttribs,cbMonAttribValues);

		AMLog.info("VMwareHorizonViewDiscovery : collectConnectionBrokerData : connectionBrokerConfigData( "+ viewHAID+ " ) ======> "+connectionBrokerConfigData);
		AMLog.info("VMwareHorizonViewDiscovery : collectConnectionBrokerData : connectionBrokerMonitorData( "+ viewHAID+ " ) ======> "+connectionBrokerMonitorData);

		connectionBrokerData.append("<--table Connectionbroker starts-->\n");
		connectionBrokerData.append("ViewBrokerId"+"\t|"+"Activation"+"\t|"+"LastBackup"+"\t|"+"Type"+"\t|"+
				"ExternalURL"+"\t|"+"FullName"+"\t|"+"IsAlive"+"\t|"+"Version"+"\t|"+"Build"+"\t|"+
				"ClusterId"+"\t|"+"dns"+"\t|"+"Netbiosname"+"\t|"+"ip"+"\t|"+"TotalSessions"+"\t|"+"TotalSessionsHigh"+"\t|"+"TotalSVISessions"+"\t|"+"TotalSVISessionsHigh"+"\t|"+"TotalCheckedOutVms"+"\t|"+"TotalCheckedOutVmsHigh"+"\n");

		try{
			ArrayList values =  (ArrayList)connectionBrokerConfigData.get("broker_id");
			if(values != null) {
				for(int n=0;n<values.size();n++) {
					connectionBrokerData.append(values.get(n) !=null ? values.get(n) : "-");
					connectionBrokerData.append("\t|");
					connectionBrokerData.append(connectionBrokerConfigData.get("activation").get(n) !=null ? connectionBrokerConfigData.get("activation").get(n) : "-");
					connectionBrokerData.append("\t|");
					connectionBrokerData.append(connectionBrokerConfigData.get("lastBackup").get(n) !=null ? connectionBrokerConfigData.get("lastBackup").get(n) : "-");
					connectionBrokerData.append("\t|");
					connectionBrokerData.append(connectionBrokerConfigData.get("type").get(n) !=null ? connectionBrokerConfigData.get("type").get(n) : "-");
					connectionBrokerData.append("\t|");
					connectionBrokerData.append(connectionBrokerConfigData.get("externalURL").get(n) !=null ? connectionBrokerConfigData.get("externalURL").get(n) : "-");
					connectionBrokerData.append("\t|");
					connectionBrokerData.append(connectionBrokerMonitorData.get("fullName").get(n) !=null ? connectionBrokerMonitorData.get("fullName").get(n) : "-");
					connectionBrokerData.append("\t|");
					connectionBrokerData.append(connectionBrokerMonitorData.get("isAlive").get(n) !=null ? connectionBrokerMonitorData.get("isAlive").get(n) : "-");
					connectionBrokerData.append("\t|");
					connectionBrokerData.append(connectionBrokerMonitorData.get("version").get(n) !=null ? connectionBrokerMonitorData.get("version").get(n) : "-");
					connectionBrokerData.append("\t|");
					connectionBrokerData.append(connectionBrokerMonitorData.get("build").get(n) !=null ? connectionBrokerMonitorData.get("build").get(n) : "-");
					connectionBrokerData.append("\t|");
					connectionBrokerData.append(connectionBrokerMonitorData.get("clusterId").get(n) !=null ? connectionBrokerMonitorData.get("clusterId").get(n) : "-");
					connectionBrokerData.append("\t|");
					connectionBrokerData.append(connectionBrokerMonitorData.get("dns").get(n) !=null ? connectionBrokerMonitorData.get("dns").get(n) : "-");
					connectionBrokerData.append("\t|");
					connectionBrokerData.append(connectionBrokerMonitorData.get("netbiosName").get(n) !=null ? connectionBrokerMonitorData.get("netbiosName").get(n) : "-");
					connectionBrokerData.append("\t|");
					connectionBrokerData.append(connectionBrokerMonitorData.get("ip").get(n) !=null ? connectionBrokerMonitorData.get("ip").get(n) : "-");
					connectionBrokerData.append("\t|");
					connectionBrokerData.append(connectionBrokerMonitorData.get("totalSessions").get(n) !=null ? connectionBrokerMonitorData.get("totalSessions").get(n) : "-");
					connectionBrokerData.append("\t|");
					connectionBrokerData.append(connectionBrokerMonitorData.get("totalSessionsHigh").get(n) !=null ? connectionBrokerMonitorData.get("totalSessionsHigh").get(n) : "-");
					connectionBrokerData.append("\t|");
					connectionBrokerData.append(connectionBrokerMonitorData.get("totalSVISessions").get(n) !=null ? connectionBrokerMonitorData.get("totalSVISessions").get(n) : "-");
					connectionBrokerData.append("\t|");
					connectionBrokerData.append(connectionBrokerMonitorData.get("totalSVISessionsHigh").get(n) !=null ? connectionBrokerMonitorData.get("totalSVISessionsHigh").get(n) : "-");
					connectionBrokerData.append("\t|");
					connectionBrokerData.append(connectionBrokerMonitorData.get("totalCheckedOutVms").get(n) !=null ? connectionBrokerMonitorData.get("totalCheckedOutVms").get(n) : "-");
					connectionBrokerData.append("\t|");
					connectionBrokerData.append(connectionBrokerMonitorData.get("totalCheckedOutVmsHigh").get(n) !=null ? connectionBrokerMonitorData.get("totalCheckedOutVmsHigh").get(n) : "-");

					connectionBrokerData.append("\n");
				}
			}

		}catch(Exception ee){
			ee.printStackTrace();
		}

		connectionBrokerData.append("<--table Connectionbroker ends-->\n");

		AMLog.info("VMwareHorizonViewDiscovery : collectConnectionBrokerData : connectionBrokerData( "+ viewHAID+ " ) ======> "+connectionBrokerData.toString());
		AMLog.info("VMwareHorizonViewDiscovery : collectConnectionBrokerData : connectionBrokerConfigData( "+ viewHAID+ " ) ======> "+connectionBrokerData);

		return connectionBrokerData.toString();
	}

	//view pool monitor
	public String collectViewPoolData(String viewHAID,ArrayList<String> poolAttribs,ArrayList<String> poolAttribValues){
		StringBuffer viewPoolDetails = new StringBuffer();
		Hashtable<String, ArrayList<String>> viewPoolData = sortAttribute(poolAttribs,poolAttribValues);
		AMLog.info("VMwareHorizonViewDiscovery : collectViewPoolData : viewPoolData( "+ viewHAID+ " ) ======> "+viewPoolData);

		viewPoolDetails.append("<--table Pool starts-->\n");
		viewPoolDetails.append("Poolid"+"\t|"+"Displayname"+"\t|"+"Enabled"+"\t|"+"DatastoreDisplayPaths"+"\t|"+
				"ResourcePoolDisplayPath"+"\t|"+"VmFolderDisplayPath"+"\t|"+"ParentVMPath"+"\t|"+"ParentVMSnapshotPath"+"\t|"+
				"ComposerDomain"+"\t|"+"DeliveryModel"+"\t|"+"ProvisionEnabled"+"\t|"+"Minprovisioneddesktops"+"\t|"+"HeadroomCount"+"\t|"+"MaximumCount"+"\t|"+"MinimumCount"+"\t|"+"Protocol"+"\n");

		try{
			ArrayList values =  (ArrayList)viewPoolData.get("pool_id");
			if(values != null) {
				for(int n=0;n<values.size();n++) {
					viewPoolDetails.append(values.get(n) !=null ? values.get(n) : "-");
					viewPoolDetails.append("\t|");
					viewPoolDetails.append(viewPoolData.get("displayName").get(n) !=null ? viewPoolData.get("displayName").get(n) : "-");
					viewPoolDetails.append("\t|");
					viewPoolDetails.append(viewPoolData.get("enabled").get(n) !=null ? viewPoolData.get("enabled").get(n) : "-");
					viewPoolDetails.append("\t|");
					viewPoolDetails.append(viewPoolData.get("datastoreDisplayPaths").get(n) !=null ? viewPoolData.get("datastoreDisplayPaths").get(n) : "-");
					viewPoolDetails.append("\t|");
					viewPoolDetails.append(viewPoolData.get("resourcePoolDisplayPath").get(n) !=null ? viewPoolData.get("resourcePoolDisplayPath").get(n) : "-");
					viewPoolDetails.append("\t|");
					viewPoolDetails.append(viewPoolData.get("vmFolderDisplayPath").get(n) !=null ? viewPoolData.get("vmFolderDisplayPath").get(n) : "-");
					viewPoolDetails.append("\t|");
					viewPoolDetails.append(viewPoolData.get("parentVMPath").get(n) !=null ? viewPoolData.get("parentVMPath").get(n) : "-");
					viewPoolDetails.append("\t|");
					viewPoolDetails.append(viewPoolData.get("parentVMSnapshotPath").get(n) !=null ? viewPoolData.get("parentVMSnapshotPath").get(n) : "-");
					viewPoolDetails.append("\t|");
					viewPoolDetails.append(viewPoolData.get("composerDomain").get(n) !=null ? viewPoolData.get("composerDomain").get(n) : "-");
					viewPoolDetails.append("\t|");
					viewPoolDetails.append(viewPoolData.get("deliveryModel").get(n) !=null ? viewPoolData.get("deliveryModel").get(n) : "-");
					viewPoolDetails.append("\t|");
					viewPoolDetails.append(viewPoolData.get("provisionEnabled").get(n) !=null ? viewPoolData.get("provisionEnabled").get(n) : "-");
					viewPoolDetails.append("\t|");
					viewPoolDetails.append(viewPoolData.get("minprovisioneddesktops").get(n) !=null ? viewPoolData.get("minprovisioneddesktops").get(n) : "-");
					viewPoolDetails.append("\t|");
					viewPoolDetails.append(viewPoolData.get("headroomCount").get(n) !=null ? viewPoolData.get("headroomCount").get(n) : "-");
					viewPoolDetails.append("\t|");
					viewPoolDetails.append(viewPoolData.get("maximumCount").get(n) !=null ? viewPoolData.get("maximumCount").get(n) : "-");
					viewPoolDetails.append("\t|");
					viewPoolDetails.append(viewPoolData.get("minimumCount").get(n) !=null ? viewPoolData.get("minimumCount").get(n) : "-");
					viewPoolDetails.append("\t|");
					viewPoolDetails.append(viewPoolData.get("protocol").get(n) !=null ? viewPoolData.get("protocol").get(n) : "-");

					viewPoolDetails.append("\n");
				}
			}

		}catch(Exception ee){
			ee.printStackTrace();
		}

		viewPoolDetails.append("<--table Pool ends-->\n");
		AMLog.info("VMwareHorizonViewUtil : viewPoolData : viewPoolData( "+ viewHAID+ " ) ======> "+viewPoolDetails.toString());

		return viewPoolDetails.toString();

	}

	//vm details
	public String collectViewVMData(String viewHAID,ArrayList<String> vmAttribs,ArrayList<String> vmAttribValues){

		StringBuffer vmDetails = new StringBuffer();
		Hashtable<String, ArrayList<String>> vmData = sortAttribute(vmAttribs,vmAttribValues);
		AMLog.info("VMwareHorizonViewUtil : vmData( "+ viewHAID+ " ) ======> \nvmAttribs="+vmAttribs+" \n vmAttribValues="+vmAttribValues+" \nvmData="+vmData);

		vmDetails.append("<--table VMDetails starts-->\n");
		vmDetails.append("vm"+"\t|"+"HostName"+"\t|"+"IPAddress"+"\t|"+"Machineid"+"\t|"+"vcid"+"\t|"+
				"Name"+"\t|"+"UnescapedName"+"\t|"+"Path"+"\t|"+"IsInPool"+"\t|"+"Poolid"+"\t|"+"IsLinkedClone"+"\t|"+"GuestFullName"+"\t|"+"id"+"\n");
		try{
			ArrayList values =  (ArrayList)vmData.get("vm");
			if(values != null) {
				for(int n=0;n<values.size();n++) {
					vmDetails.append(values.get(n) !=null ? values.get(n) : "-");
					vmDetails.append("\t|");
					vmDetails.append(vmData.get("HostName").get(n) !=null ? vmData.get("HostName").get(n) : "-");
					vmDetails.append("\t|");
					vmDetails.append(vmData.get("IPAddress").get(n) !=null ? vmData.get("IPAddress").get(n) : "-");
					vmDetails.append("\t|");
					vmDetails.append(vmData.get("machine_id").get(n) !=null ? vmData.get("machine_id").get(n) : "-");
					vmDetails.append("\t|");
					vmDetails.append(vmData.get("vc_id").get(n) !=null ? vmData.get("vc_id").get(n) : "-");
					vmDetails.append("\t|");
					vmDetails.append(vmData.get("Name").get(n) !=null ? vmData.get("Name").get(n) : "-");
					vmDetails.append("\t|");
					vmDetails.append(vmData.get("UnescapedName").get(n) !=null ? vmData.get("UnescapedName").get(n) : "-");
					vmDetails.append("\t|");
					vmDetails.append(vmData.get("Path").get(n) !=null ? vmData.get("Path").get(n) : "-");
					vmDetails.append("\t|");
					vmDetails.append(vmData.get("isInPool").get(n) !=null ? vmData.get("isInPool").get(n) : "-");
					vmDetails.append("\t|");
					vmDetails.append(vmData.get("pool_id").get(n) !=null ? vmData.get("pool_id").get(n) : "-");
					vmDetails.append("\t|");
					vmDetails.append(vmData.get("isLinkedClone").get(n) !=null ? vmData.get("isLinkedClone").get(n) : "-");
					vmDetails.append("\t|");
					vmDetails.append(vmData.get("GuestFullName").get(n) !=null ? vmData.get("GuestFullName").get(n) : "-");
					vmDetails.append("\t|");
					vmDetails.append(vmData.get("id").get(n) !=null ? vmData.get("id").get(n) : "-");

					vmDetails.append("\n");
				}
			}

		}catch(Exception ee){
			ee.printStackTrace();
		}

		vmDetails.append("<--table VMDetails ends-->\n");
		AMLog.info("VMwareHorizonViewUtil : collectViewVMData : vmData( "+ viewHAID+ " ) ======> "+vmDetails.toString());

		return vmDetails.toString();

	}

	//local session monitor
	public String collectLocalSessionData(String viewHAID,ArrayList<String> localSessionAttribs,ArrayList<String> localSessionAttribValues){

		StringBuffer localSessionDetails = new StringBuffer();
		Hashtable<String, ArrayList<String>> localSessionData = sortAttribute(localSessionAttribs,localSessionAttribValues);


		localSessionDetails.append("<--table Localsessions starts-->\n");
		localSessionDetails.append("session"+"\t|"+"Poolid"+"\t|"+"DNSName"+"\t|"+"Username"+"\t|"+"StartTime"+"\t|"+"State"+"\t|"+
				"Protocol"+"\t|"+"Duration"+"\n");
		try{

			ArrayList values =  (ArrayList)localSessionData.get("session");
			if(values != null) {
				for(int n=0;n<values.size();n++) {
					localSessionDetails.append(values.get(n) !=null ? values.get(n) : "-");
					localSessionDetails.append("\t|");
					localSessionDetails.append(localSessionData.get("pool_id").get(n) !=null ? localSessionData.get("pool_id").get(n) : "-");
					localSessionDetails.append("\t|");
					localSessionDetails.append(localSessionData.get("DNSName").get(n) !=null ? localSessionData.get("DNSName").get(n) : "-");
					localSessionDetails.append("\t|");
					localSessionDetails.append(localSessionData.get("Username").get(n) !=null ? localSessionData.get("Username").get(n) : "-");
					localSessionDetails.append("\t|");
					localSessionDetails.append(localSessionData.get("startTime").get(n) !=null ? localSessionData.get("startTime").get(n) : "-");
					localSessionDetails.append("\t|");
					localSessionDetails.append(localSessionData.get("state").get(n) !=null ? localSessionData.get("state").get(n) : "-");
					localSessionDetails.append("\t|");
					localSessionDetails.append(localSessionData.get("protocol").get(n) !=null ? localSessionData.get("protocol").get(n) : "-");
					localSessionDetails.append("\t|");
					localSessionDetails.append(localSessionData.get("duration").get(n) !=null ? localSessionData.get("duration").get(n) : "-");

					localSessionDetails.append("\n");
				}
			}

		}catch(Exception ee){
			ee.printStackTrace();
		}

		localSessionDetails.append("<--table Localsessions ends-->\n");
		AMLog.info("VMwareHorizonViewUtil : collectLocalSessionData : localSessionData( "+ viewHAID+ " ) ======> "+localSessionDetails.toString());


		return localSessionDetails.toString();

	}

	//remote session data
	public String collectRemoteSessionData(String viewHAID,ArrayList<String> remoteSessionAttribs,ArrayList<String> remoteSessionAttribValues){
		StringBuffer remoteSessionDetails = new StringBuffer();
		Hashtable<String, ArrayList<String>> remoteSessionData = sortAttribute(remoteSessionAttribs,remoteSessionAttribValues);

		remoteSessionDetails.append("<--table Remotesessions starts-->\n");
		remoteSessionDetails.append("session"+"\t|"+"Poolid"+"\t|"+"DNSName"+"\t|"+"Username"+"\t|"+"StartTime"+"\t|"+"State"+"\t|"+
				"Protocol"+"\t|"+"Duration"+"\n");

		try{
			ArrayList values =  (ArrayList)remoteSessionData.get("session");
			if(values != null) {

				for(int n=0;n<values.size();n++) {
					remoteSessionDetails.append(values.get(n) !=null ? values.get(n) : "-");
					remoteSessionDetails.append("\t|");
					remoteSessionDetails.append(remoteSessionData.get("pool_id").get(n) !=null ? remoteSessionData.get("pool_id").get(n) : "-");
					remoteSessionDetails.append("\t|");
					remoteSessionDetails.append(remoteSessionData.get("DNSName").get(n) !=null ? remoteSessionData.get("DNSName").get(n) : "-");
					remoteSessionDetails.append("\t|");
					remoteSessionDetails.append(remoteSessionData.get("Username").get(n) !=null ? remoteSessionData.get("Username").get(n) : "-");
					remoteSessionDetails.append("\t|");
					remoteSessionDetails.append(remoteSessionData.get("startTime").get(n) !=null ? remoteSessionData.get("startTime").get(n) : "-");
					remoteSessionDetails.append("\t|");
					remoteSessionDetails.append(remoteSessionData.get("state").get(n) !=null ? remoteSessionData.get("state").get(n) : "-");
					remoteSessionDetails.append("\t|");
					remoteSessionDetails.append(remoteSessionData.get("protocol").get(n) !=null ? remoteSessionData.get("protocol").get(n) : "-");
					remoteSessionDetails.append("\t|");
					remoteSessionDetails.append(remoteSessionData.get("duration").get(n) !=null ? remoteSessionData.get("duration").get(n) : "-");

					remoteSessionDetails.append("\n");
				}
			}

		}catch(Exception ee){
			ee.printStackTrace();
		}

		remoteSessionDetails.append("<--table Remotesessions ends-->\n");
		AMLog.info("VMwareHorizonViewUtil : collectRemoteSessionData : remoteSessionData( "+ viewHAID+ " ) ======> "+remoteSessionDetails.toString());

		return remoteSessionDetails.toString();

	}

	public String collectvCenterMonitor(String viewHAID,ArrayList<String> vCenterAttribs,ArrayList<String> vCenterAttribValues,ArrayList<String> vCenterMonAttribs,ArrayList<String> vCenterMonAttribValues){

		StringBuffer vCenterData = new StringBuffer();
		Hashtable<String, ArrayList<String>> vCenterConfigData = sortAttribute(vCenterAttribs,vCenterAttribValues);
		Hashtable<String, ArrayList<String>> vCenterMonitorData = sortAttribute(vCenterMonAttribs,vCenterMonAttribValues);

		AMLog.info("VMwareHorizonViewDiscovery : collectvCenterMonitor : vCenterConfigData( "+ viewHAID+ " ) ======> "+vCenterConfigData);
		AMLog.info("VMwareHorizonViewDiscovery : collectvCenterMonitor : vCenterMonitorData( "+ viewHAID+ " ) ======> "+vCenterMonitorData);

		vCenterData.append("<--table vCenter starts-->\n");
		vCenterData.append("VcenterID"+"\t|"+"HostName"+"\t|"+"Port"+"\t|"+"ServerURL"+"\t|"+"ComposerURL"+"\t|"+"ADConfig"+"\t|"+
				"CreateRampFactor"+"\t|"+"DeleteRampFactor"+"\t|"+"Version"+"\t|"+"ComposerEnabled"+"\t|"+
				"BrokerEntry"+"\t|"+"CertValid"+"\t|"+"CertStarts"+"\t|"+"CertExpires"+"\t|"+"CertReasons"+"\t|"+"CertAboutToExpire"+"\t|"+"CertThumbprintMatched"+"\t|"+"State"+"\n");


		try{
			ArrayList values =  (ArrayList)vCenterConfigData.get("vc_id");
			if(values != null) {
				for(int n=0;n<values.size();n++) {
					vCenterData.append(values.get(n) !=null ? values.get(n) : "-");
					vCenterData.append("\t|");
					vCenterData.append(vCenterConfigData.get("serverName").get(n) !=null ? vCenterConfigData.get("serverName").get(n) : "-");
					vCenterData.append("\t|");
					vCenterData.append(vCenterConfigData.get("port").get(n) !=null ? vCenterConfigData.get("port").get(n) : "-");
					vCenterData.append("\t|");
					vCenterData.append(vCenterConfigData.get("serverUrl").get(n) !=null ? vCenterConfigData.get("serverUrl").get(n) : "-");
					vCenterData.append("\t|");
					vCenterData.append(vCenterConfigData.get("composerUrl").get(n) !=null ? vCenterConfigData.get("composerUrl").get(n) : "-");
					vCenterData.append("\t|");
					vCenterData.append(vCenterConfigData.get("adConfig").get(n) !=null ? vCenterConfigData.get("adConfig").get(n) : "-");
					vCenterData.append("\t|");
					vCenterData.append(vCenterConfigData.get("createRampFactor").get(n) !=null ? vCenterConfigData.get("createRampFactor").get(n) : "-");
					vCenterData.append("\t|");
					vCenterData.append(vCenterConfigData.get("deleteRampFactor").get(n) !=null ? vCenterConfigData.get("deleteRampFactor").get(n) : "-");
					vCenterData.append("\t|");
					vCenterData.append(vCenterMonitorData.get("version").get(n) !=null ? vCenterMonitorData.get("version").get(n) : "-");
					vCenterData.append("\t|");
					vCenterData.append(vCenterMonitorData.get("isComposerEnabled").get(n) !=null ? vCenterMonitorData.get("isComposerEnabled").get(n) : "-");
					vCenterData.append("\t|");
					vCenterData.append(vCenterMonitorData.get("brokerEntry").get(n) !=null ? vCenterMonitorData.get("brokerEntry").get(n) : "-");
					vCenterData.append("\t|");
					vCenterData.append(vCenterMonitorData.get("certValid").get(n) !=null ? vCenterMonitorData.get("certValid").get(n) : "-");
					vCenterData.append("\t|");
					vCenterData.append(vCenterMonitorData.get("certStarts").get(n) !=null ? vCenterMonitorData.get("certStarts").get(n) : "-");
					vCenterData.append("\t|");
					vCenterData.append(vCenterMonitorData.get("certExpires").get(n) !=null ? vCenterMonitorData.get("certExpires").get(n) : "-");
					vCenterData.append("\t|");
					vCenterData.append(vCenterMonitorData.get("certReasons").get(n) !=null ? vCenterMonitorData.get("certReasons").get(n) : "-");
					vCenterData.append("\t|");
					vCenterData.append(vCenterMonitorData.get("certAboutToExpire").get(n) !=null ? vCenterMonitorData.get("certAboutToExpire").get(n) : "-");
					vCenterData.append("\t|");
					vCenterData.append(vCenterMonitorData.get("certThumbprintMatched").get(n) !=null ? vCenterMonitorData.get("certThumbprintMatched").get(n) : "-");
					vCenterData.append("\t|");
					vCenterData.append(vCenterMonitorData.get("state").get(n) !=null ? vCenterMonitorData.get("state").get(n) : "-");

					vCenterData.append("\n");
				}
			}

		}catch(Exception ee){
			ee.printStackTrace();
		}

		vCenterData.append("<--table vCenter ends-->\n");
		AMLog.info("VMwareHorizonViewDiscovery : collectvCenterMonitor : vCenterData( "+ viewHAID+ " ) ======> "+vCenterData.toString());

		return vCenterData.toString();
	}


	public String collectViewADMonitor(String viewHAID,ArrayList<String> cdomainAttribs,ArrayList<String> cdomainAttribValues,ArrayList<String> cdomainHealthAttribs,ArrayList<String> cdomainHealthAttribValues){

		StringBuffer viewdomainData = new StringBuffer();
		Hashtable<String, ArrayList<String>> viewADData = sortAttribute(cdomainAttribs,cdomainAttribValues);
		Hashtable<String, ArrayList<String>> viewADMonitorData = sortAttribute(cdomainHealthAttribs,cdomainHealthAttribValues);

		AMLog.info("VMwareHorizonViewDiscovery : collectViewADMonitor : viewADData( "+ viewHAID+ " ) ======> "+viewADData);
		AMLog.info("VMwareHorizonViewDiscovery : collectViewADMonitor : viewADMonitorData( "+ viewHAID+ " ) ======> "+viewADMonitorData);

		viewdomainData.append("<--table ComposerDomain starts-->\n");
		viewdomainData.append("ComposerADID"+"\t|"+"Domain"+"\t|"+"Username"+"\t|"+"VCenterID"+"\t|"+"Domains"+"\t|"+"IsProblem"+"\n");



		try{
			ArrayList values =  (ArrayList)viewADData.get("composer_ad_id");
			if(values != null) {
				for(int n=0;n<values.size();n++) {
					viewdomainData.append(values.get(n) !=null ? values.get(n) : "-");
					viewdomainData.append("\t|");
					viewdomainData.append(viewADData.get("domain").get(n) !=null ? viewADData.get("domain").get(n) : "-");
					viewdomainData.append("\t|");
					viewdomainData.append(viewADData.get("username").get(n) !=null ? viewADData.get("username").get(n) : "-");
					viewdomainData.append("\t|");
					viewdomainData.append(viewADData.get("vc-id").get(n) !=null ? viewADData.get("vc-id").get(n) : "-");
					viewdomainData.append("\t|");
					viewdomainData.append(viewADMonitorData.get("domains").get(n) !=null ? viewADMonitorData.get("domains").get(n) : "-");
					viewdomainData.append("\t|");
					viewdomainData.append(viewADMonitorData.get("isProblem").get(n) !=null ? viewADMonitorData.get("isProblem").get(n) : "-");

					viewdomainData.append("\n");
				}
			}

		}catch(Exception ee){
			ee.printStackTrace();
		}

		viewdomainData.append("<--table ComposerDomain ends-->\n");
		AMLog.info("VMwareHorizonViewDiscovery : collectViewADMonitor : viewdomainData( "+ viewHAID+ " ) ======> "+viewdomainData.toString());

		return viewdomainData.toString();
	}


	public String collectEventsDBMonitor(String viewHAID,ArrayList<String> eventDBAttribs,ArrayList<String> eventDBAttribValues){

		StringBuffer eventsDBData = new StringBuffer();

		Hashtable<String, ArrayList<String>> eventsDBSortData = sortAttribute(eventDBAttribs,eventDBAttribValues);

		AMLog.info("VMwareHorizonViewDiscovery : collectViewADMonitor : eventsDBData( "+ viewHAID+ " ) ======> "+eventsDBSortData);

		eventsDBData.append("<--table EventsDB starts-->\n");
		eventsDBData.append("Server"+"\t|"+"Port"+"\t|"+"ServerType"+"\t|"+"DBName"+"\t|"+"TablePrefix"+"\t|"+"State"+"\t|"+
				"Connected"+"\t|"+"ConnectedNode"+"\t|"+"Error"+"\n");


		try{
			ArrayList values =  (ArrayList)eventsDBSortData.get("Server");
			if(values != null) {
				for(int n=0;n<values.size();n++) {
					eventsDBData.append(values.get(n) !=null ? values.get(n) : "-");
					eventsDBData.append("\t|");
					eventsDBData.append(eventsDBSortData.get("Port").get(n) !=null ? eventsDBSortData.get("Port").get(n) : "-");
					eventsDBData.append("\t|");
					eventsDBData.append(eventsDBSortData.get("ServerType").get(n) !=null ? eventsDBSortData.get("ServerType").get(n) : "-");
					eventsDBData.append("\t|");
					eventsDBData.append(eventsDBSortData.get("DbName").get(n) !=null ? eventsDBSortData.get("DbName").get(n) : "-");
					eventsDBData.append("\t|");
					eventsDBData.append(eventsDBSortData.get("TablePrefix").get(n) !=null ? eventsDBSortData.get("TablePrefix").get(n) : "-");
					eventsDBData.append("\t|");
					eventsDBData.append(eventsDBSortData.get("State").get(n) !=null ? eventsDBSortData.get("State").get(n) : "-");
					eventsDBData.append("\t|");
					eventsDBData.append(eventsDBSortData.get("Connected").get(n) !=null ? eventsDBSortData.get("Connected").get(n) : "-");
					eventsDBData.append("\t|");
					eventsDBData.append(eventsDBSortData.get("ConnectedNode").get(n) !=null ? eventsDBSortData.get("ConnectedNode").get(n) : "-");
					eventsDBData.append("\t|");
					eventsDBData.append(eventsDBSortData.get("Error").get(n) !=null ? eventsDBSortData.get("Error").get(n) : "-");

					eventsDBData.append("\n");
				}
			}

		}catch(Exception ee){
			ee.printStackTrace();
		}

		eventsDBData.append("<--table EventsDB ends-->\n");

		AMLog.info("VMwareHorizonViewDiscovery : collectEventsDBMonitor : eventsDBData( "+ viewHAID+ " ) ======> "+eventsDBData.toString());

		return eventsDBData.toString();

	}

	//add/link composer domain
	public void addViewADMonitor(String viewHAID,ArrayList<String> cdomainAttribs,ArrayList<String> cdomainAttribValues,int pollinterval){

		Hashtable<String, ArrayList<String>> viewAdData = sortAttribute(cdomainAttribs,cdomainAttribValues);

		AMLog.info("VMwareHorizonViewUtil : addViewADMonitor : viewAdData( "+ viewHAID+ " ) ======> "+viewAdData);
		if(viewAdData != null){

			try{
				ArrayList<String> domainList = viewAdData.get("domain");
				for(int n=0;n<domainList.size();n++){
					String domain = viewAdData.get("domain").get(n);
					String username = viewAdData.get("username").get(n);
					//add the domain
					int tempID = isViewComponentAlreadyPresent(ViewComponent.ADMONITOR,domain);
					if(tempID == -1){
						int adResid = NewMonitorUtil.mocreate(FormatUtil.getString("am.webclient.vmware.horizon.domain.displayname")+"_"+domain,domain,"ActiveDirectory",-1);
						if(adResid > 1){
							try{

								PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_ScriptArgs values "+"(?,?,?,?,?,?,?,?,?,?,?,?)");
								ps.setInt(1, adResid);
								ps.setString(2, domain);
								ps.setString(3, "");
								ps.setString(4, "");
								ps.setString(5, "=");
								ps.setInt(6, 120);
								ps.setString(7, "");
								ps.setString(8, domain);
								ps.setInt(9, pollinterval);
								ps.setString(10,"");
								ps.setString(11,"");
								ps.setString(12,"");

								ps.executeUpdate();

								Hashtable confMonTypeProps = getConfMonitorTypeDCDetails("ActiveDirectory");
								int baseid = ((Integer) confMonTypeProps.get("TYPEID")).intValue();
								Properties configProps = new Properties();
								configProps.setProperty("HOSTNAME",domain);
								configProps.setProperty("USERNAME",username);
								configProps.setProperty("PASSWORD","");

								insertArgumentsforResource(configProps, adResid, baseid,"ActiveDirectory");

								//setMoDependencies of ad monitor added to HAI.
								AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
								AMConnectionPool.getInstance();
								adder.addInterDependentAttributes(adResid);
								ResultSet rs = null;
								ResultSet rs1 = null;
								try{
									String qry = "select RESOURCEGROUP from AM_ManagedResourceType  where resourcetype='ActiveDirectory'";
									rs = AMConnectionPool.executeQueryStmt(qry);
									if(rs.next()){
										String group = rs.getString(1);
										if(group != null){
											qry = "select resourceid from AM_ManagedObject where type='"+group+"'";
											rs1 = AMConnectionPool.executeQueryStmt(qry);
											if(rs1.next()){
												int resid = rs1.getInt(1);
												adder.addDependentAttributes(resid,adResid);
											}
										}
									}
								}catch(Exception exc){
									exc.printStackTrace();
								}finally{
									AMConnectionPool.closeResultSet(rs);
									AMConnectionPool.closeResultSet(rs1);
								}

								String resources[] = {String.valueOf(adResid)} ;
								Vector forUpdate = new Vector();
								MGUtil.updateManagedApplicationResources(viewHAID, "xyz", resources, forUpdate);
								DataCollectionControllerUtil.updateUnManageMonitors(new String[0],String.valueOf(adResid));

								//schedule commands.
								AM_KeyValueDataCollector amkv = null;
								Properties p = DataCollectionControllerUtil.getAttributeProps("ActiveDirectory");
								amkv = new AM_KeyValueDataCollector(String.valueOf(adResid), domain, "ActiveDirectory",(String) confMonTypeProps.get("BASETYPE"), baseid,
										p, (String) confMonTypeProps.get("AMCREATED"), (String) confMonTypeProps.get("DCCLASS"), (String) confMonTypeProps.get("DCTYPE"));
								Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis());
								AMScriptProcess.resid_instance.put(String.valueOf(adResid),amkv);

							}catch(Exception ee){
								ee.printStackTrace();
							}
						}
					} else{
						String resources[] = {String.valueOf(tempID)} ;
						Vector forUpdate = new Vector();
						MGUtil.updateManagedApplicationResources(viewHAID, "xyz", resources, forUpdate);
					}

				}

			}catch(Exception ee){
				ee.printStackTrace();
			}
		}
	}

	//add/link vcenter
	public void addvCenterMonitor(String viewHAID,ArrayList<String> vCenterAttribs,ArrayList<String> vCenterAttribValues,int pollinterval){

		Hashtable<String, ArrayList<String>> vcenterMonitorData = sortAttribute(vCenterAttribs,vCenterAttribValues);
		AMLog.info("VMwareHorizonViewUtil : addvCenterMonitor : vcenterMonitorData( "+ viewHAID+ " ) ======> "+vcenterMonitorData);
		if(vcenterMonitorData != null){

			try{
				ArrayList<String> vcenterList = vcenterMonitorData.get("serverName");

				for(int n=0;n<vcenterList.size();n++){
					String vcHost = vcenterMonitorData.get("serverName").get(n);
					String vcPort = vcenterMonitorData.get("port").get(n);
					String username = vcenterMonitorData.get("username").get(n);
					String passWord = "";

					String description = "vCenter Discovered from the Horizon View set in "+viewHAID;
					int tempID = isViewComponentAlreadyPresent(ViewComponent.CONFIGUREDVCENTER,vcHost);
					if(tempID == -1){
						//check in vcenter list.
						tempID = isViewComponentAlreadyPresent(ViewComponent.VCENTER,vcHost);
					}

					// vCenter not present yet, so create a new vCenter group for it
					if(tempID == -1){
						AMManagedObject ammo = MGUtil.createManagedApplication(FormatUtil.getString("am.webclient.vmware.horizon.vcenter.displayname")+"_"+vcHost,vcHost, description, "admin", null, null, true, 3);
						if(ammo!=null)  {
							int vchaid = ammo.getRESOURCEID();

							//associate with a location.
							try{
								int loc = -1;
								String query =  "insert into AM_GMapCountryResourceRel values("+vchaid+","+ loc+")";
								System.out.println(query);
								AMConnectionPool.executeUpdateStmt(query);
								System.out.println("***************Associated the location. Location ID "+ loc);
							}catch(NumberFormatException e){
								System.out.println("***************No location or Invalid location specified.");

							}catch(Exception ee){
								ee.printStackTrace();
							}

							AMConnectionPool.getInstance();
							String qry = "insert into AM_VCENTER_ARGS values"+"(?,?,?,?,"+DBQueryUtil.encodetoBytes("?")+",?,?,?)";
							PreparedStatement ps = null;
							try {
								ps = AMConnectionPool.getConnection().prepareStatement(qry);
								ps.setInt(1, vchaid);
								ps.setString(2, vcHost);
								ps.setInt(3, Integer.parseInt(vcPort));
								ps.setString(4, username);
								ps.setBytes(5, passWord.getBytes());
								ps.setInt(6, pollinterval);
								ps.setInt(7, 0);
								ps.setInt(8, 0);
								ps.executeUpdate();

								String resources[] = {String.valueOf(vchaid)} ;
								Vector forUpdate = new Vector();
								MGUtil.updateManagedApplicationResources(viewHAID, "xyz", resources, forUpdate);
								DataCollectionControllerUtil.updateUnManageMonitors(new String[0],String.valueOf(vchaid));

							} catch (Exception exc) {
								exc.printStackTrace();
							}finally {
								try {
									ps.close();
								} catch (Exception e) {
								}
							}

							AM_KeyValueDataCollector amkv = new AM_KeyValueDataCollector(String.valueOf(vchaid), vcHost, "vcenter");
							if(amkv !=null){
								Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis());
								AMScriptProcess.resid_instance.put(vchaid,amkv);
							}

						}

					} else{

						String resources[] = {String.valueOf(tempID)} ;
						Vector forUpdate = new Vector();
						MGUtil.updateManagedApplicationResources(viewHAID, "xyz", resources, forUpdate);

					}

				}

			}catch(Exception ee){
				ee.printStackTrace();
			}
		}
	}

	//add events db monitor
	public void addEventsDBMonitor(String viewHAID,ArrayList<String> eventDBAttribs,ArrayList<String> eventDBAttribValues,int pollinterval){

		HostDiscoveryHandler handler = new HostDiscoveryHandler();
		Hashtable<String, ArrayList<String>> eventsDBData = sortAttribute(eventDBAttribs,eventDBAttribValues);
		AMLog.info("VMwareHorizonViewUtil : addEventsDBMonitor : eventsDBData( "+ viewHAID+ " ) ======> "+eventsDBData);
		if(eventsDBData != null){

			try{
				ArrayList<String> dbHostList = eventsDBData.get("Server");
				for(int n=0;n<dbHostList.size();n++){
					String dbHost = eventsDBData.get("Server").get(n);
					String hostIp = null;
					try {
						hostIp = InetAddress.getByName(dbHost).getHostAddress();
					} catch (UnknownHostException uhe) {
						hostIp = dbHost;
					}

					String dbPort = eventsDBData.get("Port").get(n);
					String serverType = eventsDBData.get("ServerType").get(n);
					String dbName = eventsDBData.get("DbName").get(n);
					String tableNamePrefix = eventsDBData.get("TablePrefix").get(n);
					String username = "sa";
					String interfaceName = "IF-"+dbHost.toLowerCase()+"_MSSQL-DB-server_"+(dbPort);
					String discoveryType = "MSSQLDB";


					if(!("SQLSERVER".equals(serverType))) {
						username = "system";
						interfaceName = "IF-"+dbHost.toLowerCase()+"_ORACLE-DB-server_"+(dbPort);
						discoveryType = "ORACLE-DB-server";
					}
					int tempID = isViewComponentAlreadyPresent(ViewComponent.EVENTSDB,interfaceName);
					if(tempID == -1){
						//						this method adds db, without querymonitor
						Hashtable disc = new Hashtable();
						Hashtable hostconfig = new Hashtable();
						Properties p = new Properties();
						p.setProperty("HOST_IP", hostIp);
						p.setProperty("SERVER_TYPE", discoveryType);
						p.setProperty("SUBNET_MASK", "255.255.255.0");
						p.setProperty("PORT", dbPort);
						hostconfig.put(hostIp+":"+dbPort, p);
						disc.put("HOST_CONFIG", hostconfig);
						Properties dcprop = new Properties();
						dcprop.setProperty("forceadd", "true");
						dcprop.setProperty("HOST", dbHost);
						dcprop.setProperty("PORT", dbPort);
						dcprop.setProperty("username",username);
						dcprop.setProperty("password","");
						dcprop.setProperty("instance", "");
						if(System.getProperty("msinstance") != null && !System.getProperty("msinstance").equals("--Named Instance--")){
							dcprop.setProperty("instance", System.getProperty("msinstance"));
						}
						dcprop.setProperty("pollinterval",String.valueOf(pollinterval));
						boolean success = handler.discoverHost(disc, dcprop);
						AMLog.info("VMwareHorizonViewUtil : addEventsDBMonitor : dcprop( "+ viewHAID+ " ) "+success+"======> "+dcprop);
						String dbRESID = dcprop.getProperty("id");
						if(success && dbRESID!=null){
							String resources[] = {String.valueOf(dbRESID)} ;
							Vector forUpdate = new Vector();
							MGUtil.updateManagedApplicationResources(viewHAID, "xyz", resources, forUpdate);
							DataCollectionControllerUtil.updateUnManageMonitors(new String[0],dbRESID);
						}
					} else{
						String resources[] = {String.valueOf(tempID)} ;
						Vector forUpdate = new Vector();
						MGUtil.updateManagedApplicationResources(viewHAID, "xyz", resources, forUpdate);
					}

				}

			}catch(Exception ee){
				ee.printStackTrace();
			}
		}
	}

	//add events query monitor
	public void addEventsDBQueryMonitor(String viewHAID,ArrayList<String> eventDBAttribs,ArrayList<String> eventDBAttribValues,int pollinterval){
		Hashtable<String, ArrayList<String>> eventsDBData = sortAttribute(eventDBAttribs,eventDBAttribValues);
		AMLog.info("VMwareHorizonViewUtil : addEventsDBQueryMonitor : eventsDBData( "+ viewHAID+ " ) ======> "+eventsDBData);
		if(eventsDBData != null){

			try{
				ArrayList<String> dbHostList = eventsDBData.get("Server");
				for(int n=0;n<dbHostList.size();n++){
					String dbHost = eventsDBData.get("Server").get(0);
					String hostIp = null;
					try {
						hostIp = InetAddress.getByName(dbHost).getHostAddress();
					} catch (UnknownHostException uhe) {
						hostIp = dbHost;
					}

					String dbPort = eventsDBData.get("Port").get(0);
					String serverType = eventsDBData.get("ServerType").get(0);
					String dbName = eventsDBData.get("DbName").get(0);
					String tableNamePrefix = eventsDBData.get("TablePrefix").get(0);
					String username = "sa";
					String databaseType = "MsSQL";
					String eventQueries = "SELECT * from "+tableNamePrefix+"event where Severity in ('ERROR','AUDIT_FAIL') and Acknowledged=0 order by Time DESC  \n ";

					if(!("SQLSERVER".equals(serverType))) {
						databaseType = "Oracle";
						username = "system";
					}
					int tempID = isViewComponentAlreadyPresent(ViewComponent.EVENTSQUERY,dbHost);
					if(tempID == -1){
						int qmResid = NewMonitorUtil.mocreate(FormatUtil.getString("am.webclient.vmware.horizon.querymonitor.displayname")+"_"+dbHost,dbHost,"QueryMonitor",-1,2);
						if(qmResid > 1){
							try{

								PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_ScriptArgs values "+"(?,?,?,?,?,?,?,?,?,?,?,?)");
								ps.setInt(1, qmResid);
								ps.setString(2, dbHost);
								ps.setString(3, "");
								ps.setString(4, "");
								ps.setString(5, "=");
								ps.setInt(6, 120);
								ps.setString(7, "");
								ps.setString(8, dbHost);
								ps.setInt(9, pollinterval);
								ps.setString(10,"");
								ps.setString(11,"");
								ps.setString(12,"");

								ps.executeUpdate();

								//			monitor arguments

								Properties configProps = new Properties();
								configProps.setProperty("HOSTNAME", hostIp);
								configProps.setProperty("PORT", dbPort);
								configProps.setProperty("DB", databaseType);
								configProps.setProperty("USERNAME", username);
								configProps.setProperty("PASSWORD", "");
								configProps.setProperty("DBNAME", dbName);
								configProps.setProperty("JDBC_URL", "");
								configProps.setProperty("SHOW_QUERY_OP", "no");
								configProps.setProperty("QUERIES", eventQueries);

								Hashtable confMonTypeProps = getConfMonitorTypeDCDetails("QueryMonitor");
								int baseid = ((Integer) confMonTypeProps.get("TYPEID")).intValue();

								insertArgumentsforResource(configProps, qmResid, baseid,"QueryMonitor");

								//setMoDependencies of query monitor added to HAI.
								AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
								AMConnectionPool.getInstance();
								adder.addInterDependentAttributes(qmResid);
								ResultSet rs = null;
								ResultSet rs1 = null;
								try{
									String qry = "select RESOURCEGROUP from AM_ManagedResourceType  where resourcetype='QueryMonitor'";
									rs = AMConnectionPool.executeQueryStmt(qry);
									if(rs.next()){
										String group = rs.getString(1);
										if(group != null){
											qry = "select resourceid from AM_ManagedObject where type='"+group+"'";
											rs1 = AMConnectionPool.executeQueryStmt(qry);
											if(rs1.next()){
												int resid = rs1.getInt(1);
												adder.addDependentAttributes(resid,qmResid);
											}
										}
									}
								}catch(Exception exc){
									exc.printStackTrace();
								}finally{
									AMConnectionPool.closeResultSet(rs);
									AMConnectionPool.closeResultSet(rs1);
								}

								//		create the data tables for the monitor
								NewMonitorUtil.createDataTables(qmResid, "QueryMonitor", "AM_" + qmResid + "_MinMaxAvgData");


								String resources[] = {String.valueOf(qmResid)} ;
								Vector forUpdate = new Vector();
								MGUtil.updateManagedApplicationResources(viewHAID, "xyz", resources, forUpdate);

								DataCollectionControllerUtil.updateUnManageMonitors(new String[0],String.valueOf(qmResid));

								//schedule commands.
								AM_KeyValueDataCollector amkv = null;
								Properties p = DataCollectionControllerUtil.getAttributeProps("QueryMonitor");
								amkv = new AM_KeyValueDataCollector(String.valueOf(qmResid), hostIp, "QueryMonitor",(String) confMonTypeProps.get("BASETYPE"), baseid,
										p, (String) confMonTypeProps.get("AMCREATED"), (String) confMonTypeProps.get("DCCLASS"), (String) confMonTypeProps.get("DCTYPE"));
								Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis());
								AMScriptProcess.resid_instance.put(String.valueOf(qmResid),amkv);

							}catch(Exception ee){
								ee.printStackTrace();
							}
						}

					}else{
						String resources[] = {String.valueOf(tempID)} ;
						Vector forUpdate = new Vector();
						MGUtil.updateManagedApplicationResources(viewHAID, "xyz", resources, forUpdate);
					}


				}

			}catch(Exception ee){
				ee.printStackTrace();
			}
		}

	}

	//Add ConnectionBroker
	public void addConnectionBrokerMonitor(Properties arguments,int pollinterval,String viewHAID){
		try{
			String hostname = arguments.getProperty("hostname");
			String username = arguments.getProperty("username");
			String password  = arguments.getProperty("password");
			int tempID = isViewComponentAlreadyPresent(ViewComponent.CONNECTIONBROKER,hostname);
			if(tempID == -1){

				int cbResid = NewMonitorUtil.mocreate(FormatUtil.getString("am.webclient.vmware.horizon.broker.displayname")+"_"+hostname,hostname,"ViewConnectionBroker",-1);
				if(cbResid > 1){
					try{

						PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_ScriptArgs values "+"(?,?,?,?,?,?,?,?,?,?,?,?)");
						ps.setInt(1, cbResid);
						ps.setString(2, hostname);
						ps.setString(3, "");
						ps.setString(4, "");
						ps.setString(5, "=");
						ps.setInt(6, 120);
						ps.setString(7, "");
						ps.setString(8, hostname);
						ps.setInt(9, pollinterval);
						ps.setString(10,"");
						ps.setString(11,"");
						ps.setString(12,"");

						ps.executeUpdate();

						Properties configProps = new Properties();
						configProps.setProperty("HOSTNAME",hostname);
						configProps.setProperty("USERNAME",username);
						configProps.setProperty("PASSWORD",password);


						Hashtable confMonTypeProps = getConfMonitorTypeDCDetails("ViewConnectionBroker");
						int baseid = ((Integer) confMonTypeProps.get("TYPEID")).intValue();
						insertArgumentsforResource(configProps, cbResid, baseid,"ViewConnectionBroker");

						//setMoDependencies of connection broker monitor added to HAI.
						AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
						AMConnectionPool.getInstance();
						adder.addInterDependentAttributes(cbResid);
						ResultSet rs = null;
						ResultSet rs1 = null;
						try{
							String qry = "select RESOURCEGROUP from AM_ManagedResourceType  where resourcetype='ViewConnectionBroker'";
							rs = AMConnectionPool.executeQueryStmt(qry);
							if(rs.next()){
								String group = rs.getString(1);
								if(group != null){
									qry = "select resourceid from AM_ManagedObject where type='"+group+"'";
									rs1 = AMConnectionPool.executeQueryStmt(qry);
									if(rs1.next()){
										int resid = rs1.getInt(1);
										adder.addDependentAttributes(resid,cbResid);
									}
								}
							}
						}catch(Exception exc){
							exc.printStackTrace();
						}finally{
							AMConnectionPool.closeResultSet(rs);
							AMConnectionPool.closeResultSet(rs1);
						}
						String resources[] = {String.valueOf(cbResid)} ;
						Vector forUpdate = new Vector();
						MGUtil.updateManagedApplicationResources(viewHAID, "xyz", resources, forUpdate);


						AM_KeyValueDataCollector amkv = null;
						Properties p = DataCollectionControllerUtil.getAttributeProps("ViewConnectionBroker");
						amkv = new AM_KeyValueDataCollector(String.valueOf(cbResid), hostname, "ViewConnectionBroker",(String) confMonTypeProps.get("BASETYPE"), baseid,
								p, (String) confMonTypeProps.get("AMCREATED"), (String) confMonTypeProps.get("DCCLASS"), (String) confMonTypeProps.get("DCTYPE"));
						Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis());
						AMScriptProcess.resid_instance.put(String.valueOf(cbResid),amkv);


					}catch(Exception ee){
						ee.printStackTrace();
					}
				}

			} else{
				String resources[] = {String.valueOf(tempID)} ;
				Vector forUpdate = new Vector();
				MGUtil.updateManagedApplicationResources(viewHAID, "xyz", resources, forUpdate);
			}

		}catch(Exception ee){
			ee.printStackTrace();
		}
	}

	public int isViewComponentAlreadyPresent(ViewComponent componentType,String resourceName){
		int returnID=-1;
		String resourceidQuery="";
		ResultSet rs = null;
		PreparedStatement pss = null;
		switch(componentType){
		//query for retrieving resourceids
		case ADMONITOR : resourceidQuery = "select mo.RESOURCEID from AM_ManagedObject as mo , AM_ScriptArgs as sa where mo.TYPE='ActiveDirectory' and mo.RESOURCEID=sa.RESOURCEID and sa.SCRIPTNAME=?";
		break;
		case VCENTER : resourceidQuery = "select mo.RESOURCEID from AM_ManagedObject as mo ,AM_HOLISTICAPPLICATION as hai where mo.TYPE='HAI' and mo.RESOURCEID=hai.HAID and hai.GROUPTYPE=3 and mo.RESOURCENAME=?";
		break;
		case CONFIGUREDVCENTER : resourceidQuery = "select mo.RESOURCEID from AM_ManagedObject as mo ,AM_VCENTER_ARGS as vc where mo.TYPE='HAI' and mo.RESOURCEID=vc.RESID and vc.HOSTNAME=?";
		break;
		case EVENTSDB : resourceidQuery = "select RESOURCEID from AM_ManagedObject where TYPE in ('MSSQL-DB-server','ORACLE-DB-server') and RESOURCENAME=?";
		break;
		case EVENTSQUERY : resourceidQuery = "select RESOURCEID from AM_ManagedObject where TYPE='QueryMonitor' and RESOURCENAME=?";
		break;
		case CONNECTIONBROKER : String type = "ViewConnectionBroker";
		String hostColumn = ConfMonitorUtil.getHostColumnIsAvailable(type);
		int typeID = NewMonitorUtil.getBaseId(type);
		resourceidQuery = "select RESOURCEID from AM_ARGS_"+typeID+" where "+hostColumn+"=?";
		break;
		}

		try{
			AMLog.info("VMwareHorizonViewDiscovery : isViewComponentAlreadyPresent :Query==========="+">"+componentType+","+resourceName+" ====>"+resourceidQuery);
			pss = AMConnectionPool.getConnection().prepareStatement(resourceidQuery);
			pss.setString(1, resourceName);
			rs= pss.executeQuery();
			if(rs.next()){
				returnID = rs.getInt(1);
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}finally{
			if(rs !=null){
				AMConnectionPool.closeStatement(rs);
			}
			try{
				if(pss != null){
					pss.close();
				}
			}catch(Exception ee){
				ee.printStackTrace();
			}
		}

		AMLog.info("VMwareHorizonViewDiscovery : isViewComponentAlreadyPresent : returnID("+componentType+","+resourceName+"==============>"+returnID);

		return returnID;

	}

	private static void insertArgumentsforResource(Properties configs, int resourceid, int baseid,String motype) {


		AMConnectionPool.getInstance();
		String qry = "";

		String hostname = escapeSqlLiteral(configs.getProperty("HOSTNAME"));
		String username = escapeSqlLiteral(configs.getProperty("USERNAME"));
		String password =configs.getProperty("PASSWORD");

		if("ActiveDirectory".equals(motype)){
			qry = "insert into AM_ARGS_" + baseid + " values(" + resourceid + ",'" + hostname + "','" + username + "'," + DBQueryUtil.encode(password) + ")";
		}	else if("QueryMonitor".equals(motype)){

			String port = configs.getProperty("PORT");
			try{
				port = String.valueOf(Integer.parseInt(port.trim()));
			}catch(Exception exc){
				exc.printStackTrace();
				return;
			}
			String dbName = escapeSqlLiteral(configs.getProperty("DBNAME"));
			String jdbcURL = escapeSqlLiteral(configs.getProperty("JDBC_URL"));
			String queries = configs.getProperty("QUERIES");
			String showQueryOutPut = escapeSqlLiteral(configs.getProperty("SHOW_QUERY_OP"));
			String dbType =  escapeSqlLiteral(configs.getProperty("DB"));

			if(((System.getProperty("am.dbserver.type") != null) && (!(System.getProperty("am.dbserver.type").equals("mysql")))) ){
				queries = queries.replaceAll("'","''"); // handle ' character .
			}else{
				queries = StrUtil.findReplace(queries,"\\","\\\\"); // handle \ character.
				queries = StrUtil.findReplace(queries,"'","\\'"); // handle ' character .
			}

			qry = "insert into AM_ARGS_"+baseid+" values ("+resourceid+", '"+hostname+"', "+port+", '"+dbType+"','"+username+"', "+DBQueryUtil.encode(password)+", '"+dbName+"', '"+jdbcURL+"', '"+queries+"', '"+showQueryOutPut+"')";

		} else if("ViewConnectionBroker".equals(motype)){

			qry = "insert into AM_ARGS_" + baseid + " values(" + resourceid + ",'" + hostname + "','" + username + "'," + DBQueryUtil.encode(password) + ")";

		}

		try{
			AMConnectionPool.executeUpdateStmt(qry);
		}catch(Exception exc){
			exc.printStackTrace();
		}

	}

	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public Hashtable getConfMonitorTypeDCDetails(String monType) {
		ResultSet basetypedescset = null;
		java.util.Hashtable returnHash = new java.util.Hashtable();
		int baseid = 0;
		String delimiter = null;
		String amcreated = null;
		String dctype = null;
		String dcclass = null;
		String basetype = null;

		try {
			String basetypeqry = "select * from AM_MONITOR_TYPES where TYPENAME='" + monType + "'";
			basetypedescset = AMConnectionPool.executeQueryStmt(basetypeqry);
			if (basetypedescset.next()) {
				returnHash.put("TYPEID", Integer.valueOf(basetypedescset.getInt("TYPEID")));
				returnHash.put("OPDELIMITER", basetypedescset.getString("OPDELIMITER"));
				returnHash.put("AMCREATED", basetypedescset.getString("AMCREATED"));
				returnHash.put("DCTYPE", basetypedescset.getString("DCTYPE"));
				returnHash.put("DCCLASS", basetypedescset.getString("DCCLASS"));
				returnHash.put("BASETYPE", basetypedescset.getString("BASETYPE"));
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			return returnHash;
		} finally {
			AMConnectionPool.closeStatement(basetypedescset);
		}
		return returnHash;
	}

}
