/*
 * Writes JDBCDetails objects into the AM_JB_JDBCData table through a single positional INSERT.
 * init loads the table metadata and registers the statement once per class. fillProperties accepts
 * a property set only if it names a resource and a component. getStatementsForAdd removes two keys
 * and builds a map that holds every remaining key both as given and upper-cased, then binds that
 * map into the statement. Other statement requests return empty Vectors.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.jb.data.JDBCDetails;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * The Class to store JDBCDetails {@link <code> JDBCDetails</code> }
 *
 */
public class RelationalJBJDBCData extends  RelationalObject  {

	/**
	 * Static, so the INSERT is registered by the first init only and psIDForAdd is shared by all
	 * instances.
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
                metaData = RelationalUtil.getMetaData("AM_JB_JDBCData");
		metaDataInfo = RelationalUtil.getMetaData("AM_JB_JDBCData");
		// metaData and metaDataInfo are already set at this point, so skipping registration still
		// leaves the instance usable.
		if(initialized)
                    {
                      return;
                    }

		String prepareSqlStringForAdd = getInsertString();
		psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);

		initialized = true;
	}

	/**
	 * Constructs a JDBCDetails object from the passed properties
	 * 
	 * @see com.adventnet.nms.store.relational.RelationalObject#fillProperties(com.adventnet.nms.store.DBInterface, java.util.Properties)
	 */
	public boolean fillProperties(DBInterface dbObj, Properties p){
		JDBCDetails obj = (JDBCDetails)dbObj;
		// Returns false, leaving the object unchanged, when the map is null or lacks resourceName
		// or componentName.
		if((p!=null) && (p.getProperty("resourceName") != null) && (p.getProperty("componentName") != null) )
		{
			obj.setProperties(p);
		}
		else
		{
 		return false;
		}
		return true;
	}
	 
	public Vector getStatementsForGet(String[] args){
		Vector v = new Vector();
		return v;
	}

	/**
	 * Creates the PreparedStatement for the INSERT which is used to insert the JDBCData
	 * 
	 * @see com.adventnet.nms.store.relational.RelationalObject#getStatementsForAdd(com.adventnet.nms.store.DBInterface)
	 */
	public Vector getStatementsForAdd(DBInterface dbObj){
		JDBCDetails obj = (JDBCDetails)dbObj;
		Vector v = new Vector();

		// A wrapper holding a null statement leads to an empty Vector and no binding.
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
		if(preparedStatementForAdd != null){
		Properties p = obj.getProperties();
		p.remove("componentName");
		p.remove("type");
		
		// The map is built from keys the object already holds, after componentName and type have
		// been removed.
		Properties allcapsKeys = new Properties();
		Enumeration en = p.propertyNames();
		while(en.hasMoreElements()){
		    String key = (String)en.nextElement();
		    // Each key is copied under its upper-case form; for example "maxPool" with value "5"
		    // gives "MAXPOOL" with "5".
		    allcapsKeys.setProperty(key.toUpperCase(),p.getProperty(key));
		}
		// Adding the original entries afterwards keeps the mixed-case keys as well, so the example
		// map holds both "maxPool" and "MAXPOOL".
		allcapsKeys.putAll(p);

       	 try{
        		setValuesForInsert(metaDataInfo,preparedStatementForAdd,allcapsKeys);
        		v.addElement(ps);
         }catch( Exception sqle){
       			System.out.println("The property value is "+p);
       			sqle.printStackTrace();
        }

		}

		return v;
	}

    /**
     * This table has no delete or update statements, so both methods return empty Vectors.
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
	  * @return String for the Insert Statement
	  */
	 String getInsertString() {
		// Placeholder count equals the metadata column count; one column gives VALUES (? ).
		int numOfCols=metaDataInfo.getColumnNames().length;
		String insertString = "INSERT INTO "+metaDataInfo.getTableName()+" VALUES (";

		for(int i=0;i < numOfCols -1;i++){
			insertString += "?,";
		}

		insertString +="? )";

		return insertString;
	}

    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id){
        return;
    }


    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt){
        return;
    }


    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String name){
        return;
    }


    public Vector getCustomStatements(DBInterface dbObj, String [] args)
    {
    	return(new Vector());
    }

}
