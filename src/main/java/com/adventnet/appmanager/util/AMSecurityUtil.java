/*
 * Gathers security helpers that share static state set up when the class loads. An AntiSamy policy
 * is read once from the conf directory and used by filterHTMLcontent, which returns empty text for
 * every input if that load failed. ESAPIencodeByReflection loads the ESAPI encoder from a jar
 * under classes through its own class loader and calls the named encoding method. Other helpers
 * read uploaded files from a request attribute, test text against URL and SQL keyword patterns,
 * and cache a keystore password read from DBPOLL.
 */
package com.adventnet.appmanager.util;

import com.adventnet.adaptors.clients.JarLoader;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.UploadedFileItem;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.joor.Reflect;
import org.joor.ReflectException;
import org.owasp.validator.html.AntiSamy;
import org.owasp.validator.html.CleanResults;
import org.owasp.validator.html.Policy;

/**
 * Util to handle various security related tasks
 * 
 */


public class AMSecurityUtil {
		/**
		 * Method names on the ESAPI encoder; ESAPIencodeByReflection calls the one passed as
		 * encodeType.
		 */
		public static final  String ENCODEFORHTML = "encodeForHTML";
		public static final String ENCODEFORHTMLATTRIBUTE = "encodeForHTMLAttribute";
		public static final String ENCODEFORCSS = "encodeForCSS";
		public static final String ENCODEFORJAVASCRIPT = "encodeForJavaScript";
		public static final String ENCODEFORURL = "encodeForURL";
		private static AntiSamy as = new AntiSamy();
		/**
		 * Stays null when the policy file cannot be loaded; filterHTMLcontent checks for that.
		 */
		private static Policy p = null;
		private static String apmKeyStorePassword = null;
		static{
			try{
				// The path is resolved against the working directory, the same base the ESAPI jar
				// path is built from.
				String antisamyPolicyFile = new File(".").getCanonicalPath() + File.separator+"conf"+
						File.separator+"antisamy-myspace-1.4.4.xml" ;
				p = Policy.getInstance(antisamyPolicyFile);
				AMLog.debug("AMSecurityUtil.java:: Loaded Policy Object from File location:"+antisamyPolicyFile);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		public static String getApmKeyStorePassword() {
			// A null from the database is not kept as a value, so each later call queries DBPOLL
			// again until a password is found or set.
			if (apmKeyStorePassword == null) {
				apmKeyStorePassword = getKeyStorePasswordFromDBPoll();
			}
			return apmKeyStorePassword;
		}
		
		/**
		 * Replaces the cached value; passing null makes the next get read the database again.
		 */
		public static void setApmKeyStorePassword(String apmKeyStorePassword) {
			AMSecurityUtil.apmKeyStorePassword = apmKeyStorePassword;
		}
		
/**
 * Facilitates Encoding Method by Reflection where name is the String which has to encoded and encodeType is one of the type:
 * 1. ENCODEFORHTML 2.ENCODEFORHTMLATTRIBUTE 3. ENCODEFORCSS 4. ENCODEFORJAVASCRIPT 5. ENCODEFORURL
 * encoding is done by the jar esapi-2.1.0.jar which is in the path==> classes in working folder
 * encoded value is returned 
 * @param encodeType
 * @param name
 * @return
 */
public static String ESAPIencodeByReflection(String encodeType, String name) {
		// Starts as the input, so any failure returns name unchanged.
		String encoded = name;
		// The caller's context loader is saved here and restored in finally, so the swap below
		// lasts only for this call.
		ClassLoader context = Thread.currentThread().getContextClassLoader();
        try {
            String jarPath = new File(".").getCanonicalPath() + File.separator+"classes"+File.separator+"esapi-2.1.0.jar";
            String className = "org.owasp.esapi.ESAPI";
            String methodName = "encoder";
            Class<?> cls=null;
            File jar = new File(jarPath);
            if(!jar.exists()){
            	throw new Exception("Jar NotFound in path===> "+jarPath);
            }
            try{
    			JarLoader jarLoader = new JarLoader(jarPath);
                Thread.currentThread().setContextClassLoader(jarLoader);
                AMLog.info("[SecurityUtil]Changing the context of class loader to--->"+Thread.currentThread().getContextClassLoader()+" this is to load class from working/WEB-INF/lib/esapi-2.1.0.jar");
    			cls = jarLoader.loadClass(className);
    			// Calls the static ESAPI.encoder() and then the method named by encodeType on its
    			// result; for ENCODEFORHTML that is encoder().encodeForHTML(name).
    			encoded = Reflect.on(cls).call(methodName).call(encodeType, name).toString();
    		}catch(ClassNotFoundException e){
    			throw new Exception("Class===> "+e.getMessage()+".Cant be loaded in Jar path===> "+jarPath);
    		}
       catch(ReflectException e){
            // A ReflectException with any other cause ends here without a log line, and name is
            // returned as given.
            if(e.toString().contains("java.lang.NoSuchMethodException")){
                throw new NoSuchMethodException("Method : "+encodeType+" Not in "+jarPath);
            }
        }
        catch(Exception e){
    			throw e;
    		}
    	}
        catch(Exception e){
    		AMLog.debug("[AMSecurityUtil] Exception ocurred-->"+e+". Msg: "+e.getMessage()+"String Value to be encoded:  "+encoded);
    		e.printStackTrace();
    		// in case of ESAPI not having those encoded methods, then wont give any error
    		
    	}finally{
            Thread.currentThread().setContextClassLoader(context);
        }
		return encoded;
		
	}

/**
 * 
 * returns ArrayList<UploadedFileItem> if multipart form request
 * for file uploads
 * @param request
 * @return ArrayList<UploadedFileItem> of Uploaded files.
 */
	public static ArrayList<UploadedFileItem> getUploadedFilesList(HttpServletRequest request){
		
		 String errormsg = "AMSecurityUtil.java::getUploadedFilesList ";
		ArrayList<UploadedFileItem> filesList = null;
		try{
			 if(request.getAttribute("MULTIPART_FORM_REQUEST") != null){
					// A value that is not an ArrayList throws ClassCastException, which the catch
					// turns into a null result; the element type is not checked by this cast.
					filesList = (ArrayList<UploadedFileItem>)request.getAttribute("MULTIPART_FORM_REQUEST");
					AMLog.info(errormsg+"filesList size: "+filesList.size());
			 }
			 
		 }catch(Exception e){
			 errormsg = errormsg + e.getMessage();
			 AMLog.debug(errormsg,e);
			 e.printStackTrace();
		 }
		AMLog.info(errormsg+"filesList size: "+(filesList != null ? filesList.size() : 0)+"is returned.");
		 return filesList;
	 }
	
	/**
	 * get the {@link UploadedFileItem} request for file uploads.
	 * @param request HttpServletRequest 
	 * @return {@link UploadedFileItem}
	 */
	 public static UploadedFileItem getFirstUploadedFile(HttpServletRequest request){
		 String errormsg = "AMSecurityUtil.java::getUploadedFile ";
		 UploadedFileItem fileItem = null;
		 ArrayList<UploadedFileItem> filesList = null;
		
		 try{
			 filesList = getUploadedFilesList(request);
		 }catch(Exception e){
			 errormsg = errormsg + e.getMessage();
			 AMLog.debug(errormsg,e);
			 e.printStackTrace();
		 }
		 // Null comes back both when the attribute is absent and when the list is empty.
		 if(filesList != null && filesList.size() > 0){
			 AMLog.info(errormsg+"filesList.get(0) returned");
			 return filesList.get(0);
		 }
		 else{
			return fileItem; 
		 }
	 }
	 
	 public static final String URLREGEX = "^(ht|f)tp(s?)\\:\\/\\/[-.\\w]*(\\/?)([a-zA-Z0-9\\-\\.\\?\\,\\:\\'\\/\\\\\\+=&;%\\$#_@]*)?$";
	 public static boolean validateReadOnlyQuery(String query){
		 boolean b = false;
		 try{
			 // Finds any listed keyword anywhere in the text, case-insensitively, as a whole word:
			 // "SELECT CREATED_ON" does not match CREATE. A true result means a keyword was found.
			 // A null query gives false.
			 String regex = "(?i)\\b(CREATE|ALTER|DROP|TRUNCATE|RENAME|INSERT|UPDATE|DELETE|MERGE|LOCK TABLE|CALL EXPLAIN PLAN|GRANT|REVOKE|ANALYZE|AUDIT|COMMENT|COMMIT|ROLLBACK|SAVEPOINT|SET TRANSACTION|SET ROLE|SHOW|USE|DESC|DESCRIBE|COPY)\\b";
			 // A keyword inside a quoted literal still counts: SELECT * FROM T WHERE A='drop'
			 // gives true.
			 Pattern p = Pattern.compile(regex);
			 Matcher m = p.matcher(query);
			 b = m.find();
		 }
		 catch(Exception e){
			 e.printStackTrace();
		 }
		 return b;
	 }
	 
	 public static String filterHTMLcontent(String htmlContent) {
		if (htmlContent == null) {
			return "";
		}
		if (p != null) {
			try {
				// AntiSamy.SAX selects the SAX scanner. A null input, a missing policy, a null
				// result and a scan exception all give "" rather than the raw input.
				CleanResults cr = as.scan(htmlContent, p, AntiSamy.SAX);
				if (cr == null) {
					return "";
				}
				return cr.getCleanHTML();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	 
	public static boolean isValidUrl(String url) {
		try {
			// A null url throws inside matcher and is caught, giving false.
			Pattern p = Pattern.compile(URLREGEX);
			Matcher m = p.matcher(url);
			return m.find();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	 
	private static String getKeyStorePasswordFromDBPoll(){
		String password = null;
		ResultSet rs = null;
		try {
			// The column expression comes from DBQueryUtil.decodeToString and is aliased PASSWORD
			// so it can be read by name; only the first row is used, and no row or any exception
			// gives null.
			rs = AMConnectionPool.executeQueryStmt(
					"SELECT " + DBQueryUtil.decodeToString("VALUESTRING") + " AS PASSWORD FROM DBPOLL WHERE KEYSTRING='apmKeystorePassword'");
			if (rs.next()) {
				password = rs.getString("PASSWORD");
			}
		} catch (Exception e) {
			e.printStackTrace();	
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return password;
	}
}
