/*
 * Holds one service desk reply: an int status code, a message, and a list of records that starts
 * empty and is filled through getRecords.
 */
package com.me.helpdesk.response;

import com.me.helpdesk.response.record.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of one service desk request: HTTP-like status code, message and the records
 * returned.
 */
public class HelpDeskResponse {

	private int statusCode;
	private String message;
	private List<Record> records = new ArrayList<Record>();

	public HelpDeskResponse(int statusCode, String message) {
		this.statusCode = statusCode;
		// A null message is stored as empty text, here and in setMessage, so getMessage never
		// returns null.
		this.message = message == null ? "" : message;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message == null ? "" : message;
	}

	public List<Record> getRecords() {
		return records;
	}

	public String toString() {
		return "HelpDeskResponse[" + statusCode + ", " + message + ", " + records + "]";
	}
}
