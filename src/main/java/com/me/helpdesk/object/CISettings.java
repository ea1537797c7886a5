/*
 * Reads the CMDB sync settings from a Properties set. Each flag getter is true only when its key
 * holds "true" in any letter case, so a missing key reads as false. Each list getter splits its
 * key's value on commas and trims each part.
 */
package com.me.helpdesk.object;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The CMDB sync settings, read from their stored name/value pairs. Flags are "true"/"false";
 * the monitor type lists are comma separated.
 */
public class CISettings {

	private Properties props;

	public CISettings(Properties props) {
		this.props = props;
	}

	private boolean flag(String name) {
		return "true".equalsIgnoreCase(props.getProperty(name));
	}

	/**
	 * Returns null, not an empty list, when the key is absent or blank, so callers must test for
	 * null. For example " a, b ,c" gives [a, b, c], while "a,,b" keeps an empty middle entry.
	 */
	private List<String> list(String name) {
		String value = props.getProperty(name);
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		List<String> toReturn = new ArrayList<String>();
		for (String s : Arrays.asList(value.split(","))) {
			toReturn.add(s.trim());
		}
		return toReturn;
	}

	public boolean iscISyncEnabled() {
		return flag("CI_SYNC_ENABLED");
	}

	public boolean isCiLinksToBeShown() {
		return flag("SHOW_CI_LINKS");
	}

	public boolean isCiRlMapalongWithListView() {
		return flag("CI_RLMAP_WITH_LISTVIEW");
	}

	public boolean isCiToBeDeleted() {
		return flag("DELETE_CI");
	}

	public boolean isCiAttributesToBeSynced() {
		return flag("SYNC_CI_ATTRIBUTES");
	}

	public List<String> getExcludeFirstLevelMonitorTypes() {
		return list("EXCLUDE_FIRSTLEVEL_TYPES");
	}

	public List<String> getIncludeSecondLevelMonitorTypes() {
		return list("INCLUDE_SECONDLEVEL_TYPES");
	}

	public String toString() {
		return "CISettings" + props;
	}
}
