package com.me.apm.privacy.pii;

/**
 * Names of the privacy (PII) modules: those that need the user's consent before personal data is
 * sent out, and those searched for personal data.
 */
public interface PIIConstants {

	/** Integrations and services that send data out: service desk CMDB and tickets, usage statistics, alarm forwarding. */
	enum ConsentModule { SDPCMDB, SDPTICKET, SNOWTICKET, METRACK, ALARMSONE }

	/** Where personal data is kept: user accounts and custom field values. */
	enum PiiSearchableModules { USERS, CUSTOMFIELDS }
}
