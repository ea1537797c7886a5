package com.me.helpdesk.object;

import java.util.Properties;

/**
 * The ticketing settings, read from their stored name/value pairs: which ticket features are on,
 * and what to do with a ticket when its alarm clears or comes back.
 */
public class TicketSettings {

	public enum CloseTicketPolicy { CLOSE_TICKET_UPDATE_NOTES, UPDATE_NOTES }

	public enum ReOpenTicketPolicy { REOPEN_TICKET, REOPEN_TICKET_CUSTOM_PERIOD, NEW_TICKET }

	private Properties props;

	public TicketSettings(Properties props) {
		this.props = props;
	}

	private boolean flag(String name) {
		return "true".equalsIgnoreCase(props.getProperty(name));
	}

	public boolean isTicketingEnabled() {
		return flag("TICKETING_ENABLED");
	}

	public boolean isDynamicTicketingUsingAction() {
		return flag("DYNAMIC_TICKETING_ACTION");
	}

	public boolean isDynamicTicketingUsingForm() {
		return flag("DYNAMIC_TICKETING_FORM");
	}

	public boolean isNotesToBeAddedForTicket() {
		return flag("ADD_NOTES");
	}

	public boolean isTicketLinkToBeShown() {
		return flag("SHOW_TICKET_LINK");
	}

	public boolean isReadonlyTicket() {
		return flag("READONLY_TICKET");
	}

	public boolean isUpdateTicketForchangeInStatusAlone() {
		return flag("UPDATE_ON_STATUS_CHANGE_ONLY");
	}

	/** Defaults to closing the ticket when its alarm clears. */
	public CloseTicketPolicy getCloseTicketPolicy() {
		return CloseTicketPolicy.valueOf(props.getProperty("CLOSE_TICKET_POLICY", CloseTicketPolicy.CLOSE_TICKET_UPDATE_NOTES.name()));
	}

	/** Defaults to reopening the ticket when its alarm comes back. */
	public ReOpenTicketPolicy getReOpenTicketPolicy() {
		return ReOpenTicketPolicy.valueOf(props.getProperty("REOPEN_TICKET_POLICY", ReOpenTicketPolicy.REOPEN_TICKET.name()));
	}

	/** The custom reopen period in days. */
	public long getReOpenPeriod() {
		return Long.parseLong(props.getProperty("REOPEN_PERIOD", "0").trim());
	}

	public String toString() {
		return "TicketSettings" + props;
	}
}
