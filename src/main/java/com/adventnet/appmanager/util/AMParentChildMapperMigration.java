/*
 * Migrates AM_PARENTCHILDMAPPER at most once per database, guarded by a
 * 'ParentChildMapperMigration' row in AM_GLOBALCONFIG that the static initializer reads through
 * needUpgrade. On an admin server, startMigrationProcess widens the columns on MySQL, copies every
 * row into AM_TEMP_PARENTCHILDMAPPER, empties the live table, re-inserts the rows whose PARENTID
 * is below 10000000 with RELATIONSHIPID renumbered from 1, and then records the flag. The steps
 * share the static stepFailed flag, which is checked between them, and the sbuf text, which is
 * appended to MigrationLogs.txt at the end. On a managed server,
 * migrateManagedServerParentChildTable instead shifts RELATIONSHIPID into a range derived from the
 * server index.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class AMParentChildMapperMigration{

    private static boolean isLocalMysql = true;
    private static boolean isUpgrade = false;
    private static boolean stepFailed = false;
    private static String root_dir = System.getProperty("user.dir");
    private static Vector migratedAttributeIDS = new Vector();
    /**
     * split takes a regex, and "working" has none of its special characters; when user.dir
     * contains that word, work_dir1 is the text before its first occurrence, and otherwise dirs1
     * holds the whole path.
     */
    private static String[] dirs1 = root_dir.split("working");
    private static String work_dir1 = dirs1[0];
    private static String path1 = work_dir1+"ParentChildMapperMigration";

    /**
     * Collects the progress text of every step; startMigrationProcess appends it to the log file
     * in its finally block and does not clear it, so a second call in the same JVM writes the
     * earlier text again.
     */
    public static StringBuffer sbuf = new StringBuffer();

    private static String outputfile = work_dir1 + File.separator + "MigrationLogs.txt";
    private static File f = new File(outputfile);
    static{
        // Static fields initialize in text order, so f is already set here. needUpgrade runs once
        // per class load and fixes isUpgrade for it, so a flag written later in the same JVM does
        // not change that value.
        try{
            if(!f.exists()){
                f.createNewFile();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        needUpgrade();
    }

    /**
     * Can only move isUpgrade from false to true; no path in it sets the field back to false.
     */
    public static void needUpgrade(){
        ResultSet rs = null ;
        try{
            rs = AMConnectionPool.executeQueryStmt("Select Value from AM_GLOBALCONFIG where Name='ParentChildMapperMigration'");
            if(rs.next ()){
                // Only "true", in any case, marks the migration as done. A missing row leaves
                // isUpgrade false.
                if("true".equalsIgnoreCase(rs.getString ("Value"))){
                    isUpgrade = true;
                }
            }
        }catch(Exception ex){
            // A flag that cannot be read is no proof that the table is unmigrated, so no migration
            // runs on this start.
            isUpgrade = true;
            ex.printStackTrace();
        }finally{
            if(rs != null){
                try{
                    AMConnectionPool.closeStatement(rs);
                }
                catch(Exception ex){

                }
            }
        }
    }
    /**
     * Called only for MySQL. A failure is logged but does not set stepFailed, so the dump and
     * later steps still run.
     */
    public static void alterParentChildMapper(){
        try{
                sbuf.append("\n");
                sbuf.append("Altering the parentchild mapper table.");
      
                String query = "Alter table AM_PARENTCHILDMAPPER Modify RELATIONSHIPID BIGINT,Modify PARENTID BIGINT,Modify CHILDID BIGINT";
                AMConnectionPool.executeUpdateStmt(query);
                sbuf.append("\n");
                sbuf.append("Finished Altering the parentchild mapper table.");
                sbuf.append("\n");
                 

        }catch(Exception ex){
                sbuf.append("\n");
                sbuf.append("Problem in Altering the  parentchild mapper table.");
                ex.printStackTrace();
        }
    }
    public static void createTempParentChildMapper(){
        try{
                sbuf.append("\n");
                sbuf.append("Creating the temp parentchild mapper table.");
      
                String query = "create table AM_TEMP_PARENTCHILDMAPPER (RELATIONSHIPID BIGINT,PARENTID BIGINT,CHILDID BIGINT,PRIMARY KEY ('RELATIONSHIPID'),UNIQUE ('PARENTID','CHILDID') )";
                AMConnectionPool.executeUpdateStmt(query);
                sbuf.append("\n");
                sbuf.append("Finished Creating the temp parentchild mapper table.");

        }catch(Exception ex){
                sbuf.append("\n");
                sbuf.append("Problem in  Creating the temp parentchild mapper table.");
                ex.printStackTrace();
        }
    }
    /**
     * Both forms create AM_TEMP_PARENTCHILDMAPPER from the live table in a single statement:
     * CREATE TABLE ... SELECT is the MySQL form and SELECT ... INTO serves the other database
     * types.
     */
    public static void dumpParentChildMapper(){
        try{
                sbuf.append("\n");
                sbuf.append("Dump the  parentchild mapper table.");
                sbuf.append("\n");
                sbuf.append("Taking the Admin server rows from the  parentchild mapper table.");
                String query = null;
                if(System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equalsIgnoreCase("mysql")){
                    query = "Create Table AM_TEMP_PARENTCHILDMAPPER select * from AM_PARENTCHILDMAPPER";
                }
                else{
                     query = "Select * into AM_TEMP_PARENTCHILDMAPPER from AM_PARENTCHILDMAPPER";
                }
                
                AMConnectionPool.executeUpdateStmt(query);
                sbuf.append("\n");
                sbuf.append("Finished Taking the Admin server rows from the  parentchild mapper table.");
                sbuf.append("\n");
                sbuf.append("Finished Dump the  parentchild mapper table.");

        }catch(Exception ex){
                sbuf.append("\n");
                sbuf.append("Problem in  Dump the  parentchild mapper table.");
                // Setting stepFailed stops startMigrationProcess before the truncate, which would
                // otherwise empty the table with no copy to restore from.
                stepFailed = true;
                ex.printStackTrace();
        }
    }
    /**
     * Removes every row of the live table; it runs only after a successful dump, and on failure
     * stepFailed keeps the copy step from running.
     */
    public static void truncateParentChildMapper(){
        try{
                sbuf.append("\n");
                sbuf.append("Truncate the  parentchild mapper table.");
                
                String query = "Truncate table AM_PARENTCHILDMAPPER";
                AMConnectionPool.executeUpdateStmt(query);
                sbuf.append("\n");
                sbuf.append("Finished Truncating the  parentchild mapper table.");
                  
        }catch(Exception ex){
                sbuf.append("\n");
                sbuf.append("Problem in Truncating the  parentchild mapper table.");
                stepFailed = true;
                ex.printStackTrace();
        }
    }
    public static void copyDataFromTempTable(){
        ResultSet rs = null;
        try{
                sbuf.append("\n");
                sbuf.append("Started copying from the temp table to the  parentchild mapper table.");
                sbuf.append("\n");
                sbuf.append("Taking the Admin server rows from the  temp table ");
                // Only rows with PARENTID below 10000000 are restored; rows at or above it remain
                // only in the temp table. No ORDER BY is given, so the new numbering follows
                // whatever order the database returns.
                String query = "select * from AM_TEMP_PARENTCHILDMAPPER where PARENTID<10000000";
                rs = AMConnectionPool.executeQueryStmt(query);
                sbuf.append("\n");
                sbuf.append("Finished Taking the Admin server rows from the temp table  ");
                sbuf.append("\n");
                sbuf.append("Started inserting the Admin server rows to the   parentchild mapper table.");
                int i = 1;
                while(rs.next()){
                    // The values list names no columns, so it fills RELATIONSHIPID, PARENTID and
                    // CHILDID in table column order. Example: temp rows (7, 5, 9), (12, 20000000,
                    // 3) and (40, 8, 11), read in that order, come back as (1, 5, 9) and (2, 8,
                    // 11).
                    query = "insert into AM_PARENTCHILDMAPPER values("+i+","+rs.getString("PARENTID")+","+rs.getString("CHILDID")+")";
                    AMConnectionPool.executeUpdateStmt(query);
                    i++;
                }
                sbuf.append("\n");
                sbuf.append("Finished inserting the Admin server rows to the   parentchild mapper table.");
                sbuf.append("\n");
                sbuf.append("Finshed copying from the temp table to the  parentchild mapper table.");
                  
        }catch(Exception ex){
                sbuf.append("\n");
                sbuf.append("Problem in copying from the temp table to the  parentchild mapper table.");
                // A failure part way leaves the rows inserted so far in place; stepFailed then
                // stops startMigrationProcess before the migration flag is written.
                stepFailed = true;
                ex.printStackTrace();
        }finally{
             if(rs != null){
                 try{
                     AMConnectionPool.closeStatement(rs);
                 }catch(Exception ex){
                 }
             }

        }
    }
    public static void dropTempTable(){
       try{
                sbuf.append("\n");
                sbuf.append("Started droping  the temp table .");
                String query = "Drop table AM_TEMP_PARENTCHILDMAPPER";
                AMConnectionPool.executeUpdateStmt(query);
                sbuf.append("\n");
                sbuf.append("Finished droping  the temp table .");
     
        }catch(Exception ex){
                sbuf.append("\n");
                sbuf.append("Problem in droping  the temp table .");
                ex.printStackTrace();
        }
    }
    /**
     * Writes the flag as an upsert: update when the Name row exists, insert otherwise. The insert
     * lists no columns, so it relies on AM_GLOBALCONFIG holding Name and Value in that order. A
     * failure is only logged; the flag then stays unset and the next class load sees isUpgrade
     * false.
     */
    public static void updateMigrationStatusInDB(){
        ResultSet rs = null;
        try{
                sbuf.append("\n");
                sbuf.append("Started updating  the globalconfig  table about migration .");
                String query = "Select Value from AM_GLOBALCONFIG where Name='ParentChildMapperMigration'";
                rs = AMConnectionPool.executeQueryStmt(query);
                if(rs.next()){
                   query = "update AM_GLOBALCONFIG SET value='true' where Name='ParentChildMapperMigration'";
                   AMConnectionPool.executeUpdateStmt(query);
                }
                else{
                      query = "Insert into AM_GLOBALCONFIG values('ParentChildMapperMigration','true')";
                      AMConnectionPool.executeUpdateStmt(query);
                }
                sbuf.append("\n");
                sbuf.append("Finished updating  the globalconfig  table about migration  .");

        }catch(Exception ex){
                sbuf.append("\n");
                sbuf.append("Problem in updating  the globalconfig  table about migration  .");
                ex.printStackTrace();
        }finally{
            if(rs != null){
                try{
                    AMConnectionPool.closeStatement(rs);
                }catch(Exception ex){
                }
            }
        }
    }
    public static void migrateManagedServerParentChildTable(){
        System.out.println("Started Migration Process of Parentchildmapper table in Managed server.");
        ResultSet rs = null;
        try {
            int serverid = EnterpriseUtil.getManagedServerIndex();
            // The L suffix makes the product a long: index 50 gives 2,500,000,000, past the int
            // range. Example: index 3 gives 150,000,000, so RELATIONSHIPID 42 becomes 150,000,042.
            long minserverid = serverid*50000000L;
            // Only ids below 50,000,000 are shifted, so for any index of 1 or more a shifted id
            // lies at or above that limit and is not shifted again on a later run; index 0 leaves
            // ids unchanged.
            String query = "update AM_PARENTCHILDMAPPER SET RELATIONSHIPID=(RELATIONSHIPID+"+minserverid+") where RELATIONSHIPID<50000000";
            AMConnectionPool.executeUpdateStmt(query);
            // Only the server with index 1 checks for ids at or above 100,000,000 and folds them
            // back under that limit.
            if(serverid==1){
                 if(isInvalidEntryExist())
                     removeInvalidEntries();
            }
            System.out.println("Finished Migration Process of Parentchildmapper table in Managed server.");
        } catch(Exception ex) {
            System.out.println("Problem in Migration Process of Parentchildmapper table in Managed server.");
            ex.printStackTrace();
            
        } finally {
            if(rs != null){
                try{
                    AMConnectionPool.closeStatement(rs);
                }catch(Exception ex){
                }
            }
        }
    }

        /**
         * Renumbers every id at or above 100,000,000 so that it follows the largest id below that
         * limit.
         */
        private static void removeInvalidEntries(){
        int maxId=-1;
        ResultSet maxIDset = null;
        try{
            maxIDset = AMConnectionPool.executeQueryStmt("select max(RELATIONSHIPID) as RELATIONSHIPID from AM_PARENTCHILDMAPPER where RELATIONSHIPID < 100000000" );
            // MAX returns one row, and over no matching rows its value is SQL NULL, which getInt
            // reads as 0; maxId stays -1 only when no row is read, as when the query throws an
            // SQLException.
            while(maxIDset.next()){
                maxId = maxIDset.getInt("RELATIONSHIPID");
            }
        }catch(SQLException e){
            e.printStackTrace();
        } finally{
            AMConnectionPool.closeStatement(maxIDset);
        }
        if(maxId==-1){
            return;
        }
        maxId++;
        // Each high id keeps its remainder modulo 100,000,000 and is placed after maxId. Example:
        // a largest id of 50,000,120 gives maxId 50,000,121, and id 100,000,005 becomes 5 +
        // 50,000,121 = 50,000,126.
        String removeInvalidEntryQuery = "Update AM_PARENTCHILDMAPPER SET RELATIONSHIPID=(RELATIONSHIPID%100000000+"+maxId+") where RELATIONSHIPID>=100000000";   
        AMLog.debug("Migration Query=====>"+removeInvalidEntryQuery);
        try {
            AMConnectionPool.executeUpdateStmt(removeInvalidEntryQuery);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True when at least one row has RELATIONSHIPID at or above 100,000,000. An SQLException gives
     * false, so removeInvalidEntries is then not called.
     */
    private static boolean isInvalidEntryExist() {
        ResultSet checkInvalidEntries = null;
        try{
            String query ="select * from AM_PARENTCHILDMAPPER where RELATIONSHIPID>=100000000";
            DBQueryUtil.getTopNValues(query, 1);
            checkInvalidEntries = AMConnectionPool.executeQueryStmt(query);
            if(checkInvalidEntries.next())
                return true;
        } catch(SQLException e){
            e.printStackTrace();
        } finally{
            AMConnectionPool.closeStatement(checkInvalidEntries);
        }
        return false;
    }

    public static void startMigrationProcess(){
        sbuf.append("\n");
        sbuf.append("Started Migration Process of Parentchildmapper table in Admin server.");
        try{
            if(!isUpgrade){

                sbuf.append("\n");
                sbuf.append("Process started ........");
                // The widening runs before stepFailed is reset below, so its outcome never stops
                // the process.
                if(System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equalsIgnoreCase("mysql")){
                     sbuf.append("\n");
                     sbuf.append("1. Its Mysql so changing the column data type ........");
                    alterParentChildMapper();
                }
                sbuf.append("\n");
                sbuf.append("2. Creating & dump entries to Temp Table ");
                // The dump must come before the truncate, or the rows to be restored are gone.
                // Each step logs its own failure. A failed dump stops the process before the truncate,
                // and a failed truncate stops it before the copy.
                stepFailed = false;
                dumpParentChildMapper();
                if(stepFailed){
                    throw new Exception("Dump of the parentchild mapper table did not complete.");
                }
                sbuf.append("\n");
                sbuf.append("3. Truncate ParentChild mapper table");
                truncateParentChildMapper();
                if(stepFailed){
                    throw new Exception("Truncate of the parentchild mapper table did not complete.");
                }
                sbuf.append("\n");
                sbuf.append("4. Copy the admin server rows to the parentchildmapper table from the temp table");
                copyDataFromTempTable();
                sbuf.append("\n");
                sbuf.append("5. Update the globalconfig table about the migration.");
                // This check covers copyDataFromTempTable, which sets stepFailed on failure; only
                // a clean copy lets the flag be written, so a failed copy leaves it unset for the
                // next class load.
                if(stepFailed){
                    throw new Exception("Migration of the parentchild mapper table did not complete.");
                }
                updateMigrationStatusInDB();
                sbuf.append("\n");
                sbuf.append("Process Completed ........");
            }
            else{
                sbuf.append("\n");
                sbuf.append("As the DB entry is true MIGRATION completed. Hence NO MIGRATION FOR AM_PRENTCHILDMAPPER TABLE");
            }
            sbuf.append("\n");
            sbuf.append("Finshed Migration Process of Parentchildmapper table in Admin server.");

        }catch(Exception ex){
                sbuf.append("\n");
                sbuf.append("Problem Migration Process of Parentchildmapper table in Admin server.");
                ex.printStackTrace();
        }finally{
            FileOutputStream output = null  ;
                try{
                    // The log is appended whether the process finished, was skipped or failed;
                    // getBytes uses the platform default charset.
                    byte[] b = sbuf.toString().getBytes();
                    output =  new FileOutputStream(f,true);
                    output.write(b);
                }catch(Exception ex){
                    ex.printStackTrace();
                }finally{
                    if(output != null){
                        try{
                        output.close();
                        }catch(Exception ex1){
                        }
                    }
                }
        }

    }

}
