/*
 * Carries one module's consent record: a 0 or 1 status with its display string, who added and last
 * changed it and when, and display fields that ConsentUtil fills when reading from the database.
 * The fields are independent, so setStatus leaves statusStr unchanged and setModifiedTime leaves
 * modifiedDateTime unchanged. ConsentUtil.getConsentDetailsFromDB sets each pair together.
 */
package com.me.apm.privacy.consent;

import java.util.Date;

public class Consent{
	
	String module = null;
	int status = 0; //0 - Not accepted, 1- Accepted
	/**
	 * Starts as "Denied" whatever status holds, including after the four-argument constructor with
	 * status 1.
	 */
	String statusStr = "Denied";

	String addedUserName = null;
	long addedTime = 0;
	
	String lastModifiedUserName = null;
	long modifiedTime = 0;
	
	/**
	 * ConsentUtil.setConsent sets this to the audit prefix plus the module name, but the insert
	 * query does not store it.
	 */
	String consentAuditTable = null;
	Date modifiedDateTime = null;
	String forwardUrl = null;
	String editMsg = null;
	String auditModalTitle = null;
	
	

	public Consent(){}
	
	/**
	 * Sets only module, status and the last-modified user and time; the added user and time stay
	 * null and 0.
	 */
	public Consent(String module, int status, String modUser, long modifiedTime){	
		this.module = module;
		this.status = status;
		this.lastModifiedUserName = modUser;
		this.modifiedTime = modifiedTime;
	}




	public String getModule() {
		return module;
	}


	public void setModule(String module) {
		this.module = module;
	}


	public String getAddedUserName() {
		return addedUserName;
	}


	public void setAddedUserName(String addedUserName) {
		this.addedUserName = addedUserName;
	}


	public long getAddedTime() {
		return addedTime;
	}


	public void setAddedTime(long addedTime) {
		this.addedTime = addedTime;
	}


	public String getLastModifiedUserName() {
		return lastModifiedUserName;
	}


	public void setLastModifiedUserName(String lastModifiedUserName) {
		this.lastModifiedUserName = lastModifiedUserName;
	}


	public long getModifiedTime() {
		return modifiedTime;
	}


	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}


	public String getConsentAuditTable() {
		return consentAuditTable;
	}


	public void setConsentAuditTable(String consentAuditTable) {
		this.consentAuditTable = consentAuditTable;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getModifiedDateTime() {
		return modifiedDateTime;
	}

	public void setModifiedDateTime(Date modifiedDateTime) {
		this.modifiedDateTime = modifiedDateTime;
	}

	public String getStatusStr() {
		return statusStr;
	}

	public void setStatusStr(String statusStr) {
		this.statusStr = statusStr;
	}
	
	public String getForwardUrl() {
		return forwardUrl;
	}

	public void setForwardUrl(String forwardUrl) {
		this.forwardUrl = forwardUrl;
	}
	
	public String getEditMsg() {
		return editMsg;
	}

	public void setEditMsg(String editMsg) {
		this.editMsg = editMsg;
	}
	
	
	public String getAuditModalTitle() {
		return auditModalTitle;
	}

	public void setAuditModalTitle(String auditModalTitle) {
		this.auditModalTitle = auditModalTitle;
	}

	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder("Consent object: \n");
		sb.append("module: ").append(this.module).append(" ,status: ").append(status);
		sb.append(" ,addedUser: ").append(this.addedUserName).append(" ,addedTime:").append(this.addedTime);
		sb.append(" ,lastModifiedUserId: ").append(lastModifiedUserName).append(" ,modifiedTime:").append(modifiedTime);
		return sb.toString();
	}
}
