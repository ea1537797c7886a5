/*
 * Stores and loads MySQL database tuning samples in the AM_MYSQLDBTUNING table. init registers one
 * select and one insert by their SQL text and keeps the ids in static fields. getObject and
 * getStatementsForAdd then fetch a pooled statement by id and bind its parameters. A load binds a
 * resource id and a collection time, runs the query, turns the first row into string Properties
 * and passes them to the MySqlDBTuning object's setProperties. The delete, update and custom hooks
 * return empty or no-op results, so only add and get do real work here.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.mysql.datacollection.MySqlDBTuning;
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

public class RelationalMySqlDBTuning extends RelationalCollectData
{

        /**
         * Static, so statements are registered once per class rather than once per instance, while
         * super.init still runs on every call. get and add depend on init having run first; until
         * then both ids hold the int default 0.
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
	"select * from AM_MYSQLDBTUNING  where  AM_MYSQLDBTUNING.RESOURCEID = ? and AM_MySqlDBTuning.COLLECTIONTIME = ?";
	// Only the id is kept here. Each later call fetches a statement for this id from relapi and
	// must give it back with returnPreparedStatement.
	psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);
        // The insert names no columns, so the six placeholders fill the table's columns in their
        // defined order, and getStatementsForAdd binds by position to match.
        String prepareSqlStringForAdd ="insert into AM_MYSQLDBTUNING values (  ?, ?, ?, ?, ?, ? )";
   	psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
	initialized = true;
    }

    /**
     * Returns null when no statement could be bound, when the query yields no result set, or when
     * reading the row throws. An empty result set still yields an object, filled from empty
     * Properties.
     */
    public DBInterface getObject(DBInterface inf, String[] args) throws NmsStorageException,UserTransactionException
    {
        ResultSet resultset = null;
        Properties properties = null;
        Vector vector = null;
        try
        {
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
            // This runs on every exit once a statement is bound, including the early null returns.
            // That way the pooled statement goes back to relapi and the result set is closed even
            // when reading fails.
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
        // Reached only with non-null properties. The cast in fillPropertiesForObject requires inf
        // to be a MySqlDBTuning.
        Object obj = fillPropertiesForObject(inf, properties);
        return (DBInterface)obj;
    }

    private ResultSet getResultSet(Vector vector) throws NmsStorageException, UserTransactionException
    {
        ResultSet resultset = null;
        PreparedStatementWrapper preparedstatementwrapper = (PreparedStatementWrapper)vector.elementAt(0);
        // Runs the statement bound in getStatementsForGet; element 0 is the only entry that method
        // adds.
        resultset = relapi.query(preparedstatementwrapper.getPreparedStatement());
        return resultset;
    }

    /**
     * Copies only the first row, as strings. For example, RESOURCEID 7 is stored as "7". A SQL
     * NULL reads as "0" through getLong, and as the text "null" through getString plus "". On an
     * exception null is returned.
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
                                        properties.setProperty("DBNAME",resultset.getString("DBNAME")+"");
                                        properties.setProperty("NOOFTABLES",resultset.getLong("NOOFTABLES")+"");
                                        properties.setProperty("DBSIZE",resultset.getLong("DBSIZE")+"");
                                        properties.setProperty("INDEXSIZE",resultset.getLong("INDEXSIZE")+"");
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
        // Passes the whole Properties set to the object and returns that same instance.
        MySqlDBTuning myobj = (MySqlDBTuning) obj;
        myobj.setProperties(p);
        return myobj;
    }

     public Vector getStatementsForGet(String[] args)
    {
    	Vector v = new Vector();
        // The caller owns the fetched wrapper. On success it travels in the returned vector and
        // getObject returns it to the pool; on SQLException it is returned below.
        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGet);
        PreparedStatement preparedStatementForGet = ps.getPreparedStatement();

        if (preparedStatementForGet != null)
        {
            try
            {

  	       	// With args {"7", "123456"} this binds resource id 7 and collection time 123456. A
  	       	// non-numeric value throws NumberFormatException out of this method.
  	       	preparedStatementForGet.setInt(1, Integer.parseInt(args [0]));
		preparedStatementForGet.setLong(2, Long.parseLong(args [1]));
                v.addElement(ps);

   	    }
   	    catch (SQLException sqle)
	    {
			AMLog.fatal(
                            "MySQL : Exception setting prepared statement for  RelationalMySqlDBTuning " + args[0] + "," + args[1] + ":" + sqle);
			sqle.printStackTrace();
			// The statement has already gone back to the pool, so the vector stays empty and
			// getObject returns null without touching element 0.
			relapi.returnPreparedStatement(ps);
	    }
        }
      return v;
    }

    @Override
    public Vector getStatementsForAdd(DBInterface dbObj)
    {
      Vector v = new Vector();
      MySqlDBTuning obj =(MySqlDBTuning)dbObj;
      obj.getProperties();


        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd); 
        PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
      if (preparedStatementForAdd != null){
         try 
         {
            
	    // The insert names no columns, so this binding order decides which table column each value
	    // lands in.
	    preparedStatementForAdd.setInt(1, obj.getresourceID());
	    preparedStatementForAdd.setString(2, obj.getDBName());
	    preparedStatementForAdd.setLong(3, obj.getNoOfTables());
	    preparedStatementForAdd.setLong(4, obj.getDBSize());
	    preparedStatementForAdd.setLong(5, obj.getcollectionTime());
	    preparedStatementForAdd.setLong(6, obj.getIndexSize());
            v.addElement(ps);
         }  
	     catch (SQLException sqle) 
	     {
		   // Nothing is added on failure, so the caller receives an empty vector for this object.
		   AMLog.fatal("MySQL : Exception in setting preparedStatement for  MySql DB Tuning  Data" + " :" + sqle);
                   sqle.printStackTrace();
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
        // No update statements are built, so rows are only ever inserted and read here.
        return new Vector();
    }

     /**
      * These overloads are left as no-ops; objects are filled through getObject and
      * fillPropertiesForObject instead.
      */
     public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id)
    {}

     public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt)
     {}

     public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String value)
    {}

     public Vector getCustomStatements(DBInterface dbObj, String[] args)
    {
        return new Vector();
    }

     /**
      * Returns false without reading the properties; loading goes through fillPropertiesForObject
      * instead.
      */
     public boolean fillProperties(DBInterface dbObj, java.util.Properties properties)
    {
     return false;
    }
}
