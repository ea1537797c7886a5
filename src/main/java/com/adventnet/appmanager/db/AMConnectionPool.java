/*
 * Routes JDBC work to one of four static connection pools, chosen from the current thread's name:
 * names starting with "http" use one pool, archiving and data cleanup threads another, names
 * containing QuickSynch, FetchNow or NormalSynch a batch pool (only through getConnection and
 * getConnectionPool), and everything else the default pool from the NMS relational API.
 * getInstance builds missing pools and is first called by the static initializer when the class
 * loads. Failed statements pass their error text to handleErrors, which may repair MySQL tables,
 * re-run the statement, refresh the pools on a background thread, restart the service or mail an
 * alert.
 */
package com.adventnet.appmanager.db;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;
import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All the methods declared in this class are named the same as the methods
 * in the connection pool. This class is just a wrapper class
 * to redirect the calls to the appropriate connection pools,
 * chosen by the name of the calling thread.
 * 
*/
public class AMConnectionPool {
	
	/**
	 * Default connection pool, obtained from the NMS relational API
	 */
	private static ConnectionPool cp = null;
	private static int qryindex = 0;
	/**
	 * Checked and set by handleErrors around its error-134 repair loop, so a second failing query
	 * skips that loop while the flag is up.
	 */
	private static boolean repairinProgress = false;
	/**
	 * Connection pool for webclient (http) threads
	 */
	private static ConnectionPool cp1 = null;
	/**
	 * Connection pool for archiving and data cleanup threads
	 */
	private static ConnectionPool cp2 = null;
	/**
	 * Pool for threads whose names contain QuickSynch, FetchNow or NormalSynch.
	 */
	private static ConnectionPool batchcp = null;
	/**
	 * Overwritten with the configured database name in getInstance; handleErrors reads the system
	 * property am.dbserver.type instead.
	 */
	private static String dbserver = "mysql";
	/**
	 * Created only on the getInstance branch that first sets cp, and null until then.
	 */
	private static Logger logger;
	/**
	 * Counts http-thread queries logged while Constants.trackQuery is on; getQueryCount,
	 * startTracking and stopTracking reset it.
	 */
	private static int trackcount = 0;
	/**
	 * Volatile so isRefreshInProgress sees the flag set or cleared by whichever thread is running
	 * refreshConnectionPool.
	 */
	private static volatile boolean refreshInProgress = false;
	/**
	 * Counts closed-statement and invalid-state errors; handleErrors refreshes the pools once it
	 * passes 10, and a finished refresh sets it back to 0.
	 */
	private static int invalidStateCount = 0;
	/**
	 * Time of the last transaction-log-full mail; another mail goes out only when the current hour
	 * of day differs from this time's hour.
	 */
	private static long transactionLogFullTime = 0l;
	private static AMConnectionPool instance;
	
	static {
		// The pools are built before instance is assigned, so this first call returns null and its
		// result is ignored.
		try {
			getInstance();
		}catch(Exception exc){
			exc.printStackTrace();
		}
		instance = new AMConnectionPool();
	}
	
	/**
	 * Reads the URL, user, password and driver from conf/database_params.conf under user.dir, and
	 * creates each pool only if its field is still null, so a later call after a partial failure
	 * fills only the gaps. A user or password that is null or the text "null" becomes an empty
	 * string. Exceptions are printed and instance is returned anyway.
	 */
	public static AMConnectionPool getInstance() {
		try {
			// batchcp is not part of this check, so it is built only when one of the other three
			// pools is missing.
			if(cp == null || cp1 == null || cp2 == null)
			{
				String swissqlconf = System.getProperty("user.dir")+File.separator+"conf"+File.separator+"database_params.conf";
		        
		        DBParamsParser dbpp = DBParamsParser.getInstance(new File(swissqlconf));
		        String mysqlurl   = dbpp.getURL();
				String username	= dbpp.getUserName();
				String password	= dbpp.getPassword();
				String drivername = dbpp.getDriverName();
				dbserver	= dbpp.getDatabaseName();
				if (username == null || username.equalsIgnoreCase("null")){
					username = "";
				}		
				if (password == null || password.equalsIgnoreCase("null")){
					password = "";
				}
				if(cp1 == null)
				{
					// The http pool's last numeric argument is 15 on an admin server and 10
					// otherwise.
					if(EnterpriseUtil.isAdminServer()){
						cp1 = new ConnectionPool(mysqlurl,username, password, drivername, false, 0, 15, null);
					}
					else{
						cp1 = new ConnectionPool(mysqlurl,username, password, drivername, false, 0, 10, null);
					}
					cp1.startConnectionMaintainer("select count(*) from ManagedObject");
				}
				
				if(cp2 == null)
				{
					cp2 = new ConnectionPool(mysqlurl,username, password, drivername, false, 0, 6, null);
					cp2.startConnectionMaintainer("select count(*) from ManagedObject");
				}
				
				if(batchcp == null)
				{
					batchcp = new ConnectionPool(mysqlurl,username, password, drivername, false, 0, 10, null);
					batchcp.startConnectionMaintainer("select count(*) from ManagedObject");
				}
				
				if(cp==null){
					// The default pool comes from the NMS relational API rather than from the
					// config file values read above.
					cp = NmsUtil.relapi.getConnectionPool();
					try {
						logger = Logger.getLogger(AMConnectionPool.class.getName());
						String logDir = System.getProperty("user.dir")+File.separator +".."+ File.separator+"logs"+File.separator;
						
						// For the OEM product name tested here the log directory is
						// Constants.logsDirectory instead of the logs folder beside user.dir.
						if((OEMUtil.getOEMString("product.name")!=null) && (OEMUtil.getOEMString("product.name").equalsIgnoreCase("IT360")))
						{
							logDir = Constants.logsDirectory;
						}
						
						// "%u" and "%g" in the pattern are the handler's unique and generation
						// numbers; files rotate at 1,000,000 bytes over 10 files, appending to
						// existing ones.
						FileHandler fh = new FileHandler(logDir+"swissql%u%g.log", 1000000, 10, true);
						fh.setFormatter(new SimpleFormatter());
						logger.addHandler(fh);
						logger.setUseParentHandlers(false); //do not use root file handler	
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return instance;
	}
	
	/*********************	Methods in Connection pool  ***************************/
	
	public static ResultSet executeQueryStmt(String qry,boolean swissql) throws SQLException {
		return executeQueryStmt(qry);
	}
	
	public static int executeUpdateStmt(String qry,boolean swissql) throws SQLException {
		return executeUpdateStmt(qry);
	}
	
	
	/**
	 * The result set is scroll-insensitive and read-only, and its statement stays open with it, so
	 * callers release both through closeResultSet or closeStatement. Batch-named threads land on
	 * the default pool here, because this routing checks only the http and archiving or cleanup
	 * names. An SQLException is rethrown unless handleErrors hands back a result set from a
	 * re-run; any other Exception is rethrown as an SQLException carrying only its message; an
	 * Error ends in a null return.
	 */
	public static ResultSet executeQueryStmt(String qry) throws SQLException {
		String name = Thread.currentThread().getName();
		Connection con=null,con1=null, con2 = null;
		long start = System.currentTimeMillis();
		ResultSet rs = null;
		Statement stmt = null;
		try {
			if(name.startsWith("http"))
			{
				// Timing is kept only for the trackQuery log; the slow-query check below uses
				// start.
				long starttime = System.currentTimeMillis();
				if(Constants.trackQuery){
					trackcount++;
					logger.log(Level.SEVERE, "[ URI  " + name + " ] [ COUNT  " + trackcount + " ]" +"\n  " + qry);
				}
				con = cp1.getConnection();
				stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
				rs = stmt.executeQuery(qry); 
				if(Constants.trackQuery){
					logger.log(Level.SEVERE, "[Query End TimeTaken ]" + "  " + (System.currentTimeMillis() - starttime) + "\n");
				}
			}
			else if(name.startsWith("Archiving") || (name.indexOf("DataCleanUpProcess") != -1))
			{
				con2 = cp2.getConnection();
				stmt = con2.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
				rs = stmt.executeQuery(qry); 
			}
			else
			{
				con1 = cp.getConnection();
				stmt = con1.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
				rs = stmt.executeQuery(qry);
			}
			try{
				// Anything over one minute is logged, e.g. 75,000 ms is logged and 59,000 ms is
				// not; a failure to log is only debug-logged so it cannot mask the result.
				long qrytime = System.currentTimeMillis() - start;
				if(qrytime > 60000L)
				{
					Constants.logDiagnosticInfo(new Date()+" AMConnectionPool.executeQueryStmt - Query : "+qry+" took "+qrytime+" ms. Thread Name : "+name);
				}
			}catch(Exception exc){
				AMLog.debug("Unable to log slow query "+exc.getMessage());
			}
			return rs;
		} catch(SQLException s)
		{
			// The statement is closed only on failure; on success it must stay open because the
			// returned result set depends on it.
			try { if(stmt != null) stmt.close(); } catch(Exception e) {}
			String message = s.getMessage();
			StartUtil.printStr("AMConnectionPool : Error while executing query "+qry+". Error Message : "+message);
			// Duplicate-key errors, and errors with no message, skip the severe log but still go
			// to handleErrors.
			if(message != null && message.indexOf("Cannot insert duplicate key") == -1 && message.indexOf("Duplicate key") == -1)
			{
				logger.log(Level.SEVERE,"[SQL ERROR] "+qry,s);
			}
			// isDML is false, so a re-run inside handleErrors executes the text as a query and may
			// return a fresh result set.
			ResultSet result = handleErrors(qry,message,false);
			if(result != null)
			{
				return result;
			}
			throw s;
		}
		catch (Exception ex) 
		{
			String message = ex.getMessage();
			StartUtil.printStr("AMConnectionPool : Error while executing query : "+qry+". Error Message : "+message);
			logger.log(Level.SEVERE,"[NMS STORAGE : SQL ERROR] "+qry,ex);
			ResultSet result = handleErrors(qry,message,false);
			if(result != null)
			{
				return result;
			}
			ex.printStackTrace();
			throw new SQLException(ex.getMessage());
		}
		catch (Throwable exc) 
		{
			exc.printStackTrace();
			String message = exc.getMessage();
			StartUtil.printStr("AMConnectionPool : Error while executing query : "+qry+". Error Message : "+message);
			if(message != null && message.indexOf("Cannot insert duplicate key") == -1 && message.indexOf("Duplicate key") == -1)
			{
				logger.log(Level.SEVERE,"[SQL ERROR] "+qry,exc);
			}
			// The re-run result is discarded here and null is returned below.
			handleErrors(qry,message,false);
		}
		return null;
	}
	/**
	 * Unlike executeQueryStmt, this routes through getConnection, so batch-named threads use the
	 * batch pool; the statement is closed in the finally block whatever executeUpdate does. On an
	 * Exception, handleErrors may re-run the update (isDML is true), yet an SQLException is thrown
	 * regardless; an Error returns -1.
	 */
	public static int executeUpdateStmt(String qry) throws SQLException {
		String name = Thread.currentThread().getName();
		int i=0;
		try {
			long start = System.currentTimeMillis();
			Statement stmt = getConnection().createStatement();
			try {
				i = stmt.executeUpdate(qry);
			} finally {
				try { stmt.close(); } catch(Exception e) {}
			}
			try{
				long qrytime = System.currentTimeMillis() - start;
				if(qrytime > 60000L)
				{
					Constants.logDiagnosticInfo(new Date()+" AMConnectionPool.executeUpdateStmt - Query : "+qry+" took "+qrytime+" ms. Thread Name : "+name);
				}
			}catch(Exception exc){
				AMLog.debug("Unable to log slow query "+exc.getMessage());
			}
			return i;
		}catch(Exception s)
		{
			String message = s.getMessage(); 
			if(message != null && message.indexOf("Cannot insert duplicate key") == -1 && message.indexOf("Duplicate key") == -1)
			{
				s.printStackTrace();
				logger.log(Level.SEVERE,"[SQL ERROR ] "+qry,s);
			}
			handleErrors(qry,message,true);
			throw new SQLException(message);
		}
		catch(Throwable exc) 
		{
			exc.printStackTrace();
			String message = exc.getMessage();
			if(message != null && message.indexOf("Cannot insert duplicate key") == -1 && message.indexOf("Duplicate key") == -1)
			{
				logger.log(Level.SEVERE,"[SQL ERROR] "+qry,exc);
			}
		}
		return -1;
	}
	
	
	/**
	 * Checks run in order: http, then archiving or cleanup, then the batch names, then the default
	 * pool. For example a thread named "Worker-FetchNow-3" matches the pattern and gets the batch
	 * pool. Any exception, including one from a null thread name reaching matches, falls back to
	 * the default pool.
	 */
	public  static Connection getConnection() {
		Connection con=null;
		try {
			String name = Thread.currentThread().getName();
			if(name != null && name.startsWith("http"))
			{
				con = cp1.getConnection();
			}
			else if(name != null && (name.startsWith("Archiving") || (name.indexOf("DataCleanUpProcess") != -1)))
			{
				con = cp2.getConnection();
			}
			else if(name.matches("^.*?(QuickSynch|FetchNow|NormalSynch).*$"))
			{
				con = batchcp.getConnection();
			}
			else
			{
				con = cp.getConnection();
			}
		} catch(Exception e) {
			con = cp.getConnection();
			e.printStackTrace();
		}
		return con;
	}
	
	/**
	 * Same routing as getConnection but returns the pool itself; a null name or a name matching
	 * nothing yields cp.
	 */
	public static ConnectionPool getConnectionPool() {
		try {
			String name = Thread.currentThread().getName();
			if(name != null && name.startsWith("http"))
			{
				return cp1;
			}
			else if(name != null && (name.startsWith("Archiving") || (name.indexOf("DataCleanUpProcess") != -1)))
			{
				return cp2;
			}
			else if(name != null && name.matches("^.*?(QuickSynch|FetchNow|NormalSynch).*$"))
			{
				return batchcp;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return cp;
	}
	
	/**
	 * These pool-level calls follow the thread's pool, while the prepared-statement-id and
	 * metadata calls below always use the default pool.
	 */
	public static int[] executeBatch(PreparedStatement pt) throws NmsStorageException,UserTransactionException {
		return getConnectionPool().executeBatch(pt);
	}
	
	public static PreparedStatement getPreparedStatement(String qry) throws NmsStorageException,UserTransactionException {
		return getConnectionPool().getPreparedStatement(qry);
	}
	
	public static ResultSet executeQuery(PreparedStatement ps) throws NmsStorageException,UserTransactionException {
		return getConnectionPool().executeQuery(ps);
	}
	
	public static Statement query (String qry,boolean boo) throws NmsStorageException,UserTransactionException {
		return getConnectionPool().query(qry,boo);
	}
	
	public static int getPreparedStatementID(String qry) {
		return cp.getPreparedStatementID(qry);
	}
	public static PreparedStatementWrapper fetchPreparedStatement (int pos) {
		return cp.fetchPreparedStatement(pos);
	}
	public static void returnPreparedStatement (PreparedStatementWrapper psw){
		cp.returnPreparedStatement(psw);
	}
	public static DatabaseMetaData getMetaData() throws SQLException,UserTransactionException{
		return cp.getMetaData();
	}
	
	
	/**
	 * Builds the default pool from the given parameters only when none exists; setting cp here
	 * keeps getInstance from taking it from the NMS API. Either way getInstance then creates any
	 * other missing pools.
	 */
	public static AMConnectionPool getNewConnectionPool(String url,String username,String password,String driverName) throws NmsStorageException{
		if(cp==null){
			cp = new ConnectionPool(url,username, password, driverName);
			cp.createConnection(0,1);
			cp.startConnectionMaintainer("select count(*) from ManagedObject");
			return getInstance();
		}
		else{
			System.out.println("AMConnectionPool : New connection Called. Should be called only if not inside NMS.");
			return getInstance();
		}
	}
	/**
	 * Only one caller runs a refresh at a time; others return at once without waiting. The work
	 * runs on a separate thread that this method joins in one-second steps, so a hung refresh can
	 * be noticed. After 20 minutes (1,200,000 ms) it mails an alert and asks for a service restart
	 * once, then keeps waiting for the thread to end.
	 */
	public static void refreshConnectionPool() {
		// Check and set happen under the class lock so two failing threads cannot both start a
		// refresh; the flag is cleared in the finally block so a failed refresh does not block
		// later ones.
		synchronized(AMConnectionPool.class)
		{
			if(refreshInProgress)
			{
				return;
			}
			refreshInProgress = true;
		}
		try
		{
			long start = System.currentTimeMillis();
			StartUtil.printStr("AMConnectionPool : REFRESHING CONNECTIONS started");
			Thread t = new Thread(new refreshDBConnection());
			t.setName("AMConnectionPool-refreshConnectionPool-"+new Date(System.currentTimeMillis()).toString());
			t.start();
			boolean restartRequested = false;
			while(t.isAlive())
			{
				t.join(1000);
				if(System.currentTimeMillis() - start > 1200000L) // loop upto maximum 20 minutes
				{
					if(t.isAlive() && !restartRequested)
					{
					    // restartRequested keeps the mail and restart to once per refresh even
					    // though the loop continues every second.
					    restartRequested = true;
					    StartUtil.printStr("AMConnectionPool : REFRESHING CONNECTIONS not completed after 20 minutes. So restarting APM");
					    Constants.sendMonitorErrorMail(FormatUtil.getString("am.monitorerror.restart.mail"),0,null,null,null); // No I18N
                        restartAM();
					}
				}
			}
			// Reached only after the refresh thread has ended, so the invalid-state counter starts
			// over on rebuilt pools.
			invalidStateCount = 0;
			StartUtil.printStr("AMConnectionPool : REFRESHING CONNECTIONS completed after "+(System.currentTimeMillis() - start)+" ms");
		}
		catch(Exception exc)
		{
			StartUtil.printStr("AMConnectionPool : Error occurred while REFRESHING CONNECTIONS. Error Message : "+exc.getMessage());
			exc.printStackTrace();
		}
		finally
		{
			refreshInProgress = false;
		}
	}
	
    private static void restartAM() {
    	SWMgmtUtil.restartService();
	}

	/**
	 * Opens and closes one direct connection with the MySQL driver, bypassing every pool, and
	 * reports whether that worked; any failure, including a missing driver class, gives false. It
	 * locks the class monitor, the same one refreshConnectionPool uses for its flag.
	 */
	private synchronized static boolean isMysqlStable() {
    	boolean convalid = true;
    	try {
			String swissqlconf = System.getProperty("user.dir")+File.separator+"conf"+File.separator+"database_params.conf";
			DBParamsParser dbpp = null;
			
			dbpp = DBParamsParser.getInstance(new File(swissqlconf));
			String mysqlurl   = dbpp.getURL();
			String username	= dbpp.getUserName();
			String password	= dbpp.getPassword();
    		
			if (username == null || username.equalsIgnoreCase("null")){
				username = "";
			}
			if (password == null || password.equalsIgnoreCase("null")){
				password = "";
			}
		    Class.forName( "org.gjt.mm.mysql.Driver" );
		    Connection con = DriverManager.getConnection(mysqlurl,username,password);
		    try {
				if(con != null)
				{
					con.close();
				}
			} catch (Exception e) {}	
    	} catch(Exception exc) {
    		exc.printStackTrace();
    		convalid = false;
    	}
		return convalid;
	}

	/**
	 * Matches the error text to decide on recovery and always returns null unless it re-runs a
	 * query. Messages pointing to damaged MySQL tables lead to a repair and one re-run on a fresh
	 * connection. Of the connection-level checks that follow, only the first match acts.
	 * Exceptions from the recovery itself are printed and swallowed.
	 */
	private static ResultSet handleErrors(String qry,String message,boolean isDML) {
		AMLog.debug("AMConnectionPool : handleErrors Query : "+qry +", Error : "+message);
		try{
			if("mysql".equalsIgnoreCase(System.getProperty("am.dbserver.type")))
			{
				if(message!=null && (message.indexOf("Can't open file") != -1 || message.indexOf(".MYI") != -1 || message.indexOf("crash") != -1 || checkErrorCode(message)))
				{
					// Error 134 repairs every table RepairTables reports corrupted; other matches
					// pass the whole message to RepairTable with false.
					if(message != null && message.indexOf("Got error 134 from storage engine") != -1)
					{
						Vector corruptedtables = RepairTables.getCorruptedTables();
						if(corruptedtables.size() > 0)
							{
								for(int i=0;i<corruptedtables.size();i++)
								{
									RepairTables.RepairTable((String) corruptedtables.get(i),true);
								}
							}
					}
					else
					{
						RepairTables.RepairTable(message,false);
					}
					// After repair the statement is re-run once: text starting with "select"
					// returns an open result set, anything else is executed as an update and null
					// is returned.
					if(qry.toLowerCase().startsWith("select"))
						return getConnection().createStatement().executeQuery(qry);
					else
					{
						Statement stmt = getConnection().createStatement();
						try { stmt.executeUpdate(qry); } finally { stmt.close(); }
					}
					return null;
				}
				// delete the temp file MySQL failed to create/write
				String tempfilefailmsg = "Can't create/write to file ";
				if(message!=null && message.indexOf(tempfilefailmsg) != -1){
					List matchList = new ArrayList();

					// The substring starts at "Can't" and drops the message's last character. For
					// the text "Can't create/write to file '/tmp/x.MYD' (Errcode: 28)" the tokens
					// are "Can", "'t create/write to file '", "/tmp/x.MYD", "(Errcode:" and "28",
					// because the apostrophe in "Can't" opens a quoted token; item 2 is the path.
					message = message.substring(message.indexOf("Can't"), message.length()-1);
					Pattern errpattern = Pattern.compile("[^\\s\"']+|\"([^\"]*)\"|'([^']*)'");
					Matcher match = errpattern.matcher(message);
					boolean result = match.find();
					while(result) {
						matchList.add(match.group());
						result = match.find();
					}		
					String filename = null;
					if(matchList.size()>2){
						filename = (String)matchList.get(2);
					}
					String apmhome = System.getProperty("webnms.rootdir");
					File deltempfile = new File(filename);
					// A path not found as given is tried relative to mysql/bin under
					// webnms.rootdir.
					if(!deltempfile.exists()){
						deltempfile = new File(apmhome+File.separator+"mysql"+File.separator+"bin"+File.separator+filename );
					}
					deltempfile.delete();
					AMLog.debug(" The temp file "+ apmhome + File.separator + "mysql" + File.separator + "bin"+ filename +  " is deleted");
				}
				if(message != null && !repairinProgress && message.indexOf("Got error 134 from storage engine") != -1)
				{
					repairinProgress = true;
					Vector corruptedtables = RepairTables.getCorruptedTables();
					if(corruptedtables.size() > 0)
					{
						for(int i=0;i<corruptedtables.size();i++)
						{
							RepairTables.RepairTable((String) corruptedtables.get(i),true);
						}
					}
					repairinProgress = false;
				}
			}
			// A message containing java.io.EOFException gets one re-run on a connection from the
			// thread's pool, as an update or a query depending on isDML.
			if(message !=null && (message.indexOf("java.io.EOFException") != -1)){
				if(isDML){
					Statement stmt = getConnectionPool().getConnection().createStatement();
					try { stmt.executeUpdate(qry); } finally { stmt.close(); }
					return null;
				}
				else{
					return getConnectionPool().getConnection().createStatement().executeQuery(qry);	
				}					
			}
			else if(Constants.isDBRefreshEnabled && (message != null && message.indexOf("Communication link failure") != -1))
			{
				// For MySQL a restart is requested first if a direct connection cannot be opened,
				// then the pools are refreshed.
				if("mysql".equalsIgnoreCase(System.getProperty("am.dbserver.type")) && !isMysqlStable())
				{
					restartAM();
				}
				refreshConnectionPool();
			}
			else if("pgsql".equalsIgnoreCase(System.getProperty("am.dbserver.type")) && message!=null && (message.indexOf("I/O error occured") != -1 || message.indexOf("connection has been closed")!=-1))
			{
				refreshConnectionPool();
			}
			else if(message != null && (message.indexOf("Connection object is closed") != -1 || message.indexOf("Connection reset") != -1))
			{
				refreshConnectionPool();
			}
			else if(message != null && (message.indexOf("No operations allowed after statement closed") != -1 || message.indexOf("Statement object is closed") != -1 || message.indexOf("Invalid state") != -1))
			{
			AMLog.debug("AMConnectionPool : Inside handleErrors===>invalidStateCount="+invalidStateCount);
				// Starting from 0, the first 11 such errors only raise the count to 11 and the
				// 12th triggers a refresh. If that refresh is skipped because another is running,
				// the count stays at 11, so the next error tries again.
				if(invalidStateCount > 10)
				{
					refreshConnectionPool();
				}
				else
				{
					invalidStateCount++;
				}
			}
			// Checked on its own, whatever branch above matched.
			if(Constants.isDBRefreshEnabled && message != null && message.indexOf("Attempted reconnect 3 times") != -1 && "mysql".equalsIgnoreCase(System.getProperty("am.dbserver.type")))
			{
				if(!isMysqlStable())
				{
					restartAM();
				}
			}
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(transactionLogFullTime);
			// Mails at most once per hour of day, e.g. a mail at 14:05 blocks another at 14:50 but
			// not at 15:01; the same hour on a later day is blocked too.
			if("mssql".equalsIgnoreCase(System.getProperty("am.dbserver.type")) && message != null && message.indexOf("transaction log") != -1 && message.indexOf("full") != -1 && cal.get(Calendar.HOUR_OF_DAY) != Calendar.getInstance().get(Calendar.HOUR_OF_DAY))
			{
				transactionLogFullTime = System.currentTimeMillis();
				Constants.sendMonitorErrorMail(FormatUtil.getString("am.monitorerror.transactionLogFull.mail",new String[]{message}),0,null,null,null);
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Body of the refresh thread; exceptions are printed so the thread ends and the wait loop in
	 * refreshConnectionPool can finish.
	 */
	static class refreshDBConnection implements Runnable
	{
		public void run()
		{
			try
			{
				AMConnectionBreakHandlerImpl conbreak = new AMConnectionBreakHandlerImpl();
				conbreak.handleConnectionFail();
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
		}
	}
	
	public static void closePreparedStatement(PreparedStatement ps)
	{
		try
		{
			if(ps != null)
			{
				ps.close();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Closing the statement under the result set also closes the result set under JDBC rules.
	 */
	public static void closeStatement(ResultSet rs)
	{
		try
		{
			if(rs != null)
			{
				rs.getStatement().close();
			}
		}
		catch(Exception e){}
	}
	
    /**
     * For a prepared statement only the result set is closed, leaving the statement for reuse; any
     * other statement is closed through closeStatement.
     */
    public static void closeResultSet(ResultSet rs) {
        try {
            if (rs != null) {
                if (rs.getStatement() instanceof PreparedStatement) {
                    rs.close();
                }
                else {
                    closeStatement(rs);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Matches MySQL's table errors as its messages give them, "Got error 145 from storage engine"
     * or "(errno: 145)"; the same digits elsewhere, such as "1270" or "127.0.0.1", do not match.
     */
    private static boolean checkErrorCode(String msg)
    {
        String[] errorCodesToBeRepaired = {"126","127","134","144","145"};
        for(String errorCode : errorCodesToBeRepaired)
        {
            if (Pattern.compile("(error|errno:) " + errorCode + "\\b").matcher(msg).find()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Starting and stopping only reset the counter; logging itself is switched by
     * Constants.trackQuery.
     */
    public static void startTracking() {
    	trackcount = 0;
    }
    
    public static void stopTracking() {
    	trackcount = 0;
    }
    
    /**
     * Returns the count and resets it, e.g. after 7 tracked queries it returns "7" and the next
     * call returns "0" if none ran since.
     */
    public static String getQueryCount() {
    	int tempCount = trackcount;
    	trackcount = 0;
    	return tempCount+"";
    }
    
    public static boolean isRefreshInProgress()
	{
		return refreshInProgress;
	}
}
