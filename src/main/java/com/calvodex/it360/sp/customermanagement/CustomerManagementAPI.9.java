package com.calvodex.it360.sp.customermanagement;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.reporting.ReportUtilities;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class CustomerManagementAPI
{	
	/**
	 * Builds one row map per customer in sortedCustomers, where the key is the id and the value is
	 * the name. The result is keyed by customer id. Each customer's resource ids are widened with
	 * its BSG ids before counting.
	 */
	private static Hashtable getAllCustomerDeviceCount(LinkedHashMap sortedCustomers, ArrayList<String> typeList, HttpServletRequest request, String fetchResIdFor, Properties bsgProps,int parentId){
	
		String customerId = "", customerName = "";
        String methodName = "";
        String className = "";
           String apiKey = "";
           String loggedUserName = "";
	       
	       String totalCustSLA = "0";
	       String violatedCustSLA = "0";
	      HashMap<String, String> totalSLAs = new HashMap<String, String>();
	      HashMap<String, String> violatedSLAs = new HashMap<String, String>();
 	      boolean showSLAColumn = false;
 	      String resellerName = "";
 	      Properties slaProps = new Properties();
 	      ResultSet rs =null;
 	      String query1 = "select VALUE from AM_GLOBALCONFIG where NAME='it360.customersummary.show.sla'";
 	      boolean showSLAConfigValue = false;
 	      try 
 	      {
 			 rs = AMConnectionPool.executeQueryStmt(query1);
 			 if(rs.next()){
 				// A missing row, a failed query, or any value other than "true" (any case) leaves
 				// the SLA column off.
 				showSLAConfigValue = "true".equalsIgnoreCase(rs.getString("VALUE")) ? true : false;
 			}
 		  }
 		   catch (Exception e) {
 			   e.printStackTrace();
 		   }finally{
 				AMConnectionPool.closeStatement(rs);
 			}
 		    // showSLAColumn is set before the reflective load. If that load throws, the column is
 		    // still shown, the SLA maps stay empty, and constructObject falls back to "0".
 		    if(showSLAConfigValue){
 				showSLAColumn = true;
 				try{
 					className = "com.adventnet.it360.IT360Util";
 					methodName  = "getSLACountDetails";
 					Class it360Class = Class.forName(className);
 					Method it360Method= it360Class.getMethod(methodName, new Class[]{HttpServletRequest.class});
 					// getSLACountDetails is resolved at runtime and invoked as a static method.
 					// The class argument passed as the target is ignored for static methods.
 					Object returnFromMethod = it360Method.invoke(it360Class, new Object[]{request});
 				    slaProps = (Properties)returnFromMethod;
 				     totalSLAs = (HashMap)(HashMap)slaProps.get("totalCount");
 				    violatedSLAs = (HashMap)slaProps.get("violationCount");
 				}catch(Exception ex){
 					ex.printStackTrace();

 				}
 			} 	
 	      
        apiKey = request.getParameter("apikey");
		loggedUserName = getCurrentUser(apiKey);
		Set customerSet = sortedCustomers.keySet();
		Iterator customerItr = customerSet.iterator();
		   
		 ArrayList<String> countList = null;

		HashMap siteHash = new HashMap();
		HashMap<String,ArrayList<ArrayList<String>>> customerHash1 = new HashMap<String,ArrayList<ArrayList<String>>>();
		HashMap<String,ArrayList<ArrayList<String>>> customerHash = new HashMap<String,ArrayList<ArrayList<String>>>();
		Hashtable alarmMap = null;
		Hashtable alarmCount = null;
		Hashtable <String,HashMap<String,ArrayList<ArrayList<String>>> >finalHashToBeSentToClient = new Hashtable<String,HashMap<String,ArrayList<ArrayList<String>>> >();
	
		while(customerItr.hasNext()){
			 customerId = (String)customerItr.next();
			 customerName = (String)sortedCustomers.get(customerId);
			
			 
			 // customerId must be a numeric string. parseInt is outside any try, so a non-numeric
			 // key throws to the caller. An empty reseller name is shown as "-".
			 resellerName = getResellerName(Integer.parseInt(customerId));
			 if(resellerName.equals("")){
				 resellerName = "-";
			 }
			 
        Vector resIdsVec = new Vector();
            resIdsVec = filterCustBasedResourceIds(customerId,loggedUserName);
            CustomerManagementAPI api = getInstance();
            boolean showAllBSGs = api.isUserPermittedToSeeAllBSG(loggedUserName,customerId+"");
            if(showAllBSGs && bsgProps.isEmpty())
            {
                 bsgProps = api.getAllBSGProps(customerId+"",loggedUserName);
                 
                 if(EnterpriseUtil.isIt360MSPAdminServer){
                 totalCustSLA = totalSLAs.get(customerId);
                 violatedCustSLA = violatedSLAs.get(customerId);
                 }
            }
            if (!bsgProps.isEmpty())
            {
                 Enumeration enum1 = bsgProps.keys();
                    while(enum1.hasMoreElements())
                      {
                       String tempBSGID = (String) enum1.nextElement();
                       resIdsVec.add(tempBSGID);
                      }
             }
             // After the first customer, bsgProps is emptied. A caller-supplied bsgProps therefore
             // applies only to the first customer in sortedCustomers. Each later customer loads
             // its own BSGs, and only when the user may see all of them.
             bsgProps = new Properties();
             customerHash1 = new HashMap<String,ArrayList<ArrayList<String>>>();
             customerHash =  new HashMap<String,ArrayList<ArrayList<String>>>();
		     // Customers pass -1 as parent id. A fresh customerHash per customer keeps each entry
		     // holding only that customer's rows.
		     customerHash1 =	constructObject(resIdsVec,fetchResIdFor,customerName,-1,customerHash,Integer.parseInt(customerId),resellerName,showSLAColumn,slaProps,customerName);
		     alarmCount = new Hashtable();
			finalHashToBeSentToClient.put(customerId, customerHash1);
		 }
		return finalHashToBeSentToClient;
	

} 
	/**
	 * For every customer visible to the user, sorted by name, builds the rows of each site or BSG
	 * of that customer. The rows are keyed by customer id. SLA values are never loaded here, so
	 * the SLA rows are always "0" and the reseller row is "".
	 */
	private static Hashtable getAllSiteDeviceCount(ArrayList<String> typeList, HttpServletRequest request, String fetchResIdFor, Properties bsgProps,int parentId, int customerID){
	
		String siteId = "", siteName = "";
       String apiKey = "";
          String loggedUserName = "";

          apiKey = request.getParameter("apikey");
		        	
			loggedUserName = getCurrentUser(apiKey);
			Properties customerProps = getAllCustomerProps(loggedUserName);
			Properties custCloneProps = new Properties();
		    custCloneProps = (Properties)customerProps.clone();
		    LinkedHashMap sortedCustomers1 = FaultUtil.sortPropertiesByValue(custCloneProps);
		    
		    String totalCustSLA = "0";
		       String violatedCustSLA = "0";
		       HashMap<String, String> totalSLAs = new HashMap<String, String>();
		       HashMap<String, String> violatedSLAs = new HashMap<String, String>();
	     	      boolean showSLAColumn = false;
	     	      String resellerName = "";
	     	      Properties slaProps = new Properties();
	     	     
	     	      Set customerSet1 = sortedCustomers1.keySet();
		      Iterator customerItr1 = customerSet1.iterator(); 
		    
			 ArrayList<String> countList = null;
			  HashMap<String,ArrayList<ArrayList<String>>> siteHash = new HashMap<String,ArrayList<ArrayList<String>>>();
			HashMap<String,ArrayList<ArrayList<String>>> siteHash1 = new HashMap<String,ArrayList<ArrayList<String>>>();
			Hashtable alarmMap = null;
			Hashtable <String,HashMap<String,ArrayList<ArrayList<String>>> >finalHashToBeSentToClient = new Hashtable<String,HashMap<String,ArrayList<ArrayList<String>>> >();
		      while(customerItr1.hasNext()){
		    	  
		    	  String customerId1 = (String)customerItr1.next();
		    	  String customerName1 = (String)sortedCustomers1.get(customerId1);
		    	
			LinkedHashMap sortedSiteMap = null;
			Set siteSet = null;
			Iterator siteItr = null;
			
        Vector resIdsVec = new Vector();
        if(fetchResIdFor.equalsIgnoreCase("site") || fetchResIdFor.equalsIgnoreCase("bsg"))
        {
        	resIdsVec = filterSiteBasedResourceIds(customerId1,new Vector());
             if( fetchResIdFor.equalsIgnoreCase("bsg")) resIdsVec.add(customerId1);
        }

        
		if(fetchResIdFor.equalsIgnoreCase("site")){
		Properties siteProps = getAllSiteProps(customerId1+"",loggedUserName);
		sortedSiteMap = FaultUtil.sortPropertiesByValue(siteProps);;
		siteSet = sortedSiteMap.keySet();
		siteItr = siteSet.iterator();
		}else if(fetchResIdFor.equalsIgnoreCase("bsg")){
		
		CustomerManagementAPI api = getInstance();
            boolean showAllBSGs = api.isUserPermittedToSeeAllBSG(loggedUserName,customerId1+"");
            if(showAllBSGs)
            {
                 Properties bsgProps1 = api.getAllBSGProps(customerId1+"",loggedUserName);
                 sortedSiteMap = FaultUtil.sortPropertiesByValue(bsgProps1);;
        		siteSet = sortedSiteMap.keySet();
        		siteItr = siteSet.iterator();
            }
		}
		siteHash1 = new HashMap<String,ArrayList<ArrayList<String>>>();
		siteHash = new HashMap<String,ArrayList<ArrayList<String>>>();
		// siteItr stays null when fetchResIdFor is neither "site" nor "bsg", or when the user may
		// not see all BSGs. The customer is then stored with an empty map.
		if(siteItr != null){
		while(siteItr.hasNext()){
			 siteId = (String)siteItr.next();
			 siteName = (String)sortedSiteMap.get(siteId);
			 Vector siteResIdsVec = new Vector();
			 if(fetchResIdFor.equalsIgnoreCase("site") || fetchResIdFor.equalsIgnoreCase("bsg"))
		        {
		        	 siteResIdsVec = filterSiteBasedResourceIds(siteId,new Vector());
		             // For BSGs, the BSG id itself is added so it enters the count condition and
		             // the alert lookup.
		             if( fetchResIdFor.equalsIgnoreCase("bsg")) siteResIdsVec.add(siteId);
		        }
        	 
			 // All sites of one customer share siteHash, so siteHash1 ends up holding every site
			 // of that customer, keyed by site id.
			 siteHash1 = constructObject(siteResIdsVec, fetchResIdFor, siteName,Integer.parseInt(customerId1),siteHash,Integer.parseInt(siteId),resellerName,showSLAColumn,slaProps,customerName1);
		     alarmMap = DBUtil.getAlertCountDetails(new ArrayList(siteResIdsVec));

			}
		}
				finalHashToBeSentToClient.put(customerId1, siteHash1);
	}
		      return finalHashToBeSentToClient;
}
	/**
	 * Same as getAllSiteDeviceCount, but only for the customer named by the "customerId" request
	 * parameter. That value must be numeric once any site is found.
	 */
	private static Hashtable getAllSiteDeviceCountForSingleCustomer(ArrayList<String> typeList, HttpServletRequest request, String fetchResIdFor, Properties bsgProps,int parentId, String customerName){
		
         String customerIDString = "";
         
	       
	       String totalCustSLA = "0";
	       String violatedCustSLA = "0";
	      HashMap<String, String> totalSLAs = new HashMap<String, String>();
	      HashMap<String, String> violatedSLAs = new HashMap<String, String>();
	      boolean showSLAColumn = false;
	      String resellerName = "";
	      Properties slaProps = new Properties();
	      
          String apiKey = request.getParameter("apikey");
		    String loggedUserName = getCurrentUser(apiKey);
		    	      
			 ArrayList<String> countList = null;
			 HashMap<String,ArrayList<ArrayList<String>>> siteHash = new HashMap<String,ArrayList<ArrayList<String>>>();
			HashMap<String,ArrayList<ArrayList<String>>> siteHash1 = new HashMap<String,ArrayList<ArrayList<String>>>();
			Hashtable alarmMap = null;
			
			String customerId = request.getParameter("customerId");
	    	  String customerId1 = customerId;
	    	  String customerName1 = customerName;
	    	 customerIDString  = parentId+"";;
	    	 
			LinkedHashMap sortedSiteMap = null;
			Set siteSet = null;
			Iterator siteItr = null;
			
      Vector resIdsVec = new Vector();
      if(fetchResIdFor.equalsIgnoreCase("site") || fetchResIdFor.equalsIgnoreCase("bsg"))
      {
      	resIdsVec = filterSiteBasedResourceIds(customerId1,new Vector());
           if( fetchResIdFor.equalsIgnoreCase("bsg")) resIdsVec.add(customerId1);
      }

      
		if(fetchResIdFor.equalsIgnoreCase("site")){
		Properties siteProps = getAllSiteProps(customerId1,loggedUserName);
		sortedSiteMap = FaultUtil.sortPropertiesByValue(siteProps);;
		siteSet = sortedSiteMap.keySet();
		siteItr = siteSet.iterator();
		}else if(fetchResIdFor.equalsIgnoreCase("bsg")){
		
		CustomerManagementAPI api = getInstance();
          boolean showAllBSGs = api.isUserPermittedToSeeAllBSG(loggedUserName,customerId1);
          if(showAllBSGs)
          {
               Properties bsgProps1 = api.getAllBSGProps(customerId1,loggedUserName);
               sortedSiteMap = FaultUtil.sortPropertiesByValue(bsgProps1);;
        		siteSet = sortedSiteMap.keySet();
        		siteItr = siteSet.iterator();
          }
		}
		if(siteItr != null){
		while(siteItr.hasNext()){
			 String siteId = (String)siteItr.next();
			 String siteName = (String)sortedSiteMap.get(siteId);
			 Vector siteResIdsVec = new Vector();
			 if(fetchResIdFor.equalsIgnoreCase("site") || fetchResIdFor.equalsIgnoreCase("bsg"))
		        {
		        	 siteResIdsVec = filterSiteBasedResourceIds(siteId,new Vector());
		             if( fetchResIdFor.equalsIgnoreCase("bsg")) siteResIdsVec.add(siteId);
		        }
        	 
			 siteHash1 = constructObject(siteResIdsVec, fetchResIdFor, siteName,Integer.parseInt(customerId1),siteHash,Integer.parseInt(siteId),resellerName,showSLAColumn,slaProps,customerName1);
		      
			}
		}
		    	 Hashtable<String,Hashtable<String,HashMap<String,ArrayList<ArrayList<String>>> > > finalHashLatest = new Hashtable<String,Hashtable<String,HashMap<String,ArrayList<ArrayList<String>>> > >();
		 Hashtable <String,HashMap<String,ArrayList<ArrayList<String>>> >finalHashToBeSentToClient = new Hashtable<String,HashMap<String,ArrayList<ArrayList<String>>> >();
		 // finalHashLatest is created empty just above, so the else branch always runs. The result
		 // always holds exactly one entry, customerId1 mapped to siteHash1.
		 if(finalHashLatest.containsKey(customerId1)){
			 finalHashToBeSentToClient = finalHashLatest.get(customerId1);
			 finalHashToBeSentToClient.put(customerId1,siteHash1);
		 }else{
			 finalHashToBeSentToClient = new Hashtable<String,HashMap<String,ArrayList<ArrayList<String>>> >();
				// Hashtable rejects null keys, so a request without a customerId parameter cannot
				// be stored here.
				finalHashToBeSentToClient.put(customerId1, siteHash1);
		 }
		 return finalHashToBeSentToClient; 
}
	
/**
 * Appends to siteHash under siteOrCustId, in this order. First a header row: name, type, dashboard
 * URL, parent id, and the customer name for sites and BSGs. Next come four service rows of [count,
 * name, URL], then the alert rows, then total and violated SLA rows, and last a reseller row.
 */
public static HashMap constructObject(Vector siteOrCustomerResIdsVec, String fetchResIdFor, String siteOrCustomerName, int parentIdOrCustId,HashMap siteHash,int siteOrCustId, String resellerName, boolean showSLAColumn, Properties slaProps,String customerName) {
		
		String condition = ReportUtilities.getCondition("MO.RESOURCEID",siteOrCustomerResIdsVec);
		
		Hashtable alarmMap = DBUtil.getAlertCountDetails(new ArrayList(siteOrCustomerResIdsVec));
		// Each UNION ALL branch is a COUNT(*) without GROUP BY, so each always returns one row,
		// zero included. The result is always four rows: Servers, Applications, NETWORKS, STORAGE.
		// SAN resources are split between NETWORKS and STORAGE by the OpManager- or OpStor-
		// subgroup prefix. Unmanaged nodes and OpManager-Interface are excluded from all four.
		String query = "select COUNT(*) as COUNT,'Servers' as SERVICENAME, '/showresource.do?method=showResourceTypesAll&group=All&viewmontype=All&oldtab=2' as URLTOBELOADED from AM_ManagedResourceType as MR,"
       + "AM_ManagedObject as MO where MR.RESOURCETYPE=MO.TYPE and "+condition+" and MR.RESOURCEGROUP IN ('SYS','VIR') AND MR.SUBGROUP <> 'OpManager-Interface'"
       + " and MO.RESOURCEID not in (select RESID from AM_UnManagedNodes) UNION ALL"
       + " select COUNT(*) as COUNT,'Applications' as SERVICENAME, '/showresource.do?method=showResourceTypesAll&group=All&viewmontype=All&oldtab=3' as URLTOBELOADED"
       + " from AM_ManagedResourceType as MR,AM_ManagedObject as MO where "
       + "MR.RESOURCETYPE=MO.TYPE and  "+condition+" and MR.RESOURCEGROUP NOT IN ('SYS','NWD','SAN','NET','HAI','VIR') AND MR.SUBGROUP <> 'OpManager-Interface'"
       +" and MO.RESOURCEID not in (select RESID from AM_UnManagedNodes) UNION ALL"
       + " select COUNT(*) as COUNT,'NETWORKS' as SERVICENAME, '/showIT360Tile.do?TileName=IT360.Networks' as URLTOBELOADED  from AM_ManagedResourceType as MR,"
       + "AM_ManagedObject as MO where MR.RESOURCETYPE=MO.TYPE and  "+condition+" and MR.RESOURCEGROUP IN ('NWD','SAN') AND SUBGROUP like 'OpManager-%' AND MR.SUBGROUP <> 'OpManager-Interface'"
       +" and MO.RESOURCEID not in (select RESID from AM_UnManagedNodes) UNION ALL "
       + "select COUNT(*)as COUNT, 'STORAGE' as SERVICENAME, '/showIT360Tile.do?TileName=IT360.SAN' as URLTOBELOADED  from AM_ManagedResourceType as MR,AM_ManagedObject as MO where"
       + " MR.RESOURCETYPE=MO.TYPE and  "+condition+" and MR.RESOURCEGROUP IN ('SAN') AND SUBGROUP like 'OpStor-%' AND MR.SUBGROUP <> 'OpManager-Interface'"
       +" and MO.RESOURCEID not in (select RESID from AM_UnManagedNodes)";
               
		ResultSet rs = null;
     
		   try
           { 
			 rs = AMConnectionPool.executeQueryStmt(query);
             ArrayList<String> monitorDetails = new ArrayList<String>();
             ArrayList<ArrayList<String>> monitorDetails1 = new ArrayList<ArrayList<String>>();
             String siteDashBoardID = "";
             monitorDetails.add(siteOrCustomerName);
             if(fetchResIdFor.equalsIgnoreCase("customer")){
				 monitorDetails.add("Customer");
 				 monitorDetails.add("/MyPage.do?method=viewDashBoard&forpage=1&selectedTab=0&selectedpageid=4");
 				 // The customer header always carries "-1" and has no fifth entry, unlike the site
 				 // and BSG headers.
 				 monitorDetails.add("-1");
             }
             else if(fetchResIdFor.equalsIgnoreCase("site")){
            	 
        		 siteDashBoardID = getSiteDashBoardId();
			      monitorDetails.add("Site");
				 // An empty siteDashBoardID, when no config row exists, leaves selectedpageid
				 // blank in this URL.
				 monitorDetails.add("/MyPage.do?method=viewDashBoard&forpage=1&selectedpageid="+siteDashBoardID+"&selectedTab=0");
				 monitorDetails.add(parentIdOrCustId+"");
				 monitorDetails.add(customerName);

			 }else if(fetchResIdFor.equalsIgnoreCase("bsg")){
			      monitorDetails.add("BSG");
				 monitorDetails.add("/showapplication.do?method=showApplication&haid="+siteOrCustId);
				 monitorDetails.add(parentIdOrCustId+"");
				 monitorDetails.add(customerName);
			 }
             monitorDetails1.add(monitorDetails);
             // The id is an int, so siteHash gets an Integer key by autoboxing even where callers
             // declare String keys. Look entries up with an Integer. This put also replaces any
             // list left by an earlier call for the same id, so every later step appends to this
             // header row.
             siteHash.put(siteOrCustId, monitorDetails1);
             while(rs.next()){
            	 monitorDetails = new ArrayList<String>();;
            	 monitorDetails1 = new ArrayList<ArrayList<String>>();
            	 String count = rs.getString("COUNT");
            	 String serviceName = rs.getString("SERVICENAME");
            	 String urlToBeLoaded = rs.getString("URLTOBELOADED");
            	  // On the MSP admin server, network and storage rows link to the enterprise
            	  // tiles.
            	  if("NETWORKS".equalsIgnoreCase(serviceName) && EnterpriseUtil.isIt360MSPAdminServer)
                      urlToBeLoaded = "/showIT360Tile.do?TileName=IT360.EnterpriseNetworks";

                  if("STORAGE".equalsIgnoreCase(serviceName) && EnterpriseUtil.isIt360MSPAdminServer)
                      urlToBeLoaded = "/showIT360Tile.do?TileName=IT360.EnterpriseSAN";					
				
                  // For BSGs every service row links to the BSG page. This runs after the MSP URL
                  // swaps, so it overrides them.
                  if(fetchResIdFor.equalsIgnoreCase("bsg")){
                      urlToBeLoaded = "/showapplication.do?method=showApplication&haid="+siteOrCustId;
 				 }
            	 monitorDetails.add(count);
            	 monitorDetails.add(serviceName);
            	 monitorDetails.add(urlToBeLoaded);				
				
				if(siteHash.containsKey(siteOrCustId)){
	  	        	   monitorDetails1 = (ArrayList<ArrayList<String>>)siteHash.get(siteOrCustId); 
	  	               monitorDetails1.add(monitorDetails);
	  	           }else{
	  	        	   monitorDetails1 = new ArrayList<ArrayList<String>>();
  	         		   monitorDetails1.add(monitorDetails);
  	            	 
	  	           }
            	 siteHash.put(siteOrCustId,monitorDetails1);
              }

		   int aSize  = alarmMap.size();
		   // rows in the order Critical, Warning, Clear
		   for(int j=0;j<aSize;j++){
			   	 monitorDetails = new ArrayList<String>();;
            	 monitorDetails1 = new ArrayList<ArrayList<String>>();
            	 if(j==0){
            		 monitorDetails.add((String)alarmMap.get("Critical"));
            		 monitorDetails.add("Critical");
            		 monitorDetails.add("/fault/AlarmView.do?displayName=All+Alerts&viewId=Alerts.1&header=All+Alerts-Critical");
            	 }
            	 if(j==1){
            		 monitorDetails.add((String)alarmMap.get("Warning"));
            		 monitorDetails.add("Warning");
            		 monitorDetails.add("/fault/AlarmView.do?displayName=All+Alerts&viewId=Alerts.14&header=All+Alerts-Warning");
            	 }
            	 if(j==2){
            		 monitorDetails.add((String)alarmMap.get("Clear"));
            		 monitorDetails.add("Clear");
            		 monitorDetails.add("/fault/AlarmView.do?displayName=All+Alerts&viewId=Alerts.15&header=All+Alerts-Clear");
            	 }
            	 if(siteHash.containsKey(siteOrCustId)){
    	  	        	   monitorDetails1 = (ArrayList<ArrayList<String>>)siteHash.get(siteOrCustId); 
    	  	               monitorDetails1.add(monitorDetails);
    	  	           }else{
    	  	        	   monitorDetails1 = new ArrayList<ArrayList<String>>();
      	         		   monitorDetails1.add(monitorDetails);
      	            	 
    	  	           }
            	 siteHash.put(siteOrCustId,monitorDetails1);
              }
			   
			 monitorDetails = new ArrayList<String>();;
        	 monitorDetails1 = new ArrayList<ArrayList<String>>();
        	 ArrayList monitorDetails2 = new ArrayList();
        	 monitorDetails1 = new ArrayList<ArrayList<String>>();
			   if(showSLAColumn){
				   String totalCustSLA = "0";
				    String violatedCustSLA = "0";
				    HashMap<String, String> totalSLAs = new HashMap<String, String>();
				    HashMap<String, String> violatedSLAs = new HashMap<String, String>();
				   if(slaProps != null && !slaProps.isEmpty()){
					    totalSLAs = (HashMap)(HashMap)slaProps.get("totalCount");
						totalCustSLA = totalSLAs.get(siteOrCustId);
						violatedSLAs = (HashMap)slaProps.get("violationCount");
						violatedCustSLA = violatedSLAs.get(siteOrCustId);
				    }
					 // A missing SLA entry leaves the variable null, and null + "" becomes the
					 // text "null", not "0".
					 monitorDetails.add(totalCustSLA+"");
					 monitorDetails2.add(violatedCustSLA+"");
				}
				else{
					 monitorDetails.add("0");
					 monitorDetails2.add("0");
				}
				
				 // These second entries are the literal labels "totalCustSLA" and
				 // "violatedCustSLA", not the variables' values.
				 monitorDetails.add("totalCustSLA");
				 monitorDetails.add("/showBussiness.do?method=generateApplicationAvailablity");
				 monitorDetails2.add("violatedCustSLA");
				 monitorDetails2.add("/showBussiness.do?method=generateApplicationAvailablity");
				
			 
			 if(siteHash.containsKey(siteOrCustId)){
	  	        	   monitorDetails1 = (ArrayList<ArrayList<String>>)siteHash.get(siteOrCustId); 
	  	               monitorDetails1.add(monitorDetails);
	  	               monitorDetails1.add(monitorDetails2);
	  	           }else{
	  	        	   monitorDetails1 = new ArrayList<ArrayList<String>>();
	  	        	   monitorDetails1.add(monitorDetails);
	  	        	   monitorDetails1.add(monitorDetails2);
	  	           }
			 siteHash.put(siteOrCustId,monitorDetails1);

		     monitorDetails = new ArrayList<String>();;
        	 monitorDetails1 = new ArrayList<ArrayList<String>>();
			   monitorDetails.add(resellerName);
			   if(siteHash.containsKey(siteOrCustId)){
	  	        	   monitorDetails1 = (ArrayList<ArrayList<String>>)siteHash.get(siteOrCustId); 
	  	               monitorDetails1.add(monitorDetails);
	  	           }else{
	  	        	   monitorDetails1 = new ArrayList<ArrayList<String>>();
	  	        	   monitorDetails1.add(monitorDetails);
	  	           }
			 siteHash.put(siteOrCustId,monitorDetails1);
           } 
		 	catch (Exception ex)
           {
                   // The trace is printed and siteHash is still returned, holding whatever rows
                   // were added before the failure.
                   ex.printStackTrace();
           }
		   finally{
				AMConnectionPool.closeStatement(rs);
		   }
		    return siteHash;
           }
     /**
      * Returns "" for a null or non-alphanumeric key, for a key with no match, and when the query
      * fails. With several matches, the first row's username wins.
      */
     public static String getCurrentUser(String apiKey)
    	    {
    	        ResultSet rs=null;
    	        String  userName = "";
    	        // only alphanumeric keys are put into the query
    	        if (apiKey == null || !apiKey.matches("[A-Za-z0-9]+"))
    	        {
    	            return userName;
    	        }
    	        String query = "select username from AM_UserPasswordTable where "+ DBQueryUtil.decodeToString("APIKEY") +" = " + apiKey ;
    	        try
    	        {  
    	            rs = AMConnectionPool.executeQueryStmt(query);
    	           
    	            if (rs.next())
    	            {
    	            	userName = rs.getString("username");
    	            	
    	            }
    	        }
    	        catch (Exception ex)
    	        {
    	                ex.printStackTrace();
    	        } finally {
    				AMConnectionPool.closeStatement(rs);
    			}
    	        return userName;
    	    }
		/**
		 * Returns the VALUE of the last 'Site Dashboard' row, or "" when there is none or the
		 * query fails.
		 */
		private static String getSiteDashBoardId(){
		ResultSet spRs=null;
		String siteDashIdQuery = "";
		String siteDashBoardId = "";
		try{
			siteDashIdQuery="select VALUE from AM_GLOBALCONFIG where NAME='Site Dashboard'";
			spRs = AMConnectionPool.executeQueryStmt(siteDashIdQuery);
			while(spRs.next()){
				siteDashBoardId=spRs.getString("VALUE");  			
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(spRs != null){
				AMConnectionPool.closeStatement(spRs);
			}
		}
		return siteDashBoardId;
	}
}
