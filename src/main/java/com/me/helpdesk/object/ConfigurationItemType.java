/*
 * Describes a CMDB CI type: its name, the CI type operation, the type fields keyed by CITypeField,
 * its extra CITypeAttribute list and a free attribute map. The maps and the list start empty and
 * the getters return them as they are, so callers can fill them in place. setCiTypeFields replaces
 * the field map.
 */
package com.me.helpdesk.object;

import com.me.helpdesk.constants.HelpDeskConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A CI type of the service desk's CMDB: name, parent type and asset flag (the CI type fields),
 * its extra attributes, and attributes that only this side reads.
 */
public class ConfigurationItemType {

	/**
	 * Null until setCiType is called, since no constructor takes it.
	 */
	private String ciType;
	private HelpDeskConstants.CITypeOperation operation;
	private Map<HelpDeskConstants.CITypeField, String> ciTypeFields = new HashMap<HelpDeskConstants.CITypeField, String>();
	private Map<String, Object> attributes = new HashMap<String, Object>();
	/**
	 * Kept in the order added; duplicates are not checked.
	 */
	private List<CITypeAttribute> ciTypeAttributes = new ArrayList<CITypeAttribute>();

	public String getCiType() {
		return ciType;
	}

	public void setCiType(String ciType) {
		this.ciType = ciType;
	}

	public HelpDeskConstants.CITypeOperation getOperation() {
		return operation;
	}

	public void setOperation(HelpDeskConstants.CITypeOperation operation) {
		this.operation = operation;
	}

	public Map<HelpDeskConstants.CITypeField, String> getCiTypeFields() {
		return ciTypeFields;
	}

	public void setCiTypeFields(Map<HelpDeskConstants.CITypeField, String> ciTypeFields) {
		this.ciTypeFields = ciTypeFields;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public void addCITypeAttribute(CITypeAttribute attribute) {
		ciTypeAttributes.add(attribute);
	}

	public List<CITypeAttribute> getCITypeAttributes() {
		return ciTypeAttributes;
	}

	/**
	 * Shows only how many extra attributes there are, e.g. CIType[Server, {...}, 2 attributes].
	 */
	public String toString() {
		return "CIType[" + ciType + ", " + ciTypeFields + ", " + ciTypeAttributes.size() + " attributes]";
	}
}
