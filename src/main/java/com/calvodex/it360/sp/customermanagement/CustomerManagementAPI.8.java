package com.calvodex.it360.sp.customermanagement;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.ConcurrentHttpClient;
import com.adventnet.appmanager.util.OEMUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvodex.it360.util.RebrandUtil;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;

public class CustomerManagementAPI

{

    /*-------------Code for Rebranding -- START-----------*/

    public String setRebrandDataForUser(String loggedUser,String roleName) {
    	String rebrandId="-1";
    	 try {
	        Properties rebrandInfo = new Properties();
	        if (!(roleName.equalsIgnoreCase("AdministratorRole") || roleName.equalsIgnoreCase("PowerUserRole") || roleName.equalsIgnoreCase("OperatorRole"))) {
	            if (roleName.equalsIgnoreCase("ResellerRole")) {
	                Properties CustProps = CustomerManagementAPI.getAllCustomerProps(loggedUser);
	                if (!CustProps.isEmpty()) {
	                    Enumeration enumKey = CustProps.keys();
	                    String custId = enumKey.nextElement().toString();
	                    int resllerId = CustomerManagementAPI.getResellerId(Integer.parseInt(custId));
	                    rebrandInfo = CustomerManagementAPI.getRebrandInfo(resllerId + "");
	                    rebrandId = resllerId+"";
	                    if (rebrandInfo.isEmpty()) {
	                        rebrandInfo = CustomerManagementAPI.getRebrandInfo("-1");
	                        rebrandId = "-1";
	                    }
	                }
	            } else if (roleName.equalsIgnoreCase("CustomerRole") ) {
	                Properties CustProps = CustomerManagementAPI.getAllCustomerProps(loggedUser);
	                if (!CustProps.isEmpty()) {
	                    Enumeration enumKey = CustProps.keys();
	                    String custId = enumKey.nextElement().toString();
	                    if (CustomerManagementAPI.isResellerCustomer(Integer.parseInt(custId))) {
	                        rebrandInfo = CustomerManagementAPI.getRebrandInfo(custId);
	                        rebrandId = custId+"";
	                        if (rebrandInfo.isEmpty()) {
	                            int resllerId = CustomerManagementAPI.getResellerId(Integer.parseInt(custId));
	                            rebrandInfo = CustomerManagementAPI.getRebrandInfo(resllerId + "");
	                            rebrandId = resllerId+"";
	                        }
	                    } else {
	                        rebrandInfo = CustomerManagementAPI.getRebrandInfo(custId);
	                        rebrandId = custId+"";
	                    }
	                    if (rebrandInfo.isEmpty()) {
	                        rebrandInfo = CustomerManagementAPI.getRebrandInfo("-1");
	                        rebrandId = "-1";
	                    }
	                }
	            } 
	            else {
	                rebrandInfo = CustomerManagementAPI.getRebrandInfo("-1");
	                rebrandId = "-1"; 
	            }
	        } else {
	            rebrandInfo = CustomerManagementAPI.getRebrandInfo("-1");
	            rebrandId = "-1";
	        }
	        
	        Properties tempBrandProps = new Properties();
	        tempBrandProps.setProperty("companyName", rebrandInfo.getProperty("COMPANYNAME"));
	        tempBrandProps.setProperty("productName", rebrandInfo.getProperty("PRODUCTNAME"));
	        tempBrandProps.setProperty("copyRight", rebrandInfo.getProperty("COPYRIGHTTEXT"));
	        tempBrandProps.setProperty("description", rebrandInfo.getProperty("DESCRIPTION"));
	        tempBrandProps.setProperty("loginUrl", rebrandInfo.getProperty("LOGINURL"));
	        String amheaderimage = "am_logo.png";
	        if(!rebrandId.equals("-1")) {
	           amheaderimage = ("/../custom/customimages/Custom_HeadLogo_" + rebrandId + ".gif");
	        }
	        tempBrandProps.setProperty("amheaderimage", amheaderimage);
	        AMLog.debug("Setting custom specific rebranded props for role:" + roleName + " as : " + tempBrandProps);
	
	        RebrandUtil.getInstance().updateBrandProps(tempBrandProps);
	        OEMUtil.initializeProperties();
    	 }catch(Exception e) {
    		 AMLog.debug("Error in setRebrandDataForUser"+e.getMessage());
    	 }
    	return rebrandId;
    }
    
    public static String getRebrandIdForUser(String loggedUser,String roleName) {
    	String rebrandId = "-1";
    	try {
	        Properties rebrandInfo = new Properties();
	        if (!(roleName.equalsIgnoreCase("AdministratorRole") || roleName.equalsIgnoreCase("PowerUserRole") || roleName.equalsIgnoreCase("OperatorRole"))) {
	            if (roleName.equalsIgnoreCase("ResellerRole")) {
	            	Properties CustProps = CustomerManagementAPI.getAllCustomerProps(loggedUser);
	                if (!CustProps.isEmpty()) {
	                    Enumeration enumKey = CustProps.keys();
	                    String custId = enumKey.nextElement().toString();
	                    int resllerId = CustomerManagementAPI.getResellerId(Integer.parseInt(custId));
	                    rebrandInfo = CustomerManagementAPI.getRebrandInfo(resllerId + "");
	                    if (!rebrandInfo.isEmpty()) {
	                    	rebrandId = resllerId+"";
	                    }else {
	                    	rebrandId = "-1";
	                    }
	                }
	            } else if (roleName.equalsIgnoreCase("CustomerRole") ) {
	                Properties CustProps = CustomerManagementAPI.getAllCustomerProps(loggedUser);
	                if (!CustProps.isEmpty()) {
	                    Enumeration enumKey = CustProps.keys();
	                    String custId = enumKey.nextElement().toString();
	                    if (CustomerManagementAPI.isResellerCustomer(Integer.parseInt(custId))) {
	                        rebrandInfo = CustomerManagementAPI.getRebrandInfo(custId);
	                        rebrandId = custId +"";
	                        if (rebrandInfo.isEmpty()) {
	                            int resllerId = CustomerManagementAPI.getResellerId(Integer.parseInt(custId));
	                            rebrandInfo = CustomerManagementAPI.getRebrandInfo(resllerId + "");
	                            rebrandId = resllerId+"";
	                        }
	                    } else {
	                        rebrandInfo = CustomerManagementAPI.getRebrandInfo(custId);
	                        rebrandId = custId+"";
	                    }
	                    if (rebrandInfo.isEmpty()) {
	                        rebrandId = "-1";
	                    }
	                }
	            } 
	            else if (roleName.equalsIgnoreCase("HelpDeskRequestor")) {
	            	AMLog.debug("HelpDeskRequestor case goes here");
	            	rebrandInfo = CustomerManagementAPI.getRebrandInfoForLoginurl(loggedUser);
	            	if (rebrandInfo.isEmpty()) {
	            		rebrandInfo = CustomerManagementAPI.getRebrandInfo("-1");
	            		rebrandId = "-1";
	                }else {
	                	rebrandId = rebrandInfo.getProperty("ID");
	                }
	            }else {
	                rebrandId = "-1";
	            }
	        } else {
	            rebrandId = "-1";
	        }
	        AMLog.debug("getRebrandIdForUser for user:"+loggedUser+":roleName:"+roleName+"="+rebrandId);
    	}catch(Exception ex) {
    		AMLog.debug("Error in getRebrandIdForUser"+ex .getMessage());
    	}
        return rebrandId;
    }
    /*-------------Code for Rebranding -- END-----------*/

    public static String getSiteID(String resourceid) throws Exception{
        ResultSet hasChildrenRes = null;
        String siteId = "-1";
        try {
            AMConnectionPool cp = AMConnectionPool.getInstance();
            // resource ids are numeric; parsing keeps arbitrary text out of the query
            hasChildrenRes = cp.executeQueryStmt("select parentchildmap.PARENTID from AM_PARENTCHILDMAPPER parentchildmap INNER JOIN AM_HOLISTICAPPLICATION_EXT holext on holext.RESOURCEID=parentchildmap.PARENTID where parentchildmap.childid="+Long.parseLong(resourceid)+" and holext.APP_TYPE='SITE'");
            if (hasChildrenRes.next()) {
                siteId=hasChildrenRes.getString(1);
                hasChildrenRes.close();
            }
        } catch (Exception ex) {
            AMLog.debug("Error in getSiteID"+ex.getMessage());
        }
        finally {
            if(hasChildrenRes != null){
                hasChildrenRes.close();
            }
        }
        return siteId;
    }

    public static Map<String, String> getCustSiteDetailsForBSG(int resID) {

        Map<String, String> custSiteMap = null;
        String cname = null;

        ResultSet rs = null;
        try {
            String query = new StringBuilder("select ci.CUSTOMERNAME from AM_PARENTCHILDMAPPER pc  join CUSTOMERINFO ci on ci.CUSTOMERID=pc.PARENTID where pc.CHILDID=").append(resID).toString();
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                custSiteMap = new HashMap<String, String>();
                cname = rs.getString("CUSTOMERNAME");
                custSiteMap.put("CUSTOMERNAME", cname);
                custSiteMap.put("SITENAME","-");
            }
        } catch (Exception e) {
            return custSiteMap;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return custSiteMap;
    }

    public static Map<String, String> getCustSiteDetails(int resID) {

        Map<String, String> custSiteMap = null;
      String cname = null;
      String sname = null;

        ResultSet rs = null;
        try {
            String query = new StringBuilder("select si.SITENAME,ci.CUSTOMERNAME from AM_PARENTCHILDMAPPER pc  join SITEINFO si on pc.PARENTID=si.SITEID  join CUSTOMERINFO ci on ci.CUSTOMERID=si.CUSTOMERID where pc.CHILDID=").append(resID).toString();
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                custSiteMap = new HashMap<String, String>();
                cname = rs.getString("CUSTOMERNAME");
                sname = rs.getString("SITENAME");
                custSiteMap.put("CUSTOMERNAME", cname);
                custSiteMap.put("SITENAME", sname);
            }
        } catch (Exception e) {
          return custSiteMap;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return custSiteMap;
    }

    public static ArrayList<String> getOpStorDevices(String host,String port,String protocol) {
        ArrayList<String> deviceList = new ArrayList<>();
        try {
            String url = protocol + "://" + host  + ":" + port + "/servlet/IT360OpStorActions";
            AMLog.debug("CustomerManagementAPI:updateOpStorActions:opStorUrl >>> "+url);
            GetMethod get = new GetMethod(url);
            get.setQueryString("action=getOpStorDevices");
            int rspCode = ConcurrentHttpClient.getHttpClient().executeMethod(get);
            if (rspCode == 200) {
                String devices = get.getResponseBodyAsString();
                for(String device : devices.split(",")){
                    deviceList.add(device.replaceAll("[\n\r]",""));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return deviceList;
    }

    public static void saveDeviceMapping(HashMap<String, Properties> deviceMap,String host,String port,String protocol) {
        try {
            StringBuffer result = new StringBuffer("<Devices> "+"\r\n");
            String sp = " ";
            String quote = "'";
            for (Object deviceName : deviceMap.keySet()) {
                CustomerManagementAPI custAPI = getInstance();
                Properties devProd = deviceMap.get(deviceName);
                String custName = devProd.getProperty("custName");
                String siteName = devProd.getProperty("siteName");
                String siteId = Integer.toString(custAPI.getSiteID(custName, siteName));
                result.append("<Device name=" + quote+deviceName+ quote + sp + "custName="+ quote+custName+ quote + sp + "siteName="+ quote+siteName+ quote +sp+"siteId="+ quote+siteId+ quote +">"+"\r\n");
                result.append("</Device>" + "\r\n");
            }
            result.append("</Devices>" + "\r\n");
            String url = protocol + "://" + host  + ":" + port + "/servlet/IT360OpStorActions";
            AMLog.debug("CustomerManagementAPI:updateOpStorActions:opStorUrl >>> "+url);
            GetMethod get = new GetMethod(url);
            NameValuePair param1 = new NameValuePair("action", "saveDeviceMapping");
            NameValuePair param2 = new NameValuePair ("deviceListXML", URLEncoder.encode(result.toString(),"UTF-8"));
            NameValuePair[] params = {param1, param2};
            get.setQueryString(params);
            int rspCode = ConcurrentHttpClient.getHttpClient().executeMethod(get);
            if (rspCode == 200) {
                AMLog.debug("CustomerManagementAPI:saved mapping successfully");
                putConfigEntryForOpStor();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void putConfigEntryForOpStor() {
        try {
            int success = AMConnectionPool.executeUpdateStmt("insert into AM_GLOBALCONFIG values ('opstorDevicesConfigured','true')");
            if(Boolean.parseBoolean(success+"")){
                AMLog.debug("putConfigEntryForOpStor:successfully updated the entry");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Properties getCSProps(HttpServletRequest request) {
        Properties csProp = null;
        Properties siteProp = getSiteProp(request);
        if (siteProp != null && siteProp.size() > 0) {
            csProp = new Properties();
            String siteName = siteProp.keys().nextElement().toString();
            String siteId = siteProp.getProperty(siteName);
            csProp.setProperty("siteName", siteName);
            csProp.setProperty("siteId", siteId);
            return csProp;
        }
        Properties custProp = getCustProp(request);
        if (custProp != null && custProp.size() > 0) {
            csProp = new Properties();
            String custName = custProp.keys().nextElement().toString();
            String custId = custProp.getProperty(custName);
            csProp.setProperty("custName", custName);
            csProp.setProperty("custId", custId);
            String userName = getLoggedInUserName(request);
            if (userName != null && !userName.equals("")) {
                csProp.setProperty("userName", userName);
            }
        }
        return csProp;
    }

    public static boolean getConfigEntryForOpStor(){
        boolean opstorConfigured = false;
        String query = "select VALUE from AM_GLOBALCONFIG where NAME='opstorDevicesConfigured'";
        ResultSet rs = null;
        try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
			    opstorConfigured = true;
			}
        } catch(Exception e){
            e.printStackTrace();
        } finally {
            try {
                if(rs != null)
                    rs.close();
            } catch (Exception e2) {
                AMLog.debug("getConfigEntryForOpStor:Exception while closing resultset");
            }
        }
        AMLog.debug("getConfigEntryForOpStor:opstorConfigured >>> "+opstorConfigured);
        return opstorConfigured;
    }
    public static String  getAllCustomersWithSitesAndBSGs(HttpServletRequest request, HttpServletResponse response , boolean isJsonFormat, boolean customerInfoOnlyNeeded)
    {
    	String callbackName = request.getParameter("callback");
        String jsonArray = "";
        String apiKey = request.getParameter("apikey");
        String loggedUserName =getCurrentUser(apiKey);
        String action = request.getParameter("action");
        Gson gson = new Gson();
      	HashMap customerCountHash = null;
        LinkedHashMap sortedCustomers = new LinkedHashMap();      
        String customerID = request.getParameter("customerId");
        int customerId = -1;
        if(customerID != null)
        	customerId = Integer.parseInt(request.getParameter("customerId"));
        
        String customerName = CustomerManagementAPI.getInstance().getCustomerName(customerId);
        Properties bsgProps = new Properties();
        ArrayList<String> typeList = new ArrayList<String>();
        Properties customerProps = CustomerManagementAPI.getAllCustomerProps(loggedUserName);
        Properties custCloneProps = new Properties();
        custCloneProps = (Properties)customerProps.clone();
        Properties custCloneProps1 = (Properties)customerProps.clone();
        sortedCustomers = FaultUtil.sortPropertiesByValue(custCloneProps);
        typeList.add("IN ('SYS','VIR')");
        typeList.add("NOT IN ('SYS','NWD','SAN','NET','HAI','VIR')");
        typeList.add("IN ('NWD') AND SUBGROUP like 'OpManager-%'");
        typeList.add("IN ('SAN') AND SUBGROUP like 'OpStor-%'");
        
        String indCustomerCountListJson = "";
        String siteCountListJson = "";
        String bsgCountListJson = "";
        Hashtable individualCustomerCountHash;
        
        Hashtable<String, Hashtable<String,Hashtable<String,ArrayList<ArrayList<String>>>>> finalHash = new Hashtable<String, Hashtable<String,Hashtable<String,ArrayList<ArrayList<String>>>>>();
        boolean showAllBSGs = CustomerManagementAPI.getInstance().isUserPermittedToSeeAllBSG(loggedUserName, customerId+"");
        
        
        if(showAllBSGs){
        	bsgProps = CustomerManagementAPI.getAllBSGProps(customerId+"", loggedUserName);
        }
        
        Properties custProps = new Properties();
        custProps.setProperty(customerId+"", customerName);
        LinkedHashMap sortedCustomerMap = FaultUtil.sortPropertiesByValue(customerProps);
        individualCustomerCountHash = getAllCustomerDeviceCount(sortedCustomerMap, typeList, request, "customer",bsgProps,-1);
        finalHash.put("customerDetails", individualCustomerCountHash);
        
        // return only Customer Info
        if (customerInfoOnlyNeeded)
        {
        	Type type1 = new TypeToken<Hashtable<String, Hashtable<String,HashMap<String,ArrayList<ArrayList<String>>>>>>() {
        	}.getType();
        	jsonArray = gson .toJson(finalHash,type1);
            if (callbackName != null) {
                jsonArray = callbackName + '(' + jsonArray + ')';
            }
            return jsonArray;
        }
        
        Hashtable allSiteSortedHash = getAllSiteDeviceCount(typeList,request,"site",new Properties(),customerId,-1);
        finalHash.put("siteDetails", allSiteSortedHash);
        
        Hashtable allBSGSortedHash = getAllSiteDeviceCount(typeList,request,"bsg",bsgProps,customerId,-1);
        finalHash.put("bsgDetails", allBSGSortedHash);
        
        Hashtable allBSGSortedHashVM = getAllSiteDeviceCount(typeList,request,"bsg",bsgProps,customerId,-1);

        
        Type type1 = new TypeToken<Hashtable<String, Hashtable<String,HashMap<String,ArrayList<ArrayList<String>>>>>>() {
        	}.getType();
        	jsonArray = gson .toJson(finalHash,type1);
            if (callbackName != null) {
                jsonArray = callbackName + '(' + jsonArray + ')';
            }
            return jsonArray;
    }
    
    public static String getSingleCustomersWithSitesAndBSGs(HttpServletRequest request, HttpServletResponse response , boolean isJsonFormat)
    {
    	String callbackName = request.getParameter("callback");
        String jsonArray = "";
        String apiKey = request.getParameter("apikey");
        String loggedUserName =getCurrentUser(apiKey);
        String action = request.getParameter("action");
        Gson gson = new Gson();
      	HashMap customerCountHash = null;
        LinkedHashMap sortedCustomers = new LinkedHashMap();      
        String customerID = request.getParameter("customerId");
        int customerId = -1;
        if(customerID != null)
        	customerId = Integer.parseInt(request.getParameter("customerId"));
        
        String customerName = CustomerManagementAPI.getInstance().getCustomerName(customerId);
        Properties bsgProps = new Properties();
        ArrayList<String> typeList = new ArrayList<String>();
        typeList.add("IN ('SYS','VIR')");
        typeList.add("NOT IN ('SYS','NWD','NET','HAI','VIR')");
        typeList.add("IN ('NWD') AND SUBGROUP like 'OpManager-%'");
        typeList.add("IN ('NWD') AND SUBGROUP like 'OpStor-%'"); //Checking For Storage Devices
        
        String indCustomerCountListJson = "";
        String siteCountListJson = "";
        String bsgCountListJson = "";
        Hashtable individualCustomerCountHash;
        
        Hashtable<String, Hashtable<String,Hashtable<String,ArrayList<ArrayList<String>>>>> finalHashLatest12 = new Hashtable<String, Hashtable<String,Hashtable<String,ArrayList<ArrayList<String>>>>>();
        boolean showAllBSGs = CustomerManagementAPI.getInstance().isUserPermittedToSeeAllBSG(loggedUserName, customerId+"");
    
        if(showAllBSGs){
        	bsgProps = CustomerManagementAPI.getAllBSGProps(customerId+"", loggedUserName);
        }
        
        Properties custProps = new Properties();
        custProps.setProperty(customerId+"", customerName);
        LinkedHashMap sortedCustomerMap = FaultUtil.sortPropertiesByValue(custProps);
        individualCustomerCountHash = getAllCustomerDeviceCount(sortedCustomerMap, typeList, request, "customer",bsgProps,-1);
        finalHashLatest12 = new Hashtable();
        finalHashLatest12.put("customerDetails", individualCustomerCountHash);	
        
        
        Hashtable allSiteSortedHash = getAllSiteDeviceCountForSingleCustomer(typeList,request,"site",new Properties(),customerId,customerName);
        finalHashLatest12.put("siteDetails", allSiteSortedHash);
        
       
        
        Hashtable allBSGSortedHash = getAllSiteDeviceCountForSingleCustomer(typeList,request,"bsg",bsgProps,customerId,customerName);
        finalHashLatest12.put("bsgDetails", allBSGSortedHash);
        
        
        
        jsonArray = gson .toJson(finalHashLatest12,new TypeToken<Hashtable<String, Hashtable<String,HashMap<String,ArrayList<ArrayList<String>>>>>>() {
        	}.getType());
            if (callbackName != null) {
                jsonArray = callbackName + '(' + jsonArray + ')';
            }
            
            return jsonArray;
    }
}
