package com.me.helpdesk.object;

import com.me.helpdesk.constants.HelpDeskConstants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A lookup of the service desk's admin lists (categories, technicians, templates, ...), with the
 * filters (CATEGORYID, ACCOUNTID, ...) to apply.
 */
public class AdminOperationObject {

	private HelpDeskConstants.AdminOperation operation;
	private Map<String, String> attributes = new LinkedHashMap<String, String>();

	public AdminOperationObject(HelpDeskConstants.AdminOperation operation) {
		this.operation = operation;
	}

	public HelpDeskConstants.AdminOperation getOperation() {
		return operation;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}
}
