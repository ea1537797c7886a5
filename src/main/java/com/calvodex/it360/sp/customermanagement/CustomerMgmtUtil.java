package com.calvodex.it360.sp.customermanagement;

import java.util.Arrays;
import java.util.List;

import com.adventnet.appmanager.util.FormatUtil;

/** The operations of the customer management API and the texts of its result codes. */
public class CustomerMgmtUtil {

    private static final List<String> OPERATIONS = Arrays.asList("AddCustomer", "AddSite", "AssociateMonitor", "GetSiteInfo");

    public static boolean isValidContextOperation(String operation) {
        return OPERATIONS.contains(operation);
    }

    /** The localized text of a result or error code (key it360.sp.customermanagement.<code>). */
    public static String getMessage(int code) {
        return FormatUtil.getString("it360.sp.customermanagement." + code);
    }
}
