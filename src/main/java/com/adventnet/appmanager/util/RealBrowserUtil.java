/*
 * Manages script-driven browser monitors. Scripts are stored encrypted on disk, and their folder
 * and file names are kept in database tables. Before playback, begin_step lines are rewritten with
 * generated ids or mapped URLs. Uploaded screenshot zips are unpacked, agent error codes become
 * localized messages, and running agents are listed as JSON. Static maps hold state shared across
 * calls: one-shot script results, per-script playback settings, and the playback flag.
 * setScriptPropsCache must run for a script before getTestPlayBackProperties reads it; otherwise
 * the settings lookup is null and reading thinkTime throws NullPointerException.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RealBrowserUtil {
	private static final String FILE_EXTENSION = "py";
	private static final String TEST_SCRIPT_LOCATION = "." + File.separator + "projects" + File.separator + "webscripts" + File.separator + "test";
	private static final String SCRIPT_LOCATION = "." + File.separator + "projects" + File.separator + "webscripts";
	private static final String SCREENSHOTS_LOCATION = "." + File.separator + "projects" + File.separator + "webscripts" + File.separator + "ScreenShots";
	/**
	 * One-shot results keyed by script id. Reading an entry through getScriptResult also removes
	 * it.
	 */
	private static Properties scriptResult = new Properties();
	private static boolean isTestPlayBackAvailable;
	/**
	 * As a regex, the star applies only to the final "p", and callers use find(). So any line
	 * containing "begin_ste" anywhere counts as a step line, whatever text comes before it.
	 */
	private static final String PATTERN = "begin_step*";
	/**
	 * Maps a script name to its playback settings (thinkTime, pageLoadTime, acceptUntrustedCert),
	 * which getTestPlayBackProperties copies into its result.
	 */
	private static HashMap<String,Properties> scriptCache = new HashMap<String, Properties>();
	private static HashMap<String,Properties> stepMap = new HashMap<String, Properties>();

	public RealBrowserUtil() {
	}
	
	/**
	 * Returns null if nothing was stored. A second call for the same id also returns null, because
	 * the first call removed the entry.
	 */
	public static String getScriptResult(String scriptId) {
		return (String) scriptResult.remove(scriptId);
	}
	
	/**
	 * A result that was never read is overwritten by the next result for the same id.
	 */
	public static void setScriptResult(String scriptId, String result) {
		scriptResult.setProperty(scriptId, result);
	}

	/**
	 * To return the RealBrowser app script file extension.
	 * @return
	 */
	public static String getFileExtension() {
		return FILE_EXTENSION;
	}
	
	/**
	 * To insert or update in AM_SeleniumTestScriptData table
	 * @param props
	 * @throws SQLException
	 */
	public void updateTestScriptTable(Properties props) throws SQLException{
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_SeleniumTestScriptData values(?,?,?)");
			String scriptName = props.getProperty("scriptName");
			String status = props.getProperty("status");
			final String agentId = props.getProperty("agentId");
			ps.setString(1, scriptName);
			ps.setString(2, status);
				ps.setInt(3, Integer.parseInt(agentId));
			ps.executeUpdate();
		} catch (SQLException e) {
			String message = e.getMessage().toLowerCase();
			AMLog.debug("Exception Message : "+message);
			AMLog.debug("Exception Contains duplicate : "+message.contains("duplicate"));
			AMLog.debug("Exception Update Props : "+props);
			// Duplicate rows are detected only by the word "duplicate" in the lower-cased driver
			// message. The update then changes the status only, matched by script name, so the
			// stored agent id stays as it was. Any other SQL error is rethrown to the caller.
			if(message.contains("duplicate")){
				PreparedStatement ps1 = null;
				try {
					ps1 = AMConnectionPool.getConnection().prepareStatement("update AM_SeleniumTestScriptData set STATUS=? where SCRIPTNAME=?");
					String scriptName = props.getProperty("scriptName");
					String status = props.getProperty("status");
					ps1.setString(1, status);
					ps1.setString(2, scriptName);
					ps1.executeUpdate();
				} catch (SQLException e1) {
					// A failure of the fallback update is printed and not passed on, so the caller
					// sees a normal return.
					e1.printStackTrace();
				} finally {
					AMConnectionPool.closePreparedStatement(ps1);
				}
			}else{
				throw e;
			}
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	/**
	 * To return the real browser monitor test script location
	 * @return
	 */
	public static String getTestScriptLocation(){
		return TEST_SCRIPT_LOCATION;
	}
	
	public static boolean isTestPlayBackAvailable() {
		return isTestPlayBackAvailable;
	}
	
	public static void setTestPlayBackAvailable(boolean available) {
		isTestPlayBackAvailable = available;
	}
	
	
	/**
	 * to return the real browser monitor parent folder location
	 * @return
	 */
	public static String getScriptLocation(){
		return SCRIPT_LOCATION;
	}
	
	
	/**
	 * Splits the script on newlines and rebuilds it line by line. Each step line is replaced
	 * entirely by a fresh begin_step call, so its indentation and any trailing text are lost.
	 * Every output line ends with a newline, including the last. Example: the line
	 * begin_step("Login") becomes begin_step("10000000000000001","Login").
	 */
	public String marshallScript(String scriptName, String script) {
		StringBuffer toReturn = new StringBuffer();
		Pattern pattern = Pattern.compile(PATTERN);
		Properties stepProps = new Properties();
		String[] splitScript = script.split("\n");
		// Ids restart at this value on every call and grow by one for each step line, in file
		// order. The second step gets 10000000000000002.
		long stepId =  10000000000000001L;
		for(String line : splitScript){
			Matcher matcher = pattern.matcher(line);
			if(matcher.find()){
				toReturn.append(replaceStepWithId(line,stepId)).append("\n");
				stepId++;
			}else{
				toReturn.append(line).append("\n");
			}
		}
			if(!stepProps.isEmpty()){
			stepMap.put(scriptName, stepProps);
		}
		return toReturn.toString();
	}
	
	/**
	 * Takes the step name as the text between the first and the last double quote. For
	 * begin_step("Home","x") the name is Home","x. A line with fewer than two quotes makes
	 * substring throw StringIndexOutOfBoundsException.
	 */
	public String replaceStepWithId(String line,long stepId) {
		StringBuffer toReturn= new StringBuffer();
		String stepName = line.substring(line.indexOf("\"")+1, line.lastIndexOf("\""));
		AMLog.debug("Step Name : "+stepName);
		toReturn.append("begin_step").append("(").append("\"").append(stepId).append("\"").append(",").append("\"").append(stepName).append("\"").append(")");
		AMLog.debug("Modified Begin step : "+toReturn);
		return toReturn.toString();
	}
	/**
	 * To return the TestPlayBackProperties for a given scriptName
	 * @param scriptName
	 * @return
	 */
	public Properties getTestPlayBackProperties(String scriptName){
		AMLog.info("AgentUtil : getTestPlayBackProperties : scriptName : "+scriptName);
		Properties toReturn = new Properties();
		Properties props = RealBrowserUtil.getScriptPropsCache(scriptName);
		String script = FileEncryptUtil.decryptFile(getTestScriptLocation() + File.separator + scriptName);
		script = new RealBrowserUtil().marshallScript(scriptName, script);
		AMLog.info("Modified script : "+script);
		toReturn.setProperty("testPlay", "true");
		try {
			// UTF-8 is a charset every Java platform must support, so the catch below is not
			// reached in practice.
			toReturn.setProperty("script", URLEncoder.encode(script, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		toReturn.setProperty("ScriptName", scriptName);
		toReturn.setProperty("type", "RBM");
		// String.valueOf turns a missing setting into the text "null" instead of leaving the
		// property unset.
		toReturn.setProperty("thinkTime", String.valueOf(props.get("thinkTime")));
		toReturn.setProperty("pageLoadTime", String.valueOf(props.get("pageLoadTime")));
		toReturn.setProperty("acceptUntrustedCert", String.valueOf(props.get("acceptUntrustedCert")));
		// The resource id is just the current time in milliseconds. It does not come from any
		// monitor row.
		toReturn.setProperty("resourceid", System.currentTimeMillis()+"");
		return toReturn;
	}
	
	/**
	 * Cuts at the last dot, so "login.test.py" gives "login.test". A name without a dot is
	 * returned unchanged.
	 */
	public static String removeExtension(String scriptFileName) {
		int dot = scriptFileName.lastIndexOf(".");
		return dot < 0 ? scriptFileName : scriptFileName.substring(0, dot);
	}
	
	/**
	 * To return the testPlayBackProperties for the test Scripts which are in yet to check status 
	 * @param agentId
	 * @return
	 */
	public Properties getTestPlayBackData(String agentId) {
		// Agent ids are numeric; anything else must not reach the query
		if (agentId != null && !agentId.matches("-?\\d+")) {
			return null;
		}
		Properties toReturn = new Properties();
		ResultSet result = null;
		try {
			// The numeric check above keeps agentId to digits, so it is joined directly into the
			// SQL text. A null agentId passes that check and appears as 'null' in the query.
			String TestScriptData = "select * from AM_SeleniumTestScriptData where status='Yet to Check' and AGENTID IN ('-1','"+agentId+"')";
			result = AMConnectionPool.executeQueryStmt(TestScriptData);
			while(result.next()){
				try{
					String scriptName = result.getString("SCRIPTNAME");
					toReturn = getTestPlayBackProperties(scriptName);
					toReturn.setProperty("agentid",agentId);
					AMLog.info("Test PlayBack Properties :"+toReturn);
					Properties properties = new Properties();
					properties.setProperty("scriptName", scriptName);
					properties.setProperty("status", "initialized");
					properties.setProperty("agentId", agentId);
					// Moves the row from 'Yet to Check' to 'initialized', so the query above will
					// not hand the same script out again.
					updateTestScriptTable(properties);
					// Stops after the first row that succeeds. If a row throws, the error is
					// printed and the loop tries the next row.
					break;
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(result);
		}
		if (!toReturn.isEmpty()) {
			return toReturn;
		}
		return null;
	}
	
	/**
	 * Parses the XML and returns the first DC element whose mid attribute equals resourceId,
	 * serialized to text. Returns null when parsing fails or no element matches. resourceId must
	 * not be null, because equals is called on it.
	 */
	public String getNodeAsString(String xmlString, String resourceId) {
		try {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		// Do not resolve external entities
		dBuilder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		// The one-argument IOUtils.toInputStream encodes with the platform default charset.
		InputStream xmlStream = IOUtils.toInputStream(xmlString);
		Document doc = dBuilder.parse(xmlStream);
		doc.getDocumentElement().normalize();
		NodeList nodeList = doc.getElementsByTagName("DC");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE){
				Element element = (Element) node;
				String nodeResId = element.getAttribute("mid");
				if(resourceId.equals(nodeResId)){
					return getNodeAsString(node);
				}
			}
		}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	 /**
	  * Writes the node without an XML declaration and with indentation. If the transform fails,
	  * whatever reached the writer so far is returned, possibly an empty string.
	  */
	 private String getNodeAsString(Node node) {
		 StringWriter sw = new StringWriter();
		 try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(node), new StreamResult(sw));
		} catch (TransformerException te){
			AMLog.debug("nodeToString Transformer Exception");
		}
		return sw.toString();
	}
	
	/**
	 * Replaces each step line with begin_step("<step name>","<mapped URL>"), taking the name from
	 * the line's first quoted argument. Example: begin_step("Login") with Login mapped to /home
	 * becomes begin_step("Login","/home"). A name missing from the map writes the text "null" as
	 * the URL.
	 */
	public String appendURLMapperInStep(String script,HashMap<String,String> urlMapper) {
		StringBuffer toReturn = new StringBuffer();
		String[] lines = script.split("\n");
		String mappedURL;
		Pattern pattern = Pattern.compile(getMatchpattern());
		for(String line : lines){
			Matcher match = pattern.matcher(line);
			if(match.find()){
				String stepName = getArguments(line)[0];
				mappedURL = urlMapper.get(stepName);
				toReturn.append("begin_step").append("(").append("\"").append(stepName).append("\"").append(",").append("\"").append(mappedURL).append("\"").append(")");
			}else{
				toReturn.append(line);
			}
			
			toReturn.append("\n");
		}
		// The result is empty only when split yields no lines, for example a script made only of
		// newlines. In that case null is returned.
		if(toReturn.length()>0){
			return toReturn.toString();
		}
		return null;
	}
	
	public static String getMatchpattern(){
		return PATTERN;
	}
	
	/**
	 * Collects the first two double-quoted strings, with the quotes removed, using a lazy match.
	 * For begin_step("a","b") the result is ["a","b"]. A missing argument stays null, and a third
	 * quoted string overflows the two-slot array and throws ArrayIndexOutOfBoundsException.
	 */
	public String[] getArguments(String beginStep){
		String[] arguments = new String[2]; 
		String regex = "\".*?\"";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(beginStep);
		int i=0;
		while(m.find())
		{
		    arguments[i++] = beginStep.substring(m.start() + 1, m.end() - 1);
		}
		return arguments;
	}
	
	/**
	 * Looks up the stored script path, decrypts the file, and returns the text URL-encoded as
	 * UTF-8. Returns null when the decrypted text is null or empty.
	 */
	public String getSeleniumScript(String resourceid) throws FileNotFoundException, IOException{
		String toReturn="";
		String scriptLocation = getScriptPathForResource(resourceid);
		AMLog.info("Script File Path : "+scriptLocation);
		toReturn = FileEncryptUtil.decryptFile(scriptLocation);
		if(toReturn != null && toReturn.length()>0){
			return URLEncoder.encode(toReturn, "UTF-8");
		}
		return null;
	}
	
	
	/**
	 * Records where a monitor's script lives. Errors are printed and never reach the caller.
	 */
	public void insertInScriptTable(int resourceId , String fileLocation , String fileName){
		try {
			if(DBQueryUtil.isMssql()){
				try{
					// For MSSQL the values are embedded as N-prefixed Unicode literals, with
					// single quotes doubled so a quote inside a name stays part of the literal.
					// String.valueOf stores a null argument as the text "null".
					String query = "insert into AM_SeleniumScriptData (RESOURCEID,SCRIPTLOCATION,SCRIPTNAME) values("+resourceId+",N'"+String.valueOf(fileLocation).replace("'", "''")+"',N'"+String.valueOf(fileName).replace("'", "''")+"')";
					AMConnectionPool.executeUpdateStmt(query);
				}catch( Exception e ){
					e.printStackTrace();
				}
			}
			else{
				PreparedStatement ps = null;
				try {
					// Other databases bind the same three values as parameters instead.
					ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_SeleniumScriptData (RESOURCEID,SCRIPTLOCATION,SCRIPTNAME) values(?,?,?)");
					ps.setInt(1,resourceId);
					ps.setString(2,fileLocation);
					ps.setString(3,fileName);
					ps.executeUpdate();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						ps.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getScriptPathForResource(String resourceid){
		return getScriptPathForResource(resourceid, false);
	}
	
	/**
	 * Reads the first row for the resource and returns the folder alone, or the folder plus
	 * separator plus file name. Returns null when no row exists or when any exception occurs,
	 * including a non-numeric id failing parseInt.
	 */
	public static String getScriptPathForResource(String resourceid, boolean getFolder){
		PreparedStatement ps = null;
		ResultSet result = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select SCRIPTLOCATION,SCRIPTNAME from AM_SeleniumScriptData where RESOURCEID=?");
			ps.setInt(1,Integer.parseInt(resourceid));
			result = ps.executeQuery();
			if(result.next()){
				if(getFolder){
					return result.getString("SCRIPTLOCATION");
				}
				return result.getString("SCRIPTLOCATION")+File.separator+result.getString("SCRIPTNAME");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(result);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return null;
	}


	public static Properties getScriptPropsCache(String scriptId) {
		return  scriptCache.get(scriptId);
	}
	
	/**
	 * Replaces any settings already cached under the same script id.
	 */
	public static void setScriptPropsCache(String scriptId, Properties script) {
		scriptCache.put(scriptId, script);
	}
	
	public static boolean checkResourceAlreadyExist(String resourceName){
		if(DBUtil.getResourceIdForResourceName(resourceName)!=null)
			return true;
		return false;
	}
	
	
	/**
	 * Stores an uploaded screenshot archive sent as the raw request body. It writes
	 * <displayName>-dd_MM_yyyy_HH_mm_ss.zip under the screenshots folder and unpacks it into a
	 * folder with the same base name. It then records that folder name against the mid header's
	 * resource and deletes the zip.
	 */
	public void saveImageInDisk(HttpServletRequest request) throws IOException {
		String fileName = request.getHeader("fileName"); 
		String resourceId = request.getHeader("mid"); 
		String displayName = DBUtil.getDisplaynameforResourceID(resourceId);
		SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
		String file = SCREENSHOTS_LOCATION+File.separator+displayName+"-"+sdf.format(new Date())+".zip";
		File saveFile = new File(file); 
		InputStream is = request.getInputStream();
		FileOutputStream fos = null;
		try {
			if(!saveFile.exists()){
				saveFile.getParentFile().mkdirs();
				saveFile.createNewFile();
			}
			fos = new FileOutputStream(saveFile);
			byte[] buffer = new byte[4096];
			int bytesRead = -1;

			// Copies the body in 4 KB chunks until read returns -1 at end of stream.
			while ((bytesRead = is.read(buffer)) != -1) {
				fos.write(buffer, 0, bytesRead);
			}
			String dirPath = unzipFile(file);
			insertFileInfoInDB(resourceId, dirPath);
			// Reached only if unzipping and the database insert return normally. If an exception
			// is thrown earlier, the zip stays on disk.
			FileUtils.deleteQuietly(saveFile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if(is != null)
					is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String getScreenshotsLocation() {
		return SCREENSHOTS_LOCATION;
	}
	
	/**
	 * Inserts resource id, folder name and current time in milliseconds, bound by position, so
	 * they must match the table's column order. A non-numeric resourceId is caught and printed, so
	 * no row is written.
	 */
	private void insertFileInfoInDB(String resourceId, String dirPath) {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_SELENIUMIMAGEDATA values(?,?,?)");
			ps.setInt(1, Integer.parseInt(resourceId));
			ps.setString(2, dirPath);
			ps.setLong(3, System.currentTimeMillis());
			ps.execute();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			try {
				ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Extracts the zip into a folder named after the zip path without its extension, for example
	 * ScreenShots/Shop-x.zip into ScreenShots/Shop-x. Returns only that folder's name, not its
	 * path. The first failing entry ends extraction of the remaining entries, because the catch
	 * sits outside the loop.
	 */
	public String unzipFile(String file) throws IOException {
		ZipFile zipFile = null;
		AMLog.debug("file absoluteFilePath : "+file);
		File folder = new File(FilenameUtils.removeExtension(file));
		folder.mkdirs();
		try {
			zipFile = new ZipFile(file);
			Enumeration<?> files = zipFile.entries();
			while (files.hasMoreElements()) {
				ZipEntry ze = (ZipEntry) files.nextElement();
				String fileName = ze.getName();
				// The canonical folder path is passed so that unzipEntry's prefix checks compare
				// canonical path against canonical path.
				unzipEntry(zipFile, ze, folder.getCanonicalPath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(zipFile != null){
				zipFile.close();
			}
		}

		return folder.getName();

	}
	
	/**
	 * Directory entries go to createDir. A file entry is written only if its canonical path lies
	 * inside outputDir. An entry such as ../x.png resolves outside, so an exception is thrown and
	 * unzipFile stops.
	 */
	private void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir) throws Exception {

		if (entry.isDirectory()) {
			createDir(outputDir, new File(outputDir, entry.getName()));
			return;
		}

		File outputFile = new File(outputDir, entry.getName());
		String destFilePath = outputFile.getCanonicalPath();
		if (!destFilePath.startsWith(outputDir + File.separator)) {
			throw new Exception("Entry is outside of the target dir: " + outputFile.getAbsolutePath());
		}
		// Creates missing parent folders for entries whose folder had no separate directory entry
		// in the archive.
		if (!outputFile.getParentFile().exists()) {
			createDir(outputDir, outputFile.getParentFile());
		}

		AMLog.debug("Extracting: " + entry);
		BufferedInputStream is = new BufferedInputStream(zipfile.getInputStream(entry));
		BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(outputFile));
		try {
			IOUtils.copy(is, os);
		} finally {
			os.close();
			is.close();
		}
	}
	
	/**
	 * A directory resolving outside outputDir is printed and skipped without any error reaching
	 * the caller. mkdirs also returns false when the directory already exists, and that case
	 * throws RuntimeException as well.
	 */
	private void createDir(String outputDir, File dir) {
		//TO avoid directory traversal
		try {
			String destFilePath = dir.getCanonicalPath();
			if (!destFilePath.startsWith(outputDir + File.separator)) {
				throw new Exception("Entry is outside of the target dir: " + dir.getAbsolutePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		AMLog.debug("Creating dir " + dir.getName());
		if (!(dir.mkdirs())) {
			throw new RuntimeException("Can not create dir " + dir);
		}
	}
	
	//DC
	public String getMessageForErrorCode(Hashtable props){
		int errorCode = 0;
		ArrayList<String> errorList = new ArrayList<String>();
		String stepURL = (String) props.get("stepUrl");
		String assertTitle = (String) props.get("assert_title");
		String titleFound = (String) props.get("title_found");
		String elementDName = (String) props.get("dispName");
		String element = (String) props.get("element");
		String stepName = (String) props.get("stepName");
		String capturedURL = (String) props.get("capturedURL");
		String frameLocator = (String) props.get("frameLocator");
		String pageLoadTime = (String) props.get("pageLoadTime");
		String windowName = (String) props.get("windowName");
		try {
			errorCode = Integer.parseInt((String) props.get("error_code"));
			if(errorCode != 0){
				switch (errorCode) {
				case 5301:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.5301",new String[] {stepURL}));
					break;
				case 5306:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.5306",new String[] {stepURL}));
					break;
				case 5314:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.5314",new String[] {stepURL}));
					break;
				case 5315:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.5315"));
					break;
				case 5403:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.5403"));
					break;
				case 5404:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.5404",new String[] {stepURL}));
					break;
				case 5405:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.5405",new String[] {stepURL}));
					break;
				case 5406:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.5406"));
					break;
				case 5407:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.5407",new String[] {elementDName,element,stepName,capturedURL,stepURL}));
					break;
				case 5408:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.5408",new String[] {elementDName,element,stepName,stepURL}));
					break;
				case 5409:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.5409",new String[] {element,stepName,capturedURL,stepURL}));
					break;
				case 5410:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.5410",new String[] {element,stepName,stepURL}));
					break;
				case 5411:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.5411",new String[] {elementDName,element,stepName,capturedURL,stepURL}));
					break;
				case 5413:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.5413",new String[] {element,stepName,capturedURL,stepURL}));
					break;
				case 5414:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.5414",new String[] {element,stepName,stepURL}));
					break;
				case 9000:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.9000",new String[] {stepURL}));
					break;			
				case 9001:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.9001",new String[] {stepURL,assertTitle,titleFound}));
					break;
				case 9004:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.9004",new String[] {pageLoadTime,stepURL}));
					break;
				case 9005:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.9005",new String[] {element}));
					break;
				case 9006:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.9006",new String[] {element}));
					break;				
				case 9007:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.9007"));
					break;
				case 9008:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.9008",new String[] {element}));
					break;	
				case 9009:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.9009",new String[] {windowName}));
					break;
				case 9010:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.9010",new String[] {element}));
					break;	
				case 9011:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.9011"));
					break;
				case 90024:
					errorList.add(FormatUtil.getString("eum.dc.errorcode.90024",new String[] {frameLocator,stepName,stepURL}));
					break;
				default:
					break;
				}
			}

			StringBuffer errorMsg = new StringBuffer();
			// Records content-check results on the caller's table as a side effect. acc is checked
			// second, so its message replaces the ucc one when both keys are present.
			if(props.get("ucc") != null){
				String errorMsg1 = FormatUtil.getString("am.selenium.contentAvailable",new String[] {(String) props.get("uccStr")});
				props.put("script_availability", "1");
				props.put("script_message", errorMsg1);
			}
			if(props.get("acc") != null){
				String errorMsg1 = FormatUtil.getString("am.selenium.contentNotAvailable",new String[] {(String) props.get("accStr")});
				props.put("script_availability", "1");
				props.put("script_message", errorMsg1);
			}
			// Returns null when no message was collected, even if a content-check result was
			// recorded above.
			if(errorList.isEmpty()){
				return null;
			}
			for(int i=0;i<errorList.size();i++){
				String msg = errorList.get(i);
				errorMsg.append(i+1).append(".").append(msg).append("<br>");
			}
			return errorMsg.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Marks script health as "1" with the message only when an error message was produced.
	 * Otherwise the table keeps only the content-check entries added by getMessageForErrorCode.
	 */
	public void handleErrorCodesForSelenium(Hashtable props) {
		String errorMsg = getMessageForErrorCode(props);
			if(errorMsg != null){
				props.put("script_health", "1");
				props.put("script_health_message", errorMsg);
			}
	}

	/**
	 * Writes the new script encrypted to the resource's stored path, then notifies the resource
	 * and, for a parent, its child monitors. IOException is printed and not passed on.
	 */
	public static void modiFyRBMScript (String resourceId, String script)
	{
		String fileLocation = RealBrowserUtil.getScriptPathForResource(resourceId);
		try 
		{
			FileEncryptUtil.encryptFile(script, fileLocation);
			Vector<String> resIds = new Vector<String>();
			if(isEUMParent(resourceId, "RBM"))
			{
				Vector<String> parentId = new Vector<String>();
				parentId.add(resourceId);
				// The returned vector replaces the empty one, and the resource itself is appended
				// after its children.
				resIds = DBUtil.getChildMonitors(parentId);
			}
			resIds.add(resourceId);
			
			String baseId = DBUtil.getBaseId("RBM");
			String tableName = "AM_ARGS_"+baseId;
			// One timestamp is shared by every row updated in this call.
			String updatedTime = System.currentTimeMillis()+"";
		
			for(String resId :resIds)
			{	
				if(EnterpriseUtil.isAdminServer)
				{
					int resIdInt = Integer.parseInt(resId);
					// On the admin server only ids above 10000000 are queued as POST sync tasks
					// carrying the URL-encoded script. Lower ids get neither a sync task nor an
					// updatedTime change.
					if(resIdInt > 10000000){
					String encodedScript = URLEncoder.encode(script, "UTF-8");
					HashMap<String,String> reqParam = new HashMap<String,String>();
					reqParam.put("resourceid", resId);
					reqParam.put("script", encodedScript);
					int serverId = EnterpriseUtil.getManagedServerIndex(resIdInt);
					MASSyncUtil.addTasktoSync(reqParam,"/AppManager/xml/modifyRBMScript" , serverId+"", "POST", 9, 1);
					}
				}
				else
				{
					updateScriptProps(resId, updatedTime, tableName);
				}
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sets updatedTime on the resource's row. The column name is wrapped in the character
	 * DBQueryUtil supplies for this database. The table name is concatenated because JDBC cannot
	 * bind identifiers as parameters. A non-numeric id throws NumberFormatException, which is not
	 * caught.
	 */
	private static void updateScriptProps(String resourceId,
			String updatedTime, String tableName) {
		PreparedStatement ps1 = null;
			try
			{
				ps1 = AMConnectionPool.getConnection().prepareStatement("update "+tableName+" set "+DBQueryUtil.getSpecialCharToAppend()+"updatedTime"+DBQueryUtil.getSpecialCharToAppend()+"=? where RESOURCEID=?");
				ps1.setString(1, updatedTime);
				ps1.setInt(2, Integer.parseInt(resourceId));
				ps1.executeUpdate();

				}
			catch (SQLException se) 
			{
				se.printStackTrace();
				}
			finally
			{
			try {
				ps1.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			}
	}
	
	/**
	 * Returns true if any row for the resource has isParent exactly "true", case-sensitive.
	 * Returns false without querying when the type's base id is "-1" or the id is not numeric.
	 * Query errors are printed and leave the result false.
	 */
	public static boolean isEUMParent(String resId, String type)
	{
		String baseId = DBUtil.getBaseId(type);
		boolean isEumParent = false;
		if(!"-1".equals(baseId))
		{
			// Resource ids are numeric; anything else must not reach the query
			if(resId != null && !resId.matches("-?\\d+"))
			{
				return false;
			}
			String charToappend = DBQueryUtil.getSpecialCharToAppend();
			String query = "select "+charToappend+"isParent"+charToappend+" from AM_ARGS_"+baseId+" where RESOURCEID="+resId;
			ResultSet rs = null;
			try
			{
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next())
				{
					String isparent =rs.getString("isParent");
					if(isparent.equals("true"))
					{
						isEumParent = true;
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try {
					if(rs!=null){
						rs.close();
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return isEumParent;
	}


	/**
	 * Deletes script folders on disk only; no database rows are removed. A parent monitor loses
	 * its whole script folder, while a child loses only the subfolder named after its display
	 * name. Without a script row, the folder is derived from the resource name under the script
	 * location.
	 */
	public static void deleteSeleniumScript(int resourceid) {
		String file_query = "select SCRIPTLOCATION from AM_SeleniumScriptData where RESOURCEID="+resourceid;
		ResultSet file_rs = null;
		ResultSet folder_rs = null;
		try {

			file_rs = AMConnectionPool.executeQueryStmt(file_query);
			if (file_rs != null && file_rs.next()) {
				File file = new File(file_rs.getString(1));
				if (file.exists()) {
					if(RealBrowserUtil.isEUMParent(resourceid+"", "RBM")){
						com.adventnet.utilities.file.FileUtils.deleteDir(file);
					}else{
						String agentMonName = DBUtil.getDisplaynameforResourceID(resourceid+"");
						File perfFile = new File(file_rs.getString(1)+File.separator+agentMonName);
						if (perfFile.exists()) {
							com.adventnet.utilities.file.FileUtils.deleteDir(perfFile);
							}
						}
					}
			} else {
				String folder_query = "select RESOURCENAME from AM_ManagedObject where RESOURCEID="+resourceid;
				folder_rs = AMConnectionPool.executeQueryStmt(folder_query);
				if (folder_rs != null && folder_rs.next()) {
					File folder = new File(RealBrowserUtil.getScriptLocation() + File.separator + folder_rs.getString(1));
					if (folder.exists()) {
						if(RealBrowserUtil.isEUMParent(resourceid+"", "RBM")){
							com.adventnet.utilities.file.FileUtils.deleteDir(folder);
						}else{
							String agentMonName = DBUtil.getDisplaynameforResourceID(resourceid+"");
							File perfFile = new File(RealBrowserUtil.getScriptLocation() + File.separator + folder_rs.getString(1)+File.separator+agentMonName);
							if (perfFile.exists()) {
								com.adventnet.utilities.file.FileUtils.deleteDir(perfFile);
								}
							}
						}
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(file_rs);
			AMConnectionPool.closeResultSet(folder_rs);
		}
	}
	
	/**
	 * Builds {"locations1":[{group: [agents]}], "pollFreq":[...]}. On the admin server agents are
	 * grouped by the display name of the managed server owning their id range; elsewhere all
	 * agents share one localized group. Throws when no running agent was found, including when
	 * listing failed.
	 */
	public static JSONObject getEUMAgentList() throws SQLException, JSONException,Exception{
		final boolean isAdminServer = EnterpriseUtil.isAdminServer();
		Hashtable MSAgents = new Hashtable();
		JSONArray agentList = new JSONArray();
		try{
		ArrayList<Properties> eumAgents = getRunningEUMAgentList();
		for (final Properties agentProps : eumAgents) 
		{
			JSONObject agentObject = new JSONObject();
			agentObject.put("AgentId", agentProps.getProperty("agentId"));
			agentObject.put("AgentName", agentProps.getProperty("agentName"));
			agentObject.put("AgentVersion", agentProps.getProperty("agentVersion"));
			agentList.put(agentObject);
			
			if (isAdminServer) 
			{
		          String name = EnterpriseUtil.getMangagedServerDisplayName(EnterpriseUtil.getAllotedRange(agentProps.getProperty("agentId")));
		          if (MSAgents.containsKey(name)) {
		            JSONArray agents = (JSONArray) MSAgents.get(name);
		            agents.put(agentObject);
		            MSAgents.put(name, agents);
		          } else {
		            JSONArray agents = new JSONArray();
		            agents.put(agentObject);
		            MSAgents.put(name, agents);
		          }
			}
		}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		if(agentList.length()==0){
			throw new Exception("No EUM Agent is in running state");
		}
		JSONObject allAgent = new JSONObject();
		JSONArray agentMap = new JSONArray();
		JSONObject toReturn = new JSONObject();
		if(isAdminServer){
	          Enumeration e = MSAgents.keys();
	          while (e.hasMoreElements()) {
	  			final String ms_name = e.nextElement().toString();
	  			allAgent.put(ms_name, (JSONArray)MSAgents.get(ms_name));
	          }
			} else if (agentList.length() > 0 ) {
	           allAgent.put(FormatUtil.getString("am.webclient.all.eumagents"), agentList);
			}
		agentMap.put(allAgent);
		toReturn.put("locations1", agentMap);
		AMLog.debug("getEUMAgentList : locations : "+toReturn);
		String pollInterval = "[{\"10 mins\":\"502\"},{\"15 mins\":\"503\"},{\"30 mins\":\"504\"},{\"1 hr\":\"505\"}]";
		// Localizes the unit words inside the interval labels. The numeric values paired with them
		// are left unchanged.
		pollInterval = pollInterval.replaceAll("mins", FormatUtil.getString("am.webclient.server.config.minutes"));
		pollInterval = pollInterval.replaceAll("hr", FormatUtil.getString("Hours"));
		JSONArray pollFrequency = new JSONArray(pollInterval);
		toReturn.put("pollFreq", pollFrequency);
		AMLog.debug("getEUMAgentList : pollFrequency : "+toReturn);
		return toReturn;
	}
	
	/**
	 * Lists agents whose ids are not in the distributed start id list, whose names do not end in
	 * "(Local)", and whose status is neither 1 nor 3. Returns an empty or partial list if the
	 * query fails.
	 */
	public static ArrayList<Properties> getRunningEUMAgentList() {
		ArrayList<Properties> toReturn = new ArrayList<Properties>();
		ResultSet result = null;
		try {
			result = AMConnectionPool.executeQueryStmt("select AGENTID,AGENTVERSION,DISPLAYNAME from AM_RBMAGENTDATA where AGENTID NOT IN("+EnterpriseUtil.getDistributedStartResourceId()+") and AGENTNAME NOT LIKE ('%(Local)') and STATUS!=1 and STATUS!=3");
			while (result.next()) {
				Properties tempProps = new Properties();
				tempProps.setProperty("agentId", result.getString("AGENTID"));
				tempProps.setProperty("agentVersion", result.getString("AGENTVERSION"));
				tempProps.setProperty("agentName", result.getString("DISPLAYNAME"));
				toReturn.add(tempProps);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return toReturn;
		} finally {
			AMConnectionPool.closeResultSet(result);
		}
		return toReturn;
	}
	
	/**
	 * Accepts content only if it contains "selenium.base" and parses as well-formed XML without
	 * validation. External entities resolve to empty input. Otherwise a localized exception or a
	 * parser exception is thrown.
	 */
	public static void validateFile(String fileContent) throws Exception {
		if (fileContent.indexOf("selenium.base") == -1) {
			throw new Exception(FormatUtil.getString("am.webclient.rbm.notvalideTC"));
		}

		InputStream is = IOUtils.toInputStream(fileContent);
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		dbFactory.setValidating(false);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		dBuilder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		dBuilder.parse(is);
	}
	
	/**
	 * Parses the response and returns the attribute table of its root element.
	 */
	public static Hashtable getAttributes(String pbResponse){
		InputStream is = IOUtils.toInputStream(pbResponse);
		XMLDataReader dataReader = new XMLDataReader(is);
		XMLNode node = dataReader.getRootNode();
		return node.getAttributeList();
	}
	
	/**
	 * Returns the agent mapped to the resource, or null when there is no mapping, the id is not
	 * numeric, or the query fails.
	 */
	public static String getAgentId(String resourceId){
		// Resource ids are numeric; anything else must not reach the query
		if (resourceId != null && !resourceId.matches("-?\\d+")) {
			return null;
		}
		String qry = "Select AGENTID from AM_RESOURCE_AGENT_MAPPING where RESOURCEID="+resourceId;
		ResultSet result = null;
		try {
			result = AMConnectionPool.executeQueryStmt(qry);
			if (result.next()) {
				return result.getString("AGENTID");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(result);
		}
		return null;
	}
	
	/**
	 * Returns collection times newest first. Returns null when there are none or the id is not
	 * numeric. On an SQL error, the times read so far are returned, or null if there were none.
	 */
	public static ArrayList<String> getAllSSCTimes(String resourceId) {
		// Resource ids are numeric; anything else must not reach the query
		if (resourceId != null && !resourceId.matches("-?\\d+")) {
			return null;
		}
		String qry = "select COLLECTIONTIME from AM_SELENIUMIMAGEDATA where RESOURCEID="+resourceId+" order by COLLECTIONTIME desc";
		ArrayList<String> toReturn = new ArrayList<String>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(qry);
			while (rs.next()) {
				toReturn.add(rs.getString("COLLECTIONTIME"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		if (!toReturn.isEmpty()) {
			return toReturn;
		}
		return null;
	}
}
