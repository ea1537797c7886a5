/*
 * Runs one poll of DB2 for i over JDBC: it times the connect, then copies the first row of a
 * status view into the result as column name to string value. Every outcome comes back as a map.
 * script_availability is "0" when the query and closes finish, and "1" with script_message on any
 * exception. The connection is closed in the finally block in every case.
 */
package com.calvodex.eum.as400db2.datacollection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

/** Reads DB2 for i through the jt400 JDBC driver: connect time and the system status of QSYS2.SYSTEM_STATUS_INFO. */
public class AS400DB2EUMDataCollector {

    public HashMap startDatacollection(Properties props) {
        HashMap result = new HashMap();
        // The timer starts before the driver class is loaded, so response_time covers driver
        // loading and connecting, but not the query.
        long start = System.currentTimeMillis();
        Connection con = null;
        try {
            // Loading the driver class registers it, so DriverManager can serve jdbc:as400 URLs.
            Class.forName("com.ibm.as400.access.AS400JDBCDriver");
            con = DriverManager.getConnection("jdbc:as400://" + props.getProperty("HostName"),
                    props.getProperty("username"), props.getProperty("password"));
            result.put("response_time", String.valueOf(System.currentTimeMillis() - start));
            Statement st = con.createStatement();
            ResultSet rs = st.executeQuery("SELECT * FROM QSYS2.SYSTEM_STATUS_INFO");
            // Only the first row is read; an empty view leaves just response_time and
            // availability.
            if (rs.next()) {
                ResultSetMetaData md = rs.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    // String.valueOf turns a SQL NULL into the text "null".
                    result.put(md.getColumnName(i), String.valueOf(rs.getString(i)));
                }
            }
            rs.close();
            st.close();
            // This is set only after the query and the closes succeed; an exception before this
            // point yields "1" instead.
            result.put("script_availability", "0");
        } catch (Exception e) {
            result.put("script_availability", "1");
            result.put("script_message", String.valueOf(e.getMessage()));
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception e) {
                    // already closed
                }
            }
        }
        return result;
    }
}
