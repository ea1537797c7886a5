/*
 * Builds the JSON list of product-assist messages for one message group, as seen by one user. It
 * keeps only messages that are not disabled, that the user has not closed and whose target roles
 * include the user's role, and it attaches each message's URL rows. Group contents, group URLs,
 * disabled names and per-user closed names live in static maps that are filled from
 * MessageFrameworkDBUtil the first time they are needed. The enable, disable, hide and re-show
 * methods write to the database first and then patch the matching cache, so later reads reflect
 * the change without a reload.
 */
package com.me.apm.server.messages;

import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calvodex.eum.util.Util;
import com.me.apm.server.messages.util.MessageFrameworkDBUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AMMessagesProvider {
	private static MessageFrameworkDBUtil msgFramewrkDbUtil = MessageFrameworkDBUtil.getInstance();
	/**
	 * Group name to its content rows. No method here clears this map or the URL map, so a group's
	 * rows stay as they were first loaded.
	 */
	private static Map<String, ArrayList<HashMap<String, String>>> msgContentsCache = new HashMap<>();
	/**
	 * Group name, then MSG_CONTENT_ID, then the URL rows belonging to that message content.
	 */
	private static Map<String, HashMap<String, ArrayList<HashMap<String, String>>>> msgUrlsCache = new HashMap<>();
	/**
	 * User id to the names of messages that user has closed.
	 */
	private static Map<String, ArrayList<String>> closedMsgCache = new HashMap<>();
	/**
	 * A null value means the disabled list has not been loaded yet, which is distinct from an
	 * empty list.
	 */
	private static List<String> disabledMsgsCache = null;
	
	public static synchronized JsonArray getMsgContentDetails(String msgGroupName,String userid,String userRole) {

		JsonArray msgContentsJson = new JsonArray();
		// A null or empty group, or a null or "-1" user id, gives an empty array without any
		// database access.
		if (msgGroupName != null && (userid != null && !"-1".equals(userid)) && !msgGroupName.isEmpty()) {
            // When this global switch is off, the result is always an empty array.
            if (DBUtil.getGlobalConfigValueasBoolean("ShowProductAssistMessages")) {
                // Both maps are reloaded together when either one is missing, so contents and URLs
                // for a group come from the same load.
                if (msgContentsCache.get(msgGroupName) == null || msgUrlsCache.get(msgGroupName) == null) {
                	msgContentsCache.put (msgGroupName, (ArrayList<HashMap<String, String>>) msgFramewrkDbUtil.getMsgContentsInfoByGroup(msgGroupName));
                	msgUrlsCache.put (msgGroupName, (HashMap<String, ArrayList<HashMap<String, String>>>) msgFramewrkDbUtil.getMsgContentUrlsInfoByGroup(msgGroupName));
                }	
            	List<HashMap<String, String>> msgContentsList = msgContentsCache.get(msgGroupName);
                Map<String, ArrayList<HashMap<String, String>>> msgallUrlsList = msgUrlsCache.get(msgGroupName);
                for (HashMap<String, String> msgContent : msgContentsList) {
                	String msgName = msgContent.get("MSG_NAME");
            		// Title and description go through FormatUtil.getString only when they are
            		// non-empty; otherwise they stay "".
            		String msgTitle = (msgContent.get("MSG_TITLE") != null && !msgContent.get("MSG_TITLE").isEmpty()) ? FormatUtil.getString(msgContent.get("MSG_TITLE")) : "";
            		String msgContentDesc = (msgContent.get("MSG_CONTENT_DESC") != null && !msgContent.get("MSG_CONTENT_DESC").isEmpty()) ? FormatUtil.getString(msgContent.get("MSG_CONTENT_DESC")) : "";
            		// A missing target group means "ALL". The value is a comma-separated list
            		// compared entry by entry without trimming, so "ADMIN,OPERATOR" matches the
            		// role "OPERATOR".
            		String msgToUserRole = (msgContent.get("MSG_TO_USERGROUP") != null && !msgContent.get("MSG_TO_USERGROUP").isEmpty()) ? msgContent.get("MSG_TO_USERGROUP") : "ALL";
            		String[] msgRoles = msgToUserRole.split(",");
            		// All three filters must pass: the name is not in the disabled cache, it is
            		// not in this user's closed list, and the roles contain the user's role or
            		// "ALL".
            		if (getDisabledMsgCache().indexOf(msgName) == -1 && getClosedMsgByUser(userid).indexOf(msgName) == -1 && (Arrays.asList(msgRoles).contains(userRole) || Arrays.asList(msgRoles).contains("ALL"))) {
            			JsonObject msgContentwithUrl = new JsonObject();
                		msgContentwithUrl.addProperty("msg_content_id", msgContent.get("MSG_CONTENT_ID"));
                		msgContentwithUrl.addProperty("msg_name", msgContent.get("MSG_NAME"));
                		// Only the title, description, URL key and URL are XML-escaped; ids, type,
                		// order and status are copied as stored.
                		msgContentwithUrl.addProperty("msg_title", Util.escapeXML(msgTitle));
                		msgContentwithUrl.addProperty("msg_content_desc", Util.escapeXML(msgContentDesc));
                		msgContentwithUrl.addProperty("msg_type", msgContent.get("MSG_TYPE"));
                		msgContentwithUrl.addProperty("msg_order", msgContent.get("MSG_ORDER"));
                		msgContentwithUrl.addProperty("msg_status", msgContent.get("MSG_STATUS"));
                		msgContentwithUrl.addProperty("enable_user_close", msgContent.get("ENABLE_USER_CLOSE"));
                    		
                		// A message with no URL rows gets no msg_contents_urls property at all,
                		// rather than an empty array.
                		List<HashMap<String, String>> msgUrlsList = msgallUrlsList.get(msgContent.get("MSG_CONTENT_ID"));
		                    if (msgUrlsList != null && msgUrlsList.size() > 0) {
		                    	JsonArray msgUrlsListJson = new JsonArray();
		                        for (HashMap<String, String> msgUrlInfo : msgUrlsList) {
		                            String msgUrlKey = (msgUrlInfo.get("MSG_URL_KEY") != null && !msgUrlInfo.get("MSG_URL_KEY").isEmpty()) ? FormatUtil.getString(msgUrlInfo.get("MSG_URL_KEY")) : "";
		                            JsonObject msgUrlObj = new JsonObject();
		                            msgUrlObj.addProperty("msg_content_id", msgUrlInfo.get("MSG_CONTENT_ID"));
		                            msgUrlObj.addProperty("msg_url_key", Util.escapeXML(msgUrlKey));
		                            msgUrlObj.addProperty("msg_url", Util.escapeXML(msgUrlInfo.get("MSG_URL")));
		                            msgUrlObj.addProperty("url_target", msgUrlInfo.get("URL_TARGET"));
		                            msgUrlObj.addProperty("url_order", msgUrlInfo.get("URL_ORDER"));
		                            msgUrlsListJson.add(msgUrlObj);
		                        }
		                        msgContentwithUrl.add("msg_contents_urls", msgUrlsListJson.getAsJsonArray());
		                    }
		                    msgContentsJson.add(msgContentwithUrl);
            		}
				}
            }
        }
		return msgContentsJson;
	}
	
	/**
	 * Loads a user's closed list on a cache miss; after that, the cached list object is what both
	 * readers and hideMessageForUser use.
	 */
	private static synchronized List<String> getClosedMsgByUser(String userid) {
		if (closedMsgCache == null || closedMsgCache.get(userid) == null) {
			List<String> closedMsgList = msgFramewrkDbUtil.getClosedMsgQlinksByUser(userid, "MESSAGE-GROUP");
			closedMsgCache.put(userid, (ArrayList<String>) closedMsgList);
		}	
		return closedMsgCache.get(userid);
	}
	
	private static synchronized List<String> getDisabledMsgCache () {
		// Loaded once. After that, only disableMessageStatus and enableMessageStatus change the
		// list, and they update it in place.
		if (disabledMsgsCache == null) {
			disabledMsgsCache = msgFramewrkDbUtil.getAllDisabledMsgs();
		}
		return disabledMsgsCache;
	}
	
	public static synchronized void disableMessageStatus (String msgName) {		
		// The database is updated even when the message is already disabled; the cache check only
		// prevents a duplicate name.
		msgFramewrkDbUtil.toggleMessageStatus(msgName, false);
		if (getDisabledMsgCache().indexOf(msgName) == -1) {
			disabledMsgsCache.add (msgName);
		}
	}
	
	public static synchronized void enableMessageStatus (String msgName) {
		// The database is updated only when the name is in the disabled cache, so enabling an
		// unknown name does nothing.
		if (getDisabledMsgCache().indexOf(msgName) != -1) {
			msgFramewrkDbUtil.toggleMessageStatus(msgName, true);
			disabledMsgsCache.remove (msgName);
		}
	}
	
	public static synchronized void hideMessageForUser (String msgName, String userid) {
		// The returned list is the cached one, so adding to it updates the cache for this user. No
		// duplicate check is done here.
		msgFramewrkDbUtil.hideMessageForUser(msgName, userid);
		List<String> closedMsgList = getClosedMsgByUser(userid);
		closedMsgList.add(msgName);
	}
	
	public static synchronized void reShowAllMessages () {
		msgFramewrkDbUtil.deleteAllMessageStatus();
		// Drops every user's closed list so that each is reloaded on its next read; the disabled
		// cache is left as is.
		closedMsgCache.clear();
	}
	
	/**
	 * Reads the database directly, without touching the caches and without the class lock.
	 */
	public static boolean isClosedMessagesExist () {
		return msgFramewrkDbUtil.isClosedMessagesExist();
	}	
}
