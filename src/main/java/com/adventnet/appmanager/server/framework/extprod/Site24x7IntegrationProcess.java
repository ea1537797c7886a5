/*
 * Starts a one-shot background run of the integration update on servers that are not the admin
 * server. callMain decides whether to build the Site24x7IntegUpdate object, which is skipped when
 * the OEM flag removes the feature, and then starts this thread. run waits one minute, calls
 * fullUpdate once, and logs the elapsed time. main is a standalone entry point that starts a
 * scheduler and a connection pool before calling callMain.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.RunProcessInterface;

import java.util.Date;

public class Site24x7IntegrationProcess extends Thread implements RunProcessInterface {

    private boolean initialized = false;
    /**
     * Stays null when the OEM flag removes the feature or construction throws; run then only
     * sleeps and logs.
     */
    private Site24x7IntegUpdate integ = null;
	
    public void callMain(String[] args) {
        try {
            if(!EnterpriseUtil.isAdminServer()){
				try{
					if(!OEMUtil.isRemove("enable.it360.synchPerformanceData")){
						integ = new Site24x7IntegUpdate();
					}
				}catch(Exception e){
				    e.printStackTrace();
				}
                // The thread starts even when integ is null, so the timing log in run is still
                // written.
                this.start();
            }
        } catch (Exception ex) {
           AMLog.fatal("Integration : Fatal Error : Got Error while Site24x7prodintegration Process");
            ex.printStackTrace();
			initialized = false;
        }
        initialized = true;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    public void shutDown() {
    }

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        int pollInterval = 5 * 60;
        String dcMessage = "No Message";
        AMLog.debug("Integration : Site24x7ProdIntegration Process StartTime :" + new Date(startTime));
        try{
            // Fixed one-minute delay before the single update; the thread neither repeats nor
            // reschedules itself.
            Thread.currentThread().sleep(1 * 60 * 1000);
            if(integ != null){
                integ.fullUpdate();
            }
        }
        catch (Exception e) {
            dcMessage = "FATAL ERROR - CAUGHT THROWABLE. Will try again after sometime. ";
            e.printStackTrace();
            // The finally block still runs after this return, so the log shows this failure
            // message instead of "No Message".
            return;
        }
        finally {
            if(!OEMUtil.isRemove("enable.push.integ")) {
                long endTime = System.currentTimeMillis();
                AMLog.debug("Integration : ProdIntegThread ended in " + (endTime - startTime) + " ms. DC Message : " + dcMessage);
            }
        }
    }
    
    public static void main(String arg[]) throws Exception{
        Scheduler site24x7Sche = Scheduler.createScheduler("site24x7Integration");
        site24x7Sche.start();
        try{
            AMConnectionPool.getNewConnectionPool("jdbc:mysql://dbhost.example:13326/RMEDB","root","","org.gjt.mm.mysql.Driver");
        }catch (Exception exp){
            exp.printStackTrace();
        }
        Site24x7IntegrationProcess s = new Site24x7IntegrationProcess();
        s.callMain(arg);
    }
}
