/*
 * Raises, updates, reopens and closes help-desk tickets for alert entities, each keyed as resource
 * id + "_" + attribute id, and keeps one reference row per entity in the SDP_WORKORDERID table.
 * handleTicketing reads any stored row through getWorkOrderDetails, builds a Ticket with the
 * chosen operation and queues task names, then sends the Ticket through
 * HelpDeskConfParser.getHelpDesk(). On a 200 or 201 response, handleTicketReferenceinAPM records
 * the returned ticket id and runs the queued tasks against the table. Row IDs come from one static
 * AtomicInteger shared by every instance. closeTicketUsingRestApi, deleteSDPTicket and
 * setLastClearedTime change the same rows outside the raise path.
 */
package com.me.apm.cmdb.ticket;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMEventRelationHandler;
import com.adventnet.appmanager.fault.TicketAction;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.appmanager.util.SDPIntegUtil;
import com.adventnet.appmanager.util.ServiceNowIntegUtil;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.me.apm.cmdb.APMHDSettingsUtil;
import com.me.apm.cmdb.APMHelpDeskUtil;
import com.me.apm.cmdb.CITypeUtil;
import com.me.apm.cmdb.MonitorType;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.object.Ticket;
import com.me.helpdesk.object.TicketNotes;
import com.me.helpdesk.object.TicketSettings;
import com.me.helpdesk.parser.HelpDeskConfParser;
import com.me.helpdesk.response.HelpDeskResponse;
import com.me.helpdesk.response.record.Record;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * To perform CMDB actions
 *
 */
public class CMDBTicketAction implements TicketAction {
	
	private static Logger logger = Logger.getLogger("CMDB");
	/**
	 * Base URL of this server, built lazily by getApmUrl and then reused by every instance; it is
	 * never reset once built.
	 */
	private static String apmUrl = null;
	
	/**
	 * Task names that handleTicketing queues and handleTicketReferenceinAPM replays, in list
	 * order, against SDP_WORKORDERID once the help desk accepts a request.
	 */
	private static final String UPDATE_WORKORDERDETAILS = "UPDATE_WORKORDERDETAILS";
	private static final String DELETE_WORKORDERDETAILS = "DELETE_WORKORDERDETAILS";
	private static final String ADD_WORKORDERDETAILS = "ADD_WORKORDERDETAILS";
	
	/**
	 * Column names of SDP_WORKORDERID, shared by the SQL built in this class.
	 */
	private static final String ID = "ID";
	private static final String SEVERITY = "WOSEVERITY";
	private static final String TIME = "TIME";
	private static final String WORKORDERID = "WORKORDERID";
	private static final String SYSID = "SYSID";
	/**
	 * Source of new row IDs, seeded once at class load. incrementAndGet means the first row
	 * created gets the seed plus one; for example, a seed of 40 gives 41, then 42.
	 */
	private static AtomicInteger incrementedIdVal = new AtomicInteger( DBQueryUtil.getIncrementedID(ID, "SDP_WORKORDERID"));
	
	/**
	 * Keys into the status map from APMHelpDeskUtil.getStatusListFromHelpDesk; OPEN is also sent
	 * as a literal status when reopening outside SDPOD.
	 */
	private static final String ONHOLD = "OnHold";
	private static final String CLOSED = "Closed";
	private static final String OPEN = "Open";
	
	/**
	 * Reports a duplicate only when the "update ticket for change in status alone" setting is on.
	 * Otherwise it returns false so every alert goes on to ticketing. A duplicate is any row for
	 * the same entity whose stored severity equals the new one. An SQLException also yields false.
	 */
	@Override
	public boolean isDuplicateTicket(final int resID, final int attributeID, final int severity) {
		
		if(!APMHDSettingsUtil.getTicketSettingsCache().isUpdateTicketForchangeInStatusAlone()) {
			return false;
		}
		
		// The ENTITY value has the same shape handleTicketing writes; resID 10001 and attributeID
		// 2 match '10001_2'.
		String ticketQry = "select ID from SDP_WORKORDERID where ENTITY='"+resID+"_"+attributeID+"' and WOSEVERITY="+severity;
		boolean isDuplicateTicket = false;
				
		ResultSet rs = null;
		
		try {
			rs = AMConnectionPool.executeQueryStmt(ticketQry);
			isDuplicateTicket =  rs.next();
		}
		catch (SQLException e) { 
			logger.log(Level.WARNING,"Exception occured in isDuplicateTicket - entity = "+resID+"_"+attributeID,e);
		}
		finally {
			AMConnectionPool.closeStatement(rs);
		}
		return isDuplicateTicket;
	}
	
	
	/**
	 * To log ticket
	 * 
	 * @param resID
	 * @param attrID
	 * @param actionID
	 * @param currentSeverity
	 * @param postProps
	 * @return
	 */
	public Map<String, String> handleTicketing(final int resID, final int attrID, final int actionID, final int currentSeverity, final Hashtable postProps){
		// Integration flags and settings are read once per call, so one call sees a consistent
		// configuration.
		final boolean isServiceNow = ServiceNowIntegConfig.getInstance().isServiceNowConfigured();
		final boolean isSDPOD = SDPODIntegConfig.getInstance().isSdpOdConfigured();
		final TicketSettings ticketSettings = APMHDSettingsUtil.getTicketSettingsCache();
		// Maps the OnHold, Closed and Open keys to the help desk's own status values; the branches
		// below compare against and send these values.
		final HashMap<String,String>helpdeskStatusList=APMHelpDeskUtil.getStatusListFromHelpDesk();
		
		// Failure result by default; each success path overwrites both keys before returning.
		Map<String,String> toReturn=new HashMap<String,String>();
		toReturn.put("success","false");
		toReturn.put("message","FAILED");
		
		if (ticketSettings.isTicketingEnabled()) { 

			int prevSeverity = -1;
			String ticketStatusInSDP = null;
			// Impact 3 is sent only on ServiceNow requests that are not edits. Only the branch
			// with no stored row raises it, to 1 for severity 1 or to 2 for severity 4.
			int impact=3;//low
			
			try {
					// Null when the entity has no stored row, or when the lookup failed.
					WorkOrderDetails workorderDetails = getWorkOrderDetails(resID,attrID,actionID);
					Ticket t = null;
					TicketNotes tn = null;
					String entity = resID + "_" + attrID;
					SDPIntegConfig sdpIntegConfig = SDPIntegConfig.getInstance();
					int workOrderId = -1;
					int idToBeDeleted = -1;
					String sysId = null;
					// Filled with task names as a branch is chosen; handleTicketReferenceinAPM
					// runs them only after the help desk accepts the request.
					List<String> tasks = new ArrayList<String>(3);
					
					// The entity "-1_-1" is a connection test. It always adds a fresh ticket and,
					// when a test row already exists, queues its deletion before the new row is
					// added.
					if("-1_-1".equals(entity)){
						/**
						 * For testing the connection
						 */
						t = new Ticket(HelpDeskConstants.TicketOperation.ADD_REQUEST);
						if(workorderDetails != null) {
							idToBeDeleted = workorderDetails.getId();
							tasks.add(DELETE_WORKORDERDETAILS);
						}
						else {
							workorderDetails = new WorkOrderDetails();
							workorderDetails.setActionId(actionID);
							workorderDetails.setAttrId(attrID);
							workorderDetails.setResId(resID);
						}
						tasks.add(ADD_WORKORDERDETAILS);
						t = setTicketDetailsUsingTheTable(t, postProps);
						if(isServiceNow && (t.getOperation() != HelpDeskConstants.TicketOperation.EDIT_REQUEST)) {
						    t.setImpact(impact+""); 
						}
						HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().addTicket(t);
						// 200 and 201 both count as accepted; any other code returns the help
						// desk's lowercased message as the failure text.
						if(hdResponse.getStatusCode() == 200 || hdResponse.getStatusCode() == 201) {
							handleTicketReferenceinAPM(hdResponse,workorderDetails,tasks,idToBeDeleted);
						}
						else {
							toReturn.put("success","false");
							toReturn.put("message",(hdResponse.getMessage().toLowerCase()));
							return toReturn;
						}
						toReturn.put("success","true");
						toReturn.put("message","SUCCESS");
						return toReturn;
					}
							
					// A row exists for this entity, so the previous severity decides whether to
					// close, note, edit, reopen or replace the ticket.
					if(workorderDetails != null) {
						
						// if there is a ticket already available for the entity
						
						Map<String,Integer> alertInfo = AMEventRelationHandler.getAlertCacheInfo(resID + "_" + attrID);
						// Previous severity from the alert cache, or -1 when the cache holds
						// nothing for this entity. It is weighed together with the severity stored
						// in the row.
						int prevCacheSeverity = alertInfo != null ? alertInfo.get("PREVIOUSSEVERITY").intValue() : -1;
						
						logger.log(Level.INFO," Ticket to be raised for the already exisiting ticket {0} with previous severity in cache : " + prevCacheSeverity, new Object[]{workorderDetails});
						prevSeverity = workorderDetails.getSeverity();
						workOrderId = workorderDetails.getWorkorderID();//workorderid in sdp
						sysId = workorderDetails.getSysId();
						
						// The live ticket status is fetched only when the global config flag is on
						// and ServiceNow is not in use; otherwise ticketStatusInSDP stays null.
						if (DBUtil.getGlobalConfigValueasBoolean("am.cmdb.sdpticketstatus.check") && (!isServiceNow)) {
							
							// A numeric work order id above zero is preferred; the sysId is used
							// only when no numeric id was stored.
							if (workOrderId > 0) {
								t = new Ticket(HelpDeskConstants.TicketOperation.GET_REQUEST, workOrderId);
							}
							else if(sysId != null) {
								t = new Ticket(HelpDeskConstants.TicketOperation.GET_REQUEST, sysId);
							}
							
							// An MSP desk needs the account and site from the request to locate
							// the ticket.
							if(APMHDSettingsUtil.isMSPDesk()) {
							    t.setAccount((String) postProps.get("ticketAccount"));
							    t.setSite((String)postProps.get("ticketSite"));
							}
							
							HelpDeskResponse hdRespForTicketStatus = HelpDeskConfParser.getHelpDesk().handleTicket(t);
							if(hdRespForTicketStatus.getStatusCode() == 200){
								List<Record> successRecords = hdRespForTicketStatus.getRecords();
								if(!(successRecords == null || successRecords.size() <= 0)) {
								    Record record = successRecords.get(0);
								    ticketStatusInSDP = ((String)record.getAttribute("status"));
									// SDPOD is compared by status id instead of status name,
									// matching what its status map holds.
									if(isSDPOD){
										ticketStatusInSDP = ((String)record.getAttribute("status#id"));
									}
									// For an on-hold ticket, the new description is only added as
									// a note and the call returns success without editing the
									// ticket. If adding the note fails with "invalid requestid" or
									// "no record found", the stored row is deleted and the normal
									// flow below continues.
									if(helpdeskStatusList.get(ONHOLD).equalsIgnoreCase(ticketStatusInSDP)){
										try{
											
											if(workOrderId != -1) {
												tn = new TicketNotes(HelpDeskConstants.TicketNotesOperation.ADD_NOTE, workOrderId);
											}
											else if(sysId != null) {
												tn = new TicketNotes(HelpDeskConstants.TicketNotesOperation.ADD_NOTE, sysId);
											}

											if(postProps.containsKey("description") && !"".equalsIgnoreCase((String)postProps.get("description"))){
												String description = (String)postProps.get("description");
												tn.setNotesText(SDPIntegUtil.replaceXMLSpecialChars(description));
											}

											HelpDeskResponse resp = HelpDeskConfParser.getHelpDesk().handleTicketNotes(tn);
											if(resp.getStatusCode() == 200 || resp.getStatusCode() == 201){
												toReturn.put("success","true");
												toReturn.put("message","SUCCESS");
												return toReturn;
											}
											else{
												logger.log(Level.INFO,"FAILURE IN ADDING NOTES FOR AN ONHOLD TICKET {0}",resp);
												String message = resp.getMessage().toLowerCase();
												idToBeDeleted = workorderDetails.getId();
												if(message != null && ((message.indexOf("invalid requestid") != -1) || (message.indexOf("no record found") != -1))){
													logger.log(Level.INFO,"Invalid requestID in given URL while adding notes for an OnHold ticket and so deleting this reference in APM:"+ idToBeDeleted);
													deleteWorkOrder(idToBeDeleted);
												}
											}
										}catch (Exception e) {
											logger.log(Level.WARNING,"Exception occured ",e);
										}
									}
								
								}
							}
						}
						// The reopen period is in days; shouldTicketBeReopened converts it to
						// milliseconds.
						long reOpenThreshold = ticketSettings.getReOpenPeriod();
						logger.log(Level.INFO, "reOpenThreshold:"+ reOpenThreshold);
						// REOPEN_TICKET always allows reopening. REOPEN_TICKET_CUSTOM_PERIOD
						// allows it only while the ticket was cleared or updated within the
						// period.
						boolean shouldReopenTicket = TicketSettings.ReOpenTicketPolicy.REOPEN_TICKET.equals(ticketSettings.getReOpenTicketPolicy())
								|| (TicketSettings.ReOpenTicketPolicy.REOPEN_TICKET_CUSTOM_PERIOD.equals(ticketSettings.getReOpenTicketPolicy()) 
										&& shouldTicketBeReopened(workorderDetails,reOpenThreshold));
						
						// && binds before ||, so this is true when neither stored nor cached
						// severity is 5, or when either is 1 or 4. For example, stored 5 and
						// cached 1 gives true, while stored 5 and cached 5 falls to the else
						// branch.
						if(prevSeverity != 5 && prevCacheSeverity != 5 || prevSeverity == 1 || prevCacheSeverity == 1
						        || prevSeverity == 4 || prevCacheSeverity == 4 ){
							// Severity 5 is treated as clear here; the close policy decides
							// between closing the ticket and only adding a note.
							if(currentSeverity == 5){
								if(TicketSettings.CloseTicketPolicy.CLOSE_TICKET_UPDATE_NOTES.equals(ticketSettings.getCloseTicketPolicy())) {
									logger.log(Level.INFO,"Ticket already available,current state clear, close the ticket as per the policy - "+workorderDetails);
									if(workOrderId != -1) {
										t = new Ticket(HelpDeskConstants.TicketOperation.CLOSE_REQUEST, workOrderId);
									}
									else if(sysId != null){
										t = new Ticket(HelpDeskConstants.TicketOperation.CLOSE_REQUEST, sysId);
									}
									if(postProps.containsKey("description") && !"".equalsIgnoreCase((String)postProps.get("description"))){
										String description = (String)postProps.get("description");
										if(isServiceNow){
										    t.setCloseComment(description);
										}else{
										    t.setCloseComment(SDPIntegUtil.replaceXMLSpecialChars(description));
										}
									}
									// SDPOD needs an explicit Closed status on the close request.
									if(isSDPOD) {
										t.setStatus(helpdeskStatusList.get(CLOSED));
									}
									// UPDATE rewrites the row so it stores severity 5 and the
									// current time.
									tasks.add(UPDATE_WORKORDERDETAILS);
							   }
								else{
									logger.log(Level.INFO,"Ticket already available,current state clear, update the ticket with notes - "+workorderDetails);
									// A failure to add the note is swallowed; the edit request
									// below is still sent.
									try{
										if(workOrderId != -1) {
											tn = new TicketNotes(HelpDeskConstants.TicketNotesOperation.ADD_NOTE, workOrderId);
										}
										else if(sysId != null) {
											tn = new TicketNotes(HelpDeskConstants.TicketNotesOperation.ADD_NOTE, sysId);
										}
										
										if(postProps.containsKey("description") && !"".equalsIgnoreCase((String)postProps.get("description"))){
											String description = (String)postProps.get("description");
											if(isServiceNow){
											    tn.setNotesText(description);
											}else{
											    tn.setNotesText(SDPIntegUtil.replaceXMLSpecialChars(description));
											}
										}
										HelpDeskConfParser.getHelpDesk().handleTicketNotes(tn);
									}catch (Exception e) {
										e.printStackTrace();
									}
									
									if(workOrderId != -1) {
										t = new Ticket(HelpDeskConstants.TicketOperation.EDIT_REQUEST, workOrderId);
									}
									else if(sysId != null) {
										t = new Ticket(HelpDeskConstants.TicketOperation.EDIT_REQUEST, sysId);
									}
									
									tasks.add(UPDATE_WORKORDERDETAILS);
								}
								
							}
							else if(((prevSeverity != 5) && !helpdeskStatusList.get(CLOSED).equalsIgnoreCase(ticketStatusInSDP)) || shouldReopenTicket){
								logger.log(Level.INFO,"Ticket already available, update the ticket with nodes");
								tasks.add(UPDATE_WORKORDERDETAILS);
								if(workOrderId != -1) {
									t = new Ticket(HelpDeskConstants.TicketOperation.EDIT_REQUEST, workOrderId);
								}
								else if(sysId != null) {
									t = new Ticket(HelpDeskConstants.TicketOperation.EDIT_REQUEST, sysId);
								}
								if(isSDPOD) {
								   t.setStatus(helpdeskStatusList.get(OPEN));
								}else{
								    // Sends the literal Open status for help desks other than
								    // SDPOD.
								    t.setStatus(OPEN); // Status to show the reopen
								}
							}
							else{
								// Neither an update nor a reopen applies, so a new ticket is
								// raised. The old row is deleted first and the new ticket's row is
								// added after it.
								logger.log(Level.INFO,"Ticket already available, add new ticket -- in the else part");
								t = new Ticket(HelpDeskConstants.TicketOperation.ADD_REQUEST);
								tasks.add(DELETE_WORKORDERDETAILS);
								idToBeDeleted = workorderDetails.getId();
								tasks.add(ADD_WORKORDERDETAILS);
							}
						}
						else{
							// Both the previous and current states are clear, so no Ticket is
							// built and the call reports success without contacting the help desk.
							if(currentSeverity == 5){
								logger.log(Level.INFO,"Ticket already available, previous and current severitys ARE CLEAR - "+workorderDetails);
							}
							else if(shouldReopenTicket){
								logger.log(Level.INFO,"Ticket already available, prev state clear, Reopen the ticket as per the policy - "+workorderDetails);
								if(workOrderId != -1) {
									t = new Ticket(HelpDeskConstants.TicketOperation.EDIT_REQUEST, workOrderId);
								}
								else if(sysId != null) {
									t = new Ticket(HelpDeskConstants.TicketOperation.EDIT_REQUEST, sysId);
								}
								if(isSDPOD) {
								   t.setStatus(helpdeskStatusList.get(OPEN));
								}else{
								  t.setStatus(OPEN); // Status to show the reopen
								}
								workOrderId = workorderDetails.getWorkorderID();//workorderid in sdp
								sysId = workorderDetails.getSysId();
								tasks.add(UPDATE_WORKORDERDETAILS);
							}
							else{
								// The previous state is clear and the reopen policy refuses, so a
								// new ticket replaces the old reference row.
								logger.log(Level.INFO,"Ticket already available, prev state clear, but open a new ticket as per the policy - "+workorderDetails);
								t = new Ticket(HelpDeskConstants.TicketOperation.ADD_REQUEST);
								tasks.add(DELETE_WORKORDERDETAILS);
								idToBeDeleted = workorderDetails.getId();
								tasks.add(ADD_WORKORDERDETAILS);
							}
						}
					}
					else{ 
						// if there is no ticket for the entity, raise a new ticket
						if(currentSeverity == 5){
							logger.log(Level.INFO,"No ticket is already available and current state is clear and hence do NOTHING - "+resID + "_" + attrID + ", actionID:" + actionID);
						}else{
						   if(currentSeverity==1){
						       impact=1; //high
						   }else if(currentSeverity==4){
						       impact=2;//medium
						   }
						   logger.log(Level.INFO,"No ticket is already available and hence open a ticket " + resID + "_" + attrID + ", actionID:" + actionID);
						   t = new Ticket(HelpDeskConstants.TicketOperation.ADD_REQUEST);
						   tasks.add(ADD_WORKORDERDETAILS);
						   workorderDetails = new WorkOrderDetails();
						   workorderDetails.setActionId(actionID);
						   workorderDetails.setAttrId(attrID);
						   workorderDetails.setResId(resID);
						}
					}
					
					// The Ticket stays null on paths with nothing to send, and those paths end in
					// success.
					if(t != null){
						// The row written by the queued tasks carries the current severity, which
						// later calls read as the previous severity.
						workorderDetails.setSeverity(currentSeverity);
						t = setTicketDetailsUsingTheTable(t, postProps);
						// Asset information is applied after the request fields.
						t = setAssetInformation(resID,t);


						// ServiceNow gets an impact only on non-edit requests. Help desks that are
						// neither ServiceNow nor SDPOD get a callback to
						// /AppManager/xml/clearAlerts carrying the admin REST key, the entity and
						// the row id.
						if(isServiceNow && (t.getOperation() != HelpDeskConstants.TicketOperation.EDIT_REQUEST)) {
							t.setImpact(impact + ""); //not set for updation
						}else if(!(isServiceNow || isSDPOD)) {
							String callBackUrl = getApmUrl() + "/AppManager/xml/clearAlerts?apikey="+sdpIntegConfig.getAdminRestApiKey()+"&amp;entity="+entity+"&amp;incrementedIdVal="+workorderDetails.getId();
							t.setCallbackURL(callBackUrl);
						}

						logger.log(Level.INFO," Ticket to be raised  {0} and tasks to be done {1}", new Object[]{t,tasks});

						// addTicket is called for every operation; the operation set on the Ticket
						// decides whether it adds, edits, closes or reopens.
						HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().addTicket(t);
						if(hdResponse.getStatusCode() == 200 || hdResponse.getStatusCode() == 201){
							handleTicketReferenceinAPM(hdResponse,workorderDetails,tasks,idToBeDeleted);
						}
						else {
							logger.log(Level.INFO,"FAILURE IN CMDB TICKETING {0} ",hdResponse);
							// The message is lowercased before its null check. "invalid requestid"
							// or "no record found" means the stored reference no longer exists in
							// the help desk, so the row is deleted and, for a non-clear alert, a
							// new ticket is tried.
							String message = hdResponse.getMessage().toLowerCase();
							idToBeDeleted = workorderDetails.getId();
							if(message != null && ((message.indexOf("invalid requestid") != -1) || (message.indexOf("no record found") != -1))){//invalid requestid in zoho, no record found in service now
								logger.log(Level.INFO,"Invalid requestID in given URL:" + idToBeDeleted);
								deleteWorkOrder(idToBeDeleted);
								logger.log(Level.INFO,"Retry ticket generation for new work order id");
								logger.log(Level.INFO," Ticket to be raised  {0} and tasks to be done {1}", new Object[]{t,tasks});
								// A clear alert on a missing ticket leaves nothing to do, so this
								// counts as success.
								if(currentSeverity == 5){
									logger.log(Level.INFO,"No ticket is already available and current state is clear and hence do NOTHING");
									toReturn.put("success","true");
									toReturn.put("message","SUCCESS");
									return toReturn;
								}
								else{
									t.setOperation(HelpDeskConstants.TicketOperation.ADD_REQUEST);
									t = setTicketDetailsUsingTheTable(t, postProps);
									// The task list is replaced so that UPDATE or DELETE tasks
									// from the first attempt do not run against the deleted row.
									tasks = new ArrayList<String>(3);
									tasks.add(ADD_WORKORDERDETAILS);
									hdResponse = HelpDeskConfParser.getHelpDesk().addTicket(t);
									if(hdResponse.getStatusCode() == 200 || hdResponse.getStatusCode() == 201){
										handleTicketReferenceinAPM(hdResponse,workorderDetails,tasks,idToBeDeleted);
									}
									else{
										// A failed retry returns the default failure map.
										return toReturn;
									}

									toReturn.put("success","true");
									toReturn.put("message","SUCCESS");
								}
							}
							return toReturn;
						}
					}

					toReturn.put("success","true");
					toReturn.put("message","SUCCESS");
					return toReturn;
			} 
			catch (Exception e) {
				// Any exception on this path returns the default failure map.
				logger.log(Level.WARNING,"Exception occured ",e);
				return toReturn;
			}
		}
		// Ticketing is disabled, so success stays "false" and the message explains why.
		toReturn.put("message",FormatUtil.getString("am.webclient.ticketAction.disabled.message"));
		return toReturn;
	}
	
	/**
	 * Sets the Ticket's asset from the resource's CI fields. A child monitor is replaced by its
	 * parent before the lookup. Asset-setting errors are logged and the Ticket is returned as it
	 * stands.
	 */
	private Ticket setAssetInformation(int resID, Ticket t) {
	    try {
	        int parentID = ParentChildRelationalUtil.getParentResourceID(resID);
	    	ArrayList firstLevelMonitors = Constants.getAllMonitorLevelResorceTypes(false);
	    	if(firstLevelMonitors == null){
	    	    logger.log(Level.INFO,"firstLevelMonitors is null and so return the ticket object without setting asset");
	    	    return t;
	    	}
	        // The list of first-level monitor types is turned into plain names by removing
	        // brackets and single quotes and splitting on commas.
	        String monitorLevelResType = firstLevelMonitors.toString().replace("[", "");
	        monitorLevelResType = monitorLevelResType.replace("]", "");
	        monitorLevelResType = monitorLevelResType.replace("'", "");
	        ArrayList<String> assetMonitorTypeList = new ArrayList<String>();
	        assetMonitorTypeList.addAll(Arrays.asList(monitorLevelResType.split(",")));
	        // A resource with a parent whose type is not a first-level monitor type is a child
	        // monitor, so its parent becomes the asset.
	        if(parentID > 0 && !assetMonitorTypeList.isEmpty() && !assetMonitorTypeList.contains(DBUtil.getResourceType(resID+""))){
	            logger.log(Level.INFO,"The resource " + resID + " is a child monitor and so its parent "+parentID+" should be set as asset");
	            resID = parentID;
	        }
	        Map<String, String> ciMap = APMHelpDeskUtil.getCIMandatoryFields(resID);
	        logger.log(Level.INFO,"CIMap: {0}",ciMap);
	        if(ciMap != null){
	            MonitorType temp = new MonitorType(ciMap.get("MONITORTYPE"));
	            if(ciMap.get("RESOURCEGROUP") != null){
	                temp.setResourceGroup(ciMap.get("RESOURCEGROUP"));
	            }
	            // Only CI types that CITypeUtil classes as IT assets get an asset. SDPOD needs the
	            // asset id looked up from the name, and a null result leaves the asset unset.
	            if(CITypeUtil.isITAsset(temp)){
	                String resourceName = ciMap.get("Name");
	                if(SDPODIntegConfig.getInstance().isSdpOdConfigured()){
	                    resourceName = APMHelpDeskUtil.getAssetIdForName(resourceName);
	                }
	                if(resourceName != null){
	                    String asset = resourceName;
	                    t.setAsset(asset);
	                }
	            }
	        }
        } catch (Exception e) {
            logger.log(Level.WARNING,"Exception occured while setting asset information:",e);
        }
		return t;
	}

	/**
	 * @param t
	 * @param ticketDetails contains the params,which can be used while forming the textarea
	 * @return
	 */
	private Ticket setTicketDetailsUsingTheTable(Ticket t, final Hashtable ticketDetails) {
		if(t != null && ticketDetails != null) {
		    
			Hashtable postProps = (Hashtable) ticketDetails.clone();
			String description = (String)postProps.remove("description");
			String subject = (String)postProps.remove("subject");
			boolean isEdit = (t.getOperation() == HelpDeskConstants.TicketOperation.EDIT_REQUEST);
			boolean isSDP = (SDPIntegConfig.getInstance().isSDPConfigured() && !APMHDSettingsUtil.isMSPDesk());
			
			// The description is reshaped per help desk. SDPOD decodes special characters. An MSP
			// desk drops escaped <br> tags and unescapes angle brackets. Other desks have XML
			// special characters restored in both description and subject. ServiceNow text passes
			// unchanged.
			if(!ServiceNowIntegConfig.getInstance().isServiceNowConfigured()){
				if(SDPODIntegConfig.getInstance().isSdpOdConfigured()){
					description = FormatUtil.decodeSplCharacters(description);
				}
				else if(APMHDSettingsUtil.isMSPDesk()){
					description = (description.replace("&lt;br&gt;", ""));
					description = (description.replace("&lt;", "<"));
					description = (description.replace("&gt;", ">"));
				}
				else{
					//xmlbuilder encodes the characters,so encode it to original characters
				    description = SDPIntegUtil.replaceXMLSpecialChars(description);
				    subject = SDPIntegUtil.replaceXMLSpecialChars(subject);
				}
			}
			t.setDescription(description);
			// Edits keep the original subject; group, account, site, priority and technician are
			// likewise set only on non-edit requests.
			if(!isEdit){
			    t.setSubject(subject);
			}
			
			if (postProps.containsKey("group")) {
				Object value = postProps.remove("group");
				if (!isEdit && fieldValueValidate(value)) {
				    t.setGroup(isSDP ? SDPIntegUtil.replaceXMLSpecialChars((String)value) : (String)value);
				}
			}
			
			// The site is taken with the account only when the account is valid and the request is
			// not an edit. Otherwise ticketSite is removed so it is not sent as a custom field.
			if (postProps.containsKey("ticketAccount")) {
				Object value = postProps.remove("ticketAccount");
				if (!isEdit && fieldValueValidate(value)) {
					t.setAccount((String) value);
					if(postProps.containsKey("ticketSite"))
					{
						value = postProps.remove("ticketSite");
						if(fieldValueValidate(value)) {
							t.setSite((String) value);
						}
					}
				}
				else{
					postProps.remove("ticketSite");
				}
			}
			
			if (postProps.containsKey("priority")) {
				Object value = postProps.remove("priority");
				if (!isEdit && fieldValueValidate(value)) {
					t.setPriority((String)value);
				}
			}
			
			if (postProps.containsKey("technician")) {
				Object value = postProps.remove("technician");
				if (!isEdit && fieldValueValidate(value)) {
					t.setTechnician((String)value);
				}
			}
			
			// Category, subcategory, item, requester and template apply to edits as well; category
			// and subcategory get XML special characters restored for SDP when no MSP desk is
			// used.
			if (postProps.containsKey("category")) {
				Object value = postProps.remove("category");
				if (fieldValueValidate(value)) {
					t.setCategory(isSDP ? SDPIntegUtil.replaceXMLSpecialChars((String)value) : (String)value);
				}
			}
			
			if (postProps.containsKey("subcategory")) {
				Object value = postProps.remove("subcategory");
				if (fieldValueValidate(value)) {
					t.setSubcategory(isSDP ? SDPIntegUtil.replaceXMLSpecialChars((String)value) : (String)value);
				}
			}
			
			if (postProps.containsKey("item")) {
				Object value = postProps.remove("item");
				if (fieldValueValidate(value)) {
					t.setItem((String)value);
				}
			}
					
			if (postProps.containsKey("ticketRequester")) {
				Object value = postProps.remove("ticketRequester");
				if (fieldValueValidate(value)) {
					t.setRequester((String)value);
				}				
			}
			if (postProps.containsKey("ticketTemplate")) {
				Object value = postProps.remove("ticketTemplate");
				if (fieldValueValidate(value)) {
					t.setRequesttemplate((String)value);
				}
			}
			if(postProps.containsKey("site")){
				Object value = postProps.remove("site");
				if (!isEdit && fieldValueValidate(value)) {
					t.setSite((String)value);
				}
			}
			
			// Every remaining entry becomes a custom field using the toString of its key and
			// value; for example, "urgency" -> "High" gives setField("urgency", "High").
			for(Object obj : postProps.entrySet())
			{
			    Map.Entry entry = (Map.Entry)obj;
			    t.setField(entry.getKey().toString(),entry.getValue().toString());
			}
		}
		return t;
	}
	
	/**
	 * Guards against null before the String overload; a non-String value throws ClassCastException
	 * here.
	 */
	private boolean fieldValueValidate(Object fieldValue) {
		return fieldValue != null &&  fieldValueValidate((String)fieldValue);
	}
	
	/**
	 * Rejects an empty value, "null" in any case, and the localized "choose value" placeholder, so
	 * unselected form fields are never sent.
	 */
	private boolean fieldValueValidate(String fieldValue) {
		return fieldValue != null && !"".equals(fieldValue) && !"null".equalsIgnoreCase(fieldValue) && ! FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue").equalsIgnoreCase(fieldValue);
	}
	
	/**
	 * @param id contains the id of the row stored in the table SDP_WORKORDERID
	 */
	private void deleteWorkOrder(final int id){
		logger.log(Level.INFO,"delete ticket {0} ",id);
		StringBuilder query = new StringBuilder("delete from ").append("SDP_WORKORDERID ").append(" where ID=").append(id);
		try {
			AMConnectionPool.executeUpdateStmt(query.toString());
		} catch (SQLException e) {
			logger.log(Level.WARNING,"Exception occured ",e);
		}
	}
	
	/**
	 * @param workOrderDetails
	 */
	private void updateWorkOrder(final WorkOrderDetails workOrderDetails){
		logger.log(Level.INFO,"update ticket {0} ",workOrderDetails);
		StringBuilder query = new StringBuilder("delete from ").append("SDP_WORKORDERID").append(" where ID=").append(workOrderDetails.getId());
		try {
			AMConnectionPool.executeUpdateStmt(query.toString());
			createNewWorkOrder(workOrderDetails);
		} catch (SQLException e) {
			logger.log(Level.WARNING,"Exception occured {0}",e);
		}
	}
	
	/**
	 * @param workOrderDetails
	 */
	private void createNewWorkOrder(final WorkOrderDetails workOrderDetails){
	   	workOrderDetails.setId(incrementedIdVal.incrementAndGet());
	    logger.log(Level.INFO,"create ticket {0} ",workOrderDetails);
		try {
			insertWorkOrder(workOrderDetails);
		} catch (SQLException e) {
			logger.log(Level.WARNING,"Exception occured ",e);
			if ("23000".equals(e.getSQLState())) {
				workOrderDetails.setId(incrementedIdVal.incrementAndGet());
				logger.log(Level.INFO,"create ticket - retrying with new Id:"+workOrderDetails);
				try {
					insertWorkOrder(workOrderDetails);
				}
				catch(Exception se){
					logger.log(Level.WARNING,"Exception occured in retry:",se);
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING,"Exception occured ",e);
		}
	}
	
	/**
	 * Writes one row. SOURCE holds the resource id and ATTRIBUTEID the attribute id, both as
	 * strings, and TIME is stamped with the current time.
	 */
	private void insertWorkOrder(final WorkOrderDetails workOrderDetails) throws Exception {
		String query = "insert into SDP_WORKORDERID(" + ID + "," + WORKORDERID + ",ACTIONID,SOURCE,ATTRIBUTEID,ENTITY,"
				+ SEVERITY + "," + TIME + "," + SYSID + ",LASTCLEAREDTIME) values(?,?,?,?,?,?,?,?,?,?)";
		PreparedStatementWrapper psw = null;
		int queryID = AMConnectionPool.getPreparedStatementID(query);
		try {
			psw = AMConnectionPool.fetchPreparedStatement(queryID);
			PreparedStatement ps = psw.getPreparedStatement();
			ps.setInt(1, workOrderDetails.getId());
			ps.setInt(2, workOrderDetails.getWorkorderID());
			ps.setInt(3, workOrderDetails.getActionId());
			ps.setString(4, String.valueOf(workOrderDetails.getResId()));
			ps.setString(5, String.valueOf(workOrderDetails.getAttrId()));
			ps.setString(6, String.valueOf(workOrderDetails.getEntity()));
			ps.setInt(7, workOrderDetails.getSeverity());
			ps.setLong(8, System.currentTimeMillis());
			ps.setString(9, String.valueOf(workOrderDetails.getSysId()));
			ps.setLong(10, workOrderDetails.getLastClearedTime());
			ps.executeUpdate();
		} finally {
			// The pooled statement is returned whether or not the insert succeeds.
			AMConnectionPool.returnPreparedStatement(psw);
		}
	}
	
	/**
	 * @param workOrderDetails contains the details of the ticket
	 * @return true if the ticket should be getting re-opened
	 */
	private boolean shouldTicketBeReopened(WorkOrderDetails workOrderDetails, long reOpenThreshold) {
		long lastClearedTime = workOrderDetails.getLastClearedTime();
		long ticketTime = workOrderDetails.getTime();
		long currentTime = System.currentTimeMillis();
		boolean shouldReopen = false;
		
		//converting reOpenThreshold period to ms
		long reopenThresholdInMillis = reOpenThreshold*24*60*60*1000;
		long diffLastCleared = currentTime-lastClearedTime;
		long diffTicketUpdated = currentTime-ticketTime;
		if(diffLastCleared < reopenThresholdInMillis || diffTicketUpdated < reopenThresholdInMillis){
			shouldReopen = true;
		}
		logger.log(Level.INFO,"WOID: "+((workOrderDetails.getWorkorderID()>0)?workOrderDetails.getWorkorderID():workOrderDetails.getSysId())+" Entity: "+workOrderDetails.getEntity()+" diffLastCleared: "+diffLastCleared+", diffTicketUpdated: "+diffTicketUpdated+" - shouldTicketBeReopened?: "+shouldReopen);
		return shouldReopen;
	}

	
	/**
	 * To set LastClearedTime column in SDP_WORKORDERID table
	 * 
	 * @param entity
	 * @param lastClearedTime
	 */
	@Override
	public void setLastClearedTime(String entity, long lastClearedTime) {
		PreparedStatement ps = null;
		PreparedStatementWrapper psw = null;
		String query = "update SDP_WORKORDERID set LASTCLEAREDTIME=? where ENTITY=?";
		int queryID = AMConnectionPool.getPreparedStatementID(query);
		try {
			psw = AMConnectionPool.fetchPreparedStatement(queryID);
			ps = psw.getPreparedStatement();
			ps.setLong(1, lastClearedTime); //last cleared time
			ps.setString(2, entity); //entity
			ps.executeUpdate();
		} catch (Exception e) {
			logger.log(Level.FINE,e.getMessage(),e);
		}finally {
			AMConnectionPool.returnPreparedStatement(psw);
		}
	}
	
	/**
	 * Get WorkOrder Details
	 * 
	 * @param resID
	 * @param attributeID
	 * @param actionID
	 * 
	 * @return WorkOrderDetails
	 */
	private WorkOrderDetails getWorkOrderDetails(final int resID, final int attributeID, final int actionID) {
		WorkOrderDetails toReturn = null;		 
		 String entity = resID+"_"+attributeID;
		 String ticketQry = new StringBuilder("select ").append(ID).append(",").append(SEVERITY).append(",").
				 append(TIME).append(",").append(WORKORDERID).append(",").append(SYSID).append(",").append("LASTCLEAREDTIME")
				 .append(" from SDP_WORKORDERID where ENTITY='").append(entity).append("'").toString();
				
		 ResultSet rs = null;
		 
		 try {
			 rs = AMConnectionPool.executeQueryStmt(ticketQry);
			 if(rs.next()){
				 toReturn = new WorkOrderDetails();
				 toReturn.setId(rs.getInt(ID));
				 toReturn.setSeverity(rs.getInt(SEVERITY));				 
				 toReturn.setWorkorderID(rs.getInt(WORKORDERID));
				 toReturn.setTime(rs.getLong(TIME));
				 toReturn.setSysId(rs.getString(SYSID));
				 toReturn.setResId(resID);
				 toReturn.setAttrId(attributeID);
				 toReturn.setActionId(actionID);
				 toReturn.setLastClearedTime(rs.getLong("LASTCLEAREDTIME"));
			 }
		}
		catch (SQLException e) { 
			logger.log(Level.WARNING,"Exception occured ",e);
		}
		finally {
			AMConnectionPool.closeStatement(rs);
		}
		return toReturn;
	}
	
	
	private String getApmUrl()  {
		if(apmUrl != null) {
			return apmUrl;
		}
		
		try {
			String protocol = "http";
			String webPort = System.getProperty("webserver.port");
			if (webPort != null && webPort.equals("0")) {
				protocol = "https";
				webPort = System.getProperty("ssl.port");
			}
			String hostName = Constants.getAppHostName();
			apmUrl = protocol + "://" + hostName + ":" + webPort;
		}
		catch(Exception e) {
			logger.log(Level.WARNING,"Exception occured ",e);
		}
		return apmUrl;
	}

	@Override
	public synchronized Hashtable logTicketUsingRestApi(int actionID, final Hashtable result, final int resID, Hashtable postProps) {
		HashMap valMap = (HashMap) result.get("replacevalues");
		int attributeId = -1;
		int severity = -1;
		if(valMap != null){
			attributeId = Integer.parseInt((String) valMap.get("attributeID"));
			severity = Integer.parseInt((String) valMap.get("SEVERITYASNUMBER"));
		}
		result.putAll(handleTicketing(resID,attributeId, actionID, severity, postProps));
		return result;
	}

	@Override
	public Hashtable closeTicketUsingRestApi(ArrayList<String> entityList, String closeComment, boolean isDelteMO,boolean isDeleteAction) {
		logger.log(Level.INFO," close the ticket is called for entityList: {0} with closeComment: {1} isDelteMO {2} isDeleteAction {3}", new Object[]{entityList,closeComment,isDelteMO,isDeleteAction});
		if (SDPIntegConfig.getInstance().isRestApiEnabled() || ServiceNowIntegUtil.getInstance().isServiceNow() || SDPODIntegConfig.getInstance().isSdpOdConfigured()) {
			Hashtable<String, String> resultMap = new Hashtable<String, String>();
			final HashMap<String, String> helpdeskStatusList = APMHelpDeskUtil.getStatusListFromHelpDesk();
			resultMap.put("isTestAction", "false");
			ResultSet rs = null;
			String query = null;
			try {
				 query = "";
				if (isDelteMO) {
					query = "select " + ID + "," + WORKORDERID + "," + "ENTITY" + "," + SYSID + " from SDP_WORKORDERID where " + DBQueryUtil.getConditionWithQuotes("SOURCE", entityList);
				} else if (isDeleteAction) {
					query = "select " + ID + "," + WORKORDERID + "," + "ENTITY" + "," + SYSID + " from SDP_WORKORDERID where " + DBQueryUtil.getConditionWithQuotes("ACTIONID", entityList);
				} else {
					query = "select " + ID + "," + WORKORDERID + "," + "ENTITY" + "," + SYSID + " from SDP_WORKORDERID where " + DBQueryUtil.getConditionWithQuotes("ENTITY", entityList);
				}
				logger.log(Level.INFO," query : {0}", query);
				rs = AMConnectionPool.executeQueryStmt(query);
				int workOrderId = -1;
				String entity = null;
				String sysId = null;
				while (rs.next()) {
					int id = rs.getInt(ID);
					workOrderId = rs.getInt(WORKORDERID);
					entity = rs.getString("ENTITY");
					sysId = rs.getString(SYSID);
					Ticket t = null;
					if (workOrderId != -1) {
						t = new Ticket(HelpDeskConstants.TicketOperation.CLOSE_REQUEST, workOrderId);
					} else if (sysId != null) {
						t = new Ticket(HelpDeskConstants.TicketOperation.CLOSE_REQUEST, sysId);
					}
					// Every ticket in the batch gets the same close comment.
					t.setCloseComment(closeComment);
					if(SDPODIntegConfig.getInstance().isSdpOdConfigured()) {
    					t.setStatus(helpdeskStatusList.get("Closed"));
    				}
					HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().closeTicket(t);
					// Only a 200 response removes the reference row; any other code marks the
					// whole result as failed but keeps closing the remaining rows.
					if (hdResponse.getStatusCode() == 200) {
						deleteWorkOrder(id);
					}
					else{
						resultMap.put("success", "false");
					}
				}
				// keep a failure reported for any ticket that could not be closed
				if (!resultMap.containsKey("success")) {
					resultMap.put("success", "true");
				}
			}
			catch (Exception e) {
				resultMap.put("success", "false");
				logger.log(Level.WARNING,"Exception occured ",e);
				return resultMap;
			}
			finally {
				AMConnectionPool.closeStatement(rs);
			}
			return resultMap;
		}
		return new Hashtable<String, String>();
	}


	@Override
	public void deleteSDPTicket(final String entity, final int incrementedIdVal) {
		logger.log(Level.INFO," Ticket closed in SDP for the entity {0} and so, clearing it in APM.",new Object[]{entity});
		long lastUpdatedTime = System.currentTimeMillis();
		PreparedStatementWrapper psw = null;
		String query = "update SDP_WORKORDERID set " + SEVERITY + "=?, " + TIME + "=?, LASTCLEAREDTIME=? where ENTITY=?";
		int queryID = AMConnectionPool.getPreparedStatementID(query);
		try {
			psw = AMConnectionPool.fetchPreparedStatement(queryID);
			PreparedStatement ps = psw.getPreparedStatement();
			ps.setInt(1, 5);
			ps.setLong(2, lastUpdatedTime);
			ps.setLong(3, lastUpdatedTime);
			ps.setString(4, entity);
			ps.executeUpdate();
		} catch (Exception e) {
			logger.log(Level.WARNING,"Exception occured ",e);
		} finally {
			AMConnectionPool.returnPreparedStatement(psw);
		}
		
	}
	
	/** 
	 * @param hdResponse
	 * @param workorderDetails
	 * @param tasks
	 * @param idToBeDeleted
	 */
	private void handleTicketReferenceinAPM(final HelpDeskResponse hdResponse, WorkOrderDetails workorderDetails, final List<String> tasks, final int idToBeDeleted) {
		try {
		    List<Record> successRecords = hdResponse.getRecords();
			if(!(successRecords == null || successRecords.size() <= 0)) {
			    Record record = successRecords.get(0);
			    String ticketId = ((String)record.getAttribute("workorderid"));
				int workOrderId = -1;
				String sysId = null;
				if(ticketId != null) {
					workOrderId = Integer.parseInt(ticketId.toString());
					workorderDetails.setWorkorderID(workOrderId);
				}
				else {
					sysId = ((String)(record.getAttribute("sys_id") != null ? record.getAttribute("sys_id") : record.getAttribute("id")));
					workorderDetails.setSysId(sysId);
				}
			}
			
			for(String task : tasks) {
				if(ADD_WORKORDERDETAILS.equals(task)) {
					createNewWorkOrder(workorderDetails);
				}
				else if(UPDATE_WORKORDERDETAILS.equals(task)){
					updateWorkOrder(workorderDetails);
				}
				else if(DELETE_WORKORDERDETAILS.equals(task)){
					deleteWorkOrder(idToBeDeleted);
				}
			}
		}
		catch(Exception e) {
			logger.log(Level.WARNING,"Exception in handleTicketReferenceinAPM - ",e);
		}
		
	}

}
