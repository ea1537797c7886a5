package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.calvodex.eum.windowsazure.exception.AMAzureStorageXMLParserException;
import com.calvodex.eum.windowsazure.utils.XmlUtil;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import org.dom4j.Document;
import org.dom4j.Element;

public class AMScriptDataCollector implements AMMonitorInf
{
        protected void addMonitorGroupAndSubGroupsInDB(Document doc,int resourceid){

                    Hashtable<String, Properties> entriesFromXMLMap = new Hashtable<String, Properties>();
                    Element grpElement = doc.getRootElement();
                    // Only direct MonitorGroup children of the root are taken.
                    List<Element> monitorGrpElementList = grpElement.elements("MonitorGroup");
                    //there could be multiple monitor group in the discovery script
                    for(Element monitorGrpElement : monitorGrpElementList){
                                // The parent-child map and the name list are rebuilt for each
                                // MonitorGroup, so each group is compared with the DB on its own.
                                // entriesFromXMLMap is shared across all groups in the document.
                                Hashtable<String, ArrayList<HashMap<String, String>>> parentChildMapper = new Hashtable<String, ArrayList<HashMap<String,String>>>();
                                ArrayList<String> groupInfoFromCollectedData = new ArrayList<String>();
                                // A group missing a required attribute throws
                                // IllegalArgumentException. That stops processing of this and all
                                // following MonitorGroups.
                                Properties monitorProp = validateGroupEntriesAndGetProperties(monitorGrpElement);
                                String mgResourceName = monitorProp.getProperty("ResourceName");
                                // getResourceListFromNodes reuses an existing list for the same
                                // name, so a resource name repeated in the XML collects the
                                // children of both nodes. Its properties are overwritten by the
                                // later node.
                                getResourceListFromNodes(monitorGrpElement, mgResourceName, parentChildMapper);
                                entriesFromXMLMap.put(mgResourceName, monitorProp);
                                groupInfoFromCollectedData.add(mgResourceName);
                                //processing sub group monitor
                                List<Element> nodeList = null;
                                // The group element is re-parsed as its own document so that the
                                // "//" search covers only this MonitorGroup's descendants, not the
                                // whole script output. Any element whose name contains "SubGroup"
                                // matches, at any depth.
                                String subGroupPattern = "//*[contains(name(), 'SubGroup')]";
                                try{
                                    // If re-parsing fails, nodeList stays null and only the
                                    // top-level group and its own monitors are compared and
                                    // stored.
                                    Document doc1 = XmlUtil.parseXml(monitorGrpElement.asXML());
                                    nodeList = doc1.selectNodes(subGroupPattern);
                                }catch(AMAzureStorageXMLParserException e){
                                    e.printStackTrace();
                                }
                                if(nodeList!=null){
                                    for(Element node : nodeList){
                                    // Subgroups go through the same validation, so one invalid
                                    // subgroup aborts the whole method.
                                    Properties prop = validateGroupEntriesAndGetProperties(node);
                                    String resourceName = prop.getProperty("ResourceName");
                                    getResourceListFromNodes(node, resourceName, parentChildMapper);
                                    entriesFromXMLMap.put(resourceName, prop);
                                    groupInfoFromCollectedData.add(resourceName);
                                    }

                                }

                        //now we got the monitor group and subgroup information in monitor group vs subgroup entries
                        AMLog.debug("PARENT CHILD MAPPING FROM XML :" + parentChildMapper);
           		        Hashtable<String, ArrayList<HashMap<String, String>>> parentChildMapperInDB  = new Hashtable<String,
                        ArrayList<HashMap<String,String>>>();
                        ArrayList<String> groupInfoFromDB = new ArrayList<String>();
                        Properties nameVsResourceIDMapper = null;
                        // If the top-level group is not yet in the DB, the DB-side map and list
                        // stay empty, so every collected group and child mapping is treated as an
                        // addition.
                        String mgResourceId = DBUtil.getResourceIdForResourceName(mgResourceName);
                        if(mgResourceId != null){
                            Hashtable<String,ArrayList<String>> parentChildResourceEntry =
                                    ParentChildRelationalUtil.getAllChildForParentMGAndChildMG(mgResourceId);
                            AMLog.debug("parentChildResourceEntry : "+ parentChildResourceEntry );
                            Hashtable dbEntries = DBUtil.getResourceNamesAndType(parentChildResourceEntry);
                            nameVsResourceIDMapper = (Properties)dbEntries.remove("NameVsResourceID");
                            groupInfoFromDB = (ArrayList)dbEntries.remove("MonitorGrpAndSubGroupList");
                            if(groupInfoFromDB!=null){
                                // The top-level group name is appended so the DB list covers the
                                // same names as the collected list, which starts with that name.
                                groupInfoFromDB.add(mgResourceName);
                            }
                            // After the two removals, only parent name to child list entries
                            // remain in dbEntries.
                            parentChildMapperInDB = dbEntries;
                        }
                        AMLog.debug("groupInfoFromCollectedData :"+groupInfoFromCollectedData+"\ngroupInfoFromDB="+groupInfoFromDB);
                        //now before inserting see if anything has to be added or deleted
                        Hashtable<String, ArrayList<Properties>> groupUpdatedInfo =
                        compareAndGetUpdatedGroupEntries(groupInfoFromCollectedData, groupInfoFromDB, entriesFromXMLMap, nameVsResourceIDMapper);
                        Hashtable<String, Hashtable<String, ArrayList<HashMap<String, String>>>> parentChildMapperInfo =
                        compareAndGetUpdateParentChildMapperEntries(parentChildMapper, parentChildMapperInDB);
                        AMLog.debug("groupUpdatedInfo ="+groupUpdatedInfo);
                        AMLog.debug("parentChildMapperInfo="+parentChildMapperInfo);

                        insertGroupAndItsAssoiciatedMonitorsInDB(groupUpdatedInfo, parentChildMapperInfo, nameVsResourceIDMapper);
                    }
                }

        /**
         * Insert monitor group and its associated monitors in DB.Group entries and parent-child mapper entries are
         * passed as arguments.
         * @param groupUpdatedInfo
         * @param parentChildMapperInfo
         */
        private void insertGroupAndItsAssoiciatedMonitorsInDB(Hashtable<String, ArrayList<Properties>> groupUpdatedInfo,
        Hashtable<String, Hashtable<String, ArrayList<HashMap<String, String>>>> parentChildMapperInfo,
        Properties nameVsResourceIDMapper){
            // Each of these may be null when the comparison found nothing to add or delete.
            ArrayList<Properties> addGrpList = groupUpdatedInfo.get("ADD");
            ArrayList<Properties> deleteGrpList = groupUpdatedInfo.get("DELETE");
            Hashtable<String, ArrayList<HashMap<String, String>>> addAssociatedMonitorList =
            parentChildMapperInfo.get("ADD");
            Hashtable<String, ArrayList<HashMap<String, String>>> deleteAssociatedMonitorList =
            parentChildMapperInfo.get("DELETE");
            // The mapper is null when the top-level group was not found in the DB, and it is
            // needed below to collect IDs.
            if(nameVsResourceIDMapper==null){
                nameVsResourceIDMapper = new Properties();
            }
            //if list is not null then we have this entry already, else have to add the information
            if(addAssociatedMonitorList != null){
                Enumeration<String> enu = addAssociatedMonitorList.keys();
                while(enu.hasMoreElements()){
                   String parentResName = enu.nextElement();
                   if(nameVsResourceIDMapper.getProperty(parentResName) == null){
                        // Names already in the mapper keep their ID. A parent that is about to be
                        // created as a new group gets its mapper entry overwritten by
                        // createNewGroup before the parent-child rows are inserted.
                        nameVsResourceIDMapper.setProperty(parentResName,Constants.getResourceID(parentResName));
                   }
                   ArrayList<HashMap<String, String>> list = addAssociatedMonitorList.get(parentResName);
                   for(HashMap<String, String> map : list){
                       String childResName = map.get("Name");
                       //check in the hashtable if it contains, if not check in DB
                       String childID = nameVsResourceIDMapper.getProperty(childResName);
                       if(childID == null){
                            nameVsResourceIDMapper.setProperty(childResName, Constants.getResourceID(childResName));
                       }
                   }
                }
            }

            //now add/delete group and ins/del entry to parentChildMapper table
            try{
            if((addGrpList!= null)&&(!addGrpList.isEmpty())){
                //here we have to add group instance to configuration table
                for(Properties prop : addGrpList){
                    // Groups are created before insertParentChildMapper runs, so the IDs it reads
                    // from nameVsResourceIDMapper include the new groups' IDs.
                    createNewGroup(prop, nameVsResourceIDMapper);
                }
            }
            if((deleteGrpList!=null)&&(deleteGrpList.isEmpty())){
                String[] haids = new String[deleteGrpList.size()];
                int i=0;
                for(Properties prop : deleteGrpList){
                    String resourceName = prop.getProperty("Name");
                    String resourceId = nameVsResourceIDMapper.getProperty(resourceName);
                    haids[i] = new String(resourceId);
                    i++;
                }
                NewMonitorUtil.deleteApplications(haids);
            }
            AMLog.debug("nameVsResourceIDMapper============="+nameVsResourceIDMapper);
            if((addAssociatedMonitorList!=null)&&(!addAssociatedMonitorList.isEmpty())){
                NewMonitorUtil.insertParentChildMapper(addAssociatedMonitorList, nameVsResourceIDMapper);
            }
            if((deleteAssociatedMonitorList!=null)&&(!deleteAssociatedMonitorList.isEmpty())){
               NewMonitorUtil.deleteAssociatedMonitorList(deleteAssociatedMonitorList);
            }
            }catch(Exception e){
            e.printStackTrace();
            }
    }

        /**
         * This method compares the group entries passed as arguments.One argument given list of group or subgroup info
         * got from agent and other is the list of group name obtained from DB.If these two sets are same no need to
         * perform any addition or deletion, else appropriate group info (Properties instances) are added to one list
         * and another list has to be deleted from DB. These lists are returned as a Hashtable with "ADD" as key
         * for the list containing group properties which has to be added and "DELETE" as key for the list containing
         * group properties which has to be deleted from DB. This Hashtable is returned after proper update.
         * @param newInfo - group info got from collected data
         * @param oldInfo - group info got from DB
         * @return
         */
        private Hashtable<String, ArrayList<Properties>> compareAndGetUpdatedGroupEntries(ArrayList<String> newInfo,
        ArrayList<String> oldInfo, Hashtable<String, Properties> entriesFromXMLMap, Properties nameVsResourceIDMapper){
            AMLog.debug("inside compareAndGetUpdatedGroupEntries...........");
            AMLog.debug("newInfo="+newInfo+"\toldInfo="+oldInfo);
            Hashtable<String, ArrayList<Properties>> toRet = new Hashtable<String, ArrayList<Properties>>();
            // When both lists are empty or equal, the returned table has no ADD or DELETE key.
            // Callers must expect get() to return null.
            if((!oldInfo.isEmpty())&&(newInfo.isEmpty())){
                //here we have to delete all old information, thats why adding to toDel list
                ArrayList<Properties> map = new ArrayList<Properties>();
                for(String resourceName : oldInfo){
                    Properties prop = entriesFromXMLMap.get(resourceName);
                    // The XML carries no resource ID, so the ID is taken from the DB name mapping.
                    prop.setProperty("ResourceID", nameVsResourceIDMapper.getProperty(resourceName));
                    map.add(prop);
                }
                toRet.put("DELETE",map);
            }else if((!newInfo.isEmpty())&&(oldInfo.isEmpty())){
                //here we have add all newly collected data that is in newInfo list
                ArrayList<Properties> map = new ArrayList<Properties>();
                for(String resourceName : newInfo){
                    Properties prop = entriesFromXMLMap.get(resourceName);
                    map.add(prop);
                }
                toRet.put("ADD",map);
            }else if((!newInfo.isEmpty()) && (!oldInfo.isEmpty()) && (!newInfo.equals(oldInfo))){
                //here we will iterate and get the old info and compare with  the newInfo that is updated information
                ArrayList<Properties> map = new ArrayList<Properties>();
                for(String resourceName : newInfo){
                    //so if oldInfo does not have this value, then we have to add in the to add list
                  if(!oldInfo.contains(resourceName)){
                    Properties prop = entriesFromXMLMap.get(resourceName);
                    map.add(prop);
                  }
                }
                toRet.put("ADD",map);
                //now getting the oldInfo to check to find out which value has to be deleted
                ArrayList<Properties> map1 = new ArrayList<Properties>();
                for(String resourceName : oldInfo){
                    //so if newInfo does not have this value, then we have to add in the to delete list
                  if(!newInfo.contains(resourceName)){
                    Properties prop = entriesFromXMLMap.get(resourceName);
                    prop.setProperty("ResourceID", nameVsResourceIDMapper.getProperty(resourceName));
                    map1.add(prop);
                  }
                }
                toRet.put("DELETE",map1);
            }
            return toRet;
    }

        /**
         * Compares the ParentChildMapper entries passed as the first argument and with what is available in DB
         * and returns the difference between two as entries to be inserted and to be delete to DB.It expects
         * parent resource name as a key in the hashtable and a list of child resource entries as value, and returns
         * a hashtable with the entries to be inserted to DB under the key "ADD" and the entries to be deleted
         * from DB under the key "DELETE".
         * @param newInfo - newly collected data of Parent vs child resource entries
         * @param oldInfo - old data i.e., from DB
         * @return hashtable containing the difference between passed data and old information got from DB
         */
        private Hashtable<String,Hashtable<String,ArrayList<HashMap<String,String>>>> compareAndGetUpdateParentChildMapperEntries(Hashtable<String,ArrayList<HashMap<String,String>>> newInfo,
        Hashtable<String,ArrayList<HashMap<String,String>>> oldInfo){
            AMLog.debug("inside compareAndGetUpdateParentChildMapperEntries .................");
            AMLog.debug("newInfo="+newInfo + "\noldInfo="+oldInfo);
            Hashtable<String,Hashtable<String,ArrayList<HashMap<String,String>>>> toRet =
            new Hashtable<String,Hashtable<String,ArrayList<HashMap<String,String>>>>();
            if((!oldInfo.isEmpty())&&(newInfo.isEmpty())){
                //here we have to delete all old information, thats why adding to toDel list
                toRet.put("DELETE",oldInfo);
            }else if((!newInfo.isEmpty())&&(oldInfo.isEmpty())){
                //here we have add all newly collected data that is in newInfo list
                toRet.put("ADD",newInfo);
            }else if((!newInfo.isEmpty()) && (!oldInfo.isEmpty()) && (!newInfo.equals(oldInfo))){
                //here we will iterate and get the old info and compare with  the newInfo that is updated information
                Hashtable<String, ArrayList<HashMap<String, String>>> deleteMap = new Hashtable<String, ArrayList<HashMap<String,String>>>();
                Hashtable<String, ArrayList<HashMap<String, String>>> addMap = new Hashtable<String, ArrayList<HashMap<String,String>>>();

                Enumeration<String> enu = oldInfo.keys();
                while(enu.hasMoreElements()){
                    String parentID = enu.nextElement();
                    ArrayList<HashMap<String,String>> oldChildIDs = oldInfo.get(parentID);
                    ArrayList<HashMap<String,String>> newChildIDs = newInfo.get(parentID);
                    //if newChild entry is not there in this case we have to delete all old entries
                    if((newChildIDs == null)&&(oldChildIDs != null)){
                        deleteMap.put(parentID,oldChildIDs);
                    }else if((oldChildIDs!= null)&&(newChildIDs!=null) && (!oldChildIDs.equals(newChildIDs))){
                        //here we have to remove the extra entries which we got from DB and not in newly collected hashtable
                        ArrayList<HashMap<String, String>> tmpList = new ArrayList<HashMap<String,String>>();
                        for(HashMap<String,String> oldMap : oldChildIDs){
                            // HashMap.equals compares both Name and Type. So old {Name=a, Type=x}
                            // against new {Name=a, Type=y} deletes a/x and adds a/y.
                            if(!newChildIDs.contains(oldMap)){
                                //this entry is in DB but not in the newly collected data
                                tmpList.add(oldMap);
                            }
                        }
                        // This can store an empty list when every DB child is still collected and
                        // the new data only has extra children.
                        deleteMap.put(parentID,tmpList);
                    }
                }
                enu = newInfo.keys();//getting the newly collected entries
                while(enu.hasMoreElements()){
                    String parentID = enu.nextElement();
                    ArrayList<HashMap<String,String>> oldChildIDs = oldInfo.get(parentID);
                    ArrayList<HashMap<String,String>> newChildIDs = newInfo.get(parentID);
                    //if old child entry is not there in this case we have to add all new entries
                    if((newChildIDs != null)&&(oldChildIDs==null)){
                        addMap.put(parentID,newChildIDs);
                    }else if((oldChildIDs!= null)&&(newChildIDs!=null) && (!oldChildIDs.equals(newChildIDs))){
                        //here we have to add newly collected entries which not exists in DB
                        ArrayList<HashMap<String, String>> tmpList = new ArrayList<HashMap<String,String>>();
                        //now we just iterating for newChildIDs and see if oldChildEntry is there or not
                        for(HashMap<String,String> newMap : newChildIDs){
                            if(!oldChildIDs.contains(newMap)){
                                //this entry is newly collected and not yet in DB
                                tmpList.add(newMap);
                            }
                        }
                        addMap.put(parentID,tmpList);
                    }
                }
                toRet.put("ADD",addMap);
                toRet.put("DELETE",deleteMap);
            }
    return toRet;
    }


        /**
         * Get the child resource list and record it in parentChildMapper against the parent resource name.
         * @param node
         * @param resourceName parent resource name.
         * @param parentChildMapper
         */
        private void getResourceListFromNodes(Element node, String resourceName,
        Hashtable<String,ArrayList<HashMap<String, String>>> parentChildMapper){

        // The list is registered before it is filled, so a node without monitors still leaves an
        // empty child list for its parent.
        ArrayList<HashMap<String, String>> list = parentChildMapper.get(resourceName);
        if(list == null){
            list = new ArrayList<HashMap<String,String>>();
            parentChildMapper.put(resourceName,list);
        }
        if(node != null){
            getResourceListFromNode(node,list);
        }
    }

        /**
         * Get Child resource info and contruct monitors.
         * @param node
         * @param list
         */
        private void getResourceListFromNode(Element node,ArrayList<HashMap<String,String>> list){
        // Only the first AssociateMonitor child is read. A Monitor without a Name or Type
        // attribute is stored with a null value.
        Element associateMonitorElement = node.element("AssociateMonitor");
        if(associateMonitorElement != null){
            List<Element> monitorElements = associateMonitorElement.elements("Monitor");
            //Parsed the monitor now we have to prepare the monitor with information
            for(Element monitorElement : monitorElements){
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Name",monitorElement.attributeValue("Name"));
                map.put("Type",monitorElement.attributeValue("Type"));
                list.add(map);
            }
        }
    }

        /**
         * Validate a MonitorGroup node and SubGroup node. If it is valid returns the properties containing Name vs values in it
         * otherwise throws an IllegalArgumenetException .
         * @param node
         * @return
         */
        private Properties validateGroupEntriesAndGetProperties(Element node){
        Properties toRet = new Properties();
        String resourceName = node.attributeValue("ResourceName");
        String displayName = node.attributeValue("DisplayName");
        String groupType = node.attributeValue("Type");
        String description = node.attributeValue("Description");
        String userName = node.attributeValue("UserName");
        String isSubGroup = node.attributeValue("isSubGroup");
        // All six attributes must be present, though empty values pass. Description is checked but
        // not copied into the properties, so createNewGroup uses its empty-string default.
        if((resourceName == null)||(displayName == null)||(groupType==null)||((description==null) | (userName==null)) || (isSubGroup==null)){
            throw new IllegalArgumentException("Invalid monitor group entries.");
        }
        toRet.setProperty("ResourceName",resourceName);
        //set the display name as resource in case displayName is empty
        if(displayName.equals("")){
            toRet.setProperty("DisplayName",resourceName);
        }else{
            toRet.setProperty("DisplayName",displayName);
        }
        toRet.setProperty("Type",groupType);
        toRet.setProperty("UserName",userName);
        toRet.setProperty("isSubGroup",isSubGroup);
        return toRet;
    }

        /**
         * Create new group from the property instance passed and populate the resourceId vs name in nameVsResourceIDMapper.
         * @param prop
         * @param nameVsResourceIDMapper
         * @throws java.lang.Exception
         */
        private void createNewGroup(Properties prop,Properties nameVsResourceIDMapper) throws Exception{
        String resourceName = prop.getProperty("ResourceName");
        String displayName = prop.getProperty("DisplayName");
        // Type must parse as an integer, otherwise NumberFormatException propagates to the caller.
        int groupType = Integer.parseInt(prop.getProperty("Type","1"));
        String description = prop.getProperty("Description","");
        String userName = prop.getProperty("UserName","");
        // Any value other than "true", ignoring case, becomes false.
        boolean isSubGroup = Boolean.parseBoolean(prop.getProperty("isSubGroup","true"));
        AMLog.debug("CREATING GROUP INFO FOR "+displayName+": "+isSubGroup+"\tprop="+prop);
        try{
            AMManagedObject ammo = NewMonitorUtil.createManagedApplication(resourceName, displayName, description, userName, null, null, isSubGroup, groupType);
            // The new ID is recorded under the resource name so later parent-child inserts in the
            // same run can resolve it.
            nameVsResourceIDMapper.setProperty(resourceName, ammo.getRESOURCEID()+"");
        }catch(Exception e){
          throw e;
        }
    }

        /**
         * Parses and returns the document containing the monitor group and subgroup information.
         * @param confOutput
         * @return
         */
        protected Document parseAndGetMonitorGrpAndSubgroupInfo(StringTokenizer confOutput){
    Document doc = null;
    StringBuilder sb = new StringBuilder();
        // Tokens are trimmed and joined with no separator until a token containing the end marker.
        // That token, including any text before the marker, is not appended.
        while (confOutput.hasMoreTokens()) {
            String newLine = confOutput.nextToken().trim();
            if (newLine.indexOf("<--Monitor Group Info ends-->") != -1) {
                break;//break out of the loop
            }
            sb.append(newLine);
        }
        String xmlString = sb.toString();
        // If nothing precedes the marker, null is returned rather than an empty document.
        if(!xmlString.equals("")){
            doc = AgentUtil.getInstance().getDocument(xmlString);
            AMLog.debug("xmlString==="+xmlString);
        }
        return doc;
    }

        /**
         * Delegates with null as the fourth argument.
         */
        public void parseAndAddChildResource(StringTokenizer confoutput, String currentline, HashMap parentdescmap){
        parseAndAddChildResource(confoutput, currentline, parentdescmap, null);
    }
}
