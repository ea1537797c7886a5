/*
 * Stores and reads the URL and technician key of the SDPOD integration in AM_INTEGRATEDPRODUCTS,
 * one row per PRODUCT_NAME 'SDPOD' and MASID. All state is static: one shared instance, a
 * Properties cache, and masId, which getInstance refreshes from
 * EnterpriseUtil.getManagedServerIndex on every call, so queries use the MASID set by the last
 * getInstance call. Reads fill the cache lazily from the table, saving inserts or updates the row
 * and replaces the cache, and removal clears the cache and instance, resets the SDPODIntegUtil
 * flag and deletes the row, optionally with the ticket actions of type 17.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.SDPODIntegUtil;
import com.me.apm.server.audit.AuditUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class SDPODIntegConfig {

	/**
	 * Created lazily by getInstance and set back to null by removeSdpOdConfiguration, so the next
	 * getInstance call builds a new one.
	 */
	private static SDPODIntegConfig sdpOdIntegConfig = null;
	/**
	 * Null until loaded or saved, and null again after removal; getSdpOdConfig treats null and
	 * empty alike as not loaded.
	 */
	private static Properties sdpOdInfo = null;
	private static int masId = -1;
	private static final String SDPOD = "SDPOD";
        private static String deleteQuery = "DELETE FROM AM_INTEGRATEDPRODUCTS where PRODUCT_NAME=? and MASID=?";


	public SDPODIntegConfig(){
	}

	public static SDPODIntegConfig getInstance(){
		masId = EnterpriseUtil.getManagedServerIndex();//No I18N
		return (sdpOdIntegConfig != null) ? sdpOdIntegConfig : (sdpOdIntegConfig = new SDPODIntegConfig());
	}

	//save SDPOD configuration
	public void saveSdpOdConfig(Properties prop) throws Exception{
		String url = prop.getProperty("url");//No I18N
		String technkey = prop.getProperty("technKey");//No I18N
		// getSdpOdConfig returns null when no SDPOD row exists for masId, so non-null takes the
		// update path and null the insert path.
		boolean isSdpOdConfigured = getSdpOdConfig() != null;
		if(isSdpOdConfigured){
			updateSdpOdConfig(prop);
			sdpOdInfo = prop;
			return;
		}
		PreparedStatement ps = null;
		try{
			// The key is bound inside the expression DBQueryUtil.encode builds around its
			// placeholder with Constants.ENCODEKEY; setSdpOdConfigInCache reads it back through
			// DBQueryUtil.decodeToString.
			String insertQuery = "INSERT INTO  AM_INTEGRATEDPRODUCTS (ID ,PRODUCT_NAME, URL, MASID, APIKEY) values (?,?,?,?,"+DBQueryUtil.encode("?",Constants.ENCODEKEY)+")";//No I18N
			ps = AMConnectionPool.getPreparedStatement(insertQuery);
			ps.setInt(1, DBQueryUtil.getIncrementedID("ID", "AM_INTEGRATEDPRODUCTS"));//No I18N
			ps.setString(2, SDPOD);
			ps.setString(3, url);
			ps.setInt(4, masId);
			ps.setString(5, technkey);
			ps.executeUpdate();
			// The cache is set only after executeUpdate returns, so a failed insert leaves the
			// previous cache in place.
			sdpOdInfo = prop;
		}catch(SQLException se){
			se.printStackTrace();
			throw se;
		}catch(Exception e){
			throw e;
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	//update SDPOD configuraion
	public void updateSdpOdConfig(Properties prop) throws Exception{
		String url = prop.getProperty("url");//No I18N
		String technkey = prop.getProperty("technKey");//No I18N
		PreparedStatement ps = null;
		try{
			String updateQuery = "UPDATE AM_INTEGRATEDPRODUCTS set URL=?, APIKEY="+DBQueryUtil.encode("?",Constants.ENCODEKEY)+" where PRODUCT_NAME=? and MASID=?";//No I18N
			ps = AMConnectionPool.getPreparedStatement(updateQuery);
			ps.setString(1, url);
			ps.setString(2, technkey);
			ps.setString(3, SDPOD);
			ps.setInt(4, masId);
			ps.executeUpdate();
		}catch(SQLException se){
			se.printStackTrace();
			throw se;
		}catch(Exception e){
			throw e;
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	//get SDPOD configuration
	public Properties getSdpOdConfig(){

		// If no row exists the cache stays null and null is returned, so each call queries the
		// table again until a row is saved.
		if(sdpOdInfo == null || (sdpOdInfo != null && sdpOdInfo.isEmpty())){
			SDPODIntegConfig.getInstance().setSdpOdConfigInCache();
		}
		return sdpOdInfo;
	}

	//check SDPOD configuration is present or not
	public boolean isSdpOdConfigured(){
		Properties sdpOdInfoProps = getSdpOdConfig();
		boolean isSdpOdConfigured = false;
		if(sdpOdInfoProps != null && !sdpOdInfoProps.isEmpty()){
			isSdpOdConfigured = true;
		}else{
			isSdpOdConfigured = false;
		}
		return isSdpOdConfigured;
	}

	//set SDPOD configuration in the cache variable
	public void setSdpOdConfigInCache(){
		// masId is appended straight into the SQL text, and the decoded key is aliased back to
		// APIKEY so rs.getString can read it by that name.
		String query = new StringBuilder().append("SELECT URL, ").append(DBQueryUtil.decodeToString("APIKEY")).append(" as APIKEY from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME='").append(SDPOD).append("' and MASID=").append(masId).toString();
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			// Only the first matching row is read, and with no row the cache keeps its previous
			// value; any failure is printed and swallowed.
			if(rs.next()){
				sdpOdInfo = new Properties();
				sdpOdInfo.setProperty("url",rs.getString("URL"));
				sdpOdInfo.setProperty("technKey",rs.getString("APIKEY"));
			}
		}catch(Exception e){
			e.printStackTrace();
			return;
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}

	//get the sdp on deman URL to contact
	public String getSdpOdUrl(){
		String url = null;
		// After removeSdpOdConfiguration both static fields are null, so nothing is reloaded and
		// null is returned until getInstance is called again.
		if(sdpOdInfo == null && sdpOdIntegConfig != null){
			sdpOdIntegConfig.getSdpOdConfig();
		}
		if(sdpOdInfo != null && !sdpOdInfo.isEmpty()){
			url = sdpOdInfo.getProperty("url");
		}
		return url;
	}

	//removing SDPOD configuration
	public static void removeSdpOdConfiguration() {
		PreparedStatement ps = null;
		try{
			// In-memory state is cleared before the delete, so if the delete fails the row is
			// picked up again on the next load.
			sdpOdInfo = null;
			sdpOdIntegConfig = null;
			SDPODIntegUtil.getInstance().setSdpOd(false);
			ps = AMConnectionPool.getPreparedStatement(deleteQuery);
			ps.setString(1,SDPOD);
			ps.setInt(2,masId);
			ps.executeUpdate();
		} catch(Exception e){
			AMLog.warning("Exception while removing SdpOd config:",e);
		} finally{
			try{
				AMConnectionPool.closePreparedStatement(ps);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	public static boolean removeSdpOdConfigurationWithTickets(String deleteSDPTickets){
		boolean toReturn = false;
		Statement s = null;
		try {
			// Only the exact string "true" deletes tickets, and null or any other value removes
			// just the configuration. Rows tied to type-17 action profiles go first, because their
			// subqueries select from AM_ACTIONPROFILE, which loses those rows further down.
			if ("true".equals(deleteSDPTickets)) {
				s = AMConnectionPool.getConnection().createStatement();
				s.addBatch("DELETE FROM AM_EMAILACTION WHERE ID IN (SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE=17)");
				s.addBatch("DELETE FROM SDP_WORKORDERID WHERE ACTIONID IN (SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE=17)");
				s.addBatch("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ACTIONID IN (SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE=17)");
				s.addBatch("DELETE FROM AM_SDESK_TICKET_DETAILS WHERE ID IN (SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE=17)");
				s.executeBatch();
				s.clearBatch();
			}
			// The add-on deletion is audited whether or not tickets were deleted, and before the
			// configuration row is removed.
			AuditUtil au = new AuditUtil();
			au.addChangestoAudit(AuditUtil.ADDON_DELETION, 0l, "am.webclient.addonDeletion.audit.deleteProduct.message", 
					new String[] { FormatUtil.getString("am.webclient.admin.consent.SDPOD.title")}, System.currentTimeMillis());
			if("true".equals(deleteSDPTickets)) {
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ACTIONPROFILE WHERE TYPE=17");
 				au.addChangestoAudit(AuditUtil.SDPOD_TICKET_DELETION, 0l, "am.webclient.addonDeletion.audit.deleteTickectActions.message",
 						new String[] { FormatUtil.getString("am.webclient.admin.consent.SDPOD.title")}, System.currentTimeMillis());
			}
			// This call catches its own exceptions, so the stored configuration is read back to confirm the delete.
			SDPODIntegConfig.removeSdpOdConfiguration();
			// getInstance builds a fresh instance with a null cache, so isSdpOdConfigured queries
			// the table, and true comes back only when no SDPOD row is left for masId.
			toReturn = !SDPODIntegConfig.getInstance().isSdpOdConfigured();
		} catch (SQLException sq) {
			AMLog.debug("Exception in executing queries:"+sq.getMessage());
			toReturn = false;
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.warning("Exception while removing SDPOD config:",e);
			toReturn = false;
		} finally {
			try{
				if (s != null) {
					s.close();
				}
			}catch(Exception e){
					e.printStackTrace();
			}
		}
		return toReturn;
	}

}
