// Stand-in for the framework's CLI connection settings shared by telnet and SSH: host, port, login,
// prompts and login time-out (milliseconds).
package com.adventnet.cli.transport;

public abstract class CLIProtocolOptions {
	private String remoteHost;
	private int remotePort;
	private String loginName, password;
	private String prompt = "$";
	private String loginPrompt = "login:", passwdPrompt = "Password:";
	private int loginTimeout = 30000;

	protected CLIProtocolOptions(int defaultPort) {
		this.remotePort = defaultPort;
	}

	public void setRemoteHost(String host) { this.remoteHost = host; }
	public String getRemoteHost() { return remoteHost; }
	public void setRemotePort(int port) { this.remotePort = port; }
	public int getRemotePort() { return remotePort; }
	public void setLoginName(String loginName) { this.loginName = loginName; }
	public String getLoginName() { return loginName; }
	public void setPassword(String password) { this.password = password; }
	public String getPassword() { return password; }
	public void setPrompt(String prompt) { this.prompt = prompt; }
	public String getPrompt() { return prompt; }
	public void setLoginPrompt(String loginPrompt) { if (loginPrompt != null) this.loginPrompt = loginPrompt; }
	public String getLoginPrompt() { return loginPrompt; }
	public void setPasswdPrompt(String passwdPrompt) { if (passwdPrompt != null) this.passwdPrompt = passwdPrompt; }
	public String getPasswdPrompt() { return passwdPrompt; }
	public void setLoginTimeout(int loginTimeout) { this.loginTimeout = loginTimeout; }
	public int getLoginTimeout() { return loginTimeout; }
}
