/*
 * Maps EJBMethodDetails objects onto the AM_EJBMethodDetails table for inserts only. init
 * registers a positional INSERT whose placeholder count comes from the table metadata.
 * fillProperties copies a property set into the object, and getStatementsForAdd binds the object's
 * properties into the registered statement. The statement ID is static: the first init in the
 * class registers it, later instances reuse it, and each instance still loads its own metadata.
 * Get, delete, update and custom requests return empty Vectors, and the fillCustomProperties
 * overloads do nothing.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.jb.data.EJBMethodDetails;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * 
 * The Class to Store the EJBMethodDetails {@link <code> EJBMethodDetails</code> }
 *
 */
public class RelationalEJBMethodDetails extends  RelationalObject  {

	/**
	 * Class-wide guard: once it is true, init on any later instance skips registration and keeps
	 * the first psIDForAdd.
	 */
	static boolean initialized 		= false;
	static int psIDForAdd;

	/**
	 * Per-instance table metadata read by getInsertString and setValuesForInsert, so init must run
	 * before either is used.
	 */
	private MetaDataInfo metaDataInfo = null;

	/**
	 * Initialise the Prepared Statements
	 * 
	 * @see com.adventnet.nms.store.relational.RelationalObject#init(com.adventnet.nms.store.relational.RelationalAPI)
	 */
	public void init(RelationalAPI relapi){
		super.init(relapi);
                metaData = RelationalUtil.getMetaData("AM_EJBMethodDetails");
		metaDataInfo = RelationalUtil.getMetaData("AM_EJBMethodDetails");
		// Both metadata fields are assigned before this check, so an instance created after the
		// first still has them when registration is skipped.
		if(initialized)
                    {
                      return;
                    }

		String prepareSqlStringForAdd = getInsertString();
		psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);

		initialized = true;

	}

	/**
	 *  Constructs an EJBMethodDetails object from the passed properties
	 *  
	 * @see com.adventnet.nms.store.relational.RelationalObject#fillProperties(com.adventnet.nms.store.DBInterface, java.util.Properties)
	 */
	public boolean fillProperties(DBInterface dbObj, Properties p){
		EJBMethodDetails obj = (EJBMethodDetails)dbObj;
		// A null map, or one lacking resourceName or componentName, makes the method return false
		// without touching the object.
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
	 * Creates the PreparedStatement for the INSERT which is used to insert the EJBMethodDetails
	 * 
	 * @see com.adventnet.nms.store.relational.RelationalObject#getStatementsForAdd(com.adventnet.nms.store.DBInterface)
	 */
	public Vector getStatementsForAdd(DBInterface dbObj){
		EJBMethodDetails obj = (EJBMethodDetails)dbObj;
		Vector v = new Vector();

		// Resolves the ID stored by init; if the wrapper holds no statement, the empty Vector is
		// returned and nothing is inserted.
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
		if(preparedStatementForAdd != null){
		Properties p = obj.getProperties();

		// componentName and type are taken out of the map before binding, so setValuesForInsert
		// never sees them.
		p.remove("componentName");
		p.remove("type");

                try{
			setValuesForInsert(metaDataInfo,preparedStatementForAdd,p);
                    v.addElement(ps);
                }
                catch(SQLException sqle){
			// The wrapper is added only after binding succeeds, so on this path the caller gets an
			// empty Vector.
			sqle.printStackTrace();
                }

		}

		return v;

	}

        public Vector getStatementsForDelete(DBInterface dbObj){
        	// No delete statement is built for this table, so callers get an empty Vector.
        	Vector v = new Vector();
		return v;
        }

        public Vector getStatementsForUpdate(DBInterface dbObj){
    		Vector v = new Vector();
		return v;
        }

	/**
	 * 
	 * @return String insertstatement
	 */
	 String getInsertString() {
		// Emits one placeholder per metadata column with no column list, so values bind in
		// metadata column order; three columns give INSERT INTO <table> VALUES (?,?,? ).
		int numOfCols=metaDataInfo.getColumnNames().length;
		String insertString = "INSERT INTO "+metaDataInfo.getTableName()+" VALUES (";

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
