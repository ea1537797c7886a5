/*
 * Purges data older than the RAW retention window from two places: dated trace folders under
 * TRACE_HOME and database partition tables. dropTraces gathers dated subfolders from each instance
 * folder, calls dropTracesInfoFromDB once, then deletes the folders. dropDataTables looks up
 * expired partition tables, drops their data, then removes their partition entries.
 */
package com.calvodex.apminsight.apm.datamgmt;

import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.FileUtil;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.datamgmt.DataManagementPolicy;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.APMInsightConstants;
import com.calvodex.apminsight.server.datamgmt.AbstractDataManager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

public class APMInsightDataManager extends AbstractDataManager{
    public APMInsightDataManager(DataManagementPolicy dmPolicy) {
		super(dmPolicy);
	}

	public void dropTraces() {
		long retentionTimeMillis=getDataManagementPolicy().getRetentionFor(DataType.RAW);
		// Cutoff is now minus retention; with 7 days (604800000 ms) retention, a folder whose
		// parsed date is earlier than that instant is selected.
		long deleteBeforeMillis = System.currentTimeMillis() - retentionTimeMillis;
		File traceDir = new File(TRACE_HOME);
		File[] instanceFoldersToDelete =traceDir.listFiles();
		// listFiles yields null when TRACE_HOME is missing or not a directory, so there is nothing
		// to purge.
		if (instanceFoldersToDelete == null) {
			return;
		}
		List<File> dateDirsToDelete = new LinkedList<File>();
		for (File instanceDir : instanceFoldersToDelete) {
			if (instanceDir.isDirectory()) {
				File[] dateDirectoriesToDelete = instanceDir.listFiles(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						try {
							Date dateDir = APMInsightConstants.TRACE_DIR_FMT.parse(name);
							return dateDir.getTime() < deleteBeforeMillis;
						} catch (Exception ex) {
							// A folder name that TRACE_DIR_FMT cannot parse aborts the whole scan
							// rather than being skipped.
							throw new RuntimeException(ex);
						}
					}
				});
				if (dateDirectoriesToDelete != null) {
					dateDirsToDelete.addAll(Arrays.asList(dateDirectoriesToDelete));
				}
			}
		}
		// The database step runs once, only when at least one folder qualifies, and before any
		// folder is deleted.
		if (dateDirsToDelete.size() > 0) {
			dropTracesInfoFromDB();
			for (File dateDirToDelete : dateDirsToDelete) {
				try {
					FileUtil.getInstance().deleteDirectory(dateDirToDelete);
				} catch (Exception ex) {
					APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to drop dfs entries for traces of date :: " + dateDirToDelete, ex);	//No I18N
				}
			}
		}
	}

	public void dropDataTables() {
		String[] tablesToPurge = getTablesToPurge();
		// An empty result skips both the data drop and the metadata delete.
		if(tablesToPurge != null && tablesToPurge.length > 0) {
			dropData(tablesToPurge);
			dropTablesMetaData(tablesToPurge);
		}
	}

	private void dropTablesMetaData(String[] tablesToPurge) {
		try {
			String dropPartitionEntriesQuery = SQLQueryAPI.getSQLString("delete.partition.bytable", new Object[]{StringUtils.getAsCSV(tablesToPurge, true)});     //No i18N
			APMInsightLogger.getLogger().log(Level.INFO, "DATA CLEANUP delete partition table entries, query :: {0}", dropPartitionEntriesQuery);
			SQLQueryAPI.executeUpdate(dropPartitionEntriesQuery, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
		} catch (Exception e) {
			// Failures are logged and swallowed, so dropDataTables still returns normally after
			// dropData.
			APMInsightLogger.getLogger().log(Level.SEVERE , "DATA CLEANUP Exception occured while purging tables");     //No I18N
			e.printStackTrace();
		}

	}

	private String[] getTablesToPurge() {
		String tableNames[] = new String[0];
		try {
			long endTimeToPurge = System.currentTimeMillis() - getDataManagementPolicy().getRetentionFor(DataType.RAW);
			Object[] queryParams = {endTimeToPurge};
			String query =  SQLQueryAPI.getSQLString("get.old.partitions",queryParams);	//No I18N
			// Reads the first column of each row as a table name through the raw data adapter,
			// while the metadata delete uses the default adapter.
			List<String> tableNamesList = (List<String>) SQLQueryAPI.getResultAsListFromColumn(query, 1, null, String.class,SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
			APMInsightLogger.getLogger().log(Level.INFO, "DATA CLEANUP tables to purge :: {0}", tableNamesList);
			tableNames = tableNamesList.toArray(new String[tableNamesList.size()]);
			return tableNames;
		} catch (Exception ex) {
			// Any lookup failure propagates, so dropDataTables drops nothing.
			throw new RuntimeException(ex);
		}
	}
}
