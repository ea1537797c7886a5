/*
 * Probes a remote Windows server and collects its monitoring data over one of two paths, chosen by
 * the UsePowershell property: PowerShell scripts through PowershellUtil, or a WMI query run
 * through wmiget.vbs plus ExchangeVBSDataCollector. CheckAuthentication runs only the connectivity
 * probe and reports the result in the properties "authentication" and "error". callMain first
 * settles the server role, then runs the same probe, and appends each script's output into one
 * newline-separated key=value text. When it completes normally, the last lines of that text are
 * the script_* and custom_dc_error_* status lines, and on failure script_availability comes from a
 * ping test. No state is kept between calls.
 */
package com.me.apm.server.exchange.datacollection;

import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.datacollection.WMIDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.server.exchange.constants.EXConstants;
import com.me.apm.server.exchange.util.ExchangeMonitorUtil;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.util.Properties;
import java.util.Vector;

/**
 * Holds no fields, so each call builds its own WMIDataCollector, WMIDBUtil and EXConstants.
 */
public class ExchangeDataCollector implements CustomDCInf {

    public static void main(String arg[]) {
        Properties argprop = new Properties();
        argprop.setProperty("HostName", arg[0]);
        argprop.setProperty("UserName", arg[1]);
        argprop.setProperty("Password", arg[2]);

    }

    /**
     * Starts with the passed result and message, and only the failure branches overwrite them.
     * Both returned keys are always set, even when the probe fails. UsePowershell must be present,
     * because any value other than "Yes" (ignoring case) takes the WMI branch.
     */
    @Override
    public Properties CheckAuthentication(Properties props) {
        String usePs = props.getProperty("UsePowershell");
        String resId = props.getProperty("resourceid");
        Properties authresult = new Properties();
        String availmess = FormatUtil.getString("Authentication Passed");
        String authentication = FormatUtil.getString("passed");

        if (usePs.equalsIgnoreCase("Yes")) {
            // credtest is "<errorcode> <version...>" on success
            String credtest = PowershellUtil.getPSOutput(props, "TestConnectivity.ps1", true, null, "scalar", 300);
            // The failure marker is looked for anywhere in the script output. The message keeps
            // everything before the first "(", including the marker text itself.
            if (credtest.indexOf("Error: Test connection with remote server failed.") != -1) {
                String errorMsg = "Error: Test connection with remote server failed.";
                if (credtest.indexOf("(") != -1) {
                    errorMsg = credtest.substring(0, credtest.indexOf("("));
                }
                AMLog.debug("ExchangeDataCollector :: CheckAuthentication Failed for ResourceID :: "+resId+" :: Exception ::" + credtest);
                authentication = FormatUtil.getString("failed");
                availmess = FormatUtil.getString(errorMsg);
            } // if
            else {
                String version = null;
                try {
                    // A successful probe reads as, for example, "5 4.0": code 5 gives failure with
                    // key am.powershell.psErrorFive, and "4.0" is logged as the version. Codes 0,
                    // 1 and 5 fail, and any other code keeps "passed". A non-numeric first token,
                    // or output with no second token, throws and lands in the catch as a failure.
                    int errcode = Integer.parseInt(credtest.split(" ")[0]);
                    version = credtest.split(" ")[1];
                    if (errcode == 0) {
                        authentication = FormatUtil.getString("failed");
                        availmess = FormatUtil.getString("am.powershell.pserrormsg");
                    } // if
                    else if (errcode == 1) {
                        authentication = FormatUtil.getString("failed");
                        availmess = FormatUtil.getString("am.powershell.psErrorOne");
                    } // if
                    else if (errcode == 5) {
                        authentication = FormatUtil.getString("failed");
                        availmess = FormatUtil.getString("am.powershell.psErrorFive");
                    } // if
                    AMLog.debug("ExchangeDataCollector :: ResourceId :: "+resId+" PowerShell Version Installed on server:: "+version);
                } // try
                catch (Exception e) {
                    authentication = FormatUtil.getString("failed");
                    availmess = FormatUtil.getString("am.powershell.pserrormsg");
                    e.printStackTrace();
                } //catch
            } //else            
        } // if
        else {
            try {
                String host = props.getProperty("HostName");
                String username = props.getProperty("UserName");
                String password = props.getProperty("Password");
                // Only whether the query succeeds matters, since the returned counter values are
                // never read.
                String wmiquery = "Select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
                WMIDataCollector wl = new WMIDataCollector();
                Properties output = wl.getData(host, username, password, wmiquery, new Vector(), "wmiget.vbs");
                // The collector signals failure through the ErrorMsg key rather than by throwing.
                // Thrown exceptions are handled by the catch below, with the same message.
                if (output.get("ErrorMsg") != null) {
                    authentication = "failed";
                    availmess = FormatUtil.getString("am.webclient.exchange.wmi.connectionfailedmsg");
                } // if
            } // try
            catch (Exception ex) {
                ex.printStackTrace();
                authentication = "failed";
                availmess = FormatUtil.getString("am.webclient.exchange.wmi.connectionfailedmsg");
            } //catch                        
        }
        authresult.setProperty("authentication", authentication);
        authresult.setProperty("error", availmess);
        AMLog.debug("ExchangeDataCollector :: ResourceId :: " +resId+" checkAuthentication :: "+authresult);
        return authresult;
    }

    /**
     * Returns the whole collected text. Each branch adds its own status lines, except when the WMI
     * probe throws, in which case the result is empty.
     */
    @Override
    public String callMain(Properties props) {

        StringBuffer output = new StringBuffer();
        EXConstants ex = new EXConstants();
        Boolean isExchAvailable=false;
        WMIDBUtil wmiutil = new WMIDBUtil();        
        String exhostname = props.getProperty("HostName");
        String resourceId = props.getProperty("resourceid");
        String version = props.getProperty("version");
        // Minutes become seconds, for example 5 becomes 300. This value is passed to every
        // collection script in the slot where the probe uses a fixed 300. A missing or non-numeric
        // pollintervalinmin throws before anything is collected.
        int pollinterval = Integer.parseInt(props.getProperty("pollintervalinmin"))*60;
        String roleSelected = ExchangeMonitorUtil.getSelectedRoleAndVersion(props);

        // "False" means no role is stored. The mailbox role and its service list are saved for the
        // configured version, and roleSelected is set, for example version "2013" becomes
        // "mbxserver2013". An unmatched version, or an exception before the assignment, leaves
        // roleSelected as "False".
        if (roleSelected.equalsIgnoreCase("False")) {
            try {//Switching to mailbox role while no role is selected
                if (version.equalsIgnoreCase("2016")) {
                    ExchangeMonitorUtil.updateMonitorDetails(props, "ServerRole2016", "mbxserver2016");
                    ExchangeMonitorUtil.updateMonitorDetails(props, "MBXServices2016",ExchangeMonitorUtil.getServicesList("MBXServices2016"));
                    roleSelected = "mbxserver2016";                    
                } else if (version.equalsIgnoreCase("2013")) {
                    ExchangeMonitorUtil.updateMonitorDetails(props, "ServerRole2013", "mbxserver2013");
                    ExchangeMonitorUtil.updateMonitorDetails(props, "MBXServices2013",ExchangeMonitorUtil.getServicesList("MBXServices2013"));
                    roleSelected = "mbxserver2013";
                } else if (version.equalsIgnoreCase("2010")) {
                    ExchangeMonitorUtil.updateMonitorDetails(props, "ServerRole2010", "mbxserver2010");
                    ExchangeMonitorUtil.updateMonitorDetails(props, "MBXServices2010",ExchangeMonitorUtil.getServicesList("MBXServices2010"));
                    roleSelected = "mbxserver2010";
                } else if (version.equalsIgnoreCase("2007")) {
                    ExchangeMonitorUtil.updateMonitorDetails(props, "ServerRole2007", "mbxserver2007");
                    ExchangeMonitorUtil.updateMonitorDetails(props, "MBXServices2007",ExchangeMonitorUtil.getServicesList("MBXServices2007"));
                    roleSelected = "mbxserver2007";
                }
            } // try
            catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("ExchangeDataCollector :: ResourceId :: " +resourceId+" :: No role selected.Switching to mailbox role failed.");
            } // catch
        } // if roleSelected.equalsIgnoreCase("False")                
        // Computed once from the resolved role and used by both collection paths.
        String serviceselected = ExchangeMonitorUtil.getRoleServices(roleSelected);
        String usePs = props.getProperty("UsePowershell");
        if (usePs.equalsIgnoreCase("Yes")) {
            Properties dcComponents = (Properties)props.get("DCComponents");
            // A missing DCComponents map turns all three optional collections off.
            Boolean collectMailboxData = (dcComponents != null) && (Boolean)dcComponents.get("TOPMAILBOXESBYSIZE");
            Boolean collectInactiveUsersData = (dcComponents != null) && (Boolean) dcComponents.get("INACTIVEMAILBOXUSERS");
            Boolean collectServerComponentStates = (dcComponents != null) && (Boolean) dcComponents.get("SERVERCOMPONENTSTATES");
            String scriptToExec = null;
            String advanced = props.getProperty("Advanced");
            // Advanced must be present. The custom URI only applies when it is "Yes".
            Boolean isUriEdited = advanced.equalsIgnoreCase("Yes");
            String connecuri = props.getProperty("ConnecUriInput");
            // credtest is "<errorcode> <version...>" on success
            String credtest = PowershellUtil.getPSOutput(props, "TestConnectivity.ps1", true, null, "scalar", 300);            
            if (credtest.indexOf("Error: Test connection with remote server failed.") != -1) {                
                // The marker is removed and the rest is cut at the first "(". For example,
                // "...failed. Access is denied (x)" leaves " Access is denied ", which is then
                // replaced by the localized authentication-failure message.
                String errorMsgWithCode = credtest.replace("Error: Test connection with remote server failed.", "");
                if (errorMsgWithCode.indexOf("(") != -1) {
                    errorMsgWithCode = errorMsgWithCode.substring(0, errorMsgWithCode.indexOf("("));
                }
                // The probe failed, but a host that answers ping is still reported with
                // availability 0. Only an unreachable host gets 1.
                String availability = wmiutil.pingTest(exhostname) ? "0" : "1";   
                String errorMsg = "Error : Connecting to Exchange Server Failed - "+ errorMsgWithCode;
                if (errorMsgWithCode.indexOf("Access is denied") != -1) {
					errorMsg = FormatUtil.getString("am.webclient.exchange.authfailed");
				}
				output.append("script_availability=" + availability + "\n");
				output.append("script_message=" + FormatUtil.getString(errorMsg) + "\n");
				output.append("script_code=error\n");
				output.append("custom_dc_error_code=error\n");
				output.append("custom_dc_error_message=" + FormatUtil.getString(errorMsg) + "\n");    
                AMLog.debug("ExchangeDataCollector :: Powershell Mode -Datacollection Failed for RESOURCEID :: "+resourceId +" :: EXCHANGE-SERVER "+ exhostname +" ::  "+credtest);
            } // if
            else {
                try {
					// Common counters are appended as returned. The role script's output is first
					// passed through EXConstants.getXchangeCountersData.
					output.append(PowershellUtil.getPSOutput(props, "EX_CommonCounters.ps1", false, null, "", pollinterval));
					// Script to execute is defined
		            scriptToExec = ExchangeMonitorUtil.getPSScripttoexecute(roleSelected);
		            String psOutput = PowershellUtil.getPSOutput(props, scriptToExec, false, null, "scalar", pollinterval);
		            String countersOutput = ex.getXchangeCountersData(psOutput);
		            output.append(countersOutput);
					// Failures in the optional tables below are only logged. Counters already
					// appended stay, and services and the success status are still added after
					// this block.
					try {
						//Server Components Status data
						if (!isUriEdited || connecuri.equalsIgnoreCase("")) {
	                        connecuri = null;
	                    }
	                    // Component states are collected only for versions 2013 and 2016, and only
	                    // when enabled in DCComponents.
	                    if ((version.equalsIgnoreCase("2013") || version.equalsIgnoreCase("2016")) && collectServerComponentStates) {
	                        output.append(ExchangeMonitorUtil.getExchangeComponentStates(props, connecuri));
	                    }
						// Mailbox roles for 2010, 2013 and 2016 share one table script, and 2007
						// has its own. Other roles get no table script.
						if (roleSelected.equalsIgnoreCase("mbxserver2016") || roleSelected.equalsIgnoreCase("mbxserver2013") || roleSelected.equalsIgnoreCase("mbxserver2010")) {
	                        output.append(PowershellUtil.getPSOutput(props, "E201X_MBX_Tables.ps1", false, connecuri, "tabular", pollinterval));
	                    } else if (roleSelected.equalsIgnoreCase("mbxserver2007")) {
	                        output.append(PowershellUtil.getPSOutput(props, "E2007_MBX_Tables.ps1", false, connecuri, "tabular", pollinterval));
	                    }
                        // Any role name containing "mbxserver" qualifies, independent of version,
                        // for the mailbox-size and inactive-user tables.
                        if(roleSelected.contains("mbxserver")) {
                            if(collectMailboxData) {
                                output.append(PowershellUtil.getPSOutput(props, "EX_Mailboxes.ps1", false, connecuri, "tabular", pollinterval));
                            }
                            if(collectInactiveUsersData) {                                
                                output.append(PowershellUtil.getPSOutput(props, "EX_InactiveUsers.ps1", false, connecuri, "tabular", pollinterval));
                            }
                        }
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.debug("ExchangeDataCollector :: ResourceId :: " +resourceId+ ":: DataCollection for Mailbox and Database Statistics failed.Check ConnectionURI.");	
					}
                    // An exception from the services call, or from the counter scripts above,
                    // skips the success lines. Whatever was already appended stays ahead of the
                    // error status lines written by the catch.
                    output.append(ExchangeMonitorUtil.getExchangeServices(props, serviceselected));
                    // Status lines go last, after all data lines.
                    output.append("script_availability=0\n");
                    output.append("script_code=information\n");
                	output.append("script_message=" + FormatUtil.getString("am.datacollection.success") + "\n");
                    output.append("custom_dc_error_code=information\n");
                    output.append("custom_dc_error_message=am.datacollection.success" + "\n");
				} catch(Exception e) {
		        	e.printStackTrace();
		            AMLog.debug("ExchangeDataCollector :: "+ resourceId +" :: PowershellEnabled :: Exchange DataCollection failed.Exception :: "+e.getMessage());
		            String errorMsg = "Error : Exchange DataCollection Failed - " + e.getMessage();
		            output.append("script_availability=" + (wmiutil.pingTest(exhostname) ? "0" : "1") + "\n");
		            output.append("script_message=" + FormatUtil.getString(errorMsg) + "\n");
		            output.append("script_code=error\n");
		            output.append("custom_dc_error_code=error\n");
		            output.append("custom_dc_error_message=" + FormatUtil.getString(errorMsg) + "\n");
		    	}
            } // else                        
            // Logs the full collected text for both outcomes of the probe.
            AMLog.info("ExchangeDataCollector :: "+ resourceId + " :: Powershell Enabled :: DataCollection for Exchange Server:: " + exhostname + "Role :: " + roleSelected + "  resource id :: " + resourceId + " ::\n" + output.toString());  
        }//if UsePowershell
        else { //vbscript technique
            // Uses the same WMI processor probe as CheckAuthentication, here as the availability
            // gate for the VBScript path.
            try {
                String username = props.getProperty("UserName");
                String password = props.getProperty("Password");
                String wmiquery = "Select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
                WMIDataCollector wl = new WMIDataCollector();
                Properties checkauth = wl.getData(exhostname, username, password, wmiquery, new Vector(), "wmiget.vbs");
                if (checkauth.get("ErrorMsg") != null) {
                	isExchAvailable = false;                    
                    // On probe failure, the cached raw rate values for this resource are cleared
                    // before the error lines are written.
                    AMAttributesCache.clearExchangeRateRawValuesCache(resourceId);
					String availability = wmiutil.pingTest(exhostname) ? "0" : "1";
					String errorMsg = (String) checkauth.get("ErrorMsg");
					 if (errorMsg.indexOf("Access is denied") != -1) {
						errorMsg = FormatUtil.getString("am.webclient.exchange.authfailed");
	                 } else {
						// Messages carrying the "Error #" prefix get it replaced by the
						// connection-failure wording. "Access is denied" messages are swapped for
						// the localized authentication-failure text instead.
						errorMsg = errorMsg.replace("Error #", "Error : Connecting to Exchange Server Failed - ");
					 }
					output.append("script_availability=" + availability + "\n");
					output.append("script_code=error\n");
					output.append("script_message=" + FormatUtil.getString(errorMsg)+ "\n"); 
					output.append("custom_dc_error_code=error\n");
					output.append("custom_dc_error_message=" + FormatUtil.getString(errorMsg) + "\n");
                    AMLog.debug("ExchangeDataCollector :: "+ resourceId +" :: VBscript Mode :: Exchange Server "+ exhostname +" is not available :: "+checkauth.get("ErrorMsg"));
                } // if
                else {
                	isExchAvailable = true;
                } //else
            } // try
            catch (Exception ee) {
                AMLog.debug("ExchangeDataCollector :: "+ resourceId+ " :: VBScript Mode :: Exception while connecting to Exchange Server :: "+ ee.getMessage());
                ee.printStackTrace();
            } // catch            
			// Data is collected only after a probe that returned no ErrorMsg.
			if (isExchAvailable) {
				try {
					// Both calls run before anything is appended, so a failure in either adds no
					// data lines.
					String servicesvbs = ExchangeVBSDataCollector.getExchangeServicesVBS(props, serviceselected);
					String tempVbsop = ExchangeVBSDataCollector.getExchangedata(props);
					// Empty results from the services and counter calls add nothing, while the
					// tabular data is appended as returned.
					if (!servicesvbs.isEmpty()) {
						output.append(servicesvbs);
					}
					if (!tempVbsop.isEmpty()) {
						output.append(tempVbsop);
					}
					String tabulardata = ExchangeVBSDataCollector.getTabularData(props);
					output.append(tabulardata);
					AMLog.info("ExchangeDataCollector :: "+ resourceId+ " Exchange Server " + exhostname
							+ " is Available for Monitoring");
					// Logged before the status lines are appended, so the log shows data only.
					AMLog.info("ExchangeDataCollector :: VBScript Enabled :: DataCollection for Exchange Server "+ exhostname + " resource id :: " + resourceId + " ::\n" + output.toString());
					output.append("script_availability=0\n");
					output.append("script_code=information\n");
					output.append("script_message=" + FormatUtil.getString("am.datacollection.success") + "\n");
					output.append("custom_dc_error_code=information\n");
					output.append("custom_dc_error_message=am.datacollection.success" + "\n");
				} catch (Exception e) {
					AMLog.debug("ExchangeDataCollector :: "+ resourceId+ " :: VBScriptEnabled :: Exchange Server "+ exhostname + " DataCollection failed.");
					e.printStackTrace();
					// The exception message is carried into both message lines, and availability
					// again depends on the ping test.
					String errorMsg = "Error : Exchange DataCollection Failed - " + e.getMessage();
					output.append("script_availability=" + (wmiutil.pingTest(exhostname) ? "0" : "1") + "\n");
					output.append("script_message=" + FormatUtil.getString(errorMsg) + "\n");
					output.append("script_code=error\n");
					output.append("custom_dc_error_code=error\n");
					output.append("custom_dc_error_message=" + FormatUtil.getString(errorMsg) + "\n");
				}
			} 
		}
        
        // Returns the data and status lines together as one newline-separated key=value string.
        return output.toString();
    }
}
