/*
 * Stops the running server with a forced shutdown script, waits for a delay given as the first
 * argument, then launches the start script. The output of each step is logged to a file under
 * ../logs whose name carries the time of the run. On Windows, which is detected from os.name,
 * batch scripts are used, or a service stop script when am.server.service is "true".
 */
package com.adventnet.appmanager.server.startup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RestartServer {

	/**
	 * Opened before the try so that the catch and finally blocks can write to it and close it.
	 */
	static FileWriter fw = null;
	public static void main(String args[]) throws Exception{
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HH_mm_ss");
		File logFile = new File(".." + File.separator+"logs"+ File.separator +"EE_ReStart_" + sdf.format(date)+ ".txt");
		fw = new FileWriter(logFile);
		try {
			// The delay is in seconds. A missing or non-numeric argument ends up in the catch
			// block.
			String StartupDelay = args[0];
			String shutDownCmd = "sh  ../shutdownApplicationsManager.sh -force";
			if (System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows")) {
				if("true".equalsIgnoreCase(System.getProperty("am.server.service"))){
					shutDownCmd = "cmd /C cscript //nologo  bin\\StopService.vbs";
				}else{
					shutDownCmd = "cmd /C ..\\shutdownApplicationsManager.bat -force";
				}
			}
			Process shutDownProcess = Runtime.getRuntime().exec(shutDownCmd);
			BufferedReader br = new BufferedReader(new InputStreamReader(shutDownProcess.getInputStream()));
			String line = null;
			while ((line = br.readLine()) != null) {
				fw.write("\n " + line);
			}
			BufferedReader br1 = new BufferedReader(new InputStreamReader(shutDownProcess.getErrorStream()));
			String line1 = null;
			while ((line1 = br1.readLine()) != null) {
				fw.write("\n " + line1);
			}
			// Waits for shutdown to finish so that the delay is counted from when the server
			// stopped.
			shutDownProcess.waitFor();
			// For example, "30" gives a pause of 30 × 1000 = 30000 ms.
			Thread.sleep(Integer.parseInt(StartupDelay)*1000);
			// The start script runs detached through nohup with its streams sent to /dev/null, so
			// its output is not captured here.
			String startCmd = "nohup sh ../startApplicationsManager.sh > /dev/null 2>&1 < /dev/null &";
			String[] startArgs = {"sh", "-c", startCmd};
			if (System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows")) {
	
				startCmd = "cmd /C ..\\startApplicationsManager.bat";
				// Splits on single spaces into the argument array that ProcessBuilder expects.
				startArgs = startCmd.split(" ");
			}
			fw.write("\n Start cmd"+startCmd);
			// With redirectErrorStream(true), all output arrives on the input stream read below.
			Process startProcess = new ProcessBuilder(startArgs).redirectErrorStream(true).start();
			BufferedReader sbr = new BufferedReader(new InputStreamReader(startProcess.getErrorStream()));
			String sline = null;
			while ((sline = sbr.readLine()) != null) {
				fw.write(sline + " \n");
			}
			BufferedReader sbr1 = new BufferedReader(new InputStreamReader(startProcess.getInputStream()));
			String sline1 = null;
			while ((sline1 = sbr1.readLine()) != null) {
				fw.write(sline1 + " \n");
			}
			startProcess.waitFor();
			fw.close();
		}catch(Exception ex){
			fw.write("[UPGRADE] Problem in Upgrade process "+ex.getMessage());
		}finally{
			fw.close();
		}
	}
}
