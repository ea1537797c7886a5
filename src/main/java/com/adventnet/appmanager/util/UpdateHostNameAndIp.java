/*
 * Renames a monitored host, or changes its address, directly in the monitoring database, driven by
 * three command-line arguments: the current name or address, the new one, and the mode UpdateHost
 * or UpdateIp. main reads connection settings from working/conf/database_params.conf under the
 * parent of the current directory, opens one JDBC connection and one shared Statement through
 * getConnect, and then runs either getUpdateHostName or getUpdateIp. Both paths read the static
 * host and newHost fields set by main and reuse the one Statement, so getConnect has to run before
 * either of them. In host mode, getOldResourceName is called once per component key, and only
 * components that already have a matching row get their batch of updates.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.nms.util.DBParamsParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateHostNameAndIp {
    /**
     * Connection settings filled in by main from the parsed config file and read only by
     * getConnect.
     */
    private static String url = null;
    private static String driverName = null;
    private static String userName = null;
    private static String password = null;
    /**
     * Old and new value taken from args[0] and args[1]; every SQL string in the class is built by
     * joining these into the text.
     */
    private static String host = null;
    private static String newHost = null;
    /**
     * The single Connection and Statement opened by getConnect; every query and update in the
     * class goes through this one Statement, so calls must happen one after another.
     */
    private static Connection conn = null;
    private static Statement stmt = null;
    /**
     * Holds the row count returned by each executeUpdate in getUpdateIp; each call overwrites it.
     */
    private static int count = 0;
    /**
     * main compares args.length against this value and exits with -1 on any other count.
     */
    private static int correct_num_of_args = 3;

    /**
     * Returns the canonical path of the parent of the current working directory with a trailing
     * separator; for example, run from /opt/app/bin it gives /opt/app/, which main extends to
     * /opt/app/working/conf/database_params.conf.
     */
    private static String fileName(){

        String fName = "..";

        try {
            // getCanonicalPath resolves the ".." against the JVM working directory, so the result
            // depends on where the process was started.
            fName = new File(fName).getCanonicalPath()+File.separator;
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return fName ;
    }

    /**
     * Loads the JDBC driver class named in the config, then opens the connection and statement;
     * any failure ends the process with -1, so code after this call can rely on conn and stmt
     * being set.
     */
    private static void getConnect(){
        try{
            // Loading and instantiating the driver class makes it known to DriverManager before
            // getConnection is called.
            Class.forName(driverName).newInstance();
            conn = DriverManager.getConnection(url,userName, password);
            System.out.println("connection established");
            stmt = conn.createStatement();
        }catch(Exception err){
            System.out.println("Host couldnt connect to the datbase");
            err.printStackTrace();
            System.exit(-1);
        }
    } 
	
    /**
     * For each supported component key, this checks whether rows for the old host exist and, if
     * so, queues and runs a batch that rewrites the host part of names in several tables. The
     * checks run in a fixed order: first the host itself, then each application component. Any
     * exception ends the process with -1, which skips the remaining components. Under JDBC's
     * default auto-commit, batches that already ran stay applied.
     */
    private static void getUpdateHostName() {
        try{
            String oldResourceName=null;
            // The host rows are renamed only when CollectData holds a row whose RESOURCENAME
            // equals the old host exactly with COMPONENTNAME 'HOST'; otherwise TopoObject, Node
            // and the other tables below are left as they are.
            oldResourceName = getOldResourceName(host,"HOST"); 
          
            if(oldResourceName!=null) {
                    // Exact-name updates: plain rows named host and interface rows named "IF-"
                    // plus host both receive the new name; IpAddress rows are matched by their
                    // PARENTNODE.
                    stmt.addBatch("update TopoObject set NAME='"+newHost+"' where NAME='"+host+"'");
                    stmt.addBatch("update TopoObject set NAME='IF-"+newHost+"' where NAME='IF-"+host+"'");
                    stmt.addBatch("update Node set NAME='"+newHost+"' where NAME='"+host+"'");
                    stmt.addBatch("update IpAddress set PARENTNODE='"+newHost+"',NAME='IF-"+newHost+"' where PARENTNODE='"+host+"'");
                    stmt.addBatch("update HostDetails set RESOURCENAME='"+newHost+"' where RESOURCENAME='"+host+"'");
                    stmt.addBatch("update CollectData set RESOURCENAME='"+newHost+"' where RESOURCENAME='"+host+"'");
                    // Covers the bare host and names of the form host:suffix; for example, with
                    // host web01 and newHost web02, "web01:8080" becomes "web02:8080". REPLACE
                    // swaps every occurrence of host inside the matched value.
                    stmt.addBatch("update AM_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"') where RESOURCENAME='"+host+"' or RESOURCENAME like '"+host+":%'");
                    stmt.addBatch("update ManagedObject set NAME='"+newHost+"' where NAME='"+host+"'");
                    // The "IF-"+host interface row is not reached by the previous AM_ManagedObject
                    // update, because it neither equals host nor starts with host followed by a
                    // colon, so it needs its own statement restricted to TYPE 'Interface'.
                    stmt.addBatch("update AM_ManagedObject set RESOURCENAME='IF-"+newHost+"' where RESOURCENAME='IF-"+host+"' and TYPE='Interface'");
                    stmt.addBatch("update ManagedObject set NAME='IF-"+newHost+"' where NAME='IF-"+host+"' and TYPE='Interface'"); 

                    // Runs the queued statements in order, then clears the batch so the next
                    // component starts from an empty one on the shared Statement.
                    stmt.executeBatch();
                    stmt.clearBatch();

                    System.out.println("\nHOST :: Host name for Server monitor & Its interface has been updated successfully.\n");
            }
            // Each component block below follows one pattern: getOldResourceName looks for a
            // CollectData row (or an AM_ManagedObject row) named "IF-"+host+"_"+suffix, and if one
            // is found the same name pattern is rewritten with REPLACE in CollectData,
            // AM_ManagedObject, ManagedObject and InetService.
            oldResourceName = getOldResourceName(host,"MSSQL");
            if(oldResourceName!=null) {
                    stmt.addBatch("update CollectData set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"') where RESOURCENAME like 'IF-"+host+"_MSSQL-DB-server%' and COMPONENTNAME='MSSQL'");
                    stmt.addBatch("update AM_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"') where RESOURCENAME like 'IF-"+host+"_MSSQL%'");
                    stmt.addBatch("update ManagedObject set NAME=REPLACE(NAME,'"+host+"','"+newHost+"') where NAME like 'IF-"+host+"_MSSQL-DB-server%' and TYPE='MSSQL-DB-server'");
                    // Besides renaming, InetService rows get INTERFACENAME set to "IF-"+newHost
                    // and TARGETNAME to newHost, but only rows whose TARGETNAME still equals the
                    // old host.
                    stmt.addBatch("update InetService set NAME=REPLACE(NAME,'"+host+"','"+newHost+"'),INTERFACENAME='IF-"+newHost+"',TARGETNAME='"+newHost+"' where NAME like 'IF-"+host+"_MSSQL-DB-server%' and TARGETNAME='"+host+"'");

                    stmt.executeBatch();
                    stmt.clearBatch();

                    System.out.println("MSSQL-DB-server :: Host name for MSSQL-DB-server monitor has been updated successfully.\n");
            }
            oldResourceName = getOldResourceName(host,"MYSQL");
            if(oldResourceName!=null) {                             
                    stmt.addBatch("update CollectData set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"') where RESOURCENAME like 'IF-"+host+"_MYSQL-DB-server%' and COMPONENTNAME='MYSQL'");
                    // For this component, AM_ManagedObject also matches names that contain the
                    // pattern anywhere, not just at the start, provided TYPE is 'DataBase'.
                    stmt.addBatch("update AM_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"') where RESOURCENAME like 'IF-"+host+"_MYSQL%' or (RESOURCENAME like '%IF-"+host+"_MYSQL%' and TYPE='DataBase')");
                    stmt.addBatch("update ManagedObject set NAME=REPLACE(NAME,'"+host+"','"+newHost+"') where NAME like 'IF-"+host+"_MYSQL-DB-server%' and TYPE='MYSQL-DB-server'");
                    stmt.addBatch("update InetService set NAME=REPLACE(NAME,'"+host+"','"+newHost+"'),INTERFACENAME='IF-"+newHost+"',TARGETNAME='"+newHost+"' where NAME like 'IF-"+host+"_MYSQL-DB-server%' and TARGETNAME='"+host+"'");

                    stmt.executeBatch();
                    stmt.clearBatch();

                    System.out.println("MYSQL-DB-server :: Host name for MYSQL monitor has been updated successfully.\n");
            }
            oldResourceName = getOldResourceName(host,"DB2");
            if(oldResourceName!=null) {
                    stmt.addBatch("update CollectData set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"') where RESOURCENAME like 'IF-"+host+"_DB2-server%' and COMPONENTNAME='DB2'");
                    stmt.addBatch("update AM_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"') where RESOURCENAME like 'IF-"+host+"_DB2-server%'");
                    stmt.addBatch("update ManagedObject set NAME=REPLACE(NAME,'"+host+"','"+newHost+"') where NAME like 'IF-"+host+"_DB2-server%' and TYPE='DB2-server'");
                    stmt.addBatch("update InetService set NAME=REPLACE(NAME,'"+host+"','"+newHost+"'),INTERFACENAME='IF-"+newHost+"',TARGETNAME='"+newHost+"' where NAME like 'IF-"+host+"_DB2-server%' and TARGETNAME='"+host+"'");

                    stmt.executeBatch();
                    stmt.clearBatch();

                    System.out.println("DB2-server :: Host name for DB2-server monitor has been updated successfully.\n");
            }
             oldResourceName = getOldResourceName(host,"SYBASE");
            if(oldResourceName!=null) {

                    stmt.addBatch("update CollectData set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"') where RESOURCENAME like 'IF-"+host+"_SYBASE-DB-server%' and COMPONENTNAME='SYBASE'");
                    stmt.addBatch("update AM_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"') where RESOURCENAME like 'IF-"+host+"_SYBASE-DB-server%'");
                    stmt.addBatch("update ManagedObject set NAME=REPLACE(NAME,'"+host+"','"+newHost+"') where NAME like 'IF-"+host+"_SYBASE-DB-server%' and TYPE='SYBASE-DB-server'");
                    stmt.addBatch("update InetService set NAME=REPLACE(NAME,'"+host+"','"+newHost+"'),INTERFACENAME='IF-"+newHost+"',TARGETNAME='"+newHost+"' where NAME like 'IF-"+host+"_SYBASE-DB-server%' and TARGETNAME='"+host+"'");


                    stmt.executeBatch();
                    stmt.clearBatch();

                    System.out.println("SYBASE-DB-server :: Host name for SYBASE-DB-server monitor has been updated successfully.\n");
            }

            oldResourceName = getOldResourceName(host,"APACHE");
            if(oldResourceName!=null) {

                    stmt.addBatch("update CollectData set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"') where RESOURCENAME like 'IF-"+host+"_Apache-server%' and COMPONENTNAME='APACHE'");
                    stmt.addBatch("update AM_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"') where RESOURCENAME like 'IF-"+host+"_Apache-server%'");
                    stmt.addBatch("update ManagedObject set NAME=REPLACE(NAME,'"+host+"','"+newHost+"') where NAME like 'IF-"+host+"_Apache-server%' and TYPE='Apache-server'");
                    stmt.addBatch("update InetService set NAME=REPLACE(NAME,'"+host+"','"+newHost+"'),INTERFACENAME='IF-"+newHost+"',TARGETNAME='"+newHost+"' where NAME like 'IF-"+host+"_Apache-server%' and TARGETNAME='"+host+"'");


                    stmt.executeBatch();
                    stmt.clearBatch();

                    System.out.println("Apache-server :: Host name for Apache-server monitor has been updated successfully.\n");
            }

            oldResourceName = getOldResourceName(host,"DOTNET");
            if(oldResourceName!=null) {

                    stmt.addBatch("update CollectData set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"') where RESOURCENAME like 'IF-"+host+"_.NET%' and COMPONENTNAME='DOTNET'");
                    stmt.addBatch("update AM_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"') where RESOURCENAME like 'IF-"+host+"_.NET%'");
                    stmt.addBatch("update ManagedObject set NAME=REPLACE(NAME,'"+host+"','"+newHost+"') where NAME like 'IF-"+host+"_.NET%' and TYPE='.Net'");
                    stmt.addBatch("update InetService set NAME=REPLACE(NAME,'"+host+"','"+newHost+"'),INTERFACENAME='IF-"+newHost+"',TARGETNAME='"+newHost+"' where NAME like 'IF-"+host+"_.NET%' and TARGETNAME='"+host+"'");


                    stmt.executeBatch();
                    stmt.clearBatch();

                    System.out.println(".NET :: Host name for .NET monitor has been updated successfully.\n");
            }
            oldResourceName = getOldResourceName(host,"IIS");
            if(oldResourceName!=null) {

                    stmt.addBatch("update CollectData set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"') where RESOURCENAME like 'IF-"+host+"_IIS-server%' and COMPONENTNAME='IIS'");
                    stmt.addBatch("update AM_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"') where RESOURCENAME like 'IF-"+host+"_IIS-server%'");
                    stmt.addBatch("update ManagedObject set NAME=REPLACE(NAME,'"+host+"','"+newHost+"') where NAME like 'IF-"+host+"_IIS-server%' and TYPE='IIS-server'");
                    stmt.addBatch("update InetService set NAME=REPLACE(NAME,'"+host+"','"+newHost+"'),INTERFACENAME='IF-"+newHost+"',TARGETNAME='"+newHost+"' where NAME like 'IF-"+host+"_IIS-server%' and TARGETNAME='"+host+"'");

                    stmt.executeBatch();
                    stmt.clearBatch();

                    System.out.println("IIS-server :: Host name for IIS-server monitor has been updated successfully.\n");
            }

            oldResourceName = getOldResourceName(host,"JDK1.5");
            if(oldResourceName!=null) {

                    stmt.addBatch("update CollectData set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"') where RESOURCENAME like 'IF-"+host+"_JDK1.5%' and COMPONENTNAME='JDK1.5'");
                    stmt.addBatch("update AM_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"') where RESOURCENAME like 'IF-"+host+"_JDK1.5%'");
                    stmt.addBatch("update ManagedObject set NAME=REPLACE(NAME,'"+host+"','"+newHost+"') where NAME like 'IF-"+host+"_JDK1.5%' and TYPE='JDK1.5'");
                    stmt.addBatch("update InetService set NAME=REPLACE(NAME,'"+host+"','"+newHost+"'),INTERFACENAME='IF-"+newHost+"',TARGETNAME='"+newHost+"' where NAME like 'IF-"+host+"_JDK1.5%' and TARGETNAME='"+host+"'");

                    stmt.executeBatch();
                    stmt.clearBatch();

                    System.out.println("JDK1.5 :: Host name for JDK1.5 monitor has been updated successfully.\n");
            }

            oldResourceName = getOldResourceName(host,"ORACLEAS");
            if(oldResourceName!=null) {

                    stmt.addBatch("update CollectData set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"') where RESOURCENAME like 'IF-"+host+"_ORACLE-APP-server%' and COMPONENTNAME='ORACLEAS'");
                    stmt.addBatch("update AM_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"') where RESOURCENAME like 'IF-"+host+"_ORACLE-APP-server%'");
                    stmt.addBatch("update ManagedObject set NAME=REPLACE(NAME,'"+host+"','"+newHost+"') where NAME like 'IF-"+host+"_ORACLE-APP-server%' and TYPE='ORACLE-APP-server'");
                    stmt.addBatch("update InetService set NAME=REPLACE(NAME,'"+host+"','"+newHost+"'),INTERFACENAME='IF-"+newHost+"',TARGETNAME='"+newHost+"' where NAME like 'IF-"+host+"_ORACLE-APP-server%' and TARGETNAME='"+host+"'");

                    stmt.executeBatch();
                    stmt.clearBatch();

                    System.out.println("ORACLE-APP-server :: Host name for ORACLE-APP-server monitor has been updated successfully.\n");
            }

            oldResourceName = getOldResourceName(host,"SAP");    
            if(oldResourceName!=null) {
                        	
                    stmt.addBatch("update CollectData set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"') where RESOURCENAME like 'IF-"+host+"_SAP%' and COMPONENTNAME='SAP'");
                    stmt.addBatch("update AM_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"') where RESOURCENAME like 'IF-"+host+"_SAP%'");
                    stmt.addBatch("update ManagedObject set NAME=REPLACE(NAME,'"+host+"','"+newHost+"') where NAME like 'IF-"+host+"_SAP%' and TYPE='SAP'");
                    stmt.addBatch("update InetService set NAME=REPLACE(NAME,'"+host+"','"+newHost+"'),INTERFACENAME='IF-"+newHost+"',TARGETNAME='"+newHost+"' where NAME like 'IF-"+host+"_SAP%' and TARGETNAME='"+host+"'");
                    // Queues an extra AM_SAP_Config update keyed on forms of the old host. A
                    // lookup failure here is caught locally and only printed, so the four
                    // statements already queued still run at executeBatch below.
                    try {
                        // Both values are resolved from the old host, not newHost, because they
                        // are used to find config rows still holding the old name or address.
                        String fqdn = InetAddress.getByName(host).getCanonicalHostName();
                        String ip = InetAddress.getByName(host).getHostAddress();
                        // Takes the text before the first dot as the short name; for example,
                        // "web01.corp.local" gives "web01". If there is no dot, find fails and
                        // hostName stays the full fqdn.
                        Matcher matcher = Pattern.compile("(.+?)(?=\\.)").matcher(fqdn);
                        String hostName = fqdn;
                        if (matcher.find()) {
                            hostName = matcher.group(1);
                        }
                        // The patterns contain no wildcards, so each condition compares HOST with
                        // the fqdn, the IP or the short name as a whole value; the isPgsql branch
                        // uses ilike, a case-insensitive match.
                        if (DBQueryUtil.isPgsql()) {
                        	stmt.addBatch("update AM_SAP_Config set HOST='"+newHost+"' where (HOST ilike '"+fqdn+"') OR (HOST ilike '"+ip+"') OR (HOST ilike '"+hostName+"')");
                        	            } else {
                        	stmt.addBatch("update AM_SAP_Config set HOST='"+newHost+"' where (HOST like '"+fqdn+"') OR (HOST like '"+ip+"') OR (HOST like '"+hostName+"')");
                        	            }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        System.out.println("SAP :: Host in SAP configuration could not be updated, please update it manually.\n");
                    }

                    // Runs whatever was queued for this component, with or without the
                    // AM_SAP_Config statement, depending on whether the lookup above succeeded.
                    stmt.executeBatch();
                    stmt.clearBatch();

                    System.out.println("SAP :: Host name for SAP monitor has been updated successfully.\n");
        		}

                oldResourceName = getOldResourceName(host,"WLS");
                if(oldResourceName!=null) {

                    stmt.addBatch("update CollectData set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"') where RESOURCENAME like 'IF-"+host+"_WEBLOGIC%' and COMPONENTNAME='WLS'");
                    stmt.addBatch("update AM_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"') where RESOURCENAME like 'IF-"+host+"_WEBLOGIC%'");
                    stmt.addBatch("update ManagedObject set NAME=REPLACE(NAME,'"+host+"','"+newHost+"') where NAME like 'IF-"+host+"_WEBLOGIC%' and TYPE='WEBLOGIC-server'");
                    stmt.addBatch("update InetService set NAME=REPLACE(NAME,'"+host+"','"+newHost+"'),INTERFACENAME='IF-"+newHost+"',TARGETNAME='"+newHost+"' where NAME like 'IF-"+host+"_WEBLOGIC%' and TARGETNAME='"+host+"'");


                    stmt.executeBatch();
                    stmt.clearBatch();

                    System.out.println("WLS :: Host name for WEBLOGIC-server monitor has been updated successfully.\n");
                }
				
				
				oldResourceName = getOldResourceName(host,"SNMP");
              if(oldResourceName!=null) {

                    // Components found through AM_ManagedObject, here and in the next block,
                    // update only AM_ManagedObject, ManagedObject and InetService; CollectData is
                    // not touched for them.
                    stmt.addBatch("update AM_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"') where RESOURCENAME like 'IF-"+host+"_SNMP%' and TYPE='SNMP'");
                    stmt.addBatch("update ManagedObject set NAME=REPLACE(NAME,'"+host+"','"+newHost+"') where NAME like 'IF-"+host+"_SNMP%' and TYPE='SNMP'");
                    stmt.addBatch("update InetService set NAME=REPLACE(NAME,'"+host+"','"+newHost+"'),INTERFACENAME='IF-"+newHost+"',TARGETNAME='"+newHost+"' where NAME like 'IF-"+host+"_SNMP%' and TARGETNAME='"+host+"'");

                    stmt.executeBatch();
                    stmt.clearBatch();

                    System.out.println("SNMP :: Host name for SNMP monitor has been updated successfully.\n");
                }
				
				
				oldResourceName = getOldResourceName(host,"JMX");
                if(oldResourceName!=null) {

                    stmt.addBatch("update AM_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"') where RESOURCENAME like 'IF-"+host+"_JMX1.2-MX4J-RMI%' and TYPE='JMX1.2-MX4J-RMI'");
                    stmt.addBatch("update ManagedObject set NAME=REPLACE(NAME,'"+host+"','"+newHost+"') where NAME like 'IF-"+host+"_JMX1.2-MX4J-RMI%' and TYPE='JMX1.2-MX4J-RMI'");
                    stmt.addBatch("update InetService set NAME=REPLACE(NAME,'"+host+"','"+newHost+"'),INTERFACENAME='IF-"+newHost+"',TARGETNAME='"+newHost+"' where NAME like 'IF-"+host+"_JMX1.2-MX4J-RMI%' and TARGETNAME='"+host+"'");


                    stmt.executeBatch();
                    stmt.clearBatch();

                    System.out.println("JMX :: Host name for JMX Applications monitor has been updated successfully.\n");
                }
				
             }catch (Exception e){
            // Reached on the first failing query or batch of any component; the process exits with
            // -1 and later components are not attempted.
            System.out.println("Operation is failed to update hostname");
            e.printStackTrace();
            System.exit(-1);
        }
    }

    
    
    /**
     * Replaces the old address with the new one in TopoObject.IPADDRESS, InetService.TARGETADDRESS
     * and CollectData.TARGETADDRESS by exact match. Unlike the host-name path, each update runs on
     * its own, and a failure prints a message and returns without exiting.
     */
    private static void getUpdateIp(){
        try{
            String updateString1 = "update TopoObject set IPADDRESS='"+newHost+"' where IPADDRESS='"+host+"'";
            String updateString2 = "update InetService set TARGETADDRESS='"+newHost+"' where TARGETADDRESS='"+host+"'";
            String updateString3 = "update CollectData set TARGETADDRESS='"+newHost+"' where TARGETADDRESS='"+host+"'";
            
            // The success message that follows is printed whatever count holds, including zero
            // when no row had the old address.
            count = stmt.executeUpdate(updateString1);
            System.out.println("Table TopoObject has been updated successfully");
            
            count = stmt.executeUpdate(updateString2);
            System.out.println("Table InetService has been updated successfully");
                    
            count = stmt.executeUpdate(updateString3);
            System.out.println("Table CollectData has been updated successfully");
            System.out.println("HostIp has been changed from "+host+" to "+newHost);

         }catch(Exception e){
             // An exception here leaves the tables updated before it as they are; the tables after
             // it are not updated.
             System.out.println("Operation is failed to update hostip");
             e.printStackTrace();
        }
    }
   
    /**
     * Checks the argument count, loads the database settings, connects, then dispatches on
     * args[2]. The mode check comes after the connection is opened, so an unknown mode still
     * connects before printing its message.
     */
    public static void main(String args[]){
        DBParamsParser parser = new DBParamsParser();
        File file = null;
        // The config path is fixed relative to fileName(), so the tool must be started from a
        // directory whose parent contains working/conf.
        file = new File(fileName()+"working"+File.separator+"conf"+File.separator+"database_params.conf");
        // Exactly three arguments are required; any other count prints usage and exits with -1
        // before any file or database access.
        if(args.length != correct_num_of_args){
             System.out.println("\nThe correct usage is <Script Name>  [HostName]  [NewHostName]  [UpdateHost/UpdateIp] \n");
             System.out.println("- where the [HostName] should be exactly same as shown in 'Host Name' field given in monitor details page.\n");
             System.exit(-1);
        }
        // Stored in static fields so that getUpdateHostName, getUpdateIp and the SQL builders can
        // read them without parameters.
        host    = args[0];
        newHost = args[1];
        try{
            // If getInstance throws one of the caught errors, parser keeps the instance created at
            // the top of main, and its getters below supply the settings.
            parser = DBParamsParser.getInstance(file);
        }catch(IOException e){
            e.printStackTrace();
        }
        catch(NoClassDefFoundError err){
            err.printStackTrace();
        }
        // These four values must be set before getConnect, which reads them to load the driver and
        // open the connection.
        url = parser.getURL();
        driverName = parser.getDriverName();
        userName = parser.getUserName();
        password = parser.getPassword();
       
	try {
	    // The stored password is decrypted here; if decryption throws, the exception is ignored
	    // and the value read from the config is used unchanged.
	    password=AMEncryption.decrypt(password);
	} catch (Exception ex) {
	}
        // Exits the process on failure, so the dispatch below runs only with a live Statement.
        getConnect();

        // matches applies a regular expression to the whole string; these patterns have no special
        // characters, so this is an exact, case-sensitive comparison with "UpdateHost" or
        // "UpdateIp".
        if((args[2]).matches("UpdateHost")){
               getUpdateHostName();
               System.out.println("HostName has been changed from "+host+" to "+newHost+" for all the relevant Monitors.\n\n");
              
               System.out.println("************************************ IMPORTANT ************************************");
               System.out.println("Please check if polling is happening for the new host name after running the script. If not then restart Applications Manager once to reschedule data collection process with the new host name.");
               System.out.println("***********************************************************************************");
               
        }else if((args[2]).matches("UpdateIp")){
               getUpdateIp();
        }else{
               System.out.println("Please give the correct choice: UpdateHost or UpdateIp");
        }
    }
  
    /**
     * Probes the shared Statement for the first row belonging to the given component under the old
     * host and returns its RESOURCENAME, or null when there is no row or the query fails. Callers
     * use the result only as a null check that decides whether a component's batch runs.
     */
    public static String getOldResourceName(String host, String component) {
        ResultSet rs = null;
		String qry = null;
		// The initial host value is never returned as it stands: every path below overwrites it
		// with the query result or with null.
		String oldResourceName = host;
        try {
            if (component.equals("HOST")) {
                qry = "SELECT RESOURCENAME FROM CollectData WHERE RESOURCENAME = '" + host + "' and COMPONENTNAME='HOST'";
            } else if (component.equals("MSSQL")) {
                qry = "SELECT RESOURCENAME FROM CollectData where RESOURCENAME like 'IF-" + host + "_MSSQL-DB-server%' and COMPONENTNAME='MSSQL'";
            } else if (component.equals("MYSQL")) {
                qry = "SELECT RESOURCENAME FROM CollectData where RESOURCENAME like 'IF-" + host + "_MYSQL-DB-server%' and COMPONENTNAME='MYSQL'";
            } else if (component.equals("DB2")) {
                qry = "SELECT RESOURCENAME FROM CollectData where RESOURCENAME like 'IF-" + host + "_DB2-server%' and COMPONENTNAME='DB2'";
            } else if (component.equals("SYBASE")) {
                qry = "SELECT RESOURCENAME FROM CollectData where RESOURCENAME like 'IF-" + host + "_SYBASE-DB-server%' and COMPONENTNAME='SYBASE'";
            } else if (component.equals("APACHE")) {
                qry = "SELECT RESOURCENAME FROM CollectData where RESOURCENAME like 'IF-" + host + "_Apache-server%' and COMPONENTNAME='APACHE'";
            } else if (component.equals("DOTNET")) {
                qry = "SELECT RESOURCENAME FROM CollectData where RESOURCENAME like 'IF-" + host + "_.NET%' and COMPONENTNAME='DOTNET'";
            } else if (component.equals("IIS")) {
                qry = "SELECT RESOURCENAME FROM CollectData where RESOURCENAME like 'IF-" + host + "_IIS-server%' and COMPONENTNAME='IIS'";
            } else if (component.equals("JDK1.5")) {
                qry = "SELECT RESOURCENAME FROM CollectData where RESOURCENAME like 'IF-" + host + "_JDK1.5%' and COMPONENTNAME='JDK1.5'";
            } else if (component.equals("ORACLEAS")) {
                qry = "SELECT RESOURCENAME FROM CollectData where RESOURCENAME like 'IF-" + host + "_ORACLE-APP-server%' and COMPONENTNAME='ORACLEAS'";
            } else if (component.equals("SAP")) {
                qry = "SELECT RESOURCENAME FROM CollectData where RESOURCENAME like 'IF-" + host + "_SAP%' and COMPONENTNAME='SAP'";
            } else if (component.equals("WLS")) {
				 qry = "SELECT RESOURCENAME FROM CollectData where RESOURCENAME like 'IF-" + host + "_WEBLOGIC%' and COMPONENTNAME='WLS'";
            }  else if (component.equals("SNMP")) {
				// The last two component keys are looked up in AM_ManagedObject by TYPE instead of
				// in CollectData by COMPONENTNAME, which matches the tables their update blocks
				// change.
				qry = "SELECT RESOURCENAME FROM AM_ManagedObject where RESOURCENAME like 'IF-" + host + "_SNMP%' and TYPE='SNMP'";
            }   else if (component.equals("JMX")) {
			 qry = "SELECT RESOURCENAME FROM AM_ManagedObject where RESOURCENAME like 'IF-" + host + "_JMX1.2-MX4J-RMI%' and TYPE='JMX1.2-MX4J-RMI'";
			}
			
            // Only the component keys listed above build a query; for any other key, qry stays
            // null when it is passed here.
            rs = stmt.executeQuery(qry);
            // Only the first row is read; for example, with two matching rows, the first one
            // returned decides the result, and its value matters only in being non-null.
            if (rs.next()) {
                oldResourceName = rs.getString(1);
            } else {
                oldResourceName = null;
            }
            return oldResourceName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the result set on every path, including after the return in the try, so that
            // the shared Statement has no open result set when the next query or batch runs on it.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
