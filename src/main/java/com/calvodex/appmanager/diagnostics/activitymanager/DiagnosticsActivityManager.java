/*
 * Schedules diagnostics on one shared DiagnosticsThreadPoolExecutor with five core threads, keyed
 * by diagnostic name. startAllDiagonistics loads DB details and reads every configuration object.
 * It then schedules each managed configuration as a fixed-rate DiagnosticsRunnable.
 * startDiagonistic and stopDiagonistic add or remove a single named task on the same pool.
 */
package com.calvodex.appmanager.diagnostics.activitymanager;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.diagnostics.conf.DiagnosticsConf;
import com.calvodex.appmanager.diagnostics.constants.DiagnosticsConstants;
import com.calvodex.appmanager.diagnostics.runnable.DiagnosticsRunnable;
import com.calvodex.appmanager.diagnostics.runnable.DiagnosticsRunnableInterface;
import com.calvodex.appmanager.diagnostics.util.SelfDiagnosticUtil;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * <code>DiagnosticsActivityManager</code> is a controller component of the diagnostics
 * Exposes interface to start, stop a Diagnostics
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class DiagnosticsActivityManager implements DiagnosticsConstants{
	
	private static DiagnosticsThreadPoolExecutor diagThreadPoolExecutor = new DiagnosticsThreadPoolExecutor(5);
	
	public static void startAllDiagonistics(){
		try{
			// A new pool replaces the current one, so starting again after stopAllDiagonistics has
			// shut the previous pool down still has a live pool to schedule on.
			diagThreadPoolExecutor = new DiagnosticsThreadPoolExecutor(5);
			AMLog.debug("startAllDiagonistics");
			SelfDiagnosticUtil.getInstance().loadDBDetails();
			ArrayList<DiagnosticsConf> diagconfObjs = SelfDiagnosticUtil.getAllDiagConfObjects();
			for(DiagnosticsConf diagConf : diagconfObjs){
				if(diagConf.isManaged()){
					// configured in minutes, scheduled in seconds
					long intialDelay = diagConf.getInitialDelay()*60;
					// Configured in minutes: an initialDelay of 5 and a pollInterval of 10 become
					// 300 and 600 seconds.
					long pollInterval = diagConf.getPollInterval()*60;
					try{
						startDiagonistic(diagConf.getDiagonisticName(), new DiagnosticsRunnable(diagConf), intialDelay, pollInterval, TimeUnit.SECONDS);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void stopAllDiagonistics(){
		diagThreadPoolExecutor.shutDown();
	}
	
	public static void startDiagonistic(String diagonisticName,DiagnosticsRunnableInterface diagRun, long initDelay,long period, TimeUnit unit) throws Exception{
		// An existing task with the same name is removed before this one is scheduled, so names
		// stay unique.
		diagThreadPoolExecutor.scheduleAtFixedRate(diagonisticName, diagRun, initDelay, period, unit);
	}
	
	public static void stopDiagonistic(String diagonisticName) throws Exception{
		diagThreadPoolExecutor.remove(diagonisticName);
	}

	public static DiagnosticsThreadPoolExecutor getThreadPoolExecutorObj(){
		return diagThreadPoolExecutor;
	}
}
