/*
 * Manages customers, their sites, resellers and rebranding for the monitoring server. It answers
 * an XML request API that dispatches on an "operation" parameter, and offers many static helpers
 * that read and write CUSTOMERINFO, SITEINFO, reseller, rebranding and monitor-group tables
 * through AMConnectionPool. A customer or site is itself a monitor group: adding one first creates
 * an AM_ManagedObject of type HAI and its holistic-application rows, then reuses the new
 * RESOURCEID as CUSTOMERID or SITEID and links the site under the customer in
 * AM_PARENTCHILDMAPPER. Request helpers keep the selected customer and site in the HTTP session as
 * one-entry Properties, and the filter methods turn those into lists of resource ids. Most lookups
 * catch their own exceptions and return -1, null, "" or an empty collection instead of failing.
 */
package com.calvodex.it360.sp.customermanagement;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.RuleAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Text;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.server.framework.extprod.SDPAccountSiteHandler;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.it360.sp.util.It360SPUserManagementUtil;
import java.net.URLEncoder;
import java.util.Hashtable;
import com.adventnet.appmanager.server.framework.MapViewServerUtil;
import com.adventnet.appmanager.server.framework.comm.CommunicationTaskManager;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.MGActionNotifier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.server.framework.comm.AAMSynchRP;
import com.adventnet.appmanager.server.framework.comm.CommDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import java.io.StringWriter;
import java.util.HashMap;
import javax.xml.transform.OutputKeys;
import com.calvodex.it360.util.RebrandUtil;
import java.sql.PreparedStatement;
import java.util.Iterator;
import com.adventnet.appmanager.util.ConcurrentHttpClient;
import com.adventnet.appmanager.util.OEMUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.reporting.ReportUtilities;
import java.lang.reflect.Method;
import java.util.Set;

/**
 * Single entry point for customer and site management; the instance methods keep no per-instance
 * state, so the static and instance members can be mixed freely from servlets and JSP helpers.
 */
public class CustomerManagementAPI {

    /**
     * Shared instance created lazily by getInstance. There is no instance field to protect, so an
     * extra instance built by two concurrent first calls behaves the same as the shared one.
     */
    private static CustomerManagementAPI customerAPI = null;
    
    /**
     * Private so that callers obtain the object through getInstance.
     */
    private CustomerManagementAPI(){ }
    
    /**
     * Returns the shared instance, creating it on the first call; the null check is not
     * synchronized.
     */
    public static CustomerManagementAPI getInstance(){
        if(customerAPI == null){
            customerAPI = new CustomerManagementAPI();
        }
        return customerAPI;
    }
    
    /**
     * Method to process the API request which is in the form of HttpServletRequest
     * @param request
     * @param response
     * @return the response XML with status/error description
     */
    public String processAPIRequest(HttpServletRequest request, HttpServletResponse response) throws Exception{
        // Both locals start empty. Every branch below either assigns xmlString or throws into one
        // of the catch blocks, so a response document is produced even when the operation fails.
        String operation = "";
        String xmlString = "";
        try{
            // The content type is set before validation so that error documents built in the catch
            // blocks also go out as UTF-8 XML.
            response.setContentType("text/xml; charset=UTF-8");
            
            //getting the operation name 
            operation = request.getParameter("operation");
            // The raw operation name is logged before any check, so rejected names also show up in
            // the log.
            AMLog.info("Customer Mgmt: API Request operation name "+operation);
            
            //Checking for the null and empty values for the parameter operation
            if(operation == null || "".equals(operation) || "null".equals(operation)){
            	// A missing operation, an empty one and the literal text "null" all produce the
            	// error document for code 10003 without throwing.
            	xmlString = getErrorResponse(request, response, 10003);
            }else if(!CustomerMgmtUtil.isValidContextOperation(operation)){
            	// Names rejected by CustomerMgmtUtil.isValidContextOperation throw code 10005, and
            	// the CustomerMgmtException catch below turns that into the error document.
            	throw new CustomerMgmtException(10005);
            }
            else if(operation.equals("AddCustomer")){
            	// addCustomer throws on every validation failure, so reaching the next line means
            	// the customer was stored; the success text for code 10050 is then wrapped in a
            	// response-code 4000 document by messageXML.
            	addCustomer(request);
            	xmlString = CustomerMgmtUtil.getMessage(10050);
            	xmlString = messageXML(request, response, operation, xmlString);
            }
            else if(operation.equals("AddSite")){
                // Adds one site to an existing customer; a failed check throws, and the success
                // text comes from code 10051.
                addSite(request);
                xmlString = CustomerMgmtUtil.getMessage(10051);
                xmlString = messageXML(request, response, operation, xmlString);
            }
            else if(operation.equals("AssociateMonitor")){
            	// Links an existing resource under a site; the success message is code 10052.
            	associateMonitor(request);
                xmlString = CustomerMgmtUtil.getMessage(10052);
                xmlString = messageXML(request, response, operation, xmlString);
            }
            else if(operation.equals("GetSiteInfo")){
                // GetSiteInfo returns its own document with a Site element instead of a text
                // message.
                xmlString = getSiteInfoXML(request, response);
            }
            else{
            	// Reached by a name that passed isValidContextOperation but has no branch here; it
            	// gets the same code 10005 as an invalid name.
            	xmlString = getErrorResponse(request, response, 10005);
            }
            
        }catch(CustomerMgmtException custEx){
            // Validation failures carry their own code, and getErrorResponse looks up the matching
            // text for it.
            xmlString = getErrorResponse(request, response, custEx.getErrorCode());
        }catch(Exception ex){
        	// Any other failure is reported as code 10004, with the exception message appended to
        	// the standard text, e.g. "<text for 10004>. Table not found".
        	int err_code = 10004;
        	String message = CustomerMgmtUtil.getMessage(err_code);
        	message = message+". "+ex.getMessage();
        	ex.printStackTrace();
            xmlString = getErrorResponse(request,response,err_code,message);
        }
        // The final document, success or error, is logged at debug level before it is returned.
        AMLog.debug("THE RESPONSE XML "+xmlString);
        return xmlString;
    }
    
    /**
     * Method to get Site information for a particular Site under the Customer
     * @param request
     * @param response
     * @return Response XML for Site information
     * @throws CustomerMgmtException
     */
    private String getSiteInfoXML(HttpServletRequest request, HttpServletResponse response) throws Exception{
        // Checks run in a fixed order, and the first failure decides the code: missing
        // customerName gives 10001, missing siteName gives 10007, an unknown customer gives 10006,
        // and a site not under that customer gives 10012.
        AMLog.debug("Get Site information method");
        String custName = request.getParameter("customerName");
        
        if(isValidString(custName)){
            String siteName = request.getParameter("siteName");
            if(isValidString(siteName)){
                // getCustomerID returns -1 both when no row matches and when the query fails, so a
                // database error is also reported as an unknown customer.
                int id = getCustomerID(custName);
                if(id != -1){
                    int siteId = getSiteID(custName, siteName);
                    if(siteId != -1){
                        // getSiteProps repeats the join that getSiteID used, so by this point the
                        // Properties hold at least customerID, siteID and siteName.
                        Properties props = getSiteProps(custName, siteName);
                        return createSiteInfoXML(request, response, "GetSiteInfo",props);
                    }else{
                        throw new CustomerMgmtException(10012);
                    }
                }else{
                    throw new CustomerMgmtException(10006);
                }
            }else{
                throw new CustomerMgmtException(10007);
            }
        }else{
            throw new CustomerMgmtException(10001);
         }
    }
    
    /**
     * Builds IT360-response, then result, then response with code 4000, then a Site element
     * carrying one attribute per entry of siteProps, and serializes it as indented text. The
     * method argument is accepted but not written into the document.
     */
    private String createSiteInfoXML(HttpServletRequest request, HttpServletResponse response, String method, Properties siteProps) throws Exception{
        AMLog.debug("Goign to Create Site info xml");
         // The content type is set again here, so this builder also works when called outside
         // processAPIRequest.
         response.setContentType("text/xml; charset=UTF-8");
        String xmlString = "";
        String errorCode = "";
        String uri = request.getRequestURI();
        
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
        org.w3c.dom.Document doc = docBuilder.newDocument();
        
        org.w3c.dom.Element rootNode = doc.createElement("IT360-response");
        rootNode.setAttribute("uri", uri);
        doc.appendChild(rootNode);
            
        org.w3c.dom.Element resultNode = doc.createElement("result");
        rootNode.appendChild(resultNode);
            
        org.w3c.dom.Element responseNode = doc.createElement("response");
        // Success documents carry response-code 4000, while errors from generateXML use an error
        // element with an error-code attribute instead.
        responseNode.setAttribute("response-code", "4000");
        resultNode.appendChild(responseNode);
            
        AMLog.debug("Going to create site Node");
        org.w3c.dom.Element siteNode = doc.createElement("Site");
        
        // Properties enumerates its keys in hash order, so the order in which attributes are set
        // does not follow the order they were put in by getSiteProps.
        Enumeration siteEnum = siteProps.keys();
        
        while(siteEnum.hasMoreElements()){
            String key = (String)siteEnum.nextElement();
            String value = siteProps.getProperty(key);
            // Property keys such as siteID or contactMail become attribute names directly, so any
            // new key added in getSiteProps must be a legal XML name.
            siteNode.setAttribute(key, value);
        }
        responseNode.appendChild(siteNode);
        
        // The same serialization steps are repeated in messageXML and generateXML: a default
        // Transformer with indentation writes the DOM into a StringWriter.
        javax.xml.transform.TransformerFactory factory = javax.xml.transform.TransformerFactory.newInstance();
        javax.xml.transform.Transformer transformer = factory.newTransformer();
        transformer.setOutputProperty(javax.xml.transform.OutputKeys.INDENT,"yes");
        java.io.StringWriter sw = new java.io.StringWriter();
        javax.xml.transform.stream.StreamResult result = new javax.xml.transform.stream.StreamResult(sw);
        javax.xml.transform.dom.DOMSource source = new javax.xml.transform.dom.DOMSource(doc);
        transformer.transform(source, result);
        xmlString = sw.toString();
        
        return xmlString;
    }
    
    /**
     * Method to associate 'Resource' to a particular site under the Customer 
     * @param request
     * @throws CustomerMgmtException
     */
    public void associateMonitor(HttpServletRequest request) throws Exception{
       
        // Checks run in order: customerName (10001), siteName (10007), resourceid present (10009),
        // resourceid numeric (10011), resource exists (10010) and site found (10012). Only then is
        // the resource linked as a child of the site.
        AMLog.debug("Associate monitor to SITE request");
        String custName = request.getParameter("customerName");
        if(isValidString(custName)){
            String siteName = request.getParameter("siteName");
            if(isValidString(siteName)){
                // The site ID is looked up before the resource is validated and is compared
                // with -1 only once the resource is known to exist.
                int siteId = getSiteID(custName, siteName);
                String resId = request.getParameter("resourceid");
                if(isValidString(resId)){
                    int id = -1;
                    try{
                        // A value such as "12a" fails parseInt, and the catch turns it into code
                        // 10011 instead of the generic 10004.
                        id = Integer.parseInt(resId);
                        
                    }catch(NumberFormatException ex){
                        throw new CustomerMgmtException(10011);
                    }
                    // The existence check runs on the parsed int, so leading zeros such as "0012"
                    // are accepted as resource 12.
                    boolean isResExist = isResourceExists(id);
                    if (isResExist) {
                            if (siteId == -1) {
                                    throw new CustomerMgmtException(10012);
                            }
                            // addSubGroup catches its own exceptions, so a failed insert into
                            // AM_PARENTCHILDMAPPER is only printed and the caller still reports
                            // success.
                            addSubGroup(resId, String.valueOf(siteId));
                    } else {
                            throw new CustomerMgmtException(10010);
                    }
                }else{
                    throw new CustomerMgmtException(10009);
                }
            }else{
                throw new CustomerMgmtException(10007);
            }
        }else{
            throw new CustomerMgmtException(10001);
        }
    }
   
    /**
     * Method to check whether Resource is exists in IT360 or Not.
     * @param resId
     * @return true if resource exists otherwise false
     */
    private boolean isResourceExists(int resId){
        // Reports whether an AM_ManagedObject row has this RESOURCEID. A failing query is
        // swallowed and leaves the result false, which the caller reports as code 10010.
        ResultSet rs = null;
        boolean isExists = false;
        try{
            String qury  = "SELECT RESOURCEID FROM AM_ManagedObject where RESOURCEID="+resId;
            AMLog.debug("Resource ID exists query"+qury);
            rs = AMConnectionPool.executeQueryStmt(qury);
            // One row is enough, but the loop reads every row; the flag only ever moves from false
            // to true.
            while(rs.next()){
                isExists = true;
            }
        }catch(Exception e){
        }finally{
            closeResultSet(rs);
        }
        AMLog.debug("Is Resource "+resId+" exists : "+isExists);
        return isExists;
    }
    /**
     * Method to add Site to the particular Customer
     * @param request
     * @throws CustomerMgmtException
     */
    public void addSite(HttpServletRequest request) throws Exception{
       
       // Checks run in order: customerName present (10001), customer exists (10006), a site name
       // was supplied in the "sites" parameter (10007), and that name is not already used under
       // this customer (10008).
       AMLog.debug("ADD SITE : from Servlet Request");
       String custName = request.getParameter("customerName");
       if(isValidString(custName)){
          int id = getCustomerID(custName);
          if(id != -1){
              // The site name is read from the comma-separated "sites" parameter, not from
              // "siteName", through createSiteInfo.
              SiteInfo site = createSiteInfo(id, request);
              if(site != null){
                  // The duplicate check is scoped to this customer, so the same site name may
                  // exist under different customers.
                  boolean isSiteExists = isSiteExists(id, site.getSiteName());
                  if(!isSiteExists){
                    // Delegates to the SiteInfo overload, which creates the site monitor group
                    // under the customer and writes SITEINFO.
                    addSite(site);
                    return ;
                  }else{
                      throw new CustomerMgmtException(10008);
                  }
              }else{
                  throw new CustomerMgmtException(10007);
              }
          }else{
              throw new CustomerMgmtException(10006);
          }
       }else{
         throw new CustomerMgmtException(10001);
       }
    }
    /**
     * Method to create SiteInfo
     * @param request
     * @return
     * @throws Exception
     */
    private SiteInfo createSiteInfo(int custId, HttpServletRequest request) throws Exception{
        // Each loop pass replaces siteInfo, so the result describes the last name in the list:
        // "sites=North,South" yields a SiteInfo for "South". An absent or empty parameter leaves
        // the vector empty and returns null.
        Vector siteName = getSiteNames(request);
        SiteInfo siteInfo = null;
        for(int i=0; i < siteName.size(); i++){
            siteInfo = new SiteInfo();
            siteInfo.setSiteName(siteName.get(i).toString());
            siteInfo.setCustomerID(custId);
        }
        return siteInfo;
    }
    /**
     * Method to get Customer ID for the particular customer name.
     * @param customerName
     * @return -1 if customerID not exists. otherwise returns customer ID
     */
    public int getCustomerID(String customerName){
        // Looks up the CUSTOMERID for an exact name. Single quotes are doubled before the name
        // goes into the SQL literal, so O'Neil becomes 'O''Neil'. The last matching row wins; -1
        // comes back when nothing matches or the query fails, and a null name throws inside the
        // try and also yields -1.
        ResultSet rs = null;
        int custId = -1;
        try{
            String qury  = "SELECT CUSTOMERID FROM CUSTOMERINFO where CUSTOMERNAME='"+customerName.replace("'", "''")+"'";
            AMLog.debug("Customer ID QUERY "+qury);
            rs = AMConnectionPool.executeQueryStmt(qury);
            while(rs.next()){
                custId = rs.getInt("CUSTOMERID");
            }
                    
        }catch(Exception e){
        }finally{
           closeResultSet(rs); 
        }
        AMLog.debug("The customer ID for "+customerName+" : "+custId);
        return custId;
    }
    
    /**
     * This Method returns CustomerName for the specified CustomerID
     * @param customerID
     * @return Returns Customername for the specified CustomerID
     */
    public String getCustomerName(int customerID){
    	
    	// Returns the first CUSTOMERNAME for the id, or "" when there is no row or the query
    	// fails; the early return inside the try still runs the finally block that closes the
    	// statement.
    	ResultSet rs = null;
    	
    	try{
    		
    		String query = "SELECT CUSTOMERNAME FROM CUSTOMERINFO where CUSTOMERID="+customerID;
    		
    		rs = AMConnectionPool.executeQueryStmt(query);
    		
    		if(rs.next()){
    			
				return rs.getString("CUSTOMERNAME");
				
			}
    		
		}catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return "";
    }
    /**
     * Method to add customer
     * @param request
     * @throws CustomerMgmtException
     */
    public void addCustomer(HttpServletRequest request) throws Exception{
       
        // Rejects a missing name (10001) and an existing name (10000). Otherwise it stores the
        // customer together with every name from the "sites" parameter as its sites.
        String custName = request.getParameter("customerName");
        if(isValidString(custName)){
           
          boolean isExists = isCustomerExists(custName);
          if(!isExists){
              Vector sites = getSiteNames(request);
              // addCustomerInfoObject creates the customer monitor group, the CUSTOMERINFO row and
              // one monitor group plus SITEINFO row per site, and rethrows any failure to
              // processAPIRequest.
              addCustomerInfoObject(custName, sites);
              AMLog.info("Add Customer "+custName+" finished");
              return;
          }else{
              throw new CustomerMgmtException(10000);
          }
       }else{
         throw new CustomerMgmtException(10001);
       }
    }
    /**
     * Method to check whether given string is empty or null or not
     * @param str
     * @return true if string is not null, empty, "null" or "-1", otherwise false
     */
    public boolean isValidString(String str){
        // Besides null and "", the literal strings "null" and "-1" count as invalid, so the -1
        // used in this class for a missing id is rejected like a missing value.
        if((str != null) && !"".equals(str) && !"null".equals(str) && !"-1".equals(str)){
            return true;
        }
        return false;
    }
    /**
     * Method to get SiteID for the specific Site name under the particular Customer
     * @param customerName
     * @param siteName
     * @return -1 if siteid not exists otherwise return siteid
     */
    public int getSiteID(String customerName, String siteName){
        // The join on CUSTOMERID means a site name only matches under the named customer; if
        // "North" exists under two customers, each customer name yields its own SITEID. Returns -1
        // when nothing matches or the query fails.
        ResultSet rs = null;
        int siteID = -1;
        try{
            String qury  = "SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE "
                    + "WHERE CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERNAME='"+customerName.replace("'", "''")+"' AND SITE.SITENAME='"+siteName.replace("'", "''")+"'";
            AMLog.debug("Site ID query"+qury);
            rs = AMConnectionPool.executeQueryStmt(qury);
            while(rs.next()){
                siteID = rs.getInt("SITEID");
            }
                    
        }catch(Exception e){
        }finally{
           closeResultSet(rs); 
        }
        AMLog.debug("The Site ID for "+siteName+" under customer "+customerName+" : "+siteID);
        return siteID;
    }
    /**
     * Method to get the Site properties for a Site under the Customer
     * @param customerName
     * @param siteName
     * @return Properties of the particular site
     */
    public Properties getSiteProps(String customerName, String siteName){
        // Collects the site row as Properties with keys customerID, siteID and siteName, plus
        // contactPerson and contactMail when present. Returns an empty Properties when the site is
        // missing or the query fails.
        ResultSet rs = null;
        Properties siteProps = new Properties();
        try{
            String qury  = "SELECT SITE.* FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE "
                    + "WHERE CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERNAME='"+customerName.replace("'", "''")+"' AND SITE.SITENAME='"+siteName.replace("'", "''")+"'";
            AMLog.debug("Site Props query"+qury);
            rs = AMConnectionPool.executeQueryStmt(qury);
            while(rs.next()){
                String site = rs.getString("SITENAME");
                int customerID = rs.getInt("CUSTOMERID");
                int siteID = rs.getInt("SITEID");
                String contactPerson = rs.getString("CONTACTPERSON");
                String contactMail = rs.getString("CONTACTEMAIL");
                
                siteProps.setProperty("customerID", String.valueOf(customerID));
                siteProps.setProperty("siteID", String.valueOf(siteID));
                siteProps.setProperty("siteName", site);
                // Properties, a Hashtable, throws NullPointerException on a null value, so null
                // contacts are skipped. The text "null" is also skipped because populateSiteInfo
                // writes a missing contact as the string 'null'.
                if(contactPerson != null && !"".equals(contactPerson) && !"null".equals(contactPerson)){
                    siteProps.setProperty("contactPerson", contactPerson);
                }
                if(contactMail != null && !"".equals(contactMail) && !"null".equals(contactMail)){
                    siteProps.setProperty("contactMail", contactMail);
                }
            }
                    
        }catch(Exception e){
        }finally{
           closeResultSet(rs); 
        }
        AMLog.debug("The Site Props for Site "+siteName+" under Customer "+customerName+" : "+siteProps);
        return siteProps;
    }
    /**
     * Method to check whether SiteName exits under a particular Customer
     * @param customerId
     * @param siteName
     * @return true if site exists otherwise false
     */
    public boolean isSiteExists(int customerId, String siteName){
        // Reports whether the customer already has a site with this name. The numeric id is placed
        // inside quotes in the SQL, and the site name has its quotes doubled.
        ResultSet rs = null;
        boolean isExists = false;
        try{
            String qury  = "SELECT SITENAME FROM SITEINFO where CUSTOMERID='"+customerId+"' and SITENAME='"+siteName.replace("'", "''")+"'";
            AMLog.debug("Site exists query"+qury);
            rs = AMConnectionPool.executeQueryStmt(qury);
            while(rs.next()){
                isExists = true;
            }
        }catch(Exception e){
        }finally{
            closeResultSet(rs);
        }
        AMLog.debug("Is Site "+siteName+" exists for customer "+customerId+" : "+isExists);
        return isExists;
    }
    /**
     * Method to check whether Customer Name specified in the request is exists or not
     * @param customerName
     * @return true if customer exists, otherwise false
     */
    public boolean isCustomerExists(String customerName){
        // Exact-name existence check used by addCustomer; a query failure leaves the result false.
        ResultSet rs = null;
        boolean isExists = false;
        try{
            String qury  = "SELECT CUSTOMERNAME FROM CUSTOMERINFO where CUSTOMERNAME='"+customerName.replace("'", "''")+"'";
            AMLog.debug("Custome exists query"+qury);
            rs = AMConnectionPool.executeQueryStmt(qury);
            while(rs.next()){
                isExists = true;
            }
        }catch(Exception e){
        }finally{
            closeResultSet(rs);
        }
        AMLog.debug("Is Customer exists "+customerName+" : "+isExists);
        return isExists;
    }
    
    /**
     * Method to validate customer available.
     * @return
     */
    public boolean checkCustomerAvailability(){
        // True as soon as CUSTOMERINFO has at least one row; a query failure leaves the result
        // false.
        ResultSet rs = null;
        boolean isExists = false;
        try{
            String qury  = "SELECT CUSTOMERID FROM CUSTOMERINFO";
            AMLog.debug("checkCustomer exists query"+qury);
            rs = AMConnectionPool.executeQueryStmt(qury);
            if(rs.next()){
                isExists = true;
            }
        }catch(Exception e){
        }finally{
            closeResultSet(rs);
        }
        AMLog.debug("CheckCustomerAvailability "+isExists);
        return isExists;
    }
    
    /**
     * Method to validate customer site mapping with given customer and site.
     * @param monitorGroup
     * @return
     */
    public boolean validateCustomerAvailability(String monitorGroup){
        // Expects "customer_site" and splits at the first underscore, so "Acme_North_1" gives
        // customer "Acme" and site "North_1". Without an underscore both names stay empty. It then
        // checks that AM_PARENTCHILDMAPPER links the customer's resource to the site.
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        ResultSet rs3 = null;
        boolean isExists = false;
        String customerName = "";
        String siteName = "";
        if(monitorGroup.indexOf("_")>=0){
        	customerName = monitorGroup.substring(0, monitorGroup.indexOf("_"));
        	siteName = monitorGroup.substring(monitorGroup.indexOf("_")+1, monitorGroup.length());
        }        
        try{
            // The customer is looked up by RESOURCENAME in AM_ManagedObject rather than in
            // CUSTOMERINFO, which works because a customer's monitor group is created with the
            // customer name as its resource name.
            String query1 = "select RESOURCEID from AM_ManagedObject where RESOURCENAME='"+customerName.replace("'", "''")+"'";
            rs1 = AMConnectionPool.executeQueryStmt(query1);
            String custResourceId = "";
            String siteResourceId = "";
            if(rs1.next())
                custResourceId = rs1.getString("RESOURCEID");
            
            // When no customer row matched, custResourceId is still empty and this statement fails
            // to execute; the catch then leaves the result false.
            String query2 = "SELECT SITEID FROM SITEINFO WHERE CUSTOMERID="+custResourceId+" AND SITENAME='"+siteName.replace("'", "''")+"'";
            rs2 = AMConnectionPool.executeQueryStmt(query2);
            if(rs2.next())
                siteResourceId = rs2.getString("SITEID");
            
            // A mapper row with the customer as parent and the site as child proves the pair
            // belongs together; addSite creates exactly this row through addMonitorGroup.
            String query3 = "select RELATIONSHIPID from AM_PARENTCHILDMAPPER where PARENTID='"+custResourceId+"' and CHILDID='"+siteResourceId+"'";
            
            rs3 = AMConnectionPool.executeQueryStmt(query3);
            if(rs3.next()){
                isExists = true;
            }
        }catch(Exception e){
        }finally{
            closeResultSet(rs1);
            closeResultSet(rs2);
            closeResultSet(rs3);
        }
        AMLog.debug("validateCustomerAvailability "+isExists);
        return isExists;
    }
    
    /**
     * Method to get Vector of SiteNames
     * @param request
     * @return
     */
    public Vector getSiteNames(HttpServletRequest request){
       // Splits the "sites" parameter on commas without trimming, so "a, b" gives "a" and " b".
       // The single & evaluates both sides, which still works for null because "".equals(null) is
       // false.
       String siteNames = request.getParameter("sites");
       Vector siteVec = new Vector();
       if(siteNames != null & !"".equals(siteNames)){
           String[] list = siteNames.split(",");
           List lst = Arrays.asList(list);
           // Arrays.asList is backed by the array; copying it into a new Vector gives callers a
           // growable list.
           siteVec = new Vector(lst);
       }
       AMLog.debug("The returned Site Vec "+siteVec);
       return siteVec;
    }
    /**
     * Method to create CustmerInfo Object
     * @param customerName
     * @param sitesVec
     * @throws Exception
     */
    public void addCustomerInfoObject(String customerName, Vector sitesVec) throws Exception{
        // Wraps the name and site names into a CustomerInfo with one SiteInfo per name and stores
        // it with sites. A null or empty name leaves the object without a name, yet it is still
        // passed to addCustomer.
        try{
            AMLog.debug("addCustomerInfoObject called for "+customerName+":"+sitesVec);
            CustomerInfo customerInfo = new CustomerInfo();
            if(!((customerName == null) || customerName.equals(""))){
                customerInfo.setCustomerName(customerName);
                if((sitesVec != null) && (sitesVec.size() > 0)){
                    for(int i=0; i < sitesVec.size(); i++)
                    {
                        AMLog.debug("Adding Sites to Custom info obj "+sitesVec.get(i).toString());
                        SiteInfo siteInfo = new SiteInfo();
                        siteInfo.setSiteName(sitesVec.get(i).toString());
                        customerInfo.addSite(siteInfo);
                    }
                }
            }
            AMLog.debug("customerInfo"+ customerInfo);
            // withSites true makes addCustomer also create each SiteInfo added above, with its
            // CUSTOMERID filled in after the customer's id is known.
            addCustomer(customerInfo, true);
           
        }catch(Exception e){
            e.printStackTrace();
            AMLog.debug("Error in addCustomerInfoObject() "+e);
            // The exception is logged and rethrown unchanged, so processAPIRequest reports it as
            // code 10004 with its message.
            throw e;
        }
    }
    
    /**
     * Doubles single quotes for SQL string literals and passes null through. Concatenating that
     * null into a query later writes the text null, so a missing contact becomes the string
     * 'null'.
     */
    private static String escapeQuotes(String value){
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Null-tolerant wrapper around AMConnectionPool.closeStatement that swallows close errors, so
     * callers can use it in finally blocks.
     */
    private void closeResultSet(ResultSet rs){
        try{
            if(rs != null){
                AMConnectionPool.closeStatement(rs);
            }
        }catch(Exception e){
        }
    }
    
    /**
     * Logs the message and builds the error document; the root element is Apm-response, unlike the
     * IT360-response root of success documents.
     */
    public String getErrorResponse(HttpServletRequest request,HttpServletResponse response, int err_code, String message) throws Exception{
            AMLog.debug(message);
            return generateXML(request,response,message,err_code+"");
    }
    
    /**
     * Looks up the standard text for the code, e.g. 10001, and builds the error document from it.
     */
    public String getErrorResponse(HttpServletRequest request,HttpServletResponse response, int err_code) throws Exception{
            return getErrorResponse(request,response,err_code,CustomerMgmtUtil.getMessage(err_code));
    }
    
    /**
     * Builds a success document of IT360-response, result, response with code 4000 and a message
     * element containing the text. The method name passed in is not written into the document.
     */
    public String messageXML(HttpServletRequest request,HttpServletResponse response, String method, String message) throws Exception{
    	
    	response.setContentType("text/xml; charset=UTF-8");
        String xmlString = "";
        String errorCode = "";
        String uri = request.getRequestURI();
        
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
        org.w3c.dom.Document doc = docBuilder.newDocument();
        
        org.w3c.dom.Element rootNode = doc.createElement("IT360-response");
        rootNode.setAttribute("uri", uri);
        doc.appendChild(rootNode);
            
        org.w3c.dom.Element resultNode = doc.createElement("result");
        rootNode.appendChild(resultNode);
            
        org.w3c.dom.Element responseNode = doc.createElement("response");
        responseNode.setAttribute("response-code", "4000");
        resultNode.appendChild(responseNode);
        
        org.w3c.dom.Element nodeMonitor = doc.createElement("message");
        Text textMSS = doc.createTextNode(message);
        nodeMonitor.appendChild(textMSS);        
              
        responseNode.appendChild(nodeMonitor);
        
        javax.xml.transform.TransformerFactory factory = javax.xml.transform.TransformerFactory.newInstance();
        javax.xml.transform.Transformer transformer = factory.newTransformer();
        transformer.setOutputProperty(javax.xml.transform.OutputKeys.INDENT,"yes");
        java.io.StringWriter sw = new java.io.StringWriter();
        javax.xml.transform.stream.StreamResult result = new javax.xml.transform.stream.StreamResult(sw);
        javax.xml.transform.dom.DOMSource source = new javax.xml.transform.dom.DOMSource(doc);
        transformer.transform(source, result);
        xmlString = sw.toString();
        
        return xmlString;
    }
    
    /**
     * Stores the customer without its sites; a null object is rejected before any database write.
     */
    public boolean addCustomer(CustomerInfo customerObj) throws Exception{
        if(customerObj == null){
            throw new Exception("Customer Object is null");
        }
        addCustomer(customerObj, false);     
        return true;
    }
    
    /**
     * Method to create ManagedApplication (Monitor Group)
     * 1) Creates the HAI Monitor as Default MG
     * 2) Inserts into HAI table with type 0 holisticapplication (1 for a sub group)
     * 3) Inserts Default Rules if SLA is selected.
     * @throws Exception 
     */
    public AMManagedObject createManagedApplication(String applicationname, String description, String owner,
			String[] resources, String[] j2eeapps, boolean isSubGroup, boolean isSLA) throws Exception {
    	// groupType is fixed at 1 here. The overload decides the AM_HOLISTICAPPLICATION TYPE from
    	// isSubGroup and does not use groupType, so this parameter does not change what is stored.
    	int groupType = 1;
    	if(isSubGroup){
    		groupType = 1;
    	}
    	return createManagedApplication(applicationname,description, owner, resources, j2eeapps, isSubGroup, groupType, isSLA);
}

/**
 * Method to create ManagedApplication (Monitor Group)
 * 1) Creates the HAI Monitor as Default MG
 * 2) Inserts into HAI table with type 0 holisticapplication (1 for a sub group)
 * 3) Inserts Default Rules if SLA is selected.
 * @throws Exception 
 */
public AMManagedObject createManagedApplication(String applicationname, String description, String owner,
		String[] resources, String[] j2eeapps, boolean isSubGroup, int groupType, boolean isSLA) throws Exception {
        // Creates the monitor group in steps: an AM_ManagedObject of type HAI through the DAO, an
        // AM_HOLISTICAPPLICATION row, an AM_ManagedObjectData row and, with SLA, default rules.
        // The returned object carries the new RESOURCEID that callers reuse as customer or site
        // id.
        try {
            AMLog.debug("applicationname############" + applicationname);
            AMManagedObject ammo = new AMManagedObject();
            ammo.setRESOURCENAME(applicationname);
            ammo.setType("HAI");
            ammo.setDISPLAYNAME(applicationname);
            ammo.setDESCRIPTION(description);
            AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
            // dao.create assigns the RESOURCEID; every later insert in this method uses
            // ammo.getRESOURCEID(), so this call must come first.
            dao.create(ammo);
            // TYPE 0 is written for a top-level group and replaced below by TYPE 1 for a sub
            // group. getChildIDs later finds sub groups through this TYPE 1 value. Creation and
            // modification times are both the current epoch milliseconds.
            String haidinsert = "insert into AM_HOLISTICAPPLICATION (HAID,OWNER,CREATIONDATE,MODIFIEDDATE,TYPE) values(" + ammo.getRESOURCEID() + ",'" + escapeQuotes(owner) + "'," + System.currentTimeMillis() + "," + System.currentTimeMillis() + ",0)";
            if(isSubGroup){
            	haidinsert = "insert into AM_HOLISTICAPPLICATION (HAID,OWNER,CREATIONDATE,MODIFIEDDATE,TYPE) values(" + ammo.getRESOURCEID() + ",'" + escapeQuotes(owner) + "'," + System.currentTimeMillis() + "," + System.currentTimeMillis() + ",1)";
            }
            
            AMConnectionPool.executeUpdateStmt(haidinsert);
            // Positional insert with literal values; the row order must match the table's column
            // order.
            String ammodatainsert = "insert into AM_ManagedObjectData values (" + ammo.getRESOURCEID() + ",1,5,-1," + System.currentTimeMillis() + ")";
            AMConnectionPool.executeUpdateStmt(ammodatainsert);
            
            // Rule insertion is best-effort: a false result is only logged and an exception is
            // only printed, so the group is still returned without its default rules.
            if(isSLA){
                try {
                    //Inserting Default Rules
                    if (!RuleAnalyser.insertDefaultRules(ammo.getRESOURCEID(), isSubGroup)) {

                        AMLog.debug("Inserting Default Rules Fails");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
                return ammo;
        } catch (SQLException se) {
            throw se;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (Throwable e) {
            throw e;
        }
    }
    
    /**
     * Convenience form for a top-level group (isSubGroup false).
     */
    public AMManagedObject createManagedApplication(String applicationname, String description,String owner, String[] resources, String[] j2eeapps, boolean isSLA) throws Exception {
       return createManagedApplication(applicationname, description, owner, resources, j2eeapps,false,isSLA);
    }
    
    /**
     * This Method will add/relate the existing Monitor Group to the Parent Monitor Group
     * @param applicationName
     * @param description
     * @param parentHaid
     * @param username
     * @param locationID
     * @param bsId
     * @return added Monitor Group (AMManagedObject)
     * @throws Exception
     */
    public AMManagedObject addMonitorGroup(String applicationName, String description, String parentHaid, String username, String locationID, String bsId) throws Exception{
    	// Same as the seven-argument form with SLA handling turned off.
    	return addMonitorGroup(applicationName, description, parentHaid, username, locationID, bsId, false);
    }
	

	 /**
	  * Links childHaid under parentHaid without SLA dependencies.
	  */
	 private static void addSubGroup(String childHaid,String parentHaid)
    {
        addSubGroup(childHaid, parentHaid, false);
    }
    
    /**
     * Writes the AM_PARENTCHILDMAPPER row through DBUtil.insertParentChildMapper and, with SLA,
     * lets AMAttributesDependencyAdder add dependent attributes. Non-numeric ids or insert
     * failures are only printed, and the "Successfully added" line below is logged in either case.
     */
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
    
    /**
     * Stores the customer row, then an AM_HOLISTICAPPLICATION_EXT row tagging the id as CUSTOMER,
     * which isCustomerId relies on. Database failures propagate; a failure to create the
     * service-desk account is only printed.
     */
    private boolean populateCustomerInfo(CustomerInfo custObj) throws Exception {
        try{
            int customerID = custObj.getCustomerID();
            String customerName = custObj.getCustomerName();
            String contactPerson = custObj.getContactPerson();
            String contactEmail = custObj.getContactEmail();
            String loginUrl = custObj.getLoginUrl();
            // customerID is the RESOURCEID of the customer's monitor group, set by addCustomer
            // before this call, so CUSTOMERINFO and AM_ManagedObject share the key.
            String customerQuery = "INSERT INTO CUSTOMERINFO(CUSTOMERID,CUSTOMERNAME,CONTACTPERSON,CONTACTEMAIL) VALUES("+customerID+",'"+escapeQuotes(customerName)+"','"+escapeQuotes(contactPerson)+"','"+escapeQuotes(contactEmail)+"')";
            String customerTypeQuery =  "INSERT INTO AM_HOLISTICAPPLICATION_EXT(RESOURCEID,APP_TYPE) VALUES("+customerID+",'CUSTOMER')";
            executeQuery(customerQuery);
            executeQuery(customerTypeQuery);
            
            try{
                // The account is only pushed to the service desk for a name that passes
                // isValidString, so "null" or "-1" names stay local.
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
    
    /**
     * Stores the SITEINFO row and tags the id as SITE in AM_HOLISTICAPPLICATION_EXT, which
     * isSiteId relies on, then creates the site in the service desk under its customer's name.
     */
    private boolean populateSiteInfo(SiteInfo siteObj) throws Exception {
        try{
            int siteID = siteObj.getSiteID();
            String siteName = siteObj.getSiteName(); 
            int customerId = siteObj.getCustomerID();
            String contactPerson = siteObj.getContactPerson();
            String contactEmail = siteObj.contactEmail();
            // siteID is the RESOURCEID of the site's monitor group and customerId the parent
            // customer's id, both set by addSite(SiteInfo) before this call.
            String customerQuery = "INSERT INTO SITEINFO(SITEID,SITENAME,CUSTOMERID,CONTACTPERSON,CONTACTEMAIL) VALUES("+siteID+",'"+escapeQuotes(siteName)+"',"+customerId+",'"+escapeQuotes(contactPerson)+"','"+escapeQuotes(contactEmail)+"')";
            executeQuery(customerQuery);
            String siteTypeQuery =  "INSERT INTO AM_HOLISTICAPPLICATION_EXT(RESOURCEID,APP_TYPE) VALUES("+siteID+",'SITE')";
            executeQuery(siteTypeQuery);
            
            try{
                // The customer name is read back from CUSTOMERINFO by id; if it is empty, the
                // service desk is skipped.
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
    
  /**
   * Creates the customer's top-level monitor group (parent "-1"), stores CUSTOMERINFO under the
   * new id and, with withSites, creates each site as a sub group of it. A null object is rejected
   * before any write.
   */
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
            // addMonitorGroup returns null after an SQLException; the next line then throws
            // NullPointerException, which reaches the caller through the rethrow below.
            AMManagedObject amMo = addMonitorGroup(customername, description, "-1",username, null, null);
            customerObj.setCustomerID(amMo.getRESOURCEID());
            populateCustomerInfo(customerObj);
            if(withSites){
                Vector<SiteInfo> sitesVec = customerObj.getSites();
                int sitesSize = sitesVec.size();
                for(int i=0; i<sitesSize; i++){
                    SiteInfo siteObj = sitesVec.get(i);
                    // Each site needs the customer id before addSite, which uses it as the parent
                    // group and as SITEINFO.CUSTOMERID.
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
  
    /**
     * Creates the site's monitor group as a sub group of its customer and then stores SITEINFO
     * under the new id. A null argument is rejected; a null group result skips the SITEINFO insert
     * and still returns true.
     */
    public boolean addSite(SiteInfo siteInfoObj) throws Exception {
        if(siteInfoObj == null) {
            	throw new Exception("Customer Object is null");
        }
        try{
            String siteName = siteInfoObj.getSiteName();
            String userName = "";
            String parentResourceID = Integer.toString(siteInfoObj.getCustomerID());
            String query = "SELECT CUSTOMERNAME FROM CUSTOMERINFO WHERE CUSTOMERID="+parentResourceID;
            // Only the customer name for the description is needed, so the first column of the
            // first row is taken.
            String customerName = getSingleStringValueFromDB(query);
            // The description is URL-encoded with UTF-8, so spaces are stored as + and the text
            // has to be decoded wherever it is shown.
            String desc = URLEncoder.encode(FormatUtil.getString("default Monitor Group for site")+" : "+siteName + ""+FormatUtil.getString("belongs to the customer")+": " +customerName, "UTF-8");
            // Passing the customer id as parentHaid makes addMonitorGroup create a sub group and
            // insert the customer-to-site mapper row that validateCustomerAvailability and
            // getMonitorGroupProps read.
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

    /**
     * Builds a WHERE fragment restricting CUSTOMERID to the customers a restricted customer user
     * may see, e.g. "CUSTOMERID in (3,7)". It returns "" for a null or empty name, for users
     * privileged to everything, for other user types and for users with no customers, and "" means
     * no restriction.
     */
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
    
    /**
     * Same rules as getCustCondnForUser but restricting sites, written against the given column
     * name, e.g. "SITE.SITEID in (12,15)". A blank column name gives "".
     */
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
                        // The keys of the privilege table are the site ids; getCondition joins
                        // them unquoted into the IN list.
                        Vector siteIdsVec = new Vector(privilegedSiteProps.keySet());
                        condn = getCondition(columnName, siteIdsVec);
                    }
                   }        
            }      
        }  
        return condn;      
    }
    
    /**
     * Two-argument form that writes the restriction against the unqualified column SITEID.
     */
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

    /**
     * All customers with no user restriction, as id to name.
     */
    public static Properties getAllCustomerProps() {
        return getAllCustomerProps(null);
    }
    /**
     * Customers visible to the user, without a reseller filter.
     */
    public static Properties getAllCustomerProps(String userName) {
        return getAllCustomerProps(userName,null);
    }

    /**
     * Returns id to name for customers, optionally narrowed by user and by customerType.
     * "directcustomer" excludes customers mapped to a reseller and "resellercustomer" keeps only
     * those. With condn "CUSTOMERID in (5)" and resellers' customers 8 and 9, "directcustomer"
     * gives "... WHERE CUSTOMERID in (5) AND CUSTOMERID NOT IN (8, 9)".
     */
    public static Properties getAllCustomerProps(String userName, String customerType) {
        ResultSet rs = null;
        Properties custProp = new Properties();
        try {
             String query = "SELECT * FROM CUSTOMERINFO";
            String condn = getCustCondnForUser(userName);
            if (!condn.equals("")) {
                query = query + " WHERE " + condn;
            }
            // Picks the connecting keyword first, because the user condition may or may not have
            // opened the WHERE clause.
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
                 // Keys are ids and values are names, so two customers with the same name stay
                 // separate entries.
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
    
    /**
     * Returns siteId to siteName for one customer, narrowed to the user's sites when the user is
     * restricted. customerId goes into the SQL as written, and on failure the error page is
     * requested through EnterpriseUtil.sendError and an empty result is returned.
     */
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
                // Properties cannot store nulls, so incomplete rows are skipped instead of
                // throwing.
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
    
    /**
     * Like getAllSiteProps, but the join with SITETOMANAGEDSERVERMAPPING keeps only sites mapped
     * to at least one probe; a site with two probes produces two rows that collapse into one key.
     */
    public static Properties getAllProbeAssociatedSiteProps(String customerId, String userName) {
        AMLog.debug("getAllProbeAssociatedSiteProps called for " + customerId);
        ResultSet rs = null;
        Properties siteProps = new Properties();
        try {
            String sitePropsQuery = "SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM CUSTOMERINFO AS CUST inner join SITEINFO AS SITE on CUST.CUSTOMERID=SITE.CUSTOMERID inner join SITETOMANAGEDSERVERMAPPING  s2m on s2m.SITEID=SITE.SITEID WHERE CUST.CUSTOMERID=" + customerId;
            // The column is qualified as SITE.SITEID because the join also brings in s2m.SITEID,
            // and an unqualified name would be ambiguous.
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
    
    
    /**
     * Outside the MSP edition every user may see everything. Otherwise it returns true only when
     * every site of the customer also appears among the user's visible sites. Blank arguments, a
     * customer without sites or a user with no visible sites give false.
     */
    public static boolean isUserPriviligedToViewAllSitesOfTheCustomer(String userName,String custId) {
        if(!EnterpriseUtil.isIt360MSPEdition)
        {
            return true;
        }
        boolean toReturn = false;
        if(userName != null && custId != null && !userName.trim().equals("") && !custId.trim().equals("")) {
                    // For a user without restrictions getSiteCondnForUser returns "", so both
                    // lookups return the same sites and the check passes.
                    Properties associatedSitesOfUser = getAllSiteProps(custId,userName);
                    Properties allSitesOfCustomer = getAllSiteProps(custId);
                    if(associatedSitesOfUser != null && !associatedSitesOfUser.isEmpty() && allSitesOfCustomer != null && !allSitesOfCustomer.isEmpty()) {
                        Enumeration sitesEnu = allSitesOfCustomer.keys();
                        // Starts at true and drops to false at the first site the user cannot see,
                        // e.g. user sites {12} against customer sites {12,15} stops at 15.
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
    
     /**
      * Reads the customer's monitor-group row and CUSTOMERINFO row joined by id into one
      * CustomerInfo. A missing customer, a non-numeric id or any failure leaves the object empty
      * rather than returning null.
      */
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
                     // DCSTARTED and the ids are parsed with Integer.parseInt; a non-numeric value
                     // throws and the empty catch returns what was set so far.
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
       
      /**
       * All sites of the customer with no user restriction.
       */
      public static Vector getSiteInfoObjectProps(String customerId) {
        return getSiteInfoObjectProps(customerId, null);
    }

    /**
     * Creates a top-level group when parentHaid is "-1" and otherwise a sub group linked under
     * parentHaid. It then seeds an AM_MinMaxAvgData row, optionally records a map location and,
     * with SLA, applies RCA. SQL errors turn into a null result, and other exceptions propagate.
     */
    public AMManagedObject addMonitorGroup(String applicationName, String description, String parentHaid, String username, String locationID,String bsId,boolean isSLA) throws Exception {
        try {
            AMManagedObject ammo = null;
            // parentHaid must not be null; "-1" is the marker for no parent used by addCustomer.
            if(parentHaid.equals("-1")) {
                AMLog.debug("CreateBusinessService : About to add the business service with ID : "+bsId+" and name : "+applicationName);
                ammo=createManagedApplication(applicationName, description, username, null, null,isSLA);
            }
            else {
                AMLog.debug("CreateBusinessService : About to add the SubGroup for ID : "+parentHaid+" and name : "+applicationName);
                ammo=createManagedApplication(applicationName, description, username, null, null, true,isSLA);
            }
            // createManagedApplication returns null for non-SQL failures; returning null here lets
            // addSite skip its SITEINFO insert.
            if(ammo==null){
                return null;
            }
            int haid = ammo.getRESOURCEID();
            try {
                    // Seeds one AM_MinMaxAvgData row for the new id with DURATION -1 and
                    // ATTRIBUTEID 17; a failure is only printed and the group is still returned.
                    AMConnectionPool.executeUpdateStmt("insert into AM_MinMaxAvgData (ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT) values('" + System.currentTimeMillis() + "', '" + haid + "', '-1','17','0','0','0','1')");

            } catch (Exception exp) {
                exp.printStackTrace();
            }
            try{
                // A non-numeric locationID is printed and ignored. An SQL failure of this insert
                // reaches the outer catch, which returns null although the group rows already
                // exist.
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
            // Only sub groups get a mapper row; top-level groups such as customers have no parent.
            if(!parentHaid.equals("-1")){
                addSubGroup(String.valueOf(haid), parentHaid,isSLA);
            }

            // RCA runs after the parent link exists, for attribute ids 17 and 18; failures are
            // printed and do not undo the group.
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

	/**
	 * Returns one Properties per site with keys siteId, siteName, customerId, contactperson and
	 * contactEmail; getCustomerInfoWithSites reads these exact keys. A customerId of "1" returns
	 * sites of every customer, and any failure requests the error page and returns what was
	 * collected.
	 */
	public static Vector getSiteInfoObjectProps(String customerId, String userName) {
		Vector<Properties> sitePropsVect = new Vector<Properties>();
		ResultSet rs = null;
		CustomerInfo to_return = new CustomerInfo();
		try {
			// Long.parseLong runs before the "1" check, so a non-numeric id throws here and ends
			// in the catch with an empty vector.
			String sitePropsQuery = "SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERID=" + Long.parseLong(customerId.trim());

			if (customerId.equals("1")) {
				sitePropsQuery = "SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE CUST.CUSTOMERID=SITE.CUSTOMERID";
			}

			String condn = getSiteCondnForUser(customerId, userName);
			if (!condn.equals("")) {
				// The user's site restriction is added to whichever query was chosen, including
				// the all-customers one.
				sitePropsQuery += " AND " + condn;
			}

			rs = AMConnectionPool.executeQueryStmt(sitePropsQuery);
			Properties siteProps = null;
			while (rs.next()) {
				siteProps = new Properties();
				String siteId = rs.getString("SITEID");
				if (siteId != null) {
					siteProps.setProperty("siteId", siteId);
				}
				String siteName = rs.getString("SITENAME");
				if (siteName != null) {
					siteProps.setProperty("siteName", siteName);
				}
				String customerID = rs.getString("CUSTOMERID");
				if (customerID != null) {
					siteProps.setProperty("customerId", customerID);
				}
				String contactPerson = rs.getString("CONTACTPERSON");
				if (contactPerson != null) {
					siteProps.setProperty("contactperson", contactPerson);
				}
				String contactMail = rs.getString("CONTACTEMAIL");
				if (contactMail != null) {
					siteProps.setProperty("contactEmail", contactMail);
				}
				sitePropsVect.add(siteProps);
			}
		} catch (Exception exx) {
			EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
		}
		return sitePropsVect;
	}

	public static Vector<String> getAllCustomerNames() {
		return getAllCustomerNames(null);
	}

	/**
	 * Customer names visible to the user; names can repeat if two customers share one, because a
	 * Vector keeps duplicates.
	 */
	public static Vector<String> getAllCustomerNames(String userName) {
		Vector<String> custVect = new Vector<String>();
		ResultSet rs = null;
		try {
			String customerName = "SELECT CUSTOMERNAME FROM CUSTOMERINFO";
			String condn = getCustCondnForUser(userName);
			if (!condn.equals("")) {
				customerName += " WHERE " + condn;
			}
			rs = AMConnectionPool.executeQueryStmt(customerName);
			while (rs.next()) {
				String custName = rs.getString("CUSTOMERNAME");
				custVect.add(custName);
			}
		} catch (Exception e) {
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
		}
		return custVect;
	}

	/**
	 * Combines the customer object with one SiteInfo per site row. A row with a missing or
	 * non-numeric siteId or customerId throws, and the empty catch returns the customer with only
	 * the sites added before that row.
	 */
	public static CustomerInfo getCustomerInfoWithSites(String customerId) {
		CustomerInfo customerInfo = null;
		try {
			customerInfo = getCustomerInfoObject(customerId);
			Vector<Properties> siteProps = getSiteInfoObjectProps(customerId);
			int vectSize = siteProps.size();
			for (int i = 0; i < vectSize; i++) {
				SiteInfo siteInfo = new SiteInfo();
				Properties props = siteProps.get(i);
				int siteId = Integer.parseInt(props.getProperty("siteId"));
				String siteName = props.getProperty("siteName");
				int customerID = Integer.parseInt(props.getProperty("customerId"));
				String contactPerson = props.getProperty("contactperson");
				String contactEmail = props.getProperty("contactEmail");
				siteInfo.setSiteID(siteId);
				siteInfo.setSiteName(siteName);
				siteInfo.setCustomerID(customerID);
				siteInfo.setContactPerson(contactPerson);
				siteInfo.setContactEmail(contactEmail);
				customerInfo.addSite(siteInfo);
				customerInfo.addSiteName(siteName);
			}
		} catch (Exception e) {
		}
		return customerInfo;
	}

	/**
	 * Deletes a customer only after its service-desk account is gone, or when no service desk is
	 * configured; on a managed server the service desk is treated as not configured. Returns false
	 * when the remote deletion did not succeed, and then none of the local rows below are removed.
	 */
	public boolean deleteCustomer(String customerId) throws Exception {
		// The name is read before deletion because the service desk call and the log lines need it
		// after CUSTOMERINFO is gone.
		String customerName = getCustomerName(Integer.parseInt(customerId));
		boolean isAccDeletedInSDP = false;
		boolean sdpEnabled = false;
		try {
			sdpEnabled = SDPIntegConfig.getInstance().isSDPConfigured();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (EnterpriseUtil.isManagedServer()) {
			sdpEnabled = false;
		}
		try {
			Vector bsgIdsUnderCustomer = new Vector();
			// getChildIDs fills the vector recursively with every nested sub group under the
			// customer.
			getChildIDs(bsgIdsUnderCustomer, customerId);
			String[] bsgIds = Constants.convertVectorToArray(bsgIdsUnderCustomer);
			for (String haid : bsgIds) {
				AMLog.debug("Deleting the mapview under the customer " + customerName);
				MapViewServerUtil.deleteMapView(bsgIds);
				AMLog.debug("Deleted !!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (sdpEnabled && isValidString(customerName)) {
				isAccDeletedInSDP = SDPAccountSiteHandler.getInstance().deleteAccountInServicedesk(customerName);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Without a service desk there is nothing remote to wait for, so local deletion goes
		// ahead.
		if (!sdpEnabled) {
			isAccDeletedInSDP = true;
		}
		if (isAccDeletedInSDP) {
			// Sites are read before deleteSite removes them; each deleteSite call also removes the
			// site's groups, monitors and probe mappings.
			Vector allSites = getAllSiteIdForCustomer(customerId);
			AMLog.debug("[CUSTOMER-DELETION] for  " + customerId);
			AMLog.debug("[CUSTOMER-DELETION] all sites  " + allSites);
			int siteSize = allSites.size();
			for (int i = 0; i < siteSize; i++) {
				deleteSite((String) allSites.get(i));
			}
			boolean isResellerCustomer = isResellerCustomer(Integer.parseInt(customerId));
			if (isResellerCustomer) {
				removeCustomerResellerMapping(customerId, "CUSTOMER");
			}
			// Rebranding for the customer id is removed together with its three custom image
			// files.
			deleteRebrandInfo(customerId);
			// On the admin server a synchCustomer task tells the probes to drop the customer; a
			// null probe list is passed instead of a site's probe list.
			if (EnterpriseUtil.isAdminServer()) {
				CommunicationTaskManager taskManager = new CommunicationTaskManager(false);
				Properties customerProps = new Properties();
				customerProps.setProperty("subModule", "deleteCustomer");
				customerProps.setProperty("customerId", customerId);
				try {
					AMLog.debug("[CUSTOMER-DELETION] props to  " + customerProps);
					AMLog.debug("Going to call createTask############ ");
					CommunicationTaskManager.createTask("3", "synchCustomer", customerProps, customerId, null);
					taskManager.start();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// deleteMonitorGroup removes the groups nested under the customer, and
			// deleteApplications then removes the customer's own rows, including CUSTOMERINFO.
			deleteMonitorGroup(customerId);
			String[] temphaids = new String[1];
			temphaids[0] = customerId;
			deleteApplications(temphaids);
			deleteMonitorGroupReferenceInOPMandNFA(customerId);
		}
		return isAccDeletedInSDP;
	}

	/**
	 * Tells MGActionNotifier on a new thread that the group was deleted, acting as user "admin".
	 * The call returns before the notification is processed.
	 */
	public void deleteMonitorGroupReferenceInOPMandNFA(String mgID) {
		AMLog.debug("[CUSTOMER-DELETION] deleteMonitorGroupReferenceInOPMandNFA for  " + mgID);
		MGActionNotifier notifyConsole = MGActionNotifier.getInstance();
		Hashtable toNotifier = new Hashtable();
		try {
			String[] MGIDs = { mgID };
			boolean isSubGroup = false;
			toNotifier.put("MGIDs", MGIDs);
			toNotifier.put("action", "Delete");
			toNotifier.put("userName", "admin");
			toNotifier.put("EventType", "Deleted");
			notifyConsole.setProperties(toNotifier);
			Thread t = new Thread(notifyConsole);
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * It will return a vector containing the id and server name of all the probes associated with the given customerId
	 *
	 * @param customerId
	 * @return Vector
	 */
	public Vector getAllAssociatedProbes(int customerId) {
		// Returns one Properties with id and serverName per probe mapped to any site of the
		// customer; DISTINCT collapses probes shared by several sites.
		Vector<Properties> props = new Vector<Properties>();
		ResultSet rs = null;
		try {
			String query = "SELECT DISTINCT ID,SERVERNAME FROM  AM_MAS_SERVER,SITETOMANAGEDSERVERMAPPING WHERE AM_MAS_SERVER.ID=SITETOMANAGEDSERVERMAPPING.PROBEID and "
					+ "SITETOMANAGEDSERVERMAPPING.CUSTOMERID=" + customerId;
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				Properties probeProps = new Properties();
				String id = rs.getString("ID");
				String serverName = rs.getString("SERVERNAME");
				probeProps.setProperty("id", id);
				probeProps.setProperty("serverName", serverName);
				props.add(probeProps);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
		}
		return props;
	}

	/**
	 * get all associated probes
	 *
	 * @param siteId - site id
	 * @return ids of the probes associated with the site
	 */
	public Vector getAllAssociatedProbesForSite(String siteId) {
		// Probe ids mapped to the site; the id is parsed as a long, so non-numeric input fails and
		// the empty vector is returned.
		Vector props = new Vector();
		ResultSet rs = null;
		try {
			String query = "SELECT DISTINCT ID FROM  AM_MAS_SERVER,SITETOMANAGEDSERVERMAPPING WHERE AM_MAS_SERVER.ID=SITETOMANAGEDSERVERMAPPING.PROBEID and "
					+ "SITETOMANAGEDSERVERMAPPING.SITEID=" + Long.parseLong(siteId.trim());
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String id = rs.getString("ID");
				props.add(id);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
		}
		return props;
	}

	/**
	 * gets all the site ids of the customer
	 *
	 * @param customerId - customer id
	 * @return Vector
	 */
	public Vector getAllSiteIdForCustomer(String customerId) {
		// All site ids of the customer, with no user restriction.
		return getAllSiteIdForCustomer(customerId, (String) null);
	}

	/**
	 * Site ids narrowed to the sites the logged-in user of the request may see.
	 */
	public Vector getAllSiteIdForCustomer(String customerId, HttpServletRequest request) {
		String userName = getLoggedInUserName(request);
		return getAllSiteIdForCustomer(customerId, userName);
	}

	/**
	 * Site ids as strings for one customer. A non-numeric customerId fails the parse and returns
	 * an empty vector.
	 */
	public Vector getAllSiteIdForCustomer(String customerId, String userName) {
		Vector props = new Vector();
		ResultSet rs = null;
		try {
			String query = "SELECT SITEID FROM  SITEINFO WHERE CUSTOMERID=" + Long.parseLong(customerId.trim());
			String condn = getSiteCondnForUser(customerId, userName);
			if (!condn.equals("")) {
				query += " AND " + condn;
			}
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String id = rs.getString("SITEID");
				props.add(id);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
		}
		return props;
	}

	/**
	 * checks whether the site is mapped to any probe
	 *
	 * @param siteId - site id
	 * @return boolean
	 */
	public boolean isSiteAssociated(int siteId) {
		// True when at least one probe mapping row exists for the site; query failures are printed
		// and give false.
		AMLog.debug("isSiteAssociated called for site: " + siteId);
		ResultSet rs = null;
		Properties probeProps = null;
		Vector<Properties> props = new Vector<Properties>();
		try {
			String query = "SELECT * FROM  SITETOMANAGEDSERVERMAPPING WHERE SITETOMANAGEDSERVERMAPPING.SITEID=" + siteId;
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				return true;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Stores the site-to-probe mapping, then queues synchCustomer tasks so the chosen probe learns
	 * the customer, the site and, for reseller customers, the reseller. A failed insert throws
	 * before any task is queued. Task failures are only printed, and the method still returns
	 * true.
	 */
	public boolean associateProbeServer(int customerId, int siteId, int probeID) throws Exception {
		// Positional insert: the values must follow the column order SITEID, CUSTOMERID, PROBEID.
		String customerQuery = "INSERT INTO SITETOMANAGEDSERVERMAPPING VALUES(" + siteId + "," + customerId + "," + probeID + ")";
		executeQuery(customerQuery);
		CommunicationTaskManager taskManager = new CommunicationTaskManager(false);
		Properties customerMonitorGroup = getMonitorGroupProps(customerId, true);
		customerMonitorGroup.setProperty("subModule", "addCustomer");
		Properties rebrandInfo = getRebrandInfo("" + customerId);
		// Rebranding details travel with the customer task when a REBRANDINFO row exists for the
		// customer id; otherwise ISREBRANDED is sent as "false".
		if (!rebrandInfo.isEmpty()) {
			customerMonitorGroup.setProperty("ISREBRANDED", "true");
			customerMonitorGroup.setProperty("COMPANYNAME", rebrandInfo.getProperty("COMPANYNAME"));
			customerMonitorGroup.setProperty("PRODUCTNAME", rebrandInfo.getProperty("PRODUCTNAME"));
			customerMonitorGroup.setProperty("COPYRIGHTTEXT", rebrandInfo.getProperty("COPYRIGHTTEXT"));
			customerMonitorGroup.setProperty("DESCRIPTION", rebrandInfo.getProperty("DESCRIPTION"));
			customerMonitorGroup.setProperty("LOGINURL", rebrandInfo.getProperty("LOGINURL"));
		} else {
			customerMonitorGroup.setProperty("ISREBRANDED", "false");
		}
		Properties siteMonitorGroup = getMonitorGroupProps(siteId, false);
		siteMonitorGroup.setProperty("subModule", "addSite");
		Vector probeList = new Vector();
		// Each task targets only this probe; other probes of the customer are not contacted.
		probeList.add(String.valueOf(probeID));
		try {
			AMLog.debug("Going to call createTask############");
			CommunicationTaskManager.createTask("3", "synchCustomer", customerMonitorGroup, String.valueOf(customerId), probeList);
			CommunicationTaskManager.createTask("3", "synchCustomer", siteMonitorGroup, String.valueOf(siteId), probeList);
			boolean isResellerCustomer = isResellerCustomer(customerId);
			if (isResellerCustomer) {
				int resellerId = getResellerId(customerId);
				if (resellerId != -1) {
					Properties resellerInfo = getResellerInfo(resellerId);
					resellerInfo.setProperty("subModule", "addReseller");
					resellerInfo.setProperty("CUSTOMERID", "" + customerId);
					resellerInfo.setProperty("RESELLERID", "" + resellerId);
					resellerInfo.setProperty("appType", "AddReseller");
					CommunicationTaskManager.createTask("3", "synchCustomer", resellerInfo, String.valueOf(resellerId), probeList);
				}
			}
			// The tasks are created first and the task manager is started afterwards.
			taskManager.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	/**
	 * deletes all the probe mappings of the given site
	 * from SITETOMANAGEDSERVERMAPPING table
	 *
	 * @param siteID site id
	 */
	public static void deleteProbeAssociation(String siteID) throws Exception {
		// Removes every probe mapping of the site. The id is parsed as a long before it enters the
		// SQL, and a failed delete throws.
		AMLog.debug("[SITE DELETION] delete asscoation to all probes for " + siteID);
		String deleteProbeAssociationQuery = "DELETE FROM SITETOMANAGEDSERVERMAPPING WHERE SITEID=" + Long.parseLong(siteID.trim());
		AMLog.debug("[SITE DELETION]" + deleteProbeAssociationQuery);
		executeQuery(deleteProbeAssociationQuery);
	}

	/**
	 * Every known probe as Properties with id and serverName.
	 */
	public Vector getAllProbeProps() {
		Vector<Properties> props = new Vector<Properties>();
		ResultSet rs = null;
		Properties probeProps = null;
		try {
			String query = "SELECT ID,SERVERNAME FROM AM_MAS_SERVER";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				probeProps = new Properties();
				String id = rs.getString("ID");
				String serverName = rs.getString("SERVERNAME");
				probeProps.setProperty("id", id);
				probeProps.setProperty("serverName", serverName);
				props.add(probeProps);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
		}
		return props;
	}

	/**
	 * get All UnAssociated Probe
	 *
	 * @param siteId - site id
	 * @return list of probe
	 */
	public Vector getAllUnassociatedProbeProps(String siteId) {
		// Probes not yet mapped to the site. A null or blank id returns an empty vector without
		// querying.
		Vector<Properties> props = new Vector<Properties>();
		ResultSet rs = null;
		Properties probeProps = null;
		try {
			if (siteId == null || (siteId != null && siteId.trim().equals(""))) {
				return new Vector();
			}
			String query = "SELECT ID,SERVERNAME FROM AM_MAS_SERVER s1 " + "where s1.ID not in " + "(select PROBEID from SITETOMANAGEDSERVERMAPPING " + "where SITEID=" + Long.parseLong(siteId.trim()) + ")";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				probeProps = new Properties();
				String id = rs.getString("ID");
				String serverName = rs.getString("SERVERNAME");
				probeProps.setProperty("id", id);
				probeProps.setProperty("serverName", serverName);
				props.add(probeProps);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
		}
		return props;
	}

	/**
	 * get All associated Probe
	 *
	 * @param siteId - site id
	 * @return list of probe
	 */
	public Vector getAllAssociatedProbeProps(String siteId) {
		// Probes already mapped to the site, with the same blank-id rule as
		// getAllUnassociatedProbeProps.
		Vector<Properties> props = new Vector<Properties>();
		ResultSet rs = null;
		Properties probeProps = null;
		try {
			if (siteId == null || (siteId != null && siteId.trim().equals(""))) {
				return new Vector();
			}
			String query = "SELECT DISTINCT ID,SERVERNAME FROM AM_MAS_SERVER s1 " + "where s1.ID in " + "(select PROBEID from SITETOMANAGEDSERVERMAPPING " + "where SITEID=" + Long.parseLong(siteId.trim()) + ")";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				probeProps = new Properties();
				String id = rs.getString("ID");
				String serverName = rs.getString("SERVERNAME");
				probeProps.setProperty("id", id);
				probeProps.setProperty("serverName", serverName);
				props.add(probeProps);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
		}
		return props;
	}

	/**
	 * Resolves the site by names first; an unknown pair gives id "-1", which is then passed to
	 * deleteSite.
	 */
	public boolean deleteSite(String customerName, String siteName) throws Exception {
		boolean toReturn = false;
		String siteId = String.valueOf(getSiteID(customerName, siteName));
		toReturn = deleteSite(siteId);
		return toReturn;
	}
    /**
     * Deletes a site and also its resources from all relevant tables
     *
     * @param siteId The siteId of the site to be deleted
     * @return Returns true
     */
    public boolean deleteSite(String siteId) throws Exception{
            // Deletion order matters: names are read first, nested groups removed, probes or the
            // OPM/NFA side told, attached monitors deleted, the site's own rows removed, probe
            // mappings dropped and finally the service desk updated.
            AMLog.debug("[SITE DELETION] called for " + siteId);
            // Both names are read before any delete, because deleteApplications later removes the
            // SITEINFO row they come from.
            String siteName = getSiteName(Integer.parseInt(siteId));
            String customerName = getCustomerName(CustomerManagementAPI.getCustomerIdForSiteId(siteId));
            //Firstly delete all the SLAs and sub groups that are under this site
            deleteMonitorGroup(siteId);
            //remove from probe the dual relationship
            if (EnterpriseUtil.isAdminServer()) {
                //get the probe list
                Vector probeList = getAllAssociatedProbesForSite(siteId);
                // The probe list is read while SITETOMANAGEDSERVERMAPPING still holds the site,
                // since deleteProbeAssociation removes those rows further down.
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
            // Deletes the monitors that are direct children of the site through the
            // data-collection code before the site's own rows go.
            deleteAssociatedAPMMonitors(siteId);
            String[] temphaids = new String[1];
            temphaids[0] = siteId;
            deleteApplications(temphaids);
            deleteProbeAssociation(siteId);
        try {
                // The service desk is only updated from the admin server and only with valid
                // names; failures are printed and the method still returns true.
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
        // Writes an XML tree to ./webclient/temp/<fileName>: a root with id "0", an opened
        // customer item with id and text set to the name, and one child item per site with id
        // "customer_site". For customer Acme and site North the child id is "Acme_North", the form
        // validateCustomerAvailability splits. Errors are printed and no exception reaches the
        // caller.
        AMLog.debug("generateCustomerTree called" + sitesVec);
        OutputStream outStream = null;
        try {
            // The temp directory is created on demand because FileOutputStream does not create
            // missing parent directories.
            if (!new File("." + File.separator + "webclient" + File.separator + "temp").exists()) {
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
            // The stream is closed here and again in finally; closing a FileOutputStream twice has
            // no further effect.
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            AMLog.debug("Error in generateCustomerTree()" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception ex) {
                }
            }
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
        // Sets text and id, marks the node open or checked with "1" only when asked, sets the
        // three image attributes to blank.gif, and appends the child to the parent.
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

    /**
     * Collects one monitor group's rows as flat Properties for a synchCustomer task.
     * customerMonitorGroup chooses between the CUSTOMERINFO join and the SITEINFO join, and the
     * site query also joins AM_PARENTCHILDMAPPER to obtain the RELATIONSHIPID of the site's parent
     * link. Returns empty Properties when nothing matches.
     */
    public  Properties getMonitorGroupProps(int resourceId, boolean customerMonitorGroup) {
        ResultSet rs = null;
        Properties toReturn = new Properties();

        AMLog.debug("customerMonitorGroup " + customerMonitorGroup);
        String amManagedObject = null;
        if (customerMonitorGroup) {
            amManagedObject = "SELECT * FROM AM_ManagedObject,AM_HOLISTICAPPLICATION,CUSTOMERINFO WHERE AM_ManagedObject.RESOURCEID = AM_HOLISTICAPPLICATION.HAID AND AM_ManagedObject.RESOURCEID=CUSTOMERINFO.CUSTOMERID AND AM_ManagedObject.RESOURCEID=" + resourceId;
        } else {
            // The join with AM_PARENTCHILDMAPPER on CHILDID means a site without a parent link
            // returns no row at all.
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


                // setProperty throws on a null column value; the catch then returns the entries
                // set before it.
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
                // appType tells the receiving side whether to add a customer or a site, matching
                // subModule set by associateProbeServer.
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

    /**
     * First SITENAME for the id, or null when there is none or the query fails.
     */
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

    /**
     * Runs a query and returns the first column of the first row as text, or null when there is no
     * row or the query fails.
     */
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

    /**
     * Runs an update statement; an SQLException is logged with the query and rethrown so callers
     * such as populateCustomerInfo can abort.
     */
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

    /**
     * Deletes every nested sub group under resourceId, found recursively by getChildIDs, but not
     * resourceId itself; deleteCustomer and deleteSite delete their own id separately. Returns the
     * result code of deleteApplications.
     */
    public static int deleteMonitorGroup(String resourceId) throws Exception {
        Vector childMgs = new Vector();
        int result = 0;
        getChildIDs(childMgs, resourceId);
        String[] temphaids = new String[childMgs.size()];

        //Convert to String[]
        try {
            // Copies the vector into the array index by index; the counter is advanced inside the
            // body.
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

    /**
     * Deletes every direct child of the resource, of any type, through
     * DataCollectionDBUtil.deleteMonitor and AAMSynchRP.deleteApplications.
     */
    public static void deleteAssociatedAPMMonitors(String resourceId) throws Exception {
        Vector apmMonitors = getAssocaitedMonitors(resourceId);
        String[] applications = (String[]) apmMonitors.toArray(new String[apmMonitors.size()]);
        AMLog.debug("[SITE DELETION] all associated applications are "+applications.toString()) ;
        DataCollectionDBUtil.deleteMonitor(applications, new Properties(),"All");
        AAMSynchRP.deleteApplications(applications);
    }

    /**
     * Direct children only: the ids whose mapper row has this PARENTID, with no recursion.
     */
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

    /**
     * Queues delete statements for each id across the monitoring, alert, map-view, customer and
     * site tables, plus the archiving tables reported by DBUtil, and sends them in one batch.
     * Returns 1 on success, the vendor error code on an SQL failure, or -404 for other failures.
     * Running the whole list in one batch means one failing statement can stop later ones,
     * depending on the JDBC driver.
     */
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

                // Collects the descendant resource ids so their map-view devices and links can be
                // removed along with the group.
                Vector<String> childIds = new Vector<>();
                MapViewServerUtil.getChildResourceIDs(childIds, applications[i]);
                // Vector.toString gives "[12, 15]"; removing the brackets leaves "12, 15", which
                // is valid inside an IN list. An empty vector gives "", and then the map-view
                // deletes are skipped.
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
                // Both CUSTOMERINFO and SITEINFO deletes are queued for every id, so the same
                // routine removes a customer row or a site row depending on which table holds the
                // id.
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

    /**
     * Depth-first walk that appends every HAI child that is a sub group (holistic TYPE 1) or a
     * TYPE 0 group with GROUPTYPE 3, followed by its own descendants. For customer 10 with site 11
     * and group 12 under 11, the vector ends as [11, 12].
     */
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
                // The recursive call runs while this level's result set is still open, so the
                // number of open statements grows with the depth of the tree.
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

    /**
     * Returns the selected customer as one entry of name to id. The session value wins; otherwise
     * the custName and custId request parameters build it, and it is stored in the session for
     * later calls. Returns null when neither source has it.
     */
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

    /**
     * Empty or null Properties are ignored, so a previously stored selection is kept.
     */
    public static void setCustProp(HttpServletRequest request, Properties custProp) {
        if (custProp != null && custProp.size() > 0) {
            request.getSession().setAttribute("custProp", custProp);
        }
    }

    /**
     * Same session-then-parameters rule as getCustProp, for the selected site stored as one entry
     * of siteName to siteId.
     */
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

    /**
     * Under the Servlet API, setting an attribute to null already removes it, so after the first
     * call the removeAttribute call finds nothing left.
     */
    public static void clearCustProp(HttpServletRequest request) {
        request.getSession().setAttribute("custProp", null);
        request.getSession().removeAttribute("custProp");
    }

    public static void clearSiteProp(HttpServletRequest request) {
        request.getSession().setAttribute("siteProp", null);
        request.getSession().removeAttribute("siteProp");
    }

    /**
     * The selection holds a single entry, so the first key is the site name and its value the site
     * id; null when no site is selected.
     */
    public static String getSiteId(HttpServletRequest request) {
        String siteId = null;
        Properties siteProp = getSiteProp(request);

        if (siteProp != null && siteProp.size() > 0) {
            String siteName = siteProp.keys().nextElement().toString();
            siteId = siteProp.getProperty(siteName);
        }
        return siteId;
    }

    /**
     * Returns the SLA ids for the selected customer. The id is parsed outside any try, so a
     * non-numeric session value throws NumberFormatException to the caller.
     */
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

    /**
     * Looks up SLASITEINFO with the given id matched against SITE_ID, so the value passed must be
     * the id that SLASITEINFO stores in that column.
     */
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

    /**
     * Resource ids attached to SLAs of the selected customer, or an empty vector when no customer
     * is selected.
     */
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

    /**
     * Through the left join, an SLA with no mapped resource still yields one row whose RESID is
     * null, and that null is added to the vector.
     */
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
    /**
     * Resources mapped to SLAs that are tagged with the given APP_TYPE, such as 'SITE', in
     * AM_HOLISTICAPPLICATION_EXT; resType is written into the SQL literal as given.
     */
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

    /**
     * Appends the site's SLA resource ids to the given vector, creating one when null, so several
     * sites can be collected into one list.
     */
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

    /**
     * A siteId key takes precedence over custId. Within either, an excludeInterfaces entry must be
     * a Boolean and wins; otherwise a non-blank resourcetype selects the type-filtered overload,
     * and otherwise the defaults apply. With neither key the vector comes back empty.
     * addCustInfoInWidgetProps fills these keys.
     */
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

    /**
     * Interfaces are excluded by default.
     */
    public static Vector filterResourceIds(HttpServletRequest request) {
        return filterResourceIds(request,true);
    }

    /**
     * A selected site narrows to that site's resources; otherwise a selected customer narrows to
     * its visible sites; otherwise the id "1" stands for every customer, as getSiteInfoObjectProps
     * treats it.
     */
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

    /**
     * The presence of siteName, as set by getCSProps, decides between the site and customer
     * branches; null Properties give an empty vector.
     */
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

    /**
     * Customer resources with no user restriction and interfaces excluded.
     */
    public static Vector filterCustBasedResourceIds(String custId) {
        return filterCustBasedResourceIds(custId, null);
    }

    public static Vector filterCustBasedResourceIds(String custId, String userName) {
        return filterCustBasedResourceIds(custId,userName,true);
    }

    /**
     * Runs the site filter for every visible site of the customer, feeding the same vector back
     * each time, so the results accumulate into one list. A resource linked under two sites
     * appears twice.
     */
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

    /**
     * Same accumulation as above, using the resource-type variant for each site.
     */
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

    /**
     * Returns the direct children of the given site ids, appended to the vector, which is created
     * when null. With excludeInterfaces it joins the resource type and drops those whose SUBGROUP
     * is 'OpManager-Interface'. Failures request the error page and return what was collected.
     */
    public static Vector filterSiteBasedResourceIds(String siteId, Vector filteredResIdVector, boolean excludeInterfaces) {
        if (filteredResIdVector == null) {
            filteredResIdVector = new Vector();
        }
        ResultSet rs = null;
        try {
            if (siteId != null) {
                // CommDBUtil.toNumericIdList prepares the id text for the IN list; a null id is
                // left alone, and the IN list then holds the word null, which matches no row.
                siteId = CommDBUtil.toNumericIdList(siteId);
            }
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

    /**
     * Filters by resourceType alone: "$ComplexType_NetworkDevices" and "$ComplexType_All" keep
     * every direct child, and any other type drops NWD and SAN groups and interfaces. A null
     * resourceType throws inside the try and ends in the error page.
     */
    public static Vector filterSiteBasedResourceIds(String siteId, Vector filteredResIdVector, boolean excludeInterfaces,
                                                    String resourceType) {
        if (filteredResIdVector == null) {
            filteredResIdVector = new Vector();
        }
        ResultSet rs = null;
        String queryTofilterResIds = null;
        try {
            if (siteId != null) {
                siteId = CommDBUtil.toNumericIdList(siteId);
            }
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


    /**
     * Copies the session's customer and site selection and the logged-in user into the widget map
     * under the keys that filterResourceIds(HashMap) reads, and returns the same map.
     */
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

    /**
     * Builds "column in (a,b,...)" without quoting the values, e.g. ("CUSTOMERID", [3,7]) gives
     * "CUSTOMERID in (3,7)". An empty vector gives "CUSTOMERID in (-10)", so the IN list is never
     * empty.
     */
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

    /**
     * For each parent of the child, walks upward until it reaches a site, a customer or "-1".
     * Slots whose chain ends at a customer or at "-1" stay null, and the whole array is null when
     * the child has no parent. For BSG 20 under group 18 under site 11, the result is ["11"].
     */
    public static String[] getSiteIdsFromChildBS(String childId) {
        String siteIdQuery = "select PARENTID from AM_PARENTCHILDMAPPER where CHILDID='" + childId + "'";
        ArrayList<String> al = getRowsInArrayList("PARENTID", siteIdQuery);
        String[] siteIds = null;
        if (al != null && al.size() != 0) {
            siteIds = new String[al.size()];
            for (int i = 0; i < al.size(); i++) {
                String siteId = al.get(i);
                // walk up the parent chain until a site or a customer is reached, or the chain ends
                while (!"-1".equals(siteId) && !isSiteId(siteId) && !(isCustomerId(siteId))) {
                    siteId = getSiteIdFromChildBS(siteId);
                }
                if (isSiteId(siteId)) {
                    siteIds[i] = siteId;
                }
            }
        }
        return siteIds;
    }

    /**
     * Follows only the first parent row. The recursive call itself climbs until a site, a customer
     * or "-1", so the loop here ends after one step. Returns "-1" for a child with no parent.
     */
    public static String getSiteIdFromChildBS(String childId) {
        String siteIdQuery = "select PARENTID from AM_PARENTCHILDMAPPER where CHILDID='" + childId + "'";
        ArrayList<String> al = getRowsInArrayList("PARENTID", siteIdQuery);
        String siteId = "-1";
        if (al != null && al.size() != 0) {
            siteId = al.get(0);
            while (!"-1".equals(siteId) && !isSiteId(siteId) && !(isCustomerId(siteId))) {
                siteId = getSiteIdFromChildBS(siteId);
            }
        }
        return siteId;
    }

    /**
     * True when the id is tagged SITE in AM_HOLISTICAPPLICATION_EXT, the tag written by
     * populateSiteInfo.
     */
    public static boolean isSiteId(String amISiteId) {
        String isSiteIdQuery = "select RESOURCEID from AM_HOLISTICAPPLICATION_EXT where RESOURCEID='" + amISiteId + "' and APP_TYPE='SITE'";
        ArrayList<String> al = getRowsInArrayList("RESOURCEID", isSiteIdQuery);
        if (al != null && al.size() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when the id is tagged 'BSG0'; getAllBSGProps uses the same tag.
     */
    public static boolean isBusinessServiceGrpId(String bsgId) {
        String isBusinessGroupQuery = "select RESOURCEID from AM_HOLISTICAPPLICATION_EXT where RESOURCEID='" + bsgId + "' and APP_TYPE='BSG0'";
        ArrayList<String> al = getRowsInArrayList("RESOURCEID", isBusinessGroupQuery);
        if (al != null && al.size() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when the id is tagged CUSTOMER, the tag written by populateCustomerInfo.
     */
    public static boolean isCustomerId(String id) {
        String isCustomerIDQuery = "select RESOURCEID from AM_HOLISTICAPPLICATION_EXT where RESOURCEID='" + id + "' and APP_TYPE='CUSTOMER'";
        ArrayList<String> al = getRowsInArrayList("RESOURCEID", isCustomerIDQuery);
        if (al != null && al.size() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads one named column from every row into a list; on a failure the rows read so far are
     * returned.
     */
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

    /**
     * In the MSP edition it joins the ids into a query fragment, e.g. ["4","9"] gives
     * "&siteId=4,9"; an empty array or another edition gives "".
     */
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

    /**
     * Returns "&siteId=<id>" in the MSP edition and "" for null, for "-1" or for other editions.
     */
    public static String appendSiteInRequestParam(String siteId) {
        if ((siteId != null) && (!(siteId.equals("-1")))) {
            if (EnterpriseUtil.isIt360MSPEdition()) {
                return "&siteId=" + siteId;
            }
        }
        return "";
    }

    /**
     * Prefers the container's remote user and falls back to the principal name; null when the
     * request is not authenticated.
     */
    public static String getLoggedInUserName(HttpServletRequest request) {
        String userName = request.getRemoteUser();
        if (userName == null && request.getUserPrincipal() != null) {
            userName = request.getUserPrincipal().getName();
        }
        return userName;
    }

    /**
     * Creates ./webclient/temp and any missing parents; the null check can only fail for a name
     * that is never null here, since it is built from literals.
     */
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

    /**
     * The customer id from the one-entry selection, or null when none is selected.
     */
    public static String getCustomerId(HttpServletRequest request) {
        String customerId = null;
        Properties customerProps = getCustProp(request);
        if (customerProps != null && !customerProps.isEmpty()) {
            String cutomerName = customerProps.keys().nextElement().toString();
            customerId = customerProps.getProperty(cutomerName);
        }
        return customerId;
    }

    /**
     * With a site selected, returns that site's probes. Otherwise it unions the probes of every
     * site of the selected customer that the user may see, using contains to avoid duplicates.
     * With neither selected, the list is empty.
     */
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

    /**
     * Appends probe ids mapped to the site into the given list, skipping ids already present, and
     * creates the list when null.
     */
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

    /**
     * The owning customer of a site, or -1 when the site is unknown or the query fails.
     */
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

    /**
     * True when any customer already uses this contact address; the address is written into the
     * SQL literal as given.
     */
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

    /**
     * Builds the error document of Apm-response with the request URI, then result, then error
     * carrying error-code and the message as text, and serializes it with indentation. The content
     * type is set here too, so callers outside processAPIRequest also send XML.
     */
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
    
    /**
     * Reads the selection through getCustProp, so request parameters can fill it; returns "-1"
     * when nothing is selected. With the usual single entry, the value of that entry is returned.
     */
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

    /**
     * Reads only the session attribute, unlike getCustomerIdFromRequest, so a selection that
     * exists only in request parameters gives null here.
     */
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
	/**
	 * Returns id to name for BSGs whose parent is the customer and whose id is tagged 'BSG0'.
	 * toNumericId trims and parses the id, so " 10 " works, while a non-numeric id throws inside
	 * the try and returns empty Properties. The userName argument is accepted but does not narrow
	 * the query.
	 */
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
		// For each group the user owns, adds the group's direct children (interfaces excluded)
		// that are not yet in the vector, then the group id itself. With owned group 30 holding 41
		// and 42 and an input of [41], the result is [41, 42, 30]. The user name has its quotes
		// doubled as the existing comment says.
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
				tempId = Integer.parseInt(rs.getString(1));
				resourceIdsVector=filterSiteBasedResourceIds(tempId+"",new Vector(),true);
				// removeAll keeps ids already collected from being added twice, but the group id
				// added below is not checked, so a group owned twice by the user appears twice.
				resourceIdsVector.removeAll(filteredResIdVector);
				filteredResIdVector.addAll(resourceIdsVector);
				filteredResIdVector.add(Integer.toString(tempId));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return filteredResIdVector;
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return filteredResIdVector;
	
	}
		
	/**
	 * Groups rows by the value at indexOfSite, removing that column from each row; the input rows
	 * are modified. For rows ["srv1","A"] and ["srv2","A"] with index 1, the result is {"A":
	 * [["srv1"], ["srv2"]]}. Rows too short for the index land under the fallback key.
	 */
	public static HashMap groupDevicesBySites(ArrayList deviceList , int indexOfSite){
		HashMap siteDeviceMap = new HashMap();
		for(int i=0; i<deviceList.size();i++){
			ArrayList deviceDetails = (ArrayList) deviceList.get(i);
			ArrayList siteDevices  = new ArrayList();
			String siteName = "-1dummycustomer";
			try{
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
	
	/**
	 * Outside the MSP edition every user may see all BSGs; otherwise the decision uses the
	 * request's user and selected customer.
	 */
	public static boolean isUserPermittedToSeeAllBSG(final HttpServletRequest request) {
		if(!EnterpriseUtil.isIt360MSPEdition){
			return true;
		}
		final String loginName = CustomerManagementAPI.getLoggedInUserName(request);
		final String customerId = CustomerManagementAPI.getCustomerId(request);
		return isUserPermittedToSeeAllBSG(loginName, customerId);
	}
	
     /**
      * In the MSP edition, customer users and users with no known type must be able to see every
      * site of the customer; other users are permitted directly.
      */
     public static boolean isUserPermittedToSeeAllBSG(String loginName,String customerId){
		final String usrType = new It360SPUserManagementUtil().getUserType(loginName);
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
     
     /**
      * Every reseller name; failures are logged and return what was read.
      */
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
 	/**
 	 * Every reseller as id to name.
 	 */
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
	/**
	 * Customer ids that have a reseller mapping, stored as Integers; getCondition and
	 * getNotInCondition print them without quotes.
	 */
	public static Vector getAllResellerCustomers(){
		Vector customerIds = new Vector();
		ResultSet rs = null;
		try{
			String query = "SELECT CUSTOMERID FROM CUSTOMERTORESELLERMAPPING" ;
			AMLog.debug("CUST:QRY getAllResellerCustomers()"+query);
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
	/**
	 * True when a RESELLERINFO row exists for the id.
	 */
	public static boolean isResellerExists(int resellerId){
		ResultSet rs = null;
		try{
			String query = "SELECT * FROM RESELLERINFO WHERE RESELLERID="+resellerId;
			AMLog.debug("CUST:QRY isResellerExists()"+query);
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
	/**
	 * True when the customer has a row in CUSTOMERTORESELLERMAPPING.
	 */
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
	/**
	 * The reseller of the customer, taken from the first mapping row, or -1 when there is none.
	 */
	public static int getResellerId(int custId){
		ResultSet rs = null;
		try{
			String query = "SELECT RESELLERID FROM CUSTOMERTORESELLERMAPPING WHERE CUSTOMERID="+custId;
			AMLog.debug("CUST:QRY getResellerId()"+query);
			rs = AMConnectionPool.executeQueryStmt(query);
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
	/**
	 * The reseller's name, or "" when the customer has no reseller or the lookup fails.
	 */
	public static String getResellerName(int custId){
		ResultSet rs = null;
		try{
			int resellerId = getResellerId(custId);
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
	 /**
	  * Returns the reseller's name and contacts with ISREBRANDED "true" plus the five branding
	  * fields when REBRANDINFO has a row for the reseller id, and "false" otherwise. A null column
	  * makes setProperty throw, and the catch returns what was set.
	  */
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
	 /**
	  * Customer ids of one reseller; toNumericId rejects a non-numeric id, which ends in an empty
	  * vector.
	  */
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
	/**
	 * Customers of one reseller that the user may see, as id to name. A reseller with no customers
	 * yields "CUSTOMERID in (-10)" and so no rows.
	 */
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
	
	/**
	 * SQL text listing the reseller's customers that have at least one site; the id is checked by
	 * toNumericId, which throws for non-numeric input because nothing here catches it.
	 */
	public static String getResellerCustomerQuery(String resellerId){
		String query = "SELECT CUSTOMERID,CUSTOMERNAME FROM CUSTOMERINFO WHERE CUSTOMERID IN (SELECT CUSTOMERID FROM CUSTOMERTORESELLERMAPPING WHERE RESELLERID="+toNumericId(resellerId)+") AND CUSTOMERID IN (SELECT CUSTOMERID FROM SITEINFO)";
		AMLog.debug("CUST:QRY getResellerCustomerQuery()"+query);
		return query;
	}
	/**
	 * Trims and normalizes a numeric id, e.g. " 042 " becomes "42"; non-numeric text throws
	 * NumberFormatException.
	 */
	private static String toNumericId(String id) {
		return String.valueOf(Long.parseLong(id.trim()));
	}
	/**
	 * Builds "column NOT IN (...)" from Vector.toString without brackets, e.g. [8, 9] gives
	 * "CUSTOMERID NOT IN (8, 9)". An empty vector gives "NOT IN (-10)", so the list is never
	 * empty.
	 */
	public static String getNotInCondition(String column, final Vector v) {
        StringBuffer sb = new StringBuffer(column + " NOT IN (");
        if (v.size() > 0) {
            String tempStr = v.toString();
            tempStr = tempStr.substring(1, tempStr.length() - 1);
            sb.append(tempStr).append(")");
        } 
        else {
            sb.append("-10)");
        }
        return sb.toString();
    }

    /**
     * Returns the branding row for a customer, reseller or default id, with the id and five text
     * fields, or empty Properties when there is no row. A null or empty id returns at once, and a
     * non-numeric id fails parseInt and also returns empty.
     */
    public static Properties getRebrandInfo(String id)
    {
        Properties rebrandProps = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
        {
            rebrandProps = new Properties();
            if (id == null || id.equals(""))
            {
                return rebrandProps;
            }
            String selectQry = "SELECT * FROM REBRANDINFO where ID=?";
            AMLog.debug("QRY getRebrandInfo()" + selectQry);
            ps = AMConnectionPool.getConnection().prepareStatement(selectQry);
            ps.setInt(1, Integer.parseInt(id));
            rs = ps.executeQuery();

            if (rs.next())
            {
                rebrandProps.setProperty("ID", id);
                rebrandProps.setProperty("COMPANYNAME", rs.getString("COMPANYNAME"));
                rebrandProps.setProperty("PRODUCTNAME", rs.getString("PRODUCTNAME"));
                rebrandProps.setProperty("COPYRIGHTTEXT", rs.getString("COPYRIGHTTEXT"));
                rebrandProps.setProperty("DESCRIPTION", rs.getString("DESCRIPTION"));
                rebrandProps.setProperty("LOGINURL", rs.getString("LOGINURL"));
            }
        } catch (Exception ex)
        {
            AMLog.debug("Exception:" + ex.getMessage());
        } finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (ps != null)
                {
                    ps.close();
                }
            } catch (Exception ex)
            {
                AMLog.debug("Error:" + ex.getMessage());
            }
        }
        return rebrandProps;
    }

    /**
     * Finds the branding row by login URL and adds CUSTOMERNAME: the customer's name when the
     * row's ID is a customer, otherwise the names of all customers of that reseller joined with
     * "#", e.g. "Acme#Beta". Returns empty Properties for a blank or unknown URL.
     */
    public static Properties getRebrandInfoForLoginurl(String loginUrl)
    {
        Properties rebrandProps = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
        {
            rebrandProps = new Properties();
            if (loginUrl == null || loginUrl.equals(""))
            {
                return rebrandProps;
            }
            String selectQry = "SELECT * FROM REBRANDINFO where LOGINURL=?";
            AMLog.debug("QRY getRebrandInfo()" + selectQry);
            ps = AMConnectionPool.getConnection().prepareStatement(selectQry);
            ps.setString(1, loginUrl);
            rs = ps.executeQuery();

            if (rs.next())
            {
                rebrandProps.setProperty("ID", rs.getString("ID"));
                rebrandProps.setProperty("COMPANYNAME", rs.getString("COMPANYNAME"));
                rebrandProps.setProperty("PRODUCTNAME", rs.getString("PRODUCTNAME"));
                rebrandProps.setProperty("COPYRIGHTTEXT", rs.getString("COPYRIGHTTEXT"));
                rebrandProps.setProperty("DESCRIPTION", rs.getString("DESCRIPTION"));
                rebrandProps.setProperty("LOGINURL", rs.getString("LOGINURL"));
                String id = rs.getString("ID");
                if (CustomerManagementAPI.isCustomerId(id))
                {
                    selectQry = "SELECT * FROM customerinfo where customerid='" + id + "'";
                } else
                {
                    // a reseller: collect the ids of all its customers
                    selectQry = "SELECT * FROM customertoresellermapping where resellerid='" + id + "'";
                    rs = AMConnectionPool.executeQueryStmt(selectQry);
                    // Customer ids are joined with commas, e.g. "4,9", to fill the IN list below.
                    // A reseller with no customers leaves the word null in the list, so no names
                    // are found, and setting the null CUSTOMERNAME throws into the catch.
                    id = null;
                    while (rs.next())
                    {
                        if (id == null)
                        {
                            id = rs.getString("CUSTOMERID");
                        } else
                        {
                            id = id + "," + rs.getString("CUSTOMERID");
                        }
                    }
                    AMConnectionPool.closeStatement(rs);
                    selectQry = "SELECT * FROM customerinfo where customerid in (" + id + ")";
                }
                rs = AMConnectionPool.executeQueryStmt(selectQry);
                // id is reused to hold the "#"-joined customer names.
                id = null;
                while (rs.next())
                {
                    if (id == null)
                    {
                        id = rs.getString("CUSTOMERNAME");
                    } else
                    {
                        id = id + "#" + rs.getString("CUSTOMERNAME");
                    }
                }
                rebrandProps.setProperty("CUSTOMERNAME", id);

            }
        } catch (Exception ex)
        {
            AMLog.debug("Exception:" + ex.getMessage());
        } finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (ps != null)
                {
                    ps.close();
                }
            } catch (Exception ex)
            {
                AMLog.debug("Exception:" + ex.getMessage());
            }
        }
        return rebrandProps;
    }

    /**
     * Inserts a branding row and, when the map holds isRebrandingCustomized, stores that flag in
     * the global config, inserting it when the current value is "" and updating it otherwise. For
     * the default id "-1" with NCM installed, it also fills NCM's branding table when that table
     * is empty. Every failure is only logged.
     */
    public static void addRebrandInfo(Properties rebrandInfo)
    {
        try
        {
            if (rebrandInfo != null && !rebrandInfo.isEmpty())
            {
                String rebrandInfoQuery = "INSERT INTO REBRANDINFO(ID,COMPANYNAME,PRODUCTNAME,COPYRIGHTTEXT,LOGINURL,DESCRIPTION) VALUES(?,?,?,?,?,?)";
                AMLog.debug("rebrandInfoQuery:" + rebrandInfoQuery);
                 AMConnectionPool.getInstance();
                PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(rebrandInfoQuery);
                try
                {
                    ps.setInt(1, Integer.parseInt(rebrandInfo.getProperty("ID")));
                    ps.setString(2, rebrandInfo.getProperty("COMPANYNAME"));
                    ps.setString(3, rebrandInfo.getProperty("PRODUCTNAME"));
                    ps.setString(4, rebrandInfo.getProperty("COPYRIGHTTEXT"));
                    ps.setString(5, rebrandInfo.getProperty("LOGINURL"));
                    ps.setString(6, rebrandInfo.getProperty("DESCRIPTION"));
                    ps.executeUpdate();
                } finally
                {
                    ps.close();
                }
                
                if (rebrandInfo.containsKey("isRebrandingCustomized")) {
                    String isCustomizedRebranding = rebrandInfo.getProperty("isRebrandingCustomized");
                    
                    if("".equals(DBUtil.getGlobalConfigValue("isRebrandingCustomized")))
                    {
                        DBUtil.insertIntoGlobalConfig("isRebrandingCustomized", isCustomizedRebranding);
                    }
                    else
                    {
                        DBUtil.updateGlobalConfigValue("isRebrandingCustomized", isCustomizedRebranding);
                    }
                }
                
                // copy the rebranding into the NCM plugin's database when it is installed
                if (EnterpriseUtil.isNCMInstalled() && rebrandInfo.getProperty("ID").equals("-1"))
                {
                    // The NCM database settings file is located relative to the working directory,
                    // two levels up, under networks/ncm/conf.
                    String home = System.getProperty("user.dir") + File.separator + ".." + File.separator + ".." + File.separator;
                    String confPath = home + File.separator + "networks" + File.separator + "ncm" + File.separator + "conf" + File.separator + "database_params.conf";
                    String query = null;
                    String selectQuery = null;
                    Connection ncmConn = null;
                    PreparedStatement insertStmt = null;
                    Statement selectStmt = null;
                    ResultSet ncmRs = null;
                    try
                    {
                        ncmConn = EnterpriseUtil.getRemoteDBConnection(confPath);
                        query = "insert into NCMRebranding values(?,?,?,?,?,?, 'true', 'true')";
                        AMLog.debug("NCMRebranding:query" + query);
                         selectQuery = "select * from NCMRebranding";
                        if (ncmConn != null)
                        {
                            selectStmt = ncmConn.createStatement();
                            ncmRs = selectStmt.executeQuery(selectQuery);
                            // NCM gets a row only when its table has none; an existing NCM
                            // branding row is left as it is here, while updateRebrandInfo
                            // overwrites it.
                            if (!ncmRs.next())
                            {
                                insertStmt = ncmConn.prepareStatement(query);
                                setNCMRebrandingValues(insertStmt, rebrandInfo);
                                insertStmt.executeUpdate();
                            }

                        }
                    } catch (Exception e)
                    {
                        AMLog.debug("Exception in adding rebrandinfo for NCM product if plugin enabled " + e.getMessage());
                    } finally
                    {
                        try
                        {
                            if (ncmConn != null)
                            {
                                ncmConn.close();
                            }
                            if (selectStmt != null)
                            {
                                selectStmt.close();
                            }
                            if (ncmRs != null)
                            {
                                ncmRs.close();
                            }
                            if (insertStmt != null)
                            {
                                insertStmt.close();
                            }
                        } catch (Exception e)
                        {
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            AMLog.debug("Exception while addRebrandInfo "+e.getMessage());
        }
    }

    public static void updateRebrandInfo(Properties rebrandInfo)
    {
        PreparedStatement ps = null;
        try
        {
            if (rebrandInfo != null && !rebrandInfo.isEmpty())
            {
                String rebrandInfoQuery = "UPDATE REBRANDINFO SET COMPANYNAME=?,PRODUCTNAME=?,COPYRIGHTTEXT=?,LOGINURL=? WHERE ID=?";
                AMLog.debug("udpate:rebrandInfoQuery" + rebrandInfoQuery);
                ps = AMConnectionPool.getConnection().prepareStatement(rebrandInfoQuery);
                ps.setString(1, rebrandInfo.getProperty("COMPANYNAME"));
                ps.setString(2, rebrandInfo.getProperty("PRODUCTNAME"));
                ps.setString(3, rebrandInfo.getProperty("COPYRIGHTTEXT"));
                ps.setString(4, rebrandInfo.getProperty("LOGINURL"));
                ps.setInt(5, Integer.parseInt(rebrandInfo.getProperty("ID")));
                ps.executeUpdate();
                
                if (rebrandInfo.containsKey("isRebrandingCustomized")) {
                    String isCustomizedRebranding = rebrandInfo.getProperty("isRebrandingCustomized");
                    
                    if("".equals(DBUtil.getGlobalConfigValue("isRebrandingCustomized")))
                    {
                        DBUtil.insertIntoGlobalConfig("isRebrandingCustomized", isCustomizedRebranding);
                    }
                    else
                    {
                        DBUtil.updateGlobalConfigValue("isRebrandingCustomized", isCustomizedRebranding);
                    }
                }
                
                
                // copy the rebranding into the NCM plugin's database when it is installed
                if (EnterpriseUtil.isNCMInstalled() && rebrandInfo.getProperty("ID").equals("-1"))
                {
                    String home = System.getProperty("user.dir") + File.separator + ".." + File.separator + ".." + File.separator;
                    String confPath = home + File.separator + "networks" + File.separator + "ncm" + File.separator + "conf" + File.separator + "database_params.conf";
                    String query = null;
                    String insertQuery = null;
                    String selectQuery = null;
                    Connection ncmConn = null;
                    PreparedStatement insertStmt = null;
                    Statement selectStmt = null;
                    ResultSet ncmRs = null;
                    try
                    {
                        ncmConn = EnterpriseUtil.getRemoteDBConnection(confPath);
                        insertQuery = "insert into NCMRebranding values(?,?,?,?,?,?, 'true', 'true')";
                        query = "update NCMRebranding set companyname=?,productname=?";
                        AMLog.debug("NCMRebranding:insertQuery" + insertQuery);
                        AMLog.debug("NCMRebranding:query" + query);

                        selectQuery = "select * from NCMRebranding";
                        if (ncmConn != null)
                        {
                            selectStmt = ncmConn.createStatement();
                            ncmRs = selectStmt.executeQuery(selectQuery);
                            int count = -1;
                            if (ncmRs.next())
                            {
                                insertStmt = ncmConn.prepareStatement(query);
                                insertStmt.setString(1, rebrandInfo.getProperty("COMPANYNAME"));
                                insertStmt.setString(2, rebrandInfo.getProperty("PRODUCTNAME"));
                                count = insertStmt.executeUpdate();
                            } else
                            {
                                insertStmt = ncmConn.prepareStatement(insertQuery);
                                setNCMRebrandingValues(insertStmt, rebrandInfo);
                                count = insertStmt.executeUpdate();
                            }

                        }
                    } catch (Exception e)
                    {
                        AMLog.debug("Exception in updating rebrandinfo for NCM product if plugin enabled " + e.getMessage());
                    } finally
                    {
                        try
                        {
                            if (ncmConn != null)
                            {
                                ncmConn.close();
                            }
                            if (selectStmt != null)
                            {
                                selectStmt.close();
                            }
                            if (ncmRs != null)
                            {
                                ncmRs.close();
                            }
                            if (insertStmt != null)
                            {
                                insertStmt.close();
                            }
                        } catch (Exception e)
                        {
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            AMLog.debug("Exception while updateRebrandInfo: " + e.getMessage());
        } finally
        {
            try
            {
                ps.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void deleteRebrandInfo(String id)
    {
        try
        {
            // Removes the branding row and the id's three custom images: head logo, login logo and
            // favicon.
            if (id == null || id.equals(""))
            {
                return;
            }
            String deleteQry = "DELETE FROM REBRANDINFO where ID=?";
            AMLog.debug("QRY deleteRebrandInfo()" + deleteQry);
            AMConnectionPool.getInstance();
            executeUpdateForId(deleteQry, id);
            String imageName = "Custom_HeadLogo_" + id + ".gif";
            deleteCustomImage(imageName);
            imageName = "Custom_LoginLogo_" + id + ".gif";
            deleteCustomImage(imageName);
            imageName = "Custom_FaviconLogo_" + id + ".ico";
            deleteCustomImage(imageName);
        } catch (Exception ex)
        {
            AMLog.debug("Exception:" + ex.getMessage());
        }
    }

    /**
     * Runs a single-parameter update with the id parsed as an int and closes the statement even
     * when execution fails.
     */
    private static void executeUpdateForId(String query, String id) throws Exception
    {
        PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
        try
        {
            ps.setInt(1, Integer.parseInt(id));
            ps.executeUpdate();
        } finally
        {
            ps.close();
        }
    }

    /**
     * Fills positions 1 to 6 of the NCM insert: company and product from the branding data, and
     * the brand name, email, phone and website from FormatUtil message keys. The two trailing
     * columns are the fixed 'true' values in the SQL.
     */
    private static void setNCMRebrandingValues(PreparedStatement stmt, Properties rebrandInfo) throws Exception
    {
        stmt.setString(1, rebrandInfo.getProperty("COMPANYNAME"));
        stmt.setString(2, FormatUtil.getString("am.webclient.rebranding.ncm.brandname"));
        stmt.setString(3, rebrandInfo.getProperty("PRODUCTNAME"));
        stmt.setString(4, FormatUtil.getString("am.webclient.rebranding.ncm.emailid"));
        stmt.setString(5, FormatUtil.getString("am.webclient.rebranding.ncm.phonenumber"));
        stmt.setString(6, FormatUtil.getString("am.webclient.rebranding.ncm.website"));
    }

    /**
     * Deletes the file from the custom rebranding directory when it exists; the boolean result of
     * delete is not checked.
     */
    public static void deleteCustomImage(String imageName) throws Exception
    {
        String tempIamgeFilePath = RebrandUtil.getInstance().getAbsoluteCustomRebrandingDirPath() + File.separator + imageName;
        File descFile = new File(tempIamgeFilePath);
        if (descFile.exists())
        {
            descFile.delete();
        }
    }

    /**
     * Unions the probe ids of every customer of the reseller, skipping ids already collected.
     */
    public Vector getAllAssociatedProbesForReseller(int resellerId)
    {
        Vector associatedProbeIds = new Vector();
        try
        {
            Vector custIdsVec = CustomerManagementAPI.getResellerCustomers(""+resellerId);
            if(!custIdsVec.isEmpty())
            {
                Iterator itrCustIds = custIdsVec.iterator();
                while(itrCustIds.hasNext())
                {
                    String custId = itrCustIds.next().toString();
                    Vector probePropsVec=CustomerManagementAPI.getInstance().getAllAssociatedProbes(Integer.parseInt(custId));
                    Iterator itrProbeProps = probePropsVec.iterator();
                    while(itrProbeProps.hasNext())
                    {
                        Properties probeProp = (Properties)itrProbeProps.next();
                        if(probeProp!=null && !probeProp.isEmpty())
                        {
                            String probeId=probeProp.getProperty("id");
                            if(!associatedProbeIds.contains(probeId))
                            {
                                associatedProbeIds.add(probeId);
                            }
                        }
                    }
                }
            }
        }catch(Exception ex)
        {
            AMLog.debug("Exception:"+ex.getMessage());
        }
        return associatedProbeIds;
    }
    /**
     * Probe ids of one customer; getAllAssociatedProbes already applies DISTINCT, so no contains
     * check is needed here.
     */
    public Vector getAllAssociatedProbesForCustomer(int custId)
    {
        Vector associatedProbeIds = new Vector();
        try
        {
            Vector probePropsVec=CustomerManagementAPI.getInstance().getAllAssociatedProbes(custId);
            Iterator itrProbeProps = probePropsVec.iterator();
            while(itrProbeProps.hasNext())
            {
                Properties probeProp = (Properties)itrProbeProps.next();
                if(probeProp!=null && !probeProp.isEmpty())
                {
                    String probeId=probeProp.getProperty("id");
                    associatedProbeIds.add(probeId);
                }
            }
        }catch(Exception ex)
        {
            AMLog.debug("Exception:"+ex.getMessage());
        }
        return associatedProbeIds;
    }

    /**
     * Deletes the mapping rows for a customer when type is "CUSTOMER" or for a reseller when type
     * is "RESELLER"; an empty id returns at once. Failures, including an unknown type, are only
     * logged.
     */
    public static void removeCustomerResellerMapping(String id,String type)
    {
        try
        {
            if (id == null || id.equals(""))
            {
                return;
            }
            String deleteQry = null;
            if(type.equals("CUSTOMER"))
            {
                deleteQry = "DELETE FROM CUSTOMERTORESELLERMAPPING where CUSTOMERID=?";
            }
            else if(type.equals("RESELLER"))
            {
                deleteQry = "DELETE FROM CUSTOMERTORESELLERMAPPING where RESELLERID=?";
            }
            
            AMLog.debug("QRY removeCustomerResellerMapping()" + deleteQry);
            AMConnectionPool.getInstance();
            executeUpdateForId(deleteQry, id);
        } catch (Exception ex)
        {
            AMLog.debug("Exception:" + ex.getMessage());
        }
    }

    /**
     * On the admin server, deletes every customer of the reseller first. If any deletion returns
     * false, those ids are returned and the reseller itself is kept. Otherwise probes get a
     * deleteReseller task, and then the branding and the RESELLERINFO row are removed. On other
     * servers customers are left alone and only the branding and reseller row are deleted.
     */
    public Vector deleteReseller(String resellerId) throws Exception
    {
        Vector failedCustList=new Vector();
        if(EnterpriseUtil.isAdminServer())
        {
            Vector custIdsVec = CustomerManagementAPI.getResellerCustomers(""+resellerId);
            if(!custIdsVec.isEmpty())
            {
                Iterator itrCustIds = custIdsVec.iterator();
                while(itrCustIds.hasNext())
                {
                    String custId = itrCustIds.next().toString();
                    if(!deleteCustomer(custId))
                    {
                        failedCustList.add(custId);
                    }
                }
            }
            if(!failedCustList.isEmpty())
            {
               return failedCustList;
            }
            CommunicationTaskManager taskManager = new CommunicationTaskManager(false);
            Properties resellerProps = new Properties();
            resellerProps.setProperty("subModule", "deleteReseller");
            resellerProps.setProperty("resellerId", resellerId);
            try
            {
                AMLog.debug("[RESELLER-DELETION] props to  " + resellerProps);
                AMLog.debug("Going to call createTask############ ");
                CommunicationTaskManager.createTask("3", "synchCustomer", resellerProps, resellerId, null);
                taskManager.start();
            } catch (Exception ex)
            {
                AMLog.debug("Exception:" + ex.getMessage());
            }
        }
        CustomerManagementAPI.deleteRebrandInfo(resellerId);
        String deleteResellerInfoQuery = "DELETE FROM RESELLERINFO WHERE RESELLERID=?";
         AMConnectionPool.getInstance();
                executeUpdateForId(deleteResellerInfoQuery, resellerId);
        return failedCustList;
    }

    /**
     * Updates only the contact fields that are present, e.g. both give "UPDATE CUSTOMERINFO SET
     * CONTACTEMAIL=?, CONTACTPERSON=? WHERE CUSTOMERID=?" with the id at index 3, while contact
     * person alone puts the id at index 2. With neither field present, no statement runs. All
     * failures are only logged.
     */
    public static void updateCustomerInfo(Properties custInfo)
    {
        try
        {
            if (custInfo != null && !custInfo.isEmpty())
            {
                String custInfoQuery = "UPDATE CUSTOMERINFO SET ";
                String CONTACTPERSON = custInfo.getProperty("CONTACTPERSON");
                String CONTACTEMAIL = custInfo.getProperty("CONTACTEMAIL");
                String customerName = custInfo.getProperty("CUSTOMERNAME");
                String loginUrl = custInfo.getProperty("LOGINURL");
                
                if (CONTACTEMAIL!= null ){
                    custInfoQuery = custInfoQuery + "CONTACTEMAIL=?";
                }
                if(CONTACTPERSON != null){
                    // The comma is added only when CONTACTEMAIL opened the SET list.
                    custInfoQuery = custInfoQuery + (CONTACTEMAIL != null ? ", " : "") + "CONTACTPERSON=?";
                }
                
                custInfoQuery = custInfoQuery + " WHERE CUSTOMERID=?";
                
                AMLog.debug("udpate:custInfoQuery" + custInfoQuery);
                if (CONTACTEMAIL != null || CONTACTPERSON != null)
                {
                AMConnectionPool.getInstance();
                PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(custInfoQuery);
                try
                {
                    int index = 1;
                    if (CONTACTEMAIL != null)
                    {
                        ps.setString(index++, CONTACTEMAIL);
                    }
                    if (CONTACTPERSON != null)
                    {
                        ps.setString(index++, CONTACTPERSON);
                    }
                    ps.setInt(index, Integer.parseInt(custInfo.getProperty("CUSTOMERID")));
                    ps.executeUpdate();
                } finally
                {
                    ps.close();
                }
                }
                // The ServiceDesk account is updated only when a name and a non-empty login URL
                // are given, and only after any CUSTOMERINFO update succeeded.
                if(customerName != null && loginUrl != null && !loginUrl.equals(""))
                {
                    SDPAccountSiteHandler.getInstance().updateAccountInServicedesk(customerName, loginUrl);
                }
            }
        } catch (Exception e)
        {
            AMLog.debug("Exception while updateRebrandInfo: " + e.getMessage());
        }
    }

    /*-------------Code for Rebranding -- START-----------*/

    public String setRebrandDataForUser(String loggedUser,String roleName) {
    	// Picks the branding id for the user's role and pushes the matching brand into RebrandUtil
    	// and OEMUtil. Administrator, power-user and operator roles use "-1". A reseller role uses
    	// its reseller's brand. A customer role uses its own brand, then its reseller's, then
    	// "-1". Other roles use "-1". Returns the chosen id, or the id reached so far if a step
    	// fails.
    	String rebrandId="-1";
    	 try {
	        Properties rebrandInfo = new Properties();
	        if (!(roleName.equalsIgnoreCase("AdministratorRole") || roleName.equalsIgnoreCase("PowerUserRole") || roleName.equalsIgnoreCase("OperatorRole"))) {
	            if (roleName.equalsIgnoreCase("ResellerRole")) {
	                Properties CustProps = CustomerManagementAPI.getAllCustomerProps(loggedUser);
	                if (!CustProps.isEmpty()) {
	                    Enumeration enumKey = CustProps.keys();
	                    // The user's first visible customer, in Properties hash order, decides the
	                    // brand; users with several customers get the brand of whichever key comes
	                    // first.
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
	        // The default brand keeps the built-in header image; any other id points at the
	        // uploaded Custom_HeadLogo_<id>.gif that deleteRebrandInfo removes.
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
    
    /**
     * Same role rules as setRebrandDataForUser without touching RebrandUtil. It also supports
     * HelpDeskRequestor, where loggedUser is treated as a login URL. A reseller or customer
     * without a branding row ends at "-1".
     */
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
        // Returns the direct parent of the resource that is tagged SITE, or "-1" when there is
        // none; a non-numeric id fails parsing and the catch keeps "-1".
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

    /**
     * For a resource linked directly under a customer, returns its CUSTOMERNAME and "-" as
     * SITENAME; null when there is no such link or the query fails.
     */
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

    /**
     * For a resource linked directly under a site, returns the site's and its customer's names;
     * null when there is no such link or the query fails.
     */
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
        GetMethod get = null;
        try {
            String url = protocol + "://" + host  + ":" + port + "/servlet/IT360OpStorActions";
            AMLog.debug("CustomerManagementAPI:updateOpStorActions:opStorUrl >>> "+url);
            get = new GetMethod(url);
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
        } finally {
            if (get != null) {
                get.releaseConnection();
            }
        }
        return deviceList;
    }

    /**
     * Builds a <Devices> document with one Device element per entry, carrying name, custName,
     * siteName and the siteId resolved by getSiteID (-1 when unknown) as single-quoted attributes.
     * It URL-encodes the document and sends it with action=saveDeviceMapping, and a 200 answer
     * records the configured flag.
     */
    public static void saveDeviceMapping(HashMap<String, Properties> deviceMap,String host,String port,String protocol) {
        GetMethod get = null;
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
            get = new GetMethod(url);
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
        } finally {
            if (get != null) {
                get.releaseConnection();
            }
        }
    }

    /**
     * Inserts the opstorDevicesConfigured row; getConfigEntryForOpStor only checks that this row
     * exists.
     */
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

    /**
     * Turns the session selection into Properties for filterResourceIds(Properties): a selected
     * site gives siteName and siteId, otherwise a selected customer gives custName, custId and the
     * user name when known. Returns null when nothing is selected.
     */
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

    /**
     * True when the opstorDevicesConfigured row exists, whatever its VALUE.
     */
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
    /**
     * Builds JSON of per-customer counts for the API-key user and, unless customerInfoOnlyNeeded,
     * site and BSG counts for every visible customer. The callback must look like a JavaScript
     * identifier path such as "app.cb", in which case the JSON is wrapped as "app.cb({...})";
     * other callbacks are dropped. A missing customerId means -1.
     */
    public static String  getAllCustomersWithSitesAndBSGs(HttpServletRequest request, HttpServletResponse response , boolean isJsonFormat, boolean customerInfoOnlyNeeded)
    {
    	String callbackName = request.getParameter("callback");
        // The pattern allows letters, digits, _, $ and dots after a non-digit first character, so
        // a callback such as "x);y(" is discarded and plain JSON is returned.
        if (callbackName != null && !callbackName.matches("[A-Za-z_$][A-Za-z0-9_$.]*")) {
            callbackName = null;
        }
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
        	// When allowed, the requested customer's BSGs are loaded here;
        	// getAllCustomerDeviceCount adds them to the first customer it visits.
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
    
    /**
     * Same output as getAllCustomersWithSitesAndBSGs, limited to the requested customer: one
     * customer entry plus that customer's site and BSG counts.
     */
    public static String getSingleCustomersWithSitesAndBSGs(HttpServletRequest request, HttpServletResponse response , boolean isJsonFormat)
    {
    	String callbackName = request.getParameter("callback");
        if (callbackName != null && !callbackName.matches("[A-Za-z_$][A-Za-z0-9_$.]*")) {
            callbackName = null;
        }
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
	/**
	 * Builds customerId to {customerId: rows} with the count rows from constructObject for each
	 * customer in the sorted map. Resources are the customer's visible site resources plus its BSG
	 * ids. SLA counts are fetched only when the AM_GLOBALCONFIG flag is "true".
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
 				showSLAConfigValue = "true".equalsIgnoreCase(rs.getString("VALUE")) ? true : false;
 			}
 		  }
 		   catch (Exception e) {
 			   e.printStackTrace();
 		   }finally{
 				AMConnectionPool.closeStatement(rs);
 			}
 		    if(showSLAConfigValue){
 				showSLAColumn = true;
 				try{
 					className = "com.adventnet.it360.IT360Util";
 					methodName  = "getSLACountDetails";
 					Class it360Class = Class.forName(className);
 					Method it360Method= it360Class.getMethod(methodName, new Class[]{HttpServletRequest.class});
 					// The receiver passed to invoke is the Class object, which works only for a
 					// static method; otherwise invoke throws and the catch leaves slaProps empty.
 					Object returnFromMethod = it360Method.invoke(it360Class, new Object[]{request});
 				    slaProps = (Properties)returnFromMethod;
 				     totalSLAs = (HashMap)slaProps.get("totalCount");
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
			
			 
			 resellerName = getResellerName(Integer.parseInt(customerId));
			 if(resellerName.equals("")){
				 resellerName = "-";
			 }
			 
        Vector resIdsVec = new Vector();
            resIdsVec = filterCustBasedResourceIds(customerId,loggedUserName);
            CustomerManagementAPI api = getInstance();
            boolean showAllBSGs = api.isUserPermittedToSeeAllBSG(loggedUserName,customerId+"");
            // A non-empty bsgProps passed in is used for the first customer and then reset below,
            // so every later customer loads its own BSGs when the user may see them.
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
             bsgProps = new Properties();
             customerHash1 = new HashMap<String,ArrayList<ArrayList<String>>>();
             customerHash =  new HashMap<String,ArrayList<ArrayList<String>>>();
		     customerHash1 =	constructObject(resIdsVec,fetchResIdFor,customerName,-1,customerHash,Integer.parseInt(customerId),resellerName,showSLAColumn,slaProps,customerName);
		     alarmCount = new Hashtable();
			finalHashToBeSentToClient.put(customerId, customerHash1);
		 }
		return finalHashToBeSentToClient;
	

} 
	/**
	 * Walks every customer visible to the API-key user and, for each, every site (mode "site") or
	 * every permitted BSG (mode "bsg"). It stores customerId to {site or BSG id: rows}. The
	 * bsgProps, parentId and customerID arguments do not narrow the walk.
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
		// The per-customer map is created fresh, so rows from one customer's sites do not mix with
		// the next customer's.
		siteHash1 = new HashMap<String,ArrayList<ArrayList<String>>>();
		siteHash = new HashMap<String,ArrayList<ArrayList<String>>>();
		if(siteItr != null){
		while(siteItr.hasNext()){
			 siteId = (String)siteItr.next();
			 siteName = (String)sortedSiteMap.get(siteId);
			 Vector siteResIdsVec = new Vector();
			 if(fetchResIdFor.equalsIgnoreCase("site") || fetchResIdFor.equalsIgnoreCase("bsg"))
		        {
		        	 siteResIdsVec = filterSiteBasedResourceIds(siteId,new Vector());
		             // In BSG mode the group's own id is added, so constructObject also counts the
		             // group's alerts.
		             if( fetchResIdFor.equalsIgnoreCase("bsg")) siteResIdsVec.add(siteId);
		        }
        	 
			 siteHash1 = constructObject(siteResIdsVec, fetchResIdFor, siteName,Integer.parseInt(customerId1),siteHash,Integer.parseInt(siteId),resellerName,showSLAColumn,slaProps,customerName1);
		     alarmMap = DBUtil.getAlertCountDetails(new ArrayList(siteResIdsVec));

			}
		}
				finalHashToBeSentToClient.put(customerId1, siteHash1);
	}
		      return finalHashToBeSentToClient;
}
	/**
	 * Same as getAllSiteDeviceCount for the single customer named by the customerId request
	 * parameter; the result holds one entry of customerId to {site or BSG id: rows}.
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
			
			// The customer id is read from the request here; a missing parameter leaves it null
			// and makes the parse below throw.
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
		 if(finalHashLatest.containsKey(customerId1)){
			 finalHashToBeSentToClient = finalHashLatest.get(customerId1);
			 finalHashToBeSentToClient.put(customerId1,siteHash1);
		 }else{
			 finalHashToBeSentToClient = new Hashtable<String,HashMap<String,ArrayList<ArrayList<String>>> >();
				finalHashToBeSentToClient.put(customerId1, siteHash1);
		 }
		 return finalHashToBeSentToClient; 
}
	
/**
 * Appends an entry to siteHash keyed by siteOrCustId (an Integer) holding rows: a header row
 * [name, Customer/Site/BSG, link, parent id, customer name], one [count, service, link] row per
 * UNION ALL branch, Critical, Warning and Clear alert rows, total and violated SLA rows, and a
 * final [resellerName] row. The same map is returned.
 */
public static HashMap constructObject(Vector siteOrCustomerResIdsVec, String fetchResIdFor, String siteOrCustomerName, int parentIdOrCustId,HashMap siteHash,int siteOrCustId, String resellerName, boolean showSLAColumn, Properties slaProps,String customerName) {
		
		// ReportUtilities.getCondition builds the MO.RESOURCEID condition from the id vector and
		// is reused in all four branches of the query.
		String condition = ReportUtilities.getCondition("MO.RESOURCEID",siteOrCustomerResIdsVec);
		
		Hashtable alarmMap = DBUtil.getAlertCountDetails(new ArrayList(siteOrCustomerResIdsVec));
		// Each branch counts managed resources of one group family, excluding interfaces and
		// unmanaged nodes: Servers (SYS, VIR), Applications (everything else except network,
		// storage, NET and HAI), NETWORKS and STORAGE.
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
 				 // Customers carry "-1" as parent id and no customer-name column, so their header
 				 // row is one field shorter than those of sites and BSGs.
 				 monitorDetails.add("-1");
             }
             else if(fetchResIdFor.equalsIgnoreCase("site")){
            	 
        		 siteDashBoardID = getSiteDashBoardId();
			      monitorDetails.add("Site");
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
             siteHash.put(siteOrCustId, monitorDetails1);
             while(rs.next()){
            	 monitorDetails = new ArrayList<String>();;
            	 monitorDetails1 = new ArrayList<ArrayList<String>>();
            	 String count = rs.getString("COUNT");
            	 String serviceName = rs.getString("SERVICENAME");
            	 String urlToBeLoaded = rs.getString("URLTOBELOADED");
            	  // On the MSP admin server the network and storage links point at the enterprise
            	  // tiles instead.
            	  if("NETWORKS".equalsIgnoreCase(serviceName) && EnterpriseUtil.isIt360MSPAdminServer)
                      urlToBeLoaded = "/showIT360Tile.do?TileName=IT360.EnterpriseNetworks";

                  if("STORAGE".equalsIgnoreCase(serviceName) && EnterpriseUtil.isIt360MSPAdminServer)
                      urlToBeLoaded = "/showIT360Tile.do?TileName=IT360.EnterpriseSAN";					
				
                  // In BSG mode every count row links to the group's own page.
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

		   // Only iterations 0, 1 and 2 fill a row.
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
			   // Without the SLA column, both SLA rows show "0" so clients always receive the same
			   // number of rows.
			   if(showSLAColumn){
				   String totalCustSLA = "0";
				    String violatedCustSLA = "0";
				    HashMap<String, String> totalSLAs = new HashMap<String, String>();
				    HashMap<String, String> violatedSLAs = new HashMap<String, String>();
				   if(slaProps != null && !slaProps.isEmpty()){
					    totalSLAs = (HashMap)slaProps.get("totalCount");
						totalCustSLA = totalSLAs.get(siteOrCustId);
						violatedSLAs = (HashMap)slaProps.get("violationCount");
						violatedCustSLA = violatedSLAs.get(siteOrCustId);
				    }
					 monitorDetails.add(totalCustSLA+"");
					 monitorDetails2.add(violatedCustSLA+"");
				}
				else{
					 monitorDetails.add("0");
					 monitorDetails2.add("0");
				}
				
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
			   // The reseller name, or "-" from getAllCustomerDeviceCount, is the last row; site
			   // callers pass "".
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
                   ex.printStackTrace();
           }
		   finally{
				AMConnectionPool.closeStatement(rs);
		   }
		    return siteHash;
           }
     /**
      * Maps an API key to its user name, returning "" for a missing, non-alphanumeric or unknown
      * key. DBQueryUtil.decodeToString supplies the column expression compared with the key.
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
    	        String query = "select username from AM_UserPasswordTable where "+ DBQueryUtil.decodeToString("APIKEY") +" = '" + apiKey + "'";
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
		 * Returns the VALUE of the 'Site Dashboard' setting, the last row read if several exist,
		 * or "" when it is missing; it becomes the selectedpageid in site links.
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
