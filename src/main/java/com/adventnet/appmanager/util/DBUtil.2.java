package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

// Static helpers for querying alert counts, monitor and user totals, global configuration values
// stored in the database, exclusion lists read from a file, and tab ordering.
public final class DBUtil {

    /**
     * Holds the parsed exclusion list under the single key "ExcludeVector".
     */
    private static Map ExcludeMap = new HashMap();
    /**
     * Cache of AM_GLOBALCONFIG name/value pairs. Writes made through this class keep it in step;
     * changes made elsewhere are not seen once a key is cached.
     */
    private static Map globalConfigMap = new HashMap();

    /**
     * Stays true until getExcludeVector finds no exclusion file.
     */
    public static boolean ExcludeEvents = true;
    public static HashMap<String, ArrayList> taborderList;

    public static HashMap getSqlchildids(String sqlid) {

        ResultSet rs = null;
        HashMap sqlchildid = new HashMap();
        try {
            // parseInt rejects a non-numeric id before it reaches the SQL; the exception is caught
            // and an empty map is returned. If several children share a type, the last row read
            // wins.
            String Query = "select pcm.CHILDID,mo.TYPE from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where pcm.PARENTID=" + Integer.parseInt(sqlid) + " and pcm.CHILDID=mo.RESOURCEID and mo.TYPE in('QueryMonitor','Windows 2003')";
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                if (rs.getString("TYPE").equals("Windows 2003")) {
                    sqlchildid.put("hostresid", rs.getString("CHILDID"));
                } else {
                    sqlchildid.put("queryresid", rs.getString("CHILDID"));
                }
            }
        } catch (Exception ex)  {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return sqlchildid;
    }

    public static Vector getExcludeVector() {
        // After the first call, the cached vector is always returned, even if it is empty or only
        // partly read.
        if (ExcludeMap.get("ExcludeVector") != null) {
            return (Vector)ExcludeMap.get("ExcludeVector");
        }

        Vector ExcludeVector = new Vector();

        try {
            // The path is relative to the working directory. A missing file caches an empty vector
            // and turns off ExcludeEvents for the rest of the run.
            File f = new File(".\\conf\\EventLogExcludeList.txt");
            if(!f.exists()) {
                ExcludeMap.put("ExcludeVector", ExcludeVector);
                ExcludeEvents = false;
                return ExcludeVector;
            }

        }catch(Exception ex) {
            ex.printStackTrace();
        }

        StringBuffer content = new StringBuffer();
        try {
            BufferedReader inreader = new BufferedReader(new FileReader(".\\conf\\EventLogExcludeList.txt"));
            String line = null;
            boolean appended = false;
            while((line = inreader.readLine()) != null) {
                Vector singlerow = new Vector();

                StringTokenizer tok = new StringTokenizer(line, "|");
                // Lines need at least six '|' fields; extra fields are ignored. StringTokenizer
                // skips empty fields, so "a||b" counts as two tokens.
                if (tok.countTokens() >= 6) {
                    singlerow.add(tok.nextToken().trim());
                    singlerow.add(tok.nextToken().trim());
                    singlerow.add(tok.nextToken().trim());
                    singlerow.add(tok.nextToken().trim());
                    singlerow.add(tok.nextToken().trim());
                    singlerow.add(tok.nextToken().trim());

                    ExcludeVector.add(singlerow);
                }
                else {
                    AMLog.debug("problem in reading the exclusion event the line is " + line);
                }

            }
            inreader.close();
        }
        catch(Exception e) {

            AMLog.debug("*******Error in reading the  installService.bat File******");
            e.printStackTrace();
        }
        ExcludeMap.put("ExcludeVector", ExcludeVector);
        return ExcludeVector;
    }

    public static Hashtable getAlertCountDetails(){
        return getAlertCountDetails(null);
    }

    public static Hashtable getAlertCountDetails(ArrayList selectedMonitors){
        String query1 = "select severity,count(*) from Alert where groupname='AppManager' group by severity";
        if(selectedMonitors != null){
            StringBuffer sb = new StringBuffer("");
            for(Object monitor : selectedMonitors){
                String id = String.valueOf(monitor).trim();
                try {
                    Long.parseLong(id);
                } catch(NumberFormatException nfe) {
                    AMLog.debug("Ignoring non numeric monitor id " + id);
                    continue;
                }
                // Only ids that parse as a long reach the IN list, and a separator goes between
                // ids only, never at the start.
                if(sb.length() > 0){
                    sb.append(", ");
                }
                sb.append(id);
            }

            // When nothing valid remains, -1 keeps "in ()" from being empty, so the SQL stays
            // valid. A null list counts all AppManager alerts, while an empty list goes through
            // this branch.
            if(sb.toString().equals("")){
                sb.append("-1");

            }
            query1 = "select severity,count(*) from Alert where groupname='AppManager' and source in ("+sb.toString()+") group by severity";
        }

        ResultSet rs = null;
        Hashtable ht = new Hashtable();
        // All three keys are always present with the string "0" as default. Severity 5 maps to
        // Clear, 4 to Warning and 1 to Critical; other severities are ignored.
        ht.put("Clear","0");
        ht.put("Warning","0");
        ht.put("Critical","0");
        try {
            rs = AMConnectionPool.executeQueryStmt(query1);

            while(rs.next()) {
                if(rs.getString(1).equals("5")){
                    ht.put("Clear",rs.getString(2));
                }
                else if (rs.getString(1).equals("4")){
                    ht.put("Warning",rs.getString(2));
                }
                else if (rs.getString(1).equals("1")) {
                    ht.put("Critical",rs.getString(2));
                }
            }

        }
        catch(Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return ht;
    }
    public static Hashtable getAlertCountDetailsForOperator(String owner) {
        String condition = null;
        try{
            condition = getOperatorMons(owner);
        }catch(Exception e){
            e.printStackTrace();
        }

        // condition is the parenthesised id list built by getOperatorMons.
        String query1 = "select severity,count(*) from Alert where groupname='AppManager' and source in "+condition+" group by severity";
        AMLog.debug("the query====>"+query1);
        Hashtable ht = new Hashtable();
        ht.put("Clear","0");
        ht.put("Warning","0");
        ht.put("Critical","0");

        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query1);

            while(rs.next()) {
                if(rs.getString(1).equals("5")){
                    ht.put("Clear",rs.getString(2));
                }
                else if (rs.getString(1).equals("4")){
                    ht.put("Warning",rs.getString(2));
                }
                else if (rs.getString(1).equals("1")) {
                    ht.put("Critical",rs.getString(2));
                }
            }

        }
        catch(Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return ht;
    }
    public static String getOperatorMons(String owner){
        String Condition = null;
        StringBuffer Cond = new StringBuffer();
        ResultSet rs = null;
        PreparedStatement ps = null;
        String Query = "select RESOURCEID from AM_ManagedObject,AM_HOLISTICAPPLICATION,AM_HOLISTICAPPLICATION_OWNERS,AM_UserPasswordTable where AM_ManagedObject.RESOURCEID=AM_HOLISTICAPPLICATION.HAID and AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID and AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID and AM_UserPasswordTable.USERNAME=? order by RESOURCEID";

        // The -10 seed keeps the IN list non-empty, so an owner with no applications still yields
        // the valid list "(-10)". Errors in the owner query are swallowed and leave just that
        // seed.
        Cond.append("(-10");
        try{
            ps = AMConnectionPool.getPreparedStatement(Query);
            ps.setString(1, owner);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()){
                Cond.append(", "+rs.getString("RESOURCEID"));
            }

        }catch(Exception e){
        }finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        Cond.append(")");
        Condition = Cond.toString();
        // The second query adds every child of the owner's applications, so the result covers the
        // applications and their direct members.
        Query = "Select CHILDID from AM_PARENTCHILDMAPPER where PARENTID in "+Condition;
        try{
            // Drops the closing parenthesis so child ids can be appended, then line 232 restores
            // it. Example: "(-10, 5, 7)" with child 9 becomes "(-10, 5, 7, 9)".
            Condition = Condition.substring(0,Condition.indexOf(")"));
            rs = AMConnectionPool.executeQueryStmt(Query);
            while(rs.next()){
                Condition = Condition + ", "+ rs.getString("CHILDID");
            }
            Condition = Condition + ")";
        }catch(Exception e){

        }finally {
            AMConnectionPool.closeStatement(rs);
        }
        return Condition;
    }

    /**
     * The query must return the severity in column 1 and its count in column 2.
     */
    public static Hashtable executeQueryToGetAlertCountDetails(String query){
        Hashtable ht = new Hashtable();
        ResultSet rs = null;
        ht.put("Clear","0");
        ht.put("Warning","0");
        ht.put("Critical","0");

        try {
            rs = AMConnectionPool.executeQueryStmt(query);

            while(rs.next()) {
                if(rs.getString(1).equals("5")){
                    ht.put("Clear",rs.getString(2));
                }
                else if (rs.getString(1).equals("4")){
                    ht.put("Warning",rs.getString(2));
                }
                else if (rs.getString(1).equals("1")) {
                    ht.put("Critical",rs.getString(2));
                }
            }

        }
        catch(Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return ht;
    }

    public static String getGlobalConfigValue(String key) {
        // Only keys found in the table are cached. A missing key returns "" and queries the
        // database again on every call.
        if (globalConfigMap != null && globalConfigMap.get(key) != null) {
            return (String)globalConfigMap.get(key);
        }
        PreparedStatement ps = null;
        String retVal = "";
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_GLOBALCONFIG where NAME=?");
            ps.setString(1,key);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                retVal = rs.getString("VALUE");
                globalConfigMap.put(key, retVal);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return retVal;
    }

    private static void setGlobalConfigValue(String key, String value) throws Exception {
        globalConfigMap.put(key , value );
    }

    public static boolean getGlobalConfigValueasBoolean(String key){
        boolean value = false;
        try {
            // Only a value equal to "true", ignoring case, gives true; a missing key or an error
            // gives false.
            if (getGlobalConfigValue(key).equalsIgnoreCase("true")) {
                value = true;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean hasGlobalConfigValue(String key) {
        if (globalConfigMap.get(key) != null) {
            return true;
        }
        boolean toreturn=false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_GLOBALCONFIG where NAME=?");
            ps.setString(1,key);
            rs = AMConnectionPool.executeQuery(ps);
            // A found row is cached as a side effect, so a later getGlobalConfigValue call for
            // that key skips the database.
            boolean tempValue =rs.next();
            if(tempValue){
                globalConfigMap.put(key, rs.getString("VALUE"));
                toreturn = true;
            }
            else{
                toreturn = false;
            }
        }
        catch (Exception e) {
            toreturn = false;
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return toreturn;
    }

    public static void insertOrUpdateGlobalConfigValue(String key, String value) throws Exception {
        // This is check-then-write. If another writer inserts the key in between,
        // insertIntoGlobalConfig falls back to an update.
        if (hasGlobalConfigValue(key)) {
            updateGlobalConfigValue(key, value);
        } else {
            insertIntoGlobalConfig(key, value);
        }
    }

    public static void updateGlobalConfigValue(String key, String value) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("update AM_GLOBALCONFIG set VALUE =? where NAME=?");
            ps.setString(1, value);
            ps.setString(2,key);
            ps.executeUpdate();
            // The cache changes only after executeUpdate returns, so a failed update leaves the
            // old cached value.
            globalConfigMap.put(key, value);
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static void deleteGlobalConfigValue(String key) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("delete from AM_GLOBALCONFIG where NAME=?");
            ps.setString(1,key);
            ps.executeUpdate();
            // The cache entry is removed only after the delete succeeds.
            if (globalConfigMap.containsKey(key)) {
                globalConfigMap.remove(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static void insertIntoGlobalConfig(String key, String value) throws Exception {
        PreparedStatement psExec = null;
        // The positional insert relies on the table's column order: name first, value second.
        psExec = AMConnectionPool.getConnection().prepareStatement("insert into AM_GLOBALCONFIG  VALUES (?,?)");
        psExec.setString(1, key);
        psExec.setString(2, value);
        try {
            psExec.execute();
            globalConfigMap.put(key, value);
        }
        catch (Exception e) {
            // A duplicate key is detected only from the exception text, then retried as an update.
            if (e.getMessage().contains("Duplicate") || e.getMessage().contains("duplicate")) {
                try {
                    updateGlobalConfigValue(key, value);
                    globalConfigMap.put(key, value);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                e.printStackTrace();
            }
        }
    }

    public static Map<Integer, Integer> loadMOCountForMAS(){

        int numberOfMonitors = 0;
        int masId = 0;
        Map<Integer, Integer> moCountMap = new HashMap<Integer, Integer>();

        // This list is built outside this class and is spliced straight into the SQL.
        String eumChildListCond = "AM_ManagedObject.resourceid NOT IN ("+Constants.getEUMChildString()+")";
        // Dividing RESOURCEID by 10000000 groups monitors by the leading part of the id. Example:
        // 30000123/10000000 gives 3, so the monitor counts under key 3. Only ids above 10000000
        // are counted, and getInt truncates any fractional result.
        String query = "select (AM_ManagedObject.RESOURCEID/10000000),count(*) from AM_ManagedObject , AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.Type in "+Constants.resourceTypes+" and "+eumChildListCond+" and AM_ManagedObject.RESOURCEID>10000000 group by (AM_ManagedObject.RESOURCEID/10000000) order by (AM_ManagedObject.RESOURCEID/10000000)";
        ResultSet rs = null;
        try {
            AMLog.debug("## DBUtil.getNumberOfMonitors :: query::" + query);

            rs = AMConnectionPool.executeQueryStmt(query);

            while(rs.next()) {
                masId = rs.getInt(1);
                numberOfMonitors = rs.getInt(2);
                moCountMap.put(masId, numberOfMonitors);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally{
            try {
                if(rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        return moCountMap;
    }

    public static int getNumberOfMonitors() {
        int numberofmonitors = 0;
        String eumChildListCond = "AM_ManagedObject.resourceid NOT IN ("+Constants.getEUMChildString()+")";
        String query = "select count(*) from AM_ManagedObject , AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.Type in "+Constants.resourceTypes+Constants.excludeIntf+Constants.excludeWebpageDefacement+" and "+eumChildListCond+"";
        // In this mode, only MSSQL-DB-server monitors are counted, and the usual exclusions do not
        // apply.
        if(OEMUtil.isRemove("am.sqlmanager")){
            query = "select count(*) from AM_ManagedObject , AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE"+
                    " and AM_ManagedObject.Type = 'MSSQL-DB-server'";
        }

        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
            numberofmonitors = rs.getInt(1);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        // A negative count is clamped to 0 so callers never see a value below zero.
        if (numberofmonitors < 0) return 0;
        return numberofmonitors;
    }


    public static int getNumberOfUsers() {
        int numberofusers = 0;
        // The two built-in accounts named here are not counted as users.
        String query = "select count(*) from AM_UserPasswordTable where USERNAME NOT IN ('reportadmin','systemadmin_enterprise')";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
            numberofusers = rs.getInt(1);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        if (numberofusers < 0) return 0;
        return numberofusers;
    }

    public static void insertSla(String slaid, String resid) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_SLA_RESID_MAPPER VALUES( ? , ? )");
            ps.setString(1, slaid);
            ps.setString(2, resid);
            ps.executeUpdate();
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * taborderList must already be assigned before this runs; it is read and filled here, never
     * created.
     */
    public static void cacheOrderedTabIdList() {
        ResultSet res = null;
        String taborderquery = null;
        try {
            taborderquery = "select amtabs.TABNAME,taborder.TABID,amtabs.TABLINK,taborder.TABTYPE, taborder.VIEWTYPE, taborder.USERID,USERNAME from AM_UserPasswordTable usertable,AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID=usertable.USERID and taborder.TABID not in ('6') order by  taborder.USERID,TABORDER";
            if (EnterpriseUtil.isCloudEdition()) {
                taborderquery = "select amtabs.TABNAME,taborder.TABID,amtabs.TABLINK,taborder.TABTYPE, taborder.VIEWTYPE, taborder.USERID,USERNAME from AM_UserPasswordTable usertable,AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID=usertable.USERID and taborder.TABID not in ('3','6') order by  taborder.USERID,TABORDER";
            }
            res = AMConnectionPool.executeQueryStmt(taborderquery);

            while (res.next()) {
                String key = res.getString(7) + "_" + res.getString(6);

                // Keys are USERNAME_USERID in lower case, for example "admin_1". Rows arrive in
                // TABORDER order, so each user's list keeps that order. Lists already in the map
                // are appended to, not replaced.
                if (taborderList.containsKey(key.toLowerCase())) {
                    ArrayList subCategory = (ArrayList) taborderList.get(key.toLowerCase());
                    // Each entry is [TABNAME, TABID, TABLINK, TABTYPE, VIEWTYPE, USERID]. Because
                    // of the LEFT JOIN, TABNAME and TABLINK are null when AM_TABS has no matching
                    // row.
                    ArrayList sub = new ArrayList();
                    sub.add(res.getString(1));
                    sub.add(res.getString(2));
                    sub.add(res.getString(3));
                    sub.add(res.getString(4));
                    sub.add(res.getString(5));
                    sub.add(res.getString(6));
                    subCategory.add(sub);
                    taborderList.put(key.toLowerCase(), subCategory);
                } else {
                    ArrayList alllst = new ArrayList();
                    ArrayList sub = new ArrayList();
                    sub.add(res.getString(1));
                    sub.add(res.getString(2));
                    sub.add(res.getString(3));
                    sub.add(res.getString(4));
                    sub.add(res.getString(5));
                    sub.add(res.getString(6));
                    alllst.add(sub);
                    taborderList.put(key.toLowerCase(), alllst);
                }
            }
            AMConnectionPool.closeStatement(res);
            taborderquery = "select TABNAME,TABID,TABTYPE,TABLINK from AM_TABS where (TABTYPE=1 OR TABTYPE=20) and  TABID not in ('19','20','21','22') order by TABID";
            if (EnterpriseUtil.isCloudEdition()) {
                taborderquery = "select TABNAME,TABID,TABTYPE,TABLINK from AM_TABS where (TABTYPE=1 OR TABTYPE=20) and  TABID not in ('3','19') order by TABID";
            }
            res = AMConnectionPool.executeQueryStmt(taborderquery);
            ArrayList alllst = new ArrayList();
            while (res.next()) {
                // Default entries use a different order from the per-user ones: [TABNAME, TABID,
                // TABTYPE, TABLINK].
                ArrayList sub = new ArrayList();
                sub.add(res.getString(1));
                sub.add(res.getString(2));
                sub.add(res.getString(3));
                sub.add(res.getString(4));
                if(res.getInt(2) == 18)
                {   // tab 18 is always placed third
                    // Inserting at index 2 needs at least two rows already in the list. Rows come
                    // in TABID order, so that means two lower-id tabs must exist; otherwise the
                    // exception skips storing the default list.
                    alllst.add(2, sub);
                }
                else
                {
                    alllst.add(sub);
                }
            }

            // The swap runs after tab 18 has been placed, so it exchanges the seventh and eighth
            // entries of the final list. It is skipped for lists shorter than 8.
            if(alllst.size()>= 8) {
                Collections.swap(alllst, 6, 7);
            }

            taborderList.put("defaultabtorder", alllst);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(res);
        }
    }
}
