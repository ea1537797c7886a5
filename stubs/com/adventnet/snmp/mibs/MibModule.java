// Stand-in for the framework's loaded MIB module: its name and the nodes it defines.
package com.adventnet.snmp.mibs;

import java.util.LinkedHashMap;
import java.util.Map;

public class MibModule {
	private final String name;
	final Map nodes = new LinkedHashMap();

	MibModule(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
