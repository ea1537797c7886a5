/*
 * Observer that mirrors monitor-group events, received as a Hashtable, to two remote HTTP
 * services. Interface-group add, modify, rename and delete requests go to the NFA servlet.
 * Business-view add, update and delete requests, plus alert pick, unpick and clear, go to OPM
 * servlets. Handlers build a PostMethod in the shared method field and send it through
 * postToService, which parses a 200 response body as Properties. The process*ResponseProps methods
 * then store or remove the returned group ids and view names through BSIntegUtil under "Traffic"
 * or "Networks". Because method is an instance field reused by every handler, overlapping update
 * calls on one instance share it.
 */
package com.adventnet.itms;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.BSIntegUtil;
import com.adventnet.appmanager.util.ConcurrentHttpClient;
import com.adventnet.appmanager.util.ExtConnectorUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.OEMUtil;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

public class InterfaceGroupHandler implements Observer {

    /**
     * Servlet path appended to the NFA base URL for every interface-group post.
     */
    private static String infGrpActionUrl = "/netflow/servlet/APMIntegInterfaceGroupHandler";

    HttpClient httpClient;

    /**
     * Built once in the constructor and reused by getInterfaces. Its single placeholder is the
     * parent monitor-group id.
     */
    String infListQuery;
    PostMethod method = null;

    public InterfaceGroupHandler() {
        AMLog.debug("InterfaceGroupHandler: being initiated ...");
        try {
            // The joins return the display name, router IP and ifIndex of each external interface
            // whose managed object is a child of the given parent group.
            StringBuffer query = new StringBuffer("select ");
            
            query.append(" ExternalDeviceDetails.DISPLAYNAME, ExternalDeviceInterfaceDetails.ROUTERIPADDRESS, ExternalDeviceInterfaceDetails.IFINDEX ");
            query.append(" from ExternalDeviceInterfaceDetails ");
            query.append(" inner join AM_ManagedObject on AM_ManagedObject.RESOURCENAME=ExternalDeviceInterfaceDetails.NAME ");
            query.append(" inner join ExternalDeviceDetails on ExternalDeviceDetails.NAME=ExternalDeviceInterfaceDetails.ROUTERNAME ");
            query.append(" inner join AM_PARENTCHILDMAPPER ON AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID ");
            query.append(" where AM_PARENTCHILDMAPPER.PARENTID=").append("?");
            
            AMLog.debug("InterfaceGroupHandler: Interface Query - "+query.toString());

            this.infListQuery = query.toString();
            this.httpClient = ConcurrentHttpClient.getHttpClient();

            AMLog.debug("InterfaceGroupHandler: initialized!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        AMLog.debug("InterfaceGroupHandler: Update called "+arg);
        try {
            Hashtable evtProperties = (Hashtable) arg;
            String eventType = (String) evtProperties.get("EventType");
            // Handlers append their servlet path to this buffer in place. Building fresh buffers
            // on every event keeps a path from being appended twice across events.
            StringBuffer opmUrl = new StringBuffer(ExtProdUtil.getServiceUrl("OpManager"));
            AMLog.debug("opmUrl - "+opmUrl);
            StringBuffer nfaUrl = new StringBuffer(ExtProdUtil.getServiceUrl("NetflowAnalyzer"));
            nfaUrl.append(infGrpActionUrl);
            AMLog.debug("nfaUrl - "+nfaUrl);
            // DELETED and UPDATED events drive the NFA and OPM group sync. Any other type falls
            // through to the alert check below.
            if ((eventType != null && eventType.equalsIgnoreCase("DELETED")) || eventType.equalsIgnoreCase("UPDATED")) {

                //To handle NFA interfacegroup addition,deletion and modification
                if (OEMUtil.isRemove("enable.apmBS.integ.nfaIFGroup")) {
                	handleNFANotifications(evtProperties, nfaUrl, eventType);
                }
                if(ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.enable.mg.integ.opmBV")) {
                    String isCustSite = (String)evtProperties.get("CUSTSITE");
                    // Only the literal value "true" marks a customer site, and such events skip
                    // the OPM business-view sync.
                    if(!"true".equals(isCustSite)) {
                    	handleOPMNotifications(evtProperties, opmUrl, eventType);
                    }
                }
            }
            // These three alert types are forwarded to OPM no matter whether group sync ran.
            if(eventType.equals("ALERT_PICKED") || eventType.equals("ALERT_UNPICKED") || eventType.equals("ALERT_CLEARED")) {
            	handleAlertEventsOnOPM(evtProperties, opmUrl, eventType);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private List getInterfaces(String mgId) throws Exception {
        List infList = new ArrayList();
        ResultSet rs = null;
        PreparedStatement infPrepStmt = null;
        try {
            infPrepStmt = AMConnectionPool.getPreparedStatement(infListQuery);
            infPrepStmt.setInt(1, Integer.parseInt(mgId));
            rs = infPrepStmt.executeQuery();
            while (rs.next()) {
                infList.add(rs.getString(1) + "," + rs.getString(2) + "," + rs.getString(3));
            }
            AMLog.debug("InterfaceGroupHandler: the interface list for a MG of Id " + mgId + " is " + infList);
        } finally {
            AMConnectionPool.closeStatement(rs);
            if(infPrepStmt != null) {
            	infPrepStmt.close();
            }
        }
        return infList;
    }
    
    /**
     * Any event type other than DELETED is treated as an add or modify.
     */
    public void handleNFANotifications(Hashtable evtProperties, StringBuffer url, String eventType) {
    	@SuppressWarnings("unused") Properties resultProps = new Properties(); 
    	
    	if (eventType.equalsIgnoreCase("DELETED")) {
    		handleIFGroupDeletion(evtProperties,url);
    	} else {
    		handleIFGroupAdditionAndModification(evtProperties,url);
    	}
    }
    
    /**
     * Ids whose stored business-view name is blank are skipped. mgIdList and mgNameList grow
     * together, so index i in each refers to the same group. A failure for one group is caught
     * inside the loop, so the remaining groups are still posted. An empty or missing MGIDs array
     * returns without posting anything.
     */
    public void handleIFGroupDeletion(Hashtable evtProperties, StringBuffer url) {
    	try {
    		String [] apmMgIdsArr = (String[])evtProperties.get("MGIDs");
	        String [] mgNameArr = null;
    		String bvName;
    		String ifGrpId;
	        if(apmMgIdsArr == null)
	        	return;
    		List<String> mgNameList = new ArrayList<String>();
    		List<String> mgIdList = new ArrayList<String>();
    		for(int i=0; i< apmMgIdsArr.length;i++) {
    			bvName = BSIntegUtil.getBVName(apmMgIdsArr[i]);
    			if(!bvName.trim().equals("")) {
    	            mgNameList.add(bvName);
    	            mgIdList.add(apmMgIdsArr[i]);
    			}
    		}
    		if(mgNameList.isEmpty()) {
    			return;
    		}
    		mgNameArr = mgNameList.toArray(new String[mgNameList.size()]);
    		
    		for(int i=0;i<mgNameArr.length;i++) {
                NameValuePair[] postDataAdd = new NameValuePair[3];
                postDataAdd[0] = new NameValuePair("task", "delete");
                // The group id is looked up from the filtered id list at the same index as the
                // name.
                ifGrpId = BSIntegUtil.getIFGroupId(mgIdList.get(i));
                postDataAdd[1] = new NameValuePair("grpId", ifGrpId);
                postDataAdd[2] = new NameValuePair("grpName", mgNameArr[i]);
                method = new PostMethod(url.toString());
                method.setRequestBody(postDataAdd);
                try {
                	Properties resultProps = postToService(method);
					if (resultProps != null && !resultProps.isEmpty()) {
						AMLog.debug("NFA resultprops for delete IFGroup - " + resultProps);
						processNFAResponseProps(resultProps, mgIdList.get(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Released on every iteration because the next iteration replaces method.
					method.releaseConnection();
				}
    		}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
    
    /**
     * Used to add and update the IFGroup in NetFlow
     * @param evtProperties
     * @param url
     */
    public void  handleIFGroupAdditionAndModification(Hashtable evtProperties, StringBuffer url) {
        // The task starts as "add" and becomes "modify" once an IF group id is already stored for
        // mgId. An action of "Rename" overrides both. oldIntegNamePattern is read only when no id
        // is stored.
        String mgName = (String) evtProperties.get("MGNAME");
        String mgId = (String) evtProperties.get("MGID");
        String routerIp = (String) evtProperties.get("ROUTERIP");
        String isCustSite = (String)evtProperties.get("CUSTSITE");
        List interfaceList = null;
        String bvName = mgName;
        String ifGrpId = "";
        String task = "add";
        String oldIntegNamePattern = null;
        if (mgId != null) {
            try {
                interfaceList = getInterfaces(mgId);
                String ifGrpIdFromBSIntegInfo = BSIntegUtil.getIFGroupId(mgId);
                if (ifGrpIdFromBSIntegInfo != null && !ifGrpIdFromBSIntegInfo.equals("")) {
                    ifGrpId = ifGrpIdFromBSIntegInfo;
                    task = "modify";
                }else {
                	//If IFDetails available, then it will be attempted to retrieve IfGroup.
                	oldIntegNamePattern =(String)evtProperties.get("oldIntegNamePattern");
                }
                if(evtProperties.get("action")!=null && ((String)evtProperties.get("action")).equalsIgnoreCase("Rename")) {
                	task = "Rename";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        try {
        	int minNoOfArgs = 3;
        	if(oldIntegNamePattern!=null && !oldIntegNamePattern.equals("")) {
        		minNoOfArgs = 4;
        	}
            // Slots are the fixed parameters, plus one per interface, plus routerIp and
            // isCustSite. For example, 2 interfaces and no pattern give 3+2+2=7 slots: 0-2 hold
            // task, name and id, 3-4 hold interfaces, 5 holds routerIp and 6 holds isCustSite.
            NameValuePair[] postDataAdd = new NameValuePair[minNoOfArgs + interfaceList.size() + 2];
            postDataAdd[0] = new NameValuePair("task", task);
            postDataAdd[1] = new NameValuePair("grpName", bvName);
            postDataAdd[2] = new NameValuePair("grpId", ifGrpId);
            if(minNoOfArgs==4) {
            	postDataAdd[3] = new NameValuePair("oldIntegNamePattern", oldIntegNamePattern); 	
            }
            int count1 = 0;
            for (int i = 0; i < interfaceList.size(); i++) {
                count1++;
                postDataAdd[i + minNoOfArgs] = new NameValuePair("interface", (String)interfaceList.get(i));
            }
            // count1 now points at the first free slot after the interfaces, where routerIp and
            // isCustSite go.
            count1 = count1 + minNoOfArgs;
            postDataAdd[count1++] = new NameValuePair("routerIp", routerIp);
            postDataAdd[count1++] = new NameValuePair("isCustSite", isCustSite);
            
            method = new PostMethod(url.toString());
            method.setRequestBody(postDataAdd);
            try {
            	// A response is processed only when it is non-null and has at least one property.
            	Properties resultProps = postToService(method);
				if (resultProps != null && !resultProps.isEmpty()) {
					AMLog.debug("NFA resultprops for add/modify IFGroup - " + resultProps);
					processNFAResponseProps(resultProps, mgId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				method.releaseConnection();
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Nothing changes unless Result is SUCCESS. Each Action value updates the stored integration
     * rows of type "Traffic" in its own way.
     */
    public void processNFAResponseProps(Properties resultProps, String mgId) {
    	String result = resultProps.getProperty("Result");
    	String action = resultProps.getProperty("Action");
    	String ifGroupName = resultProps.getProperty("IFGroupName");
    	String ifGroupId = resultProps.getProperty("IFGroupID");
    	if (result != null && result.equalsIgnoreCase("SUCCESS")) {
    		if(action!=null && action.equalsIgnoreCase("IFGROUP_DELETED")) {
    			// IFGroupID is a comma list. Each id is mapped to its row through getBSId with
    			// "IG_ID", and that row is deleted.
    			String[] ifGrpIdsArr = ifGroupId.split(",");
    			if(ifGrpIdsArr.length>0) {
    				for(int i=0;i<ifGrpIdsArr.length;i++) {
    					BSIntegUtil.deleteBSIntegInfo(BSIntegUtil.getBSId("IG_ID",ifGrpIdsArr[i]),"Traffic"); 
    				}
    			}
    		}
    		if (action != null && action.equalsIgnoreCase("IFGROUP_ADDED") && ifGroupName != null && !ifGroupName.equals("")) {
    			// An existing row keeps its stored BV name and only takes the new group id.
    			// Otherwise a new row is inserted with the group name NFA returned.
    			if (BSIntegUtil.isBVExists(mgId)) {
    				BSIntegUtil.updateBSIntegInfo(mgId, BSIntegUtil.getBVName(mgId), ifGroupId,"Traffic");
    			} else {
    				BSIntegUtil.insertBSIntegInfo(mgId, ifGroupName, ifGroupId,"Traffic");
    			}
    		}
    		if (action != null && action.equalsIgnoreCase("IFGROUP_UPDATED") && ifGroupId!=null) {
    			BSIntegUtil.updateBSIntegInfo(mgId, BSIntegUtil.getBVName(mgId), ifGroupId,"Traffic");
    		}
    		if(action!=null && action.equalsIgnoreCase("IFGROUP_RENAMED")) {
				String oldIdsVsnewIds = resultProps.getProperty("oldIdsVsnewIds");
				if(oldIdsVsnewIds!=null && !oldIdsVsnewIds.equals("")) {
    				// The value is a comma list of old_new pairs. For example, "12_34,15_40" finds
    				// the row whose IG_ID is 12 and sets its group id to 34, then does the same
    				// for 15 and 40.
    				String[] oldIdAndnewIdArr = oldIdsVsnewIds.split(",");
    				for(int i=0;i<oldIdAndnewIdArr.length;i++) {
    					String[] oldIdAndNewId = oldIdAndnewIdArr[i].split("_");
    					String bsId = BSIntegUtil.getBSId("IG_ID",oldIdAndNewId[0]);
    					// The row id found by the lookup is passed where the other branches pass
    					// mgId.
    					BSIntegUtil.updateBSIntegInfo(bsId, BSIntegUtil.getBVName(bsId), oldIdAndNewId[1], "Traffic");
    				}
    			}
    		}
    	} 
    }
    
    /**
     * DELETED goes to view deletion and every other type goes to add/update. Exceptions are
     * printed rather than passed on.
     */
    public void handleOPMNotifications(Hashtable evtProperties, StringBuffer url, String eventType) {
    	try {
    		if (eventType.equalsIgnoreCase("DELETED")) {
    			handleBVDeletion(evtProperties, url); 
    		} else {
    			handleBVAdditionAndUpdation(evtProperties, url);
    		}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * The filtering follows handleIFGroupDeletion: ids with a blank stored view name are dropped,
     * and the id and name lists stay index-aligned.
     */
    public void handleBVDeletion(Hashtable evtProperties, StringBuffer opmUrl) {
    	try {
    		String [] apmMgIdsArr = (String []) evtProperties.get("MGIDs");
	        String [] mgNameArr = null;
    		String bvName;
	        if(apmMgIdsArr == null)
	        	return;
    		List<String> mgNameList = new ArrayList<String>();
    		List<String> mgIdList = new ArrayList<String>();
    		for(int i=0; i< apmMgIdsArr.length;i++) {
    			bvName = BSIntegUtil.getBVName(apmMgIdsArr[i]);
    			if(!bvName.trim().equals("")) {
    	            mgNameList.add(bvName);
    	            mgIdList.add(apmMgIdsArr[i]);
    			}
    		}
    		if(mgNameList.isEmpty()) {
    			return;
    		}
    		mgNameArr = mgNameList.toArray(new String[mgNameList.size()]);
    		
    		// The servlet path is appended to the caller's buffer once, before the loop, so every
    		// post in the loop uses the same URL.
    		opmUrl.append("/servlet/APMBVHandler");
    		AMLog.debug("opm delete bv url - "+opmUrl);
    		String action = (String)evtProperties.get("action");
    		String userName = (String)evtProperties.get("userName");
			String mgName;
    		for(int j=0;j<mgNameArr.length;j++) {
    			method = new PostMethod(opmUrl.toString());
    			mgName = mgNameArr[j];
    			AMLog.debug(" opmBV to be deleted : " + mgName);
				if (mgName != null && !mgName.equals("")) {
					method.addParameter("OPM_BVNAME", mgName);
				}
				if (userName != null && !userName.equals("")) {
					method.addParameter("userName", userName);
				}
				// OPERATION_TYPE is sent only when the event carries a non-empty action, and its
				// value is always "Delete" whatever that action is.
				if(action!=null && !action.equals("")) {
					method.addParameter("OPERATION_TYPE", "Delete");   				
				}
				try {
					Properties resultProps = postToService(method);
					// Unlike the NFA path, an empty Properties result is still handed to
					// processOPMResponseProps.
					if (resultProps != null) {
						processOPMResponseProps(resultProps, mgIdList.get(j));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					method.releaseConnection();
				}
    		} 
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	} finally {
    		// This releases the last request created in the loop once more, and also covers an
    		// exception thrown before the loop's own release.
    		if(method!=null) {
    			method.releaseConnection();
    		}
    	}
    }
    
    public void handleBVAdditionAndUpdation(Hashtable evtProperties, StringBuffer opmUrl) {
    	try {
    		String mgName = (String)evtProperties.get("MGNAME");
    		String dispName = (String)evtProperties.get("DISPLAYNAME");
    		String mgId = (String)evtProperties.get("MGID");
        	String userName = (String)evtProperties.get("userName");
        	System.out.println("handleBVAdditionAndUpdation : userName - "+userName);
        	String owners = (String)evtProperties.get("owners");
        	String deviceNames = (String)evtProperties.get("DEVICES_LIST");
        	String interfaceNames = (String)evtProperties.get("INTERFACES_LIST");
        	String operationType = (String)evtProperties.get("action");
        	String isSCAdd = (String)evtProperties.get("ADD_SC_ALONE");
        	String deleteSC = (String)evtProperties.get("DELETE_SC");
        	boolean isSubGroup = false;
        	if(evtProperties.containsKey("IS_SUBGROUP")){
        		isSubGroup = ((Boolean)evtProperties.get("IS_SUBGROUP")).booleanValue();
        	}
    		String opmBVName = mgName;
    		// A business-view name already stored for the group takes precedence over MGNAME from
    		// the event.
    		if (mgId != null) {
    			try {
    				String bvNameFromBsIntegInfo = BSIntegUtil.getBVName(mgId);
    				if (bvNameFromBsIntegInfo != null && !bvNameFromBsIntegInfo.equals("")) {
    					opmBVName = bvNameFromBsIntegInfo;
    				}
    			} catch (Exception ex) {
    				ex.printStackTrace();
    			}
    		}
    		
    		opmUrl.append("/servlet/APMBVHandler");
			AMLog.debug("opm addORmodify bv url:" + opmUrl);
			method = new PostMethod(opmUrl.toString());
			if (userName != null && !userName.equals("")) {
				method.addParameter("userName", userName);
			}
			// "-1" is treated like an empty name, so OPM_BVNAME is then left out.
			if (opmBVName != null && !opmBVName.equals("") && !opmBVName.equals("-1")) {
				method.addParameter("OPM_BVNAME", opmBVName);
			}		
			if (dispName != null && !dispName.equals("")) {
				method.addParameter("DISPLAYNAME", dispName);
			}
			if (owners != null && !owners.equals("")) {
				method.addParameter("BV_OWNERS", owners);
			}
			if (deviceNames != null && !deviceNames.equals("")) {
				method.addParameter("DEVICES_LIST", deviceNames);
			}
			if (interfaceNames != null && !interfaceNames.equals("")) {
				method.addParameter("INTERFACES_LIST", interfaceNames);
			}
			// ADD_SC_ALONE wins over DELETE_SC. Either one replaces the action value as the
			// operation type.
			if (isSCAdd != null && !isSCAdd.equals("")) {
				method.addParameter("ADD_SC_ALONE", isSCAdd);
				operationType = "ADD_SC_ALONE";
			} else if (deleteSC != null && !deleteSC.equals("")) {
				method.addParameter("DELETE_SC", deleteSC);
			        String parentMG = (String)evtProperties.get("PARENTMG");
				method.addParameter("PARENTMG", parentMG);
				operationType = "DELETE_SC";
			}
			// PATH is sent only for subgroups, and only when a non-empty path is stored for mgId.
			if(isSubGroup && mgId != null){
				String path = BSIntegUtil.getPathOfSubGroup(mgId);
				if(path != null && !path.equals("")){
					method.addParameter("PATH", path);
				}
			}
			// When no operation type is known, no OPERATION_TYPE parameter is added.
			if (operationType != null && !operationType.equals("")) {
				method = setOperationType(isSubGroup, operationType, method);
			}
    		Properties resultProps = postToService(method);
    		if (resultProps != null ) {
    			// ViewName is overwritten with the name that was sent, so processOPMResponseProps
    			// records that name.
    			if(opmBVName != null && !opmBVName.equals("") && !opmBVName.equals("-1")){
    				resultProps.setProperty("ViewName", opmBVName);
    			}
    			processOPMResponseProps(resultProps, mgId);
    		}
    	} catch(Exception e) {
    		e.printStackTrace();
    	} finally {
    		if(method!=null) {
    			method.releaseConnection();
    		}
    	}
    }


    /**
     * The three recognised actions are sent unchanged, and any other action becomes "AddOrModify".
     * The same method object is returned.
     */
    public PostMethod setOperationType(boolean isSubGroup, String action, PostMethod method) {

        try{
            if(action.equals("ADD_SC_ALONE")) {
                    method.addParameter("OPERATION_TYPE", "ADD_SC_ALONE");
                }
		else if(action.equals("DELETE_SC")) {
                    method.addParameter("OPERATION_TYPE", "DELETE_SC");
                }
                else if(action.equals("allDevicesRemoved")){
                        method.addParameter("OPERATION_TYPE", "allDevicesRemoved");
                        }
				else {
					method.addParameter("OPERATION_TYPE", "AddOrModify");
				}
        AMLog.debug("OPERATION_TYPE - "+action);
        }
        catch(Exception ex) {
                ex.printStackTrace();
        }
        return method;
    }


    /**
     * Sends the request on the shared client with the method's own host configuration. The result
     * is Properties parsed from the body only on HTTP 200, and null for any other status or any
     * exception. Callers release the connection in their finally blocks.
     */
    public Properties postToService(PostMethod method) {
    	AMLog.debug("postToService called... ");
        Properties resultProps = null;
        InputStream ic = null;
        try{

            HostConfiguration hostConfig = method.getHostConfiguration();

            int respCode = -1;
            try{
                respCode = ConcurrentHttpClient.getHttpClient().executeMethod(hostConfig, method);
                AMLog.debug("[postToService] - respCode ::: "+respCode);
                if(respCode == 200){
                    ic = ((HttpMethodBase)method).getResponseBodyAsStream();
                    resultProps = new Properties();
                    // The response body must be in Properties key=value format.
                    resultProps.load(ic);
                    AMLog.debug("[postToService] - resultProps ::: --->"+resultProps);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return resultProps;
    }

    /**
     * Nothing changes unless Result is SUCCESS and Action is neither SC_ADDED nor DELETE_SC.
     */
    public void processOPMResponseProps(Properties resultProps,String mgId) {
    	String result = resultProps.getProperty("Result");
    	String action = resultProps.getProperty("Action");
    	String viewNamesStr = resultProps.getProperty("ViewName");
    	if (result != null && result.equalsIgnoreCase("SUCCESS") && !"SC_ADDED".equalsIgnoreCase(action) && !"DELETE_SC".equalsIgnoreCase(action)){
    		if(action!=null && action.equalsIgnoreCase("BV_DELETED")) {
    			// ViewName is a comma list, and the "Networks" row found through "BV_NAME" is
    			// deleted for each view name.
    			String[] viewNames = viewNamesStr.split(",");
    			if(viewNames.length>0) {
    				for(int i=0;i<viewNames.length;i++) {
    					BSIntegUtil.deleteBSIntegInfo(BSIntegUtil.getBSId("BV_NAME",viewNames[i]), "Networks");
    				}
    			}
    		}
    		if ((action != null && (action.equalsIgnoreCase("BV_ADDED") || action.equalsIgnoreCase("BV_UPDATED"))) && viewNamesStr != null && !viewNamesStr.equals("")) {		
    			// The whole ViewName string is passed with mgId to build the stored hierarchy.
    			BSIntegUtil.insertBSIntegInfoHierarchy(viewNamesStr,mgId);
    		}
        }
    }
    
    /**
     * Posts entity, the event type as action, source and userName to the alert servlet, leaving
     * out any that are null or empty. The response is not examined.
     */
    public void handleAlertEventsOnOPM(Hashtable evtProperties, StringBuffer opmUrl, String eventType) {
    	try {
    		String entity = (String)evtProperties.get("Entity");
    		String source = (String)evtProperties.get("source");
    		opmUrl.append("/servlet/APMAlertHandler");
    		AMLog.debug("alert-opm url:"+opmUrl);
    		method = new PostMethod(opmUrl.toString());
			String userName = (String)evtProperties.get("userName");
			AMLog.debug("alert-userName : "+userName);
			if (entity != null && !entity.equals("")) {
				method.addParameter("entity", entity);
			}
			if (eventType != null && !eventType.equals("")) {
				method.addParameter("action", eventType);
			}
			if (source != null && !source.equals("")) {
				method.addParameter("source", source);
			}
			if (userName != null && !userName.equals("")) {
				method.addParameter("userName", userName);
			}
    		postToService(method);
    	} catch(Exception e) {
    		e.printStackTrace();
    	} finally {
    		if(method!=null) {
    			method.releaseConnection();
    		}
    	}
    }
    
}
