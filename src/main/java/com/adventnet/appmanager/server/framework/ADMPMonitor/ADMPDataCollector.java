/*
 * Validates JMX settings over RMI and runs a collection cycle that can also pull database metrics.
 * CheckAuthentication checks the port, copies settings through setProperties, opens and then
 * closes a JMX connection, and writes passed or failed with a localized error into the caller's
 * Properties. callMain stores resourceid, MonitorPGSQLDB and dbtype in fields before setProperties
 * reads them, runs the collector, optionally adds pgsql or mssql data, and appends the formatted
 * result map. jmxprops and dbprops persist across calls and are only overwritten key by key.
 */
package com.adventnet.appmanager.server.framework.ADMPMonitor;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.mssql.MSSQLUtil;
import com.calvodex.appmanager.pgsql.PgSQLUtil;
import com.calvodex.eum.ADMPMonitor.datacollection.ADMPEUMDataCollector;

import java.rmi.ConnectException;
import java.util.HashMap;
import java.util.Properties;

public class ADMPDataCollector implements CustomDCInf
{
	/**
	 * Replaced with a new collector at the start of each CheckAuthentication and callMain call.
	 */
	ADMPEUMDataCollector dcInf = null;
	long collectionTime = -1;
	Properties jmxprops = new Properties();
	Properties dbprops = new Properties();
	/**
	 * Gates database collection for both the pgsql and mssql branches; only "yes" or "true" in any
	 * case turn it on.
	 */
	public String monitorPGSQLDB = "false";
	public String dbtype = "pgsql";
	public long resourceid=-1;
	String availability = "0";
        long maxCollectionTime = -1;
        PgSQLUtil pgSQLUtil = new PgSQLUtil();
        MSSQLUtil msSQLUtil = new MSSQLUtil();
	
	@Override
	public Properties CheckAuthentication(Properties props)
	{
		try
		{
			dcInf = new ADMPEUMDataCollector();
			// A non-numeric or missing port fails the check at once.
			try{
				Integer.parseInt((String) props.get("port"));
			}catch(NumberFormatException exc){
				 exc.printStackTrace();
				 props.put("authentication", "failed");
				 props.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message", new String[]{(String)props.get("port")}));
				 return props;
			}
			// setProperties reads monitorPGSQLDB and dbtype, which this method does not set, so
			// the database settings follow the field defaults or the last callMain.
			setProperties(props);
			dcInf.getMBeanServerConnection(jmxprops);		
			props.put("authentication", "passed");		
		}
		catch(ConnectException exc)
		{
			exc.printStackTrace();
			props.put("authentication", "failed");
			props.put("error",FormatUtil.getString("am.webclient.discovery.rmiservererror.message")); 
		}
		catch(Exception exc)
		{		
			exc.printStackTrace();
			props.put("authentication", "failed");
			props.put("error",exc.getMessage()); 
			// Each branch replaces the raw message with a localized one: the JNDI case must match
			// at the start, the login and certificate cases anywhere, and everything else, a null
			// message included, gets the unable-to-connect text with hostname and port.
			if(exc.getMessage() != null && exc.getMessage().startsWith("Failed to retrieve RMIServer stub: javax.naming.NameNotFoundException")){
				props.put("error",FormatUtil.getString("am.webclient.discovery.jndierror.message")); 
			}else if(exc.getMessage() != null && exc.getMessage().indexOf("LoginException")!= -1){
				props.put("error",FormatUtil.getString("am.webclient.discovery.host.authentication.text")); 
			}else if(exc.getMessage() != null && exc.getMessage().indexOf("PKIX path building failed")!= -1){
				props.put("error",FormatUtil.getString("am.webclient.discovery.host.importCertificate.text")); 
			}else{
				props.put("error",FormatUtil.getString("am.webclient.discovery.unabletoconnect.message", new String[]{(String)props.get("hostname"),(String)props.get("port")})); 
			}
		}
		finally {
			// The outer try absorbs any failure reaching jmxcon, such as dcInf being null if its
			// constructor threw; this also runs after the early port-error return.
			try {
				if (dcInf.jmxcon != null) {
					try {
						dcInf.jmxcon.close();
					} catch (final Exception exc) {
						// Suppressing the exception
						// Not logging
					}
				}
			} catch (final Exception exc) {
				// Suppressing the exception
				// Not logging
			}
		}
		return props;
	}
	
	 @Override
	 public String callMain(Properties props)  {
		StringBuffer opmData = new StringBuffer();
		String tableData="";
		String finalDBData="";
		collectionTime = System.currentTimeMillis();//No I18N 
		// A resourceid that is not a valid long throws NumberFormatException out of this method;
		// an absent key gives -1.
		resourceid = props.containsKey("resourceid") ? Long.valueOf(props.getProperty("resourceid")) : -1;//No I18N
                monitorPGSQLDB = props.getProperty("MonitorPGSQLDB");//No I18N
		dbtype = props.getProperty("dbtype");//No I18N
		setProperties(props);
		dcInf = new ADMPEUMDataCollector();
		
		HashMap hm = dcInf.startDatacollection(props);
		// Concatenating with "" turns a missing key into "null", so only an explicit availability
		// of 1 skips database data.
		if(!"1".equals(hm.get("script_availability")+"")){
			if(("Yes").equalsIgnoreCase(monitorPGSQLDB) || ("True").equalsIgnoreCase(monitorPGSQLDB)){
				// Any dbtype other than pgsql, null included, takes the mssql branch.
				if(("pgsql").equalsIgnoreCase(dbtype)){//No I18N
					finalDBData=pgSQLUtil.getPGSQLData(resourceid,dbprops);
			    }
                else{
                	finalDBData=msSQLUtil.getMSSQLData(resourceid,dbprops);
                }
			}
			opmData.append(finalDBData);
		}
		
		
		// Covers the collector run and any database query; a start at 1000 ms and an end at 1350
		// ms stores "350".
		long respTime = System.currentTimeMillis() - collectionTime;
		hm.put("script_responsetime", respTime+"");
		tableData = AgentUtil.getInstance().getResultString(hm);
		opmData.append(tableData);
		AMLog.debug("ADMPDataCollector : Datacollection started @ :"+collectionTime+" and completed @ "+System.currentTimeMillis()+".Time taken for the resourceid : "+(resourceid)+" is "+respTime);//No I18N
		return opmData.toString();
	}
	
	
	public void setProperties(Properties props)
	{		
		
		// Hostname and port are copied as is, so a missing one makes setProperty throw
		// NullPointerException; credentials default to empty and the JNDI path to /jmxrmi.
		jmxprops.setProperty("HostName",props.getProperty("hostname"));//No I18N
		jmxprops.setProperty("Port",props.getProperty("port"));//No I18N
		jmxprops.setProperty("UserName",props.getProperty("username","")); //No I18N
		jmxprops.setProperty("Password",props.getProperty("password","")); //No I18N
		
		jmxprops.setProperty("JNDIPath",props.getProperty("JNDIPath","/jmxrmi"));  //No I18N
		
		if(("Yes").equalsIgnoreCase(monitorPGSQLDB) || ("True").equalsIgnoreCase(monitorPGSQLDB)){
                        // Since dbprops is never cleared, an instance stored by an earlier call
                        // stays when this condition is false.
                        if(("mssql").equalsIgnoreCase(dbtype) && (("Yes").equalsIgnoreCase(props.getProperty("namedInstance")) || ("True").equalsIgnoreCase(props.getProperty("namedInstance")))){
                                 dbprops.setProperty("instance", props.getProperty("instance"));//No I18N
                        }
			if (props.containsKey("DCComponents")) {
				Properties DCComponents =  (Properties)props.get("DCComponents");
				 dbprops.put("DCComponents", DCComponents);//No I18N
			}
			// Only the exact lowercase "true" enables SSL; "TRUE" or "yes" store "false".
			String isSSLEnabled ="true".equals(props.getProperty("SSLEnabled")) ? "true" : "false"; //NO I18N
			dbprops.setProperty("SSLEnabled",isSSLEnabled);
			dbprops.setProperty("HostName",props.getProperty("hostname"));//No I18N
			dbprops.setProperty("DBHost",props.getProperty("DBHost"));//No I18N
			dbprops.setProperty("DBname",props.getProperty("DBName"));//No I18N
			dbprops.setProperty("Port",props.getProperty("DBPort"));//No I18N
			dbprops.setProperty("UserName",props.getProperty("DBUserName")); //No I18N
			String dbpwd = props.getProperty("DBPassword") != null ? props.getProperty("DBPassword") : "";
			dbprops.setProperty("Password",dbpwd);//No I18N
		}
		
	}
  }
