/*
 * A mutable bean of strings with no logic. Ids, times and counts are all stored as text, so a
 * caller must parse them before comparing values.
 */
package com.adventnet.appmanager.server.framework.comm;

/**
 * One synced table's latest value (highest id, latest time or count) on the admin server, beside
 * the managed server's value and their difference; sent between servers as JSON.
 */
public class TableTO {
    private String tableName;
    private String tableValue;
    private String timeStampInReadableFormat;
    private String columnName;
    /**
     * Starts as an empty string, so getType returns "" rather than null until a value is set.
     */
    private String type = "";
    private String probValue;
    private String probValueInReadableFormat;
    private String resourceIdWithInRange;
    private String differenceCount;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableValue() {
        return tableValue;
    }

    public void setTableValue(String tableValue) {
        this.tableValue = tableValue;
    }

    public String getTimeStampInReadableFormat() {
        return timeStampInReadableFormat;
    }

    public void setTimeStampInReadableFormat(String value) {
        this.timeStampInReadableFormat = value;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProbValue() {
        return probValue;
    }

    public void setProbValue(String probValue) {
        this.probValue = probValue;
    }

    public void setProbValueInReadableFormat(String value) {
        this.probValueInReadableFormat = value;
    }

    public String getResourceIdWithInRange() {
        return resourceIdWithInRange;
    }

    public void setResourceIdWithInRange(String value) {
        this.resourceIdWithInRange = value;
    }

    public void setDifferenceCount(String differenceCount) {
        this.differenceCount = differenceCount;
    }
}
