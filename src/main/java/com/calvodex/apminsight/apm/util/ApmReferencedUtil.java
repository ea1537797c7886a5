/*
 * ApmReferencedUtil connects the APM Insight collector to the host application manager. It passes
 * user, resource, maintenance and parent-child calls to the host's utility classes, stores and
 * finds slow-transaction trace JSON files on disk, schedules hourly partition-table swapper tasks,
 * renders XHTML to PDF and opens agent installer files. Trace files are written under the
 * configured trace home, or under the default home if the instance directory can't be created.
 * Reads look at the configured location first and then the default one. Unmanaged nodes are cached
 * in a shared static map that is loaded on first use and replaced by updateUnManagedNodes.
 */
package com.calvodex.apminsight.apm.util;

import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.FileUtil;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.common.ExecutorsUtil;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.partition.PartitionParams;
import com.calvodex.apminsight.framework.partition.Partitioner;
import com.calvodex.apminsight.server.APMInsightConstants;
import com.calvodex.apminsight.server.db.DefaultPartitionHandler;
import com.calvodex.apminsight.server.db.DefaultPartitioner;
import com.calvodex.apminsight.server.util.InsightUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xhtmlrenderer.pdf.ITextRenderer;
import org.xml.sax.InputSource;

public class ApmReferencedUtil implements InsightUtil, APMInsightConstants {
	
	private static final String APMINSIGHT_DIR = "apminsight";
	
	/**
	 * Relative path built with the platform separator; the constructor creates it and
	 * convertHtmlToPDF writes default-named PDFs into it.
	 */
	private static final String APMINSIGHT_EXPORTS_DIR = APMINSIGHT_DIR + File.separator + "exports";
	
	/**
	 * Static, so the hourly raw-data swapper is scheduled at most once for all instances; later
	 * calls find it true and do nothing.
	 */
	private static boolean isSwapperTaskScheduled = false;
	
	private static boolean isUserPartitionSwapperTaskScheduled = false;
	
	/**
	 * Failures are logged, not thrown. A failure creating either the exports directory or
	 * TRACE_HOME falls through to creating DEFAULT_TRACE_HOME.
	 */
	public ApmReferencedUtil() {
		try {
			FileUtil.getInstance().createDirectory(APMINSIGHT_EXPORTS_DIR);
			FileUtil.getInstance().createDirectory(TRACE_HOME);
		} catch (Exception e) {
			APMInsightLogger.getLogger().log(Level.WARNING, "Exception while creating trace directory specified " + TRACE_HOME, e);
			APMInsightLogger.getLogger().log(Level.INFO, "Creating the default trace directory to store traces of slow transactions");
			try {
				FileUtil.getInstance().createDirectory(DEFAULT_TRACE_HOME);
			} catch (Exception e1) {
				APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while creating default trace directory specified " + DEFAULT_TRACE_HOME, e1);
			}
		}
	}
	
	public COLLECTORNAME getCollectorName() {
		return COLLECTORNAME.APM;
	}

	/**
	 * Null means not loaded yet; once loaded, keys come from the first column of the query result
	 * and are matched against resource ids.
	 */
	public static Map unManagedNodes = null;

	public boolean checkOperatorPermission(HttpServletRequest request) throws Exception {
		return UserUtil.checkOperatorPermission(request);
	}
	
	public Long[] getResourceIdsForTypes(String[] rTypes, String resourceIdsString) throws Exception {
		return DBUtil.getResourceIdForType(rTypes, resourceIdsString);
	}

	/**
	 * Loads the map on first use. If that load fails the map stays null and every node counts as
	 * managed (false).
	 */
	public boolean isUnManaged(Long resourceId) {
		if(unManagedNodes == null){
			updateUnManagedNodes();
		}
		return unManagedNodes != null && unManagedNodes.containsKey(resourceId);
	}

	/**
	 * On a query failure the earlier map, or null, is kept.
	 */
	public void updateUnManagedNodes() {
		String queryKey = "get.unmanaged.apminsight.nodes";
		try {
			String query = SQLQueryAPI.getSQLString(queryKey);
			unManagedNodes = SQLQueryAPI.getAsMapForColumnKey(query, 1, false,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
		} catch (Exception e) {
			APMInsightLogger.getClientLogger().log(Level.WARNING, "Unable to fetch un managed nodes", e);
		}
	}

	public boolean isUnderMaintenance(Long resourceId) {
		return DataCollectionControllerUtil.underMaintenance(resourceId.intValue());
	}

	/**
	 * The user id is the enterprise RANGE value, the same number getResourceIdRange and
	 * getActualUserId return.
	 */
	public long getUserId() {
		return getResourceIdRange();
	}

	public String getMappedApmInsightUserName() {
		return "APMINSIGHT";
	}

	public long getResourceIdRange() {
		return EnterpriseUtil.RANGE;
	}

	public void insertParentChildMapper(Long parentId, Long childId) {
		DBUtil.insertParentChildMapper(parentId.intValue(), childId.intValue());
	}

	/**
	 * Layout is prefix + instanceId / formatted date / traceInfoKey.json, so instance 5 and key 42
	 * give INS_TRACE_HOME_PREFIX5/<date dir>/42.json. Only the instance-directory step falls back
	 * to the default prefix; failures creating the date directory or writing the file propagate.
	 */
	@Override
	public void writeTraceDataIntoFile(long instanceId, long startTimeInMillis, long traceInfoKey, String traceAsJSON) throws Exception {
		//get trace instance directory from startTime and write the data to a file
		Date date = new Date(startTimeInMillis);
		String instanceDirName = INS_TRACE_HOME_PREFIX + instanceId;
		try {
			FileUtil.getInstance().createDirectory(instanceDirName);
		} catch (Exception e) {
			APMInsightLogger.getLogger().log(Level.WARNING, "Unable to use user specifed directory, Using default trace directory" + e);
			instanceDirName = DEFAULT_INS_TRACE_HOME_PREFIX + instanceId;
		}
		
		String dateDirName = instanceDirName + File.separatorChar + TRACE_DIR_FMT.format(date);
		FileUtil.getInstance().createDirectory(dateDirName);
		String traceFileName = dateDirName + File.separatorChar + traceInfoKey + ".json";
		FileUtil.getInstance().writeCharacterFile(traceFileName, traceAsJSON);
	}
	
	/**
	 * Finds the file with the same layout the writer uses; read errors propagate to the caller.
	 */
	public String getStoredTraceInfo(long snapshotTime, long traceInfo, long instanceId) throws IOException {
		String traceFileName = getTraceInfoLocation(snapshotTime, traceInfo, instanceId);
		APMInsightLogger.getClientLogger().log(Level.FINE, "trace info file = "+traceFileName);
		return FileUtil.getInstance().readCharacterFile(traceFileName);
	}
	
	/**
	 * Returns false when no file exists at the resolved path. The boolean from delete() is
	 * ignored, so true means a delete was attempted.
	 */
	public boolean deleteStoredTraceInfo(long snapshotTime, long traceInfo, long instanceId) {
		
		String traceFileName = getTraceInfoLocation(snapshotTime, traceInfo, instanceId);
		File traceInfoFile = new File(traceFileName);
		
		try {
			if(!traceInfoFile.exists()) {
				return false;
			}
			APMInsightLogger.getClientLogger().log(Level.INFO, "Deleting trace info file = "+traceFileName);
			traceInfoFile.delete();
			return true;
		}catch(Exception e) {
			APMInsightLogger.getClientLogger().log(Level.WARNING, "Unable to delete trace info file = "+traceFileName);
		}
		return false;
	}

	/**
	 * Tries the configured prefix first. If the file is missing there, or the existence check
	 * throws, the default-prefix path is returned without checking it exists. That matches the
	 * fallback in writeTraceDataIntoFile.
	 */
	private String getTraceInfoLocation(long snapshotTime, long traceInfo, long instanceId) {
		Date date = new Date(snapshotTime);
		String traceFilePathPrefix = APMInsightConstants.INS_TRACE_HOME_PREFIX;
		String traceFilePath = instanceId + "" + File.separatorChar + APMInsightConstants.TRACE_DIR_FMT.format(date) + File.separatorChar + traceInfo+".json";
		File traceFile = new File(traceFilePathPrefix + traceFilePath);
		try {
			if (!traceFile.exists()) {
				APMInsightLogger.getLogger().log(Level.WARNING, "User specified trace directory is not accesible, searching in default trace directory");
				traceFilePathPrefix = APMInsightConstants.DEFAULT_INS_TRACE_HOME_PREFIX;
			}
		} catch (Exception e) {
			traceFilePathPrefix = APMInsightConstants.DEFAULT_INS_TRACE_HOME_PREFIX;
		}
		return traceFilePathPrefix + traceFilePath;
	}
	
	/**
	 * Runs right away, then every 60*60*1000 = 3,600,000 ms (one hour), on the shared
	 * single-thread scheduled executor.
	 */
	@Override
	public void schedulePartitionTablesSwapperTask() {
		if(!isSwapperTaskScheduled) {
			ExecutorsUtil.getSingleThreadScheduledExecutor().scheduleAtFixedRate(DefaultPartitionHandler.getRawDataTablesSwapperTask(), 0l, 60*60*1000, TimeUnit.MILLISECONDS);
			isSwapperTaskScheduled = true;
		}
		
	}

	/**
	 * Same hourly schedule as the raw-data swapper, with its own flag, for the common-data-table
	 * swapper.
	 */
	@Override
	public void scheduleUserPartitionTablesSwapperTask() {
		if(!isUserPartitionSwapperTaskScheduled) {
			ExecutorsUtil.getSingleThreadScheduledExecutor().scheduleAtFixedRate(DefaultPartitionHandler.getCommonDataTablesSwapperTask(), 0l, 60*60*1000, TimeUnit.MILLISECONDS);
			isUserPartitionSwapperTaskScheduled = true;
		}
	}

	@Override
	public Partitioner getPartitioner(PartitionParams pParams) {
		return new DefaultPartitioner(pParams);
	}

	@Override
	public String getUserApiKey(String userName) {
		return null;
	}

	/**
	 * Parses the decimal key, so "42" gives 42; getMappedKeyForInstanceId turns 42 back into "42".
	 */
	@Override
	public Long getInstanceIdFromMappedKey(String instanceIdKey) {
		return StringUtils.getAsLong(instanceIdKey);
	}

	@Override
	public String getMappedKeyForInstanceId(Long instanceId) {
		return instanceId.toString();
	}

	/**
	 * A missing or non-numeric config value makes parseInt throw; the stack trace is printed and
	 * the default of 10 is used.
	 */
	@Override
	public int getRawDataRetentionPeriod() {
		try {
			return Integer.parseInt(DBUtil.getServerConfigValue("am.apminsight.data.retention")); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 10; // default retention period
	}
	
	@Override
	public Long getActualUserId() {
		return getUserId();
	}
	
	/**
	 * AIM_ROOT and the directory name are joined with no separator between them.
	 */
	@Override
	public String getAPMInsightHome(){
		return NmsUtil.AIM_ROOT + APMINSIGHT_DIR;
	}
	
	/**
	 * The content is parsed as XML, so it must be well-formed XHTML. With no filename, it writes
	 * APMInsight_<current millis>.pdf under the exports directory and returns the path used.
	 */
	@Override
	public String convertHtmlToPDF(String content, String filename) throws Exception {
		
		if(StringUtils.isEmptyString(filename)) {
			filename = APMINSIGHT_EXPORTS_DIR + File.separator + "APMInsight_" + System.currentTimeMillis() + ".pdf";
		}
		
		OutputStream os = null;
		ByteArrayInputStream bais = null;
		try {
			byte[] bytes = content.getBytes("UTF-8");
			
			// external entities are not resolved while parsing the content
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External entities, XInclude and entity expansion are turned off, so parsing the
			// content doesn't pull in outside resources.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			ITextRenderer renderer = new ITextRenderer();
			synchronized(renderer) { 
				bais = new ByteArrayInputStream(bytes);
			    InputSource is = new InputSource(bais);
				Document doc = builder.parse(is);
				renderer.setDocument(doc, null);
				// The output file is opened only after parsing succeeds, so malformed content
				// leaves no PDF file.
				os = new FileOutputStream(filename);
				renderer.layout();
				renderer.createPDF(os);
			}
				
		} finally {
			// Both streams are closed even when parsing or rendering throws.
			if(os != null)
				os.close();
			
			if(bais != null)
				bais.close();
		}
		
		return filename;
	}
	
	/**
	 * "Java" is matched in any case and opens the zip; "x86" or "x64" must match exactly and open
	 * the msi. Any other type opens the bare resources directory, which throws, so null is
	 * returned, as it is for a null type or a missing file.
	 */
	@Override
	public InputStream getNewAgentInputStream(long agentIdLong, String agentType){
		try{
			StringBuilder newAgentInfo=new StringBuilder("resources"+ File.separator);
			if(agentType.equalsIgnoreCase("Java")){
				 newAgentInfo.append("apminsight-javaagent.zip");
			}
			else if(agentType.equals("x86") || agentType.equals("x64")){
				 newAgentInfo.append("apminsight-dotnetagent.msi");
			}
			return new FileInputStream(newAgentInfo.toString());
		}
		catch(Exception ex){
			APMInsightLogger.getLogger().log(Level.WARNING, "Exception occured while getting new agent info.", ex);
			return null;
		}
	}
}
