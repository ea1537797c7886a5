package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

public final class DBUtil {
    
    /**
     * Keyed by lower-cased username, "_" and user id; each value is the ordered tab list built by
     * reloadOrderedTabIdList.
     */
    public static HashMap<String,ArrayList> taborderList; 
    
    public static String getBaseId(String type) {
        ResultSet set = null;
        PreparedStatement ps = null;
        // "-1" is returned when the type has no row or the lookup fails.
        String baseid = "-1";
        try{
            final String query="select TYPEID from AM_MONITOR_TYPES  where TYPENAME=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, type);
            set = ps.executeQuery();
            if(set.next()){
                baseid = set.getString("TYPEID");
            }
        }catch(Exception e){
            e.printStackTrace();
        } finally {
            closeResultSet(set);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return baseid;
    }

    /**
     * A failed close is logged, not thrown, so the finally blocks that call this still go on to
     * close the statement.
     */
    private static void closeResultSet(ResultSet rs) {
        if(rs != null){
            try{
                rs.close();
            }catch(SQLException e){
                e.printStackTrace();
            }
        }
    }
    
    public static void reloadOrderedTabIdList(String username, String userid){
      
          ResultSet res=null;
          PreparedStatement ps=null;
          String taborderquery=null;
          try{
          // The LEFT JOIN keeps mappings that have no AM_TABS row, which get a null name and link.
          // Ordering by TABORDER gives each user's tabs in display order.
          taborderquery="select amtabs.TABNAME,taborder.TABID,amtabs.TABLINK,taborder.TABTYPE, taborder.VIEWTYPE,taborder.USERID from AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID=? order by  taborder.USERID,TABORDER";
          ps=AMConnectionPool.getPreparedStatement(taborderquery);
          // userid must parse as a long after trimming, or nothing is queried and the cached list
          // is left unchanged.
          ps.setLong(1, Long.parseLong(userid.trim()));
          res=ps.executeQuery();
          ArrayList alllst=new ArrayList();
          ArrayList sub =null;
          String userId="0";
          while(res.next()){
             sub=new ArrayList();
             // Each entry holds, in this order, the tab name, tab id, link, tab type, view type
             // and user id; readers of taborderList index into it by these positions.
             sub.add(res.getString(1));
            sub.add(res.getString(2));
              sub.add(res.getString(3));
              sub.add(res.getString(4));
              sub.add(res.getString(5));
              sub.add(res.getString(6));
                userId=res.getString(6);
                alllst.add(sub);
            }
          // The key is the lower-cased username, an underscore and the USERID of the last row.
          // With no rows the key ends in "_0" and maps to an empty list. taborderList has to be
          // assigned before this runs, or the put fails inside the try and nothing is stored.
          taborderList.put(username.toLowerCase()+"_"+userId, alllst);
          }catch(Exception e){
          e.printStackTrace();
          }finally{
              closeResultSet(res);
              AMConnectionPool.closePreparedStatement(ps);
          }
    }
    
    public static Hashtable<String, JSONArray> getMonitorsInAdminMG( String haid, String masRange ) {
		
		String masConditionQuery = "";
		if ( masRange != null ) {
			// The upper bound is the text of masRange followed by the text of
			// EnterpriseUtil.RANGE, joined as strings rather than added, and it goes into the SQL
			// as it stands.
			masConditionQuery = " AND CHILDID < " + masRange + EnterpriseUtil.RANGE;
		}
		else {
			// With no masRange only the lower bound applies, so every CHILDID above RANGE is
			// returned.
			masRange = EnterpriseUtil.RANGE+"";
		}
		Hashtable<String, JSONArray> table = new Hashtable<String, JSONArray>();
		// The lower bound is masRange itself when one was given, and RANGE otherwise.
		String query = "SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID=? AND CHILDID>"+masRange+masConditionQuery;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(haid.trim()));
			rs = ps.executeQuery(); 
				while( rs.next() ){
					String resourceID = rs.getString(1) ;
					// Rows are grouped under the managed server index as a string key, each group
					// in database row order. A CHILDID that does not fit in an int throws here,
					// which ends the loop and returns only the groups built so far.
					String masId = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(resourceID))+"";
					JSONArray jsArr = table.get(masId );
					if ( jsArr != null ) {
						jsArr.put( resourceID );
					}
					else {
						jsArr = new JSONArray();
						jsArr.put( resourceID );
						table.put( masId, jsArr );
					}
				}
			}catch(SQLException e){
				AMLog.debug("[ClassName:DBUtil, MethodName:getMonitorsInAdminMG()] Error while getting the monitors associated to the monitor group with id:"+haid+" \nError Message:"+ e.getMessage());
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try {
					if ( rs != null ) {
						rs.close(); 
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				AMConnectionPool.closePreparedStatement(ps);
			}
		return table;
	}
    
    public static void addMonitorsAssociatedToAdminMGForDependency(String mgResourceID, JSONArray resourceList, boolean checkDependency){
		int checkDependencyVal = (checkDependency?1:0);
		int resLen = (resourceList != null) ? resourceList.length() : 0;
		if(resourceList == null || resLen <=0) {
			return ;
		}
		String query = "insert into AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS(RESOURCEID,MG_RESOURCEID,CHECKDEPENDENCY) values (?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			for(int i = 0; i < resLen; i++){
				try {
						// An entry that fails to parse is logged and skipped, and the remaining
						// entries still go into the batch.
						ps.setLong(1, Long.parseLong(resourceList.getString(i)));
						ps.setLong(2, Long.parseLong(mgResourceID));
						ps.setInt(3, checkDependencyVal);
						ps.addBatch();
					}catch (Exception e) {
						AMLog.debug("[addMonitorsAssociatedToAdminMGForDependency]Error while creating an insert statement for values : "+resourceList.getString(i)+","+mgResourceID);
						e.printStackTrace();
					}
			}
			ps.executeBatch();
			ps.clearBatch();
		} catch (SQLException sqe) {
			// A batch that fails with a "Duplicate key" message is ignored, so adding an existing
			// pairing again stays silent. The check relies on the driver's message text.
			if(sqe instanceof BatchUpdateException && sqe.getMessage().indexOf("Duplicate key") != -1)
			{
				;
			}else{
				sqe.printStackTrace();
			}
		}catch (JSONException jsex){
			jsex.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
    /**
     * Removes the given resources from every admin monitor group in one statement, with one
     * placeholder per id; three ids give "IN (?,?,?)". An id that does not parse aborts the whole
     * delete.
     */
    public static void deleteMonitorsAssociatedToAdminMGForDependency(JSONArray resourceList) {
		String query = "DELETE FROM AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS WHERE RESOURCEID IN (";
		StringBuffer buff = new StringBuffer();
		int resLen = (resourceList != null) ? resourceList.length() : 0;
		if(resourceList == null || resLen <=0) {
			return;
		}
		PreparedStatement ps = null;
		try{
			buff.append(query);
			int i = 0;
			for(i = 0; i < resLen; i++){
				buff.append("?");
				if(i >= 0 && i != resLen-1){
					buff.append(",");
				}
			}
			if(resLen == i){
				buff.append(")");
			}
			ps = AMConnectionPool.getPreparedStatement(buff.toString());
			for(i = 0; i < resLen; i++){
				ps.setLong(i + 1, Long.parseLong(resourceList.getString(i).trim()));
			}
			ps.executeUpdate();
		} catch (SQLException sqe) {
			sqe.printStackTrace();
		}catch (JSONException jsex){
			jsex.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Removes only the pairings between mgResourceID and the given resources, as one batched
	 * delete per resource. Any failing entry skips the whole batch, since the loop and
	 * executeBatch share one try.
	 */
	public static void deleteMonitorsAssociatedToAdminMGForDependency(String mgResourceID, JSONArray resourceList) {
		int resLen =0;
		if(resourceList == null || (resLen = resourceList.length()) <=0) {
			return;
		}
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS WHERE MG_RESOURCEID=? AND RESOURCEID=?");
			try {
            	for(int i = 0; i < resLen; i++){
					ps.setLong(1, Long.parseLong(mgResourceID));
					ps.setLong(2, Long.parseLong(resourceList.getString(i)));
					ps.addBatch();
            	}
				ps.executeBatch();
				ps.clearBatch();
				}catch (Exception e) {
					AMLog.debug("[deleteMonitorsAssociatedToAdminMGForDependency]Error while creating the delete statement for values : "+resourceList.toString()+","+mgResourceID);
					e.printStackTrace();
				}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}

	}
	
	
	/**
	 * Only the first matching row is read, so when a resource sits in several admin groups the
	 * result depends on which row the database returns first. No row, or any error, gives false.
	 */
	public static boolean isMonitorAssociatedInAdminDependentConfiguredMG(String resourceid){
		String query = "SELECT CHECKDEPENDENCY FROM AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS WHERE RESOURCEID=?";
		ResultSet rs = null;
		PreparedStatement ps = null;
		boolean dependencyExists = false;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(resourceid.trim()));
			rs = ps.executeQuery();
			if(rs.next()){
				// CHECKDEPENDENCY holds the 1 or 0 written by
				// addMonitorsAssociatedToAdminMGForDependency, read here as true or false.
				dependencyExists = rs.getBoolean(1);
			}
		}catch (SQLException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return dependencyExists;
	}
	
	 /**
     * This method will return an hashtable whose key is monitor group resource id (Not the admin mg <i>resource ids</i>) and
     * value is an hashtable with key as the <i>managed server index</i> and <i>JSONArray</i> comprising of all resources
     * associated to the <i>monitor group</i> through the subgroup association.<br>
     * <b>Sample Hashtable</b><br>
     * <pre>
     *      {
			26=
				{
					0=
						[
							1000000000000043,
							1000000000000042
						],
					3=
					[
						30000000000009873,
						30000000000009872
					],
					2=
					[
						20000000000009873,
						20000000000009872,
						20000000000009871,
						20000000000009870
					],
					1=
					[
						10000000000009873,
						10000000000009872,
						10000000000009871,
						10000000000009870
					]
				}
			}
		</pre>
     * If the <i>onlyFromAdminServer</i> input is <code>true</code> then in above hashtable down the first level i.e, <i>first level keys</i> are monitor group
     * <i>resource ids</i> the second level keys which is the <i>managed server index</i> will always be <i>zero</i> as all the resources are 
     * monitors of Administration.
     * @param monitorGroupID The monitor group resource id (Not the admin mg <i>resource ids</i>).
     * @param onlyFromAdminServer whether only the resources of the admin server are included
     * @return <i>Hashtable</i> Refer above method description.
     */
	public static Hashtable<String,Hashtable<String,JSONArray>> getAllMonitorsUnderSubGroupForMonitorGroup(String monitorGroupID, boolean onlyFromAdminServer)
	{
		// This reaches two levels only. The inner select picks the direct children of
		// monitorGroupID and the outer one returns their own children, so members of deeper sub
		// groups are not reached.
		String query = "SELECT PARENTID,CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN (SELECT CHILDID AS SUBGROUP FROM AM_PARENTCHILDMAPPER WHERE  PARENTID=?";
		if(onlyFromAdminServer){
			// This bound filters the sub group ids chosen by the inner select; the monitors under
			// those sub groups are not range-checked here.
			query += " AND CHILDID < 10000000";
		}
		query += ")";
		ResultSet rs = null;
		PreparedStatement ps = null;
		Hashtable<String,Hashtable<String,JSONArray>> toRet = new Hashtable<String,Hashtable<String,JSONArray>>();
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(monitorGroupID.trim()));
			rs = ps.executeQuery();
			while(rs.next()){
				String parentID = rs.getString(1);
				String childID =  rs.getString(2);
				String masID = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(childID))+"";
				// The outer key is the sub group id, the PARENTID of the returned row, not
				// monitorGroupID. The puts below are needed because both tables are created on
				// first use.
				Hashtable<String,JSONArray> table = toRet.get(parentID);
				if(table == null){
					table = new Hashtable<String,JSONArray>();	
				}
				JSONArray jsArr = table.get(masID);
				if(jsArr == null){
					jsArr = new JSONArray();
				}
				jsArr.put(childID);
				table.put(masID,jsArr);
				toRet.put(parentID,table);
			}
		}catch(SQLException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return toRet;		
	}
	
    public static String getResourceidForIP(String ipaddress,String port, String resourceType) {
        String resourceId = null;
        String query=null;
        ResultSet rs =null;
        PreparedStatement ps = null;
        try{
            // Any null argument returns null without touching the database, and port must parse as
            // an int.
            if(ipaddress!=null && port!=null && resourceType!=null){
                query = "select RESOURCEID from AM_ManagedObject,CollectData where TARGETADDRESS=? and APPLNDISCPORT=? and TYPE=? and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(1, ipaddress);
                ps.setInt(2, Integer.parseInt(port.trim()));
                ps.setString(3, resourceType);
                rs = ps.executeQuery();
                if(rs.next()){
                    resourceId = rs.getString("RESOURCEID");
                }
            }
        }catch(Exception ez){
            ez.getMessage();
        } finally {
            closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        } 
       
        return resourceId;
    }

    /**
     * get all child IDs for the parent 
     * @param parentId the parent id
     * @return childIds
     * @throws Exception
     */
    public static ArrayList getChildIdsFromParentChildMapper(int parentId) throws Exception {
        ResultSet rs = null;
        ArrayList childIds = new ArrayList();
        try{
            // parentId is an int, so only a number can reach the SQL. Failures are logged and give
            // an empty list despite the throws clause.
            String query = "SELECT AM_PARENTCHILDMAPPER.CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID="+parentId;
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                Integer childId= rs.getInt(1);
                childIds.add(childId.toString());
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        return childIds;
    }

    public static boolean isChildType(String attribId){
        boolean toreturn = false;
        try{
        	int attType=0;
            String parentAttId=attribId;
            try{
            	String attributeDetails[]  = DBUtil.getAttributeDetails(attribId);
            	attType = Integer.parseInt(attributeDetails[0])  ;
            } catch(Exception ex){
            	ex.printStackTrace();
            }
            // Only attribute type 2 is checked as given. For any other type, including the 0 left
            // when the details lookup failed, the parent attribute id is checked instead.
            if(attType !=2){
            	parentAttId = ReportDataUtilities.getParentAttributeID(attribId);
            }
            ResultSet rs = null;
            PreparedStatement ps = null;
            try{
                ps = AMConnectionPool.getPreparedStatement("select AM_ATTRIBUTES.ATTRIBUTEID from AM_ManagedResourceType,AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ManagedResourceType.RESOURCETYPE=AM_ATTRIBUTES.RESOURCETYPE and PARENTID=ATTRIBUTEID and CHILDID=?");
                ps.setLong(1, Long.parseLong(parentAttId.trim()));
                rs = ps.executeQuery();
                if(rs.next()){
                    toreturn = true;
                }
            }finally{
                closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(ps);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return toreturn;
    }
    
    /***
     * Get all resids for similar restypes
     */
     public static String getResIdsForSimilarResType(String resType){
         String toreturn = null;
         StringBuffer childResId = new StringBuffer();
         ResultSet rs = null;
         PreparedStatement ps = null;
         try{
             ps = AMConnectionPool.getPreparedStatement("SELECT distinct AM_PARENTCHILDMAPPER.CHILDID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE=?");
             ps.setString(1, resType);
             rs = ps.executeQuery();
             ArrayList<String> resList = new ArrayList<String>();
             while(rs.next()){
                 resList.add(rs.getString(1));
             }
             // The result is an IN list such as "(5,7)" built from the ids, or an empty string
             // when no row matched.
             int rowSize = resList.size();
             if(rowSize>0){
                 childResId.append("(");
             }
             for(int i=0;i<rowSize;i++){
                 childResId.append(resList.get(i));
                 if(i!=rowSize-1){
                     childResId.append(",");
                 }else{
                     childResId.append(")");
                 }
             }
         }catch(Exception ex){
             ex.printStackTrace();
         }finally{
             closeResultSet(rs);
             AMConnectionPool.closePreparedStatement(ps);
         }
         try{
           toreturn = childResId.toString();
         }catch(Exception e){
         }        
         return toreturn;
     }
     
    /**
     * get the attributeId for the given attribute name and resource type
     * @param resourceType resource type
     * @param attributeName attribute name
     * @return attributeId attribute id
     * @throws Exception exception
     */
    public static int getAttributeId(String resourceType, String attributeName) throws Exception {
        ResultSet rs = null;
        PreparedStatement ps = null;
        // The result is -1 when no row matches or the lookup fails.
        int attributeId = -1;
        try{
            String query = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=? AND ATTRIBUTE=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, resourceType);
            ps.setString(2, attributeName);
            rs = ps.executeQuery();
            if(rs.next()){
                attributeId = rs.getInt(1);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return attributeId;
    }
    
    /**
     * Return the Attribute names array for the given attributeIds
     * @param resourceType
     * @param attributeids
     * @return attribute names ArrayList
     * @throws Exception
     */
    public static ArrayList getAttNamesForAttids(String resourceType ,String attributeids[]) throws Exception{
        return DBUtil.getAttNamesForAttids( resourceType, attributeids, false );
    }
    
	/**
     * Return the Attribute names array for the given attributeIds
     * @param resourceType
     * @param attributeids
     * @param isToUppercase
     * @return attribute names ArrayList
     * @throws Exception
     */
	public static ArrayList getAttNamesForAttids(String resourceType ,String attributeids[], boolean isToUppercase) throws Exception{
    	ArrayList attnames = new ArrayList();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            StringBuffer query = new StringBuffer("SELECT ATTRIBUTE FROM AM_ATTRIBUTES WHERE RESOURCETYPE=?");
            query.append(" AND ATTRIBUTEID IN (");
            for(String column:attributeids){
                query.append("?");
                query.append(",");
            }
            // This drops the trailing comma, so two ids give "IN (?,?)". With an empty array it
            // removes the opening parenthesis instead, the statement fails and an empty list comes
            // back.
            query.delete(query.length() - 1, query.length());
            query.append(")");
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            int index = 1;
            ps.setString(index++, resourceType);
            for(String column:attributeids){
                ps.setLong(index++, Long.parseLong(column.trim()));
            }
            rs = ps.executeQuery();
            // Names come back in database order, not in the order of attributeids, and ids with no
            // row are simply absent.
            while(rs.next()){
            	 
            	if(isToUppercase){
            		 
            		attnames.add(rs.getString("ATTRIBUTE").toUpperCase());
            	}else{
            		
            		 attnames.add(rs.getString("ATTRIBUTE"));
            	}
            	
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return attnames;
        
    }
    
    /**
     * Return the AttributeId for the given attributeNames and resourceType
     * @param resourceType resourcetype
     * @param attributeNames attributenames
     * @return attnameid attribute name and id hashmap
     * @throws Exception exception
     */
    public static HashMap getAttidsForAttnames(String resourceType ,String attributeNames[]) throws Exception{
        HashMap<String,Integer> attnameid = new HashMap<String,Integer>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            StringBuffer query = new StringBuffer("SELECT ATTRIBUTE,ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=?");
            query.append(" AND ATTRIBUTE IN (");
            for(String column:attributeNames){
                query.append("?");
                query.append(",");
            }
            query.delete(query.length() - 1, query.length());
            query.append(")");
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            int index = 1;
            ps.setString(index++, resourceType);
            for(String column:attributeNames){
                ps.setString(index++, column);
            }
            rs = ps.executeQuery();
            // Keys are the names as stored in the table; names with no row are absent from the
            // map.
            while(rs.next()){
                attnameid.put(rs.getString("ATTRIBUTE"),rs.getInt("ATTRIBUTEID"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return attnameid;
    }
    
    /**
     * Gets the resourceIds for the given resource types
     * @param resourceTypes
     * @return Long array of resource id
     * @throws SQLException
     */
    public static Long[] getResourceIdForType(String[] resourceTypes) throws SQLException{
        return getResourceIdForType(resourceTypes, null);
    }
    /**
     * get the resource id for the given resource types
     * @param resourceTypes
     * @param resIds comma separated resource ids to restrict the result to, ignored when null or empty
     * @return Long array of resource id
     * @throws SQLException exception
     */
    public static Long[] getResourceIdForType(String[] resourceTypes, String resIds) throws SQLException{
        ResultSet rs = null;
        PreparedStatement ps = null;
        Long[] resourceIds = null;
        try{
        	List<String> types = new ArrayList<String>();
        	if(resourceTypes != null){
        		for(String type: resourceTypes){
        			if(type != null){
        				types.add(type);
        			}
        		}
        	}
        	// With no non-null types the clause reads "in ()", the statement fails and null is
        	// returned.
        	StringBuilder query = new StringBuilder("SELECT RESOURCEID FROM AM_ManagedObject WHERE type in (");
        	for(int i = 0; i < types.size(); i++){
        		query.append(i == 0 ? "?" : ",?");
        	}
        	query.append(")");
            List<Long> ids = new ArrayList<Long>();
            // Each comma separated piece must parse as a long. "4, 7" works, but "4,,7" fails and
            // the method returns null.
            if(resIds != null && !resIds.trim().equals("")){
                for(String id: resIds.split(",")){
                    ids.add(Long.parseLong(id.trim()));
                }
                query.append(" and RESOURCEID IN (");
                for(int i = 0; i < ids.size(); i++){
                    query.append(i == 0 ? "?" : ",?");
                }
                query.append(")");
            }
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            int index = 1;
            for(String type: types){
                ps.setString(index++, type);
            }
            for(Long id: ids){
                ps.setLong(index++, id);
            }
            rs = ps.executeQuery();
            List<Long> found = new ArrayList<Long>();
            while(rs.next()){
                found.add(rs.getLong(1));
            }
            // No matching rows give an empty array; null means the lookup failed.
            resourceIds = found.toArray(new Long[found.size()]);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return resourceIds;
    }
    
    /**
     * get the given objects as comma seperated values, skipping null entries
     * @param objects object array
     * @param quote with quote
     * @return string comma seperated string
     */
    public static String getAsCSV(Object[] objects, boolean quote)
    {
      // For example, {1, null, 2} with quote gives "'1','2'"; each value is written as its
      // toString.
      if(objects == null || objects.length == 0) {
        return "";
      }
      StringBuilder sb = new StringBuilder();
      for(Object o: objects) {
        if(o != null) {
          if(quote) {
            sb.append('\'').append(o.toString()).append('\'');
          } else {
            sb.append(o.toString());
          }
          sb.append(',');
        }
      }
      if(sb.charAt(sb.length()- 1) == ',') {
        sb.deleteCharAt(sb.length()-1);
      }

      return sb.toString();
    }

    /**
     * Get all managed objects based on the resource type
     * @param resourceType
     * @return
     */
    public static List<HashMap> getAllMOs(String resourceType){
        String query = "select RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME from AM_ManagedObject where TYPE=?";
        ResultSet resultSet = null;
        PreparedStatement ps = null;
        List<HashMap> allMOsList = new ArrayList<HashMap>();
        try{
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, resourceType);
            resultSet = ps.executeQuery();
            while(resultSet.next()){
                allMOsList.add(getHashMapfromResultSetRow(resultSet));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeResultSet(resultSet);
            AMConnectionPool.closePreparedStatement(ps);
        }
       return allMOsList;
    }
    
    /**
     * Runs the given text as it stands and returns the first column of the first row, or 0 when
     * there is no row or the query fails.
     */
    public static int getCount(String query){
        int count = 0;
        Statement stmt = null;
        ResultSet rs = null;
        try{            
            stmt = AMConnectionPool.getConnection().createStatement();
            rs = stmt.executeQuery(query);
            if(rs.next()){
                count = rs.getInt(1);
            }
            AMConnectionPool.closeStatement(rs);
        }catch(SQLException e){
            e.printStackTrace();
        }finally{
            if(stmt != null){
                try{
                    stmt.close();
                }catch(SQLException e){
                    e.printStackTrace();
                }
            }
            AMConnectionPool.closeStatement(rs);
        }
        return count;
    }
    
    
	/**
	 * This method returns a HashMap with the holistic application ID as key and value as vector of process and service resource id.
	 * @return HashMap
	 */
	public static HashMap<String, Vector<String>> getAllProcessAndServiceAssociatedToMG(){
		// Only direct children of type Process or Service are collected, grouped by HAID.
		String query = "SELECT HAID,RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_HOLISTICAPPLICATION WHERE AM_ManagedObject.TYPE IN ('Process','Service') AND  AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID  AND AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID";
		ResultSet rs = null;
		HashMap<String,Vector<String>> toRet = new HashMap<String,Vector<String>>();
		try {
			rs =  AMConnectionPool.executeQueryStmt(query); 
			while(rs.next()){
				String haid = rs.getString(1);
				String resId = rs.getString(2);
				Vector<String> vec = toRet.get(haid);
				if(vec == null){
					vec = new Vector<String>();
					toRet.put(haid, vec);
				}
				vec.add(resId);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return toRet;
	}
	
	/*
     * Builds a count(*) query from the given query, dropping its order by and group by clauses.
     */
	public static String getCountQuery(String query) {
	   if(query == null) {
		   return null;
	   }
	   String cloneQuery = query;
       cloneQuery = cloneQuery.toLowerCase();
       String countQuery = "";
       // Matching runs on a lower-cased copy but the cut is taken from the original, so the kept
       // text keeps its case. The first "from" anywhere is used, including one inside a name or in
       // a sub select in the column list. The query must contain "from".
       int fromIndex = cloneQuery.indexOf("from");
       int orderIndex = cloneQuery.indexOf("order by");
       int lastIndex = (orderIndex != -1) ? orderIndex : query.length();
       query = query.substring( fromIndex, lastIndex );
       cloneQuery = query;
       cloneQuery = cloneQuery.toLowerCase();
       // With group by removed, the result counts rows, not groups.
       int groupIndex = cloneQuery.indexOf("group by");
       lastIndex = (groupIndex != -1) ? groupIndex : query.length();
       query = query.substring( 0, lastIndex );
        
       countQuery = "select count(*) " + query;
       return countQuery; 
   }
    
	/**
	 * Delegates with includeBSG false.
	 */
	public static void getChildIDs(Vector toreturn, String resourceid) {
        getChildIDs(toreturn, resourceid, false);
    }

    /**
     * Delegates with the last flag false.
     */
    public static void getChildIDs(Vector toreturn, String resourceid,boolean includeBSG) {
        getChildIDs(toreturn, resourceid, includeBSG, false);
    }

}
