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
		// The in-memory flag changes only after the global config write succeeds; a failure is only
		// printed.
		String s=isServiceNow?"true":"false";
		try {
			DBUtil.insertIntoGlobalConfig("isServiceNow", s);
			this.isServiceNow = isServiceNow;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
