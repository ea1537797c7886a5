/*
 * Decides whether a host and port answer HTTP with a server other than Apache or IIS.
 * checkResourceType stores the target and port in instance fields, then starts a worker thread
 * that reads those fields, sends a GET and records a boolean. The caller waits at most the
 * timeout. If the worker is still running, the caller stops its connection and interrupts it, then
 * reads the result. A positive result writes the port back into the DiscoveryInfo.
 */
package com.adventnet.appmanager.server.discovery;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

public class WebserverDiscovery implements ResourceTypeIfc
{

	/**
	 * Worker that sends one request; its result stays false unless the Server header check sets
	 * it.
	 */
	class DiscoveryThread extends Thread
	{
		boolean result = false;
		/**
		 * Volatile so that close(), running on the caller's thread, sees the connection once run()
		 * has created it.
		 */
		volatile HTTPConnection con = null;

		public void run()
		{
			long ttime = System.currentTimeMillis();
			HTTPResponse rsp=null;
			try
			{
				String urls = "http://" + target + ":" + portNo;
				URL url = new URL("http://" + target + ":" + portNo);
				con = new HTTPConnection(url);
				// The request path is the URL's file part, which is empty because the URL has no
				// path.
				rsp=con.Get(url.getFile(), "");
				final String text = rsp.getHeader("Server");
				AMLog.debug("The WebserverDiscovery Header value==========>"+text);
				if(text!=null)
				{
					// A missing Server header counts as a match, and so does any header that names
					// neither Apache nor IIS. For example, "Apache/2.4" gives false and "nginx"
					// gives true.
					if(text.indexOf("Apache")==-1 && text.indexOf("IIS")==-1)
					{
							result=true;
					}
					else
						result=false;
				}
				else
					result=true;
			} 
			catch(UnknownHostException uhe)
			{
				result = false;
			}
			catch(NoRouteToHostException nrth)
			{
				result = false;
			}catch( ConnectException c)
			{
			
				result = false;
			}catch( SocketException sock)
			{
				result = false;
			}
			catch( IOException ioe)
			{
				result = false;
			}
			catch(ModuleException meexc)
			{
				// A protocol module failure is only printed, and the result keeps its default of
				// false.
				meexc.printStackTrace();
			}

		}
		/**
		 * Called from the waiting thread to break a request that has hung; failures while closing
		 * are ignored.
		 */
		public void close()
		{
			try
			{
				HTTPConnection c = con;
				if(c != null)
					c.stop();
				if(sock != null)
					sock.close();
			}catch(Exception  e){}
		}
	}
	transient Socket sock = null;
	int portNo = -1;
	int tout = -1;
	String target = "";

	/**
	 * Timeout is in seconds; for example, 5 allows the worker about 5000 ms.
	 */
	public boolean checkResourceType(DiscoveryInfo discInfo, int timeout)
	{
		boolean discoveredOrNot = false;
		// These fields must be set before the thread starts because run() reads them, so two calls
		// sharing one instance at once would overwrite each other's target.
		target = discInfo.getTargetAddress();
		portNo = discInfo.getPortNo();
		DiscoveryThread thread = new DiscoveryThread();
		ApplnLogManager.APPLNOUT.log(ApplnMonitorUtil.getString("Discovering in portnumber ")+portNo+" "+target,1);
		tout = timeout * 1000;
		thread.setName("URLDiscovery-"+discInfo.getTargetAddress()+"-Time-"+System.currentTimeMillis());
		thread.start();
		long ctime = System.currentTimeMillis();

		try
		{
			// Waits up to the timeout plus one nanosecond. An interrupt of this wait is kept for the caller.
			thread.join((long) (timeout * 1000), 1);
		}catch(Exception i) {
			Thread.currentThread().interrupt();
		}

		// The elapsed-time test also catches a worker that finished just after the limit, such as
		// one that ends 5001 ms after start when the timeout is 5.
		if (thread.isAlive() || (System.currentTimeMillis() - ctime) > timeout * 1000)
		{
			try
			{
				if (thread.isAlive())
				{
					thread.close();
				}
				if (thread.isAlive())
				{
					thread.interrupt();
				}
			}catch(Exception e)
			{
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("URLDISC Exception in thread closing for ")+discInfo.getTargetAddress()+":",e);
			}
		}
		if (thread.isAlive())
		{
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("URL DISC QUITTING:")+discInfo.getTargetAddress(),null);
		}

		if (thread.result == true)
		{
			discoveredOrNot = true;
			discInfo.setPortNo(portNo);
		}
		
		thread = null;
		return discoveredOrNot;
	}

	
    /**
     * Command-line check: arguments are the target, the port and the timeout in seconds, and the
     * boolean result is printed.
     */
    public static void main(String args[])
    {
        if(args.length < 3 )
        {
            System.out.println("Usage: java class <targetAddress> <portNo> <timeout>");
            return;
        }
       	WebserverDiscovery udisc = new WebserverDiscovery();
        DiscoveryInfo d = new DiscoveryInfo();
        d.setTargetAddress(args[0]);
        d.setPortNo(Integer.parseInt(args[1]));
        boolean result = udisc.checkResourceType(d, Integer.parseInt(args[2]));
        System.out.println("RESULT ="+result);
   }
}
