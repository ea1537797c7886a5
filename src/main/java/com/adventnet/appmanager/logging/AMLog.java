/*
 * Sends application messages to named LogUser channels that LogMgr looks up once, when the class
 * loads. Java runs static initializers in textual order, so every channel field is assigned before
 * AMLogController.init() is called. Each logging method writes to its own channel if the lookup
 * returned non-null. Otherwise it falls back to standard output, falls back to debug(), or drops
 * the message. The level and on/off switches reach only four of the channels. writetolog is the
 * one method that does not use LogMgr: it appends straight to a file.
 */
package com.adventnet.appmanager.logging;

import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

public class AMLog{
    
    /**
     * Every channel is looked up by its name string at class load. A null result is never retried,
     * so a channel missing at that moment stays on its fallback path for the life of the class.
     */
    private static LogUser amLogUser = LogMgr.getLogUser("ME-AM");
    private static LogUser amAudit = LogMgr.getLogUser("AUDIT");
    private static LogUser amSync = LogMgr.getLogUser("SYNC");
    private static LogUser amSyncErr = LogMgr.getLogUser("SYNCERR");
    private static LogUser amUpgrade = LogMgr.getLogUser("UPGRADE");
    private static LogUser selfDiag = LogMgr.getLogUser("SELFDIAGNOSTICS");
    private static LogUser amUpgradeErr = LogMgr.getLogUser("UPGRADEERR");
    private static LogUser it360LicUsage = LogMgr.getLogUser("IT360USAGE");
    private static LogUser amCleanUp = LogMgr.getLogUser("CLEANUP");
    private static LogUser amCsvDiscovery = LogMgr.getLogUser("CSVDISCOVERY");
    private static LogUser amActions = LogMgr.getLogUser("ACTIONS");
    private static LogUser amDiscovery = LogMgr.getLogUser("AMDISCOVERY");
    private static LogUser amNetstatOut=LogMgr.getLogUser("NETSTATOUT");
    private static LogUser amAlarmTemplate=LogMgr.getLogUser("ALARMTEMPLATE");
    private static LogUser amSecFilter = LogMgr.getLogUser("SECFILTER");
	private static LogUser amMaintenanceAudit = LogMgr.getLogUser("MAINTENANCE_AUDITUSER");
    private static LogUser alarmsOne = LogMgr.getLogUser("ALARMSONE");

    static{
        // Runs after all the static channel fields above have been set, because static
        // initializers execute in source order.
        AMLogController.init();
    }

    /**
     * Holds no state; all behaviour is static, so an instance adds nothing.
     */
    public AMLog(){

    }

    /**
     * Hands out the self-diagnostics channel so callers can log to it directly. Its level and
     * status still follow setLogLevel, enableLogging and disableLogging.
     */
    public static LogUser getSelfDiagLogUser(){
        return selfDiag;
    }

    /**
     * Only the main, sync, upgrade and self-diagnostics channels are changed. Audit, cleanup,
     * discovery, actions and the other channels keep whatever level LogMgr gave them.
     */
    public static void setLogLevel(int level){
        if(amLogUser != null){
            amLogUser.setLevel(level);
        }
        if(amSync != null){
            amSync.setLevel(level);
        }
        if(amUpgrade != null){
            amUpgrade.setLevel(level);
        }
        if(selfDiag != null)
        {
            selfDiag.setLevel(level);
        }
    }

    /**
     * Reports only the main channel's level. When that channel is null it returns DEBUG (3), not
     * an error value.
     */
    public static int getLogLevel(){
        if(amLogUser != null){
            return amLogUser.getLevel();
        }
        return DEBUG;
    }

    /**
     * Switches on the same four channels that setLogLevel touches. Each null channel is skipped.
     */
    public static void enableLogging(){
        if(amLogUser != null){
            amLogUser.setStatus(true);
        }
        if(amSync != null){
            amSync.setStatus(true);
        }
        if(amUpgrade != null){
            amUpgrade.setStatus(true);
        }
        if(selfDiag != null){
            selfDiag.setStatus(true);
        }
    }

    public static void disableLogging(){
        if(amLogUser != null){
            amLogUser.setStatus(false);
        }
        if(amSync != null){
            amSync.setStatus(false);
        }
        if(amUpgrade != null){
            amUpgrade.setStatus(false);
        }
        if(selfDiag != null){
            selfDiag.setStatus(false);
        }
    }

    /**
     * The numbering is FATAL 1, WARNING 2, DEBUG 3, INFO 4. INFO has a larger number than DEBUG,
     * so code comparing these values must use the numbers as they are.
     */
    public static final int WARNING = 2;
    public static final int FATAL = 1;
    public static final int DEBUG = 3;
    public static final int INFO = 4;

    /**
     * The cast is tried first. A null message passes the cast and reaches log as null. Only a
     * non-String object reaches the catch, where its toString() is used, so that branch never sees
     * null.
     */
    public static void fatal(Object message){
        if(amLogUser != null){
            try{
                amLogUser.log((String)message, FATAL);
            }
            catch(ClassCastException e){
                amLogUser.log((message.toString()), FATAL);
            }
        }
        else{
            System.out.println("StandAloneLogger : " + message);
        }
    }

    /**
     * With a live channel only the Throwable is logged and the message argument is ignored.
     * Without one, only the message is printed and the Throwable is dropped.
     */
    public static void fatal(Object message,Throwable t){
        if(amLogUser != null){
            amLogUser.logException(t,FATAL);
        }
        else{
            System.out.println("StandAloneLogger : " + message);
        }
    }

    public static void warning(Object message){
        if(amLogUser != null){
            try{
                amLogUser.log((String)message, WARNING);
            }
            catch(ClassCastException e){
                amLogUser.log((message.toString()), WARNING);
            }
        }
        else{
            System.out.println("StandAloneLogger : " + message);
        }
    }

    public static void warning(Object message,Throwable t){
        if(amLogUser != null){
            amLogUser.logException(t,WARNING);
        }
        else{
            System.out.println("StandAloneLogger : " + message);
        }
    }

    /**
     * The thread name is appended only on the String path. Given "start" on thread "main", the
     * logged text is "start ===> main". A non-String object is logged by its toString() with no
     * thread suffix.
     */
    public static void debug(Object message){
        if(amLogUser != null){
            try{
                amLogUser.log(((String)message + " ===> " + Thread.currentThread().getName()) , DEBUG);
            }
            catch(ClassCastException e){
                amLogUser.log((message.toString()), DEBUG);
            }
        }
        else{
            System.out.println("StandAloneLogger : " + message);
        }
    }

    public static void debug(Object message,Throwable t){
        if(amLogUser != null){
            amLogUser.logException(t,DEBUG);
        }
        else{
            System.out.println("StandAloneLogger : " + message);
        }
    }

    public static void info(Object message){
        if(amLogUser != null){
            try{
                amLogUser.log((String)message, INFO);
            }
            catch(ClassCastException e){
                amLogUser.log((message.toString()), INFO);
            }
        }
        else{
            System.out.println("StandAloneLogger : " + message);
        }
    }

    public static void info(Object message,Throwable t){
        if(amLogUser != null){
            amLogUser.logException(t, INFO);
        }
        else{
            System.out.println("StandAloneLogger : " + message);
        }
    }
    
    /**
     * When the CSV discovery channel is missing, the message goes to debug(), so it may still
     * reach the main channel at DEBUG with the thread name attached.
     */
    public static void logDiscovery(Object message){
        if(amCsvDiscovery != null){
            try{
                amCsvDiscovery.log((String)message, DEBUG);
            }
            catch(ClassCastException e){
                amCsvDiscovery.log((message.toString()), DEBUG);
            }
        }
        else{
            debug(message);
        }
    }
    
    /**
     * Falls back to debug(message, t), which logs only the Throwable when the main channel exists.
     */
    public static void logDiscovery(Object message,Throwable t){
    	if(amCsvDiscovery != null){
    		amCsvDiscovery.logException(t, DEBUG);
        }
        else{
        	debug(message,t);
        }
    }

    /**
     * Audit entries are always written at DEBUG, whatever the message.
     */
    public static void audit(Object message){
        if(amAudit != null){
            try{
                amAudit.log((String)message, DEBUG);
            }
            catch(ClassCastException e){
                amAudit.log((message.toString()), DEBUG);
            }
        }
        else{
            System.out.println("StandAloneLogger : " + message);
        }
    }
    
    public static void audit(Object message,Throwable t){
        if(amAudit != null){
            amAudit.logException(t,DEBUG);
        }
        else{
            System.out.println("StandAloneLogger : " + message);
        }
    }
	
	/**
	 * The console fallback uses the same "StandAloneLogger : Sync : " prefix as the sync methods.
	 */
	public static void maintenanceAudit(Object message){
        if(amMaintenanceAudit != null){
            try{
                amMaintenanceAudit.log((String)message, DEBUG);
            }
            catch(ClassCastException e){
                amMaintenanceAudit.log((message.toString()), DEBUG);
            }
        }
        else{
            System.out.println("StandAloneLogger : Sync : " + message);
        }
    }

    public static void logFilterDebug(Object message){
        if(amSecFilter != null){
            try{
                amSecFilter.log((String)message, DEBUG);
            }
            catch(ClassCastException e){
                amSecFilter.log((message.toString()), DEBUG);
            }
        }
        else{
            System.out.println("StandAloneLogger : Sync : " + message);
        }
    }

    /**
     * Unlike debug(), the thread name is appended on both the String path and the toString() path.
     * Any other exception from the channel is caught and printed, so it never reaches the caller.
     */
    public static void logSyncDebug(Object message){
        if(amSync != null){
            try{
                amSync.log((String)message + " ===> " + Thread.currentThread().getName(), DEBUG);
            }
            catch(ClassCastException cce){
                amSync.log(message.toString() + " ===> " + (Thread.currentThread().getName()), DEBUG);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        else{
            System.out.println("StandAloneLogger : Sync : " + message);
        }
    }

     public static void logSyncDebug(Object message,Throwable t){
        if(amSync != null){
            amSync.logException(t,DEBUG);
        }
        else{
            System.out.println("StandAloneLogger : Sync : " + message);
        }
    }

     /**
      * There is no else branch. With no upgrade channel the message is silently discarded, and no
      * thread name is added.
      */
     public static void logUpgradeDebug(Object message){
        if(amUpgrade != null){
            try{
                 amUpgrade.log( (String) message, DEBUG);
            }
            catch(ClassCastException cce){
                amUpgrade.log( message.toString(),DEBUG);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }

     public static void logUpgradeDebug(Object message,Throwable t){
        if(amUpgrade != null){
            amUpgrade.logException(t,DEBUG);
        }
    }
     
    /**
     * The fallback sends "StandAloneLogger : Sync : " plus the message through debug(). If the
     * main channel exists, that text is logged at DEBUG, not INFO, with the thread name appended.
     */
    public static void logDiscoveryInfo(Object message){
        if(amDiscovery != null){
           try{
                amDiscovery.log( (String) message, INFO);
           }
           catch(ClassCastException cce){
               amDiscovery.log( message.toString(),INFO);
           }
           catch(Exception e){
               e.printStackTrace();
           }
       }
       else{
           debug("StandAloneLogger : Sync : " + message);
       }
   }
    
    /**
     * As with the other Throwable overloads, the message is used only on the fallback path.
     */
    public static void logDiscoveryInfo(Object message,Throwable t){
        if(amDiscovery != null){
            amDiscovery.logException(t,INFO);
       }
       else{
           debug("StandAloneLogger : Sync : " + message);
       }
   }

    /**
     * Follows the same pattern as logDiscoveryInfo, with the same debug() fallback and prefix.
     */
    public static void logNetstatPsInfo(Object message){
        if(amNetstatOut != null){
           try{
                amNetstatOut.log( (String) message, INFO);
           }
           catch(ClassCastException cce){
               amNetstatOut.log( message.toString(),INFO);
           }
           catch(Exception e){
               e.printStackTrace();
           }
       }
       else{
           debug("StandAloneLogger : Sync : " + message);
       }
   }
    
    public static void logNetstatPsInfo(Object message,Throwable t){
        if(amNetstatOut != null){
            amNetstatOut.logException(t,INFO);
       }
       else{
           debug("StandAloneLogger : Sync : " + message);
       }
   }

    /**
     * Follows the same pattern as logDiscoveryInfo, on the alarm template channel.
     */
    public static void logAlarmTemplateInfo(Object message){
        if(amAlarmTemplate != null){
           try{
                amAlarmTemplate.log( (String) message, INFO);
           }
           catch(ClassCastException cce){
               amAlarmTemplate.log( message.toString(),INFO);
           }
           catch(Exception e){
               e.printStackTrace();
           }
       }
       else{
           debug("StandAloneLogger : Sync : " + message);
       }
   }
    
    public static void logAlarmTemplateInfo(Object message,Throwable t){
        if(amAlarmTemplate != null){
        	amAlarmTemplate.logException(t,INFO);
       }
       else{
           debug("StandAloneLogger : Sync : " + message);
       }
   }

     /**
      * INFO counterpart of logSyncDebug. It does not append the thread name.
      */
     public static void logSyncInfo(Object message){
        if(amSync != null){
           try{
                amSync.log( (String) message, INFO);
           }
           catch(ClassCastException cce){
               amSync.log( message.toString(),INFO);
           }
           catch(Exception e){
               e.printStackTrace();
           }
       }
       else{
           System.out.println("StandAloneLogger : Sync : " + message);
       }
   }

    public static void logSyncInfo(Object message, Throwable t){
        if(amSync != null){
            amSync.logException(t,INFO);
       }
       else{
           System.out.println("StandAloneLogger : Sync : " + message);
       }
   }
    /**
     * Only a Throwable overload exists for this channel. The exception is logged at DEBUG, and the
     * message is printed only when the channel is null.
     */
    public static void logSyncErr(Object message, Throwable t){
    	if(amSyncErr != null){
             amSyncErr.logException(t,DEBUG);
       }
       else{
           System.out.println("StandAloneLogger : Sync : " + message);
       }
 }

    /**
     * No fallback: when the channel is null, both message and Throwable are discarded.
     */
    public static void logLicUsage(Object message, Throwable t){
        if(it360LicUsage != null){
            it360LicUsage.logException(t,DEBUG);
        }
    }

    public static void logLicUsage(Object message){
        if(it360LicUsage != null){
            try{
                it360LicUsage.log((String)message, DEBUG);
            }
            catch(ClassCastException cce){
                it360LicUsage.log(message.toString(), DEBUG);
            }
            catch(Exception e){
                e.printStackTrace();
            }

        }
    }

     /**
      * Cleanup messages are dropped entirely when the channel is null.
      */
     public static void logCleanupInfo(Object message){
        if(amCleanUp != null){
           try{
                amCleanUp.log( (String) message, INFO);
           }
           catch(ClassCastException cce){
               amCleanUp.log( message.toString(),INFO);
           }
           catch(Exception e){
               e.printStackTrace();
           }
       }
    }

    public static void logCleanupInfo(Object message,Throwable t){
        if(amCleanUp != null){
            amCleanUp.logException(t, INFO);
       }
    }

    

    /**
     * Action messages likewise have no fallback and are lost if the channel is missing.
     */
    public static void logActionInfo(Object message){
        if(amActions != null){
           try{
                amActions.log( (String) message, INFO);
           }
           catch(ClassCastException cce){
               amActions.log( message.toString(),INFO);
           }
           catch(Exception e){
               e.printStackTrace();
           }
       }
    }

    public static void logActionInfo(Object message,Throwable t){
        if(amActions != null){
            amActions.logException(t, INFO);
       }
    }

    public static void logUpgradeInfo(Object message){
        if(amUpgrade != null){
           try{
                amUpgrade.log( (String) message, INFO);
           }
           catch(ClassCastException cce){
               amUpgrade.log( message.toString(),INFO);
           }
           catch(Exception e){
               e.printStackTrace();
           }
       }
    }

    public static void logUpgradeInfo(Object message,Throwable t){
        if(amUpgrade != null){
            amUpgrade.logException(t, INFO);
       }
    }

    /**
     * Upgrade errors go to their own channel at DEBUG, and nothing is recorded when that channel
     * is null.
     */
    public static void logUpgradeErr(Object message,Throwable t){
        if(amUpgradeErr != null){
            amUpgradeErr.logException(t, DEBUG);
       }
    }
    
    /**
     * Prints a fixed string only and does not touch any channel.
     */
    public static void main(String[] args){
        System.out.println(" Amloguse1");
    }

    /**
     * Needs a path the process can create or append to. An empty file is created first if none
     * exists. A failed creation is printed and not rethrown, and the existence check below handles
     * that case.
     */
    public static void writetolog(String logfile,String logentry){
        File log_loc=null;
        try{
            log_loc=new File(logfile);
            if(!log_loc.exists())
                log_loc.createNewFile();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        FileWriter fw = null;
        try{
            boolean write=true;
            // Existence is checked again with a new File, so a failed creation above leads to the
            // debug() branch instead of an exception from FileWriter.
            File log_loc1=new File(logfile);
            if(log_loc1.exists()){
                // The true argument opens the file in append mode, so earlier entries are kept.
                // The writer uses the platform default charset.
                fw=new FileWriter(log_loc1,write);
                // Each entry is framed by newlines and stamped with Date.toString(). An entry "x"
                // becomes a blank line, the timestamp, " : x", then a newline.
                fw.write("\n"+new Date()+" : "+logentry+"\n");
            }
            else
            {
                debug("Error in writting to log file"+logfile);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally
        {
        	// Closing in finally releases the file handle even when write throws. A failure while
        	// closing is printed and not rethrown.
        	try{
        		if(fw != null){
        			fw.close();
        		}
        	}catch(Exception ex){
        		ex.printStackTrace();
        	}
        }
    }
    
    /**
     * Like debug(), the thread name is added only for String messages. The fallback routes through
     * debug() with a "StandAloneLogger : " prefix, so on that path the thread name is appended
     * once debug() receives the built string.
     */
    public static void writeToAlarmsOne(Object message) {
        if (alarmsOne != null) {
            try {
                alarmsOne.log((String) message + " ===> " + Thread.currentThread().getName(), DEBUG);
            } catch (ClassCastException e) {
            	alarmsOne.log((message.toString()), DEBUG);
            }
        } else {
            debug("StandAloneLogger : " + message);
        }
      }
}
