/*
 * Saves and reads MySQL memory and cache health samples, such as key buffer and query cache
 * figures, in the AM_MYSQLMEMORY table. init registers a select keyed on resource id and
 * collection time, plus an eleven-value insert, and stores their pooled-statement ids in static
 * fields shared by all instances. getObject binds the select through getStatementsForGet, queries,
 * copies the first row into string Properties and gives them to the MySqlMemoryHealth object.
 * getStatementsForAdd binds the insert from the object's getters and returns it in a vector.
 * Delete, update and custom statements are all empty.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.mysql.datacollection.MySqlMemoryHealth;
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

public class RelationalMySqlMemoryHealth extends RelationalCollectData
{
    /**
     * Guards the registration below so it happens once per class, even if init is called for
     * several instances. get and add use the ids only after init has run; before that both are 0.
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
"select * from AM_MYSQLMEMORY  where  AM_MYSQLMEMORY.RESOURCEID = ? and AM_MYSQLMEMORY.COLLECTIONTIME = ?";
	    // The statement text is the lookup key; relapi hands back an id that
	    // fetchPreparedStatement later turns into a pooled statement.
	    psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);

            // Eleven unnamed placeholders are filled in the table's column order, which
            // getStatementsForAdd follows position by position.
            String prepareSqlStringForAdd = "insert into AM_MYSQLMEMORY values (  ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
            psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
		initialized = true;
    }

    /**
     * args[0] is parsed as the int resource id and args[1] as the long collection time. The result
     * is null if binding failed, the query returned no result set, or reading the row threw;
     * otherwise inf is filled and returned.
     */
    public DBInterface getObject(DBInterface inf, String[] args) throws NmsStorageException,UserTransactionException
    {
        ResultSet resultset = null;
        Properties properties = null;
        Vector vector = null;
        try
        {
            // An empty vector means binding failed, and the statement was already returned to the
            // pool inside getStatementsForGet.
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
            // This finally block runs after every path that reached the query, including both null
            // returns above. It hands the statement back to relapi and closes the result set; a
            // failure while closing is only printed.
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
        // Properties is non-null here, but it may be empty when no row matched, so the object is
        // still returned.
        Object obj = fillPropertiesForObject(inf, properties);
        return (DBInterface)obj;
    }

    private ResultSet getResultSet(Vector vector) throws NmsStorageException, UserTransactionException
    {
        ResultSet resultset = null;
        PreparedStatementWrapper preparedstatementwrapper = (PreparedStatementWrapper)vector.elementAt(0);
        // Reads element 0, the single bound statement getStatementsForGet placed in the vector.
        resultset = relapi.query(preparedstatementwrapper.getPreparedStatement());
        return resultset;
    }

    /**
     * Takes only the first row. Every value is stored as a string, so a key read of 1500 becomes
     * "1500". SQL NULL becomes "0" via getLong. If an exception occurs, null is returned.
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
                                        properties.setProperty("KEYREADS",resultset.getLong("KEYREADS")+"");
                                        properties.setProperty("KEYREADREQUESTS",resultset.getLong("KEYREADREQUESTS")+"");
                                        // The hit rates are read with getLong, so a fractional
                                        // value stored in the column would reach the Properties
                                        // truncated to its integer part.
                                        properties.setProperty("KEYHITRATE",resultset.getLong("KEYHITRATE")+"");
                                        properties.setProperty("KEYBLOCKSUSED",resultset.getLong("KEYBLOCKSUSED")+"");
                                        properties.setProperty("KEYBUFFERUSED",resultset.getLong("KEYBUFFERUSED")+"");
                                        properties.setProperty("QCACHEHITS",resultset.getLong("QCACHEHITS")+"");
                                        properties.setProperty("QCACHEINSERTS",resultset.getLong("QCACHEINSERTS")+"");
                                        properties.setProperty("QCACHENOTCACHED",resultset.getLong("QCACHENOTCACHED")+"");
		                        properties.setProperty("QUERYCACHEHITRATE",resultset.getLong("QUERYCACHEHITRATE")+"");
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
        // inf must be a MySqlMemoryHealth, or the cast throws ClassCastException. The same
        // instance is returned after setProperties.
        MySqlMemoryHealth myobj = (MySqlMemoryHealth)obj;
        myobj.setProperties(p);
        return myobj;
    }

     public Vector getStatementsForGet(String[] args)
    {
    	Vector v = new Vector();
        // Ownership of this wrapper passes to the caller through the vector on success, and back
        // to the pool in the catch block on SQLException.
        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGet);
        PreparedStatement preparedStatementForGet = ps.getPreparedStatement();

        if (preparedStatementForGet != null)
        {
            try
            {

  	       	// For args {"12", "98765"}, parameter 1 becomes 12 and parameter 2 becomes 98765.
  	       	// Malformed text throws NumberFormatException out of this method.
  	       	preparedStatementForGet.setInt(1, Integer.parseInt(args [0]));
		preparedStatementForGet.setLong(2, Long.parseLong(args [1]));
                v.addElement(ps);

   	    }
   	    catch (SQLException sqle)
	    {
			AMLog.fatal("MySQL : Exception setting prepared statement for  RelationalMySqlMemoryHealth " + args[0] + "," + args[1] + ":" + sqle);
			sqle.printStackTrace();
			// Returning it here is why the vector must stay empty. getObject then stops early and
			// does not return the statement a second time.
			relapi.returnPreparedStatement(ps);
	    }
        }
      return v;
    }

    @Override
    public Vector getStatementsForAdd(DBInterface dbObj)
    {
      Vector v = new Vector();
      MySqlMemoryHealth obj =(MySqlMemoryHealth)dbObj;
      obj.getProperties();


        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd); 
        PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
      if (preparedStatementForAdd != null){
         try 
         {
            
	    // Parameter positions must match the table's column order, since the insert gives no
	    // column list. Resource id comes first and collection time last.
	    preparedStatementForAdd.setInt(1, obj.getresourceID());
	    preparedStatementForAdd.setLong(2, obj.getKeyReads());
	    preparedStatementForAdd.setLong(3, obj.getKeyReadRequests());
            preparedStatementForAdd.setLong(4, obj.getKeyHitrate());
            preparedStatementForAdd.setLong(5, obj.getKeyBlocksUsed());
            preparedStatementForAdd.setLong(6, obj.getKeyBufferUsed());
            preparedStatementForAdd.setLong(7, obj.getQcacheHits());
            preparedStatementForAdd.setLong(8, obj.getQcacheInserts());
            preparedStatementForAdd.setLong(9, obj.getQcacheNotCached());
            preparedStatementForAdd.setLong(10, obj.getQueryCacheHitrate());
	    preparedStatementForAdd.setLong(11, obj.getcollectionTime());
            // The wrapper is added only after all eleven parameters bind successfully.
            v.addElement(ps);
         }  
	     catch (SQLException sqle) 
	     {
		   // When a bind fails, the caller gets an empty vector for this object and the error is
		   // logged and printed.
		   AMLog.fatal("MySQL : Exception in setting preparedStatement for  MySql Memory Health" + " :" + sqle);
                   sqle.printStackTrace();
             }

       }    
      return v;    
    }

    @Override
     public Vector getStatementsForDelete(DBInterface dbObj)
    {
        // No delete statements exist for this table.
        return new Vector();
    }
    @Override
     public Vector getStatementsForUpdate(DBInterface dbObj)
    {
        // Updates are not supported either; samples are only inserted and read back by resource id
        // and time.
        return new Vector();
    }

     /**
      * These overloads are left empty because filling happens through formProperties and
      * fillPropertiesForObject.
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
      * Always returns false and ignores both arguments.
      */
     public boolean fillProperties(DBInterface dbObj, java.util.Properties properties)
    {
     return false;
    }

}
