package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

public class AMActionExecuter
{
    private static AMConnectionPool pool = AMConnectionPool.getInstance();

    public static final int EMAIL_ACTION = 1;
    public static final int SMS_ACTION = 2;
    public static final int EXECPROGRAM_ACTION = 3;
    public static final int V1TRAP_ACTION = 11;
    public static final int V2TRAP_ACTION = 12;
    public static final int V3TRAP_ACTION = 13;
    public static final int MOP_ACTION = 4;
    public static final int SMSMODEM_ACTION = 5; // No I18N
    public static final int MANAGER_ACTION = 25; // No I18N
    public static final int TICKET_ACTION = 6;
    public static final int THREADDUMP_ACTION = 7;
    public static final int HEAPDUMP_ACTION = 8;
    public static final int PERFORMGC_ACTION = 9;
    public static final int EXECQUERY_ACTION = 10;
    public static final int STARTINST_ACTION = 14; //Java application start action
    public static final int STOPINST_ACTION = 15; //Java application stop action
    public static final int RESTARTINST_ACTION = 16; //Java application restart action
    public static final int RESTAPI_TICKET_ACTION = 17;
    public static final int SDP_TICKET_CLOSE_ACTION = 18;
    public static final int SERVICENOW_INCIDENT_ACTION = 19; // No I18n
    public static final int SMSGATEWAY_ACTION = 20;
    public static final int VMSTART_ACTION = 101; ///VM start action
    public static final int VMSTOP_ACTION = 102; //VM stop action
    public static final int VMRESTART_ACTION = 103; //VM restart action
    public static final int HYPERVMSTART_ACTION = 201; ///HyperVM start action
    public static final int HYPERVMSTOP_ACTION = 202; //HyperVM stop action
    public static final int HYPERVMRESTART_ACTION = 203; //HyperVM restart action
    public static final int XENVMSTART_ACTION = 801; ///XenVM start action
    public static final int XENVMSTOP_ACTION = 802; //XenVM stop action
    public static final int XENVMRESTART_ACTION = 803; //XenVM restart action
    public static final int WINSERVICE_START_ACTION=301; //Windows service start action
    public static final int WINSERVICE_STOP_ACTION=302; //Windows service stop action
    public static final int WINSERVICE_RESTART_ACTION=303; //Windows service restart action

    public static Hashtable executeAction(int actionID)
        {
                // Runs the action with no additional info.
                return executeAction(actionID,null);
        }

    /**
     * Sends one email for a comma-separated list of action profile ids, merging customer,
     * attribute and threshold values into replacevalues and keeping only the ids allowed at this
     * business hour. Returns null when nothing is sent.
     */
    public static Hashtable executeConsolidatedAction(String actionID,Hashtable additionalInfo)
        {

                ResultSet nametyperesult =null;
                try{
                    Hashtable result =null;
                    int resID=-1;
                    int attrID =-1;
                    String message = null;
                    String htmlmessage = null;
                    String shortMsg = null;
                    HashMap replacevalues = null;
                    HashMap servergraph = new HashMap();
                    String cpugraph = null;
                    String memgraph = null;
                    String diskgraph = null;
                    if(additionalInfo != null){
                        message = (String)additionalInfo.get("message");
                        htmlmessage = (String)additionalInfo.get("htmlmessage");
                        shortMsg = (String)additionalInfo.get("shortmessage");
                        if(additionalInfo.get("resId") != null){
                            // Must hold an Integer; any other type fails the cast, and the outer
                            // catch makes the method return null.
                            resID = (Integer)additionalInfo.get("resId");
                        }
                        replacevalues = (HashMap)additionalInfo.get("replacevalues");
                        cpugraph = (String)additionalInfo.get("image.part.cpu.logo@adventnet.com");
                        memgraph = (String)additionalInfo.get("image.mem.logo@adventnet.com");
                        diskgraph = (String)additionalInfo.get("image.disk.logo@adventnet.com");
                        try{
                            // If replacevalues is absent or attributeID is not a number, the
                            // exception is caught here and attrID stays -1. The attribute and
                            // threshold lookups below then do not run.
                            if(replacevalues.get("attributeID") != null){
                                attrID = Integer.parseInt((String)replacevalues.get("attributeID"));
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    if(cpugraph != null){
                        servergraph.put("image.part.cpu.logo@adventnet.com",cpugraph);
                    }
                    if(memgraph != null){
                        servergraph.put("image.mem.logo@adventnet.com",memgraph);
                    }
                    if(diskgraph != null){
                        servergraph.put("image.disk.logo@adventnet.com",diskgraph);
                    }
                    // only a plain list of numeric ids is put into the query
                    actionID = ( actionID!=null && actionID.length()>0 && actionID.matches("[0-9,\\s-]+") )?actionID:"0" ;
                    // The id list goes into an IN clause as is, so it must be comma-separated,
                    // e.g. "3,5,7"; a value that fails the check above is replaced by "0".
                    String query ="select NAME,TYPE from AM_ACTIONPROFILE where ID in ("+actionID+")";
                        nametyperesult = AMConnectionPool.executeQueryStmt(query); // No I18N
                        // Only the first row is read, and the query has no ORDER BY, so when
                        // several ids are given, which profile's name is logged and stored in the
                        // result is not fixed.
                        if(nametyperesult.next()){
                                String name =nametyperesult.getString(1);
                                result = new Hashtable();
                                result.put("name",name);
                                AMLog.logActionInfo("AMActionExecuter : FAULT --> TRIGGERING Consolidated ACTION ---> ACTIONID : "+actionID+" ACTION NAME : "+name+" Of TYPE : "+nametyperesult.getInt(2) + " for Entity:" +resID+"_"+attrID); // No I18N
                                if(replacevalues != null){
                                        if(EnterpriseUtil.isIt360MSPEdition() && resID>0){
                                                // the API used to get the custDetailsMap depends on the MONITORTYPE
                                                String methodToGetDetails = "HAI".equals(replacevalues.get("MONITORTYPE")) ? "getCustSiteDetailsForBSG" : "getCustSiteDetails"; // No I18N

                                                Map<String, String> custSiteMap = new HashMap<String, String>();

                                                // Loaded by reflection. If the class or method is
                                                // missing, the exception reaches the outer catch and
                                                // the whole call returns null.
                                                Class c = Class.forName("com.calvodex.it360.sp.customermanagement.CustomerManagementAPI");

                                                Method meth = c.getMethod(methodToGetDetails,new Class[]{int.class});// No I18N
                                                // A null receiver means the looked-up method is
                                                // called as a static method taking the int resource
                                                // id.
                                                Object custDetailsObj = meth.invoke(null, new Object[]{resID});
                                                custSiteMap = (HashMap<String, String>) custDetailsObj;
                                                if(custSiteMap != null && !custSiteMap.isEmpty()){
                                                // putAll writes into the caller's own replacevalues
                                                // map from additionalInfo, and later merges
                                                // overwrite earlier ones on equal keys:
                                                // customer/site values first, then attribute values,
                                                // then threshold messages.
                                                replacevalues.putAll(custSiteMap); // Merge custom properties of customer/ site
                                                }
                                                }
                                        // Both ids must have been supplied; their -1 defaults mean
                                        // no resource or attribute is known.
                                        if((!EnterpriseUtil.isAdminServer()) && resID>0 && attrID>0 ){
                                                Map<String, String> attributeValuesMap = new HashMap<String, String>();
                                                Map<String, String> thresholdMsgMap = new HashMap<String, String>();

                                                attributeValuesMap = FaultUtil.getAttributesValues(resID, attrID);
                                                if(attributeValuesMap != null && !attributeValuesMap.isEmpty()){
                                                        replacevalues.putAll(attributeValuesMap); // Merge custom properties of REsource/ Monitors
                                                }
                                                if(replacevalues.get("SEVERITYASNUMBER") != null)
                                                {
                                                        // A non-numeric SEVERITYASNUMBER throws here, and
                                                        // the outer catch makes the method return null
                                                        // without sending.
                                                        int severity = Integer.parseInt((String) replacevalues.get("SEVERITYASNUMBER"));
                                                        thresholdMsgMap = FaultUtil.getThresholdMessage(resID, attrID, severity);
                                                        if(thresholdMsgMap != null && !thresholdMsgMap.isEmpty()){
                                                                replacevalues.putAll(thresholdMsgMap);
                                                        }

                                                }
                                        }

                                 result.put("replacevalues",replacevalues);
                                }
                                // The same number as EMAIL_ACTION, since a consolidated action is
                                // sent as one email.
                                result.put("actiontype","1");
                                // Without additionalInfo, the business-hour filter is skipped and
                                // every id in the list is sent, with no graphs.
                                if(additionalInfo == null) {
                                    return sendConsolidatedEMail(actionID,message,result,htmlmessage, shortMsg,null);
                                }else{
                                    boolean sendMailInBusihrs = false;
                                    StringTokenizer st = new StringTokenizer(actionID,",");
                                    String selectedActionID = "";
                                    int actID;
                                    // keep only the actions allowed to run at this business hour
                                    while(st.hasMoreTokens()){
                                        // Tokens are split on commas only. With ids "3,5,7" where
                                        // only 3 and 7 pass the business-hour check,
                                        // selectedActionID becomes "3,7".
                                        actID = Integer.parseInt(st.nextToken());
                                        if(checkActionExecutionWithBusinessHour(actID)){
                                            if(!"".equals(selectedActionID))
                                                selectedActionID = selectedActionID + ",";

                                            selectedActionID = selectedActionID + String.valueOf(actID);
                                            
                                            sendMailInBusihrs = true;
                                        }
                                    }
                                    // When no id passes the business-hour check, nothing is sent
                                    // and the method falls through to return null.
                                    if(sendMailInBusihrs){
                                        // servergraph is never null; when it is empty, null is
                                        // passed so the mail carries no graph images.
                                        if( servergraph!= null && servergraph.size()>0){
                                            return sendConsolidatedEMail(selectedActionID,message,result,htmlmessage, shortMsg,servergraph);
                                        }else{
                                        return sendConsolidatedEMail(selectedActionID,message,result,htmlmessage, shortMsg,null);
                                    }
                                    }
                                }
                    }
                }catch(Exception ex){
                        ex.printStackTrace();
                }finally{
                        try {
                            // nametyperesult is still null if the query was never reached; any
                            // close failure is only printed.
                            AMConnectionPool.closeStatement(nametyperesult);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                }

                // Reached when no profile row matches, when no id passes the business-hour check,
                // or after any exception.
                return null;
        }

    private static final char CHARACTERSPACE = '\u00a0';
    private static final String POWERSHELLERRORDELIMITER = "-";
    
    }
