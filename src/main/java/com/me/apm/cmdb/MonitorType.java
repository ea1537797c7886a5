package com.me.apm.cmdb;

/**
 * A monitor type as the CMDB sync sees it: type name, display name, resource group and sub group,
 * and optionally the parent type and monitor group type id to narrow the CI type lookup.
 */
public class MonitorType {

	private String monitorType;
	private String monitorTypeDisplayName;
	private String resourceGroup;
	private String subGroup;
	private String parentMonitorType;
	private String haTypeId;

	public MonitorType(String monitorType) {
		this.monitorType = monitorType;
	}

	public String getMonitorType() {
		return monitorType;
	}

	/** The display name, or the type name when none is set. */
	public String getMonitorTypeDisplayName() {
		return monitorTypeDisplayName != null ? monitorTypeDisplayName : monitorType;
	}

	public void setMonitorTypeDisplayName(String monitorTypeDisplayName) {
		this.monitorTypeDisplayName = monitorTypeDisplayName;
	}

	public String getResourceGroup() {
		return resourceGroup;
	}

	public void setResourceGroup(String resourceGroup) {
		this.resourceGroup = resourceGroup;
	}

	public String getSubGroup() {
		return subGroup;
	}

	public void setSubGroup(String subGroup) {
		this.subGroup = subGroup;
	}

	public String getParentMonitorType() {
		return parentMonitorType;
	}

	public void setParentMonitorType(String parentMonitorType) {
		this.parentMonitorType = parentMonitorType;
	}

	public String getHaTypeId() {
		return haTypeId;
	}

	public void setHaTypeId(String haTypeId) {
		this.haTypeId = haTypeId;
	}

	/** YES for the monitor group (HAI) resource group, NO for any other group, UNKNOWN when unset. */
	public CMDBBoolean isHAI() {
		if (resourceGroup == null) {
			return CMDBBoolean.UNKNOWN;
		}
		return "HAI".equals(resourceGroup) ? CMDBBoolean.YES : CMDBBoolean.NO;
	}

	public String toString() {
		return monitorType + "(" + resourceGroup + "/" + subGroup + ")";
	}
}
