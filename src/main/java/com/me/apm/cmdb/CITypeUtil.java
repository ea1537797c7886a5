/*
 * Derives CMDB configuration item (CI) types for monitor types. getConfigurationItemType builds a
 * UNION ALL SQL query from the HA-side and resource-side query builders, choosing them by the
 * monitor type's HAI flag, and runs it through AMConnectionPool. It turns the first row's child
 * and parent names into CI type names with getCITypeName, overWriteParentCIType and
 * encodeCITypeName. A child-to-parent HA type map is read from the monitor group tables in the
 * static initializer and kept in mgTypeMap once a load succeeds. Two overloads build a MonitorType
 * from a type name or a ConfigurationItemComposite and hand it to the main method.
 */
package com.me.apm.cmdb;

import com.adventnet.appmanager.customfields.SingleMyField;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.object.CITypeAttribute;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.object.ConfigurationItemType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementing HelpDeskConstants lets CITypeField and CITypeOperation be used without
 * qualification.
 */
public class CITypeUtil implements HelpDeskConstants {
	
	    /**
	     * Public, static and not final, so callers may add entries; isMonitorTypeAllowedInCMDB
	     * checks membership with exact, case-sensitive matching.
	     */
	    public static List<String> excludedMonitorTypesFromCMDB = new ArrayList<>();
        /**
         * A monitor type equal to this makes getOtherUnionQueries append the group head row
         * (TYPEID 1).
         */
        public static final String SUB_GROUP = "HAI_SUB";
	    private static Logger logger = Logger.getLogger("CMDB");
	    private static final String OPMANAGER = "OpManager-";
	    private static final String OPSTOR = "OpStor-";
	    private static final String STORAGE_DEVICE = "Storage Device";
	    private static final String SERVER = "Server";
	    private static final String DB_SERVER = "DB Server";
	    /**
	     * Resource group codes. getCITypeName compares them ignoring case, while isITAsset
	     * compares them exactly.
	     */
	    private static final String HAI = "HAI";
	    private static final String SYS = "SYS";
	    private static final String NWD = "NWD";
	    private static final String SAN = "SAN";
	    private static final String DBS = "DBS";
	    private static final String HAI_WEBAPP = "HAI_WEBAPP";
	    private static final String WINDOWS = "Windows";
	    static {
	    	// Runs at class load, so the HA type map is read before the first lookup; a failed
	    	// read is retried on the next call.
	    	excludedMonitorTypesFromCMDB.add("Node");
	    	getMGTypeMap();
	    }
		/**
		 * Function to return CI type name of monitortype
		 * 
		 * @param MonitorType
		 *            monitorType
		 * @return String CI type Name
		 * 
		 *         Function expects the monitor type details from the calling method. SYS types get a "Server" suffix,
		 *         NWD types have the "OpManager-" prefix and the trailing "-..." part stripped, SAN types map to
		 *         "Storage Device", DBS types get a "DB Server" suffix and the HAI type maps to the Monitor Group CI type.
		 * 
		 */
	    public static String getCITypeName(MonitorType monitorType) {
	     
	    	String resGroup = monitorType.getResourceGroup();
	    	String subGrp = monitorType.getSubGroup();
	    	String resTypeDisplayName = monitorType.getMonitorTypeDisplayName();
	    	
	        String toReturn = resTypeDisplayName;
	     
			// If either group is missing, the display name is returned with only the encoding
			// applied.
			if(monitorType != null && resGroup != null && subGrp != null) { 
				
				// isITAsset matches SYS, NWD and SAN only in exact case, so when it is true
				// exactly one of the three inner branches runs.
				if (isITAsset(monitorType)) {
	    			if(resGroup != null && SYS.equalsIgnoreCase(resGroup)){
		    			// The Windows sub group gives "Windows Server" whatever the display name;
		    			// display name "Linux" with another sub group gives "Linux Server".
		    			if(WINDOWS.equalsIgnoreCase(subGrp))
		    				toReturn = new StringBuilder(subGrp).append(" ").append(SERVER).toString();
		    			else  {
		    				toReturn = new StringBuilder(toReturn).append(" ").append(SERVER).toString();
		    			}
		    		}
	    			else if(resGroup != null && NWD.equalsIgnoreCase(resGroup)){
	    				
	    				String extProd = OPMANAGER;
	    				logger.log(Level.INFO, "NWD ci type to be returned {0}", subGrp);
	    				
	    				// The text after "OpManager-" is taken and cut at the last dash. For
	    				// "OpManager-Router-X": index 0 plus 10 gives "Router-X", which has a
	    				// dash, so the result is the text from 10 up to the last dash, "Router".
	    				// "OpManager-Router" has no further dash and also gives "Router".
	    				toReturn = (subGrp.substring(subGrp.indexOf(extProd)+extProd.length()).lastIndexOf("-") != -1)? subGrp.substring(subGrp.indexOf(extProd)+extProd.length(),subGrp.lastIndexOf("-")) : subGrp.substring(subGrp.indexOf(extProd)+extProd.length());
	    			}
	    			else if(resGroup != null && SAN.equalsIgnoreCase(resGroup)){
	    				
	    				logger.log(Level.INFO, "SAN ci type to be returned {0}", subGrp);
	    				toReturn = STORAGE_DEVICE;
	    						
	    			}
					
				}
				else if (DBS.equalsIgnoreCase(resGroup)){
					toReturn = new StringBuilder(toReturn).append(" ").append(DB_SERVER).toString();
				}
				else if (HAI.equalsIgnoreCase(resGroup) && HAI.equalsIgnoreCase(monitorType.getMonitorType())){
					toReturn = getMGCiType();
				}
			}
	    	
	    	
			// Every path passes through encodeCITypeName, so callers always get the renamed,
			// slash-free form.
			return encodeCITypeName(toReturn);
	        
	    }

		/**
		 * Gets Configuration Item Type of monitor type
		 * 
		 * @param MonitorType
		 * @return ConfigurationItemType type
		 */
	    public static ConfigurationItemType getConfigurationItemType(MonitorType monitorType) {
			 ConfigurationItemType toReturn = null;
	    	 
	    	 toReturn = new ConfigurationItemType();
	    	 
	    	 toReturn.setOperation(CITypeOperation.add);
	    	 
	    	 Map<CITypeField, String> ciTypeFields = new HashMap<HelpDeskConstants.CITypeField, String>();
	    	 
	    	 toReturn.setCiTypeFields(ciTypeFields);
	    	 String query =  "";
	    	 
	    	 // Each SELECT in the union returns seven columns in the same order. The names come
	    	 // from the first SELECT, so the column order must match or the getString lookups
	    	 // below read the wrong values.
	    	 if(CMDBBoolean.YES.equals(monitorType.isHAI())) { // Monitor Group
	    		 query = getHaType1Query(monitorType) + " UNION ALL "
	    				 + getHaType2Query(monitorType) 
	    				 + getOtherUnionQueries(monitorType);
	    		 // For the Monitor Group type itself, resource-side rows are added after the
	    		 // HA-side rows.
	    		 if(HAI.equals(monitorType.getMonitorType())) { // query to be added only in case of MG
	    			 query += " UNION ALL " + getMonitortypesQuery(monitorType);
	    		 }
	    	 }
	    	 else if(CMDBBoolean.NO.equals(monitorType.isHAI())) { // Resource
	    		 query = getMonitortypesQuery(monitorType);
	    	 }
	    	 else { // HAI flag not set: query both HA and resource side
	    		 query = getHaType1Query(monitorType) + " UNION ALL "
	    				 + getHaType2Query(monitorType) + "  UNION ALL "
	    				 + getMonitortypesQuery(monitorType) 
	    				 + getOtherUnionQueries(monitorType);
	    	 }
			logger.log(Level.INFO, "CI Type Util query to be executed:{0}",query);

	    	
	    	ResultSet rs = null;
	    	String parent = null;
	    	try {
	    		rs = AMConnectionPool.executeQueryStmt(query);
				// Only the first row is read. The union has no ORDER BY, so when several branches
				// match, the database decides which row comes first.
				if (rs.next()) {
					String child = rs.getString("CHILD");
					parent = rs.getString("PARENT");
					String childResourceGroup = rs.getString("CHILDRESOURCEGROUP");
					String childSubGroup = rs.getString("CHILDSUBGROUP");
					String parentResourceGroup = rs.getString("PARENTRESOURCEGROUP");
					String parentSubGroup = rs.getString("PARENTSUBGROUP");
					// The temporary type keeps the caller's monitor type but takes the row's child
					// group, sub group and name. That way the HAI check in getCITypeName still
					// sees the original type.
					MonitorType temp = new MonitorType(monitorType.getMonitorType());
					temp.setResourceGroup(childResourceGroup);
					temp.setMonitorTypeDisplayName(child);
					temp.setSubGroup(childSubGroup);
					child = getCITypeName(temp);
					ciTypeFields.put(CITypeField.Name, child);
					toReturn.setCiType(child);
					// PARENTMONITORTYPE may be the resource group description when
					// getMonitortypesQuery's COALESCE found no parent resource type.
					MonitorType parentTemp = new MonitorType(rs.getString("PARENTMONITORTYPE"));
					parentTemp.setResourceGroup(parentResourceGroup);
					parentTemp.setSubGroup(parentSubGroup);
					parentTemp.setMonitorTypeDisplayName(parent);
					parent = getCITypeName(parentTemp);

					parent = overWriteParentCIType(parent,temp,parentTemp);

					// A null parent leaves out the Parent field and the PARENTMONITORTYPE
					// attribute, and it causes the custom fields to be added below.
					if (parent != null) {
						ciTypeFields.put(CITypeField.Parent, parent);
						toReturn.setAttribute("PARENTMONITORTYPE", rs.getString("PARENTMONITORTYPE"));
					}
					// The asset flag comes from the child's resource group, not from the caller's
					// monitor type.
					ciTypeFields.put(CITypeField.IsAsset, Boolean.toString(isITAsset(temp)));
					toReturn.setAttribute("MONITORTYPE", monitorType);

				}
				// Used when no row came back or when the child name resolved to empty.
				if (toReturn.getCiType() == null || "".equals(toReturn.getCiType())) {
					ciTypeFields.put(CITypeField.Name, getParentLessCIType(monitorType));
					// This raw type is replaced by the encoded Name at the encoding step below,
					// because Name has just been set.
					toReturn.setCiType(monitorType.getMonitorType());
					ciTypeFields.put(CITypeField.IsAsset, "False");
					toReturn.setAttribute("MONITORTYPE", monitorType);
				}

	    	}
	    	catch(SQLException e) {
				// After a failure no CI type is returned.
				logger.log(Level.WARNING, "Exception occured {0}", e);
				// The finally block still closes the result set before this return completes.
				return null;
	    	}
		  finally{
			  AMConnectionPool.closeStatement(rs);
		  }
	    	
			// Names from getCITypeName are already encoded. Repeating the rename and the slash
			// replacement gives the same text, and the fallback name from getParentLessCIType is
			// encoded only here.
			if (ciTypeFields != null && !ciTypeFields.isEmpty()) {
				if (ciTypeFields.get(CITypeField.Name) != null) {
					String encodedCItype = encodeCITypeName(ciTypeFields.get(CITypeField.Name));
					ciTypeFields.put(CITypeField.Name, encodedCItype);
					toReturn.setCiType(encodedCItype);
				}

				if (ciTypeFields.get(CITypeField.Parent) != null) {
					ciTypeFields.put(CITypeField.Parent, encodeCITypeName(ciTypeFields.get(CITypeField.Parent)));
				}

			}
			// CI types without a parent get each custom field from
			// APMHelpDeskUtil.getCustomFields("-1") as a single-line attribute.
			if (parent==null) {
				List<SingleMyField> singleMyFields = APMHelpDeskUtil.getCustomFields("-1");
				for (SingleMyField singleMyField : singleMyFields) {
					CITypeAttribute attribute = new CITypeAttribute();
					attribute.setAttributeName(FormatUtil.getString(singleMyField.getDisplayName()));
					attribute.setDescription(FormatUtil.getString(singleMyField.getDescription()));
					attribute.setType("single-line");
					toReturn.addCITypeAttribute(attribute);
				}
			}
			logger.log(Level.INFO,"CI Type to be returned {0}", toReturn);



			return toReturn;
	    
	    }

		/**
		 * The parent name from the query is replaced based on the child's group: SYS children
		 * always get parent "Server", and NWD or SAN children get no parent. All other children
		 * keep the name from the query.
		 */
		private static String overWriteParentCIType(String parentCItype, MonitorType childMonitorType, MonitorType parMonitorType) {
			String toReturn = parentCItype;
			if(SYS.equalsIgnoreCase(childMonitorType.getResourceGroup())){
				toReturn = SERVER;
			}else if(NWD.equalsIgnoreCase(childMonitorType.getResourceGroup()) || SAN.equalsIgnoreCase(childMonitorType.getResourceGroup())){
				toReturn = null;
			}
			return toReturn;
		}

	/**
	 * Example: "Datacenter" becomes "Data center", and "A/B" becomes "A B". Both steps run on the
	 * result of FormatUtil.getString.
	 */
	private static String encodeCITypeName(String ciType) {
		        return handleSpecialCharacters(handleOverLappingCItypes(FormatUtil.getString(ciType)));
	}
	/**
	 * Gives the raw monitor type, except that "Servers" (any case) becomes "Server".
	 */
	private static String getParentLessCIType(MonitorType monitorType) {
			String toReturn = monitorType.getMonitorType();
			if("Servers".equalsIgnoreCase(toReturn)) {
				toReturn = SERVER;
			}
	    	return toReturn;
		 
	}
    /**
     * True only for the exact, case-sensitive codes NWD, SAN and SYS. A null group gives false.
     */
    public static boolean isITAsset(MonitorType monitorType) {
    	String resourceGroup = monitorType.getResourceGroup();
    	boolean toReturn= false;
    	
    	toReturn = (NWD.equals(resourceGroup) || SAN.equals(resourceGroup) || SYS.equals(resourceGroup));
    	return toReturn;
    }

        /**
         * Renames three names, ignoring case: "Cluster" becomes "Cluster(s)" and "Web Server"
         * becomes "Web Server(s)". Any other name is returned as it is.
         */
        private static String handleOverLappingCItypes(String ciType) {
		if("Datacenter".equalsIgnoreCase(ciType)){
			ciType = "Data center";
		}else if("Cluster".equalsIgnoreCase(ciType)){
			ciType = "Cluster(s)";
		}else if("Web Server".equalsIgnoreCase(ciType)){
			ciType = "Web Server(s)";
		}

		return ciType;
	}

		/**
		 * Each slash becomes a space. replaceAll treats "/" as a regex, and "/" has no special
		 * meaning there.
		 */
		private static String handleSpecialCharacters(String ciType){
			if (ciType != null ) {
				ciType = ciType.replaceAll("/", " ");
			}
			return ciType;
		}

		/**
		 * Fixed CI type name used for the HAI monitor type.
		 */
		public static String getMGCiType(){
	    	return "Monitor Group";
		 }
	    
	   public static boolean isMonitorTypeAllowedInCMDB(String monitorType){
		   return !excludedMonitorTypesFromCMDB.contains(monitorType);
	   }
	   
	   /**
	    * True only when the HA type's mapped parent is exactly "HAI_WEBAPP". An HA type missing
	    * from the map gives false.
	    */
	   public static boolean isHATypeChildOfWebAppGroup(String haType) {
		   boolean toReturn = false;
			Map<String, String> mgTypeMap = getMGTypeMap(haType);
			if(mgTypeMap != null && mgTypeMap.containsKey(haType)) {
				String parenthatype = mgTypeMap.get(haType);
				toReturn = HAI_WEBAPP.equals(parenthatype);
			}
		   return toReturn;
	   }
	   /**
	    * Maps each child HA type to its parent HA type. It stays null until a load completes
	    * without error.
	    */
	   private static Map<String, String> mgTypeMap;
	   
	   public static Map<String, String>  getMGTypeMap(String haType){
	   	   Map<String, String> toReturn = new HashMap<String,String>(1);
	   	   // The type map is loaded here if it is not loaded yet. The returned map is new
	   	   // and holds at most the one entry.
	   	   Map<String, String> loaded = getMGTypeMap();
	   	   // Looks up the shared map but returns a new map, so callers never get the cached
	   	   // instance from this overload.
	   	   if(loaded.containsKey(haType)) {
	   		   toReturn.put(haType, loaded.get(haType));
	   	   }
	   	   return toReturn;
	   }
	   public static Map<String, String>  getMGTypeMap(){
		   
		   // The map is kept once it loads fully. After a failure the partial result is returned
		   // and the load is tried again on the next call.
		   if(mgTypeMap == null) {
			   Map<String, String> loaded = new HashMap<>();
			   StringBuilder query = new StringBuilder();
			   query.append("select cmgt.TYPE as CHILDHATYPE");
			   query.append(",pmgt.TYPE as PARENTHATYPE");
			   query.append(" from AM_MONITORGROUP_TYPE_MAPPING mgtm");
			   query.append(" join AM_MONITORGROUP_TYPES pmgt on mgtm.PARENTID=pmgt.TYPEID");
			   query.append(" join AM_MONITORGROUP_TYPES cmgt on mgtm.CHILDID=cmgt.TYPEID");
			   // Uses the same filters as getHaType2Query: the root type 1 and self mappings are
			   // excluded, and only child IDs above 1000 are kept.
			   query.append(" and PARENTID!=CHILDID and PARENTID!=1 and  CHILDID!=1 and CHILDID>1000 ");
			   query.append("order by PARENTID,CHILDID");
			   ResultSet rs = null;
			 	try {
			 		rs = AMConnectionPool.executeQueryStmt(query.toString());
					while (rs.next()) {
						// If a child has several parents, later rows overwrite earlier ones.
						// Because of the ORDER BY, the parent with the highest PARENTID is kept.
						loaded.put(rs.getString("CHILDHATYPE"),rs.getString("PARENTHATYPE"));
					}
					mgTypeMap = loaded;
			 	}
			 	catch(Exception e){
					logger.log(Level.WARNING, "Exception occured {0}", e);
					// The partial map is returned without being cached, so mgTypeMap stays null.
					return loaded;
			 	}
				finally{
					AMConnectionPool.closeStatement(rs);
				}
		   }
		   
		   return mgTypeMap;
	   }

		/**
		 * Returns Resource side query
		 * 
		 * @param MonitorType
		 * @return String resouce side query
		 */
	   private static String getMonitortypesQuery(MonitorType monitorType) {
        String type = monitorType.getMonitorType();
        String parentMonitorType = monitorType.getParentMonitorType();
        StringBuilder toReturn = new StringBuilder("");
        // Gives an empty string when the monitor type is null.
        if (type != null) {
        
            // Left joins keep the child row even without a parent. When AM_MONITOR_TYPES gives no
            // parent type, COALESCE uses the resource group description as both the parent type
            // and the parent name. Self-parent mappings are excluded.
            toReturn.append("select child.DISPLAYNAME CHILD ,COALESCE( parent.RESOURCETYPE ,rd.DESCRIPTION) PARENTMONITORTYPE ,COALESCE( parent.DISPLAYNAME ,rd.DESCRIPTION) PARENT,")
                    .append("child.RESOURCEGROUP CHILDRESOURCEGROUP,")
                    .append("child.SUBGROUP CHILDSUBGROUP,")
                    .append("parent.RESOURCEGROUP PARENTRESOURCEGROUP,")
                    .append("parent.SUBGROUP PARENTSUBGROUP ")
                    .append("from AM_ManagedResourceType child ")
                    .append("left join AM_MONITOR_TYPES mt on mt.TYPENAME=child.RESOURCETYPE ").append("and mt.TYPENAME!=mt.PARENTTYPE ")
                    .append("left join AM_ManagedResourceType parent on parent.RESOURCETYPE=mt.PARENTTYPE ")
                    .append("left join AM_RESOURCEGROUP_DESCRIPTION  rd on rd.RESOURCEGROUP=child.RESOURCEGROUP").append(" where child.RESOURCETYPE='")
                    .append(escapeSqlLiteral(type)).append("' ");
            if (parentMonitorType != null) {
                // The parent filter matches either the parent resource type or the resource group
                // description, mirroring the COALESCE fallback.
                toReturn.append(" and (parent.RESOURCETYPE='").append(escapeSqlLiteral(parentMonitorType)).append("' or rd.DESCRIPTION='").append(escapeSqlLiteral(parentMonitorType))
                        .append("') ");
            }
        }
        return toReturn.toString();
    }

		/**
		 * Returns HA side query
		 * 
		 * @param MonitorType
		 * @return String HA side query
		 */
    private static String getHaType2Query(MonitorType monitorType) {
        String type = monitorType.getMonitorType();
        String parentMonitorType = monitorType.getParentMonitorType();
		String haTypeId = monitorType.getHaTypeId();
        StringBuilder toReturn = new StringBuilder("");
        // Sub-level monitor group mappings: the root parent 1 and self mappings are excluded, and
        // only child IDs above 1000 are kept. All group columns are fixed to 'HAI'.
        if (type != null) {
            toReturn.append("select cmgt.DISPLAYNAME CHILD")
				    .append(",pmgt.TYPE  PARENTMONITORTYPE")
                    .append(",pmgt.DISPLAYNAME PARENT")
                    .append(",'HAI' CHILDRESOURCEGROUP")
                    .append(",'HAI' CHILDSUBGROUP")
                    .append(",'HAI' PARENTRESOURCEGROUP ")
                    .append(",'HAI' PARENTSUBGROUP  ")
                    .append(" from AM_MONITORGROUP_TYPE_MAPPING mgtm ")
                    .append("join AM_MONITORGROUP_TYPES pmgt on mgtm.PARENTID=pmgt.TYPEID ")
                    .append("join AM_MONITORGROUP_TYPES cmgt on mgtm.CHILDID=cmgt.TYPEID ")
				    .append("and PARENTID!=CHILDID and PARENTID!=1 and  CHILDID!=1 and CHILDID>1000" )
				    .append(" where cmgt.TYPE='").append(escapeSqlLiteral(type)).append("' ")
				    .toString();
            if (parentMonitorType != null) {
                toReturn.append(" and pmgt.TYPE='").append(escapeSqlLiteral(parentMonitorType)).append("' ");
            }
			// The HA type ID is compared as a quoted literal with cmgt.TYPEID, narrowing the match
			// to one specific group type.
			if (haTypeId != null) {
				toReturn.append(" and cmgt.TYPEID='").append(escapeSqlLiteral(haTypeId)).append("' ");
			}
        }
        return toReturn.toString();
    }
		
		/**
		 * Returns HA side query
		 * 
		 * @param MonitorType
		 * @return String HA side query(High level MG)
		 */
		private static String getHaType1Query(MonitorType monitorType) {
        String type = monitorType.getMonitorType();
        String parentMonitorType = monitorType.getParentMonitorType();
		String haTypeId = monitorType.getHaTypeId();
        StringBuilder toReturn = new StringBuilder("");
        // Top-level monitor group types: the parent is the root type 1 and the child ID is below
        // 1000. This complements getHaType2Query, which takes IDs above 1000.
        if (type != null) {
            toReturn.append("select cmgt.DISPLAYNAME CHILD")
				    .append(",pmgt.TYPE  PARENTMONITORTYPE")
                    .append(",pmgt.DISPLAYNAME PARENT")
				    .append(",'HAI' CHILDRESOURCEGROUP")
                    .append(",'HAI' CHILDSUBGROUP")
                    .append(",'HAI' PARENTRESOURCEGROUP ")
                    .append(",'HAI' PARENTSUBGROUP  ")
                    .append(" from AM_MONITORGROUP_TYPE_MAPPING mgtm ")
                    .append("join AM_MONITORGROUP_TYPES pmgt on mgtm.PARENTID=pmgt.TYPEID ")
                    .append("join AM_MONITORGROUP_TYPES cmgt on mgtm.CHILDID=cmgt.TYPEID ")
				    .append("and PARENTID=1 and  CHILDID!=1 and CHILDID<1000")
				    .append(" where cmgt.TYPE='").append(escapeSqlLiteral(type)).append("' ");
            if (parentMonitorType != null) {
                toReturn.append(" and pmgt.TYPE='").append(escapeSqlLiteral(parentMonitorType)).append("' ");
            }
			if (haTypeId != null) {
				toReturn.append(" and cmgt.TYPEID='").append(escapeSqlLiteral(haTypeId)).append("' ");
			}
        }
        return toReturn.toString();
    }
				
		/**
		 * Returns other union queries.
		 * For the sub group type, adds the group head (TYPEID=1) as a row parented by its resource type.
		 * 
		 * @param MonitorType
		 * 
		 * @return String String appended with other union queries
		 */
	   private static String getOtherUnionQueries(MonitorType monitorType){
		   String toReturn = "";
		   String type = monitorType.getMonitorType();
		   	// For other types this adds nothing. The text starts with " UNION ALL ", so the caller
		   	// appends it directly.
		   	if(SUB_GROUP.equals(type)) {
		   		toReturn = " UNION ALL select child.DISPLAYNAME, parent.RESOURCETYPE PARENTMONITORTYPE ,parent.DISPLAYNAME PARENT,'HAI' CHILDRESOURCEGROUP"
		   				+",'HAI' CHILDSUBGROUP,'HAI' PARENTRESOURCEGROUP ,'HAI' PARENTSUBGROUP "
						+"from AM_MONITORGROUP_TYPES child join AM_ManagedResourceType parent on parent.RESOURCETYPE=child .TYPE where TYPEID=1 ";
		   	}
		   	return toReturn;
	   }

	   // Doubles single quotes so a value can be placed inside a quoted SQL literal
	   private static String escapeSqlLiteral(String value) {
		   // Example: a'b becomes a''b. A null value stays null.
		   return value == null ? null : value.replace("'", "''");
	   }
	   
	   public static ConfigurationItemType getConfigurationItemType(String monType) {
	       // Only the type name is set; the parent type, groups and HA type ID stay as the
	       // MonitorType constructor leaves them.
	       MonitorType monitorType = new MonitorType(monType);
		   return getConfigurationItemType(monitorType);
	   }
	       
	        public static ConfigurationItemType getConfigurationItemType(ConfigurationItemComposite ciComposite) {
			    ConfigurationItemType toReturn = null;
			    // A null composite gives null. Each attribute is cast to String, so a value of
			    // another type throws ClassCastException.
			    if(ciComposite != null) {
				        MonitorType monitorType = new MonitorType((String)ciComposite.getAttribute("MONITORTYPE"));
				        monitorType.setParentMonitorType(ciComposite.getAttribute("PARENTMONITORTYPE")!=null ? (String)ciComposite.getAttribute("PARENTMONITORTYPE") : null);
				        monitorType.setResourceGroup(ciComposite.getAttribute("RESOURCEGROUP")!=null ? (String)ciComposite.getAttribute("RESOURCEGROUP"): null);
				        monitorType.setSubGroup(ciComposite.getAttribute("SUBGROUP")!=null ? (String)ciComposite.getAttribute("SUBGROUP"): null);
				        monitorType.setHaTypeId(ciComposite.getAttribute("HATYPEID") != null ? (String) ciComposite.getAttribute("HATYPEID") : null);
				        return getConfigurationItemType(monitorType);
				}
			    return toReturn;
			}
	        
	      
}
