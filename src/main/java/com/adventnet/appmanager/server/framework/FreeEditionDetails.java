/*
 * Answers licensing questions for the server from one shared instance created on first use: init
 * copies user, company, user type, category, evaluation days, expiry and a Properties object per
 * module out of w and Vendee, and the getters cache those values until update resets them.
 * Presence checks mostly test a module's Enabled value. The is...Allowed checks combine the cached
 * user type with, for type "R", a grace window counted from a service-pack install time read from
 * AM_GLOBALCONFIG, and leave localized countdown text in static message fields. Service-pack times
 * in the sp fields are read only after callAfterMysqlStartUp, and update re-runs init, regenerates
 * the messages and refreshes dependent caches in Constants and DBUtil.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.tools.prevalent.Vendee;
import com.adventnet.tools.prevalent.Wield;
import com.calvodex.apminsight.apm.util.ApmInsightLicenseUtil;
import com.calvodex.apminsight.server.util.InsightUtilApi;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Only getFreeEditionDetails constructs this class, because the constructor is private. Instance
 * fields are filled by init, while the static message fields are shared by all callers.
 */
public class FreeEditionDetails {
    
    /**
     * Assigned in init and read by the getters and checks below; stays null until init runs.
     */
    private Wield w = null;
    private Vendee vendeeInstance = null;
    private String username = null;
    private String companyname = null;
    /**
     * -1 means not yet read; getEvaluationDays fetches and caches on first call, and update puts
     * -1 back so the next init re-reads.
     */
    private long evaluationdays = -1;
    /**
     * Whole days until the Vendee expiry date, or -1 when not yet computed, when the formatted
     * expiry is "never", or when Vendee reports no expiry date.
     */
    private long expiryDateOfRegisterLicense = -1;
    /**
     * Its "Nodes" value is the monitor limit parsed by both getNumberOfMonitorsPermitted
     * overloads.
     */
    Properties moduleprops = null;
    Properties sapmoduleprops = null;
    Properties sapccmsmoduleprops = null;
    Properties as400moduleprops = null;
    Properties anomalymoduleprops = null;
    Properties rbmModuleprops = null;
    Properties eumModuleprops = null;
    /**
     * Public, unlike its neighbours; isAS400AddOnPresent accepts this module as an alternative to
     * as400moduleprops.
     */
    public Properties as400adminmoduleprops = null;
    Properties modemProps = null;
    private Properties webTransProps = null;
    private Properties oracleEBSProps = null;
    private Properties spProps = null;
    private Properties mqProps = null;
    private Properties vmProps = null;
    private Properties amazonProps = null;
    private Properties hyperVprops = null;
    private Properties apmInsightJava = null;
    private Properties apmInsightDotnet = null;
    private Properties siebelProps = null;
    private Properties licenseDetails = null;
    private Properties addmModuleProps = null;
    /**
     * Source of "NumberOfClients" for getNumberOfUsersPermitted; anoms, rbms and eums below load
     * the same module names as anomalymoduleprops, rbmModuleprops and eumModuleprops.
     */
    Properties users = null;
    Properties anoms = null;
    Properties rbms = null;
    Properties eums = null;
    Properties opmanagerConnectorProps = null;
    Properties opstorConnectorProps = null;
    /**
     * Letter code from w. "F" is both the default and the value update resets to, so getUserType
     * treats "F" as not loaded and asks w again. The branches below handle "F", "T" and "R", and
     * getBoxTypeForOEM labels "F" as the free edition and "T" as the evaluation edition.
     */
    private String usertype = "F";
    private String dateOfLicenseExpiry = null;
    /**
     * The single shared instance, created by the first getFreeEditionDetails call.
     */
    private static FreeEditionDetails ref = null;
    /**
     * Static, unlike the other cached values; getCategory keeps the first non-null value here and
     * update clears it to force a re-read.
     */
    private static String category = null;
    /**
     * Localized notice texts written as side effects of the is...Allowed checks and cleared by
     * update before those checks run again; null means the matching check has produced no text
     * since the last reset.
     */
    public static String sapMessage = null;
    public static String oracleEBSMessage = null;
    public static String oracleEBSMessage1 = null;
    public static String sapccmsMessage = null;
    public static String as400Message = null;
    public static String as400nodrMessage = null;
    public static String anomalyMessage = null;
    public static String anomalynodrMessage = null;
    public static String rbmMessage = null;
    public static String rbmnodrMessage = null;
    public static String eumMessage = null;
    public static String eumnodrMessage = null;
    public static String opmanagerMessage = null;
    public static String opstorMessage = null;
    public static String modemMessage = null;
    /**
     * Service-pack install times in epoch milliseconds from AM_GLOBALCONFIG; they stay 0 until the
     * database is read, which makes the grace-window helpers treat the window as long over.
     */
    private long sp8400installedTime = 0l;
    private long sp9000installedTime = 0l;
    private long sp9200installedTime = 0l;
    private long sp9300installedTime = 0l;
    private long sp9400installedTime = 0l;
    private long sp10000installedTime = 0L;
    /**
     * Set only by callAfterMysqlStartUp; once true, a later init run from update reloads the
     * service-pack times itself.
     */
    private boolean isMysqlUp = false;
    public static String siebelMessage = null;
    public static String addmMessage = null;
    /**
     * Add-on name mapped to remaining grace days as a string; replaced by an empty Properties on
     * each init and filled or pruned by the two isAddonAllowed helpers.
     */
    public static Properties addOnEvalDaysProps = null;
    
    /**
     * Monitor type names, each single-quoted and joined by commas without surrounding parentheses,
     * in the shape of an SQL list literal.
     */
    public static String restrictedtypes = "'WEBLOGIC-server','Tomcat-server','WebSphere-server','ORACLE-DB-server','MYSQL-DB-server','Port-Test','Custom-Application','JMX1.2-MX4J-RMI','UrlMonitor','UrlSeq',"
    		+ "'Apache-server','IIS-server','WEB-server','Network','SNMP','WindowsNT','Linux','WindowsNT_Server','Windows95','SUN','SUN PC','Windows 2000','DB2-server','MSSQL-DB-server'";
    	   
    /**
     * Loads every cached value. Order matters: getExpiryDate reads the expiry text through
     * getDateOfLicenseExpiry, and the getters only refill fields still at their unset values, so a
     * second init keeps the old user type, category, expiry and evaluation days unless update has
     * reset them first.
     */
    public void init(){
        w = Wield.getInstance();
        Vendee vendee = vendeeInstance;
        vendeeInstance = Vendee.getInstance();
        evaluationdays = getEvaluationDays();
        username = w.getUserName();
        companyname = w.getCompanyName();
        // A fresh empty map on each load, so grace-day entries from the previous load are dropped.
        addOnEvalDaysProps = new Properties();
        
        
        // Any of these may come back null; the Enabled-based presence checks below return false
        // for a null module.
        moduleprops  = w.getModuleProperties("DISCOVERY");
        sapmoduleprops = w.getModuleProperties("SAP");
        sapccmsmoduleprops = w.getModuleProperties("SAP-CCMS");
        anomalymoduleprops = w.getModuleProperties("Anomaly");
        as400moduleprops = w.getModuleProperties("iSeries");
        rbmModuleprops = w.getModuleProperties("RBM");
        eumModuleprops = w.getModuleProperties("EUM");
        as400adminmoduleprops = w.getModuleProperties("iSeries_admin");
        webTransProps = w.getModuleProperties("J2EEWebTransaction");
        oracleEBSProps = w.getModuleProperties("OracleEBS");
        spProps = w.getModuleProperties("OfficeSharePoint");
        mqProps = w.getModuleProperties("WebSphereMQ");
        modemProps = w.getModuleProperties("SMS Toolkit");
        opmanagerConnectorProps = w.getModuleProperties("NetworkMonitoringConnector");
        opstorConnectorProps = w.getModuleProperties("OpStorConnector");
        vmProps = w.getModuleProperties("VMWare");
        hyperVprops = w.getModuleProperties("Hyper-V");
        amazonProps = w.getModuleProperties("Amazon");
        apmInsightJava = w.getModuleProperties("APM-Insight-Java");
        apmInsightDotnet = w.getModuleProperties("APM-Insight-Dotnet");
        siebelProps = w.getModuleProperties("Siebel");
        licenseDetails = w.getModuleProperties("LicenseDetails");
        addmModuleProps = w.getModuleProperties("ADDM");

        // Computed before the service-pack times; it pulls the formatted expiry through
        // getDateOfLicenseExpiry, which caches it for the later assignment to dateOfLicenseExpiry.
        expiryDateOfRegisterLicense = getExpiryDate();
        // False on the first load from the constructor, so no query runs then; reloads through
        // update query again once callAfterMysqlStartUp has set the flag.
        if(isMysqlUp) {
            sp8400installedTime = loadTime("servicepack8400.installtime");
            sp9000installedTime = loadTime("servicepack9000.installtime");
            sp9200installedTime = loadTime("servicepack9200.installtime");
            sp9300installedTime = loadTime("servicepack9300.installtime");
            sp9400installedTime = loadTime("servicepack9400.installtime");
            sp10000installedTime = loadTime("servicepack10000.installtime");
        }
        users=w.getModuleProperties("Users");
        anoms=w.getModuleProperties("Anomaly");
        rbms=w.getModuleProperties("RBM");
        eums=w.getModuleProperties("EUM");
        usertype = getUserType();
        dateOfLicenseExpiry = getDateOfLicenseExpiry();
        category = getCategory();
        // Publishes the user limit as a system property; the value is "-1" when "NumberOfClients"
        // is missing or unparseable.
        System.setProperty("am.permitted.Users",getNumberOfUsersPermitted()+"");
       
    }
  
    /**
     * Called once the database is reachable: sets isMysqlUp so later init calls also reload, then
     * reads each service-pack install time immediately.
     */
    public void callAfterMysqlStartUp() {
        isMysqlUp = true;
        sp8400installedTime = loadTime("servicepack8400.installtime");
        sp9000installedTime = loadTime("servicepack9000.installtime");
        sp9200installedTime = loadTime("servicepack9200.installtime");
        sp9300installedTime = loadTime("servicepack9300.installtime");
        sp9400installedTime = loadTime("servicepack9400.installtime");
        sp10000installedTime = loadTime("servicepack10000.installtime");
    }
    
    /**
     * Reads one AM_GLOBALCONFIG value by NAME and parses it as epoch milliseconds. Returns 0 when
     * no row exists, the value is not a number or the query fails, so 0 also stands for not
     * installed.
     */
    public long loadTime(String spversion) {
        String query =  "select VALUE from AM_GLOBALCONFIG where NAME='"+spversion+"'";
       
        ResultSet rs =null;
        long spInstalledTime=0;
        try
        {
            rs =AMConnectionPool.executeQueryStmt(query);
            if(rs.next())
            {
                spInstalledTime = Long.parseLong(rs.getString("VALUE"));
            }
        }
        catch(Exception e)
        {
           e.printStackTrace();
        }
        finally
        {
            // Closed in finally so the result set is released on both the success and the
            // parse-failure paths.
            if(rs != null) {
                try
                {
                    rs.close();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return spInstalledTime;
    }
    
    /**
     * Private so that getFreeEditionDetails is the only way to obtain an instance; init runs as
     * part of construction.
     */
    private FreeEditionDetails (){
        init();
    }

    /**
     * Reloads license data after a change. Cached fields are set back to their unset values first,
     * otherwise init would hand back the old user type, category, expiry and evaluation days. The
     * static notice texts are then cleared and regenerated by calling the is...Allowed checks,
     * whose results are discarded except the anomaly flag copied into Constants.
     */
    public void update() {
    	
    	category = null;
    	dateOfLicenseExpiry = null;
    	expiryDateOfRegisterLicense = -1;
    	evaluationdays = -1;
    	usertype = "F";
    	init();
    	// Constants receives the refreshed category and user type before its own reload calls,
    	// which therefore see the values init just filled.
    	Constants.setCategorytype(getFreeEditionDetails().getCategory());
    	Constants.setUserType(getFreeEditionDetails().getUserType());
    	Constants.callFirst();
    	Constants.callAfterMysqlStartUp();
    	
        sapMessage=null;
        isSAPAllowed();
        isSAPCCMSAllowed();
        sapccmsMessage = null;
        isSAPCCMSAddOnPresent();
        as400Message=null;
        isAS400Allowed();
        rbmMessage=null;
        isRBMAllowed();
        eumMessage=null;
        isEUMAllowed();
        siebelMessage=null;
        isSiebelAllowed();
        anomalyMessage=null;
        Constants.isAnomalyAllowed=isAnomalyAllowed();

        ((ApmInsightLicenseUtil) InsightUtilApi.getLicenseHandler()).update();

		//refresh caches when the edition switches between cloud and normal
        if(EnterpriseUtil.isCloudEdition() && !getFreeEditionDetails().getCategory().equalsIgnoreCase("CLOUD")) {
    		// A refresh runs only when the running edition and the new category disagree, for
    		// example a cloud edition whose category is no longer "CLOUD" switches to the
    		// normal-server caches; matching cases do nothing.
    		Constants.refreshCacheOnEditionType(EnterpriseUtil.NORMAL_SERVER);
    	}else if(!EnterpriseUtil.isCloudEdition() && getFreeEditionDetails().getCategory().equalsIgnoreCase("CLOUD")) {
    		Constants.refreshCacheOnEditionType("CLOUD");	
    	}
        // Cleared before re-caching so entries built under the old license do not remain in the
        // ordered list.
        DBUtil.taborderList.clear();
        DBUtil.cacheOrderedTabIdList();
    }
    
    /**
     * Joins the keys of getAddonEnabledModules with commas, e.g. keys anomaly and vmware give
     * "anomaly,vmware". The order follows HashMap iteration and is not fixed, and "anomaly" is
     * always present because isAnomalyAddOnPresent is constant true.
     */
    public String getAddonsEnabledAsString(){
    	FreeEditionDetails fd = getFreeEditionDetails();
    	Map<String, Properties> data = fd.getAddonEnabledModules();
    	StringBuffer toReturn = new StringBuffer();
    	for(Map.Entry entry : data.entrySet()){
    		// A comma is prepended only once the buffer is non-empty, so the result has no leading
    		// separator and an empty map yields "".
    		toReturn.append(toReturn.toString().length() > 0 ? "," + entry.getKey() : entry.getKey());
    	}
    	return toReturn.toString();
    	
    }
    
    /**
     * True when the user name or company name matches one of the fixed sample names, compared
     * without case; the second company name must include its "Inc." suffix.
     */
    public boolean isShockieLicense() {
        boolean isShockie=false;
        if((("SAMPLEUSER".equalsIgnoreCase(username))||("SAMPLEUSER".equalsIgnoreCase(companyname)))
                ||(("EXAMPLEUSER".equalsIgnoreCase(username))||("EXAMPLEUSER Inc.".equalsIgnoreCase(companyname))))
        {
            isShockie=true;
        }
        return isShockie;
    }
    /**
     * Builds a string map of add-on flags plus the monitor and user limits. Amazon, HyperV and
     * VMWare are fixed at "true", AS400 and AS400DB2 share one value, EUM is "true" when either
     * the EUM or the RBM module is enabled, and each limit is "-1" when the license value cannot
     * be parsed.
     */
    public Properties getAddonStatus(){
    	Properties addon=new Properties();
    	FreeEditionDetails fd = getFreeEditionDetails();
    	String amazon = "true";
    	String as400 = "false";
    	String eum = "false";
    	String hyperv = "true";
    	String mqseries = "false";
    	String oracleebs = "false";
    	String opmconnector = "false";
    	String opstarconnector = "false";
    	String sap = "false";
    	String mssharepoint = "false";
    	String vmware = "true";
    	String webtransaction = "false";
    	String apminsightjava = "false";
    	String apminsightdotnet = "false";
    	String siebel = "false";
        // String concatenation gives "true" or "false", matching the other flags.
        String addm = "" + fd.isADDMAddOnPresent();
        
        // Missing or unparseable limits arrive here as -1 and are stored as the string "-1".
        String numberofmonitors = String.valueOf(getNumberOfMonitorsPermitted());
        String numberofusers = String.valueOf(getNumberOfUsersPermitted());
        if(fd.isAS400AddOnPresent()) {
        	as400 = "true";
        }
        if(fd.isApmInsightJavaEnabled()) {
        	apminsightjava = "true";
        }
        if(fd.isApmInsightDotnetEnabled()) {
        	apminsightdotnet = "true";
        }
        if(fd.isEUMAddOnPresent() || fd.isRBMAddOnPresent()) {
        	eum = "true";
        }
        if(fd.isMqSeriesAddOnPresent()) {
        	mqseries = "true";
        }
        if(fd.isOracleEBSAddOnPresent()) {
        	oracleebs = "true";
        }
        if(fd.isOpmanagerConnectorAddOnPresent()) {
        	opmconnector = "true";
        }
        if(fd.isOpstorConnectorAddOnPresent()) {
        	opstarconnector = "true";
        }
        if(fd.isSAPAddOnPresent()) {
        	sap = "true";
        }
        if(fd.isSharePointAddOnPresent()) {
            mssharepoint = "true";
        }
        if(fd.isWTAAddonPresent()) {
        	webtransaction = "true";
        }
        if(fd.isSiebelPresent()) {
        	siebel = "true";
        }
    	addon.setProperty("Amazon", amazon);
    	addon.setProperty("AS400", as400);
    	addon.setProperty("AS400DB2", as400);
    	addon.setProperty("EUM", eum);
        addon.setProperty("HyperV", hyperv);
        addon.setProperty("J2EEWebTransaction", webtransaction);
        addon.setProperty("OfficeSharePoint", mssharepoint);
        addon.setProperty("OpStorConnector", opstarconnector);
        addon.setProperty("OracleEBS", oracleebs);
        addon.setProperty("SAPMonitor", sap);
        addon.setProperty("VMWare", vmware);
        addon.setProperty("WebSphereMQ", mqseries);
        addon.setProperty("OpManagerConnector", opmconnector);
        addon.setProperty("NumberOfMonitors", numberofmonitors);
        addon.setProperty("NumberOfUsers", numberofusers);
        addon.setProperty("ApmInsightJava", apminsightjava);
        addon.setProperty("ApmInsightDotnet", apminsightdotnet);
        addon.setProperty("Siebel", siebel);
        addon.setProperty("ADDM", addm);
    	return addon;
    }
    /**
     * Returns the "LicenseDetails" module Properties from the last init, which may be null.
     */
    public Properties getLincenseDetailsModuleProps() {
    	FreeEditionDetails fd = getFreeEditionDetails();
    	return fd.licenseDetails;
    }
    
    /**
     * Maps a short add-on key to the Properties of each module that passes its presence check. A
     * value can be null where the check passes without module data, such as anomaly when that
     * module is absent or as400 when only the admin module is enabled. The AS400 Properties appear
     * under two keys.
     */
    public HashMap<String, Properties> getAddonEnabledModules(){
    	FreeEditionDetails fd = getFreeEditionDetails();
    	HashMap<String, Properties> ht = new HashMap<String, Properties>();
    	try{
	    	if(fd.isAmazonAddOnPresent())
	    		ht.put("amazon", fd.amazonProps);
	    	if(fd.isAnomalyAddOnPresent())
	    		ht.put("anomaly", fd.anomalymoduleprops);
	    	if(fd.isAS400AddOnPresent()) {
	    		ht.put("as400", fd.as400moduleprops);
	    	    ht.put("AS400DB2", fd.as400moduleprops);
            }
	    	if(fd.isAS400adminAddOnPresent())
	    		ht.put("as400admin", fd.as400adminmoduleprops);
	    	// One "eum" entry covers both modules; the EUM Properties are chosen whenever they
	    	// exist, whichever of the two modules is actually enabled, and the RBM ones otherwise.
	    	if(fd.isEUMAddOnPresent() || fd.isRBMAddOnPresent())
	    		ht.put("eum", fd.eumModuleprops != null ? fd.eumModuleprops : fd.rbmModuleprops);
	    	if(fd.isHyperVAddOnPresent())
	    		ht.put("hyperv", fd.hyperVprops);
	    	if(fd.isMqSeriesAddOnPresent())
	    		ht.put("mqseries", fd.mqProps);
	    	if(fd.isOracleEBSAddOnPresent())
	    		ht.put("oracleebs", fd.oracleEBSProps);
	    	if(fd.isOpmanagerConnectorAddOnPresent())
	    		ht.put("nwconn", fd.opmanagerConnectorProps);
	    	if(fd.isOpstorConnectorAddOnPresent())
	    		ht.put("opstor", fd.opstorConnectorProps);
	    	if(fd.isSAPAddOnPresent())
	    		ht.put("sap", fd.sapmoduleprops);
	    	if(fd.isSAPCCMSAddOnPresent())
	    		ht.put("sapccms", fd.sapccmsmoduleprops);
	    	if(fd.isSharePointAddOnPresent()) 
	            ht.put("sharepoint", fd.spProps);
	    	if(fd.isVMWareAddOnPresent())
	    		ht.put("vmware", fd.vmProps);
	    	if(fd.isWTAAddonPresent())
	    		ht.put("wta", fd.vmProps);
	        if(fd.isSiebelPresent()) {
	            ht.put("siebel", fd.siebelProps);
	        }
            if(fd.isADDMAddOnPresent()) {
                ht.put("addm", fd.addmModuleProps);
            }
	      
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return ht;
    }
    
    
    /**
     * Creates the instance on the first call, which runs init through the constructor; later calls
     * return the same object.
     */
    public static FreeEditionDetails getFreeEditionDetails(){
        if (ref == null){
            ref = new FreeEditionDetails();
        }
        return ref;
    }
    
    
    
    /**
     * Parses "NumberOfClients" from the Users module; a null module, a missing key or a
     * non-numeric value all give -1.
     */
    public int getNumberOfUsersPermitted()
    { 
        try{
            return Integer.parseInt(users.getProperty("NumberOfClients"));
        } catch(Exception exc){
            return -1;
        }
    }
    
/**
 * Fixed at -1, the same value the other limit getters return when no limit can be read.
 */
public int getNumberOfAnomalyPermitted()
    {
        return -1;
    }
    
    public int getNumberOfRBMPermitted()
    {
        return -1;
    }
    
    /**
     * Reads the allowed agent count from AM_GLOBALCONFIG, keeping the default of 20 when the value
     * cannot be read or parsed, and never returns less than 1. Example: "0" or "-3" gives 1, "50"
     * gives 50, and a non-number gives 20.
     */
    public int getNumberOfEUMPermitted()
    {
        int maxAllowedCount = 20;
        try {
        	maxAllowedCount = Integer.parseInt(DBUtil.getGlobalConfigValue("am.eumagent.allowed.limit"));
        }
        catch (Exception e) {
        	AMLog.debug ("FreeEditionDetails getNumberOfEUMPermitted() : Error while parsing 'am.eumagent.allowed.limit'(Value in AM_GLOBALCONFIG). Exception= "+ e.getMessage());
        	e.printStackTrace();
        }
        if (maxAllowedCount < 1) {
        	return 1;
        }
        	return maxAllowedCount;	    
    }
    /**
     * The monitortype argument is not consulted; the result equals the no-argument overload, the
     * "Nodes" value of the discovery module.
     */
    public int getNumberOfMonitorsPermitted(String monitortype){
        try{
            return Integer.parseInt(moduleprops.getProperty("Nodes"));
        } catch(NumberFormatException ee){
            return -1;
        } catch(NullPointerException npe){
            System.out.println("The below exception will occur for the evaluation user and this is harmless");
            System.out.println(npe);
            return -1;
        } catch(Exception e){
            e.printStackTrace();
            return -1;
        }
    }    
    
    /**
     * Integer.parseInt(null) throws NumberFormatException, so a missing "Nodes" key gives -1
     * silently, while a null module gives -1 with a console note.
     */
    public int getNumberOfMonitorsPermitted(){
        try{
            return Integer.parseInt(moduleprops.getProperty("Nodes"));
        } catch(NumberFormatException ee){
            return -1;
        } catch(NullPointerException npe){
            System.out.println("The below exception will occur for the evaluation user and this is harmless");
            System.out.println(npe);
            return -1;
        } catch(Exception e){
            e.printStackTrace();
            return -1;
        }
    }
    
    
    
    /**
     * Falls back to w when the cached name is null or empty, so a name missing at init time is
     * picked up later.
     */
    public String getUserName(){
        if(username == null || username.isEmpty()){
            username = w.getUserName();
        }
        return username;
    }
    
    public String getCompanyName(){
        if(companyname == null || companyname.isEmpty()){
            companyname = w.getCompanyName();
        }
        return companyname;
    }
    
    /**
     * Asks w again on every call while the cached value is "F", because "F" is also the reset
     * value; once w reports another letter that letter is kept.
     */
    public String getUserType(){
        if("F".equals(usertype)){
            usertype = w.getUserType();
        }
        return usertype;
    }
    
    /**
     * Returns the static cache when set. Otherwise reads the category from w and, with
     * Constants.isIt360 on, collapses it to two values: MSPEdition or EnterpriseEdition (trimmed,
     * any case) become EnterpriseEdition, and anything else becomes Professional. A null from w is
     * returned without being cached, so the next call asks again.
     */
    public String getCategory(){
        if(category != null){
            return category;
        }
        category = w.getProductCategoryString();
        if (Constants.isIt360 && category != null) {
                if (category.trim().equalsIgnoreCase("MSPEdition") || category.trim().equalsIgnoreCase("EnterpriseEdition")) {
                category = "EnterpriseEdition";
            } else {
                category = "Professional";
            }
        }
        return category;
    }
    
    /**
     * Returns the cached text when non-empty. Otherwise takes w's expiry string and, when it
     * splits on whitespace into exactly three tokens, reads them as year, month number and day and
     * rewrites them as month name, day, comma, year. Any other shape, such as the single word
     * "never" that getExpiryDate checks for, is cached unchanged.
     */
    public String getDateOfLicenseExpiry(){
        if(dateOfLicenseExpiry != null && !dateOfLicenseExpiry.isEmpty()){
            return dateOfLicenseExpiry;
        }
        dateOfLicenseExpiry = w.getEvaluationExpiryDate();
        StringTokenizer st = new StringTokenizer(dateOfLicenseExpiry);
        if(st.countTokens() == 3){
            String year = st.nextToken();
            String month = st.nextToken();
            String day = st.nextToken();

            // Index 0 is a blank filler so month numbers index directly: "1" gives January and
            // "12" gives December.
            String Months[] = {" ","January","February",
                "March","April","May","June","July",
                "August","September","October","November",
            "December"};
            // A month token that is not a number or falls outside 0 to 12 is reported and kept as
            // the number, so the result still has month, day and year.
            try{
                month = Months[Integer.parseInt(month)];
            } catch(Exception exp) {exp.printStackTrace();}
            dateOfLicenseExpiry = month + " " + day + ", " + year;
        } 
        return dateOfLicenseExpiry;
    }
    
    /**
     * Computes whole days left until the Vendee expiry date, once, unless the formatted expiry is
     * "never". Integer division by 86,400,000 ms truncates before Math.round sees the value: 2.5
     * days left (216,000,000 ms) gives 2, and half a day past expiry gives 0.
     */
    public long getExpiryDate(){
        // -1 means not yet computed; once a value is stored, the Vendee lookup is skipped until
        // update resets it.
        if(!getDateOfLicenseExpiry().equals("never") && expiryDateOfRegisterLicense == -1){
            Vendee vendee = vendeeInstance;
            Vendee v=Vendee.getInstance();
            if(v.getEvaluationExpiryDate()!=null){
                long licensemillis=v.getEvaluationExpiryDate().getTime();
                long curTime=System.currentTimeMillis();
                long days = Math.round((licensemillis - curTime)/(24*60*60*1000));
                expiryDateOfRegisterLicense = days;
            }
        }
        return expiryDateOfRegisterLicense;
    }
    
    /**
     * Reads the evaluation days from w only while the cache holds -1.
     */
    public long getEvaluationDays(){
        if(evaluationdays == -1){
            evaluationdays = w.getEvaluationDays();
        }
        return evaluationdays;
    }
    /**
     * Returns "limit#label". The user type is read live from w, not from the cached usertype. With
     * "R" and a readable monitor limit, the limit picks a tier by upper bound 15, 25, 35, 45 or
     * 55: 30 monitors gives the "35#" tier and 60 gives "Unlimited#". "T" gives the evaluation
     * label, and "F" the free label with limit 2. Anything else, including "R" with a limit of -1,
     * falls through to the unlimited customized label.
     */
    public String getBoxTypeForOEM(){
    	if(getNumberOfMonitorsPermitted() != -1 && "R".equals(w.getUserType())){
    		int number = getNumberOfMonitorsPermitted();
    		if( number <= 15){
    			return "15#Examplecorp APM-B4";
    		} else if( number > 15 && number <= 25){
    			return  "25#Examplecorp APM-B8";
    		}else if( number > 25 && number <= 35){
    			return "35#Examplecorp APM-B12";
    		}else if( number > 35 && number <= 45){
    			return "45#Examplecorp APM-B16";
    		}else if( number > 45 && number <= 55){
    			return "55#Examplecorp APM-B20";
    		}else if( number > 55 || number == 0){
    			return "Unlimited#Examplecorp APM-Customized";
    		}
    	} else if("T".equals(w.getUserType())){
    		return "Unlimited#Evaluation Edition";
    	} else if("F".equals(w.getUserType())){
    		return "2#Free Edition";
    	}
    	return "Unlimited#Examplecorp APM-Customized";
    }
    /**
     * Passes straight through to w without caching.
     */
    public String getProductVersion()
    {
    	return w.getProductVersion();
    }
    
    /**
     * Unlike the other presence checks, only tests that the module Properties exist; its Enabled
     * value is not read.
     */
    public boolean isSAPAddOnPresent(){
        try {
            if ((sapmoduleprops == null))
                return false;
        } catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * True only when the module exists and its Enabled value is exactly "true", case included;
     * anything thrown while reading gives false.
     */
    public boolean isSAPCCMSAddOnPresent(){
        try {
            if ((sapccmsmoduleprops == null) || (sapccmsmoduleprops.getProperty("Enabled")==null) ||
            !sapccmsmoduleprops.getProperty("Enabled").equals("true"))
                return false;
        } catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * True when either the basic or the admin module has Enabled "true"; false only when both are
     * missing, unset or not "true".
     */
    public boolean isAS400AddOnPresent(){
        try {
            if (((as400moduleprops == null) || (as400moduleprops.getProperty("Enabled")==null) ||
            !as400moduleprops.getProperty("Enabled").equals("true"))&&((as400adminmoduleprops == null) || (as400adminmoduleprops.getProperty("Enabled")==null)||
            !as400adminmoduleprops.getProperty("Enabled").equals("true")))
                return false;
        } catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A null module, a missing Enabled key or any value other than exactly "true" counts as
     * absent.
     */
    public boolean isMqSeriesAddOnPresent(){
        try {
            if ((mqProps == null) || (mqProps.getProperty("Enabled")==null) ||
                    (!mqProps.getProperty("Enabled").equals("true")))
                return false;
        } catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reads the license flag only; isVMWare below ignores it and allows unconditionally.
     */
    public boolean isVMWareAddOnPresent(){
        try {
            if ((vmProps == null) || (vmProps.getProperty("Enabled")==null) ||
                    (!vmProps.getProperty("Enabled").equals("true")))
                return false;
        } catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Enabled must be exactly "true"; isSharePoint uses the same Properties but also allows a
     * missing key.
     */
    public boolean isSharePointAddOnPresent(){
        try {
            if ((spProps == null) || (spProps.getProperty("Enabled")==null) ||
                    (!spProps.getProperty("Enabled").equals("true")))
                return false;
        } catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reads the license flag only; isHyperV below allows regardless of this result.
     */
    public boolean isHyperVAddOnPresent(){
        try {
            if ((hyperVprops == null) || (hyperVprops.getProperty("Enabled")==null) ||
                    (!hyperVprops.getProperty("Enabled").equals("true")))
                return false;
        } catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * With Constants.isIt360 set, reports enabled without looking at the module; otherwise the
     * module's Enabled value must be exactly "true".
     */
    public boolean isApmInsightJavaEnabled(){
		try {
            if (Constants.isIt360) {				
                return true;
			}
			 if ((apmInsightJava == null) || (apmInsightJava.getProperty("Enabled") == null) || (!apmInsightJava.getProperty("Enabled").equals("true"))) {				
                return false;
            }
		 }catch(Exception ex){
                ex.printStackTrace();
			return false;
		}
		return true;
    }

    /**
     * Mirrors the Java agent check for the .NET module, including the Constants.isIt360 shortcut.
     */
    public boolean isApmInsightDotnetEnabled(){
		try {
            if (Constants.isIt360) {				
                return true;
			}
			 if ((apmInsightDotnet == null) || (apmInsightDotnet.getProperty("Enabled") == null) || (!apmInsightDotnet.getProperty("Enabled").equals("true"))) {				
                return false;
            }
		 }catch(Exception ex){
                ex.printStackTrace();
			return false;
		}
		return true;
    }

    
    /**
     * Distinct from isOpstorConnectorPresent, which is constant true; this one reads the module's
     * Enabled flag.
     */
    public boolean isOpstorConnectorAddOnPresent(){
		try {
            if ((opstorConnectorProps == null) || (opstorConnectorProps.getProperty("Enabled") == null) || (!opstorConnectorProps.getProperty("Enabled").equals("true")))
                return false;
		 }catch(Exception ex){
                ex.printStackTrace();
			return false;
		}
            return true;
    }
    
    /**
     * Distinct from isOpmanagerConnectorPresent, which is constant true; this one reads the
     * module's Enabled flag.
     */
    public boolean isOpmanagerConnectorAddOnPresent(){
    	try {
            if ((opmanagerConnectorProps == null) || (opmanagerConnectorProps.getProperty("Enabled") == null) || (!opmanagerConnectorProps.getProperty("Enabled").equals("true")))
                return false;
		 }catch(Exception ex){
                ex.printStackTrace();
			return false;
		}
            return true;
        
    }
    
    /**
     * Reads the Enabled flag, whereas isAmazon and getAddonStatus report the add-on as allowed
     * regardless.
     */
    public boolean isAmazonAddOnPresent(){
        try {
            if ((amazonProps == null) || (amazonProps.getProperty("Enabled") == null) || (!amazonProps.getProperty("Enabled").equals("true")))
                return false;
		 }catch(Exception ex){
                ex.printStackTrace();
			return false;
		}
            return true;
    }
    
    /**
     * Constant true, so the anomaly entry always appears in getAddonEnabledModules; access is
     * limited only by the user-type test in isAnomalyAllowed.
     */
    public boolean isAnomalyAddOnPresent(){
        return true;
    }
    
    /**
     * Enabled must be exactly "true"; isEUMAddOnPresent falls back to this result.
     */
    public boolean isRBMAddOnPresent(){
        try {
            if ((rbmModuleprops == null) || (rbmModuleprops.getProperty("Enabled") == null) || (!rbmModuleprops.getProperty("Enabled").equals("true")))
                return false;
		 }catch(Exception ex){
                ex.printStackTrace();
			return false;
		}
            return true;
    }
    
      /**
       * An enabled EUM module answers true directly; otherwise the answer is whatever
       * isRBMAddOnPresent returns, so an RBM license also counts here.
       */
      public boolean isEUMAddOnPresent(){
        try {
            if ((eumModuleprops == null) || (eumModuleprops.getProperty("Enabled") == null) || 
                    (!eumModuleprops.getProperty("Enabled").equals("true"))){
                return isRBMAddOnPresent();
            }
		 }catch(Exception ex){
                ex.printStackTrace();
			return false;
		}
            return true;
    }
    
    /**
     * Reads the web-transaction module's Enabled flag; isWebTransaction applies looser grace rules
     * to the same Properties.
     */
    public boolean isWTAAddonPresent(){
    	try {
            if ((webTransProps == null) || (webTransProps.getProperty("Enabled") == null) || (!webTransProps.getProperty("Enabled").equals("true")))
                return false;
		 }catch(Exception ex){
                ex.printStackTrace();
			return false;
		}
            return true;

    }
    
    /**
     * Delegates to isAS400AddOnPresent, so it is true when either the basic or the admin module is
     * enabled.
     */
    public boolean isAS400adminAddOnPresent(){
        try {
            if (!isAS400AddOnPresent()){
                return false; 
            }
        } catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Enabled flag check that isOracleEBSAllowed uses to skip its grace window.
     */
    public boolean isOracleEBSAddOnPresent(){
        try {
            if ((oracleEBSProps == null) || (oracleEBSProps.getProperty("Enabled")==null) ||
                    (!oracleEBSProps.getProperty("Enabled").equals("true")))
                return false;
        } catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }	
    
    /**
     * "true".equals copes with a missing Enabled key without a separate null check.
     */
    public boolean isSiebelPresent(){
        try {
            if(siebelProps == null || (!"true".equals(siebelProps.getProperty("Enabled")))) {
        	    return false;
        	}
        	else {
        		return true;
        	}
        } catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Compares Enabled ignoring case, so "TRUE" also counts here, unlike the other presence
     * checks.
     */
    public boolean isADDMAddOnPresent() {
        try {
            if (addmModuleProps == null || !"true".equalsIgnoreCase(addmModuleProps.getProperty("Enabled"))) {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * Decides access from the cached user type: "F" never; "T" always, with an evaluation notice;
     * "R" when the module is enabled or within 30 days of the servicepack12400 install time; any
     * other or null type never. In the grace case addmMessage receives the remaining-days text
     * computed by getWhetherToAllowAndDaysRemainingAsPerServicePack.
     */
    public boolean isADDMAllowed() {
        try {
            if ("F".equalsIgnoreCase(usertype)) {
                return false;
            } else if ("T".equalsIgnoreCase(usertype)) {
                addmMessage = FormatUtil.getString("am.webclient.addm.evaln.message", new String[] {String.valueOf(getEvaluationDays())});
                return true;
            } else if ("R".equalsIgnoreCase(usertype)) {
                if (isADDMAddOnPresent()) {
                    return true;
                }
                String query = "select value from AM_GLOBALCONFIG where name = 'servicepack12400.installtime'";

                HashMap<String, Object> detailsMap = getWhetherToAllowAndDaysRemainingAsPerServicePack(query, 30);
                // The map always carries isADDMAllowed, so this lookup is never null;
                // messageToShow is read only after a true answer because the not-installed branch
                // leaves that key out.
                if (!Boolean.parseBoolean(detailsMap.get("isADDMAllowed").toString())) {
                    return false;
                } 
                addmMessage = (String) detailsMap.get("messageToShow");
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Runs the given single-value query for a service-pack install time and grants access for
     * daysToAllowForEvaluation days after it. The map holds "isADDMAllowed" and, whenever a row
     * was found, "messageToShow" with localized remaining days. Example: 30 days adds
     * 2,592,000,000 ms to the install time, and 29.9 days left truncates to 29.
     */
    public HashMap<String, Object> getWhetherToAllowAndDaysRemainingAsPerServicePack(String query, int daysToAllowForEvaluation)
    {
        ResultSet rs = null;
        HashMap<String, Object> mapToReturn = new HashMap<String, Object>();
        String messageToReturn = "";
        boolean isServicePackInstalled = false;
        long servicePackInstalledTime = 0;
        try
        {
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next())
            {
                // Set before parsing, so a non-numeric value leaves the time at 0; the window then
                // ended long ago and access is refused.
                isServicePackInstalled = true;
                servicePackInstalledTime = Long.parseLong(rs.getString("VALUE"));
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        if(isServicePackInstalled)
        {
            long currentTime = System.currentTimeMillis();
            // The 24L makes the arithmetic long before it can exceed int; 30 days alone is
            // 2,592,000,000 ms, above the int range.
            long durationToAllowADDMToUse = daysToAllowForEvaluation * 24L * 60L * 60L * 1000L + servicePackInstalledTime;
            if(currentTime > durationToAllowADDMToUse)
            {
                mapToReturn.put("isADDMAllowed", false);
                mapToReturn.put("isADDMAllowed", false);
                mapToReturn.put("messageToShow", "");
                return mapToReturn;
            }
            try
            {
                long remainingDaysInMilliSeconds = durationToAllowADDMToUse - currentTime;
                // Whole days, truncated: 1.5 days left gives 1, and less than a day gives 0.
                int remainingDays = new Long(remainingDaysInMilliSeconds/1000/60/60/24).intValue();
                messageToReturn = FormatUtil.getString("am.license.expires.text", new String[]{remainingDays+""}); 
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            mapToReturn.put("messageToShow", messageToReturn);
            mapToReturn.put("isADDMAllowed", true);
            return mapToReturn;
        }
        else
        {
            mapToReturn.put("isADDMAllowed", false);
            return mapToReturn;
        }
    }

    /**
     * Follows the same user-type ladder as the other is...Allowed checks. For "R", an enabled
     * module allows without touching the database; otherwise access lasts 30 days after the
     * servicepack11600 install time, and siebelMessage receives the days left. No row, or an
     * unparseable value that leaves the time at 0, means refused.
     */
    public boolean isSiebelAllowed(){
    	if(usertype!=null && usertype.equals("F")){
    		return false;
    	}else if(usertype!=null && usertype.equals("T")){
    		try{
    			siebelMessage = FormatUtil.getString("am.webclient.siebel.evaln.message",new String[]{String.valueOf(getEvaluationDays())});
    		}
    		catch (Exception ex) {
    			ex.printStackTrace();
    		}    		
    		return true;
    	}
    	else if(usertype!=null && usertype.equals("R")){
    		if(isSiebelPresent()) {
    			return true;
    		}
    		//else take from global config to check for 30 days limit
        	String query ="select VALUE from AM_GLOBALCONFIG where NAME='servicepack11600.installtime'";
        	ResultSet rs=null;
        	boolean isservicepackinstalled=false;
            long servicepackinstalledtime = 0;
            try
            {
                rs=AMConnectionPool.executeQueryStmt(query);
                if(rs.next())
                {
                    isservicepackinstalled=true;
                    servicepackinstalledtime=Long.parseLong(rs.getString("VALUE"));
                }
            }
            catch(Exception e)
            {
               e.printStackTrace();
            }
            finally
            {
                AMConnectionPool.closeResultSet(rs);
            }
            if(isservicepackinstalled){
                long curtime = System.currentTimeMillis();
                // 30L forces long arithmetic; 30 days is 2,592,000,000 ms, which exceeds the int
                // range.
                if(curtime>servicepackinstalledtime+30L*24*3600*1000)
                return false;
                
                try{
                	 
                    long remaindays = servicepackinstalledtime+30L*24*3600*1000 - curtime;
                    // Truncated whole days; the message is set only when access is granted.
                    int remdaysinint = new Long(remaindays/1000/60/60/24).intValue();
           			String datesrem = remdaysinint+"";
           			siebelMessage = FormatUtil.getString("am.license.expires.text",new String[]{datesrem});
        		}
            	catch (Exception ex) {
            		ex.printStackTrace();
            	}  
                return true;
            }else{
                return false;//service pack not yet installed
            }	
    	}
    	else{
    		//invalid usertype
    		return false;
    	}
    }
    
    /**
     * Only tests that the module Properties exist, with no Enabled check.
     */
    public boolean isModemAddOnPresent(){
        return modemProps != null;
    }
    
    /**
     * For "T", writes the evaluation notice and allows. For "R", reads the servicepack8 install
     * time first, then allows without a deadline when either the SAP or the SAP-CCMS presence
     * check passes, and otherwise allows for 30 days from that time with sapMessage holding the
     * days left. No row means refused.
     */
    public boolean isSAPAllowed()
    {
        if(usertype!=null && usertype.equals("F"))
            return false;
        else if(usertype!=null && usertype.equals("T"))
        {
        	try{
        			String datesrem = getEvaluationDays()+"";
        			sapMessage = FormatUtil.getString("am.webclient.sap.evaln.message",new String[]{datesrem});
        		}
            catch (Exception ex) {
    			ex.printStackTrace();
    		}
            
        	return true;
        }
        else if(usertype!=null && usertype.equals("R"))
        {
        	String query ="select VALUE from AM_GLOBALCONFIG where NAME='servicepack8.installtime'";
        	ResultSet rs=null;
        	boolean isservicepackinstalled=false;
            long servicepackinstalledtime = 0;
            try
            {
                rs=AMConnectionPool.executeQueryStmt(query);
                if(rs.next())
                {
                    isservicepackinstalled=true;
                    servicepackinstalledtime=Long.parseLong(rs.getString("VALUE"));
                }
            }
            catch(Exception e)
            {
               e.printStackTrace();
            }
            finally
            {
                // Closed before the decision so the result set is released whichever branch
                // returns.
                if(rs != null) {
                    try
                    {
                        rs.close();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            if(isSAPAddOnPresent()|| isSAPCCMSAddOnPresent())
            {
                return true;
            }
            else if(isservicepackinstalled)
            {	
                long curtime = System.currentTimeMillis();
                // Only a time strictly after the deadline refuses; at exactly the deadline the
                // call still allows with 0 days shown.
                if(curtime>servicepackinstalledtime+30L*24*3600*1000)
                return false;
                
                try{
                	 
                    long remaindays = servicepackinstalledtime+30L*24*3600*1000 - curtime;
                    int remdaysinint = new Long(remaindays/1000/60/60/24).intValue();
           			String datesrem = remdaysinint+"";
           			sapMessage = FormatUtil.getString("am.license.expires.text",new String[]{datesrem});
        		}
            	catch (Exception ex) {
            		ex.printStackTrace();
            	}  
                return true;
            }
            else
                return false;//service pack not yet installed
            
        }else{
            //invalid usertype
            return false;
        }
    }	
    
    /**
     * Like isSAPAllowed but keyed to servicepack8600, and only the CCMS module skips the deadline.
     * For "T" the notice goes into sapMessage, the same field isSAPAllowed writes, while the grace
     * notice goes into sapccmsMessage.
     */
    public boolean isSAPCCMSAllowed()
    {
        if(usertype!=null && usertype.equals("F"))
            return false;
        else if(usertype!=null && usertype.equals("T"))
        {
        	try{
    			String datesrem = getEvaluationDays()+"";
    			sapMessage = FormatUtil.getString("am.webclient.sap.evaln.message",new String[]{datesrem});
    		}
            catch (Exception ex) {
    			ex.printStackTrace();
    		}
            
        	return true;
        }
        else if(usertype!=null && usertype.equals("R"))
        {
        	String query ="select VALUE from AM_GLOBALCONFIG where NAME='servicepack8600.installtime'";
        	ResultSet rs=null;
        	boolean isservicepackinstalled=false;
            long servicepackinstalledtime = 0;
            try
            {
                rs=AMConnectionPool.executeQueryStmt(query);
                if(rs.next())
                {
                    isservicepackinstalled=true;
                    servicepackinstalledtime=Long.parseLong(rs.getString("VALUE"));
                }
            }
            catch(Exception e)
            {
               e.printStackTrace();
            }
            finally
            {
                if(rs != null) {
                    try
                    {
                        rs.close();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            if(isSAPCCMSAddOnPresent())
            {
                return true;
            }
            else if(isservicepackinstalled)
            {	
                long curtime = System.currentTimeMillis();
                if(curtime>servicepackinstalledtime+30L*24*3600*1000)
                return false;
                
                try{
                	 
                    long remaindays = servicepackinstalledtime+30L*24*3600*1000 - curtime;
                    int remdaysinint = new Long(remaindays/1000/60/60/24).intValue();
           			String datesrem = remdaysinint+"";
           			sapccmsMessage = FormatUtil.getString("am.license.expires.text",new String[]{datesrem});
        		}
            	catch (Exception ex) {
            		ex.printStackTrace();
            	}  
                return true;
            }
            else
                return false;//service pack not yet installed
            
        }else{
            //invalid usertype
            return false;
        }
    }	

    /**
     * Fills two notices, as400Message with the add-on wording and as400nodrMessage with the
     * generic expiry wording, both for "T" and for the grace case. For "R" the deadline is 30 days
     * after the servicepack8600 install time, the same key isSAPCCMSAllowed reads, and an enabled
     * basic or admin module allows without a deadline.
     */
    public boolean isAS400Allowed(){
        if(usertype!=null && usertype.equals("F")){
            return false;
        }else if(usertype!=null && usertype.equals("T")){
        	try{
    			String datesrema = getEvaluationDays()+"";
    			as400Message = FormatUtil.getString("am.webclient.as400.evaln.message",new String[]{datesrema});
    			as400nodrMessage = FormatUtil.getString("am.license.expires.text",new String[]{datesrema});
    		}
            catch (Exception ex) {
    			ex.printStackTrace();
    		}
            
        	return true;
        }
        else if(usertype!=null && usertype.equals("R")){
        	String query ="select VALUE from AM_GLOBALCONFIG where NAME='servicepack8600.installtime'";
        	ResultSet rs=null;
        	boolean isservicepackinstalled=false;
            long servicepackinstalledtime = 0;
            try
            {
                rs=AMConnectionPool.executeQueryStmt(query);
                if(rs.next())
                {
                    isservicepackinstalled=true;
                    servicepackinstalledtime=Long.parseLong(rs.getString("VALUE"));
                }
            }
            catch(Exception e)
            {
               e.printStackTrace();
            }
            finally
            {
                if(rs != null) {
                    try
                    {
                        rs.close();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            if(isAS400AddOnPresent()){
                return true;
            }else if(isservicepackinstalled){	
                long curtime = System.currentTimeMillis();
                if(curtime>servicepackinstalledtime+30L*24*3600*1000)
                    return false;
                try{
                	 
                    long remaindays = servicepackinstalledtime+30L*24*3600*1000 - curtime;
                    int remdaysinint = new Long(remaindays/1000/60/60/24).intValue();
           			String datesrema = remdaysinint+"";
           			as400Message = FormatUtil.getString("am.webclient.as400.evaln.message",new String[]{datesrema});
           			as400nodrMessage = FormatUtil.getString("am.license.expires.text",new String[]{datesrema});
        		}
            	catch (Exception ex) {
            		ex.printStackTrace();
            	}  
                
                
                return true;
            }else{
                return false;//service pack not yet installed
            }
        }else{
            //invalid usertype
            return false;
        }
    }
    
    /**
     * Only type "F" is refused; "T", "R", any other letter and null all allow.
     */
    public boolean isAnomalyAllowed(){
        if(usertype!=null && usertype.equals("F")){
            return false;
           }
        return true;
    }
    
    /**
     * The grace window is keyed to servicepack10000, the same key isEUMAllowed reads; rbmMessage
     * and rbmnodrMessage are written for "T" and for the grace case.
     */
    public boolean isRBMAllowed(){
        if(usertype!=null && usertype.equals("F")){
            return false;
        }else if(usertype!=null && usertype.equals("T")){
        	try{
    			String datesrema = getEvaluationDays()+"";
    			rbmMessage = FormatUtil.getString("am.webclient.rbm.evaln.message",new String[]{datesrema});
    			rbmnodrMessage = FormatUtil.getString("am.license.expires.text",new String[]{datesrema});
    		}
            catch (Exception ex) {
    			ex.printStackTrace();
    		}
            
        	return true;
        }
        else if(usertype!=null && usertype.equals("R")){
        	String query ="select VALUE from AM_GLOBALCONFIG where NAME='servicepack10000.installtime'";
        	ResultSet rs=null;
        	boolean isservicepackinstalled=false;
            long servicepackinstalledtime = 0;
            try
            {
                rs=AMConnectionPool.executeQueryStmt(query);
                if(rs.next())
                {
                    isservicepackinstalled=true;
                    servicepackinstalledtime=Long.parseLong(rs.getString("VALUE"));
                }
            }
            catch(Exception e)
            {
               e.printStackTrace();
            }
            finally
            {
                if(rs != null) {
                    try
                    {
                        rs.close();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            if(isRBMAddOnPresent()){
                return true;
            }else if(isservicepackinstalled){	
                long curtime = System.currentTimeMillis();
                if(curtime>servicepackinstalledtime+30L*24*3600*1000)
                    return false;
                try{
                	 
                    long remaindays = servicepackinstalledtime+30L*24*3600*1000 - curtime;
                    int remdaysinint = new Long(remaindays/1000/60/60/24).intValue();
           			String datesrema = remdaysinint+"";
           			rbmMessage = FormatUtil.getString("am.webclient.rbm.evaln.message",new String[]{datesrema});
           			rbmnodrMessage = FormatUtil.getString("am.license.expires.text",new String[]{datesrema});
        		}
            	catch (Exception ex) {
            		ex.printStackTrace();
            	}   
                return true;
            }else{
                return false;
            }
        }else{
            //invalid usertype
            return false;
        }
    }
    
       /**
        * Same flow as isRBMAllowed but with the EUM notices; because isEUMAddOnPresent falls back
        * to the RBM check, an enabled RBM module also removes the deadline here.
        */
       public boolean isEUMAllowed(){
        if(usertype!=null && usertype.equals("F")){
            return false;
        }else if(usertype!=null && usertype.equals("T")){
        	try{
    			String datesrema = getEvaluationDays()+"";
    			eumMessage = FormatUtil.getString("am.webclient.eum.evaln.message",new String[]{datesrema});
    			eumnodrMessage = FormatUtil.getString("am.license.expires.text",new String[]{datesrema});
    		}
            catch (Exception ex) {
    			ex.printStackTrace();
    		}
            
        	return true;
        }
        else if(usertype!=null && usertype.equals("R")){
        	String query ="select VALUE from AM_GLOBALCONFIG where NAME='servicepack10000.installtime'";
        	ResultSet rs=null;
        	boolean isservicepackinstalled=false;
            long servicepackinstalledtime = 0;
            try
            {
                rs=AMConnectionPool.executeQueryStmt(query);
                if(rs.next())
                {
                    isservicepackinstalled=true;
                    servicepackinstalledtime=Long.parseLong(rs.getString("VALUE"));
                }
            }
            catch(Exception e)
            {
               e.printStackTrace();
            }
            finally
            {
                if(rs != null) {
                    try
                    {
                        rs.close();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            if(isEUMAddOnPresent()){
                return true;
            }else if(isservicepackinstalled){	
                long curtime = System.currentTimeMillis();
                if(curtime>servicepackinstalledtime+30L*24*3600*1000)
                    return false;
                try{
                	 
                    long remaindays = servicepackinstalledtime+30L*24*3600*1000 - curtime;
                    // Truncated whole days, e.g. 2.9 days left shows as 2.
                    int remdaysinint = new Long(remaindays/1000/60/60/24).intValue();
           			String datesrema = remdaysinint+"";
           			eumMessage = FormatUtil.getString("am.webclient.eum.evaln.message",new String[]{datesrema});
           			eumnodrMessage = FormatUtil.getString("am.license.expires.text",new String[]{datesrema});
        		}
            	catch (Exception ex) {
            		ex.printStackTrace();
            	}   
                return true;
            }else{
                return false;
            }
        }else{
            //invalid usertype
            return false;
        }
    }
       
   /**
    * Refuses only "F", like isAnomalyAllowed; isModemAddOnPresent is not consulted.
    */
   public boolean isModemAllowed(){
       if(usertype!=null && usertype.equals("F")){
           return false;
       }
       return true;       
    }
    /**
     * 0 when the module is absent, -1 when "NumberOfClients" is missing or not numeric
     * (parseInt(null) throws NumberFormatException), otherwise the parsed count.
     */
    public int getNumberOfSAPMonitorsPermitted(){
        try{
            if(sapmoduleprops == null)
                return 0;
            return Integer.parseInt(sapmoduleprops.getProperty("NumberOfClients"));
        } catch(NumberFormatException ee){
            return -1;
        } catch(NullPointerException npe){
            return -1;
        } catch(Exception e){
            e.printStackTrace();
            return -1;
        }
    }   
    /**
     * Constant true; the license-based answer comes from isOpmanagerConnectorAddOnPresent.
     */
    public boolean isOpmanagerConnectorPresent(){
        return true;
    }
    /**
     * Same rules as the SAP count: 0 without the basic module and -1 for an unreadable count; the
     * admin module is not consulted.
     */
    public int getNumberOfAS400MonitorsPermitted(){
        try{
            if(as400moduleprops == null)
                return 0;
            return Integer.parseInt(as400moduleprops.getProperty("NumberOfClients"));
        } catch(NumberFormatException ee){
            return -1;
        } catch(NullPointerException npe){
            return -1;
        } catch(Exception e){
            e.printStackTrace();
            return -1;
        }
    }
    
    /**
     * Names the monitor type to offer: "iSeries_admin" when either the basic or the admin module
     * is enabled, otherwise "iSeries".
     */
    public String getAS400MonitortypePermitted(){
        try{
            if(!isAS400AddOnPresent())
                return "iSeries";
            return "iSeries_admin";
        } catch(Exception e){
            e.printStackTrace();
            return "iSeries";
        }
    }
    
    /**
     * Constant true; the license-based answer comes from isOpstorConnectorAddOnPresent.
     */
    public boolean isOpstorConnectorPresent(){
        return true;
    }

    /**
     * Generic grace check driven by a module and a service-pack time. "F" refuses; "T" allows and
     * stores the evaluation text under "message" in messageProps. "R" allows at once when Enabled
     * is "true" and drops the add-on from addOnEvalDaysProps; otherwise a positive spTime opens a
     * window of evalDaysforRegisteredUser days and records the days left. An spTime of 0, and any
     * other type, refuses.
     */
    private boolean isAddonAllowed_OldLicenseNeglected(long spTime, Properties messageProps, Properties moduleprops, long evalDaysforRegisteredUser, String messagekey, String addOnName){
        if(usertype != null && usertype.equals("F"))
        {
            return false;
        }
        else if(usertype != null && usertype.equals("T"))
        {
            try
            {
                String datesrem = getEvaluationDays() + "";
                messageProps.put("message", FormatUtil.getString(messagekey, new String[]{datesrem}));
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            return true;
        }
        else if(usertype != null && usertype.equals("R")){
            if(moduleprops != null && moduleprops.getProperty("Enabled") != null && moduleprops.getProperty("Enabled").equals("true"))
            {
                // Removing the entry keeps the remaining-days map limited to add-ons that are
                // still inside their window.
                addOnEvalDaysProps.remove(addOnName);
                return true;
            }
            if(spTime > 0){
                long curtime = System.currentTimeMillis();
                // evalDaysforRegisteredUser is a long, so the product is computed in long and 30
                // days gives 2,592,000,000 ms without overflow. Example: checked 10.5 days after
                // install with 30 days allowed, 19.5 days remain and "19" is stored.
                long sptotTime = spTime + (evalDaysforRegisteredUser*24*3600*1000);
                if(curtime > spTime + (evalDaysforRegisteredUser*24*3600*1000))
                    return false;
                try
                {
                    long remaindays = spTime + (evalDaysforRegisteredUser * 24 * 3600 * 1000) - curtime;
                    int remdaysinint = new Long(remaindays / 1000 / 60 / 60 / 24).intValue();
                    String datesrem = remdaysinint + "";
                    messageProps.put("message", FormatUtil.getString(messagekey, new String[]{datesrem}));
                    addOnEvalDaysProps.setProperty(addOnName, datesrem);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                return true;
            }
            return false;
        }
        else{
            return false;
        }
    }
       
    /**
     * Lenient grace check. "F" refuses, while "T" and any unknown or null type allow. For "R", a
     * missing module or a missing key allows and clears the add-on's countdown, as does the value
     * "true"; any other value allows only within noOdDaysAllowed days of spTime, recording the
     * days left in addOnEvalDaysProps.
     */
    private boolean isAddonAllowed_OldLicenseSupports(Properties licenseModule,String key, long spTime, long noOdDaysAllowed, String addOnName){
        if(usertype != null && usertype.equals("F"))
            return false;
        else if(usertype != null && usertype.equals("T")) 
            return true;
        else if(usertype != null && usertype.equals("R")){
            long curtime = System.currentTimeMillis();
            if(licenseModule == null) {
            	addOnEvalDaysProps.remove(addOnName);
                return true;
            } else if(licenseModule.getProperty(key)==null) {
            	addOnEvalDaysProps.remove(addOnName);
                return true;
            } else if(licenseModule.getProperty(key).equals("true")) {
                addOnEvalDaysProps.remove(addOnName);
                return true;
            } else if((spTime+noOdDaysAllowed*24*60*60*1000) > curtime) {
                long remaindays = spTime+noOdDaysAllowed*24*3600*1000 - curtime;
                int remdaysinint = new Long(remaindays/1000/60/60/24).intValue();
                String datesrem = remdaysinint+"";
                addOnEvalDaysProps.setProperty(addOnName, datesrem);
                return true;
            } else 
            	return false;
        }
        else
            return true;
    }  
            
    /**
     * Uses the servicepack8400 time with a 30-day window; the shared helper records the days left
     * under "J2EEWebTransaction".
     */
    public boolean isWebTransaction(){
        return isAddonAllowed_OldLicenseSupports(webTransProps,"Enabled",sp8400installedTime,30,"J2EEWebTransaction");
    }
      
    /**
     * Same servicepack8400 time and 30-day window, with the countdown kept under
     * "OfficeSharePoint".
     */
    public boolean isSharePoint() {
    	return isAddonAllowed_OldLicenseSupports(spProps,"Enabled",sp8400installedTime,30,"OfficeSharePoint");
    }

    /**
     * Same servicepack8400 time and 30-day window, with the countdown kept under "WebSphereMQ".
     */
    public boolean isMqSeries() {
    	return isAddonAllowed_OldLicenseSupports(mqProps,"Enabled",sp8400installedTime,30,"WebSphereMQ");
    }

    /**
     * Fixed true; the license flag is read by isVMWareAddOnPresent instead.
     */
    public boolean isVMWare() {
    	return true;
    }
    
    public boolean isAmazon() {
    	return true;
    }
    
    public boolean isHyperV() {
    	return true;
    }

    /**
     * Returns the live static map rather than a copy; init replaces the object, so a reference
     * taken before the next init does not see later entries.
     */
    public static Properties getAddOnEvalDaysProps()
    {
        return addOnEvalDaysProps;
    }
    /**
     * The "T" branch writes oracleEBSMessage, while the "R" grace branch writes oracleEBSMessage1
     * with the generic expiry text. The deadline is 30 days after the servicepack9000 install
     * time, and an enabled module, checked after the query, allows without one.
     */
    public boolean isOracleEBSAllowed() {
        if(usertype!=null && usertype.equals("F")) 
        {
            return false;
        } 
        else if(usertype!=null && usertype.equals("T"))
        {
            try 
            {
                String datesrem = getEvaluationDays()+"";
                oracleEBSMessage = FormatUtil.getString("am.webclient.oracleEBS.evaln.message",new String[]{datesrem});
            }
            catch (Exception ex)
            {
                    ex.printStackTrace();
            }        
            return true;
        }
        else if(usertype!=null && usertype.equals("R")){
            String query ="select VALUE from AM_GLOBALCONFIG where NAME='servicepack9000.installtime'";
            ResultSet rs=null;
            boolean isservicepackinstalled=false;
            long servicepackinstalledtime = 0;
            try
            {
                rs=AMConnectionPool.executeQueryStmt(query);
                if(rs.next())
                {
                    isservicepackinstalled=true;
                    servicepackinstalledtime=Long.parseLong(rs.getString("VALUE"));
                }
            }
            catch(Exception e)
            {
               e.printStackTrace();
            }
            finally
            {
                if(rs != null) {
                    try
                    {
                        rs.close();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            if(isOracleEBSAddOnPresent()){
                return true;
            }else if(isservicepackinstalled){	
                long curtime = System.currentTimeMillis();
                if(curtime>servicepackinstalledtime+30L*24*3600*1000)
                    return false;
                try{

                    long remaindays = servicepackinstalledtime+30L*24*3600*1000 - curtime;
                    int remdaysinint = new Long(remaindays/1000/60/60/24).intValue();
                    String datesrem = remdaysinint+"";
                    oracleEBSMessage1 = FormatUtil.getString("am.license.expires.text",new String[]{datesrem});
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }  
                return true;
            } else{
                return false;//service pack not yet installed
            }
        }else{
            //invalid usertype
            return false;
        }
    }
    
}
