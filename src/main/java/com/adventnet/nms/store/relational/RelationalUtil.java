package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

/** Table metadata read from the database, and the column name that stores an object property. */
public class RelationalUtil
{
    private static Hashtable metaDataCache = new Hashtable();

    /** The columns of the table, read once from the JDBC metadata; null if the table can't be read. */
    public static MetaDataInfo getMetaData(String tableName)
    {
        MetaDataInfo info = (MetaDataInfo) metaDataCache.get(tableName.toUpperCase());
        if (info != null)
        {
            return info;
        }
        try
        {
            DatabaseMetaData md = AMConnectionPool.getMetaData();
            Vector cols = new Vector();
            Vector types = new Vector();
            String[] names = {tableName, tableName.toUpperCase(), tableName.toLowerCase()};
            for (int i = 0; i < names.length && cols.isEmpty(); i++)
            {
                ResultSet rs = md.getColumns(null, null, names[i], null);
                while (rs.next())
                {
                    cols.add(rs.getString("COLUMN_NAME").toUpperCase());
                    types.add(Integer.valueOf(rs.getInt("DATA_TYPE")));
                }
                rs.close();
            }
            if (cols.isEmpty())
            {
                return null;
            }
            int[] t = new int[types.size()];
            for (int i = 0; i < t.length; i++)
            {
                t[i] = ((Integer) types.get(i)).intValue();
            }
            info = new MetaDataInfo(tableName, (String[]) cols.toArray(new String[cols.size()]), t);
            metaDataCache.put(tableName.toUpperCase(), info);
            return info;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /** The column that stores a property: the property name in upper case. */
    public static String getAlias(String property)
    {
        return property.toUpperCase();
    }
}
