package com.me.helpdesk.constants;

/**
 * Names of the mandatory CI fields as the service desk's CMDB knows them.
 */
public interface HelpDeskFields {

	String CI_NAME = "Name";
}
