/*
 * Delegates Geronimo data collection and connection checks to GeronimoEUMDataCollector, creating a
 * fresh collector on each call and keeping no state.
 */
package com.adventnet.appmanager.server.framework.apachegeronimo;

import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.calvodex.eum.geronimo.datacollection.GeronimoEUMDataCollector;

import java.util.HashMap;
import java.util.Properties;

public class GeronimoDataCollector implements CustomDCInf 
{
   
public String callMain(Properties props) {
	String tableData=null;
	// Any exception is printed and swallowed, so callMain then returns null instead of a result
	// string.
	try{
		
	GeronimoEUMDataCollector eumDataCollector=new GeronimoEUMDataCollector();
	HashMap map=eumDataCollector.startDatacollection(props);
	tableData=AgentUtil.getInstance().getResultString(map);
	
	}catch (Exception e) {
		e.printStackTrace();
	}
	
	return tableData;
}

public Properties CheckAuthentication(Properties props) {
	try{
		GeronimoEUMDataCollector eumDataCollector=new GeronimoEUMDataCollector();
	
		// The collector's own CheckAuthentication, called with true, builds the result; an
		// exception makes this method return null rather than props.
		Properties p= eumDataCollector.CheckAuthentication(props,true);
		return p;
		
	}catch (Exception e) {
		e.printStackTrace();
		return null;
	}

}
}
