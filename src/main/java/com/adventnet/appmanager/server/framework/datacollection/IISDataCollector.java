package com.adventnet.appmanager.server.framework.datacollection;

import HTTPClient.AuthSchemeNotImplException;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.discovery.IISDiscovery;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class IISDataCollector implements ApplnDataCollectionInf {
	public void initialize(String initXML) {
			
		
	}

	@Override
	public ApplnData[] getCollectedData(CollectData cd) {
		
		int resID = -1;
		long startTime = System.currentTimeMillis();
		boolean removeDcTimeCache = false;
		try {
			long nextpoll = System.currentTimeMillis();
			ResourceConfig resConfig = null;
			try {
				resConfig = (ResourceConfig)cd;
			}catch(Exception e) {
				e.printStackTrace();
			}
			resID = resConfig.getresourceID();
			AMLog.debug("IISDataCollector : Data Collection started for IIS Server Host : "+resConfig.getHostName()+", Port : "+resConfig.getApplnDiscPort()+" RESOURCEID :: "+resID);
			long pollinterval_mon = cd.getPollInterval();
			nextpoll =  startTime + (pollinterval_mon *1000); //NO I18N
	 
			if(DataCollectionControllerUtil.underMaintenance(resConfig.getresourceID(),2000,System.currentTimeMillis())){
				removeDcTimeCache = true;
				Constants.updateErrors(resID,"information","am.datacollection.maintenance",startTime,nextpoll,-1,startTime);
				return null;
			}
	 
			if (DataCollectionControllerUtil.isUnManaged(String.valueOf(resConfig.getresourceID()))) {
				removeDcTimeCache = true;
				Constants.updateErrors(resID,"information","am.datacollection.unmanaged",startTime,nextpoll,-1,startTime);
				return null;
			}
			
			String target = "";
			int portNo = -1;
			long responseTime = 0L;
			
			int health = 5;
			portNo = resConfig.getApplnDiscPort();
			target = resConfig.getHostName();
	
			AMThresholdApplier thresholdobj = new AMThresholdApplier();
			String query = null;
			
			int tempexc = 0;
			Hashtable hostdetails  = getHostdetails(resID);
			IISDiscovery discovery = new IISDiscovery();
         	int timeOut = Constants.socketTimeOut;
             try {
					boolean available=false;
					String sslenabled = ("true".equalsIgnoreCase(DBUtil.getsslstatus(resID)))+""; // NO I18N
					DiscoveryInfo discInfo = new DiscoveryInfo();
			       			discInfo.setTargetAddress(target);
                            discInfo.setPortNo(portNo);
                            discInfo.setUserProperty("sslenabled",sslenabled); // NO I18N
					if(hostdetails != null){
						discInfo.setUserProperty("userName", (String) hostdetails.get("USERNAME")); // NO I18N
						discInfo.setUserProperty("password", (String) hostdetails.get("PASSWORD")); // NO I18N
						discInfo.setUserProperty("mode", (String) hostdetails.get("MODE")); // NO I18N
					}
                            discInfo.setUserProperty("ResourceID",String.valueOf(resConfig.getresourceID()));
                            discInfo.setUserProperty("NeglectResponseHeaderCheck","true"); // NO I18N
					available = discovery.checkResourceType(discInfo,timeOut);
					responseTime = Long.parseLong(discInfo.getUserProperty("responseTime"));
					AMLog.debug("IISDataCollector::: Error Message:"+discInfo.getUserProperty("error_message")+"\tavailable:"+available+"\tresponseTime:"+responseTime); //No I18N
				   if(discInfo.getUserProperty("error_message") == null && available){
						thresholdobj.applyThreshold(resID,2000,1L,startTime); 
						thresholdobj.applyThreshold(resID,2002,responseTime,startTime); // No I18N
						try{
							getIISdata(resID,startTime,nextpoll, discInfo);
						}catch(Exception ex1){
							ex1.printStackTrace();
						}
						health = new  AMRCAnalyser().applyRCA(resID,2001,startTime);
						query = "insert into AM_ManagedObjectData values("+resID+",1,"+health+","+responseTime+","+startTime+")"; // NO I18N
						AMConnectionPool.executeUpdateStmt(query);
				   }else{ 
							String message = discInfo.getUserProperty("error_message");
							if(message != null && message.length()> 0){
								Constants.updateErrors(resID,"error",message,startTime,nextpoll,-1,startTime);
							}else{
								Constants.updateErrors(resID,"error","am.datacollection.failure",startTime,nextpoll,-1,startTime);
							}
							if(tempexc ==0){
								thresholdobj.applyThreshold(resID,2000,0L,startTime,message); 	
								health = new  AMRCAnalyser().applyRCA(resID,2001,startTime);
								query = "insert into AM_ManagedObjectData values("+resID+",0,"+health+",-1,"+startTime+")";
								try{
									AMConnectionPool.executeUpdateStmt(query);
								}catch(SQLException sqlexc){
									sqlexc.printStackTrace();
								}
							}
					  }
					} catch (Exception e) {
									String message = "";
									if (e instanceof AuthSchemeNotImplException) {
										System.out.println("HTTPClient.AuthSchemeNotImplException is obtained during the IIS DataCollection");			
										message = "Authenticated server";
										tempexc = 2;
									}
									if (e instanceof ConnectException) {
								 		message = FormatUtil.getString("am.webclient.addmonitor.iis.resourcedown.txt");
									}else if (e instanceof UnknownHostException) {
										message = FormatUtil.getString("am.webclient.addmonitor.iis.hostcannotidentify.txt");
									}else if (e instanceof NoRouteToHostException) {
										message = FormatUtil.getString("am.webclient.addmonitor.iis.hostcannotreach.txt");
									}else if (((e instanceof SocketException)	|| (e instanceof IOException)) && !(e instanceof InterruptedIOException)) {	
									
									}else if (e instanceof InterruptedIOException) {
										message = FormatUtil.getString("am.webclient.addmonitor.iis.timedout.txt");
									}else { 
							   			tempexc = 1;
										e.printStackTrace();
						    		}
   						            if(message != null && message.length()> 0){
						                Constants.updateErrors(resID,"error",message,startTime,nextpoll,-1,startTime);
                                    }else{ 
										Constants.updateErrors(resID,"error","am.datacollection.failure",startTime,nextpoll,-1,startTime);
									}
   							        if(tempexc ==0){
				                       thresholdobj.applyThreshold(resID,2000,0L,startTime,message); 	
				                       health = new  AMRCAnalyser().applyRCA(resID,2001,startTime);
				                       query = "insert into AM_ManagedObjectData values("+resID+",0,"+health+",-1,"+startTime+")";
				                       try{
					                   		AMConnectionPool.executeUpdateStmt(query);
				                      }catch(SQLException sqlexc){
					                      sqlexc.printStackTrace();
				                      }
				                    }else if( tempexc == 2){
				                       thresholdobj.applyThreshold(resID,2000,1L,startTime);
					                   thresholdobj.applyThreshold(resID,2002,responseTime,startTime); // No I18n
					                   health = new  AMRCAnalyser().applyRCA(resID,2001,startTime);
					                   query = "insert into AM_ManagedObjectData values("+resID+",1,"+health+","+responseTime+","+startTime+")"; // No I18N							
				                       try{
					                   		AMConnectionPool.executeUpdateStmt(query);
				                       }catch(Exception exc){
					               		 exc.printStackTrace();
					  					}
					                 }
					           }
 		  		  AMLog.debug("IISDataCollector : Data Collection completed for IIS Server Host : "+resConfig.getHostName()+", Port : "+resConfig.getApplnDiscPort()+" after "+(System.currentTimeMillis()-startTime)+" ms");
 		    } catch (Exception ex) {
			 	ex.printStackTrace();
			 	return null;
		    } finally {
				try {
					if (removeDcTimeCache) {
						AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resID);
					} else {
						long dcTimeinMilliSecs = System.currentTimeMillis() - startTime;
						AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resID, dcTimeinMilliSecs);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		return null;
}	
	
    public void getIISdata(int resID, long startTime, long nextpoll, DiscoveryInfo discInfo){
    	    AMThresholdApplier thresholdobj = new AMThresholdApplier();
    	    String mode = "";
			String hostname = "";
			String username = "";
			String password = "";
			String query = null;
			int health = 5;
			setErrorMsg(resID,"");
    	    if(discInfo != null)
		    {
    	        mode = discInfo.getUserProperty("mode");
    	        hostname = discInfo.getTargetAddress();
                username = discInfo.getUserProperty("userName");
                password = discInfo.getUserProperty("password");
	  		
	  			if(mode != null && mode.equals("WMI"))
			    {
					Hashtable statementTable  = this.getStatementTable();
					Hashtable commands = this.getCommands();
					long lasttime = getlastcollectiontime(resID);
					Enumeration e;
		  			WMIDataCollector wmiCollector = new WMIDataCollector();
		  			String disablequery = "select AM_PARENTCHILDMAPPER.CHILDID  from AM_PARENTCHILDMAPPER inner join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID  where AM_PARENTCHILDMAPPER.PARENTID="+resID+" and (AM_ManagedObject.TYPE='IIS-Website' OR AM_ManagedObject.TYPE='IIS-ApplicationPool') and AM_ManagedObject.DCSTARTED=7"; // NO I18N
					ArrayList disabledlist = new ArrayList();
					ResultSet rs1 = null;
					try{
						rs1 =AMConnectionPool.executeQueryStmt(disablequery);
						while(rs1.next()){
							disabledlist.add(rs1.getString("CHILDID"));
						}
						rs1.close();
					}catch(Exception ex){
						ex.printStackTrace();
					}              	  
					e = commands.keys();	
					Hashtable output; 

					try{
					while(e.hasMoreElements()){
						String key = (String)e.nextElement();
						output = wmiCollector.getIISData(hostname,username,password,(String)commands.get(key),new Vector(),"wmiget.vbs"); // NO I18N
						if(output.get("ErrorMsg") != null)
                        {
	                        setErrorMsg(resID,(String) output.get("ErrorMsg"));
	                        
	                        if(((String) output.get("ErrorMsg") != null) && ((String) output.get("ErrorMsg")).indexOf("Access is denied") != -1 )
	                        {
	                        	Constants.updateErrors(resID,"error","am.errormsg.wmi.authenticationfailure.text",startTime,nextpoll,-1,startTime);  //No I18N
	                        }
	                        else
	                        {
	                        	Constants.updateErrors(resID,"information","am.datacollection.success",startTime,nextpoll,-1,startTime);
	                        }
	                        return;
	                    }
                        Constants.updateErrors(resID,"information","am.datacollection.success",startTime,nextpoll,-1,startTime);
                        Enumeration websiteNames = output.keys();
                        while(websiteNames.hasMoreElements()){
							String websiteName = (String) websiteNames.nextElement();
							Properties props = (Properties) output.get(websiteName);
							int websiteresid = this.checkAndInsertIntoAM_MO(resID,websiteName,"IIS-Website","IIS Website added."); // NO I18N
							if(disabledlist.contains(String.valueOf(websiteresid))){
								continue;
							}
							Properties olddata = getPreviousData(websiteresid,lasttime);
					       boolean avail =  addData(websiteresid,key,props,statementTable,startTime,lasttime,olddata);

                        	try {
								if(avail == false) {
		                    		thresholdobj.applyThreshold(websiteresid,2015,0L,startTime,"Website is down"); // NO I18N 
	                   				health = new  AMRCAnalyser().applyRCA(websiteresid,2014,startTime);
                    				query = "insert into AM_ManagedObjectData values("+websiteresid+",0,"+health+",-1,"+startTime+")"; // NO I18N 
					            	AMConnectionPool.executeUpdateStmt(query);
				                  }else{
	                            	thresholdobj.applyThreshold(websiteresid,2015,1L,startTime,"Website is up"); // NO I18N 
					                health = new  AMRCAnalyser().applyRCA(websiteresid,2014,startTime);
					                query = "insert into AM_ManagedObjectData values("+websiteresid+",1,"+health+",-1,"+startTime+")"; // NO I18N 
					                AMConnectionPool.executeUpdateStmt(query);
                                  }
                              } catch (Exception exc) {
								   exc.printStackTrace();
                              }
                          }
                      }
					}finally{
						closeStatements(statementTable);
					}
					  String outputStr = wmiCollector.execute(hostname,username,password, "iisAppPoolList.vbs", new Vector(), 300);  // NO I18N
					  AMLog.debug("IIS Application script output for RESOURCEID :: "+resID+" : \n"+outputStr);
					  String startStr = "The final output starts here :"; // NO I18N
	 				  int startIndex = outputStr.indexOf(startStr)+startStr.length();
					  int endIndex = outputStr.indexOf("The final output Ends here :");
					  if(endIndex != -1 ){
						outputStr = outputStr.substring(startIndex,endIndex);
						AMLog.debug("IIS App Pool List for RESOURCEID :: "+resID+" ::"+outputStr);
		 				outputStr = outputStr.replaceAll("[\u0000-\u001f]", "");
						AMLog.debug("IIS App Pool List for RESOURCEID :: "+resID+" ::"+outputStr);

	   				try{
						JSONArray poolList = new JSONArray(outputStr);
						int length = poolList.length();
						PreparedStatement prepStmtForPoolData = AMConnectionPool.getPreparedStatement("INSERT INTO AM_IIS_APPLICATIONPOOL_DATA VALUES (?,?,?,?,?)"); //NO I18N
						try{
						for(int i=0;i<length;i++)
						{
							JSONObject poolDetail = poolList.getJSONObject(i);
							String poolName = poolDetail.getString("Name"); //NO I18N
							int state = poolDetail.getInt("State"); //NO I18N
							double cpuUsage = poolDetail.getDouble("CpuUsage"); //NO I18N
							double memUsage = poolDetail.getDouble("MemUsage"); //NO I18N
							long processCnt = poolDetail.getLong("WorkerProcessCnt"); //NO I18N
							int poolResID = this.checkAndInsertIntoAM_MO(resID, poolName, "IIS-ApplicationPool", "IIS Application Pool added."); // NO I18N
							try {
									if(!disabledlist.contains(String.valueOf(poolResID)))
									{
										try
										{
											//for threshold profile
											this.applythreshold(poolResID, "2018", (long)(cpuUsage), startTime); //NO I18N
											this.applythreshold(poolResID, "2019", (long)(memUsage), startTime); //NO I18N
											this.applythreshold(poolResID, "2020", processCnt, startTime); //NO I18N
											
											prepStmtForPoolData.setLong(1,Long.parseLong(poolResID+""));
											prepStmtForPoolData.setDouble(2,cpuUsage);
											prepStmtForPoolData.setDouble(3,memUsage);
											prepStmtForPoolData.setLong(4,processCnt);
											prepStmtForPoolData.setLong(5, startTime);
											prepStmtForPoolData.addBatch();
										}
										catch(Exception e1)
										{
											e1.printStackTrace();
										}
										if(state == 0 || state == 1 )
										{//No i18N
											thresholdobj.applyThreshold(poolResID,2017,1L,startTime,FormatUtil.getString("am.webclient.iis.appPool.up")); 
											health = new  AMRCAnalyser().applyRCA(poolResID,2016,startTime);
											query = "insert into AM_ManagedObjectData values("+poolResID+",1,"+health+",-1,"+startTime+")"; // NO I18N 
											AMConnectionPool.executeUpdateStmt(query);
										}
										else
										{
											thresholdobj.applyThreshold(poolResID,2017,0L,startTime,FormatUtil.getString("am.webclient.iis.appPool.down")); 
											health = new  AMRCAnalyser().applyRCA(poolResID,2016,startTime);
											query = "insert into AM_ManagedObjectData values("+poolResID+",0,"+health+",-1,"+startTime+")"; // NO I18N 
											AMConnectionPool.executeUpdateStmt(query);
										}
									}
							   
							   } catch (SQLException ex) {
									ex.printStackTrace();
							   } 
					    }
						if(length > 0 && prepStmtForPoolData != null)// No I18N
						{
							try
							{
								prepStmtForPoolData.executeBatch();
								prepStmtForPoolData.clearBatch();
							}
							catch (SQLException e1) {
								e1.printStackTrace();
							}
							finally{
							  prepStmtForPoolData.close();
							}
						}
						}finally{
							AMConnectionPool.closePreparedStatement(prepStmtForPoolData);
						}
					}catch(Exception jse)
					{
						jse.printStackTrace();
					}
				}
		   else
		   {
				AMLog.debug("No data obtained when getting the Application Pool List for RESOURCEID :: " + resID + " : The output of the command is :" + outputStr); //NO I18N
			}  
		    
	
	    }
		else
		{
			Constants.updateErrors(resID,"information","am.datacollection.success",startTime,nextpoll,-1,startTime);
		}
    }   else{
    		Constants.updateErrors(resID,"information","am.datacollection.success",startTime,nextpoll,-1,startTime);
    }
	}
	
	public boolean addData(int resid,String key,Properties data,Hashtable statementTable,long coltime,long lasttime,Properties olddata){
	     long BytesSentPersec = -1;
	     long BytesReceivedPersec = -1;
	     long BytesTotalPersec = - 1;
	     long FilesSentPersec = -1;
	     long FilesReceivedPersec = -1;
	     long FilesPersec = -1;
	     long CurrentAnonymousUsers = -1;
	     long CurrentNonAnonymousUsers = -1;
	     long CurrentConnections = -1;
	     long AnonymousUsersPersec = -1;
	     long NonAnonymousUsersPersec = -1;
	     
	     long BytesSent = -1;
	     long BytesReceived = -1;
	     long BytesTotal = -1;
	     long FilesSent = -1;
	     long FilesReceived = -1;
	     long Files = -1;
	     long AnonymousUsers = -1;
	     long NonAnonymousUsers = -1;
	     
	     long timediff = coltime-lasttime;
	     
	     boolean availability = true;
	     if (data.getProperty("ErrorMsg") != null) {
	    	System.out.println("Error in IIS Server data collection for "+key+" for "+resid+" is "+data);
	    }
	     if (key.equals("webservice") && data.getProperty("ErrorMsg") == null) {
	    	 if (data.getProperty("BytesSentPersec") != null){
	    		 BytesSent = Long.parseLong(data.getProperty("BytesSentPersec"));
	    		 BytesSentPersec = calculateRate(String.valueOf(BytesSent), olddata, "BytesSentPersec", timediff,"2003", resid, coltime);
	    	 }
	    	 if (data.getProperty("BytesReceivedPersec") != null){
	    		 BytesReceived = Long.parseLong(data.getProperty("BytesReceivedPersec"));
 			BytesReceivedPersec = calculateRate(String.valueOf(BytesReceived), olddata, "BytesReceivedPersec", timediff,"2004", resid, coltime);
	    	 }
	    	 if (data.getProperty("BytesTotalPersec") != null){
	    		 BytesTotal = Long.parseLong(data.getProperty("BytesTotalPersec"));
	    		 BytesTotalPersec = calculateRate(String.valueOf(BytesTotal), olddata, "BytesTotalPersec", timediff,"2005", resid, coltime);
	    	 }
	    	 if (data.getProperty("FilesSentPersec") != null){
	    		 FilesSent = Long.parseLong(data.getProperty("FilesSentPersec"));
	    		 FilesSentPersec =  calculateRate(String.valueOf(FilesSent), olddata, "FilesSentPersec", timediff,"2006", resid, coltime); 
	    	 }
	    	 if (data.getProperty("FilesReceivedPersec") != null){
	    		 FilesReceived = Long.parseLong(data.getProperty("FilesReceivedPersec"));
	    		 FilesReceivedPersec = calculateRate(String.valueOf(FilesReceived), olddata, "FilesReceivedPersec", timediff,"2007", resid, coltime);
	    	 }
	    	 if (data.getProperty("FilesPersec") != null){
	    		 Files = Long.parseLong(data.getProperty("FilesPersec"));
	    		 FilesPersec = calculateRate(String.valueOf(Files), olddata, "FilesPersec", timediff,"2008", resid, coltime);
	    	 }
	    	 if (data.getProperty("CurrentConnections") != null) {
			     String tempCurrentConnections = data.getProperty("CurrentConnections");
			     CurrentConnections = (tempCurrentConnections != null) ? Long.parseLong(tempCurrentConnections) : -1;
			     applythreshold(resid,"2009",CurrentConnections,coltime);
	     	 }
	    	 if (data.getProperty("CurrentAnonymousUsers") != null){
			     String tempCurrentAnonymousUsers = data.getProperty("CurrentAnonymousUsers");
			     CurrentAnonymousUsers = (tempCurrentAnonymousUsers != null) ? Long.parseLong(tempCurrentAnonymousUsers) : -1;
                             applythreshold(resid,"2010",CurrentAnonymousUsers,coltime);
	    	 }
	    	 if (data.getProperty("AnonymousUsersPersec") != null){
	    		 AnonymousUsers = Long.parseLong(data.getProperty("AnonymousUsersPersec"));
	    		 AnonymousUsersPersec = calculateRate(String.valueOf(AnonymousUsers), olddata, "AnonymousUsersPersec", timediff,"2011", resid, coltime);
	    	 }	 
			 if (data.getProperty("CurrentNonAnonymousUsers") != null){
				 String tempCurrentNonAnonymousUsers = data.getProperty("CurrentNonAnonymousUsers");
				 CurrentNonAnonymousUsers = (tempCurrentNonAnonymousUsers != null) ? Long.parseLong(tempCurrentNonAnonymousUsers) : -1; 
                 applythreshold(resid,"2012",CurrentNonAnonymousUsers,coltime);
			 }
	    	 if (data.getProperty("NonAnonymousUsersPersec") != null){
	    		 NonAnonymousUsers = Long.parseLong(data.getProperty("NonAnonymousUsersPersec"));
	    		 NonAnonymousUsersPersec = calculateRate(String.valueOf(NonAnonymousUsers), olddata, "NonAnonymousUsersPersec", timediff,"2013", resid, coltime);
	    	 }
	    	 if (data.getProperty("ServiceUptime") != null) {
	    		 long ServiceUptime = Long.parseLong(data.getProperty("ServiceUptime"));
	    		 if(ServiceUptime > 0){
				    availability = true;
			     }else{
			    	 availability = false;
			     }
	    	 }
		     try {
	    			PreparedStatement prepStmtforTraffic = (PreparedStatement)statementTable.get("traffic");
	    			prepStmtforTraffic.setLong(1,resid);
			    	prepStmtforTraffic.setLong(2,BytesSent);
			    	prepStmtforTraffic.setLong(3,BytesSentPersec);
			    	prepStmtforTraffic.setLong(4,BytesReceived);
			    	prepStmtforTraffic.setLong(5,BytesReceivedPersec);
			    	prepStmtforTraffic.setLong(6,BytesTotal);
			    	prepStmtforTraffic.setLong(7,BytesTotalPersec);
			    	prepStmtforTraffic.setLong(8,FilesSent);
			    	prepStmtforTraffic.setLong(9,FilesSentPersec);
			    	prepStmtforTraffic.setLong(10,FilesReceived);
			    	prepStmtforTraffic.setLong(11,FilesReceivedPersec);
			    	prepStmtforTraffic.setLong(12,Files);
			    	prepStmtforTraffic.setLong(13,FilesPersec);
				    prepStmtforTraffic.setLong(14, coltime);
			    	prepStmtforTraffic.addBatch();
		       }catch (Exception ex) {
                 	ex.printStackTrace();
               }
		       try {
			    	PreparedStatement prepStmtforUsers = (PreparedStatement)statementTable.get("users");
			    	prepStmtforUsers.setLong(1,resid);
			    	prepStmtforUsers.setLong(2,CurrentConnections);
			    	prepStmtforUsers.setLong(3,CurrentAnonymousUsers);
			    	prepStmtforUsers.setLong(4,CurrentNonAnonymousUsers);
			    	prepStmtforUsers.setLong(5,AnonymousUsers);
			    	prepStmtforUsers.setLong(6,AnonymousUsersPersec);
			    	prepStmtforUsers.setLong(7,NonAnonymousUsers);
			    	prepStmtforUsers.setLong(8,NonAnonymousUsersPersec);
			    	prepStmtforUsers.setLong(9, coltime);
			    	prepStmtforUsers.addBatch();
                }catch (Exception ex) {
                	ex.printStackTrace();
                }
	    	 }
 	        executeBatch(statementTable);

	        return availability; 	
	}
	
	public Hashtable getCommands(){
        try{   
    		Hashtable commands = new Hashtable();
    		commands.put("webservice", "select Name , BytesSentPersec , BytesReceivedPersec , BytesTotalPersec , FilesSentPersec , FilesReceivedPersec , FilesPersec , CurrentAnonymousUsers , CurrentNonAnonymousUsers , AnonymousUsersPersec , NonAnonymousUsersPersec , CurrentConnections , ServiceUptime from Win32_PerfRawData_W3SVC_WebService"); // No I18N
    		return commands;	
        }catch(Exception ex){
              ex.printStackTrace();
        }
      	return new Hashtable();

	}
	
	public Hashtable getStatementTable(){
		Hashtable statementTable = new Hashtable();
    	try {
			PreparedStatement statement = AMConnectionPool.getPreparedStatement("INSERT INTO AM_IIS_TRAFFIC_DATA VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");	// NO I18N
	    	statementTable.put("traffic",statement); // NO I18N
	    } catch(Exception ex) {
	      	ex.printStackTrace();
	    }
		try {
	    	PreparedStatement statement = AMConnectionPool.getPreparedStatement("INSERT INTO AM_IIS_USERS_DATA VALUES (?,?,?,?,?,?,?,?,?)");  // NO I18N 
	    	statementTable.put("users",statement); // NO I18N
	    } catch(Exception ex) {
				ex.printStackTrace();
	    }
		return statementTable;		
	}

	public Properties getPreviousData(int resid,long time){
		Properties p = new Properties();
		String query1 = "select BYTESSENT,BYTESRECEIVED,BYTESTOTAL,FILESSENT,FILESRECEIVED,FILES from AM_IIS_TRAFFIC_DATA where RESOURCEID="+resid+" and COLLECTIONTIME="+time;  // No I18N
		ResultSet rs1= null;
		try{
			rs1 = AMConnectionPool.executeQueryStmt(query1);
			while(rs1.next()){
					p.setProperty("BytesSentPersec",rs1.getString("BYTESSENT")); // No I18N
					p.setProperty("BytesReceivedPersec",rs1.getString("BYTESRECEIVED")); // No I18N
					p.setProperty("BytesTotalPersec",rs1.getString("BYTESTOTAL")); // NO I18N
					p.setProperty("FilesSentPersec",rs1.getString("FILESSENT")); // No I18N
					p.setProperty("FilesReceivedPersec",rs1.getString("FILESRECEIVED")); // No I18N
					p.setProperty("FilesPersec",rs1.getString("FILES")); // NO I18N
			}
		}catch(Exception e){
			e.printStackTrace();
			return new Properties();
		}finally{
			closeResultSet(rs1);
		}
		String query2 = "select ANONYMOUSUSERS,NONANONYMOUSUSERS from AM_IIS_USERS_DATA where RESOURCEID="+resid+" and COLLECTIONTIME="+time;  // NO I18N
		ResultSet rs2= null;
		try{
			rs2 = AMConnectionPool.executeQueryStmt(query2);
			while(rs2.next()){
					p.setProperty("AnonymousUsersPersec",rs2.getString("ANONYMOUSUSERS"));	// No I18N
					p.setProperty("NonAnonymousUsersPersec",rs2.getString("NONANONYMOUSUSERS")); // NO I18N
			}
            rs2.close();
		}catch(Exception e){
			e.printStackTrace();
			return new Properties();
		}finally{
			closeResultSet(rs2);
		}
        return p;
	}
	
	private int checkAndInsertIntoAM_MO(int resourceId,String resorceName,String type,String description){
		int id = -1;
		String query ="select * from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID="+resourceId+" and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID  and AM_ManagedObject.RESOURCENAME='"+escapeQuotes(resorceName)+"' AND TYPE='"+type+"'";
		AMLog.debug("[IIS] Query to check MO :"+query);
		ResultSet set = null;
   		try
   		{
   			set = AMConnectionPool.executeQueryStmt(query);
   			if (!set.next()) {
			    AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
			    AMManagedObject ammo = new AMManagedObject();
			    ammo.setRESOURCENAME(resorceName);
			    ammo.setType(type);
			    ammo.setDISPLAYNAME(resorceName);
			    ammo.setDESCRIPTION(description);
			    dao.create(ammo);
			    id = ammo.getRESOURCEID();
    			int parent = 0;
                DBUtil.insertParentChildMapper(resourceId, id);
                AMAttributesDependencyAdder attributesAdder = new
         		AMAttributesDependencyAdder();
             	attributesAdder.addInterDependentAttributes(id);
            	attributesAdder.addDependentAttributes(resourceId, id);
   			}else {
    			id =  set.getInt(1);
   			}
   		}
   		catch(Exception ex)
   		{
   			AMLog.debug("WebSphere : Exception caught - checkAndInsertIntoAM_MO",ex);
   			ex.printStackTrace();
   		}finally{
   			closeResultSet(set);
   		}
	return id;
	}
	
	// Doubles single quotes so the value can sit inside a quoted SQL literal
	private String escapeQuotes(String value){
		return (value != null) ? value.replace("'", "''") : value;
	}
	
	private long getlastcollectiontime(int resID){
		ResultSet rs = null;
		try
		{
			String qry = "SELECT COLLECTIONTIME FROM AM_ManagedObjectData where RESID="+resID+" order by COLLECTIONTIME desc";	
			qry = DBQueryUtil.getTopNValues(qry,"1");	
			rs = AMConnectionPool.executeQueryStmt(qry);
			if(rs.next()){
			long toreturn = rs.getLong("COLLECTIONTIME");
			return toreturn;
			}
			return -1;
   		}
    	catch(Exception ex)
   		{
   			AMLog.debug("WebSphere : Exception caught - checkAndInsertIntoAM_MO",ex);
   			ex.printStackTrace();
   		}finally{
   			closeResultSet(rs);
   		}
        return -1;		
   }
	

public  long calculateRate(String currentvalue,Properties old,String attribute,long timediff,String attid,int resid,long coltime){
		try{
		long toreturn = -1; 
		String oldvalue = old.getProperty(attribute);
		long currval = Long.parseLong(currentvalue);
		if(oldvalue == null){
			return 0;
		}else if(Long.parseLong(oldvalue) < 0){
			return -1;
		}
		toreturn = calculateRateInLong(timediff,oldvalue,currentvalue);
	        if(toreturn < 0){
			return -1;
		}
		AMThresholdApplier apply = new AMThresholdApplier();
		apply.applyThreshold(resid,Integer.parseInt(attid),toreturn,coltime);
		return toreturn;
		}catch(Exception ex){
		ex.printStackTrace();
		}
		return -1;
	}

public  long calculateRateInLong(long timediff,String oldvalue,String newvalue){
		long rate 	= 0;
		long oldval = 0;
		double newval = 0.0 ;  
		if(timediff < 1000){	
		     timediff = 1000;		
		}        
		try
		{
			oldval 		= Long.parseLong(oldvalue);
			newval 		= Long.parseLong(newvalue);
		}catch(Exception e){
			e.printStackTrace();
            return rate;
		}
		if( newval <= oldval ){
			rate 	= 0;
		}else{
			try{
			   rate    = (long)(newval - oldval) / (timediff/1000);
				
			}		
			catch(Exception e){
				e.printStackTrace();
			}
		}
			return rate;
	}

	
	private void applythreshold(int resid,String attid,long val,long coltime){
		try {
			if (val >= 0) {
				AMThresholdApplier apply = new AMThresholdApplier();
				apply.applyThreshold(resid, Integer.parseInt(attid), val, coltime);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	 
	
	
	private void executeBatch(Hashtable statementTable) {
		try {
				Enumeration keys = statementTable.keys();
				while(keys.hasMoreElements()) {
					String  key = (String)keys.nextElement();
					PreparedStatement ps = (PreparedStatement) statementTable.get(key);
					try{
						ps.executeBatch();
						ps.clearBatch();
					}catch(Exception ex){
						System.out.println("Exception in executing Batch statements for Websphere datacollection *********"+ key);
						ex.printStackTrace();
					}
				}
		}catch(Exception exc) {
			exc.printStackTrace();
		}	
	}
	private void closeResultSet(ResultSet set){
		try {
			if(set != null)
				set.close();
		}
		catch(Exception ex){
			AMLog.debug("WebSphere : Exception in closing the ResultSet",ex);
			ex.printStackTrace();
		}	
	}
	
	private void closeStatements(Hashtable statementTable){
		Enumeration keys = statementTable.keys();
		while(keys.hasMoreElements()){
			AMConnectionPool.closePreparedStatement((PreparedStatement) statementTable.get(keys.nextElement()));
		}
	}

	private Hashtable getHostdetails(int resourceid){
		String oldquery = "select InetService.TARGETNAME,test.RESOURCEID ,AM_HOSTINFO.MODE,HostDetails.USERNAME,decode(PASSWORD,'"+Constants.ENCODEKEY+"') as PASSWORD from AM_ManagedObject , AM_ATTRIBUTES left outer join InetService on InetService.NAME=AM_ManagedObject.RESOURCENAME left outer join CollectData on CollectData.TARGETADDRESS=InetService.TARGETADDRESS and CollectData.COMPONENTNAME='HOST' left outer join AM_ManagedObject test on test.RESOURCENAME=InetService.TARGETNAME left outer join AM_HOSTINFO on AM_HOSTINFO.RESOURCEID=test.RESOURCEID left outer join HostDetails on HostDetails.RESOURCENAME=InetService.TARGETNAME where AM_ManagedObject.RESOURCEID="+resourceid+" and AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.TYPE group by AM_ManagedObject.RESOURCENAME";
		String query = "select InetService.TARGETNAME,test.RESOURCEID ,AM_HOSTINFO.MODE,HostDetails.USERNAME,"+DBQueryUtil.decode("PASSWORD")+" as PASSWORD from AM_ManagedObject left outer join InetService on InetService.NAME=AM_ManagedObject.RESOURCENAME left outer join CollectData on CollectData.TARGETADDRESS=InetService.TARGETADDRESS and CollectData.COMPONENTNAME='HOST' left outer join AM_ManagedObject test on test.RESOURCENAME=InetService.TARGETNAME left outer join AM_HOSTINFO on AM_HOSTINFO.RESOURCEID=test.RESOURCEID left outer join HostDetails on HostDetails.RESOURCENAME=InetService.TARGETNAME where AM_ManagedObject.RESOURCEID="+resourceid;
		FormatUtil.printQueryChange("IISDataCollector.java",oldquery,query);
		Hashtable toreturn = new Hashtable();
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
				toreturn.put("HOSTNAME",(rs.getString("TARGETNAME") != null) ? rs.getString("TARGETNAME"):"");
				toreturn.put("MODE",(rs.getString("MODE") != null) ? rs.getString("MODE"):"");
				toreturn.put("USERNAME",(rs.getString("USERNAME") != null) ? rs.getString("USERNAME"):"");
				toreturn.put("PASSWORD",(rs.getString("PASSWORD") != null) ? rs.getString("PASSWORD"):"");
			}else{
				return null;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}finally{
			closeResultSet(rs);
		}
		return toreturn;
	}
	
	private void setErrorMsg(int resourceid,String ErrorMsg)
    {
           try {
        	   String errormsg = ErrorMsg;
    		   String query;
               if(ErrorMsg.indexOf("Access is denied") != -1 )
               {
            	   errormsg = FormatUtil.getString("am.webclient.discovery.host.authentication.text");
            	   String hostresourceid = null;
            	   ResultSet rs = null;
            	   try
            	   {
            	  	 String Query = "select InetService.TARGETNAME,test.RESOURCEID  from AM_ManagedObject left outer join InetService on InetService.NAME=AM_ManagedObject.RESOURCENAME left outer join AM_ManagedObject test on test.RESOURCENAME=InetService.TARGETNAME  where AM_ManagedObject.resourceid="+resourceid;
            	  	 rs = AMConnectionPool.executeQueryStmt(Query);
            	 	 if(rs.next())
            	 	 {
            	 		hostresourceid = rs.getString("RESOURCEID");
            	 	 }
            	   }catch(Exception ex)
            	   {
            		   ex.printStackTrace();
               	   }finally{
          			   closeResultSet(rs);
           		   }
            	   if(hostresourceid != null && !hostresourceid.equalsIgnoreCase("null")) //No i18N
            	   {
            	   }
                }
            	   query = "update AM_RESOURCECONFIG set ERRORMSG='"+escapeQuotes(errormsg)+"' where RESOURCEID="+resourceid;	
            	   AMConnectionPool.executeUpdateStmt(query);
           }catch(Exception ex)
           {
            	   ex.printStackTrace();
           }
   }
	
}
