/*
 * Entry point for a MySQL-to-PostgreSQL migration run: it reads the task ("export" or "import")
 * and a data directory from the arguments and derives the working paths into static
 * MigrationConstants fields. Those fields must be set before PreMigrationProcess is built, because
 * its constructor reads nms_home, migrationHome and task. It then runs the pre-migration step,
 * opens connections, and continues only if the connection that the task needs is present. After
 * that it runs table creation, data import and post-migration steps in that order.
 */
package com.calvodex.appmanager.migration.topgsql;

import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.calvodex.appmanager.migration.util.MigrationConstants;

import java.io.File;
import java.util.Date;

public class MigrationManager
{

	public static void main (String args[])
	{
		String temp = new File(".").getAbsolutePath();
		String fileSeparator ="/";
		AMAutomaticPortChanger.checkwindows() ;
		// Keeps everything before "working" minus the separator, e.g. "/opt/app/working/." gives
		// "/opt/app"; if the path has no "working", indexOf is -1 and substring throws.
		MigrationConstants.appHome = temp.substring(0, temp.indexOf("working") - 1);
		// Both arguments are required; a missing one throws ArrayIndexOutOfBoundsException before
		// any logging is set up.
		MigrationConstants.task = args[0].trim();
		String migrationDir=args[1].trim();		
		if (MigrationConstants.task.equalsIgnoreCase("export"))
		{
			MigrationConstants.nms_home = temp;
		}
		else 
		{
			// Drops the trailing separator and "." that getAbsolutePath leaves for ".", e.g.
			// "/opt/app/working/." becomes "/opt/app/working"; export keeps the full path.
			MigrationConstants.nms_home = temp.substring(0, temp.length()-2);
		}
		Date currentDate = new Date();
		// The regex matches one platform separator, so "C:\app\working" becomes
		// "C:/app/working/Migration/".
		MigrationConstants.migrationHome = MigrationConstants.nms_home.replaceAll("\\" + File.separator, fileSeparator) + fileSeparator + "Migration" + fileSeparator;
		if(migrationDir.equals("default"))
		{	
			MigrationConstants.migrationDataHome=MigrationConstants.migrationHome;
			MigrationConstants.utilityFileHome=MigrationConstants.nms_home + File.separator + "conf" + File.separator + "application" + File.separator + "scripts" +File.separator+ "FindAndReplaceAll.vbs";
		}
		else
		{
			MigrationConstants.migrationDataHome = migrationDir.replaceAll("\\"+ File.separator, fileSeparator) + fileSeparator;
			MigrationConstants.utilityFileHome=migrationDir+ File.separator +"FindAndReplaceAll.vbs";
		}
		
		MigrationLogs.enableLogger();
		MigrationLogs.log("Migration of MYSQL to PGSQL Triggered");
		MigrationLogs.log("Migration task::"+MigrationConstants.task);
		MigrationLogs.log("Migration Data Directory::"+migrationDir);
		MigrationLogs.log("Migration of MySQL to PGSQL starts at : " + currentDate.toString());
		MigrationLogs.log("MigrationManager :: NMS Home : " + MigrationConstants.nms_home);
		MigrationLogs.log("MigrationManager :: App Home : " + MigrationConstants.appHome);

		// All of the pre-migration work, including folder creation and any local database start,
		// runs inside this constructor.
		PreMigrationProcess premigrationProcess = new PreMigrationProcess();

		ConnectionManager.createConnections ();
		boolean proceed = false;
		// Any task other than IMPORT or EXPORT leaves proceed false and only the failure is
		// logged.
		if (MigrationConstants.task.equalsIgnoreCase("IMPORT") && ConnectionManager.destination_db != null)
		{
			proceed = true;
		}
		else if (MigrationConstants.task.equalsIgnoreCase("EXPORT") && ConnectionManager.source_db != null)
		{
			proceed = true;
		}

		if (proceed)
		{
			String schemaFilePath = MigrationConstants.nms_home;
			CreateTables createTables = new CreateTables(schemaFilePath, ConnectionManager.destination_db);

			ImportData importData = new ImportData();

			PostMigrationProcess postMigrationProcess = new PostMigrationProcess();
			MigrationLogs.log ("Migration Completed Successfully");
			MigrationLogs.log("Migration of MySQL to PGSQL completed at : " + new Date().toString());
		}
		else
		{
			MigrationLogs.log ("Could not get DataBase Connections");
		}
		
	}


}
