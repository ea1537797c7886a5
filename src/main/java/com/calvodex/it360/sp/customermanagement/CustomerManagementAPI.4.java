package com.calvodex.it360.sp.customermanagement;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.MapViewServerUtil;
import com.adventnet.appmanager.server.framework.comm.AAMSynchRP;
import com.adventnet.appmanager.server.framework.comm.CommunicationTaskManager;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.framework.extprod.SDPAccountSiteHandler;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CustomerManagementAPI {
    /**
     * Deletes a site and also its resources from all relevant tables
     *
     * @param siteId The siteId of the site to be deleted
     * @return Returns true
     */
    public boolean deleteSite(String siteId) throws Exception{
            AMLog.debug("[SITE DELETION] called for " + siteId);
            String siteName = getSiteName(Integer.parseInt(siteId));
            String customerName = getCustomerName(CustomerManagementAPI.getCustomerIdForSiteId(siteId));
            //Firstly delete all the SLAs and sub groups that are under this site
            deleteMonitorGroup(siteId);
            //remove from probe the dual relationship
            if (EnterpriseUtil.isAdminServer()) {
                //get the probe list
                Vector probeList = getAllAssociatedProbesForSite(siteId);
                AMLog.debug("[SITE DELETION] TO send to all Probes " + probeList);
                CommunicationTaskManager taskManager = new CommunicationTaskManager(false);
                Properties siteProps = new Properties();
                siteProps.setProperty("subModule", "deleteSite");
                siteProps.setProperty("siteId", siteId);
                try {
                    AMLog.debug("[CUSTOMER-DELETION] props to  " + siteProps);
                    AMLog.debug("Going to call createTask############");
                    CommunicationTaskManager.createTask("3", "synchCustomer", siteProps, siteId, probeList);
                    taskManager.start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                deleteMonitorGroupReferenceInOPMandNFA(siteId);
            }
            deleteAssociatedAPMMonitors(siteId);
            String[] temphaids = new String[1];
            temphaids[0] = siteId;
            deleteApplications(temphaids);
            deleteProbeAssociation(siteId);
        try {
                if (EnterpriseUtil.isAdminServer() && isValidString(customerName) && isValidString(siteName)) {
                    SDPAccountSiteHandler.getInstance().deleteSiteInServicedesk(customerName, siteName);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        return true;
    }

    /**
     * Should generate the html tree string of the customers and its Sites.
     *
     * @param fileName The fileName which has to be provided in the response page
     * @param sitesVec Sites in the customer
     * @param custName The customerName for which the tree should be generated
     */
    public void generateCustomerTree(String fileName, Vector sitesVec, String custName) {
        AMLog.debug("generateCustomerTree called" + sitesVec);
        OutputStream outStream;
        try {
            if (!new File("." + File.separator + "temp").exists()) {
                createTempDir();
            }
            outStream = new FileOutputStream("." + File.separator + "webclient" + File.separator + "temp" + File.separator + fileName);

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            Element root = document.createElement("tree");
            root.setAttribute("id", "0");

            document.appendChild(root);

            Element custElement = document.createElement("item");
            addElement(root, custElement, custName, custName, false, true);

            for (int i = 0; i < sitesVec.size(); i++) {
                String siteName = (String) sitesVec.elementAt(i);
                Element siteElement = document.createElement("item");
                addElement(custElement, siteElement, custName + "_" + siteName, siteName, false, false);
            }

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(document);
            StreamResult result = new StreamResult(outStream);
            transformer.transform(source, result);
            AMLog.debug("result" + result);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            AMLog.debug("Error in generateCustomerTree()" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Should add the child element to the parent element.
     *
     * @param parentElement The parentElement to which the child should be added
     * @param childElement The child Element which has to be added
     * @param nodeId The nodeId which has to be set for that child
     * @param nodeName The nodeName which has to be set for that child
     * @param nodeChecked Whether that node is checked specify True or False
     * @param nodeOpened Whether that node has to be opened in the tree specify True or False
     */
    public void addElement(Element parentElement, Element childElement, String nodeId, String nodeName, boolean nodeChecked, boolean nodeOpened) {
        childElement.setAttribute("text", nodeName);
        childElement.setAttribute("id", nodeId);

        if (nodeOpened) {
            childElement.setAttribute("open", "1");
        }
        if (nodeChecked) {
            childElement.setAttribute("checked", "1");
        }
        childElement.setAttribute("im0", "blank.gif");
        childElement.setAttribute("im1", "blank.gif");
        childElement.setAttribute("im2", "blank.gif");
        parentElement.appendChild(childElement);
    }

    public  Properties getMonitorGroupProps(int resourceId, boolean customerMonitorGroup) {
        ResultSet rs = null;
        Properties toReturn = new Properties();

        AMLog.debug("customerMonitorGroup " + customerMonitorGroup);
        String amManagedObject = null;
        if (customerMonitorGroup) {
            amManagedObject = "SELECT * FROM AM_ManagedObject,AM_HOLISTICAPPLICATION,CUSTOMERINFO WHERE AM_ManagedObject.RESOURCEID = AM_HOLISTICAPPLICATION.HAID AND AM_ManagedObject.RESOURCEID=CUSTOMERINFO.CUSTOMERID AND AM_ManagedObject.RESOURCEID=" + resourceId;
        } else {
            amManagedObject = "SELECT * FROM AM_ManagedObject,AM_HOLISTICAPPLICATION,SITEINFO,AM_PARENTCHILDMAPPER WHERE AM_ManagedObject.RESOURCEID = AM_HOLISTICAPPLICATION.HAID AND AM_ManagedObject.RESOURCEID=SITEINFO.SITEID AND AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.RESOURCEID=" + resourceId;
        }
        try {
            rs = AMConnectionPool.executeQueryStmt(amManagedObject);

            while (rs.next()) {
                String resourceID = rs.getString("RESOURCEID");
                String resourename = rs.getString("RESOURCENAME");
                String type = rs.getString("TYPE");
                String displayName = rs.getString("DISPLAYNAME");
                String ddescription = rs.getString("DESCRIPTION");
                String dcStarted = rs.getString("DCSTARTED");
                String actionStatus = rs.getString("ACTIONSTATUS");
                String creationTime = rs.getString("CREATIONTIME");
                String haid = rs.getString("HAID");
                String owner = rs.getString("OWNER");
                String creationDate = rs.getString("CREATIONDATE");
                String modifiedDate = rs.getString("MODIFIEDDATE");
                String TYPE = rs.getString("TYPE");
                String customerID = rs.getString("CUSTOMERID");
                String contactPerson = rs.getString("CONTACTPERSON");
                String contactEMail = rs.getString("CONTACTEMAIL");


                toReturn.setProperty("resourceId", resourceID);
                toReturn.setProperty("resourcename", resourename);
                toReturn.setProperty("type", type);
                toReturn.setProperty("displayName", displayName);
                toReturn.setProperty("ddescription", ddescription);
                toReturn.setProperty("dcStarted", dcStarted);
                toReturn.setProperty("actionStatus", actionStatus);
                toReturn.setProperty("creationTime", creationTime);
                toReturn.setProperty("haid", haid);
                toReturn.setProperty("owner", owner);
                toReturn.setProperty("creationDate", creationDate);
                toReturn.setProperty("modifiedDate", modifiedDate);
                toReturn.setProperty("customerID", customerID);
                toReturn.setProperty("contactPerson", contactPerson);
                toReturn.setProperty("contactEMail", contactEMail);
                toReturn.setProperty("TYPE", TYPE);
                if (customerMonitorGroup) {
                    toReturn.setProperty("appType", "AddCustomer");
                } else {
                    String siteName = rs.getString("SITENAME");
                    toReturn.setProperty("siteName", siteName);
                    // Inorder to get the relationshipid
                    String relationshipId = rs.getString("RELATIONSHIPID");
                    toReturn.setProperty("relationId", relationshipId);
                    toReturn.setProperty("appType", "AddSite");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toReturn;
    }

    public static String getSiteName(final int siteId) {
        String siteName=null;
        ResultSet rs=null;
        try {
            rs=AMConnectionPool.executeQueryStmt("SELECT SITENAME FROM SITEINFO where SITEID="+siteId);
            if(rs.next()){
                siteName=rs.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        AMLog.debug("siteName in getSiteName" +siteName);
        return siteName;
    }

    public static String getSingleStringValueFromDB(final String query){
        String toRet=null;
        ResultSet rs=null;
        try {
            rs=AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
                toRet=rs.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        AMLog.debug("[SATURDAY]Returned value for " + query + " is " + toRet);
        return toRet;
    }

    public static void executeQuery(final String query) throws SQLException{
        try{
            AMConnectionPool.getInstance();
            AMConnectionPool.executeUpdateStmt(query);
        }
        catch(SQLException sql){
            AMLog.debug("Exception while executing the SQL Query " + query);
            throw sql;
        }
    }

    public static int deleteMonitorGroup(String resourceId) throws Exception {
        Vector childMgs = new Vector();
        int result = 0;
        getChildIDs(childMgs, resourceId);
        String[] temphaids = new String[childMgs.size()];

        //Convert to String[]
        try {
            for (int count = 0; count < childMgs.size();) {
                temphaids[count] = (String) childMgs.get(count);
                count++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AMLog.debug("[SITE DELETION] all SLA, BSGs are "+temphaids.toString()) ;
        result = deleteApplications(temphaids);
        return result;
    }

    public static void deleteAssociatedAPMMonitors(String resourceId) throws Exception {
        Vector apmMonitors = getAssocaitedMonitors(resourceId);
        String[] applications = (String[]) apmMonitors.toArray(new String[apmMonitors.size()]);
        AMLog.debug("[SITE DELETION] all associated applications are "+applications.toString()) ;
        DataCollectionDBUtil.deleteMonitor(applications, new Properties(),"All");
        AAMSynchRP.deleteApplications(applications);
    }

    public static Vector getAssocaitedMonitors(String resourceId) {
        ResultSet hasChildrenRes = null;
        Vector apmMonitors = new Vector();
        try {
            hasChildrenRes =AMConnectionPool.executeQueryStmt(
                    "select AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID="
                            + resourceId);
            while (hasChildrenRes.next()) {

                String chResId = hasChildrenRes.getString(1);
                apmMonitors.add(chResId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (hasChildrenRes != null) {
                    hasChildrenRes.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return apmMonitors;
    }

    public static int deleteApplications(String[] applications) throws Exception {
        Connection con = null;
        Statement ps = null;
        int result = 0;
        try {
            con = AMConnectionPool.getConnection();

            ps = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,
                    ResultSet.CONCUR_UPDATABLE);

            for (int i = 0; applications != null && i < applications.length; i++) {
                FaultUtil.deleteEventFromCache(applications[i]);

                Vector<String> childIds = new Vector<>();
                MapViewServerUtil.getChildResourceIDs(childIds, applications[i]);
                String childIdString = childIds.toString();
                childIdString = childIdString.replace("[", "");
                childIdString = childIdString.replaceFirst("]", "");
                AMLog.debug("Deleting the resources " + childIdString + " under the parent " + applications[i]);
                if (!childIdString.equals("")) {
                    ps.addBatch("delete from MAPVIEWDEVICE where DEVICEID in (" + childIdString + ")");
                    ps.addBatch("delete from MAPVIEWLINK where SOURCE  in (" + childIdString + ")");
                    ps.addBatch("delete from MAPVIEWLINK where DESTINATION  in (" + childIdString + ")");
                }
                ps.addBatch("delete from AM_PARENTCHILDMAPPER where PARENTID=" + applications[i]);
                ps.addBatch("delete from AM_HOLISTICAPPLICATION where HAID=" + applications[i]);
                ps.addBatch("delete from AM_ManagedObject where RESOURCEID=" + applications[i]);
                ps.addBatch("delete from AM_RCAMAPPER where PARENTRESOURCEID=" + applications[i]);
                ps.addBatch("delete from AM_RCARULESMAPPER where RESOURCEID=" + applications[i]);
                ps.addBatch("delete from AM_ATTRIBUTEACTIONMAPPER where ID=" + applications[i]);
                ps.addBatch("delete from Alert where  SOURCE=" + applications[i]);
                ps.addBatch("delete from Event where SOURCE=" + applications[i]);
                ps.addBatch("delete from AM_ManagedObjectHistoryData where RESID=" + applications[i]);
                ps.addBatch("delete from AM_ManagedObjectData where RESID=" + applications[i]);
                ps.addBatch("delete from AM_MO_DowntimeData where RESID=" + applications[i]);
                ps.addBatch("delete from AM_HOLISTICAPPLICATION_OWNERS where HAID=" + applications[i]);
                ps.addBatch("delete from AM_UnManagedNodes where resid=" + applications[i]);
                ps.addBatch("delete from AM_FLASHVIEW_COORDINATES where PARENTID=" + applications[i] + " or CHILDID=" + applications[i]);
                ps.addBatch("delete from AM_MONITORGROUP_FLASHVIEWCONFIG where HAID=" + applications[i]);
                ps.addBatch("delete from AM_FLASHVIEW_FILTER where HAID=" + applications[i]);
                ps.addBatch("delete from AM_TASKIDRESOURCEIDMAPPER where RESOURCEID=" + applications[i]);
                ps.addBatch("delete from CUSTOMERINFO where CUSTOMERID=" + applications[i]);
                ps.addBatch("delete from SITEINFO where SITEID=" + applications[i]);
                ps.addBatch("delete from AM_HOLISTICAPPLICATION_EXT where RESOURCEID=" + applications[i]);
                ArrayList<String> list = DBUtil.getArchiveingTableNamesForResource(applications[i]);
                if(list != null){
                    for(String tableName :list){
                        ps.addBatch("delete from " + tableName+ " where RESID=" + applications[i]);
                    }
                }
            }
            ps.executeBatch(); // Updates in batch
            result = 1;
        } catch (BatchUpdateException bex) {
            bex.getUpdateCounts();
            result = bex.getErrorCode();
        } catch (SQLException se) {
            se.printStackTrace();
            result = se.getErrorCode();

        } catch (Exception e) {
            e.printStackTrace();
            result = -404;
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return result;
    }

    private static void getChildIDs(Vector toreturn, String resourceid) {
        ResultSet hasChildrenRes = null;
        try {
            hasChildrenRes =AMConnectionPool.executeQueryStmt(
                    "select AM_PARENTCHILDMAPPER.CHILDID  from AM_PARENTCHILDMAPPER  " +
                            "left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID " +
                            "left outer join AM_HOLISTICAPPLICATION on AM_HOLISTICAPPLICATION.HAID=AM_ManagedObject.RESOURCEID  " +
                            "where AM_PARENTCHILDMAPPER.PARENTID=" + resourceid
                            + " and AM_ManagedObject.TYPE='HAI' and (AM_HOLISTICAPPLICATION.TYPE=1 or (AM_HOLISTICAPPLICATION.TYPE=0 and AM_HOLISTICAPPLICATION.GROUPTYPE=3))");
            while (hasChildrenRes.next()) {

                String chResId = hasChildrenRes.getString(1);
                toreturn.add(chResId);
                getChildIDs(toreturn, chResId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (hasChildrenRes != null) {
                    hasChildrenRes.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static Properties getCustProp(HttpServletRequest request) {
        Properties custProp = null;

        if (request.getSession().getAttribute("custProp") != null) {
            custProp = (Properties) request.getSession().getAttribute("custProp");
        } else {
            String custName = request.getParameter("custName");
            String custId = request.getParameter("custId");
            if (custName != null && custId != null) {
                custProp = new Properties();
                custProp.setProperty(custName, custId);
                setCustProp(request, custProp);
            }
        }

        return custProp;
    }

    public static void setCustProp(HttpServletRequest request, Properties custProp) {
        if (custProp != null && custProp.size() > 0) {
            request.getSession().setAttribute("custProp", custProp);
        }
    }

    public static Properties getSiteProp(HttpServletRequest request) {
        Properties siteProp = null;

        if (request.getSession().getAttribute("siteProp") != null) {
            siteProp = (Properties) request.getSession().getAttribute("siteProp");
        } else {
            String siteName = request.getParameter("siteName");
            String siteId = request.getParameter("siteId");
            if (siteName != null && siteId != null) {
                siteProp = new Properties();
                siteProp.setProperty(siteName, siteId);
                setSiteProp(request, siteProp);
            }
        }

        return siteProp;
    }

    public static void setSiteProp(HttpServletRequest request, Properties siteProp) {
        if (siteProp != null && siteProp.size() > 0) {
            request.getSession().setAttribute("siteProp", siteProp);
        }
    }

    public static void clearCustProp(HttpServletRequest request) {
        request.getSession().setAttribute("custProp", null);
        request.getSession().removeAttribute("custProp");
    }

    public static void clearSiteProp(HttpServletRequest request) {
        request.getSession().setAttribute("siteProp", null);
        request.getSession().removeAttribute("siteProp");
    }

    public static String getSiteId(HttpServletRequest request) {
        String siteId = null;
        Properties siteProp = getSiteProp(request);

        if (siteProp != null && siteProp.size() > 0) {
            String siteName = siteProp.keys().nextElement().toString();
            siteId = siteProp.getProperty(siteName);
        }
        return siteId;
    }

    public static Vector getFilteredSLAIds(HttpServletRequest request) {
        Vector slaIds_vector = new Vector();
        Properties custProp = getCustProp(request);

        if (custProp != null && custProp.size() > 0) {
            String custName = custProp.keys().nextElement().toString();
            String custId = custProp.getProperty(custName);

            slaIds_vector = getCustBasedSLAIds(Integer.parseInt(custId));

        }
        return slaIds_vector;
    }

    public static Vector getCustBasedSLAIds(int custId) {
        Vector filteredSLAIdVector = new Vector();
        ResultSet rs=null;
        try {
            rs =AMConnectionPool.executeQueryStmt("Select SLA_ID  from SLASITEINFO where SITE_ID=" +custId);
            while (rs.next()) {
                filteredSLAIdVector.add(rs.getString(1));
            }
        } catch (Exception e) {
            EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        AMLog.debug("filteredSLAIdVector in getSiteBasedSLAIds" + filteredSLAIdVector);
        return filteredSLAIdVector;
    }

    public static Vector filterSLAIds(HttpServletRequest request) {
        Vector slaIds_vector = new Vector();
        Properties custProp = getCustProp(request);

        if (custProp != null && custProp.size() > 0) {
            String custName = custProp.keys().nextElement().toString();
            String custId = custProp.getProperty(custName);

            slaIds_vector = filterCustBasedSLAIds(custId);

        }
        return slaIds_vector;
    }

    public static Vector filterCustBasedSLAIds(String custId) {
        Vector filteredSLAIdVector = new Vector();
        ResultSet rs=null;
        try {
            // custId may come from a request parameter, so only a numeric id goes into the query
            rs =AMConnectionPool.executeQueryStmt("select RESID from SLASITEINFO ssi left join AM_SLA_RESID_MAPPER srm " +
                    "on ssi.SLA_ID=srm.SLA_ID where SITE_ID=" +Long.parseLong(custId));
            while (rs.next()) {
                filteredSLAIdVector.add(rs.getString(1));
            }
        } catch (Exception e) {
            EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        AMLog.debug("filteredSLAIdVector in filterCustBasedSLAIds : " + filteredSLAIdVector);
        return filteredSLAIdVector;
    }


}
