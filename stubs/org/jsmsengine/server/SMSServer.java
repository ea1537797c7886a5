// Stand-in for the SMS engine's org.jsmsengine.server.SMSServer (not served; GSM modem device): the
// SMS server thread. It reads serial.port from conf/SMSServer.conf under the start folder and sets
// up a modem service on it; with no modem driver here that service never connects.
package org.jsmsengine.server;

import org.smslib.CService;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class SMSServer extends Thread
{
	private static SMSServer instance;
	private CMainThread mainThread;

	private SMSServer()
	{
		super("SMSServer");
		setDaemon(true);
		Properties conf = new Properties();
		File file = new File(System.getProperty("user.dir"), "conf" + File.separator + "SMSServer.conf");
		try
		{
			FileInputStream in = new FileInputStream(file);
			try { conf.load(in); } finally { in.close(); }
		}
		catch (Exception e)
		{
			System.out.println("SMSServer: cannot read " + file + ": " + e);
		}
		mainThread = new CMainThread(new CService(conf.getProperty("serial.port", "").trim()));
	}

	public static synchronized SMSServer getInstance()
	{
		if (instance == null)
		{
			instance = new SMSServer();
		}
		return instance;
	}

	public CMainThread getMainThread()
	{
		return mainThread;
	}

	public void run()
	{
		System.out.println("SMSServer: no GSM modem driver; modem on port " + mainThread.getService().getPort() + " not connected");
	}
}
