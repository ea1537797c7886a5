/*
 * Contract for a ticketing integration: logging a ticket for an alert over a REST API, closing
 * tickets, deleting one, checking for a duplicate and recording when a ticket was last cleared.
 */
package com.adventnet.appmanager.fault;

import java.util.ArrayList;
import java.util.Hashtable;

public interface TicketAction {
	
	public Hashtable logTicketUsingRestApi(int alertid, Hashtable ticketproperties, int nodeResourceID,Hashtable rcaTable);
	
	public Hashtable closeTicketUsingRestApi(ArrayList<String> tickets,String personName,boolean isSingleNodeAlert,boolean isFromFolx);
	
	public void deleteSDPTicket(String ticketId,int alertID);
	
	public boolean isDuplicateTicket(int ticketid,int resourceid,int alertid);
	
	public void setLastClearedTime(String ticketid,long lastcleartime);
	
}
