// Stand-in for the framework's SNMP variable: wraps an SNMP4J value; octet strings print in the
// given character set when printable.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

public class SnmpVar {
	private final Variable variable;
	private final String encoding;

	public SnmpVar(Variable variable, String encoding) {
		this.variable = variable;
		this.encoding = encoding;
	}

	public Variable getSnmp4jVariable() {
		return variable;
	}

	public String getTypeString() {
		return variable.getSyntaxString();
	}

	public String toString() {
		if (variable instanceof OctetString && ((OctetString) variable).isPrintable()) {
			try {
				return new String(((OctetString) variable).getValue(), encoding == null ? "UTF-8" : encoding);
			} catch (java.io.UnsupportedEncodingException e) {
				return variable.toString();
			}
		}
		return variable.toString();
	}
}
