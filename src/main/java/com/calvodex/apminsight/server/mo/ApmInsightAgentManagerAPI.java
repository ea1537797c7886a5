package com.calvodex.apminsight.server.mo;

/** Holds the agent/monitor manager the product registers. */
public class ApmInsightAgentManagerAPI {

    private static BasicAPMInsightMOManager manager = null;

    public static void init(BasicAPMInsightMOManager moManager) {
        manager = moManager;
    }
}
