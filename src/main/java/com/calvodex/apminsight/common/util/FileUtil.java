package com.calvodex.apminsight.common.util;

public class FileUtil {
}
