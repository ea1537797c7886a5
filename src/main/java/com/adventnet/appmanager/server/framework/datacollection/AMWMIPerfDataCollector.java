/*
 * Collects WMI performance data for one host resource and records the host's availability and
 * health. getData reads per-class filter conditions from the input map and runs one WMI script per
 * condition through executescript. applythreshold and getValueforAttibute parse the returned
 * name=value line, apply thresholds and queue inserts on the shared stmt batch. When no classes
 * are configured, checkAvailability only queries the operating system class. An unavailable RPC
 * server falls back to pingTest and testPorts. The fields resourceid, dcStartTime, stmt, healthids
 * and instancenames are set per getData call and read by the helpers, so getData must run first.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class AMWMIPerfDataCollector implements AMMonitorInf
{

	private String resourceid = null;
	private String resourcename = null;
	private String type = null;
	private boolean enabled = true;
	/**
	 * Collection timestamp for the current run; every threshold, RCA call and inserted row of that
	 * run uses this one value.
	 */
	private long dcStartTime = 0;
	/**
	 * Statement opened in getData; getValueforAttibute adds inserts to its batch, and getData
	 * executes and closes it at the end of a normal run.
	 */
	Statement stmt = null;
	/**
	 * Maps a filter condition key to the health attribute id of the class resource it belongs to.
	 */
	Hashtable healthids = null;
	/**
	 * Maps a filter condition key to the filter text passed to executescript, which is either the
	 * Singleton Class marker or a WQL condition.
	 */
	Hashtable instancenames = null;

	/**
	 * getData
	 * 
	 * @param data
	 *            HashMap
	 * @return HashMap
	 */
	public HashMap getData(HashMap data)
	{
		AMThresholdApplier thresholdobj = new AMThresholdApplier();
		AMConnectionPool.getInstance();
		dcStartTime = System.currentTimeMillis();

		// Expected input: wmidata holds classes (class name to condition key to an attribute id to
		// attribute name map), healthids and instances; hostuserdetails holds hostname, username
		// and password.
		Hashtable wmidata = (Hashtable) data.get("wmidata");
		Hashtable classes = (Hashtable) wmidata.get("classes");
		healthids = (Hashtable) wmidata.get("healthids");
		instancenames = (Hashtable) wmidata.get("instances");
		Properties usercredentials = (Properties) data.get("hostuserdetails");

		resourceid = (String) data.get("resourceid");

		String hostname = usercredentials.getProperty("hostname");
		String username = usercredentials.getProperty("username");
		String password = usercredentials.getProperty("password");

		String classname = null;
		String filtercondition = null;
		String filterconditionvalue = "";
		Hashtable conditions = null;
		Hashtable attributes = null;
		String classhealthid = "-1";
		String classresourceid = "-1";
		// Attribute ids under which the host's health (RCA) and availability (threshold) are
		// recorded for this resource.
		int healthid = 7100;
		int availability = 7101;

		try
		{
			try
			{
				AMConnectionPool.getInstance();
				stmt = AMConnectionPool.getConnection().createStatement();
			}
			catch (Exception qreEx)
			{
				qreEx.printStackTrace();
			}
			// Clears the stored error message before polling; executescript or checkAvailability
			// may set an authentication error again during this run.
			setErrorMsg(resourceid, "");

			// With classes configured, each class and condition is polled; with none, only a basic
			// operating system query checks whether the host answers.
			if (classes != null && classes.size() > 0)
			{
				Enumeration classkeys = classes.keys();
				while (classkeys.hasMoreElements())
				{
					classname = (String) classkeys.nextElement();
					conditions = (Hashtable) classes.get(classname);
					Enumeration conditionkeys = conditions.keys();
					while (conditionkeys.hasMoreElements())
					{
						filtercondition = (String) conditionkeys.nextElement();
						// The condition key selects both the filter text and the health id, and
						// the key itself is passed on as the class resource id.
						filterconditionvalue = (String) instancenames.get(filtercondition);
						classhealthid = (String) healthids.get(filtercondition);

						attributes = (Hashtable) conditions.get(filtercondition);

						// executescript returns false only when the RPC server was unavailable and
						// the ping and port tests also failed.
						boolean availstatus = executescript(resourceid, hostname, username, password, classname, filterconditionvalue, attributes, filtercondition, classhealthid);
						// One unreachable result ends the whole run: availability is recorded as
						// 0, host health is recomputed and a down row is inserted, then the
						// statement is closed without running the queued batch.
						if (!availstatus)
						{
							try
							{
								thresholdobj.applyThreshold(Integer.parseInt(resourceid), availability, 0, dcStartTime, FormatUtil.getString("am.errormsg.wmi.pingtestfailed"));
								int health = new AMRCAnalyser().applyRCA(Integer.parseInt(resourceid), healthid, dcStartTime);

								// Row values are resource id, availability flag, health, -1 and
								// collection time; resource 5001 with RCA health 3 gives
								// values(5001,0,3,-1,t) where t is dcStartTime.
								String hargs = "insert into AM_ManagedObjectData values(";
								hargs = hargs + resourceid + ",";
								hargs = hargs + "0" + ",";
								hargs = hargs + health + ",";
								hargs = hargs + "-1,";
								hargs = hargs + dcStartTime;
								hargs = hargs + ")";

								AMConnectionPool.executeUpdateStmt(hargs);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							try
							{
								stmt.close();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							return new HashMap();

						}// end of if availstatus==false
					}
				}
			}
			else
			{
				// Returns false only when the operating system query hit an unavailable RPC server
				// and the ping fallback also failed.
				boolean availstatus = checkAvailability(resourceid, hostname, username, password);
				if (!availstatus)
				{
					try
					{
						stmt.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					try
					{
						thresholdobj.applyThreshold(Integer.parseInt(resourceid), availability, 0, dcStartTime, FormatUtil.getString("am.errormsg.wmi.pingtestfailed"));
						int health = new AMRCAnalyser().applyRCA(Integer.parseInt(resourceid), healthid, dcStartTime);

						String hargs = "insert into AM_ManagedObjectData values(";
						hargs = hargs + resourceid + ",";
						hargs = hargs + "0" + ",";
						hargs = hargs + health + ",";
						hargs = hargs + "-1,";
						hargs = hargs + dcStartTime;
						hargs = hargs + ")";

						AMConnectionPool.executeUpdateStmt(hargs);
						return new HashMap();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						return new HashMap();
					}
				}
			}
			// Reached when every condition returned true or the host passed the availability
			// check; availability is recorded as 1 and host health recomputed.
			thresholdobj.applyThreshold(Integer.parseInt(resourceid), availability, 1, dcStartTime, "Host " + hostname + "is Available.");
			int health = new AMRCAnalyser().applyRCA(Integer.parseInt(resourceid), healthid, dcStartTime);

			String hargs = "insert into AM_ManagedObjectData values(";
			hargs = hargs + resourceid + ",";
			hargs = hargs + "1" + ",";
			hargs = hargs + health + ",";
			hargs = hargs + "-1,";
			hargs = hargs + dcStartTime;
			hargs = hargs + ")";

			try
			{
				AMConnectionPool.executeUpdateStmt(hargs);
			}
			catch (SQLException sqlexc)
			{
				sqlexc.printStackTrace();
			}

		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}

		try
		{
			// Writes the inserts queued by getValueforAttibute for every matched attribute; the
			// finally block closes stmt whether or not the batch succeeds.
			stmt.executeBatch();
		 }
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				stmt.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// Every return path gives an empty map; results go to the database rather than to the
		// caller.
		return new HashMap();

	}

	/**
	 * executescript
	 * 
	 * @param resourceid
	 *            String
	 * @param hostname
	 *            String
	 * @param username
	 *            String
	 * @param password
	 *            String
	 * @param classname
	 *            String
	 * @param filtercondition
	 *            String
	 * @param attributes
	 *            Hashtable
	 * @param classresourceid
	 *            String
	 * @param classhealthid
	 *            String
	 * @return boolean
	 */
	private boolean executescript(String resourceid, String hostname, String username, String password, String classname, String filtercondition, Hashtable attributes, String classresourceid, String classhealthid)
	{
		// Joins the attribute names (the map values) with commas, e.g. {101: PercentProcessorTime,
		// 102: Frequency} gives PercentProcessorTime,Frequency in Hashtable enumeration order; an
		// empty map makes substring(0, -1) throw, which getData's outer catch receives.
		Enumeration attributekeys = attributes.keys();
		String attributestoget = "";
		while (attributekeys.hasMoreElements())
		{
			String key = (String) attributekeys.nextElement();
			attributestoget = attributestoget + attributes.get(key) + ",";
		}
		attributestoget = attributestoget.substring(0, attributestoget.length() - 1);

		// The filter reaches the script as a quoted argument: empty quotes for a singleton class,
		// otherwise a quoted Where clause built from the condition text.
		if (filtercondition.equalsIgnoreCase("Singleton Class"))
		{
			filtercondition = "\"\"";
		}
		else
		{
			filtercondition = "\" Where " + filtercondition + "\"";
		}

		Vector singleInstance = null;

		WMIDataCollector wmidc = new WMIDataCollector();
		try
		{
			Hashtable commands = new Hashtable();
			commands.put(classname, classname);
			Vector args = new Vector();
			args.add(attributestoget);
			args.add(filtercondition);
			// Run the script on the host with the given credentials
			String scripttoexecute = "attributes.vbs";
			// Class names containing RawData use cookattributes.vbs; all others use
			// attributes.vbs.
			if (classname.indexOf("RawData") != -1)
			{
				scripttoexecute = "cookattributes.vbs";
			}
			Hashtable output = wmidc.executeCommands(hostname, username, password, commands, args, scripttoexecute);
			singleInstance = (Vector) output.get(classname);

			// No ErrorMsg key means the script ran; its vector for the class is expected to begin
			// with machine name and class name before the value lines.
			if (output.get("ErrorMsg") == null)
			{
				singleInstance = (Vector) output.get(classname);
				if (singleInstance.size() > 2)
				{
					// The first two elements are the machine name and the class name.
					// These values have to be removed.
					singleInstance.removeElementAt(0);
					singleInstance.removeElementAt(0);
				}
				else
				{
					System.out.println("WMI:Could'nt get Attribute values for Attributes and Instance:" + args);
					// Too little output is logged but still counts as the host being reachable, so
					// no down status is recorded.
					return true;
				}

				try
				{
					// Only the first remaining element, the tab-separated name=value line of one
					// instance, is parsed.
					applythreshold((String) singleInstance.elementAt(0), attributes, classresourceid, classhealthid);
					return true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return true;
				} // apply the threshold values by maping names to Values
			}
			else
			{
				// An access-denied error is stored on the resource; only an unavailable RPC server
				// triggers the reachability test, and any other error still returns true.
				if (((String) output.get("ErrorMsg")).indexOf("Access is denied") != -1)
				{
					setErrorMsg(resourceid, FormatUtil.getString("am.errormsg.wmi.authenticationfailure.text"));
				}
				if (((String) output.get("ErrorMsg")).indexOf("The RPC server is unavailable") != -1)
				{
					return pingTest(hostname);
				}
				return true;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * applythreshold
	 * 
	 * @param singleInstance
	 *            String
	 * @param attributes
	 *            Hashtable
	 * @param classresourceid
	 *            String
	 * @param classhealthid
	 *            String
	 */
	private void applythreshold(String singleInstance, Hashtable attributes, String classresourceid, String classhealthid)
	{
		String hostattributename = null;
		// Splits the instance line into name=value tokens, e.g. "A=1\tB=2" gives [A=1, B=2].
		Vector values = tokenizer(singleInstance);
		int i = 0;
		Enumeration attributekeys = attributes.keys();
		String valuefromhost = "";
		if (attributes != null && attributes.size() > 0)
		{
			// For each configured attribute every token is scanned; a token whose text before the
			// first '=' equals the attribute name exactly (case-sensitive) has its value stored,
			// so repeated names are stored once per match.
			while (attributekeys.hasMoreElements())
			{
				String attributeid = (String) attributekeys.nextElement();
				String attributename = (String) attributes.get(attributeid);
				for (i = 0; i < values.size(); i++)
				{
					valuefromhost = (String) values.elementAt(i);
					int marker = valuefromhost.indexOf("=");
					try
					{
						if (marker != -1)
						{
							hostattributename = valuefromhost.substring(0, marker);
							if (hostattributename.equals(attributename))
							{
								getValueforAttibute(classresourceid, valuefromhost, attributeid);
							}
						}
					}
					catch (Exception ax)
					{
						ax.printStackTrace();
						continue;
					}
				}
			}
		}
		// Calculate the health of the class resource.

		if (!(classhealthid == null) && !(classhealthid.equals("-1")) && !(classresourceid.equalsIgnoreCase("null")))
		{
			int healthid = Integer.parseInt(classhealthid);

			new AMRCAnalyser().applyRCA(Integer.parseInt(classresourceid), healthid, dcStartTime);
		}
		else
		{
			System.out.println("WMI :health id is missing for resourceid of the class " + classresourceid);
		}
	}

	/**
	 * tokenizer
	 * 
	 * @param attributes
	 *            String
	 * @return Vector
	 */
	private Vector tokenizer(String attributes)
	{
		Vector attributeslist = new Vector();
		attributes = attributes.trim();
		// StringTokenizer skips empty tokens, so consecutive tabs yield no blank entries, and each
		// token is trimmed.
		StringTokenizer tok = new StringTokenizer(attributes, "\t");
		while (tok.hasMoreElements())
		{
			String temp = (tok.nextToken()).trim();
			attributeslist.add(temp);
		}
		return attributeslist;
	}

	/**
	 * getValueforAttibute
	 * 
	 * @param classresourceid
	 *            String
	 * @param attribwithvalue
	 *            String
	 * @param attributeid
	 *            String
	 */
	private void getValueforAttibute(String classresourceid, String attribwithvalue, String attributeid)
	{
		// The value is everything after the first '=', so "Name=a=b" yields a=b.
		int marker = attribwithvalue.indexOf("=");

		if (marker != -1)
		{
			String valuefromhost = attribwithvalue.substring(marker + 1, attribwithvalue.length());
			try
			{
				AMThresholdApplier apply = new AMThresholdApplier();
				AMConnectionPool.getInstance();
				// A non-numeric attribute id or value throws NumberFormatException here; it is
				// logged and nothing is stored or thresholded for that attribute.
				int attribid = Integer.parseInt(attributeid);
				double intvalue = Double.parseDouble(valuefromhost);
				apply.applyThreshold(Integer.parseInt(classresourceid), attribid, intvalue, dcStartTime);

				// On SQL Server the value is written with at most two decimals and US symbols,
				// e.g. 12.3456 becomes 12.35 and 1E10 becomes 10000000000; other databases get
				// Double.toString output such as 1.0E10.
				if (DBQueryUtil.isMssql())
				{
					DecimalFormat formatter = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
					String intvalueStr = formatter.format(intvalue);

					// Rows are only queued here and reach the database when getData executes the
					// batch.
					stmt.addBatch("insert into AM_CAM_COLUMNAR_DATA values(" + attributeid + "," + Integer.parseInt(classresourceid) + "," + dcStartTime + "," + intvalueStr + ")");
				}
				else
				{
					stmt.addBatch("insert into AM_CAM_COLUMNAR_DATA values(" + attributeid + "," + Integer.parseInt(classresourceid) + "," + dcStartTime + "," + intvalue + ")");
				}

			}
			catch (NumberFormatException nfexc)
			{
				System.out.println("WMI:NumberFormatException thrown for value:" + valuefromhost);
				nfexc.printStackTrace();
			}
			catch (SQLException sqlexc)
			{
				sqlexc.printStackTrace();
			}
			catch (Exception exc)
			{
				System.out.println("WMI:Exception thrown for Attribute with value:" + attribwithvalue);
				exc.printStackTrace();
			}
		}
	}

	/**
	 * checkAvailability
	 * 
	 * @param resourceid
	 *            String
	 * @param hostname
	 *            String
	 * @param username
	 *            String
	 * @param password
	 *            String
	 * @return boolean
	 */
	private boolean checkAvailability(String resourceid, String hostname, String username, String password)
	{
		WMIDataCollector wmidc = new WMIDataCollector();
		Hashtable commands = null;
		String classname = null;
		Vector args = null;
		boolean availstatus = true;
		try
		{
			commands = new Hashtable();
			// Asks only for the Name of Win32_OperatingSystem with an empty filter, so any answer
			// shows the host is reachable through WMI.
			classname = "Win32_OperatingSystem";
			commands.put(classname, classname);
			args = new Vector();
			args.add(" Name ");
			args.add("\"\"");
			// Run the script on the host with the given credentials
			Hashtable output = wmidc.executeCommands(hostname, username, password, commands, args, "attributes.vbs");

			// Any error other than an unavailable RPC server leaves the status true; access denied
			// additionally records the authentication message.
			if (output.get("ErrorMsg") != null)
			{
				if (((String) output.get("ErrorMsg")).indexOf("Access is denied") != -1)
				{
					setErrorMsg(resourceid, FormatUtil.getString("am.errormsg.wmi.authenticationfailure.text"));
				}

				if (((String) output.get("ErrorMsg")).indexOf("The RPC server is unavailable") != -1)
				{
					availstatus = pingTest(hostname);

				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return availstatus;

	}

	/**
	 * pingTest
	 * 
	 * @param hostname
	 *            String
	 * @return boolean
	 */
	private boolean pingTest(String hostname)
	{

		AppManagerPing ping = new AppManagerPing();
		// The result property is parsed as a Boolean, so anything other than true (ignoring case),
		// including a missing value, counts as down.
		Properties result = ping.ping(hostname, PingTestConstants.PING_RETRIES);
		boolean up = (new Boolean(result.getProperty("result"))).booleanValue();
		if (!up)
		{
			// After a failed ping the host still counts as up only when port tests are enabled and
			// some configured port accepts a connection.
			boolean usePortTest = PingTestConstants.PORT_TESTS_ENABLED;
			boolean up1 = false;
			if (usePortTest)
			{
				result = testPorts(hostname);
				AMLog.debug("AppManager : testing using ports for " + hostname + " is " + result);
				up1 = (new Boolean(result.getProperty("result"))).booleanValue();
			}
			if (usePortTest && up1)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return true;
		}
	}

	/**
	 * testPorts
	 * 
	 * @param host
	 *            String
	 * @return Properties
	 */
	private Properties testPorts(String host)
	{

		// Ports are tried in list order, e.g. "135,445" tries 135 then 445; the first that
		// connects is returned, otherwise the last failing port's result.
		String commaSeparatedPorts = PingTestConstants.PORTS_TO_TEST;
		StringTokenizer tokenizer = new StringTokenizer(commaSeparatedPorts, ",");
		Properties result = null;
		boolean portsSpecified = false;

		// A non-numeric port throws out of the loop, so later ports in the list are not tried.
		try
		{
			while (tokenizer.hasMoreTokens())
			{

				portsSpecified = true;
				String portStr = tokenizer.nextToken();
				int port = Integer.parseInt(portStr);
				Properties onePortTest = testPort(host, port);
				boolean up = (new Boolean(onePortTest.getProperty("result"))).booleanValue();
				if (up)
				{
					return onePortTest;
				}
				result = onePortTest;
			}
		}
		catch (Exception ee)
		{
			ee.printStackTrace();
		}

		// An empty or unparsable port list reports down rather than returning null.
		if (!portsSpecified || result == null)
		{
			result = new Properties();
			AMLog.debug("Appmanager :  No/Improper Ports Specified although ava port test is enabled");
			result.setProperty("result", "false");
		}
		return result;
	}

	/**
	 * Test whether a TCP connection to the given port of the host can be opened.
	 */
	private Properties testPort(String host, int port)
	{
		Properties toReturn = new Properties();

		// The timeout is configured in seconds and converted to milliseconds for Socket.connect.
		int timeout = PingTestConstants.PORTTEST_TIMEOUT_SECONDS * 1000;
		AMLog.debug("WMI:Testing port" + port + " for host " + host + " with timeout as " + timeout + "ms");
		boolean result = false;
		try
		{
			int reponseTime = -1;
			long start = System.currentTimeMillis();
			Socket soc = new Socket();
			InetSocketAddress isa = new InetSocketAddress(host, port);
			// A refused, unreachable or timed-out connection throws, leaving result false and
			// responseTime unset.
			soc.connect(isa, timeout);
			result = soc.isConnected();
			long end = System.currentTimeMillis();
			long responseTime = end - start;
			toReturn.setProperty("responseTime", String.valueOf(responseTime));

			soc.close();
		}
		catch (Exception e)
		{
			
			e.printStackTrace();
		}
		toReturn.setProperty("result", "" + result);

		return toReturn;
	}

	/**
	 * Stores the message in the resource's WMI extension row and returns false if the update
	 * throws; passing an empty string clears the stored message.
	 */
	private boolean setErrorMsg(String resourceid, String ErrorMsg)
	{
		try
		{
			AMConnectionPool.getInstance();
			// Escape single quotes so the message cannot break the SQL literal
			String escapedMsg = ErrorMsg == null ? null : ErrorMsg.replace("'", "''");
			AMConnectionPool.executeUpdateStmt("update AM_CAM_WMI_EXT_INFO set ERRORMESSAGE='" + escapedMsg + "' where RESOURCEID=" + resourceid);
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

}
