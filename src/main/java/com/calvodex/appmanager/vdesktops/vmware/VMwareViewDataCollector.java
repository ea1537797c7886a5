/*
 * Entry point for custom data collection and discovery of a Horizon View monitor. callMain
 * connects a new VMwareViewDCImpl to a VMwareViewEUMDataCollector and returns the "xmlResponse"
 * entry of its result. discover hands the configuration to PingDataCollector and converts the
 * result map to Properties with AgentUtil. CheckAuthentication checks credentials with the same
 * WMI probe as the discovery class, but it reads lowercase property keys.
 */
package com.calvodex.appmanager.vdesktops.vmware;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.ping.datacollection.PingDataCollector;
import com.calvodex.eum.vdesktops.vmware.datacollection.VMwareViewAbstractDC;
import com.calvodex.eum.vdesktops.vmware.datacollection.VMwareViewEUMDataCollector;

import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

public class VMwareViewDataCollector implements CustomDCInf, DiscoveryInterface
{
	/**
	 * Replaced with a fresh VMwareViewDCImpl on each callMain, so no executor state carries over
	 * between polls.
	 */
	private VMwareViewAbstractDC viewDCExecutor=null;
	private VMwareHorizonViewUtil viewUtil = new VMwareHorizonViewUtil();
	
	@Override
	public String callMain(Properties props)
	{
		StringBuffer toReturn = new StringBuffer();
		try 
		{
			VMwareViewEUMDataCollector eumDC = new VMwareViewEUMDataCollector();
			viewDCExecutor = new VMwareViewDCImpl();
			eumDC.setDataCollectionExecutor(viewDCExecutor);
			HashMap<String, String> eumResponse = eumDC.startDatacollection(props);
			// If the response lacks xmlResponse, get returns null, and StringBuffer.append(Object)
			// writes the text "null".
			toReturn.append(eumResponse.get("xmlResponse"));
		}
		catch (Exception ee) 
		{
			// After an exception, callMain logs and returns whatever was appended, which may be an
			// empty string.
			ee.printStackTrace();
		}
		AMLog.info("VMwareViewDataCollector : callMain("+props.getProperty("hostname")+") =================>"+toReturn.toString());
    	return toReturn.toString();
	}

	@Override
	public Properties discover(Properties config)
    {
      HashMap discoveryResult = new PingDataCollector().discover(config);
      Properties toreturn     = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
      return toreturn;
    }
	
	@Override
	public Properties CheckAuthentication(Properties props)
    {
        Properties authresult = new Properties();
        String availmess    = "Authentication Passed";
        String authentication ="passed";
        try
        {
            String host         =props.getProperty("hostname");
            String username     =props.getProperty("username");
            String password     =props.getProperty("password"); 
            String wmiquery = "Select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
            WMIDataCollector wl = new WMIDataCollector();
            Properties output=wl.getData(host, username, password, wmiquery, new Vector(),"wmiget.vbs");
            if(output.get("ErrorMsg") != null)
             {
                 authentication = "failed";
                 // The matching order is RPC-unavailable first, then access-denied, then the raw
                 // ErrorMsg text.
                 if(((String)output.get("ErrorMsg")).indexOf("The RPC server is unavailable")!=-1)
                 {
                     availmess = FormatUtil.getString("am.webclient.sharepoint.rpcerror.text");
                 }
                 else if(((String)output.get("ErrorMsg")).indexOf("Access is denied")!=-1)
                 {
                     availmess = FormatUtil.getString("am.webclient.sharepoint.accessdenied.text");
                 }
                 else
                 {
                     availmess = (String)output.get("ErrorMsg");
                 }
             }
        }
        catch(Exception ex)
        {
           ex.printStackTrace();
           authentication = "failed";
           authentication ="failed";
           // Prefers the exception message and falls back to toString when getMessage returns
           // null, for example for a bare NullPointerException.
           availmess=(ex.getMessage() != null) ? ex.getMessage() : ex.toString();
        }
        authresult.setProperty("authentication",authentication);
        authresult.setProperty("error",availmess);
        return authresult;
    }
}
