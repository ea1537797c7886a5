/*
 * Discovers a VMware virtual infrastructure from connection arguments and registers it for
 * monitoring. It can create or reuse a vCenter group (HAI), then lists the inventory, registers
 * each HostSystem as an ESX host resource, adds the VMs found on it as child resources, and
 * schedules data collection. State is shared with an attached VMObserver: each setter stores a
 * value and then notifies the observer, which reads it back through the matching getter. `attach`
 * must run before `discoverVMs`, because `discoverVMs` always calls `setEsxHostCount`, which
 * dereferences the observer.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector;
import com.adventnet.security.authorization.Coding;
import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;
import com.calvodex.appmanager.vservers.vmware.VMWareAPIUtil;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.mo.ManagedEntity;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds one discovery run's connection settings and progress counters; the same fields serve as
 * the values the observer reads back.
 */
public class ADDMVMDiscovery extends AMScriptDataCollector {

    DiscoveryUtil discUtil = new DiscoveryUtil();
    String displayName = "";
    String esx_host_address = "";
    String port = "";
    String userName = "";
    String password = "";
    /**
     * Defaults to true, but any non-empty argument map overwrites it, so a missing key there turns
     * HAI creation off.
     */
    boolean createVCenterHAIEnabled = true;
    /**
     * Minutes; converted to seconds as 10 * 60 = 600 when host arguments are stored.
     */
    int poll_interval = 10;
    String description = "Virtual Infrastructure Discovered through ADDM";
    private VMObserver observer = null;
    Map vmDetMap = null;
    String esxHostName = "";
    String isNewHost = "";
    /**
     * Never reset inside `discoverVMs`, so a second run on the same instance adds its hosts to the
     * earlier total.
     */
    int esxHostCount = 0;
    int addedEsxHostCount = 0;
    int reqReceivedForEsx = 0;
    int vmCount = 0;
    int esxResId = 0;
    /**
     * Cached connection, shared by every host in a run and kept on the instance after it.
     */
    VimPortType vimService = null;
    boolean isESXAPI = false;
    Map vmwareEntityProps = null;

    /**
     * Must be called before any setter, since every setter notifies this observer.
     */
    public void attach(VMObserver observer) {
        this.observer = observer;
    }

    /**
     * Stores first and notifies second, so the observer's call to `getVMDetMap` sees the new map.
     */
    public void setVMDetMap(Map vmDetMap) {
        this.vmDetMap = vmDetMap;
        this.observer.getVMDetails();
    }

    public Map getVMDetMap() {
        return vmDetMap;
    }

    /**
     * Updates the host fields as a group before the single notification, so the observer reads a
     * consistent name, id and new-host flag.
     */
    public void setESXHost(String esxHostName, int esxResId, String isNewHost) {
        this.esxHostName = esxHostName;
        this.esxResId = esxResId;
        this.isNewHost = isNewHost;
        this.observer.getAddedESXHost();
    }

    public Map getESXHost() {
        // Builds a fresh map on each call from the current fields; `esxResId` is boxed to an
        // Integer.
        Map esxDetMap = new HashMap();
        esxDetMap.put("esxHostName", this.esxHostName);
        esxDetMap.put("esxResId", this.esxResId);
        esxDetMap.put("isNewHost", this.isNewHost);
        return esxDetMap;
    }

    public void setEsxHostCount(int esxHostCount) {
        this.esxHostCount = esxHostCount;
        this.observer.getEsxHostCount();
    }

    public int getEsxHostCount() {
        return esxHostCount;
    }

    public void setReqReceivedForEsx(int reqReceivedForEsx) {
        this.reqReceivedForEsx = reqReceivedForEsx;
        this.observer.getReqReceivedForEsx();
    }

    public int getReqReceivedForEsx() {
        return reqReceivedForEsx;
    }

    public void setVMCount(int vmCount) {
        this.vmCount = vmCount;
        this.observer.getVMCount();
    }

    public int getVMCount() {
        return vmCount;
    }

    public void discoverVMs(Map<String, String> vmDiscoveryArgs) {
        AMLog.logDiscoveryInfo("Calling discoverVMs inside ADDMVMDisocvery");
        // A null or empty map leaves every field at its previous value: empty strings and HAI
        // creation on for a fresh instance.
        if (vmDiscoveryArgs != null && vmDiscoveryArgs.size() > 0) {
            this.displayName = vmDiscoveryArgs.get("displayName");
            this.esx_host_address = vmDiscoveryArgs.get("esx_host_address");
            this.port = vmDiscoveryArgs.get("port");
            this.userName = vmDiscoveryArgs.get("userName");
            try {
                // If decoding throws, `password` keeps its previous value, initially the empty
                // string.
                this.password = Coding.convertFromBase(vmDiscoveryArgs.get("password"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // `parseBoolean` yields true only for "true" in any letter case; a missing or other
            // value gives false.
            this.createVCenterHAIEnabled = Boolean.parseBoolean(vmDiscoveryArgs.get("createVCenterHAIEnabled"));
        }

        AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
        // vchaid takes the existing HAID when a HAI with this name already exists. It stays -1
        // when authentication does not report "passed", or when creating the HAI throws.
        int vchaid = -1;
        // With HAI creation off, `vchaid` stays -1 and inventory elements other than hosts are
        // ignored later.
        if (this.createVCenterHAIEnabled) {
            // Check if a HAI exists in the same name
            String existingHAID = this.discUtil.isExistHAI(this.displayName, this.esx_host_address);
            if (existingHAID != null) {
                AMLog.debug("HAIDManagerAction : configureVCenterDiscovery : A HAI exist in the same name and its HAID=" + existingHAID);
                vchaid = Integer.parseInt(existingHAID);
            } else {
                Properties params = new Properties();
                params.put("HostName", esx_host_address);
                params.put("Port", String.valueOf(port));
                params.put("UserName", userName);
                params.put("Password", password);
                Properties authCheckRes = DiscoveryUtil.checkVCAuthentication(params);
                // A HAI is created only when the check reports exactly "passed"; any other outcome
                // leaves `vchaid` at -1.
                if (authCheckRes.get("authentication") !=null && "passed".equals(authCheckRes.get("authentication"))) {
                    try {
                        vchaid = this.discUtil.createVCenterHAI(displayName, description, true);
                        AMLog.logDiscoveryInfo(displayName+":: Vcenter HAID ====>>>>>"+vchaid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        List inventoryList = this.discUtil.getESXHosts(this.esx_host_address, this.port, this.userName, this.password);
        AMLog.logDiscoveryInfo(this.displayName+":: Inventory List==>>" + inventoryList);
        // Counts HostSystem elements before any are processed, so the observer learns the total up
        // front; an inventory with two HostSystems and one Datacenter gives 2.
        for (int i = 0; i < inventoryList.size(); i++) {
            Hashtable inventoryElement = (Hashtable)inventoryList.get(i);
            this.esxHostCount = ((String)inventoryElement.get("TYPE")).equals("HostSystem") ? this.esxHostCount + 1 : this.esxHostCount;
        }
        setEsxHostCount(this.esxHostCount);
        AMLog.logDiscoveryInfo(this.displayName+":: Total number of ESX Hosts ====>>"+this.esxHostCount);
        // Threaded through each call to `handleParentElementTypes`, which returns the table used
        // for the next element.
        Hashtable parentIDs = new Hashtable();
        for (int i = 0; i < inventoryList.size(); i++) {
            Hashtable inventoryElement = (Hashtable)inventoryList.get(i);
            String elementType = (String)inventoryElement.get("TYPE");
            // Container elements are handled only when a HAI exists to hang them under; hosts fall
            // through to the next branch in either mode.
            if ((this.createVCenterHAIEnabled) && (!elementType.equals("HostSystem"))) {
                parentIDs = this.discUtil.handleParentElementTypes(vchaid,this.displayName,parentIDs,inventoryElement,true);
            } else if (elementType.equals("HostSystem")) {
                int parentID = -1;
		// This local shadows the field of the same name; the field is updated only through
		// `setESXHost`.
		int esxResId = 0;
                String elementName = (String)inventoryElement.get("NAME");
                String elementParent = (String)inventoryElement.get("PARENT");
                String elementParentType = (String)inventoryElement.get("PARENTTYPE");
                String uuid = (String)inventoryElement.get("UUID");
                String resourceName = elementName;
                String tempHostID = VMMonitorDBUtil.isESXpresent(uuid, elementName);
                // A host is attached to the vCenter HAI by default, or to the id stored in
                // `uuidVsChild` under its parent's key when one is present.
                if (this.createVCenterHAIEnabled) {
                    parentID = vchaid;
                    Hashtable uuidVsChild = this.discUtil.getUuidVsChild();
                    if (uuidVsChild.get(elementParent) != null) {
                        parentID = ((Integer)uuidVsChild.get(elementParent)).intValue();
                    }
                }
                String esxHostType = "VMWare ESX/ESXi";
                String isNewEsxHost = "false";
                // "0" from the lookup means the host is not registered yet and is added; if adding
                // throws, `esxResId` stays 0 and the host is skipped at the positive-id check
                // below.
                if ("0".equals(tempHostID)) {
                    try {
                        esxResId = this.discUtil.addESXHost(elementName, esxHostType, true);
                        isNewEsxHost = "true";
                        setESXHost(elementName, esxResId, isNewEsxHost);
                        AMLog.logDiscoveryInfo(this.displayName+":: ###VMDiscovery ESXHOST " + elementName + " is added in resourceid ::" + esxResId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
		else {
		    // Known host: reuse its resource id and report it to the observer as not new.
		    esxResId = Integer.parseInt(tempHostID);
		    setESXHost(elementName, esxResId, isNewEsxHost);
		}
                int baseid = 0;
                String delimiter = null,amcreated = null,dctype = null,dcclass = null,basetype = null;
                Map baseTypeDetails = this.discUtil.getBaseTypeDetailsForESXHost(esxHostType);
                // With no base-type details, `baseid` stays 0 and the other values stay null, and
                // they are passed on in that state to the argument and scheduling calls.
                if (!baseTypeDetails.isEmpty()) {
                    baseid = ((Integer)baseTypeDetails.get("baseId")).intValue();
                    amcreated = (String)baseTypeDetails.get("amCreated");
                    dctype = (String)baseTypeDetails.get("dcType");
                    dcclass = (String)baseTypeDetails.get("dcClass");
                    basetype = (String)baseTypeDetails.get("baseType");
                    delimiter = (String)baseTypeDetails.get("delimiter");
                }
                
                // Only hosts with a positive resource id get VM discovery and scheduling.
                if (esxResId > 0) {
                
                	// Argument rows, dependent attributes and group membership are written only
                	// for hosts added in this run.
                	if (Boolean.parseBoolean(isNewEsxHost)) {

                    	this.discUtil.insertHostDetailsInAMScriptArgsTable(esxResId,elementName,this.poll_interval * 60);
                    	adder.addInterDependentAttributes(esxResId);
                    	DiscoveryUtil.insertArgumentsforResource(this.esx_host_address,String.valueOf(this.port),this.userName,this.password,esxResId,baseid, 0);
                    	this.discUtil.addDependentAttributesForESXType(esxHostType,esxResId);
                    
                    	try {
                        	// The host is linked under the parent group only when a HAI is in use;
                        	// a failure here is printed and does not stop VM discovery.
                        	if (this.createVCenterHAIEnabled) {
                            	String[] resources = {String.valueOf(esxResId)};
                            	Vector forUpdate = new Vector();
                            	discUtil.updateManagedApplicationResources(String.valueOf(parentID),"xyz",resources,null,forUpdate);
                        	}
                    	} catch (Exception e) {
                        	e.printStackTrace();
                    	}
                	}
                
                	// The connection is made once and reused for later hosts; if every attempt
                	// throws, it stays null and the next host retries, also refreshing `isESXAPI`
                	// and the entity properties.
                	if(vimService==null){
                    	try {
                        	vimService = this.discUtil.getVimService(this.esx_host_address,this.port,this.userName,this.password,true);
                    	}catch(InvalidLogin ee){
                        	ee.printStackTrace();
                    	}catch(RemoteException ee){
                        	ee.printStackTrace();
                    	}catch(MalformedURLException ee){
                        	ee.printStackTrace();
                    	}catch(Exception ee){
                        	AMLog.debug("Exception ==========> "+ee.toString());
                        	ee.printStackTrace();
                    	}
                    	isESXAPI = VMWareAPIUtil.isESXAPI(esx_host_address);
                    	vmwareEntityProps = VMMonitorDBUtil.getEnityPropsForDiscovery();
                	}
                
                	ObjectContent[] oc = null;
                	try {
                        // Any failure leaves `oc` null, so VM discovery is skipped for this host
                        // while data collection is still scheduled below.
                        oc = this.discUtil.getObjectContentFromVIWebService(vimService,esx_host_address,resourceName,vmwareEntityProps,isESXAPI);
                    } catch (InvalidLogin ee) {
                        ee.printStackTrace();
                    } catch (RemoteException ee) {
                        ee.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(oc != null){
                        int size = oc.length;
                        int numOfVM = 0;
                        for(int j=0; j<size; j++){
                            Map objectProps = new HashMap();
                            oc[j].getObj().getType();
                            objectProps = this.discUtil.getObjectProps(oc[j]);
                            // Only objects that carry the `hostsystem.vm` property hold VMs to
                            // discover.
                            if(objectProps.get("hostsystem.vm") != null){
                                ManagedEntity[] vmMOS = this.discUtil.getVMMOs(objectProps,this.esx_host_address);
                                String monType = "VMWare ESX/ESXi";
                                AMLog.logDiscoveryInfo(this.displayName+":: Getting VMs for ESXHost==>"+resourceName);
                                // Local map shadowing the field; the `vmDetMap` field is not
                                // changed here.
                                Map vmDetMap = this.discUtil.getVMDetails(vmMOS);
                                numOfVM = ((Integer)vmDetMap.get("vmCount")).intValue();
                                if(numOfVM > 0){
                                 	// The observer is told this host's VM count, not a running
                                 	// total, and only when it is above zero.
                                 	setVMCount(numOfVM);
                                 	String outputCommand = (String)vmDetMap.get("outputCommand");
                                 	// Removed so the map passed on in `discProps` holds only VM
                                 	// details; the command output is then split into
                                 	// newline-separated lines.
                                 	vmDetMap.remove("outputCommand");
                                 	StringTokenizer newliner = new StringTokenizer(outputCommand,"\n");
                                 	String line = null;
                                 	Properties discProps = new Properties();
                                 	discProps.setProperty("isADDMDiscovery","true");
                                 	// Passes this instance and the host's id as the parent along
                                 	// with the VM details, for use when each child resource is
                                 	// added.
                                 	discProps.put("vmDiscInstance",this);
                                 	discProps.setProperty("esxHostName",resourceName);
                                 	discProps.put("vmDetailsMap",vmDetMap);
                                 	discProps.put("parentid",esxResId);
                                 	// Empty output adds no VMs; otherwise the first line is read
                                 	// here and the tokenizer, positioned after it, is passed on
                                 	// with it.
                                 	if (newliner.hasMoreTokens()) {
	                            		line = newliner.nextToken();
                            	    	HashMap mondescmap = new HashMap();
                                		mondescmap.put("parentbaseid",baseid);
                                		mondescmap.put("parenttype",monType);
                                		mondescmap.put("parentid",esxResId);
                                		AMLog.logDiscoveryInfo(this.displayName+":: ESXHOSTName===>"+resourceName+" EsxResId===>"+esxResId+" discProps====>>>"+discProps.toString());
                                		parseAndAddChildResource(newliner,line,mondescmap,discProps);
									}
                                }        
                            }
                        }
                    }
            
                	AMLog.logDiscoveryInfo(this.displayName+":: VMDiscovery Completed for ESX Host :"+resourceName);
                	// Reads the field set by `setESXHost`, which for any host reaching here holds
                	// that host's new-host flag.
                	if(Boolean.parseBoolean(isNewHost)){
                    	this.discUtil.deleteEsxDoNotDiscoverVMS(esxResId, baseid);
                    	DiscoveryUtil.insertArgumentsforResource(esx_host_address,String.valueOf(port),userName,password,esxResId,baseid, 2);
                	}
                
                	// String map of the host's identity and base type; values may be null when the
                	// base-type details were empty.
                	Map<String, String> esxHostDetails = new HashMap<String, String>();
                	esxHostDetails.put("resourceid",String.valueOf(esxResId));
                	esxHostDetails.put("esxHostName",resourceName);
                	esxHostDetails.put("esxHostType",esxHostType);
                	esxHostDetails.put("baseType",basetype);
                	esxHostDetails.put("baseId",String.valueOf(baseid));
                	esxHostDetails.put("amcreated",amcreated);
                	esxHostDetails.put("dcClass",dcclass);
                	esxHostDetails.put("dcType",dctype);
                	this.discUtil.scheduleDCForESXHost(esxHostDetails,true);
                	AMLog.logDiscoveryInfo("DataCollection Scheduled for ESX Host :"+resourceName);
            	}
            }
        }

        // Stores the vCenter connection arguments, with the poll interval in minutes as "10", and
        // schedules vCenter data collection only after every host has been processed.
        if (this.createVCenterHAIEnabled) {
            Properties params = new Properties();
            params.setProperty("vchaid", String.valueOf(vchaid));
            params.setProperty("vHost", this.esx_host_address);
            params.setProperty("vPort", String.valueOf(this.port));
            params.setProperty("userName", this.userName);
            params.setProperty("password", this.password);
            params.setProperty("poll_interval", String.valueOf(this.poll_interval));
            params.setProperty("isHostDCviaVC", String.valueOf(true));
            params.setProperty("discoverAndMonitorVM", "2");
            this.discUtil.insertingVCenterArgs(params);
            this.discUtil.scheduleDCForVCenterHAI(vchaid,this.displayName);
        }
    }
}
