package com.calvodex.apminsight.common.logging;

public class LoggingConfig {
}
