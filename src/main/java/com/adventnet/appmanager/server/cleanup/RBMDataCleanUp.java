/*
 * Purges aged RBM data under ./projects/webscripts: old screenshot folders and their
 * AM_SELENIUMIMAGEDATA rows, the contents of Perf_Metrics folders, and test files older than five
 * days. run performs the three steps in order and then queues itself on the "RBM_DataCleanUp"
 * scheduler 86,400,000 ms (24 hours) later. Each step catches its own exceptions, so a failure in
 * one does not stop the others or the rescheduling.
 */
package com.adventnet.appmanager.server.cleanup;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.scheduler.Scheduler;

import java.io.File;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;

public class RBMDataCleanUp implements Runnable{

	/**
	 * This field is static and only cleanRBMImages sets it, to the day of the month of its last
	 * run, so image cleanup runs at most once a day.
	 */
	private static int rbmImgCleanupDate = 0;
	
	private Scheduler cleanUpScheduler = null;
	
	public RBMDataCleanUp(){
		// Fetches an existing scheduler by name; run needs it to queue the next run.
		cleanUpScheduler = Scheduler.getScheduler("RBM_DataCleanUp"); // NO I18N
	}
	
	@Override
	public void run() {
		cleanRBMImages();
		cleanRBMPerfData();
		cleanRBMTestScripts();
		cleanUpScheduler.scheduleTask(this,System.currentTimeMillis()+86400000);  // one day later
	}

	private void cleanRBMImages(){
		
		int today = Calendar.getInstance().get(Calendar.DATE);
		// Compares the day of month only, so a second run on the same date, from any instance,
		// returns here.
		if(rbmImgCleanupDate == today){
			return;
		}

		rbmImgCleanupDate = today;
		// 30L makes the product long: 2,592,000,000 ms exceeds the int maximum.
		long thirthyDaysTimeFrame = 30L*24*60*60*1000;

		String qry = "select RESOURCEID,IMAGELOCATION from AM_SELENIUMIMAGEDATA where COLLECTIONTIME <= "+(System.currentTimeMillis()-thirthyDaysTimeFrame)+" order by COLLECTIONTIME desc"; // NO I18N
		
		AMLog.debug("Img Cleanup Query : "+qry);
		
		HashSet <String> resourceIds = new HashSet <String> ();
		
		ResultSet rs = null;
		LinkedHashMap<String, String> imageProps = new LinkedHashMap<String, String>();
		try{					
			rs = AMConnectionPool.executeQueryStmt(qry);
			while(rs.next()){
				// Keyed by location with insertion order kept, so iteration follows the
				// newest-first order of the query.
				imageProps.put(rs.getString("IMAGELOCATION"), rs.getString("RESOURCEID")); // NO I18N
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		
		
		// Keeps the first location seen for each resource and deletes the rest. The query's
		// COLLECTIONTIME order, newest first, decides which one survives.
		for(Iterator<String> iterator = imageProps.keySet().iterator(); iterator.hasNext();){
			try{
				String imgLocation = iterator.next();
				String resourceId = imageProps.get(imgLocation);
				// Example: rows (r1,a), (r1,b), (r2,c) keep a and c and delete b.
				if(resourceIds.contains(resourceId)){
					deleteFolder(imgLocation);
					continue;
				}
				
				resourceIds.add(resourceId);
			
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private void cleanRBMPerfData(){
		
		String folder = "."+File.separator+"projects"+File.separator+"webscripts";// NO I18N
		File parentDir = new File(folder);
		if(parentDir.exists() == false){
			return;
		}
		// Each subdirectory other than ScreenShots is walked one level down, and the contents of
		// every agent directory's Perf_Metrics are removed while the folder itself stays.
		File[] subdirs = parentDir.listFiles((java.io.FileFilter) DirectoryFileFilter.DIRECTORY);
		
		// The whole walk shares one try, so an error in any directory ends the walk for all the
		// rest.
		try{
			for(File dir : subdirs){
				if(dir.getName().equalsIgnoreCase("ScreenShots")){
					continue;
				}
				File [] agentDirs = dir.listFiles((java.io.FileFilter) DirectoryFileFilter.DIRECTORY);
				
				for(File agentDir : agentDirs){
					File perfDir = new File(agentDir.getAbsolutePath()+File.separator+"Perf_Metrics");// NO I18N
					if(perfDir.exists() == false){
						continue;
					}
					
					FileUtils.cleanDirectory(perfDir);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void cleanRBMTestScripts(){
		File dir = new File("."+File.separator+"projects"+File.separator+"webscripts"+File.separator+"test"); // NO I18N
		try{
			if(dir.exists() == true){
				long fiveDaysTimeFrame = 5L*24*60*60*1000;
				
				long purgeTime = System.currentTimeMillis()-fiveDaysTimeFrame;
				
				File [] listFiles = dir.listFiles();
				
				for(File listFile : listFiles){
					// Items last modified more than 432,000,000 ms (five days) ago are deleted;
					// deleteQuietly also removes directories and swallows errors.
					if(listFile.lastModified() < purgeTime){
						FileUtils.deleteQuietly(listFile);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void deleteFolder(String folderLocation){
		
		String file = "."+File.separator+"projects"+File.separator+"webscripts"+File.separator+"ScreenShots"+File.separator+folderLocation;// NO I18N
		
		AMLog.debug("FolderLocation : "+file);		
		
		try{
			File fileToDelete = new File(file);
			
			// The table row is deleted only when the folder existed, so a location already missing
			// on disk keeps its row.
			if(fileToDelete.exists() == true){
				FileUtils.deleteQuietly(fileToDelete);
				deleteFromTable(folderLocation);			
			}

		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	private void deleteFromTable(String folderLocation){
		
		// escape single quotes so the location cannot break out of the SQL literal
		String qry = "delete from AM_SELENIUMIMAGEDATA where IMAGELOCATION='"+ folderLocation.replace("'", "''")+"'"; // NO I18N
		
		try{
			AMConnectionPool.executeUpdateStmt(qry);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
