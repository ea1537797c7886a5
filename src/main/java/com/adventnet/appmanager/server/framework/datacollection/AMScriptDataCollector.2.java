package com.adventnet.appmanager.server.framework.datacollection;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.HttpURLConnection;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import java.io.File;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

public class AMScriptDataCollector implements AMMonitorInf
{
	protected String error_message = "";
	protected int healthid = 2201;
	protected long collectiontime = -1;
	protected long exit_code = 1;
	protected AMThresholdApplier thresholdobj = null;	
	protected int availability = 1;
	protected int health = 5; // by default clear
	protected long startTime = -1;
	protected long nextpoll = System.currentTimeMillis()+(5*60*1000);
	protected String custom_error_message = "am.datacollection.success";
	protected String custom_error_code = "information";
	protected ArrayList custom_errors = new ArrayList();
	private String rcaMessage = "";
	public HashMap rowMap = null;
	public Set retainRowtables = null;
	/*
	 *it fetches the data from the script's output file and does the necessary processing like parsing, updating errors and deleting absent rows.
	 @param the outputfilename name,resource id,resource content,the delimiter used in the existing string....
	 */
	public void updateResponse(String opfile,char delimiter,int resourceid,Hashtable output,String resourcetype,int baseid,Properties oldmos,String amcreated,Properties oldmos_resid,boolean isScriptexecutionfailed,Properties oldmos_type)
	{
		try
		{
			AMLog.debug("[ AMScriptDataCollector] [ UpdateResponse Function ]");
			File opfilename=new File(opfile);
			String filecontent=null;
			HashMap ht=new HashMap();
			if(!opfile.equals(""))
			{
				AMLog.debug("Output file Exists for resource "+resourceid);
				ht=properties_fileparser(opfilename,delimiter,filecontent,resourceid,output,resourcetype,baseid,oldmos);
				if(ht != null)
				{
					if(baseid != -1)
						insertAttributes(resourceid,delimiter,ht,baseid);
					else
					{
						insertAttributes(resourceid,delimiter,ht);
					}
				}
				else
				{
					AMLog.debug("Parsing the output file returns null for resource "+resourceid);
				}                               
			}
			alertGeneration(resourceid);
			if(error_message != null && !error_message.trim().equals(""))
			{
				if(!isScriptexecutionfailed)
				{
					custom_error_message = error_message;
					custom_error_code = "error";
				}
			}
			if(isScriptexecutionfailed )
			{
				
				isScriptexecutionfailed=false;
	
			}
			try
			{
				if(amcreated.equals("YES"))
				{
					//If there are any errors associated with the MO (because is the mo to be deleted continuously reporting the error)
					if(custom_errors.size()>0)
					{
						custom_error_message = (String)custom_errors.get(0);
					}
					if(custom_errors.size()>1)
					{
						custom_error_code = (String)custom_errors.get(1);
					}
				}
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
			Constants.updateErrors(resourceid,custom_error_code,custom_error_message,startTime,nextpoll,-1,startTime); 
			
			try
			{
				int i=0;
				int prevCount =0;
				int delCount = 0;
				int presCount = 0;
				String todel = "";
				if(oldmos!=null && oldmos.size()>0)
				{
					Enumeration en = oldmos.propertyNames();
					while(en.hasMoreElements())
					{
						try
						{
							String ele= (String)en.nextElement();
							String resid = oldmos_resid.getProperty(ele);
							boolean retainMos = false;
							Properties retainRowProps = null;
							if(retainRowtables != null) {
								String resType = oldmos_type.getProperty(ele);
								retainMos  = retainRowtables.contains(resType);
								retainRowProps = (Properties) rowMap.get(resType);
							}
							if(retainMos){
								thresholdobj = new AMThresholdApplier();
								int avail = Integer.parseInt(retainRowProps.getProperty("avail"));
								String rcaMessage = retainRowProps.getProperty("rcamsg");
								thresholdobj.applyThreshold(Integer.parseInt(resid),Integer.parseInt(getAvailabilityId(oldmos_type.getProperty(ele))),avail,System.currentTimeMillis(),FormatUtil.getString(rcaMessage));
							}
							if(oldmos.getProperty(ele) != null && oldmos.getProperty(ele).equals("ABSENT") && !retainMos)
							{
								if(i==0) 
								{
									todel =  resid;
									i=i+1;
								}
								else 
								{
									todel = todel+"','"+resid;
								}
								delCount = delCount+1;
							}
							else if(oldmos.getProperty(ele) != null && oldmos.getProperty(ele).equals("PRESENT")) presCount=presCount + 1;
						}
						catch(Exception exc)
						{
							exc.printStackTrace();
						}
						prevCount = prevCount +1;
					}
				}
				if(todel != null && !todel.trim().equals("")) 
				{
					boolean delete = true;
					if(resourcetype.equals("WebsphereMQ") || resourcetype.equals("Microsoft MQ"))
					{
						if(Constants.mqdelrow.equals("false")) delete = false;
					}
					if(prevCount == delCount && presCount==0 && exit_code==1 && availability == 0) delete = false;
					if(delete) ScheduleScriptDataCollection.deleteScriptRow(todel,true,String.valueOf(baseid),resourcetype,"");
					//Applying RCA
					int health = new AMRCAnalyser().applyRCA(resourceid,healthid,collectiontime);

					String qry ="update AM_ManagedObjectData set health="+health+" where resid="+resourceid+" and collectiontime="+collectiontime;
					AMConnectionPool.getInstance();
					AMConnectionPool.executeUpdateStmt(qry);
				}        
			}
			catch(Exception exc)
			{
				AMLog.fatal("##Exception##"+exc);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	protected String getDatafromURL(Properties props)
	{
		
		String text ="";
		String url = props.getProperty("Url");
		try
		{			
			HttpURLConnection connection = null;    
			URI uri=null;
			try
			{
				uri = new URI(url);		
				HTTPResponse rsp= null;
				HTTPConnection con = new HTTPConnection(url);
				rsp = con.Get(uri.getPathAndQuery() );
				text = rsp.getText();
				text = text +"\n";
			}
			catch(UnknownHostException ee) 
			{
				text=text + "script_availability=1\n";
				text = text + "script_message=Host Unavailable\n";
			}
		    catch(NoRouteToHostException nre) 
		    {
		    	text=text + "script_availability=1\n";
		    	text=text + "script_message=Host cannot be reached\n";
		    } 
		    catch(InterruptedIOException soc) 
			{  // Timeout 
		    	text = text + "script_availability=1\n";
		    	text = text + "script_message=Connection Timed Out. Increase the time out level\n";
		    }
			 catch (ConnectException e) 
			 {
		    	text=text + "script_availability=1\n";
		    	text=text + "script_message=Url cannot be reached\n";
		    }
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
		return text;
	}

	/**
	 * This method returns the map of the rowtype resources already existing in database..
	 *@param resourceid.
	 */
	protected static Properties getExistingResources(String resourceid,Properties oldmos_resid,Properties oldmos_type)
	{                      
		Properties p=new Properties();
		ResultSet rs=null;	
       		try
		{
			String qry=" select resourceid,resourcename,type from AM_ManagedObject,AM_PARENTCHILDMAPPER where resourceid=childid and parentid="+resourceid+" and type like '%_ROW'";
			rs=AMConnectionPool.executeQueryStmt(qry);
			while(rs.next())
			{
				p.setProperty(rs.getString("resourcename"),"ABSENT");
				oldmos_resid.setProperty(rs.getString("resourcename"),rs.getString("resourceid"));
				oldmos_type.setProperty(rs.getString("resourcename"),rs.getString("type"));
			}
		}
		catch(Exception exc)
		{
			AMLog.fatal("##Exception##"+exc);
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return p;
	}

	public static boolean checkWindows()
	{
		if(System.getProperty("os.name").startsWith("windows") || System.getProperty("os.name").startsWith("Windows"))
			return true;
		else
			return false;

	}

	// to get the path of the file
	public static String parseexec_serverpath(String serverpath,String exec_dir,String serversite)
	{
		String toreturn=null;
		// checking whether the serverpath starts from the execution directory
		if(serverpath.startsWith(exec_dir))
		{
			int len=exec_dir.length();
			boolean bo=false;
			if(serversite != null && serversite.equals("local"))
			{
				bo= checkWindows();
			}
			else
				if(serverpath.startsWith("/"))
			{
				bo=false;
			}
			else                        
				bo=true;      
			// testing whether it is windows.
			if(bo)
			{
				if(exec_dir.charAt(len-1)=='\\') //returning the serverpath by eliminating the execution directory from server path
					toreturn= serverpath.substring(len);
				else
					toreturn= serverpath.substring(len+1);
			}
			else
			{
				if(exec_dir.charAt(len-1)=='/')
					toreturn= serverpath.substring(len);
				else
					toreturn= serverpath.substring(len+1);
			}

		}
		else
		{
			AMLog.debug("The execution directory is not proper");
		}
		return toreturn;
	}
}
