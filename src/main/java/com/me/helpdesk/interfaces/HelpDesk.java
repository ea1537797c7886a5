/*
 * Declares what a service desk client offers: tickets and their notes, admin list lookups, and
 * CMDB changes to CI types, CIs and relationships. Each method takes one request object from the
 * object package and answers with a HelpDeskResponse of status, message and records, or throws
 * HelpDeskException.
 */
package com.me.helpdesk.interfaces;

import com.me.helpdesk.exception.HelpDeskException;
import com.me.helpdesk.object.AdminOperationObject;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.object.ConfigurationItemType;
import com.me.helpdesk.object.Ticket;
import com.me.helpdesk.object.TicketNotes;
import com.me.helpdesk.object.relationship.CIRelationShip;
import com.me.helpdesk.response.HelpDeskResponse;

/**
 * A service desk: tickets and their notes, its admin lists, and its CMDB (CI types, CIs and
 * their relationships).
 */
public interface HelpDesk {

	/**
	 * Adds a new ticket built from the Ticket's fields.
	 */
	HelpDeskResponse addTicket(Ticket ticket) throws HelpDeskException;

	HelpDeskResponse handleTicket(Ticket ticket) throws HelpDeskException;

	HelpDeskResponse closeTicket(Ticket ticket) throws HelpDeskException;

	HelpDeskResponse handleTicketNotes(TicketNotes notes) throws HelpDeskException;

	/**
	 * The lookup kind and its filters come from the AdminOperationObject's operation and
	 * attributes.
	 */
	HelpDeskResponse getAdminOperationResponse(AdminOperationObject obj) throws HelpDeskException;

	HelpDeskResponse addCIType(ConfigurationItemType ciType) throws HelpDeskException;

	HelpDeskResponse addCI(ConfigurationItemComposite ciComposite) throws HelpDeskException;

	HelpDeskResponse deleteCI(ConfigurationItemComposite ciComposite) throws HelpDeskException;

	HelpDeskResponse addCIRelationShip(CIRelationShip relationShip) throws HelpDeskException;

	HelpDeskResponse deleteCIRelationShip(CIRelationShip relationShip) throws HelpDeskException;
}
