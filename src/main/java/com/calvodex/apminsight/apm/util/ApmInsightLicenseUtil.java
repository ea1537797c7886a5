/*
 * Decides whether agents of a given type may report data, using license module properties read
 * through Wield and the user type and evaluation times from FreeEditionDetails. init loads these
 * values, and every check reads them, so update must run again before later checks can see license
 * changes. isLicenseOK(agentType) runs an ordered chain of checks and returns at the first one
 * that matches. As a side effect, it writes remaining evaluation days into the shared
 * FreeEditionDetails.addOnEvalDaysProps or removes entries from it. getUnsupportedMonitors calls
 * that check for every license type and then queries the monitors whose types fail it.
 */
package com.calvodex.apminsight.apm.util;

import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.tools.prevalent.Wield;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.response.ResponseCode;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.license.APMInsightLicenseHandler;
import com.calvodex.apminsight.server.license.ApmInsightLicenseType;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;

public class ApmInsightLicenseUtil implements APMInsightLicenseHandler {

	private static final String ENABLED = "Enabled";
	private static final String E_TRUE = "true";
	private static final String E_FALSE = "false";
	private static final String TRIAL = "T";
	private static final String FREE = "F";
	private static final String REGISTERED = "R";

	/**
	 * Created lazily by getInstance. The constructor is public, so separately built instances can
	 * also exist, each with its own loaded properties.
	 */
	private static volatile ApmInsightLicenseUtil licenseSingletonObj = null;

	private Properties apminsightAllProps = null;
	private Properties webTransProps = null;
	private Wield wield = null;
	private FreeEditionDetails freeEditionDetails = null;

	public ApmInsightLicenseUtil() {
		init();
	}

	public static ApmInsightLicenseUtil getInstance() {
		if (licenseSingletonObj == null) {
			licenseSingletonObj = new ApmInsightLicenseUtil();
		}
		return licenseSingletonObj;
	}

	/**
	 * The evaluation end times are stored on shared enum constants, so every instance and every
	 * caller of getEvaluationEndTime sees the last values loaded here.
	 */
	private void init() {
		wield = Wield.getInstance();
		apminsightAllProps = wield.getModuleProperties(ApmInsightLicenseType.ALL.getLicenseTypeInLincenseFile());
		webTransProps = wield.getModuleProperties("J2EEWebTransaction");
		freeEditionDetails = FreeEditionDetails.getFreeEditionDetails();
		//setting the evaluation end time
		ApmInsightLicenseType.JAVA.setEvaluationEndTime(freeEditionDetails.loadTime("servicepack10400.installtime"));
		ApmInsightLicenseType.DOTNET.setEvaluationEndTime(freeEditionDetails.loadTime("servicepack10600.installtime"));
	}

	/**
	 * Reloads all license state, so later checks use the current module properties and user type.
	 */
	public void update() {
		init();
	}

	/**
	 * Only a trial user type counts as licensed here. It also records the general evaluation days,
	 * as a string, for both the JAVA and DOTNET entries. A null user type gives false.
	 */
	public Boolean isLicenseOK() {

		if (freeEditionDetails.getUserType() != null && freeEditionDetails.getUserType().equals(TRIAL)) {
			FreeEditionDetails.addOnEvalDaysProps.setProperty(ApmInsightLicenseType.JAVA.getLicenseTypeInLincenseFile(),
					"" + freeEditionDetails.getEvaluationDays());
			FreeEditionDetails.addOnEvalDaysProps
					.setProperty(ApmInsightLicenseType.DOTNET.getLicenseTypeInLincenseFile(), "" + freeEditionDetails.getEvaluationDays());
			return true;
		}
		
		return false;
	}

	/**
	 * The first matching rule wins: admin server, then the it360 flag, then Ruby in the cloud
	 * category, then trial, then registered-user module checks, and otherwise expired. valueOf
	 * upper-cases the input, so "java" maps to JAVA, and a name with no matching constant throws
	 * IllegalArgumentException.
	 */
	public ResponseCode isLicenseOK(String agentType) {

		if (EnterpriseUtil.isAdminServer()) {
			return ResponseCode.INSTANCE_ADD_FAILED_ADMINSERVER;
		}

		if (Constants.isIt360) {
			return ResponseCode.LICENSE_OK;
		}

		ApmInsightLicenseType agentLicenseType = ApmInsightLicenseType.valueOf(agentType.toUpperCase());

		if ("CLOUD".equals(Constants.getCategorytype()) && ApmInsightLicenseType.RUBY.equals(agentLicenseType)) {
			return ResponseCode.LICENSE_OK;
		}


		if (isLicenseOK()) {
			return ResponseCode.LICENSE_OK;
		}

		// The checks below apply only to registered users, and any other user type goes straight
		// to LICENSE_EXPIRED.
		if (freeEditionDetails.getUserType().equals(REGISTERED)) {

			// A missing Enabled property defaults to "false", and the comparison ignores case.
			// Removing the evaluation-day entries marks JAVA and DOTNET as no longer on
			// evaluation.
			if (apminsightAllProps != null && apminsightAllProps.getProperty(ENABLED, E_FALSE).equalsIgnoreCase(E_TRUE)) {
				FreeEditionDetails.addOnEvalDaysProps.remove(ApmInsightLicenseType.JAVA.getLicenseTypeInLincenseFile());
				FreeEditionDetails.addOnEvalDaysProps.remove(ApmInsightLicenseType.DOTNET.getLicenseTypeInLincenseFile());
				return ResponseCode.LICENSE_OK;
			}

			if (agentLicenseType.equals(ApmInsightLicenseType.RUBY)) {
				return ResponseCode.LICENSE_OK;
			}

			// Falls back to the module that belongs to this agent type alone, so one add-on can be
			// licensed without the ALL module.
			Properties typeSpecific = wield.getModuleProperties(agentLicenseType.getLicenseTypeInLincenseFile());
			if (typeSpecific != null && typeSpecific.getProperty(ENABLED, E_FALSE).equalsIgnoreCase(E_TRUE)) {
				FreeEditionDetails.addOnEvalDaysProps.remove(agentLicenseType.getLicenseTypeInLincenseFile());
				return ResponseCode.LICENSE_OK;
			}

			// Java agents are also allowed when the web transaction module is enabled.
			if (agentLicenseType.equals(ApmInsightLicenseType.JAVA) && webTransProps != null
					&& webTransProps.getProperty(ENABLED, E_FALSE).equalsIgnoreCase(E_TRUE)) {
				FreeEditionDetails.addOnEvalDaysProps.remove(ApmInsightLicenseType.JAVA.getLicenseTypeInLincenseFile());
				return ResponseCode.LICENSE_OK;
			}

			// Still inside the evaluation window set in init. For example, 216,000,000 ms left
			// divided by 1000, 60, 60 and 24 gives 2.5, which integer division truncates to 2
			// days.
			long curtime = System.currentTimeMillis();
			if (curtime <= agentLicenseType.getEvaluationEndTime()) {
				try {
					long remaindays = agentLicenseType.getEvaluationEndTime() - curtime;
					int remdaysinint = new Long(remaindays / 1000 / 60 / 60 / 24).intValue();
					FreeEditionDetails.addOnEvalDaysProps.setProperty(agentLicenseType.getLicenseTypeInLincenseFile(), "" + remdaysinint);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return ResponseCode.LICENSE_OK;
			}
		}
		return ResponseCode.LICENSE_EXPIRED;
	}

	/**
	 * Returns an empty list when licensed, when every type is supported, or when anything fails.
	 * Otherwise it returns the rows from the named query.
	 */
	public ArrayList<Object[]> getUnsupportedMonitors(String managedObjectType) {
		ArrayList<Object[]> unsupportedMonitors = new ArrayList<Object[]>();
		try {
			if (!isLicenseOK()) {
				// A registered user whose ALL module is enabled skips the lookup, even though
				// isLicenseOK() is false.
				if (!(freeEditionDetails.getUserType().equalsIgnoreCase(REGISTERED))
						|| (apminsightAllProps == null || !apminsightAllProps.getProperty(ENABLED, E_FALSE).equalsIgnoreCase(E_TRUE))) {
					String unsupportedTypes = StringUtils.getAsCSV(getUnsupportedTypes().toArray(), true);
					try {
						if (!StringUtils.isEmptyString(unsupportedTypes)) {
							String query = SQLQueryAPI.getSQLString("get.unsupported.apminsight.mos", new Object[] { managedObjectType, unsupportedTypes });
							unsupportedMonitors = SQLQueryAPI.getAsListOfArray(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
							APMInsightLogger.getClientLogger().log(Level.SEVERE,  " Monitors of type " + managedObjectType + " found without license.");
						}
					} catch (Exception e) {
						APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while fetching unsupported apminsight monitors", e);
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return unsupportedMonitors;
	}

	/**
	 * ALL and NONE are always listed. Every other type is listed when isLicenseOK(name) returns
	 * anything but LICENSE_OK, so on an admin server every type is listed.
	 */
	private ArrayList<String> getUnsupportedTypes() {
		ArrayList<String> unSupportedTypes = new ArrayList<String>();
		for (ApmInsightLicenseType licenseType : ApmInsightLicenseType.values()) {
			if(licenseType.equals(ApmInsightLicenseType.ALL) || licenseType.equals(ApmInsightLicenseType.NONE)) {
				unSupportedTypes.add(licenseType.name());
				continue;
			}

			if(isLicenseOK(licenseType.name()) != ResponseCode.LICENSE_OK) {
				unSupportedTypes.add(licenseType.name());
			}
		}
		return unSupportedTypes;
	}

	public long getEvaluationDays() {
		return freeEditionDetails.getEvaluationDays();
	}

	public String getDateOfLicenseExpiry() {
		return freeEditionDetails.getDateOfLicenseExpiry();
	}

	/**
	 * Adding a new instance follows exactly the same rules as the agent license check.
	 */
	public ResponseCode isLicenseOKToAddNewInstance(String agentType) {
		return isLicenseOK(agentType);
	}

}
