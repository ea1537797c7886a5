/*
 * Finds every credential of one type and rewrites its stored value list so that each plain-text
 * "passphrase" row becomes a "password" row whose value is converted with Coding.convertToNewBase
 * and marked with encode "true". getCredentialsOfType reads the credentials into a JSON array.
 * modifyRequiredFields walks that array and hands each id and value string to
 * modifyCredentialIDForSSH, which parses the list, edits it and writes the whole list back in one
 * UPDATE. A failure on one credential is printed and the loop moves on to the next.
 */
package com.calvodex.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.security.authorization.Coding;

import java.sql.ResultSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifyCredentialInCredentialMgr {

    /**
     * Each credential is handled in its own try block, so a bad entry does not stop the rest. With
     * org.json, putting a null value drops the key. A credential with no CREDENTIALDETAILS row
     * therefore has no credValues, getString throws, and that credential is skipped.
     */
    public void modifyRequiredFields(String credType) {
        JSONArray jsonArray = getCredentialsOfType(credType);
        for(int i=0; i<jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                long credID = jsonObject.getLong("credID");
                String credValues = jsonObject.getString("credValues");
                modifyCredentialIDForSSH(credID, credValues);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rows keep their order, and only those whose rowName is "passphrase" and whose rowType is
     * "text" (both compared ignoring case) are changed. For example
     * {"rowName":"Passphrase","rowType":"TEXT","valueToShow":"v"} becomes rowType "password", with
     * valueToShow converted and encode "true". The method returns true on every path.
     */
    private boolean modifyCredentialIDForSSH(long credentialID, String credentialValues) {
        try {
            JSONArray jsonArray = new JSONArray(credentialValues);
            JSONArray newJSONArray = new JSONArray();
            for(int i=0; i<jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // A row missing rowName or rowType makes get throw a JSONException, which the
                // outer catch takes, so nothing is written for that credential.
                if("passphrase".equalsIgnoreCase(jsonObject.get("rowName").toString()) && "text".equalsIgnoreCase(jsonObject.get("rowType").toString())) {
                    jsonObject.put("rowType", "password");
                    jsonObject.put("valueToShow", Coding.convertToNewBase(jsonObject.getString("valueToShow")));
                    jsonObject.put("encode","true");
                }
                newJSONArray.put(jsonObject);
            }
            // quotes are doubled so the JSON stays inside the SQL literal
            String updateQuery = "update CREDENTIALDETAILS set credentialvalues='"+newJSONArray.toString().replace("'", "''")+"' where credentialid="+credentialID;
            // The inner catch keeps database failures apart from parse failures, though both are
            // only printed.
            try {
                AMConnectionPool.executeUpdateStmt(updateQuery);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Each row becomes an object with credID, credName and credValues. The array is empty when
     * nothing matches or the query fails, and rows read before a failure are kept.
     */
    public JSONArray getCredentialsOfType(String credentialType) {
        JSONArray jsonArray = new JSONArray();
        // A null type is concatenated as the text null, so the query then looks for type 'null'.
        String safeType = credentialType == null ? null : credentialType.replace("'", "''");
        String credQuery = "select CREDENTIALMANAGER.credentialid as credID, CREDENTIALMANAGER.Name as credName, CREDENTIALDETAILS.credentialvalues as credValues from CREDENTIALMANAGER left join CREDENTIALDETAILS on CREDENTIALMANAGER.credentialid=CREDENTIALDETAILS.credentialid where CREDENTIALMANAGER.type='"+ safeType+"'";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(credQuery);
            while(rs.next()) {
                // JDBC column labels are matched ignoring case, so "credid" finds the alias
                // credID.
                long credentialID = rs.getLong("credid");
                String credentialName = rs.getString("credName");
                String credentialValues = rs.getString("credValues");

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("credID", credentialID);
                jsonObject.put("credName", credentialName);
                jsonObject.put("credValues", credentialValues);

                jsonArray.put(jsonObject);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }

        return jsonArray;
    }
}
