// Stand-in for the framework's CLI connection limits (0 = no limit); sessions open their own
// connections, so the limits are only kept.
package com.adventnet.cli;

public class CLIResourceManager {
	private static final CLIResourceManager instance = new CLIResourceManager();
	private int systemWideMaxConnections, maxConnections;

	public static CLIResourceManager getInstance() {
		return instance;
	}

	public void setSystemWideMaxConnections(int max) { this.systemWideMaxConnections = max; }
	public int getSystemWideMaxConnections() { return systemWideMaxConnections; }
	public void setMaxConnections(int max) { this.maxConnections = max; }
	public int getMaxConnections() { return maxConnections; }
}
