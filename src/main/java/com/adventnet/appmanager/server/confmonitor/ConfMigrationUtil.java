/*
 * One-time database migration steps for configuration monitors, each run as its own public method
 * with no shared instance state. Every method reads current rows through AMConnectionPool or
 * DBUtil, builds plain or prepared SQL, and applies it either as a JDBC batch or as a list of
 * strings passed to AMBatchStmtExecutor. insertAttributesArchivalEntries depends on
 * getAttributesExtValues for the column mapping of each attribute, and on ConfMonitorConfiguration
 * and ConfMonitorUtil for per-type attribute lists, table names and prefixes. Most methods catch
 * and log their failures; updateChildMOs rethrows them to its caller.
 */
package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.confparser.ConfMonitorParserAPI;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Has no fields, so any instance can run any of the methods in any order without carrying state
 * between calls.
 */
public class ConfMigrationUtil {

    /**
     * Moves every AM_ATTRIBUTES row of TYPE 7 to TYPE 8, except the two attribute ids listed. A
     * failure is logged without the exception text and does not stop the caller.
     */
    public void updateRawtypes(){

        try {
            AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET TYPE=8 WHERE AM_ATTRIBUTES.TYPE=7 AND AM_ATTRIBUTES.ATTRIBUTEID NOT IN (20004,20008)");
        }catch(Exception e){
            AMLog.debug("ConfMonitorMigration : Error in updating raw types");
        }


    }
    
    /**
     * Removes AM_DataCleanupInfo rows for four per-type data tables of every monitor type marked
     * AMCREATED='YES' other than QueryMonitor. For example, type id 10001 removes the rows for
     * AM_Script_Numeric_Data_10001, AM_Script_String_Data_10001 and the two tabular and columnar
     * tables with the same suffix.
     */
    public void removeOldCleanupEntries(){
        
        ResultSet rs = null;
        
        Statement todelete = null;
        
        String monTypeQuery = "SELECT TYPEID FROM AM_MONITOR_TYPES WHERE AMCREATED='YES' AND TYPENAME != 'QueryMonitor'";
        
        try{
            
            rs = AMConnectionPool.executeQueryStmt(monTypeQuery);
            
            // The deletes are only queued here. All of them go to the database together in the
            // executeBatch call after the loop.
            todelete = AMConnectionPool.getConnection().createStatement();
            
            while(rs.next()){
                
                int typeid = rs.getInt("TYPEID");
                
                // typeid is read as an int, so only digits are ever appended to the table-name
                // literal.
                todelete.addBatch("DELETE FROM AM_DataCleanupInfo WHERE TABLENAME = 'AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid+"'");
                
                todelete.addBatch("DELETE FROM AM_DataCleanupInfo WHERE TABLENAME = 'AM_CAM_COLUMNAR_DATA_"+typeid+"'");
                
                todelete.addBatch("DELETE FROM AM_DataCleanupInfo WHERE TABLENAME = 'AM_Script_Numeric_Data_"+typeid+"'");
                
                todelete.addBatch("DELETE FROM AM_DataCleanupInfo WHERE TABLENAME = 'AM_Script_String_Data_"+typeid+"'");
            }
            
            todelete.executeBatch();
            // Empties the queued deletes before the statement is closed in the finally block.
            todelete.clearBatch();
            
        }catch(Exception e){
          
            // A failure in the type query, in creating the statement or in the batch is logged at
            // debug level and is not rethrown.
            AMLog.debug("Problem in getting monitor types"+e.getMessage());
        }finally{
            
            try{
                
                // Closed through the pool helper; any error while closing is only printed.
                AMConnectionPool.closeStatement(rs);
                
                todelete.close();
                
            }catch(Exception ee){
                
                ee.printStackTrace();
            }
        }
            
    }
    
    /**
     * Copies the distinct (RESOURCEID, VALUE) pairs of attribute 7535 from the string data table
     * of the 'VMWare ESX/ESXi' monitor type into AM_CONFIGURATION_INFO as latest configuration
     * rows.
     */
    public void updateUUIDinConfTable(){
        String typpidQuery = "SELECT TYPEID from AM_MONITOR_TYPES where TYPENAME = 'VMWare ESX/ESXi'";
        String dataTable = "AM_Script_String_Data_";
        ResultSet rs = null;
        String query = "insert into AM_CONFIGURATION_INFO (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) values(?,?,?,?,?)";
        String uuidQuery = null;
        PreparedStatement ps = null;
        try {
            // Prepared once and reused for every row, with only its parameters reset each time.
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            rs = AMConnectionPool.executeQueryStmt(typpidQuery);
            if(rs.next()){
                // The type id completes the table name. If the type row is missing, dataTable
                // stays as the bare prefix.
                dataTable = dataTable + rs.getString(1);
            }
            uuidQuery = "select DISTINCT RESOURCEID,VALUE  from " + dataTable + " where ATTRIBUTEID=7535";
            // The first result set is closed before rs is reused for the second query.
            AMConnectionPool.closeResultSet(rs);
            rs = AMConnectionPool.executeQueryStmt(uuidQuery);
            while(rs.next()){
                // Parameters in order: resource id, fixed attribute id 7535, the value, LATEST =
                // 1, and the current time in milliseconds, read again for each row.
                ps.setLong(1, rs.getLong(1));
                ps.setInt(2, 7535);
                ps.setString(3, rs.getString(2));
                ps.setInt(4, 1);
                ps.setLong(5, System.currentTimeMillis());
                ps.addBatch();
            }
            // All queued inserts run in one batch. An exception is printed and not rethrown, so
            // the caller cannot tell the copy failed.
            ps.executeBatch();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                if(ps != null)
                ps.close();
                AMConnectionPool.closeResultSet(rs);
            } catch (Exception ex) {
                AMLog.debug("Exception while closing preparedstatement or resultset :"+ex.getMessage());
            }
        }
    }
    
    /**
     * For each monitor type that supports configuration, goes through its scalar attribute ids and
     * then the attribute ids of each of its tables. For each id not yet in AM_ATTRIBUTES_ARCHIVAL,
     * it queues an archival insert (id, table prefix, periodicity) and an AM_ATTRIBUTES_EXT update
     * of the resource, attribute and value column names taken from getAttributesExtValues.
     */
    public void insertAttributesArchivalEntries(){
        
        PreparedStatement prepStmt = null;
        PreparedStatement prepStmt1 = null;
        
        String query = "INSERT INTO AM_ATTRIBUTES_ARCHIVAL(ATTRIBUTEID,ARCHIVETABLE_PREFIX,PERIODICITY) VALUES (?,?,?)";
        String query1 = "UPDATE AM_ATTRIBUTES_EXT set RESID_COL=?,ATTID_COL=?,VALUE_COL=? WHERE ATTRIBUTEID=? ";
        try{
            // The two statements come from two separate getConnection calls and are executed
            // independently at the end.
            prepStmt = AMConnectionPool.getConnection().prepareStatement(query);
            prepStmt1 = AMConnectionPool.getConnection().prepareStatement(query1);
            
            List<String> monList = ConfMonitorUtil.getInstance().getConfSupportedMonTypes();
            // attributes that have their row already (a later start's call adds those of the types added or upgraded since)
            ArrayList<String> archived = DBUtil.getRowsForSingleColumn("select ATTRIBUTEID from AM_ATTRIBUTES_ARCHIVAL");
            ArrayList<String> configList = null;
            int period;
            for(String monType : monList){
                configList = ConfMonitorConfiguration.getInstance().getConfigidsList(monType);
                // Periodicity is 2 for types in the daily list and 1 otherwise. It is the same for
                // every attribute of that type.
                period = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily().contains(monType) ? 2 : 1;
                HashMap<String,Object> scalarAttributesMap = ConfMonitorConfiguration.getInstance().getScalarAttributeMap(monType);
                // A type with no scalar map skips straight to its tables.
                if(scalarAttributesMap!=null && !scalarAttributesMap.isEmpty()){
                    ArrayList<String> scalarnumericids = new ArrayList<String>();
                    ArrayList<String> scalarstringids = new ArrayList<String>();
                    // The lists come from the map under fixed keys and replace the empty lists
                    // created on the lines above. A missing key yields null, which the checks
                    // below skip.
                    scalarnumericids = (ArrayList<String>)scalarAttributesMap.get("SCALARNUMERICIDS");
                    scalarstringids = (ArrayList<String>)scalarAttributesMap.get("SCALARSTRINGIDS");
                    String scalarTablePrefix = ConfMonitorUtil.getInstance().getScalarTablePrefix(monType);
                    if(scalarnumericids != null && !scalarnumericids.isEmpty()){
                        for(String scalnumid : scalarnumericids){
                            if(archived.contains(scalnumid)) continue;
                            // Ids that are also configuration ids get mapping type 3. Other scalar
                            // ids get 1. The tabular loops below use 2 as their default instead.
                            int type = ((configList!=null && configList.contains(scalnumid)) ? 3 : 1);
                            Properties attProp = getAttributesExtValues(type,monType,scalnumid);
                            // A non-numeric id makes parseInt throw. Control then jumps to the
                            // catch, and neither batch is executed for any type.
                            prepStmt.setInt(1,Integer.parseInt(scalnumid));
                            prepStmt.setString(2,scalarTablePrefix);
                            prepStmt.setInt(3,period);
                            prepStmt.addBatch();
                            
                            // For types 1 and 2 this sets RESID_COL=RESOURCEID, ATTID_COL='-1' and
                            // VALUE_COL to the attribute name. For type 3 it sets the fixed
                            // RESOURCEID/ATTRIBUTEID/CONFVALUE names.
                            prepStmt1.setString(1,attProp.getProperty("resid"));
                            prepStmt1.setString(2,attProp.getProperty("attid"));
                            prepStmt1.setString(3,attProp.getProperty("value"));
                            prepStmt1.setInt(4,Integer.parseInt(scalnumid));
                            prepStmt1.addBatch();
                        }
                    }
                    // String ids are handled exactly like numeric ones and share the same scalar
                    // table prefix.
                    if(scalarstringids != null && !scalarstringids.isEmpty()){
                        for(String scalstrid : scalarstringids){
                            if(archived.contains(scalstrid)) continue;
                            int type = ((configList!=null && configList.contains(scalstrid)) ? 3 : 1);
                            Properties attProp = getAttributesExtValues(type,monType,scalstrid);
                            prepStmt.setInt(1,Integer.parseInt(scalstrid));
                            prepStmt.setString(2,scalarTablePrefix);
                            prepStmt.setInt(3,period);
                            prepStmt.addBatch();
                            
                            prepStmt1.setString(1,attProp.getProperty("resid"));
                            prepStmt1.setString(2,attProp.getProperty("attid"));
                            prepStmt1.setString(3,attProp.getProperty("value"));
                            prepStmt1.setInt(4,Integer.parseInt(scalstrid));
                            prepStmt1.addBatch();
                        }
                    }
                }
                ArrayList<HashMap<String,Object>> tablesList = ConfMonitorConfiguration.getInstance().getTablesList(monType);
                // Skips only the tabular part. Scalar entries already queued for this type stay in
                // the batches.
                if(tablesList==null || tablesList.isEmpty()){
                    continue;
                }
                for (Iterator iterator = tablesList.iterator(); iterator.hasNext();) {
                    HashMap<String,Object> table = (HashMap<String,Object>)iterator.next();
                    String tName = (String)table.get("NAME");
                    ArrayList<String> tabularNumericIDs = new ArrayList<String>();
                    ArrayList<String> tabularStringIDs = new ArrayList<String>();
                    tabularNumericIDs = (ArrayList<String>) table.get("NUMERICIDS");
                    tabularStringIDs = (ArrayList<String>) table.get("STRINGIDS");
                    // The prefix is looked up per table name, and the numeric and string
                    // attributes of that table both use it.
                    String tablePrefix = ConfMonitorUtil.getInstance().getTabularTablePrefix(monType,tName);
                    if(tabularNumericIDs != null && !tabularNumericIDs.isEmpty()){
                        for(String tabnumid : tabularNumericIDs){
                            if(archived.contains(tabnumid)) continue;
                            // A tabular id that is also a configuration id gets type 3, so its
                            // mapping is the same as a configuration scalar's.
                            int type = ((configList!=null && configList.contains(tabnumid)) ? 3 : 2);
                            Properties attProp = getAttributesExtValues(type,monType,tabnumid);
                            prepStmt.setInt(1,Integer.parseInt(tabnumid));
                            prepStmt.setString(2,tablePrefix);
                            prepStmt.setInt(3,period);
                            prepStmt.addBatch();
                            
                            prepStmt1.setString(1,attProp.getProperty("resid"));
                            prepStmt1.setString(2,attProp.getProperty("attid"));
                            prepStmt1.setString(3,attProp.getProperty("value"));
                            prepStmt1.setInt(4,Integer.parseInt(tabnumid));
                            prepStmt1.addBatch();
                        }
                    }
                    if(tabularStringIDs != null && !tabularStringIDs.isEmpty()){
                        for(String tabstrid : tabularStringIDs){
                            if(archived.contains(tabstrid)) continue;
                            int type = ((configList!=null && configList.contains(tabstrid)) ? 3 : 2);
                            Properties attProp = getAttributesExtValues(type,monType,tabstrid);
                            prepStmt.setInt(1,Integer.parseInt(tabstrid));
                            prepStmt.setString(2,tablePrefix);
                            prepStmt.setInt(3,period);
                            prepStmt.addBatch();
                            
                            prepStmt1.setString(1,attProp.getProperty("resid"));
                            prepStmt1.setString(2,attProp.getProperty("attid"));
                            prepStmt1.setString(3,attProp.getProperty("value"));
                            prepStmt1.setInt(4,Integer.parseInt(tabstrid));
                            prepStmt1.addBatch();
                        }
                    }
                }
            }
            // The AM_ATTRIBUTES_EXT updates run before the archival inserts. If the update batch
            // throws, no archival row is inserted.
            prepStmt1.executeBatch();
            prepStmt.executeBatch();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try {
                // If the first close throws, the second statement is not closed.
                prepStmt.close();
                prepStmt1.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    // type: 1 = scalar, 2 = tabular columnar, 3 = configuration attribute
    public Properties getAttributesExtValues(int type, String monType, String attId){
        // Types 1 and 2 give identical mappings: RESOURCEID, '-1' and the configured attribute
        // name. Type 3 gives fixed column names. Any other type returns empty Properties, so every
        // getProperty call on it yields null.
        Properties attProps = new Properties();
        switch(type){
            case 1 :
                attProps.setProperty("resid", "RESOURCEID");
                attProps.setProperty("attid","-1");
                // The name is looked up by both monitor type and attribute id, because ids are
                // listed per type.
                attProps.setProperty("value",ConfMonitorConfiguration.getInstance().getAttributeName(monType,attId));
                break;
            case 2 :
                attProps.setProperty("resid","RESOURCEID");
                attProps.setProperty("attid", "-1");
                attProps.setProperty("value",ConfMonitorConfiguration.getInstance().getAttributeName(monType,attId));
                break;
            case 3 :
                attProps.setProperty("resid","RESOURCEID");
                attProps.setProperty("attid", "ATTRIBUTEID");
                attProps.setProperty("value","CONFVALUE");
                break;
        }
       return attProps;
    }
    
    /**
     * For each Exchange-server resource, queues an insert into its AM_ARGS table holding host,
     * version, user and encoded password, and builds an UPDATE that sets the role and the filtered
     * service list for that version. It then runs the insert batch and appends an AM_ScriptArgs
     * insert-select. All the collected UPDATE strings run last through AMBatchStmtExecutor.
     */
    public void migrateXchangeConfig(){
        ArrayList<String> exchangeResList = new ArrayList<String>();
        ResultSet rs=null;
        PreparedStatement insertExchArgs =null;
        try{
            String baseId = "-1";
            // The type id names the per-type arguments table AM_ARGS_<baseId>.
            baseId = com.adventnet.appmanager.util.DBUtil.getBaseId("Exchange-server");
            // Placeholders in order: resource id, host name, version, user name, and the password,
            // which goes through DBQueryUtil.encode. The remaining columns get fixed defaults.
            String populateExchArgs = "Insert into AM_ARGS_"+baseId+" values(?,?,?,'False','False','False','False','False','False','False','False','False','False','False','False','False','False','False','False','False','nocm','-1',?,"+DBQueryUtil.encode("?")+",'No','False','')";
            insertExchArgs = AMConnectionPool.getPreparedStatement(populateExchArgs);
            // The password is decoded in SQL through decodeBytes. Later reads use column
            // positions: 2 user, 3 password, 4 version, 6 host.
            String exChangeResQuery = "select AM_RESOURCECONFIG.RESOURCEID, AM_RESOURCECONFIG.USERNAME, "+DBQueryUtil.decodeBytes("AM_RESOURCECONFIG.PASSWORD")+" as PASSWORD, InetService.PROTOCOLVERSION AS Version, AM_RESOURCECONFIG.DATABASENAME as ROLE,InetService.TARGETNAME as HOSTNAME,AM_EXCHANGE_SERVICES.SERVICES from AM_RESOURCECONFIG,AM_EXCHANGE_SERVICES,AM_ManagedObject,InetService where AM_RESOURCECONFIG.RESOURCEID = AM_EXCHANGE_SERVICES.RESOURCEID and AM_EXCHANGE_SERVICES.RESOURCEID = AM_ManagedObject.RESOURCEID and InetService.NAME = AM_ManagedObject.RESOURCENAME and AM_ManagedObject.Type = 'Exchange-server'";   
            
            rs = AMConnectionPool.executeQueryStmt(exChangeResQuery);
            while(rs.next()) {
                int resId = rs.getInt("RESOURCEID");
                String version = rs.getString("Version");
                String role = rs.getString("ROLE");
                String services = rs.getString("SERVICES");
                // A blank service string becomes "False", which then passes through the same
                // filtering as real names.
                services = services.trim().isEmpty()? "False":services;
                // For 2007 and 2010, stored service names are rewritten to the names the role
                // lists use. Only an MSS entry with a comma on both sides is renamed.
                if(version.equals("2007") || version.equals("2010")){
                    if(services.contains("MSExchangeImap4")){
                        services = services.replace("MSExchangeImap4", "MSExchangeIMAP4");
                    }
                    if(services.contains("MSExchangePop3")){
                        services = services.replace("MSExchangePop3", "MSExchangePOP3");
                    }
                    if(services.contains(",MSS,")){
                        services = services.replace(",MSS,", ",MSSpeechService,");
                    }
                }
                if(version.equals("2010") && services.contains("EdgeCredentialSvc")){
                    services = services.replace("EdgeCredentialSvc", "MSExchangeEdgeCredential");
                }
                
                List<String> servicelist = new ArrayList<String>();
                servicelist.addAll(Arrays.asList(services.split(",")));
                // Loads the EXConstants class by name through jOOR reflection and calls its
                // getServiceForRoleAndVersion(version, role). The returned list is the set of
                // services allowed for that role and version.
                ArrayList<String> confservicelist = (ArrayList<String>)org.joor.Reflect.on("com.me.apm.server.exchange.constants.EXConstants".toString()).call("getServiceForRoleAndVersion",version,role).get();
                // Keeps only the stored services that appear in the allowed list, in their stored
                // order.
                servicelist.retainAll(confservicelist);
                // Joins the kept names with a trailing comma. For example, [MSExchangeIMAP4,
                // MSExchangePOP3] gives "MSExchangeIMAP4,MSExchangePOP3,", and an empty list gives
                // "".
                String servicesConf = "";
                for(String s:servicelist){
                    if(!s.isEmpty()){
                        servicesConf+=s+",";
                    }
                }
                insertExchArgs.setInt(1, resId);
                insertExchArgs.setString(2, rs.getString(6));
                insertExchArgs.setString(3, rs.getString(4));
                insertExchArgs.setString(4, rs.getString(2));
                // The decoded password bytes are turned into a String using the platform default
                // charset.
                insertExchArgs.setString(5, new String (rs.getBytes(3)));
                insertExchArgs.addBatch();
                // True for "2003" and for any substring of it, including the empty string. Such
                // resources get only their Services2003 column set.
                if("2003".contains(version)){
                    String updateExchMonitor = "Update AM_ARGS_"+baseId+" set "+DBQueryUtil.escapeDBColumn("Services2003")+"='"+servicesConf+"' where RESOURCEID="+resId;
                    exchangeResList.add(updateExchMonitor);
                }
                else if("Mailbox".equals(role) || "none".equals(role)) {
                    String updateExchMonitor = "Update AM_ARGS_"+baseId+" set "+DBQueryUtil.escapeDBColumn("ServerRole"+version)+"='mbxserver"+version+"',"+DBQueryUtil.escapeDBColumn("MBXServices"+version)+"='"+servicesConf+"' where RESOURCEID="+resId;
                    exchangeResList.add(updateExchMonitor);
                }
                else if("Transport".equals(role)) {   //transport==edge 
                    String updateExchMonitor = "Update AM_ARGS_"+baseId+" set "+DBQueryUtil.escapeDBColumn("ServerRole"+version)+"='edgeserver"+version+"',"+DBQueryUtil.escapeDBColumn("EDGEServices"+version)+"='"+servicesConf+"' where RESOURCEID="+resId;
                    exchangeResList.add(updateExchMonitor);
                }
                else if("Access".equals(role)) {
                    String updateExchMonitor = "Update AM_ARGS_"+baseId+" set "+DBQueryUtil.escapeDBColumn("ServerRole"+version)+"='casserver"+version+"',"+DBQueryUtil.escapeDBColumn("CASServices"+version)+"='"+servicesConf+"' where RESOURCEID="+resId;
                    exchangeResList.add(updateExchMonitor);
                }
              
            }
            // Has its own try, so a failed insert batch still lets the collected updates and the
            // script-args insert run.
            try{
              insertExchArgs.executeBatch();
              insertExchArgs.clearBatch();
            }catch(Exception ee){
                ee.printStackTrace();
                AMLog.debug("ConfMigration :: Exchange Migration Error while migrating resource configuration args:: "+ee.getMessage());
            }finally{
                try{
                    // Closed here and again in the outer finally. Under JDBC, closing an already
                    // closed statement has no effect.
                    insertExchArgs.close();
                }catch(Exception e1){
                    e1.printStackTrace();
                }
            }
            // Copies every Exchange-server managed object into AM_ScriptArgs with timeout '120'
            // and the poll interval from CollectData. It is appended after the per-resource
            // updates.
            String insertScriptArgs = "Insert into AM_ScriptArgs  select AM_ManagedObject.RESOURCEID, AM_ManagedObject.DISPLAYNAME, '', '', '=', '120', '', AM_ManagedObject.DISPLAYNAME, CollectData.POLLINTERVAL,'','','' from AM_ManagedObject, CollectData  where  AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.TYPE ='Exchange-server'";
            exchangeResList.add(insertScriptArgs);
        }
        catch(Exception e){
            // Statements already collected in exchangeResList still run after this, because
            // executeBatch sits outside the try.
            AMLog.debug("ConfMigrationUtil :: Exchange Migration Error :: "+e.getMessage());
        }
        finally{
            AMConnectionPool.closeResultSet(rs);
            try{
                if(insertExchArgs != null){
                    insertExchArgs.close();
                }
            }catch(Exception e2){
                e2.printStackTrace();
            }
        }
        AMBatchStmtExecutor.executeBatch(exchangeResList);
   }
    
    
    /**
     * existingAttributes and attnameList are paired by index, so attnameList needs at least as
     * many entries. RESOURCETYPE is set for every id in idList, while the data-table mapping is
     * changed only for existing attributes.
     */
    public void updateExistingAttributes(String monitorType, String tableName, ArrayList<String> attnameList, ArrayList<String> idList, ArrayList<String> existingAttributes){
        ArrayList<String> updateQryList = new ArrayList<String>();
        
        try{
            
            if(existingAttributes != null && !existingAttributes.isEmpty()){
            
                // Tabular attributes get a row resource type. For example, monitor "M" with table
                // "T" gives "M_T_ROW".
                String resourceType = (tableName != null) ? (monitorType+"_"+tableName+"_ROW") : monitorType;
                
                int period = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily().contains(monitorType) ? 2 : 1;
                
                updateQryList.add("update AM_ATTRIBUTES set RESOURCETYPE='"+resourceType+"' where "+DBUtil.getCondition("ATTRIBUTEID", new Vector<String>(idList)));
                
                String attributeid;
                
                String attributeName;
                
                // The current table is picked by periodicity, as in
                // insertAttributesArchivalEntries: 2 for daily types and 1 otherwise.
                String dbTable = (tableName != null) ? ConfMonitorUtil.getInstance().getCurrentTabularTableName(monitorType, tableName, period) : ConfMonitorUtil.getInstance().getCurrentScalarTableName(monitorType, period);
                
                for(int i=0; i<existingAttributes.size(); i++){
                    
                    attributeid = existingAttributes.get(i);   
                    
                    attributeName = attnameList.get(i);
                    
                    // Uses the same RESOURCEID, '-1' and attribute-name mapping that
                    // getAttributesExtValues gives for types 1 and 2, and also points the table
                    // and time column at the current data table.
                    updateQryList.add("update AM_ATTRIBUTES_EXT set DATATABLE='"+dbTable+"',RESID_COL='RESOURCEID',ATTID_COL='-1',VALUE_COL='"+attributeName+"',COLTIME_VAL='COLLECTIONTIME' where attributeid="+attributeid); 

                }
            }
            
        }catch(Exception e){
            e.printStackTrace();
        }
        
        // Runs even after an exception, so statements queued before the failure are still applied.
        // An empty list is passed as-is.
        AMBatchStmtExecutor.executeBatch(updateQryList);
    }

    /**
     * Renames child managed objects of the given child types under parents of monitorType. For
     * example, child type "Disk" named "C" under parent 123 becomes RESOURCENAME "Disk_C_123" with
     * TYPE "M_Disk_ROW" when monitorType is "M".
     */
    public void updateChildMOs(ConfMonitorParserAPI parser, String monitorType, ArrayList<String> childTypes) throws Exception {

        // The keys are used as PARENTID values below and are matched against PARENTID read as a
        // string.
        Properties parentMos = DBUtil.getResourceNameAndIdForType(monitorType);

        String updateQuery = "UPDATE AM_ManagedObject set RESOURCENAME=?,TYPE=? WHERE RESOURCEID=?";
        
        // With no parent of this type, nothing is queried or updated.
        if(!parentMos.isEmpty()) {
            
            String resourceIDs = DBUtil.getCondition("PARENTID", new Vector<>(parentMos.keySet()));        

            // Restricts the rows to the child types and to children of the found parents, by
            // joining on CHILDID.
            String query = "select RESOURCEID,TYPE,RESOURCENAME,DISPLAYNAME,PARENTID from AM_ManagedObject,AM_PARENTCHILDMAPPER where "+DBQueryUtil.getConditionWithQuotes("TYPE", childTypes)+" and CHILDID=RESOURCEID and "+resourceIDs+" order by type";

            AMLog.info("ConfMonitorMigration :: updateChildMOs : Query for Original MO's : \n"+query+"\n");

            ResultSet rs = null;

            PreparedStatement updateStmt = null;

            try{

                updateStmt = AMConnectionPool.getConnection().prepareStatement(updateQuery);

                rs = AMConnectionPool.executeQueryStmt(query);  
                    
                while(rs.next()) {

                    // A failing row, such as a non-numeric RESOURCEID, is printed and skipped
                    // while the other rows stay batched.
                    try {                

                        String parentId = rs.getString("PARENTID");
                    
                        if(parentMos.containsKey(parentId)) {                                

                            String type = monitorType +"_"+rs.getString("TYPE")+"_ROW";

                            String resourceid = rs.getString("RESOURCEID");

                            String resourceName = rs.getString("RESOURCENAME");

                            resourceName = rs.getString("TYPE")+"_"+resourceName+"_"+parentId;

                            updateStmt.setString(1, resourceName);

                            updateStmt.setString(2, type);

                            updateStmt.setLong(3, Long.parseLong(resourceid.trim()));

                            updateStmt.addBatch();

                            AMLog.info("ConfMonitorMigration :: updateChildMOs : updateQuery : "+updateQuery+" RESOURCENAME="+resourceName+",TYPE="+type+",RESOURCEID="+resourceid);
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                    }                                        

                }

                // All renames run in one batch. Any failure is printed and rethrown to the caller.
                updateStmt.executeBatch();                   

            }catch(Exception e){
                e.printStackTrace();
                throw e;
            }finally{
                if(updateStmt != null){
                    try{
                        updateStmt.close();
                    }catch(SQLException e){
                        e.printStackTrace();
                    }
                }
            } 
        }
    }
    
    /**
     * Copies RBM script settings into AM_ARGS_<typeId> and AM_ScriptArgs, once for each RBM
     * resource and once for each distinct parent of an RBM child. A type id of -1 skips
     * everything, and a non-numeric id makes parseInt throw before the check.
     */
    public void migrateRBMScriptArguments(){
        int baseId = Integer.parseInt(Constants.getTypeId("RBM"));
        if(baseId != -1){
            Statement toinsert =null;
            try{
                AMConnectionPool.getInstance();
                toinsert = AMConnectionPool.getConnection().createStatement();

                // Child rows carry the flag 'false' and parent rows 'true'. Both use the same
                // fixed trailing values 3, 10, 3.
                toinsert.addBatch("insert into AM_ARGS_"+baseId+" select RESOURCEID,SCRIPT,'false',LASTMODIFIEDTIME,3,10,3 from AM_RBMDATA");
                toinsert.addBatch("insert into AM_ARGS_"+baseId+" select distinct(PARENTID),SCRIPT,'true',LASTMODIFIEDTIME,3,10,3 from AM_PARENTCHILDMAPPER,AM_RBMDATA where CHILDID=RESOURCEID");

                // TIMEOUT and POLLINTERVAL are divided by 1000 in SQL. For the parent rows, the
                // display name comes from the RBM child, since AM_ManagedObject is joined on the
                // child's resource id.
                toinsert.addBatch("insert into AM_ScriptArgs select AM_RBMDATA.RESOURCEID,SCRIPT,'','','=',(TIMEOUT/1000),'',AM_ManagedObject.DISPLAYNAME,(POLLINTERVAL/1000),'','','' from AM_RBMDATA,AM_ManagedObject where AM_RBMDATA.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='RBM'");
                toinsert.addBatch("insert into AM_ScriptArgs select distinct(PARENTID),SCRIPT,'','','=',(TIMEOUT/1000),'',AM_ManagedObject.DISPLAYNAME,(POLLINTERVAL/1000),'','','' from AM_RBMDATA,AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_RBMDATA.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='RBM' and CHILDID=AM_RBMDATA.RESOURCEID");

                // The four inserts run as one batch. A failure is printed and not rethrown.
                toinsert.executeBatch();
                toinsert.clearBatch();
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(toinsert!=null){
                    try{
                        toinsert.close();
                    }catch(SQLException e){
                        e.printStackTrace();
                    }
                }
            }

        }
    }
    
}
