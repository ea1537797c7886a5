package com.me.apm.privacy.pii;

/**
 * Set up of the PII types at server start. Nothing in this server marks or reads PII types yet,
 * so there is nothing to configure.
 */
public class PIITypeConfiguration {

	public static void init() {
	}
}
