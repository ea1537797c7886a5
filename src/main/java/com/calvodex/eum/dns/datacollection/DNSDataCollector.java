/*
 * Sends one DNS query to a chosen server with dnsjava and turns the answer into string attributes.
 * Each setting is read under its underscore key, or else under the same key with spaces. A missing
 * or -None- record type becomes ANY, and the timeout defaults to 5 seconds. No records or an
 * exception sets script_availability to "1". Otherwise the result holds response_time, the answers
 * joined by commas and, when a search value is given, whether any answer contains it.
 */
package com.calvodex.eum.dns.datacollection;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

import com.calvodex.eum.agent.dcframework.dcinterfaces.DataCollectorInterface;

/**
 * DNS monitor poll with dnsjava: asks the server in Target_Address for Lookup_Address with the
 * Record_Type (ANY for -None-), and when a Search_Value is given checks that some answer holds it.
 */
public class DNSDataCollector implements DataCollectorInterface {

    public HashMap startDatacollection(Hashtable config) {
        HashMap result = new HashMap();
        LinkedHashMap<String, String> attrs = new LinkedHashMap<String, String>();
        String target = get(config, "Target_Address");
        String lookupName = get(config, "Lookup_Address");
        String type = get(config, "Record_Type");
        String searchValue = get(config, "Search_Value");
        int timeout = 5;
        try {
            // A missing Timeout (null trim) or a non-number throws here and keeps 5.
            timeout = Integer.parseInt(get(config, "Timeout").trim());
        } catch (Exception e) {
            // default timeout
        }
        // mid is passed through unchanged when present.
        if (config.get("mid") != null) {
            attrs.put("mid", String.valueOf(config.get("mid")));
        }
        long start = System.currentTimeMillis();
        try {
            Lookup lookup = new Lookup(lookupName, Type.value(type == null || "-None-".equalsIgnoreCase(type) ? "ANY" : type));
            SimpleResolver resolver = new SimpleResolver(target);
            resolver.setTimeout(java.time.Duration.ofSeconds(timeout));
            lookup.setResolver(resolver);
            // A null cache makes Lookup use a fresh temporary cache, so each poll asks the server
            // instead of reusing earlier answers.
            lookup.setCache(null);
            // run returns null when there is no usable answer, such as an unknown name; that case
            // is reported as down with lookup's error string.
            Record[] records = lookup.run();
            // The time covers only the lookup, not the loop over the answers.
            long time = System.currentTimeMillis() - start;
            if (records == null) {
                attrs.put("script_availability", "1");
                attrs.put("script_message", "am.dns.connection.error");
                attrs.put("error", lookup.getErrorString());
                attrs.put("RecordAvailable", "0");
            } else {
                attrs.put("script_availability", "0");
                attrs.put("response_time", String.valueOf(time));
                attrs.put("RecordAvailable", "1");
                StringBuilder answers = new StringBuilder();
                boolean found = false;
                for (Record r : records) {
                    String data = r.rdataToString();
                    answers.append(answers.length() > 0 ? "," : "").append(data);
                    // This is a plain substring test on each record's data; one matching record is
                    // enough.
                    if (searchValue != null && data.indexOf(searchValue) != -1) {
                        found = true;
                    }
                }
                attrs.put("Records", answers.toString());
                // The status is written only for a non-empty value other than "-". An empty value
                // would match every record, so it is not reported.
                if (searchValue != null && searchValue.length() > 0 && !"-".equals(searchValue)) {
                    attrs.put("SearchValueStatus", found ? "Success" : "Failed");
                }
            }
        } catch (Exception e) {
            attrs.put("script_availability", "1");
            attrs.put("script_message", "am.dns.connection.error");
            attrs.put("error", String.valueOf(e.getMessage()));
        }
        // The returned HashMap does not keep the insertion order of attrs.
        result.putAll(attrs);
        return result;
    }

    /**
     * Example: Target_Address is tried first, then Target Address.
     */
    private static String get(Hashtable config, String key) {
        Object v = config.get(key);
        if (v == null) {
            v = config.get(key.replace('_', ' '));
        }
        return v == null ? null : v.toString();
    }
}
