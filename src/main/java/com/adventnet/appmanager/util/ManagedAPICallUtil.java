/*
 * Routes actions on monitors and monitor groups to the managed servers that own them.
 * maptoManagedServers sorts the requested ids into ids the admin server keeps and per-server
 * buckets keyed "m,<index>" for monitors or "g,<index>" for groups, each holding a
 * comma-terminated id list. callManagedServers walks the buckets, builds each request with formURL
 * from the server's API key, host and SSL port in the database, and sends it through
 * callManagedRESTAPI. A set of hosts that refused a connection is shared across one
 * callManagedServers run, so later requests to such a host are reported as failed without being
 * sent.
 */
package com.adventnet.appmanager.util;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.net.ConnectException;
import java.net.URL;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ManagedAPICallUtil {
	
	/**
	 * Returns two elements: element 0 is a comma-separated string of ids kept by the admin server
	 * (admin-side groups first, then monitors with no positive managed-server index); element 1 is
	 * the bucket map. Input ids that do not parse as a long are skipped. Exceptions are only
	 * printed, so the caller receives whatever was collected before the failure.
	 */
	public static Object[] maptoManagedServers(String[] resourceIds,boolean todelete){
		
		HashMap<String, StringBuilder> mappedresids = new HashMap<String, StringBuilder>();
		StringBuilder source = new StringBuilder();
		// The "-1" seed keeps the IN list valid even when no input id parses.
		source.append("-1");
		AMConnectionPool pool = AMConnectionPool.getInstance();
		ResultSet rs=null;
		String query=null;
		String haidstr=null;
		String sourcestr=null;
		Object[] ob=new Object[2];
		String adminhaid="";
		String adminmonitors="";
		
		try{
			String haidnotadmin="";
			String resourceid=null;
			for(String resourceid1 : resourceIds){
				resourceid=resourceid1;
				try{
					Long.parseLong(resourceid);
				}catch(Exception e){
					e.printStackTrace();
					continue;
				}
				// Only strings that passed the numeric check are appended to the SQL list.
				source.append(","+resourceid);
			}
			sourcestr=source.toString();
			// Picks out which of the requested ids are groups.
			query = "select RESOURCEID from AM_ManagedObject where RESOURCEID in ("+sourcestr+") and TYPE='HAI'";
			rs = pool.executeQueryStmt(query);
			
			StringBuilder haid=new StringBuilder();
			while(rs.next()){
				haid.append(rs.getString(1)+",");
			}
			
			if(rs!=null){
				rs.close();
			}
			
			// Monitors are re-queried only when a group was found. Otherwise sourcestr keeps the
			// parsed input list, without the "-1" seed.
			if(haid.length()>0){
				haidstr=haid.substring(0,haid.length()-1);
				String[] haidindsplit=haidstr.split(",");
				
				// ids from 10000000 upwards belong to managed servers, lower ones to the admin server
				for(String haidind : haidindsplit){
					if(Integer.parseInt(haidind) >= 10000000){
						haidnotadmin+=haidind+",";
					}else{
						adminhaid+=haidind+",";
					}
				}
				
				if(haidnotadmin.length()>0){
					haidnotadmin=haidnotadmin.substring(0,haidnotadmin.length()-1);
				}
				
				if(adminhaid.length()>0){
					adminhaid=adminhaid.substring(0,adminhaid.length()-1);
				}
					
				String inqueryparam=haidnotadmin.length()>0 ? haidnotadmin :"-1";
				// When not deleting, monitors that are children of a managed-server group are
				// dropped, so they are reached only through that group's "g" bucket. When
				// deleting, every requested non-group id is kept.
				query="select RESOURCEID from AM_ManagedObject where RESOURCEID not in (select CHILDID from AM_PARENTCHILDMAPPER where PARENTID in ("+inqueryparam+")) and TYPE <> 'HAI' and RESOURCEID in ("+sourcestr+")";
				if(todelete){	        		
					query="select RESOURCEID from AM_ManagedObject where TYPE <> 'HAI' and RESOURCEID in ("+sourcestr+")";
				}
				rs = pool.executeQueryStmt(query);
				
				StringBuilder monitorids=new StringBuilder();
				while(rs.next()){
					monitorids.append(rs.getString(1)+",");
				}
				
				if(rs!=null){
					rs.close();
				}
				
				// No matching rows leaves sourcestr empty, so no monitor is bucketed.
				if(monitorids.length()>1){
					sourcestr=monitorids.substring(0,monitorids.length()-1);
				}else{
					sourcestr=monitorids.toString();
				}
			}else{
				// The "-1," prefix is three characters: "-1,5,6" becomes "5,6", and a bare "-1"
				// becomes "".
				sourcestr=sourcestr.length()>2 ? sourcestr.substring(3) : "";
			}
			
			String[] monresid=null;
			if(sourcestr.length()>0){
				monresid=sourcestr.split(",");
				StringBuilder servergrps;
				String group="m";
				int serverindex=0;
				for(String resid : monresid){
					// A positive index selects a managed server; zero or less leaves the monitor
					// on the admin side. For example, ids 12 and 15 on server 3 end up under "m,3"
					// as "12,15,".
					serverindex=EnterpriseUtil.getManagedServerIndex(Integer.parseInt(resid));
					if(serverindex > 0){
						if(mappedresids.containsKey(group+","+serverindex)){
							servergrps=mappedresids.get(group+","+serverindex);
							servergrps.append(resid+",");
						}else{
							servergrps=new StringBuilder();
							servergrps.append(resid+",");
							mappedresids.put(group+","+serverindex, servergrps);
						}
					}else{
						adminmonitors+=resid+",";
					}
				}
			}
			
			
			if(adminmonitors.length()>1){
				adminmonitors=adminmonitors.substring(0,adminmonitors.length()-1);
			}
			
			StringBuilder servergrps;
			// Only managed-server groups are bucketed here, under "g,<index>". A group at or above
			// 10000000 whose index is not positive lands in neither the map nor adminhaid.
			if(haidnotadmin.length()>1){
				String[] haidids=haidnotadmin.split(",");
				String group="g";
				int serverindex=0;
				for(String resid : haidids){
					serverindex=EnterpriseUtil.getManagedServerIndex(Integer.parseInt(resid));
					if(serverindex > 0){
						if(mappedresids.containsKey(group+","+serverindex)){
							servergrps=mappedresids.get(group+","+serverindex);
							servergrps.append(resid+",");
						}else{
							servergrps=new StringBuilder();
							servergrps.append(resid+",");
							mappedresids.put(group+","+serverindex, servergrps);
						}
					}
				}
			}
			
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(rs!=null){
				pool.closeStatement(rs);
			}
		}
		
		// The comma is added only when both parts are non-empty, e.g. "4" and "9,11" give
		// "4,9,11".
		ob[0]=adminhaid+((adminhaid.length()>0 && adminmonitors.length()>0) ? ",":"")+adminmonitors;
		ob[1]=mappedresids;
		return ob;
	}
	
	public static String callManagedServers(HashMap<String, StringBuilder> managedresourcelist,String actiontoperform,boolean ignoretype){
		// Defaults considermonitors to true, so monitor buckets are sent as well as group buckets.
		return callManagedServers(managedresourcelist, actiontoperform, ignoretype, true);
	}
	
	/**
	 * Each "g" bucket sends one request per group id. Monitor buckets are sent only when
	 * considermonitors is set: one request per id if ignoretype, otherwise one request carrying
	 * the whole list. Each non-empty result is appended as "|message|", so an empty return means
	 * no call produced a message.
	 */
	public static String callManagedServers(HashMap<String, StringBuilder> managedresourcelist,String actiontoperform,boolean ignoretype,boolean considermonitors){
		ResultSet rs=null;
		AMConnectionPool pool = AMConnectionPool.getInstance();
		StringBuilder actionmessage=new StringBuilder();
		// Shared by every call in this run so that a host refusing once is skipped afterwards.
		HashSet<String> faileshost=new HashSet<String>();
		try{
			Set<String> keys=managedresourcelist.keySet();
			Iterator<String> it = keys.iterator();
			String serverkey="";
			StringBuilder resourceidslist=null;
			String resourceidsliststr="";
			String[] url=null;
			
			while(it.hasNext()){
							
				serverkey=it.next();
				resourceidslist =  managedresourcelist.get(serverkey);
				if(serverkey.startsWith("g")){
					// Buckets end with a comma, which is stripped before splitting.
					resourceidsliststr=resourceidslist.substring(0,resourceidslist.length()-1);
					String[] haid = resourceidsliststr.split(",");
					for(String indhaid : haid){
						url = formURL(serverkey,actiontoperform,indhaid,ignoretype);
						String message=callManagedRESTAPI(url[0], url[1], url[2], indhaid,faileshost);
						if(message!=null && message.length()>0){
							actionmessage.append("|"+message+"|");
						}
					}
				}else if(considermonitors){
					if(ignoretype){
						resourceidsliststr=resourceidslist.substring(0,resourceidslist.length()-1);
						url = formURL(serverkey,actiontoperform,resourceidsliststr,ignoretype);
						String[] resid = resourceidsliststr.split(",");
						for(String indresid : resid){
							url = formURL(serverkey,actiontoperform,indresid,ignoretype);
							String message=callManagedRESTAPI(url[0], url[1], url[2], indresid,faileshost);
							if(message!=null && message.length()>0){
								actionmessage.append("|"+message+"|");
							}
						}
					}else{
						// The whole list goes out in one request, and any failure message names
						// all its resources together.
						resourceidsliststr=resourceidslist.substring(0,resourceidslist.length()-1);
						url = formURL(serverkey,actiontoperform,resourceidsliststr,ignoretype);
						String message=callManagedRESTAPI(url[0], url[1], url[2], resourceidsliststr,faileshost);
						if(message!=null && message.length()>0){
							actionmessage.append("|"+message+"|");
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(rs!=null){
				pool.closeStatement(rs);
			}
		}
		
		return actionmessage.toString();
	}
	
	/**
	 * Returns "" when the server answers 200 with a body containing "4000"; otherwise it returns a
	 * localized message naming the display names of residslist. For a 200 body without "4000", the
	 * text between the first <message> and </message> tags is used, or the generic unknown-action
	 * message if either tag is absent.
	 */
	public static String callManagedRESTAPI(String url,String tempUri,String host,String residslist,HashSet<String> faileshost){
		ResultSet rs=null;
		AMConnectionPool pool = AMConnectionPool.getInstance();
		URL server=null;
		HTTPConnection con=null;
		HTTPResponse rsp1=null;
		String wholedata="";
		int msgstindx=0;
		int msgendx=0;
		String errormessage="";
		String displaynames="";
		// the query string carries the api key, so it is left out of the logs
		String logurl = url == null ? null : url.split("\\?")[0];
		try{
			// A host already in faileshost gets no request and yields the connection-failed
			// message.
			if(!faileshost.contains(host)){
				server = new URL(url);
				con = new HTTPConnection(server);
				NVPair nvpairNew1 = new NVPair("Content-Type", "text/html");
				NVPair nvpairNew2 = new NVPair(Constants.header_key,Constants.header_val);
				NVPair nvpairNew3 = new NVPair("Referer", tempUri);
				NVPair nvpairNew4 = new NVPair("Pragma", "no-cache");
				NVPair[] headers1 = {nvpairNew1,nvpairNew2,nvpairNew3,nvpairNew4};
				// Only the path and query are passed, since the connection already holds the host
				// and port from url.
				rsp1 = con.Get(tempUri.trim(), "", headers1);
				if(rsp1.getStatusCode() == 200) {
					displaynames=com.adventnet.appmanager.util.DBUtil.getDisplaynameforResourceID(residslist, true);
					wholedata = new String(rsp1.getData());
					// A body containing "4000" leaves errormessage empty, so the caller appends
					// nothing.
					if(wholedata.indexOf("4000") == -1){
						msgstindx=wholedata.indexOf("<message>");
						msgendx=wholedata.indexOf("</message>");
						if(msgstindx != -1 && msgendx != -1){
							errormessage=wholedata.substring(msgstindx+"<message>".length(), msgendx);
							errormessage=FormatUtil.getString("am.webclient.monitorgrp.apimessage.action.restapi", new String[] {displaynames,errormessage});
						}else{
							errormessage=FormatUtil.getString("am.webclient.monitorgrp.apimessage.action.unknown",new String[] {displaynames});
						}
					}
				}else{
					displaynames=com.adventnet.appmanager.util.DBUtil.getDisplaynameforResourceID(residslist, true);
					errormessage=FormatUtil.getString("am.webclient.monitorgrp.apimessage.action.unknown",new String[] {displaynames});
				}
			}else{
				displaynames=com.adventnet.appmanager.util.DBUtil.getDisplaynameforResourceID(residslist, true);
				errormessage=FormatUtil.getString("am.webclient.monitorgrp.apimessage.con.failed",new String[] {displaynames,host});
			}
		}catch(ConnectException e){
			AMLog.audit("Connection to host url failed for :"+host);
			AMLog.audit("RESAPI Call failed for URL :"+logurl);
			displaynames=com.adventnet.appmanager.util.DBUtil.getDisplaynameforResourceID(residslist, true);
			errormessage=FormatUtil.getString("am.webclient.monitorgrp.apimessage.con.failed",new String[] {displaynames,host});
			// Recording the host makes later calls in the same run skip it.
			faileshost.add(host);
		}catch(Exception e){
			e.printStackTrace();
			AMLog.audit("RESAPI Call failed for URL :"+logurl);
			displaynames=com.adventnet.appmanager.util.DBUtil.getDisplaynameforResourceID(residslist, true);
			errormessage=FormatUtil.getString("am.webclient.monitorgrp.apimessage.action.unknown",new String[] {displaynames});
		}finally{
			if(con!=null){
				// Stopping here releases the connection on success and on every failure path.
				con.stop();
			}
			if(rs!=null){
				pool.closeStatement(rs);
			}
		}
		return errormessage;
	}
	
	public static String[] formURL(String serverkey,String actiontoperform,String resourceidslist,boolean ignoretype){
		// Defaults isFailover to false, so the server row is chosen regardless of its STATE.
		return formURL(serverkey, actiontoperform, resourceidslist, ignoretype, false);
	}
	
	public static String[] formURL(String serverkey,String actiontoperform,String resourceidslist,boolean ignoretype,boolean isFailover){
		ResultSet rs=null;
		
		AMConnectionPool pool = AMConnectionPool.getInstance();
		String httpurl="";
		String uri="";
		String sslprt="";
		String host="";
		
		try{
			String[] serverdet=serverkey.split(",");
			String query="select "+DBQueryUtil.decodeToString("APIKEY")+" AS APIKEY from AM_MAS_SERVER_EXT where SERVERID="+serverdet[1];
			rs=pool.executeQueryStmt(query);
			
			String apikey="";
			// With several rows the last API key wins; with none the key stays empty.
			while(rs.next()){
				apikey=rs.getString(1);
			}
			
			if(rs!=null){
				rs.close();
			}
			
			String montype="resourceid";
			// Group buckets use the haid parameter unless ignoretype forces resourceid for every
			// bucket.
			if(!ignoretype){
				if("g".equals(serverdet[0])){
					montype="haid";
				}
			}
			
			resourceidslist=resourceidslist.substring(0, resourceidslist.length());
			query = "select HOST,SSLPORT from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE="+Integer.parseInt(serverdet[1])*EnterpriseUtil.RANGE;
			
			if(isFailover) {
				// With isFailover, only a server row whose STATE is 1000 is accepted.
				query += " AND STATE = 1000";
			}
			rs=pool.executeQueryStmt(query);
			// Only the first matching server row is used.
			if(rs.next()){
				host=rs.getString(1);
				sslprt=String.valueOf(rs.getInt(2));
			}
			if(rs!=null){
				pool.closeStatement(rs);
			}
			
			// For example, "g,2", "enableactions" and "10000005" give
			// "/AppManager/xml/EnableDisableAlarmsAction?apikey=K&haid=10000005&alteraction=enable".
			// Any other action name is used directly as the path segment.
			if("enableactions".equals(actiontoperform)){
				uri="/AppManager/xml/EnableDisableAlarmsAction?apikey="+apikey+"&"+montype+"="+resourceidslist+"&alteraction=enable";
			}else if("disableactions".equals(actiontoperform)){
				uri="/AppManager/xml/EnableDisableAlarmsAction?apikey="+apikey+"&"+montype+"="+resourceidslist+"&alteraction=disable";
			}else{
				uri="/AppManager/xml/"+actiontoperform+"?apikey="+apikey+"&"+montype+"="+resourceidslist;
			}
			httpurl = "https://"+host+":"+sslprt+uri;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(rs!=null){
				pool.closeStatement(rs);
			}
		}
		
		return new String[]{httpurl,uri,host+":"+sslprt};
	}

}
