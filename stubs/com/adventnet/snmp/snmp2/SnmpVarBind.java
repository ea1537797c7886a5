// Stand-in for the framework's SNMP variable binding (object id and value); prints as its value.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.VariableBinding;

public class SnmpVarBind {
	private final SnmpOID oid;
	private final SnmpVar variable;

	public SnmpVarBind(SnmpOID oid, SnmpVar variable) {
		this.oid = oid;
		this.variable = variable;
	}

	public SnmpVarBind(VariableBinding vb, String encoding) {
		this(new SnmpOID(vb.getOid()), new SnmpVar(vb.getVariable(), encoding));
	}

	public SnmpOID getObjectID() {
		return oid;
	}

	public SnmpVar getVariable() {
		return variable;
	}

	public String toString() {
		return variable.toString();
	}
}
