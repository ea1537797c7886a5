/*
 * Rolls up arrays of long samples into average, sum, maximum and minimum, each returning 0 for an
 * empty array.
 */
package com.calvodex.appmanager.vservers.util;

/** Roll-ups of performance samples. */
public class MathUtil {

    public static long average(long[] values) {
        // Integer division truncates, so {1, 2} averages to 1; the sum wraps on long overflow.
        return values.length == 0 ? 0 : sum(values) / values.length;
    }

    public static long sum(long[] values) {
        long s = 0;
        for (long v : values) {
            s += v;
        }
        return s;
    }

    public static long max(long[] values) {
        long m = Long.MIN_VALUE;
        for (long v : values) {
            m = Math.max(m, v);
        }
        // The empty check keeps the Long.MIN_VALUE seed from being returned when there are no
        // samples.
        return values.length == 0 ? 0 : m;
    }

    public static long min(long[] values) {
        long m = Long.MAX_VALUE;
        for (long v : values) {
            m = Math.min(m, v);
        }
        return values.length == 0 ? 0 : m;
    }
}
