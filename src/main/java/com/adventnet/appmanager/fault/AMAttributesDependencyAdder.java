/*
 * Builds and removes root-cause rows in AM_RCAMAPPER, which link an attribute of one resource to
 * an attribute of another or the same resource, together with AM_RCARULESMAPPER rows that mark a
 * resource's attribute with ANYCONDITIONVALUE 1. Candidate attribute pairs come from
 * AM_ATTRIBUTESDEPENDENCY, matched through each resource's type in AM_ManagedObject and
 * AM_ATTRIBUTES, and each pair becomes one INSERT string. The two-resource and single-resource
 * mapping methods collect those strings and hand them to AMBatchStmtExecutor in one call, while
 * the EUM, checkAndAdd and delete paths run their statements directly. When a synchRCAMapper flag
 * is true, the AM_RCAMAPPER statements are also passed to EnterpriseUtil.addUpdateQueryToFile.
 * Caught errors are printed and either give a false result or are passed over.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.server.framework.AMPredefinedThresholdConfiguration;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.cmdb.APMHelpDeskUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class AMAttributesDependencyAdder       {
    AMConnectionPool pool = AMConnectionPool.getInstance();
    /**
     * Same as the three-argument form with synchRCAMapper false, so nothing is passed on for sync.
     */
    public boolean addDependentAttributes(int parentResourceID,int childResourceID)       {
        return addDependentAttributes(parentResourceID, childResourceID, false);
    }

    /**
     * Maps each attribute dependency between the parent's type and the child's type onto this
     * resource pair. Thresholds are refreshed first for the child and for each of the child's own
     * children, all against parentResourceID. Returns true only when the batch call gives back a
     * non-null result; an SQLException on the lookups leaves it false.
     */
    public boolean addDependentAttributes(int parentResourceID,int childResourceID, boolean synchRCAMapper)       {
        boolean success = false; //NO I18N
        ResultSet rs = null;
        try       {
            String query =null;
            String query1=null;
            ArrayList<String> rcamapper=new ArrayList<>();
            AMPredefinedThresholdConfiguration.updateThreshold(childResourceID, parentResourceID);
            try {  
                // A failure to read or parse the second-level child IDs is printed and skipped, so
                // mapping still goes ahead.
                ArrayList<String> secondaryLevelResIDs = DBUtil.getChildIdsFromParentChildMapper(childResourceID);
                for(String resid : secondaryLevelResIDs) {
                AMPredefinedThresholdConfiguration.updateThreshold(Integer.parseInt(resid), parentResourceID); 
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            query = "select * from AM_HOLISTICAPPLICATION where GROUPTYPE in (1010,1012) and HAID="+parentResourceID; //NO I18N

            // Default join: pairs whose parent attribute belongs to the parent's type and whose
            // child attribute belongs to the child's type, leaving out child attributes of
            // resource type 'HAI'.
            query1="select dep.* from AM_ManagedObject m1,AM_ManagedObject m2,AM_ATTRIBUTES a1,AM_ATTRIBUTES a2,AM_ATTRIBUTESDEPENDENCY dep where m1.resourceid="+parentResourceID+" and m2.resourceid="+childResourceID+" and a1.resourcetype=m1.type and a2.resourcetype=m2.type and dep.parentid=a1.attributeid and dep.childid=a2.attributeid and a2.resourcetype<>'HAI'"; //NO I18N

            rs = AMConnectionPool.executeQueryStmt(query);
            // When the parent is an AM_HOLISTICAPPLICATION row with GROUPTYPE 1010 or 1012, the
            // same join is used without the 'HAI' exclusion, so those child attributes are mapped
            // too.
            if(rs.next())       {
                query1="select dep.* from AM_ManagedObject m1,AM_ManagedObject m2,AM_ATTRIBUTES a1,AM_ATTRIBUTES a2,AM_ATTRIBUTESDEPENDENCY dep where m1.resourceid="+parentResourceID+" and m2.resourceid="+childResourceID+" and a1.resourcetype=m1.type and a2.resourcetype=m2.type and dep.parentid=a1.attributeid and dep.childid=a2.attributeid"; //NO I18N
            }
            // Closed before rs is reassigned; the finally block only closes whatever rs last
            // holds, so without this the first statement would stay open.
            AMConnectionPool.closeStatement(rs);
            rs = AMConnectionPool.executeQueryStmt(query1);
            System.out.println("AMAttributesDependencyAdder : addDependentAttributes : Query ===========>" +query1); //NO I18N
            // Each dependency row yields one insert; for example a row with PARENTID 5 and CHILDID
            // 9 for resources 100 and 200 gives values(100,5,200,9).
            while(rs.next())       {
                String insertQuery = "INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+parentResourceID+","+rs.getString("PARENTID")+","+childResourceID+","+rs.getString("CHILDID")+")"; //NO I18N
                rcamapper.add(insertQuery);
                // The statement is passed on for sync as it is built, before the batch runs, so it
                // goes out even if the batch later fails.
                if(synchRCAMapper==true) {
                    EnterpriseUtil.addUpdateQueryToFile(insertQuery);
                }
            }
            AMConnectionPool.closeStatement(rs);
            try       {
                // executeBatchList prints batch errors and returns null only when nothing could
                // be run, so a false result means no mapping was stored.
                success = AMBatchStmtExecutor.executeBatchList(rcamapper) != null;
            }
            catch(Exception ex)       {
                ex.printStackTrace();
            }
        }
        catch(java.sql.SQLException s)       {
            s.printStackTrace();
        }finally {
            AMConnectionPool.closeStatement(rs);
        }
        return success;	
    }
    
         
    /**
     * Delegates with type null, so both resource types are looked up from the database.
     */
    public boolean addEUMDependentAttributes(int parentResourceID,int childResourceID)	{
        return addEUMDependentAttributes(parentResourceID,childResourceID,null);
     }
    
    /**
     * Adds a health-to-health row and, for parent types in Constants.resourceTypesEUM, an
     * availability-to-availability row between the two resources, run as one JDBC batch on a new
     * statement. A non-null type is used for both parent and child instead of looking them up.
     * Returns true after the batch runs or when RCA is disabled, and false if the batch or
     * statement creation throws.
     */
    public boolean addEUMDependentAttributes(int parentResourceID,int childResourceID,String type)	{
           boolean success = false;
         
           Statement s = null;
           try       {
           s = AMConnectionPool.getConnection().createStatement();
           if(FaultUtil.isRCAEnabled()) {
               String pType=null;
               String cType=null;
               if(type!=null) {
                   pType=type;
                   cType=type;
               }
               else
               {
                    pType = DBUtil.getResourceType(parentResourceID+"");
                    cType = DBUtil.getResourceType(childResourceID+"");
               }
           // Example: a parent type in the set queues two inserts, availability then health; any
           // other type queues only the health insert.
           if(Constants.resourceTypesEUM.contains(pType))
           {
               s.addBatch("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+parentResourceID+","+AMAttributesCache.getAvailabilityId(pType)+","+childResourceID+","+AMAttributesCache.getAvailabilityId(cType)+")"); //NO I18N
           }

           s.addBatch("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+parentResourceID+","+AMAttributesCache.getHealthId(pType)+","+childResourceID+","+AMAttributesCache.getHealthId(cType)+")");
           try       {    
           s.executeBatch();
           s.close();  
           success = true;
           }
           catch(java.lang.Exception sql) {
           sql.printStackTrace();
           }
           }
           else
           {
               // nothing to map when RCA is disabled
               success = true;
           }
           }
           catch(java.sql.SQLException s1) {
                s1.printStackTrace();
            }finally {
                // Closes again after the close inside the batch try; any exception here, including
                // from a null s when createStatement threw, is ignored.
                try{s.close();}catch(Exception ex)   {}
            }
           
           return success;
     }
    public static boolean isEUMParent(int parentId)
    {
        return DBUtil.isEUMParent(parentId+"");
    }
    /**
     * For one resource, maps its health attribute to its own availability attribute and adds rule
     * rows with ANYCONDITIONVALUE 1 for both, each statement run on its own, only when RCA is
     * enabled. APMHelpDeskUtil.addAsCI then runs whether RCA is enabled or not, but is skipped if
     * an earlier insert throws, since all share one try. Returns true in every case.
     */
    public boolean addEUMParentInterDependentAttributes(int resourceID)	{
        try       {
            if(FaultUtil.isRCAEnabled()) {
                String pType = DBUtil.getResourceType(resourceID+"");

                AMConnectionPool.getInstance();
                AMConnectionPool.executeUpdateStmt("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+resourceID+","+AMAttributesCache.getHealthId(pType)+","+resourceID+","+AMAttributesCache.getAvailabilityId(pType)+")"); //NO I18N
                AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("+resourceID+","+AMAttributesCache.getHealthId(pType)+",1)"); //NO I18N
                AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("+resourceID+","+AMAttributesCache.getAvailabilityId(pType)+",1)"); //NO I18N
            }
            APMHelpDeskUtil.addAsCI(resourceID);
        }catch(Exception el) {
            el.printStackTrace();
        }
        return true;
     }
    /**
     * Non-sync form of the single-resource mapping.
     */
    public boolean addInterDependentAttributes(int resourceID) {
        return addInterDependentAttributes(resourceID, false);
    }
     /**
      * Maps dependencies among one resource's own attributes, so parent and child resource are
      * both resourceID, and adds rule rows for its attributes; every statement goes into one list
      * run as a single batch call. Returns true when that batch call gives back a non-null result.
      */
     public boolean addInterDependentAttributes(int resourceID, boolean synchRCAMapper)		{
        boolean success = false;
        ResultSet attr = null, rs = null, rs1 = null;
        try       {
            // Stays empty when the resource has no AM_ManagedObject row, so none of the type
            // checks below match and the generic queries, which join on the same row, return
            // nothing.
            String resourceType = "";
            attr =   AMConnectionPool.executeQueryStmt("select AM_ManagedObject.TYPE from AM_ManagedObject where AM_ManagedObject.RESOURCEID="+resourceID); //NO I18N
            while(attr.next()) {
              resourceType = attr.getString(1);
            }
            AMConnectionPool.closeStatement(attr);
            ArrayList<String> mappingQueries=new ArrayList<>();
            // Only the seven listed types get dependencies and rule rows drawn from their
            // AM_CAM_SCREEN attributes, matched by CAMID equal to the resource ID.
            if(resourceType.equals("JMX1.2-MX4J-RMI") || resourceType.equals("SNMP") || resourceType.equals("RMI") || resourceType.equals("WEBLOGIC-server") || resourceType.equals("JBOSS-server") || resourceType.equals("WebSphere-server") || resourceType.equals("WEBLOGIC-Integration")) //NO I18N
            {
                // Picks dependency rows whose child attribute is on one of this resource's
                // screens; the parent attribute is not checked against the screens.
                String query="SELECT dep.* FROM AM_ATTRIBUTESDEPENDENCY dep,AM_CAM_DC_ATTRIBUTES,AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_SCREEN WHERE AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID=AM_CAM_SCREEN.SCREENID and AM_CAM_SCREEN.CAMID="+resourceID+" and AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=dep.childid";
                rs =  AMConnectionPool.executeQueryStmt(query);
                while(rs.next()) {
                    String insertQuery = "INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+resourceID+","+rs.getString("PARENTID")+","+resourceID+","+rs.getString("CHILDID")+")"; //NO I18N
                    mappingQueries.add(insertQuery);
                    if(synchRCAMapper==true) {
                        EnterpriseUtil.addUpdateQueryToFile(insertQuery);
                    }
                }
                AMConnectionPool.closeStatement(rs);
                String tmpQuery="SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID FROM AM_CAM_DC_ATTRIBUTES,AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_SCREEN WHERE AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID=AM_CAM_SCREEN.SCREENID and AM_CAM_SCREEN.CAMID="+resourceID;
                rs1 =   AMConnectionPool.executeQueryStmt(tmpQuery);
                // These rule rows go into the batch only; unlike the mapper inserts they are not
                // passed on for sync.
                while(rs1.next()) {
                    mappingQueries.add("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("+resourceID+","+rs1.getString("ATTRIBUTEID")+",1)"); //NO I18N
                }
                AMConnectionPool.closeStatement(rs1);
            }
            rs = null;
            // Keeps only dependencies whose parent and child attributes both belong to this
            // resource's type, using two copies of the same type-attribute subquery.
            String dependencyQuery = "select ad.PARENTID, ad.CHILDID from AM_ATTRIBUTESDEPENDENCY ad join (select ATTRIBUTEID from AM_ATTRIBUTES am1 inner join AM_ManagedObject amo on amo.TYPE=am1.RESOURCETYPE where amo.RESOURCEID="+resourceID+")as RES_ATTR on RES_ATTR.ATTRIBUTEID=ad.PARENTID inner join (select ATTRIBUTEID from AM_ATTRIBUTES am1 inner join AM_ManagedObject amo on amo.TYPE=am1.RESOURCETYPE where amo.RESOURCEID="+resourceID+")as RES_ATTR2 on RES_ATTR2.ATTRIBUTEID=ad.CHILDID"; //NO I18N

             // The bound is appended after the last join condition, so for this one type it
             // filters the child attribute ID inside that ON clause, which for an inner join
             // limits rows just as a WHERE filter would.
             if(resourceType.equals("JMX1.2-MX4J-RMI")) //NO I18N
            {
                    dependencyQuery = dependencyQuery + " and ad.childid < 10000000"; //NO I18N
            }
            rs = AMConnectionPool.executeQueryStmt(dependencyQuery);
            String healthId = null;
            while(rs.next())  {
                {
                    mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+resourceID+","+rs.getString("PARENTID")+","+resourceID+","+rs.getString("CHILDID")+")"); //NO I18N
                    if(synchRCAMapper==true) {
                        EnterpriseUtil.addUpdateQueryToFile("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+resourceID+","+rs.getString("PARENTID")+","+resourceID+","+rs.getString("CHILDID")+")"); //NO I18N
                    }
                    // healthId ends as the PARENTID of the last row read, or null when no rows
                    // came back; it feeds the extra insert below.
                    healthId = rs.getString("PARENTID"); //NO I18N
                }
            }
            AMConnectionPool.closeStatement(rs);
            // For the listed type names, and any type whose lowercase form contains windows, one
            // more self-mapping links healthId to child attribute 721.
            if(resourceType.equals("Linux") || resourceType.toLowerCase().contains("windows") || resourceType.equals("Novell") ||  resourceType.equals("FreeBSD") || resourceType.equals("Mac OS") || resourceType.equals("SUN") || resourceType.equals("AIX") || resourceType.equals("HP-UX") || resourceType.equals("HP-TRU64") || resourceType.equals("AS400/iSeries")) //NO I18N
            {
                mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+resourceID+","+healthId+","+resourceID+",721)"); //NO I18N
                if(synchRCAMapper==true) {
                    EnterpriseUtil.addUpdateQueryToFile("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+resourceID+","+healthId+","+resourceID+",721)"); //NO I18N
                }
            }

            // Second pass over all attributes of the resource's type, each getting a rule row with
            // ANYCONDITIONVALUE 1, with the same ID bound for the one type.
            dependencyQuery = "select attr.ATTRIBUTEID from AM_ATTRIBUTES attr,AM_ManagedObject mo where mo.resourceid="+resourceID+" and  attr.resourcetype=mo.type";
            if(resourceType.equals("JMX1.2-MX4J-RMI")) //NO I18N
            {
                    dependencyQuery = dependencyQuery + " and attr.ATTRIBUTEID < 10000000";
            }
            rs = AMConnectionPool.executeQueryStmt(dependencyQuery);
            while(rs.next())  {
                mappingQueries.add("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("+resourceID+","+rs.getString("ATTRIBUTEID")+",1)"); //NO I18N
            }
            AMConnectionPool.closeStatement(rs);
            
         try       {
             success = AMBatchStmtExecutor.executeBatchList(mappingQueries) != null;
         }
         catch(Exception ex)       {
             ex.printStackTrace();
         }
             // Thresholds are refreshed after the batch whatever its result, and any error from
             // that refresh is dropped without printing.
             try {
             AMPredefinedThresholdConfiguration.updateThreshold(resourceID);
             }catch (Exception et) {
             }
        }
        catch(java.sql.SQLException s)       {
            s.printStackTrace();
        }finally {
            // Repeats the closes so a statement left open by an exception partway through is still
            // released.
            AMConnectionPool.closeStatement(attr);
            AMConnectionPool.closeStatement(rs);
            AMConnectionPool.closeStatement(rs1);
        }
        return success;
     }
  /**
   * Adds one resource-pair mapping only if AM_ATTRIBUTESDEPENDENCY has that attribute pair and
   * AM_RCAMAPPER does not yet hold the exact row, so repeated calls add nothing. After inserting,
   * it adds a rule row for the parent resource and attribute unless one already exists. Any error
   * is printed and the method returns normally.
   */
  public void checkAndAdd(int parentResID,int parentAttribID,int childResId,int childAttribID){
    ResultSet criteriaForRelation=null;
    ResultSet alreadyAdded=null;
    ResultSet forRCARules=null;
    try {
    criteriaForRelation = AMConnectionPool.executeQueryStmt("select PARENTID from AM_ATTRIBUTESDEPENDENCY where PARENTID="+parentAttribID+" and CHILDID="+childAttribID); //NO I18N
      if(criteriaForRelation.next()){
         alreadyAdded = AMConnectionPool.executeQueryStmt("select PARENTRESOURCEID from AM_RCAMAPPER where PARENTRESOURCEID="+parentResID+" and PARENT_RESOURCEATTRIBUTEMAPPERID="+parentAttribID+" and CHILDRESOURCEID="+childResId+" and CHILD_RESOURCEATTRIBUTEMAPPERID="+childAttribID); //NO I18N
         if(!alreadyAdded.next()){
            AMConnectionPool.executeUpdateStmt("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+parentResID+","+parentAttribID+","+childResId+","+childAttribID+")"); //NO I18N
            // The rule check runs only right after a new mapping insert, so an existing mapping
            // with no rule row is left as it is.
            forRCARules = AMConnectionPool.executeQueryStmt("select ANYCONDITIONVALUE from AM_RCARULESMAPPER where RESOURCEID="+parentResID+" and ATTRIBUTE="+parentAttribID); //NO I18N
             if(!forRCARules.next()){
                AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("+parentResID+","+parentAttribID+",1)"); //NO I18N
            }
         }
      }
    }catch(Exception e){
    e.printStackTrace();
    }finally {
     AMConnectionPool.closeResultSet(criteriaForRelation);
     AMConnectionPool.closeResultSet(alreadyAdded);
     AMConnectionPool.closeResultSet(forRCARules);
    }
  }
  public void deleteInterDependantAttributes(int resourceid) {
        deleteInterDependantAttributes(resourceid, false);
    }
       /**
        * Removes the resource's self-mappings, those whose parent and child resource are both
        * resourceid, and all of its rule rows. Each delete has its own try, so the rule delete is
        * still attempted if the first delete fails. Only the mapper delete is passed on for sync.
        */
       public void deleteInterDependantAttributes(int resourceid,boolean synchRCAMapper)       {
        String deletequery = "delete from AM_RCAMAPPER where AM_RCAMAPPER.PARENTRESOURCEID="+resourceid+" and AM_RCAMAPPER.CHILDRESOURCEID="+resourceid+""; //NO I18N
        try       {
            AMConnectionPool.executeUpdateStmt(deletequery);
            if(synchRCAMapper==true) {
                EnterpriseUtil.addUpdateQueryToFile(deletequery);
            }
        }
        catch(Exception ex)       {
            ex.printStackTrace();
        }

        deletequery = "delete from AM_RCARULESMAPPER where AM_RCARULESMAPPER.RESOURCEID="+resourceid+""; //NO I18N
        try       {
            AMConnectionPool.executeUpdateStmt(deletequery);
        }
        catch(Exception ex)       {
            ex.printStackTrace();
        }
    }

    public void deleteDependantAttributes(int parentid,int childid){
        deleteDependantAttributes(parentid,childid,false);
    }

    /**
     * Removes every mapping from parentid to childid, for all attribute pairs, in that direction
     * only; rows with parent and child swapped stay. The delete is passed on for sync only after
     * it runs without throwing.
     */
    public void deleteDependantAttributes(int parentid,int childid, boolean synchRCAMapper)       {
        String deletequery = "delete from AM_RCAMAPPER where AM_RCAMAPPER.PARENTRESOURCEID="+parentid+" and AM_RCAMAPPER.CHILDRESOURCEID="+childid+"";
        try       {
            AMConnectionPool.executeUpdateStmt(deletequery);
            if(synchRCAMapper==true) {
                EnterpriseUtil.addUpdateQueryToFile(deletequery);
            }
        }
        catch(Exception ex)       {
            ex.printStackTrace();
        }
    }
    /**
     * Runs the two-resource mapping once for resource IDs 1 and 2 and prints the returned flag.
     */
    public static void main(String arg[]){
       AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
       System.out.println(" Addition Success??? "+adder.addDependentAttributes(1,2)); //NO I18N
    }
}
