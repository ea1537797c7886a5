// Stand-in for the framework's com.adventnet.cli.CLIMessage: a command (or its output) sent over a
// CLISession, with the prompt that ends the output and the time allowed to reach it.
package com.adventnet.cli;

public class CLIMessage
{
	private String data;
	private String cliPrompt;
	private boolean promptEcho = true;
	private boolean commandEcho = true;
	private int requestTimeout = 30 * 1000;

	public CLIMessage(String data)
	{
		this.data = data;
	}

	public void setData(String d) { data = d; }
	public String getData() { return data; }
	/** The prompt that ends this command's output; null means the session's prompt. */
	public void setCLIPrompt(String p) { cliPrompt = p; }
	public String getCLIPrompt() { return cliPrompt; }
	/** false: the output ends with the closing prompt's line, blanks after the prompt cut. */
	public void setPromptEcho(boolean b) { promptEcho = b; }
	public boolean isPromptEcho() { return promptEcho; }
	/** false: the echoed command is cut from the start of the output. */
	public void setCommandEcho(boolean b) { commandEcho = b; }
	public boolean isCommandEcho() { return commandEcho; }
	/** Milliseconds to wait for the prompt. */
	public void setRequestTimeout(int millis) { requestTimeout = millis; }
	public int getRequestTimeout() { return requestTimeout; }
}
