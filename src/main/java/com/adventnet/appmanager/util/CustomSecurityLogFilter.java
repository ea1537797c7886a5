/*
 * java.util.logging filter that drops records whose logger name contains either of two package
 * prefixes and passes everything else, including a null record.
 */
package com.adventnet.appmanager.util;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

public class CustomSecurityLogFilter implements Filter{
    
    @Override
    public boolean isLoggable(LogRecord record) {
        boolean to_return = true;
        if(record != null){
            boolean reject_log_1 = (record.getLoggerName().indexOf("com.adventnet.iam")!=-1);
            boolean reject_log_2 = (record.getLoggerName().indexOf("com.zoho.security")!=-1);
            to_return = (reject_log_1 || reject_log_2) ? false : true;
        }
        return to_return;
    }
    
}
