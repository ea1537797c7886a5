package com.calvodex.apminsight.server;

import com.calvodex.apminsight.apm.ApmI18NHandler;

/** Holds the message handler the product registers for APM insight. */
public class I18NHandlerApi {

    private static ApmI18NHandler handler = null;

    public static void init(ApmI18NHandler i18nHandler) {
        handler = i18nHandler;
    }

    public static String getString(String key, String... args) {
        return handler == null ? key : handler.getString(key, args);
    }
}
