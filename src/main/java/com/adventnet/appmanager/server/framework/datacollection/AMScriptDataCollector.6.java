package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.discovery.ADDMVMDiscovery;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.it360.sp.customermanagement.CustomerManagementAPI;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Discovers and registers child monitors from script output, one row at a time. The static maps
 * are shared by every instance, and the instance fields carry state from one row to the next.
 */
public class AMScriptDataCollector implements AMMonitorInf
{
    /**
     * Starts null, and nothing in this class assigns it, so the put at the end of a new child's
     * setup throws until it has been set. Ids are put here as Integer, but looked up and loaded as
     * String.
     */
    public static HashMap displayNameMap=null;
    /**
     * Set from a row's Availability column. It keeps that value for later rows until another row
     * overwrites it.
     */
    private String availStatus="-1";
    private String rcaMessage="";
    /**
     * Once a row has "monitor vms" False, this stays false until a newly created child consumes
     * it. Rows that match existing children do not reset it.
     */
    private boolean monitorVMs = true;
    /**
     * Null means no row has had a Manage Child column, so the managed state is left alone.
     */
    private Boolean manageChild = null;
    public static HashMap availabilityKeys = null;
    public static HashMap healthKeys = null;
    public Properties attriValueProp = new Properties();

    /**
     * Reads rows from confoutput until the child-resource end marker and creates or updates one
     * child per data row. parentdescmap must hold "parentid" as an Integer and "parenttype" as a
     * String. A non-null discProps marks ADDM VM discovery and must hold vmDiscInstance,
     * esxHostName, vmDetailsMap and parentid.
     */
    protected void parseAndAddChildResource(StringTokenizer confoutput,String currentline,HashMap parentdescmap,Properties discProps)
    {
        String childmonitortype=null;
        String parentmonitortype=null;
        String monitorname=null;
        String displayname = null;
        int poll_interval = -1;
        int baseid = -1;
        ResultSet basetypedescset = null;
        String delimiter = null;
        String amcreated = null;
        String dctype = null;
        String dcclass = null;
        String basetype = null;
        int parentid = -1;
        ResultSet parentdescset = null;
        AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();

        try
        {
            AMManagedObjectDao.getAMManagedObjectDao();

            childmonitortype=getChildMonitorType(currentline);
            parentid=((Integer)parentdescmap.get("parentid")).intValue();
            parentmonitortype=((String)parentdescmap.get("parenttype"));

            AMLog.debug(" [amscript] childmonitortype:"+childmonitortype+", parentid: "+parentid);

            String parentdescqry="select * from AM_ScriptArgs where resourceid="+parentid;
            parentdescset=AMConnectionPool.executeQueryStmt(parentdescqry);
            // With no AM_ScriptArgs row for the parent, poll_interval stays -1 unless the type
            // override below applies.
            if(parentdescset.next()){
                poll_interval=parentdescset.getInt("pollinterval");
	    }

           // These types always get a fixed interval, whatever the parent's row says: 3600, or 15
           // * 60 = 900.
           if ( childmonitortype.equals("AzureStorageAccount") ) {
               poll_interval = 3600;
	   } else if( childmonitortype.equals("ExchangeOnline") || childmonitortype.equals("SharepointOnline") || childmonitortype.equals("SkypeForBusinessOnline")) {
               poll_interval = 15 * 60;
           }


            String basetypeqry="select * from AM_MONITOR_TYPES where TYPENAME=?";
            PreparedStatement basetypeps=AMConnectionPool.getConnection().prepareStatement(basetypeqry);
            basetypeps.setString(1,childmonitortype);
            basetypedescset=basetypeps.executeQuery();

            // If the type is unknown, baseid stays -1 and delimiter, amcreated, dctype, dcclass
            // and basetype stay null. Those values still reach AM_ScriptArgs and the collector.
            if(basetypedescset.next()){
                baseid=basetypedescset.getInt("TYPEID");
                delimiter=basetypedescset.getString("OPDELIMITER");
                amcreated=basetypedescset.getString("AMCREATED");
                dctype=basetypedescset.getString("DCTYPE");
                dcclass=basetypedescset.getString("DCCLASS");
                basetype=basetypedescset.getString("BASETYPE");
            }

            // Runs on every call and records the parent type for the child type as a whole, not
            // for one resource.
            String updateParentType = "update AM_MONITOR_TYPES set PARENTTYPE=? where TYPENAME=?";
            PreparedStatement updateps = AMConnectionPool.getConnection().prepareStatement(updateParentType);
            try{
                updateps.setString(1,parentmonitortype);
                updateps.setString(2,childmonitortype);
                updateps.executeUpdate();
            }finally{
                updateps.close();
            }

        }
        catch(Exception exc){
            exc.printStackTrace();
            AMLog.fatal("Unable to add child resources for type " +childmonitortype);
            return;
        }
        finally{
            AMConnectionPool.closeStatement(parentdescset);
            AMConnectionPool.closeStatement(basetypedescset);
        }



        // Header columns and argument values persist across rows. A row without a given argument
        // column keeps the value from an earlier row. A second header row appends to tokenList
        // instead of replacing it.
        HashMap<String, String> argvalues = new HashMap<String, String>();
        ArrayList tokenList = new ArrayList();
        HashMap columnHeader = new HashMap();

        while(confoutput.hasMoreTokens()){

            try{
                monitorname = null;
                String newLine = ((String)confoutput.nextToken()).trim();
                StringTokenizer monitorDetails = new StringTokenizer(newLine, "|");
                // A row with no '|' is a bare resource name, used as its own display name. The end
                // marker arrives this way.
                if(monitorDetails.countTokens() == 1) {
                    monitorname = newLine;
                    displayname = monitorname;
                }
                else if(newLine.toLowerCase().startsWith("resource name|")) {
                    while(monitorDetails.hasMoreTokens()) {
                        String currentToken = ((String)monitorDetails.nextToken()).trim();
                        tokenList.add(currentToken);
                        if(currentToken.startsWith("@Argument-")) {
                            // "@Argument-" is 10 characters, so "@Argument-Port" gives "Port".
                            argvalues.put(currentToken.substring(10, currentToken.length()), "");
                        }
                    }
                    columnHeader.put(childmonitortype, tokenList);
                    continue;
                }
                else  {
                    // Field ct is matched to header ct. StringTokenizer drops empty fields, so a
                    // blank cell shifts the later values one column left. A data row before any
                    // header, or one with more fields than headers, throws and that row is
                    // skipped.
                    int ct = 0;
                    while(monitorDetails.hasMoreTokens()) {
                        String columnHeading = (String)tokenList.get(ct);
                        String currentToken = ((String)monitorDetails.nextToken()).trim();
                        if(columnHeading.startsWith("@Argument-")){
                            argvalues.put(columnHeading.substring(10, columnHeading.length()), currentToken);
                        }
                        else if(columnHeading.startsWith("@Attribute-")) {
                            // "@Attribute-" is 11 characters, so "@Attribute-X" gives "X".
                            String attributeId = columnHeading.substring(11, columnHeading.length());
                            attriValueProp.setProperty(attributeId, currentToken);
                        }
                        else if(columnHeading.equalsIgnoreCase("resource name")) {
                            monitorname = currentToken;
                            displayname = monitorname;
                        }
                        else if(columnHeading.equalsIgnoreCase("display name")) {
                            displayname = currentToken;
                        }
                        else if(columnHeading.equalsIgnoreCase("monitor vms")){
                            // Only "False", in any case, has an effect. Any other value leaves the
                            // previous setting.
                            if(currentToken.equalsIgnoreCase("False")){
                                monitorVMs = false;
                            }
                        }
                        else if(columnHeading.equalsIgnoreCase("Manage Child")){
                            // Any value other than "False" means manage.
                            if(currentToken.equalsIgnoreCase("False")){
                                manageChild = false;
                            }else{
                                manageChild = true;
                            }
                        }
                        else if(columnHeading.equalsIgnoreCase("Availability")){
                            // The scale is inverted: a token of "0" stores "1", and any other
                            // token stores "0".
                            if(currentToken.equals("0")){
                                availStatus="1";
                            }else{
                                availStatus="0";
                            }
                        }
                        else if(columnHeading.equalsIgnoreCase("RCA Message")){
                            rcaMessage=currentToken;
                        }
	                ct++;
				}
            }

                // end marker of the child resource section
                if(monitorname.indexOf("<--childresource")!=-1 && monitorname.indexOf("ends-->")!=-1){
                    break;
                }

                int childresourceid=-1;
                // Conf monitors are matched by their unique argument values, other types by name
                // and type.
                boolean isConf = ConfMonitorConfiguration.getInstance().isConfMonitor(childmonitortype);
                if(isConf){
                    Properties argsprops = new Properties();
                    argsprops.putAll(argvalues);
                    childresourceid=getChildMonitorResourceId(monitorname,childmonitortype,parentid, displayname,argsprops,isConf);
                }
                else{
                    childresourceid=getChildMonitorResourceId(monitorname,childmonitortype,parentid, displayname);
                }

                // Existing child: the lookup has already refreshed its display name, availability,
                // attributes and VM link. Here only the managed state is reconciled.
                if(childresourceid!=-1){
                    if(manageChild!=null && manageChild &&DataCollectionControllerUtil.isUnManaged(String.valueOf(childresourceid))){
                        DataCollectionControllerUtil.updateManageMonitors(null, ""+childresourceid);
                        DataCollectionControllerUtil.setUnmanaged_nodes(DataCollectionControllerUtil.getUnManagedNodes());
                        DataCollectionControllerUtil.setManaged_nodes(DataCollectionControllerUtil.getManagedNodes());
                    }
                    if((manageChild!=null && !manageChild)&& !DBUtil.isUnManaged(String.valueOf(childresourceid))){
                        DataCollectionControllerUtil.updateUnManageMonitors(null, ""+childresourceid);
                        DataCollectionControllerUtil.setUnmanaged_nodes(DataCollectionControllerUtil.getUnManagedNodes());
                        DataCollectionControllerUtil.setManaged_nodes(DataCollectionControllerUtil.getManagedNodes());
                        // Resetting to true means a later row without the column can re-manage an
                        // unmanaged existing child.
                        manageChild = true;
                    }
                    if(discProps!=null)
                    {
                        AMLog.logDiscoveryInfo("Already added==> Virtual Machines VIA ADDM Discovery." + displayname + " UUID:" + monitorname + " VMResID:" + childresourceid);
                        ADDMVMDiscovery vmDisc = (ADDMVMDiscovery) discProps.get("vmDiscInstance");
                        String esxHostName = discProps.getProperty("esxHostName");
                        Map vmMap = new HashMap();
                        vmMap.put("vmResId", childresourceid);
                        vmMap.put("monitorName", monitorname);
                        vmMap.put("deviceDisplayName",displayname);
                        vmMap.put("esxHostName", esxHostName); // NO I18N
                        vmMap.put("isNew", "false");
                        // vmDetailsMap needs an entry for this display name. Otherwise putAll
                        // fails and the row is reported as failed after the child was already
                        // handled.
                        vmMap.putAll((Map)((Map)discProps.get("vmDetailsMap")).get(displayname));
                        vmMap.put("parentid", discProps.get("parentid"));
                        vmDisc.setVMDetMap(vmMap);
                    }
                }
                else{
                    childresourceid=NewMonitorUtil.mocreate(displayname, monitorname,childmonitortype,parentid,2);

                    if(discProps != null) {
                        AMLog.logDiscoveryInfo("Adding Virtual Machines VIA ADDM Discovery." + displayname + " UUID:" + monitorname + " VMResID:" + childresourceid);
                        ADDMVMDiscovery vmDisc = (ADDMVMDiscovery) discProps.get("vmDiscInstance"); 
                        String esxHostName = discProps.getProperty("esxHostName");
                        Map vmMap = new HashMap();
                        vmMap.put("vmResId", childresourceid);
                        vmMap.put("monitorName", monitorname);
                        vmMap.put("deviceDisplayName",displayname);
                        vmMap.put("esxHostName", esxHostName);
                        vmMap.put("isNew", "true");
                        vmMap.putAll((Map)((Map)discProps.get("vmDetailsMap")).get(displayname));
                        vmMap.put("parentid", discProps.get("parentid"));
                        vmDisc.setVMDetMap(vmMap);
                }
                else {
                    AMLog.debug("[amscript] displayname:"+displayname+", monitorname: "+monitorname+", childresourceid: "+childresourceid );
                }

                    // Everything from here to the end of the row runs only for a newly created
                    // child.
                    if ((EnterpriseUtil.isIt360MSPEdition && (childmonitortype.equals("VirtualMachine")))) {
                        ResultSet hasChildrenRes=null;
                        try {
                                String siteId= "-1";
                                siteId = CustomerManagementAPI.getSiteID(Integer.toString(parentid));
                                AMLog.debug("[amscript] siteId: "+siteId);
                                DBUtil.insertParentChildMapper(Integer.parseInt(siteId), childresourceid);
                        } catch (Exception ex) {
                            AMLog.debug("Error in amscriptdatacollector: "+ex.getMessage());
                        } finally {
                            if (hasChildrenRes != null){
                                hasChildrenRes.close();
                            }
                        }

                    }

                    // A failed create skips the rest of the row. The MSP site mapping above has
                    // already been attempted by then.
                    if(childresourceid<=0){
                        AMLog.debug("Unable to add child resource "+monitorname+" for type " +childmonitortype );
                        continue;
                    }

                    if(!monitorVMs){
                        DataCollectionControllerUtil.updateUnManageMonitors(null, ""+childresourceid);
                        ConfMonitorConfiguration.getInstance().addUnmanagedChildList(Integer.toString(childresourceid));
                        monitorVMs = true;
                    }
                    if((manageChild!=null && !manageChild) && !DBUtil.isUnManaged(String.valueOf(childresourceid))){
                        DataCollectionControllerUtil.updateUnManageMonitors(null, ""+childresourceid);
                        DataCollectionControllerUtil.setUnmanaged_nodes(DataCollectionControllerUtil.getUnManagedNodes());
                        DataCollectionControllerUtil.setManaged_nodes(DataCollectionControllerUtil.getManagedNodes());
                        manageChild = true;
                    }

                    // Availability is skipped when DCStarted is 5 or the child is unmanaged.
                    if((DBUtil.getDCStarted(childresourceid)!=5)&&(!DBUtil.isUnManaged(String.valueOf(childresourceid)))){
                    updatechildAvailability(childmonitortype, Integer.toString(childresourceid));
                    }

                    displayNameMap.put(childresourceid,displayname);
                    if(!(argvalues==null||argvalues.isEmpty())){
                        NewMonitorUtil.insertChildArgument(baseid, childmonitortype, childresourceid, argvalues);
                    }

                    if(!attriValueProp.isEmpty()) {
                        NewMonitorUtil.insertChildAttributes(attriValueProp, Integer.toString(childresourceid));
                        attriValueProp.clear();
                    }

                    // A child of another type depends on its parent's attributes. A child of the
                    // same type is linked instead through an RCA mapper row that ties the parent's
                    // health attribute to the child's.
                    if(!parentmonitortype.equals(childmonitortype)){
                        adder.addDependentAttributes(parentid, childresourceid);
                    }

		    if(parentmonitortype.equals(childmonitortype)) {
                        int healthId = Integer.parseInt(AMAttributesCache.getHealthId(childmonitortype));
                        String queryToInsertRCMapper = "insert into AM_RCAMAPPER values("+parentid+","+healthId+","+childresourceid+","+healthId+");";
                        AMLog.debug("AMScriptDataCollector : parseandaddchildresources : Insert Query to add entry in RCAMapper : "+queryToInsertRCMapper);
                        AMConnectionPool.executeUpdateStmt(queryToInsertRCMapper);
		     }

		    // A mapper failure is only printed, and setup of the child goes on.
		    try
            {
                        DBUtil.insertParentChildMapper(parentid,childresourceid);
                    }catch(Exception ee)
                    {
                    	ee.printStackTrace();
                    }

                    // The insert is positional, so the order of these 12 values must match the
                    // table's column order.
                    PreparedStatement ps= AMConnectionPool.getConnection().prepareStatement("insert into AM_ScriptArgs values (?,?,?,?,?,?,?,?,?,?,?,?)");
                    ps.setInt(1,childresourceid);
                    ps.setString(2,monitorname);
                    ps.setString(3,"");
                    ps.setString(4,"");
                    ps.setString(5,delimiter);
                    ps.setInt(6,120);
                    ps.setString(7,"");
                    ps.setString(8, displayname);
                    ps.setInt(9,poll_interval);
                    ps.setString(10,"");
                    ps.setString(11,"");
                    ps.setString(12,"");
                    ps.executeUpdate();

                    adder.addInterDependentAttributes(childresourceid);

	    			// If the child type belongs to a resource group, the first managed object of
	    			// that group type also becomes a dependency parent.
	    			String qry = "select RESOURCEGROUP from AM_ManagedResourceType  where resourcetype=?";
                    ResultSet rs = null;
                    ResultSet rs1 = null;
	    			try{
                        PreparedStatement groupps = AMConnectionPool.getConnection().prepareStatement(qry);
                        groupps.setString(1,childmonitortype);
                        rs = groupps.executeQuery();
                        if(rs.next()){
                            String group = rs.getString(1);
                            if(group!=null){
                                qry = "select resourceid from AM_ManagedObject where type=?";
                                PreparedStatement resps = AMConnectionPool.getConnection().prepareStatement(qry);
                                resps.setString(1,group);
                                rs1 = resps.executeQuery();
                                if(rs1.next()){
                                    int resid = rs1.getInt(1);
                                    adder.addDependentAttributes(resid,childresourceid);
                                }
                            }
                        }
					}finally{
                        AMConnectionPool.closeStatement(rs);
                        AMConnectionPool.closeStatement(rs1);
					}
                    
                    if("VirtualMachine".equals(childmonitortype)) {
                            associateVMforVC(parentid,childresourceid);
                    }
                    AM_KeyValueDataCollector amkv = null;
                    Properties p=DataCollectionControllerUtil.getAttributeProps(childmonitortype);
                    amkv= new AM_KeyValueDataCollector(String.valueOf(childresourceid),displayname,childmonitortype,basetype,baseid,p,amcreated,dcclass,dctype,2);
                    // WebsphereMQ children run on their own scheduler. All are scheduled at the
                    // current time for an immediate first collection.
                    if(childmonitortype != null && childmonitortype.equals("WebsphereMQ"))
                    {
                        Scheduler.getScheduler("MQSeries").scheduleTask(amkv,System.currentTimeMillis());
                    }
                    else
                    {
                        Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv,System.currentTimeMillis());
                    }

                    // Registers the collector under the child's id as a string.
                    AMScriptProcess.resid_instance.put(String.valueOf(childresourceid),amkv);
                    AMLog.debug("Datacollection Triggering completed");

                    AMLog.debug("[IT360-MSP CHILD SITE MAPPING]"+
                        "childresourceid " + childresourceid + " monitor name " + monitorname + " monitor type " + childmonitortype + " parentId " + parentid);

                    // Maps the new child to the site that owns its parent, if there is one.
                    if (EnterpriseUtil.isIt360MSPEdition && (parentid > 0) && (childresourceid > 0)) {
                        ResultSet resultSet = null;
                        try {
                            String siteQuery = "select si.SITEID from AM_PARENTCHILDMAPPER pc join SITEINFO si on si.SITEID=pc.PARENTID where pc.CHILDID = "+parentid;
                            resultSet = AMConnectionPool.executeQueryStmt(siteQuery);
                            int siteId = -1;

                            if (resultSet!=null && resultSet.next()) {
                                siteId = resultSet.getInt("SITEID");
                            }

                            if (siteId > 0) {
                                int nextId = NewMonitorUtil.getNextTableId("AM_PARENTCHILDMAPPER", "RELATIONSHIPID");
                                String siteChildResourceMappingQuery = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values("+nextId+","+siteId+","+childresourceid+")";
                                AMConnectionPool.executeUpdateStmt(siteChildResourceMappingQuery);
                            }

                        }catch(Exception e) {
                            e.printStackTrace();
                        }finally{
                            AMConnectionPool.closeStatement(resultSet);
                        }

                    }

                }}

                catch(Exception exc){
                    exc.printStackTrace();
                    AMLog.fatal("Unable to parse and add the resource "+monitorname+" for type " +childmonitortype);
                }

        }
    }

 /**
  * Matches by name and type only.
  */
 private int getChildMonitorResourceId(String childresourcename,String childresourcetype,int parentid,String newDisplayname)
 {
     return getChildMonitorResourceId(childresourcename, childresourcetype, parentid, newDisplayname, null, false);
 }

 /**
  * Returns the id of the matching existing child, or -1. For a match, it also refreshes the
  * display name, availability, row attributes and VM association.
  */
 private int getChildMonitorResourceId(String childresourcename,String childresourcetype,int parentid,String newDisplayname, Properties argsprops,boolean isConfMonitor)
 {
    ResultSet checkmonitorset=null;
    String childId = "-1";
    boolean checkIfExist = false;
    boolean uniqueExist = false;
    try
    {
        if(isConfMonitor && null != argsprops){
            ArrayList uniqueParams = ConfMonitorConfiguration.getInstance().getUniqueParams(childresourcetype);
            if(!(null == uniqueParams) && !uniqueParams.isEmpty()){
                uniqueExist = true;
            }
        }
        if(uniqueExist){
            checkIfExist = NewMonitorUtil.checkIfMonitorAlreadyExists(argsprops,childresourcetype, false, true, parentid);
            if(checkIfExist){
                // The match's id is read back from argsprops under EXISTING-RESID.
                childId = argsprops.getProperty("EXISTING-RESID");
            }
        }
        else{
            // Names are compared case-insensitively by upper-casing both sides.
            String checkquery="select RESOURCEID from AM_ManagedObject  where Upper(RESOURCENAME)=? and TYPE=?";
            PreparedStatement pss=AMConnectionPool.getConnection().prepareStatement(checkquery);
            pss.setString(1,childresourcename.toUpperCase());
            pss.setString(2,childresourcetype);
            checkmonitorset=pss.executeQuery();

            if(checkmonitorset.next()){
                childId = checkmonitorset.getString(1);
            }
        }
    if(null != childId && Integer.parseInt(childId) != -1){
        // The display name is loaded from the database into the cache first. It is then renamed
        // only when it differs from the new one.
        if(displayNameMap==null || displayNameMap.get(childId) == null)
            loadDisplayName(childId,newDisplayname);
        if(displayNameMap != null && displayNameMap.get(childId)!=null){
            String oldDisplayName=(String)displayNameMap.get(childId);
            if(!oldDisplayName.equals(newDisplayname)){
                changeDisplayName(childId,newDisplayname);
                loadDisplayName(childId,newDisplayname);
            }
        }

        if(DBUtil.getDCStarted(Integer.parseInt(childId))!=5 && !DBUtil.isUnManaged(childId)){
            updatechildAvailability(childresourcetype, childId);
        }
        if(!attriValueProp.isEmpty()) {
            NewMonitorUtil.insertChildAttributes(attriValueProp, childId);
            attriValueProp.clear();
        }
        if("VirtualMachine".equals(childresourcetype)) {
            associateVMforVC(parentid,Integer.parseInt(childId));
        }
    }
    }catch(Exception exc){
        exc.printStackTrace();
    }finally{
        AMConnectionPool.closeStatement(checkmonitorset);
    }

    return Integer.parseInt(childId);
 }

/**
 * Caches the stored display name under the id string. The displayName argument is not used. With
 * no row, the cache is left unchanged.
 */
private void loadDisplayName(String childId,String displayName)
{
    ResultSet rs = null;
    try{
        String query = "select DISPLAYNAME from AM_ManagedObject where resourceid="+childId;
        rs = AMConnectionPool.executeQueryStmt(query);
        if(rs.next()){
            displayNameMap.put(childId, rs.getString(1));
        }
    }catch(Exception exc){
        exc.printStackTrace();
    }finally{
        AMConnectionPool.closeStatement(rs);
    }
}


/**
 * Returns the availability attribute id for a type, from the cache or from the attributes table,
 * and caches the health id on the way. It returns null when the type has none, and such types are
 * queried again on every call. availabilityKeys and healthKeys must be non-null first.
 */
public String getAvailabilityId(String resourcetype)
{
    String availabilityId = (String)availabilityKeys.get(resourcetype);
    if(availabilityId == null){
        String qry = "select ATTRIBUTEID,TYPE from AM_ATTRIBUTES where RESOURCETYPE=? and TYPE in(1,2)";
        ResultSet rs = null;
        try{
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(qry);
            ps.setString(1,resourcetype);
            rs = ps.executeQuery();
            while(rs.next()){
                String type = rs.getString(2);
                if(type.equals("1")){
                    availabilityId = rs.getString(1);
                    availabilityKeys.put(resourcetype,availabilityId);
                }
                else{
                   healthKeys.put(resourcetype,rs.getString(1));
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            try{
                AMConnectionPool.closeStatement(rs);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    return availabilityId;
}

}
