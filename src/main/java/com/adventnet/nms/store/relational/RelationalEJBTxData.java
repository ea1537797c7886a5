/*
 * Persists EJBTxData objects by inserting rows into AM_EJBTxData. init fetches the table metadata
 * and, for the first instance only, builds and registers a positional INSERT sized to that
 * metadata. fillProperties validates and copies a property set into the object.
 * getStatementsForAdd binds the object's remaining properties into the shared statement and
 * returns it wrapped in a Vector. The get, delete, update and custom paths return empty Vectors.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.wlogic.data.EJBTxData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 *
 * The Class to store EJBTxData to the database
 *
 */
public class RelationalEJBTxData extends  RelationalObject  {

	/**
	 * Static flag shared across instances; it makes INSERT registration happen once per class.
	 */
	static boolean initialized 		= false;
	static int psIDForAdd;

	private MetaDataInfo metaDataInfo = null;

	/**
	 * Initiate the Prepared Statements
	 *
	 * @see com.adventnet.nms.store.relational.RelationalObject#init(com.adventnet.nms.store.relational.RelationalAPI)
	 */
	public void init(RelationalAPI relapi){
		super.init(relapi);
                metaData = RelationalUtil.getMetaData("AM_EJBTxData");
		// Must be assigned before getInsertString runs, since that method reads the column names
		// and table name from it.
		metaDataInfo = RelationalUtil.getMetaData("AM_EJBTxData");
		// Later instances return here with metadata set but reuse the static psIDForAdd.
		if(initialized)
                    {
                      return;
                    }

		String prepareSqlStringForAdd = getInsertString();
		psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);

		initialized = true;

	}

        /**
         *  Constructs an EJBTxData object from the passed properties
         *
         * @see com.adventnet.nms.store.relational.RelationalObject#fillProperties(com.adventnet.nms.store.DBInterface, java.util.Properties)
         */
	public boolean fillProperties(DBInterface dbObj, Properties p){
		EJBTxData obj = (EJBTxData)dbObj;

		// Returns false for a null map or a missing resourceName or componentName; the object is
		// modified only on success.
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
         * Creates the PreparedStatement for the INSERT which is used to insert the EJBTxData
         *
         * @see com.adventnet.nms.store.relational.RelationalObject#getStatementsForAdd(com.adventnet.nms.store.DBInterface)
         */
	public Vector getStatementsForAdd(DBInterface dbObj){
			EJBTxData obj = (EJBTxData)dbObj;
			Vector v = new Vector();
	
		// Looks up the statement registered in init; a null statement results in an empty Vector.
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
		if(preparedStatementForAdd != null){
		Properties p = obj.getProperties();	

		// componentName and type are removed so that setValuesForInsert binds only the remaining
		// keys.
		p.remove("componentName");
		p.remove("type");

	
                try
		 {
			setValuesForInsert(metaDataInfo,preparedStatementForAdd,p);

                		v.addElement(ps);
                } catch(SQLException sqle)
                {
                		// The failure is printed and no wrapper is added, so the caller receives
                		// an empty Vector.
                		System.err.println("Exception setting preparedStatement for EJBTxCData :"+sqle);
                		sqle.printStackTrace();
                	}

		}

		return v;

	}

    /**
     * No delete or update statements exist for this table; both return empty Vectors.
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
     * @return String for Insert Statement
     */
	 String getInsertString() {
		// The placeholder count equals the metadata column count, and no column names are listed,
		// so bind order follows the metadata.
		int numOfCols=metaDataInfo.getColumnNames().length;
		String insertString = "INSERT INTO "+metaDataInfo.getTableName()+" VALUES (";

		// Writes numOfCols - 1 copies of "?," before the final "? )"; two columns give VALUES (?,?
		// ).
		for(int i=0;i < numOfCols -1;i++)
		{
			insertString += "?,";
		}

		insertString +="? )";

		return insertString;
	}

    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id)
    {
        return;
    }


    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt)
    {
        return;
    }


    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String name)
    {
        return;
    }


    public Vector getCustomStatements(DBInterface dbObj, String [] args)
    {
    	return(new Vector());
    }
}
