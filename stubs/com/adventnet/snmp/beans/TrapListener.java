// Stand-in for the framework's trap listener interface: told of each trap a receiver gets.
package com.adventnet.snmp.beans;

public interface TrapListener extends java.util.EventListener {
	void receivedTrap(TrapEvent trap);
}
