/*
 * Reads an Azure VM's guest-diagnostics performance rows from Azure Table storage and turns them
 * into maps of counter values. The class is also the table entity: TableQuery builds one instance
 * per row and fills it through the getter/setter pairs, for the Windows counter table and for the
 * Linux CPU, memory and disk tables. getStorageAccountForVM returns the name and first key of the
 * diagnostics storage account named in the VM's extension settings. getPerformanceMetrics takes
 * ready CloudTable handles and queries the partition-key range that covers the last logging-delay
 * minutes for this VM.
 */
package com.me.apm.microsoftazure.virtualmachine.Utility;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import com.microsoft.azure.PagedList;
import com.microsoft.azure.management.Azure;
import com.microsoft.azure.management.compute.VirtualMachine;
import com.microsoft.azure.management.compute.VirtualMachineExtension;
import com.microsoft.azure.management.storage.StorageAccount;
import com.microsoft.azure.management.storage.StorageAccountKey;
import com.microsoft.azure.storage.table.CloudTable;
import com.microsoft.azure.storage.table.TableQuery;
import com.microsoft.azure.storage.table.TableServiceEntity;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Row type for the diagnostics tables, and also the holder of the two static collection helpers.
 * The table library reads and writes each property through a matching public get/set pair, so the
 * method names here decide which stored column each field is filled from.
 */
public class AzureVMPerfMetricsUtil extends TableServiceEntity{

	long eventtickcount;
	String deploymentid;
	String role;
	String roleinstance;
	String countername;
	Double countervalue;
	/**
	 * Separate from the inherited partitionKey field; the overridden getPartitionKey and
	 * setPartitionKey below work on this one.
	 */
	String partitionkey;
	String host;
	int percentiowaittime;
	int percentidletime;
	int percentprocessortime;
	long availablememory;
	int percentavailablememory;
	int percentusedswap;
	long usedmemory;
	Double averagereadtime;
	Double averagewritetime;
	long writebytespersecond;
	long readbytespersecond;
	Date timestamp;

	/**
	 * No-argument constructor, so the query can create an instance for each returned row before
	 * filling its properties.
	 */
	public AzureVMPerfMetricsUtil(){}


	/**
	 * Sets both the inherited partitionKey and this class's partitionkey, so the base fields and
	 * the overridden getter agree from the start.
	 */
	public AzureVMPerfMetricsUtil(String partKey, String rowKey) {

		this.partitionKey = partKey;
		this.partitionkey = partKey;
		this.rowKey = rowKey;
	}

	public long geteventtickcount() {
		return this.eventtickcount;
	}

	public void seteventtickcount(long eventtickcount) {
		this.eventtickcount = eventtickcount;
	}


	public String getdeploymentid() {
		return this.deploymentid;
	}

	public void setdeploymentid(String deploymentid) {
		this.deploymentid = deploymentid;
	}


	public String getRole() {
		return this.role;
	}

	public void setRole(String role) {
		this.role = role;
	}


	public String getRoleInstance() {
		return this.roleinstance;
	}

	public void setRoleInstance(String roleinstance) {
		this.roleinstance = roleinstance;
	}

	public String getCounterName() {
		return this.countername;
	}

	public void setCounterName(String countername) {
		this.countername = countername;
	}


	public Double getCounterValue() {
		return this.countervalue;
	}

	public void setCounterValue(Double countervalue) {
		this.countervalue = countervalue;
	}


	/**
	 * Overrides the base getter and returns the lowercase field; the Linux key-prefix lookup in
	 * getPerformanceMetrics reads the key through this.
	 */
	public String getPartitionKey() {
		return this.partitionkey;
	}

	public void setPartitionKey(String partitionkey) {
		this.partitionkey = partitionkey;
	}


	/**
	 * The upper-case name pairs this property with a column called TIMESTAMP, which is separate
	 * from the inherited system timestamp.
	 */
	public Date getTIMESTAMP() {
		return this.timestamp;
	}

	public void setTIMESTAMP(Date timestamp) {
		this.timestamp = timestamp;
	}

	public String getHost() {
		return this.host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPercentIOWaitTime() {
		return this.percentiowaittime;
	}

	public void setPercentIOWaitTime(int percentiowaittime) {
		this.percentiowaittime = percentiowaittime;
	}

	public int getPercentIdleTime() {
		return this.percentidletime;
	}

	public void setPercentIdleTime(int percentidletime) {
		this.percentidletime = percentidletime;
	}

	public int getPercentProcessorTime() {
		return this.percentprocessortime;
	}

	public void setPercentProcessorTime(int percentprocessortime) {
		this.percentprocessortime = percentprocessortime;
	}
	public long getAvailableMemory() {
		return this.availablememory;
	}

	public void setAvailableMemory(long availablememory) {
		this.availablememory = availablememory;
	}

	public int getPercentAvailableMemory() {
		return this.percentavailablememory;
	}

	public void setPercentAvailableMemory(int percentavailablememory) {
		this.percentavailablememory = percentavailablememory;
	}
	public int getPercentUsedSwap() {
		return this.percentusedswap;
	}

	public void setPercentUsedSwap(int percentusedswap) { 
		this.percentusedswap = percentusedswap;
	}
	public long getUsedMemory() {
		return this.usedmemory;
	}

	public void setUsedMemory(long usedmemory) {
		this.usedmemory = usedmemory;
	}

	public Double getAverageReadTime() {
		return this.averagereadtime;
	}

	public void setAverageReadTime(Double averagereadtime) {
		this.averagereadtime = averagereadtime;
	}

	public Double getAverageWriteTime() {
		return this.averagewritetime;
	}

	public void setAverageWriteTime(Double averagewritetime) {
		this.averagewritetime = averagewritetime;
	}

	public long getReadBytesPerSecond() {
		return this.writebytespersecond;
	}

	public void setReadBytesPerSecond(long writebytespersecond) {
		this.writebytespersecond = writebytespersecond;
	}
	public long getWriteBytesPerSecond() {
		return this.readbytespersecond;
	}

	public void setWriteBytesPerSecond(long readbytespersecond) {
		this.readbytespersecond = readbytespersecond;
	}

	/**
	 * Finds the diagnostics storage account for the VM and returns Properties with
	 * "StorageAccount" and "StorageKey1". Any failure is logged and the Properties filled so far
	 * are returned, which may be empty or hold only the account name.
	 */
	public static Properties getStorageAccountForVM(VirtualMachine vmtest,Azure azure, Properties p,VirtualMachineExtension diagnosticsExtension){

		int i=0;
		String storageAccName=null,storageAccId = null;
		Properties prop = new Properties();
		try{
			Map<String, Object> publicSettings = diagnosticsExtension.publicSettings();
			// Account name as set in the diagnostics extension's public settings; if that key is
			// absent the equals call below throws and the method returns an empty result.
			String agentStorageAccount = (String)publicSettings.get("StorageAccount");

			PagedList<com.microsoft.azure.management.storage.StorageAccount> dupstorageList = azure.storageAccounts().list();
			// Scans every storage account visible to the Azure client and keeps the id of the one
			// whose name matches; if several match, the last one wins.
			for(com.microsoft.azure.management.storage.StorageAccount stList:dupstorageList){

				storageAccName= stList.name();
				if(agentStorageAccount.equals(storageAccName)){
					storageAccId =stList.id();
				}

			}

			prop.setProperty("StorageAccount", agentStorageAccount);
			vmtest.resourceGroupName();
			//Retrieving the keys for already created Storage Accounts


			String strkey = null; 
			// Loads the matched account again by id so its access keys can be listed; if no name
			// matched, the id is still null here.
			com.microsoft.azure.management.storage.StorageAccount storageAcc = azure.storageAccounts().getById(storageAccId);
			List<StorageAccountKey> storageAccKey = storageAcc.getKeys();
			for (StorageAccountKey accKey : storageAccKey) {
				// Only the first key in the returned list (i == 0) is stored; the counter skips
				// the rest.
				if(i==0){
					prop.setProperty("StorageKey1", accKey.value());
					strkey = accKey.value();}

				i++;
			}

		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AzureVMPerfMetricsUtil.java : getStorageAccountForVM : Exception in getting diagnostics storageAccount details for VM : "+vmtest.name() +"\nException : "+e.getMessage());
		}
		return prop;
	}

	/**
	 * Returns a Hashtable of metric values for the VM's last logging-delay window. Windows returns
	 * mapped counter names to Double values. Linux returns fixed "LINUX..." keys to Integer, Long
	 * or Double values taken from the three Linux tables. It returns null only if building the
	 * query or a step outside the inner catches throws.
	 */
	public static Hashtable getPerformanceMetrics(CloudTable cloudTable,CloudTable cloudTableLinuxCPU,CloudTable cloudTableLinuxMemory,CloudTable cloudTableLinuxDisk,VirtualMachine vmtest){

		String vmName = null;
		String currentpartitionTest = null;
		String partitionTest = null;
		String linuxPartition = null;

		// Used when the server setting is missing or not a number; the catches below leave this
		// value in place.
		int loggingDelay = 10;	//default value of logging delay;
		long ticksStart = 621355968000000000l;
		Date currentDate = new Date();
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.setTime(currentDate);
		long currentMs = cal.getTimeInMillis();
		// Converts epoch milliseconds to 100-nanosecond ticks on top of a fixed offset, so that
		// the value matches the tick-based partition keys. Each millisecond adds 10,000 ticks, so
		// one second adds 10,000,000.
		long currentMsTicks = ticksStart + (currentMs * 10000);

		//Current time
		String temp1 = Long.toString(currentMsTicks);

		try{
			// Window length in minutes, read from the server configuration.
			loggingDelay = Integer.parseInt(DBUtil.getServerConfigValue("am.azurevm.configureLoggingDelay"));
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}catch(Exception e1){
			e1.printStackTrace();
		}

		// Moves the calendar back by the delay; with the default of 10 minutes the start lies
		// 600,000 ms, or 6,000,000,000 ticks, before the end.
		cal.add(Calendar.MINUTE, -loggingDelay);
		Date fiveMinsBack = cal.getTime();
		long ms = fiveMinsBack.getTime();
		long msticks = ticksStart + (ms * 10000);

		String PARTITION_KEY ="PartitionKey";
		String ROLE_INSTANCE ="RoleInstance";
		String HOST ="Host";
		String TIMESTAMP ="TIMESTAMP";

		//Time one logging delay ago
		String temp = Long.toString(msticks);

		// Windows keys are "0" followed by the tick count, and rows are matched on RoleInstance,
		// which is the VM name with a leading underscore.
		if(("Windows").equals(vmtest.osType().toString())) {
			vmName = "_"+vmtest.name();

			currentpartitionTest = "0"+temp1;
			partitionTest = "0"+temp;

		}
		//LINUX
		else{
			vmName = vmtest.name();
			// Linux rows use a key prefix that the code does not compute, so it reads one from any
			// CPU row whose Host is this VM.
			String linuxFilter1 = TableQuery.generateFilterCondition(HOST, TableQuery.QueryComparisons.EQUAL, vmName);
			TableQuery<AzureVMPerfMetricsUtil> linuxGetRandom =
					TableQuery.from(com.me.apm.microsoftazure.virtualmachine.Utility.AzureVMPerfMetricsUtil.class).where(linuxFilter1);
			try{
				// Each row overwrites linuxPartition, so the key of the last row returned is the
				// one used.
				for (com.me.apm.microsoftazure.virtualmachine.Utility.AzureVMPerfMetricsUtil entity : cloudTableLinuxCPU.execute(linuxGetRandom)){
					//Collecting the randompartitonKey
					linuxPartition = entity.getPartitionKey();
				}
				//Fetching the date part from the random key
				String[] parts = linuxPartition.split("__");

				// Keeps the text before the first "__" and appends the tick count; for a key
				// "abc__xyz" and ticks T this gives "abc___0T".
				currentpartitionTest = parts[0]+"___0"+temp1;

				partitionTest = parts[0]+"___0"+temp;
			}//end try
			catch (Exception e){
				AMLog.debug("AzureVMPerfMetricsUtil.java : getPerformanceMetrics() : VM ID : "+vmtest.id()+"\n Error in getting Random partition key (Linux)! - Error message : "+e.getMessage());
				e.printStackTrace();
			}
		}	//end else

		int limit = 0;
		Hashtable<String, Double> hm = new Hashtable<String, Double>();
		Hashtable hmLinux = new Hashtable();
		AzureResourcesConstants cons = new AzureResourcesConstants();
		// Translates Windows counter names into the keys used in the returned map.
		Hashtable<String,String> map = cons.mapping();

		try {

			// The range filter relies on the keys comparing as strings, which works here because
			// both bounds share the same prefix and tick-count length.
			String partitionFilter1 = TableQuery.generateFilterCondition(PARTITION_KEY, TableQuery.QueryComparisons.GREATER_THAN_OR_EQUAL, partitionTest);
			String partitionFilter2 = TableQuery.generateFilterCondition(PARTITION_KEY, TableQuery.QueryComparisons.LESS_THAN_OR_EQUAL, currentpartitionTest);
			//RoleInstance for Windows & Host for Linux
			String vmFilter;
			// The OS check repeats here so that the same combined filter can serve all four
			// tables.
			if(("Windows").equals(vmtest.osType().toString())){
				vmFilter = TableQuery.generateFilterCondition(ROLE_INSTANCE, TableQuery.QueryComparisons.EQUAL,vmName);
			}
			else{
				vmFilter = TableQuery.generateFilterCondition(HOST, TableQuery.QueryComparisons.EQUAL,vmName);
			}

			//Combining the filters
			String combinedFilter1 = TableQuery.combineFilters(partitionFilter1, TableQuery.Operators.AND, partitionFilter2);
			String combinedFilter2 = TableQuery.combineFilters(combinedFilter1, TableQuery.Operators.AND, vmFilter);
			TableQuery<AzureVMPerfMetricsUtil> partitionQuery =
					TableQuery.from(AzureVMPerfMetricsUtil.class).where(combinedFilter2);

			AMLog.info("AzureVM : VM ID : "+vmtest.id()+" : Azure Storage Query used for datacollection : "+combinedFilter2);
			//////////// WINDOWS//////////////////////////////////////////////////////////////////////////////
			if(("Windows").equals(vmtest.osType().toString())){
				//Query to the table
				try{

				// Rows for the whole window come back. A counter repeated across rows is
				// overwritten in hm, so the last value read for each mapped name is kept.
				for (com.me.apm.microsoftazure.virtualmachine.Utility.AzureVMPerfMetricsUtil entity : cloudTable.execute(partitionQuery))
				{
					// Reads at most 90 rows; once limit reaches 90 the loop stops, so later rows
					// in the window are never seen.
					if(limit >= 90)
						break;

					if(limit<90) {
						String counterName = entity.getCounterName();
						Double counterValue = entity.getCounterValue();
						try{
							// Hashtable rejects a null key, so a counter name with no mapping
							// throws here; the inner catch logs that row and moves on to the next.
							if(counterName != null && counterValue !=null)
								hm.put(map.get(counterName),counterValue);

						}catch(Exception e){
							AMLog.debug("AzureVMPerfMetricsUtil.java : getPerformanceMetrics() : VM ID : "+vmtest.id()+"\n Error in CounterName:"+counterName+"\nCounterValue:"+counterValue);
							e.printStackTrace();
						}

					}
					limit ++;
				}
				}catch(Exception e){
					AMLog.debug("AzureVMPerfMetricsUtil.java : getPerformanceMetrics() : VM ID : "+vmtest.id()+"\n Error in getting Windows counters ! - Error message : "+e.getMessage());
					e.printStackTrace();
				}

				// An empty map is still returned, not null; the log suggests a longer logging
				// delay because the window may hold no rows yet.
				if(hm == null || hm.isEmpty()){
					AMLog.debug("AzureVMPerfMetricsUtil : Unable to fetch performance metrics for the given logging delay for VM(Windows) : "+vmtest.id()+"\nThe user has to increase the logging delay under 'Optimize data collection' section. Current delay : "+loggingDelay+" minutes");
				}
				// Windows returns here, so the Linux branch below never runs for it.
				return hm;
			}else{//LINUX
				//CPU
				try{
					// Each CPU, memory and disk row overwrites the same keys, so each key ends up
					// holding the last row's value. A failure in one table's loop is caught on its
					// own, so the other tables are still read.
					for (com.me.apm.microsoftazure.virtualmachine.Utility.AzureVMPerfMetricsUtil entity : cloudTableLinuxCPU.execute(partitionQuery))
					{

						hmLinux.put("LINUXPercentIOWaitTime", entity.getPercentIOWaitTime());
						hmLinux.put("LINUXPercentIdleTime", entity.getPercentIdleTime());
						hmLinux.put("LINUXPercentProcessorTime", entity.getPercentProcessorTime());	
					}
				}catch(Exception e){
					AMLog.debug("AzureVMPerfMetricsUtil.java : getPerformanceMetrics() : VM ID : "+vmtest.id()+"\nError in collecting CPU attributes :"+e.getMessage());
					e.printStackTrace();
				}

				//Memory
				try{
					// Memory values come from the memory table, queried with the same partition
					// range and Host filter as the CPU table.
					for (com.me.apm.microsoftazure.virtualmachine.Utility.AzureVMPerfMetricsUtil entity : cloudTableLinuxMemory.execute(partitionQuery))
					{

						hmLinux.put("LINUXAvailableMemory", entity.getAvailableMemory());
						hmLinux.put("LINUXPercentAvailableMemory", entity.getPercentAvailableMemory());
						hmLinux.put("LINUXPercentUsedSwap", entity.getPercentUsedSwap());	
						hmLinux.put("LINUXUsedMemory", entity.getUsedMemory());	
					}

				}catch(Exception e){
					AMLog.debug("AzureVMPerfMetricsUtil.java : getPerformanceMetrics() : VM ID : "+vmtest.id()+"\nError in collecting Memory attributes :"+e.getMessage());
					e.printStackTrace();
				}

				//LINUXDisk
				try{
					// Disk read and write values use the getters of the same names, so the keys
					// follow whatever those getters return.
					for (com.me.apm.microsoftazure.virtualmachine.Utility.AzureVMPerfMetricsUtil entity : cloudTableLinuxDisk.execute(partitionQuery))
					{

						hmLinux.put("LINUXAverageReadTime", entity.getAverageReadTime());
						hmLinux.put("LINUXAverageWriteTime", entity.getAverageWriteTime());
						hmLinux.put("LINUXReadBytesPerSecond", entity.getReadBytesPerSecond());	
						hmLinux.put("LINUXWriteBytesPerSecond", entity.getWriteBytesPerSecond());	
					}
				}catch(Exception e){
					AMLog.debug("AzureVMPerfMetricsUtil.java : getPerformanceMetrics() : VM ID : "+vmtest.id()+"\nError in collecting Disk attributes :"+e.getMessage());
					e.printStackTrace();
				}

				if(hmLinux == null || hmLinux.isEmpty()){
					AMLog.debug("AzureVMPerfMetricsUtil : Unable to fetch performance metrics for the given logging delay for VM(Linux) : "+vmtest.id()+"\nThe user has to increase the logging delay under 'Optimize data collection' section. Current delay : "+loggingDelay+" minutes");
				}
				// As with Windows, an empty map is returned here rather than null.
				return hmLinux;
			}

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AzureVMPerfMetricsUtil.java : getPerformanceMetrics() :  VM ID : "+vmtest.id()+"\nError in Performance Metrics.. Error Message : "+e.getMessage()+"\n");

		}
		// Reached only after the outer catch, so callers must handle a null result.
		return null;
	}
}
