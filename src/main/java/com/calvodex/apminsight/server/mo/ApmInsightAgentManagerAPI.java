package com.calvodex.apminsight.server.mo;

public class ApmInsightAgentManagerAPI {
}
