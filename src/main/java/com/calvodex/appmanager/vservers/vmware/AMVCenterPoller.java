/*
 * Polls a virtual-infrastructure server through the vim25 API on each collection cycle, mirrors
 * its inventory into the monitor-group tables, and stores cluster and resource-pool metrics.
 * initiateDC drives the cycle: updateInventory first creates or re-parents groups and ESX monitors
 * through isNewElement, createSubGroup and updateParent, then prunes vanished hosts in
 * handleESXAutoDeletion. getDataFromVCenter then reads datacenter, cluster and resource-pool
 * properties, adding performance counters from getCounterValues and getRPCounterValues, and
 * insertVCenterData turns them into thresholds, health events and batched rows. The resource id
 * must be set before initiateDC runs; the static missingESXHash keeps per-host miss counts across
 * polls and is shared by every instance. Most failures are printed and swallowed, so later steps
 * run on partial data.
 */
package com.calvodex.appmanager.vservers.vmware;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.MGMoPollerInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.appmanager.vservers.poll.vmware.VMWareSessionHandler;
import com.calvodex.appmanager.vservers.util.MathUtil;
import com.calvodex.appmanager.vservers.util.VICounterInfo;
import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;
import com.vmware.vim25.ArrayOfManagedObjectReference;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.PerfEntityMetric;
import com.vmware.vim25.PerfEntityMetricBase;
import com.vmware.vim25.PerfMetricId;
import com.vmware.vim25.PerfMetricIntSeries;
import com.vmware.vim25.PerfMetricSeries;
import com.vmware.vim25.PerfQuerySpec;
import com.vmware.vim25.PerfSampleInfo;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.mo.ComputeResource;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.ServerConnection;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.util.MorUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements the framework's poller interface: the framework toggles enabled and active and hands
 * initiateDC an argument map each cycle.
 */
public class AMVCenterPoller implements MGMoPollerInf {

	/**
	 * Id of the monitored server as a string; initiateDC parses it with Integer.parseInt, so it
	 * must be numeric by the time a cycle runs.
	 */
	private String resourceid = null;
	public String collecttime = ""; 
	private String resourcename = null;
	protected Scheduler schedular = null;
	private String type = null;
	public String nextdc = "";
	AMConnectionPool cp = AMConnectionPool.getInstance();
	/**
	 * Gates initiateDC: when false a cycle does nothing at all, not even stamping collectiontime.
	 */
	private boolean enabled = true;
	/**
	 * Only stored and returned through the accessors; no method in this class reads it.
	 */
	private boolean active = true;
	/**
	 * Set to the wall-clock time at the start of each enabled cycle; getCounterValues and
	 * getRPCounterValues declare locals of the same name that shadow it.
	 */
	private long collectiontime = -1;
	private long time = 0;
	/**
	 * Passed with the resource id to the maintenance-window check in initiateDC, which decides
	 * whether the cycle is skipped.
	 */
	private int availabilityID = 9000;
	private static Log log = LogFactory.getLog("DataCollection.script");
	/**
	 * Maps an ESX monitor's resource id (string) to the number of consecutive polls in which its
	 * name was absent from the inventory. Because it is static it survives across polls and poller
	 * instances, and Hashtable makes each single get or put synchronized. Entries are removed when
	 * the host reappears or is deleted.
	 */
	private static Hashtable missingESXHash = new Hashtable();

	
	/**
	 * Leaves resourceid null; setResID must be called before initiateDC, otherwise the id parse
	 * inside initiateDC's try throws and no inventory or data step runs.
	 */
	public AMVCenterPoller() {
		
	}

	public AMVCenterPoller(String resourceid) {
		super();
		this.resourceid = resourceid;
	}

	/**
	 * method to set the resource id
	 * @param resID 
	 */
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
	 * Reads its inputs from the argument map with unchecked casts: PORT, pollinterval and
	 * discoverAndMonitorVM must be Integer and isHostDCviaVC a Boolean, so a missing or wrongly
	 * typed entry throws during unboxing and the whole cycle ends in the catch. Inventory is
	 * updated before data is fetched so that groups created this cycle already exist when
	 * insertVCenterData resolves resource ids by name.
	 */
	public void initiateDC(HashMap arguments) {
		if(isEnabled()) { 
			collectiontime = System.currentTimeMillis();
			int pollinterval = 5;
			String hostname = null;
			int port = -1;
			String username = "";
			String password = "";
			String sslVersion = "SSL";
			boolean getAndInsertData = false;
			try{
				Hashtable values = new Hashtable();
				hostname = (String)arguments.get("HOSTNAME");
				port = (Integer)arguments.get("PORT");
				username = (String)arguments.get("USERNAME");
				password = (String)arguments.get("PASSWORD");
				sslVersion = (String)arguments.get("VERSION");
				// Credentials are decoded once here; the decoded values are what both
				// updateInventory and the vim25 session receive.
				username = FormatUtil.decodeSplCharacters(username);
				password = FormatUtil.decodeSplCharacters(password);
				pollinterval = (Integer)arguments.get("pollinterval");
				// Reached only after every earlier cast succeeded, because a failing cast jumps to
				// the catch, so the flag is always true when it is tested below.
				getAndInsertData = true;
				boolean isHostDCviaVC = (Boolean)arguments.get("isHostDCviaVC");
				int discoverAndMonitorVM = (Integer)arguments.get("discoverAndMonitorVM");
				// An unmanaged resource, or one inside a maintenance window at this instant, skips
				// the cycle entirely; nothing is opened before this point, so returning needs no
				// cleanup.
				if((DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceid))) || (DataCollectionControllerUtil.underMaintenance(resourceid, availabilityID, System.currentTimeMillis())) )
				{
					return;
				}
				if(getAndInsertData)
				{
					// The server's hostname doubles as the display name used in the descriptions
					// of newly created datacenter groups.
					updateInventory(Integer.parseInt(resourceid),hostname,port,username,password,sslVersion,pollinterval,hostname,isHostDCviaVC,discoverAndMonitorVM);
					values = getDataFromVCenter(hostname, port, username, password,sslVersion);
					insertVCenterData(Integer.parseInt(resourceid),values);
				}
			}catch(Exception ee){
				ee.printStackTrace();
			}
		} 
	}
		
		/**
		 * Returns a Hashtable with keys "datacenter", "cluster" and "resourcepool", each an
		 * ArrayList of per-object Hashtables whose keys are "<lower-case type>.<property path>"
		 * plus "name", which holds the managed object reference value. If the session or the
		 * property retrieval fails, oc stays null and an empty Hashtable comes back, so
		 * insertVCenterData then writes nothing.
		 */
		private Hashtable getDataFromVCenter(String hostname, int port, String username, String password,String sslVersion)
		{
			AMLog.debug("AMVCenterPoller : getDataFromVCenter :  hostname="+hostname+" port="+port);
			Hashtable retHash = new Hashtable();
			ArrayList dcRetList = new ArrayList();
			ArrayList clusterRetList = new ArrayList();
			ArrayList resourcePoolRetList = new ArrayList();
			// The property paths to fetch for each entity type come from the database and drive
			// the traversal spec built below.
			java.util.Map vmwareEntityProps = VMMonitorDBUtil.getVCenterPropsForDiscovery();
			VMWareSessionHandler vcSession = VMWareSessionHandler.getInstance();
			VimPortType vimService = null;
			try {
				// A failed session leaves vimService null; the retrieveProperties call below then
				// throws, the catch prints it, and oc stays null.
				vimService = vcSession.getVimService(hostname, String.valueOf(port), username, password, sslVersion, false);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			ObjectContent[] oc = null;
			try
			{
				// One retrieveProperties call, starting at the root folder and following the
				// traversal spec, returns every matching object in the inventory in a single
				// response.
				TraversalSpecBuilder tSpecBuilder = new TraversalSpecBuilder(vmwareEntityProps);
				tSpecBuilder.setObjectRef(VMWareAPIUtil.getRootFolderRef(hostname));
				PropertyFilterSpec pfSpec  = tSpecBuilder.constructPropFilterSpec();
				ManagedObjectReference propCollectorRef = VMWareAPIUtil.getPropCollectorRef(hostname);
				oc = vimService.retrieveProperties(propCollectorRef, new PropertyFilterSpec[]{pfSpec});
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				if (oc != null) 
				{
					AMLog.debug("AMVCenterPoller:getDataFromVCenter ############### oc.length=" + oc.length);
					int size = oc.length;
					for (int i = 0; i < size; i++) 
					{
						Hashtable elementDetails = new Hashtable();
						// The reference value, not the display name, is stored as "name";
						// insertVCenterData and insertRPMetrics match it against RESOURCENAME to
						// find the group's resource id.
						elementDetails.put("name", oc[i].getObj().getVal());							
						AMLog.debug("AMVCenterPoller : MOR.type  --> " + oc[i].getObj().getType());
						AMLog.debug("AMVCenterPoller : MOR.val   --> " + oc[i].getObj().getVal());
						AMLog.debug("AMVCenterPoller : MOR.getClass  --> " + oc[i].getObj().getClass()+ "\n");
						ManagedObjectReference mor = oc[i].getObj();
						DynamicProperty[] dpa = oc[i].getPropSet();
						int len = dpa.length;

						String objectType = oc[i].getObj().getType();
						
						// VirtualApp objects are handled as resource pools, so their keys get the
						// "resourcepool." prefix and they land in the resource-pool list; a
						// VirtualApp's "summary.config.cpuAllocation.limit" becomes
						// "resourcepool.summary.config.cpuAllocation.limit".
						if(objectType.contains("VirtualApp"))
						{
							objectType = "ResourcePool";
						}
						String entityName = objectType.toLowerCase() + ".";
						String clusterName = null;
						String rpName = null;
						for (int j = 0; j < len; j++) 
						{
							String propName = oc[i].propSet[j].name;
							Object val = oc[i].propSet[j].val;
							propName = entityName + propName;
							// Network and datastore come back as arrays of references; only their
							// count is kept, and a null inner array counts as 0, which
							// insertVCenterData later parses as a double.
							if ("clustercomputeresource.network".equals(propName) || "clustercomputeresource.datastore".equals(propName)) // no i18n
							{
								ArrayOfManagedObjectReference aMOR = (ArrayOfManagedObjectReference) val;
								if(aMOR.getManagedObjectReference() != null){
									elementDetails.put(propName,aMOR.getManagedObjectReference().length);
								}else{
									elementDetails.put(propName,0);
								} 
							}
							else if("resourcepool.vm".equals(propName) && val != null){
								
								ArrayOfManagedObjectReference aMOR = (ArrayOfManagedObjectReference) val;
								ManagedObjectReference[] morArray = aMOR.getManagedObjectReference();
								if(morArray != null)
								{
									ServerConnection sc = vcSession.getServerConnection(hostname);
									ManagedEntity mos[] = MorUtil.createManagedEntities(sc, morArray);
									elementDetails.put(propName, mos);
								}
							}
							else
							{
								// Every other property is stored as its toString form; a null
								// value leaves no key, so a later Double.parseDouble on that key
								// receives null.
								if(val != null)
								{
									elementDetails.put(propName, val.toString());
								}
							}
							
							// Checked after each property because the name property can arrive at
							// any position in the set; the final value is the display name
							// getCounterValues searches for.
							if((elementDetails.get("clustercomputeresource.name") != null))
							{
								clusterName = (String)elementDetails.get("clustercomputeresource.name");
							}
						
							// For pools the parent's reference type and value are recorded as
							// separate keys alongside the raw parent string.
							if(objectType.equals("ResourcePool") && propName.equals("resourcepool.parent")){
								rpName = (String)elementDetails.get("clustercomputeresource.name");							
								elementDetails.put("resourcepool.parent.type", ((ManagedObjectReference)val).getType());
								elementDetails.put("resourcepool.parent.name", ((ManagedObjectReference)val).getVal());
							}
							// Once the pool's own name has been read it overrides whatever rpName
							// held, so by the end of the loop rpName is the pool's display name if
							// that property was fetched.
							if(elementDetails.get("resourcepool.name") != null)
							{
								rpName = (String)elementDetails.get("resourcepool.name");
							}
						}
						
						// Objects of any other type, such as folders, are dropped; datacenters get
						// no performance counters.
						if("datacenter".equals(objectType.toLowerCase()))
						{
							dcRetList.add(elementDetails);
						}
						else if("clustercomputeresource".equals(objectType.toLowerCase()) || "computecesource".equals(objectType.toLowerCase()))
						{
							// Cluster counter results are merged into the same Hashtable, adding
							// keys such as "cpu.usage.average" whose values are lists of Long.
							elementDetails.putAll(getCounterValues(hostname,port,username, password,clusterName ,oc[i].getObj()));  
							clusterRetList.add(elementDetails);
						}
						else if(objectType.equals("ResourcePool"))
						{
							// Pools pass their reference through and getRPCounterValues uses it
							// directly, whereas getCounterValues ignores the passed reference
							// unless its name search fails.
							elementDetails.putAll(getRPCounterValues(hostname,port,username, password,sslVersion,rpName,oc[i].getObj()));
							resourcePoolRetList.add(elementDetails);
						}
						AMLog.debug("AMVCenterPoller:getDataFromVCenter ############################ elementDetails="+elementDetails);
					}
					// The three lists are stored only when the retrieval returned something;
					// otherwise the result has no keys at all.
					retHash.put("datacenter", dcRetList);
					retHash.put("cluster", clusterRetList);
					retHash.put("resourcepool", resourcePoolRetList);
				}
			
			}catch(Exception ee)
			{
				ee.printStackTrace();
			}
			AMLog.debug("AMVCenterPoller:getDataFromVCenter ############################ retHash"+retHash);
			return retHash;
		}
		
		/**
		 * Resolves each element's resource id by matching its "name" against RESOURCENAME within
		 * the server's group tree, then writes metrics: datacenters are only resolved and logged,
		 * each matched cluster gets sixteen values thresholded and batched into
		 * AM_VMWARECLUSTER_METRICS, and resource pools go to insertRPMetrics with their own
		 * statement.
		 */
		private void insertVCenterData(int vcenterID, Hashtable valuesToInsert)
		{
			AMConnectionPool cp = AMConnectionPool.getInstance();
			ArrayList dcValuetList = new ArrayList();
			ArrayList clusterValueList = new ArrayList();
			ArrayList resourcePoolList = new ArrayList();
			long curtime = System.currentTimeMillis();
			AMLog.debug("AMVCenterPoller : insertVCenterData : valuesToInsert=============>"+valuesToInsert);
			Vector childVector = new Vector();
			// childVector is filled with the descendants of the server's group and combined with
			// the server's own id into the list that is inlined into the IN clauses below,
			// restricting name matches to this server's tree.
			DBUtil.getChildIDs(childVector, String.valueOf(vcenterID));
			String childString = Constants.convertVectorToString(String.valueOf(vcenterID), childVector);
			PreparedStatement ps1 = null;
			try
			{
				ps1 = AMConnectionPool.getConnection().prepareStatement("insert into AM_VMWARECLUSTER_METRICS values (?,?,?,?,?)");
				if(valuesToInsert.get("datacenter") != null)
				{
					int resid = -1;
					dcValuetList = (ArrayList) valuesToInsert.get("datacenter");
					AMLog.debug("AMVCenterPoller : insertVCenterData : dcValuetList=============>"+dcValuetList);
					for(int i=0;i<dcValuetList.size();i++)
					{
						Hashtable elementDetails = (Hashtable)dcValuetList.get(i);
						String elementName = (String) elementDetails.get("datacenter.name");
						String resourceName = (String) elementDetails.get("name");	
						String residQuery = "select RESOURCEID from AM_ManagedObject where RESOURCENAME=? and RESOURCEID in (" + childString + ")";
						ResultSet rs = null;
						try {
						    PreparedStatement residPs = AMConnectionPool.getConnection().prepareStatement(residQuery);
						    residPs.setString(1, resourceName);
						    rs = residPs.executeQuery();
						    if (rs.next()) {
	                            resid = rs.getInt("RESOURCEID");
	                        }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        } finally {
                            AMConnectionPool.closeStatement(rs);
                        }
						AMLog.debug("AMVCenterPoller : insertVCenterData : DC: elementName="+elementName+" resid=============>"+resid);
					}
				}
				if(valuesToInsert.get("cluster") != null)
				{
					clusterValueList = (ArrayList) valuesToInsert.get("cluster");
					AMLog.debug("AMVCenterPoller : insertVCenterData : clusterValueList=============>"+clusterValueList);
					for(int i=0;i<clusterValueList.size();i++)
					{
						// Reset for every cluster, so a cluster without a matching managed object
						// skips all metric work instead of reusing an earlier id.
						int resid = -1;
						Hashtable elementDetails = (Hashtable)clusterValueList.get(i);
						AMLog.debug("AMVCenterPoller : insertVCenterData : Clusters:elementDetails=============>"+elementDetails);
						String elementName = (String) elementDetails.get("clustercomputeresource.name");
						String resourceName = (String) elementDetails.get("name");	
						String residQuery = "select RESOURCEID from AM_ManagedObject where RESOURCENAME=? and RESOURCEID in (" + childString + ")";
						AMLog.debug("AMVCenterPoller : insertVCenterData : Clusters:residQuery=============>"+residQuery);
	                    ResultSet rs = null;
	                    try {
	                        PreparedStatement residPs = AMConnectionPool.getConnection().prepareStatement(residQuery);
	                        residPs.setString(1, resourceName);
	                        rs = residPs.executeQuery();
                            if (rs.next()) {
                                resid = rs.getInt("RESOURCEID");
                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        } finally {
                            AMConnectionPool.closeStatement(rs);
                        }
						AMLog.debug("AMVCenterPoller : insertVCenterData : Clusters: elementName="+elementName+" resid=============>"+resid);
						if(resid != -1)
						{	
							double numHosts =  Double.parseDouble((String) elementDetails.get("clustercomputeresource.summary.numHosts"));
							double totalCpu =  Double.parseDouble((String) elementDetails.get("clustercomputeresource.summary.totalCpu"));
							double totalMemory = Double.parseDouble((String) elementDetails.get("clustercomputeresource.summary.totalMemory"));
							// The summary memory figure is divided by 1024*1024; 68719476736
							// becomes 65536.0.
							totalMemory = totalMemory / (1024*1024);
							double effectiveCpu = Double.parseDouble((String) elementDetails.get("clustercomputeresource.summary.effectiveCpu"));
							double effectiveMemory = Double.parseDouble((String) elementDetails.get("clustercomputeresource.summary.effectiveMemory"));
							double numCpuCores = Double.parseDouble((String) elementDetails.get("clustercomputeresource.summary.numCpuCores"));
							double numCpuThreads = Double.parseDouble((String) elementDetails.get("clustercomputeresource.summary.numCpuThreads"));
							double network = Double.parseDouble((elementDetails.get("clustercomputeresource.network")).toString());
							double datastore = Double.parseDouble((elementDetails.get("clustercomputeresource.datastore")).toString());
							// -1 is the value stored and thresholded when a counter is absent from
							// the performance map. Only the first list element is used;
							// getCounterValues appends one entry per returned series, so with
							// several instances index 0 is the first series returned.
							double failover = -1;
							if(elementDetails.get("clusterServices.failover.latest")!=null)
							{
								failover = Double.parseDouble(((java.util.List) elementDetails.get("clusterServices.failover.latest")).get(0).toString()); 
							}			
							double cpuutil = -1;
							if(elementDetails.get("cpu.usage.average")!=null)
							{
								cpuutil = Double.parseDouble(((java.util.List) elementDetails.get("cpu.usage.average")).get(0).toString()); 
							}
							double cpuutilmhz = -1;
							if(elementDetails.get("cpu.usagemhz.average")!=null)
							{
								cpuutilmhz = Double.parseDouble(((java.util.List) elementDetails.get("cpu.usagemhz.average")).get(0).toString()); 
							}
							double memutil = -1;
							if(elementDetails.get("mem.usage.average")!=null)
							{
								memutil = Double.parseDouble(((java.util.List) elementDetails.get("mem.usage.average")).get(0).toString()); 
							}
							double memactive = -1;
							if(elementDetails.get("mem.active.average")!=null)
							{
								memactive = Double.parseDouble(((java.util.List) elementDetails.get("mem.active.average")).get(0).toString()); 
							}
							double memconsumed = -1;
							if(elementDetails.get("mem.consumed.average")!=null)
							{
								memconsumed = Double.parseDouble(((java.util.List) elementDetails.get("mem.consumed.average")).get(0).toString()); 
							}
							double memswap = -1;
							if(elementDetails.get("mem.swapused.average")!=null)
							{
								memswap = Double.parseDouble(((java.util.List) elementDetails.get("mem.swapused.average")).get(0).toString()); 
							}
							// Each metric is thresholded under a fixed id, and the same id goes
							// into the second column of that metric's row below; all sixteen calls
							// share curtime so they describe one sample.
							AMThresholdApplier apply = new AMThresholdApplier();
							apply.applyThreshold(resid, 7911, numHosts, curtime);
							apply.applyThreshold(resid, 7912, totalCpu, curtime);
							apply.applyThreshold(resid, 7913, totalMemory, curtime);
							apply.applyThreshold(resid, 7914, effectiveCpu, curtime);
							apply.applyThreshold(resid, 7915, effectiveMemory, curtime);
							apply.applyThreshold(resid, 7916, numCpuCores, curtime);
							apply.applyThreshold(resid, 7917, numCpuThreads, curtime);
							apply.applyThreshold(resid, 7918, network, curtime);
							apply.applyThreshold(resid, 7919, datastore, curtime);
							apply.applyThreshold(resid, 7930, cpuutil, curtime);
							apply.applyThreshold(resid, 7931, cpuutilmhz, curtime);
							apply.applyThreshold(resid, 7932, memutil, curtime);
							apply.applyThreshold(resid, 7933, memactive, curtime);
							apply.applyThreshold(resid, 7934, memconsumed, curtime);
							apply.applyThreshold(resid, 7935, memswap, curtime);
							apply.applyThreshold(resid, 7936, failover, curtime);
							// Evaluating health of held in case of no attr is acting on it
				            int health1 = new AMRCAnalyser().applyRCA(resid, 18, curtime);
				            AMLog.debug("AMVCenterPoller : insertVCenterData : health1 ===================>" +health1+" resid="+resid+" curtime="+curtime);
				            if( health1 == 0) {
				            	apply.applyThreshold(resid, 17, 1L, System.currentTimeMillis());
					            java.util.Properties eventProp = new java.util.Properties();
								com.adventnet.nms.eventdb.Event event = new com.adventnet.nms.eventdb.Event();
								eventProp.put("node","");
							    eventProp.put("source",""+resid);
								eventProp.put("category","18");
								eventProp.put("groupName","AppManager");
								eventProp.put("entity",resid+"_18");
								eventProp.put("time",String.valueOf(curtime));
								eventProp.put("severity",String.valueOf(5));
								eventProp.put("text","");
								event.setProperties(eventProp);			   
								FaultUtil.addEvent(event, 2, "HAI");
				            }
							
							// Each metric adds one batch row of the form (resid, id, value, value,
							// curtime); the value fills both the third and fourth columns.
							ps1.setInt(1, resid);
							ps1.setInt(2, 7911);
							ps1.setDouble(3, numHosts);
							ps1.setDouble(4, numHosts);
							ps1.setLong(5, curtime);
							ps1.addBatch();
							
							ps1.setInt(1, resid);
							ps1.setInt(2, 7912);
							ps1.setDouble(3, totalCpu);
							ps1.setDouble(4, totalCpu);
							ps1.setLong(5, curtime);
							ps1.addBatch();
							
							ps1.setInt(1, resid);
							ps1.setInt(2, 7913);
							ps1.setDouble(3, totalMemory);
							ps1.setDouble(4, totalMemory);
							ps1.setLong(5, curtime);
							ps1.addBatch();
							
							ps1.setInt(1, resid);
							ps1.setInt(2, 7914);
							ps1.setDouble(3, effectiveCpu);
							ps1.setDouble(4, effectiveCpu);
							ps1.setLong(5, curtime);
							ps1.addBatch();
							
							ps1.setInt(1, resid);
							ps1.setInt(2, 7915);
							ps1.setDouble(3, effectiveMemory);
							ps1.setDouble(4, effectiveMemory);
							ps1.setLong(5, curtime);
							ps1.addBatch();
							
							ps1.setInt(1, resid);
							ps1.setInt(2, 7916);
							ps1.setDouble(3, numCpuCores);
							ps1.setDouble(4, numCpuCores);
							ps1.setLong(5, curtime);
							ps1.addBatch();
							
							ps1.setInt(1, resid);
							ps1.setInt(2, 7917);
							ps1.setDouble(3, numCpuThreads);
							ps1.setDouble(4, numCpuThreads);
							ps1.setLong(5, curtime);
							ps1.addBatch();
							
							ps1.setInt(1, resid);
							ps1.setInt(2, 7918);
							ps1.setDouble(3, network);
							ps1.setDouble(4, network);
							ps1.setLong(5, curtime);
							ps1.addBatch();
							
							ps1.setInt(1, resid);
							ps1.setInt(2, 7919);
							ps1.setDouble(3, datastore);
							ps1.setDouble(4, datastore);
							ps1.setLong(5, curtime);
							ps1.addBatch();
							
							ps1.setInt(1, resid);
							ps1.setInt(2, 7930);
							ps1.setDouble(3, cpuutil);
							ps1.setDouble(4, cpuutil);
							ps1.setLong(5, curtime);
							ps1.addBatch();
							
							ps1.setInt(1, resid);
							ps1.setInt(2, 7931);
							ps1.setDouble(3, cpuutilmhz);
							ps1.setDouble(4, cpuutilmhz);
							ps1.setLong(5, curtime);
							ps1.addBatch();
							
							ps1.setInt(1, resid);
							ps1.setInt(2, 7932);
							ps1.setDouble(3, memutil);
							ps1.setDouble(4, memutil);
							ps1.setLong(5, curtime);
							ps1.addBatch();
							
							ps1.setInt(1, resid);
							ps1.setInt(2, 7933);
							ps1.setDouble(3, memactive);
							ps1.setDouble(4, memactive);
							ps1.setLong(5, curtime);
							ps1.addBatch();
							
							ps1.setInt(1, resid);
							ps1.setInt(2, 7934);
							ps1.setDouble(3, memconsumed);
							ps1.setDouble(4, memconsumed);
							ps1.setLong(5, curtime);
							ps1.addBatch();
							
							ps1.setInt(1, resid);
							ps1.setInt(2, 7935);
							ps1.setDouble(3, memswap);
							ps1.setDouble(4, memswap);
							ps1.setLong(5, curtime);
							ps1.addBatch();
							
							ps1.setInt(1, resid);
							ps1.setInt(2, 7936);
							ps1.setDouble(3, failover);
							ps1.setDouble(4, failover);
							ps1.setLong(5, curtime);
							ps1.addBatch();
						}
					}
					// The batch runs once after all clusters have been added; the statement is
					// closed here and again by the outer finally, and if the "cluster" key is
					// missing only the outer finally closes it.
					try{
				        ps1.executeBatch();
	                }catch(Exception exc)
							{
							exc.printStackTrace();
						}finally{
							try{
								ps1.close();
							}catch(Exception exp){
								exp.printStackTrace();
							}
						} 
				}
				// Resource pools are written after clusters and outside the cluster batch, so a
				// batch failure above does not stop them.
				if(valuesToInsert.get("resourcepool") != null)
				{
					insertRPMetrics((ArrayList) valuesToInsert.get("resourcepool"));
				}
			}catch(Exception ee)
			{
				ee.printStackTrace();
			}finally
			{
				try{
					if(ps1 != null){
						ps1.close();
					}
				}catch(Exception exp){
					exp.printStackTrace();
				}
			}
		}
		
		/**
		 * Walks the list from fetchInventory, where each element has NAME, TYPE, PARENT,
		 * PARENTTYPE and UUID; HostSystem elements become ESX monitors and every other type
		 * becomes a sub-group. childTreeList holds the group ids under the server plus the server
		 * itself and grows as groups are created, so later elements in the same pass see them.
		 * parentIDs maps a created group's UUID to its id and is queried with a child's PARENT
		 * value, so a new parent is used only when it precedes its child and PARENT carries that
		 * UUID; otherwise the server's group is the parent.
		 */
		private void updateInventory(int vchaid, String vHost, int vPort, String userName,String passWord,String sslVersion, int poll_interval, String displayname,boolean isHostDCviaVC,int discoverAndMonitorVM)
		{
		    try
		    {	
		    	AMThresholdApplier apply = new AMThresholdApplier();
		    	VCenterDataCollector vCenterDC = new VCenterDataCollector(vHost,String.valueOf(vPort),userName,passWord,sslVersion);
			    ArrayList inventoryList = vCenterDC.fetchInventory();	
			    AMLog.debug("AMVCenterPoller : configureVCenterDiscovery :inventoryList :"+vHost+" =============>"+inventoryList);
			    ArrayList childTreeList = new ArrayList();
			    Hashtable esxUUIDHash = new Hashtable();
				// Fills the list with the subgroup ids returned by getLastLevelSubGroup for the
				// server's group; the server's own id is appended so isNewElement can accept
				// elements placed directly under it.
				ReportUtil.getLastLevelSubGroup(childTreeList, String.valueOf(vchaid));
				childTreeList.add(vchaid);
				AMLog.debug("AMVCenterPoller : updateInventory : getLastLevelSubGroup("+vchaid+") =============>"+childTreeList);
			    Hashtable parentIDs = new Hashtable();
			    for(int i=0;i<inventoryList.size();i++)
			    {
			    	Hashtable inventoryElement = (Hashtable)inventoryList.get(i);
			    	String elementName = (String)inventoryElement.get("NAME");
			    	String elementType = (String)inventoryElement.get("TYPE");
			    	String elementParent = (String)inventoryElement.get("PARENT");
			    	String elementParentType = (String)inventoryElement.get("PARENTTYPE");
			    	String uuid = (String)inventoryElement.get("UUID");
			    	if(!(elementType.equals("HostSystem")))
			    	{
			    		if(isNewElement(elementName,uuid,elementType,elementParent,elementParentType,childTreeList,vchaid,parentIDs))
			    		{
			    			// Defaults describe a datacenter (group type 1009); clusters switch to
			    			// 1010 and resource pools to 1012, with the description naming the
			    			// parent, e.g. a cluster under "DC1" gets "Cluster in Datacenter DC1".
			    			int parentID = vchaid;
			    			String gType = "1009";
			    			String desc = "Datacenter in Virtual Infrastructure "+displayname;
			    			if(parentIDs.get(elementParent) != null)
			    			{
			    				parentID = (Integer) parentIDs.get(elementParent);
			    			}
				    		if(elementType.equals("ClusterComputeResource"))
				    		{
				    			gType = "1010";
				    			desc = "Cluster in Datacenter "+elementParent;
				    		}
				    		else if(elementType.equals("ResourcePool") && elementParentType.equals("ClusterComputeResource"))
				    		{
				    			gType = "1012";
				    			desc = "Resource Pool in Cluster "+elementParent;
				    		}
				    		else if(elementType.equals("ResourcePool"))
				    		{
				    			gType = "1012";
				    			desc = "Child Resource Pool in Resource Pool "+elementParent;
				    		}
				    		HashMap hashmap1 = new HashMap();
				    		hashmap1.put("name", elementName);
							hashmap1.put("description", desc);
							hashmap1.put("locationid", "-1");
							hashmap1.put("haid", String.valueOf(parentID));
							hashmap1.put("selectedowners_list", new String[]{});
							hashmap1.put("subGroupType", gType);			
							// The UUID becomes the group's resource name, which is what
							// isNewElement's first lookup matches on the next poll.
							hashmap1.put("resourcename", uuid);
							int chID = createSubGroup(hashmap1);
							parentIDs.put(uuid, chID);
							childTreeList.add(chID);
							try{
								// Only cluster groups get a dashboard; a failure there is printed
								// and does not stop the threshold step below.
								if("1010".equals(gType)){
									DashboardUtil.createVMWareClusterDashboard(chID,elementName);
								}
							}catch(Exception ee){
								ee.printStackTrace();
							}
							// Every newly created group gets attribute 17 set to 1 at creation
							// time.
							apply.applyThreshold(chID, 17, 1L, System.currentTimeMillis());
			    		}
			    	}
			    	else
			    	{
			    		if(isNewElement(elementName,uuid,elementType,elementParent,elementParentType,childTreeList,vchaid,parentIDs))
			    		{
			    			AMLog.debug("========== AMVCenterPoller : configureVCenterDiscovery :elementName HOST============="+elementName);
			    			int parentID = vchaid;
			    			if(parentIDs.get(elementParent) != null)
			    			{
			    				parentID = (Integer) parentIDs.get(elementParent);
			    			}
			    			//for ESX
			    			ResultSet basetypedescset=null;
			    			int baseid = 0;
			    			String delimiter = null;
			    			String amcreated = null;
			    			String dctype=null;
			    			String dcclass=null;
			    			String basetype=null;
			    			String childmonitortype =  "VMWare ESX/ESXi";
			    			try
							{
								// Reads the ESX monitor type's row by name; if the row is missing
								// or the query fails, baseid stays 0 and the other type fields
								// stay null for the collector built below.
								String basetypeqry="select * from AM_MONITOR_TYPES"+" where TYPENAME='"+childmonitortype+"'";
								basetypedescset=AMConnectionPool.executeQueryStmt(basetypeqry);
								if(basetypedescset.next())
								{
									baseid=basetypedescset.getInt("TYPEID");
									delimiter=basetypedescset.getString("OPDELIMITER");
									amcreated=basetypedescset.getString("AMCREATED");
									dctype=basetypedescset.getString("DCTYPE");
									dcclass=basetypedescset.getString("DCCLASS");
									basetype=basetypedescset.getString("BASETYPE");
								}
							}catch(Exception exc)
							{
								exc.printStackTrace();
								System.err.println("Unable to add child resources for type "+childmonitortype);
							}finally{
								AMConnectionPool.closeStatement(basetypedescset);
							}
							int childresourceid = 0;
							PreparedStatement ps = null;
							AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			    			try
							{
			    				// When host data is collected through the server, mocreate
			    				// receives an extra argument of 2; otherwise the four-argument
			    				// form is used.
			    				if(isHostDCviaVC)
			    				{
			    				  childresourceid = NewMonitorUtil.mocreate(elementName, elementName, childmonitortype, -1, 2);
			    				}
			    				else
			    				{
			    				  childresourceid = NewMonitorUtil.mocreate(elementName, elementName, childmonitortype, -1);
			    				}
								// A non-positive id is only logged; the argument insert and the
								// steps after it still run with that id.
								if(childresourceid <= 0)
								{
									AMLog.debug("Unable to add child resource " + displayname + " for type " + childmonitortype);
								}
								// Twelve columns are written, with the element name in the second
								// and eighth positions and the poll interval in the ninth.
								ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_ScriptArgs values (?,?,?,?,?,?,?,?,?,?,?,?)");
								ps.setInt(1, childresourceid);
								ps.setString(2, elementName);
								ps.setString(3, "");
							    ps.setString(4, "");
							    ps.setString(5, "=");
							    ps.setInt(6, 120);
							    ps.setString(7, "");
							    ps.setString(8, elementName);
							    ps.setInt(9, poll_interval);
							    ps.setString(10, "");
							    ps.setString(11, "");
							  	ps.setString(12, "");
							    ps.executeUpdate();
								adder.addInterDependentAttributes(childresourceid);
							}catch(Exception ee)
							{
								ee.printStackTrace();
							}finally
							{
								try{
									if(ps != null){
										ps.close();
									}
								}catch(Exception exp){
									exp.printStackTrace();
								}
							}
			    			// Via the server, the ESX monitor inherits the server's host, port,
			    			// credentials and the discoverAndMonitorVM flag; otherwise it gets the
			    			// element name as host, fixed literal credentials and the flag value
			    			// 2.
			    			if(isHostDCviaVC)
			    			{
			    			  insertArgumentsforResource(vHost,String.valueOf(vPort),userName,passWord,childresourceid,baseid,discoverAndMonitorVM,sslVersion);
			    			}
			    			else
			    			{
			    			 insertArgumentsforResource(elementName,String.valueOf(vPort),"root","password",childresourceid,baseid,2,sslVersion);
			    			}
							try
							{
								// Dependencies are added from the first managed object whose type
								// equals the resource group configured for the ESX type; if no
								// group or object is found, none are added.
								String qry="select RESOURCEGROUP from AM_ManagedResourceType "+" where resourcetype='"+childmonitortype+"'";
								ResultSet rs=null;
								ResultSet rs1=null;
								try{
									rs=AMConnectionPool.executeQueryStmt(qry);
									if (rs.next())
									{
										String resourceGroup=rs.getString(1);
										if(resourceGroup!=null)
										{
											qry="select resourceid from AM_ManagedObject where type='"+resourceGroup+"'";
											rs1=AMConnectionPool.executeQueryStmt(qry);
											if (rs1.next())
											{
												int resid=rs1.getInt(1);
												adder.addDependentAttributes(resid,childresourceid);
											}
										}
									}
								}catch(Exception ee){
									ee.printStackTrace();
								}finally{
									AMConnectionPool.closeStatement(rs);
									AMConnectionPool.closeStatement(rs1);
								}
								// Adds the new monitor to its parent group; any queries placed
								// into forUpdate are appended to the enterprise update file one by
								// one.
								String[] resources = {String.valueOf(childresourceid)};
								Vector forUpdate = new Vector();
								MGUtil.updateManagedApplicationResources(String.valueOf(parentID), "xyz", resources, forUpdate);
								if(forUpdate != null){
									for(int k = 0; k < forUpdate.size(); k++)
									{
										EnterpriseUtil.addUpdateQueryToFile(forUpdate.get(k)+"");
									}
								}
								if (!isHostDCviaVC)
								{
									DataCollectionControllerUtil.updateUnManageMonitors(new String[] {}, String.valueOf(childresourceid));
								}
							// Builds a key-value collector for the new monitor (with the extra 2
							// when collecting via the server), schedules it on the
							// "KeyValue_Monitor" scheduler to run at once, and registers it in
							// resid_instance under the id string.
							AM_KeyValueDataCollector amkv = null;
							Properties p= DataCollectionControllerUtil.getAttributeProps(childmonitortype);
							if(isHostDCviaVC)
							{
								amkv=new AM_KeyValueDataCollector(String.valueOf(childresourceid), elementName, childmonitortype,basetype,baseid, p,amcreated,dcclass,dctype,2);
							}
							else
							{
								amkv=new AM_KeyValueDataCollector(String.valueOf(childresourceid), elementName, childmonitortype,basetype,baseid, p,amcreated,dcclass,dctype);
							}
							Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv,System.currentTimeMillis());
							AMScriptProcess.resid_instance.put(String.valueOf(childresourceid),amkv);
							AMLog.debug("Datacollection Triggering for ESX-->"+elementName+" discovered through vcenter "+displayname+" completed");
							}catch(Exception exc)
							{
								exc.printStackTrace();
								System.err.println("Unable to parse and add the resource " + elementName + " for type " + childmonitortype);
							}
			    		}
					        // Every host in the inventory, new or already known, is recorded UUID
					        // to name; handleESXAutoDeletion tests monitor names against these
					        // values and stored UUIDs against these keys.
					        esxUUIDHash.put(uuid, elementName);
					}
			    }
			    // Pruning runs only when the fetch returned hosts or groups, so an empty inventory
			    // does not count every known host as missing.
			    if(inventoryList != null && inventoryList.size() > 0) {
			    handleESXAutoDeletion(esxUUIDHash,vchaid);
			    }
		    }catch(Exception e)
		    {
		    	e.printStackTrace();
		    }
		}
		
		/**
		 * Returns the created group's id, or -1 when createGroup throws or creates nothing; an
		 * empty owner array means no owner rows.
		 */
		public int createSubGroup(HashMap hashmap){
			String applicationName = (String)hashmap.get("name");
			String description = (String)hashmap.get("description");
			String locationID = (String)hashmap.get("locationid");
			String haid = (String)hashmap.get("haid");
			String[] owner=(String[])hashmap.get("selectedowners_list");
			String subhaid = "-1";
			String mgtype = (String)hashmap.get("subGroupType");
			String applicationResouceName = (String)hashmap.get("resourcename");
			try{
				subhaid = createGroup(haid,applicationName,applicationResouceName,description,mgtype,locationID,owner);
			}catch(Exception exception){
				exception.printStackTrace();
			}
			return Integer.parseInt(subhaid);
		}
		/**
		 * Creates the managed application with the given group type, then seeds its min/max row
		 * for attribute 17, maps it to a location, links it under haid with dependent attributes,
		 * and inserts owners. Each step has its own try, so a failure in one is printed and the
		 * rest still run; the id is returned as a string, "-1" when creation returned null.
		 */
		private String createGroup(String haid,String applicationName,String applicationresourcename,String description,String mgtype,String locationID,String[] owner) throws Exception{
			String query = null;
			int subhaid = -1;
			try{
				AMConnectionPool cp = AMConnectionPool.getInstance();
	    		AMManagedObject ammo = MGUtil.createManagedApplication(applicationName, applicationresourcename, description, "",null,null,true,Integer.parseInt(mgtype));
	    		if(ammo != null){
	    			subhaid = ammo.getRESOURCEID();
	    			try {
	    				query = "insert into AM_MinMaxAvgData (ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT) values('"
	    					+System.currentTimeMillis()+"', '"+subhaid+"', '-1','17','0','0','0','1')";
	    				AMConnectionPool.executeUpdateStmt(query);
					} catch (Exception exp) {
						exp.printStackTrace();
					}
	    			try{
	    				int loc = -1;
	    				// A null location becomes -1; a non-numeric one throws
	    				// NumberFormatException, which is logged and leaves no location row.
	    				if(locationID != null){
	    				   loc = Integer.parseInt(locationID);
	    			    }
	    				query="insert into AM_GMapCountryResourceRel values("+subhaid+","+loc+")";
	    				AMConnectionPool.executeUpdateStmt(query);
	    			}catch(NumberFormatException e){
	    				AMLog.debug("***************No location or Invalid location specified.");
	    			}catch(Exception ee){
	    				ee.printStackTrace();
	    			}
	    			int result1 = 0;
	    			try{
	    				Vector forUpdate = new Vector();
	    				// insertParentChildMapper returns the relationship id for the parent-child
	    				// link between haid and the new group.
	    				long id = DBUtil.insertParentChildMapper(Integer.parseInt(haid), subhaid);
	    			    query = "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values("+
	    						   id+","+haid+","+subhaid+")";
	    			    forUpdate.add(query);
	    			    AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
	    				adder.addDependentAttributes(Integer.parseInt(haid), subhaid);
	    			}catch(Exception exp){
	    				exp.printStackTrace();
	    			}
	    			try{
	    			// Each owner id is inlined as a number into its own insert; a null or empty
	    			// array inserts nothing.
	    			if(owner != null) {
					for(int i=0;i<owner.length;i++) {
						String insQuery="insert into AM_HOLISTICAPPLICATION_OWNERS values("+subhaid+","+owner[i]+")";
						AMConnectionPool.executeUpdateStmt(insQuery);
							}
	    			}
					}catch(Exception e){
						e.printStackTrace();	
					}
	    		}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return String.valueOf(subhaid);
		}
		
		/**
		 * Writes the monitor's connection arguments into the table AM_ARGS_<baseid>: id, host,
		 * port, user, encoded password, VM flag and SSL version. The password is embedded through
		 * DBQueryUtil.encode in the SQL text, so only six placeholders are bound. The enterprise
		 * file receives the same row with single quotes doubled and an empty password column.
		 */
		private static void insertArgumentsforResource(String hostname,String port,String username,String password,int resourceid,int baseid,int discoverVM,String sslVersion)
		{
			java.util.Properties p = new java.util.Properties();
			AMConnectionPool cp=AMConnectionPool.getInstance();
			String qry="insert into AM_ARGS_"+baseid+" values(?,?,?,?,"+DBQueryUtil.encode(password)+",?,?)";
			EnterpriseUtil.addUpdateQueryToFile("insert into AM_ARGS_"+baseid+" values("+resourceid+",'"+escapeQuotes(hostname)+"','"+escapeQuotes(port)+"','"+escapeQuotes(username)+"','','"+discoverVM+"','"+escapeQuotes(sslVersion)+"')");
			PreparedStatement ps = null;
			try{
				ps = AMConnectionPool.getConnection().prepareStatement(qry);
				ps.setInt(1, resourceid);
				ps.setString(2, hostname);
				ps.setString(3, port);
				ps.setString(4, username);
				ps.setString(5, String.valueOf(discoverVM));
				ps.setString(6, sslVersion);
				ps.executeUpdate();
			}catch(Exception exc)
			{
				exc.printStackTrace();
			}finally{
				try{
					if(ps != null){
						ps.close();
					}
				}catch(Exception exp){
					exp.printStackTrace();
				}
			}
		}
		
		/**
		 * Doubles single quotes for literal SQL text, so "O'Neil" becomes "O''Neil"; null stays
		 * null.
		 */
		private static String escapeQuotes(String value)
		{
			return value == null ? null : value.replace("'", "''");
		}
		
		
		
		/**
		 * Returns true only when no existing object matches the element. Non-hosts are looked up
		 * as HAI rows by UUID within childTreeList, then by name within the tree, and a name match
		 * is renamed to the UUID so later polls match by UUID. Hosts match by UUID of type "VMWare
		 * ESX/ESXi" anywhere, then through isESXpresent. For an existing object it checks the
		 * current parent: if a parent already has the expected name inside the tree, nothing
		 * changes; otherwise it re-parents via updateParent or adds the object to the group found
		 * in parentIDs or the server's group, and returns false.
		 */
		private boolean isNewElement(String elementName,String uuid,String elementType,String elementParent,String elementParentType,ArrayList childTreeList,int vcHAID,Hashtable parentIDs)
		{
			boolean returnVal = true;
			ResultSet rs = null;
			ResultSet rs2 = null;
			String resourcetype = "VMWare ESX/ESXi";
			String elementRESID = null;
			String parentID = null;
			if(!(elementType.equals("HostSystem")))
			{
				resourcetype = "HAI";
			}
			String query1= "select RESOURCEID from AM_ManagedObject where RESOURCENAME=? and TYPE=?";
			PreparedStatement pss = null;
			try
			{
				pss = AMConnectionPool.getConnection().prepareStatement(query1);
				pss.setString(1, uuid);
				pss.setString(2, resourcetype);
				rs = pss.executeQuery();
				while(rs.next())
				{
					// Non-host matches must belong to this server's tree; host matches are
					// accepted from anywhere, and with several rows the last accepted one wins.
					if(!(elementType.equals("HostSystem")) && childTreeList.contains((rs.getString("RESOURCEID"))))
					{
						elementRESID = rs.getString("RESOURCEID");
					}
					else if(elementType.equals("HostSystem"))
					{
						elementRESID = rs.getString("RESOURCEID");
					}
				}
				// Fallback for groups still keyed by display name: the first query found nothing
				// by UUID, so the name is tried within the tree and a hit has its RESOURCENAME
				// rewritten to the UUID.
				if(elementRESID == null && ! (elementType.equals("HostSystem")))
				{
					pss.setString(1, elementName);
					pss.setString(2, resourcetype);
					rs = pss.executeQuery();	
					while(rs.next())
					{					
						if(childTreeList.contains(rs.getString("RESOURCEID")))
						{
							elementRESID = rs.getString("RESOURCEID");
							PreparedStatement ps = null;
						try{
							ps = AMConnectionPool.getConnection().prepareStatement("update AM_ManagedObject set RESOURCENAME=? where RESOURCEID=? and TYPE='HAI'");
							ps.setString(1, uuid);
							ps.setInt(2, Integer.parseInt(elementRESID));
							ps.executeUpdate();
						}catch(Exception ee){
							ee.printStackTrace();
						}finally{
							ps.close();
						}
						}
					}
				}
				
				// isESXpresent is consulted only when the UUID lookup found nothing; its result of
				// "0" is treated below the same as not found.
				if(elementType.equals("HostSystem"))
				{
					String tempRESID = VMMonitorDBUtil.isESXpresent(uuid, elementName);
					if(elementRESID == null)
					{
						elementRESID = tempRESID;
					}
				}
				if(elementRESID != null && !("0".equals(elementRESID)))
				{
					// ******** Get Parent *********//
					String query2 = "select mo.RESOURCEID ,mo.RESOURCENAME,mo.DISPLAYNAME,mo.TYPE from AM_PARENTCHILDMAPPER as pc,AM_ManagedObject as mo where mo.RESOURCEID=pc.PARENTID and pc.CHILDID=?";
					pss.close();
					pss = AMConnectionPool.getConnection().prepareStatement(query2);
					pss.setInt(1, Integer.parseInt(elementRESID));
					rs = pss.executeQuery();
					while(rs.next())
					{
						String pType = rs.getString("TYPE");
						String existingParent = rs.getString("RESOURCENAME");
						// An existing parent with the expected name inside the tree means the
						// element is already placed correctly; returning false here leaves the
						// database untouched, and the finally closes the statements.
						if(elementParent.equals(existingParent) && childTreeList.contains(rs.getString("RESOURCEID")))
						{
							return false;
						}
						// The expected parent's type follows PARENTTYPE, so a host parent is
						// searched among ESX monitors and any other parent among HAI groups; when
						// several rows match inside the tree, the last one becomes the new parent.
						String parentType = "VMWare ESX/ESXi";
						if(!(elementParentType.equals("HostSystem")))
						{
							parentType = "HAI";
						}
						String query3= "select RESOURCEID from AM_ManagedObject where RESOURCENAME=? and TYPE=?";
						PreparedStatement pss3 = null;
						try{
							pss3 = AMConnectionPool.getConnection().prepareStatement(query3);
							pss3.setString(1, elementParent);
							pss3.setString(2, parentType);
							rs2 = pss3.executeQuery();
							while(rs2.next())
							{					
								if(childTreeList.contains(rs2.getString("RESOURCEID")))
								{
									parentID = rs2.getString("RESOURCEID");
								}
							}
						}catch(Exception ee)
						{
							ee.printStackTrace();
						}finally
						{
							AMConnectionPool.closeStatement(rs2);
							rs2 = null;
							try{
								if(pss3 != null){
									pss3.close();
								}
							}catch(Exception exp){
								exp.printStackTrace();
							}
						}
						// Any existing element yields false whether or not a new parent is found,
						// so the caller never creates a duplicate.
						returnVal = false;
					}
					returnVal = false;
					if(parentID != null)
					{
						updateParent(elementRESID,parentID);
						return returnVal;
					}
					else
					{
						// No parent matched by name, so the element is added to the group created
						// earlier in this pass or to the server's group; the update queries go to
						// the enterprise file.
						try
						{
							int newparentID = vcHAID;
							if((parentIDs.get(elementParent) != null))
			    			{
			    				newparentID = (Integer) parentIDs.get(elementParent);
			    			}
							String[] resources = {String.valueOf(elementRESID)};
							Vector forUpdate = new Vector();
							MGUtil.updateManagedApplicationResources(String.valueOf(newparentID), "xyz", resources, forUpdate);
							if(forUpdate != null){
								for(int k = 0; k < forUpdate.size(); k++)
								{
									EnterpriseUtil.addUpdateQueryToFile(forUpdate.get(k)+"");
								}
							}
							return returnVal;
						}catch(Exception ee)
						{
							ee.printStackTrace();
							return returnVal;
						}
					}
				}
				else
				{
					return returnVal;
				}
			}catch(Exception ee)
			{
				ee.printStackTrace();
				return returnVal;
			}finally
			{
				AMConnectionPool.closeStatement(rs);
				AMConnectionPool.closeStatement(rs2);
				try{
					if(pss != null){
						pss.close();
					}
				}catch(Exception exp){
					exp.printStackTrace();
				}
			}
		}
		
		/**
		 * Moves an element under a new parent only if it currently has a parent group of type 3,
		 * 1009, 1010 or 1012; without one nothing happens. The mapper row is repointed from the
		 * existing parent to parentID, the RCA link is updated unless a row for the new parent
		 * already exists, the new parent's health is re-analysed, and both updates are appended to
		 * the enterprise file, the RCA one first.
		 */
		private void updateParent(String elementRESID,String parentID)
		{
			ResultSet rs = null;
			AMConnectionPool cp = AMConnectionPool.getInstance();
			boolean isUpdate = false;
			String curParentQuery = "select HAID from AM_HOLISTICAPPLICATION,AM_PARENTCHILDMAPPER where GROUPTYPE in (3,1009,1010,1012) and  HAID=PARENTID and CHILDID="+elementRESID;
			try
			{
				String existingParentID = null;
				rs = AMConnectionPool.executeQueryStmt(curParentQuery);
				if(rs.next()){
					isUpdate = true;
					existingParentID = rs.getString("HAID");
				}
				if(isUpdate){
				    String pcmUpdateQuery = "update AM_PARENTCHILDMAPPER set PARENTID="+parentID+" where CHILDID="+elementRESID+" and PARENTID="+existingParentID;
				    AMConnectionPool.executeUpdateStmt(pcmUpdateQuery);
				    AMLog.debug(" AMVCenterPoller : Updated PARENTID "+existingParentID+" in AM_PARENTCHILDMAPPER for following MO "+elementRESID+" with  resid "+parentID);
				    String rcmUpdateQuery = "update AM_RCAMAPPER set PARENTRESOURCEID="+parentID+" where CHILDRESOURCEID="+elementRESID+" and CHILD_RESOURCEATTRIBUTEMAPPERID = 7501 and PARENT_RESOURCEATTRIBUTEMAPPERID = 18";
				    if(!isExistsRCAMAPPEREntry(parentID,elementRESID))
				    {
				    	AMConnectionPool.executeUpdateStmt(rcmUpdateQuery);
				    	EnterpriseUtil.addUpdateQueryToFile(rcmUpdateQuery);
				    }
				    AMLog.debug(" AMVCenterPoller : Updated PARENTRESOURCEID in AM_RCAMAPPER for following MO "+elementRESID+" with  resid "+parentID);
				    // Evaluating health of held in case of no attr is acting on it
		            int health = new AMRCAnalyser().applyRCA(Integer.parseInt(parentID), 18, System.currentTimeMillis());
				    
				    EnterpriseUtil.addUpdateQueryToFile(pcmUpdateQuery);
				}	
			}catch(Exception ee)
			{
				ee.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeStatement(rs);
			}
		}
		
		/**
		 * True when an RCA mapping row links the child to the parent under the 18/7501 attribute
		 * pair; a query error is printed and yields false.
		 */
		public boolean isExistsRCAMAPPEREntry(String parentId,String childID) { 
			boolean isExists=false;
			ResultSet rs=null;
        	try{
        		String q="select * from AM_RCAMAPPER where PARENTRESOURCEID="+parentId+" and CHILDRESOURCEID="+childID+" "+
        		"and PARENT_RESOURCEATTRIBUTEMAPPERID=18 and CHILD_RESOURCEATTRIBUTEMAPPERID=7501";
        		rs= AMConnectionPool.executeQueryStmt(q);
        		if(rs.next()){
        			isExists= true;
        		}
        	}catch(Exception e){
        		e.printStackTrace();	
        	}finally{
        		AMConnectionPool.closeStatement(rs);
        	}
			return isExists;
		}
		
		  /**
		   * Returns a map with one List<Long> per counter name, a parallel "<counter>.instances"
		   * list of instance names, and "<type>.collectiontime" and "<type>.servertime"
		   * timestamps. The passed reference is replaced by a fresh name search for a
		   * ComputeResource; if that search finds nothing, the getMOR call throws inside the try,
		   * the passed reference is kept, and perfManager stays the cached one. Any failure later
		   * leaves the map empty or partly filled.
		   */
		  public Map getCounterValues(String hostname,int port,String username, String password,String clusterName,ManagedObjectReference clusterMOR){
			  ManagedObjectReference propCollector = VMWareAPIUtil.getPropCollectorRef(hostname);
		        ManagedObjectReference perfManager = VMWareAPIUtil.getPerfMgr(hostname);
		        java.util.Map vmwareEntityProps = VMMonitorDBUtil.getEnityPropsForDiscovery
				        ();
				java.util.Map entityTypeVsPerfProp = new HashMap<String, List>();
				entityTypeVsPerfProp.put("Cluster", (List) vmwareEntityProps.get("Cluster_Perf"));	
				
				VMWareSessionHandler vcSession = VMWareSessionHandler.getInstance();
				VimPortType vimService = null;
				try{
					vimService = vcSession.getVimService(hostname, String.valueOf(port), username, password,false);
					ServiceInstance si = new ServiceInstance(vcSession.getServerConnection(hostname));
					Folder rootFolder = si.getRootFolder();
					ComputeResource cluster = (ComputeResource) new InventoryNavigator(
					rootFolder).searchManagedEntity("ComputeResource", clusterName);
					clusterMOR = cluster.getMOR();  
					perfManager = si.getServiceContent().getPerfManager();
					AMLog.debug(" AMVCenterPoller :getCounteValues: clusterMOR.getType()= "+clusterMOR.getType()+" perfManager.getType()="+perfManager.getType());
					AMLog.debug(" AMVCenterPoller :getCounteValues: clusterMOR.getVal()= "+clusterMOR.getVal()+" perfManager.getVal()="+perfManager.getVal());
					AMLog.debug(" AMVCenterPoller :getCounteValues: clusterMOR.getClass()= "+clusterMOR.getClass()+" perfManager.getClass()="+perfManager.getClass());
				}catch(Exception ee){
			        ee.printStackTrace();
		        }				
		        // The counter map is looked up by counter path in getPerfQuerySpec and by the
		        // counter id as a string below, so both kinds of key are expected in it.
		        Map counterInfoMap = VMWareESXDataCollector.getPerfCounters(vimService, propCollector, perfManager);
		        Map entityPerfPropMap = new Hashtable();
		        PerfEntityMetricBase[] retVal = null; 
		        try{ 
					// The server's clock, not the local one, fixes the end of the query window, so
					// clock drift between the two does not shift the samples requested.
					Calendar serverCurrenttime = vimService.currentTime(VMWareSessionHandler.SERVICE_INSTANCE_MOR);
					AMLog.debug(" AMVCenterPoller :getCounteValues:  Server Current Time "+ serverCurrenttime.getTime().toString());
					List perfQuerySpecList = new ArrayList();
					Map mocounterInfoMap = new HashMap();
					 try{  
						    String entityName = clusterName;
							String entityType = "Cluster";
							List perfPropList = (List)entityTypeVsPerfProp.get(entityType);
							perfQuerySpecList = new ArrayList();
							if(perfPropList != null){
								String entityPropPathArr[] = (String[])perfPropList.toArray(new String[perfPropList.size()]);
								ManagedObjectReference entityRef = clusterMOR;
								// An interval of 300 asks for the last 60 minutes of samples.
								perfQuerySpecList.add(getPerfQuerySpec(entityRef, entityPropPathArr, serverCurrenttime,counterInfoMap, 300));
				    		}
							PerfQuerySpec perfQuerySpecArr[] = (PerfQuerySpec[])perfQuerySpecList.toArray(new PerfQuerySpec[perfQuerySpecList.size()]);
							retVal = vimService.queryPerf(perfManager, perfQuerySpecArr);
							long collectiontime = System.currentTimeMillis();
							int resultSize = 0;
							if(retVal != null) { resultSize = retVal.length; }
							
							for(int i = 0; i < resultSize; i++)
							{
							   String morName = entityName;
							   String objectType = retVal[i].getEntity().getType();
							   String objTypeLowerCase =  objectType.toLowerCase() +".";
							   PerfEntityMetricBase perfEntity = retVal[i];
							   PerfMetricSeries vals[] = ((PerfEntityMetric)retVal[i]).value;
							   PerfSampleInfo infos[] = ((PerfEntityMetric)retVal[i]).sampleInfo;
								// An entity with no sample info is logged and contributes nothing,
								// not even the timestamps.
								if(infos == null || infos.length == 0)
								{
									AMLog.debug("Error [vmmonitor]: no samples found. val -> " + vals);
								}
								else
								{
									int metricSize = vals.length;
									for(int vi = 0; vi < metricSize; vi++)
									{
										String counterId = vals[vi].getId().getCounterId()+"";
										VICounterInfo cinfo = (VICounterInfo) counterInfoMap.get(counterId);
										String counterName = cinfo.name;
										String instanceLabel = counterName+".instances";
										String instanceName = vals[vi].id.instance;
										long val = -1;
										if(vals[vi] instanceof PerfMetricIntSeries)
										{
											PerfMetricIntSeries  metricInt = (PerfMetricIntSeries) vals[vi];
											long longs[] = metricInt.value;
											String metricRollupType = cinfo.rollupType;
											int valSize = longs.length;
											long devideWith = 1;
											// Usage percentages are divided by 100 and other
											// "mem." counters by 1024, except reservedCapacity and
											// totalmb; an "average" rollup of 2097152 and 2097152
											// for mem.consumed gives 2097152 / 1024 = 2048.
											// Division is on longs, so 3050 / 100 gives 30.
											if("cpu.usage.average".equals(counterName) || "mem.usage.average".equals(counterName)){
											  devideWith = 100;
											}else if(counterName.startsWith("mem.") && !("mem.reservedCapacity.average".equals(counterName) || 
											    "mem.totalmb.average".equals(counterName))){
											  devideWith = 1024;
											}
											// For any other rollup type the last sample is taken;
											// with no samples val stays -1, and integer division
											// turns -1 into 0 for counters scaled by 100 or 1024.
											if(metricRollupType.equals("average")) val = MathUtil.average(longs);
											else if(metricRollupType.equals("summation")) val = MathUtil.sum(longs);
											else if(metricRollupType.equals("maximum")) val = MathUtil.max(longs);
											else if(metricRollupType.equals("minimum")) val = MathUtil.min(longs);
											else if(valSize > 0) val = longs[valSize-1];

											val = val / devideWith;
	                                       
										}
										 // Instance names and values are appended in step, so
										 // index n of both lists describes the same series; a
										 // non-integer series still appends -1.
										 List counterInstanceList = (List) entityPerfPropMap.get(instanceLabel);
									     if(counterInstanceList == null) {
									    	 counterInstanceList = new ArrayList();
									    	 entityPerfPropMap.put(instanceLabel,counterInstanceList );
									     }
									     counterInstanceList.add(instanceName);
										 List counterValList = (List) entityPerfPropMap.get(counterName);
									     if(counterValList == null) {
									    	 counterValList = new ArrayList();
									    	 entityPerfPropMap.put(counterName,counterValList );
									     }
									     counterValList.add(new Long(val));
														
									}
									// Timestamps are overwritten for each result entity, so with
									// several entities the last one's values remain.
									entityPerfPropMap.put(objTypeLowerCase + "collectiontime", new Timestamp(collectiontime));
									entityPerfPropMap.put(objTypeLowerCase + "servertime", new Timestamp(serverCurrenttime.getTimeInMillis()));
									Map counterValAttributes = new HashMap();
								}
							}
				        }catch(Exception ee){
					    ee.printStackTrace();
					    AMLog.debug("=========== Exception =======> "+ee.toString());
				       }
		         }catch(Exception e){
		        	AMLog.debug("Error: [vmmonitor] while collect data for ==> " + clusterName);
		  	        e.printStackTrace();
		         }
		    return entityPerfPropMap;
		  }
		  
		/**
		 * Builds one query spec for the entity with a metric id per requested counter, using
		 * instance "*" to ask for every instance. A counter missing from the map is logged and
		 * leaves a null slot, so the array keeps its full length. Returns null if anything throws.
		 */
		private static PerfQuerySpec getPerfQuerySpec(ManagedObjectReference entityMor,String[] perfCounterArr,
		      Calendar serverCurrtime,Map counterIdMap,int interval) {
		    PerfQuerySpec retVal = null;
		    try {
		      int counterId = -1;
		      int numOfCounters = perfCounterArr.length;
		      PerfMetricId[] perfMetricIdArr = new PerfMetricId[numOfCounters];
		      for (int j = 0; j < numOfCounters; j++) {
		      	String perfCounter = perfCounterArr[j];
		      	boolean isPerfExists = counterIdMap.containsKey(perfCounter);
		      	PerfMetricId pmid = null;
		      	VICounterInfo cinfo = null;
		      	if (isPerfExists)
		          {
		            cinfo = (VICounterInfo) counterIdMap.get(perfCounter);
		            counterId =  cinfo.id;
		            pmid = new PerfMetricId();
		            pmid.setInstance("*");
		            pmid.setCounterId(counterId);
		            perfMetricIdArr[j] = pmid;
		            AMLog.debug("AMVCenterPoller : getPerfQuerySpec : Counter id " + counterId + " ----------- " + perfCounter);
		          } else {
		            AMLog.debug("\nError[vmmonitor]: counter id is not present for " + perfCounter + "\n");
		          }
		      }
		      Calendar sTime = null;
		      Calendar eTime = null;
		      // The clone keeps the caller's calendar from moving; the end time is the caller's
		      // calendar itself. For interval 300 a server time of 10:30 gives a start of 09:30;
		      // any other interval reaches back one day.
		      Calendar last_week = (Calendar)serverCurrtime.clone();
		      if(interval == 300) {
		    	  last_week.add(Calendar.MINUTE, -60);
		      }else {
		    	  last_week.add(Calendar.DATE, -1);
		      }
		      eTime = serverCurrtime;
		      sTime = last_week;
		      PerfQuerySpec pqSpec = new PerfQuerySpec();
		      pqSpec.setEntity(entityMor);
		      pqSpec.setMetricId(perfMetricIdArr);
		      pqSpec.setStartTime(sTime);
		      pqSpec.setEndTime(eTime);
		      retVal = pqSpec;
		    }catch(Exception e) {
		      e.printStackTrace();
		    }
		    return retVal;
		  }

	    /**
	     * Resolves each pool by matching its "name" against HAI resource names anywhere, not
	     * limited to the server's tree as clusters are, then associates its VMs, thresholds eight
	     * values, applies the same health check and event as clusters, and batches rows into
	     * AM_VMWARERESOURCEPOOL_METRICS, executing once after the loop.
	     */
	    public void insertRPMetrics(ArrayList clusterValueList)
		    {
		   		try{
					PreparedStatement ps1 = AMConnectionPool.getConnection().prepareStatement("insert into AM_VMWARERESOURCEPOOL_METRICS values (?,?,?,?,?)");
			   		AMLog.debug("AMVCenterPoller : insertRPMetrics : clusterValueList=============>"+clusterValueList);
					long curtime = System.currentTimeMillis();
					for(int i=0;i<clusterValueList.size();i++)
					{
						int resid = -1;
						Hashtable elementDetails = (Hashtable)clusterValueList.get(i);
						AMLog.debug("AMVCenterPoller : insertRPMetrics:elementDetails=============>"+elementDetails);
						String elementName = (String) elementDetails.get("resourcepool.name");
						String resourceName = (String) elementDetails.get("name");	
						String residQuery = "select RESOURCEID from AM_ManagedObject where RESOURCENAME=? and TYPE='HAI'";
						AMLog.debug("AMVCenterPoller : insertRPMetrics:residQuery=============>"+residQuery);
	                    ResultSet rs = null;
	                    try {
	                    	AMConnectionPool cp=this.cp;
	                        PreparedStatement residPs = AMConnectionPool.getConnection().prepareStatement(residQuery);
	                        residPs.setString(1, resourceName);
	                        rs = residPs.executeQuery();
                            if (rs.next()) {
                                resid = rs.getInt("RESOURCEID");
                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        } finally {
                            AMConnectionPool.closeStatement(rs);
                        }
						AMLog.debug("AMVCenterPoller : insertRPMetrics: elementName="+elementName+" resid=============>"+resid);
						if(resid != -1)
						{
								

										// Each summary value must be present as a numeric string;
										// a missing key makes parseDouble throw, which ends the
										// whole method in the outer catch, and earlier pools' rows
										// are never executed.
										double cpulimit = Double.parseDouble((String) elementDetails.get("resourcepool.summary.config.cpuAllocation.limit"));
										double cpureservation = Double.parseDouble((String) elementDetails.get("resourcepool.summary.config.cpuAllocation.reservation"));
										double cpuoverall = Double.parseDouble((String) elementDetails.get("resourcepool.summary.runtime.cpu.overallUsage"));
										double cpumax = Double.parseDouble((String) elementDetails.get("resourcepool.summary.runtime.cpu.maxUsage"));
										double memlimit = Double.parseDouble((String) elementDetails.get("resourcepool.summary.config.memoryAllocation.limit"));
										double memreservation = Double.parseDouble((String) elementDetails.get("resourcepool.summary.config.memoryAllocation.reservation"));
										double memoverall = Double.parseDouble((String) elementDetails.get("resourcepool.summary.runtime.memory.overallUsage"));
										// Memory usage and maximum are divided by 1024*1024;
										// 536870912 becomes 512.0.
										memoverall = memoverall / (1024*1024);
										double memmax = Double.parseDouble((String) elementDetails.get("resourcepool.summary.runtime.memory.maxUsage"));
										memmax = memmax / (1024*1024);
										// VMs are moved into the pool group before thresholds and
										// health are evaluated, so the health analysis below sees
										// the updated membership.
										if(elementDetails.get("resourcepool.vm") != null ) {
											associateVMforRP((ManagedEntity[])elementDetails.get("resourcepool.vm"),String.valueOf(resid));
										}
										AMThresholdApplier apply = new AMThresholdApplier();
										apply.applyThreshold(resid, 7940, cpulimit, curtime);
										apply.applyThreshold(resid, 7941, cpureservation, curtime);
										apply.applyThreshold(resid, 7942, cpuoverall, curtime);
										apply.applyThreshold(resid, 7943, cpumax, curtime);
										apply.applyThreshold(resid, 7944, memlimit, curtime);
										apply.applyThreshold(resid, 7945, memreservation, curtime);
										apply.applyThreshold(resid, 7946, memoverall, curtime);
										apply.applyThreshold(resid, 7947, memmax, curtime);
										// Evaluating health of held in case of no attr is acting on it
							            int health1 = new AMRCAnalyser().applyRCA(resid, 18, curtime);
							            AMLog.debug("AMVCenterPoller : insertRPMetrics: health1 ===================>" +health1+" resid="+resid+" curtime="+curtime);
							            if( health1 == 0) {
							            	apply.applyThreshold(resid, 17, 1L, System.currentTimeMillis());
								            java.util.Properties eventProp = new java.util.Properties();
											com.adventnet.nms.eventdb.Event event = new com.adventnet.nms.eventdb.Event();
											eventProp.put("node","");
										    eventProp.put("source",""+resid);
											eventProp.put("category","18");
											eventProp.put("groupName","AppManager");
											eventProp.put("entity",resid+"_18");
											eventProp.put("time",String.valueOf(curtime));
											eventProp.put("severity",String.valueOf(5));
											eventProp.put("text","");
											event.setProperties(eventProp);			   
											FaultUtil.addEvent(event, 2, "HAI");
							            }
										
										ps1.setInt(1, resid);
										ps1.setInt(2, 7940);
										ps1.setDouble(3, cpulimit);
										ps1.setDouble(4, cpulimit);
										ps1.setLong(5, curtime);
										ps1.addBatch();
										
										ps1.setInt(1, resid);
										ps1.setInt(2, 7941);
										ps1.setDouble(3, cpureservation);
										ps1.setDouble(4, cpureservation);
										ps1.setLong(5, curtime);
										ps1.addBatch();
										
										ps1.setInt(1, resid);
										ps1.setInt(2, 7942);
										ps1.setDouble(3, cpuoverall);
										ps1.setDouble(4, cpuoverall);
										ps1.setLong(5, curtime);
										ps1.addBatch();
										
										ps1.setInt(1, resid);
										ps1.setInt(2, 7943);
										ps1.setDouble(3, cpumax);
										ps1.setDouble(4, cpumax);
										ps1.setLong(5, curtime);
										ps1.addBatch();
										
										ps1.setInt(1, resid);
										ps1.setInt(2, 7944);
										ps1.setDouble(3, memlimit);
										ps1.setDouble(4, memlimit);
										ps1.setLong(5, curtime);
										ps1.addBatch();
										
										ps1.setInt(1, resid);
										ps1.setInt(2, 7945);
										ps1.setDouble(3, memreservation);
										ps1.setDouble(4, memreservation);
										ps1.setLong(5, curtime);
										ps1.addBatch();
										
										ps1.setInt(1, resid);
										ps1.setInt(2, 7946);
										ps1.setDouble(3, memoverall);
										ps1.setDouble(4, memoverall);
										ps1.setLong(5, curtime);
										ps1.addBatch();
										
										ps1.setInt(1, resid);
										ps1.setInt(2, 7947);
										ps1.setDouble(3, memmax);
										ps1.setDouble(4, memmax);
										ps1.setLong(5, curtime);
										ps1.addBatch();
				
						}
					}
					try{
				        ps1.executeBatch();
			        }catch(Exception exc)
						{
						exc.printStackTrace();
					}finally{
								try{
									ps1.close();
								}catch(Exception exp){
									exp.printStackTrace();
								}
						} 
			}catch(Exception ee)
			{
				ee.printStackTrace();
			}	
		}

		/**
		 * Reads each VM's config UUID, finds the matching VirtualMachine monitors, and for each
		 * parent of type 1010 or 1012: already in this pool drops the VM from the add list, while
		 * a cluster parent or a different pool is detached through deAssociateVMfromCluster. The
		 * remaining VMs are then added to the pool group. An empty array gives "in (-1)", no rows,
		 * and no additions.
		 */
		private void associateVMforRP(ManagedEntity[] mos,String resourcePoolID)
		{
			AMConnectionPool cp = AMConnectionPool.getInstance();
			ResultSet rs = null;
			Vector uuidVect = new Vector();
			Vector vmResidVect = new Vector();
			for(int n=0;n<mos.length;n++){
	        	// Each element is cast to VirtualMachine, and getConfig is read per VM, one
	        	// property fetch for each.
	        	VirtualMachine vm = (VirtualMachine)mos[n];
		    uuidVect.add(vm.getConfig().getUuid());
		}
			String vmMOQuery = "select RESOURCEID from AM_ManagedObject where TYPE='VirtualMachine' and "+getConditionWithPlaceholders("RESOURCENAME",uuidVect);
			PreparedStatement vmPs = null;
			try{
				vmPs = AMConnectionPool.getConnection().prepareStatement(vmMOQuery);
				for(int n=0;n<uuidVect.size();n++)
				{
					vmPs.setString(n+1, String.valueOf(uuidVect.get(n)));
				}
				rs = vmPs.executeQuery();
				while(rs.next())
				{
					vmResidVect.add(rs.getString("RESOURCEID"));
				}
				if(vmResidVect != null)
				{
					String vmParentQuery = "select mo.RESOURCEID , mo.DISPLAYNAME , pcm.PARENTID,hai.GROUPTYPE from AM_ManagedObject as mo left  join AM_PARENTCHILDMAPPER as pcm on mo.RESOURCEID=pcm.CHILDID  join AM_HOLISTICAPPLICATION hai on pcm.PARENTID=hai.HAID where "+DBUtil.getCondition("mo.RESOURCEID",vmResidVect)+" and hai.GROUPTYPE in (1010,1012)";
					rs.close();
					rs = AMConnectionPool.executeQueryStmt(vmParentQuery);
					while(rs.next())
					{
						// A VM already under this pool is removed from the list so it is not
						// re-added; Vector.remove drops the first equal id string.
						if(rs.getInt("GROUPTYPE") == 1012 && rs.getInt("PARENTID") == Integer.parseInt(resourcePoolID))
						{
							vmResidVect.remove(rs.getString("RESOURCEID"));
						}
						else if(rs.getInt("GROUPTYPE") == 1010 || (rs.getInt("GROUPTYPE") == 1012 && rs.getInt("PARENTID") != Integer.parseInt(resourcePoolID)))
						{
							deAssociateVMfromCluster(rs.getString("PARENTID"), rs.getString("RESOURCEID"));
						}
					}
					String[] resourcesArg = new String[vmResidVect.size()];
					for(int n=0;n<vmResidVect.size();n++)
					{
						resourcesArg[n] = (String)vmResidVect.get(n);
					}
					if(resourcesArg.length > 0)
					{
						MGUtil.updateManagedApplicationResources(resourcePoolID, "xyz", resourcesArg, new Vector());
					}
					
				}
			}catch(Exception ee)
			{
				ee.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeStatement(rs);
				try{
					if(vmPs != null){
						vmPs.close();
					}
				}catch(Exception exp){
					exp.printStackTrace();
				}
			}
		}
		
		/**
		 * Deletes the parent-child and RCA rows linking the child to the old parent, writes both
		 * deletes to the enterprise file, re-runs health analysis for attributes 17 and 18 on the
		 * old parent now that the child is gone, and stamps the parent's MODIFIEDDATE.
		 */
		private void deAssociateVMfromCluster(String haid, String childID)
		{
			AMConnectionPool cp = AMConnectionPool.getInstance();
			try
			{
				String deletequery = "delete from AM_PARENTCHILDMAPPER where PARENTID="+haid+" and CHILDID="+childID;
				int rowsdeleted = AMConnectionPool.executeUpdateStmt(deletequery);
				EnterpriseUtil.addUpdateQueryToFile(deletequery);
				deletequery = "delete from AM_RCAMAPPER where PARENTRESOURCEID="+haid+" and CHILDRESOURCEID="+childID;
				EnterpriseUtil.addUpdateQueryToFile(deletequery);
				rowsdeleted = AMConnectionPool.executeUpdateStmt(deletequery);
				new AMRCAnalyser().applyRCA(Integer.parseInt(haid), 17, System.currentTimeMillis(), true, true, 1);
				new AMRCAnalyser().applyRCA(Integer.parseInt(haid), 18, System.currentTimeMillis(), true, false ,2);
				String updateQuery = "update AM_HOLISTICAPPLICATION set MODIFIEDDATE="+System.currentTimeMillis()+"  where HAID="+haid;
				AMConnectionPool.executeUpdateStmt(updateQuery);
			}catch(Exception ee)
			{
				ee.printStackTrace();
			}
		}
		
		/**
		 * Builds an IN clause with one placeholder per element, e.g. three UUIDs give
		 * "RESOURCENAME in (?,?,?)"; an empty or null vector gives "in (-1)", which needs no
		 * bindings.
		 */
		private static String getConditionWithPlaceholders(String column,Vector v){
			if(v==null || v.size()==0) {
				return column + " in (-1) ";
			}
			StringBuffer condition=new StringBuffer(column + " in (");
			for(int i=0; i<v.size(); i++){
				condition.append(i==0 ? "?" : ",?");
			}
			condition.append(")");
			return condition.toString();
		}
		
		/**
		 * Builds an IN clause with each value wrapped in single quotes, e.g. ["a","b"] gives "col
		 * in ('a','b')"; null or empty gives "in (-1)".
		 */
		private static String getConditionWithQuotes(String column,Vector v){
			StringBuffer condition=new StringBuffer(column + " in ('");
			if(v==null) {
				return column + " in (-1) ";
			}
			else if (v!=null && v.size()==0) {
				return column + " in (-1) ";
			}else {
				for(int i=0;  i<v.size(); i++){
					if(i+1 == v.size()) {
						condition.append(v.get(i)+"')");
					}else {
						condition.append(v.get(i)+"','");
					}
				}
			}
			return condition.toString();
		}


  /**
   * Works like getCounterValues but for a resource pool: the passed reference is used as is, and
   * only a null reference triggers a search by name. The session is opened with the given SSL
   * version, and "ResourcePool_Perf" supplies the counter list. It returns the same map shape of
   * per-counter lists, instance lists and timestamps.
   */
  public Map getRPCounterValues(String hostname,int port,String username, String password,String sslVersion,String rpName,ManagedObjectReference rpMOR)
  {
	  ManagedObjectReference propCollector = VMWareAPIUtil.getPropCollectorRef(hostname);
	  ManagedObjectReference perfManager = VMWareAPIUtil.getPerfMgr(hostname);
	    java.util.Map vmwareEntityProps = VMMonitorDBUtil.getEnityPropsForDiscovery();
	    java.util.Map entityTypeVsPerfProp = new HashMap<String, List>();
	    entityTypeVsPerfProp.put("ResourcePool", (List) vmwareEntityProps.get("ResourcePool_Perf"));
	    //=========== Get the service instance =====================
	    VMWareSessionHandler vcSession = VMWareSessionHandler.getInstance();
			VimPortType vimService = null;
			ResourcePool rpool;
			try{
				vimService = vcSession.getVimService(hostname, String.valueOf(port),username, password ,sslVersion,false);
				ServiceInstance si = new ServiceInstance(vcSession.getServerConnection(hostname));
				Folder rootFolder = si.getRootFolder();
				if(rpMOR == null)
				{
					rpool = (ResourcePool) new InventoryNavigator(rootFolder).searchManagedEntity("ResourcePool",rpName);
					rpMOR = rpool.getMOR();
				}
				perfManager = si.getServiceContent().getPerfManager();
				AMLog.debug(" AMVCenterPoller :getRPCounterValues: rpMOR.getType()= "+rpMOR.getType()+" perfManager.getType()="+perfManager.getType());
				AMLog.debug(" AMVCenterPoller :getRPCounterValues: rpMOR.getVal()= "+rpMOR.getVal()+" perfManager.getVal()="+perfManager.getVal());
				AMLog.debug(" AMVCenterPoller :getRPCounterValues: rpMOR.getClass()= "+rpMOR.getClass()+" perfManager.getClass()="+perfManager.getClass());				
				
			}catch(Exception ee){
		    ee.printStackTrace();
		   }
	    Map counterInfoMap = VMWareESXDataCollector.getPerfCounters(vimService, propCollector, perfManager);
	    Map entityPerfPropMap = new Hashtable();
	    PerfEntityMetricBase[] retVal = null; 
	    try
	    {
	      Calendar serverCurrenttime = vimService.currentTime(VMWareSessionHandler.SERVICE_INSTANCE_MOR);
	      AMLog.debug(" AMVCenterPoller :getRPCounterValues:entityTypeVsPerfProp= "+entityTypeVsPerfProp);
	      AMLog.debug(" AMVCenterPoller :getRPCounterValues:  Server Current Time "+serverCurrenttime.getTime().toString());
	      List perfQuerySpecList = new ArrayList();

	      Map mocounterInfoMap = new HashMap();
	      try
	      {
	        String entityName = rpName;
	        String entityType = "ResourcePool";
	        List perfPropList = (List)entityTypeVsPerfProp.get(entityType);
	        perfQuerySpecList = new ArrayList();
	        if (perfPropList != null)
	        {
	          String[] entityPropPathArr = (String[])perfPropList.toArray(new String[perfPropList.size()]);
	          ManagedObjectReference entityRef = rpMOR;
	          perfQuerySpecList.add(getPerfQuerySpec(entityRef, entityPropPathArr, serverCurrenttime, counterInfoMap, 300));
	        }
	        AMLog.debug(" AMVCenterPoller :getRPCounterValues: perfQuerySpecList.size()=================>"+perfQuerySpecList.size());
	        PerfQuerySpec[] perfQuerySpecArr = (PerfQuerySpec[])perfQuerySpecList.toArray(new PerfQuerySpec[perfQuerySpecList.size()]);
	        retVal = vimService.queryPerf(perfManager, perfQuerySpecArr);
	        long collectiontime = System.currentTimeMillis();
	        int resultSize = 0;
	        if (retVal != null) {
	        	AMLog.debug("============AMVCenterPoller :getRPCounterValues: (retVal != null)=================");
	        	resultSize = retVal.length; 
	        }
	        AMLog.debug(" AMVCenterPoller :getRPCounterValues: resultSize=================>"+resultSize);
	        for (int i = 0; i < resultSize; i++)
	        {
	          String morName = entityName;
	          String objectType = retVal[i].getEntity().getType();
	          String objTypeLowerCase = objectType.toLowerCase() + ".";
	          PerfEntityMetricBase perfEntity = retVal[i];
	          PerfMetricSeries[] vals = ((PerfEntityMetric)retVal[i]).value;
	          PerfSampleInfo[] infos = ((PerfEntityMetric)retVal[i]).sampleInfo;
	          if ((infos == null) || (infos.length == 0))
	          {
	            AMLog.debug("Error :AMVCenterPoller :getRPCounterValues: no samples found. val -> " + vals);
	          }
	          else
	          {
	            int metricSize = vals.length;
	            AMLog.debug(" AMVCenterPoller :getRPCounterValues: metricSize=================>"+metricSize);
	            for (int vi = 0; vi < metricSize; vi++)
	            {
	              String counterId = vals[vi].getId().getCounterId() + "";
	              VICounterInfo cinfo = (VICounterInfo)counterInfoMap.get(counterId);
	              String counterName = cinfo.name;
	              String instanceLabel = counterName + ".instances";
	              String instanceName = vals[vi].id.instance;
	              long val = -1L;
	              if ((vals[vi] instanceof PerfMetricIntSeries))
	              {
	                PerfMetricIntSeries metricInt = (PerfMetricIntSeries)vals[vi];
	                long[] longs = metricInt.value;
	                String metricRollupType = cinfo.rollupType;
	                int valSize = longs.length;
	                long devideWith = 1L;
	                // Scaling and rollup follow the same rules as for clusters: usage percentages
	                // divided by 100, other "mem." counters except reservedCapacity and totalmb
	                // divided by 1024, and an unknown rollup taking the last sample.
	                if (("cpu.usage.average".equals(counterName)) || ("mem.usage.average".equals(counterName))) {
	                  devideWith = 100L;
	                } else if ((counterName.startsWith("mem.")) && 
	                  (!"mem.reservedCapacity.average".equals(counterName)) && 
	                  (!"mem.totalmb.average".equals(counterName))) {
	                  devideWith = 1024L;
	                }
	                if (metricRollupType.equals("average")) {
	                  val = MathUtil.average(longs);
	                } else if (metricRollupType.equals("summation")) {
	                  val = MathUtil.sum(longs);
	                } else if (metricRollupType.equals("maximum")) {
	                  val = MathUtil.max(longs);
	                } else if (metricRollupType.equals("minimum")) {
	                  val = MathUtil.min(longs);
	                } else if (valSize > 0) {
	                  val = longs[(valSize - 1)];
	                }
	                val /= devideWith;
	              }
	              List counterInstanceList = (List)entityPerfPropMap.get(instanceLabel);
	              if (counterInstanceList == null)
	              {
	                counterInstanceList = new ArrayList();
	                entityPerfPropMap.put(instanceLabel, counterInstanceList);
	              }
	              counterInstanceList.add(instanceName);
	              List counterValList = (List)entityPerfPropMap.get(counterName);
	              if (counterValList == null)
	              {
	                counterValList = new ArrayList();
	                entityPerfPropMap.put(counterName, counterValList);
	              }
	              counterValList.add(new Long(val));
	            }
	            entityPerfPropMap.put(objTypeLowerCase + "collectiontime", new Timestamp(collectiontime));
	            entityPerfPropMap.put(objTypeLowerCase + "servertime", new Timestamp(serverCurrenttime.getTimeInMillis()));
	            Map counterValAttributes = new HashMap();
	          }
	        }
	      }
	      catch (Exception ee)
	      {
	        ee.printStackTrace();
	        AMLog.debug("=========== Exception =======> " + ee.toString());
	      }
	    }
	    catch (Exception e)
	    {
	      AMLog.debug("Error: [vmmonitor] while collect data for ==> " + rpName);
	      e.printStackTrace();
	    }
	    return entityPerfPropMap;
	  }
	  	
	  	
	  	/**
	  	 * Counts polls in which a known ESX monitor of this server's group is absent from the
	  	 * inventory and deletes it on the fourth consecutive miss. A first miss stores 1, later
	  	 * misses add one (2, 3, 4), and 4 > 3 triggers deletion and removes the entry. A host only
	  	 * starts counting when neither its name is among the inventory names nor its stored UUID
	  	 * is among the inventory UUIDs; once counting, later polls check the name only. A host
	  	 * whose name reappears is reset.
	  	 */
	  	private static void handleESXAutoDeletion(Hashtable esxUUIDHash,int vcHAID)
		{
			ResultSet rs=null;
			ResultSet uuidSet = null;
			AMConnectionPool cp=AMConnectionPool.getInstance();
			Vector esxhosttoDelete =new Vector();
			Hashtable uuidHash = new Hashtable();
			StringBuffer esxRESIDbuffer=ReportUtil.getAllMonitorsInMG(String.valueOf(vcHAID), null, "VMWare ESX/ESXi");
			String esxRESIDs=esxRESIDbuffer.toString();
			// The id list from getAllMonitorsInMG has its last character cut off before being
			// inlined; an empty buffer makes substring throw, which reaches updateInventory's
			// catch.
			esxRESIDs=esxRESIDs.substring(0, esxRESIDs.length()-1);
			String esxQuery  = "select RESOURCENAME,RESOURCEID from AM_ManagedObject where RESOURCEID in ("+esxRESIDs+") and TYPE='VMWare ESX/ESXi' ";
			VMMonitorDBUtil.getHostUUIDTable();
			// Loads each monitor's latest stored value for attribute 7535, which the UUID check
			// below compares against the inventory's UUID keys.
			String uuidQuery ="select RESOURCEID,CONFVALUE  from AM_CONFIGURATION_INFO  where ATTRIBUTEID=7535 and LATEST=1 and  RESOURCEID in ("+esxRESIDs+")";
			try{
				uuidSet=AMConnectionPool.executeQueryStmt(uuidQuery);
				while(uuidSet.next()){
					uuidHash.put(uuidSet.getString(1),uuidSet.getString(2));
				}
			}catch(Exception ee){
				ee.printStackTrace();
			}finally
			{
				AMConnectionPool.closeStatement(uuidSet);
			}
			try
			{
				rs=AMConnectionPool.executeQueryStmt(esxQuery);
				while(rs.next())
				{
					String resourceid=rs.getString(2);
					// A miss for a host already counted: the count rises, and past 3 the host is
					// queued for deletion.
					if((!esxUUIDHash.containsValue(rs.getString(1))) && ( missingESXHash.get(resourceid) != null) )
					{
					    int pollCount = ((Integer)missingESXHash.get(resourceid)).intValue();
						pollCount = pollCount + 1;
						if(pollCount > 3)
						{
							AMLog.audit("AMVCenterPoller : handleESXAutoDeletion("+vcHAID+") : DELETING MISSING ESX with RESOURCEID="+resourceid+ " and its RESOUCENAME="+rs.getString(1));
							missingESXHash.remove(resourceid);
							esxhosttoDelete.add(resourceid);
						}
						else
						{
						missingESXHash.put(resourceid, pollCount);
						}
					}
					else{
						// First miss: counting starts only if the host has no stored value or its
						// stored value is not among the current inventory's UUIDs, so a renamed
						// host that kept its UUID is not counted.
						if(!esxUUIDHash.containsValue(rs.getString(1)))
						{
							if(uuidHash.get(resourceid) == null)
							{
								missingESXHash.put(resourceid, 1);
							}
							else if(esxUUIDHash.get((String)uuidHash.get(resourceid)) == null)
							{
								missingESXHash.put(resourceid, 1);
							}
						}
						else if(esxUUIDHash.containsValue(rs.getString(1)) && (missingESXHash.get(resourceid) != null))
						{
							missingESXHash.remove(resourceid);
						}
					}
				}
				AMLog.debug("AMVCenterPoller : handleESXAutoDeletion("+vcHAID+") : missingESXHash ======>"+missingESXHash);
			}catch(Exception ee){
				ee.printStackTrace();
			}
			finally{
				AMConnectionPool.closeStatement(rs);
			}
			try{
			// All hosts queued this poll are deleted in one call as ESX monitors; a failure there
			// is printed, and their counters are already removed.
			if(esxhosttoDelete != null && esxhosttoDelete.size() > 0)
			{
				String[] esxDeleteArray = new String[esxhosttoDelete.size()];
				esxhosttoDelete.toArray(esxDeleteArray);
	        	DataCollectionDBUtil.deleteMonitor(esxDeleteArray, new Properties(), "VMWare ESX/ESXi");
			}
			}catch(Exception ee){
				ee.printStackTrace();
			}
		}
}
