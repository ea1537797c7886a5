package com.calvodex.apminsight.apm.attribute;

public class APMAttrAndThresholdManager {
}
