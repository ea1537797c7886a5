package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.SMSGateWayExecutor;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.plugin.RequestUtil;
import java.io.File;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

public class AMActionExecuter {
    private static AMConnectionPool pool = AMConnectionPool.getInstance();

    public static void executeAction(final int resID, final int attributeID, final int severity, final String message, final long alertModTime, final List<Integer> selectedActions, final int alertID) throws Exception {
        executeAction(resID, attributeID, severity, message, alertModTime, selectedActions, alertID, false);
    }

    /**
     * Defaults are type "", resID -1 and action type -1. Type "" never takes the SQL Manager or
     * OpManager branches, and -1 clears every action-result placeholder.
     */
    public static String getMessage(final String template, final String resName, String dispName, final String attribute, final String message, final int indexForMessageTruncationFix) throws Exception {
        return getMessage(template, resName, dispName, attribute, message, indexForMessageTruncationFix, "");
    }

    private static String getMessage(final String template, final String resName, String dispName, final String attribute, final String message, final int indexForMessageTruncationFix, final String type) throws Exception {
        return getMessage(template, resName, dispName, attribute, message, indexForMessageTruncationFix, type, -1);
    }

    private static String getMessage(final String template, final String resName, String dispName, final String attribute, final String message, final int indexForMessageTruncationFix, final String type, final int resID) throws Exception {
        return getMessage(template, resName, dispName, attribute, message, indexForMessageTruncationFix, type, resID, -1);
    }

    /**
     * Builds the alert text by replacing each ~token~ in the template in turn. Every later
     * replacement runs over the whole string built so far, including values already inserted.
     */
    private static String getMessage(final String template, final String resName, String dispName, final String attribute, final String message, final int indexForMessageTruncationFix, final String type, final int resID, final int aType) throws Exception {
        final String host = Constants.getAppHostName();
        final String port = System.getProperty("webserver.port");
        final String sslPort = System.getProperty("ssl.port");
        String resourceDetails = dispName;
        String displayName = "";
        String resType = "";
        // resName must not be null, since equals is called on it.
        if (!resName.equals(dispName)) {
            AMLog.logActionInfo("the type:" + type);
            if (!resName.trim().equals("")) {
                resourceDetails = resourceDetails + " [" + resName + "]";
            }
        }
        ResultSet rs = null;
        try {
            String dispQuery = "select DISPLAYNAME,TYPE from AM_ManagedObject,AM_PARENTCHILDMAPPER where RESOURCEID=PARENTID and CHILDID=" + resID;
            // In SQL Manager mode, host child types (disk, service, process, network interface,
            // windows) also name the SQL monitor mapped to their host. If no row comes back,
            // displayName stays empty and nothing is appended.
            if (Constants.sqlManager && (type.equals("Disk") || type.equals("Services") || type.equals("Process") || type.toLowerCase().startsWith("netinterface") || type.toLowerCase().startsWith("windows")) ) {
                dispQuery = "select AM_ManagedObject.DISPLAYNAME as DISPLAYNAME, AM_ManagedObject.TYPE,AM2.DISPLAYNAME as SQLDISPLAYNAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID join SQLDBM_SQL_HOST_MAPPING on  SQLDBM_SQL_HOST_MAPPING.HOSTID=AM_PARENTCHILDMAPPER.PARENTID join AM_ManagedObject AM2 on AM2.RESOURCEID=SQLDBM_SQL_HOST_MAPPING.SQLID where CHILDID=" + resID;
                final AMConnectionPool pool = AMActionExecuter.pool;
                rs = AMConnectionPool.executeQueryStmt(dispQuery);
                if (rs.next()) {
                    displayName = "Host : " + rs.getString("DISPLAYNAME") + " , SQL Monitor : " + rs.getString("SQLDISPLAYNAME");
                    resType = rs.getString("TYPE");
                }
            } else {
                final AMConnectionPool pool = AMActionExecuter.pool;
                rs = AMConnectionPool.executeQueryStmt(dispQuery);
                if (rs.next()) {
                    displayName = rs.getString("DISPLAYNAME");
                    resType = rs.getString("TYPE");
                }
            }
            AMConnectionPool.closeStatement(rs);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        // A parent of type HAI, or an empty parent name, leaves dispName unchanged. Otherwise
        // "disk C" under "host1" becomes "disk C [host1]".
        if (!resType.equals("HAI") && !displayName.trim().equals("")) {
            dispName += " [" + displayName + "]";
        }
        final String sourceFilled = FormatUtil.findReplace(template, "~source~", dispName);
        final String fline = FormatUtil.findReplace(sourceFilled, "~topheading~", FormatUtil.getString("am.webclient.managermail.heading.text"));
        final String moni = FormatUtil.findReplace(fline, "~monitor~", FormatUtil.getString("jmxnotification.monitor"));
        final String atti = FormatUtil.findReplace(moni, "~attri~", FormatUtil.getString("am.webclient.rca.attribute"));
        final String attrFilled = FormatUtil.findReplace(atti, "~attribute~", FormatUtil.getString(attribute));
        final String addinfo = FormatUtil.findReplace(attrFilled, "~addinfo~", FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
        final String rc = FormatUtil.findReplace(addinfo, "~rc~", FormatUtil.getString("am.webclient.managermail.rootcause.text"));
        final String repby = FormatUtil.findReplace(rc, "~reportby~", FormatUtil.getString("am.webclient.managermail.reportby.text"));
        final String reas = FormatUtil.findReplace(repby, "~reason~", FormatUtil.getString("webclient.fault.customview.reason"));
        final String hostFilled = FormatUtil.findReplace(reas, "~host~", host);
        String threadinfo = hostFilled;
        // Placeholders for action results are cleared unless the action type fills them
        if (aType != 7) {
            threadinfo = FormatUtil.findReplace(hostFilled, "~threaddumpinfo~", "");
        }
        if (aType != 101) {
            threadinfo = FormatUtil.findReplace(threadinfo, "~VM_ACTION_RESULTS~", "");
        }
        // Container action types 850 to 852 fill their own results; all others clear the
        // placeholder.
        if (aType != 850 && aType != 852 && aType != 851) {
            threadinfo = FormatUtil.findReplace(threadinfo, "~CONTAINER_ACTION_RESULTS~", "");
        }
        if (aType != 301) {
            threadinfo = FormatUtil.findReplace(threadinfo, "~WINSERVICE_ACTION_RESULTS~", "");
        }
        if (aType != 401) {
            threadinfo = FormatUtil.findReplace(threadinfo, "~SQLJOB_ACTION_RESULTS~", "");
        }
        String nameFilled = null;
        if (OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true")) {
            nameFilled = FormatUtil.findReplace(threadinfo, "~product name~", OEMUtil.getOEMString("rebrand.product.name"));
        } else {
            nameFilled = FormatUtil.findReplace(threadinfo, "~product name~", OEMUtil.getOEMString("product.name"));
        }
        final String portFilled = FormatUtil.findReplace(nameFilled, "~port~", port);
        String halfmessage = null;
        // The first sentence (up to ". ") is used when there is one. OpManager types keep the
        // whole message, and anything else is cut at 80.
        if (message.indexOf(". ") != -1) {
            halfmessage = FormatUtil.getTruncatedAlertMessage(message, message.indexOf(". "));
        } else if (type.startsWith("OpManager")) {
            halfmessage = message;
        } else {
            halfmessage = FormatUtil.getTruncatedAlertMessage(message, 80);
        }
        final String messageFilled = FormatUtil.findReplace(portFilled, "~message~", halfmessage);
        String linkFilled = "";
        if (PluginUtil.isPlugin()) {
            linkFilled = FormatUtil.findReplace(messageFilled, "~serverlink~", RequestUtil.getURL("/", PluginUtil.getPluginHost()));
        } else if (EnterpriseUtil.isSslEnabled) {
            linkFilled = FormatUtil.findReplace(messageFilled, "~serverlink~", "https://" + host + ":" + sslPort);
        } else {
            linkFilled = FormatUtil.findReplace(messageFilled, "~serverlink~", "http://" + host + ":" + port);
        }
        // The root-cause text is taken to start one character past the first-sentence part. Mode 0
        // then skips past the next "<br>" (+4, its length) and mode 1 past the next newline (+1).
        // Any other value keeps startAfterDot. Example: a 20-char halfmessage with "<br>" at 25
        // gives startIndex 29.
        final int startAfterDot = halfmessage.length() + 1;
        int startIndex = startAfterDot;
        if (indexForMessageTruncationFix == 0) {
            if (message.indexOf("<br>", startIndex) != -1) {
                startIndex = message.indexOf("<br>", startIndex) + 4;
            }
        } else if (indexForMessageTruncationFix == 1 && message.indexOf("\n", startIndex) != -1) {
            startIndex = message.indexOf("\n", startIndex) + 1;
        }
        String rcaFilled = null;
        final String message2 = parseRootCauseMsg(message);
        String setAsClearMsg = FormatUtil.getString("am.fault.alertcleared.message");
        // Only the fixed text before the first '{' is matched, because the rest is filled in per
        // alert. For a text of the form "X {0}", "X " is left.
        if (setAsClearMsg.indexOf("{") != -1) {
            setAsClearMsg = setAsClearMsg.substring(0, setAsClearMsg.indexOf("{"));
        }
        // A cleared alert keeps the whole parsed message as root cause, with no cut after the
        // first sentence.
        if (message2.contains(setAsClearMsg)) {
            rcaFilled = FormatUtil.findReplace(linkFilled, "~rootcause~", message2);
        } else {
            String remMessage = "";
            if (type != null && type.startsWith("OpManager")) {
                remMessage = message2;
            } else if (Constants.sqlManager) {
                remMessage = message2;
            } else {
                try {
                    // The cut is only made when startIndex lies within message2; otherwise the
                    // whole parsed message is kept. startIndex was measured on message, not on the
                    // parsed message2.
                    remMessage = ((message2 != null) && (message2.trim().length()>0) && (startIndex <= message2.length())) ? message2.substring(startIndex, message2.length()) : message2;                                        
                    // Error attributes keep the full parsed message instead of the part after the
                    // first sentence.
                    if("Error".equalsIgnoreCase(attribute)){
                        remMessage = message2;
                    }
                } catch (Exception e) {
                    AMLog.logActionInfo("Exception occured in AMActionExecuter.getMessage : startIndex : " + startIndex + " message.length " + message2.length());
                    remMessage = message2;
                }
            }
            // For action type 5 on a clear alert, the first-sentence part replaces the root cause.
            if (aType == 5 && halfmessage.indexOf(" is clear") != -1) {
                AMLog.logActionInfo("halfmessage : " + halfmessage);
                rcaFilled = FormatUtil.findReplace(linkFilled, "~rootcause~", halfmessage);  //NO I18N
            } else {
                AMLog.logActionInfo("Remmessage : " + remMessage);
                rcaFilled = FormatUtil.findReplace(linkFilled, "~rootcause~", remMessage);
            }
        }
        return rcaFilled;
    }

    /**
     * Replaces the first <a ...>...</a> anchor with its link text plus " at " and the href. Text
     * after the closing tag is dropped. Example: "CPU high <a class="resourcename"
     * href='U'target=_blank>view</a> more" gives "CPU high view at U". The anchor must contain
     * "target=_blank>" for the slices to line up, and msg must not be null.
     */
    public static String parseRootCauseMsg(final String msg) {
        String msg2="";
        if (msg.indexOf("<a") != -1 && msg.indexOf("</a>") != -1) {
            String url = msg.substring(msg.indexOf("<a"), msg.indexOf("</a>") + 4);
            final String searchstr = "target=_blank>";
            final int searchstrindex = url.indexOf(searchstr) + searchstr.length();
            final int endindex = url.indexOf("</a>");
            String viewmsg = url.substring(searchstrindex, endindex);
            String hreftag = url.substring(url.indexOf("<a"), searchstrindex);
            hreftag = FormatUtil.findAndReplaceAll(hreftag, "<a class=\"resourcename\" href='", "");
            hreftag = FormatUtil.findAndReplaceAll(hreftag, "'target=_blank>", "");
            viewmsg = msg.substring(0, msg.indexOf("<a")) + viewmsg;
            msg2 = viewmsg + " at " + hreftag;
        }
        else{
            msg2 = msg;
        }
        return msg2;
    }
    /**
     * Availability attributes (type 1) know only severity 1 and 5, while health (type 2) and other
     * attributes know 1, 4 and 5. Any other severity returns "".
     */
    public static String getShortMessage(final String resourceName, String attributeName, final int attributeType, final int severity) {
        attributeName = FormatUtil.getString(attributeName);
        String toReturn = "";
        if (attributeType == 1) {
            if (severity == 1) {
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.monitordown", new Object[] { resourceName });
            } else if (severity == 5) {
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.monitorup", new Object[] { resourceName });
            }
        } else if (attributeType == 2) {
            if (severity == 1) {
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.healthcritical", new Object[] { resourceName });
            } else if (severity == 4) {
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.healthwarning", new Object[] { resourceName });
            } else if (severity == 5) {
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.healthclear", new Object[] { resourceName });
            }
        } else if (severity == 1) {
            toReturn = FaultUtil.getString("am.fault.action.shortmessage.attributecritical", new Object[] { attributeName, resourceName });
        } else if (severity == 4) {
            toReturn = FaultUtil.getString("am.fault.action.shortmessage.attributewarning", new Object[] { attributeName, resourceName });
        } else if (severity == 5) {
            toReturn = FaultUtil.getString("am.fault.action.shortmessage.attributeclear", new Object[] { attributeName, resourceName });
        }
        return toReturn;
    }

    /**
     * List tags are stripped before "<br>" becomes a newline.
     */
    public static String replaceBr(String withBr) {
        withBr = FormatUtil.removeListTags(withBr);
        withBr = FormatUtil.replaceStringBySpecifiedString(withBr, "<br>", "\n", 0);
        return withBr;
    }

    private static String getRCAMessage(final String message) {
        final String halfmessage = FormatUtil.getTruncatedAlertMessage(message);
        String setAsClearMsg = FormatUtil.getString("am.fault.alertcleared.message");
        if (setAsClearMsg.indexOf("{") != -1) {
            setAsClearMsg = setAsClearMsg.substring(0, setAsClearMsg.indexOf("{"));
        }
        // A cleared alert returns its first-sentence part unchanged.
        if (halfmessage.startsWith(setAsClearMsg)) {
            return halfmessage;
        }
        final int startAfterDot = halfmessage.length() + 1;
        // Requires a "<br>" after the first sentence. Without one, indexOf gives -1 and the slice
        // starts at index 3.
        final int startIndex = message.indexOf("<br>", startAfterDot) + 4;
        final String rcaMessage = message.substring(startIndex, message.length());
        return rcaMessage;
    }

    private static String getRCAMessagePlainText(final String message) {
        final String rcaMessagePlainText = FormatUtil.findAndReplaceHTMLTags(getRCAMessage(message));
        return rcaMessagePlainText;
    }

    // Standalone check: runs a sample script with a timeout, then executes the given action ID
    public static void main(final String args[]) throws Exception {
        String dirToExec = System.getProperty("user.dir");
        final String cmd = "a.bat";
        dirToExec = "C:\\build\\sample\\app";
        String sc = "sh ";
        if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
            sc = "cmd /c ";
        }
        AMLog.logActionInfo("FAULT -->Executing command .." + sc + cmd + " from " + dirToExec);
        final Process p = Runtime.getRuntime().exec(sc + cmd, null, new File(dirToExec));
        final int timeout = 10;
        // The poll interval is a thirteenth of the timeout, capped at 100 ms. For 10 s that is
        // 769, so 100 ms is used.
        final int n1 = timeout * 1000 / 13;
        final int n = (n1 >= 100) ? 100 : n1;
        Thread.sleep(n);
        int total_time = 0;
        int exitCode = -1;
        boolean timedout = true;
        // exitValue throws IllegalThreadStateException while the process runs, so each throw means
        // wait one more interval. The total wait is about the timeout plus the first sleep.
        while (total_time <= timeout * 1000) {
            try {
                exitCode = p.exitValue();
                timedout = false;
                break;
            } catch (final IllegalThreadStateException ite2) {
                Thread.sleep(n);
                total_time += n;
            } catch (final Exception exc2) {
                exc2.printStackTrace();
            }
        }
        if (timedout) {
            AMLog.logActionInfo(" Program timed out");
        } else {
            AMLog.logActionInfo(" Program exited with code " + exitCode);
        }
        // The script runs before the argument check, so it runs even when the action ID is
        // missing.
        if (args.length != 1) {
            AMLog.logActionInfo(" Arguments <action ID> are missing");
            System.exit(0);
        }
        final AMConnectionPool pool = AMConnectionPool.getNewConnectionPool("jdbc:mysql://dbhost.example:13326/AMDB", "root", "<DB_PASSWORD>", "org.gjt.mm.mysql.Driver");
        // Later lookups through the static pool field use this pool.
        AMActionExecuter.pool = pool;
        final Hashtable result = executeAction(Integer.parseInt(args[0]));
        AMLog.logActionInfo(" Result is ..." + result);
        System.exit(0);
    }

    private static Hashtable sendGateWaySMS(final int actionID, final String shortmsg, Hashtable result) {
        final HashMap smsGateWaySettings = new HashMap();
        long id = 0L;
        String mobileNo = "";
        String message = " ";
        String method = "GET";
        String url = "";
        String params = "";
        String requestHeader ="";
        String sslEnabled = "true";
        String payLoadType = "F";
        ResultSet res = null;
        ResultSet res1 = null;
        final HashMap headersMap = new HashMap();
        final HashMap paramsMap = new HashMap();
        String query= "SELECT METHOD,URL,PARAMS,REQUESTHEADER,SSLENABLED,PAYLOADTYPE from AM_SMSGATEWAY";
        
        // Only the first row of AM_SMSGATEWAY is read. With no row the defaults stay: GET, empty
        // URL and params, empty header, SSL "true" and payload "F".
        try{
                res = AMConnectionPool.executeQueryStmt(query);
                if(res.next()){
                        method = res.getString("METHOD");
                        url = res.getString("URL");
                        params = res.getString("PARAMS");
                        requestHeader = res.getString("REQUESTHEADER");
                        sslEnabled = res.getString("SSLENABLED");
                        payLoadType = res.getString("PAYLOADTYPE");
                }
        }catch(Exception ee){
                ee.printStackTrace();
                AMLog.debug("***Exception occurd in Gateway Action due to improper gateway configuration");
                result.put("success", "failed");
                result.put("message", FaultUtil.getString("Please check the details given in SMS Gateway Configuration"));
                return result;
        }finally{
                AMConnectionPool.closeResultSet(res);
        }
        // A missing action row leaves mobileNo empty and message a single space.
        query = "SELECT MOBILENO,MESSAGE FROM AM_SMSGATEWAYACTION WHERE ID=" + actionID;
        try {
        	final AMConnectionPool pool = AMActionExecuter.pool;
            res1 = AMConnectionPool.executeQueryStmt(query);
            if (res1.next()) {
                mobileNo = res1.getString(1);
                message = res1.getString(2);
            }

        } catch (final Exception ee) {
            ee.printStackTrace();
        }finally{
                AMConnectionPool.closeResultSet(res1);
        }

        smsGateWaySettings.put("url", url);
        if (result.get("replacevalues") != null) {
            // Dollar tags are replaced before shortmsg is prepended, so shortmsg itself is not
            // scanned for tags.
            message = FaultUtil.replaceAllDollarTags(message, (HashMap) result.get("replacevalues"));
        }
        if (shortmsg != null) {
            message = shortmsg + "\n" + message;
        }
        // String.replace swaps every occurrence literally, with no regex.
        params = params.replace("~mobileno~", mobileNo);
        params = params.replace("~message~", message);
        String urlPath = "";
        // A trailing "_DEL_" is removed first so that no empty last pair is left.
        if(requestHeader.endsWith("_DEL_")){
                requestHeader = requestHeader.substring(0, requestHeader.length() - 5);
        }
        if(!"NA".equalsIgnoreCase(requestHeader)){
                // StringTokenizer treats "_DEL_" as a set of delimiter characters ('_', 'D', 'E',
                // 'L'), not as one string, so header names and values must not contain any of
                // them. Each pair must hold a ':', or the second nextElement throws; only the text
                // up to a second ':' becomes the value, so "Auth:abc" gives Auth -> abc.
                StringTokenizer st = new StringTokenizer(requestHeader, "_DEL_");
                while(st.hasMoreTokens()){
                        String pair = st.nextToken();
                        StringTokenizer st1 = new StringTokenizer(pair, ":");
                        String name = (String) st1.nextElement();
                        String value = (String) st1.nextElement();
                
                        headersMap.put(name, value);
                }
                // Header values may carry credentials, so only the names are logged
                AMLog.debug("GATEWAY Header::::"+headersMap.keySet());
        }else {
                // The "NA" entry marks that no custom headers are to be sent.
                headersMap.put("NA", "NA");
        }
		// For POST with an X, T or J payload, the whole params string goes as one "data" body and
		// no urlPath is built.
		if ("POST".equals(method) && ("X".equals(payLoadType) || "T".equals(payLoadType) || "J".equals(payLoadType))) {
				paramsMap.put("data", params);
		} else {
				String delimiter = "&"; //No I18N
				// Form-encoded POST stores its pairs separated by "_DEL_"; GET and other methods
				// use '&'.
				if ("POST".equals(method) && "F".equals(payLoadType)) { //NO I18N
					delimiter = "_DEL_"; //NO I18N
				}
				try {
					// String.split takes a regex, but "&" and "_DEL_" have no metacharacters, so
					// both split literally. Entries without '=' are skipped. The key ends at the
					// first '=' and the value may hold more, so "to=1&msg=a=b" gives to -> 1, msg
					// -> "a=b" and urlPath "to=1&msg=a=b&".
					for (final String requestParameter : params.split(delimiter)) {
						if (requestParameter.contains("=")) {   //NO I18N
							final String key = requestParameter.substring(0, requestParameter.indexOf('=')); //NO I18N
							final String value = requestParameter.substring(requestParameter.indexOf('=') + 1); //NO I18N
							urlPath += key + "=" + value + "&"; //NO I18N
							paramsMap.put(key, value);
						}
					}
				} catch(Exception e) {
					AMLog.debug("***Exception occurd in Gateway Action due to improper Request parameter syntax");
					result.put("success", "failed"); //NO I18N
					result.put("message", FaultUtil.getString("Request Parameter of Gateway was improper")); //NO I18N
					return result;
				}
		}
        smsGateWaySettings.put("urlPath", urlPath);
        smsGateWaySettings.put("params", paramsMap);
        smsGateWaySettings.put("requestHeader", headersMap);
        smsGateWaySettings.put("method",method);
        smsGateWaySettings.put("sslEnabled",sslEnabled);
        smsGateWaySettings.put("mobileNo",mobileNo);
        smsGateWaySettings.put("message", message + "\n" + shortmsg);
		smsGateWaySettings.put("payLoadType", payLoadType);
        SMSGateWayExecutor.getInstance();
        result = SMSGateWayExecutor.sendGateWaySMS(smsGateWaySettings, shortmsg, result);
        return result;
    }

    private static Hashtable sendModemSMS(final int actionID, final String shortmsg, Hashtable result) {
        int id = 0;
        String mobileNo = " ";
        String message = " ";
        boolean res = false;
        String query;
        query = "select ID,MOBILENO,MESSAGE from AM_SMSMODEMACTION where ID=" + actionID;
        try {
        	final AMConnectionPool pool = AMActionExecuter.pool;
            final ResultSet res1 = AMConnectionPool.executeQueryStmt(query);
            if (res1.next()) {
                id = res1.getInt("ID");

                mobileNo = res1.getString("MOBILENO");

                message = res1.getString("MESSAGE");
            }
            res1.close();
            if (shortmsg != null) {
                // Here shortmsg is appended before the dollar tags are replaced, so it is scanned
                // as well.
                message = message + "\n" + shortmsg;
            }

            if (result.get("replacevalues") != null) {
                message = FaultUtil.replaceAllDollarTags(message, (HashMap) result.get("replacevalues"));
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        try {
            // One SMS is sent per comma-separated number. The result reflects only the last number
            // sent, so an earlier failure is not reported.
            final StringTokenizer toToken = new StringTokenizer(mobileNo, ",");
            while (toToken.hasMoreTokens()) {
                final String toNumb = toToken.nextToken();
                res = sendsmsNotify(toNumb, message);
            }
            if (res) {
                result.put("success", "true");
            } else {
                result.put("success", "false");
                result.put("message", FormatUtil.getString("smsaction.failure.message"));
            }
        } catch (final Exception ex) {
            AMLog.logActionInfo("SMS Modem :Exception Occured while executing the sms action through modem.");
            ex.printStackTrace();
            result.put("success", "false");
            result.put("message", ex.getMessage());
        }
        return result;
    }
}
