/*
 * Turns raw error text printed by the PowerShell scripts into localized messages for the user.
 * Known error fragments are string constants, and a static block maps each one to text looked up
 * through FormatUtil once, when the class loads. getErrorDescriptionSolution strips the error
 * markers from a line, replaces the whole line with the mapped text when any fragment occurs in
 * it, and then cuts the result at the first "::".
 */
package com.me.apm.server.powershell.util;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.HashMap;

public class PowershellErrorHandler {
    /**
     * Each constant is matched as a substring anywhere in an error line, so it must equal the
     * script's output text exactly, including case.
     */
    public static final String BAD_USERNAME_PASSWORD = "Bad username or password";
    public static final String ACCESS_DENIED = "Access Denied";
    public static final String USERNAME_PASSWORD_MISMATCH = "The sign-in name or password does not match one in the Microsoft account system";
    
    public static final String INVALID_CREDENTIALS = "Invalid username or password";
    public static final String TENANT_NOT_FOUND = "Tenant Not Found";
    
    //Lync Online datacollection 
    public static final String SFBONLINE_MODULE_MISSING = "The specified module 'LyncOnlineConnector' was not loaded because no valid module file was found in any module directory";
    
    //Sharepoint online data collection
    public static final String SP_ONLINE_MODULE_MISSING = "The specified module 'Microsoft.Online.Sharepoint.PowerShell' was not loaded because no valid module file was found in any module directory.";
    
    //Error messages for Testing Datacollection in Powershell script
    public static final String MSONLINE_MODULE_MISSING = "The specified module 'MSOnline' was not loaded because no valid module file was found in any module directory";
    /**
     * This fragment also occurs inside the full error line that CMDLET_NOT_FOUND matches, so such
     * a line can resolve to either message, depending on which key the loop meets first.
     */
    public static final String CMDLET_MISSING_MODULE = "is not recognized as the name of a cmdlet, function, script file, or operable program";
    
    public static final String SP_CLIENT_LIBRARY_MISSING = "Cannot find type [Microsoft.SharePoint.Client.ClientContext]: make sure the assembly containing this type is loaded";
    public static final String CMDLET_NOT_FOUND = "The term 'Test-NetConnection' is not recognized as the name of a cmdlet";
    public static final String PROXY_ISSUE = "Unable to complete authentication request (potentially a proxy issue)";
    public static final String EX_ONLINE_CONNECTION_FAILED = "Connecting to remote server ps.outlook.com failed with the following error message : The WinRM client cannot process the request because the server name cannot be resolved";
    public static final String SP_ONLINE_CONNECTION_FAILED = "Could not connect to SharePoint Online";

    public static final String SFB_ONLINE_CONNECTION_FAILED = "The remote name could not be resolved: 'lyncdiscover.applicationsmanager.onmicrosoft.com'";
    public static final String PS_TOO_MANY_REQUESTS = "The request is not serviced on the server. Your request is too frequent. Please wait for few minutes and retry again";
    public static final String PS_RUNSPACES_EXCEEEDED = "exceeded the maximum number of connections allowed";

    /**
     * Keys are the fragments above and values the looked-up text; the four credential fragments
     * all share one message.
     */
    public static HashMap<String,String> servicesCommonNameMapping = new HashMap<>();
    
    static {
        // The map keeps the text FormatUtil returns at class initialization.
        servicesCommonNameMapping.put(BAD_USERNAME_PASSWORD, FormatUtil.getString("am.webclient.ps.error.badusernamepassword"));
        servicesCommonNameMapping.put(ACCESS_DENIED, FormatUtil.getString("am.webclient.ps.error.badusernamepassword"));
        servicesCommonNameMapping.put(USERNAME_PASSWORD_MISMATCH, FormatUtil.getString("am.webclient.ps.error.badusernamepassword"));
        servicesCommonNameMapping.put(INVALID_CREDENTIALS, FormatUtil.getString("am.webclient.ps.error.badusernamepassword"));
        servicesCommonNameMapping.put(SFBONLINE_MODULE_MISSING, FormatUtil.getString("am.webclient.ps.sfbo.missing"));
        servicesCommonNameMapping.put(SP_ONLINE_MODULE_MISSING, FormatUtil.getString("am.webclient.ps.spo.shell.missing"));
        servicesCommonNameMapping.put(MSONLINE_MODULE_MISSING, FormatUtil.getString("am.webclient.ps.office365.msonline.module"));
        servicesCommonNameMapping.put(SP_CLIENT_LIBRARY_MISSING, FormatUtil.getString("am.webclient.ps.spo.client.missing"));
        servicesCommonNameMapping.put(CMDLET_NOT_FOUND, FormatUtil.getString("am.webclient.ps.version"));
        servicesCommonNameMapping.put(PROXY_ISSUE, FormatUtil.getString("am.webclient.ps.office365.connectionfailed"));
        servicesCommonNameMapping.put(TENANT_NOT_FOUND, FormatUtil.getString("am.webclient.ps.office365.tenantnotfound"));
        servicesCommonNameMapping.put(EX_ONLINE_CONNECTION_FAILED, FormatUtil.getString("am.webclient.ps.exo.connectionfailed"));
        servicesCommonNameMapping.put(SP_ONLINE_CONNECTION_FAILED, FormatUtil.getString("am.webclient.ps.spo.connectionfailed"));
        servicesCommonNameMapping.put(SFB_ONLINE_CONNECTION_FAILED, FormatUtil.getString("am.webclient.ps.sfbo.connectionfailed"));
        servicesCommonNameMapping.put(CMDLET_MISSING_MODULE, FormatUtil.getString("am.webclient.ps.missingprerequisites"));
        servicesCommonNameMapping.put(PS_TOO_MANY_REQUESTS, FormatUtil.getString("am.webclient.ps.toomanyrequests"));
        servicesCommonNameMapping.put(PS_RUNSPACES_EXCEEEDED, FormatUtil.getString("am.webclient.ps.runspacesexceeded"));
    }

    public static String getErrorDescriptionSolution(String lineStr) {
        // The start marker is dropped and the end marker becomes a space, so any text after it
        // stays separated.
        lineStr = lineStr.replace("<--ErrorStarts-->", "").replace("<--ErrorEnds-->", " ");
        for (String key : servicesCommonNameMapping.keySet()) {
            // The first key found wins, and HashMap gives no fixed iteration order. Example:
            // "Access Denied for user x" becomes "Error :" plus the bad-credential text.
            if (lineStr.contains(key)) {//finds the key. replaces the value.
                lineStr = "Error :" + servicesCommonNameMapping.get(key);
                break;
            }
        }
        if (lineStr.indexOf("::") != -1) {
            lineStr = "Error :" + lineStr.substring(0, lineStr.indexOf("::")).trim();
        }
        // A line with no known fragment and no "::" comes back without the "Error :" prefix,
        // changed only by marker removal.
        return lineStr;
    }
    
}
