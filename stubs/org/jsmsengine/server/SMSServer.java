// Stand-in for the SMS engine server (not served by Maven Central), a GSM modem device host: it
// starts as a thread that only reports that no modem is attached; its service stays disconnected.
package org.jsmsengine.server;

public class SMSServer extends Thread {
	private static SMSServer instance;
	private final CMainThread mainThread = new CMainThread();

	private SMSServer() {
		super("SMSServer");
		setDaemon(true);
	}

	public static synchronized SMSServer getInstance() {
		if (instance == null) {
			instance = new SMSServer();
		}
		return instance;
	}

	public CMainThread getMainThread() {
		return mainThread;
	}

	public void run() {
		System.out.println("SMSServer: no GSM modem is supported here; SMS stays disconnected.");
	}
}
