/*
 * Stores, reads, deletes and syncs OAuth provider settings and their links to monitored resources
 * across three kinds of table: AM_OAUTHPROVIDER for tokens, status and request settings, one child
 * table per grant type for client credentials and endpoints, and AM_OAUTHTORESOURCEMAPPING. Saving
 * a provider writes the parent row first, because storeOAuthProviderFormValues finds the new
 * parent ID by provider name. On MSSQL several writes run literal SQL, with quotes doubled by
 * escapeLiteral, instead of prepared statements. Deletions, mapping changes and token updates made
 * outside a sync go to syncOAuth, and provider IDs restart at this server's start ID whenever the
 * provider table is empty.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.server.audit.AuditUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static helpers except getOAuthProps, which is an instance method; the class has no
 * fields, so all shared state lives in the database tables.
 */
public class OAuthProviderUtil {

    /**
     * Splits a query-style string on '&' and each piece on '=', starting from the second piece, so
     * the first segment never enters the map; for "x&a=1&b=2" the result is {a=1, b=2}. Only the
     * text between the first and second '=' becomes the value, so "a=1=2" gives a=1, and a
     * repeated name keeps its last value. A piece without a value, including "a=" since split
     * drops trailing empty strings, throws ArrayIndexOutOfBoundsException; the catch then returns
     * the pairs read before it, and a null string yields an empty map.
     */
    public static Map<String, String> getParamsPairs(String paramStr) {

        Map<String, String> reqParams = new HashMap<>();

        try {
            String[] reqParamsStr = paramStr.split("&");

            for (int i = 1; i < reqParamsStr.length; i++) {
                String[] pair = reqParamsStr[i].split("=");
                String name = pair[0];
                String value = pair[1];
                reqParams.put(name, value);
            }

        } catch (Exception e) {

            AMLog.debug("OAuthProviderUtil | Exception occured while creating Map of query parameter values. Exception= " + e.getMessage());
            e.printStackTrace();
        }
        return reqParams;
    }

    /**
     * Reports whether a provider clashes with an existing one, by name and by client credentials,
     * as a JSON object with the flags Present, SameName and SameConfig. When both checks match,
     * SimilarProviderName is first set to the given name and then replaced by the name of the
     * provider whose credentials match, which may be a different row. Returns null only if
     * building the object throws; the two lookups return -1 on their own errors, which reads here
     * as no clash.
     */
    public static JSONObject OAuthAlreadyExists(String name, String clientID, String clientSecret, String grantType) {
        JSONObject resp = new JSONObject();
        AMLog.debug("OAuthAlreadyExists | Checking if OAuth provider already exists for provider name: " + name);
        try {
            // The three flags start false so callers can read all of them even when nothing
            // matches.
            resp.put("Present", false);
            resp.put("SameName", false);
            resp.put("SameConfig", false);
            long providerID = getProviderID(name);
            if (providerID > -1) {
                AMLog.info("OAuthAlreadyExists | OAuth provider with the name " + name + "already exists");
                resp.put("Present", true);
                resp.put("SameName", true);
                resp.put("SimilarProviderName", name);
            }
            // The name is passed only for logging; the match itself uses the client ID, client
            // secret and the grant type's child table.
            providerID = checkifIDAndSecretInUse(clientID, clientSecret, grantType, name);
            if (providerID > -1) {
                AMLog.info("OAuthAlreadyExists | OAuth provider with similar configuration already exists");
                resp.put("Present", true);
                resp.put("SameConfig", true);
                resp.put("SimilarProviderName", getProviderName(providerID));
            }
        } catch (Exception e) {
            AMLog.debug("OAuthAlreadyExists | Exception while checking if provider of name " + name + " or similiar configuration already exists");
            e.printStackTrace();
            return null;
        }
        return resp;
    }

    /**
     * Looks in the child table chosen by grantType for a row whose CLIENTID and CLIENTSECRET both
     * equal the given values, and returns that row's PROVIDERID, or -1 when none matches or the
     * query fails.
     */
    private static long checkifIDAndSecretInUse(String clientID, String clientSecret, String grantType, String name) {
        long inUse = -1;
        ResultSet set = null;
        PreparedStatement stmt = null;
        AMLog.debug("checkifIDAndSecretInUse | Checking if OAuth provider " + name + " already exists");
        try {
            String selectquery = "select PROVIDERID from ";
            // Grant type names are compared without case, and these three values each select one
            // child table to search.
            if ("authCode".equalsIgnoreCase(grantType)) {
                selectquery += "AM_OAUTH_AUTHCODEGRANT ";
            } else if ("resOwnerCred".equalsIgnoreCase(grantType)) {
                selectquery += "AM_OAUTH_RESOWNERGRANT ";
            } else if ("clientCred".equalsIgnoreCase(grantType)) {
                selectquery += "AM_OAUTH_CLIENTCREDGRANT ";
            }
            // Both sides of each comparison are plain text: the stored column is decoded inside
            // SQL by DBQueryUtil.decodeToString and the argument is bound as a string parameter.
            selectquery += "WHERE " + DBQueryUtil.decodeToString("CLIENTID") + "=? AND " + DBQueryUtil.decodeToString("CLIENTSECRET") + "=?";
            stmt = AMConnectionPool.getPreparedStatement(selectquery);
            stmt.setString(1, clientID);
            stmt.setString(2, clientSecret);
            set = stmt.executeQuery();
            // Only the first matching row counts; if several providers share the same credentials,
            // which one is returned depends on the database's row order.
            if (set.next()) {
                inUse = set.getLong("PROVIDERID");
            }
        } catch (Exception e) {
            AMLog.debug("checkifIDAndSecretInUse | Exception while checking if provider already exists");
            e.printStackTrace();
            return -1;
        } finally {
            AMConnectionPool.closeResultSet(set);
            AMConnectionPool.closePreparedStatement(stmt);
        }
        return inUse;
    }

    /**
     * Saves a new provider, neither updating an existing row nor acting as a sync.
     */
    public static boolean storeOAuthProviderDetails(JSONObject values) {
        return storeOAuthProviderDetails(values, false, false);
    }

    /**
     * Saves a provider, updating the row named by providerID when isUpdateAction is true, without
     * the sync-only insert behaviour.
     */
    public static boolean storeOAuthProviderDetails(JSONObject values, boolean isUpdateAction) {
        return storeOAuthProviderDetails(values, isUpdateAction, false);
    }

    /**
     * Writes the provider's parent row and then, through storeOAuthProviderFormValues, its child
     * row, and audits the change; returns true only when the child write succeeds. A new provider
     * whose name or credentials already exist is handled as an update, and updates address the row
     * by values.providerID. With isSyncAction an insert carries the caller's PROVIDERID instead of
     * a generated one. Token and status values come from the keys access_token, expiry_time and
     * refresh_token.
     */
    public static boolean storeOAuthProviderDetails(JSONObject values, boolean isUpdateAction, boolean isSyncAction) {
        ResultSet set = null;
        // Runs before any insert so that, when the provider table is empty, the next generated ID
        // restarts at this server's start ID from getStartResID.
        resetProviderIDStartValue();
        boolean storedSuccess = false;
        // Collects the token, expiry and auth-parameter values bound to the prepared statement so
        // the MSSQL branch below can reuse them in its literal SQL; a null entry there becomes SQL
        // null.
        HashMap<String, Object> mssqlMap = new HashMap<>();
        try {
            // getString throws when Provider_Name is absent, so a missing name already ends here
            // in the outer catch, which returns false.
            AMLog.debug("storeOAuthProviderDetails | Storing OAuth provider details for provider " + values.getString("Provider_Name"));
            // The logged copy drops credential and token keys through removePIIfromObject.
            AMLog.info("storeOAuthProviderDetails | OAuth data to be stored: " + removePIIfromObject(values) + " Updating values of "
                    + "OAuth Provider: " + isUpdateAction + " Syncing values of OAuth Provider: " + isSyncAction);
            if (!values.has("Provider_Name") || values.getString("Provider_Name") == null) {
                AMLog.debug("storeOAuthProviderDetails | Form Values doesn't contain a provider name. "
                        + "Cannot insert/update provider details in database.");
                return storedSuccess;
            }
            PreparedStatement stmt = null;
            boolean alreadyPresent = false;
            try
            {
                if(!isUpdateAction)
                {
                    // OAuthAlreadyExists returns null on failure, and the NullPointerException
                    // from getBoolean then lands in the inner catch, leaving storedSuccess false.
                    alreadyPresent = (OAuthAlreadyExists(values.getString("Provider_Name"), values.getString("Client_ID"), values.getString("Client_Secret"), values.getString("Grant_Type")).getBoolean("Present"));
                }
                // A clash found for a new provider becomes an update of the row named by
                // values.providerID, so callers adding a provider that may clash must supply that
                // key; without it getLong throws and nothing is stored.
                if (alreadyPresent || isUpdateAction) {
                    String updateQuery; 
                    // REFRESHTOKEN is rewritten only when the input carries refresh_token, so an
                    // update without one keeps the stored refresh token. Placeholders are 1 name,
                    // 2 grant type, 3 access token, 4 expiry, 5 request method, 6 request params,
                    // 7 status and, in this variant, 8 refresh token.
                    if(!values.has("refresh_token"))
            		{
            			updateQuery="UPDATE AM_OAUTHPROVIDER SET PROVIDERNAME=?,GRANTTYPE =?, ACCESSTOKEN="+DBQueryUtil.encode("?")+" , ACCESSTOKENEXP=?, REQAUTHMETHOD=?,REQAUTHPARAMS=?,STATUS=? WHERE PROVIDERID="+values.getLong("providerID");
            		}
                    else
                    {
                       updateQuery="UPDATE AM_OAUTHPROVIDER SET PROVIDERNAME=?,GRANTTYPE =?, ACCESSTOKEN="+DBQueryUtil.encode("?")+" , ACCESSTOKENEXP=?, REQAUTHMETHOD=?,REQAUTHPARAMS=?,STATUS=?, REFRESHTOKEN="+DBQueryUtil.encode("?")+" WHERE PROVIDERID="+values.getLong("providerID");
                    }
                    stmt = AMConnectionPool.getPreparedStatement(updateQuery);
                }
                else
                {
                    String insertQuery = "";
            		// A normal insert lets the database generate PROVIDERID; a sync insert binds
            		// the caller's ID as parameter 9 so the new row gets exactly that ID.
            		if(!isSyncAction)
            		{
            			insertQuery= "INSERT INTO AM_OAUTHPROVIDER(PROVIDERNAME, GRANTTYPE, ACCESSTOKEN, ACCESSTOKENEXP, REQAUTHMETHOD, REQAUTHPARAMS, STATUS, REFRESHTOKEN) VALUES(?,?,"+DBQueryUtil.encode("?")+",?,?,?,?,"+DBQueryUtil.encode("?")+")";
                    	stmt = AMConnectionPool.getPreparedStatement(insertQuery);
            		}
                    else
                    {
                    	insertQuery= "INSERT INTO AM_OAUTHPROVIDER(PROVIDERNAME, GRANTTYPE, ACCESSTOKEN, ACCESSTOKENEXP, REQAUTHMETHOD, REQAUTHPARAMS, STATUS, REFRESHTOKEN, PROVIDERID) VALUES(?,?,"+DBQueryUtil.encode("?")+",?,?,?,?,"+DBQueryUtil.encode("?")+",?)";
                        stmt = AMConnectionPool.getPreparedStatement(insertQuery);
                        stmt.setLong(9, values.getLong("providerID"));
                    }
                }
                // Parameters are bound by index, following the column order of whichever statement
                // was built above.
                stmt.setString(1, values.getString("Provider_Name"));
                if (values.has("Grant_Type") && values.getString("Grant_Type") != null) {
                    stmt.setString(2, values.getString("Grant_Type"));
                }
                // Index 7, STATUS, may be set several times in the steps below; JDBC keeps the
                // last value set, and the refresh-token block always sets it again, so that block
                // decides the stored status.
                if (values.has("access_token") && values.getString("access_token") != null) {
                    stmt.setString(3, values.getString("access_token"));
                    mssqlMap.put("access_token", values.getString("access_token"));
                    if (values.has("expiry_time") && values.getString("expiry_time") != null) {
                        // expiry_time is cast to Timestamp rather than parsed, so callers must put
                        // a Timestamp object under that key.
                        stmt.setTimestamp(4, (Timestamp) values.get("expiry_time"));
                        mssqlMap.put("expiry_time", (Timestamp) values.get("expiry_time"));
                    } else {
                        stmt.setTimestamp(4, null);
                        stmt.setString(7, "Access Token doesn't expire.");
                        mssqlMap.put("expiry_time", null);
                    }
                } else {
                    stmt.setString(3, null);
                    stmt.setString(7, "No Access Token received from server");
                    mssqlMap.put("access_token", null);
                }
                // Status trace: a new provider with a refresh token gets "Success"; an update with
                // one gets "Access Token refreshed successfully"; a new provider with expiry_time
                // but no refresh_token gets "No Refresh Token received from server"; with neither
                // key, STATUS is the empty string.
                if (values.has("refresh_token") && values.getString("refresh_token") != null) {
                    stmt.setString(8, values.getString("refresh_token"));
                    mssqlMap.put("refresh_token", values.getString("refresh_token"));
                    if (!isUpdateAction) {
                        stmt.setString(7, "Success");
                    } else {
                        stmt.setString(7, "Access Token refreshed successfully");
                    }
                } else {
                    stmt.setString(7, "");
                    // Only the insert statements have a REFRESHTOKEN placeholder when no
                    // refresh_token is given, so index 8 is set to null just for them.
                    if (!isUpdateAction) {
                        stmt.setString(8, null);
                        mssqlMap.put("refresh_token", null);
                    }
                    // An expiry_time without a refresh_token means an access token arrived with an
                    // expiry, so the status names the missing refresh token for new providers and
                    // reports a refresh for updates.
                    if (values.has("expiry_time") && !values.has("refresh_token")) {
                        if (!isUpdateAction) {
                            stmt.setString(7, "No Refresh Token received from server");
                        } else {
                            stmt.setString(7, "Access Token refreshed successfully");
                        }
                    }
                }
                // AuthorizedReq_Method is cast to Integer, so it must be stored as a number.
                // REQAUTHPARAMS becomes the parameter name and value joined by one space, such as
                // "Authorization Bearer" for name Authorization and value Bearer, or the empty
                // string when either part is missing.
                if (values.has("AuthorizedReq_Method") && values.get("AuthorizedReq_Method") != null) {
                    stmt.setInt(5, (Integer) values.get("AuthorizedReq_Method"));
                    if (values.has("AuthorizedReq_Param_Name") && values.get("AuthorizedReq_Param_Name") != null
                            && values.has("AuthorizedReq_Param_Value") && values.get("AuthorizedReq_Param_Value") != null) {
                        String authenticationParam = values.getString("AuthorizedReq_Param_Name") + " " + values.getString("AuthorizedReq_Param_Value");
                        stmt.setString(6, authenticationParam);
                        mssqlMap.put("authenticationParam", authenticationParam);
                    }
                    else
                    {
                        stmt.setString(6, "");
                        mssqlMap.put("authenticationParam", null);
                    }
                }
                // temp holds the main literal statement for MSSQL; updateqry is built only on the
                // insert path and stays null for updates.
                String temp = null;
                String updateqry = null;
                // On MSSQL the prepared statement built above is not executed; the same values are
                // written through literal SQL, with N'' strings for Unicode text, quotes doubled
                // by escapeLiteral and token values wrapped by DBQueryUtil.encode.
                if(DBQueryUtil.isMssql())
                {
                	if(alreadyPresent || isUpdateAction)
                	{
                		// Rewrites name, grant type, request method and parameters and the token
                		// columns of the row with values.providerID; STATUS is not part of this
                		// literal statement.
                		temp="UPDATE AM_OAUTHPROVIDER SET PROVIDERNAME=N'"+escapeLiteral(values.getString("Provider_Name"))+"',GRANTTYPE='"+escapeLiteral(values.getString("Grant_Type"))+"',REQAUTHMETHOD="+values.get("AuthorizedReq_Method")+",REQAUTHPARAMS=N'"+escapeLiteral(mssqlMap.get("authenticationParam"))+"',";
                		if(mssqlMap.get("access_token")!=null)
                			temp+="ACCESSTOKEN="+DBQueryUtil.encode(String.valueOf(mssqlMap.get("access_token")))+",";
                		else
                			temp+="ACCESSTOKEN=null,";
                		// The expiry goes in as the Timestamp's text inside convert(datetime,
                		// ...), relying on Timestamp.toString producing the yyyy-mm-dd
                		// hh:mm:ss.fffffffff form.
                		if(mssqlMap.get("expiry_time")!=null)
                			temp+="ACCESSTOKENEXP=convert(datetime,'"+mssqlMap.get("expiry_time")+"')";
                		else
                			temp+="ACCESSTOKENEXP=null";
                		// As in the prepared update, REFRESHTOKEN is included only when
                		// refresh_token is present.
                		if(values.has("refresh_token") && values.getString("refresh_token") != null)
                		{
                			temp+=",REFRESHTOKEN="+DBQueryUtil.encode(String.valueOf(mssqlMap.get("refresh_token")));
                		}
                		temp+=" WHERE PROVIDERID="+values.getLong("providerID");
                	}
                	else
                	{
                		// The column lists put the token columns last so the steps below can
                		// append their values in order; the sync variant also writes PROVIDERID
                		// explicitly.
                		if(!isSyncAction)
                		{
                			// The request method is cast to Integer and unboxed, so a missing
                			// AuthorizedReq_Method throws here and the inner catch leaves
                			// storedSuccess false.
                			temp="INSERT INTO AM_OAUTHPROVIDER(PROVIDERNAME, GRANTTYPE, REQAUTHMETHOD, REQAUTHPARAMS, ACCESSTOKEN, ACCESSTOKENEXP, REFRESHTOKEN) VALUES(N'"+escapeLiteral(values.getString("Provider_Name"))+"', '"+escapeLiteral(values.getString("Grant_Type"))+"', "+((Integer) values.get("AuthorizedReq_Method")).intValue()+", N'"+escapeLiteral(mssqlMap.get("authenticationParam"))+"', ";
                		}
                		else
                		{
                			temp="INSERT INTO AM_OAUTHPROVIDER(PROVIDERNAME, GRANTTYPE, REQAUTHMETHOD, REQAUTHPARAMS, PROVIDERID, ACCESSTOKEN, ACCESSTOKENEXP, REFRESHTOKEN) VALUES(N'"+escapeLiteral(values.getString("Provider_Name"))+"', '"+escapeLiteral(values.getString("Grant_Type"))+"', "+((Integer) values.get("AuthorizedReq_Method")).intValue()+", N'"+escapeLiteral(mssqlMap.get("authenticationParam"))+"', "+values.getLong("providerID")+", ";
                		}
                		// updateqry rewrites ACCESSTOKEN and REFRESHTOKEN on every row with this
                		// provider name after the insert; it is built alongside temp from the same
                		// mssqlMap values.
                		updateqry="UPDATE AM_OAUTHPROVIDER SET ACCESSTOKEN=";
                		if(mssqlMap.get("access_token")!=null)
                		{
                			temp+=DBQueryUtil.encode(String.valueOf(mssqlMap.get("access_token")))+", ";
                			updateqry+=DBQueryUtil.encode(String.valueOf(mssqlMap.get("access_token")))+", REFRESHTOKEN=";
                		}
                		else
                		{
                			temp+="null, ";
                			updateqry+="null, REFRESHTOKEN=";
                		}
                		if(mssqlMap.get("expiry_time")!=null)
                			temp+="convert(datetime,'"+mssqlMap.get("expiry_time")+"'), ";
                		else
                			temp+="null, ";
                		if(mssqlMap.get("refresh_token") != null)
                		{
                			temp+=DBQueryUtil.encode(String.valueOf(mssqlMap.get("refresh_token")));
                			updateqry+=DBQueryUtil.encode(String.valueOf(mssqlMap.get("refresh_token")))+" ";
                		}
                		else
                		{
                			temp+="null";
                			updateqry+="null ";
                		}
                		updateqry += "WHERE PROVIDERNAME='"+escapeLiteral(values.getString("Provider_Name"))+"'";
                		// Closes the VALUES list opened in the INSERT text.
                		temp+=")";
                	}
                	// SQL Server rejects explicit values for an identity column unless
                	// IDENTITY_INSERT is ON for that table, so a sync insert is wrapped in ON and
                	// OFF and sent as one batch, followed by the token update.
                	if(isSyncAction && !isUpdateAction)
                    {
                    	ArrayList<String> queryList = new ArrayList<>();
                    	queryList.add("SET IDENTITY_INSERT AM_OAUTHPROVIDER ON");
                    	queryList.add(temp);
                    	queryList.add("SET IDENTITY_INSERT AM_OAUTHPROVIDER OFF");
                    	queryList.add(updateqry);
                    	AMBatchStmtExecutor.executeBatch(queryList);
                    }
                	else
                    {
                    	// Non-sync inserts and all updates run as separate statements; updateqry
                    	// is null for updates, so only temp runs then.
                    	AMConnectionPool.executeUpdateStmt(temp);
                    	if(updateqry!=null)
                    	{
                    		AMConnectionPool.executeUpdateStmt(updateqry);
                    	}
                    }
                }
                else
                {
                	// Other databases run the prepared statement with the parameters bound above.
                	stmt.executeUpdate();
                }
                
                // The child-table write decides the return value; for inserts it reads the new
                // parent ID back by provider name, so it must run after the parent write.
                if (!isUpdateAction) {
                    storedSuccess = storeOAuthProviderFormValues(values, false);
                } else {
                    storedSuccess = storeOAuthProviderFormValues(values, true);
                }
                if(storedSuccess)
                {
                    try
                    {
                        AuditUtil auditUtil = new AuditUtil();
                        // The audit entry uses the ID read back by name, since the insert does not
                        // return the generated ID; an audit failure is logged and does not change
                        // the result.
                        long providerID = getProviderID(values.getString("Provider_Name"));
                        if(isUpdateAction)
                        {
                            auditUtil.addChangestoAudit(AuditUtil.OAUTH_PROVIDER_UPDATION, providerID, "am.oauthprovider.audit.update", 
                                new String[]{String.valueOf(providerID)}, System.currentTimeMillis());
                        }
                        else
                        {
                            auditUtil.addChangestoAudit(AuditUtil.OAUTH_PROVIDER_ADDITION, providerID, "am.oauthprovider.audit.create", 
                                new String[]{String.valueOf(providerID)}, System.currentTimeMillis());
                        }
                    }
                    catch(Exception e)
                    {
                        AMLog.debug("storeOAuthProviderDetails | Exception while auditing the operation");
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                AMLog.debug("storeOAuthProviderDetails | Exception while setting values");
                e.printStackTrace();
            } finally {
                // The prepared statement is closed on every path, including the MSSQL path that
                // never executed it.
                AMConnectionPool.closePreparedStatement(stmt);
            }
        } catch (Exception e) {
            AMLog.debug("storeOAuthProviderDetails | Exception while inserting values");
            e.printStackTrace();
            // Only errors outside the inner block, such as a missing Provider_Name, reach here and
            // return false.
            return false;
        } finally {
            AMConnectionPool.closeResultSet(set);
        }
        return storedSuccess;
    }

    /**
     * Returns one JSON object per provider row: all providers when providerID is negative,
     * otherwise only that ID, with access and refresh tokens decoded in SQL. Each object also gets
     * AccessTokenExp_Formatted when an expiry exists and, for authCode providers, the Scope from
     * the child table. An ID with no row gives an empty array, and on an error the rows read so
     * far are returned.
     */
    public static JSONArray getOAuthProviderDetails(long providerID) {
        JSONArray resultArray = new JSONArray();
        try {
            ResultSet set = null;
            try 
            {
                String selectquery = new String();
                if(providerID < 0)
                {
                    selectquery = "SELECT *,"+DBQueryUtil.decodeToString("ACCESSTOKEN")+" AS ACCESSTOKEN_DECODED,"+DBQueryUtil.decodeToString("REFRESHTOKEN")+" AS REFRESHTOKEN_DECODED FROM AM_OAUTHPROVIDER";
                }
                else {
                    selectquery = "SELECT *,"+DBQueryUtil.decodeToString("ACCESSTOKEN")+" AS ACCESSTOKEN_DECODED,"+DBQueryUtil.decodeToString("REFRESHTOKEN")+" AS REFRESHTOKEN_DECODED FROM AM_OAUTHPROVIDER WHERE PROVIDERID=" + providerID;
                }
                AMConnectionPool.getInstance();
                set = AMConnectionPool.executeQueryStmt(selectquery);
                while (set.next()) 
                {
                    JSONObject providerObj = new JSONObject();
                    // org.json removes a key whose value is put as null, so a NULL column leaves
                    // its key out of the object; that is why AccessTokenExp is tested with has
                    // before formatting.
                    providerObj.put("ProviderID", set.getLong("PROVIDERID"));
                    providerObj.put("ProviderName", set.getString("PROVIDERNAME"));
                    providerObj.put("GrantType", set.getString("GRANTTYPE"));
                    providerObj.put("AccessToken", set.getString("ACCESSTOKEN_DECODED"));
                    providerObj.put("RefreshToken", set.getString("REFRESHTOKEN_DECODED"));
                    providerObj.put("AccessTokenExp", set.getTimestamp("ACCESSTOKENEXP"));
                    // REQAUTHMETHOD is read as a string here, while getOAuthProviderFormValues
                    // reads the same kind of column as an int.
                    providerObj.put("AuthorizedReq_Method", set.getString("REQAUTHMETHOD"));
                    providerObj.put("AuthorizedReq_Param", set.getString("REQAUTHPARAMS"));
                    providerObj.put("Status", set.getString("STATUS"));
                    if(providerObj.has("AccessTokenExp") && providerObj.get("AccessTokenExp") != null)
                    {
                        // The pattern gives day, short month name, four-digit year, 12-hour time,
                        // an AM/PM marker and the time zone, using the JVM's default locale and
                        // zone.
                        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy hh:mm aa z");
                        String formattedDate = format.format((Timestamp)providerObj.get("AccessTokenExp"));
                        providerObj.put("AccessTokenExp_Formatted", formattedDate);
                    }
                    // GrantType selects the child table; a row without GRANTTYPE makes getString
                    // throw, which ends the loop through the catch below with the rows collected
                    // so far.
                    JSONObject obj = getOAuthProviderFormValues(providerObj.getLong("ProviderID"), providerObj.getString("GrantType"));
                    if ("authCode".equalsIgnoreCase(providerObj.getString("GrantType")) && obj.has("Scope")) {
                        providerObj.put("Scope", obj.getString("Scope"));
                    }
                    resultArray.put(providerObj);
                }
            } catch (Exception e) {
                AMLog.debug("getOAuthProviderDetails | Exception while getting the details of provider with ID: " + providerID);
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(set);
            }
        } catch (Exception e) {
            AMLog.debug("getOAuthProviderDetails | Exception while getting OAuth Provider data from the database for provider with ID: " + providerID);
            e.printStackTrace();
        }
        // The log copy strips token and credential keys; the returned array still holds them.
        AMLog.info("getOAuthProviderDetails | OAuth list retrieved: " + removePIIfromArray(resultArray));
        return resultArray;
    }

    /**
     * Deletes a provider and passes the deletion on to syncOAuth.
     */
    public static void deleteOAuthProvider(long providerID, String grantType) {
        deleteOAuthProvider(providerID, grantType, false);
    }

    /**
     * Deletes the child row from the grant type's table, then the parent row, then every resource
     * mapping of the provider, each as its own statement; a grant type other than authCode or
     * resOwnerCred is treated as the client-credentials table. Outside a sync the deletion goes to
     * syncOAuth, then the ID start value is reset if the provider table is now empty and the
     * deletion is audited. An error skips the remaining steps and is logged without a stack trace.
     */
    public static void deleteOAuthProvider(long providerID, String grantType, boolean isSyncAction) {
        PreparedStatement stmt = null;
        AMLog.debug("deleteOAuthProvider | Going to delete OAuth provider with ID: " + providerID);
        AMLog.info("deleteOAuthProvider | Provider Grant Type: " + grantType + " Is sync action: " + isSyncAction);
        try {
            String deleteQuery = "";
            if ("authCode".equalsIgnoreCase(grantType)) {
                deleteQuery = "DELETE FROM AM_OAUTH_AUTHCODEGRANT WHERE PROVIDERID=?";
            } else if ("resOwnerCred".equalsIgnoreCase(grantType)) {
                deleteQuery = "DELETE FROM AM_OAUTH_RESOWNERGRANT WHERE PROVIDERID=?";
            } else {
                deleteQuery = "DELETE FROM AM_OAUTH_CLIENTCREDGRANT WHERE PROVIDERID=?";
            }
            stmt = AMConnectionPool.getPreparedStatement(deleteQuery);
            stmt.setLong(1, providerID);
            AMLog.debug("deleteOAuthProvider | Deleting provider with ID: " + providerID + " with grant type: " + grantType + "from child table.");
            stmt.executeUpdate();
            // Each statement is closed before the variable is reused; the finally block closes
            // only the last one.
            AMConnectionPool.closePreparedStatement(stmt);
            deleteQuery = "DELETE FROM AM_OAUTHPROVIDER WHERE PROVIDERID=?";
            stmt = AMConnectionPool.getPreparedStatement(deleteQuery);
            stmt.setLong(1, providerID);
            AMLog.info("deleteOAuthProvider | Deleting provider with ID " + providerID + "from AM_OAUTHPROVIDER.");
            stmt.executeUpdate();
            AMConnectionPool.closePreparedStatement(stmt);
            deleteQuery = "DELETE FROM AM_OAUTHTORESOURCEMAPPING WHERE PROVIDERID=?";
            stmt = AMConnectionPool.getPreparedStatement(deleteQuery);
            stmt.setLong(1, providerID);
            AMLog.info("deleteOAuthProvider | Deleting provider with ID " + providerID + "from AM_OAUTHTORESOURCEMAPPING.");
            stmt.executeUpdate();
            // Only direct calls sync; a deletion received through sync is applied locally without
            // being sent on again.
            if (!isSyncAction) {
                JSONObject syncValues = new JSONObject();
                syncValues.put("GrantType", grantType);
                syncValues.put("ProviderID", providerID);
                syncOAuth(syncValues, "DELETE", 3);
            }
            // Reseeding only happens when this delete left AM_OAUTHPROVIDER without rows.
            resetProviderIDStartValue();
            AuditUtil auditUtil = new AuditUtil();
            auditUtil.addChangestoAudit(AuditUtil.OAUTH_PROVIDER_DELETION, providerID, "am.oauthprovider.audit.deleted", 
                        new String[]{String.valueOf(providerID)}, System.currentTimeMillis());
        } catch (Exception e) {
            AMLog.debug("deleteOAuthProvider | Exception while deleting OAuth Record for provider with ID: " + providerID);
        } finally {
            AMConnectionPool.closePreparedStatement(stmt);
        }
    }

    /**
     * Inserts or updates the child row holding client credentials and endpoints, in the table
     * chosen by Grant_Type: authCode, resOwnerCred, or the client-credentials table for any other
     * value. Each field is bound to a prepared statement and, in parallel, appended to queryString
     * as literal SQL; MSSQL runs the literal string and other databases run the statement, so both
     * must stay in step. Returns true after the write, false when Provider_Name is missing or any
     * step throws.
     */
    public static boolean storeOAuthProviderFormValues(JSONObject values, boolean isUpdateAction) {
        PreparedStatement stmt = null;
        ResultSet set = null;
        long providerID = -1;
        StringBuilder queryString = new StringBuilder();
        try {
            if (values.has("Provider_Name") && values.getString("Provider_Name") != null) {
                // For inserts the parent ID is looked up by name; if several rows share the name
                // the last one read wins, and -1 is kept when none exists. Updates use
                // values.providerID instead.
                if (!isUpdateAction) {
                    if (!DBQueryUtil.isMssql()) {
                        String query = "SELECT PROVIDERID FROM AM_OAUTHPROVIDER WHERE PROVIDERNAME = ?";
                        stmt = AMConnectionPool.getPreparedStatement(query);
                        stmt.setString(1, values.getString("Provider_Name"));
                        set = stmt.executeQuery();
                    } else {
                        // The N'' literal sends the name to SQL Server as a Unicode string, with
                        // quotes doubled by escapeLiteral.
                        String query = "SELECT PROVIDERID FROM AM_OAUTHPROVIDER WHERE PROVIDERNAME = N'" + escapeLiteral(values.getString("Provider_Name")) + "'";
                        set = AMConnectionPool.executeQueryStmt(query);
                    }
                    while (set.next()) {
                        providerID = set.getLong("PROVIDERID");
                    }
                    // The lookup statement is closed before the variable is reused for the child
                    // write.
                    AMConnectionPool.closePreparedStatement(stmt);
                }
                if ("authCode".equalsIgnoreCase(values.getString("Grant_Type"))) {
                    if (!isUpdateAction) {
                        // The prepared insert binds PROVIDERID last, as parameter 11, while the
                        // literal insert lists PROVIDERID first; the column lists differ in order
                        // but carry the same values.
                        String insertQuery = "INSERT INTO AM_OAUTH_AUTHCODEGRANT(PROVIDERNAME, CLIENTID, CLIENTSECRET, AUTHURL, AUTHCODEREQPARAMS,REDIRECTURI,SCOPE,TOKENENDPOINTURI,ACCTOKENREQMETHOD,ACCTOKENREQPARAMS, PROVIDERID) VALUES(?," + DBQueryUtil.encode("?") + "," + DBQueryUtil.encode("?") + ",?,?,?,?,?,?,?,?)";
                        stmt = AMConnectionPool.getPreparedStatement(insertQuery);
                        stmt.setLong(11, providerID);
                        queryString.append("INSERT INTO AM_OAUTH_AUTHCODEGRANT(PROVIDERID, PROVIDERNAME, CLIENTID, CLIENTSECRET, AUTHURL, AUTHCODEREQPARAMS,REDIRECTURI,SCOPE,TOKENENDPOINTURI,ACCTOKENREQMETHOD,ACCTOKENREQPARAMS) VALUES(").append(providerID).append(", ");
                    } else {
                        String updateQuery = "UPDATE AM_OAUTH_AUTHCODEGRANT SET PROVIDERNAME=?, CLIENTID=" + DBQueryUtil.encode("?") + ", CLIENTSECRET=" + DBQueryUtil.encode("?") + ", AUTHURL=?, AUTHCODEREQPARAMS=?, REDIRECTURI=?, SCOPE=?, TOKENENDPOINTURI=?, ACCTOKENREQMETHOD=?, ACCTOKENREQPARAMS=? WHERE PROVIDERID=" + values.getLong("providerID");
                        stmt = AMConnectionPool.getPreparedStatement(updateQuery);
                        queryString.append("UPDATE AM_OAUTH_AUTHCODEGRANT SET ");
                    }
                    // In update mode each literal piece is written as COLUMN=value and in insert
                    // mode as the value alone; each piece ends with a comma and a space so the
                    // next one can follow.
                    stmt.setString(1, values.getString("Provider_Name"));
                    if (isUpdateAction) {
                        queryString.append("PROVIDERNAME=N'").append(escapeLiteral(values.getString("Provider_Name"))).append("', ");
                    } else {
                        queryString.append("N'").append(escapeLiteral(values.getString("Provider_Name"))).append("', ");
                    }	
                    if (values.has("Client_ID") && values.getString("Client_ID") != null) {
                        stmt.setString(2, values.getString("Client_ID"));
                        if (isUpdateAction) {
                            queryString.append("CLIENTID=").append(DBQueryUtil.encode(values.getString("Client_ID"))).append(", ");
                        } else {
                            queryString.append(DBQueryUtil.encode(values.getString("Client_ID"))).append(", ");
                        }	
                    }
                    if (values.has("Client_Secret") && values.getString("Client_Secret") != null) {
                        stmt.setString(3, values.getString("Client_Secret"));
                        if (isUpdateAction) {
                            queryString.append("CLIENTSECRET=").append(DBQueryUtil.encode(values.getString("Client_Secret"))).append(", ");
                        } else {
                            queryString.append(DBQueryUtil.encode(values.getString("Client_Secret"))).append(", ");
                        }	
                    }
                    if (values.has("Authorization_Url") && values.getString("Authorization_Url") != null) {
                        stmt.setString(4, values.getString("Authorization_Url"));
                        if (isUpdateAction) {
                            queryString.append("AUTHURL=N'").append(escapeLiteral(values.getString("Authorization_Url"))).append("', ");
                        } else {
                            queryString.append("N'").append(escapeLiteral(values.getString("Authorization_Url"))).append("', ");
                        }	
                    }
                    // Optional fields such as the auth code parameters, redirect URI and scope are
                    // written as SQL null when absent, which keeps every later value in its
                    // position in the literal VALUES list.
                    if (values.has("AuthCode_Req_Params") && values.getString("AuthCode_Req_Params") != null) {
                        stmt.setString(5, values.getString("AuthCode_Req_Params"));
                        if (isUpdateAction) {
                            queryString.append("AUTHCODEREQPARAMS=N'").append(escapeLiteral(values.getString("AuthCode_Req_Params"))).append("', ");
                        } else {
                            queryString.append("N'").append(escapeLiteral(values.getString("AuthCode_Req_Params"))).append("', ");
                        }	
                    } else {
                        stmt.setString(5, null);
                        if (isUpdateAction) {
                            queryString.append("AUTHCODEREQPARAMS=").append("null, ");
                        } else {
                            queryString.append("null, ");
                        }   
                    }
                    if (values.has("Redirect_Uri") && values.getString("Redirect_Uri") != null) {
                        stmt.setString(6, values.getString("Redirect_Uri"));
                        if (isUpdateAction) {
                            queryString.append("REDIRECTURI=N'").append(escapeLiteral(values.getString("Redirect_Uri"))).append("', ");
                        } else {
                            queryString.append("N'").append(escapeLiteral(values.getString("Redirect_Uri"))).append("', ");
                        }	
                    } else {
                        stmt.setString(6, null);
                        if (isUpdateAction) {
                            queryString.append("REDIRECTURI=").append("null, ");
                        } else {
                            queryString.append("null, ");
                        }	
                    }
                    if (values.has("Scope") && values.getString("Scope") != null) {
                        stmt.setString(7, values.getString("Scope"));
                        if (isUpdateAction) {
                            queryString.append("SCOPE=N'").append(escapeLiteral(values.getString("Scope"))).append("', ");
                        } else {
                            queryString.append("N'").append(escapeLiteral(values.getString("Scope"))).append("', ");
                        }	
                    } else {
                        stmt.setString(7, null);
                        if (isUpdateAction) {
                            queryString.append("SCOPE=").append("null, ");
                        } else {
                            queryString.append("null, ");
                        }	
                    }
                    if (values.has("AccessToken_Uri") && values.getString("AccessToken_Uri") != null) {
                        stmt.setString(8, values.getString("AccessToken_Uri"));
                        if (isUpdateAction) {
                            queryString.append("TOKENENDPOINTURI=N'").append(escapeLiteral(values.getString("AccessToken_Uri"))).append("', ");
                        } else {
                            queryString.append("N'").append(escapeLiteral(values.getString("AccessToken_Uri"))).append("', ");
                        }	
                    }
                    if (values.has("AccessToken_Req_Method") && values.get("AccessToken_Req_Method") != null) {
                        // The request method is read as a string and parsed to an int for both the
                        // parameter and the literal; a non-numeric value throws
                        // NumberFormatException, which the outer catch turns into false.
                        stmt.setInt(9, Integer.parseInt(values.getString("AccessToken_Req_Method")));
                        if (isUpdateAction) {
                            queryString.append("ACCTOKENREQMETHOD=").append(Integer.parseInt(values.getString("AccessToken_Req_Method"))).append(", ");
                        } else {
                            queryString.append(Integer.parseInt(values.getString("AccessToken_Req_Method"))).append(", ");
                        }	
                    }
                    // This is the last field of the column list, so its branches close the
                    // statement: insert mode appends the closing parenthesis, update mode appends
                    // WHERE PROVIDERID with values.providerID. New fields must be added before it.
                    if (values.has("AccessToken_Req_Params") && values.get("AccessToken_Req_Params") != null) {
                        stmt.setString(10, values.get("AccessToken_Req_Params").toString());
                        if (isUpdateAction) {
                            queryString.append("ACCTOKENREQPARAMS=N'").append(escapeLiteral(values.getString("AccessToken_Req_Params"))).append("' ").append("WHERE PROVIDERID=").append(values.getLong("providerID"));
                        } else {
                            queryString.append("N'").append(escapeLiteral(values.getString("AccessToken_Req_Params"))).append("') ");
                        }
                    } else {
                        stmt.setString(10, null);
                        if (isUpdateAction) {
                            queryString.append("ACCTOKENREQPARAMS=").append("null").append(" WHERE PROVIDERID=").append(values.getLong("providerID"));
                        } else {
                            queryString.append("null )");
                        }
                    }
                    AMLog.info("storeOAuthProviderFormValues | Storing OAuth provider for provider " + values.getString("Provider_Name") + " values in child table.");
                    // On MSSQL only the literal string runs and the prepared statement is merely
                    // closed; elsewhere only the prepared statement runs.
                    if (DBQueryUtil.isMssql()) {
                        String executeQuery = queryString.toString();
                        AMConnectionPool.executeUpdateStmt(executeQuery);
                    } else {
                        stmt.executeUpdate();
                    }
                    return true;
                } else if ("resOwnerCred".equalsIgnoreCase(values.getString("Grant_Type"))) {
                    if (!isUpdateAction) {
                        // PASSWORD is wrapped by DBQueryUtil.encode like the client credentials,
                        // and PROVIDERID is parameter 9.
                        String insertQuery = "INSERT INTO AM_OAUTH_RESOWNERGRANT(PROVIDERNAME, CLIENTID, CLIENTSECRET,TOKENENDPOINTURI,ACCTOKENREQMETHOD,ACCTOKENREQPARAMS, USERNAME, PASSWORD, PROVIDERID) VALUES(?," + DBQueryUtil.encode("?") + "," + DBQueryUtil.encode("?") + ",?,?,?,?," + DBQueryUtil.encode("?") + ",?)";
                        stmt = AMConnectionPool.getPreparedStatement(insertQuery);
                        stmt.setLong(9, providerID);
                        queryString.append("INSERT INTO AM_OAUTH_RESOWNERGRANT(PROVIDERID, PROVIDERNAME, CLIENTID, CLIENTSECRET,TOKENENDPOINTURI,ACCTOKENREQMETHOD,ACCTOKENREQPARAMS, USERNAME, PASSWORD) VALUES(").append(providerID).append(", ");
                    } else {
                        // The update statement matches the row by values.providerID concatenated
                        // as a number, while every other column is a placeholder.
                        String updateQuery = "UPDATE AM_OAUTH_RESOWNERGRANT SET PROVIDERNAME=?, CLIENTID=" + DBQueryUtil.encode("?") + ", CLIENTSECRET=" + DBQueryUtil.encode("?") + ", TOKENENDPOINTURI=?, ACCTOKENREQMETHOD=?, ACCTOKENREQPARAMS=?, USERNAME=?, PASSWORD=" + DBQueryUtil.encode("?") + " WHERE PROVIDERID=" + values.getLong("providerID");
                        stmt = AMConnectionPool.getPreparedStatement(updateQuery);
                        queryString.append("UPDATE AM_OAUTH_RESOWNERGRANT SET ");
                    }
                    stmt.setString(1, values.getString("Provider_Name"));
                    if (isUpdateAction) {
                        queryString.append("PROVIDERNAME=N'").append(escapeLiteral(values.getString("Provider_Name"))).append("', ");
                    } else {
                        queryString.append("N'").append(escapeLiteral(values.getString("Provider_Name"))).append("', ");
                    }	
                    if (values.has("Client_ID") && values.getString("Client_ID") != null) {
                        stmt.setString(2, values.getString("Client_ID"));
                        if (isUpdateAction) {
                            queryString.append("CLIENTID=").append(DBQueryUtil.encode(values.getString("Client_ID"))).append(", ");
                        } else {
                            queryString.append(DBQueryUtil.encode(values.getString("Client_ID"))).append(", ");
                        }	
                    }
                    if (values.has("Client_Secret") && values.getString("Client_Secret") != null) {
                        stmt.setString(3, values.getString("Client_Secret"));
                        if (isUpdateAction) {
                            queryString.append("CLIENTSECRET=").append(DBQueryUtil.encode(values.getString("Client_Secret"))).append(", ");
                        } else {
                            queryString.append(DBQueryUtil.encode(values.getString("Client_Secret"))).append(", ");
                        }	
                    }
                    if (values.has("AccessToken_Uri") && values.getString("AccessToken_Uri") != null) {
                        stmt.setString(4, values.getString("AccessToken_Uri"));
                        if (isUpdateAction) {
                            queryString.append("TOKENENDPOINTURI=N'").append(escapeLiteral(values.getString("AccessToken_Uri"))).append("', ");
                        } else {
                            queryString.append("N'").append(escapeLiteral(values.getString("AccessToken_Uri"))).append("', ");
                        }	
                    }
                    if (values.has("AccessToken_Req_Method") && values.get("AccessToken_Req_Method") != null) {
                        stmt.setInt(5, Integer.parseInt(values.getString("AccessToken_Req_Method")));
                        if (isUpdateAction) {
                            queryString.append("ACCTOKENREQMETHOD=").append(Integer.parseInt(values.getString("AccessToken_Req_Method"))).append(", ");
                        } else {
                            queryString.append(Integer.parseInt(values.getString("AccessToken_Req_Method"))).append(", ");
                        }	
                    }
                    if (values.has("AccessToken_Req_Params") && values.get("AccessToken_Req_Params") != null) {
                        stmt.setString(6, values.get("AccessToken_Req_Params").toString());
                        if (isUpdateAction) {
                            queryString.append("ACCTOKENREQPARAMS=N'").append(escapeLiteral(values.getString("AccessToken_Req_Params"))).append("', ");
                        } else {
                            queryString.append("N'").append(escapeLiteral(values.getString("AccessToken_Req_Params"))).append("', ");
                        }	
                    } else {
                        stmt.setString(6, null);
                        if (isUpdateAction) {
                            queryString.append("ACCTOKENREQPARAMS=").append("null, ");
                        } else {
                            queryString.append("null, ");
                        }	
                    }
                    // USERNAME is stored as plain text in an N'' literal, unlike PASSWORD, which
                    // is encoded.
                    if (values.has("ResourceOwner_Username") && values.get("ResourceOwner_Username") != null) {
                        stmt.setString(7, values.get("ResourceOwner_Username").toString());
                        if (isUpdateAction) {
                            queryString.append("USERNAME=N'").append(escapeLiteral(values.getString("ResourceOwner_Username"))).append("', ");
                        } else {
                            queryString.append("N'").append(escapeLiteral(values.getString("ResourceOwner_Username"))).append("', ");
                        }	
                    }
                    // The password is the last field in this table, so its branch closes the
                    // literal statement with the closing parenthesis or the WHERE clause.
                    if (values.has("ResourceOwner_Password") && values.get("ResourceOwner_Password") != null) {
                        stmt.setString(8, values.get("ResourceOwner_Password").toString());
                        if (isUpdateAction) {
                            queryString.append("PASSWORD=").append(DBQueryUtil.encode(values.getString("ResourceOwner_Password"))).append(" WHERE PROVIDERID=").append(values.getLong("providerID"));
                        } else {
                            queryString.append(DBQueryUtil.encode(values.getString("ResourceOwner_Password"))).append(")");
                        }
                    }
                    AMLog.info("storeOAuthProviderFormValues | Storing OAuth provider "+ values.getString("Provider_Name") + " values in child table.");
                    if (DBQueryUtil.isMssql()) {
                        String executeQuery = queryString.toString();
                        AMConnectionPool.executeUpdateStmt(executeQuery);
                    } else {
                        stmt.executeUpdate();
                    }
                    return true;
                } else {
                    if (!isUpdateAction) {
                        String insertQuery = "INSERT INTO AM_OAUTH_CLIENTCREDGRANT(PROVIDERNAME, CLIENTID, CLIENTSECRET,TOKENENDPOINTURI,ACCTOKENREQMETHOD,ACCTOKENREQPARAMS, PROVIDERID) VALUES(?," + DBQueryUtil.encode("?") + "," + DBQueryUtil.encode("?") + ",?,?,?,?)";
                        stmt = AMConnectionPool.getPreparedStatement(insertQuery);
                        stmt.setLong(7, providerID);
                        queryString.append("INSERT INTO AM_OAUTH_CLIENTCREDGRANT(PROVIDERID, PROVIDERNAME, CLIENTID, CLIENTSECRET,TOKENENDPOINTURI,ACCTOKENREQMETHOD,ACCTOKENREQPARAMS) VALUES(").append(providerID).append(", ");
                    } else {
                        String updateQuery = "UPDATE AM_OAUTH_CLIENTCREDGRANT SET PROVIDERNAME=?, CLIENTID=" + DBQueryUtil.encode("?") + ", CLIENTSECRET=" + DBQueryUtil.encode("?") + ", TOKENENDPOINTURI=?, ACCTOKENREQMETHOD=?, ACCTOKENREQPARAMS=? WHERE PROVIDERID=" + values.getLong("providerID");
                        stmt = AMConnectionPool.getPreparedStatement(updateQuery);
                        queryString.append("UPDATE AM_OAUTH_CLIENTCREDGRANT SET ");
                    }
                    stmt.setString(1, values.getString("Provider_Name"));
                    if (isUpdateAction) {
                        queryString.append("PROVIDERNAME=N'").append(escapeLiteral(values.getString("Provider_Name"))).append("', ");
                    } else {
                        queryString.append("N'").append(escapeLiteral(values.getString("Provider_Name"))).append("', ");
                    }	
                    if (values.has("Client_ID") && values.getString("Client_ID") != null) {
                        stmt.setString(2, values.getString("Client_ID"));
                        if (isUpdateAction) {
                            queryString.append("CLIENTID=").append(DBQueryUtil.encode(values.getString("Client_ID"))).append(", ");
                        } else {
                            queryString.append(DBQueryUtil.encode(values.getString("Client_ID"))).append(", ");
                        }	
                    }
                    if (values.has("Client_Secret") && values.getString("Client_Secret") != null) {
                        stmt.setString(3, values.getString("Client_Secret"));
                        if (isUpdateAction) {
                            queryString.append("CLIENTSECRET=").append(DBQueryUtil.encode(values.getString("Client_Secret"))).append(", ");
                        } else {
                            queryString.append(DBQueryUtil.encode(values.getString("Client_Secret"))).append(", ");
                        }	
                    }
                    if (values.has("AccessToken_Uri") && values.getString("AccessToken_Uri") != null) {
                        stmt.setString(4, values.getString("AccessToken_Uri"));
                        if (isUpdateAction) {
                            queryString.append("TOKENENDPOINTURI=N'").append(escapeLiteral(values.getString("AccessToken_Uri"))).append("', ");
                        } else {
                            queryString.append("N'").append(escapeLiteral(values.getString("AccessToken_Uri"))).append("', ");
                        }	
                    }
                    if (values.has("AccessToken_Req_Method") && values.get("AccessToken_Req_Method") != null) {
                        stmt.setInt(5, Integer.parseInt(values.getString("AccessToken_Req_Method")));
                        if (isUpdateAction) {
                            queryString.append("ACCTOKENREQMETHOD=").append(Integer.parseInt(values.getString("AccessToken_Req_Method"))).append(", ");
                        } else {
                            queryString.append(Integer.parseInt(values.getString("AccessToken_Req_Method"))).append(", ");
                        }	
                    }
                    // Last field of this table, so it closes the literal insert or appends the
                    // WHERE clause for the update.
                    if (values.has("AccessToken_Req_Params") && values.get("AccessToken_Req_Params") != null) {
                        stmt.setString(6, values.get("AccessToken_Req_Params").toString());
                        if (isUpdateAction) {  
                            queryString.append("ACCTOKENREQPARAMS=N'").append(escapeLiteral(values.getString("AccessToken_Req_Params"))).append("' WHERE PROVIDERID=").append(values.getLong("providerID"));
                        } else {
                            queryString.append("N'").append(escapeLiteral(values.getString("AccessToken_Req_Params"))).append("') ");
                        }
                    } else {
                        stmt.setString(6, null);
                        if (isUpdateAction) {
                            queryString.append("ACCTOKENREQPARAMS=").append("null ").append("WHERE PROVIDERID=").append(values.getLong("providerID"));
                        } else {
                            queryString.append("null )");
                        }
                    }
                    AMLog.info("storeOAuthProviderFormValues | Storing OAuth provider "+ values.getString("Provider_Name") + " values in child table.");
                    if (DBQueryUtil.isMssql()) {
                        String executeQuery = queryString.toString();
                        AMConnectionPool.executeUpdateStmt(executeQuery);
                    } else {
                        stmt.executeUpdate();
                    }
                    return true;
                }
            } else {
                AMLog.debug("storeOAuthProviderFormValues | Form Values doesn't contain a provider name. Cannot insert/update provider details in database.");
                return false;
            }
        } catch (Exception e) {
            AMLog.debug("storeOAuthProviderFormValues | Exception while storing OAuth Provider form data to the database");
            e.printStackTrace();
            return false;
        } finally {
            AMConnectionPool.closeResultSet(set);
            AMConnectionPool.closePreparedStatement(stmt);
        }
    }

    /**
     * Reads a provider's child row for the given grant type, with client ID, client secret and,
     * for resource-owner providers, the password decoded in SQL, then adds AuthReqMethod and
     * AuthReqParam from the parent row. authCode adds AuthUrl, AuthCodeReqParams, RedirectUri and
     * Scope; resOwnerCred or resOwnerGrant adds ResOwnerUsername and ResOwnerPassword. With no
     * matching rows or on an error the object holds whatever was read, possibly nothing.
     */
    public static JSONObject getOAuthProviderFormValues(long providerID, String grantType) {
        JSONObject resultObj = new JSONObject();
        try {
            ResultSet set = null;
            try {
                String selectquery = "";
                if ("authCode".equalsIgnoreCase(grantType)) {
                    selectquery = "SELECT *,"+DBQueryUtil.decodeToString("CLIENTID")+" AS CLIENTID_DECODED ,"+DBQueryUtil.decodeToString("CLIENTSECRET")+" AS CLIENTSECRET_DECODED FROM AM_OAUTH_AUTHCODEGRANT WHERE PROVIDERID=" + providerID;
                    set = AMConnectionPool.executeQueryStmt(selectquery);
                    while (set.next()) {
                        resultObj.put("ProviderName", set.getString("PROVIDERNAME"));
                        resultObj.put("ClientID",set.getString("CLIENTID_DECODED"));
                        resultObj.put("ClientSecret",set.getString("CLIENTSECRET_DECODED"));
                        resultObj.put("AuthUrl", set.getString("AUTHURL"));
                        resultObj.put("AuthCodeReqParams", set.getString("AUTHCODEREQPARAMS"));
                        resultObj.put("RedirectUri", set.getString("REDIRECTURI"));
                        resultObj.put("TokenUri", set.getString("TOKENENDPOINTURI"));
                        resultObj.put("Scope", set.getString("SCOPE"));
                        // getInt returns 0 for a NULL column under JDBC, so AccTokenReqMethod is
                        // always present once a row exists, while NULL string columns leave their
                        // keys out because org.json drops null values.
                        resultObj.put("AccTokenReqMethod", set.getInt("ACCTOKENREQMETHOD"));
                        resultObj.put("AccTokenReqParams", set.getString("ACCTOKENREQPARAMS"));
                    }
                } else if ("resOwnerCred".equalsIgnoreCase(grantType) || "resOwnerGrant".equalsIgnoreCase(grantType)) {
                    selectquery = "SELECT *,"+DBQueryUtil.decodeToString("CLIENTID")+" AS CLIENTID_DECODED,"+DBQueryUtil.decodeToString("CLIENTSECRET")+" AS CLIENTSECRET_DECODED,"+DBQueryUtil.decodeToString("PASSWORD")+" AS PASSWORD_DECODED FROM AM_OAUTH_RESOWNERGRANT WHERE PROVIDERID=" + providerID;
                    set = AMConnectionPool.executeQueryStmt(selectquery);
                    while (set.next()) {
                        resultObj.put("ProviderName", set.getString("PROVIDERNAME"));
                        resultObj.put("ClientID", set.getString("CLIENTID_DECODED"));
                        resultObj.put("ClientSecret", set.getString("CLIENTSECRET_DECODED"));
                        resultObj.put("TokenUri", set.getString("TOKENENDPOINTURI"));
                        resultObj.put("AccTokenReqMethod", set.getInt("ACCTOKENREQMETHOD"));
                        resultObj.put("AccTokenReqParams", set.getString("ACCTOKENREQPARAMS"));
                        resultObj.put("ResOwnerUsername", set.getString("USERNAME"));
                        resultObj.put("ResOwnerPassword", set.getString("PASSWORD_DECODED"));
                    }
                } else {
                    selectquery = "SELECT *,"+DBQueryUtil.decodeToString("CLIENTID")+" AS CLIENTID_DECODED,"+DBQueryUtil.decodeToString("CLIENTSECRET")+" AS CLIENTSECRET_DECODED FROM AM_OAUTH_CLIENTCREDGRANT WHERE PROVIDERID=" + providerID;
                    set = AMConnectionPool.executeQueryStmt(selectquery);
                    while (set.next()) {
                        resultObj.put("ProviderName", set.getString("PROVIDERNAME"));
                        resultObj.put("ClientID", set.getString("CLIENTID_DECODED"));
                        resultObj.put("ClientSecret", set.getString("CLIENTSECRET_DECODED"));
                        resultObj.put("TokenUri", set.getString("TOKENENDPOINTURI"));
                        resultObj.put("AccTokenReqMethod", set.getInt("ACCTOKENREQMETHOD"));
                        resultObj.put("AccTokenReqParams", set.getString("ACCTOKENREQPARAMS"));
                    }
                }
                // The first result set is closed before the variable is reused for the parent
                // query; the finally block closes only the second one.
                try {
                    AMConnectionPool.closeResultSet(set);
                } catch (Exception e) {
                    AMLog.debug("getOAuthProviderFormValues | Exception while closing set");
                    e.printStackTrace();
                }
                // Request method and parameters live in the parent table, so a second query
                // fetches them; getInt gives 0 when REQAUTHMETHOD is NULL.
                selectquery = "SELECT REQAUTHMETHOD,REQAUTHPARAMS FROM AM_OAUTHPROVIDER WHERE PROVIDERID=" + providerID;
                set = AMConnectionPool.executeQueryStmt(selectquery);
                while (set.next()) {
                    resultObj.put("AuthReqMethod", set.getInt("REQAUTHMETHOD"));
                    resultObj.put("AuthReqParam", set.getString("REQAUTHPARAMS"));
                }
            } catch (Exception e) {
                AMLog.debug("getOAuthProviderFormValues | Exception while getting the details of provider with ID: " + providerID);
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(set);
            }
        } catch (Exception e) {
            AMLog.debug("getOAuthProviderFormValues | Exception while getting OAuth Provider data from the database for porvider with ID: " + providerID);
            e.printStackTrace();
        }
        // The logged copy leaves out the decoded secrets that the returned object keeps.
        AMLog.info("getOAuthProviderFormValues | OAuth values retrieved for provider with ID: " + providerID + " : "+ removePIIfromObject(resultObj));
        return resultObj;
    }

    /**
     * Returns a provider's request method, request parameters and decoded access token as
     * Properties, with isOAuth set to the string "true" when the row exists; unknown IDs and
     * errors give an empty or partly filled Properties.
     */
    public Properties getOAuthProps(long providerID) {
        Properties oauthProps = new Properties();
        AMLog.info("getOAuthProps | Retrieving the values for the provider with ID: " + providerID);
        // IDs of zero or below skip the query and return an empty Properties without isOAuth.
        if (providerID > 0) {
            ResultSet set = null;
            try {
                // The decoded token is read back under the alias ACCESSTOKEN_DECODEDFROM, and the
                // getString below must use the same alias.
                String selectquery = "SELECT REQAUTHMETHOD,REQAUTHPARAMS,"+DBQueryUtil.decodeToString("ACCESSTOKEN")+" AS ACCESSTOKEN_DECODEDFROM FROM AM_OAUTHPROVIDER WHERE PROVIDERID=" + providerID;
                set = AMConnectionPool.executeQueryStmt(selectquery);
                while (set.next()) {
                    // RequestMethod is stored as an Integer and the others as strings; Properties
                    // rejects null values, so a NULL REQAUTHPARAMS or token throws and the catch
                    // keeps the entries put before it.
                    oauthProps.put("isOAuth", String.valueOf(Boolean.TRUE));
                    oauthProps.put("RequestMethod", set.getInt("REQAUTHMETHOD"));
                    oauthProps.put("RequestParams", set.getString("REQAUTHPARAMS"));
                    oauthProps.put("AccessToken",set.getString("ACCESSTOKEN_DECODEDFROM"));
                }
            } catch (Exception e) {
                AMLog.debug("getOAuthProps | Exception while getting the OAuth Provider properties");
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(set);
            }
        }
        AMLog.info("getOAuthProps | Values retrieved for provider with ID: " + providerID);
        return oauthProps;
    }

    /**
     * Maps a provider to a resource and passes the mapping on to syncOAuth.
     */
    public static void mapOAuthToResource(long providerID, long resourceID) {
        mapOAuthToResource(providerID, resourceID, false);
    }

    /**
     * Inserts one row linking providerID to resourceID and, outside a sync, forwards the new
     * mapping to syncOAuth. Sync calls are first filtered by ID range: an ID divided by
     * EnterpriseUtil.RANGE gives the number of the block it falls in, and a sync whose resource or
     * provider lies outside this server's block is logged and dropped.
     */
    public static void mapOAuthToResource(long providerID, long resourceID, boolean isSyncAction) {
        PreparedStatement stmt = null;
        long startID = getStartResID();
        // Example with RANGE written as R: resourceID 3R+5 gives block 3 and a start ID of 2R+1
        // gives block 2, so on a managed server a sync for that resource is skipped.
        int serverIDfromResID = (int) (resourceID / EnterpriseUtil.RANGE);
        int serverIDfromStartID = (int) (startID / EnterpriseUtil.RANGE);
        // The resourceID >= RANGE test means resources in block 0 are never rejected on a managed
        // server by this check.
        if (isSyncAction && (EnterpriseUtil.isManagedServer() 
                && (resourceID >= EnterpriseUtil.RANGE) && (serverIDfromResID != serverIDfromStartID))) {
            AMLog.debug("mapOAuthToResource | Error while syncing provider with ID: " + providerID + " to resource with resID: " 
                    + resourceID + " to MAS with ID: " + serverIDfromStartID + " As the monitor does not belong to this MAS");
            return;
        }
        // On the admin server a synced mapping is dropped when the resource lies outside block 0
        // while the provider lies inside it.
        if (isSyncAction && ((resourceID >= EnterpriseUtil.RANGE) && EnterpriseUtil.isAdminServer() 
                && providerID < EnterpriseUtil.RANGE)) {
            AMLog.debug("mapOAuthToResource | Error while syncing provider with ID: " + providerID + " to resource with resID: "
                    + resourceID + " to Admin server, as the OAuth Provider does not belong to Admin Server");
            return;
        }
        try {
            // No duplicate check is made; a second call with the same pair inserts another row
            // unless a database constraint rejects it.
            String insertQuery = "INSERT INTO AM_OAUTHTORESOURCEMAPPING(PROVIDERID,RESOURCEID) VALUES(?,?)";
            stmt = AMConnectionPool.getPreparedStatement(insertQuery);
            stmt.setLong(1, providerID);
            stmt.setLong(2, resourceID);
            AMLog.debug("mapOAuthToResource | Mapping provider with ID: " + providerID + " to resource with resID: " 
                    + resourceID + " . Is Sync Action: " + isSyncAction);
            stmt.executeUpdate();
            // Sync calls do not re-sync, so a mapping received from another server is not sent
            // back.
            if (!isSyncAction) {
                JSONObject values = new JSONObject();
                values.put("providerID", providerID);
                values.put("resourceID", resourceID);
                syncOAuth(values, "ADD_MAPPING", 4);
            }
        } catch (Exception e) {
            AMLog.debug("mapOAuthToResource | Exception while mapping OAuth Provider with ID: " + providerID 
                    + " to resource with resID: " + resourceID);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(stmt);
        }
    }

    /**
     * Returns true when at least one resource mapping names this provider, and also when the query
     * fails, so an error is treated as in use rather than free.
     */
    public static boolean checkOAuthInUse(long providerID) {
        ResultSet set = null;
        try {
            // The ID is a long concatenated into the text, so no quoting is needed.
            String selectquery = "SELECT * FROM AM_OAUTHTORESOURCEMAPPING WHERE PROVIDERID=" + providerID;
            set = AMConnectionPool.executeQueryStmt(selectquery);
            if (set.next()) 
            {
                return true;
            }
        } catch (Exception e) 
        {
            AMLog.debug("checkOAuthInUse | Exception while getting checking if OAuth Provider with ID" + providerID + " is in use");
            e.printStackTrace();
            return true;
        } finally 
        {
            AMConnectionPool.closeResultSet(set);
        }
        return false;
    }

    /**
     * Removes a resource's mappings and passes the removal on to syncOAuth.
     */
    public static void deleteOAuthMappingtoResource(long resourceID) {
        deleteOAuthMappingtoResource(resourceID, false);
    }

    /**
     * Deletes every mapping row for the resource, whatever the provider, and outside a sync passes
     * the removal to syncOAuth; errors are logged without a stack trace.
     */
    public static void deleteOAuthMappingtoResource(long resourceID, boolean isSyncAction) {
        PreparedStatement stmt = null;
        AMLog.debug("deleteOAuthMappingtoResource | Deleting all OAuth Provider mapping to resource with resID: " + resourceID);
        try {
            String deleteQuery = "";
            deleteQuery = "DELETE FROM AM_OAUTHTORESOURCEMAPPING WHERE RESOURCEID=?";
            stmt = AMConnectionPool.getPreparedStatement(deleteQuery);
            stmt.setLong(1, resourceID);
            AMLog.info("deleteOAuthMappingtoResource | Deleting all OAuth Provider mapping to resource with ID" + resourceID);
            stmt.executeUpdate();
            if (!isSyncAction) {
                JSONObject values = new JSONObject();
                values.put("resourceID", resourceID);
                syncOAuth(values, "DELETE_MAPPING", 3);
            }
        } catch (Exception e) {
            AMLog.debug("deleteOAuthMappingtoResource | Exception while deleteing OAuth Mapping to resource with ID: " + resourceID);
        } finally {
            AMConnectionPool.closePreparedStatement(stmt);
        }
    }

    /**
     * Returns the provider ID of the first mapping row for the resource, or -1 when none exists or
     * the query fails; with several mappings, which comes first depends on the database.
     */
    public static long getOAuthForResId(long resID) {
        ResultSet set = null;
        try {
            String query = "SELECT PROVIDERID FROM AM_OAUTHTORESOURCEMAPPING WHERE RESOURCEID=" + resID;
            AMLog.info("getOAuthForResId | Retrieving OAuth Provider mapped to the resource with resID: " + resID);
            set = AMConnectionPool.executeQueryStmt(query);
            if (set.next()) {
                return set.getLong("PROVIDERID");
            }
        } catch (Exception e) {
            AMLog.debug("getOAuthForResId | Exception while getting OAuth Provider ID mapping to the resource with ID: " + resID);
            e.printStackTrace();
            return -1;
        } finally {
            AMConnectionPool.closeResultSet(set);
        }
        return -1;
    }

    /**
     * Updates a resource's mapping and passes the change on to syncOAuth.
     */
    public static void updateOAuthMapping(long providerID, long resourceID) {
        updateOAuthMapping(providerID, resourceID, false);
    }

    /**
     * Points every existing mapping row of the resource at providerID; if the resource has no
     * mapping row the UPDATE changes nothing and no row is created. Outside a sync the change goes
     * to syncOAuth.
     */
    public static void updateOAuthMapping(long providerID, long resourceID, boolean isSyncAction) {
        PreparedStatement stmt = null;
        AMLog.debug("updateOAuthMapping | Updating OAuth Provider mapping for resource with ID: " + resourceID + " , to provider with ID: " 
                + providerID + " . Is Sync Action: " + isSyncAction);
        try {
            String updateQuery = "UPDATE AM_OAUTHTORESOURCEMAPPING SET PROVIDERID=? WHERE RESOURCEID=?";
            stmt = AMConnectionPool.getPreparedStatement(updateQuery);
            stmt.setLong(1, providerID);
            stmt.setLong(2, resourceID);
            stmt.executeUpdate();
            if (!isSyncAction) {
                JSONObject values = new JSONObject();
                values.put("providerID", providerID);
                values.put("resourceID", resourceID);
                syncOAuth(values, "UPDATE_MAPPING", 5);
            }
        } catch (Exception e) {
            AMLog.debug("updateOAuthMapping | Exception while updating mapping of OAuth Provider with ID: " + providerID + "to resource with ID: " + resourceID);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(stmt);
        }
    }

    /**
     * Targets every server by passing the server ID "all".
     */
    public static void syncOAuth(JSONObject values, String action, int taskID) {
        syncOAuth(values, action, taskID, "all");
    }

    /**
     * On the admin server, adds the action under the key Action to the caller's JSON object and
     * queues the whole object, with no keys removed, as a POST task to /AppManager/xml/SyncOAuth
     * for serverid; only the logged copy is filtered. On a managed server, ADD_MAPPING,
     * UPDATE_MAPPING and DELETE_MAPPING become literal SQL from providerID and resourceID, handed
     * to EnterpriseUtil.addUpdateQueryToFile. On any other server nothing happens, and errors are
     * only logged.
     */
    public static void syncOAuth(JSONObject values, String action, int taskID, String serverid) {
        if (EnterpriseUtil.isAdminServer()) {
            try {
                // This changes the caller's object, so the Action key is still there after the
                // call returns.
                values.put("Action", action);
                String params = values.toString();
                String printParams = removePIIfromObject(values).toString();
                AMLog.info("syncOAuthProviderData | Syncing OAuth Provider data from AAM to MAS. Data to be synced: " + printParams);
                MASSyncUtil.addTasktoSync(params, "/AppManager/xml/SyncOAuth",
                        serverid, "POST", 22, taskID);
            } catch (Exception e) {
                AMLog.debug("syncOAuthProviderData | Exception while syncing data from Admin to Manager server. Exception=" + e);
            }
        } else {
            try {
                if (EnterpriseUtil.isManagedServer()) {
                    String query = "";
                    // The IDs are read with getLong and concatenated as numbers, so the query text
                    // contains no quoted input.
                    if ("ADD_MAPPING".equalsIgnoreCase(action)) {
                        query = "INSERT INTO AM_OAUTHTORESOURCEMAPPING(PROVIDERID,RESOURCEID) VALUES(" + values.getLong("providerID") + "," + values.getLong("resourceID") + ")";
                    } else if ("UPDATE_MAPPING".equalsIgnoreCase(action)) {
                        query = "UPDATE AM_OAUTHTORESOURCEMAPPING SET PROVIDERID=" + values.getLong("providerID") + " WHERE RESOURCEID=" + values.getLong("resourceID");
                    } else if ("DELETE_MAPPING".equalsIgnoreCase(action)) {
                        query = "DELETE FROM AM_OAUTHTORESOURCEMAPPING WHERE RESOURCEID=" + values.getLong("resourceID");
                    }
                    AMLog.info("syncOAuthProviderData | Syncing OAuth Provider data from MAS to AAM. Query to sync data: " + query);
                    EnterpriseUtil.addUpdateQueryToFile(query);
                }
            } catch (Exception e) {
                AMLog.debug("syncOAuthProviderData | Exception while syncing data from Admin to Manager server. Exception=" + e);
            }
        }
    }

    /**
     * When AM_OAUTHPROVIDER has no rows, restarts its ID generator at getStartResID so the next
     * generated PROVIDERID falls in this server's block. The statement is chosen per database: a
     * sequence restart on PostgreSQL, DBCC CHECKIDENT with RESEED on MSSQL, and AUTO_INCREMENT on
     * MySQL. Errors are logged and leave the generator unchanged.
     */
    private static void resetProviderIDStartValue() {
        ResultSet set = null;
        try {
            String query = "SELECT * FROM AM_OAUTHPROVIDER";
            set = AMConnectionPool.executeQueryStmt(query);
            // next() returning false means the table has no rows at all; any existing row skips
            // the reset.
            if (!set.next()) {
                long startRange = getStartResID();
                AMLog.info("resetProviderIDStartValue | Resetting the start value of provider ID column to " + startRange);
                if (DBQueryUtil.isPgsql()) {
                    query = "ALTER SEQUENCE AM_OAUTHPROVIDER_PROVIDERID_seq RESTART WITH " + startRange;
                } else if (DBQueryUtil.isMssql()) {
                    query = "DBCC CHECKIDENT ('AM_OAUTHPROVIDER', RESEED, " + startRange + ")";
                } else if (DBQueryUtil.isMysql()) {
                    query = "ALTER TABLE AM_OAUTHPROVIDER AUTO_INCREMENT =" + startRange;
                }
                AMConnectionPool.executeUpdateStmt(query);
            }
        } catch (Exception e) {
            AMLog.debug("loadProps | Unable to reset the PROVIDER ID auto increment start value. Exception = " + e);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(set);
        }
    }

    /**
     * Returns 1 on the admin server and otherwise the distributed start resource ID parsed as a
     * long; a value that is not a number throws NumberFormatException to the caller.
     */
    public static long getStartResID() {
        long baseID = -1;
        if (EnterpriseUtil.isAdminServer()) {
            baseID = 1;
        } else {
            baseID = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()); //start id
        }
        return baseID;
    }

    /**
     * Returns the ID of the first provider with exactly this name, or -1 when none exists or the
     * query fails. MSSQL uses an N'' literal with quotes doubled instead of a bound parameter.
     */
    public static long getProviderID(String providerName) {
        long providerID = -1;
        ResultSet set = null;
        PreparedStatement stmt = null;
        try {
            if (!(DBQueryUtil.isMssql())) {
                String query = "SELECT PROVIDERID FROM AM_OAUTHPROVIDER WHERE PROVIDERNAME=?";
                stmt = AMConnectionPool.getPreparedStatement(query);
                stmt.setString(1, providerName);
                set = stmt.executeQuery();
            } else {
                String query = "SELECT PROVIDERID FROM AM_OAUTHPROVIDER WHERE PROVIDERNAME = N'" + escapeLiteral(providerName) + "'";
                set = AMConnectionPool.executeQueryStmt(query);
            }
            if (set.next()) {
                providerID = set.getLong("PROVIDERID");
            }   
        } catch (Exception e) {
            AMLog.debug("getProviderID | Exception while getting OAuth Provider ID for provider " + providerName);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(set);
            AMConnectionPool.closePreparedStatement(stmt);
        }
        return providerID;
    }

    /**
     * Updates a provider's tokens and passes the change on to syncOAuth.
     */
    public static void UpdateOAuthToken(JSONObject values) {
        UpdateOAuthToken(values, false);
    }

    /**
     * Overwrites ACCESSTOKEN, ACCESSTOKENEXP, REFRESHTOKEN and STATUS of the provider named by
     * values.providerID, which must be present and not negative; otherwise nothing happens.
     * Outside a sync, values gets UpdateAccessToken set to true and goes to syncOAuth even when
     * the database update failed, since that call sits outside the inner try.
     */
    public static void UpdateOAuthToken(JSONObject values, boolean isSyncAction) {
        try {
            if (values.has("providerID") && values.getLong("providerID") > -1) {
                AMLog.debug("UpdateOAuthToken | Updating OAuth access token for provider with ID: " + values.getLong("providerID"));
                PreparedStatement stmt = null;
                try {
                    String updateQuery = "";
                    // On MSSQL the expiry parameter goes through convert(datetime, ?) and the
                    // tokens are bound as bytes from getBytes, which uses the platform default
                    // charset.
                    if (!DBQueryUtil.isMssql()) {
                        updateQuery = "UPDATE AM_OAUTHPROVIDER SET ACCESSTOKEN=" + DBQueryUtil.encode("?") + ", ACCESSTOKENEXP=?, REFRESHTOKEN=" + DBQueryUtil.encode("?") + ", STATUS=? WHERE PROVIDERID=" + values.getLong("providerID");
                    } else {
                        updateQuery = "UPDATE AM_OAUTHPROVIDER SET ACCESSTOKEN=" + DBQueryUtil.encode("?") + ", ACCESSTOKENEXP=convert(datetime,?), REFRESHTOKEN=" + DBQueryUtil.encode("?") + ", STATUS=? WHERE PROVIDERID=" + values.getLong("providerID");
                    }
                    stmt = AMConnectionPool.getPreparedStatement(updateQuery);
                    if (!DBQueryUtil.isMssql()) {
                        stmt.setString(1, values.getString("access_token"));
                    } else {
                    	stmt.setBytes(1, values.getString("access_token").getBytes());
                    }
                	
                    // STATUS, parameter 4, is set again by the refresh-token branch below, so the
                    // final status is "Success" or "No refresh token returned" whatever the
                    // expiry.
                    if (values.has("expiry_time") && values.get("expiry_time") != null) {
                        stmt.setTimestamp(2, (Timestamp) values.get("expiry_time"));
                    } else {
                        stmt.setTimestamp(2, null);
                        stmt.setString(4, "Access Token doesn't expire.");
                    }
                    // Without refresh_token the stored refresh token is cleared to null, unlike
                    // the update in storeOAuthProviderDetails, which keeps it.
                    if (values.has("refresh_token")) {
                    	if (!DBQueryUtil.isMssql()) {
                            stmt.setString(3, values.getString("refresh_token"));
                        } else {
                        	stmt.setBytes(3, values.getString("refresh_token").getBytes());
                        }
                        stmt.setString(4, "Success");
                    } else {
                        stmt.setString(3, null);
                        stmt.setString(4, "No refresh token returned");
                    }
                    AMLog.info("UpdateOAuthToken | Updated the OAuth provider tokens after access token refresh. Is Sync Action: " + isSyncAction);
                    stmt.executeUpdate();
                } catch (Exception e) {
                    AMLog.debug("UpdateOAuthToken | Exception while setting values");
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closePreparedStatement(stmt);
                }
                if (!isSyncAction) {
                    values.put("UpdateAccessToken", true);
                    syncOAuth(values, "UPDATE", 2);
                }
            }
        } catch (Exception e) {
            AMLog.debug("UpdateOAuthToken | Exception while inserting values");
            e.printStackTrace();
        }
    }
    
    /**
     * Returns a new top-level copy of the object without keys that contain one of the listed
     * credential or token names as a whole word; nested objects are not scanned. For
     * {"Provider_Name":"p","Client_Secret":"s"} the result is {"Provider_Name":"p"}. On an error
     * the keys copied so far are returned.
     */
    public static JSONObject removePIIfromObject(JSONObject original)
    {
        JSONObject cleanObj = new JSONObject();
        try
        {
            // Underscores count as word characters for \b, so "Client_Secret" matches as a whole,
            // while a key such as "old_access_token" does not match and is kept; matching is
            // case-sensitive, which is why both spellings of each name are listed.
            String regex = "\\b(access_token|AccessToken|refresh_token|RefreshToken|ClientID|Client_ID|ClientSecret|Client_Secret|Authorization_Code|Password|password|ResourceOwner_Password|ResOwnerPassword)\\b";
            Pattern p = Pattern.compile(regex);
            Iterator<String> iterator = original.keys();
            while(iterator.hasNext())
            {
                String key = iterator.next();
                Matcher m = p.matcher(key);
                // find searches anywhere in the key, so a key holding a listed name as a separate
                // word, for example after a space, is dropped too.
                if(!m.find())
                {
                    cleanObj.put(key, original.get(key));
                }
            }
        }
        catch(Exception e)
        {
            AMLog.debug("removePIIfromObject | Exception while removing values. Exception= "+ e.getMessage());
            e.printStackTrace();
        }
        return cleanObj;
    }
    
    /**
     * Applies removePIIfromObject to each element in order; an element that is not a JSON object
     * throws, and the elements cleaned before it are returned.
     */
    public static JSONArray removePIIfromArray(JSONArray original)
    {
        JSONArray cleanArr = new JSONArray();
        try
        {
            JSONObject cleanObj = new JSONObject();
            for(int i=0;i<original.length();i++)
            {
                cleanObj = removePIIfromObject(original.getJSONObject(i));
                cleanArr.put(cleanObj);
            }
        }
        catch(Exception e)
        {
            AMLog.debug("removePIIfromObject | Exception while removing values. Exception= "+ e.getMessage());
            e.printStackTrace();
        }
        return cleanArr;
    }

    /**
     * Doubles each single quote so the value can sit inside a SQL string literal, so it's becomes
     * it''s; a null value becomes the text null, not SQL NULL.
     */
    private static String escapeLiteral(Object value)
    {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Returns the provider's name, or an empty string when no row has this ID or the query fails.
     */
    public static String getProviderName(long providerID)
    {
        ResultSet set = null;
        PreparedStatement stmt = null;
        String name = "";
        AMLog.debug("getProviderName | Checking the provider name for the provider with ID: " + providerID);
        try
        {
            String selectquery = "select PROVIDERNAME from AM_OAUTHPROVIDER where PROVIDERID=?";
            stmt = AMConnectionPool.getPreparedStatement(selectquery);
            stmt.setLong(1, providerID);
            set = stmt.executeQuery();
            if (set.next()) {
                name = set.getString("PROVIDERNAME");
            }
        }
        catch(Exception e)
        {
            AMLog.debug("getProviderName | Exception while getting the provider name for the provider with ID: "+providerID);
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSet(set);
            AMConnectionPool.closePreparedStatement(stmt);
        }
        return name;
    }

    /**
     * Tells whether providerID falls in the same block of EnterpriseUtil.RANGE IDs as this
     * server's start ID; with RANGE written as R and above 1, an admin server's start ID of 1 is
     * in block 0, so IDs 0 to R-1 count as local.
     */
    public static boolean isProviderFromCurrentInstance(long providerID) 
    {
        long startID = getStartResID();
        int serverIDfromProvID = (int) (providerID / EnterpriseUtil.RANGE);
        int serverIDfromStartID = (int) (startID / EnterpriseUtil.RANGE);

        if(serverIDfromProvID == serverIDfromStartID)
        {
            AMLog.debug("isFromAPMInstance | Provider with ID: " + providerID + " belongs to APM instance with start resource ID range : " + startID + ". : TRUE");
            return true;
        }            
        AMLog.debug("isFromAPMInstance | Provider with ID: " + providerID + " belongs to APM instance with start resource ID range : " + startID + ". : FALSE");
        return false;
    }
}
