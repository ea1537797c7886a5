/*
 * Models one attribute of a monitor type with its predefined threshold and the actions tied to
 * each severity. An instance gets its id from the constructor and the rest through setters.
 * Actions build up through addAction and are read back either as the raw severity map or as the
 * one summary string from getAction.
 */
package com.adventnet.appmanager.fault.predefinedthreshold;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PDTAttribute {

	/**
	 * Prints every field except the cached action summary, and the order of severities follows
	 * HashMap iteration.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("PDTAttribute [attrId=");
		builder.append(attrId);
		builder.append(", threshold=");
		builder.append(threshold);
		builder.append(", attrdisplayName=");
		builder.append(attrdisplayName);
		builder.append(", attrType=");
		builder.append(attrType);
		builder.append(", actions=");
		builder.append(actions);
		builder.append(", configureThresholdUrl=");
		builder.append(configureThresholdUrl);
		builder.append(", units=");
		builder.append(units);
		builder.append("]");
		return builder.toString();
	}

	private int attrId = 0;

	/**
	 * Starts as a threshold with an empty name, so getThreshold never returns null unless
	 * setThreshold is given null.
	 */
	private PDTThreshold threshold = new PDTThreshold("");

	private String attrdisplayName = "";

	private int attrType = -1;

	// actions grouped by severity id
	private Map<Integer, List<String>> actions = new HashMap<>();

	private String configureThresholdUrl = "";

	private String units = "";

	private PDTAttribute() {

	}

	public int getAttrId() {
		return attrId;
	}

	public void setAttrId(int attrId) {
		this.attrId = attrId;
	}

	public PDTThreshold getThreshold() {
		return threshold;
	}

	public void setThreshold(PDTThreshold threshold) {
		this.threshold = threshold;
	}

	public String getAttrdisplayName() {
		return attrdisplayName;
	}

	public void setAttrdisplayName(String attrdisplayName) {
		this.attrdisplayName = attrdisplayName;
	}

	public int getAttrType() {
		return attrType;
	}

	public void setAttrType(int attrType) {
		this.attrType = attrType;
	}

	public Map<Integer, List<String>> getActions() {
		return actions;
	}

	/**
	 * Drops severities of zero or below and null or blank actions. The same action can be stored
	 * twice under one severity because the lists are not checked for duplicates.
	 */
	public void addAction(int severity, String action) {
		if (severity > 0 && action != null && !action.trim().equals("")) {
			List<String> oldActions = actions.get(severity);

			if (oldActions == null) {

				oldActions = new ArrayList<String>();

				actions.put(severity, oldActions);
			}

			oldActions.add(action);
		}
	}

	public String getConfigureThresholdUrl() {
		return configureThresholdUrl;
	}

	public void setConfigureThresholdUrl(String configureThresholdUrl) {
		this.configureThresholdUrl = configureThresholdUrl;
	}

	public PDTAttribute(int attrId) {
		this.attrId = attrId;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	/**
	 * Overwritten on every getAction call, so it holds only the last result.
	 */
	private String action = "";
	public String getAction() {
		action = "-";
		// Merges actions from all severities into a set, which drops duplicates. For {1=[mail],
		// 2=[mail, sms]}, the set text "[mail, sms]" loses its brackets and gives "mail, sms",
		// though the order is not fixed. With no actions the result stays "-".
		if (actions.size() > 0) {
			Set<String> actionsSet = new HashSet<String>();

			for (Integer severity : actions.keySet()) {
				List<String> actionsList = actions.get(severity);
				actionsSet.addAll(actionsList);
			}
			if (actionsSet.size() > 0) {
				action = actionsSet.toString();
				action = action.substring(1, (action.length() - 1));
				
				String temp1 = PDTUtil.truncate(action, 25);
				// When PDTUtil.truncate changes the length, ".." is appended to show the summary
				// was shortened.
				if(action.length() != temp1.length()){
					action= temp1 +"..";
				}
			}
		}
		return action;
	}
}
