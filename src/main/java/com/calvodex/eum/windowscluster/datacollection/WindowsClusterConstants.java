/*
 * Shared string constants of the Windows cluster monitor: the resource type, the authentication
 * result values, error texts, and the event-log column names.
 */
package com.calvodex.eum.windowscluster.datacollection;

/** Names and values shared by the Windows cluster monitor. */
public class WindowsClusterConstants {

    public static final String resource_type = "MSCluster";
    public static final String auth_passed = "passed";
    public static final String auth_failed = "failed";
    public static final String rpc_errorMsg = "The RPC server is unavailable";
    public static final String auth_errorMsg = "Access is denied";
    public static final String get_nodes = "nodes";
    public static final String nodeName = "Name";
    public static final String eventlog_yes = "yes";
    public static final String discoverNodes_yes = "yes";
    /**
     * Six column names of an event-log row, kept in this order.
     */
    public static final String[] eventLogColumnNames = {"LogFile", "EventCode", "SourceName", "Type", "TimeGenerated", "Message"};
}
