/*
 * Hands out pending work to every MAS server and records which servers have finished it.
 * createTask writes one AM_MAS_COMM_DETAILS row per MAS ID with status TOSYNCH. run picks up those
 * rows and, for each task and MAS pair, builds Properties by joining AM_MAS_TASKDETAILS on
 * TASKTYPE. It loads the IMPLCLASS named there as a SynchTask and calls executeTask, marking the
 * row SYNCHED on success. It then deletes SYNCHED rows and reschedules itself. populateTaskDetails
 * fills AM_MAS_TASKDETAILS from conf/SynchTask.xml; run needs that join, so without those rows no
 * task is found.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONObject;

public class CommunicationTaskManager extends Thread
{
	/**
	 * When true, each run queues this same object on the "main" scheduler again; the one-argument
	 * constructor with false gives a single pass.
	 */
	boolean reschedule=true;
    public CommunicationTaskManager()
    {
    	
    }

    public CommunicationTaskManager(boolean rescheduling)
    {
    	reschedule = rescheduling;
    }
    public void run() {
	    AMLog.debug("Inside run method");
	    Vector taskId=getTaskToSynch();
	    AMLog.debug("taskId##################"+taskId);
	    // Task IDs come one per pending row, with no DISTINCT, so a task pending for three MAS
	    // servers is visited three times, and each visit re-reads the MAS IDs still at TOSYNCH.
	    int taskSize=taskId.size();
	    for(int i=0;i<taskSize;i++)
	    {
	    	String taskID=(String)taskId.get(i);
	    	Vector masIDs=getMASListForTask(taskID);
	    	
	    	ArrayList masInfoList =null;
	    	try {
	    		// If the MAS lookup fails, the whole task is skipped for this pass and its rows
	    		// stay TOSYNCH for the next run.
	    		masInfoList = DowntimeScheduleUtil.getMASInfo(DowntimeScheduleUtil.getCommaSeperated(masIDs));
	    	} catch (Exception e) {
	    		AMLog.warning("Error :", e);
	    		continue;
	    	}
	    	for (int j = 0; j < masIDs.size(); j++) {
	    		String masID = masIDs.get(j).toString();
			    Properties taskProps=getTaskProps(taskID,masID);
			    // Relies on getMASInfo returning one entry per ID, in the same order as masIDs.
			    Map masInfo = (Map) masInfoList.get(j);
			    AMLog.debug("taskProps#################"+taskProps);
			    // Stored with put, not setProperty, because the value is a Map; getProperty
			    // returns null for it, so implementations must use get.
			    taskProps.put("masDetails", masInfo);
			    
			    // The key "IMPLClass" is the one getTaskProps sets. If no TOSYNCH row matched,
			    // this is null, Class.forName throws, and the catch below logs it.
			    String implClassName=(String)taskProps.get("IMPLClass");
			    try{
					Class implObject = Class.forName(implClassName);
					// The named class needs a public no-argument constructor and must implement
					// SynchTask, or the cast fails into the catch.
					SynchTask synchTaskObj=(SynchTask)implObject.newInstance();
					AMLog.debug("Calling Interface Class###########");
					boolean taskResult=synchTaskObj.executeTask(taskProps);
					AMLog.debug("taskResult################"+taskResult);
					// A false result leaves the row at TOSYNCH, so it is tried again on the next
					// five-minute pass.
					if(taskResult)
					updateTaskDetails(taskProps); 
			    }
			   catch(Exception exx) {
			    	exx.printStackTrace();
			   	 AMLog.debug("Unable to Instantiate the Implementation class");
			     }
	    		}
	      }
	      cleanupCompletedTasks();
	      if(reschedule)
	      {
		  long currentTime = System.currentTimeMillis();
		  // Re-schedule the task after five minutes
		  Date nextScheduleTime = new Date(currentTime+ (5 * 60 * 1000));
		  Scheduler.getScheduler("main").scheduleTask(this, nextScheduleTime);
	      }
   }
   
   private void cleanupCompletedTasks()
   {
	   try
	   {
		   // Removes finished rows for every task at once, not only those handled in this pass.
		   String deleteTaskQuery="DELETE FROM AM_MAS_COMM_DETAILS WHERE STATUS='SYNCHED'";
		   AMConnectionPool.getInstance();
		   AMConnectionPool.executeUpdateStmt(deleteTaskQuery);
	   }
	   catch(Exception ex)
	   {
		   ex.printStackTrace();
	   }
   }//cleanupcompletedtask() ends here
   
   public boolean updateTaskDetails(Properties taskProps)
   {
	   AMLog.debug("###########Inside UpdateTaskDetails########");
	   String taskId=taskProps.getProperty("TASKID");
	   String masId=taskProps.getProperty("MASID");
	   String lastTaskAction=taskProps.getProperty("LASTTASKACTION");
	   AMLog.debug("taskId#########"+taskId);
	   AMLog.debug("lastTaskAction#########"+lastTaskAction);
	   // Marks only the single row for this task and MAS pair, using the values that getTaskProps
	   // copied from the database.
	   String updateQuery="UPDATE AM_MAS_COMM_DETAILS SET STATUS='SYNCHED'"+" WHERE TASKID='"+taskId+"' AND MASID='"+masId+"'";
	   try
	   {
		   AMConnectionPool.getInstance();
		   AMConnectionPool.executeUpdateStmt(updateQuery);
		   // Returns true whenever the statement runs without an exception, even if no row
		   // matched.
		   return true;
	   }
	   catch(Exception ex)
	   {
		   ex.printStackTrace();
		   return false;
	   }
   }//updateTaskDetails() ends here
   
   public Properties getTaskProps(String taskId,String masID)
   {
	   AMConnectionPool.getInstance();
	   ResultSet rs=null;
	   // Only TOSYNCH rows match, so a pair that is already synched yields empty Properties.
	   String query="SELECT TASKID,AM_MAS_TASKDETAILS.TASKTYPE,PARAMETERS,MASID,IMPLCLASS,LASTTASKACTION FROM  AM_MAS_TASKDETAILS,AM_MAS_COMM_DETAILS WHERE AM_MAS_COMM_DETAILS.TASKID="+"'"+taskId+"'"+" AND MASID="+"'"+masID+"'"+" AND AM_MAS_TASKDETAILS.TASKTYPE=AM_MAS_COMM_DETAILS.TASKTYPE AND STATUS='TOSYNCH'";
	   Properties taskProps=new Properties();
	   AMLog.debug("taskProps#######################"+query);
	   try
	   {
		   rs=AMConnectionPool.executeQueryStmt(query);
		   // If several rows match, each later row overwrites the earlier values. A null column
		   // keeps whatever an earlier row set.
		   while(rs.next())
		   {
			   String taskID=rs.getString("TASKID");
			   String taskType=rs.getString("TASKTYPE");
			   String taskImplClass=rs.getString("IMPLCLASS");
			   String parameters=rs.getString("PARAMETERS");
			   String masId=rs.getString("MASID");
			   String lastTaskAction=rs.getString("LASTTASKACTION");
			   if(taskID!=null)
			   taskProps.setProperty("TASKID",taskID);
			   if(taskType!=null)
			   taskProps.setProperty("TASKTYPE",taskType);
			   if(taskImplClass!=null)
			   taskProps.setProperty("IMPLClass",taskImplClass);
			   if(parameters!=null)
			  taskProps.setProperty("PARAMETERS",parameters);
			   if(masId!=null)
			   taskProps.setProperty("MASID",masId);
			   if(lastTaskAction!=null)
			   taskProps.setProperty("LASTTASKACTION",lastTaskAction);
		   }
	   }
	   catch(Exception ex)
	   {
		   ex.printStackTrace();
		   // On a query error, whatever was collected so far is returned rather than null.
		   return taskProps;
	   }
	   finally{
		    closeStatement(rs);
	    }
	   return taskProps;
   }//getTaskProps() ends here
   /**
    * Swallows close errors so that a finally block never replaces the method's return value.
    */
   private static void closeStatement(ResultSet rs){
		try{
			AMConnectionPool.closeStatement(rs);
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
	}
   private Vector getTaskToSynch()
   {
	   AMConnectionPool.getInstance();
	   Vector taskToSynch=new Vector();
	   ResultSet rs = null;
	   try
	   {
		   String query="select TASKID from AM_MAS_COMM_DETAILS WHERE STATUS='TOSYNCH'";
		   rs = AMConnectionPool.executeQueryStmt(query);
	       while (rs.next())
		   {
			   taskToSynch.add(rs.getString("TASKID"));
		   }
	   }
	   catch(Exception ee){
		   ee.printStackTrace();
		   return taskToSynch;
	   }
	   finally{
		   closeStatement(rs);
	   }
	   return taskToSynch;
   }//getTaskToSynch() ends here
   
   private Vector getMASListForTask(String taskID)
   {
	   AMConnectionPool.getInstance();
	   Vector masIDs=new Vector();
	   ResultSet rs = null;
	   try
	   {
		   String query="select MASID from AM_MAS_COMM_DETAILS WHERE STATUS='TOSYNCH' AND TASKID='"+taskID+"'";
		   rs = AMConnectionPool.executeQueryStmt(query);
	       while (rs.next())
		   {
			   masIDs.add(rs.getString("MASID"));
		   }
	   }
	   catch(Exception ee){
		   ee.printStackTrace();
		   return masIDs;
	   }
	   finally{
		    closeStatement(rs);
	    }
	   return masIDs;
   }
   /**
    * Callers own the returned stream and must close it.
    */
   public static InputStream openFile(File path) throws IOException
	{
	InputStream ret = null;
	ret = new FileInputStream(path);
	return ret;
    }//openFile() ends here
   public boolean populateTaskDetails()
   {
	   String amHome=System.getProperty("webnms.rootdir");
	   // The file path is built from the webnms.rootdir system property, for example
	   // <root>/conf/SynchTask.xml.
	   String filename = amHome+File.separator+"conf"+File.separator+"SynchTask.xml";
	   File ff = new File(filename);
	   InputStream is = null;
		try{
			is = openFile(ff);
		}catch(Exception e){
			e.printStackTrace();
		}
			XMLDataReader xdrNode = new XMLDataReader(is);
			XMLNode rootNode = xdrNode.getRootNode();
			XMLNode child=null;
			Vector children = rootNode.getChildNodes();
			int size = children.size();
			for (int i=0;i<size;i++){
			child = (XMLNode) children.elementAt(i);
			AMLog.debug("child##############"+child);
				// Only leaf children of the root are read, so nested elements are ignored.
				if (child.isLeaf()){
				AMLog.debug("inside populateTaskDetails");
				populateData(child);
				}
		}
	   // Always returns true; failures while opening the file or inserting rows are only printed
	   // or logged.
	   return true;
   }//populateTaskDetails() ends here
   private void populateData(XMLNode node)
   {
   		// The element name is matched case-insensitively. Its tasktype, taskname and implclass
   		// attributes become one row.
   		if (node.getNodeName().equalsIgnoreCase("TASK-DETAILS"))
	   	{	
			try{
	   		Hashtable h = new Hashtable();
	   		h = node.getAttributeList();
		  	String taskType = (String)h.get("tasktype");
		    String taskName = (String)h.get("taskname");
		  	String implClass = (String)h.get("implclass");
			AMLog.debug("taskName##############"+taskName);
			 // The insert depends on the table's column order. tasktype goes in unquoted, so it
			 // must be a numeric literal.
			 String taskTypeQuery = "INSERT INTO AM_MAS_TASKDETAILS VALUES ("+taskType+","+"'"+taskName+"'"+","+"'"+implClass+"'"+")";
			 AMLog.debug("taskTypeQuery##############"+taskTypeQuery);
			 AMConnectionPool.executeUpdateStmt(taskTypeQuery);
			}
			catch(Exception in) {
				// An insert failure is logged and the loop goes on with the next node.
				AMLog.debug("Error While populating TASK-DETAILS "+in.getMessage());
			}
		}
   }//populateData() ends here
	
	public static Vector getMASIDs()
	{
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		// Sorting by ID gives createTask a stable order when it targets all servers.
		String query = "select ID from AM_MAS_SERVER order by ID";
		Vector retList = new Vector();
	            try{
			    rs =AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				retList.add(rs.getString("ID"));
			}
		    }
		    catch(Exception ee){
		    	ee.printStackTrace();
			return retList;
		    }
		    finally{
			     closeStatement(rs);
		    }
		    return retList;
	}//getMASIDs() ends here

	public static boolean createTask(String taskType, String taskName, Properties parameters, String resourceId)
	{
		// A null MAS list makes the five-argument form target every server in AM_MAS_SERVER.
		return createTask(taskType, taskName, parameters, resourceId, null);
	}//createTask() ends here
	
	/**
	 * Synchronized on the class, so two calls in this JVM cannot read the same max TASKID before
	 * either has inserted.
	 */
	public static synchronized boolean createTask(String taskType, String taskName, Properties parameters, String resourceId, Vector<String> masIDs)
	{
		AMConnectionPool.getInstance();
		PreparedStatement stmt = null;
		try
		{
			Connection con = AMConnectionPool.getConnection();
			// One TASKID is shared by all the rows made in this call. run groups on it and marks
			// each MAS row separately.
			int taskId = getIncrementedID("TASKID", "AM_MAS_COMM_DETAILS");
			if(masIDs == null)
			{
				masIDs = getMASIDs();
			}
			// The parameters are stored as one JSON string, which getTaskProps later returns under
			// PARAMETERS.
			JSONObject paramsObj = new JSONObject(parameters);
			String params = paramsObj.toString();
			// Each row starts at TOSYNCH with LASTTASKACTION '3', which is what getTaskToSynch
			// selects.
			String insertQuery = "insert into AM_MAS_COMM_DETAILS (MASID,TASKTYPE,TASKID,PARAMETERS,LASTTASKACTION,STATUS) values (?,?,?,?,'3','TOSYNCH')";
			stmt = con.prepareStatement(insertQuery);
			
			for(int i = 0; i < masIDs.size(); i++)
			{
				String MASID = masIDs.get(i).toString(); 
		        AMLog.debug("insertQuery#################"+insertQuery+" MASID="+MASID+" TASKTYPE="+taskType+" TASKID="+taskId);
				stmt.setString(1, MASID);
				stmt.setString(2, taskType);
				stmt.setString(3, String.valueOf(taskId));
				stmt.setString(4, params);
				stmt.addBatch();
			}
			// With an empty MAS list the batch is empty and no row is written, yet the method
			// still returns true.
			stmt.executeBatch();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		finally
		{
			if(stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch(Exception ee)
				{
					ee.printStackTrace();
				}
			}
		}
		return true;
	}//createTask() ends here
	
	/**
	 * Creates a task with no parameters or resource ID for all MAS servers.
	 */
	public static boolean createTask(String taskType, String taskName)
	{
		return createTask(taskType, taskName, null, null);
	}//createTask() ends here
	
	private static int getIncrementedID(String columnName,
			String tablename) {
		int tableid =-1;
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		try {
			// Computes max plus one in SQL. For example, if the highest TASKID is 7, the result is
			// 8.
			String qry = "select max("+columnName+")+1 as tableid from "+tablename;
			rs = AMConnectionPool.executeQueryStmt(qry);
			
			if (rs.next()) {
				String val = rs.getString(1);
				// An empty table gives a NULL max, so numbering starts at 1. Both a Java null and
				// the string "NULL" are handled.
				if (val!=null && !val.equals("NULL")){
					tableid = Integer.parseInt(val);
				}
				else{
					tableid = 1;
				}
			}			
		}
		catch (Exception exc) {
			exc.printStackTrace();
			
		}
		finally{	
			closeStatement(rs);
		}
		// Returns -1 if the query or the parse failed, and createTask would then use -1 as the
		// TASKID.
		return tableid;
	}
}
