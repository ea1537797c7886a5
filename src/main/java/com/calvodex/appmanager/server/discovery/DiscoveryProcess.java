/*
 * Watches two CSV files and turns their rows into monitor additions or manage/unmanage requests
 * sent through a REST handler to the admin server. callMain fills in the admin host, port and API
 * key, builds the shared static handler and key-mapping properties, and on the admin server
 * schedules one FileWatcher per file on a two-thread scheduler. Each watcher waits until the web
 * server answers and an admin API key exists. It then compares the file's modified time with the
 * last one it saw, and on a change runs a DiscoveryThread and waits for it. Last, it reschedules
 * itself to run again 300 seconds later. DiscoveryThread parses the CSV in its constructor and,
 * when run, either adds the monitors not already present or passes each row to manage/unmanage.
 */
package com.calvodex.appmanager.server.discovery;

import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.RunProcessInterface;
import com.calvodex.appmanager.APIRequestHandler;
import com.calvodex.appmanager.server.framework.AAMMonitorAdder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * Handles the Monitor Discovery/Maintenance in Enterprise Environment
 */
public class DiscoveryProcess implements RunProcessInterface {

	/**
	 * Operation codes for DiscoveryThread; run acts only on ADD_MONITOR and
	 * MANAGE_UNMANAGE_MONITOR, and any other value makes it do nothing.
	 */
	public static final int ADD_MONITOR = 1;
	public static final int MANAGE_UNMANAGE_MONITOR = 2;
	public static final int DELETE_MONITOR = 3;
	public static final int UNMANAGE = 0;
	public static final int MANAGE = 1;

	/**
	 * Becomes true only at the end of callMain, after the watchers (if any) are scheduled.
	 */
	private boolean initialized = false;
	/**
	 * Directory "discovery" under the working directory that holds AddMonitor.csv and
	 * Maintenance.csv; set by initialize.
	 */
	private String path;

	/**
	 * Shared by every watcher and discovery thread; built in initialize, or in discoverMonitors if
	 * it is still null there.
	 */
	private static AAMRestRequestHandler handler = null;
	/**
	 * Once a connection check succeeds this stays true, so later watchers skip the check and only
	 * refresh the API key.
	 */
	private static boolean webServerConnectionEstablished = false;
	/**
	 * CSV column name to REST API parameter name; consulted by modifyParamsForRestAPI only for
	 * rows parsed with a non-null moType.
	 */
	private static Properties restAPIVsBulkCSVKeys = null;

	/**
	 * Expects at least three args: host, port and admin API key. A port that does not parse, such
	 * as "abc" or null, falls back to 9090, since Integer.parseInt throws NumberFormatException
	 * for both.
	 */
	private void initialize(String[] args) {
		AMLog.debug("DiscoveryProcess::initialize()");
		path = System.getProperty("user.dir") + File.separator + "discovery";
		File f = new File(path);
		if (!f.exists()) {
			// mkdir creates only the last directory level and its result is not checked.
			f.mkdir();
		}
		String aamHost = args[0];
		int aamPort = 9090;
		try {
			aamPort = Integer.parseInt(args[1]);
		} catch (NumberFormatException nfe) {
			aamPort = 9090;
		}
		String adminAPIKey = args[2];
		handler = new AAMRestRequestHandler(aamHost, aamPort, adminAPIKey);
		// Runs on every initialize and replaces the static properties, so all threads see the
		// latest load.
		cacheRestAPIVsBulkCSVProps();
	}

	/**
	 * Reads conf/RestAPIVsBulkImport.properties relative to the working directory; if it is
	 * missing or unreadable the error is printed and the map stays empty, so keys later pass
	 * through unrenamed.
	 */
	private void cacheRestAPIVsBulkCSVProps() {
		String confFile = "." + File.separator + "conf" + File.separator + "RestAPIVsBulkImport.properties";
		restAPIVsBulkCSVKeys = new Properties();

		FileInputStream fin = null;
		try {
			fin = new FileInputStream(new File(confFile));
			restAPIVsBulkCSVKeys.load(fin);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fin != null) {
					fin.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		AMLog.debug("Discovery Process : Rest API Vs Bulk CSV Properties : " + restAPIVsBulkCSVKeys);
	}

	/*
	 * Entry point of Discovery Process
	 */
	public void callMain(String[] args) {
		AMLog.debug("DiscoveryProcess::callMain()");
		// With exactly one argument the array is replaced by four slots filled from this server's
		// host name, web server port and admin API key, leaving the fourth null; any other length
		// goes to initialize as given.
		if( args.length == 1){
			args = new String[4];
			args[0] = Constants.getAppHostName();
			args[1] = AMAutomaticPortChanger.getwebserverport();
			args[2] = APIRequestHandler.getInstance().getapiKey("admin");
		}
		initialize(args);
		AMLog.debug("DiscoveryProcess::initialize() AdminHostName:" + args[0] + " AdminHostPort:" + args[1]);
		// Only the admin server watches the files; other servers just become initialized.
		if (EnterpriseUtil.isAdminServer()) {
			int threadSize = 2;
			String addMonitorFile = path + File.separator + "AddMonitor.csv";
			String maintenanceFile = path + File.separator + "Maintenance.csv";
			// Two threads let both watchers block in their waits at the same time; the name
			// matters because FileWatcher.run looks the scheduler up by it to reschedule itself.
			Scheduler fileWatchSchedular = Scheduler.createScheduler("FileWatcherScheduler", threadSize);
			AMLog.debug("DiscoveryProcess::initialize() fileWatchSchedular isAlive:" + fileWatchSchedular.isAlive());
			if (!fileWatchSchedular.isAlive()) {
				fileWatchSchedular.start();
			}
			// Starting from modified time 0 means an existing file triggers a run on the first
			// check, while an absent file does not, since File.lastModified returns 0 for a
			// missing file.
			fileWatchSchedular.scheduleTask(new FileWatcher(addMonitorFile, 0), System.currentTimeMillis() + 100);
			fileWatchSchedular.scheduleTask(new FileWatcher(maintenanceFile, 0), System.currentTimeMillis() + 100);
		}

		initialized = true;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void shutDown() {

	}

	/**
	 * One scheduled task per file; the same instance is rescheduled after each run, so
	 * initialModifiedTime carries the last seen time from one poll to the next.
	 */
	class FileWatcher implements Runnable {

		File file;
		/**
		 * Seconds between polls; converted to milliseconds when rescheduling.
		 */
		int pollInterval = 300;
		long initialModifiedTime = 0L;

		public FileWatcher(String fileName, long initialModifiedTime) {
			file = new File(fileName);
			this.initialModifiedTime = initialModifiedTime;
		}

		public void run() {
			// Holds this scheduler thread in a 5-second sleep loop until the web server is
			// reachable and a non-null admin API key is found; the key is fetched again on each
			// pass.
			while(!webServerConnectionEstablished || handler.getAdminAPIKey() == null) {
				try {
					Thread.sleep(5 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!webServerConnectionEstablished) {
					webServerConnectionEstablished = handler.checkWebServerConnection();
				}
				String apiKey = APIRequestHandler.getInstance().getapiKey("admin");
				handler.setAdminAPIKey(apiKey);
			}


			// Second wait: no file is processed until the Constants flag reports that conf
			// monitors have been added to the resource types.
			while(!Constants.isConfMonitorsAddedInResourceType){
				try {
					Thread.sleep(5 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			AMLog.debug("FileWatcher::run() webServerConnectionEstablished:" + webServerConnectionEstablished);
			// A file deleted after it was seen gives 0 here, which differs from the stored time
			// and so starts a run on an empty row list.
			long currentModifiedTime = file.lastModified();
			AMLog.debug("FileWatcher::run() fileName:" + file.getName() + " initialModifiedTime:" + initialModifiedTime + "\tcurrentModifiedTime:"
					+ currentModifiedTime);

			// Any difference counts, earlier or later, so restoring an older copy of the file also
			// triggers a run.
			if (currentModifiedTime != initialModifiedTime) {
				Thread th = null;
				DiscoveryThread discoveryThread = null;
				// The operation is chosen from the file name; callMain only creates watchers for
				// these two names, so one branch always matches.
				if (file.getName().indexOf("AddMonitor.csv") != -1) {
					discoveryThread = new DiscoveryThread(file, DiscoveryProcess.ADD_MONITOR);
					th = new Thread(discoveryThread, "AddMonitor_Thread");
				} else if (file.getName().indexOf("Maintenance.csv") != -1) {
					discoveryThread = new DiscoveryThread(file, DiscoveryProcess.MANAGE_UNMANAGE_MONITOR);
					th = new Thread(discoveryThread, "Maintenance_Thread");
				}
				// each row's status goes to the CSV discovery log, where reading the file logs the lines it ignores
				discoveryThread.setLogfile(new File(Constants.logsDirectory, "CSVDISCOVERY.txt").getPath());
				// The time recorded is the one read before the thread started, so an edit made
				// while the thread runs shows a new time on the next poll and is processed then.
				th.start();
				initialModifiedTime = currentModifiedTime;

				try {
					// Waits at most one hour (3,600,000 ms); if the thread is still alive it logs,
					// dumps a stack trace and interrupts it, which only asks the thread to stop.
					th.join(3600000L);
					if (th.isAlive()) {
						AMLog.debug("FileWatcher::run() File watcher thread " + th.getName() + " is terminated as it is taking long time");
						Thread.dumpStack();
						th.interrupt();
					}
				} catch (Exception e1) {
					AMLog.debug("FileWatcher::run() Error occured while interupting the FileWatcherThread with fileNmae:" + file.getName(), e1);
				}

			}

			// Runs after the discovery thread ends or the hour passes, so polls never overlap for
			// one file; the next poll is 300 × 1000 ms from now.
			Scheduler
					.getScheduler("FileWatcherScheduler")
											.scheduleTask(this,
													System.currentTimeMillis() + pollInterval * 1000);
		}

	}

	/**
	 * The CSV is parsed when the object is built, on the creating thread, so the rows are fixed
	 * before run starts.
	 */
	public class DiscoveryThread implements Runnable {

		private File file;
		private int operationType;
		/**
		 * One map per accepted CSV row, column name to value, plus monitorType when the header
		 * names one.
		 */
		private ArrayList<HashMap<String, String>> list = null;
		/**
		 * When set, each row gets a monitorType derived from it and its keys renamed to REST API
		 * names; the two-argument constructor leaves it null.
		 */
		private String moType = null;
		/**
		 * Receives one status line per row from discoverMonitors.
		 */
		private String logfile;

		public void setLogfile(String logfile) {
			this.logfile = logfile;
		}

		public void setMoType(String moType) {
			this.moType = moType;
		}

		public DiscoveryThread(File f, int operationType, String moType) {
			file = f;
			this.operationType = operationType;
			this.moType = moType;
			list = readFromCSV(file);
		}

		public DiscoveryThread(File f, int operationType) {
			this(f, operationType, null);
		}

		public ArrayList<HashMap<String, String>> getList() {
			return list;
		}

		public void run() {
			AMLog.debug("DiscoveryThread::run() with operationType:" + operationType);
			if (operationType == DiscoveryProcess.ADD_MONITOR) {
				discoverMonitors(list);
			} else if (operationType == DiscoveryProcess.MANAGE_UNMANAGE_MONITOR) {
				manageUnmanageMonitors(list);
			}
		}

		/**
		 * Header-driven parser: lines are trimmed, blank lines skipped, a "#header" line (any
		 * case) defines the columns, other "#" lines are comments, and data lines before any
		 * header are logged and skipped. A later header replaces the earlier columns for the rows
		 * after it.
		 */
		private ArrayList<HashMap<String, String>> readFromCSV(File csvFileObject) {
			AMLog.logDiscovery("DiscoveryThread::readFromCSV()");
			ArrayList<HashMap<String, String>> toReturn = new ArrayList<HashMap<String, String>>();
			BufferedReader reader = null;
			try {
				AMLog.logDiscovery("DiscoveryThread::readFromCSV() File exists ::: " + csvFileObject.exists());
				if (csvFileObject.exists()) {
					String line = null;
					HashMap<String, Object> indexMap = null;
					int lineNumber = 0;
					boolean addMonitorFlag = false; // set once a header names the
												// monitor type
					reader = new BufferedReader(new FileReader(csvFileObject));
					while ((line = reader.readLine()) != null) {
						lineNumber++;
						line = line.trim();
						HashMap<String, String> monitorInfo = new HashMap<String, String>();
						// Splits on commas outside double quotes: the lookahead needs an even
						// number of quotes to the end of the line. For a,"b,c",d it gives three
						// tokens, keeping the quotes on "b,c"; limit -1 keeps trailing empty
						// fields, so a,b, gives three tokens.
						String tokens[] = line.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)", -1);
						if (line.equals("") || tokens.length == 0) {
							continue;
						} else if (tokens[0].toLowerCase().startsWith("#header")) {
							// Clearing keeps columns of an earlier header from leaking into rows
							// under this one.
							if (indexMap == null) {
								indexMap = new HashMap<String, Object>();
							} else {
								indexMap.clear();
							}
							try {
								
							    //Header format: #header-<monitorType>:<first column>,<column>,...
								int startIndex = tokens[0].indexOf("-");
								// For "#header-Tomcat:host,port" the text between the first '-'
								// and the first ':' is the type "Tomcat", and "host" is column 0;
								// without both characters no type is stored.
								int endIndex = tokens[0].indexOf(":");
								if (startIndex != -1 && endIndex != -1) {
									String monitorType = tokens[0].substring(startIndex + 1, endIndex).trim();
									if (monitorType != null) {
										indexMap.put("monitorType", monitorType);
									}
									// Never reset, so once any header names a type, later untyped
									// headers also accept rows one token short.
									addMonitorFlag = true;
								}
								for (int x = 0; x < tokens.length; x++) {
									if (x == 0) {
										// Without ':' the first token names no column; the loop
										// stops with the map empty, so every row under this header
										// fails the size check.
										if (endIndex == -1) {
											AMLog
															.logDiscovery("DiscoveryThread::readFromCSV() ***************the Header line "
																	+ lineNumber
																	+ " is ignored as first token is not defined properly ==========>"
																	+ line);
											break;
										}
										indexMap.put(tokens[x].substring(endIndex + 1).trim(), new Integer(x));
									} else {
										// A repeated column name keeps only its last index,
										// leaving the map smaller than the header.
										indexMap.put(tokens[x].trim(), new Integer(x));
									}
								}

							} catch (Exception ex) {
								ex.printStackTrace();
							}
							continue;
						} else if (tokens[0].startsWith("#")) {
							continue;
						}

						if (indexMap == null) {
							AMLog.logDiscovery("DiscoveryThread::readFromCSV()***************the line " + lineNumber
									+ " is ignored as no header is defined before it==========>" + line);
							continue;
						}
						// The map counts the type entry as well as the columns. Under
						// "#header-Tomcat:host,port" its size is 3 and the row "h1,8080" has 2
						// tokens, which equals 3 - 1, so the row is accepted; under
						// "#header:host,port" rows need exactly 2 tokens.
						if (tokens.length != indexMap.size()) {
							if (!addMonitorFlag) {
								AMLog
												.logDiscovery("DiscoveryThread::readFromCSV()***************the line "
														+ lineNumber
														+ " is ignored as number of values not matching header==========>"
														+ line);
								continue;
							} else if (tokens.length != indexMap.size() - 1) {
								AMLog
												.logDiscovery("DiscoveryThread::readFromCSV()***************the line "
														+ lineNumber
														+ " is ignored as number of values not matching header==========>"
														+ line);
								continue;
							}
						}

						String key;
						Object obj;
						int index;

						// Integer entries are column positions read from the tokens; the String
						// entry is the header's type, copied into every row.
						Iterator<String> itr = indexMap.keySet().iterator();
						while (itr.hasNext()) {
							key = itr.next();
							obj = indexMap.get(key);
							if (obj instanceof Integer) {
								index = ((Integer) obj).intValue();
								String val;
								val = tokens[index];
								if (val != null) {
									// PollInterval must parse as an integer; for example "5m" is
									// stored as "10".
									if (key.equals("PollInterval")) {
										int pollintervalinint = 10;
										try {
											pollintervalinint = Integer.parseInt(val);
										} catch (NumberFormatException nfe) {
											pollintervalinint = 10; // invalid value falls back to the default
										}
										monitorInfo.put("PollInterval", String.valueOf(pollintervalinint));
										continue;
									} else if (key.equals("MonitorGroup")) {
										monitorInfo.put("addToGroup", "true");
										monitorInfo.put(key, val);
										continue;
									} else {
										monitorInfo.put(key, val);
									}
								}
							} else if (obj instanceof String) {
								String value = (String) obj;
								monitorInfo.put(key, value);
							}
						}
						// SYSTEM takes the type from the OperatingSystem column; UrlMonitor maps
						// "get" in any case to "G" and everything else, including a missing
						// method, to "P"; other types are translated through Constants.
						if (moType != null) {
							if ("SYSTEM".equalsIgnoreCase(moType)) {
								monitorInfo.put("monitorType", monitorInfo.get("OperatingSystem"));
							} else if ("UrlMonitor".equalsIgnoreCase(moType)) {
								// URL monitor expects the method as G or P
								String urlMethod = monitorInfo.get("urlMethod");
								if ("get".equalsIgnoreCase(urlMethod)) {
									monitorInfo.put("urlMethod", "G");
								} else {
									monitorInfo.put("urlMethod", "P");
								}
								monitorInfo.put("monitorType", moType);
							} else {
								monitorInfo.put("monitorType", Constants.getRestAPIVsMonTypeInBulkImport(moType));
							}
							// Renaming runs after monitorType is set, so a mapping entry for
							// monitorType would rename that key too.
							toReturn.add(modifyParamsForRestAPI(monitorInfo));
						} else {
							toReturn.add(monitorInfo);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					reader.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return toReturn;
		}

		/**
		 * Builds a new map where each key with an entry in the properties is replaced by its
		 * mapped name and other keys stay; if two keys map to the same name, whichever the HashMap
		 * yields later wins.
		 */
		private HashMap<String, String> modifyParamsForRestAPI(HashMap<String, String> monitorInfo) {
			HashMap<String, String> toReturn = new HashMap<String, String>();

			Iterator<String> keys = monitorInfo.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				String value = monitorInfo.get(key);
				String restApiKey = restAPIVsBulkCSVKeys.getProperty(key);
				if (restApiKey != null) {
					key = restApiKey;
				}
				toReturn.put(key, value);
			}
			return toReturn;
		}

		/**
		 * Fetches managed servers and existing monitors, adds each CSV row that matches no
		 * existing monitor, and, when enabled, deletes managed-server monitors that no CSV row
		 * accounts for.
		 */
		private void discoverMonitors(ArrayList<HashMap<String, String>> monitorListFromCSV) {
			ArrayList<HashMap<String, String>> listOfMas = null;
			try {
				// Reached only when initialize never ran in this process; the handler is built
				// from this server's host, web server port and admin key.
				if (null == handler) {
					String host = Constants.getAppHostName();
					int webServerPort = Integer.parseInt(AMAutomaticPortChanger.getwebserverport());
					String adminAPIKey = APIRequestHandler.getInstance().getapiKey("admin");
					handler = new AAMRestRequestHandler(host, webServerPort, adminAPIKey);
				}
				listOfMas = handler.getManagedServerList();
				// The monitor count cache is primed with the managed server list before any
				// monitor is added.
				EnterpriseUtil.initializeMonitorCountCache(listOfMas);
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("DiscoveryThread::discoverMonitors() Error while getting the list of managed servers.", e);
			}
			AMLog.debug("DiscoveryThread::discoverMonitors() List of Managed Servers :" + listOfMas);
			// With no managed servers the method returns before both the additions and the
			// deletion step.
			if (listOfMas == null || listOfMas.size() == 0) {
				AMLog.logDiscovery("DiscoveryThread::discoverMonitors() There are no Managed Servers. Add Monitor cannot be performed.");
				return;
			}

			HashMap<String, ArrayList<HashMap<String, String>>> allmonitorListFromDB = null;
			try {
				// Failing to fetch existing monitors also ends the run before any addition or
				// deletion.
				allmonitorListFromDB = handler.getMonitorList();
			} catch (Exception e) {
				AMLog.debug("DiscoveryThread::discoverMonitors() Error while getting the list of monitors from Admin Server.", e);
				return;
			}
			AMLog.debug("DiscoveryThread::discoverMonitors() Monitor List from DB :" + allmonitorListFromDB);
			if (monitorListFromCSV == null || monitorListFromCSV.size() == 0) {
				AMLog.logDiscovery("DiscoveryThread::discoverMonitors() The Monitor List detail obtained from CSV is empty.");
			} else {

				int monitorListSize = monitorListFromCSV.size();
				new AAMMonitorAdder();
				for (int i = 0; i < monitorListSize; i++) {
					HashMap<String, String> monitorInfo = monitorListFromCSV.get(i);
					// -1 means no match; a match stores the resource id in the row as ResourceId,
					// which the deletion step uses to keep that monitor.
					int existingResID = isMonitorAlreadyExists(allmonitorListFromDB, monitorInfo);
					AMLog.debug("DiscoveryThread::discoverMonitors() Monitor Exists status:" + existingResID + "monitorInfo::" + monitorInfo);
					if (existingResID == -1) {
						try {
							Properties monitorProp = new Properties();
							String key, value;
							// Every column is copied, and three are also written under the names
							// addMonitor reads: ManagedServerID as selectedServer,
							// ManagedServerGroupName as masGroupName, MonitorGroupID as haid.
							for (Iterator<String> keys = monitorInfo.keySet().iterator(); keys.hasNext();) {
								key = keys.next();
								value = monitorInfo.get(key);
								monitorProp.put(key, value);
								if (key.equals("ManagedServerID")) {
									monitorProp.setProperty("selectedServer", value);
								} else if (key.equals("ManagedServerGroupName")) {
									monitorProp.setProperty("masGroupName", value);
								} else if (key.equals("MonitorGroupID")) {
									monitorProp.setProperty("haid", value);
								}
							}
							// A row with no explicit managed server gets masSelectType "0".
							if (!monitorProp.containsKey("selectedServer")) {
								monitorProp.setProperty("masSelectType", "0");
							}
							// Rows in REST form carry the type under "type" instead.
							String monitorType = monitorProp.getProperty("monitorType");
							if (monitorType == null) {
								monitorType = monitorProp.getProperty("type");
							}
							// For Servers rows in ssh mode with both SSHPublicKey and
							// SSHKeyAlgorithm, the key text is wrapped in BEGIN/END lines named
							// after the algorithm, for example "RSA" gives "-----BEGIN RSA PRIVATE
							// KEY-----", stored as description with sshPKAuth on.
							if (monitorType.equalsIgnoreCase("Servers")) {
								String privateKey = monitorProp.getProperty("SSHPublicKey");
								String privateKeyAlgorithm = monitorProp.getProperty("SSHKeyAlgorithm");
								String mode = monitorProp.getProperty("mode");

								if (privateKey != null && privateKeyAlgorithm != null && mode.equalsIgnoreCase("ssh")) {
									StringBuffer privBuff = new StringBuffer();
									privBuff.append("-----BEGIN " + privateKeyAlgorithm + " PRIVATE KEY-----\n");
									privBuff.append(privateKey + "\n");
									privBuff.append("-----END " + privateKeyAlgorithm + " PRIVATE KEY-----");
									monitorProp.setProperty("sshPKAuth", "on");
									monitorProp.setProperty("description", privBuff.toString());
								}
							}
							// Flags that the duplicate check was already done by
							// isMonitorAlreadyExists above.
							monitorProp.setProperty("DuplicationCheckDone", "true");

							HashMap<String, String> addStatusMap = AAMMonitorAdder.addMonitor(monitorProp, handler);

							AMLog.writetolog(
									logfile, "Add Monitor status : " + monitorProp.getProperty("displayname") + " of " + monitorType + " : "
											+ addStatusMap.get("message"));
							AMLog.logDiscovery("Add Monitor status :" + addStatusMap.get("message"));
						} catch (Exception e) {
							AMLog.debug("DiscoveryThread::discoverMonitors() Error while adding monitor with info:" + monitorInfo, e);
						}
					} else {
						// Tagging the row marks it as matched, so the deletion step keeps this
						// resource.
						monitorInfo.put("ResourceId", String.valueOf(existingResID));
						AMLog.writetolog(logfile, "Add Monitor status : Monitor " + monitorInfo.get("displayname") + " of "
								+ monitorInfo.get("monitorType") + " already exist : " + existingResID);
					}
				}

			}
			//if there is no monitors listed in csv -- remove all existing monitors
			if (AMAutomaticPortChanger.isDeleteMonitorEnabledOnComparingCSV()) {
				// Any CSV row without ResourceId, such as a newly added row, matches every DB
				// monitor, so deletion only happens when every row matched an existing monitor or
				// the CSV has no rows; in the empty case every monitor not on the admin server is
				// deleted. Each failed delete is logged and the loop goes on.
				AMLog.debug("DiscoveryThread::discoverMonitors() monitorListFromCSV:" + monitorListFromCSV);
				ArrayList<HashMap<String, String>> removeMonitorList = compareAndGetRemoveMonitorList(monitorListFromCSV, allmonitorListFromDB);
				AMLog.debug("DiscoveryThread::discoverMonitors() Remove Monitor List :" + removeMonitorList);
				int removeMonitorListSize = removeMonitorList.size();
				for (int i = 0; i < removeMonitorListSize; i++) {
					HashMap<String, String> monitorInfo = removeMonitorList.get(i);
					try {
						handler.deleteMonitor(monitorInfo);
					} catch (Exception e) {
						AMLog.debug("DiscoveryThread::discoverMonitors() Error while deleting the monitor with the info :" + monitorInfo, e);
					}
				}
			}
		}

		/**
		 * Returns the RESOURCEID of the first stored monitor of the same type that matches the
		 * row, else -1; the stored list is keyed by the lower-cased type name.
		 */
		private int isMonitorAlreadyExists(HashMap<String, ArrayList<HashMap<String, String>>> allmonitorListFromDB,
				HashMap<String, String> monitorInfo) {
			//need to check based on the host and monitor type if exists then dont add
			int resourceId = -1;

			String hostName = monitorInfo.get("host");
			String monitorType = monitorInfo.get("monitorType");
			if (monitorType == null) {
				monitorType = monitorInfo.get("type");
			}
			if (monitorType == null) {
				return resourceId;
			}
			// Falls back to "url" for rows in REST form.
			String urlAddress = monitorInfo.get("URLAddress");
			if (urlAddress == null) {
				urlAddress = monitorInfo.get("url"); //In case of REST API
			}

			String tempMonType = ConfMonitorUtil.getConfMonitorTypeName(monitorType);
			// A row without a port compares as "-1".
			String port = monitorInfo.get("port") != null? monitorInfo.get("port") : "-1";
			String canonicalHostName = hostName; // this is to check both short name and FQDN are same
			boolean portApplicable = true; // To check whether port needs to be taken care while checking duplicates
			
			try {
				// Canonical names let a short name and its fully qualified form match; a failed
				// lookup leaves the name as given.
				canonicalHostName = InetAddress.getByName(hostName).getCanonicalHostName();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Servers and .Net monitors ignore the port when matching.
			if (monitorType.equalsIgnoreCase("Servers") || monitorType.equalsIgnoreCase(".Net")) {
				portApplicable = false;
			}

			// Maps input types to the names used in the stored list: Servers uses the os column,
			// Java-Runtime becomes JDK1.5, JMX-Applications becomes JMX1.2-MX4J-RMI, and an empty
			// type becomes Generic WMI. Only when none of these apply and no conf type name exists
			// is the REST-to-DB mapping used, falling back to the type itself on an exception.
			if (monitorType.equalsIgnoreCase("Servers")) {
				monitorType = monitorInfo.get("os");
			} else if (monitorType.equals("Java-Runtime")) {
				monitorType = "JDK1.5";
			} else if (monitorType.equals("JMX-Applications")) {
				monitorType = "JMX1.2-MX4J-RMI";
			} else if (monitorType.equals("")) {
				monitorType = "Generic WMI";
			} else if (tempMonType == null || tempMonType.trim().equals("")) {
				// Map the REST API monitor type to the type stored in DB
				try {
					tempMonType = Constants.getRestAPIVsMonTypeInDB(monitorType);
				} catch (Exception e) {
					e.printStackTrace();
					tempMonType = monitorType;
				}
			}

			// Checked after type resolution; no stored list means no match.
			if (allmonitorListFromDB == null) {
				return resourceId;
			}

			try {
				// Covers the special-cased types above, whose renamed monitorType becomes the
				// lookup key.
				if (tempMonType == null) {
					tempMonType = monitorType; // if configMonitorTypeName is null
				}

				ArrayList<HashMap<String, String>> monitorListFromDB = allmonitorListFromDB.get(tempMonType.toLowerCase()) != null? allmonitorListFromDB
						.get(tempMonType.toLowerCase())
						: null;

				if(monitorListFromDB == null) return resourceId;

				for (HashMap<String, String> dbMap : monitorListFromDB) {
					String hostNameFromDB = dbMap.get("HOSTNAME");
					String ipFromDB = dbMap.get("HOSTIP");
					String resourceName = dbMap.get("RESOURCENAME");
					// A non-numeric RESOURCEID throws into the outer catch and ends the search
					// with -1.
					int resId = Integer.parseInt(dbMap.get("RESOURCEID"));
					String portFromDB = dbMap.get("PORT");
					String canonicalHostFromDB = hostNameFromDB;
					try {
						canonicalHostFromDB = InetAddress.getByName(hostNameFromDB).getCanonicalHostName();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// URL monitors match when the resource name equals the row's URL address.
					if (monitorType.equals("UrlMonitor")) {
						if (resourceName.equals(urlAddress)) {
							resourceId = resId;
							break;
						}
					} else if (!ConfMonitorConfiguration.getInstance().isConfMonitor(tempMonType)
							&& (hostNameFromDB.equals(hostName) || ipFromDB.equals(hostName) || canonicalHostFromDB.equals(canonicalHostName))
							&& (!portApplicable || portFromDB.equals(null) || portFromDB.equals("null") || portFromDB.equals("-1") || port
									.equals(portFromDB))) {
						resourceId = resId;
						break;
					} else if (ConfMonitorConfiguration.getInstance().isConfMonitor(tempMonType)) {
						HashMap uniqueParamsVsRestAPIKey = ConfMonitorConfiguration.getInstance().getUniqueParamsVsRestAPIKey(tempMonType);
						boolean allParamsMatched = false;
						if (uniqueParamsVsRestAPIKey != null) {
							Iterator uniqueParams = uniqueParamsVsRestAPIKey.keySet().iterator();
							Properties credentialProps = null;
							if (monitorInfo.containsKey("credentialID") && !"-1".equals(monitorInfo.get("credentialID"))) {
								credentialProps = CredentialManagerUtil.getInstance().rowNameVsValue(Long.parseLong(monitorInfo.get("credentialID")));
							}
							while (uniqueParams.hasNext()) {
								allParamsMatched = false;
								// For QueryMonitor with a non-blank JDBC URL, that URL alone
								// decides the match, checked before any unique column is read.
								if (tempMonType.equals("QueryMonitor") && (monitorInfo.get("JDBC Url (Optional)") != null) && !monitorInfo.get("JDBC Url (Optional)").trim().equals("")) {
									String valueFromDB = dbMap.get("JDBC Url (Optional)") != null ? dbMap.get("JDBC Url (Optional)") : null;
									String valueFormCSV = monitorInfo.get("JDBC Url (Optional)") != null ? monitorInfo.get("JDBC Url (Optional)") : null;
									if(valueFromDB != null && valueFormCSV != null && valueFromDB.equals(valueFormCSV)){
										allParamsMatched = true;
									}
									break;
								}
								String colName = (String) uniqueParams.next();
								String restAPIKey = (String) uniqueParamsVsRestAPIKey.get(colName);

								String valueFromDB = dbMap.get(colName) != null ? dbMap.get(colName) : null;
								String valueFormCSV = monitorInfo.get(restAPIKey) != null ? monitorInfo.get(restAPIKey) : null;

								if ((credentialProps != null) && credentialProps.containsKey(colName)) {
									valueFormCSV = credentialProps.getProperty(colName);
								}

								if ((valueFromDB != null && valueFormCSV != null && valueFromDB.equals(valueFormCSV))
										|| (valueFromDB == null && valueFormCSV == null)
										|| (valueFromDB != null && valueFromDB.trim().equals("") && valueFormCSV == null)) {
									allParamsMatched = true;
								} else {
									break;
								}
							}
						}
						if (allParamsMatched) {
							resourceId = resId;
							break;
						}
					} else {
						continue;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return resourceId;
		}

		/**
		 * Walks every stored monitor of every type and returns a map holding only ResourceId for
		 * each one not matched by a CSV row, skipping monitors whose managed server index is 0.
		 */
		private ArrayList<HashMap<String, String>> compareAndGetRemoveMonitorList(ArrayList<HashMap<String, String>> monitorListFromCSV,
				HashMap<String, ArrayList<HashMap<String, String>>> allmonitorListFromDB) {
			AMLog.debug("DiscoveryThread::compareAndGetRemoveMonitorList()");
			ArrayList<HashMap<String, String>> toRet = new ArrayList<HashMap<String, String>>();
			if (allmonitorListFromDB == null) {
				return toRet;
			}
			for (Iterator monitorsListVsType = allmonitorListFromDB.keySet().iterator(); monitorsListVsType.hasNext();) {
				ArrayList monitorListFromDB = allmonitorListFromDB.get((String) monitorsListVsType.next());
				for (int i = 0; i < monitorListFromDB.size(); i++) {
					boolean isMatched = false;
					HashMap<String, String> mapDB = (HashMap<String, String>) monitorListFromDB.get(i);
					String resourceId = mapDB.get("RESOURCEID");
					int masId = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(resourceId));

					AMLog.debug("DiscoveryThread::compareAndGetRemoveMonitorList() Resource ID obtained from DB:" + resourceId);
					if (masId == 0) {
						// If it is monitor added for Admin Server DONT REMOVE
						// THE MONITOR
						continue;
					}
					for (int j = 0; j < monitorListFromCSV.size(); j++) {
						HashMap<String, String> map = monitorListFromCSV.get(j);
						String tmpResId = map.get("ResourceId");
						AMLog.debug("DiscoveryThread::compareAndGetRemoveMonitorList() map:" + map + "\ttmpRedId=" + (tmpResId));
						// A row without ResourceId counts as a match for every stored monitor.
						if (tmpResId == null || resourceId.equals(tmpResId)) {
							isMatched = true;
							break;
						}
					}
					if (!isMatched) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("ResourceId", resourceId);
						toRet.add(map);
					}
				}
			}
			return toRet;
		}

		/**
		 * Passes each row as parsed to the handler; a failing row is logged and the next row still
		 * runs, and an empty list sends nothing.
		 */
		private void manageUnmanageMonitors(ArrayList<HashMap<String, String>> monitorListFromCSV) {
			AMLog.debug("DiscoveryThread::manageUnmanageMonitors() monitorListFromCSV:" + monitorListFromCSV);
			if (monitorListFromCSV == null || monitorListFromCSV.size() == 0) {
				AMLog.debug("DiscoveryThread::manageUnmanageMonitors() Cannot manage/unmanage as the monitor list obtained csv is empty");
				return;
			}
			int monitorListSize = monitorListFromCSV.size();
			for (int i = 0; i < monitorListSize; i++) {
				HashMap<String, String> monitorInfo = monitorListFromCSV.get(i);
				try {
					handler.manageUnmanageMonitor(monitorInfo);
				} catch (Exception e) {
					AMLog.debug("DiscoveryThread::manageUnmanageMonitors() Error while manage/unmanaging the monitor with info :" + monitorInfo, e);
				}
			}
		}
	}
}
