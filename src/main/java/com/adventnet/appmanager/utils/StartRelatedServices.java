/*
 * Starts and stops the companion IT360 services, acting only when the isConsole system property is
 * "true". Startup runs each service's wrapper.exe with -t and its wrapper.conf, in the order
 * networks, traffic, servicedesk. Admin servers skip the first two and managed servers skip
 * servicedesk. The outcome goes into a static flag that isInitialized reports. Shutdown runs the
 * same wrappers with -p, then the main product wrapper, then, for a MySQL database, a stopDB.bat
 * command. Every command goes through runCommand, which blocks until the command finishes, and
 * every path is built from it360Home.
 */
package com.adventnet.appmanager.utils;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.RunCmd;
import com.adventnet.nms.util.RunProcessInterface;

import java.io.File;

public class StartRelatedServices implements RunProcessInterface
{
    /**
     * False until callMain runs. It then becomes true in non-console mode or takes the result of
     * startIT360Services, so a failed start leaves it false.
     */
    static boolean initialized = false;
    /**
     * The working directory plus two ".." segments, left unnormalized: with user.dir X/a/b every
     * built path starts X/a/b/../.., which resolves to X.
     */
    static String it360Home = System.getProperty("user.dir") + File.separator + ".." + File.separator + "..";

    public void callMain(String[] args) {
        System.out.println("isConsole? " + System.getProperty("isConsole"));
        // Any value other than "true" (case-insensitive), including an unset property, skips
        // startup and reports success.
        if ("true".equalsIgnoreCase(System.getProperty("isConsole"))) {
            System.out.println("This is IT360 Server.Starting associated services...");
            initialized = startIT360Services();
        }
        else {
            initialized = true;
        }
    }
    
    /**
     * Runs the enabled services one at a time and returns false at the first command that
     * runCommand reports as failed, leaving later services unstarted. A server type that is
     * neither admin nor managed runs all three.
     */
    public static boolean startIT360Services() {
        // Each command is one string: the executable path, the -t flag, then the service's
        // wrapper.conf path. Servicedesk's conf sits under server/default/conf rather than
        // directly under conf.
        String cmd1 = it360Home + File.separator + "networks" + File.separator + "wrapper.exe -t " + it360Home + File.separator + "networks" + File.separator + "conf" + File.separator + "wrapper.conf";
        String cmd2 = it360Home + File.separator + "traffic" + File.separator + "bin" + File.separator + "wrapper.exe -t " + it360Home + File.separator + "traffic" + File.separator + "conf" + File.separator + "wrapper.conf";
        String cmd3 = it360Home + File.separator + "servicedesk" + File.separator + "bin" + File.separator + "wrapper.exe -t " + it360Home + File.separator + "servicedesk" + File.separator + "server" + File.separator + "default" + File.separator + "conf" + File.separator + "wrapper.conf";
        if (!EnterpriseUtil.getServerType().equals(EnterpriseUtil.ADMIN_SERVER)) {
             boolean status1 = runCommand(cmd1, "Networks", "Starting");
             if (!status1) {
                 System.out.println("Could not start IT360 Networks Service");
                 return false;
             }
        }
        if (!EnterpriseUtil.getServerType().equals(EnterpriseUtil.ADMIN_SERVER)) {
            boolean status2 = runCommand(cmd2, "Traffic", "Starting");
            if (!status2) {
                 System.out.println("Could not start IT360 Traffic Service");
                 return false;
            }
        }
        if (!EnterpriseUtil.getServerType().equals(EnterpriseUtil.MANAGED_SERVER)) {
            boolean status3 = runCommand(cmd3, "Servicedesk", "Starting");
            if (!status3) {
                 System.out.println("Could not start IT360 Servicedesk Service");
                 return false;
            }
        }
        return true;
    }
    
    /**
     * Starts the command, then polls isFinished every 100 ms and prints a "..." line per poll, so
     * the caller is blocked until the command ends. process and service only label the messages.
     * It returns false only when the sleep throws, for example on interruption.
     */
    public static boolean runCommand(String cmd, String service, String process) {
        RunCmd runc = new RunCmd(cmd);
        runc.start();
        System.out.println(process + " IT360 " + service + " Service....");
        while (!runc.isFinished()) {
            try {
                Thread.sleep(100);
                System.out.println("...");
            }
            catch (Exception e) {
                System.out.println("Exception while " + process + " IT360 " + service + " Service " + e);
                return false;
            }
        }
        System.out.println("...Done.");
        // The loop exits only once isFinished is true, so this path returns true whatever the
        // command itself did.
        return runc.isFinished();
    }
    
    /**
     * Reads the user name and password from conf/database_params.conf under the working directory
     * (not it360Home) and takes the port from AMAutomaticPortChanger, giving "stopDB.bat <port>
     * <user> <password>". Any exception, such as a non-numeric port, is printed and leaves the
     * empty string as the result.
     */
    public String getShutdownDBServerCommand() {
    	String databaseparamasconf = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "database_params.conf";
    	DBParamsParser dbparamparser = new DBParamsParser();
    	String cmd = "";
    	try {
           	dbparamparser = DBParamsParser.getInstance(new File(databaseparamasconf));
        	String uName = dbparamparser.getUserName();
        	String password = dbparamparser.getPassword();
        	int dbPort = Integer.parseInt(AMAutomaticPortChanger.getDBPort());
        	cmd = it360Home + File.separator + "bin" + File.separator + "stopDB.bat " + dbPort + " " + uName + " " + password;
        	// Without this rebuild a null password would be appended as the text "null". The
        	// command then ends at the user name.
        	if (password == null) {
        		cmd = it360Home + File.separator + "bin" + File.separator + "stopDB.bat "+ dbPort + " " + uName; 
        	}
        	// the password is the last argument, so it is masked before logging
    		System.out.println("StopDBServer command is " + (password == null ? cmd : cmd.substring(0, cmd.length() - password.length()) + "********"));
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	return cmd;
    }
    /**
     * Does nothing unless the server is in console mode and the IT360Configured lock file is
     * absent. It applies the same server-type skips as startup, but ignores each command's result
     * and runs every remaining step. The main wrapper stop runs for any server type.
     */
    public void shutDown() {
        
        String stpcmd1 = it360Home + File.separator + "networks" + File.separator + "wrapper.exe -p " + it360Home + File.separator + "networks" + File.separator + "conf" + File.separator + "wrapper.conf";
        String stpcmd2 = it360Home + File.separator + "traffic" + File.separator + "bin" + File.separator + "wrapper.exe -p " + it360Home + File.separator + "traffic" + File.separator + "conf" + File.separator + "wrapper.conf";
        String stpcmd3 = it360Home + File.separator + "servicedesk" + File.separator + "bin" + File.separator + "wrapper.exe -p " + it360Home + File.separator + "servicedesk" + File.separator + "server" + File.separator + "default" + File.separator + "conf" + File.separator + "wrapper.conf";
        String stpcmd4 = it360Home + File.separator + "bin" + File.separator + "wrapper.exe -p " + it360Home + File.separator + "conf" + File.separator + "wrapper.conf";
        
        // Resolved from webnms.rootdir, not it360Home: the file sits one level above that
        // directory, and its presence turns shutdown into a no-op.
        File it360ConfLock = new File(System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "IT360Configured.lock");
        
        if ("true".equalsIgnoreCase(System.getProperty("isConsole")) && !it360ConfLock.exists()) {
        	System.out.println("Stopping Services related to IT360");
        	if (!EnterpriseUtil.getServerType().equals(EnterpriseUtil.ADMIN_SERVER)) {
            runCommand(stpcmd1, "Networks", "Stopping");
        	}
        	if (!EnterpriseUtil.getServerType().equals(EnterpriseUtil.ADMIN_SERVER)) {
        	runCommand(stpcmd2, "Traffic", "Stopping");
        	}
        	if (!EnterpriseUtil.getServerType().equals(EnterpriseUtil.MANAGED_SERVER)) {
        	runCommand(stpcmd3, "Servicedesk", "Stopping");
        	}
        	runCommand(stpcmd4, "IT360", "Stopping");
	       
	        String dbtype = DBQueryUtil.getDBType();
	    	AMLog.debug("DBType is "+dbtype);
	        // Only a MySQL database (case-insensitive) gets a stop command; a null type skips it.
	        if (dbtype != null && dbtype.equalsIgnoreCase("mysql")) {
	        	String stpcmd5 = getShutdownDBServerCommand();
	        	if (stpcmd5 != null && stpcmd5 != "") {
	        		runCommand(stpcmd5, "DBServer", "Stopping");
	        	}
	        }
        }
    }

    /**
     * Reports the flag set by callMain; it is false before callMain has run.
     */
    @Override
    public boolean isInitialized() {
      return initialized;
    }
}
