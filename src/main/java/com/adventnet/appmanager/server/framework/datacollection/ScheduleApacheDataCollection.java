/*
 * Sets up, checks and removes Apache monitoring for one resource. ScheduleDataCollection waits
 * until the data-collection framework holds a collect entry for the resource name and a matching
 * CollectData row exists. It then sets the poll interval, marks the resource with DCSTARTED=2,
 * hands the entry to AMDataCollectionHandler and stores credentials through updateCredentials.
 * CheckAuthentication probes the server through URLDataCollector and falls back to HTTPConnection
 * for some results, registering credentials in AMAuthorizationPrompter.authinfo under "host#port"
 * only while that fallback runs. deleteDataCollection reads the resource row, then clears the
 * collection, the Apache tables and the topology object.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.urlmonitor.AMAuthorizationPrompter;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.eum.url.datacollection.URLDataCollector;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Has no fields, so each call works only from its Properties argument, the database and the
 * framework singletons.
 */
public class ScheduleApacheDataCollection implements AMDCInf {

	/**
	 * Reads "id", "pollinterval", "name" and "updateOnlyCredentials". Returns false only if
	 * waiting is interrupted on the retry path or scheduling throws; otherwise it returns the
	 * result of updateCredentials. Failures while setting the poll interval are logged and
	 * scheduling still goes ahead.
	 */
	@Override
	public boolean ScheduleDataCollection(Properties p) 
	{
		AMDataCollectionHandler.getInstance();
		// This parse runs outside any try, so a missing or non-numeric "id" throws out of the
		// method.
		int resourceid = Integer.parseInt(p.getProperty("id"));
		String pollinterval=p.getProperty("pollinterval");
		String name = p.getProperty("name");
		boolean updateOnlyCredentials = Boolean.parseBoolean(p.getProperty("updateOnlyCredentials", "false"));
		
		// In credentials-only mode nothing is scheduled and the database tables for collection are
		// left as they are.
		if (updateOnlyCredentials) {
			return updateCredentials(p);
		}
		ApplnDataCollectionAPI api = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
		ResourceConfig col = null;
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		PreparedStatement selectPs = null;
		String resourcename = null;
		String query = "select RESOURCENAME from AM_ManagedObject where RESOURCEID="+resourceid;
		String query2= null;  
		// Polls the framework until it returns an entry for this name. Each failed lookup sleeps
		// 300 ms, and a null result without an exception simply loops again. An interrupt during
		// the sleep at the first sleep is caught by the generic catch, which clears the flag, so
		// only an interrupt on the retry sleep ends the method with false.
		while ( col== null)
		{
			try
			{
			     // A ClassCastException from this cast is also caught below and leads to another
			     // attempt.
			     col = (ResourceConfig) api.getCollectData(name, "APACHE");
			     Thread.sleep(300);
			}
			catch(Exception e)
			{
				AMLog.fatal("ScheduleApacheDataCollection | ScheduleDataCollection() : Collect Data is not added for this resource:"+name,e);
				e.printStackTrace();
				try {
					Thread.sleep(300);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					return false;
				}
			}
		}
		try
		{
			// If AM_ManagedObject has no row for the id, resourcename stays null and is bound as
			// null in the CollectData lookup.
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			   resourcename = rs.getString(1);
			AMConnectionPool.closeResultSet(rs); 

			String query1 = "select * from CollectData where resourcename like ?";
			selectPs = AMConnectionPool.getConnection().prepareStatement(query1);
			selectPs.setString(1, resourcename);
			rs = selectPs.executeQuery();
			// When no CollectData row exists yet, the same prepared statement is re-run every 500
			// ms until one appears. An interrupt during that sleep lands in the generic catch
			// below, is logged, and the method moves on to scheduling.
			if(!rs.next())
			{
				while(true)
				{
					AMConnectionPool.closeResultSet(rs); 

					rs = selectPs.executeQuery();
					if(rs.next())
					{
						// query2 appears only in the log messages below; the update itself runs
						// through updatePollInterval with bound parameters.
						query2 = "update CollectData set pollinterval="+pollinterval+" where resourcename like '"+resourcename+"'";
						updatePollInterval(pollinterval, resourcename);
						break;
					}
					Thread.sleep(500);
				}
			}
			else
			{
				query2 = "update CollectData set pollinterval="+pollinterval+" where resourcename like '"+resourcename+"'";
				updatePollInterval(pollinterval, resourcename);
			}

		}catch(SQLException sqlexc){
			AMLog.debug("ScheduleApacheDataCollection | ScheduleDataCollection() | MYSQLException in apacheschedule | properties="+p.toString()+" | query="+query+" query2="+query2+" | Exception="+sqlexc.getMessage());
			sqlexc.printStackTrace();
		}catch(Exception e){
			AMLog.debug("ScheduleApacheDataCollection | ScheduleDataCollection() | Exception in apacheschedule | properties="+p.toString()+" | query="+query+" query2="+query2+" | Exception="+e.getMessage());
			e.printStackTrace();
		}finally{
			// Runs on every path, so the result set and the select statement are closed even if
			// the wait loop ends by exception.
			AMConnectionPool.closeResultSet(rs); 
			closeStatement(selectPs);
		}
		try
		{

			// col is non-null here because the first loop only exits once an entry was found or
			// the method has already returned.
			AMConnectionPool.executeUpdateStmt("update AM_ManagedObject  set  DCSTARTED=2 where RESOURCEID='"+col.getresourceID()+"'");
			// Reads the entry again after the poll-interval update and schedules it with the flag
			// set to true.
			CollectData col1 = api.getCollectData(name, "APACHE");
			AMDataCollectionHandler dcf = AMDataCollectionHandler.getInstance();
			dcf.scheduleDataCollection(col1, true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.fatal("ScheduleApacheDataCollection | ScheduleDataCollection(): Datacollection scheduling failed for "+name+" |  col.getresourceID()="+col.getresourceID(),e);
			return false;
		}

		// Reached only when scheduling succeeded, so the overall result now depends on the
		// credential update.
		return updateCredentials(p);	// Updating AM_APACHE_CONFIG table with credentials.
	}

	/**
	 * A null interval is stored as SQL NULL; otherwise the trimmed text is parsed, so " 300 "
	 * stores 300. Non-numeric text throws NumberFormatException, which the caller's generic catch
	 * logs. The statement is closed in finally; the pooled connection is not closed here.
	 */
	private static void updatePollInterval(String pollinterval, String resourcename) throws SQLException {
		PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("update CollectData set pollinterval=? where resourcename like ?");
		try {
			if (pollinterval == null) {
				ps.setNull(1, Types.INTEGER);
			} else {
				ps.setLong(1, Long.parseLong(pollinterval.trim()));
			}
			ps.setString(2, resourcename);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Accepts null and prints rather than rethrows a close failure, so it is usable inside finally
	 * blocks.
	 */
	private static void closeStatement(PreparedStatement ps) {
		if (ps != null) {
			try {
				ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts with the server-status probe; the two-argument form may retry once against the root
	 * URL.
	 */
	@Override
	public Properties CheckAuthentication(Properties p) {
		return CheckAuthentication(p, true);
	}

	/**
	 * Returns Properties holding "authentication" ("passed" or "failed") and "error" (message
	 * text). Reads HOST, PORT, username, password, sslenabled, authEnabled, isapacheurl, apacheurl
	 * and apacheauth.
	 */
	public Properties CheckAuthentication(Properties p, boolean isServerStatus){
		Properties toreturn = new Properties();
		String host = p.getProperty("HOST");
		String port = p.getProperty("PORT");
		String UserName = p.getProperty("username");
		String PassWord = p.getProperty("password");
		String sslenabled = p.getProperty("sslenabled","false");
		String authEnabled = p.getProperty("authEnabled","false");
		String apacheURL = null;
		String error = null;
		HTTPResponse rsp = null;
		HTTPConnection conn = null;
		URI uri = null;
		int response = -1;
		try{

			if ("true".equalsIgnoreCase(sslenabled))
				apacheURL = "https://";
			else
				apacheURL = "http://";

			if (isServerStatus) {
				apacheURL = apacheURL + host + ":" + port + "/server-status?auto?" ;
			} else {
				apacheURL = apacheURL + host + ":" + port + "/" ;
			}

			String isapacheurl = p.getProperty("isapacheurl");
			// A user-given URL replaces the built one for both the first attempt and the retry,
			// and host and port are taken from it. java.net.URL.getPort returns -1 when the URL
			// names no port, so port becomes "-1" in that case.
			if(isapacheurl !=null && "true".equalsIgnoreCase(isapacheurl)){
				apacheURL = p.getProperty("apacheurl");
				if(apacheURL!=null){
					host = new URL(apacheURL).getHost();
					port = new URL(apacheURL).getPort()+"";
				}
			}
			AMLog.info("ScheduleApacheDataCollection | CheckAuthentication(): apacheURL = "+apacheURL);
			String fqdnHostName = host;
			try {
				// If lookup fails the raw host is kept, so the proxy check below still has a value
				// to test.
				fqdnHostName = InetAddress.getByName(host).getCanonicalHostName();
			} catch (Exception e) {
				AMLog.debug("ScheduleApacheDataCollection: CheckAuthentication() | Getting fqdnHostName for host= "+host+" | Exception="+e.getMessage());
				e.printStackTrace();
			}

			/*	Using URLDatacollector	*/
			Hashtable<String, Object> config = new Hashtable<String, Object>();
			HashMap<String, Object> hm = new HashMap<String, Object>();
			config.put("mt","URL");
			config.put("mn","apache");
			config.put("a",apacheURL);
			config.put("hn", "apacheHeader");
			config.put("hv", "apacheValue");
			config.put("webContent", "yes");
			config.put("returnRespStr", "false");

			if("true".equalsIgnoreCase(authEnabled) || "true".equalsIgnoreCase(p.getProperty("apacheauth"))){
				config.put("un",UserName);
				config.put("ps",PassWord);
			}

			//For Proxy
			boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
			// The proxy is used only when the global useproxy flag is set and neither the host as
			// given nor its canonical name matches the non-proxy list.
			if (isProxyRequired && !(HTTPConnection.matchNonProxy(host.trim().toLowerCase()) || HTTPConnection.matchNonProxy(fqdnHostName.trim().toLowerCase()))) {	
				//host will be in IP or fqdn. Checking both nonproxies is needed.
				config.put("isProxyRequired", String.valueOf(Boolean.TRUE));
				Properties proxyprop = ProxyUtil.getProxyProps(true);
				config.put("proxyHost",proxyprop.getProperty("host"));
				config.put("proxyPort",proxyprop.getProperty("port"));
				config.put("proxyUsername",proxyprop.getProperty("username"));
				config.put("proxyPassword",proxyprop.getProperty("password"));
			}

			try{
				URLDataCollector urlDC = new URLDataCollector();
				hm = urlDC.startDatacollection(config);
				// A missing or non-numeric "responsecode", or any collector failure, leaves
				// response at 0, which forces the HTTPConnection fallback below.
				response = Integer.parseInt((String) hm.get("responsecode"));
			}catch(Exception ex){
				response = 0;
				AMLog.debug("ScheduleApacheDataCollection: CheckAuthentication() | using URLDatacollector | apacheURL = "+apacheURL+" | hm= "+hm.toString()+" | Exception :"+ex.getMessage());
				ex.printStackTrace();
			}		

			// For 0 and the codes 613, 614 and 615 the request is repeated with HTTPConnection,
			// whose status code then replaces the collector's result.
			if(response == 0 || response ==613 || response ==614 || response ==615){
				AMLog.debug("ScheduleApacheDataCollection: CheckAuthentication()| using HTTPConnection | response = "+response+" | hm= "+hm.toString());
				if("true".equalsIgnoreCase(authEnabled) || "true".equalsIgnoreCase(p.getProperty("apacheauth"))){
					Properties auth = new Properties();
					auth.setProperty("username", UserName);
					auth.setProperty("password", PassWord);
					// Credentials are published under a key such as "web1#8080" for the prompter
					// during the Get. The key is removed after the Get and in each catch block, so
					// it does not stay behind after an exception.
					AMAuthorizationPrompter.authinfo.put(host + "#" + port, auth);
				}
				uri = new URI(apacheURL);
				conn = new HTTPConnection(uri);
				// The constant is treated as minutes; a value of 2 would give 120000 ms.
				conn.setTimeout(PingTestConstants.TOMCAT_TIMEOUT * 60 * 1000);
				conn.setContext(String.valueOf(System.currentTimeMillis()));
				rsp = conn.Get(uri.getPathAndQuery());
				response = rsp.getStatusCode();
				if("true".equalsIgnoreCase(authEnabled) || "true".equalsIgnoreCase(p.getProperty("apacheauth")))
					AMAuthorizationPrompter.authinfo.remove(host + "#" + port);
				AMLog.info("Response Code of Apache is " + response + " when querying the url " + host + " port " + port);
			}
		}
		catch(ProtocolException po){
			if ("true".equalsIgnoreCase(authEnabled) || "true".equalsIgnoreCase(p.getProperty("apacheauth")))
				AMAuthorizationPrompter.authinfo.remove(host + "#" + port);
			toreturn.setProperty("authentication", "failed");
			toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkauthentication.text"));
			AMLog.debug("ScheduleApacheDataCollection: CheckAuthentication() | using HTTPConnection | apacheURL = "+apacheURL+" | rsp= "+rsp+" | Exception :"+po.getMessage());
			po.printStackTrace();
			return toreturn;
		}
		catch (SocketException soc) {
			if ("true".equalsIgnoreCase(authEnabled) || "true".equalsIgnoreCase(p.getProperty("apacheauth")))
				AMAuthorizationPrompter.authinfo.remove(host + "#" + port);
			toreturn.setProperty("authentication", "failed");
			if (sslenabled.equals("true")) {
				toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkssl.text"));
			} else {
				toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkhttp.text"));
			}
			AMLog.debug("ScheduleApacheDataCollection: CheckAuthentication() | using HTTPConnection | apacheURL = "+apacheURL+" | rsp= "+rsp+" | Exception :"+soc.getMessage());
			soc.printStackTrace();
			return toreturn;
		}
		catch (InterruptedIOException soc) {
			if ("true".equalsIgnoreCase(authEnabled) || "true".equalsIgnoreCase(p.getProperty("apacheauth")))
				AMAuthorizationPrompter.authinfo.remove(host + "#" + port);
			toreturn.setProperty("authentication", "failed");
			toreturn.setProperty("error", FormatUtil.getString("am.webclient.urlmonitor.exception.timeout.text"));
			AMLog.debug("ScheduleApacheDataCollection: CheckAuthentication() | using HTTPConnection | apacheURL = "+apacheURL+" | rsp= "+rsp+" | Exception :"+soc.getMessage());
			soc.printStackTrace();
			return toreturn;
		}
		catch(Exception e){
			if ("true".equalsIgnoreCase(authEnabled) || "true".equalsIgnoreCase(p.getProperty("apacheauth")))
				AMAuthorizationPrompter.authinfo.remove(host+"#"+port);

			String message = e.getMessage();
			if(message != null && message.indexOf("Bug in authorization handling")!=-1){
				toreturn.setProperty("authentication", "failed");
				toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkauthentication.text"));
				e.printStackTrace();
				return toreturn;
			}
			else if (e instanceof ConnectException) {
				message = "eum.dc.errorcode.5309";
			}
			else if (e instanceof UnknownHostException) {
				message = "am.webclient.hostdiscovery.invalidhost";
			}
			else if (e instanceof NoRouteToHostException) {
				message = "eum.dc.errorcode.5303";
			}else{
				message = "am.datacollection.failure";
			}
			toreturn.setProperty("authentication", "failed");
			toreturn.setProperty("error",FormatUtil.getString(message));
			AMLog.debug("ScheduleApacheDataCollection: CheckAuthentication() | using HTTPConnection | apacheURL = "+apacheURL+" | rsp= "+rsp+" | Exception :"+e.getMessage());
			e.printStackTrace();
			return toreturn;
		}
		finally {
			// Runs on every exit, including the early returns from the catch blocks, so the
			// fallback connection is always stopped.
			if (conn != null) {
				conn.stop();
			}
		}

		// Only 200 passes and 401 fails as bad credentials. Any other code on the server-status
		// attempt triggers one retry with isServerStatus false, so there are at most two probes.
		// On the second probe the code itself is used as the message key, e.g. 404 looks up "404".
		if(response==200){
			toreturn.setProperty("authentication", "passed");
			toreturn.setProperty("error", "Authentication Details are correct");
		}
		else if(response==401){
			toreturn.setProperty("authentication", "failed");
			toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkauthentication.text"));
		}
		else	{   

			if (isServerStatus) { //Retry once against the root URL instead of server-status
				return CheckAuthentication(p, false);
			}
			toreturn.setProperty("authentication", "failed");
			toreturn.setProperty("error", FormatUtil.getString(response+""));
		}

		AMLog.debug("Apache : Authentication check "+toreturn.getProperty("authentication")+" as "+toreturn.getProperty("error")+" for "+host+" : "+port);
		return toreturn;
	}


	/**
	 * RESOURCENAME and RESOURCETYPE from the properties are overwritten by the database row. The
	 * method returns false if that row is missing or the query fails. After that, each cleanup
	 * step only logs its own failure, and the result comes from the topology and managed-object
	 * removal.
	 */
	@Override
	public boolean deleteDataCollection(int resourceid, Properties p) {
		TopoAPI tapi = null;
		AMConnectionPool cp = AMConnectionPool.getInstance();
		String resourcename = p.getProperty("RESOURCENAME");
		String type = p.getProperty("RESOURCETYPE");

		String resourcedetails = "select * from AM_ManagedObject where RESOURCEID="+resourceid;
		ResultSet rs = null;
		try{
			rs = cp.executeQueryStmt(resourcedetails);
			if(rs.next()){
				resourcename = rs.getString("RESOURCENAME");
				type = rs.getString("TYPE");
			}
			else{
				return false;
			}

		}catch (Exception e) {
			AMLog.debug("ScheduleApacheDataCollection: deleteDataCollection() | resourceid = "+resourceid+" | properties= "+p.toString()+" | resourcedetails="+resourcedetails+" | Exception :"+e.getMessage());
			e.printStackTrace();
			return false;
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
		}
		try{
			// Failing to get the topology API returns false before anything has been deleted.
			tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
		}
		catch(Exception e){
			AMLog.debug("ScheduleApacheDataCollection: deleteDataCollection() | resourceid = "+resourceid+" | properties= "+p.toString()+" | tapi="+tapi+" | Exception :"+e.getMessage());
			e.printStackTrace();
			return false;
		}
		try{
			// Skipped when the RESOURCENAME column is null, but the table deletes below still run.
			if(resourcename != null){
				ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename,"APACHE");
			}
		}
		catch(Exception e){
			AMLog.debug("ScheduleApacheDataCollection: deleteDataCollection() | resourceid = "+resourceid+" | properties= "+p.toString()+" | resourcename="+resourcename+" | Exception :"+e.getMessage());
			e.printStackTrace();
		}

		try{
			String query = "delete from AM_ApacheDetails where resid="+resourceid;
			cp.executeUpdateStmt(query);

			query = "delete from AM_APACHE_CONFIG where RESID="+resourceid;
			cp.executeUpdateStmt(query);
		}
		catch (SQLException sqlexc) {
			AMLog.debug("ScheduleApacheDataCollection: deleteDataCollection() | resourceid = "+resourceid+" | properties= "+p.toString()+" | Exception :"+sqlexc.getMessage());
			sqlexc.printStackTrace();
		}
		try{
			String query = "delete from AM_JBOSS_AUTHINFO where RESOURCEID="+resourceid;
			cp.executeUpdateStmt(query);
		}
		catch (SQLException sqlexc1) {
			AMLog.debug("ScheduleApacheDataCollection: deleteDataCollection() | resourceid = "+resourceid+" | properties= "+p.toString()+" | Exception :"+sqlexc1.getMessage());
			sqlexc1.printStackTrace();
		}

		Vector v = new Vector();
		v.add(String.valueOf(resourceid));
		try{
			// The topology object is removed only if one exists under this name; the managed
			// object is then deleted by id.
			InetService mo = (InetService)tapi.getByName(resourcename);
			if(mo != null){
				tapi.deleteObject(mo,false,false);
			}

			return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), v, true);
		}
		catch(Exception e){
			AMLog.debug("ScheduleApacheDataCollection: deleteDataCollection() | resourceid = "+resourceid+" | Vector= "+v.toString()+" | Exception :"+e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Acts only when apacheauth or isapacheurl is "true" or a username is given, and only updates
	 * an existing AM_APACHE_CONFIG row; it never inserts. It returns true when nothing was changed
	 * and false only on an exception.
	 */
	public boolean updateCredentials(Properties p) {

		ResultSet rs = null;
		PreparedStatement selPs = null;
		try {
			String UserName = p.getProperty("username");
			String PassWord = p.getProperty("password");
			String resourceid = p.getProperty("id");
			if(("true".equalsIgnoreCase(p.getProperty("apacheauth")))  || ("true".equalsIgnoreCase(p.getProperty("isapacheurl"))) || (!"".equals(UserName) && UserName != null)){
				String selQuery = "select RESID from AM_APACHE_CONFIG where RESID=?";
				selPs = AMConnectionPool.getConnection().prepareStatement(selQuery);
				selPs.setInt(1, Integer.parseInt(resourceid));
				rs = selPs.executeQuery();
				if(rs.next()){
					boolean auth=true;
					// Without apacheauth and with no username, the stored credentials are blanked
					// and AUTHENTICATION set to false. For example, isapacheurl "true" alone
					// stores USERNAME "" and the URL with ISURL true.
					if(!("true".equalsIgnoreCase(p.getProperty("apacheauth"))) && (("").equals(UserName) || UserName == null)){
						UserName="";PassWord="";
						auth=false;
					}
					// The encoded password and the auth flag are written into the SQL text; only
					// the username and RESID are bound.
					PreparedStatement credPs = AMConnectionPool.getConnection().prepareStatement("update AM_APACHE_CONFIG set USERNAME=? , PASSWORD="+DBQueryUtil.encode(PassWord)+", AUTHENTICATION="+auth+" where RESID=?");
					try {
						credPs.setString(1, String.valueOf(UserName));
						credPs.setInt(2, Integer.parseInt(resourceid));
						credPs.executeUpdate();
					} finally {
						credPs.close();
					}
					PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("update AM_APACHE_CONFIG set URL=?, ISURL=? where RESID=?");
					// A custom URL is stored with ISURL true; otherwise URL is cleared to "" and
					// ISURL set to false.
					if("true".equalsIgnoreCase(p.getProperty("isapacheurl"))){
						ps.setString(1, p.getProperty("apacheurl"));
						ps.setBoolean(2, true);
						ps.setInt(3, Integer.parseInt(resourceid));
					}
					else{
						ps.setString(1, "");
						ps.setBoolean(2, false);
						ps.setInt(3, Integer.parseInt(resourceid));
					}

					ps.executeUpdate();
					ps.close();
				}
			}
		} catch (Exception eu) {
			AMLog.debug("ScheduleApacheDataCollection: updateCredentials() | Properties = "+p.toString()+" | Exception :"+eu.getMessage());
			eu.printStackTrace();
			return false;
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
			closeStatement(selPs);
		}

		return true;

	}

}
