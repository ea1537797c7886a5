package com.me.helpdesk.factory.handler.interfaces;

import com.me.helpdesk.conf.HelpDeskConnectionSettings;
import com.me.helpdesk.object.CISettings;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.object.ConfigurationItemType;
import com.me.helpdesk.object.TicketSettings;
import com.me.helpdesk.object.relationship.CIRelationShip;

import java.util.List;

/**
 * What the service desk client asks of the monitoring side: connection and sync settings, CI
 * types and relationships of the CIs it syncs, which CIs may be synced, and the news that the
 * desk went down or came back.
 */
public interface Mediator {

	HelpDeskConnectionSettings getHelpDeskConnectionSettings();

	CISettings getCISettings();

	TicketSettings getTicketSettings();

	ConfigurationItemType getConfigurationItemType(ConfigurationItemComposite ciComposite);

	ConfigurationItemType getParentConfigurationItemType(ConfigurationItemType ciType);

	List<CIRelationShip> getRelationShips(ConfigurationItem ci);

	List<CIRelationShip> getDeleteRelationShips(ConfigurationItemComposite ciComposite);

	boolean isAllowed(ConfigurationItemComposite ciComposite);

	void hdDown();

	void hdUp();

	void hdSettingsChanged();

	boolean isHDSettingsChanged();
}
