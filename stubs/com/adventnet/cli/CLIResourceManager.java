// Stand-in for the framework's com.adventnet.cli.CLIResourceManager: the limits on open CLI
// connections, per host and system wide; 0 means no limit. CLISession.open checks them.
package com.adventnet.cli;

public class CLIResourceManager
{
	private static CLIResourceManager instance = new CLIResourceManager();
	private int systemWideMaxConnections = 0;
	private int maxConnections = 0;
	private int open = 0;
	private java.util.HashMap perHost = new java.util.HashMap();

	public static CLIResourceManager getInstance()
	{
		return instance;
	}

	public synchronized void setSystemWideMaxConnections(int max) { systemWideMaxConnections = max; }
	public synchronized void setMaxConnections(int max) { maxConnections = max; }

	synchronized boolean acquire(String host)
	{
		Integer n = (Integer) perHost.get(host);
		int count = n == null ? 0 : n.intValue();
		if ((systemWideMaxConnections > 0 && open >= systemWideMaxConnections) || (maxConnections > 0 && count >= maxConnections))
		{
			return false;
		}
		open++;
		perHost.put(host, Integer.valueOf(count + 1));
		return true;
	}

	synchronized void release(String host)
	{
		Integer n = (Integer) perHost.get(host);
		if (n != null)
		{
			open--;
			if (n.intValue() <= 1) perHost.remove(host); else perHost.put(host, Integer.valueOf(n.intValue() - 1));
		}
	}
}
