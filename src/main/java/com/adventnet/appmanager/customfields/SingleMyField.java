/*
 * Holds one custom field's definition and value as a bean. Two getters also resolve data from the
 * database on demand: getComboValue turns a stored numeric value ID into display text, and
 * getOptionsList loads the selectable value/label pairs. Both store their result in fields and
 * reuse it. The query they run depends on fieldType; for entitySelect fields it also depends on
 * table and column metadata keyed by fieldid. As a result, fieldid, fieldType and value must be
 * set before either getter is called. Query errors are printed, and the cached values are left as
 * they stood.
 */
package com.adventnet.appmanager.customfields;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class SingleMyField 
{
	/**
	 * comboValue is a cache: once it is non-null, getComboValue returns it without querying, and
	 * setValue does not clear it.
	 */
	private String fieldid,displayName,aliasName,dataType,value,comboValue,dataTable,resourceid,labelValue,description;
	private boolean enabled,isPii;
	/**
	 * Both enumeration lists start empty, and their setters replace the list reference rather than
	 * merging.
	 */
	private ArrayList<String> enumerationList = new ArrayList<String>();
	private ArrayList<String> enumerationValueIdList = new ArrayList<String>();
	/**
	 * Stays null until getOptionsList loads it or setOptionsList assigns it.
	 */
	private ArrayList<HashMap<String, String>> optionsList;
	private int fieldType;
	private int valueid;
	
	public String getResourceid() {
		return resourceid;
	}

	public void setResourceid(String resourceid) {
		this.resourceid = resourceid;
	}
	
	public ArrayList<String> getEnumerationList() {
		return enumerationList;
	}

	public void setEnumerationList(ArrayList<String> enumeration) {
		this.enumerationList = enumeration;
	}
	public void setEnumerationValueIdList(ArrayList<String> enumeration) {
		this.enumerationValueIdList = enumeration;
	}

	public ArrayList<String> getEnumerationValueIdList() {
		return enumerationValueIdList;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void setValueid(int valueid) {
		this.valueid = valueid;
	}

	public int getValueid() {
		return this.valueid;
	}
	
	public String getDataTable() {
		return dataTable;
	}

	public void setDataTable(String dataTable) {
		this.dataTable = dataTable;
	}
	
	public String getComboValue() {
		if(this.comboValue != null){
			return this.comboValue;
		}
		
		// The raw value is stored first, so empty or non-numeric values (for example "High") are
		// returned unchanged. A numeric ID with no matching row also comes back as the ID itself.
		this.comboValue = this.getValue();
		// Example: value "42" on a listbox field queries VALUEID=42; a row with VALUE "Gold" makes
		// the result "Gold".
		if(this.comboValue != null && !"".equals(this.comboValue) && isNumericId(this.comboValue)){
			ResultSet comboValue = null;
			ResultSet rs = null;
			try {
				
					// This template-data lookup is the default for every field type; the listbox
					// branch builds the same query.
					String comboQry = "select AM_MYFIELDS_TEMPLATEDATA.VALUE from AM_MYFIELDS_TEMPLATEDATA where VALUEID="+this.getValue();
					if(this.getFieldType() == MyFields.listbox){
						comboQry =  "select AM_MYFIELDS_TEMPLATEDATA.VALUE from AM_MYFIELDS_TEMPLATEDATA where VALUEID="+this.getValue();
					}else if(this.getFieldType() == MyFields.entitySelect){
						String templateTable="",idcolumn = "",valuecolumn = "";
						// Template table, ID column and value column come from metadata. If no
						// metadata row exists, comboQry keeps the template-data query.
						String entity_meta_qry = "select TEMPLATETABLE,IDCOLUMN,VALUECOLUMN from AM_MYFIELDS_ENTITY_METADATA where FIELDID="+ this.getFieldid();
						rs = AMConnectionPool.executeQueryStmt(entity_meta_qry);
						if(rs.next()){
							templateTable = rs.getString("TEMPLATETABLE");
							idcolumn= rs.getString("IDCOLUMN");
							valuecolumn = rs.getString("VALUECOLUMN");
							comboQry = "select  "+ valuecolumn +" as VALUE from "+ templateTable +" where "+ idcolumn + "="+this.getValue();
						}
						
					}
					comboValue = AMConnectionPool.executeQueryStmt(comboQry);
					if(comboValue.next()){
						this.comboValue = comboValue.getString("VALUE");
					}
				} catch (Exception e) {
						e.printStackTrace();
				} finally {
					try {
						if(comboValue != null){
							AMConnectionPool.closeStatement(comboValue);
						}
						if(rs != null){
							AMConnectionPool.closeStatement(rs);
						}
					} catch (Exception e2) {
					}
				}
		}
		return this.comboValue;
	}
	
	/**
	 * Long.parseLong accepts a leading sign such as "-5" and rejects "", surrounding spaces,
	 * decimals such as "4.2" and values beyond the long range.
	 */
	private static boolean isNumericId(String id) {
		try {
			Long.parseLong(id);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	/**
	 * An empty or null list triggers a load first. If the load still yields nothing, the size is
	 * 0.
	 */
	public int getOptionsSize(){
		if(this.optionsList == null || this.optionsList.size() == 0){
			this.getOptionsList();
		}
		if(this.optionsList == null || this.optionsList.size() == 0){
			return 0;
		}
		return this.optionsList.size();
	}
	
	public void setComboValue(String comboValue) {
		this.comboValue = comboValue;
	}
	
	public ArrayList<HashMap<String, String>> getOptionsList(){
		// An empty cached list counts as not loaded, so a field with no options is queried again
		// on every call.
		if(this.optionsList != null && this.optionsList.size() != 0){
			return this.optionsList;
		}
		// A fresh list is assigned before querying. If reading fails partway, the rows already
		// added stay cached and are returned.
		this.optionsList = new ArrayList<HashMap<String,String>>();
		ResultSet rs = null;
		ResultSet meta_rs = null;
		try {
				String optionsQry = "select VALUEID,VALUE from AM_MYFIELDS_TEMPLATEDATA where FIELDID="+this.getFieldid();
				if(this.getFieldType() == MyFields.entitySelect){
					String tempalteTable="",idcolumn = "",valuecolumn = "",condition="";
					String entity_meta_qry = "select TEMPLATETABLE,IDCOLUMN,VALUECOLUMN,WHERECONDITION from AM_MYFIELDS_ENTITY_METADATA where FIELDID="+ this.getFieldid();
					meta_rs = AMConnectionPool.executeQueryStmt(entity_meta_qry);
					if(meta_rs.next()){
						tempalteTable = meta_rs.getString("TEMPLATETABLE");
						idcolumn= meta_rs.getString("IDCOLUMN");
						valuecolumn = meta_rs.getString("VALUECOLUMN");
						condition = meta_rs.getString("WHERECONDITION");
					}
					// The WHERECONDITION text is appended verbatim after the table name. The ID
					// and value columns are aliased to VALUEID and VALUE so that the loop below
					// reads both query shapes alike.
					optionsQry = "select "+ idcolumn +" as VALUEID,"+ valuecolumn +" as VALUE from "+ tempalteTable +" "+ condition;
				}
				rs = AMConnectionPool.executeQueryStmt(optionsQry);
				while(rs.next()){
					// Each row becomes a map with keys "value" (the ID) and "label" (the display
					// text).
					String value = rs.getString("VALUEID");
					String label = rs.getString("VALUE");
					HashMap<String, String> option = new HashMap<String, String>();
					option.put("label", label);
					option.put("value", value);
					this.optionsList.add(option);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Both statements are released in finally; errors while closing are ignored.
				try {
					if(rs != null){
						AMConnectionPool.closeStatement(rs);
					}
					if(meta_rs != null){
						AMConnectionPool.closeStatement(meta_rs);
					}
				} catch (Exception e2) {
				}
			}
		return this.optionsList;
	}

	public void setOptionsList(ArrayList<HashMap<String, String>> optionsList) {
		this.optionsList = optionsList;
	}

	public String getFieldid() {
		return fieldid;
	}

	public void setFieldid(String fieldid) {
		this.fieldid = fieldid;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public int getFieldType() {
		return fieldType;
	}

	public void setFieldType(int type) {
		this.fieldType = type;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLabelValue() {
		return labelValue;
	}

	public void setLabelValue(String labelValue_) {
		this.labelValue = labelValue_;
	}

	public boolean getIsPii() {
		return isPii;
	}

	public void setIsPii(boolean isPii) {
		this.isPii = isPii;
	}
}
