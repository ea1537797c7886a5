package com.me.helpdesk.constants;

/**
 * Operation names shared by the service desk client and its callers. The ticket, note and admin
 * operation names are also the names the service desk's REST API uses.
 */
public interface HelpDeskConstants {

	enum Operation { add, delete }

	enum CITypeOperation { add }

	enum CITypeField { Name, Parent, IsAsset }

	enum TicketOperation { ADD_REQUEST, EDIT_REQUEST, GET_REQUEST, CLOSE_REQUEST }

	enum TicketNotesOperation { ADD_NOTE }

	enum AdminOperation {
		category, subcategory, item, priority, urgency, urgencyFromTaskTable, requester, technician, techgroup,
		supportgroup, groups, request_template, template, account, site, status, assets
	}
}
