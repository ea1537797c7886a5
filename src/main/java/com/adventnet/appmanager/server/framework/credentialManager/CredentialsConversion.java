package com.adventnet.appmanager.server.framework.credentialManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the discovery arguments of a monitor type (Properties with Name, DisplayName, Type,
 * DefaultValue and, for lists, ArgumentTypeList) into the rows of the credential form: rowName,
 * rowType, label, value and the list choices. Argument types: 2 drop-down, 3 check box, 4 radio,
 * 5 text area, 7 password, any other plain text.
 */
public class CredentialsConversion {

    public JSONArray parseCredentialList(List arguments) throws Exception {
        JSONArray rows = new JSONArray();
        for (Iterator it = arguments.iterator(); it.hasNext();) {
            Properties arg = (Properties) it.next();
            JSONObject row = row(arg.getProperty("Name"), rowType(arg.getProperty("Type")),
                    arg.getProperty("DisplayName", arg.getProperty("Name")), arg.getProperty("DefaultValue", ""));
            Object choices = arg.get("ArgumentTypeList");
            if (choices instanceof Map) {
                row.put("options", new JSONObject((Map) choices));
            }
            rows.put(row);
        }
        return rows;
    }

    static String rowType(String type) {
        if ("2".equals(type)) {
            return "dropDown";
        } else if ("3".equals(type)) {
            return "checkBox";
        } else if ("4".equals(type)) {
            return "radio";
        } else if ("5".equals(type)) {
            return "textarea";
        } else if ("7".equals(type)) {
            return "password";
        }
        return "text";
    }

    static JSONObject row(String name, String type, String label, String value) throws Exception {
        JSONObject row = new JSONObject();
        row.put("rowName", name);
        row.put("rowType", type);
        row.put("label", label);
        row.put("value", value);
        return row;
    }
}
