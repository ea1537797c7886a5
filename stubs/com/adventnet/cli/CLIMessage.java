// Stand-in for the framework's CLI message: a command (or its output) with the prompt that ends the
// output, echo handling and a time-out in milliseconds.
package com.adventnet.cli;

public class CLIMessage {
	private String data;
	private String cliPrompt;
	private boolean promptEcho = true, commandEcho = true;
	private int requestTimeout = 30000;

	public CLIMessage(String data) {
		this.data = data;
	}

	public void setData(String data) { this.data = data; }
	public String getData() { return data; }
	public void setCLIPrompt(String prompt) { this.cliPrompt = prompt; }
	public String getCLIPrompt() { return cliPrompt; }
	/** Whether the output keeps the prompt that ends it. */
	public void setPromptEcho(boolean echo) { this.promptEcho = echo; }
	public boolean isPromptEcho() { return promptEcho; }
	/** Whether the output keeps the echoed command line. */
	public void setCommandEcho(boolean echo) { this.commandEcho = echo; }
	public boolean isCommandEcho() { return commandEcho; }
	public void setRequestTimeout(int timeout) { this.requestTimeout = timeout; }
	public int getRequestTimeout() { return requestTimeout; }
}
