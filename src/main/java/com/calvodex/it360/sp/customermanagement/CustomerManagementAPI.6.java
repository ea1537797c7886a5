package com.calvodex.it360.sp.customermanagement;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.it360.sp.util.It360SPUserManagementUtil;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class CustomerManagementAPI
{

	/**
	 * Returns all BSG properties of the given customer
	 * 
	 * @param customerId
	 * @return Properties
	 */
	public static Properties getAllBSGProps(String customerId)
	{
		return getAllBSGProps(customerId, null);
	}
	public static Properties getAllBSGProps(String customerId,String userName)
	{
		AMLog.debug("getAllBSGProps called for " + customerId);
		ResultSet rs = null;
		Properties bsProps = new Properties();
		try
		{
			String bsgPropsQuery = "select AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME from AM_ManagedObject "
					+ "LEFT JOIN AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID "
					+ "JOIN CUSTOMERINFO on CUSTOMERINFO.CUSTOMERID=AM_PARENTCHILDMAPPER.PARENTID "
					+ "JOIN AM_HOLISTICAPPLICATION_EXT on AM_HOLISTICAPPLICATION_EXT.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_HOLISTICAPPLICATION_EXT.APP_TYPE='BSG0' " + "and CUSTOMERINFO.CUSTOMERID="
					+ toNumericId(customerId);
			rs = AMConnectionPool.executeQueryStmt(bsgPropsQuery);
			while (rs.next())
			{
				String bsID = rs.getString("RESOURCEID");
				String bsName = rs.getString("RESOURCENAME");
				// Properties rejects null keys and values, so rows with a null id or name are
				// skipped instead of aborting the loop.
				if (bsID != null && bsName != null) {
					bsProps.setProperty(bsID, bsName);
				}
			}
			AMLog.debug("bsProps" + bsProps);

		}
		catch (Exception exx)
		{
			exx.printStackTrace();
		}
		finally {
			try{
				if(rs != null) {
					rs.close();
				}
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return bsProps;
	}
	
	/**
	 * Will return the list of resource id's that belongs to the sites that assigned to the 
	 * particular user as site owners.
	 * 
	 * @param username The name of the user whose list of sites need to be fetched.
	 * @param filteredResIdVector The vector to which resource id's need to be added.
	 * @return Vector The vector containing the list of resource id's assigned to that particular site owner.
	 */
	public static Vector filterUserBasedResourceIds(String username,Vector filteredResIdVector)
	{
		if(filteredResIdVector==null) {
			filteredResIdVector= new Vector();
		}
		ResultSet rs = null;
		Vector siteOwndSites=new Vector();
		Vector resourceIdsVector = new Vector();
		
		try
		{
			int tempId;
			// quotes are doubled so the name stays a single SQL string literal
			String safeUserName = username == null ? null : username.replace("'", "''");
			StringBuffer queryTofilterResIds = new StringBuffer("SELECT HAO.HAID FROM AM_HOLISTICAPPLICATION_OWNERS HAO LEFT JOIN AM_USERPASSWORDTABLE UPT ON HAO.OWNERID=UPT.USERID where UPT.USERNAME='"+safeUserName+"'");
			rs = AMConnectionPool.executeQueryStmt(queryTofilterResIds.toString());
			while (rs.next())
			{
				// A HAID that does not parse as an int throws here and ends the loop.
				tempId = Integer.parseInt(rs.getString(1));
				resourceIdsVector=filterSiteBasedResourceIds(tempId+"",new Vector(),true);
				// Drops ids that are already collected before adding the rest, so one resource
				// reached through several sites is listed once.
				resourceIdsVector.removeAll(filteredResIdVector);
				filteredResIdVector.addAll(resourceIdsVector);
				// The site id is added after its resources, and the vector passed in is filled in
				// place and returned.
				filteredResIdVector.add(Integer.toString(tempId));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// On any failure the ids collected so far are returned, not an empty vector.
			return filteredResIdVector;
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return filteredResIdVector;
	
	}
		
	/**
	 * Removes the site entry from each device's own detail list, so the caller's lists are
	 * changed. Devices that share a site name end up in one list under that name.
	 */
	public static HashMap groupDevicesBySites(ArrayList deviceList , int indexOfSite){
		HashMap siteDeviceMap = new HashMap();
		for(int i=0; i<deviceList.size();i++){
			ArrayList deviceDetails = (ArrayList) deviceList.get(i);
			ArrayList siteDevices  = new ArrayList();
			String siteName = "-1dummycustomer";
			try{
				// If the index is out of range the list is left as is and the device goes under
				// "-1dummycustomer". If the entry is not a String, it has already been removed
				// when the cast fails, and the device still lands under that default key.
				siteName = (String)deviceDetails.remove(indexOfSite);
			}catch(Exception e){}
			if(siteDeviceMap.containsKey(siteName)){
				siteDevices = (ArrayList)siteDeviceMap.get(siteName);
				siteDevices.add(deviceDetails);
			}
			else{
				siteDevices.add(deviceDetails);
			}
			siteDeviceMap.put(siteName,siteDevices);
			

		}
		
		return siteDeviceMap;
		
	}
	
	public static boolean isUserPermittedToSeeAllBSG(final HttpServletRequest request) {
		if(!EnterpriseUtil.isIt360MSPEdition){
			return true;
		}
		final String loginName = CustomerManagementAPI.getLoggedInUserName(request);
		final String customerId = CustomerManagementAPI.getCustomerId(request);
		return isUserPermittedToSeeAllBSG(loginName, customerId);
	}
	
     public static boolean isUserPermittedToSeeAllBSG(String loginName,String customerId){
		final String usrType = new It360SPUserManagementUtil().getUserType(loginName);
		// Outside the MSP edition, and for any user type other than null or "custuser", every
		// group is visible. For those two cases the result comes from the site privilege check.
		if(EnterpriseUtil.isIt360MSPEdition && (usrType == null || usrType.equals("custuser"))) {
			boolean showAllBSGs = false;
			try{
				showAllBSGs = CustomerManagementAPI.isUserPriviligedToViewAllSitesOfTheCustomer(loginName, customerId);
				}catch(final Exception e) {
				AMLog.debug( "Error while checking status of isUserPermittedToSeeAllBSG : " + e.getMessage());
				e.printStackTrace();
			}
			return showAllBSGs;
		}
		return true;
	}
     
     public static Vector<String> getAllResellerNames() {
    	 Vector<String> resellerVect = new Vector<String>();
    	 ResultSet rs = null;
    	 try{
        	String resellerNameQry = "SELECT RESELLERNAME FROM RESELLERINFO";
        	rs = AMConnectionPool.executeQueryStmt(resellerNameQry);
 			while (rs.next()){
 				String resellerName = rs.getString("RESELLERNAME");
 				resellerVect.add(resellerName);
 			}   
        }catch (Exception ex) {
 			AMLog.debug("Exception:"+ex.getMessage());
 		} finally {
 			try {
 				if(rs != null){
 					rs.close();
 				}
 			} catch (Exception ex) {
 				AMLog.debug("Exception:"+ex.getMessage());
 			}
 		}
    	 return resellerVect;
     }
 	public static Properties getAllResellerProps() {
 		ResultSet rs = null;
 		Properties resellerProp = new Properties();
 		try{
 			String query = "SELECT * FROM RESELLERINFO" ;
 			AMLog.debug("CUST:QRY getAllResellerProps()"+query);
 			rs = AMConnectionPool.executeQueryStmt(query);
 			while (rs.next()){
 				String resellerName = rs.getString("RESELLERNAME");
 				String resellerId = rs.getString("RESELLERID");
 				// There is no null check here. A null id or name makes setProperty throw, which
 				// ends the loop, and only the rows read before it are returned.
 				resellerProp.setProperty(resellerId, resellerName); 
 			}   
 		}catch (Exception ex) {
 			AMLog.debug("Exception:"+ex.getMessage());
 		} finally {
 			try {
 				if(rs != null){
 					rs.close();
 				}
 			} catch (Exception ex) {
 				AMLog.debug("Exception:"+ex.getMessage());
 			}
 		}
 		return resellerProp;
 	}
	public static Vector getAllResellerCustomers(){
		Vector customerIds = new Vector();
		ResultSet rs = null;
		try{
			String query = "SELECT CUSTOMERID FROM CUSTOMERTORESELLERMAPPING" ;
			AMLog.debug("CUST:QRY getAllResellerCustomers()"+query);
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()){
				// getInt returns 0 for a SQL NULL, so a null CUSTOMERID appears as 0.
				int customerId = rs.getInt("CUSTOMERID");
				customerIds.add(customerId);
			}
		}catch (Exception ex) {
			AMLog.debug("Exception:"+ex.getMessage());
		} finally {
			try {
				if(rs != null){
					rs.close();
				}
			} catch (Exception ex) {
				AMLog.debug("Exception:"+ex.getMessage());
			}
		}
		return customerIds;
	}
	public static boolean isResellerExists(int resellerId){
		ResultSet rs = null;
		try{
			String query = "SELECT * FROM RESELLERINFO WHERE RESELLERID="+resellerId;
			AMLog.debug("CUST:QRY isResellerExists()"+query);
			rs = AMConnectionPool.executeQueryStmt(query);
			// Any matching row counts as existing, and a query error reports false.
			if(rs.next()){
				return true;
			}
		}catch (Exception ex) {
			AMLog.debug("Exception:"+ex.getMessage());
		} finally {
			try {
				if(rs != null){
					rs.close();
				}
			} catch (Exception ex) {
				AMLog.debug("Exception:"+ex.getMessage());
			}
		}
		return false;
	}
	public static boolean isResellerCustomer(int custId){
		ResultSet rs = null;
		try{
			String query = "SELECT * FROM CUSTOMERTORESELLERMAPPING WHERE CUSTOMERID="+custId;
			AMLog.debug("CUST:QRY isResellerCustomer()"+query);
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				return true;
			}
		}catch (Exception ex) {
 			AMLog.debug("Exception:"+ex.getMessage());
 		} finally {
 			try {
 				if(rs != null){
 					rs.close();
 				}
 			} catch (Exception ex) {
 				AMLog.debug("Exception:"+ex.getMessage());
 			}
 		}
		return false;
	}
	public static int getResellerId(int custId){
		ResultSet rs = null;
		try{
			String query = "SELECT RESELLERID FROM CUSTOMERTORESELLERMAPPING WHERE CUSTOMERID="+custId;
			AMLog.debug("CUST:QRY getResellerId()"+query);
			rs = AMConnectionPool.executeQueryStmt(query);
			// Only the first mapping row is read, and -1 is returned when there is none or on
			// error.
			if(rs.next()){
				int resellerId = rs.getInt("RESELLERID");
				return resellerId;
			}
		}catch (Exception ex) {
			AMLog.debug("Exception:"+ex.getMessage());
		} finally {
			try {
				if(rs != null){
					rs.close();
				}
			} catch (Exception ex) {
				AMLog.debug("Exception:"+ex.getMessage());
			}
		}
		return -1;
	}
	public static String getResellerName(int custId){
		ResultSet rs = null;
		try{
			int resellerId = getResellerId(custId);
			// -1 means the customer has no reseller mapping or the lookup failed, and either way
			// the name is empty.
			if(resellerId == -1){
				return "";
			}
			String query = "SELECT RESELLERNAME FROM RESELLERINFO WHERE RESELLERID="+resellerId;
			AMLog.debug("CUST:QRY getResellerName()"+query);
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				String resellerName = rs.getString("RESELLERNAME");
				return resellerName;
			}
		}catch (Exception ex) {
			AMLog.debug("Exception:"+ex.getMessage());
		} finally {
			try {
				if(rs != null){
					rs.close();
				}
			} catch (Exception ex) {
				AMLog.debug("Exception:"+ex.getMessage());
			}
		}
		return "";
	}
	 public static Properties getResellerInfo(int resellerId){
		Properties resellerProps = new Properties();
	    ResultSet rs = null;
	    try {
	      Properties rebrandInf = getRebrandInfo(""+resellerId);
	      String selectQry = null;
	      if (!rebrandInf.isEmpty()) {
	    	selectQry = "SELECT * FROM RESELLERINFO where RESELLERID="+resellerId+"";
  	        rs = AMConnectionPool.executeQueryStmt(selectQry);
   	        if(rs.next()) {
   	        	resellerProps.setProperty("RESELLERNAME", rs.getString("RESELLERNAME"));
                resellerProps.setProperty("CONTACTPERSON", rs.getString("CONTACTPERSON"));
                resellerProps.setProperty("CONTACTEMAIL", rs.getString("CONTACTEMAIL"));
       	        // A rebrand key missing from rebrandInf gives null, which makes setProperty throw.
       	        // The result then holds only the fields set before that point, without
       	        // ISREBRANDED.
       	        resellerProps.setProperty("COMPANYNAME",rebrandInf.getProperty("COMPANYNAME"));
        	    resellerProps.setProperty("PRODUCTNAME",rebrandInf.getProperty("PRODUCTNAME"));
  	            resellerProps.setProperty("COPYRIGHTTEXT",rebrandInf.getProperty("COPYRIGHTTEXT"));
  	            resellerProps.setProperty("DESCRIPTION",rebrandInf.getProperty("DESCRIPTION"));
         	    resellerProps.setProperty("LOGINURL",rebrandInf.getProperty("LOGINURL"));
                resellerProps.setProperty("ISREBRANDED", "true");
    	     } 
  	     }
          else {
        	 selectQry = "SELECT * FROM RESELLERINFO WHERE RESELLERID="+resellerId;
    	     rs = AMConnectionPool.executeQueryStmt(selectQry);
    	     if(rs.next()) {
       	        resellerProps.setProperty("RESELLERNAME", rs.getString("RESELLERNAME"));
                resellerProps.setProperty("CONTACTPERSON", rs.getString("CONTACTPERSON"));
                resellerProps.setProperty("CONTACTEMAIL", rs.getString("CONTACTEMAIL"));
                resellerProps.setProperty("ISREBRANDED", "false");
    	     } 
   	     }
	    }catch (Exception e) {
	      AMLog.debug("Exception while fetching reseller details from db: "+e.getMessage());
	    } 
		finally {
			try {
				if(rs != null){
					rs.close();
				}
			} catch (Exception ex) {
				AMLog.debug("Exception:"+ex.getMessage());
			}
		}
		return resellerProps;
	  }		
	 public static Vector getResellerCustomers(String resellerId){
		Vector customerIds = new Vector();
		ResultSet rs = null;
		try{
			String query = "SELECT CUSTOMERID FROM CUSTOMERTORESELLERMAPPING WHERE RESELLERID="+toNumericId(resellerId);
			AMLog.debug("CUST:QRY getResellerCustomers()"+query);
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()){
				int customerId = rs.getInt("CUSTOMERID");
				customerIds.add(customerId);
			}
		}catch (Exception ex) {
			AMLog.debug("Exception:"+ex.getMessage());
		} finally {
			try {
				if(rs != null){
					rs.close();
				}
			} catch (Exception ex) {
				AMLog.debug("Exception:"+ex.getMessage());
			}
		}
		return customerIds;
	}
	public static Properties getResellerCustomerProps(String userName, String resellerId) {
		ResultSet rs = null;
		Properties custProp = new Properties();
		try{
			String query = "SELECT * FROM CUSTOMERINFO";
			String condn = getCustCondnForUser(userName);
			if( !condn.equals("") ){
				query = query+" WHERE "+condn;
			}
			Vector custIds = getResellerCustomers(resellerId);
			// The user's condition, if any, comes first and the reseller's customer condition is
			// joined to it with WHERE or AND.
			String resellercustscondn = getCondition("CUSTOMERID",custIds);
			if(condn.equals("")){
				query = query+" WHERE "+resellercustscondn;
			}else{
				query = query+" AND "+resellercustscondn;
			}
			AMLog.debug("CUST:QRY getResellerCustomerProps()"+query);
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()){
				String custName = rs.getString("CUSTOMERNAME");
				String custId = rs.getString("CUSTOMERID");
				custProp.setProperty(custId, custName); 
			}   
		}catch (Exception ex) {
			AMLog.debug("Exception:"+ex.getMessage());
		} finally {
			try {
				if(rs != null){
					rs.close();
				}
			} catch (Exception ex) {
				AMLog.debug("Exception:"+ex.getMessage());
			}
		}
		return custProp;
	}
	
	public static String getResellerCustomerQuery(String resellerId){
		// Lists only reseller customers that have at least one SITEINFO row.
		String query = "SELECT CUSTOMERID,CUSTOMERNAME FROM CUSTOMERINFO WHERE CUSTOMERID IN (SELECT CUSTOMERID FROM CUSTOMERTORESELLERMAPPING WHERE RESELLERID="+toNumericId(resellerId)+") AND CUSTOMERID IN (SELECT CUSTOMERID FROM SITEINFO)";
		AMLog.debug("CUST:QRY getResellerCustomerQuery()"+query);
		return query;
	}
	/**
	 * Parses and re-prints the id so only a plain number reaches the SQL, e.g. " 007 " becomes
	 * "7". A null id throws NullPointerException and a non-numeric one throws
	 * NumberFormatException; getAllBSGProps and getResellerCustomers catch this and return an
	 * empty result, but getResellerCustomerQuery passes it on to its caller.
	 */
	private static String toNumericId(String id) {
		return String.valueOf(Long.parseLong(id.trim()));
	}
	/**
	 * Builds "column NOT IN (...)" from the vector's toString, e.g. CUSTOMERID and [3, 5] give
	 * "CUSTOMERID NOT IN (3, 5)". Elements go in unquoted, so they must be numeric.
	 */
	public static String getNotInCondition(String column, final Vector v) {
        StringBuffer sb = new StringBuffer(column + " NOT IN (");
        if (v.size() > 0) {
            String tempStr = v.toString();
            tempStr = tempStr.substring(1, tempStr.length() - 1);
            sb.append(tempStr).append(")");
        } 
        else {
            // An empty list would give "NOT IN ()", which is not valid SQL, so the placeholder -10
            // keeps the statement well formed.
            sb.append("-10)");
        }
        return sb.toString();
    }
	
}
