package com.me.apm.cmdb;

/**
 * A managed resource seen as a CI: gives its CI name, CI type and, for devices another
 * management product reports (OpManager-... and OpStor-... sub groups), that product's name.
 */
public class CIManagedObject {

	private static final String OPMANAGER = "OpManager";
	private static final String OPSTOR = "OpStor";

	private String resName;
	private String displayName;
	private int resourceId;
	private String resType;
	private String resGrp;
	private String resSubGrp;
	private String resTypeDisplayName;

	public CIManagedObject(String resName, String displayName, int resourceId, String resType) {
		this.resName = resName;
		this.displayName = displayName;
		this.resourceId = resourceId;
		this.resType = resType;
	}

	public void setResGrp(String resGrp) {
		this.resGrp = resGrp;
	}

	public void setResSubGrp(String resSubGrp) {
		this.resSubGrp = resSubGrp;
	}

	public void setResTypeDisplayName(String resTypeDisplayName) {
		this.resTypeDisplayName = resTypeDisplayName;
	}

	public String getResType() {
		return resType;
	}

	public int getResourceId() {
		return resourceId;
	}

	/**
	 * The CI name: the display name for a monitor group, whose resource name is internal, else
	 * the resource name.
	 */
	public String getCIResName() {
		return "HAI".equalsIgnoreCase(resGrp) && displayName != null ? displayName : resName;
	}

	/** The CI type name, derived from the monitor type as CITypeUtil does. */
	public String getCItype() {
		MonitorType monitorType = new MonitorType(resType);
		monitorType.setMonitorTypeDisplayName(resTypeDisplayName);
		monitorType.setResourceGroup(resGrp);
		monitorType.setSubGroup(resSubGrp);
		return CITypeUtil.getCITypeName(monitorType);
	}

	/** The product reporting this device, or null for resources monitored here. */
	public String getProductName() {
		if (resSubGrp != null && resSubGrp.startsWith(OPMANAGER + "-")) {
			return OPMANAGER;
		}
		if (resSubGrp != null && resSubGrp.startsWith(OPSTOR + "-")) {
			return OPSTOR;
		}
		return null;
	}
}
