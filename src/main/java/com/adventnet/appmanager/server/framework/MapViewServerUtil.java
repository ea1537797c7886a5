/*
 * Removes map views and what refers to them, through SQL strings run by AMConnectionPool. Given
 * application ids, deleteMapView(String[]) finds the linked map view names and confirms each with
 * isMapViewExists. It then deletes that view's rows with deleteMapView(String), which resolves the
 * id via getMapViewID, and blanks any dashboard widget URL that pointed at the view. Text values
 * pass through escapeQuotes and ids through toNumericId before going into a query. Most errors are
 * printed rather than thrown.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;

import java.sql.ResultSet;
import java.util.Vector;

public class MapViewServerUtil {
	
	/**
	 * Doubles single quotes so the value can be used inside a quoted SQL literal.
	 */
	private static String escapeQuotes(String value){
		// For example, O'Brien becomes O''Brien; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Returns the numeric id given as text, rejecting anything that is not a number.
	 */
	private static String toNumericId(String value){
		// Parsing and reprinting turns " 42 " into 42. Non-numeric text, a value outside the long
		// range, or null throws, and the callers' catch blocks then skip the query.
		return String.valueOf(Long.parseLong(value.trim()));
	}
	
	public static void deleteMapView(String[] haids){
		ResultSet rs = null;
		try{
			if(haids != null && haids.length > 0){
				// This loop only validates: one bad id throws before the CSV is built, so nothing
				// is deleted for the whole array.
				for(int i=0; i<haids.length; i++){
					toNumericId(haids[i]);
				}
				String haid = Constants.convertArrayToCSV(haids);
				String mapViewNamesQuery = "select MAPVIEWNAME from MAPVIEW,MAPVIEWMAPPING where MAPVIEWMAPPING.BSGID in ("+haid+") and MAPVIEWMAPPING.MAPVIEWID=MAPVIEW.MAPVIEWID";
				rs = AMConnectionPool.executeQueryStmt(mapViewNamesQuery);
				while(rs.next()){
					String mvName = rs.getString("MAPVIEWNAME");
					// Null or empty names are rejected here and not deleted.
					if(isMapViewExists(mvName)){
						deleteMapView(mvName);
						updateWidgets(mvName);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(rs != null){
            	try{
            		rs.close();
            	}catch(Exception e){
            		e.printStackTrace();
            	}
			}
		}
	}

	public static void deleteMapView(String mapViewName){

		// Rows keyed by the view's id are deleted from each table in this order, with MAPVIEW
		// last.
		String mapViewTables[] = {"MAPVIEWSHORTCUT","MAPVIEWLINK","MAPVIEWDEVICE","MAPVIEWMAPPING","MAPVIEW"};
		// If no view has this name, the id is 0 and the deletes target MAPVIEWID 0.
		int mapViewID = getMapViewID(mapViewName);
		try{
			new AMConnectionPool();
			int mapViewTablesCount = mapViewTables.length;
			for(int i=0; i<mapViewTablesCount; i++){
				String deleteQuery = "delete from "+mapViewTables[i]+" where MAPVIEWID= "+mapViewID;
				AMConnectionPool.executeUpdateStmt(deleteQuery);
			}
			// Also removes shortcuts in other maps that point to this view as a submap, matched by
			// name rather than id.
			String deleteSubMaps = "delete from MAPVIEWSHORTCUT where SUBMAP='"+escapeQuotes(mapViewName)+"'";
	        AMConnectionPool.executeUpdateStmt(deleteSubMaps);
			
			AMLog.debug("Deleted the mapview '"+mapViewName+"' successfully");
		}catch(Exception exc){
			exc.printStackTrace();
		}
		
	}
	
	/**
	 * This function returns the MapViewID of the Passed Mapview name
	 * @return integer
	 */
	public static int getMapViewID(String mapViewName){
		int mapViewID = 0;
		ResultSet rs = null;
		new AMConnectionPool();
		try{
			String selectQuery = "select MAPVIEWID from MAPVIEW where MAPVIEWNAME='"+escapeQuotes(mapViewName)+"'";
			rs = AMConnectionPool.executeQueryStmt(selectQuery);		
			// If several rows share the name, the last one read wins; no row leaves 0.
			while(rs.next()){
				mapViewID = rs.getInt("MAPVIEWID");
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(rs != null){
            	try{
            		rs.close();
            	}catch(Exception e){
            		e.printStackTrace();
            	}
			}
		}
		return mapViewID;
	}

	/**
	 * This function returns true if user created map exists in mapview else false
	 * @return boolean
	 */

	public static boolean isMapViewExists(String mapViewName){
		boolean exists = false;
		ResultSet rs = null;
		try{
			if(mapViewName != null && !mapViewName.equals("")){
				String mapViewExists = "select * from MAPVIEW where MAPVIEWNAME='"+escapeQuotes(mapViewName)+"'";
				rs = AMConnectionPool.executeQueryStmt(mapViewExists);
				// Any single matching row is enough.
				if(rs.next()){
					exists = true;
				}		
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(rs != null){
            	try{
            		rs.close();
            	}catch(Exception e){
            		e.printStackTrace();
            	}
			}
		}
		return exists;
	}
	
	/**
	 * Appends the child ids, as strings from the first column, to the caller's vector. The left
	 * outer join does not filter rows, so each mapper row for the parent is returned. A
	 * non-numeric resourceid adds nothing.
	 */
	public static void getChildResourceIDs(Vector toreturn, String resourceid) {
		ResultSet hasChildrenRes = null;
		try {
			hasChildrenRes = AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER  left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID="+toNumericId(resourceid));
			while (hasChildrenRes.next()) {
				String chResId = hasChildrenRes.getString(1);
				toreturn.add(chResId);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally {
                    try {
                        if (hasChildrenRes != null)
                            hasChildrenRes.close();
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
	}
	public static  void updateWidgets(String mapName){
		ResultSet rs = null;
		try {
			// Matches only the exact URL built from the map name. Only the first matching widget
			// has its URL cleared.
			String query ="select WIDGETID from am_mypage_widgets where widgeturl='/mapViewAction.do?method=showMap&mapViewName="+escapeQuotes(mapName)+"&admin=true&oldtab=0&type=view'" ;
			rs = AMConnectionPool.executeQueryStmt(query) ;
			String widgetid= "";
			if(rs.next()){
				
				widgetid =  rs.getString("WIDGETID");  
			}
			// With no match, widgetid stays empty and the update is skipped.
			if(widgetid!= null && !widgetid.equals("")){
				String query1 = "update AM_MYPAGE_WIDGETS set WIDGETURL='' where WIDGETID="+widgetid ;
				 AMConnectionPool.executeUpdateStmt(query1);
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
                } finally {
                    try {
                        if (rs != null)
                            rs.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
	}
}
