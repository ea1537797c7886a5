// Stand-in for the framework's MIB handling: reads SMI MIB files for their object definitions
// (name ::= { parent number }) to map OIDs to names and tables to their columns.
package com.adventnet.snmp.mibs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.adventnet.snmp.snmp2.SnmpOID;

public class MibOperations {
	private static final Pattern MODULE = Pattern.compile("([A-Za-z][\\w-]*)\\s+DEFINITIONS\\s*::=\\s*BEGIN");
	private static final Pattern DEFINITION = Pattern.compile(
			"(?m)^\\s*([a-z][\\w-]*)\\s+(?:OBJECT\\s+IDENTIFIER|OBJECT-TYPE|MODULE-IDENTITY|OBJECT-IDENTITY|NOTIFICATION-TYPE|TRAP-TYPE|OBJECT-GROUP|NOTIFICATION-GROUP|MODULE-COMPLIANCE|AGENT-CAPABILITIES)\\b(.*?)::=\\s*\\{([^}]*)\\}",
			Pattern.DOTALL);
	private static final Pattern NUMBER_IN_NAME = Pattern.compile("\\((\\d+)\\)");

	private final Vector modules = new Vector();
	/** Numeric OID of every known name, the SMI roots included. */
	private final Map nameToOid = new HashMap();
	private final Map oidToNode = new HashMap();

	public MibOperations() {
		nameToOid.put("iso", "1");
		nameToOid.put("ccitt", "0");
		nameToOid.put("joint-iso-ccitt", "2");
		nameToOid.put("org", "1.3");
		nameToOid.put("dod", "1.3.6");
		nameToOid.put("internet", "1.3.6.1");
		nameToOid.put("mgmt", "1.3.6.1.2");
		nameToOid.put("mib-2", "1.3.6.1.2.1");
		nameToOid.put("private", "1.3.6.1.4");
		nameToOid.put("enterprises", "1.3.6.1.4.1");
		nameToOid.put("experimental", "1.3.6.1.3");
		nameToOid.put("snmpV2", "1.3.6.1.6");
		nameToOid.put("snmpModules", "1.3.6.1.6.3");
	}

	/** Loads each file named in the space separated list. */
	public synchronized void loadMibModules(String files) throws MibException {
		StringTokenizer tokens = new StringTokenizer(files);
		while (tokens.hasMoreTokens()) {
			loadMibModule(tokens.nextToken());
		}
	}

	private void loadMibModule(String fileName) throws MibException {
		File file = new File(fileName);
		String text;
		try {
			text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		} catch (java.io.IOException e) {
			throw new MibException("Cannot read MIB file " + fileName + ": " + e);
		}
		text = text.replaceAll("--[^\\n]*", "");
		Matcher module = MODULE.matcher(text);
		if (!module.find()) {
			throw new MibException("No MIB module definition in " + fileName);
		}
		MibModule mib = new MibModule(module.group(1));
		// Definitions may name parents defined later in the file or in other modules: repeat
		// until no more resolve.
		Map pending = new java.util.LinkedHashMap();
		Matcher m = DEFINITION.matcher(text);
		while (m.find()) {
			pending.put(m.group(1), m.group(3).trim());
		}
		boolean progress = true;
		while (progress && !pending.isEmpty()) {
			progress = false;
			for (Iterator it = pending.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				String oid = resolve((String) e.getValue());
				if (oid != null) {
					define(mib, (String) e.getKey(), oid);
					it.remove();
					progress = true;
				}
			}
		}
		for (Iterator it = modules.iterator(); it.hasNext();) {
			if (((MibModule) it.next()).getName().equals(mib.getName())) {
				it.remove();
			}
		}
		modules.add(mib);
	}

	/** The numeric OID of "{ parent 1 }" or "{ iso org(3) dod(6) 1 }", or null if a name is unknown. */
	private String resolve(String value) {
		StringBuffer oid = new StringBuffer();
		StringTokenizer tokens = new StringTokenizer(value);
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			Matcher number = NUMBER_IN_NAME.matcher(token);
			String part;
			if (token.matches("\\d+")) {
				part = token;
			} else if (number.find()) {
				part = number.group(1);
			} else if (oid.length() == 0 && nameToOid.containsKey(token)) {
				part = (String) nameToOid.get(token);
			} else {
				return null;
			}
			oid.append(oid.length() == 0 ? "" : ".").append(part);
		}
		return oid.length() == 0 ? null : oid.toString();
	}

	private void define(MibModule mib, String name, String oid) {
		nameToOid.put(name, oid);
		MibNode node = new MibNode(name, oid);
		mib.nodes.put(name, node);
		oidToNode.put(oid, node);
		int dot = oid.lastIndexOf('.');
		MibNode parent = dot < 0 ? null : (MibNode) oidToNode.get(oid.substring(0, dot));
		if (parent != null) {
			parent.children.add(node);
		}
	}

	public Enumeration getMibModules() {
		return modules.elements();
	}

	public synchronized void unloadAllMibModules() {
		modules.clear();
		oidToNode.clear();
	}

	/** The OID for a numeric OID or a loaded object name. */
	public SnmpOID getSnmpOID(String oid) {
		String numeric = oid.startsWith(".") ? oid.substring(1) : oid;
		if (!numeric.matches("[\\d.]+") && nameToOid.containsKey(numeric)) {
			numeric = (String) nameToOid.get(numeric);
		}
		return new SnmpOID("." + numeric);
	}

	public MibNode getMibNode(SnmpOID oid) {
		return (MibNode) oidToNode.get(oid.toOID().toDottedString());
	}

	/** The name of the OID from the loaded MIBs with the rest as numbers (e.g. ifDescr.2), or the OID itself. */
	public String toString(SnmpOID oid) {
		String numeric = oid.toOID().toDottedString();
		String rest = "";
		while (numeric.length() > 0) {
			MibNode node = (MibNode) oidToNode.get(numeric);
			if (node != null) {
				return node.getLabel() + rest;
			}
			int dot = numeric.lastIndexOf('.');
			if (dot < 0) {
				break;
			}
			rest = numeric.substring(dot) + rest;
			numeric = numeric.substring(0, dot);
		}
		return oid.toString();
	}
}
