package com.adventnet.appmanager.server.sybase.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.server.sybase.discovery.SybaseDiscovery;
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

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

/**
 * 
 * Schedules datacollection for Sybase resource type  
 *
 */

public class ScheduleSybaseDataCollection implements AMDCInf { 


	/**
	 * This function performs the task of scheduling the data collection.
	 * Reference to the CollectData  Object is got by fetching the configuration parameters 
	 * from the DB. The object collect is scheduled for data collection.
	 */
	@Override
	public boolean ScheduleDataCollection(Properties p) { //p holds the configuration parameters of the application.

		int poll=Integer.parseInt(p.getProperty("pollinterval"));
		String name=p.getProperty("name");
		String displayname = p.getProperty("displayname");
		ApplnDataCollectionAPI api = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");//Getting reference to the ApplnDataCollectionAPI object via the helper method 
		                                                                                              //NmsUtil.getAPI(String)whose parameter is the name of the  class whose object is required
		CollectData col = null;
		try{
			// A credentials-only update returns here, before the resource id is looked up. The
			// caller must already have put "id" in p.
			boolean updateOnlyCredentials = Boolean.parseBoolean(p.getProperty("updateOnlyCredentials", "false"));
			if(updateOnlyCredentials){
				return updateCredentials(p);
			}
			// Polls every 200 ms until the framework returns a collect data object for this name.
			// Lookup exceptions are ignored, so a failing lookup is simply retried.
			while(col==null)
			{
				try
				{
					col = api.getCollectData(name,"SYBASE");//Restrieving collect data object 
				}catch(Exception e){
				    
				}
				Thread.sleep(200);
			}
			AMDataCollectionHandler.getInstance().updateCollectData(name,"SYBASE",poll,true);
			ResourceConfig res = (ResourceConfig)api.getCollectData(name,"SYBASE");
			// updateCredentials reads "id" from p, so it has to be set before the call below.
			p.setProperty("id",String.valueOf(res.getresourceID()));
			if(!updateCredentials(p)){
				return false;
			}
			String updatequery="";
			if(displayname==null)
			{
				// DCSTARTED=2 marks collection as started. deleteDataCollection removes the
				// collected Sybase rows only when it finds this value.
				updatequery = "update AM_ManagedObject set DCSTARTED=2 where RESOURCEID='"+res.getresourceID()+"'";
			}
			else
			{
				// Only the display name update is also recorded through
				// EnterpriseUtil.addUpdateQueryToFile. The DCSTARTED-only query is not.
				updatequery = "update AM_ManagedObject set DISPLAYNAME='"+escapeQuotes(displayname)+"',  DCSTARTED=2 where RESOURCEID='"+res.getresourceID()+"'";
				EnterpriseUtil.addUpdateQueryToFile(updatequery);
			}
			AMConnectionPool.executeUpdateStmt(updatequery);
		}catch(Exception e){
			AMLog.debug("SYBASE : Datacollection scheduling failed for SYBASE running at "+name+" due to "+e.getMessage());
			e.printStackTrace();
			return false;
		}
		// Runs only when every step above succeeded, because any exception returns false first.
		AMDataCollectionHandler.getInstance().scheduleDataCollection(col,true);
		return true; //returns whether data collection is successfully scheduled or not .
	}

	/*
	 * Doubles single quotes so that the value can be placed inside a quoted SQL literal.
	 */
	private static String escapeQuotes(String value){
		// Example: O'Brien becomes O''Brien. A null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	/*
	function name: updateCredentials()
	description: Updates the credential information 
	arguments: p
	return: boolean
	*/

	private boolean updateCredentials(Properties p){ //parameter p holds the configuration parameters of the application.

		String username = null;
		String password = null;
		username = p.getProperty("username");
		password=p.getProperty("password");
		String instance = p.getProperty("instance");
		String resourceid = p.getProperty("id");
		String jconnect=p.getProperty("jconnect");

		try{
			String updatequery="";
			// The jconnect flag is compared case-insensitively with "yes". For jConnect the
			// instance is not stored, and DATABASENAME is written empty.
			if(!"yes".equalsIgnoreCase(jconnect)){
				//Query is executed to update the RESOURCECONFIG table.
				updatequery = "update AM_RESOURCECONFIG set USERNAME='"+escapeQuotes(username)+"', DATABASENAME='"+escapeQuotes(instance)+"', PASSWORD="+DBQueryUtil.encode(password)+", ERRORMSG='Data Collection configured. Kindly wait till the next polling interval' where RESOURCEID='"+escapeQuotes(resourceid)+"'";
			}
			else{
				updatequery = "update AM_RESOURCECONFIG set USERNAME='"+escapeQuotes(username)+"', DATABASENAME='', PASSWORD="+DBQueryUtil.encode(password)+", ERRORMSG='Data Collection configured. Kindly wait till the next polling interval' where RESOURCEID='"+escapeQuotes(resourceid)+"'";
			}
			AMConnectionPool.executeUpdateStmt(updatequery);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 *This funcion implements the AMDCInf Interface 
	 *to check whether the configuration details to be provided for data collection is proper or not.
	 */
	@Override
	public Properties CheckAuthentication(Properties p){ //p holds the configuration parameters of the application.
		Properties toreturn = new Properties();
		String host = p.getProperty("HOST");
		String port = p.getProperty("PORT");
		String user = p.getProperty("username");
		String pass = p.getProperty("password");
		String jconnect = p.getProperty("jconnect");
		String instance = p.getProperty("instance");
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		String error = null;
		String exception = null;
		Driver d = null;
		String url = new String();
		try
		{

			// The driver depends on the jconnect flag: the Sybase jConnect driver for "yes", jTDS
			// otherwise. If the class cannot be loaded, the method reports the no-driver message
			// and never tries to connect.
			if("Yes".equalsIgnoreCase(jconnect)){
				d = (Driver)Class.forName("com.sybase.jdbc4.jdbc.SybDriver").newInstance();
				// This url appears only in the final log line. The jConnect connection below
				// builds its own URL, with ServiceName.
				url = "jdbc:sybase:Tds:"+ host +":"+ port +"/"+ instance +"";
			}
			else{
				d = (Driver)Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
				// The jTDS URL leaves the host empty. The server host is supplied through the
				// "servername" property set below.
				url = "jdbc:jtds:sybase://:"+ port +"/"+instance+"";
			}
		}
		catch(Exception e){
			toreturn.setProperty("authentication", "failed");
			toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.db2.nodriver.text")); 
			AMLog.debug("SYBASE : Authentication check "+ toreturn.getProperty("authentication")+" as "+ toreturn.getProperty("error")+" for sybase in "+host+" : "+port);
			return toreturn;
		}

		Properties p1 = new Properties();
		p1.put("user",user);
		if(pass!=null)
		{
			p1.put("password",pass);
		}
		else
		{
			p1.put("password","");
		}
		p1.put("servername",host);
		//Login timeout of DriverManager class is used to set the maximum time a driver can wait for connecting to the database.
		if(!DBQueryUtil.isPgsql()){
		p1.put("loginTimeout", com.adventnet.appmanager.util.Constants.socketTimeOut*10);
		}
		try
		{
			// DriverManager takes this limit in seconds, and it applies JVM-wide to every driver.
			// For example, a socketTimeOut of 3 gives a 30-second login limit.
			DriverManager.setLoginTimeout(Constants.socketTimeOut*10);//time out is set to ensure we don't keep waiting for response from db
			// If jconnect is yes 
			if("Yes".equalsIgnoreCase(jconnect)){
				// The jConnect path does not use d or p1. It passes the user and password directly
				// and asks for password encryption through the BouncyCastle provider.
				con = DriverManager.getConnection("jdbc:sybase:Tds:"+ host +":"+ port +"?ENCRYPT_PASSWORD=true&JCE_PROVIDER_CLASS=org.bouncycastle.jce.provider.BouncyCastleProvider&ServiceName="+instance+"",user,pass);
			}
			else{
				con = d.connect(url, p1);
			}
		}
		catch(Exception e)
		{   
			error = String.valueOf(e.getMessage());
			exception = e.getMessage() != null ? e.getMessage() : e.toString();
			if(error != null)
			{
				// Driver messages are matched by substring, and the first match wins. Any
				// unmatched message falls through to the generic unable-to-connect key.
				if(error.indexOf("Unknown server")!= -1||error.indexOf("java.net.UnknownHostException")!= -1)
				{
					error = FormatUtil.getString("am.error.machine.down");	
				}
				else if(error.indexOf("IO Exception opening socket")!= -1||error.indexOf("Server may be down")!= -1)
				{
					error = FormatUtil.getString("am.sybase.serverdown");	
				}

				else if(error.indexOf("java.net.ConnectException")!= -1 || error.indexOf("Could not create socket") != -1)
				{
					error = FormatUtil.getString("am.webclient.sybase.checkport");
				}
				else  if(error.indexOf("Attempt to locate entry in sysdatabases")!= -1)
				{
					error = FormatUtil.getString("am.webclient.sybase.checkdbname");	
				}
				else if(error.indexOf("Login failed")!= -1)
				{
					error = FormatUtil.getString("am.db2.authentication.wrong");	
				}
				else 
				{
					error = FormatUtil.getString("am.sybase.unabletoconnect");
				}
			}
			e.printStackTrace();
		}
		try
		{
			// The catalogue query runs only after a successful connection. It checks that the
			// login can read master..sysdatabases, not just log in.
			if(error == null && con!=null)
			{
				stmt = con.createStatement();
				String q1 = "select * from master..sysdatabases";
				rs = stmt.executeQuery(q1);
				if(rs.next())
				{
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			error = e.getMessage();
			exception = e.getMessage();
			if(error != null)
			{
				// Only permission failures are mapped to a resource key here. Any other query
				// error keeps the raw driver message as the error.
				if(error.indexOf("SQL1092")!= -1|| error.indexOf("SELECT permission denied")!= -1)
				{
					error = FormatUtil.getString("am.db2.authorized.failure");	
					exception = e.getMessage();
				}
			}
		}
		try
		{
			rs.close();
			stmt.close();
		}
		catch(Exception ex)
		{
			stmt=null;
			rs=null;
		}
		if(error == null)
		{
			toreturn.setProperty ("authentication", "passed");
			toreturn.setProperty ("error", "Authentication Details are correct");
		}
		else
		{
			toreturn.setProperty ("authentication", "failed");
			// error holds a resource key, which is resolved here. The raw exception text is
			// appended after an HTML line break for display.
			toreturn.setProperty ("error", FormatUtil.getString(error) + " <br>" + FormatUtil.getString("Error Message") + ":<br> " + exception);
			toreturn.setProperty("exception",exception);
		}
		try
		{
			con.close();
		}
		catch(Exception e)
		{
			con=null;
		}

		AMLog.debug("SYBASE : Authentication check "+ toreturn.getProperty("authentication")+" as "+ toreturn.getProperty("error")+" for SYBASE while using the URL "+url+" and the user name "+user);
		return toreturn;
	}


	/* 
	function name: deleteDataCollection()
	description: Deletes the Data collection for this resource .
	arguments : int resoureid, Properties p (which explains the collection details)
	return: boolean (whether it is successfull or not.)
	*/
	@Override
	public boolean deleteDataCollection(int resourceid, Properties p){

		TopoAPI tapi = null;
		AMConnectionPool.getInstance();
		// These property values are replaced by the AM_ManagedObject row. If no row exists, the
		// method returns false before anything is deleted.
		String resourcename = p.getProperty("RESOURCENAME");
		String type = p.getProperty("RESOURCETYPE");
		String configured = null;

		//Fetching details of the resource
		String resourcedetails = "select * from AM_ManagedObject where RESOURCEID="+resourceid;
		try{
			ResultSet rs = AMConnectionPool.executeQueryStmt(resourcedetails);
			if(rs.next()){
				resourcename = rs.getString("RESOURCENAME");
				type = rs.getString("TYPE");
				configured = rs.getString("DCSTARTED");
			}
			else{
				AMConnectionPool.closeStatement(rs);
				return false;
			}
			if(rs!=null){
				AMConnectionPool.closeStatement(rs);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}

		try{
			//API to delete resources added to managedobjects
			tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}

		//vector to retrieve ids of all the child resources associated with this resource.
		Vector v = new Vector();
		//Getting all the database under this instance whose ID is resourceid
		String dbquery="select AM_SYBASEDATABASEDETAILS.RESOURCEID from AM_SYBASEDATABASEDETAILS where AM_SYBASEDATABASEDETAILS.PARENTRESOURCEID="+resourceid;
		//Adding the ID of this instance and then the IDs of its databases to the Vector v
		v.add(String.valueOf(resourceid));

		try{

			ResultSet rs = AMConnectionPool.executeQueryStmt(dbquery);
			while(rs.next()){
				v.add(String.valueOf(rs.getInt(1)));
			}
			if(rs!=null){
				AMConnectionPool.closeStatement(rs);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
		try{
			// Removal from the data collection handler is skipped when no resource name is known.
			// A failure here does not stop the rest of the deletion.
			if(resourcename!=null){
				//Deleting application data collection and related tables.
				ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename,"SYBASE"); 
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Collected data is cleared only for resources whose collection was started, marked by
		// DCSTARTED=2 in ScheduleDataCollection.
		if(configured.equals("2")){			     
			try{
				//Deleting all the data from the tables.
				AMConnectionPool.executeUpdateStmt("delete from AM_SYBASEDETAILS where RESOURCEID="+resourceid+"");
				AMConnectionPool.executeUpdateStmt("delete from AM_SYBASECOMMANDPROCESSDETAILS where RESOURCEID="+resourceid+"");
				// Matches RESOURCEID against every id in v, which covers the instance and each of
				// its databases.
				AMConnectionPool.executeUpdateStmt("delete from AM_SYBASEDATABASEDETAILS where "+DataCollectionControllerUtil.getCondition("RESOURCEID",v)+"");
				AMConnectionPool.executeUpdateStmt("delete from AM_SYBASECONNECTIONDETAILS where RESOURCEID="+resourceid+"");
				AMConnectionPool.executeUpdateStmt("delete from AM_SYBASEMEMORYDETAILS where RESOURCEID="+resourceid+""); 
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		try{
			//Deleting application fetching the details of resoruce whose resource name is resourcename
			InetService mo =(InetService) tapi.getByName(resourcename);
			if(mo!=null)
				tapi.deleteObject(mo,false,false);
			// The result of deleteMO is the method's result. An exception in this block returns
			// false instead.
			return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),v,true);
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}

	public static void deleteChildDataCollection(Vector childIdVec){

		try{
			// Failures are only printed, and nothing is reported back to the caller.
			DataCollectionControllerUtil.deleteMO("000",childIdVec,true);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}


	/**
	method name : main()
	description: The main outer block of this method accepts arguments hostname , portno , database name , username and optionally password .
	connection is established by calling the getConnection() method in the DriverManager class.
	properties of the DriverManager class are set to ensure connection is not been waited upon for long.
	discovery and connection are checked using both the hostname and the ip address.
	 */
	//	OUTER BLOCK
	public static void main(String[] args)
	{
		try{
			// At least four arguments are required. The password is read only when exactly five
			// are given, and otherwise stays empty.
			if(args.length<4)   
			{
				System.out.println("\n The correct usage is <Script Name>  Database_Host_Name  Port_Number  Database_Name  Username  Password \n");//USAGE
				System.exit(0);
			}

			String hostname = args[0];
			String ip = args[0];
			String portno = args[1];
			String databasename = args[2];
			String username = args[3];
			String password = "";
			if(args.length == 5)
			{
				password = args[4];
			}

			Properties p = new Properties();
			p.put("user",username);
			p.put("password",password);
			// These properties match the encryption options used on the jConnect path in
			// CheckAuthentication.
			p.put("ENCRYPT_PASSWORD","true");
			p.put("JCE_PROVIDER_CLASS","org.bouncycastle.jce.provider.BouncyCastleProvider");

			Connection con = null;
			ResultSet rs = null;
			Statement stmt = null;

			boolean method_hostname = false;
			boolean method_hostip = false;
			//-----INNER BLOCK--------//
			//Inner BLOCK,hostname and ip's are initialised, finding the fully qualified name of the given host.
			try
			{
				// If resolution fails, the raw argument is kept as the host name, and the IP
				// lookup below uses it.
				hostname = InetAddress.getByName(args[0]).getCanonicalHostName();
			}
			catch(Exception e)
			{
				System.out.println("\n Problem in getting the fully qualified hostname name for host "+hostname+" \n");//HOSTNAME
				e.printStackTrace();
			}
			try
			{
				ip = InetAddress.getByName(hostname).getHostAddress();
			}
			catch(Exception e)
			{
				System.out.println("\n Problem in getting ip address for the host "+ip+" \n");//IP
				e.printStackTrace();
			}
			//Inner BLOCK checking that the jtds JDBC driver is available .
			try
			{                                                        	
				Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
			}
			catch(Exception e)
			{
				System.out.println("\n The class path for SYBASE jars are not properly set \n");
				System.exit(0);
			}
					
			// Both URLs are the same string. The two attempts differ only in the "servername"
			// property set before each connection.
			String url_hostname = "jdbc:jtds:sybase://:"+portno+"/"+ databasename+"";//++++++++++++JDBC  String+++++//
			String url_ip = "jdbc:jtds:sybase://:"+portno+"/"+ databasename +"" ;
        
			DiscoveryInfo discInfo = new DiscoveryInfo();
			discInfo.setTargetAddress(hostname);
			discInfo.setPortNo(Integer.parseInt(portno));
			SybaseDiscovery sybase = new SybaseDiscovery();
			long  start = System.currentTimeMillis();
			// Discovery is checked twice, first with the resolved host name and then with the IP
			// address, and each attempt is timed.
			if(sybase.checkResourceType(discInfo,Constants.socketTimeOut))
			{
				System.out.println("\n Discovery for database using hostname "+hostname+" and port number "+portno+" successfull after "+(System.currentTimeMillis()-start)+" ms \n");
			}
			else
			{
				System.out.println("\n Discovery for database using hostname "+hostname+" and port number "+portno+" failed after "+(System.currentTimeMillis()-start)+" ms \n");
			}

			discInfo.setTargetAddress(ip);
			start = System.currentTimeMillis();
			if(sybase.checkResourceType(discInfo,Constants.socketTimeOut))
			{
				System.out.println("\n Discovery for database using ip address "+ip+" and port number "+portno+" successfull after "+(System.currentTimeMillis()-start)+" ms \n");
			}
			else
			{
				System.out.println("\n Discovery for database using ip address "+ip+" and port number "+portno+" failed after "+(System.currentTimeMillis()-start)+" ms \n");
			}
			/*********************Connecting to the particular server or host*********************/	
			//the try block to be used to connect to establish connection using url strings and driver manager class .
			try
			{
				DriverManager.setLoginTimeout(Constants.socketTimeOut*10);
				p.put("servername",hostname);
				long t1 = System.currentTimeMillis();
				con = DriverManager.getConnection(url_hostname,p);
				long t2 = System.currentTimeMillis();
				method_hostname = true;
				System.out.println("\n Connection successfully established while using the url-> "+url_hostname+" and user "+username+" after "+(t2-t1)+" ms \n");//initial connection established to be seen

			}
			catch(Exception e)
			{
				System.out.println("\n Unable to connect to sybase server while using the url-> "+url_hostname+" and user "+username+" \n");
				e.printStackTrace();
			}
			//the try block to be used to connect to establish connectoin using url strings and driver manager  
			try
			{
				DriverManager.setLoginTimeout(Constants.socketTimeOut*10);
				p.put("servername",ip);
				long t1 = System.currentTimeMillis();
				// The second attempt replaces con, so the query below runs on whichever connection
				// was opened last.
				con = DriverManager.getConnection(url_ip,p);
				long t2 = System.currentTimeMillis();
				method_hostip = true;
				System.out.println("\n Connection successfully established while using the url-> "+url_ip+" and user "+username+" after "+(t2-t1)+" ms \n");

			}
			catch(Exception e)
			{
				System.out.println("\n Unable to connect to sybase server while using the url-> "+url_ip+" and user "+username+" \n");
				e.printStackTrace();
			} 
			// The query runs if either connection attempt succeeded.
			if(method_hostname || method_hostip)
			{	
				try
				{
					stmt = con.createStatement();
					long t1 = System.currentTimeMillis();
					rs = stmt.executeQuery("select * from master..sysdatabases");
					long t2 = System.currentTimeMillis();
					if(rs.next())
					{
						System.out.println("\n Query successfully executed after "+(t2-t1)+" ms \n");//select query 
					}
					rs.close();
					stmt.close();
					con.close();
				}
				catch(Exception e)
				{
					rs=null;
					stmt=null;
					// A close failure here is caught by the outer block and reported as a
					// connection error.
					con.close();
					System.out.println("\n Unable to execute query \n");
					e.printStackTrace();
				}
			}	
}	catch(Exception exp)//OUTER BLOCK
{
	System.out.println("\n Error occured while connecting to the database \n");
	exp.printStackTrace();
}
}
}
