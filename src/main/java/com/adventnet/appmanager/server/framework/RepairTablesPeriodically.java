/*
 * Runs table repair every thirty minutes. On MySQL it also probes the database for a connection
 * state that triggers an automatic restart when enabled. It then checks license expiry, switching
 * trial or expired registered licenses to the free license through moveToFreeLicense. It sets
 * AMServerFramework.toXtraMonitorsPage when monitors exist that the current edition does not
 * allow. run calls licenseExpiryCheck only when the evaluation expiry date is not 'never', and the
 * instance reschedules itself on AMServerFramework.schedular after each pass.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.db.RepairTables;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.tools.prevalent.LUtil;
import com.adventnet.tools.prevalent.Validation;
import com.adventnet.tools.prevalent.Wield;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import org.joor.Reflect;

class RepairTablesPeriodically implements Runnable {
	/**
	 * This method is called to check the License Expiry
	 */
	public static void licenseExpiryCheck(){
            ResultSet rs = null;
            try{
                Wield wield = Wield.getInstance();
                // An expiry date of 'never' ends the check without touching the database.
                if(!wield.getEvaluationExpiryDate().equalsIgnoreCase("never")){
                    String usertype = wield.getUserType();
					// Now Checking for Trial Expiry	           
                    if (( usertype != null ) && ( "T".equalsIgnoreCase(usertype) ) ){
                        // thirtydays is 30 * 24 * 60 * 60 * 1000 = 2,592,000,000 ms.
                        // MANAGERCREATEDATE is multiplied by 1000, so it is read as seconds. A
                        // create date of 1,000,000 s gives an end of 1,000,000,000 + 2,592,000,000
                        // = 3,592,000,000 ms.
                        long endtrial = 0l;
                        long thirtydays = 2592000000l;
                        rs = AMConnectionPool.executeQueryStmt("select VALUE from AM_GLOBALCONFIG where NAME='MANAGERCREATEDATE'");
                        if(rs.next()) {
                            long value = rs.getLong("VALUE");
                            long millis = value * 1000;
                            endtrial = millis+thirtydays;
                        }
                        // If no MANAGERCREATEDATE row exists, endtrial stays 0. The current time
                        // is then always past it, so the trial is moved to the free license.
                        long currentTime = System.currentTimeMillis();
                        AMLog.debug("LICENSE>> EVALUATION EXPIRY DATE : "+new Date(endtrial));
                        if(currentTime >=endtrial){
                            AMLog.debug("LICENSE>> TRIAL LICENSE EXPIRED HENCE MOVING TO FREE LICENSE");
                            moveToFreeLicense();
                        }
                    }
                    else if (  Constants.isIt360 && "R".equalsIgnoreCase(usertype) ){
                        // For IT360 registered licenses, a non-positive day count calls
                        // validateInvoke. It moves to the free license only when the license is
                        // not bare and the error code contains 519. A positive count is logged as
                        // days plus one.
                        long daysToExpire = wield.getEvaluationDays();
                        if(daysToExpire<=0){
                            AMLog.debug("LICENSE>> WIELD OBJECT DAYS TO EXPIRE is <=1");
                            wield.validateInvoke("License Agreement Title", ".", false, "classes", true);
                            if(!wield.isBare() && LUtil.getErrorCode().indexOf("519") != -1)
                            {
                                AMLog.debug("LICENSE>> REGISTERED LICENSE EXPIRED HENCE MOVING TO FREE LICENSE ");
                                moveToFreeLicense();
                            }
                        }else{
                            AMLog.debug("LICENSE>> DAYS TO EXPIRE : "+(daysToExpire+1));
                        }
                    }
                }else{
                    AMLog.debug("LICENSE>> NEVER EXPIRED");
                }
            }catch(Exception e){
                // Exceptions are logged at debug level and swallowed, so callers never see a
                // failure here.
                AMLog.debug(new StringBuffer("Exception occured in license expiry check ").append(e).toString());
            }finally{
                AMConnectionPool.closeStatement(rs);
            }
	}

	
	/**
	 * Method to move to free license
	 */
	public static void moveToFreeLicense(){
		try{
			// The free license file is looked up relative to the working directory, as
			// ./classes/FreeLicense.xml.
			File freeXmlFile = new File("."+File.separator+"classes"+File.separator+"FreeLicense.xml");
			if(freeXmlFile.exists()){
				String workingdir = new File(".").getCanonicalPath();
				String homedir = new File(workingdir).getCanonicalPath();			
				Validation valid  = Validation.getInstance();
				// The file is copied and the edition details refreshed only if doValidation
				// succeeds. A failed validation changes nothing and logs nothing.
				boolean success = valid.doValidation(homedir, "Evaluation User", "./classes/FreeLicense.xml", false, false);
				if(success){
					valid.copyLicenseFile(homedir, "./classes/FreeLicense.xml");
                    FreeEditionDetails.getFreeEditionDetails().update();
                    AMServerFramework.toXtraMonitorsPage=true;
                    // The IT360 add-on hook is looked up by class name at runtime through jOOR. If
                    // it fails, the error is printed and the license copy is not undone.
                    if(Constants.isIt360){
                        try {
                            Reflect.on("com.adventnet.it360.licensing.IT360LicenseUtil").call("addonActions").get();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
				}
			}
            else{
				AMLog.debug("The FreeLicense.xml file does not exists and hence Exiting");
			    // A missing free license file ends the whole JVM with status 0, not just this
			    // task.
			    System.exit(0);
			}
		}catch(Exception e){
			AMLog.debug(new StringBuffer("Exception occured  while moving to free license").append(e).toString());
		}
	}
        public void run(){
        	System.out.println("INSIDE REPAIR TABLE PERIODICALLY");
        	// Table repair runs on every pass, before any database probe or license work.
        	RepairTables.checkAndRepairTables();
                ResultSet rs = null;
                if(DBQueryUtil.isMysql())
                {
                    try
                    {
                        // On MySQL, a top-1 read of AM_GLOBALCONFIG serves as a probe; only the
                        // SQLException path acts on it. The exception message text decides whether
                        // the failure is the streaming result set conflict.
                        rs = AMConnectionPool.executeQueryStmt(DBQueryUtil.getTopNValues("select * from AM_GLOBALCONFIG",1));
                    }catch(SQLException exp)
                    {
                        System.out.println("The Exception Message is the ====>"+exp.getMessage());
                        System.out.println("The auto_restart value is set to "+Constants.getAuto_restart()+" globally");
                        if(exp.getMessage().indexOf("Only one streaming result set may be open and in use per-connection")!= -1)
                        {
                            // A restart happens only when the global auto_restart value is the
                            // string 'true'; otherwise the condition is just logged.
                            if (Constants.getAuto_restart().equals("true")) {
                                System.out.println("BottleNeck situation.Hence about to restart the server.");
                                // The restart script path is relative to the working directory.
                                // Windows, detected by os.name, runs the batch file through cmd /C
                                // instead of the shell script.
                                String script = "sh ./../startApplicationsManager.sh sleep_start";
                                String osName = System.getProperty("os.name");
                                boolean iswindows = osName.startsWith("Windows") || osName.startsWith("windows");
                                if(iswindows){
                                    script = "cmd /C ."+File.separator+".."+File.separator+"startApplicationsManager.bat sleep_start";
                                }
                                try{
                                    System.out.println("Restart script is being called");
                                    Runtime.getRuntime().exec(script);
                                    //Waiting for some time to make sure that the script is called before shutting down.
                                    Thread.sleep(1000);
                                    System.out.println("Applications Manager is about to shutdown for auto-restart");
                                    ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
                                }catch(Exception exc1){
                                    exc1.printStackTrace();
                                }
                            }else{
                                System.out.println("Auto restart is false and hence not restarting the server");
                            }
                        }
                        exp.printStackTrace();
                    }finally{
                        AMConnectionPool.closeStatement(rs);
                    }
                }
            try{
                Wield wield = Wield.getInstance();
                // The same 'never' test guards the edition checks, so licenses that never expire
                // skip them entirely.
                if(!wield.getEvaluationExpiryDate().equalsIgnoreCase("never")){
                    licenseExpiryCheck();
                    // Edition details are read after licenseExpiryCheck, which may have switched
                    // to the free license and called update on FreeEditionDetails.
                    FreeEditionDetails fed = FreeEditionDetails.getFreeEditionDetails();
                        
                    // Each of the three blocks counts monitors of one type that the edition does
                    // not allow, and any count above zero sets toXtraMonitorsPage. The flag is
                    // only ever set to true here, never cleared.
                    if(!fed.isSAPAllowed()){
                            String query="select count(*) as count from AM_ManagedObject where type='SAP'";
                            ResultSet rs1=AMConnectionPool.executeQueryStmt(query);
                            int count = 0;
                            if(rs1.next()){
                                count=rs1.getInt("count");
                            }
                            AMConnectionPool.closeStatement(rs1);
                            if(count > 0){
                                AMServerFramework.toXtraMonitorsPage=true;
                            }
                        }
                        if(!fed.isSAPCCMSAllowed()){
                            String query="select count(*) as count from AM_ManagedObject where type='SAP-CCMS'";
                            ResultSet rs1=AMConnectionPool.executeQueryStmt(query);
                            int count = 0;
                            if(rs1.next()){
                                count=rs1.getInt("count");
                            }
                            AMConnectionPool.closeStatement(rs1);
                            if(count > 0){
                                AMServerFramework.toXtraMonitorsPage=true;
                            }
                        }
                        if(!fed.isAS400Allowed()){
                            String query="select count(*) as count from AM_ManagedObject where type='AS400/iSeries'";
                            ResultSet rs1=AMConnectionPool.executeQueryStmt(query);
                            int count = 0;
                            if(rs1.next()){
                                count=rs1.getInt("count");
                            }
                            AMConnectionPool.closeStatement(rs1);
                            if(count > 0){
                                AMServerFramework.toXtraMonitorsPage=true;
                            }
                        }
                        ArrayList unsupported= new ArrayList ();
                        DataCollectionDBUtil mo = new DataCollectionDBUtil();
                        String usrtype =  fed.getUserType(); 
                        try {
                            if(Constants.isMinimizedversion()){
                                // In the minimized version, every monitor whose type is in
                                // Constants.getNotSupported() is added to the unsupported list.
                                String query2="select AM_ManagedObject.resourceid,COALESCE(AM_ManagedObject.displayname,AM_ManagedObject.RESOURCENAME),AM_ManagedResourceType.DISPLAYNAME,AM_ManagedResourceType.IMAGEPATH from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.type in "+Constants.getNotSupported()+" and AM_ManagedObject.type=AM_ManagedResourceType.RESOURCETYPE order by AM_ManagedResourceType.RESOURCETYPE";
                                unsupported=mo.getRows(query2);
                            }
                            if(usrtype != null && (usrtype.equals("F") || (usrtype.equals("R")&& !fed.isOpmanagerConnectorPresent()))){//Free users and registered users without the OpManager connector may not keep OpManager integrated monitors, hence checking their existence here
                                String opmanidquery = "select ID from AM_INTEGRATEDPRODUCTS  where PRODUCT_NAME='OpManager'";
                                // Only the first OpManager ID is used. The query then collects
                                // OpManager-associated devices that are not listed in
                                // AM_UnManagedNodes.
                                ArrayList idlist = mo.getRows(opmanidquery);
                                if(idlist.size() >0){
                                    String opmanid = (String) ((ArrayList)idlist.get(0)).get(0);
                                    String extquery = "select AM_ManagedObject.resourceid,COALESCE(AM_ManagedObject.displayname,AM_ManagedObject.RESOURCENAME),AM_ManagedResourceType.DISPLAYNAME,AM_ManagedResourceType.IMAGEPATH  from AM_AssociatedExtDevices inner join AM_ManagedObject on AM_AssociatedExtDevices.RESID =AM_ManagedObject.RESOURCEID and AM_AssociatedExtDevices.PRODUCTID="+opmanid+"  left outer join AM_UnManagedNodes on AM_UnManagedNodes.resid=AM_ManagedObject.RESOURCEID "+
                                                        " left outer join AM_ManagedResourceType on  AM_ManagedObject.type=AM_ManagedResourceType.RESOURCETYPE  where  AM_UnManagedNodes.resid is null ";
                                    ArrayList unsupported2 = mo.getRows(extquery);
                                    unsupported.addAll(unsupported2);
                                }
                                System.out.println("AMServerFramework:unsupported:size :"+unsupported.size());
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                        // If building the list throws, the error is printed and the flag decision
                        // uses whatever rows were gathered before the failure.
                        if(unsupported.size() > 0){
                            System.out.println("AMServerFramework:unsupported monitors present so toXtraMonitorsPage=true");
                            AMServerFramework.toXtraMonitorsPage=true;
                        }
                        System.out.println("TO XTRA MONITORS PAGE " + AMServerFramework.toXtraMonitorsPage);
                    }
            }catch(Exception ex){
               System.out.println("Exception occurs while converting Evaluation to Free Edition");
               ex.printStackTrace(); 
            }finally{
                System.out.println("TO XTRA MONITORS PAGE " + AMServerFramework.toXtraMonitorsPage);
                AMConnectionPool.closeStatement(rs);
            }
        // Rescheduling runs after both try blocks, 30 * 60 * 1000 = 1,800,000 ms ahead, so
        // failures caught above do not stop the cycle.
        if(AMServerFramework.schedular != null){	
        	AMServerFramework.schedular.scheduleTask(this, System.currentTimeMillis() + (30 * 60 * 1000)); 
        }	
	}
}
