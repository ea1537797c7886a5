/*
 * Builds SQL WHERE fragments that include or exclude OpStor-category rows, and communicates with
 * an integrated OpStor server at the address stored in the database. The four condition builders
 * share one shape: they check that the given column name contains the expected category column,
 * optionally prefix " and ", and append a LIKE or NOT LIKE 'OpStor-%' test. updateOpStorActions
 * reads the server address from AM_INTEGRATEDPRODUCTS and sends an HTTP GET, while isOpStorDevice
 * counts matching names in ExternalDeviceDetails.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.net.URLEncoder;
import java.sql.ResultSet;

import org.apache.commons.httpclient.methods.GetMethod;

public class SANUtil {
    /**
     * Substring that column names passed to the ExternalDeviceDetails builders must contain; it is
     * public and non-final, so the check uses whatever value it holds at call time.
     */
    public static String extDeviceDetailsCategColumn = "CATEGORY" ;
    public static String amMrtCategColumn = "SUBGROUP" ;
    
    /**
     * Returns, for ("d.CATEGORY", true), the text "  and d.CATEGORY like 'OpStor-%' "; a name that
     * is null, blank or lacks CATEGORY as a substring yields a single space, so the caller's query
     * keeps its shape but loses the filter.
     */
    public static String getSanConditionForExternalDevicesTable(String columnName, boolean andCondition){
        StringBuffer toReturn = new StringBuffer(" ") ;
        if(columnName != null && !columnName.trim().equals("") && columnName.indexOf(extDeviceDetailsCategColumn) != -1) {
            if(andCondition) {
                toReturn.append(" and ") ;
            }
            toReturn.append(columnName).append(" like 'OpStor-%' ");
        } else {
            AMLog.debug("Invalid column name passed "+columnName);
        }
        return toReturn.toString();
    }
    
    /**
     * Same as the CATEGORY variant but keyed on SUBGROUP; ("m.SUBGROUP", false) gives " m.SUBGROUP
     * like 'OpStor-%' ".
     */
    public static String getSanConditionForAmMrtTable(String columnName, boolean andCondition){
        StringBuffer toReturn = new StringBuffer(" ") ;
        if(columnName != null && !columnName.trim().equals("") && columnName.indexOf(amMrtCategColumn) != -1) {
            if(andCondition) {
                toReturn.append(" and ") ;
            }
            toReturn.append(columnName).append(" like 'OpStor-%' ");
        } else {
            AMLog.debug("Invalid column name passed "+columnName);
        }
        return toReturn.toString();
    }
    
    /**
     * Negated SUBGROUP test; invalid input again returns a lone space, so the exclusion drops out
     * of the query and only a debug line records it.
     */
    public static String getExcludeSANConditionForAMMrtTable(String columnName, boolean andCondition){
        StringBuffer toReturn = new StringBuffer(" ") ;
        if(columnName != null && !columnName.trim().equals("") && columnName.indexOf(amMrtCategColumn) != -1) {
            if(andCondition) {
                toReturn.append(" and ") ;
            }
            toReturn.append(columnName).append(" not  like 'OpStor-%' ");
        } else {
            AMLog.debug("Invalid column name passed "+columnName);
        }
        return toReturn.toString();
    }
    
    /**
     * Negated CATEGORY test, with the same validation and leading-space result as the other
     * builders.
     */
    public static String getExcludeSanConditionForExternalDevicesTable(String columnName, boolean andCondition){
        StringBuffer toReturn = new StringBuffer(" ") ;
        if(columnName != null && !columnName.trim().equals("") && columnName.indexOf(extDeviceDetailsCategColumn) != -1) {
            if(andCondition) {
                toReturn.append(" and ") ;
            }
            toReturn.append(columnName).append(" not like 'OpStor-%' ");
        } else {
            AMLog.debug("Invalid column name passed "+columnName);
        }
        return toReturn.toString();
    }
    
    /**
     * Looks up the OpStor server's protocol, host and port, then sends action, resourceName +
     * "_STATE", resourceName and userName as URL-encoded query parameters to its
     * IT360OpStorActions servlet. If several OpStor rows exist, the last one read is used.
     * String.valueOf turns a null argument into the text "null". Every exception is printed rather
     * than thrown.
     */
    public static void updateOpStorActions(String action, String resourceName, String userName){
        ResultSet rs = null;
        GetMethod get = null;
        try{           
            AMLog.debug("SANUtil:updateOpStorActions called for  >>>  " + resourceName + " for action >>> "+action);
            String sql="select PROTOCOL,HOST,PORT from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME='OpStor'";
            rs = AMConnectionPool.executeQueryStmt(sql);
            String opStorUrl = null;
            while (rs.next()) {
                String protocol = rs.getString("PROTOCOL");
                String host = rs.getString("HOST");
                String port = rs.getString("PORT");
                opStorUrl = protocol + "://" + host + ":" + port;
            }
            rs.close();
            String url = opStorUrl + "/servlet/IT360OpStorActions";
            AMLog.debug("SANUtil:updateOpStorActions:url >>> " + url);
            get = new GetMethod(url);
            get.setQueryString("action=" + URLEncoder.encode(String.valueOf(action), "UTF-8")
                    + "&rowSelection=" + URLEncoder.encode(resourceName + "_STATE", "UTF-8")+"&source="+URLEncoder.encode(String.valueOf(resourceName), "UTF-8")+
                    "&userName=" + URLEncoder.encode(String.valueOf(userName), "UTF-8"));
            // Uses the shared client from ConcurrentHttpClient; releaseConnection in the finally
            // block returns the connection whatever the outcome, and only a 200 response is
            // logged.
            int rspCode = ConcurrentHttpClient.getHttpClient().executeMethod(get);
            if (rspCode == 200){
                AMLog.debug("SANUtil:SUCCESS");
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            if(get!=null){
                get.releaseConnection();
            }
            if(rs!=null){
                try{
                    rs.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Returns true only when exactly one ExternalDeviceDetails row under the OpStor product ID has
     * this name; zero matches, several matches or a query error all give false.
     */
    public static boolean isOpStorDevice(String resourceName){
        boolean isOpStorDevice = false;
        String count = "0";
        ResultSet rs = null;
        try{    
            int prodId = EnterpriseUtil.getProdId("OpStor");
            // escape quotes so the name cannot break out of the SQL literal
            String sql = "select count(NAME) as count from ExternalDeviceDetails where PRODUCTID="+prodId+" and NAME='"+String.valueOf(resourceName).replace("'", "''")+"'";
            rs = AMConnectionPool.executeQueryStmt(sql);
            while (rs.next()) {
                count = rs.getString("count");
            }
            rs.close();
            // The count is compared as text, so the column must come back as exactly "1".
            if(count.equals("1")){
                isOpStorDevice = true;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            if(rs!=null){
                try{
                    rs.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        AMLog.debug("SANUtil:isOpStorDevice >>>  " + (isOpStorDevice));
        return isOpStorDevice;
    }
}
