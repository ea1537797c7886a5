package com.calvodex.apminsight.server;

public interface DataConstants {
}
