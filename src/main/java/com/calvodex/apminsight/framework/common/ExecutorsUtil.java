package com.calvodex.apminsight.framework.common;

public class ExecutorsUtil {
}
