package com.calvodex.appmanager.diagnostics.activitymanager;

import com.calvodex.appmanager.diagnostics.Exception.DiagnosticsException;
import com.calvodex.appmanager.diagnostics.runnable.DiagnosticsRunnableInterface;

import java.util.HashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <code>DiagnosticsThreadPoolExecutor</code> keeps track of all the scheduled diagonistics by name
 * Task count is limited to MAX_TASK_COUNT
 */
@SuppressWarnings("rawtypes")
public class DiagnosticsThreadPoolExecutor {
	
	private ScheduledThreadPoolExecutor schThreadPoolExecutor = null;
	public HashMap<String, DiagnosticsRunnableInterface> diagonisticsMap = new HashMap<String, DiagnosticsRunnableInterface>();
	private HashMap<String, ScheduledFuture> scheduledFutures = new HashMap<String, ScheduledFuture>();
	private static final long MAX_TASK_COUNT = 100;
	 
	public DiagnosticsThreadPoolExecutor(int corePoolSize) {
		schThreadPoolExecutor =  new ScheduledThreadPoolExecutor(corePoolSize);
		// With both policies false, shutdown drops periodic and still-delayed tasks instead of
		// letting them run afterwards.
		schThreadPoolExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
		schThreadPoolExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
	}

	private DiagnosticsThreadPoolExecutor() {}    

	/**
	 * returns true if removed or if the diagonistic was not scheduled
	 * returns false if the executor could not remove the task
	 * exceptions if any errors
	 * */
	public boolean remove(String diagonisticName) throws Exception {
		// Stays true when the name is not in the map, so an unknown name counts as removed.
		boolean toReturn = true;
		// Null, empty or whitespace-only names throw rather than return false.
		if(diagonisticName  == null || diagonisticName.trim().equals("") || ! isValidDiagonistic(diagonisticName)){
			throw new Exception(new StringBuffer("DiagonisticsThreadPoolExecutor: Invalid diagonistic name passed ").append(diagonisticName).toString());
		}
		else if(diagonisticsMap.containsKey(diagonisticName)){
			DiagnosticsRunnableInterface diagRunnable = diagonisticsMap.get(diagonisticName);
			ScheduledFuture future = scheduledFutures.remove(diagonisticName);
			if(diagRunnable != null && future != null){
				// The cancellation result becomes the return value, but the map entry is dropped
				// either way.
				toReturn  = future.cancel(false) || future.isDone();
				schThreadPoolExecutor.remove((Runnable) future);
			}
			diagonisticsMap.remove(diagonisticName);
		}
		return toReturn;	
	}


	/**
	 * scheduleAtFixedRate method takes five arguments and schedules the runnable,
	 * if valid arguments are passed and it also maintains a map to store all the scheduled runnables.
	 */
	public ScheduledFuture scheduleAtFixedRate(String diagonisticName, DiagnosticsRunnableInterface diagRunnable, long initialDelay, long period, TimeUnit unit) throws Exception{
		// Stays null when the earlier entry under this name could not be removed, and then nothing
		// new is scheduled.
		ScheduledFuture temp = null;
		if(diagonisticName  == null || diagonisticName.trim().equals("") || ! isValidDiagonistic(diagonisticName)){
			throw new DiagnosticsException(new StringBuffer("DiagonisticsThreadPoolExecutor: Invalid diagonistic name passed ").append(diagonisticName).toString());
		}else if(diagRunnable == null){ 
			throw new DiagnosticsException(new StringBuffer("DiagonisticsThreadPoolExecutor: Invalid diagonistic runnable object passed ").append(diagRunnable).toString());
		}else if(unit == null || initialDelay < 0 || period < 0){ 
			throw new DiagnosticsException(new StringBuffer("DiagonisticsThreadPoolExecutor: Invalid arguments passed initialDelay-")
			.append(initialDelay).append(", period-").append(period).append(",TimeUnit-").append(unit).toString());
		}
		else if(! isTaskCountWithinMaxLimit()){ 
			throw new DiagnosticsException(new StringBuffer("DiagonisticsThreadPoolExecutor: Task count exceeds the max limit hence can't start ").append(diagonisticName).toString());
		}
		/* to avoid scheduling diagonistic with same name again and again */ 
		if(remove(diagonisticName)){ // diagonistic has been removed successfully
			temp = schThreadPoolExecutor.scheduleAtFixedRate(diagRunnable, initialDelay, period, unit);
			diagonisticsMap.put(diagonisticName, diagRunnable);//adding it into Map to keep track of tasks scheduled
			scheduledFutures.put(diagonisticName, temp);
		}
		return temp;
	}

	/* returns true if task count is less than max limit */
	private boolean isTaskCountWithinMaxLimit() {
		// The limit of 100 is checked against the number of diagnostics currently scheduled.
		return (diagonisticsMap.size() < MAX_TASK_COUNT );
	}

	/* no validation for diagonistic name yet; every name is accepted */
	private boolean isValidDiagonistic(String diagonisticName) {
		return true;
	}

	public void shutDown() {
		schThreadPoolExecutor.shutdown();
		// The map is cleared as well, so remove afterwards returns true for any earlier name.
		diagonisticsMap.clear();
	}
	
	public HashMap<String, DiagnosticsRunnableInterface> getAllScheduledDiagnostics(){
		// Returns the live map, so changes made through it affect remove and scheduling.
		return diagonisticsMap;
	}
}
