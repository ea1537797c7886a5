/*
 * Connects to an ActiveMQ broker over JMX through ApacheActiveMQEUMDataCollector.
 * CheckAuthentication checks the port, opens an MBean server connection, optionally repeats the
 * check against failover properties, and maps each kind of failure to a localized error in the
 * same Properties. Its finally block closes whatever connection the collector holds. callMain
 * refuses to collect without a resourceid; otherwise it collects and formats the map through
 * AgentUtil. Both methods replace the shared dcInf field with a new collector.
 */
package com.adventnet.appmanager.server.framework.apacheactivemq;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.activemq.datacollection.ApacheActiveMQEUMDataCollector;

import java.rmi.ConnectException;
import java.util.HashMap;
import java.util.Properties;

public class ApacheActiveMQ implements CustomDCInf
{
    ApacheActiveMQEUMDataCollector dcInf = null;

    public String callMain(Properties props)
    {
        StringBuffer ActiveMQ = new StringBuffer();
        String resourceID = (String)props.get("resourceid");
        // A missing or empty resource id produces a failure result as newline-separated key=value
        // pairs, with script_availability=0, and no collector is created.
        if(resourceID == null || resourceID.length() == 0)
        {
            AMLog.debug("Apache ActiveMQ Datacollector : Error in Resource ID." + " Resource ID=" + resourceID);
            ActiveMQ.append("script_availability=0\n");
            ActiveMQ.append("script_message=Resource ID is not available\n");
            ActiveMQ.append("custom_dc_error_message=Resource ID is not available\n");
            ActiveMQ.append("custom_dc_error_code=error\n");
            return ActiveMQ.toString();
        } else
        {
            dcInf = new ApacheActiveMQEUMDataCollector();
            HashMap hm=dcInf.startDatacollection(props);
            
            String tableData = AgentUtil.getInstance().getResultString(hm);
            
            return tableData;
        }
        
    }

    public Properties CheckAuthentication(Properties props)
    {
        try
        {
            // The collector is created before the port check so the finally block can inspect its
            // connection. If construction throws, the later dcInf access may fail, and the empty
            // catch around the close absorbs that.
            dcInf = new ApacheActiveMQEUMDataCollector();
            try
            {
                // A null or non-numeric port returns early, but the finally block still runs
                // before the return completes.
                Integer.parseInt((String)props.get("Port"));
            }
            catch(NumberFormatException exc)
            {
                exc.printStackTrace();
                props.put("authentication", "failed");
                props.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message", new String[] {
                    (String)props.get("Port")
                }));
                AMLog.debug("Apache ActiveMQ Datacollector :  Number Format Exception." + " Message=" + exc.getMessage() + ", Host Name =" + props.get("HostName") + ", Port =" + props.get("Port"));
                return props;
            }
            dcInf.getMBeanServerConnection(props);
            // Passed is recorded once the primary connection succeeds. A failed failover
            // connection below overwrites it with failed.
            props.put("authentication", "passed");
            // With failover enabled, the primary connection is closed and a second connection is
            // made from failoverProperties(props). Both endpoints must therefore connect for
            // authentication to stay passed.
            if("true".equalsIgnoreCase(props.getProperty("failoverEnabled")))
            {
                if(dcInf.jmxcon != null)
                {
                    try
                    {
                        dcInf.jmxcon.close();
                    }
                    catch(Exception ex)
                    {
                        // A failed close is only logged, and the failover attempt still goes
                        // ahead.
                        AMLog.debug("Apache ActiveMQ Datacollector : Error While closing connection." + " Message=" + ex.getMessage());
                    }
                }
                try
                {
                    dcInf.getMBeanServerConnection(dcInf.failoverProperties(props));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    props.put("authentication", "failed");
                    props.put("error", FormatUtil.getString("am.webclient.ActiveMQ.error.failoverinauthentication"));
                    AMLog.debug("Apache ActiveMQ Datacollector :  Failover Connection Failed." + " Message=" + e.getMessage() + ", Host Name =" + props.get("HostName") + ", Port =" + props.get("Port"));
                }
            }
        }
        catch(ConnectException exc)
        {
            // java.rmi.ConnectException is caught ahead of the general Exception handler so that
            // it gets the RMI server error message.
            exc.printStackTrace();
            props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.webclient.discovery.rmiservererror.message"));
            AMLog.debug("Apache ActiveMQ Datacollector :  RMI Connection Exception." + " Message=" + exc.getMessage() + ", Host Name =" + props.get("HostName") + ", Port =" + props.get("Port"));
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            props.put("authentication", "failed");
            props.put("error", exc.getMessage());
            // The raw message stored above is overwritten on every path. A JNDI lookup failure
            // prefix gets the JNDI error, and any message containing LoginException gets the
            // authentication error. A null or other message gets the unable-to-connect error with
            // host and port.
            if(exc.getMessage() != null && exc.getMessage().startsWith("Failed to retrieve RMIServer stub: javax.naming.NameNotFoundException"))
            {
                AMLog.debug("Apache ActiveMQ Datacollector :  JNDI Error." + " Message=" + exc.getMessage() + ", Host Name =" + props.get("HostName") + ", Port =" + props.get("Port"));
                props.put("error", FormatUtil.getString("am.webclient.discovery.jndierror.message"));
            } else
            {
                if(exc.getMessage() != null && exc.getMessage().indexOf("LoginException") != -1)
                {
                    AMLog.debug("Apache ActiveMQ Datacollector :  Login Failure Exception." + " Message=" + exc.getMessage() + ", Host Name =" + props.get("HostName") + ", Port =" + props.get("Port"));
                    props.put("error", FormatUtil.getString("am.webclient.discovery.host.authentication.text"));
                } else
                {
                    AMLog.debug("Apache ActiveMQ Datacollector : Unable to Connect Exception." + " Message=" + exc.getMessage() + ", Host Name =" + props.get("HostName") + ", Port =" + props.get("Port"));
                    props.put("error", FormatUtil.getString("am.webclient.discovery.unabletoconnect.message", new String[] {
                        (String)props.get("HostName"), (String)props.get("Port")
                    }));
                }
            }
        }
        finally
        {
            try
            {
                // This closes the last connection the collector opened, which is the failover one
                // when failover ran.
                if(dcInf.jmxcon != null)
                    try
                    {
                        dcInf.jmxcon.close();
                    }
                    catch(Exception ex)
                    {
                        AMLog.debug("Apache ActiveMQ Datacollector : Error While closing connection." + " Message=" + ex.getMessage());
                    }
            }
            catch(Exception e) { }
        }
        // The caller receives the same Properties object it passed in, now carrying authentication
        // and possibly error.
        return props;
    }
}
