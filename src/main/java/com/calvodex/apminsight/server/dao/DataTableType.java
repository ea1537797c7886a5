package com.calvodex.apminsight.server.dao;

import com.calvodex.apminsight.framework.datamgmt.DataType;

/** The APM insight data tables; each kind of data has its table <base>_<kind>, raw ones partitioned as <base>_raw_<yyyyMMdd>. */
public enum DataTableType {
    TRACE_INFO("apm_traceinfo"),
    WT("apm_wt"),
    INS_DB("apm_ins_db"),
    INS_APDEX("apm_ins_apdex"),
    DBO("apm_dbo"),
    COMP("apm_comp");

    private final String base;

    DataTableType(String base) {
        this.base = base;
    }

    public String getTableName(DataType type) {
        return base + "_" + type.getSuffix();
    }
}
