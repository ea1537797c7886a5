/*
 * Keeps the ServiceNow protocol, instance, user name and password for the current managed server
 * in AM_INTEGRATEDPRODUCTS under PRODUCT_NAME 'ServiceNow', with a static Properties cache in
 * front of the table. The instance is created eagerly, and getInstance sets masId from
 * EnterpriseUtil.getManagedServerIndex only when not on the admin server, so there queries use -1
 * unless an earlier call set it. Saving picks update or insert by whether a configuration can be
 * loaded, reads load lazily, and both removal methods clear the cache, the shared instance and the
 * ServiceNowIntegUtil flag.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ServiceNowIntegUtil;
import com.me.apm.server.audit.AuditUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class ServiceNowIntegConfig {

	public static final String SERVICENOW = "ServiceNow";//No I18N
	/**
	 * Keys are 'instance', 'username', 'password' and 'protocol'; getServiceNowConfig treats null
	 * and empty alike as not loaded.
	 */
	private static Properties serviceNowInfo = null;
	private static int masId = -1;
	private static ServiceNowIntegConfig serviceNowIntegConfig = new ServiceNowIntegConfig();

	public static ServiceNowIntegConfig getInstance(){
		if(!EnterpriseUtil.isAdminServer()){
			masId = EnterpriseUtil.getManagedServerIndex();//No I18N
		}
		// Once removal has nulled the field, each call returns a new instance that is not stored;
		// all of them share the same static cache and masId.
		return (serviceNowIntegConfig != null) ? serviceNowIntegConfig : new ServiceNowIntegConfig();
	}

	//save ServiceNow configuration
	public void saveServiceNowConfig(Properties prop) throws Exception{
		PreparedStatement ps = null;
		try{
			String productName = "ServiceNow";//No I18N
			String instance = prop.getProperty("instance");//No I18N
			String userName = prop.getProperty("username");//No I18N
			String protocol = prop.getProperty("protocol");//No I18N
			String password = prop.getProperty("password");//No I18N
			// Null from getServiceNowConfig means no row for masId and picks the insert path;
			// otherwise the row is updated and the cache becomes prop itself.
			boolean isServiceNowConfigured = getServiceNowConfig() != null;
			if(isServiceNowConfigured){
				updateServiceNowConfig(prop);
				serviceNowInfo = prop;
				return;
			}
			// The instance value goes into URL, and the password placeholder sits inside
			// DBQueryUtil.encode with Constants.EXTPRODENCODEKEY, the same key
			// setServiceNowConfigInCache decodes with.
			String insertQuery = "INSERT INTO  AM_INTEGRATEDPRODUCTS (ID ,PRODUCT_NAME,PROTOCOL,URL ,USERNAME ,PASSWORD ,MASID) values (?,?,?,?,?,"+DBQueryUtil.encode("?",Constants.EXTPRODENCODEKEY)+",?)";//No I18N
			ps = AMConnectionPool.getPreparedStatement(insertQuery);
			ps.setInt(1, DBQueryUtil.getIncrementedID("ID", "AM_INTEGRATEDPRODUCTS"));//No I18N
			ps.setString(2, productName);
			ps.setString(3, protocol);
			ps.setString(4, instance);
			ps.setString(5, userName);
			ps.setString(6, password);
			ps.setInt(7, masId);
			ps.executeUpdate();
			serviceNowInfo = prop;
		}catch(SQLException se){
			se.printStackTrace();
			throw se;
		}catch(Exception e){
			throw e;
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	//update ServiceNow configuraion
	public void updateServiceNowConfig(Properties prop) throws Exception{
		PreparedStatement ps = null;
		try{
			String instance = prop.getProperty("instance");//No I18N
			String userName = prop.getProperty("username");//No I18N
			String protocol = prop.getProperty("protocol");//No I18N
			String password = prop.getProperty("password");//No I18N
			// Parameter order differs from the insert: user name, password, URL as instance,
			// protocol, then the PRODUCT_NAME and MASID filter.
			String updateQuery = "UPDATE AM_INTEGRATEDPRODUCTS set USERNAME=?, PASSWORD="+DBQueryUtil.encode("?",Constants.EXTPRODENCODEKEY)+", URL=?, PROTOCOL=? where PRODUCT_NAME=? and MASID=?";//No I18N
			ps = AMConnectionPool.getPreparedStatement(updateQuery);
			ps.setString(1, userName);
			ps.setString(2, password);
			ps.setString(3, instance);
			ps.setString(4, protocol);
			ps.setString(5, SERVICENOW);
			ps.setInt(6, masId);
			ps.executeUpdate();
		}catch(SQLException se){
			se.printStackTrace();
			// Unlike the insert path, an SQLException reaches the caller wrapped in a plain
			// Exception.
			throw new Exception(se);
		}catch(Exception e){
			throw e;
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	//get ServiceNow configuration
	public Properties getServiceNowConfig(){

		if(serviceNowInfo == null || (serviceNowInfo != null && serviceNowInfo.isEmpty())){
			ServiceNowIntegConfig.getInstance().setServiceNowConfigInCache();
		}
		return serviceNowInfo;
	}

	//check ServiceNow configuration is present or not
	public boolean isServiceNowConfigured(){
		Properties serviceNowInfoProps = getServiceNowConfig();
		boolean isServiceNowConfigured = false;
		if(serviceNowInfoProps != null && !serviceNowInfoProps.isEmpty()){
			isServiceNowConfigured = true;
		}else{
			isServiceNowConfigured = false;
		}
		return isServiceNowConfigured;
	}

	//set ServiceNow configuration in the cache variable
	public void setServiceNowConfigInCache(){
		// The URL column holds the instance and is mapped back to the 'instance' key, so the cache
		// uses the same keys saveServiceNowConfig receives.
		String query = new StringBuilder().append("SELECT URL,USERNAME,").append(DBQueryUtil.decode(Constants.EXTPRODENCODEKEY,"PASSWORD")).append(" as PASSWORD, PROTOCOL from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME='").append(SERVICENOW).append("' and MASID=").append(masId).toString();//No I18N
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			// Only the first row is read, and with none the cache stays as it was; errors are
			// printed and swallowed.
			if(rs.next()){
				serviceNowInfo = new Properties();
				serviceNowInfo.setProperty("instance",rs.getString("URL"));//No I18N
				serviceNowInfo.setProperty("username",rs.getString("USERNAME"));//No I18N
				serviceNowInfo.setProperty("password",rs.getString("PASSWORD"));//No I18N
				serviceNowInfo.setProperty("protocol", rs.getString("PROTOCOL"));//No I18N

			}
		}catch(Exception e){
			e.printStackTrace();
			return;
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}

	//get the ServiceNow instance to contact
	public String getServiceNowUrl(){
		String url = null;
		// After removal both statics are null, so nothing is reloaded and null is returned.
		if(serviceNowInfo == null && serviceNowIntegConfig != null){
			serviceNowIntegConfig.getServiceNowConfig();
		}
		if(serviceNowInfo != null && !serviceNowInfo.isEmpty()){
			String protocol = serviceNowInfo.getProperty("protocol");//No I18N
			String instanceUrl = serviceNowInfo.getProperty("instance");//No I18N
			url = protocol +"://"+ instanceUrl;//No I18N
		}
		return url;
	}

	//removing ServiceNow configuration
	public static void removeServiceNowConfiguration() {
		PreparedStatement ps = null;
		try{
			// In-memory state is cleared before the delete, so a failed delete is only logged and
			// the row is loaded again on the next read.
			serviceNowInfo = null;
			serviceNowIntegConfig = null;
			ServiceNowIntegUtil.getInstance().setServiceNow(false);
			String deleteQuery = "DELETE FROM AM_INTEGRATEDPRODUCTS where PRODUCT_NAME=? and MASID=?";//No I18N
			ps = AMConnectionPool.getPreparedStatement(deleteQuery);
			ps.setString(1,SERVICENOW);
			ps.setInt(2,masId);
			ps.executeUpdate();
		} catch(Exception e){
			AMLog.warning("Exception while removing ServiceNow config:",e);
		} finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	public static void updateCategories(){
	}

	public static void updateSubCategories(){
	}

	public static boolean removeServiceNowConfigurationWithTickets(String deleteSnowTickets){
		Statement s = null;
		boolean toReturn = true;
		try {
			s = AMConnectionPool.getConnection().createStatement();
			// This delete has no MASID filter, so it removes the ServiceNow row of every managed
			// server, and it runs whether or not tickets are deleted.
			s.addBatch("DELETE FROM AM_INTEGRATEDPRODUCTS WHERE PRODUCT_NAME='ServiceNow'");//No I18N
			// Only the exact string "true" adds the ticket deletes, which target rows tied to
			// type-19 action profiles and run before those profiles are deleted below, since their
			// subqueries read AM_ACTIONPROFILE.
			if("true".equals(deleteSnowTickets)){
				s.addBatch("DELETE FROM AM_EMAILACTION WHERE ID IN (SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE=19)");
				s.addBatch("DELETE FROM SDP_WORKORDERID WHERE ACTIONID IN (SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE=19)");
				s.addBatch("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ACTIONID IN (SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE=19)");
				s.addBatch("DELETE FROM AM_SDESK_TICKET_DETAILS WHERE ID IN (SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE=19)");
			}
			s.executeBatch();
			s.clearBatch();
			AuditUtil au = new AuditUtil();
 			au.addChangestoAudit(AuditUtil.ADDON_DELETION, 0l, "am.webclient.addonDeletion.audit.deleteProduct.message",
 				new String[] { FormatUtil.getString("am.webclient.admin.consent.SNOWTICKET.title") }, System.currentTimeMillis());
 			// The add-on audit entry is written even when tickets are kept; the ticket audit
 			// follows only the profile delete.
 			if("true".equals(deleteSnowTickets)){
 				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ACTIONPROFILE WHERE TYPE=19");
 				au.addChangestoAudit(AuditUtil.SNOWTICKET_DELETION, 0l, "am.webclient.addonDeletion.audit.deleteTickectActions.message",
 				new String[] { FormatUtil.getString("am.webclient.admin.consent.SNOWTICKET.title") }, System.currentTimeMillis());
 			}
			// Flag, cache and instance are cleared only after the deletes and audits succeed; on
			// any exception they stay as they were and false is returned.
			ServiceNowIntegUtil.getInstance().setServiceNow(false);
			serviceNowInfo = null;
			serviceNowIntegConfig = null;
		} catch (SQLException sq) {
			AMLog.debug("Exception in executing queries:"+sq.getMessage());
			toReturn = false;
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.warning("Exception while removing ServiceNow config:",e);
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
