package com.calvodex.eum.agent.dcframework.dcinterfaces;

public interface DataCollectorInterface {
}
