package com.calvodex.appmanager.windowsazure.ssl;

import com.calvodex.eum.util.SSLUtil;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Converts a user-supplied .pfx certificate into the keystore under the Cert directory and exposes
 * that keystore's location and password.
 */
public class ExportCertificateToAPM {
	private String apmAzureKeyStoreFile;
	private String apmAzureTrustStoreFile;
	private String keyStorePassword;
	private String trustStorePassword;
	private String aliasName;
	
	public ExportCertificateToAPM() {
		 initialize();
	}
	
	/**
	 * Sets up the Cert directory, the keystore file the .pfx certificate is exported to, and its password and alias.
	 */
	private void initialize() {
		// The Cert directory is resolved under user.dir, or "." when that property is unset.
		String certDir = System.getProperty("user.dir", ".")+File.separator+"Cert";
		File f = new File(certDir);
		if (!f.exists()) {
			f.mkdirs();
		}
		this.apmAzureKeyStoreFile = certDir+File.separator+"apmAzure.keystore";
		try {
			f = new File(this.apmAzureKeyStoreFile);
			// An empty keystore file is created so the path exists. If creation fails, the trace
			// is only printed and construction still completes.
			if (!f.exists()) {
				f.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The keystore password is the installation's setting am.azure.keystore.password ("appmanager"
		// when unset), as the collectors read it, and is what getCertificateProps reports.
		this.keyStorePassword = System.getProperty("am.azure.keystore.password", "appmanager");
		this.aliasName = "appmanager";
	}

	/**
	 * Function to get configuration details of Certificate in Properties object
	 * @return Properties of certificate file
	 */
	public Properties getCertificateProps() 
	{
		Properties prop = new Properties();
		// Readers of the keystore find it through these two keys.
		prop.setProperty("KeyStoreFile", this.apmAzureKeyStoreFile);
		prop.setProperty("KeyStorePassword", this.keyStorePassword);
		return prop;
	}
	
	/**
	 * Function to get .jks file from the .pfx file provided by the user's certificate
	 * @param args absolute path of the .pfx file and its keystore password
	 */
	public static void main(String[] args) {
		// Fewer than two arguments prints the usage line and exits with status 1.
		if(args.length<2)
		{
		String usage = "java ExportCertificateToAPM <PFX_KEYSTORE_ABSOLUTE_FILE_PATH> <KEYSTORE_PASSWORD>";    
		System.err.println(usage);    
		System.exit(1);    
		} else if( !(args[0]).toLowerCase().endsWith(".pfx")) {
			String s = "Error while exporting. Please provide a valid pfx file format";
			System.err.println(s);
			System.exit(1);
		}
		
		ExportCertificateToAPM cert = new ExportCertificateToAPM();
		try 
		{
			// Source is the .pfx path and its password from the arguments; target is this
			// instance's keystore file and password.
			SSLUtil.convertPfxFormatToJKSFormat(args[0], args[1],cert.apmAzureKeyStoreFile, cert.keyStorePassword, null);
		} 
		catch (Exception e) 
		{
			// Any conversion failure exits with status 1, so the success line is printed only
			// after the conversion returns normally.
			System.err.println("Error while exporting keystorefile to Applications Manager");
			System.err.println("Error Message :"+e.getMessage());
			System.exit(1);
		}
		System.out.println("Certificate exported to Applications Manager successfully.");
	}
}
