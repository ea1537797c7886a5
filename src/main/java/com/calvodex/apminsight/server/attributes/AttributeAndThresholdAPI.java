package com.calvodex.apminsight.server.attributes;

public class AttributeAndThresholdAPI {
}
