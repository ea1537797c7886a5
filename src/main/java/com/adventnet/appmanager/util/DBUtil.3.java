package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import java.io.FileInputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public final class DBUtil {
    private static Map attributeConfigMap=new HashMap();
    private static Map attributeExtInfo = new HashMap();
    public static String MonitorGroupCalculation=null;

    public static ArrayList TableNames=null;
    public static HashMap<String , Map > resourceTypeList; 

    
    /**
     * resourceTypeList must be assigned before this runs. The result maps each category to a map
     * from label to resource type. APP and other categories use DISPLAYNAME as the label, while
     * SYS uses SUBGROUP. The query returns one row per (SUBGROUP, RESOURCEGROUP), with MAX
     * choosing a single type; a later row with the same label overwrites an earlier one.
     */
    public static void loadresourceTypeList() { 
    ResultSet rs1=null;
    try {
        
        String query1 ="select MAX(AM_ManagedResourceType.RESOURCEGROUP) AS CATEGORY ,(MAX(AM_ManagedResourceType.RESOURCETYPE)) as RESOURCETYPE,MAX(COALESCE(AM_ManagedResourceType.DISPLAYNAME,SHORTNAME)) as DISPLAYNAME,AM_ManagedResourceType.SUBGROUP from AM_ManagedResourceType left outer join AM_ManagedObject on AM_ManagedObject.type=AM_ManagedResourceType.RESOURCETYPE and RESOURCETYPE NOT LIKE 'NMT%' group by AM_ManagedResourceType.SUBGROUP,RESOURCEGROUP order by RESOURCEGROUP,SUBGROUP";
        rs1 = AMConnectionPool.executeQueryStmt(query1);
        while (rs1.next()) {
            if(resourceTypeList.containsKey(rs1.getString(1))){
                Map subCategory=(HashMap)resourceTypeList.get(rs1.getString(1));
                if(rs1.getString(1).equals("APP")){
                    
                    // For WebLogic Server the value is the SUBGROUP column rather than the
                    // resource type.
                    if(rs1.getString(3).equals("WebLogic Server")){
                      subCategory.put(rs1.getString(3),rs1.getString(4));
                    }
                    else{
                      subCategory.put(rs1.getString(3),rs1.getString(2));
                    }
                }
                else if(rs1.getString(1).equals("SYS") && (!rs1.getString(4).equals("Unknown"))){
                    if(rs1.getString(4).equals("Windows")){
                    //Win no need double check
                    subCategory.put(rs1.getString(4),"windows");
                   }
                   else{
                    subCategory.put(rs1.getString(4),rs1.getString(2));
                   }
                }
                else if((!rs1.getString(1).equals("APP")) &&(!rs1.getString(1).equals("SYS"))){
                    subCategory.put(rs1.getString(3),rs1.getString(2));
                }
                resourceTypeList.put(rs1.getString(1),subCategory);
            }
            else{
                    Map sub=new HashMap();
                    if(rs1.getString(1).equals("APP")){
                    if(rs1.getString(3).equals("WebLogic Server")){
                      sub.put(rs1.getString(3),rs1.getString(4));
                    }
                    else{
                      sub.put(rs1.getString(3),rs1.getString(2));
                    }
                    }
                    else if(rs1.getString(1).equals("SYS") && (!rs1.getString(4).equals("Unknown"))){
                       if(rs1.getString(4).equals("Windows")){
                        //Win no need double check
                        sub.put(rs1.getString(4),"windows");
                    }
                    else{
                        sub.put(rs1.getString(4),rs1.getString(2));
                    }
                    }
                    else if((!rs1.getString(1).equals("APP")) &&(!rs1.getString(1).equals("SYS"))){
                    sub.put(rs1.getString(3),rs1.getString(2));
                    }
                    resourceTypeList.put(rs1.getString(1),sub);
            }
            
        }
        // The VIR and SYS entries are added after the loop, so they are always present and replace
        // any database row with the same label. The map is created when the database returned no
        // row for the category.
        Map virCategory=(HashMap)resourceTypeList.get("VIR");
        if(virCategory==null){
        virCategory=new HashMap();
        }
        virCategory.put("Kubernetes","Kubernetes");
        virCategory.put("Hyper-V Virtual Machine","HyperVVirtualMachine");    
        virCategory.put("Virtual Machine","VirtualMachine");    
        resourceTypeList.put("VIR",virCategory);
        
        Map sysCategory=(HashMap)resourceTypeList.get("SYS");
        if(sysCategory==null){
        sysCategory=new HashMap();
        }
        sysCategory.put("Sun Solaris","SUN");    
        resourceTypeList.put("SYS",sysCategory);
        
        } catch (Exception e) {
        e.printStackTrace();
    } finally{
        AMConnectionPool.closeStatement(rs1);
    }
      
    }
    /**
     * The locale system property is matched case-insensitively against "zh_CN". If the lookup
     * throws, an empty string is returned.
     */
    public static String getHelpLink(){
	    String help = new String();
        try{
        if("zh_CN".equalsIgnoreCase(System.getProperty("locale"))){
            help = getGlobalConfigValue("am.help.website.china");
        }
        else{
            help = getGlobalConfigValue("am.help.website");
        }
        }catch(Exception e){
            e.printStackTrace();
        }
	 return help; 
    }
    /**
     * Each row holds keys value, label, XCOORD and YCOORD. Properties rejects null values, so a
     * NULL column stops the loop, and the rows read up to that point are returned.
     */
    public static List getGMapCountries() {
        int numberofusers = 0;
        String query = "select ID,NAME, TYPE,XCOORD ,YCOORD  from AM_GMapCountryCoord ORDER BY NAME";
        List rows = new ArrayList();
        Properties row =null;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                row= new Properties();
                row.setProperty("value", rs.getString("ID"));
                row.setProperty("label", rs.getString("NAME"));
                row.setProperty("XCOORD", rs.getString("XCOORD"));
                row.setProperty("YCOORD", rs.getString("YCOORD"));
                rows.add(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            AMConnectionPool.closeStatement(rs);
        }
        return rows;
        }
    /**
     * Integer.parseInt does not trim, so " 12" fails here and the method returns null.
     */
    public static String[] getAttributeDetails(String attributeID) {
    try {
        return getAttributeDetails(Integer.parseInt(attributeID));
    } catch (NumberFormatException e) {
        e.printStackTrace();
    }
        return null;

    }
    /**
     * The cache key is the raw string, so "12" and " 12" are cached separately even though both
     * query id 12. A missing row is not cached. A null id fails at trim, the exception is caught,
     * and the method returns null.
     */
    public static String[] getAttributeExtDetails(String attributeid){
    
            ResultSet rs=null;
           try {
               boolean queryDB = attributeExtInfo.get(attributeid)==null;
            if (queryDB) {
            long attrId = Long.parseLong(attributeid.trim());
            rs = AMConnectionPool.executeQueryStmt("select DATATABLE,RESID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL from AM_ATTRIBUTES_EXT where ATTRIBUTEID="+attrId);
                if (rs.next()) {
                   String attrDet[]=new String[5];
                   attrDet[0]= rs.getString("DATATABLE");
                   attrDet[1]= rs.getString("RESID_COL");
                   attrDet[2]= rs.getString("VALUE_COL");
                   attrDet[3]= rs.getString("COLTIME_VAL");
                   attrDet[4]= rs.getString("ATTRIBUTE_LEVEL");
                    attributeExtInfo.put(attributeid, attrDet);
                }
            }
        } catch (Exception ex) {
           ex.printStackTrace();
        } finally {
            if( rs != null){
                AMConnectionPool.closeResultSet(rs);
            }
        }
        return (String[])(String[]) attributeExtInfo.get(attributeid);
    
    }

    /**
     * Results are cached under the decimal string of the id, and
     * removeAttributeFromAttributeDetailsMap must use that same key. An id with no row is not
     * cached, so it is queried again and reported to AMDiagnoseUtil on every call.
     */
    public static String[]  getAttributeDetails(int attributeID) {
        ResultSet consResult = null;
        try {
            boolean queryDB = attributeConfigMap.get("" + attributeID) == null;
            if (queryDB) {
                                consResult = AMConnectionPool.executeQueryStmt("select AM_ATTRIBUTES.DISPLAYNAME as ATTRIBUTE,"
                        + "AM_ATTRIBUTES.UNITS unit, AM_ATTRIBUTES.TYPE ATTRIBTYPE ,AM_ATTRIBUTES.ATTRIBUTE ATB,AM_ATTRIBUTES.ATTRIBUTE ATTRIBUTENAME,AM_ATTRIBUTES.RESOURCETYPE from AM_ATTRIBUTES "
                        + " where AM_ATTRIBUTES.ATTRIBUTEID=" + attributeID);
                if (consResult.next()) {
                   String attrDet[]=new String[6];
                   // getInt returns 0 for a SQL NULL type, so a missing type becomes "0".
                   attrDet[0]= "" + consResult.getInt("ATTRIBTYPE");
                        attrDet[1] = FormatUtil.getString(consResult.getString("ATTRIBUTE"));
                        String unit =  consResult.getString("unit");
                        // The unit slot always starts with a space: " ms" when a unit exists, or
                        // just " " when the unit is null.
                        attrDet[2] = " ";
                        if (unit != null) {
                           attrDet[2]=" " + FormatUtil.getString(unit);
                        }
                        attrDet[3]=consResult.getString("ATTRIBUTENAME");
                        attrDet[4]=consResult.getString("ATB");
                        attrDet[5]=consResult.getString("RESOURCETYPE");
                    attributeConfigMap.put("" + attributeID, attrDet);
                }
            }
        } catch (Exception ee) {
            AMLog.debug("Exception when getting attribute details" + ee);
            ee.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(consResult);
        }
        String[] attribList =(String[] )(String[]) attributeConfigMap.get("" + attributeID);
        if (attribList == null) {
            AMDiagnoseUtil.populateFailedAttributes(attributeID);
        }
            return attribList;
    }
    /**
     * Tokens are not trimmed. "1, 2" removes "1" and " 2", and " 2" never matches a key stored by
     * getAttributeDetails. StringTokenizer skips empty tokens.
     */
    public static void removeAttributeFromAttributeDetailsMap(String attributeIds){
        StringTokenizer token = new StringTokenizer(attributeIds, ",");
        while(token.hasMoreTokens()){
            String attrbId = token.nextToken();
            attributeConfigMap.remove(attrbId);
        }
    }
    /**
     * This is true as soon as any AM_MAILSETTINGS row exists, even if HOST is NULL.
     */
    public static boolean checkMailSettings() {
    boolean ismailset = false;
    String q1 = "select HOST from AM_MAILSETTINGS ";
    ResultSet rst = null;
    try {
        rst = AMConnectionPool.executeQueryStmt(q1);
        if (rst.next()) ismailset = true;
    } catch (Exception e) {
        e.printStackTrace();
    } finally{
        AMConnectionPool.closeStatement(rst);
    }
    return ismailset;
    }    
    
    /**
     * The value is cached in a static field after the first successful read and never re-read. If
     * the setting row is absent, "false" is cached. If the query throws or VALUE is NULL, the
     * field stays null and the next call queries again.
     */
    public String getGlobalConfigValueForMGAvailability() throws Exception{
        if(MonitorGroupCalculation == null) {
        String query="select VALUE from AM_GLOBALCONFIG where NAME='MGServiceAvailability'";
        String retVal = "";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                MonitorGroupCalculation = rs.getString("VALUE");
            } else {
                MonitorGroupCalculation = "false";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        }
        return MonitorGroupCalculation;
    }
/**
 * TableNames is assigned before the query runs, so if the query fails, the empty or partial list
 * is cached and returned on every later call. All callers share this one list instance.
 */
public static ArrayList getAllArchiveTableNames() throws Exception {
        if(TableNames==null) {
            ResultSet set=null;
            try {
                TableNames=new ArrayList();
                set = AMConnectionPool.executeQueryStmt("select DISTINCT ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where isarchiveing=1 or REPORTS_ENABLED=1 order by ARCHIVEDDATA_TABLENAME");
                while(set.next()){
                    TableNames.add(set.getString("ARCHIVEDDATA_TABLENAME"));
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            finally{
                AMConnectionPool.closeStatement(set); 
            }
        }
        return TableNames;
    }  

   /**
    * The map goes from RESOURCENAME to DISPLAYNAME for SYS-group monitors. A repeated resource
    * name keeps the last display name read.
    */
   public static HashMap getDisplayNameForDisk(){
       ResultSet set=null;
       HashMap display=new HashMap();
       try {
           String query = "SELECT AM_ManagedObject.RESOURCENAME as RESOURCENAME,AM_ManagedObject.DISPLAYNAME as DISPLAYNAME FROM AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedResourceType.RESOURCEGROUP='SYS'";
           set = AMConnectionPool.executeQueryStmt(query);
           String displayname="";
           String resourcename="";
           while (set.next()) {
               displayname = set.getString("DISPLAYNAME");
               resourcename = set.getString("RESOURCENAME");
               display.put(resourcename,displayname);
           }
           AMConnectionPool.closeStatement(set); 
       } catch (Exception e) {
           e.printStackTrace();
       }
       return display;
   }

   /**
    * Vector.toString gives "[3, 7]", and stripping the brackets leaves "3, 7". So with column "ID"
    * the result is "ID in (3, 7)". Elements are inserted unquoted and must already be valid SQL
    * literals. A null or empty vector yields "ID in (-1) " so the SQL stays valid.
    */
   public static String getCondition(String column, Vector v){
       StringBuffer condition=new StringBuffer(column+" in (");
       if(v==null ) return column + " in (-1) ";
       if(v!=null && v.size()==0) return column+ " in (-1) ";
       String idStr = v.toString();
       idStr =idStr.substring(1, idStr.length()-1);
       condition.append(idStr);
       condition.append(")");
       return condition.toString(); 
   }
   

    public static Properties getRawValueDetails(){
                ResultSet set=null;
                Properties summary=new Properties();
                FileInputStream F1=null;
                try {
                        String q1 = "select VALUE from AM_GLOBALCONFIG where NAME='ISRawValue'";
                        set = AMConnectionPool.executeQueryStmt(q1);
                        if (set.next()) {
                            summary.setProperty("israw", set.getString("VALUE"));
                        }
                        String rawval="2";
                       String val=DBUtil.getServerConfigValue("am.rawdata.value");
                       if(val!=null){
                           try {
                       if(Integer.parseInt(val)<=7)
                            rawval=val;
                       else
                           rawval="7";
                           }
                             catch (Exception e) {
                    }
                        }
                AMConnectionPool.closeStatement(set); 
                } catch(Exception ex) {
                     ex.printStackTrace();
                     }
                     
                return summary;
       }
    /**
     * This counts resource types listed in AM_ManagedResourceType for each category, whether or
     * not any monitor of that type exists. It also counts monitor groups of holistic type 0 under
     * the key "HAI". The keys are the category codes.
     */
    public static Properties getRawValue(){
            ResultSet set=null;
            Properties summary=new Properties();
            try {
                String q1 = "select VALUE from AM_GLOBALCONFIG where NAME='ISRawValue'";
                set = AMConnectionPool.executeQueryStmt(q1);
                if (set.next()) {
                    summary.setProperty("israw", set.getString("VALUE"));
                }
                    // The default is 2, and values above 7 are capped. For example, "12" gives
                    // "7". A non-numeric value keeps 2, and values of 7 or below, including zero
                    // or negatives, pass through unchanged.
                    String rawval="2";
                    String val=DBUtil.getServerConfigValue("am.rawdata.value");
                    if(val!=null){
                        try {
                    if(Integer.parseInt(val)<=7){
                            rawval=val;
                    }else{
                            rawval="7";
                    }
                        }
                        catch (Exception e) {
                    }
                    }
                    summary.setProperty("rawvalue", rawval);
                    
              ArrayList allTypes = new ArrayList(Arrays.asList(Constants.categoryLink));
              // HAI is not a resource group, so it is appended here and counted by its own query
              // instead of the generic one.
              allTypes.add("HAI");
              for(int i=0;i<allTypes.size();i++)
              {
                    String type=allTypes.get(i).toString();
                    String query="";
                    if("APP".equals(type)){
                        query = "SELECT count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='APP' and RESOURCETYPE in " + Constants.resourceTypes + " and DISPLAYNAME NOT IN ('WebLogic Clusters') ";
                    }
                    else if("SYS".equals(type)){
                        query="SELECT  count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='SYS' and RESOURCETYPE in "+Constants.resourceTypes+" and  RESOURCETYPE NOT IN('Node','WindowsNT','WindowsNT_Server','Windows95','SUN PC','Windows 2000','Windows 2003','Windows XP','Windows Vista','Windows 7','Windows 2008','Windows 8','Windows 10','Windows 2012','Windows 2016','Windows 2019','snmp-node') ";
                    }
                    else if("TM".equals(type)){
                        query="SELECT  count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='TM' and RESOURCETYPE in "+Constants.resourceTypes+" and  RESOURCETYPE NOT IN('WTA') ";
                    }
                    else if("HAI".equals(type)){
                        query="select count(*) as Value  from AM_ManagedObject,AM_HOLISTICAPPLICATION where RESOURCEID=HAID and  AM_HOLISTICAPPLICATION.TYPE="+ 0;
                    }
                    else{
                        query = "SELECT count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='" + type + "' and RESOURCETYPE in " + Constants.resourceTypes + " and SUBGROUP not in ('RMI') ";
                    }
                    
                    set = AMConnectionPool.executeQueryStmt(query);
                    if(set.next())
                    {
                        summary.setProperty(allTypes.get(i).toString(), set.getString("Value"));
                    }
              }
              AMConnectionPool.closeStatement(set); 
             
            } catch(Exception ex) {
                ex.printStackTrace();
                    }
          return summary;
      }
    /**
     * Unlike getRawValue, this joins AM_ManagedObject, so a resource type is counted only if at
     * least one monitor of that type exists.
     */
    public static Properties getManagedResourceTypesCount(){
            ResultSet set=null;
            Properties summary=new Properties();
            FileInputStream F1=null;
            try {
                    String q1 = "select VALUE from AM_GLOBALCONFIG where NAME='ISRawValue'";
                    set = AMConnectionPool.executeQueryStmt(q1);
                    if (set.next()) {
                        summary.setProperty("israw", set.getString("VALUE"));
                    }
                    String rawval="2";
                   String val=DBUtil.getServerConfigValue("am.rawdata.value");
                   if(val!=null){
                       try {
                   if(Integer.parseInt(val)<=7)
                        rawval=val;
                   else
                       rawval="7";
                       }
                         catch (Exception e) {
                }
                    }
                    summary.setProperty("rawvalue", rawval);
                    
              ArrayList allTypes = new ArrayList(Arrays.asList(Constants.categoryLink));
              allTypes.add("HAI");
              for(int i=0;i<allTypes.size();i++)
              {
                    String type=allTypes.get(i).toString();
                    String query="";
                    if("APP".equals(type)){
                    query="SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='APP' and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in "+Constants.resourceTypes+ " and AM_ManagedResourceType.DISPLAYNAME NOT IN ('WebLogic Clusters') ";
                    }
                    else if("SYS".equals(type)){
                    query="SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='SYS' and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in "+Constants.resourceTypes;
                    }
                    else if("TM".equals(type)){
                    query="SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='TM' and  AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in "+Constants.resourceTypes+" and  RESOURCETYPE NOT IN('WTA')";
                    }
                    else if("HAI".equals(type)){
                     query="select COUNT(*) as Value  from AM_ManagedObject,AM_HOLISTICAPPLICATION where RESOURCEID=HAID and  AM_HOLISTICAPPLICATION.TYPE=0";
                    }
                    else{
                    query = "SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='" + type + "' and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in " + Constants.resourceTypes + " and SUBGROUP not in ('RMI')";
                    } 
                    set = AMConnectionPool.executeQueryStmt(query);
                    if(set.next())
                    {
                        summary.setProperty(allTypes.get(i).toString(), set.getString("Value"));
                    }
              }
             
            } catch(Exception ex) {
                ex.printStackTrace();
                    }finally{
                      AMConnectionPool.closeStatement(set); 
                      if(F1!=null){try{F1.close();}catch(Exception e){}}
                    }
          return summary;
      }
    
    /**
     * Every column is read as a string, using 1-based JDBC indexes. If the query fails, the rows
     * read so far are returned, which may be an empty list. The query text is run exactly as
     * given.
     */
    public static ArrayList<ArrayList> getRows(String query) {
        ResultSet set=null;
        ArrayList<ArrayList> v = new ArrayList<ArrayList>();
        try {
            set = AMConnectionPool.executeQueryStmt(query);
            ResultSetMetaData metadata=set.getMetaData();
            int columncount=metadata.getColumnCount();
            while (set.next()) {
              ArrayList<String> row = new ArrayList<String>(columncount);
              for(int i=1;i<=columncount;i++){
                  String name=set.getString(i);
                  row.add(name);
              }
                v.add(row);
            }
        } catch (Exception exp) {
             exp.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(set);
        }
       return v;
        
    }
    
    /**
     * Only column 1 is read. On failure, the values collected so far are returned.
     */
    public static ArrayList<String> getRowsForSingleColumn(String query) {
        ResultSet set = null;
        ArrayList<String> valueList = new ArrayList<String>();
        try {
            set = AMConnectionPool.executeQueryStmt(query);
            while (set.next()) {
                String name = set.getString(1);
                valueList.add(name);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(set);
        }
        return valueList;
    }
   /**
    * This is true only when SITEINFO has more than one row. A failed query yields no rows and so
    * returns false.
    */
   public static boolean isSharedProbe(){
      String query="select SITENAME from SITEINFO";
      ArrayList firstrow=getRows(query);
      boolean toRet = false;
      if (firstrow.size() > 1){
          toRet = true;
      }
      return toRet;
   }
   /**
    * The query has no ORDER BY, so with several rows any one SITEID may come back. It returns null
    * when the table is empty.
    */
   public static String getSiteID(){
       String query="select SITEID from SITEINFO";
       ArrayList firstrow=getRows(query);
       String siteId = null;
       if (firstrow.size() > 0){
           ArrayList row1 = (ArrayList) firstrow.get(0);
           siteId = (String) row1.get(0);
       }
       return siteId;
   }
   /**
    * Parsing to long and formatting back means only a plain integer reaches the SQL text. For
    * example, " 042 " becomes "42". Null or non-numeric input returns null before any query runs.
    */
   public static String getFirstParentId(String childId){
       String id;
       try {
           id = String.valueOf(Long.parseLong(childId.trim()));
       } catch (Exception e) {
           return null;
       }
       String parentQuery = "select PARENTID from AM_PARENTCHILDMAPPER where CHILDID='"+id+"'";
       // In this edition a parent counts only if it is a holistic application with APP_TYPE
       // 'SITE'. Other parents are ignored.
       if(EnterpriseUtil.isIt360MSPEdition){
          parentQuery = "select PARENTID from AM_PARENTCHILDMAPPER,AM_HOLISTICAPPLICATION_EXT where AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION_EXT.RESOURCEID and CHILDID='"+id+"' and APP_TYPE='SITE'";
       }
       ArrayList firstrow=getRows(parentQuery);
       String parentId = null;
       if (firstrow.size() > 0){
           ArrayList row1 = (ArrayList) firstrow.get(0);
           parentId = (String) row1.get(0);
       }
       return parentId;
   }
   /**
    * This is true when at least one parent exists. An invalid id gives false.
    */
   public static boolean isChildAlreadyAdded(String childId){
       boolean toRet = getFirstParentId(childId) == null ? false : true;
       return toRet;
   }
}
