package com.calvodex.appmanager.diagnostics.tools;

import java.util.HashMap;

/**
 * Decides the state of a diagnostic value: 1 (critical) once the threshold is breached for the
 * given number of consecutive polls, 5 (clear) when not breached, 0 while a breach is still
 * counting up.
 */
public class DiagnosticThresholdApplier {

    private static final DiagnosticThresholdApplier instance = new DiagnosticThresholdApplier();
    private final HashMap<String, Integer> breachCounts = new HashMap<String, Integer>();

    public static DiagnosticThresholdApplier getInstance() {
        return instance;
    }

    /** Breached when value >= threshold. */
    public int applyThreshold(String diagnosticName, double value, String thresholdType, double threshold, int consecPollsCount) {
        return count(diagnosticName, value >= threshold, consecPollsCount);
    }

    /** Breached when value compares to threshold as condition says: EQ, NE, GT, GE, LT, LE. */
    public int applyThreshold(String diagnosticName, int value, String thresholdType, double threshold, String condition, int consecPollsCount) {
        boolean breached;
        if ("NE".equalsIgnoreCase(condition)) {
            breached = value != threshold;
        } else if ("GT".equalsIgnoreCase(condition)) {
            breached = value > threshold;
        } else if ("GE".equalsIgnoreCase(condition)) {
            breached = value >= threshold;
        } else if ("LT".equalsIgnoreCase(condition)) {
            breached = value < threshold;
        } else if ("LE".equalsIgnoreCase(condition)) {
            breached = value <= threshold;
        } else {
            breached = value == threshold;
        }
        return count(diagnosticName, breached, consecPollsCount);
    }

    private synchronized int count(String name, boolean breached, int consecPollsCount) {
        if (!breached) {
            breachCounts.remove(name);
            return 5;
        }
        Integer n = breachCounts.get(name);
        n = n == null ? 1 : n + 1;
        breachCounts.put(name, n);
        return n >= Math.max(1, consecPollsCount) ? 1 : 0;
    }
}
