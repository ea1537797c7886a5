/*
 * Inserts JBWebAppData objects into the AM_JB_WebAppData table. init takes the table metadata and,
 * once per class, registers an INSERT with one placeholder per column. fillProperties copies a
 * property set into the object after checking for resourceName and componentName.
 * getStatementsForAdd drops componentName and type, binds the remaining properties, and returns
 * the statement wrapper. Get, delete, update and custom requests return empty Vectors.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.jb.data.JBWebAppData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 *
 * The Class to Store WebApp Data to the database
 *
 */
public class RelationalJBWebAppData extends  RelationalObject  {

	/**
	 * Class-wide guard shared by all instances; psIDForAdd is assigned only while it is false.
	 */
	static boolean initialized 		= false;
	static int psIDForAdd;
	private MetaDataInfo metaDataInfo = null;


	/**
	 * Initialise the Prepared Statement
	 * 
	 * @see com.adventnet.nms.store.relational.RelationalObject#init(com.adventnet.nms.store.relational.RelationalAPI)
	 */
	public void init(RelationalAPI relapi){
		super.init(relapi);
                metaData = RelationalUtil.getMetaData("AM_JB_WebAppData");
		// Assigned before the guard because getInsertString reads it, and so that later instances
		// have metadata too.
		metaDataInfo = RelationalUtil.getMetaData("AM_JB_WebAppData");
		if(initialized)
                    {
                      return;
                    }

		String prepareSqlStringForAdd = getInsertString();
		psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);

		initialized = true;

	}

	/**
	 * Constructs a JBWebAppData object from the passed properties
	 * 
	 * @see com.adventnet.nms.store.relational.RelationalObject#fillProperties(com.adventnet.nms.store.DBInterface, java.util.Properties)
	 */
	public boolean fillProperties(DBInterface dbObj, Properties p){
		JBWebAppData obj = (JBWebAppData)dbObj;
		// A null map or a missing key yields false, and the object is not modified.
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
	 * Creates the PreparedStatement for the INSERT which is used to insert the WebAppData
	 * 
	 * @see com.adventnet.nms.store.relational.RelationalObject#getStatementsForAdd(com.adventnet.nms.store.DBInterface)
	 */
	public Vector getStatementsForAdd(DBInterface dbObj){
		JBWebAppData obj = (JBWebAppData)dbObj;
		Vector v = new Vector();

		// Fetches the INSERT registered in init; if the wrapper holds no statement, nothing is
		// bound.
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
		if(preparedStatementForAdd != null){
		Properties p = obj.getProperties();

		// The two keys are removed so setValuesForInsert binds only the remaining properties.
		p.remove("componentName");
		p.remove("type");

                try{
			setValuesForInsert(metaDataInfo,preparedStatementForAdd,p);
                 		v.addElement(ps);
                }catch(SQLException sqle){
                		sqle.printStackTrace();
                }

		}

		return v;

	}

    /**
     * No delete or update support exists for this table; empty Vectors are returned.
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
	 * @return String
	 */
	 String getInsertString() {
		// The placeholder count comes from the metadata; three columns yield INSERT INTO <table>
		// VALUES (?,?,? ).
		int numOfCols=metaDataInfo.getColumnNames().length;
		String insertString = "INSERT INTO "+metaDataInfo.getTableName()+" VALUES (";

		for(int i=0;i < numOfCols -1;i++)
		{
			insertString += "?,";
		}

		insertString +="? )";

		return insertString;
	}

    /**
     * Does nothing with the result set; dbObj is returned to the caller as it was.
     */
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
