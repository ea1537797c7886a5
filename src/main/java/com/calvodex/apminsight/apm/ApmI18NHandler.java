package com.calvodex.apminsight.apm;

import com.adventnet.appmanager.util.FormatUtil;

/** APM insight messages through the product's own message files. */
public class ApmI18NHandler {

    public String getString(String key, String... args) {
        return args == null || args.length == 0 ? FormatUtil.getString(key) : FormatUtil.getString(key, args);
    }
}
