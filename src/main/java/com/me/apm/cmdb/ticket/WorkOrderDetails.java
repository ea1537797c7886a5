/*
 * Holds one ticket record as plain fields with getters and setters; getEntity derives the entity
 * key from the resource and attribute ids, and toString prints every field except the action id.
 */
package com.me.apm.cmdb.ticket;

/**
 * One row of SDP_WORKORDERID: the ticket raised for a resource attribute (entity
 * RESOURCEID_ATTRIBUTEID) by an action, with its id on the desk and the alarm state it was last
 * written for.
 */
public class WorkOrderDetails {

	private int id;
	/**
	 * Starts at -1, so a record whose desk id was never set reads as -1 rather than 0.
	 */
	private int workorderID = -1;
	private String sysId;
	private int actionId;
	private int resId;
	private int attrId;
	private int severity;
	private long time;
	private long lastClearedTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getWorkorderID() {
		return workorderID;
	}

	public void setWorkorderID(int workorderID) {
		this.workorderID = workorderID;
	}

	public String getSysId() {
		return sysId;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	public int getActionId() {
		return actionId;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public int getAttrId() {
		return attrId;
	}

	public void setAttrId(int attrId) {
		this.attrId = attrId;
	}

	/**
	 * Computed on each call from the current ids, so it always follows setResId and setAttrId;
	 * e.g. resId 12 and attrId 5 give "12_5".
	 */
	public String getEntity() {
		return resId + "_" + attrId;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getLastClearedTime() {
		return lastClearedTime;
	}

	public void setLastClearedTime(long lastClearedTime) {
		this.lastClearedTime = lastClearedTime;
	}

	public String toString() {
		return "WorkOrder[id=" + id + ", entity=" + getEntity() + ", workorderid=" + workorderID + ", sysid=" + sysId
				+ ", severity=" + severity + ", time=" + time + ", lastcleared=" + lastClearedTime + "]";
	}
}
