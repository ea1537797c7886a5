/*
 * Describes a monitor type as a template that holds attribute definitions keyed by attribute id
 * and dependent templates keyed by their own mon type. getTemplate resolves a mon type to this
 * template or to a direct dependent. It does not search the dependents' own dependents.
 */
package com.adventnet.appmanager.fault.predefinedthreshold;

import java.util.HashMap;
import java.util.Map;

public class PDTTemplate {

	private String monType = "";

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("PDTTemplate [monType=");
		builder.append(monType);
		builder.append(", monTypeDisplayName=");
		builder.append(monTypeDisplayName);
		builder.append(", dependents=");
		builder.append(dependents);
		builder.append(", attributes=");
		builder.append(attributes);
		builder.append(", healthAttribute=");
		builder.append(healthAttribute);
		builder.append(", availabilityAttribute=");
		builder.append(availabilityAttribute);
		builder.append("]");
		return builder.toString();
	}

	private String monTypeDisplayName = "";

	private Map<String, PDTTemplate> dependents = new HashMap<>();

	private Map<Integer, PDTAttribute> attributes = new HashMap<>();

	/**
	 * Both stay -1 until a setter assigns an attribute id.
	 */
	private int healthAttribute = -1;

	private int availabilityAttribute = -1;

	private PDTTemplate() {

	}

	/**
	 * The display name equals the mon type until setMonTypeDisplayName replaces it.
	 */
	public PDTTemplate(String monType) {
		
		this.monType = monType;
		
		this.monTypeDisplayName = monType;
	}

	public String getMonType() {
		return monType;
	}

	public String getMonTypeDisplayName() {
		return monTypeDisplayName;
	}

	public void setMonTypeDisplayName(String monTypeDisplayName) {
		this.monTypeDisplayName = monTypeDisplayName;
	}

	public Map<String, PDTTemplate> getDependents() {
		return dependents;
	}

	/**
	 * Skips a null template or a mon type that fails PDTUtil.stringValidate. A second add under
	 * the same key replaces the first.
	 */
	public void addDependent(String monType, PDTTemplate dependent) {
		if (dependent != null && PDTUtil.stringValidate(monType)) {
			dependents.put(monType, dependent);
		}
	}

	// returns this template for its own mon type, otherwise the matching dependent
	public PDTTemplate getTemplate(String monType) {

		// The match against this template ignores case, but the dependent lookup needs the exact
		// key, so "jvm" does not find a dependent stored as "JVM".
		if (PDTUtil.stringValidate(monType) && monType.equalsIgnoreCase(this.monType)) {
			return this;
		} else {
			return this.dependents.get(monType);
		}
	}

	public Map<Integer, PDTAttribute> getAttributes() {
		return attributes;
	}

	public PDTAttribute getAttribute(int attrId) {
		return attributes.get(attrId);
	}

	public void addAttribute(PDTAttribute attribute) {
		// Attributes with id 0 or below are never stored, including a PDTAttribute left at its
		// default id of 0. A repeated id replaces the earlier attribute.
		if (attribute != null && attribute.getAttrId() > 0) {
			attributes.put(attribute.getAttrId(), attribute);
		}
	}

	public int getHealthAttribute() {
		return healthAttribute;
	}

	public void setHealthAttribute(int healthAttribute) {
		this.healthAttribute = healthAttribute;
	}

	public int getAvailabilityAttribute() {
		return availabilityAttribute;
	}

	public void setAvailabilityAttribute(int availabilityAttribute) {
		this.availabilityAttribute = availabilityAttribute;
	}
}
