package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.EntityObject;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Turns command output from host resource polls into HostDataCollected values and applies
 * thresholds to the attributes that have them.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf,HostResourceConstants {



        private static ApplnDataCollectionAPI dcApi = null;


	/**
	 * Process list attached to FreeBSD and Mac OS memory alerts when processes are configured for
	 * the host.
	 */
	public Vector processvector = new Vector();


	/**
	 * Shared by all instances. A host's entry is removed when processing one of its entities
	 * throws.
	 */
	static Hashtable alreadyconfigured = new Hashtable();

	// To get the ignored disks in a disk monitor
	ArrayList ignoreDisks = FormatUtil.getIgnoredDisks(System.getProperty("IgnoreDisks"));

	// Turns the raw command output for one monitored entity into collected host resource data, applying thresholds along the way.
	private Vector processOutputAndGetApplnDataForEntity (EntityObject entityobj, Vector output, Properties confProps,int resourceid,Vector processVector,Hashtable hpuxMemory, long aixCpuUtilFromLpar )
	{	
		
		AMConnectionPool obj = AMConnectionPool.getInstance();
		AMThresholdApplier apply = new AMThresholdApplier();
		Vector applnDataForEntity = new Vector();
		
		// Process entities yield no data from this method; the caller gets an empty vector.
		if (entityobj.getCategory().equals("Process")) 
		{
			return applnDataForEntity;
		}
		try
		{
			String resourceName = confProps.getProperty("resourceName");
			String componentName = confProps.getProperty("componentName");
			String dcTime = confProps.getProperty("dcTime");
			String resourceType = confProps.getProperty("resourceType");
			String units = confProps.getProperty("units");
			String mode = confProps.getProperty("mode");
			java.util.ArrayList diskarray=new java.util.ArrayList();
			java.util.ArrayList outputarray=new java.util.ArrayList();

			// Parse-all mode: each output line after getLinesToSkip() becomes one result, named
			// entityId-entityToken.
			if (entityobj.getParseAll())
			{
				AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"The entityobj.getParseAll() check inside is ================>For resourcename is ====>"+resourceName+"=========>");
				for (int i=entityobj.getLinesToSkip(); i< output.size(); i++)
				{
					HostDataCollected currentResultOneOfMany = new HostDataCollected();
					// On HP-UX, SUN and HP-TRU64, disk rows are read through getDiskValueFromCmd,
					// using token length 6 on HP-UX and HP-TRU64 and 3 on SUN. Element [0] is the
					// value. Element [1] equal to "true" means the value came from the following
					// line. A null result leaves the entity as "DiskUtil...-" with an empty
					// suffix.
					if((resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("SUN") || resourceType.equalsIgnoreCase("HP-TRU64")) && entityobj.getEntityId().indexOf("DiskUtil") != -1)
					{
						int tokenLength = 0;
						if(resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("HP-TRU64"))
							tokenLength = 6;
						else
							tokenLength = 3;
						String string = ""; 
						String[] outstring = getDiskValueFromCmd (entityobj.getEntityToken(), i, output, tokenLength);
						if (outstring != null){
							string = outstring[0];
						}
						currentResultOneOfMany.setEntity(entityobj.getEntityId()+"-"+string);
					} 
					else if (resourceType.equals("AIX") && entityobj.getCategory().equals("LPAR"))
					{						
						 // The condition does not change between lines, so AIX LPAR entities
						 // return on the first line and always yield an empty vector.
						 return applnDataForEntity;
	
					} 
					else 
					{
						currentResultOneOfMany.setEntity(entityobj.getEntityId()+"-"+getStringAtToken(entityobj.getEntityToken(),i, output));
					}
					if (currentResultOneOfMany.getEntity() != null)
					{
						currentResultOneOfMany.setCategory(entityobj.getCategory());
						currentResultOneOfMany.setResourceName(resourceName);
						currentResultOneOfMany.setComponentName(componentName);
						currentResultOneOfMany.setCollectionTime(Long.parseLong(dcTime));
						Hashtable expressionTable = new Hashtable();
						boolean lineCorrupted = false;
						for (int j = 0; j < entityobj.getParseListCount(); j++)
						{
							String name = entityobj.getName(j);									
							int tokenNumber = entityobj.getToken(j);
							// The field that names the entity is a label, not a value.
							if (name.equals(entityobj.getEntityName()))
							{
								continue;
							}
	
							String valueObtainedString = "";
							if((resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("SUN") || resourceType.equalsIgnoreCase("HP-TRU64")) && entityobj.getEntityId().indexOf("DiskUtil") != -1)
							{
		
								int tokenLength = 0;
								if(resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("HP-TRU64"))
									tokenLength = 6;
								else
									tokenLength = 3;
								String[] outstring = getDiskValueFromCmd (tokenNumber, i, output, tokenLength);
								if (outstring != null)
								{
									valueObtainedString = outstring[0];
									if(outstring[1].equals(("true"))) {
										// Move past the extra output line used by this disk entry
										i++;
									}
								}
								
							} 
							else 
							{
									valueObtainedString = getStringAtToken(tokenNumber,i, output);
							}
							
							AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"The valueObtainedString check inside disk is ================>For resourcename is ====>"+resourceName+"=========>"+valueObtainedString);
							AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"The entityobj.doesOptionExist(name) check inside disk is ================>For resourcename is ====>"+resourceName+"=========>"+entityobj.doesOptionExist(name) + "  and the name is checked is"+ "====>"+name);
		
		                                                          if(entityobj.doesOptionExist(name) && valueObtainedString !=null)
								{
										try
										{
												// The ignore option (index 0) is applied before the
												// exclude option (index 1).
												String igOption = entityobj.getParseOption(name,0);
												if(igOption != null)
												{
														valueObtainedString = parseOptionForString(name, valueObtainedString, 0, igOption);
												}
												String exOption = entityobj.getParseOption(name,1);
												if(exOption != null)
												{
													valueObtainedString = parseOptionForString(name, valueObtainedString, 1, exOption);
													
												}
										}
										catch(Exception e)
										{
											e.printStackTrace();
										}
								}

							if (valueObtainedString != null)
							{
								long value = -1;
								try
								{
									
										int length = valueObtainedString.length();
										value = Long.parseLong(valueObtainedString);
									
								}
								catch (NumberFormatException nfe)
								{
										try{
											if(resourceType.equalsIgnoreCase("AIX") && currentResultOneOfMany.getCategory().equalsIgnoreCase("Disk IO Stats") && currentResultOneOfMany.getEntity().startsWith("TransfersPerSecond"))
											{
											if(valueObtainedString.indexOf(",") != -1)
											{
												// The value may use a comma as decimal separator, e.g. 20,0
												valueObtainedString = valueObtainedString.replace(",", ".");										
											}
										 }
										}
										catch(Exception e)
										{
											AMLog.debug("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"For resourcename is ====>"+resourceName+"=========>"+"Error while converting COMMA to DOT in the value"+"=========>"+entityobj.getEntityId()+"=========>"+valueObtainedString);
											e.printStackTrace();
										}
										// Any decimal part is truncated, not rounded: "12.75"
										// becomes 12. If the integer part still does not parse,
										// value stays -1, is stored, and the row is marked
										// corrupted.
										int indexOfDot = valueObtainedString.indexOf(".");
										if(indexOfDot != -1)
										{
											valueObtainedString = valueObtainedString.substring(0, indexOfDot);
											try 
											{
												value = Long.parseLong(valueObtainedString);
											}
											catch(Exception ex)
											{
												AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"For resourcename is ====>"+resourceName+"=========>"+"Got incorrect values for entity while formatting decimal value"+"=========>"+entityobj.getEntityId()+"=========>"+valueObtainedString);
												lineCorrupted = true;
											}
	                                    	}
								         	else
										{
											 AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"For resourcename is ====>"+resourceName+"=========>"+"Got incorrect values for entity while formatting "+"=========>"+entityobj.getEntityId()+"=========>"+valueObtainedString);
						                  		 lineCorrupted = true;
											 
                                                                                }
								
					                                }
									catch (Exception eee)
									{
										eee.printStackTrace();
										ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR O/P not compatible with configurations for host ") + resourceName + " :" + entityobj.getCategory() + "-" + entityobj.getEntityId(), null);
										lineCorrupted = true;
										break;
									}
	
									expressionTable.put(name,Long.toString(value));
	                                			}
								else 
								{
									ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Unable to parse O/P according to configurations for host ") + resourceName + " :" + entityobj.getCategory() + "-" + entityobj.getEntityId() +   ApplnMonitorUtil.getString(". VALUE NULL. Line =") + output.elementAt(i) + "==", null);
									lineCorrupted = true;
									break;
								}		
		
						}
						AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"the expression values is ================>For resourcename is ====>"+resourceName+"=========>"+evaluateExpression(entityobj.getStoreValue(),expressionTable));		
						currentResultOneOfMany.setCurValue(evaluateExpression(entityobj.getStoreValue(),expressionTable));
						// The current value is set before this check, but a corrupted row is
						// dropped here, so that value is never returned.
						if (lineCorrupted)
						{
							continue;
						}
		
						long result = -1;	
						// When an apply-threshold expression exists, its result replaces the
						// stored value. A result of -1 drops the row.
						if(entityobj.getApplyThresholdOver() != null && entityobj.getApplyThresholdOver() != "")
						{
							result = evaluateExpression(entityobj.getApplyThresholdOver(),expressionTable);
							if(result == -1)
							{
								continue;
							}
						}
						if (result != -1)
						{
							currentResultOneOfMany.setCurValue(result);
						}
	                           
						if (entityobj.getCategory().equals("Disk Utilization"))
						{
							// The disk name is the part of the entity after the first "-". On
							// Windows the prefixes LOCAL| and MOUNT| (6 characters) or NETWORK| (8
							// characters) are also removed, so "DiskUtil-LOCAL|C:" becomes "C:".
							String diskName = currentResultOneOfMany.getEntity().substring(currentResultOneOfMany.getEntity().indexOf("-")+1);
							if (resourceType.toLowerCase().startsWith("windows"))
							{
								diskName = currentResultOneOfMany.getEntity().substring(currentResultOneOfMany.getEntity().indexOf("-")+1);
								if (diskName.startsWith("LOCAL|") || diskName.startsWith("MOUNT|"))
									diskName = diskName.substring(6);
								else if (diskName.startsWith("NETWORK|"))
									diskName = diskName.substring(8);
							}
							boolean ignore_disk = false;
							// Ignored disks match by case-insensitive prefix, so an entry "C" also
							// drops "CD0". A matching row is left out of the results.
							for (int diskcount = 0; diskcount < ignoreDisks.size(); diskcount++)
							{
								String disk = (String)ignoreDisks.get(diskcount);
								if (diskName.toUpperCase().startsWith(disk.toUpperCase()))
								{
									AMLog.debug("HOSTRESOURCE:"+resourceName+":"+"Ignore disk "+diskName+" from monitoring");
									ignore_disk = true;
									break;
								}	
							}
							if (ignore_disk)
							{	
								continue;
							}

							// Disk Utilization rows rely on the apply-threshold result. Without
							// one, result is -1, so the stored value is reset to 0 here.
							if (result < 0 )
							{
								currentResultOneOfMany.setCurValue(0);
								result = 0;
							}
							// Only DiskUtil and FreeDiskUtil are capped at 100. Other disk entity
							// ids keep larger values.
							if (( entityobj.getEntityId().equals("DiskUtil") || entityobj.getEntityId().equals("FreeDiskUtil")) && result > 100)
							{
								currentResultOneOfMany.setCurValue(100);
								result = 100;
							}

						} 
						else if (entityobj.getCategory().startsWith("Disk IO Stats"))
						{
							// Registers the device as resourceName:category-device through
							// insertAMMO, using the part of the entity after the first "-".
							String device = currentResultOneOfMany.getEntity();
							insertAMMO(confProps.getProperty("resourceName")+":"+(String)currentResultOneOfMany.getCategory() + "-" + device.substring(device.indexOf("-")+1), resourceid );
						}
						else if (resourceType.equalsIgnoreCase("AIX")  && entityobj.getCategory().startsWith("Page Space"))
						{
							String pageName = currentResultOneOfMany.getEntity();
							AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"the expression values is ================>For resourcename is ====>"+resourceName+"=========>"+"inside page space "+ " pageName" + "====>"+pageName);		
							insertAMMO(confProps.getProperty("resourceName")+":"+(String)currentResultOneOfMany.getCategory() + "-" + pageName.substring(pageName.indexOf("-")+1), resourceid );
							getresourceID(confProps.getProperty("resourceName")+":"+(String)currentResultOneOfMany.getCategory()
									+"-" + pageName.substring(pageName.indexOf("-")+1),"Page Space",resourceid,true);
						} 
						applnDataForEntity.add(currentResultOneOfMany);
					}
					else 
					{
						ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("No entity(Element) present at token ") + entityobj.getToken(entityobj.getEntityToken()) + ApplnMonitorUtil.getString(" for ") + entityobj.getCategory() + ApplnMonitorUtil.getString(". O/P =")+ i, null);
					}
				}
				// The code below handles entities that produce a single result from the whole
				// output.
				return applnDataForEntity;
			}
					
					
			HostDataCollected currentResult = new HostDataCollected();
			boolean latestLinuxVersion = false;
			if(resourceType.equals("Mac OS") && entityobj.getEntityId().equals("Memory")) {
				currentResult.setEntity("PhysicalMemUtilization");
			}
			else if(resourceType.equals("FreeBSD") && entityobj.getEntityId().equals("Memory")) {
				currentResult.setEntity("PhysicalMemUtilization");
			}
			else if(resourceType.equals("Linux") && entityobj.getEntityId().equals("ThreadCount"))
			{
				currentResult.setCategory(entityobj.getCategory());
				currentResult.setEntity(entityobj.getEntityId());
				currentResult.setResourceName(resourceName);
				currentResult.setComponentName(componentName);
				currentResult.setCollectionTime(Long.parseLong(dcTime));
				AMLog.info("HOSTRESOURCE :: RESOURCEID :: "+resourceid+" ::HOST RESOURCE MONITOR :: THREAD COUNT FROM CLI---->"+output.get(0));
				if(output.get(0) != null)
				{
					// An empty output vector makes get(0) throw ArrayIndexOutOfBoundsException. A
					// non-numeric first line makes parseLong throw. Both end in the outer catch.
					currentResult.setCurValue(Long.parseLong(String.valueOf(output.get(0))));
				}
				else 
				{
					currentResult.setCurValue(0); 
				}
				applnDataForEntity.add(currentResult);
				return applnDataForEntity;
			}
			else if(resourceType.equals("Linux") && entityobj.getEntityId().equals("LinuxProcessCount"))
			{
				currentResult.setCategory(entityobj.getCategory());
				currentResult.setEntity(entityobj.getEntityId());
				currentResult.setResourceName(resourceName);
				currentResult.setComponentName(componentName);
				currentResult.setCollectionTime(Long.parseLong(dcTime));
				AMLog.info("HOSTRESOURCE :: RESOURCEID :: "+resourceid+" ::HOST RESOURCE MONITOR :: "+entityobj.getEntityId()+" FROM CLI---->"+output.get(0));
				if(output.get(0) != null)
				{
					currentResult.setCurValue(Long.parseLong(String.valueOf(output.get(0))));
				}
				else 
				{
					currentResult.setCurValue(0); 
				}
				int attrId = 769; 
				// For this attribute the threshold is applied on every poll, with no
				// cached-configuration check.
				apply.applyThreshold(resourceid, attrId,currentResult.getCurValue(),Long.parseLong(dcTime));
				applnDataForEntity.add(currentResult);
				return applnDataForEntity;
			}
			else if(resourceType.equals("Linux") && entityobj.getEntityId().equals("LinuxZombieProcessCount"))
			{
				currentResult.setCategory(entityobj.getCategory());
				currentResult.setEntity(entityobj.getEntityId());
				currentResult.setResourceName(resourceName);
				currentResult.setComponentName(componentName);
				currentResult.setCollectionTime(Long.parseLong(dcTime));
				AMLog.info("HOSTRESOURCE :: RESOURCEID :: "+resourceid+" ::HOST RESOURCE MONITOR :: "+entityobj.getEntityId()+" FROM CLI---->"+output.get(0));
				if(output.get(0) != null)
				{
					// The zombie count is the number of output lines minus two; for example, 5
					// lines give 3. An output of a single line gives -1.
					currentResult.setCurValue(Long.parseLong(String.valueOf(output.size()-2)));
				}
				else 
				{
					currentResult.setCurValue(0);
				}
				int attrId = 770;
				// The threshold is applied only when a configuration is cached for this attribute.
				// On an alert, process details parsed from this same output are attached to the
				// alert.
				HashMap<String,String> thresholdInfo = (HashMap<String,String>)AMCacheHandler.getThresholdConfiguration(resourceid+"_"+attrId);
				if (thresholdInfo != null)
				{
					if (checkAlert(resourceid, attrId, currentResult.getCurValue(), thresholdInfo))
					{
						Vector toReturn = new Vector(); 
						HostDetails host = (HostDetails)dcApi.getCollectData(resourceName, "HOST");
						toReturn = parseVector(output,toReturn);
						apply.applyThreshold(resourceid, attrId,currentResult.getCurValue(),Long.parseLong(dcTime),getProcess(resourceName, resourceid, toReturn,true, false,null,true));
					}
					else
					{
						apply.applyThreshold(resourceid, attrId,currentResult.getCurValue(),Long.parseLong(dcTime));
					}
				}
				applnDataForEntity.add(currentResult);
				return applnDataForEntity;
			}
			else 
			{	
				currentResult.setEntity(entityobj.getEntityId());
			}
			currentResult.setCategory(entityobj.getCategory());
			currentResult.setResourceName(resourceName);
			currentResult.setComponentName(componentName);
			currentResult.setCollectionTime(Long.parseLong(dcTime));
                        AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"the entity id in entityobj values is ================>For resourcename is ====>"+resourceName+"=========>"+entityobj.getEntityId());
			Hashtable exprTable = new Hashtable();
                        if (resourceType.equals("FreeBSD") && entityobj.getEntityId().equals("Memory")) 
			{
					// getLineNumber results are used as line index + 1, with -1 meaning not found.
					// FreeBSD output is recognised by "Mem:" and handled by the FreeBSD parser;
					// otherwise output with "Memory:" goes to the OpenBSD parser.
					int memline = getLineNumber(output, "Mem:");
					int swapline = getLineNumber(output, "Swap:");
					Properties p = null;
					try {
						if(getLineNumber(output, "Mem:") != -1)
						{
							memline = getLineNumber(output, "Mem:");
							p = getFreeBSDMemory((String)output.get(memline - 1));								
						}
						else if(getLineNumber(output, "Memory:") != -1)
					    {
					    	memline = getLineNumber(output, "Memory:");
							p = getOpenBSDMemory((String)output.get(memline - 1));
						}
						else if(getLineNumber(output, "Mem:") == -1 && getLineNumber(output, "Swap:") == -1)
						{
							swapline = getLineNumber(output, "Memory:");
						}
							
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					if (p!= null)
					{
						// MEMORY UTILIZATION
						if (p.getProperty("used")!=null)
						{	
							HostDataCollected currentResultPhy = new HostDataCollected();
							currentResultPhy.setEntity(("PhysicalMemUtilization"));
							currentResultPhy.setCategory("Memory Utilization");
							currentResultPhy.setResourceName(resourceName);
							currentResultPhy.setComponentName(componentName);
							currentResultPhy.setCollectionTime(Long.parseLong(dcTime));
							long use = Long.parseLong(p.getProperty("used"));
							// A negative value is reported as 0 and no threshold is applied. Only
							// non-negative values are checked against the threshold.
							if (use < 0 )
							{
								use = 0;
								currentResultPhy.setCurValue(use);
								applnDataForEntity.add(currentResultPhy);
							}
							else
							{								
								currentResultPhy.setCurValue(use);
								applnDataForEntity.add(currentResultPhy);
								int attrId = 1372;
								HashMap<String,String> thresholdInfo = (HashMap<String,String>)AMCacheHandler.getThresholdConfiguration(resourceid+"_"+attrId);
								if (thresholdInfo != null)
								{
									if (checkAlert(resourceid, attrId, use, thresholdInfo)) {
										// On an alert, this instance's processvector field is
										// attached when processes are configured for the host, not
										// the processVector argument.
										Vector configuredprocesses = getConfiguredProcessForHost(resourceid+"");
										if(configuredprocesses.size() >0 )
										{
											apply.applyThreshold(resourceid, attrId, use,Long.parseLong(dcTime),getProcess(resourceName, resourceid, processvector, true));
										}
										else 
										{
											apply.applyThreshold(resourceid, attrId, use,Long.parseLong(dcTime),getProcess(resourceName, resourceid, null, false));
										}
										
									} else 
									{
										apply.applyThreshold(resourceid, attrId,use,Long.parseLong(dcTime));
									}
								}
							}
						}
						if (p.getProperty("usedmb")!=null)
						{	
							HostDataCollected currentResultPhyMb = new HostDataCollected();
							currentResultPhyMb.setEntity(("PhysicalMemUtilization"));
							currentResultPhyMb.setCategory("Memory Utilization-MB");
							currentResultPhyMb.setResourceName(resourceName);
							currentResultPhyMb.setComponentName(componentName);
							currentResultPhyMb.setCollectionTime(Long.parseLong(dcTime));
							long use = Long.parseLong(p.getProperty("usedmb"));
							if (use < 0 )
							{
								use = 0;
								currentResultPhyMb.setCurValue(use);
								applnDataForEntity.add(currentResultPhyMb);
							}
                            else
                            {                                               
								currentResultPhyMb.setCurValue(use);
								applnDataForEntity.add(currentResultPhyMb);								
                            }
						}
					}
					if (swapline != -1)
					{
						p = getFreeBSDSwap((String)output.get(swapline - 1));
						
						if (p.getProperty("used")!=null) 
						{	
							HostDataCollected currentResultSwap = new HostDataCollected();
							currentResultSwap.setEntity(("SwapMemUtilization"));
							currentResultSwap.setCategory("Memory Utilization");
							currentResultSwap.setResourceName(resourceName);
							currentResultSwap.setComponentName(componentName);
							currentResultSwap.setCollectionTime(Long.parseLong(dcTime));
							long use = Long.parseLong(p.getProperty("used"));
							if (use < 0 )
							{
								use = 0;
								currentResultSwap.setCurValue(use);
								applnDataForEntity.add(currentResultSwap);
							}
							else
							{                                               
								currentResultSwap.setCurValue(use);
								applnDataForEntity.add(currentResultSwap);
								// Swap threshold is applied on every poll, with no
								// cached-configuration check.
								apply.applyThreshold(resourceid, 1373,use,Long.parseLong(dcTime));
							}
	
						}
						if (p.getProperty("usedmb")!=null)
						{	
							HostDataCollected currentResultSwapMb = new HostDataCollected();
							currentResultSwapMb.setEntity(("SwapMemUtilization"));
							currentResultSwapMb.setCategory("Memory Utilization-MB");
							currentResultSwapMb.setResourceName(resourceName);
							currentResultSwapMb.setComponentName(componentName);
							currentResultSwapMb.setCollectionTime(Long.parseLong(dcTime));
							long use = Long.parseLong(p.getProperty("usedmb"));
							if (use < 0 )
							{
								use = 0;
								currentResultSwapMb.setCurValue(use);
								applnDataForEntity.add(currentResultSwapMb);
							}
                            else
                            {                                               
								currentResultSwapMb.setCurValue(use);
								applnDataForEntity.add(currentResultSwapMb);
                            }
						}

					}
				}
		if (resourceType.equals("Mac OS") && entityobj.getEntityId().equals("Memory")) 
		{
				int memline = getLineNumber(output, "PhysMem:");
				if(memline!=-1)
				{
					// Mac OS reuses currentResult, which was already named PhysicalMemUtilization
					// above, for the percentage value.
					Properties p = getMacMemory((String)output.get(memline - 1));
					if (p.getProperty("used")!=null)
					{
						long use = Long.parseLong(p.getProperty("used"));

						if (use < 0 )
						{
							use = 0;
							currentResult.setCurValue(use);
							applnDataForEntity.add(currentResult);
						}
						else
                        {                                               
							currentResult.setCurValue(use);
							applnDataForEntity.add(currentResult);
							int attrId = 1392;
							HashMap<String,String> thresholdInfo = (HashMap<String,String>)AMCacheHandler.getThresholdConfiguration(resourceid+"_"+attrId);
							if (thresholdInfo != null)
							{
								if (checkAlert(resourceid, attrId, use, thresholdInfo)) 
								{
									Vector configuredprocesses = getConfiguredProcessForHost(resourceid+"");
									if(configuredprocesses.size() >0 )
									{
										apply.applyThreshold(resourceid, attrId, use,Long.parseLong(dcTime),getProcess(resourceName, resourceid, processvector, true));
									}
									else 
									{
										apply.applyThreshold(resourceid, attrId,use,Long.parseLong(dcTime),getProcess(resourceName, resourceid, null, false));
									}
								} else 
								{
									apply.applyThreshold(resourceid, attrId,use,Long.parseLong(dcTime));
								}
							}
                        }						
					}
					if (p.getProperty("usedmb")!=null)
					{	
						HostDataCollected currentResultTemp = new HostDataCollected();
						currentResultTemp.setEntity(("PhysicalMemUtilization"));
						currentResultTemp.setCategory("Memory Utilization-MB");
						currentResultTemp.setResourceName(resourceName);
						currentResultTemp.setComponentName(componentName);
						currentResultTemp.setCollectionTime(Long.parseLong(dcTime));
						long use = Long.parseLong(p.getProperty("usedmb"));
						if (use < 0 )
						{
							use = 0;
							currentResultTemp.setCurValue(use);
							applnDataForEntity.add(currentResultTemp);
						}
                        else
                        {                                               
							currentResultTemp.setCurValue(use);
							applnDataForEntity.add(currentResultTemp);
                        }
					}					
				}
			}
			if (resourceType.equals("HP-TRU64") && entityobj.getEntityId().equals("PhysicalMemUtilization")) 
			{
				int memline = getLineNumber(output, "Memory:");
				if(memline!=-1)
				{
					Properties p = getTru64Memory((String)output.get(memline - 1));
					if (p.getProperty("used")!=null)
					{
						long use = Long.parseLong(p.getProperty("used"));

						if (use < 0 )
						{
							use = 0;
							currentResult.setCurValue(use);
							applnDataForEntity.add(currentResult);
						}
						else
                        {                                               
								currentResult.setCurValue(use);
								applnDataForEntity.add(currentResult);
								// HP-TRU64 memory threshold is applied on every poll, with no
								// cached-configuration check.
								apply.applyThreshold(resourceid, 1472,use,Long.parseLong(dcTime));
                        }						
					}
					if (p.getProperty("usedmb")!=null)
					{	
						HostDataCollected currentResultTemp = new HostDataCollected();
						currentResultTemp.setEntity(("PhysicalMemUtilization"));
						currentResultTemp.setCategory("Memory Utilization-MB");
						currentResultTemp.setResourceName(resourceName);
						currentResultTemp.setComponentName(componentName);
						currentResultTemp.setCollectionTime(Long.parseLong(dcTime));
						long use = Long.parseLong(p.getProperty("usedmb"));
						if (use < 0 )
						{
							use = 0;
							currentResultTemp.setCurValue(use);
							applnDataForEntity.add(currentResultTemp);
						}
                        else
                        {                                               
							currentResultTemp.setCurValue(use);
							applnDataForEntity.add(currentResultTemp);
						}
					}					
				}
				
			}

			boolean skipSetCurValueForMemory = false;
                        String freeMemory = "";
		    	String pagesize = "";
		    	String pageSizeKc = "";
		    	String pagesizetop = ""; 
		    	String availMemory = "";
			
		    long memUsedPercent = -1;
		    long memUsedMB = -1;
			
			for (int i=0; i<entityobj.getParseListCount() ; i++)
			{
				String name = entityobj.getName(i);							
				int tokenNumber = entityobj.getToken(i);
				int lineNumber = -1;
				skipSetCurValueForMemory = false;
				// Memory entities already handled above (HP-TRU64, FreeBSD, Mac OS) skip every
				// parse field.
				if (resourceType.equals("HP-TRU64") && entityobj.getEntityId().equals("PhysicalMemUtilization")) 
				{
					skipSetCurValueForMemory = true;
					continue;
				}
				else if (resourceType.equals("FreeBSD") && entityobj.getEntityId().equals("Memory")) 
				{
					skipSetCurValueForMemory = true;
					continue;
				}
				else if (resourceType.equals("Mac OS") && entityobj.getEntityId().equals("Memory")) 
				{
					skipSetCurValueForMemory = true;
					continue;
				}
				else if (entityobj.getEntityId().equals("CPUUtilization") && resourceType.equals("Linux")) 
				{
					// The column of the field is found in the header line, and the value is read
					// three lines below that header.
					lineNumber = getLineNumber1(output, "id");
					tokenNumber = getColumnForParsing(lineNumber, name, output);
					lineNumber = lineNumber + 3;
				} 
				else if (entityobj.getEntityId().equals("CPUUtilization") && resourceType.equals("AIX")) 
				{
					lineNumber = getLineNumber1(output, "sy id");
					tokenNumber = getColumnForParsing(lineNumber, name, output);
					lineNumber = lineNumber + 3;
				} 
				else if (entityobj.getEntityId().equals("CPUUtilization") && resourceType.equals("FreeBSD")) 
				{
					lineNumber = getLineNumber1(output, "cpu");
					// On FreeBSD the column comes from the line after "cpu", and the value sits
					// four lines below "cpu".
					tokenNumber = getColumnForParsing(lineNumber+1, name, output);
					lineNumber = lineNumber + 4;
				}
				else if ((entityobj.getCategory().equals("CPU Utilization")) && resourceType.equals("Mac OS")) 
				{
					lineNumber = getLineNumber1(output, "CPU usage:");
					lineNumber = lineNumber + 2;
					
					// The Mac OS CPU line is split on commas. The column is reduced by one to
					// index the value.
					tokenNumber = getColumnForParsing(lineNumber, name, output, ",");
					tokenNumber--;

				}
				else if (resourceType.equals("HP-TRU64") && entityobj.getEntityId().equals("CPUUtilization")) 
				{
					lineNumber = getLineNumber1(output, "sy id");
					// If neither "sy id" nor "cpu" is found, lineNumber stays -1 and the value is
					// read at line 2.
					if(lineNumber == -1)
					{
						lineNumber = getLineNumber1(output, "cpu");
						if(lineNumber != -1)
							lineNumber = lineNumber + 1;	
					}
					tokenNumber = getColumnForParsing(lineNumber, name, output);
					lineNumber = lineNumber + 3;
				}
				else if (resourceType.equals("AIX") && entityobj.getEntityId().equals("PhysicalMemUtilization")) 
				{
					if (name.equals("used"))
					{
						lineNumber = getLineNumber(output, "in_use");
					} else 
					{
						lineNumber = getLineNumber(output, "memory");
					}
				}
				else if (resourceType.equals("AIX") && entityobj.getEntityId().equals("SwapMemUtilization")) 
				{
					lineNumber = getLineNumber1(output, "pg space");
				} 
				else if (resourceType.equals("HP-UX") && entityobj.getEntityId().equals("PhysicalMemUtilization"))
				{
					lineNumber = getLineNumber(output, "Memory:");
				}
				else if (resourceType.equals("Linux") && ( entityobj.getEntityId().equals("SwapMemUtilization") || entityobj.getEntityId().equals("PhysicalMemUtilization") ) ) 
				{
					// Newer Linux free output has no separate buffers line
					latestLinuxVersion = isLatestLinuxVersion(output, "buffers");
					// Newer Linux output (no "buffers" header) has no seventh column, so that
					// field is skipped.
					if((tokenNumber == 7) && latestLinuxVersion) {
						AMLog.debug("Tokennumber 7 is available for latestLinuxVersion so skipping this token for the resource "+resourceName);
						continue;
					}
					if (entityobj.getEntityId().equals("SwapMemUtilization")) 
					{
						// Swap is read two lines below the "shared" header in the newer layout,
						// and three lines below "buffers" in the older one. Physical memory is
						// read one line below "shared".
						if(latestLinuxVersion) {
							lineNumber = getLineNumber1(output, "shared");
							lineNumber = lineNumber + 2;
						}
						else {
							lineNumber = getLineNumber1(output, "buffers");
							lineNumber = lineNumber + 3;
						}
					}
					else
					{
						lineNumber = getLineNumber1(output, "shared");
						lineNumber = lineNumber + 1;
					}
				}
				else if (resourceType.equals("SUN") && ( entityobj.getEntityId().equals("SwapMemUtilization") || entityobj.getEntityId().equals("PhysicalMemUtilization") ) ||
							entityobj.getEntityId().equals("ZonesPhysicalMemUtil"))
				{
					if (name.equals("total_swap") || name.equals("used_swap") ) {
						lineNumber = getLineNumber1(output, "total:");
					}
					if (name.equals("total") )
					{
						lineNumber = getLineNumber1(output, "Memory size:");
					}
					if (name.equals("free") )
					{
						lineNumber = getLineNumber1(output, "sy id");
						lineNumber = lineNumber+3;
					}
					if(name.equals("ZFSCache"))
					{
						lineNumber = getLineNumber1(output,"^size");
					}
					
					if (name.equals("ZONEID") )
					{
						lineNumber= getLineNumber1(output, name);
						tokenNumber=getColumnForParsing(lineNumber,name,output);
					}
					if (name.equals("zonememutil") )
					{	if(entityobj.getCategory().equals("Memory Utilization-MB")){
							lineNumber = getLineNumber1(output, "ZONEID");
							tokenNumber = getColumnForParsing(lineNumber, "RSS", output);
							lineNumber++;
						}else{
							lineNumber= getLineNumber1(output, "ZONEID");
							tokenNumber=getColumnForParsing(lineNumber,"MEMORY",output);
							lineNumber++;
						}
					}
					// Fall back to the configured line when the line or column could not be located
					if(lineNumber == -1 || tokenNumber == -1)			
						lineNumber = entityobj.getLine(i);
				}
				else if( (entityobj.getEntityId().equals("jobsPerMin") || entityobj.getEntityId().equals("jobsPer5Min") || entityobj.getEntityId().equals("jobsPer15Min")) && ( resourceType.equals("AIX") || resourceType.equals("SUN") || resourceType.equals("HP-UX") || resourceType.equals("FreeBSD") || resourceType.equals("Mac OS")|| resourceType.equals("Linux"))){
                    AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"the entity id in entityobj values in jobs check is ================>For resourcename is ====>"+resourceName+"=========>"+entityobj.getEntityId());
                    lineNumber = getLineNumber1(output, "average");
					if(resourceType.equals("FreeBSD") || resourceType.equals("Mac OS")) {
                    	tokenNumber = getColumnForParsing(lineNumber, "averages:", output);
                    	AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"the tokenNumber values is ================>For resourcename is ====>"+resourceName+"=========>"+tokenNumber);
					}
					else {
                    	tokenNumber = getColumnForParsing(lineNumber, "average:", output);
                    	AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"the tokenNumber values is ================>For resourcename is ====>"+resourceName+"=========>"+tokenNumber);
                   }
					// The three load averages follow the "average:" label, which is "averages:" on
					// FreeBSD and Mac OS. They sit one, two and three columns after it for the 1,
					// 5 and 15 minute values.
					if(entityobj.getEntityId().equals("jobsPerMin")){
                        tokenNumber = tokenNumber + 1;
                        AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"the tokenNumber values in jobspermin is ================>For resourcename is ====>"+resourceName+"=========>"+tokenNumber);
					}else if(entityobj.getEntityId().equals("jobsPer5Min")){
                        tokenNumber = tokenNumber + 2;
                        AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"the tokenNumber values in jobsper5min is ================>For resourcename is ====>"+resourceName+"=========>"+tokenNumber);
					}else if(entityobj.getEntityId().equals("jobsPer15Min")){
                        tokenNumber = tokenNumber + 3;
                        AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"the tokenNumber values in jobsper15min is ================>For resourcename is ====>"+resourceName+"=========>"+tokenNumber);
					}
				} 
				else if ( ( ( entityobj.getEntityId().equals("UserTime") || entityobj.getEntityId().equals("SystemTime") ||
							entityobj.getEntityId().equals("WaitTime") || entityobj.getEntityId().equals("IdleTime")) || entityobj.getEntityId().equals("RunQueue") || entityobj.getEntityId().equals("BlockedProcess") || entityobj.getEntityId().equals("IntrsPerSec")) && 
							!(resourceType.startsWith("Windows") || resourceType.startsWith("windows") ))
				{
					/* Locate the field's header line and column; the value sits three lines below it */
					
					int matchingCount = 1;
					// On AIX, SUN, HP-UX and HP-TRU64, SystemTime uses the second match of its
					// name in the header line.
					if((resourceType.equalsIgnoreCase("AIX") || resourceType.equalsIgnoreCase("SUN") || resourceType.indexOf("HP-UX") != -1 || resourceType.equalsIgnoreCase("HP-TRU64")) && entityobj.getEntityId().equals("SystemTime"))
					{
						matchingCount = 2;
					}
				
					lineNumber = getFieldLineNumber(output, name);
					
					tokenNumber = getColumnForParsing(lineNumber, name, output, matchingCount);
					lineNumber = lineNumber + 3;
				}
				else if ( (entityobj.getEntityId().equals("UserTime") || entityobj.getEntityId().equals("SystemTime") ||
							entityobj.getEntityId().equals("WaitTime") || entityobj.getEntityId().equals("IdleTime")) || entityobj.getEntityId().equals("RunQueue") || entityobj.getEntityId().equals("BlockedProcess") || entityobj.getEntityId().equals("IntrsPerSec"))
				{
					lineNumber = entityobj.getLine(i);
					tokenNumber = entityobj.getToken(i);
				}
				else if (resourceType.equals("HP-UX") && (entityobj.getEntityId().equals("Page SizeKc"))) {
					lineNumber = getLineNumber1(output, "vps_pagesize");
					tokenNumber=entityobj.getToken(i);
				} else if (resourceType.equals("HP-UX") && entityobj.getCategory().equals("Physical Memory") && entityobj.getEntityId().equals("Total Memory")){
					lineNumber = getLineNumber1(output, "Physical:");
					// Total memory is the token right after the "Physical:" label.
					tokenNumber=getColumnForParsing(lineNumber,"Physical:",output);
					tokenNumber = tokenNumber +1;
				}	
				else {
					lineNumber = entityobj.getLine(i);
					tokenNumber = entityobj.getToken(i);
				}
				
				
				String valueObtainedString = null;        
				if( (resourceType.equals("HP-UX") ) && (entityobj.getEntityId().equals("PhysicalMemUtilization") || (entityobj.getEntityId().equals("Free Memory")) || entityobj.getEntityId().equals("Page Size") || entityobj.getEntityId().equals("Total Memory") || entityobj.getEntityId().equals("Page SizeKc") || entityobj.getEntityId().equals("Page SizeTop") ) )
				{
					AMLog.info("HOSTRESOURCES:resourceName:::: "+resourceName+"  =====>Output Vector:::: "+output);
					try
					{
						if(resourceType.equals("HP-UX") && (entityobj.getEntityId().equals("Free Memory"))){
						freeMemory = getValueForLineToken(lineNumber,tokenNumber,output); 
						AMLog.info("HOSTRESOURCES:resourceName:::: "+resourceName+"  =====>free memory:::: "+freeMemory);  
						hpuxMemory.put("freeMemory", freeMemory);
						}						
						if(resourceType.equals("HP-UX") && entityobj.getCategory().equals("Physical Memory") && (entityobj.getEntityId().equals("Total Memory"))) {
						availMemory = getValueForLineToken(lineNumber,tokenNumber,output);
						AMLog.info("HOSTRESOURCES:resourceName:::: "+resourceName+"  =====>avail memory:::: "+availMemory);
						hpuxMemory.put("availMemory", availMemory);
						}
						if(resourceType.equals("HP-UX") && entityobj.getCategory().equals("Physical Memory 2") && (entityobj.getEntityId().equals("Total Memory"))) {
						availMemory = getValueForLineToken(lineNumber,tokenNumber,output);
						AMLog.info("HOSTRESOURCES:resourceName:::: "+resourceName+"  =====>avail memory 2:::: "+availMemory);
						hpuxMemory.put("availMemory_2", availMemory);
						}
						if(resourceType.equals("HP-UX") && (entityobj.getEntityId().equals("Page Size")))
						{
						pagesize = getValueForLineToken(lineNumber,tokenNumber,output);
						AMLog.info("HOSTRESOURCES:resourceName::::"+resourceName+"  =====>Page Size Output::::"+pagesize);
						if(pagesize != null)
							hpuxMemory.put("pageSize", pagesize);  
						else
							hpuxMemory.put("pageSize", "-");	 
						}
						if(resourceType.equals("HP-UX") && (entityobj.getEntityId().equals("Page SizeKc")))
						{
						pageSizeKc = getValueForLineToken(lineNumber,tokenNumber,output);
						AMLog.info("HOSTRESOURCES:resourceName::::"+resourceName+"  =====>Page SizeKc Output::::"+pageSizeKc);
						if(pageSizeKc != null)
							hpuxMemory.put("pageSizeKc", pageSizeKc);
						else
							hpuxMemory.put("pageSizeKc", "-");
						}
						 
						if(resourceType.equals("HP-UX") && (entityobj.getEntityId().equals("Page SizeTop"))) 
						{
						lineNumber = getLineNumber1(output,"System Page Size:");
						pagesizetop = getValueForLineToken(lineNumber,tokenNumber,output);
						AMLog.info("HOSTRESOURCES:resourceName::::"+resourceName+"  =====>System Page Size Output::::"+pagesizetop);
						if(pagesizetop != null)
							hpuxMemory.put("pagesizetop", pagesizetop);
						else
							hpuxMemory.put("pagesizetop", "-");
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
						
					AMLog.info("HOSTRESOURCES:resourceName::::"+resourceName+"  =====>hpuxMemory::::"+hpuxMemory);
					String s1 = (String)hpuxMemory.get("freeMemory");
					String s2 = (String)hpuxMemory.get("availMemory");
					String s3 = (String)hpuxMemory.get("availMemory_2");
					boolean isValidMemoryDetails = (s1 != null && s1.length()>0)&& ((s2 != null  && s2.length()>0)|| (s3 != null  && s3.length()>0));
					boolean isValidPageSizeDetails =(hpuxMemory.get("pageSize")!=null || hpuxMemory.get("pageSizeKc")!=null|| hpuxMemory.get("pagesizetop")!=null);
					// The HP-UX pieces arrive in separate calls and collect in the caller's
					// hpuxMemory table. Usage is computed only once free memory, one of the two
					// total-memory values and a page-size value are all present. This branch then
					// returns early, so the remaining parse fields and the generic threshold path
					// are skipped.
					if(resourceType.equals("HP-UX") && (isValidMemoryDetails && isValidPageSizeDetails)){
								long pSize = 1l;
								// The page size is taken from pagesizetop, with anything from the
								// first "K" removed, for example "4Kbytes" becomes 4. If that is
								// missing or not numeric, pageSize is used, then pageSizeKc, then
								// 4. A missing pagesizetop throws a NullPointerException here,
								// which also falls through to the next source.
								try
								{   
									String pstop = (String)hpuxMemory.get("pagesizetop") ;
									if(pstop.indexOf("K") != -1 || pstop.indexOf("Kbytes") != -1)
										pstop = pstop.substring(0, pstop.indexOf("K"));
									pSize = Long.parseLong(pstop);
								}
								catch(Exception nfe)
								{
									try
									{
										pSize = Long.parseLong((String)hpuxMemory.get("pageSize"));
									}
									catch(Exception nfe1)
									{
										try
									   	{
												pSize = Long.parseLong((String)hpuxMemory.get("pageSizeKc"));
									    }
										catch(Exception nfe2)
										{
											pSize = 4l;
										}
									}
								}      
								AMLog.info("HOSTRESOURCES:resourceName::::"+resourceName+"  =====>pSize::::"+pSize);
								long fMem = Long.parseLong((String)hpuxMemory.get("freeMemory"));
								long free  = pSize * (fMem/1024);
								String availStr = (String)hpuxMemory.get("availMemory");
								// availMemory_2 is multiplied by 1024 so it has the same unit as
								// availMemory before both are divided by 1024. If it does not
								// parse, it becomes "" and the parseLong at 974 throws into the
								// outer catch.
								if(availStr==null || availStr.trim().length()==0)
								{
									availStr = (String)hpuxMemory.get("availMemory_2");
									try
									{
										long l = Long.parseLong(availStr);
										l = l*1024;
										availStr = String.valueOf(l);
									}
									catch(Exception ex)
									{
										availStr = "";
									}	
								}
								long avail = Long.parseLong(availStr);
								avail = avail / 1024 ;
								// Worked example: pSize 4 and freeMemory 1048576 give free = 4 *
								// 1024 = 4096; availMemory 8388608 gives avail 8192, so used is
								// 4096 MB and the percentage is 50. fMem is divided by 1024 before
								// the multiply, so any remainder below 1024 is lost. An avail of 0
								// throws ArithmeticException, which ends in the outer catch.
								memUsedPercent = ((avail - free)*100)/avail;
								memUsedMB = avail - free;
								currentResult.setEntity(("PhysicalMemUtilization"));
								currentResult.setCategory("Memory Utilization");
								if (memUsedPercent <=0)
								{
									memUsedPercent = 0;
									currentResult.setCurValue(memUsedPercent);
									applnDataForEntity.add(currentResult);
								}
								else
								{   if(memUsedPercent > 100)
										memUsedPercent = 100;
									currentResult.setCurValue(memUsedPercent);
									applnDataForEntity.add(currentResult);
									apply.applyThreshold(resourceid, 1452,memUsedPercent,Long.parseLong(dcTime));
								}
								
								HostDataCollected currentResultTemp = new HostDataCollected();
								currentResultTemp.setEntity(("PhysicalMemUtilization"));
								currentResultTemp.setCategory("Memory Utilization-MB");
								currentResultTemp.setResourceName(resourceName);
								currentResultTemp.setComponentName(componentName);
								currentResultTemp.setCollectionTime(Long.parseLong(dcTime));
								if (memUsedMB < 0 )
								{
									memUsedMB = 0;
									currentResultTemp.setCurValue(memUsedMB);
									applnDataForEntity.add(currentResultTemp);
	                            }
								else
								{                                               
									currentResultTemp.setCurValue(memUsedMB);
									applnDataForEntity.add(currentResultTemp);						
								}
								return applnDataForEntity;	  
						}
					else if(resourceType.equals("HP-UX") && entityobj.getEntityId().equals("PhysicalMemUtilization") ){
						lineNumber = getLineNumber(output, "Memory:");
						valueObtainedString = getValueForLineToken(lineNumber,tokenNumber,output);
				    }
					else
				       valueObtainedString = getValueForLineToken(lineNumber,tokenNumber,output);
					
				}
				else
				{
				   valueObtainedString = getValueForLineToken(lineNumber,tokenNumber,output);
				}
				
				if (name.equals("ZFSCache"))
				{
				try
				{
					// ZFSCache values are rounded to a whole number, for example "12.6" becomes
					// 13. A value that does not parse becomes 0.
					double d = Double.parseDouble(valueObtainedString);
					valueObtainedString = String.valueOf(Math.round(d));
				}
				catch(Exception ex)
				{
					valueObtainedString = "0";
				}
				}

				if (entityobj.getEntityId().equals("ZonesPhysicalMemUtil"))
					AMLog.debug("HOSTRESOURCES : SOLARIS ZONE: Category:"+entityobj.getCategory()+"\t Memory Util: "+valueObtainedString);				
				
				
				// CPU Utilization clean up. Remove % and other
				if(resourceType.equals("Mac OS") && (entityobj.getCategory().equals("CPU Utilization"))) {					
					// "12.5%" becomes 13. A null value makes indexOf throw, which ends in the
					// outer catch.
					int idx = valueObtainedString.indexOf("%");
					if(idx != -1)
						valueObtainedString = valueObtainedString.substring(0, idx);
					try {
						float f = Float.parseFloat(valueObtainedString);
						valueObtainedString = String.valueOf(Math.round(f));
					}
					catch(Exception e) {
						AMLog.debug("HOST RESOURCE MONITOR: Exception occurred while parsing CPU Utilzation output: Resource Id: "+resourceid+"  Entity: "+entityobj.getEntityId()+"  valueObtainedString: "+valueObtainedString);
					}					
				}
				// Drop the fraction part of the interrupts-per-second value
				else if(resourceType.equals("Linux") && entityobj.getEntityId().equals("IntrsPerSec")) {
					// "812.40" becomes 812.
					int idx = valueObtainedString.indexOf(".");
					if(idx != -1)
						valueObtainedString = valueObtainedString.substring(0, idx);				
				}
				long value = -1;
				
				if(entityobj.doesOptionExist(name) && valueObtainedString !=null)
				{
					try
					{
						String igOption = entityobj.getParseOption(name,0);
						if(igOption != null)
						{
							valueObtainedString = parseOptionForString(name, valueObtainedString, 0, igOption);
						}
						String exOption = entityobj.getParseOption(name,1);
						if(exOption != null)
						{
							valueObtainedString = parseOptionForString(name, valueObtainedString, 1, exOption);
							
						}
					}
					catch(Exception e)
					{
					}
				}
			    AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"the valueObtainedString is ================>For resourcename is ====>"+resourceName+"=========>"+valueObtainedString);					
			    // One missing field abandons the whole entity and returns the results already
			    // collected.
			    if (valueObtainedString == null)
			    {
					ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 1 O/P not compatible with configurations for host ") + resourceName + " :" + entityobj.getCategory() + "-" + entityobj.getEntityId(), null);
					return applnDataForEntity;

				}

				try
				{
					// Strip the unit suffix of zone memory values, scaling G and K to M
						if(name.equals("zonememutil")){
							// Zone memory is reduced to megabytes. "2.4G" is rounded to 2 and then
							// multiplied, giving 2048. "1536K" gives 1 because of long division.
							// "%" and "M" values are only rounded.
							if(valueObtainedString.endsWith("%")|| valueObtainedString.endsWith("M"))
							{
								valueObtainedString = valueObtainedString.substring(0,valueObtainedString.length()-1);

								double d = Double.parseDouble(valueObtainedString); 
								valueObtainedString = String.valueOf(Math.round(d));
							}else if(valueObtainedString.endsWith("G"))
							{
								valueObtainedString = valueObtainedString.substring(0,valueObtainedString.length()-1);
								double d = Double.parseDouble(valueObtainedString);
								valueObtainedString = String.valueOf(Math.round(d)*1024);
							}else if(valueObtainedString.endsWith("K"))
							{
								valueObtainedString = valueObtainedString.substring(0,valueObtainedString.length()-1);
								double d = Double.parseDouble(valueObtainedString);
								valueObtainedString = String.valueOf(Math.round(d)/1024);
							}
						}	
					value = Long.parseLong(valueObtainedString);
				}
				catch (NumberFormatException nfe)
				{
					AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"IN THE  CATCH OF NUMBER FORMAT EXCEPTION ================>For resourcename is ====>");					
					ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 O/P not compatible with configurations for host ") + resourceName + " :" + entityobj.getCategory() + "-" + entityobj.getEntityId(), null);
					// A value that does not parse drops the entity entirely, not just this field.
					return applnDataForEntity;
				}
				if (entityobj.getEntityId().equals("ZonesPhysicalMemUtil"))
					AMLog.debug("HOSTRESOURCES : SOLARIS ZONE: Category:"+entityobj.getCategory()+"  Memory Util [Long value]: "+value);				

				// Newer Linux output reports buffers and cache together
				if(latestLinuxVersion && name!=null && name.equalsIgnoreCase("Buffers")) {
					name = name.replace("Buffers","BuffersAndCached");
				}
				exprTable.put(name,Long.toString(value));
			}
			if (entityobj.getEntityId().equals("ZonesPhysicalMemUtil"))
				AMLog.debug("HOSTRESOURCES : SOLARIS ZONE: Category:"+entityobj.getCategory()+"  exprTable: "+exprTable);				

		        long result = -1;
			if(entityobj.getApplyThresholdOver() != null && entityobj.getApplyThresholdOver() != "")
			{
				// Memory entities parsed above (FreeBSD, Mac OS, HP-TRU64) return here because
				// their results were already added.
				if(skipSetCurValueForMemory)
				{
					return applnDataForEntity;
				}
				else 
				{
					// Newer Linux output has a single BuffersAndCached field, stored under that
					// name at 1127. The threshold expression is rewritten so that "Buffers +
					// Cached" refers to that one variable.
					if(latestLinuxVersion) {
						String applyThresholdOver = entityobj.getApplyThresholdOver();
						if(applyThresholdOver.contains("Buffers + Cached")) {
							applyThresholdOver = applyThresholdOver.replace("Buffers + Cached","BuffersAndCached");
						}
						result = evaluateExpression(applyThresholdOver,exprTable);
					}
					else {
						result = evaluateExpression(entityobj.getApplyThresholdOver(),exprTable);
					}
					// An expression result of -1 means the entity yields no result at all.
					if(result == -1)
					{
						return applnDataForEntity;
					}
				}
			}

			// Without an apply-threshold expression, result stays -1 and is stored, then clamped
			// to 0 just below. Such entities therefore report 0 here.
			currentResult.setCurValue(result);

			if (result < 0 )
			{
				result = 0;
				currentResult.setCurValue(0);
			}
			// The LPAR-derived value replaces the parsed one after the negative clamp but before
			// the 100 cap. Any value of -1 or below means "not available".
			if(resourceType.equalsIgnoreCase("AIX") && entityobj.getEntityId().equals("CPUUtilization") && aixCpuUtilFromLpar > -1l)
			{
				// Use the CPU utilization derived from the LPAR statistics when available
				result = aixCpuUtilFromLpar;
				currentResult.setCurValue(result);
			}
			if (!entityobj.getCategory().equals("Memory Utilization-MB"))
			{
				// System Load values are neither capped nor checked against a threshold here.
				if (entityobj.getCategory().equals("System Load"))
				{
				}
				else if (entityobj.getCategory().equals("CPU Utilization") && ( !entityobj.getEntityId().equals("RunQueue") && !entityobj.getEntityId().equals("BlockedProcess") && !entityobj.getEntityId().equals("IntrsPerSec") ) )  
				{
					if ( result > 100 )
					{
						result = 100;
						currentResult.setCurValue(100);
					}
				}
			}
		 	
			if(entityobj.getCategory().equals("Availability"))
			{
				// Availability thresholds are applied on every poll, with no cached-configuration
				// check.
				apply.applyThreshold(resourceid, (getAttributeId(entityobj.getEntityId(),resourceType)),result,Long.parseLong(dcTime));
			}
			// Evaluate the threshold only if one is set for the attribute
			{

				int attributeId = getAttributeId(entityobj.getEntityId(),resourceType);

				HashMap<String,String> thresholdInfo = (HashMap<String,String>)AMCacheHandler.getThresholdConfiguration(resourceid+"_"+attributeId);
				if ((entityobj.getCategory().equals("Memory Utilization-MB")))
				{
				}

				else if ((entityobj.getCategory().equals("CPU Utilization")) ||  (entityobj.getCategory().equals("Memory Utilization")))
				{
					// The HP-UX memory attribute 1452 is skipped here because its threshold is
					// applied in the HP-UX memory branch above. Any other CPU or memory attribute
					// is checked only when a threshold configuration is cached for it.
					if (!(resourceType.equals("HP-UX") && entityobj.getCategory().equals("Memory Utilization") && attributeId == 1452) && thresholdInfo != null)
					{
						
						if (checkAlert(resourceid, attributeId, result, thresholdInfo)) 
						{
							Vector configuredprocesses = getConfiguredProcessForHost(resourceid+"");
							if(configuredprocesses.size() >0 )
							{
								Vector toreturn = new Vector();
								if(resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("HP-TRU64"))
								{
									// HP-UX and HP-TRU64 use the longer getProcess overload that
									// also receives the resource type.
									apply.applyThreshold(resourceid, attributeId, result,Long.parseLong(dcTime),getProcess(resourceName, resourceid, parseVector(processVector,toreturn,resourceType,mode), true, true, resourceType, false));
								}
								else
								{
									apply.applyThreshold(resourceid, attributeId, result,Long.parseLong(dcTime),getProcess(resourceName, resourceid, parseVector(processVector,toreturn,resourceType,mode), true));
								}
							}
							else 
							{
								if(resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("HP-TRU64"))
								{
									apply.applyThreshold(resourceid, attributeId, result,Long.parseLong(dcTime),getProcess(resourceName, resourceid, null, false, true, resourceType, false));
								}
								else
								{
									apply.applyThreshold(resourceid, attributeId, result,Long.parseLong(dcTime),getProcess(resourceName, resourceid, null, false));
								}
							}
							
						} 
						else 
						{
							apply.applyThreshold(resourceid, attributeId,result,Long.parseLong(dcTime));
						}
					}
				}
			}
					applnDataForEntity.add(currentResult);

			return applnDataForEntity;
		} catch (Exception enEx)
		{
			// Any unexpected exception, including a missing or non-numeric dcTime, ends here.
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception while process the output ") + entityobj.getCategory() + ApplnMonitorUtil.getString(" and entity")+entityobj.getEntityId()+ApplnMonitorUtil.getString(" for resource ") +confProps.getProperty("resourceName"), enEx);
            // Drop the host from the already configured hosts
            alreadyconfigured.remove(confProps.getProperty("resourceName"));
			// Results added before the failure are still returned to the caller.
			return applnDataForEntity;
		}
	}
	
}
