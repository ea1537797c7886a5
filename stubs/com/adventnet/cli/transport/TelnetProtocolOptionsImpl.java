// Stand-in for the framework's telnet connection settings (port 23 unless set).
package com.adventnet.cli.transport;

public class TelnetProtocolOptionsImpl extends CLIProtocolOptions {
	public TelnetProtocolOptionsImpl() {
		super(23);
	}
}
