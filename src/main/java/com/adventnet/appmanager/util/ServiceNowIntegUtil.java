package com.adventnet.appmanager.util;

//Holds whether ServiceNow integration is enabled and stores the flag in the global config
public class ServiceNowIntegUtil {
	
	
	private boolean isServiceNow=false;
	private static ServiceNowIntegUtil serviceNowIntegUtil= new ServiceNowIntegUtil();
	private ServiceNowIntegUtil(){
		
	}
	
	public static ServiceNowIntegUtil getInstance(){
		return serviceNowIntegUtil;
	}
	
	public boolean isServiceNow() {
		return isServiceNow;
	}
	public void setServiceNow(boolean isServiceNow) {
		// The in-memory flag changes even when the global config write fails; that failure is only
		// printed.
		this.isServiceNow = isServiceNow;
		String s=isServiceNow?"true":"false";
		try {
			DBUtil.insertIntoGlobalConfig("isServiceNow", s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
