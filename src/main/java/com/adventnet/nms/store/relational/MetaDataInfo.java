package com.adventnet.nms.store.relational;

/** The columns of one table, in their order in the table. */
public class MetaDataInfo
{
    private final String tableName;
    private final String[] columnNames;
    private final int[] columnTypes;

    /** columnTypes holds the java.sql.Types of the columns. */
    public MetaDataInfo(String tableName, String[] columnNames, int[] columnTypes)
    {
        this.tableName = tableName;
        this.columnNames = columnNames;
        this.columnTypes = columnTypes;
    }

    public String getTableName()
    {
        return tableName;
    }

    public String[] getColumnNames()
    {
        return columnNames;
    }

    public int[] getColumnTypes()
    {
        return columnTypes;
    }
}
