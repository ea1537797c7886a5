/*
 * Holds shared values for MAS communication: message names for registration, unregistration, AAM
 * sync and compatibility checks, plus HTTP access and header values. It also holds warning and
 * critical limits for sync, query and HTTP request durations.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.util.EnterpriseUtil;

public class Constants
{
	public static final String REGISTRATION_MAS="Register_Me_MAS";
	public static final String UNREGISTER_MAS="UnRegister_Me_MAS";
	public static final String SYNCH_AAM="SYNCH_AAM";
	public static final String CHECKFORVALID_MAS="MAS_Compatible";
	public static int RANGE = EnterpriseUtil.RANGE;
	/**
	 * Each limit is minutes times 60000 ms, so 2 * 60 * 1000 = 120000 ms. The l suffix on 1000
	 * makes the final multiplication long.
	 */
	public static long quickSycnWarningTime = 2 * 60 * 1000l;
	public static long quickSycnCriticalTime = 5 * 60 * 1000l;
	public static long normalSycnWarninglTime = 5 * 60 * 1000l;
	public static long normalSycnCriticalTime = 10 * 60 * 1000l;
	public static long queryExecutionWarningTime = 3 * 60 * 1000l;
	public static long queryExecutionCriticalTime = 10 * 60 * 1000l;
	public static long httpRequestWarningTime = 3 * 60 * 1000l;
	public static long httpRequestCriticalTime = 10 * 60 * 1000l;
	public static long indQueryExecutionWarningTime = 1 * 60 * 1000l;
	public static long indQueryExecutionCriticalTime = 3 * 60 * 1000l;
	/**
	 * The string holds digits rather than a number type.
	 */
	public static String LOWEST_TIME = "10001";
	public static String MONITOR_TYPES = com.adventnet.appmanager.util.Constants.resourceTypes;
	public static String AAM_HTTPACCESS_USER = "admin";
	public static String AAM_HTTPACCESS_USER_ROLE = "USERS";
	public static String AAM_HTTPACCESS_TOKEN = "aamreqtk";
	public static String HEADER_KEY = "meam.aam.request";
	public static String HEADER_VAL = "please ack";
}
