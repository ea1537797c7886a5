/*
 * Runs a command on a remote Windows host by launching RemCom.exe from the local classes
 * directory, with host, credentials and command as separate arguments, then parses its console
 * output. executeCommand builds the argument array; execute starts the process, reads stdout on
 * the calling thread while a second thread collects stderr, and keeps only the lines after the
 * connection banner and before the "Remote command returned" line. The result is a Hashtable with
 * a single "result" key holding those lines. Failure markers or any stderr output raise an
 * IOException instead, or a LoginException when a line reports a logon failure. main is a
 * command-line entry taking host, user, password and command.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.cli.transport.LoginException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class WindowsRemoteCommandExecution {

	/**
	 * The Java literal is two backslashes, prefixed to the host to form a UNC-style argument.
	 */
	static final String HOSTFLAG = "\\\\";
	String command;
	String directory;

	public static void main(String[] args) {
		String host = args[0];
		String username = args[1];
		String password = args[2];
		String command = args[3];
		WindowsRemoteCommandExecution wrc = new WindowsRemoteCommandExecution();
		Hashtable<String, Vector<String>> result = null;
        try {
            result = wrc.executeCommand(host, username, password, command);
        } catch (Exception e) {
            e.printStackTrace();
        }
		StartUtil.printStr("output : " + result);

	}

	public Hashtable<String, Vector<String>> executeCommand(String host, String userName, String password, String command) throws Exception {
		return executeCommand(host, null, userName, password, command);
	}

	private Hashtable<String, Vector<String>> executeCommand(String host, String domain, String userName, String password, String command) throws Exception {
		if (domain != null) {
			userName = domain + "\\" + userName;
		}
		Hashtable<String, Vector<String>> toReturn = new Hashtable<String, Vector<String>>();
		StringBuffer remCommand = new StringBuffer();

		// RemCom.exe \\host /user:username /pwd:password "command"
		remCommand.append("RemCom.exe ");
		remCommand.append(HOSTFLAG).append(host);
		remCommand.append(" /user:").append(userName);
		// Only host and user go into this logged buffer; the password appears only in the argument
		// array below.
		AMLog.debug("rem command : " + remCommand);

		// Each value is its own argument element, so spaces inside the command stay intact; the
		// command is additionally wrapped in literal quotes.
		String[] cmdArray = new String[] { "RemCom.exe", HOSTFLAG + host, "/user:" + userName, "/pwd:" + password, "\"" + command + "\"" };
		toReturn = execute(cmdArray);
		return toReturn;
	}

	/**
	 * Trims and splits on runs of whitespace, e.g. " a  b " gives [a, b]; quotes are not honored.
	 */
	private Hashtable<String, Vector<String>> execute(String command) throws Exception {
		return execute(command.trim().split("\\s+"));
	}

	private Hashtable<String, Vector<String>> execute(String[] cmdArray) throws Exception {
		Runtime rt = Runtime.getRuntime();
		Vector<String> output = new Vector<String>();
		Hashtable<String, Vector<String>> toReturn = new Hashtable<String, Vector<String>>();
		boolean startFlag = false;
		boolean isError = false;

		Process process;
		BufferedReader is = null;
		BufferedReader es = null;

		try {
			String[] cmd = cmdArray.clone();
			// Rewrites the first element to ./classes/RemCom.exe relative to the working
			// directory; the clone leaves the caller's array unchanged.
			cmd[0] = "." + java.io.File.separator + "classes" + java.io.File.separator + cmd[0];
			process = rt.exec(cmd);
			is = new BufferedReader(new InputStreamReader(process.getInputStream()));
			es = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			// stderr is drained on its own thread while stdout is read, so a child that fills the
			// stderr pipe first does not block.
			final BufferedReader errorReader = es;
			final Vector<String> errors = new Vector<String>();
			Thread errorThread = new Thread(() -> {
				try {
					String line = null;
					while ((line = errorReader.readLine()) != null) {
						errors.add(line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			});
			errorThread.start();

			String readline = null;
			while ((readline = is.readLine()) != null) {
				// Stdout reading stops at this line, so anything printed after it is not
				// collected.
				if (readline.startsWith("Remote command returned"))
					break;
				if (readline.toLowerCase().contains("couldn't connect to")) {
					isError = true;
				}
				// Output of the remote command follows this line
				if (readline.startsWith("Initiating Connection to Remote Service . . .")) {
					// A failed banner flags the error but still sets startFlag, so the following
					// lines are gathered into the error message.
					if (readline.toLowerCase().contains("failed")) {
						isError = true;
					}
					startFlag = true;
					continue;
				}
				if (startFlag) {
					output.add(readline);
					
				}
			}
			// Waits until stderr reaches end of stream, so the errors list is complete before it
			// is read.
			errorThread.join();
			// The stderr lines follow the stdout ones. Any line on stderr marks the run as failed.
			for (String readError : errors) {
				isError = true;
				output.add(readError);
			}
			if (isError) {
				// getErrorString may throw LoginException instead; either exception is logged and
				// rethrown by the catch below.
				String errString = getErrorString(output);
				throw new IOException(errString);
			}
		} catch (Exception e) {
			AMLog.debug("WindowsRemoteCommandExecution : Error occurred while executing command : ." + java.io.File.separator + "classes"
					+ java.io.File.separator + "RemCom.exe. Error Message : " + e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			if (is != null) {
				is.close();
			}
			if (es != null) {
				es.close();
			}
		}
		toReturn.put("result", output);
		AMLog.debug("Remcom result : " + toReturn);
		return toReturn;
	}

	/**
	 * Joins the trimmed, non-blank lines with newlines; the first line containing "Logon failure"
	 * aborts with a LoginException carrying only that line.
	 */
	private String getErrorString(Vector<String> output) throws LoginException {
		StringBuffer toReturn = new StringBuffer();
		Iterator<String> iterator = output.iterator();
		while (iterator.hasNext()) {
			String line = iterator.next();
			line = line.trim();
			if (!"".equals(line)) {
				if (line.contains("Logon failure")) {
					throw new LoginException(line);
				}
				toReturn.append(line).append("\n");
			}
		}
		return toReturn.toString();
	}

}
