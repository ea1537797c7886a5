package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Collects per-process availability, instance count, CPU and memory from host process listings and
 * applies thresholds to them.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants
{

    /**
     * <p>
     * checkProcessIsRunning: matches the configured processes against the running ones and
     * records their availability, instance count, CPU and memory usage.
     * 
     * @param listOfProcessesToCheck The configured processes
     * @param listOfProcessesRunning The output lines of the running processes
     * @return : void
     */
    public void checkProcessIsRunning(Vector listOfProcessesToCheck,Vector listOfProcessesRunning,long dcTime,String type,double total_memory,int hostid,int numOfProcessors, String mode,StringBuffer hostErrorMsg, int pollint, long scriptExecutionTime)
    {
        AMLog.info("HOSTRESOURCE : checkProcessIsRunning METHOD : listOfProcessesToCheck vector ===> for the resource id ====>" +hostid + " ====>"+ listOfProcessesToCheck);
        AMLog.info("HOSTRESOURCE : checkProcessIsRunning METHOD : listOfProcessesRunning vector ===> for the resource id ====>" +hostid + " ====>" + listOfProcessesRunning);
        // With either list empty, nothing is recorded, so no process is reported as down.
        if((listOfProcessesToCheck.size() ==0) || (listOfProcessesRunning.size()==0))
        {
            return;
        }
        String alert_message = null;
        String runNameDebug="";
        String runCmdDebug="";
        boolean isWmiMode = mode.equalsIgnoreCase("WMI");
        boolean showProcessRestartAlert = isWmiMode && HostUtil.showAlertInError("PROCESS_RESTART_ALERT");
        // Boolean.valueOf gives true only for "true", ignoring case. Any other value selects
        // substring matching instead of equality.
        boolean processEquals = Boolean.valueOf(AMAutomaticPortChanger.getProcessInstance().trim());
                
        AMThresholdApplier apply = new AMThresholdApplier();
        for(int i=0;i<listOfProcessesToCheck.size();i++)
        {
        	Vector processToCheck = (Vector)listOfProcessesToCheck.get(i);
        	String resourceid = (String)processToCheck.get(0);
        	boolean wasProcessUnderMaintenanceorUnmanaged = false;
            // Processes under maintenance or unmanaged are skipped entirely. On the first poll
            // after either state ends, the resource is removed from the cache set, and the restart
            // check is skipped for that one poll.
            boolean pMaintenance = DataCollectionControllerUtil.underMaintenance(resourceid);
        	if (!pMaintenance)
			{
            	   if(AMAttributesCache.resourcesGoneIntoMaintenance.contains(resourceid))
	               {
	        		   wasProcessUnderMaintenanceorUnmanaged=true;
	        		  AMAttributesCache.resourcesGoneIntoMaintenance.remove(resourceid);
	               }
		            if(!DataCollectionControllerUtil.isUnManaged(resourceid))
		            {
		             	if(AMAttributesCache.resourcesGoneIntoUnManagedState.contains(resourceid))
		             	{
		             		wasProcessUnderMaintenanceorUnmanaged=true;
		             		AMAttributesCache.resourcesGoneIntoUnManagedState.remove(resourceid);
		             	}
			        String pName = ((String)processToCheck.get(1)).trim();
			        String pCommand = ((String)processToCheck.get(2)).trim();
			        String matchCriteria = ((String)processToCheck.get(3)).trim();
			        Pattern pnamepattern = null;
				    Pattern pcmdpattern = null;
			        boolean isRegExConfiguredforProcName = false;
				    boolean isRegExConfiguredforProcArgs = false;
				    // A match criterion of "-" means plain matching. Otherwise it holds two
				    // comma-separated flags. "1" in the first makes pName a regex, and "1" in the
				    // second makes pCommand a regex.
				    boolean isProcConfiguredUsingRegEx   = !"-".equals(matchCriteria);
			    if(isProcConfiguredUsingRegEx)
			    	{
			    		String[] reqExpCondn = matchCriteria.split(",");
			    		if("1".equalsIgnoreCase(reqExpCondn[0]))
			    		{
			    			pnamepattern = Pattern.compile(pName);
			    			isRegExConfiguredforProcName = true;
			    		}
			    		if("1".equalsIgnoreCase(reqExpCondn[1]) && pCommand!=null && !"".equals(pCommand) && !"null".equalsIgnoreCase(pCommand))
			    		{
			    			// Doubled backslashes in the configured command are collapsed before
			    			// compiling. For example, C:\\bin becomes C:\bin, which matches the
			    			// single-backslash form in runCmdDebug.
			    			String modifiedPattern = findReplace(pCommand,"\\\\","\\");
			    			pcmdpattern = Pattern.compile(modifiedPattern);
			    			isRegExConfiguredforProcArgs = true;
			    		}
			    	}
	        String pCPU = null;
	        String pMEM = null;
	        long currElapsedTimeLong = 0L;
	        String insertquery=null;
	        String insert1=null;
	        String insert2=null;
	        int instance = 0;
	        int c = 2;
	        int avail_id = 0;
	        boolean running = false;
	        boolean matchedWithDefaultMsg = false;
	        Map<String,List> distinctProcesses = new HashMap<String,List>();
	        
	        for(int j=0;j<listOfProcessesRunning.size();j++)
	        {
	            if(isWmiMode)
	            {
	                // WMI script banner lines are skipped. The flag stays true only if the last
	                // line read was a banner. In that case the not-running alert at the end is
	                // suppressed.
	                String line = ((String)listOfProcessesRunning.get(j)).toLowerCase();
	                if(line.indexOf("windows script host version") != -1 || line.indexOf("microsoft corporation") != -1)
	                {
	                    matchedWithDefaultMsg = true;
	                    continue;
	                }
	            }
	            
	            matchedWithDefaultMsg = false;
	            String runName = getStringAtToken(1,j,listOfProcessesRunning).trim();
	            String pcpu= "Null";
	            String pcpu2 = "Null";
	            try
	            {
	                 pcpu = getStringAtToken(2,j,listOfProcessesRunning).trim();
	            	// tokens that are not numeric belong to the process name
	            	for(c=2;c<6;c++)
	            	{
	                    try{
	                        String checkRun = getStringAtToken(c,j,listOfProcessesRunning).trim();
	                        try
	                        {
	                            double perc = Double.parseDouble(checkRun);
	                            pcpu2 = Double.toString(perc);
	                        }
	                        catch(Exception ex1)
	                        {
	                            String copyOfCheckRun = checkRun;
	                            // A comma decimal separator is turned into a dot before the second
	                            // parse, so "1,5" is read as 1.5 rather than taken as part of the
	                            // name.
	                            if(checkRun.indexOf(",")!=-1)
	                                checkRun = findReplace(checkRun,",",".");
	                            try
	                            {
	                                double perc = Double.parseDouble(checkRun);
	                                pcpu2 = Double.toString(perc);
	                                
	                            }catch(Exception ex2){
	                                runName = runName+" "+copyOfCheckRun;
	                            }
	                        }
	                        if(!(pcpu2.equals("Null")))
	                                break;
	                    }catch(Exception e)
	                    {break;}
	            	}       		
	            }catch (Exception e) {}
	            
	            // In WMI mode an extra column follows memory: the elapsed time at c+2. That puts
	            // the command at c+3 instead of c+2.
	            int offset = isWmiMode ? 3 : 2;
	            
	            // If the token where the command should start is numeric, token c also belonged to
	            // the name. It is appended and c moves one field right, which shifts CPU, memory,
	            // elapsed time and command with it.
	            if(getStringAtToken(c+offset,j,listOfProcessesRunning) != null)
	            {
	            	String runCommand1 = getStringAtToken(c+offset,j,listOfProcessesRunning).trim();
	            	try
	            	{
	            		Double.parseDouble(runCommand1);
	            		String runNameToAdd = getStringAtToken(c,j,listOfProcessesRunning).trim();
	            		runName = runName+" "+runNameToAdd;
	            		c++;
	            	}catch(Exception ex){}
	            }
	            // The command is everything from token c+offset on, with each backslash doubled.
	            // The plain equals and indexOf checks compare this doubled form with pCommand,
	            // while the regex checks use runCmdDebug, which has the doubling undone.
	            String runCommand = findReplace(getStringAtTokenGreaterThan(c+offset,j,listOfProcessesRunning).trim(),"\\","\\\\");
	            runName = runName.trim();
	            runCommand = runCommand.trim();
	            runNameDebug = runName;
	            runCmdDebug  = findReplace(runCommand,"\\\\","\\");
	            String elapsedTimeStr = isWmiMode ? getStringAtToken(c+2,j,listOfProcessesRunning).trim() : null;
	          
	           boolean regExpMatchedforProcName = isRegExConfiguredforProcName && findPattern(pnamepattern,runName);
				boolean regExpMatchedforProcArgs = isRegExConfiguredforProcArgs && findPattern(pcmdpattern,runCmdDebug);
				
	            // An empty configured command, or "null" or "NULL", switches to matching on the
	            // process name alone.
	            if((pCommand != null) && (!pCommand.equals("")) && (!pCommand.equals("null")) && (!pCommand.equals("NULL")))
                {
                    if(processEquals)
                    {
    				  if((regExpMatchedforProcName || (!isRegExConfiguredforProcName && runName.equalsIgnoreCase(pName))) && (regExpMatchedforProcArgs || (!isRegExConfiguredforProcArgs && (runCommand.equalsIgnoreCase(pCommand)))))              
                        {
                            avail_id = 1;
                            // Only the first matching line reports availability and runs the
                            // restart or threshold checks. Later matches only raise the instance
                            // count. In this exact-match branch, CPU and memory are also taken
                            // from the first match only.
                            if (instance==0)
                            {
                            	pCPU = getStringAtToken(c,j,listOfProcessesRunning).trim();
    							pCPU = findReplace(pCPU,",",".");
    							pMEM = getStringAtToken(c+1,j,listOfProcessesRunning).trim();
    							pMEM = findReplace(pMEM,",",".");
    							List pCPUandMEM = new ArrayList();
    							pCPUandMEM.add(Double.parseDouble(pCPU.trim()));
    							pCPUandMEM.add(Double.parseDouble(pMEM.trim()));
    							distinctProcesses.put(runName+"#"+runCommand, pCPUandMEM);
                                // The WMI elapsed time is in seconds and is stored in
                                // milliseconds, so "90" becomes 90000. Outside WMI mode it stays
                                // 0.
                                currElapsedTimeLong = (elapsedTimeStr != null) ? (Long.parseLong(elapsedTimeStr) * 1000) : 0;
                                if(showProcessRestartAlert && !wasProcessUnderMaintenanceorUnmanaged)
                                {
                                    checkForProcessRestart(Integer.parseInt(resourceid),dcTime,currElapsedTimeLong,pollint,scriptExecutionTime,apply,pName);
                                }
                                else
                                {
                                	apply.applyThreshold(Integer.parseInt(resourceid),722,5,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
                                }
		    					apply.applyThreshold(Integer.parseInt(resourceid),715,1,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
	    						running = true;
	    					}
	    					instance++;
	    				}
                    }
	    				else if (!regExpMatchedforProcName && (isRegExConfiguredforProcName || (runName.indexOf(pName) == -1)) || !regExpMatchedforProcArgs && (isRegExConfiguredforProcArgs || (runCommand.indexOf(pCommand) == -1)))
	    				{
	    					// compare the arguments token by token
	    					if(!isRegExConfiguredforProcName && runName.indexOf(pName) != -1)
		                	{
	    						StringTokenizer runCmdStrToken = new StringTokenizer(runCommand);
	    						StringTokenizer pCmdStrToken = new StringTokenizer(pCommand);
	    						int runCmdStrTokenCount = runCmdStrToken.countTokens();
	    						int pCmdStrTokenCount = pCmdStrToken.countTokens();
	    						if (runCmdStrTokenCount == pCmdStrTokenCount)
	    						{
	    							for(int k=0;k<runCmdStrTokenCount;k++)
	    							{
	    								String rToken = runCmdStrToken.nextToken();
	    								String pToken = pCmdStrToken.nextToken();
	    								AMLog.info("HOSTRESOURCE :checkProcessIsRunning METHOD : Inside the INNER-ELSE IF statement== s6 value is=====>" +rToken);
	    								AMLog.info("HOSTRESOURCE :checkProcessIsRunning METHOD : Inside the INNER-ELSE IF statement====s7 value is===>" +pToken);
	    								if(rToken.indexOf(pToken) == -1)
		    							{ 	  
		    								avail_id = 0;
		    								break;
		    							}
	    								else
	    								{
	    									avail_id = 1;
	    								}
	    							}
	    							if(avail_id == 1)
	    							{
	    								{
	    									if (instance==0)
				                        	{ 
	    										currElapsedTimeLong = (elapsedTimeStr != null) ? (Long.parseLong(elapsedTimeStr) * 1000) : 0;
	    				                            if(showProcessRestartAlert && !wasProcessUnderMaintenanceorUnmanaged)
	    	                                        {
	    	                                            checkForProcessRestart(Integer.parseInt(resourceid),dcTime,currElapsedTimeLong,pollint,scriptExecutionTime,apply,pName);
	    	                                        }
	    	                                        else
	    	                                        {
	    	                                        	apply.applyThreshold(Integer.parseInt(resourceid),722,5,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
	    	                                        }
	    	    									apply.applyThreshold(Integer.parseInt(resourceid),715,1,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
				                                    running = true;  
				                        		}
	    									// Lines with the same name and command are counted as
	    									// separate instances, but their CPU and memory are
	    									// summed only once.
	    									if(!distinctProcesses.containsKey(runName+"#"+runCommand))
	    									{
	    										pCPU = getStringAtToken(c,j,listOfProcessesRunning).trim();
	        									pCPU = findReplace(pCPU,",",".");
	        									pMEM = getStringAtToken(c+1,j,listOfProcessesRunning).trim();
	        									pMEM = findReplace(pMEM,",",".");
	        									List pCPUandMEM = new ArrayList();
	        									pCPUandMEM.add(Double.parseDouble(pCPU.trim()));
	        									pCPUandMEM.add(Double.parseDouble(pMEM.trim()));
	        									distinctProcesses.put(runName+"#"+runCommand, pCPUandMEM);
	    									}
	    									instance++;
			                        	}
	    							}
	    						}
	    					}
	    				}
	    						else
	    						{
	    							if (instance==0)
	    							{
	    								currElapsedTimeLong = (elapsedTimeStr != null) ? (Long.parseLong(elapsedTimeStr) * 1000) : 0;
	    	                            if(showProcessRestartAlert && !wasProcessUnderMaintenanceorUnmanaged)
	                                       {
	                                          checkForProcessRestart(Integer.parseInt(resourceid),dcTime,currElapsedTimeLong,pollint,scriptExecutionTime,apply,pName);
	                                       }
		                                    else
		                                     {
		                                        apply.applyThreshold(Integer.parseInt(resourceid),722,5,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
		                                     }
	    									apply.applyThreshold(Integer.parseInt(resourceid),715,1,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
	    									running = true;  
	    								}
	    							avail_id = 1;
	    							if(!distinctProcesses.containsKey(runName+"#"+runCommand))
									{
	    								pCPU = getStringAtToken(c,j,listOfProcessesRunning).trim();
	    								pCPU = findReplace(pCPU,",",".");
	    								pMEM = getStringAtToken(c+1,j,listOfProcessesRunning).trim();
	    								pMEM = findReplace(pMEM,",",".");
	    								List pCPUandMEM = new ArrayList();
	    								pCPUandMEM.add(Double.parseDouble(pCPU.trim()));
	    								pCPUandMEM.add(Double.parseDouble(pMEM.trim()));
	    								distinctProcesses.put(runName+"#"+runCommand, pCPUandMEM);
									}
	    							instance++;
	    						}
                    }
                    else
                    {	
                    if(processEquals)
                    {
                        if (regExpMatchedforProcName || !isRegExConfiguredforProcName && runName.equalsIgnoreCase(pName))
                        {
                                
                            avail_id = 1;
                            if (instance==0)
                            {
                                    currElapsedTimeLong = (elapsedTimeStr != null) ? (Long.parseLong(elapsedTimeStr) * 1000) : 0;
                                    
                                    if(showProcessRestartAlert && !wasProcessUnderMaintenanceorUnmanaged)
                                      {
                                         checkForProcessRestart(Integer.parseInt(resourceid),dcTime,currElapsedTimeLong,pollint,scriptExecutionTime,apply,pName);
                                      }
	                                    else
	                                    {
	                                    	 apply.applyThreshold(Integer.parseInt(resourceid),722,5,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
	                                    }
									
								apply.applyThreshold(Integer.parseInt(resourceid),715,1,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
								running = true; 
                            }
                            if(!distinctProcesses.containsKey(runName+"#"+runCommand))
							    {
                                    pCPU = getStringAtToken(c,j,listOfProcessesRunning).trim();
    								pCPU = findReplace(pCPU,",",".");
    								pMEM = getStringAtToken(c+1,j,listOfProcessesRunning).trim();
    								pMEM = findReplace(pMEM,",",".");
    								List pCPUandMEM = new ArrayList();
    								pCPUandMEM.add(Double.parseDouble(pCPU.trim()));
    								pCPUandMEM.add(Double.parseDouble(pMEM.trim()));
    								distinctProcesses.put(runName+"#"+runCommand, pCPUandMEM);
							    }
                                instance++;
                        }
                    }
                    else
                    {
                        if (regExpMatchedforProcName || !isRegExConfiguredforProcName && runName.indexOf(pName) != -1)        
                        {
	                            avail_id = 1;
	                            if (instance==0)
	                            {
	                                    currElapsedTimeLong = (elapsedTimeStr != null) ? (Long.parseLong(elapsedTimeStr) * 1000) : 0;
	                                    
	                                    if(showProcessRestartAlert && !wasProcessUnderMaintenanceorUnmanaged)
	                                      {
                                             checkForProcessRestart(Integer.parseInt(resourceid),dcTime,currElapsedTimeLong,pollint,scriptExecutionTime,apply,pName);
                                         }
		                                    else
		                                    {
		                                    	apply.applyThreshold(Integer.parseInt(resourceid),722,5,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
		                                    }
										
									apply.applyThreshold(Integer.parseInt(resourceid),715,1,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
									running = true; 
	                            }
	                            if(!distinctProcesses.containsKey(runName+"#"+runCommand))
								    {
	                                    pCPU = getStringAtToken(c,j,listOfProcessesRunning).trim();
	    								pCPU = findReplace(pCPU,",",".");
	    								pMEM = getStringAtToken(c+1,j,listOfProcessesRunning).trim();
	    								pMEM = findReplace(pMEM,",",".");
	    								List pCPUandMEM = new ArrayList();
	    								pCPUandMEM.add(Double.parseDouble(pCPU.trim()));
	    								pCPUandMEM.add(Double.parseDouble(pMEM.trim()));
	    								distinctProcesses.put(runName+"#"+runCommand, pCPUandMEM);
								    }
	                            instance++;
                        }
                        
                    }
                    
                }
            		
            }
	        
	        
	        if ((!running) && (!matchedWithDefaultMsg)) 
	        {
	        		    AMLog.info("HOSTRESOURCE : checkProcessIsRunning METHOD : resource id====> "+hostid+"====> pName:"+pName+ "====> pCommand:"+pCommand+"====> running:"+running+"====>runname:"+runNameDebug +"====>runcommand:"+runCmdDebug+"====>pCPU:"+pCPU+"====> pMEM:"+pMEM+"  instance===>"+instance);
	        		    int severity = -1;
	        		    HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(resourceid + "_"+ 715);
	    		    	if (latestEvent != null) {
	    		    		severity = java.lang.Integer.parseInt(latestEvent.get("SEVERITY"));
	    		    	}
	                    // alert_message is declared outside the loop. Once it is fetched, later
	                    // processes in this call reuse it. It is not fetched when the latest event
	                    // for attribute 715 has severity 1.
	                    if(alert_message==null && severity != 1)
	                        alert_message = getProcess(null,hostid,null);
                    // Doubled backslashes are collapsed so that the alert text shows the command
                    // as configured.
                    pCommand = findReplace(pCommand,"\\\\","\\");
                    if(alert_message != null)
                    apply.applyThreshold(Integer.parseInt(resourceid),715,0,dcTime,FormatUtil.getString("am.webclient.host.processNotRunning.text",new String[] {pName,pCommand})+alert_message);
	            else
	            	apply.applyThreshold(Integer.parseInt(resourceid),715,0,dcTime,FormatUtil.getString("am.webclient.host.processNotRunning.text",new String[] {pName,pCommand}));
	                avail_id = 0;
			}

			// The elapsed time stored here is the one from the first match, or 0 when nothing
			// matched or outside WMI mode.
			insert1 = "insert into AM_HOST_PROCESS_INSTANCE values("+resourceid+","+instance+","+dcTime+","+currElapsedTimeLong+")";
			
			double totalCPU = 0;
			double totalMEM = 0;
			List pCpuMem = null;
			try{

				for (Iterator it = distinctProcesses.entrySet().iterator(); it.hasNext();) 
				{
					Map.Entry pairs = (Map.Entry)it.next();

					pCpuMem = (ArrayList)pairs.getValue();
					totalCPU  = totalCPU + (Double)(pCpuMem.get(0));
					totalMEM  = totalMEM + (Double)(pCpuMem.get(1));
					it.remove(); // avoids a ConcurrentModificationException
				}
				// Summed CPU is divided by the processor count and rounded half up to two places.
				// For example, 150.0 over 4 processors gives 37.5, and 33.337 gives 33.34.
				totalCPU = totalCPU/numOfProcessors;
            	totalCPU = Math.floor(totalCPU * 100 + 0.5) / 100;
            	}catch(Exception e){
            		e.printStackTrace();
            	}			
			
			// On HP-UX and HP-TRU64, the memory total is replaced by the last captured pMEM, taken
			// as a percentage of total_memory and truncated to two decimals. For example, a
			// percentage of 12.345 gives 1234, then "12.34", and 0.05 gives "05", then ".05". Any
			// exception leaves totalMEM at the summed value.
			try{if(type.equals("HP-UX") || type.equals("HP-TRU64"))
			{
				    if(total_memory != 0)
					{
						double temp_mem = (100 * (1024.0 * convertToBytes(pMEM )))/total_memory;
						String temp_format_mem = new Double(temp_mem*100).longValue()+"";
						if(temp_format_mem.length() < 2) {
							temp_format_mem = "0"+ temp_format_mem;
						}
						pMEM = temp_format_mem.substring(0,(temp_format_mem.length()-2))+"."+temp_format_mem.substring((temp_format_mem.length()-2),temp_format_mem.length());
									
					}
					else
					{
						pMEM = "0";
					}
					totalMEM = Double.parseDouble(pMEM);
					}
			
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			AMLog.info("HOSTRESOURCE: PROCESS CPU USAGE: host id: "+hostid+"  numOfProcessors: "+numOfProcessors+"  Actual CPU: "+pCPU+"  Irix CPU: "+ totalCPU +"  process: "+pName+"====>"+pCommand);
			insert2 = "insert into AM_HOST_PROCESS_CPUMEM values("+resourceid+","+ totalCPU +","+ totalMEM +","+ dcTime +")";
			// Instance count, CPU and memory go to attributes 717, 718 and 719 on every poll,
			// including polls where nothing matched.
			apply.applyThreshold(Integer.parseInt(resourceid),717,instance,dcTime);
			apply.applyThreshold(Integer.parseInt(resourceid),718,totalCPU,dcTime);
			apply.applyThreshold(Integer.parseInt(resourceid),719,totalMEM,dcTime);

			int health = new AMRCAnalyser().applyRCA(Integer.parseInt(resourceid), 716, dcTime);
			insertquery = "insert into AM_ManagedObjectData values(" + resourceid + "," + avail_id + "," + health + "," + 1 + "," + dcTime + ")";
            // All three inserts share one try block, so a failure in one skips the statements
            // after it.
            try
            {
            	AMConnectionPool.executeUpdateStmt(insert1);
            	AMConnectionPool.executeUpdateStmt(insertquery);
            	AMConnectionPool.executeUpdateStmt(insert2);
            }catch(Exception e){e.printStackTrace();}
		}
        }
        }
    }
}
