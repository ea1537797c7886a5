// Stand-in for the framework's CLI session: logs in to a host over telnet (commons-net TelnetClient)
// or SSH (JSch shell channel), keeps the login banner, and runs commands, reading each output up to
// the command prompt.
package com.adventnet.cli;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.net.telnet.TelnetClient;

import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

public class CLISession {
	private static boolean debug = false;
	private final CLIProtocolOptions options;
	private final boolean pooling;
	private String transportProviderClassName;
	private int debugLevel;
	private int keepAliveTimeout;
	private TelnetClient telnet;
	private Session sshSession;
	private ChannelShell shell;
	private InputStream in;
	private OutputStream out;
	private String initialMessage = "";

	public CLISession(CLIProtocolOptions options, boolean pooling) {
		this.options = options;
		this.pooling = pooling;
	}

	public CLISession(CLIProtocolOptions options) {
		this(options, false);
	}

	public static void setDebug(boolean flag) { debug = flag; }
	public void setDebugLevel(int level) { this.debugLevel = level; }
	public void setTransportProviderClassName(String className) { this.transportProviderClassName = className; }
	public boolean isSetPooling() { return pooling; }
	/** Seconds; SSH sessions send keep-alives at this interval. */
	public void setKeepAliveTimeout(int seconds) {
		this.keepAliveTimeout = seconds;
		try {
			if (sshSession != null) {
				sshSession.setServerAliveInterval(seconds * 1000);
			}
		} catch (JSchException e) {
			debug("keep-alive not set: " + e.getMessage());
		}
	}

	/** The text the host sent from connecting up to the first command prompt. */
	public String getInitialMessage() { return initialMessage; }

	private void debug(String text) {
		if (debug) {
			System.out.println("CLISession[" + options.getRemoteHost() + "]: " + text);
		}
	}

	public synchronized void open() throws LoginException, ConnectException, IOException {
		if (options instanceof SshProtocolOptionsImpl) {
			openSsh((SshProtocolOptionsImpl) options);
		} else {
			openTelnet();
		}
	}

	private void openTelnet() throws LoginException, ConnectException, IOException {
		telnet = new TelnetClient();
		telnet.setConnectTimeout(options.getLoginTimeout());
		try {
			telnet.connect(options.getRemoteHost(), options.getRemotePort());
		} catch (IOException e) {
			throw new ConnectException("Cannot connect to " + options.getRemoteHost() + ":" + options.getRemotePort() + ": " + e.getMessage());
		}
		in = telnet.getInputStream();
		out = telnet.getOutputStream();
		StringBuffer banner = new StringBuffer();
		String text = readUntil(new String[] { options.getLoginPrompt() }, options.getLoginTimeout());
		if (text == null) {
			close();
			throw new LoginException("No login prompt \"" + options.getLoginPrompt() + "\" from " + options.getRemoteHost());
		}
		banner.append(text);
		write(options.getLoginName() + "\r\n");
		text = readUntil(new String[] { options.getPasswdPrompt() }, options.getLoginTimeout());
		if (text == null) {
			close();
			throw new LoginException("No password prompt \"" + options.getPasswdPrompt() + "\" from " + options.getRemoteHost());
		}
		write(options.getPassword() + "\r\n");
		text = readUntil(new String[] { options.getPrompt(), options.getLoginPrompt() }, options.getLoginTimeout());
		if (text == null || endsWith(text, options.getLoginPrompt()) && !endsWith(text, options.getPrompt())) {
			close();
			throw new LoginException("Login incorrect for " + options.getLoginName() + " at " + options.getRemoteHost());
		}
		initialMessage = text;
	}

	private void openSsh(SshProtocolOptionsImpl ssh) throws LoginException, ConnectException, IOException {
		try {
			JSch jsch = new JSch();
			byte[] key = ssh.getPrivateKeyData();
			if (key != null) {
				byte[] passphrase = ssh.getPassphrase() == null ? null : ssh.getPassphrase().getBytes(StandardCharsets.UTF_8);
				jsch.addIdentity(ssh.getLoginName(), key, null, passphrase);
			}
			sshSession = jsch.getSession(ssh.getLoginName(), ssh.getRemoteHost(), ssh.getRemotePort());
			if (ssh.getPassword() != null) {
				sshSession.setPassword(ssh.getPassword());
			}
			sshSession.setConfig("StrictHostKeyChecking", "no");
			if (ssh.getPreferredSshKex() != null && ssh.getPreferredSshKex().length() > 0) {
				String kex = ssh.getPreferredSshKex();
				sshSession.setConfig("kex", ssh.isKexPrioritizeEnabled() ? kex + "," + JSch.getConfig("kex") : JSch.getConfig("kex") + "," + kex);
			}
			sshSession.connect(options.getLoginTimeout());
		} catch (JSchException e) {
			String message = String.valueOf(e.getMessage());
			if (message.toLowerCase().contains("auth")) {
				throw new LoginException("SSH login failed for " + ssh.getLoginName() + "@" + ssh.getRemoteHost() + ": " + message);
			}
			throw new ConnectException("Cannot connect to " + ssh.getRemoteHost() + ":" + ssh.getRemotePort() + ": " + message);
		}
		try {
			shell = (ChannelShell) sshSession.openChannel("shell");
			shell.setPtyType("dumb");
			in = shell.getInputStream();
			out = shell.getOutputStream();
			shell.connect(options.getLoginTimeout());
		} catch (JSchException e) {
			close();
			throw new ConnectException("Cannot open a shell on " + ssh.getRemoteHost() + ": " + e.getMessage());
		}
		if (ssh.getLoginPrefix() != null) {
			write(ssh.getLoginPrefix());
		}
		String text = readUntil(new String[] { options.getPrompt() }, options.getLoginTimeout());
		if (text == null) {
			String partial = new String(pending.toByteArray(), StandardCharsets.UTF_8);
			close();
			throw new LoginException("No prompt \"" + options.getPrompt() + "\" from " + ssh.getRemoteHost() + " after login: " + partial);
		}
		initialMessage = text;
	}

	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

	private static boolean endsWith(String text, String ending) {
		if (ending == null || ending.length() == 0) {
			return false;
		}
		String trimmed = text.replaceAll("[\\s\\u0000]+$", "");
		return trimmed.endsWith(ending.trim());
	}

	/** Reads until the text read ends with one of the endings; null on time-out or end of stream. */
	private String readUntil(String[] endings, int timeoutMillis) throws IOException {
		pending.reset();
		long deadline = System.currentTimeMillis() + Math.max(timeoutMillis, 1000);
		byte[] buffer = new byte[4096];
		while (System.currentTimeMillis() < deadline) {
			if (in.available() > 0) {
				int n = in.read(buffer);
				if (n < 0) {
					return null;
				}
				pending.write(buffer, 0, n);
				String text = new String(pending.toByteArray(), StandardCharsets.UTF_8);
				for (int i = 0; i < endings.length; i++) {
					if (endsWith(text, endings[i])) {
						debug("read: " + text);
						return text;
					}
				}
			} else if (shell != null && shell.isClosed()) {
				return null;
			} else {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}
		return null;
	}

	private void write(String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** Runs the command and returns its output up to the prompt, with echoes removed as asked. */
	public synchronized CLIMessage syncSend(CLIMessage message) throws IOException {
		if (out == null) {
			throw new IOException("CLI session to " + options.getRemoteHost() + " is not open");
		}
		String prompt = message.getCLIPrompt() != null && message.getCLIPrompt().length() > 0 ? message.getCLIPrompt() : options.getPrompt();
		String command = message.getData() == null ? "" : message.getData();
		debug("send: " + command);
		write(command + (telnet != null ? "\r\n" : "\n"));
		String output = readUntil(new String[] { prompt }, message.getRequestTimeout());
		if (output == null) {
			throw new IOException("No prompt \"" + prompt + "\" within " + message.getRequestTimeout() + " ms after: " + command);
		}
		output = output.replace("\r\n", "\n").replace('\r', '\n');
		if (!message.isCommandEcho()) {
			int newline = output.indexOf('\n');
			if (newline >= 0 && output.substring(0, newline).contains(command.trim())) {
				output = output.substring(newline + 1);
			}
		}
		if (!message.isPromptEcho()) {
			int last = output.lastIndexOf('\n');
			output = last >= 0 ? output.substring(0, last + 1) : "";
		}
		return new CLIMessage(output);
	}

	public synchronized void close() {
		try {
			if (shell != null) {
				shell.disconnect();
			}
			if (sshSession != null) {
				sshSession.disconnect();
			}
			if (telnet != null && telnet.isConnected()) {
				telnet.disconnect();
			}
		} catch (IOException e) {
			debug("close: " + e.getMessage());
		}
		shell = null;
		sshSession = null;
		telnet = null;
		in = null;
		out = null;
	}
}
