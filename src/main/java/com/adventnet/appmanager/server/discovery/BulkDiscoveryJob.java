/*
 * Runs one bulk-import request for a single monitor as a Runnable. run() reads the "monitortype"
 * entry of additionalProps and sends URL monitors to discoverURL and web services to
 * discoverWebServices. ElasticSearch clusters go through a host-and-port duplicate check first,
 * and every other type goes to discoverMonitor, which hands custom types to addConfMonitor and the
 * rest to HostDiscoveryHandler. Callers must fill dcprop (discovery arguments) and additionalProps
 * (import options, including the "logfile" path) before run. Successful paths attach the new
 * resource to a monitor group via associateToMonitorGroup, and every path reports its outcome by
 * appending to the log file through writetolog.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.dao.UrlConfiguration;
import com.adventnet.appmanager.server.dao.UrlConfigurationDao;
import com.adventnet.appmanager.server.framework.ConfCreateMoInf;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.UrlMonitor;
import com.adventnet.appmanager.server.framework.elasticSearch.ElasticSearchClusterDataCollector;
import com.adventnet.appmanager.server.wsm.datacollection.AddWSMMonitor;
import com.adventnet.appmanager.server.wsm.datacollection.WSMDataCollector;
import com.adventnet.appmanager.server.wsm.datacollection.WSMProcess;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.mssql.MSSQLUtil;
import com.calvodex.it360.sp.customermanagement.CustomerManagementAPI;

import java.io.File;
import java.io.FileWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Each instance carries the state for one monitor request, and run() is the only entry point that
 * dispatches by type.
 */
public class BulkDiscoveryJob implements Runnable {

    /**
     * Discovery arguments. discoverMonitor reads "id", "error", "givenhost", "PORT" and
     * "encryption" from it, and getValuesforArgs copies argument values out of it, so it must be
     * non-null on those paths.
     */
    public Properties dcprop = null;
    /**
     * Import options keyed by strings such as "monitortype", "logfile" and "displayname". Every
     * path dereferences it without a null check, so it must be set before run().
     */
    public HashMap additionalProps = null;
    /**
     * Set to true by getValuesforArgs when a credential-manager argument has a value.
     * addConfMonitor then links the created resource to credentialID.
     */
    boolean isCredentialManager = false;
    /**
     * Credential id parsed by getValuesforArgs; it keeps -1 until a credential-manager argument is
     * seen.
     */
    long credentialID = -1;
     CredentialManagerUtil credUtil= new CredentialManagerUtil();

    /**
     * This is the actual method which runs the discovery tasks.
     */

    public void run() {
    	// Any exception thrown during dispatch, including a null additionalProps, is only printed
    	// here and never leaves the thread.
    	try {
    		
	    	// A null monitortype matches none of the named branches and falls through to
	    	// discoverMonitor.
	    	String monitortype = (String) additionalProps.get("monitortype");
	    	if(monitortype!=null && monitortype.equals("UrlMonitor")){
	    		this.discoverURL();
	    	}else if(monitortype!=null && monitortype.equals("Web Service")){
	    		this.discoverWebServices();
	    	}
	    	else if(monitortype != null && monitortype.equals("ElasticSearchCluster")) { 
	    		// ElasticSearch clusters are created only when no node with the same host and port
	    		// is already monitored.
	    		String logfile = (String) additionalProps.get("logfile");
	            ArrayList args = NewMonitorUtil.getArgsforConfMon(monitortype);
	            // getValuesforArgs also sets the credential-manager fields as a side effect.
	            // addConfMonitor calls it again later on this path.
	            Properties argsprops=getValuesforArgs(args);
	            int resTypeId;
	            String hostname="";
	            String port="";
	    	    try { 
	    	    	// The duplicate check looks up existing monitors under the "ElasticSearchNode"
	    	    	// base type, not the cluster type.
	    	    	resTypeId = NewMonitorUtil.getBaseId("ElasticSearchNode");
	    	    	hostname = (String) argsprops.get("HostName");
	    		    port = (String) argsprops.get("Port");
	    		    ElasticSearchClusterDataCollector escDC = new ElasticSearchClusterDataCollector();
	    			// When a match exists, only a log line is written and nothing is created.
	    			if (escDC.checkIfAlreadyExist(hostname,port, resTypeId)) {
	    				writetolog(logfile, hostname+":"+port+"//"+FormatUtil.getString("am.webclient.discovery.es.monitorexists"));
	    			}else {
	    				this.discoverMonitor();
	    			}
	    		}catch(Exception ex) {
	    			writetolog(logfile, FormatUtil.getString("am.webclient.discovery.es.discoveryError")+" "+ex.getMessage());
	    			AMLog.debug("ElasticSearch BulkDiscoveryJob: discoverElasticSearch() Exception: "+ ex.getMessage());
	    		}
	    	}
	    	else{
	    		this.discoverMonitor();
	    	}
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    	}
    }	
    
    /**
     * Validates a WSDL URL with AddWSMMonitor.checkURL and creates the monitor only when the
     * returned errorcode is 0. It then attaches it to groups and starts its collector, and writes
     * one status line whatever the outcome.
     */
    private void discoverWebServices(){
    	String logfile = null;
    	String wsdlurl = null;
    	String statusMsg = null;
    	try{
    		logfile      = (String) additionalProps.get("logfile");
    		wsdlurl       = (String) additionalProps.get("URLAddress");
    		String displayname  = (String) additionalProps.get("displayname");
    		displayname = displayname.trim().equals("")?wsdlurl.substring(wsdlurl.lastIndexOf("/")+1, wsdlurl.indexOf("?WSDL")):displayname;
    		// A missing Timeout entry throws a NullPointerException, which is logged as failed. A
    		// blank one defaults to "120".
    		String timeOut  = ((String)additionalProps.get("Timeout")).trim();
    		if(timeOut.length() == 0) {
    			timeOut = "120";
    		}
    		Properties wsmProps = new Properties();
    		wsmProps.setProperty("wsdlurl", (String) additionalProps.get("URLAddress"));
			// The import value is integer-divided by 60, so "300" becomes "5" and "90" becomes
			// "1". A non-numeric value throws and is logged as failed.
			wsmProps.setProperty("pollinterval", String.valueOf(Integer.parseInt((String) additionalProps.get("pollinterval"))/60));
			wsmProps.setProperty("timeout", timeOut);
			wsmProps.setProperty("username", (String) additionalProps.get("username"));
			wsmProps.setProperty("password", (String) additionalProps.get("password"));
			wsmProps.setProperty("displayname", displayname);
			int resid =-1;
			AddWSMMonitor addwsmObj = new AddWSMMonitor(wsmProps);
			Properties resultProps = addwsmObj.checkURL();
			// Only errorcode 0 proceeds. Any other code logs the "error" property returned by
			// checkURL.
			int errorCode = Integer.parseInt(resultProps.getProperty("errorcode"));
			AMLog.debug("the errorcode for wsdl "+wsdlurl+" is : "+errorCode);
			if(errorCode==0){
				Properties props    = addwsmObj.addMO();
	    		// resid stays -1 when addMO returns no "resourceid". The group calls below then
	    		// return at once, because they are given a null id.
	    		if(props.getProperty("resourceid") != null)   {
	    	    	resid = Integer.parseInt(props.getProperty("resourceid"));  
	    	    }
	    		
	    		// Unlike discoverURL, both the group id and the group name are applied here when
	    		// both are present. The id is parsed as the parent resource, and the name is
	    		// looked up or created.
	    		String monitorgroupid = (String) additionalProps.get("monitorgroupid");
	    		if(monitorgroupid!=null && !monitorgroupid.trim().equals(""))
					associateToMonitorGroup(monitorgroupid,props.getProperty("resourceid"),true);
	    		
	    		String monitorgroup = (String) additionalProps.get("monitorgroup");				
				if(monitorgroup != null && !monitorgroup.trim().equals("")) 
					associateToMonitorGroup(monitorgroup,props.getProperty("resourceid"));
	    		
	            // The collector is started and stored in the shared WSMProcess.datacollectorMap
	            // under its resource id.
	            WSMDataCollector dc = new  WSMDataCollector(resid);
	            dc.start();
	            WSMProcess.datacollectorMap.put(resid,dc);
	            AMLog.debug("Datacollection started for resid : "+resid);
	            statusMsg = FormatUtil.getString("am.webclient.admin.bulkimport.logfile.webservice.success.text", new String[]{wsdlurl});
	    	}else{
	    		statusMsg = FormatUtil.getString("am.webclient.admin.bulkimport.logfile.webservice.failed.text", new String[]{wsdlurl,resultProps.getProperty("error")});
	    	}
    	}catch(Exception ex){
    		// The exception message fills the failure text in place of the checkURL error.
    		ex.printStackTrace();
    		statusMsg = FormatUtil.getString("am.webclient.admin.bulkimport.logfile.webservice.failed.text", new String[]{wsdlurl,ex.getMessage()});
    	}
    	// Exactly one status line is appended, for success or for failure.
    	writetolog(logfile,statusMsg);
    }
    
    
    /**
     * Returns true when any AM_URL row has exactly this URL. Any database error is reported as
     * false, so a failed lookup lets the caller go on and create the monitor.
     */
    public static boolean checkIfMonitorAlreadyExists(String url) {
        String qry = "select URLID from AM_URL where URL=?";
        PreparedStatement pst=null;
        ResultSet rs = null;
        try {
           	pst = AMConnectionPool.getPreparedStatement(qry);
            pst.setString(1,url);
            rs =pst.executeQuery();
            if (rs.next()) {
                return true;

            } else {
                return false;
            }
      
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
        	// Result set and statement are released on every return path, including the early
        	// returns inside the try.
        	AMConnectionPool.closeResultSet(rs);
        	AMConnectionPool.closePreparedStatement(pst);
        }


    }
    
    /**
     * Creates a URL monitor from additionalProps. It writes the managed-object row first, because
     * its generated RESOURCEID keys the dependency entries, the stored UrlConfiguration and the
     * group mapping.
     */
    public void discoverURL() {
        try {

            String displayname = (String) additionalProps.get("displayname");
            String url = (String) additionalProps.get("URLAddress");
            String checkfor = (String) additionalProps.get("Checkforcontent");
            String error_if_match = (String) additionalProps.get("Error_If_Match");
            String timeout = (String) additionalProps.get("Timeout");
            String username = (String) additionalProps.get("username");
            String password = (String) additionalProps.get("password");
            String pollinterval = (String) additionalProps.get("pollinterval");
            String method = (String) additionalProps.get("method");
            String wsbfrequestparams = (String) additionalProps.get("wsbfrequestparams");
			String monitorgroup = (String) additionalProps.get("monitorgroup");
			String monitorgroupid = (String) additionalProps.get("monitorgroupid");
            String logfile = (String) additionalProps.get("logfile");
            String sslVersion = (String) additionalProps.get("sslVersion");
            // A missing or empty sslVersion defaults to "Auto".
            sslVersion = sslVersion!=null && !"".equals(sslVersion)? sslVersion : "Auto" ;
            // Client certificates are enabled only for the text "true", in any letter case.
            boolean clientCertEnabled = additionalProps.get("clientCertEnabled") != null && "true".equalsIgnoreCase( (String) additionalProps.get("clientCertEnabled") ) ;
            String clientCertName = (String) additionalProps.get("clientCertName");
            String clientCertPassword = (String) additionalProps.get("clientCertPassword");
            // These match settings are fixed for bulk import and are not read from
            // additionalProps.
            boolean verifyerror = true;
            boolean caseSensitive = true;
            boolean isRegEx=false;
            String userAgent= "";
            // A missing displayname throws here. The catch at the end only prints the trace, so no
            // log line is written for this request.
            if(displayname.equals("")) {
                displayname = url;
            }
            System.out.println("pollinterval for url " + pollinterval);
            System.out.println("timeout for url " + timeout);
            // The timeout is given in seconds and stored in milliseconds, so "30" becomes 30000. A
            // null or non-numeric value falls back to 120000.
            int timeoutinint = 120000;
            try{
                timeoutinint = (Integer.parseInt(timeout)*1000);
            }catch(Exception ex){
                timeoutinint = 120000;

            }
            // Duplicate URLs are rejected unless the global setting
            // "am.url.allow.duplicates.13300" is true. In that case a second monitor for the same
            // URL is created.
            if (checkIfMonitorAlreadyExists(url) && !DBUtil.getGlobalConfigValueasBoolean("am.url.allow.duplicates.13300")) {
                writetolog(logfile, FormatUtil.getString("am.webclient.script.monitorexists") + " for " + url);
            }else {
                AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
                AMManagedObject ammo = new AMManagedObject();
                // The URL doubles as the resource name, and the display name is set from the
                // import value.
                ammo.setRESOURCENAME(url);
                ammo.setType("UrlMonitor");
                ammo.setDISPLAYNAME(displayname);
                ammo.setDESCRIPTION("URL Monitor for " + url);
                // create fills in the resource id that every following step reads through
                // getRESOURCEID.
                dao.create(ammo);
                AMAttributesDependencyAdder adder=new AMAttributesDependencyAdder();
                adder.addInterDependentAttributes(ammo.getRESOURCEID());
                adder.addDependentAttributes(5,ammo.getRESOURCEID());

                // pollinterval is multiplied by 1000, so "300" becomes 300000. A non-numeric value
                // throws after the managed-object row has already been created, and the failure is
                // only printed.
                UrlConfiguration urlmonitor = new UrlConfiguration(ammo.getRESOURCEID(), url, username, password, wsbfrequestparams, method, checkfor, Integer.parseInt(pollinterval) * 1000);
                urlmonitor.setUnAvailabilityString(error_if_match);
                urlmonitor.setTimeout(timeoutinint);
                urlmonitor.setVerifyerror(verifyerror);
                urlmonitor.setCaseSensitive(caseSensitive);
                urlmonitor.setRegEx(isRegEx);
                urlmonitor.setUserAgent(userAgent); 
                urlmonitor.setSslVersion(sslVersion);
                urlmonitor.setClientCertEnabled( clientCertEnabled );
                urlmonitor.setClientCertName(clientCertName);
                urlmonitor.setClientCertPassword(clientCertPassword);
                UrlConfigurationDao urldao = UrlConfigurationDao.getUrlConfigurationDao();
                // Persists the URL settings so they are tied to the resource id created above.
                urldao.create(urlmonitor);


                UrlMonitor monitor = new UrlMonitor(ammo.getRESOURCEID(), url, username, password, wsbfrequestparams, method, checkfor, Long.parseLong(pollinterval) * 1000, false);
                monitor.setUnAvailabilityString(error_if_match);
                monitor.setTimeout(timeoutinint);
                monitor.setVerifyerror(verifyerror);
                monitor.setClientCertEnabled( clientCertEnabled );
                monitor.setClientCertName(clientCertName);
                monitor.setClientCertPassword(clientCertPassword);
                
                urlmonitor.setCaseSensitive(caseSensitive);
                urlmonitor.setRegEx(isRegEx);
                urlmonitor.setUserAgent(userAgent);
                
				// Only one association is made: a non-blank group id takes precedence over a group
				// name.
				if(monitorgroupid != null && !monitorgroupid.trim().equals("")) 
					associateToMonitorGroup( monitorgroupid,String.valueOf(ammo.getRESOURCEID()),true);
				else if(monitorgroup != null && !monitorgroup.trim().equals("")) 
					associateToMonitorGroup( monitorgroup,String.valueOf(ammo.getRESOURCEID()));
				
				// The display name is written once more through updateDisplayName, which also
				// queues the statement through EnterpriseUtil.
				updateDisplayName(displayname,String.valueOf(ammo.getRESOURCEID()));
				writetolog(logfile, FormatUtil.getString("am.webclient.admin.bulkimport.logfile.url.success.text",new String[]{url}));

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**if the monitor which is to be discovered is a URLMonitor, then it is handled in seperate method
     * otherwise handling of all default monitor is done in here.
     * */
    public void discoverMonitor() {
        try {
			// Types listed among the keys of Constants.getCustomMonitors go to addConfMonitor. All
			// others go through HostDiscoveryHandler.discoverHost.
			String monitortype = (String) additionalProps.get("monitortype");
        	Hashtable confmonitors = Constants.getCustomMonitors();
        	if (confmonitors.keySet().contains(monitortype )) {
            	try {
            		this.addConfMonitor();
            	}
            	catch (Exception e) {
            		e.printStackTrace();
            	}
            	
        	}
        	else {
        		HostDiscoveryHandler addhostfordiscovery = new HostDiscoveryHandler();
	            String logfile = (String) additionalProps.get("logfile");
	            String monitorgroup = (String) additionalProps.get("monitorgroup");
				// The key here is "monitorgroupId", with a capital I. Its presence alone, even as
				// an empty string, selects the id form. An empty id then makes
				// associateToMonitorGroup return without mapping.
				String monitorGroupId = (String) additionalProps.get("monitorgroupId");
				boolean isMGId = false;
				if(monitorGroupId!=null)
					isMGId = true;
	            boolean isTestAvailability = false;
	            Hashtable configuredList = (Hashtable) additionalProps.get("configuredList");
	            boolean successful = true;
				int resid =-1;
				String errormsg="";
	            try {
	                // Availability testing is turned off for bulk discovery. An exception counts
	                // as a failed discovery.
	                successful = addhostfordiscovery.discoverHost(configuredList, dcprop, isTestAvailability);
	            }
	            catch (Exception ex) {
	            	successful = false;
	                ex.printStackTrace();
	            }
	            // For every type except Ping Monitor, a non-null "id" in dcprop marks the
	            // discovery successful even if discoverHost failed or threw.
	            if(dcprop.get("id") != null && !monitortype.equals("Ping Monitor"))
	           		successful = true;
				
				//MSSQL monitor
				String description = "";
				String resourceID=null;
	            if (successful){
					// For Ping Monitor, resid is never reassigned from -1, so resourceID is "-1".
					// associateToMonitorGroup treats "-1" as no resource.
					if(monitortype.equals("Ping Monitor"))
						resourceID = String.valueOf(resid);
					else
						resourceID=(String)dcprop.get("id");
					
					if(resourceID != null) {
						if (monitortype.equals("MSSQLDB")) {
							// For MSSQL, the "encryption" setting is stored against the numeric
							// resource id in the shared MSSQLUtil map. A non-numeric id throws,
							// which is caught by the outer handler.
							MSSQLUtil.sslEncryptionVsSQLResID.put(Integer.valueOf(resourceID), (String)dcprop.get("encryption"));
						}
					}
						
	            	if(isMGId)
	            		associateToMonitorGroup(monitorGroupId,resourceID,isMGId);
	            	else
	            		associateToMonitorGroup(monitorgroup,resourceID );
					updateDisplayName((String) additionalProps.get("displayname"),resourceID);
	                description = "Resourceid="+resourceID;
	            }
				else
					description = dcprop.getProperty("error");

	            // The log line is tab-separated: status, the given host, the port, then the
	            // description.
	            String logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus") + " :" + (successful? FormatUtil.getString("Success") : FormatUtil.getString("Failed") ) +"\t"+FormatUtil.getString("Host")+" : "+dcprop.getProperty("givenhost")+"\t" +FormatUtil.getString("am.webclient.hostdiscovery.port") +" : "+dcprop.getProperty("PORT")+ "\t" + FormatUtil.getString("Description") + " : " + FormatUtil.getString(description) ;
	            writetolog(logfile, logmessage);
        	}
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Sets the display name of a managed object with a parameterized update. It then builds an
     * equivalent literal statement with quotes escaped and hands it to
     * EnterpriseUtil.addUpdateQueryToFile. That second step runs only if the update did not throw.
     */
    public void updateDisplayName(String displayname ,String resourceid) {
		try {
			// Null or empty inputs are skipped with a console message instead of an exception.
			if (displayname==null || displayname.equals("") || resourceid==null || resourceid.equals("")) {
				System.out.println("Display Name error :"+ displayname );
				return;
			}
			// Single quotes in the name are doubled, so "O'Neil" is written as 'O''Neil'. The
			// resource id is appended as given.
			String updateDispName="update AM_ManagedObject set DISPLAYNAME='"+ escapeQuotes(displayname) +"' where RESOURCEID="+resourceid;
			AMConnectionPool.getInstance();
			PreparedStatement pst = null;
			try {
				pst = AMConnectionPool.getPreparedStatement("update AM_ManagedObject set DISPLAYNAME=? where RESOURCEID=?");
				pst.setString(1, displayname);
				// The id is trimmed before parsing. A non-numeric id throws and is only printed,
				// and in that case nothing is queued.
				pst.setLong(2, Long.parseLong(resourceid.trim()));
				pst.executeUpdate();
			}
			finally {
				AMConnectionPool.closePreparedStatement(pst);
			}
			EnterpriseUtil.addUpdateQueryToFile(updateDispName);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * The two-argument form treats the value as a group name, never as an id.
	 */
	public void associateToMonitorGroup(String monitorgroup,String resourceid ) {
		associateToMonitorGroup(monitorgroup, resourceid,false);
	}
	/**
	 * Makes resourceid a child of a monitor group. With isMGId, the group value is parsed as the
	 * parent's resource id. Otherwise it is resolved by name and created when missing. The method
	 * then records the parent-child link, dependencies and two applyRCA calls on the parent.
	 */
	public void associateToMonitorGroup(String monitorgroup,String resourceid,boolean isMGId ) {
		if(monitorgroup==null || monitorgroup.trim().equals("") ) {
			return;
		}
		// "-1" is treated the same as a missing resource id, so no mapping is made.
		if(resourceid==null || resourceid.equals("-1")) {
			return;
		}
		ResultSet rs = null;
		PreparedStatement pst = null;
		int parentId = 0;
		try {
			String qry="";
			if(isMGId){
				// A non-numeric id throws, and the catch below returns without mapping.
				parentId = Integer.parseInt(monitorgroup);
			}
			else
			{
				if(EnterpriseUtil.isIt360MSPEdition)
				{
					// In this edition the group name is expected as "customer_site".
					// StringTokenizer splits at every "_", so "a_b_c" gives customer "a" and site
					// "b". A name with no "_" throws on the second nextToken, and the method
					// returns without mapping.
					StringTokenizer strToken = new StringTokenizer(monitorgroup,"_");
			    	String customer = strToken.nextToken();
					String site = strToken.nextToken();
					qry = "select SITEID as RESOURCEID from SITEINFO sinfo inner join CUSTOMERINFO cinfo on sinfo.CUSTOMERID=cinfo.CUSTOMERID where cinfo.CUSTOMERNAME=? and sinfo.SITENAME=?";
					pst = AMConnectionPool.getPreparedStatement(qry);
					pst.setString(1, customer);
					pst.setString(2, site);
				}
				else
				{
					// Otherwise the group is found by exact display name among rows of TYPE 'HAI'.
					qry = "select RESOURCEID from AM_ManagedObject WHERE DISPLAYNAME=? and TYPE='HAI'";
					pst = AMConnectionPool.getPreparedStatement(qry);
					pst.setString(1, monitorgroup);
				}
				rs = pst.executeQuery();
				// When several rows match, the first one returned is used.
				if(rs.next()) {
					parentId = rs.getInt("RESOURCEID");
				}
				else {
					// create the Monitor Group as it does not exist yet
					AMManagedObject ammo = CustomerManagementAPI.getInstance().addMonitorGroup(monitorgroup, monitorgroup, "-1",  null, null, null);
					parentId = ammo.getRESOURCEID();
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			// The finally block still closes the statement before this return takes effect.
			return;
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(pst);
		}
		try {
				// A non-numeric resourceid throws before any insert. A failure in a later step is
				// only printed, and the steps already done remain.
				int Cid = Integer.parseInt(resourceid);
				DBUtil.insertParentChildMapper( parentId, Cid);
				AMAttributesDependencyAdder adder=new AMAttributesDependencyAdder();
				adder.addDependentAttributes(parentId,Integer.parseInt(resourceid));
				new AMRCAnalyser().applyRCA(parentId, 17, System.currentTimeMillis(), true, true, 1);
				new AMRCAnalyser().applyRCA(parentId, 18, System.currentTimeMillis(), true, false, 2);
		}
		catch(Exception e) {
			e.printStackTrace();
		}

	}

    /**
     * Appends "<Date.toString()> : entry" plus a newline, but only when the file already exists;
     * the file is never created here. A null path throws inside the try and is only printed.
     */
    public void writetolog(String logfile, String logentry) {
        FileWriter fw = null;
        try {
            File log_loc = new File(logfile);
            if (log_loc.exists()) {
                fw = new FileWriter(log_loc, true);
                fw.write((new Date()) + " : " + logentry + "\n");
            }else {
                System.out.println("BulkAddMonitors:Error in writting to log file" + logfile);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // Closing in finally releases the file handle even when the write fails.
            try {
            if (fw != null)
                    fw.close();
            }
            catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
    }


     /**
      * Creates a custom (configured) monitor. It loads CreateNewMo reflectively and collects
      * argument values with getValuesforArgs. It optionally runs the data collector's
      * CheckAuthentication and checks for duplicates, then calls createMo either once or, for
      * agent-enabled types, as a parent plus local and per-agent children.
      */
     public void addConfMonitor(){
        String logfile = (String) additionalProps.get("logfile");
        // These keys differ in case from the other paths ("DisplayName", "PollInterval",
        // "MonitorGroup", "monitorgroupId"). Callers must fill them under these exact names.
        String displayname = (String) additionalProps.get("DisplayName");
        String montype = (String) additionalProps.get("monitortype");
        String pollinterval = (String) additionalProps.get("PollInterval");
		String monitorgroup = (String) additionalProps.get("MonitorGroup");
		String monitorgroupid = (String) additionalProps.get("monitorgroupId");
        Properties props;
        ArrayList args;
        AMConnectionPool.getInstance();
        ConfCreateMoInf inf=null;

        try{
            // If CreateNewMo cannot be loaded, inf stays null and the final else logs that the
            // monitor was not added.
            inf=(com.adventnet.appmanager.server.framework.ConfCreateMoInf) Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance();
        }catch(Exception e){
            e.printStackTrace();
        }

        if (inf != null) {
            try {

                // PollInterval is given in minutes and stored in seconds, so "5" becomes 300.
                // Missing or empty keeps 300, and a non-numeric value throws into the outer catch.
                int poll_interval = 300;
                if (pollinterval != null && !pollinterval.equals("")) {
                    poll_interval = (Integer.parseInt(pollinterval))*60;
                }
                // These are the script-monitor defaults, used when NewMonitorUtil.getClass returns
                // null for the type.
                String amcreated = "YES";
                String dcclass = "com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector";
                String dctype = "JAVACLASS";
                String basetype = "Script Monitor";
                int baseid = -1;
                String addtoapplication = "false";
                String haid = "";
                args = NewMonitorUtil.getArgsforConfMon(montype);
				baseid = NewMonitorUtil.getBaseId(montype);
                Properties argsprops=getValuesforArgs(args);
				Properties discoverPageUIDetails =  ConfMonitorConfiguration.getInstance().getTypeDescription(montype);			
				// A group id takes precedence over a name. A name that getHaid cannot resolve
				// leaves haid "" while addtoapplication is still "true".
				if(monitorgroupid!=null && !monitorgroupid.trim().equals("")) {
					addtoapplication = "true";
					haid = monitorgroupid;
				}
				else if(monitorgroup != null && !monitorgroup.trim().equals("")) {
					addtoapplication = "true";
					String id = getHaid(monitorgroup);
					if(id!=null && !id.trim().equals(""))
						haid = id;
				}
				// The flag travels with the argument values into both CheckAuthentication and
				// createMo.
				argsprops.put("isFromBulkImport","true");
                
                boolean dcsucess = true;
                Properties authresult = null;
                
                props = NewMonitorUtil.getClass(montype);
                // When class details exist they replace all three defaults, including with null
                // values.
                if(props != null) {
					amcreated = props.getProperty("amcreated");
                	dcclass = props.getProperty("dcclass");
                	dctype = props.getProperty("dctype");
                	// Authentication is checked only when both dctype and dcclass are set.
                	// Otherwise dcsucess stays true and authresult stays null.
                	if (dctype != null && dcclass != null && !dcclass.equals("")) {
                    	//Check Authentication
						 try{
							CustomDCInf amdc=(com.adventnet.appmanager.server.framework.CustomDCInf) Class.forName(dcclass).newInstance();
                        	// A null result, or one without "authentication", throws and is
                        	// treated as failure by the catch below.
                        	authresult = amdc.CheckAuthentication(argsprops);
                        	// Only the exact value "passed" counts as success. An ordinary
                        	// exception in this block sets dcsucess to false.
                        	if (authresult.getProperty("authentication").equals("passed")) {
                            	dcsucess = true;
 							}
							else {
								dcsucess = false;
							}
                        }catch(Exception exc){
							exc.printStackTrace();
							dcsucess = false;
						}catch(NoClassDefFoundError er) {
							er.printStackTrace();
							dcsucess = false;
							if(montype.equals("WebsphereMQ")){
								String logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus") + " Failed for monitor '"+displayname+"'.Description :"+ FormatUtil.getString("am.mqseries.errormsg.classmissing");
								writetolog(logfile, logmessage);
								return;
							}
						}
                	}
                }
                
                String isAgentEnabled ="NO";
                String agentassociationmethod = "";    
                // Agent support comes from the type description's "IS-AGENT-ENABLED" value and
                // defaults to "NO".
                if(discoverPageUIDetails != null && discoverPageUIDetails.getProperty("IS-AGENT-ENABLED")!=null){
					isAgentEnabled = discoverPageUIDetails.getProperty("IS-AGENT-ENABLED");
				}
                
                if( isAgentEnabled!=null && isAgentEnabled.equalsIgnoreCase("YES") ){	
					// Both entries must be present and are compared case-sensitively to "True" and
					// "False". A null value throws into the outer catch.
					String runOnServer =(String)additionalProps.get("runOnServer");
					String runOnAgent =(String)additionalProps.get("runOnAgent");
					ArrayList selectedAgents = new ArrayList();
					HashMap displayNamesMap = new HashMap();
					HashMap agentIdMap = new HashMap();
					// When the monitor runs only on agents, a failed authentication check on the
					// server does not block creation.
					if(runOnServer.equals("False") && runOnAgent.equals("True") && dcsucess==false){
						dcsucess = true;
					}
					if(dcsucess){
						boolean monitorAlreadyExists = NewMonitorUtil.checkIfMonitorAlreadyExists(argsprops, montype);
						if (!monitorAlreadyExists) {
							// With neither location chosen, the monitor is placed on the server,
							// and a note is appended to the success message.
							if(runOnServer.equals("False") && runOnAgent.equals("False")){
								agentassociationmethod = " Associated monitor to Applications Manager server,as no location is mentioned in the CSV.";
								runOnServer = "True";
							}
							boolean isValidAgents = false;
							String disname="";
							int agentCount = 0;
							if(runOnAgent.equals("True")){
								selectedAgents = (ArrayList)additionalProps.get("SelectedAgents");
								if(selectedAgents!=null && selectedAgents.size()>0){
									agentCount = selectedAgents.size();
									HashMap agentDetails = getAgentDetails(selectedAgents,agentCount);
									if(agentDetails!=null && !agentDetails.isEmpty()){
										displayNamesMap = (HashMap)agentDetails.get("DisplayNames");
										agentIdMap = (HashMap)agentDetails.get("AgentId");									
										// isValidAgents is true when at least one selected agent
										// name was found.
										isValidAgents = (Boolean)agentDetails.get("isValidAgents");
									}
								}
							}
							// An agent-only request with no known agents is logged as failed and
							// nothing is created.
							if(runOnServer.equals("False") && isValidAgents==false){
								String logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus") + " Failed for monitor '" + displayname + "'.Description :As agents given are not valid"; 
								writetolog(logfile, logmessage);
								return; 
							}
							// The parent is created first, with the group settings, and its id
							// becomes the parent of each local and agent child created below.
							int parent_resourceid = inf.createMo(displayname, montype, poll_interval, baseid, basetype, amcreated, dcclass, dctype, dcsucess, argsprops, authresult,addtoapplication,haid,args,true,-1, -1);
							// A local child is created when no agents were listed or when the
							// server is selected. Its name gets "-Local", so "Orders" becomes
							// "Orders-Local", and it uses the id from
							// getDistributedStartResourceId.
							if(agentCount==0 || runOnServer.equals("True")){
								disname = displayname+"-Local";
								int agentId = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
								int resourceid = inf.createMo(disname, montype, poll_interval, baseid, basetype, amcreated, dcclass, dctype, dcsucess, argsprops, authresult,null,(String[]) null,args,false,parent_resourceid, agentId);
								// A new relationship id is taken and the parent-child row is
								// inserted with its values concatenated into the statement.
								long nextRowId = DBQueryUtil.getLongIncrementedID("AM_EUM_PARENTCHILD_MAPPING","RELATIONSHIPID");
								String insertQry = "insert into AM_EUM_PARENTCHILD_MAPPING (RELATIONSHIPID,PARENTID,CHILDID) values ("+nextRowId+","+parent_resourceid+","+resourceid+")";
								AMConnectionPool.executeUpdateStmt(insertQry);
							}
							// One child is created per selected agent. An agent whose id was
							// mapped to "-1" by getAgentDetails is logged as not valid. A failure
							// for one agent is printed and the loop goes on to the next.
							for(int k=0;k<agentCount;k++){
								try{
									int agentId = Integer.parseInt((String)agentIdMap.get(selectedAgents.get(k)));								
									if(agentId == -1){								
										writetolog(logfile, FormatUtil.getString("Location " + selectedAgents.get(k) + " given for "+displayname+" is Not valid"));
									}else{									
										disname = displayname;
										if(displayNamesMap.get(selectedAgents.get(k))!=null){
											// The agent's display name is appended, so "Orders" on
											// an agent named "Edge1" becomes "Orders-Edge1". When
											// the agent has no display name, the plain name is
											// used.
											disname = displayname+"-"+(String)displayNamesMap.get(selectedAgents.get(k));
										}
										int resourceid = inf.createMo(disname, montype, poll_interval, baseid, basetype, amcreated, dcclass, dctype, dcsucess, argsprops, authresult,null,(String[]) null,args,false,parent_resourceid, agentId);
										long nextRowId = DBQueryUtil.getLongIncrementedID("AM_EUM_PARENTCHILD_MAPPING","RELATIONSHIPID");
										String insertQry = "insert into AM_EUM_PARENTCHILD_MAPPING (RELATIONSHIPID,PARENTID,CHILDID) values ("+nextRowId+","+parent_resourceid+","+resourceid+")";
										AMConnectionPool.executeUpdateStmt(insertQry);
									}
								}catch(Exception ee){
									ee.printStackTrace();
								}
							}
							
							// Only the parent is linked to the credential, and success is logged
							// only when the parent id is not -1.
							if (parent_resourceid != -1) {
								if (isCredentialManager) {
									credUtil.addToCredentialToResourceMap(credentialID, parent_resourceid);
								}
								
								String logmessage = displayname + " of type " + montype + " is added successfully."+agentassociationmethod;
								writetolog(logfile, logmessage);
							}
						} else {
							String logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus") + " Failed for monitor '" + displayname + "'.Description :" + FormatUtil.getString("am.webclient.script.monitorexists");
							writetolog(logfile, logmessage);
							return;             
						}
					}
				}			
                // This branch is reached for non-agent types, and for agent types with a server
                // location. If the monitor class failed to load, authresult is null, so this line
                // throws and the outer catch logs a generic failure.
                if(dcsucess == false){
                    String monitorexist;
                    monitorexist = FormatUtil.getString(authresult.getProperty("error"));
                        String logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus") + " Failed for monitor '"+displayname+"'.Description :"+monitorexist;
                        writetolog(logfile, logmessage);
                        return;

                }else{
					// Non-agent types get a single createMo call, after the same duplicate check
					// as above.
					if(isAgentEnabled.equals("NO")){
						boolean monitorAlreadyExists = NewMonitorUtil.checkIfMonitorAlreadyExists(argsprops, montype);
						if (!monitorAlreadyExists) {
							int resourceid = inf.createMo(displayname, montype, poll_interval, baseid, basetype, amcreated, dcclass, dctype, dcsucess, argsprops, authresult,addtoapplication,haid,args,false,-1,-1);							
							if(resourceid != -1) {
								if (isCredentialManager) {
									credUtil.addToCredentialToResourceMap(credentialID, resourceid);
								}
								
								String logmessage = displayname + " of type " + montype + " is added successfully.";
								writetolog(logfile, logmessage);
							}
						} else {
							String logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus") + " Failed for monitor '" + displayname + "'.Description :" + FormatUtil.getString("am.webclient.script.monitorexists");
							writetolog(logfile, logmessage);
							return;             
						}	
					}
				}
            }catch(Exception e){
                String logmessage = displayname + " of type " + montype + " is not added successfully. See log file for traces";
                writetolog(logfile, logmessage);
                e.printStackTrace();
            }
        }
        else{
            String logmessage = displayname + " of type " + montype + " is not added successfully. See log file for more traces";
            writetolog(logfile, logmessage);
        }
    }

    /**
     * args holds two parallel lists: element 0 has argument names and element 1 their types. For
     * each name, a value is copied from dcprop when present. Credential-manager names load their
     * stored values, and a numeric "OAuthVal" marks the credential as "oauth". Credential values
     * are applied last and override copied values of the same name.
     */
    public Properties getValuesforArgs(ArrayList args){
        Properties props = new Properties();
        ArrayList args_name=(ArrayList)args.get(0);
        ArrayList args_type=(ArrayList)args.get(1);
        Properties credProps = new Properties();
        for (int i =0;i<args_name.size();i++){
            if (((String)args_name.get(i)).equals("UT") && ((String)args_type.get(i)).equals("6")){
                // "UT" of type "6" gets the current time in milliseconds. The copy from dcprop
                // right after it wins when dcprop has a "UT" value.
                props.setProperty((String)args_name.get(i),Long.toString(System.currentTimeMillis()));
            }
            
            if(dcprop.getProperty((String)args_name.get(i))!=null){
                props.setProperty((String)args_name.get(i),dcprop.getProperty((String)args_name.get(i)));
            }
            if ( "cmValue".equalsIgnoreCase(((String)args_name.get(i))) || "cmSSHValue".equalsIgnoreCase(((String)args_name.get(i))) || "cmTelnetValue".equalsIgnoreCase(((String)args_name.get(i))) ){
                String s = dcprop.getProperty((String)args_name.get(i));
                if ((s != null) && !s.equals("")){
					isCredentialManager = true;
					// isCredentialManager is already true at this point. A non-numeric value
					// throws from new Long outside the try below and propagates to the caller.
					// With several credential names, the last one with a value sets credentialID.
					credProps = credUtil.rowNameVsValue(new Long(s));
					try {
						credentialID = Long.parseLong(s);
					} catch (NumberFormatException ex) {
						ex.printStackTrace();
					}
				}
            }

			if( "OAuthVal".equalsIgnoreCase( ( (String)args_name.get(i) ) ) ) {
				String s = dcprop.getProperty((String)args_name.get(i));

				if( s != null && s.length() > 0 ) {
					try {
						long OAuthVal = Long.parseLong( s );
						// The value is stored as reparsed, so " 12" fails parsing while "012" is
						// stored as "12".
						props.setProperty("OAuthVal", String.valueOf(OAuthVal));
						props.setProperty("CredentialDetails", "oauth");
					} catch(Exception e) {
						AMLog.debug("BulkDiscoveryJob | In Bulk Discovery for RestAPI Monitor, the value of OAuth is invalid. Not setting CredentialsDetails to OAuth.");
						e.printStackTrace();
					}
				}
			}
        }
        // Applied last, so stored credential values replace any same-named values copied from
        // dcprop.
        props.putAll(credProps);
    
			
        return props;
    }
	
	/**
	 * Resolves a monitor group name to its RESOURCEID the same way associateToMonitorGroup does,
	 * but never creates a group. It returns "" when nothing matches or the query fails.
	 */
	public String getHaid(String monitorgroup) {
		String query  = "select RESOURCEID from AM_ManagedObject WHERE DISPLAYNAME=? and TYPE='HAI'";
		String[] params = new String[]{monitorgroup};
		if(EnterpriseUtil.isIt360MSPEdition)
			{
			// A name without "_" throws here, outside the try, so the exception reaches the
			// caller.
			StringTokenizer strToken = new StringTokenizer(monitorgroup,"_");
			String customer = strToken.nextToken();
			String site = strToken.nextToken();
			query = "select SITEID as RESOURCEID from SITEINFO sinfo inner join CUSTOMERINFO cinfo on sinfo.CUSTOMERID=cinfo.CUSTOMERID where cinfo.CUSTOMERNAME=? and sinfo.SITENAME=?";
			params = new String[]{customer, site};
			}
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		PreparedStatement pst = null;
		String haid = "";
		try {
			pst = AMConnectionPool.getPreparedStatement(query);
			for(int i=0;i<params.length;i++) {
				pst.setString(i+1, params[i]);
			}
			rs = pst.executeQuery();
			if(rs.next()) {
				haid = rs.getString("RESOURCEID");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if(rs != null) {
					rs.close();
				}
			}catch(Exception ex1) {
				ex1.printStackTrace();
			}
			AMConnectionPool.closePreparedStatement(pst);
		}
		return haid;
	}


	/**
	 * Looks up the given agent names in AM_RBMAGENTDATA with one IN query. It returns maps from
	 * agent name to display name and to agent id, plus whether any agent was found.
	 */
	public HashMap getAgentDetails(ArrayList selectedAgents,int agentCount){	
		HashMap agentDetails = new HashMap();
		HashMap displayNamesMap = new HashMap();
		HashMap agentIdMap = new HashMap();
		boolean isValidAgents = false;
		StringBuffer placeholders = new StringBuffer();
		for(int i=0;i<selectedAgents.size();i++){
			// One placeholder per agent, so three agents give "?,?,?". An empty list leaves "in
			// ()", the query fails and is only printed.
			placeholders.append(i==0 ? "?" : ",?");
		}
		String getAgentDetails = "select AGENTID,DISPLAYNAME,AGENTNAME from AM_RBMAGENTDATA where AGENTNAME in ("+placeholders+")";
		ResultSet rs=null;		
		PreparedStatement pst=null;
		try{
			pst=AMConnectionPool.getPreparedStatement(getAgentDetails);
			for(int i=0;i<selectedAgents.size();i++){
				pst.setString(i+1,String.valueOf(selectedAgents.get(i)));
			}
			rs=pst.executeQuery();
			while(rs.next()){
				displayNamesMap.put(rs.getString("AGENTNAME"),rs.getString("DISPLAYNAME"));
				agentIdMap.put(rs.getString("AGENTNAME"),rs.getString("AGENTID"));
				isValidAgents = true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try{
				// If the statement could not be prepared, rs is null, and the resulting exception
				// here is caught and printed.
				rs.close();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			AMConnectionPool.closePreparedStatement(pst);
		}
		// Names not found are mapped to agent id "-1" with a null display name, which
		// addConfMonitor logs as an invalid location.
		Iterator it = selectedAgents.iterator();
		while(it.hasNext()){
			String agent = (String)it.next();
			if(!agentIdMap.containsKey(agent)){
				agentIdMap.put(agent,"-1");
				displayNamesMap.put(agent,null);
			}
		}
		agentDetails.put("DisplayNames",displayNamesMap);
		agentDetails.put("AgentId",agentIdMap);
		agentDetails.put("isValidAgents",isValidAgents);
	return agentDetails;
	}
	
	/**
	 * Builds an SQL IN clause with quotes doubled, so NAME with [x, O'K] gives "NAME in
	 * ('x','O''K')". An empty vector returns only "NAME in (".
	 */
	public String getCondition(String column,Vector v){
		StringBuffer sb=new StringBuffer(column+" in (");
			if(v.size()>0)
			{
				for(int i=0;i<v.size();i++)
				{
					if(i+1==v.size())
						sb.append("'"+escapeQuotes(String.valueOf(v.get(i)))+"')");
					else
					sb.append("'"+escapeQuotes(String.valueOf(v.get(i)))+"',");
				}
			}
	return sb.toString(); 
	}

	// doubles single quotes so the value can be embedded in a SQL string literal
	private static String escapeQuotes(String value) {
		// A null value is returned as null; for example "it's" becomes "it''s".
		return value == null ? null : value.replace("'", "''");
	}
}
