package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FileDirUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class AMFileDataCollector implements AMMonitorInf {

  private int availabilityid = 0;
  private int healthid       = 0;
  private int responsetimeid = 0;
  private AMThresholdApplier thresholdobj  = null;

  private String errmsg 	   = "";

  private double responseTime = 0.0;

  private long startTime = System.currentTimeMillis();
  /**
   * This is fixed at construction, 600000 ms (10 minutes) after startTime. Every error update
   * sends these same two times.
   */
  private long nextpoll = startTime+600000;
  private long collectiontime = System.currentTimeMillis();
  /**
   * Set by getAlertforContentMatch when checkEmpty finds no new lines. While it is true, file
   * monitors skip evaluation in fault.
   */
  private boolean doNotCheckEmptyContent = false;

  /**
   * This method is used to determine the availability and health of the resource and also 
   * for inserting data into poller tables, with its severity and health.
   * @param  resourceid ,values ,displayName
   */
  public void fault(String displayName,int resourceid,Hashtable values) {

    int availability=0;  // 0 -> not available , 1-> available
    int availval=0;	
    String query=null;
    String url = "";
    String mtype = (String)values.get("mtype");
    String error = (String)values.get("contentcount");
    String exitcode1 = (String)values.get("exit_code1");
    try{
      int i=0;
      String conmessage = "";
      String failureConMessage = "";
      healthid=6009;
      availabilityid=6008;

      if (values.get("url")!= null && !((String)values.get("url")).equals("null") && !((String)values.get("url")).equals("") ){
        url = (String)values.get("url");
      }

      // If contentcount is absent, the next line throws, and the catch at the end of this method
      // swallows it, so no row is inserted.
      conmessage =(String)values.get("contentcount");
      failureConMessage =(String)values.get("failurecontentcount");
      AMLog.debug ("displayName ==>" + displayName + "\t\texitcode1==>"+exitcode1);
      AMLog.debug ("displayName ==>" + displayName + "\t\tconmessage ==>"+conmessage);

      if(conmessage.indexOf("The content(s") != -1) {
        // This takes the text between "The content(s)" (14 chars) and "matched". For example, "The
        // content(s) abc matched" gives " abc ", which is inserted into the localized message.
        String matchedContent = conmessage.substring(("The content(s)").length(), conmessage.indexOf("matched"));
        conmessage = FormatUtil.getString("am.webclient.contentMatched.text", new String[]{matchedContent});
      }

      // Only mtype "file" with an exit code uses the file rules. Everything else, including a null
      // exit code, is handled as a directory.
      if (mtype != null && mtype.equals("file") && exitcode1 != null) {
        // Exit code "-1" and doNotCheckEmptyContent both come from getAlertforContentMatch. They
        // return early: availability is taken from the previous event's severity, not computed
        // here.
        if (exitcode1.equals("-1") || doNotCheckEmptyContent) {
          updateStatusforFailureCondn(resourceid, availabilityid);
          return;
        }
        else if(exitcode1.startsWith("1")) {
          availability = 0;
          errmsg = FormatUtil.getString("File does not exist");
        }
        else if (exitcode1.equals("2")) {
          availability = 1;
          errmsg = conmessage;
        }
        else if (exitcode1.equals("3")) {
          availability = 1;
          errmsg = "";
        }
        else if (exitcode1.equals("4")) {
          availability = 0;
          errmsg = conmessage;
        }
        else if (exitcode1.equals("5")) {
          availability = 1;
          errmsg = conmessage;
        }
        else if (exitcode1.equals("6")) {
          availability = 1;
          errmsg = conmessage;
        }
        else if (conmessage.equals("null") || conmessage.equals(" ") || conmessage.equals("No change") || 
            conmessage.equals("Permission denied") || conmessage.equals("Content Matching is not supported in Windows")) {
          availability = 1;
          errmsg = FormatUtil.getString("am.webclient.fileExists.text");
        }
        else {
          availability = 0;
          errmsg = conmessage;
        }

        // A blank message after mapping forces the file to be available. For example, exit code
        // "4" with a blank contentcount ends up as availability 1 with the file-exists text.
        if (errmsg != null && errmsg.trim().equals("") ){
          availability = 1;
          errmsg = FormatUtil.getString("am.webclient.fileExists.text");
        }

        AMLog.debug ("displayName ==>" + displayName + "\t\terrmsg==>"+errmsg);

        String errorMsg = FormatUtil.getString(errmsg)+url;
        availval =thresholdobj.applyThreshold(resourceid,availabilityid,availability,collectiontime,errorMsg);
        AMLog.debug ("displayName ==>" + displayName + "\t\tavailval==>"+availval);
        // Exactly "The File Exists" is cleared so that updateErrorsforMonitor stores success. A
        // severity of 1 records errmsg as an error, and 5 records success as information.
        if(availval == 1 || ("The File Exists").equals(errmsg)) {
          if(("The File Exists").equals(errmsg)) {
            errmsg = "";
          }
          updateErrorsforMonitor(resourceid, "error", errmsg);
        }
        else if(availval == 5) {
          updateErrorsforMonitor(resourceid, "information", "am.datacollection.success");
        }

        int health = new AMRCAnalyser().applyRCA(resourceid,healthid,collectiontime);

        // An RCA result of -1 is stored as health 5, the same as at every insert in this class.
        if( health == -1){
          health=5;
        }
        // This is a positional insert, so the value order must match the table's column order.
        query="insert into AM_ManagedObjectData values("+resourceid+","+availability+","+health+","+responseTime+","+collectiontime+")";
        AMConnectionPool.executeUpdateStmt(query);	
      }
      else {
        // If no code matches here, availability stays 0 and errmsg keeps the value left in the
        // field from the previous call.
        if (exitcode1 != null && exitcode1.startsWith("1")) {
          availability = 0;
          errmsg = FormatUtil.getString("Directory does not exist");
        }
        else if (exitcode1 != null && exitcode1.equals("2")) {
          availability = 0;
          errmsg = FormatUtil.getString("Folder does not exist");
        }
        else if (exitcode1 != null && exitcode1.equals("3")) {
          availability = 1;
          errmsg = conmessage;
        }
        else if (exitcode1!= null && exitcode1.equals("4")) {
          availability = 0;
          errmsg = conmessage;
        }
        else if (exitcode1 != null && exitcode1.equals("0")) {
          availability = 1;
          errmsg = "";
        }

        // A login failure overrides whatever the exit code decided.
        if (error!=null && error.trim().equals("Login Failure")){
          availability = 0;
          errmsg = "am.webclient.script.loginexception.text";
        }

        if(errmsg != null && errmsg.trim().equals("")) {
          errmsg = FormatUtil.getString("am.webclient.dirExists.text");
        }

        // The directory attribute ids replace the file ids before the threshold is applied. Line
        // 53 resets them on every call.
        healthid=6001;
        responsetimeid=6014;
        availabilityid=6000;
        availval=thresholdobj.applyThreshold(resourceid,availabilityid,availability,collectiontime,FormatUtil.getString(errmsg));
        AMLog.info ("availability of dir with resourceid : " + resourceid + " is :"+availval +" \t and error msg :"+ errmsg);
        if(availval != 1 || "The Directory Exists".equals(errmsg)) {
          if("The Directory Exists".equals(errmsg)) {
            errmsg = "";
          }
          updateErrorsforMonitor(resourceid, "error", errmsg);
        }

        int health = new AMRCAnalyser().applyRCA(resourceid,healthid,collectiontime);

        if( health == -1){
          health=5;
        }
        query="insert into AM_ManagedObjectData values("+resourceid+","+availability+","+health+","+responseTime+","+collectiontime+")";
        AMConnectionPool.executeUpdateStmt(query);
      }
    }catch(Exception sqlexc){
      sqlexc.printStackTrace();
    }
  }

  /**
   * The English locale gives a '.' decimal point, and the grouping commas are then removed so
   * parseDouble accepts the text. For example, 1234.567 becomes "1,234.57" and then 1234.57.
   */
  public static double formatTo2dec(double val) {
    java.text.NumberFormat nf = java.text.NumberFormat.getInstance(java.util.Locale.ENGLISH);
    nf.setMaximumFractionDigits(2);
    String fmtValue = nf.format(val);
    fmtValue = fmtValue.replace(",","");
    double value = Double.parseDouble( fmtValue );
    return value;
  }

  /**
   * This method builds table data from the matched content lines and returns the generated url.
   * @param  contentline ,resourceName ,hostname ,contentmatch ,fileChkType ,
   * serverpath ,resourceid ,attributeid ,prevLineCount
   * @return   url
   */
  private String createData(Vector contentline, String resourceName, String hostname, String contentmatch,
      int fileChkType, String serverpath,int resourceid, int attributeid, int prevLineCount) {
    String url = "";
    String lineNumber = "";
    String content = "";
    Vector data = new Vector();
    // Each line is expected as "number:content". For example, "3:a:b" with prevLineCount 100 gives
    // line "103" and content "a:b". Lines without ':' are skipped, and a non-numeric prefix is
    // kept unshifted.
    for (int i = 0; i < contentline.size(); i++) {
      String line = (String) contentline.get(i);
      try {
        if (line.indexOf(":") != -1) {
          lineNumber = line.substring(0, line.indexOf(":"));
          content = line.substring(line.indexOf(":") + 1);
          Hashtable contentString = new Hashtable();
          try {
            int temp = Integer.parseInt(lineNumber);
            lineNumber = String.valueOf(temp + prevLineCount);
          }
          catch(Exception e)
          {
          }
          contentString.put("Line Number", lineNumber);
          contentString.put("Content", content);
          data.add(contentString);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    AMThresholdApplier amt = new AMThresholdApplier();
    String[] preStatus = amt.getStatusForFileMonitor(resourceid,attributeid);
    for(int i = 0 ; i < preStatus.length ; i++)
    {
      System.out.println("teh previous status========>:"+preStatus[i]); // No I18N
    }
    // A url is built unless the previous status is "1" and the check type is neither 0 nor 1. With
    // no parsed lines the result stays "".
    if((!preStatus[0].equals("1")) || ((preStatus[0].equals("1")) && ((fileChkType==0)||(fileChkType==1)))) 
    {
      if(data.size() != 0){
        url = GenURLForHTML.processFileData(data, resourceName, hostname, contentmatch,serverpath);
      }
    }

    return url;
  }

  /**
   * A null message records nothing. Known raw texts are mapped to message keys, and a blank text
   * is recorded as success information.
   */
  private void updateErrorsforMonitor(int resourceid, String error_type, String message) {
    if( message!=null ){
      String error_msg = "";
      boolean error = true;
      if(message.equals("Permission denied")){
        error_msg = "am.webclient.permission.message";
      }else if(message.equals("Login Failure")){
        error_msg = "am.webclient.script.loginexception.text";
      }else if(message.equals("Session Problem")){
        error_msg = "am.webclient.script.loginexception.text";
      }else if(message.equals("Connection Exception")){
        error_msg = "am.webclient.script.connectexception.text";
      }else if(message.equals("Access is denied")){
        error_msg = "am.webclient.script.accessdenied.text";
      }else if(message.equals("The RPC server is unavailable")){
        error_msg = "am.webclient.script.rpc.withoutlink";
      }else if(message.trim().equals("")){
        error_msg = "am.datacollection.success";
        error = false;
      } else {
        error_msg = message;
      }

      // The "information" type always records information. A non-empty message is kept as given,
      // so it overrides the mapping above.
      if(error_type != null && error_type.equals("information"))
      {
        error = false;
        if(message.length() > 0)
        {
          error_msg = message;
        }
        else
        {
          error_msg = "am.datacollection.success";
        }
      }
      if(error)
      {
        Constants.updateErrors(resourceid, "error", error_msg, startTime, nextpoll, -1, startTime);
      }
      else
      {
        Constants.updateErrors(resourceid, "information", error_msg, startTime, nextpoll, -1, startTime);
      }
    }
  }

  private void getAlertforContentMatch(Properties fileConfProps, String conMatch, String failureContentMatch,
      StringBuilder alertMessage, String url, Hashtable faultValues
      ) {
    try {
      int type = -1;
      // Every numeric key must hold an Integer. A missing or differently typed value throws, the
      // exception is caught below, and faultValues is left unchanged.
      int FCheckType = ((Integer)fileConfProps.get("FCheckType")).intValue();
      int MonStatus = ((Integer)fileConfProps.get("MonStatus")).intValue();
      String RuleType = (String)fileConfProps.get("RuleType");
      int RegexCheck = ((Integer)fileConfProps.get("RegexCheck")).intValue();
      int failure_alert_condn = ((Integer)fileConfProps.get("failure_alert_condn")).intValue();
      String failure_alert_ruletype =(String) fileConfProps.get("failure_alert_ruletype");
      int failure_alert_regex = ((Integer)fileConfProps.get("failure_alert_regex")).intValue();
      int checkEmpty = ((Integer)fileConfProps.get("checkEmpty")).intValue();
      FileDirUtil fdUtil = new FileDirUtil();
      // type selects the exit code and alert text that are set below
      if(checkEmpty == 1 && (conMatch.indexOf("No new lines to search") != -1) && FCheckType == 0) {
        type = -1;
        doNotCheckEmptyContent = true;
        AMLog.debug("AMFileDataCollector: No new lines to search doNotCheckEmptyContent: "+doNotCheckEmptyContent);
      }
      else if (conMatch != null && conMatch.indexOf("The content(s)") != -1) {
        if (MonStatus == 0) {
          type = 1;
        }
        else {
          type = 5;
        }
      }
      else if (conMatch != null && ((conMatch.indexOf("not matched") != -1) || (conMatch.indexOf("No new lines to search") != -1))) {
        if(failure_alert_condn == 0) {
          if (MonStatus == 0) {
            type = 0;
          }
          else {
            if(conMatch.indexOf("not matched") != -1) {
              type = 1;
            }
            else if(FCheckType==0) {
              type = 2;
            }
            else {
              type = 0;
            }
          }
        }
        else {
          // a failure alert condition is configured; it applies only when the failure content matched
          if(failureContentMatch != null && !"".equals(failureContentMatch)) {
            if(failureContentMatch.indexOf("The content(s)") != -1) {
              if(MonStatus == 0) {
                type = 3;
              }
              else {
                type = 4;
              }
            }
          }
        }
      }
      else if(conMatch.indexOf("Permission denied") != -1 || conMatch.indexOf("Problem with Content Matching") != -1) {
        type = 6;
      }
      else {
        type  = 0;
      }
      AMLog.debug("type ==> "+type);
      if (type == 1) {
        faultValues.put("exit_code1","4");
        faultValues.put("url",url);
        alertMessage.append(FormatUtil.getString(conMatch));
        faultValues.put("contentMatched", conMatch);
        faultValues.put("contentMatchedStatus", "down");
      }
      else if(type == 2) {
        faultValues.put("exit_code1","4");
        if(RegexCheck == 1) {
          alertMessage.append(fdUtil.conNotMatchedMsg("regexp")); // No I18N
        }
        else {
          alertMessage.append(fdUtil.conNotMatchedMsg(RuleType));
        }
      }
      else if(type == 3) {
        faultValues.put("exit_code1","6");
        faultValues.put("url",url);
        alertMessage.append(FormatUtil.getString(failureContentMatch));
        faultValues.put("contentMatched", failureContentMatch);
        faultValues.put("contentMatchedStatus", "up");
      }
      else if(type == 4) {
        faultValues.put("exit_code1","4");
        faultValues.put("url",url);
        alertMessage.append(FormatUtil.getString(failureContentMatch));
        faultValues.put("contentMatched", failureContentMatch);
        faultValues.put("contentMatchedStatus", "down");
      }
      else if(type == 5) {
        faultValues.put("exit_code1","5");
        faultValues.put("url",url);
        alertMessage.append(FormatUtil.getString(conMatch));
        faultValues.put("contentMatched", conMatch);
        faultValues.put("contentMatchedStatus", "up");
      }
      else if(type == 6) {
        faultValues.put("exit_code1","4");
        alertMessage.append(conMatch);
      }
      else if(type == 0) {
        faultValues.put("exit_code1","0");
      }
      else {
        faultValues.put("exit_code1","-1");
      }
    }

    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  private String getPreviousSeverity(int resourceID,int attributeID) {
    String previousSeverity = "-1";
    // The event key is "resourceID_attributeID", e.g. "5_6008". The method returns "-1" when there
    // is no event.
    HashMap latestEvent = FaultUtil.getLatestEvent(resourceID + "_" + attributeID);
    if(latestEvent != null && !latestEvent.isEmpty()) {
      previousSeverity = (String)latestEvent.get("SEVERITY");
    }
    return previousSeverity;
  }

  private String getPreviousErrorMessage(int resourceId) {
    java.sql.ResultSet rs = null;
    String query = null;
    String toreturn = null;
    try{
      // Only the newest error row is read. The result is null when the monitor has no stored
      // error.
      query = "SELECT ERROR_MESSAGE FROM AM_MONITOR_ERRORS WHERE RESOURCEID="+resourceId+" ORDER BY COLLECTIONTIME DESC";
      query = DBQueryUtil.getTopNValues(query, "1");
      rs = AMConnectionPool.executeQueryStmt(query);
      while(rs.next()) {
        toreturn = rs.getString(1);
      }
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
    finally {
      AMConnectionPool.closeStatement(rs);
    }
    return toreturn;
  }

  /**
   * Used when no new status can be worked out. Previous severity "1" keeps the error state with
   * the newest stored message. With no earlier event ("-1"), the threshold is applied as available
   * and its result is stored. Any other severity records success as information.
   */
  private void updateStatusforFailureCondn(int resourceid, int availabilityAttrbId) {
    try {
      String errorType = "information";
      String errorMessage = "am.datacollection.success";
      String previousSeverity = getPreviousSeverity(resourceid, availabilityAttrbId);
      if(previousSeverity.equals("1")) {
        errorType = "error";
        errorMessage = getPreviousErrorMessage(resourceid);
      }
      else if(previousSeverity.equals("-1")) {
        int availval =thresholdobj.applyThreshold(resourceid,availabilityAttrbId,1L,collectiontime, FormatUtil.getString("am.webclient.fileExists.text"));
        previousSeverity = String.valueOf(availval);
      }

      if(errorMessage == null || errorMessage.length() == 0) {
        errorMessage = "am.datacollection.success";
      }
      updateErrorsforMonitor(resourceid, errorType, errorMessage);
      int health = new AMRCAnalyser().applyRCA(resourceid,healthid,collectiontime);
      if( health == -1){
        health=5;
      }
      // The severity string goes straight into the availability column of the positional insert.
      String query="insert into AM_ManagedObjectData values("+resourceid+","+previousSeverity+","+health+","+responseTime+","+collectiontime+")";
      AMConnectionPool.executeUpdateStmt(query);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }
}
