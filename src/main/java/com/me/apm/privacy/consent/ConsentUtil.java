/*
 * Stores and reads per-module privacy consent in the AM_PII_CONSENT table through three prepared
 * statements registered with AMConnectionPool when the class loads. Loading the class also runs
 * init, which seeds rows once, guarded by global config flags. setConsent is the write path: it
 * reads the current row, inserts or updates it, then adds an audit entry. The database helpers
 * print failures and report them as false or null rather than throwing.
 */
package com.me.apm.privacy.consent;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.me.apm.cmdb.APMHDSettingsUtil;
import com.me.apm.privacy.pii.PIIConstants;
import com.me.apm.privacy.util.PIIUtil;
import com.me.apm.server.audit.AuditUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

public abstract class ConsentUtil implements PIIConstants {
	
	
	/**
	 * Stored in the STATUS column and in Consent.status.
	 */
	public static final int APPROVED=1;
	public static final int REVOKED=0;
	
	public static final int ONETIME=1;
	public static final int RECURRENT=2;
	
	public static final String CONSENT_PII = "CONSENT_PII";
	
	public static final String CONSENT_APPROVED = "Approved";
	
	public static final String CONSENT_DENIED = "Denied";
	
	/**
	 * Prefix for a module's audit table name: "AM_PII_AUDIT_" plus "METRACK" gives
	 * "AM_PII_AUDIT_METRACK".
	 */
	public static final String AM_PII_AUDIT = "AM_PII_AUDIT_";
	
	public static final String AM_MARKED_PII = "AM_MARKED_PII";
		
	public static final String AM_MASK_PII_MARKED = "AM_MASK_PII_MARKED";
	
	public static final String AM_MASK_PII_DEFAULT = "AM_MASK_PII_DEFAULT";
	
	
	private static int insertQueryPS=-1;
	/**
	 * Binds seven values by position: ID, module, status, added user, added time, modified user,
	 * modified time, so the table's column order must match.
	 */
	private static String insertQuery = "insert into AM_PII_CONSENT values (?,?,?,?,?,?,?)";
	
	private static int updateQueryPS=-1;
	private static String updateQuery = "update AM_PII_CONSENT set STATUS=?, MODIFIEDUSERNAME=?, MODIFIEDTIME=? where CONSENTMODULE=?";
	
	private static int selectQueryPS=-1;
	private static String selectQuery = "select STATUS,ADDEDUSERNAME, ADDEDTIME, MODIFIEDUSERNAME, MODIFIEDTIME from AM_PII_CONSENT where CONSENTMODULE = ?";
	
	static{
		// The IDs are registered before init because init reads and writes rows through these
		// statements.
		insertQueryPS = AMConnectionPool.getPreparedStatementID(insertQuery);
		selectQueryPS = AMConnectionPool.getPreparedStatementID(selectQuery);
		updateQueryPS = AMConnectionPool.getPreparedStatementID(updateQuery);
		init();
	}
	

	/**
	 * Exceptions are printed and logged, not thrown, so class loading completes; any flag left
	 * false makes a later call seed again.
	 */
	public static void init() {
		try {	
			
			boolean isConsentInitialized = DBUtil.getGlobalConfigValueasBoolean("am.privacy.pii.consent.initialized");
			if(!isConsentInitialized){
				for(ConsentModule module : ConsentModule.values()){
					int consentValue = REVOKED;
										
					Consent consent = ConsentUtil.getConsentDetailsFromDB(module.toString());
					// && binds tighter than ||, so each module has its own test. SDPCMDB needs CI
					// sync. SDPTICKET needs SDPIntegConfig or SDPODIntegConfig configured, or the
					// REST API plus ticketing. SNOWTICKET needs ServiceNow and ticketing. METRACK
					// needs the usagestatistics flag. Every other module starts REVOKED.
					if(module == ConsentModule.SDPCMDB && APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled() ||
							module == ConsentModule.SDPTICKET && ((SDPIntegConfig.getInstance().isSDPConfigured() || SDPODIntegConfig.getInstance().isSdpOdConfigured()) || (SDPIntegConfig.getInstance().isRestApiEnabled() && APMHDSettingsUtil.getTicketSettingsCache().isTicketingEnabled()) ) || 
							module == ConsentModule.SNOWTICKET && ServiceNowIntegConfig.getInstance().isServiceNowConfigured() && APMHDSettingsUtil.getTicketSettingsCache().isTicketingEnabled() ||
							module == ConsentModule.METRACK && DBUtil.getGlobalConfigValueasBoolean("usagestatistics")){

						consentValue = APPROVED;
					}
					
					// Existing rows stay as they are, so a rerun only adds missing modules. The
					// user is seeded empty, while the -1 time is never stored because setConsent
					// stamps the current time and writes an audit entry.
					if(consent == null){
						consent = new Consent(module.toString(), consentValue, "", -1);
						ConsentUtil.setConsent(consent);
					}
				}
				
				AMLog.debug("Populated the AM_PII_CONSENT for the first time");
				// Reached only when the loop finishes without an exception, so a failed seeding is
				// retried.
				DBUtil.insertOrUpdateGlobalConfigValue("am.privacy.pii.consent.initialized","true");
			}
			
			boolean isAlarmsOneConsentInitialized = DBUtil.getGlobalConfigValueasBoolean("am.privacy.pii.alarmsone.consent.initialized");
			if(!isAlarmsOneConsentInitialized){
					int consentvalue = REVOKED;
					// This does not check for an existing row; if one exists, setConsent updates
					// it to REVOKED.
					Consent consent = new Consent(ConsentModule.ALARMSONE.toString(), consentvalue, "", -1);
					ConsentUtil.setConsent(consent);
					DBUtil.insertOrUpdateGlobalConfigValue("am.privacy.pii.alarmsone.consent.initialized","true");
			}
		}
		catch (Exception e) {
			AMLog.debug("ConsentUtil: init() : Exception while Populating the AM_PII_CONSENT for the first time :"+e.getMessage());
			e.printStackTrace();
		}
	}	
	
	/**
	 * The row and the audit entry share one current time. A new row gets that time and user as
	 * both the added and the modified values, so ("METRACK", true, "admin") with no row inserts
	 * status 1. The audit entry is written whatever the database outcome, and the return value
	 * reflects only the insert or update.
	 */
	public static boolean setConsent(String module, boolean isApproved, String userName) {
		boolean success = false;
		int status = isApproved?APPROVED:REVOKED;
		long modifiedTime = System.currentTimeMillis();
		String message = isApproved?CONSENT_APPROVED:CONSENT_DENIED;
		
		Consent consent = ConsentUtil.getConsentDetailsFromDB(module);
		if(consent == null){
			consent = new Consent(module, status, userName, modifiedTime);
			consent.setAddedTime(modifiedTime);
			consent.setAddedUserName(userName);
			consent.setConsentAuditTable(AM_PII_AUDIT+module);
			
			success = ConsentUtil.insertConsentDetailsInDB(consent);
		}
		else{
			consent.setLastModifiedUserName(userName);
			consent.setStatus(status);
			consent.setModifiedTime(modifiedTime);
			
			success = ConsentUtil.updateConsentDetails(consent);		
		}
		AuditUtil auditUtil = new AuditUtil();
		auditUtil.addChangestoAudit(module,0L,message,null,modifiedTime);
		
		return success;
	}
	

	/**
	 * Takes only module, status and last-modified user from the object and ignores its times and
	 * added fields; any status other than 1, such as -1, counts as revoked.
	 */
	public static boolean setConsent(Consent consent) {
	
		boolean success = false;
	
		boolean isApproved = consent.getStatus() == APPROVED?true:false;
		success = ConsentUtil.setConsent(consent.getModule(),isApproved,consent.getLastModifiedUserName());
		
		return success;
	}

	public static boolean insertConsentDetailsInDB(Consent consent) {
		PreparedStatementWrapper psw = null;
		PreparedStatement ps = null;
		boolean success = false;
		try {
			psw = AMConnectionPool.fetchPreparedStatement(insertQueryPS);
			ps = ((psw.getPreparedStatement()));
			
			int id = DBQueryUtil.getIncrementedID("ID", "AM_PII_CONSENT");
			if(AMLog.getLogLevel() == 4){
				AMLog.info("Consent object before inserting: \n"+ consent.toString());
			}
			ps.setInt(1, id);
			ps.setString(2, consent.getModule());
			ps.setInt(3, consent.getStatus());
			ps.setString(4, consent.getAddedUserName());
			ps.setLong(5, consent.getAddedTime());
			ps.setString(6, consent.getLastModifiedUserName());
			ps.setLong(7, consent.getModifiedTime());
			
			ps.executeUpdate();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			return success;
		} finally {
			// Returns the statement to the pool on both the success and the failure path.
			AMConnectionPool.returnPreparedStatement(psw);
		}
		return success;
	}
	
	/**
	 * Returns null when no row matches or the query fails. Builds the forward URL, edit message
	 * and audit title from the module through PIIUtil.moduleVsForwardUrl and
	 * "am.webclient.admin.consent.<module>.title", and MODIFIEDTIME fills both modifiedTime and
	 * modifiedDateTime.
	 */
	public static Consent getConsentDetailsFromDB(String module){
		Consent consent = null;
		PreparedStatementWrapper psw = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			psw = AMConnectionPool.fetchPreparedStatement(selectQueryPS);
			ps = ((psw.getPreparedStatement()));
			
			ps.setString(1,module);
			
			rs = ps.executeQuery();
			
			if(rs.next()){
				consent = new Consent();
				consent.setModule(module);
				int status = rs.getInt("STATUS");
				String statusStr = getStatusString(status);
				consent.setStatus(status);
				consent.setStatusStr(statusStr);
				consent.setAddedUserName(rs.getString("ADDEDUSERNAME"));
				consent.setAddedTime(rs.getLong("ADDEDTIME"));
				consent.setLastModifiedUserName(rs.getString("MODIFIEDUSERNAME"));
				consent.setForwardUrl(PIIUtil.moduleVsForwardUrl.get(module));
				consent.setEditMsg(FormatUtil.getString("am.webclient.admin.consent.edit.text",new String []{PIIUtil.moduleVsForwardUrl.get(module),FormatUtil.getString("am.webclient.admin.consent."+module+".title")}));
				consent.setAuditModalTitle(FormatUtil.getString("am.webclient.admin.consent."+module+".title")+" " + FormatUtil.getString("am.webclient.audit.text"));
				
				long modTime = rs.getLong("MODIFIEDTIME");
				Date modifiedDateTime = new Date(modTime);
				consent.setModifiedTime(modTime);
				consent.setModifiedDateTime(modifiedDateTime);
			}
		}catch(Exception e){
			e.printStackTrace();
			return consent;
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.returnPreparedStatement(psw);
		}
		
		return consent;
	}
	
	/**
	 * Matches rows by module only; success means executeUpdate did not throw and does not depend
	 * on how many rows changed.
	 */
	public static boolean updateConsentDetails(Consent consent){
		boolean success = false;
		PreparedStatementWrapper psw = null;
		PreparedStatement ps = null;
		try{
			psw = AMConnectionPool.fetchPreparedStatement(updateQueryPS);
			ps = ((psw.getPreparedStatement()));
			
			ps.setInt(1,consent.getStatus());
			ps.setString(2,consent.getLastModifiedUserName());
			ps.setLong(3, consent.getModifiedTime());
			ps.setString(4, consent.getModule());

			ps.executeUpdate();
			success = true;
			
		}catch(Exception e){
			e.printStackTrace();
			success = false;
			return success;
		}
		finally{
			AMConnectionPool.returnPreparedStatement(psw);
		}
		
		
		return success;
	}
	
	public static String getStatusString(int status){
	 
		// Only 1 gives "Approved"; 0, -1 or any other value gives "Denied".
		String statusStr = APPROVED==status?CONSENT_APPROVED:CONSENT_DENIED;		
		
		return statusStr;
	}
	
	
}
