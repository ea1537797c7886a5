/*
 * Acts as the ServiceNow help-desk mediator for the monitoring side, built on the shared help-desk
 * handler base class. Connection settings are rebuilt on each call from the stored instance,
 * protocol, username and password, and proxy properties are added only when the instance is not
 * excluded from proxying. Ticket settings come from the cache in APMHDSettingsUtil. An outage
 * persists alert details; recovery raises tickets from those details and then deletes the stored
 * entry. The configuration-item queries return null or false, and a boolean flag records that
 * settings have changed.
 */
package com.me.apm.cmdb;

import HTTPClient.HTTPConnection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.helpdesk.conf.HandlerConf;
import com.me.helpdesk.conf.HelpDeskConnectionSettings;
import com.me.helpdesk.conf.ServiceNowConnectionSettings;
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

public class ServiceNowAPMMediator extends AbstractHelpDeskHandler implements Mediator, HelpDeskConstants {

	/**
	 * Set to true by hdSettingsChanged and returned by isHDSettingsChanged; nothing in this class
	 * resets it to false.
	 */
	private boolean hdSettingsChanged;

	/**
	 * Passes a null factory to the base handler.
	 */
	public ServiceNowAPMMediator(HandlerConf handlerConf) {
		super(handlerConf, null);
	}

	public ServiceNowAPMMediator(HandlerConf handlerConf, HelpDeskFactory hdFactory) {
		super(handlerConf, hdFactory);
	}

	@Override
	public TicketSettings getTicketSettings() {
		return APMHDSettingsUtil.getTicketSettingsCache();
	}

	@Override
	public void hdDown() {
		// Called when ServiceNow is unreachable; the alert details are persisted first, then the
		// current details map is logged.
		APMHDSettingsUtil.persistAlertDetails();
		AMLog.debug("CMDB NOTIFICATION:SERVICENOW IS DOWN" + APMHDSettingsUtil.getAlertDetailsDuringHDDown());
	}

	@Override
	public void hdUp() {
		// The details are fetched before deleteSettings runs, so tickets are raised from them
		// before the stored entry is removed.
		Map<Integer, List<String>> alertDetails = APMHDSettingsUtil.getAlertDetailsDuringHDDown();
		AMLog.debug("CMDB NOTIFICATION:SERVICENOW IS RUNNING" + alertDetails);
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
	
	public HelpDeskConnectionSettings getHelpDeskConnectionSettings() {
		ServiceNowIntegConfig sNowIntegConfig = new ServiceNowIntegConfig();
		Properties prop = sNowIntegConfig.getServiceNowConfig();
		// The instance property is used as the host name directly, with no URL parsing, for both
		// the DNS lookup and the non-proxy checks.
		String instance = prop.getProperty("instance");
		String protocol = prop.getProperty("protocol");
		String userName = prop.getProperty("username");
		String password = prop.getProperty("password");
		ServiceNowConnectionSettings helpDeskConnectionSettings = new ServiceNowConnectionSettings(protocol, instance, userName, password);
		boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
		String proxyHost = "";
		int proxyPort = 80;
		String proxyUser = "";
		String proxyPassword = "";
		String fqdnHostName = instance;
		// The DNS lookup is best-effort: on failure the stack trace is printed and fqdnHostName
		// keeps the instance value, so both non-proxy checks test the same name.
		try{
			fqdnHostName = InetAddress.getByName(instance).getCanonicalHostName();
		}catch(Exception ee){
			ee.printStackTrace();
		}
		// Proxy properties are attached only when the global useproxy flag is on and neither the
		// instance nor its canonical name matches the non-proxy list; otherwise setProxyProperties
		// is not called.
		if(isProxyRequired && (!HTTPConnection.matchNonProxy(instance.trim().toLowerCase()))  && (!HTTPConnection.matchNonProxy(fqdnHostName.trim().toLowerCase()))) {
			Properties proxyprop = ProxyUtil.getProxyProps(true);
			helpDeskConnectionSettings.setProxyProperties(isProxyRequired, proxyprop);
		}
		
		return helpDeskConnectionSettings;
	}
	
	/**
	 * This and the configuration-item methods below return null, and isAllowed returns false for
	 * every composite.
	 */
	@Override
	public CISettings getCISettings() {
		return null;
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
	
	
}
