package com.calvodex.eum.agent.schedulingframework;

/** A task run again and again by ScheduleManager until it reports itself completed. */
public interface SchedulerInterface extends Runnable {

    boolean isCompleted();

    void shutDown();
}
