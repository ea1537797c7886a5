/*
 * Schedules, checks and removes data collection for a monitored servlet-container resource through
 * the framework's data-collection hooks. Scheduling waits for the resource's collect data to be
 * registered and writes the SSL flag, credentials and manager path to database tables. It then
 * marks the managed object, stamps a start time in the collector's shared context table and hands
 * the collect data to the scheduler. The credential check first probes the host through discovery,
 * then sends an HTTP GET to either the manager status page (versions 5, 6, 7) or an agent servlet,
 * and maps the reply to a passed or failed result with a message. Deletion gathers the resource's
 * child ids from the web application, thread and URL tables, removes their rows and managed
 * objects, and unregisters collection.
 */
package com.adventnet.appmanager.server.tomcat.datacollection;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.server.tomcat.discovery.TomcatDiscovery;
import com.adventnet.appmanager.server.urlmonitor.AMAuthorizationPrompter;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.SocketException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

/**
 * Implements the framework's scheduling, authentication-check and deletion hooks; an instance
 * keeps the credentials from its latest CheckAuthentication call in the two fields below.
 */
public class ScheduleTomcatDataCollection implements AMDCInf
{
    /**
     * Set by CheckAuthentication from the "username" property and read by MyAuthenticator; null
     * until that method has run on this instance.
     */
    private String UserName = null;
    /**
     * Password from the latest CheckAuthentication; MyAuthenticator calls toCharArray on it, so it
     * must be set before that authenticator is asked.
     */
    private String PassWord = null;

    /**
     * Reads pollinterval, username, password, name, sslenabled and tomcatmanagerurl from p;
     * pollinterval must parse as an int, or NumberFormatException escapes before any work. Returns
     * false when the topology lookup, the credential update or the final scheduling step throws,
     * true otherwise; an SQLException in the SSL upsert is only printed.
     */
    @Override
    public boolean ScheduleDataCollection(Properties p)
    {
        int poll = Integer.parseInt(p.getProperty("pollinterval"));
        String username = p.getProperty("username");
        String password = p.getProperty("password");
        String name = p.getProperty("name");
        String sslenabled = p.getProperty("sslenabled");
        // Manager path defaults to /manager, and an empty property keeps the default:
        // tomcatmanagerurl="" gives /manager, "/mgr" gives /mgr.
        String tomcatmanagerurl ="/manager";
        if(p.getProperty("tomcatmanagerurl")!=null && !p.getProperty("tomcatmanagerurl").equals(""))
        {
        	 tomcatmanagerurl = p.getProperty("tomcatmanagerurl");
        }
        // Defaulting to "false" keeps the replace calls in the SSL upsert from failing on a null
        // flag.
        if(sslenabled == null)
        	sslenabled = "false";
        ApplnDataCollectionAPI api = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");

        ResourceConfig col = null;

        // Polls until the collect data for this resource is registered, pausing 300 ms after each
        // lookup; a thrown lookup is logged.
        while (col == null)
        {
            try
            {
                // The 300 ms pause follows every lookup that does not throw, including one that
                // already returned the collect data, so the loop always waits at least once.
                col = (ResourceConfig) api.getCollectData(name, "TOMCAT");
                Thread.sleep(300);
            }
            catch (Exception e)
            {
                AMLog.fatal("Tomcat : Collect Data is not added for this resource:"+name,e);
                try
                {
                    Thread.sleep(300);
                }
                catch (InterruptedException ie)
                {
                    // Restores the interrupt flag and abandons scheduling when the retry pause
                    // itself is interrupted.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        // The registered resource id keys every AM_TOMCATINFO, AM_RESOURCECONFIG and
        // AM_ManagedObject write below.
        int id = col.getresourceID();
        try
        {
            AMConnectionPool.getInstance();
            // Upsert of the SSL flag: updates when an AM_TOMCATINFO row exists for the id, inserts
            // otherwise; single quotes are doubled for the SQL literal, so a'b is written as a''b.
            String selQuery = "select RESOURCEID from AM_TOMCATINFO where RESOURCEID="+id;
            ResultSet rs = AMConnectionPool.executeQueryStmt(selQuery);
            if(rs.next()){    
                AMConnectionPool.getInstance();
                AMConnectionPool.executeUpdateStmt("update AM_TOMCATINFO set SSLENABLED='"+sslenabled.replace("'", "''")+"' where RESOURCEID = "+rs.getInt("RESOURCEID"));
            }
            else {    
                AMConnectionPool.getInstance();
                AMConnectionPool.executeUpdateStmt("insert into AM_TOMCATINFO (RESOURCEID,SSLENABLED) values("+id+",'"+sslenabled.replace("'", "''")+"')");
            }
            if(rs!=null){
                AMConnectionPool.closeStatement(rs);
            }
        }
        catch (SQLException se)
        {
            se.printStackTrace();
        }

        // The topology object is looked up by the collect data's resource name, not by the name
        // property; its protocol version decides whether credentials are stored.
        TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        InetService tomcatobject = null;
        try
        {
            tomcatobject = (InetService) tapi.getByName(col.getResourceName());
        }
        catch (Exception e)
        {
            AMLog.fatal("Tomcat : Datacollection scheduling failed for "+name,e);
            e.printStackTrace();
            return false;
        }
        String version = null;
        // A missing topology object leaves version null, so neither the credentials nor the
        // manager URL are written.
        if (tomcatobject != null)
        {
            version = tomcatobject.getProtocolVersion();
        }

        AMConnectionPool.getInstance();
        String updatequery = null;
        try{	
              // Only versions 5, 6 and 7 store credentials and the manager path; any other version
              // skips both updates and goes straight to scheduling.
              if("5".equals(version) || "6".equals(version)|| "7".equals(version)){
                // A null username is concatenated as the text null inside the quotes; the password
                // is concatenated as DBQueryUtil.encode returns it, with no quotes added here.
                updatequery = "update AM_RESOURCECONFIG set USERNAME='"+(username == null ? null : username.replace("'", "''"))+"' , PASSWORD="+DBQueryUtil.encode(password)+" where RESOURCEID='"+col.getresourceID()+"'";
                AMConnectionPool.executeUpdateStmt(updatequery);
               
                //update the tomcat manager url for this resource in AM_TOMCATINFO table
                try {    
                    AMConnectionPool.getInstance();
                    // A failure here is only printed, so the credentials update still counts as
                    // success and scheduling continues.
                    AMConnectionPool.executeUpdateStmt("update AM_TOMCATINFO set URL='"+tomcatmanagerurl.replace("'", "''")+"' where RESOURCEID = "+col.getresourceID());
                }catch(Exception e1) {    
                    e1.printStackTrace();
                }              
            }	
        }
        catch(Exception e) 
        {	
            AMLog.fatal("Tomcat : Datacollection scheduling failed for "+name,e);
            e.printStackTrace();
            return false;
        }
        // Stores the poll interval and enables the collect data before the managed object is
        // marked and the collect data is fetched again and scheduled.
        AMDataCollectionHandler.getInstance().updateCollectData(name, "TOMCAT", poll, true);
        
        try
        {
        	// Marks the managed object with DCSTARTED=2 ahead of scheduling; a failure from here
        	// on returns false.
        	AMConnectionPool.executeUpdateStmt("update AM_ManagedObject  set  DCSTARTED=2"+" where RESOURCEID='"+col.getresourceID()+"'");

            // The scheduler receives this collect data, fetched after updateCollectData, rather
            // than col.
            CollectData col1 = api.getCollectData(name, "TOMCAT");
            // Records the current epoch milliseconds, as a string, in the collector's shared
            // contexttable under the resource name before the first scheduled run.
            TomcatDataCollector.contexttable.put(col1.getResourceName(), String.valueOf(System.currentTimeMillis()));
            AMDataCollectionHandler.getInstance().scheduleDataCollection(col1,true);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            AMLog.fatal("Tomcat : Datacollection scheduling failed for "+name,e);
            return false;
        }
        AMLog.debug("Tomcat : Datacollection scheduling completed for "+name);
        return true;
    }


    /**
     * Expects HOST, PORT (parsed as an int), version, username and password, plus optional
     * sslenabled and tomcatmanagerurl. Returns Properties with "authentication" set to passed or
     * failed and "error" holding a message, even on success. Overwrites the instance credential
     * fields, which any later MyAuthenticator request reads.
     */
    @Override
    public Properties CheckAuthentication(Properties p)
    {
        Properties toreturn = new Properties();
        String host = p.getProperty("HOST");
        String port = p.getProperty("PORT");
        UserName = p.getProperty("username");
        PassWord = p.getProperty("password");
        String version = p.getProperty("version");
        // The getProperty default covers a missing key; the check below also turns an empty value
        // into "false".
        String sslenabled = p.getProperty("sslenabled","false");
        String tomcatmanagerurl ="/manager";
        if(p.getProperty("tomcatmanagerurl")!=null && !p.getProperty("tomcatmanagerurl").equals(""))
        {
        	tomcatmanagerurl = p.getProperty("tomcatmanagerurl");
        }
        if(sslenabled ==null || sslenabled.equals(""))
        {
        	System.out.println("SSL Enabled is false.");
        	sslenabled = "false"; // for ssl flag check
        }
        else
        	System.out.println("SSL Enabled is "+sslenabled);
        AMLog.debug("Tomcat : Version is "+version+" for tomcat in "+host+" : "+port);
        // Discovery reads protocolVersion, sslenabled and tomcatmanagerurl from these user
        // properties; a failed probe may leave sslError_message on discInfo.
        DiscoveryInfo discInfo = new DiscoveryInfo();
        discInfo.setTargetAddress(host);
        discInfo.setPortNo(Integer.parseInt(port));
        discInfo.setUserProperty("protocolVersion", version); // when using method checkResourceType to check whether resource is available as we need to
        discInfo.setUserProperty("sslenabled",sslenabled);
        discInfo.setUserProperty("tomcatmanagerurl",tomcatmanagerurl);
        // give the protocol version in property "protocolVersion";      
        TomcatDiscovery td = new TomcatDiscovery();
        // The probe uses Constants.socketTimeOut; a false result returns at once without any HTTP
        // request.
        boolean result = td.checkResourceType(discInfo,Constants.socketTimeOut);

        if (!result)
        {
        	toreturn.setProperty("authentication","failed");
        	// An SSL error containing the plaintext-connection text gets the wrong-protocol
        	// message; any other probe failure gets the generic protocol message.
        	if((discInfo.getUserProperty("sslError_message")!=null) && (discInfo.getUserProperty("sslError_message").indexOf("Unrecognized SSL message, plaintext connection")!= -1))
        		toreturn.setProperty("error",FormatUtil.getString("Cannot update the configurations as the chosen protocol is wrong."));// for checking ssl configuration problems
        	else
        		toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.protocolincorrect.text"));
        	return toreturn;
        }

        String error = null;
        HTTPResponse rsp = null;
        HTTPConnection conn= null;
        URI uri=null;

        // version must be non-null here or equals throws; versions 5, 6 and 7 query the manager
        // status page, and every other version queries the agent servlet.
        if ((version.equals("5"))||(version.equals("6"))||(version.equals("7")))
        {
            Properties auth = new Properties();
            auth.setProperty("username",UserName);
            auth.setProperty("password",PassWord);
            int response = -1;
            // Credentials are published in AMAuthorizationPrompter.authinfo under host#port while
            // the request runs; host h and port 8080 give the key h#8080. Every exit from the try
            // below removes the entry again.
            AMAuthorizationPrompter.authinfo.put(host+"#"+port,auth);
            try{
                if (sslenabled.equals("true")) {
                    uri = new URI("https://"+host+":"+port+tomcatmanagerurl+"/status");
                }else {
                    uri = new URI("http://"+host+":"+port+tomcatmanagerurl+"/status");
                }
                conn = new HTTPConnection(uri);
                // The connection context is set to the current time in milliseconds, so each check
                // gets its own context value.
                conn.setContext(String.valueOf(System.currentTimeMillis()));
                rsp =conn.Get(uri.getPathAndQuery());
                response =rsp.getStatusCode();
                AMAuthorizationPrompter.authinfo.remove(host+"#"+port);
                System.out.println("Response Code of Tomcat Manager Application is "+response+" when querying the url "+host+" port "+port);
            }
            catch(ProtocolException po)
            {
                // A protocol error is reported as a credential problem rather than a connection
                // problem.
                AMAuthorizationPrompter.authinfo.remove(host+"#"+port);
                toreturn.setProperty("authentication", "failed");
                toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.checkauthentication.text"));
                po.printStackTrace();
                return toreturn;
            }
            catch(SocketException soc)
            {
                // Socket failures name the chosen scheme: the SSL message when sslenabled is
                // "true", the plain HTTP message otherwise.
                AMAuthorizationPrompter.authinfo.remove(host+"#"+port);
                toreturn.setProperty("authentication", "failed");
                if (sslenabled.equals("true")){
                    toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkssl.text"));
                }else {
                    toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkhttp.text"));
                }
                soc.printStackTrace();
                return toreturn;
            }

            catch(Exception e)
            {
                AMAuthorizationPrompter.authinfo.remove(host+"#"+port);
                String message =e.getMessage();
                if(message!=null)
                {
                    // A message containing "Bug in authorization handling" is treated as rejected
                    // credentials; any other message, or none, falls through to the scheme-based
                    // connection error.
                    if(message.indexOf("Bug in authorization handling")!= -1){
                        toreturn.setProperty("authentication", "failed");
                        toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.checkauthentication.text"));
                        e.printStackTrace();
                        return toreturn;
                    }
                }
                e.printStackTrace();
                toreturn.setProperty("authentication", "failed");
                if (sslenabled.equals("true")){
                    toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkssl.text"));
                }else {
                    toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkhttp.text"));
                }
                return toreturn;
            }
            // Status mapping: 200 passes, 401 reports bad credentials, 403 gets the manager-user
            // message, 400 and 404 say the manager at uri is not running, 500 reports a busy
            // server, and any other code, such as 302, counts as passed.
            if (response == 200)
            {
                toreturn.setProperty("authentication", "passed");
                toreturn.setProperty("error", "Authentication Details are correct");
            }
            else if(response == 401)
            {
                toreturn.setProperty("authentication", "failed");
                toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.checkauthentication.text"));
            }
            else if(response == 404 || response==403)
            {
                if(response == 403){
                    toreturn.setProperty("authentication", "failed");
                    toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.managerusername.text"));
                }
                else{
                    toreturn.setProperty("authentication","failed");
                    toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.managerapplciation.notrunning.text",new String[]{String.valueOf(uri)}));
                }
            }
            else if(response == 400)
            {
                toreturn.setProperty("authentication","failed");
                toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.managerapplciation.notrunning.text",new String[]{String.valueOf(uri)}));
            }
            else if(response == 500)
            {
                toreturn.setProperty("authentication","failed");
                toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.tomcatbusy.text"));
            }
            else
            {
                toreturn.setProperty("authentication","passed");
                toreturn.setProperty("error", "Authentication Details are correct");
            }
        }

        else
        {
            // The agent branch publishes no credentials in authinfo and targets a fixed servlet
            // path over the chosen scheme.
            int response = -1;
            try{
            	if (sslenabled.equals("true"))
            	{
                uri =new URI("https://"+host+":"+port+"/adventnet/DataServlet");
            	}
            	else
            	{
            	uri =new URI("http://"+host+":"+port+"/adventnet/DataServlet");
            	}
                conn= new HTTPConnection(uri);
                rsp =conn.Get(uri.getPathAndQuery());
                response =rsp.getStatusCode();
            }
            catch(SocketException soc)
            {
                toreturn.setProperty("authentication", "failed");
                if (sslenabled.equals("true")){
                    toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkssl.text"));
                }else {
                    toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkhttp.text"));
                }
                soc.printStackTrace();
                return toreturn;

            }
            catch(Exception e)
            {
                e.printStackTrace();
                toreturn.setProperty("authentication", "failed");
                if (sslenabled.equals("true")){
                    toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkssl.text"));
                }else {
                    toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkhttp.text"));
                }
                return toreturn;
            }
            // On 200 the body is read line by line: line one must be AgentVersion: followed by
            // 6003, and line two TomcatVersion: followed by a value equal to version.
            if(response == 200)
            {

                BufferedReader bin = null;
                try{
                    bin = new BufferedReader(new InputStreamReader(rsp.getInputStream()));
                    String s = bin.readLine();
                    if (s != null)
                    {
                        // substring skips the prefix length without checking the prefix text; a
                        // line shorter than the prefix throws and lands in the catch below as an
                        // agent-deployment error.
                        if (s.substring("AgentVersion:".length()).equals("6003"))
                        {
                            toreturn.setProperty("authentication", "passed");
                            toreturn.setProperty("error", "Authentication Details are correct");
                        }
                        else
                        {
                            toreturn.setProperty("authentication", "failed");
                            toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.updatelatestversion.text"));
                            return toreturn;
                         }
                    }
                    else
                    {
                        // An empty body passes without any version comparison.
                        toreturn.setProperty("authentication", "passed");
                        toreturn.setProperty("error", "Authentication Details are correct");
                        return toreturn;
                    }

                    s = bin.readLine();
                    String deployedversion = null;
                    if (s != null)
                    {
                        // TomcatVersion:6 yields "6", which must equal the requested version
                        // string exactly.
                        deployedversion = s.substring("TomcatVersion:".length());
                    }
                    if (deployedversion != null)
                    {
                        if (deployedversion.equals(version))
                        {
                            toreturn.setProperty("authentication", "passed");
                            toreturn.setProperty("error", "Authentication Details are correct");
                            return toreturn;
                        }
                        else
                        {
                            toreturn.setProperty("authentication", "failed");
                            // The message arguments are the deployed version first, then the
                            // requested one.
                            toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.differentversions.text",new String[]{deployedversion,version}));
                            return toreturn;
                        }

                    }
                    else
                    {
                        toreturn.setProperty("authentication", "failed");
                        toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.checkagendeploy.text"));
                        return toreturn;
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    toreturn.setProperty("authentication", "failed");
                    toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.checkagendeploy.text"));
                    return toreturn;
                }
                finally
                {
                    // The finally block runs for every return inside the 200 branch, closing the
                    // reader and stopping conn; only this branch stops the connection.
                    try{
                        if(bin!=null){
                            bin.close();
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                    conn.stop();
                }
            }

            else if(response == 401 )
            {
                toreturn.setProperty("authentication", "failed");
                toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.checkauthentication.text"));
            }
            else if( response == 500)
            {
                toreturn.setProperty("authentication", "failed");
                toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.tomcatbusy.text"));

            }
            else if(response == 400 || response ==403 || response== 404)
            {
                toreturn.setProperty("authentication", "failed");
                toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.deploytheagent.text"));
            }

            else
            {
                toreturn.setProperty("authentication", "passed");
                toreturn.setProperty("error", "Authentication Details are correct");
            }
        }
        // Only paths that reach the end are logged; the early returns above skip this debug line.
        AMLog.debug("Tomcat : Authentication check "+toreturn.getProperty("authentication")+" as "+toreturn.getProperty("error")+" for "+host+" : "+port);
        return toreturn;

    }

    /**
     * Returns false when the resource is absent from AM_ManagedObject or when the topology API,
     * war, thread or URL lookups fail. Otherwise it returns the result of
     * DataCollectionControllerUtil.deleteMO, or false if that final step throws. Failures while
     * unregistering collection or deleting stats rows are printed and do not stop the removal.
     */
    @Override
    public boolean deleteDataCollection(int resourceid,Properties p)
    {
        TopoAPI tapi = null;
        AMConnectionPool.getInstance();

        // These property values are fallbacks only; a found AM_ManagedObject row overwrites both.
        String resourcename = p.getProperty("RESOURCENAME");
        String type = p.getProperty("RESOURCETYPE");

        String resourcedetails = "select * from AM_ManagedObject where RESOURCEID="+resourceid;

        try {
            ResultSet rs = AMConnectionPool.executeQueryStmt(resourcedetails);
            if (rs.next())
            {
                resourcename = rs.getString("RESOURCENAME");
                type = rs.getString("TYPE");
            }
            else
            {
                AMConnectionPool.closeStatement(rs);
                return false;
            }
            
            if(rs!=null){
                AMConnectionPool.closeStatement(rs); 
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        
        try
        {
            tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }			
        // v collects every id to remove, starting with the resource itself, then its war, thread
        // and URL ids; resource 10 with war 11 and thread 12 gives 10, 11, 12 before any URL ids.
        String warquery = "select WARID from AM_TC_WAR where AM_TC_WAR.PARENTID='"+resourceid+"'";
        Vector v = new Vector();
        v.add(String.valueOf(resourceid));
        try
        {
            ResultSet rs = AMConnectionPool.executeQueryStmt(warquery);
            while (rs.next())
            {
                v.add(String.valueOf(rs.getInt(1)));
            }
            AMConnectionPool.closeStatement(rs);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        String threadquery = "select AM_ManagedObject.RESOURCEID from AM_ManagedObject , AM_Thread" +
        		"  where AM_Thread.PARENTID='"+resourceid+"' and AM_ManagedObject.RESOURCEID=AM_Thread.ID";

        try
        {
            ResultSet rs = AMConnectionPool.executeQueryStmt(threadquery);
            while (rs.next())
            {
                v.add(String.valueOf(rs.getInt(1)));
            }
            AMConnectionPool.closeStatement(rs);
            // Thread rows are deleted right after their ids are collected, before the URL step
            // runs.
            AMConnectionPool.executeUpdateStmt("delete from AM_Thread where AM_Thread.PARENTID="+resourceid+"");

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        // Reads the same war ids again, this time joined for an IN clause: wars 11 and 12 give
        // "11,12" after the trailing comma is trimmed. No rows leave appids empty, and a failure
        // is only printed.
        String sesquery = "select WARID from AM_TC_WAR where PARENTID="+resourceid;
        String appids="";
        try{
        	ResultSet rsses = AMConnectionPool.executeQueryStmt(sesquery);
        	while (rsses.next())
        	{
        		appids=appids+rsses.getString("WARID")+",";
        	}
        	AMConnectionPool.closeStatement(rsses);
        	appids= appids.lastIndexOf(",")!=-1?appids.substring(0,appids.lastIndexOf(",")):appids;
        	System.out.println("the appids:"+appids);
        }
        catch(Exception sesex){
        	sesex.printStackTrace();
        }
        String urlquery = "select AM_TC_URL.URLID from  AM_TC_WAR , AM_TC_URL where AM_TC_URL.WARID=AM_TC_WAR.WARID and  AM_TC_WAR.PARENTID='"+resourceid+"'";
        try
        {
            ResultSet rs = AMConnectionPool.executeQueryStmt(urlquery);
            while (rs.next())
            {
                v.add(String.valueOf(rs.getInt(1)));
            }
            AMConnectionPool.closeStatement(rs);
            // The URL delete condition is built from v, which also holds the resource, war and
            // thread ids, not only URL ids.
            AMConnectionPool.executeUpdateStmt("delete from AM_TC_URL where "+ DataCollectionControllerUtil.getCondition("URLID",v));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        try
        {
            // Collection is unregistered under TOMCAT only when a resource name was found; a
            // failure here is printed and deletion continues.
            if (resourcename != null )
                ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename,"TOMCAT");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            // Per-child stats tables are cleared with the full id list v, while tables keyed only
            // by the resource use resourceid alone.
            AMConnectionPool.executeUpdateStmt("delete from AM_TC_WAR where AM_TC_WAR.PARENTID="+resourceid+"");
            AMConnectionPool.executeUpdateStmt("delete from AM_TOMCATPERFORMANCESTATS where RESOURCEID="+resourceid+"");
            AMConnectionPool.executeUpdateStmt("delete from AM_TOMCATRESPONSESTATS where RESOURCEID="+resourceid+"");
            AMConnectionPool.executeUpdateStmt("delete from AM_TOMCATSERVLETSTATS where "+ DataCollectionControllerUtil.getCondition("RESOURCEID",v));
            AMConnectionPool.executeUpdateStmt("delete from AM_TOMCATWEBAPPSTATS where "+ DataCollectionControllerUtil.getCondition("RESOURCEID",v));
            AMConnectionPool.executeUpdateStmt("delete from AM_TOMCATTHREADSTATS where "+ DataCollectionControllerUtil.getCondition("RESOURCEID",v));
            AMConnectionPool.executeUpdateStmt("delete from AM_TOMCATDETAILS where RESOURCEID="+resourceid+"");
            AMConnectionPool.executeUpdateStmt("delete from AM_TOMCATINFO where RESOURCEID="+resourceid+"");
            AMConnectionPool.executeUpdateStmt("delete from AM_JVMData where ID="+resourceid+"");
             // Session rows are deleted only when war ids were found, so the IN list is never
             // empty.
             if(!"".equals(appids)){
        	AMConnectionPool.executeUpdateStmt("delete from AM_TOMCATSESSIONDETAILS where RESOURCEID in ("+appids+")");
	     } 
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            // The topology object is removed before the managed-object rows; deleteMO then
            // receives the resource id and the whole id list.
            InetService mo = (InetService) tapi.getByName(resourcename);
            if(mo!=null)
               tapi.deleteObject(mo, false, false);
            return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),v, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Deletes the given web application ids from AM_TC_WAR and AM_TC_URL in one batch, then
     * removes their managed objects; a null or empty vector does nothing. On a managed server the
     * ids are also passed to EnterpriseUtil.handleDeletionInAAM. Exceptions are printed, not
     * thrown.
     */
    public static void deleteChildDataCollection(Vector webApptoDelete)
    {
        Statement stmt = null;
        try
        {
            if(webApptoDelete != null && webApptoDelete.size() > 0)
            {
            	AMConnectionPool.getInstance();
            	// The connection comes from the pool; only the statement is closed, in the finally
            	// block below.
            	stmt = AMConnectionPool.getConnection().createStatement();
            	stmt.addBatch("delete from AM_TC_WAR where "+ DataCollectionControllerUtil.getCondition("WARID",webApptoDelete));
            	stmt.addBatch("delete from AM_TC_URL where "+ DataCollectionControllerUtil.getCondition("WARID",webApptoDelete));
            	stmt.executeBatch();
            	// Managed objects are removed only after the batch succeeds; an executeBatch
            	// failure skips this and the enterprise step.
            	DataCollectionControllerUtil.deleteMO("000",webApptoDelete,true);
            	if(EnterpriseUtil.isManagedServer())
            	{
                    // The Vector is copied into a String array of equal size; any element that is
                    // not a String makes toArray throw ArrayStoreException.
                    String[] WebAppDeleteArray = new String[webApptoDelete.size()];
                    webApptoDelete.toArray(WebAppDeleteArray);
                    EnterpriseUtil.handleDeletionInAAM(WebAppDeleteArray);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally{
                try{
                    if(stmt!=null){
                        stmt.close();
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
        }
    }
    /**
     * Supplies UserName and PassWord from the enclosing instance to java.net authentication
     * requests; PassWord must be non-null whenever it is asked.
     */
    class MyAuthenticator extends Authenticator
    {

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {

            return new PasswordAuthentication(UserName,PassWord.toCharArray());
        }
    }
}
