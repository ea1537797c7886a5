package com.me.helpdesk.object.relationship;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The related CIs of one CI type in a relationship: CI name and an optional description.
 */
public class RelatedCIs {

	private String ciType;
	private Map<String, String> cis = new LinkedHashMap<String, String>();

	public RelatedCIs(String ciType) {
		this.ciType = ciType;
	}

	public String getCiType() {
		return ciType;
	}

	public void addRelatedCI(String ciName, String description) {
		cis.put(ciName, description);
	}

	public Map<String, String> getRelatedCIs() {
		return cis;
	}

	public String toString() {
		return ciType + cis.keySet();
	}
}
