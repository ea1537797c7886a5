package com.me.helpdesk.object;

import com.me.helpdesk.constants.HelpDeskConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CIs of one CI type sent to the service desk in one request, with the attributes (monitor type,
 * level, group) that decide whether and how they are synced.
 */
public class ConfigurationItemComposite {

	private String ciType;
	private HelpDeskConstants.Operation operation;
	private Map<String, Object> attributes = new HashMap<String, Object>();
	private List<ConfigurationItem> cis = new ArrayList<ConfigurationItem>();

	public ConfigurationItemComposite(String ciType, HelpDeskConstants.Operation operation) {
		this.ciType = ciType;
		this.operation = operation;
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

	public void add(ConfigurationItem ci) {
		cis.add(ci);
	}

	public List<ConfigurationItem> getCis() {
		return cis;
	}
}
