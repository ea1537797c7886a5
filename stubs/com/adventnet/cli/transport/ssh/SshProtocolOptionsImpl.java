// Stand-in for the framework's SSH settings (com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl):
// the common CLI settings plus password or private key login and the preferred key exchange.
package com.adventnet.cli.transport.ssh;

import com.adventnet.cli.CLIProtocolOptions;

import java.io.File;

public class SshProtocolOptionsImpl extends CLIProtocolOptions
{
	private String passphrase;
	private byte[] privateKeyData;
	private File privateKeyFile;
	private String preferredSshKex;
	private boolean kexPrioritizeEnabled;

	public SshProtocolOptionsImpl()
	{
		setRemotePort(22);
	}

	public void setPassphrase(String p) { passphrase = p; }
	public String getPassphrase() { return passphrase; }
	public void setPrivateKeyData(byte[] data) { privateKeyData = data; }
	public byte[] getPrivateKeyData() { return privateKeyData; }
	public void setPrivateKeyFile(File f) { privateKeyFile = f; }
	public File getPrivateKeyFile() { return privateKeyFile; }
	/** Key exchange algorithms (comma separated) to offer first when prioritizing is on. */
	public void setPreferredSshKex(String kex) { preferredSshKex = kex; }
	public String getPreferredSshKex() { return preferredSshKex; }
	/** "true" (any case) turns prioritizing of the preferred key exchange on. */
	public void setIsKexPrioritizeEnabled(String enabled) { kexPrioritizeEnabled = "true".equalsIgnoreCase(enabled == null ? null : enabled.trim()); }
	public boolean isKexPrioritizeEnabled() { return kexPrioritizeEnabled; }
}
