/*
 * Keeps the local managed-object tables for one integrated product in step with the monitors
 * returned by the Site24x7 REST API. startDataCollection stores the auth token and runs
 * updateMonitors. That method first fills monToBeAdded from the remote list, rewrites MD5-keyed
 * resource names to plain ids once per product, and loads the local associations. It then
 * refreshes names and status of matched monitors, deletes unmatched local ones and creates the
 * remaining remote ones. Every REST call goes through getRestAPIResult, which rebuilds config and
 * replaces the shared hm map, so each caller must read hm right after its own call, before the
 * next request.
 */
package com.adventnet.appmanager.server.framework.extprod;

import HTTPClient.HTTPConnection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.archiver.AMAvailabilityEventListener;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.Site24X7Util;
import com.calvodex.eum.url.datacollection.URLDataCollector;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Site24x7Integration {

    /**
     * Indexed by the numeric status from the current_status response: status "1" gives "Up", "2"
     * gives "Trouble". Index 5, "Suspended", is used directly whenever the response lists
     * monitors. Empty slots yield an empty message.
     */
    final String[] messageTexts = {"Down", "Up", "Trouble", "", "", "Suspended", "", "Maintenance", "", "Discovery", "Configuration Error"};

    /**
     * Filled only by loadAssociatedExternalMonitors. updateMonitors uses it to decide, for each
     * local monitor, whether to refresh it or delete it.
     */
    public HashMap<String, JSONObject> associatedSite24x7Monitors = new HashMap<String, JSONObject>();
    /**
     * setProperties appends the API path and then the auth token to this base, so every path
     * passed to getRestAPIResult ends with "authtoken=".
     */
    public static String startURL = "https://www.site24x7.com/api";

    /**
     * Scratch value reused by every REST call: first the "success"/"error" outcome, then the JSON
     * body taken from hm.
     */
    String result = "";
    /**
     * Set by startDataCollection or validateAuthToken and appended to every request URL, so one of
     * them must run before any REST call.
     */
    String authToken = "";
    URLDataCollector urlDC = new URLDataCollector();
    /**
     * Replaced by the collector's result map on each getRestAPIResult call. getMonitorStatus adds
     * the keys type, message and troubleMsg to it for its callers to read.
     */
    HashMap<String, Object> hm = new HashMap<String, Object>();
    /**
     * Remote monitors keyed by monitor_id, rebuilt by getMonitors. updateMonitors removes the ids
     * that are already associated, so only new monitors reach addNewMonitors.
     */
    HashMap<String, JSONObject> monToBeAdded = new HashMap<String, JSONObject>();
    /**
     * Request settings that setProperties writes before each call and that are passed whole to
     * URLDataCollector.startDatacollection.
     */
    private Hashtable<String, Object> config = new Hashtable<String, Object>();

    public boolean startDataCollection(String authToken, int prodID, boolean importAll) {
        boolean success = false;
        try {
            this.authToken = authToken;
            // The product id is turned into a string because the helpers concatenate it straight
            // into SQL text.
            success = updateMonitors(Integer.toString(prodID), importAll);
        } catch (Exception e) {
            AMLog.debug("Exception in Site24x7Integration.startDataCollection() : prodId= " + prodID + " " + e.getMessage());
            e.printStackTrace();
            return false;
        }

        return success;
    }

    /**
     * Fetches the Site24x7 monitors, updates display names and status of already associated monitors,
     * deletes associated monitors no longer present in Site24x7 and adds the new ones.
     */
    private boolean updateMonitors(String prodID, boolean importAll) {
        boolean status = false;
        // Collects the RESOURCEIDs of local monitors absent from the remote list, so they can all
        // be deleted in one call after the loop.
        Vector monToBeDeleted = new Vector();
        try {
            status = getMonitors();
            // Error checks run in order: collector errorCode 5401 first, then HTTP 404, then a
            // generic "Error" text. Each path reports the status and returns false before any
            // table is touched.
            if (status == false) {
                String errCode = hm.get("errorCode").toString();
                if ("5401".equals(errCode)) {
                    Site24X7Util.statusUpdate(Integer.parseInt(prodID), FormatUtil.getString("eum.dc.errorcode.5401"));
                    return false;
                }
                errCode = hm.get("responsecode").toString();
                if ("404".equals(errCode)) {
                    Site24X7Util.statusUpdate(Integer.parseInt(prodID), FormatUtil.getString("am.webclient.site24x7.wrong.details.text"));
                    return false;
                }
                Site24X7Util.statusUpdate(Integer.parseInt(prodID), FormatUtil.getString("Error"));
                return false;
            }
            //update monitor ID in ENCRYPTED format to simple text form(one time only) - 1. AM_AssociatedExternalMonitor 2. AM_ManagedObject 
            String query = "select * from AM_INTEGRATEDPRODUCTS where (HOST='' OR HOST IS NULL) and ID=" + prodID;
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt(query);
                // A row exists only while HOST is empty or null for this product. updateMonitorId
                // sets HOST to 'AuthTokenUpdated' when it finishes, so the rewrite stops matching
                // after it succeeds.
                if (rs.next()) {
                    updateMonitorId(monToBeAdded, prodID);
                }
            } catch (Exception e) {
                // A failed conversion is only logged. The sync carries on with whatever resource
                // names are stored.
                AMLog.debug("Exception in Site24x7Integration.addMonitors() while updating monitorID | monToBeAdded= " + monToBeAdded.toString() + "  | for prodId= " + prodID + " " + e.getMessage());
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }

            // This must run after updateMonitorId, so the loaded RESOURCENAME keys are plain ids
            // that can match monToBeAdded keys.
            loadAssociatedExternalMonitors(prodID);

            // Example: local {A, B} and remote {B, C}. A is queued for deletion. B is removed from
            // monToBeAdded and gets its name and status refreshed. Only C is left for
            // addNewMonitors.
            for (Iterator itr = associatedSite24x7Monitors.keySet().iterator(); itr.hasNext();) {
                JSONObject tableData = new JSONObject();
                String key = (String) itr.next();
                String resId = "", dispNameInTable = "";
                tableData = associatedSite24x7Monitors.get(key);
                if (tableData.has("RESOURCEID")) {
                    resId = tableData.getString("RESOURCEID");
                }
                if (tableData.has("DISPLAYNAME")) {
                    dispNameInTable = tableData.getString("DISPLAYNAME");
                }
                if (monToBeAdded.containsKey(key)) {
                    JSONObject json = monToBeAdded.remove(key);
                    String dispName = "";
                    if (json.has("displayName")) {
                        dispName = json.getString("displayName");
                    }
                    // getMonitors never stores an empty remote name, so in practice this skips the
                    // rename only when the stored display name is empty.
                    if (!"".equals(dispName) && !"".equals(dispNameInTable)) {
                        if (!dispNameInTable.equals(dispName)) {
                            updateDispName(dispName, resId);
                        }
                    }
                    // This is the three-argument overload. It fetches the current remote status
                    // and records it for the existing resource.
                    applyRCA(key, resId, dispName);
                } else {
                    monToBeDeleted.add(resId);
                }
            }
            // Deletion runs after the whole loop and before any additions, even when the vector is
            // empty.
            DataCollectionControllerUtil.deleteMO(null, monToBeDeleted, true);
            addNewMonitors(monToBeAdded, prodID);
        } catch (Exception e) {
            // Any exception that reaches here is reported as the product status with its message,
            // and the sync returns false.
            Site24X7Util.statusUpdate(Integer.parseInt(prodID), e.getMessage());
            AMLog.debug("Exception in Site24x7Integration.addMonitors() | hm =  " + hm.toString() + "\n" + e.getMessage());
            e.printStackTrace();
            return false;
        }
        // Helpers such as updateDispName and addNewMonitors log and swallow their own errors, so
        // those failures still end in "Success".
        Site24X7Util.statusUpdate(Integer.parseInt(prodID), "Success");
        return true;
    }

    public void loadAssociatedExternalMonitors(String prodId) {
        ResultSet rs = null;
        // The inner select picks the resource ids linked to this product. The join supplies each
        // one's name and display name from AM_ManagedObject.
        String Query = "SELECT RESOURCEID, RESOURCENAME, DISPLAYNAME from AM_ManagedObject INNER JOIN (select RESID as RESID from AM_AssociatedExternalMonitors where PRODUCTID=" + prodId + ") AS Derived ON Derived.RESID=AM_ManagedObject.RESOURCEID";
        associatedSite24x7Monitors.clear();
        try {
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                JSONObject json = new JSONObject();
                json.put("RESOURCEID", rs.getString("RESOURCEID"));
                json.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
                // Keyed by RESOURCENAME, the Site24x7 monitor id. The map is cleared first, so rows
                // from earlier loads do not stay.
                associatedSite24x7Monitors.put(rs.getString("RESOURCENAME"), json);
            }
        } catch (Exception ex) {
            AMLog.debug("Exception in Site24x7Integration.loadAssociatedExternalMonitors() | associatedSite24x7Monitors =  " + associatedSite24x7Monitors.toString() + "  | for prodId= " + prodId + "\n" + ex.getMessage());
            ex.printStackTrace();
            return;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }

    }

    /**
     * Updates monitor Id Column from ENCRYPTED KEY to simple text format
     *
     * @param monToBeAdded monToBeAdded
     * @param prodID prodID
     */
    private void updateMonitorId(HashMap<String, JSONObject> monToBeAdded, String prodID) {
        String query = "";
        String monitorId = "";
        String encKey = "";
        List<String> monIdList = new ArrayList<String>();
        try {
            // Before conversion, these stored names are the MD5 hex keys of the remote ids.
            query = "select RESOURCENAME from AM_AssociatedExternalMonitors where PRODUCTID=" + prodID;
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    monIdList.add(rs.getString("RESOURCENAME"));
                }
            } catch (Exception e) {
                AMLog.debug("Exception in Site24x7Integration.updateMonitorId() | monToBeAdded= " + monToBeAdded.toString() + " | monIdList= " + monIdList.toString() + " | for prodId= " + prodID + " " + e.getMessage());
                e.printStackTrace();
                return;
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }

            // Each remote id is hashed. Only ids whose hash matches a stored name are rewritten,
            // in both the association table and AM_ManagedObject. A null or empty hash is skipped
            // by the check below, because contains(null) finds nothing here.
            Iterator itr = monToBeAdded.keySet().iterator();
            while (itr.hasNext()) {
                monitorId = (String) itr.next();
                encKey = getEncryptedString(monitorId);
                if ("".equals(encKey) || !monIdList.contains(encKey)) {
                    continue;
                }
                // escape single quotes so the monitor id cannot break out of the SQL literal
                String monitorIdLiteral = monitorId.replace("'", "''");
                // REPORTLINK is cleared as part of the same rewrite. The where value is a
                // 32-character hex key, so it needs no quote escaping.
                query = "update AM_AssociatedExternalMonitors set REPORTLINK='', RESOURCENAME='" + monitorIdLiteral + "' where RESOURCENAME='" + encKey + "'";
                AMConnectionPool.executeUpdateStmt(query);
                EnterpriseUtil.addUpdateQueryToFile(query);
                query = "update AM_ManagedObject set RESOURCENAME='" + monitorIdLiteral + "' where RESOURCENAME='" + encKey + "'";
                AMConnectionPool.executeUpdateStmt(query);
                EnterpriseUtil.addUpdateQueryToFile(query);
            }
        } catch (Exception e) {
            AMLog.debug("Exception in Site24x7Integration.updateAuthToken() : monitorId=" + monitorId + " | encKey= " + encKey + " | " + e.getMessage());
            e.printStackTrace();
            return;
        }
        // The product is marked even when no row matched, including when monToBeAdded is empty.
        try {
            query = "update AM_INTEGRATEDPRODUCTS set HOST='AuthTokenUpdated' where ID=" + prodID;
            AMConnectionPool.executeUpdateStmt(query);
            EnterpriseUtil.addUpdateQueryToFile(query);
        } catch (Exception e) {
            AMLog.debug("Exception in Site24x7Integration.updateAuthToken() | query= " + query + " | " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns the MD5 hex key for a monitor id given in simple text format
     *
     * @param monitorId
     * @return
     */
    public static String getEncryptedString(String monitorId) {
        // Hashes the ISO-8859-1 bytes of the id with MD5 and returns 32 lowercase hex characters.
        // It falls back to the default charset if encoding fails. It returns null when MD5 is
        // unavailable.
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            String ENCODING = "ISO-8859-1";
            byte[] monId = null;
            try {
                monId = monitorId.getBytes(ENCODING);
            } catch (Exception e) {
                monId = monitorId.getBytes();
            }
            md.update(monId);
            byte[] cipher = md.digest();
            return convertToString(cipher);
        } catch (NoSuchAlgorithmException e) {
            AMLog.debug("Exception in Site24x7Integration.getEncryptedString() : monitorId=" + monitorId + " | " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Converts MD5 byte array to hexadecimal string
     *
     * @param cipher
     * @return
     */
    public static String convertToString(byte[] cipher) {
        char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        // Only a 16-byte array, the MD5 digest length, is accepted. Any other length returns null.
        if (cipher.length != 16) {
            AMLog.debug("Exception in Site24x7Integration.convertToString() | Length of cipher is less than 16 |  a=" + cipher.toString());
            return null;
        }
        char[] toReturn = new char[32];
        // Each byte becomes two characters, high nibble first. Example: byte 0x0A gives "0a". Byte
        // -1 gives low 15 and high (0xFF & 0xF0) >> 4 = 15, so "ff". Masking before the shift
        // drops the int sign bits.
        for (int i = 0; i < 16; i++) {
            int low = cipher[i] & 0x0f;
            int high = (cipher[i] & 0xf0) >> 4;
            toReturn[i * 2] = HEX[high];
            toReturn[i * 2 + 1] = HEX[low];
        }
        return new String(toReturn);
    }

    /**
     * Fills monToBeAdded with <MonitorId:JsonObject> for all monitors except VCENTER, AMAZON and WEBSITEDEFACEMENT ones
     *
     * @return true if the monitors were fetched
     */
    private boolean getMonitors() {
        // A fresh map on each call means monitors removed remotely cannot linger from an earlier
        // fetch.
        monToBeAdded = new HashMap<String, JSONObject>();
        boolean status = false;
        try {
            result = "";
            result = getRestAPIResult("/monitors?authtoken=");
            if ("success".equals(result)) {
                status = true;
            } else {
                // On failure, hm still holds the collector's map, which updateMonitors inspects
                // for errorCode and responsecode.
                return false;
            }
            result = (String) hm.get("htmlresponse");
            JSONObject json = new JSONObject(result);
            String monId = "", disName = "", type = "";
            if (json.has("data") && (json.get("data") != null) && (!"".equals(json.getString("data")))) {
                JSONArray monitors = json.getJSONArray("data");
                for (int i = 0; i < monitors.length(); i++) {
                    monId = "";
                    disName = "";
                    type = "";
                    JSONObject monitorData = (JSONObject) monitors.get(i);
                    if (monitorData.has("monitor_id")) {
                        monId = monitorData.getString("monitor_id");
                    }
                    if (monitorData.has("display_name")) {
                        disName = monitorData.getString("display_name");
                    }
                    if (monitorData.has("type")) {
                        type = monitorData.getString("type");
                    }
                    // Monitors of these three types, and monitors without a type, are left out and
                    // never imported.
                    if ("VCENTER".equals(type) || "AMAZON".equals(type) || "WEBSITEDEFACEMENT".equals(type) || "".equals(type)) {
                        continue;
                    }
                    JSONObject newJsonObj = new JSONObject();
                    newJsonObj.put("displayName", disName);
                    newJsonObj.put("monitorType", type);
                    // Example: {"monitor_id":"123","display_name":"Home","type":"URL"} is stored
                    // as "123" mapped to {"displayName":"Home","monitorType":"URL"}. Entries
                    // missing an id or a name are dropped.
                    if (!(monId == null || "".equals(monId)) && !(disName == null || "".equals(disName))) {
                        monToBeAdded.put(monId, newJsonObj);
                    }
                }
            }
        } catch (Exception e) {
            AMLog.debug("Exception in Site24x7Integration.getMonitors() | hm= " + hm.toString() + " | " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return status;
    }

    /**
     * Fetches the type, status message and trouble message of a monitor and stores them in hm
     *
     * @param key
     * @return
     */
    private boolean getMonitorStatus(String key) {
        String type = "", message = "", troubleMsg = "";
        int status = -1;
        JSONObject json = new JSONObject();
        try {
            result = "";
            result = getRestAPIResult("/current_status/" + key + "?authtoken=");
            if ("success".equals(result)) {
                result = (String) hm.get("htmlresponse");
            } else {
                return false;
            }
            json = new JSONObject(result);
            if (!(json == null || "".equals(json)) && json.has("data")) {
                json = json.getJSONObject("data");
                // Without a "monitors" key, the data describes one monitor. Its type, down reason
                // and numeric status come straight from it, so status "0" gives message "Down".
                if (!json.has("monitors")) {
                    if (json.has("monitor_type") && (json.get("monitor_type") != null)) {
                        type = "Site24x7-" + json.getString("monitor_type");
                    }

                    if (json.has("down_reason") && (json.get("down_reason") != null)) {
                        troubleMsg = json.getString("down_reason");
                    }
                    if (json.has("status") && (json.get("status") != null)) {
                        status = Integer.parseInt(json.getString("status"));
                        message = messageTexts[status];
                    }
                } else {
                    // When the data lists monitors, type and message come from the summary report
                    // instead. The message is "Suspended" whenever an info block is present.
                    result = getRestAPIResult("/reports/summary/" + key + "?period=1&unit_of_time=1&authtoken=");
                    if ("success".equals(result)) {
                        result = (String) hm.get("htmlresponse");
                    } else {
                        return false;
                    }
                    json = new JSONObject(result);
                    boolean dataCollected = false;
                    if (json.has("data") && (json.get("data") != null)) {
                        json = json.getJSONObject("data");
                        if (json.has("info") && (json.get("info") != null)) {
                            json = json.getJSONObject("info");
                            if (json.has("monitor_type") && (json.get("monitor_type") != null)) {
                                type = "Site24x7-" + json.getString("monitor_type");
                                dataCollected = true;
                            }

                            message = messageTexts[5];
                        }
                    }

                    // If the summary report gave no monitor_type, the performance report is tried
                    // next, with the same fallback message.
                    if (!dataCollected) {
                        result = getRestAPIResult("/reports/performance/" + key + "?granularity=1&period=1&authtoken=");
                        boolean dataFetched = false;
                        if ("success".equals(result)) {
                            result = (String) hm.get("htmlresponse");
                        } else {
                            return false;
                        }
                        json = new JSONObject(result);
                        if (json.has("data") && (json.get("data") != null)) {
                            json = json.getJSONObject("data");
                            if (json.has("info") && (json.get("info") != null)) {
                                json = json.getJSONObject("info");
                                if (json.has("monitor_type") && (json.get("monitor_type") != null)) {
                                    type = "Site24x7-" + json.getString("monitor_type");
                                }
                                message = messageTexts[5];
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            AMLog.debug("Exception in Site24x7Integration.getMonitorStatus(" + key + ") | hm= " + hm.toString() + " | " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        // These keys are written last because every getRestAPIResult call above replaced hm. If
        // the response had no data, all three stay empty and the method still returns true.
        hm.put("type", type);
        hm.put("message", message);
        hm.put("troubleMsg", troubleMsg);
        return true;
    }

    /**
     * Updates monitor's display name if new and old display names are not same
     *
     * @param dispName
     * @param resId
     */
    private void updateDispName(String dispName, String resId) {
        String query = "";
        try {
            // escape single quotes so the name cannot break out of the SQL literal
            query = "update AM_ManagedObject set DISPLAYNAME='" + dispName.replace("'", "''") + "' where RESOURCEID=" + resId;
            AMConnectionPool.executeUpdateStmt(query);
            EnterpriseUtil.addUpdateQueryToFile(query);
        } catch (Exception e) {
            AMLog.debug("Exception in Site24x7Integration.updateDispName() : resId: " + resId + "dispName: " + dispName + " " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Calls ExtProdUtil methods to add the new monitors, their attributes and resource types, and applies their status
     */
    private void addNewMonitors(HashMap<String, JSONObject> monToBeAdded, String pid) {
        Hashtable table = new Hashtable();
        String key = "";
        String type = "";
        String typeTemp = "";
        String dispName = "";
        // These hold values across loop iterations. Every entry built by getMonitors has both
        // displayName and monitorType, so each pass overwrites dispName and typeTemp.
        String message = "Unknown";
        String troubleMsg = "";
        String resId = "-1";
        try {
            for (Iterator itr = monToBeAdded.keySet().iterator(); itr.hasNext();) {
                key = (String) itr.next();
                JSONObject json = monToBeAdded.get(key);
                if (json.has("displayName")) {
                    dispName = json.getString("displayName");
                }
                if (json.has("monitorType") && (json.get("monitorType") != null)) {
                    typeTemp = "Site24x7-" + json.getString("monitorType");
                }
                // When the status fetch fails, nothing is written for that monitor here, so it
                // comes back as new on the next sync.
                boolean temp = getMonitorStatus(key);
                if (temp == true) {
                    type = (String) hm.get("type");
                    // The type from the status call wins. Example: an empty status type with list
                    // type "URL" gives "Site24x7-URL".
                    type = (type == null || "".equals(type)) ? typeTemp + "" : type + "";
                    message = (String) hm.get("message");
                    troubleMsg = (String) hm.get("troubleMsg");
                    table = ExtProdUtil.addAMMO(key, type, dispName);
                    // When addAMMO reports the monitor as already added, only its status is
                    // recorded, and only if a real RESID ("-1" means none) came back.
                    if (table != null && table.get("ALREADYADDED") != null && ((Boolean) table.get("ALREADYADDED"))) {
                        resId = (String) table.get("RESID");
                        if (!(resId.equals("-1"))) {
                            applyRCA(type, resId, message, troubleMsg, dispName);
                        }
                        continue;
                    }

                    try {
                        AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
                        int attriID = -1;
                        resId = (String) table.get("RESID");
                        // Returns the health attribute id for this type and whether the attribute
                        // already existed, which decides the registration below.
                        Hashtable attributeTable = ExtProdUtil.addAMAttributesTable(type);
                        attriID = ((Integer) attributeTable.get("HEALTHATTRID")).intValue();
                        adder.addInterDependentAttributes(Integer.parseInt(resId));
                        
                        // Only the first monitor of a new type registers the resource type, the
                        // attribute dependency and the global key maps.
                        if (((Boolean) attributeTable.get("ALREADYADDED")) == false) {
                            String productName = "Site24x7";
                            ExtProdUtil.addAMManResourcetypeTable(type, type, productName);
                            ExtProdUtil.insertAMAttriDependencyTable(attriID);
                            // The availability attribute id is taken to be one below the health
                            // id. For example, health 9001 gives availability 9000.
                            AMAvailabilityEventListener.updateAttributesList((attriID - 1) + "");
                            try {
                                // The global maps are changed in place and put back. A failure
                                // here is only printed, and registration goes on.
                                Hashtable availabilitykeys = (Hashtable) Constants.getGlobalObject("availabilitykeys");
                                Hashtable healthkeys = (Hashtable) Constants.getGlobalObject("healthkeys");
                                availabilitykeys.put(type, String.valueOf(attriID - 1));
                                healthkeys.put(type, String.valueOf(attriID));
                                Constants.putGlobalObject("availabilitykeys", availabilitykeys);
                                Constants.putGlobalObject("healthkeys", healthkeys);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ExtProdUtil.insertAMMonitorResType(type, type, "EMO");
                        }

                        // The status is recorded before the association row is inserted. Once
                        // inserted, later syncs treat the monitor as existing.
                        ExtProdUtil.applyRCAForSite24x7Monitors(Integer.parseInt(resId), attriID, System.currentTimeMillis(), message, dispName, troubleMsg, -1);
                        ExtProdUtil.insertExternalMonitors(Integer.parseInt(resId), key, pid, "");

                    } catch (Exception e) {
                        // A failure for one monitor is logged and the loop moves on to the next
                        // key.
                        AMLog.debug("Exception in Site24x7Integration.addNewMonitors() |AMAttributesDependencyAdder() | key= " + key + " " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // An exception here ends the loop, so the keys not yet visited are skipped until the
            // next sync.
            AMLog.debug("Exception in Site24x7Integration.addNewMonitors() | key= " + key + " monToBeAdded= " + monToBeAdded.toString() + " | prodId=" + pid + " | " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Gets monitor status for a particular monitor and calls applyRCA() to insert the result
     *
     * @param key
     * @param resId
     * @param dispName
     */
    private void applyRCA(String key, String resId, String dispName) {
        String type = "";
        String message = "Down";
        String troubleMsg = "";
        try {
            boolean success = getMonitorStatus(key);
            // When the status fetch fails, nothing is recorded and the previously stored status
            // stays.
            if (success) {
                type = (String) hm.get("type");
                message = (String) hm.get("message");
                troubleMsg = (String) hm.get("troubleMsg");
                applyRCA(type, resId, message, troubleMsg, dispName);
            }
        } catch (Exception e) {
            AMLog.debug("Exception in Site24x7Integration.applyRCA() | key= " + key + " | resID= " + resId + " | " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void applyRCA(String type, String resId, String message, String troubleMsg, String dispName) {
        try {
            // Also used for existing monitors, to look up the health attribute id for the type.
            // The ALREADYADDED flag is ignored here.
            Hashtable attributeTable = ExtProdUtil.addAMAttributesTable(type);
            int attriID = ((Integer) attributeTable.get("HEALTHATTRID")).intValue();
            ExtProdUtil.applyRCAForSite24x7Monitors(Integer.parseInt(resId), attriID, System.currentTimeMillis(), message, dispName, troubleMsg, -1);
        } catch (Exception e) {
            AMLog.debug("Exception in Site24x7Integration.applyRCA() | applyRCAForSite24x7Monitors() resId= " + resId + " " + e.getMessage());
            e.printStackTrace();
        }
    }

    public HashMap<String, String> validateAuthToken(String authToken) {
        HashMap<String, String> statusMap = new HashMap<String, String>();
        JSONObject json = new JSONObject();
        final String SUCCESSCODE = "success";
        String errorCode = "-1";
        String message = FormatUtil.getString("am.webclient.site24x7.wrong.details.text");
        // Storing the token on the instance means later data collection on this object uses the
        // token just validated.
        this.authToken = authToken;

        try {
            result = "";
            result = getRestAPIResult("/monitors?authtoken=");
            // Starts with errorCode "-1" and the wrong-details text. A JSON body with "error_code"
            // or "code" overrides both, and "code" is checked second, so it wins when both keys
            // are present.
            if (SUCCESSCODE.equals(result)) {
                result = (String) hm.get("htmlresponse");
                json = new JSONObject(result);
                if (json.has("error_code")) {
                    errorCode = json.getString("error_code");
                    if (json.has("message")) {
                        message = json.getString("message");
                    }
                }
                if (json.has("code")) {
                    errorCode = json.getString("code");
                    if (json.has("message")) {
                        message = json.getString("message");
                    }
                }
            } else {
                // On failure, errorCode is overwritten with the HTTP response code, so the map
                // holds that code. It holds the 5401 text only when the response code is not 404,
                // because a 404 resets the message.
                errorCode = hm.get("errorCode").toString();
                if ("5401".equals(errorCode)) {
                    message = FormatUtil.getString("eum.dc.errorcode.5401");
                }
                errorCode = hm.get("responsecode").toString();
                if ("404".equals(errorCode)) {
                    message = FormatUtil.getString("am.webclient.site24x7.wrong.details.text");
                }
            }
        } catch (Exception e) {
            // An exception keeps whatever errorCode and message were set before it.
            AMLog.debug("Exception in Site24x7Integration.validateAuthToken() : hm= " + hm.toString() + " | " + e.getMessage());
            e.printStackTrace();
        }
        statusMap.put("errorCode", errorCode);
        statusMap.put("message", message);
        return statusMap;
    }

    /**
     * Common method fired to get a HTTP response for API URL passed as parameter; the response is kept in hm
     *
     * @param restAPI
     * @return "success" if a JSON response was received, otherwise "error"
     */
    String getRestAPIResult(String restAPI) {
        final String SUCCESSCODE = "success";
        final String ERRORCODE = "error";
        final String RESPONSECODE = "200";

        // config must be rebuilt first, because the collector reads the URL and proxy settings
        // from it.
        setProperties(restAPI);
        hm = new HashMap<String, Object>();
        hm = urlDC.startDatacollection(config);
        // Any response code other than "200" returns "error" without looking at the body.
        if (!hm.get("responsecode").toString().equals(RESPONSECODE)) {
            return ERRORCODE;
        } else {
            AMLog.debug("Site24x7Integration.validateAuthToken() | Error in executing API: " + restAPI + "  | Hashmap: " + hm.toString());
        }
        String response = (String) hm.get("htmlresponse");
        // Only a non-empty body starting with "{" counts as success. hm keeps the full collector
        // map for the caller either way.
        if (!"".equals(response) && response.startsWith("{")) {
            return SUCCESSCODE;
        } else {
            return ERRORCODE;
        }
    }

    /**
     * setProperties() is used to assign the data collection config values for the API URL
     *
     */
    private void setProperties(String restAPI) {
        // For example, the path "/monitors?authtoken=" with token T gives startURL +
        // "/monitors?authtoken=" + T.
        String URL = startURL + restAPI + authToken;
        config.put("mt", "URL");
        config.put("mn", "site");
        config.put("a", URL);
        config.put("hn", "siteHeader");
        config.put("hv", "siteValue");
        config.put("webContent", "yes");
        config.put("returnRespStr", "true");
        config.put("t", "60");

        //Code for adding proxy setting
        boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
        // A proxy is configured only when the global "useproxy" setting is true and
        // HTTPConnection.matchNonProxy does not match the Site24x7 host.
        if (isProxyRequired && (!HTTPConnection.matchNonProxy(("www.site24x7.com").trim().toLowerCase()))) {
            config.put("isProxyRequired", String.valueOf(Boolean.TRUE));
            // Host, port and credentials are copied from ProxyUtil's properties into config.
            Properties proxyprop = ProxyUtil.getProxyProps(true);
            config.put("proxyHost", proxyprop.getProperty("host"));
            config.put("proxyPort", proxyprop.getProperty("port"));
            config.put("proxyUsername", proxyprop.getProperty("username"));
            config.put("proxyPassword", proxyprop.getProperty("password"));
        } else {
            config.put("isProxyRequired", String.valueOf(Boolean.FALSE));
        }
    }

}
