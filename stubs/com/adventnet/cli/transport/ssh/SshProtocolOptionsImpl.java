// Stand-in for the framework's SSH connection settings (port 22 unless set): password or private
// key with passphrase, a text sent after login, and preferred key exchange algorithms.
package com.adventnet.cli.transport.ssh;

import com.adventnet.cli.transport.CLIProtocolOptions;

public class SshProtocolOptionsImpl extends CLIProtocolOptions {
	private byte[] privateKeyData;
	private java.io.File privateKeyFile;
	private String passphrase;
	private String loginPrefix;
	private String preferredSshKex;
	private String kexPrioritizeEnabled;

	public SshProtocolOptionsImpl() {
		super(22);
	}

	public void setPrivateKeyData(byte[] privateKeyData) { this.privateKeyData = privateKeyData; }
	/** The key given as data, else the key read from the key file, else null. */
	public byte[] getPrivateKeyData() throws java.io.IOException {
		return privateKeyData != null || privateKeyFile == null ? privateKeyData : java.nio.file.Files.readAllBytes(privateKeyFile.toPath());
	}
	public void setPrivateKeyFile(java.io.File file) { this.privateKeyFile = file; }
	public void setPassphrase(String passphrase) { this.passphrase = passphrase; }
	public String getPassphrase() { return passphrase; }
	public void setLoginPrefix(String loginPrefix) { this.loginPrefix = loginPrefix; }
	public String getLoginPrefix() { return loginPrefix; }
	/** Comma separated key exchange algorithms. */
	public void setPreferredSshKex(String kex) { this.preferredSshKex = kex; }
	public String getPreferredSshKex() { return preferredSshKex; }
	/** "true" puts the preferred algorithms before the default ones. */
	public void setIsKexPrioritizeEnabled(String enabled) { this.kexPrioritizeEnabled = enabled; }
	public boolean isKexPrioritizeEnabled() { return "true".equalsIgnoreCase(kexPrioritizeEnabled); }
}
