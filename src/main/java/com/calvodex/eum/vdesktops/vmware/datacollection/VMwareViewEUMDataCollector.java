/*
 * Times one collection step: the executor set beforehand produces the key=value text, which is
 * returned under xmlResponse together with how many milliseconds the call took.
 */
package com.calvodex.eum.vdesktops.vmware.datacollection;

import java.util.HashMap;
import java.util.Properties;

/** Runs the configured VMware View collection step and hands its output back under xmlResponse. */
public class VMwareViewEUMDataCollector {

    private VMwareViewAbstractDC executor;

    public void setDataCollectionExecutor(VMwareViewAbstractDC executor) {
        this.executor = executor;
    }

    /**
     * Needs setDataCollectionExecutor to have been called first; exceptions from getData are not
     * caught and reach the caller.
     */
    public HashMap<String, String> startDatacollection(Properties props) {
        HashMap<String, String> result = new HashMap<String, String>();
        long start = System.currentTimeMillis();
        result.put("xmlResponse", executor.getData(props));
        result.put("response_time", String.valueOf(System.currentTimeMillis() - start));
        return result;
    }
}
