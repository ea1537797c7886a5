/* One row of AM_DataCleanupInfo: which table the cleanup trims, by which time column and conditions, how often
 * (SCHEDULE_INTERVAL, hours) and its last state. */
package com.adventnet.appmanager.server.cleanup;

public class AMDataCleanupInfo {
    /** The shared archive tables that grow fastest: their hourly rows (DURATION=1) are kept at most 720 hours. */
    public static final String problematicTables = "'AM_MinMaxAvgData','AM_RESPONSETIME_MinMaxAvgData'";

    private String tableName;
    private String columnName;
    private String value;
    private String message;
    private int status;
    private int schedule;
    private int interval;
    private String conditions;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSchedule() {
        return schedule;
    }

    public void setSchedule(int schedule) {
        this.schedule = schedule;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }
}
