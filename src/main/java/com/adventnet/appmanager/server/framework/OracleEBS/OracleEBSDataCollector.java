/*
 * Polls a performance-metrics HTTP endpoint whose path depends on the configured Version. It turns
 * the reply into "key=value" lines, into tab-and-pipe tables framed by "<--table Name starts-->"
 * and "ends-->" markers, and into closing script_* and custom_dc_* status lines. callMain stores
 * the version and calls getData, which opens the connection through setHttpConnection and parses
 * the r11 plain-text reply through getHashMap; other releases go through a SAX parse with this
 * object as handler. In that parse startElement picks the section and column, characters stores
 * the cell text in map, and endElement closes rows and sections, moving cells through tempArray
 * into resultDC via convertToFormat. The version field must be set before getData or the handler
 * callbacks run, since all of them branch on it.
 */
package com.adventnet.appmanager.server.framework.OracleEBS;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.url.httpclient.HttpConnection;
import com.calvodex.eum.url.httpclient.NVPair;
import com.calvodex.eum.url.httpclient.Response;
import com.calvodex.eum.util.HTTPUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Data Collector script for Oracle E-Business Suite monitors
 */

public class OracleEBSDataCollector extends DefaultHandler implements CustomDCInf
{
	/**
	 * Release string set by CheckAuthentication or callMain; the code recognises "r12.2.0",
	 * "r12.0" and "r11". getData picks the path ignoring case, but setHttpConnection, the r11 test
	 * in getData and the SAX callbacks use equals, so only the exact lower-case spellings reach
	 * those branches.
	 */
	private String version;

	/**
	 * Output being built. Each getData call appends to it and returns its whole content, and
	 * nothing in the class empties it. The SAX callbacks and table helpers write into it directly,
	 * and the pass after parsing inserts lines into it by position.
	 */
	private StringBuffer resultDC = new StringBuffer();

	/**
	 * Column names for the section being parsed, loaded by attributesList from its catalogue.
	 * index points into this list, and appendValues walks it to fill missing cells; it is cleared
	 * when the section closes.
	 */
	ArrayList<String> attrlist = new ArrayList<String>();
	/**
	 * Cells of the current row keyed by column name. As a LinkedHashMap it keeps insertion order,
	 * which is the order cells are copied to tempArray and header columns are written in
	 * convertToFormat.
	 */
	LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

	/**
	 * True while inside a recognised noun or table element; endElement sets it back to false when
	 * that element closes.
	 */
	private boolean flag;
	/**
	 * Current section. attributesList extends it to "section Table prefix", e.g. "VHosts
	 * VirtualHost VH". startElement sets "<metric> metrics" for standalone request and connection
	 * metrics, and it is "" between sections.
	 */
	private String attr = "empty";
	/**
	 * Position in attrlist of the column whose text is awaited, or -1 when none. characters and
	 * endElement reset it after storing a value or "-"; the byte cast fits the short column lists
	 * in attributesList.
	 */
	private byte index = -1;

	/**
	 * Cells of the current section in row order, each row followed by a "\n" entry, so a row of n
	 * values takes n + 1 entries. For ohs:ohs_server and metric sections it holds preformatted
	 * blocks of "key=value" lines instead.
	 */
	private ArrayList<String> tempArray = new ArrayList<String>();
	/**
	 * Element names that startElement accepts, filled by attributesListInXML for the current
	 * version before parsing.
	 */
	ArrayList<String> attributeNameinXML = new ArrayList<String>();

	/**
	 * Connection created by setHttpConnection and shut down in the finally blocks of
	 * CheckAuthentication and getData; this shared field is how those methods reach it.
	 */
	private HttpConnection httpConnection = null;
	/**
	 * Picks the release-specific path, checks that Port parses to a non-negative number, then
	 * issues one GET. The outcome goes into the returned Properties as "authentication" passed or
	 * failed, plus an "error" message. A 200 status is the only success: 401 gets the
	 * authentication message and any other status gets the generic connection message. Example:
	 * Port "abc" throws NumberFormatException in the outer try and yields the invalid-port
	 * message.
	 */
	@Override
	public Properties CheckAuthentication(Properties dcProps)
	{
		
		Response rsp = null;
		Properties props = new Properties();
		String port = dcProps.getProperty("Port");
		version = dcProps.getProperty("Version");
		String dmsName = "";
		if(version.equalsIgnoreCase("r12.2.0")){
			dmsName = "/dms/Spy";
		}
		else if(version.equalsIgnoreCase("r12.0")){
			dmsName = "/dms0/Spy";
		}else
			// For R11 Version of E-Business DMS is added in URL to handle this /dms0/AggreSpy
			dmsName = "/dms0/AggreSpy";
		int port1;
		try
		{
			port1 = Integer.parseInt(port);
			if (port1 < 0)
			{
				props.setProperty("error", FormatUtil.getString("am.checkport.number.error"));
				props.setProperty("authentication", "failed");
			}
			else
			{
				String url = setHttpConnection(dcProps);
				try
				{
					rsp = httpConnection.Get(dmsName, "", HTTPUtil.HEADERS);
					// Set to passed as soon as the request returns without throwing; a non-200
					// status below overwrites it with failed.
					props.setProperty("authentication", "passed");
					int rcode = rsp.getStatusCode();
					if (rcode != 200) {
						String error = null;
						if(rcode == 401){
							error = FormatUtil.getString("am.webclient.ebs.errmsg.authentication.fail",
										new String[] { url, dmsName  });
						}else{
							error = FormatUtil.getString("am.webclient.ebs.errmsg.connection",new String[] { url, dmsName });
						}
						props.setProperty("error", error);
						props.setProperty("authentication", "failed");
					}
				}
				catch (Exception exc)
				{
					// The order of these tests matters. NoRouteToHostException and
					// ConnectException are subclasses of SocketException, so they must be tested
					// before the SocketException branch or they would get the generic network
					// message. InterruptedIOException also covers socket timeouts.
					props.setProperty("authentication", "failed");
					if (exc instanceof UnknownHostException)
					{
						String error = FormatUtil.getString(
								"am.webclient.OracleEBS.errmsg.hostunavailable", new String[] { url, dmsName });
						props.setProperty("error", error);
					}
					else if (exc instanceof NoRouteToHostException)
					{
						props.setProperty("error", FormatUtil.getString("am.webclient.OracleEBS.errmsg.unreachablehost"));
					}
					else if (exc instanceof InterruptedIOException)
					{
						props.setProperty("error", FormatUtil.getString("am.webclient.ebs.errmsg.ioconnection"));
					}
					else if (exc instanceof ConnectException)
					{
						String error = FormatUtil.getString(
								"am.webclient.ebs.errmsg.hostdetails.wrong", new String[] { url, dmsName });
						props.setProperty("error", error);
					}
					else if (exc instanceof ProtocolException)
					{
						props.setProperty("error", FormatUtil.getString("am.webclient.ebs.errmsg.authorization.bug"));
					}
					else if (exc instanceof SocketException)
					{
						props.setProperty("error", FormatUtil.getString("am.webclient.ebs.errmsg.network.unreach"));
					}
					else
					{
						AMLog.debug("Exception occur in connection with URL " + url + " \nException is : " + exc.getStackTrace());
						String error = FormatUtil.getString("am.webclient.ebs.errmsg.connection",new String[] { url, dmsName });
						props.setProperty("error", error);
					}
				}
				finally
				{
					try {
						// Runs whether or not the GET succeeded; "default" is the context name set
						// in setHttpConnection, and a failure here is only printed.
						httpConnection.shutdown("default");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		catch (Exception exc)
		{
			// A port that is not an integer gets the invalid-port message; any other exception
			// escaping the inner block gets the generic port message.
			if(exc instanceof NumberFormatException){
				props.setProperty("error", FormatUtil.getString("am.webclient.ebs.errmsg.port.invalid"));
			}else{
				props.setProperty("error", FormatUtil.getString("am.checkport.number.error"));
			}
			props.setProperty("authentication", "failed");
		}
		return props;
	}
	private String setHttpConnection(Properties props)
	{
		String url=null;
		try
		{

			String ssl = "";
			String host = "";
			String port = "";
			String user = null;
			String pass = null;

			ssl = props.getProperty("SSL Enabled");
			port = props.getProperty("Port");
			host = props.getProperty("HostName");
			if (props.getProperty("Username") != null && props.getProperty("Password") != null) {
				user = props.getProperty("Username");
				pass = props.getProperty("Password");
			}
			
	
			if ("true".equalsIgnoreCase(ssl))
			{
				url = "https://" + host + ":" + port;
			}
			else
			{
				url = "http://" + host + ":" + port;
			}

			httpConnection = new HttpConnection(url);
			// to set the context of HTTP connection
			httpConnection.setContext("default");

			if(version.equals("r12.2.0")){
				// A non-numeric port throws here and is caught below.
				httpConnection.setTargetAuthDetails(host, Integer.parseInt(port), user, pass);
			}
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}
		return url;
	}

	// Creating HashMap for Apache Server

	public HashMap getHashMap(Response rsp)
	{
		// Parses the r11 plain-text reply. After the first line holding the server-type marker
		// tested below, each line up to the modules line is split at its first colon, and the key
		// loses its first character. Example: " request.avg: 2500 x" gives key "request.avg" and
		// value " 2500 x". The rest of the reply is scanned for process heap sizes, which are
		// stored in a nested map under "process". The result is empty when the marker never
		// appears.
		HashMap ApacheServerMap = new HashMap();
		BufferedReader bin = null;
		try
		{
			rsp.getStatusCode();
			InputStream is = new ByteArrayInputStream(rsp.getData());
			bin = new BufferedReader(new InputStreamReader(is));

			Boolean m = true;
			for (String s = bin.readLine(); s != null; s = bin.readLine())
			{
				if (s.indexOf("type=ApacheServer") != -1 && m.equals(true))
				{
					int firstindex = -1;
					String p = bin.readLine();

					while (m.equals(true))
					{
						String key = "";
						String value = "";
						if (p.indexOf("/Apache/Modules ") != -1)
						{

							m = false;
							break;
						}
						try
						{
							// substring(1, -1) throws for a line without a colon; the catch prints
							// it and key and value stay empty strings.
							firstindex = p.indexOf(":");

							key = p.substring(1, firstindex);
							value = p.substring(firstindex + 1);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						if (key != null && value != null)
						{
							ApacheServerMap.put(key, value);
						}
						p = bin.readLine();

					}

					HashMap processmap = null;
					String processvalue = "";

					int i = 0;
					processmap = new HashMap();

					// This loop reads the reader to its end, so the outer loop also stops after
					// the first marked section.
					for (String process = bin.readLine(); process != null; process = bin.readLine())
					{
						// A ProcessInfo line sets the current process name to the text between its
						// first '=' and first ']', e.g. "ProcessInfo[name=p1]" gives "p1". Each
						// later heapSize.value line is filed under that name, so heap lines must
						// follow their process line.
						if (process.indexOf("ProcessInfo") != -1)
						{

							i++;
							int processindex = process.indexOf("=");
							int processindex2 = process.indexOf("]");
							processvalue = process.substring(processindex + 1, processindex2);
							String s1 = process + "" + i;

						}

						if (process.indexOf("heapSize.value") != -1)
						{

							firstindex = process.indexOf(":");
							String Heapsizekey = "heapsize";
							String Heapsizevalue = process.substring(firstindex + 1);
							System.out.println(Heapsizekey + "" + Heapsizevalue);
							processmap.put(processvalue, Heapsizevalue);
							ApacheServerMap.put("process", processmap);
						}
					}
				}

			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ApacheServerMap;
	}

	// getData
	
		public String getData(Properties prop)
		{
			// Fetches the release-specific path once and appends everything to resultDC. The r12
			// paths ask for XML with format=xml, and any other version reads the AggreSpy text
			// path. On 200 the body is parsed and success status lines follow. 401 and 613 append
			// error lines with the authentication and read-timeout message keys. Any other status
			// appends nothing here. Exceptions append error lines, and the connection is shut down
			// in finally.
			String url = null;
			String dmsName = null;
			Response rsp = null;
			
			if(version.equalsIgnoreCase("r12.2.0"))
			{
				dmsName = "/dms/Spy?format=xml";
			}
			else if(version.equalsIgnoreCase("r12.0"))
			{
				dmsName="/dms0/Spy?format=xml";
			}

			// For R11 Version of E-Business DMS is added in URL to handle this /dms0/AggreSpy
		
			else
			{
				dmsName = "/dms0/AggreSpy";
			}
			InputStream in = null;
			try
			{
				url = setHttpConnection(prop);

				if(version.equalsIgnoreCase("r12.2.0")){
					// Only r12.2.0 gets these socket and connection timeouts, set before the
					// request is sent.
					httpConnection.setSOTimeOut(180);
					httpConnection.setTimeout(30000);
				}
				
				NVPair noCacheNVPair = new NVPair("Pragma", "no-cache");
				NVPair keepaliveNVPair = new NVPair("Connection", "Keep-Alive");
				NVPair acceptNVPair = new NVPair("Accept", "*/*");
				NVPair[] headers = {noCacheNVPair, acceptNVPair, keepaliveNVPair};
				rsp = httpConnection.Get(dmsName, "", headers);
				
				AMLog.debug("rsp for version "+version+"=="+rsp);
				if (rsp.getStatusCode() == 200)
				{
					
					// Exact match: only "r11" takes the text branch. Any other version goes to the
					// XML parser, including one that fell through to the AggreSpy path above.
					if (version.equals("r11"))
					{
						

						int firstindex = -1;
						HashMap Servletdata = getHashMap(rsp);

						// connection.completed is only trimmed, not cut at a space like the values
						// below; a missing key leaves nothing after the '='.
						String ConnectionAbstract = ((String) Servletdata.get("connection.completed"));
						String Connections = "";
						if (ConnectionAbstract != null)
						{
							Connections = ConnectionAbstract.trim();
						}
						if (Connections != null)
						{
							resultDC.append("Connections=" + Connections + "\n");
						}

						else
						{
							resultDC.append("Connections=" + "\n");
						}

						// Each of these values is trimmed and cut at its first space, keeping the
						// leading number, e.g. " 7 x" gives "7".
						String ConnectionsActiveAbstract = ((String) Servletdata.get("connection.active"));
						if (ConnectionsActiveAbstract != null)
						{
							String ConnectionsActive = ConnectionsActiveAbstract.trim();
							firstindex = ConnectionsActive.indexOf(" ");
							String ActiveConnections = ConnectionsActive.substring(0, firstindex);

							resultDC.append("Activeconnections=" + ActiveConnections + "\n");
						}

						else
						{
							resultDC.append("Activeconnections=" + "\n");
						}

						String AverageResponseTimeAbstract = ((String) Servletdata.get("request.avg"));
						if (AverageResponseTimeAbstract != null)
						{
							AverageResponseTimeAbstract = AverageResponseTimeAbstract.trim();
							firstindex = AverageResponseTimeAbstract.indexOf(" ");
							AverageResponseTimeAbstract = AverageResponseTimeAbstract.substring(0, firstindex);

							// Long division truncates: 2500 gives 2 and 999 gives 0.
							Long AverageResponseTimelong = Long.parseLong(AverageResponseTimeAbstract);
							Long AverageResponseTime = AverageResponseTimelong / 1000;
							resultDC.append("Average Response Time for Processing Requests=" + AverageResponseTime + "\n");
						}

						else
						{

							resultDC.append("Average Response Time for Processing Requests=" + "\n");
						}
						String MinResponseTimeAbstract = ((String) Servletdata.get("request.minTime"));
						if (MinResponseTimeAbstract != null)
						{
							MinResponseTimeAbstract = MinResponseTimeAbstract.trim();
							firstindex = MinResponseTimeAbstract.indexOf(" ");
							MinResponseTimeAbstract = MinResponseTimeAbstract.substring(0, firstindex);

							Long MinResponseTimeAbstractlong = Long.parseLong(MinResponseTimeAbstract);
							Long MinResponseTime = MinResponseTimeAbstractlong / 1000;

							resultDC.append("Min Response Time=" + MinResponseTime + "\n");
						}

						else
						{
							resultDC.append("Min Response Time=" + "\n");
						}
						String MaxResponseTimeAbstract = ((String) Servletdata.get("request.maxTime"));
						if (MaxResponseTimeAbstract != null)
						{
							MaxResponseTimeAbstract = MaxResponseTimeAbstract.trim();
							firstindex = MaxResponseTimeAbstract.indexOf(" ");
							MaxResponseTimeAbstract = MaxResponseTimeAbstract.substring(0, firstindex);

							Long MaxResponseTimeAbstractlong = Long.parseLong(MaxResponseTimeAbstract);
							Long MaxResponseTime = MaxResponseTimeAbstractlong / 1000;
							System.out.println("MaxResponseTime" + MaxResponseTime);

							resultDC.append("Max Response Time=" + MaxResponseTime + "\n");
						}

						else
						{
							resultDC.append("Max Response Time=" + "\n");
						}

						String ActiveRequeststrim = ((String) Servletdata.get("request.active"));
						if (ActiveRequeststrim != null)
						{
							ActiveRequeststrim = ActiveRequeststrim.trim();
							firstindex = ActiveRequeststrim.indexOf(" ");

							String ActiveRequests = ActiveRequeststrim.substring(0, firstindex);

							resultDC.append("ActiveRequests=" + ActiveRequests + "\n");
						}

						else
						{
							resultDC.append("ActiveRequests=" + "\n");
						}

						String CompletedRequeststrim = ((String) Servletdata.get("request.completed"));
						if (CompletedRequeststrim != null)
						{
							String CompletedRequests = CompletedRequeststrim.trim();
							System.out.println("CompletedRequeststrim" + CompletedRequests);

							resultDC.append("CompletedRequests=" + CompletedRequests + "\n");
						}

						else
						{
							resultDC.append("CompletedRequests=" + "\n");
						}

						// With no process heap data the method returns here, before the process
						// table and the script_* status lines are appended.
						HashMap map = (HashMap) Servletdata.get("process");
						if (map == null)
						{
							return resultDC.toString();

						}

						// Resultant Hash Map

						resultDC.append("connectionsRate=0" + "\n");
						// Both rate lines are fixed at zero in this branch, matching the lines the
						// XML branch inserts.
						resultDC.append("completedRequestRate=0" + "\n");
						resultDC.append("<--table ProcessStats starts-->" + "\n");
						resultDC.append("ProcessName");
						resultDC.append("\t");
						resultDC.append("|");
						resultDC.append("HeapSize(in MB)");

						resultDC.append("\n");
						// Each heap value is cut at its first space and divided by 1000 with long
						// division, e.g. " 524288 x" gives 524.
						Set ProcessSet = map.keySet();
						Iterator itr = ProcessSet.iterator();
						while (itr.hasNext())
						{
							String ProcessName = (String) itr.next();
							String HeapSize = (String) map.get(ProcessName);
							HeapSize = HeapSize.trim();
							Long HeapSizeValue = Long.parseLong(HeapSize.substring(0, HeapSize.indexOf(" ")));
							HeapSizeValue = HeapSizeValue / 1000;
							resultDC.append(ProcessName);
							resultDC.append("\t");
							resultDC.append("|");
							resultDC.append(HeapSizeValue);
							resultDC.append("\n");

						}
						resultDC.append("<--table ProcessStats ends-->" + "\n");
					}

					else
					{

						// Must run before parsing, because startElement ignores elements whose
						// names are not in attributeNameinXML.
						attributesListInXML();
						SAXParserFactory factory = SAXParserFactory.newInstance();
						// do not resolve external entities or DTDs from the response
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						SAXParser sparser = factory.newSAXParser();
						in = new ByteArrayInputStream(rsp.getData());
						// The parse calls back into startElement, characters and endElement, which
						// append sections to resultDC.
						sparser.parse(in, this);
						// Second pass over the parsed output, split into lines before any
						// insertion. Insert positions come from indexOf, which finds the first
						// occurrence of that line's text in resultDC.
						String[] temp = resultDC.toString().split("\n");
						String tablename = "";
						
						for(int i = 0; i <temp.length-1; i++)
						{
							if(temp[i].contains("<--table"))
							{
								tablename = temp[i];
								
							}
							// A table row (containing "\t|") followed by a "key=value" line or
							// another table marker gets the current table's ends marker inserted
							// before that next line. Example: "<--table VirtualHost starts-->",
							// "a\t|b", "Connections=3" gains "<--table VirtualHost ends-->" before
							// "Connections=3".
							if((temp[i].contains("\t|") && temp[i+1].contains("="))||(temp[i].contains("\t|") && temp[i+1].contains("<--table")))
							{
								tablename = tablename.replace("starts", "ends");
								resultDC = resultDC.insert(resultDC.indexOf(temp[i+1]),tablename+"\n");
								// Clearing the name makes each table close once.
								tablename="";
							}

							// Where a non-"=" line is followed by a "=" line, connectionsRate=0
							// and completedRequestRate=0 are inserted before the first and second
							// "=" lines of that block.
							if(!temp[i].contains("=") && temp[i+1].contains("="))
							{
								resultDC = resultDC.insert(resultDC.indexOf(temp[i + 1]), "connectionsRate=0\n");
								resultDC = resultDC.insert(resultDC.indexOf(temp[i + 2]), "completedRequestRate=0\n");
							}
						}

						// A table still open at the end of the output gets its ends marker
						// appended last.
						if(tablename != "")
						{
							tablename = tablename.replace("starts", "ends");
							resultDC = resultDC.append(tablename.concat("\n"));
						}
					}

					// script_availability=0 goes with success here and with the 401 and 613
					// branches; the catch below uses 1 only for host, connection and protocol
					// failures.
					resultDC.append("script_availability=0\n");
					resultDC.append("script_message=am.datacollection.success\n");
					resultDC.append("script_code=information\n");
				
					resultDC.append("custom_dc_error_message=am.datacollection.success\n");
					resultDC.append("custom_dc_error_code=information\n");
					return resultDC.toString();
				}
				else if (rsp.getStatusCode() == 401)
				{
					resultDC.append("script_availability=0\n");
					resultDC.append("script_code=error\n");
					resultDC.append("custom_dc_error_code=error\n");
					
					String error = FormatUtil.getString("am.webclient.ebs.errmsg.authentication.fail",
							new String[] { url, dmsName });
					resultDC.append("script_message=" + error + "\n");
					resultDC.append("custom_dc_error_message=" + error + "\n");
					return resultDC.toString();
				}
				else if (rsp.getStatusCode() == 613)
				{
					// A 613 status is reported with the read-timeout message key.
					resultDC.append("script_availability=0\n");
					resultDC.append("script_code=error\n");
					resultDC.append("custom_dc_error_code=error\n");
					String error = FormatUtil.getString("am.webclient.ebs.errmsg.read.timeout",
							new String[] { url, dmsName });
					resultDC.append("script_message=" + error + "\n");
					resultDC.append("custom_dc_error_message=" + error + "\n");
					return resultDC.toString();
				}
				
			}

			catch (Exception exc)
			{

				exc.printStackTrace();

				resultDC.append("script_code=error\n");
				resultDC.append("custom_dc_error_code=error\n");


				// As in CheckAuthentication, NoRouteToHostException and ConnectException must be
				// tested before their superclass SocketException. ParserConfigurationException and
				// SAXException can only come from the XML branch.
				if (exc instanceof UnknownHostException)
				{
					resultDC.append("script_availability=1\n");
					String error = FormatUtil.getString("am.webclient.OracleEBS.errmsg.hostunavailable",
							new String[] { url, dmsName });
					resultDC.append("script_message=" + error + "\n");
					resultDC.append("custom_dc_error_message=" + error + "\n");
				}
				else if (exc instanceof NoRouteToHostException)
				{
					resultDC.append("script_availability=1\n");
					resultDC.append("script_message=" + FormatUtil.getString("am.webclient.OracleEBS.errmsg.unreachablehost") + "\n");
					resultDC.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.OracleEBS.errmsg.unreachablehost") + "\n");
				}
				else if (exc instanceof InterruptedIOException)
				{
					resultDC.append("script_availability=0\n");
					resultDC.append("script_message=" + FormatUtil.getString("am.webclient.ebs.errmsg.ioconnection") + "\n");
					resultDC.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.ebs.errmsg.ioconnection") + "\n");
				}
				else if (exc instanceof ConnectException)
				{
					resultDC.append("script_availability=1\n");
					String error = FormatUtil.getString("am.webclient.ebs.errmsg.hostdetails.wrong", new String[] { url, dmsName });
					resultDC.append("script_message=" + error + "\n");
					resultDC.append("custom_dc_error_message=" + error + "\n");
				}
				else if (exc instanceof ParserConfigurationException)
				{
					resultDC.append("script_availability=0\n");
					resultDC.append("script_message=" + FormatUtil.getString("am.webclient.ebs.errmsg.XMLParseConfigException") + "\n");
					resultDC.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.ebs.errmsg.XMLParseConfigException") + "\n");
				}
				else if (exc instanceof SAXException)
				{
					resultDC.append("script_availability=0\n");
					resultDC.append("script_message=" + FormatUtil.getString("am.webclient.ebs.errmsg.SAXParserException") + "\n");
					resultDC.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.ebs.errmsg.SAXParserException") + "\n");
				}
				else if (exc instanceof ProtocolException)
				{
					resultDC.append("script_availability=1\n");
					resultDC.append("script_message=" + FormatUtil.getString("am.webclient.ebs.errmsg.authorization.bug") + "\n");
					resultDC.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.ebs.errmsg.authorization.bug") + "\n");
				}
				else if (exc instanceof SocketException)
				{
					resultDC.append("script_availability=0\n");
					resultDC.append("script_message=" + FormatUtil.getString("am.webclient.ebs.errmsg.network.unreach") + "\n");
					resultDC.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.ebs.errmsg.network.unreach") + "\n");
				}
				else
				{
					resultDC.append("script_availability=0\n");
					resultDC.append("script_message=" + exc.getMessage() + "\n");
					resultDC.append("custom_dc_error_message=" + exc.getLocalizedMessage() + "\n");
				}
				AMLog.debug("Exception occur : " + exc.getMessage());
			}finally {
				try {
				// Runs for every outcome of the request; a failure here is only printed.
				httpConnection.shutdown("default");
				}catch(Exception e) {
					e.printStackTrace();
				}
			}

			return resultDC.toString();

		}

	@Override
	public String callMain(Properties props)
	{
		
		// Entry point. It reads resourceid and Version, defaults a missing version to "r11", and
		// returns getData's text; if getData throws, the exception is printed and an empty string
		// is returned.
		String resourceid = props.getProperty("resourceid");

		version = props.getProperty("Version");
		AMLog.debug(" Oracle EBS DataCollection Started for resourceid==" + resourceid);
		if (version == null)
		{
			version = "r11";
		}
		String data = "";

		try
		{
			data = getData(props);
			AMLog.debug("data for resid "+" of OracleEBS "+version+" == "+resourceid + " is \n"+data);
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
		AMLog.debug(" Oracle EBS DataCollection ended for resourceid==" + resourceid);
		return data;
	}

	@Override
	public void startElement(String uri, String localName, String elementName, Attributes attributes)
	{
		// Decides which section and column the coming text belongs to, skipping elements whose
		// name attribute is not listed (for r12.0 the type attribute also counts). In r12.0 a noun
		// opens a section (process, virtual host or destination), and metric elements inside it
		// select a column. Request and connection metric elements outside a section become
		// standalone "x metrics" entries. In r12.2.0 a table opens a section, and its column
		// elements select a column after suffix stripping.
		String attrValue = attributes.getValue("name");
		if(version.equals("r12.0") && (attributeNameinXML.contains(attrValue) || attributeNameinXML.contains(attributes.getValue("type")))){
		if (elementName.equalsIgnoreCase("noun"))
		{
			// An r12.0 noun is a single row, so its cells start from an empty map.
			map.clear();
			if (attrValue.equalsIgnoreCase("ProcessInfo"))
			{
				attr = attrValue;
				flag = true;
			}
			else if(attributes.getValue("type").equalsIgnoreCase("ohs_virtualHost")){
				// The host name arrives as an attribute rather than as text, so it is stored
				// directly.
				map.put("name", attributes.getValue("name"));
				attr = "VHosts";
				flag = true;
			}else if(attrValue.contains("dest") && !attributes.getValue("type").equalsIgnoreCase("n/a")){
				flag = true;
				attr = "destination";
			}
			// attributesList looks the section up by attr, so attr must be set first.
			if(flag)
			attributesList();
		}

		else if (elementName.equalsIgnoreCase("metric") && flag)
		{
			// Cuts .value and .count names at the first dot, then removes any remaining dots:
			// "ErrReq.count" becomes "ErrReq" and "request.avg" becomes "requestavg".
			if (attrValue.contains(".value") || attrValue.contains(".count"))
			{
				attrValue = attrValue.substring(0, attrValue.indexOf('.'));
			}
			if(attrValue.contains(".")){
				attrValue = attrValue.replace(".", "");
			}
		if (attr != "" && attrlist.contains(attrValue))
		{
			// A name not in attrlist leaves index at -1, so its text is ignored.
			index = (byte) attrlist.indexOf(attrValue);
		}
	}
		else if (elementName.equalsIgnoreCase("metric")&& ( attrValue.equals("request.minTime") || attrValue.equals("request.maxTime") || attrValue.equals("request.avg")||attrValue.equals("request.active") ||  attrValue.equals("request.completed") || attrValue.equals("connection.active") || attrValue.equals("connection.completed")))
		{
			// index 1 only marks a pending value; characters and endElement take the key from
			// attr, e.g. "requestavg", not from attrlist.
			attrValue = attrValue.replace(".", "");
			attr = attrValue+" metrics";
			index = 1;
		
		}
	}
	else if(version.equals("r12.2.0") && attributeNameinXML.contains(attrValue)){
		
		 if (elementName.equalsIgnoreCase("table"))		   //to get the table name
		    {
			 // An r12.2.0 table holds many rows, so map is cleared only at table start and end,
			 // and each row overwrites the same keys.
			 map.clear();
				attr = attrValue; 
				attributesList();
				flag = true;
		    }

			else if (flag && elementName.equalsIgnoreCase("column"))    //if tablename exists in array and to get the column name
			{
				if(attr != "" ){
		  
			// Only the first matching rule applies. "Login_Blocked.percent" reaches the dot rule
			// and becomes "LoginBlockedpercent", and "cache_size" becomes "cachesize". ".active"
			// is stripped only in the thread-pool section, e.g. "idleThreads.active" gives
			// "idleThreads".
			if (attrValue.contains(".value"))
		    {
				attrValue=attrValue.replace(".value","");
		    }
		    else if (attrValue.contains(".count"))
		    {
		    	attrValue=attrValue.replace(".count",""); 
		    }
		    else if (attrValue.contains(".component"))
			{
		    	attrValue=attrValue.replace(".component","");
			}
		    //for thread_pool attribute exclusively
		    else if(attrValue.contains(".active") && attr.contains("weblogic_j2eeserver:thread_pool"))
		    {
		    	attrValue=attrValue.replace(".active","");
		    }
		    
		    else if (attrValue.contains("."))
	        {
	        	attrValue=attrValue.replace(".","").replace("_","");
	        }
		    else if (attrValue.contains("_"))
		    {
		    	attrValue=attrValue.replace("_","");
		    }
		   
		    
		    if (attrlist.contains(attrValue))
			{
				index = (byte) attrlist.indexOf(attrValue);
			}
		    
			}
		   }
	}
			attrValue = "";
	}

	@Override
	public void characters(char[] ch, int begin, int length)
	{

		if ((flag || attr.contains("metrics")) && index >= 0)
		{
			String value = new String(ch, begin, length);

			boolean validValue = true;
			if (version.equals("r12.0"))
			{
				validValue = (!value.contains("-") && !value.trim().equals("") );
			}

			if (validValue && value != null)
			{

				if (value.contains("\n") || value.contains("application://"))
				{
					value = value.replace("\n", "");
					value = value.replace("application://", "");
				}

				if (!value.equalsIgnoreCase("\n") && index >= 0)
				{
					String key;
					if (!attr.contains("metrics"))
					{
						key = attrlist.get(index);
						if (key.contains("Process"))
						{
							// Removes digit runs, optionally joined by colons, e.g. "web2:15"
							// becomes "web".
							value = value.replaceAll("[0-9]*\\:*[0-9]", "");
						}
						else if (attr.contains("weblogic.management.runtime.ServerRuntimeMBean") && key.equals("ClusterRuntime"))
						{
							if (value.indexOf("Name=") > 0 && value.indexOf(",Type") > 0)
							{
								// Keeps the text between "Name=" and ",Type", e.g.
								// "x:Name=c1,Type=y" gives "c1"; both must appear after position
								// 0.
								value = value.substring(value.indexOf("Name=") + 5, value.indexOf(",Type"));
							}
						}
						else if (attr.contains("weblogic_cluster:response_by_app") && key.equals("Status"))
						{
							// Text containing a 0 reads Prepared, otherwise text containing a 1
							// reads Active; anything else is kept as is.
							if (value.contains("0"))
							{
								value = "Prepared";
							}
							else if (value.contains("1"))
							{
								value = "Active";
							}
						}
						else if (attr.contains("oracle_forms:application") && key.equals("Status"))
						{
							// Any status text without a 0 reads Up.
							if (value.contains("0"))
							{
								value = "Down";
							}
							else
							{
								value = "Up";
							}
						}
					}
					else
					{
						key = attr.substring(0, attr.indexOf(" metrics"));
					}

					map.put(key, value);

				}
				index = -1;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		
		// Closes cells, rows and sections. A cell that closes with index still set, meaning no
		// text was accepted, is stored as "-". A closing row (r12.2.0) or standalone metric
		// finishes a row. A closing noun or table finishes the section, writes it through
		// convertToFormat and resets all per-section state.
		if (flag || attr.contains("metrics"))
		{
			if (!qName.equalsIgnoreCase("noun") && !qName.equalsIgnoreCase("table"))
			{
				if (index != -1)
				{
					String key = null;
					if (!attr.contains("metrics"))
					{
						key = attrlist.get(index);
					}
					else
					{
						key = attr.substring(0, attr.indexOf(" metrics"));
					}
					map.put(key, "-");
					index = -1;
				}

				else if (qName.equalsIgnoreCase("row") || (qName.equalsIgnoreCase("metric") && attr.contains("metrics")))
				{
					String valueInMS = "";
					if (qName.equalsIgnoreCase("row"))
					{
						appendValues("CheckValue");
					}
					if (attr.equalsIgnoreCase("ohs:ohs_server") || attr.contains("metrics"))

					{
						// Times above zero are divided by 1000 as doubles, e.g. "2500" becomes
						// "2.5"; "-" and zero are left unchanged.
						if (map.containsKey("requestminTime") && !"-".equals(map.get("requestminTime")) && Double.parseDouble(map.get("requestminTime")) > 0)
						{
							valueInMS = "" + Double.parseDouble(map.get("requestminTime")) / 1000;
							map.put("requestminTime", valueInMS);
						}
						if (map.containsKey("requestmaxTime") && !"-".equals(map.get("requestmaxTime")) && Double.parseDouble(map.get("requestmaxTime")) > 0)
						{
							valueInMS = "" + Double.parseDouble(map.get("requestmaxTime")) / 1000;
							map.put("requestmaxTime", valueInMS);
						}
						if (map.containsKey("requestavg") && !"-".equals(map.get("requestavg")) && Double.parseDouble(map.get("requestavg")) > 0)
						{
							valueInMS = "" + Double.parseDouble(map.get("requestavg")) / 1000;
							map.put("requestavg", valueInMS);
						}
						if(qName.equalsIgnoreCase("row")) {
							// map.toString() gives "{a=1, b=2}". Dropping the braces and turning
							// ", " into newlines makes one "key=value" line per cell, kept
							// together as one tempArray entry.
							valueInMS = map.toString().replaceAll("[{}]", "");
							tempArray.add(valueInMS.replaceAll(", ", "\n")+"\n");
						}
						else if(qName.equalsIgnoreCase("metric")) {
							// getAttributeName swaps the single entry's key for its display name,
							// so the appended line reads e.g. "Average Response Time for
							// Processing Requests=2.5".
							getAttributeName();
							 resultDC.append(map.toString().replaceAll("[{}]", ""));
							 resultDC.append("\n");
							 
							 map.clear();
							 // Clearing attr ends the standalone metric, so later text is not
							 // stored under it.
							 attr="";
						}
						

					}
					else
					{
						// Virtual-host averages in r12.2.0 rows are divided by 1000 without the
						// positive-value test used above.
						if (attr.contains("ohs:ohs_virtualHost") && map.containsKey("requestavg") && !"-".equals(map.get("requestavg")))
						{
							valueInMS = "" + Double.parseDouble((map.get("requestavg"))) / 1000;
							map.put("requestavg",valueInMS);
						}
						// The row is copied to tempArray while map keeps its keys, so the next row
						// overwrites the same entries.
						appendValues("appendBuffer");
					}
				}
			}

			else
			{
				if (qName.equalsIgnoreCase("noun"))
				{
					
					
					// r12.0 virtual-host averages are divided by 1000 when the noun closes.
					if(attr.contains("VHosts") && map.containsKey("requestavg")) {
						String res = "" + Double.parseDouble(map.get("requestavg")) / 1000;
						map.put("requestavg", res);
					}

					// The single r12.0 row has its missing columns filled and is then copied to
					// tempArray before formatting.
					appendValues("CheckValue");
					appendValues("appendBuffer");
				}

				// Only sections that produced cells are written.
				if (tempArray.size() > 0)
				{
					convertToFormat();
				}

				map.clear();
				tempArray.clear();
				attrlist.clear();
				attr = "";
				flag = false;
			}

		}
	}

	/**
	 * CheckValue fills columns missing from map. Names with "Rate" after position 0 get "0", and
	 * others get "-". A "Primary k1 k2 ..." entry with at least two keys becomes PrimaryValue, the
	 * concatenation of those keys' values except "-". Example: "Primary ServerName name" with srv1
	 * and vh gives "srv1vh", while "Primary Name" adds nothing. appendBuffer copies map values,
	 * then a "\n" entry, to tempArray. Any other type writes tempArray to resultDC in rows of six
	 * entries.
	 */
	public void appendValues(String type)
	{
		int i = 0;
		if (type.equals("CheckValue"))
		{
			
			for (i = 0; i < attrlist.size(); i++)
			{
				if (!map.containsKey(attrlist.get(i)))
				{
					if(attrlist.get(i).indexOf("Rate") > 0){
						map.put(attrlist.get(i), "0");
					}
					else if(attrlist.get(i).indexOf("Primary") >= 0) {
						String [] primaryAttributes = attrlist.get(i).split(" ");
						String primaryKey = "";
						if(primaryAttributes.length > 2) {
							for(int j=1;j<primaryAttributes.length;j++) {
								if(map.get(primaryAttributes[j]) != "-") {
									primaryKey = primaryKey.concat(map.get(primaryAttributes[j]));
								}
								
							}
							map.remove(attrlist.get(i));
							map.put("PrimaryValue", primaryKey);
						}
					}
					else
					{
						map.put(attrlist.get(i), "-");
					}

				}

			}
		}

		else if(type.equals("appendBuffer"))
		{
			for (String value : map.values())
			{
				
					tempArray.add(value);
					
			}
			tempArray.add("\n");
		}
		else
		{
		
			StringBuffer temp = new StringBuffer();
			int count = 0;
			i = 0;
			// Runs one step past the end. When the length is a multiple of six, the step at i ==
			// size has count 6 and flushes the last row without reading. Example: five cells plus
			// "\n" build "h\t|512\t|p\t|s\t|hp\t|\n\t|", trimmed to "h\t|512\t|p\t|s\t|hp".
			while(i < tempArray.size()+1)
			{
				if(count != 6)
				{
					temp.append(tempArray.get(i).concat("\t|"));
				}
				else if(count==6)
				{	
					
					temp.replace(temp.lastIndexOf("\t|\n"), temp.length(), "");   
					// Rows that generateSummary marked "duplicate" are dropped.
					if(temp.indexOf("duplicate")>= 0) {
						temp.delete(0, temp.length()); 
						
					}else {
					resultDC.append(temp.append("\n"));
					temp.delete(0, temp.length());
					}
					
					count=0;
					if(i != tempArray.size())
					{
						temp.append(tempArray.get(i).concat("\t|"));	
					}
				}
				i++;
				count++;
					
			}
			
			
		}	
			
			
			
	}
		
		
		 
	
	 /**
	  * Writes the current section from tempArray into resultDC. For table sections, attr "name
	  * Table prefix" supplies the marker and header. The header is written only if that table's
	  * starts marker is absent, so later sections of the same table add only rows. Header names
	  * are prefix plus key, e.g. "VH" + "requestavg" gives "VHrequestavg", except for the renamed
	  * process columns. Process rows are merged through methodToSummaryData, and the
	  * server-runtime section adds a ClusterSummary table. Metric and ohs:ohs_server sections are
	  * written as renamed key=value lines.
	  */
	 private void convertToFormat()
	 {
		 int i = 0;
		 if(!attr.contains("metrics") && !attr.contains("ohs:ohs_server"))
		 {
			 
		 String[] temp = attr.split(" ");
		 if(resultDC.indexOf("<--table "+temp[1]+" starts-->")<0)
			//For storing Name Table details
			
			{
				resultDC.append("<--table "+temp[1]+" starts-->\n");	
		 for (String key : map.keySet())
		 {
			 if((temp[0].equals("ProcessInfo") && key.contains("host")) || (temp[0].equals("dms_cProcessInfo") && key.contains("PrimaryValue"))) {
				 key="ProcessName";
			 }
			 else if(((temp[0].equals("ProcessInfo") || temp[0].equals("dms_cProcessInfo")) && key.contains("heapSize"))){
					key="HeapSize(in MB)";
			 }
			 else if((temp[0].equals("VHosts") && key.contains("name"))){
					key="PrimaryValue";
			 }
			 
			 if((temp[0].equals("ProcessInfo") || temp[0].equals("dms_cProcessInfo")) && (key.contains("host") || key.contains("ProcessName") || key.contains("HeapSize(in MB)"))) {
				resultDC.append(key.concat("\t|")); 
			 }else {
			
			resultDC.append(temp[2].concat(key).concat("\t|"));
			 }
			
		 }		 
		 // Replaces the header's last "|" with a newline, so the header ends with a tab followed
		 // by a newline.
		 resultDC.replace(resultDC.lastIndexOf("\t|")+1, resultDC.length(), "\n");
			}
		 if(!temp[0].equals("dms_cProcessInfo")) {
			 for (i = 0; i < tempArray.size(); i++)
			 {
				resultDC.append(tempArray.get(i));
				// Cells are separated by "\t|"; at a "\n" entry the trailing "\t|\n" collapses to
				// "\n", ending the row.
				if(tempArray.get(i) != "\n")
				{
					resultDC.append("\t|");
				}
				else
				{
					resultDC.replace(resultDC.lastIndexOf("\t|"), resultDC.length(), "\n");					
				}					
			 } 
		}else {
			methodToSummaryData("PrimaryValue", "heapSize", 6, "Process");
			appendValues("ProcessValues");
		
		}

		 if(attr.contains("weblogic.management.runtime.ServerRuntimeMBean")) {
			resultDC.append("<--table ClusterSummary starts-->\nCluster\t|Running\t|Shutdown\t|Failed\n");
			methodToSummaryData("ClusterRuntime", "State", 4, "Cluster");
		
		 }

		 }
		 else
		 {
			 for (i = 0; i < tempArray.size(); i++)
			 { 
				// getAttributeName collapses tempArray into one entry with display names, so this
				// loop appends that entry once.
				getAttributeName();

				resultDC.append(tempArray.get(i)); 
			 }
		 }
	 }
	
	 public void methodToSummaryData(String keytoCheck,String valuetoCombine,int attrLen, String table)
	 {
		// Groups rows of attrLen entries by the keytoCheck column and passes each group once to
		// generateSummary; rows whose key is "-" are skipped. Each column is found from the first
		// tempArray cell equal to map's value for that key, since map still holds the last row.
		// Its position modulo attrLen gives the column, e.g. a match at 7 with attrLen 6 gives
		// column 1. visitedRows has one flag per whole row.
		int i = 0;
		boolean visitedRows[] = new boolean[tempArray.size()/attrLen];
		int valueIndex = tempArray.indexOf(map.get(valuetoCombine)) % attrLen;
		int primaryIndex = tempArray.indexOf(map.get(keytoCheck)) % attrLen;
	
		int j = primaryIndex;
		int k = valueIndex;


		for(i=0; i<visitedRows.length;i++)
		{
			
			if(!visitedRows[i] && !tempArray.get(j).equals("-"))
			{
				visitedRows = generateSummary(j,primaryIndex,visitedRows,k,attrLen,table);	
			}
			
			
			j = j + attrLen;
			k = k + attrLen;
		}
	 }

	 private boolean[] generateSummary(int currentIndex, int primaryIndex, boolean[] visitedRows,int valueIndex,int len,String table)
	 {
		 // Scans rows from currentIndex that share its key. For Cluster, each state is counted as
		 // running (RUNNING, STARTING, ADMIN, STANDBY, RESUMING, SUSPENDING, FORCE_SUSPENDING),
		 // shutdown (SHUTTING_DOWN, SHUTDOWN) or failed, and one summary row is appended.
		 // Otherwise the integer values of matching rows are summed into the first row's cell,
		 // which gets "-" when the sum is not positive. Later rows are marked "duplicate" for
		 // appendValues to drop, e.g. rows with 100 and 50 leave 150.
		 int i = 0;
		 int running = 0,failed = 0,shutdown = 0;
		 int index = valueIndex;
		
		
		 for(i=currentIndex;i<tempArray.size();i = i+len)
		 {
			  
			 if(tempArray.get(currentIndex).equals(tempArray.get(i)))
			 {
				
				 String attrValue = tempArray.get(valueIndex);
				 if(table.equals("Cluster"))
				 {
					 if(attrValue.equalsIgnoreCase("RUNNING") || attrValue.equalsIgnoreCase("STARTING") || attrValue.equalsIgnoreCase("ADMIN")
						|| attrValue.equalsIgnoreCase("STANDBY") ||attrValue.equalsIgnoreCase("RESUMING") || attrValue.equalsIgnoreCase("SUSPENDING")
						|| attrValue.equalsIgnoreCase("FORCE_SUSPENDING")) {
						 running++;
					 }
					 else if(attrValue.equalsIgnoreCase("SHUTTING_DOWN") || attrValue.equalsIgnoreCase("SHUTDOWN")) {
						 shutdown++;
					 }
					 else {
						 failed++;
					 }
				 }else {
				 if(!attrValue.equals("-"))
				 {
					running += Integer.parseInt(attrValue); 
					if(i!=currentIndex) {
						tempArray.set(i, "duplicate");
						tempArray.set(valueIndex, "-1");
					}
					 
				 }
			   }
				
				 // Row number from the key cell's position: (i - primaryIndex) / len.
				 visitedRows[(i-primaryIndex)/len]= true;
			 
			 }
			
			valueIndex += len;
		 }
		 
		
		  if(table.equals("Cluster") ) {  
			  resultDC.append(tempArray.get(currentIndex).concat("\t|"));
			  resultDC.append(running).append("\t|");
			  resultDC.append(shutdown).append("\t|");
			  resultDC.append(failed).append("\n");
		 }else if(running > 0){
			 tempArray.set(index, ""+running); 
			 
		 }else{
			 tempArray.set(index,"-"); 
		 }
		
		return visitedRows;		 
	 }	

	public void attributesList()  
	{
		// Loads attrlist for the section named by attr from the catalogue string below. A block
		// runs from the first occurrence of the name, on its own heading line, to "<name>last". It
		// lists the columns, then a " Table prefix" line and a "Primary ..." line. Example: for
		// "VHosts" the columns are name, requestactive, requestavg, requestcompleted,
		// requestcompletedRate and "Primary name", and attr becomes "VHosts VirtualHost VH". The
		// ohs:ohs_server block has no table line, so its attr stays unchanged.
		String attributes = null;

		attributes = "destination\nErrReq\nSucReq\nErrReqNonSess\nSucReqNonSess\nErrReqSess\nSucReqSess\nErrReqRate\nSucReqRate\nErrReqNonSessRate\nSucReqNonSessRate\nErrReqSessRate\nSucReqSessRate\nName\n ApplicationsRequest App\nPrimary Name\ndestinationlastVHosts\nname\nrequestactive\nrequestavg\nrequestcompleted\nrequestcompletedRate\n VirtualHost VH\nPrimary name\nVHostslastProcessInfo\nheapSize\nhost\npid\n ProcessStats dms\nPrimary host\nProcessInfolastohs:ohs_virtualHost\nServerName\nname\nrequestactive\nrequestavg\nrequestcompleted\nrequestcompletedRate\n VirtualHost VH\nPrimary ServerName name\nohs:ohs_virtualHostlastdms_cProcessInfo\nHost\nheapSize\nProcess\nServerName\n ProcessStats dms\nPrimary Host Process\ndms_cProcessInfolastohs:ohs_server\nrequestminTime\nrequestmaxTime\nrequestavg\nrequestactive\nconnectionactive\nrequestcompleted\nconnectioncompleted\nohs:ohs_serverlastopmn_component:ResourceUsage_by_component\nComponentName\nmemoryPercentage\ncpu\nServerName\n OpmnResourceUsage opmn\nPrimary ComponentName ServerName\nopmn_component:ResourceUsage_by_componentlastoracle_oaam:OAAM_Login_Metrics\nLoginBlockedpercent\nServerName\nLoginFailedpercent\nLoginSuccesspercent\n ServerLoginDetails oaam\nPrimary ServerName\noracle_oaam:OAAM_Login_Metricslastoracle_forms:aggr_FormsResourceUsage\nServerName\ninstname\ncpu\nmemoryPercent\nprivateMemInMB\n FormResourceUsage Res\nPrimary ServerName instname\noracle_forms:aggr_FormsResourceUsagelastoracle_forms:JVMResourceUsage\nServerName\njvmCpu\ntotalJvmMemInMB\n FormJVMUsage form\nPrimary ServerName\noracle_forms:JVMResourceUsagelastoracle_forms:application\nappName\ninstname\nStatus\nnumSessions\nprocess\nServerName\n FormApplications Forms\nPrimary appName ServerName\noracle_forms:applicationlastwebcache:timedPerHostStatsX\nServerName\nProcess\nAvgLatency\nRequest\nRequestFailure\nRequestRate\nRequestFailureRate\n webcacheRequest wc\nPrimary ServerName\nwebcache:timedPerHostStatsXlastwebcache:site_performance\nServerName\ncachesize\nhitrate\nrequestsdenied\nrequestsserved\nsitename\ninstancename\nrequestsdeniedRate\nrequestsservedRate\n WebcachePerformance wcPerf\nPrimary sitename instancename ServerName\nwebcache:site_performancelastweblogic_cluster:response_by_app\nappName\nclusterName\nStatus\nServerName\n ApplicationsResponse cluResp\nPrimary appName clusterName ServerName\nweblogic_cluster:response_by_applastweblogic_j2eeserver:jvm_threads\nServerName\ndaemonThreadCount\ndeadlockedThreadCount\nthreadCount\n JvmThreads jvm\nPrimary ServerName\nweblogic_j2eeserver:jvm_threadslastweblogic_j2eeserver:thread_pool\nServerName\nhoggedThreads\nidleThreads\npendingRequests\nstandbyThreads\ntotalThreads\n SelfTuningThreadPool pool\nPrimary ServerName\nweblogic_j2eeserver:thread_poollastweblogic.management.runtime.ServerRuntimeMBean\nServerName\nState\nClusterRuntime\n ServerState clus\nPrimary ServerName\nweblogic.management.runtime.ServerRuntimeMBeanlast";
		
		String temp[] = attributes.substring(attributes.indexOf(attr), attributes.indexOf(attr + "last")).split("\n");
		for (int i = 1; i < temp.length; i++)
		{
			attrlist.add(temp[i]);
		}
		if (!attr.contains("metrics") && !attr.contains("ohs:ohs_server"))
		{
			attr = attr.concat(attrlist.get(attrlist.size()-2));
			attrlist.remove(attrlist.size()-2);
		}

	}
	
	
	public void attributesListInXML()	
	{
		// Adds to attributeNameinXML the element names that startElement accepts for the current
		// version; entries are added on every call, not replaced. The literals separate entries
		// with a newline followed by a space, which the split removes. Other versions add nothing.
		String attrNames = "";
		if (version.equals("r12.0"))
		{
			attrNames = "ErrReq.count\n SucReq.count\n ErrReqNonSess.count\n SucReqNonSess.count\n ErrReqSess.count\n SucReqSess.count\n Name.value\n mod_oc4j_destination_metrics\n request.avg\n request.active\n request.completed\n ohs_virtualHost\n heapSize.value\n host.value\n pid.value\n ProcessInfo\n connection.active\n connection.completed\n request.maxTime\n request.minTime";
		}
		else if (version.equals("r12.2.0"))
		{
			attrNames = "ServerName\n name\n request.avg\n request.active\n request.completed\n ohs:ohs_virtualHost\n Host\n Process\n heapSize\n dms_cProcessInfo\n connection.active\n connection.completed\n request.maxTime\n request.minTime\n ohs:ohs_server\n ComponentName\n cpu.component\n memoryPercentage.component\n opmn_component:ResourceUsage_by_component\n Login_Blocked.percent\n Login_Failed.percent\n Login_Success.percent\n oracle_oaam:OAAM_Login_Metrics\n instname.value\n memoryPercent.component\n privateMemInMB\n oracle_forms:aggr_FormsResourceUsage\n jvmCpu.component\n totalJvmMemInMB\n oracle_forms:JVMResourceUsage\n appName\n Status\n numSessions\n process\n oracle_forms:application\n AvgLatency.value\n Request.value\n RequestFailure.value\n webcache:timedPerHostStatsX\n cache_size\n hit_rate\n requests_denied\n requests_served\n site_name\n instance_name\n webcache:site_performance\n clusterName\n weblogic_cluster:response_by_app\n daemonThreadCount.value\n deadlockedThreadCount.value\n threadCount.value\n weblogic_j2eeserver:jvm_threads\n hoggedThreads.active\n idleThreads.active\n pendingRequests.active\n standbyThreads.active\n totalThreads.active\n weblogic_j2eeserver:thread_pool\n State\n ClusterRuntime\n weblogic.management.runtime.ServerRuntimeMBean";
		}
		String[] temp = attrNames.split("\n ");
		Collections.addAll(attributeNameinXML, temp);

	}
	
	public void getAttributeName() 
	{
		// Renames raw metric keys to display names, e.g. requestavg to "Average Response Time for
		// Processing Requests". For r12.0 it splits the single map entry at "=", so
		// {requestavg=2.5} gives "{requestavg" and "2.5}". map is rebuilt from those halves, and
		// the braces vanish when endElement strips them. Otherwise it renames within the text of
		// tempArray up to the first "]" and leaves one entry with the brackets removed.
		String[] temp = null;
		if(version.equals("r12.0"))
		{
		temp = map.toString().split("=");
		}
		else
		{
		temp = tempArray.toString().split("]");
		}
		
	
		if(temp[0].contains("connectioncompleted"))
		{
			temp[0] = temp[0].replace("connectioncompleted", "Connections");
		}
		if(temp[0].contains("connectionactive"))
		{
			temp[0] = temp[0].replace("connectionactive", "Activeconnections");
		}
		if(temp[0].contains("requestavg"))
		{
			temp[0] = temp[0].replace("requestavg","Average Response Time for Processing Requests");
		}
		if(temp[0].contains("requestminTime"))
		{
			temp[0] = temp[0].replace("requestminTime","Min Response Time");
		}
		if(temp[0].contains("requestmaxTime"))
		{
			temp[0] = temp[0].replace("requestmaxTime","Max Response Time");
		}
		if(temp[0].contains("requestactive"))
		{
			temp[0] = temp[0].replace("requestactive", "ActiveRequests");
		}
		if(temp[0].contains("requestcompleted"))
		{
			temp[0] = temp[0].replace("requestcompleted", "CompletedRequests");
		}
		
		if (version.equals("r12.2.0"))
		{
			tempArray.clear();
			temp[0] = temp[0].replace("[", "");
			temp[0] = temp[0].replace("]", "");
			tempArray.add(temp[0]);
		}
		else
		{
			map.clear();
			map.put(temp[0], temp[1]);
		}
	}
}
