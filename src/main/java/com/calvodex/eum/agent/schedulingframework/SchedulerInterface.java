package com.calvodex.eum.agent.schedulingframework;

public interface SchedulerInterface {
}
