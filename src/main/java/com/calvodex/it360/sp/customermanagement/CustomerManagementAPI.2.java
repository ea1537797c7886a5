package com.calvodex.it360.sp.customermanagement;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.framework.extprod.SDPAccountSiteHandler;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.it360.sp.util.It360SPUserManagementUtil;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class CustomerManagementAPI {
	

	 private static void addSubGroup(String childHaid,String parentHaid)
    {
        addSubGroup(childHaid, parentHaid, false);
    }
    
    private static void addSubGroup(String childHaid,String parentHaid, boolean isSLA)
    {
        AMLog.debug("CreateBusinessService : About to add as a subgroup with haid : "+childHaid+" for parent  : "+parentHaid);
        try {
            Vector haidVec = new Vector();
            DBUtil.insertParentChildMapper(Integer.parseInt(parentHaid), Integer.parseInt(childHaid));
            if(isSLA){
            	AMAttributesDependencyAdder adder= new AMAttributesDependencyAdder();
    			adder.addDependentAttributes(Integer.parseInt(parentHaid),Integer.parseInt(childHaid));
            }
        }catch(Exception exp) {
            exp.printStackTrace();
        }
        AMLog.debug("CreateBusinessService : Successfully added as a subgroup with haid : "+childHaid+" for parent  : "+parentHaid);
    }
    
    private boolean populateCustomerInfo(CustomerInfo custObj) throws Exception {
        try{
            int customerID = custObj.getCustomerID();
            String customerName = custObj.getCustomerName();
            String contactPerson = custObj.getContactPerson();
            String contactEmail = custObj.getContactEmail();
            String loginUrl = custObj.getLoginUrl();
            String customerQuery = "INSERT INTO CUSTOMERINFO(CUSTOMERID,CUSTOMERNAME,CONTACTPERSON,CONTACTEMAIL) VALUES("+customerID+",'"+customerName+"','"+contactPerson+"','"+contactEmail+"')";
            String customerTypeQuery =  "INSERT INTO AM_HOLISTICAPPLICATION_EXT(RESOURCEID,APP_TYPE) VALUES("+customerID+",'CUSTOMER')";
            executeQuery(customerQuery);
            executeQuery(customerTypeQuery);
            
            try{
                if(isValidString(customerName)){
                    SDPAccountSiteHandler.getInstance().addAccountInServicedesk(customerName, contactEmail,loginUrl);
                }
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }catch(Exception ex) {
            throw ex;
        }
        return true;
    }
    
    private boolean populateSiteInfo(SiteInfo siteObj) throws Exception {
        try{
            int siteID = siteObj.getSiteID();
            String siteName = siteObj.getSiteName(); 
            int customerId = siteObj.getCustomerID();
            String contactPerson = siteObj.getContactPerson();
            String contactEmail = siteObj.contactEmail();
            String customerQuery = "INSERT INTO SITEINFO(SITEID,SITENAME,CUSTOMERID,CONTACTPERSON,CONTACTEMAIL) VALUES("+siteID+",'"+siteName+"',"+customerId+",'"+contactPerson+"','"+contactEmail+"')";
            executeQuery(customerQuery);
            String siteTypeQuery =  "INSERT INTO AM_HOLISTICAPPLICATION_EXT(RESOURCEID,APP_TYPE) VALUES("+siteID+",'SITE')";
            executeQuery(siteTypeQuery);
            
            try{
                String customerName = getCustomerName(customerId);
                if(isValidString(customerName) && isValidString(siteName)){
                    SDPAccountSiteHandler.getInstance().addSiteInServicedesk(customerName, siteName);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }catch(Exception exx) {
            throw exx;
        }
        return true;
    }
    
  public boolean addCustomer(CustomerInfo customerObj,boolean withSites) throws Exception
  {
        if(customerObj == null)
        {
            throw new Exception("Customer Object is null");
        }
        String customername = customerObj.getCustomerName();
        String loginUrl = customerObj.getContactEmail();
        String description = "default Monitor Group for "+customername;
        String username = null;
        try
        {
            AMManagedObject amMo = addMonitorGroup(customername, description, "-1",username, null, null);
            customerObj.setCustomerID(amMo.getRESOURCEID());
            populateCustomerInfo(customerObj);
            if(withSites){
                Vector<SiteInfo> sitesVec = customerObj.getSites();
                int sitesSize = sitesVec.size();
                for(int i=0; i<sitesSize; i++){
                    SiteInfo siteObj = sitesVec.get(i);
                    siteObj.setCustomerID(amMo.getRESOURCEID());
                    addSite(siteObj);
                }
            }
        }catch(Exception exx)
        {
            throw exx;
        }
        return true;
  }
  
    public boolean addSite(SiteInfo siteInfoObj) throws Exception {
        if(siteInfoObj == null) {
            	throw new Exception("Customer Object is null");
        }
        try{
            String siteName = siteInfoObj.getSiteName();
            String userName = "";
            String parentResourceID = Integer.toString(siteInfoObj.getCustomerID());
            String query = "SELECT CUSTOMERNAME FROM CUSTOMERINFO WHERE CUSTOMERID="+parentResourceID;
            String customerName = getSingleStringValueFromDB(query);
            String desc = URLEncoder.encode(FormatUtil.getString("default Monitor Group for site")+" : "+siteName + ""+FormatUtil.getString("belongs to the customer")+": " +customerName, "UTF-8");
            AMManagedObject amObject = addMonitorGroup(siteName, desc, parentResourceID,userName, null, null);
            if(amObject!=null){
                int siteId = amObject.getRESOURCEID();
                siteInfoObj.setSiteID(siteId);
                populateSiteInfo(siteInfoObj);
            }
        }catch(Exception exx){
            throw exx;
        }
        return true;
    }

    public static String getCustCondnForUser(String userName) {
        String condn = "";
        if(userName != null && !userName.equals("")) {
            boolean isPrivilegedToAllComponents = new It360SPUserManagementUtil().isPrivilegedToAllComponents(userName);
            AMLog.debug("isPrivilegedToAllComponents:"+isPrivilegedToAllComponents+"for user "+userName);
            if(!isPrivilegedToAllComponents) {
                String userType = new It360SPUserManagementUtil().getUserType(userName);
                if(userType != null && userType.equals("custuser")) {
                    Hashtable privilegedCustProps = new It360SPUserManagementUtil().getPrivilegedCustomersForUser(userName);
                    if(privilegedCustProps != null && !privilegedCustProps.isEmpty()) {
                        AMLog.debug("privilegedCustProps:"+privilegedCustProps);
                        Vector custIdsVec = new Vector(privilegedCustProps.keySet());
                        condn = getCondition("CUSTOMERID", custIdsVec);
                    }
                  }        
            }      
        }  
        return condn;      
    }
    
    public static String getSiteCondnForUser(String custId,String userName,String columnName) {//this is possible only for custuser
        String condn = "";
        if(userName != null && !userName.equals("") && columnName != null && !columnName.trim().equals("") ) {
            boolean isPrivilegedToAllComponents = new It360SPUserManagementUtil().isPrivilegedToAllComponents(userName);
            AMLog.debug("isPrivilegedToAllComponents:"+isPrivilegedToAllComponents+"for user "+userName);
            if(!isPrivilegedToAllComponents) {
                String userType = new It360SPUserManagementUtil().getUserType(userName);
                if(userType != null && userType.equals("custuser")) {
                    Hashtable privilegedSiteProps = new Hashtable();
                    if(custId != null && custId.equals("1")) {//custId 1 takes the user's sites of all customers
                         privilegedSiteProps = new It360SPUserManagementUtil().getPrivilegedSitesForUser(userName);
                    }else {
                         privilegedSiteProps = new It360SPUserManagementUtil().getPrivilegedSitesOfCustomerForUser(userName, custId);
                    }
                    if(privilegedSiteProps != null && !privilegedSiteProps.isEmpty()) {
                        AMLog.debug("privilegedSiteProps:"+privilegedSiteProps);
                        Vector siteIdsVec = new Vector(privilegedSiteProps.keySet());
                        condn = getCondition(columnName, siteIdsVec);
                    }
                   }        
            }      
        }  
        return condn;      
    }
    
    public static String getSiteCondnForUser(String custId,String userName) {//this is possible only for custuser
        String condn = "";
        if(userName != null && !userName.equals("")) {
            boolean isPrivilegedToAllComponents = new It360SPUserManagementUtil().isPrivilegedToAllComponents(userName);
            AMLog.debug("isPrivilegedToAllComponents:"+isPrivilegedToAllComponents+"for user "+userName);
            if(!isPrivilegedToAllComponents) {
                String userType = new It360SPUserManagementUtil().getUserType(userName);
                if(userType != null && userType.equals("custuser")) {
                    Hashtable privilegedSiteProps = new Hashtable();
                    if(custId != null && custId.equals("1")) {//custId 1 takes the user's sites of all customers
                         privilegedSiteProps = new It360SPUserManagementUtil().getPrivilegedSitesForUser(userName);
                    }else {
                         privilegedSiteProps = new It360SPUserManagementUtil().getPrivilegedSitesOfCustomerForUser(userName, custId);
                    }
                    if(privilegedSiteProps != null && !privilegedSiteProps.isEmpty()) {
                        AMLog.debug("privilegedSiteProps:"+privilegedSiteProps);
                        Vector siteIdsVec = new Vector(privilegedSiteProps.keySet());
                        condn = getCondition("SITEID", siteIdsVec);
                    }
                   }        
            }      
        }  
        return condn;      
    }

    public static Properties getAllCustomerProps() {
        return getAllCustomerProps(null);
    }
    public static Properties getAllCustomerProps(String userName) {
        return getAllCustomerProps(userName,null);
    }

    public static Properties getAllCustomerProps(String userName, String customerType) {
        ResultSet rs = null;
        Properties custProp = new Properties();
        try {
             String query = "SELECT * FROM CUSTOMERINFO";
            String condn = getCustCondnForUser(userName);
            if (!condn.equals("")) {
                query = query + " WHERE " + condn;
            }
            if (customerType != null) {
                if (condn.equals("")) {
                    query = query + " WHERE ";
                } else {
                    query = query + " AND ";
                }
                Vector custIds = getAllResellerCustomers();
                if (customerType.equals("directcustomer")) {
                    String directcustscondn = getNotInCondition("CUSTOMERID", custIds);
                    query = query + directcustscondn;
                } else if (customerType.equals("resellercustomer")) {
                    String resellercustscondn = getCondition("CUSTOMERID", custIds);
                    query = query + resellercustscondn;
                }
            }
            AMLog.debug("CUST:QRY getAllCustomerProps()" + query);
            rs = AMConnectionPool.executeQueryStmt(query);
             while (rs.next()) {
                 String custName = rs.getString("CUSTOMERNAME");
                 String custId = rs.getString("CUSTOMERID");
                 custProp.setProperty(custId, custName);
             }
         } catch (Exception ex) {
                 ex.printStackTrace();
        }finally{
                try {
                    if (rs != null) {
                        rs.close();
                    }
                } catch (Exception exe) {
                }
        }
         return custProp;
    }
    
    public static Properties getAllSiteProps(String customerId) {
        return getAllSiteProps(customerId,null);
    }
    
    public static Properties getAllSiteProps(String customerId, String userName) {
        AMLog.debug("getAllSiteProps called for " + customerId);
        ResultSet rs = null;
        Properties siteProps = new Properties();
        try {
            String sitePropsQuery = "SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERID=" + customerId;
            String condn = getSiteCondnForUser(customerId,userName);
            if (!condn.equals("")) {
                sitePropsQuery = sitePropsQuery + " AND " + condn;
           }
            rs = AMConnectionPool.executeQueryStmt(sitePropsQuery);
            while (rs.next()) {
                String siteId = rs.getString("SITEID");
                String siteName = rs.getString("SITENAME");
                if (siteId != null && siteName != null) {
                    siteProps.setProperty(siteId, siteName);
                }
            }
             AMLog.debug("siteProps"+siteProps);      
        } catch (Exception exx) {
            EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
            exx.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception exe) {
                exe.printStackTrace();
            }
        }
        return siteProps;
    }
    
    public static Properties getAllProbeAssociatedSiteProps(String customerId, String userName) {
        AMLog.debug("getAllProbeAssociatedSiteProps called for " + customerId);
        ResultSet rs = null;
        Properties siteProps = new Properties();
        try {
            String sitePropsQuery = "SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM CUSTOMERINFO AS CUST inner join SITEINFO AS SITE on CUST.CUSTOMERID=SITE.CUSTOMERID inner join SITETOMANAGEDSERVERMAPPING  s2m on s2m.SITEID=SITE.SITEID WHERE CUST.CUSTOMERID=" + customerId;
            String condn = getSiteCondnForUser(customerId,userName,"SITE.SITEID");
            if (!condn.equals("")) {
                sitePropsQuery = sitePropsQuery + " AND " + condn;
           }
            rs = AMConnectionPool.executeQueryStmt(sitePropsQuery);
            while (rs.next()) {
                String siteId = rs.getString("SITEID");
                String siteName = rs.getString("SITENAME");
                if (siteId != null && siteName != null) {
                    siteProps.setProperty(siteId, siteName);
                }
            }
             AMLog.debug("probe associated site Props"+siteProps);      
        } catch (Exception exx) {
            exx.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception exe) {
                exe.printStackTrace();
            }
        }
        return siteProps;
    }
    
    
    public static boolean isUserPriviligedToViewAllSitesOfTheCustomer(String userName,String custId) {
        if(!EnterpriseUtil.isIt360MSPEdition)
        {
            return true;
        }
        boolean toReturn = false;
        if(userName != null && custId != null && !userName.trim().equals("") && !custId.trim().equals("")) {
                    Properties associatedSitesOfUser = getAllSiteProps(custId,userName);
                    Properties allSitesOfCustomer = getAllSiteProps(custId);
                    if(associatedSitesOfUser != null && !associatedSitesOfUser.isEmpty() && allSitesOfCustomer != null && !allSitesOfCustomer.isEmpty()) {
                        Enumeration sitesEnu = allSitesOfCustomer.keys();
                        toReturn = true;
                        while(sitesEnu.hasMoreElements()) {
                            String siteId = (String)sitesEnu.nextElement();
                            boolean isSiteExistsToUser = associatedSitesOfUser.containsKey(siteId);
                            if(!isSiteExistsToUser) {
                              toReturn = false;
                              break;  
                            }
                        }
                    }
        }
        return toReturn;
    }
    
     public static CustomerInfo getCustomerInfoObject(String customerId) {
        ResultSet rs = null;
        CustomerInfo customerObject = new CustomerInfo();
        try {
            String custPropsQuery = "select * from AM_ManagedObject,CustomerInfo where AM_ManagedObject.RESOURCEID=CustomerInfo.CustomerId and AM_ManagedObject.RESOURCEID=" + customerId;
            rs = AMConnectionPool.executeQueryStmt(custPropsQuery);
            while (rs.next()) {
                String resourceId =rs.getString("RESOURCEID");
                 AMLog.debug("resourceId###############"+resourceId);
                if (resourceId != null) {
                     customerObject.setRESOURCEID(Integer.parseInt(resourceId));
               }
               String resourceName = rs.getString("RESOURCENAME");
               if (resourceName != null) {
                     customerObject.setRESOURCENAME(resourceName);
               }
               String type = rs.getString("TYPE");
               if (type != null) {
                     customerObject.setType(type);
               }
              String displayName = rs.getString("DISPLAYNAME");
               if (displayName != null) {
                     customerObject.setDISPLAYNAME(displayName);
               }
              String description = rs.getString("DESCRIPTION");
               if (description != null) {
                     customerObject.setDESCRIPTION(description);
               }
              String dcstarted = rs.getString("DCSTARTED");
               if (dcstarted != null) {
                     customerObject.setDCSTARTED(Integer.parseInt(dcstarted));
               }
              String customerID = rs.getString("CUSTOMERID");
               if (customerID != null) {
                     customerObject.setCustomerID(Integer.parseInt(customerID));
               }
              String customerName =  rs.getString("CUSTOMERNAME");
               if (customerName != null) {
                     customerObject.setCustomerName(customerName);
               }
               String contactPerson = rs.getString("CONTACTPERSON");
               if (contactPerson != null) {
                     customerObject.setContactPerson(contactPerson);
               }

              String contactMail = rs.getString("CONTACTEMAIL");
               if (contactMail != null) {
                     customerObject.setContactEmail(contactMail);
               }

            }
        } catch (Exception ex) {
           
        }finally{
                try {
                    if (rs != null) {
                        rs.close();
                    }
                } catch (Exception exe) {
                }
        }         
        return customerObject;
     }
       
      public static Vector getSiteInfoObjectProps(String customerId) {
        return getSiteInfoObjectProps(customerId, null);
    }

    public AMManagedObject addMonitorGroup(String applicationName, String description, String parentHaid, String username, String locationID,String bsId,boolean isSLA) throws Exception {
        try {
            AMManagedObject ammo = null;
            if(parentHaid.equals("-1")) {
                AMLog.debug("CreateBusinessService : About to add the business service with ID : "+bsId+" and name : "+applicationName);
                ammo=createManagedApplication(applicationName, description, username, null, null,isSLA);
            }
            else {
                AMLog.debug("CreateBusinessService : About to add the SubGroup for ID : "+parentHaid+" and name : "+applicationName);
                ammo=createManagedApplication(applicationName, description, username, null, null, true,isSLA);
            }
            if(ammo==null){
                return null;
            }
            int haid = ammo.getRESOURCEID();
            try {
                    AMConnectionPool.executeUpdateStmt("insert into AM_MinMaxAvgData (ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT) values('" + System.currentTimeMillis() + "', '" + haid + "', '-1','17','0','0','0','1')");

            } catch (Exception exp) {
                exp.printStackTrace();
            }
            try{
                if(locationID != null && !locationID.equals(""))
                {
                    int loc = Integer.parseInt(locationID);
                    String query="insert into AM_GMapCountryResourceRel values("+haid+","+loc+")";
                    AMConnectionPool.executeUpdateStmt(query);
                    AMLog.debug("***************Associated the location. Location ID "+loc);
                }
            }
            catch(NumberFormatException e)
            {
                e.printStackTrace();
            }
            if(!parentHaid.equals("-1")){
                addSubGroup(String.valueOf(haid), parentHaid,isSLA);
            }

            if(isSLA){
            	try{
            		AMLog.audit("[SLA] addMonitorGroup applyRCA for haid:"+haid);
					new AMRCAnalyser().applyRCA(haid, 17, System.currentTimeMillis(), true, true, 1);
					new AMRCAnalyser().applyRCA(haid, 18, System.currentTimeMillis(), true, false, 2);
            	} catch (Exception e){
            		e.printStackTrace();
            	}
            }
            return ammo;
        } catch (SQLException e) {
            return null;
        } catch (Exception ee) {
            throw ee;
        }
    } 

}
