/*
 * Prepares a migration run by creating the migration folder, working out whether the source or
 * destination database named in conf/database_params.conf is on this machine, and, if so, choosing
 * a free port, writing it through AMAutomaticPortChanger and starting that database. The
 * constructor drives the whole sequence. getDBHost writes the resolved host into
 * MigrationConstants, and the localhost checks that follow read it, so host resolution must come
 * first. The static newPort and mysql_newPort carry the chosen ports into startDataBase, which
 * probes them.
 */
package com.calvodex.appmanager.migration.topgsql;

import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.calvodex.appmanager.migration.util.MigrationConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Date;

public class PreMigrationProcess
{
	/**
	 * Passed to AMAutomaticPortChanger.getNewPort as the number of alternative ports to try.
	 */
	private static int retry_count = 10;
	private static int default_port = 15432; // for pgsql
	/**
	 * Replaced by getDBPort when the PGSQL port is chosen; startDataBase polls this value.
	 */
	public static int newPort = default_port; // for pgsql
	private static int mysql_default_port = 13326; // for mysql
	public static int mysql_newPort = mysql_default_port; // for mysql
	
	public static boolean isPGSQLStarted = false;

	public PreMigrationProcess() {

		Date currentTime = new Date();

		MigrationLogs.log("PreMigration Process starts at : " + currentTime.toString());

		createMigrationFolder();

		getDBHost();
		MigrationLogs.log("Source DataBase HostName : " + MigrationConstants.sourceDBHost);
		MigrationLogs.log("Destination DataBase HostName : " + MigrationConstants.destinationDBHost);

		// A database is started only when it is local; otherwise only the timing is logged.
		if (MigrationConstants.sourceDBHost.equalsIgnoreCase("localhost") || MigrationConstants.destinationDBHost.equalsIgnoreCase("localhost"))
		{

			try
			{
				// MySQL is started only for an EXPORT and PGSQL only for an IMPORT. The port is
				// stored before startDataBase runs, because startDataBase polls the same port.
				if (MigrationConstants.sourceDBHost.equalsIgnoreCase("localhost") && MigrationConstants.task.equalsIgnoreCase("EXPORT")){

					mysql_newPort = getDBPort(mysql_default_port);
					AMAutomaticPortChanger.updateMySQLPortChanges(MigrationConstants.nms_home, mysql_newPort+"");
					boolean isDBStarted = startDataBase(MigrationConstants.sourceDB);

					if (!isDBStarted)
					{
						MigrationLogs.log ("Could not start " + MigrationConstants.sourceDB + " and hence giving up");
					}
				}

				if (MigrationConstants.destinationDBHost.equalsIgnoreCase("localhost") && MigrationConstants.task.equalsIgnoreCase("IMPORT")){

					newPort = getDBPort(default_port);
					AMAutomaticPortChanger.updatePGSQLPortChanges(MigrationConstants.nms_home, newPort+"");
					boolean isDBStarted = startDataBase(MigrationConstants.destinationDB);

					if (!isDBStarted)
					{
						MigrationLogs.log ("Could not start " + MigrationConstants.destinationDB + " and hence giving up");
					}

				}
			}
			catch(Exception e)
			{
				MigrationLogs.logException(e);
			}

		}

		MigrationLogs.log("PreMigration Process :: ends at : " + new Date());
		// Measured from the start of the constructor, so it also covers folder creation and host
		// lookup.
		MigrationLogs.log("PreMigration Process :: Time taken to start Database : " + (System.currentTimeMillis() -  currentTime.getTime()) + "ms");

	}

	public void createMigrationFolder()
	{

		File dir = new File(MigrationConstants.migrationHome);
		// mkdir creates only the last path element and its result is ignored, so an existing
		// folder is not an error.
		dir.mkdir();

	}

	public boolean startDataBase(String dbType)
	{

		// Any dbType other than exactly "MYSQL" is handled as PGSQL.
		String scriptName = dbType.equals("MYSQL") ? "startMySQL" : "startPGSQL";
		String appendChar = "\"";

		if(!AMAutomaticPortChanger.isWindows() ){
			appendChar = "";
		}

		String appendDB =  dbType.equals("MYSQL") ? "mysql" : "pgsql";

		// For MySQL on Windows with home H this yields the command cmd /c ""H\bin\startMySQL"
		// "H\mysql"". For PGSQL on Windows the home argument is empty, so only the quote is
		// closed.
		String dbhome = (!dbType.equals("MYSQL") && AMAutomaticPortChanger.isWindows()) ? "" : appendChar + MigrationConstants.nms_home + File.separator + appendDB + appendChar;
		String executeCmd = "cmd /c " + appendChar + appendChar + MigrationConstants.nms_home + File.separator + "bin" + File.separator + scriptName + appendChar;
		executeCmd = dbhome.trim().equals("") ? executeCmd + appendChar : executeCmd + "  " + dbhome + appendChar;
		boolean isDBStarted = false;

		// The equalsIgnoreCase check also matches "PGSQL". The cmd string is replaced by a plain
		// sh call to the .sh script, with an unquoted home argument.
		if(!AMAutomaticPortChanger.isWindows() && dbType.equalsIgnoreCase("pgsql") ){
			executeCmd =  "sh "+ MigrationConstants.nms_home + File.separator + "bin" + File.separator + scriptName + ".sh "+dbhome;
		}

		Process runtimeProcess = null;

		try
		{
			// A failed exec is only logged; success is then judged by the port probe alone.
			runtimeProcess = Runtime.getRuntime().exec(executeCmd);
		}
		catch (Exception e)
		{
			MigrationLogs.logException(e);
		}


		// MySQL on a non-Windows system takes the else branch and is never probed.
		if(AMAutomaticPortChanger.isWindows() || !dbType.equalsIgnoreCase("mysql") ){

			MigrationLogs.log("CMD Starting "+dbType+" Database ::"+executeCmd);


			Socket socket = null;
			String hostName = dbType.equals("MYSQL")?MigrationConstants.sourceDBHost:MigrationConstants.destinationDBHost;
			int port = dbType.equals("MYSQL")?mysql_newPort:newPort;
			// Makes at most 30 attempts with a one-second sleep after each refused connection, so
			// it waits about 30 seconds. Each socket is only a probe and is closed at once.
			for (int count = 0; count < 30; count++)
			{
				try
				{
					socket = new Socket(hostName, port);
					isDBStarted = true;
				}
				catch (Exception es)
				{
					try
					{
						Thread.sleep(1000L);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				try
				{
					if (socket != null)
					{
						socket.close();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (isDBStarted)
				{
					return isDBStarted;
				}
			}
			return isDBStarted;
		}

		else{

			try{

				String absloutedir = MigrationConstants.appHome +File.separator +"working"+File.separator+"mysql";
				// mysqld_safe runs from working/mysql under appHome with an empty environment. The
				// result is reported as started as soon as exec returns, without any port check.
				String startCommandforLinux = absloutedir+File.separator+"bin"+File.separator+"mysqld_safe --defaults-file="+absloutedir+File.separator+"my.ini  --socket="+absloutedir+File.separator+"mysql.sock --tmpdir="+absloutedir+File.separator+"tmp --port="+mysql_newPort+" --user=root ";
				MigrationLogs.log("startCommandforLinux : "+startCommandforLinux);
				MigrationLogs.log("absloutedir : "+absloutedir);
				Runtime.getRuntime().exec(startCommandforLinux,new String[0],new File(absloutedir));
				isDBStarted = true;

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return isDBStarted;

	}

	public static int getDBPort(int default_port) {
		int port = default_port;

		// The default port is kept if it is free. Otherwise a new one is requested, and -1 ends
		// the JVM.
		if (AMAutomaticPortChanger.isPortOccupied(default_port))
		{
			port = AMAutomaticPortChanger.getNewPort(default_port,retry_count);
			if(port == -1){
				// The parameter shadows the field. Only 15432 is labelled PGSQL in the message;
				// any other port is labelled MySQL.
				String dbType = default_port == 15432?"PGSQL":"MySQL";
				String message = "The database port "+default_port +" is occupied.Change it in the conf/"+dbType+"/AMServer.properties";

				MigrationLogs.log(message);
				System.exit(1);
			}
		}	
		return port;
	}

	public static void getDBHost()
	{
		// IMPORT resolves the destination host, and any other task resolves the source host.
		if (MigrationConstants.task.equalsIgnoreCase("IMPORT"))
		{
			getDBHost(MigrationConstants.destinationDB);
		}
		else
		{
			getDBHost(MigrationConstants.sourceDB);
		}

	}


	public static void getDBHost(String dbType)
	{

		String hostName = parseParamsFileAndGetHostName(dbType);

		try {

			String localHostName =InetAddress.getLocalHost().getHostName();
			String canonicalhostName = InetAddress.getLocalHost().getCanonicalHostName();


			// Matches the literal localhost, the local host name or the canonical host name; any
			// other host leaves MigrationConstants unchanged. "PGSQL" sets the destination host,
			// and any other type sets the source host.
			if(hostName.equalsIgnoreCase("localhost") || hostName.equals(localHostName)|| hostName.equals(canonicalhostName) ){

				if(dbType.equals("PGSQL") )
					MigrationConstants.destinationDBHost = "localhost";
				else
					MigrationConstants.sourceDBHost = "localhost";
			}
		}
		catch (Exception e)
		{
			MigrationLogs.logException(e);
		}

	}


	public static String parseParamsFileAndGetHostName(String dbType)
	{
		String hostName="";
		String searchStr = dbType.equals("PGSQL")? "jdbc:postgresql://":"jdbc:mysql://";
		String dbDir = dbType.equals("PGSQL")? dbType :"MySQL";

		File paramFile = new File(MigrationConstants.nms_home + File.separator + "conf" + File.separator + "database_params.conf");
		BufferedReader paramreader = null;
		try
		{
			paramreader = new BufferedReader(new FileReader(paramFile));
			String line = null;
			StringBuffer buffer = new StringBuffer();
			while ((line = paramreader.readLine()) != null)
			{
				if (line.indexOf(searchStr) != -1)
				{
					int index = line.indexOf("//")+2;
					String lastPart = line.substring(index);
					index = lastPart.indexOf(":");
					hostName =  lastPart.substring(0, index);
					return hostName;
				}

				buffer.append(line + "\n");
			}

		}
		catch (Exception e)
		{
			MigrationLogs.logException(e);

		}
		finally
		{
			try
			{
				if (paramreader != null)
				{
					paramreader.close();
				}
			}
			catch (Exception e)
			{
				MigrationLogs.logException(e);
			}
		}

		// Returns "" when the file is missing or no line matches.
		return hostName;

	}


}
