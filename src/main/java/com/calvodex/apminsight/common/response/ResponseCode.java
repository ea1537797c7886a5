package com.calvodex.apminsight.common.response;

/** Outcomes and requested operations of the APM insight agent handling. */
public enum ResponseCode {
    LICENSE_OK,
    LICENSE_EXPIRED,
    INSTANCE_ADD_FAILED_ADMINSERVER,
    MANAGE_AGENT,
    UNMANAGE_AGENT,
    DELETE_AGENT
}
