/*
 * Maps InstanceStatus objects to the InstanceStatus table and supplies full select, insert, update
 * and delete statements. init registers all four once per class: a select keyed on resource name,
 * component name and COLLECTIONTIME, a positional INSERT sized from metadata, an update of six
 * metric columns, and a delete. Update and delete are keyed only on resource and component names.
 * Each getStatementsFor method fetches its statement by ID, binds values from the object or the
 * argument array, and returns the wrapper in a Vector. Binding errors are logged through
 * ApplnLogManager and yield an empty Vector.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.appln.oracle.datacollection.server.model.InstanceStatus;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

public class RelationalInstanceStatus extends  RelationalObject  {

	/**
	 * Shared by every instance: the four statement IDs below are assigned only on the first init.
	 */
	private static boolean initialized 		= false;
	private static int psIDForGet;
	private static int psIDForAdd;
	private static int psIDForDelete;
	private static int psIDForUpdate;

	/**
	 * Per-instance metadata, set on each init before the guard; getInsertString and
	 * setValuesForInsert depend on it.
	 */
	private MetaDataInfo metaDataInfo = null;

	@Override
	public void init(RelationalAPI relapi){
		super.init(relapi);
                metaData = RelationalUtil.getMetaData("InstanceStatus");
		metaDataInfo = RelationalUtil.getMetaData("InstanceStatus");
		if(initialized)
		{
			return;
		}

		// Column names for the properties come from RelationalUtil.getAlias; COLLECTIONTIME is
		// written literally. The three placeholders are bound from args[0], args[1] and args[2] in
		// getStatementsForGet.
		String prepareSqlStringForGet = "select * from InstanceStatus where (( "+RelationalUtil.getAlias("resourceName")+" = ? ) and ( "+RelationalUtil.getAlias("componentName")+" = ? ) and ( COLLECTIONTIME = ? ))";
		psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);

		String prepareSqlStringForAdd = getInsertString();
		psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);

		// Parameters 1 to 6 are the metric columns and 7 to 8 the key names, matching the bind
		// order in getStatementsForUpdate.
		String prepareSqlStringForUpdate = "update InstanceStatus set "+RelationalUtil.getAlias("dbsize")+" = ?,"+RelationalUtil.getAlias("avgExecs")+" = ?,"+RelationalUtil.getAlias("avgUsers")+" = ?,"+RelationalUtil.getAlias("reads")+" = ?,"+RelationalUtil.getAlias("writes")+" = ?,"+RelationalUtil.getAlias("blockSize")+" = ? where (( "+RelationalUtil.getAlias("resourceName")+" = ? ) and ( "+RelationalUtil.getAlias("componentName")+" = ? ))";
		psIDForUpdate = relapi.getPreparedStatementID(prepareSqlStringForUpdate);

		// Keyed only on resource and component names, so this removes matching rows whatever their
		// COLLECTIONTIME.
		String prepareSqlStringForDelete = "delete from InstanceStatus where (( "+RelationalUtil.getAlias("resourceName")+" = ? ) and ( "+RelationalUtil.getAlias("componentName")+" = ? ))";
		psIDForDelete = relapi.getPreparedStatementID(prepareSqlStringForDelete);

		initialized = true;

	}


	public boolean fillProperties(DBInterface dbObj, Properties p){
		InstanceStatus obj = (InstanceStatus)dbObj;
		// Requires resourceName and componentName; when both exist they are set through their own
		// setters before the whole map is passed to setProperties.
		if((p!=null) && (p.getProperty("resourceName") != null) && (p.getProperty("componentName") != null) )
		{
			obj.setResourceName(p.getProperty("resourceName"));
			obj.setComponentName(p.getProperty("componentName"));
		obj.setProperties(p);
		}
		else
		 return false;

		return true;
	}

	public Vector getStatementsForGet(String[] args){
		Vector v = new Vector();
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGet);
		PreparedStatement preparedStatementForGet = ps.getPreparedStatement();
		if(preparedStatementForGet != null){
		try
		{
			// All three values are bound as strings, including the collection time. An args array
			// shorter than three throws ArrayIndexOutOfBoundsException, which this catch does not
			// handle.
			preparedStatementForGet.setString(1,args[0]);
			preparedStatementForGet.setString(2,args[1]);
			preparedStatementForGet.setString(3,args[2]);
			v.addElement(ps);
		}
		catch(SQLException sqle)
		{
			// On SQLException the arguments are logged with the error and the wrapper is left out,
			// so the caller gets an empty Vector.
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception setting prepared statement for InstanceStatus ")+Arrays.toString(args),sqle);
		}
		}
		return v;
	}

	public Vector getStatementsForAdd(DBInterface dbObj){
		InstanceStatus obj = (InstanceStatus)dbObj;
		Vector v = new Vector();

		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
		if(preparedStatementForAdd != null){
		Properties p = obj.getProperties();

		// Only type is removed here; componentName stays in the map passed to setValuesForInsert.
		String type = (String)p.remove("type");
                try{
                        setValuesForInsert(metaDataInfo,preparedStatementForAdd,p);
                	v.addElement(ps);
		}
		catch(SQLException sqle)
		{
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception setting preparedStatement for InstanceStatus :"),sqle);
		}

		}

		return v;

	}

	public Vector getStatementsForDelete(DBInterface dbObj){
		InstanceStatus obj = (InstanceStatus)dbObj;
		Vector v = new Vector();
		
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForDelete);
		PreparedStatement preparedStatementForDelete = ps.getPreparedStatement();
		if(preparedStatementForDelete != null){
		try
		{
			// Names come straight from the object, without the db2str call the update statement
			// applies.
			preparedStatementForDelete.setString(1,obj.getResourceName());
			preparedStatementForDelete.setString(2,obj.getComponentName());
			v.addElement(ps);
		}
		catch(SQLException sqle)
		{
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception setting preparedStatement for InstanceStatus :"),sqle);
		}

		}

		return v;
	}

    public Vector getStatementsForUpdate(DBInterface dbObj){
	InstanceStatus obj = (InstanceStatus)dbObj;
	Vector v = new Vector();

	PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForUpdate);
	PreparedStatement preparedStatementForUpdate = ps.getPreparedStatement();
	if(preparedStatementForUpdate != null){

	try
	{
		// Types follow the getters: dbsize, reads and writes are bound with setLong, and avgExecs,
		// avgUsers and blockSize with setInt.
		preparedStatementForUpdate.setLong(1,obj.getDbsize());
		preparedStatementForUpdate.setInt(2,obj.getAvgExecs());
		preparedStatementForUpdate.setInt(3,obj.getAvgUsers());
		preparedStatementForUpdate.setLong(4,obj.getReads());
		preparedStatementForUpdate.setLong(5,obj.getWrites());
		preparedStatementForUpdate.setInt(6,obj.getBlockSize());
		// The key values pass through db2str before binding as the WHERE parameters.
		preparedStatementForUpdate.setString(7,db2str(obj.getResourceName()));
		preparedStatementForUpdate.setString(8,db2str(obj.getComponentName()));
		   v.addElement(ps);
    } catch(SQLException sqle)
    {
    		ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception setting preparedStatement for InstanceStatus :"),sqle);
    }

	}

	return v;
    }

	 String getInsertString() {
		// One placeholder per metadata column; five columns give INSERT INTO <table> VALUES
		// (?,?,?,?,? ).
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
     * The result set is not read here, so dbObj keeps only what other code fills in.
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
