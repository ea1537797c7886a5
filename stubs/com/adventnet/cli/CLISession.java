// Stand-in for the framework's com.adventnet.cli.CLISession: one telnet (commons-net TelnetClient)
// or SSH (JSch shell channel) login to a host, over which commands are sent and their output read
// up to the prompt. The transport follows the options given: telnet or SSH.
package com.adventnet.cli;

import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;
import com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.jcraft.jsch.Session;
import org.apache.commons.net.telnet.TelnetClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.file.Files;

public class CLISession
{
	private static boolean debug = false;

	private final CLIProtocolOptions options;
	private final boolean pooling;
	private int debugLevel = 0;
	private String transportProviderClassName;
	private int keepAliveTimeout = 0;
	private boolean ignoreSpecialCharacters = false;

	private TelnetClient telnet;
	private Session ssh;
	private ChannelShell shell;
	private InputStream in;
	private OutputStream out;
	private String initialMessage;
	private long lastUsed;
	private boolean counted;

	public CLISession(CLIProtocolOptions options, boolean pooling)
	{
		this.options = options;
		this.pooling = pooling;
	}

	public static void setDebug(boolean b) { debug = b; }
	public void setDebugLevel(int level) { debugLevel = level; }
	/**
	 * This stub stores the name but never reads it. The transport comes only from the type of the
	 * options: SSH for SshProtocolOptionsImpl, telnet for anything else, whatever provider class
	 * is named here.
	 */
	public void setTransportProviderClassName(String name) { transportProviderClassName = name; }
	public boolean isSetPooling() { return pooling; }
	/** Seconds a pooled session may stay idle; past it the next send logs in again. */
	public void setKeepAliveTimeout(int seconds) { keepAliveTimeout = seconds; }
	/** true: escape sequences and control characters are dropped from the output. */
	public void setIgnoreSpecialCharacters(boolean b) { ignoreSpecialCharacters = b; }
	/** Everything the host sent from the connection up to the first prompt (banner and prompt). */
	public String getInitialMessage() { return initialMessage; }

	public synchronized void open() throws Exception
	{
		if (options == null)
		{
			throw new ConnectException("Unable to connect: no connection settings");
		}
		String host = options.getRemoteHost();
		if (!CLIResourceManager.getInstance().acquire(host))
		{
			throw new ConnectException("Unable to connect: connection limit reached for " + host);
		}
		counted = true;
		initialMessage = null;
		try
		{
			if (options instanceof SshProtocolOptionsImpl)
			{
				openSsh((SshProtocolOptionsImpl) options);
			}
			else
			{
				openTelnet();
			}
			if (initialMessage == null)
			{
				if (options.getLoginPrefix() != null)
				{
					write(options.getLoginPrefix());
				}
				initialMessage = readUntil(options.getPrompt(), null, options.getLoginTimeout());
			}
			if (initialMessage == null)
			{
				throw new LoginException("Login Parameter incorrectRead timed out");
			}
			lastUsed = System.currentTimeMillis();
		}
		catch (Exception e)
		{
			close();
			throw e;
		}
	}

	private void openTelnet() throws Exception
	{
		TelnetProtocolOptionsImpl topts = options instanceof TelnetProtocolOptionsImpl ? (TelnetProtocolOptionsImpl) options : new TelnetProtocolOptionsImpl();
		telnet = new TelnetClient("VT100");
		telnet.setConnectTimeout(options.getLoginTimeout());
		try
		{
			telnet.connect(options.getRemoteHost(), options.getRemotePort());
		}
		catch (IOException e)
		{
			throw new ConnectException("Unable to connect: " + e);
		}
		in = telnet.getInputStream();
		out = telnet.getOutputStream();
		if (options.getLoginName() == null)
		{
			return;
		}
		if (readUntil(topts.getLoginPrompt(), null, options.getLoginTimeout()) == null)
		{
			throw new LoginException("Login Parameter incorrectRead timed out");
		}
		write(options.getLoginName() + "\r\n");
		if (options.getPassword() != null)
		{
			if (readUntil(topts.getPasswdPrompt(), null, options.getLoginTimeout()) == null)
			{
				throw new LoginException("Login Parameter incorrectRead timed out");
			}
			write(options.getPassword() + "\r\n");
		}
		// A login prompt instead of the command prompt means the host refused the login.
		String reply = readUntil(options.getPrompt(), topts.getLoginPrompt(), options.getLoginTimeout());
		if (reply == null)
		{
			throw new LoginException("Login Parameter incorrectRead timed out");
		}
		if (!endsWithPrompt(reply, options.getPrompt()))
		{
			throw new LoginException("Login & password not accepted");
		}
		initialMessage = reply;
	}

	private void openSsh(SshProtocolOptionsImpl sopts) throws Exception
	{
		JSch jsch = new JSch();
		byte[] key = sopts.getPrivateKeyData();
		if (key == null && sopts.getPrivateKeyFile() != null)
		{
			key = Files.readAllBytes(sopts.getPrivateKeyFile().toPath());
		}
		if (key != null)
		{
			byte[] pass = sopts.getPassphrase() == null ? null : sopts.getPassphrase().getBytes("UTF-8");
			KeyPair pair;
			try
			{
				pair = KeyPair.load(jsch, key, null);
			}
			catch (JSchException e)
			{
				throw new LoginException("An unexpected error occured! during User Authentication The key format is not a supported format");
			}
			if (pair.isEncrypted() && (pass == null || !pair.decrypt(pass)))
			{
				throw new LoginException("Invalid passphrase");
			}
			jsch.addIdentity("key-" + options.getRemoteHost(), key, null, pass);
		}
		try
		{
			ssh = jsch.getSession(options.getLoginName(), options.getRemoteHost(), options.getRemotePort());
		}
		catch (JSchException e)
		{
			throw new ConnectException("Unable to connect: " + e.getMessage());
		}
		if (key == null && options.getPassword() != null)
		{
			ssh.setPassword(options.getPassword());
		}
		ssh.setConfig("StrictHostKeyChecking", "no");
		if (sopts.isKexPrioritizeEnabled() && sopts.getPreferredSshKex() != null && sopts.getPreferredSshKex().trim().length() > 0)
		{
			ssh.setConfig("kex", sopts.getPreferredSshKex().trim() + "," + ssh.getConfig("kex"));
		}
		try
		{
			ssh.connect(options.getLoginTimeout());
		}
		catch (JSchException e)
		{
			String msg = String.valueOf(e.getMessage());
			if (e.getCause() instanceof IOException || msg.startsWith("timeout") || msg.startsWith("java.net"))
			{
				throw new ConnectException("Unable to connect: " + msg);
			}
			if (msg.startsWith("Algorithm negotiation fail"))
			{
				throw new LoginException("Key exchange " + sopts.getPreferredSshKex() + " is not supported");
			}
			throw new LoginException(msg);
		}
		shell = (ChannelShell) ssh.openChannel("shell");
		shell.setPtyType("dumb");
		in = shell.getInputStream();
		out = shell.getOutputStream();
		shell.connect(options.getLoginTimeout());
	}

	/**
	 * Sends the message's command and returns a message holding its output up to the prompt.
	 */
	public synchronized CLIMessage syncSend(CLIMessage msg) throws Exception
	{
		if (pooling && keepAliveTimeout > 0 && in != null && System.currentTimeMillis() - lastUsed > keepAliveTimeout * 1000L)
		{
			close();
		}
		if (in == null || (shell != null && shell.isClosed()) || (telnet != null && !telnet.isConnected()))
		{
			close();
			open();
		}
		String prompt = msg.getCLIPrompt() != null ? msg.getCLIPrompt() : options.getPrompt();
		String command = msg.getData() == null ? "" : msg.getData();
		// Output left over from an earlier command that timed out is dropped.
		while (in.available() > 0 && in.read(new byte[in.available()]) > 0) { }
		write(command + (telnet != null ? "\r\n" : "\n"));
		String output = readUntil(prompt, null, msg.getRequestTimeout());
		lastUsed = System.currentTimeMillis();
		if (output == null)
		{
			throw new SocketTimeoutException("Request timed out waiting for the prompt " + prompt);
		}
		if (!msg.isCommandEcho())
		{
			int at = output.indexOf(command);
			if (command.length() > 0 && at != -1 && output.substring(0, at).trim().length() == 0)
			{
				output = output.substring(at + command.length());
			}
		}
		if (!msg.isPromptEcho())
		{
			// As the framework answered: the output ends with the prompt's line, which the
			// callers drop as the last line; the blanks after the prompt are cut.
			output = stripEnd(output);
		}
		if (ignoreSpecialCharacters)
		{
			output = output.replaceAll("\u001B\\[[0-9;?]*[A-Za-z]", "").replaceAll("[\\x00-\\x08\\x0B\\x0E-\\x1F\\x7F]", "");
		}
		CLIMessage reply = new CLIMessage(output);
		reply.setCLIPrompt(prompt);
		return reply;
	}

	public synchronized void close()
	{
		try
		{
			if (shell != null) shell.disconnect();
			if (ssh != null) ssh.disconnect();
			if (telnet != null && telnet.isConnected()) telnet.disconnect();
		}
		catch (IOException e)
		{
			debug("close: " + e);
		}
		shell = null;
		ssh = null;
		telnet = null;
		in = null;
		out = null;
		if (counted)
		{
			CLIResourceManager.getInstance().release(options.getRemoteHost());
			counted = false;
		}
	}

	private void write(String s) throws IOException
	{
		debug("sent: " + s);
		out.write(s.getBytes("UTF-8"));
		out.flush();
	}

	/**
	 * Reads until the text read ends with prompt (or with other, when given), blanks at the end
	 * aside. Returns the text read, or null when the time runs out first.
	 */
	private String readUntil(String prompt, String other, int timeoutMillis) throws IOException
	{
		StringBuilder buf = new StringBuilder();
		long end = System.currentTimeMillis() + (timeoutMillis > 0 ? timeoutMillis : 30000);
		byte[] chunk = new byte[4096];
		while (System.currentTimeMillis() < end)
		{
			int n = in.available();
			if (n <= 0)
			{
				if (shell != null && shell.isClosed()) break;
				try { Thread.sleep(20); } catch (InterruptedException e) { break; }
				continue;
			}
			n = in.read(chunk, 0, Math.min(n, chunk.length));
			if (n < 0) break;
			buf.append(new String(chunk, 0, n, "UTF-8"));
			String text = buf.toString();
			if (endsWithPrompt(text, prompt) || (other != null && endsWithPrompt(text, other)))
			{
				debug("received: " + text);
				return text;
			}
		}
		debug("no prompt " + prompt + " after: " + buf);
		return null;
	}

	private static boolean endsWithPrompt(String text, String prompt)
	{
		String p = prompt == null ? "" : prompt.trim();
		return p.length() > 0 ? stripEnd(text).endsWith(p) : text.length() > 0;
	}

	private static String stripEnd(String s)
	{
		int i = s.length();
		while (i > 0 && Character.isWhitespace(s.charAt(i - 1))) i--;
		return s.substring(0, i);
	}

	private void debug(String s)
	{
		if (debug && debugLevel > 0)
		{
			System.out.println("CLISession " + options.getRemoteHost() + ": " + s);
		}
	}
}
