/*
 * Pairs each CipherSpec name an MQ channel can be set to with the JSSE cipher suite name a Java
 * client must enable for it, and looks a pair up by its CipherSpec.
 */
package com.me.apm.server.mqseries.ssl;

/**
 * MQ channel CipherSpecs and the Java (JSSE) cipher suites that match them.
 */
public enum WebsphereSSLCipherSpecEnum {

	/**
	 * Most pairs carry the same name twice. This one maps to the SSL_ spelling of the suite, and
	 * the ECDHE ones below gain the TLS_ prefix and WITH.
	 */
	TLS_RSA_WITH_3DES_EDE_CBC_SHA("TLS_RSA_WITH_3DES_EDE_CBC_SHA", "SSL_RSA_WITH_3DES_EDE_CBC_SHA"),
	TLS_RSA_WITH_AES_128_CBC_SHA("TLS_RSA_WITH_AES_128_CBC_SHA", "TLS_RSA_WITH_AES_128_CBC_SHA"),
	TLS_RSA_WITH_AES_256_CBC_SHA("TLS_RSA_WITH_AES_256_CBC_SHA", "TLS_RSA_WITH_AES_256_CBC_SHA"),
	TLS_RSA_WITH_AES_128_CBC_SHA256("TLS_RSA_WITH_AES_128_CBC_SHA256", "TLS_RSA_WITH_AES_128_CBC_SHA256"),
	TLS_RSA_WITH_AES_256_CBC_SHA256("TLS_RSA_WITH_AES_256_CBC_SHA256", "TLS_RSA_WITH_AES_256_CBC_SHA256"),
	TLS_RSA_WITH_AES_128_GCM_SHA256("TLS_RSA_WITH_AES_128_GCM_SHA256", "TLS_RSA_WITH_AES_128_GCM_SHA256"),
	TLS_RSA_WITH_AES_256_GCM_SHA384("TLS_RSA_WITH_AES_256_GCM_SHA384", "TLS_RSA_WITH_AES_256_GCM_SHA384"),
	ECDHE_RSA_AES_128_CBC_SHA256("ECDHE_RSA_AES_128_CBC_SHA256", "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256"),
	ECDHE_RSA_AES_128_GCM_SHA256("ECDHE_RSA_AES_128_GCM_SHA256", "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256"),
	ECDHE_RSA_AES_256_GCM_SHA384("ECDHE_RSA_AES_256_GCM_SHA384", "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384"),
	TLS_AES_128_GCM_SHA256("TLS_AES_128_GCM_SHA256", "TLS_AES_128_GCM_SHA256"),
	TLS_AES_256_GCM_SHA384("TLS_AES_256_GCM_SHA384", "TLS_AES_256_GCM_SHA384");

	private final String cipherSpec;
	private final String cipherSuite;

	private WebsphereSSLCipherSpecEnum(String cipherSpec, String cipherSuite) {
		this.cipherSpec = cipherSpec;
		this.cipherSuite = cipherSuite;
	}

	public String getCipherSpec() {
		return cipherSpec;
	}

	public String getCipherSuite() {
		return cipherSuite;
	}

	/**
	 * Input is trimmed and matched ignoring case; for example, " ecdhe_rsa_aes_128_gcm_sha256 "
	 * gives the suite TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256. A null input throws
	 * NullPointerException, and an unmatched one throws IllegalArgumentException.
	 */
	public static WebsphereSSLCipherSpecEnum getEnum(String cipherSpec) {
		for (WebsphereSSLCipherSpecEnum e : values()) {
			if (e.cipherSpec.equalsIgnoreCase(cipherSpec.trim())) {
				return e;
			}
		}
		throw new IllegalArgumentException("Unknown CipherSpec " + cipherSpec);
	}
}
