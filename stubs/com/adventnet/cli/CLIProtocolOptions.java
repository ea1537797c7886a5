// Stand-in for the framework's CLI connection settings (com.adventnet.cli.CLIProtocolOptions):
// the host, port, login and command prompt that CLISession uses to open a telnet or SSH session.
package com.adventnet.cli;

public abstract class CLIProtocolOptions
{
	private String remoteHost;
	private int remotePort;
	private String prompt = "$";
	private String loginName;
	private String password;
	private int loginTimeout = 30 * 1000;
	private String loginPrefix;

	public void setRemoteHost(String host) { remoteHost = host; }
	public String getRemoteHost() { return remoteHost; }
	public void setRemotePort(int port) { remotePort = port; }
	public int getRemotePort() { return remotePort; }
	public void setPrompt(String p) { prompt = p; }
	public String getPrompt() { return prompt; }
	public void setLoginName(String name) { loginName = name; }
	public String getLoginName() { return loginName; }
	public void setPassword(String pass) { password = pass; }
	public String getPassword() { return password; }
	/** Milliseconds allowed for connecting and logging in. */
	public void setLoginTimeout(int millis) { loginTimeout = millis; }
	public int getLoginTimeout() { return loginTimeout; }
	/** Text sent once after login, before the first prompt is awaited. */
	public void setLoginPrefix(String prefix) { loginPrefix = prefix; }
	public String getLoginPrefix() { return loginPrefix; }
}
