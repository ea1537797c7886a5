package com.calvodex.eum.agent.schedulingframework;

public class ScheduleManager {
}
