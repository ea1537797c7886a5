package com.calvodex.it360.sp.customermanagement;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.io.File;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class CustomerManagementAPI {
    public static Vector getSLAForResource(String resourceid, String resType) {
        Vector filteredSLAIdVector = new Vector();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select RESID from AM_SLA_RESID_MAPPER " +
                    "left join AM_HOLISTICAPPLICATION_EXT on AM_HOLISTICAPPLICATION_EXT.RESOURCEID=AM_SLA_RESID_MAPPER.RESID " +
                    "where AM_HOLISTICAPPLICATION_EXT.APP_TYPE='"+resType+"' " +
                    "and RESOURCEID=" + resourceid);
            while (rs.next()) {
                filteredSLAIdVector.add(rs.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        AMLog.debug("filteredSLAIdVector in getSLAForResource : " + filteredSLAIdVector);
        return filteredSLAIdVector;
    }

    public static Vector filterSiteBasedSLAIds(int siteId, Vector filteredSLAIdVector) {
        if (filteredSLAIdVector == null) {
            filteredSLAIdVector = new Vector();
        }
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select RESID from SLASITEINFO ssi " +
                    "left join AM_SLA_RESID_MAPPER srm on ssi.SLA_ID=srm.SLA_ID " +
                    "where SITE_ID=" + siteId);
            while (rs.next()) {
                filteredSLAIdVector.add(rs.getString(1));
            }
        } catch (Exception e) {
            EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        AMLog.debug("filteredSLAIdVector in filterSiteBasedSLAIds" + filteredSLAIdVector);
        return filteredSLAIdVector;
    }

    public static Vector filterResourceIds(HashMap widgetProps) {
        Vector resIds_vector = new Vector();
        if (widgetProps.get("siteId") != null) {
            if(null != widgetProps.get("excludeInterfaces")) {
                resIds_vector = filterSiteBasedResourceIds((String) widgetProps.get("siteId"), new Vector(),((Boolean)widgetProps.get("excludeInterfaces")).booleanValue());
            } else {
                String resourceType = (String)widgetProps.get("resourcetype");
                if (resourceType != null && !resourceType.trim().equals("")) {
                    resIds_vector = filterSiteBasedResourceIds((String) widgetProps.get("siteId"), new Vector(),true, resourceType);
                } else {
                    resIds_vector = filterSiteBasedResourceIds((String) widgetProps.get("siteId"), new Vector());
                }
            }
        } else if (widgetProps.get("custId") != null) {
            if(null != widgetProps.get("excludeInterfaces")) {
                resIds_vector = filterCustBasedResourceIds((String) widgetProps.get("custId"), (String) widgetProps.get("user"),((Boolean)widgetProps.get("excludeInterfaces")).booleanValue());
            } else {
                String resourceType = (String)widgetProps.get("resourcetype");
                if (resourceType != null && !resourceType.trim().equals("")) {
                    resIds_vector = filterCustBasedResourceIds((String) widgetProps.get("custId"), (String) widgetProps.get("user"),true, resourceType);
                } else {
                    resIds_vector = filterCustBasedResourceIds((String) widgetProps.get("custId"), (String) widgetProps.get("user"));
                }
            }
        }
        return resIds_vector;
    }

    public static Vector filterResourceIds(HttpServletRequest request) {
        return filterResourceIds(request,true);
    }

    public static Vector filterResourceIds(HttpServletRequest request, boolean excludeInterfaces) {
        Vector resIds_vector = new Vector();
        Properties siteProp = getSiteProp(request);
        if ((siteProp != null) && (siteProp.size() > 0)) {
            String siteName = siteProp.keys().nextElement().toString();
            String siteId = siteProp.getProperty(siteName);
            resIds_vector = filterSiteBasedResourceIds(siteId, new Vector(),excludeInterfaces);
        } else {
            Properties custProp = getCustProp(request);
            if ((custProp != null && custProp.size() > 0)) {
                String custName = custProp.keys().nextElement().toString();
                String custId = custProp.getProperty(custName);
                resIds_vector = filterCustBasedResourceIds(custId, getLoggedInUserName(request),excludeInterfaces);
            } else {
                String allCustId = "1";
                resIds_vector = filterCustBasedResourceIds(allCustId, getLoggedInUserName(request),excludeInterfaces);
            }
        }
        return resIds_vector;
    }

    public static Vector filterResourceIds(Properties csProp, boolean excludeInterfaces) {
        Vector resIds_vector = new Vector();
        try {
            if (csProp != null) {
                if (csProp.getProperty("siteName") != null) {
                    resIds_vector = filterSiteBasedResourceIds(csProp.getProperty("siteId"), new Vector(),excludeInterfaces);
                } else {
                    resIds_vector = filterCustBasedResourceIds(csProp.getProperty("custId"),
                            csProp.getProperty("userName"),excludeInterfaces);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resIds_vector;
    }

    public static Vector filterCustBasedResourceIds(String custId) {
        return filterCustBasedResourceIds(custId, null);
    }

    public static Vector filterCustBasedResourceIds(String custId, String userName) {
        return filterCustBasedResourceIds(custId,userName,true);
    }

    public static Vector filterCustBasedResourceIds(String custId, String userName, boolean excludeInterfaces) {
        String siteId = null;
        Vector siteInfoVec = getSiteInfoObjectProps("" + custId, userName);
        Vector filteredResIdVector = new Vector();
        if (siteInfoVec != null && siteInfoVec.size() > 0) {
            for (int i = 0; i < siteInfoVec.size(); i++) {
                siteId = ((Properties) siteInfoVec.get(i)).getProperty("siteId");
                filteredResIdVector = filterSiteBasedResourceIds(siteId, filteredResIdVector,excludeInterfaces);
            }
        }
        AMLog.info("filteredResIdVector in filterCustBasedResourceIds" + filteredResIdVector);
        return filteredResIdVector;
    }

    public static Vector filterCustBasedResourceIds(String custId, String userName, boolean excludeInterfaces, String resourceType) {
        String siteId = null;
        Vector siteInfoVec = getSiteInfoObjectProps("" + custId, userName);
        Vector filteredResIdVector = new Vector();
        if (siteInfoVec != null && siteInfoVec.size() > 0) {
            for (int i = 0; i < siteInfoVec.size(); i++) {
                siteId = ((Properties) siteInfoVec.get(i)).getProperty("siteId");
                filteredResIdVector = filterSiteBasedResourceIds(siteId, filteredResIdVector,excludeInterfaces, resourceType);
            }
        }
        AMLog.info("filteredResIdVector in filterCustBasedResourceIds 4 arguments "+filteredResIdVector);
        return filteredResIdVector;
    }

    public static Vector filterSiteBasedResourceIds(String siteId, Vector filteredResIdVector) {
        return filterSiteBasedResourceIds(siteId, filteredResIdVector, true);
    }

    public static Vector filterSiteBasedResourceIds(String siteId, Vector filteredResIdVector, boolean excludeInterfaces) {
        if (filteredResIdVector == null) {
            filteredResIdVector = new Vector();
        }
        ResultSet rs = null;
        try {
            StringBuffer queryToFilterResIds = new StringBuffer("select RESOURCEID from AM_ManagedObject " +
                    "mo inner join AM_PARENTCHILDMAPPER map on mo.RESOURCEID=map.CHILDID where map.PARENTID IN (" + siteId + ")") ;
            if( excludeInterfaces){
                queryToFilterResIds = new StringBuffer("select RESOURCEID from AM_ManagedObject mo " +
                        "inner join AM_ManagedResourceType mrt  on mo.TYPE=mrt.RESOURCETYPE " +
                        "inner join AM_PARENTCHILDMAPPER pc on pc.CHILDID=mo.RESOURCEID  " +
                        "where mrt.SUBGROUP <> 'OpManager-Interface' and pc.PARENTID IN (").append(siteId).append(")");
            }
            rs = AMConnectionPool.executeQueryStmt(queryToFilterResIds.toString());
            while (rs.next()) {
                filteredResIdVector.add(rs.getString(1));
            }
        } catch (Exception e) {
            EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return filteredResIdVector;
    }

    public static Vector filterSiteBasedResourceIds(String siteId, Vector filteredResIdVector, boolean excludeInterfaces,
                                                    String resourceType) {
        if (filteredResIdVector == null) {
            filteredResIdVector = new Vector();
        }
        ResultSet rs = null;
        String queryTofilterResIds = null;
        try {
            StringBuffer queryTofilterResIdsBuffer = new StringBuffer("select RESOURCEID from AM_ManagedObject " +
                    "mo inner join AM_PARENTCHILDMAPPER map on mo.RESOURCEID=map.CHILDID where map.PARENTID IN (" + siteId + ")") ;
            if(!(resourceType.equals("$ComplexType_NetworkDevices") || resourceType.equals("$ComplexType_All"))){
                queryTofilterResIdsBuffer = new StringBuffer("select RESOURCEID from AM_ManagedObject mo " +
                        "inner join AM_ManagedResourceType mrt  on mo.TYPE=mrt.RESOURCETYPE " +
                        "inner join AM_PARENTCHILDMAPPER pc on pc.CHILDID=mo.RESOURCEID  " +
                        "where mrt.RESOURCEGROUP NOT IN ('NWD','SAN') and mrt.SUBGROUP <> 'OpManager-Interface' "
                        + "and pc.PARENTID IN (").append(siteId).append(")");
            }
            queryTofilterResIds = queryTofilterResIdsBuffer.toString();
            rs = AMConnectionPool.executeQueryStmt(queryTofilterResIds);
            while (rs.next()) {
                filteredResIdVector.add(rs.getString(1));
            }
        } catch (Exception e) {
            EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
            AMLog.warning("Exception in filterSiteBasedResourceIds :" , e);
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        AMLog.info("filteredResIdVector in filterSiteBasedResourceIds 4 arguments "+filteredResIdVector);
        return filteredResIdVector;
    }


    public static HashMap addCustInfoInWidgetProps(HttpServletRequest request, HashMap widgetProps) {
        Properties custProp = getCustProp(request);
        if (custProp != null && custProp.size() > 0) {
            String custName = custProp.keys().nextElement().toString();
            String custId = custProp.getProperty(custName);
            widgetProps.put("custName", custName);
            widgetProps.put("custId", custId);
        }
        Properties siteProp = getSiteProp(request);
        if (siteProp != null && siteProp.size() > 0) {
            String siteName = siteProp.keys().nextElement().toString();
            String siteId = siteProp.getProperty(siteName);
            widgetProps.put("siteName", siteName);
            widgetProps.put("siteId", siteId);
        }
        String userName = getLoggedInUserName(request);
        widgetProps.put("user", userName);
        return widgetProps;
    }

    public static String getCondition(String column, Vector v) {
        StringBuffer sb = new StringBuffer(column + " in (");
        if (v.size() > 0) {
            for (int i = 0; i < v.size(); i++) {
                if (((i + 1) == v.size())) {
                    sb.append(v.get(i) + ")");
                } else {
                    sb.append(v.get(i) + ",");
                }
            }
        } else {
            sb.append("-10" + ")");
        }
        return sb.toString();
    }

    public static String[] getSiteIdsFromChildBS(String childId) {
        String siteIdQuery = "select PARENTID from AM_PARENTCHILDMAPPER where CHILDID='" + childId + "'";
        ArrayList<String> al = getRowsInArrayList("PARENTID", siteIdQuery);
        String[] siteIds = null;
        if (al != null && al.size() != 0) {
            siteIds = new String[al.size()];
            for (int i = 0; i < al.size(); i++) {
                String siteId = al.get(i);
                // walk up the parent chain until a site or a customer is reached
                while (!isSiteId(siteId) && !(isCustomerId(siteId))) {
                    siteId = getSiteIdFromChildBS(siteId);
                }
                if (isSiteId(siteId)) {
                    siteIds[i] = siteId;
                }
            }
        }
        return siteIds;
    }

    public static String getSiteIdFromChildBS(String childId) {
        String siteIdQuery = "select PARENTID from AM_PARENTCHILDMAPPER where CHILDID='" + childId + "'";
        ArrayList<String> al = getRowsInArrayList("PARENTID", siteIdQuery);
        String siteId = "-1";
        if (al != null && al.size() != 0) {
            siteId = al.get(0);
            while (!isSiteId(siteId) && !(isCustomerId(siteId))) {
                siteId = getSiteIdFromChildBS(siteId);
            }
        }
        return siteId;
    }

    public static boolean isSiteId(String amISiteId) {
        String isSiteIdQuery = "select RESOURCEID from AM_HOLISTICAPPLICATION_EXT where RESOURCEID='" + amISiteId + "' and APP_TYPE='SITE'";
        ArrayList<String> al = getRowsInArrayList("RESOURCEID", isSiteIdQuery);
        if (al != null && al.size() != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isBusinessServiceGrpId(String bsgId) {
        String isBusinessGroupQuery = "select RESOURCEID from AM_HOLISTICAPPLICATION_EXT where RESOURCEID='" + bsgId + "' and APP_TYPE='BSG0'";
        ArrayList<String> al = getRowsInArrayList("RESOURCEID", isBusinessGroupQuery);
        if (al != null && al.size() != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isCustomerId(String id) {
        String isCustomerIDQuery = "select RESOURCEID from AM_HOLISTICAPPLICATION_EXT where RESOURCEID='" + id + "' and APP_TYPE='CUSTOMER'";
        ArrayList<String> al = getRowsInArrayList("RESOURCEID", isCustomerIDQuery);
        if (al != null && al.size() != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static ArrayList<String> getRowsInArrayList(String columnName, String query) {
        ResultSet rs = null;
        ArrayList<String> al = new ArrayList<String>();
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                al.add(rs.getString(columnName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        return al;
    }

    public static String appendSiteInRequestParam(String[] siteArray) {
        StringBuffer siteIds = new StringBuffer();
        if (EnterpriseUtil.isIt360MSPEdition()) {
            int length = siteArray.length;
            if(length > 0) {
                siteIds = siteIds.append("&siteId=");
                for(int i=0; i<length; i++) {
                    String site = siteArray[i];
                    siteIds = siteIds.append(site);
                    if( i!= (length - 1)) {
                        siteIds = siteIds.append(",");
                    }
                }
            }
        }
        return siteIds.toString();
    }

    public static String appendSiteInRequestParam(String siteId) {
        if ((siteId != null) && (!(siteId.equals("-1")))) {
            if (EnterpriseUtil.isIt360MSPEdition()) {
                return "&siteId=" + siteId;
            }
        }
        return "";
    }

    public static String getLoggedInUserName(HttpServletRequest request) {
        String userName = request.getRemoteUser();
        if (userName == null && request.getUserPrincipal() != null) {
            userName = request.getUserPrincipal().getName();
        }
        return userName;
    }

    public void createTempDir() {
        final String separator = "/";
        StringBuffer sb = new StringBuffer();
        sb.append("temp").append(separator);
        String tempDirName = sb.toString();
        if (tempDirName == null)
            throw new RuntimeException(
                    "Temporary directory system property (java.io.tmpdir) is null");
        File tempDir = new File("."+File.separator+"webclient"+File.separator+tempDirName);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
    }

    public static String getCustomerId(HttpServletRequest request) {
        String customerId = null;
        Properties customerProps = getCustProp(request);
        if (customerProps != null && !customerProps.isEmpty()) {
            String cutomerName = customerProps.keys().nextElement().toString();
            customerId = customerProps.getProperty(cutomerName);
        }
        return customerId;
    }

    public static ArrayList<String> getAssociatedProbeIdsForCustomer(HttpServletRequest request) {
        ArrayList<String> probeIdsList = new ArrayList<String>();
        try {
            String siteId = getSiteId(request);
            if (siteId != null) {
                return getAssociatedProbeIdsForSite(siteId, probeIdsList);
            }
            if (getCustomerId(request) != null) {
                Vector siteIdsVector = CustomerManagementAPI.getInstance().getAllSiteIdForCustomer(getCustomerId(request), getLoggedInUserName(request));
                if (siteIdsVector != null && !(siteIdsVector.isEmpty())) {
                    for (int i = 0; i < siteIdsVector.size(); i++) {
                        getAssociatedProbeIdsForSite("" + siteIdsVector.get(i), probeIdsList);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return probeIdsList;
    }

    public static ArrayList<String> getAssociatedProbeIdsForSite(String siteId) {
        return getAssociatedProbeIdsForSite(siteId, new ArrayList<String>());
    }

    public static ArrayList<String> getAssociatedProbeIdsForSite(String siteId, ArrayList<String> probeIdsListForSite) {
        ResultSet rs = null;
        try {
            if (probeIdsListForSite == null) {
                probeIdsListForSite = new ArrayList<String>();
            }
            String query = "SELECT ID FROM AM_MAS_SERVER where ID in (select PROBEID from SITETOMANAGEDSERVERMAPPING where SITEID=" + siteId + ")";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String probeId = rs.getString("ID");
                if (!probeIdsListForSite.contains(probeId)) {
                    probeIdsListForSite.add(probeId);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return probeIdsListForSite;
    }

    public static int getCustomerIdForSiteId(String siteId) {
        ResultSet rs = null;
        try {
            String query = "SELECT CUSTOMERID FROM SITEINFO where SITEID=" + siteId;
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                return rs.getInt("CUSTOMERID");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return -1;
    }

    public boolean isEmailAlreadyExists(String emailId) {
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            String sql = "select CONTACTEMAIL from CUSTOMERINFO where CONTACTEMAIL='" + emailId + "'";
            rs = AMConnectionPool.executeQueryStmt(sql);
            if (rs.next()) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return false;
    }

    public static String generateXML(HttpServletRequest request, HttpServletResponse response, String message, String errorCode) throws Exception {
        String xmlString = "";
        AMLog.debug("inside error xml");
        String uri = request.getRequestURI();
        response.setContentType("text/xml; charset=UTF-8");
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
        Document doc = docBuilder.newDocument();
        AMLog.debug("root node uri" + uri);
        uri.split("/");
        Element rootNode = doc.createElement("Apm-response");
        rootNode.setAttribute("uri", uri);
        doc.appendChild(rootNode);
        Element resultNode = doc.createElement("result");
        rootNode.appendChild(resultNode);
        Element errorNode = doc.createElement("error");
        errorNode.setAttribute("error-code", errorCode);
        Text textNode = null;
        textNode = doc.createTextNode(message);
        errorNode.appendChild(textNode);
        resultNode.appendChild(errorNode);
        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = factory.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        StringWriter sw = new StringWriter();
        StreamResult result = new StreamResult(sw);
        DOMSource source = new DOMSource(doc);
        transformer.transform(source, result);
        xmlString = sw.toString();
        return xmlString;
    }
    
    public static String getCustomerIdFromRequest(HttpServletRequest request) {
    	String custId = "-1";
    	Properties custProp = getCustProp(request);
        if (custProp != null) {
        	Enumeration keys = custProp.keys();
            while(keys.hasMoreElements()) {
            	String custName = (String)keys.nextElement();
            	custId	= custProp.getProperty(custName,"-1");
            }
        }
        return custId;
    }

    public static String getCustomerNameFromRequest(HttpServletRequest request) {
        String custName = null;
        Properties custProp = (Properties)request.getSession().getAttribute("custProp");
        if (custProp != null) {
            Enumeration keys = custProp.keys();
            while(keys.hasMoreElements()) {
                custName = (String)keys.nextElement();
            }
        }
        return custName;
    }

}
