package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.AMPredefinedThresholdConfiguration;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.extranet.utils.server.ExpressionParser;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

public class AMScriptDataCollector implements AMMonitorInf {

	protected String error_message = "";

	protected int availabilityid = 2200;
	protected int healthid = 2201;
	protected int responsetimeid = 2202;

	protected long collectiontime = -1l;
	protected long exit_code = 1;
	protected AMThresholdApplier thresholdobj = null;
	protected long exit_code1 = 1;
	protected String serversite = "1";
	protected String message = "";
	protected boolean scriptmessage = false;
	protected double responseTime = 0.0;
	protected int availability = 1;
	protected boolean connectException = false;

	protected static String del;
	protected String scalar_numeric = "AM_Script_Numeric_Data";
	protected int dcstarted = 0;

	public ExpressionParser eParser=new ExpressionParser();
	 	public HashMap<String, Properties> previousRawValues=null;

		public double getProcessedValue(HashMap attrdatamap,Hashtable currentRawValues,int baseid,int row_resid,boolean scalar) {
		double val=-1.0;
		String dataType=(attrdatamap.get("DATATYPE"))+"";
		boolean isJBossReqFailedExpr = false;
		if(dataType.trim().equals("0")) {
			String expr=(attrdatamap.get("EXPRESSION"))+"";
			// For this exact expression (case-insensitive), a non-finite result is reported as 0
			// instead of -1.0; for example, both inputs at 0 give 0*100/0 = NaN, which becomes 0.
			if("($50064*100)/($50063+$50064)".equalsIgnoreCase(expr)) {
				isJBossReqFailedExpr = true;
			}
			String postfix_expr=eParser.convertToPostFix(expr);
			Hashtable h=eParser.getVariablesHash();
			String [] exprAtts= (String [])(String [])attrdatamap.get("EXPRATTRIBUTES");
			for(String att:exprAtts) {
				// The first character is dropped, so "$300" is looked up as "300".
				String attID=att.substring(1);
				if(!scalar){
					// Raw values for table rows are keyed as "<attributeid>_<rowresid>", for
					// example "300_15".
					StringBuffer key = new StringBuffer();
					key.append(attID);
					key.append("_");
					key.append(row_resid);
					attID = key.toString();
				}
				// Any input that is missing, "-1.0" or blank makes the whole expression -1.0 at
				// once, and this early return also skips min/max clamping.
				if(currentRawValues.get(attID)==null || (currentRawValues.get(attID)+"").equals("-1.0") || ((currentRawValues.get(attID)+"").trim()).equals(""))
				{
					return val;
				}
				h.put(att, currentRawValues.get(attID) + "");
			}
			// The parser instance keeps its variables between calls, so this call's values are set
			// right before it evaluates.
			eParser.setVariablesHash(h);
			try {
				val=eParser.evaluateExpr(postfix_expr);
				 if(Double.isInfinite(val) || Double.isNaN(val)){
					    if(isJBossReqFailedExpr){
					      val = 0;
					    }else{
					      val = -1.0;
					    }
				    }else{  
				      // Values are rounded to two decimals, half up, so 12.3456 becomes 12.35.
				      val=getRoundedValue(val);
				    }
			}catch (Exception exc) {
				val=-1.0;
				exc.printStackTrace();
			}
		}
		else {
			boolean rate=false;
			int rateInterval=1000;

			if(dataType.trim().equals("1")) { //1-rate
				rate=true;
				// RATEUNIT must be present for rate attributes. A null here throws out of this
				// method.
				rateInterval = ConfMonitorUtil.getInstance().getRateUnitInterval(attrdatamap.get("RATEUNIT").toString());
			}

			String attID=(attrdatamap.get("RAWATTRIBUTID"))+"";
			if(!scalar)
			{
				StringBuffer key = new StringBuffer();
				key.append(attID);
				key.append("_");
				key.append(row_resid);
				attID = key.toString();
			}

			// A missing raw value is treated as "-1", so the method returns -1.0 without clamping.
			String rawVal = currentRawValues.get(attID) != null ? currentRawValues.get(attID)+"" : "-1";
			if(rawVal.equals("") || rawVal.equals("-1")){
				val = -1.0;
				return val;
			}
			val = computeDynamicValue(attID,rawVal,rate,rateInterval);
		}

		// Only values that reach this point are clamped. A -1.0 from computeDynamicValue is
		// clamped like any other value, so with MINVALUE 0 it comes back as 0.
		val = adjustMinMaxValue(val, attrdatamap);
		return val;
	}

	/**
	 * To set the minimum and maximum value
	 * @param val Calculated Value
	 * @param attrdatamap Attribute data Map
	 * @return double
	 */
	private double adjustMinMaxValue(double val, HashMap attrdatamap)
	{
		if (attrdatamap.get("MINVALUE") == null && attrdatamap.get("MAXVALUE") == null)
		{
			return val;
		}
		String minVal = null;
		String maxVal = null;
		if (attrdatamap.get("MINVALUE") != null)
		{
			minVal = attrdatamap.get("MINVALUE") +"";
		}
		if (attrdatamap.get("MAXVALUE") != null)
		{
			maxVal = attrdatamap.get("MAXVALUE") +"";
		}
		double minValue = -1.0;
		double maxValue = -1.0;

		if (minVal != null && !minVal.trim().equals(""))
		{
			// A non-numeric bound throws NumberFormatException, and this method does not catch it.
			minValue = Double.parseDouble(minVal);
		}
		if (maxVal != null && !maxVal.trim().equals(""))
		{
			maxValue = Double.parseDouble(maxVal);
		}

		// -1.0 means "no bound", so a configured MINVALUE or MAXVALUE of exactly -1 is ignored.
		// For example, min 0 and max 100 turn 120 into 100.
		if (minValue != -1.0 && val < minValue )
		{
			val = minValue;
		}
		if (maxValue != -1.0 && val > maxValue )
		{
			val = maxValue;
		}
		return val;
	}

	public double getRoundedValue(double val)
	{
	    BigDecimal roundedValue = new BigDecimal(val).setScale(2, BigDecimal.ROUND_HALF_UP);
	    return roundedValue.doubleValue();
	}

	public double computeDynamicValue(String attributeID,String currValue,boolean rate,int rateInterval)
        {
		double perfValue=-1.0;

		try{
			double currentValue = Double.parseDouble(currValue);
			double previousValue = 0.0;
			double previousCollectionTime = 0.0;


			// If previousRawValues is null, the exception is caught below and the method returns
			// -1.0.
			Properties prevProps = previousRawValues.get(attributeID);
			// With no earlier sample, as on the first poll, there is nothing to diff against, so
			// the result is -1.0.
			if(prevProps == null){
				return perfValue;
			}

			previousValue = Double.parseDouble(prevProps.getProperty("value"));
			previousCollectionTime = Double.parseDouble(prevProps.getProperty("collectiontime"));

			// Elapsed time is in units of rateInterval. For example, 60000 ms with a rateInterval
			// of 1000 gives 60, so a delta of 600 gives a rate of 10.
			double timeinterval = (System.currentTimeMillis()-previousCollectionTime)/rateInterval;

			double deltaValue = Delta(currentValue,previousValue);

			if(!rate)
			{
			 return deltaValue;
			}
			else
			{
			 if(deltaValue < 0.0){
				perfValue = -1.0;
			 }else{
				perfValue = Math.round(deltaValue / timeinterval);
			 }
			}
		}catch(Exception e){e.printStackTrace();}

		if(perfValue < 0.0 ){
			perfValue= -1.0;
		}
		return perfValue;
        }

         public double Delta(double current,double pre)
         {
	  // A counter that drops, such as 50 after 80, gives 0 rather than a negative delta.
	  current = current -pre;
	  if(current < 0.0)
	  {
	   current =0.0;
	  }
	  return current;
         }

	protected int getRowResid(String mocontainer, String tablename, int scriptid, Collection attributeValues, int tablehealthid, int tableid, Properties oldmos, String monType)
	{
		return getRowResid(mocontainer, null, tablename, scriptid, attributeValues, tablehealthid, tableid, oldmos, monType);
	}
	protected int getRowResid(String mocontainer, String displayname, String tablename, int scriptid, Collection attributeValues, int tablehealthid, int tableid, Properties oldmos, String monType) {

		int rowresid=-1;
	   AMConnectionPool.getInstance();
		ResultSet rs=null;
		 PreparedStatement ps = null;
		try {
			// The name is built before mocontainer is cut to 100 characters, so the lookup and the
			// stored RESOURCENAME both use the full container name.
			String mo_name = tablename+"_"+mocontainer+"_"+scriptid;
			boolean isConfMonitor = ConfMonitorConfiguration.getInstance().isConfMonitor(monType);
			ps = AMConnectionPool.getConnection().prepareStatement("SELECT RESOURCEID,DCSTARTED,DISPLAYNAME FROM AM_ManagedObject Where RESOURCENAME=?");
			ps.setString(1, mo_name);
			rs = ps.executeQuery();
			if(rs.next()) {
				rowresid = rs.getInt(1);
				int dcstarted = rs.getInt(2);						 
				if(dcstarted==5)
				{
					oldmos.setProperty(mo_name,"PRESENT");
					// A row whose DCSTARTED is 5 is marked present but reported as -2, so the
					// caller can skip it.
					return -2;
				}											 
				// Marking a row PRESENT in oldmos tells the caller which existing rows were seen
				// in this poll.
				if(del.equals("true")||monType.equals("QueryMonitor")|| isConfMonitor ){							 				 
					oldmos.setProperty(mo_name,"PRESENT");									 				   
				}
				if(isConfMonitor)
				{
					if(displayname != null)
					{
						String moDisplayName = rs.getString("DISPLAYNAME");
						try
						{
							if(!moDisplayName.equals(displayname))
							{
								PreparedStatement updatePs = null;
								try
								{
									updatePs = AMConnectionPool.getConnection().prepareStatement("update AM_ManagedObject set DisplayName=? where RESOURCEID=?");
									updatePs.setString(1, displayname);
									updatePs.setInt(2, rowresid);
									updatePs.executeUpdate();
								}
								finally
								{
									if(updatePs != null)
									{
										updatePs.close();
									}
								}
								AMLog.debug("AMScriptDataCollector : Updated display name for tabular MO with resourceid : " + rowresid+" Monitor Type : "+monType);
							}
						}
						catch(Exception ex)
						{
							AMLog.debug("AMScriptDataCollector : getRowRsid() : Exception occur in updating displayName of the Tabular MO with resourceid : " + rowresid+" of Monitor Type : "+monType );
							ex.printStackTrace();
						}
					}
				}
			}
			else
			{
				AMManagedObjectDao dao=AMManagedObjectDao.getAMManagedObjectDao();
				AMManagedObject ammo=new AMManagedObject();
				String rowresourcetype="SCRIPT_"+tablename+"_ROW";
				monType = monType.trim();
				tablename = tablename.trim();
				if(monType!=null && monType.equals("QueryMonitor"))
					rowresourcetype="QueryMonitor_"+tablename+"_ROW";
				else if(monType!=null && monType.equals("Script Monitor"))
					 rowresourcetype="SCRIPT_"+tablename+"_ROW";
				else
					 rowresourcetype=monType+"_"+tablename+"_ROW";
				ammo.setType(rowresourcetype);
				// Only the display name is limited to 100 characters.
				if (mocontainer.length() > 100)
				{
					mocontainer = mocontainer.substring(0,100);
				}
				ammo.setDISPLAYNAME(displayname != null ? displayname : mocontainer);
				mocontainer	  = tablename+"_"+mocontainer+"_"+scriptid;
				ammo.setRESOURCENAME(mo_name);
				ammo.setDESCRIPTION("Script Table  Monitoring: for "+mocontainer);
				dao.create(ammo);
				rowresid=ammo.getRESOURCEID();
				if((monType!=null && monType.equals("QueryMonitor"))||monType.equals("Script Monitor"))
				rowEntry(scriptid, tableid, rowresid );
				Statement toinsert = null;
				try {
					toinsert = AMConnectionPool.getConnection().createStatement();
					String rcamapperentry = "";
					String rcarulesmapper = "";
					ArrayList<String> scriptmoAttrList = new ArrayList<String>();
					DBUtil.insertParentChildMapper(scriptid, rowresid);
					AMAttributesDependencyAdder depUtil = new AMAttributesDependencyAdder();
					if(FaultUtil.isRCAEnabled()){
						java.util.Iterator attributeItr = attributeValues.iterator();
						while(attributeItr.hasNext()){
							String attributeStr = (String) attributeItr.next();
							// no RCA mapper entry for the table's own health attribute
							if(!(String.valueOf(tablehealthid).equals(attributeStr))){
								rcamapperentry = "insert into AM_RCAMAPPER values ("+rowresid+","+tablehealthid+","+rowresid+","+attributeStr+")";
								toinsert.addBatch(rcamapperentry);
							}
							rcarulesmapper = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("+rowresid+","+attributeStr+",1)";
							toinsert.addBatch(rcarulesmapper);
						}

					}

					try
					   {
						// This links the script's health to the row's table health attribute.
						String rca2="insert into AM_RCAMAPPER values("+scriptid+","+healthid+","+rowresid+","+tablehealthid+")";;
						toinsert.addBatch(rca2);
						}
						catch(Exception exc)
						{
							exc.printStackTrace();
						}



					// All mapper inserts go in one batch. If the batch fails, the error is logged
					// and the new row id is still returned.
					toinsert.executeBatch();

				}
				catch (Exception exc) {
					exc.printStackTrace();
				}finally {
					if(toinsert!=null){
					    toinsert.close();
					    toinsert = null;
					     }
				}
				if(rowresid!=-1)
				{
			
					// A new row takes over the predefined thresholds of its parent, if a parent is
					// found.
					int parentIDforChildMO = DBUtil.getParentIdForChildMo(rowresid);
					if(parentIDforChildMO != -1)
					{
						AMPredefinedThresholdConfiguration.updateThreshold(rowresid,parentIDforChildMO);
					}
				}

			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		finally {
			try{
				closeResultSet(rs);
				    ps.close();
			}catch(Exception exp){exp.printStackTrace();}
		}

		return rowresid;

	}

	private void rowEntry(int resourceid, int tableid, int rowid) {
		try{
			String qry  = "insert into AM_TABLE_ROWS values("+resourceid+","+tableid+","+rowid+")";
			AMConnectionPool.executeUpdateStmt(qry);
		}catch(Exception exc){
			exc.printStackTrace();
		}

	}

	/**
	 * Strips the marker words and quotes, one occurrence of each, so <--table "disk" starts-->
	 * gives disk.
	 */
	protected static String getTablename(String line)
	{
		String toreturn = line.replaceFirst("<--","");
		toreturn		= toreturn.replaceFirst("-->","");
		toreturn		= toreturn.trim();
		toreturn		= toreturn.replaceFirst("starts","");
		toreturn		= toreturn.replaceFirst("table","");
		toreturn		= toreturn.trim();
		toreturn		= toreturn.replaceFirst("\"","");
		toreturn		= toreturn.replaceFirst("\"","");
		toreturn		= toreturn.trim();
		return toreturn;
	}

	/**
	 * Returns the next id at or above 20001. An empty range, a null max or an SQL error all give
	 * 20001.
	 */
	public static int getAttributeId() {
		ResultSet rs=null;
		String query="select max(attributeid) from AM_ATTRIBUTES where attributeid>=20000";
		int temp_attid=20000;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()) {
				if(rs.getString(1)!=null) {
					if(!(rs.getString(1).equalsIgnoreCase("null")))
					temp_attid=rs.getInt(1) +1;
					else
					temp_attid++;
				}
				else
				temp_attid++;
			}
			else
			temp_attid++;
		}
		catch(SQLException sqlexc) {
			temp_attid++;
			sqlexc.printStackTrace();
		}
		finally {
			closeResultSet(rs);
		}
		return temp_attid;
	}

	public void alertGeneration(int resourceid) {
		AMConnectionPool amcp=AMConnectionPool.getInstance();
		if(this.connectException){//if script host is down then connectException is set as true
			availability=0;
			error_message = FormatUtil.getString("am.scripthost.connectexception.error");
		}else if(exit_code==0) {
			if(serversite!=null && serversite.equals("2")) {
				if(exit_code1!=0) {
					availability=0;
					error_message="Problem in reading the output file";
				}
				else if(exit_code1==0) {
					availability=1;
					error_message="";
				}
			}
		}
		else {
			availability=0;
			// A message that is already set takes priority over the generic exit-code text.
			if(error_message.trim().equals(""))
			error_message = FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text",new String[]{String.valueOf(exit_code)});
		}
		if(healthid==4301)
		{
			responsetimeid=4303;
		}
		// Script output replaces any error text chosen above.
		if(this.scriptmessage)
		error_message=message;


		try {

			// An available monitor never carries an error message.
			if(availability == 1){
				error_message = "";
			}
			thresholdobj.applyThreshold(resourceid,availabilityid,availability,collectiontime,error_message);
			thresholdobj.applyThreshold(resourceid,responsetimeid,responseTime,collectiontime);

		} catch(Exception ex){
			ex.printStackTrace();
		}

	 	int health= new AMRCAnalyser().applyRCA(resourceid,healthid,collectiontime);

		 // When RCA returns -1, the health is stored as 5.
		 if(health == -1)
			  health = 5;

		String query="insert into AM_ManagedObjectData values("+resourceid+","+availability+","+health+","+responseTime+","+collectiontime+")";
		// The response time fills both value columns of the numeric table.
		String query2="insert into "+ scalar_numeric +" values("+resourceid+","+responsetimeid+","+responseTime+","+responseTime+","+collectiontime+")";
		if(healthid==4301)
		{
			String query1="insert into AM_QEngineScript_Responsetime values ("+resourceid+","+responseTime+","+collectiontime+")";
			try
			{
				amcp.executeUpdateStmt(query1);
			}catch(SQLException sqlexc) {
				sqlexc.printStackTrace();
			}
		}

			try {
				amcp.executeUpdateStmt(query);
				amcp.executeUpdateStmt(query2);
			}
			catch(Exception exc) {
				exc.printStackTrace();
			}

		}

	public void insertAttributes(int resourceid, char delimiter, HashMap ht) {

		ArrayList attributes = new ArrayList();
		Properties p = new Properties();
		HashMap op_exp = parseAttributes(resourceid, attributes, p);

		tablesEntry(op_exp, ht, attributes, resourceid, p);
	}

	public void insertAttributes(int resourceid, char delimiter, HashMap ht,int baseid) {

		ArrayList attributes = new ArrayList();
		Properties p = new Properties();
		// Attribute definitions come from baseid, but the values are stored under resourceid.
		HashMap op_exp = parseAttributes(baseid, attributes, p);
		tablesEntry(op_exp, ht, attributes, resourceid, p);
	}

}
