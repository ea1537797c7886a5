// Stand-in for the framework's SNMP object identifier: keeps the dotted text as given and converts
// to and from SNMP4J's OID.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.OID;

public class SnmpOID {
	private final String text;

	public SnmpOID(String oid) {
		this.text = oid;
	}

	SnmpOID(OID oid) {
		this.text = "." + oid.toDottedString();
	}

	public OID toOID() {
		return new OID(text.startsWith(".") ? text.substring(1) : text);
	}

	public boolean equals(Object o) {
		return o instanceof SnmpOID && toOID().equals(((SnmpOID) o).toOID());
	}

	public int hashCode() {
		return toOID().hashCode();
	}

	public String toString() {
		return text;
	}
}
