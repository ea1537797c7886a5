/*
 * Finds the resource IDs of monitors that carry a given attribute by building a join query over
 * AM_ManagedObject and AM_PARENTCHILDMAPPER from a chain of resource types. A static map from
 * attribute ID to type chain is built once, when the class loads, from attribute dependency rows.
 * Each chain lists the most specific type first and a top-level type last.
 * filterResourceIdsForAnAttribute picks a chain in one of three ways: the resource type itself,
 * the attribute map, or a walk up the parent rows of a resource. It turns the chain into SQL with
 * getFilterResourceIdsQuery, adds site and user restrictions where they apply, and runs the query.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

public class MonitorFilterUtil {

	/**
	 * Maps attribute ID to its type chain, for example [Child, Parent, Top]. The static block
	 * replaces it with the map built from the database.
	 */
	private static Map<Integer, List<String>> attrVsResTypeHierarchy = new TreeMap<Integer, List<String>>();
	/**
	 * Shared cache of top-level resource types, read through getTopLevelResourceytpes. Each call
	 * of filterResourceIdsForAnAttribute empties it, so it is refilled from
	 * Constants.resourceTypes_array on first use.
	 */
	private static List<String> firstLevelresourceTypes=new ArrayList<String>();
	static {
		// Runs the dependency query once at class load. If the query fails, the map holds only the
		// rows read before the failure.
		attrVsResTypeHierarchy = getAttributesVsRestypesHierarchy();
	}
	/*This method returns
	 * From Case 1. MonitorId
	 * From Case 2. SubResourceId
	 * From Case 3. ResourceIds to which Monitor has the attribute associated to it.
	 */
	public static List<Integer> filterResourceIdsForAnAttribute(String resourceType,int attrId ,int resourceId,HttpServletRequest request){ 
		// Every exception is caught and printed, so callers get an empty list, never null, on
		// failure or when no type chain is found.
		List<Integer> toReturn = new ArrayList<Integer>();
		try {
			firstLevelresourceTypes=new ArrayList<String>();
			List<String> typeHierarchy = getMonitorTypeHierarchy(attrId,resourceId,resourceType);
			// Holds the resource IDs mapped to this attribute in
			// AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER. It is filled only for Web_Service_Operation
			// with attrId above EnterpriseUtil.RANGE.
			ArrayList CAMresIds = new ArrayList();
			if(typeHierarchy != null && typeHierarchy.size()>0) {
				// A null site list means the query gets no site restriction.
				List<Integer> sites = (EnterpriseUtil.isIt360MSPEdition?getSiteIds(request):null);
				int resId = 0;
				// Row types of query and script monitors are pinned to their parent monitor. For
				// example, "QueryMonitor_X_ROW" looks up the parent as "QueryMonitor" and
				// "SCRIPT_..._ROW" as "Script Monitor". If that lookup fails, resId stays 0 and no
				// monitor is pinned.
				if((resourceType.indexOf("QueryMonitor_") != -1 || resourceType.indexOf("SCRIPT_") != -1 )&& resourceType.indexOf("_ROW") != -1){
					String resType = resourceType.substring(0,resourceType.indexOf("_"));
					try{
						resType = resType.indexOf("SCRIPT") != -1 ? "Script Monitor" : resType;
						resId = Integer.parseInt(DBUtil.getParentID(resourceId, resType)+"");
					}catch(Exception e ){}
				}
				else if("Web_Service_Operation".equalsIgnoreCase(resourceType) && attrId > EnterpriseUtil.RANGE){
	    			ResultSet rs = null;
		    		String query = "select RESOURCEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID="+attrId;
		    		try{
		    			rs = AMConnectionPool.executeQueryStmt(query);
		    			while(rs.next()) {
		    				CAMresIds.add(rs.getInt("RESOURCEID"));
		    			}
		    		}catch(Exception ex){
		    			ex.printStackTrace();
		    		}finally{
		    			AMConnectionPool.closeResultSet(rs);
		    		}
		    	}
				// A nonzero resId makes the level-1 criteria match only that monitor's RESOURCEID.
				String query = getFilterResourceIdsQuery(typeHierarchy,sites,resId);
				AMLog.debug("filterResourceIdsForAnAttribute >>> ATTR="+attrId+";resourceId="+resourceId+";RESOURCETYPE="+resourceType+" SITES ="+sites+" query= "+query);
				if(query != null) {
					// mo_1 is always the alias of the top-level monitor. Appending with AND works
					// because the built query always ends with a where clause.
					if(Constants.isPrivilegedUser(request)){
						query += " AND "+EnterpriseUtil.getCondition("mo_1.RESOURCEID", Constants.getResourceIdentity(request.getRemoteUser()));
					}
					ResultSet rs = null;
					try {
						toReturn = new ArrayList<Integer>();
						rs = AMConnectionPool.executeQueryStmt(query);
						while(rs.next()) {
						    // For Web_Service_Operation, a row is kept only if its ID is in
						    // CAMresIds or attrId is below RANGE. An attrId exactly equal to RANGE
						    // therefore keeps no rows.
						    if("Web_Service_Operation".equalsIgnoreCase(resourceType)){
							    if(!("Web_Service_Operation".equalsIgnoreCase(resourceType))||(CAMresIds.contains(rs.getInt("RESOURCEID")) || attrId < EnterpriseUtil.RANGE))
							       toReturn.add(rs.getInt("RESOURCEID")); 
							    continue;
							}
							toReturn.add(rs.getInt("RESOURCEID"));
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}finally{
						AMConnectionPool.closeStatement(rs);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return toReturn;
	}
	/**
	 * Method responsible to frame the Query from the hierarchy details.
	 */
	public static String getFilterResourceIdsQuery(List<String> resourceTypehierarchy){
		// Builds the query with no site filter and no pinned monitor.
		return getFilterResourceIdsQuery( resourceTypehierarchy, null);
	}
	
	public static String getFilterResourceIdsQuery( List<String> resourceTypehierarchy, List<Integer> siteIds){
		return getFilterResourceIdsQuery( resourceTypehierarchy, siteIds,0);
	}
	
	/**
	 * Levels are numbered from the list size down to 1, so the first entry (the most specific
	 * type) gets the highest alias and the last entry (the top-level type) gets mo_1. For [C, P,
	 * T] the query is: select mo_3.RESOURCEID from AM_ManagedObject mo_1 join pc_2 on
	 * pc_2.PARENTID=mo_1.RESOURCEID join mo_2 on mo_2.RESOURCEID=pc_2.CHILDID, then pc_3 and mo_3
	 * in the same way, where mo_1.TYPE='T' and mo_2.TYPE='P' and mo_3.TYPE='C'.
	 */
	public static String getFilterResourceIdsQuery( List<String> resourceTypehierarchy, List<Integer> siteIds,int resId){
		// Returns null for a null or empty chain; filterResourceIdsForAnAttribute checks for this.
		String toReturn = null;
		if(resourceTypehierarchy != null && resourceTypehierarchy.size()>0) {
			StringBuilder query = new StringBuilder("");
			int level = resourceTypehierarchy.size();
			// Keys run from 1 to the list size. Each value holds named SQL fragments for that
			// level.
			Map<Integer,Map<String,String>> levelsMap = new HashMap<Integer,Map<String,String>>(resourceTypehierarchy.size());
			for(String resType:resourceTypehierarchy){
				Map<String,String> levelMap = new HashMap<String,String>();
				levelsMap.put(level,levelMap);
				final String moTableAlias = "mo_"+level;
				levelMap.put("MO_ALIAS",moTableAlias);
				// Level 1 is the FROM table, so it has no parent-child join of its own.
				if(level != 1){
					final String prevMoTableAlias = "mo_"+(level-1);
					final String pcMapAlias = "pc_"+level;
					levelMap.put("PC_ALIAS",pcMapAlias);
					levelMap.put("MO_JOIN_CRITERIA"," "+moTableAlias+".RESOURCEID="+pcMapAlias+".CHILDID ");
					levelMap.put("PC_JOIN_CRITERIA"," "+pcMapAlias+".PARENTID="+prevMoTableAlias+".RESOURCEID ");
				}
				// Only the most specific type's RESOURCEID is selected.
				if(level == resourceTypehierarchy.size()) {
					levelMap.put("SELECT_COLUMNS",moTableAlias+".RESOURCEID");
				}
				// Top-level types containing "Windows" are matched by SUBGROUP in
				// AM_ManagedResourceType rather than by exact TYPE. "Windows Cluster" uses its own
				// subgroup, and every other such type uses "Windows".
				if(level == 1 && resType.indexOf("Windows") != -1) {
					String subGrp = "Windows";
					if(resType.equalsIgnoreCase("Windows Cluster")){
						subGrp = "Windows Cluster";
					}
					final String rtAlias = "mrt";
					levelMap.put("RT_ALIAS",rtAlias);
					levelMap.put("RT_JOIN_CRITERIA"," "+moTableAlias+".TYPE="+rtAlias+".RESOURCETYPE ");
					levelMap.put("CRITERIA"," "+rtAlias+".SUBGROUP='"+subGrp+"' ");
				}
				else if(level == 1 && (resType.indexOf("QueryMonitor") != -1 || resType.indexOf("Script Monitor") != -1) && resId != 0) {
					String criteria  = " "+moTableAlias+".TYPE='"+resType+"' ";
					criteria += " and "+moTableAlias+".RESOURCEID="+resId;
					levelMap.put("CRITERIA",criteria);
				}
				else {
					String criteria  = " "+moTableAlias+".TYPE='"+resType+"' ";
					levelMap.put("CRITERIA",criteria);
				}
				level--;
			}
			// In the MSP edition with a non-empty site list, top-level monitors must be children
			// of one of the listed sites.
			if(EnterpriseUtil.isIt360MSPEdition() &&  siteIds != null && siteIds.size() > 0 && levelsMap.containsKey(1)){
				Map<String,String> levelMap = levelsMap.get(1);
				String pcMapAlias = "pc_site";
				levelMap.put("PC_ALIAS",pcMapAlias);
				levelMap.put("PC_JOIN_CRITERIA"," "+pcMapAlias+".CHILDID="+levelMap.get("MO_ALIAS")+".RESOURCEID ");
				String criteria = levelMap.get("CRITERIA");
				// Every branch above sets a non-empty CRITERIA, so " and " is always appended
				// here.
				criteria  = "".equals(criteria) ? criteria : criteria+" and ";
				// The list's toString is stripped of its brackets, so [3, 7] becomes
				// "pc_site.PARENTID in (3, 7) ".
				criteria +=  pcMapAlias+".PARENTID in ("+siteIds.toString().substring(1,siteIds.toString().length()-1)+") ";
				levelMap.put("CRITERIA",criteria);
			}
			StringBuilder queryJoin = new StringBuilder("");
			StringBuilder queryCriteria = new StringBuilder("");
			StringBuilder querySelect = new StringBuilder("");
			// Levels go from the top level down, so each join refers only to aliases already
			// placed in the FROM clause.
			for(int i = 1; i <= levelsMap.size();i++) {
				Map<String,String> levelMap = levelsMap.get(i);
				if(i != 1){
					if(levelMap.containsKey("PC_JOIN_CRITERIA")) {
						queryJoin.append(" join AM_PARENTCHILDMAPPER ").append(levelMap.get("PC_ALIAS")).append(" on ").append(levelMap.get("PC_JOIN_CRITERIA"));
					}
				}
				if(levelMap.containsKey("MO_JOIN_CRITERIA")) {
					queryJoin.append(" join AM_ManagedObject ").append(levelMap.get("MO_ALIAS")).append(" on ").append(levelMap.get("MO_JOIN_CRITERIA"));
				}
				else {
					queryJoin.append(" AM_ManagedObject ").append(levelMap.get("MO_ALIAS"));
				}
				if(i==1) {
					if(levelMap.containsKey("PC_JOIN_CRITERIA")) {
						queryJoin.append(" join AM_PARENTCHILDMAPPER ").append(levelMap.get("PC_ALIAS")).append(" on ").append(levelMap.get("PC_JOIN_CRITERIA"));
					}
					if(levelMap.containsKey("RT_JOIN_CRITERIA")) {
						queryJoin.append(" join AM_ManagedResourceType ").append(levelMap.get("RT_ALIAS")).append(" on ").append(levelMap.get("RT_JOIN_CRITERIA"));
					}	
				}
				if(levelMap.containsKey("CRITERIA")) {
					if(!"".equals(queryCriteria.toString())){
						queryCriteria.append(" and ");
					}
					queryCriteria.append(levelMap.get("CRITERIA"));
				}
				if(levelMap.containsKey("SELECT_COLUMNS")) {
					if(!"".equals(querySelect.toString())){
						querySelect.append(",");
					}
					querySelect.append(levelMap.get("SELECT_COLUMNS"));
				}
			}
			// Criteria are joined with "and". There is always at least one criterion, so the where
			// clause is never empty.
			query.append("select ").append(querySelect).append(" from ").append(queryJoin).append(" where ").append(queryCriteria);
			toReturn = query.toString();
		}

		return toReturn;
	}

	/**
	 * 1. Monitors  CASE 1
	 * 2. UG Under AG   CASE 2
	 * 3. UM Under UG   CASE 3
	 */
	private static List<String> getMonitorTypeHierarchy(int attributeId,int resourceId,String resourceType) {
		// Case 1 is a top-level type, which gives a one-entry chain. Cases 2 and 3 use the
		// attribute map, falling back to [resourceType]. If the chain's last entry is not
		// top-level, the chain is rebuilt by walking the given resource's parents. The result is
		// null when no case applies.
		List<String> toReturn = null;
		//Case 1
		if(resourceType != null && isFirstLevelResourceType(resourceType)) {
			toReturn = new ArrayList<String>(1);
			toReturn.add(resourceType);
		}
		else if(attributeId > 0) {//Case 2,Case 3 
			List<String> typeHierarchy = getMonitorTypeHierarchyOfAnAttribute(attributeId);
			if(typeHierarchy == null){
				typeHierarchy = new ArrayList<String>(1);
				typeHierarchy.add(resourceType);
			}
			if(typeHierarchy != null && typeHierarchy.size()>0) {
				String rootMonType = typeHierarchy.get(typeHierarchy.size()-1);
				if(isFirstLevelResourceType(rootMonType)){
					toReturn =  typeHierarchy;
				}
				else if(resourceId > 0) {
					// The chain's top type is taken as the resource's own type, so no type lookup
					// is made.
					toReturn = getMonTypeHierarchyForTheResource(resourceId,rootMonType);
				} 
			}
		}
		else if(resourceId > 0) {
			// With no attribute, the starting type is read from AM_ManagedObject.
			toReturn = getMonTypeHierarchyForTheResource(resourceId);
		}
		return toReturn;
	}
	/**
	 * Reads the resource's own type before walking its parents.
	 */
	private static List<String> getMonTypeHierarchyForTheResource(int resId) {
		return getMonTypeHierarchyForTheResource(resId,null);
	}
	/**
	 * Walks parent rows upward, collecting child types until a parent has a top-level type. For
	 * example, A under B under top-level T gives [A, B, T]. monType is used only for the first
	 * top-level test; the collected types come from the database rows.
	 */
	private static List<String> getMonTypeHierarchyForTheResource(int childId,String monType) {
		List<String> toReturn = null;
		if(childId >0) {
			monType = monType == null ? getMonType(childId) : monType;
			if(isFirstLevelResourceType(monType)){
				toReturn = new ArrayList<String>(1);
				toReturn.add(monType);
			}
			else{
				toReturn =  new ArrayList<String>(3);
				boolean hierarchyCompleted = false;
				int i = 1;
				while(!hierarchyCompleted){
					Map<String,Map<Integer,String>> parchildDetails = getParentChildDetails(childId);
					String childtype = parchildDetails.get("CHILD").get(childId);
					// Only the first parent row is used, because getParentChildDetails reads one
					// row.
					Map.Entry<Integer,String> parEntry = parchildDetails.get("PARENT").entrySet().iterator().next();
					final int parId = parEntry.getKey();
					final String parType = parEntry.getValue();
					hierarchyCompleted=isFirstLevelResourceType(parType);
					// Give up with no result if no top-level type is reached within three parent lookups
					if(i++==4){
						hierarchyCompleted=true;
						toReturn = null;
					}else{
						toReturn.add(childtype);
						if(hierarchyCompleted){
							toReturn.add(parType);
						}
					}
					// Moves up one level for the next lookup.
					childId = parId;
				}
			}
		}
		return toReturn;
	}
	/**
	 * Get Monitor type for the RESOURCEID. 
	 */
	private static String getMonType(int resourceId) {
		// Stays null when resourceId is not positive, no row exists, or the query fails.
		String monType = null;
		if(resourceId>0){
			final String query = "select TYPE from  AM_ManagedObject " +  "where RESOURCEID = "+resourceId;
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				if(rs.next()) {
					monType = rs.getString("TYPe") ;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeStatement(rs);
			}
		}
		return monType;
	}
	/**
	 * Builds the attribute-to-chain map from attribute dependency rows, leaving out 'HAI' types. A
	 * type counts as top-level when the left join finds it in AM_ManagedResourceType. Rows whose
	 * parent attribute is not yet resolved are parked in temp (partial chain) and temp1 (parent
	 * ID) and resolved afterwards.
	 */
	private static Map<Integer,List<String>> getAttributesVsRestypesHierarchy(){
		Map<Integer,List<String>> toReturn = new TreeMap<Integer,List<String>>();
		Map<Integer,List<String>> temp = new HashMap<Integer,List<String>>();
		Map<String,Map<Integer,String>> parchildrestypeCalc = new HashMap<String,Map<Integer,String>>();
		Map<Integer,Integer> temp1 = new HashMap<Integer,Integer>();

		String qry = " select child.ATTRIBUTEID CHILID_ATTRID,parent.ATTRIBUTEID PARENT_ATTRID,parent.RESOURCETYPE PARENTRESOURCETYPE,child.RESOURCETYPE CHILDRESOURCETYPE,"
			+ "CASE WHEN (par.RESOURCETYPE is null) THEN 'false' ELSE 'true' END as IS_PAR_TOPLEVEL,CASE WHEN (chi.RESOURCETYPE is null) THEN 'false' "
			+ "ELSE 'true' END as IS_CHILD_TOPLEVEL "
			+ " from AM_ATTRIBUTES parent "
			+ "join AM_ATTRIBUTESDEPENDENCY depen on parent.ATTRIBUTEID=depen.PARENTID "
			+ " join AM_ATTRIBUTES child on child.ATTRIBUTEID=depen.CHILDID "
			+ "left join AM_ManagedResourceType par on par.RESOURCETYPE=parent.RESOURCETYPE "
			+ "left join AM_ManagedResourceType chi on chi.RESOURCETYPE=child.RESOURCETYPE "
			+ "where parent.RESOURCETYPE not in ('HAI') and child.RESOURCETYPE not in ('HAI') ";
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(qry);
			while(rs.next()){
				final int childAttrId = rs.getInt("CHILID_ATTRID");
				final int parentAttrId = rs.getInt("PARENT_ATTRID");
				final String parentResourceType = rs.getString("PARENTRESOURCETYPE");
				final String childResourceType = rs.getString("CHILDRESOURCETYPE");


				final boolean isChildTopLevelResource = "true".equals(rs.getString("IS_CHILD_TOPLEVEL"));
				final boolean isParentTopLevelResource = "true".equals(rs.getString("IS_PAR_TOPLEVEL"));

				// A top-level child type gives a one-entry chain, replacing any earlier entry for
				// that ID.
				if(isChildTopLevelResource){
					List list = new ArrayList(1);
					list.add(childResourceType);
					toReturn.put(childAttrId, list);
				}
				else {
					
					// A later row for a child that is already mapped cuts its chain to its first
					// entry, for example [A, B, T] becomes [A]. getMonitorTypeHierarchy then finds
					// no top-level root and walks the actual resource instead.
					if(toReturn.containsKey(childAttrId)){
						List<String>  list = toReturn.get(childAttrId);
						final String monType = list.get(0);
						list.clear();
						list.add(monType);
						toReturn.put(childAttrId, list);
						continue;
					}
					
					List<String> list = new ArrayList<String>(2);
					list.add(childResourceType);
					// A parent attribute of the same type does not add a duplicate entry.
					if(!childResourceType.equals(parentResourceType)){
						list.add(parentResourceType);
					}
					// A top-level parent completes the chain, for example [Child, Top].
					if(isParentTopLevelResource){
						toReturn.put(childAttrId, list);
					}
					else {
						if(toReturn.containsKey(parentAttrId)){
							if(childResourceType.equals(parentResourceType)) {
								// Both attribute IDs now refer to one list instance.
								toReturn.put(childAttrId, toReturn.get(parentAttrId) );
							}
							else {
								List<String> parList = toReturn.get(parentAttrId);
								List<String> newList = new ArrayList<String>(2);
								newList.addAll(list);
								// Joins the chains without repeating the shared type. For example,
								// [C, P] plus the parent chain [P, T] gives [C, P, T].
								String monType = newList.get(list.size()-1);
								String monType1 = parList.get(0);
								if(monType.equals(monType1)){
									newList.remove(monType);
								}
								newList.addAll(parList);
								toReturn.put(childAttrId, newList);
							}
						}
						else { // parent calc not done yet
							// The parent's chain is not known yet, so this child is kept for the
							// retry passes.
							temp.put(childAttrId, list);
							temp1.put(childAttrId, parentAttrId);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(rs);
		}
		int i = 1;
		int failedSize = temp1.size();
		int newlyFailedSize = 0;
		if(failedSize>0){
			// Repeats passes until one resolves nothing new, so chains several levels deep fill
			// in. Entries that never resolve stay out of the map.
			do{
				failedSize = temp1.size();
				temp1 = retryForTypeHierarchy( toReturn, temp, temp1);
				newlyFailedSize = temp1.size();
			}while(failedSize != newlyFailedSize);
		}
		return toReturn;
	}
	/**
	 * One pass over the waiting entries. Children already in the cache are dropped, and the
	 * entries still waiting are returned. Entries resolved earlier in the same pass can feed later
	 * ones, depending on the order of the HashMap.
	 */
	private static Map<Integer,Integer> retryForTypeHierarchy( Map<Integer,List<String>>  cache,  Map<Integer,List<String>> tempCache,Map<Integer,Integer>  previouslyFailed){
		Map<Integer,Integer>  failed = new HashMap<Integer,Integer> ();
		for ( Map.Entry<Integer, Integer> entry : previouslyFailed.entrySet()) {
			final int parAttrId = entry.getValue();
			final int childAttrId = entry.getKey();
			if(!cache.containsKey(childAttrId)){
				List<String> parList = cache.get(parAttrId);
				if(parList != null && parList.size()>0){
					List<String> list = tempCache.get(childAttrId);
					List<String> newList = new ArrayList<String>(3);
					newList.addAll(list);
					String monType = newList.get(list.size()-1);
					String monType1 = parList.get(0);
					if(monType.equals(monType1)){
						newList.remove(monType);
					}
					newList.addAll(parList);
					cache.put(childAttrId, newList);
				}
				else {
					failed.put(childAttrId, parAttrId);
				}
			}
		}
		return failed;
	}

	private static List<String> getTopLevelResourceytpes(){
		// Refills from the constant array whenever the cache is null or empty. The list from
		// Arrays.asList has a fixed size.
		firstLevelresourceTypes = firstLevelresourceTypes != null && firstLevelresourceTypes.size() != 0 ? firstLevelresourceTypes : Arrays.asList(Constants.resourceTypes_array);
		return firstLevelresourceTypes;

	}

	/**
	 * Returns null for a non-positive ID and an empty map when no row is found or the query fails.
	 * Otherwise it returns a CHILD map and a PARENT map, each with one entry from the first row.
	 */
	private static Map<String,Map<Integer,String>> getParentChildDetails(int resourceId ) {
		Map<String,Map<Integer,String>> map = null;
		if(resourceId > 0) {
			map =  new HashMap<String,Map<Integer,String>>();	
			final String query = "select parent.RESOURCEID PARENTID,parent.TYPE PARENTTYPE,child.RESOURCEID CHILDID,child.TYPE CHILDTYPE "
				+" from  AM_PARENTCHILDMAPPER pc"
				+" join AM_ManagedObject parent on parent.RESOURCEID=pc.PARENTID"
				+" join AM_ManagedObject child on child.RESOURCEID=pc.CHILDID"
				+" where child.RESOURCEID = "+ resourceId ;
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				if(rs.next()) {
					Map<Integer,String> childMap = new HashMap<Integer,String>();
					childMap.put(rs.getInt("CHILDID"), rs.getString("CHILDTYPE"));
					Map<Integer,String> parMap = new HashMap<Integer,String>();
					parMap.put(rs.getInt("PARENTID"), rs.getString("PARENTTYPE"));
					map.put("CHILD", childMap);
					map.put("PARENT", parMap);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeStatement(rs);
			}
		}
		return map;
	}

	private static boolean isFirstLevelResourceType(String resourceType){
		// Uses exact, case-sensitive String equality.
		return  getTopLevelResourceytpes().contains(resourceType);
	}
	private static List<String> getMonitorTypeHierarchyOfAnAttribute(int attrId) {
		// Returns null for attributes that are excluded, unresolved, or have no dependency row.
		return attrVsResTypeHierarchy.get(attrId);
	}

	/**
	 * Returns null outside the MSP edition or for a null request. A positive site ID gives a
	 * one-element list. Otherwise all sites of a positive customer ID are used. A missing or
	 * non-numeric custId parameter ends in the outer catch and returns an empty list.
	 */
	private static List<Integer> getSiteIds(HttpServletRequest request){
		List<Integer> toReturn = null;
		if(EnterpriseUtil.isIt360MSPEdition && request != null) {
			try {
				toReturn = new ArrayList<Integer>();
				int siteId=-1,custId=-1;
				Properties custProp = null,siteProp = null;
				if(request.getSession().getAttribute("custProp")!=null){
					custProp=(Properties)request.getSession().getAttribute("custProp");
					// Takes the value of whichever key the Hashtable enumeration yields first, so
					// only a single-entry Properties gives a predictable ID.
					custId=Integer.parseInt(custProp.getProperty(custProp.keys().nextElement().toString()));
					if(request.getSession().getAttribute("siteProp")!=null){
						siteProp=(Properties)request.getSession().getAttribute("siteProp");
						siteId=Integer.parseInt(siteProp.getProperty(siteProp.keys().nextElement().toString()));
					}
				} else {
					custId=Integer.parseInt(request.getParameter("custId"));
					try {
						// A missing or bad siteId leaves -1, so all of the customer's sites are
						// used.
						siteId=Integer.parseInt(request.getParameter("siteId"));
					}catch(Exception e){
						e.printStackTrace();
					}
				}

				if(siteId > 0) {
					toReturn.add(siteId);
				}
				else if(custId>0){
					String qury="";
					ResultSet rs = null;
					try {
						qury = new StringBuilder("select s.SITEID from CUSTOMERINFO c join SITEINFO s on s.CUSTOMERID=c.CUSTOMERID where c.CUSTOMERID=").append(custId).toString();
						rs = AMConnectionPool.executeQueryStmt(qury);
						while(rs.next()) {
							toReturn.add(rs.getInt("SITEID"));
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}finally{
						AMConnectionPool.closeStatement(rs);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return toReturn;
	}
	
}
