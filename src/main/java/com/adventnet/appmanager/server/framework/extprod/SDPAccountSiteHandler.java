/*
 * Keeps accounts and their sites on the service desk server in step with customers here, by
 * posting Apache Commons HttpClient form requests to its account and site servlets. getInstance
 * returns one shared handler and refreshes the static IT360IntegUtil reference. That reference
 * holds the base URL and does the posting and reply parsing, so getInstance must run before any
 * other method. Account add and update parse the XML reply into a table and treat operationstatus
 * "Success" as done; they also copy the customer's two logo images under the returned account id,
 * while delete removes those images instead. Site calls check only the boolean from postData, and
 * the association check reads a properties reply. Failures are logged and swallowed, so callers
 * learn of them only through the return values of delete and the association check.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.it360.sp.customermanagement.CustomerManagementAPI;
import com.calvodex.it360.util.RebrandUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Adds, updates and deletes accounts and sites of IT360 in Servicedesk Plus.
 *
 */
public class SDPAccountSiteHandler {

    /**
     * Single shared handler, created on the first getInstance call and returned by every later
     * one.
     */
    private static SDPAccountSiteHandler sdpAccSiteHandler = null;
    private PostMethod method = null;
    /**
     * Static helper replaced on every getInstance call; each request method reads sdpBaseUrl from
     * it and skips its post when that is null.
     */
    private static IT360IntegUtil it360IntegUtil = null;

    /**
     * Private so that getInstance is the only way to obtain the handler.
     */
    private SDPAccountSiteHandler() {

    }

    public static SDPAccountSiteHandler getInstance() throws Exception {

        if (sdpAccSiteHandler == null) {
            sdpAccSiteHandler = new SDPAccountSiteHandler();
        }

        // The missing-URL exception is caught right below, so it only prints a stack trace and the
        // handler is still returned; each request method then rechecks sdpBaseUrl itself.
        try {
            it360IntegUtil = IT360IntegUtil.getInstance();
            if (it360IntegUtil.sdpBaseUrl == null) {
                throw new Exception("Problem in getting Servicedesk base url");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return sdpAccSiteHandler;
    }

    /**
     * Creates an account named customerName with the given support email, logging rather than
     * throwing on any failure. A null or empty loginUrl is replaced by the account name:
     * customerName "Acme" with loginUrl "" sends loginUrl=Acme.
     */
    public void addAccountInServicedesk(String customerName, String contactEmailId,String loginUrl) {

        AMLog.debug("(addAccountInServicedesk) customerName: " + customerName + ", contactEmailId: " + contactEmailId);
        PostMethod method = null;
        try {
            if (it360IntegUtil.sdpBaseUrl != null) {
                // The request is kept in a variable declared before the try so the finally block can release its connection
                // whether the post succeeds or throws.
                method = new PostMethod(new StringBuffer(it360IntegUtil.sdpBaseUrl).append("/servlets/AccountServlet").toString());
                method.addParameter("operation", "AddAccount");
                method.addParameter("accountName", customerName);
                if (loginUrl != null && ! loginUrl.equals("")) {
                    method.addParameter("loginUrl", loginUrl);
                } else {
                    method.addParameter("loginUrl", customerName);
                }
                method.addParameter("supportEmail", contactEmailId);
                boolean isAdded = false;
                // A null stream means no reply could be read, which leaves isAdded false and skips
                // the image copy.
                InputStream respStream = it360IntegUtil.postDataAndGetResponseStream(method);
                if (respStream != null) {
                    Hashtable respHash = it360IntegUtil.getResponseXMLDataAsHash(respStream);
                    AMLog.debug("respHash:" +  respHash);
                    if (!respHash.isEmpty()) {
                        // Only the exact, case-sensitive text "Success" counts as added.
                        Object tempObj = (String) respHash.get("operationstatus");
                        if (tempObj != null && ((String)tempObj).equals("Success")) {
                            isAdded = true;
                        }
                        // Images are copied whenever the reply carries an accountid, even when the
                        // status is not Success; that id names the copied files.
                        tempObj = (String) respHash.get("accountid");
                        if (tempObj != null) {
                            syncRebrandedImagesInServicedesk(customerName, (String)tempObj);
                        }
                    }
                }
                if (!isAdded) {
                    AMLog.debug("Problem while adding the account" + customerName + "in Servicedesk");
                }
            }
        } catch (Exception ex) {
            AMLog.debug("Exception in adding account " + customerName + " in Servicedesk");
            ex.printStackTrace();
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
    }

    /**
     * Sends customerName as both accountName and oldAccountName, and sends loginUrl as given, with
     * no fallback to the name as in addAccountInServicedesk. As with add, the logo images are
     * copied again whenever an accountid comes back.
     */
    public void updateAccountInServicedesk(String customerName, String loginUrl) {

        AMLog.debug("(updateAccountInServicedesk) customerName: " + customerName + ", loginUrl: " + loginUrl);
        PostMethod method = null;
        try {
            if (it360IntegUtil.sdpBaseUrl != null) {
                method = new PostMethod(new StringBuffer(it360IntegUtil.sdpBaseUrl).append("/servlets/AccountServlet").toString());
                method.addParameter("operation", "UpdateAccount");
                method.addParameter("accountName", customerName);
                method.addParameter("oldAccountName", customerName);
                method.addParameter("loginUrl", loginUrl);
                boolean isUpdated = false;
                InputStream respStream = it360IntegUtil.postDataAndGetResponseStream(method);
                if (respStream != null) {
                    Hashtable respHash = it360IntegUtil.getResponseXMLDataAsHash(respStream);
                    AMLog.debug("respHash:" +  respHash);
                    if (!respHash.isEmpty()) {
                        Object tempObj = (String) respHash.get("operationstatus");
                        if (tempObj != null && ((String)tempObj).equals("Success")) {
                            isUpdated = true;
                        }
                        tempObj = (String) respHash.get("accountid");
                        if (tempObj != null) {
                            syncRebrandedImagesInServicedesk(customerName, (String)tempObj);
                        }
                    }
                }
 
                if (!isUpdated) {
                    AMLog.debug("Problem while updating the account" + customerName + "in Servicedesk");
                }
            }
        } catch (Exception ex) {
            AMLog.debug("Exception in updating account " + customerName + " in Servicedesk");
            ex.printStackTrace();
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
    }

    //Returns if the account is deleted in SDP
    public boolean deleteAccountInServicedesk(String customerName) {
        // Stays false on a missing base URL, a null reply, an empty table or an exception.
        boolean isDeleted = false;
        PostMethod method = null;
        try {
            if (it360IntegUtil.sdpBaseUrl != null) {

                method = new PostMethod(new StringBuffer(it360IntegUtil.sdpBaseUrl).append("/servlets/AccountServlet").toString());
                method.addParameter("operation", "DeleteAccount");
                method.addParameter("accountName", customerName);
                InputStream respStream = it360IntegUtil.postDataAndGetResponseStream(method);
                if (respStream != null) {
                    Hashtable respHash = it360IntegUtil.getResponseXMLDataAsHash(respStream);
                    AMLog.debug("respHash:" +  respHash);
                    if (!respHash.isEmpty()) {
                        Object tempObj = (String) respHash.get("operationstatus");
                        if (tempObj != null && ((String)tempObj).equals("Success")) {
                        	isDeleted = true;
                        }
                        // A reply whose message contains "No account found" is also treated as
                        // deleted, so removing an account that is already gone returns true.
                        if (!isDeleted) {
                        	 tempObj = (String) respHash.get("message"); // No account found
                        	 if (tempObj != null && ((String)tempObj).contains("No account found")) {
                             	isDeleted = true;
                             }	
                        }
                        // The account's rebranded images are deleted whenever an accountid comes
                        // back, independent of the status.
                        tempObj = (String) respHash.get("accountid");
                        if (tempObj != null) {
                           deleteRebrandedImagesInServicedesk((String)tempObj);
                        }
                    }
                }
                if (!isDeleted) {
                    AMLog.debug("Problem while deleting the account" + customerName + "in Servicedesk");
                }
            }
        } catch (Exception ex) {
            AMLog.debug("Exception in deleting the account " + customerName + " in Servicedesk");
            ex.printStackTrace();
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
        return isDeleted;
    }
    
    /**
     * Creates siteName under the account customerName, with the technician site association,
     * groups, business rules and SLA parameters each set to "copy". Success is judged only by the
     * boolean from postData, not by parsing the reply.
     */
    public void addSiteInServicedesk(String customerName, String siteName) {
        PostMethod method = null;

        try {
            if (it360IntegUtil.sdpBaseUrl != null) {
               method = new PostMethod(new StringBuffer(it360IntegUtil.sdpBaseUrl).append("/servlets/SiteServlet").toString());
                method.addParameter("operation", "AddSite");
                method.addParameter("accountName", customerName);
                method.addParameter("siteName", siteName);
                method.addParameter("TechSiteAssociationSettings", "copy");
                method.addParameter("GroupsSettings", "copy");
                method.addParameter("BusinessRulesSettings", "copy");
                method.addParameter("SLASettings", "copy");
                boolean isAdded = it360IntegUtil.postData(method);
                if (!isAdded) {
                    AMLog.debug("Problem while adding the account - site:" + customerName + " - " + siteName + " in Servicedesk");
                }
            }
        } catch (Exception ex) {
            AMLog.debug("Exception in adding account " + customerName + " - " + siteName + " in Servicedesk");
            ex.printStackTrace();
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
    }
    
    /**
     * Removes siteName from the account customerName; like addSiteInServicedesk it relies on
     * postData's boolean and only logs a failure.
     */
    public void deleteSiteInServicedesk(String customerName, String siteName) {
        PostMethod method = null;

        try {
            if (it360IntegUtil.sdpBaseUrl != null) {
               method = new PostMethod(new StringBuffer(it360IntegUtil.sdpBaseUrl).append("/servlets/SiteServlet").toString());
                method.addParameter("operation", "DeleteSite");
                method.addParameter("accountName", customerName);
                method.addParameter("siteName", siteName);
                boolean isDeleted = it360IntegUtil.postData(method);
                if (!isDeleted) {
                    AMLog.debug("Problem while deleting the account - site:" + customerName + " - " + siteName + " in Servicedesk");
                }
            }
        } catch (Exception ex) {
            AMLog.debug("Exception in deleting the account " + customerName + " in Servicedesk");
            ex.printStackTrace();
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
    }

    /**
     * Asks the server whether loginName is associated with the account customerName and returns
     * the answer as the string "true" or "false". Both values pass through it360IntegUtil.encode
     * before they are appended to the query string.
     */
    public String getAssociatedAccountRequesters(String customerName,String loginName) {
        
    	AMLog.debug("[IT360-REBRAND-user-account-check] customerName: " + customerName+"loginName:"+loginName);
        try {
            if (it360IntegUtil.sdpBaseUrl != null) {

                StringBuffer syncControlUrl = new StringBuffer(it360IntegUtil.sdpBaseUrl);
                syncControlUrl.append("/msp/servlet/MSPAjaxServlet");
                syncControlUrl.append("?action=is_user_associated_for_account");
                syncControlUrl.append("&accountName=" + it360IntegUtil.encode(customerName));
                syncControlUrl.append("&loginName=" + it360IntegUtil.encode(loginName));
                AMLog.debug("[IT360-REBRAND-user-account-check] syncControlUrl:" + syncControlUrl.toString());

                Properties p = it360IntegUtil.getResponseAsProperties(syncControlUrl.toString());
                AMLog.debug("respProps:" + p);

                // Only an IS_ASSOCIATED value of exactly "true" gives "true"; a missing property,
                // any other text, a missing base URL or an exception all end in "false".
                if (!"true".equals(p.getProperty("IS_ASSOCIATED"))) {
                	AMLog.debug("[IT360-REBRAND-user-account-check] respStream is null or empty");
                	return "false";
                }
                AMLog.debug("is_user_associated_for_account : true");
            	return "true";
            }
        } catch (Exception ex) {
        	AMLog.debug("Exception in getAssociatedAccountRequesters for " + customerName + " in Servicedesk");
            ex.printStackTrace();
        } 
        return "false";
    }
    
   /**
    * Copies the customer's login and header logos into the service desk rebranding folder, under
    * names keyed by the account id. The customer id is looked up from the name. For example,
    * custId 5 and accountId 301 copy Custom_LoginLogo_5.gif to
    * it360Home/servicedesk/customRebrandingDirPath/Custom_LoginLogo_301.gif.
    */
   public void syncRebrandedImagesInServicedesk(String customerName, String accountId) {
    	
    	try	{
    		
    		CustomerManagementAPI custMgmtAPI = CustomerManagementAPI.getInstance();
    		int custId = custMgmtAPI.getCustomerID(customerName);
    		RebrandUtil rbUtil = RebrandUtil.getInstance();
    		
    		String srcIamgeFilePath = rbUtil.getAbsoluteCustomRebrandingDirPath() +File.separator+ "Custom_LoginLogo_" + custId + ".gif";
			File srcFile1 = new File(srcIamgeFilePath);
			// A logo with no file in the source folder is skipped without error.
			if (srcFile1.exists())	{
				InputStream srcStream = new FileInputStream(srcFile1);
				String destIamgeFilePath = RebrandUtil.it360Home + File.separator + "servicedesk" + File.separator + RebrandUtil.customRebrandingDirPath+File.separator + "Custom_LoginLogo_" + accountId + ".gif";
				rbUtil.changeImage(srcStream, destIamgeFilePath);
			}
			
			// An exception while copying the login logo jumps to the catch, so the header logo is
			// then not copied either.
			srcIamgeFilePath = rbUtil.getAbsoluteCustomRebrandingDirPath() +File.separator+ "Custom_HeadLogo_" + custId + ".gif";
			File srcFile2 = new File(srcIamgeFilePath);
			if (srcFile2.exists())	{
				InputStream srcStream = new FileInputStream(srcFile2);
				String destIamgeFilePath = RebrandUtil.it360Home + File.separator + "servicedesk" + File.separator + RebrandUtil.customRebrandingDirPath+File.separator + "Custom_HeadLogo_" + accountId + ".gif";
				rbUtil.changeImage(srcStream, destIamgeFilePath);
			}
    	} catch (Exception ex)	{
    		AMLog.debug("Exception while syncing RebrandedImagesInServicedesk for " + customerName);
            ex.printStackTrace();
    	}
    }
   
   /**
    * Removes the two account-keyed logo files that syncRebrandedImagesInServicedesk writes; files
    * that do not exist are skipped.
    */
   public void deleteRebrandedImagesInServicedesk(String accountId) {
   	
   	try	{
   		
       	// The returned instance is not kept; the paths below use only RebrandUtil's static fields.
       	RebrandUtil.getInstance();
   		
   		String srcIamgeFilePath = RebrandUtil.it360Home + File.separator + "servicedesk" + File.separator + RebrandUtil.customRebrandingDirPath+File.separator + "Custom_LoginLogo_" + accountId + ".gif";
		File srcFile = new File(srcIamgeFilePath);
		if (srcFile.exists())	{
			// The boolean result of delete is ignored, so a file that cannot be removed goes
			// unreported.
			srcFile.delete();
		}
		
		srcIamgeFilePath = RebrandUtil.it360Home + File.separator + "servicedesk" + File.separator + RebrandUtil.customRebrandingDirPath+File.separator + "Custom_HeadLogo_" + accountId + ".gif";
		srcFile = new File(srcIamgeFilePath);
		if (srcFile.exists())	{
			srcFile.delete();
		}	
   	} catch (Exception ex)	{
   		AMLog.debug("Exception while deleting RebrandedImagesInServicedesk for " + accountId);
           ex.printStackTrace();
   	}
   }

}
