package com.me.apm.eventlog.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class EventLogUtil {

    /**
     * Splits on commas, trims each piece and parses it as a long, so only numeric ids reach the
     * SQL built from the result. For example, " 12, 007 ,3" becomes "12,7,3". A null input, an
     * empty string or an empty piece such as "1,,2" throws before any query runs.
     */
    private static String toIdList(final String ids) {
        final StringBuilder list = new StringBuilder();
        for (String id : ids.split(",")) {
            if (list.length() > 0) {
                list.append(",");
            }
            list.append(Long.parseLong(id.trim()));
        }
        return list.toString();
    }

    private static void insertRuleAttribute(final int attributeid, final String resourcetype, final String rulename) throws Exception {
        final PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values(?,?,'EventLogRuleMatched',0,?)");
        try {
            ps.setInt(1, attributeid);
            ps.setString(2, resourcetype);
            ps.setString(3, "EventLog Rule : " + rulename);
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * Creates an EventLogRuleMatched attribute for each resource type of the rule and maps it to the given health attribute.
     * @param mappingdetails resource type to health attribute id
     * @param logprops rule properties
     * @return health attribute id to created attribute id
     */
    public static HashMap<String, String>createandMapAttributes(HashMap<String,String> mappingdetails , HashMap<String, String>logprops){
        ResultSet rs = null;
        HashMap<String,String> winattrmapping = new HashMap<String, String>();
        String key = "";
        try{
           final Set<String> keys =  mappingdetails.keySet();
           final Iterator<String> it = keys.iterator();
           int tempattributeid = -1;
           String healthid = "";
           while(it.hasNext()){
               key = it.next();
               healthid = mappingdetails.get(key);
               rs = AMConnectionPool.executeQueryStmt(" select max(ATTRIBUTEID) from AM_ATTRIBUTES");
                if (rs.next()) {
                    tempattributeid = rs.getInt(1);
                }
                tempattributeid = tempattributeid + 1;
                 // The new id is one above the current maximum. For example, a maximum of 9000
                 // gives 9001. On an empty table max() returns one NULL row, getInt reads it as 0,
                 // and the id becomes 1.
                 insertRuleAttribute(tempattributeid, key, logprops.get("rulename"));
                AMConnectionPool.executeUpdateStmt("insert into AM_EVENTLOGATTRIBUTEMAPPING (ATTRIBUTEID,RULEID) values("+tempattributeid+","+toIdList(logprops.get("ruleid"))+")"); 
                // The dependency row is written only for scopes other than "2" and "3", with
                // status "1", and never on the admin server. The attribute and rule-mapping rows
                // above are written in every case.
                if(!"2".equals(logprops.get("rulescope")) && !"3".equals(logprops.get("rulescope")) && "1".equals(logprops.get("status")) && !EnterpriseUtil.isAdminServer()){//map to corresponding healthattribute table 
                String WINquery = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(" + toIdList(healthid) + "," + tempattributeid + ")";
                AMConnectionPool.executeUpdateStmt(WINquery);
                }
                // The map is keyed by health attribute id, not by resource type. If an exception
                // is thrown, the entries added so far are still returned.
                winattrmapping.put(healthid, String.valueOf(tempattributeid));
           }
            

            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(rs != null){
                    AMConnectionPool.closeStatement(rs);
                }
            }
            return winattrmapping;
    }
    
    /**
     * deleteResourceGroups
     * @param logprops
     * @param deletehealthid
     */
    public static boolean deleteResourceGroups(final HashMap<String,String> logprops,final String deletehealthid){
        ResultSet rs = null;
        boolean resourcedeleted = false;
        try{
           final  StringBuilder builder = new StringBuilder();
           final String ruleid = toIdList(logprops.get("ruleid"));
            // Starting the quoted list with '-1' keeps the CATEGORY IN list from being empty.
            // CATEGORY is compared as text, so "12,13" becomes "'-1','12','13'".
            String rulesAttrList = "-1";
            String rulesAttrStrList = "'-1'";
            rulesAttrList =  toIdList(deletehealthid);
            String eachval[] = rulesAttrList.split(",");
            for(String eachval1:eachval){
            rulesAttrStrList = rulesAttrStrList +",'"+eachval1+"'";    
            }
            final String deletequery2 = "delete from AM_ATTRIBUTES where ATTRIBUTEID in ("+rulesAttrList+")";
            final String deletequery3 = "delete from AM_ATTRIBUTESDEPENDENCY where CHILDID in ("+rulesAttrList+")" ;
            final String deletequery4 = "delete from AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID in ("+rulesAttrList+")";
            final String deletequery5 = "delete from ALERT where CATEGORY in ("+rulesAttrStrList+")";
            final String deletequery6 = "delete from EVENT where CATEGORY in ("+rulesAttrStrList+")";
           
            AMConnectionPool.executeUpdateStmt(deletequery2);
             AMConnectionPool.executeUpdateStmt(deletequery3);
             AMConnectionPool.executeUpdateStmt(deletequery4);
             AMConnectionPool.executeUpdateStmt(deletequery5);
             AMConnectionPool.executeUpdateStmt(deletequery6);
             AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGATTRIBUTEMAPPING where ruleid="+ruleid+" and  ATTRIBUTEID in ("+rulesAttrList+")");
            // The result turns true once the deletes succeed. A failure in the query below does
            // not change it.
            resourcedeleted =  true;
            final String applyRCAresids = "select am.RESOURCEID,am.TYPE from AM_ManagedObject am inner join AM_HOSTEVENTLOGSTATUS ah on am.RESOURCEID=ah.RESOURCEID where am.TYPE in (select RESOURCETYPE from AM_ATTRIBUTES where ATTRIBUTEID in ("+rulesAttrList+") and TYPE=2) and ah.STATUS=1";
            rs = AMConnectionPool.executeQueryStmt(applyRCAresids);
            while(rs.next()){
                rs.getInt("RESOURCEID");
                rs.getString("TYPE");
           }
            AMConnectionPool.closeStatement(rs);
           
       }catch(Exception e){
       e.printStackTrace();
       }finally{
           if(rs != null){
               AMConnectionPool.closeStatement(rs);
           }
       }
       return  resourcedeleted;
    }
    
    /**
     * deleteResourceidfromRCAMapper
     * @param deleteresid ids to be deleted
     * @param deleteattributes to delete the attributes
     * @param logprops
     */
    public static boolean deleteResourceidfromRCAMapper(final String deleteresid , boolean deleteattributes,final HashMap<String,String>logprops){
        // An empty deleteresid makes toIdList throw before any delete runs, so false is returned
        // and nothing is removed.
        ResultSet rs = null;
        boolean isdeleted = false;
        try{
            final String ruleid = toIdList(logprops.get("ruleid"));
            final String residlist = toIdList(deleteresid);
            StringBuilder attributeidb = new StringBuilder();
            // The "-1" seed keeps every IN list valid when the rule has no mapped attributes.
            attributeidb.append("-1");
            // The attribute ids must be read before the deletes at 157, which would otherwise
            // remove the rows this query depends on.
            final String qryforattribute = "select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID="+ruleid;
            rs = AMConnectionPool.executeQueryStmt(qryforattribute);
            while(rs.next()){
                attributeidb.append("," + rs.getString(1));
            }

            final String attributeid = attributeidb.toString();
            AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGRESOURCEIDMAPPER where RESOURCEID in ("+residlist+") and RULEID="+ruleid);
            final String todeletequery = "delete from AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID in ("+attributeid+") and PARENTRESOURCEID in ("+residlist+")";
             AMConnectionPool.executeUpdateStmt(todeletequery);
            // Attribute rows are dropped only when deleteattributes is set. Mapper, alert and
            // event rows for the listed resources are dropped either way.
            if(deleteattributes){
                AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGATTRIBUTEMAPPING where ATTRIBUTEID in ("+attributeid+")") ;
                AMConnectionPool.executeUpdateStmt("delete from AM_ATTRIBUTES where ATTRIBUTEID in ("+attributeid+")");
            }
            final String resids[] = residlist.split(",");
            StringBuilder attributeidsb = new StringBuilder();
            final String atttrarry[] = attributeid.split(",");
            for(String atr : atttrarry) {
                attributeidsb.append("'"+atr+"',");
            }
            // Drops the trailing comma. For example, "-1,5" becomes "'-1','5'".
            final String strngattr = attributeidsb.substring(0, attributeidsb.length()-1);
           for(String rsid:resids){
               AMConnectionPool.executeUpdateStmt("delete from ALERT where category in (" +strngattr+ ") and SOURCE ="+rsid);
               AMConnectionPool.executeUpdateStmt( "delete from EVENT where CATEGORY in("+strngattr+") and SOURCE="+rsid);
           }
            isdeleted = true;
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(rs != null){
                    AMConnectionPool.closeStatement(rs);
                }
            }
            return isdeleted;
        }
    
    /**
     * getResourceidstodeleteandinsert
     * @param logprops
     * @param typechanged
     * @return
     */
    public static String [] getResourceidstodeleteandinsert(final HashMap<String,String>logprops,boolean typechanged){
        // Returns {ids to delete, ids to insert} as comma lists, either of which may be empty, or
        // null on any failure. The order within each list follows the result set or the HashSet
        // and is not defined.
        String[] toretrnids = new String[2];
        ResultSet rs = null;
        try{
        String toinsertresid = "";
        String todeleteresid = "";
        String selectedresids = logprops.get("resourceids");
        // With typechanged the selection becomes just "-1". Every resource mapped to the rule then
        // lands in the delete list, and "-1" itself remains in the insert list unless the mapper
        // holds that id.
        if(typechanged){
            selectedresids = "-1";
        }
        // An empty selection is turned into "-1" because toIdList throws on an empty string.
        if(selectedresids.isEmpty()){
            selectedresids = "-1";
        }
        selectedresids = toIdList(selectedresids);
        final String ruleid = toIdList(logprops.get("ruleid"));
        StringBuilder builder = new StringBuilder();
        final String todeletequery = "select RESOURCEID from AM_EVENTLOGRESOURCEIDMAPPER where RESOURCEID not in ("+selectedresids+") and RULEID="+ruleid;
        rs = AMConnectionPool.executeQueryStmt(todeletequery);
        while(rs.next()){
            builder.append(rs.getString(1) + ",");
        }
        todeleteresid = builder.toString();
        if ((todeleteresid != null) && (todeleteresid.trim().length()>0)) {
            todeleteresid = todeleteresid.substring(0, todeleteresid.length()-1);
        }
        toretrnids[0] = todeleteresid;
        builder = new StringBuilder();
        // The set removes duplicate ids from the selection. toIdList has already normalised ids
        // such as "007" to "7", so they match the strings read from the mapper.
        HashSet<String> hs = new HashSet<String>();
        String arr[] = selectedresids.split(",");
        for(String echval:arr){
        hs.add(echval);
        }
        final String toinsertquery = "select RESOURCEID from AM_EVENTLOGRESOURCEIDMAPPER where RESOURCEID in ("+selectedresids+") and RULEID="+ruleid;
        rs = AMConnectionPool.executeQueryStmt(toinsertquery);
        while(rs.next()){
            hs.remove(rs.getString(1));
        }
    Iterator it = hs.iterator();
    while(it.hasNext()){
        String aa = (String)it.next();
        builder.append(aa + ",");
    }
    toinsertresid = builder.toString();
    if ((toinsertresid != null) && (toinsertresid.trim().length()>0)) {
        toinsertresid = toinsertresid.substring(0, toinsertresid.length()-1);
    }
    toretrnids[1] = toinsertresid;
    return toretrnids;
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        return null;
    }
    
    /**
     * create rca mapping between resource and healthattributes
     * @param mappingdetails
     * @param winattrmapping
     * @param residintype
     * @param logprops
     */
    public static boolean insertRcaMapping(final HashMap<String,String> mappingdetails,HashMap<String,String> winattrmapping,HashMap<String,ArrayList<String>> residintype , final HashMap<String,String>logprops){
        ResultSet rs = null;
        boolean rcamapped = false;
        try{
        // On the admin server nothing is inserted and true is returned.
        if (!EnterpriseUtil.isAdminServer()) {
            final Statement s = AMConnectionPool.getConnection().createStatement();
            // For scopes other than "2" and "3" with status "1", each managed resource of a type
            // owning one of the health attributes is mapped, along with Windows guest VMs and
            // their type-2 attributes. The parent and child resource are the same resource.
            if(!"2".equals(logprops.get("rulescope")) && !"3".equals(logprops.get("rulescope")) && "1".equals(logprops.get("status"))){
                    final StringBuilder healthids = new StringBuilder();
                    Set<String> keys =  mappingdetails.keySet();
                     Iterator<String> it = keys.iterator();
                     int resourceid = -1;
                     String key = "";
                     while(it.hasNext()){
                         key = (String) it.next();
                         // The "7601" entry stays out of the IN list. If mappingdetails is empty
                         // or holds only that key, the substring at 270 throws and false is
                         // returned.
                         if(!"7601".equals(key)){
                             healthids.append(mappingdetails.get(key) + ",");    
                         }
                         
                     }
                    final String queryforrcamapper = "select AM_ManagedObject.RESOURCEID, ATTRIBUTEID from AM_ATTRIBUTES  inner join  AM_ManagedObject on AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE where  AM_ATTRIBUTES.ATTRIBUTEID in("+toIdList(healthids.substring(0, healthids.length()-1))+") union (select mo.RESOURCEID as RESOURCEID,att.ATTRIBUTEID as ATTRIBUTEID from  AM_ManagedObject as mo,AM_VM_GUESTOSMAPPING as vmos, AM_ATTRIBUTES as att where  mo.RESOURCEID=vmos.RESID and vmos.GUESTOS like '%Windows%' and mo.TYPE=att.RESOURCETYPE and att.TYPE=2)";
                     rs = AMConnectionPool.executeQueryStmt(queryforrcamapper);
                     while (rs.next()) {
                         resourceid = rs.getInt("RESOURCEID");
                         String healthID = rs.getString("ATTRIBUTEID");
                        // A row gets an insert only when its attribute id has a created attribute
                        // in winattrmapping.
                        if (winattrmapping.get(healthID) != null) {
            s.addBatch("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + resourceid + "," + healthID + "," + resourceid + "," + winattrmapping.get(healthID) + ")");
                        }
                    }
            }
            else if("WindowsEventLogs".equals(logprops.get("logCategoryName")) && "1".equals(logprops.get("status"))){
                    final Set<String> keys =  mappingdetails.keySet();
                    final Iterator<String> it = keys.iterator();
                    String restype = "";
                    String monhealtid="";
                    ArrayList<String> residselected ; 
                    while(it.hasNext()){
                    restype = it.next();
                    monhealtid = mappingdetails.get(restype);
                    // Every resource type in mappingdetails needs an entry in residintype. A
                    // missing entry throws, and false is returned.
                    residselected = residintype.get(restype);
                    Iterator<String> itl = residselected.iterator();
                    while (itl.hasNext()) {
                        String resid1 = itl.next();
                        s.addBatch("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + toIdList(resid1) + "," + toIdList(monhealtid) + "," + toIdList(resid1) + "," + winattrmapping.get(monhealtid) + ")");
                    }
                    }
                }
            // A failed batch only closes the statement, and the method still returns true. Under
            // scopes "2" or "3" outside WindowsEventLogs, the batch is empty.
            try {
                s.executeBatch();
                s.close();
            }
            catch (Exception e) {
                if (s != null) {
                    s.close();
                }
            }
            rcamapped = true;
        }else{
            rcamapped = true;
        }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(rs != null){
                AMConnectionPool.closeStatement(rs);
            }
        }
        return rcamapped;
    }
    
    /**
     * Groups the given resource ids by their resource type.
     * @param resourceids
     * @return resource type to list of resource ids
     */
    public static HashMap getResourcetypeSelcted(final String[] resourceids){
        ResultSet rs = null;
        
        AMConnectionPool.getInstance();
        HashMap<String,ArrayList<String>> residandtype = new HashMap<String, ArrayList<String>>();
        try{
            StringBuilder resids = new StringBuilder();
         
           for(String resid : resourceids){
               resids.append(resid+",");
           }
           // An empty array skips the query and returns an empty map. A single one-character id
           // still passes, because "5," has length 2.
           if(resids.length()>1){
               final String query = "select RESOURCEID,TYPE from AM_ManagedObject where RESOURCEID in ("+toIdList(resids.substring(0,resids.length()-1))+")";
           
               
               rs = AMConnectionPool.executeQueryStmt(query);
               String restype = "";
               // Ids keep their result-set order within each resource type.
               while (rs.next()) {
                   restype = rs.getString(2);
                   if (residandtype.containsKey(restype)) {
                       final ArrayList<String> resid = residandtype.get(restype);
                       resid.add(rs.getString(1));
                   }
                   else{
                       final ArrayList<String> resid = new ArrayList<String>();
                       resid.add(rs.getString(1));
                       residandtype.put(restype, resid);
                   }
               }
               if(rs != null){
                   rs.close();
               }
           }
          
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(rs != null){
                AMConnectionPool.closeStatement(rs);
            }
        }
        return residandtype;
    }
    
    /**
     * applyforAllMonitors
     */
    public static void applyforAllMonitors(final HashMap<String,String>logprops ,boolean forallmonitors){
        ResultSet rs = null;
        final String rulename = (String) logprops.get("displayname");
        final String ruleid = (String) logprops.get("ruleid");
        final String status = (String) logprops.get("status");
        try{
            String WINHealth[][]=null;
            String qury = "";
            
            String restypecondn = "";
            // Resource types that already have an attribute for this rule are excluded, so running
            // again does not duplicate them. The '-1' seed keeps the NOT IN list from being empty.
            if (forallmonitors) {
        String restype = "";
        qury = "select RESOURCETYPE from AM_ATTRIBUTES att inner join AM_EVENTLOGATTRIBUTEMAPPING ae on att.ATTRIBUTEID=ae.ATTRIBUTEID where ae.RULEID="+toIdList(ruleid);
        rs = AMConnectionPool.executeQueryStmt(qury);
        StringBuilder builder = new StringBuilder();
        builder.append("'-1'");
        while(rs.next()){
        builder.append(",'"+rs.getString(1)+"'");
        }
        restype = builder.toString();
        restypecondn = " and am.RESOURCETYPE not in ("+restype+")";
            }
            final String healthquery="select am.RESOURCETYPE,aa.ATTRIBUTEID from AM_ManagedResourceType am  inner join AM_ATTRIBUTES aa on am.RESOURCETYPE =aa.RESOURCETYPE where  am.SUBGROUP in ('Windows','VirtualMachine') and aa.TYPE=2"+restypecondn;
            try{
            rs = AMConnectionPool.executeQueryStmt(healthquery);
            int rowcountis =0;
            // last() and beforeFirst() need a scrollable result set. The row count sizes WINHealth
            // before it is filled.
            if (rs.last()) 
            {
                rowcountis = rs.getRow(); 
                rs.beforeFirst(); 
            } 
            int kk=0;
            WINHealth = new String[rowcountis][2];
            while (rs.next()) {
                WINHealth[kk][0]=rs.getString(1);
                WINHealth[kk][1]=rs.getString(2);
                kk++;
            }
                
            }catch(Exception ex){
                ex.printStackTrace();
            }finally{
                if(rs != null){
                    AMConnectionPool.closeStatement(rs);
                }
            }
            
            HashMap<String,Integer> winattrmapping = new HashMap<String, Integer>();
            int tempattributeid = -1;
            for(int i =0;i<WINHealth.length;i++){
                // The id is allocated as max+1, the same way as in createandMapAttributes.
                rs = AMConnectionPool.executeQueryStmt(" select max(ATTRIBUTEID) from AM_ATTRIBUTES");
                if (rs.next()) {
                    tempattributeid = rs.getInt(1);
                }
                tempattributeid = tempattributeid + 1;
                rs.close();
                // The attribute and dependency rows here do not depend on the admin-server check.
                // Only the RCA mapping below does.
                insertRuleAttribute(tempattributeid, WINHealth[i][0], rulename);
                AMConnectionPool.executeUpdateStmt("insert into AM_EVENTLOGATTRIBUTEMAPPING (ATTRIBUTEID,RULEID) values("+tempattributeid+","+toIdList(ruleid)+")"); 
                if("1".equals(status)){//map to corresponding healthattribute table 
                String WINquery = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(" + WINHealth[i][1] + "," + tempattributeid + ")";
                AMConnectionPool.executeUpdateStmt(WINquery);
                }
                winattrmapping.put(WINHealth[i][1], tempattributeid);
            }
            if("1".equals(status)){
            final StringBuilder healthid = new StringBuilder();
            for(int i =0;i<WINHealth.length;i++){
                if(!"7601".equals(WINHealth[i][1])){
                healthid.append(WINHealth[i][1]+",");
                }
               
            }
            // Appending "-1" after the trailing comma keeps the IN list valid and non-empty, even
            // when every health id is "7601".
            healthid.append("-1");
            final String queryforrcamapper = "(select AM_ManagedObject.RESOURCEID, ATTRIBUTEID from AM_ATTRIBUTES  inner join "+
                    " AM_ManagedObject on AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE where  AM_ATTRIBUTES.ATTRIBUTEID in("+healthid+"))"+
                    "  union (select mo.RESOURCEID as RESOURCEID,att.ATTRIBUTEID as ATTRIBUTEID from  AM_ManagedObject as mo,"+ 
                    "AM_VM_GUESTOSMAPPING as vmos, AM_ATTRIBUTES as att where  mo.RESOURCEID=vmos.RESID and vmos.GUESTOS like '%Windows%' "+
                    "and mo.TYPE=att.RESOURCETYPE and att.TYPE=2)";
            rs  = AMConnectionPool.executeQueryStmt(queryforrcamapper);
            int resourceid = -1;
            if (!EnterpriseUtil.isAdminServer()) {
                Statement s = AMConnectionPool.getConnection().createStatement();
                while (rs.next()) {
                    resourceid = rs.getInt("RESOURCEID");
                    String healthID = rs.getString("ATTRIBUTEID");
                    if (winattrmapping.get(healthID) != null) {
                        s.addBatch("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + resourceid + "," + healthID + "," + resourceid + "," + winattrmapping.get(healthID) + ")");
                    }
                }
                try {
                    s.executeBatch();
                    s.close();
                }
                catch (Exception e) {
                    if (s != null) {
                        s.close();
                    }
                }
            }
            }
            
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the current rule scope and clears the mappings left from the previous scope.
     * @param logprops
     * @param prescope , previous scope
     * @param currentscope , now scope
     * @param associatedmontypes
     */
    public static void resetPreviousState(final HashMap<String,String>logprops,String prescope , String currentscope,final String[] associatedmontypes){
      try{
          final String ruleid = toIdList(logprops.get("ruleid"));
          // The new scope is stored before the clean-up, whether or not the clean-up succeeds.
          AMConnectionPool.executeUpdateStmt("update AM_GLOBALEVENTLOGRULES set RULESCOPE="+toIdList(currentscope)+" where RULEID="+ruleid);
          // Clean-up depends on the transition. Moving into scope "2" or "3" undoes the previous
          // scope's state, and moving out of "2" or "3" drops all resource mappings of the rule.
          // Going from "0" to "1" resets the all-monitor state. Other transitions only update the
          // scope.
          if ("2".equals(currentscope) || "3".equals(currentscope)) {
              if("0".equals(prescope)){
                  deleteAllMonitorsState(logprops,false,associatedmontypes);
              }else if("1".equals(prescope)){
                  final String [] resids = getResourcetypetodeleteandinsert(true,logprops,associatedmontypes);
                  // resids[0] holds the resource types whose rule attributes are removed.
                  deleteResourceGroups(logprops,resids[0]);
              }
              if("2".equals(prescope) || "3".equals(prescope)){
                 // Passing typechanged as true puts every resource mapped to the rule in the
                 // delete list, so all its RCA mappings and attributes are removed.
                 String[] residstoreset = getResourceidstodeleteandinsert(logprops,true);
                  deleteResourceidfromRCAMapper(residstoreset[0],true,logprops);
              }
          }else if("2".equals(prescope) || "3".equals(prescope)){
              final String [] residstoreset = getResourceidstodeleteandinsert(logprops,true);
             
              deleteResourceidfromRCAMapper(residstoreset[0],true,logprops);
              // Only scope "3" keeps rows in AM_EVENTLOGHAIDMAPPER, so only that scope clears
              // them.
              if ("3".equals(prescope)) {
                  AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGHAIDMAPPER where RULEID="+ruleid);
              }
          }
          else if("0".equals(prescope) && "1".equals(currentscope)){
              deleteAllMonitorsState(logprops,true,associatedmontypes);
          }
         
       
      }catch(Exception e){
          e.printStackTrace();
      }
    }
    
}
