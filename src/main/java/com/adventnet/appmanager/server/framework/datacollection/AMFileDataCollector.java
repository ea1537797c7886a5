/*
 * Collects size, modification time, line count, content-match and age figures for one monitored
 * file or directory. The figures come either from a remote host, through WMI scripts or through
 * CLI commands whose outputs arrive in a table keyed by the exact command text, or from this
 * machine, through sh commands or local WMI scripts on Windows. getData fills a Hashtable whose
 * exit_code1 and contentcount entries carry the outcome and hands it to insertvalues, which writes
 * AM_FILE or AM_DIR rows, size growth and thresholds. It then passes the same table to fault,
 * which turns the exit code into availability, health and monitor errors. Fields such as
 * thresholdobj, startTime and the attribute ids are set by getData or fault and read by the later
 * steps, so the calls must run in that order, and a static per-resource cache keeps the last
 * content-match outcome so that an undecided run can repeat it.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.FileDirUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.utilities.stringutils.StrUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import java.sql.PreparedStatement;
import java.text.ParseException;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.util.Constants;

/**
 * Every getData call overwrites the instance fields below (startTime, nextpoll, thresholdobj,
 * serversite, the attribute ids, errmsg), so two calls running at once on one instance would share
 * and overwrite the same values.
 */
public class AMFileDataCollector implements AMMonitorInf
{
	// Logger
	private static Log log = LogFactory.getLog("DataCollection.script");
	private String error_message = "";
	public static HashMap process_mem = new HashMap();

	/**
	 * fault assigns these before it uses them: 6008 and 6009 on the file path, and 6000, 6001 and
	 * 6014 on the directory path. updateStatusforFailureCondn reads healthid with whatever value
	 * fault last gave it.
	 */
	private int availabilityid=0;
	private int healthid=0;
	private int responsetimeid=0;
	/**
	 * getData replaces this with a new AMThresholdApplier on every call, and it is null before the
	 * first call. insertvalues, fault and updateStatusforFailureCondn all call through it, so they
	 * are only usable once getData has started.
	 */
	private AMThresholdApplier thresholdobj = null;
	private String exit_code="echo $?";
	private String exit_code2="echo $?2";
	private String exit_code3="echo $?3";
	/**
	 * Holds the message fault chose for the availability event. Because it is a field, a directory
	 * run whose exit code matches none of fault's cases keeps the text from the previous call.
	 */
	private String errmsg = "";
	/**
	 * getData reads this from filedata and takes the remote branch only for "2". insertvalues then
	 * replaces it with the values table's "serversite" entry, which is null when the branch put
	 * none.
	 */
	private String serversite = "1";
	/**
	 * Set once at the end of getData as the end time minus startTime, in milliseconds. fault and
	 * updateStatusforFailureCondn copy the field as it stands into the AM_ManagedObjectData row.
	 */
	private double responseTime = 0;
	private int availability = 1;

	/**
	 * This is the key under which the remote output table holds the shell's exit status. getData
	 * resets it to "echo $?" before each remote run and reads the first output line as the error
	 * status when csh's $status entry is not used.
	 */
	private String exit_command = "echo $?";
	private String exit_command1 = "echo $?1";
	private String exit_command2 = exit_command+"2";
	/**
	 * Reset at the start of each getData call; responseTime is measured from it.
	 */
	private long startTime = System.currentTimeMillis();
  /**
   * This is fixed at construction, 600000 ms (10 minutes) after startTime. Every error update
   * sends these same two times.
   */
	private long nextpoll = startTime+(1000*60*10L);
    /**
     * This is fixed when the instance is created. Every row it writes, and every follow-up update
     * keyed on RESOURCEID and COLLECTIONTIME, shares this value.
     */
	private long collectiontime = System.currentTimeMillis();
	private String contentvalue = null;
  /**
   * Set by getAlertforContentMatch when checkEmpty finds no new lines. While it is true, file
   * monitors skip evaluation in fault.
   */
	private boolean doNotCheckEmptyContent = false;

	/**
	 * Static, so one map is shared by every instance. Each value is a three-element list (status
	 * "up" or "down", matched text, url) written by insertvalues and dropped by
	 * deleteResourcefromCache. A run that ends with exit_code1 "-1" can replay the entry, which
	 * turns the code into 4 or 0.
	 */
	private static ConcurrentHashMap<Integer, ArrayList<String>> contentMatchCache = new ConcurrentHashMap<Integer, ArrayList<String>>(); //caching the last content matched status

	// Collects the file or directory figures for the resource described in filedata and stores them.
	@Override
	public HashMap getData( HashMap filedata )
	{
		String resourcetype = (String)filedata.get("type");
		AMLog.debug("Executing for resourcetype : " + resourcetype + " ResID:" +  filedata.get("resourceid") + " File Path:" + filedata.get("filename_path") + " Host:" + (filedata.containsKey("hostname") ? filedata.get("hostname") : "localhost"));
		AMConnectionPool.getInstance();
		int health = 5;
		// timeout and resourceid must be present. String.valueOf turns a missing value into
		// "null", parseInt then throws, and the exception leaves getData before anything is
		// stored.
		int timeout = Integer.parseInt(String.valueOf(filedata.get("timeout")));
		String url = "";
		boolean unknown = false;
		long collectiontime=-1;
		String LastModFile = "-1";

		int resourceid = Integer.parseInt(String.valueOf(filedata.get("resourceid")));
		String filename_path = (String)filedata.get("filename_path");

		FileDirUtil fdUtil = new FileDirUtil();
		// A path with date or time tokens is expanded first, and the expanded form is written back
		// into filedata. remoteexecute, the command keys built below and the stored LastModFile
		// therefore all use the same concrete path.
		if(checkPathContainsPatternForm(filename_path))
		{
			filename_path = fdUtil.replaceDateFormatPattern(filename_path);
			filedata.put("filename_path", filename_path);
			LastModFile = filename_path;
		}

		String filesize = null;
		String content = "";
		int MonStatus = -1;
		int FileDirAge_MonStatus = -1;
		int RegexCheck = 0;
		String RuleType = "";

		String fileDirAge_timeUnit = null;
		int FCheckType = -1;
		int FileDirAge_ChangeType = -1;
		int FileDirAge_TimeLimit = -1;
		int checkEmpty = 0;
		int failure_alert_condn = 0;
		String failure_alert_ruletype="";
		String failure_alert_content="";
		int failure_alert_regex=0;
		// Content settings are read only when a content string is configured. RegexCheck must be
		// stored as an Integer because it is cast, not parsed. RuleType is read only for plain
		// (non-regex) checks and stays "" for regex ones.
		if(filedata.get("content") != null)
		{
			content = (String)filedata.get("content");
			RegexCheck = (Integer)filedata.get("RegexCheck");
			MonStatus = Integer.parseInt(String.valueOf(filedata.get("MonStatus")));
			if(RegexCheck == 0)
			{
				RuleType = (String)filedata.get("RuleType");
			}
			FCheckType = Integer.parseInt(String.valueOf(filedata.get("fCheckType")));
			// A missing checkEmpty entry counts as 0, which sends empty-content runs through the
			// normal alert evaluation.
			checkEmpty = Integer.parseInt(String.valueOf(filedata.containsKey("checkEmpty") ? filedata.get("checkEmpty") : "0"));
			// The failure-alert settings are cast directly. If one is missing or has another type,
			// the exception is only logged; values assigned before it are kept and the rest keep
			// their defaults of 0 and "".
			try
			{
				failure_alert_condn = (Integer)filedata.get("conchk_failure_alert_condn");
				if(failure_alert_condn == 1)
				{
					failure_alert_ruletype =(String) filedata.get("conchk_failure_alert_ruletype");
					failure_alert_content =(String) filedata.get("conchk_failure_alert_content");
					failure_alert_regex=(Integer)filedata.get("conchk_failure_alert_regex");
				}
			}
			catch(Exception ex)
			{
				AMLog.debug("ERROR: invalid value for content check failure alert condition "+filedata);
			}
		}

		// Age-check settings are all or nothing. When FileDirAge_MonStatus is present, the change
		// type, limit and unit must also be present and numeric, or parseInt throws out of
		// getData. When it is absent, all of them stay -1 and no age alert below can match.
		if(filedata.get("FileDirAge_MonStatus") != null)
		{
			FileDirAge_MonStatus = Integer.parseInt(String.valueOf(filedata.get("FileDirAge_MonStatus")));
			FileDirAge_ChangeType = Integer.parseInt(String.valueOf(filedata.get("FileDirAge_ChangeType")));
			FileDirAge_TimeLimit = Integer.parseInt(String.valueOf(filedata.get("FileDirAge_TimeLimit")));
			fileDirAge_timeUnit = (String)filedata.get("FileDirAge_TimeUnit");
		}

		// SubDirChk must be present as an Integer; a missing entry fails on unboxing before any
		// collection starts.
		int subDirCntChk = (Integer)filedata.get("SubDirChk");
		String timeUnit = "";
		// Only "Minutes" and "Hours" get a localized unit word; any other unit leaves the word
		// empty in the messages built below.
		if("Minutes".equals(fileDirAge_timeUnit))
		{
			timeUnit = FormatUtil.getString("am.webclient.fileDirAgeChk.mins.text");
		}
		else if("Hours".equals(fileDirAge_timeUnit))
		{
			timeUnit = FormatUtil.getString("am.webclient.fileDirAgeChk.hrs.text");
		}

		// These messages are built from the limit as configured. For example, limit 2 with unit
		// Hours shows "2" plus the hours word, while the number used in comparisons is converted
		// to 120 minutes later, inside each branch.
		String timeLimitMsg = FileDirAge_TimeLimit + " " + timeUnit;
		String dirModErrMsg = FormatUtil.getString("am.webclient.script.fileDirCreated.text", new Object[]{timeLimitMsg});
		String dirNotModErrMsg = FormatUtil.getString("am.webclient.script.fileDirNotCreated.text", new Object[]{timeLimitMsg});
		String fileModErrMsg = FormatUtil.getString("am.webclient.script.fileModified.text", new Object[]{timeLimitMsg});
		String fileNotModErrMsg = FormatUtil.getString("am.webclient.script.fileNotModified.text", new Object[]{timeLimitMsg});

		// Separate texts are used for directories checked with stat or ls on Unix hosts; the other
		// two directory texts serve the WMI paths.
		String linuxDirModErrMsg = FormatUtil.getString("am.webclient.script.dirModified.text", new Object[]{timeLimitMsg});
		String linuxDirNotModErrMsg = FormatUtil.getString("am.webclient.script.dirNotModified.text", new Object[]{timeLimitMsg});

		String serverpath = (String)filedata.get("filename_path");
		String mtype = (String)filedata.get("mtype");
		String lineCnt = "0";
		String prevMOD = "";
		// For files, the newest stored AM_FILE row gives the previous modification time and, for
		// check type 0, the previous line count. Both go into ContentChk for the WMI script, and
		// the line count is the fallback when a script reports none. With no row they stay "" and
		// "0".
		if(mtype != null && mtype.equals("file"))
		{
			ResultSet rs = null;
			try
			{
				String query = DBQueryUtil.getTopNValues("select LINECOUNT,MODIFIEDTIME from AM_FILE where RESOURCEID="+resourceid+" order by COLLECTIONTIME desc",1);
				rs = AMConnectionPool.executeQueryStmt(query);
				// Only the first row is read, because the query is ordered newest first and
				// limited to one row. A failing query is printed and the defaults above stand.
				if(rs.next())
				{
					if(FCheckType == 0)
					{
						lineCnt = rs.getString("LINECOUNT");
					}
					prevMOD = rs.getString("MODIFIEDTIME");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(rs != null)
				{
					AMConnectionPool.closeStatement(rs);
				}
			}
		}

		int sdirCount=0,i=0,j=0,x=0;
		String fmod = "0", fsizeval = null, dirsize = null, filescount = null, subDirCount = null;

		// These strings double as lookup keys into the remote output table, so they must equal the
		// commands the remote run reported, character for character. serverpath is concatenated
		// without quoting here.
		String dsize = "du -sk "+serverpath;
		String fcount = "find "+serverpath+" -type f | wc -l";
		String sdcount = "find "+serverpath+" -type d | wc -l";
		// GNU stat's %y output is the default source of a directory's modification time. The
		// remote directory branch swaps both commands for istat on AIX, ls -e on OS400, and ls -E
		// on SunOS or when stat printed an error.
		String dirMod = "stat "+filename_path+" --printf='%y';echo";
		String unixDirModCmd = "stat -l -t '%Y/%m/%d+%H:%M:%S' "+filename_path ;

		startTime = System.currentTimeMillis();
		long pollinterval = Long.parseLong(String.valueOf(filedata.get("pollinterval")));
		// pollinterval is in seconds. For example, 300 puts nextpoll 300000 ms after startTime,
		// and updateErrorsforMonitor sends that value with each error update.
		nextpoll = startTime+(1000*pollinterval);
		Hashtable filevalues = new Hashtable ();

		int index = 0;
		AMScriptDataCollector amscript = new AMScriptDataCollector();
		long[]  collection_exit = new long[2];
		serversite = (String)filedata.get("serversite");

		Hashtable output = new Hashtable();
		Hashtable outputhash = new Hashtable();
		Hashtable prop = new Hashtable();
		String mmode =  (String) filedata.get("monitoringmode");
		String hostname = (String)filedata.get("hostname");
		String username = (String)filedata.get("username");
		String pwd = (String)filedata.get("password");
		String args = (String)filedata.get("filename_path");
		String displayName = (String)filedata.get("displayname");

		// This is the positional argument list for the WMI file script: timeout properties,
		// content, rule type, previous line count, previous modification time, display name,
		// install root, regex flag, then the three failure-alert settings. Inserting an element
		// shifts every later position.
		Vector ContentChk = new Vector();
		Properties pr = new Properties();
		pr.setProperty("timeout",String.valueOf(timeout));
		ContentChk.add(pr);
		ContentChk.add(content);
		ContentChk.add(RuleType);
		ContentChk.add(lineCnt);
		ContentChk.add(prevMOD);
		ContentChk.add(displayName);
		String rootdir = NmsUtil.AIM_ROOT;
		ContentChk.add(rootdir);
		ContentChk.add(RegexCheck);
		ContentChk.add(failure_alert_ruletype);
		ContentChk.add(failure_alert_content);
		ContentChk.add(failure_alert_regex);
		// Each run gets a fresh applier, and the thresholds applied in insertvalues and fault go
		// through it.
		thresholdobj = new AMThresholdApplier();
		WMIDataCollector wmi = new WMIDataCollector();

		String fileunit = "";
		String dirunit = "";
		try
		{
			// If the unit lookup fails, both units stay "", which matches none of the named units.
			// File sizes then fall into the KB division, and WMI directory sizes into the MB
			// division.
			fileunit = AMAutomaticPortChanger.getFileUnit();
			dirunit =  AMAutomaticPortChanger.getDirUnit();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		AMLog.debug( "resourceid ==>"+resourceid+"\tdisplayName ==>"+displayName+"   serversite ==>"+serversite);
		// serversite must be present; a null value throws here. Any value other than "2" takes the
		// local branch, where the path again depends on the operating system this JVM runs on.
		if(serversite.equals("2"))//for REMOTE DATA COLLECTION
		{
			Properties op = new Properties();
			Properties op1 = new Properties();
			Properties op2 = new Properties();
			Properties op3 = new Properties();
			Properties op4 = new Properties();

			// The exit-status keys are reset on every run so that the lookups below use "echo $?"
			// and "echo $?1".
			exit_command="echo $?";
			exit_command1 = exit_command+"1";

			// WMI is used only when the monitoring mode is exactly "WMI"; any other mode,
			// including none, goes to the CLI branch.
			if((mmode != null) &&   (mmode.equals("WMI")))//WMI remote
			{
				if((mtype != null) &&   (mtype.equals("directory")))
				{
					// Each backslash is doubled before the path goes to the script, so C:\logs is
					// passed with two backslashes between its parts.
					args = StrUtil.findReplace(args,"\\","\\\\");
					System.out.println("the timeout passed from datacollection:"+timeout);

					Properties pr1 = new Properties();
					pr1.setProperty("timeout",String.valueOf(timeout));
					Vector v = new Vector();
					v.add(pr1);
					// The folder script receives two positional entries: the timeout properties
					// and the sub-directory flag.
					v.add(Integer.valueOf(subDirCntChk));

					output = wmi.getFileData(hostname,username,pwd,args,v,"directorysize.vbs");
					// A script error stops all parsing. The row records zero size, -1 counts and
					// exit code 3, which fault's directory rules map to available, with the
					// script's text as the message.
					if(output.get("ErrorMsg")!= null)
					{
						String msg = (String)output.get("ErrorMsg");
						System.out.println("Error message from WMI Datacollector:"+output.get("ErrorMsg"));
						filevalues.put("exit_code1","3");
						filevalues.put("dirsize",String.valueOf(0));
						filevalues.put("fcount", "-1");
						filevalues.put("sdcount", "-1");
						filevalues.put("Mod","0");
						filevalues.put("mtype",mtype);
						filevalues.put("contentcount",msg);
						filevalues.put("url",url);
						insertvalues(resourceid,filevalues);
					}
					else
					{
						Properties ds = new Properties();
						String dirExists = null;

						// DirExists may arrive either as a Properties object holding the flag or
						// as a plain String, so both shapes are accepted. Anything other than
						// "true" is handled as a missing directory.
						if(output.get("DirExists")!= null && output.get("DirExists").getClass().getName().equals("java.util.Properties"))
						{
							ds = (Properties)output.get("DirExists");
							dirExists = (String)ds.get("DirExists");
						}
						else
							dirExists = (String)output.get("DirExists");

						if(dirExists != null && dirExists.equals("true"))
						{
							try
							{
								String sdcnt = "-1";
								op = (Properties) output.get("size");
								op1 = (Properties) output.get("File Count");
								// The sub-directory count is read only when that check is enabled;
								// otherwise "-1" is stored.
								if(subDirCntChk == 1)
								{
									op2 = (Properties) output.get("SubDirectory Count");
									sdcnt = (String) op2.get("SubDirectory Count");
								}
								String currentMod = "0";
								if(output.get("LastModifiedDate")!= null)
								{
									op3 = (Properties) output.get("LastModifiedDate");
									currentMod = (String) op3.get("LastModifiedDate");
								}

								int fileAgeMinutes=0;
								boolean ageChkOutputExists = false;

								// The age figure is used only when the script reported
								// fileAgeMinutes. Without it, ageChkOutputExists stays false and
								// none of the four age alerts can fire.
								if(output.get("fileAgeMinutes") != null)
								{
									op4 = (Properties) output.get("fileAgeMinutes");

									if(op4.getProperty("fileAgeMinutes") != null)
									{
										fileAgeMinutes = Integer.parseInt(op4.getProperty("fileAgeMinutes"));
										ageChkOutputExists =  true;
									}
								}

								// The script reports bytes. For example, 5242880 bytes becomes 5.0
								// with unit MB, and an unrecognised unit is also divided by 1024
								// twice, so MB is the fallback.
								double drsize = Double.parseDouble(op.getProperty("size"));

								AMLog.debug("dirunit :"+dirunit);

								if(!dirunit.equalsIgnoreCase("Bytes")) {
									if(dirunit.equalsIgnoreCase("KB"))
										drsize = drsize/(1024);
									else if(dirunit.equalsIgnoreCase("MB"))
										drsize = drsize/(1024*1024);
									else if(dirunit.equalsIgnoreCase("GB"))
										drsize = (drsize/(1024*1024*1024));
									else
										drsize = drsize/(1024*1024);
								}

								filevalues.put("dirsize",formatTo2dec(drsize));
								filevalues.put("fcount",(String) op1.get("File Count"));
								filevalues.put("sdcount",sdcnt);
								filevalues.put("Mod",currentMod);
								filevalues.put("mtype",mtype);
								filevalues.put("url",url);

								// Hours are turned into minutes so the limit can be compared with
								// fileAgeMinutes; for example, 2 hours becomes 120. Each branch
								// does this conversion at most once per run.
								if(fileDirAge_timeUnit != null && fileDirAge_timeUnit.equals("Hours"))
									FileDirAge_TimeLimit = FileDirAge_TimeLimit*60;

								boolean dirModified = false;

								/**if the folder is created within the time limit, folder counts as 'modified'.
								 If it is created before the time limit, folder counts as 'not-modified'*/
								if(ageChkOutputExists)
								{
									if(fileAgeMinutes <= FileDirAge_TimeLimit)
										dirModified = true;
									else
										dirModified = false;
								}

								AMLog.debug("flagVal :"+dirModified+"\tFileDirAge_ChangeType :"+FileDirAge_ChangeType+"\tFileDirAge_MonStatus :"+FileDirAge_MonStatus);

								// The four cases reduce to one rule. With MonStatus 0, exit code 4
								// is raised when the modified state agrees with ChangeType (1 =
								// modified, 0 = not); with MonStatus 1, it is raised when they
								// differ. For example, ChangeType 0, MonStatus 0 and an age of 200
								// minutes against a 120-minute limit raises the not-modified
								// message.
								if(ageChkOutputExists && dirModified && FileDirAge_ChangeType == 1 && FileDirAge_MonStatus==0)
								{
									filevalues.put("exit_code1","4");
									filevalues.put("contentcount",dirModErrMsg);
								}
								else if(ageChkOutputExists && !dirModified && FileDirAge_ChangeType == 0 && FileDirAge_MonStatus==0 )
								{
									filevalues.put("exit_code1","4");
									filevalues.put("contentcount",dirNotModErrMsg);
								}
								else if(ageChkOutputExists && !dirModified && FileDirAge_ChangeType == 1 && FileDirAge_MonStatus==1)
								{
									filevalues.put("exit_code1","4");
									filevalues.put("contentcount",dirNotModErrMsg);
								}
								else if(ageChkOutputExists && dirModified && FileDirAge_ChangeType == 0 && FileDirAge_MonStatus==1 )
								{
									filevalues.put("exit_code1","4");
									filevalues.put("contentcount",dirModErrMsg);
								}
								else if( !ageChkOutputExists && FileDirAge_ChangeType != -1 && (serverpath.length() == 2 || serverpath.length() == 3)  )
								{
									filevalues.put("exit_code1","0");
									filevalues.put("contentcount",FormatUtil.getString("am.webclient.script.WinFileAgeCheckNotDone.text", new String[]{"drive"}));
								}
								else
								{
									filevalues.put("exit_code1","0");
									filevalues.put("contentcount"," ");
								}
								// Whichever of the branches above ran, its values are stored here.
								insertvalues(resourceid,filevalues);
							}
							catch(Exception ee)
							{
								System.out.println("Exception with WMI remote folder datacollection");
								System.out.println("Resourceid:"+resourceid);
								System.out.println("Serverpath:"+args);
								System.out.println("the output from WMI:"+output);
								ee.printStackTrace();
							}
						}
						else
						{
							// dirsize is stored as a Double here; insertvalues parses it again
							// from its text form, so either numeric form is accepted.
							filevalues.put("dirsize",Double.parseDouble("0"));
							filevalues.put("fcount","-1");
							filevalues.put("exit_code1","2");
							filevalues.put("contentcount","Directory does not exist");
							filevalues.put("mtype",mtype);
							filevalues.put("url",url);
							insertvalues(resourceid,filevalues);
						}
					}
				}
				else if(mtype.equals("file"))
				{
					args = StrUtil.findReplace(args,"\\","\\\\");
					Properties fs = new Properties();
					Properties cm = new Properties();
					Properties failurecm=new Properties();
					// The file script receives the ContentChk list, so content matching and the
					// age figure are worked out on the remote side and come back as entries of
					// output.
					output = wmi.getFileData(hostname,username,pwd,args,ContentChk,"filestatistics.vbs");

					String fileExists = null;

					AMLog.debug("Output from remote machine is :"+output);
					// An error of "2", or one containing the not-exist text, gives exit code 1;
					// any other error gives 4 with the script's text. fsize must be a Double
					// because insertvalues casts it.
					if(output.get("ErrorMsg")!= null)
					{
						String msg = (String)output.get("ErrorMsg");

						System.out.println("Error message from WMI Datacollector:"+output.get("ErrorMsg"));

						if(msg.equals("2")){
							filevalues.put("exit_code1","1");
							msg = "File does not exist";
						}
						else if( msg.contains("File/Directory does not exist")){
							filevalues.put("exit_code1","1");
						}
						else{
							filevalues.put("exit_code1","4");
						}

						filevalues.put("fsize",0.00);
						filevalues.put("mod","0");

						filevalues.put("mtype",mtype);
						filevalues.put("contentcount",msg);
						filevalues.put("linescount","0");

						insertvalues(resourceid,filevalues);
					}
					else
					{
						if(output.get("FileExists")!= null && output.get("FileExists").getClass().getName().equals("java.util.Properties"))
						{
							fs = (Properties)output.get("FileExists");
							fileExists = (String)fs.get("FileExists");
						}
						else
							fileExists = (String)output.get("FileExists");

						if(fileExists != null && fileExists.equals("true"))
						{
							try
							{
								op = (Properties) output.get("Size");
								// With no Size entry, the run records exit code -1 and the text
								// "File does not exist". insertvalues then adds no AM_FILE row
								// because of the "not exist" text, and fault takes exit code -1 to
								// mean availability comes from the previous event.
								if(op == null){
									filevalues.put("fsize",formatTo2dec(0.00));
									filevalues.put("mod","0");
									filevalues.put("linescount","0");
									filevalues.put("mtype",mtype);
									filevalues.put("lastmodfile",LastModFile);
									filevalues.put("contentcount","File does not exist");
									filevalues.put("exit_code1","-1");
								}
								else{
									op2 = (Properties) output.get("lineCount");
									// For a wildcard path the script reports which file it used,
									// and that name is stored as the last modified file.
									if(args.indexOf("*")!= -1 && output.get("FileName") != null)
									{
										op3 = (Properties) output.get("FileName");
										LastModFile = (String) op3.get("FileName");
									}

									String lineCount = "";
									String currentMod = "0";

									if(output.get("Mod")!= null)
									{
										op1 = (Properties) output.get("Mod");
										currentMod = (String) op1.get("Mod");
									}

									// Without a lineCount entry the count from the newest stored
									// row is reused, so the stored line count does not drop to
									// zero when the script leaves it out.
									if(output.get("lineCount")!= null)
									{
										lineCount = (String) op2.get("lineCount");
									}
									else
										lineCount  = lineCnt;
									boolean ageChkOutputExists = false;
									int fileAgeMinutes=0;
									if(output.get("fileAgeMinutes") != null)
									{
										op4 = (Properties) output.get("fileAgeMinutes");

										if(op4.getProperty("fileAgeMinutes") != null)
										{
											fileAgeMinutes = Integer.parseInt(op4.getProperty("fileAgeMinutes"));
											ageChkOutputExists =  true;
										}
									}
									// The script reports bytes. For example, 2048 bytes becomes
									// 2.0 with unit KB, and a null or unrecognised unit is also
									// divided by 1024.
									double flsize = Double.parseDouble(op.getProperty("Size"));

									if(fileunit != null) {
										if(!fileunit.equalsIgnoreCase("Bytes")) {
											if(fileunit.equalsIgnoreCase("KB"))
												flsize = flsize/(1024);
											else if(fileunit.equalsIgnoreCase("MB"))
												flsize = flsize/(1024*1024);
											else if(fileunit.equalsIgnoreCase("GB"))
												flsize = (flsize/(1024*1024*1024));
											else
												flsize = flsize/(1024);
										}
									}
									else
										flsize = flsize/(1024);
									String conMatch = "";
									String failureContentMatch = "";
									if(output.get("contentmatch")!= null && (content!="" || content!=null))
									{
										cm = (Properties) output.get("contentmatch");
										conMatch = (String) cm.get("contentmatch");
										if(failure_alert_condn == 1 && output.get("failurecontentmatch")!= null)
										{
											failurecm = (Properties) output.get("failurecontentmatch");
											failureContentMatch = (String)((Properties)output.get("failurecontentmatch")).get("failurecontentmatch");
										}

										Properties fcp = new Properties();
										String filecreatedPath = "";
										// The link to the matched lines is built only when the
										// script reports an output file. It points under
										// Debug-Info/FileMonitor by display name and goes on as
										// the alert's url.
										if(output.get("outputFileCreated")!= null)
										{
											fcp = (Properties) output.get("outputFileCreated");
											filecreatedPath = (String) fcp.get("outputFileCreated");

											GenURLForHTML ghtml = new GenURLForHTML();

											url="<span></span><br><a class=\"resourcename\" href='"+GenURLForHTML.getServerUrl()+"/Debug-Info/FileMonitor/"+displayName+"/"+filecreatedPath+"'target=_blank>"+FormatUtil.getString("am.webclient.viewFileContent.MatchedUrl.text");
										}
									}

									filevalues.put("fsize",formatTo2dec(flsize));
									filevalues.put("mod",currentMod);
									filevalues.put("linescount",lineCount);
									filevalues.put("mtype",mtype);
									filevalues.put("lastmodfile",LastModFile);

									if(fileDirAge_timeUnit != null && fileDirAge_timeUnit.equals("Hours"))
										FileDirAge_TimeLimit = FileDirAge_TimeLimit*60;

									boolean fileAgeCheck = false;

									/**if the file is created within the time limit, file counts as 'modified'.
									 If it is created before the time limit, file counts as 'not-modified'*/
									if(ageChkOutputExists)
									{
										if(fileAgeMinutes <= FileDirAge_TimeLimit)
											fileAgeCheck = true;
										else
											fileAgeCheck = false;
									}

									// Alert texts accumulate in sb. Every numeric entry of
									// fileConfProps is boxed as an Integer, because
									// getAlertforContentMatch casts each one back to Integer.
									StringBuilder sb = new StringBuilder();
									Properties fileConfProps = new Properties();
									fileConfProps.put("FCheckType",FCheckType);
									fileConfProps.put("MonStatus",MonStatus);
									fileConfProps.put("RuleType",RuleType);
									fileConfProps.put("RegexCheck",RegexCheck);
									fileConfProps.put("failure_alert_condn",failure_alert_condn);
									fileConfProps.put("failure_alert_ruletype",failure_alert_ruletype);
									fileConfProps.put("failure_alert_regex",failure_alert_regex);
									fileConfProps.put("checkEmpty",checkEmpty);

									// Decides exit_code1 from the match texts, and may add
									// contentMatched and contentMatchedStatus, which insertvalues
									// copies into the cache.
									getAlertforContentMatch(fileConfProps,conMatch,failureContentMatch,sb,url,filevalues);
									AMLog.debug( "FileMonitor-WMI-REMOTE: resourceid ==>"+resourceid+"\tcontentmatch ==>"+conMatch+"\t\tfailureContentMatch ==>"+failureContentMatch+"\t\texit_code1 ==>"+filevalues.get("exit_code1")+" checkEmpty==> "+checkEmpty+" doNotCheckEmptyContent==>"+doNotCheckEmptyContent);

									/**MATCH THE CONTENTMATCH CACHE */
									while(true)
									{
										// The loop body runs once and then breaks. When
										// getAlertforContentMatch left exit code -1, the last
										// cached outcome for the resource is repeated: "down"
										// restores exit code 4 with the cached text and url, and
										// "up" gives 0.
										String exit_code1 = (String)filevalues.get("exit_code1");
										if(exit_code1 != null && exit_code1.equals("-1"))
										{
											if(contentMatchCache.containsKey(resourceid) ) {
												AMLog.debug( "resourceid ==>"+resourceid+"\tcontentMatchCache ==>"+contentMatchCache.get(resourceid));
												ArrayList al = contentMatchCache.get(resourceid);
												String lastContentMatchedStatus = (String)al.get(0);
												String lastContentMatched = (String)al.get(1);
												String lastContentMatchedUrl = (String)al.get(2);
												if(lastContentMatchedStatus != null && lastContentMatchedStatus.equals("down")){
													sb.append(lastContentMatched);
													filevalues.put("exit_code1","4");
													if(lastContentMatchedUrl != null && lastContentMatchedUrl.length() > 0)
														filevalues.put("url",lastContentMatchedUrl);
												}
												else if(lastContentMatchedStatus != null && lastContentMatchedStatus.equals("up")){
													filevalues.put("exit_code1","0");
												}
											}
										}
										break;
									}

									// Age alerts are appended after any content alert, with the
									// localized "and" between them, so both reasons end up in one
									// message. The four conditions follow the same rule as for
									// directories.
									if(ageChkOutputExists && fileAgeCheck && FileDirAge_ChangeType == 1 && FileDirAge_MonStatus==0)
									{
										filevalues.put("exit_code1","4");
										if(sb.length() != 0)
											sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
										sb.append(fileModErrMsg);
									}
									else if(ageChkOutputExists && !fileAgeCheck && FileDirAge_ChangeType == 0 && FileDirAge_MonStatus==0 )
									{
										filevalues.put("exit_code1","4");
										if(sb.length() != 0)
											sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
										sb.append(fileNotModErrMsg);
									}
									else if(ageChkOutputExists && !fileAgeCheck && FileDirAge_ChangeType == 1 && FileDirAge_MonStatus==1)
									{
										filevalues.put("exit_code1","4");
										if(sb.length() != 0)
											sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
										sb.append(fileNotModErrMsg);
									}
									else if(ageChkOutputExists && fileAgeCheck && FileDirAge_ChangeType == 0 && FileDirAge_MonStatus==1 )
									{
										filevalues.put("exit_code1","4");
										if(sb.length() != 0)
											sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
										sb.append(fileModErrMsg);
									}
									else
									{
										sb.append("");
									}

									// The accumulated text becomes contentcount. An empty text
									// means success to insertvalues, which then stores the row and
									// clears the stored error.
									filevalues.put("contentcount",sb.toString());
								}
								insertvalues(resourceid,filevalues);
							}
							catch(Exception e)
							{
								// On an exception the error text is set but no row is inserted
								// here. fault, at the end of getData, still evaluates the table as
								// it stands.
								filevalues.put("contentcount","Unable to collect data for Directory Size");
								System.out.println("Exception with WMI remote file datacollection");
								System.out.println("Resourceid:"+resourceid);
								System.out.println("Serverpath:"+args);
								System.out.println("the output from remote WMI:"+output);
								e.printStackTrace();
							}
						}
						else
						{
							// A missing file records exit code 1, which fault maps to unavailable
							// with the not-exist message. The "not exist" text also keeps the run
							// out of AM_FILE.
							AMLog.debug("File not exists---->:"+fileExists);
							filevalues.put("mtype","0");
							filevalues.put("fsize",Double.parseDouble("0"));
							filevalues.put("mod","0");
							filevalues.put("content"," ");
							filevalues.put("contentcount","File does not exist");
							filevalues.put("url",url);
							filevalues.put("exit_code1","1");
							filevalues.put("mtype",mtype);
							insertvalues(resourceid,filevalues);
						}
					}
				}
			}
			else   //CLI remote
			{
				// These are the defaults used when the remote output lacks the matching entries:
				// plain sh, Linux command forms, the English locale and an unknown (-1) exit
				// status.
				String shell = "/sh";
				String uname = "Linux";
				String statCmdOp = "";
				String lang = "en_US";
				String error_status = "-1";
				String curDateCmd = "date '+%Y/%m/%d %T'";
				if(mtype.equals("file"))
				{
					boolean fileNotFound = false;

					int linesinc=0;

					// These entries go into filedata, which is handed to remoteexecute below
					// together with the content string and the check settings.
					if(filedata.get("content") != null)
					{
						filedata.put("content",content);
						filedata.put("checkcontent","true");
						filedata.put("fileCheckType",FCheckType);
						filedata.put("RegexCheck",RegexCheck);
					}

					String contentmatch = null;
					String conmatched = "";

					String message = "";
					String failureContentMatch = "";

					// The result maps command strings to Vectors of output lines, plus a "failure"
					// key that holds a String. Every lookup below rebuilds a command string and
					// depends on it equalling one of these keys exactly.
					output =  amscript.remoteexecute(filedata, resourceid,timeout);
					AMLog.debug( "resourceid ==>"+resourceid+"\toutput for remote linux file :"+output);

					// For a wildcard path, the output of "ls -t path | head -1" names the newest
					// file. serverpath is switched to it, so the later keys are built with the
					// resolved name.
					if(output.size() > 1 && output.get("failure") == null)
					{
						String lastModFileCmd = "ls -t "+serverpath+" | head -1";
						if(output.get(lastModFileCmd) != null){
							LastModFile = ((String)((Vector)output.get(lastModFileCmd)).lastElement()).trim();
							AMLog.debug("lastModFile for pattern file is :"+LastModFile);
							serverpath = LastModFile;
						}
					}

					AMLog.debug( "resourceid ==>"+resourceid+" serverpath ::"+serverpath);
					// The file counts as present only if the stat entry exists and does not
					// contain "No such file or directory"; otherwise the last else branch records
					// it as missing.
					if(output.get("stat "+serverpath) != null && !(output.get("stat "+serverpath).toString().contains("No such file or directory")))
					{
						// Under csh the exit status comes from $status; the SHELL entry is read
						// only when the $status entry exists.
						if(output.get("echo $status")!= null)
						{
							shell = ((String)((Vector)output.get("echo $SHELL")).get(0)).trim();
							if(shell.indexOf("/csh") != -1)
								error_status = ((String)((Vector)output.get("echo $status")).get(0)).trim();
						}
						else if(output.get(exit_command)!= null)
						{
							error_status = ((String)((Vector)output.get(exit_command)).get(0)).trim();
						}

						// Collection goes ahead when there is more than one output entry and
						// either the status is "0" or no failure was reported.
						if(output.size() > 1 && (error_status.equals("0") || output.get("failure") == null))
						{
							String lastModFileCmd = "ls -t "+serverpath+" | head -1";
							if(output.get(lastModFileCmd) != null){
								LastModFile = ((String)((Vector)output.get(lastModFileCmd)).lastElement()).trim();
								AMLog.debug("lastModFile for pattern file is :"+LastModFile);
								serverpath = LastModFile;
							}

							// The wc -l line that holds the path is picked, for example "120
							// /var/log/app.log", and cut at its first space to give "120". A
							// permission error keeps the whole line and sets the message instead.
							String line = "wc -l "+serverpath;
							Vector lines = (Vector)output.get(line);
							String licount = "0";
							for(int kj=0; kj<lines.size(); kj++){
								String responses = (String)lines.get(kj);
								if((responses).indexOf(serverpath) != -1)
								{
									licount = ((String)lines.get(kj)).trim();
									break;
								}
							}
							if((licount.indexOf("Permission denied") != -1)){
								message = "Permission denied";
							}else{
								licount = licount.substring(0,licount.indexOf(" ")).trim();
							}
							// A "wc:" prefix means wc itself failed, so the file is handled as
							// missing with a count of 0.
							if((licount.indexOf("wc:") != -1)){
								fileNotFound = true;
								licount = "0";
							}

							int  linecnt  = 0;
							try
							{
								// For check type 0 only new lines are searched. A stored count of
								// 100 and a current one of 130 give 30, while a file that shrank
								// to 40 gives 40, the whole file. Other check types search every
								// line.
								if ( FCheckType == 0 )
								{
									HashMap getvaluem = new HashMap();
									getvaluem = getTopFileLinecountAndSize(resourceid,1);
									// getTopFileLinecountAndSize keys its Properties by Integer 0,
									// 1 and so on, so get(0) is the newest stored count, or null
									// when no row is stored.
									if((String)((Properties)getvaluem.get("flinecnt")).get(0) != null)
									{
										linecnt=  Integer.parseInt((String)((Properties)getvaluem.get("flinecnt")).get(0));
										linesinc = (Integer.parseInt(licount))-linecnt;
									}
									if ( linesinc < 0 )
										linesinc = (Integer.parseInt(licount));
								}
								else
								{
									linesinc = Integer.parseInt(licount);
								}

								//get the linenumber count by using incrLines command
								try{
									int incrLines = 0;
									// When the remote side reported "incrLines", its number
									// replaces the computed increase. A parse error is only logged
									// and keeps the computed value.
									if(output.get("incrLines") != null){
										incrLines = Integer.parseInt(((String)((Vector)output.get("incrLines")).get(0)).trim());
									}
									if(incrLines != linesinc){
										linesinc = incrLines;
									}

								}catch(Exception e){
									AMLog.debug("Exception due to :"+e.getMessage());
								}

							}catch(Exception ex)
							{
								// This error row is inserted, but collection continues, so later
								// steps may insert again for the same run.
								filevalues.put("mtype",mtype);
								filevalues.put("fsize",0.00);
								filevalues.put("mod","0");
								filevalues.put("linescount","0");
								filevalues.put("contentcount","Unable to collect data for LinesCount ");
								filevalues.put("url",url);
								filevalues.put("exit_code1","1");
								filevalues.put("serversite","2");
								insertvalues(resourceid,filevalues);
								AMLog.debug("Exception with CLI remote file datacollection");
								AMLog.debug("Resourceid:"+resourceid);
								AMLog.debug("Serverpath:"+serverpath);
								AMLog.debug("the output from remote CLI:"+output);
							}

							String curdate = "";

							try
							{
								// AIX prints the date on the first line. On other systems the last
								// line is used and any fraction after a '.' is dropped.
								if(output.get("uname")!= null)
								{
									uname = ((String)((Vector)output.get("uname")).get(0)).trim();
								}
								Vector statVec = (Vector)output.get("stat "+serverpath);
								if(statVec != null && statVec.size() >= 1){
									statCmdOp = ((String)((Vector)output.get("stat "+serverpath)).get(0)).trim();
								}
								if(output.get(curDateCmd)!= null)
								{
									if(uname.indexOf("AIX") != -1)
									{
										curdate = ((String)((Vector)output.get(curDateCmd)).get(0)).trim();
									}
									else
									{
										curdate = ((String)((Vector)output.get(curDateCmd)).lastElement()).trim();

										if(curdate.indexOf(".") != -1)
											curdate = curdate.substring(0,curdate.indexOf("."));
									}
								}
							}
							catch(Exception modEx)
							{
								modEx.printStackTrace();
								filevalues.put("mtype",mtype);
								filevalues.put("fsize",0.00);
								filevalues.put("mod","0");
								filevalues.put("linescount","0");
								filevalues.put("contentcount","Unable to collect data for current Date ");
								filevalues.put("url",url);
								filevalues.put("exit_code1","1");
								filevalues.put("serversite","2");
								insertvalues(resourceid,filevalues);
								AMLog.debug("Exception with CLI remote file datacollection");
								AMLog.debug("Resourceid:"+resourceid);
								AMLog.debug("Serverpath:"+serverpath);
								AMLog.debug("the output from remote CLI:"+output);
							}

							String fileLastModDate = "0";
							// The GNU stat forms are the defaults. The uname checks below swap in
							// istat for AIX, ls -e for OS400, and ls -E for SunOS or when stat
							// printed an error.
							String fileModCmd = "stat "+serverpath+" --printf='%y';echo";
							String unixfileModCmd = "stat -l -t '%Y/%m/%d+%H:%M:%S' "+serverpath;
							try
							{
								if(output.get("uname")!= null)
								{
									uname = ((String)((Vector)output.get("uname")).get(0)).trim();

									AMLog.debug("AMFileDC uname===>>>>"+uname+" output==>>"+output);

									Vector statVec = (Vector)output.get("stat "+serverpath);
									if(statVec != null && statVec.size() >= 1)
										statCmdOp = ((String)((Vector)output.get("stat "+serverpath)).get(0)).trim();
									if(uname.indexOf("AIX") != -1)
									{
										fileModCmd = "export LANG=en_US;istat "+serverpath+" | awk -F '\t' '/Last modified/ { print $2}'";
										unixfileModCmd = "export LANG=en_US;istat "+serverpath+" | grep -i 'Last modified'";
									}
									else if(uname.indexOf("OS400") != -1)
									{
										fileModCmd = "ls -e "+serverpath+" | awk '{print $6 \" \" $7 \" \" $8}'";
										unixfileModCmd = "ls -lct "+serverpath+" | awk '{print $6 \" \" $7 \" \" $8}'";
									}
									else if(uname.indexOf("SunOS") != -1 || statCmdOp.indexOf("stat:") != -1){
										fileModCmd = "ls -E -d "+serverpath+" | awk '{print $6 \" \" $7 \" \" $8}'";
										unixfileModCmd = "ls -l -d "+serverpath+" | awk '{print $6 \" \" $7 \" \" $8}'";
									}
								}
							}catch(Exception ex){ex.printStackTrace();}
							// statCmdExists turns false only when the fallback command also fails;
							// the modification time is then taken from the ls -l line instead.
							boolean statCmdExists = true;
							try
							{
								if( (output.get(fileModCmd)!= null) || (output.get(unixfileModCmd)!= null))
								{
									fileLastModDate = ((String)((Vector)output.get(fileModCmd)).lastElement()).trim();

									// If the first command printed a stat or ls error, the
									// fallback output is used. The 19 characters before its last
									// space hold a '%Y/%m/%d+%H:%M:%S' stamp, and the '+' is then
									// replaced by a space.
									if(fileLastModDate.indexOf("stat:") != -1 || fileLastModDate.indexOf("ls:") != -1 || fileLastModDate.indexOf(" ls ") != -1 )
									{
										String statOp = ((String)((Vector)output.get(unixfileModCmd)).lastElement()).trim();

										if(statOp.indexOf("stat:") != -1){
											statCmdExists = false;
										}
										else
										{
											index = statOp.lastIndexOf(" ");
											fileLastModDate = statOp.length() > 19 ? statOp.substring(index-19,index) : statOp;
											AMLog.debug("fileLastModDate in remote linux :"+fileLastModDate);

											fileLastModDate = StrUtil.findReplace(fileLastModDate,"+"," ");
											statCmdExists = true;
										}
									}
									// stat's %y form has a fraction and a zone after the seconds.
									// Cutting at the first '.' drops both, and each '-' becomes
									// '/', which gives the yyyy/MM/dd HH:mm:ss shape used
									// everywhere else.
									if(statCmdExists)
									{
										if(fileLastModDate.indexOf(".") != -1)
											fileLastModDate = fileLastModDate.substring(0,fileLastModDate.indexOf("."));

										if(fileLastModDate.indexOf("-") != -1)
											fileLastModDate = StrUtil.findReplace(fileLastModDate,"-","/");
									}

									AMLog.debug("fileLastMod before :"+fileLastModDate);
									// getParsedDate brings weekday-and-zone forms, AIX forms and
									// ls forms that lack a year or a time into the yyyy/MM/dd
									// HH:mm:ss shape before the comparisons below.
									fileLastModDate = getParsedDate(fileLastModDate,uname);
									AMLog.debug("fileLastMod after :"+fileLastModDate);
								}
							}
							catch(Exception modEx)
							{
								// A failure here stores an error row, runs fault and returns at
								// once, so this run does not update the response time.
								filevalues.put("mtype",mtype);
								filevalues.put("fsize",0.00);
								filevalues.put("mod","0");
								filevalues.put("linescount","0");
								filevalues.put("contentcount","Unable to collect data for File Modified Date ");
								filevalues.put("url",url);
								filevalues.put("exit_code1","1");
								filevalues.put("serversite","2");
								insertvalues(resourceid,filevalues);
								AMLog.debug("Exception with CLI remote file datacollection");
								AMLog.debug("Resourceid:"+resourceid);
								AMLog.debug("Serverpath:"+serverpath);
								AMLog.debug("the output from remote CLI:"+output);
								fault(displayName,resourceid,filevalues);
								return null;
							}

							AMLog.debug("curdate before :"+curdate);

							try{
								// curdate is re-formatted into the same yyyy/MM/dd HH:mm:ss shape
								// as the modification time; if it can't be parsed, it keeps the
								// raw text.
								curdate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(curdate));
								AMLog.debug("curdate :"+curdate+"\t fileLastMod :"+fileLastModDate);
							}
							catch(Exception ex)
							{ex.printStackTrace();}

							String contentcount = null;
							String ccontent = null;
							String contentline = null;
							Vector mulContent = new Vector();

							int noOfContents = 0;
							boolean flag = false;
							int cc = 0;

							// Content is searched only when findMODDiff, given the stored and
							// current modification times and a limit of 0, returns true. Check
							// type 1 always searches.
							boolean conChkFlag = true;
							if(statCmdExists)
								conChkFlag = fdUtil.findMODDiff(prevMOD,fileLastModDate,0);
							if( FCheckType == 1 )
								conChkFlag = true;

							AMLog.debug("resourceid ==>"+resourceid+"\tconChkFlag ==>"+conChkFlag+"\t\tlinesinc ==>"+linesinc);

							if(conChkFlag)
							{
								try{
									// The remote LANG decides whether the grep commands carry an
									// "export LANG=" prefix. An error, an empty value or "C" falls
									// back to en_US, which uses the commands without a prefix.
									Vector langVec = (Vector)output.get("echo $LANG| awk -F '.' '{print $1}'");

									if(langVec!= null && langVec.size() >=1)
									{
										lang = ((String)(langVec).get(0)).trim();

										if((lang.indexOf("LANG:") != -1 || lang.trim().equals("C") || lang.trim().equals("") || lang.indexOf("error") != -1))
											lang = "en_US";

										AMLog.debug("resourceid ==>"+resourceid+" lang:"+lang);
									}
								}
								catch(Exception ex)
								{ex.printStackTrace();}

								// A search needs a non-empty content string and at least one new
								// line. Otherwise contentcount is "0" and the else branch deals
								// with the message.
								if((filedata.get("content") != null) && !(((String)filedata.get("content")).equals("")) && ( linesinc > 0 ))
								{
									content = (String)filedata.get("content");

									AMLog.debug( "resourceid ==>"+resourceid+"\tcontent  :"+content+" RegexCheck : "+RegexCheck);
									// A comma list is split into separate patterns only for plain
									// checks. A regex may itself contain commas, so it is kept
									// whole and searched as one pattern.
									if((content.indexOf(",") != -1) && RegexCheck ==0)
									{
										StringTokenizer st = new StringTokenizer(content,",");
										while(st.hasMoreTokens())
										{
											ccontent = st.nextToken();
											noOfContents = noOfContents+1;

											// Both command forms must equal the ones the remote
											// run reported, since they serve only as lookup keys
											// into output.
											if(lang.indexOf("en_US") != -1)
												contentline = "tail -" + linesinc + " "+serverpath+" |grep -in \""+ccontent+"\"";
											else
												contentline = "export LANG="+lang+";tail -" + linesinc + " "+serverpath+" |grep -in \""+ccontent+"\"";

											AMLog.debug( "resourceid ==>"+resourceid+"\t111 contentline::"+contentline+" output.get(contentline)::"+output.get(contentline));

											// The matched lines of every pattern are gathered into
											// one list, which createData turns into the
											// matched-lines link.
											if(((Vector)output.get(contentline)) != null)
											{
												Vector data = (Vector)output.get(contentline);
												for(int z=0;z<data.size();z++)
												{
													mulContent.add(data.get(z));
												}
											}

											//matched
											if(lang.indexOf("en_US") != -1)
												contentmatch = "tail -" + linesinc + " "+serverpath+" |grep -in \""+ccontent+"\" | wc -l|awk '{print $1}'";
											else
												contentmatch = "export LANG="+lang+";tail -" + linesinc + " "+serverpath+" |grep -in \""+ccontent+"\" | wc -l|awk '{print $1}'";

											AMLog.debug( "resourceid ==>"+resourceid+"\t111 contentmatch::"+contentmatch+" output.get(contmatch)::"+(Vector)output.get(contentmatch));

											// The count is the last line of the wc output, or "0"
											// when there was no output.
											if(output.get(contentmatch) != null)
											{
												Vector contentVector = (Vector)output.get(contentmatch);
												contentcount = contentVector.size() <= 0 ? "0" : ((String) contentVector.lastElement()).trim();
												try
												{
													AMLog.debug( "resourceid ==>"+resourceid+"\tnoOfContents: "+noOfContents+"\t CC value :"+cc+"\t conmatched :"+conmatched);
													// With "All", every pattern must match. For example,
													// "a,b,c" with b absent stops at b with flag false;
													// when all three match, conmatched becomes "a,b,c".
													if(RuleType != null && RuleType.equals("All"))
													{
														if((Integer.parseInt(contentcount) > 0)){
															if(cc >= 1)
																conmatched = conmatched+",";
															conmatched = conmatched+ccontent;
															cc++;
															flag = true;
														}
														else if(contentcount.indexOf("Permission denied") != -1){
															message = "Permission denied";
															licount = "0";
														}

														if(noOfContents != cc)
														{
															flag = false;
															break;
														}
													}
													else if(RuleType != null && Integer.parseInt(RuleType) >= 1)
													{
														// To Match the no. of content matched
														if((Integer.parseInt(contentcount) > 0)){
															if(cc >= 1)
																conmatched = conmatched+",";
															conmatched = conmatched+ccontent;
															cc++;
														}
														else if(contentcount.indexOf("Permission denied") != -1){
															message = "Permission denied";
															licount = "0";
														}

														// With a numeric rule the loop keeps going after the
														// threshold is reached, so every matching pattern is
														// named. For example, rule "2" on "a,b,c" with a and
														// c found gives flag true and conmatched "a,c".
														if(cc >= Integer.parseInt(RuleType))
														{
															flag = true;
														}
														else
														{
															flag = false;
														}
													}
													AMLog.debug( "resourceid ==>"+resourceid+"\tccontent :"+ccontent+"\tcontentmatch :"+contentmatch+"\tRuleType :"+RuleType+"\tflag :"+flag);
												}
												catch(Exception nfe)
												{
													System.out.println("Problem in Content Match");
													contentcount = "0";
													message = " ";
													nfe.printStackTrace();
												}
											}
										}

										// 6008 is the file availability id that fault uses, and
										// createData checks its previous status. linecnt is added
										// to the grep line numbers so they count from the start of
										// the whole file.
										url = createData(mulContent, displayName, hostname,content,FCheckType,serverpath,resourceid,6008,linecnt);
									}
									else
									{
										//take full lines
										if(lang.indexOf("en_US") != -1)
										{
											// A single pattern or a regex is searched as one grep
											// pattern. The count key is looked up only when the
											// line command produced output.
											contentline = "tail -" + linesinc + " "+serverpath+" |grep -in \""+content+"\"";
										}
										else
										{
											contentline = "export LANG="+lang+";tail -" + linesinc + " "+serverpath+" |grep -in \""+content+"\"";
										}
										Vector mulContent1 =new Vector();
										AMLog.debug( "resourceid ==>"+resourceid+"\t222 contentline::"+contentline+" output.get(contentline)::"+output.get(contentline));
										if(((Vector)output.get(contentline)) != null)
										{
											mulContent1 = (Vector)output.get(contentline);
											url = createData(mulContent1, displayName, hostname,content,FCheckType,serverpath,resourceid,6008,linecnt);

											if(lang.indexOf("en_US") != -1)
												contentmatch = "tail -" + linesinc + " "+serverpath+" |grep -in \""+content+"\" | wc -l|awk '{print $1}'";
											else
												contentmatch = "export LANG="+lang+";tail -" + linesinc + " "+serverpath+" |grep -in \""+content+"\" | wc -l|awk '{print $1}'";

											AMLog.debug( "resourceid ==>"+resourceid+"\t222 contentmatch::"+contentmatch+" output.get(contmatch)::"+(Vector)output.get(contentmatch));

											if(((Vector)output.get(contentmatch)) != null)
											{
												try
												{
													Vector contentVector = (Vector)output.get(contentmatch);
													contentcount = contentVector.size() <= 0 ? "0" : ((String) contentVector.lastElement()).trim();
												}
												catch(Exception ex)
												{
													ex.printStackTrace();
												}
											}
											AMLog.debug( "resourceid ==>"+resourceid+"\t222 contentmatch::"+contentmatch+" contentcount::"+contentcount);

											try
											{
												// A positive count marks a match and names the whole
												// content string as matched.
												if((Integer.parseInt(contentcount) > 0)){
													flag = true;
													conmatched = content+"";
												}
												else if(contentcount.indexOf("Permission denied") != -1){
													message = "Permission denied";
													licount = "0";
												}
												else
													flag = false;
											}
											catch(Exception nfe)
											{
												System.out.println("Problem in Content Match");
												contentcount = "0";
												message = " ";
												nfe.printStackTrace();
											}
											AMLog.debug( "resourceid ==>"+resourceid+"\tccontent :"+content+"\tcontentmatch :"+contentmatch+"\tRuleType :"+RuleType+"\tflag :"+flag);
										}
									}
								}
								else
								{
									// When no search runs, a permission error found in the line
									// count becomes the message and the count is reset to 0.
									contentcount = "0";
									if((licount.indexOf("Permission denied") != -1)){
										licount = "0";
										message = "Permission denied";
									}else
									{
										System.out.println("Exception with CLI remote file datacollection");
										System.out.println("Resourceid:"+resourceid);
										System.out.println("Serverpath:"+serverpath);
										System.out.println("the output from remote CLI:"+output);
										message = " ";
									}
								}
							}
							// The ls -l -d entry is scanned for the line that holds the path but
							// is not the echoed command. That line supplies the size and, when
							// stat is unavailable, the modification time.
							String fsize = "ls -l -d "+serverpath;
							Vector v = (Vector)output.get(fsize);
							if(v != null)
							{
								for(int ij=0; ij<v.size(); ij++)
								{
									String responses = (String)v.get(ij);
									if(((responses).indexOf(serverpath) != -1) && ((responses).indexOf("ls -l -d") == -1))
									{
										fsizeval = (String)v.get(ij);
										break;
									}
								}
							}
							if(!statCmdExists)
							{
								try
								{
									// Without stat, the 12 characters before the last space of the
									// ls -l line are taken as the month, day and time (or year)
									// field.
									index = fsizeval.lastIndexOf(" ");
									fileLastModDate = fsizeval.substring(index-12,index);
								}
								catch(Exception modEx){
									filevalues.put("mtype",mtype);
									filevalues.put("fsize",0.00);
									filevalues.put("mod","0");
									filevalues.put("linescount","0");
									filevalues.put("contentcount","Unable to collect data for File Modified Date ");
									filevalues.put("url",url);
									filevalues.put("exit_code1","3");
									insertvalues(resourceid,filevalues);
									fault(displayName,resourceid,filevalues);
									return null;
								}
							}

							try
							{
								// The size is the fifth space-separated token of the ls -l line,
								// or the sixth on Isilon. StringTokenizer merges runs of spaces,
								// so padding does not shift the position. A size token containing
								// "file" or "No" means ls printed an error, so the file is handled
								// as missing.
								StringTokenizer st = new StringTokenizer(fsizeval," ");

								i = 0;
								while(st.hasMoreTokens())
								{
									String fs = st.nextToken();
									i++;

									int fileSizeIndex = 5;
									if(uname.indexOf("Isilon") != -1){
										fileSizeIndex = 6;
									}
									if(i == fileSizeIndex )
									{
										filesize = fs;
										if(filesize.indexOf("file")!= -1 || filesize.indexOf("No")!= -1)
										{
											filesize = "0";
											fileNotFound = true;
										}
									}
								}
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
							}

							try{
								// If no size token was found, filesize is null, parseDouble
								// throws, and the catch below stores the size error row.
								double flsize = Double.parseDouble(filesize);

								if(fileunit != null) {
									if(!fileunit.equalsIgnoreCase("Bytes")) {
										if(fileunit.equalsIgnoreCase("KB"))
											flsize = flsize/(1024);
										else if(fileunit.equalsIgnoreCase("MB"))
											flsize = flsize/(1024*1024);
										else if(fileunit.equalsIgnoreCase("GB"))
											flsize = (flsize/(1024*1024*1024));
										else
											flsize = flsize/(1024);
									}
								}
								else
									flsize = flsize/(1024);

								flsize = formatTo2dec(flsize);
								filevalues.put("mtype",mtype);
								filevalues.put("fsize",flsize);
								filevalues.put("mod",fileLastModDate);
								filevalues.put("linescount",licount);
								// The content string is stored with the row, or a single space
								// when there is none.
								if(content != null && !"".equals(contentcount))
								{
									filevalues.put("content",content);
								}
								else
									filevalues.put("content"," ");
								filevalues.put("serversite","2");

								// A missing file stores exit code 1 and the not-exist text, so
								// insertvalues skips the AM_FILE row and fault reports the file as
								// unavailable.
								if(fileNotFound){
									filevalues.put("exit_code1","1");
									filevalues.put("contentcount","File does not exist");
								}
								else{

									StringBuilder sb = new StringBuilder();

									// The message is chosen here from the outcome of the search.
									// With no content configured, the exit code is 0 and only the
									// age checks can raise an alert.
									if(content != null && !"".equals(content))
									{
										if(conChkFlag){
											if(flag)
												message = "The content(s)  "+conmatched+" matched";
											else
												message = "content not matched";
										}else
											message = "No new lines to search";

										Properties fileConfProps = new Properties();
										fileConfProps.put("FCheckType",FCheckType);
										fileConfProps.put("MonStatus",MonStatus);
										fileConfProps.put("RuleType",RuleType);
										fileConfProps.put("RegexCheck",RegexCheck);
										fileConfProps.put("failure_alert_condn",failure_alert_condn);
										fileConfProps.put("failure_alert_ruletype",failure_alert_ruletype);
										fileConfProps.put("failure_alert_regex",failure_alert_regex);
										fileConfProps.put("checkEmpty",checkEmpty);

										// The failure-alert content is searched only when the main
										// content did not match, using the same remote output and
										// the same line window.
										if(failure_alert_condn ==1 && message != null && message.indexOf("content not matched")!= -1)
										{
											Properties fileProps = new Properties();
											fileProps.put("resourceid",resourceid);
											fileProps.put("displayName",displayName);
											fileProps.put("hostname",hostname);
											fileProps.put("FCheckType",FCheckType);
											fileProps.put("lang",lang);
											fileProps.put("serverpath",serverpath);
											fileProps.put("content",failure_alert_content);
											fileProps.put("RuleType",failure_alert_ruletype);
											fileProps.put("RegexCheck",failure_alert_regex);
											fileProps.put("checkEmpty",checkEmpty);
											fileProps.put("linecnt",linecnt);

											// The result holds message and url only when the
											// failure content matched; otherwise it is empty and
											// failureContentMatch becomes null.
											Properties matchResult = matchContentRemoteServer(linesinc,licount,fileProps,output);

											failureContentMatch = (String) matchResult.get("message");
											if(failureContentMatch != null && failureContentMatch.indexOf("The content") != -1)
											{
												url = (String) matchResult.get("url");
											}
										}
										getAlertforContentMatch(fileConfProps,message,failureContentMatch,sb,url,filevalues);
									}
									else
										filevalues.put("exit_code1","0");

									AMLog.debug( "FileMonitor-CLI-REMOTE:resourceid ==>"+resourceid+"\tcontentmatch ==>"+message+"\t\tfailureContentMatch ==>"+failureContentMatch+"\t\texit_code1 ==>"+filevalues.get("exit_code1")+" checkEmpty==> "+checkEmpty+" doNotCheckEmptyContent==>"+doNotCheckEmptyContent);

									if(fileDirAge_timeUnit != null && fileDirAge_timeUnit.equals("Hours"))
										FileDirAge_TimeLimit = FileDirAge_TimeLimit*60;

									boolean flagVal = false;

									if(statCmdExists)
									{
										// findMODDiff compares the remote current time with the
										// modification time, using the limit in minutes; its
										// result is the modified flag in the four-case rule below.
										flagVal = fdUtil.findMODDiff(curdate,fileLastModDate,FileDirAge_TimeLimit);

										String exit_code1 = (String)filevalues.get("exit_code1");
										if(exit_code1 != null && exit_code1.equals("-1"))
										{
											// Unlike the WMI branches, the cached outcome is not
											// replayed here once getAlertforContentMatch has set
											// doNotCheckEmptyContent.
											if(contentMatchCache.containsKey(resourceid) && !doNotCheckEmptyContent) {
												AMLog.debug( "resourceid ==>"+resourceid+"\tcontentMatchCache 1==>"+contentMatchCache.get(resourceid));
												ArrayList al = contentMatchCache.get(resourceid);
												String lastContentMatchedStatus = (String)al.get(0);
												String lastContentMatched = (String)al.get(1);
												String lastContentMatchedUrl = (String)al.get(2);
												if(lastContentMatchedStatus != null && lastContentMatchedStatus.equals("down")){
													sb.append(lastContentMatched);
													filevalues.put("exit_code1","4");
													if(lastContentMatchedUrl != null && lastContentMatchedUrl.length() > 0)
														filevalues.put("url",lastContentMatchedUrl);
												}
												else if(lastContentMatchedStatus != null && lastContentMatchedStatus.equals("up")){
													filevalues.put("exit_code1","0");
												}
											}
										}

										// This follows the same four-case rule as the other
										// branches. Each alert sets exit code 4, and the joined
										// text becomes the message.
										if(flagVal && FileDirAge_ChangeType == 1 && FileDirAge_MonStatus==0)
										{
											filevalues.put("exit_code1","4");
											if(sb.length() != 0)
												sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
											sb.append(fileModErrMsg);
											message = sb.toString();
										}
										else if(!flagVal && FileDirAge_ChangeType == 0 && FileDirAge_MonStatus==0 )
										{
											filevalues.put("exit_code1","4");
											if(sb.length() != 0)
												sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
											sb.append(fileNotModErrMsg);
											message = sb.toString();
										}
										else if(!flagVal && FileDirAge_ChangeType == 1 && FileDirAge_MonStatus==1)
										{
											filevalues.put("exit_code1","4");
											if(sb.length() != 0)
												sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
											sb.append(fileNotModErrMsg);
											message = sb.toString();
										}
										else if(flagVal && FileDirAge_ChangeType == 0 && FileDirAge_MonStatus==1 )
										{
											filevalues.put("exit_code1","4");
											if(sb.length() != 0)
												sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
											sb.append(fileModErrMsg);
											message = sb.toString();
										}
										else
										{
											sb.append("");
											message = sb.toString();
										}
									}
									else if(FileDirAge_MonStatus != -1)
									{
										// Without a modification time the age check can't run, so
										// its note is appended. Exit code 2, which fault maps to
										// available with the note as the message, is set only when
										// no other alert text is present.
										if(sb.length() == 0)
											filevalues.put("exit_code1","2");

										sb.append(FormatUtil.getString("am.webclient.script.FileAgeCheckNotDone.text"));
										message = sb.toString();
									}

									AMLog.debug("StringBuilder :"+sb.toString());

									filevalues.put("contentcount",message);
									AMLog.debug( "filevalues :"+filevalues);

									insertvalues(resourceid,filevalues);
								}
							}
							catch(Exception e)
							{
								// The catch stores the figures collected so far with exit code 1
								// and the size error text. "File Size" in that text makes
								// insertvalues store -1 as the size.
								filevalues.put("mtype",mtype);
								filevalues.put("fsize",0.00);
								filevalues.put("mod",fileLastModDate);
								filevalues.put("url",url);
								filevalues.put("linescount",licount);
								filevalues.put("contentcount","Unable to collect data for File Size");
								if(content != null)
									filevalues.put("content",content);
								else
									filevalues.put("content"," ");
								filevalues.put("serversite","2");
								filevalues.put("exit_code1","1");

								insertvalues(resourceid,filevalues);
								System.out.println("Exception with CLI remote file datacollection");
								System.out.println("Resourceid:"+resourceid);
								System.out.println("Serverpath:"+serverpath);
								System.out.println("the output from remote CLI:"+output);
								e.printStackTrace();
							}
						}
						else
						{
							// Collection did not go ahead. A reported failure is mapped to its
							// text with exit code 4; otherwise the code is 1. fault later reads
							// this table.
							filevalues.put("mtype","0");
							filevalues.put("fsize",Double.parseDouble("0"));
							filevalues.put("mod","0");
							filevalues.put("linescount","0");
							filevalues.put("url",url);
							filevalues.put("contentcount","File does not exist");
							if(output.get("failure") != null){
								getOutputFailure(((String)output.get("failure")).trim(),filevalues);
							}
							else{
								filevalues.put("exit_code1","1");
							}
							filevalues.put("mtype",mtype);
						}
					}
					else
					{
						// The stat entry was missing or reported no such file. A transport failure
						// gets its own text through getOutputFailure; otherwise the file is
						// recorded as missing.
						AMLog.debug("File not exists---->:"+output.get("stat "+serverpath));
						filevalues.put("mtype",mtype);
						filevalues.put("fsize",0.00);
						filevalues.put("mod","0");
						filevalues.put("linescount","0");
						filevalues.put("url",url);
						filevalues.put("serversite","2");
						if(output.get("failure") != null){
							getOutputFailure(((String)output.get("failure")).trim(),filevalues);
						}
						else{
							filevalues.put("exit_code1","1");
							filevalues.put("contentcount","File does not exist");
						}
						insertvalues(resourceid,filevalues);
						AMLog.debug("Exception with CLI remote file datacollection");
						AMLog.debug("Resourceid:"+resourceid);
						AMLog.debug("Serverpath:"+serverpath);
						AMLog.debug("the output from remote CLI:"+output);
					}
				}//file mtype chk
				else if(mtype.equals("directory"))
				{
					boolean dirNotFound = false;

					// The sub-directory flag is put into filedata before filedata is handed to
					// remoteexecute.
					filedata.put("subDirCntChk",subDirCntChk);
					output = amscript.remoteexecute(filedata,resourceid,timeout);
					if(  output != null)
					{
						if( output.get("echo $SHELL") != null )
							shell = ((String)((Vector)output.get("echo $SHELL")).get(0)).trim();
					}

					// The csh $status entry is used only when SHELL names csh; otherwise the "echo
					// $?" entry supplies the status.
					if(output.get("echo $status")!= null && shell.indexOf("/csh") != -1)
						error_status = ((String)((Vector)output.get("echo $status")).get(0)).trim();
					else if(output.get(exit_command)!= null)
						error_status = ((String)((Vector)output.get(exit_command)).get(0)).trim();

					if(output.get("uname")!= null)
					{
						uname = ((String)((Vector)output.get("uname")).get(0)).trim();

						AMLog.debug("AMFileDC uname===>>>>"+uname+" output==>>"+output);
						if(output.get("stat "+serverpath) != null)
							statCmdOp = ((String)((Vector)output.get("stat "+serverpath)).get(0)).trim();

						// The modification commands are chosen per operating system, as for files,
						// so the lookup keys below use the form that matches this host.
						if(uname.indexOf("AIX") != -1)
						{
							dirMod = "export LANG=en_US;istat "+serverpath+" | awk -F '\t' '/Last modified/ { print $2}'";
							unixDirModCmd = "export LANG=en_US;istat "+serverpath+" | grep -i 'Last modified'";
						}
						else if(uname.indexOf("OS400") != -1)
						{
							dirMod = "ls -e "+serverpath+" | awk '{print $6 \" \" $7 \" \" $8}'";
							unixDirModCmd = "ls -lct "+serverpath+" | awk '{print $6 \" \" $7 \" \" $8}'";
						}
						else if(uname.indexOf("SunOS") != -1 || statCmdOp.indexOf("stat:") != -1){
							dirMod = "ls -E -d "+serverpath+" | awk '{print $6 \" \" $7 \" \" $8}'";
							unixDirModCmd = "ls -l -d "+serverpath+" | awk '{print $6 \" \" $7 \" \" $8}'";
						}
					}

					if(  output.size() > 1 && (error_status.equals("0") || output.get("failure") == null) )
					{
						try
						{
							// A trailing slash is dropped from serverpath so it can be found
							// within the du output line; for example, "/data/" becomes "/data".
							Vector v = (Vector)output.get(dsize);
							if(serverpath.endsWith("/"))
								serverpath = serverpath.substring(0,serverpath.lastIndexOf("/"));
							AMLog.debug("serverpath is :"+serverpath);
							for(int ij=0; ij<v.size(); ij++) {
								if(((String)v.get(ij)).indexOf(serverpath) != -1) {
									dirsize = (String)v.get(ij);
									break;
								}
							}
							// The file count comes from the last line of the find | wc -l output.
							filescount = ((String)((Vector)output.get(fcount)).lastElement()).trim();
							subDirCount = "-1";
							// find lists the directory itself among the -type d results, so one is
							// subtracted; for example, 4 becomes 3.
							if(subDirCntChk == 1)
							{
								subDirCount = ((String)((Vector)output.get(sdcount)).lastElement()).trim();
								// substract by 1 because we are not concerning with parent dir
								sdirCount = Integer.parseInt(subDirCount);
								sdirCount = sdirCount - 1;
								subDirCount = Integer.toString(sdirCount);
							}

							String curdate = "";

							if(output.get("uname")!= null)
							{
								uname = ((String)((Vector)output.get("uname")).get(0)).trim();
							}
							if(output.get(curDateCmd)!= null)
							{
								if(uname.indexOf("AIX") != -1)
								{
									curdate = ((String)((Vector)output.get(curDateCmd)).get(0)).trim();
								}
								else
								{
									curdate = ((String)((Vector)output.get(curDateCmd)).lastElement()).trim();

									if(curdate.indexOf(".") != -1)
										curdate = curdate.substring(0,curdate.indexOf("."));
								}
							}

							try{
								curdate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(curdate));
							}
							catch(Exception ex)
							{ex.printStackTrace();}
							String dirLastMod = "0";
							boolean statCmdExists = true;
							AMLog.debug("VEctor dirMod=="+dirMod+" unixDirModCmd::"+unixDirModCmd+" output.get(dirMod)===="+output.get(dirMod)+" output.get(unixDirModCmd)::"+output.get(unixDirModCmd)+" output===>>>"+output);
							// This uses the same two-step parsing of the modification time as for
							// files: the stat form first, then the fallback command when the first
							// printed a stat or ls error.
							if(output.get(dirMod) != null  || output.get(unixDirModCmd) != null)
							{
								AMLog.debug("VEctor size===="+((Vector)output.get(dirMod)).size());
								if(((Vector)output.get(dirMod)).size() != 0)
								{
									dirLastMod = ((String)((Vector)output.get(dirMod)).lastElement()).trim();
								}
								if(dirLastMod.indexOf("stat:") != -1 || dirLastMod.indexOf("ls:") != -1 || dirLastMod.indexOf(" ls ") != -1 )
								{
									String statOp = ((String)((Vector)output.get(unixDirModCmd)).lastElement()).trim();
									if(statOp.indexOf("stat:") != -1)
									{
										statCmdExists = false;
										dirLastMod = "0";
									}
									else
									{
										index = statOp.lastIndexOf(" ");
										dirLastMod = statOp.length() > 19 ? statOp.substring(index-19,index) : statOp;
										dirLastMod = StrUtil.findReplace(dirLastMod,"+"," ");
										statCmdExists = true;
									}
								}
								if(statCmdExists)
								{
									if(dirLastMod.indexOf(".") != -1)
										dirLastMod = dirLastMod.substring(0,dirLastMod.indexOf("."));
									if(dirLastMod.indexOf("-") != -1)
										dirLastMod = StrUtil.findReplace(dirLastMod,"-","/");
								}
							}
							dirLastMod = getParsedDate(dirLastMod,uname);

							AMLog.debug("VEctor dirLastMod===="+dirLastMod);
							dirsize.indexOf(" ");
							// The du line reads "size<tab>path". Everything before the character
							// just ahead of the first '/' is kept, so "2048\t/data" gives "2048".
							// An error line starting with "du:" marks the directory as missing.
							dirsize = dirsize.substring(0,dirsize.indexOf("/")-1);
							if(dirsize.indexOf("du:") != -1)
							{
								dirsize = "0";
								dirNotFound = true;
							}
							double drsize = 0.0;
							// du -sk reports KB, and the G, M and K branches handle output that
							// carries a unit letter. For example, 2G with unit MB becomes 2048.0,
							// and 512M with unit GB becomes 0.5.
							if(dirsize.indexOf("G") != -1)//gigabytes
							{
								dirsize = dirsize.substring(0,dirsize.indexOf("G"));
								drsize = Double.parseDouble(dirsize);
								if(dirunit.equalsIgnoreCase("Bytes"))
									drsize = (drsize*1024*1024*1024);
								else if(dirunit.equalsIgnoreCase("KB"))
									drsize = (drsize*1024*1024);
								else if(dirunit.equalsIgnoreCase("MB"))
									drsize = (drsize*1024);
								else if(dirunit.equalsIgnoreCase("GB"))
									drsize = drsize;
								else
									drsize = (drsize*1024);
							}
							else if(dirsize.indexOf("M") != -1)
							{
								dirsize = dirsize.substring(0,dirsize.indexOf("M"));
								drsize = Double.parseDouble(dirsize);
								if(dirunit.equalsIgnoreCase("Bytes"))
									drsize = (drsize*1024*1024);
								else if(dirunit.equalsIgnoreCase("KB"))
									drsize = (drsize*1024);
								else if(dirunit.equalsIgnoreCase("GB"))
									drsize = (drsize/1024);
								else if(dirunit.equalsIgnoreCase("MB"))
									drsize = drsize;
							}
							else if(dirsize.indexOf("K") != -1)
							{
								dirsize = dirsize.substring(0,dirsize.indexOf("K"));
								drsize = Double.parseDouble(dirsize);
								if(dirunit.equalsIgnoreCase("Bytes"))
									drsize = (drsize*1024);
								else if(dirunit.equalsIgnoreCase("KB"))
									drsize = drsize;
								else if(dirunit.equalsIgnoreCase("MB"))
									drsize = (drsize/1024);
								else if(dirunit.equalsIgnoreCase("GB"))
									drsize = (drsize/(1024*1024));
								else
									drsize = (drsize/1024);
							}
							else
							{
								// A plain number is read as KB. Bytes multiply it by 1024, MB and
								// unknown units divide by 1024, and GB divides by 1048576; for
								// example, 2048 becomes 2.0 in MB.
								drsize = Double.parseDouble(dirsize);
								if(dirunit.equalsIgnoreCase("Bytes"))
									drsize = (drsize*1024);
								else if(dirunit.equalsIgnoreCase("KB"))
									drsize = drsize;
								else if(dirunit.equalsIgnoreCase("MB"))
									drsize = (drsize/1024);
								else if(dirunit.equalsIgnoreCase("GB"))
									drsize = (drsize/(1024*1024));
								else
									drsize = (drsize/1024);
							}

							drsize = formatTo2dec(drsize);
							filevalues.put("mtype",mtype);
							filevalues.put("dirsize",drsize);
							filevalues.put("fcount",filescount);
							filevalues.put("sdcount",subDirCount);
							filevalues.put("Mod",dirLastMod);
							filevalues.put("url",url);
							// A missing directory stores exit code 1, which fault's directory
							// rules map to unavailable with the does-not-exist text.
							if(dirNotFound)
							{
								filevalues.put("exit_code1","1");
								filevalues.put("contentcount","Folder does not exist");
							}
							else
							{
								if(fileDirAge_timeUnit != null && fileDirAge_timeUnit.equals("Hours"))
									FileDirAge_TimeLimit = FileDirAge_TimeLimit*60;

								boolean flagVal = false;

								// The age alerts follow the same four-case rule as for files,
								// using the Unix directory texts.
								if(statCmdExists)
								{
									flagVal = fdUtil.findMODDiff(curdate,dirLastMod,FileDirAge_TimeLimit);

									AMLog.debug("flagVal :"+flagVal+"\tFileDirAge_ChangeType :"+FileDirAge_ChangeType+"\tFileDirAge_MonStatus :"+FileDirAge_MonStatus);
									if(flagVal && FileDirAge_ChangeType == 1 && FileDirAge_MonStatus==0)
									{
										filevalues.put("exit_code1","4");
										filevalues.put("contentcount",linuxDirModErrMsg);
									}
									else if(!flagVal && FileDirAge_ChangeType == 0 && FileDirAge_MonStatus==0 )
									{
										filevalues.put("exit_code1","4");
										filevalues.put("contentcount",linuxDirNotModErrMsg);
									}
									else if(!flagVal && FileDirAge_ChangeType == 1 && FileDirAge_MonStatus==1)
									{
										filevalues.put("exit_code1","4");
										filevalues.put("contentcount",linuxDirNotModErrMsg);
									}
									else if(flagVal && FileDirAge_ChangeType == 0 && FileDirAge_MonStatus==1 )
									{
										filevalues.put("exit_code1","4");
										filevalues.put("contentcount",linuxDirModErrMsg);
									}
									else
									{
										filevalues.put("contentcount"," ");
										filevalues.put("exit_code1","0");
									}
								}
								else if(FileDirAge_MonStatus != -1)
								{
									// Without a modification time, the age check is reported as
									// not done with exit code 3, which fault maps to available
									// with the note as the message.
									filevalues.put("exit_code1","3");
									filevalues.put("contentcount",FormatUtil.getString("am.webclient.script.FileAgeCheckNotDone.text"));
								}
								else
								{
									filevalues.put("contentcount"," ");
									filevalues.put("exit_code1","0");
								}
							}
						} catch(Exception e) {
							// "Directory Size" in the text makes insertvalues store -1 as the
							// size.
							filevalues.put("mtype",mtype);
							filevalues.put("dirsize",0.00);
							filevalues.put("fcount","-1");
							filevalues.put("sdcount","-1");
							filevalues.put("mod","0");
							filevalues.put("contentcount","Unable to collect data for Directory Size");
							filevalues.put("url",url);
							filevalues.put("exit_code1","3");
							insertvalues(resourceid,filevalues);
							System.out.println("Exception with CLI remote file datacollection");
							System.out.println("Resourceid:"+resourceid);
							System.out.println("Serverpath:"+serverpath);
							System.out.println("the output from remote CLI:"+output);
							e.printStackTrace();
						}
					}
					else
					{
						// Without usable output, a failure string picks the message with exit code
						// 3 (the passphrase case stores a message key). With no failure, the
						// folder is reported missing with exit code 1.
						filevalues.put("dirsize",Double.parseDouble("0"));
						filevalues.put("fcount","0");
						filevalues.put("sdcount","-1");
						filevalues.put("mod","0");
						filevalues.put("url",url);
						if(output.get("failure") != null)
						{
							String log_con = ((String)output.get("failure")).trim();

							System.out.println("The output for failure:"+log_con);
							filevalues.put("exit_code1","3");
							if(log_con.equals("Login Exception"))
								filevalues.put("contentcount","Login Failure");
							else if(log_con.equals("Invalid Passphrase")){
								filevalues.put("contentcount","am.webclient.discovery.host.invalid.passphrase.text");
							}
							else if(log_con.equals(""))
								filevalues.put("contentcount","Connection Exception");
							else
								filevalues.put("contentcount","Session Problem");
						}
						else
						{
							filevalues.put("exit_code1","1");
							filevalues.put("url",url);
							filevalues.put("contentcount","Folder does not exist");
							System.out.println("the output:"+output);
						}
						filevalues.put("mtype",mtype);
					}
					// The row for this branch is stored here, after either the success path or the
					// error handling above has filled filevalues.
					insertvalues(resourceid,filevalues);
				}//dir mtype chk
			} //remote linux
		}
		else			//FOR LOCAL EXECUTION
		{
			// Local collection on systems other than Windows runs shell commands directly. A
			// system name starting with "Windows" or "windows" goes to the WMI local branch.
			if(! System.getProperty("os.name").startsWith("Windows") && !System.getProperty("os.name").startsWith("windows") )
			{
				Process p = null; Process p5 = null;
				Process p1 = null;Process p2 = null;Process p3 = null;Process p4 = null;

				double flsize = 0;
				String exit_code1 = "0";
				String message = " ";
				String failureContentMatch = null;

				String curdate = "";
				hostname = "localhost";

				AMLog.debug("serverpath for local linux :"+serverpath);

				try
				{
					// The current time comes from the system date command, so it has the same
					// yyyy/MM/dd HH:mm:ss shape as the converted stat output it is compared with.
					String[] curdatecmd = new String[3];
					curdatecmd[0] = "sh";
					curdatecmd[1] = "-c";
					curdatecmd[2] = "date '+%Y/%m/%d %T'";
					p1 = Runtime.getRuntime().exec(curdatecmd);
					BufferedReader cdbr = new BufferedReader(new InputStreamReader(p1.getInputStream()));
					String strcd = "0";

					if( (strcd = cdbr.readLine()) == null)
					{
						BufferedReader br1 = new BufferedReader(new InputStreamReader(p1.getErrorStream()));
						String errstr = null;
						AMLog.debug("The ouput for command" + curdatecmd);
						while( (errstr = br1.readLine()) != null)
						{
							AMLog.debug("Error msg is :"+errstr);
						}
						message = "Unable to get Current Date of System";

						br1.close();
					}
					else
					{
						curdate = strcd.trim();
						if ( curdate.indexOf(".") != -1 )
							curdate = curdate.substring(0,curdate.indexOf("."));
					}
					cdbr.close();

					p1.waitFor();
					p1.destroy();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					exit_code1 = "1";
					curdate = "-1";
					message = "Unable to get Current system time";
				}

				// A '*' in the path is resolved to the newest matching file. The wildcard stays
				// outside the quotes so sh expands it; for example, /var/log/app*.log is passed as
				// '/var/log/app'*'.log'.
				if(serverpath.indexOf("*")!= -1)
				{
					try
					{
						String[] lastModFileCmd = new String[3];
						lastModFileCmd[0] = "sh";
						lastModFileCmd[1] = "-c";
						lastModFileCmd[2] = "ls -t "+shellQuoteKeepingWildcards(serverpath)+" | head -1";
						AMLog.debug("lastModFileCmd[2] :"+lastModFileCmd[2]);
						p = Runtime.getRuntime().exec(lastModFileCmd);
						BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));

						String str = null;
						if( (str = br.readLine()) == null)
						{
							BufferedReader brls = new BufferedReader(new InputStreamReader(p.getErrorStream()));
							String errstr = null;
							AMLog.debug("The ouput for command" + lastModFileCmd);
							while( (errstr = brls.readLine()) != null)
							{
								AMLog.debug(errstr);
								message = "Unable to get last Modified File";
							}
							brls.close();
						}
						else
						{
							LastModFile = str.trim();
							AMLog.debug("LastModFile for local linux :"+LastModFile);
							filename_path = LastModFile;
							serverpath = LastModFile;
						}
						br.close();
						p.waitFor();
						p.destroy();
					}
					catch(Exception e)
					{
						e.printStackTrace();
						exit_code1 = "1";
						LastModFile = "-1";
						message = "Unable to get last Modified File";
					}
				}
				AMLog.debug("filename_path for local linux :"+filename_path);
				// For a wildcard path, filename_path now names the resolved file, so the existence
				// check and the commands below work on that file.
				File f = new File(filename_path);
				try
				{
					if(mtype.equals("file"))
					{
						if(f.exists())
						{
							AMLog.debug("serverpath Exists :"+f.exists());
							String[] modcommand = new String[3];
							modcommand[0] = "sh";
							modcommand[1] = "-c";
							// stat runs through sh with the path single-quoted, so spaces or
							// quotes in the path stay within one argument.
							modcommand[2] = "stat "+shellQuote(filename_path)+" --printf='%y';echo";
							p = Runtime.getRuntime().exec(modcommand);
							BufferedReader modbr = new BufferedReader(new InputStreamReader(p.getInputStream()));
							String strmod = "0";
							String fileLastMod = "";
							boolean statCmdExists = true;
							strmod = modbr.readLine();
							AMLog.debug(modcommand[2]+" o/p is :"+strmod);
							// No stat output means stat failed. With statCmdExists false, the time
							// comes from the ls -l line and the age check is skipped.
							if(strmod == null)
							{
								BufferedReader brmod = new BufferedReader(new InputStreamReader(p.getErrorStream()));
								String errstr = null;
								AMLog.debug("The ouput for command" + modcommand);
								while( (errstr = brmod.readLine()) != null)
								{
									AMLog.debug("Error msg is :"+errstr);
								}
								message = "Unable to get Last Modification Date of Directory";
								brmod.close();
								statCmdExists = false;
							}
							else
								fileLastMod = strmod.trim();

							if(statCmdExists)
							{
								if(fileLastMod.indexOf(".") != -1)
									fileLastMod = fileLastMod.substring(0,fileLastMod.indexOf("."));
								if(fileLastMod.indexOf("-") != -1)
								{
									fileLastMod = StrUtil.findReplace(fileLastMod,"-","/");
								}
							}
							modbr.close();
							p.waitFor();
							p.destroy();

							String sizecommand = "ls -l -d "+filename_path;
							AMLog.debug("sizecommand  :"+sizecommand);
							// ls runs without a shell, so the path is passed through as one
							// argument without quoting.
							p = Runtime.getRuntime().exec(new String[]{"ls","-l","-d",filename_path});
							BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
							String str = null;
							if( (str = br.readLine()) == null)
							{
								BufferedReader brls = new BufferedReader(new InputStreamReader(p.getErrorStream()));
								String errstr = null;
								System.out.println("The ouput for command" + sizecommand);
								while( (errstr = brls.readLine()) != null)
								{
									System.out.println(errstr);
									flsize = 0;
									message = "Unable to collect data for File Size";
								}
								brls.close();
							}
							else
							{
								try
								{
									str = str.trim();

									index = str.lastIndexOf(" ");
									// Without stat, the 12 characters before the last space of the
									// ls line are taken as the modification time field.
									if(!statCmdExists)
									{
										fileLastMod = str.substring(index-12,index);
									}
									StringTokenizer st = new StringTokenizer(str," ");
									i = 0;
									while(st.hasMoreTokens())
									{
										String fs = st.nextToken();

										i++;
										// The fifth token of ls -l is the size in bytes;
										// StringTokenizer merges runs of spaces, so padding does
										// not shift it.
										if(i == 5)
										{
											filesize = fs;
											break;
										}
									}

									flsize = Double.parseDouble(filesize);

									AMLog.debug("flsize  :"+flsize);

									if(fileunit != null) {
										if(!fileunit.equalsIgnoreCase("Bytes")) {
											if(fileunit.equalsIgnoreCase("KB"))
												flsize = flsize/(1024);
											else if(fileunit.equalsIgnoreCase("MB"))
												flsize = flsize/(1024*1024);
											else if(fileunit.equalsIgnoreCase("GB"))
												flsize = (flsize/(1024*1024*1024));
											else
												flsize = flsize/(1024);
										}
									}
									else
										flsize = flsize/(1024);

									flsize = formatTo2dec(flsize);

									exit_code1 = "0";
								}
								catch(Exception npe)
								{
									npe.printStackTrace();
									exit_code1 = "1";
									flsize = 0;
									message = "Unable to collect data for File Size";
								}
							}
							br.close();
							p.waitFor();
							p.destroy();
							String totlinescount = "wc -l "+filename_path;
							AMLog.debug("totlinescount  :"+totlinescount);
							String strlc = "0";
							String str1 = "0";
							String lcount = "-1";
							try
							{
								// wc -l runs without a shell. Its error stream is read first, and
								// only when that is empty is the last output line used; for
								// example, "120 /tmp/a.log" gives "120".
								p1 = Runtime.getRuntime().exec(new String[]{"wc","-l",filename_path});
								BufferedReader brlc = new BufferedReader(new InputStreamReader(p1.getErrorStream()));
								if( (strlc = brlc.readLine()) == null)
								{
									BufferedReader br1 = new BufferedReader(new InputStreamReader(p1.getInputStream()));

									while( (str1 = br1.readLine()) != null)
									{
										lcount = str1.trim();
									}
									lcount=  lcount.substring(0,lcount.indexOf(" "));

									AMLog.debug("lcount :"+lcount);

									br1.close();
								}
								else
								{
									// A permission error only sets the message. Any other error
									// line sets the local exit_code1 to 1.
									if((strlc.indexOf("Permission denied") != -1)){
										message = "Permission denied";
									}
									else {
										exit_code1 = "1";
									}
									AMLog.debug("The ouput for command" + totlinescount);
									AMLog.debug("Exception in parsing the file:=======>"+strlc);

									while( (strlc = brlc.readLine()) != null)
									{
										AMLog.debug(strlc);
										if((strlc.indexOf("Permission denied") != -1)){
											message = "Permission denied";
										}else{
											exit_code1 = "1";
										}
									}
									brlc.close();
								}
							}
							catch(Exception pe)
							{
								pe.printStackTrace();
								AMLog.debug("The File does not exist");
								lcount="0";
								exit_code1="1";
							}
							p1.waitFor();
							p1.destroy();

							int linecnt= 0, linesinc = 0, lcountval=0;

							try
							{
								// lcount stays "-1" when wc reported an error. The increase then
								// works out to -1, and the linesinc > 0 tests below skip the
								// search.
								if(lcount != null && !lcount.equals(""))
								{
									lcountval = Integer.parseInt(lcount);
								}
								// This uses the same increase rule as the remote branch. For check
								// type 0, a stored count of 100 and a current one of 130 search
								// the last 30 lines, and a smaller current count searches the
								// whole file.
								if ( FCheckType == 0 )
								{
									HashMap getvaluem = new HashMap();
									getvaluem = getTopFileLinecountAndSize(resourceid,1);
									if((String)((Properties)getvaluem.get("flinecnt")).get(0) != null)
									{
										linecnt=  Integer.parseInt((String)((Properties)getvaluem.get("flinecnt")).get(0));
									}
									AMLog.debug("linecnt:::::::"+linecnt);

									linesinc = lcountval-linecnt;
									if ( linesinc < 0 )
										linesinc = lcountval;
								}
								else
									linesinc = lcountval;
							}
							catch(Exception ex){ex.printStackTrace();}

							String strcc = "0";
							String str4 = null,errormsg=null;
							String ccontent = null;
							String conmatched = "";
							String contentcount  = null;

							int noOfContents = 0, cc = 0;
							boolean flag = false;
							Vector content_line  = new Vector();

							boolean conChkFlag = true;

							if(statCmdExists)
								conChkFlag = fdUtil.findMODDiff(prevMOD,fileLastMod,0);

							if( FCheckType == 1 )
								conChkFlag = true;
							// "-NA-" counts as no content, the same as an empty string.
							if(conChkFlag && content != null && !content.equals("") && !content.equals("-NA-"))
							{
								// Only plain checks are split on commas; a regex is passed to grep
								// whole.
								if(content.indexOf(",") != -1 && RegexCheck ==0)
								{
									StringTokenizer st = new StringTokenizer(content,",");
									while(st.hasMoreTokens())
									{
										noOfContents = noOfContents+1;

										ccontent = st.nextToken();

										if(linesinc > 0)
										{
											try
											{
												// grep -i ignores case; -n prefixes each line with
												// its number and ':', which createData parses; -e
												// keeps a pattern that starts with '-' a pattern.
												// The path and the pattern are single-quoted for sh.
												String contentmatch = "tail -" + linesinc + " "+shellQuote(serverpath)+" |grep -in -e "+shellQuote(ccontent)+" | wc -l|awk '{print $1}'";

												AMLog.debug("contentmatch :"+contentmatch);
												String[] linescount = new String[3];
												linescount[0] = "sh";
												linescount[1] = "-c";
												linescount[2] = contentmatch;
												p4 = Runtime.getRuntime().exec(linescount);
												BufferedReader brcc = new BufferedReader(new InputStreamReader(p4.getErrorStream()));
												// stderr is read first. Any error line means the
												// count is not used and the message reports a
												// matching problem; otherwise the last output line
												// is the count.
												if( (strcc = brcc.readLine()) == null)
												{
													BufferedReader br4 = new BufferedReader(new InputStreamReader(p4.getInputStream()));
													while( (str4 = br4.readLine()) != null)
													{
														contentcount = str4.trim();
														AMLog.debug("contentcount :"+contentcount+"\tccontent :"+ccontent);
													}
													try{
														// "All" needs every pattern, and the loop stops with
														// flag false at the first pattern that has no match.
														if(RuleType != null && RuleType.equals("All"))
														{
															if((Integer.parseInt(contentcount) > 0)){
																if(cc >= 1)
																	conmatched = conmatched+",";
																conmatched = conmatched+ccontent;
																cc++;
																flag = true;
															}
															if(noOfContents != cc)
															{
																flag = false;
																break;
															}
														}
														else if(RuleType != null && (RuleType.equals("1") || RuleType.equals("2") || RuleType.equals("3") || RuleType.equals("4")))
														{
															// To Match the no. of content matched
															if((Integer.parseInt(contentcount) > 0)){
																if(cc >= 1)
																	conmatched = conmatched+",";
																conmatched = conmatched+ccontent;
																cc++;
															}

															// Numeric rules here accept only "1" to "4", and
															// other values leave flag as it was. The threshold
															// works as in the remote branch: rule "2" with two
															// of three patterns found sets flag.
															if(cc >= Integer.parseInt(RuleType))
															{
																flag = true;
															}
															else
															{
																flag = false;
															}
														}

														AMLog.debug("RuleType :"+RuleType+"\tflag :"+flag+"\tconmatched :"+conmatched);
													}
													catch(Exception e)
													{
														AMLog.debug("Problem in Content Match");
														contentcount = "0";
														message = " ";
														e.printStackTrace();
													}
													br4.close();
												}
												else
												{
													String errstr = null;
													System.out.println(strcc);
													while( (errstr = brcc.readLine()) != null)
													{
														System.out.println(errstr);
													}

													message = "Problem with Content Matching";
													System.out.println("Exception in Matching the content==========>:"+strcc);
												}
												brcc.close();
											}catch(Exception ce)
											{
												ce.printStackTrace();
											}
											p4.waitFor();
											p4.destroy();

											String str5 = "";
											String linecontent = "";
											try
											{
												// A second run of the same pipeline without wc
												// collects the matching lines themselves. They are
												// kept only when grep wrote nothing to stderr.
												String contentline = "tail -" + linesinc + " "+shellQuote(serverpath) +" |grep -in -e "+shellQuote(ccontent);
												AMLog.debug("contentline :"+contentline);
												String[] countlines = new String[3];
												countlines[0] = "sh";
												countlines[1] = "-c";
												countlines[2] = contentline;
												p5 = Runtime.getRuntime().exec(countlines);
												Vector foundLines = new Vector();
												BufferedReader br5 = new BufferedReader(new InputStreamReader(p5.getInputStream()));
												while( (str5 = br5.readLine()) != null)
												{
													linecontent = str5.trim();
													AMLog.debug("linecontent :"+linecontent+"\tccontent :"+ccontent);
													foundLines.add(linecontent);
												}
												br5.close();
												BufferedReader brlc = new BufferedReader(new InputStreamReader(p5.getErrorStream()));
												if( (strlc = brlc.readLine()) == null)
												{
													content_line.addAll(foundLines);
												}
												else
												{
													String errstr = null;
													System.out.println(strlc);
													while( (errstr = brlc.readLine()) != null)
													{
														System.out.println(errstr);
													}

													message = "Problem with Content Matching in finding the lines";
													System.out.println("Exception in Matching the content==========>:"+strlc);
												}
												brlc.close();
											}catch(Exception ce)
											{
												ce.printStackTrace();
											}
											p5.waitFor();
											p5.destroy();
										}
										else
										{
											// No new lines means no search: the count is "0", and
											// the message stays blank until it is rewritten below.
											contentcount = "0";
											message = " ";
										}
									}
									// Lines from all patterns are combined into one link, and
									// linecnt offsets their numbers by the previous stored count.
									url = createData(content_line, displayName, hostname,content,FCheckType,serverpath,resourceid,6008,linecnt);
								}
								else if(linesinc > 0)
								{
									try
									{
										// A single pattern or a regex goes through the same
										// count-then-collect sequence, using the whole content
										// string.
										String contentmatch = "tail -" + linesinc + " "+shellQuote(serverpath)+" |grep -in -e "+shellQuote(content)+" | wc -l|awk '{print $1}'";
										AMLog.debug("contentmatch :"+contentmatch);
										String[] linescount = new String[3];
										linescount[0] = "sh";
										linescount[1] = "-c";
										linescount[2] = contentmatch;
										p4 = Runtime.getRuntime().exec(linescount);
										BufferedReader brcc = new BufferedReader(new InputStreamReader(p4.getErrorStream()));
										if( (strcc = brcc.readLine()) == null)
										{
											BufferedReader br4 = new BufferedReader(new InputStreamReader(p4.getInputStream()));
											while( (str4 = br4.readLine()) != null)
											{
												contentcount = str4.trim();
											}
											// contentcount is the last output line. If grep
											// printed nothing, it is null, parseInt throws, and
											// the catch below only prints the exception.
											if((Integer.parseInt(contentcount) > 0)){
												flag = true;
												conmatched = content+"";
											}
											else{
												flag = false;
											}
											br4.close();
										}
										else
										{
											String errstr = null;
											System.out.println(strcc);
											while( (errstr = brcc.readLine()) != null)
											{
												System.out.println(errstr);
											}

											message = "Problem with Content Matching";
											System.out.println("Exception in Matching the content==========>:"+strcc);
										}

										brcc.close();
									}
									catch(Exception ce)
									{
										ce.printStackTrace();
									}
									p4.waitFor();
									p4.destroy();

									String str5 = "";
									String linecontent = "";
									try
									{
										String contentline = "tail -" + linesinc + " "+shellQuote(serverpath)+" |grep -in -e "+shellQuote(content);
										AMLog.debug("contentline :"+contentline);
										String[] countlines = new String[3];
										countlines[0] = "sh";
										countlines[1] = "-c";
										countlines[2] = contentline;
										p5 = Runtime.getRuntime().exec(countlines);
										Vector foundLines = new Vector();
										BufferedReader br5 = new BufferedReader(new InputStreamReader(p5.getInputStream()));
										while( (str5 = br5.readLine()) != null)
										{
											linecontent = str5.trim();

											foundLines.add(linecontent);
										}
										br5.close();
										BufferedReader brlc = new BufferedReader(new InputStreamReader(p5.getErrorStream()));
										if( (strlc = brlc.readLine()) == null)
										{
											content_line.addAll(foundLines);
											url = createData(content_line, displayName, hostname,content,FCheckType,serverpath,resourceid,6008,linecnt);
										}
										else
										{
											String errstr = null;
											System.out.println("The ouput for command" + contentline);
											System.out.println(strlc);
											while( (errstr = brlc.readLine()) != null)
											{
												System.out.println(errstr);
											}

											message = "Problem with Content Matching in finding the lines";
											System.out.println("Exception in Matching the content==========>:"+strlc);
										}
										brlc.close();
									}
									catch(Exception ce){ce.printStackTrace();}
									p5.waitFor();
									p5.destroy();
								}
								else
								{
									contentcount = "0";
									message = " ";
								}
							}

							// flsize is 0 when ls failed, and it is stored as a Double, as
							// insertvalues expects.
							filevalues.put("mtype",mtype);
							filevalues.put("fsize",flsize);

							filevalues.put("mod",fileLastMod);

							filevalues.put("linescount",lcount);

							if(content != null)
								filevalues.put("content",content);
							else
								filevalues.put("content","");
							filevalues.put("serversite","2");
							filevalues.put("lastmodfile",LastModFile);

							StringBuilder sb = new StringBuilder();
							AMLog.debug( "resourceid ==>"+resourceid+"\tconChkFlag ==>"+conChkFlag+"\t\tlinesinc ==>"+linesinc);
							// The message is rebuilt from the outcome of the search as in the
							// remote branch, and exit code 0 is set when no content is configured.
							if(content != null && !"".equals(content))
							{
								if(conChkFlag){
									if(flag)
										message = "The content(s)  "+conmatched+" matched";
									else
										message = "content not matched";
								}else
									message = "No new lines to search";

								Properties fileConfProps = new Properties();
								fileConfProps.put("FCheckType",FCheckType);
								fileConfProps.put("MonStatus",MonStatus);
								fileConfProps.put("RuleType",RuleType);
								fileConfProps.put("RegexCheck",RegexCheck);
								fileConfProps.put("failure_alert_condn",failure_alert_condn);
								fileConfProps.put("failure_alert_ruletype",failure_alert_ruletype);
								fileConfProps.put("failure_alert_regex",failure_alert_regex);
								fileConfProps.put("checkEmpty",checkEmpty);

								// The failure-alert content is searched only when the main content
								// did not match; matchContentLocalServer runs its own local
								// commands for it.
								if(failure_alert_condn ==1 && message != null && message.indexOf("content not matched")!= -1)
								{
									Properties fileProps = new Properties();
									fileProps.put("resourceid",resourceid);
									fileProps.put("displayName",displayName);
									fileProps.put("hostname",hostname);
									fileProps.put("FCheckType",FCheckType);
									fileProps.put("serverpath",serverpath);
									fileProps.put("content",failure_alert_content);
									fileProps.put("RuleType",failure_alert_ruletype);
									fileProps.put("RegexCheck",failure_alert_regex);
									fileProps.put("checkEmpty",checkEmpty);
									fileProps.put("linecnt",linecnt);
									// The result carries message and url only on a match;
									// otherwise failureContentMatch becomes null.
									Properties matchResult = matchContentLocalServer(linesinc,fileProps,output);

									failureContentMatch = (String) matchResult.get("message");
									if(failureContentMatch != null && failureContentMatch.indexOf("The content") != -1)
									{
										url = (String)matchResult.get("url");
									}
								}
								getAlertforContentMatch(fileConfProps,message,failureContentMatch,sb,url,filevalues);
							}
							else
							{
								filevalues.put("exit_code1","0");
							}
							AMLog.debug( "FileMonitor-CLI-LOCAL:resourceid ==>"+resourceid+"\t contentmatch ==>"+message+"\t\tfailureContentMatch ==>"+failureContentMatch+"\t\texit_code1 ==>"+filevalues.get("exit_code1")+" checkEmpty==> "+checkEmpty+" doNotCheckEmptyContent==>"+doNotCheckEmptyContent);

							if(fileDirAge_timeUnit != null && fileDirAge_timeUnit.equals("Hours"))
								FileDirAge_TimeLimit = FileDirAge_TimeLimit*60;

							boolean flagVal = false;

							AMLog.debug( "resourceid ==>"+resourceid+"\tmessage :"+message+"\tFileDirAge_ChangeType :"+FileDirAge_ChangeType+"FileDirAge_MonStatus :"+FileDirAge_MonStatus);
							if(statCmdExists)
							{
								flagVal = fdUtil.findMODDiff(curdate,fileLastMod,FileDirAge_TimeLimit);

								String exitcode1 = (String)filevalues.get("exit_code1");
								// When getAlertforContentMatch could not decide (exit code -1),
								// the cached outcome is repeated, as in the WMI branches.
								if(exitcode1 != null && exitcode1.equals("-1") )
								{
									if(contentMatchCache.containsKey(resourceid)) {
										AMLog.debug( "resourceid ==>"+resourceid+"\tcontentMatchCache ==>"+contentMatchCache.get(resourceid));
										ArrayList al = contentMatchCache.get(resourceid);
										String lastContentMatchedStatus = (String)al.get(0);
										String lastContentMatched = (String)al.get(1);
										String lastContentMatchedUrl = (String)al.get(2);
										if(lastContentMatchedStatus != null && lastContentMatchedStatus.equals("down")){
											sb.append(lastContentMatched);
											filevalues.put("exit_code1","4");
											if(lastContentMatchedUrl != null && lastContentMatchedUrl.length() > 0)
												filevalues.put("url",lastContentMatchedUrl);
										}
										else if(lastContentMatchedStatus != null && lastContentMatchedStatus.equals("up")){
											filevalues.put("exit_code1","0");
										}
									}
								}

								// This follows the same four-case age rule as the other branches,
								// and each alert is appended after any content text.
								if(flagVal && FileDirAge_ChangeType == 1 && FileDirAge_MonStatus==0)
								{
									filevalues.put("exit_code1","4");
									if(sb.length() != 0)
										sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
									sb.append(fileModErrMsg);
								}
								else if(!flagVal && FileDirAge_ChangeType == 0 && FileDirAge_MonStatus==0 )
								{
									filevalues.put("exit_code1","4");
									if(sb.length() != 0)
										sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
									sb.append(fileNotModErrMsg);
								}
								else if(!flagVal && FileDirAge_ChangeType == 1 && FileDirAge_MonStatus==1)
								{
									filevalues.put("exit_code1","4");
									if(sb.length() != 0)
										sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
									sb.append(fileNotModErrMsg);
								}
								else if(flagVal && FileDirAge_ChangeType == 0 && FileDirAge_MonStatus==1 )
								{
									filevalues.put("exit_code1","4");
									if(sb.length() != 0)
										sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
									sb.append(fileModErrMsg);
								}
								else
								{
									sb.append("");
								}
							}
							else if(FileDirAge_MonStatus != -1)
							{
								// Without stat the age check is reported as not done. Exit code 2
								// is set only when there is no other alert text.
								if(sb.length() == 0)
									filevalues.put("exit_code1","2");

								sb.append(FormatUtil.getString("am.webclient.script.FileAgeCheckNotDone.text"));
							}
							// The joined alert text becomes contentcount, and an empty text means
							// success for insertvalues.
							filevalues.put("contentcount",sb.toString());

							insertvalues(resourceid,filevalues);
						}//file exists
						else
						{
							// A missing or unreadable file stores exit code 1 and the not-exist
							// text, so no AM_FILE row is added.
							filevalues.put("mtype","0");
							filevalues.put("fsize",Double.parseDouble("0"));
							filevalues.put("mod","0");
							filevalues.put("content"," ");
							filevalues.put("contentcount","File does not exist or it may not be accessible");
							filevalues.put("exit_code1","1");
							filevalues.put("mtype",mtype);
							filevalues.put("url",url);
							insertvalues(resourceid,filevalues);
						}
					}//file type chk
					else if(mtype.equals("directory"))
					{
						if(f.exists())
						{
							String dsizecommand = "du -sk "+filename_path;
							AMLog.debug( "dsizecommand :"+dsizecommand);
							p2 = Runtime.getRuntime().exec(new String[]{"du","-sk",filename_path});
							BufferedReader br2 = new BufferedReader(new InputStreamReader(p2.getInputStream()));
							String strds = "0";
							// No output from du leaves dirsize null. The substring call below then
							// throws, and its catch records the size error.
							if( (strds = br2.readLine()) == null)
							{
								BufferedReader brdu = new BufferedReader(new InputStreamReader(p2.getErrorStream()));
								String errstr = null;
								System.out.println("The ouput for command" + dsizecommand);
								while( (errstr = brdu.readLine()) != null)
								{
									System.out.println(errstr);
								}
								message = "Unable to collect data for Directory Size";
								brdu.close();
							}
							else
								dirsize = strds.trim();

							br2.close();
							p2.waitFor();
							p2.destroy();

							double drsize = 0;
							try{
								dirsize.indexOf(" ");
								// du prints "size<tab>path", and the text before the character
								// just ahead of the first '/' is the size; for example,
								// "2048\t/data" gives "2048".
								dirsize = dirsize.substring(0,dirsize.indexOf("/")-1);
								// du -k reports KB, so a number with no suffix is converted from
								// KB: 2048 becomes 2.0 with unit MB, or 2097152 with Bytes.
								if(dirsize.indexOf("G") != -1)
								{
									dirsize = dirsize.substring(0,dirsize.indexOf("G"));

									drsize = Double.parseDouble(dirsize);
									if(dirunit.equalsIgnoreCase("Bytes"))
										drsize = (drsize*1024*1024*1024);
									else if(dirunit.equalsIgnoreCase("KB"))
										drsize = (drsize*1024*1024);
									else if(dirunit.equalsIgnoreCase("MB"))
										drsize = (drsize*1024);
									else if(dirunit.equalsIgnoreCase("GB"))
										drsize = drsize;
									else
										drsize = (drsize*1024);
								}
								else if(dirsize.indexOf("M") != -1)
								{
									dirsize = dirsize.substring(0,dirsize.indexOf("M"));
									drsize = Double.parseDouble(dirsize);

									if(dirunit.equalsIgnoreCase("Bytes"))
										drsize = (drsize*1024*1024);
									else if(dirunit.equalsIgnoreCase("KB"))
										drsize = (drsize*1024);
									else if(dirunit.equalsIgnoreCase("GB"))
										drsize = (drsize/1024);
									else if(dirunit.equalsIgnoreCase("MB"))
										drsize = drsize;
								}
								else if(dirsize.indexOf("K") != -1)
								{
									dirsize = dirsize.substring(0,dirsize.indexOf("K"));
									drsize = Double.parseDouble(dirsize);

									if(dirunit.equalsIgnoreCase("Bytes"))
										drsize = (drsize*1024);
									else if(dirunit.equalsIgnoreCase("KB"))
										drsize = drsize;
									else if(dirunit.equalsIgnoreCase("MB"))
										drsize = (drsize/1024);
									else if(dirunit.equalsIgnoreCase("GB"))
										drsize = (drsize/(1024*1024));
									else
										drsize = (drsize/1024);
								}
								else
								{
									drsize = Double.parseDouble(dirsize);
									if(dirunit.equalsIgnoreCase("Bytes"))
										drsize = (drsize*1024);
									else if(dirunit.equalsIgnoreCase("KB"))
										drsize = drsize;
									else if(dirunit.equalsIgnoreCase("MB"))
										drsize = (drsize/1024);
									else if(dirunit.equalsIgnoreCase("GB"))
										drsize = (drsize/(1024*1024));
									else
										drsize = (drsize/1024);
								}
								// Exit code 0 here is the value the age logic falls back to when
								// no age alert fires.
								exit_code1 = "0";

								drsize = formatTo2dec(drsize);
							}
							catch(Exception npe)
							{
								npe.printStackTrace();
								drsize = 0;
								exit_code1 = "1";
								message = "Unable to collect data for Directory Size";
							}

							String[] fcountcommand = new String[3];
							fcountcommand[0] = "sh";
							fcountcommand[1] = "-c";
							// Counts regular files anywhere under the directory; find's output is
							// piped to wc, so the single output line is the count.
							fcountcommand[2] = "find "+shellQuote(filename_path)+" -type f | wc -l";
							p3 = Runtime.getRuntime().exec(fcountcommand);
							BufferedReader br3 = new BufferedReader(new InputStreamReader(p3.getInputStream()));
							String strfc = "0";
							String flcount = "0";
							strfc = br3.readLine();
							AMLog.debug(fcountcommand[2]+" o/p is  :"+strfc);
							if(strfc == null)
							{
								BufferedReader brfi = new BufferedReader(new InputStreamReader(p3.getErrorStream()));
								String errstr = null;
								System.out.println("The ouput for command" + fcountcommand);
								while( (errstr = brfi.readLine()) != null)
								{
									System.out.println(errstr);
									message = " Files Count";
								}
								brfi.close();
							}
							else
								flcount = strfc.trim();

							br3.close();
							p3.waitFor();
							p3.destroy();

							// sdcount, which held the remote command text earlier, is reused for
							// the count and is "-1" when sub-directory counting is off.
							sdcount = "-1";

							if(subDirCntChk == 1)
							{
								String[] sdCntCommand = new String[3];
								sdCntCommand[0] = "sh";
								sdCntCommand[1] = "-c";
								sdCntCommand[2] = "find "+shellQuote(filename_path)+" -type d | wc -l";

								p4 = Runtime.getRuntime().exec(sdCntCommand);
								BufferedReader br4 = new BufferedReader(new InputStreamReader(p4.getInputStream()));
								String strsdcnt = "0";
								sdcount = "0";
								if( (strsdcnt = br4.readLine()) == null)
								{
									BufferedReader brsd = new BufferedReader(new InputStreamReader(p4.getErrorStream()));
									String errstr = null;
									AMLog.debug("The ouput for command" + sdCntCommand);
									while( (errstr = brsd.readLine()) != null)
									{
										AMLog.debug("Error msg is :"+errstr);
									}
									message = "SubDirectory Count";
									brsd.close();
								}
								else{
									// find includes the directory itself, so one is subtracted;
									// for example, 4 becomes 3.
									sdcount = strsdcnt.trim();
									sdirCount = Integer.parseInt(sdcount);
									// subtract by 1 because we are not concerning with dir itself
									sdirCount = sdirCount - 1;
									sdcount = Integer.toString(sdirCount);
								}
								br4.close();
								p4.waitFor();
								p4.destroy();
							}

							String[] modcommand = new String[3];
							modcommand[0] = "sh";
							modcommand[1] = "-c";
							// This is the same stat form as for files, with the path single-quoted
							// for sh.
							modcommand[2] = "stat "+shellQuote(filename_path)+" --printf='%y';echo";
							p5 = Runtime.getRuntime().exec(modcommand);
							BufferedReader br5 = new BufferedReader(new InputStreamReader(p5.getInputStream()));
							String strmod = "0";
							String dirLastMod = "";
							boolean statCmdExists = true;
							strmod = br5.readLine();
							AMLog.debug(modcommand[2]+" o/p is :"+strmod);
							if(strmod == null)
							{
								BufferedReader brmod = new BufferedReader(new InputStreamReader(p5.getErrorStream()));
								String errstr = null;
								AMLog.debug("The ouput for command" + modcommand);
								while( (errstr = brmod.readLine()) != null)
								{
									AMLog.debug("Error msg is :"+errstr);
								}
								message = "Unable to get Last Modification Date of Directory";
								brmod.close();
								dirLastMod = "0";
								statCmdExists = false;
							}
							else
							{
								dirLastMod = strmod.trim();
								AMLog.debug("dirLastMod :"+dirLastMod);
							}

							// Cutting at the first '.' drops the fraction and the zone of stat's
							// %y form, and each '-' becomes '/', which gives yyyy/MM/dd HH:mm:ss.
							if(statCmdExists)
							{
								if(dirLastMod.indexOf(".") != -1)
									dirLastMod = dirLastMod.substring(0,dirLastMod.indexOf("."));
								if(dirLastMod.indexOf("-") != -1)
								{
									dirLastMod = StrUtil.findReplace(dirLastMod,"-","/");
								}
								AMLog.debug( "dirLastMod after :"+dirLastMod);
							}
							br5.close();
							p5.waitFor();
							p5.destroy();
							filevalues.put("mtype",mtype);
							filevalues.put("dirsize",drsize);
							filevalues.put("fcount",flcount);
							filevalues.put("sdcount",sdcount);
							filevalues.put("Mod",dirLastMod);
							AMLog.debug("dirsize :"+drsize+" fcount :"+flcount+" sdcount :"+sdcount+" dirLastMod:"+dirLastMod);
							filevalues.put("url",url);

							// Hours become minutes before the comparison; for example, 2 hours
							// gives 120.
							if(fileDirAge_timeUnit != null && fileDirAge_timeUnit.equals("Hours"))
								FileDirAge_TimeLimit = FileDirAge_TimeLimit*60;

							boolean flagVal = false;

							if(statCmdExists)
							{
								// findMODDiff's result, computed against the local current time,
								// is the modified flag for the four-case rule.
								flagVal = fdUtil.findMODDiff(curdate,dirLastMod,FileDirAge_TimeLimit);
								AMLog.debug("flagVal :"+flagVal+"\tFileDirAge_ChangeType :"+FileDirAge_ChangeType+"\tFileDirAge_MonStatus :"+FileDirAge_MonStatus);
								if(flagVal && FileDirAge_ChangeType == 1 && FileDirAge_MonStatus==0)
								{
									filevalues.put("exit_code1","4");
									filevalues.put("contentcount",linuxDirModErrMsg);
								}
								else if(!flagVal && FileDirAge_ChangeType == 0 && FileDirAge_MonStatus==0 )
								{
									filevalues.put("exit_code1","4");
									filevalues.put("contentcount",linuxDirNotModErrMsg);
								}
								else if(!flagVal && FileDirAge_ChangeType == 1 && FileDirAge_MonStatus==1)
								{
									filevalues.put("exit_code1","4");
									filevalues.put("contentcount",linuxDirNotModErrMsg);
								}
								else if(flagVal && FileDirAge_ChangeType == 0 && FileDirAge_MonStatus==1 )
								{
									filevalues.put("exit_code1","4");
									filevalues.put("contentcount",linuxDirModErrMsg);
								}
								else
								{
									// With no age alert, any earlier size or count failure keeps
									// its message and exit code. Otherwise the message is a single
									// space and the code is 0.
									filevalues.put("contentcount",message);
									filevalues.put("exit_code1",exit_code1);
								}
							}
							else if(FileDirAge_MonStatus != -1)
							{
								// Without stat, the age check is reported as not done with exit
								// code 3.
								filevalues.put("exit_code1","3");
								filevalues.put("contentcount",FormatUtil.getString("am.webclient.script.FileAgeCheckNotDone.text"));
							}
							else
							{
								filevalues.put("contentcount"," ");
								filevalues.put("exit_code1","0");
							}

							insertvalues(resourceid,filevalues);
						}
						else
						{
							// A missing directory is stored with zero size, zero files and exit
							// code 1.
							filevalues.put("dirsize",Double.parseDouble("0"));
							filevalues.put("fcount",String.valueOf(0));
							filevalues.put("exit_code1","1");
							filevalues.put("sdcount","-1");
							filevalues.put("Mod","0");
							filevalues.put("mtype",mtype);
							filevalues.put("contentcount","Folder does not exist or it may not be accessible");
							filevalues.put("url",url);
							insertvalues(resourceid,filevalues);
							AMLog.debug("filevalues :"+filevalues);
						}
					}//dir type chk
				}
				catch(Exception re)
				{
					// Any exception in the local branch is only printed; fault still runs
					// afterwards on whatever filevalues holds.
					re.printStackTrace();
				}
			}//linux
			else             //Condition for windows Local
			{
				Properties op = new Properties();
				Properties op1 = new Properties();
				Properties op2 = new Properties();
				Properties op3 = new Properties();
				Properties op4 = new Properties();

				exit_command="echo $?";
				exit_command1 = exit_command+"1";

				if(mtype.equals("directory"))
				{
					// A UNC path, which starts with a backslash, is passed as it is; other paths
					// get their backslashes doubled.
					if(!args.startsWith("\\"))
						args = StrUtil.findReplace(args,"\\","\\\\");

					username = "";
					pwd = "";
					hostname = "localhost";
					Properties pr1 = new Properties();
					pr1.setProperty("timeout",String.valueOf(timeout));
					Vector v = new Vector();
					v.add(pr1);
					v.add(Integer.valueOf(subDirCntChk));

					// The local folder script gets empty credentials and "localhost"; the timeout
					// and the sub-directory flag are its positional arguments.
					output = wmi.getFileData(hostname,username,pwd,args,v,"localfolder.vbs");

					Properties ds = new Properties();
					String dirExists = null;

					AMLog.debug("the output is :"+output);
					// A script error records exit code 3 with the script's text, zero size and -1
					// counts.
					if(output.get("ErrorMsg")!= null)
					{
						filevalues.put("exit_code1","3");
						filevalues.put("dirsize",Double.parseDouble("0"));
						filevalues.put("fcount","-1");
						filevalues.put("sdcount","-1");
						filevalues.put("Mod","0");
						filevalues.put("contentcount",(String)output.get("ErrorMsg"));
						filevalues.put("mtype",mtype);
						filevalues.put("url",url);
						insertvalues(resourceid,filevalues);
					}
					else
					{
						if(output.get("DirExists")!= null && output.get("DirExists").getClass().getName().equals("java.util.Properties"))
						{
							ds = (Properties)output.get("DirExists");
							dirExists = (String)ds.get("DirExists");
						}
						else
							dirExists = (String)output.get("DirExists");

						if(dirExists != null && dirExists.equals("true"))
						{
							try
							{
								double drsize = 0;

								// A missing size entry leaves 0. The script's bytes are then
								// converted, with MB as the fallback unit.
								if(output != null && output.get("size")!= null)
								{
									op = (Properties) output.get("size");
									drsize = Double.parseDouble(op.getProperty("size"));
								}
								if(!dirunit.equalsIgnoreCase("Bytes")) {
									if(dirunit.equalsIgnoreCase("KB"))
										drsize = drsize/(1024);
									else if(dirunit.equalsIgnoreCase("MB"))
										drsize = drsize/(1024*1024);
									else if(dirunit.equalsIgnoreCase("GB"))
										drsize = (drsize/(1024*1024*1024));
									else
										drsize = drsize/(1024*1024);
								}

								String sdcnt = "-1";
								op1 = (Properties) output.get("File Count");

								// The sub-directory count is read only when that check is enabled
								// and the script reported it; otherwise it is "-1".
								if(subDirCntChk == 1 && output!= null && output.get("SubDirectory Count")!= null)
								{
									op2 = (Properties) output.get("SubDirectory Count");
									sdcnt = (String) op2.get("SubDirectory Count");
								}

								String currentMod = "0";
								if(output!= null && output.get("LastModifiedDate")!= null)
								{
									op3 = (Properties) output.get("LastModifiedDate");
									currentMod = (String) op3.get("LastModifiedDate");
								}

								boolean flag = false;
								int fileAgeMinutes = 0;
								if(output.get("fileAgeMinutes") != null)
								{
									op4 = (Properties) output.get("fileAgeMinutes");

									if(op4.getProperty("fileAgeMinutes") != null)
									{
										fileAgeMinutes = Integer.parseInt(op4.getProperty("fileAgeMinutes"));
										flag = true;
									}
								}

								filevalues.put("dirsize",formatTo2dec(drsize));
								filevalues.put("fcount",(String) op1.get("File Count"));
								filevalues.put("sdcount",sdcnt);
								filevalues.put("Mod",currentMod);
								filevalues.put("mtype",mtype);
								filevalues.put("url",url);

								if(fileDirAge_timeUnit != null && fileDirAge_timeUnit.equals("Hours"))
									FileDirAge_TimeLimit = FileDirAge_TimeLimit*60;

								boolean flagVal = false;
								if(flag)
								{
									if(fileAgeMinutes <= FileDirAge_TimeLimit)
										flagVal = true;
									else
										flagVal = false;
								}

								AMLog.debug( "flagVal :"+flagVal+"\tFileDirAge_ChangeType :"+FileDirAge_ChangeType+"\tFileDirAge_MonStatus :"+FileDirAge_MonStatus);

								// The same four-case age rule applies, and flag is true only when
								// the script reported an age.
								if(flag && flagVal && FileDirAge_ChangeType == 1 && FileDirAge_MonStatus==0)
								{
									filevalues.put("exit_code1","4");
									filevalues.put("contentcount",dirModErrMsg);
								}
								else if(flag && !flagVal && FileDirAge_ChangeType == 0 && FileDirAge_MonStatus==0 )
								{
									filevalues.put("exit_code1","4");
									filevalues.put("contentcount",dirNotModErrMsg);
								}
								else if(flag && !flagVal && FileDirAge_ChangeType == 1 && FileDirAge_MonStatus==1)
								{
									filevalues.put("exit_code1","4");
									filevalues.put("contentcount",dirNotModErrMsg);
								}
								else if(flag && flagVal && FileDirAge_ChangeType == 0 && FileDirAge_MonStatus==1 )
								{
									filevalues.put("exit_code1","4");
									filevalues.put("contentcount",dirModErrMsg);
								}
								else
								{
									filevalues.put("exit_code1","0");
									filevalues.put("contentcount"," ");
								}

								System.out.println("the filevalues:"+filevalues);
								insertvalues(resourceid,filevalues);
							}
							catch(Exception ex)
							{
								System.out.println("Exception with WMI local folder datacollection");
								System.out.println("Resourceid:"+resourceid);
								System.out.println("Serverpath:"+args);
								System.out.println("the output from WMI:"+output);
								ex.printStackTrace();
							}
						}
						else
						{
							filevalues.put("dirsize",Double.parseDouble("0"));
							filevalues.put("fcount","-1");
							filevalues.put("exit_code1","2");
							filevalues.put("contentcount","Directory does not exist");
							filevalues.put("mtype",mtype);
							filevalues.put("url",url);
							insertvalues(resourceid,filevalues);
						}
					}
				}
				else if(mtype.equals("file"))
				{
					String linescount = "0";
					String fileExists = null;
					String scripttoexecute = "filestatistics.vbs";
					boolean sharedfile = false;
					// A UNC path is checked from Java with File.exists and isFile. The localfile
					// script is then called with an empty argument list instead of the content
					// settings.
					if(args.startsWith("\\"))
					{
						sharedfile = true;
						File f1 = new File(args);

						if(f1.exists() && f1.isFile())
							fileExists = "true";
						else
							fileExists = "false";
						scripttoexecute = "localfile.vbs";
						ContentChk = new Vector();
					}
					else
					{
						args = StrUtil.findReplace(args,"\\","\\\\");
						scripttoexecute = "filestatistics.vbs";
					}
					hostname = "localhost";

					linesIncreased(resourceid);
					int type = -1;
					username = "";
					pwd = "";
					Properties fs = new Properties();
					Properties cm = new Properties();
					Properties failurecm = new Properties();
					String exitcode = "4";

					output = wmi.getFileData(hostname,username,pwd,args,ContentChk,scripttoexecute);

					if(output.get("ErrorMsg")!= null)
					{
						// For a UNC file, the error code depends on the Java existence check: 3 if
						// the file exists, 1 if not. Other paths keep 4.
						if(sharedfile)
						{
							if("true".equals(fileExists))
								exitcode = "3";
							else
								exitcode = "1";
						}
						filevalues.put("exit_code1",exitcode);
						filevalues.put("fsize",0.00);
						filevalues.put("mod","0");

						filevalues.put("mtype",mtype);
						filevalues.put("contentcount",(String)output.get("ErrorMsg"));
						filevalues.put("url",url);
						filevalues.put("linescount","0");
						// The error row is stored only for paths that are not UNC, but fault still
						// runs for both kinds.
						if(!sharedfile)
							insertvalues(resourceid,filevalues);
					}
					else
					{
						if(output.get("FileExists")!= null && output.get("FileExists").getClass().getName().equals("java.util.Properties"))
						{
							fs = (Properties)output.get("FileExists");
							fileExists = (String)fs.get("FileExists");
						}
						else
							fileExists = (String)output.get("FileExists");

						if(fileExists != null && fileExists.equals("true"))
						{
							String conMatch = "";
							String failureContentMatch = "";

							Vector content_line  = new Vector();

							// The matched-lines link is built when the script reports an output
							// file, under Debug-Info/FileMonitor by display name.
							if((content != "" || content != null) && output.get("contentmatch")!= null)
							{
								cm = (Properties) output.get("contentmatch");
								conMatch = (String) cm.get("contentmatch");
								if(failure_alert_condn ==1 && output.get("failurecontentmatch")!= null)
								{
									failurecm = (Properties) output.get("failurecontentmatch");
									failureContentMatch = (String)((Properties)output.get("failurecontentmatch")).get("failurecontentmatch");
								}
								Properties fcp = new Properties();
								String filecreated = "";
								if(output.get("outputFileCreated")!= null)
								{
									fcp = (Properties) output.get("outputFileCreated");
									filecreated = (String) fcp.get("outputFileCreated");
									GenURLForHTML ghtml = new GenURLForHTML();
									url="<span></span><br><a class=\"resourcename\" href='"+GenURLForHTML.getServerUrl()+"/Debug-Info/FileMonitor/"+displayName+"/"+filecreated+"'target=_blank>"+FormatUtil.getString("am.webclient.viewFileContent.MatchedUrl.text");
								}
							}

							try
							{
								op = (Properties) output.get("Size");

								// With no Size entry, exit code -1 makes fault take availability
								// from the previous event, and the not-exist text keeps the run
								// out of AM_FILE.
								if(op == null)
								{
									filevalues.put("fsize",formatTo2dec(0.00));
									filevalues.put("mod","0");
									filevalues.put("linescount","0");
									filevalues.put("mtype",mtype);
									filevalues.put("lastmodfile",LastModFile);
									filevalues.put("contentcount","File does not exist");
									filevalues.put("exit_code1","-1");
								}
								else
								{
									double flsize = Double.parseDouble(op.getProperty("Size"));

									if(fileunit != null) {
										if(!fileunit.equalsIgnoreCase("Bytes")) {
											if(fileunit.equalsIgnoreCase("KB"))
												flsize = flsize/(1024);
											else if(fileunit.equalsIgnoreCase("MB"))
												flsize = flsize/(1024*1024);
											else if(fileunit.equalsIgnoreCase("GB"))
												flsize = (flsize/(1024*1024*1024));
											else
												flsize = flsize/(1024);
										}
									}
									else
										flsize = flsize/(1024);
									// The Mod entry must be present. If it is missing, reading it
									// throws, and the catch records an error text without storing
									// a row.
									op1 = (Properties) output.get("Mod");
									op2 = (Properties) output.get("lineCount");
									// For a wildcard path, the script's FileName entry becomes the
									// stored last modified file.
									if(args.indexOf("*")!= -1 && output.get("FileName") != null)
									{
										op3 = (Properties) output.get("FileName");
										LastModFile = (String) op3.get("FileName");
									}

									String currentMod = (String) op1.get("Mod");

									String lineCount = "";
									// Without a lineCount entry, the previous stored count is
									// reused.
									if(output.get("lineCount") != null)
										lineCount = (String) op2.get("lineCount");
									else
										lineCount = lineCnt;

									boolean flag = false;
									int fileAgeMinutes = 0;
									if(output.get("fileAgeMinutes") != null)
									{
										op4 = (Properties) output.get("fileAgeMinutes");

										if(op4.getProperty("fileAgeMinutes") != null)
										{
											fileAgeMinutes = Integer.parseInt(op4.getProperty("fileAgeMinutes"));
											flag =  true;
										}
									}

									filevalues.put("fsize",formatTo2dec(flsize));
									filevalues.put("mod",currentMod);
									filevalues.put("linescount",lineCount);
									filevalues.put("mtype",mtype);
									filevalues.put("lastmodfile",LastModFile);

									if(fileDirAge_timeUnit != null && fileDirAge_timeUnit.equals("Hours"))
										FileDirAge_TimeLimit = FileDirAge_TimeLimit*60;

									boolean flagVal = false;
									if(flag)
									{
										if(fileAgeMinutes <= FileDirAge_TimeLimit)
											flagVal = true;
										else
											flagVal = false;
									}

									StringBuilder sb = new StringBuilder();
									Properties fileConfProps = new Properties();
									fileConfProps.put("FCheckType",FCheckType);
									fileConfProps.put("MonStatus",MonStatus);
									fileConfProps.put("RuleType",RuleType);
									fileConfProps.put("RegexCheck",RegexCheck);
									fileConfProps.put("failure_alert_condn",failure_alert_condn);
									fileConfProps.put("failure_alert_ruletype",failure_alert_ruletype);
									fileConfProps.put("failure_alert_regex",failure_alert_regex);
									fileConfProps.put("checkEmpty",checkEmpty);

									// Sets exit_code1 from the content texts, as on the remote WMI
									// branch.
									getAlertforContentMatch(fileConfProps,conMatch,failureContentMatch,sb,url,filevalues);

									AMLog.debug( "FileMonitor-WMI-LOCAL:resourceid ==>"+resourceid+"\tcontentmatch ==>"+conMatch+"\t\tfailureContentMatch ==>"+failureContentMatch+"\t\texit_code1 ==>"+filevalues.get("exit_code1")+" checkEmpty==> "+checkEmpty+" doNotCheckEmptyContent==>"+doNotCheckEmptyContent);

									/**MATCH THE CONTENTMATCH CACHE */
									while(true)
									{
										// Runs once: exit code -1 is replaced by the cached
										// outcome when the resource has one.
										String exit_code1 = (String)filevalues.get("exit_code1");
										if(exit_code1 != null && exit_code1.equals("-1") )
										{
											if(contentMatchCache.containsKey(resourceid)) {
												AMLog.debug( "resourceid ==>"+resourceid+"\tcontentMatchCache ==>"+contentMatchCache.get(resourceid));
												ArrayList al = contentMatchCache.get(resourceid);
												String lastContentMatchedStatus = (String)al.get(0);
												String lastContentMatched = (String)al.get(1);
												String lastContentMatchedUrl = (String)al.get(2);
												if(lastContentMatchedStatus != null && lastContentMatchedStatus.equals("down")){
													sb.append(lastContentMatched);
													filevalues.put("exit_code1","4");
													if(lastContentMatchedUrl != null && lastContentMatchedUrl.length() > 0)
														filevalues.put("url",lastContentMatchedUrl);
												}
												else if(lastContentMatchedStatus != null && lastContentMatchedStatus.equals("up")){
													filevalues.put("exit_code1","0");
												}
											}
										}
										break;
									}

									// Age alerts follow the same four-case rule and are appended
									// after any content text with the localized "and".
									if(flag && flagVal && FileDirAge_ChangeType == 1 && FileDirAge_MonStatus==0)
									{
										filevalues.put("exit_code1","4");
										if(sb.length() != 0)
											sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
										sb.append(fileModErrMsg);
									}
									else if(flag && !flagVal && FileDirAge_ChangeType == 0 && FileDirAge_MonStatus==0 )
									{
										filevalues.put("exit_code1","4");
										if(sb.length() != 0)
											sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
										sb.append(fileNotModErrMsg);
									}
									else if(flag && !flagVal && FileDirAge_ChangeType == 1 && FileDirAge_MonStatus==1)
									{
										filevalues.put("exit_code1","4");
										if(sb.length() != 0)
											sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
										sb.append(fileNotModErrMsg);
									}
									else if(flag && flagVal && FileDirAge_ChangeType == 0 && FileDirAge_MonStatus==1 )
									{
										filevalues.put("exit_code1","4");
										if(sb.length() != 0)
											sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
										sb.append(fileModErrMsg);
									}
									else
									{
										sb.append("");
									}

									filevalues.put("contentcount",sb.toString());
								}

								insertvalues(resourceid,filevalues);
							}
							catch(Exception e)
							{
								// The exception text is set but no row is inserted; fault still
								// runs on the table afterwards.
								filevalues.put("contentcount","Unable to collect data for Directory Size");

								System.out.println("Exception with WMI local file datacollection");
								System.out.println("Resourceid:"+resourceid);
								System.out.println("Serverpath:"+args);
								System.out.println("the output from WMI:"+output);
								e.printStackTrace();
							}
						}
						else
						{
							filevalues.put("mtype","0");
							filevalues.put("fsize",Double.parseDouble("0"));
							filevalues.put("mod","0");
							filevalues.put("content"," ");
							filevalues.put("contentcount","file does not exist");
							filevalues.put("url",url);
							filevalues.put("exit_code1","1");
							filevalues.put("mtype",mtype);
							insertvalues(resourceid,filevalues);
						}
					}
				}
			}		//WMI local File / Dir chk
		}//local
		// contentvalue keeps the configured content string after the run.
		contentvalue = (String)filedata.get("content");
		// fault runs for every branch that reaches this point; the error paths that returned early
		// already called it themselves.
		fault(displayName,resourceid,filevalues);

		long endTime = System.currentTimeMillis();
		// responseTime covers the whole collection in milliseconds, measured from the startTime
		// set at the start of this call.
		responseTime = endTime-startTime;
		AMLog.debug("File System Monitor : DataCollection for "+serverpath+" started @ "+FormatUtil.formatDT((""+startTime))+" completed @"+FormatUtil.formatDT((""+endTime))+" and took "+(endTime - startTime)+" ms");

		// The method always returns null; its results reach the database through insertvalues and
		// fault.
		return null;
	}

	// Wraps a value in single quotes so that sh passes it on as one literal word.
	private static String shellQuote(String value)
	{
		// Each embedded quote becomes '\'' (close the quote, an escaped quote, reopen). For
		// example, it's becomes 'it'\''s', and a null value is quoted as the text null.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

	// Quotes a path for sh while leaving '*' wildcards unquoted so they still expand.
	private static String shellQuoteKeepingWildcards(String value)
	{
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder();
		int start = 0;
		int star;
		// Each '*' is written bare between quoted pieces. For example, /var/log/app*.log becomes
		// '/var/log/app'*'.log', and *.log becomes ''*'.log'.
		while((star = s.indexOf('*', start)) != -1)
		{
			sb.append(shellQuote(s.substring(start, star))).append('*');
			start = star + 1;
		}
		sb.append(shellQuote(s.substring(start)));
		return sb.toString();
	}

    /**
     * Tries several date formats in turn on a modification-time text, and the first format that
     * parses decides the result, which is written back as yyyy/MM/dd HH:mm:ss.
     */
    private String getParsedDate(String dateString,String uname){
	try{
	    // The first format is the text form that the date command and Date.toString use: weekday,
	    // month name, day, time, zone, year.
	    String dateFormatString = "EEE MMM dd HH:mm:ss zz yyyy";
	    SimpleDateFormat dbFormatter = new SimpleDateFormat(dateFormatString);
	    Date parsedDate = null;

            try{
		parsedDate = dbFormatter.parse(dateString);
            }catch(ParseException e){
		AMLog.debug("AMFileDataCollector:Exception in Parse Date:"+dateString);
		boolean isYearMissing = false;
		if(uname.indexOf("AIX") != -1){
		    // On AIX the token between the time and the year is removed so that the zone-less
		    // format below can parse what is left.
		    String patternString = "\\S+\\s+\\d+\\S+\\s+(\\S+\\s+)\\d+";
		    Pattern pattern = Pattern.compile(patternString);
		    Matcher matcher = pattern.matcher(dateString);
		    if(matcher.find()){
			String value = matcher.group(1);
			dateString = dateString.replace(value,"");
			dbFormatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy");
			parsedDate = dbFormatter.parse(dateString);
		    }
		}
		try{
		    int year = Calendar.getInstance().get(Calendar.YEAR);
		    // This applies only when the current year is absent. The year is appended and the
		    // string is read as "MMM dd HH:mm yyyy".
		    if(dateString.indexOf(String.valueOf(year)) == -1){
			dateString +=" "+year;
			dbFormatter = new SimpleDateFormat("MMM dd HH:mm yyyy");
			parsedDate = dbFormatter.parse(dateString);
			isYearMissing = true;
		    }
		}catch(Exception e1){}
		try{
		    // A date with no time part gets midnight appended. This is skipped once the
		    // missing-year path has parsed.
		    if(dateString.indexOf(":") == -1 && !isYearMissing){
			dateString +=" 00:00";
			dbFormatter = new SimpleDateFormat("MMM dd yyyy HH:mm");
			parsedDate = dbFormatter.parse(dateString);
		    }
		}catch(Exception e1){}
            }

	    if (parsedDate != null) {
		// Writing the result as yyyy/MM/dd HH:mm:ss gives the same shape as the current-time text
		// that getData compares it with through findMODDiff.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// Output is written in the same zone as the formatter that did the successful parse.
		sdf.setTimeZone(dbFormatter.getTimeZone());
		dateString = sdf.format(parsedDate);
	    }

	}catch(Exception ex){ex.printStackTrace();}
	// If no format matched, the input string is returned unchanged.
	return dateString;
    }

    /**
     * Any such token in the path, as in app_$YY$M$D.log, makes getData expand the path through
     * FileDirUtil. The test is a substring match, so "$Data" also counts through "$D".
     */
    public static boolean checkPathContainsPatternForm(String filename_path){
	try{
	    // True when the path holds any of the date or time tokens $YY, $D, $M, $H or $m. Null
	    // gives false.
	    if(filename_path == null || (filename_path.indexOf("$YY") == -1 && filename_path.indexOf("$D") == -1 && filename_path.indexOf("$M") == -1 && filename_path.indexOf("$H") == -1 && filename_path.indexOf("$m") == -1) ){
		return false;
	    }else{
		return true;
	    }
	}catch(Exception ex){ ex.printStackTrace();}
	return false;
    }

 /**
  * Returns the change in line count between the two newest AM_FILE rows; for example, 150 (newest)
  * and 120 give 30. A count that isn't numeric throws; the exception is printed and 0 is returned.
  */
 public int linesIncreased(int resourceid)
    {
	int i = 0;
	int linesinc = 0;
	Properties linecount = new Properties();
        HashMap getvaluem = new HashMap();
	try {
		// Only the two newest rows are needed to compute the change.
		getvaluem =  getTopFileLinecountAndSize(resourceid,2);
		linecount = (Properties)getvaluem.get("flinecnt");
			if(linecount.size() == 1)
			{
				linesinc = Integer.parseInt((String) linecount.get(0));
			}
			else if(linecount.size() > 1) {
				int prevalue = Integer.parseInt((String) linecount.get(1));
				int curvalue = Integer.parseInt((String) linecount.get(0));
				if(curvalue > prevalue) {
					linesinc = curvalue - prevalue;
				}
				else {
					// This is the absolute difference between the two newest line counts. When
					// there is only one row, that row's count is returned as is.
					linesinc = prevalue - curvalue;
				}// end of if (curvalue > prevalue )
			}
			else {
				linesinc = 0;
			}
	}  catch (Exception ee) {
		ee.printStackTrace();
	}
	return linesinc;
} // end of linesIncreased

public void insertvalues(int resourceid,Hashtable values)
    {
	AMConnectionPool.getInstance();
	ResultSet rs = null;
	serversite = (String)values.get("serversite");
	String mtype = (String)values.get("mtype");
	Properties size_incf = new Properties();
	HashMap getvaluem = new HashMap();
	int i=0;

	// mtype must be present, and any value other than "file" takes the directory branch.
	if(mtype.equals("file")){
		int  ccount=0;
		String ermsg = null;
		// fsize must be a Double, and every branch above puts either a double literal or the
		// Double from formatTo2dec.
		double size = ((Double)values.get("fsize")).doubleValue();
		String mod = "0";
		if(values.get("mod") != null){
		    mod = (String)values.get("mod");
		    if(mod == null){
			mod = "0";
		    }
		}
		// A missing last modified file is stored as "-1".
		String lastmodfile = (String)values.get("lastmodfile");
		if(lastmodfile == null) {
		    lastmodfile = "-1";
		}
		String linescount = (String)values.get("linescount");


		try{

		    ermsg = (String)values.get("contentcount");
		    // The content count is always stored as 0.
		    ccount = 0;
		}catch(Exception ex){
		    ccount = 0;
		    ex.printStackTrace();
		}

		try{
		    String content = null;
		    if(values.get("content") != null){
			content = (String)values.get("content");
		    }else{
			content = "";
		    }
		    // contentcount carries the error message, and a blank value means success. The blank
		    // is still written to ERRORMSG so an earlier error is cleared.
		    if(ermsg.trim().length() == 0){
			// The values are positional: resource, size, a 0, modification time, content count,
			// line count, content, collection time, another 0 and the last modified file.
			PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_FILE values (?,?,?,?,?,?,?,?,?,?)");
			ps.setInt(1,resourceid);
			ps.setDouble(2,size);
			ps.setFloat(3,0);
			ps.setString(4,mod);
			ps.setInt(5,ccount);
			ps.setString(6,linescount);
			ps.setString(7,content);
			ps.setLong(8,collectiontime);
			ps.setDouble(9,0);
			ps.setString(10,lastmodfile);
			ps.executeUpdate();
			ps.close();
			PreparedStatement psclr = AMConnectionPool.getConnection().prepareStatement("update AM_FILEDIR set ERRORMSG=? where RESOURCEID=?");
			psclr.setString(1,ermsg);
			psclr.setInt(2,resourceid);
			psclr.executeUpdate();
			psclr.close();
		    }else{
			PreparedStatement psconf = AMConnectionPool.getConnection().prepareStatement("update AM_FILEDIR set ERRORMSG=? where RESOURCEID=?");
			psconf.setString(1,ermsg);
			psconf.setInt(2,resourceid);
			psconf.executeUpdate();
			psconf.close();
			// A "not exist" error is recorded in ERRORMSG but adds no AM_FILE row, so the size
			// history holds only readings taken while the file existed.
			if(ermsg.indexOf("not exist") == -1){
			PreparedStatement pscon = AMConnectionPool.getConnection().prepareStatement("insert into AM_FILE values (?,?,?,?,?,?,?,?,?,?)");

			//Stores -1 as the size when the error means the size could not be read
			if((ermsg.indexOf("Error #") !=-1) || ermsg.equals("Permission denied") || ermsg.equals("Login Failure") || ermsg.equals("Session Problem") || ermsg.equals("Connection Exception")  || ermsg.equals("Access is denied") || ermsg.equals("The RPC server is unavailable") || ermsg.indexOf("File Size") !=-1){
			    size = (double)-1;
			}

			pscon.setInt(1,resourceid);
			pscon.setDouble(2,size);
			pscon.setFloat(3,0);
			pscon.setString(4,mod);
			pscon.setInt(5,ccount);
			pscon.setString(6,linescount);
			pscon.setString(7,content);
			pscon.setLong(8,collectiontime);
			pscon.setDouble(9,0);
			pscon.setString(10,lastmodfile);
			pscon.executeUpdate();
			pscon.close();
			}
		    }
			float fpercent = 0;
			float fref_value = 0;
		    // The two newest rows are read back after the insert. When this run stored no row
		    // because of a "not exist" error, both entries belong to earlier runs.
		    getvaluem =  getTopFileLinecountAndSize(resourceid,2);
		    size_incf = (Properties)getvaluem.get("fsize");
			if(size_incf.size() > 1)
			{
			    // Index 0 is the newest row (COLLECTIONTIME desc), which is the row just inserted
			    // for this run, and index 1 is the previous run. For example, 200 then 250 gives
			    // an increase of 50 and 25 percent.
			    float fsprevalue = ((Double)size_incf.get(1)).floatValue();
				float fscurvalue = ((Double)size_incf.get(0)).floatValue();
				if(fscurvalue >= fsprevalue) {
				    fref_value = fscurvalue - fsprevalue;
				    AMConnectionPool.executeUpdateStmt("update AM_FILE set SIZEVALUE_INCREASED="+AMFileDataCollector.formatTo2dec(fref_value)+" where RESOURCEID="+resourceid+" and COLLECTIONTIME="+collectiontime);
				    if(fsprevalue!= 0) {
					fpercent = fref_value / fsprevalue;
					fpercent = fpercent * 100;
				    }
				    else {
					// When the previous size is 0 the raw increase is scaled by 100, so going from
					// 0 to 5 stores 500.
					fpercent = fref_value * 100;
				    }// end od if fsprevalue !=0
				    PreparedStatement ps4 = AMConnectionPool.getConnection().prepareStatement("update AM_FILE set SIZE_INCREASED=? where RESOURCEID=? and COLLECTIONTIME=?");
				    ps4.setFloat(1,fpercent);
				    ps4.setInt(2,resourceid);
				    ps4.setLong(3,collectiontime);
				    ps4.executeUpdate();
				    ps4.close();
				}
				else {
				    // A shrinking file stores -1 in both increase columns, while fpercent and
				    // fref_value stay 0 for the thresholds below.
				    AMConnectionPool.executeUpdateStmt("update AM_FILE set SIZEVALUE_INCREASED=-1,SIZE_INCREASED=-1 where RESOURCEID="+resourceid+" and COLLECTIONTIME="+collectiontime);
				}
			}
			// insertion of size_increased ends here.
			//AM_ALERTS Table apply threshold
			thresholdobj.applyThreshold(resourceid,6010,size,collectiontime);
			// Size, growth percent and absolute growth are checked against thresholds under ids
			// 6010, 6011 and 6012 at this run's collection time; with fewer than two rows, both
			// growth values stay 0.
			thresholdobj.applyThreshold(resourceid,6011,fpercent,collectiontime);
			thresholdobj.applyThreshold(resourceid,6012,fref_value,collectiontime);

			// Only runs that named matched content refresh the cache. The url becomes "" when it
			// is missing, empty or the text "null", so each cached list always holds three
			// entries.
			String contentMatched = (String)values.get("contentMatched");
			if(contentMatched != null && contentMatched.length() > 0){
			    String contentMatchedStatus = (String)values.get("contentMatchedStatus");
			    String contentMatchedUrl = (String)values.get("url");
			    // A literal "null" string is treated like a missing url.
			    if((contentMatchedUrl == null) || ("".equals(contentMatchedUrl)) || ("null".equals(contentMatchedUrl))){
			      contentMatchedUrl = "";
			    }
			    ArrayList<String> al = new ArrayList<String>();
			    al.add(contentMatchedStatus);
			    al.add(contentMatched);
			    al.add(contentMatchedUrl);
			    contentMatchCache.put(resourceid,al);
			}
		}catch(Exception ee){ ee.printStackTrace(); }
	}else{
		int newfilescount = 0 ;
		int deletedfilescount = 0;
		i=0;
		String ermsg = null;
		String mod="0";
		HashMap size_inc = new HashMap();
		HashMap filesCount = new HashMap();
		try{
		    ermsg = (String)values.get("contentcount");
		}catch(Exception ex){ ex.printStackTrace();}
		int fcount=0,sdcount=0;
		try{
		    // fcount must parse. If it fails, the rest of this block is skipped, and sdcount and
		    // mod keep 0 and "0".
		    fcount = Integer.parseInt((String)values.get("fcount"));
		    if(values.get("sdcount")!=null){
		    sdcount = Integer.parseInt((String)values.get("sdcount"));
		    }
		    if(values.get("Mod") != null){
			mod = (String)values.get("Mod");
		    }else{
			mod = "0";
		    }
		    AMLog.debug("sdcount :"+sdcount+"mod :"+mod);
		}catch(Exception exc){ exc.printStackTrace();}

		double dirsize = -1;
		try{
		    // A missing value becomes the text "null", which fails to parse and leaves dirsize at
		    // -1.
		    dirsize = Double.parseDouble(""+values.get("dirsize"));
		}catch(Exception e){e.printStackTrace();}


		try{
		    if(ermsg.trim().length() == 0){
			// A positional insert of size, file count, sub-directory count and modification time,
			// with the other numeric columns set to 0.
			PreparedStatement ps1 = AMConnectionPool.getConnection().prepareStatement("insert into AM_DIR values (?,?,?,?,?,?,?,?,?,?,?)");
			ps1.setInt(1,resourceid);
			ps1.setDouble(2,dirsize);
			ps1.setFloat(3,0);
			ps1.setInt(4,fcount);
			ps1.setInt(5,0);
			ps1.setInt(6,0);
			ps1.setInt(7,0);
			ps1.setLong(8,collectiontime);
			ps1.setDouble(9,0);
			ps1.setInt(10,sdcount);
			ps1.setString(11,mod);
			ps1.executeUpdate();
			ps1.close();
			PreparedStatement psclr = AMConnectionPool.getConnection().prepareStatement("update AM_FILEDIR set ERRORMSG=? where RESOURCEID=?");
			psclr.setString(1,ermsg);
			psclr.setInt(2,resourceid);
			psclr.executeUpdate();
			psclr.close();
		    }else{
			PreparedStatement psconf = AMConnectionPool.getConnection().prepareStatement("update AM_FILEDIR set ERRORMSG=? where RESOURCEID=?");
			psconf.setString(1,ermsg);
			psconf.setInt(2,resourceid);
			psconf.executeUpdate();
			psconf.close();
			// Same rule as for files: a missing directory gets only the error message and no
			// AM_DIR row.
			if(ermsg.indexOf("not exist") == -1){
			    if((ermsg.indexOf("Directory Size") !=-1) || (ermsg.indexOf("Error #") !=-1) || ermsg.equals("Permission denied") || ermsg.equals("Login Failure") || ermsg.equals("Session Problem") || ermsg.equals("Connection Exception")  || ermsg.equals("Access is denied") || ermsg.equals("The RPC server is unavailable") ){
			    dirsize = -1;
			}

			PreparedStatement ps1 = AMConnectionPool.getConnection().prepareStatement("insert into AM_DIR values (?,?,?,?,?,?,?,?,?,?,?)");
			ps1.setInt(1,resourceid);
			ps1.setDouble(2,dirsize);
			ps1.setFloat(3,0);
			ps1.setInt(4,fcount);
			ps1.setInt(5,0);
			ps1.setInt(6,0);
			ps1.setInt(7,0);
			ps1.setLong(8,collectiontime);
			ps1.setDouble(9,0);
			ps1.setInt(10,sdcount);
			ps1.setString(11,mod);
			    ps1.executeUpdate();
			    ps1.close();
			}

		    }
		    //To get the size increased value
		    String filescountquery = DBQueryUtil.getTopNValues("select SIZE from AM_DIR where RESOURCEID="+resourceid+" order by COLLECTIONTIME desc","2");
		    // The two newest sizes include the row this run just stored, if it stored one.
		    ResultSet rscount = AMConnectionPool.executeQueryStmt(filescountquery);
		    while(rscount.next()) {
			size_inc.put(i,rscount.getDouble("SIZE"));
			i++;
		    }
		    rscount.close();

		}catch(Exception eee){ eee.printStackTrace(); }

		try{
		float percent = 0;
		float ref_value = 0;
		// For example, 400 then 500 gives 100 and 25 percent, 0 then 3 gives 300, and a shrink
		// from 400 to 300 gives -100 and -25.
		if(size_inc.size() > 1) {
		    float sprevalue = ((Double)size_inc.get(1)).floatValue();
		    float scurvalue = ((Double)size_inc.get(0)).floatValue();
 		    // Unlike the file branch, a shrinking directory keeps the negative difference and a
 		    // negative percent.
 		    ref_value = scurvalue - sprevalue;
		    AMConnectionPool.executeUpdateStmt("update AM_DIR set SIZEVALUE_INCREASED="+AMFileDataCollector.formatTo2dec(ref_value)+" where RESOURCEID="+resourceid+" and COLLECTIONTIME="+collectiontime);
		    if(sprevalue!= 0)
		    {
		    percent = ref_value / sprevalue;
		    percent = percent * 100;
		    }
		    else {
		    percent = ref_value * 100;
		    }
		    PreparedStatement ps3 = AMConnectionPool.getConnection().prepareStatement("update AM_DIR set SIZE_INCREASED=? where RESOURCEID=? and COLLECTIONTIME=?");
 		    ps3.setFloat(1,percent);
 		    ps3.setInt(2,resourceid);
		    ps3.setLong(3,collectiontime);
		    ps3.executeUpdate();
		    ps3.close();
		}

		// Thresholds use ids 6002 to 6005 and 6013 for size, growth percent, file count,
		// sub-directory count and size change.
		thresholdobj.applyThreshold(resourceid,6002,dirsize,collectiontime);
		thresholdobj.applyThreshold(resourceid,6003,percent,collectiontime);
		thresholdobj.applyThreshold(resourceid,6004,fcount,collectiontime);
		thresholdobj.applyThreshold(resourceid,6005,sdcount,collectiontime);
		thresholdobj.applyThreshold(resourceid,6013,ref_value,collectiontime);
		}catch(Exception eee){ eee.printStackTrace(); }

	}
    }   //end of insertvalues

    /**
     * Returns "fsize" and "flinecnt", each keyed 0 to n-1 with the newest row first. If the query
     * fails the map is empty.
     */
    public HashMap getTopFileLinecountAndSize(int resourceid, int limit){
    ResultSet rsp = null;
    HashMap retMap = new HashMap();
	try{
	    int i=0;
	    AMConnectionPool.getInstance();
	    Properties size_incf = new Properties();
	    Properties linecount = new Properties();
		// The limit is passed as text, and rows come back newest first.
		String filesquery = DBQueryUtil.getTopNValues("select LINECOUNT,SIZE from AM_FILE where RESOURCEID="+resourceid+" order by COLLECTIONTIME desc",Integer.toString(limit));
		rsp = AMConnectionPool.executeQueryStmt(filesquery);
		// Size and line count use the same index for each row, so index 0 in both maps refers to
		// the same AM_FILE row.
		while(rsp.next()) {
		    size_incf.put(i,rsp.getDouble("SIZE"));
		    linecount.put(i,rsp.getString("LINECOUNT"));
		    i++;
		}
		retMap.put("fsize",size_incf);
		retMap.put("flinecnt",linecount);


	}catch(Exception ex) {
	    ex.printStackTrace();
	}finally{
            try{
                if(rsp != null){
                    rsp.close();
                }
            }catch(Exception e1){
                e1.printStackTrace();
            }
        }
	return retMap;
    }

  /**
   * This method is used to determine the availability and health of the resource and also 
   * for inserting data into poller tables, with its severity and health.
   * @param  resourceid ,values ,displayName
   */
  public void fault(String displayName,int resourceid,Hashtable values) {

    // availability starts at 0, and the file and directory rules below overwrite it for each exit
    // code they recognise.
    int availability=0;  // 0 -> not available , 1-> available
    int availval=0;	
    String query=null;
    String url = "";
    String mtype = (String)values.get("mtype");
    String error = (String)values.get("contentcount");
    String exitcode1 = (String)values.get("exit_code1");
    try{
      int i=0;
      String conmessage = "";
      String failureConMessage = "";
      // The file ids are set on every call, so ids from a previous directory run on this instance
      // do not carry over into a file run.
      healthid=6009;
      availabilityid=6008;

      // A url that is empty or the text "null" counts as none; otherwise it is appended to the
      // message sent with the availability threshold.
      if (values.get("url")!= null && !((String)values.get("url")).equals("null") && !((String)values.get("url")).equals("") ){
        url = (String)values.get("url");
      }

      // If contentcount is absent, the next line throws, and the catch at the end of this method
      // swallows it, so no row is inserted.
      conmessage =(String)values.get("contentcount");
      failureConMessage =(String)values.get("failurecontentcount");
      AMLog.debug ("displayName ==>" + displayName + "\t\texitcode1==>"+exitcode1);
      AMLog.debug ("displayName ==>" + displayName + "\t\tconmessage ==>"+conmessage);

      if(conmessage.indexOf("The content(s") != -1) {
        // This takes the text between "The content(s)" (14 chars) and "matched". For example, "The
        // content(s) abc matched" gives " abc ", which is inserted into the localized message.
        String matchedContent = conmessage.substring(("The content(s)").length(), conmessage.indexOf("matched"));
        conmessage = FormatUtil.getString("am.webclient.contentMatched.text", new String[]{matchedContent});
      }

      // Only mtype "file" with an exit code uses the file rules. Everything else, including a null
      // exit code, is handled as a directory.
      if (mtype != null && mtype.equals("file") && exitcode1 != null) {
        // Exit code "-1" and doNotCheckEmptyContent both come from getAlertforContentMatch. They
        // return early: availability is taken from the previous event's severity, not computed
        // here.
        if (exitcode1.equals("-1") || doNotCheckEmptyContent) {
          updateStatusforFailureCondn(resourceid, availabilityid);
          return;
        }
        else if(exitcode1.startsWith("1")) {
          availability = 0;
          errmsg = FormatUtil.getString("File does not exist");
        }
        else if (exitcode1.equals("2")) {
          availability = 1;
          errmsg = conmessage;
        }
        else if (exitcode1.equals("3")) {
          availability = 1;
          errmsg = "";
        }
        else if (exitcode1.equals("4")) {
          availability = 0;
          errmsg = conmessage;
        }
        else if (exitcode1.equals("5")) {
          availability = 1;
          errmsg = conmessage;
        }
        else if (exitcode1.equals("6")) {
          availability = 1;
          errmsg = conmessage;
        }
        else if (conmessage.equals("null") || conmessage.equals(" ") || conmessage.equals("No change") || 
            conmessage.equals("Permission denied") || conmessage.equals("Content Matching is not supported in Windows")) {
          availability = 1;
          errmsg = FormatUtil.getString("am.webclient.fileExists.text");
        }
        else {
          availability = 0;
          errmsg = conmessage;
        }

        // A blank message after mapping forces the file to be available. For example, exit code
        // "4" with a blank contentcount ends up as availability 1 with the file-exists text.
        if (errmsg != null && errmsg.trim().equals("") ){
          availability = 1;
          errmsg = FormatUtil.getString("am.webclient.fileExists.text");
        }

        AMLog.debug ("displayName ==>" + displayName + "\t\terrmsg==>"+errmsg);

        // The url's HTML is appended to the localized message, so the event links to the matched
        // lines.
        String errorMsg = FormatUtil.getString(errmsg)+url;
        // The returned value is the availability severity: 1 is recorded as an error below, and 5
        // as success.
        availval =thresholdobj.applyThreshold(resourceid,availabilityid,availability,collectiontime,errorMsg);
        AMLog.debug ("displayName ==>" + displayName + "\t\tavailval==>"+availval);
        // Exactly "The File Exists" is cleared so that updateErrorsforMonitor stores success. A
        // severity of 1 records errmsg as an error, and 5 records success as information.
        if(availval == 1 || ("The File Exists").equals(errmsg)) {
          if(("The File Exists").equals(errmsg)) {
            errmsg = "";
          }
          updateErrorsforMonitor(resourceid, "error", errmsg);
        }
        else if(availval == 5) {
          updateErrorsforMonitor(resourceid, "information", "am.datacollection.success");
        }

        // Health comes from AMRCAnalyser for the health id at this collection time.
        int health = new AMRCAnalyser().applyRCA(resourceid,healthid,collectiontime);

        // An RCA result of -1 is stored as health 5, the same as at every insert in this class.
        if( health == -1){
          health=5;
        }
        // This is a positional insert, so the value order must match the table's column order.
        query="insert into AM_ManagedObjectData values("+resourceid+","+availability+","+health+","+responseTime+","+collectiontime+")";
        AMConnectionPool.executeUpdateStmt(query);	
      }
      else {
        // If no code matches here, availability stays 0 and errmsg keeps the value left in the
        // field from the previous call.
        if (exitcode1 != null && exitcode1.startsWith("1")) {
          availability = 0;
          errmsg = FormatUtil.getString("Directory does not exist");
        }
        else if (exitcode1 != null && exitcode1.equals("2")) {
          availability = 0;
          errmsg = FormatUtil.getString("Folder does not exist");
        }
        else if (exitcode1 != null && exitcode1.equals("3")) {
          availability = 1;
          errmsg = conmessage;
        }
        else if (exitcode1!= null && exitcode1.equals("4")) {
          availability = 0;
          errmsg = conmessage;
        }
        else if (exitcode1 != null && exitcode1.equals("0")) {
          availability = 1;
          errmsg = "";
        }

        // A login failure overrides whatever the exit code decided.
        if (error!=null && error.trim().equals("Login Failure")){
          availability = 0;
          errmsg = "am.webclient.script.loginexception.text";
        }

        if(errmsg != null && errmsg.trim().equals("")) {
          errmsg = FormatUtil.getString("am.webclient.dirExists.text");
        }

        // The directory attribute ids replace the file ids before the threshold is applied. Line
        // 53 resets them on every call.
        healthid=6001;
        responsetimeid=6014;
        availabilityid=6000;
        // Directory availability is applied with the localized message and no url.
        availval=thresholdobj.applyThreshold(resourceid,availabilityid,availability,collectiontime,FormatUtil.getString(errmsg));
        AMLog.info ("availability of dir with resourceid : " + resourceid + " is :"+availval +" \t and error msg :"+ errmsg);
        if(availval == 1 || "The Directory Exists".equals(errmsg)) {
          if("The Directory Exists".equals(errmsg)) {
            errmsg = "";
          }
          updateErrorsforMonitor(resourceid, "error", errmsg);
        }
        else if(availval == 5) {
          updateErrorsforMonitor(resourceid, "information", "am.datacollection.success");
        }

        // Health for the directory health id; a result of -1 becomes 5 before the positional
        // insert.
        int health = new AMRCAnalyser().applyRCA(resourceid,healthid,collectiontime);

        if( health == -1){
          health=5;
        }
        query="insert into AM_ManagedObjectData values("+resourceid+","+availability+","+health+","+responseTime+","+collectiontime+")";
        AMConnectionPool.executeUpdateStmt(query);
      }
    }catch(Exception sqlexc){
      sqlexc.printStackTrace();
    }
  }

  /**
   * The English locale gives a '.' decimal point, and the grouping commas are then removed so
   * parseDouble accepts the text. For example, 1234.567 becomes "1,234.57" and then 1234.57.
   */
  public static double formatTo2dec(double val) {
    java.text.NumberFormat nf = java.text.NumberFormat.getInstance(java.util.Locale.ENGLISH);
    // NumberFormat rounds half-even at two digits, so 0.125 becomes "0.12" while 0.375 becomes
    // "0.38".
    nf.setMaximumFractionDigits(2);
    String fmtValue = nf.format(val);
    fmtValue = fmtValue.replace(",","");
    double value = Double.parseDouble( fmtValue );
    return value;
  }

  /**
   * This method builds table data from the matched content lines and returns the generated url.
   * @param  contentline ,resourceName ,hostname ,contentmatch ,fileChkType ,
   * serverpath ,resourceid ,attributeid ,prevLineCount
   * @return   url
   */
  private String createData(Vector contentline, String resourceName, String hostname, String contentmatch,
      int fileChkType, String serverpath,int resourceid, int attributeid, int prevLineCount) {
    String url = "";
    String lineNumber = "";
    String content = "";
    Vector data = new Vector();
    // Each line is expected as "number:content". For example, "3:a:b" with prevLineCount 100 gives
    // line "103" and content "a:b". Lines without ':' are skipped, and a non-numeric prefix is
    // kept unshifted.
    for (int i = 0; i < contentline.size(); i++) {
      String line = (String) contentline.get(i);
      try {
        if (line.indexOf(":") != -1) {
          // The first ':' separates the number from the text, and any later colons stay in the
          // content.
          lineNumber = line.substring(0, line.indexOf(":"));
          content = line.substring(line.indexOf(":") + 1);
          Hashtable contentString = new Hashtable();
          try {
            int temp = Integer.parseInt(lineNumber);
            lineNumber = String.valueOf(temp + prevLineCount);
          }
          catch(Exception e)
          {
          }
          contentString.put("Line Number", lineNumber);
          contentString.put("Content", content);
          data.add(contentString);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    AMThresholdApplier amt = new AMThresholdApplier();
    // The previous statuses come from AMThresholdApplier for this resource and attribute, and only
    // the first entry decides.
    String[] preStatus = amt.getStatusForFileMonitor(resourceid,attributeid);
    for(int i = 0 ; i < preStatus.length ; i++)
    {
      System.out.println("teh previous status========>:"+preStatus[i]); // No I18N
    }
    // A url is built unless the previous status is "1" and the check type is neither 0 nor 1. With
    // no parsed lines the result stays "".
    if((!preStatus[0].equals("1")) || ((preStatus[0].equals("1")) && ((fileChkType==0)||(fileChkType==1)))) 
    {
      if(data.size() != 0){
        // GenURLForHTML builds the link from the parsed rows together with the resource name,
        // host, content and path.
        url = GenURLForHTML.processFileData(data, resourceName, hostname, contentmatch,serverpath);
      }
    }

    return url;
  }

  /**
   * A null message records nothing. Known raw texts are mapped to message keys, and a blank text
   * is recorded as success information.
   */
  private void updateErrorsforMonitor(int resourceid, String error_type, String message) {
    if( message!=null ){
      String error_msg = "";
      boolean error = true;
      // Known raw texts map to message keys, with "Session Problem" sharing the login key; any
      // other text is stored as given.
      if(message.equals("Permission denied")){
        error_msg = "am.webclient.permission.message";
      }else if(message.equals("Login Failure")){
        error_msg = "am.webclient.script.loginexception.text";
      }else if(message.equals("Session Problem")){
        error_msg = "am.webclient.script.loginexception.text";
      }else if(message.equals("Connection Exception")){
        error_msg = "am.webclient.script.connectexception.text";
      }else if(message.equals("Access is denied")){
        error_msg = "am.webclient.script.accessdenied.text";
      }else if(message.equals("The RPC server is unavailable")){
        error_msg = "am.webclient.script.rpc.withoutlink";
      }else if(message.trim().equals("")){
        error_msg = "am.datacollection.success";
        error = false;
      } else {
        error_msg = message;
      }

      // The "information" type always records information. A non-empty message is kept as given,
      // so it overrides the mapping above.
      if(error_type != null && error_type.equals("information"))
      {
        error = false;
        if(message.length() > 0)
        {
          error_msg = message;
        }
        else
        {
          error_msg = "am.datacollection.success";
        }
      }
      if(error)
      {
        Constants.updateErrors(resourceid, "error", error_msg, startTime, nextpoll, -1, startTime);
      }
      else
      {
        Constants.updateErrors(resourceid, "information", error_msg, startTime, nextpoll, -1, startTime);
      }
    }
  }

  /**
   * Chooses exit_code1 and the alert text from the main and failure match messages. A main match
   * gives 4 ("down") with MonStatus 0, or 5 ("up") otherwise. With the failure alert on, a failure
   * match gives 6 ("up") for MonStatus 0 or 4 ("down") otherwise, and no failure match leaves -1.
   * A null conMatch throws and is caught, leaving faultValues unchanged.
   */
  private void getAlertforContentMatch(Properties fileConfProps, String conMatch, String failureContentMatch,
      StringBuilder alertMessage, String url, Hashtable faultValues
      ) {
    try {
      int type = -1;
      // Every numeric key must hold an Integer. A missing or differently typed value throws, the
      // exception is caught below, and faultValues is left unchanged.
      int FCheckType = ((Integer)fileConfProps.get("FCheckType")).intValue();
      int MonStatus = ((Integer)fileConfProps.get("MonStatus")).intValue();
      String RuleType = (String)fileConfProps.get("RuleType");
      int RegexCheck = ((Integer)fileConfProps.get("RegexCheck")).intValue();
      int failure_alert_condn = ((Integer)fileConfProps.get("failure_alert_condn")).intValue();
      String failure_alert_ruletype =(String) fileConfProps.get("failure_alert_ruletype");
      int failure_alert_regex = ((Integer)fileConfProps.get("failure_alert_regex")).intValue();
      int checkEmpty = ((Integer)fileConfProps.get("checkEmpty")).intValue();
      FileDirUtil fdUtil = new FileDirUtil();
      // type selects the exit code and alert text that are set below
      if(checkEmpty == 1 && (conMatch.indexOf("No new lines to search") != -1) && FCheckType == 0) {
        type = -1;
        doNotCheckEmptyContent = true;
        AMLog.debug("AMFileDataCollector: No new lines to search doNotCheckEmptyContent: "+doNotCheckEmptyContent);
      }
      else if (conMatch != null && conMatch.indexOf("The content(s)") != -1) {
        if (MonStatus == 0) {
          type = 1;
        }
        else {
          type = 5;
        }
      }
      else if (conMatch != null && ((conMatch.indexOf("not matched") != -1) || (conMatch.indexOf("No new lines to search") != -1))) {
        if(failure_alert_condn == 0) {
          if (MonStatus == 0) {
            type = 0;
          }
          else {
            if(conMatch.indexOf("not matched") != -1) {
              type = 1;
            }
            else if(FCheckType==0) {
              type = 2;
            }
            else {
              type = 0;
            }
          }
        }
        else {
          // a failure alert condition is configured; it applies only when the failure content matched
          if(failureContentMatch != null && !"".equals(failureContentMatch)) {
            if(failureContentMatch.indexOf("The content(s)") != -1) {
              if(MonStatus == 0) {
                type = 3;
              }
              else {
                type = 4;
              }
            }
          }
        }
      }
      else if(conMatch.indexOf("Permission denied") != -1 || conMatch.indexOf("Problem with Content Matching") != -1) {
        // Permission and matching problems are reported as alerts with exit code 4 and the raw
        // text.
        type = 6;
      }
      else {
        type  = 0;
      }
      AMLog.debug("type ==> "+type);
      // Types 1, 3, 4 and 5 record contentMatched and its status, which insertvalues copies into
      // the cache; types 2, 6 and 0 only set the exit code and text.
      if (type == 1) {
        faultValues.put("exit_code1","4");
        faultValues.put("url",url);
        alertMessage.append(FormatUtil.getString(conMatch));
        faultValues.put("contentMatched", conMatch);
        faultValues.put("contentMatchedStatus", "down");
      }
      else if(type == 2) {
        // The not-matched text comes from FileDirUtil, using "regexp" for regex checks and the
        // rule type otherwise.
        faultValues.put("exit_code1","4");
        if(RegexCheck == 1) {
          alertMessage.append(fdUtil.conNotMatchedMsg("regexp")); // No I18N
        }
        else {
          alertMessage.append(fdUtil.conNotMatchedMsg(RuleType));
        }
      }
      else if(type == 3) {
        // Type 3 marks success: exit code 6 counts as available in fault, and the failure content
        // is cached as "up".
        faultValues.put("exit_code1","6");
        faultValues.put("url",url);
        alertMessage.append(FormatUtil.getString(failureContentMatch));
        faultValues.put("contentMatched", failureContentMatch);
        faultValues.put("contentMatchedStatus", "up");
      }
      else if(type == 4) {
        faultValues.put("exit_code1","4");
        faultValues.put("url",url);
        alertMessage.append(FormatUtil.getString(failureContentMatch));
        faultValues.put("contentMatched", failureContentMatch);
        faultValues.put("contentMatchedStatus", "down");
      }
      else if(type == 5) {
        // Type 5 is a match under MonStatus 1: exit code 5 counts as available in fault, with the
        // match text as the message.
        faultValues.put("exit_code1","5");
        faultValues.put("url",url);
        alertMessage.append(FormatUtil.getString(conMatch));
        faultValues.put("contentMatched", conMatch);
        faultValues.put("contentMatchedStatus", "up");
      }
      else if(type == 6) {
        faultValues.put("exit_code1","4");
        alertMessage.append(conMatch);
      }
      else if(type == 0) {
        faultValues.put("exit_code1","0");
      }
      else {
        // Exit code -1 leaves the decision to the cached outcome or to the severity of the
        // previous event.
        faultValues.put("exit_code1","-1");
      }
    }

    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * The severity is read from the event map as a String, and a missing SEVERITY key returns null.
   */
  private String getPreviousSeverity(int resourceID,int attributeID) {
    String previousSeverity = "-1";
    // The event key is "resourceID_attributeID", e.g. "5_6008". The method returns "-1" when there
    // is no event.
    HashMap latestEvent = FaultUtil.getLatestEvent(resourceID + "_" + attributeID);
    if(latestEvent != null && !latestEvent.isEmpty()) {
      previousSeverity = (String)latestEvent.get("SEVERITY");
    }
    return previousSeverity;
  }

  private String getPreviousErrorMessage(int resourceId) {
    java.sql.ResultSet rs = null;
    String query = null;
    String toreturn = null;
    try{
      // Only the newest error row is read. The result is null when the monitor has no stored
      // error.
      query = "SELECT ERROR_MESSAGE FROM AM_MONITOR_ERRORS WHERE RESOURCEID="+resourceId+" ORDER BY COLLECTIONTIME DESC";
      query = DBQueryUtil.getTopNValues(query, "1");
      rs = AMConnectionPool.executeQueryStmt(query);
      // The loop keeps the last row it reads, and the query returns at most one.
      while(rs.next()) {
        toreturn = rs.getString(1);
      }
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
    finally {
      AMConnectionPool.closeStatement(rs);
    }
    return toreturn;
  }

  /**
   * Used when no new status can be worked out. Previous severity "1" keeps the error state with
   * the newest stored message. With no earlier event ("-1"), the threshold is applied as available
   * and its result is stored. Any other severity records success as information.
   */
  private void updateStatusforFailureCondn(int resourceid, int availabilityAttrbId) {
    try {
      String errorType = "information";
      String errorMessage = "am.datacollection.success";
      String previousSeverity = getPreviousSeverity(resourceid, availabilityAttrbId);
      // Severity "1" keeps the error type with the newest stored message. If no message is stored,
      // the success key is passed in its place, still with type error.
      if(previousSeverity.equals("1")) {
        errorType = "error";
        errorMessage = getPreviousErrorMessage(resourceid);
      }
      else if(previousSeverity.equals("-1")) {
        // The threshold is applied with availability 1 and the file-exists text, and its severity
        // becomes the availability stored below.
        int availval =thresholdobj.applyThreshold(resourceid,availabilityAttrbId,1L,collectiontime, FormatUtil.getString("am.webclient.fileExists.text"));
        previousSeverity = String.valueOf(availval);
      }

      if(errorMessage == null || errorMessage.length() == 0) {
        errorMessage = "am.datacollection.success";
      }
      updateErrorsforMonitor(resourceid, errorType, errorMessage);
      // fault sets healthid to 6009 just before calling this method, so health is computed for the
      // file health id.
      int health = new AMRCAnalyser().applyRCA(resourceid,healthid,collectiontime);
      if( health == -1){
        health=5;
      }
      // The severity string goes straight into the availability column of the positional insert.
      String query="insert into AM_ManagedObjectData values("+resourceid+","+previousSeverity+","+health+","+responseTime+","+collectiontime+")";
      AMConnectionPool.executeUpdateStmt(query);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

    /**
     * Searches the failure-alert content in outputs the remote run has already returned,
     * rebuilding each grep command string as a lookup key, exactly as getData does for the main
     * content. It returns message and url on a match, and an empty Properties otherwise.
     */
    private Properties matchContentRemoteServer(int linesinc, String licount,Properties fileProps,Hashtable output) {
        
		boolean flag = false;
        String message = "";
        String url = "";
        boolean conChkFlag = true;
		int cc=0;
		int noOfContents=0;
		String ccontent 	= null;
		String contentcount = null;
		String contentline = null;
		String contentmatch= null;
		String conmatched = "";
		// This stays empty unless the finally block finds a match.
		Properties toreturn = new Properties();
        
        try {
            Vector mulContent = new Vector();
            int resourceid = (Integer)fileProps.get("resourceid");
            String displayName = (String)fileProps.get("displayName");
            String hostname = (String)fileProps.get("hostname");
            int FCheckType =(Integer) fileProps.get("FCheckType");
            String lang = (String)fileProps.get("lang");
            String serverpath = (String)fileProps.get("serverpath");
            int linecnt =(Integer) fileProps.get("linecnt");
            String content = (String)fileProps.get("content");
            String RuleType = (String)fileProps.get("RuleType");
            int RegexCheck = (Integer)fileProps.get("RegexCheck");
            // A search needs a non-empty pattern and at least one new line; without them only the
            // permission case is looked at, and the result stays empty.
            if (content != null && !"".equals(content.trim()) && linesinc > 0 ) {
			if (RegexCheck == 0)
			{
				AMLog.debug("matchContent.content  :"+content+" RegexCheck : "+RegexCheck);
				// Plain patterns are split on commas here, and a regex is searched whole in the
				// else branch.
				StringTokenizer st = new StringTokenizer(content,",");
				
				while(st.hasMoreTokens())
				{ 
					ccontent = st.nextToken();
					noOfContents++;
					
					// The command strings must equal the remote ones, including the LANG prefix
					// for locales other than English.
					if(lang.indexOf("en_US") !=-1)
					{
						contentline = "tail -"+linesinc+" "+serverpath+" |grep -in \""+ccontent+"\"";
					}
					else
					{
						contentline = "export LANG="+lang+";tail -"+linesinc+" "+serverpath+" |grep -in \""+ccontent+"\"";
					}	
					AMLog.debug("matchContent 111 contentline::"+contentline+" output.get(contentline)::"+output.get(contentline));
					if((Vector)output.get(contentline) != null){
							Vector data = (Vector)output.get(contentline);
							for(int z=0;z<data.size();z++){
							mulContent.add(data.get(z));
						}
					}
					if(lang.indexOf("en_US") !=-1)
					{
						contentmatch = "tail -"+linesinc+" "+serverpath+" |grep -in \""+ccontent+"\" | wc -l|awk '{print $1}'";
					} 
					else
					{
						contentmatch = "export LANG="+lang+";tail -"+linesinc+" "+serverpath+" |grep -in \""+ccontent+"\" | wc -l|awk '{print $1}'";
					}
					AMLog.debug("matchContent 111 contentmatch ==> "+contentmatch +"   output.get(contentmatch) ==> "+output.get(contentmatch));
					
					if(output.get(contentmatch) != null)
					{
						Vector contentVector = (Vector)output.get(contentmatch);
						
						// An empty output counts as "0".
						contentcount = contentVector.size() > 0 ? ((String)contentVector.lastElement()).trim(): "0";
						try
						{
							AMLog.debug("matchContent.noOfContents: "+noOfContents+"\t CC value :"+cc+"\t conmatched :"+conmatched);
							// The rules are the same as in getData: "All" needs each pattern and
							// stops at the first miss, and a number needs at least that many
							// patterns to match.
							if((RuleType != null) && RuleType.equals("All"))
							{
								if(Integer.parseInt(contentcount) > 0)
								{
									if(cc >= 1)
									    conmatched += ","; 
									conmatched += ccontent;	
									cc++;
									flag = true;
								}
								else if(contentcount.indexOf("Permission denied") != -1){
									message = "Permission denied";
								}
								
								if(noOfContents != cc)
								{
									flag = false;
									break;
								}
							}
							else if((RuleType != null) && Integer.parseInt(RuleType)>=1)
							{
								if(Integer.parseInt(contentcount) > 0)
								{
									if(cc >= 1)
									    conmatched += ","; 
									conmatched += ccontent;			
									cc++;
								}
								else if(contentcount.indexOf("Permission denied") != -1){
									message = "Permission denied";
								}
								// Didn't break the loop, because if it contains second content, then it should tell both the contents are matching.
								if(cc >=Integer.parseInt(RuleType))
								{
									flag = true;
								}
								else
								{
									flag = false;
								}
							}
							AMLog.debug("matchContent ccontent :"+ccontent+"\tcontentmatch :"+contentmatch+"\tRuleType :"+RuleType+"\tflag :"+flag);
						}catch(Exception nfe){
							message = " ";
							nfe.printStackTrace();
						}
					}
				}
				// Lines from all patterns go into one link, offset by linecnt.
				url = createData(mulContent, displayName, hostname, content, FCheckType, serverpath,resourceid,6008,linecnt);
			}
			else
			{
				// A regex or a single pattern is looked up whole, and the count key is tried only
				// when the line key had output.
				if(lang.indexOf("en_US") !=-1)
				{
					contentline = "tail -"+linesinc+" "+serverpath+" |grep -in \""+content+"\"";
				}
				else
				{
					contentline = "export LANG="+lang+";tail -"+linesinc+" "+serverpath+" |grep -in \""+content+"\"";
				}
				Vector mulContent1 = new Vector();
				
				AMLog.debug("matchContent 222 contentline::"+contentline+" output.get(contentline)::"+output.get(contentline));
				if((Vector)output.get(contentline) != null)
				{
					mulContent1 = (Vector)output.get(contentline);
					url = createData(mulContent1, displayName, hostname, content, FCheckType, serverpath,resourceid,6008,linecnt);
				
					if(lang.indexOf("en_US") !=-1)
					{
						contentmatch = "tail -"+linesinc+" "+serverpath+" |grep -in \""+content+"\" | wc -l|awk '{print $1}'";
					}
					else
					{
						contentmatch = "export LANG="+lang+";tail -"+linesinc+" "+serverpath+" |grep -in \""+content+"\" | wc -l|awk '{print $1}'";
					}
					AMLog.debug("matchContent 222 contentmatch::"+contentmatch+" output.get(contmatch)::"+(Vector)output.get(contentmatch));
					if((Vector)output.get(contentmatch) != null)
					{
						try{
							Vector contentVector = (Vector)output.get(contentmatch);
							contentcount = contentVector.size() > 0 ? ((String)contentVector.lastElement()).trim(): "0";
						}catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}	
					AMLog.debug("matchContent 222 contentmatch::"+contentmatch+" contentcount::"+contentcount);
					try
					{
						
						if(Integer.parseInt(contentcount)>0)
						{
							flag = true;
							conmatched = content+"";
						}
						else if(contentcount.indexOf("Permission denied") != -1){
							message = "Permission denied";
						}
						else
						{
							flag = false;
						}
					}catch(Exception nfe){
						message = " ";
						nfe.printStackTrace();
					}
					AMLog.debug("matchContent ccontent :"+content+"\tcontentmatch :"+contentmatch+"\tRuleType :"+RuleType+"\tflag :"+flag);
					
				}
			}	
		}
		else
		{
		    if("Permission denied".indexOf(licount) != -1)
		    {
				message = "Permission denied";
		    }
		}
	} catch (Exception ex) {
            ex.printStackTrace();
	}   finally {
            // Only a match fills the result, and its message uses the "The content(s)  ...
            // matched" form that getAlertforContentMatch and fault recognise.
            if (flag) {
                message = "The content(s)  " + conmatched + " matched";
                toreturn.setProperty("message", message);
                toreturn.setProperty("url", url);
            } else 
                message = "content not matched";
        }
        return toreturn;
    }

    /**
     * Runs the failure-alert search locally through sh, passing the path and the pattern as
     * positional parameters instead of splicing them into the command. It returns message and url
     * only on a match.
     */
    private Properties matchContentLocalServer(int linesinc, Properties fileProps,Hashtable output) {
		
		int cc=0;
		boolean flag = false;
		boolean conChkFlag = true;
		String url = "";
		String ccontent 	= null;
		String contentcount = null;
		String contentline = null;
		String contentmatch= null;
		String message = "";
		String conmatched = "";
		Properties toreturn = new Properties();
		
		int noOfContents=0;
		
		Process p4 = null;
		Process p5 = null;
		String countErrOutput = "0";
		Vector content_line = new Vector();
		String lineErrOutput = "0";
        
		try
		{
            int resourceid = (Integer)fileProps.get("resourceid");
            String displayName = (String)fileProps.get("displayName");
            String hostname = (String)fileProps.get("hostname");
            int FCheckType =(Integer) fileProps.get("FCheckType");
            String serverpath = (String)fileProps.get("serverpath");
            int linecnt =(Integer) fileProps.get("linecnt");
            String content = (String)fileProps.get("content");
            String RuleType = (String)fileProps.get("RuleType");
            int RegexCheck = (Integer)fileProps.get("RegexCheck");
            // A search needs a non-empty pattern and at least one new line; otherwise no command
            // runs and the result is empty.
            if (content != null && !"".equals(content.trim()) && linesinc > 0 )
				{
				 	if(RegexCheck == 0)
					{
						StringTokenizer st = new StringTokenizer(content,",");
						
						while(st.hasMoreTokens())
						{
							noOfContents++;
							ccontent = st.nextToken();
							
							try
							{
								// count the matching lines; path and content are passed as shell arguments
								contentmatch = "tail -"+linesinc+" $1 |grep -in \"$2\" | wc -l|awk '{print $1}'";
								// sh -c takes the script, then "sh" as $0, the path as $1 and the
								// pattern as $2. Because "$2" sits in double quotes, grep receives
								// the pattern as one word whatever it contains.
								String linescount[] = {"sh","-c",contentmatch,"sh",String.valueOf(serverpath),ccontent};
								p4 = Runtime.getRuntime().exec(linescount); 
								BufferedReader brcc = new BufferedReader(new InputStreamReader(p4.getErrorStream()));
								String errstr = null;
								// stderr is read first; any error line skips the count and records
								// a matching problem.
								countErrOutput = brcc.readLine();
								if( countErrOutput == null )
								{
									String countLine = null;
									BufferedReader br4 = new BufferedReader(new InputStreamReader(p4.getInputStream()));
									while((countLine = br4.readLine()) != null) 
									{
										contentcount = countLine.trim();
									}
									try
									{
										if((RuleType != null) && RuleType.equals("All"))
										{
											
											if(Integer.parseInt(contentcount)>0)
											{
												if(cc >= 1)
												    conmatched += ","; 
												conmatched += ccontent;			
												cc++;
												flag = true;
											}									
											if(noOfContents != cc)
											{
												flag = false;
												break;
											}
											
										}
										else if((RuleType != null) && (RuleType.equals("1") || RuleType.equals("2") || RuleType.equals("3") || RuleType.equals("4")))
										{
											if(Integer.parseInt(contentcount)>0)
											{
												if(cc >= 1)
												    conmatched += ","; 
												conmatched += ccontent;			
												cc++;
											}
											
											// Only rules "1" to "4" count as numeric here. For
											// example, rule "2" with two of three patterns found
											// sets the flag, and the loop keeps going so every
											// match is named.
											if(cc >=Integer.parseInt(RuleType))
											{
												flag = true;
											}
											else
											{
												flag = false;
											}
										}
									}catch(Exception e)
									{
										AMLog.debug("Problem in Content Match1");
										message = " ";
										e.printStackTrace();
									}
									br4.close();
								}
								else
								{ 
									AMLog.debug("ERROR while running grep.1 command " + countErrOutput );
									while( (errstr = brcc.readLine()) != null)
									{
										AMLog.debug("ERROR while running grep.1 command " + errstr );
									}
									message = "Problem with Content Matching";
								}
								brcc.close(); 
							}
							catch(Exception ce)
							{
								ce.printStackTrace();
							}
							p4.waitFor();
							p4.destroy(); 
							
							
							String lineText = "";
							String linecontent = "";
								
								try
								{
									// collect the matching lines
									contentline = "tail -"+linesinc+" $1 |grep -in \"$2\"";
									// The second run collects the matching lines, which are kept
									// only when grep wrote nothing to stderr.
									String countlines[] = {"sh","-c",contentline,"sh",String.valueOf(serverpath),ccontent};
									p5 = Runtime.getRuntime().exec(countlines); 
									Vector foundLines = new Vector();
									BufferedReader br5 = new BufferedReader(new InputStreamReader(p5.getInputStream()));
									while((lineText = br5.readLine()) != null) 
									{
										linecontent = lineText.trim();
										foundLines.add(linecontent);
									}
									br5.close();
									BufferedReader brlc = new BufferedReader(new InputStreamReader(p5.getErrorStream()));
									String errstr = null;
									lineErrOutput = brlc.readLine();
									// Matching lines are added only when the line command wrote
									// nothing to stderr.
									if( lineErrOutput == null )
									{
										content_line.addAll(foundLines);
									}
									else
									{
										AMLog.debug("ERROR while running grep.2 command " + lineErrOutput );
										while( (errstr = brlc.readLine()) != null)
										{
											AMLog.debug("ERROR while running grep.2 command " + errstr );
										}
										message = "Problem with Content Matching in finding the lines";
									}
									brlc.close(); 
								}
								catch(Exception ce)
								{
									ce.printStackTrace();
								}
								p5.waitFor();
								p5.destroy();
							
						}
						url = createData(content_line, displayName, hostname, content, FCheckType, serverpath,resourceid,6008,linecnt);
					}
					else
					{			
						try
						{
							// count the matching lines; path and content are passed as shell arguments
							contentmatch = "tail -"+linesinc+" $1 |grep -in \"$2\" | wc -l|awk '{print $1}'";
							// A regex or a single pattern is counted whole, using the same
							// positional-parameter script.
							String linescount[] = {"sh","-c",contentmatch,"sh",String.valueOf(serverpath),content};
							p4 = Runtime.getRuntime().exec(linescount); 
							BufferedReader brcc = new BufferedReader(new InputStreamReader(p4.getErrorStream()));
							String errstr = null;
							countErrOutput = brcc.readLine();
							if( countErrOutput == null )
							{
								String countLine = null;
								BufferedReader br4 = new BufferedReader(new InputStreamReader(p4.getInputStream()));
								while((countLine = br4.readLine()) != null) 
								{
									contentcount = countLine.trim();
								}
								// The count is the last output line. With no output it is null,
								// parseInt throws, and the enclosing catch prints the exception.
								if(Integer.parseInt(contentcount)>0)
								{
									flag = true;
									conmatched = content+"";
								}
								else
								{
									flag = false;
								}
								br4.close();
							}
							else
							{ 
									AMLog.debug("ERROR while running grep.1 command " + countErrOutput );
									while( (errstr = brcc.readLine()) != null)
									{
										AMLog.debug("ERROR while running grep.1 command " + errstr );
									}
									message = "Problem with Content Matching";
							}
							brcc.close(); 
						}
						catch(Exception ce)
						{
							ce.printStackTrace();
						}
						p4.waitFor();
						p4.destroy(); 
						
						
						String lineText = "";
						String linecontent = "";
						
						try
						{
							// collect the matching lines
							contentline = "tail -"+linesinc+" $1 |grep -in \"$2\"";
							AMLog.debug("contentline :"+contentline);
							String countlines[] = {"sh","-c",contentline,"sh",String.valueOf(serverpath),content};
							p5 = Runtime.getRuntime().exec(countlines); 
							Vector foundLines = new Vector();
							BufferedReader br5 = new BufferedReader(new InputStreamReader(p5.getInputStream()));
							while((lineText = br5.readLine()) != null) 
							{
								linecontent = lineText.trim();
								foundLines.add(linecontent);
							}
							br5.close();
							BufferedReader brlc = new BufferedReader(new InputStreamReader(p5.getErrorStream()));
							String errstr = null;
							lineErrOutput = brlc.readLine();
							if( lineErrOutput == null )
							{
								content_line.addAll(foundLines);
								url = createData(content_line, displayName, hostname, content, FCheckType, serverpath,resourceid,6008,linecnt);
							}
							else
							{
								AMLog.debug("The ouput for command" + contentline);
								AMLog.debug("ERROR while running grep.2 command " + lineErrOutput );
								while( (errstr = brlc.readLine()) != null)
								{
									AMLog.debug("ERROR while running grep.2 command " + errstr );
								}
								message = "Problem with Content Matching in finding the lines";
							}
							brlc.close(); 
						}
						catch(Exception ce)
						{
							ce.printStackTrace();
						}
						p5.waitFor();
						p5.destroy();
					}
				}
          
        } catch (Exception ex) {
            ex.printStackTrace();
	}   finally {
            // Only a match fills the result, and the message then reads "The content(s)  <names>
            // matched", which getAlertforContentMatch detects.
            if (flag) {
                message = "The content(s)  " + conmatched + " matched";
                toreturn.setProperty("message", message);
                toreturn.setProperty("url", url);
            } else {
                message = "content not matched";
            }
        }
        return toreturn;
    }

    /**
     * Removes the cached content-match outcome, so the next undecided run of that resource has
     * nothing to replay.
     */
    public static void deleteResourcefromCache(int resourceId)
    {
        try {
            contentMatchCache.remove(resourceId);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void deleteResourcefromCache(String resourceId)
    {
        // The id must be numeric text; otherwise parseInt throws here, before the int version's
        // try block is reached.
        deleteResourcefromCache(Integer.parseInt(resourceId));
    }

   /**
    * Every failure gets exit code 4, and the failure text picks the message: login, passphrase
    * (stored as a message key), connection, or a session problem for anything else.
    */
   private void getOutputFailure(String failure, Hashtable filevalues) {
       try {
                AMLog.debug("Fail Failure Output:" + failure);
                filevalues.put("exit_code1", "4");
                if (failure.equals("Login Exception")) {
                    filevalues.put("contentcount", "Login Failure");
                } else if (failure.equals("Invalid Passphrase")) {
                    filevalues.put("contentcount", "am.webclient.discovery.host.invalid.passphrase.text");
                } else if (failure.equals("ConnectException")) {
                    filevalues.put("contentcount", "Connection Exception");
                } else {
                    filevalues.put("contentcount", "Session Problem");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
   }
}
