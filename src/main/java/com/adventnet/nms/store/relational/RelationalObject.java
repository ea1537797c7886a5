package com.adventnet.nms.store.relational;

import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Stores the objects of one kind in the relational database: each subclass prepares its
 * statements in init and binds an object's values into them.
 */
public abstract class RelationalObject
{
    protected RelationalAPI relapi;
    protected MetaDataInfo metaData;

    public void init(RelationalAPI relapi)
    {
        this.relapi = relapi;
    }

    public abstract boolean fillProperties(DBInterface dbObj, Properties p);

    public abstract Vector getStatementsForGet(String[] args);

    public abstract Vector getStatementsForAdd(DBInterface dbObj);

    public abstract Vector getStatementsForDelete(DBInterface dbObj);

    public abstract Vector getStatementsForUpdate(DBInterface dbObj);

    public abstract void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id);

    public abstract void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt);

    public abstract void fillCustomProperties(DBInterface dbObj, ResultSet rs, String value);

    public abstract Vector getCustomStatements(DBInterface dbObj, String[] args);

    /**
     * Binds the properties into an "INSERT INTO table VALUES (?,...)" statement, one parameter per
     * column in the table's order; the property that fills a column is the one whose name is the
     * column's name ignoring case. A missing property binds SQL NULL.
     */
    protected void setValuesForInsert(MetaDataInfo info, PreparedStatement ps, Properties p) throws SQLException
    {
        Properties byColumn = new Properties();
        for (Enumeration e = p.propertyNames(); e.hasMoreElements();)
        {
            String key = (String) e.nextElement();
            byColumn.setProperty(RelationalUtil.getAlias(key), p.getProperty(key));
        }
        String[] cols = info.getColumnNames();
        int[] types = info.getColumnTypes();
        for (int i = 0; i < cols.length; i++)
        {
            String value = byColumn.getProperty(cols[i]);
            int type = types == null ? Types.VARCHAR : types[i];
            if (value == null || (value.trim().length() == 0 && type != Types.VARCHAR && type != Types.CHAR && type != Types.LONGVARCHAR))
            {
                ps.setNull(i + 1, type);
            }
            else if (type == Types.INTEGER || type == Types.SMALLINT || type == Types.TINYINT || type == Types.BIGINT)
            {
                ps.setLong(i + 1, Long.parseLong(value.trim()));
            }
            else if (type == Types.DOUBLE || type == Types.FLOAT || type == Types.REAL || type == Types.DECIMAL || type == Types.NUMERIC)
            {
                ps.setDouble(i + 1, Double.parseDouble(value.trim()));
            }
            else
            {
                ps.setString(i + 1, value);
            }
        }
    }

    /** A text value as it is stored: null is stored as the empty text. */
    protected String db2str(String value)
    {
        return value == null ? "" : value;
    }
}
