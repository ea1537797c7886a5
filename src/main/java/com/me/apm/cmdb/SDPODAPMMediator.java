/*
 * Acts as the SDPOD help-desk mediator for the monitoring side, built on the shared help-desk
 * handler base class. Connection settings are rebuilt on each call from the stored integration
 * properties (a URL and a technician key), and proxy properties are added only when needed. Ticket
 * settings come from the cache in APMHDSettingsUtil. When the help desk goes down, alert details
 * are persisted; when it comes back up, those details are turned into tickets before the stored
 * entry is deleted. The configuration-item queries return null or false, and a boolean flag
 * records that help-desk settings have changed.
 */
package com.me.apm.cmdb;

import HTTPClient.HTTPConnection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.helpdesk.conf.HandlerConf;
import com.me.helpdesk.conf.HelpDeskConnectionSettings;
import com.me.helpdesk.conf.SDPODConnectionSettings;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.factory.handler.defaults.AbstractHelpDeskHandler;
import com.me.helpdesk.factory.handler.interfaces.Mediator;
import com.me.helpdesk.factory.interfaces.HelpDeskFactory;
import com.me.helpdesk.object.CISettings;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.object.ConfigurationItemType;
import com.me.helpdesk.object.TicketSettings;
import com.me.helpdesk.object.relationship.CIRelationShip;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SDPODAPMMediator extends AbstractHelpDeskHandler implements Mediator, HelpDeskConstants {

	/**
	 * Set to true by hdSettingsChanged and returned by isHDSettingsChanged; nothing in this class
	 * sets it back to false.
	 */
	private boolean hdSettingsChanged;

	/**
	 * Passes a null factory to the base handler.
	 */
	public SDPODAPMMediator(HandlerConf handlerConf) {
		super(handlerConf, null);
	}

	public SDPODAPMMediator(HandlerConf handlerConf, HelpDeskFactory hdFactory) {
		super(handlerConf, hdFactory);
	}
	
	@Override
	public CISettings getCISettings() {
		return null;
	}
	
	@Override
	public HelpDeskConnectionSettings getHelpDeskConnectionSettings() {
		SDPODIntegConfig sdpOdIntegConfig = new SDPODIntegConfig();
		Properties prop = sdpOdIntegConfig.getSdpOdConfig();
		String url = prop.getProperty("url");
		String technkey = prop.getProperty("technKey");
		SDPODConnectionSettings helpDeskConnectionSettings = new SDPODConnectionSettings(url, technkey);
		boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
		String instance = url.substring(url.indexOf("://")+3);
		if(url.indexOf("/app") != -1){
			instance = url.substring(url.indexOf("://")+3, url.indexOf("/app"));
		}
		String fqdnHostName = instance;
		// The DNS lookup is best-effort: on failure the stack trace is printed and fqdnHostName
		// stays equal to instance, so both non-proxy checks below test the same name.
		try{
			fqdnHostName = InetAddress.getByName(instance).getCanonicalHostName();
		}catch(Exception ee){
			ee.printStackTrace();
		}
		// Proxy properties are attached only when the global useproxy flag is on and neither the
		// configured host nor its canonical name matches the non-proxy list; otherwise
		// setProxyProperties is never called.
		if(isProxyRequired && (!HTTPConnection.matchNonProxy(instance.trim().toLowerCase())) && (!HTTPConnection.matchNonProxy(fqdnHostName.trim().toLowerCase()))) {
			Properties proxyprop = ProxyUtil.getProxyProps(true);
			helpDeskConnectionSettings.setProxyProperties(isProxyRequired, proxyprop);
		}
		return helpDeskConnectionSettings;
	}
	
	@Override
	public ConfigurationItemType getConfigurationItemType(ConfigurationItemComposite configurationItem) {
		return null;
	}

	@Override
	public List<CIRelationShip> getDeleteRelationShips(ConfigurationItemComposite configurationItem) {
		return null;
	}

	@Override
	public ConfigurationItemType getParentConfigurationItemType(ConfigurationItemType ciType) {
		return null;
	}

	@Override
	public List<CIRelationShip> getRelationShips(ConfigurationItem ci) {
		return null;
	}
	
	@Override
	public boolean isAllowed(ConfigurationItemComposite configurationItemComposite) {
		return false;
	}

	@Override
	public TicketSettings getTicketSettings() {
		return APMHDSettingsUtil.getTicketSettingsCache();
	}

	@Override
	public void hdDown() {
		// Called when the help desk is unreachable; the alert details are persisted first, then
		// the current details map is logged.
		APMHDSettingsUtil.persistAlertDetails();
		AMLog.debug("CMDB NOTIFICATION:SDPOD IS NOT REACHABLE " + APMHDSettingsUtil.getAlertDetailsDuringHDDown());
	}

	@Override
	public void hdUp() {
		// The details are read before deleteSettings runs, so tickets are raised for alerts
		// gathered while the help desk was down before the stored entry is removed.
		Map<Integer, List<String>> alertDetails = APMHDSettingsUtil.getAlertDetailsDuringHDDown();
		AMLog.debug("CMDB NOTIFICATION:SDPOD IS REACHABLE " + alertDetails);
		APMHelpDeskUtil.raiseTicketsForAlertsRaisedDuringHDDown(alertDetails);
		APMHDSettingsUtil.deleteSettings(3);
	}

	@Override
	public void hdSettingsChanged() {
		hdSettingsChanged = true;
	}

	@Override
	public boolean isHDSettingsChanged() {
		return hdSettingsChanged;
	}
	
	
	
	
}
