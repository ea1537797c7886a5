/*
 * Acts as the executor handed to the EUM collector. getData pings the host named in props; if it
 * is reachable, it runs HorizonView.ps1 and appends the metric text produced by
 * collectViewMetrics. The returned string always starts with script_availability and
 * script_message lines, unless the ping itself throws.
 */
package com.calvodex.appmanager.vdesktops.vmware;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.WMIDBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.vdesktops.vmware.datacollection.VMwareViewAbstractDC;

import java.util.Hashtable;
import java.util.Properties;

public class VMwareViewDCImpl extends VMwareViewAbstractDC
{
	private VMwareHorizonViewUtil viewUtil = new VMwareHorizonViewUtil();
	
	public String getData(Properties props) 
	{
		StringBuffer toReturn = new StringBuffer();
		String availability = "0"; 
		String availmess = FormatUtil.getString("am.datacollection.success");
		int pollinterval = 600;
		// Read from props rather than set by a setter, then passed on to collectViewMetrics.
		String resourceid = props.getProperty("resourceid");
		try 
		{
			WMIDBUtil wmiutil = new WMIDBUtil();
            availability = wmiutil.pingTest(props.getProperty("hostname"))?"0":"1";
            // "1" means the ping failed, so the default success message is replaced before the
            // status lines are written.
            availmess = availability.equals("1")?FormatUtil.getString("am.servermonitor.pingfailed"):availmess; //NO I18N
            toReturn.append("script_availability="+availability+"\n");
            toReturn.append("script_message="+availmess+"\n");          
            
            if(availability.equals("1")) //NO I18N
            {
              availmess=FormatUtil.getString("am.servermonitor.pingfailed");
              AMLog.info("VMwareViewAbstractDC : callMain("+props.getProperty("hostname")+") =================>"+toReturn.toString());
              // On ping failure, the caller receives only the two status lines.
              return toReturn.toString();
            }
            
            Hashtable temp = viewUtil.getPSOutput(props, "HorizonView.ps1",0);
            if(props.getProperty("pollinterval") != null) 
    		{	
    			pollinterval = Integer.parseInt(props.getProperty("pollinterval").toString());	
    		}
            
            // Metrics are skipped only when the script returns a single "error" entry.
            if(temp != null && (temp.size() !=1 || temp.get("error") == null)) 
            {
    			String metricDetails = viewUtil.collectViewMetrics(resourceid, temp, pollinterval);
    			toReturn.append(metricDetails+"\n");
            }
		}
		catch (Exception ee) 
		{
			// After an exception, the string holds whatever was appended before it, typically the
			// status lines without metrics.
			ee.printStackTrace();
		}
		
		return toReturn.toString();
	}
}
