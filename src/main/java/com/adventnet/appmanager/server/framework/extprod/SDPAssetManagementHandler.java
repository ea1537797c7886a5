/*
 * Mirrors monitored objects into the service desk's asset list. handle receives an added or
 * deleted event as a map, filters it and calls the add or delete methods, which post form requests
 * to the asset servlet. Adding first posts the asset type and then the asset itself, after mapping
 * prefixed category and type names to the names that are sent. handle sets the static
 * IT360IntegUtil reference that the other methods read, so it must run before they are called
 * directly. One PostMethod field is reused by each request in turn and released in each finally
 * block; errors are logged and swallowed.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.OEMUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.httpclient.methods.PostMethod;

public class SDPAssetManagementHandler{
	
	private static SDPAssetManagementHandler sdpAssetMgmtHandler = null;
                	
    /**
     * Holds the current request; addAssetType, addAssetInSDP and deleteAssetInSDP each overwrite
     * it and release it in their finally block.
     */
    private PostMethod method = null;
    
    /**
     * Set by handle and read by every post method, which therefore needs handle to have run first.
     */
    private static IT360IntegUtil it360IntegUtil = null;
	

    /**
     * Acts only when the event map is non-empty, the integration is configured and the REST API is
     * not enabled; otherwise it returns before reading the event.
     */
    public void handle(HashMap arg) {

    	AMLog.debug("SDPAssetManagementHandler Update called " + arg);

        try {
        	final HashMap evtProperties = arg;
        	SDPIntegConfig sdpIntegConfig = SDPIntegConfig.getInstance();
        	if (evtProperties.isEmpty() || !sdpIntegConfig.isSDPConfigured() || sdpIntegConfig.isRestApiEnabled())	{
        		return;
        	}
        	
        	it360IntegUtil = IT360IntegUtil.getInstance();
            String eventType = (String)evtProperties.get("EventType");
            String ammoName = (String)evtProperties.get("AMMObjectName");
            // Type names to skip come from a comma-separated OEM string; split does not trim, so
            // entries must match ammoType exactly, spaces included.
            ArrayList excludeTypeArr = new ArrayList(Arrays.asList(OEMUtil.getOEMString("it360.integ.assets.withSDP.excludedTypes").split(",")));
            if (eventType.equals("Added"))  {
            	
            	String ammoId = (String)evtProperties.get("AMMObjectID");
            	String ammoCategory = "";
            	String ammoType = "";
            	if (ammoId != null && ! ammoId.equals(""))	{
            		// ammoId must be numeric; a non-numeric id throws and ends the handling in the
            		// catch below.
            		Properties props = it360IntegUtil.getAMMOCategoryAndType(Integer.parseInt(ammoId));
                	AMLog.debug("sdpassetmgmthandler props :" + props);
                	if (props != null && ! props.isEmpty())	{
                		ammoCategory = props.getProperty("ammoCategory", "");
                		ammoType = props.getProperty("ammoType", "");
                	}
            	}
            	
            	// An add needs a name, a category and a type, and the type must not be excluded;
            	// if the id lookup found nothing, category and type stay empty and nothing is
            	// sent.
            	if (! ammoName.equals("") && ! ammoType.equals("") && ! ammoCategory.equals("") && ! excludeTypeArr.contains(ammoType)) {
            		// On the MSP admin server an asset must carry both a customer and a site name;
            		// without both the event is dropped.
            		if (EnterpriseUtil.isIt360MSPAdminServer)	{
            			String custName = (String)evtProperties.get("AMMObjectCustomerName");
            			String siteName = (String)evtProperties.get("AMMObjectSiteName");
            			if (custName != null && siteName != null && ! custName.equals("") && ! siteName.equals(""))	{
            				addAssetInSDP(ammoName, ammoCategory, ammoType, custName, siteName);
            			}
            		} else	{
            			// The category is passed as assetType and the type as productName;
            			// addAssetInSDP maps both before sending.
            			addAssetInSDP(ammoName, ammoCategory, ammoType);
            		}
                }
            } else if (eventType.equals("Deleted"))   {
            	// Deletion applies no category or exclusion filter, only the same customer and
            	// site requirement on the MSP admin server.
            	if (EnterpriseUtil.isIt360MSPAdminServer)	{
            		String custName = (String)evtProperties.get("AMMObjectCustomerName");
        			String siteName = (String)evtProperties.get("AMMObjectSiteName");
        			if (custName != null && ! custName.equals("") && siteName != null && ! siteName.equals(""))	{
        				deleteAssetInSDP(ammoName, custName, siteName);
        			}	
            	} else	{
            		deleteAssetInSDP(ammoName);
            	}
            	
            }
        
        } catch (Exception ex) {

        	ex.printStackTrace();
        }

    }
    
    /**
     * Passes null account and site, which are added to the request only when isIt360MSPEdition is
     * set.
     */
    public void addAssetInSDP (String assetName, String assetType, String productName)	{
    	addAssetInSDP (assetName, assetType, productName, null, null);
    }
    
    public void addAssetInSDP (String assetName, String assetType, String productName, String accountName, String siteName)	{
    	 AMLog.debug(" (addAssetInSDP) going to add the asset : " + assetName + ", assetType : " + assetType + " ,productName : " + productName + ", accountName : " + accountName + ", siteName : " + siteName);
         try {
        	 AMLog.debug("it360IntegUtil.sdpBaseUrl? " + it360IntegUtil.sdpBaseUrl);
        	 ArrayList allowCatArr = new ArrayList(Arrays.asList(OEMUtil.getOEMString("it360.integ.assets.withSDP.allowedCategory").split(",")));
             if (it360IntegUtil.sdpBaseUrl == null) {
             	return;
             }
             
             // Strips the 10-character "OpManager-" or 7-character "OpStor-" prefix before the
             // allow-list check; for example, "OpManager-Servers" becomes "Servers".
             if (assetType.startsWith("OpManager-")) {
             	assetType = assetType.substring(10, assetType.length());
             }
             
             if (assetType.startsWith("OpStor-")) {
             	assetType = assetType.substring(7, assetType.length());
             }
             
             // Only categories listed in the OEM allowedCategory string go on; the check uses the
             // stripped name, so the list must hold "Servers" rather than "Workstation".
             if (! allowCatArr.contains(assetType))	{
             		return;
             }
             // Renamed after the allow check, so "OpManager-Servers" is sent as asset type
             // "Workstation".
             if (assetType.equals("Servers")) {
             	assetType = "Workstation";
              }
        			
             if (productName.equals("Node"))  {
            	 productName = "";
             } 
             // Keeps the text between the first and last hyphen, or everything after the only
             // hyphen: "OpManager-Windows-2008" gives "Windows" and "OpManager-Linux" gives
             // "Linux". The OpStor branch does the same.
             if (productName.contains("OpManager-")) {
      			int startIndex = productName.indexOf("-");
      			int lastIndex = productName.lastIndexOf("-");
      			if (lastIndex > startIndex) {
      				productName = productName.substring(startIndex + 1, lastIndex);
      			}
      			else	{
      				productName = productName.substring(startIndex + 1);
      			}
               } else if (productName.contains("OpStor-")) 	{
      			int startIndex = productName.indexOf("-");
      			int lastIndex = productName.lastIndexOf("-");
      			if (lastIndex > startIndex) {
      				productName = productName.substring(startIndex + 1, lastIndex);
      			}
      			else	{
      				productName = productName.substring(startIndex + 1);
      			}
      		} 
        			  
             
                 // Posts the asset type before the asset; a failure there is only logged, so the
                 // asset is sent anyway. addAssetType releases the shared method field before the
                 // next line reassigns it.
                 addAssetType (assetType, "Asset", "IT");
                 
                 method = new PostMethod(new StringBuffer(it360IntegUtil.sdpBaseUrl).append("/servlets/AssetServlet").toString());
                 method.addParameter("operation", "SaveAsset");
                 method.addParameter("assetName", assetName);
                 method.addParameter("assetType", assetType);
                 method.addParameter("productName", productName);
                 // Account and site are added only in the MSP edition; other editions send name,
                 // type and product alone.
                 if (EnterpriseUtil.isIt360MSPEdition)	{
                	 method.addParameter("accountName", accountName);
                     method.addParameter("siteName", siteName);
                 }
                 boolean isAdded = it360IntegUtil.postData(method);
                 if (!isAdded) {
                     AMLog.debug("Problem while adding the asset" + assetName + " in Servicedesk");
                 }
         } catch (Exception ex) {
             AMLog.debug("Exception in adding asset " + assetName + " in Servicedesk");
             ex.printStackTrace();
         } finally {
             if (method != null) {
                 method.releaseConnection();
             }
         }
    } 
    
    /**
     * Sends SaveAssetType with the given name, type and category; addAssetInSDP always passes type
     * "Asset" and category "IT".
     */
    public void addAssetType(String assetTypeName, String sdpType, String sdpCategory) {
       
   	 AMLog.debug("(addAssetInSDP) going to add the asset type : " +assetTypeName );
       try {
           if (it360IntegUtil.sdpBaseUrl != null) {
               

               method = new PostMethod(new StringBuffer(it360IntegUtil.sdpBaseUrl).append("/servlets/AssetServlet").toString());
               method.addParameter("operation", "SaveAssetType");
               method.addParameter("typeName", assetTypeName);
               method.addParameter("type", sdpType);
               method.addParameter("category", sdpCategory);

               boolean isAdded = it360IntegUtil.postData(method);
               if (!isAdded) {
                   AMLog.debug("Problem while adding the asset type " + assetTypeName + " in Servicedesk");
               }
           }
       } catch (Exception ex) {
           AMLog.debug("Exception in adding asset type " + assetTypeName + " in Servicedesk");
           ex.printStackTrace();
       } finally {
           if (method != null) {
               method.releaseConnection();
           }

       }
   } 
    
    public void deleteAssetInSDP(String assetName)	{
    	deleteAssetInSDP(assetName, null, null);
    }
    
   /**
    * Deletes by asset name, adding account and site in the MSP edition as addAssetInSDP does; the
    * outcome is only logged.
    */
   public void deleteAssetInSDP(String assetName, String accountName, String siteName) {
       
   	 AMLog.debug("(deleteAssetInSDP) going to delete the asset : " + assetName + ",  accountName : " + accountName + ", siteName : " + siteName);
       try {
           if (it360IntegUtil.sdpBaseUrl != null) {
               method = new PostMethod(new StringBuffer(it360IntegUtil.sdpBaseUrl).append("/servlets/AssetServlet").toString());
               method.addParameter("operation", "DeleteAsset");
               method.addParameter("assetName", assetName);
               if (EnterpriseUtil.isIt360MSPEdition)	{
                	 method.addParameter("accountName", accountName);
                     method.addParameter("siteName", siteName);
                 }
               boolean isDeleted = it360IntegUtil.postData(method);
               if (!isDeleted) {
                   AMLog.debug("Problem while deleting the asset" + assetName + " in Servicedesk");
               }
           }
       } catch (Exception ex) {
           AMLog.debug("Exception in adding asset " + assetName + " in Servicedesk");
           ex.printStackTrace();
       } finally {
           if (method != null) {
               method.releaseConnection();
           }

       }
   } 
}
