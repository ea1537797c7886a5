/*
 * Describes one relationship type from a named CI to related CIs, grouped by the related CIs' type
 * in a map kept in insertion order. The CI name, relationship type and operation are set at
 * construction.
 */
package com.me.helpdesk.object.relationship;

import com.me.helpdesk.constants.HelpDeskConstants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Relationships of one CI (by name) of one relationship type, to related CIs grouped by their CI
 * type.
 */
public class CIRelationShip {

	private String ciName;
	private String relationShipType;
	private HelpDeskConstants.Operation operation;
	private Map<String, RelatedCIs> relatedCIs = new LinkedHashMap<String, RelatedCIs>();

	public CIRelationShip(String ciName, String relationShipType, HelpDeskConstants.Operation operation) {
		this.ciName = ciName;
		this.relationShipType = relationShipType;
		this.operation = operation;
	}

	public String getCiName() {
		return ciName;
	}

	public String getRelationShipType() {
		return relationShipType;
	}

	public HelpDeskConstants.Operation getOperation() {
		return operation;
	}

	public RelatedCIs getRelatedCIs(String ciType) {
		return relatedCIs.get(ciType);
	}

	/**
	 * Setting a CI type again replaces its earlier RelatedCIs group rather than merging the two.
	 */
	public void setRelatedCIs(String ciType, RelatedCIs cis) {
		relatedCIs.put(ciType, cis);
	}

	public Map<String, RelatedCIs> getAllRelatedCIs() {
		return relatedCIs;
	}

	/**
	 * Prints each group through RelatedCIs.toString, e.g. CIRelationShip[web1 runsOn
	 * {Server=Server[db1]}].
	 */
	public String toString() {
		return "CIRelationShip[" + ciName + " " + relationShipType + " " + relatedCIs + "]";
	}
}
