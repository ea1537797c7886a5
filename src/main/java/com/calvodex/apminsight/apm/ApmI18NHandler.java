package com.calvodex.apminsight.apm;

public class ApmI18NHandler {
}
