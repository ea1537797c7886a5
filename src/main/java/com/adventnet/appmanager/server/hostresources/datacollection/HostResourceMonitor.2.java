package com.adventnet.appmanager.server.hostresources.datacollection;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.EntityObject;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * <p> <code>HostResourceMonitor</code> used to retrieve host resource attributes from the host.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf,HostResourceConstants
{
	private static HostResourceUtil hrUtil = null;
	
	/**
	 * Get the real time values for custom message of configured monitors.
	 * Combines the parsed memory outputs to get the physical memory utilization
	 * and the free physical memory and caches them for the resource.
	 */		
	public void getRealTimeValuesForCustomMessage(Hashtable outputs, String osType, String categoryId, int resourceId, String cmd)
	{
		try
		{
			String phyMemValue = null;
			String freeMemValue = null;
			Vector outputForMemory = null;
			// When no entity objects exist for the OS and category, nothing is cached.
			Vector entityobjects = hrUtil.getEntitiyObjectsForOsAndCategory(osType,categoryId);
			if(entityobjects != null)
			{
				Hashtable exprTable = new Hashtable();
				boolean latestLinuxVersion = false;
				if (osType.equalsIgnoreCase("Linux")){
					//Check whether the memory output is of a newer Linux version
					outputForMemory = (Vector)outputs.get(cmd);
					latestLinuxVersion = isLatestLinuxVersion(outputForMemory, "buffers");
				}		
				for(Enumeration entityList = entityobjects.elements();entityList.hasMoreElements();)
				{
					EntityObject entityObj = (EntityObject)entityList.nextElement();
					try{
					if(osType.equalsIgnoreCase("Linux") && entityObj.getEntityId().equals("PhysicalMemUtilization")){
						// The Linux check above may already have loaded this output.
						if (outputForMemory == null){
							outputForMemory = (Vector)outputs.get(cmd);
						}
						for (int i = 0; i<entityObj.getParseListCount(); i++)
						{
							String  name = entityObj.getName(i);
							int tokenNumber = -1;
		      				int lineNumber = -1;
							lineNumber = getLineNumber1(outputForMemory,"shared");
							// The values are read from the line after the header line containing
							// "shared".
							lineNumber = lineNumber +1;
							tokenNumber = entityObj.getToken(i);
							// On the newer Linux layout token 7 is skipped, since its value is
							// covered by the combined BuffersAndCached value.
							if(!latestLinuxVersion || tokenNumber != 7 ){
								String valueObtained = getValueForLineToken(lineNumber, tokenNumber, outputForMemory);
								try
	                			{
	                    			String exOption = null; 
	                    			exOption =  entityObj.getParseOption(name,1);
	                   				if(exOption != null)
	                    			{
	                        			valueObtained = parseOptionForString(name, valueObtained, 1, exOption);
	                    			}
	                    			//Replace the buffers with buffers+cached
	                    			if(latestLinuxVersion && name != null && name.equalsIgnoreCase("Buffers")){
	                    				// The key is renamed so that it matches the rewritten
	                    				// threshold expression below.
	                    				name = name.replace("Buffers","BuffersAndCached");
	                    			}
	                    			exprTable.put(name,valueObtained);
	                			}
	                			catch (Exception e)
	                			{
	                    			// The raw value is still stored when parsing fails, so the
	                    			// expression always finds the key.
	                    			exprTable.put(name,valueObtained);
	                			}
							}
						}
						if(latestLinuxVersion){
							String applyThresholdOver = entityObj.getApplyThresholdOver();
							 if(applyThresholdOver.contains("Buffers + Cached")){
								 // The expression names must match exprTable keys, so "Buffers +
								 // Cached" becomes the single key BuffersAndCached, the name
								 // stored above.
								 applyThresholdOver = applyThresholdOver.replace("Buffers + Cached","BuffersAndCached");
							 }
							 phyMemValue = Long.toString(evaluateExpression(applyThresholdOver, exprTable));
						 }
						 else{
		            		phyMemValue = Long.toString(evaluateExpression(entityObj.getApplyThresholdOver(), exprTable ));
						 }
		            	// Only the first Linux PhysicalMemUtilization entity is used. Windows does
		            	// not stop here because it needs both the used and free entities.
		            	break;
					}
					else if(osType.contains("Windows") && (entityObj.getEntityId().equals("PhysicalMemUtilization") || entityObj.getEntityId().equals("Free Physical Memory"))){
						if (outputForMemory == null){
							// Windows always reads the memory.vbs output, whatever cmd is.
							outputForMemory = (Vector)outputs.get("memory.vbs");
						}
						for (int i = 0; i<entityObj.getParseListCount(); i++)
						{
							String name = entityObj.getName(i);
							int tokenNumber = -1;
							int lineNumber = -1;
							lineNumber = entityObj.getLine(i);
							tokenNumber = entityObj.getToken(i);
							String valueObtained = getValueForLineToken(lineNumber, tokenNumber, outputForMemory);
							try
							{
								String exOption =  entityObj.getParseOption(name,1);
								if(exOption != null)
								{
									valueObtained = parseOptionForString(name, valueObtained, 1, exOption);
								}
							}
							catch (Exception e)
							{
								//Do nothing as no parsing is required / not valid
							}
							// Only values of the "Memory Utilization-MB" category are cached.
							if(entityObj.getCategory().equals("Memory Utilization-MB") && entityObj.getEntityId().equals("PhysicalMemUtilization")){
								phyMemValue = valueObtained;
							}
							else if(entityObj.getCategory().equals("Memory Utilization-MB")&& entityObj.getEntityId().equals("Free Physical Memory"))
							{
								freeMemValue = valueObtained;
							}
						}
					} 
					else if(osType.contains("FreeBSD") && entityObj.getEntityId().equals("Memory")){
						 if (outputForMemory == null){
							 outputForMemory = (Vector)outputs.get(cmd);
						 }
						int memline = getLineNumber(outputForMemory, "Mem:");
		            	int swapline = getLineNumber(outputForMemory, "Swap:");
		            	Properties p = null;
		            	
		            	try{
		            		if(getLineNumber(outputForMemory,"Mem:") != -1){
		            			memline = getLineNumber(outputForMemory, "Mem:");
		            			// getLineNumber's result is one past the Vector index, hence
		            			// memline - 1. A "Mem:" line is read by the FreeBSD parser and a
		            			// "Memory:" line by the OpenBSD parser.
		            			p = getFreeBSDMemory((String) outputForMemory.get(memline - 1));
		            		}
		            		else if(getLineNumber(outputForMemory,"Memory:") != -1){
		            			memline = getLineNumber(outputForMemory, "Memory:");
		            			p = getOpenBSDMemory((String) outputForMemory.get(memline-1));
		            			
		            		}
		            		else if(getLineNumber(outputForMemory,"Mem:") == -1 && getLineNumber(outputForMemory,"Swap:") == -1){
		            			swapline = getLineNumber(outputForMemory, "Memory:");
		            		}
		            	}
		            	catch(Exception ex){
		            		ex.printStackTrace();
		            	}
		            	phyMemValue = p.getProperty("usedmb");
						
					}
					else if(osType.contains("Mac OS")){
						if (outputForMemory == null){
							outputForMemory = (Vector)outputs.get(cmd);
						}
					}
					else if (osType.contains("SUN") && entityObj.getEntityId().equals("PhysicalMemUtilization"))
					{
						if (outputForMemory == null){
							outputForMemory = (Vector)outputs.get(cmd);
						}
						for (int i = 0; i<entityObj.getParseListCount(); i++)
						{
							String name = entityObj.getName(i);
							int tokenNumber = -1;
							int lineNumber = -1;
							tokenNumber = entityObj.getToken(i);
							if(name.equals("total")){
								lineNumber =  getLineNumber1(outputForMemory,"Memory size:");
							}
							if(name.equals("free")){
								lineNumber =  getLineNumber1(outputForMemory,"sy id");
								// The free value is three lines below the "sy id" header line.
								lineNumber = lineNumber+3;
							}
							if(name.equals("ZFSCache")){
								lineNumber =  getLineNumber1(outputForMemory,"^size");
							}
							// Falls back to the configured line when the header is not found or
							// the token is -1.
							if (lineNumber == -1||tokenNumber == -1){
								lineNumber = entityObj.getLine(i);
							}
							String valueObtained = getValueForLineToken(lineNumber, tokenNumber, outputForMemory);
							if(name.equals("ZFSCache")){
								try{
									// ZFSCache is rounded to a whole number, e.g. "1234.6" becomes
									// "1235". An unparsable value becomes "0" so the expression
									// still evaluates.
									double d= Double.parseDouble(valueObtained);
									valueObtained = String.valueOf(Math.round(d));
								}
		                           catch(Exception ex){
									valueObtained = "0";
								}
							}
							try
							{
								String exOption =  entityObj.getParseOption(name,1);
								if(exOption != null)
								{
									valueObtained = parseOptionForString(name, valueObtained, 1, exOption);
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							exprTable.put(name,valueObtained);
						}
						phyMemValue = Long.toString(evaluateExpression(entityObj.getApplyThresholdOver(), exprTable ));
					}
					//Other Os is not checked for Mem, if OS is need then the code has to be modified accordingly
				}
				catch (Exception e)
				{
					// A failing entity is logged and the loop goes on to the next one.
					e.printStackTrace();
				}
			}
		}
		// Each value is cached only if some branch produced it. 51201 is used memory and 51202 is
		// free memory.
		if(phyMemValue != null )
		{
			cacheRealTimeValues(resourceId, 51201, phyMemValue);
		}
		if(freeMemValue != null)
		{
			cacheRealTimeValues(resourceId, 51202, freeMemValue);
		}
    }
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	  /**
	   * Unit is always MB. Ids other than 51201 and 51202 get a null display name.
	   */
	  public void cacheRealTimeValues(int resourceId, int attributeId, String value)
	    {
	         String displayName = null;
	         String unit = "MB";
	         if(attributeId == 51201)
	         	displayName = "Physical Memory Utilization";
	         else if(attributeId == 51202)
				displayName = "Free Physical Memory";
	         AMAttributesCache.setcustomMsgAttrValues(resourceId, attributeId, value, displayName, unit);
	    }
	  /**
	   * Empty type and mode select the non-WMI column offset of 2.
	   */
	  public Vector parseVector(Vector listOfProcessesRunning,Vector toreturn)
	  {
	  	return parseVector(listOfProcessesRunning, toreturn, "", "");
	  }
		  
    public Vector parseVector(Vector listOfProcessesRunning,Vector toreturn, String resourceType, String mode)
    {
    	String runname;
    	String pcpu1;
    	int j;
    	int numOfProcessors = HostUtil.getNumberOfProcessor(resourceType, listOfProcessesRunning);
    	boolean isWmiMode = mode.equalsIgnoreCase("WMI");
    	//Offset from the CPU column to the command column differs in WMI mode
    	int offset = isWmiMode ? 3 : 2; 
    	for(j=0;j<listOfProcessesRunning.size();j++) //To start extraction from line number 2 (1st is header line)
    	{
    		String process = (String)listOfProcessesRunning.get(j);
    		process = process.toLowerCase();
    		if( (process.indexOf("windows script host version") == -1) && (process.indexOf("microsoft corporation") == -1) && ((process.indexOf("%cpu") == -1) && (process.indexOf("%CPU") == -1)) && (j != 0))
    		{
    			//Separate the columns one by one
    			Vector v = new Vector();
    			runname = getStringAtToken(1,j,listOfProcessesRunning).trim();
                String pcpu = "Null";
    			pcpu1 = "Null";
    			int c = 2;
                try
                {
                    pcpu = getStringAtToken(2,j,listOfProcessesRunning).trim();//2nd col is PID
                    // Scans columns 2 to 5 for the first numeric value. Non-numeric tokens are
                    // appended to the name, and c stops at the CPU column.
                    for (c=2;c<6;c++)//In case the position of the pid column changes
                    {
                        try
                        {
                            String checkRun = getStringAtToken(c,j,listOfProcessesRunning).trim();
                            try
                            {
                                double perc = Double.parseDouble(checkRun);
                                pcpu1 = Double.toString(perc);
                            }
                            catch(Exception ex1)
                            {
                                String copyOfCheckRun = checkRun;
                                if (checkRun.indexOf(",") != -1)
                                {
                                    // Accepts a comma as the decimal separator, e.g. "12,5"
                                    // becomes 12.5.
                                    checkRun = findReplace(checkRun, ",", ".");
                                }
                                try
                                {
                                    double perc = Double.parseDouble(checkRun);
                                    pcpu1 = Double.toString(perc);
                                }
                                catch(Exception ex2)
                                {
                                	runname = runname + " " + copyOfCheckRun;
                                }
                            }
                            if(!pcpu1.equals("Null"))
                            {
                                pcpu = pcpu1;
                                break;
                            }
                        }
                        catch(Exception e)
                        {
                            // A missing token ends the scan with whatever pcpu holds.
                            break;
                        }
                    }
                }
    			catch(Exception e){
    			}
                finally
                {
					// -1 marks a CPU value that could not be read.
					if(pcpu.equals("Null")){
                        int cp = -1;
                        pcpu = Integer.toString(cp);
                    }
				}
    			String runcommand1;
                // When the column at c+offset is numeric, the column at c was part of the name.
                // The name takes it and the CPU moves one column right.
                if(getStringAtToken(c+offset,j,listOfProcessesRunning) != null){
    			    runcommand1 = getStringAtToken(c+offset,j,listOfProcessesRunning).trim();
                    try{
                        Double.parseDouble(runcommand1);//To check if we face non-numeric value and discard at catch block. This is needed since the arg in the cmd can have the cpu% 
                        String runnameToAdd = getStringAtToken(c,j,listOfProcessesRunning).trim();
                        runname = runname  + " " +runnameToAdd;
                        pcpu = getStringAtToken(++c,j,listOfProcessesRunning).trim();
                    }
                    catch(Exception e){
    			}
                }
    			v.add(runname);
                    //Process CPU utilization is calculated relative to the number of processors
                try
                {
                	// Divided by processor count and rounded to two places, e.g. 50 on 3
                	// processors gives 16.666… and then 16.67.
                	double d1 = Double.parseDouble(pcpu);
                    d1 = d1/numOfProcessors;
                    pcpu = String.valueOf((Math.floor(d1 * 100 + 0.5) / 100.0));

                }
                catch(Exception ex)
                {
                	// If parsing fails, pcpu is kept as read.
                	ex.printStackTrace();
                }
    			v.add(pcpu);
    			String pmem = "Null";
                try
                {
                	// The memory column directly follows the CPU column.
                	pmem = getStringAtToken(c+1,j,listOfProcessesRunning).trim();
                             pmem = findReplace(pmem, ",", ".");
    			}
    			catch(Exception e){
    			}
    			finally{
					if(pmem.equals("Null")){
                        int me = -1;
                        pmem = Integer.toString(me);
                    }
				}
    			v.add(pmem);
    			// The command is read from the same column, c+offset, that the numeric check above
    			// used.
    			String runcommand = getStringAtTokenGreaterThan(c+offset,j,listOfProcessesRunning).trim();
    			v.add(runcommand);
    			toreturn.add(v);
    		}
    	}
    	return toreturn;
    }
    
}
