/*
 * Groups static helpers that read settings and monitor records from the application database
 * through AMConnectionPool. Most of them build SQL text, bind parameters, and close result sets
 * and statements in finally blocks. Several settings are cached in static fields. The lookup
 * methods overwrite those fields from AM_GLOBALCONFIG on every call, while the startup setters
 * read once and keep the previous default when the value is missing or not a number. Other helpers
 * rewrite per-user and server properties files to switch the display language, load the About
 * bundle lazily on first lookup, and hex-encode a digest of random key material.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.i18n.AdventNetResourceBundle;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.TimeZone;

import javax.crypto.KeyGenerator;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Contains helper methods for miscellaneous stuff.
 */

public class AppManagerUtil {
    // instanceId used as primary key for amazon ec2
    public static final String EC2PK_INSTANCEID = "instanceId";
    // nametag used as primary key for amazon ec2
    public static final String EC2PK_NAMETAG = "nameTag";
    // primary key used for amazon ec2
    private static String ec2InstancePK = EC2PK_INSTANCEID;
    /**
     * Last value read by isMergeInstanceEnabled; it is kept when the setting row is absent or the
     * query fails.
     */
    private static boolean isEC2MergeEnabled = false;
    /**
     * Set to true by isArgsTablePurged once the setting row exists; nothing here sets it back to
     * false.
     */
    private static boolean isArgsTablePurged = false;
    /**
     * Raw configured display-name length. It stays empty until a setter runs, and while empty
     * getWebclientDisplayLength returns the caller's default.
     */
    private static String webclient_displayname_length = "";
	
    /**
     * Default in effect until setWebServicesOperationTime reads a numeric setting; public, so
     * callers read it directly.
     */
    public static int webServicesOperationTime = 500;
    /**
     * Default packet count, used until setPingPackToSendInStartUp reads a numeric setting.
     */
    public static int pingPackToSend = 3;
    
    /**
     * Null until initializeResourceBundle loads it; getString triggers that load on first use.
     */
    private static PropertyResourceBundle aboutProps = null;

    // get the region name and instance id of a particular instance
    public static HashMap<String, String> getInstanceRegionMap(String instanceResId, String typeId, HashMap<String, String> instanceRegionMap) {
    	ResultSet instanceRs = null;
    	PreparedStatement ps = null;
    	try{
	    	// The type id becomes part of the table name, so checkIdentifier rejects anything but
	    	// word characters before concatenation. For type X the table is AM_ARGS_X.
	    	String argstable = "AM_ARGS_"+checkIdentifier(typeId);
	    	//Retrieve region & instanceId for further use -start
	        String instanceRegionQry = "select "+argstable+".REGION,"+argstable+".INSTANCEID from "+argstable+" join AM_ManagedObject on AM_ManagedObject.RESOURCEID="+argstable+".RESOURCEID and AM_ManagedObject.RESOURCEID=?";
	        // The PostgreSQL form quotes the REGION and INSTANCEID column names, which makes them
	        // case-sensitive there; the join columns stay unquoted.
	        if(isPGSQL()) {
	        	instanceRegionQry = "select "+argstable+".\"REGION\","+argstable+".\"INSTANCEID\" from "+argstable+" join AM_ManagedObject on AM_ManagedObject.RESOURCEID="+argstable+".RESOURCEID and AM_ManagedObject.RESOURCEID=?";
	        }
	        ps = AMConnectionPool.getPreparedStatement(instanceRegionQry);
	        // The id is trimmed and parsed as a long. A non-numeric id throws, the trace is
	        // printed, and the map comes back unchanged.
	        ps.setLong(1, Long.parseLong(instanceResId.trim()));
	        instanceRs =  AMConnectionPool.executeQuery(ps);
	        // Only the first matching row is used. With no row the caller's map is returned
	        // exactly as passed in.
	        if(instanceRs.next()) {
	    		instanceRegionMap.put("REGION", instanceRs.getString("REGION"));
	    		instanceRegionMap.put("INSTANCEID", instanceRs.getString("INSTANCEID"));
	    	}
	        //Retrieve region & instanceId for further use - end
    	}catch(Exception e) {
    		e.printStackTrace();
    	}finally{
    		closeQuietly(instanceRs, ps);
    	}
    	return instanceRegionMap;
    } 

    /**
     * Accepts only one or more letters, digits or underscores. Null or anything else throws
     * IllegalArgumentException, which each calling method here catches inside its try block and
     * prints.
     */
    private static String checkIdentifier(String name) {
    	if (name == null || !name.matches("\\w+")) {
    		throw new IllegalArgumentException("Invalid identifier : " + name);
    	}
    	return name;
    }

    /**
     * Closes through the pool and swallows any close error, so a failure on the result set still
     * lets the statement close.
     */
    private static void closeQuietly(ResultSet rs, PreparedStatement ps) {
    	if (rs != null) {
    		try {
    			AMConnectionPool.closeResultSet(rs);
    		} catch (Exception e) {}
    	}
    	if (ps != null) {
    		try {
    			AMConnectionPool.closePreparedStatement(ps);
    		} catch (Exception e) {}
    	}
    }

    // builds the AM_ManagedObject condition for an ec2 instance based on the configured primary key
    public static String getResIdConditionForEC2Instance(String ec2InstanceTypeId, String instanceId){
		StringBuilder condition = new StringBuilder();
		ResultSet instanceIdRs = null;
		PreparedStatement ps = null;
		// The primary-key setting is reread from the database here, so each call reflects the
		// current configuration. With nameTag, the instance id is mapped to its RESOURCEID through
		// the args table; otherwise the id is matched against RESOURCENAME.
		if(getec2InstancePK().equals(EC2PK_NAMETAG)) {
			condition.append("AM_ManagedObject.RESOURCEID=");
			try{
				ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ARGS_"+checkIdentifier(ec2InstanceTypeId)+" where INSTANCEID=?");
				ps.setString(1, instanceId);
				instanceIdRs = AMConnectionPool.executeQuery(ps);
				if(instanceIdRs.next()){
					condition.append(instanceIdRs.getString("RESOURCEID"));
				}
	    	} catch(Exception e){
	    		e.printStackTrace();
	    	} finally{
	    		closeQuietly(instanceIdRs, ps);
			}
		}else {
			// Single quotes are doubled for the SQL literal, so a'b becomes
			// AM_ManagedObject.RESOURCENAME='a''b'. String.valueOf turns a null id into the text
			// null.
			condition.append("AM_ManagedObject.RESOURCENAME='"+String.valueOf(instanceId).replace("'", "''")+"'");
		}
		// The trailing space lets callers append further SQL directly after the condition.
		condition.append(" ");
		return condition.toString();
	}
    
    /**
     * Compares the am.dbserver.type system property with pgsql; the lookups use this to pick the
     * quoted column form.
     */
    public static boolean isPGSQL(){
    	return (System.getProperty("am.dbserver.type").equals("pgsql")) ? true: false; 
    }
    
    public static String getInstanceId(String ec2InstanceTypeId, String instanceResId) {
    	// Stays empty when no row matches or the lookup fails.
    	String instanceId="";
    	ResultSet instanceIdRs = null;
    	PreparedStatement ps = null;
    	try {
			String query = "SELECT INSTANCEID FROM AM_ARGS_"+checkIdentifier(ec2InstanceTypeId)+" where RESOURCEID=?";
			if(isPGSQL()){
				query = "SELECT \"INSTANCEID\" FROM AM_ARGS_"+checkIdentifier(ec2InstanceTypeId)+" where RESOURCEID=?";
			}
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(instanceResId.trim()));
			instanceIdRs = AMConnectionPool.executeQuery(ps);
			if(instanceIdRs.next()){
				instanceId = instanceIdRs.getString("INSTANCEID");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			closeQuietly(instanceIdRs, ps);
		}
    	return instanceId;
    }
    
    public static String getec2InstancePK() {
    	ResultSet rs = null;
    	try {
	    	String query = "select VALUE from AM_GLOBALCONFIG where NAME='am.amazonEC2PrimaryKey'";
			rs = AMConnectionPool.executeQueryStmt(query);
			// Each row overwrites the static field, so the last row wins. With no row, the
			// previous value is returned, which starts as instanceId.
			while(rs.next()) {
				ec2InstancePK = rs.getString("VALUE");
			}
    	}catch(Exception e){
			e.printStackTrace();
		}finally{
			 AMConnectionPool.closeStatement(rs);
		}
		return ec2InstancePK;
    }

    public static Boolean isRemoveEc2TerminatedInstanceEnabled() {
        // Delegates to DBUtil, which reads the setting as a Boolean.
        return DBUtil.getGlobalConfigValueasBoolean("am.ec2RemoveTerminatedInstance");
    }
    
    public static boolean isMergeInstanceEnabled() {
    	ResultSet rs = null;
        try {
            String query = "select VALUE from AM_GLOBALCONFIG where NAME='am.amazonEC2.mergeEnabled'";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
            	// Boolean.parseBoolean yields true only for the text true in any case; any other
            	// value, including null, gives false.
            	isEC2MergeEnabled = Boolean.parseBoolean(rs.getString("VALUE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return isEC2MergeEnabled;
    }
    
    public static boolean isArgsTablePurged() {
    	ResultSet rs = null;
        try {
            String query = "select VALUE from AM_GLOBALCONFIG where NAME='am.clean.amazonargstables'";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
            	// Only the row's presence matters, not its VALUE, so any stored value makes this
            	// true.
            	isArgsTablePurged = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return isArgsTablePurged;
    }

    public static void setWebclientDisplayLengthInStartUp() {
    	try {
	        // A failure is only logged at debug level and leaves the previous value in place.
	        webclient_displayname_length = DBUtil.getGlobalConfigValue("am.webclient.displaynamelength");
		}catch(Exception e) {
			AMLog.debug("AppManagerUtil.setWebclientDisplayLengthInStartUp : "+e.getMessage()+" webclient_displayname_length : "+webclient_displayname_length);
		}
    }
    
    public static void setWebclientDisplayLength(String displaynameLength) {
        webclient_displayname_length = displaynameLength;
    }
    
    // falls back to the given length when the configured value is not a number
    public static int getWebclientDisplayLength(int givenLength) {
    	try {
	    		// Example: with the setting 40 this returns 40. With an empty or non-numeric
	    		// setting, parseInt throws and the given length, say 25, is returned.
	    		givenLength = Integer.parseInt(webclient_displayname_length);
		}catch(Exception e) {
		}
    	return givenLength;
    }
    
    public static void setWebServicesOperationTime() {
    	try {
    		// A missing or non-numeric setting makes parseInt throw, so the 500 default stays.
    		webServicesOperationTime = Integer.parseInt(DBUtil.getGlobalConfigValue("am.webservices.operationtime"));
		}catch(Exception e) {
			AMLog.debug("AppManagerUtil.webServicesOperationTime : "+e.getMessage()+" webServicesOperationTime : "+webServicesOperationTime);
		}
    }
    
    public static void setPingPackToSendInStartUp() {
    	try {
          // As with the operation time, a missing or non-numeric setting leaves the default of 3
          // in place.
          pingPackToSend = Integer.parseInt(DBUtil.getGlobalConfigValue("am.ping.packtosend"));
          AMLog.debug("AppManagerUtil.setPingPackToSendInStartUp pingPackToSend : "+pingPackToSend);
		}catch(Exception e) {
			AMLog.debug("AppManagerUtil.setPingPackToSendInStartUp : "+e.getMessage()+" pingPackToSend : "+pingPackToSend);
		}
    }
    
    public static HashMap getResourceIdsForMoTypes(String parentResourceType, String[] moTypes){
        ResultSet rs = null;
        PreparedStatement ps = null;
        HashMap toreturn = new HashMap();
        try {
            // A null or empty type list returns an empty map without touching the database.
            if(moTypes == null || moTypes.length == 0)return toreturn;
            List<String> types = new ArrayList<String>();
            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("SELECT TYPE,RESOURCEID FROM AM_ManagedObject WHERE TYPE IN (");
            for(int i=0;i<moTypes.length;i++){
                // SCALAR entries are skipped. Each other type adds one placeholder and is bound
                // later in the same order. For A, SCALAR, B the clause becomes IN (?,?) once the
                // trailing comma is removed.
                if(!moTypes[i].equals("SCALAR")) {
                    queryBuilder.append("?").append(",");
                    types.add(moTypes[i]);
                }
            }
            // If only SCALAR was given there would be no placeholders, so an empty map is returned
            // rather than running IN ().
            if(types.isEmpty())return toreturn;
            queryBuilder.deleteCharAt(queryBuilder.length()-1);
            queryBuilder.append(")");

            ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());
            for(int i=0;i<types.size();i++){
                ps.setString(i+1, types.get(i));
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String type = rs.getString(1);
                String id = rs.getString(2);
                // Groups ids by type. Each type maps to an ArrayList of RESOURCEID strings in
                // result order, created the first time that type appears.
                ArrayList al = (ArrayList)toreturn.get(type);
                if(al == null){
                    al = new ArrayList();
                    toreturn.put(type,al);
                }
                al.add(id);
            }
        }catch(Exception set){
            set.printStackTrace();
        }finally{
            closeQuietly(rs, ps);
        }
        return toreturn;
    }

    public static void insertTimeforMetrack(String key) {
    	try{
	        Date date=new Date(System.currentTimeMillis());
	        // Formatted values use GMT in the pattern dd-MMM-yyyy HH:mm:ss.
	        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
			TimeZone timeZone = TimeZone.getTimeZone("GMT");
			sdf.setTimeZone(timeZone);
	        PreparedStatement ps = null;
            try {
				
                String query = "insert into METRACK values (?,?)";
                String val1 = key;
                // For a new row the first parameter is the name and the second the value.
                // LastLoginAccessed and NewMonitorAddSucceed get the GMT format; other keys get
                // Date.toString in the JVM default zone.
                String val2 = ( ("LastLoginAccessed".equals(key) )|| ("NewMonitorAddSucceed".equals(key)))? sdf.format(date).toString(): ""+date;
                // The update statement lists VALUE before NAME, so the two parameters swap places,
                // and an updated row always gets the GMT format.
                if(isPresent(key)){
                    query = "update METRACK set VALUE=? where NAME=?";
                    val1 =sdf.format(date).toString();
                    val2 = key;
                }
				
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(1, val1);
                ps.setString(2, val2);
                ps.executeUpdate();
           }catch(Exception e) {
		    e.printStackTrace();
		   }finally {
			if(ps !=null) {
				try {
				AMConnectionPool.closePreparedStatement(ps);
				}catch(Exception e) {}
			   }
		   }
    	}catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
   public static boolean isPresent(String key){
	   boolean retVal =false;
	   // Only LastLoginAccessed is looked up. Any other key returns false, so insertTimeforMetrack
	   // always takes the insert path for it.
	   if(("LastLoginAccessed".equals(key) )){
		   PreparedStatement ps = null;
		   ResultSet rs = null;
		try {
		  ps = AMConnectionPool.getPreparedStatement("select VALUE from METRACK where NAME=?");
		  ps.setString(1, key);
			rs = AMConnectionPool.executeQuery(ps);
			  if (rs.next()) {
		          retVal = true;
		      }
		   }catch(Exception ex1) {
			   ex1.printStackTrace();
		}  finally {
			if(rs != null) {
			try {
				AMConnectionPool.closeResultSet(rs);
				}catch(Exception e) {}
			}
			if(ps !=null) {
				try {
				AMConnectionPool.closePreparedStatement(ps);
				}catch(Exception e) {}
			}
		}
	   }
	   return retVal;
	}
   
   public static Properties loadDiagnosticConfigFile() {
       BufferedInputStream bin = null;

       Properties allConfigs = new Properties();

       try {

           // The file is read from conf under NmsUtil.AIM_ROOT. If it cannot be read, the trace is
           // printed and an empty Properties is returned.
           bin = new BufferedInputStream(new FileInputStream(NmsUtil.AIM_ROOT + "/conf/diagnosticconfig.properties"));
           allConfigs.load(bin);
       } catch (Exception ex) {
           ex.printStackTrace();
       } finally {
           if (bin != null) {
               try {
                   bin.close();
                   bin = null;
               } catch (Exception ex) {
                   ex.printStackTrace();
               }
           }
       }
       return allConfigs;
   }


   public static ArrayList<String> getDiagnosticNames() {
       ResultSet rs = null;
       ArrayList<String> alreadyInsertedDiags = new ArrayList<String>();
       try {
           // Returns every stored diagnostic name. If the query fails midway, the list holds the
           // rows read so far.
           rs = AMConnectionPool.executeQueryStmt("SELECT DIAGONISTICNAME FROM AM_DIAGNOSTIC_CONF");
           while (rs.next()) {
               alreadyInsertedDiags.add(rs.getString(1));
           }
       } catch (Exception ex) {
           ex.printStackTrace();
       } finally {
           AMConnectionPool.closeStatement(rs);
       }
       return alreadyInsertedDiags;
   }

   public static String getResourceNameandType(String resourceId,String delimiter) {
       ResultSet rs = null;
       PreparedStatement ps = null;
       String toreturn = "";
       try {
           // A suffix after the first underscore is dropped, so 123_7 is looked up as 123. An
           // underscore at index 0 leaves the id untouched, and parsing then fails.
           if (resourceId.indexOf("_") > 0) {
               resourceId = resourceId.substring(0, resourceId.indexOf("_"));
           }
           String query = "SELECT RESOURCENAME,TYPE FROM AM_ManagedObject WHERE RESOURCEID=?";
           ps = AMConnectionPool.getPreparedStatement(query);
           ps.setLong(1, Long.parseLong(resourceId.trim()));
           rs = AMConnectionPool.executeQuery(ps);
           if (rs.next()) {
               // With delimiter | a row yields name|type. No row, or an error, leaves the empty
               // string.
               toreturn = rs.getString(1)+delimiter+rs.getString(2);
           }
       } catch (Exception ex) {
           ex.printStackTrace();
       } finally {
           closeQuietly(rs, ps);
       }
       return toreturn;
   }
   
   public static HashMap<String,String> getEumParentDetails(String eumChildMonitorId,String[] columnNames) {
       ResultSet rs = null;
       PreparedStatement ps = null;
       HashMap<String,String> eumParentMonDetails = new HashMap<String,String>();
       try {
    	   if(columnNames==null||columnNames.length==0){
    		   // With no column names given, only RESOURCEID is fetched.
    		   columnNames=new String[]{"RESOURCEID"};
    	   }
           StringBuilder queryBuilder=new StringBuilder();
           queryBuilder.append("SELECT").append(" ");
           // List.toString gives [A, B]; stripping the brackets and the spaces after commas yields
           // A,B for the select list. The names go into the SQL text as given.
           String s1=Arrays.asList(columnNames).toString();
           s1=s1.substring(1,s1.length()-1).replaceAll(", ", ",");
           queryBuilder.append(s1).append(" ");
           queryBuilder.append("FROM").append(" ").append("AM_ManagedObject,AM_EUM_PARENTCHILD_MAPPING WHERE PARENTID=RESOURCEID AND CHILDID=?");
           ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());
           ps.setLong(1, Long.parseLong(eumChildMonitorId.trim()));
           rs = AMConnectionPool.executeQuery(ps);
           // Only the first parent row is read. Each requested column becomes a key holding that
           // row's value as a string.
           if (rs.next()) {
               for(int i=0;i<columnNames.length;i++){
            	   eumParentMonDetails.put(columnNames[i], rs.getString(columnNames[i]));
               }
           }
       } catch (Exception e) {
           e.printStackTrace();
       } finally {
           closeQuietly(rs, ps);
       }
       return eumParentMonDetails;
   }
   
   
	public static String getResultAsStringForAvailability(Properties result) {
		StringBuilder toreturn = new StringBuilder();
		try {
			String testResult = result.getProperty("script_availability"); // script_availability=0/1
			// responseTime is used unless it is null or blank, in which case script_responsetime
			// is used.
			String responseTime = (result.getProperty("responseTime")==null || result.getProperty("responseTime").trim().length()==0 ) ? result.getProperty("script_responsetime") : result.getProperty("responseTime"); // script_responsetime=525575
			// Only the exact text 0 produces the short two-line form. Any other value, including a
			// missing one, produces script_availability=1 with script_code=error.
			if(testResult!=null && testResult.equals("0")){ //No I18N
				toreturn.append("script_availability=0\n"); //No I18N
				toreturn.append("script_responsetime=").append(responseTime).append("\n"); //No I18N
			}else{
				toreturn.append("script_availability=1\n"); //No I18N
				// In this branch a missing response time is reported as -1.
				if(responseTime!=null){
					toreturn.append("script_responsetime=").append(responseTime).append("\n"); //No I18N
				}else{
					toreturn.append("script_responsetime=-1\n"); //No I18N
				}
				toreturn.append("script_code=error\n"); 									 //No I18N
				// Message and message arguments are appended only when present, each as its own
				// line.
				if( result.getProperty("script_message")!=null  ){
					toreturn.append("script_message=").append(result.getProperty("script_message")).append("\n"); //No I18N
				}
				if( result.getProperty("script_message_args")!=null  ){
					toreturn.append("script_message_args=").append(result.getProperty("script_message_args")).append("\n"); //No I18N
				}
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return toreturn.toString();
	}
	
	public static void enableorDisableGlobalConfigSetting(String key,boolean value){
		// If the stored value already equals the requested one, nothing is written or synced.
		boolean prevConfig = DBUtil.getGlobalConfigValueasBoolean(key);
		if(prevConfig == value) return;
		try {
		DBUtil.updateGlobalConfigValue(key, String.valueOf(value));
		// On the admin server the change is also queued as a POST to the globalconfig update path
		// for all targets, carrying the key, the value and the admin origin.
		if(EnterpriseUtil.isAdminServer()){
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("key", key);
			params.put("value", String.valueOf(value));
			params.put("apicallfrom", "admin");
			MASSyncUtil.addTasktoSync(params, "/AppManager/xml/globalconfig/update", "all", "POST", 9, 2);
			StartUtil.printStr("key "+key+" is updated with "+value);
		}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void changeLanguage(HttpServletRequest request,String selectedlanguage) {
       HttpSession session = request.getSession();
       // The session attribute is set before the per-user update, so the session keeps the choice
       // even if changeLanguageThread throws.
       session.setAttribute("selectedlanguage",selectedlanguage);
       try{
           changeLanguageThread(request.getRemoteUser(),selectedlanguage);
       }catch(Exception exe){
            exe.printStackTrace();
       }
    }
    
	public static void changeLanguageThread(String user,String selectedlanguage) {
		// Records the user's language in the shared map and for the current thread, then loads the
		// bundle for that locale.
		Constants.userLanguage.put(user, selectedlanguage);
		MyThreadLocal.setUserLanguage(selectedlanguage);
		AdventNetResourceBundle.getInstance().loadBundleForLocale( selectedlanguage ); //No I18n
    }
	
	public static void changeLanguageThread(String user) {
		// Takes the user's stored language from UserUtil instead of from the caller.
		String language = UserUtil.getUserLanguage(user);
		MyThreadLocal.setUserLanguage(language);
		AdventNetResourceBundle.getInstance().loadBundleForLocale( language );
    }
	
	public static void changeAllUserLanguage(HttpServletRequest request,String selectedlanguage) {
       HttpSession session = request.getSession();
       ServletContext context = session.getServletContext();
       List<String>userList=UserUtil.getAllUsers();
       String stateFile=new String();
       String userdir=new String();
       String path=new String();
       String amHome = System.getProperty( "webnms.rootdir" ); //No I18N
       String confFilePath=amHome+File.separator+".."+File.separator+"conf"+File.separator+"AMServer.properties";
       FileInputStream in=null;
       FileOutputStream out=null;
       
       // selectedlanguage is expected as language_COUNTRY: en_US gives language en and country US,
       // taken from index 3 on.
       System.setProperty("locale",selectedlanguage); // Based on the locale we will get the resource
       NmsUtil.language=selectedlanguage.substring(0,2);
       NmsUtil.country=selectedlanguage.substring(3);
       AdventNetResourceBundle.setSystemLocale( selectedlanguage );
       
       for(int i=0;i<userList.size();i++){
           
           // For each user, the shared language map is updated and selectedlanguage is written
           // into that user's state file. The user directory and an empty file are created when
           // absent.
           Constants.userLanguage.put(userList.get(i), selectedlanguage);
           try{
               stateFile = context.getInitParameter("webClientStateFile");
               userdir = PureUtils.rootDir+"users"+File.separator+userList.get(i);
               File userdirf = new File(userdir);
               if(!userdirf.exists()){
                   userdirf.mkdirs();
               }
               path = userdirf+File.separator+stateFile;
               File f=new File(path);
               if(!f.exists()){
                   f.createNewFile();
               }
               in= new FileInputStream(f);             
               Properties props=new Properties();
               props.load(in);
               // The file is loaded before this stream is opened because opening a
               // FileOutputStream truncates the file; reversing the order would lose the other
               // stored properties.
               out= new FileOutputStream(f);
               props.setProperty("selectedlanguage", selectedlanguage);              
               props.store(out,null);
           }catch(Exception e){
               e.printStackTrace();
           }finally{
               try{
                   if(in!=null) in.close();
                   if(out!=null) out.close();
               }catch(IOException e){
                   e.printStackTrace();
               }
           }

       }
       try{
          
           // The server file at webnms.rootdir/../conf/AMServer.properties is read and closed
           // before being reopened for writing, for the same truncation reason. Country here is
           // characters 3 to 5, so en_US gives US.
           in= new FileInputStream(new File(confFilePath));
           Properties serverProps=new Properties();
           serverProps.load(in);
           in.close();
           out = new FileOutputStream(new File(confFilePath));
           serverProps.setProperty("am.server.language",selectedlanguage.substring(0,2));
           serverProps.setProperty("am.server.country",selectedlanguage.substring(3,5));
           serverProps.store(out, null);
           out.close();
       }catch(Exception exe){
            exe.printStackTrace();
            try{
                in.close();
                out.close();
            }catch(IOException e){
                e.printStackTrace();
            }
       }
    }
      
  public static void initializeResourceBundle(String filePath){
      FileInputStream fis = null;
      try{
          fis = new FileInputStream(filePath);
          // On any failure aboutProps keeps its earlier value, which may still be null.
          aboutProps = new PropertyResourceBundle(fis);
      }catch(Exception foe){
          foe.printStackTrace();
      }finally{
          if(fis != null)
              try{
                  fis.close();
              }catch(Exception exc){
                  exc.printStackTrace();
              }
      }
  }
  
  public static String getString(String paramKey){
      try{
          if(aboutProps == null){
              // The About bundle is loaded on first use from conf, one level above the working
              // directory.
              initializeResourceBundle(".."+File.separator+"conf"+File.separator+"About.properties");
          }
          // For OEM builds the build number comes from OEMUtil when it is non-empty, and otherwise
          // from the bundle.
          if(OEMUtil.isOEM() && "product.build.number".equals(paramKey))
          {
        	  try 
              {
            		String propValue = OEMUtil.getOEMString(paramKey);
					if (propValue != null && !propValue.isEmpty()) {
						return propValue;
					} else {
						return aboutProps.getString(paramKey);
					}

				} catch (Exception e) {
					return aboutProps.getString(paramKey);
				}
          }
          else
          {
        	  if(aboutProps != null)
        	  {
        		  return aboutProps.getString(paramKey);
        	  }
          }
      }catch(Exception ex){
          ex.printStackTrace();
      }
      // Reached when the bundle is still null or a lookup throws, for example on a missing key, so
      // the key itself is returned as the text.
      return paramKey;
  }
  
  	public static String generateHash(String algorithm) {
		// Returned unchanged when the key generator or the digest algorithm is unavailable.
		String hashedVal = "appmanager";
		try {
			// Two separate random AES keys are generated, and their encoded bytes form the digest
			// input.
			KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
			keyGenerator.init(new SecureRandom());

			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.update(keyGenerator.generateKey().getEncoded());
			// update feeds the first key, and digest(input) adds the second before finishing, so
			// the hash covers both keys concatenated.
			byte byteData[] = md.digest(keyGenerator.generateKey().getEncoded());
			StringBuilder sb = new StringBuilder();
			for (byte b : byteData) {
				sb.append(String.format("%02x", b)); // two hex digits per byte
			}
			// A 32-byte digest such as SHA-256 yields 64 hex characters.
			hashedVal = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Error while generating hash due to " + e.getMessage());
		}
		return hashedVal;
	}
}
