package com.me.apm.cmdb;

/**
 * A yes/no answer that may also be unknown, e.g. whether a monitor type is a monitor group type.
 */
public enum CMDBBoolean {
	YES, NO, UNKNOWN
}
