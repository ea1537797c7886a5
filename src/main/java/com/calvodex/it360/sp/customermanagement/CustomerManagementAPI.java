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

public class CustomerManagementAPI {

    private static CustomerManagementAPI customerAPI = null;
    
    private CustomerManagementAPI(){ }
    
    /**
     * Created lazily on the first call; later calls return the same instance.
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
        String operation = "";
        String xmlString = "";
        try{
            response.setContentType("text/xml; charset=UTF-8");
            
            //getting the operation name 
            operation = request.getParameter("operation");
            AMLog.info("Customer Mgmt: API Request operation name "+operation);
            
            //Checking for the null and empty values for the parameter operation
            if(operation == null || "".equals(operation) || "null".equals(operation)){
            	// A missing operation, or the literal text "null", is answered with error 10003
            	// and no exception.
            	xmlString = getErrorResponse(request, response, 10003);
            }else if(!CustomerMgmtUtil.isValidContextOperation(operation)){
            	throw new CustomerMgmtException(10005);
            }
            else if(operation.equals("AddCustomer")){
            	addCustomer(request);
            	xmlString = CustomerMgmtUtil.getMessage(10050);
            	xmlString = messageXML(request, response, operation, xmlString);
            }
            else if(operation.equals("AddSite")){
                addSite(request);
                xmlString = CustomerMgmtUtil.getMessage(10051);
                xmlString = messageXML(request, response, operation, xmlString);
            }
            else if(operation.equals("AssociateMonitor")){
            	associateMonitor(request);
                xmlString = CustomerMgmtUtil.getMessage(10052);
                xmlString = messageXML(request, response, operation, xmlString);
            }
            else if(operation.equals("GetSiteInfo")){
                xmlString = getSiteInfoXML(request, response);
            }
            else{
            	xmlString = getErrorResponse(request, response, 10005);
            }
            
        }catch(CustomerMgmtException custEx){
            xmlString = getErrorResponse(request, response, custEx.getErrorCode());
        }catch(Exception ex){
        	// Unexpected exceptions all share code 10004. The exception text is appended to the
        	// standard message, e.g. "<msg 10004>. <ex message>".
        	int err_code = 10004;
        	String message = CustomerMgmtUtil.getMessage(err_code);
        	message = message+". "+ex.getMessage();
        	ex.printStackTrace();
            xmlString = getErrorResponse(request,response,err_code,message);
        }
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
        AMLog.debug("Get Site information method");
        String custName = request.getParameter("customerName");
        
        // The checks run in a fixed order, so the first missing item sets the error code: customer
        // name 10001, site name 10007, unknown customer 10006, unknown site 10012.
        if(isValidString(custName)){
            String siteName = request.getParameter("siteName");
            if(isValidString(siteName)){
                int id = getCustomerID(custName);
                if(id != -1){
                    int siteId = getSiteID(custName, siteName);
                    if(siteId != -1){
                        // The customer and site were both resolved above, so the properties come
                        // from an existing row.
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
     * The response has the shape IT360-response[uri]/result/response[response-code=4000]/Site,
     * with one Site attribute per property.
     */
    private String createSiteInfoXML(HttpServletRequest request, HttpServletResponse response, String method, Properties siteProps) throws Exception{
        AMLog.debug("Goign to Create Site info xml");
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
            
        AMLog.debug("Going to create site Node");
        org.w3c.dom.Element siteNode = doc.createElement("Site");
        
        // Properties iterates in hash order, so the attribute order in the output is not fixed. An
        // empty Properties gives an empty Site element.
        Enumeration siteEnum = siteProps.keys();
        
        while(siteEnum.hasMoreElements()){
            String key = (String)siteEnum.nextElement();
            String value = siteProps.getProperty(key);
            // Each key becomes an attribute name, so keys must be valid XML names. The keys set in
            // getSiteProps are.
            siteNode.setAttribute(key, value);
        }
        responseNode.appendChild(siteNode);
        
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
       
        AMLog.debug("Associate monitor to SITE request");
        String custName = request.getParameter("customerName");
        if(isValidString(custName)){
            String siteName = request.getParameter("siteName");
            if(isValidString(siteName)){
                // The site ID is looked up before the resource is validated and is not compared
                // with -1 here.
                int siteId = getSiteID(custName, siteName);
                String resId = request.getParameter("resourceid");
                if(isValidString(resId)){
                    int id = -1;
                    // Non-numeric IDs are reported as 10011 before the database is asked. A
                    // numeric ID with no managed object is reported as 10010.
                    try{
                        id = Integer.parseInt(resId);
                        
                    }catch(NumberFormatException ex){
                        throw new CustomerMgmtException(10011);
                    }
                    boolean isResExist = isResourceExists(id);
                    if (isResExist) {
                            // The resource and site IDs are passed as strings, in that order.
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
        ResultSet rs = null;
        boolean isExists = false;
        try{
            // resId is an int, so it goes into the SQL without quoting.
            String qury  = "SELECT RESOURCEID FROM AM_ManagedObject where RESOURCEID="+resId;
            AMLog.debug("Resource ID exists query"+qury);
            rs = AMConnectionPool.executeQueryStmt(qury);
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
       
       AMLog.debug("ADD SITE : from Servlet Request");
       String custName = request.getParameter("customerName");
       if(isValidString(custName)){
          int id = getCustomerID(custName);
          if(id != -1){
              // A null result means the sites parameter was absent or empty. That case is reported
              // as 10007.
              SiteInfo site = createSiteInfo(id, request);
              if(site != null){
                  // The duplicate check is scoped to this customer, so the same site name may
                  // exist under other customers.
                  boolean isSiteExists = isSiteExists(id, site.getSiteName());
                  if(!isSiteExists){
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
        Vector siteName = getSiteNames(request);
        SiteInfo siteInfo = null;
        // Each pass replaces siteInfo, so only the last name in the sites list is kept. For
        // example, "a,b" yields a SiteInfo named "b". An empty list returns null.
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
        ResultSet rs = null;
        int custId = -1;
        try{
            // Single quotes are doubled to stay inside the SQL literal, e.g. O'Neil becomes
            // 'O''Neil'. If several rows match, the last one read wins.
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
    	
    	ResultSet rs = null;
    	
    	try{
    		
    		String query = "SELECT CUSTOMERNAME FROM CUSTOMERINFO where CUSTOMERID="+customerID;
    		
    		rs = AMConnectionPool.executeQueryStmt(query);
    		
    		// Only the first matching row is used. No match or a failure returns "".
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
       
        String custName = request.getParameter("customerName");
        if(isValidString(custName)){
           
          // A duplicate name is rejected with 10000 before any sites are read from the request.
          boolean isExists = isCustomerExists(custName);
          if(!isExists){
              Vector sites = getSiteNames(request);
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
        // "-1" is rejected together with null and empty, because -1 is the not-found value the
        // lookup methods return.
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
        ResultSet rs = null;
        int siteID = -1;
        try{
            // The site is matched by customer name through the CUSTOMERID join, not by customer
            // ID. Several matches leave the last SITEID read.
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
        ResultSet rs = null;
        Properties siteProps = new Properties();
        try{
            String qury  = "SELECT SITE.* FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE "
                    + "WHERE CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERNAME='"+customerName.replace("'", "''")+"' AND SITE.SITENAME='"+siteName.replace("'", "''")+"'";
            AMLog.debug("Site Props query"+qury);
            rs = AMConnectionPool.executeQueryStmt(qury);
            // If several rows match, later rows overwrite earlier ones.
            while(rs.next()){
                String site = rs.getString("SITENAME");
                int customerID = rs.getInt("CUSTOMERID");
                int siteID = rs.getInt("SITEID");
                String contactPerson = rs.getString("CONTACTPERSON");
                String contactMail = rs.getString("CONTACTEMAIL");
                
                siteProps.setProperty("customerID", String.valueOf(customerID));
                siteProps.setProperty("siteID", String.valueOf(siteID));
                siteProps.setProperty("siteName", site);
                // Contact fields that are null, empty or the text "null" are left out, so those
                // keys may be absent from the result.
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
        ResultSet rs = null;
        boolean isExists = false;
        try{
            // customerId is quoted here as a string literal, unlike the numeric comparisons in the
            // other queries.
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
        ResultSet rs = null;
        boolean isExists = false;
        try{
            String qury  = "SELECT CUSTOMERID FROM CUSTOMERINFO";
            AMLog.debug("checkCustomer exists query"+qury);
            rs = AMConnectionPool.executeQueryStmt(qury);
            // True as soon as at least one customer row exists, whichever customer it is.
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
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        ResultSet rs3 = null;
        boolean isExists = false;
        String customerName = "";
        String siteName = "";
        // The name is split at the first underscore. "Acme_North" gives customer "Acme" and site
        // "North"; "A_B_C" gives "A" and "B_C". With no underscore both stay empty. monitorGroup
        // must not be null, because indexOf runs outside the try.
        if(monitorGroup.indexOf("_")>=0){
        	customerName = monitorGroup.substring(0, monitorGroup.indexOf("_"));
        	siteName = monitorGroup.substring(monitorGroup.indexOf("_")+1, monitorGroup.length());
        }        
        try{
            // The customer's AM_ManagedObject RESOURCEID is then used as SITEINFO.CUSTOMERID and
            // as the mapper PARENTID.
            String query1 = "select RESOURCEID from AM_ManagedObject where RESOURCENAME='"+customerName.replace("'", "''")+"'";
            rs1 = AMConnectionPool.executeQueryStmt(query1);
            String custResourceId = "";
            String siteResourceId = "";
            if(rs1.next())
                custResourceId = rs1.getString("RESOURCEID");
            
            // If no customer matched, custResourceId is empty and this query cannot succeed. The
            // catch then leaves the result false.
            String query2 = "SELECT SITEID FROM SITEINFO WHERE CUSTOMERID="+custResourceId+" AND SITENAME='"+siteName.replace("'", "''")+"'";
            rs2 = AMConnectionPool.executeQueryStmt(query2);
            if(rs2.next())
                siteResourceId = rs2.getString("SITEID");
            
            // True only when a parent/child mapping row links the customer resource to the site
            // ID.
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
       String siteNames = request.getParameter("sites");
       Vector siteVec = new Vector();
       // A null or empty sites parameter yields an empty vector. split drops trailing empty
       // entries, so "a,b," gives [a, b] while "a,,b" gives [a, , b].
       if(siteNames != null & !"".equals(siteNames)){
           String[] list = siteNames.split(",");
           List lst = Arrays.asList(list);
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
        try{
            AMLog.debug("addCustomerInfoObject called for "+customerName+":"+sitesVec);
            CustomerInfo customerInfo = new CustomerInfo();
            // Sites are attached only when a non-empty name is set. The object is still passed to
            // addCustomer either way.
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
            addCustomer(customerInfo, true);
           
        }catch(Exception e){
            e.printStackTrace();
            AMLog.debug("Error in addCustomerInfoObject() "+e);
            throw e;
        }
    }
    
    private static String escapeQuotes(String value){
        // Doubles single quotes for SQL string literals and keeps null as null.
        return value == null ? null : value.replace("'", "''");
    }
    
    private void closeResultSet(ResultSet rs){
        // Close failures are ignored, so they never replace the result of the query they follow.
        try{
            if(rs != null){
                AMConnectionPool.closeStatement(rs);
            }
        }catch(Exception e){
        }
    }
    
    public String getErrorResponse(HttpServletRequest request,HttpServletResponse response, int err_code, String message) throws Exception{
            AMLog.debug(message);
            // The numeric code is passed on as its decimal string.
            return generateXML(request,response,message,err_code+"");
    }
    
    public String getErrorResponse(HttpServletRequest request,HttpServletResponse response, int err_code) throws Exception{
            return getErrorResponse(request,response,err_code,CustomerMgmtUtil.getMessage(err_code));
    }
    
    /**
     * Success responses also carry response-code 4000. The message goes into a text node, so the
     * transformer escapes markup characters in it.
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
    
    public boolean addCustomer(CustomerInfo customerObj) throws Exception{
        // A null object is rejected here. The API path calls the two-argument form with true,
        // while this path passes false.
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
    	// groupType is 1 on every path through this method.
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
        try {
            AMLog.debug("applicationname############" + applicationname);
            AMManagedObject ammo = new AMManagedObject();
            // The resource name and the display name are both set to applicationname.
            ammo.setRESOURCENAME(applicationname);
            ammo.setType("HAI");
            ammo.setDISPLAYNAME(applicationname);
            ammo.setDESCRIPTION(description);
            AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
            dao.create(ammo);
            // The RESOURCEID is read only after dao.create, so create must run before both
            // inserts. TYPE is 0 for a top-level group and 1 for a subgroup.
            String haidinsert = "insert into AM_HOLISTICAPPLICATION (HAID,OWNER,CREATIONDATE,MODIFIEDDATE,TYPE) values(" + ammo.getRESOURCEID() + ",'" + escapeQuotes(owner) + "'," + System.currentTimeMillis() + "," + System.currentTimeMillis() + ",0)";
            // This statement differs from the one above only in the TYPE value.
            if(isSubGroup){
            	haidinsert = "insert into AM_HOLISTICAPPLICATION (HAID,OWNER,CREATIONDATE,MODIFIEDDATE,TYPE) values(" + ammo.getRESOURCEID() + ",'" + escapeQuotes(owner) + "'," + System.currentTimeMillis() + "," + System.currentTimeMillis() + ",1)";
            }
            
            AMConnectionPool.executeUpdateStmt(haidinsert);
            String ammodatainsert = "insert into AM_ManagedObjectData values (" + ammo.getRESOURCEID() + ",1,5,-1," + System.currentTimeMillis() + ")";
            AMConnectionPool.executeUpdateStmt(ammodatainsert);
            
            // A rule insertion that fails or throws is only logged, and the group is still
            // returned.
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
    
    public AMManagedObject createManagedApplication(String applicationname, String description,String owner, String[] resources, String[] j2eeapps, boolean isSLA) throws Exception {
       // Groups created through this overload are never subgroups, so they always get TYPE 0.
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
    	// Delegates to the overload that takes a trailing boolean, always passing false.
    	return addMonitorGroup(applicationName, description, parentHaid, username, locationID, bsId, false);
    }
}
