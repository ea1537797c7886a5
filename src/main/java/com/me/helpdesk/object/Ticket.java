package com.me.helpdesk.object;

import com.me.helpdesk.constants.HelpDeskConstants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A service desk request (ticket) to add, edit, read or close. An existing ticket is named by its
 * numeric work order id or, on desks that use them, its string id (sys_id). The ticket's fields
 * are kept by their request field names.
 */
public class Ticket {

	private HelpDeskConstants.TicketOperation operation;
	private long workOrderId = -1;
	private String sysId;
	private Map<String, String> fields = new LinkedHashMap<String, String>();
	private String closeComment;
	private String callbackURL;

	public Ticket(HelpDeskConstants.TicketOperation operation) {
		this.operation = operation;
	}

	public Ticket(HelpDeskConstants.TicketOperation operation, long workOrderId) {
		this.operation = operation;
		this.workOrderId = workOrderId;
	}

	public Ticket(HelpDeskConstants.TicketOperation operation, String sysId) {
		this.operation = operation;
		this.sysId = sysId;
	}

	public HelpDeskConstants.TicketOperation getOperation() {
		return operation;
	}

	public void setOperation(HelpDeskConstants.TicketOperation operation) {
		this.operation = operation;
	}

	/** The ticket's id on the desk: the work order id when set, else the string id. */
	public String getTicketId() {
		return workOrderId > 0 ? String.valueOf(workOrderId) : sysId;
	}

	public Map<String, String> getFields() {
		return fields;
	}

	public void setField(String name, String value) {
		fields.put(name, value);
	}

	public void setSubject(String value) {
		fields.put("subject", value);
	}

	public void setDescription(String value) {
		fields.put("description", value);
	}

	public void setRequester(String value) {
		fields.put("requester", value);
	}

	public void setRequesttemplate(String value) {
		fields.put("requesttemplate", value);
	}

	public void setPriority(String value) {
		fields.put("priority", value);
	}

	public void setTechnician(String value) {
		fields.put("technician", value);
	}

	public void setGroup(String value) {
		fields.put("group", value);
	}

	public void setCategory(String value) {
		fields.put("category", value);
	}

	public void setSubcategory(String value) {
		fields.put("subcategory", value);
	}

	public void setItem(String value) {
		fields.put("item", value);
	}

	public void setAccount(String value) {
		fields.put("account", value);
	}

	public void setSite(String value) {
		fields.put("site", value);
	}

	public void setAsset(String value) {
		fields.put("asset", value);
	}

	public void setStatus(String value) {
		fields.put("status", value);
	}

	public void setImpact(String value) {
		fields.put("impact", value);
	}

	public String getCloseComment() {
		return closeComment;
	}

	public void setCloseComment(String closeComment) {
		this.closeComment = closeComment;
	}

	public String getCallbackURL() {
		return callbackURL;
	}

	public void setCallbackURL(String callbackURL) {
		this.callbackURL = callbackURL;
	}

	public String toString() {
		return "Ticket[" + operation + ", " + getTicketId() + ", " + fields.keySet() + "]";
	}
}
