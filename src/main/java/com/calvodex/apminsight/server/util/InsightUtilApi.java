/*
 * Static front for the product's InsightUtil and licence handler, both set by init. Most methods
 * forward directly to the InsightUtil. getAllApplicationIds is the exception: it reads the
 * application ids through APMInsightDBUtil instead.
 */
package com.calvodex.apminsight.server.util;

import java.util.ArrayList;
import java.util.List;

import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.license.APMInsightLicenseHandler;

/** Holds the product's InsightUtil and licence handler and hands calls on to them. */
public class InsightUtilApi {

    private static InsightUtil util = null;
    private static APMInsightLicenseHandler licenseHandler = null;

    /**
     * Must run before any forwarding method, otherwise util is null and those calls throw
     * NullPointerException.
     */
    public static void init(InsightUtil insightUtil, APMInsightLicenseHandler handler) {
        util = insightUtil;
        licenseHandler = handler;
    }

    public static APMInsightLicenseHandler getLicenseHandler() {
        return licenseHandler;
    }

    /**
     * Returns a new list of the ids in query order; it is empty when the read fails, since
     * APMInsightDBUtil swallows errors.
     */
    public static List<Long> getAllApplicationIds() {
        return new ArrayList<Long>(APMInsightDBUtil.getAllApplicationInfo().keySet());
    }

    public static void schedulePartitionTablesSwapperTask() {
        util.schedulePartitionTablesSwapperTask();
    }

    public static void scheduleUserPartitionTablesSwapperTask() {
        util.scheduleUserPartitionTablesSwapperTask();
    }

    public static int getRawDataRetentionPeriod() {
        return util.getRawDataRetentionPeriod();
    }

    /**
     * The primitive ids are boxed to Long for the interface call.
     */
    public static void insertParentChildMapper(long parentId, long childId) {
        util.insertParentChildMapper(parentId, childId);
    }
}
