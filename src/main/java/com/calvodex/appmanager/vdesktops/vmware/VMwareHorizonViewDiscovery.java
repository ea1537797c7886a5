/*
 * Discovers the components of a VMware Horizon View host. initiateDC pings the host and, only if
 * the ping succeeds, runs HorizonViewComponents.ps1 through the shared VMwareHorizonViewUtil. It
 * then passes the returned table to handleViewInvetory along with the resource id stored by
 * setResID, so setResID should be called first. CheckAuthentication validates credentials on its
 * own by running a WMI query and turning known error text into localized messages. The status
 * lines built in initiateDC are only logged; the method returns nothing.
 */
package com.calvodex.appmanager.vdesktops.vmware;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.MGMoPollerInf;
import com.adventnet.appmanager.server.framework.datacollection.WMIDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.FormatUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VMwareHorizonViewDiscovery implements MGMoPollerInf
{
	public static void main(String args[]) 
	{
		HashMap arguments = new HashMap();
		arguments.put("HostName",args[0]);
		arguments.put("UserName",args[1]);
		arguments.put("Password",args[2]);
		arguments.put("InstallationPath", args[3]);
		new VMwareHorizonViewDiscovery();
	}
	/**
	 * Set by setResID and passed unchanged to handleViewInvetory; it stays null if initiateDC runs
	 * before setResID.
	 */
	private String resourceid = null;
	public String collecttime = "";
	private String resourcename = null;
	private String type = null;
	public String nextdc = "";
	AMConnectionPool cp = AMConnectionPool.getInstance();
	private boolean enabled = true;
	private boolean active = true;
	private long collectiontime = -1;
	private long time = 0;
	private int availabilityID = 9000;
	private static Log log= LogFactory.getLog("DataCollection.script");
	private static Hashtable missingESXHash = new Hashtable();
	
	private VMwareHorizonViewUtil viewUtil = new VMwareHorizonViewUtil();
	@Override
	public void setResID(String resID)
	{
		resourceid = resID;
		
	}
	
	public boolean isEnabled() {
        return enabled;
    }
	
	public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
	
	public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
    
	/**
	 * Expects the capitalised keys HostName, UserName and Password. The result always holds
	 * "authentication" (passed or failed) and "error", which is "Authentication Passed" when the
	 * WMI call reports no ErrorMsg.
	 */
	public Properties CheckAuthentication(Properties props){
        Properties authresult = new Properties();
        String availmess    = "Authentication Passed";
        String authentication ="passed";
        try{
            String host         =props.getProperty("HostName");
            String username     =props.getProperty("UserName");
            String password     =props.getProperty("Password"); 
            
            // The processor query acts only as a probe: any response without ErrorMsg counts as a
            // pass, and the returned values are never read.
            String wmiquery = "Select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
            WMIDataCollector wl = new WMIDataCollector();
            Properties output=wl.getData(host, username, password, wmiquery, new Vector(),"wmiget.vbs");
        	
        	if(output.get("ErrorMsg") != null)
             {
            	 authentication = "failed";
            	 // For example, an ErrorMsg containing "Access is denied" gets the localized
            	 // access-denied text. A message matching neither phrase is passed through as it
            	 // is.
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
        }catch(Exception ex){
            ex.printStackTrace();
            // Any exception, including a missing key that yields null, is reported as failed with
            // the exception's toString as the message.
            authentication = "failed";
            availmess = ex.toString();
        }
        authresult.setProperty("authentication",authentication);
        authresult.setProperty("error",availmess);
        return authresult;
    }
	
	  /**
	   * args must carry HostName, UserName and Password; pollinterval is optional and defaults to
	   * 600.
	   */
	  @Override
	  public void initiateDC(HashMap args) 
	  {
		StringBuilder toreturn = new StringBuilder();
		String availability = "0"; 
		String availmess = FormatUtil.getString("am.datacollection.success");
		int pollinterval = 600;
		try 
		{
			WMIDBUtil wmiutil = new WMIDBUtil();
            // pingTest true maps to "0" and false maps to "1", so "0" means the host is reachable.
            availability = wmiutil.pingTest(args.get("HostName").toString())?"0":"1";
            toreturn.append("script_availability="+availability+"\n");
            toreturn.append("script_message="+availmess+"\n");          
            
            // An unreachable host ends the poll here, before any script runs or any inventory is
            // handled.
            if(availability.equals("1")) //NO I18N
            {
              availmess=FormatUtil.getString("am.servermonitor.pingfailed");
              AMLog.debug("\nVMWareHorizonViewDiscovery : callMain("+args.get("HostName")+") =================>"+toreturn.toString());
              return;
            }
            
            // The PowerShell utility reads lowercase keys, so the capitalised args are copied into
            // Properties under hostname, username and password.
            Properties props = new Properties();
            props.setProperty("hostname", args.get("HostName").toString());
            props.setProperty("username", args.get("UserName").toString());
            props.setProperty("password", args.get("Password").toString());
            Hashtable temp = viewUtil.getPSOutput(props, "HorizonViewComponents.ps1",0);
            toreturn.append(temp.toString()+"\n");
            if(args.get("pollinterval") != null) 
    		{	
    			// A non-numeric interval throws NumberFormatException, which the catch below
    			// handles, so inventory handling is skipped.
    			pollinterval = Integer.parseInt(args.get("pollinterval").toString());	
    		}
            // Inventory is skipped only when the table is exactly one "error" entry. For example,
            // {error=x} is skipped, but {error=x, pool=y} is still handled.
            if(temp != null && (temp.size() !=1 || temp.get("error") == null)) 
            {
    			viewUtil.handleViewInvetory(resourceid, temp, pollinterval, props);
            }
		}
		catch (Exception ee) 
		{
			// Exceptions are swallowed, so the final status lines are still appended and logged.
			ee.printStackTrace();
		}
		// The status lines are appended a second time after the script output, so the log shows
		// availability both before and after the table.
		toreturn.append("\n");
        toreturn.append("script_availability="+availability+"\n");
        toreturn.append("script_message="+availmess+"\n");
        AMLog.info("\nVMWareHorizonViewDiscovery : callMain("+args.get("HostName")+") =================>"+toreturn.toString());

	  }
}
