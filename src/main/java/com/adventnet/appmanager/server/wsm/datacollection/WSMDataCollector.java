/*
 * Polls one configured SOAP web service as a schedulable thread: each run first requests the
 * service URL to record the monitor's availability and response time, then posts the stored SOAP
 * request of every child operation instance and stores its execution time and response. Fixed
 * settings are read once in the constructor from AM_WSM_Config, while poll interval, credentials
 * and timeout are read again at the start of each run. Request bodies are expanded through
 * ${name(args)} placeholders before posting, and one operation's response can supply a token that
 * operations posted after it reuse. Responses may pass through a per-operation XSLT whose key:
 * value output becomes attributes with thresholds and columnar history. An enabled run reschedules
 * the same object on the WebService_Monitor scheduler one poll interval after it started.
 */
package com.adventnet.appmanager.server.wsm.datacollection;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.ProtocolNotSuppException;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDBUtil;
import com.adventnet.appmanager.server.urlmonitor.AMAuthorizationPrompter;
import com.adventnet.appmanager.server.wsm.util.SOAPUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.management.scheduler.Scheduler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;
import java.util.SortedMap;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * One instance serves one monitored resource and is reused on every poll, because run schedules
 * this same object again, so its fields such as tokenToPass persist between cycles.
 */
public class WSMDataCollector extends Thread {

	/**
	 * Id of the web service monitor; it is the parent id used to find operation instances and the
	 * resource id for the monitor's own thresholds and RCA.
	 */
	private int resourceid = -1;

	private Scheduler scheduler = null;

	@SuppressWarnings("unused")
	private WSCallConstructor wsc = null;

	/**
	 * Filled from the ENDPOINT column, not WSDLPATH, so checkAvailability requests the same URL
	 * that operations are posted to.
	 */
	private String wsdl = "";

	/**
	 * One threshold applier is shared by the monitor checks and every operation of this collector.
	 */
	private AMThresholdApplier ta = new AMThresholdApplier();

	/**
	 * When false, run returns without collecting or rescheduling, so polling stops after the
	 * current run.
	 */
	private boolean enabled = true;
	private static Properties props = new Properties();
	/**
	 * Every charset name the JVM supports, stored both as given and in lower case; getCharSet
	 * accepts a declared charset only when it is in this list.
	 */
	public static ArrayList<String> availablecharsets = new ArrayList<String>();
	/**
	 * Static and shared by all collectors: an operation instance id put here makes the next
	 * collection of that operation prune XSLT attributes its transformation no longer returns, and
	 * collectData removes the key, so each put acts once.
	 */
	public static Properties modifiedOperations= new Properties();
	private String wsdlUrl;
	private String endPointUrl;
	private String username;
	private String password;
	private String serviceName;
	private String standardDateFormat = "yyyy-MM-dd";
	private String customHeaders;
	/**
	 * Raw TOKENS column of the form operationName_SEP_tagName, or null; collectData splits it to
	 * learn which operation yields a token and which element holds it.
	 */
	private String tokenAndOperation;
	/**
	 * Text of the token element from the token operation's latest response; it is kept across
	 * cycles and is what ${passAuthToken(...)} placeholders expand to.
	 */
	private String tokenToPass = null;
	static {
		// Runs once per class load; if the props file cannot be opened the exception comes before
		// the charset loop, leaving availablecharsets empty, and getCharSet then returns null for
		// every input.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File("conf" + File.separator + "HTTPResponseCode.props"));
			props.load(fis);
			SortedMap<String, ?> map = Charset.availableCharsets();
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				Object o = it.next();
				availablecharsets.add(o.toString());
				// The lower-case copy lets a declared name such as utf-8 match the JVM name UTF-8.
				availablecharsets.add(o.toString().toLowerCase());
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			try {
				// fis is still null when the file could not be opened, which is why a
				// NullPointerException is caught separately.
				fis.close();
			} catch (NullPointerException ne) {
				AMLog.info(ne.getMessage());
			} catch (Exception ee) {
				AMLog.info(ee.getMessage());
			}
		}
	}

	public void setEnabled(boolean temp) {
		this.enabled = temp;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Reads the monitor's fixed settings once; only the first matching row is used, and when there
	 * is no row or the query fails the fields keep their initial values, with the error only
	 * printed.
	 */
	public WSMDataCollector(int resourceid) {
		this.resourceid = resourceid;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(
					"select WSDLPATH,SERVICENAME,USERNAME,"+DBQueryUtil.decode(Constants.ENCODEKEY, "password")+" as PASSWORD,ENDPOINT,HEADERS,TOKENS from AM_WSM_Config where RESOURCEID=" + resourceid);
			if (rs.next()) {
				wsdlUrl= rs.getString("WSDLPATH");
				endPointUrl = rs.getString("ENDPOINT");
				this.username = rs.getString("USERNAME");
				this.password = rs.getString("PASSWORD");
				this.serviceName=rs.getString("SERVICENAME");
				this.wsdl=rs.getString("ENDPOINT");
				// HEADERS is trimmed and defaults to an empty string so setCustomHeaders can
				// tokenize it directly, while TOKENS stays null to mean no token chaining.
				this.customHeaders	= rs.getString("HEADERS")!=null?rs.getString("HEADERS").trim():"";
				tokenAndOperation=rs.getString("TOKENS")!= null ? rs.getString("TOKENS").trim():null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

	/**
	 * Every enabled run reschedules this same object at its start time plus the poll interval,
	 * whether it collected or skipped for maintenance or unmanaged state, so the next poll is
	 * timed from this run's start rather than its end.
	 */
	public void run() {
		if (isEnabled()) {
			long start = System.currentTimeMillis();
			HashMap resinfo = getResourceInfo();
			// POLLINTERVAL is in minutes; with no config row the map has no entry, parseInt
			// receives null and throws here before anything is rescheduled.
			int pollinterval = Integer.parseInt((String) resinfo.get("pollInterval"));

			// Maintenance is checked before the unmanaged state; either one records an information
			// message covering the skipped window instead of collecting.
			if (DataCollectionControllerUtil.underMaintenance(String.valueOf(resourceid), 3501,
					System.currentTimeMillis())) {
				try {
					scheduler = Scheduler.getScheduler("WebService_Monitor");
					// pollinterval * 1000 * 60 is computed in int before being added to the long
					// start: 5 minutes gives 300000 ms, and values above 35791 minutes overflow.
					scheduler.scheduleTask(this, start + (pollinterval * 1000 * 60));
				} catch (Exception e) {
					e.printStackTrace();
				}
				Constants.updateErrors(resourceid, "information", "am.datacollection.maintenance", start,
						start + (pollinterval * 1000 * 60), -1, start);
				return;
			} else if (DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceid))) {
				try {
					scheduler = Scheduler.getScheduler("WebService_Monitor");
					scheduler.scheduleTask(this, start + (pollinterval * 1000 * 60));
				} catch (Exception e) {
					e.printStackTrace();
				}
				Constants.updateErrors(resourceid, "information", "am.datacollection.unmanaged", start,
						start + (pollinterval * 1000 * 60), -1, start);
				return;
			} else {
				try {
					// Exceptions from collection are only printed; the finally block still
					// reschedules, so one failed poll does not stop the monitor.
					collectData(start, resinfo);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					scheduler = Scheduler.getScheduler("WebService_Monitor");
					scheduler.scheduleTask(this, start + (pollinterval * 1000 * 60));
				}
			}
		}
	}

	/*
	 * Migrates every instance that belongs to a configured operation but has
	 * no stored soap request.
	 */
	private void checkForMigration() {
		try {
			// Passing null keeps the query order, since no operation name can match for moving to
			// the front.
			ArrayList<Properties> instanceValues = getInstanceValues(null);
			for (Properties operationProps : instanceValues) {
				String soaprequest = operationProps.getProperty("soapRequest");
				String opId = operationProps.getProperty("operationid");
				// An instance with an empty request is migrated only when its operationid is not
				// -1.
				if ((soaprequest == null || soaprequest.equals("")) && !opId.equals("-1")) {
					int instanceid = Integer.parseInt(operationProps.getProperty("instanceid"));
					int operationid = Integer.parseInt(operationProps.getProperty("operationid"));
					String name = operationProps.getProperty("name");
					WSMProcess.migrateInstance(resourceid, instanceid, operationid, name);
				}
			}
		} catch (Exception exe) {
			exe.printStackTrace();
		}
	}

	/**
	 * Formats the current date, optionally shifted, for ${time(...)} placeholders. The argument
	 * arrives with the closing ')}' cut, so '{time(dd/MM/yyyy)#(1d,-2m)}' reaches here as
	 * 'dd/MM/yyyy)#(1d,-2m', which splits on # into the pattern 'dd/MM/yyyy)' and the offsets
	 * '(1d,-2m'; the stray ')' and '(' are stripped below, giving today plus one day minus two
	 * months.
	 */
	private String getCurrentTime(String dateFormat) {
		String customValues = null;
		int customDate = 0;
		int customMonth = 0;
		int customYear = 0;
		String time = null;
		String[] tokens = dateFormat.split("#");
		try {
			dateFormat = tokens[0].trim();
			// Without a # there is no tokens[1]; that exception is printed and customValues stays
			// null, so the plain pattern is used with no offset.
			customValues = tokens[1].trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Calendar calendar = Calendar.getInstance();
		Date todayDate = calendar.getTime();
		if (customValues != null) {
			// Drops the ')' that closed the pattern part, turning 'dd/MM/yyyy)' into 'dd/MM/yyyy'.
			dateFormat = dateFormat.substring(0, dateFormat.length() - 1);
			customValues = customValues.substring(customValues.indexOf("(") + 1, customValues.length());
			AMLog.info("dateFormat after split : " + dateFormat);
			AMLog.info("customValues after split : " + customValues);
			StringTokenizer dateTokenizer = new StringTokenizer(customValues, ",");
			while (dateTokenizer.hasMoreTokens()) {
				// Each comma-separated offset is classified by the first of y, m, d it contains,
				// in that order, and its number is the text before that letter, so '-1y' is minus
				// one year and '10d' is ten days; a later offset of the same kind replaces an
				// earlier one.
				String currentToken = dateTokenizer.nextToken().toLowerCase().trim();
				if (currentToken.contains("y")) {
					customYear = Integer.parseInt(currentToken.split("y")[0]);
				} else if (currentToken.contains("m")) {
					customMonth = Integer.parseInt(currentToken.split("m")[0]);
				} else if (currentToken.contains("d")) {
					customDate = Integer.parseInt(currentToken.split("d")[0]);
				}
			}
		}
		AMLog.info("customDate in getCurrentTime : " + customDate);
		AMLog.info("customMonth in getCurrentTime : " + customMonth);
		AMLog.info("customYear in getCurrentTime : " + customYear);
		try {

			// Days are added before months and years; Calendar.add clamps the day of month when a
			// month shift lands past its end, e.g. 31 March minus one month gives the last day of
			// February.
			calendar.add(Calendar.DATE, customDate);
			calendar.add(Calendar.MONTH, customMonth);
			calendar.add(Calendar.YEAR, customYear);
			todayDate = calendar.getTime();

			SimpleDateFormat format = new SimpleDateFormat(dateFormat);
			time = format.format(todayDate);
		}

		catch (Exception e) {
			// invalid date pattern, fall back to the standard format
			todayDate = Calendar.getInstance().getTime();
			SimpleDateFormat format = new SimpleDateFormat(standardDateFormat);
			time = format.format(todayDate);
		}
		AMLog.info("WSMDataCollector.getCurrentTime : Final Date is : " + time);
		return time;
	}

	/**
	 * Expects 'low,high' and returns a uniformly chosen integer in the inclusive range, e.g.
	 * '1,10' gives nextInt(10) + 1, a value from 1 to 10. A missing second number or a high below
	 * low throws, and invoke then posts the raw request.
	 */
	private String getRandomNumber(String values) {
		String[] numbers = values.split(",");
		int lowernumber = Integer.parseInt(numbers[0]);
		int uppernumber = Integer.parseInt(numbers[1]);
		Random r = new Random();
		int numb = r.nextInt(uppernumber - lowernumber + 1) + lowernumber;
		return String.valueOf(numb);
	}

	/**
	 * Returns tokenToPass as set by collectData from the token operation's response; it is null
	 * until such a response has been parsed.
	 */
	private String getAuthToken(String values) {
		return this.tokenToPass;
	}
	
	/**
	 * Draws 16 alphanumeric characters from a SecureRandom source and returns their Base64
	 * encoding, which for 16 single-byte characters is 24 characters ending in '=='.
	 */
	private String getNonceValue() {
		Random r = new SecureRandom();
		String nonce = RandomStringUtils.random(16, 0, 0, true, true, null, r);
		AMLog.info("WSMDataCollector.getNonceValue Printing character string used to generate nonce for testing : " + nonce);
		String nonceToReturn = Base64.encodeBase64String(nonce.getBytes());
		return nonceToReturn;
	}

	/**
	 * Receives a whole placeholder such as '{random(1,10)}': the name runs from after '{' to the
	 * first '(' and is matched ignoring case, and the argument runs from after that '(' to two
	 * characters before the end, dropping ')}'. An unknown name returns the placeholder text
	 * itself, without its '$'.
	 */
	private String setMethodValues(String method) {
		String methodName = method.substring(1, method.indexOf("("));
		String replaceableValue = "";
		String methodValue = null;
		methodValue = method.substring(method.indexOf("(") + 1, method.length() - 2);
		if (methodName.equalsIgnoreCase("random")) {
			replaceableValue = getRandomNumber(methodValue);
		} else if (methodName.equalsIgnoreCase("time")) {
			replaceableValue = getCurrentTime(methodValue);
		}else if (methodName.equalsIgnoreCase("passAuthToken")) {
			replaceableValue = getAuthToken(methodValue);
		}else if (methodName.equalsIgnoreCase("nonce")) {
			replaceableValue = getNonceValue();
		} else {
			return method;
		}
		AMLog.info("WSMDataCollector.setMethodValues() replaceableValue : " + replaceableValue);
		return replaceableValue;
	}

	/**
	 * Splits a token that begins with '{' at its first '}': the part through '}' is resolved and
	 * the rest, e.g. '</a>' in '{time(yyyy-MM-dd)}</a>', is appended unchanged. A token with no
	 * '}' passes an empty string on, and setMethodValues throws.
	 */
	private String getDollorMethods(String soaprequest) {
		String varMethod = soaprequest.substring(0, soaprequest.indexOf("}") + 1);
		AMLog.info("WSMDataCollector.getDollorMethods() varMethod : " + varMethod);
		String dynamicValues = setMethodValues(varMethod);
		return dynamicValues + soaprequest.substring(soaprequest.indexOf("}") + 1);
	}

	/**
	 * Expands ${name(args)} placeholders in a stored request. The request is split on '$'; a piece
	 * the request starts with, normally the text before the first '$', is kept as is, pieces
	 * starting with '{' are resolved, and other pieces get their '$' back. For
	 * '<a>${random(1,10)}</a>' the pieces are '<a>' and '{random(1,10)}</a>', giving e.g.
	 * '<a>7</a>'.
	 */
	private String setVariableFields(String soapRequest) throws Exception {
		StringBuilder build = new StringBuilder();
		if (soapRequest.contains("$")) {
			StringTokenizer soapTokens = new StringTokenizer(soapRequest, "$");
			while (soapTokens.hasMoreElements()) {
				String tokenElement = soapTokens.nextToken();
				if (tokenElement.startsWith("{")) {
					build.append(getDollorMethods(tokenElement));
				} else if (soapRequest.startsWith(tokenElement)) {
					build.append(tokenElement);
				} else {
					build.append("$" + tokenElement);
				}
			}
		} else {
			build.append(soapRequest);
		}
		return build.toString();
	}

	/**
	 * Loads one Properties per operation instance mapped under this monitor, turning null request,
	 * action and XSLT columns into empty strings. An instance whose resource name equals
	 * operationName is inserted at index 0, so the token-producing operation is posted before the
	 * others in collectData. Query failures are printed and the list gathered so far is returned.
	 */
	private ArrayList getInstanceValues(String operationName) {
		ArrayList<Properties> operations = new ArrayList<Properties>();
		ResultSet rs = null;
		try {
			String query = "select AM_WSM_Instance.ID as INSTANCEID,AM_WSM_Instance.OPERATIONID,AM_WSM_Instance.SOAPREQUEST,AM_WSM_Instance.SOAPACTION, AM_ManagedObject.RESOURCENAME,AM_WSM_Instance.XSLTINPUT from AM_WSM_Instance,AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID="
					+ resourceid
					+ "  and AM_ManagedObject.RESOURCEID=AM_WSM_Instance.ID AND AM_PARENTCHILDMAPPER.CHILDID=AM_WSM_Instance.ID";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				Properties operationProps = new Properties();
				operationProps.setProperty("instanceid", rs.getString("INSTANCEID"));
				String soapRequest = rs.getString("SOAPREQUEST");
				if (soapRequest != null) {
					operationProps.setProperty("soapRequest", soapRequest);
				} else {
					operationProps.setProperty("soapRequest", "");
				}
				String soapaction = rs.getString("SOAPACTION");
				if (soapaction != null) {
					operationProps.setProperty("soapAction", soapaction);
				} else {
					operationProps.setProperty("soapAction", "");
				}
				String xsltInput = rs.getString("XSLTINPUT") != null ? rs.getString("XSLTINPUT") : "";
				operationProps.setProperty("xsltInput", xsltInput);
				String operationid = rs.getString("OPERATIONID");
				operationProps.setProperty("operationid", operationid);
				String name = rs.getString("RESOURCENAME");
				operationProps.setProperty("name", name);
				if (operationName != null && name.equals(operationName)) {
					operations.add(0, operationProps);
				} else {
					operations.add(operationProps);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					AMConnectionPool.closeStatement(rs);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return operations;

	}

	/**
	 * Operations are polled only when the service URL counted as available and the resource is set
	 * for full data collection; checkForMigration runs before the instance list is read for this
	 * cycle.
	 */
	private void collectData(long coltime, HashMap resinfo) throws Exception {
		boolean isavailable = checkAvailability(coltime, resinfo);
		if (!isavailable) {// If wsdl is unavailable we are not collecting
							// operation availability data
			return;
		}
		if (!DataCollectionControllerUtil.isFullDataCollection(String.valueOf(resourceid))) {
			return;
		}
		checkForMigration();
		String operationName = null;
		String tokenToParse = null;
		// TOKENS has the form opName_SEP_tag; without the separator no operation is moved to the
		// front and no token is parsed.
		if (this.tokenAndOperation != null && this.tokenAndOperation.indexOf("_SEP_") != -1) {
			operationName = (this.tokenAndOperation.split("_SEP_"))[0];
			tokenToParse = (this.tokenAndOperation.split("_SEP_"))[1];
		}
		ArrayList<Properties> operations = getInstanceValues(operationName);
		for (Properties operationProps : operations) {
			ResultSet res = null;
			try {
				AMLog.info("WSMDataCollector.collectData called for operation : "+ operationProps.getProperty("name"));
				HashMap responseInfo = invoke(operationProps);
				// The SOAPRequest key carries the response text, or the error text, built by
				// invoke.
				String SOAPResponse = (String) responseInfo.get("SOAPRequest");
				if (operationProps.getProperty("name").equals(operationName)) {
					// This runs whatever the outcome of the token operation, so an error text that
					// does not parse yields null, or an unmatched tag yields '', and either
					// replaces the previous token.
					this.tokenToPass = getTokenFromSOAPResponse(SOAPResponse, tokenToParse);
				}
				String errorcode = (String) responseInfo.get("errorcode");
				long executionTime = -1;
				// This is a plain substring test on the whole stored text, which includes error
				// texts built by getErrResponse.
				if (!SOAPResponse.contains("No such operation")) {
					String operationID = operationProps.getProperty("instanceid");
					String name = operationProps.getProperty("name");
					/*
					 * Connection establishment timed out is block of current
					 * operation nd no need to calculate other attributes for
					 * this operation hence adding continue
					 */
					if (errorcode.equals("2")) {
						AMLog.debug("WSMDataCollector.collectData : got error - Connection establishment timed out for resourceid"
								+ resourceid + " and operationID : " + operationID + " and operationName : " + name);
						// continue still runs the finally below; no data row, threshold or RCA is
						// recorded for this operation in this cycle.
						continue;
					} else {
						/* XSLT Tranform and Storing it */
						HashMap xsltResult = new HashMap();
						String xslt = operationProps.getProperty("xsltInput");
						// Only an XSLT containing '?xml' is applied, and the response is
						// XML-unescaped first so entity-escaped markup such as &lt;value&gt; is
						// seen by the stylesheet as elements.
						if (xslt != null && xslt.contains("?xml")) {
							try {
								// unescaping XML
								xsltResult = transformXML(StringEscapeUtils.unescapeXml(SOAPResponse), xslt);
								addXSLTAttributes(3505, xsltResult, operationID, coltime, "Web_Service_Operation",
										"AM_WEBSERVICE_MinMaxAvgData");
							} catch (Exception ex) {
								ex.printStackTrace();
								AMLog.debug(
										"WSMDataCollector.collectData : got error - XSL Tranformation error for resourceid"
												+ resourceid + " and operationID : " + operationID
												+ " and operationName : " + name);
							}
						}
						// Check any new xslt property is set.
						if(modifiedOperations.remove(operationID)!=null){
							// xsltResult is still empty when no XSLT was applied or the transform
							// failed, and every XSLT attribute mapped to this operation is then
							// unmapped.
							modifyExistingXSLTAttributes(xsltResult,operationID);
						}
						try {
							// executionTime stays -1 when invoke supplied none; a missing key, as
							// after an empty body, throws here and is only logged.
							executionTime = Long.parseLong(responseInfo.get("executionTime").toString());
						} catch (Exception e) {
							AMLog.info("WSMDataCollector.invoke : " + e.getMessage());
						}
						// A slow operation gets its request and response logged and passed to
						// GenURLForHTML together with the instance id.
						if (executionTime > AppManagerUtil.webServicesOperationTime) {
							AMLog.info("Execution time is > " + AppManagerUtil.webServicesOperationTime
									+ " ms for WSM Monitor with id : " + resourceid + "\nfor operation : " + name
									+ "\noperationID : " + operationID + "soapRequest : "
									+ operationProps.getProperty("soapRequest") + "\nSOAPResponse : " + SOAPResponse);
							GenURLForHTML.getURLWebService("Execution Time " + executionTime
									+ " ms is greater than " + AppManagerUtil.webServicesOperationTime
									+ " ms hence logging the response " + "\n" + SOAPResponse, operationID);
						}
						// Every polled operation appends one row per cycle, with an execution time
						// of -1 for error responses.
						PreparedStatement ps = AMConnectionPool
								.getPreparedStatement("Insert into AM_WSM_OperationData " + "(INSTANCEID,"
										+ "EXECUTIONTIME," + "COLLECTIONTIME," + "SOAPRESPONSE) values "
										+ "(?,?,?,?)");
						try {
							ps.setLong(1, Long.parseLong(operationID));
							ps.setLong(2, executionTime);
							ps.setLong(3, coltime);
							ps.setString(4, SOAPResponse);
							ps.execute();
						} finally {
							ps.close();
						}
						// Execution time, response pattern and status are applied to the operation
						// instance, while RCA runs on both the instance and the parent monitor.
						ta.applyThreshold(Integer.parseInt(operationID), 3506, executionTime, coltime);
						ta.applyPatternMatcher(Integer.parseInt(operationID), 3507, SOAPResponse, coltime,
								"Content Matched", false);
						AMRCAnalyser rca = new AMRCAnalyser();
						rca.applyRCA(resourceid, 3505, coltime);
						// errorcode '1' marks an error response from invoke; its localized message
						// goes with the status value 0 as the reason, while success records 1.
						if (errorcode.equals("1")) {
							String error = (String) responseInfo.get("error");
							ta.applyThreshold(Integer.parseInt(operationID), 3504, 0L, coltime, error);
							rca.applyRCA(Integer.parseInt(operationID), 3505, coltime);
						} else {
							ta.applyThreshold(Integer.parseInt(operationID), 3504, 1L, coltime);
							rca.applyRCA(Integer.parseInt(operationID), 3505, coltime);
						}
						rca.applyRCA(resourceid, 3502, coltime);
					}
				} else { // "No such operation" - the operation is no longer in the WSDL
					// The instance row itself is kept; only its operation definition and WSDL
					// mapping are deleted, and DCSTARTED is set to 3 on the instance's managed
					// object.
					String instanceID = operationProps.getProperty("instanceid");
					int operationID = -1;
					res = AMConnectionPool.executeQueryStmt(
							"select OPERATIONID from AM_WSM_Instance where ID=" + instanceID);
					if (res.next()) {
						operationID = res.getInt("OPERATIONID");
					}
					// A failed delete is printed and does not stop the DCSTARTED update below.
					try {
						if (operationID != -1) {
							AMConnectionPool.executeUpdateStmt(
									"delete from AM_WSM_Operation where id=" + operationID);
							AMConnectionPool.executeUpdateStmt(
									"delete from AM_WSM_OperationWSDLMap where OPERATIONID=" + operationID);
						}
					} catch (Exception se) {
						se.printStackTrace();
					}
					try {
						AMConnectionPool
								.executeUpdateStmt("update AM_ManagedObject set DCSTARTED=3 where RESOURCEID="+instanceID);
					} catch (Exception se) {
						se.printStackTrace();
					}
				}// end of "No such operation"
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (res != null) {
					AMConnectionPool.closeStatement(res);
				}
			}
		}// end of for operations
	}

	/**
	 * Parses the response as XML and returns the text of the first element named tokenToParse, ''
	 * when that element or its text is missing, or null when the text cannot be parsed. The
	 * factory is not namespace aware, so the tag must be given as it appears in the response,
	 * prefix included, such as 'ns:Token'.
	 */
	private String getTokenFromSOAPResponse(String response, String tokenToParse) {
		String token = null;
		try {
			InputSource is = new InputSource(new StringReader(response));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = factory.newDocumentBuilder().parse(is);
			token = getFaultString(doc, tokenToParse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	/**
	 * Posts one operation's request to the endpoint and returns a map with SOAPRequest (response
	 * or error text), errorcode ('0' success, '1' error, '2' connection-establishment timeout),
	 * error and executionTime. Success needs a status not above 200, a non-blank body and no
	 * faultcode or faultstring text in it.
	 */
	public HashMap invoke(Properties wsdlProps) {
		HashMap<String,String> responseInfo = new HashMap<String, String>();
		String availmess = "DataCollection Successful";;
		long respTime = -1;
		String response = "-";
		String requestXml = "";
		String urlstr = this.endPointUrl;
		String soapAction = "";
		String operationID = wsdlProps.getProperty("instanceid");
		String operationName = wsdlProps.getProperty("name");
		AMLog.debug("WSMDataCollector.invoke called for resourceid : " + resourceid + " and operationID : "
				+ operationID + " and operationName : " + operationName);
		// Credentials are stored in AMAuthorizationPrompter.authinfo under the current thread's
		// hash code before the connection is made.
		if (this.username != null) {
			Properties auth = new Properties();
				auth.setProperty("username", this.username);
				auth.setProperty("password", this.password);
				AMAuthorizationPrompter.authinfo.put(new Long(Thread.currentThread().hashCode()), auth);
		}
		HTTPConnection con = null;
		try {
			URI uri = new URI(getHostPort(urlstr));
			con = new HTTPConnection(uri);
			con.setContext("default");
			// Operations get twice the global socket timeout, converted from seconds to
			// milliseconds; checkAvailability uses the per-monitor timeout instead.
			con.setTimeout(2 * Constants.socketTimeOut*1000);
			HTTPResponse rsp = null;
			byte[] wsdlResponse = null;
			long starttime = -1;
			try {
				if (wsdlProps.getProperty("soapRequest") != null) {
					requestXml = wsdlProps.getProperty("soapRequest");
					try {
						AMLog.info("WSMDataCollector.invoke called : requestXml before setVariableFields : "
								+ requestXml + " and operationID : " + operationID + " and operationName : "
								+ operationName);
						// On any placeholder error the stored request is posted unexpanded.
						requestXml = setVariableFields(requestXml);
					} catch (Exception ex) {
						ex.printStackTrace();
						requestXml = wsdlProps.getProperty("soapRequest");
					}
				}
				if (wsdlProps.getProperty("soapAction") != null) {
					soapAction = wsdlProps.getProperty("soapAction");
					AMLog.info("WSMDataCollector.invoke soapAction : " + soapAction + " for resourceid : "
							+ resourceid + " and operationID : " + operationID + " and operationName : "
							+ operationName);
				}
				requestXml = requestXml.trim();
				byte[] xmldata = requestXml.getBytes();
				ArrayList<NVPair> nvPairList = new ArrayList<NVPair>();
				NVPair nvpair = new NVPair("Pragma", "no-cache");
				NVPair nvpair1 = new NVPair("Content-Type", "text/xml;charset=UTF-8");
				NVPair nvpair2 = new NVPair("SOAPAction", soapAction);
				nvPairList.add(nvpair);
				nvPairList.add(nvpair1);
				nvPairList.add(nvpair2);
				NVPair[] headers = setCustomHeaders(nvPairList);
				if (AMLog.getLogLevel() == 4) {
					for (int i = 0; i < headers.length; i++) {

						NVPair nvpairr = headers[i];
						AMLog.info("WSMDataCollector.invoke customHeader keyname : " + nvpairr.getName()
								+ "  keyval : " + nvpairr.getValue());
					}
				}
				// Timing starts just before the POST and ends after the body has been decoded
				// below, so decoding time is part of the recorded execution time.
				starttime = System.currentTimeMillis();
				AMLog.info("WSMDataCollector.invoke called : requestXml before post : " + requestXml
						+ " and operationID : " + operationID + " and operationName : " + operationName);
				rsp = con.Post(getURI(urlstr), xmldata, headers);
				wsdlResponse = rsp.getData();
				AMLog.info("SOAP Operation Response : " + rsp);
			} catch (Exception e) {
				// Failures before a response are mapped to message keys by exception type and
				// message text; a connection-establishment timeout instead keeps the exception
				// message itself.
				String errMsg = "am.webservice.common.error";
				if (e instanceof InterruptedIOException
						&& e.getMessage().indexOf("Connection establishment timed out") != -1) {
					errMsg = e.getMessage();
				} else if (e instanceof ProtocolException || e instanceof ProtocolNotSuppException) {
					errMsg = "am.webservice.invalidservice";
				} else {
					if (e.getMessage().toLowerCase().indexOf("connection timed out") != -1) {
						errMsg = "am.webservice.server.unreachable";
					} else if (e.getMessage().toLowerCase().indexOf("read timed out") != -1) {
						errMsg = "am.webservice.read.failed";
					} else {
						errMsg = e.getLocalizedMessage();
					}
				}
				errMsg = FormatUtil.getString(errMsg);
				e.printStackTrace();
				releaseConnection(con);
				return getErrResponse(response, errMsg);
			} finally {
				releaseConnection(con);
			}
			// An empty body skips decoding and leaves response as '-', which the check after the
			// try reports as an invalid response.
			if ((wsdlResponse != null) && (wsdlResponse.length > 0)) {
				String contentype = rsp.getHeader("Content-Type");
				String charset = getCharSet(contentype);
				AMLog.info("cahrset in wsdl response is : " + charset + " and content type is : " + contentype
						+ " and operationID : " + operationID + " and operationName : " + operationName);
				// The charset comes from the Content-Type header when it names a supported one,
				// then from an HTML meta tag, and otherwise the platform default is used.
				if (charset == null) {
					String charsetfrommetattag = getCharSetFromMetaTag(wsdlResponse);
					if (charsetfrommetattag == null) {
						response = new String(wsdlResponse);
					} else {
						response = new String(wsdlResponse, charsetfrommetattag);
					}
				} else {
					response = readInput(wsdlResponse, charset);
				}
				// For a content type that is neither text/xml nor text/html, only the SOAP
				// envelope is kept.
				response = checkForXOP(response, contentype);
				int statusCode = rsp.getStatusCode();
				AMLog.debug("WSMDataCollector.invoke : response code for url : " + urlstr + " is : " + statusCode
						+ " and resourceid : " + resourceid + " and operationID : " + operationID
						+ " and operationName : " + operationName);
				// Any status above 200, including other 2xx codes such as 202, is reported as an
				// invalid response with the formatted body as its text.
				if (statusCode > 200) {
					String soapResponse = "";
					try {
						soapResponse = SOAPUtil.FormatWSDL(response);
					} catch (Exception e) {
						soapResponse = response;
						e.printStackTrace();
					}
					return getErrResponse(soapResponse, "am.webservice.invalidresponse");
				}
				Long respTimeAfterReadingResponse = System.currentTimeMillis();
				respTime = respTimeAfterReadingResponse - starttime;
				AMLog.info("response time after reading the response is : " + respTime + " and resourceid : "
						+ resourceid + " and operationID : " + operationID + " and operationName : "
						+ operationName);
				responseInfo.put("executionTime", "" + respTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
			releaseConnection(con);
			return getErrResponse(e.getLocalizedMessage() + "\n" + response, e.getLocalizedMessage());
		} finally {
			releaseConnection(con);
		}
		// A body of only whitespace counts as no response.
		if (response.equals("-") || (response.trim().length() == 0)) {
			return getErrResponse(response, "am.webservice.invalidresponse");
		} 
		else {
			String mess = "";
			String soapResponse = response;
			// SOAP faults are detected by substring; the first faultstring element's text becomes
			// the error. mess is compared by identity with "", which matches because
			// getFaultString returns its initial "" literal when it finds no text, so a fault
			// without text falls back to the operation-down key.
			if (response.contains("faultcode") || response.contains("faultstring")) {
				try {
					InputSource is = new InputSource();
					is.setCharacterStream(new StringReader(response));
					DocumentBuilderFactory document = DocumentBuilderFactory.newInstance();
					// reject DOCTYPE declarations so no external entities are resolved
					document.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					DocumentBuilder builder = document.newDocumentBuilder();
					Document doc = builder.parse(is);
					mess = getFaultString(doc, "faultstring");
					if (mess == "") {
						mess = "am.webclient.wsm.operation.availability.down";
					}
					// Added to show error message in Appmanager
					soapResponse = SOAPUtil.FormatWSDL(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return getErrResponse(soapResponse, mess);
			}
			AMLog.info("soap response for " + urlstr + "------>" + response + " and resourceid : "
					+ resourceid + " and operationID : " + operationID + " and operationName : "
					+ operationName);
			String formatedResponse = "";
			try {
				// Successful responses are formatted by SOAPUtil.FormatWSDL, and the raw text is
				// kept if formatting fails.
				formatedResponse = SOAPUtil.FormatWSDL(response);
			} catch (Exception ee) {
				ee.printStackTrace();
				formatedResponse = response;
			}
			responseInfo.put("SOAPRequest", formatedResponse);
			responseInfo.put("errorcode", "0");
			return responseInfo;
		}
	}

	/**
	 * When a Content-Type is present and is neither text/xml nor text/html, cuts the response to
	 * the SOAP envelope: the root tag runs from the first '<soap' (found ignoring case) to the
	 * next space, and the text ends one character after the last occurrence of that tag name. For
	 * '--b ... <soap:Envelope xmlns=...>...</soap:Envelope> --b--' that leaves '<soap:Envelope
	 * ...>...</soap:Envelope>'. Without '<soap' the substring throws and the response is returned
	 * unchanged.
	 */
	private String checkForXOP(String response, String contentType) {
		try {
			AMLog.info("WSMDataCollector.checkForXOP called : " + contentType);
			if (contentType != null && !contentType.trim().equals("")
					&& (contentType.toLowerCase().indexOf("text/xml") == -1)
					&& (contentType.toLowerCase().indexOf("text/html") == -1)) {
				String clonedResponse = new String(response.toLowerCase());
				int soapTagStartIndex = clonedResponse.indexOf("<soap");
				clonedResponse = clonedResponse.substring(soapTagStartIndex);
				int soapTagEndIndex = clonedResponse.indexOf(" ");
				String rootTag = (response.substring(soapTagStartIndex + 1, soapTagStartIndex + soapTagEndIndex));
				int rootTagLength = rootTag.length();
				int rootTagEndIndex = response.lastIndexOf(rootTag);
				AMLog.info("WSMDataCollector.checkForXOP response is : "
						+ response.substring(soapTagStartIndex, rootTagEndIndex + rootTagLength + 1));
				response = response.substring(soapTagStartIndex, rootTagEndIndex + rootTagLength + 1);
			}
		} catch (Exception e) {
			// ignored as only trimming the unwanted data
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Returns the value of the first child of the first element named tagname; when there is no
	 * such element, or it is empty, item(0) is null and the resulting exception is caught, and a
	 * first child that is an element has a null value, so all three give ''.
	 */
	private String getFaultString(Document doc, String tagname) {
		String message = "";
		try {
			if (doc.getElementsByTagName(tagname) == null) {
				return message;
			}
			NodeList nodes = doc.getElementsByTagName(tagname);
			Element elename = (Element) nodes.item(0);
			NodeList firstnode = elename.getChildNodes();
			if (firstnode.item(0).getNodeValue() != null) {
				message = firstnode.item(0).getNodeValue();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return message;
	}

	/**
	 * Decodes the bytes with the named charset one char at a time; an unsupported name raises
	 * UnsupportedEncodingException, an IOException, and the method then returns null.
	 */
	public static String readInput(byte[] buf, String contenttype) {
		StringBuffer buffer = new StringBuffer();
		Reader in;
		try {
			in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(buf), contenttype));
			int ch;
			while ((ch = in.read()) > -1) {
				buffer.append((char) ch);
			}
			in.close();
			return buffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String getHostPort(String url) {
		StringTokenizer tokens = new StringTokenizer(url, "/");
		String http = tokens.nextToken();
		String hostport = tokens.nextToken();
		return http + "//" + hostport + "/";
	}

	private static String getURI(String url) {
		StringTokenizer tokens = new StringTokenizer(url, "/");
		StringBuffer uri = new StringBuffer();
		int i = 0;
		for (i = 0; tokens.hasMoreTokens();) {
			if (i < 2) {
				tokens.nextToken();
				i++;
				continue;
			}
			uri.append("/");
			uri.append(tokens.nextToken());
			i++;
		}
		if (i < 2) {
			uri = new StringBuffer("/");
		}
		return uri.toString();
	}

	/**
	 * Scans the body, decoded with the platform charset, for the first line holding '<meta' or
	 * '<META' and 'Content-Type', and passes the quoted value after content= to getCharSet. For
	 * content="text/html; charset=UTF-8" the tokens on '"' are 'content=' and 'text/html;
	 * charset=UTF-8'. Only that first matching line is examined, and a line without content=
	 * throws StringIndexOutOfBoundsException, giving null.
	 */
	private static String getCharSetFromMetaTag(byte[] wsdlResponse) {
		BufferedReader br = new BufferedReader(new StringReader(new String(wsdlResponse)));
		try {
			String s = br.readLine();
			while (s != null) {
				if ((s.indexOf("<meta") != -1 || s.indexOf("<META") != -1)
						&& s.indexOf("Content-Type") != -1) {
					String content = s.substring(s.indexOf("content="), s.length());
					StringTokenizer s1 = new StringTokenizer(content, "\"");
					if (s1.hasMoreTokens()) {
						@SuppressWarnings("unused")
						String temp = s1.nextToken();
						temp = s1.nextToken();
						if (temp.indexOf("charset") != -1) {
							String temp1 = getCharSet(temp);
							return temp1;
						}
					}
					break;
				}
				s = br.readLine();
			}
			br.close();
		} catch (StringIndexOutOfBoundsException ex) {
			AMLog.info(ex.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses a Content-Type such as 'text/xml; charset=UTF-8' into 'UTF-8'. Only the parameter
	 * right after the first ';' is examined: with no ';' the result is null, and when that
	 * parameter is not charset the default ISO-8859-1 is checked instead. The name must be in
	 * availablecharsets as given, lower-cased or upper-cased, else null; a null input or
	 * 'charset=' with no value throws and also yields null.
	 */
	private static String getCharSet(String contenttype) {
		try {
			StringTokenizer tokens = new StringTokenizer(contenttype, ";");
			String token = tokens.nextToken();
			if (!tokens.hasMoreTokens()) {
				return null;
			}
			token = tokens.nextToken();
			token = token.trim();
			tokens = new StringTokenizer(token, "=");
			String charset = "ISO-8859-1";
			if (tokens.hasMoreTokens()) {
				token = tokens.nextToken();
				token = token.trim();
				if (token.equalsIgnoreCase("charset")) {
					charset = tokens.nextToken().trim();
				}
			}
			if (!availablecharsets.contains(charset) && !availablecharsets.contains(charset.toLowerCase())
					&& !availablecharsets.contains(charset.toUpperCase())) {
				return null;
			}
			return charset;
		} catch (Exception e) {
			AMLog.info(e.getMessage());
		}
		return null;
	}

	/**
	 * Requests the service URL with GET and records the monitor's availability, health and
	 * response time. Statuses 403, 404, 502 and 503 count as unavailable; any other status, a
	 * connection-establishment timeout and a premature EOF count as available, with the elapsed
	 * time stored. Its finally block publishes a status message for the window coltime to coltime
	 * plus the poll interval.
	 */
	private boolean checkAvailability(long coltime, HashMap resinfo) {
		AMRCAnalyser rca = new AMRCAnalyser();
		boolean isAvailable = false;
		HTTPConnection con = null;
		long start = -1;
		int pollinterval = Integer.parseInt((String) resinfo.get("pollInterval"));
		String errStatus = "information";
		String errText = "am.webclient.wsm.polling.success.message";
		try {
			AMLog.info("WSMDataCollector.checkAvailability : called for wsdl :  " + wsdl + " and resid : "
					+ resourceid);
			URL url = new URL(this.wsdl);
			con = new HTTPConnection(url);
			// The timeout is the monitor's TIMEOUT in seconds when positive, else the global
			// socket timeout; TIMEOUT 30 gives 30000 ms.
			con.setTimeout((resinfo.get("timeout") != null
					&& (Integer.parseInt("" + resinfo.get("timeout")) > 0)
							? Integer.parseInt(("" + resinfo.get("timeout"))) : Constants.socketTimeOut)
					* 1000);
			String username = (String) resinfo.get("username");
			String password = (String) resinfo.get("password");
			// Credentials are registered for this thread only when both values are non-empty.
			if (!(username.equals("")) && !(password.equals(""))) {
				Properties userinfo = new Properties();
				userinfo.setProperty("username", username);
				userinfo.setProperty("password", password);
				AMAuthorizationPrompter.authinfo.put(new Long(Thread.currentThread().hashCode()), userinfo);
			}
			start = System.currentTimeMillis();
			HTTPResponse res = con.Get(url.getFile());
			long end = System.currentTimeMillis();
			AMLog.debug("WSMDataCollector.checkAvailability : Status Code for " + wsdl + " : "
					+ res.getStatusCode() + " and resid : " + resourceid);
			int statusCode = res.getStatusCode();
			// Only these four codes mark the monitor down, so a 401 or 500 from the URL still
			// counts as available.
			if ((statusCode == 403) || (statusCode == 404) || (statusCode == 502)
					|| (statusCode == 503)) {
				AMLog.info("WSMDataCollector.checkAvailability : not a valid statuscode for wsdl : " + wsdl
						+ " and statuscode is : " + statusCode + " and resourceid is : " + resourceid);
				int sev = ta.applyThreshold(resourceid, 3501, 0L, coltime);
				AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, 0, sev, -1L, coltime);
				// Severity 1 from the availability threshold stores a failure message naming the
				// URL and status code, and the finally block publishes it as an error.
				if (sev == 1) {
					AMDataCollectionHandler.getInstance().updateError(resourceid,
							FormatUtil.getString("am.webclient.wsm.datacollection.failed.text",
									new String[] { wsdl, String.valueOf(res.getStatusCode()) }));
					errStatus = "error";
					errText = "am.datacollection.failure";
				}
				rca.applyRCA(resourceid, 3502, coltime);
				isAvailable = false;
			} else {
				long execTime = end - start;
				try {
					String query = "insert into AM_WSM_WebServiceData (RESOURCEID,EXECUTIONTIME,COLLECTIONTIME) values ("
							+ resourceid + "," + execTime + "," + coltime + ")";
					AMConnectionPool.executeUpdateStmt(query);
					ta.applyThreshold(resourceid, 3503, execTime, coltime);
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.info("DataCollection cannot be done for the wsdl " + wsdl);
				}
				int sev = ta.applyThreshold(resourceid, 3501, 1L, coltime);
				AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, 1, sev, execTime,
						coltime);
				// Severity 5 replaces the monitor's error text with the polling success message.
				if (sev == 5) {
					AMDataCollectionHandler.getInstance().updateError(resourceid,
							FormatUtil.getString("am.webclient.wsm.polling.success.message"));
				}
				rca.applyRCA(resourceid, 3502, coltime);
				isAvailable = true;
			}
		} catch (Exception e) {
			AMLog.info("WSMDataCollector.checkAvailability : Exception occured for wsdl : " + wsdl
					+ " and error is : " + e.getMessage() + " and resourceid is : " + resourceid);
			e.printStackTrace();
			String errMsg = "am.webservice.common.error";
			// A connection-establishment timeout is recorded like a normal response, with the time
			// spent waiting as execution time, and returns true at once; the finally block still
			// runs.
			if (e instanceof InterruptedIOException
					&& e.getMessage().indexOf("Connection establishment timed out") != -1) {
				long execTime = System.currentTimeMillis() - start;
				try {
					String query = "insert into AM_WSM_WebServiceData "
							+ "(RESOURCEID,EXECUTIONTIME,COLLECTIONTIME) values (" + resourceid + ","
							+ execTime + "," + coltime + ")";
					AMConnectionPool.executeUpdateStmt(query);
					ta.applyThreshold(resourceid, 3503, execTime, coltime);
				} catch (Exception e1) {
					e1.printStackTrace();
					AMLog.debug("DataCollection cannot be done for the wsdl " + wsdl);
				}
				int sev = ta.applyThreshold(resourceid, 3501, 1L, coltime);
				AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, 1, sev, execTime,
						coltime);
				if (sev == 5) {
					AMDataCollectionHandler.getInstance().updateError(resourceid,
							FormatUtil.getString("am.webclient.wsm.polling.success.message"));
				}
				rca.applyRCA(resourceid, 3502, coltime);
				return true;
			} else if (e instanceof ProtocolException || e instanceof ProtocolNotSuppException) {
				errMsg = "am.webservice.invalidservice";
			} else {
				if (e.getMessage().toLowerCase().indexOf("connection timed out") != -1) {
					errMsg = "am.webservice.server.unreachable";
				} else if (e.getMessage().toLowerCase().indexOf("read timed out") != -1) {
					errMsg = "am.webservice.read.failed";
				} else if (e instanceof EOFException
						&& e.getMessage().indexOf("Premature EOF encountered") != -1) {
					AMLog.info("WSMDataCollector.checkAvailability() Premature EOF encountered called");
					e.printStackTrace();
					long execTime = System.currentTimeMillis() - start;
					try {
						String query = "insert into AM_WSM_WebServiceData "
								+ "(RESOURCEID,EXECUTIONTIME,COLLECTIONTIME) values (" + resourceid + ","
								+ execTime + "," + coltime + ")";
						AMConnectionPool.executeUpdateStmt(query);
						ta.applyThreshold(resourceid, 3503, execTime, coltime);
					} catch (Exception e1) {
						e1.printStackTrace();
						AMLog.info("DataCollection cannot be done for the wsdl " + wsdl);
					}
					int sev = ta.applyThreshold(resourceid, 3501, 1L, coltime);
					AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, 1, sev,
							execTime, coltime);
					if (sev == 5) {
						AMDataCollectionHandler.getInstance().updateError(resourceid,
								FormatUtil.getString("am.webclient.wsm.polling.success.message"));
					}
					rca.applyRCA(resourceid, 3502, coltime);
					isAvailable = true;
					return isAvailable;
				} else {
					errMsg = e.getLocalizedMessage();
				}
			}
			// Every other failure marks the monitor unavailable with the localized reason, which
			// also becomes the published error text.
			errMsg = FormatUtil.getString(errMsg);
			int sev = ta.applyThreshold(resourceid, 3501, 0L, coltime, errMsg);
			AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, 0, sev, -1L,
					coltime);
			if (sev == 1) {
				AMDataCollectionHandler.getInstance().updateError(resourceid, FormatUtil.getString(
						"am.webclient.wsm.datacollection.failed.text", new String[] { wsdl, errMsg }));
			}
			rca.applyRCA(resourceid, 3502, coltime);
			isAvailable = false;
			errStatus = "error";
			errText = errMsg;
		} finally {
			releaseConnection(con);
			// This runs on each outcome, including the early returns above, which leave the
			// information status and success text in place.
			Constants.updateErrors(resourceid, errStatus, errText, coltime, coltime + (pollinterval * 60
					* 1000), -1, coltime);
		}
		return isAvailable;
	}

	/**
	 * Null-tolerant wrapper around HTTPConnection.stop; invoke and checkAvailability call it from
	 * both catch and finally blocks, so one connection may be stopped more than once.
	 */
	private void releaseConnection(HTTPConnection connection) {
		if (connection != null) {
			connection.stop();
		}
	}

	/**
	 * Reads the per-run settings: poll interval in minutes, credentials with the password decoded
	 * in SQL, and timeout. With several rows the last one wins, and with none the map is empty.
	 */
	private HashMap getResourceInfo() {
		HashMap<String,String> ret = new HashMap<String,String>();
		String query = "select POLLINTERVAL,USERNAME, " + DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD")
				+ " as PASSWORD,TIMEOUT from AM_WSM_Config where resourceid=" + resourceid;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				ret.put("pollInterval", rs.getString("POLLINTERVAL"));
				ret.put("username", rs.getString("USERNAME"));
				ret.put("password", rs.getString("PASSWORD"));
				ret.put("timeout", rs.getString("TIMEOUT"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return ret;
	}

	/**
	 * Builds the invoke result for a failure: executionTime -1, the text to store as the response,
	 * errorcode 2 when the message mentions a connection-establishment timeout and 1 otherwise,
	 * and the message passed through FormatUtil.getString.
	 */
	private HashMap<String,String> getErrResponse(String soapResponse, String errorMsg) {
		HashMap<String,String> responseInfo = new HashMap<String, String>();
		responseInfo.put("executionTime", "-1");
		responseInfo.put("SOAPRequest", soapResponse);
		responseInfo.put("errorcode",
				errorMsg.indexOf("Connection establishment timed out") != -1 ? "2" : "1");
		responseInfo.put("error", FormatUtil.getString(errorMsg));
		return responseInfo;
	}

	/**
	 * HEADERS holds '#'-separated 'Name:Value' entries, e.g. 'X-A:1#X-B' adds X-A with 1 and X-B
	 * with an empty value. An entry with more than one ':' splits into three or more parts and is
	 * skipped, so values containing a colon, such as URLs, are not sent.
	 */
	private NVPair[] setCustomHeaders(ArrayList<NVPair> nvPairList) {
		StringTokenizer token = new StringTokenizer(this.customHeaders, "#");
		while (token.hasMoreElements()) {
			try {
				String eachToken = token.nextToken();
				AMLog.debug("WSMDataCollector.setCustomHeaders : " + eachToken);
				String header[] = eachToken.split(":");
				NVPair nvpair = null;
				if (header.length == 2) {
					nvpair = new NVPair(header[0], header[1]);
					nvPairList.add(nvpair);

				} else if (header.length == 1) {
					nvpair = new NVPair(header[0], "");
					nvPairList.add(nvpair);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return nvPairList.toArray(new NVPair[nvPairList.size()]);
	}
	
	/**
	 * Runs the stylesheet text over the XML text and returns the trimmed output; a compile or
	 * transform failure is printed and the output written before it, possibly empty, is returned.
	 */
	public static String applyXSLT(String xml,String xslt) {
		StringWriter newxml = new StringWriter();
		try {
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer(new StreamSource(new StringReader(xslt)));
			transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(newxml));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return newxml.toString().trim();
	}
	
	public static HashMap transformXML(String xml,String xslt){
		try {
			String result = applyXSLT(xml, xslt);
			HashMap res=new HashMap();
			String[] kvPairs = result.split("\\n+\\r*");
			
			String[] values;
			for(String pair:kvPairs){
				values = pair.split(":",2);
				if(values.length==2){
					res.put(values[0].trim(), values[1].trim());
				}
			}
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}

	/**
	 * Appends one attribute, resource, time and value row to AM_CAM_COLUMNAR_DATA; with no column
	 * list, the table's column order must match this order.
	 */
	private static void insertColumnarData(long attributeid, int resourceid, long collectionTime, String value)
			throws Exception {
		PreparedStatement ps = AMConnectionPool.getPreparedStatement("insert into AM_CAM_COLUMNAR_DATA values(?,?,?,?)");
		try {
			ps.setLong(1, attributeid);
			ps.setInt(2, resourceid);
			ps.setLong(3, collectionTime);
			ps.setString(4, value);
			ps.execute();
		} finally {
			ps.close();
		}
	}
	
	/**
	 * Stores each XSLT result pair as an attribute reading of the operation: the attribute is
	 * looked up or created under resourceType, a newly created one gets a dependency on
	 * healthAttribId and an RCA link, the operation is mapped to it once, and the value goes to a
	 * threshold or pattern matcher and to columnar storage. Each key has its own try, so one bad
	 * value does not stop the rest.
	 */
	public static void addXSLTAttributes(long healthAttribId, HashMap attributes, String operationId,long collectionTime,
			String resourceType,String archivalTable){
		Iterator it = attributes.keySet().iterator();
		String query = null;
		ResultSet rs = null;
		int attributetype=0;
		AMThresholdApplier apply = new AMThresholdApplier();
		AMAttributesDependencyAdder rca_adder=new AMAttributesDependencyAdder();
		while(it.hasNext()){
		try {
			attributetype = 0;
			Connection conn = null;
			String attribute = it.next().toString();
			String value = attributes.get(attribute).toString().trim();
			// A value parseInt accepts is proposed as type 0 and anything else, including decimals
			// such as 2.5, as type 3; for an existing attribute its stored type replaces this
			// guess.
			try {
				Integer.parseInt(value);
			} catch (Exception e) {
				attributetype = 3;
			}
			if (!"".equalsIgnoreCase(value)) {
				HashMap resAttr = checkandAddAttribute(resourceType,attribute,attributetype,archivalTable);
				if (resAttr != null) {
					long attributeid = (Long) resAttr.get("AttributeID");
					attributetype = (Integer) resAttr.get("AttributeType");
					PreparedStatement pstm = null;
					String insertQuery = "";
					// Dependency and RCA links are added only when the attribute was just created;
					// errors from the dependency insert are ignored.
					if(!(Boolean)resAttr.get("isExistingAttr")){
						try{
						if(System.getProperty("am.dbserver.type").equals("mssql")){
							insertQuery = "IF NOT EXISTS(SELECT * from AM_ATTRIBUTESDEPENDENCY where PARENTID='"+healthAttribId+"' and CHILDID='"+attributeid+"')"+"insert into AM_ATTRIBUTESDEPENDENCY values('"+healthAttribId+"','"+attributeid+"')";
						}else{
							insertQuery = "insert into AM_ATTRIBUTESDEPENDENCY values('"+healthAttribId+"','"+attributeid+"')";
						}
						AMConnectionPool.executeUpdateStmt(insertQuery);
						} catch (Exception e) {
							
						}
						try {
							rca_adder.checkAndAdd(Integer.parseInt(operationId), (int) healthAttribId, Integer.parseInt(operationId), (int)attributeid);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					query = "select * from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID="
							+ attributeid + " and RESOURCEID=" +operationId+ "" ;
					// The mapper row is inserted only when this operation is not yet mapped to the
					// attribute, and rs is closed on both branches.
					rs = AMConnectionPool.executeQueryStmt(query);
					if (!rs.next()) {
						insertQuery = "insert into AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER values(?,?)";
						try {
							conn = AMConnectionPool.getConnection();
							pstm = conn.prepareStatement(insertQuery);
							pstm.setLong(1, Long.parseLong(operationId));
							pstm.setLong(2, attributeid);
							pstm.addBatch();
							pstm.executeBatch();
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							try {
								AMConnectionPool.closeStatement(rs);
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								if (pstm != null) {
									pstm.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						AMConnectionPool.closeStatement(rs);
					}
					// Type 3 values go to the pattern matcher as text; any other type is parsed as
					// a double for thresholds, so a non-numeric value for an existing numeric
					// attribute throws here and is printed, and no columnar row is written for it.
					if(attributetype ==3){
						apply.applyPatternMatcher(Integer.parseInt(operationId),(int)attributeid,(String)attributes.get(attribute),collectionTime,"");
						insertColumnarData(attributeid, Integer.parseInt(operationId), collectionTime, String.valueOf(attributes.get(attribute)));
					}else{
						apply.applyThreshold(Integer.parseInt(operationId),(int)attributeid,Double.parseDouble((String) attributes.get(attribute)),collectionTime);
						if(!"".equals(attributes.get(attribute))){ 
							insertColumnarData(attributeid, Integer.parseInt(operationId), collectionTime, String.valueOf(attributes.get(attribute)));
						}
					} 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}
	
	/**
	 * Returns AttributeID, AttributeType and isExistingAttr for the attribute of this resource
	 * type, creating it when missing with a new id in AM_ATTRIBUTES, AM_ATTRIBUTES_EXT (archived
	 * to archiveTable) and AM_CAM_DC_ATTRIBUTES. For an existing attribute the stored TYPE
	 * overrides the passed type. Returns null when the lookup or the insert execution throws.
	 */
	public static HashMap checkandAddAttribute(String resourcetype,	String attribute, int attributetype,String archiveTable) {
		HashMap res= new HashMap();
		String query = null;
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		long resourceid = -1;
		long AttribId = -1;
		boolean isExistingAttr=false;
		PreparedStatement selectAttr = null;
		query = "select  AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.TYPE  from AM_ATTRIBUTES where AM_ATTRIBUTES.RESOURCETYPE=? and AM_ATTRIBUTES.ATTRIBUTE=?";
		try {
			selectAttr = AMConnectionPool.getPreparedStatement(query);
			selectAttr.setString(1, resourcetype);
			selectAttr.setString(2, attribute);
			rs = selectAttr.executeQuery();
			if (rs.next()) {
				AttribId = rs.getLong("ATTRIBUTEID");
				attributetype = rs.getInt("TYPE");
				isExistingAttr = true;
			} else {
				PreparedStatement attrInsert = null;
				Statement toInsert = null;
				PreparedStatement dcAttrInsert = null;
				AttribId = WMIDBUtil.getUniqueID("AM_ATTRIBUTES",
						"ATTRIBUTEID");
				try {
					Connection conn = AMConnectionPool.getConnection();
					attrInsert = conn.prepareStatement("insert into AM_ATTRIBUTES values (?,?,?,?,?,'')");
					attrInsert.setLong(1, AttribId);
					attrInsert.setString(2, resourcetype);
					attrInsert.setString(3, attribute);
					attrInsert.setInt(4, attributetype);
					attrInsert.setString(5, attribute);
					toInsert = conn.createStatement();
					String insertQry = "INSERT INTO AM_ATTRIBUTES_EXT "
							+ "(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS) VALUES ("
							+ AttribId
							+ ","
							+ "'AM_CAM_DC_ATTRIBUTES',"
							+ "'RESID',"
							+ "'-1',"
							+ "'ATTRIBUTENAME',"
							+ "'COLLECTIONTIME',"
							+ "2"
							+ ","
							+ "''"
							+ ","
							+ "0"
							+ ","
							+ "0"
							+ ",'"
							+ archiveTable
							+ "'," + "NULL," + "NULL)";
					toInsert.addBatch(insertQry);
					insertQry = "insert into AM_CAM_DC_ATTRIBUTES"
							+ "(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,DISPLAYTYPE,GROUPID,EXPRESSION,GRAPHTYPE) "
							+ "values (?,?,?,?,0,-1,'text',1)";
					PreparedStatement dcAttr = conn.prepareStatement(insertQry);
					dcAttr.setLong(1, AttribId);
					dcAttr.setString(2, attribute);
					dcAttr.setString(3, attribute);
					dcAttr.setInt(4, attributetype);
					// Type 2 and type 1 attributes are also registered in the secondary-level
					// attribute caches before their rows are written.
					if (attributetype == 2) {
						AMAttributesCache
								.addToSecondaryLevelHealthAttrCache(
										(int) AttribId,
										resourcetype);
					} else if (attributetype == 1) {
						AMAttributesCache
								.addToSecondaryLevelAvailAttrCache(
										(int) AttribId,
										resourcetype);

					}
					dcAttrInsert = dcAttr;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The statements are prepared in the try and executed here, so those prepared
					// before a failure are still written; an execution failure propagates to the
					// outer catch and the method returns null.
					try {
						if (attrInsert != null) {
							attrInsert.executeUpdate();
						}
						toInsert.executeBatch();
						if (dcAttrInsert != null) {
							dcAttrInsert.executeUpdate();
						}
					} finally {
						try {
							if (attrInsert != null) {
								attrInsert.close();
							}
							toInsert.close();
							if (dcAttrInsert != null) {
								dcAttrInsert.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			AMConnectionPool.closeResultSet(rs);
			if (selectAttr != null) {
				try {
					selectAttr.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		res.put("AttributeID", AttribId);
		res.put("AttributeType", attributetype);
		res.put("isExistingAttr", isExistingAttr);
		return res;
	}

	/**
	 * Removes the mappings of the operation's XSLT attributes that are no
	 * longer returned by the transformation, and deletes those attributes
	 * once no resource is mapped to them.
	 * 
	 * @param xsltResult
	 *            - returned by transformXML
	 * @param operationID
	 */
	public static void modifyExistingXSLTAttributes(HashMap xsltResult, String operationID) {
		String query = "select AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID,ATTRIBUTE from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER,AM_ATTRIBUTES where AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID and RESOURCEID="
				+ operationID;
		ArrayList<String> delQueries = new ArrayList<String>();
		ArrayList<Integer> delAttribIds = new ArrayList<Integer>();
		String delQuery = "";
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				// Names are matched exactly against the keys of xsltResult; alerts for a removed
				// pair are deleted under the entity key operationID_attributeID.
				if (!xsltResult.containsKey(rs.getString("ATTRIBUTE"))) {
					delAttribIds.add(rs.getInt("ATTRIBUTEID"));
					delQuery = "DELETE FROM AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID="+rs.getInt("ATTRIBUTEID")+" and RESOURCEID="+operationID;
					delQueries.add(delQuery);
					FaultUtil.deleteAlertsForEntity(operationID+"_"+rs.getInt("ATTRIBUTEID"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			try {
				// The collected deletes run in finally, so mappings found before a scan error are
				// still removed.
				AMBatchStmtExecutor.executeBatch(delQueries);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			delQueries.clear();
			// This pass must follow the batch above, because the lookup counts only the mappings
			// that remain after it.
			for (int attrId : delAttribIds) {
				rs = AMConnectionPool.executeQueryStmt(
						"select RESOURCEID FROM AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID=" + attrId + "");
				if (!rs.next()) {
					NewMonitorUtil.deleteAttribute(String.valueOf(attrId));
				}
				AMConnectionPool.closeResultSet(rs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}
}
