// Stand-in for the framework's MIB node: a named object with its numeric OID and its children.
package com.adventnet.snmp.mibs;

import java.util.Vector;

public class MibNode {
	final String label;
	final String oid;
	final Vector children = new Vector();

	MibNode(String label, String oid) {
		this.label = label;
		this.oid = oid;
	}

	public String getLabel() {
		return label;
	}

	public String getNumberedOIDString() {
		return oid;
	}

	/** For a table node, the numeric OIDs of its columns (the children of its entry); else null. */
	public Vector getTableItems() {
		if (children.size() != 1 || ((MibNode) children.get(0)).children.isEmpty()) {
			return null;
		}
		Vector columns = new Vector();
		Vector entry = ((MibNode) children.get(0)).children;
		for (int i = 0; i < entry.size(); i++) {
			columns.add(((MibNode) entry.get(i)).oid);
		}
		return columns;
	}
}
