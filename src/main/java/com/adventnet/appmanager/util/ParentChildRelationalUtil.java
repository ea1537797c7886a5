/*
 * Walks the parent–child mapping in AM_PARENTCHILDMAPPER, joined with AM_ManagedObject, to find
 * the ancestors and descendants of a resource. Most lookups follow only groups whose TYPE is
 * 'HAI'. Most recursive methods run one query per node and fill a collection the caller passes in,
 * while others build a single multi-level self-join or a recursive CTE, chosen by database type.
 * Id strings go through toIdList before they are concatenated into SQL. Further methods build JSON
 * trees for display, insert ADDM rows and climb to a vCenter parent. Exceptions are printed and
 * swallowed, so callers get partial collections or defaults such as -1, false or an empty result.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields, so all state lives in the collections and maps that callers pass in; only the
 * three JSON and image methods need an instance.
 */
public class ParentChildRelationalUtil
{
	/**
	 * Public so that callers can create an instance for getImageForType, getMGDetailsAsJSONObject
	 * and getDetailsAsJSONArrayForSpaceTree.
	 */
	public ParentChildRelationalUtil(){

	}

	/**
	 * Rebuilds a comma-separated id string with each token trimmed and parsed as a long, so " 10,
	 * 20" becomes "10,20". An empty token, as in "" or "1,,2", and any non-numeric token throw
	 * NumberFormatException, and null throws NullPointerException, before any SQL is built; the
	 * calling methods catch and print these.
	 */
	private static String toIdList(String ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(Long.parseLong(id.trim()));
		}
		return sb.toString();
	}

	/**
	 * The ampersand is replaced first so the entities added by later replacements are not escaped
	 * again; "a<b" becomes "a&lt;b", and null passes through as null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * Appends every 'HAI' ancestor of resourceid depth-first, so each parent is followed at once
	 * by that parent's own ancestors. There is no duplicate check, so an ancestor reached through
	 * two parents is added once for each path.
	 */
	public static void getParentMGs(Vector<String> molist ,String resourceid){
		ResultSet hasChildrenRes =null;
        try{
            hasChildrenRes =AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.PARENTID from AM_PARENTCHILDMAPPER,AM_ManagedObject "+  " where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='HAI' and AM_PARENTCHILDMAPPER.CHILDID="+toIdList(resourceid));

			// The recursive call runs while this level's result set is still open, so one open
			// result set is held for each level of depth.
			while(hasChildrenRes.next()){				
				String chResId = hasChildrenRes.getString(1);
				molist.add(chResId);
				getParentMGs(molist,chResId);
			}
        }
		catch(Exception ex){
			ex.printStackTrace();
		}
        finally{
            if(hasChildrenRes != null) {
                AMConnectionPool.closeStatement(hasChildrenRes);
            }
        }
	}

    /**
     * Records each 'HAI' ancestor as a key whose value is the id through which it was reached. For
     * example, monitor 5 in group 3, which sits in group 1, gives {3=5, 1=3}. A parent reached
     * again through another path overwrites its earlier value.
     */
    public static void getParentMGs(HashMap<String, String> parentChildMapping, String childId) 
    {
        ResultSet rs = null;
        
        try {
            rs = AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.PARENTID from AM_PARENTCHILDMAPPER,AM_ManagedObject "+  " where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='HAI' and AM_PARENTCHILDMAPPER.CHILDID="+toIdList(childId));
            
            while(rs.next()){
                String parentId = rs.getString(1);
                // The key is the parent and the value is the child; this order is reversed from
                // the name of the map.
                parentChildMapping.put(parentId, childId);
                ParentChildRelationalUtil.getParentMGs(parentChildMapping, parentId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);        
        }
    }

     /**
      * This overload does the same walk as the HashMap one, but insertion order is kept, so
      * iteration yields the nearest parent first. getImmediateParentResourceID relies on that
      * order. The recursive call passes a LinkedHashMap, so it resolves to this overload.
      */
     public static void getParentMGs(LinkedHashMap<String, String> parentChildMapping, String childId) 
     {
        ResultSet rs = null;
        
        try {            
            rs = AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.PARENTID from AM_PARENTCHILDMAPPER,AM_ManagedObject "+  " where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='HAI' and AM_PARENTCHILDMAPPER.CHILDID="+toIdList(childId));
            
            while(rs.next()){
                String parentId = rs.getString(1);
                parentChildMapping.put(parentId, childId);
                ParentChildRelationalUtil.getParentMGs(parentChildMapping, parentId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);        
        }
    }
    
    
	/**
	 * Builds a map from each 'HAI' group to the list of its direct 'HAI' subgroups for the whole
	 * tree under parentId. A group with no subgroups gets no entry.
	 */
	public static void getChildMGs(HashMap<String, ArrayList<String>> parentChildMapping, String parentId) 
	{
        ResultSet rs = null;
        
        try {
            
            rs = AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject "+  " where AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='HAI' and AM_PARENTCHILDMAPPER.PARENTID="+toIdList(parentId));            
            while(rs.next()){
                String childId = rs.getString(1);
                // The list for parentId is created lazily when its first child arrives, so the map
                // never holds empty lists.
                ArrayList<String> al = parentChildMapping.get(parentId);
                if(al==null){
                    al = new ArrayList<String>();
                    parentChildMapping.put(parentId, al);
                }
                al.add(childId);
            }
            
            // The recursion into each child starts only after all rows of this level are read, so
            // every child list is complete before it is walked.
            ArrayList<String> al = parentChildMapping.get(parentId);
            if (al !=null && al.size() > 0) {
                for(int i=0; i<al.size(); i++){
                    String id = al.get(i);
                    ParentChildRelationalUtil.getChildMGs(parentChildMapping, id);
                }
            }         
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);        
        }
	}	
	
	/**
	 * Flattens parentId and all its 'HAI' descendants into parentChildList, each id once.
	 */
	public static void getChildMGsWithParentId(ArrayList<String> parentChildList, String parentId) 
	{
        ResultSet rs = null;
        
        try {
            
            rs = AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject "+  " where AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='HAI' and AM_PARENTCHILDMAPPER.PARENTID="+toIdList(parentId));            
            
            ArrayList<String> childList = new ArrayList<String>();
            
            // The starting id is added first, so the list always begins with the id from the
            // top-level call unless the caller already put it in.
            if(!parentChildList.contains(parentId))
            {
                parentChildList.add(parentId);
            }
            
            while(rs.next()){
                String childId = rs.getString(1);
                // Only ids that are new to the list are queued in childList, so a subgroup that is
                // reachable along two paths is expanded once.
                if(!parentChildList.contains(childId))
                {
                    parentChildList.add(childId);
                    childList.add(childId);
                }
            }
            // Every child of this level is added before any of them is expanded, so the list is
            // filled one level at a time within each branch.
            if (childList !=null && childList.size() > 0) {
                for(int i=0; i<childList.size(); i++){
                    String id = childList.get(i);
                    ParentChildRelationalUtil.getChildMGsWithParentId(parentChildList,id);
                }
            }         
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);        
        }
	}
        /**
         * Makes one level of expansion: the direct children of every id already in resids, of any
         * type, are appended to the same vector. The condition is built from the vector before any
         * rows are added, so the newly appended ids are not expanded.
         */
        public static void getChildwithParentMonitors(Vector resids){
            ResultSet rs = null;
        try{
            rs= AMConnectionPool.executeQueryStmt("select CHILDID from AM_PARENTCHILDMAPPER where " +DBUtil.getCondition("PARENTID",resids));
            while(rs.next()){
                resids.add(rs.getString("CHILDID"));
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally{
            if(rs != null){
                AMConnectionPool.closeStatement(rs);
            }
        }
        }
		
	/**
	 * Defaults to following the whole chain of ancestors.
	 */
	public static void getAllParentIds(Vector<String> molist,String resourceid) {
		getAllParentIds(molist, resourceid, true);
	}
    
	/**
	 * Unlike getParentMGs, this walk does not filter on type, so parents of any type that have an
	 * AM_ManagedObject row are collected. With includeancestor false, only the direct parents are
	 * added.
	 */
	public static void getAllParentIds(Vector<String> molist,String resourceid, boolean includeancestor){
		ResultSet hasChildrenRes =null;
		
        try{
            hasChildrenRes =AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.PARENTID from AM_PARENTCHILDMAPPER,AM_ManagedObject "+  " where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID="+toIdList(resourceid));
			
			while(hasChildrenRes.next()){				
				String chResId = hasChildrenRes.getString(1);
				// An id that is already in molist is neither added again nor walked again, so a
				// shared ancestor is visited once.
				if(!molist.contains(chResId)){
					molist.add(chResId);
					if(includeancestor)
					{
						getAllParentIds(molist,chResId,includeancestor);
					}
				}
			}
        }
		catch(Exception ex){
			ex.printStackTrace();
		}
        finally{
            if(hasChildrenRes != null) {
                AMConnectionPool.closeStatement(hasChildrenRes);
            }
        }
	}
    		
	/**
	 * Returns true when at least one mapping row links the two ids, and false when none does or
	 * when the query fails.
	 */
	public static boolean checkParentVsChildExists(int parentID, int childID) {              
        boolean isExists=false;
        ResultSet rs=null;
        
        try{   
            String q= "select * from AM_PARENTCHILDMAPPER where PARENTID="+parentID+" and CHILDID="+childID;
            rs =  AMConnectionPool.executeQueryStmt(q);
            if(rs.next()) {
                isExists = true;
            }
        }	
        catch(Exception e){
                e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeStatement(rs);
        }	
        return isExists;
	}
	
	/**
	 * Joins the ids into a parenthesised list, so ["4","9"] becomes "(4,9)", and delegates to the
	 * String overload. An empty list gives "()", which that overload turns into an empty result.
	 * Returns null only if this method itself throws, for example on a null list.
	 */
	public static Hashtable<String, ArrayList<String>> getAllParentMGforChildMG(ArrayList<String> haids,int subGroupLevels)
	{
		try {
			String haidsasString="";
			for(int i=0;i<haids.size();i++){
				if(i==0)
					haidsasString=haids.get(i);
				else
					haidsasString+=","+haids.get(i);
			}
			return ParentChildRelationalUtil.getAllParentMGforChildMG("("+haidsasString+")", subGroupLevels);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
    
    /**
     * Returns a map from each id under parentId that has children to the list of its direct
     * children, over up to DBUtil.subGroupLevels levels. Children of any type are included.
     */
    public static Hashtable<String, ArrayList<String>> getAllChildForParentMGAndChildMG(String parentId) 
    {        
        Hashtable<String, ArrayList<String>> toRet = new Hashtable<String, ArrayList<String>>();
        int subGroupLevels = DBUtil.subGroupLevels;              
        
        ResultSet rs = null;
        String levelQueryStr = "";
        String joinQueryStr = "";
        // Adds one LEFT JOIN for each level after the first. With subGroupLevels=3 the query
        // selects T1.PARENTID and LEVEL1, LEVEL2 and LEVEL3, where T2 joins on
        // T2.PARENTID=T1.CHILDID and T3 on T3.PARENTID=T2.CHILDID. A value below 2 leaves only T1.
        for(int i=2; i<=subGroupLevels; i++)
        {
            levelQueryStr = levelQueryStr+", T"+i+".CHILDID AS LEVEL"+i;
            joinQueryStr = joinQueryStr+" LEFT JOIN AM_PARENTCHILDMAPPER AS T"+i+" ON T"+i+".PARENTID = T"+(i-1)+".CHILDID";
        }

        String query = "SELECT T1.PARENTID,T1.CHILDID AS LEVEL1"+levelQueryStr+" FROM AM_PARENTCHILDMAPPER AS T1 "+joinQueryStr+" WHERE T1.PARENTID IN (";
        
        DefaultTableModel tableModel = new DefaultTableModel();
        
        try {            
            // parentId may be a comma-separated list; toIdList normalises it for the IN clause.
            query = query+toIdList(parentId)+")";
            AMLog.debug("QUERY IS : "+query);
            rs=AMConnectionPool.executeQueryStmt(query);
            ResultSetMetaData metadata = rs.getMetaData();
            int columnCount = metadata.getColumnCount();
            // Each result row is copied into the table model, so the levels can be walked column
            // by column after the result set is closed. Cells below the deepest match stay null.
            while(rs.next()){
                String[] columns = new String[columnCount];
                for (int i=0; i<columnCount; i++) {
                    columns[i] = rs.getString(i+1);
                    tableModel.addColumn(columns[i]);
                }
                tableModel.addRow(columns);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            if(rs != null){
                AMConnectionPool.closeStatement(rs);
            }
        }// Closing result set
            
        int rowCount = tableModel.getRowCount();
        int columnCount = tableModel.getColumnCount();
        
        // First pass: every non-null id seen in any column gets an entry with an empty child list.
        for(int col=0; col< columnCount; col++) {
            for(int row=0; row<rowCount; row++){
                String value = (String)tableModel.getValueAt(row, col);                
                if(value != null && !toRet.contains(value)){                
                    toRet.put(value, new ArrayList<String>());
                }
            }
        }
        
        // Second pass: each value is recorded as a child of the value in the column to its left.
        // The row (1, 5, 8) gives 1→[5] and 5→[8], and duplicates are skipped.
        for(int col=1; col< columnCount; col++) {
            for(int row=0; row<rowCount; row++){
                String previousValue = (String)tableModel.getValueAt(row, col-1);
                String value = (String)tableModel.getValueAt(row, col);                
                if(value!=null){
                    // A non-null level always has a non-null value to its left, because each join
                    // matches on the previous column, so the first pass has already created this
                    // list.
                    ArrayList<String> list = toRet.get(previousValue);
                    if(!list.contains(value)){
                        list.add(value);
                    }
                }
            }
        }
        
        // Leaf ids keep their empty lists, so they are removed here; in the example above, 8 drops
        // out.
        Enumeration<String> enu = toRet.keys();
        while(enu.hasMoreElements()){
            String key = enu.nextElement();
            ArrayList list = toRet.get(key);
            if(list.isEmpty()){
                toRet.remove(key);
            }
        }
                
        return toRet;
    }
	
	/**
	 * Maps each given child id to the list of its ancestors found through up to subGroupLevels+1
	 * self-joins. No type filter is applied.
	 */
	public static Hashtable<String, ArrayList<String>> getAllParentMGforChildMG(String haids, int subGroupLevels)
	{
		Hashtable<String, ArrayList<String>> v;
		System.getProperty("webnms.rootdir");
		ResultSet rs = null;
		v=new Hashtable<String, ArrayList<String>>();
		try {
			// Self-joins fetch up to seven parent levels per child; deeper levels are appended when configured
			String haidList = haids.trim();
			// Accepts either "(1,2)" or "1,2"; the parentheses are stripped and then put back
			// around the normalised list.
			if(haidList.startsWith("(") && haidList.endsWith(")")){
				haidList = haidList.substring(1, haidList.length()-1);
			}
			haidList = "("+toIdList(haidList)+")";
			String applev="";
			String appjoint="";
			String querysubgroup="SELECT t1.CHILDID,t1.PARENTID AS lev1, t2.PARENTID as lev2, t3.PARENTID as lev3, t4.PARENTID as lev4,t5.PARENTID as lev5, t6.PARENTID as lev6, t7.PARENTID as lev7 FROM AM_PARENTCHILDMAPPER AS t1 LEFT JOIN AM_PARENTCHILDMAPPER AS t2 ON t2.CHILDID = t1.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t3 ON t3.CHILDID = t2.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t4 ON t4.CHILDID = t3.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t5 ON t5.CHILDID = t4.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t6 ON t6.CHILDID = t5.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t7 ON t7.CHILDID = t6.PARENTID WHERE t1.CHILDID in "+haidList+" ;";
			// Adds one join for each level beyond the fixed seven. With subGroupLevels=8, the loop
			// runs for i=8 and i=9 and adds lev8 and lev9 through t8 and t9.
			if(subGroupLevels > 6 ){
				for(int i=8;i<=subGroupLevels+1;i++){
					applev+=", t"+i+".PARENTID as lev"+i+"";
					appjoint+=" LEFT JOIN AM_PARENTCHILDMAPPER AS t"+i+" ON t"+i+".CHILDID = t"+(i-1)+".PARENTID";
				}
			    querysubgroup="SELECT  t1.CHILDID,t1.PARENTID AS lev1, t2.PARENTID as lev2, t3.PARENTID as lev3, t4.PARENTID as lev4,t5.PARENTID as lev5,t6.PARENTID as lev6, t7.PARENTID as lev7 "+applev+" FROM AM_PARENTCHILDMAPPER AS t1 LEFT JOIN AM_PARENTCHILDMAPPER AS t2 ON t2.CHILDID = t1.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t3 ON t3.CHILDID = t2.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t4 ON t4.CHILDID = t3.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t5 ON t5.CHILDID = t4.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t6 ON t6.CHILDID = t5.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t7 ON t7.CHILDID = t6.PARENTID "+appjoint+" WHERE t1.CHILDID in "+haidList+" ;";
			}			
			
			AMLog.debug("The querysubgroup finally ===>"+querysubgroup);
			
			try {
				rs=AMConnectionPool.executeQueryStmt(querysubgroup);
				ResultSetMetaData metadata = rs.getMetaData();
				int columncount = metadata.getColumnCount();
				while(rs.next())
				{
					ArrayList<String> v1 = new ArrayList<String>();
					for (int i = columncount; i >= 2; i--)    // column 1 is the child id, the rest are its ancestors from the top down
					{
						if(rs.getString(i) != null)
							v1.add(rs.getString(i));
					}

					// A child with no parent at all produces no entry. A child that sits in
					// several groups returns one row per ancestor chain, and put keeps only the
					// list from the last such row. The row (12, 7, 3, null, …) stores 12→[3, 7].
					if (v1.size()>0)
						v.put(rs.getString(1), v1);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally{
				if(rs != null){
					AMConnectionPool.closeStatement(rs);
				}
			}// Closing result set			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return v;
	}

    /**
     * Collects the descendants of resourceid whose types appear in a fixed list. The It360 build
     * and MySQL walk one level per query; other databases use a single recursive CTE.
     */
    public static void getAllChildMOs(Vector<String> resIdVector, String resourceid) 
    {
        if(Constants.isIt360 || DBQueryUtil.isMysql())
        {
            getAllChildMOs_1(resIdVector, resourceid);
        }
        else
        {
            ParentChildRelationalUtil.getAllChildMOs_2(resIdVector, resourceid);
        }
    }
        
    /**
     * All child ids of this level are read into childIds, and the result set is closed before the
     * recursion, so only one result set is open at a time.
     */
    private static void getAllChildMOs_1(Vector<String> resIdVector, String resourceid) {
		ResultSet hasChildrenRes =null;
		List<String> childIds = new ArrayList<String>();
		try{
			String query="select AM_PARENTCHILDMAPPER.CHILDID  from AM_PARENTCHILDMAPPER  left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID left outer join AM_HOLISTICAPPLICATION on AM_HOLISTICAPPLICATION.HAID=AM_ManagedObject.RESOURCEID  where AM_PARENTCHILDMAPPER.PARENTID="+toIdList(resourceid)+" and AM_ManagedObject.TYPE in ('Ping Monitor','DNSMonitor','MAIL-server','LDAP Server','RBM','HAI')";
                // In It360 mode, the type filter is replaced by a filter on child groups whose
                // APP_TYPE is 'BSG0', and resourceid may be a list.
                if(Constants.isIt360){
                    query="select AM_PARENTCHILDMAPPER.CHILDID  from AM_PARENTCHILDMAPPER  left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID left outer join AM_HOLISTICAPPLICATION_EXT on AM_HOLISTICAPPLICATION_EXT.RESOURCEID=AM_ManagedObject.RESOURCEID  where AM_HOLISTICAPPLICATION_EXT.APP_TYPE='BSG0' and AM_PARENTCHILDMAPPER.PARENTID in ("+toIdList(resourceid)+")";
                }
            hasChildrenRes =AMConnectionPool.executeQueryStmt(query);
			
			while(hasChildrenRes.next()){				
				childIds.add(hasChildrenRes.getString(1));
			}
        }
		catch(Exception ex){
			// A failed query sends the customer-segmentation error page through
			// EnterpriseUtil.sendError, and the walk goes on with any children already read.
			EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
			ex.printStackTrace();
		}
        finally{
            AMConnectionPool.closeStatement(hasChildrenRes);
        }
		// Every child is recursed into whatever its type; a child with no children of its own
		// returns nothing.
		for(String chResId : childIds){
			resIdVector.add(chResId);
			ParentChildRelationalUtil.getAllChildMOs_1(resIdVector, chResId);
		}
	}
        
	/**
	 * Runs a recursive CTE whose anchor is the starting group, present only if its TYPE is 'HAI'
	 * and it has at least one mapping row as a parent. Each recursive step adds the children of
	 * rows that are groups, so the descent passes only through groups. A starting id that is not a
	 * 'HAI' group yields nothing.
	 */
	private static void getAllChildMOs_2(Vector<String> resIdVector, String resourceid)
	{        
        ResultSet rs=null;
        try {
            StringBuilder builder=new StringBuilder();
            // SQL Server takes a plain WITH for a recursive CTE, while PostgreSQL needs WITH
            // RECURSIVE.
            if(DBQueryUtil.isMssql()){
                builder.append("WITH CHILDRESOURCES_CTE(RESOURCEID,TYPE,RESOURCENAME) AS ");
            }
            else{
                builder.append("WITH RECURSIVE CHILDRESOURCES_CTE(RESOURCEID,TYPE,RESOURCENAME) AS ");
            }
            builder.append("(");
            builder.append("SELECT DISTINCT AM_ManagedObject.RESOURCEID, AM_ManagedObject.TYPE,AM_ManagedObject.RESOURCENAME FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE='HAI' AND AM_PARENTCHILDMAPPER.PARENTID=").append(toIdList(resourceid));
            // UNION ALL keeps a resource once for each group it sits in; the final SELECT DISTINCT
            // collapses these copies.
            builder.append(" UNION ALL ");
            builder.append("SELECT AM_PARENTCHILDMAPPER.CHILDID,childmo.TYPE,childmo.RESOURCENAME FROM AM_PARENTCHILDMAPPER INNER JOIN AM_ManagedObject parentmo on AM_PARENTCHILDMAPPER.PARENTID = parentmo.RESOURCEID INNER JOIN AM_ManagedObject childmo on AM_PARENTCHILDMAPPER.CHILDID= childmo.RESOURCEID INNER JOIN CHILDRESOURCES_CTE ON CHILDRESOURCES_CTE.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID where CHILDRESOURCES_CTE.TYPE='HAI'");
            builder.append(")");
            // The final select keeps only the listed types and drops the starting group, which the
            // anchor row put into the CTE.
            builder.append(" SELECT DISTINCT RESOURCEID,TYPE,RESOURCENAME FROM CHILDRESOURCES_CTE WHERE TYPE IN ('Ping Monitor','DNSMonitor','MAIL-server','LDAP Server','RBM','HAI') AND RESOURCEID!=").append(toIdList(resourceid));      
            StartUtil.printStr("ParentChildRelationalUtil.getAllChildMOs_2():CTE query to get child resources::::"+builder);
            rs = AMConnectionPool.executeQueryStmt(builder.toString());
            while(rs.next()){
               resIdVector.add(rs.getString("RESOURCEID"));
            }
        } 
        catch (Exception ex) {
            ex.printStackTrace();
        } 
        finally{
            AMConnectionPool.closeStatement(rs);
        }
	}
	
	/**
	 * Defaults to monitors only, without subgroups.
	 */
	public static void getAllChildMapper(Vector<String> resids,String resourceid){
		getAllChildMapper(resids, resourceid, false);
	}
	
	/**
	 * Defaults to including monitors.
	 */
	public static void getAllChildMapper(Vector<String> resids,String resourceid, boolean includeSubGroup)
	{
		getAllChildMapper(resids, resourceid, includeSubGroup, true);
	}
	
	/**
	 * Appends descendants of resourceid to resids, with subgroups and monitors each switched on by
	 * its own flag. SQL Server and PostgreSQL get one recursive CTE; other databases get a walk
	 * that runs one query per level.
	 */
	public static void getAllChildMapper(Vector<String> resids,String resourceid, boolean includeSubGroup, boolean includeMonitors) {
         ResultSet rs=null;
        if(DBQueryUtil.isMssql() || DBQueryUtil.isPgsql())
        {
            try {
                StringBuilder builder=new StringBuilder();
                if(DBQueryUtil.isMssql()){
                    builder.append("WITH CHILDRESOURCES_CTE(RESOURCEID,TYPE,RESOURCENAME) AS ");
                }
                else{
                    builder.append("WITH RECURSIVE CHILDRESOURCES_CTE(RESOURCEID,TYPE,RESOURCENAME) AS ");
                }
                builder.append("(");
                builder.append("SELECT DISTINCT AM_ManagedObject.RESOURCEID, AM_ManagedObject.TYPE,AM_ManagedObject.RESOURCENAME FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE='HAI' AND AM_PARENTCHILDMAPPER.PARENTID=").append(toIdList(resourceid));
                builder.append(" UNION ALL ");
                builder.append("SELECT AM_PARENTCHILDMAPPER.CHILDID,childmo.TYPE,childmo.RESOURCENAME FROM AM_PARENTCHILDMAPPER INNER JOIN AM_ManagedObject parentmo on AM_PARENTCHILDMAPPER.PARENTID = parentmo.RESOURCEID INNER JOIN AM_ManagedObject childmo on AM_PARENTCHILDMAPPER.CHILDID= childmo.RESOURCEID INNER JOIN CHILDRESOURCES_CTE ON CHILDRESOURCES_CTE.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID where CHILDRESOURCES_CTE.TYPE='HAI'");
                builder.append(")");
                // The final select chosen sets what is returned: every type, everything but 'HAI',
                // or only 'HAI'. The starting id is always excluded.
                if(includeSubGroup && includeMonitors)
                {
                    builder.append(" SELECT DISTINCT RESOURCEID,TYPE,RESOURCENAME FROM CHILDRESOURCES_CTE WHERE RESOURCEID!=").append(toIdList(resourceid));      
                }
                else if(includeMonitors)
                {
                    builder.append(" SELECT DISTINCT RESOURCEID,TYPE,RESOURCENAME FROM CHILDRESOURCES_CTE WHERE TYPE!='HAI' AND RESOURCEID!=").append(toIdList(resourceid));      
                }
                else if(includeSubGroup)
                {
                    builder.append(" SELECT DISTINCT RESOURCEID,TYPE,RESOURCENAME FROM CHILDRESOURCES_CTE WHERE TYPE='HAI' AND RESOURCEID!=").append(toIdList(resourceid));      
                }
                else
                {
                    // With both flags false there is nothing to return, so no query runs; the
                    // finally block still runs with a null result set.
                    return;
                }
                StartUtil.printStr("ParentChildRelationalUtil.getAllChildMapper():CTE query to get child resources::::"+builder);
                rs = AMConnectionPool.executeQueryStmt(builder.toString());
                while(rs.next()){
                    resids.add(rs.getString("RESOURCEID"));
                }
            } 
            catch (Exception ex) {
                ex.printStackTrace();
            } 
            finally{
                AMConnectionPool.closeStatement(rs);
            }
        }
        else
        {
            ParentChildRelationalUtil.getAllChildMapper_1(resids, resourceid, includeSubGroup, includeMonitors);
        }
	}
        
        /**
         * Walks the tree one level per query. resourceid must be a single numeric id here, because
         * it is bound as a long.
         */
        private  static void getAllChildMapper_1(Vector<String> resids,String resourceid, boolean includeSubGroup, boolean includeMonitors) {
		ResultSet rs=null;
		List<String> subgroupIds = new ArrayList<String>();
		try {
			PreparedStatement ps = null;
			ps = AMConnectionPool.getPreparedStatement("select AM_PARENTCHILDMAPPER.CHILDID,AM_ManagedObject.TYPE  from AM_PARENTCHILDMAPPER  left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=?");
			ps.setLong(1, Long.parseLong(resourceid));
                rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				String type= rs.getString("TYPE");
				String rid = rs.getString("CHILDID");
				// Subgroups are always queued for the recursion, even when includeSubGroup is
				// false, so monitors deep in the tree are still reached.
				if(type.equals("HAI"))
				{
					subgroupIds.add(rid);
					if(includeSubGroup){
						resids.add(rid);
					}
				}
				else{
					// Monitors are checked for duplicates before they are added, but subgroups are
					// not.
					if(includeMonitors && !resids.contains(rid)){
						resids.add(rid);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
        finally{
            AMConnectionPool.closeStatement(rs);
        }
		// Recursion happens only after this level's result set is closed.
		for(String haid : subgroupIds ){
			ParentChildRelationalUtil.getAllChildMapper_1(resids,haid,includeSubGroup,includeMonitors);
		}
	}
	
	/**
	 * Appends resources of the configured types that appear as a child in no mapping row. The LEFT
	 * JOIN combined with the CHILDID IS NULL test keeps exactly the unmapped ones.
	 */
	public static void getUncategorizedMonitors(Vector<String> resids) {
                ResultSet rs=null;                 
                try
                {
                    
                    // Constants.resourceTypes is placed straight after "in", so it must already be
                    // a parenthesised SQL list; SQL Manager mode narrows it to 'MSSQL-DB-server'.
                    String types = Constants.resourceTypes;    
                    if(Constants.sqlManager)
                            types = "('MSSQL-DB-server')"; 
                    // The ids from Constants.getEUMChildString are placed inside NOT IN (...) and
                    // excluded.
                    String eumChildListCond = " mo.resourceid NOT IN ("+Constants.getEUMChildString()+")";
                    String query = "SELECT mo.RESOURCEID from AM_ManagedObject mo inner join AM_ManagedResourceType mr"+
                                    " on mo.TYPE=mr.RESOURCETYPE left outer join AM_PARENTCHILDMAPPER"+
                                    " on AM_PARENTCHILDMAPPER.CHILDID=mo.RESOURCEID"+
                                    " where mr.RESOURCETYPE in "+types+" and" +eumChildListCond+
                                    " and AM_PARENTCHILDMAPPER.CHILDID is null";
                        rs=AMConnectionPool.executeQueryStmt(query);
                        while(rs.next()){
                            resids.add(rs.getString("RESOURCEID"));
                            }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                finally {
                    try{
                        if(rs != null) {
                            AMConnectionPool.closeStatement(rs);
                        }
                    } catch(Exception e) {
                        ;
                    }
                }
        }
    
    /**
     * Appends every 'HAI' descendant of resourceid depth-first; resourceid may be a
     * comma-separated list. Ids are not checked for duplicates.
     */
    public static void getAllSubMG(Vector<String> resids, String resourceid) 
    {
        ResultSet rs=null;		
        List<String> subgroupIds = new ArrayList<String>();
        
        try {
            rs = AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.CHILDID,AM_ManagedObject.TYPE  from AM_PARENTCHILDMAPPER  left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_ManagedObject.TYPE='HAI' and AM_PARENTCHILDMAPPER.PARENTID in ("+toIdList(resourceid)+")");
                
            while(rs.next()){                
                String type= rs.getString("TYPE");
                String rid = rs.getString("CHILDID");
                subgroupIds.add(rid);
                resids.add(rid);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if(rs != null){
                    AMConnectionPool.closeStatement(rs);
            }
        }// Closing result set
        
        // Recursion starts only after this level's result set is closed.
        for (String haid : subgroupIds) {
            ParentChildRelationalUtil.getAllSubMG(resids, haid);
        }        
    }
	
	public static void getMonitorbyTypeinAllSubGroup(String haid, HashSet<String> monitors, ArrayList<String> montypes)
	{
		ResultSet rs=null;				
		try{
			// The direct monitors of the top group are gathered first, then those of each subgroup
			// found by getAllSubMG; the HashSet keeps a monitor once even if it sits in several
			// groups.
			ParentChildRelationalUtil.getMonbyTypeinMG(haid, monitors,montypes);
			Vector<String> subgrps=new Vector<String>();
			ParentChildRelationalUtil.getAllSubMG(subgrps, haid);
			Iterator<String> mongrplst=subgrps.iterator();
			String subhaid="";

			while(mongrplst.hasNext()){
				subhaid=mongrplst.next();
				//Monitor list will be filled in getMonbyTypeinMG method when monitor type is present in the particular HA
				ParentChildRelationalUtil.getMonbyTypeinMG(subhaid, monitors,montypes);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally {
			if(rs != null){
				AMConnectionPool.closeStatement(rs);
			}
		}// Closing result set
	}
	
	/**
	 * Adds the direct children of haid to monitors. If montypes is null, every non-'HAI' child is
	 * added; otherwise only children of the listed types are.
	 */
	public static void getMonbyTypeinMG(String haid, HashSet<String> monitors, ArrayList<String> montypes)
	{
		ResultSet rs=null;				
		try{			
			String qry="select CHILDID from AM_PARENTCHILDMAPPER ap inner join AM_ManagedObject am on ap.CHILDID=am.RESOURCEID where ap.PARENTID="+toIdList(haid);
			if(montypes!=null)
			{
				Iterator<String> montypeitr=montypes.iterator();
				StringBuilder montypesbuf=new StringBuilder();
				String indmontype="";
				while(montypeitr.hasNext())
				{
					indmontype=montypeitr.next();
					// escape quotes so a type name cannot break out of the SQL literal
					montypesbuf.append("'"+(indmontype == null ? null : indmontype.replace("'", "''"))+"',");
				}
				// The trailing comma is cut off, so ["A","B"] gives TYPE in ('A','B'). An empty,
				// non-null list makes substring(0,-1) throw, and nothing is added.
				qry+= " and am.TYPE in ("+montypesbuf.substring(0, montypesbuf.length()-1)+")";
			}
			else
			{	
				qry+= " and am.TYPE <> 'HAI'";
			}
			rs=AMConnectionPool.executeQueryStmt(qry);
			while(rs.next())
			{
				monitors.add(rs.getString("CHILDID"));
			}			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally {
			if(rs != null){
				AMConnectionPool.closeStatement(rs);
			}
		}// Closing result set
	}
	
	/**
	 * Returns true as soon as a 'HAI' row exists for id; the finally block still runs before that
	 * return. A missing row or a failed query gives false.
	 */
	public static boolean isHAI(String id)
	{
	       boolean isMG=false;
	              String query=null;
	              ResultSet rs = null;

	       try
	       {
	    	   rs = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject where TYPE='HAI' and resourceid="+toIdList(id));
	              while(rs.next())
	              {
	                     return true;
	              }
	       }
	       catch (Exception e)
	       {
	              e.printStackTrace();
	       }
	       finally{
	          AMConnectionPool.closeStatement(rs);
	       }
	       return isMG;
	}
	
	
	/**
	 * In the IT360 MSP edition, this walks child groups of APP_TYPE 'BSG0', plus 'BSG1' when
	 * includeBSG1 is set, depth-first, after each level's result set is closed. In other editions
	 * it appends every subgroup without monitors through getAllChildMapper.
	 */
	public static void getChildIDs(Vector toreturn ,String resourceid,boolean includeBSG1,boolean fromDTSchedule){ 

            if(EnterpriseUtil.isIt360MSPEdition){
                    ResultSet hasChildrenRes =null;
                    List<String> subgroupIds = new ArrayList<String>();
                    try{
                        StringBuilder queryBuilder = new StringBuilder();
                        if(!includeBSG1){
                                queryBuilder.append("select AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID left outer join AM_HOLISTICAPPLICATION_EXT on AM_HOLISTICAPPLICATION_EXT.RESOURCEID=AM_ManagedObject.RESOURCEID where AM_HOLISTICAPPLICATION_EXT.APP_TYPE='BSG0' and AM_PARENTCHILDMAPPER.PARENTID in (").append(toIdList(resourceid)).append(")");
                        }else{
                                // From the downtime schedule, BSG1 is taken at this level only: the
                                // loop below turns includeBSG1 off for the levels beneath.
                                queryBuilder.append("select AM_PARENTCHILDMAPPER.CHILDID  from AM_PARENTCHILDMAPPER  left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID left outer join AM_HOLISTICAPPLICATION_EXT on AM_HOLISTICAPPLICATION_EXT.RESOURCEID=AM_ManagedObject.RESOURCEID where AM_HOLISTICAPPLICATION_EXT.APP_TYPE in ('BSG0','BSG1') and AM_PARENTCHILDMAPPER.PARENTID in (").append(toIdList(resourceid)).append(")");
                        }
                        hasChildrenRes =AMConnectionPool.executeQueryStmt(queryBuilder.toString());

                        // includeBSG1 is switched off only once a row is found, and the recursion
                        // below runs only when rows were found, so the change always reaches the
                        // deeper levels.
                        while(hasChildrenRes.next()){
                                if(fromDTSchedule){
                                        includeBSG1 = false;
                                }
                                String chResId = hasChildrenRes.getString(1);
                                subgroupIds.add(chResId);
                                toreturn.add(chResId);
                        }
                    } catch (Exception ex) {
                            EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
                            ex.printStackTrace();
                    } finally{
                        AMConnectionPool.closeStatement(hasChildrenRes);
                    }
                    for(String chResId :subgroupIds ){   
                            ParentChildRelationalUtil.getChildIDs(toreturn, chResId,includeBSG1,fromDTSchedule);
                    }
            } else {
                ParentChildRelationalUtil.getAllChildMapper(toreturn, resourceid, true,false);
            }
	}

	/**
	 * Returns the distinct resource groups of everything under parentMonitorGroupId and appends
	 * ids to subGroupsResId. The two branches fill that vector differently: the first adds the
	 * group and its subgroups, the second adds every id returned by the CTE, monitors included.
	 */
	public static Vector getResourceGroupOfChildMonitors(Vector subGroupsResId, String parentMonitorGroupId)
	{
		Vector resourceGroups = new Vector();
		if(EnterpriseUtil.isIt360MSPEdition || DBQueryUtil.isMysql())
		{
			ResultSet set = null;
			// The parent is added first, and getAllChildMapper_1 then appends all its subgroups,
			// so the loop below queries the direct children of every group in the tree, plus any
			// ids the caller already put in.
			subGroupsResId.add(parentMonitorGroupId);
			ParentChildRelationalUtil.getAllChildMapper_1(subGroupsResId,parentMonitorGroupId,true, false);
			for(int i=0;i<subGroupsResId.size();i++)
			{
				String resid = (String)subGroupsResId.get(i);
				String psQuery = "select DISTINCT AM_ManagedResourceType.RESOURCEGROUP as RESGROUP from AM_ManagedObject ,AM_PARENTCHILDMAPPER,AM_ManagedResourceType where AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=? and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE ORDER BY RESOURCEGROUP";
				PreparedStatement ps = null;
				try
				{
					ps = AMConnectionPool.getPreparedStatement(psQuery);
					ps.setLong(1, Long.parseLong(resid));
					set = AMConnectionPool.executeQuery(ps);
					while (set.next())
					{
						String resgroup = set.getString("RESGROUP");
						// Names are kept in order of first appearance; the ORDER BY sorts only
						// within each group's query.
						if (!resourceGroups.contains(resgroup))
						{
							resourceGroups.add(resgroup);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
	                AMConnectionPool.closeResultSet(set);
	                AMConnectionPool.closePreparedStatement(ps);
				}
			}
		}
		else
		{
			ResultSet rs = null;
	        PreparedStatement ps = null;
			try {
				StringBuilder builder=new StringBuilder();
				if(DBQueryUtil.isMssql()){
					builder.append("WITH CHILDRESOURCES_CTE(RESOURCEID,TYPE,RESOURCENAME,RESOURCEGROUP) AS ");
				}
				else{
					builder.append("WITH RECURSIVE CHILDRESOURCES_CTE(RESOURCEID,TYPE,RESOURCENAME,RESOURCEGROUP) AS ");
				}
				builder.append("(");
				// The anchor row is the parent group itself, so its own resource group and id also
				// appear in the output.
				builder.append("SELECT DISTINCT AM_ManagedObject.RESOURCEID, AM_ManagedObject.TYPE,AM_ManagedObject.RESOURCENAME,AM_ManagedResourceType.RESOURCEGROUP FROM AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_ManagedResourceType WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE='HAI' AND AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE AND AM_PARENTCHILDMAPPER.PARENTID=?");
				builder.append(" UNION ALL ");
				// Each recursive step joins AM_ManagedResourceType to carry the child's
				// RESOURCEGROUP, and it descends only through rows of type 'HAI'.
				builder.append("SELECT AM_PARENTCHILDMAPPER.CHILDID,childmo.TYPE,childmo.RESOURCENAME,AM_ManagedResourceType.RESOURCEGROUP FROM AM_PARENTCHILDMAPPER INNER JOIN AM_ManagedObject parentmo on AM_PARENTCHILDMAPPER.PARENTID = parentmo.RESOURCEID INNER JOIN AM_ManagedObject childmo on AM_PARENTCHILDMAPPER.CHILDID= childmo.RESOURCEID INNER JOIN AM_ManagedResourceType ON AM_ManagedResourceType.RESOURCETYPE=childmo.TYPE INNER JOIN CHILDRESOURCES_CTE ON CHILDRESOURCES_CTE.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID where CHILDRESOURCES_CTE.TYPE='HAI'");
				builder.append(")");
				builder.append(" SELECT DISTINCT RESOURCEID,TYPE,RESOURCENAME,RESOURCEGROUP FROM CHILDRESOURCES_CTE");
				ps = AMConnectionPool.getPreparedStatement(builder.toString());
	            ps.setLong(1, Long.parseLong(parentMonitorGroupId));  
				StartUtil.printStr("ParentChildRelationalUtil.getResourceGroupOfChildMonitor():CTE query to get child resources::::"+builder);
				rs = AMConnectionPool.executeQuery(ps);
				while(rs.next()){
					String resgroup = rs.getString("RESOURCEGROUP");
					String resid = rs.getString("RESOURCEID");
					if(!resourceGroups.contains(resgroup))
						resourceGroups.add(resgroup);
					subGroupsResId.add(resid);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			finally{
	            AMConnectionPool.closeResultSet(rs);
	            AMConnectionPool.closePreparedStatement(ps);
			}
		}
		return resourceGroups;
	}
	
	/**
     * Collects the non-group children of the given group and of all its subgroups.
     * Each group that has such children is put into jsonArrayOfGroupDetails under its id as key,
     * with an array of {"id" : resourceID, "type" : monitorType, "name" : monitorDisplayName}.
     * @param resourceID the group to start from
     * @param jsonArrayOfGroupDetails the object the details are added to
     * @return jsonArrayOfGroupDetails
     */
    public static JSONObject getDetailsAsJSONArray(long resourceID, JSONObject jsonArrayOfGroupDetails){

        // A 'HAI' child is recursed into at once and writes its own key into the same object. A
        // group whose children are all subgroups gets no key of its own.
        String query = "select parentid,childid,type as ChildType,displayname as ChildName from AM_PARENTCHILDMAPPER ampc, AM_ManagedObject ammo where ampc.parentid="+resourceID+" and ampc.childid=ammo.resourceid";
        AMLog.debug("Recusive QUERY====>>"+ query);
        ResultSet rs=null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);

            JSONObject nodeDetails = new JSONObject();
            JSONArray groupWithArray = new JSONArray();
            while(rs.next()){
                String childType = rs.getString("ChildType");
                long childID = rs.getLong("childid");
                String childName = rs.getString("ChildName");
                if("HAI".equalsIgnoreCase(childType)){
                    getDetailsAsJSONArray(childID, jsonArrayOfGroupDetails);
                } else{
                    nodeDetails = new JSONObject();
                    nodeDetails.put("id", childID);
                    nodeDetails.put("type", childType);
                    nodeDetails.put("name", childName);
                    groupWithArray.put(nodeDetails);
                }
            }
            if(groupWithArray.length()>0){
                // The key is the group id as a string, and the value is the array of its non-group
                // children.
                jsonArrayOfGroupDetails.put(resourceID + "", groupWithArray);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return jsonArrayOfGroupDetails;
    }

    /**
     * Returns the IMAGEPATH of the first matching row, or "" when none matches or the query fails.
     */
    public String getImageForType(String typeOfMonitor){
        String query = "select imagepath from AM_ManagedResourceType where resourcetype =?";
        String imagePath = "";
        ResultSet rs =null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, typeOfMonitor);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()){
                imagePath = rs.getString("IMAGEPATH");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return imagePath;
    }
    /**
     * Builds the root node {id, type "HAI", name, children}. The name shows the group icon and the
     * numeric id, not a display name, and the children come from the recursive space-tree builder.
     */
    public JSONObject getMGDetailsAsJSONObject(long resourceID){
        JSONObject parentJsonObject = new JSONObject();
        try {
            parentJsonObject.put("id", resourceID+"");
            parentJsonObject.put("type", "HAI");
            String nameOfParent = "<img src='../images/icon_monitors_mg.gif'> " + resourceID;
            parentJsonObject.put("name", nameOfParent);
            parentJsonObject.put("children", getDetailsAsJSONArrayForSpaceTree(resourceID));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return parentJsonObject;
    }

    /**
     * Returns one JSON object for each direct child, with id as a string and the child's type.
     * Groups get a recursive "children" array and the group icon, while other children get an
     * "image" from getImageForType, which runs one extra query per child. Display names are
     * HTML-escaped before they go into the table markup.
     */
    public JSONArray getDetailsAsJSONArrayForSpaceTree(long parentResourceID){
        String query = "select parentid,childid,type as ChildType,displayname as ChildName from AM_PARENTCHILDMAPPER ampc, AM_ManagedObject ammo where ampc.parentid="+parentResourceID+" and ampc.childid=ammo.resourceid";
        AMLog.debug("Recusive QUERY====>>"+ query);
        ResultSet rs=null;
        JSONArray groupWithArray = new JSONArray();
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            JSONObject nodeDetails = new JSONObject();
            while(rs.next()){
                JSONObject childDetails = new JSONObject();
                long childID = rs.getLong("childid");
                String childType = rs.getString("ChildType");
                String childName = rs.getString("ChildName");
                childDetails.put("id", childID+"");
                childDetails.put("type", childType);
                if("HAI".equalsIgnoreCase(childType)){
                    JSONArray jsonArrayForChildren = getDetailsAsJSONArrayForSpaceTree(childID);
                    childDetails.put("children", jsonArrayForChildren);
                    String nameOfChild = "<table><tr><td style=\"color:#1111cc;\"><img src='../images/icon_monitors_mg.gif'> "+escapeHtml(childName)+"</td></tr></table>";
                    childDetails.put("name", nameOfChild);
                } else{
                    String imgForType = getImageForType(childType);
                    childDetails.put("image", imgForType);
                    // The stored image path is appended right after "..", so the link is relative
                    // to the parent of the page's directory.
                    String childNameWithImage = "<table><tr><td style=\"color:#1111cc;\"><img src='.."+imgForType+"'> "+escapeHtml(childName)+"</td></tr></table>";
                    childDetails.put("name", childNameWithImage);
                }
                groupWithArray.put(childDetails);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
           AMConnectionPool.closeResultSet(rs);
        }
        return groupWithArray;
    }
    
    /**
     * Inserts the group id into USEADDM. An SQLException is printed and still yields true; any
     * other exception yields false.
     */
    public static boolean addToUseAddmTable(long resourceId){
        String query = "insert into USEADDM(GROUPID) values("+resourceId+")";
        try {
        	AMConnectionPool.executeUpdateStmt(query);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
    
    public static boolean addToAutoManualRelationOfAddmTable(long topLevelId, long relationshipId, boolean isAutoMapped){
        // isAutoMapped is written as the quoted text 'true' or 'false'. The return rule is the
        // same as in addToUseAddmTable.
        String query = "insert into ADDMGROUPAUTOMANUALCONNECTIONS(TOPGROUPID, RELATIONSHIPID, ISAUTOMAPPED) values("+topLevelId+", " +relationshipId+", '" +isAutoMapped+"')";
        AMLog.logDiscoveryInfo("ParentChildRelationUtil :: ADDMGROUPAUTOMANUALCONNECTIONS :: Query ADDMGROUPAUTOMANUALCONNECTIONS :: "+query);
        try {
            AMConnectionPool.executeUpdateStmt(query);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
    
    /**
     * To retrieve the immediate parent resourceId for the given childId
     * 
     * @param parentId the top parent resourceId of the parent-child hierarchy
     * @param childId the calculated childId
     * @return parent resourceId of childId
     */
    public static String getImmediateParentResourceID(String parentId, int childId){
    	// All subgroups under parentId, without monitors, in any depth.
    	Vector<String> childMGsForParent = new Vector<String>();
    	getAllChildMapper(childMGsForParent, parentId, true, false);
    	
    	// The 'HAI' ancestors of childId, nearest first, because the map keeps insertion order.
    	LinkedHashMap<String, String> parentMGsForChild = new LinkedHashMap<String, String>();
    	getParentMGs(parentMGsForChild, String.valueOf(childId));
    	
    	Set<String> keys = parentMGsForChild.keySet();
    	// Returns the nearest ancestor that also lies under parentId. For the tree 1→3→7→monitor
    	// 20 with parentId 1, the subgroups are [3,7] and the ancestors are 7, 3, 1, so the result
    	// is 7. When the child sits directly under parentId, nothing matches and parentId is
    	// returned.
    	for(String key : keys){
    		if(childMGsForParent.contains(key)){
    			return key;
    		}
    	}
    	return parentId;
    }
    
    /**
     * To retrieve the 
     * parent resourceId for the given childId
     * @param resID the child resourceId
     * @return the parent resourceId, or -1 if none is found
     */
    public static int getParentResourceID(int resID){
    	return getParentResourceID(resID, true);
    }
    
    /**
     * To retrieve the 
     * parent resourceId for the given childId
     * @param resID the child resourceId
     * @param isMonitor when true, parents of type HAI are skipped
     * @return the parent resourceId, or -1 if none is found
     */
    public static int getParentResourceID(int resID, boolean isMonitor) {
    	// The child id is written as a quoted literal, and the database compares it against
    	// CHILDID.
    	StringBuilder sb = new StringBuilder("SELECT AM_ManagedObject.RESOURCEID AS RESID, AM_ManagedObject.DISPLAYNAME FROM AM_PARENTCHILDMAPPER,AM_ManagedObject");
    	sb.append(" where AM_PARENTCHILDMAPPER.CHILDID='").append(resID).append("' AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID");
    	if(isMonitor){
    		sb.append(" and AM_ManagedObject.TYPE != 'HAI'");
    	}
    	String query = sb.toString();
        ResultSet rs=null;
        int parentID = -1;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            // Only the first row is read, so with several matching parents the result depends on
            // the order the database returns.
            if (rs.next()){
            	parentID = rs.getInt("RESID");
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
        	  AMConnectionPool.closeStatement(rs);
        }
        return parentID;
    }

	/**
	 * Climbs from the ESX host one parent at a time, following only the first parent row at each
	 * level, until a parent's DESCRIPTION equals the vCenter text exactly. Returns that parent's
	 * id, or -1 when the chain ends or a query fails.
	 */
	public static int getVcenterResIDForESX(String esxID) {
		boolean isVcenter = false;
        String childId = esxID;
        int vcenterResId = -1;
        ResultSet rs=null;
        try {
        	String query = "";
	        
	        AMLog.debug("Getting VCenterid for ESXHost:"+ esxID);
            while(!isVcenter){
            	query = "select RESOURCEID,DESCRIPTION from AM_ManagedObject where RESOURCEID in (select PARENTID from AM_PARENTCHILDMAPPER where CHILDID="+toIdList(childId) +")";
            	AMLog.debug("Getting vcenterid for esx host query::"+query);
            	// The previous level's result set is released before the next query; on the first
            	// pass it is still null.
            	AMConnectionPool.closeResultSet(rs);
            	rs = AMConnectionPool.executeQueryStmt(query);
            	if(rs.next()){
            		String parentId = rs.getString("RESOURCEID");
            		String desc = rs.getString("DESCRIPTION");
            		if("Virtual Infrastructure Discovered through vCenter".equals(desc)){
            			AMLog.debug("VcenterID for the ESXHost::"+esxID+" ====>"+parentId);
            			return Integer.parseInt(parentId);
            		}else{
            			childId = parentId;
            		}
            	}else{
            		// No parent row means the top was reached without a match, so the loop ends
            		// and -1 is returned.
            		isVcenter=true;
            	}
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
  		  AMConnectionPool.closeResultSet(rs);
  		}
        return vcenterResId;
	}



	/**
	 * Returns DISCOVERVM for the vCenter only when HOSTDCVIAVC is non-zero. A missing row, a zero
	 * flag or a failure, including unparsable or null text, gives -1.
	 */
	public static int getDiscoverVMValue(int vcenterId) {
		ResultSet rs = null;
		int discoverVM = -1;
		try {
			String query = "select HOSTDCVIAVC,DISCOVERVM from AM_VCENTER_ARGS where RESID="+vcenterId;
			rs=AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				int hostDCViaVC = Integer.parseInt(rs.getString("HOSTDCVIAVC"));
				AMLog.debug("ESX host DC happens Via Vcenter===>"+hostDCViaVC);
				// any non-zero value means host data collection goes through the vCenter
				if(hostDCViaVC!=0){
					discoverVM = Integer.parseInt(rs.getString("DISCOVERVM"));
				}
			}
		}catch (Exception e){
            e.printStackTrace();
        }finally {
  		  AMConnectionPool.closeResultSet(rs);
  		}
		return discoverVM;
	}
	
	/**
	 * Counts the entries that getParentMGs collects. For a single chain such as 5 in 3 in 1 this
	 * is the depth, 2, but with several parent paths every path's ancestors are counted.
	 */
	public static int lengthFromTopParentIdtoGivenHaid(String haid)
	{
		Vector<String> parentId=new Vector<String>();
		getParentMGs(parentId, haid);
		int count = parentId.size();
		return count;
	}

	/**
	 * Counts levels one query per level, starting at 1 for haid itself. Each query fetches the
	 * children, of any type, of the current level's 'HAI' ids, so a group holding only monitors
	 * counts 2 and an empty group counts 1.
	 */
	public static int lengthFromGivenHaidtoLeafMG(String haid)
	{
		int childid=0;
		int count=1;
		ResultSet rs = null;
		StringBuilder childIds=new StringBuilder();

		try {
			childIds.append(toIdList(haid));

			while(childid != -1){
				boolean flag=false;
				try {
					rs=AMConnectionPool.executeQueryStmt("SELECT AM_PARENTCHILDMAPPER.CHILDID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE='HAI' AND PARENTID IN("+childIds+")");
					// The buffer is cleared only after the query text is built from it, so the
					// rows read next form the id list for the following level.
					childIds.setLength(0);
					while(rs.next())
					{
						flag=true;
						// A comma goes after every id except the last, which gives the form
						// "10,11" for the next IN clause.
						if(rs.isLast())
							childIds.append(rs.getString("CHILDID"));
						else
							childIds.append(rs.getString("CHILDID")).append(",");
					}
					// A level with no rows ends the loop through the -1 marker; a failed query
					// ends it too, keeping the count reached so far.
					if(flag){
						count+=1;
					}
					else
						childid=-1;
				} catch (Exception ex) {
					ex.printStackTrace();
					childid=-1;
				} finally {
					AMConnectionPool.closeResultSet(rs);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return count;
	}

	/**
	 * Returns the ids of the direct children of resourceId whose TYPE equals monitorType. The type
	 * is bound as a parameter, while the int id is concatenated. The list is empty when none match
	 * or the query fails.
	 */
	public static ArrayList<String> getListOfChildMonitors(int resourceId, String monitorType) {
		ArrayList<String> listOfExistingMonitors = new ArrayList<String>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			String childMonitorsQuery = "select RESOURCEID from AM_ManagedObject" +
					" join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID"+
					" where AM_PARENTCHILDMAPPER.PARENTID="+resourceId+" and TYPE=?";
			ps = AMConnectionPool.getPreparedStatement(childMonitorsQuery);
			ps.setString(1, monitorType);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next())
				{
					String instanceId = rs.getString("RESOURCEID");
					listOfExistingMonitors.add(instanceId);
				}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
  		  AMConnectionPool.closeResultSet(rs);
  		  AMConnectionPool.closePreparedStatement(ps);
  		}
		return listOfExistingMonitors;

	}
	
}
