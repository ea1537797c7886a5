package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import java.io.File;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public final class  DBUtil {

  public static HashMap username_userid_mapping;

    

    public static String getSingleDataFromDB( String query) {

        String data = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
        	stmt = AMConnectionPool.getConnection().createStatement();
            rs = stmt.executeQuery(query);
            if(rs.next()) {
            	data = rs.getString(1);
            }
            AMConnectionPool.closeStatement(rs);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        finally
        {
            try
            {
            	if(stmt!=null)
            	{
            		stmt.close();
                    if(rs!=null)
                		rs.close();
            	}
            }
            catch(SQLException ex)
            {
                ex.printStackTrace();
            }                      
        }
    	return data;

    }




  public static boolean isSiteId(String amISiteId)
  {
    String isSiteIdQuery = "select RESOURCEID from AM_HOLISTICAPPLICATION_EXT where RESOURCEID=? and APP_TYPE='SITE'";
    boolean toRet = false;
    PreparedStatement ps = null;
    ResultSet rs = null;
    try
    {
      ps = AMConnectionPool.getConnection().prepareStatement(isSiteIdQuery);
      ps.setString(1, amISiteId);
      rs = ps.executeQuery();
      if(rs.next())
        toRet = true;
    }
    catch(SQLException e)
    {
      e.printStackTrace();
    }
    finally
    {
      closeQuietly(rs, ps);
    }
    return toRet;
  }

  private static void closeQuietly(ResultSet rs, Statement stmt)
  {
    try { if(rs!=null) rs.close(); } catch(SQLException e) { e.printStackTrace(); }
    try { if(stmt!=null) stmt.close(); } catch(SQLException e) { e.printStackTrace(); }
  }

  private static String placeholders(int count)
  {
    StringBuilder sb = new StringBuilder();
    for(int i = 0; i < count; i++) {
      if(i > 0) sb.append(",");
      sb.append("?");
    }
    return sb.toString();
  }

  private static long[] parseIdList(String ids)
  {
    String[] parts = ids.split(",");
    long[] values = new long[parts.length];
    for(int i = 0; i < parts.length; i++) {
      values[i] = Long.parseLong(parts[i].trim());
    }
    return values;
  }

    public static Vector getAlertData ( String entityID, String resourceID){
        return getAlertData( entityID, resourceID,0);
    }

    public static Vector getAlertData( String entityID , String resourceID, int startIndex ) {
        new AMConnectionPool();
        Vector v = new Vector();
        HashMap history = new HashMap();
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query = null;
    	String port = System.getProperty("webserver.port");
        try {
            String hotname=InetAddress.getLocalHost().getHostName();
            if(EnterpriseUtil.isAdminServer())
            {
            	int masId = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(resourceID));
                masId = masId*EnterpriseUtil.RANGE;
                query = "select HOST,PORT from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE="+masId;
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()){
                	hotname = rs.getString(1);
                	port = rs.getString(2);
                }
            }
        query= "select ID,TTIME as TIME,DISPLAYNAME,SEVERITY,TEXT,ENTITY,CATEGORY,SOURCE," +
        		"URL,CONFVALUE,AM_MONITOR_DEBUG_INFO.TYPE,AM_MONITOR_DEBUG_INFO.COLLECTIONTIME " +
        		"from AM_ManagedObject  left join Event on Event.SOURCE=AM_ManagedObject.RESOURCEID " +
        		"left join AM_MONITOR_DEBUG_INFO on FLOOR(TTIME/(1*60*1000))=FLOOR(COLLECTIONTIME/(1*60*1000)) " +
        		"and  REFERENCEID=?  left join AM_CONFIGURATION_INFO on " +
        				"AM_CONFIGURATION_INFO.RESOURCEID=AM_MONITOR_DEBUG_INFO.RESOURCEID and " +
        				"AM_CONFIGURATION_INFO.ATTRIBUTEID=5104 and  AM_CONFIGURATION_INFO.LATEST=1   where ENTITY=?  " +
        		"order by AM_MONITOR_DEBUG_INFO.TYPE,SOURCE,TIME desc";
            if(startIndex>0){
              query=DBQueryUtil.addLimit(query, startIndex, 25, "AM_MONITOR_DEBUG_INFO.TYPE,SOURCE,TIME",false);
            }else{
              query = DBQueryUtil.getTopNValues(query, 25);
            }
        ps = AMConnectionPool.getConnection().prepareStatement(query);
        ps.setString(1, resourceID);
        ps.setString(2, entityID);
        rs = ps.executeQuery();
            while (rs.next()) {
            		StringBuffer tempurl = new StringBuffer ();
            		Properties props = new Properties();
            		String sev = rs.getString("SEVERITY");
                    String s1 = getSeverityForAlert(sev);
                    String str[] = s1.split("#");
                    props.setProperty("entity", rs.getString("ENTITY"));
                    props.setProperty("severity", str[0]);
                    props.setProperty("category", rs.getString("CATEGORY"));
                    props.setProperty("source", rs.getString("SOURCE"));
                    props.setProperty("time", FormatUtil.formatDT(rs.getString("TIME")));
                    props.setProperty("imgsrc", str[1]);
                    props.setProperty("milliseconds", rs.getString("TIME"));
                    Properties pp = (Properties)history.get(rs.getString("ID"));
    			    if(pp !=null)
    	            {
    		         String exText=EnterpriseUtil.decodeString((String)pp.get("text"));
					 tempurl.append(exText);

    	            }
    	            else
    	            {
                tempurl.append(EnterpriseUtil.decodeString(rs.getString("TEXT")));
    	            }


                    
            		if(rs.getString("TYPE") != null){
                    if(rs.getString("TYPE").equals("Thread Dump")){
        				Date logDate = new Date (rs.getLong("COLLECTIONTIME"));
        				tempurl.append("<a class=\"resourcename\" href=\"http://").append(hotname).append(":").append(port).append(rs.getString("URL"))
            			.append("\" target='_blank'>"+logDate+"</a><br>");
        			}else if(rs.getString("TYPE").equals("Heap Dump")){
        				tempurl.append("<span title='").append(rs.getString("CONFVALUE")).append("&#92;").append(rs.getString("URL")).append("'> ").append(rs.getString("URL")).append(" </span>").append("<br>");
        			}else if(rs.getString("TYPE").equals("Execute Query Action")){
        				Date logDate = new Date (rs.getLong("COLLECTIONTIME"));
        				tempurl.append("<a class=\"resourcename\" href=\"http://").append(hotname).append(":").append(port).append(rs.getString("URL"))
            			.append("\" target='_blank'>"+logDate+"</a><br>");
        			}
            		}
            		props.put("text",tempurl);
                    history.put(rs.getString("ID"), props);
            }
            Object [] key = history.keySet().toArray();
            Arrays.sort(key, Collections.reverseOrder());
            Properties tempprops = new Properties();
            for (int i = 0; i < key.length; i++) {
            	tempprops = (Properties) history.get(key[i]);
                v.add(tempprops);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
            closeQuietly(null, ps);
        }
        return v;
    }



    public static String getSeverityForAlert(String num){
        if("5".equals(num))
            return "Clear#/images/icon_health_clear.gif";
        else if("4".equals(num))
            return "Warning#/images/icon_health_warning.gif";
        else if("1".equals(num))
            return "Critical#/images/icon_health_critical.gif";
        else if("6".equals(num))
            return "Unknown#/images/icon_health_unknown.gif";
        return null;
    }

    
    public static void updatePwdKey()
    {
    	new AMConnectionPool();
        try
        {
            Properties p1 = new Properties();
            p1.setProperty("primary","AMUSERNAME,PROTOCOL");
            p1.setProperty("pass","PROXYPASSWORD");
            Properties p2 = new Properties();
            p2.setProperty("primary","RESOURCEID");
            p2.setProperty("pass","PASSWORD");
            Properties p3 = new Properties();
            p3.setProperty("primary","RESOURCEID");
            p3.setProperty("pass","COMMUNITYSTRING");
            Properties p4 = new Properties();
            p4.setProperty("primary","RESOURCENAME,COMPONENTNAME");
            p4.setProperty("pass","PASSWORD");
            Properties p5 = new Properties();
            p5.setProperty("primary","ID");
            p5.setProperty("pass","PASSWORD");
	        Properties p6 = new Properties();
	        p6.setProperty("primary","ID");
	        p6.setProperty("pass","PASSWORD");
	        Properties p7 = new Properties();
	        p7.setProperty("primary","ID");
	        p7.setProperty("pass","PASSWORD");
	        Properties p8 = new Properties();
	        p8.setProperty("primary","ID");
	        p8.setProperty("pass","PASSWORD");
	        Properties p9 = new Properties();
	        p9.setProperty("primary","ID");
	        p9.setProperty("pass","PASSWORD");
	        Properties p11 = new Properties();
	        p11.setProperty("primary","URLID");
	        p11.setProperty("pass","PASSWORD");
	        Properties p12 = new Properties();
	        p12.setProperty("primary","RESID");
	        p12.setProperty("pass","PASSWORD"); 
		    Properties p13 = new Properties();
		    p13.setProperty("primary","RESOURCENAME,COMPONENTNAME"); 
		    p13.setProperty("pass","PASSWORD"); 
		    HashMap tables = new HashMap();
		    tables.put("AM_ProxyServerConfig",p1);
		    tables.put("AM_RESOURCECONFIG",p2);
		    tables.put("AM_SNMP_EXT_INFO",p3);
	        tables.put("OracleCollectData",p4);
	        tables.put("AM_SMTPServerConfig",p5);
	        tables.put("AM_POPServerConfig",p6);
	        tables.put("AM_MAS_SERVER",p7);
	        tables.put("AM_SCRIPTHOSTDETAILS",p8);
	        tables.put("AM_MAILSETTINGS",p9);
	        tables.put("AM_URL",p11);
	        tables.put("AM_APACHE_CONFIG",p12);
	        tables.put("HostDetails",p13);
		    ResultSet rs = null;
	        Collection keys = tables.keySet();
	        Iterator itr = keys.iterator();
	        while (itr.hasNext())
	        {
		        String tablename = (String)itr.next();
		        Properties pvalues = (Properties)tables.get(tablename);
		        String primarykey = pvalues.getProperty("primary");
		        String passcolumn = pvalues.getProperty("pass");
		        // decode with the old key, re-encode below with the current one
		        String q1 = "select "+ primarykey +","+DBQueryUtil.decode("OLD_KEY_PLACEHOLDER",passcolumn)+" as PASSWORD from "+tablename+" where "+passcolumn+"!=null";
		        rs = AMConnectionPool.executeQueryStmt(q1);
		        while(rs.next())
		        {
		        	String pri1 = null;
		        	String pri2 = null;
		        	String que2 = null;
		        	String password = rs.getString("PASSWORD");
		        	if(tablename.equals("OracleCollectData") || tablename.equals("HostDetails"))
		            {
		        		pri1 = rs.getString("RESOURCENAME");
		        		pri2 = rs.getString("COMPONENTNAME");
		        		que2 = "update "+tablename+" set "+passcolumn+"="+DBQueryUtil.encode(password)+" where RESOURCENAME='"+pri1+"' and COMPONENTNAME='"+pri2+"'";
		            }
		        	else if(tablename.equals("AM_ProxyServerConfig"))
		        	{
		        		pri1 = rs.getString("AMUSERNAME");
		        		pri2 = rs.getString("PROTOCOL");
		        		que2 = "update "+tablename+" set "+passcolumn+"="+DBQueryUtil.encode(password)+" where AMUSERNAME='"+pri1+"' and PROTOCOL='"+pri2+"'";
		        	}
		        	else
		        	{
		        		pri1 = rs.getString(primarykey);
		        		que2 = "update "+tablename+" set "+passcolumn+"="+DBQueryUtil.encode(password)+" where "+primarykey+"='"+pri1+"'";
		        	}
				AMConnectionPool.executeUpdateStmt(que2);
		        }
		        AMConnectionPool.closeStatement(rs);
	        }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static String getDisplayName(int resid) {
        ResultSet set = null;
        String displayname="";
        try {
            String query = "SELECT AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where  AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID="+resid;
            set = AMConnectionPool.executeQueryStmt(query);
            if (set.next()) {
                displayname = set.getString("DISPLAYNAME");
				displayname = EnterpriseUtil.decodeString(displayname);
            }
            AMConnectionPool.closeStatement(set);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return displayname;
    }
    
    public static String getTypeName(int resid) {
        ResultSet set = null;
        String displayname="";
        try {
            String query = "SELECT TYPE FROM AM_ManagedObject where  AM_ManagedObject.RESOURCEID="+resid;
            set = AMConnectionPool.executeQueryStmt(query);
            if (set.next()) {
                displayname = set.getString("TYPE");
            }
            AMConnectionPool.closeStatement(set);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return displayname;
    }

   /**
    * This method returns the Archiveing Table names
    * from the AM_ATTRIBUTES_EXT table for each of the passed resource types
    * @param resTypes
    * @return Map of resource type to its Archiveing Table names
    */
    public static Map<String, List<String>> getArchiveingTableNamesResIDCol(Set<String> resTypes) {
		Map<String, List<String>> resTypeVsArchTables = new HashMap<String, List<String>>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		
    	try {
    		StringBuilder builder = new StringBuilder("(");
    		boolean firstTime = true;
    		for (String resType : resTypes) {
    			if(!firstTime) {
    				builder.append(",");
    			}
    			builder.append("?");
    			firstTime = false;
    		}
    		builder.append(")").toString();
    		
        	String query =  new StringBuilder("select attrext.ARCHIVEDDATA_TABLENAME,attr.RESOURCETYPE from " +
    				"AM_ATTRIBUTES_EXT attrext join AM_ATTRIBUTES attr on " +
    				"attr.ATTRIBUTEID=attrext.ATTRIBUTEID " +
    				"where attr.RESOURCETYPE in ").append(builder).append(" group by attrext.ARCHIVEDDATA_TABLENAME ,attr.RESOURCETYPE").toString();
        	
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            int index = 1;
            for (String resType : resTypes) {
            	ps.setString(index++, resType);
            }
            rs = ps.executeQuery(); 
            while(rs.next()) {
            	String archivedTable = rs.getString("ARCHIVEDDATA_TABLENAME");
            	String resType = rs.getString("RESOURCETYPE");
            	
            	List<String> archTablesList = resTypeVsArchTables.get(resType);
            	if(archTablesList == null) {
            		archTablesList = new ArrayList<String>();
            		resTypeVsArchTables.put(resType, archTablesList);
            	}
            	archTablesList.add(archivedTable);
            }
        } catch (Exception e) {
			e.printStackTrace();
		} finally {
    		AMConnectionPool.closeStatement(rs);
    		closeQuietly(null, ps);
    	}
    	return resTypeVsArchTables;
    }
   
   /**
    * This method returns all the Archiveing Table names
    * from the AM_ATTRIBUTES_EXT table  as a ArrayList for the passed resource
    * @param resourceId
    * @return ArrayList containing all the Archiveing Table names
    */
    public static ArrayList<String> getArchiveingTableNamesForResource(String resourceId){
    	ArrayList<String> list=null;
        try
        {
        	ResultSet set = null;
        	String query =  "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ManagedObject,AM_ATTRIBUTES,AM_ATTRIBUTES_EXT WHERE AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE AND AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID  AND (AM_ATTRIBUTES_EXT.isarchiveing=1 or AM_ATTRIBUTES_EXT.REPORTS_ENABLED=1) AND AM_ManagedObject.RESOURCEID=?";
        	PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
        	ps.setLong(1, Long.parseLong(resourceId.trim()));
            set = ps.executeQuery(); 
            list = new ArrayList<String>();
            while(set.next()){
                list.add(set.getString("ARCHIVEDDATA_TABLENAME"));
            }
            // the default archive table is always included
            list.add("AM_MinMaxAvgData");
            set.close();
            ps.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

   /**
    * This method returns the Archiveing Table name
    * from the AM_ATTRIBUTES_EXT table for the passed attributeid
    * @param attributeids
    * @return Archiveing Table name
    */
    public static String getArchiveingTableName(String attributeids){
        ResultSet set = null;
    	String tablename = "AM_MinMaxAvgData";
        PreparedStatement ps = null;
        try
        {
            long[] ids = parseIdList(attributeids);
            String query =  "select DISTINCT ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where attributeid in ("+placeholders(ids.length)+")";
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            for (int i = 0; i < ids.length; i++) {
                ps.setLong(i + 1, ids[i]);
            }
            set = ps.executeQuery();
            if(set.next()) {
            	tablename = set.getString("ARCHIVEDDATA_TABLENAME");
            }
            AMConnectionPool.closeStatement(set);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(null, ps);
        }
        return tablename;
    }

    public static ArrayList getArchTableNameWithExpression(String attributeids){
        ResultSet set = null;
        ArrayList retList = new ArrayList();
        PreparedStatement ps = null;
        try
        {
            if(!attributeids.trim().equals("")) {
                long[] ids = parseIdList(attributeids);
                String query =  "select DISTINCT ARCHIVEDDATA_TABLENAME,EXPRESSION from AM_ATTRIBUTES_EXT where attributeid in ("+placeholders(ids.length)+")";
                ps = AMConnectionPool.getConnection().prepareStatement(query);
                for (int i = 0; i < ids.length; i++) {
                    ps.setLong(i + 1, ids[i]);
                }
                set = ps.executeQuery();
                if(set.next()) {
                    retList.add(set.getString("ARCHIVEDDATA_TABLENAME"));
                    String expression = set.getString("EXPRESSION");
                    if(expression==null){
                        expression="";
                    }
                    retList.add(expression);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	AMConnectionPool.closeStatement(set);
        	closeQuietly(null, ps);
        }
        return retList;
    }

    public static void getChildIDs(Vector toreturn ,String resourceid,boolean includeBSG1,boolean fromDTSchedule ){
         ParentChildRelationalUtil.getChildIDs(toreturn, resourceid, includeBSG1, fromDTSchedule);
    }

    public static void getAllChildsinTree(Vector<Integer> toreturn ,int groupid,String resourceType)
    {
    	try
    	{
    		ArrayList singlerow = null;
    		int childresourceid = -1;
    		String query = "select AM_PARENTCHILDMAPPER.CHILDID,AM_ManagedObject.TYPE  from AM_PARENTCHILDMAPPER  left outer join "
    		+"AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID="+groupid;
    		ArrayList templist = DBUtil.getRows(query);
    		for(int i=0;i<templist.size();i++)
    		{
    			singlerow = (ArrayList)templist.get(i);
    			String chResId = (String)singlerow.get(0);
				childresourceid = Integer.parseInt(chResId);
				String type = (String)singlerow.get(1);
				if(type.equals(resourceType))
				toreturn.add(childresourceid);
				if(type.equals("HAI") || Constants.resourceTypesEUM.contains(type))
				getAllChildsinTree(toreturn,childresourceid,resourceType);
    		}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }

    public static Vector assignedBsg(String owner, String cond) {
        Vector v = new Vector();
        ResultSet s = null;
        PreparedStatement ps = null;
        int i = 0;
        try {
            String q1 ="select hao.HAID from AM_HOLISTICAPPLICATION_OWNERS hao, AM_UserPasswordTable pt where hao.OWNERID=pt.USERID and pt.USERNAME=? and "+cond;
            ps = AMConnectionPool.getConnection().prepareStatement(q1);
            ps.setString(1, owner);
            s = ps.executeQuery();
            while(s.next()) {
                v.add(s.getString(1));
            }
        } catch(Exception ex) {
            EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
            ex.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeStatement(s);
            closeQuietly(null, ps);
        }
        return v;
    }

    public static String getRequiredCondn(String column,Vector vec){
        String condition = "";
        if (vec == null || vec.size() == 0 ) {
            condition = column+" in (-1) ";
        }
        else {
            String parentList = vec.toString();
            parentList = parentList.substring(1, parentList.length()-1);
            condition = column+" in ( "+parentList+" )";
        }
        return " "+condition;
    }

    public static Vector getChildMonitors( Vector parentVec) {
        Vector childVec = new Vector();
        String column = "PARENTID";
        String condition = getRequiredCondn(column,parentVec);
        String childResIdQuery = "Select CHILDID from AM_PARENTCHILDMAPPER where "+ condition ;
        try {
           ResultSet rs = AMConnectionPool.executeQueryStmt(childResIdQuery);
           while(rs.next()) {
               childVec.add(rs.getString(1));
           }
        }catch(SQLException e) {
            e.printStackTrace();
        }
        return childVec;
    }

    public static Vector getChildMonitorsMatchingType( String parentId, String resourceType) {
        Vector childVec = new Vector();
        ResultSet rs = null;
        PreparedStatement ps = null;
        String childResIdQuery = "SELECT CHILDID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject " +
                "WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND " +
                "AM_ManagedObject.TYPE=? AND " +
                "PARENTID=?";
        AMLog.debug("Query to determine the child list :" + childResIdQuery);
        try {
           ps = AMConnectionPool.getConnection().prepareStatement(childResIdQuery);
           ps.setString(1, resourceType);
           ps.setString(2, parentId);
           rs = ps.executeQuery();
           while(rs.next()) {
               childVec.add(rs.getString(1));
           }
        }catch(SQLException e) {
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
            closeQuietly(null, ps);
        }
        return childVec;
    }

    public static String getImageStatus(String username,String userid){

        String home = new File(".").getAbsoluteFile().getParentFile().getAbsoluteFile().getParentFile().getAbsolutePath();
        String Dirpath = home+ File.separator+ "working" + File.separator + "users" + File.separator +username+ File.separator;
        String f1 = Dirpath+ userid +".jpg" ;
        if(new File(Dirpath).exists()){
        if(new File(f1).exists())
            return "../users/" + username + "/" + userid +".jpg";
        else
            return "../images/icon_user.gif";
        }
        else
            return "../images/icon_user.gif";
    }

  /**
   * This will load the username and userid mapping in the cache
   */
  public static void getUserIdForUserName() {
      HashMap toReturn = new HashMap();
      ResultSet set = null;
      String query = "select  username,userid from AM_UserPasswordTable ";
      
      try {
          set = AMConnectionPool.executeQueryStmt(query);
          while (set.next()) {
              toReturn.put(set.getString("username"), set.getString("userid")); //No I18N
          }

      } catch (Exception e) {
          e.printStackTrace();
      } finally {
    	  AMConnectionPool.closeStatement(set);
      }
      username_userid_mapping =  toReturn;
  }

  public static void updateUserMapping(String username,String userid)
  {
      try
      {
          if(!username_userid_mapping.containsKey(username))
          username_userid_mapping.put(username,userid);
      }
      catch(Exception ex)
      {
          ex.printStackTrace();
      }
  }

}
