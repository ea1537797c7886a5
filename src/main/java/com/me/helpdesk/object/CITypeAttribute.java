package com.me.helpdesk.object;

/**
 * One extra attribute of a CI type: name, description and field type (e.g. "single-line").
 */
public class CITypeAttribute {

	private String attributeName;
	private String description;
	private String type;

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
