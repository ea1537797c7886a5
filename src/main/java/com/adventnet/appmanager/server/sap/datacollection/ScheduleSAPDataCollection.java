/*
 * Registers and schedules periodic data collection for an SAP monitor, and tears down everything
 * tied to one when it is deleted. Scheduling waits for the framework to create the resource's
 * collect data, stores the SAP logon settings in AM_SAP_Config, then hands the refreshed collect
 * data to the scheduler. Deletion removes job trace files, the SAP destination entry, per-type
 * metric rows, parent-child links, topology or custom-attribute data, and for CCMS monitors the
 * scheduled collector task. Authentication is not checked against SAP and always reports success.
 */
package com.adventnet.appmanager.server.sap.datacollection;

import com.adventnet.appmanager.cam.CAMDBUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMUrlMonitorProcess;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Implements the data-collection callbacks the server invokes for SAP monitors; it holds no state
 * of its own, so every call works only from its arguments and the database.
 */
public class ScheduleSAPDataCollection implements AMDCInf{
	
	/**
	 * This method will be invoked to schedule data collection 
	 * @param p of type  Properties
	 * @return boolean
	 */
	public boolean ScheduleDataCollection(Properties p){
		
		// The pollinterval property must be present and numeric, otherwise parseInt throws before
		// anything is written.
		int poll=Integer.parseInt(p.getProperty("pollinterval"));
		String name= p.getProperty("name");
		ApplnDataCollectionAPI api=(ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
		ResourceConfig col=null;
		// Repeats until getCollectData returns a non-null ResourceConfig; a thrown exception is
		// logged and retried at once without the 300 ms pause.
		while(col==null){
			try{
				col=(ResourceConfig)api.getCollectData(name,"SAP");
				Thread.sleep(300);
			}catch(Exception e){
				AMLog.fatal("ScheduleSAPDataCollection : Collect Data is not added for this resource:"+name,e);
			}
		}
		// Pushes the requested poll interval into the collect data registered under this name
		// before the logon settings are saved.
		AMDataCollectionHandler.getInstance().updateCollectData(name,"SAP",poll,true);
		try{
			AMConnectionPool.executeUpdateStmt("update AM_ManagedObject  set  DCSTARTED=2 where RESOURCEID='"+col.getresourceID()+"'");
			String resid=p.getProperty("id");
	      	String username = p.getProperty("username");
			String password = p.getProperty("password");
			String logonClient = p.getProperty("logonClient");
			String language = p.getProperty("language");
			String systemNumber = p.getProperty("systemNumber");
			String givenhost = p.getProperty("givenhost");
			// An empty string is stored when no router string is supplied, so the column is never
			// left unset by this method.
			String routerString="";
			if(p.containsKey("routerString"))
				routerString=p.getProperty("routerString");
			ResultSet rs=null;
			PreparedStatement ps=null;
			try{
				rs=AMConnectionPool.executeQueryStmt("select * from AM_SAP_Config where resourceid="+resid);
				// Updates the existing config row if one exists for the resource, otherwise
				// inserts one; both bind the same values but in different parameter orders, so
				// host, username, client, language, system number and router string must be kept
				// aligned with each statement's placeholders.
				if(rs.next()){
					// The password passes through DBQueryUtil.encode and is placed into the SQL
					// text, not bound as a parameter.
					String query="update AM_SAP_Config set HOST=?,USERNAME=?,PASSWORD="+DBQueryUtil.encode(password)+",CLIENT=?,LANGUAGE=?,SYSTEMNUMBER=?,ROUTERSTRING=? where resourceid="+resid;
					ps=AMConnectionPool.getConnection().prepareStatement(query);
					ps.setString(1,givenhost);
					ps.setString(2,username);
					ps.setString(3,logonClient);
					ps.setString(4,language);
					ps.setString(5,systemNumber);
					ps.setString(6,routerString);
					ps.executeUpdate();
				}else{
					String query="insert into AM_SAP_Config (RESOURCEID,HOST,CLIENT,LANGUAGE,SYSTEMNUMBER,USERNAME,PASSWORD,ROUTERSTRING) values ("+resid+",?,?,?,?,?,"+DBQueryUtil.encode(password)+",?)";
					ps=AMConnectionPool.getConnection().prepareStatement(query);
					ps.setString(1,givenhost);
					ps.setString(2,logonClient);
					ps.setString(3,language);
					ps.setString(4,systemNumber);
					ps.setString(5,username);
					ps.setString(6,routerString);
					ps.executeUpdate();
				}
			}catch(Exception exp){
				exp.printStackTrace();
			}finally{
				try{
				AMConnectionPool.closeStatement(rs);
				}catch(Exception exp){
					exp.printStackTrace();
				}
				try{
					if(ps!=null){
						ps.close();
					}
				}catch(Exception exp){
					exp.printStackTrace();
				}
			}
			
			// The collect data is fetched again after updateCollectData, and this fetched instance
			// is what gets scheduled.
			CollectData col1=api.getCollectData(name,"SAP");
			
			AMDataCollectionHandler.scheduleDataCollection(col1, true);// This method is used to schedule the data collection
						 
		}catch(Exception e){
			e.printStackTrace();
			AMLog.fatal("ScheduleSAPDataCollection : Datacollection scheduling failed for "+name,e);
			return false;
		}
		AMLog.debug("ScheduleSAPDataCollection : Datacollection scheduling completed for "+name);
			
		return true;
	}

	/**
	 * Called by server to delete data collection for SapMOnitor
	 */
	public boolean deleteDataCollection(int resid, Properties properties) {
		boolean toret=true;
		long t1 = System.currentTimeMillis();
		SapDestinationDataProvider sapddp=null;
		ResultSet rs = null;
		String query = null;
		
		String destinationName=null;
		List jobidlist=new ArrayList();
		// Finds the background-job child monitors so their trace files can be removed before the
		// parent-child links are deleted further down.
		query="select pcm.childid from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where mo.resourceid=pcm.childid and mo.type='SAP-BGJOB' and pcm.parentid="+resid;
		try{
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				jobidlist.add(rs.getString("childid"));
			}
			deleteTraceFiles(jobidlist);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
			AMConnectionPool.closeStatement(rs);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		String jarpath=SAPUtil.APM_ROOTDIR+File.separator+"lib"+File.separator+"sapjco3.jar";
		File jcoFile = new File(jarpath);
		// The SAP destination cleanup runs only when sapjco3.jar is installed under the lib
		// folder.
		if(jcoFile.exists()){
			query="select * from AM_SAP_Config where RESOURCEID="+resid;
			try{
				rs=AMConnectionPool.executeQueryStmt(query);
				while(rs.next()){
					// Builds the destination key from the config row, for example HOST h1,
					// SYSTEMNUMBER 00, CLIENT 100, USERNAME u gives
					// APM_SAPDestination_h1_00_100_u; if several rows match, the last one wins.
					destinationName="APM_SAPDestination_"+rs.getString("HOST")+"_"+rs.getString("SYSTEMNUMBER")+"_"+rs.getString("CLIENT")+"_"+rs.getString("USERNAME");
				}
				sapddp=new SapDestinationDataProvider();
				sapddp.removeDestinationProperties(destinationName);
				sapddp=null;
			}catch(Exception ex){
				ex.printStackTrace();
				sapddp=null;
			}finally{
				sapddp=null;
				try{
					AMConnectionPool.closeStatement(rs);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		try{
			String resname= null;
			String type="SAP";
			
			query="select resourcename,type from AM_ManagedObject where resourceid="+resid;
			try{
				rs=AMConnectionPool.executeQueryStmt(query);
				// If the lookup query itself throws, resname stays null and type stays SAP, so the
				// SAP-specific cleanup still runs.
				if(rs.next()){
					resname=rs.getString("resourcename");
					type=rs.getString("type");//Type of the SAP Instance, SAP or SAP-CCMS
				}else{//No resource name and type found for the resource id specified, so just return
					// Returns false with no further cleanup, although trace files and the
					// destination entry have already been removed by this point.
					return false;
				}
			}catch(Exception exp){
				exp.printStackTrace();
			}finally{
				try{
					AMConnectionPool.closeStatement(rs);
				}catch(Exception exp){
					exp.printStackTrace();
				}
			}
			
			AMLog.debug("ScheduleSAPDataCollection : Deletion started for " + type + " with resourceid : "+resid);
			
			Statement s=AMConnectionPool.getConnection().createStatement();
			try{
			
			// The config row is deleted for every type; the metric tables below are cleared only
			// for plain SAP monitors.
			s.addBatch("delete from AM_SAP_Config where resourceid="+resid);
			if(type.equals("SAP")){
				s.addBatch("delete from AM_SAP_BackgroundInfo where resourceid="+resid);
				// These subquery deletes locate child rows through AM_PARENTCHILDMAPPER, so the
				// batch must run before the mapper rows are deleted below.
				s.addBatch("DELETE FROM AM_SAP_BufferInfo WHERE RESOURCEID IN (SELECT pcm.CHILDID FROM AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo WHERE pcm.PARENTID="+resid+" AND pcm.CHILDID=mo.RESOURCEID AND mo.TYPE='SAPBuffer')");
				s.addBatch("delete from AM_SAP_DialogInfo where resourceid="+resid);
				s.addBatch("delete from AM_SAP_EnqueueInfo where resourceid="+resid);
				s.addBatch("delete from AM_SAP_OSInfo where resourceid="+resid);
				s.addBatch("delete from AM_SAP_SpoolInfo where resourceid="+resid);
				s.addBatch("delete from AM_SAP_Alerts where resourceid="+resid);
				s.addBatch("DELETE FROM AM_SAP_BACKGROUNDJOBINFO WHERE RESOURCEID IN (SELECT pcm.CHILDID FROM AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo WHERE pcm.PARENTID="+resid+" AND pcm.CHILDID=mo.RESOURCEID AND mo.TYPE='SAP-BGJOB')");
				s.addBatch("DELETE FROM AM_SAP_QSchedularInfo WHERE RESOURCEID IN (SELECT pcm.CHILDID FROM AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo WHERE pcm.PARENTID="+resid+" AND pcm.CHILDID=mo.RESOURCEID AND mo.TYPE='SAP_QIN_SCHEDULAR' OR mo.TYPE='SAP_QIN_SCHEDULAR')");
				s.addBatch("DELETE FROM AM_SAP_QoutData WHERE RESOURCEID IN (SELECT pcm.CHILDID FROM AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo WHERE pcm.PARENTID="+resid+" AND pcm.CHILDID=mo.RESOURCEID AND mo.TYPE='SAP_QOUT_DATA')");
				s.addBatch("DELETE FROM AM_SAP_QinData WHERE RESOURCEID IN (SELECT pcm.CHILDID FROM AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo WHERE pcm.PARENTID="+resid+" AND pcm.CHILDID=mo.RESOURCEID AND mo.TYPE='SAP_QIN_DATA')");
				s.addBatch("delete from AM_SAP_TRFCCallInfo where resourceid="+resid);
			}
			// The statement is closed in the finally block even if the batch fails; a failure
			// jumps to the outer catch and yields false.
			s.executeBatch();
			}finally{
				s.close();
			}
			
			// Child ids are collected before the mapper rows are removed, because afterwards they
			// can no longer be found.
			Vector todel = new Vector();
			query="select childid from AM_PARENTCHILDMAPPER where parentid="+resid;
			
			try{
				rs=AMConnectionPool.executeQueryStmt(query);
				while(rs.next()){
					todel.addElement(rs.getString("childid"));
				}
			}catch(Exception exp){
				exp.printStackTrace();
			} finally{
				try{
				AMConnectionPool.closeStatement(rs);
				}catch(Exception exp){
					exp.printStackTrace();
				}
			}
			AMConnectionPool.executeUpdateStmt("delete from AM_PARENTCHILDMAPPER where parentid="+resid);
			// The parent's own id is added so deleteMO removes the monitor together with all its
			// children.
			todel.addElement(String.valueOf(resid));
			// Plain SAP monitors are also registered with the collection handler and topology by
			// resource name; other types instead have their custom attributes removed.
			if(type.equals("SAP")){
				ApplnDataCollectionHandler.getInstance().deleteDataCollection(resname,"SAP");
				TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
				InetService mo=(InetService)tapi.getByName(resname);
				if(mo !=null)
					try{
						tapi.deleteObject(mo,false,false);
					}catch(Exception e){AMLog.fatal("ScheduleSAPDataCollection : Error while deleting topology object for "+resname,e);toret=false;}
			}
			else
				try{
					CAMDBUtil.deleteAttributesOfResource(resid);
				}catch(Exception exp){
					System.out.println("SAP_CCMS : Error occured while deleting custom attributes for CCMS monitor with resource id "+resid+". Error message  : "+exp.getMessage());
				  	exp.printStackTrace();
				}
			DataCollectionControllerUtil.deleteMO(String.valueOf(resid), todel, true);
			if (type.equals("SAP-CCMS")) {
				// CCMS collectors are kept in AMUrlMonitorProcess.instances keyed by the resource
				// id string; the task is taken off the URLMonitor scheduler and then dropped from
				// that map.
				SAPCCMSDataCollector ccmsd=(SAPCCMSDataCollector)AMUrlMonitorProcess.instances.get(String.valueOf(resid));
				Scheduler schedular = Scheduler.getScheduler("URLMonitor");
			 	schedular.removeTask(ccmsd);
				AMUrlMonitorProcess.instances.remove(String.valueOf(resid));
			}
		}catch(Exception e){
			AMLog.fatal("Exception while deleting SAP monitor",e);
			e.printStackTrace();
			toret=false;
		}
		AMLog.debug("ScheduleSAPDataCollection : Deletion completed for resourceid : " + resid+" after " + (System.currentTimeMillis()-t1)+" ms. Status Message : "+toret);
		return toret;
	}
	
	/**
	 * Called by server to check authentication; always reports it as passed
	 */
	public Properties CheckAuthentication(Properties properties) {
		// No check is performed; the same passed result and message are returned for any input.
		Properties toreturn=new Properties();
		toreturn.setProperty("authentication","passed");
		toreturn.setProperty("error","Monitoring Initiated Successfully.");
		return toreturn;
	}
	// delete the trace files of the given background jobs
	public void deleteTraceFiles(List jobidlist){
		String dirname=SAPUtil.SAP_TRACE_FILES;
		File dir=new File(dirname);
		// Does nothing when the trace directory is missing or is not a directory.
		if(dir.isDirectory()){
			String[] filelist=dir.list();
			for(int i=0;i<jobidlist.size();i++){
				for(int j=0;j<filelist.length;j++){
					// Matches by name prefix only: any file whose name starts with SAP_JobTrace_
					// followed by the job id is deleted.
					if(filelist[j].startsWith("SAP_JobTrace_"+jobidlist.get(i))){
						File delfile=new File(dirname+File.separator+filelist[j]);
						delfile.delete();
					}
				}
			}
		}
	}
}
