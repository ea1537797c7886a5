/*
 * Holds one CI for a CMDB add or delete. Its name, CI type and operation are set at construction,
 * and only the name can be reset. It also carries plain and mandatory fields, single- and
 * multi-valued, and a free attribute map for values read on this side. The attribute and mandatory
 * field maps start empty; the plain fields and both multi-valued maps stay null until set.
 */
package com.me.helpdesk.object;

import com.me.helpdesk.constants.HelpDeskConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * A configuration item to add to or delete from the service desk's CMDB: its name, CI type,
 * fields, and attributes that only this side reads (resource id, monitor type, ...).
 */
public class ConfigurationItem {

	private String ciName;
	private String ciType;
	private HelpDeskConstants.Operation operation;
	private Map<String, Object> attributes = new HashMap<String, Object>();
	/**
	 * Null until setFields is called, so readers of getFields must allow for null.
	 */
	private Map<String, String> fields;
	/**
	 * Starts empty so addMandatoryField works at once. setMandatoryFields replaces the map, and
	 * later additions then go into the map passed in.
	 */
	private Map<String, String> mandatoryFields = new HashMap<String, String>();
	/**
	 * Each entry maps a field name to its own name/value map.
	 */
	private Map<String, Map<String, String>> mandatoryMultiValuedFields;
	private Map<String, Map<String, String>> multiValuedFields;

	public ConfigurationItem(String ciName, String ciType, HelpDeskConstants.Operation operation) {
		this.ciName = ciName;
		this.ciType = ciType;
		this.operation = operation;
	}

	public String getCiName() {
		return ciName;
	}

	public void setCiName(String ciName) {
		this.ciName = ciName;
	}

	public String getCiType() {
		return ciType;
	}

	public HelpDeskConstants.Operation getOperation() {
		return operation;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public Map<String, String> getFields() {
		return fields;
	}

	public void setFields(Map<String, String> fields) {
		this.fields = fields;
	}

	public Map<String, String> getMandatoryFields() {
		return mandatoryFields;
	}

	public void setMandatoryFields(Map<String, String> mandatoryFields) {
		this.mandatoryFields = mandatoryFields;
	}

	/**
	 * Adding a name again replaces its earlier value.
	 */
	public void addMandatoryField(String name, String value) {
		mandatoryFields.put(name, value);
	}

	public Map<String, Map<String, String>> getMandatorymultiValuedFields() {
		return mandatoryMultiValuedFields;
	}

	public void setMandatorymultiValuedFields(Map<String, Map<String, String>> fields) {
		this.mandatoryMultiValuedFields = fields;
	}

	public Map<String, Map<String, String>> getmultiValuedFields() {
		return multiValuedFields;
	}

	public void setmultiValuedFields(Map<String, Map<String, String>> fields) {
		this.multiValuedFields = fields;
	}

	/**
	 * The text shows only the mandatory fields, not the other field maps or attributes.
	 */
	public String toString() {
		return "CI[" + ciName + ", " + ciType + ", " + operation + ", " + mandatoryFields + "]";
	}
}
