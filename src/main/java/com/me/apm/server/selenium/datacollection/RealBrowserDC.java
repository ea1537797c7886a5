/*
 * Creates real-browser (RBM) monitors and runs one-off test playbacks of their scripts. createMO
 * builds a parent EUM monitor, then one child monitor per eligible agent id, and records where
 * each monitor's script lives. createMonitor reports the parent id together with the child ids
 * gathered in childMoList. testPlayBack stores a playback request and then polls the script table
 * until the agent marks it complete. associateRBMtoAgent points an existing child at its parent's
 * script. SQL is built by concatenation, with string values passed through escapeSql.
 */
package com.me.apm.server.selenium.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CreateEUMMonitor;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.RealBrowserUtil;
import com.me.apm.server.selenium.util.RBMConstants;
import com.me.apm.server.selenium.util.RealBrowserFileUtil;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealBrowserDC implements CustomDCInf {
	/**
	 * Child monitor ids appended by createMO, one per agent that got a monitor; createMonitor
	 * copies them into the "childMos" array.
	 */
	private ArrayList<String> childMoList = new ArrayList<String>();

	@Override
	public String callMain(Properties args) {
		AMLog.debug("RealBrowserDC : callMain : Properties : " + args);
		// Only logs the arguments; callers get null.
		return null;
	}

	@Override
	public Properties CheckAuthentication(Properties props) {
		// Reports "passed" whatever the input holds.
		Properties toReturn = new Properties();
		toReturn.setProperty("authentication", "passed");
		return toReturn;
	}

	/**
	 * Method to play a test script on an agent.
	 */
	public String testPlayBack(Properties props) throws RealBrowserException {

		// The error is written into props as well as thrown, so a caller holding props can read
		// the message.
		if (!isEUMAgentConfigured()) {
			props.setProperty("error", FormatUtil.getString("am.rbm.agents.notconfigured"));
			throw new RealBrowserException(FormatUtil.getString("am.rbm.agents.notconfigured"));
		}

		RealBrowserUtil.setTestPlayBackAvailable(true);

		String scriptName = props.getProperty("scriptName");
		String scriptId = RealBrowserUtil.removeExtension(scriptName);
		String agentId = props.getProperty("agentIds");
		// The stored status starts as "Yet to Check"; the loop below waits for the agent to change
		// it to "complete".
		props.setProperty("status", "Yet to Check");
		props.setProperty("agentId", agentId);
		AMLog.debug("Recoder Properties : " + props);
		try {
			new RealBrowserUtil().updateTestScriptTable(props);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RealBrowserException("Playback request could not be stored : " + e.getMessage());
		}

		// keep checking in db for a limited number of attempts, after the timeout
		// playback is considered as failed
		int count = 0;
		// Each pass checks once and then sleeps 2 s. The exception fires when count reaches 151,
		// so there are 151 checks, about 302 s in all.
		while (true) {
			if (count > 150) {
				throw new RealBrowserException("Playback Timeout");
			}
			try {
				if (isTestPlayBackComplete(scriptName)) {
					try {
						// A failed cleanup is only logged, so the result is still returned.
						deleteTestPlayInfo(scriptId);
					}

					catch (Exception e) {
						e.printStackTrace();
					}
					return RealBrowserUtil.getScriptResult(scriptName);
				}
			} catch (SQLException e1) {
				// A query error is logged and the loop goes on; that pass still counts toward the
				// timeout.
				e1.printStackTrace();
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Restores the interrupt flag that catching InterruptedException cleared, so
				// callers can still see the interrupt.
				Thread.currentThread().interrupt();
				throw new RealBrowserException("Playback Interrupted");
			}
			AMLog.debug("Waiting for test playback to complete : Script Name : " + scriptName);
			count++;
		}
	}

	/**
	 * method to delete the files created to play test script.
	 * 
	 * @param scriptId script name without extension
	 */
	private void deleteTestPlayInfo(String scriptId) {
		// For scriptId "demo" and extension "ext", this removes "demo.ext", the folder "demo" and
		// "demo.zip" from the test script location, then the table row for "demo.ext".
		String scriptName = scriptId + "." + RealBrowserUtil.getFileExtension();
		// scripts to be deleted.
		String filesToDelete[] = { scriptName, scriptId, scriptId + ".zip" };
		File file;
		try {

			for (String fileName : filesToDelete) {
				// Names that carry a directory part are skipped, so each deletion stays inside the
				// test script folder.
				if (!isPlainFileName(fileName)) {
					continue;
				}
				file = new File(RealBrowserUtil.getTestScriptLocation() + File.separator + fileName);
				if (file.exists()) { // delete only if the file exists.
					if (file.isDirectory()) {
						FileUtils.deleteDirectory(file);
					} else {
						FileUtils.deleteQuietly(file);
					}
				}
			}
			// deleting entries from db
			try {
				// The row is keyed by the full name with its extension, the same form testPlayBack
				// polled on.
				AMConnectionPool.executeUpdateStmt("delete from AM_SeleniumTestScriptData where SCRIPTNAME='" + escapeSql(scriptName) + "'");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// a single file name with no directory part, so it resolves directly inside its folder
	private static boolean isPlainFileName(String name) {
		// "a/b" fails because getName gives "b". "." and ".." are rejected explicitly.
		return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name) && new File(name).getName().equals(name);
	}

	public String getTestPlaybackStatus(String scriptName) throws SQLException {
		ResultSet result = null;
		try {
			result = AMConnectionPool.executeQueryStmt("select STATUS from AM_SeleniumTestScriptData where SCRIPTNAME='" + escapeSql(scriptName) + "'");
			// Returns the first row's STATUS, or null when no request row exists.
			return result.next() ? result.getString("STATUS") : null;
		} finally {
			AMConnectionPool.closeStatement(result);
		}
	}

	private boolean isTestPlayBackComplete(String scriptName) throws SQLException {
		ResultSet result = null;
		try {
			result = AMConnectionPool.executeQueryStmt("select STATUS from AM_SeleniumTestScriptData where SCRIPTNAME='" + escapeSql(scriptName) + "'");
			if (result.next()) {
				// The comparison ignores case. A missing row or any other status counts as not
				// complete.
				if ("complete".equalsIgnoreCase(result.getString("STATUS"))) {
					return true;
				}
			}
			return false;
		} finally {
			AMConnectionPool.closeStatement(result);
		}
	}

	private boolean isEUMAgentConfigured() {
		ResultSet result = null;
		try {
			// True when at least one agent row has an id other than the distributed start resource
			// id. A query error gives false, which testPlayBack reports as no agents configured.
			result = AMConnectionPool.executeQueryStmt("select distinct(AGENTNAME) from AM_RBMAGENTDATA where AGENTID !=" + EnterpriseUtil.getDistributedStartResourceId());
			return result.next();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			AMConnectionPool.closeStatement(result);
		}
	}

	public JSONObject createMonitor(Properties props) {
		int resourceId = createMO(props);
		AMLog.debug("RealBrowserDC : createMonitor : Selenium Monitor Id : " + resourceId);
		JSONObject jobject = new JSONObject();
		try {
			jobject.put("status", "success");
			jobject.put("EUMParentId", resourceId);
			JSONArray childMos = new JSONArray();
			for (String childMo : childMoList) {
				childMos.put(childMo);
			}
			jobject.put("childMos", childMos);
		} catch (Exception e) {
			try {
				// On any failure the partial object is discarded, so the caller gets only status
				// "failed".
				jobject = new JSONObject();
				jobject.put("status", "failed");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return jobject;
	}

	public int createMO(Properties props) {
		AMLog.debug("RealBrowserDC : createMO : Properties : " + props);
		String monType = "RBM";
		NewMonitorUtil.getClass(monType);

		String resourceName = props.getProperty("resourceName");
		boolean isCreatedInAdmin = false;
		// When isAdminMO is absent, the monitor is treated as not created in admin.
		if(props.getProperty("isAdminMO")!=null){
			isCreatedInAdmin = Boolean.valueOf(props.getProperty("isAdminMO"));
		}
		ArrayList args = NewMonitorUtil.getArgsforConfMon(monType);

		String script = props.getProperty("script");
		// Polling id 503 gives 900, 504 gives 1800 and 505 gives 3600. Any other id, including a
		// missing one, keeps the default of 600.
		int pollingInterval = 600;
		String pollingFrequency = props.getProperty("pollingId");

		if ("503".equals(pollingFrequency)) {
			pollingInterval = 900;
		} else if ("504".equals(pollingFrequency)) {
			pollingInterval = 1800;
		} else if ("505".equals(pollingFrequency)) {
			pollingInterval = 3600;
		}

		Properties argsprops = new Properties();
		// The script file is named after the monitor, e.g. resource "Checkout" becomes "Checkout."
		// followed by the RBM file extension.
		argsprops.put("ScriptName", resourceName + "." + RBMConstants.getFileExtension());
		argsprops.put("updatedTime", String.valueOf(props.get("collectionTime")));
		argsprops.put("thinkTime", String.valueOf(props.get("thinkTime")));
		argsprops.put("pageLoadTime", String.valueOf(props.get("pageLoadTime")));
		argsprops.put("browserType", String.valueOf(props.get("browserType")));
		argsprops.put("acceptUntrustedCert", String.valueOf(props.get("acceptUntrustedCert")));
		argsprops.put("isScreenShot", props.get("isScreenShot"));
		argsprops.put("showPerformance", props.get("showPerformance"));

		props.setProperty("monType", monType);
		props.setProperty("pollingInterval", String.valueOf(pollingInterval));

		CreateEUMMonitor createMonitor = new CreateEUMMonitor(props);
		createMonitor.setArgsprops(argsprops);
		createMonitor.setArgs(args);
		
		int eumParentMOId = -1;
		// When isAdminMO is true, no parent is created here, so -1 is returned, yet child monitors
		// are still made below.
		if(!isCreatedInAdmin){
			eumParentMOId = createMonitor.createEUMParent();
			
			// The parent's script folder is named after the resource, under the RBM script
			// location.
			String fileLocation =  RBMConstants.getScriptLocation() + File.separator + resourceName;
			String newFileName = fileLocation + File.separator+ resourceName + "." + RBMConstants.getFileExtension();
			// add script details to db
			new RealBrowserUtil().insertInScriptTable(eumParentMOId, fileLocation, resourceName + "." + RBMConstants.getFileExtension());
			
			// On the admin server only the parent is created; agent-level monitors are skipped.
			if (EnterpriseUtil.isAdminServer) {
				return eumParentMOId;
			}
		}

		String agentId = props.getProperty("agentIds");

		// agentIds is a comma-separated list of numeric ids.
		String agentIds[] = agentId.split(",");

		int eumAgentId = 0;
		for (String agent : agentIds) {
			eumAgentId = 0;
			try {
				eumAgentId = Integer.parseInt(agent);
				// "10000001" gets a child monitor, "5" is skipped, and "abc" fails to parse and is
				// logged and skipped.
				if (eumAgentId <= 10000000) // only agent ids above 10000000
											// get a child monitor.
				{
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			try {
				int agentMoId = createAgentLevelMO(createMonitor, eumAgentId, script);
				childMoList.add(String.valueOf(agentMoId));
			} catch (RealBrowserException e) {
				e.printStackTrace();
			}
		}
		return eumParentMOId;
	}

	private String getStepName(String line) {
		ArrayList<String> names = new ArrayList<String>();
		// The lazy quantifier matches each quoted span separately, so for click("Login","x") the
		// first name is "Login".
		String regex = "\".*?\"";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(line);
		while (m.find()) {
			names.add(line.substring(m.start() + 1, m.end() - 1));
		}
		try {
			return names.get(0);
		} catch (IndexOutOfBoundsException aie) {
			aie.printStackTrace();
			// A line with no double-quoted text yields "Step Unknown".
			return "Step Unknown";
		}
	}

	public int createSeleniumStep(String stepName, int parentId) {
		AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
		// The step is its own managed object of type "RBMURL", mapped under parentId and given
		// that parent's dependent attributes.
		int stepId = NewMonitorUtil.mocreate(stepName, stepName, "RBMURL");
		DBUtil.insertParentChildMapper(parentId, stepId);
		attributesAdder.addInterDependentAttributes(stepId);
		attributesAdder.addDependentAttributes(parentId, stepId);
		return stepId;
	}

	private int createAgentLevelMO(CreateEUMMonitor createMonitor, int agentId, String script) throws RealBrowserException {
		String agentName = null;
		try {
			// A lookup error leaves agentName null, so it ends in the same exception as an unknown
			// agent.
			agentName = AgentUtil.getAgentName(agentId);
		} catch (SQLException e3) {
			e3.printStackTrace();
		}
		if (agentName == null) {
			throw new RealBrowserException("Agent does not exist for id : " + agentId);
		}
		String resourceName = createMonitor.getResourceName();

		// Resource "Checkout" on agent "agent1" becomes "Checkout-agent1".
		String resourceNameWithAgent = resourceName + "-" + agentName;

		createMonitor.setResourceNameWithAgent(resourceNameWithAgent);
		createMonitor.setAgentId(agentId);

		int seleniumId = createMonitor.createEUMMOForAgent();

		try {
			createMonitor.insertEUMParentChildTable(createMonitor.getParentId(), seleniumId);
		} catch (SQLException e2) {
			e2.printStackTrace();
		}

		// The child is recorded with the parent's folder and file name, so it runs the same script
		// file as the parent.
		String fileLocation =  RBMConstants.getScriptLocation() + File.separator + resourceName;
		// add script details to db
		new RealBrowserUtil().insertInScriptTable(seleniumId, fileLocation, resourceName + "." + RBMConstants.getFileExtension());
		return seleniumId;
	}

	private void createSeleniumSteps(String script, int eumMoId, int agentId) {

		StringBuffer modifiedScript = new StringBuffer();

		String[] splitScript = script.split("\n");

		Pattern pattern = Pattern.compile(RealBrowserUtil.getMatchpattern());
		// Lines that match the step pattern get a step monitor and are rewritten with its id. All
		// other lines are copied unchanged, and each line ends in a newline.
		for (String line : splitScript) {
			Matcher match = pattern.matcher(line);
			if (match.find()) {
				String stepName = getStepName(line);
				if (stepName != null) {
					int stepId = createSeleniumStep(stepName, eumMoId);
					AMLog.debug("RealBrowserDC : createMO : Selenium Step Created for " + stepName + " with ResourceId : " + stepId);
					modifiedScript.append(new RealBrowserUtil().replaceStepWithId(line, stepId)).append("\n");
				}
			} else {
				modifiedScript.append(line).append("\n");
			}
		}
		AMLog.debug("RealBrowserDC : createMO : Modified Script : " + modifiedScript.toString());
		try {
			String resourceName = DBUtil.getResourceNameFromId(String.valueOf(eumMoId));
			AgentUtil.getAgentName(agentId);
			// The file is written inside the RBM parent's folder but named after this monitor's
			// own resource name.
			String fileLocation =  RBMConstants.getScriptLocation() + File.separator + getParentResourceName(String.valueOf(eumMoId));
			String fileName = resourceName + "." + RBMConstants.getFileExtension();
			RealBrowserFileUtil fileUtil = new RealBrowserFileUtil();
			fileUtil.saveAsFileInToDisk((fileLocation+ File.separator + fileName), modifiedScript.toString());
			// add script details to db
			new RealBrowserUtil().insertInScriptTable(eumMoId, fileLocation, fileName);
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void associateRBMtoAgent(int parentId, int eumMoId, int agentId) {
		// The child takes its script from the parent's folder and the ScriptName in the parent's
		// args.
		String scriptPath = getScriptPathForParentResource(String.valueOf(parentId));
		File scriptFile = new File(scriptPath);
		String agentName = null;
		try {
			agentName = AgentUtil.getAgentName(agentId);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		// The RBM args table name is "AM_ARGS_" followed by the RBM base id.
		String argsTable = "AM_ARGS_" + NewMonitorUtil.getBaseId("RBM");

		new RealBrowserUtil().insertInScriptTable(eumMoId, scriptFile.getParentFile().getPath(), scriptFile.getName());
		try {
			// Column names are wrapped in DBQueryUtil's special character. updatedTime is set to
			// the current time in milliseconds.
			String qry = "update " + argsTable + " set " + DBQueryUtil.getSpecialCharToAppend() + "ScriptName" + DBQueryUtil.getSpecialCharToAppend() + "=" + "'"
					+ escapeSql(scriptFile.getName()) + "' , " + DBQueryUtil.getSpecialCharToAppend() + "updatedTime" + DBQueryUtil.getSpecialCharToAppend() + "=" + System.currentTimeMillis() + " where RESOURCEID=" + eumMoId;
			AMConnectionPool.executeUpdateStmt(qry);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static String getScriptPathForParentResource(String resourceId) {
		String resourceName = DBUtil.getResourceNameFromId(resourceId);
		Properties args = NewMonitorUtil.getArgsasProps("RBM", resourceId);
		String scriptName = args.getProperty("ScriptName");
		// Gives script location / parent resource name / ScriptName from the RBM args.
		return RealBrowserUtil.getScriptLocation() + File.separator + resourceName + File.separator + scriptName;
	}

	private String getParentResourceName(String resourceid) {
		ResultSet rs = null;
		try {
			// Finds the name of the RBM-type parent mapped to this child. It returns null when
			// there is no such parent or the query fails.
			rs = AMConnectionPool.executeQueryStmt("select RESOURCENAME from AM_ManagedObject,AM_PARENTCHILDMAPPER where CHILDID=" + resourceid + " and AM_PARENTCHILDMAPPER.PARENTID=RESOURCEID and TYPE='RBM'");
			return rs.next() ? rs.getString("RESOURCENAME") : null;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return null;
	}

	// doubles single quotes so a value can be embedded in a quoted SQL literal
	private static String escapeSql(String value) {
		// "it's" becomes "it''s"; null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

}
