/*
 * Builds the fixed credential-form rows for five protocols. Each public method passes a table of
 * {name, row type, label, default value} entries to the shared rows helper, which turns every
 * entry into a row through CredentialsConversion.row, keeping the table's order. No state is kept,
 * so each call returns a new array.
 */
package com.adventnet.appmanager.server.framework.credentialManager;

import org.json.JSONArray;

/**
 * The form rows of the credential types that no monitor configuration file describes: WMI,
 * Telnet, SSH, SNMP v1/v2c and SNMP v3, in the row format of CredentialsConversion.
 */
public class CredentialTypeDetails {

    /**
     * Each inner array must have at least four entries, or an ArrayIndexOutOfBoundsException is
     * thrown; any extra entries are ignored. The result keeps the table's order, which is the
     * order the fields appear in the form.
     */
    private static JSONArray rows(String[][] defs) throws Exception {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < defs.length; i++) {
            rows.put(CredentialsConversion.row(defs[i][0], defs[i][1], defs[i][2], defs[i][3]));
        }
        return rows;
    }

    public JSONArray getWMIEntryAsJSONArray() throws Exception {
        return rows(new String[][] {{"username", "text", "User Name", ""}, {"password", "password", "Password", ""}});
    }

    public JSONArray getTelnetEntryAsJSONArray() throws Exception {
        // The fourth entry is the pre-filled value: Telnet offers port 23, prompt $ and timeout
        // 40, while user name and password start empty.
        return rows(new String[][] {{"username", "text", "User Name", ""}, {"password", "password", "Password", ""},
            {"port", "text", "Port", "23"}, {"prompt", "text", "Command Prompt", "$"}, {"timeout", "text", "Timeout", "40"}});
    }

    public JSONArray getSSHEntryAsJSONArray() throws Exception {
        return rows(new String[][] {{"username", "text", "User Name", ""}, {"password", "password", "Password", ""},
            {"sshkey", "textarea", "Private Key", ""}, {"passphrase", "password", "Passphrase", ""},
            {"port", "text", "Port", "22"}, {"prompt", "text", "Command Prompt", "$"}, {"timeout", "text", "Timeout", "40"}});
    }

    public JSONArray getSNMPv1v2EntryAsJSONArray() throws Exception {
        return rows(new String[][] {{"snmpCommunityString", "text", "SNMP Community String", "public"},
            {"snmptelnetport", "text", "SNMP Agent Port", "161"}, {"timeout", "text", "Timeout", "5"}});
    }

    public JSONArray getSNMPv3EntryAsJSONArray() throws Exception {
        // The two protocol rows are drop-downs with MD5 and DES pre-selected, but they carry no
        // options object, unlike rows that parseCredentialList builds from an ArgumentTypeList.
        return rows(new String[][] {{"snmpUserName", "text", "User Name", ""}, {"snmpContextName", "text", "Context Name", ""},
            {"snmpAuthProtocol", "dropDown", "Authentication Protocol", "MD5"}, {"snmpAuthPassword", "password", "Authentication Password", ""},
            {"snmpPrivProtocol", "dropDown", "Encryption Protocol", "DES"}, {"snmpPrivPassword", "password", "Encryption Password", ""},
            {"snmptelnetport", "text", "SNMP Agent Port", "161"}, {"timeout", "text", "Timeout", "5"}});
    }
}
