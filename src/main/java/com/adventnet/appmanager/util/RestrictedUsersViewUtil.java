/*
 * Works out which users hold a restricted role and which monitor-group owners sit above or below a
 * group in AM_PARENTCHILDMAPPER, and maintains AM_USERRESOURCESTABLE, the rows linking a user id
 * to each resource id that user may see. insertAllResourcesOfOwner is the main path:
 * getResourceIdentityCondn builds a query of the owner's resource ids, using getChildIDsCondn for
 * sub-groups, and the results are batch-inserted, with stale rows deleted in update mode. The
 * owner walks share isRestrictedRole, whose answers are cached in the static
 * userVsIsRoleRestrictedMap. Errors are mostly printed and swallowed, so callers get partial or
 * default results instead of exceptions.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/*
 * API w.r.t RestrictedUserView which gets data in real time
 */
public final class RestrictedUsersViewUtil {

    // userids whose entries in AM_USERRESOURCESTABLE are to be updated
    public static List<String> usersToBeUpdatedInResourcesTable = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Maps a user id to "true"; isRestrictedRole only ever puts positive answers here.
     */
    public static ConcurrentHashMap<String, String> userVsIsRoleRestrictedMap = new ConcurrentHashMap<String, String>();
    
    /*
     * returns true for Operator and Admin(non-restricted admins)
     */
    public static boolean isRestrictedRole(String usersId) {
        boolean isRestricted = false;
        ResultSet rs = null;
        // A cached entry skips the query; users found not restricted are never cached, so they are
        // queried again on every call.
        if(userVsIsRoleRestrictedMap.containsKey(usersId)){
            isRestricted = "true".equals(userVsIsRoleRestrictedMap.get(usersId));
        } else {
            // The left join plus the USERID filter gives one row per group the user belongs to.
            String qry = "select ugp.GROUPNAME, upw.RESTRICTEDADMIN from AM_UserGroupTable ugp left join AM_UserPasswordTable upw  on upw.USERNAME=ugp.USERNAME where upw.USERID="+usersId+" order by ugp.GROUPNAME";
            try {
                rs = AMConnectionPool.executeQueryStmt(qry);
                boolean isOperator = false;
                boolean isRestrictedAdmin = false;
                while(rs.next()){
                    String groupName = rs.getString("GROUPNAME");
                    String restrictedAdmin = rs.getString("RESTRICTEDADMIN");
                    if("OPERATOR".equals(groupName) || "MANAGER".equals(groupName)){
                        isOperator = true;
                        break;
                    } else if(("ADMIN".equals(groupName) || "ENTERPRISEADMIN".equals(groupName)) && "0".equals(restrictedAdmin)) {
                        isRestrictedAdmin = true;
                        break;
                    }
                }            
                if(isOperator || isRestrictedAdmin){
                    isRestricted = true;
                    // Only a true result is stored, which is why the cache lookup above compares
                    // against "true".
                    userVsIsRoleRestrictedMap.put(usersId, String.valueOf(isRestricted));
                }
            } catch(Exception e){
                // On a query failure the method returns false and caches nothing.
                e.printStackTrace();
            }finally {  
                AMConnectionPool.closeStatement(rs);
            }
        }
        return isRestricted;
    }

    /*
     * Insert a row to AM_USERRESOURCESTABLE for the given userId and  give resource.
     */
    public static void insertIntoAMUserResourcesTable(Long userId, Long resourceId) {
        try {
            // With no column list the values go in table order: user id first, then resource id.
            AMConnectionPool.executeUpdateStmt("insert into AM_USERRESOURCESTABLE  VALUES (" + userId + "," + resourceId + ")");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * this is the method used for deleting the resource if its deleted from
     * the Resources
     */
    public static void removeFromAMUserResourcesTable(String resourceId) {
        try {
            // Removes the resource for every user at once, unlike deleteFromAMUserResourcesTable
            // which clears one user.
            String delQry = "delete from AM_USERRESOURCESTABLE where RESOURCEID="+resourceId;
            AMConnectionPool.executeUpdateStmt(delQry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteFromAMUserResourcesTable(String userId) {
        try {
            String delQry = "delete from AM_USERRESOURCESTABLE where USERID="+userId;
            AMConnectionPool.executeUpdateStmt(delQry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks upward: finds each HAI-type parent of resourceid, adds its restricted owners to
     * ownerlist, then recurses on every distinct parent; it stops when a group has no HAI parents.
     * ownerlist is both the output and the duplicate check.
     */
    public static void getParentMGsOwners(Vector<String> ownerlist, String resourceid) {
        ResultSet hasChildrenRes = null;
        
        try {
            // The owners table is left-joined, so a parent with no owner still yields a row with a
            // null OWNERID and is still recursed into.
            String qry = " select haidown.OWNERID, parchd.PARENTID from AM_PARENTCHILDMAPPER parchd  " + "left join AM_HOLISTICAPPLICATION_OWNERS haidown on haidown.HAID=parchd.PARENTID  " + "left join AM_ManagedObject amo on amo.RESOURCEID=parchd.PARENTID where amo.TYPE='HAI' and parchd.CHILDID=" + resourceid;
            hasChildrenRes = AMConnectionPool.executeQueryStmt(qry);
            List<String> parentIds = new ArrayList<String>();
            while (hasChildrenRes.next()) {
                String ownerId = hasChildrenRes.getString(1);
                String parentid = hasChildrenRes.getString(2);
                // Both SQL null and the text "null" are skipped, and the duplicate check runs
                // before isRestrictedRole to avoid its query.
                if ((ownerId != null) && (!ownerId.equalsIgnoreCase("null")) && (!ownerlist.contains(ownerId)) && isRestrictedRole(ownerId) ) {
                    ownerlist.add(ownerId);
                }
                if (!parentIds.contains(parentid)) {
                    parentIds.add(parentid);
                }
            }
            // Closing before recursing means this level holds no open result set while deeper
            // levels run; nulling it stops the finally from closing it twice.
            AMConnectionPool.closeStatement(hasChildrenRes);
            hasChildrenRes = null;
            for (String parentid : parentIds) {
                getParentMGsOwners(ownerlist, parentid);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if(hasChildrenRes != null){
                AMConnectionPool.closeStatement(hasChildrenRes);
                hasChildrenRes = null;
            }
        }
    }

    /**
     * Walks downward one level per call: condn is a comma list of parent ids, and every HAI child
     * found becomes part of the next call's list.
     */
    public static void getChildMGsOwners(Vector<String> ownerlist, String condn) {
        ResultSet rs = null;
        String qry = "select parchd.CHILDID, haidown.OWNERID from AM_PARENTCHILDMAPPER parchd "
                + "left join AM_HOLISTICAPPLICATION_OWNERS haidown on haidown.HAID=parchd.CHILDID  "
                + "left join AM_ManagedObject amo on amo.RESOURCEID=parchd.CHILDID where  amo.TYPE = 'HAI' "
                + "and parchd.PARENTID in (" + condn + ")";
        try {
            AMLog.info("RestrictedUsersViewUtil.getChildMGsOwners : " +qry);
            rs = AMConnectionPool.executeQueryStmt(qry);
            // Child ids are joined as they are read, e.g. rows 11 and 12 give "11,12" for the next
            // level's IN list.
            String childIdCondn = "";
            boolean isfirstRow = true;
            while (rs.next()) {
                if (!isfirstRow) {
                    childIdCondn = childIdCondn + ",";
                }
                childIdCondn = childIdCondn + rs.getString(1);
                isfirstRow = false;
                String ownerId = rs.getString(2);
                if (ownerId != null && !ownerId.equalsIgnoreCase("null") && !ownerlist.contains(ownerId) && isRestrictedRole(ownerId)) {
                    ownerlist.add(ownerId);
                }
            }
            // An empty list means no child groups were found, which ends the recursion.
            if (!"".equals(childIdCondn)) {
                getChildMGsOwners(ownerlist, childIdCondn);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if(rs != null){
                AMConnectionPool.closeStatement(rs);
                rs = null;
            }
        }
    }
    
     public static void getAllOwnersInMGTree (Vector<String> allHaidsOwners, String[] haids) {

        List<String> tempList = new ArrayList<String>();
        // A null or empty array adds nothing.
        if (haids != null && haids.length > 0) {
            for (String haid : haids) {
                try {
                    // Direct owners of the group come first, then the ancestor and descendant
                    // walks below; a failure for one haid is printed and the loop moves to the
                    // next.
                    tempList = DBUtil.getRowsForSingleColumn("select OWNERID from AM_HOLISTICAPPLICATION_OWNERS where HAID=" + haid);

                    for (String owner : tempList) {
                        if (!allHaidsOwners.contains(owner) && isRestrictedRole(owner)) {
                            allHaidsOwners.add(owner);
                        }
                    }
                    
                    // for those from ancestors and descendants
                    getParentMGsOwners(allHaidsOwners, haid);
                    getChildMGsOwners(allHaidsOwners, haid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void insertAllResourcesOfOwner(String ownerId) {
        // Plain insert mode: existing rows are not read, so nothing is deleted.
        insertAllResourcesOfOwner(ownerId, false);
    }
    
    /**
     * Method which inserts all the resourceids  resources which needs to be seen by owner
     *
     */
    public static void insertAllResourcesOfOwner(String ownerId, boolean isUpdate) {  
       // Null, empty and "-1" ids are logged and ignored before any query is built.
       if(ownerId == null || ownerId.equals("") || ownerId.equals("-1")){
            AMLog.debug("[RUU-insertllResourcesOfOwner] invalid ownerId: "+ownerId);
            return;
        }
        String qry = getResourceIdentityCondn(ownerId);
        AMLog.debug("[RUU-insertAllResourcesOfOwner]ownerId:"+ownerId+", qry: "+qry);
        // This parse is outside the try, so a non-numeric id throws NumberFormatException to the
        // caller.
        Long ownId = Long.valueOf(ownerId);
        AMLog.debug("[RUU-insertAllResourcesOfOwner] ownId: "+ownId);

        Iterator it;
        PreparedStatement psToinsert = null;
        ResultSet rs = null,userSet = null;
        Vector<Long> resids = new Vector<Long>();
        Vector<Long> addedResids = null;
        Vector<Long> v = new Vector<Long>();
        Long resId = null;
        Long id = null;
        int size = 0;

        try {
            addedResids = new Vector<Long>();
            // In update mode the ids already stored for the user are loaded so they can be matched
            // against the fresh result.
            if(isUpdate){
                userSet = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_USERRESOURCESTABLE where USERID = "+ownId);
                while(userSet.next()){
                    addedResids.add(userSet.getLong("RESOURCEID"));
                }
            }
            psToinsert = AMConnectionPool.getConnection().prepareStatement("insert into AM_USERRESOURCESTABLE  VALUES (?,?)");
            // The built query joins several selects, so the same resource id can come back more
            // than once.
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                resId = rs.getLong(1);
                resids.add(resId);
            }
            size = resids.size();
            // An id already stored is struck from addedResids, leaving only stale rows; any other
            // id is batched once, with v as the duplicate guard. E.g. stored {1,2}, query 2,3,3: 2
            // is kept, 3 is inserted once, 1 is deleted.
            for (int i = 0; i < size; i++) {
                id = resids.get(i);
                if(isUpdate && addedResids.contains(id)){
                    // id is a Long, so this is Vector.remove(Object), removing the value rather
                    // than an index.
                    addedResids.remove(id);
                } else if(!v.contains(id)) {
                    v.add(id);
                    psToinsert.setLong(1, ownId);
                    psToinsert.setLong(2, id);
                    psToinsert.addBatch();
                }
            }
            
            // In plain insert mode addedResids stays empty, so no delete runs; a delete failure is
            // caught here and the batched inserts still run.
            if(addedResids.size()>0){
                try {
                    String delQry = "delete from AM_USERRESOURCESTABLE where USERID="+ownerId+" and "+Constants.getCondition("RESOURCEID", addedResids);
                    AMConnectionPool.executeUpdateStmt(delQry);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                AMConnectionPool.closeStatement(rs);
                if(userSet != null){
                    AMConnectionPool.closeStatement(userSet);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if(psToinsert != null) {
                    try {
                        // The batch runs in finally, after any delete, so ids queued before an
                        // earlier exception are still inserted.
                        psToinsert.executeBatch();
                        psToinsert.clearBatch();
                    } finally {
                        psToinsert.close();
                    }
                }
            } catch (Exception exp) {
                exp.printStackTrace();
                AMLog.debug("[RUU-insertAllResourcesOfOwner] batch execution failed due to "+exp.getMessage() +" so going to insert rows individually.");
                // If the batch fails, each queued id in v is inserted on its own;
                // insertIntoAMUserResourcesTable catches its own errors, so one bad row does not
                // stop the rest.
                it = v.iterator();
                while(it.hasNext()){
                    resId = (Long) it.next();
                    try {
                        insertIntoAMUserResourcesTable(ownId, resId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }    
    }
    
    /*
     * Returns, as a comma separated string, the ids of the sub groups
     * (and their descendants) of the monitor groups selected by the given query,
     * or -1 if none are found.
     */
    public static String getChildIDsCondn(String userMGQuery) {
        AMConnectionPool.getInstance();
        ResultSet parentIdsSet = null;
        ResultSet hasChildrenRes = null;
        boolean isValidIdsFound = false;
        String resIdsCondn = "-1";
        Vector toreturn = new Vector();
        try {
            ArrayList<String> parentIdsList = new ArrayList<String>();
            ArrayList<String> childIdsList = new ArrayList<String>();
            
            // The caller's query must return parent group ids in its first column.
            parentIdsSet = AMConnectionPool.executeQueryStmt(userMGQuery);
            
            while (parentIdsSet.next()) {
                parentIdsList.add(parentIdsSet.getString(1));
            }
            AMConnectionPool.closeStatement(parentIdsSet);
            parentIdsSet = null;

            if (!parentIdsList.isEmpty()) {
                for (String tempParentId : parentIdsList) {
                    // Only direct children that are HAI objects with AM_HOLISTICAPPLICATION.TYPE=1
                    // are taken from each parent.
                    String qry = "select AM_PARENTCHILDMAPPER.CHILDID "
                            + " from AM_PARENTCHILDMAPPER "
                            + " left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID "
                            + "left outer join AM_HOLISTICAPPLICATION on AM_HOLISTICAPPLICATION.HAID=AM_ManagedObject.RESOURCEID "
                            + " where AM_PARENTCHILDMAPPER.PARENTID=" + tempParentId + " and AM_ManagedObject.TYPE='HAI' and AM_HOLISTICAPPLICATION.TYPE=1";

                    hasChildrenRes = AMConnectionPool.executeQueryStmt(qry);
                    while (hasChildrenRes.next()) {
                        childIdsList.add(hasChildrenRes.getString(1));
                    }
                    AMConnectionPool.closeStatement(hasChildrenRes);
                    hasChildrenRes = null;
                }
            }
            AMConnectionPool.closeStatement(hasChildrenRes);
            hasChildrenRes = null;
            if (!childIdsList.isEmpty()) {
                // Each direct child is added once and then passed, with the same vector, to
                // DBUtil.getChildIDs; any direct child marks the result valid.
                for (String chResId : childIdsList) {

                    if (!toreturn.contains(chResId)) {
                        toreturn.add(chResId);
                    }
                    isValidIdsFound = true;
                    DBUtil.getChildIDs(toreturn, chResId);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (hasChildrenRes != null) {
                    AMConnectionPool.closeStatement(hasChildrenRes);
                }
                if (parentIdsSet != null) {
                    AMConnectionPool.closeStatement(parentIdsSet);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (isValidIdsFound) {

            // Vector.toString gives "[7, 9]", and dropping the brackets leaves "7, 9", ready for
            // an IN list.
            String resStr = toreturn.toString();
            resStr = resStr.substring(1, resStr.length() - 1);
            resIdsCondn = resStr;
        }

        return resIdsCondn;
    }
    
    

    /**
     * Builds but does not run a query whose single column lists the owner's resource ids; "-1" is
     * returned if building fails.
     */
    public static String getResourceIdentityCondn(String ownerId){ 
        String returnStr = "-1";
        try{            
            StringBuffer sb;
            // Here ownerId is placed inside quotes as a string literal.
            String userMGQuery = "select HAID from AM_HOLISTICAPPLICATION_OWNERS inner join AM_UserPasswordTable on AM_UserPasswordTable.USERID=AM_HOLISTICAPPLICATION_OWNERS.OWNERID where AM_UserPasswordTable.USERID='" +ownerId+ "'";
            String subMGs = getChildIDsCondn(userMGQuery);
            String subGroupQuery="select distinct CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID in ("+subMGs+") and  AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID and AM_ManagedObject.TYPE !='HAI' UNION ALL ";
            // With no sub-groups the first select and its trailing UNION ALL are dropped, so the
            // query starts at the owned groups' direct children; the later IN (-1) clauses stay.
            if("-1".equals(subMGs)){
                subGroupQuery="";
            }
            
           
            
            sb = new StringBuffer(subGroupQuery);
            // Adds the direct children of every group the owner owns.
            sb.append(" select CHILDID from AM_PARENTCHILDMAPPER,AM_HOLISTICAPPLICATION,AM_HOLISTICAPPLICATION_OWNERS,AM_UserPasswordTable WHERE AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID and AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID and AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID and AM_UserPasswordTable.USERID='" +ownerId+ "' ");
            
            //(& resource children of user groups)
            sb.append(" UNION ALL (select distinct amPC1.CHILDID from AM_PARENTCHILDMAPPER amPC1 join" + 
" (select distinct CHILDID from AM_PARENTCHILDMAPPER ampcm join" + 
" (select  distinct RESOURCEID from AM_ManagedObject mob LEFT JOIN AM_HOLISTICAPPLICATION_OWNERS aho on aho.HAID=mob.RESOURCEID LEFT JOIN AM_UserPasswordTable upt on upt.USERID=aho.OWNERID where mob.RESOURCEID in (");
            
            sb.append("Select DISTINCT RESOURCEID from AM_ManagedObject where RESOURCEID in ("+subMGs+") )");
            sb.append(" or upt.USERID='" +ownerId+ "'");
            // Adds resources two levels below the owner's groups and sub-groups, children of their
            // children, but only of the listed monitor types.
            sb.append(") as UserAndSubgroupsHaids" +
" on UserAndSubgroupsHaids.RESOURCEID=ampcm.PARENTID) as GroupsAndObjects" +
" on GroupsAndObjects.CHILDID=amPC1.PARENTID" +
"  join AM_ManagedObject amo on amo.RESOURCEID=amPC1.CHILDID where amo.TYPE in ('AzureRoleInstance','EC2Instance','HyperVVirtualMachine','RDSInstance','VirtualMachine','Ping Monitor','DNSMonitor','MAIL-server','LDAP Server','RBM')) ");
            
            // The final branch adds the group ids themselves: the sub-groups plus the groups the
            // owner owns.
            sb.append(" UNION (");
            sb.append(" select  distinct RESOURCEID from AM_ManagedObject mob LEFT JOIN AM_HOLISTICAPPLICATION_OWNERS aho on aho.HAID=mob.RESOURCEID LEFT JOIN AM_UserPasswordTable upt on upt.USERID=aho.OWNERID where mob.RESOURCEID in (");
            
            sb.append(subMGs+") or upt.USERID='" +ownerId+ "'");
            sb.append(")");
            

            
            returnStr = sb.toString();
            
            
        } catch(Exception e){
            AMLog.debug(" Unable to form the query to get all the resourceids associated" + " for the owner : " +ownerId );
            returnStr = "-1";
            e.printStackTrace();
        } 

        return returnStr;
    }
    
    
    /**
     * sync adds in am_userresourcestable to Aam 
     */
    
    public static void insertIntoAMUserResourcesTableandsynchtoAAM(String userName, long resourceId) {

        try {
            // An unknown user name gives null, which makes Long.valueOf throw; the catch below
            // then leaves nothing inserted.
            String localOwner = (String) DBUtil.username_userid_mapping.get(userName);
            insertIntoAMUserResourcesTable(Long.valueOf(localOwner), resourceId);
            // The local insert happens regardless; the same insert text is passed to
            // addUpdateQueryToFile only with SSO on, on a managed server, and for a restricted
            // user.
            if (Constants.ssoEnabled) {
                if (EnterpriseUtil.isManagedServer && isRestrictedRole(localOwner)) {
                    EnterpriseUtil.addUpdateQueryToFile("insert into AM_USERRESOURCESTABLE  VALUES (" + Long.valueOf(localOwner) + "," + resourceId + ")");
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    
}
