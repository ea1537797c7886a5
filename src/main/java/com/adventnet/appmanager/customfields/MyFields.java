/*
 * Stores and reads custom field values for monitored resources, and builds SQL fragments, tag
 * lists and resource id lists from them, all through string-built queries run on AMConnectionPool.
 * An instance covers one resource and one data table: after setResourceid and setDataTable,
 * getFieldsFromParentIfEmpty calls getEntityRelatedDetails, builds fieldList from
 * AM_MYFIELDS_METADATA, then calls getFieldListFromDB for the resource and, when needed, its
 * ancestors. fieldList, userList and associatedLabelList only grow, so a fresh instance is used
 * per resource and table. The write methods reuse the same fieldList to form update or insert
 * statements, and on an admin server they queue AM_CUSTOMFIELDS_MASSYNCH_DETAILS rows and start
 * CustomFieldsSynchThread.
 */
package com.adventnet.appmanager.customfields;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.jmx.JDK15Util;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.utilities.stringutils.StrUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

@SuppressWarnings("unchecked")
public class MyFields {

	/**
	 * Tables whose field values sit in a row keyed directly by the resource's RESOURCEID, the way
	 * setFieldListToDB reads and writes them, unlike the entity tables that are reached through
	 * AM_MYFIELDS_ENTITYDATA.
	 */
	public static String flatFieldTables[] = {"AM_MYFIELDS_LABELDATA","AM_MYFIELDS_SYSTEMDATA","AM_MYFIELDS_USERDATA"};
	/**
	 * Tables holding shared entity rows (users, locations) that resources point to through
	 * AM_MYFIELDS_ENTITYDATA.VALUEID instead of owning a row themselves.
	 */
	public static String entityFieldTables[] = {"AM_UserPasswordTable","AM_MYFIELDS_LOCATION"};
	/**
	 * Set by getEntityRelatedDetails when the data table has an entitySelect field with an
	 * IDCOLUMN; it switches reads and writes from the flat RESOURCEID row to the
	 * AM_MYFIELDS_ENTITYDATA link.
	 */
	private boolean isEntity=false;
	/**
	 * The resource whose values are queried; getFieldsFromParentIfEmpty temporarily points it at
	 * each ancestor and restores the original before returning, including on exception.
	 */
	private String resourceid;
	private String entityName;
	/**
	 * Name of the table this instance reads and writes; it is concatenated into nearly every
	 * query, so it must be set before any database method runs.
	 */
	private String dataTable;
	/**
	 * One SingleMyField per enabled metadata row in FIELDID order; getFieldListFromDB assigns
	 * result columns to these entries by position, so the list order must match the column list it
	 * builds.
	 */
	private ArrayList<SingleMyField> fieldList = new ArrayList<SingleMyField>();
	/**
	 * One entry per user, each list laid out as username, email, user id, role, inherit flag, host
	 * name, admin-server flag and restricted-admin value; addUserList reads positions 0 and 4.
	 */
	private ArrayList<ArrayList<String>> userList = new ArrayList<ArrayList<String>>();
	/**
	 * Display labels matched for label data across the resource and its ancestors; labels found on
	 * an ancestor carry a trailing " *".
	 */
	private ArrayList<String> associatedLabelList = new ArrayList<String>();
	/**
	 * Key value of the referenced entity row; getFieldListFromDB fills it from the first result
	 * column when the entity is reached through the resource, and the write and delete methods use
	 * it as the row key.
	 */
	private String entityValueId;
	/**
	 * IDCOLUMN from AM_MYFIELDS_ENTITY_METADATA, the column that identifies entity rows in the
	 * data table.
	 */
	private String entityPrimaryKey;
	/**
	 * Turns true once any candidate resource returned a row; for flat tables it stops the ancestor
	 * walk at the first resource that has values.
	 */
	private boolean gotFields;
        /**
         * Stored by getCustomFields from the result of getFieldsFromParentIfEmpty; the instance
         * methods shown here do not read it.
         */
        private boolean fromParent;
        
// fields type
        public static int multipleSelect = 0;
        /**
         * Codes stored in AM_MYFIELDS_METADATA.FIELDTYPE; the queries splice these values in
         * directly, so changing one changes which rows every filter selects.
         */
        public static int textbox = 1;
        public static int listbox = 2;
        public static int textarea = 3;
        public static int entityValues = 4;
        public static int entitySelect = 5;
        /**
         * All tables getSelectedFieldsFromParentIfEmpty walks, in this order; the call for the
         * first table fills the shared ancestor list that the rest reuse.
         */
        public static String[] customFieldDataTables = {"AM_MYFIELDS_LABELDATA","AM_MYFIELDS_SYSTEMDATA","AM_MYFIELDS_USERDATA","AM_MYFIELDS_LOCATION","AM_UserPasswordTable"};
        /**
         * Same tables without the user table, walked by getCustomFields; the label table must stay
         * first because getCustomFields checks fieldGroups.size() == 1 to recognise it.
         */
        public static String[] myfieldDataTables = {"AM_MYFIELDS_LABELDATA","AM_MYFIELDS_SYSTEMDATA","AM_MYFIELDS_USERDATA","AM_MYFIELDS_LOCATION"};
        public static String[] userDataTables = {"AM_UserPasswordTable"};
        /**
         * Holds the string "false" by default; only its getter and setter touch it here.
         */
        private String allowML= "false";
		
	 public String getAllowML() {
		return allowML;
	}


	public void setAllowML(String allowML) {
		this.allowML = allowML;
	}

         public boolean isFromParent() {
            return fromParent;
        }

        public void setFromParent(boolean parent) {
            this.fromParent = parent;
        }
        
        public boolean isGotFields() {
            return gotFields;
        }

        public void setGotFields(boolean gotFields) {
            this.gotFields = gotFields;
        }
        
        public String getEntityPrimaryKey() {
            return entityPrimaryKey;
        }

        public void setEntityPrimaryKey(String entityPrimaryKey) {
            this.entityPrimaryKey = entityPrimaryKey;
        }

       /**
        * get the id of the entity,which is given from the parent
        */
        public String getEntityValueId() {
            return entityValueId;
        }

        /**
         * set the id of the entity , which is given by the parent
         * @param entityValueId
         */
        public void setEntityValueId(String entityValueId) {
            this.entityValueId = entityValueId;
        }
        
	public String getResourceid() {
		return resourceid;
	}
	
	public void setResourceid(String resourceid) {
		this.resourceid = resourceid;
	}
	
	public String getEntityName() {
		return entityName;
	}
	
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
	
	public String getDataTable() {
		return dataTable;
	}
	
	public void setDataTable(String dataTable) {
		this.dataTable = dataTable;
	}
	
	public boolean isEntity() {
		return isEntity;
	}
	
	public void setEntity(boolean isEntity) {
		this.isEntity = isEntity;
	}
	
	public ArrayList<SingleMyField> getFieldList() {
		return fieldList;
	}
	
	public void setFieldList(ArrayList<SingleMyField> fieldList) {
		this.fieldList = fieldList;
	}
	
	public void addField(SingleMyField field){
            fieldList.add(field);
        }
	
	/**
	 * Merges by username (position 0) so a user reached from both the resource and a group yields
	 * one entry. An existing entry whose inherit flag is "monitor" is kept as is; otherwise its
	 * flag is replaced by the new entry's. Example: user u1 added first with "hai" from a group
	 * and then with "monitor" from the resource ends with "monitor"; in the reverse order the
	 * "monitor" entry stays.
	 */
	public void addUserList(ArrayList<String> user) {
           // hold single record  of each user even if he has monitor and hai role
        if (userList.size() > 0) {
            for (int i = 0; i < userList.size(); i++) {
                ArrayList<String> list = userList.get(i);
                if (list.get(0).equals(user.get(0))) {
                    String inherit = list.get(4);
                    if (inherit.equals("monitor")) {
                        return;
                    } else {
                        list.set(4, user.get(4));
                        return;
                    }
                }
            }
            userList.add(user);
        } else {
            userList.add(user);
        }

        }

	/**
	 * Appends one label; getFieldListFromDB calls it only after checking that the label is not
	 * already present.
	 */
	public void setAssociatedLabelList (String label) {
            associatedLabelList.add(label);
        }

	public ArrayList<String> getAssociatedLabelList() {
            return associatedLabelList;
	}

	public ArrayList<ArrayList<String>> getUserList() {
            return userList;
	}

	/**
	 * get the entity primary key of the datatable
	 * and also set the entity name if it is a location or user .
	 */
	
	public boolean getEntityRelatedDetails() {
		// Looks up the IDCOLUMN of an entitySelect field defined for this data table: a row makes
		// the table an entity table and records its key column, no row marks it flat. The entity
		// name resource key is then chosen from the table name, and any other table gets the
		// literal "Field Group". The result is true on every path, including when the query
		// throws.
		ResultSet rs=null;
		try {
			rs=AMConnectionPool.executeQueryStmt("select IDCOLUMN from AM_MYFIELDS_ENTITY_METADATA inner join AM_MYFIELDS_METADATA on AM_MYFIELDS_ENTITY_METADATA.FIELDID=AM_MYFIELDS_METADATA.FIELDID where DATATABLE ='"+getDataTable()+"'  and AM_MYFIELDS_METADATA.FIELDTYPE="+entitySelect);					
			if(rs.next()) {
				setEntityPrimaryKey(rs.getString("IDCOLUMN")); 
				setEntity(true);
			}
			else {
				setEntity(false);
			}
			// Runs whether or not the metadata row was found, so the name depends only on the
			// table.
			if(getDataTable().equals("AM_MYFIELDS_LOCATION")) {
				setEntityName("am.myfield.location.entity");
			}
			else if(getDataTable().equals("AM_UserPasswordTable")) {
				setEntityName("am.myfield.user.entity");
			}
			else {
				setEntityName("Field Group");
                            }
		}
		catch(Exception ex) {
			ex.printStackTrace();
                        return true;
		}
                finally {
                    if (rs != null) {
                        AMConnectionPool.closeStatement(rs);
                    }
                }
		return true;
	}
	
	
	
	/**
	 * To populate flat field columns for alarm filtering option
	 */
	public static ArrayList<Properties> getCustomFieldforAlarms() {
             // Gathers one Properties per enabled list or multi-select flat field and each of its
             // template values, ordered by FIELDID. Keys: label holds the column alias, value and
             // displayname are passed through FormatUtil.getString, fieldid and valueid are stored
             // raw.
             ArrayList<Properties> alarmFilter = new ArrayList<Properties>();
            ResultSet rs = null;
            try {
                rs =AMConnectionPool.executeQueryStmt("select AM_MYFIELDS_METADATA.DISPLAYNAME,AM_MYFIELDS_METADATA.ALIASNAME,AM_MYFIELDS_TEMPLATEDATA.FIELDID,AM_MYFIELDS_TEMPLATEDATA.VALUEID,AM_MYFIELDS_TEMPLATEDATA.VALUE from AM_MYFIELDS_METADATA left outer join AM_MYFIELDS_TEMPLATEDATA on AM_MYFIELDS_METADATA.FIELDID=AM_MYFIELDS_TEMPLATEDATA.FIELDID where (DATATABLE='AM_MYFIELDS_SYSTEMDATA' or DATATABLE='AM_MYFIELDS_LABELDATA' or DATATABLE='AM_MYFIELDS_USERDATA') and (FIELDTYPE="+listbox+" or FIELDTYPE="+multipleSelect+") and ENABLED=1 order by FIELDID");
                while(rs.next()) {
                    Properties prop = new Properties();
                    prop.setProperty("label", rs.getString("ALIASNAME"));
                    prop.setProperty("value", FormatUtil.getString(rs.getString("VALUE")));
                    prop.setProperty("fieldid", rs.getString("FIELDID"));
                    prop.setProperty("valueid", rs.getString("VALUEID"));
                    prop.setProperty("displayname",FormatUtil.getString(rs.getString("DISPLAYNAME")));
                    alarmFilter.add(prop);
                }
        }catch(Exception ex) {
            ex.printStackTrace();
            return alarmFilter;
        }
        finally {
            if(rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return alarmFilter; 
    }
	public static String dollarTagMessage(){
		// With executeactions true and no request, getDollarTags returns every enabled flat field
		// plus the location and user entries, so the message lists all of them. Example: labels
		// Urgency and City give " $Urgency $City".
		ArrayList<Properties> tags = getDollarTags(true,"All",null,false); 
		StringBuilder dollar = new StringBuilder();
		for(int i=0;i<tags.size();i++){
			Properties prop = tags.get(i);
			dollar.append(" $"+prop.getProperty("label"));
		}
		return dollar.toString();
	}

	/**
	 * Maps a report attribute name, ignoring case, to a resource type code; any name not listed
	 * keeps the default "All". Example: "MEM" matches "mem" and gives "SYS"; "sapdisk" gives
	 * "SAP".
	 */
	public static String getAttributeResource(String attribute){
		String restype = "All";
			if("operationExecutionTime".equalsIgnoreCase(attribute)){
				restype = "URL";
			}else if("webappthroughput".equalsIgnoreCase(attribute) || "throughput".equalsIgnoreCase(attribute)){
					restype = "APP";
			}else if("connectionTime".equalsIgnoreCase(attribute) || "buffer".equalsIgnoreCase(attribute) || "cache".equalsIgnoreCase(attribute)){
					restype = "DBS";
			}else if("cpuid".equalsIgnoreCase(attribute) || "mem".equalsIgnoreCase(attribute) || "disk".equalsIgnoreCase(attribute)) {
					restype = "SYS";
                        }else if("jdkcpuid".equalsIgnoreCase(attribute) || "memmb".equalsIgnoreCase(attribute)) {
                        	 restype = "TM";
		         }else if("sapcpu".equalsIgnoreCase(attribute) || "sapmemory".equalsIgnoreCase(attribute) || "sapdisk".equalsIgnoreCase(attribute) || "sappagein".equalsIgnoreCase(attribute) || "sappageout".equalsIgnoreCase(attribute)){
					restype = "SAP";
			}else if("sutilization".equalsIgnoreCase(attribute) || "butilization".equalsIgnoreCase(attribute)){
					restype = "SAP";
			}else if("sapferestime".equalsIgnoreCase(attribute)){
				restype = "SAP";
			}else if("sapenqreq".equalsIgnoreCase(attribute)){
				restype = "SAP";
			}
		return restype;
	}
        /**
         * Returns the tags of the flat fields and the location and user entities.
         * @param executeactions true- returns all enabled flat fields along with the location and user tags
         * @param resourceType all resourcetype,application server etc... If the resourcetype is provided then the flat field and entity datatable  values of that particular resourcetype alone will be returned.
         */
        public static ArrayList<Properties> getDollarTags(boolean executeactions,String resourceType,HttpServletRequest request,boolean isscheduleReport,boolean isAttributeReport,String resourceGroup) {

        // Builds the tag list in stages: flat fields first, then location and user entities. In
        // executeactions mode it returns right after the flat fields plus fixed location and user
        // entries; otherwise each field is kept only if a resource of the requested type holds one
        // of its values, directly or by sitting inside a group that holds it.
        ResultSet defaultFieldRs = null;
        ArrayList<Properties> availTags = new ArrayList<Properties>();
        // The TreeMap keeps field ids ascending, so flat tags come out in FIELDID order.
        Map<Integer, String> data = new TreeMap<Integer, String>();    
        // Privileged users get no user entity tag below; without a request this stays false.
        boolean isPrivilegedUser = false;
        if(request !=null){
            isPrivilegedUser = Constants.isPrivilegedUser(request);
        }
        Properties dataProps;

        try{

            // Default: enabled list and multi-select flat fields that have at least one template
            // value.
            String flatfieldQuery="select AM_MYFIELDS_METADATA.FIELDID,DISPLAYNAME,ALIASNAME from AM_MYFIELDS_METADATA  where DATATABLE in ('AM_MYFIELDS_LABELDATA','AM_MYFIELDS_SYSTEMDATA','AM_MYFIELDS_USERDATA')  and FIELDTYPE in ("+listbox+","+multipleSelect+") and ENABLED = 1 and AM_MYFIELDS_METADATA.FIELDID in (select distinct FIELDID from AM_MYFIELDS_TEMPLATEDATA) order by FIELDID";

            if(executeactions) {
		// Bulk assignment keeps the list and multi-select restriction but drops the template-value
		// requirement; other executeactions calls take every enabled flat field of any type.
		if ((request!=null) && ("true".equalsIgnoreCase((String) request.getAttribute("bulkassign")))) {
			flatfieldQuery="select FIELDID,DISPLAYNAME,ALIASNAME from AM_MYFIELDS_METADATA where DATATABLE in ('AM_MYFIELDS_LABELDATA','AM_MYFIELDS_SYSTEMDATA','AM_MYFIELDS_USERDATA') and ENABLED = 1 and FIELDTYPE in ("+listbox+","+multipleSelect+") order by FIELDID";
		}else
			flatfieldQuery="select FIELDID,DISPLAYNAME,ALIASNAME from AM_MYFIELDS_METADATA where DATATABLE in ('AM_MYFIELDS_LABELDATA','AM_MYFIELDS_SYSTEMDATA','AM_MYFIELDS_USERDATA') and ENABLED = 1 order by FIELDID";
            }
	    defaultFieldRs=AMConnectionPool.executeQueryStmt(flatfieldQuery);
            // executeactions mode ignores resourceType, returns all matched fields, then appends
            // the location entry (field id 221, alias LOCATION_NAME) and the user entry (201,
            // USERNAME) unconditionally.
            if(executeactions) {
                try
                {
                    while(defaultFieldRs.next())
                    {
                        dataProps = new Properties();
                        String name=FormatUtil.getString(defaultFieldRs.getString("DISPLAYNAME"));
                        dataProps.setProperty("label",name);
                        dataProps.setProperty("value",name);
                        dataProps.setProperty("fieldid", defaultFieldRs.getString("FIELDID"));
                        dataProps.setProperty("labelalias", defaultFieldRs.getString("ALIASNAME"));
                        availTags.add(dataProps);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                finally {
                    if (defaultFieldRs != null) {
                        AMConnectionPool.closeStatement(defaultFieldRs);
                    }
                }
                //adding location and user name here  
                dataProps = new Properties();
                dataProps.setProperty("label",FormatUtil.getString("am.myfield.location.entity"));
                dataProps.setProperty("value",FormatUtil.getString("am.myfield.location.entity"));
                dataProps.setProperty("fieldid", "221");
                dataProps.setProperty("labelalias", "LOCATION_NAME");
                availTags.add(dataProps);
                dataProps = new Properties();
                dataProps.setProperty("label",FormatUtil.getString("am.myfield.user.entity"));
                dataProps.setProperty("value",FormatUtil.getString("am.myfield.user.entity"));
                dataProps.setProperty("fieldid", "201");
                dataProps.setProperty("labelalias", "USERNAME");
                availTags.add(dataProps);
                return availTags;
            }
            // Outside executeactions only the id-to-alias pairs are kept; each is checked against
            // resources below.
            while(defaultFieldRs.next())
            {                    
                data.put(defaultFieldRs.getInt("FIELDID"), defaultFieldRs.getString("ALIASNAME"));
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            AMConnectionPool.closeStatement(defaultFieldRs);
        }
        boolean isUser = false;
        boolean isLocation = false;
        String resourceTypeCondition = "";
        String attributeTable = "";
        String datatable=null;
        // A specific resourceType restricts by SUBGROUP; for schedule reports the condition is
        // replaced by a RESOURCETYPE match on the same value.
        if(!"All".equalsIgnoreCase(resourceType)){
            resourceTypeCondition = " and AM_ManagedResourceType.SUBGROUP in ('"+resourceType+"')";
        }
        if(isscheduleReport){
            resourceTypeCondition = " and AM_ManagedResourceType.RESOURCETYPE in ('"+resourceType+"')";
        }
        ResultSet customfieldRs=null;
            //flat fields
        Iterator it = data.keySet().iterator();
        //AM_MYFIELDS_USERDATA,AM_MYFIELDS_SYSTEMDATA,AM_MYFIELDS_LABELDATA
        while(it.hasNext()){

            int fieldid = (Integer)it.next();
            String aliasname = data.get(fieldid);

            // The data table is chosen from the alias prefix. Example: SYSTEMDATA_URGENCY gives
            // AM_MYFIELDS_SYSTEMDATA, USERDATA_12 gives AM_MYFIELDS_USERDATA, and any other alias
            // gives AM_MYFIELDS_LABELDATA.
            if(aliasname.indexOf("USERDATA_") != -1) {
                datatable = "AM_MYFIELDS_USERDATA";
            } else if(aliasname.indexOf("SYSTEMDATA_") != -1) {
                datatable = "AM_MYFIELDS_SYSTEMDATA";
            } else {
                datatable = "AM_MYFIELDS_LABELDATA";
            }

            // Finds the field's display name on any resource of the wanted type whose column
            // points at one of the field's template values; a hit means the tag applies.
            String customfieldquery = "select AM_MYFIELDS_METADATA.DISPLAYNAME from AM_ManagedObject,AM_MYFIELDS_METADATA, "+datatable +", AM_MYFIELDS_TEMPLATEDATA,AM_ManagedResourceType"+attributeTable+" where AM_ManagedObject.RESOURCEID="+datatable+".RESOURCEID and AM_MYFIELDS_TEMPLATEDATA.VALUEID="+datatable+"."+aliasname+" and AM_MYFIELDS_TEMPLATEDATA.FIELDID=AM_MYFIELDS_METADATA.FIELDID and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_MYFIELDS_TEMPLATEDATA.FIELDID="+fieldid +resourceTypeCondition;

            // Attribute reports for one resource group instead look for groups holding the value
            // whose children are in that RESOURCEGROUP. attributeTable keeps the two extra tables
            // for all later iterations and for the entity query further down.
            if(isAttributeReport && !"All".equalsIgnoreCase(resourceGroup)) {
                String attributeCondition = " and AM_HOLISTICAPPLICATION.HAID="+datatable+".RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedResourceType.RESOURCEGROUP='"+resourceGroup+"'";
                attributeTable = ",AM_HOLISTICAPPLICATION,AM_PARENTCHILDMAPPER";
                customfieldquery = "select AM_MYFIELDS_METADATA.DISPLAYNAME from AM_ManagedObject,AM_MYFIELDS_METADATA, "+datatable +", AM_MYFIELDS_TEMPLATEDATA,AM_ManagedResourceType"+attributeTable+" where AM_MYFIELDS_TEMPLATEDATA.VALUEID="+datatable+"."+aliasname+" and AM_MYFIELDS_TEMPLATEDATA.FIELDID=AM_MYFIELDS_METADATA.FIELDID and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_MYFIELDS_TEMPLATEDATA.FIELDID="+fieldid +attributeCondition;
            }

            // Only existence matters, so the query is cut to its first row.
            String query = DBQueryUtil.getTopNValues(customfieldquery, 1);
            try
            {
                customfieldRs=AMConnectionPool.executeQueryStmt(query);
                if(customfieldRs.next()){
                    dataProps = new Properties();
                    String name = FormatUtil.getString(customfieldRs.getString("DISPLAYNAME"));
                    dataProps.setProperty("label",name);
                    dataProps.setProperty("value",name);
                    dataProps.setProperty("fieldid", fieldid+"");
                    dataProps.setProperty("labelalias", aliasname);
                    availTags.add(dataProps);	
                }
                else { 
                    // No direct holder: for a concrete type other than HAI, check whether the
                    // value is held by a group that has a descendant of that type.
                    if(!"ALL".equalsIgnoreCase(resourceType) && !"HAI".equalsIgnoreCase(resourceType) ) {
                        String name = null;
                        Vector<String> childIds= new Vector<String>();
                        ArrayList<String> resIdList = new ArrayList<String>();
                        // The empty result set is closed before the variable is reused for the
                        // group query.
                        AMConnectionPool.closeStatement(customfieldRs);
                        try {
                        // Collects every group (TYPE HAI) holding a value of this field; name ends
                        // up as the display name from the last row read.
                        customfieldRs=AMConnectionPool.executeQueryStmt("select AM_ManagedObject.RESOURCEID,AM_MYFIELDS_METADATA.DISPLAYNAME from AM_ManagedObject,AM_MYFIELDS_METADATA, "+datatable +", AM_MYFIELDS_TEMPLATEDATA where AM_ManagedObject.RESOURCEID="+datatable+".RESOURCEID and AM_MYFIELDS_TEMPLATEDATA.VALUEID="+datatable+"."+aliasname+" and AM_MYFIELDS_TEMPLATEDATA.FIELDID=AM_MYFIELDS_METADATA.FIELDID and AM_ManagedObject.TYPE='HAI' and AM_MYFIELDS_TEMPLATEDATA.FIELDID="+fieldid);
                            while(customfieldRs.next()){
                                resIdList.add(customfieldRs.getString("RESOURCEID"));
				name = FormatUtil.getString(customfieldRs.getString("DISPLAYNAME"));
			    }

			} catch(Exception e1) {
			    e1.printStackTrace();
			} finally {
			    AMConnectionPool.closeStatement(customfieldRs);
			}

			// getAllChildMapper adds each group's descendants to childIds, which the next query
			// filters by resource type.
			for(String resId : resIdList) {
			    ParentChildRelationalUtil.getAllChildMapper(childIds,resId);
			}
			ResultSet moRs = null;

			try {
			    moRs = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and "+DBUtil.getCondition("AM_ManagedObject.RESOURCEID",childIds) +" "+resourceTypeCondition);
			    if (moRs.next()) {
			    dataProps = new Properties();
			    dataProps.setProperty("label",name);
			    dataProps.setProperty("value",name);
			    dataProps.setProperty("fieldid", fieldid+"");
			    dataProps.setProperty("labelalias", aliasname);
			    availTags.add(dataProps);	
			}

                      }catch(Exception e) {
			   	e.printStackTrace();
			    } finally {
			    	AMConnectionPool.closeStatement(moRs);
			    }

                    } 
                } 
            }catch(Exception e){
                e.printStackTrace();
            }
            finally {
                AMConnectionPool.closeStatement(customfieldRs);
            }

        }
        // User data ,Location data

        String filterCondition = "select distinct DATATABLE from AM_MYFIELDS_ENTITYDATA, AM_ManagedObject,AM_ManagedResourceType"+attributeTable+" where AM_MYFIELDS_ENTITYDATA.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE "+resourceTypeCondition;
		if(executeactions){
			// In executeactions mode the IN list is the two entity table names themselves.
			filterCondition = "'AM_UserPasswordTable','AM_MYFIELDS_LOCATION'";
		}
        // For attribute reports of one group, an entity table counts when a group linked to it has
        // children in that RESOURCEGROUP.
        if(isAttributeReport && !"All".equalsIgnoreCase(resourceGroup)) {
            filterCondition = "select distinct DATATABLE from AM_MYFIELDS_ENTITYDATA, AM_ManagedObject,AM_ManagedResourceType"+attributeTable+" where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE  and AM_HOLISTICAPPLICATION.HAID=AM_MYFIELDS_ENTITYDATA.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedResourceType.RESOURCEGROUP='"+resourceGroup+"'";
        }
 
        ResultSet locationRs=null;
        try
        {
            // The CASE turns the table name into the location or user resource key, later passed
            // through FormatUtil.getString; only entitySelect fields of the listed tables are
            // returned.
            locationRs=AMConnectionPool.executeQueryStmt("select FIELDID, case when DATATABLE ='AM_MYFIELDS_LOCATION' then 'am.myfield.location.entity' else 'am.myfield.user.entity' end as DISPLAYNAME ,ALIASNAME from AM_MYFIELDS_METADATA where DATATABLE in ("+filterCondition+") and fieldtype="+entitySelect);
            while(locationRs.next())
            {
                dataProps = new Properties();
                String name = FormatUtil.getString(locationRs.getString("DISPLAYNAME"));
                // Compared against the untranslated key from the CASE, so the check does not
                // depend on the translated text.
                if("am.myfield.user.entity".equalsIgnoreCase(locationRs.getString("DISPLAYNAME")) && isPrivilegedUser){
                    continue;
                }
                dataProps.setProperty("label",name);
                dataProps.setProperty("value",name);
                dataProps.setProperty("fieldid", locationRs.getString("FIELDID"));
                dataProps.setProperty("labelalias", locationRs.getString("ALIASNAME"));
                // Records which entity tags were added directly so the inherited checks below do
                // not add them a second time.
                if(locationRs.getString("ALIASNAME").equals("USERNAME")) {
	                isUser = true;
        	 	}
                else {
                        isLocation = true;
                }
                availTags.add(dataProps);
            } 
        }catch (Exception e){
            e.printStackTrace(); 
        }
        finally {
            AMConnectionPool.closeStatement(locationRs);
        }
        // For a concrete non-group type, entity tags not yet present are still added when a group
        // linked to that entity has a descendant of the type.
        if(!"All".equalsIgnoreCase(resourceType) && !"HAI".equalsIgnoreCase(resourceType)){
            if(!isUser){
                // User Entity
                ResultSet userRs = null;
                Vector<String> userresids= new Vector<String>();
                ArrayList<String> resIdsList = new ArrayList<String>();
                try {
                    // Groups linked to a user entity; their descendants are collected next.
                    String userquery = "select AM_MYFIELDS_ENTITYDATA.RESOURCEID from AM_ManagedObject,AM_MYFIELDS_ENTITYDATA where AM_ManagedObject.RESOURCEID=AM_MYFIELDS_ENTITYDATA.RESOURCEID and AM_ManagedObject.TYPE = 'HAI' and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_UserPasswordTable'";
                    userRs=AMConnectionPool.executeQueryStmt(userquery);
                    while(userRs.next()) {
                        resIdsList.add(userRs.getString("RESOURCEID")); 
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeStatement(userRs);
                } 
                for(String resId : resIdsList) {
                    ParentChildRelationalUtil.getAllChildMapper(userresids,resId);
                }
                ResultSet resIdRs = null;
                try {
                    // The user tag is withheld from privileged users, matching the filter in the
                    // entity loop.
                    if(!isPrivilegedUser) {
                        resIdRs = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and "+DBUtil.getCondition("AM_ManagedObject.RESOURCEID",userresids) +" "+resourceTypeCondition);
                        if (resIdRs.next()) {
                            dataProps = new Properties();
                            dataProps.setProperty("label",FormatUtil.getString("am.myfield.user.entity"));
                            dataProps.setProperty("value",FormatUtil.getString("am.myfield.user.entity"));
                            dataProps.setProperty("fieldid", "201");
                            dataProps.setProperty("labelalias", "USERNAME");
                            availTags.add(dataProps);
                        }
                    }    
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeStatement(resIdRs);
                }
            }
            // Same inherited check for locations; unlike users there is no privilege filter.
            if(!isLocation) {
                // Locations 
                Vector<String> locatioinresids= new Vector<String>();
                String locationquery = "select AM_MYFIELDS_ENTITYDATA.RESOURCEID from AM_ManagedObject,AM_MYFIELDS_ENTITYDATA where AM_ManagedObject.RESOURCEID=AM_MYFIELDS_ENTITYDATA.RESOURCEID and AM_ManagedObject.TYPE = 'HAI' and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_MYFIELDS_LOCATION'";
                ResultSet childRs = null;
                ArrayList<String> childResIds = new ArrayList<String>();
                try {
                    childRs=AMConnectionPool.executeQueryStmt(locationquery);
                    while(childRs.next()) {
                        childResIds.add(childRs.getString("RESOURCEID")); 
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                finally {
                    AMConnectionPool.closeStatement(childRs);
                }
                
                for(String childId:childResIds) {
                ParentChildRelationalUtil.getAllChildMapper(locatioinresids,childId);
                }
                ResultSet dummyRs =null; 
                try {
                    dummyRs = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and "+DBUtil.getCondition("AM_ManagedObject.RESOURCEID",locatioinresids) +" "+resourceTypeCondition);
                    if (dummyRs.next()) {
                        dataProps = new Properties();
                        dataProps.setProperty("label",FormatUtil.getString("am.myfield.location.entity"));
                        dataProps.setProperty("value",FormatUtil.getString("am.myfield.location.entity"));
                        dataProps.setProperty("fieldid", "221");
                        dataProps.setProperty("labelalias", "LOCATION_NAME");
                        availTags.add(dataProps);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeStatement(dummyRs);
                }   
		    }
		} 
		return availTags;
    }
        /**
         * Returns the tag details without the attribute report filter.
         * @param executeactions true- returns all enabled flat fields along with the location and user tags
         * @param resourceType all resourcetype,application server etc... If the resourcetype is provided then the flat field and entity datatable  values of that particular resourcetype alone will be returned.
         */
        public static ArrayList<Properties> getDollarTags(boolean executeactions,String resourceType,HttpServletRequest request,boolean isscheduleReport) {
         // Delegates with isAttributeReport false, so resourceGroup is never read.
         return getDollarTags(executeactions,resourceType,request,isscheduleReport,false,null);
        }
        
        /**
         * if the particular parent id gives no data for the fields then we have to go for its parent values and so on.
         * for eg: if there is no fields for the resource by using its resourceid, then the query has to be executed with
         * its parent .
         * here we are retrieving the field details and set it to the map ,so that it can be used for the replacing the tags
         * @param resourceid resourceid 
         * @param dollarValues map object to store the fields and it corresponding values,
         */
         public static boolean getSelectedFieldsFromParentIfEmpty(HashMap<String,String> dollarValues,String resourceid) {
             // Fills dollarValues for one resource from every table in customFieldDataTables. Flat
             // fields go in as "myfield_" plus display name mapped to the value; each entity table
             // collapses into a single "myfield_" plus entity name entry. Returns true when any
             // table had to query an ancestor.
             boolean fromParent=false;
             try {
                 String[] dataTables = customFieldDataTables;
                 // Shared across tables: the first getFieldsFromParentIfEmpty call fills it with
                 // the resource and its ancestors, and later calls skip that lookup.
                 Vector<String> moList = new Vector<String>();
                 for(int i=0;i < dataTables.length ;i++) {
                     
                    MyFields eachFieldGroup = new MyFields();
                    eachFieldGroup.setResourceid(resourceid);
                    eachFieldGroup.setDataTable(dataTables[i]); 
                    // The call comes before the OR so it runs for every table; the OR keeps the
                    // flag true once any table reported an ancestor lookup.
                    fromParent=eachFieldGroup.getFieldsFromParentIfEmpty(moList) || fromParent;
                    ArrayList<SingleMyField> fieldList = eachFieldGroup.getFieldList();
                    StringBuilder entityDetails = new StringBuilder();
                    for(int j=0; j < fieldList.size();j++) {
                         SingleMyField singleField = fieldList.get(j);
                          String name = FormatUtil.getString(singleField.getDisplayName());
                          String value = singleField.getValue();
                         // List and entity-select fields show the chosen option's text;
                         // multi-select fields show the group's matched labels joined by ", ".
                         if(singleField.getFieldType() == listbox || singleField.getFieldType() == entitySelect) {
                            value = singleField.getComboValue();
                        } else if(singleField.getFieldType() == multipleSelect) {
                            ArrayList<String> labelValues = eachFieldGroup.getAssociatedLabelList();
                            StringBuilder label = new StringBuilder();
                            for(int k=0;k<labelValues.size();k++) {
                                label.append(labelValues.get(k)+", ");
                            }
                            // removing the last comma
                            if(label.length() > 0) {
                                // Drops the final ", ". Example: "Red, Blue, " becomes "Red,
                                // Blue".
                                label.delete(label.length()-2,label.length());
                            }
                            value =label.toString();
                        }
                         value = FormatUtil.getString(value);
                         if(eachFieldGroup.isEntity()) {

                            // For the user table the entry lists every username in userList once,
                            // then the field loop stops because the names do not depend on the
                            // field.
                            if(eachFieldGroup.getDataTable().equals("AM_UserPasswordTable")){
                                ArrayList<ArrayList<String>> users =eachFieldGroup.getUserList();
                                for(int userIndex=0;userIndex < users.size();userIndex++) {
                                    ArrayList<String> list = users.get(userIndex);
                                    entityDetails.append(list.get(0)+", ");
                                }
                                break;
                            }
                            else {
                                // An empty location name means no location is assigned, so the
                                // loop stops and the entry stays empty.
                                if(name.equals("Location Name")) {

                                    if(value==null || value.equals(""))
                                     {
                                        break;
                                    }
                                }
                                // Each location field adds "name : value , " to the combined
                                // entry.
                                entityDetails.append(name+" : "+value+" , ");
                            }
                            
                         }else {
                             // Flat values are keyed by translated display name, so two fields
                             // with the same translated name overwrite each other.
                             dollarValues.put("myfield_"+name,value);
                         }
                    }
                    if(eachFieldGroup.isEntity()) {
                        
                        if(entityDetails.length() > 0)
                         {
                            // Removes the last two characters. Example: users "u1, u2, " become
                            // "u1, u2"; location "Name : HQ , Floor : 2 , " becomes "Name : HQ ,
                            // Floor : 2 ".
                            entityDetails.delete(entityDetails.length()-2, entityDetails.length());
                            dollarValues.put("myfield_"+FormatUtil.getString(eachFieldGroup.getEntityName()),entityDetails.toString());
                        } else {
                        	// An entity with nothing gathered still gets its key, mapped to null.
                        	dollarValues.put("myfield_"+FormatUtil.getString(eachFieldGroup.getEntityName()),null);
                        }   
                     }   
                 }
               return fromParent;
             } catch (Exception ex) {
                 ex.printStackTrace();
                 return fromParent;
             }
         }
         
         /**
          * if the particular parent id gives no data for the fields then we have to go for its parent values and so on.
          * for eg: if there is no fields for the resource by using its resourceid, then the query has to be executed with
          * its parent .
          * here we are retrieving the field details, so that it can be used for the replacing the tags
          * @return true if the values were taken from a parent
          */
         
        public boolean getFieldsFromParentIfEmpty(Vector<String> moList) {
            // Builds fieldList from this table's metadata and fills values from the resource,
            // falling back to ancestors. Label and user tables gather from the resource and every
            // ancestor; the other tables stop at the first id that returns a row. Returns true
            // once any ancestor was queried for such a table; label and user tables, and the
            // exception path, return false.
            String actualResourceid = getResourceid();
            ResultSet rs = null;
            boolean fromParent = false;
            // Enabled columns in FIELDID order; this order becomes the column order of every value
            // query.
            String columnsMetaQuery ="select FIELDID,ALIASNAME,DISPLAYNAME,FIELDTYPE,DATATYPE,DESCRIPTION,ISPII from AM_MYFIELDS_METADATA where DATATABLE='"+getDataTable()+"' and ENABLED=1 order by FIELDID";
            try {
                // Must run before the loop: it sets isEntity and entityPrimaryKey, which decide
                // the alias at the entitySelect check and the query shape in getFieldListFromDB.
                getEntityRelatedDetails();
                rs=AMConnectionPool.executeQueryStmt(columnsMetaQuery);
                while(rs.next()) {
                    String aliasName = rs.getString("ALIASNAME");
                    SingleMyField eachField = new SingleMyField();
                    eachField.setFieldType(rs.getInt("FIELDTYPE"));
                    eachField.setDisplayName(rs.getString("DISPLAYNAME"));
                    eachField.setDataType((rs.getString("DATATYPE")));
                    eachField.setFieldid(rs.getString("FIELDID"));
                    eachField.setDescription(rs.getString("DESCRIPTION"));
                    eachField.setDataTable(getDataTable());
                    // Each field records the original resource id; getFieldListFromDB compares it
                    // with the current id to tell inherited values apart.
                    eachField.setResourceid(getResourceid());
                    eachField.setIsPii("true".equalsIgnoreCase(rs.getString("ISPII")));
                    // For entity tables other than the user table, the entitySelect field is read
                    // through the table's key column; getFieldListFromDB reads column 1 as the
                    // entity id, which relies on this field being first in FIELDID order.
                    if(eachField.getFieldType()==entitySelect && !getDataTable().equals("AM_UserPasswordTable")) {
                        aliasName =getEntityPrimaryKey();
                    }
                    eachField.setAliasName(aliasName);
                    addField(eachField);
                }
                // Filled only once: the resource itself at index 0, then its ancestors from
                // getParentIDs. A caller that passes a non-empty list has it reused as is.
                if(moList.isEmpty()) {
                    moList.add(getResourceid());
                    getParentIDs(moList,getResourceid());
                }
                // User and label tables query every id in moList so values from the resource and
                // all ancestors accumulate in userList and associatedLabelList.
                if(getDataTable().equals("AM_UserPasswordTable") || getDataTable().equals("AM_MYFIELDS_LABELDATA")){
                    for(int i=0;i <moList.size();i++) {
                        setResourceid(moList.get(i));
                        getFieldListFromDB();


                    }

                }else{
                    // Other tables stop at the first id with a row, and fromParent turns true as
                    // soon as index 1 or later is tried. Example: moList [m, g1, g2], m has no row
                    // and g1 has one: the loop tries m, then g1 (flag set), then stops.
                    for(int i=0;i< moList.size() && !isGotFields();i++) {
                        setResourceid(moList.get(i));
                        getFieldListFromDB();
                        if(i != 0) {
                            fromParent=true;
                        }    
                    }
                }
            } catch(Exception ex) {
                // Restored on failure too, so the instance is left pointing at the original
                // resource.
                setResourceid(actualResourceid);
                ex.printStackTrace();
                return false;
            } finally {
                if (rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
            }
            setResourceid(actualResourceid);
       
            return fromParent;
	}
	
	/** 
	 * 
	 * @param resourceid
	 * @param dataTable name as in AM_MYFIELDS_METADATA
	 */
	
         public static String getCustomFieldFromParent(String resourceid,String dataTable) {
             // Copies the first ancestor row found in dataTable into a values list for an insert,
             // with the given resourceid in place of the first column. Columns from the second
             // onward become quoted strings or null. Example: ancestor row (55, 'High', NULL) for
             // resource 10 gives "10,'High',null". Returns an empty string when no ancestor has a
             // row or on error.
             ResultSet rs = null;    
             StringBuilder insertValues = new StringBuilder();
            try {
                Vector<String> parentIds = new Vector<String>();
                // Ancestors only; the resource itself is not checked, and they are tried in the
                // order getParentIDs returns them.
                getParentIDs(parentIds,resourceid);
                for(int i=0;i < parentIds.size();i++) {
                    rs=AMConnectionPool.executeQueryStmt("select * from "+dataTable+" where RESOURCEID="+parentIds.get(i));
                    if(rs.next()) {
			int count = rs.getMetaData().getColumnCount();
                        insertValues.append(resourceid+",");
                        for(int j=2;j <= count;j++) {//start from 2nd column
                            String value= rs.getString(j);
                            if(value!= null) {
                                insertValues.append("'"+value+"',");
                            }else {
                               insertValues.append(null+","); 
                            }
                        }
                        insertValues.deleteCharAt(insertValues.length()-1);
                        break;
                    }else {
                        // Each ancestor without a row has its statement closed before the next
                        // query.
                        AMConnectionPool.closeStatement(rs);
                        continue;
                    }
                }
            }catch(Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
            }
            return insertValues.toString();
        }
	
	/**
	 * This is the main method which get the column values and 
	 * populates in the instance variable
	 */
	
        private boolean getFieldListFromDB() {
            // Reads the values of fieldList for the current resource id into the instance state.
            // Flat tables fill each field's value, label data fills associatedLabelList, the user
            // table fills userList, and entity tables also record entityValueId. Returns false
            // only when an exception is caught.
            ResultSet rs1 = null;
            StringBuilder columnsToQuery = new StringBuilder();
            String userCondition = "";
            String valueQuery = "";
            String userIdColumn = "";
            String roleTable="";
            String actualResourceid = null;
            // The join with AM_UserGroupTable gives a row per user and group, so the user query
            // groups by USERID and wraps every column in min() to get one row per user;
            // RESTRICTEDADMIN becomes 1 or 0 before the min.
            if(getDataTable().equals("AM_UserPasswordTable")){
                userIdColumn = ",min(USERID)USERID,min(GROUPNAME)GROUPNAME,min(case when RESTRICTEDADMIN =1 then 1 else 0 end)RESTRICTEDADMIN";
                roleTable=",AM_UserGroupTable";
                userCondition = "and AM_UserGroupTable.USERNAME="+getDataTable()+".USERNAME group by AM_UserPasswordTable.USERID";	
            }

            try {

                // With no enabled fields nothing is queried and the method returns true.
                if(fieldList.size()>0){

                    if(getDataTable().equals("AM_UserPasswordTable")){
                        for(int i=0;i < fieldList.size();i++) {
                            SingleMyField eachField = fieldList.get(i);
                            // Each column is aggregated and aliased back to its own name so
                            // rs1.getString with the alias still works after the GROUP BY.
                            columnsToQuery.append("min("+getDataTable()+"."+eachField.getAliasName()+")"+eachField.getAliasName()+",");
                            // All fields carry the same original resource id, so the last one
                            // assigned stands for the set.
                            actualResourceid = eachField.getResourceid();
                        }
                    }else{
                        for(int i=0;i < fieldList.size();i++) {
                            SingleMyField eachField = fieldList.get(i);
                            // PII columns are wrapped in a decode expression so plain values come
                            // back.
                            if(eachField.getIsPii()) {
                                String encodedColumn = DBQueryUtil.decodeToString(getDataTable()+"."+eachField.getAliasName(), eachField.getDataType());
                                columnsToQuery.append(encodedColumn).append(",");
                            }else {
                                columnsToQuery.append(getDataTable()+"."+eachField.getAliasName()+",");
                            }
                            actualResourceid = eachField.getResourceid();
                        }
                    }
                    // Drops the trailing comma left by the loop.
                    columnsToQuery.deleteCharAt(columnsToQuery.length()-1);
                    // Flat tables: the row keyed by the current resource id.
                    valueQuery = "select "+ columnsToQuery.toString()+" from "+getDataTable()+" where RESOURCEID="+getResourceid();
                    if(isEntity()){

                        // Without a known entity id, the entity row is found through
                        // AM_MYFIELDS_ENTITYDATA for this resource and table; the user table adds
                        // the group join and the GROUP BY.
                        if(getEntityValueId()== null){
                            valueQuery = "select "+ columnsToQuery.toString()+""+userIdColumn+" from  AM_MYFIELDS_ENTITYDATA ,"+getDataTable() +""+roleTable +" where  AM_MYFIELDS_ENTITYDATA.VALUEID="+getDataTable()+"."+getEntityPrimaryKey()+" and AM_MYFIELDS_ENTITYDATA.RESOURCEID="+getResourceid()+" and AM_MYFIELDS_ENTITYDATA.DATATABLE='"+getDataTable()+"' "+userCondition+"";
                        }
                        else {
                            // With a known entity id the entity row is read directly and the
                            // resource is not consulted.
                            valueQuery = "select "+ columnsToQuery.toString()+" from "+getDataTable()+" where "+getDataTable()+"."+getEntityPrimaryKey()+"="+getEntityValueId();
                        }
                    }
                    rs1=AMConnectionPool.executeQueryStmt(valueQuery);
                    // Only the first row is used for flat and location tables; the user and label
                    // branches read on to collect every row.
                    if(rs1.next()) {
			            setGotFields(true);
                        ResultSetMetaData metaData = rs1.getMetaData();
                                if(isEntity() && !getDataTable().equals("AM_UserPasswordTable")){
                                     // Column 1 is the entity key column, as arranged by
                                     // getFieldsFromParentIfEmpty.
                                     setEntityValueId(rs1.getString(1));
                                }
                                if(getDataTable().equalsIgnoreCase("AM_UserPasswordTable")) {
                                    // "monitor" when the row belongs to the resource itself, "hai"
                                    // when it came from an ancestor; addUserList uses this to let
                                    // the direct assignment win.
                                    String inherit = "monitor";
                                    if(actualResourceid != null && !actualResourceid.equals(getResourceid())) {
                                        inherit = "hai";
                                    }
                                    ArrayList<String> user = new ArrayList<String>();
                                    String username =rs1.getString("USERNAME");
                                    String email=rs1.getString("EMAILID");
                                    String userid=rs1.getString("USERID");
                                    String role = rs1.getString("GROUPNAME");
                                    String restricedAdmin =rs1.getString("RESTRICTEDADMIN");
                                    String adminServer ="no"; 
                                    if(EnterpriseUtil.isAdminServer()) {
                                        adminServer ="yes";
                                    }
                                    user.add(username);
                                    user.add(email);
                                    user.add(userid);
                                    user.add(role);
                                    user.add(inherit);
                                    user.add(Constants.getAppHostName());
                                    user.add(adminServer);
                                    // Without delegated administration every user is reported with
                                    // "1" in the last position.
                                    if(DBUtil.isDelegatedAdminEnabled()){
                                        user.add(restricedAdmin);
                                    } else {
                                        user.add("1");
                                    }
                                    addUserList(user);
                                    // Each further row is another user; the admin-server flag
                                    // computed for the first row is reused.
                                    while(rs1.next()) {
                                        ArrayList<String> users = new ArrayList<String>();
                                        username =rs1.getString("USERNAME");
                                        email=rs1.getString("EMAILID");
                                        userid=rs1.getString("USERID");
                                        role = rs1.getString("GROUPNAME");
                                        restricedAdmin = rs1.getString("RESTRICTEDADMIN");
                                        if(DBUtil.isDelegatedAdminEnabled()) {
                                            restricedAdmin =rs1.getString("RESTRICTEDADMIN");
                                        }
                                        else { 
                                            restricedAdmin= "1" ;
                                        }
                                        users.add(username);
                                        users.add(email);
                                        users.add(userid);
                                        users.add(role);
                                        users.add(inherit);
                                        users.add(Constants.getAppHostName());
                                        users.add(adminServer);
                                        users.add(restricedAdmin);
                                        addUserList(users);
                                    }
                                }
                                else if(getDataTable().equalsIgnoreCase("AM_MYFIELDS_LABELDATA")) {
                                        // Label data may hold several rows per resource, one label
                                        // value id each; all ids are collected first.
                                        ArrayList<String> arr = new ArrayList<String>();
                                        String id ="";
                                        id =rs1.getString(1);
                                        arr.add(id);

                                        while(rs1.next()) {
                                                id = rs1.getString(1);
                                                arr.add(id);
                                        }
                                        // The option list of the first field maps value ids to
                                        // label text; only ids present for this resource are kept.
                                        SingleMyField eachField = fieldList.get(0);
                                        ArrayList<HashMap<String,String>> labelList = eachField.getOptionsList();

                                        for(int i=0;i< labelList.size();i++) {
                                                HashMap<String,String> map = labelList.get(i);
                                                String valueid = map.get("value");
                                                if(arr.contains(valueid)){
                                                        String labelvalue = map.get("label");
                                                        labelvalue =FormatUtil.getString(labelvalue);
                                                        // Labels already in the list are skipped, so the
                                                        // same label reached from the resource and a group
                                                        // appears once.
                                                        if(! associatedLabelList.contains(labelvalue)){
                                                            if(actualResourceid != null && !actualResourceid.equals(getResourceid())) {
                                                                labelvalue = labelvalue+" *"; 
                                                            }
                                                            setAssociatedLabelList(labelvalue);
                                                        }
                                                }
                                        }		
                                }
				else {
                                    // Flat tables: result column i goes to field i-1, relying on
                                    // the column list built above in the same order.
                                    for(int i=1;i <= metaData.getColumnCount();i++){
                                        String fieldValue = rs1.getString(i);
                                        SingleMyField eachField = fieldList.get(i-1);
                                        eachField.setValue(fieldValue);
                                    }
                                }
                        
                    }
	    
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
                return false;
            }
            finally {
                if(rs1!= null) {
                    AMConnectionPool.closeStatement(rs1);
                }
            }
	return true;

	}
        
        /**
	 * This method will prepare the set clause for the updation
	 */
        private String updateFieldListQuery(){     
            // Builds the SET clause "ALIAS=value," for every field, with values from
            // getPIIStringValue: PII values are encoded, others escaped and quoted. Example:
            // non-PII DEPT holding it's on mssql gives DEPT='it''s'. An empty fieldList leaves
            // nothing to trim, and deleteCharAt(-1) throws.
            String datatype =null;
            StringBuilder updateQuery = new StringBuilder();
            // Both branches build the same text; the database type only matters inside
            // checkForSpecialChar.
            if(System.getProperty("am.dbserver.type")!= null && System.getProperty("am.dbserver.type").equals("mssql")) {
                for(int i=0;i<fieldList.size();i++){
                    SingleMyField eachField=fieldList.get(i);
                    boolean isPii = eachField.getIsPii();
                    String fieldValue = eachField.getValue();
                    datatype = eachField.getDataType();   
                    fieldValue =getPIIStringValue(isPii,fieldValue,datatype);
                    updateQuery.append(eachField.getAliasName()+"="+fieldValue+","); 
                }
            }
            else {
                for(int i=0;i<fieldList.size();i++){
                    SingleMyField eachField=fieldList.get(i);
                    boolean isPii = eachField.getIsPii();
                    String val=eachField.getValue();
                    datatype = eachField.getDataType();   
                    val =getPIIStringValue(isPii,val,datatype);
                   updateQuery.append(eachField.getAliasName()+"="+val+","); 
                }
            }    
            updateQuery.deleteCharAt(updateQuery.length()-1);
            return updateQuery.toString();
        }
        
	/**
	 * This prepares the query for insertion.
	 * @return 
	 * get the columns and values separately for inserting into the db.
	 * 
	 */
         
        private HashMap<String,String> insertFieldListQuery(){
            // Returns the column list under "column" and the matching value list under "value", in
            // fieldList order, so an insert can place them side by side. Values are formed the
            // same way as in updateFieldListQuery.
            HashMap<String,String> insertQuery = new HashMap<String, String>();
            StringBuilder columnName = new StringBuilder();
            StringBuilder values = new StringBuilder();
            String datatype = null;
            if(System.getProperty("am.dbserver.type")!= null && System.getProperty("am.dbserver.type").equals("mssql")) {
                for(int i=0;i< fieldList.size();i++){
                    SingleMyField eachField=fieldList.get(i);
                    columnName.append(eachField.getAliasName()+",");
                    boolean isPii = eachField.getIsPii();
                    String fieldValue = eachField.getValue();
                    datatype = eachField.getDataType();                    
                    fieldValue =getPIIStringValue(isPii,fieldValue,datatype);
                    values.append(fieldValue).append(",");			
                }
            }
            else {
            for(int i=0;i< fieldList.size();i++){
                SingleMyField eachField=fieldList.get(i);
                columnName.append(eachField.getAliasName()+",");
                 boolean isPii = eachField.getIsPii();
                String val=eachField.getValue();
                datatype = eachField.getDataType();   
                val =getPIIStringValue(isPii,val,datatype);
                values.append(val).append(",");			
            }
            }    
            columnName.deleteCharAt(columnName.length()-1);
            values.deleteCharAt(values.length()-1);
            insertQuery.put("column", columnName.toString());
            insertQuery.put("value", values.toString());
            return insertQuery;
        }
	

	/**
	 * set or update the fields to the database
	 */
	
         public boolean setFieldListToDB() {
             // Entity tables only store the resource-to-entity link; flat tables get the
             // resource's row updated when present, otherwise inserted. Either statement is passed
             // to EnterpriseUtil.addUpdateQueryToFile after it runs.
             if(isEntity()) {
                 return setEntityFieldListToDB();
             }
             ResultSet rs1 = null;
             String existingEntryQuery = "select RESOURCEID from "+getDataTable()+" where RESOURCEID="+getResourceid();
             try {
                 rs1=AMConnectionPool.executeQueryStmt(existingEntryQuery);
                 if(rs1.next()){
                    String updateStmt = "update "+getDataTable()+" set "+updateFieldListQuery()+" where RESOURCEID="+getResourceid();
	                AMConnectionPool.executeUpdateStmt(updateStmt);
                    EnterpriseUtil.addUpdateQueryToFile(updateStmt);
                 }
                 else {
                     HashMap<String,String> queryDetails =  insertFieldListQuery();
                     String columns =queryDetails.get("column");
                     String values=queryDetails.get("value");
                     // RESOURCEID comes first, followed by the columns in fieldList order as built
                     // by insertFieldListQuery.
                     String insertQuery = "insert into "+getDataTable()+"(RESOURCEID,"+columns+" ) values ("+getResourceid()+","+values+")";
                     AMConnectionPool.executeUpdateStmt(insertQuery);
                     EnterpriseUtil.addUpdateQueryToFile(insertQuery);
	        }
	        }
                catch(Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
                finally {
                    if(rs1!= null){
                        AMConnectionPool.closeStatement(rs1);    
                    }
                }	
	 return true;
         }
	
	/**
	 * If the datatable have an entity then this query has to be executed.
	 */
	
	public boolean setEntityFieldListToDB() {
		// Upserts the AM_MYFIELDS_ENTITYDATA link for this resource and table to entityValueId; a
		// new link gets its RELATIONID from getIncrementedID. Updates are recorded with
		// addUpdateQueryToFile for every table except the user table, inserts only for the
		// location table.
		ResultSet rs1=null;
		String existingEntryQuery="select RESOURCEID from  AM_MYFIELDS_ENTITYDATA where RESOURCEID="+getResourceid()+" and DATATABLE='"+getDataTable()+"'";
		try {
			rs1=AMConnectionPool.executeQueryStmt(existingEntryQuery);
			if(rs1.next()){
				String updateStmt = "update AM_MYFIELDS_ENTITYDATA set VALUEID="+getEntityValueId()+" where RESOURCEID="+getResourceid()+" and DATATABLE='"+getDataTable()+"'";
				AMConnectionPool.executeUpdateStmt(updateStmt);
				if(!getDataTable().equals("AM_UserPasswordTable"))
                                {
					EnterpriseUtil.addUpdateQueryToFile(updateStmt);
				}
			}else{
				// max(RELATIONID)+1; on an admin server only ids below 10000000 are counted.
				int relationid=getIncrementedID("RELATIONID", "AM_MYFIELDS_ENTITYDATA");
				String insertQuery = "insert into AM_MYFIELDS_ENTITYDATA (RELATIONID,RESOURCEID,DATATABLE,VALUEID) values("+relationid+","+getResourceid()+",'"+getDataTable()+"',"+getEntityValueId()+")";
				AMConnectionPool.executeUpdateStmt(insertQuery);
				if(getDataTable().equals("AM_MYFIELDS_LOCATION")) {
					EnterpriseUtil.addUpdateQueryToFile(insertQuery);
				}
			}
                }catch(Exception ex){
                    ex.printStackTrace();
                    return false;
                }
                finally
                {
                    if(rs1!= null){
                        AMConnectionPool.closeStatement(rs1);    
                    }
                }
	return true;
	}
	
	/**
	 * This will set or update the entity row to the database  ie, to the locationdata 
	 * or user passwordtable
	 */
	
	public boolean setEntityRowToDB() {
        // Upserts the entity row itself keyed by entityPrimaryKey = entityValueId; the user table
        // is refused with false. The action becomes EDIT_LOCATION when the row existed and
        // CREATE_LOCATION otherwise, and on an admin server it is queued for sync under the entity
        // id.
        if(getDataTable().equals("AM_UserPasswordTable"))
        {
            return false;
        }
		ResultSet rs1=null;
		String actionType = "CREATE_LOCATION";
		String updateStmt  =null;
		String existingEntryQuery="select "+getEntityPrimaryKey()+" from "+getDataTable()+" where "+getEntityPrimaryKey()+"="+getEntityValueId();
		try {
			rs1=AMConnectionPool.executeQueryStmt(existingEntryQuery);
			if(rs1.next()){
				updateStmt = "update "+getDataTable()+" set "+updateFieldListQuery()+" where "+getEntityPrimaryKey()+"="+getEntityValueId();
				AMConnectionPool.executeUpdateStmt(updateStmt);
				actionType = "EDIT_LOCATION";
			}else{
				HashMap<String,String> queryDetails =  insertFieldListQuery();
				String columns =queryDetails.get("column");
				String values=queryDetails.get("value");
                                // entityValueId must parse as an int; otherwise the exception
                                // reaches the outer catch and the method returns false.
                                int locationId = Integer.parseInt(getEntityValueId());
				String insertQuery = "insert into "+getDataTable()+"("+getEntityPrimaryKey()+","+columns+" ) values ("+locationId+","+values+")";
				AMConnectionPool.executeUpdateStmt(insertQuery);
                        }
		            // A sync failure is only printed; the write already done still counts as
		            // success.
		            if(!getDataTable().equals("AM_UserPasswordTable") && EnterpriseUtil.isAdminServer()) {
	                try	{
					handleMASSYNCHDETAILS(Integer.parseInt(getEntityValueId()),actionType);
			} catch (Exception e) {
					e.printStackTrace();
                    }
         		}
		}
        catch(Exception ex){
            ex.printStackTrace();
            return false;
        }
        finally{
            if(rs1!= null){
                AMConnectionPool.closeStatement(rs1);    
            }
        }
	return true;
	}
	
	
	/**
	 * This will delete the row in location data and the 
	 * entity relational table.
	 */
	
       public boolean deleteEntity() {
       // Removes the entity row and every resource link pointing to it, then queues
       // DELETE_LOCATION on an admin server. For the user table nothing is deleted and the result
       // is still true.
       try {
				if (!getDataTable().equals("AM_UserPasswordTable")) {
					AMConnectionPool.executeUpdateStmt("delete from "
							+ getDataTable() + " where "
							+ getEntityPrimaryKey() + "="
							+ getEntityValueId());

					AMConnectionPool
							.executeUpdateStmt("delete from  AM_MYFIELDS_ENTITYDATA   where  VALUEID="
									+ getEntityValueId()
									+ " and DATATABLE='"
									+ getDataTable() + "'");
					if (EnterpriseUtil.isAdminServer()) {
					try {
							handleMASSYNCHDETAILS(Integer
									.parseInt(getEntityValueId()),
									"DELETE_LOCATION");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}
        /**
         * This will add the enumerations to thedatabase
         * @param singleField
         * @param fromAdminServer true- the value ids are taken from the enumeration value id list of the field
         * @param actionType - CREATE or DELETE or CREATE_LOCATION or DELETE_LOCATION
         */
	public static boolean addToEnumeration(SingleMyField singleField,boolean fromAdminServer,String actionType)
        {
        	// Inserts one AM_MYFIELDS_TEMPLATEDATA row per enumeration value of the field in a
        	// single batch, then queues the field for sync on an admin server.
        	Statement enumst=null;
        try{
                // Starts one below the id DBQueryUtil.getIncrementedID returns, so the first
                // increment uses that id. Example: a returned 41 gives values 41, 42 and so on.
                int valueid=DBQueryUtil.getIncrementedID("VALUEID","AM_MYFIELDS_TEMPLATEDATA")-1;
                String fieldid=singleField.getFieldid();
                ArrayList<String> enumList = singleField.getEnumerationList();
                ArrayList<String> enumValueIdList = singleField.getEnumerationValueIdList();
            if(enumList.size() > 0){
                //to add the sql statement in the batch
                enumst= AMConnectionPool.getConnection().createStatement();
                String enumvalue;
                for(int i=0;i < enumList.size();i++){
                    // Ids are consecutive new ones unless fromAdminServer is set, in which case
                    // the supplied value ids are used position for position.
                    if(!fromAdminServer){
                        valueid++;
                    }
                    else if(!enumValueIdList.isEmpty())
                    {
                       valueid = Integer.parseInt(enumValueIdList.get(i));
                    }
                       enumvalue =  enumList.get(i);
                    	// Escaped for a quoted SQL literal: mssql doubles single quotes, other
                    	// databases backslash-escape backslashes and quotes. Example: it's becomes
                    	// it''s or it\'s.
                    	if(System.getProperty("am.dbserver.type")!= null && System.getProperty("am.dbserver.type").equals("mssql")) {
                             enumvalue = enumvalue.replaceAll("'","''");
                        }
                        else {
                          enumvalue = StrUtil.findReplace(enumvalue, "\\", "\\\\");
                          enumvalue = StrUtil.findReplace(enumvalue, "'", "\\'");
                        } 
                        enumst.addBatch("insert into AM_MYFIELDS_TEMPLATEDATA (VALUEID,FIELDID,VALUE) values("+valueid+","+fieldid+",'"+enumvalue+"')");
                }
                 // All inserts run together; a failure skips the sync step and returns false.
                 enumst.executeBatch();
            }
            if(EnterpriseUtil.isAdminServer())
            {
            	try
				{
					handleMASSYNCHDETAILS(Integer.parseInt(fieldid), actionType);
				}catch (Exception e) {
					e.printStackTrace();
				}
            }
	     }catch(Exception ex){
	       ex.printStackTrace();
	       return false;
	     }finally
	    {
	    	try
	    	{
	    		if(enumst!=null)
	    		{
	    			enumst.clearBatch();
	    			enumst.close();
	    		}
	    	}catch(Exception ex)
	    	{
	    		ex.printStackTrace();
	    	}
	    }
            return true;
        }

        /**
         * Add a field to the database .This method will add the field name to the AM_MYFIELDS_METADATA table
         * as well as the column to USERDATA table.
         * @param newField myfield object which contains the details of the newly added fields
         * @throws java.lang.Exception
         */
       public static boolean addNewField(MyFields newField) throws Exception{
        // Registers a new field from the first entry of newField's list: a metadata row, a new
        // column, and for list boxes its enumeration values. Any further entries in the list are
        // ignored.
        boolean status=true;       
        try{
             int fieldid = -1;   
            ArrayList<SingleMyField> fieldlist =newField.getFieldList(); 
               if(fieldlist.size()>0 ){
                   SingleMyField singlefield = fieldlist.get(0);
                   fieldid = Integer.parseInt(singlefield.getFieldid());
                   String displayname = singlefield.getDisplayName();
                   String dataType = singlefield.getDataType();
                   int fieldType = singlefield.getFieldType();
                   String description = singlefield.getDescription();
                   // ISPII is stored as the text "true" or "false", which the readers compare
                   // against "true".
                   String isPii = String.valueOf(singlefield.getIsPii());

                   // The same escaping as checkForSpecialChar is applied to the name and
                   // description before they are bound.
                   if(System.getProperty("am.dbserver.type")!= null && System.getProperty("am.dbserver.type").equals("mssql")) {
                        displayname = displayname.replaceAll("'","''");
                        description = description.replaceAll("'","''");
                   }else {
                       displayname =  StrUtil.findReplace(displayname, "\\", "\\\\");
                       displayname =  StrUtil.findReplace(displayname, "'", "\\'");
                       description =  StrUtil.findReplace(description, "\\", "\\\\");
                       description =  StrUtil.findReplace(description, "'", "\\'");
                   }

                   // Defaults are alias USERDATA_ plus the field id and table
                   // AM_MYFIELDS_USERDATA. Example: field id 12 without an alias becomes
                   // USERDATA_12.
                   String aliasname = "USERDATA_"+fieldid;
                   if(singlefield.getAliasName()!=null){
                       aliasname=singlefield.getAliasName();
                   }

                   String dataTable = "AM_MYFIELDS_USERDATA";
                   if(singlefield.getDataTable()!=null) {
                       dataTable = singlefield.getDataTable();
                   }
                   
                   PreparedStatement ps1 = null;
                   try {
                       // Positional insert: field id, alias, display name, description, data type,
                       // field type, data table, enabled flag 1, PII flag; the order must follow
                       // the table's column order.
                       String insertQuery = "insert into AM_MYFIELDS_METADATA values(?,?,?,?,?,?,?,?,?)";
                       ps1 = AMConnectionPool.getPreparedStatement(insertQuery);
                       ps1.setInt(1, fieldid);
                       ps1.setString(2,aliasname);
                       ps1.setString(3,displayname);
                       ps1.setString(4,description);
                       ps1.setString(5,dataType);
                       ps1.setInt(6,fieldType);
                       ps1.setString(7,dataTable);
                       ps1.setInt(8,1);
                       ps1.setString(9, isPii);
                       ps1.executeUpdate();
                       // The column is added to AM_MYFIELDS_USERDATA under the alias, using the
                       // field's data type text as the SQL type.
                       AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_MYFIELDS_USERDATA ADD "+aliasname+" "+dataType);
                   } catch(Exception e){
                            e.printStackTrace();
                            status=false;
                        }
                        finally {
                            AMConnectionPool.closePreparedStatement(ps1);
                        }
		   
		   // List boxes get their values written by addToEnumeration, which also queues the sync
		   // with CREATE; other types queue CREATE here on an admin server.
		   if(fieldType==listbox){
                       status=addToEnumeration(singlefield,false,"CREATE");
		   } else if (EnterpriseUtil.isAdminServer()){
			handleMASSYNCHDETAILS(fieldid,"CREATE");
                   }
                }                           
	}
        catch(Exception e)
        {
           e.printStackTrace();
           status=false; 
        }
	return status;
	} 
	
     /***
      * This method will handle the synchronization data for the tasks to be sync to the managed servers from the admin server.
      * @param fieldId
      * @throws SQLException
      */

    public static void handleMASSYNCHDETAILS(int fieldId,String actionType) throws SQLException {
                 // Marks a field or location change as pending for every managed server id from
                 // DowntimeScheduleUtil.getMASIDs. Servers that already have a row for this id and
                 // action family get it reset to TOSYNCH with the action isAlreadyPresent chose;
                 // the rest get a new row (server, id, action, -1, TOSYNCH). A
                 // CustomFieldsSynchThread is started afterwards.
                 Vector masIDs = DowntimeScheduleUtil.getMASIDs();
                 PreparedStatement ps = null;
                 //if entries are already present for the same field id then update the status as TOSYNCH instead of inserting new rows
                ArrayList masIdWithFieldsList =new ArrayList();
                Properties masIdVsfieldIdVsAction = new Properties();
                // The lookup runs once before the loop; masIdWithFieldsList then decides per
                // server whether to update or insert.
                boolean isAlreadyPresent = isAlreadyPresent(fieldId,masIdWithFieldsList,actionType,masIdVsfieldIdVsAction);
                try{
                ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_CUSTOMFIELDS_MASSYNCH_DETAILS values(?,?,?,?,?)");
                for(int i=0;i < masIDs.size();i++) {
                    String masId = masIDs.get(i).toString();
                        if(isAlreadyPresent && masIdWithFieldsList.contains(masId)){
                                String updateactionType = masIdVsfieldIdVsAction.getProperty(masId);
                                String updateQuery = "update AM_CUSTOMFIELDS_MASSYNCH_DETAILS set STATUS='TOSYNCH', TASKACTION='"+updateactionType+"' where FIELDID="+fieldId;
                                               // Location actions and field actions share the
                                               // FIELDID column, which holds a location id for the
                                               // former, so the TASKACTION suffix keeps the two
                                               // families apart.
                                               if(actionType.indexOf("LOCATION") != -1) {
                                                        updateQuery += " and TASKACTION LIKE '%LOCATION'";        
                                                } else {
                                                        updateQuery += " and TASKACTION NOT LIKE '%LOCATION'";
                                               }
                                               try{
                                                AMConnectionPool.executeUpdateStmt(updateQuery);
                                                }catch(Exception e){
                                                  e.printStackTrace();
                                                }
                                    }else{
                                    // New rows are batched and run together after the loop.
                                    ps.clearParameters();
                                    ps.setLong(1, Long.parseLong(masId));
                                    ps.setInt(2, fieldId);
                                    ps.setString(3, actionType);
                                    ps.setLong(4, -1L);
                                    ps.setString(5,"TOSYNCH");
                                    ps.addBatch();
                                }
                        }
                        try{
                          ps.executeBatch();
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                     }catch(Exception ex){
                      ex.printStackTrace();
                    }
                    finally {
                        AMConnectionPool.closePreparedStatement(ps);
                    }
                try{
                    // Started even when the inserts failed; errors along the way are only printed.
                    CustomFieldsSynchThread customFieldsSched = new CustomFieldsSynchThread(true);
                    customFieldsSched.start();
                }catch(Exception e){
                    e.printStackTrace();
                }
    }
    public static boolean isAlreadyPresent(int fieldId,ArrayList masIdWithFieldsList,String actionType,Properties masIdVsfieldIdVsAction ){
    // Reads existing sync rows for this id and action family, records each server id in
    // masIdWithFieldsList and the action to use in masIdVsfieldIdVsAction, and returns true when
    // any row exists.
    boolean isExists=false;
    ResultSet rs =null;
    String getAllFieldEntries="select MASID,STATUS,TASKACTION from AM_CUSTOMFIELDS_MASSYNCH_DETAILS where FIELDID="+fieldId;
    if(actionType.indexOf("LOCATION") != -1) {
	getAllFieldEntries += " and TASKACTION LIKE '%LOCATION'";
    } else {
	getAllFieldEntries += " and TASKACTION NOT LIKE '%LOCATION'";
    }
    try {
           rs = AMConnectionPool.executeQueryStmt(getAllFieldEntries);
           while(rs.next()){
                isExists=true;
                // For non-delete actions a row still marked TOSYNCH keeps its pending TASKACTION,
                // so a pending CREATE_LOCATION is not replaced by a later EDIT_LOCATION; delete
                // actions always overwrite. actionType is reassigned here, so the action taken
                // from a pending row also applies to rows read after it.
                if(!actionType.equals("DELETE") && !actionType.equals("DELETE_LOCATION") ) {
                        if(rs.getString("STATUS").equals("TOSYNCH")) {
                           actionType = rs.getString("TASKACTION");
                        }
                }
                masIdVsfieldIdVsAction.setProperty(Long.toString(rs.getLong("MASID")), actionType);
                masIdWithFieldsList.add(Long.toString(rs.getLong("MASID")));
            }
        }catch(Exception ex){
            ex.printStackTrace();
            return isExists;
        }
        finally {
            if(rs!=null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
       return isExists;
        }
        /**
         * Returns the value id and the display value of each enumeration entry of the field.
         * @param fieldid
         * @throws java.sql.SQLException
         */

    public static ArrayList<ArrayList<String>> getEntryForEnumeration(String fieldid) throws SQLException {
        // Returns [VALUEID, translated VALUE] pairs for the field in database order; an error
        // returns what was read so far.
        ResultSet rs=null;
        ArrayList<ArrayList<String>> enumValues = new ArrayList<ArrayList<String>>();
        try{
            rs = AMConnectionPool.executeQueryStmt("select VALUE,VALUEID from AM_MYFIELDS_TEMPLATEDATA where FIELDID="+fieldid);
            while(rs.next()) {
                ArrayList<String> list = new ArrayList<String>();
                list.add(rs.getString("VALUEID"));
                list.add(FormatUtil.getString(rs.getString("VALUE")));  
                enumValues.add(list);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            return enumValues;
        }
        finally
        {
            if(rs!=null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return  enumValues;
    }
	/**
	 * 
	 * @param molist
	 * @param resourceid
	 */
	
	public static void getParentIDs(Vector<String> molist,String resourceid) {
		// Fills molist with the ancestors of resourceid as
		// ParentChildRelationalUtil.getAllParentIds gives them.
		ParentChildRelationalUtil.getAllParentIds(molist,resourceid);
	}
        
        /**
         * Escapes text for a single-quoted SQL literal: doubled quotes on mssql, backslash escapes
         * elsewhere, with backslashes handled first so the escapes added for quotes are not
         * doubled. Example: it's becomes it''s on mssql and it\'s otherwise.
         */
        public static String checkForSpecialChar(String temp) {
                if(System.getProperty("am.dbserver.type")!= null && System.getProperty("am.dbserver.type").equals("mssql")) {
                        temp = temp.replaceAll("'","''");
                }else {
                    temp = StrUtil.findReplace(temp, "\\", "\\\\");
                    temp = StrUtil.findReplace(temp, "'", "\\'");  
                }
                return temp;
        }
		
  
	  /**
	   * 
	   * @param valueid
	   * 
	   * Getting the column value and display name
	   */
	   
	   public static String customFieldAlarmHeader(String valueid) {
		   // Returns "display name - value" for one template value id, both translated; empty when
		   // the id has no row or on error.
		   ResultSet rs = null;
		   String header = "";
		   try {
			   rs  = AMConnectionPool.executeQueryStmt("select VALUE,DISPLAYNAME from AM_MYFIELDS_TEMPLATEDATA, AM_MYFIELDS_METADATA where VALUEID="+valueid+" and AM_MYFIELDS_METADATA.FIELDID=AM_MYFIELDS_TEMPLATEDATA.FIELDID");
			   if(rs.next()){
                               
				header =FormatUtil.getString(rs.getString("DISPLAYNAME"))+" - "+FormatUtil.getString(rs.getString("VALUE"));
			   } 
			   
                         }
			   catch(Exception ex) {
				   ex.printStackTrace();
                                   return header;
			   }
                   finally
                    {
                        if(rs!=null) {
                            AMConnectionPool.closeStatement(rs);
                        }
                    }
			
	  return header;
	   }
        
           /**
            *  Getting the label and the value of the reported custom field value
            * @param customfieldvalue
            */
       public static HashMap<String,String> reportValues(String customfieldvalue) {
           
          // customfieldvalue is "ALIAS$ID" split at the first $. Example: SYSTEMDATA_URGENCY$5
          // gives column SYSTEMDATA_URGENCY and value 5. Without a $ the substring call throws
          // before the try block.
          String columnName = customfieldvalue.substring(0,customfieldvalue.indexOf("$"));
          String columnValue = customfieldvalue.substring(customfieldvalue.indexOf("$")+1);
          HashMap<String,String> hash = new HashMap<String, String>();
          ResultSet rs = null;
           
            ResultSet rs1 = null;
            try{
                // An unknown alias leaves the map empty, and unboxing its null fieldType throws
                // into the outer catch, which returns an empty map.
                HashMap<String,Integer> metadatavalues = MyFields.getFieldType(columnName);
                int fieldtype = metadatavalues.get("fieldType");
                if(fieldtype != entitySelect){
                // Non-entity fields: the id is a template VALUEID, resolved to the field's display
                // name and the value text.
                rs= AMConnectionPool.executeQueryStmt("select DISPLAYNAME, VALUE from AM_MYFIELDS_METADATA,AM_MYFIELDS_TEMPLATEDATA where AM_MYFIELDS_METADATA.FIELDID=AM_MYFIELDS_TEMPLATEDATA.FIELDID and AM_MYFIELDS_TEMPLATEDATA.VALUEID="+toSQLLiteral(columnValue));
                    if(rs.next()){
                        hash.put("label", FormatUtil.getString(rs.getString("DISPLAYNAME")));
                        hash.put("value", FormatUtil.getString(rs.getString("VALUE")));
                    }
                }
                else {
                    ResultSet entityset = null;
                    int fieldid= metadatavalues.get("fieldId");
                    try {
                        String idcolumn = null;
                        String datatable = null;
                        String displayname =null;
                        // Entity fields: the template table and id column come from
                        // AM_MYFIELDS_ENTITY_METADATA, and the alias is read as a column of that
                        // table.
                        entityset = AMConnectionPool.executeQueryStmt("select AM_MYFIELDS_METADATA.DISPLAYNAME,TEMPLATETABLE,IDCOLUMN from AM_MYFIELDS_ENTITY_METADATA, AM_MYFIELDS_METADATA where AM_MYFIELDS_METADATA.FIELDID=AM_MYFIELDS_ENTITY_METADATA.FIELDID and AM_MYFIELDS_METADATA.FIELDID="+fieldid);
                        if(entityset.next())
                        {
                            idcolumn=entityset.getString("IDCOLUMN");
                            datatable=entityset.getString("TEMPLATETABLE");
                            displayname = entityset.getString("DISPLAYNAME");
                        }
                        try{
                            rs1 = AMConnectionPool.executeQueryStmt("select "+columnName+" from "+datatable+" where "+idcolumn+"="+toSQLLiteral(columnValue));
                            if(rs1.next()){
                                hash.put("label", FormatUtil.getString(displayname));
                                hash.put("value", FormatUtil.getString(rs1.getString(columnName))); 
                            }
                        }catch(Exception ex) {
                            ex.printStackTrace();
                        }
                        finally {
                            if(rs1 != null) {
                                AMConnectionPool.closeStatement(rs1);
                            }
                        }
                     }catch(Exception ex){
                      ex.printStackTrace();
                     }
                    finally
                    {
                        if (entityset !=null) {
                            AMConnectionPool.closeStatement(entityset);    
                        }
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
                return hash;
            }
            finally {
                if(rs!= null) {
                    AMConnectionPool.closeStatement(rs);
                }
            }
            return hash;
       }    
               
       /**
        * returns the condition for the corresponding myfields oe entity
        * @param customValue name according to aliasname in metadata table eg:SYSTEMDATA_URGENCY
        * @param customID
        * @param resourceid resource used in the customvalue query, may be null
        * @return
        */
       public static HashMap<String,String> customCondition(String customValue, String customID,String resourceid,boolean isfieldtyperequired)
       {   
        // Returns SQL fragments for filtering on one field value, keyed fieldsDataTable,
        // groupTable, groupQuery, dataTable (a join), qryCon, groupalerts and groupmonitors
        // (resources with no row), customvalue (the current value of resourceid), plus fieldtype
        // and fieldid. The SYSTEMDATA and USERDATA tests come before the VALUEID test, so their
        // aliases never reach the label branch. An unknown alias makes the unboxing throw into the
        // catch, giving an empty map.
        HashMap<String,String> customFieldConMap = new HashMap<String, String>();
        try{
            HashMap<String,Integer> fieldValues = MyFields.getFieldType(customValue);
            int fieldtype = fieldValues.get("fieldType");
            int fieldId= fieldValues.get("fieldId");
                customFieldConMap.put("fieldtype", String.valueOf(fieldtype));
                customFieldConMap.put("fieldid",String.valueOf(fieldId));
            boolean isPII =fieldValues.get("isPII").intValue()==1;
            // textType 1 means DATATYPE text, which picks the decode variant for text columns.
            String datatype =fieldValues.get("textType").intValue()==1? "text":"varchar"; //textType:1-text 0-varchar
            // The id is escaped and quoted once here and spliced into every fragment. Example: 5
            // becomes '5'; null becomes bare null.
            String customIDValue = toSQLLiteral(customID);
            if(customValue.indexOf("SYSTEMDATA") !=-1){
                customFieldConMap.put("fieldsDataTable", "AM_MYFIELDS_SYSTEMDATA");
                customFieldConMap.put("groupTable", "AM_MYFIELDS_SYSTEMDATA");
                // groupQuery joins the flat table to AM_ManagedObject by RESOURCEID and compares
                // the column, decoded when PII, with the id.
                customFieldConMap.put("groupQuery", " and "+checkIfIsPII("AM_MYFIELDS_SYSTEMDATA."+customValue,isPII,datatype) +"="+customIDValue+" and AM_MYFIELDS_SYSTEMDATA.RESOURCEID=AM_ManagedObject.RESOURCEID");
                customFieldConMap.put("dataTable", "left outer join AM_MYFIELDS_SYSTEMDATA on  AM_MYFIELDS_SYSTEMDATA.RESOURCEID=AM_ManagedObject.RESOURCEID");
                customFieldConMap.put("qryCon", "and "+checkIfIsPII("AM_MYFIELDS_SYSTEMDATA."+customValue,isPII,datatype)+"="+customIDValue);
                customFieldConMap.put("groupalerts", "AND AM_MYFIELDS_SYSTEMDATA.RESOURCEID IS NULL");
                customFieldConMap.put("groupmonitors", "and AM_MYFIELDS_SYSTEMDATA.RESOURCEID IS NULL");
                customFieldConMap.put("customvalue","select "+checkIfIsPII(customValue,isPII,datatype)+" from AM_MYFIELDS_SYSTEMDATA where AM_MYFIELDS_SYSTEMDATA.RESOURCEID="+resourceid);
            }else if(customValue.indexOf("USERDATA") !=-1){
                customFieldConMap.put("fieldsDataTable", "AM_MYFIELDS_USERDATA");
                customFieldConMap.put("groupTable", "AM_MYFIELDS_USERDATA");
                customFieldConMap.put("groupQuery", "and AM_ManagedObject.RESOURCEID=AM_MYFIELDS_USERDATA.RESOURCEID and "+checkIfIsPII("AM_MYFIELDS_USERDATA."+customValue,isPII,datatype)+" = "+customIDValue);
                customFieldConMap.put("dataTable", "left outer join AM_MYFIELDS_USERDATA on  AM_MYFIELDS_USERDATA.RESOURCEID=AM_ManagedObject.RESOURCEID");
                customFieldConMap.put("qryCon", "and "+checkIfIsPII("AM_MYFIELDS_USERDATA."+customValue,isPII,datatype)+"="+customIDValue);
                customFieldConMap.put("groupalerts", "AND AM_MYFIELDS_USERDATA.RESOURCEID IS NULL");
                customFieldConMap.put("groupmonitors", "and AM_MYFIELDS_USERDATA.RESOURCEID IS NULL");
                customFieldConMap.put("customvalue","select "+checkIfIsPII(customValue,isPII,datatype)+" from AM_MYFIELDS_USERDATA where AM_MYFIELDS_USERDATA.RESOURCEID="+resourceid);
            }else if(customValue.equals("LOCATION_NAME")) {
                customFieldConMap.put("fieldsDataTable", "AM_MYFIELDS_LOCATION");
                customFieldConMap.put("groupTable", "AM_MYFIELDS_ENTITYDATA");
                customFieldConMap.put("groupQuery","and AM_ManagedObject.RESOURCEID=AM_MYFIELDS_ENTITYDATA.RESOURCEID and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_MYFIELDS_LOCATION'  and AM_MYFIELDS_ENTITYDATA.VALUEID="+customIDValue);
                // Entity branches compare AM_MYFIELDS_ENTITYDATA.VALUEID with the id; the join
                // form also pins the entity row to the same id.
                customFieldConMap.put("dataTable", "join AM_MYFIELDS_ENTITYDATA  on  AM_MYFIELDS_ENTITYDATA.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_MYFIELDS_LOCATION' join AM_MYFIELDS_LOCATION on AM_MYFIELDS_ENTITYDATA.VALUEID=AM_MYFIELDS_LOCATION.LOCATIONID and AM_MYFIELDS_LOCATION.LOCATIONID = "+customIDValue);
                customFieldConMap.put("qryCon","and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_MYFIELDS_LOCATION' AND AM_MYFIELDS_ENTITYDATA.VALUEID="+customIDValue);
                // Resources without a link count as unassigned: NOT IN against the link table
                // here, IS NULL on the left join for the flat tables.
                customFieldConMap.put("groupalerts","AND AM_ManagedObject.RESOURCEID not in (select RESOURCEID from AM_MYFIELDS_ENTITYDATA where DATATABLE='AM_MYFIELDS_LOCATION')");
                customFieldConMap.put("groupmonitors","and AM_ManagedObject.RESOURCEID NOT IN (select RESOURCEID from AM_MYFIELDS_ENTITYDATA where DATATABLE='AM_MYFIELDS_LOCATION')");
                customFieldConMap.put("customvalue","select VALUEID from AM_MYFIELDS_ENTITYDATA where AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_MYFIELDS_LOCATION' and AM_MYFIELDS_ENTITYDATA.RESOURCEID="+resourceid);
            }else if(customValue.equals("USERNAME")) {
                 customFieldConMap.put("fieldsDataTable", "AM_UserPasswordTable");
                 customFieldConMap.put("groupTable", "AM_MYFIELDS_ENTITYDATA");
                 customFieldConMap.put("groupQuery","and AM_ManagedObject.RESOURCEID=AM_MYFIELDS_ENTITYDATA.RESOURCEID and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_UserPasswordTable'  and AM_MYFIELDS_ENTITYDATA.VALUEID="+customIDValue);
                 customFieldConMap.put("dataTable", "join AM_MYFIELDS_ENTITYDATA  on  AM_MYFIELDS_ENTITYDATA.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_UserPasswordTable' join AM_UserPasswordTable on AM_MYFIELDS_ENTITYDATA.VALUEID=AM_UserPasswordTable.USERID and AM_UserPasswordTable.USERID = "+customIDValue);
                 customFieldConMap.put("qryCon","and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_UserPasswordTable' AND AM_MYFIELDS_ENTITYDATA.VALUEID="+customIDValue);
                 customFieldConMap.put("groupalerts","AND AM_ManagedObject.RESOURCEID not in (select RESOURCEID from AM_MYFIELDS_ENTITYDATA where DATATABLE='AM_UserPasswordTable')");
                 customFieldConMap.put("groupmonitors","and AM_ManagedObject.RESOURCEID NOT IN (select RESOURCEID from AM_MYFIELDS_ENTITYDATA where DATATABLE='AM_UserPasswordTable')");
                 customFieldConMap.put("customvalue","select VALUEID from AM_MYFIELDS_ENTITYDATA where AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_UserPasswordTable' and AM_MYFIELDS_ENTITYDATA.RESOURCEID="+resourceid);
            }else if(customValue.indexOf("VALUEID") !=-1){
                customFieldConMap.put("fieldsDataTable", "AM_MYFIELDS_LABELDATA");
                customFieldConMap.put("groupTable", "AM_MYFIELDS_LABELDATA");
                // Label data: the alias is the column name itself, compared without PII decoding.
                customFieldConMap.put("groupQuery", "and AM_ManagedObject.RESOURCEID=AM_MYFIELDS_LABELDATA.RESOURCEID and AM_MYFIELDS_LABELDATA."+customValue+"="+customIDValue+"");
                customFieldConMap.put("dataTable", "left outer join AM_MYFIELDS_LABELDATA on  AM_MYFIELDS_LABELDATA.RESOURCEID=AM_ManagedObject.RESOURCEID");
                customFieldConMap.put("qryCon", "and AM_MYFIELDS_LABELDATA."+customValue+"="+customIDValue);
                customFieldConMap.put("groupalerts", "AND AM_MYFIELDS_LABELDATA.RESOURCEID IS NULL");
                customFieldConMap.put("groupmonitors", "and AM_MYFIELDS_LABELDATA.RESOURCEID IS NULL");
                customFieldConMap.put("customvalue","select "+customValue+" from AM_MYFIELDS_LABELDATA where AM_MYFIELDS_LABELDATA.RESOURCEID="+resourceid);
            }        
            }catch (Exception ex) {
            ex.printStackTrace();
            }
          return customFieldConMap;
        }
        
        /**
         * Returns PII value according to datatype 
         * @param columnName
         * @param isPII
         * @param datatype
         */
        private static String toSQLLiteral(String value) {
            // Returns the literal for splicing into SQL: bare null for null, otherwise the escaped
            // text in single quotes.
            if(value == null) {
                return "null";
            }
            return "'"+checkForSpecialChar(value)+"'";
        }

        /**
         * Wraps the column in the decode expression for PII fields so comparisons and selects see
         * plain values.
         */
        private static String checkIfIsPII(String columnName,boolean isPII,String datatype) {
           if(isPII) {
               return DBQueryUtil.decodeToString(columnName,datatype);
           }
           else {
               return columnName;
           }
        }
       
       /**
         * return the fieldid, fieldtype, PII flag and text type for the corresponding customvalue
         * @param aliasName
         */
        public static HashMap<String,Integer> getFieldType(String aliasName)
        {
            // Looks up one alias through a bound parameter. Keys: fieldType, fieldId, isPII (1
            // when ISPII is "true") and textType (1 when DATATYPE is text in any case). If several
            // rows match, the last one wins; no match or an error returns an empty map.
            HashMap<String,Integer> returnType = new HashMap<String, Integer>();
            String typeQuery="select FIELDTYPE,FIELDID,ISPII,DATATYPE from AM_MYFIELDS_METADATA where ALIASNAME=?";
            ResultSet rs = null;
            PreparedStatement ps = null;
        try{
                ps = AMConnectionPool.getPreparedStatement(typeQuery);
                ps.setString(1, aliasName);
                rs = ps.executeQuery();
                while(rs.next()) {
                    returnType.put("fieldType", rs.getInt("FIELDTYPE"));
                    returnType.put("fieldId", rs.getInt("FIELDID"));
                    returnType.put("isPII", "true".equals(rs.getString("ISPII")) ? 1 : 0);
                    returnType.put("textType", "text".equalsIgnoreCase(rs.getString("DATATYPE")) ? 1 : 0);
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
                return returnType;
            }
          finally
          {
           if(rs!=null){
               AMConnectionPool.closeResultSet(rs);
           }
           AMConnectionPool.closePreparedStatement(ps);
          }
         return returnType;	
        }
        
        /**
         * Get all child resource ids under the holistic app ID
         * @param resids vector to hold all child resource ids under the MG
         * @param resourceid MG ID
         */
	public static void getAllChildforMyFields(Vector<String> resids,String resourceid,String subQuery)
        {
            // Collects non-group descendants of resourceid into resids, skipping children listed
            // by subQuery. Child groups (TYPE HAI) are not added themselves but are descended into
            // after the result set is closed. Duplicates are ignored; the walk relies on the
            // hierarchy having no cycles.
            ResultSet rs=null;
            List<String> subgroupIds=new ArrayList<String>();
           try{
            // subQuery must be a complete select of resource ids; it is pasted inside NOT IN ( ).
            rs=AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.CHILDID,AM_ManagedObject.TYPE  from AM_PARENTCHILDMAPPER  left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID="+resourceid+" and AM_PARENTCHILDMAPPER.CHILDID NOT IN ("+subQuery+")");
            while(rs.next()) {
                String type=rs.getString("TYPE");
                String resId=rs.getString("CHILDID");
                if(type.equals("HAI")) {
                    subgroupIds.add(rs.getString("CHILDID"));
                }else  {
                   if(!resids.contains(resId)) {
                   resids.add(resId);
                  }
                }
            }   
           }catch(Exception ex){
               ex.printStackTrace();
           }
           finally
           {
               AMConnectionPool.closeStatement(rs);
           }
            for(String haid:subgroupIds) {
                getAllChildforMyFields(resids,haid,subQuery); 
            }
        }
        
        public static ArrayList<String> getEumChildIdsFromParentMonIds(boolean addParent, ArrayList<String> parentIdList) {
            // Returns the children listed in AM_EUM_PARENTCHILD_MAPPING for the given parents,
            // with the parents first when addParent is true; an error returns what was gathered.
            ResultSet eumRs = null;
            ArrayList<String> finalResIdList = new ArrayList<String>();
            if (addParent) {
                finalResIdList.addAll(parentIdList);
            }
            String childQuery = "select CHILDID from AM_EUM_PARENTCHILD_MAPPING where " + Constants.getCondition("PARENTID", new Vector(parentIdList));
            try {
                eumRs = AMConnectionPool.executeQueryStmt(childQuery);
                while (eumRs.next()) {
                    finalResIdList.add(eumRs.getString("CHILDID"));
                }
            } catch (Exception childEx) {
                childEx.printStackTrace();
                return finalResIdList;
            } finally {
                AMConnectionPool.closeStatement(eumRs);
            }
            
            return finalResIdList;
        }
        
        //Get the field type corresponding to the Field ID
        public static int getCustomFieldType(String fieldid)
        {
        // Stays -1 when the field id has no row or the query fails.
        int fieldType = -1;
        ResultSet rs=null;
        try{
            rs = AMConnectionPool.executeQueryStmt("select FIELDTYPE from AM_MYFIELDS_METADATA where FIELDID="+fieldid);
              if(rs.next()){   
                 fieldType=rs.getInt("FIELDTYPE");
              }
        }catch(Exception ex)
        {
          ex.printStackTrace();
        }
        finally {
            try {
                if(rs!=null){
                    AMConnectionPool.closeStatement(rs);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }    
        }
            return fieldType;
        }
        
        //get the value of urgency and impact for the monitor
	private static HashMap<String,String> customFieldexecute(String resourceid) {

		// Reads the urgency and impact template values assigned to one resource in
		// AM_MYFIELDS_SYSTEMDATA. Rows with FIELDID 3 set urgency and FIELDID 2 set impact; values
		// with VALUEID below 9 go through FormatUtil.getString, higher ones are used as stored.
		// isparent is "yes" when any row was found, else "no"; unassigned values keep the
		// not-assigned text.
		ResultSet rs = null;
		HashMap<String,String> returnFields = new HashMap<String, String>();
		try {
			String query = "select AM_MYFIELDS_TEMPLATEDATA.VALUE, AM_MYFIELDS_TEMPLATEDATA.VALUEID , AM_MYFIELDS_TEMPLATEDATA.FIELDID from AM_MYFIELDS_METADATA, AM_MYFIELDS_SYSTEMDATA,AM_MYFIELDS_TEMPLATEDATA where AM_MYFIELDS_METADATA.FIELDID=AM_MYFIELDS_TEMPLATEDATA.FIELDID and (AM_MYFIELDS_TEMPLATEDATA.VALUEID=AM_MYFIELDS_SYSTEMDATA.SYSTEMDATA_URGENCY or AM_MYFIELDS_TEMPLATEDATA.VALUEID=AM_MYFIELDS_SYSTEMDATA.SYSTEMDATA_IMPACT ) and AM_MYFIELDS_SYSTEMDATA.RESOURCEID="+resourceid;
			int fieldid = -1;
			int valueid = -1;
			String urgency = FormatUtil.getString("am.myfield.alarmdetails.notassigned.text");
			String impact = FormatUtil.getString("am.myfield.alarmdetails.notassigned.text");
			String hasValue = "no";
			rs = AMConnectionPool.executeQueryStmt(query);

                        while(rs.next()) {
				hasValue = "yes";
				fieldid = rs.getInt("FIELDID");
				valueid = rs.getInt("VALUEID");
				if(fieldid == 3) {
					if(valueid < 9)
					{
						urgency = FormatUtil.getString(rs.getString("VALUE"));
					}else
					{
						urgency = rs.getString("VALUE");
					}
				} 
				else if (fieldid == 2) {
						
					if(valueid < 9)
					{
						impact = FormatUtil.getString(rs.getString("VALUE"));
					}else
					{
						impact = rs.getString("VALUE");
					 
					}                              	
				}
			}
                        returnFields.put("impact", impact);
                        returnFields.put("urgency", urgency);
                        returnFields.put("isparent", hasValue); 

                } catch(Exception ex) {
                    ex.printStackTrace();
                    return returnFields;
                } finally {
                    if (rs != null) {
                        AMConnectionPool.closeStatement(rs);
                    }
                }

		return returnFields;
    }


            /**
             * Getting the urgency and impact values from the AM_MYFIELDS_SYSTEMDATA table and the label values from AM_MYFIELDS_LABELDATA,
             * falling back to the parents of the resource
             * @param resid 
             */
	public static HashMap<String,String> customFieldforAlarms(String resid) {
		// Builds alarm details for a resource: which of fields 1, 2 and 3 are enabled, urgency and
		// impact from the resource or else the first ancestor that has them, and all label values
		// of the resource and its ancestors joined by ", ".
		HashMap<String,String> values = new HashMap<String,String>();
		String urgency = FormatUtil.getString("am.myfield.alarmdetails.notassigned.text");
		String impact = FormatUtil.getString("am.myfield.alarmdetails.notassigned.text");
		String label = FormatUtil.getString("am.myfield.alarmdetails.notassigned.text");
		String hasLabel = "false";
		String hasImpact = "false";
		String hasUrgency = "false";
        int fieldId=0;
		ResultSet rs = null;
		StringBuilder labelValue =new StringBuilder();
		try {
                    // Each enabled id among 1, 2 and 3 sets one flag: 1 the label flag, 2 the
                    // impact flag, 3 the urgency flag.
                    rs=AMConnectionPool.executeQueryStmt("select FIELDID from AM_MYFIELDS_METADATA where FIELDID in (1,2,3) and enabled = 1");
                    while(rs.next()){
                            fieldId = rs.getInt("FIELDID");
                            if(fieldId == 1) {
                                    hasLabel = "true";
                            } else if (fieldId == 2) {
                                    hasImpact = "true";
                            } else {
                                    hasUrgency = "true";
                            }
                    }
                    Vector<String> parentIds = new Vector<String>();
                    getParentIDs(parentIds,resid);
                    if(hasUrgency == "true" || hasImpact == "true") {
                        HashMap<String,String> returnedValue = customFieldexecute(resid);
                        String hasValue = returnedValue.get("isparent");
                        // With nothing on the resource, ancestors are tried in getParentIDs order
                        // until one reports a value; if none does, the not-assigned defaults stay.
                        if(hasValue !=  null && hasValue.equals("no")) {
                            for(int i=0;i < parentIds.size();i++) {
                                returnedValue = customFieldexecute(parentIds.get(i));
                                if(returnedValue.get("isparent") == null || !returnedValue.get("isparent").equals("no")) {
                                    urgency = returnedValue.get("urgency");
                                    impact = returnedValue.get("impact");
                                    break;
                                }
                            }
                        }else {
                             urgency = returnedValue.get("urgency");
                             impact = returnedValue.get("impact");
                        }
                    }
                    // The resource is appended only now, so the ancestor walk above excludes it
                    // while the label query below includes it.
                    parentIds.add(resid);
                    if(hasLabel == "true") {
                        // getting the label fields values if exists
                        StringBuilder parentResourceId  = new StringBuilder();
                        for(int j=0;j < parentIds.size();j++) {
                            parentResourceId.append(parentIds.get(j)+",");
                        }
                        if(parentResourceId.length() > 0){
                            parentResourceId.deleteCharAt(parentResourceId.length()-1);
                        }
                        AMConnectionPool.closeStatement(rs);
                        
                        // Label values from every id in the list, in database order; the same
                        // label held by several ids appears once per id.
                        rs=AMConnectionPool.executeQueryStmt("select AM_MYFIELDS_TEMPLATEDATA.VALUE from AM_MYFIELDS_METADATA, AM_MYFIELDS_LABELDATA, AM_MYFIELDS_TEMPLATEDATA where AM_MYFIELDS_METADATA.FIELDID=AM_MYFIELDS_TEMPLATEDATA.FIELDID and AM_MYFIELDS_LABELDATA.VALUEID=AM_MYFIELDS_TEMPLATEDATA.VALUEID  and AM_MYFIELDS_LABELDATA.RESOURCEID in ("+parentResourceId.toString()+")");
                            while(rs.next()) {
                                labelValue.append(FormatUtil.getString(rs.getString("VALUE"))+", ");
                             }
                            // removing the last comma
                            if(labelValue.length() > 0) {
                                // Trims the final ", "; with no labels the not-assigned text
                                // stays.
                                labelValue.delete(labelValue.length()-2,labelValue.length());
                                label = labelValue.toString();
                            }
                    }
                    values.put("label", label);
                    values.put("urgency", urgency);
                    values.put("impact", impact);
                    values.put("haslabel", hasLabel);
                    values.put("hasimpact", hasImpact);
                    values.put("hasurgency", hasUrgency);
		} catch(Exception ex){
                    ex.printStackTrace();
                    return values;
                }
                finally
                {
                    if(rs!=null){
                        AMConnectionPool.closeStatement(rs);
                    }
                }
		return values;
    }
	
        
       /**
        * Returns a string array of resourceids for an input custom field name and value pair
        * @param customfieldvalue
        * @param resourcetype Strictly pass only the applicable resourcetype such as HAI if require HAs alone
        */
	public static String[] getcustomFieldResidinArray(String customfieldvalue,String resourcetype){
            // Array form of customFieldResourceIDs, in the same order.
            List<String> resids = customFieldResourceIDs(customfieldvalue, resourcetype);
            String[] resourceids = resids.toArray(new String[resids.size()]);
            return resourceids;
	}
        
        /**
         * Returns a vector of resourceids for an input custom field name and value pair
         * @param customfieldvalue
         * @param resourcetype
         */
	public static Vector<String> getcustomFieldResidinVector(String customfieldvalue,String resourcetype){
            // Vector copy of customFieldResourceIDs in the same order.
            Vector<String> v = new Vector<String>();
            List<String> resids=customFieldResourceIDs(customfieldvalue, resourcetype);
            Iterator<String> it = resids.iterator();
            while(it.hasNext()){
                v.add(it.next());
            }
            return v;
	}
        
        /**
         * Returns the resource ids having the given custom field value, including the monitors inherited from groups
         * @param customFieldValue
         * @param resourceType
         */
        public static List<String> customFieldResourceIDs(String customFieldValue, String resourceType) {

            // Returns resources holding the value directly, followed by descendants of groups
            // holding it that have no row of their own in the table. customFieldValue is
            // "ALIAS$ID". resourceType "HAI" keeps groups only, "All" excludes groups, and any
            // other value keeps that subgroup.
            String columnName = null;
            String columnValue = null;
            ResultSet rs = null;
            ResultSet rs1 = null;
            ResultSet rs2 = null;
            List<String> cfresourceids = new ArrayList<String>();
            Vector<String> childresids = new Vector<String>();
            Vector<String> resids = new Vector<String>();
            try {
                columnName = customFieldValue.substring(0, customFieldValue.indexOf("$"));
                columnValue = customFieldValue.substring(customFieldValue.indexOf("$") + 1);
                // Only groupTable and qryCon from the fragments are used here.
                HashMap<String, String> cfcondition = customCondition(columnName, columnValue, null, false);
                String dataTable = cfcondition.get("groupTable");
                String qrycon = cfcondition.get("qryCon");
                String typeCondition = "";
                if (resourceType.equals("HAI")) {
                    typeCondition = " and AM_ManagedResourceType.SUBGROUP in ('" + resourceType + "') ";
                } else if (resourceType.equals("All")) {
                    typeCondition = " and AM_ManagedResourceType.SUBGROUP != 'HAI' ";
                } else {
                    typeCondition = " and AM_ManagedResourceType.SUBGROUP in ('" + resourceType + "') and AM_ManagedResourceType.SUBGROUP != 'HAI' ";
                }

                String query = "select " + dataTable + ".RESOURCEID from " + dataTable + ",AM_ManagedObject,AM_ManagedResourceType  where AM_ManagedObject.RESOURCEID=" + dataTable + ".RESOURCEID and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE " + typeCondition + qrycon;
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    cfresourceids.add(rs.getString("RESOURCEID"));
                    resids.add(rs.getString("RESOURCEID"));
                }
                // Groups holding the value, expanded to all their descendants in childresids.
                rs1 = AMConnectionPool.executeQueryStmt("select " + dataTable + ".RESOURCEID from " + dataTable + ", AM_ManagedObject where AM_ManagedObject.type='HAI' and AM_ManagedObject.RESOURCEID=" + dataTable + ".RESOURCEID " + qrycon);
                while (rs1.next()) {
                    ParentChildRelationalUtil.getAllChildMapper(childresids, rs1.getString("RESOURCEID"));
                }
                // Descendants are kept when they match the type and have no row in the table, so a
                // resource's own assignment, whatever its value, overrides the group's.
                rs2 = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE " + typeCondition + " and " + DBUtil.getCondition("RESOURCEID", childresids) + " and RESOURCEID not in (select " + dataTable + ".RESOURCEID from " + dataTable + ",AM_ManagedObject,AM_ManagedResourceType  where AM_ManagedObject.RESOURCEID=" + dataTable + ".RESOURCEID and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE " + typeCondition + ")");
                while (rs2.next()) {
                    cfresourceids.add(rs2.getString("RESOURCEID"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return cfresourceids;
            } finally {
                if (rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
                if (rs1 != null) {
                    AMConnectionPool.closeStatement(rs1);
                }
                if (rs2 != null) {
                    AMConnectionPool.closeStatement(rs2);
                }
            }

            return cfresourceids;
        }

	/**
	 * get the monitors under the haid
	 * @param haid the group for particular customfield
	 * @param resourceids monitor under the customfield
	 * @param columnValue url condition -- to get the exact monitor under the corresponding haid.
	 */
        
       public static  ArrayList<String> customFieldMonitorforHAID(String haid,ArrayList<String> resourceids,String columnValue)
	{
            // Joins the ids as a comma list; an empty list makes deleteCharAt(-1) throw.
            StringBuilder resids = new StringBuilder();
            for(int i=0;i<resourceids.size();i++) {
                resids.append(resourceids.get(i)+",");
            }
            resids.deleteCharAt(resids.length()-1);
            String mgresids = MyFields.getResourceIDsforCFReports(haid,resids.toString(),columnValue);
            ArrayList<String> res = new ArrayList();
            // An empty string from getResourceIDsforCFReports splits into a list holding one empty
            // element.
            String[] mgresource = mgresids.split(",");
            for(int j=0;j<mgresource.length; j++) {
                res.add(mgresource[j]);
            }
            return res;
        }
        
        /**
         * Filters the comma-separated resourceids down to those that follow the group haid's
         * value. colValue is "ALIAS$ID"; without a $ the input is returned unchanged. If haid does
         * not hold the value the result is empty; otherwise ids whose own value is set and differs
         * are dropped. Example: haid 100 holds 5, ids "1,2,3", id 2 holds 7, result "1,3".
         */
        public static String getResourceIDsforCFReports(String haid,String resourceids,String colValue)
        {
         	String columnName = null;
                String columnValue = null;
                StringBuilder resids = new StringBuilder();
                if(colValue.contains("$")){
		columnName = colValue.substring(0,colValue.indexOf("$"));
		columnValue = colValue.substring(colValue.indexOf("$")+1);
		ResultSet rs = null;
                try {
                    ArrayList<String> monitorids = new ArrayList<String>();
                    HashMap<String,String> condition = customCondition(columnName,columnValue,haid,false);
                    String query = condition.get("customvalue");
                    String dataTable = condition.get("groupTable");
                    // customvalue selects haid's current value; adding the column test makes a row
                    // appear only when haid holds this exact value.
                    query = query + " and "+columnName+"="+toSQLLiteral(columnValue);
                    rs =  AMConnectionPool.executeQueryStmt(query);
                    if(rs.next()) {
			query = "select RESOURCEID,"+columnName+" from "+dataTable+" where RESOURCEID IN ("+resourceids+")" ;
			AMConnectionPool.closeStatement(rs);
			rs =  AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				String resourceid = rs.getString("RESOURCEID");
				String value = rs.getString(2);
				// Ids with no value or the same value stay, so they follow the group.
				if(value != null && !value.equals(columnValue))
				{
					monitorids.add(resourceid);	
				}
			}
                        String[] splitresourceids = resourceids.split(",");
			for(int i=0;i <splitresourceids.length;i++)
			{
				String singleresid = splitresourceids[i];
				if(!monitorids.contains(singleresid)) {
					resids.append(singleresid+",");
				} 
			}
			resids.deleteCharAt(resids.length()-1);
                    } else {
                        resourceids = ""; 
                        return resourceids;
                    }
		}catch(Exception ex) {
                    ex.printStackTrace();
		}
                finally {
                    if(rs != null)
                        AMConnectionPool.closeStatement(rs);
                }
		return resids.toString();
                }
                return resourceids;
	}

        /**
         * get maintainance groups for the customfield
         * @param request
         * @param customValue
         */
        public static ArrayList<String> customFieldsMGs(HttpServletRequest request,String customValue) { 
            // Returns groups from AM_HOLISTICAPPLICATION with TYPE 0 holding the given "ALIAS$ID"
            // value. For the OPERATOR role only groups owned by the logged-in user are returned,
            // the user name escaped with checkForSpecialChar.
            ArrayList<String> MGhaids = new ArrayList<String>(); 
            String columnName = null;
            String columnValue = null;
            ResultSet rs = null;
            try{
                columnName = customValue.substring(0,customValue.indexOf("$"));
                columnValue = customValue.substring(customValue.indexOf("$")+1);
                HashMap<String,String> condition = customCondition(columnName,columnValue,null,false);
                String dataTable = condition.get("groupTable");
                String queryCon = condition.get("qryCon");
                String query = null;
                query = "select "+dataTable+".RESOURCEID from "+dataTable +",AM_HOLISTICAPPLICATION where AM_HOLISTICAPPLICATION.HAID="+dataTable+".RESOURCEID and AM_HOLISTICAPPLICATION.TYPE=0 "+queryCon;
                if(request.isUserInRole("OPERATOR")){
                    String user = request.getRemoteUser();
                    if(user != null) {
                        user = checkForSpecialChar(user);
                    }
                    query = "select "+dataTable+".RESOURCEID from AM_HOLISTICAPPLICATION,AM_HOLISTICAPPLICATION_OWNERS,"+dataTable +",AM_UserPasswordTable where " +dataTable+".RESOURCEID=AM_HOLISTICAPPLICATION.HAID and AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID and AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID  and AM_HOLISTICAPPLICATION.TYPE=0 and AM_UserPasswordTable.USERNAME='"+user+"' "+queryCon;
                }
                rs =    AMConnectionPool.executeQueryStmt(query);
                while(rs.next()){
                    MGhaids.add(rs.getString("RESOURCEID"));
                }
             }catch(Exception exe){
                 exe.printStackTrace();
                 return MGhaids;
             }
             finally
             {
               if(rs!= null)
                   AMConnectionPool.closeStatement(rs);
             }
             return MGhaids;
           }
        
        public static int getIncrementedID(String columnName, String tablename) {
            // Returns max(column)+1 for the table, 1 when the table is empty and max is null, and
            // -1 on error. On an admin server only values below 10000000 count. Example: highest
            // 41 gives 42.
            int tableid = -1;
            ResultSet rs = null;
            try
            {
                String query = "select max("+columnName+")+1 as tableid from "+tablename;
                if(EnterpriseUtil.isAdminServer()) {
                    query = query +" where "+columnName+" < "+10000000;
                }
                rs=AMConnectionPool.executeQueryStmt(query);
                if(rs.next()){
                   String val=rs.getString(1);
                   if(val!=null && !val.equals("NULL")){
                       tableid=Integer.parseInt(val);
                   }else{
                       tableid=1;
                   }
                }
            }
            catch(Exception exc)
            {
                 exc.printStackTrace();
            }
            finally{
                if(rs!=null){
                    AMConnectionPool.closeStatement(rs);
                }
            }
            return tableid;
        }
        /**
         * get monitors from the resource id
         * @param query
         */
    public static StringBuilder getCustomFieldMonitorsfromMG(String query){
        // Runs the caller's query, which must return RESOURCEID, and appends each id's tree
        // members through JDK15Util.getAllChildsinTree into one builder.
        StringBuilder resids = new StringBuilder();
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt(query);
              while(rs.next()){
                  JDK15Util.getAllChildsinTree(resids,rs.getString("RESOURCEID"));
              }
        }catch(Exception ex){
            ex.printStackTrace();
            return resids;
        }
        finally
        {
            if(rs!=null){
                AMConnectionPool.closeStatement(rs);
            }
        }
        return resids;
    }
    /**
    * get the sub haids
    * @param query
    * @param datatable
    * @param columnname
    * @param condition
    */
	public static Vector<String> listMgSubGroups(String query,String datatable,String columnname,String condition)
	{
            // Runs the caller's query, reads ids from columnname, and adds each once together with
            // its nested groups from getCustomFieldSubGroups; the result is in discovery order.
            Vector<String> getsubgroups = new Vector<String>();
            List<String> subhaids = new ArrayList<String>();
            ResultSet rs = null;
            try{
                rs=AMConnectionPool.executeQueryStmt(query);
                while(rs.next()){
                    subhaids.add(rs.getString(columnname));
                 }
            }catch(Exception ex) {
                ex.printStackTrace();
            }
            finally
            {
                if(rs!=null){
                    AMConnectionPool.closeStatement(rs);
                }
            }
            for(String subhaid:subhaids) {
                if(!getsubgroups.contains(subhaid)) {
                getsubgroups.add(subhaid);
                getCustomFieldSubGroups(getsubgroups,subhaid,datatable,condition);
                }
            }
            return getsubgroups;
	}
        
    /**
     * get haids of customfield under the MGs
     * @param haids vector to store all the child haids for the corresponding MG
     * @param mg MG id
     * @param datatable
     * @param condition
     */
	public static void getCustomFieldSubGroups(Vector<String> haids, String mg,String datatable, String condition) {
        // Adds the child groups of mg to haids, depth first, each once. The NOT IN subquery is
        // built from datatable's row for mg plus the caller's condition, so the condition decides
        // which children are left out. The contains check stops repeated visits.
        ResultSet rs=null;
        List<String> childIds=new ArrayList<String>();
        try{
            String query="select AM_PARENTCHILDMAPPER.CHILDID from AM_ManagedObject, AM_PARENTCHILDMAPPER where AM_ManagedObject.TYPE= 'HAI' and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID="+mg +" and AM_PARENTCHILDMAPPER.CHILDID NOT IN (select AM_ManagedObject.RESOURCEID from "+datatable+", AM_ManagedObject where "+datatable+".RESOURCEID="+mg+" "+condition+" )";
            rs=AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                childIds.add(rs.getString("CHILDID"));
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        finally
        {
            if(rs!=null){
                AMConnectionPool.closeStatement(rs);
            }
        }
        for(String childid:childIds) {
            if(!haids.contains(childid)) {
            haids.add(childid);
            getCustomFieldSubGroups(haids,childid,datatable,condition);
            }
        }
	}
       
/**
 * 
 * @param customFieldName displayName according to the metadata table
 * @param customFieldValue 
 */
        public static List<String> getMonitorsforCustomField(String customFieldName,String customFieldValue) {
            // Finds resources by translated field name and value text. The name is matched among
            // enabled list and multi-select fields, then the value among the field's template
            // values, translating texts that start with "am." first. Resources whose column holds
            // the value id are returned, plus descendants of matching groups that do not hold a
            // different value. An unmatched name or value gives an empty list.
            List<String> ids = new ArrayList<String>();
            List<String> haids = new ArrayList<String>();
            try{
                AMLog.info("MyFields : Going to search for resources with Custom Field Name : "+ customFieldName+" and Custom Field Value : "+ customFieldValue);
                String dataTable="AM_MYFIELDS_LABELDATA";
                String columnName="VALUEID";
                int valueId=1;
                int fieldId=1;
                boolean fieldPresent=false;
                boolean valuePresent=false;
                ResultSet rs=null;
                // FIELDTYPE 0 and 2 are the multipleSelect and listbox codes declared on the
                // class.
                String query="select DISPLAYNAME, DATATABLE, ALIASNAME, FIELDID from AM_MYFIELDS_METADATA where (FIELDTYPE=0 or FIELDTYPE=2) and ENABLED=1";
                try{
                    rs=AMConnectionPool.executeQueryStmt(query);
                    while(rs.next()){
                        // The first field whose translated name matches wins.
                        String fieldname=rs.getString("DISPLAYNAME").startsWith("am.") ? FormatUtil.getString(rs.getString("DISPLAYNAME")) : rs.getString("DISPLAYNAME");
                        if(customFieldName.equals(fieldname)){
                            dataTable=rs.getString("DATATABLE");
                            columnName=rs.getString("ALIASNAME");
                            fieldId=rs.getInt("FIELDID");
                            fieldPresent=true;
                            AMLog.info("MyFields : Matching data table name found for Custom Field Name : "+ customFieldName+" and Custom Field Value : "+ customFieldValue+". Datatable name : "+dataTable+", column name : "+columnName);
                            break;
                        }
                    }
                }catch(Exception e){
                    AMLog.debug("MyFields : Error occured while searching for matching datatable name for Custom Field Name : "+ customFieldName+" and Custom Field Value : "+ customFieldValue+". Error Message : "+e.getMessage());
                    e.printStackTrace();
                }
                finally{
                    AMConnectionPool.closeStatement(rs);
                }
                if(fieldPresent){
                    try{
                        query="select VALUEID, VALUE from AM_MYFIELDS_TEMPLATEDATA where FIELDID="+fieldId;
                        rs=AMConnectionPool.executeQueryStmt(query);
                        while(rs.next()){
                            String valueName=rs.getString("VALUE").startsWith("am.") ? FormatUtil.getString(rs.getString("VALUE")) : rs.getString("VALUE");
                            if(valueName.equals(customFieldValue)){
                                valueId=rs.getInt("VALUEID");
                                valuePresent=true;
                                AMLog.info("MyFields : Matching value name found for Custom Field Name : "+ customFieldName+" and Custom Field Value : "+ customFieldValue+". Datatable name : "+dataTable+", column name : "+columnName+", valueId : "+valueId);
                                break;
                            }
                        }
                    }catch(Exception e){
                        AMLog.debug("MyFields : Error occured while searching for custom field values in datatable : "+dataTable+", column name : "+columnName+" for Custom Field Name : "+ customFieldName+" and Custom Field Value : "+ customFieldValue+". Error Message : "+e.getMessage());
                        e.printStackTrace();
                    }
                    finally{
                        AMConnectionPool.closeStatement(rs);
                    }
                    if(valuePresent){
                        Vector<String> temp=new Vector<String>();
                        // The value id is compared as a quoted string.
                        query="select AM_ManagedObject.RESOURCEID, AM_ManagedObject.TYPE from "+dataTable+", AM_ManagedObject where "+columnName+"='"+valueId+"' and AM_ManagedObject.RESOURCEID="+dataTable+".RESOURCEID";
                        try{
                            rs=AMConnectionPool.executeQueryStmt(query);
                            while(rs.next()){
                                if("HAI".equalsIgnoreCase(rs.getString("TYPE"))){
                                    haids.add(rs.getString("RESOURCEID"));
                                }
                                temp.add(rs.getString("RESOURCEID"));
                            }
                            AMLog.info("MyFields : Matching monitors for Custom Field Name : "+ customFieldName+" and Custom Field Value : "+ customFieldValue+" are : "+ids+" and matching monitor groups are : "+haids);
                        }catch(Exception e){
                            AMLog.debug("MyFields : Error occured while searching for resources in datatable : "+dataTable+", column name : "+columnName+", valueId : "+valueId+" for Custom Field Name : "+ customFieldName+" and Custom Field Value : "+ customFieldValue+". Error Message : "+e.getMessage());
                            e.printStackTrace();
                        }
                        finally{
                            AMConnectionPool.closeStatement(rs);
                        }
                        if(haids.size()>0){
                            for(String haid:haids){
                                // Children whose own column holds another value are excluded
                                // through the subquery; those with no row or the same value are
                                // added.
                                MyFields.getAllChildforMyFields(temp, haid, "select RESOURCEID from "+dataTable+" where "+columnName+"!='"+valueId+"'");
                            }
                        }
                        ids=new ArrayList<String>(temp);
                    }
                }
            }catch(Exception ex){
                AMLog.debug("MyFields : Error occured while searching resources for Custom Field Name : "+ customFieldName+" and Custom Field Value : "+ customFieldValue+". Error Message : "+ex.getMessage());
                ex.printStackTrace();
            }
            AMLog.info("MyFields : Matching resources for Custom Field Name : "+ customFieldName+" and Custom Field Value : "+ customFieldValue+" are : "+ids);
            return ids;
	}
        
        /**
	 * Collects the custom field details used to build the tags for each resource type
	 */
	public static ArrayList getDollarTagsforReports()
	{
		// Gathers, in one pass, what parseCustomFieldInfo needs to build tags for any resource
		// type. The list holds six elements in fixed order: per-field subgroups, per-field group
		// descendants, field keys in FIELDID order, entity tables per subgroup, user-group
		// descendants and location-group descendants. parseCustomFieldInfo reads them by index, so
		// the order must not change.
		ResultSet rs=null;
                String query = null;
		boolean isUser=false;
		boolean isLocation=false;
		String datatable=null;
	    ArrayList overallDetails= new ArrayList();
		try
		{
		     query = "select AM_MYFIELDS_METADATA.FIELDID,DISPLAYNAME,ALIASNAME from AM_MYFIELDS_METADATA  where DATATABLE in ('AM_MYFIELDS_LABELDATA','AM_MYFIELDS_SYSTEMDATA','AM_MYFIELDS_USERDATA')  and FIELDTYPE in ("+listbox+","+multipleSelect+") and ENABLED = 1 and AM_MYFIELDS_METADATA.FIELDID in (select distinct FIELDID from AM_MYFIELDS_TEMPLATEDATA) order by FIELDID";
                     rs=AMConnectionPool.executeQueryStmt(query);
                     Map<Integer, String> data = new TreeMap<Integer, String>();
                    while(rs.next())
                    {                    
                      data.put(rs.getInt("FIELDID"), rs.getString("ALIASNAME"));
                    }
                    AMConnectionPool.closeStatement(rs);
                    HashMap<String,HashMap> dataInfo = new HashMap<String, HashMap>();
                    HashMap<String,HashMap> customFieldDetails= new HashMap<String, HashMap>();
                    ArrayList<String> comKey = new ArrayList<String>();
		//flat fields
                	    Iterator it = data.keySet().iterator();
                	    while(it.hasNext())
                    	    {
		    	        int fieldid = (Integer)it.next();
		    	        String aliasname = data.get(fieldid);
                        if(aliasname.indexOf("USERDATA_") != -1) {
                            datatable = "AM_MYFIELDS_USERDATA";
                        } else if(aliasname.indexOf("SYSTEMDATA_") != -1) {
                            datatable = "AM_MYFIELDS_SYSTEMDATA";
                        } else {
                            datatable = "AM_MYFIELDS_LABELDATA";
                        }
                        // Distinct subgroups of resources holding a value of this field, each
                        // stored quoted, such as 'APP', to match the quoted items in
                        // parseCustomFieldInfo.
                        query = "select distinct AM_ManagedResourceType.SUBGROUP,AM_MYFIELDS_METADATA.DISPLAYNAME from AM_ManagedObject,AM_MYFIELDS_METADATA, "+datatable +", AM_MYFIELDS_TEMPLATEDATA,AM_ManagedResourceType where AM_ManagedObject.RESOURCEID="+datatable+".RESOURCEID and AM_MYFIELDS_TEMPLATEDATA.VALUEID="+datatable+"."+aliasname+" and AM_MYFIELDS_TEMPLATEDATA.FIELDID=AM_MYFIELDS_METADATA.FIELDID and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_MYFIELDS_TEMPLATEDATA.FIELDID="+fieldid ;
                            rs=AMConnectionPool.executeQueryStmt(query);
                            ArrayList subGroup =new ArrayList();
                            String dspName=null;
                             while(rs.next())
                           {    
                                subGroup.add("'"+rs.getString("SUBGROUP")+"'");
                                dspName=rs.getString("DISPLAYNAME");
                           }
                           AMConnectionPool.closeStatement(rs);
                           // Key = table + alias + field id. Example: AM_MYFIELDS_USERDATA,
                           // USERDATA_12 and 12 give AM_MYFIELDS_USERDATAUSERDATA_1212.
                           String completeKey=datatable+aliasname+fieldid+"";
                           comKey.add(completeKey);
                           HashMap subAttributes = new HashMap();
                           // Fields held by no resource directly get no customFieldDetails entry;
                           // the key is still listed.
                           if(subGroup.size()>0)
                           {
                            subAttributes.put("name", FormatUtil.getString(dspName));
                            subAttributes.put("fieldid", fieldid+"");
                            subAttributes.put("labelalias", aliasname);
                            subAttributes.put("subgroup",subGroup);
                            customFieldDetails.put(completeKey, subAttributes) ; 
                           }
                           String name=null;
                            Vector<String> childIds= new Vector<String>();
                            ArrayList<String> resIds = new ArrayList<String>();
                            query = "select distinct AM_ManagedObject.RESOURCEID,AM_MYFIELDS_METADATA.DISPLAYNAME from AM_ManagedObject,AM_MYFIELDS_METADATA, "+datatable +", AM_MYFIELDS_TEMPLATEDATA where AM_ManagedObject.RESOURCEID="+datatable+".RESOURCEID and AM_MYFIELDS_TEMPLATEDATA.VALUEID="+datatable+"."+aliasname+" and AM_MYFIELDS_TEMPLATEDATA.FIELDID=AM_MYFIELDS_METADATA.FIELDID and AM_ManagedObject.TYPE='HAI' and AM_MYFIELDS_TEMPLATEDATA.FIELDID="+fieldid;
                            rs=AMConnectionPool.executeQueryStmt(query);
                            while(rs.next()){
                                resIds.add(rs.getString("RESOURCEID"));
                                name=FormatUtil.getString(rs.getString("DISPLAYNAME"));
                            }
                            AMConnectionPool.closeStatement(rs);
                            for(String value : resIds) {
                                ParentChildRelationalUtil.getAllChildMapper(childIds,value);
                            }
                            // Descendant ids are stored only when some group holds a value.
                            if(childIds.size()>0)
                          {
                             subAttributes = new HashMap();
                            subAttributes.put("name", name);
                            subAttributes.put("fieldid", fieldid+"");
                            subAttributes.put("labelalias", aliasname);
                            subAttributes.put("childIds", childIds);
                            dataInfo.put(completeKey, subAttributes); 
                        }
                      }
              overallDetails.add(customFieldDetails);
              overallDetails.add(dataInfo);
             overallDetails.add(comKey);
          // User data ,Location data

          query = "select distinct DATATABLE,AM_ManagedResourceType.SUBGROUP from AM_MYFIELDS_ENTITYDATA, AM_ManagedObject,AM_ManagedResourceType where AM_MYFIELDS_ENTITYDATA.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE";
	    HashMap<String,String> dataTableInfo= new HashMap<String, String>();
	    rs=AMConnectionPool.executeQueryStmt(query);
                while(rs.next()){
                    // Maps each quoted subgroup to a comma list of quoted entity tables. Example:
                    // 'APP' seen with both tables gives
                    // 'AM_UserPasswordTable','AM_MYFIELDS_LOCATION' in row order.
                    String key="'"+rs.getString("SUBGROUP")+"'";
                    String value = null;
                   if(dataTableInfo.containsKey(key)){
                      value = dataTableInfo.get(key)+",'"+rs.getString("DATATABLE")+"'";
                    }else{
                    value = "'"+rs.getString("DATATABLE")+"'"; 
                     }
                    dataTableInfo.put(key, value);
                    }
            AMConnectionPool.closeStatement(rs);                  
            overallDetails.add(dataTableInfo);
           
            // User Entity
            Vector<String> userresids= new Vector<String>();
            String userquery = "select AM_MYFIELDS_ENTITYDATA.RESOURCEID from AM_ManagedObject,AM_MYFIELDS_ENTITYDATA where AM_ManagedObject.RESOURCEID=AM_MYFIELDS_ENTITYDATA.RESOURCEID and AM_ManagedObject.TYPE = 'HAI' and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_UserPasswordTable'";
            rs=AMConnectionPool.executeQueryStmt(userquery);
            ArrayList<String> userIds = new ArrayList<String>();
            while(rs.next()) {
            userIds.add(rs.getString("RESOURCEID")); 
            }
            AMConnectionPool.closeStatement(rs);
            for(String values : userIds) {
              ParentChildRelationalUtil.getAllChildMapper(userresids,values);
            } 
            overallDetails.add(userresids);   
          // Locations 
            Vector<String> locatioinresids= new Vector<String>();
            String locationquery = "select AM_MYFIELDS_ENTITYDATA.RESOURCEID from AM_ManagedObject,AM_MYFIELDS_ENTITYDATA where AM_ManagedObject.RESOURCEID=AM_MYFIELDS_ENTITYDATA.RESOURCEID and AM_ManagedObject.TYPE = 'HAI' and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_MYFIELDS_LOCATION'";
            rs=AMConnectionPool.executeQueryStmt(locationquery);
            ArrayList<String> locationIds = new ArrayList<String>();
            while(rs.next()) {
            locationIds.add(rs.getString("RESOURCEID")); 
            }
            for(String lvalues:locationIds) {
            ParentChildRelationalUtil.getAllChildMapper(locatioinresids,lvalues);
            }
            overallDetails.add(locatioinresids);
            
	    }catch (Exception ex){
	         ex.printStackTrace();
	         return overallDetails;
	     }
	    finally {
            if(rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
	    }
		return overallDetails;
	}

	public static ArrayList<Properties> parseCustomFieldInfo(ArrayList customDetails,String resourceType)
	{
		// Delegates for a non-privileged user.
		return 	parseCustomFieldInfo(customDetails,resourceType,false);
	}
	/**
	 * Returns the different tags by choosing the particular resourcetype
	 * @param customDetails
	 * @param resourceType 
	 */
	
	public static ArrayList<Properties> parseCustomFieldInfo(ArrayList customDetails,String resourceType,boolean isPrivilegedUser)
	{
    	// Turns the six-element list from getDollarTagsforReports into tags for resourceType
    	// without per-field queries for direct holders. Flat tags come from the stored subgroups,
    	// or else from group descendants of the type; entity tags from the stored tables per
    	// subgroup, or else from user or location group descendants. Privileged users get no user
    	// tag.
    	ArrayList<Properties> availTags = new ArrayList<Properties>();
		Properties dataProps;
		String resourceTypeCondition = null;
		String query = null;
		ResultSet rs=null;
		boolean isUser = false;
		boolean isLocation = false;
		try {
		HashMap customFieldDetails = (HashMap)customDetails.get(0);
		HashMap dataInfo = (HashMap)customDetails.get(1);
		ArrayList<String> comKey = (ArrayList)customDetails.get(2);
		HashMap dataTableInfo = (HashMap)customDetails.get(3);
		Vector<String> userresids = (Vector)customDetails.get(4);
		Vector<String> locatioinresids = (Vector)customDetails.get(5);
		// resourceType is wrapped in quotes and split on commas, so several types must be passed
		// as APP','SYS, which yields 'APP' and 'SYS' and the condition in ('APP','SYS').
		List<String> items = Arrays.asList(("'"+resourceType+"'").split(","));
		resourceTypeCondition = " and AM_ManagedResourceType.SUBGROUP in ('"+resourceType+"')";
		boolean checkHAID =true;
		for(String processKey:comKey) {
		   if(customFieldDetails.containsKey(processKey))
		    {
			HashMap cfDetails = (HashMap)customFieldDetails.get(processKey);
			ArrayList resourceTypes =(ArrayList)cfDetails.get("subgroup");
			for(String item:items) {
			    // One matching subgroup is enough; the break stops after the first tag for this
			    // key.
			    if(resourceTypes.contains(item)) {
				checkHAID = false;
				dataProps = new Properties();
				dataProps.setProperty("label",(String)cfDetails.get("name"));
				dataProps.setProperty("value",(String)cfDetails.get("name"));
				dataProps.setProperty("fieldid",(String)cfDetails.get("fieldid"));
				dataProps.setProperty("labelalias", (String)cfDetails.get("labelalias"));
				availTags.add(dataProps);
			    break;
			   }
		      }
		        if(checkHAID && resourceType != "All" && !"HAI".equalsIgnoreCase(resourceType)){
			    if(dataInfo.containsKey(processKey)) {
				HashMap dInfo = (HashMap)dataInfo.get(processKey);
				// Checks only whether one stored descendant is of the type.
				query = "select RESOURCEID from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and "+DBUtil.getCondition("AM_ManagedObject.RESOURCEID",(Vector)dInfo.get("childIds")) +" "+resourceTypeCondition;
				rs = AMConnectionPool.executeQueryStmt(DBQueryUtil.getTopNValues(query, 1));
				if (rs.next()) {
				    dataProps = new Properties();
				    dataProps.setProperty("label",(String)dInfo.get("name"));
				    dataProps.setProperty("value",(String)dInfo.get("name"));
				    dataProps.setProperty("fieldid",(String)dInfo.get("fieldid"));
				    dataProps.setProperty("labelalias", (String)dInfo.get("labelalias"));
				    availTags.add(dataProps);
				}
			    AMConnectionPool.closeStatement(rs);
			   }
		        } 
                    } //end first if
                } //end for
                String dataTables = null;
                for(String item:items)
                {
                    // Entity tables from all requested subgroups are joined into one IN list;
                    // repeated names do not change an IN test.
                    if(dataTableInfo.containsKey(item))
                    {
                    if(dataTables != null) {
                        dataTables = dataTables+","+(String)dataTableInfo.get(item);
                    }
                    else {
                        dataTables = (String)dataTableInfo.get(item);
                    }
                    }
                }
                if(dataTables != null)
                {
                    query = "select FIELDID, case when DATATABLE ='AM_MYFIELDS_LOCATION' then 'am.myfield.location.entity' else 'am.myfield.user.entity' end as DISPLAYNAME ,ALIASNAME from AM_MYFIELDS_METADATA where DATATABLE in ("+dataTables+") and fieldtype="+entitySelect;
                    rs = AMConnectionPool.executeQueryStmt(query);
                    while(rs.next())
                    {
                        dataProps = new Properties();
                        String name = FormatUtil.getString(rs.getString("DISPLAYNAME"));
                        if("am.myfield.user.entity".equalsIgnoreCase(rs.getString("DISPLAYNAME")) && isPrivilegedUser){
                            continue;
                        }
                        dataProps.setProperty("label",name);
                        dataProps.setProperty("value",name);
                        dataProps.setProperty("fieldid", rs.getString("FIELDID"));
                        dataProps.setProperty("labelalias", rs.getString("ALIASNAME"));
                        if(rs.getString("ALIASNAME").equals("USERNAME")) {
                            isUser = true;
                    	    }
                        else {
                        	    isLocation = true;
                        }
                        availTags.add(dataProps);
                    } 
					AMConnectionPool.closeStatement(rs);
                 }
                
                // Inherited user tag: only when some group has a user assigned, the tag was not
                // added directly, and the user is not privileged.
                if(userresids.size()>0 && !isUser && !isPrivilegedUser)
                {
                    // User Entity
                    query = "select RESOURCEID from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and "+DBUtil.getCondition("AM_ManagedObject.RESOURCEID",userresids) +" "+resourceTypeCondition;
                    rs = AMConnectionPool.executeQueryStmt(DBQueryUtil.getTopNValues(query, 1));
                    if (rs.next()) {
                        dataProps = new Properties();
                        dataProps.setProperty("label",FormatUtil.getString("am.myfield.user.entity"));
                        dataProps.setProperty("value",FormatUtil.getString("am.myfield.user.entity"));
                        dataProps.setProperty("fieldid", "201");
                        dataProps.setProperty("labelalias", "USERNAME");
                        availTags.add(dataProps);
                    }
					AMConnectionPool.closeStatement(rs);
                }
                if(locatioinresids.size()>0 && !isLocation) {
                    // Locations 

                    query = "select RESOURCEID from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and "+DBUtil.getCondition("AM_ManagedObject.RESOURCEID",locatioinresids) +" "+resourceTypeCondition;
                    rs = AMConnectionPool.executeQueryStmt(DBQueryUtil.getTopNValues(query, 1));
                    if (rs.next()) {
                        dataProps = new Properties();
                        dataProps.setProperty("label",FormatUtil.getString("am.myfield.location.entity"));
                        dataProps.setProperty("value",FormatUtil.getString("am.myfield.location.entity"));
                        dataProps.setProperty("fieldid", "221");
                        dataProps.setProperty("labelalias", "LOCATION_NAME");
                        availTags.add(dataProps);
                    }
					AMConnectionPool.closeStatement(rs);
                }
		}catch (Exception ex) {
           ex.printStackTrace();
           return availTags;
       } finally {
			if(rs != null) {
				AMConnectionPool.closeStatement(rs);
			}
		}
		return availTags;
	}
    /**
     * Gets the earlier persisted flat fields, location (name, address fields), user name and user email id values
     * @param resourceid
     * @param data
     */
	private static void getCustomFieldsFromDB(long resourceid, Map<String, String> data) {
		// Fills data with readable names such as Label, Impact, Urgency, User, LocationName and
		// the display names of user data fields, from the resource's own rows only, without
		// ancestor fallback. Disabled fields are left out, PII columns are decoded in SQL, and
		// values beginning with am.myfields are translated.
		ResultSet rs = null;
		List<String> disabledFields = new ArrayList<String>();
		List<String> piiFields = new ArrayList<String>();
		Map<String, String> customFields = new HashMap<String, String>();
		try {
			// One pass over metadata sorts aliases into disabled, enabled user-data (alias mapped
			// to display name) and PII; each row lands in the first matching group only.
			rs = AMConnectionPool.executeQueryStmt("SELECT ALIASNAME, DISPLAYNAME, DATATABLE, ENABLED, ISPII FROM AM_MYFIELDS_METADATA WHERE ENABLED=0 OR DATATABLE='AM_MYFIELDS_USERDATA' OR ISPII='true'");
			while(rs.next()){
				if(rs.getInt("ENABLED") == 0){
					disabledFields.add(rs.getString("ALIASNAME"));
				}else if("AM_MYFIELDS_USERDATA".equalsIgnoreCase(rs.getString("DATATABLE"))){
					customFields.put(rs.getString("ALIASNAME"), rs.getString("DISPLAYNAME"));
				}else if("true".equals(rs.getString("ISPII"))){
                                    piiFields.add(rs.getString("ALIASNAME"));
                                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		// Labels are skipped when the label alias VALUEID is disabled; otherwise they are sorted
		// by VALUE and joined with ", ".
		if(! disabledFields.contains("VALUEID")){
			try {
				rs = AMConnectionPool.executeQueryStmt("SELECT VALUE FROM AM_MYFIELDS_LABELDATA, AM_MYFIELDS_TEMPLATEDATA WHERE AM_MYFIELDS_LABELDATA.VALUEID = AM_MYFIELDS_TEMPLATEDATA.VALUEID AND AM_MYFIELDS_LABELDATA.RESOURCEID ="+resourceid+" ORDER BY VALUE");
				String value;
				while(rs.next()){
					value = rs.getString("VALUE").startsWith("am.myfields") ? FormatUtil.getString(rs.getString("VALUE")) : rs.getString("VALUE");
					if(data.containsKey("Label")){
						data.put("Label", data.get("Label")+", "+value);
					}else{
						data.put("Label", value);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSet(rs);
			}
		}
		try {
                        StringBuilder query=new StringBuilder("SELECT ");
                        // IMPACT and URGENCY are template rows joined by value id, so the query
                        // returns their text, decoded when the alias is PII.
                        query.append((piiFields.contains("SYSTEMDATA_IMPACT")? DBQueryUtil.decodeToString("IMPACT.VALUE") : "IMPACT.VALUE")).append(" AS SYSTEMDATA_IMPACT").append(", ");
                        query.append((piiFields.contains("SYSTEMDATA_URGENCY")? DBQueryUtil.decodeToString("URGENCY.VALUE") : "URGENCY.VALUE")).append(" AS SYSTEMDATA_URGENCY").append(", ");
                        query.append((piiFields.contains("SYSTEMDATA_CIID")? DBQueryUtil.decodeToString("SYSTEMDATA_CIID") : "SYSTEMDATA_CIID")).append(", ");
                        query.append((piiFields.contains("SYSTEMDATA_DEPARTMENT")? DBQueryUtil.decodeToString("SYSTEMDATA_DEPARTMENT") : "SYSTEMDATA_DEPARTMENT")).append(", ");
                        query.append((piiFields.contains("SYSTEMDATA_DESCRIPTION")? DBQueryUtil.decodeToString("SYSTEMDATA_DESCRIPTION","text") : "SYSTEMDATA_DESCRIPTION"));
                        query.append(" FROM AM_MYFIELDS_SYSTEMDATA LEFT OUTER JOIN AM_MYFIELDS_TEMPLATEDATA AS URGENCY ON URGENCY.VALUEID = AM_MYFIELDS_SYSTEMDATA.SYSTEMDATA_URGENCY LEFT OUTER JOIN AM_MYFIELDS_TEMPLATEDATA AS IMPACT ON IMPACT.VALUEID = AM_MYFIELDS_SYSTEMDATA.SYSTEMDATA_IMPACT WHERE RESOURCEID = ").append(resourceid);
			rs = AMConnectionPool.executeQueryStmt(query.toString());
			while(rs.next()){
				if(rs.getString("SYSTEMDATA_IMPACT") != null && !disabledFields.contains("SYSTEMDATA_IMPACT")){
					data.put("Impact", rs.getString("SYSTEMDATA_IMPACT").startsWith("am.myfields") ? FormatUtil.getString(rs.getString("SYSTEMDATA_IMPACT")) : rs.getString("SYSTEMDATA_IMPACT"));
				}
				if(rs.getString("SYSTEMDATA_URGENCY") != null && !disabledFields.contains("SYSTEMDATA_URGENCY")){
					data.put("Urgency", rs.getString("SYSTEMDATA_URGENCY").startsWith("am.myfields") ? FormatUtil.getString(rs.getString("SYSTEMDATA_URGENCY")) : rs.getString("SYSTEMDATA_URGENCY"));
				}
				if(rs.getString("SYSTEMDATA_CIID") != null && !disabledFields.contains("SYSTEMDATA_CIID")){
					data.put("ConfigurationItemId", rs.getString("SYSTEMDATA_CIID"));
				}
				if(rs.getString("SYSTEMDATA_DEPARTMENT") != null && !disabledFields.contains("SYSTEMDATA_DEPARTMENT")){
					data.put("Department", rs.getString("SYSTEMDATA_DEPARTMENT"));
				}
				if(rs.getString("SYSTEMDATA_DESCRIPTION") != null && !disabledFields.contains("SYSTEMDATA_DESCRIPTION")){
					data.put("Description", rs.getString("SYSTEMDATA_DESCRIPTION"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		try {
                        StringBuilder query = new StringBuilder("SELECT AM_UserPasswordTable.USERID, AM_UserPasswordTable.USERNAME, AM_UserPasswordTable.EMAILID, AM_MYFIELDS_LOCATION.LOCATIONID, AM_MYFIELDS_LOCATION.LOCATION_NAME, ");
                        query.append((piiFields.contains("LOCATION_FLOOR")? DBQueryUtil.decodeToString("AM_MYFIELDS_LOCATION.LOCATION_FLOOR") : "AM_MYFIELDS_LOCATION.LOCATION_FLOOR")).append(" AS LOCATION_FLOOR, ");
                        query.append((piiFields.contains("LOCATION_BUILDING")? DBQueryUtil.decodeToString("AM_MYFIELDS_LOCATION.LOCATION_BUILDING") : "AM_MYFIELDS_LOCATION.LOCATION_BUILDING")).append(" AS LOCATION_BUILDING, ");
                        query.append((piiFields.contains("LOCATION_CITY")? DBQueryUtil.decodeToString("AM_MYFIELDS_LOCATION.LOCATION_CITY") : "AM_MYFIELDS_LOCATION.LOCATION_CITY")).append(" AS LOCATION_CITY, ");
                        query.append((piiFields.contains("LOCATION_STATE")? DBQueryUtil.decodeToString("AM_MYFIELDS_LOCATION.LOCATION_STATE") : "AM_MYFIELDS_LOCATION.LOCATION_STATE")).append(" AS LOCATION_STATE, ");
                        query.append((piiFields.contains("LOCATION_COUNTRY")? DBQueryUtil.decodeToString("AM_MYFIELDS_LOCATION.LOCATION_COUNTRY") : "AM_MYFIELDS_LOCATION.LOCATION_COUNTRY")).append(" AS LOCATION_COUNTRY, ");
                        query.append((piiFields.contains("LOCATION_POSTALCODE")? DBQueryUtil.decodeToString("AM_MYFIELDS_LOCATION.LOCATION_POSTALCODE") : "AM_MYFIELDS_LOCATION.LOCATION_POSTALCODE")).append(" AS LOCATION_POSTALCODE ");
                        // One row per link; user and location columns are filled only for a link
                        // of their own table, so each row sets either user or location data.
                        query.append(" from AM_MYFIELDS_ENTITYDATA left outer join AM_UserPasswordTable on AM_UserPasswordTable.USERID=AM_MYFIELDS_ENTITYDATA.VALUEID  and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_UserPasswordTable' left outer join AM_MYFIELDS_LOCATION on AM_MYFIELDS_LOCATION.LOCATIONID=AM_MYFIELDS_ENTITYDATA.VALUEID  and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_MYFIELDS_LOCATION'  where RESOURCEID = ").append(resourceid);
			rs = AMConnectionPool.executeQueryStmt(query.toString());
			while(rs.next()){
				if(rs.getString("USERID") != null){
					data.put("User", rs.getString("USERNAME"));
					if(rs.getString("EMAILID") != null){
						data.put("EMail", rs.getString("EMAILID"));
					}
				}
				if(rs.getString("LOCATIONID") != null){
					// Blank or whitespace-only location parts are left out of the map.
					if(rs.getString("LOCATION_NAME") != null && !"".equals(rs.getString("LOCATION_NAME").trim())){
						data.put("LocationName", rs.getString("LOCATION_NAME"));
					}
					if(rs.getString("LOCATION_FLOOR") != null && !"".equals(rs.getString("LOCATION_FLOOR").trim())){
						data.put("Floor", rs.getString("LOCATION_FLOOR"));
					}
					if(rs.getString("LOCATION_BUILDING") != null && !"".equals(rs.getString("LOCATION_BUILDING").trim())){
						data.put("Building", rs.getString("LOCATION_BUILDING"));
					}
					if(rs.getString("LOCATION_CITY") != null && !"".equals(rs.getString("LOCATION_CITY").trim())){
						data.put("City", rs.getString("LOCATION_CITY"));
					}
					if(rs.getString("LOCATION_STATE") != null && !"".equals(rs.getString("LOCATION_STATE").trim())){
						data.put("State", rs.getString("LOCATION_STATE"));
					}
					if(rs.getString("LOCATION_COUNTRY") != null && !"".equals(rs.getString("LOCATION_COUNTRY").trim())){
						data.put("Country", rs.getString("LOCATION_COUNTRY"));
					}
					if(rs.getString("LOCATION_POSTALCODE") != null && !"".equals(rs.getString("LOCATION_POSTALCODE").trim())){
						data.put("PostalCode", rs.getString("LOCATION_POSTALCODE"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		
		if(! customFields.isEmpty()){
			try {
				// SELECT * lets each user-data alias be read by name; null values are left out.
				rs = AMConnectionPool.executeQueryStmt("SELECT * FROM AM_MYFIELDS_USERDATA WHERE RESOURCEID ="+resourceid);
				while(rs.next()){
					for(String key : customFields.keySet()){
						if(rs.getString(key) != null){
							data.put(customFields.get(key), rs.getString(key));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSet(rs);
			}
		}
	}
	/**
	 * Load the values of all the Flat Field Values along with Location details and returning as HashMap 
	 * @param resourceid
	 */
	public static Map<String, String> getCustomFields(long resourceid) {
		// Returns display name mapped to value for the resource across myfieldDataTables, using
		// getFieldsFromParentIfEmpty so missing values come from ancestors. Blank names or values
		// are dropped, and a later field with the same translated name overwrites an earlier one.
		List<SingleMyField> myFieldsList = new ArrayList<SingleMyField>();
		List<MyFields> fieldGroups = new ArrayList<MyFields>();
		String[] dataTables = MyFields.myfieldDataTables;
		// Shared so the ancestor list is looked up once for all four tables.
		Vector<String> moList = new Vector<String>();
		for(int i=0;i < dataTables.length ;i++) {
			MyFields eachFieldGroup = new MyFields();
			eachFieldGroup.setResourceid(resourceid+"");
			eachFieldGroup.setDataTable(dataTables[i]); 
			boolean fromParent = eachFieldGroup.getFieldsFromParentIfEmpty(moList);
                        eachFieldGroup.setFromParent(fromParent);
			fieldGroups.add(eachFieldGroup);
			List<SingleMyField> fieldsList = eachFieldGroup.getFieldList();
			// When the label table, first in the array, has exactly one field, that field's value
			// becomes the matched labels joined: "[Red, Blue *]" minus its brackets gives "Red,
			// Blue *".
			if ("AM_MYFIELDS_LABELDATA".equalsIgnoreCase(dataTables[i]) && fieldsList.size() == 1 && fieldGroups.size() == 1) {
				fieldsList.get(0).setValue(fieldGroups.get(0).getAssociatedLabelList().toString().substring(1, fieldGroups.get(0).getAssociatedLabelList().toString().length()-1));
			}
			myFieldsList.addAll(fieldsList);
		}
		Map<String, String> data = new HashMap<String, String>();
		String fieldName,fieldValue;
		for (SingleMyField myField : myFieldsList) {
			fieldName = FormatUtil.getString(myField.getDisplayName());
			fieldValue = myField.getValue();
			if(myField.getFieldType() == MyFields.listbox || myField.getFieldType() == MyFields.multipleSelect || myField.getFieldType() == MyFields.entitySelect){
				// Fields whose id is "1" keep the value already in them instead of the option
				// text.
				if(! "1".equals(myField.getFieldid())){
					try {
						// Any exception from getComboValue is swallowed and the raw value kept.
						fieldValue = FormatUtil.getString(myField.getComboValue());
					} catch (Exception e){}
				}
			}
			if(!(fieldName == null || fieldName.trim().equals("") || fieldValue == null || fieldValue.trim().equals(""))){
				data.put(fieldName, fieldValue);
			}
		}
		return data;
	}

        /**
         * get the proper string value for the fields which are PII
         * @param isPii
         * @param inputFieldValue
         * @param datatype
         */
        public static String getPIIStringValue(boolean isPii,String inputFieldValue,String datatype) {
            // Returns the SQL text for one value: PII values go through DBQueryUtil.encode with
            // Constants.ENCODEKEY and the datatype, others are escaped and single-quoted. Example:
            // non-PII it's on mssql gives 'it''s'.
            String fieldValue = inputFieldValue;
            if(isPii) {
                fieldValue =DBQueryUtil.encode(fieldValue, Constants.ENCODEKEY, null, false, datatype); 
            }else {
                
                fieldValue = checkForSpecialChar(fieldValue);   
                fieldValue = "'"+fieldValue+"'";
            }
            return fieldValue;
        }
        
}
