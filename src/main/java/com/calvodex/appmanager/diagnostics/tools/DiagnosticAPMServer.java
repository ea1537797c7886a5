/*
 * Measures this server's own CPU, memory, disk space and disk busy time by running diagnostic
 * scripts (cscript with VBScript on Windows, sh with a shell script elsewhere), then parses their
 * text output, applies a threshold and returns critical or clear DiagnosticsData records.
 * diagonise picks one check from the configured diagnostic name. Each check follows the same path:
 * getCommand builds the command line, executeCommand runs it and splits the output into lines,
 * getOutput or getOutputFromTable pulls out the figures, twoDForm rounds them, and threshApplier
 * decides the status. The static apmInstalledPhysDrive is written by checkDiskUsage and read by
 * checkDiskIOUsage, so the disk IO check on non-Windows hosts needs a disk usage check to have run
 * first. On a critical CPU or memory status, the top process list is fetched and rendered as an
 * HTML table.
 */
package com.calvodex.appmanager.diagnostics.tools;

import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.RuntimeProcessStreamReader;
import com.calvodex.appmanager.diagnostics.conf.DiagnosticsConf;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsData;
import com.calvodex.appmanager.diagnostics.util.SelfDiagnosticUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class DiagnosticAPMServer extends AbstractDiagnosticTool {
	
	private String webnmsRootPath = null;
	private String scriptDir = null;
	private boolean isWindows = false;
	/**
	 * Number of processes requested from the top-N script and shown in the table heading;
	 * getCommand appends it as the last command argument.
	 */
	private int numOfProcess = 10;
	/**
	 * Static, so it is shared by every instance and survives between polls. checkDiskUsage stores
	 * the filesystem device on non-Windows hosts (for example "/dev/sdb1") or the drive letter on
	 * Windows (for example "D:"). checkDiskIOUsage uses it to find the matching disk row. It stays
	 * "C:" until a disk usage check has stored a value.
	 */
	private static String apmInstalledPhysDrive = "C:";

	private static final String DC_SCRIPT	 		 = "selfmonitor.vbs";
	private static final String DC_SCRIPT_LINUX	     = "selfmonitor.sh";
	private static final String TOP_N_PROC_SCRIPT    = "TopNProcess.vbs";
	
    /**
     * Rounds to at most two decimals. Locale.US keeps '.' as the decimal separator, so the
     * formatted text can be read back by Double.parseDouble; for example 37.456 formats as
     * "37.46".
     */
    private DecimalFormat twoDForm = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
    
	private DiagnosticThresholdApplier threshApplier = DiagnosticThresholdApplier.getInstance();
	
	public DiagnosticAPMServer(DiagnosticsConf diagConf) throws Exception {
		  super(diagConf);
		  // Paths and the OS flag are set right after the superclass constructor, so they are
		  // ready before any check builds a command.
		  initialize();
	}
	
	/** 
	 * Loading neccessary information 
	 */ 
	private void initialize(){
		try{
			// Uses the platform separator, so scriptDir becomes
			// <root>/conf/application/scripts/diagnostics on Unix and the backslash form on
			// Windows.
			String separator = System.getProperty("file.separator");
			this.webnmsRootPath = System.getProperty("webnms.rootdir");
			this.scriptDir = webnmsRootPath + separator + "conf" + separator + "application" + separator + "scripts" + separator +   "diagnostics";
			// Case-insensitive match on the OS name; for example "Windows Server 2019" sets
			// isWindows to true. Every other OS takes the sh script path.
			this.isWindows = System.getProperty ("os.name").toLowerCase ().indexOf ("windows") != -1;
		} catch(Exception ex){
			// On failure the fields keep their defaults, and isWindows stays false.
			ex.printStackTrace();
		}	
	}

	@Override
	public Vector<DiagnosticsData> diagonise() throws Exception {
		Vector<DiagnosticsData> diagnosticDataVector = null;
		
		String diagnosticName = getDiagonisticConf().getDiagonisticName();
		String thresholdType = getDiagonisticConf().getThresholdType();
		String criticalThreshold = getDiagonisticConf().getCriticalValue();
		int consecPollsCount = getDiagonisticConf().getConsecutivePollCount();

		// Names are compared ignoring case. Any name other than the first three, including an
		// unknown one, runs the disk IO check.
		if(diagnosticName.equalsIgnoreCase("CPUUSAGE")){
			diagnosticDataVector = checkCPUUsage(diagnosticName, thresholdType, criticalThreshold, consecPollsCount);
		} else if(diagnosticName.equalsIgnoreCase("MEMORYUSAGE")){
			diagnosticDataVector = checkMemoryUsage(diagnosticName, thresholdType, criticalThreshold, consecPollsCount);
		} else if(diagnosticName.equalsIgnoreCase("DISKUSAGE")){
			diagnosticDataVector = checkDiskUsage(diagnosticName, thresholdType, criticalThreshold, consecPollsCount);
		} else{
			diagnosticDataVector = checkDiskIOUsage(diagnosticName, thresholdType, criticalThreshold, consecPollsCount);
		}
		return diagnosticDataVector;
	}	
	
	/**
	 * This method is responsible to check the CPU usage of APM server
	 * @param diagnosticName (CPUUSAGE).
	 * @param thresholdType - Threshold type.
	 * @param criticalThreshold - Threshold critical value.
	 * @param consecPollsCount - Consecutive poll.
	 * @return diagData - DiagnosticsData vector.
	 */
    public Vector<DiagnosticsData> checkCPUUsage(String diagnosticName, String thresholdType, String criticalThreshold, int consecPollsCount){
    	Vector<DiagnosticsData> diagData = null;
    	try {
    		double usage = -1;
    		log(TEST, "------ Getting CPU Usage details ------ ");
    		String command = getCommand("self", "cpu" );
    		log(TEST, "DiagnosticAPMServer.checkCPUUsage():\tcommand ===> " + command);
    		// The script output comes back one line per element. The value 300 is passed through
    		// to RuntimeProcessStreamReader as its timeout.
    		Vector<String> result = executeCommand("DIAG-SERVER-CPU", command, 300);
    		
    		// A null return means no reading. An empty vector, created later, means a reading was
    		// taken but the status was neither 1 nor 5.
    		if(result == null || result.size() == 0){
    			log(WARN, "DiagnosticAPMServer.checkCPUUsage(): Problem in getting the output for " + command);
    			return diagData ;
    		}       		
    		// Takes the first line containing "CpuUsageInPer" and reads its second whitespace
    		// token as a double; for example "CpuUsageInPer 37.456" gives 37.456.
    		Double cpuUsageObj =  (Double)getOutput(result, "CpuUsageInPer", null, 2, true);
    		
    		if(cpuUsageObj == null){
    			log(WARN, "DiagnosticAPMServer.checkCPUUsage(): Result is null.");
    			return diagData ;
    		}
			usage = cpuUsageObj;
			// Round trip through the formatter, so the value logged and put in messages has two
			// decimals: 37.456 becomes 37.46.
			usage = Double.parseDouble(twoDForm.format(usage));
			
			// Created before the threshold is parsed. If criticalThreshold is not numeric, the
			// NumberFormatException is caught below and this empty vector is returned.
			diagData = new Vector<DiagnosticsData>(); 
			
			log(RESULT, "DiagnosticAPMServer.checkCPUUsage(): cpu usage (%) ===> " + usage);
			
			// Only status 1 (critical) and status 5 (clear) produce a record here. Any other
			// status returns the empty vector.
			int status = threshApplier.applyThreshold(diagnosticName, usage, thresholdType, Double.parseDouble(criticalThreshold), consecPollsCount);
			
			log(RESULT, "DiagnosticAPMServer.checkCPUUsage():\tstatus ===> " + status + "\t\tcriticalThreshold ===> " + criticalThreshold);
			
			if(status == 1){
				// On a critical status, the top-N process list for CPU is added as an HTML table
				// in the description.
				Vector<String> topNProcess = getTopNProcess("cpu");
				String message = FormatUtil.getString("am.webclient.diagnostics.util.cpu.status.critical.message.text", new Object[]{FormatUtil.getString("product.name"), usage, criticalThreshold});
				String description = appendAdditionalTableInfo("CPU",FormatUtil.getString("am.webclient.diagnostics.util.topn.process.heading.text",new Object[]{numOfProcess,"CPU"}),topNProcess);
				// The record key is the diagnostic name plus "_CPU", for example "CPUUSAGE_CPU",
				// stamped with the current time.
				diagData.add(SelfDiagnosticUtil.constructDiagData( diagnosticName + "_CPU", message, description, 1, (System.currentTimeMillis()), null, null));
			} else if(status == 5){
				diagData.add(SelfDiagnosticUtil.constructDiagData( diagnosticName + "_CPU", FormatUtil.getString("am.webclient.diagnostics.util.cpu.status.clear.message.text", new Object[]{usage}), "-", 5, (System.currentTimeMillis()), null, null));
			}
    	}catch(Exception ex){
    		// Exceptions are only printed. The caller gets whatever diagData held at that point:
    		// null or a possibly empty vector.
    		ex.printStackTrace();
    	}
    	return diagData;
    }
    
    /**
     * This method is responsible to check the Memory Usage of APM server
     * @param diagnosticName (MEMORYUSAGE).
     * @param thresholdType - Threshold type.
     * @param criticalThreshold - Threshold critical value.
     * @param consecPollsCount - Consecutive poll.
     * @return diagData - DiagnosticsData vector.
     */
    public Vector<DiagnosticsData> checkMemoryUsage(String diagnosticName, String thresholdType, String criticalThreshold, int consecPollsCount){
    	Vector<DiagnosticsData> diagData = null;
    	try {
    		double memUsage = -1 ;
    		double memAvailable = -1 ;
    		log(TEST, "------ Getting Memory Usage details ------ ");
    		String command = getCommand("self", "memory");
    		log(TEST, "DiagnosticAPMServer.checkMemoryUsage():\tcommand ===> " + command);
    		Vector<String> result = executeCommand("DIAG-SERVER-MEM", command, 300);   
    		
    		if(result == null || result.size() == 0){
    			log(WARN, "DiagnosticAPMServer.checkMemoryUsage(): Problem in getting the output for " + command);
    			return diagData;
    		}       		
    		
    		// Same lookup as the CPU check: second token of the first line containing
    		// "MemoryUsageInPer".
    		Double memUsageObj = (Double)getOutput(result, "MemoryUsageInPer", null, 2, true);
    		
    		// Only the usage percent is required. Available memory, read next, is optional.
    		if(memUsageObj == null){
    			log(WARN, "DiagnosticAPMServer.checkMemoryUsage(): Result is null.");
    			return diagData;
    		}
    		memUsage = memUsageObj;
			memUsage = Double.parseDouble(twoDForm.format(memUsage));
			
    		diagData = new Vector<DiagnosticsData>(); 
    		
    		// If "MemoryAvailableInMB" is missing, memAvailable keeps -1, and -1 appears in the
    		// message text.
    		Double memAvailObj = (Double)getOutput(result, "MemoryAvailableInMB", null, 2, true);
    		if(memAvailObj != null){
    			memAvailable = memAvailObj;
    			memAvailable =	Double.parseDouble(twoDForm.format(memAvailable));
    		}
    		
    		log(RESULT, "DiagnosticAPMServer.checkMemoryUsage():\tmemory usage(%) ===> " + memUsage + "\tavailable memory (MB) ===> " + memAvailable);
			
			// The threshold is applied to the usage percentage only; available MB is reported but
			// not tested.
			int status = threshApplier.applyThreshold(diagnosticName, memUsage, thresholdType, Double.parseDouble(criticalThreshold), consecPollsCount);
			
			log(TEST, "DiagnosticAPMServer.checkMemoryUsage():\tstatus ===> " + status + "\tcriticalThreshold ===> " + criticalThreshold );
			
			if(status == 1){
				Vector<String> topNProcess = getTopNProcess("memory");				
				String message = FormatUtil.getString("am.webclient.diagnostics.util.ram.status.critical.message.text", new Object[]{FormatUtil.getString("product.name"), memUsage, criticalThreshold, memAvailable,"MB"});
				String description = appendAdditionalTableInfo("Memory",FormatUtil.getString("am.webclient.diagnostics.util.topn.process.heading.text",new Object[]{numOfProcess,"Memory"}),topNProcess);
				diagData.add(SelfDiagnosticUtil.constructDiagData( diagnosticName + "_RAM", message, description, 1, (System.currentTimeMillis()), null, null));
			}else if(status == 5){
				diagData.add(SelfDiagnosticUtil.constructDiagData( diagnosticName + "_RAM", FormatUtil.getString("am.webclient.diagnostics.util.ram.status.clear.message.text", new Object[]{memUsage, FormatUtil.getString("product.name"), memAvailable,"MB"}), "-", 5, (System.currentTimeMillis()), null, null));
			}
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    	return diagData;
    }
       
    /**
     *  This method is responsible to check the Disk Usage of APM server
     * @param diagnosticName (DISKUSAGE).
     * @param thresholdType - Threshold type.
     * @param criticalThreshold - Threshold critical value.
     * @param consecPollsCount - Consecutive poll.
     * @return diagData - DiagnosticsData vector.
     */
    public Vector<DiagnosticsData> checkDiskUsage(String diagnosticName, String thresholdType, String criticalThreshold, int consecPollsCount){
    	Vector<DiagnosticsData> diagData = null;
    	try {
    		log(TEST, "------ Getting Disk Usage details ------ ");
    		String command = getCommand("self","disk");
    		log(TEST, "DiagnosticAPMServer.checkDiskUsage():\tcommand ===> " + command);
    		
    		Vector<String> result = executeCommand("DIAG-SERVER-DISK", command, 300);
    		
    		if(result == null || result.size() == 0){
    			log(WARN, "DiagnosticAPMServer.checkDiskUsage(): Problem in getting the output for " + command);
    			return diagData;
    		}       		
    		String apmDrive = null;		
			String[] tokens = new String[]{"Capacity", "Available"};		
			boolean[] parse = new boolean[]{true, true};
			// Reads the rows under the first header line starting with "Mounted". Each row is
			// keyed by its first column, the mount point or drive, and its Capacity and Available
			// values are collected in that order as doubles. A "%" suffix is stripped, so "45%"
			// becomes 45.0.
			HashMap<String, ArrayList<Object>> diskUsage = getOutputFromTable(result, null, 1, tokens, parse, "Mounted", 1);
			if(diskUsage.size() == 0){
    			log(WARN, "DiagnosticAPMServer.checkDiskUsage():  No data available");
    			return diagData;
    		}
			log(RESULT, "DiagnosticAPMServer.checkDiskUsage(): diskUsage ==> " + diskUsage);
			
			// Non-Windows hosts need the filesystem device for the later disk IO check, so the
			// same output is parsed again for the unparsed Filesystem column under the same keys.
			if(! isWindows){
				tokens = new String[]{"Filesystem"};				
				parse = new boolean[]{false};
				HashMap<String, ArrayList<Object>> diskFSDetails = getOutputFromTable(result, null, 1, tokens, parse, "Mounted", 1);
				
				Iterator<String> itr = diskUsage.keySet().iterator();
				while(itr.hasNext()){
					String drive = itr.next();
					//for default drive "/"
					if( (! drive.equals("/")) && webnmsRootPath.startsWith(drive + "/")
							&& (apmDrive == null || drive.length() > apmDrive.length())){
						apmDrive = drive;
						apmInstalledPhysDrive = (String) diskFSDetails.get(apmDrive).get(0);
					}
				}
				// No specific mount contains the install root, so the root filesystem is used.
				if(apmDrive == null){
					apmDrive = "/";
					apmInstalledPhysDrive = (String) diskFSDetails.get(apmDrive).get(0);
				}
				log(RESULT, "DiagnosticAPMServer.checkDiskUsage(): APM installed drive ===> " + apmDrive + "\t\tFile system ===> " + apmInstalledPhysDrive);
			} else{
				// Keeps the text up to and including the first colon: "D:\APM" gives "D:". With no
				// colon, indexOf returns -1, so substring(0, 0) yields an empty string, and the
				// length check below rejects it.
				apmInstalledPhysDrive =  webnmsRootPath.substring(0, (webnmsRootPath.indexOf(":")+1));
				apmDrive = apmInstalledPhysDrive;
				log(RESULT, "DiagnosticAPMServer.checkDiskUsage(): APM installed drive ===> " + apmDrive);
			}
			if (apmDrive == null || apmDrive.length() == 0) {
    			log(WARN, "DiagnosticAPMServer.checkDiskUsage():  Getting invalid data for APM installed directory " + apmDrive);
    			return diagData;
			}
			ArrayList<Object> usage = diskUsage.get(apmDrive);

			// The drive key from the script may use a different case than the install path, so the
			// lowercase form is tried as a second lookup.
			if(isWindows && (usage == null || usage.size() == 0 ) ){
				//may be lowercase in windows machine
				usage = diskUsage.get(apmDrive.toLowerCase());
			}

			if (usage == null || usage.size() == 0) {
    			log(WARN, "DiagnosticAPMServer.checkDiskUsage():  Getting invalid data for disk usage");
    			return diagData;
			}
			// Index 0 is Capacity and index 1 is Available, following the order of the tokens
			// array passed to getOutputFromTable.
			double usagePer = (Double) usage.get(0);
			// Available is treated as kilobytes and shown in GB unless that comes below 1. For
			// example, 524288 gives 0.5 GB, so it is recomputed as 512 MB.
			double freeSpace = ((Double)usage.get(1))/(1024*1024);
			String unit =  "GB";
			
			if(freeSpace < 1){
				freeSpace = ((Double)usage.get(1))/1024;
				unit = "MB";
			}
			
			usagePer = Double.parseDouble(twoDForm.format(usagePer));
			freeSpace = Double.parseDouble(twoDForm.format(freeSpace));

			log(RESULT, "DiagnosticAPMServer.checkDiskUsage(): Disk usage(%) ===> " + usagePer + "  Free space: " + freeSpace + " " + unit);
			// Created only after a usable reading exists, so null still means no data.
			diagData = new Vector<DiagnosticsData>();
			int status = threshApplier.applyThreshold(diagnosticName, usagePer, thresholdType, Double.parseDouble(criticalThreshold), consecPollsCount);
			
			log(TEST, "DiagnosticAPMServer.checkDiskUsage():\t\tstatus ===> " + status + "\t\tcriticalThreshold ===> " + criticalThreshold);
			
			if(status == 1){
				String message = FormatUtil.getString("am.webclient.diagnostics.util.disk.status.critical.message.text", new Object[]{apmDrive, FormatUtil.getString("product.name"), usagePer, criticalThreshold, freeSpace, unit});
				diagData.add(SelfDiagnosticUtil.constructDiagData( diagnosticName + "_DISK", message, "-", 1, (System.currentTimeMillis()), null, null));
			} else if(status == 5){
				String message = FormatUtil.getString("am.webclient.diagnostics.util.disk.status.clear.message.text", new Object[]{apmDrive, usagePer,  freeSpace, unit});
				diagData.add(SelfDiagnosticUtil.constructDiagData( diagnosticName + "_DISK", message, "-", 5, (System.currentTimeMillis()), null, null));
			}
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    	return diagData;
    }
    
    /**
     * This method is responsible to check the DiskIO usage of APM server
     * @param diagnosticName - Diagnostic name.
     * @param thresholdType - Threshold type.
     * @param criticalThreshold - Threshold critical value.
     * @param consecPollsCount - Consecutive poll.
     * @return diagData - DiagnosticsData vector.
     */
    public Vector<DiagnosticsData> checkDiskIOUsage(String diagnosticName, String thresholdType, String criticalThreshold, int consecPollsCount){
    	Vector<DiagnosticsData> diagData = null;
    	try{
    		double busytime = -1;
    		String apmInsPhyDisk = null;
    		log(TEST, "------ Getting Disk IO Usage details ------ ");
    		String command = getCommand("self", "diskio");
    		log(TEST, "DiagnosticAPMServer.checkDiskIOUsage():\tcommand ===> "+ command);
    		
    		Vector<String> result = executeCommand("DIAG-SERVER-DISKIO", command, 300);
    		if(result == null || result.size() == 0){
    			log(WARN, "DiagnosticAPMServer.checkDiskIOUsage():  Problem in getting the output for " + command);
    			return diagData;
    		}       		
    		// The header line starts with "Device:" on both platforms. Windows columns are split
    		// on "^" so the header "Busy Time(%)" stays one token. Elsewhere the default
    		// whitespace split is used, and the third occurrence of the header is read, so the
    		// earlier reports in the output are skipped.
    		int titleMatch = 1;
    		String delimiter = null;
    		String[] tokens = new String[1];
    		boolean[] parse = new boolean[] {true};	
             
			if(isWindows){
				delimiter = "^";
				tokens[0] = "Busy Time(%)";
			} else {
				titleMatch = 3;
				tokens[0] = "%util";
			}		
			// Keyed by column 1, the device name, with one parsed busy value per device.
			HashMap<String, ArrayList<Object>> diskBusytime = getOutputFromTable(result, delimiter, 1, tokens, parse, "Device:", titleMatch);
			if(diskBusytime.size() == 0){
    			log(WARN, "DiagnosticAPMServer.checkDiskIOUsage():  No data available");
    			return diagData;
    		}   
			log(RESULT, "DiagnosticAPMServer.checkDiskIOUsage(): apmInstalledPhysDrive ==> " + apmInstalledPhysDrive + "   diskBusytime ===> " + diskBusytime);
			
			// On Windows, any device key containing the drive letter matches; for example a key "0
			// C:" contains "C:". If several keys match, the last one in HashMap iteration order
			// wins.
			if(isWindows){
				Iterator<String> itr = diskBusytime.keySet().iterator();
				while(itr.hasNext()){
					String temp = itr.next();
					if(temp.indexOf(apmInstalledPhysDrive) != -1){
						apmInsPhyDisk = temp;
						ArrayList<Object>  busyList = diskBusytime.get(apmInsPhyDisk);
						busytime = (Double)busyList.get(0);
						log(RESULT, "DiagnosticAPMServer.checkDiskIOUsage(): APM physical disk ===> " + apmInsPhyDisk + "\t\tbusy time(%) ===> " + busytime);
					}
				}
				
			} else {
				// The device name is the last path segment of the filesystem stored by
				// checkDiskUsage: "/dev/sdb1" gives "sdb1". The default "C:" has no "/", so this
				// branch logs a warning and returns until a disk usage check has run.
				int lastIdx = apmInstalledPhysDrive.lastIndexOf("/");
				if(lastIdx == -1){
	    			log(WARN, "DiagnosticAPMServer.checkDiskIOUsage():  Getting invalid data for filesystem " + apmInstalledPhysDrive);
	    			return diagData;
				}
				apmInsPhyDisk = apmInstalledPhysDrive.substring (lastIdx + 1);
				ArrayList<Object>  busyList = diskBusytime.get(apmInsPhyDisk);
				if(busyList != null && busyList.size()>0){
					busytime = (Double)busyList.get(0);
					log(RESULT, "DiagnosticAPMServer.checkDiskIOUsage(): APM physical disk ===> " + apmInsPhyDisk + "\t\tbusy time(%) ===> " + busytime);
				}
			}
			// -1 is the sentinel set at the start. It remains if no device matched or the matched
			// row had no value.
			if(busytime == -1){
    			log(WARN, "DiagnosticAPMServer.checkDiskIOUsage():  Getting invalid data for disk busy time");
    			return diagData;
			}
			diagData = new Vector<DiagnosticsData>();
			int status = threshApplier.applyThreshold(diagnosticName, busytime, thresholdType, Double.parseDouble(criticalThreshold), consecPollsCount);
			
			log(TEST, "DiagnosticAPMServer.checkDiskIOUsage():\tstatus ===> " + status + "\t\tcriticalThreshold ===> " + criticalThreshold);

			if(status == 1){
				String message = FormatUtil.getString("am.webclient.diagnostics.util.diskio.status.critical.message.text", new Object[]{apmInsPhyDisk, FormatUtil.getString("product.name"), busytime, criticalThreshold});
				diagData.add(SelfDiagnosticUtil.constructDiagData( diagnosticName + "_DISKIO", message, "-", 1, (System.currentTimeMillis()), null, null));
			} else if(status == 5){
				String message = FormatUtil.getString("am.webclient.diagnostics.util.diskio.status.clear.message.text", new Object[]{apmInsPhyDisk, busytime});
				diagData.add(SelfDiagnosticUtil.constructDiagData( diagnosticName + "_DISKIO", message, "-", 5, (System.currentTimeMillis()), null, null));
			}
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    	return diagData;
    }
        
    /**
     * This method is responsible to get the top N processes consuming the CPU or memory
     * @param consumeBy (cpu, memory)
     * @return result
     */
    private Vector<String> getTopNProcess(String consumeBy){
    	// Returns null when the script gives no output or fails. Callers pass the result straight
    	// to appendAdditionalTableInfo.
    	Vector<String> result = null;
    	try {
    		Vector<String> output = null;
    		if(consumeBy.equals("cpu")){
    			// The argument carries a trailing space, so on Unix the command ends with
    			// "top-n-proc-cpu  10", with two spaces before the process count.
    			String command = getCommand("top-n-proc", "cpu ");
    			log(TEST, "DiagnosticAPMServer.getTopNProcess():\tcommand ===> " + command);
    			output = executeCommand("DIAG-SERVER-TOPN", command, 300);
    		} else {
    			String command = getCommand("top-n-proc", "memory ");
    			log(TEST, "DiagnosticAPMServer.getTopNProcess():\tcommand ===> " + command);
    			output = executeCommand("DIAG-SERVER-TOPN", command, 300);
    		}

    		if(output == null || output.size() == 0){
    			log(WARN, "DiagnosticAPMServer.getTopNProcess(): consumeBy ===> " + consumeBy + " Problem in getting the output.");
    			return result;
    		}       		
    		result = output;
    		// Only the non-Windows CPU output carries a "core=" line and per-process percentages
    		// that are divided by the core count.
    		if(!isWindows && consumeBy.equals("cpu")){
    			result = divideCPUUsageByCores(output);
    		}
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
		return result;
    }
    
    /**
     * This method is responsible to divide the CPU utilization by cores
     */
    private Vector<String> divideCPUUsageByCores(Vector<String> output){
    	// Expects the first "core=N" line to give the core count and the other lines to have the
    	// CPU percentage as their second token.
    	Vector<String> result = null;
    	try{
    		int count = 0;
    		int numofCore = 1;
    		for(int i=0; i<output.size(); i++){
    			String line = output.get(i);//core=4
    			if(line.startsWith("core=")){	
    				String n = line.substring(line.indexOf("=")+1);
    				numofCore = Integer.parseInt(n);
    				// Removes the core line from the caller's vector itself. The loop breaks right
    				// away, so the index shift after removal does not skip a line.
    				output.remove(i);
    				break;
    			}
    		}
    	
    		log(TEST, "DiagnosticAPMServer.getTopNProcess(): numofCore ===> " + numofCore);
    		// With no "core=" line, or a single core, the lines are returned as they are.
    		if(numofCore <= 1){
    			return output;
    		}
    		
    		result = new Vector<String>();
    		
    		// Each line is rebuilt with tab-separated tokens and the second token divided by the
    		// core count. For example, "java 350.0 /opt/apm/bin/java" on 4 cores becomes
    		// "java\t87.5\t/opt/apm/bin/java". count is reset after each line.
    		for(int i=0; i<output.size(); i++){
    			String line = output.get(i);
    			StringBuilder builder = new StringBuilder();
    			StringTokenizer tokenizer = new StringTokenizer(line);
    			int total = tokenizer.countTokens();
    			while(tokenizer.hasMoreTokens()){
    				String tok = tokenizer.nextToken();
    				count++;
    				if(count == 2){
    					double d = Double.parseDouble(tok);
    					d = d /(double)numofCore;
    					tok = twoDForm.format(d);
    				}
    				builder.append(tok);
    				if(total != count){
    					builder.append("\t");
    				}
 				}
    			result.add(builder.toString());
    			count = 0;
    		}
    		return result;
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    	return output;
    }
    
    /**
     * This method responsible to get the output from given Vector.
     * @param output - which is holding the result information.
     * @param stringToFind - For which data we want to search or to find.
     * @param delimiter - delimiter to identify the token's
     * @param tokenNum - number of token needs to read.
     * @param parse - boolean value
     * @return result 
     */
    private Object getOutput(Vector<String> output, String stringToFind, String delimiter, int tokenNum, boolean parse){
    	// tokenNum is 1-based. Only the first line containing stringToFind is examined, even if
    	// later lines also match.
    	Object result = null;
    	if(output == null || output.size() == 0){
    		return result;
    	}
    	try{
    		int count = 0;
    		String line = null;
    		String reqline = null;
    		String tok = null;
    		String reqoutput = null;
    		StringTokenizer tokenizer = null;
    		for(int i=0; i<output.size(); i++){
    			line = output.get(i);
    			// This is a substring match anywhere in the line, so the search text need not be
    			// at the start of the line.
    			if(line.indexOf(stringToFind) != -1){
    				reqline = line;
    				break;
    			}
    		}
    		if((reqline == null) || (reqline.length() == 0)){
    			return result;
    		}
    		
    		if(delimiter != null){
    			tokenizer = new StringTokenizer(reqline, delimiter);
    		} else {
    			tokenizer = new StringTokenizer(reqline);
    		}
    		while (tokenizer.hasMoreTokens ()){
    			tok = tokenizer.nextToken ();
    			count++;
    			if(tokenNum == count){
    				reqoutput = tok;
    				break;
    			}
    		}
    		// If the line has fewer than tokenNum tokens, reqoutput stays null and
    		// Double.parseDouble(null) throws. That is caught below, and null is returned.
    		if(parse){
    			result = Double.parseDouble(reqoutput);
    		} else {
    			result = reqoutput;
    		}
    	}catch(Exception ex){
    		ex.printStackTrace();
    	} 
        return result;
    }
    
   /**
    * This method is responsible to get a list from given line
    * @param line - Data will be present
    * @param delimiter -
    * @return toreturn
    */
    private ArrayList<String> getAsList(String line, String delimiter) {
        // With a null delimiter, StringTokenizer splits on its default whitespace set. Empty
        // fields between repeated delimiters are dropped, so column positions shift when a cell is
        // empty.
        try {     
            ArrayList<String> toreturn = new ArrayList<String>();
            String tok = null;
            StringTokenizer tokenObj = null;
            if (delimiter != null) {
                tokenObj = new StringTokenizer(line, delimiter);}
            else {
                tokenObj = new StringTokenizer(line);
            }
            while(tokenObj.hasMoreTokens()) {
                tok = tokenObj.nextToken();
                toreturn.add(tok);
            }
            return toreturn;
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        return null; 
    }
    
    /**
     * Parses a tabular command output. Rows following the header line starting with
     * the given title (at its titleMatchCount-th occurrence) are read; for each row the
     * values under the given headers are collected, keyed by the row's tokenNumofMo-th column.
     * @param output - command output lines
     * @param delimiter - column delimiter, or null for whitespace
     * @param tokenNumofMo - 1-based column used as the key
     * @param headerofValues - headers of the columns to collect
     * @param parse - whether each collected value is parsed as a double
     * @param title - start of the header line
     * @param titleMatchCount - which occurrence of the header line to use
     * @return map of key to collected values
     */
    private HashMap<String, ArrayList<Object>> getOutputFromTable(Vector<String> output, String delimiter, int tokenNumofMo, String[] headerofValues, boolean[] parse, String title, int titleMatchCount){
    	// Always returns a map, never null. An empty map means no usable rows were found.
    	HashMap<String, ArrayList<Object>> result = new HashMap();
    	try {
	    	if(output == null || output.size() == 0){
	    		return result;
	    	}
	    	int count = 0;
	    	String line;
	    	boolean titleMatched = false;
	    	ArrayList<String> headerList = null;
	    	for(int i=0; i<output.size(); i++){	
	            // Lines are trimmed before the header test, and blank lines are skipped, so blank
	            // lines neither end the table nor count as rows.
	            line = output.get(i).trim();
	            if(line.length() == 0){
	            	continue;
	            }
	            // Every header line raises count. Rows are read only while count equals
	            // titleMatchCount, so reading stops at the next header. With titleMatchCount 3,
	            // only rows after the third header are used.
	            if(line.startsWith(title)){
	            	titleMatched = true;
	            	count++;
	            	if(titleMatchCount == count){
	            		headerList = getAsList(line, delimiter);
	            	}
	            }else if(titleMatched && (count == titleMatchCount)){
	            	ArrayList<String> fields = getAsList(line, delimiter); 
	            	// If a key repeats in the selected block, its new values are appended to the
	            	// same list after the earlier ones.
	            	String key = fields.get(tokenNumofMo-1);
		            for(int j=0; j<headerofValues.length; j++){
		            	// Columns are located by exact header text, so each wanted header must be
		            	// a single token under the delimiter in use.
		            	int idx = headerList.indexOf(headerofValues[j]);
		            	String value = fields.get(idx);
		            	// Drops the last character when a "%" appears after position 0, so "45%"
		            	// becomes "45". A lone "%" is left as it is.
		            	if(value.indexOf("%") > 0){
		            		value = value.substring(0, (value.length() - 1));
		            	}
		        		ArrayList<Object> values = (ArrayList)result.get(key);
		        		if(values == null){
		        			values = new ArrayList<Object>();
		        			result.put(key, values);
		        		}
		        		if(parse[j]){
		        			values.add(Double.parseDouble(value));
		        		} else{
		        			values.add(value);
		        		}
		            }
	            }
	    	}                   
    	}catch(Exception ex){
    		// An exception on any row stops parsing, and the rows already collected are returned.
    		ex.printStackTrace();
    	}
        return result;
    }
    
    /**
     * This method responsible to execute the command
     * @param command - Command needs to execute the OS.
     * @return result - Vector which is holding result.
     */
    private Vector<String> executeCommand( String attribute, String command ,int timeout){

    	Process p = null;
    	Vector<String> result = null;
    	try {
        	String commandOutput = null;
    		String host = "localhost"; //For APM self the host value always "holds localhost" 
    		
    		// The process output is read on a separate RuntimeProcessStreamReader thread, while
    		// this thread polls it.
    		p = Runtime.getRuntime().exec(command);
    		RuntimeProcessStreamReader readerThread = new RuntimeProcessStreamReader(host, attribute, p, timeout); 
    		readerThread.start();
    		  	    
    		// Checks every 100 ms until the reader reports finished or its timeout passes.
    		while( ! readerThread.finished){
    			try{
    				Thread.sleep(100L);
    				if(readerThread.isTimeoutExceeded()){
    					break;
    				}
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
    		// On timeout, the reader is interrupted, and whatever output it has buffered so far is
    		// still used below.
    		if(! readerThread.finished){ 
    			log(RESULT, "DiagnosticAPMServer.executeCommand(): command ===> " + command + "        thread-alive ===> " + readerThread.isAlive());
    			readerThread.intr();
    		}
    		
    		if( readerThread.outputBuff != null ) {
    			commandOutput = readerThread.outputBuff.toString();
    		}	
    		if( readerThread.errorBuff != null && readerThread.errorBuff.length( ) > 0){
    			log(ERROR, "DiagnosticAPMServer.executeCommand(): command ===> " + command + "     errorBuff  ===> " + readerThread.errorBuff);
    		}
    		// Clears the reader's buffers after the output has been copied into commandOutput.
    		readerThread.clear( );readerThread = null;//free the memory
    		
        	log(RESULT,"DiagnosticAPMServer.executeCommand(): output ===> " + commandOutput);
        	
    		if( commandOutput != null &&  commandOutput.length() > 0){
    			result = new Vector<String>();
    			// StringTokenizer skips empty lines. Reading stops at the first line containing
    			// "Error #", and that line and all later lines are dropped.
    			StringTokenizer st=new StringTokenizer(commandOutput, "\n");
        		while(st.hasMoreTokens()) {
        			String lineFromOutput = st.nextToken();
        			if(lineFromOutput.indexOf("Error #") >= 0){
        				break;
            		}
        			result.add(lineFromOutput);
        		}
    		}
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}finally{
    		if(p != null){
    			try{
    				// exitValue throws IllegalThreadStateException while the process is still
    				// running, so a process that is still alive, for example after a timeout, is
    				// destroyed here.
    				p.exitValue();
    			}catch(java.lang.IllegalThreadStateException ex){
    				p.destroy();
    			}catch(Exception ex){
    				ex.printStackTrace();
    				p.destroy();
    			}
    			p = null;
    		}
    	}
    	return result;
    }
    
    /**
     * This method will get the Vector as a input and 
     * it will parse the content based on number of tokens and will construct 
     * the table which is layout view
     * @param <argument> will invoke the method based on this parameter (CPU, Memory) 
     * @param <heading> heading shown above the table
     * @param <additionalInfo> lines of the top N process output
     * @return string which contains the output in table format
     */
    private String appendAdditionalTableInfo(String argument, String heading, Vector<String> additionalInfo){
    	// Output is an HTML paragraph heading followed by a table. The header row labels come from
    	// FormatUtil resource keys, and there is one table row per process line.
    	StringBuilder builder = new StringBuilder();
    	try{
    		builder.append("<p>").append(heading).append("</p>");
    		builder.append("<table width=\"100%\" cellpadding=\"1\" cellspacing=\"1\">");
    		builder.append("<tr>");
			if(argument.equalsIgnoreCase("cpu")){
				builder.append("<td width=\"25%\">").append(FormatUtil.getString("am.webclient.common.process.text")).append("</td>");
				builder.append("<td width=\"10%\">").append(FormatUtil.getString("am.webclient.common.cpu.usage.per.text")).append("</td>");
				builder.append("<td width=\"65%\">").append(FormatUtil.getString("am.webclient.common.process.exec.path.text")).append("</td>");
			}else if(argument.equalsIgnoreCase("memory")){
				builder.append("<td width=\"20%\">").append(FormatUtil.getString("am.webclient.common.process.text")).append("</td>");
				builder.append("<td width=\"10%\">").append(FormatUtil.getString("am.webclient.common.memory.usage.per.text")).append("</td>");
				builder.append("<td width=\"10%\">").append(FormatUtil.getString("am.webclient.common.memory.usage.mb.text")).append("</td>");
				builder.append("<td width=\"60%\">").append(FormatUtil.getString("am.webclient.common.process.exec.path.text")).append("</td>");
			}
			builder.append("</tr>");
			for(int i=0; i<additionalInfo.size(); i++){
				String line = additionalInfo.get(i);
				
				if( isWindows ){
					// The cscript banner lines printed on Windows are skipped so they do not
					// become table rows.
					if(line.startsWith("Microsoft (R) Windows Script") || line.startsWith("Copyright (C) Microsoft")) {
						continue;
					}
				}
				builder.append("<tr>");
				StringTokenizer tokenizer = new StringTokenizer(line);
				if(argument.equalsIgnoreCase("cpu")){
					builder.append("<td>" ).append(tokenizer.nextToken()).append("</td>");
					builder.append("<td align=\"left\">" ).append(tokenizer.nextToken()).append("</td>");
					// nextToken("") switches to an empty delimiter set, so the rest of the line
					// comes back as one token. Executable paths that contain spaces therefore stay
					// whole.
					builder.append("<td>" ).append(tokenizer.nextToken("")).append("</td>");
				}else if(argument.equalsIgnoreCase("memory")){
					// A memory line is expected to hold the name, usage percent and usage MB,
					// followed by the path.
					builder.append("<td>" ).append(tokenizer.nextToken()).append("</td>");
					builder.append("<td align=\"left\">" ).append(tokenizer.nextToken()).append("</td>");
					builder.append("<td align=\"left\">" ).append(tokenizer.nextToken()).append("</td>");
					builder.append("<td>" ).append(tokenizer.nextToken("")).append("</td>");
				}
				builder.append("</tr>");
			}
			builder.append("</table>");
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    	return builder.toString();
    }
    
    /**
     * This method is responsible to construct the command based on OS
     * @param scriptType _ "self" for the self monitor script, otherwise the top N process script
     * @param argument _ may be cpu/memory/disk/diskio
     * @return cmdbuilder which is holding the command
     */
    private String getCommand(String scriptType, String argument) {
    	// Windows self command: cscript "<scriptDir>\selfmonitor.vbs" localhost cpu. Windows top-N
    	// command: cscript "<scriptDir>\TopNProcess.vbs" localhost cpu  10.
    	StringBuilder cmdbuilder = new StringBuilder();
        if( isWindows ){
			if(scriptType.equals("self")){
				cmdbuilder.append("cscript").append(" \"").append(scriptDir).append(System.getProperty("file.separator"))
				.append(DC_SCRIPT).append("\"").append(" localhost ").append(argument);
			} else{
				cmdbuilder.append("cscript").append(" \"").append(scriptDir).append(System.getProperty("file.separator"))
				.append(TOP_N_PROC_SCRIPT).append("\"").append(" localhost ").append(argument).append(" ").append(numOfProcess);
			}
        }
        else{
        	// On Unix, one script serves both uses. The top-N call passes scriptType and argument
        	// joined by "-", for example: sh <scriptDir>/selfmonitor.sh top-n-proc-memory  10.
        	if(scriptType.equals("self")){
        		cmdbuilder.append("sh").append(" ").append(scriptDir).append(System.getProperty("file.separator"))
        		.append(DC_SCRIPT_LINUX).append(" ").append(argument);
        	} else{
        		cmdbuilder.append("sh").append(" ").append(scriptDir).append(System.getProperty("file.separator"))
        		.append(DC_SCRIPT_LINUX).append(" ").append(scriptType).append("-").append(argument).append(" ").append(numOfProcess);
        	}
        }
        return cmdbuilder.toString();           
   }
    
	public static void main(String[] args) {
	}

}
