/* Data access for AM_ManagedObject: creates a monitored resource under the next free RESOURCEID (above the
 * distribution marker row of this server) and hands the id back in the object. */
package com.adventnet.appmanager.server.dao;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

public class AMManagedObjectDao extends BaseDao {
    private static AMManagedObjectDao dao = null;

    public static synchronized AMManagedObjectDao getAMManagedObjectDao() {
        if (dao == null) {
            dao = new AMManagedObjectDao();
        }
        return dao;
    }

    private AMManagedObjectDao() {
    }

    /** Inserts the resource, created now, with actions enabled and data collection not yet started, then sets its RESOURCEID. */
    public synchronized AMManagedObject create(AMManagedObject valueObject)
            throws SQLException, NmsStorageException, UserTransactionException {
        int id = DBQueryUtil.getIncrementedID("RESOURCEID", "AM_ManagedObject");
        PreparedStatement stmt = AMConnectionPool.getPreparedStatement(
                "insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME,DESCRIPTION,DCSTARTED,ACTIONSTATUS,CREATIONTIME) values (?,?,?,?,?,0,1,?)");
        try {
            stmt.setInt(1, id);
            stmt.setString(2, valueObject.getRESOURCENAME());
            stmt.setString(3, valueObject.getType());
            stmt.setString(4, valueObject.getDISPLAYNAME());
            stmt.setString(5, valueObject.getDESCRIPTION());
            stmt.setLong(6, System.currentTimeMillis());
            if (databaseUpdate(stmt) != 1) {
                throw new SQLException("AM_ManagedObject row for " + valueObject.getRESOURCENAME() + " was not inserted");
            }
        } finally {
            stmt.close();
        }
        valueObject.setRESOURCEID(id);
        return valueObject;
    }
}
