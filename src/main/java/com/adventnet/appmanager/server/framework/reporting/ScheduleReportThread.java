/*
 * Runs one saved report schedule on its own thread. It reads the schedule's rows from the
 * database, fetches each report over HTTP from the local web server, saves it in a timestamped
 * folder under Reports, and mails the results. getDataToSchedule turns the joined schedule,
 * action, mail and mapping tables into positional row lists, and generateReport reads them back by
 * index, so both must agree on slot order. After the fetch loop, generateReport optionally
 * encrypts the PDFs, sends one mail built from the shared HTML template, and maps the last HTTP
 * status or exception to a message key stored on the schedule row. The responsecode and reason
 * fields carry that outcome from the loop to the final update.
 */
package com.adventnet.appmanager.server.framework.reporting;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.SmtpMailer;
import com.adventnet.appmanager.jreport.JReportUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.comm.CommDBUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.appmanager.util.SSORestClient;
import com.adventnet.appmanager.util.SmtpEMailer;
import com.calvodex.appmanager.util.AttachmentSecurityUtil;
import com.calvodex.appmanager.util.EncryptPDF;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.table.DefaultTableModel;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * Each instance serves one schedule id. The instance fields responsecode and reason are written
 * during a run and read at its end, so one instance holds the state of one run.
 */
public class ScheduleReportThread  extends Thread {
	/**
	 * Only stores the id. Nothing is read from the database until run calls generateReport.
	 */
	public ScheduleReportThread(String sid) {
		scheduleid = sid;
	}

	 /**
	  * Does no work when the user type is unset or equals "F". Otherwise it times generateReport
	  * and logs the elapsed milliseconds. The log line is written even when generation failed,
	  * because generateReport catches its own exceptions.
	  */
	 public void run() {
		 if(Constants.getUserType() == null || Constants.getUserType().equals("F")) {
			 return;
		 }
		 long start = System.currentTimeMillis();
		 generateReport();
		 long timetaken = System.currentTimeMillis()-start;
		 Constants.logDiagnosticInfo(new Date() + " Schedule Report for id " + scheduleid + " TimeTaken " + timetaken + " ms");
	 }

	 /**
	  * Charset names that getCharSet will accept, matched in their given, lower or upper case
	  * form. While the list is empty, getCharSet returns null for every content type.
	  */
	 ArrayList availablecharsets = new ArrayList();
	 public ArrayList scheduleids = new ArrayList();
	 /**
	  * Outcome text stored in the COMMENTS column at the end of generateReport. The status mapping
	  * and the exception handlers overwrite it with a message key. It keeps this starting value
	  * only when none of them assigns it.
	  */
	 public String reason = FormatUtil.getString("am.webclient.urlavailability.hostunavailablereason.text");
	 /**
	  * Last HTTP status seen while fetching. It starts at 200, so a run that fetches nothing is
	  * recorded with the success key.
	  */
	 public int responsecode = 200;
	 /**
	  * Copied into slot 14 of every row by getDataToSchedule. generateReport reads it back as the
	  * month part of the folder name, the publish link and the generated-at text.
	  */
	 public String currentmonth;
	 private  String scheduleid;
	 /**
	 * html mail template
	 */
	 private static String htmlMailTpl="";
	    static {
	        // Read once when the class loads, so later edits to the template file are not seen by
	        // running code. If reading fails, the template is the literal text returned by
	        // getHTMLMailTpl.
	        htmlMailTpl=getHTMLMailTpl();
	    }
	    /**
	     * Static, so every instance shares the value written last. It is refreshed at the start of
	     * generateReport when Constants.isIt360 is set.
	     */
	    private static String loginTicket=null;

     /**
      * Runs the whole schedule: one fetch per row from getDataToSchedule, then one mail covering
      * all saved files, then one status update. Per-row values such as from, to, sub, repgen,
      * speriod, rtype and periodfordisplay are reassigned on each pass, so the mail after the loop
      * uses those of the last row. Exceptions that escape the loop are turned into a reason key by
      * the catch blocks at the end. A downtime summary row returns early after writing its own
      * status.
      */
     public void generateReport() {
		try {
			String host = "localhost";
			String port =System.getProperty("webserver.port"); 
			String reportmethod = null;
			String reportperiod = null;
			String brule        = null;
			String actid        = null;
			String attribute    = null;
			String repgen       = null;
			String repdel  = "pdf";
			String from         = null;
			String to           = null;
			String sub          = "";
			String msg          = null;
			String rgroup       = null;
			String sname	    = null;
			String thismonth    = null;
			String rtype	    = null;
			String extension    = "pdf";
			String Root_Dir     = System.getProperty("webnms.rootdir");
			// Everything before the first "working" in the root dir is taken as the work dir. For
			// a root of "/opt/app/working", reports go under "/opt/app//Reports/". If the root has
			// no "working", split returns the whole string, so the root itself is used.
			String[] dirs = Root_Dir.split("working");
			String Work_Dir     = dirs[0];
			String growthTrend = "";
            String cpReport = null;
            String cpReportMethod = null;
            String cpresId = null;
            String cpresType = null;

			String protocol = "http";
			boolean isHTTPS = false;
			// A web server port of "0", or the secured-connection flag, switches every URL below
			// to https on the ssl.port property. isHTTPS also makes the mail body rewrite http: to
			// https: at the end.
			if(port.equals("0")||(AMAutomaticPortChanger.useSecuredConForScheduledReports)){
				isHTTPS = true;
				protocol = "https";
				port = System.getProperty("ssl.port");
			}
			// The ticket refreshed here sits in the static field. The per-request ticket further
			// down is fetched separately.
			if(Constants.isIt360){
				loginTicket=EnterpriseUtil.getLoginUserTicket(false);
			}

			// Maps built-in attribute keys to the localized label that replaces the leading word
			// "Attribute" in the report type name. Attributes not in this map are treated as
			// numeric attribute ids and looked up in AM_ATTRIBUTES instead.
			Hashtable attribNames = new Hashtable();
			attribNames.put("responseTime",FormatUtil.getString("Response Time"));			
			attribNames.put("jvm",FormatUtil.getString("JVM Details"));
			attribNames.put("jdbc",FormatUtil.getString("am.webclient.jboss.jdbcconnectionpool.text"));
			attribNames.put("thread",FormatUtil.getString("Thread Details"));
			attribNames.put("session",FormatUtil.getString("HTTP Session"));
			attribNames.put("throughput",FormatUtil.getString("Request Throughput"));
			attribNames.put("webappthroughput",FormatUtil.getString("Web Application Throughput"));
			attribNames.put("connectionTime",FormatUtil.getString("Connection Time"));
			attribNames.put("buffer",FormatUtil.getString("Buffer Hit Ratio"));
			attribNames.put("cache",FormatUtil.getString("Cache Hit Ratio"));
			attribNames.put("cpuid",FormatUtil.getString("CPU Usage"));
			attribNames.put("mem",FormatUtil.getString("Memory Usage"));
			attribNames.put("disk",FormatUtil.getString("Disk Usage"));
			attribNames.put("operationExecutionTime",FormatUtil.getString("am.reporttab.shortname.operationexecutiontime.text"));
			attribNames.put("jdkcpuid",FormatUtil.getString("Java Runtime-CPU Usage"));
			attribNames.put("memmb",FormatUtil.getString("Java Runtime-Memory Usage"));
			attribNames.put("sapcpu",FormatUtil.getString("am.schreporting.sap.cpuusage"));
			attribNames.put("sapmemory",FormatUtil.getString("am.schreporting.sap.memusage"));
			attribNames.put("sapdisk",FormatUtil.getString("am.schreporting.sap.diskusage"));
			attribNames.put("sappagein",FormatUtil.getString("am.schreporting.sap.pagein"));
			attribNames.put("sappageout",FormatUtil.getString("am.schreporting.sap.pageout"));
			attribNames.put("sutilization",FormatUtil.getString("am.schreporting.sap.spoolusage"));
			attribNames.put("butilization",FormatUtil.getString("am.schreporting.sap.bgusage"));
			attribNames.put("sapferestime",FormatUtil.getString("am.schreporting.sap.frontendresptime"));
			attribNames.put("sapenqreq",FormatUtil.getString("am.schreporting.sap.enquerequest"));

			// The clock is read once, so all rows of the run share one folder timestamp. The month
			// comes from row slot 14, not from this calendar.
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			ArrayList linklist = new ArrayList();
			String dirname = null;
			String response= "";
			String absolutepath = null;
			String pdfname = null;
			String repname=null;
			String periodfordisplay = null;
			String currenttime = null;
			String speriod = null;
			String forecastType = null;
			// Shared template with ~marker~ placeholders that are filled in after the loop.
			String htmlmess = getHTMLMailTemplate();
			ArrayList filelist = new ArrayList();
			// Empty or null results skip the loop. The run then goes straight to mailing with no
			// files, and the status stays at success.
			ArrayList values = getDataToSchedule(scheduleid);
			String genreporttype="pdf";
		 	String pageid="-1";
            String cpAttribute=null, cpReportName = null;

			if(values != null && values.size() != 0){
            for (int i = 0; i < values.size(); i++) {
                // Slot order follows getDataToSchedule: 0 schedule id, 1 name, 2 period, 3 group,
                // 4 method, 5 attribute, 6 resource type, 7 resource or page id, 8 action id, 9
                // generation mode, 10-13 mail fields, 14 month, 15 attribute file name, 16 display
                // name, 17 attribute name, 18 report type, 19 schedule period, 20 title, 21
                // business rule, 22 delivery format.
                ArrayList data = (ArrayList)values.get(i);
                sname = (String)data.get(1);
                reportperiod =(String)data.get(2);
                rgroup = (String)(data.get(3));
                reportmethod = (String)(data.get(4));
                attribute = (String)(data.get(5));
                // Strips one trailing comma, so a stored list such as "12,34," becomes "12,34"
                // before it reaches URLs and id lookups.
                if(attribute.endsWith(",")){
	            	attribute = attribute.substring(0,attribute.length()-1);
                }
                actid = (String)(data.get(8));
                repgen = (String)(data.get(9));
                from = (String)(data.get(10));
                to = (String)(data.get(11));
                sub = (String)(data.get(12));
                msg = (String)(data.get(13));
                thismonth = (String)(data.get(14));
                pdfname = (String)(data.get(15));
                // The mail subject is replaced by the schedule name, so the action's subject from
                // slot 12 is not used.
                sub = sname;
                repname=(String)data.get(20);
                // Slots 23 and 24 are read only for forecast rows. Dashboard rows end at slot 22.
                if("generateForecastReport".equals(reportmethod)) {
                	growthTrend = (String)(data.get(23));
                	forecastType = (String)(data.get(24));
                }
                FormatUtil.findReplace(pdfname," ","_");
                String resourcetype = (String)(data.get(6));
                String haid = (String)(data.get(7));
                String fname        = (String)(data.get(16)); 
                String hid = "false";
                String getpdf ="false";
                String resID = haid;

                // Monitor group schedules whose attribute is none of the listed built-in report
                // kinds are treated as performance attribute reports. hid marks the group view.
                // Unless the row is a forecast, the method is forced to generateAttributeReport
                // and getpdf is set.
                if (rgroup != null &&  rgroup.equals("monitorgroup") && (attribute != null &&  !attribute.equals("responseTime") && !attribute.equals("thresholdconfscv") && !attribute.equals("availability") && !attribute.equals("health") && !attribute.equals("event") && !attribute.equals("hasnapshot") && !attribute.equals("hasnapshotHost") && !attribute.equals("availabilitysnapshot") && !attribute.equals("weeklyoutage") && !attribute.equals("availabilitytrend") && !attribute.equals("availabilitytrenddowntime") && !attribute.equals("glancereport") && !resourcetype.equals("downtimeSummary")&& !"dbusers".equals(attribute)) ) {
                    hid = "true";
                    if(!reportmethod.equals("generateForecastReport")){
	                    reportmethod = "generateAttributeReport";
	                    getpdf ="true";
                    }
                }
                // At-a-glance reports on a single monitor drop the group id, so the URL later
                // carries the text haid=null.
                if(rgroup != null &&  rgroup.equals("monitor") && (attribute != null && (attribute.equals("glancereport") || attribute.equals("eumGlancereport")))){
                	haid = null;
                }
                String reponame = null;
		        // Four names that contain slashes get fixed replacements. Other names have their
		        // spaces turned into underscores. The special-character pass then runs on every
		        // name, but dashboards are reset afterwards to the space-only replacement.
		        if ("HP-UX / Tru64".equals(fname)) {
		            reponame = "HP-UX_Tru64";
		        }
		        else if ("FreeBSD / OpenBSD".equals(fname)) {
		            reponame = "FreeBSD_OpenBSD";
		        }
		        else if ("AS400/iSeries".equals(fname)) {
		            reponame = "AS400_iSeries";
		        }
		        else if ("VMWare ESX/ESXi".equals(fname)) {
		            reponame = "VMWare_ESX_ESXi";
		        }
		        else {
		            reponame = FormatUtil.findReplace(fname," ","_");
		        }
		        reponame = FormatUtil.replaceSpecialCharactersWith(reponame,"_");
		        if("generateDashboardReport".equals(reportmethod)) {
		        	reponame = FormatUtil.findReplace(fname," ","_");
		        }
                String attname       = (String)(data.get(17));
                rtype	    = (String)(data.get(18));

				// A report type starting with "Attribute" gets that word replaced by the attribute
				// label. For example, "Attribute Report" with attribute "cpuid" becomes the
				// localized CPU Usage label followed by " Report".
				if(rtype.startsWith("Attribute")) {
					if(attribNames.containsKey(attribute)) {  
						rtype = rtype.replaceFirst("Attribute", (String)attribNames.get(attribute));	
				}else{
						// toIdList returns null unless every comma part parses as a long, so the
						// query runs only on a purely numeric list. Only the first display name
						// returned is used.
						String attributeIds = toIdList(attribute);
						String attDispNamQuery = "select DISPLAYNAME from AM_ATTRIBUTES where ATTRIBUTEID in ("+attributeIds+")";
						AMConnectionPool.getInstance();
                        ResultSet rs=null;
                        try {
                            if(attributeIds != null) {
                                rs = AMConnectionPool.executeQueryStmt(attDispNamQuery);
                            }
                            if(rs != null && rs.next())
                            {
                                rtype = rtype.replaceFirst("Attribute", FormatUtil.getString(rs.getString("DISPLAYNAME")));
                            }
						}
						catch(Exception ee){
                            ee.printStackTrace();
                        }
                        finally {

                            if(rs != null)
                                AMConnectionPool.closeStatement(rs);
                        }

					}
				}
				speriod = (String)	(data.get(19));
                brule = (String)(data.get(21));
                repdel = (String)data.get(22);
                // Dashboard rows hold the page id in slot 7, and it becomes the pageid parameter
                // of the dashboard URL.
                if ("dashboard".equals(attribute)) {
                	pageid = haid;
                }
				// A period that is not day, week or month must be numeric. Otherwise
				// Integer.parseInt throws, and the run ends in the outer catch with the generic
				// exception reason.
				periodfordisplay  = getValueForPeriodForPDF(reportperiod); 
				// Hour and minute are zero-padded for the mail text, so 9:07 shows as "09:07". The
				// folder name below uses them unpadded as "9_7". The publish link after the loop
				// rebuilds the folder name the same unpadded way.
				currenttime = day+"-"+thismonth+"-"+year+"_"+(hour<10?"0"+hour:hour)+":"+(min<10?"0"+min:min);
				dirname = FormatUtil.replaceSpecialCharactersWith(sname,"_")+"_"+year+"-"+thismonth+"-"+day+"_"+hour+"_" +min;
				absolutepath = Work_Dir+"/Reports/"+dirname;
				// mkdir creates only the last folder, so Work_Dir/Reports must already exist. A
				// folder made by an earlier row in the same minute is reused.
				if(new File(absolutepath).exists()){
					System.out.println("*******the dir exists*********"+absolutepath);
				}
                else
				{
					new File(absolutepath).mkdir();
				}

                // Probes the local help page first. A status of 502, 404 or -1 (no answer)
                // switches host to the configured app host name, and that switch stays in place
                // for the remaining rows.
                int rescode = 200;
                try {
                    rescode = getReponseCode(host, port);
                    if(rescode != 200 && (rescode==502 || rescode == 404 || rescode == -1)){
                    	host =Constants.getAppHostName();
                    }
                } catch (UnknownHostException ue) {
                    host =Constants.getAppHostName();
                }
                // The agent header value and password are read from Constants. SSO mode below
                // replaces the password.
                String headerval = Constants.RY;
                String pwd = Constants.RPWD;
                
                // For outage and trend reports, the report period is sent as the interval and
                // attribute parameters.
                if("weeklyoutage".equals(attribute) || "availabilitytrend".equals(attribute) || "availabilitytrenddowntime".equals(attribute)){
                	attribute = reportperiod;
                }
                // Capacity rows store "id#type" as the resource id and "capacityplanning#X#Y#Z" as
                // the attribute. With those tokens, cpReport becomes "XMonitorsY", cpReportMethod
                // becomes "generateXMonitors", cpAttribute becomes Z, and the attribute becomes
                // "all". Spaces in the type become %20. Too few tokens throw
                // NoSuchElementException into the outer catch.
                if("generateUnderSizedMonitors".equals(reportmethod)){
                	StringTokenizer st = new StringTokenizer(resID,"#");
                	cpresId = st.nextToken();
                	cpresType = st.nextToken(); 
                	cpresType = cpresType.replaceAll(" ","%20");

                	st = new StringTokenizer(attribute,"#");
                	if((st.nextToken()).equalsIgnoreCase("capacityplanning")){
	                	attribute = "all";
	                	cpReportMethod = st.nextToken(); 
	                	cpReportName = st.nextToken();
	                	cpReport = cpReportMethod+"Monitors"+cpReportName;
	                	cpReportMethod = "generate"+cpReportMethod+"Monitors";
	                	cpAttribute = st.nextToken();
                	}
                }

				// The delivery format sets both the reporttype parameter and the file extension.
				// Any value other than excel or csv is treated as pdf.
				if("excel".equals(repdel)){
					genreporttype="excel";
					extension = "xls";
				}else if("csv".equals(repdel)){
					genreporttype="csv";
					extension = "csv";
				}else{
				    genreporttype="pdf";
				    extension = "pdf";
				}
				String ticket = "";
				AMLog.debug("*******ScheduleReportThread REPORT resourcetype =====>"+resourcetype);
				String scheduleIdStr = "";
				// The schedule id is sent with the request only in the MSP edition.
				if(EnterpriseUtil.isIt360MSPEdition()) {
				    scheduleIdStr = "&scheduleid="+scheduleid;
				}
               // Default showReports URL. The method-specific branches below replace it entirely.
               // generateAttributeReport and any method that matches no branch keep this URL as
               // built.
               String reporturl=protocol+"://" + host + ":" + port+ "/showReports.do?actionMethod=" + reportmethod + "&period=" + reportperiod + "&businessPeriod=" + brule + "&numberOfRows=-1&Report=true&reporttype=" + genreporttype +"&PRINTER_FRIENDLY=false"+"&haid="+haid+"&resid="+resID+"&resourceid="+resID+"&resourceType="+URLEncoder.encode(resourcetype)+"&interval="+attribute+"&attribute="+attribute+"&attributeName="+attname+"&pdfAttributeName="+attribute+"&hid="+hid+"&getpdf="+getpdf+"&isschedule=true"+scheduleIdStr;
               // With SSO on, the base comes from the CASClientUrl property, falling back to the
               // same protocol, host and port when the property is missing.
               if(AMAutomaticPortChanger.isSsoEnabled()){
                String casclienthostport = System.getProperty("CASClientUrl",(protocol + "://"+host+":"+port));
                reporturl = casclienthostport + "/showReports.do?actionMethod=" + reportmethod + "&period=" + reportperiod + "&businessPeriod=" + brule +  "&numberOfRows=-1&Report=true&reporttype=" + genreporttype + "&PRINTER_FRIENDLY=false" + "&haid=" + haid + "&resid=" + resID + "&resourceid=" + resID + "&resourceType=" + URLEncoder.encode(resourcetype) + "&interval=" + attribute + "&attribute=" + attribute + "&attributeName=" + attname + "&pdfAttributeName=" + attribute + "&hid=" + hid + "&getpdf=" + getpdf + "&isschedule=true"+scheduleIdStr;
               }
			   // Availability reports go to the business view action. The allserver and slaserver
			   // groups switch to the system availability method, and slaba or slaserver set
			   // sla=true. Slot 0, the schedule id, is sent as sid.
			   if("generateApplicationAvailablity".equals(reportmethod)) {
                    String sla="false";
                    if("allserver".equals(rgroup) || "slaserver".equals(rgroup)){
                        reportmethod="generateSystemAvailablity";
                    }
                    if("slaba".equals(rgroup) || "slaserver".equals(rgroup)){
                        sla="true";
                    }
                    
                    reporturl = new StringBuilder(protocol).append("://").append(host).append(":").append(port).toString();
                    
					// Unlike the default URL, these branches use the CAS base only when SSO is on
					// and the adminConnected property equals "true" in any case.
					if(AMAutomaticPortChanger.isSsoEnabled() && "true".equalsIgnoreCase(System.getProperty("adminConnected"))) {
						reporturl = System.getProperty("CASClientUrl",(protocol + "://"+host+":"+port));
					}
                    
                    reporturl = new StringBuilder(reporturl).append("/showBussiness.do?method=").append(reportmethod)
                            .append("&sla=").append(sla).append("&period=").append(reportperiod).append("&Report=true")
                            .append("&reportType=").append(genreporttype).append("&PRINTER_FRIENDLY=false").append("&sid=")
                            .append((String) data.get(0)).append("&fromSchedule=true").append("&isschedule=true").toString();
                }
                else if("generateForecastReport".equals(reportmethod)){
                    reporturl = new StringBuilder(protocol).append("://").append(host).append(":").append(port).toString();
                    
					if(AMAutomaticPortChanger.isSsoEnabled() && "true".equalsIgnoreCase(System.getProperty("adminConnected"))) {
						reporturl = System.getProperty("CASClientUrl",(protocol + "://"+host+":"+port));
					}
					
                    // Sends the attribute id from slot 5, the growth trend and forecast type from
                    // slots 23 and 24, and hid as the monitor group flag.
                    reporturl = new StringBuilder(reporturl).append("/forecastReport.do?actionMethod=")
                            .append(reportmethod).append("&period=").append(reportperiod).append("&numberOfRows=-1")
                            .append("&reporttype=").append(genreporttype).append("&attributeid=").append(attribute).append("&growthtrend=")
                            .append(growthTrend).append("&mgreport=").append(hid).append("&haid=").append(haid)
                            .append("&scheduleforecasttype=").append(forecastType).append("&isschedule=true").toString();
                }
                else if ("generateDashboardReport".equals(reportmethod)) {
                	
                    reporturl = new StringBuilder(protocol).append("://").append(host).append(":").append(port).toString();
                    
					if(AMAutomaticPortChanger.isSsoEnabled() && "true".equalsIgnoreCase(System.getProperty("adminConnected"))) {
						reporturl = System.getProperty("CASClientUrl",(protocol + "://"+host+":"+port));
					}
					
                    // The dashboard request carries only the method and page id. Period, format
                    // and schedule flags are not sent.
                    reporturl = new StringBuilder(reporturl).append("/showReports.do?actionMethod=")
                            .append(reportmethod).append("&pageid=").append(pageid).toString();
                	
                }else if("createThresholdConfCSV".equals(reportmethod)){
					reporturl=new StringBuilder(protocol).append("://").append(host).append(":").append(port).toString();
					// The folder name goes to the server as dirName. The response body is later
					// taken as the name of a file inside that folder, so no file is written here
					// for this method.
					reporturl= new StringBuilder(reporturl).append("/createThresholdCSV.do?method=").append(reportmethod)
					               .append("&resourceid=").append(resID).append("&dirName=").append(dirname)
					               .append("&isSchedule=true").append("&ntg=ntg").toString();
					// Group values containing "nogroup" or "nothreshold" add the uncategorized and
					// unassociated monitor flags. Both flags can appear together.
					if(rgroup.contains("nogroup")) {
						 reporturl= new StringBuilder( reporturl).append("&unCatMonitors=").append("true").toString();
						}
					if(rgroup.contains("nothreshold")) {
					 reporturl= new StringBuilder( reporturl).append("&unAssociatedMonitors=").append("true").toString();
					}
                    reporturl= new StringBuilder( reporturl).append("&isSchedule=true").append("&ntg=ntg").toString();
				}else if("generateUnderSizedMonitors".equals(reportmethod)){
                    reporturl = new StringBuilder(protocol).append("://")
                                                            .append(host).append(":").append(port).toString();
                    // Group label shown in the capacity report: a fixed quoted placeholder for
                    // "nomgs", the localized all-groups text for "all", or otherwise the
                    // URL-encoded display name of the group id.
                    String mondayCapacity = "&mondaycapacity=";
                    if("nomgs".equalsIgnoreCase(cpresId)){
                    	mondayCapacity+= "%27Select%20Monitor%20Group%27";
                    }else if("all".equalsIgnoreCase(cpresId)) {
                        mondayCapacity +=URLEncoder.encode(FormatUtil.getString("am.webclient.schedulereport.allmonitorgroups.text"));
                    }else{
                    	String haidDisplayName = DBUtil.getDisplaynameforResourceID(cpresId);
                        mondayCapacity +=URLEncoder.encode(haidDisplayName);
                    }

                    reporturl = new StringBuilder(reporturl).append("/showCustomReports.do?actionMethod=generateUnderSizedMonitors&period=")
							.append(reportperiod)
							.append("&Report=true&resourceType=")
							.append(cpresType)
							.append("&attribute=")
							.append(cpAttribute)
							.append("&report=")
							.append(cpReport)
							.append("&reportmethod=")
							.append(cpReportMethod)
							.append("&reporttype=pdf")
							.append("&haid=")
							.append(cpresId)
							.append(mondayCapacity)
							.append("&customfield=false")
							.append("&ntg=ntg").toString();
                    // Capacity file names use the report name token with %20 and slashes removed,
                    // e.g. "Top%20CPU" gives "CAPACITY_PLANNING_TopCPU".
                    reponame= "CAPACITY_PLANNING_"+cpReportName;
                    reponame= reponame.replaceAll("%20","");
                    reponame = reponame.replaceAll("/","");


                }
				else if("generateMSSQLPerformanceReport".equals(reportmethod)){
	        		// Period "0" means the polled values view and is sent as "polledValues". Any
	        		// other value N is shown as the top N rows and passed as topqrycnt.
	        		if("0".equals(reportperiod)){
	        			periodfordisplay = FormatUtil.getString("am.webclient.common.toppolledvalues.text");
	        			reportperiod ="polledValues";
	        		}
	        		else{
	        			periodfordisplay = new StringBuffer(FormatUtil.getString("am.reporttab.heading.toprows.text", new String[]{reportperiod})).append(" ").append(FormatUtil.getString("Values")).toString();


	        		}
	        		String dbnameforperf ="All";
	        		// An attribute in the form "kind&db" is split into the query kind and the
	        		// database name. Without '&', the database stays "All".
	        		if(attribute.indexOf("&")!= -1) {
						String[] tempArray = attribute.split("&");
						if(tempArray.length > 0 ){
							attribute=tempArray[0];
							dbnameforperf =tempArray[1];
						}
					}
	        		reporturl=protocol+"://"+host+":"+port+"/showMSSQLReports.do?actionMethod="+reportmethod+"&resourceid="+resID+"&resourceType="+(URLEncoder.encode(resourcetype))+"&interval=week&period=Execution Time&fromDate=&toDate=&hrefname="+attribute+"&database="+dbnameforperf+"&report=true&topqrycnt="+reportperiod+"&reportType="+genreporttype+"&isSchedule=true";
	             }
                 else if("generateDowntimeSummaryReport".equals(reportmethod)){
                 // Period codes are translated for the summary action: "1" is sent as "7", and
                 // "24" is sent as "1". Because the first check rewrites "1" to "7", the second
                 // check never sees it. The from and to addresses are passed in the URL.
                 if("1".equals(reportperiod)){
					reportperiod="7";
			     }

                 if("24".equals(reportperiod)){
					reportperiod="1";
			     }
					reporturl=protocol+"://"+host+":"+port+"/showReports.do?actionMethod="+reportmethod+"&period="+reportperiod+"&maxmonitors="+attribute+"&fromadd="+from+"&toadd="+to;
    		
                    }
                 else if("generateAttributeReport".equals(reportmethod)){
                	 // Period "20" is labelled PolledValues in the file name and in the mail.
                	 if("20".equals(reportperiod)){
                		 periodfordisplay ="PolledValues";
                	 }
                 }
                 else if("generateDBUsersReport".equalsIgnoreCase(reportmethod)){
                	 // The group decides which parameter carries slot 7: haid for monitor groups,
                	 // restype for monitor, and resids for anything else. The period label becomes
                	 // "-".
                	 periodfordisplay ="-";
                	 String temp="";
                	 if("monitorgroup".equals(rgroup)){
                		 temp="&haid="+haid;
                	 }else if("monitor".equals(rgroup)){
                		 temp="&restype="+haid;
                	 }else{
                		 temp="&resids="+haid;
                	 }
                	 reporturl=protocol+"://"+host+":"+port+"/showReports.do?actionMethod="+reportmethod+"&typeOfReport="+rgroup+temp+"&reportformat="+repdel+"&ntg=ntg";
                 }
				// In Constants.isIt360 mode, a ticket from EnterpriseUtil.getTicket is appended to
				// whichever URL was built above.
				if(Constants.isIt360){
					String consUser="loginuser";
					String consPass="U2FuZ2VldGhN";
					ticket = EnterpriseUtil.getTicket(null, null,consUser, consPass, false);
					AMLog.debug("[SCHEDULE-REPORTS] Ticket obtained for schedule report");
					reporturl = reporturl + "&ticket=" + ticket;
				}
				//and for eum reports add parameter
                 if("eumGlancereport".equals(attribute) || "eumSummary".equals(attribute)){
				    // EUM glance and summary reports are flagged so the server treats them as
				    // end-user reports.
				    reporturl = reporturl + "&isEUM=true";
				}
				AMLog.debug("Schedule Reports  URL===> : " + reporturl);
				// getHostPort keeps only the scheme and host:port for the connection, and getURI
				// keeps the path and query for the request, so the full URL is split across the
				// two.
				URI uri = new URI(getHostPort(reporturl));

				HTTPConnection con = new HTTPConnection(uri);
                // The login POST below sets the same context string. Both requests therefore share
                // the HTTPClient library's per-context state, such as cookies.
                con.setContext("schedulereports"+hashCode());
				String tempuri = getURI(reporturl);
				// The Referer holds only the path and query, not the full URL.
				con.setDefaultHeaders(new NVPair[] { new NVPair( "Referer", tempuri) });

				int available = 1;
				// The same credential pair is sent as query parameters on the GET, and as the body
				// of the login POST if a login page comes back.
				NVPair userParam = new NVPair("j_username", "reportadmin");
				NVPair passwordParam = new NVPair("j_password", pwd);
                NVPair[] formelements = new NVPair[]{userParam,passwordParam};
                NVPair pragmaHeader = new NVPair("Pragma", "no-cache");
                NVPair agentHeader = new NVPair("reportagent", headerval);
                NVPair[] headers = new NVPair[]{pragmaHeader,agentHeader};
				HTTPResponse rsp1=null;
				// SSO mode replaces form login with a service ticket appended to the path. The
				// password depends on whether this is the admin server.
				if(AMAutomaticPortChanger.isSsoEnabled() && "true".equalsIgnoreCase(System.getProperty("adminConnected")))
				{
				    pwd= Constants.rpwdADMIN;
			        if(EnterpriseUtil.isAdminServer()){
			            pwd = Constants.RPWD;
			        }
				    SSORestClient ssorestclient=new SSORestClient("reportadmin",pwd);
				    String sticket=ssorestclient.generateServiceTicket(reporturl);
				    tempuri = tempuri + "&ticket="+sticket;
				    rsp1 = con.Get(tempuri.trim(), "", headers);
				}
        		else{
				rsp1 = con.Get(tempuri.trim(), formelements, headers);
				}
				// The body is decoded with the platform default charset only to look for markers.
				// The copied raw bytes in temp are what get saved.
				byte []  wbresponse  = rsp1.getData();
				byte [] temp  = new byte[wbresponse.length];
				System.arraycopy(wbresponse, 0, temp, 0, wbresponse.length);
				String line = new String(temp);
               // For the threshold CSV, the body is the name of a file in the report folder. Its
               // status code is not recorded in responsecode.
               if("createThresholdConfCSV".equals(reportmethod)) {
					filelist.add(absolutepath + "/" + line);
				}
				else{

                responsecode = rsp1.getStatusCode();
                // A plain "success" body from the downtime summary ends the run. The schedule row
                // is stamped with the time and a fixed comment, and the method returns, skipping
                // the mail and the status mapping.
                if("generateDowntimeSummaryReport".equals(reportmethod) && "success".equals(line)){
					long currenttime1 = System.currentTimeMillis();
					String updateQuery = "update AM_SCHEDULEDETAILS set LASTEXECUTED="+currenttime1+",COMMENTS='Executed Successfully' where ID="+scheduleid;
 					try
 					{
 						AMConnectionPool.executeUpdateStmt(updateQuery);
 					}
 					catch(Exception ee)
 					{
 						ee.printStackTrace();
 					}
					return;
				}
				// linklist only collects resource types and is not read again here.
				linklist.add(resourcetype);
                String fName ="";
                // Default file name: display name, period label and attribute file name, e.g.
                // "Servers_Last 7 Days_AvailabilityReport.pdf". Spaces in the period label are
                // kept.
                fName=reponame+"_"+periodfordisplay+"_"+pdfname;
                // On the admin server, a numeric resource id that belongs to a managed server gets
                // that server's name and port as a prefix. Non-numeric ids keep the name
                // unchanged.
                if(EnterpriseUtil.isAdminServer) {
                    try{
                        int resInt = Integer.parseInt(resID);
                        if(EnterpriseUtil.getManagedServerIndex(resInt) != 0){
                           fName = CommDBUtil.getManagedServerNameWithPort(resID)+"_"+fName;
                        }
                    }catch(NumberFormatException nfe) {
                            //ignore
                    }
			        }

				// These methods use fixed names or their own patterns. The DB users name includes
				// the row index i, so several rows in one run do not overwrite each other.
				if("generateHASnapShotReport".equals(reportmethod) || "generateHASnapShotReportWithHostName".equals(reportmethod)){
					fName="AvailabilityandHealth_SnapshotReport."+ extension;
				}
				else if("generateApplicationAvailablity".equals(reportmethod)){
                    fName="SLAApplicationsAvailabilityReport."+ extension;
				}
				else if ("generateSystemAvailablity".equals(reportmethod)){
                    fName="SLAServersAvailabilityReport."+ extension;
				}
                else if("generateDashboardReport".equals(reportmethod)) {
                	fName= reponame + "."+ extension;
                }
                else if("generateMSSQLPerformanceReport".equals(reportmethod)){
					reponame = reponame.replaceAll("_", "");
					fName=new StringBuilder("PerformanceReport_").append(DBUtil.getDisplaynameforResourceID(resID)).append("_").append(reponame)
							.append("_").append(periodfordisplay.replaceAll(" ", "")).append(".").append(extension).toString();

					}
				else if("generateUnderSizedMonitors".equals(reportmethod)){
					fName=new StringBuilder(reponame).append("_").append(periodfordisplay)
							.append("_.").append(extension).toString();
	        	}
				else if("generateDBUsersReport".equals(reportmethod)){
					fName=new StringBuilder("DBUsersReport").append("_").append(i).append(".").append(extension).toString();
	        	}
				// A timestamp is inserted before the last dot when the name contains ".<ext>", so
				// "HealthReport.pdf" becomes "HealthReport_<d-MM-yyyy-HH-mm-ss>.pdf". Otherwise
				// the stamp is appended and the name has no extension.
				try{
					SimpleDateFormat dateFormat = new SimpleDateFormat("d-MM-yyyy-HH-mm-ss");
				    Date curDate = new Date(System.currentTimeMillis());
					if(fName.contains("."+extension))  {
						fName = fName.substring(0, (fName.lastIndexOf("."))) + "_" + dateFormat.format(curDate) + "." + extension;	
					} else {
						fName = fName + "_" + dateFormat.format(curDate);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				// A body containing "j_username" is the login page. The credentials are then
				// posted to j_security_check on the same context, and that response is used as the
				// report instead.
				if (line.indexOf("j_username") != -1) {
					String urlforreport = protocol + "://" + host + ":" + port + "/j_security_check";

					URI postUri = new URI(getHostPort(urlforreport));
					HTTPConnection postConnection = new HTTPConnection(postUri);
                    postConnection.setContext("schedulereports"+hashCode());
					String postUrl = getURI(urlforreport);

					HTTPResponse postResponse = postConnection.Post(getURI(urlforreport), formelements, headers);
					byte[] responseBytes = postResponse.getData();
					byte[] copiedBytes = new byte[responseBytes.length];
					System.arraycopy(responseBytes, 0, copiedBytes, 0, responseBytes.length);
					String responseText = new String(copiedBytes);
					int responseCode = postResponse.getStatusCode();

					// After login, the downtime summary stores its own result and ends the run
					// without mail. The stored value is the success key for "success", the text
					// after "failed#" (so "failed#some.key" stores "some.key"), the exception key
					// for a non-200 status, or an empty comment for any other 200 body.
					if ("generateDowntimeSummaryReport".equals(reportmethod)) {
					    String reasonForSummary = "";
					    long timestamp = System.currentTimeMillis();
					    String reasonUpdateQuery = "";

					    if (responseCode == 200) {
					        if ("success".equals(responseText)) {
					            reasonForSummary = "am.webclient.schedulereport.success";
					        } else if (responseText != null && responseText.contains("failed#")) {
					            StringTokenizer st = new StringTokenizer(responseText, "#");
					            st.nextToken();
					            reasonForSummary = st.nextToken();
					        }
					    } else {
					        // Any non-200 response is recorded as an exception
					        reasonForSummary = "am.webclient.urlavailability.exceptionreason.text";
					    }

       		 	reasonUpdateQuery = "update AM_SCHEDULEDETAILS set LASTEXECUTED="+timestamp+",COMMENTS='"+reasonForSummary+"' where ID="+scheduleid;
      				try {
				       	AMConnectionPool.executeUpdateStmt(reasonUpdateQuery);
      				} catch (Exception ee) {
       					ee.printStackTrace();
       				}	

					    return;
        	}						

					// When the server reports no data, a one-cell Jasper report with the localized
					// no-data message is built. It is exported with the PDF exporter under fName
					// and still added to the file list.
					if (responseText.indexOf(" No Data available") != -1) {
						try {
							Map reportMap = new HashMap();
							String reporttitle = FormatUtil.getString("am.webclient.schedulemail.nodatatitle.text", new String[] {repname, fname, FormatUtil.getString(periodfordisplay)});
							reportMap.put("ReportTitle", reporttitle);
							reportMap.put("ReportName", fname);
							reportMap.put("ReportType", genreporttype);
							Object[] colNames = {"REPORT"};
							Object[][] DISPLAY_COLUMNS = {{"REPORT", "Report", "" , "350", "200", String.class}};
							Object[][] data1 = new Object[1][1];
							data1[0] = new Object[] {FormatUtil.getString("am.webclient.schedulemail.nodatamessage.text")};
							DefaultTableModel tm = new DefaultTableModel(data1, colNames);
							JasperPrint jp = JReportUtil.getReport(reportMap, null, tm, DISPLAY_COLUMNS, 3);
							JasperExportManager.exportReportToPdfFile(jp, absolutepath + "/" + fName);
							filelist.add(absolutepath + "/" + fName);
						} catch (Exception eq) {
							eq.printStackTrace();
						}
					} else {
						// Otherwise the login response bytes are saved, and its status becomes
						// responsecode.
						FileOutputStream fo = new FileOutputStream(absolutepath + "/" + fName);
						fo.write(copiedBytes);
						if (fo!=null)
							fo.flush();
							filelist.add(absolutepath + "/" + fName);
						responsecode = postResponse.getStatusCode();
						fo.close();
					}
				} else if (line.indexOf("No Data available") != -1) {
			        // Same no-data handling as above, for a first response that needed no login.
			        try {
			           Map reportMap = new HashMap();
			           String reporttitle = FormatUtil.getString("am.webclient.schedulemail.nodatatitle.text", new String[] {repname, fname, FormatUtil.getString(periodfordisplay)});
			           reportMap.put("ReportTitle", reporttitle);
			           reportMap.put("ReportName", fname);
				   reportMap.put("ReportType",genreporttype);
			           Object[] colNames = {"REPORT"};
			           Object[][] DISPLAY_COLUMNS = {{"REPORT","Report", "" ,"350","200",String.class}};
			           Object[][] data1 = new Object[1][1];
			           data1[0] = new Object[] {FormatUtil.getString("am.webclient.schedulemail.nodatamessage.text")};
			           DefaultTableModel tm = new DefaultTableModel(data1,colNames);
			           JasperPrint jp = JReportUtil.getReport(reportMap,null,tm,DISPLAY_COLUMNS,3);
			           JasperExportManager.exportReportToPdfFile(jp,absolutepath+"/"+ fName);
						filelist.add(absolutepath + "/" + fName);
				} catch (Exception ep) {
			           ep.printStackTrace();
			         }
		     		} else {
			// Normal case: the bytes of the first response are saved as the report file and queued
			// for the mail.
			FileOutputStream fo = new FileOutputStream(absolutepath + "/" + fName);
			fo.write(temp);
			if (fo!=null)
				fo.flush();
			filelist.add(absolutepath + "/" + fName);
			fo.close();

		     	}

		}
}
		// Mailing runs after the loop with whatever files reached filelist, including an empty
		// list.
		try {
			// Encryption follows the attachment password setting and applies only when the last
			// row's format is pdf. Each listed path is passed to encryptPDF.
			boolean isEncrypt =  Boolean.parseBoolean( AttachmentSecurityUtil.isPasswordInfoEnabled("Attachment").get("isEnabled")+"");
			if(isEncrypt && "pdf".equals(genreporttype)){
				encryptPDF(filelist);
			}
			// The report type is set on a static field of SmtpEMailer before the mail is built.
			SmtpEMailer.reportType=genreporttype;
			SmtpMailer mailer = new SmtpMailer(from,to,"",sub);
			// Links and the footer in the mail use the configured app host name, not the host used
			// for fetching.
			host =Constants.getAppHostName();
			msg = FormatUtil.getString("am.webclient.managermail.schedulemail.dailymessage.text", new String[]{FormatUtil.getString(speriod)});
			// Publish mode mails links into the report folder instead of attachments. linkname is
			// built from the same fields as dirname, so it points at the folder the files were
			// written to.
			if((repgen != null) && (repgen.equalsIgnoreCase("publish"))){
				String linkname = FormatUtil.replaceSpecialCharactersWith(sname,"_")+"_"+year+"-"+thismonth+"-"+day+"_"+hour+"_" +min;
				String link = protocol+"://"+host+":"+port+"/Reports/"+linkname;
				System.out.println("||||=============== ATTACHMENT Link ======================>"+link);
				// Adds one numbered table row per saved file, linking to the file's name under the
				// folder.
				String htmltable = "<table border='0' cellpadding='5' cellspacing='0' width='100%'> <tr> <td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>"+FormatUtil.getString("webclient.performance.reports.commonheader")+"<b></font></td></tr>";
				for(int k=0;k<filelist.size();k++){
					String filename = new File((String)filelist.get(k)).getName();
					String linkforfile = link+"/"+filename;
					htmltable = htmltable+ "<tr><td width='698' bgcolor='#F9F9F5'><a href='"+linkforfile+"'>"+(k+1)+"."+filename+"</a></td></tr>";
				}
				htmltable = htmltable+"</table>";
				// Each findReplace returns a new string, and the next call works on that result.
				// The chain fills the heading, schedule name, report type, period, time, file
				// table, user message and footer markers in turn.
				String fline = FormatUtil.findReplace(htmlmess,"~topheading~",FormatUtil.getString("am.webclient.managermail.schedulemail.topheading.text"));
				String mailheading = FormatUtil.findReplace(fline,"~Name~",FormatUtil.getString("am.webclient.maintenance.schedulename"));
				String startmail = FormatUtil.findReplace(mailheading,"~source~",sname);
				String attr = FormatUtil.findReplace(startmail,"~Report~",FormatUtil.getString("am.webclient.managermail.schedulemail.reportname.text"));
				String messa = FormatUtil.findReplace(attr,"~attribute~",FormatUtil.getString(rtype));
				String schper = FormatUtil.findReplace(messa,"~Period~",FormatUtil.getString("am.webclient.schedulereport.showschedule.reportperiod.text"));
				String schmess = FormatUtil.findReplace(schper,"~message~",FormatUtil.getString(periodfordisplay));
				String schgen = FormatUtil.findReplace(schmess,"~Time~",FormatUtil.getString("am.webclient.managermail.schedulemail.reportgenerated.text"));
				String genat = FormatUtil.findReplace(schgen,"~date~",currenttime);
				String mytable = FormatUtil.findReplace(genat,"~mytable~",htmltable);
				String user = FormatUtil.findReplace(mytable,"~userinfo~",msg);
				String addinfo = FormatUtil.findReplace(user,"~addinfo~",FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
				String repby = FormatUtil.findReplace(addinfo,"~reportby~",FormatUtil.getString("am.webclient.managermail.reportby.text"));
				String protocolFilled = FormatUtil.findReplace(repby, "~protocol~", protocol);
				String hostFilled = FormatUtil.findReplace(protocolFilled, "~host~", host);
				String nameFilled = null;
				// A rebranded setup supplies its own product name. Otherwise the standard product
				// name string is used.
				if (OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true")) {
				    nameFilled = FormatUtil.findReplace(hostFilled,"~product name~",OEMUtil.getOEMString("rebrand.product.name"));
				} else {
				    nameFilled = FormatUtil.findReplace(hostFilled,"~product name~",OEMUtil.getOEMString("product.name"));
				}
				String portFilled = FormatUtil.findReplace(nameFilled,
           "~port~",port + "/scheduleReports.do?method=showScheduleReports");
			
				// Every "http:" in the final body becomes "https:", not only the links built here.
				if(isHTTPS){
					portFilled = FormatUtil.findReplace(portFilled,"http:","https:");
				}
				// Publish mail carries no attachments. The other branch passes filelist as
				// attachments.
				mailer.sendMessage("","Success",true,portFilled,0,null);
			}
			else{
				String fline = FormatUtil.findReplace(htmlmess,"~topheading~",FormatUtil.getString("am.webclient.managermail.schedulemail.topheading.text"));
				String mailheading = FormatUtil.findReplace(fline,"~Name~",FormatUtil.getString("am.webclient.maintenance.schedulename"));
				String startmail = FormatUtil.findReplace(mailheading,"~source~",sname);
				String attr = FormatUtil.findReplace(startmail,"~Report~",FormatUtil.getString("am.webclient.managermail.schedulemail.reportname.text"));
				String messa = FormatUtil.findReplace(attr,"~attribute~",FormatUtil.getString(rtype));
				String schper = FormatUtil.findReplace(messa,"~Period~",FormatUtil.getString("am.webclient.schedulereport.showschedule.reportperiod.text"));
				String schmess = FormatUtil.findReplace(schper,"~message~",FormatUtil.getString(periodfordisplay));
				String schgen = FormatUtil.findReplace(schmess,"~Time~",FormatUtil.getString("am.webclient.managermail.schedulemail.reportgenerated.text"));
				String genat = FormatUtil.findReplace(schgen,"~date~",currenttime);
				String mytab = FormatUtil.findReplace(genat,"~mytable~","");
				String user = FormatUtil.findReplace(mytab,"~userinfo~",msg);
				String addinfo = FormatUtil.findReplace(user,"~addinfo~",FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
				String repby = FormatUtil.findReplace(addinfo,"~reportby~",FormatUtil.getString("am.webclient.managermail.reportby.text"));
                String protocolFilled = FormatUtil.findReplace(repby, "~protocol~", protocol);
                String hostFilled = FormatUtil.findReplace(protocolFilled, "~host~", host);
                String nameFilled;
                if (OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true")) {
                    nameFilled = FormatUtil.findReplace(hostFilled,"~product name~",OEMUtil.getOEMString("rebrand.product.name"));
                } else {
                    nameFilled = FormatUtil.findReplace(hostFilled,"~product name~",OEMUtil.getOEMString("product.name"));
                }
				String portFilled = FormatUtil.findReplace(nameFilled,
           "~port~",port + "/scheduleReports.do?method=showScheduleReports");
			
				if(isHTTPS){
					portFilled = FormatUtil.findReplace(portFilled,"http:","https:");
				}
				mailer.sendMessage("","Success",true,portFilled,0,null,filelist);
				// For pdf output, the sender, recipients and subject go to
				// notifyPasswordForSchedule after the mail is sent.
				if("pdf".equals(genreporttype)) {
                    AttachmentSecurityUtil.getInstance().notifyPasswordForSchedule(from, to, sub);
                }
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
    }

        // Maps the last status to a message key: 200 success, 400 bad request, 401-499 cannot
        // reach, 502 bad gateway, 503 unavailable, and any other code above 500 gateway timeout.
        // Codes such as 500 or 3xx match no branch and leave reason as it was.
        if (responsecode == 200) {
            reason = "am.webclient.schedulereport.success";
        }

        else if(responsecode == 400)
        {
            System.out.println("*The Response code for Schedule reports is====>"+responsecode);
            reason = "am.webclient.urlavailability.badrequestreason.text";
            System.out.println("*The Reason is====>"+FormatUtil.getString(reason));
        }
        else if(responsecode >400 && responsecode < 500){
            System.out.println("*The Response code for Schedule reports is====>"+responsecode);
            reason ="am.webclient.urlavailability.urlcannotreason.text";
            System.out.println("*The Reason is====>"+FormatUtil.getString(reason));
        }
        else if(responsecode > 500){

            if(responsecode == 502){
                System.out.println("*The Response code for Schedule reports is====>"+responsecode);
                reason ="am.webclient.urlavailability.badgatewayreason.text";
                System.out.println("*The Reason is====>"+FormatUtil.getString(reason));
            }
            else if(responsecode == 503){
            System.out.println("*The Response code for Schedule reports is====>"+responsecode);
                reason ="am.webclient.urlavailability.serviceunavailablereason.text";
            System.out.println("*The Reason is====>"+FormatUtil.getString(reason));
        }
            else{
                System.out.println("*The Response code for Schedule reports is====>"+responsecode);
                reason ="am.webclient.urlavailability.gatewaytimeoutreason.text";
            System.out.println("*The Reason is====>"+FormatUtil.getString(reason));
        }

        }

		}
        catch(java.net.ConnectException ce)
        {
            // Each catch below maps one failure type from anywhere in the fetch loop, including
            // the login POST, to its own reason key. The logged text for a refused connection uses
            // a port-aware message, while the stored key differs.
            System.out.println("*The Response code for Schedule reports is====>"+responsecode);
            reason = "am.webclient.schedulereport.urlavailability.unabletoconnectreason.text";
            System.out.println("*The Reason is====>"+FormatUtil.getString("am.webclient.urlavailability.unabletoconnectreason.text",new String[]{FormatUtil.getString("am.webclient.support.systeminformation.port")}));
            ce.printStackTrace();
        }
        catch(UnknownHostException ee)
        {
            System.out.println("*The Response code for Schedule reports is====>"+responsecode);
            reason = "am.webclient.urlavailability.hostunavailablereason.text";
            System.out.println("*The Reason is====>"+FormatUtil.getString(reason));
        }
        catch(java.net.NoRouteToHostException nre)
        {
            System.out.println("*The Response code for Schedule reports is====>"+responsecode);
            reason = "am.webclient.urlavailability.networksettingsreason.text";
            System.out.println("*The Reason is====>"+FormatUtil.getString(reason));
        }
        catch(java.io.InterruptedIOException soc)
        {
           System.out.println("*The Response code for Schedule reports is====>"+responsecode);
           reason = "am.webclient.urlavailability.connectiontimeoutreason.text";
           System.out.println("*The Reason is====>"+FormatUtil.getString(reason));
        }
        catch(ProtocolException pr)
        {
           System.out.println("*The Response code for Schedule reports is====>"+responsecode);
           reason = "am.webclient.urlavailability.protocalexceptionreason.text";
           System.out.println("*The Reason is====>"+FormatUtil.getString(reason));
        }
        catch (java.io.EOFException e)
        {
            e.printStackTrace();
            reason = "am.webclient.schedule.urlavailability.unabletorespondreason.text";
            System.out.println("*The Reason is====>"+FormatUtil.getString(reason));
        }catch (Exception e) {
		    e.printStackTrace();
		    String message = e.getMessage();
		    System.out.println("*The Response code for Schedule reports is====>"+responsecode);
		    // For other exceptions, a message starting with "Network is unreachable." counts as a
		    // network settings problem. Anything else gets the generic exception key.
		    if((message != null) && (message.startsWith("Network is unreachable."))){
			    reason = "am.webclient.urlavailability.networksettingsreason.text";
			    System.out.println("*The Reason is====>"+FormatUtil.getString(reason));
		    }
		    else{
			    reason = "am.webclient.urlavailability.exceptionreason.text";
			    System.out.println("*The Reason is====>"+FormatUtil.getString(reason));
		    }
	}

		// The schedule row gets the run time and reason here after every path, except the downtime
		// summary returns, which already wrote the row.
		AMConnectionPool.getInstance();

        long currenttime=System.currentTimeMillis();
        String updateQuery = "update AM_SCHEDULEDETAILS set LASTEXECUTED="+currenttime+",COMMENTS='"+reason+"' where ID="+scheduleid;
        try {
			AMConnectionPool.executeUpdateStmt(updateQuery);
        }
        catch(Exception ee) 
        {
            ee.printStackTrace();
        }
    }

		
/**
 * Passes each path to a new EncryptPDF. The first failure stops the loop and is only printed, so
 * later files stay as they were written.
 */
private static void encryptPDF(ArrayList filelist) {
		try{
			for (int k = 0; k < filelist.size(); k++) {
                File pdfFile = new File((String)filelist.get(k));
				EncryptPDF encPDF = new EncryptPDF();
                encPDF.doEncryptPDF(pdfFile);
            }
		}
		catch(Exception ex) {
			ex.printStackTrace();
	}
}
/**
 * Turns a comma list into numeric ids for an IN clause, so " 12, 34,," gives "12,34". Empty parts
 * are skipped. Any non-numeric part, or nothing left, gives null, and the callers in this class
 * skip their query on null.
 */
private static String toIdList(String ids) {
		if (ids == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String token : ids.split(",")) {
			String t = token.trim();
			if (t.length() == 0) {
				continue;
			}
			long value;
			try {
				value = Long.parseLong(t);
			} catch (NumberFormatException nfe) {
				return null;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(value);
		}
		return sb.length() == 0 ? null : sb.toString();
	}
private static String getHostPort(String url) {
		StringTokenizer tokens = new StringTokenizer(url,"/");
		String http = tokens.nextToken();
		String hostport = tokens.nextToken();
		return  http + "//" + hostport + "/" ;
	}

	private static String getURI(String url) {

		StringTokenizer tokens = new StringTokenizer(url,"/");
		StringBuffer uri = new StringBuffer();
		int i =0;
		for(i = 0 ; tokens.hasMoreTokens() ; i++) {
			if ( i < 2)     // host/port
				tokens.nextToken();
			else
				uri.append("/").append(tokens.nextToken());
		}
		if ( i < 2 ) {  // No uri
			uri = new StringBuffer("/");
		}

		return uri.toString();
	}

	/**
	 * Reads the charset from a content type such as "text/html; charset=UTF-8". It returns null
	 * when there is no ';', when the name is not in availablecharsets, or on any parse error. If
	 * the second part is not a charset pair, it checks ISO-8859-1 instead.
	 */
	private String getCharSet(String contenttype){

		try{
			StringTokenizer tokens = new StringTokenizer(contenttype,";");
			String token = tokens.nextToken();
			if(!tokens.hasMoreTokens()){
                return null;
            }
			 token = tokens.nextToken();
			token = token.trim();
			tokens = new StringTokenizer(token,"=");
			String charset="ISO-8859-1";
			if(tokens.hasMoreTokens()){
				token = tokens.nextToken();
				token = token.trim();
				if(token.equalsIgnoreCase("charset")){
                    charset = tokens.nextToken().trim();
                }
			}

			if(availablecharsets.contains(charset) || availablecharsets.contains(charset.toLowerCase()) || availablecharsets.contains(charset.toUpperCase()))
			{

				return charset;
			}
			else{
				return null;
			}
		}catch(Exception e){
			return null;
		}

	}

	/**
	 * Decodes the bytes with the charset name passed as contenttype, one char at a time. An
	 * unknown charset raises UnsupportedEncodingException, an IOException, so the method returns
	 * null.
	 */
	static public String readInput(byte[] buf,String contenttype) {
		StringBuffer buffer = new StringBuffer();
		try{
		  ByteArrayInputStream bis= new ByteArrayInputStream(buf);
		InputStreamReader isr = new InputStreamReader(bis,contenttype) ;
		Reader in = new BufferedReader(isr);
		int ch;
		while ( (ch = in.read()) > -1) {
			buffer.append((char)ch);
		}
		in.close();
		return buffer.toString();}
		catch(IOException e){
			e.printStackTrace();
		}
		return null;
	}

/**
 * Encodes the string with the named charset and replaces any existing file. IOExceptions are
 * printed and not rethrown.
 */
static void writeOutput(String str,String charset,String filename) {
	try{
		FileOutputStream fos = new FileOutputStream(filename);

		Writer out = new OutputStreamWriter(fos, charset);
		out.write(str);
		out.close();
		}catch(IOException e){
		e.printStackTrace();
	}
  }

    /**
     * Turns decimal entities into characters: "&#65;&#66;" gives "AB", and "abc&#65;x" gives
     * "abcAx". The delimiter set splits on every '&' or '#' character, not on the pair, so a lone
     * '&' or '#' in text also splits it.
     */
    public static String convertUnicode(String unicode)
    {
        StringTokenizer tokens = new StringTokenizer(unicode,"&#");

        StringBuffer sbf = new StringBuffer();
        int count = 0;
        while(tokens.hasMoreElements()){
        	String token = tokens.nextToken();
        	StringTokenizer tokens1 = new StringTokenizer(token,";");
        	boolean successfullyparsed = false;
        	if(tokens1.hasMoreTokens()){
        		String decimalelement = tokens1.nextToken();
        		try{
        			long decimalvalue = Long.parseLong(decimalelement);
        			// Values up to 65535 fit in one char. Larger numbers and non-numeric text are
        			// copied back as they were, with "&#" restored for every token after the
        			// first, and with the ';' put back before any following text.
        			if(decimalvalue <= 65535){
        				System.out.println("deciaml value is "+decimalvalue);
        				char c = (char)decimalvalue;
        				System.out.println(c);
        				sbf.append(c);
        				successfullyparsed = true;
        			}
        			else {
        				if(count != 0){
                            sbf.append("&#");
                        }
        			    sbf.append(decimalelement);
        			    successfullyparsed = false;
        			}
        		}catch(NumberFormatException ned){
        			if(count != 0){
                        sbf.append("&#");
                    }
        			sbf.append(decimalelement);
        			successfullyparsed = false;
        		}
        	}
        	// Only the text between the first and second ';' is kept, so the token "65;ab;c"
        	// yields 'A' followed by "ab".
        	if(tokens1.hasMoreTokens()){
        		String nextelement = tokens1.nextToken();
        		if(!successfullyparsed){
                    sbf.append(";");
                }
        		sbf.append(nextelement);
        	}
        	count++;
        }
        System.out.println(unicode);
        return sbf.toString();
    }

    /**
     * Probes /help/index.html on the given host and port and returns its status. The protocol is
     * chosen from the webserver.port property, not from the port argument. Any exception,
     * including an unknown host, is caught and yields -1.
     */
    public static int getReponseCode(String host, String port) throws java.net.UnknownHostException {

        String protocol = "http";
        int rcode = -1;
        try {
            String tempPort = System.getProperty("webserver.port");
            if(tempPort.equals("0")||(AMAutomaticPortChanger.useSecuredConForScheduledReports)){
    			protocol = "https";
    		}
            String reporturl = protocol+"://"+host+":"+port+"/help/index.html";
            URI uri = new URI(getHostPort(reporturl));
            HTTPConnection con = new HTTPConnection(uri);
            String tempuri = getURI(reporturl);
            NVPair nvpair=new NVPair( "Pragma", "no-cache");
            NVPair[] headers = {
                nvpair
            };
            HTTPResponse rsp1 = con.Get(tempuri.trim(), "", headers);
            rcode = rsp1.getStatusCode();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rcode;
    }

	/**
	 * Builds one row list per schedule mapping in the slot order that generateReport reads by
	 * index. Dashboard schedules expand into one row per page. Other schedules give one row per
	 * result row, with slots 23 and 24 holding the attribute id and forecast type. Failures are
	 * printed, and the rows built so far are returned.
	 */
	public  ArrayList getDataToSchedule( String sid) {
	AMConnectionPool.getInstance();
    ResultSet rs=null;
    ResultSet rs1=null;
    ResultSet set1 = null;
    Hashtable allservers = ReportUtil.getserversTypes();
    ArrayList data = new ArrayList();
    String attr = "";
	String query1 = null;
    String cpAttribute =null;
	String forecastType = null;
	try {
        //Find the report attribute of the current schedule
        String qry1="select Distinct ATTRIBUTE from AM_SCHEDULER_REPORTTYPE_MAPPING where SCHEDULEID='"+sid+"'";
        // The first distinct ATTRIBUTE of the schedule's mappings picks the query. Dashboard
        // schedules use the inline query with a fixed '-1' RESTYPE, capacity schedules use the
        // capacity query, and all others use the standard query.
        try {
            set1 = AMConnectionPool.executeQueryStmt(qry1);
            if(set1.next()) {
                attr=set1.getString("ATTRIBUTE");
            }
        }catch(Exception se) {
            se.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(set1);
        }

		query1 = DBQueryUtil.getDBQuery("am.schedulereportthread.getdatatoschedule.query",new String[]{sid});
        if("dashboard".equalsIgnoreCase(attr)){
        query1 = "SELECT AM_SCHEDULEDETAILS.NAME,AM_SCHEDULEDETAILS.STATUS,AM_SCHEDULEDETAILS.REPORTPERIOD,AM_SCHEDULEDETAILS.FORECASTTYPE,AM_SCHEDULEDETAILS.BUSINESSRULE,AM_SCHEDULEDETAILS.SCHEDULEPERIOD,AM_SCHEDULEDETAILS.RESOURCEGROUP," +
				"AM_SCHEDULER_REPORTTYPE.REPORTTYPE,AM_SCHEDULER_REPORTTYPE.REPORTMETHOD,AM_SCHEDULER_REPORTTYPE.ATTRIBUTE,AM_SCHEDULE_ACTION_MAPPING.ACTIONID,AM_SCHEDULE_ACTION_MAPPING.REPORTGENERATION,AM_SCHEDULE_ACTION_MAPPING.REPORTDELIVERY,'-1' AS RESTYPE ,AM_SCHEDULER_REPORTTYPE_MAPPING.RESOURCEID,AM_SCHEDULER_REPORTTYPE_MAPPING.ATTRIBUTEID" +
				" FROM AM_SCHEDULEDETAILS,AM_SCHEDULE_ACTION_MAPPING,AM_SCHEDULER_REPORTTYPE,AM_SCHEDULER_REPORTTYPE_MAPPING" +
				" WHERE  AM_SCHEDULER_REPORTTYPE_MAPPING.SCHEDULEID=AM_SCHEDULEDETAILS.ID AND AM_SCHEDULER_REPORTTYPE.ID=AM_SCHEDULER_REPORTTYPE_MAPPING.REPORTID" +
				" AND AM_SCHEDULE_ACTION_MAPPING.SCHEDULEID=AM_SCHEDULEDETAILS.ID AND AM_SCHEDULEDETAILS.ID='"+ sid +"'";
			}
            if((attr != null) && attr.contains("capacityplanning"))
            {
            	query1 = DBQueryUtil.getDBQuery("am.schedulereportthread.getdatatoschedule.capacity.query",new String[]{sid});
            }
			AMLog.debug("Schedule Reports THREAD query : " + query1);
           rs = AMConnectionPool.executeQueryStmt(query1);
            String filename = null;
			String resourcetype = "-1";
			String restype = null;
			Calendar cal = Calendar.getInstance();
			cal.get(Calendar.MONTH);
			while (rs.next()) {
				ArrayList row = new ArrayList();
				String sname = rs.getString("NAME");
				String period = rs.getString("REPORTPERIOD");
				String rgroup = rs.getString("RESOURCEGROUP");
				String reporttype = rs.getString("REPORTTYPE");
				String brule        = rs.getString("BUSINESSRULE");
                String reportmethod = rs.getString("REPORTMETHOD");
				String attribute    = rs.getString("ATTRIBUTE");
				  restype        = rs.getString("RESTYPE");
                if("XenServerHost".equals(restype)){
                    restype = "Citrix Hypervisor";
                }

                String resid     = rs.getString("RESOURCEID");
                String actid     = rs.getString("ACTIONID");
                String repgen = rs.getString("REPORTGENERATION");
                String repdel  = rs.getString("REPORTDELIVERY");
				if("generateForecastReport".equals(reportmethod))
                {
					forecastType = rs.getString("FORECASTTYPE");
				}
               // Only the capacity query has a CPATTRIBUTE column, so it is read only for those
               // schedules.
               if((attr != null) && attr.contains("capacityplanning"))
                {
					cpAttribute = rs.getString("CPATTRIBUTE");
                }
                // ext here only shapes the attribute file name in slot 15. generateReport picks
                // its own extension from slot 22.
                String ext="pdf";
                if("excel".equals(repdel)){
                	ext="xls";
                }else if("csv".equals(repdel)){
                	ext="csv";
                }
                 // Both names come from the raw attribute before any rewriting below, e.g.
                 // "availability" gives "AvailabilityReport.pdf" and "Availability Report".
                 String pdfname=getPdfAttributeName(attribute,ext);
                 String repname=getNameForPdf(attribute);
				 filename =  restype;
                 String attname = "availability";
                 String disname = null;
				String attributeid = rs.getString("ATTRIBUTEID");

				String speriod = rs.getString("SCHEDULEPERIOD");
				if(speriod!= null)
				{
					speriod = returnSchedulePeriod(speriod);
				}
				// Category names from the all-servers view resolve, through getResourceTypeValue,
				// to a quoted list of member types.
				if(restype!= null && (restype.equalsIgnoreCase("Application servers") ||  restype.equalsIgnoreCase("Database Servers") ||  restype.equalsIgnoreCase("Servers") || restype.equalsIgnoreCase("Web Services") || restype.equalsIgnoreCase("Mail Servers") || restype.equalsIgnoreCase("Services") || restype.equalsIgnoreCase("Transaction Monitors") || restype.equalsIgnoreCase("ERP Monitors") || restype.equalsIgnoreCase("Middleware Servers") || restype.equalsIgnoreCase("Virtual Servers") || restype.equalsIgnoreCase("Cloud Apps")))
				{//To find the resource type value for all servers page
					resourcetype = getResourceTypeValue(restype);
					
				}
				else if((rgroup != null) && rgroup.equals("monitorgroup"))// To find the attribute page data
				{
			        // Monitor group attribute reports re-read the stored attribute, which may be
			        // "type#attr". The type part becomes resourcetype, and known attributes then
			        // override it with a category list from getserversTypes.
			        if((attribute!= null) && !attribute.equals("responseTime") && !attribute.equals("availability") && !attribute.equals("health") && !attribute.equals("event") && !attribute.equals("hasnapshot") && !attribute.equals("hasnapshotHost") && !attribute.equals("availabilitysnapshot") && !attribute.equals("weeklyoutage") && !attribute.equals("availabilitytrend")&& !attribute.equals("availabilitytrenddowntime") && !attribute.equals("glancereport"))
					{
                        String q1 = "select Distinct ATTRIBUTE from AM_SCHEDULER_REPORTTYPE_MAPPING where SCHEDULEID='" + sid + "'";
                        ResultSet set = null;
                        set=AMConnectionPool.executeQueryStmt(q1);
                        if (set.next()) {
                            attribute = set.getString("ATTRIBUTE");
                        }
                        if(attribute.indexOf("#") != -1) {
                            String[]tempArray = attribute.split("#");
                            if(tempArray.length > 0 )
                            {
                                resourcetype = tempArray[0];
                                attribute = tempArray[1];
                            }
                        }

                        if(attribute.equals("jvm") || attribute.equals("jdbc") || attribute.equals("session") ||
							        attribute.equals("thread") || attribute.equals("webappthroughput")|| attribute.equals("throughput"))
					    {
							resourcetype = (String)(allservers.get("Application servers"));
					    }
						else if(attribute.equals("wlijvm") || attribute.equals("wlijdbc") || attribute.equals("wlisession") || attribute.equals("wlithread"))
					    {
                            resourcetype = (String) (allservers.get("Middleware Servers"));
                        }
                        else if(attribute.equals("cpuid") || attribute.equals("mem") || 
                                attribute.equals("disk"))
                        {
							resourcetype = (String)(allservers.get("Servers"));
                        }
                        else if("jdkcpuid".equalsIgnoreCase(attribute) || "memmb".equalsIgnoreCase(attribute))
                        {
							resourcetype = (String)(allservers.get("Java-Transactions"));
                        }
                        else if(attribute.equals("buffer")|| attribute.equals("cache"))
                        {
                           resourcetype = (String)(allservers.get("Database Servers"));
                        }
                        else if(attribute.equals("operationExecutionTime"))
                        {
                            // A ready-made quoted list. Placed inside IN ('...'), it expands to
                            // seven separate type values.
                            resourcetype = "Apache-server','IIS-server','PHP','WEB-server','UrlMonitor','UrlSeq','RBM";
                        }
                        else if("responseTime".equals(attribute)){
                           resourcetype = "-1";
                        }
                    }
                    else if((attribute != null) && (attribute.equals("responseTime") || attribute.equals("availability") || attribute.equals("health") || attribute.equals("event") || attribute.equals("hasnapshot") || attribute.equals("hasnapshotHost") || attribute.equals("availabilitysnapshot") || attribute.equals("weeklyoutage") || attribute.equals("availabilitytrend") || attribute.equals("availabilitytrenddowntime")|| attribute.equals("glancereport"))) 
                    {
						resourcetype = "-1";
                    }
                    else 
                    {
						resourcetype = "-1";
                    }
                }
                else if("eumGlancereport".equals(attribute)){
                	// Looks up the monitor's TYPE column. If the query finds no row, resourcetype
                	// becomes "", not the stored type.
                	if(resid !=null){
                		try{
                		resourcetype = getEUMType(resid); 
                		}catch(Exception e){
                			resourcetype = restype;
                		}
                	}else{
               			resourcetype = restype;
                	}
                }
                else if(attribute.equalsIgnoreCase("sqlperformance"))
                {
                	// Keeps the part after '#' of the stored attribute and sets a fixed database
                	// server type string.
                	ResultSet rsfordata = null;
                	
                	try
                	{
                		String queryData="select Distinct ATTRIBUTE from AM_SCHEDULER_REPORTTYPE_MAPPING where SCHEDULEID='"+sid+"'";
                		rsfordata=AMConnectionPool.executeQueryStmt(queryData);
                		if(rsfordata.next())
                		{
                			attribute=rsfordata.getString("ATTRIBUTE");
                		}
                		if(attribute.indexOf("#") != -1) {
                			String[]tempArray = attribute.split("#");
                			if(tempArray.length > 0 )
                			{	
                				attribute = tempArray[1];	
                			}

                		}

                	}
                	catch(Exception e)
                	{
                		e.printStackTrace();
                	}
                	finally
                	{
                		AMConnectionPool.closeResultSet(rsfordata); 
                	}
                	resourcetype="MSSQL-DB-server";
                }
                else 
                {
                    resourcetype = restype;
                }
                if(!filename.equalsIgnoreCase("-1"))
                    filename =restype;
				// One stored type is a message key and is localized here.
				if("am.webclient.vmware.clusters.text".equals(filename)) {
					filename = FormatUtil.getString(filename);
				}

				// Monitor group rows name the file after the group. An availability report over
				// several groups gets a fixed label; otherwise the first HAI display name is used.
				if(rgroup!= null && rgroup.equalsIgnoreCase("monitorgroup"))
				{
					if("availability".equals(attribute) && resid.contains(",")) {
						filename = "Multiple Monitor Groups";
					}
					else 
						filename = getDisplayName(resid,true);
				}
				if(attribute != null){
					// Because && binds tighter than ||, this branch is taken when the attribute is
					// neither "attribute" nor "forecast", or when the group is null or
					// monitorgroup. Otherwise the stored attribute is re-read in the else branch.
					if(!attribute.equalsIgnoreCase("attribute") && !attribute.equalsIgnoreCase("forecast") || (rgroup==null) || (rgroup !=null && rgroup.equals("monitorgroup"))){
						// Capacity schedules take the attribute from the CPATTRIBUTE column of the
						// capacity query.
						if("capacityplanning".equalsIgnoreCase(attribute)){
							attribute = cpAttribute;
						}
						else if(!attribute.equalsIgnoreCase("eumGlancereport") && !attribute.equalsIgnoreCase("downtime") && !attribute.equalsIgnoreCase("summary") && !"generateIndividualGlanceReport".equalsIgnoreCase(reportmethod)){
							// Custom reports replace the attribute keyword with the attribute id,
							// and take the attribute and display names from getAttributeName.
							if(attribute.equalsIgnoreCase("custom")){
		                	Properties props = getAttributeName(attributeid);
		                	attname = props.getProperty("attname");
		                	disname = props.getProperty("disname");
		                	filename = disname;
		                	attribute = attributeid;
		                }else if("hasnapshot".equalsIgnoreCase(attribute)){
		                    filename = "Availability&Health Snapshot Report";
		                }else if("hasnapshotHost".equalsIgnoreCase(attribute)){
		                    filename = "Availability&Health Critical Snapshot Report";
		                }else if("availabilitysnapshot".equalsIgnoreCase(attribute)){
		                    filename = "Availability  Snapshot Report";
		                }else if("weeklyoutage".equalsIgnoreCase(attribute)){
		                    filename = "Outage Report";
		                }else if("availabilitytrend".equalsIgnoreCase(attribute)){
		                    filename = "Availability Trend Report";
		                }else if("eumSummary".equalsIgnoreCase(attribute)){
		                    filename = "All EUM Monitors";
		                }else if(reportmethod.equals("generateMSSQLPerformanceReport")){
		                	String[] tempfilename=attribute.split("&");
		                	filename=tempfilename[0];
		                }
						}else{
							// Downtime, summary, EUM glance and individual glance reports are
							// named after the single resource's display name.
							filename = getDisplayName(resid,false);
						}
					}
					else{
						// Generic attribute and forecast rows re-read the stored attribute. For
						// resource "1" or "49", the query also filters by that resource id. For
						// monitor rows, a "type#attr" value is split the same way as above.
						String query2 = "SELECT DISTINCT ATTRIBUTE FROM AM_SCHEDULER_REPORTTYPE_MAPPING where SCHEDULEID="+sid;
						if("1".equals(resid) || "49".equals(resid)){
							query2 = "SELECT DISTINCT ATTRIBUTE FROM AM_SCHEDULER_REPORTTYPE_MAPPING where SCHEDULEID="+sid+" and resourceid='"+resid+"'";
						}
						ResultSet r1 = AMConnectionPool.executeQueryStmt(query2);
						String attributename = null;
						if(r1.next()) {
							attributename = r1.getString("ATTRIBUTE");
						}
						attribute = attributename;
						if(("monitor".equalsIgnoreCase(rgroup)) && (attribute.indexOf("#") != -1)) 
						{
							String[] tempArray = attribute.split("#");
							if(tempArray.length > 0 ){
								resourcetype = tempArray[0];
								attribute = tempArray[1];
							}
						}
					}
				}
				// Mail fields come from the action row. Fields that are missing stay null in the
				// row.
				Properties p1 = getAddress(actid);
				String from = p1.getProperty("from");
				String to = p1.getProperty("to");
				String sub = p1.getProperty("sub");
				String msg = p1.getProperty("msg");
				
				// Response time reports on a single virtual server use the virtualization category
				// list.
				if(("responseTime".equals(attribute)) && ("Virtual Servers".equals(restype)) && ("monitor".equalsIgnoreCase(rgroup))){
					resourcetype = (String)(allservers.get("Virtualization"));
				}
				if("dashboard".equalsIgnoreCase(attribute)) 
				{
					Map<String, String> pageData = new HashMap();			
					// Page ids pass through toIdList before they are joined into the IN list. A
					// null list skips the query, so the schedule yields no rows.
					String pageIds = toIdList(resid);
					String qry11="select PAGEID,PAGENAME from AM_MYPAGES where PAGEID in ("+pageIds+")";
					try{	
						if(pageIds != null) {
							rs1=AMConnectionPool.executeQueryStmt(qry11);
							while(rs1.next())
							{
								pageData.put(rs1.getString("PAGEID"), rs1.getString("PAGENAME"));
							} 
						}
					}
					catch(Exception se){
						se.printStackTrace();
					}
					finally
					{
						AMConnectionPool.closeStatement(rs1);
					}
					// HashMap iteration order is unspecified, so pages are fetched in no fixed
					// order.
					Iterator it = pageData.entrySet().iterator();				
					while (it.hasNext()) 
					{
						Map.Entry pairs = (Map.Entry)it.next();
						String pageid = (String)pairs.getKey();
						String pageName = (String)pairs.getValue();	

						// Dashboard rows put the page id in slot 7 and the page name in slot 16,
						// and they end at slot 22.
						row = new ArrayList();
						row.add(sid); //0
						row.add(sname); //1
						row.add(period); //2
						row.add(rgroup); //3
						row.add(reportmethod); //4
						row.add(attribute); //5
						row.add(resourcetype); //6
						row.add(pageid); //7
						row.add(actid); //8
						row.add(repgen); //9
						row.add(from); //10
						row.add(to); //11
						row.add(sub); //12
						row.add(msg); //13
						row.add(currentmonth);//14
						row.add(pdfname);
						if(filename == null && !restype.equals("-1"))
							filename = restype;
						row.add(pageName);//16
						row.add(attname);
						row.add(reporttype);
						row.add(speriod);
						row.add(repname);
						row.add(brule);
						row.add(repdel);
						data.add(row);
					}
				}
				else
				{
					// Non-dashboard rows also carry the attribute id in slot 23 and the forecast
					// type in slot 24.
					row.add(sid); //0
					row.add(sname); //1
					row.add(period); //2
					row.add(rgroup); //3
					row.add(reportmethod); //4
					row.add(attribute); //5
					row.add(resourcetype); //6
					row.add(resid); //7
					row.add(actid); //8
					row.add(repgen); //9
					row.add(from); //10
					row.add(to); //11
					row.add(sub); //12
					row.add(msg); //13
					row.add(currentmonth);//14
					row.add(pdfname);
					if(filename == null && !restype.equals("-1"))
						filename = restype;
					row.add(filename);//16
					row.add(attname);
					row.add(reporttype);
					row.add(speriod);
					row.add(repname);
					row.add(brule);
					row.add(repdel);
					row.add(attributeid);
					// forecastType is declared outside the loop and set only for forecast rows, so
					// later rows carry the last value seen.
					row.add(forecastType);
					data.add(row);
				}
												
			}
			AMLog.debug("Schedule Reports THREAD DATA ARRAYLIST : " + data);
		} catch (Exception exp) {
            exp.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
		return data;
	}

	/**
	 * Returns the quoted type list of a category plus any scheduler types of the same category
	 * that are not yet listed. For example, "A" plus "','B" gives "A','B". Alias names map to
	 * their category keys. Unknown names and any exception give null.
	 */
	public String getResourceTypeValue(String restype)
	{
        try{
	ReportUtil.getRescategoryTypes();	       
	Hashtable allservers =ReportUtil.getserversTypes();
	String rescategoryType = "";
	if(allservers==null)
	{
		return null;
	}					
	String toreturn = "";
	String missedResourceTypes = "";					
	if(allservers.get(restype)!=null)
	{
		toreturn = (String)(allservers.get(restype));
		rescategoryType = ReportUtil.getRescategoryType(restype);
		missedResourceTypes = getmissedResourceTypes(rescategoryType,(String)(allservers.get(restype)));
	}
	else if(restype.equalsIgnoreCase("Transaction Monitors"))
	{
		toreturn = (String)allservers.get("Java-Transactions");
		rescategoryType = ReportUtil.getRescategoryType("Java-Transactions");
		missedResourceTypes = getmissedResourceTypes(rescategoryType,(String)(allservers.get("Java-Transactions")));
	}
	else if(restype.equalsIgnoreCase("ERP Monitors"))
	{
		toreturn = (String)allservers.get("ERP Servers");
		rescategoryType = ReportUtil.getRescategoryType("ERP Servers");
		missedResourceTypes = getmissedResourceTypes(rescategoryType,(String)(allservers.get("ERP Servers")));
	}

	 else if(restype.equalsIgnoreCase("Virtual Servers"))
	 {
		toreturn = (String)allservers.get("Virtualization");
		rescategoryType = ReportUtil.getRescategoryType("Virtualization");
		missedResourceTypes = getmissedResourceTypes(rescategoryType,(String)(allservers.get("Virtualization")));
	 }
	 else
		 return null;
	 if(missedResourceTypes.equals(""))
	 {
		 return toreturn;
	 }
	 else
	 {
		 return (toreturn+missedResourceTypes);
	 }	
        } catch(Exception e){
                e.printStackTrace();
                return null;
        }
	}
	/**
	 * Lists scheduler resource types of the category that are not in resTypes, each prefixed by
	 * "','". With results B and C this gives "','B','C", ready to append to a quoted list. No
	 * results give "".
	 */
	public String getmissedResourceTypes(String category,String resTypes)
	{
		AMConnectionPool.getInstance();
	    ResultSet rs=null;
	    String resourcetype = "";
		try
		{
			String query ="select sche.RESOURCETYPE from AM_SCHEDULER_RESOURCETYPE sche,AM_ManagedResourceType man where sche.RESOURCETYPE not in('"+resTypes+"') and man.RESOURCETYPE=sche.RESOURCETYPE and man.RESOURCEGROUP='"+category+"'";

            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
            	if(resourcetype.equals(""))
            	{
                resourcetype = "','"+rs.getString("RESOURCETYPE");
            	}
            	else
            	{
            		resourcetype = resourcetype+"','"+rs.getString("RESOURCETYPE");
            	}
			}
		}
		catch(Exception ed)
		{
			ed.printStackTrace();
		}
		finally{
            try{
                AMConnectionPool.closeStatement(rs);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
	    return resourcetype;
	}

	/**
	 * Returns the TYPE of one managed object, or "" when there is no row or the query fails.
	 */
	public String getEUMType(String resid) {
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		String resourcetype = "";
		try {
			String query = "select TYPE from AM_ManagedObject where RESOURCEID="+resid;
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				resourcetype = rs.getString("TYPE");
			}
		} catch (Exception ed) {
			ed.printStackTrace();
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resourcetype;
	}

	/**
	 * Fills from, to, sub and msg from the mail action row. Properties rejects null values, so a
	 * null column stops the fill with an exception that is printed, and the partly filled object
	 * is returned.
	 */
	public Properties getAddress(String actionid) {
		AMConnectionPool.getInstance();
		ResultSet rs=null;
        Properties props=new Properties();
		try {
			String query1 = "SELECT FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE FROM AM_EMAILACTION WHERE ID='" + actionid + "'"; 
			
			rs = AMConnectionPool.executeQueryStmt(query1);
			String resourcetype = null;
			if (rs.next()) {
				props.setProperty("from", rs.getString("FROMADDRESS"));
				props.setProperty("to", rs.getString("TOADDRESS"));
				props.setProperty("sub", rs.getString("SUBJECT"));
				props.setProperty("msg", rs.getString("MESSAGE"));
			}	
			rs.close();
		}
		catch(Exception ed)
		{
			ed.printStackTrace();
		}
	    return props;
	}

	/**
	 * Case-insensitive lookup of the report file name. Unknown attributes give a single space, so
	 * the default file name then ends in "_ ". Null gives null.
	 */
	public String getPdfAttributeName(String attribute,String ext)
    {
        if(attribute !=null)
        {
            if(attribute.equalsIgnoreCase("availability"))
                return "AvailabilityReport."+ext;
            else if((attribute.equalsIgnoreCase("health")))
                return "HealthReport."+ext;
            else if((attribute.equalsIgnoreCase("responsetime")) ||(attribute.equalsIgnoreCase("attribute")))
                return "AttributeReport."+ext;
            else  if((attribute.equalsIgnoreCase("downtime")))
                return "DowntimeReport."+ext;
            else if(attribute.equalsIgnoreCase("summary"))
                return "SummaryReport."+ext;
            else if(attribute.equalsIgnoreCase("event"))
                return "EventReport."+ext;
            else  if(attribute.equalsIgnoreCase("hasnapshot"))
                return "AvailabilityandHealthSnapshotReport."+ext;
            else  if(attribute.equalsIgnoreCase("hasnapshotHost"))
                return "AvailabilityandHealthCriticalSnapshotReport."+ext;
            else  if(attribute.equalsIgnoreCase("availabilitysnapshot"))
                return "AvailabilityandHealthStatusReport."+ext;
            else  if(attribute.equalsIgnoreCase("weeklyoutage"))
                return "OutageComparisonReport."+ext;
            else  if(attribute.equalsIgnoreCase("availabilitytrend"))
                return "AvailabilityTrendReport."+ext;
            else  if(attribute.equalsIgnoreCase("custom"))
                return "CustomAttributeReport."+ext;
            else if(attribute.equalsIgnoreCase("glancereport"))
                return "AtaGlanceReport."+ext;
            else  if(attribute.equalsIgnoreCase("availabilitytrenddowntime"))
            return "AvailabilityTrendReportDowtime."+ext;
            else  if(attribute.equalsIgnoreCase("eumGlancereport"))
            return "EUMAtaGlanceReport."+ext;
            else  if(attribute.equalsIgnoreCase("eumSummary"))
            return "EUMSummaryReport."+ext;
    		else  if(attribute.equalsIgnoreCase("forecast"))
            return "ForecastReport."+ext;
            else  return " ";


        }
        return null;
    }

    /**
     * Same lookup as getPdfAttributeName but returns readable titles. EUM and forecast attributes
     * have no title here and get a single space.
     */
    public String getNameForPdf(String attribute)
    {
        if(attribute !=null)
        {
            if(attribute.equalsIgnoreCase("availability"))
                return "Availability Report";
            else if((attribute.equalsIgnoreCase("health")))
                return "Health Report";
            else if((attribute.equalsIgnoreCase("responsetime")) ||(attribute.equalsIgnoreCase("attribute")))
                return "Attribute Report";
            else  if((attribute.equalsIgnoreCase("downtime")))
                return "Downtime Report";
            else if(attribute.equalsIgnoreCase("summary"))
                return "Summary Report";
            else if(attribute.equalsIgnoreCase("event"))
                return "Event Report";
            else  if(attribute.equalsIgnoreCase("hasnapshot"))
                return "Availability and Health Snapshot Report";
            else  if(attribute.equalsIgnoreCase("hasnapshotHost"))
                return "Availability and Health Critical Snapshot Report";
            else  if(attribute.equalsIgnoreCase("availabilitysnapshot"))
                return "Availability and Health Status Report";
            else  if(attribute.equalsIgnoreCase("weeklyoutage"))
                return "Outage Comparison Report";
            else  if(attribute.equalsIgnoreCase("availabilitytrend"))
                return "Availability Trend Report";
            else  if(attribute.equalsIgnoreCase("custom"))
                return "Custom Attribute Report";
            else
          if(attribute.equalsIgnoreCase("availabilitytrenddowntime"))
          return "Availability Trend Downtime Report";
          else if(attribute.equalsIgnoreCase("glancereport"))
                return "At a Glance Report";
          else
            return " ";
        }
        return null;
    }
	/**
	 * Returns the first matching display name, decoded by EnterpriseUtil.decodeString. The HAI
	 * mode matches group objects within the id list. The other mode compares RESOURCEID with the
	 * whole list. A non-numeric id gives null without a query.
	 */
	public String getDisplayName(String id,boolean isHai)
	{
		String query = null;
		String displayname = null;
		String ids = toIdList(id);
		if(ids == null)
		{
			return displayname;
		}
		AMConnectionPool.getInstance();
		try
		{
			if(isHai)
				query = "select DISPLAYNAME from AM_ManagedObject where TYPE='HAI' AND RESOURCEID in ("+ ids +")";
			else
				query = "select DISPLAYNAME from AM_ManagedObject where  RESOURCEID=" + ids;
			ResultSet rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next())
			{
				displayname = rs.getString("DISPLAYNAME");
				displayname = EnterpriseUtil.decodeString(displayname);
			}
			rs.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return displayname;
	}

	public Properties getAttributeName(String id)
	{
		String query = null;
		String attributename = null;
		String disname = null;
		Properties pro = new Properties();
		ResultSet rs = null;
		AMConnectionPool.getInstance();
		try
		{
			// Tries the mapped attribute first, then the attribute table alone. If both miss, or
			// the id is null, setProperty or rs.close throws, the exception is printed, and the
			// returned Properties lacks attname and disname.
			if(id != null)
			{
				query = "select ATTRIBUTENAME,AM_ManagedObject.DISPLAYNAME,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME AS DISNAME from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER,AM_ArchiverCAMConfig,AM_CAM_DC_ATTRIBUTES,AM_ManagedObject,AM_CAM_DC_GROUPS where AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID=AM_ArchiverCAMConfig.ATTRIBUTEID and AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and AM_ManagedObject.RESOURCEID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID and AM_CAM_DC_ATTRIBUTES.GROUPID=AM_CAM_DC_GROUPS.GROUPID and AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID='"+id+"'";
				rs = AMConnectionPool.executeQueryStmt(query);
				if(rs.next())
				{
					attributename = rs.getString("ATTRIBUTENAME");
					disname = rs.getString("DISNAME");
				}
				else{
					query = "select ATTRIBUTENAME,DISPLAYNAME as DISNAME from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID='"+id+"'";
					rs = AMConnectionPool.executeQueryStmt(query);
					if(rs.next())
					{
						attributename = rs.getString("ATTRIBUTENAME");
						disname = rs.getString("DISNAME");
					}
				}
			}
			rs.close();
			pro.setProperty("attname",attributename);
			pro.setProperty("disname",disname);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return pro;
	}
	/**
	 * gets the template html mail body from the file.
	 * @return String: "error in sending mail" incase of error, or the template html as string.
	 */
	private static String getHTMLMailTpl(){
		// Prefers a locale-specific template, e.g. "./conf/SchedulerMail_de.html" when the locale
		// property is "de", and falls back to the default file when that file does not exist.
		String filePath="./conf/SchedulerMail.html";
		try{
			if(System.getProperty("locale") != null)
			{
				String newFilePath="./conf/SchedulerMail_"+System.getProperty("locale")+".html";
				if(new File(newFilePath).exists()){
					filePath=newFilePath;
				}
			}
			return FormatUtil.getContentsAsString(filePath);

		}catch(IOException io){
			System.out.println("Comparing : Problem encountered when trying to form the HTML Mail template");
		}
     return "error in sending mail";
	}
	 /**
	 * @return String ...returns the html template for html mails.
	 */
	public static String getHTMLMailTemplate() {
	   // Returns the template cached when the class loaded.
	   return htmlMailTpl;
	}
	 /**
	  * Maps a period code to the label used in file names and mail. For example, "-7" or "1" gives
	  * "Last 7 Days", and an unknown number gives "". A non-numeric code other than day, week or
	  * month throws NumberFormatException to the caller.
	  */
	 public String getValueForPeriodForPDF(String period)
     {
        if("day".equals(period))
        {
            return "Day";
        }
        else if("week".equals(period))
        {
            return "Week";
        }
        else if("month".equals(period))
        {
            return "Month";
        }
        else
        {
            int p = Integer.parseInt(period);
            if(p == 0)
            {
                return "Today";
            }
            else if(p == 3 || p==-1)
            {
                return "Yesterday";
            }
            else if((p == 5) || (p == -5))
            {
                return "Last One Year";
            }
            else if(p == 2 || p==-30)
            {
                return "Last 30 days";
            }
            else if(p == 1 || p==-7)
            {
                return "Last 7 Days";
            }
            else if(p== 4)
            {
                return "custom_time_period";
            }			
            else if(p==6)
            {
                return "This Week";
            }			
            else if(p==7)
            {
                return "This Month";
            }			
            else if(p==8)
            {
                return "This Year";
            }			
            else if(p==9)
            {
                return "This Quarter";
            }			
            else if(p==10)
            {
                return "This Half";
            }			
            else if(p==11)
            {
                return "Last Month";
            }			
            else if(p==12)
            {
                return "Last Week";
            }			
			else if(p==14)
			{
				return "Last 2 days polled values";
			}
            else
                return "";
        }
     }

	 /**
	  * Case-insensitive: "Daily" gives "Day", "Weekly" gives "Week", and any other value gives
	  * "Month".
	  */
	 public String returnSchedulePeriod(String speriod)
	{
		if(speriod.equalsIgnoreCase("Daily"))
		{
			return "Day";
		}
		else if(speriod.equalsIgnoreCase("Weekly"))
		{
			return "Week";
		}
		else
        {
            return "Month";
        }
	}

}
