/*
 * Runs the RBM startup sequence. It first launches the QEngine MainServer from a jar by
 * reflection, then starts the RBM_Monitor scheduler and resets agent and monitor status rows. For
 * each AM_RBMDATA row it builds an RBMMonitor with its ordered URL sequence, registers it in
 * RBMMonitor.rIdVsScheduler and schedules its first run. It then sets the initialized flag and
 * starts a separate RBM_DataCleanUp scheduler.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.cleanup.RBMDataCleanUp;
import com.adventnet.appmanager.server.framework.datacollection.RBMMonitor;
import com.adventnet.appmanager.server.wsm.util.JarAndClassFileLoader;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.RunProcessInterface;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.Vector;
import java.util.zip.ZipFile;

/**
 * Starts qengine server and Scheduler for RBM data collection
 * */
public class AMRBMProcess implements RunProcessInterface {
	/**
	 * Becomes true once the monitor-loading pass has ended, even if that pass failed, because its
	 * exceptions are caught.
	 */
	private boolean initialized = false;
	public void callMain(String args[]) {
		try {
			/**
			 * Startin qengine server
			 * */
			try{
				String[] arg = new String[2];
				arg[0] = "RBM";
				arg[1] = "true";
				
				// These relative, backslash-separated paths are set as system properties before
				// the QEngine server class is loaded.
				System.setProperty("java.library.path", ".\\lib");
				System.setProperty("test.dir", ".");
				System.setProperty("python.path", ".\\classes");
				
				JarAndClassFileLoader jfl = JarAndClassFileLoader.getLoaderInstance();
				ZipFile f = new ZipFile("."+File.separator+"classes"+File.separator+"QEngineWTFramework.jar");
				// The jar is added to the shared loader so that jfl.loadClass can resolve
				// MainServer.
				JarAndClassFileLoader.addPathFile(f);
				
				java.lang.Class c = jfl.loadClass("com.adventnet.qengine.serverfwk.jsp.core.MainServer");
				
				Class[] parameters = new Class[]{String[].class};
				Method  method = c.getDeclaredMethod("main", parameters);
				
				method.setAccessible(true);
				// main is static, so the receiver c is ignored; the only argument is the array
				// {"RBM", "true"}.
				method.invoke(c, new Object[] {arg});
			}catch(Exception em){
				String msg = em.getMessage();
				// "already" found after the first character counts as a server that is already
				// running; other failures are printed. In both cases startup continues to the
				// scheduler.
				if(msg != null && msg.toLowerCase().indexOf("already")>0){
					System.out.println("Server Already Started ");
				}
				else{
					em.printStackTrace();
					System.out.println("EXCEPTION FOUND WHILE STARTING THE QENGINE SERVER");
				}
			} 
		
			/**
			 * Create scheduler
			 * */
			Scheduler schedular = Scheduler.createScheduler("RBM_Monitor");
			schedular.start();
			Vector AM_RBMData = new Vector();
			ResultSet rs = null;
			try {
				AMConnectionPool.getInstance();
				
				/**
				 * marks the currently running RBM agents as stopped
				 * */
				AMConnectionPool.executeUpdateStmt("update AM_RBMAGENTDATA set STATUS=0 where STATUS!=3");
			
				/**
				 * loads RBM definition and schedules each RBM in the scheduler
				 * */
				rs = AMConnectionPool.executeQueryStmt("select RESOURCEID,SCRIPT,TIMEOUT,CURRENTSTATUS,POLLINTERVAL from AM_RBMDATA");
				int i =0;
				while (rs.next()) {
					ResultSet rst = null;
					try{
						int resid = rs.getInt(1);
						String script = rs.getString(2);
						long timeout = rs.getLong(3);
						// Concatenation turns SQL NULL into the text "null", so a null status is
						// reset to 0 like any other non-"0" value.
						String status = rs.getObject(4)+"";
						if(status==null || !status.equals("0")){
							AMConnectionPool.executeUpdateStmt("update AM_RBMDATA set CURRENTSTATUS=0 where RESOURCEID="+resid+" ");
						}
						long pollInterval = rs.getLong(5);
						// Joins each URL-sequence entry to its URL for this RBM id; ids and URLs
						// go into two parallel vectors in row order.
						rst = AMConnectionPool.executeQueryStmt("select a.URLID,b.URL from AM_URLSequence a , AM_URL b where a.URLID=b.URLID and a.URLSEQID="+resid+"  ");
						Vector urls = new Vector();
						Vector urlIds = new Vector();
						int urlId = 0;
						String url = "";
						while (rst.next()) {
							urlId = rst.getInt(1);
							url = rst.getString(2);
							urls.addElement(url);
							urlIds.addElement(urlId);
						}
						RBMMonitor r = new RBMMonitor(false);
						r.setMonitorDetails(resid, urlIds, urls, script, pollInterval, timeout);
						// Keyed by the resource id as a string, for example "10001".
						RBMMonitor.rIdVsScheduler.put(resid+"", r);
						long datacollectiontime = 0;
						try {
							// The first run is one poll interval from now, counted in
							// milliseconds; 300000 means five minutes.
							datacollectiontime = System.currentTimeMillis() + pollInterval;
						} catch (Exception exc) {
							datacollectiontime = System.currentTimeMillis() + 300000L;
						}
						System.out.println("[ Start up Scheduling : "+resid+"  ] ");
						schedular.scheduleTask(r, datacollectiontime);
					 }catch(Exception exp){
						 exp.printStackTrace();
					 }finally{
						 AMConnectionPool.closeResultSet(rst);
					 }
				 }
			} catch (Exception e) {
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
			// Set whatever happened in the loading block above.
			initialized = true;
			try {
			    Scheduler cleanUpSchedular4RBM = Scheduler.createScheduler("RBM_DataCleanUp", 1);
			    cleanUpSchedular4RBM.start();
			    // The first cleanup runs 120 seconds after startup.
			    cleanUpSchedular4RBM.scheduleTask(new RBMDataCleanUp(), System.currentTimeMillis() + 120 * 1000L);
			}catch(Exception e){
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	public void shutDown() {
	}
}
