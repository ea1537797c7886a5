/*
 * Stores a password for protected report attachments in the export table under a module name,
 * tracks whether that protection is enabled, and emails the password to addresses drawn from
 * scheduled email actions, the global mail address and restricted admin users. A lazily built
 * singleton loads the enabled flag and then the recipient set, and both address sets and the flag
 * are static, so every caller shares them. updatePasswordInfo writes the password, sets the flag
 * and mails it to all known addresses or only admins. setToEmailList and notifyEmailID mail it to
 * addresses not already in the default set and then rebuild that set. Every message goes through
 * sendEmail, which fills an HTML template, appends a footer linking to this server and sends
 * nothing while protection is disabled.
 */
package com.calvodex.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerStartUpUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.SmtpEMailer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class AttachmentSecurityUtil {
    /**
     * Addresses that already count as having received the password. getEmailIdForNotification
     * fills it, and setToEmailList subtracts it from new addresses.
     */
    private static Set defaultIDList = new HashSet();
    /**
     * Addresses still waiting for the password; notifyadditionalUser empties it after sending.
     */
    private static Set toSendIDList = new HashSet();
    /**
     * Mirrors the ENABLED column. Both isPasswordInfoEnabled and updatePasswordInfo write it, and
     * it gates both recipient loading and sending.
     */
    public static boolean  isEnabled = false;

    public static final String  EXPORT_TABLE = "AM_EXPORTINFO";
    public static final String  EXPORT_KEY = "KEYNAME";
    public static final String  ATTACHMENT_MODULE = "Attachment";


    /**
     * Volatile so the double-checked read in getInstance sees a fully built instance.
     */
    private static  volatile AttachmentSecurityUtil secUtil = null;


    /**
     * The enabled flag must be loaded first, because getEmailIdForNotification returns an empty
     * set without touching defaultIDList while isEnabled is still false.
     */
    private AttachmentSecurityUtil() {
        try {

             isPasswordInfoEnabled(ATTACHMENT_MODULE);
             getEmailIdForNotification();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The second null check inside the lock stops two threads that both passed the outer check
     * from each building an instance.
     */
    public static AttachmentSecurityUtil getInstance() {
         if(secUtil == null) {
            synchronized(AttachmentSecurityUtil.class) {
                secUtil = (secUtil == null)? new AttachmentSecurityUtil() : secUtil;
            }

         }
         return secUtil;
    }

    public Set getDefaultIDList(){
        return  defaultIDList;

    }
    /**
     * Stores the caller's set itself as the shared static set, so later clears in resetEmailsID
     * act on that same object.
     */
    public void setDefaultIDList(Set defaultIDList){
      AttachmentSecurityUtil.defaultIDList = defaultIDList ;

    }

    /**
     * Overwrites any pending set with only the new addresses, then mails them at once. Example:
     * given {a,b} with defaults {b,c}, the pending set becomes {a} and only a is mailed.
     */
    public void setToEmailList(Set toSendIDList){
        AttachmentSecurityUtil.toSendIDList =new HashSet(CollectionUtils.subtract(toSendIDList, defaultIDList));
        notifyadditionalUser();

    }
    /**
     * Builds a fresh set and also makes it the new defaultIDList, because getAdminEmailID adds
     * into and returns the same set. On an exception, whatever was collected is still returned.
     */
    private Set getEmailIdForNotification() {
       Set result = new HashSet();
       try {
              if(!isEnabled) return result;
                // Schedule addresses go in first, then admin addresses are added into the same
                // set, so duplicates collapse.
                getAllAPMMailId(result);
                defaultIDList = getAdminEmailID(result);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Adds into the caller's set and returns it. Each row contributes both its from and to column
     * values as single entries, with no splitting.
     */
    public Set getAllAPMMailId(Set result) {
        ResultSet rs = null;
        try {
            String fromAddress;
            String toAddress;
             String query = "SELECT FROMADDRESS,TOADDRESS FROM AM_SCHEDULE_ACTION_MAPPING, AM_EMAILACTION WHERE AM_EMAILACTION.ID=AM_SCHEDULE_ACTION_MAPPING.ACTIONID";
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                fromAddress =rs.getString("FROMADDRESS");
                toAddress = rs.getString("TOADDRESS");
                result.add(fromAddress);
                result.add(toAddress);
            }
            // The global address is included only when a mail server is configured and the value
            // is not empty.
            if (DBUtil.getGlobalConfigValueasBoolean("mailserverconfigured") && !"".equals(DBUtil.getGlobalConfigValue("GlobalEMailAddress"))) {
				result.add(""+DBUtil.getGlobalConfigValue("GlobalEMailAddress"));
            }
        }
        catch(Exception e) {
            // On a query failure the set keeps the rows read so far, and the result set is still
            // closed in finally.
            AMLog.debug("AttachmentSecurityUtil ::: exception occurred on getAllAPMMailId, Cause::"+e.getMessage());
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSet(rs);
        }
        return result;
    }

    /**
     * Only users in the ADMIN group with RESTRICTEDADMIN=1 are read, and the result is added into
     * and returned as the caller's set.
     */
    public Set getAdminEmailID(Set result) {
        ResultSet rs = null;
        try {
             String query = "SELECT EMAILID FROM AM_UserPasswordTable, AM_UserGroupTable WHERE AM_UserPasswordTable.USERNAME=AM_UserGroupTable.USERNAME AND AM_UserGroupTable.GROUPNAME='ADMIN' and AM_UserPasswordTable.RESTRICTEDADMIN=1";
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String toAddress = rs.getString("EMAILID");
                // Skips both a real null and the literal text "null".
                if (toAddress != null && !"null".equals(toAddress)) {
                result.add(toAddress);
                }
            }
        }
        catch(Exception e) {
            AMLog.debug("AttachmentSecurityUtil ::: exception occurred on getAdminEmailID, Cause::"+e.getMessage());
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSet(rs);
        }
        return result;
    }


   /**
    * Sends nothing unless there are pending addresses and protection is enabled.
    */
   public void notifyadditionalUser() {
       try {
            if(!toSendIDList.isEmpty() && isEnabled) {//send mail only if enabled
              String password = getPassword(ATTACHMENT_MODULE);
              String emailId[] = (String[])toSendIDList.toArray(new String[toSendIDList.size()]);
              sendPasswordAsEmail(password,emailId);
              // The pending set is cleared whatever sendPasswordAsEmail returns, and the defaults
              // are then reloaded from the database.
              toSendIDList.clear();
              resetEmailsID();
            }


            }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no row exists for the module or the query fails.
     */
    public String getPassword(String module) {
        ResultSet rs=null;
        PreparedStatement ps = null;
        String password = null;
        try {
            // The key column is read through DBQueryUtil.decodeToString and aliased as password,
            // so the stored encoded value comes back as text.
            String query = "SELECT "+DBQueryUtil.decodeToString(EXPORT_KEY) +" as password FROM "+ EXPORT_TABLE +" WHERE MODULENAME=?";
            AMConnectionPool.getInstance();
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setString(1,module);
            rs = ps.executeQuery();
            if(rs.next()) {
                password = rs.getString("password");
            }
        }
        catch(Exception e) {
            AMLog.debug("AttachmentSecurityUtil ::: exception occurred on getPassword, Cause::"+e.getMessage());
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return password;
    }

    /**
     * Defaults the mail choice to "all".
     */
    public String updatePasswordInfo(String password,boolean status,String module) {
        return updatePasswordInfo(password,status,module,"all");

    }

    /**
     * For sendemail, "all" mails the default notification set, "none" sends nothing, and any other
     * value mails admins only. The returned text is a user-facing status, left as the text built
     * so far if an exception occurs.
     */
    public String updatePasswordInfo(String password,boolean status,String module,String sendemail) {
        ResultSet rs=null;
		PreparedStatement ps = null;
        String message = "";
        try {
            // Whether the table holds any row at all decides between UPDATE and INSERT. Both
            // statements bind in the same order: key, enabled, time, module.
            String query = "SELECT * FROM "+ EXPORT_TABLE;
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()) {
                // The key parameter is wrapped by DBQueryUtil.encode so the value is stored
                // encoded.
                ps = AMConnectionPool.getConnection().prepareStatement("UPDATE "+ EXPORT_TABLE +" SET "+EXPORT_KEY+"="+DBQueryUtil.encode("?")+",ENABLED=?,MODIFIEDTIME=? WHERE MODULENAME=?");
            }
            else {
                ps = AMConnectionPool.getConnection().prepareStatement("INSERT INTO "+ EXPORT_TABLE +" ("+ EXPORT_KEY+",ENABLED,MODIFIEDTIME,MODULENAME) VALUES("+DBQueryUtil.encode("?")+",?,?,?)");
            }
            // On MSSQL the password is bound as bytes in the platform default charset; elsewhere
            // it is bound as a string.
            if(DBQueryUtil.isMssql()){
				ps.setBytes(1,password.getBytes());
			}
			else{
				ps.setString(1,password);
			}
            ps.setBoolean(2,status);
            ps.setLong(3,System.currentTimeMillis());
            ps.setString(4,module);
            ps.executeUpdate();
            message = FormatUtil.getString("am.webclient.schedulereport.pii.attachment.password.updated");
            // The shared flag changes only after executeUpdate succeeds, so a failed write leaves
            // the old value.
            isEnabled = status;
                 //if mail to be sent enabled is true
            if(isEnabled && DBUtil.getGlobalConfigValueasBoolean("mailserverconfigured")) {
                 // getEmailIDList reloads the defaults if they are empty. An empty result means no
                 // recipients are known, which is reported unless sendemail is "none".
                 if(!getEmailIDList().isEmpty()) {
                        Set adminIDList = getAdminEmailID(new HashSet());
                        // Also refreshes the shared defaultIDList.
                        Set  defaultList = getEmailIdForNotification();
                        String emailsList[] = "all".equalsIgnoreCase(sendemail)?(String[])defaultList.toArray(new String[defaultList.size()]):(String[])adminIDList.toArray(new String[adminIDList.size()]);
						 if(!"none".equalsIgnoreCase(sendemail)){
							 String retMsg = sendPasswordAsEmail(password,emailsList);
							 // The success suffix exists only for "all" and "admin"; other values
							 // get an empty suffix.
							 String appendMsg = "all".equalsIgnoreCase(sendemail)?FormatUtil.getString("am.webclient.schedulereport.pii.attachment.password.sendmail.all"):"admin".equalsIgnoreCase(sendemail)?FormatUtil.getString("am.webclient.schedulereport.pii.attachment.password.sendmail.admin"):"";
							 if(retMsg!=null && !"".equals(retMsg)){
								 // For a rejected sender address, strips the exception class
								 // names, the SMTP status prefix, colons and angle brackets. It
								 // keeps text up to the first newline followed by a semicolon and
								 // prefixes the localized "unable" text.
								 if(retMsg.contains("SendFailedException") && retMsg.contains("SMTPAddressFailedException") && retMsg.contains("Sender address rejected") ){
									 retMsg = retMsg.replaceAll("javax.mail.SendFailedException","").replaceAll("nested exception is","").replaceAll("com.sun.mail.smtp.SMTPAddressFailedException: 553 5.7.1","").replaceAll(":","").replaceAll("<","").replaceAll(">","");
									 retMsg = retMsg.contains("\n;")?retMsg.substring(0,retMsg.indexOf("\n;")):retMsg;
									 retMsg = FormatUtil.getString("am.webclient.schedulereport.pii.attachment.password.sendmail.unable")+" "+retMsg;
								 }
								 // Any non-empty return from sendPasswordAsEmail is shown as an
								 // error; only an empty return counts as sent.
								 message = message + " " + FormatUtil.getString("am.webclient.Error")+retMsg;
							 }
							 else{
								 message = message + " " + appendMsg;
							 }
						}
                }
                else{
					if(!"none".equalsIgnoreCase(sendemail)){
						message = message + " " + FormatUtil.getString("am.webclient.Error")+FormatUtil.getString("am.webclient.schedulereport.pii.adminemail.notconfigured");
					}
				}
            }
            else{
				if(!isEnabled){
					// Disabling replaces the whole message, dropping the "updated" text.
					message = FormatUtil.getString("am.webclient.schedulereport.pii.attachment.password.disabled");
				}
				else if(!DBUtil.getGlobalConfigValueasBoolean("mailserverconfigured") && !"none".equalsIgnoreCase(sendemail)){
					// Reached when enabling without a configured mail server, unless mail was
					// declined with "none".
					message = message + " " + FormatUtil.getString("am.webclient.Error")+FormatUtil.getString("am.webclient.schedulereport.showwschedule.smtpmailmessage.text");
				}
			}
        }
        catch(Exception e) {
            AMLog.debug("AttachmentSecurityUtil ::: exception occurred on updatePasswordInfo, Cause::"+e.getMessage());
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
        }
        return message;
    }

    /**
     * Loads the defaults lazily. If loading finds nothing, or protection is disabled, the empty
     * shared set is returned.
     */
    private Set getEmailIDList(){
        if(defaultIDList.isEmpty()) {
          getEmailIdForNotification();
        }
        return defaultIDList;
    }

    /**
     * Candidate senders are tried in order: the initial admin address, the global address, then
     * each restricted admin.
     */
    public String sendPasswordAsEmail(String password,String[] emailId) {
        String retMsg = "";
        try {
            String fromEmailID = "";
            ArrayList fromIdList = new ArrayList();
			if(!"".equals(Constants.initAdminEmailID())){
				fromIdList.add(""+Constants.initAdminEmailID());
			}
			if(!"".equals(DBUtil.getGlobalConfigValue("GlobalEMailAddress"))){
				fromIdList.add(""+DBUtil.getGlobalConfigValue("GlobalEMailAddress"));
			}
			Set adminIDList = getAdminEmailID(new HashSet());
			Iterator adminIdItr = adminIDList.iterator();
			while(adminIdItr.hasNext()){
				fromIdList.add(""+adminIdItr.next());
			}
			AMLog.info("AttachmentSecurityUtil ::: fromIdList::"+fromIdList);

            String title = FormatUtil.getString("am.webclient.schedulereport.pii.attachment.header.password.title");
            String message = FormatUtil.getString("am.webclient.schedulereport.pii.attachment.password.email",new String[]{password});
            // With no candidate senders the "not configured" text is returned. If every candidate
            // is blank or the text "null", the empty string is returned.
            retMsg = fromIdList.isEmpty()?FormatUtil.getString("am.webclient.schedulereport.pii.adminemail.notconfigured"):"";
			for(int i=0;i<fromIdList.size();i++){
				fromEmailID = ""+fromIdList.get(i);
				if(fromEmailID != null && !"".equals(fromEmailID.trim()) && !"null".equals(fromEmailID.trim())){
					// Arrays.toString turns {"a","b"} into "[a, b]" and the bracket removal leaves
					// "a, b". With an empty array or a null first element, the password goes to
					// the sender itself.
					String toEmailID =(emailId.length > 0) && (emailId[0]!=null)? Arrays.toString(emailId).replaceAll("[\\[\\]]", ""): fromEmailID ;
					retMsg = sendEmail(fromEmailID, toEmailID, title,message);
					AMLog.info("AttachmentSecurityUtil ::: fromEmailID::"+fromEmailID+" retMsg::"+retMsg);
					// only a rejected sender address moves on to the next from-address
					if(!(retMsg!=null && retMsg.contains("SendFailedException") && retMsg.contains("SMTPAddressFailedException") && retMsg.contains("Sender address rejected"))){
						retMsg = retMsg!=null?FormatUtil.getString("am.webclient.schedulereport.pii.attachment.password.sendmail.unable")+" "+retMsg:retMsg;
						return retMsg;
					}

				}

			}
        }
        catch(Exception e) {
            AMLog.debug("AttachmentSecurityUtil ::: exception occurred on sendPasswordAsEmail, Cause::"+e.getMessage());
            e.printStackTrace();
            // Any exception yields the generic send-failed text instead of the partial result.
            retMsg = FormatUtil.getString("am.webclient.schedulereport.pii.emailexec.failed");
        }
        return retMsg;
    }

    /**
     * Static so it can be used without the singleton. The map holds isEnabled and, when a row
     * exists, MODIFIEDTIME as text (the millisecond value updatePasswordInfo writes). It also sets
     * the shared flag, which is left unchanged if the query fails.
     */
    public static Map isPasswordInfoEnabled(String module) {
        Map pwdmap = new HashMap();
        ResultSet rs=null;
        PreparedStatement ps = null;
        try {
            String query = "SELECT * FROM "+ EXPORT_TABLE +" WHERE MODULENAME=?";
            AMConnectionPool.getInstance();
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setString(1,module);
            rs = ps.executeQuery();
            if(rs.next()) {
                pwdmap.put("isEnabled",  rs.getBoolean("ENABLED"));
                pwdmap.put("LastModifiedTime",  rs.getString("MODIFIEDTIME"));
                isEnabled =  rs.getBoolean("ENABLED");
            }
            else {
                pwdmap.put("isEnabled", false);
                 isEnabled = false;
             }
        }
        catch(Exception e) {
            AMLog.debug("AttachmentSecurityUtil ::: exception occurred on isPasswordInfoEnabled, Cause::"+e.getMessage());
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return pwdmap;
    }


     /**
      * Does nothing while protection is disabled; otherwise routes the single address through
      * setToEmailList.
      */
     public void notifyEmailID(String eID){
        try {
            if(isEnabled) {
               Set emailID = new HashSet();
               emailID.add(eID);
               setToEmailList(emailID);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Clears the current default set object, then getEmailIdForNotification assigns a freshly
     * loaded set in its place.
     */
    public void resetEmailsID(){
       try {
            if(isEnabled) {
                defaultIDList.clear();
                getEmailIdForNotification();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the current password at send time, and the result of sendEmail is discarded. It holds
     * the same instance lock as sendEmail, which is reentrant.
     */
    public synchronized void notifyPasswordForSchedule(String fromEmailID, String toEmailIDs,String scheduleName) {
        try {
            String title =FormatUtil.getString("am.webclient.schedulereport.pii.attachment.scheduleheader.title",new String[]{scheduleName});
            String message =FormatUtil.getString("am.webclient.schedulereport.pii.attachment.schedulepassword.email",new String[]{scheduleName,getPassword(ATTACHMENT_MODULE)});
            sendEmail(fromEmailID, toEmailIDs, title,message);
         }
        catch(Exception e) {
            e.printStackTrace();
          }
       }

    /**
     * Returns the empty string when protection is disabled, without sending anything. A blank or
     * "null" sender, or an empty recipient string, gives the "not configured" text instead.
     */
    public synchronized String sendEmail(String fromEmailID,String toEmailIDs,String title,String message) {
        String retMsg = "";
        try {
             if(isEnabled) {
                String  msg = AppManagerStartUpUtil.getInstance().getHTMLMailTemplate();

                // Replaces the ~title~ and ~message~ placeholders in the shared HTML template
                // before the footer is appended.
                msg = FormatUtil.findReplace(msg, "~title~", title);
                msg = FormatUtil.findReplace(msg, "~message~", message);
                msg = appendReportBy(msg);
                if((fromEmailID != null) && !((fromEmailID.trim()).equals("")) && !"null".equalsIgnoreCase(fromEmailID) && !"".equals(toEmailIDs)) {
                    SmtpEMailer smtpemailer = new SmtpEMailer(fromEmailID, toEmailIDs, "",title);
                    retMsg = smtpemailer.sendMessage(msg,null,true,msg);

                }
                else {
					   retMsg = FormatUtil.getString("am.webclient.schedulereport.pii.adminemail.notconfigured");
                }
            }

        }
        catch(Exception e) {
            AMLog.debug("AttachmentSecurityUtil ::: exception occurred on sendEmail, Cause::"+e.getMessage());
            e.printStackTrace();
             retMsg = FormatUtil.getString("am.webclient.schedulereport.pii.emailexec.failed");
        }
        return retMsg;
    }

    /**
     * Appends a second HTML block after msg with a "report by" link to this server. If anything
     * fails, the text appended so far is returned, which always starts with msg.
     */
    public String appendReportBy(String msg) {
        StringBuffer appendMess = new StringBuffer();
        try {
            appendMess.append(msg);

            String host = Constants.getAppHostName();
            String port = "0".equals(System.getProperty("webserver.port"))?System.getProperty("ssl.port"):System.getProperty("webserver.port");
            String protocol="0".equals(System.getProperty("webserver.port"))?"https":"http";
            // The rebranded product name is used only when isRebranded is exactly "true".
            String productName=(OEMUtil.getOEMString("isRebranded")!=null && OEMUtil.getOEMString("isRebranded").equals("true"))?OEMUtil.getOEMString("rebrand.product.name"):OEMUtil.getOEMString("product.name");
            appendMess.append("<html>").append("<body bgcolor=\"#ffffff\" text=\"#000000\" link=\"#0000ff\" vlink=\"#0000ff\" alink=\"#0000ff\">");
            appendMess.append("<table border=\"0\" cellpadding=\"5\" cellspacing=\"1\" width=\"100%\">");
            appendMess.append("<tr>");
            appendMess.append("<td>");
            appendMess.append("<p align=\"right\"><font face=\"verdana, helvetica, arial\" size=\"2\" color=\"#999999\"><b>");
            appendMess.append(FormatUtil.getString("am.webclient.managermail.reportby.text")).append(" : <a href=\"").append(protocol).append("://").append(host).append(":").append(port).append("\" >");
            appendMess.append(productName).append("</a></b></font>");
            appendMess.append("</td>").append("</tr>").append("</table>").append("</body>").append("</html>");
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return appendMess.toString();
    }

}
