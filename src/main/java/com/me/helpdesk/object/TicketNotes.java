/*
 * Carries a note for an existing ticket: the operation, the ticket named by a work order id or a
 * string id, and the note text, which starts empty.
 */
package com.me.helpdesk.object;

import com.me.helpdesk.constants.HelpDeskConstants;

/**
 * A note to add to an existing ticket, named by its work order id or string id.
 */
public class TicketNotes {

	private HelpDeskConstants.TicketNotesOperation operation;
	/**
	 * -1 means unset. getTicketId uses this id only when it is above zero, so 0 or a negative id
	 * falls back to sysId, which is null when the long constructor was used.
	 */
	private long workOrderId = -1;
	private String sysId;
	private String notesText = "";

	public TicketNotes(HelpDeskConstants.TicketNotesOperation operation, long workOrderId) {
		this.operation = operation;
		this.workOrderId = workOrderId;
	}

	public TicketNotes(HelpDeskConstants.TicketNotesOperation operation, String sysId) {
		this.operation = operation;
		this.sysId = sysId;
	}

	public HelpDeskConstants.TicketNotesOperation getOperation() {
		return operation;
	}

	public String getTicketId() {
		return workOrderId > 0 ? String.valueOf(workOrderId) : sysId;
	}

	public String getNotesText() {
		return notesText;
	}

	public void setNotesText(String notesText) {
		this.notesText = notesText;
	}
}
