package com.adventnet.appmanager.server.framework;

/**
 * Job is the interface which has to be implemented for all jobs which are to
 * be scheduled for a specific frequency. Every job should implement the run
 * and return a string representation of the same. Also a method should be 
 * provided for requesting the Job to stop.
 */
public interface Job extends Runnable{
	/**
	 * run is the unit of work the scheduler executes for the job.
	 */
	public void run();
	/**
	 * Redeclaring equals adds no contract. Implementations keep Object's identity check unless
	 * they override it.
	 */
	public boolean equals(Object o);
	public int getResourceID();
	public String toString();	
	public void stopJob();
}
