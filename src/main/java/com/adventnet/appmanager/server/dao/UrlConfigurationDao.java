/*
 * Stores and reads URL monitor settings in the AM_URL table. A single shared instance registers
 * insert, update, select-by-id, select-all and delete SQL with the connection pool `cp` inherited
 * from BaseDao, and keeps the returned statement ids. Each CRUD method fetches its pooled
 * statement by id, binds fields of a UrlConfiguration in placeholder order, runs it and returns
 * the wrapper in a finally block. Reads go through singleQuery for exactly one row and listQuery
 * for any number of rows. searchMatching builds a prefix-LIKE query from whichever fields hold
 * non-default values.
 */
package com.adventnet.appmanager.server.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

public class UrlConfigurationDao extends BaseDao {

    /**
     * Statement ids returned by the pool when the constructor registers each SQL string. A method
     * fetches the statement by its id and must hand the wrapper back afterwards.
     */
    private int wnInsertStmt;
    private int wnUpdate;
    private int wnSelect;
    private int wnSelectAll;
    private int wndelete;

    private int wnurlid = 1;

    /**
     * The shared instance, created on first request so the statements are registered with the pool
     * only once.
     */
    private static UrlConfigurationDao dao = null;

    /**
     * Synchronized so that two threads making the first call cannot both construct an instance and
     * register the statements twice.
     */
    public static synchronized UrlConfigurationDao getUrlConfigurationDao() {
        if (dao == null) {
            dao = new UrlConfigurationDao();
        }
        return dao;
    }

    private UrlConfigurationDao() {
        // The insert has 20 placeholders in column order. The 4th (PASSWORD) and 20th
        // (CLIENTCERTPASSWORD) are wrapped by DBQueryUtil.encodetoBytes, and create binds byte
        // arrays to exactly those two positions. Adding a column means changing this list and
        // create's indexes together.
        String sql = "INSERT INTO AM_URL (URLID,URL,USERID,PASSWORD,QUERYSTRING,METHOD,AVAILABILITYSTRING,PollInterval,UNAVAILABILITYSTRING,TIMEOUT,VERIFY,HEADERS,CASESENSITIVE,REGEX,USERAGENT,PAYLOADTYPE,SSLVERSION,CLIENTCERTENABLED,CLIENTCERTNAME,CLIENTCERTPASSWORD) "
                + "VALUES (?,?,?," + DBQueryUtil.encodetoBytes("?") + ",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," +DBQueryUtil.encodetoBytes("?") +")";

        wnInsertStmt = cp.getPreparedStatementID(sql);

        // The SET list holds 19 placeholders, with both password slots again wrapped by
        // encodetoBytes, and URLID is the 20th in the WHERE clause. Because of this, save binds
        // every index one lower than create does and binds URLID last.
        String updatesql = "UPDATE AM_URL SET URL=?,USERID=?,PASSWORD=" + DBQueryUtil.encodetoBytes("?") + ",QUERYSTRING=?,METHOD=?,AVAILABILITYSTRING=?,PollInterval=?,"
                + "UNAVAILABILITYSTRING=?,TIMEOUT=?,VERIFY=?,HEADERS=?,CASESENSITIVE=?,REGEX=?,USERAGENT=?,PAYLOADTYPE=?,SSLVERSION=?,CLIENTCERTENABLED=?,CLIENTCERTNAME=?,CLIENTCERTPASSWORD=" + DBQueryUtil.encodetoBytes("?") + " WHERE " + "(URLID=?)";

        wnUpdate = cp.getPreparedStatementID(updatesql);

        String selectsql = "SELECT * FROM AM_URL WHERE " + "(URLID=? ) ";

        wnSelect = cp.getPreparedStatementID(selectsql);

        String selectallsql = "SELECT * FROM AM_URL ORDER BY URLID ASC ";

        wnSelectAll = cp.getPreparedStatementID(selectallsql);

        String deletesql = "DELETE FROM AM_URL WHERE " + "(URLID=? ) ";

        wndelete = cp.getPreparedStatementID(deletesql);

    }

    /**
     * Loads the UrlConfiguration, with URLID already set.
     */
    public void load(UrlConfiguration valueObject)
            throws com.adventnet.appmanager.server.dao.DaoException,
            java.sql.SQLException, UserTransactionException {

        PreparedStatementWrapper psw = null;
        PreparedStatement stmt = null;
        try {

            // The stored settings are copied back. A missing row raises DaoException.
            psw = cp.fetchPreparedStatement(wnSelect);
            // The wrapper from the pool owns the statement. Only the raw PreparedStatement is
            // bound and passed on.
            stmt = psw.getPreparedStatement();
            stmt.setInt(1, valueObject.getURLID());
            // singleQuery fills valueObject in place and closes the statement it is given, so
            // nothing is read from stmt after this call.
            singleQuery(stmt, valueObject);
            return;
        } finally {
			// Returning the wrapper in finally releases the pooled statement even when binding,
			// the query or the not-found check throws.
			cp.returnPreparedStatement(psw);
        }

    }

    /**
     * Inserts the UrlConfiguration, with URLID already set.
     */
    public UrlConfiguration create(UrlConfiguration valueObject)
            throws java.sql.SQLException, UserTransactionException {

        String sql = "";
        PreparedStatement stmt = null;
        PreparedStatementWrapper psw = null;
        ResultSet result = null;
        try {
            psw = cp.fetchPreparedStatement(wnInsertStmt);
            stmt = psw.getPreparedStatement();
            // The key comes from the caller, and no id is generated here, so the caller must pick
            // a URLID that is not already in the table.
            stmt.setInt(1, valueObject.getURLID());

            // Concatenating with "" turns a null field into the text "null" before decoding. For
            // example, a null URL is stored as "null", not as SQL NULL. The four decoded values
            // feed placeholders 2, 3, 7 and 9.
            String url = "" + valueObject.getURL();
            url = EnterpriseUtil.decodeString(url);
            String userid = "" + valueObject.getUSERID();
            userid = EnterpriseUtil.decodeString(userid);
            String availStr = "" + valueObject.getAVAILABILITYSTRING();
            availStr = EnterpriseUtil.decodeString(availStr);
            String unAvailStr = "" + valueObject.getUnAvailabilityString();
            unAvailStr = EnterpriseUtil.decodeString(unAvailStr);

            stmt.setString(2, url);
            stmt.setString(3, userid);
            // A null password is stored as an empty byte array. Otherwise the string's bytes are
            // taken in the platform default charset, and that charset must match whatever reads
            // the column back.
            String password = "";
            if (valueObject.getPASSWORD() != null) {
                password = valueObject.getPASSWORD();
            }
            stmt.setBytes(4, password.getBytes());
            // The query string gets the same "" + treatment but is not decoded. METHOD on the next
            // line is bound as is, so a null there reaches the driver as null.
            stmt.setString(5, "" + valueObject.getQUERYSTRING());
            stmt.setString(6, valueObject.getMETHOD());
            stmt.setString(7, availStr);
            stmt.setInt(8, valueObject.getPollInterval());
            stmt.setString(9, unAvailStr);
            stmt.setInt(10, valueObject.getTimeout());
            stmt.setBoolean(11, valueObject.getVerifyerror());
            // Null headers become an empty string. User agent, payload type, SSL version and
            // certificate name below are bound without any null handling.
            stmt.setString(12, valueObject.getCustomHeaders() == null ? "" : valueObject.getCustomHeaders());
            stmt.setBoolean(13, valueObject.isCaseSensitive());
            stmt.setBoolean(14, valueObject.isRegEx());
            stmt.setString(15 , valueObject.getUserAgent());

            stmt.setString(16, valueObject.getPayloadType());
            stmt.setString(17, valueObject.getSslVersion());
            stmt.setBoolean(18, valueObject.getClientCertEnabled());
            stmt.setString(19, valueObject.getClientCertName());

            // The variable is reused for the client certificate password, with the same
            // null-to-empty rule, bound to the 20th placeholder.
            password = "";
            if (valueObject.getClientCertPassword() != null) {
                password = valueObject.getClientCertPassword();
            }
            stmt.setBytes(20, password.getBytes());

            // An insert must touch exactly one row. Any other count is turned into an
            // SQLException, and on success the same object is returned unchanged.
            int rowcount = databaseUpdate(stmt);
            if (rowcount != 1) {
                throw new SQLException("PrimaryKey Error when updating DB!");
            }
            return valueObject;
        } finally {
			cp.returnPreparedStatement(psw);
        }

    }

    /**
     * Updates UrlConfiguration, with URLID already set.
     */
    public void save(UrlConfiguration valueObject)
            throws com.adventnet.appmanager.server.dao.DaoException,
            java.sql.SQLException, UserTransactionException {

        PreparedStatement stmt = null;
        PreparedStatementWrapper psw = null;
        try {
            psw = cp.fetchPreparedStatement(wnUpdate);
            stmt = psw.getPreparedStatement();
            // These are the same four decoded strings create builds, bound here to update
            // positions 1, 2, 6 and 8.
            String url = "" + valueObject.getURL();
            url = EnterpriseUtil.decodeString(url);
            String userid = "" + valueObject.getUSERID();
            userid = EnterpriseUtil.decodeString(userid);
            String availStr = "" + valueObject.getAVAILABILITYSTRING();
            availStr = EnterpriseUtil.decodeString(availStr);
            String unAvailStr = "" + valueObject.getUnAvailabilityString();
            unAvailStr = EnterpriseUtil.decodeString(unAvailStr);
            stmt.setString(1, url);
            stmt.setString(2, userid);
            try {
                // A null password makes getBytes throw NullPointerException. The catch then stores
                // empty bytes and logs, so save continues with an empty password rather than
                // failing. This ends the same way as create's explicit null check.
                stmt.setBytes(3, valueObject.getPASSWORD().getBytes());
            } catch (Exception e) {
                stmt.setBytes(3, "".getBytes());
                AMLog.debug("CreateUrlMonitor :Debug prints | Exception while parsing the password in UrlConfigurationDAO.save | Exception=" + e.getMessage());
                e.printStackTrace();
            }
            stmt.setString(4, "" + valueObject.getQUERYSTRING());
            stmt.setString(5, valueObject.getMETHOD());
            stmt.setString(6, availStr);
            stmt.setInt(7, valueObject.getPollInterval());
            stmt.setString(8, unAvailStr);
            stmt.setInt(9, valueObject.getTimeout());
            stmt.setBoolean(10, valueObject.getVerifyerror());
            // Null headers are stored as an empty string, as in create.
            stmt.setString(11, "" + (valueObject.getCustomHeaders() == null ? "" : valueObject.getCustomHeaders()));
            stmt.setBoolean(12, valueObject.isCaseSensitive());
            stmt.setBoolean(13, valueObject.isRegEx());
            stmt.setString(14, valueObject.getUserAgent());
            stmt.setString(15, valueObject.getPayloadType());
            stmt.setString(16, valueObject.getSslVersion());
            stmt.setBoolean(17, valueObject.getClientCertEnabled());
            stmt.setString(18, valueObject.getClientCertName());

            try {
                // The client certificate password follows the same rule as the main password: a
                // null value is saved as empty bytes after logging.
                stmt.setBytes(19, valueObject.getClientCertPassword().getBytes());
            } catch (Exception e) {
                stmt.setBytes(19, "".getBytes());
                AMLog.debug("CreateUrlMonitor :Debug prints | Exception while parsing the clientcertpassword in UrlConfigurationDAO.save | Exception=" + e.getMessage());
                e.printStackTrace();
            }
            // URLID fills the WHERE placeholder, so only the row with this key is updated.
            stmt.setInt(20, valueObject.getURLID());

            // Zero rows updated means the key does not exist and is reported as DaoException. More
            // than one row means the key is not unique and is reported as SQLException. Exactly
            // one row is success.
            int rowcount = databaseUpdate(stmt);
            if (rowcount == 0) {
                throw new DaoException(
                        "Object could not be saved! (PrimaryKey not found)");
            }
            if (rowcount > 1) {
                throw new SQLException(
                        "PrimaryKey Error when updating DB! (Many objects were affected!)");
            }
        } finally {
			cp.returnPreparedStatement(psw);
        }
    }

    /**
     * Deletes UrlConfiguration, with URLID already set.
     */
    public void delete(UrlConfiguration valueObject)
            throws com.adventnet.appmanager.server.dao.DaoException,
            java.sql.SQLException, UserTransactionException {

        PreparedStatementWrapper psw = null;

        PreparedStatement stmt = null;
        try {
            psw = cp.fetchPreparedStatement(wndelete);
            stmt = psw.getPreparedStatement();
            // Only URLID is read from the object. Every other field is ignored when deleting.
            stmt.setInt(1, valueObject.getURLID());

            // The same count check as save applies: no row gives DaoException, and several rows
            // give SQLException.
            int rowcount = databaseUpdate(stmt);
            if (rowcount == 0) {
                throw new DaoException(
                        "Object could not be deleted! (PrimaryKey not found)");
            }
            if (rowcount > 1) {
                throw new SQLException(
                        "PrimaryKey Error when updating DB! (Many objects were deleted!)");
            }
        } finally {
			cp.returnPreparedStatement(psw);
        }

    }

    /**
     * Load a list of UrlConfiguration object that matches given criteria
     */
    public List searchMatching(UrlConfiguration valueObject)
            throws java.sql.SQLException, NmsStorageException, UserTransactionException {

        // This stays true until some criterion is added. If it is still true at the end, no query
        // runs and an empty list is returned, so an object with all default values matches nothing
        // rather than every row.
        boolean first = true;
        // values bound to the LIKE placeholders, in order
        List<String> params = new Vector<>();
        StringBuffer sql = new StringBuffer(
                "SELECT * FROM AM_URL WHERE 1=1 ");
        // A URLID of 0 counts as "not set". Otherwise the id is matched as a text prefix, so 12
        // binds "12%". How the database compares an integer column with a LIKE pattern is left to
        // the database.
        if (valueObject.getURLID() != 0) {
            if (first) {
                first = false;
            }

            sql.append("AND URLID LIKE ? ");
            params.add(valueObject.getURLID() + "%");
        }
        // Each string criterion counts as set when it is non-null and matches values that start
        // with it. An empty string binds just "%", which in SQL LIKE matches any non-null value in
        // that column.
        if (valueObject.getURL() != null) {
            if (first) {
                first = false;
            }

            sql.append("AND URL LIKE ? ");
            params.add(valueObject.getURL() + "%");
        }
        if (valueObject.getUSERID() != null) {
            if (first) {
                first = false;
            }

            sql.append("AND USERID LIKE ? ");
            params.add(valueObject.getUSERID() + "%");
        }
        if (valueObject.getPASSWORD() != null) {
            if (first) {
                first = false;
            }

            sql.append("AND PASSWORD LIKE ? ");
            params.add(valueObject.getPASSWORD() + "%");
        }
        if (valueObject.getQUERYSTRING() != null) {
            if (first) {
                first = false;
            }

            sql.append("AND QUERYSTRING LIKE ? ");
            params.add(valueObject.getQUERYSTRING() + "%");
        }
        if (valueObject.getMETHOD() != null) {
            if (first) {
                first = false;
            }

            sql.append("AND METHOD LIKE ? ");
            params.add(valueObject.getMETHOD() + "%");
        }
        if (valueObject.getAVAILABILITYSTRING() != null) {
            if (first) {
                first = false;
            }

            sql.append("AND AVAILABILITYSTRING LIKE ? ");
            params.add(valueObject.getAVAILABILITYSTRING() + "%");
        }
        // A PollInterval of 0 counts as "not set", like URLID. A value of 5 binds the pattern
        // "5%".
        if (valueObject.getPollInterval() != 0) {
            if (first) {
                first = false;
            }

            sql.append("AND PollInterval LIKE ? ");
            params.add(valueObject.getPollInterval() + "%");
        }

        sql.append(" ");

        List searchResults;
        if (first) {
            searchResults = new Vector();
        } else {
            // This ad hoc SQL is prepared directly from the pool instead of through a registered
            // id, and there is no wrapper to return. listQuery closes the statement when it
            // finishes.
            PreparedStatement searchStmt = cp.getPreparedStatement(sql.toString());
            for (int i = 0; i < params.size(); i++) {
                // Placeholders are 1-based, so the i-th collected pattern goes to index i + 1.
                searchStmt.setString(i + 1, params.get(i));
            }
            searchResults = listQuery(searchStmt);
        }
        return searchResults;
    }

    // ------------ ------------ ------------ ------------  Protected
    protected void singleQuery(PreparedStatement stmt,
            UrlConfiguration valueObject)
            throws DaoException, SQLException {

        // Only the first row of the result is read, and any further rows are ignored. Both the
        // result set and the statement passed in are closed on exit, including when no row is
        // found.
        ResultSet result = null;

        try {
            result = stmt.executeQuery();
            if (!result.next()) {
                throw new DaoException("UrlConfiguration Object Not Found!");
            }
            // Every column, URLID included, overwrites the caller's fields. The stored password
            // bytes are read back as a string with getString.
            valueObject.setURLID(result.getInt("URLID"));
            valueObject.setURL(result.getString("URL"));
            valueObject.setUSERID(result.getString("USERID"));
            valueObject.setPASSWORD(result.getString("PASSWORD"));
            valueObject.setQUERYSTRING(result.getString("QUERYSTRING"));
            valueObject.setMETHOD(result.getString("METHOD"));
            valueObject.setAVAILABILITYSTRING(result.getString("AVAILABILITYSTRING"));
            valueObject.setPollInterval(result.getInt("PollInterval"));
            valueObject.setUnAvailabilityString(result.getString("UNAVAILABILITYSTRING"));
            valueObject.setTimeout(result.getInt("TIMEOUT"));
            valueObject.setVerifyerror(result.getBoolean("VERIFY"));
            valueObject.setCustomHeaders(result.getString("HEADERS"));
            valueObject.setCaseSensitive(result.getBoolean("CASESENSITIVE"));
            valueObject.setRegEx(result.getBoolean("REGEX"));
            valueObject.setUserAgent(result.getString("USERAGENT"));
            valueObject.setPayloadType(result.getString("PAYLOADTYPE"));
            valueObject.setSslVersion(result.getString("SSLVERSION"));
            valueObject.setClientCertEnabled(result.getBoolean("CLIENTCERTENABLED"));
            valueObject.setClientCertName(result.getString("CLIENTCERTNAME"));
            valueObject.setClientCertPassword(result.getString("CLIENTCERTPASSWORD"));

        } finally {
            if (result != null) {
                result.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Runs the given statement and closes it on exit, so a caller must not use the statement again
     * after this call.
     */
    protected List listQuery(PreparedStatement stmt)
            throws java.sql.SQLException {

        Vector searchResults = new Vector();
        UrlConfiguration temp = null;
        ResultSet result = null;
        try {
            result = stmt.executeQuery();
            // Each row becomes a new UrlConfiguration holding the same columns that
            // singleQuery copies. Results keep the database order, and no rows gives an empty
            // Vector.
            while (result.next()) {
                temp = new UrlConfiguration();
                temp.setURLID(result.getInt("URLID"));
                temp.setURL(result.getString("URL"));
                temp.setUSERID(result.getString("USERID"));
                temp.setPASSWORD(result.getString("PASSWORD"));
                temp.setQUERYSTRING(result.getString("QUERYSTRING"));
                temp.setMETHOD(result.getString("METHOD"));
                temp.setAVAILABILITYSTRING(result.getString("AVAILABILITYSTRING"));
                temp.setPollInterval(result.getInt("PollInterval"));
                temp.setUnAvailabilityString(result.getString("UNAVAILABILITYSTRING"));
                temp.setTimeout(result.getInt("TIMEOUT"));
                temp.setVerifyerror(result.getBoolean("VERIFY"));
                temp.setCustomHeaders(result.getString("HEADERS"));
                temp.setCaseSensitive(result.getBoolean("CASESENSITIVE"));
                temp.setRegEx(result.getBoolean("REGEX"));
                temp.setUserAgent(result.getString("USERAGENT"));
                temp.setPayloadType(result.getString("PAYLOADTYPE"));
                temp.setSslVersion(result.getString("SSLVERSION"));
                temp.setClientCertEnabled(result.getBoolean("CLIENTCERTENABLED"));
                temp.setClientCertName(result.getString("CLIENTCERTNAME"));
                temp.setClientCertPassword(result.getString("CLIENTCERTPASSWORD"));
                searchResults.add(temp);
            }
        } finally {
            // The result set is closed before its statement, and each close is guarded in case the
            // query threw before a result was assigned.
            if (result != null) {
                result.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
        return searchResults;
    }
}
