// Stand-in for the framework's telnet settings (com.adventnet.cli.transport.TelnetProtocolOptionsImpl):
// the common CLI settings plus the login and password prompts awaited while logging in.
package com.adventnet.cli.transport;

import com.adventnet.cli.CLIProtocolOptions;

public class TelnetProtocolOptionsImpl extends CLIProtocolOptions
{
	private String loginPrompt = ": ";
	private String passwdPrompt = ": ";

	public TelnetProtocolOptionsImpl()
	{
		setRemotePort(23);
	}

	public void setLoginPrompt(String p) { loginPrompt = p; }
	public String getLoginPrompt() { return loginPrompt; }
	public void setPasswdPrompt(String p) { passwdPrompt = p; }
	public String getPasswdPrompt() { return passwdPrompt; }
}
