/*
 * Creates a SQL Server database over jTDS from eight positional arguments: host, port, database
 * name, user, password, authentication mode, force-encryption flag and an optional instance name.
 * Progress goes to logs/changedbserver.log under the working directory, and the result is the
 * process exit code: 0 success, 1 bad arguments, driver or other error, 2 Windows user without
 * domain, 3 host wrong or unreachable, 4 port refused, 5 other connection error, 6 login failed, 7
 * wrong instance, 8 no create permission, 9 database exists, 10 other create error, 11 encryption
 * problem. Steps run in order: parse arguments, build the URL, probe the socket, connect, create
 * the database.
 */
package com.adventnet.appmanager.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Properties;

/**
 * This class is invoked by the installshield while installing to 
 * create the database in the MsSQL server
 */
public class ChangeDBServer {
	
	public static void main(String[] args){
		Connection con  			= null;
		Driver driver      			= null;
		Statement stmt				= null;
		String hostname 			= "localhost";
		int portno      			= 1433;
		String databasename 		= "MESQLDBM";
		String username 			= "sa";
		String userWithDomainName	= "sa";
		String password 			= "";
		String authentication 		= "sql";
		String instancename  		= "";
		String url 					= "";
		String forceEncryption      = null;
		Properties connProps 		= new Properties(); 
		PrintWriter log 			= null;
		try
		{
			// The logs folder must already exist; FileOutputStream without append overwrites the
			// log on each run.
			String logfile = System.getProperty("user.dir")+File.separator+"logs"+File.separator+"changedbserver.log";
			log = new PrintWriter(new FileOutputStream(logfile),true);
			log.println(getTimeStamp()+"Calling from Install Shield");
			log.println(getTimeStamp()+"Arguements Provided :");
			for(int i =0 ; i< args.length ; i++){
				// Index 4 is the password, so it is masked.
				log.println(getTimeStamp()+"args "+(i+1)+" "+((i==4)?"*****":args[i]));
			}
			// Fewer than seven arguments exits 1; the instance name is read only when exactly
			// eight are given.
			if(args.length < 7){
				log.println(getTimeStamp()+"Incorrect number of arguements passed");
				System.exit(1);
			}
			hostname = args [0];
			try{
                           // A non-numeric port keeps the default 1433.
                           portno = Integer.parseInt(args[1]);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
			databasename = args[2];
			username = args[3];
			userWithDomainName = args[3];
			password = args[4];
			authentication = args[5];
			// "true" in any case requests SSL with the jTDS value "request"; anything else leaves
			// the ssl property unset.
			forceEncryption= Boolean.valueOf( args[6] ).booleanValue()?"request":null;
			// The placeholder "--Named Instance--" means the default instance, which connects by
			// port.
			if(args.length == 8 && !(args[7].trim().equals("--Named Instance--"))){
				instancename = args[7];
			}else if(args.length == 8 && args[7].trim().equals("--Named Instance--")){
				log.println(getTimeStamp()+"Default Instance Name ");
			}
			if(authentication.equalsIgnoreCase("Windows")){
				String domainName = "";
				// Splits at the first backslash: "CORP\admin" gives domain "CORP" and user
				// "admin", and enables NTLMv2.
				if(username.indexOf("\\") != -1){
					int beginIndex = userWithDomainName.indexOf("\\");
					username = userWithDomainName.substring(beginIndex+1, userWithDomainName.length());
					domainName = userWithDomainName.substring(0,beginIndex);
					connProps.put("useNTLMv2","true");
				}else{
					log.println(getTimeStamp()+"For Windows based authentication for SQL server, you have to provide the username as DomainName\\UserName");
					System.exit(2);
				}
				
				if(args.length == 8 && !(args[7].trim().equals("--Named Instance--"))){
					url = "jdbc:jtds:sqlserver://"+hostname+"/master;instance="+instancename+";domain="+domainName;
				}else{
					url = "jdbc:jtds:sqlserver://"+hostname+":"+portno+"/master;domain="+domainName;
				}
			}else{
				if(args.length == 8 && !(args[7].trim().equals("--Named Instance--"))){
					url = "jdbc:jtds:sqlserver://"+hostname+"/master;instance="+instancename;
				}else{
					url = "jdbc:jtds:sqlserver://"+hostname+":"+portno+"/master";
				}
			}
			
			
			// Using named instance, the port need not be given and the jTDS driver picks the right port to connect.
			// Included the code below for test SQL server connection
			if(!(args.length == 8 && !(args[7].trim().equals("--Named Instance--")))){
				try {
					// Opens and closes a plain socket only to check reachability, before any login
					// is tried.
					new Socket(hostname,portno).close();
					log.println(getTimeStamp()+"Socket Test : Connected with host "+hostname+" in port "+portno);
				}catch (UnknownHostException uhe)
				{
					log.println(getTimeStamp()+"Socket Test : The SQL Server Hostname/Ip provided : "+hostname+" is wrong");
					log.println(uhe);
					System.exit(3);
				}catch(NoRouteToHostException nrhe){
					log.println(getTimeStamp()+"Socket Test : Unable to reach the SQL Server Host "+hostname);
					log.println(nrhe);
					System.exit(3);
				}catch(ConnectException ce){
					log.println(getTimeStamp()+"Socket Test : Unable to connect to the port "+portno+" in server "+hostname);
					log.println(ce);
					System.exit(4);
				}catch(Exception e){
					log.println(getTimeStamp()+"Socket Test : Unable to connect to the SQL Server. Check the details provided. Error : "+e.getMessage());
					log.println(e);
					System.exit(5);
				}
			}
			
			// After testing the Socket Connection, try to connect to the SQL server
			// using the jTDS driver for MsSQL DB
			try{
				// The driver is loaded reflectively, so a missing jar ends here with exit 1.
				Class c = Class.forName("net.sourceforge.jtds.jdbc.Driver");
				driver = (Driver)c.newInstance();
			}catch(Exception e){
				log.println(getTimeStamp()+"The class path for MsSQL jars are not properly set");
				System.exit(1);
			}
			
			connProps.put("user",username);
			connProps.put("password",password);
			// Both timeouts are 30, matching the DriverManager login timeout set below.
			connProps.setProperty( "socketTimeout","30" );
			connProps.setProperty( "loginTimeout","30" );
			if( forceEncryption != null ){
				connProps.setProperty( "ssl",forceEncryption );
			}
			try{
				DriverManager.setLoginTimeout( 30 );
				con = driver.connect(url,connProps);
				
			}catch(Exception e){
				log.println(e);
				String error = e.getMessage();
                                
                                /*
                                 * A failed ssl handshake with the request option is reported by jTDS
                                 * as a closed connection, so that case is handled separately.
                                 */
				if(error != null && error.indexOf("I/O Error: DB server closed connection")==-1){
					if(error.indexOf("Network error IOException")!=-1){
						log.println(getTimeStamp()+"jTDS : Unable to connect to the port "+portno+" in server "+hostname);
						System.exit(4);
					}else if(error.indexOf("Unknown server")!=-1){
						log.println(getTimeStamp()+"jTDS : The SQL Server Hostname/Ip provided : "+hostname+" is wrong");
						System.exit(3);
					}else if(error.indexOf("Login failed")!=-1){
						log.println(getTimeStamp()+"jTDS : The given Username or Password is wrong. Please configure with correct values");
						System.exit(6);
					}else if(error.indexOf("no instance named")!=-1){
						log.println(getTimeStamp()+"jTDS : The instance name provided : "+instancename+" is wrong. Please configure with correct values");
						System.exit(7);
					}else{
						log.println(getTimeStamp()+"jTDS : Unable to connect to the SQL Server. Check the configurations provided. Error : "+error);
						System.exit(5);
					}
				}
                                else{
                                    log.println(getTimeStamp()+"jTDS : Unable to connect to the SQL Server, Please verify force encryption option. Error : "+error);
                                    System.exit(11);
                                }
			}
			
			// Create the database
			try{
				stmt = con.createStatement();
				// The database name is placed into the statement as given.
				stmt.executeUpdate("create database "+databasename);
			}catch(Exception e){
				log.println(e);
				String error = e.getMessage();
				if(error.indexOf("permission denied") != -1){
					log.println(getTimeStamp()+"jTDS : Unable to create database : "+databasename+". The user "+username+" does not have privileges for creating a database");
					System.exit(8);
				}else if(error.indexOf("already exists")!=-1){
					log.println(getTimeStamp()+"The database : "+databasename+" already exists. So using the same database name");
					System.exit(9);
				}else{
					log.println(getTimeStamp()+"jTDS : Unable to create database : "+databasename+" Error : "+error);
					System.exit(10);
				}
			}finally{
				try{
					if(stmt!=null){
						stmt.close();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}


		}catch(Exception exp){
			exp.printStackTrace();
			log.println(getTimeStamp()+"Error occured in program");
			log.println(exp);
			System.exit(1);
		}finally{
			try{
				if(con!=null){
					con.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		System.exit(0);
	}

	/**
	 * Method to get the system time
	 * @return the time as string
	 */
	public static String getTimeStamp()
	{
		// Fields are not zero-padded (minute 7 prints as "7"), and the trailing space separates
		// the stamp from the message.
		String[] Months = {"Jan","Feb","Mar","Apr","May","Jun","Jul",
				"Aug","Sep","Oct","Nov","Dec"};

		Calendar rightNow = Calendar.getInstance();
		String timeStr =  rightNow.get(Calendar.DAY_OF_MONTH )+" "+
		Months[rightNow.get(Calendar.MONTH)] + " "+
		rightNow.get(Calendar.YEAR) +" "+
		rightNow.get(Calendar.HOUR_OF_DAY)+":"+
		rightNow.get(Calendar.MINUTE)+":"+
		rightNow.get(Calendar.SECOND)+":"+
		rightNow.get(Calendar.MILLISECOND)+" ";
		return timeStr;
	}

}
