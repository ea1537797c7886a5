package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.eventdb.Event;
import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses script output into datastore-to-disk mappings, parent-child associations and event rows.
 */
public class AMScriptDataCollector implements AMMonitorInf {
    /**
     * Ids passed to AMConnectionPool.fetchPreparedStatement. Every wrapper fetched in this class
     * is returned in a finally block.
     */
    private static int psIdSelectVMDataStores;
    private static int psIdSelectVMDataStore;
    private static int psIdSelectVMDisks;
    private static int psIdDeleteDataStoreDiskMapping;
    private static int psIdDeleteDSVsDiskMapping;


    private void associateVMforVC(int esxID, int vmID) {
        // Only the first row is used. Ordering by GROUPTYPE makes the lower of 1009 and 1010 win
        // when the host has both kinds of parent.
        String upperParentQuery = "select HAID,GROUPTYPE from AM_HOLISTICAPPLICATION,AM_PARENTCHILDMAPPER where CHILDID="+esxID+" and PARENTID=HAID and GROUPTYPE in (1009,1010) order by GROUPTYPE";
        // associating vcenters to vm's.
        ResultSet rs = null;
        try{
        	boolean isDiscoveredThroughVC =  false;
        	String haid = "";
        	String resources [] = new String[1];
            rs = AMConnectionPool.executeQueryStmt(upperParentQuery); 
            if(rs.next()) {
            	haid = rs.getString("HAID");
            	resources[0] =  String.valueOf(vmID);
            	isDiscoveredThroughVC = true;
            }else{
            	AMLog.logDiscoveryInfo("no result");                	
            }

            if(isDiscoveredThroughVC){
            	// Skips the association when the VM is already a child of that parent, so no
            	// duplicate mapping is added.
            	String  crossCheckQuery = "select * from AM_PARENTCHILDMAPPER where CHILDID="+vmID+"  and PARENTID= "+haid;
            	rs = AMConnectionPool.executeQueryStmt(crossCheckQuery);
            	if(!rs.next()){
            		AMLog.debug("AMScriptDataCollector : associateVMforVC : ASSOCIATING PARENT AS "+haid+" FOR "+vmID );
            		updateManagedApplicationResources(haid, "xyz", resources, new Vector());  //No I18N
            	}
            }
        }catch (Exception ee) {
            ee.printStackTrace();
        }
        finally {
        	closeResultSet(rs);
        }
    }

    public int updateManagedApplicationResources(String applicationname, String displayname,String[] resourcesArg,Vector vect) throws SQLException
    {
        try
        {
            Vector resources = new Vector();
            // A null array is treated as empty. Duplicate ids are kept once, in first-seen order.
            for(int i = 0; resourcesArg != null && i < resourcesArg.length; i++) {
                if(!resources.contains(resourcesArg[i])) {
                    resources.add(resourcesArg[i]);
                }
            }
            String query = "";
            for(int i=0; i<resources.size(); i++)
            {
                String resource=(String)resources.get(i);

                // A resource already under a site is not added to another site. The same check
                // skips it again in the dependency loop below.
                if(DBUtil.isSiteId(applicationname) && DBUtil.isChildAlreadyAdded(resource)){
                    AMLog.debug(resource +"is already added to a Site. So Will not be added again to a different site.");
                }else{
                    long id = DBUtil.insertParentChildMapper(Integer.parseInt(applicationname), Integer.parseInt(resource));
                    if(vect != null) {
                        // Each mapping added here is also recorded as an insert statement in vect
                        // when vect is given.
                        query = "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values( "+id+","+applicationname+","+resource+" )";
                        vect.add(query);
                    }
                }
            }
            AMAttributesDependencyAdder adder=new AMAttributesDependencyAdder();
            for(int i=0; i<resources.size(); i++)
            {
                if(DBUtil.isSiteId(applicationname) && DBUtil.isChildAlreadyAdded((String)resources.get(i))){
                }else{
                    adder.addDependentAttributes(Integer.parseInt(applicationname), Integer.parseInt((String)resources.get(i)));
                }
            }
            new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname), 17,System.currentTimeMillis(),true,true,1);
            AMRCAnalyser amRCAAnalyser = new AMRCAnalyser();
            amRCAAnalyser.applyRCA(Integer.parseInt(applicationname),18,System.currentTimeMillis(),true,false,2);
            return 1;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            vect = null;
            // Any failure, including a non-numeric id, returns -404. Mappings inserted before the
            // failure stay in place; 1 means all steps ran.
            return -404;
        }
    }

    private void findNewDataStoreVsDiskRelation(String line, String tablename, StringTokenizer newliner, Properties tableerror, Hashtable<String, ArrayList<String>> newDSvsDiskMap) {
        try{    	        	
            // The datastore name is the part after the first colon in the table name, so
            // "datastores:DS1" gives "DS1"; a name without a colon is used whole.
            String dataStore = tablename.substring(tablename.indexOf(":")+1, tablename.length());//No I18N
            ArrayList<String> diskList = new ArrayList<String>();
            newDSvsDiskMap.put(dataStore, diskList);
            while(newliner.hasMoreTokens()){
                String rowLine = newliner.nextToken();
                // The end marker must name this same table, so an end line for another table is
                // read as a data row.
                if(rowLine.indexOf("<--table") != -1 && rowLine.indexOf("ends-->") != -1 && rowLine.indexOf(tablename) != -1){//No I18N
                    tableerror.setProperty(tablename,"COMPLETED");//No I18N
                    break;//break this table parsing and go for next table							
                }else{
                    // Each row is read as pairs of disk name and disk type, so "d1|SSD|d2|HDD"
                    // adds d1 and d2. A row with an odd field count throws on the missing type,
                    // which ends parsing of the whole table through the catch below.
                    StringTokenizer diskTokenizer = new StringTokenizer(rowLine, "|");//No I18N
                    while(diskTokenizer.hasMoreTokens()){
                        String diskName = diskTokenizer.nextToken().trim();
                        // the disk type column is skipped
                        diskTokenizer.nextToken().trim();
                        diskList.add(diskName);
                    }        			
                }
            }//End of while loop
            AMLog.info("AMScriptDataCollector-findNewDataStoreVsDiskRelation diskList for datastore "+dataStore +" is: "+diskList);//No I18N
        }catch(Exception e){
            e.printStackTrace();        		
        }
    }


    /**
     * Brings the stored datastore-to-disk mappings for this script in line with the newly parsed
     * map.
     */
    private void handleDataStoreVsDiskRelation(int scriptid, Hashtable<String, ArrayList<String>> newDSvsDiskMap) {
        AMLog.info("AMScriptDataCollector Scriptid inside handleDataStoreVsDiskRelation is:"+scriptid);//No I18N
    	ResultSet rsDisk = null;

        PreparedStatementWrapper psw1 = AMConnectionPool.fetchPreparedStatement(psIdDeleteDataStoreDiskMapping);
        PreparedStatementWrapper psw2 = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDisks);
        PreparedStatementWrapper psw4 = AMConnectionPool.fetchPreparedStatement(psIdDeleteDSVsDiskMapping);

        try{
            Hashtable<String, Hashtable> oldMap = fetchExistingDataStoreVsDiskRelation(scriptid);

            // Both maps empty falls through and runs empty batches. An empty old map after a
            // failed fetch is also treated as "no existing relation", and everything is persisted
            // again.
            if(oldMap.isEmpty()&& !newDSvsDiskMap.isEmpty()){
                    AMLog.info("AMScriptDataCollector handleDataStoreVsDiskRelation OldMap is empty so going to persist the new map");//No I18N
            	persistDataStoreDiskRelationship(scriptid,newDSvsDiskMap);
            	return;
            }

            PreparedStatement ps1 = psw1.getPreparedStatement(); 
            PreparedStatement ps2 = psw2.getPreparedStatement();
            PreparedStatement ps4 = psw4.getPreparedStatement();

            //Removing or persisting..
            Iterator it = oldMap.keySet().iterator();
            while(it.hasNext()){
                String dataStoreName = (String)it.next();
                Hashtable oldEntry = oldMap.get(dataStoreName);
                ArrayList<String> newDiskList = null;

                Integer dataStoreId = (Integer) oldEntry.get("DATASTOREID"); //No I18N
                if((newDiskList = newDSvsDiskMap.get(dataStoreName)) == null){
                    AMLog.info("AMScriptDataCollector handleDataStoreVsDiskRelation This dataStore "+dataStoreName+" is missing from new map..so going to delete.."+dataStoreId);//No I18N
                    ps1.setInt(1,dataStoreId);//No I18N
                    ps1.addBatch();
                    continue;
                }else{
                    ArrayList<String> oldDiskList = (ArrayList) oldEntry.get("DISKLIST");//No I18N
                    for(String newDisk : newDiskList){
                        if(!oldDiskList.contains(newDisk)){
                            //Need to add this disk to diskList
                            ps2.setString(1,newDisk);
                            rsDisk = ps2.executeQuery();
                            // -1 marks a disk name with no matching resource. Such a disk gets no
                            // mapping and is retried on the next call, since it stays out of the
                            // old list.
                            Integer newDiskId = -1;

                            if (rsDisk.next()){
                            	newDiskId= rsDisk.getInt("RESOURCEID");
                            }
                            if(newDiskId != -1){
                                //ParentChildMapping does not exist. Let's go for create one!
                                DBUtil.insertParentChildMapper(dataStoreId,newDiskId);
                                AMLog.info("AMScriptDataCollector handleDataStoreVsDiskRelation Adding a new ParentChildmapping: "+dataStoreId +" diskId:"+newDiskId);//No I18N
                            }                            
                        }else{
                            // Matched disks are removed from the old list, so after this loop it
                            // holds only the disks that no longer exist and must be unmapped.
                            oldDiskList.remove(newDisk);
                        }
                    }
                    //Here we will still have olddiskList, whose content do not exist in New disk list. Delete them from the ParentChild mapping..
                    for(String oldDiskToCleanse : oldDiskList){
                        ps4.setInt(1,dataStoreId);
                        ps4.setString(2,oldDiskToCleanse);
                        AMLog.info("handleDataStoreVsDiskRelation AMScriptDataCollector deleteing mnissing disks.. dataStoreId: "+dataStoreId +"oldDiskToCleanse: "+oldDiskToCleanse);//No I18N
                        ps4.addBatch();
                    }
                }

            }
            // Deletes are batched and only run here, after all inserts, which happen row by row
            // above.
            ps1.executeBatch();
            ps1.clearBatch();
            ps4.executeBatch();
            ps4.clearBatch();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rsDisk);
            AMConnectionPool.returnPreparedStatement(psw1);
            AMConnectionPool.returnPreparedStatement(psw2);
            AMConnectionPool.returnPreparedStatement(psw4);

        }


    }

    private void persistDataStoreDiskRelationship(int scriptid,Hashtable<String, ArrayList<String>> newDSvsDiskMap) {

        ResultSet dsRs = null;
        ResultSet diskRs = null;
        PreparedStatementWrapper psw1 = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDataStore);
        PreparedStatementWrapper psw2 = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDisks);
        Iterator it = newDSvsDiskMap.keySet().iterator();
        try{
            PreparedStatement ps1 = psw1.getPreparedStatement();
            PreparedStatement ps2 = psw2.getPreparedStatement();
            while(it.hasNext()){
                String dataStoreName  = (String) it.next();
                ps1.setInt(1,scriptid);
                ps1.setString(2,dataStoreName );//No I18N
                dsRs = ps1.executeQuery();
                // Every datastore row matching the name is mapped to every resource matching each
                // disk name. Disk names with no match are skipped.
                while(dsRs.next()){
                    Integer dsId   = dsRs.getInt("RESOURCEID");//No I18N
                    ArrayList<String> diskList = newDSvsDiskMap.get(dataStoreName);//No I18N
                    for(String disk : diskList){
                        ps2.setString(1,disk);//No I18N
                        diskRs = ps2.executeQuery();
                        while(diskRs.next())
                        {
                            DBUtil.insertParentChildMapper(dsId,diskRs.getInt("RESOURCEID"));//No I18N
                            AMLog.info("AMScriptDataCollector persistDataStoreDiskRelationship dsId: "+dsId+" diskId: "+diskRs.getInt("RESOURCEID"));//No I18N
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
        	try{
        		if(dsRs != null)
        			dsRs.close();
        		if(diskRs != null)
        			diskRs.close();
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        	AMConnectionPool.returnPreparedStatement(psw1);
        	AMConnectionPool.returnPreparedStatement(psw2);
        }

    }

    /**
     * Returns a map from datastore name to a table holding DATASTOREID and DISKLIST. It is empty
     * when there are no rows or the query fails.
     */
    private Hashtable<String, Hashtable> fetchExistingDataStoreVsDiskRelation(int scriptid){
    	AMLog.info("AMScriptDataCollector fetchExistingDataStoreVsDiskRelation:scriptid "+scriptid);//No I18N
        ResultSet rsDS = null;
        Hashtable<String, Hashtable> oldMap = new Hashtable();
        Hashtable datastoreProps = null;
        ArrayList<String> diskList = null;
        PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDataStores);
        try{
            PreparedStatement ps = psw.getPreparedStatement();
            ps.setInt(1, scriptid);
            rsDS = ps.executeQuery();

            while(rsDS.next()) {
                Integer diskId = rsDS.getInt("DISKID");//NO I18N
            	String disk = rsDS.getString("DISK");//No I18N
                Integer datastoreId = rsDS.getInt("DATASTOREID");//NO I18N
                String datastore = rsDS.getString("DATASTORE");//No I18N

                AMLog.info("Inside fetchExistingDataStoreVsDiskRelation ..diskId: "+diskId+" disk: "+disk+"datastoreId: "+datastoreId+ " datastore: "+datastore);//No I18N
                // A datastore's DATASTOREID and disk list are taken from the first row seen with
                // that name. Disk names are deduplicated.
                if((datastoreProps = oldMap.get(datastore)) == null) {
                    oldMap.put(datastore,(datastoreProps = new Hashtable()));
                    datastoreProps.put("DATASTOREID",datastoreId);//no I18N
                    datastoreProps.put("DISKLIST",diskList= new ArrayList());//No I18N
                }
                if(!diskList.contains(disk)){
                    diskList.add(disk);
                }
            
            }
            AMLog.info("AMScriptDataCollector Existing dsVsDiskLMapping: "+oldMap);//No I18N
            
        }
        catch(Exception e) {
            e.printStackTrace();
        }finally {
        	AMConnectionPool.closeResultSet(rsDS);
        	AMConnectionPool.returnPreparedStatement(psw);
        }
        return oldMap;
    }


    private String[] getPreviousSeverityAndMessage(int resourceID, int attributeID){
        String[] forReturn = new String[2];
        forReturn[0] = "-1";
        forReturn[1] = "";
        // Missing keys in the returned map give null entries. If the map itself is null, the
        // exception is caught and the defaults "-1" and "" stay.
        HashMap<String,String> latestEvent = FaultUtil.getLatestEvent(resourceID+"_"+attributeID);
        try {
            forReturn[0] = latestEvent.get("SEVERITY");
            forReturn[1] = latestEvent.get("MESSAGE");
        }catch(Exception ee){
            AMLog.debug("FAULT : Exception in Threshold Applier when getting previous severity/message"+ee);
        }
        return forReturn;
    }

    public String superTrim(String text){
        try {
            stripBomFrom(text);
        } catch (UnsupportedEncodingException e) {
            AMLog.fatal("##UnsupportedEncodingException##"+e);
        }
        return text;
    }

    public  void stripBomFrom(String text) throws UnsupportedEncodingException {
        // ISO-8859-1 maps each char below 256 to one byte, so the chars U+00EF U+00BB U+00BF come
        // out as the bytes EF BB BF checked by isUTF8.
        byte[] bytes= (text.getBytes("ISO-8859-1"));
        if(isUTF8(bytes)){
            // The assignment only changes this method's parameter, so the caller's string is
            // unchanged.
            text = printSkippedBomString(bytes);
        }
    }

    /**
     * Drops the first three bytes and decodes the rest as UTF-8. The array must hold at least
     * three bytes or the new array length is negative.
     */
    public static String printSkippedBomString(byte[] bytes) throws UnsupportedEncodingException{
        String finalString = null;
        byte[] barray = new byte[bytes.length-3];
        System.arraycopy(bytes, 3, barray, 0, barray.length);
        finalString = new String(barray, "UTF-8");
        return finalString;
    }

    /**
     * Reads the first three bytes, so the array must hold at least three. Returns true only when
     * they are EF BB BF, the UTF-8 byte order mark.
     */
    public static boolean isUTF8(byte[] bytes)
    {
        if( bytes[0] == (byte)0xEF
                && bytes[1] == (byte)0xBB
                && bytes[2] == (byte)0xBF )
        {
            return true;
        }
        return false;
    }

    private static String escapeHtml(String text){
        StringBuilder sb = new StringBuilder(text.length());
        for(char c : text.toCharArray()){
            switch(c){
                case '<': sb.append("&lt;"); break;//No I18N
                case '>': sb.append("&gt;"); break;//No I18N
                // Each char is handled once, so the ampersands in the entities added here are
                // never escaped again.
                case '&': sb.append("&amp;"); break;//No I18N
                case '"': sb.append("&quot;"); break;//No I18N
                case '\'': sb.append("&#39;"); break;//No I18N
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * For <--event "Foo" starts--> this gives Foo. Each marker and keyword is removed at its first
     * occurrence only.
     */
    protected static String getEventName(String eventLine){
        String toreturn = eventLine.replaceFirst("<--","");
        toreturn = toreturn.replaceFirst("-->","");
        toreturn = toreturn.trim();

        toreturn = toreturn.replaceFirst("starts","");
        toreturn = toreturn.replaceFirst("event","");
        toreturn = toreturn.trim();

        toreturn = toreturn.replaceFirst("\"","");
        toreturn = toreturn.replaceFirst("\"","");
        toreturn = toreturn.trim();
        return toreturn;
    }

    protected static void parseEventAttribute(StringTokenizer confOutput, String currentline, HashMap moMap, HashMap eventAttributesMap){
    	try{    	
	    	String eventName = getEventName(currentline);
	    	String monType = (String)moMap.get("RESOURCETYPE");
	    	String resourceID = String.valueOf(moMap.get("RESOURCEID"));
	    	String coldelimiter = "\\|";
	    	Set eventAttributes = eventAttributesMap.keySet();
	    	long currentTime = System.currentTimeMillis();
	    	// 300 + 1000 = 1300 ms after currentTime.
	    	long nextPollTime = currentTime + 300l + 1000l;
	    	StringBuilder rcaMessageBuilder = new StringBuilder();
	    	int rcaSeverity = -1 ;
                if(eventAttributes.contains(eventName)){
	    		//Contains event.. Let's start parsing
	    		Properties eventAttributeProps = (Properties)eventAttributesMap.get(eventName);
	    		coldelimiter = eventAttributeProps.getProperty("Delimiter");//Columns delimiter in the rtn
	    		String attributeID =  eventAttributeProps.getProperty("ID");//no i18n
	    		String eventOfType =  eventAttributeProps.getProperty("EVENTTYPE");//no I18N
	    		StringBuilder vmwareRCAMessageBuilder = new StringBuilder();
	    		if("7503".equalsIgnoreCase(attributeID)){//if it is a vmware event.
                                vmwareRCAMessageBuilder.append("VMWare EVENTS");//NO I18N
	    			vmwareRCAMessageBuilder.append("<br/>");
	    		}
	    		// Lines are taken from the caller's tokenizer, so after the end marker the caller
	    		// resumes past this event block. If the event name is not configured, nothing is
	    		// consumed.
	    		while(confOutput.hasMoreTokens()){
	    			
	    			String eachLine = confOutput.nextToken().trim();
	    			if (eachLine.indexOf("<--event") !=-1 && eachLine.indexOf("ends-->") !=-1){//No I18N
                                    if("7503".equalsIgnoreCase(attributeID)){//If it is a vmware event
                                        // VMware rows are collected under their own header and
                                        // swapped in here, so the raised text starts with that
                                        // header.
                                        rcaMessageBuilder = vmwareRCAMessageBuilder;
                                    }
	    				// An event or error is raised only if at least one row was parsed. Its
	    				// severity is the last parsed row's, since each row overwrites
	    				// rcaSeverity.
	    				if(rcaSeverity != -1){
					    		// An event type other than Event or MOErrors raises nothing. A
					    		// missing EVENTTYPE throws here and is swallowed.
					    		if(eventOfType.equalsIgnoreCase("Event")){//No I18N
					                Properties eventProp = new Properties();
					                Event eventz = new Event();
					                eventProp.put("node","");//No i18N
					                eventProp.put("source",resourceID);//No i18N
					                eventProp.put("category",attributeID);//No i18N
					                eventProp.put("groupName","AppManager_Component");//No i18N
					                eventProp.put("entity",resourceID+"_"+attributeID);//no i18N
					                eventProp.put("time",String.valueOf(currentTime));//no i18N
					                eventProp.put("severity",String.valueOf(rcaSeverity));//no i18N
					                eventProp.put("text",rcaMessageBuilder.toString());//No i18N
					                AMLog.info("AMScriptDataCollector : parseEventAttribute : eventProp ====>"+eventProp);//No I18N
					                eventz.setProperties(eventProp);
					                AMLog.info("AMScriptDataCollector : parseEventAttribute : Going to call addEvent for resourceid : "+ resourceID + " and resourcetype : "+monType+ " Attribute ID : "+ attributeID); //No I18N  
					                FaultUtil.addEvent(eventz);

					            }else if(eventOfType.equalsIgnoreCase("MOErrors")){//No I18N
					            	 AMLog.info("AMScriptDataCollector : parseEventAttribute : Going to call Constants.updateErrors for resourceid : "+ resourceID + " and resourcetype : "+monType+ " Attribute ID : "+ attributeID); //No I18N
					            	 Constants.updateErrors(Integer.parseInt(resourceID),"error",rcaMessageBuilder.toString() ,currentTime ,nextPollTime ,-1, currentTime);
					            }
	    				}				
			    		break;
	    			}
	    			// indexOf treats the delimiter as plain text, not a pattern. Rows where it is
	    			// missing or at index 0 are skipped.
	    			int delimiterIndex = eachLine.indexOf(coldelimiter);
				    if("7503".equalsIgnoreCase(attributeID) && delimiterIndex >0){//if it is a vmware event
				    	String column_Severity = eachLine.substring(0, delimiterIndex).trim();
				    	String column_RCAMessage = eachLine.substring(delimiterIndex+1).trim();
				    	// A non-numeric severity throws here, which the outer catch swallows, so
				    	// no event is raised for this block.
				    	rcaSeverity = Integer.parseInt(column_Severity); 
				    	vmwareRCAMessageBuilder.append("-> ");
				    	vmwareRCAMessageBuilder.append(escapeHtml(column_RCAMessage));
				    	vmwareRCAMessageBuilder.append("<br/>");
				    }else if(delimiterIndex>0){
				    	String column_Severity = eachLine.substring(0, delimiterIndex).trim();
				    	String column_RCAMessage = eachLine.substring(delimiterIndex+1).trim();
				    	rcaSeverity = Integer.parseInt(column_Severity); 
					    rcaMessageBuilder.append("-> ");
					    rcaMessageBuilder.append(escapeHtml(column_RCAMessage));
					    rcaMessageBuilder.append("<br/>");
				    }
	    		}//End of while loop
	    	}//End of if
    	}catch(Exception ee){
             ee.printStackTrace();
        }
    }

}
