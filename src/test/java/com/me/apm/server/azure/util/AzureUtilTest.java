/*
 * Checks that AzureUtil, WindowsAzureMainDataCollector and ExportCertificateToAPM all put the
 * am.azure.keystore.password system property into KeyStorePassword, and that AzureUtil and the
 * export name the same KeyStoreFile.
 */
package com.me.apm.server.azure.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvodex.appmanager.windowsazure.datacollection.WindowsAzureMainDataCollector;
import com.calvodex.appmanager.windowsazure.ssl.ExportCertificateToAPM;

import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class AzureUtilTest {

	@Test
	void keystorePasswordIsTheInstallationSettingInExportAndCollectors() throws Exception {
		String userDir = System.getProperty("user.dir");
		// user.dir points to a fresh temporary directory during the test and is restored in
		// finally.
		System.setProperty("user.dir", Files.createTempDirectory("azure").toString());
		System.setProperty("am.azure.keystore.password", "site-pass");
		try {
			Properties util = new Properties();
			AzureUtil.setAppManagerKeyStoreProperties(util);
			Properties main = new Properties();
			new WindowsAzureMainDataCollector().setAppManagerKeyStoreProperties(main);
			Properties export = new ExportCertificateToAPM().getCertificateProps();
			assertEquals("site-pass", util.getProperty("KeyStorePassword"));
			assertEquals("site-pass", main.getProperty("KeyStorePassword"));
			assertEquals("site-pass", export.getProperty("KeyStorePassword"));
			assertEquals(export.getProperty("KeyStoreFile"), util.getProperty("KeyStoreFile"));
		} finally {
			// Cleared so later tests do not see the password.
			System.clearProperty("am.azure.keystore.password");
			System.setProperty("user.dir", userDir);
		}
	}
}
