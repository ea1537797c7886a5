package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public final class DBUtil {

	public static ArrayList getResourceidanddspNameForIP(HashMap<String, String> setupIp) {
        ArrayList<String> details = new ArrayList<String>();
        ResultSet rs = null;
        String query = null;
        String conPort = "";
        String inetPort = "";
        String serverCond = "";
		try {
			String montype = setupIp.get("type");
            String os = setupIp.get("os");
			String host = setupIp.get("host");
			String port = setupIp.get("port");
			String type = "";
			host = InetAddress.getByName(host).getHostAddress();
			 List<String> confTypesList = ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes();			

            if (montype.equalsIgnoreCase("Service Monitoring")) {
                montype = "Port-Test";
            }
            if (montype != null) {
                if (montype.equalsIgnoreCase("Java Runtime")) {
                    type = "JDK1.5";
                } else if (montype.equalsIgnoreCase("mysql")) {
                    type = "MYSQL";
                } else if (montype.equalsIgnoreCase("servers") && "Linux".equals(setupIp.get("os"))) {
                    type = "HOST";
                    serverCond = " and TYPE='Linux'";
                } else {
                    if (!confTypesList.contains(montype) && !montype.equalsIgnoreCase("UrlMonitor")) {
                        return details;
                    }

            	    String resName = setupIp.get("host");
            	
            	    if (montype.equalsIgnoreCase("UrlMonitor")) {
                		resName = setupIp.get("url");
                	}
                	 query = "select RESOURCEID,DISPLAYNAME from AM_ManagedObject where TYPE=? and RESOURCENAME=?";
                    PreparedStatement moPs = AMConnectionPool.getConnection().prepareStatement(query);
                    try {
                        moPs.setString(1, montype);
                        moPs.setString(2, resName);
                        rs = moPs.executeQuery();
                        if (rs.next()) {
                            details.add(rs.getString(1));
                            details.add(rs.getString(2));
                        }
                    } finally {
                        AMConnectionPool.closeStatement(rs);
                        rs = null;
                        moPs.close();
                    }
                    if(!EnterpriseUtil.isAdminServer() && setupIp.get("port")!=null && (montype.equalsIgnoreCase("Ingres") || montype.equalsIgnoreCase("PostgreSQL") || montype.equalsIgnoreCase("Memcached") || montype.equalsIgnoreCase("MongoDB") || montype.equalsIgnoreCase("Redis") || montype.equalsIgnoreCase("Cassandra") || montype.equalsIgnoreCase("Port-Test"))){
            	    	String typeId=Constants.getTypeId(montype);		
    					String confHost;
            	    	try {
            	    		confHost = ConfMonitorConfiguration.getInstance().getColumnNameUsedForHost(montype);
    						if(!montype.equalsIgnoreCase("Redis") && !montype.equalsIgnoreCase("Cassandra") && !montype.equalsIgnoreCase("MongoDB")){
    	        		    	if(montype.equalsIgnoreCase("Port-Test")){
    	        		    		query = "select * from AM_ARGS_"+typeId+" where "+"PORT"+"=? and "+DBQueryUtil.getSpecialCharToAppend()+confHost+DBQueryUtil.getSpecialCharToAppend()+"=?";
    	        		    	}else{
    	        		    		query = "select * from AM_ARGS_"+typeId+" where "+DBQueryUtil.getSpecialCharToAppend()+"Port"+DBQueryUtil.getSpecialCharToAppend()+"=? and "+DBQueryUtil.getSpecialCharToAppend()+confHost+DBQueryUtil.getSpecialCharToAppend()+"=?";
    	        		    	}
    	        		    }else{
    	        		    		query = "select * from AM_ARGS_"+typeId+" where "+DBQueryUtil.getSpecialCharToAppend()+"port"+DBQueryUtil.getSpecialCharToAppend()+"=? and "+DBQueryUtil.getSpecialCharToAppend()+confHost+DBQueryUtil.getSpecialCharToAppend()+"=?";
    	        		    }
    						PreparedStatement argsPs = AMConnectionPool.getConnection().prepareStatement(query);
    						try {
    							argsPs.setString(1, setupIp.get("port"));
    							argsPs.setString(2, setupIp.get("host"));
    							rs = argsPs.executeQuery();
    	        		    	if(rs.next()){
    	        		    		details.remove(0);
    	        		    		details.add(0, rs.getString(1));

    	        		    	}else{
    	        		    		details = new ArrayList<String>();
    	        		    	}
    						} finally {
    							AMConnectionPool.closeStatement(rs);
    							rs = null;
    							argsPs.close();
    						}
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
            		    
            	    }
            	    return details;
                }
            	if (montype.equalsIgnoreCase("Java Runtime") || montype.equalsIgnoreCase("mysql")) {
            		conPort = " and APPLNDISCPORT=" + port;
                    inetPort = " and PORTNO=" + port;
				}

                query = "select RESOURCEID,AM_ManagedObject.DISPLAYNAME from AM_ManagedObject, CollectData where TARGETADDRESS='" + host + "'  and COMPONENTNAME='" + type + "'" + " and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME" +conPort+ serverCond;
                rs = AMConnectionPool.executeQueryStmt(query);
                if (rs.next()) {
                    details.add(rs.getString(1));
                    details.add(rs.getString(2));
                }

                AMConnectionPool.closeStatement(rs);

                if (details.isEmpty()) {
                    try {
                        if (montype.equalsIgnoreCase("mysql")) {
                            type = "MYSQL-DB-server";
                        } else if (montype.equalsIgnoreCase("Service Monitoring")) {
                            type = "Port-Test";
                        }

                        query = "select RESOURCEID,DISPLAYNAME from AM_ManagedObject ,InetService where AM_ManagedObject.RESOURCENAME=InetService.NAME and  InetService.TARGETADDRESS='" + host + "' and AM_ManagedObject.RESOURCENAME=InetService.NAME and TYPE='" + type + "'" +inetPort;
                        rs = AMConnectionPool.executeQueryStmt(query);
                        if (rs.next()) {
                            details.add(rs.getString(1));
                            details.add(rs.getString(2));
                        }
                        AMConnectionPool.closeStatement(rs);
    				} catch (Exception ie) {
    					ie.printStackTrace();
    				}
                }
            }
            return details;
        } catch (Exception e) {
            e.getMessage();
            return details;
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
    }
	
	public static ArrayList getconfResourceidanddspNameForIP(String host,String port,String type){
		ArrayList<String> details = new ArrayList<String>();
		ResultSet rs = null;
        String query = null;
		String typeId=null;
		try{
			query="select TYPEID from AM_MONITOR_TYPES where TYPENAME='"+type+"'";
			rs=AMConnectionPool.executeQueryStmt(query);
			if(rs.next())typeId=rs.getString("TYPEID");
			AMConnectionPool.closeStatement(rs);
			query="select arg.RESOURCEID,arg."+DBQueryUtil.getSpecialCharToAppend()+"HostName"+DBQueryUtil.getSpecialCharToAppend()+",arg."+DBQueryUtil.getSpecialCharToAppend()+"Port"+DBQueryUtil.getSpecialCharToAppend()+",mo.DISPLAYNAME from AM_ARGS_"+typeId+" arg,AM_ManagedObject mo where mo.RESOURCEID=arg.RESOURCEID";
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				if(((InetAddress.getByName(rs.getString("HostName")).getHostAddress()).equals(host)) && ((rs.getString("Port")).equals(port))){
					details.add(rs.getString("RESOURCEID"));
	                details.add(rs.getString("DISPLAYNAME"));
				}
			}
		} catch (Exception e) {
            e.getMessage();
            return details;
        } finally {
            AMConnectionPool.closeStatement(rs);
		}
		return details;
	}
	
    /*
     * Returns the HAID of the monitor group with the given name, or "1" if none is found.
     * For subgroup deletion URIs groups of type 1 are looked up, otherwise groups of type 0.
     */
    public static String getHaid(String name, String uri) {
        ResultSet rs = null;
        String haid = "1";
        String type = "0";
        PreparedStatement ps= null;
        try {
        	if (uri.contains("subgroup/delete")) {
				type="1";
			}
			ps = AMConnectionPool.getConnection().prepareStatement("select HAID from AM_HOLISTICAPPLICATION Ha,AM_ManagedObject Mo where Ha.HAID=Mo.RESOURCEID and Ha.TYPE="+type+" and Mo.RESOURCENAME=?  order by HAID asc");
			ps.setString(1, name);
            rs = ps.executeQuery();
            if (rs.next()) {
                haid = rs.getString("HAID");
            }
			AMConnectionPool.closeStatement(rs);
        } catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				AMConnectionPool.closeStatement(rs);
				if(ps!=null){
				ps.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        return haid;
    }
	public static Properties getAttributeDetailsForResourceType(String resourceType, int type, boolean isAllAttribute) {
        Properties toRet = new Properties();
        String query = "SELECT ATTRIBUTEID, ATTRIBUTE FROM AM_ATTRIBUTES WHERE RESOURCETYPE='" + resourceType + "'";
        if (isAllAttribute != true) {
            query = query + " AND TYPE='" + type + "'";
        }
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt(query);

            while (rs.next() == true) {
                String attributeID = rs.getString(1);
                String attributeName = rs.getString(2);
                toRet.setProperty(attributeID, attributeName);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return toRet;
    }

	public static void enableProxySettings() {
		Hashtable<String, String> prop = getProxyProperties(null);
		if (prop.containsKey("http.proxyHost")) {
			System.setProperty("http.proxyHost", prop.get("http.proxyHost"));
			System.setProperty("http.proxyPort", prop.get("http.proxyPort"));
			System.setProperty("http.proxyUser", prop.get("http.proxyUser"));
			System.setProperty("http.proxyPassword", prop.get("http.proxyPassword"));
			System.setProperty("http.proxyDomain", prop.get("http.proxyDomain"));
		}
	}

	public static Hashtable<String, String> getProxyProperties(String user) {
		Hashtable<String, String> toRet = new Hashtable<>();
		String query = "select PROXYHOST, PROXYPORT,PROXYUSERNAME," + DBQueryUtil.decode(Constants.ENCODEKEY, "PROXYPASSWORD") + " from AM_ProxyServerConfig";
		if (user != null && !user.equals("")) {
			query = query + " WHERE AMUSERNAME='" + DBQueryUtil.addEscapeSequence(user) + "'";
		}
		ResultSet rs = null;
		try {
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(query);

			if (rs.next()) {
				String host = rs.getString(1);
				String port = rs.getString(2);
				String userNameWithDomainName = rs.getString(3);
				
				int length=userNameWithDomainName.length();
				String userName = "";
				String domainName = "";
				int index = -1;
				// The stored user name has the form DOMAIN\\user
				if ((index = userNameWithDomainName.indexOf("\\")) != -1) {
					domainName = userNameWithDomainName.substring(0, index);
					userName = userNameWithDomainName.substring(index + 1, length);
				}
				String password = rs.getString(4);
				

				toRet.put("http.proxyHost", host);
				toRet.put("http.proxyPort", port);
				toRet.put("http.proxyUser", userName);
				toRet.put("http.proxyPassword", password);
				toRet.put("http.proxyDomain", domainName);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			
			if (rs != null) {
				AMConnectionPool.closeStatement(rs);
			}
		}
		return toRet;
	}
	
	public static String getResourceIdForResourceName(String resourceName) {
        String toRet = null;
        String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME='"+DBQueryUtil.addEscapeSequence(resourceName)+"'";
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt(query);

            if (rs.next() == true) {
                toRet = rs.getString(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return toRet;

    }
	
	public static String getResourceIdForResourceName(String resourceName, boolean isCaseSensitive) {
        String toRet = null;
        String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME='"+DBQueryUtil.addEscapeSequence(resourceName)+"'";
        if (isCaseSensitive == true) {
            query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE LOWER(RESOURCENAME)=LOWER('"+DBQueryUtil.addEscapeSequence(resourceName)+"')";
        }
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt(query);

            if (rs.next() == true) {
                toRet = rs.getString(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return toRet;

    }
	
	public static Hashtable getResourceNamesAndType(Hashtable<String, ArrayList<String>> parentChildResourceEntry) {
        Hashtable toRet = new Hashtable();
        Properties nameVsIDMapper = new Properties();
        ArrayList<String> grpList = new ArrayList<String>();
        ResultSet rs = null;
        if (parentChildResourceEntry.isEmpty()) {
            return toRet;
        }
        HashMap<String, HashMap<String, String>> resourceMap = new HashMap<String, HashMap<String, String>>();
        ArrayList<String> resourceList = new ArrayList<String>();
        Enumeration<String> enu = parentChildResourceEntry.keys();
        while (enu.hasMoreElements()) {
            String key = enu.nextElement();
            if (resourceList.contains(key) == false) {
                resourceList.add(key);
            }
            ArrayList<String> list = parentChildResourceEntry.get(key);
            for (int i = 0; i < list.size(); i++) {
                String id = list.get(i);
                if (resourceList.contains(id) == false) {
                    resourceList.add(id);
                }
            }
        }
        String resourceIds = convertArrayToString(resourceList);
        resourceList = null;

        if (resourceIds != null) {
            String query = "SELECT RESOURCEID, RESOURCENAME, TYPE FROM AM_ManagedObject WHERE RESOURCEID IN (" + resourceIds + ")";

            try {
                AMConnectionPool.getInstance();
                rs = AMConnectionPool.executeQueryStmt(query);

                HashMap<String, String> map = null;
                ArrayList<HashMap<String, String>> list = null;

                while (rs.next() == true) {
                    String resourceID = rs.getString(1);
                    String resourceName = rs.getString(2);
                    String type = rs.getString(3);
                    if (resourceMap.containsKey(resourceID) == false) {
                        map = new HashMap<String, String>();
                        map.put("Name", resourceName);
                        map.put("Type", type);
                        resourceMap.put(resourceID, map);
                    }
                    if (nameVsIDMapper.contains(resourceName) == false) {
                        nameVsIDMapper.setProperty(resourceName, resourceID);
                    }
                    if (grpList.contains(resourceName) == false && type.equals("HAI")) {
                        grpList.add(resourceName);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                
                if (rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
            }
        }
        Enumeration<String> enu1 = parentChildResourceEntry.keys();
        while (enu1.hasMoreElements()) {
            String key = enu1.nextElement();
            ArrayList<String> resList = parentChildResourceEntry.get(key);
            String resourceName = resourceMap.get(key).get("Name");
            ArrayList<HashMap<String, String>> list = null;
            for (int i = 0; i < resList.size(); i++) {
                String resId = resList.get(i);
                list = (ArrayList<HashMap<String, String>>) toRet.get(resourceName);
                if (list == null) {
                    list = new ArrayList<HashMap<String, String>>();
                    toRet.put(resourceName, list);
                }
                list.add(resourceMap.get(resId));
            }

        }
        toRet.put("NameVsResourceID", nameVsIDMapper);
        toRet.put("MonitorGrpAndSubGroupList", grpList);
        AMLog.debug("toRet =============== " + toRet);
        return toRet;
    }

	public static String convertArrayToString(ArrayList<String> resourceList) {
        String toRet = null;

        Iterator<String> iter = resourceList.iterator();
        while (iter.hasNext() == true) {
            String resource = iter.next();
            if (toRet == null) {
                toRet = resource;
            } else {
                toRet = toRet + "," + resource;
            }
        }

        return toRet;
    }
	
	
	public static String getMongoDBFlashViewID(String resourceid) {
        String bvresID = null;

        String q1 = "select RESOURCETYPEID from AM_ManagedResourceType  where RESOURCETYPE='MongoDB'";
        int resTypeId = -1;
        AMConnectionPool.getInstance();
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        try {
            rs1 = AMConnectionPool.executeQueryStmt(q1);
            if (rs1.next() == true) {
                resTypeId = rs1.getInt(1);
            }

            if (resTypeId != -1) {
                String q2 = "select bvresourceid from AM_ARGS_" + resTypeId + " where RESOURCEID = " + resourceid;
                AMLog.debug("query 2 = " + q2);
                rs2 = AMConnectionPool.executeQueryStmt(q2);
                if (rs2.next() == true) {
                    bvresID = rs2.getString(1);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            
            try {
                if (rs1 != null) {
                    rs1.close();
                }
                if (rs2 != null) {
                    rs2.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AMLog.debug("bvresid = " + bvresID);
        return bvresID;
    }
	
	   public static String getResourceId(String host,String port,String type){
	        String resId=null;		
			ResultSet rs = null;
	        String query = null;
			String typeId=null;
	        try{
				query="select TYPEID from AM_MONITOR_TYPES where TYPENAME='"+type+"'";
				rs=AMConnectionPool.executeQueryStmt(query);
				if(rs.next())typeId=rs.getString("TYPEID");
				AMConnectionPool.closeStatement(rs);
				query="select arg.RESOURCEID,arg.hostname,arg.port from AM_ARGS_"+typeId+" arg,AM_ManagedObject mo where mo.RESOURCEID=arg.RESOURCEID";
				rs=AMConnectionPool.executeQueryStmt(query);
				while(rs.next()){
					if(((rs.getString("hostname")).equals(host)) && ((rs.getString("port")).equals(port))){
	                    resId = rs.getString("RESOURCEID");
		            }
				}

			} catch (Exception e) {
	            e.getMessage();
	            return resId;
	        } finally {
				AMConnectionPool.closeStatement(rs);
			}
			
			return resId;
			
	    }
	   
	   public static boolean checkIfRowExists(String tableName, String columnName, Long resourceID) {
	        boolean result = false;
	        ResultSet rs = null;
	        String query = "SELECT " + DBQueryUtil.escapeDBColumn(columnName) + " FROM " + tableName + " WHERE " + DBQueryUtil.escapeDBColumn(columnName) + "=" + resourceID + "";
	        query = DBQueryUtil.getTopNValues(query, 1);
	        try {
	            rs = AMConnectionPool.executeQueryStmt(query);
	            if (rs.next()) {
	                result = true;
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            AMConnectionPool.closeStatement(rs);
	        }
	        return result;
	    }
	   
		public static boolean isParentChildMapped(int parentid,int childid){
			String q1 = "select RELATIONSHIPID from AM_PARENTCHILDMAPPER where PARENTID = "+parentid+" and CHILDID = "+childid;
		    AMConnectionPool.getInstance();
		    ResultSet rs1 = null;
		    try {
		    	rs1 = AMConnectionPool.executeQueryStmt(q1);
		        if (rs1.next() == true) {
		            return true;
		        }
		    } catch (Exception ee) {
		        ee.printStackTrace();
		    } finally {
		    	
		    	try {
					if (rs1 != null) {
						rs1.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
	        return false;
		}

}
