/*
 * Persists and retrieves MySQL server performance samples in the AM_MYSQLPERFORMANCE table:
 * request, byte and connection figures, replication lag and replication status. init registers a
 * select by resource id and collection time, and an insert with an explicit column list, keeping
 * both ids in static fields. getObject binds and runs the select, maps the first row to string
 * Properties and passes them to the MySqlServerPerformance object's setProperties.
 * getStatementsForAdd binds one insert from the object's getters. The delete, update and custom
 * hooks produce nothing.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.mysql.datacollection.MySqlServerPerformance;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalMySqlServerPerformance extends RelationalCollectData
{
        /**
         * Shared by every instance so the two statements are registered once. Calls to getObject
         * or getStatementsForAdd before init would use the default id 0.
         */
        static boolean initialized = false; 
	static int psIDForGet;
	static int psIDForAdd;
		
    @Override
    public void init(RelationalAPI relapi)
    {
        super.init(relapi);
	if(initialized)
            return;
            
        String prepareSqlStringForGet =
	"select * from AM_MYSQLPERFORMANCE  where  AM_MYSQLPERFORMANCE.RESOURCEID = ? and AM_MYSQLPERFORMANCE.COLLECTIONTIME = ?";
	// The id, not the statement, is kept; each use fetches a statement from relapi's pool and must
	// return it.
	psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);
        // Unlike a positional insert, this names its eleven columns, so the bind order in
        // getStatementsForAdd only has to follow this list, not the table layout.
        String prepareSqlStringForAdd ="insert into AM_MYSQLPERFORMANCE (RESOURCEID,CONNECTIONTIME,REQUESTRATE,TOTALREQUESTS,BYTESRECEIVEDRATE,TOTALBYTESRECEIVED,BYTESSENDRATE,TOTALBYTESSEND,SECONDS_BEHIND_MASTER,REPLICATION_STATUS,COLLECTIONTIME) values ( ?,?,?,?,?,?,?,?,?,?,? )";
   	psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
	initialized = true;
    }

    /**
     * Expects args[0] as the resource id and args[1] as the collection time, both numeric text. It
     * gives null when no statement was bound, no result set came back or reading failed, and a
     * filled inf otherwise, even from an empty row set.
     */
    public DBInterface getObject(DBInterface inf, String[] args) throws NmsStorageException,UserTransactionException
    {
        ResultSet resultset = null;
        Properties properties = null;
        Vector vector = null;
        try
        {
            // If binding failed, the statement is already back in the pool and the empty vector
            // makes this method return null.
            vector = getStatementsForGet(args);
            if(vector.isEmpty())
                return null;
        }
        catch(TransactionException transactionexception)
        {
            throw new UserTransactionException(transactionexception.getMessage(), transactionexception);
        }
        try
        {
            resultset = getResultSet(vector);
            if(resultset == null)
            {
                return null;
            }
            properties = formProperties(resultset);
            if(properties == null)
                return null;
        }
        finally
        {
            // The finally block covers the query, both early returns and any exception from
            // getResultSet, so the statement is always given back and the result set is closed
            // once a statement is bound.
            PreparedStatementWrapper preparedstatementwrapper = (PreparedStatementWrapper)vector.elementAt(0);
            relapi.returnPreparedStatement(preparedstatementwrapper);
            try
            {
                if(resultset != null)
                    resultset.close();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        // inf must be a MySqlServerPerformance for the cast in fillPropertiesForObject to succeed.
        Object obj = fillPropertiesForObject(inf, properties);
        return (DBInterface)obj;
    }

    private ResultSet getResultSet(Vector vector) throws NmsStorageException, UserTransactionException
    {
        ResultSet resultset = null;
        PreparedStatementWrapper preparedstatementwrapper = (PreparedStatementWrapper)vector.elementAt(0);
        // Queries with the single statement stored at index 0 by getStatementsForGet.
        resultset = relapi.query(preparedstatementwrapper.getPreparedStatement());
        return resultset;
    }

    /**
     * Reads only the first row into string properties. For example, TOTALREQUESTS 42 becomes "42".
     * A NULL REPLICATION_STATUS becomes the text "null", and NULL numeric columns become "0". On
     * an exception null is returned.
     */
    private Properties formProperties(ResultSet resultset){
        Properties properties = new Properties();
        boolean flag = false;
        try{
            // only the first row is taken, the rest are skipped
            for(; resultset.next(); ){
			
                if(!flag)
                {

                                        properties.setProperty("resourceID", resultset.getInt("RESOURCEID")+"");
                                        properties.setProperty("CONNECTIONTIME", resultset.getLong("CONNECTIONTIME")+"");
                                        properties.setProperty("REQUESTRATE",resultset.getLong("REQUESTRATE")+"");
                                        properties.setProperty("TOTALREQUESTS",resultset.getLong("TOTALREQUESTS")+"");
                                        properties.setProperty("BYTESRECEIVEDRATE",resultset.getLong("BYTESRECEIVEDRATE")+"");
                                        properties.setProperty("TOTALBYTESRECEIVED",resultset.getLong("TOTALBYTESRECEIVED")+"");
                                        properties.setProperty("BYTESSENDRATE",resultset.getLong("BYTESSENDRATE")+"");
                                        properties.setProperty("TOTALBYTESSEND",resultset.getLong("TOTALBYTESSEND")+"");
                                        properties.setProperty("SECONDS_BEHIND_MASTER",resultset.getLong("SECONDS_BEHIND_MASTER")+"");
                                        // REPLICATION_STATUS is the only text column read here;
                                        // the other columns go through getLong or getInt and
                                        // become decimal strings.
                                        properties.setProperty("REPLICATION_STATUS",resultset.getString("REPLICATION_STATUS")+"");
                                        properties.setProperty("collectionTime",resultset.getLong("COLLECTIONTIME")+"");
				flag = true;
			}
		}
	}
		catch(Exception exp)
		{
			exp.printStackTrace();
			return null;
		}
		return properties;

	}

     public Object fillPropertiesForObject(DBInterface obj,Properties p)
    {
        // The object receives the Properties in one call and is returned as the same reference.
        MySqlServerPerformance myobj = (MySqlServerPerformance)obj;
        myobj.setProperties(p);
        return myobj;
    }

     public Vector getStatementsForGet(String[] args)
    {
    	Vector v = new Vector();
        // On success the wrapper goes to the caller inside the vector; on SQLException it is
        // handed back to relapi below.
        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGet);
        PreparedStatement preparedStatementForGet = ps.getPreparedStatement();

        if (preparedStatementForGet != null)
        {
            try
            {

  	       	// For example, args {"3", "5000"} binds resource id 3 and collection time 5000. Text
  	       	// that is not a number throws NumberFormatException to the caller.
  	       	preparedStatementForGet.setInt(1, Integer.parseInt(args [0]));
		preparedStatementForGet.setLong(2, Long.parseLong(args [1]));
                v.addElement(ps);

   	    }
   	    catch (SQLException sqle)
	    {
			AMLog.fatal("MySQL : Exception setting prepared statement for  RelationalMySqlServerPerformance " + args[0] + "," + args[1] + ":" + sqle);
			sqle.printStackTrace();
			// The vector is left empty so getObject stops early and does not return this statement
			// again.
			relapi.returnPreparedStatement(ps);
	    }
        }
      return v;
    }

    @Override
    public Vector getStatementsForAdd(DBInterface dbObj)
    {
      Vector v = new Vector();
      MySqlServerPerformance obj =(MySqlServerPerformance)dbObj;
      obj.getProperties();


        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
        PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
      if (preparedStatementForAdd != null){
         try
         {

	    // Positions follow the insert's column list: 9 is SECONDS_BEHIND_MASTER, filled from
	    // getTimeBehindMaster, and 10 is the replication status text.
	    preparedStatementForAdd.setInt(1, obj.getresourceID());
	    preparedStatementForAdd.setLong(2, obj.getConnectionTime());
	    preparedStatementForAdd.setLong(3, obj.getRequestRate());
            preparedStatementForAdd.setLong(4, obj.getTotalRequests());
            preparedStatementForAdd.setLong(5, obj.getBytesReceivedRate());
            preparedStatementForAdd.setLong(6, obj.getTotalBytesReceived());
            preparedStatementForAdd.setLong(7, obj.getBytesSendRate());
            preparedStatementForAdd.setLong(8, obj.getTotalBytesSend());
	    preparedStatementForAdd.setLong(9, obj.getTimeBehindMaster());
	    preparedStatementForAdd.setString(10, obj.getReplicationStatus());
	    preparedStatementForAdd.setLong(11, obj.getcollectionTime());
            // The statement is added only when every parameter was bound.
            v.addElement(ps);
         }
	     catch (SQLException sqle)
	     {
		   // Here the error is only logged, not printed. The caller gets an empty vector, so no
		   // insert is produced for this object.
		   AMLog.fatal("MySQL : Exception in setting preparedStatement for  MySqlServer Performance Data" + " :" + sqle);
             }

       }
      return v;
    }

    @Override
     public Vector getStatementsForDelete(DBInterface dbObj)
    {
        // No delete statements are built for this table.
        return new Vector();
    }
    @Override
     public Vector getStatementsForUpdate(DBInterface dbObj)
    {
        // No update statements are built either, so stored rows are not changed through this
        // class.
        return new Vector();
    }

     /**
      * These fillCustomProperties overloads do nothing; rows are mapped only through
      * formProperties.
      */
     public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id)
    {}

     public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt)
     {}

     public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String value)
    {}

     /**
      * There are no extra statements; an empty vector is returned for any object and args.
      */
     public Vector getCustomStatements(DBInterface dbObj, String[] args)
    {
        return new Vector();
    }

     /**
      * Returns false and leaves the object untouched; filling goes through
      * fillPropertiesForObject.
      */
     public boolean fillProperties(DBInterface dbObj, java.util.Properties properties)
    {
     return false;
    }

}
