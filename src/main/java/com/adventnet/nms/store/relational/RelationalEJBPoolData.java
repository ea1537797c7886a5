/*
 * Stores EJBPoolData objects in the AM_EJBPoolData table; the only statement prepared is an
 * INSERT. init loads the table metadata and, once per class, registers an INSERT with one
 * placeholder per column. fillProperties checks for the two key properties before handing the
 * whole set to the object. getStatementsForAdd strips two keys and binds the rest into that shared
 * statement. Get, delete, update and custom calls yield empty Vectors, and the
 * fillCustomProperties variants leave their arguments untouched.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.wlogic.data.EJBPoolData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * 
 * The Class to store EJBPoolData to the database
 *
 */
public class RelationalEJBPoolData extends  RelationalObject {

	/**
	 * Shared by all instances: after the first successful init, psIDForAdd is never reassigned.
	 */
	static boolean initialized 		= false;
	/**
	 * ID of the INSERT registered with RelationalAPI; getStatementsForAdd looks the statement up
	 * by this value.
	 */
	static int psIDForAdd;

	private MetaDataInfo metaDataInfo = null;

	/**
	 * Initiate the Prepared Statements
	 * 
	 * @see com.adventnet.nms.store.relational.RelationalObject#init(com.adventnet.nms.store.relational.RelationalAPI)
	 */
	public void init(RelationalAPI relapi){
		super.init(relapi);
                metaData = RelationalUtil.getMetaData("AM_EJBPoolData");
		// Set on every call, ahead of the initialized check, because getInsertString below
		// dereferences metaDataInfo.
		metaDataInfo = RelationalUtil.getMetaData("AM_EJBPoolData");
		if(initialized)
                    {
                      return;
                    }

		String prepareSqlStringForAdd = getInsertString();
		psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);

		initialized = true;

	}

    /**
     * 	Constructs an EJBPoolData object from the passed properties
     * 
     * @see com.adventnet.nms.store.relational.RelationalObject#fillProperties(com.adventnet.nms.store.DBInterface, java.util.Properties)
     */
	public boolean fillProperties(DBInterface dbObj, Properties p){
		EJBPoolData obj = (EJBPoolData)dbObj;
		// Both resourceName and componentName must be present; otherwise false is returned and
		// setProperties is not called.
		if((p!=null) && (p.getProperty("resourceName") != null) && (p.getProperty("componentName") != null) )
		{
			obj.setProperties(p);
		}
		else
		 return false;

		return true;
	}
	 
	public Vector getStatementsForGet(String[] args){
		Vector v = new Vector();
		return v;
	}
	/**
	 * Creates the PreparedStatement for the INSERT which is used to insert the EJBPoolData
	 * 
	 * @see com.adventnet.nms.store.relational.RelationalObject#getStatementsForAdd(com.adventnet.nms.store.DBInterface)
	 */
	public Vector getStatementsForAdd(DBInterface dbObj){
			EJBPoolData obj = (EJBPoolData)dbObj;
			Vector v = new Vector();

		// A wrapper whose statement is null leads straight to an empty result.
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
		if(preparedStatementForAdd != null){
		Properties p = obj.getProperties();

		// Only componentName and type are removed; every other key stays in the map passed to
		// setValuesForInsert.
		p.remove("componentName");
		p.remove("type");

                  try{
			setValuesForInsert(metaDataInfo,preparedStatementForAdd,p);
                 v.addElement(ps);
                }
                catch(SQLException sqle){
	              // On SQLException the error is printed and ps is not added, leaving the returned
	              // Vector empty.
	              System.err.println("Exception setting preparedStatement for WLSJDBCData :"+sqle);
	              sqle.printStackTrace();
                }

		}

		return v;

	}

    /**
     * Delete and update produce no statements for this table, so callers get empty Vectors.
     */
    public Vector getStatementsForDelete(DBInterface dbObj){
	Vector v = new Vector();
	return v;
    }

    public Vector getStatementsForUpdate(DBInterface dbObj){
	Vector v = new Vector();
	return v;
    }

	/**
	 * 
	 * @return insert statement
	 */
	 String getInsertString() {
		// The column count sets the number of placeholders.
		int numOfCols=metaDataInfo.getColumnNames().length;
		String insertString = "INSERT INTO "+metaDataInfo.getTableName()+" VALUES (";

		// The loop adds numOfCols - 1 copies of "?," and the last placeholder follows it; with
		// four columns the text ends in VALUES (?,?,?,? ).
		for(int i=0;i < numOfCols -1;i++)
		{
			insertString += "?,";
		}

		insertString +="? )";

		return insertString;
	}

	/**
	 * 
	 * @see com.adventnet.nms.store.relational.RelationalObject#fillCustomProperties(com.adventnet.nms.store.DBInterface, java.sql.ResultSet, int)
	 */
    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id)
    {
        // Leaves dbObj unchanged; no extra fields are read from the result set.
        return;
    }


    /**
     * 
     * @see com.adventnet.nms.store.relational.RelationalObject#fillCustomProperties(com.adventnet.nms.store.DBInterface, java.sql.ResultSet, java.sql.PreparedStatement)
     */
    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt)
    {
        return;
    }

    /**
     * 
     * @see com.adventnet.nms.store.relational.RelationalObject#fillCustomProperties(com.adventnet.nms.store.DBInterface, java.sql.ResultSet, java.lang.String)
     */
    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String name)
    {
        return;
    }


    /**
     * 
     * @see com.adventnet.nms.store.relational.RelationalObject#getCustomStatements(com.adventnet.nms.store.DBInterface, java.lang.String[])
     */
    public Vector getCustomStatements(DBInterface dbObj, String [] args)
    {
    	// A fresh empty Vector, so there are no custom statements for this table.
    	return(new Vector());
    }
}
