/*
 * Manages the server's SSL key store and the trust stores. The key store path, its decrypted
 * password and the key alias are read from the server configuration once, when the singleton is
 * built, and the Bouncy Castle provider is registered then too. Other methods build a CSR and
 * private key, list aliases, read a remote server's certificates, add certificates to a trust
 * store, and import a processed certificate chain. Trust store path and password are shared
 * mutable fields: trustCertificates sets them before each addTrustedCertificates call, which reads
 * them, so they keep the last store set.
 */
package com.adventnet.appmanager.server.framework.certificate;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.server.audit.AuditUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

public class APMCertificateManager {

	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static APMCertificateManager apmCertManager = null;

	private String trustStorePath = null;
	private String trustStorePass = null;
	private String keyStorePath = null;
	private String keyStorePass = null;
	private static Provider bcProvider;
	/**
	 * Static, yet set from the constructor, so it stays null until getInstance has run once unless
	 * setSslAlias is called first. It defaults to bessl when server.xml has no keyAlias.
	 */
	private static String sslAlias = null;
    
	public static void setSslAlias(String aliasName) {
		sslAlias = aliasName;
	}

	public static String getSslAlias() {
		return sslAlias;
	}

	public static synchronized APMCertificateManager getInstance() {
		if (apmCertManager == null) {
			apmCertManager = new APMCertificateManager();
		}
		return apmCertManager;
	}

	private APMCertificateManager() {
		keyStorePath = CertificateUtil.getInstance().getAttributeValueFromServerxml("Connector", "keystoreFile");
		try {
			String keyStorePassword = CertificateUtil.getInstance().getAttributeValueFromServerxml("Connector",
					"keystorePass");
			// Falls back to the encrypted attribute when the plain one is absent. Either value
			// goes through AMEncryption.decrypt; on failure keyStorePass stays null and only a log
			// line is written.
			if (keyStorePassword == null) {
				keyStorePassword = CertificateUtil.getInstance().getAttributeValueFromServerxml("Connector",
						"encryptedKeystorePass");
			}
			keyStorePass = AMEncryption.decrypt(keyStorePassword);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("APMCertificateManager() | Exception during fetching and decrypting keystore password from server.xml due to " + e.getMessage());
		}

		trustStorePath = Constants.APM_KEYSTORE_PATH;
		trustStorePass = AMSecurityUtil.getApmKeyStorePassword();

		String keyAlias = CertificateUtil.getInstance().getAttributeValueFromServerxml("Connector", "keyAlias");
		sslAlias = keyAlias != null ? keyAlias : "bessl";
		bcProvider = new BouncyCastleProvider();
		// Adds the provider only when none named BC is registered, so building the singleton never
		// registers a second one.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(bcProvider);
		}
	}

	/**
	 * Opens the key store fresh on each call. Returns null when the alias is missing or holds only
	 * a certificate rather than a key.
	 */
	public Map<String, String> getSSLCertificateDetails(String alias) throws Exception {
			APMKeystore apmKeystore = new APMKeystore(getKeyStorePath(), getKeyStorePass());
			if (apmKeystore.isKeyEntry(alias)) {
				AMLog.debug("APMCertificateManager.getSSLCertificateDetails() | Key entry found for the alias: " + alias );
				X509Certificate cert = (X509Certificate) apmKeystore.getCertificate(alias);
				return CertificateUtil.getInstance().getCertificateDetails(cert);
			}
			AMLog.debug("APMCertificateManager.getSSLCertificateDetails() | Key entry not found for the alias: " + alias);
		return null;
	}

	public PKCS10CertificationRequest generateCertificateSigningRequest(Map<String, String> cerParams)
			throws OperatorCreationException, CertificateException, IOException, NoSuchAlgorithmException {
		
		// keySize must be a numeric string, else parseInt throws NumberFormatException before
		// anything is written.
		KeyPair keyPair = generateKeyPair(Integer.parseInt(cerParams.get("keySize")));
		X500NameBuilder nb = new X500NameBuilder(BCStyle.INSTANCE);
		nb.addRDN(BCStyle.CN, cerParams.get("CN")).addRDN(BCStyle.C, cerParams.get("country"))
				.addRDN(BCStyle.O, cerParams.get("Organization")).addRDN(BCStyle.OU, cerParams.get("OrganizationUnit"))
				.addRDN(BCStyle.ST, cerParams.get("State")).addRDN(BCStyle.L, cerParams.get("City"));
		X500Name dnName = nb.build();
		String signatureAlgorithm = "SHA256WithRSA";
		ContentSigner contentSigner = new JcaContentSignerBuilder(signatureAlgorithm).build(keyPair.getPrivate());
		PKCS10CertificationRequestBuilder certRequestBuilder = new PKCS10CertificationRequestBuilder(dnName,
				SubjectPublicKeyInfo.getInstance(ASN1Sequence.getInstance(keyPair.getPublic().getEncoded())));
		
		String[] sanInRequest=null;
		String sansRequested = cerParams.get("SAN");
		// The SAN list is split on commas with no trimming, so "a.com, b.com" gives " b.com" with
		// a leading space. An empty or missing value leaves only the common name.
		if (sansRequested != null && !sansRequested.isEmpty()) {
			sanInRequest = sansRequested.split(",");
		}
		
		// With CN c.com and SAN "a.com,b.com" the array is [a.com, b.com, c.com], all as DNS
		// names.
		GeneralName[] subjectAlternateNames = getSAN(cerParams.get("CN"), sanInRequest);
		
		ExtensionsGenerator extGen = new ExtensionsGenerator();
		extGen.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(subjectAlternateNames));
		extGen.addExtension(Extension.subjectKeyIdentifier, false,
				new JcaX509ExtensionUtils().createSubjectKeyIdentifier(keyPair.getPublic()));
		// The extensions travel as a PKCS#9 extension request attribute, which is where a PKCS#10
		// request carries the requested SANs and key identifier.
		certRequestBuilder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, extGen.generate());
		PKCS10CertificationRequest csr = certRequestBuilder.build(contentSigner);
		PemObject csrPem = new PemObject("CERTIFICATE REQUEST", csr.getEncoded());
		// Writes the CSR, then the private key of the same pair, as PEM files in the Cert folder
		// under webnms.rootdir, replacing any earlier pair. The two files belong together for the
		// later import of the signed certificate.
		PemWriter csrWriter = new PemWriter(new FileWriter(new File(
		System.getProperty("webnms.rootdir")+File.separator + "Cert" + File.separator + "AppManager.csr")));
		
		csrWriter.writeObject(csrPem);
		
		csrWriter.close();
		PemWriter privateKeyWriter = new PemWriter(new FileWriter(new File(
		System.getProperty("webnms.rootdir")+File.separator + "Cert" + File.separator + "AppManager_server.key")));
		
		privateKeyWriter.writeObject(new PemObject("PRIVATE KEY", keyPair.getPrivate().getEncoded()));
		privateKeyWriter.close();
		return csr;
	}

	public List<Map<String, String>> getAllAliasFromKeystore(String keystoreFile, String password, boolean keyEntries)
			throws Exception {

		// Returns null when the file can't be opened as a key store, and also when it has no
		// aliases at all. When aliases exist but none pass the keyEntries filter, the result is an
		// empty list.
		APMKeystore keystore = APMKeystore.openKeystoreFile(keystoreFile, password);
		if (keystore == null) {
			return null;
		}
		Enumeration<String> aliases = keystore.getAliases();
		List<Map<String, String>> aliasList = null;
		if (aliases.hasMoreElements()) {
			aliasList = new LinkedList<>();
		}
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			// With keyEntries true, entries holding only a certificate are skipped, leaving just
			// private key entries.
			if (keyEntries && !keystore.isKeyEntry(alias)) {
				continue;
			}
			CertificateUtil certUtil = CertificateUtil.getInstance();
			X509Certificate certificate = (X509Certificate) keystore.getCertificate(alias);
			Map<String, String> aliasEntry = new HashMap<>(2);
			aliasEntry.put("alias", alias);
			aliasEntry.put("commonName", certUtil.getCertificateName(certificate));
			aliasEntry.put("expiryDate", certUtil.getExpiryDate(certificate));
			aliasList.add(aliasEntry);
		}
		return aliasList;
	}

	/**
	 * Synchronized because https.protocols is a JVM-wide system property: two calls on this
	 * instance cannot overlap their protocol lists, and the finally block restores the earlier
	 * value or clears it.
	 */
	public synchronized Map<String, String>getCertificateDetailsFromURL(String url, String sslProtocol) throws Exception {
		if (!url.startsWith("https")) {
			return Collections.singletonMap("message", FormatUtil.getString("am.webclient.certificate.httpsURL.message"));
		}
		String oldProtocols = System.getProperty("https.protocols");
		HttpsURLConnection httpsURLConnection = null;
		try {
			// "Auto" expands to a list of four protocols; any other value, for example "TLSv1.2",
			// is used as given.
			sslProtocol = "Auto".equals(sslProtocol) ? "TLSv1,TLSv1.1,TLSv1.2,SSLv3" : sslProtocol;
			System.setProperty("https.protocols", sslProtocol);
			URL urltoTrust = new URL(url);
			if (ProxyUtil.isProxyRequired(urltoTrust.getHost())) {
				DBUtil.enableProxySettings();
			}
			httpsURLConnection = (HttpsURLConnection) urltoTrust.openConnection();
			// Waits up to 60 seconds to connect and 30 seconds per read.
			httpsURLConnection.setConnectTimeout(60000);
			httpsURLConnection.setReadTimeout(30000);
			// The connection is set to accept any certificate chain and host name, so the
			// certificate can be read even from a server whose chain would fail the default
			// checks.
			makeConnectionTrustAll(httpsURLConnection);
			httpsURLConnection.connect();
			// Index 0 of getServerCertificates is the server's own certificate, followed by the
			// rest of its chain.
			Map<String, String> certInfo = CertificateUtil.getInstance()
					.getCertificateDetails((X509Certificate) httpsURLConnection.getServerCertificates()[0]);
			return certInfo;
		} finally {
			if (httpsURLConnection != null) {
				httpsURLConnection.disconnect();
			}
			if (oldProtocols != null) {
				System.setProperty("https.protocols", oldProtocols);
			} else {
				System.clearProperty("https.protocols");
			}
		}
	}

	/**
	 * Same steps as getCertificateDetailsFromURL, but this returns the whole chain and has no
	 * https check. An http URL therefore fails at the HttpsURLConnection cast with
	 * ClassCastException.
	 */
	public synchronized Certificate[] getCertificatesFromURL(String url, String sslProtocol) throws Exception {
		String oldProtocols = System.getProperty("https.protocols");
		HttpsURLConnection httpsURLConnection = null;
		try {
			sslProtocol = "Auto".equals(sslProtocol) ? "TLSv1,TLSv1.1,TLSv1.2,SSLv3" : sslProtocol;
			System.setProperty("https.protocols", sslProtocol);
			URL urltoTrust = new URL(url);
			if (ProxyUtil.isProxyRequired(urltoTrust.getHost())) {
				DBUtil.enableProxySettings();
			}
			httpsURLConnection = (HttpsURLConnection) urltoTrust.openConnection();
			httpsURLConnection.setConnectTimeout(60000);
			httpsURLConnection.setReadTimeout(30000);
			makeConnectionTrustAll(httpsURLConnection);
			httpsURLConnection.connect();
			Certificate[] certificates = httpsURLConnection.getServerCertificates();
			return certificates;
		} finally {
			if (httpsURLConnection != null) {
				httpsURLConnection.disconnect();
			}
			if (oldProtocols != null) {
				System.setProperty("https.protocols", oldProtocols);
			} else {
				System.clearProperty("https.protocols");
			}
		}
	}

	/**
	 * "all" runs both blocks, cacerts first and then the APM key store. The singleton's trust
	 * store fields are overwritten each time, so afterwards they point to the APM key store; any
	 * other value changes nothing.
	 */
	public void trustCertificates(String truststore, Certificate... certificates) throws Exception {
		if ("all".equals(truststore) || "cacerts".equals(truststore)) {
			getInstance().setTrustStorePath(CertificateConstants.CACERTS_FILE_PATH);
			getInstance().setTrustStorePass("changeit");
			addTrustedCertificates(certificates);
		}
		if ("all".equals(truststore) || "apmkeystore".equals(truststore)) {
			getInstance().setTrustStorePath(Constants.APM_KEYSTORE_PATH);
			getInstance().setTrustStorePass(AMSecurityUtil.getApmKeyStorePassword());
			addTrustedCertificates(certificates);
		}
	}

	public boolean addTrustedCertificates(Certificate... certificates) throws Exception {

		// Reads the shared trust store path and password, so callers set them first, as
		// trustCertificates does. The file is backed up before any entry changes.
		APMKeystore apmKeystore = new APMKeystore(getTrustStorePath(), getTrustStorePass());
		apmKeystore.backupKeystore();
		boolean newCertAdded = false;
		AuditUtil au = new AuditUtil();
		for (Certificate cert : certificates) {
			if (cert != null) {
				X509Certificate x509Cert = (X509Certificate) cert;
				// Nulls and certificates already in the store are skipped, so repeating a call
				// adds no duplicates. The alias is the certificate's name, or a random UUID when
				// that is null.
				if (!apmKeystore.contains(cert)) {
					String alias = CertificateUtil.getInstance().getCertificateName(x509Cert);
					alias = alias != null ? alias : UUID.randomUUID().toString();
					apmKeystore.setCertificateEntry(alias, x509Cert);
					newCertAdded = true;
					au.addChangestoAudit(AuditUtil.CERTIFICATE_ADDED_TO_TRUSTORE, 0L, "am.webclient.certificate.audit.certTrusted.message",
							new String[] { alias, getTrustStorePath() }, System.currentTimeMillis());
				}
			}
		}
		// Saved even when nothing was added. APMTrustManager is reloaded only when at least one
		// entry is new, and the method returns true whenever it does not throw.
		apmKeystore.saveKeystore();
		if (newCertAdded) {
			APMTrustManager.getInstance().reload();
		}
		return true;
	}

	public CertificateChainObject processSSLCertificate(Properties userconfig, Map<String, String> uploadedFiles,
			String uploadType) throws Exception {
		// Removing the server file and key from the caller's map leaves only intermediate
		// certificates in it, and those remaining values become the intermediate list. The map
		// passed in is changed.
		String serverCertPath = uploadedFiles.remove("theFile");
		String certKeyFile = uploadedFiles.remove("serverKey");
		List<String> uploadedIntermediateCertificates = new ArrayList<>(uploadedFiles.values());
        String password = userconfig.getProperty("keystorePass");
        Boolean intermediateManualUpload = false;
        // Any uploaded intermediate turns off automatic download of intermediates in userconfig
        // and picks the builder constructors that take the list.
        if(uploadedIntermediateCertificates != null && !uploadedIntermediateCertificates.isEmpty()){
        	intermediateManualUpload = true;
	        userconfig.setProperty("isAutoDownloadIntermediateCerts", String.valueOf(false));
        }
        userconfig.setProperty("pfxIntermediateManualUplaod", Boolean.toString(intermediateManualUpload));
        CertificateChainBuilder certImportHandler = null;
		// certificateStore selects the PFX builder with the store password, and certificateFile
		// selects the DER/CRT builder with the separate key file. Only these two types set a
		// builder.
		if ("certificateStore".equals(uploadType)) {
			if(intermediateManualUpload){
				certImportHandler = new PFXCertificateChainBuilder(serverCertPath, password, uploadedIntermediateCertificates, userconfig);				
			}else{
				certImportHandler = new PFXCertificateChainBuilder(serverCertPath, password, userconfig);
			}
		} else if ("certificateFile".equals(uploadType)) {
			if(intermediateManualUpload){
				certImportHandler = new DEROrCRTCertificateChainBuilder(serverCertPath, certKeyFile, uploadedIntermediateCertificates, userconfig);	
			}else{
				certImportHandler = new DEROrCRTCertificateChainBuilder(serverCertPath, certKeyFile, userconfig);
			}
		}
		
		CertificateChainObject certData = certImportHandler.processRequest();
		return certData;
	}

	/**
	 * Gives this one connection its own socket factory, built from an SSL context whose trust
	 * manager accepts every chain, plus a verifier that accepts every host name. The JVM-wide
	 * defaults are left as they were.
	 */
	private void makeConnectionTrustAll(HttpsURLConnection httpsURLConnection)
			throws NoSuchAlgorithmException, KeyManagementException {
		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}

			@Override
			public void checkClientTrusted(X509Certificate[] certs, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] certs, String authType) {
			}
		} };

		// Install the all-trusting trust manager
		SSLContext sc = SSLContext.getInstance("SSL");
		sc.init(null, trustAllCerts, new java.security.SecureRandom());

		httpsURLConnection.setSSLSocketFactory(sc.getSocketFactory());
		// Create all-trusting host name verifier
		httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		});
	}

	private KeyPair generateKeyPair(int keySize) throws NoSuchAlgorithmException {
		KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
		// keySize is the RSA modulus length in bits, taken from the request parameters.
		keyGen.initialize(keySize, new SecureRandom());
		KeyPair keypair = keyGen.generateKeyPair();
		return keypair;
	}

	private GeneralName[] getSAN(String commonName,String[] sanInRequest) {
		// requested names first, common name last
		int sanCount = sanInRequest != null ? sanInRequest.length : 0;
		// One slot more than the requested names, so the common name always fits at the end. With
		// no SAN the array holds only the common name.
		GeneralName[] subjectAlternateNames = new GeneralName[sanCount + 1];
		subjectAlternateNames[sanCount] = new GeneralName(GeneralName.dNSName, commonName);
		if (sanInRequest != null && sanInRequest.length > 0) {
			int i = 0;
			for (String san : sanInRequest) {
				subjectAlternateNames[i++] = new GeneralName(GeneralName.dNSName, san);
			}
		}
		return subjectAlternateNames;
		
	}

	public boolean importProcessedCertificate(CertificateChainObject certificateChainObject, String alias) throws Exception {
		// The chain is the server certificate followed by any intermediates. For example, one
		// server and two intermediates give a three-element array with the intermediates at
		// indexes 1 and 2.
		Certificate[] certChain = new Certificate[] { certificateChainObject.getServerCertificate()};
		
		if (certificateChainObject.getIntermediateCertificate() != null ) {
			certChain = Arrays.copyOf(certChain,
					certChain.length + certificateChainObject.getIntermediateCertificate().length);
			System.arraycopy(certificateChainObject.getIntermediateCertificate(), 0, certChain, 1,
					certificateChainObject.getIntermediateCertificate().length);
		}
		// The key store is backed up, the key entry under alias is set to the server key and
		// chain, and the file is saved before the chain is copied to the trust stores.
		APMKeystore apmKeystore = new APMKeystore(getKeyStorePath(), getKeyStorePass());
		apmKeystore.backupKeystore();
		apmKeystore.setKeyEntry(alias, certificateChainObject.getServerKey(), certChain);
		apmKeystore.saveKeystore();
		
		saveCertificateChainToTruststore(alias, certChain);
		return true;
	}

	private void saveCertificateChainToTruststore(String alias, Certificate... serverCertificates) throws Exception {

		// Both trust stores receive the same entries: the server certificate under alias and each
		// later chain member under alias_chain_i. For alias bessl and three certificates that is
		// bessl, bessl_chain_1 and bessl_chain_2, replacing any entries with those names.
		APMKeystore pluginTruststore = new APMKeystore(CertificateConstants.PLUGIN_TRUSTSTORE_PATH, "appmanager");

		APMKeystore cacerts = new APMKeystore(CertificateConstants.CACERTS_FILE_PATH, "changeit");

		if (serverCertificates.length > 0) {
			pluginTruststore.setCertificateEntry(alias, serverCertificates[0]);
			cacerts.setCertificateEntry(alias, serverCertificates[0]);
		}

		if (serverCertificates.length > 1) {
			for (int i = 1; i < serverCertificates.length; i++) {
				pluginTruststore.setCertificateEntry(alias + "_chain_" + i, serverCertificates[i]);
				cacerts.setCertificateEntry(alias + "_chain_" + i, serverCertificates[i]);
			}
		}

		// Both files are saved before APMTrustManager reloads, so the reload runs after both hold
		// the new entries.
		pluginTruststore.saveKeystore();
		cacerts.saveKeystore();
		APMTrustManager.getInstance().reload();
	}

	public String getTrustStorePath() {
		return trustStorePath;
	}

	public String getTrustStorePass() {
		return trustStorePass;
	}
	
	public String getKeyStorePath() {
		return keyStorePath;
	}

	public String getKeyStorePass() {
		return keyStorePass;
	}

	/**
	 * Used by trustCertificates to switch which store addTrustedCertificates writes to; the value
	 * is not reset afterwards.
	 */
	public void setTrustStorePath(String truststorePath) {
		this.trustStorePath = truststorePath;
	}
	
	public void setTrustStorePass(String truststorePass) {
		this.trustStorePass = truststorePass;
	}
	

}
