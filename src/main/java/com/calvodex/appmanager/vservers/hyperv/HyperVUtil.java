/*
 * Supports Hyper-V monitoring with database lookups, rate calculation, WMI command execution and
 * reconciliation of a host's virtual machines against stored records. For rates,
 * getPreviousTabularNumericValue, givePreviousValues or getPreviousValueProps produce a Properties
 * with "value" and "collectiontime", and calculatePerformattedValues turns that and a new raw
 * counter into a per-second rate. returnHash runs one WMI command against a host and turns its
 * tabular output into numbered Properties rows. handleVMMigration compares the VM uuids reported
 * by a host with stored children, moves VMs found under another Hyper-V server to this host
 * through updateParent, and then lets handleMissingVM count misses in the static
 * HyperVHostDataCollector.missingVMsHash. Many methods catch and print exceptions and return
 * defaults such as -1, 0 or an empty Properties instead of throwing.
 */
package com.calvodex.appmanager.vservers.hyperv;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds no fields, so instance methods can be called on a fresh instance each time, as
 * executeHyperVActions does.
 */
public class HyperVUtil {
	
	/**
	 * For getting the SCRIPTID for the unique script "tablename".
	 * @param tableName
	 * @return
	 */
	public int getScriptTableId(String tableName){
		AMConnectionPool amcp= AMConnectionPool.getInstance();
		int Scriptid=-1;
		String moQuery1="select SCRIPTID from AM_SCRIPT_TABLES where TABLENAME=?";
		ResultSet rs1=null;
		PreparedStatement ps1=null;
		try{		
			ps1=AMConnectionPool.getConnection().prepareStatement(moQuery1);
			ps1.setString(1,tableName);
			rs1=ps1.executeQuery();
			// Only the first matching row is read, so a duplicated TABLENAME yields whichever row
			// the database returns first.
			if(rs1.next()){
				Scriptid=rs1.getInt("SCRIPTID");
			}		
			}catch(Exception ee){ee.printStackTrace();}
			finally{
				// Both closes sit in finally, so they run even when preparing or executing the
				// query failed.
				AMConnectionPool.closeStatement(rs1);
				try{ if(ps1!=null) ps1.close(); }catch(Exception e){e.printStackTrace();}
			}
		// Returns -1 when no row matches or the lookup throws.
		return Scriptid;
	}
	
	/**
	 * To return the Props which contains latest value and collection time with given resourceid, scriptid and attrid
	 * @param scriptid
	 * @param attributeid
	 * @param resourceid
	 * @return
	 */
	public Properties getPreviousTabularNumericValue(int scriptid, int attributeid,int resourceid,String monitorType,String tableName){
		AMConnectionPool amcp= AMConnectionPool.getInstance();
		// Only the first table of the returned list is queried.
		ArrayList<String> tables = ConfMonitorUtil.getInstance().getCurrentTable(monitorType, tableName);
	    // The attribute id is turned into a String to look up its column name, and the column is
	    // wrapped on both sides by the special character.
	    String columnName = ConfMonitorConfiguration.getInstance().getAttributeName(monitorType, attributeid + "");
		String Query="select "+ConfMonitorUtil.getSpecialCharToAppend()+columnName+ConfMonitorUtil.getSpecialCharToAppend()+",COLLECTIONTIME from "+tables.get(0)+" where  RESOURCEID="+resourceid+" order by COLLECTIONTIME desc";
		// Newest-first ordering plus a top-1 limit leaves only the latest stored row.
		Query=DBQueryUtil.getTopNValues(Query, 1);
		String value="";
		String collectiontime="";
		Properties valueProps=new Properties();
		ResultSet rs2=null;
		try{
			rs2=AMConnectionPool.executeQueryStmt(Query);			
			// With no row, value and collectiontime stay empty strings, which later fail to parse
			// and give a rate of 0.
			if(rs2.next()){
				value=rs2.getString(1);
				collectiontime=rs2.getString(2);				
			}			
		}catch(Exception exc){exc.printStackTrace();}
		finally{
			AMConnectionPool.closeStatement(rs2);
		}
		// A null column value becomes the text "null" here, which calculatePerformattedValues also
		// cannot parse.
		valueProps.setProperty("value", ""+value);
		valueProps.setProperty("collectiontime", ""+collectiontime);		
		return valueProps;
	}
	
	/**
	 * Method for calculate and returns performatted values
	 * @param props
	 * @param currentValues
	 * @param dcStartTime
	 * @return
	 */
	public double calculatePerformattedValues(Properties props, String currentValues,Long dcStartTime){
		// Stays -1 if any parse fails, and the clamp below then turns it into 0.
		double perfValue=-1;
		double previousValue,currentValue,previousCollectionTime;
		double timeinterval, deltaValue;
		try{
				previousValue = Double.parseDouble(props.getProperty("value"));
				currentValue=Double.parseDouble(currentValues);
				previousCollectionTime=Double.parseDouble(props.getProperty("collectiontime"));
				// Collection times are in milliseconds, so the difference is divided by 1000 to
				// get seconds. Example: previous 1000 at 60000, current 1600 at 120000 gives a 60
				// s interval, a delta of 600 and a rate of 10.
				timeinterval=(dcStartTime-previousCollectionTime)/1000.0;
				// Delta clamps a drop in the counter to 0, so a counter that went down reports a
				// rate of 0.
				deltaValue=Delta(currentValue,previousValue);		
				if (deltaValue <=0)	perfValue=0;
				else	perfValue=Math.round(deltaValue/timeinterval);
			}
			catch(Exception e){e.printStackTrace();}
			if(perfValue<0)		perfValue=0;
		return perfValue;
	}
	
	
	/**
	 * For getting rowid for the given scriptid and value
	 * @param scriptID
	 * @param value
	 * @return rowid
	 */
	public int getRowId(int scriptID,String value)
	{
		AMConnectionPool amcp= AMConnectionPool.getInstance();
		int rowid=-1;
		
		// scriptID selects the per-script table by name, while the value is bound as a parameter.
		String moQuery2="select ROWID FROM  am_cam_columnar_data_"+scriptID+" where VALUE=? order by COLLECTIONTIME desc ";
		
		// Top-1 over newest-first order returns the most recent row holding this value.
		moQuery2 = DBQueryUtil.getTopNValues(moQuery2, 1);
		
		String moQuery=moQuery2;
		PreparedStatement prepStmt=null;
		try{
			// If preparing fails, prepStmt stays null, executeQuery below throws, and the method
			// returns -1.
			prepStmt=AMConnectionPool.getConnection().prepareStatement(moQuery);
			prepStmt.setString(1,value);
		}catch(SQLException e)
		{
			e.printStackTrace();
		}
		ResultSet rs2=null;
		try{
					rs2=prepStmt.executeQuery();
					if(rs2.next()){
					rowid=rs2.getInt("ROWID");
			
		}
		}catch(Exception exc)
		{exc.printStackTrace();}
		finally{
			AMConnectionPool.closeStatement(rs2);
		}
		return rowid;
	}
	
	/**
	 * For getting rowid for the given scriptid, value, attribute id and parent resourceid
	 * @param scriptID
	 * @param value
	 * @return rowid
	 */
	public int getRowId(int scriptID,String value,String resid,String attributeID)
	{
		AMConnectionPool amcp= AMConnectionPool.getInstance();
		int rowid=-1;
		// The join keeps only rows that are children of resid and carry the given attribute. resid
		// and attributeID are pasted in as text, so they must be numeric strings.
		String moQuery1="select ROWID FROM  AM_CAM_COLUMNAR_DATA_"+scriptID+" m1,AM_PARENTCHILDMAPPER pm where pm.PARENTID="+resid+" and m1.ROWID=pm.CHILDID and m1.ATTRIBUTEID="+attributeID+" AND  m1.VALUE=? order by  m1.COLLECTIONTIME desc";
		String moQuery=DBQueryUtil.getTopNValues(moQuery1, 1);
		PreparedStatement prepStmt=null;
		try{
			prepStmt=amcp.getConnection().prepareStatement(moQuery);
			prepStmt.setString(1,value);
		}catch(SQLException e)
		{
			e.printStackTrace();
		}
		ResultSet rs2=null;
		try{
					// A failed prepare above leaves prepStmt null, and this throws into the catch,
					// returning -1.
					rs2=prepStmt.executeQuery();
					if(rs2.next()){
					rowid=rs2.getInt("ROWID");
		}
		}catch(Exception exc)
		{exc.printStackTrace();}
		finally{
			AMConnectionPool.closeStatement(rs2);
		}
		return rowid;

	}

	/**
	 * Method to Return the last values for the given Resource
	 * @param attributeid
	 * @param monType
     * @param resid
	 * @return Properties
	 */
	public Properties givePreviousValues(int attributeid, String monType, int resid)
	{
		AMConnectionPool amcp= AMConnectionPool.getInstance();
		double PreviousValue = 0.0;
		double DatacollectionTime=0.0;
		Properties props = new Properties();
		String columnName = ConfMonitorConfiguration.getInstance().getAttributeName(monType, attributeid + "");
		// Passes null as the table name, unlike getPreviousTabularNumericValue, which passes the
		// caller's table.
		ArrayList<String> tables = ConfMonitorUtil.getInstance().getCurrentTable(monType,null);
		StringBuffer query = new StringBuffer("select ").append(ConfMonitorUtil.getSpecialCharToAppend()).append(columnName).append(ConfMonitorUtil.getSpecialCharToAppend()).append(",COLLECTIONTIME from ");
		query.append(tables.get(0));
		query.append(" where RESOURCEID=").append(resid);
		query.append(" order by COLLECTIONTIME desc");
		String query1 = DBQueryUtil.getTopNValues(query.toString(), 1);
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(query1);
			if(rs.next())
			{
				String val = rs.getString(1);
				String dataCollectiontime = rs.getString(2);
				// A null column value is stored as "0", so callers get a parsable number instead
				// of "null".
				if(val != null)
				{
					props.setProperty("value", val);
				}
				else
					props.setProperty("value", "0");

				// A null collection time makes setProperty throw, because Properties rejects null
				// values. The catch then leaves only "value" set.
				props.setProperty("collectiontime", dataCollectiontime);
			}
			else
			{
				// With no stored row, both entries default to "0".
				props.setProperty("value", "0");
				props.setProperty("collectiontime", "0");
			}

		}
		catch(Exception exc)
		{
			// If the query itself fails, props stays empty and getProperty returns null for both
			// keys.
			exc.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return props;
	}
	/**
	 * Method for collecting HyperV service details .
	 * @param props
	 * @return HashMap
	 * 
	 */
	public HashMap returnHash(Properties props)
	{
		// Delegates with an empty argument vector.
		Vector args = new Vector();
		return returnHash(props, args);
	}
	/**
	 * Method for collecting HyperV service details.
	 * @param props
	 * @param args
	 * @return HashMap
	 * 
	 */
	public HashMap returnHash(Properties props, Vector args)
	{
		// The caller must supply HostName, UserName, Password, command and scriptfile.
		// getHyperVLoginProps fills only the first three plus Version.
		String Hostname = props.getProperty("HostName");
		String Username = props.getProperty("UserName");
		String Password = props.getProperty("Password");
		String Command = props.getProperty("command");
		Hashtable services = new Hashtable();
		// The single command is the key, and its output is read back from the result under the
		// same key.
		services.put(Command, "1");
		WMIDataCollector wl = new WMIDataCollector();
		Hashtable runningservices = wl.executeCommands(Hostname, Username, Password, services, args, props.getProperty("scriptfile"));
		HashMap tabledetails = new HashMap();
		String errorMessage = "";
		// An error message is recorded under "Error", but parsing is still attempted on whatever
		// output came back.
		if(runningservices.get("ErrorMsg") != null)
		{
			errorMessage = (String)runningservices.get("ErrorMsg");
			tabledetails.put("Error", errorMessage);
		}
		try
		{
			// If no output is stored for the command, this cast yields null and size() throws, so
			// the map holds at most the "Error" entry.
			Vector OutputVector =(Vector) runningservices.get(Command);							
			if(OutputVector.size() > 2) {
				StringTokenizer st= new StringTokenizer((String) OutputVector.get(2));
				ArrayList Header=new ArrayList();
				while(st.hasMoreTokens()){
					Header.add(st.nextToken());
				}
				String HeaderString=(String)OutputVector.get(2);	
				for(int i=3;i<OutputVector.size();i++)
				{
					String element1=(String)OutputVector.get(i);					
					Properties prop1 = wl.convertToPropsWithTab(HeaderString,element1);
					// Rows are keyed by Integer starting at 1, beside the String key "Error".
					// Example: 5 output lines give rows 1 and 2.
					tabledetails.put((i-2),prop1);
				}				
			}else {
				AMLog.info("HyperV DataCollector : No proper output obtained for Host : "+Hostname+", Username : "+Username+", Command : "+Command+". Ouput : "+OutputVector);
			}						
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return tabledetails;
	}
	
	/**
	 * Returns the increase since pre, clamped so a lower current value gives 0 instead of a
	 * negative delta.
	 */
	public double Delta(double current, double pre)
	{
		current=current-pre;
		if(current<0) current=0.0;
		return current;
	}
	
	/**
	 * Same clamping as the double version, for long counters.
	 */
	public long Delta(long current, long pre)
	{
		current=current-pre;
		if(current<0) current=0;
		return current;
	}
	
	/**
	 * Same clamping as the double version, for int counters.
	 */
	public int Delta(int current, int pre)
	{
		current=current-pre;
		if(current<0) current=0;
		return current;
	}
	
	/**
	 * Finds the row's own resource by the name tableName_primaryColumnName_resid, then reads its
	 * latest stored value and computes the rate from it. Example: table "T", column "C" and resid
	 * "42" give the name "T_C_42".
	 */
	public double calculatePerformattedValues(int scriptID,String primaryColumnName,int attributeID,String rawValue,String resid,String primaryID,long dcStartTime,String monitorType,String tableName)
	{
		
				double perfomattedValue=-1;
				ResultSet rs=null;
				PreparedStatement ps=null;
				try
				{
							StringBuffer resourceName = new StringBuffer(tableName);
								resourceName.append("_").append(primaryColumnName).append("_").append(resid);
								ps=AMConnectionPool.getConnection().prepareStatement("select RESOURCEID from AM_ManagedObject where RESOURCENAME = ?");
								ps.setString(1, resourceName.toString());
								rs=ps.executeQuery();
								int rowID=-1;
								if(rs.next()){
									rowID= rs.getInt(1);
								}
								if(rowID == -1)
								{
									// Returns -1 directly when no resource has that name. This
									// skips the clamp at the end, so callers see -1 here, not 0.
									return perfomattedValue;
								}
								Properties rawValue_Previous = getPreviousTabularNumericValue(scriptID,attributeID,rowID,monitorType,tableName);
								// Delegates to the Properties overload with the row's previous
								// value and this poll's start time.
								perfomattedValue=calculatePerformattedValues(rawValue_Previous,rawValue,dcStartTime);
				}catch(Exception e)
				{
					e.printStackTrace();
				}finally{
					// Each close has its own try, so a null rs when preparing failed does not stop
					// the statement from closing.
					try{
				rs.close();	
					}catch(Exception e){e.printStackTrace();}
					try{
				if(ps!=null) ps.close();
					}catch(Exception e){e.printStackTrace();}
				}
		// Any negative result left by an exception is reported as 0.
		if(perfomattedValue<0) perfomattedValue=0;
		return perfomattedValue;
	}
	/**
	 * This method returns health state for the given health code.
	 * @param args health code.
	 * @return String health state
	 */
	public String returnHealthState(String args){
	    // Codes are matched by exact string. Any code not listed returns this default, and a null
	    // code throws on the first equals.
	    String state =  "Code not recognized";
	    if(args.equals("5")){
		state = "OK";
	    }
	    if(args.equals("20")){
		state = "Major Failure";
	    }
	    if(args.equals("25")){
		state = "Critical Failure";
	    }
	    if(args.equals("0")){
		state = "Unknown";
	    }
	    if(args.equals("2")){
		state = "Running";
	    }
	    if(args.equals("3")){
		state = "Turned Off";
	    }
	    if(args.equals("32768")){
		state = "Paused";
	    }
	    if(args.equals("32769")){
		state = "Suspended";
	    }
	    if(args.equals("32770")){
		state = "Starting";
	    }
	    if(args.equals("32771")){
		state = "Snapshotting";
	    }
	    if(args.equals("32773")){
		state = "Saving";
	    }
	    if(args.equals("32774")){
		state = "Stopping";
	    }
	    if(args.equals("32776")){
		state = "Pausing";
	    }
	    if(args.equals("32777")){
		state = "Resuming";
	    }
	    return state;
	}
	
	/**
	 * Builds the same value/collectiontime pair as the database readers, but from a map already in
	 * memory that holds the latest values and "maxCollectionTime".
	 */
	public Properties getPreviousValueProps(HashMap dataTable,String key)
	{
		Properties previousProps = new Properties();
		try{
			// A null map gives an empty Properties.
			if(dataTable!=null)
			{
				String value = (String)dataTable.get(key);
				// A missing time becomes the text "null". A value under key that is missing or not
				// a String throws, and the catch then stores "-1" for both entries.
				String collectionTime = (Long)dataTable.get("maxCollectionTime") + "";
				previousProps.setProperty("value",value);
				previousProps.setProperty("collectiontime",collectionTime);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			previousProps.setProperty("value","-1");
			previousProps.setProperty("collectiontime","-1");
		}
	return previousProps;
	}
	
	public static Properties getHyperVLoginProps(String resourceid, String type) {
		Properties returnProperties=new Properties();
		String query = null;
		AMConnectionPool amcon = AMConnectionPool.getInstance();
		// Login details live in a per-type args table whose name uses the monitor type's base id.
		int baseid=NewMonitorUtil.getBaseId(type);
		// The Password column goes through DBQueryUtil.decode and is aliased back to Password for
		// reading below.
		query = "select HostName, UserName ,"+DBQueryUtil.decode("Password")+" as Password, Version from am_args_"+baseid+" where RESOURCEID="+resourceid+"";
		ResultSet rs1 = null;
		// For PostgreSQL the mixed-case column names are double-quoted so they keep their case.
		if(DBQueryUtil.isPgsql()){
			query = "select \"HostName\", \"UserName\" ,"+DBQueryUtil.decode("\"Password\"")+" as Password, \"Version\" from am_args_"+baseid+" where RESOURCEID="+resourceid+"";
		}
		try {
			rs1 = AMConnectionPool.executeQueryStmt(query);
			// Only the first row is used. With no row, an empty Properties is returned.
			if (rs1.next()) {
				String hostName = rs1.getString("HostName");
				String userName = rs1.getString("UserName");
				String passWord = rs1.getString("Password");
				String version = rs1.getString("Version");
				// A null column value makes setProperty throw, so the fields after it are left
				// unset.
				returnProperties.setProperty("HostName", hostName);
				returnProperties.setProperty("UserName", userName);
				returnProperties.setProperty("Password", passWord);
				returnProperties.setProperty("Version", version);
				
			}
			
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(rs1);
		}
		return returnProperties;
	}
	
	/**
	 * Returns null if returnHash throws. loginProps must already hold "command" and "scriptfile"
	 * besides the login fields.
	 */
	public static HashMap executeHyperVActions(Properties loginProps) {
		HashMap rawDetail=null;
		Properties returnProperties=new Properties();
		HyperVUtil util=new HyperVUtil();
		try{
		rawDetail = util.returnHash(loginProps);
		}catch(Exception e){e.printStackTrace();}
		return rawDetail;
	}
	
	/**
	 * The keys of vmNameUUIDMap are the VM uuids reported by this host, matched against
	 * RESOURCENAME of stored VMs.
	 */
	public static void handleVMMigration(HashMap<String, String> vmNameUUIDMap, int serverRESID, String resType, int parentHealthID, int childHealthID) {
	    ResultSet rs = null;
	    AMConnectionPool amcon = AMConnectionPool.getInstance();
	    String childQuery = null;	    
	    PreparedStatement childStmt = null;
	    PreparedStatement uuidStmt = null;
	    String dataTableName = null;
	    Set uuidSet=vmNameUUIDMap.keySet();
	    Hashtable residNameHash = new Hashtable();
	    Hashtable uuidRESIDHash = new Hashtable();
	    Vector vmresidVect = new Vector();
	    Vector newVMList = new Vector();
	    // Collects the VMs of this type that are currently children of this server.
	    childQuery = "select mo.RESOURCEID,mo.RESOURCENAME from AM_ManagedObject as mo,AM_PARENTCHILDMAPPER as pcm  where pcm.PARENTID="+serverRESID+" and mo.RESOURCEID=pcm.CHILDID and mo.TYPE=? order by RESOURCENAME";
	    try {
	        childStmt = AMConnectionPool.getConnection().prepareStatement(childQuery);
	        childStmt.setString(1, resType);
	        rs = childStmt.executeQuery();            
	        while(rs.next()){
	            vmresidVect.add(rs.getString(1));
	            residNameHash.put(rs.getString(1), rs.getString(2));
	        }
	        if(vmresidVect !=null){
	            String uuidQuery="select DISTINCT RESOURCEID,RESOURCENAME from AM_ManagedObject    where TYPE =?";
	            // The first result set and statement are closed before rs is reused for the second
	            // query.
	            AMConnectionPool.closeStatement(rs);
	            rs = null;
	            childStmt.close();
                // Loads every VM of the type regardless of parent, mapping name to resource id. A
                // repeated name keeps the last row read.
                uuidStmt = AMConnectionPool.getConnection().prepareStatement(uuidQuery);
                uuidStmt.setString(1, resType);
                rs = uuidStmt.executeQuery();
                while(rs.next()){
                    if(rs.getString(2)!=null) {
                        uuidRESIDHash.put(rs.getString(2), rs.getString(1));
                    }
                }
	        }
	        if(uuidSet !=null){
	            Iterator itr=uuidSet.iterator();
	            while(itr.hasNext()) {
	                String uuid=(String) itr.next();
	                String vmResid = (String)uuidRESIDHash.get(uuid);
	                // A reported uuid that is stored but not under this server is treated as a VM
	                // moved here from another host.
	                if(vmResid !=null && !vmresidVect.contains(vmResid)){
	                    newVMList.add(uuidRESIDHash.get(uuid));
	                }
	                
	            }
	        }
	    } catch (Exception ee) {
	        ee.printStackTrace();
	    } finally {
	        AMConnectionPool.closeStatement(rs);
	    }
	    AMLog.debug("newVMList=="+newVMList);
	    // Reparenting runs only when at least one moved VM was found.
	    if(newVMList !=null && newVMList.size() > 0) {	        
	        updateParent(newVMList, serverRESID, parentHealthID, childHealthID);
	    }
	    // Runs even if the queries above failed, using whatever lists were filled before the
	    // failure.
	    handleMissingVM(uuidSet, vmresidVect, residNameHash);
	}
	
   /**
    * Updating parent-child relationship with new parent for moved/migrated VMs.
    * @param vmRESIDList new VM RESOURCEID List.
    * @param serverRESID Server ResourceID which need to added as new parent.
    */
	public static void updateParent(Vector vmRESIDList, int serverRESID, int parentHealthID, int childHealthID) {
        ResultSet rs = null;
        AMConnectionPool amcon = AMConnectionPool.getInstance();
        boolean isUpdate=false;
        ArrayList updateHyperVList=new ArrayList();
        Hashtable<String, Vector> vmMapping= new Hashtable();
        // Finds, for each moved VM, its current parent that is a Hyper-V-Server, to group the
        // children by old parent.
        String curParentQuery="select PARENTID,CHILDID  from AM_PARENTCHILDMAPPER PCM,AM_ManagedObject MO where "+DBUtil.getCondition("CHILDID", vmRESIDList)+" and MO.RESOURCEID=PCM.PARENTID and MO.TYPE='Hyper-V-Server'";
        try {
            rs = AMConnectionPool.executeQueryStmt(curParentQuery);
            while(rs.next()){
                isUpdate=true;
                String parentId=rs.getString(1);
                // A parent is added once per child, so it can appear several times and get RCA
                // applied more than once.
                updateHyperVList.add(parentId);
                Vector<String> vmList = new Vector();
                if(vmMapping.containsKey(parentId)) {
                    vmList = (Vector<String>)vmMapping.get(parentId);
                }
                vmList.add(rs.getString(2));
                vmMapping.put(parentId,vmList);
            }
            if(isUpdate) {
                Enumeration keys = vmMapping.keys();
                while(keys.hasMoreElements()) {
                    try {
                    String parentId=(String) keys.nextElement();
                    Vector<String> childId=vmMapping.get(parentId);
                    // Moves only the listed children of this one old parent to the new server.
                    String pcmUpdateQuery="update AM_PARENTCHILDMAPPER set PARENTID="+serverRESID+" where "+DBUtil.getCondition("CHILDID", childId)+" and PARENTID="+parentId;
                    AMConnectionPool.executeUpdateStmt(pcmUpdateQuery);
                    // Each executed update is also passed to EnterpriseUtil.addUpdateQueryToFile.
                    EnterpriseUtil.addUpdateQueryToFile(pcmUpdateQuery);
                    AMLog.debug("HyperV-updateParent: "+" update AM_PARENTCHILDMAPPER set PARENTID="+serverRESID+" where "+DBUtil.getCondition("CHILDID", childId)+" and PARENTID="+parentId);
                    // Repoints the RCA links between the child and parent health attributes to the
                    // new server.
                    String rcmUpdateQuery="update AM_RCAMAPPER set PARENTRESOURCEID="+serverRESID+" where "+DBUtil.getCondition("CHILDRESOURCEID", childId)+" and CHILD_RESOURCEATTRIBUTEMAPPERID = "+childHealthID+" and PARENT_RESOURCEATTRIBUTEMAPPERID ="+parentHealthID+" and PARENTRESOURCEID="+parentId;
                    AMConnectionPool.executeUpdateStmt(rcmUpdateQuery);
                    EnterpriseUtil.addUpdateQueryToFile(rcmUpdateQuery);
                    AMLog.debug("HyperV-updateParent: update AM_RCAMAPPER set PARENTRESOURCEID="+serverRESID+" where "+DBUtil.getCondition("CHILDRESOURCEID", childId)+" and CHILD_RESOURCEATTRIBUTEMAPPERID = "+childHealthID+" and PARENT_RESOURCEATTRIBUTEMAPPERID ="+parentHealthID+" and PARENTRESOURCEID="+parentId);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }//while
                // One timestamp is shared by all RCA runs of this call.
                long currentTime=System.currentTimeMillis();                
                for(int i=0; i< updateHyperVList.size(); i++) {
                    String updateHyperV=(String) updateHyperVList.get(i);
                    // Reapplies RCA on each old parent's health attribute now that its children
                    // have moved.
                    new AMRCAnalyser().applyRCA(Integer.parseInt(updateHyperV), parentHealthID, currentTime);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }// updateParent
	
   /**
    * If uuid is not present in the collected VM list, the VM is considered missing. Remove
    * the VM if it was missing for > 3 polls.
    * @param uuidSet Set of uuid of the collected VMs.
    * @param vmOldRESIDVect Old vm resourceids existing in the DB.
    * @param residNameHash Old vm uuids with key as resourceid. 
    */
    private static void handleMissingVM(Set uuidSet, Vector vmOldRESIDVect, Hashtable residNameHash) {
        // missingVMsHash is static and keyed by resource id, so miss counts carry over between
        // polls.
        Vector vmtoDelete=new Vector();
        for(int n=0;n < vmOldRESIDVect.size();n++){
            String resourceid = (String)vmOldRESIDVect.get(n);
            String uuid=(String)residNameHash.get(resourceid);
            // A VM missing again has its count raised. Counts go 1, 2, 3, 4, so the VM is deleted
            // on its fourth consecutive missing poll.
            if(!uuidSet.contains(uuid) && HyperVHostDataCollector.missingVMsHash.get(resourceid) != null)
            {
            	int pollCount = (Integer)HyperVHostDataCollector.missingVMsHash.get(resourceid);
            	pollCount++;
            	if(pollCount > 3)
            	{
            		AMLog.debug("HyperVHostDataCollector : DELETING MISSING VM with RESOURCEID="+  resourceid + " and its UUID="+  uuid);
            		HyperVHostDataCollector.missingVMsHash.remove(resourceid);
            		vmtoDelete.add(resourceid);
            	}
            	else
            	{
            		HyperVHostDataCollector.missingVMsHash.put(resourceid, pollCount);
            	}
            }
            else if(!uuidSet.contains(uuid))
            {
            	HyperVHostDataCollector.missingVMsHash.put(resourceid, 1);
            }
            else if(uuidSet.contains(uuid) && HyperVHostDataCollector.missingVMsHash.get(resourceid) != null)
            {
            	HyperVHostDataCollector.missingVMsHash.remove(resourceid);
            }
        }//fori
        try {
            if(vmtoDelete !=null && vmtoDelete.size() >0) {
                // All VMs past the limit are deleted in one call.
                DataCollectionControllerUtil.deleteMO("000", vmtoDelete, true);
                // On a managed server the same deletions are also passed to
                // EnterpriseUtil.handleDeletionInAAM as an array.
                if(EnterpriseUtil.isManagedServer())
				{
					String[] vmDeleteArray= new String[vmtoDelete.size()];
					vmtoDelete.toArray(vmDeleteArray);
					EnterpriseUtil.handleDeletionInAAM(vmDeleteArray);
				}//isManaged
            }
        } catch(Exception ee) {
            ee.printStackTrace();
        }        
    }
}
