/*
 * Adapts the Solr collector to the CustomDCInf contract. CheckAuthentication checks the port,
 * delegates discovery, and turns failures into localized errors in the same Properties it returns.
 * callMain runs data collection and formats the resulting map through AgentUtil. Each method
 * stores a new collector in the shared field.
 */
package com.adventnet.appmanager.server.framework.apacheSolr;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.apacheSolr.datacollection.ApacheSolrEUMDataCollector;

import java.util.HashMap;
import java.util.Properties;

public class ApacheSolrDataCollector implements CustomDCInf {

      ApacheSolrEUMDataCollector solrEUMDC = null;
	  
    public Properties CheckAuthentication(Properties props) 
    {	
        try
        {
           // Integer.parseInt also throws NumberFormatException for a null port, so a missing port
           // and a value such as "80a" both end here, before any connection is tried.
           Integer.parseInt((String) props.get("Port"));
        }
        catch (NumberFormatException exc)
        {
            exc.printStackTrace();
            AMLog.debug("ApacheSolrDataCollector: CheckAuthentication() ...  authentication failed Host:port = "+props.get("HostName")+":"+props.get("Port"));
            props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message", new String[]{(String) props.get("Port")}));
            return props;
        }
        try
        {
            solrEUMDC =  new ApacheSolrEUMDataCollector();
	    props = solrEUMDC.discover(props);
	   
	    // discover can report failure inside the returned props, and its error value is then
	    // treated as a resource key and replaced with that key's localized text.
	    if(props.get("authentication")!=null && props.get("authentication").equals("failed")) {
		String errorStr=(String)props.get("error");
	    	props.put("error" ,FormatUtil.getString(errorStr));	    	
	    }
	      
        }catch(Exception e)
        {

            // Any exception from construction or discovery is reported as a generic host
            // authentication failure rather than its own message.
            AMLog.debug("ApacheSolrDataCollector: CheckAuthentication() "+"There is a connection error while discovering resource. host="+ props.get("HostName") + " Port=" + props.get("Port"));
            e.printStackTrace();
            props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.webclient.discovery.host.authentication.text2"));
        }
        return props;
    }

    public String callMain(Properties props) 
    {
    	solrEUMDC = new ApacheSolrEUMDataCollector();
    	
    	HashMap hm =solrEUMDC.startDatacollection(props);
    	
    	// The raw map from the collector is converted to the framework's result string and logged
    	// before it is returned.
    	String tableData = AgentUtil.getInstance().getResultString(hm);
        AMLog.info("ApacheSolrDataCollector: callMain : "+tableData);
	return tableData;

    }
}
