/*
 * Runs a software upgrade as a chain of external commands and logs each step to a timestamped text
 * file under ../logs. First it stops the application manager, then it runs the update script with
 * the package path from args[0], then it pauses for one minute. On non-Windows hosts it stops
 * PostgreSQL next, and finally it starts the manager again. The os.name property picks between sh
 * scripts and Windows cmd, batch or VBScript commands. The static writer fw is shared by main and
 * by every ReaderThread it starts, so all captured process output lands in one log.
 */
package com.calvodex.appmanager.ppm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

// This class is used to run the EasyUpdateManager on both stand by and active server.
public class APMSWUpgrade {
		 /**
		  * Opened at the start of main and closed at the end; each ReaderThread started here is
		  * handed this same writer.
		  */
		 static FileWriter fw =null ;	 
    public static void main(String args[]) throws Exception{

			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HH_mm");
			
			// The stamp has minute resolution, so a second run in the same minute reuses the file
			// name, and FileWriter without the append flag truncates that file.
			File logFile = new File( ".." + File.separator+"logs"+File.separator+"EE_Upgrade_"+sdf.format(date) +".txt");
			fw = new FileWriter(logFile);
			   try {
					   // A missing argument throws ArrayIndexOutOfBoundsException, which the outer
					   // catch logs, so no command runs; args[1] is never read.
					   String ppmNamewithPath = args[0];
					   // Boolean.valueOf returns true only for "true" in any letter case; any
					   // other value, null included, selects the forced shutdown.
					   boolean isStandBy = Boolean.valueOf(args[2]);
					   fw.write("\n"+new Date(System.currentTimeMillis())+" 	isStandBy ==>"+isStandBy);
					   String shutDownCmd = "sh  .."+File.separator+"shutdownApplicationsManager.sh -force";
					   
					   if(isStandBy){
					   	 	 shutDownCmd = "sh  .."+File.separator+"shutdownApplicationsManager.sh";
					   }
					   // On Windows this replaces both sh variants, so isStandBy has no effect
					   // there.
					   if(System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows")){
					   	 shutDownCmd = "cmd /C cscript //nologo  bin"+File.separator+"StopService.vbs";
					   }
					   fw.write("\n"+new Date(System.currentTimeMillis())+" 	shutDownCmd ==>"+shutDownCmd);
					   // exec(String) splits the command on whitespace, so the doubled space after
					   // sh yields no empty argument.
					   Process shutDownProcess = Runtime.getRuntime().exec(shutDownCmd);
					   BufferedReader br = new BufferedReader( new InputStreamReader(shutDownProcess.getInputStream()));
					   ReaderThread shutDownErrThread = new ReaderThread(shutDownProcess.getErrorStream(),fw);
					   shutDownErrThread.start();
					   String line =null;
					   // Stderr is drained on its own thread while stdout is read here; then waitFor is called.
					   while((line = br.readLine() ) != null) {
                 fw.write("\n "+line);
					   }
					   
					   // The upgrade starts only after the shutdown process has exited; its exit
					   // code is not checked.
					   shutDownProcess.waitFor();		   
					   String upgradeCmd =  "sh .."+File.separator+"bin"+File.separator+"EasyUpdateManager.sh "+ppmNamewithPath;
					   
					   if(System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows")){
					   	 // The package path is quoted for cmd; the sh variant passes it bare.
					   	 upgradeCmd = "cmd /C .."+File.separator+"bin"+File.separator+"EasyUpdateManager.bat \""+ppmNamewithPath+"\"";
					   }				   			   
					   Process upgradeProcess = Runtime.getRuntime().exec(upgradeCmd);
					   InputStream is = null;
					   InputStream es = null;
					   try{				
							  fw.write("\nupgrade start time "+new Date(System.currentTimeMillis()).toLocaleString());
							  fw.write("\n upgradeCmd ======= "+upgradeCmd);
							  fw.write("[UPGRADE] waitFor Started \n");     
							  is = upgradeProcess.getInputStream();
							  es = upgradeProcess.getErrorStream();
							  ReaderThread inpThread = new ReaderThread(is,fw);
							  ReaderThread errThread = new ReaderThread(es,fw);
							  inpThread.start();		
							  errThread.start();
							  // The reader threads are not joined, so some of their output may be
							  // written after the lines logged below.
							  upgradeProcess.waitFor();							 
							  fw.write("[UPGRADE] waitFor Completed \n");
							  fw.write("upgrade End time "+new Date(System.currentTimeMillis()).toLocaleString());
					   }catch (Exception e1){				
							fw.write("[UPGRADE] Problem in reading Upgrade Process output/error " + e1.getMessage());
							fw.write("[UPGRADE] Problem in reading Upgrade Process output/error " + Arrays.toString(e1.getStackTrace()));
					   }
	
					
					   // StartServer Section					                                           
					   fw.write("\n Waiting Started. Rename com and classes folders.");
					   // Fixed 60-second pause between the end of the upgrade and the restart.
					   Thread.sleep(60*1000);
					   
					   // On non-Windows this runs through sh -c, which backgrounds it and sends its
					   // output to nohup.out. The started process is neither awaited nor read.
					   String startCmd = "nohup sh .."+File.separator+"startApplicationsManager.sh >> nohup.out 2>&1 &";
	           // PostgreSQL is stopped before the restart only on non-Windows hosts, and this
	           // command is awaited.
	           if(!(System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows"))){	
	           	      String pgsqlDownCmd = "sh  bin"+File.separator+"stopPGSQL.sh";
		              fw.write("\n Just to ensure  ==== "+pgsqlDownCmd);
					    Process shutDownProcess1 = Runtime.getRuntime().exec(pgsqlDownCmd);
					    BufferedReader br3 = new BufferedReader( new InputStreamReader(shutDownProcess1.getInputStream()));
					    new ReaderThread(shutDownProcess1.getErrorStream(),fw).start();
					    String line3 =null;
					    while((line3 = br3.readLine() ) != null) {
                  fw.write("\n "+line3);
					    }
					    
					    shutDownProcess1.waitFor();	
	      }	        	                     
					   if(System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows")){
					   	  startCmd = "cmd /C .."+File.separator+"startApplicationsManager.bat";
						  fw.write("\n Start cmd ==== "+startCmd);	
						  Process startProcess = Runtime.getRuntime().exec(startCmd);
						  // Stderr is drained on its own thread while stdout is read here. This tool
						  // blocks until the batch file exits.
						  new ReaderThread(startProcess.getErrorStream(),fw).start();
						  BufferedReader sbr1 = new BufferedReader(new InputStreamReader( startProcess.getInputStream() ) );
						  String sline1 = null;
						  while( ( sline1 = sbr1.readLine() ) != null) {
								fw.write(sline1 + " \n");                
						  }
						  startProcess.waitFor();
						  
					   }else{
					   	  fw.write("\n Start cmd ==== "+startCmd);					   	    
						  // Redirection and the trailing & are shell syntax; exec alone would pass
						  // them to the script as literal arguments, so sh -c interprets them.
						  Runtime.getRuntime().exec(new String[]{"sh", "-c", startCmd});
					   }                          
					   fw.close();
			   }catch (Exception ex) {  
			   	ex.printStackTrace();
					fw.write("[UPGRADE] Problem in Upgrade process " + ex.getMessage());
			    }finally{
					fw.close();
			   }				
    }
}
