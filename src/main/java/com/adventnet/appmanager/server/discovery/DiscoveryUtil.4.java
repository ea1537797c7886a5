package com.adventnet.appmanager.server.discovery;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.util.RunCmd;
import com.calvodex.eum.adm.discovery.ApplicationProtocolListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import org.json.JSONObject;

public class DiscoveryUtil {

    CredentialManagerUtil credUtil = new CredentialManagerUtil();
    ADMUtil admUtil = new ADMUtil();
    AddToSynchronizedTable synctable = AddToSynchronizedTable.getInstance();
    HashMap preConfMap = preConfParser.getPreConfMonitorListSupported();

    public Properties checkWMICredentials(Properties argProp, Properties wmiCredProps) {
        AMLog.logDiscoveryInfo("argProps for WMI:" + argProp);
        Properties res = new Properties();
        Properties toReturnProps = new Properties();
        Properties props = new Properties();
        String netstat = "";
        Vector pscommand = new Vector();

        try {
            String ipAddress = (String) argProp.getProperty("ipAddress");
            String credId = wmiCredProps.getProperty("CREDENTIALID", "-1");
            String credName = wmiCredProps.getProperty("CREDENTIALNAME", "nocmWMI");
            String user = wmiCredProps.getProperty("username");
            String pass = wmiCredProps.getProperty("password");
            Properties wmiProps = new Properties();
            wmiProps.setProperty("targetAddress", ipAddress);
            wmiProps.setProperty("userName", "\"" + user + "\"");
            wmiProps.setProperty("password", "\"" + pass + "\"");
            String os = "Windows 7";
            String remCom_directory_path = System.getProperty("user.dir") + File.separator + "classes";
            boolean status = false;
            String outputString = "";
            String command = (String) (remCom_directory_path + "\\RemCom.exe \\\\" + wmiProps.getProperty("targetAddress") + " /user:" + wmiProps.getProperty("userName") + " /pwd:" + wmiProps.getProperty("password") + " \"" + "netstat -ano " + "\"");

            try {
                PerformDataCollectionIfc pdcifc = HostResourceUtil.getInstance().getProtocolClass(os);
                AMLog.logDiscoveryInfo("pdcifc==>" + pdcifc.toString());
                pdcifc.initialize(wmiProps);
                Hashtable listOfvbs = new Hashtable();
                listOfvbs.put("process.vbs", new Vector());
                listOfvbs.put("conf-os-info.vbs", new Vector());
                Hashtable outhash = pdcifc.doAndGetResult(wmiProps, listOfvbs);
                AMLog.logNetstatPsInfo("(WMI) PSCOMMAND for ip::" + ipAddress + " ==>" + outhash);
                String err = (String) outhash.get("ErrorMsg");
                if (err == null) {
                    AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:" + ipAddress + " check WMI Cred==> No ErrorMsg " + "Credential_ID:" + credId + "(" + credName + ")");
                    // Run netstat remotely and poll until it succeeds or three minutes pass
                    Date d0 = new java.util.Date();
                    RunCmd run_command = new RunCmd(command);
                    run_command.start();
                    while (run_command.isAlive()) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Date d1 = new java.util.Date();
                        status = run_command.result;
                        if (status) {
                            AMLog.logDiscoveryInfo("ipAddress:" + ipAddress + "Status is true...");
                            break;
                        }
                        if (d1.getTime() > d0.getTime() + 3 * 60 * 1000) {
                            AMLog.logDiscoveryInfo("ipAddress:" + ipAddress + " Timeout while netstat of WMI>>");
                            run_command.stopCommand();
                            break;
                        }
                    }
                    if (status) {
                        outputString = run_command.stdout.toString();
                        AMLog.logNetstatPsInfo("(WMI) Netstat for ip::" + ipAddress + " ==>" + outputString);
                    } else {
                        String errMsg = run_command.stdout.toString() + " \n **ErrorMsg: " + run_command.stderr.toString();
                        AMLog.logNetstatPsInfo("(WMI) Netstat for ip::" + ipAddress + " ==>**" + errMsg);
                    }
                    String conf = outhash.get("conf-os-info.vbs").toString();
                    if (conf != null && !conf.equals("[]")) {
                        String osVersion = getWindowsVersion("Windows 7", "WMI", (Vector) outhash.get("conf-os-info.vbs"));
                        props.put("isWMIPassed", "true");
                        props.setProperty("credentialID", credId);
                        props.put("type", osVersion);
                        props.put("netstat", outputString);
                        props.put("pscommand", outhash.get("process.vbs"));
                        props.setProperty("typeForListeners", "WMI");
                        toReturnProps = props;
                        toReturnProps.putAll(wmiCredProps);
                        toReturnProps.setProperty("os", osVersion);
                        AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:" + ipAddress + " check WMI Cred==> " + props.get("isWMIPassed") + " Credential_ID:" + credId + "(" + credName + ")");
                    }
                } else {
                    AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:" + ipAddress + " check WMI Cred==>" + err + "Credential_ID:" + credId + "(" + credName + ")");
                    toReturnProps.put("isWMIPassed", "false");
                    toReturnProps.put("type", "Node");
                }
            } catch (Exception e) {
                AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:" + ipAddress + " check WMI Cred==> Exception Occured Credential_ID:" + credId);
                toReturnProps.put("isWMIPassed", "false");
                toReturnProps.put("type", "Node");
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return toReturnProps;
    }

    public Properties checkCLICredentials(Properties argProp) {
        Properties toReturnProps = new Properties();
        Properties props = new Properties();
        String credListStr = (String) argProp.getProperty("credListStr");
        String ipAddress = (String) argProp.getProperty("ipAddress");
        String deviceType = (String) argProp.getProperty("deviceType");
        List<Properties> cliList = getCLICredentials(credListStr);
        if (cliList.isEmpty()) {
            AMLog.logDiscoveryInfo("CLI credentials not available in " + credListStr);
            return toReturnProps;
        }
        for (Properties p : cliList) {
            p.setProperty("ipAddress", ipAddress);
            p.setProperty("deviceType", deviceType);
            try {
                toReturnProps = checkCLICredentials(argProp, p);
                if (Boolean.valueOf((String) toReturnProps.getProperty("isCLIPassed"))) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return toReturnProps;
    }

    public Properties checkCLICredentials(Properties argProp, Properties cliCredProps) {

        AMLog.logDiscoveryInfo("argProps for CLI:" + argProp);
        Properties toReturnProps = new Properties();
        Properties props = cliCredProps;
        String actualOS = null;
        try {
            String ipAddress = (String) argProp.getProperty("ipAddress");
            String credType = cliCredProps.getProperty("MODE");
            String credId = cliCredProps.get("CREDENTIALID") != null ? cliCredProps.getProperty("CREDENTIALID") : "-1";
            String credName = cliCredProps.get("CREDENTIALNAME") != null ? cliCredProps.getProperty("CREDENTIALNAME") : "noCMCLI";
            Hashtable cmds = new Hashtable();
            cmds.put("sudo uname -s", new Vector());
            JSONObject portsDetails = (JSONObject) argProp.get("portsMap");
            String deviceType = (String) argProp.getProperty("deviceType");
            Properties resProps = loadProperties(cliCredProps);
            props.putAll(resProps);
            String mode = props.getProperty("MODE");
            Map<String, ArrayList> portsMap = storePortsInMapAndGetMap(portsDetails);
            ArrayList<String> portsForMode = portsMap.get(mode);
            for (String port : portsForMode) {
                toReturnProps = new Properties();
                props.setProperty("TELNETPORT", port);
                PerformDataCollectionIfc pdcifc = HostResourceUtil.getInstance().getProtocolClass(deviceType);
                props.setProperty("port", port);
                pdcifc.initialize(props);
                Hashtable authResult = pdcifc.doAndGetResult(props, cmds);
                String result = (String) authResult.get("authentication");
                actualOS = (String) authResult.get("actualOS");
                if (result.toLowerCase().contains("passed")) {
                    props.setProperty("isCLIPassed", "true");
                    Vector netstat = (Vector) authResult.get("netstat");
                    Vector pscommand = (Vector) authResult.get("pscommand");
                    props.setProperty("netstat", netstat.toString());
                    props.put("pscommand", pscommand);
                    props.setProperty("credentialID", credId);
                    props.setProperty("typeForListeners", "CLI");
                    AMLog.logNetstatPsInfo("(CLI:) Netstat for ip::" + ipAddress + " ==>" + props.getProperty("netstat"));
                    AMLog.logNetstatPsInfo("(CLI:) PSCOMMAND for ip::" + ipAddress + " ==>" + props.get("pscommand"));
                    toReturnProps = props;
                    AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:" + ipAddress + " check CLI Cred==>" + toReturnProps.getProperty("isCLIPassed") + " Credential_ID:" + credId + "(" + credName + ")");
                    break;
                } else if (result.toLowerCase().contains("failed") && actualOS != null) {
                    props.setProperty("isCLIPassed", "true");
                    props.setProperty("credentialID", credId);
                    props.setProperty("typeForListeners", "CLI");
                    props.setProperty("type", actualOS);
                    props.setProperty("os", actualOS);
                    Vector netstat = (Vector) authResult.get("netstat");
                    Vector pscommand = (Vector) authResult.get("pscommand");
                    props.setProperty("netstat", netstat.toString());
                    props.put("pscommand", pscommand);
                    AMLog.logNetstatPsInfo("(CLI: ) Netstat for ip::" + ipAddress + " ==>" + props.getProperty("netstat"));
                    AMLog.logNetstatPsInfo("(CLI: ) PSCOMMAND for ip::" + ipAddress + " ==>" + props.get("pscommand"));
                    if (actualOS.contains("Darwin")) {
                        props.setProperty("type", "Mac OS");
                        props.setProperty("os", "Mac OS");
                    }
                    toReturnProps = props;
                    AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:" + ipAddress + " check CLI Cred==>" + toReturnProps.getProperty("isCLIPassed") + " Credential_ID:" + credId + "(" + credName + ")");
                    break;
                } else {
                    toReturnProps.setProperty("isCLIPassed", "false");
                    AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:" + ipAddress + " check CLI Cred==>" + toReturnProps.getProperty("isCLIPassed") + " Credential_ID:" + credId + "(" + credName + ")");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            toReturnProps.setProperty("isCLIPassed", "false");
        }
        return toReturnProps;
    }

    public List<Properties> getWMICredentials(String credentialListAsString) {
        String wmiQuery = "select * from CREDENTIALMANAGER left join CREDENTIALDETAILS on CREDENTIALMANAGER.CREDENTIALID=CREDENTIALDETAILS.CREDENTIALID where TYPE='WMI' and CREDENTIALMANAGER.CREDENTIALID in(" + credentialListAsString + ")";
        List<Properties> wmiList = new ArrayList<Properties>();
        wmiList = getCredentialDetailsAsListOfProperties(wmiQuery);
        return wmiList;
    }

    public List<Properties> getCLICredentials(String credentialListAsString) {
        String cliQuery = "select * from CREDENTIALMANAGER left join CREDENTIALDETAILS on CREDENTIALMANAGER.CREDENTIALID=CREDENTIALDETAILS.CREDENTIALID where (TYPE='SSH' OR TYPE='TELNET') and CREDENTIALMANAGER.CREDENTIALID in(" + credentialListAsString + ")";
        List<Properties> cliList = new ArrayList<Properties>();
        cliList = getCredentialDetailsAsListOfProperties(cliQuery);
        return cliList;
    }

    public Properties getDcPropsForApplications(Properties props, String credentialListAsString) {

        String type = props.getProperty("TYPE");
        String port = props.getProperty("PORT");
        String ipAddress = props.getProperty("IPADDRESS");
        Properties authResult = new Properties();
        Properties dcProps = new Properties();
        dcProps.setProperty("credentialPassed", "false");

        Discovery disc = (Discovery) props.get("discInstance");

        try {
            String typeAsPerCredentialDetails = (String) admUtil.getResourceTypeForPreConf(type);
            boolean isPreConfMon = preConfMap.containsKey(typeAsPerCredentialDetails);
            ArrayList nonDeviceCredentials = getNonDeviceCredentials(typeAsPerCredentialDetails, credentialListAsString);

            long sourceHostResID = Long.parseLong(props.getProperty("resourceID"));
            long discoveryId = Long.parseLong(props.getProperty("discoveryID"));
            long resID = -1L;
            String monitorResourceId = props.getProperty("monitorResourceId");

            if (monitorResourceId != null) {
                resID = Long.parseLong(monitorResourceId);
            }

            if (resID == -1L) {
                return dcProps;
            }
            dcProps.put("resID", resID + "");
            dcProps.put("id", resID + "");
            dcProps.putAll(props);
            dcProps.put("CREDENTIALTYPE", type);
            dcProps.put("resourceType", type);
            dcProps.put("Port", props.getProperty("PORT"));
            dcProps.put("port", props.getProperty("PORT"));
            dcProps.put("PORT", props.getProperty("PORT"));
            dcProps.put("typeAsPerCredentialDetails", typeAsPerCredentialDetails);
            dcProps.setProperty("HOST", ipAddress);
            dcProps.setProperty("IPADDRESS", ipAddress);
            dcProps.setProperty("isFromDiscovery", "true");
            dcProps.put("discoveryID", discoveryId);
            dcProps.put("sourceHostResID", sourceHostResID);

            for (int i = 0; i < nonDeviceCredentials.size(); i++) {
                Properties detailsOfASingleCredential = (Properties) nonDeviceCredentials.get(i);
                long credentialID = new Long(detailsOfASingleCredential.getProperty("CREDENTIALID", "-1"));
                Properties rowNameVsValue = credUtil.rowNameVsValue(credentialID);
                detailsOfASingleCredential.put("rowNameVsValue", rowNameVsValue);
                String credType = detailsOfASingleCredential.getProperty("CREDENTIALTYPE");
                credType = getResourceTypeAsPerReqFormat(credType);

                dcProps.put("CREDENTIALID", credentialID + "");
                dcProps.put("rowNameVsValue", rowNameVsValue);
                dcProps.putAll(rowNameVsValue);
                if (isPreConfMon) {
                    dcProps.putAll(getDCPropsForPreConfMoniter(dcProps));
                    String dcClassName = dcProps.getProperty("dcClassName");
                    AMDCInf dcClass = (AMDCInf) Class.forName(dcClassName).newInstance();

                    authResult = dcClass.CheckAuthentication(dcProps);
                    AMLog.logDiscoveryInfo("discoveryId:" + discoveryId + " preConf:: authResult ::" + authResult);
                    String result = authResult.getProperty("authentication");

                    if ("passed".equalsIgnoreCase(result)) {
                        boolean isInstanceOfApplicationProtocolListener = dcClass instanceof ApplicationProtocolListener;
                        dcProps.put("isInstanceOfApplicationProtocolListener", isInstanceOfApplicationProtocolListener);
                        updateCredentialAndStartDeepDiscovery(dcProps, authResult, dcClassName);
                        dcProps.setProperty("credentialPassed", "true");
                        return dcProps;
                    }
                } else {

                    Node node = getNodeObjectFromIP(props.getProperty("IPADDRESS"));
                    dcProps.putAll(getMonitorPropertiesFromNode(node));
                    dcProps.put("isConfMon", "true");
                    Properties confProps = ConfMonitorConfiguration.getInstance().getTypeDescription(type);
                    String dcClassName = confProps.getProperty("DCClass");
                    AMLog.logDiscoveryInfo("dcClass for ipAddress " + ipAddress + " resourceType: " + type + " is: " + dcClassName);

                    CustomDCInf amdc = (CustomDCInf) Class.forName(dcClassName).newInstance();
                    authResult = amdc.CheckAuthentication(dcProps);
                    AMLog.logDiscoveryInfo("discoveryId:" + discoveryId + " ConfMon:: authResult ::" + authResult);

                    if (authResult.getProperty("authentication").equals("passed")) {
                        boolean isInstanceOfApplicationProtocolListener = amdc instanceof ApplicationProtocolListener;
                        dcProps.put("isInstanceOfApplicationProtocolListener", isInstanceOfApplicationProtocolListener);
                        updateCredentialAndStartDeepDiscovery(dcProps, authResult, dcClassName);
                        dcProps.setProperty("credentialPassed", "true");
                        return dcProps;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dcProps;
    }

    public void updateCredentialAndStartDeepDiscovery(Properties dcProps, Properties authResult, String dcClassName) {
        try {
            dcProps.setProperty("credentialPassed", "true");
            int resID = Integer.parseInt(dcProps.getProperty("resID"));
            long credentialID = new Long(dcProps.getProperty("CREDENTIALID", "-1"));
            long discoveryId = (long) dcProps.get("discoveryID");
            credUtil.addToCredentialToResourceMap(credentialID, resID);
            ArrayList rID = new ArrayList();
            rID.add(resID);

            boolean isInstanceOfApplicationProtocolListener;
            AMLog.logDiscoveryInfo("update credential >>Id" + credentialID + "of type " + dcProps.getProperty("typeAsPerCredentialDetails") + " for resource >>" + resID);
            isInstanceOfApplicationProtocolListener = (boolean) dcProps.get("isInstanceOfApplicationProtocolListener");

            if (authResult.containsKey("DeepDiscoveryProps") || isInstanceOfApplicationProtocolListener) {
                Map<String, Map<String, List<Map<String, String>>>> connDetails = null;
                if (authResult.containsKey("DeepDiscoveryProps")) {

                    Properties deepDisc = (Properties) authResult.get("DeepDiscoveryProps");
                    dcProps.put("DeepDiscoveryProps", deepDisc);
                    if (deepDisc.containsKey("JDBCConnectionUrl")) {
                        connDetails = getJDBCConnectionDetailsFromUrl(dcProps);
                    } else if (deepDisc.containsKey("JDBCConnectionDetails")) {
                        connDetails = getJDBCConnectionDetailsAsRequiredFormat(dcProps);
                    }
                } else if (isInstanceOfApplicationProtocolListener) {

                    boolean isConfMon = Boolean.valueOf(dcProps.getProperty("isConfMon", "false"));
                    try {
                        if (isConfMon) {
                            CustomDCInf dcClass = (CustomDCInf) Class.forName(dcClassName).newInstance();
                            connDetails = ((ApplicationProtocolListener) dcClass).getConnectionDetails(dcProps);
                        } else {
                            AMDCInf dcClass = (AMDCInf) Class.forName(dcClassName).newInstance();
                            connDetails = ((ApplicationProtocolListener) dcClass).getConnectionDetails(dcProps);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                AMLog.logDiscoveryInfo("discoveryId:" + discoveryId + " connection details received from datacollector:" + connDetails);
                if (connDetails != null && !connDetails.isEmpty()) {
                    Map argsMap = new HashMap();
                    argsMap.put("connections", connDetails);
                    argsMap.put("sourceHostResourceId", dcProps.get("sourceHostResID"));
                    argsMap.put("sourceIp", dcProps.getProperty("IPADDRESS"));
                    argsMap.put("sourcePort", dcProps.getProperty("PORT"));
                    argsMap.put("sourceType", dcProps.getProperty("CREDENTIALTYPE"));
                    argsMap.put("sourceAppId", resID);
                    argsMap.put("discoveryID", discoveryId);
                    synctable.addToADMDiscoveryInfo(argsMap);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Properties getDCPropsForPreConfMoniter(Properties propstoGetPreConfMonDcProps) {
        Properties credProps = new Properties();
        try {
            String type = propstoGetPreConfMonDcProps.getProperty("CREDENTIALTYPE");
            int resID = Integer.parseInt((String) propstoGetPreConfMonDcProps.get("resID"));
            String resName = "";
            String dispName = "";
            String pretype = (String) admUtil.getResourceTypeForPreConf(type);
            String dcClassName = credUtil.populateClassMap().get(pretype).toString();
            Properties nameProps = getResNameAndDispName(resID);
            if (nameProps.get("DISPLAYNAME") != null) {
                dispName = nameProps.get("DISPLAYNAME").toString();
            }
            if (nameProps.get("RESOURCENAME") != null) {
                resName = nameProps.get("RESOURCENAME").toString();
            }
            credProps.put("dcClassName", dcClassName);
            credProps.put("id", resID);
            credProps.put("authEnabled", "false");
            credProps.put("pollinterval", "300");
            credProps.put("displayname", dispName);
            credProps.put("displayName", dispName);
            credProps.put("DISPLAYNAME", dispName);
            credProps.put("givenhost", resName);
            credProps.put("name", resName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return credProps;
    }

}
