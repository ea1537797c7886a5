package com.calvodex.apminsight.server.attributes;

public enum Attribute {
    ;
}
