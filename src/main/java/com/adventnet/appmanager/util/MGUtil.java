/*
 * Creates and maintains monitor groups and their map views by running SQL directly against the
 * application database. Group creation runs createSubGroup, then createGroup, then
 * createManagedApplication; these insert the managed object, the holistic-application row, the
 * location, the parent-child mapping and the owners, after which RCA is applied for the
 * availability and health attributes. createMVForBsg builds a map view for a group: it allocates
 * an id, lays the group's devices out in a grid using shape JSON from createJSONStr, records the
 * map against a user and the group, and for a subgroup adds a shortcut in the parent's map. The
 * association helpers delegate to AMResourceDependencyAdder and refresh the group's modified date,
 * and on the admin server they also push membership to the managed servers. Many string ids pass
 * through numericId before they are put into queries, and many methods log and swallow exceptions,
 * returning -1, null or an empty list instead.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMResourceDependencyAdder;
import com.adventnet.appmanager.fault.RuleAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.MapViewServerUtil;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static helpers; all shared state lives in the database tables that the queries read
 * and write.
 */
public final class MGUtil {
	
	/**
	 * Attribute id for group availability, passed to every applyRCA and AMResourceDependencyAdder
	 * call here; createGroup's AM_MinMaxAvgData seed row writes the same value 17 as a literal.
	 */
	public static final int MG_AVAILABILITY_ATTRIBUTE_ID = 17;
	/**
	 * Attribute id for group health, always paired with MG_AVAILABILITY_ATTRIBUTE_ID in those same
	 * calls.
	 */
	public static final int MG_HEALTH_ATTRIBUTE_ID = 18;
	
	/**
	 * Returns the id of the child group with GROUPTYPE 1011 under haid, creating that group the
	 * first time; it returns -1 only when creation fails. If the lookup query throws, control
	 * falls through to creation instead of returning.
	 */
	public static int createSite24x7Group(int haid){
        ResultSet rs = null;
        int result = -1;
        String preBuiltGroupName = "Site24x7 Monitors";
        String userid = "1";
        // When several such children exist, only the first row returned is used.
        String query = "select HAID from AM_HOLISTICAPPLICATION HA,AM_PARENTCHILDMAPPER MP where HA.HAID=MP.CHILDID and  HA.GROUPTYPE='1011' and MP.PARENTID="+haid;
        try{
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
                result = rs.getInt("HAID");
                AMConnectionPool.closeStatement(rs);
                return result;
            }else{
            	AMConnectionPool.closeStatement(rs);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // The map carries exactly the keys createSubGroup reads; owners is an array because
        // createGroup inserts one owner row per element, and here it has a single element from
        // splitting the one-id string.
        HashMap subGroupDetails = new HashMap();
        subGroupDetails.put("name", preBuiltGroupName);
        String[] owners = userid.split(",");
        subGroupDetails.put("selectedowners_list", owners);
        subGroupDetails.put("locationid", "19");
        subGroupDetails.put("haid", haid+"");
        subGroupDetails.put("subGroupType", "1011");
        subGroupDetails.put("description", "Sub Group created for Site24x7 Monitors");
        result = createSubGroup(subGroupDetails);
        // No RCA is applied when the group could not be created.
        if(result == -1) return result;
        try{
            // RCA runs on the new group for availability first, then health; a failure here is
            // only logged and the new id is still returned.
            new AMRCAnalyser().applyRCA(result, MGUtil.MG_AVAILABILITY_ATTRIBUTE_ID, System.currentTimeMillis(), true, true, 1);
            new AMRCAnalyser().applyRCA(result, MGUtil.MG_HEALTH_ATTRIBUTE_ID, System.currentTimeMillis(), true, false, 2);
        }catch(Exception e){
        	e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(rs);
        }
        return result;
    }
	
	/**
	 * Unpacks a detail map into createGroup's arguments and converts the string result to an int.
	 * The required keys are name, description, locationid, haid, selectedowners_list (a String[])
	 * and subGroupType; resourcename is optional. Any exception from createGroup leaves subhaid at
	 * "-1", so the method returns -1.
	 */
	public static int createSubGroup(HashMap hashmap) {
        String applicationName = (String)hashmap.get("name");
        String description = (String)hashmap.get("description");
        String locationID = (String)hashmap.get("locationid");
        String haid = (String)hashmap.get("haid");
        String[] owner = (String[])(hashmap.get("selectedowners_list"));
        String mgtype = (String)hashmap.get("subGroupType");
        String subhaid = "-1";
        String resourcename = null;
        if(hashmap.get("resourcename") != null) {
            resourcename = (String)hashmap.get("resourcename");
        }
        try{
            subhaid = createGroup(haid, applicationName, resourcename, description, mgtype, locationID, owner);
        }
        catch(Exception exception){
            exception.printStackTrace();
        }
        return Integer.parseInt(subhaid);
    }
	
	/**
	 * Creates a group under haid and returns its new resource id as a string, or "-1" when
	 * createManagedApplication returns null. Once the managed object exists, each follow-up insert
	 * sits in its own try block, so a failing step does not undo earlier ones; exceptions that
	 * escape those blocks are logged and rethrown.
	 */
	public static String createGroup(String haid, String applicationName, String resourcename, String description, String mgtype, String locationID, String[] owner) throws Exception {
        int subhaid = -1;
        try {
            // The group is always created with an empty owner, no resources and as a subgroup;
            // mgtype must parse as an int, or the outer catch rethrows the NumberFormatException.
            AMManagedObject ammo = createManagedApplication(applicationName, resourcename, description, "" , null, null, true,Integer.parseInt(mgtype));
            if (ammo != null) {
                subhaid = ammo.getRESOURCEID();
                try {
                    AMConnectionPool cp = AMConnectionPool.getInstance();
                    // Seeds one AM_MinMaxAvgData row for attribute 17 with zero min, max and total
                    // and a count of 1, stamped with the current time; a failure is only logged.
                    AMConnectionPool.executeUpdateStmt("insert into AM_MinMaxAvgData (ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT) values('"+System.currentTimeMillis()+"', '"+subhaid+"', '-1','17','0','0','0','1')");       			
                }catch (Exception exp) {
                    exp.printStackTrace();
                }
                try {
                    // A null locationID is stored as -1, and a non-numeric one skips the insert
                    // through the NumberFormatException handler. Any other exception from the
                    // insert leaves this block for the outer catch, which rethrows and so skips
                    // the mapping and owner steps.
                    int loc = -1;
                    if(locationID != null) {
                        loc = Integer.parseInt(locationID);
                    }
                    String query = "insert into AM_GMapCountryResourceRel values("+subhaid+","+loc+")";
                    AMLog.debug(query);
                    AMConnectionPool.executeUpdateStmt(query);
                    AMLog.debug("***************Associated the location. Location ID "+loc);
                }catch (NumberFormatException e) {
                    AMLog.debug("***************No location or Invalid location specified.");
                }
                boolean result = true;
                try {
                    Vector forUpdate = new Vector();
                    // insertParentChildMapper returns the relationship id, and
                    // addDependentAttributes then links the parent's attributes to the new child;
                    // if haid does not parse as an int, both steps are skipped and the error is
                    // logged.
                    long id = DBUtil.insertParentChildMapper(Integer.parseInt(haid), subhaid);
                    String query = "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values("+id+","+haid+","+subhaid+")";
                    forUpdate.add(query);
                    AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
                    adder.addDependentAttributes(Integer.parseInt(haid), subhaid);
                }catch (Exception exp) {
                    exp.printStackTrace();
                }
                try {
                    // Inserts one AM_HOLISTICAPPLICATION_OWNERS row per owner id; a non-numeric id
                    // makes numericId throw and stops the loop, leaving the owners already
                    // inserted in place.
                    if (owner != null) {
                        for (int i = 0; i < owner.length; i++) {
                            String insQuery = "insert into AM_HOLISTICAPPLICATION_OWNERS values(" + subhaid + "," + numericId(owner[i]) + ")";
                            AMConnectionPool.executeUpdateStmt(insQuery);
                        }
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        return String.valueOf(subhaid);
    }
	
	/**
	 * Returns the MAPVIEWID mapped to the group, or null for a null or empty id, no mapping, or a
	 * non-numeric id (numericId throws and the error is logged). When several rows match, the last
	 * one read wins.
	 */
	public static String getMapViewIdForBSGId(String bsgId) {
		ResultSet rs = null;
		String mapViewId = null;
		try {
			if ((bsgId == null) || (bsgId.equals(""))) {
				return mapViewId;
			}
			String mapViewIdQuery = "select MAPVIEWID from MAPVIEWMAPPING where MAPVIEWMAPPING.BSGID = " + numericId(bsgId);
			rs = AMConnectionPool.executeQueryStmt(mapViewIdQuery);
			while (rs.next()) {
				mapViewId = rs.getString("MAPVIEWID");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if(rs != null){
	                rs.close();
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mapViewId;
	}
	
	/**
	 * Builds a map view for group bsgHaid owned by username. The steps run in a fixed order:
	 * insert MAPVIEW, place the devices, write MAPVIEWMAPPING, then, for a subgroup, add a
	 * shortcut in the parent's map. Any exception stops the remaining steps and is only logged.
	 */
	public static void createMVForBsg(String bsgHaid, String username) {
		ResultSet rs = null;
		try {
			int status = 5;
			String mapViewName = "";
			ArrayList<String> devList = new ArrayList<String>();
			// Without a RESOURCENAME row, mapViewName stays empty.
			if (bsgHaid != null) {
				String bsgNameQuery = "select RESOURCENAME from AM_ManagedObject where RESOURCEID=" + numericId(bsgHaid);
				rs = AMConnectionPool.executeQueryStmt(bsgNameQuery);
				while (rs.next()) {
					mapViewName = rs.getString("RESOURCENAME");
				}
			}
			int mvId = generateMapviewId();
			String insertQuery = "";
			String parentMapViewName = "";
			// Only the name differs between the two branches: a subgroup's map is named
			// parentName_childName, so parent "Web" and child "DB" give "Web_DB".
			boolean isSubGroup = isSubgroup(bsgHaid);
			if(isSubGroup){
				mapViewName = getParentMapName(bsgHaid)+"_"+mapViewName;
				insertQuery = "insert into MAPVIEW VALUES("+mvId+",'"+EnterpriseUtil.modStringForSingleQuote(mapViewName)+"','')";
			}else{
				insertQuery = "insert into MAPVIEW VALUES("+mvId+",'"+EnterpriseUtil.modStringForSingleQuote(mapViewName)+"','')";
			}
			AMConnectionPool.executeUpdateStmt(insertQuery);
			// Passing false limits the list to the resource-group and subgroup filter in
			// getResourceIdsForBSG.
			devList = getResourceIdsForBSG(bsgHaid,false);
			// The id is read back by name, so this depends on the MAPVIEW row just inserted under
			// mapViewName.
			int mapViewID = MapViewServerUtil.getMapViewID(mapViewName);
			int devSize = devList.size();
			int top = 25;
			int left = 25;
			int topOffset = 50;
			int leftOffset = 50;
			// Lays devices out five per row, 50 apart: device 0 sits at top 75, left 25; device 4
			// at top 75, left 225; device 5 starts a new row at top 125, left 25.
			for (int i = 0; i < devSize; i++) {
				if ((i % 5) == 0) {
					top += topOffset;
					left = 25;
				} else {
					left += leftOffset;
				}
				String uniqueId = devList.get(i);
				String devName = getDisplayName(uniqueId);
				String devObjAsString = createJSONStr(devName, uniqueId, top, left, true, null);
				addDevice(mapViewID+"", devName, uniqueId, devObjAsString);
			}
			// The mapping row must exist before the subgroup query below, which finds this map's
			// name through MAPVIEWMAPPING by BSGID. Integer.parseInt fails on a null or
			// non-numeric bsgHaid, which ends the method here.
			persistMapViewUsers(mapViewID,username,Integer.parseInt(bsgHaid));
			if (isSubGroup) {
                // The shortcut goes into the parent group's map and is skipped when the parent has
                // no map.
                String parentBSGId = Constants.getParentHaid(bsgHaid);
                String mapViewId = getMapViewIdForBSGId(parentBSGId);
                String subMapName = "";
                String subMapNameQuery = "select MAPVIEWNAME from MAPVIEW,MAPVIEWMAPPING where MAPVIEW.MAPVIEWID=MAPVIEWMAPPING.MAPVIEWID and MAPVIEWMAPPING.BSGID='"+numericId(bsgHaid)+"'";
                // rs still holds the name lookup from the start of the method, so it is closed
                // before being reassigned.
                AMConnectionPool.closeStatement(rs);
                rs = AMConnectionPool.executeQueryStmt(subMapNameQuery);
                while(rs.next()){
                	subMapName = rs.getString("MAPVIEWNAME");
                }
                if (mapViewId != null) {
                    addShortcut(mapViewId, subMapName, subMapName);
                }
            }
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMLog.debug("MAPVIEWUTIL:Created Mapview for BSG "+bsgHaid);
			try {
				if(rs != null){
	                AMConnectionPool.closeStatement(rs);
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns one more than the largest MAPVIEWID. On an empty table, getInt reads SQL NULL as 0,
	 * giving 1; a failed query also gives 1.
	 */
	public static int generateMapviewId() {
		int mapViewID = 0;
		ResultSet rs = null;
		AMConnectionPool cp = new AMConnectionPool();
		try {
			String selectQuery = "select max(MAPVIEWID) as MAPVIEWID from MAPVIEW";
			rs = AMConnectionPool.executeQueryStmt(selectQuery);
			while (rs.next()) {
				mapViewID = rs.getInt("MAPVIEWID");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return mapViewID+1;
	}
	
	/**
	 * Returns the name of the group's parent from AM_PARENTCHILDMAPPER (the last one if there are
	 * several), or "" when there is none or the query fails.
	 */
	private static String getParentMapName(String bsgHaid) {
		ResultSet rs = null;
		String parentMapName = "";
		try {
			String query = "select resourcename from AM_ManagedObject where resourceid in (select PARENTID from AM_PARENTCHILDMAPPER where CHILDID="
					+ numericId(bsgHaid) + ")";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				parentMapName = rs.getString("resourcename");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return parentMapName;
	}
	
	/**
	 * Records that userName owns map view mapViewID for group bsgHaid; despite the throws clause,
	 * every exception is caught and logged.
	 */
	public static void persistMapViewUsers(int mapViewID, String userName, int bsgHaid) throws Exception {
		try {
			String insertQuery = "insert into MAPVIEWMAPPING VALUES("+ mapViewID + ",'"+ EnterpriseUtil.modStringForSingleQuote(userName)+ "',"+bsgHaid+")";
			AMConnectionPool.executeUpdateStmt(insertQuery);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Defaults to true: a null or empty id, a failed query, or no AM_HOLISTICAPPLICATION_EXT row
	 * all count as a subgroup. Outside isIt360MSPEdition the decision is delegated to
	 * Constants.isSubGroup; within that edition a group is top-level only if one of its rows has
	 * APP_TYPE "BSG0".
	 */
	public static boolean isSubgroup(String bsgid){
		ResultSet rs = null;
		boolean isSubgroup = true;
		try{
			if((bsgid==null) || ("".equals(bsgid))) 
				return isSubgroup;
			if(!EnterpriseUtil.isIt360MSPEdition) {
				isSubgroup = Constants.isSubGroup(bsgid);
			}else{
				String bsgCheckQuery = "select APP_TYPE from AM_HOLISTICAPPLICATION_EXT where RESOURCEID="+numericId(bsgid);
				rs = AMConnectionPool.executeQueryStmt(bsgCheckQuery);
				while(rs.next()){
					if("BSG0".equals(rs.getString("APP_TYPE"))){
						isSubgroup = false;
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				if(rs != null){
					rs.close();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return isSubgroup;
	}
	
	/**
	 * Returns the RESOURCEIDs of the group's direct children as strings, or an empty list on
	 * failure.
	 */
	public static ArrayList<String> getResourceIdsForBSG(String bsgId, boolean appsAndInterfaces) {
		ArrayList<String> devicesList = new ArrayList<String>();
		ResultSet rs = null;
		try {
			String resourceIdQuery = "select AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME from AM_ManagedObject inner join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=" + numericId(bsgId);
			// The extra join keeps only children whose resource type is in groups SYS, NWD or EMO
			// and whose subgroup is not 'OpManager-Interface'; passing true returns every child.
			if(appsAndInterfaces == false){
				resourceIdQuery = resourceIdQuery +" inner join AM_ManagedResourceType on AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and AM_ManagedResourceType.RESOURCEGROUP in ('SYS','NWD','EMO') and AM_ManagedResourceType.SUBGROUP not in ('OpManager-Interface')";
			}
			rs = AMConnectionPool.executeQueryStmt(resourceIdQuery);
			while (rs.next()) {
				devicesList.add(rs.getString("RESOURCEID"));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return devicesList;
	}
	
	/**
	 * Returns DISPLAYNAME for the resource, or null if it has no row or the id is not numeric.
	 */
	public static String getDisplayName(String resourceId) {
		ResultSet rs = null;
		String dispName = null;
		try{
			String selectQuery = "select DISPLAYNAME from AM_ManagedObject where RESOURCEID="+numericId(resourceId);
			rs = AMConnectionPool.executeQueryStmt(selectQuery);
			while (rs.next()) {
				dispName = rs.getString("DISPLAYNAME");
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if(rs != null){
	                rs.close();
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dispName;
	}
	
	/**
	 * Builds the JSON shape that a map view stores for one node and returns it as a string. A
	 * device gets a 32x32 icon looked up from its resource type and carries resId; otherwise the
	 * node is a 24x24 shortcut using shortcut_icon.png that names the submap it opens. uniqueId
	 * also becomes nvOProps.nvDProps.id. If building fails partway, the partly filled object is
	 * still returned as a string.
	 */
	public static String createJSONStr(String name, String uniqueId, int top, int left,boolean isDevice, String submap) {
		JSONObject themeRefObj = new JSONObject();
		int imgWidth = 32;
		int imgHeight = 32;
		String imageName = "cable_modem.png";
		try {
			JSONObject themeObj = new JSONObject();
			JSONObject fontRefObj = new JSONObject();
			JSONObject colorObj = new JSONObject();
			ArrayList<Integer> colorList = new ArrayList<Integer>();
			colorList.add(255);
			colorList.add(255);
			colorList.add(255);
			colorObj.put("type", "CUSTOM").put("rgb",colorList);
			fontRefObj.put("color", colorObj).put("ref", "MINOR");
			JSONObject strokeObj = new JSONObject();
			strokeObj.put("color",new JSONObject().put("type", "A1")
					.put("tweaks",new JSONObject().put("shade", 0.5)))
					.put("ref", "THEME");
			JSONObject fillRefObj = new JSONObject();
			fillRefObj.put("color",new JSONObject().put("type", "A1")).put("ref", "THEME");
			themeObj.put("fontRef", fontRefObj);
			themeObj.put("strokeRef", strokeObj);
			themeObj.put("fillRef", fillRefObj);
			themeRefObj.put("themeRef", themeObj);
			JSONObject it360PropsObj = new JSONObject();
			if(isDevice){
				// getImageForResourceId returns a bare file name; the fill below adds the
				// "/images/" prefix back.
				imageName = getImageForResourceId(uniqueId);
				it360PropsObj.put("category", "DEVICE").put("name", name).put("showLabel", "TRUE").put("resId", uniqueId).put("defaultIcon", "TRUE");
			}else{
				imgWidth = 24;
				imgHeight = 24;
				imageName = "shortcut_icon.png";
				it360PropsObj.put("category", "SHORTCUT").put("name", name).put("submap", submap).put("defaultIcon", "TRUE");
			}
			themeRefObj.put("it360Props", it360PropsObj);
			themeRefObj.put("type", "SHAPE");
			JSONObject propsObj = new JSONObject();
			JSONObject geomObj = new JSONObject();
			geomObj.put("type", "PRESET").put("preset", new JSONObject().put("type", "RECT"));
			propsObj.put("geom", geomObj);
			JSONObject transformObj = new JSONObject();
			transformObj.put("fliph", false).put("flipv", false)
			.put("dim", new JSONObject().put("width", imgWidth)
					.put("height", imgHeight))
					.put("pos", new JSONObject().put("top", top)
							.put("left", left)
							.put("zindex", 2)).put("rotate", 0);
			propsObj.put("transform", transformObj);
			JSONObject strokePropsObj = new JSONObject();
			ArrayList<Integer> strokeColorList = new ArrayList<Integer>();
			strokeColorList.add(255);
			strokeColorList.add(0);
			strokeColorList.add(0);
			strokePropsObj.put("captype", "FLAT")
			.put("width", 0).put("type", "SOLID")
			.put("fill", new JSONObject().put("type", "SOLID")
					.put("solid",new JSONObject().put("color",new JSONObject()
							.put("type", "A1").put("rgb",strokeColorList))))
			.put("jointype", "ROUND");
			propsObj.put("stroke", strokePropsObj);
			JSONObject fillPropsObj = new JSONObject();
			ArrayList<Integer> fillColorList = new ArrayList<Integer>();
			fillColorList.add(79);
			fillColorList.add(129);
			fillColorList.add(189);
			fillPropsObj.put("type", "PICT")
			.put("solid", new JSONObject().put("color",new JSONObject()
					.put("type", "A1").put("rgb",fillColorList)))
			.put("pict", new JSONObject().put("type",new JSONObject().put("type", "FRAME"))
					.put("value", new JSONObject().put("url", "/images/"+imageName)
							.put("width",imgWidth).put("height",imgHeight)));
			propsObj.put("fill", fillPropsObj);
			themeRefObj.put("props", propsObj);
			JSONObject txtBodyObj = new JSONObject();
			txtBodyObj.put("id", "selectionContainer");
			JSONObject txtBodyPropsObj = new JSONObject();
			// The top inset equals the icon height, so the name label is drawn below the icon: 32
			// for a device, 24 for a shortcut.
			txtBodyPropsObj.put("inset", new JSONObject().put("left", 10)
					.put("right", 0).put("top", imgHeight).put("bottom", 5));
			txtBodyPropsObj.put("wrap","NONE");
			txtBodyObj.put("props", txtBodyPropsObj);
			JSONArray parasArr = new JSONArray();
			txtBodyObj.put("paras", parasArr);
			JSONObject parasObj = new JSONObject();
			parasArr.put(parasObj);
			JSONArray portionsArr = new JSONArray();
			parasObj.put("portions", portionsArr);
			JSONObject portionsObj = new JSONObject();
			ArrayList<Integer> portionsColorList = new ArrayList<Integer>();
			portionsColorList.add(123);
			portionsColorList.add(123);
			portionsColorList.add(123);
			portionsObj.put("t", name)
			.put("props",new JSONObject().put("size", 10)
					.put("fill", new JSONObject().put("type", "SOLID")
							.put("solid",new JSONObject().put("color", new JSONObject()
									.put("type", "A1").put("rgb",portionsColorList))))
									.put("stroke",new JSONObject().put("type", "SOLID")
											.put("captype", "FLAT")
											.put("jointype", "ROUND").put("width", 0)
											.put("fill", new JSONObject().put("type", "SOLID")
													.put("solid", new JSONObject().put("color",new JSONObject()
															.put("type", "A1")
															.put("rgb", strokeColorList)))))
															.put("font", new JSONObject().put("fontFamily", new JSONObject().put("name", "Calibri"))));
			portionsArr.put(portionsObj);
			ArrayList<Integer> parasColorList = new ArrayList<Integer>();
			parasColorList.add(56);
			parasColorList.add(93);
			parasColorList.add(138);
			parasObj.put("style", new JSONObject().put("halign","CENTER")
					.put("level",1)
					.put("margin", new JSONObject().put("left", 0))
					.put("dir", "LTR")
					.put("defPrProps",new JSONObject()
							.put("font",new JSONObject()
									.put("fontFamily",new JSONObject()
											.put("name", "Calibri"))
											.put("ref", "MINOR"))
											.put("fill",new JSONObject()
													.put("type", "SOLID")
													.put("solid",new JSONObject().put("color",new JSONObject()
															.put("type", "TX1")
															.put("rgb",new JSONObject().put("0", 0).put("1",0)
																	.put("2", 0)))
																	.put("size", 18)
																	.put("stroke",new JSONObject().put("type", "SOLID")
																			.put("width", 2.6666667)
																			.put("fill",new JSONObject().put("type","SOLID")
																					.put("solid",new JSONObject().put("color",new JSONObject()
																							.put("type", "A1")
																							.put("tweaks", new JSONObject().put("shade", 0.5))
																							.put("rgb", parasColorList))))
																							.put("captype", "FLAT"))))))
																							.put("spacing",new JSONObject().put("line", new JSONObject()
																									.put("type", "PERCENT").put("percent", "1")));
			parasObj.put("listNum",false);
			themeRefObj.put("textBody", txtBodyObj);
			JSONObject locksObj = new JSONObject();
			locksObj.put("noRotation", true).put("noResize", true);
			JSONObject nvODPropsObj = new JSONObject();
			nvODPropsObj.put("locks", locksObj);
			JSONObject nvDPropsObj = new JSONObject();
			nvDPropsObj.put("id", uniqueId);
			JSONObject nvOPropsObj = new JSONObject();
			nvOPropsObj.put("nvDProps", nvDPropsObj);
			nvOPropsObj.put("nvODProps", nvODPropsObj);
			themeRefObj.put("nvOProps", nvOPropsObj);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		String devJSONString = String.valueOf(themeRefObj);
		themeRefObj = null;
		System.gc();
		return devJSONString;
	}
	
	/**
	 * Returns the file name of the image configured for the resource's type without its "/images/"
	 * prefix, or "default.png" for a null or empty id, no matching row, or a failed query.
	 * resourceId may hold a comma-separated list, in which case the last row read decides.
	 */
	public static String getImageForResourceId(String resourceId){
		ResultSet rs = null;
		String resourceGroup = null;
		String imageName = "default.png";
		if(resourceId != null && !resourceId.equals("")) {
			try{
				String deviceVsImageQuery = "select AM_ManagedObject.RESOURCEID ,AM_ManagedResourceType.IMAGEPATH from AM_ManagedObject join AM_ManagedResourceType on AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.resourceid IN ("+numericIdList(resourceId)+")";
				rs = AMConnectionPool.executeQueryStmt(deviceVsImageQuery);
				while (rs.next()) {
					imageName = rs.getString("IMAGEPATH");
					// For example, "/images/server.png" becomes "server.png".
					imageName = imageName.replace("/images/","");
				}		
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try {
					if(rs != null){
		                rs.close();
			        }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		AMLog.debug("MAPVIEWUTIL:Image for resource "+resourceId+" is "+imageName);
		return imageName;
	}

	/**
	 * Normalises a decimal id before it is concatenated into SQL, so " 042 " becomes "42". It
	 * throws NumberFormatException for non-numeric text, including "", and NullPointerException
	 * for null.
	 */
	private static String numericId(String id) {
		return String.valueOf(Long.parseLong(id.trim()));
	}

	/**
	 * Applies numericId to each comma-separated part and rejoins them, so "3, 7" becomes "3,7".
	 * Any bad part throws, including the empty part that "3,,7" produces.
	 */
	private static String numericIdList(String ids) {
		StringBuilder sb = new StringBuilder();
		for (String part : ids.split(",")) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(numericId(part));
		}
		return sb.toString();
	}


	/**
	 * Inserts one MAPVIEWDEVICE row; deviceId must parse as an int and mapViewID as a long, and
	 * the name and JSON are quote-escaped by modStringForSingleQuote. Failures are only logged.
	 */
	public static void addDevice(String mapViewID, String deviceName, String deviceId, String devObjAsString) {
		try {
			String devQuery = "insert into MAPVIEWDEVICE VALUES("+Integer.parseInt(deviceId)+",'"+EnterpriseUtil.modStringForSingleQuote(deviceName)+"',"+numericId(mapViewID)+",'"+EnterpriseUtil.modStringForSingleQuote(devObjAsString)+"')";
			AMConnectionPool.executeUpdateStmt(devQuery);
			AMLog.debug("MAPVIEWUTIL:Added device "+deviceName+" to mapview with id "+mapViewID);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates a shortcut node at the fixed position top 10, left 10, using a fresh random UUID as
	 * both its row id and its JSON node id.
	 */
	public static void addShortcut(String mapViewID, String subMapName, String shortCutName) {
		try {
			String uniqueId = String.valueOf(UUID.randomUUID());
			int top = 10;
			int left = 10;
			String scObjAsString = createJSONStr(shortCutName,uniqueId, top, left,false,subMapName);
			addShortcut(mapViewID, subMapName, shortCutName,uniqueId, scObjAsString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts the MAPVIEWSHORTCUT row; mapViewID must be numeric and the text fields are
	 * quote-escaped. Failures are only logged.
	 */
	public static void addShortcut(String mapViewID, String subMapName, String shortCutName, String uniqueId, String scObjAsString) {
		try {
			String scQuery = "insert into MAPVIEWSHORTCUT VALUES('"+EnterpriseUtil.modStringForSingleQuote(uniqueId)+"','"+EnterpriseUtil.modStringForSingleQuote(shortCutName)+"',"+numericId(mapViewID)+","+"'"+EnterpriseUtil.modStringForSingleQuote(subMapName)+"','"+EnterpriseUtil.modStringForSingleQuote(scObjAsString)+"')";
			AMConnectionPool.executeUpdateStmt(scQuery);
			AMLog.debug("MAPVIEWUTIL:Added SC "
					+ shortCutName + " for the mapviewid " + mapViewID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Creates the managed object of type HAI and the rows a group needs, then returns it with its
	 * new RESOURCEID. RESOURCENAME falls back to applicationname when resourcename is null, while
	 * DISPLAYNAME is always applicationname. SQLException is rethrown, any other exception yields
	 * null, and resources and j2eeapps are not read.
	 */
	public static AMManagedObject createManagedApplication(String applicationname, String resourcename, String description, String owner, String[] resources,String[] j2eeapps, boolean isSubGroup,int groupType) throws Exception {
        try {
            AMManagedObject ammo = new AMManagedObject();
            if(resourcename != null) {
                ammo.setRESOURCENAME(resourcename);
            }else {
                ammo.setRESOURCENAME(applicationname);
            }
            ammo.setType("HAI");
            ammo.setDISPLAYNAME(applicationname);
            ammo.setDESCRIPTION(description);
            AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
            dao.create(ammo);
            String createddate = new Date(System.currentTimeMillis()).toString();
            String haidinsert = "insert into AM_HOLISTICAPPLICATION (HAID,OWNER,CREATIONDATE,MODIFIEDDATE,TYPE,GROUPTYPE) values(" + ammo.getRESOURCEID() + ",'" + owner + "'," + System.currentTimeMillis() + ","+ System.currentTimeMillis() +",0,"+groupType+")";
            // Only the TYPE column differs: 1 for a subgroup, 0 otherwise.
            if (isSubGroup) {
                haidinsert = "insert into AM_HOLISTICAPPLICATION (HAID,OWNER,CREATIONDATE,MODIFIEDDATE,TYPE,GROUPTYPE) values(" + ammo.getRESOURCEID() + ",'" + owner + "'," + System.currentTimeMillis() + ","+ System.currentTimeMillis() +",1,"+groupType+")";		    
            }
            AMConnectionPool.executeUpdateStmt(haidinsert);
            String ammodatainsert = "insert into AM_ManagedObjectData values (" + ammo.getRESOURCEID() + ",1,5,-1,"+System.currentTimeMillis()+")" ;
            AMConnectionPool.executeUpdateStmt(ammodatainsert);
            try {
                AMLog.debug("Inserting Default Values Starts Here");
                // A false result or an exception from the default-rule insert is only logged; the
                // object is still returned.
                if(!RuleAnalyser.insertDefaultRules(ammo.getRESOURCEID(),isSubGroup)) {
                    AMLog.debug("Inserting Default Rules Fails");
                }
                AMLog.debug("Inserting Default Values Ends Here");
            }catch (Exception e) {
                e.printStackTrace();
            }
            return ammo;
        }catch (SQLException se) {
            throw se;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
	
	/**
	 * Returns the RESOURCEID of the first HAI object whose DISPLAYNAME equals groupName, or null
	 * for a null name, no match, or a failed query.
	 */
	public static String getMonitorGroupId(String groupName){
		String haid = null;
		ResultSet rs = null;
		try{
			if(groupName != null){
				String query = "select RESOURCEID from AM_ManagedObject where TYPE='HAI' and DISPLAYNAME='"+EnterpriseUtil.modStringForSingleQuote(groupName)+"'";
				rs =AMConnectionPool.executeQueryStmt(query);
				if(rs.next()){
					haid = rs.getString("RESOURCEID");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
            AMConnectionPool.closeStatement(rs);
        }
		return haid;
	}
	
	/**
	 * Method to Associate Monitors to parent
	 * @param parentId
	 * @param childIdList
	 * @param callApplyRCA
	 * @param synchRCAMapper
	 */
	public static void associateMonitor(int parentId, Vector<String> childIdList, boolean callApplyRCA, boolean synchRCAMapper) {
		AMLog.debug("[MGUtil]::[PARENTID:"+parentId+"] inside associateMonitor() childIdList:"+childIdList+" callApplyRCA:"+callApplyRCA+" synchRCAMapper:"+synchRCAMapper);
		try{
			// With a null list, nothing happens beyond the log line, unlike deAssociateMonitor,
			// which still updates the date.
			if(childIdList != null){
				AMResourceDependencyAdder.associateMonitor(parentId, childIdList, callApplyRCA,MGUtil.MG_AVAILABILITY_ATTRIBUTE_ID, MGUtil.MG_HEALTH_ATTRIBUTE_ID, synchRCAMapper);
				updateDateInHolisticApplication(parentId);
				if(EnterpriseUtil.isAdminServer()){ //Syncing MG associated monitors to ManagedServers.
					Hashtable<String, JSONArray> mgTable = new Hashtable<String, JSONArray>();
					// Groups child ids by managed-server index: children "10", "11" and "20" on
					// servers 1, 1 and 2 give {"1":["10","11"],"2":["20"]}. A non-numeric child id
					// throws and stops the whole sync.
					for(String childIdStr : childIdList){
						int childId = Integer.parseInt(childIdStr);
						String masID = EnterpriseUtil.getManagedServerIndex(childId)+"";
						JSONArray jsArr = mgTable.get(masID);
						if(jsArr == null){
							jsArr = new JSONArray();
							jsArr.put(childIdStr);
							mgTable.put(masID, jsArr);
						}else{
							jsArr.put(childIdStr);
						}
					}
					if(AMCacheHandler.getDependentDevice(parentId) != null){ //check to avoid while creation of MG.
						EnterpriseUtil.syncAdminMGAssociatedMonitorsInAllMAS(mgTable, String.valueOf(parentId), 1);
					}
					// Each subgroup's monitors are then synced using that subgroup's own server
					// table, under the same cache check.
					Hashtable<String, Hashtable<String, JSONArray>> subMgTable = DBUtil.getAllMonitorsUnderSubGroupForMonitorGroup(String.valueOf(parentId), true);
					Enumeration<String> enu = subMgTable.keys();
					while(enu.hasMoreElements()){
						String subGroupID = enu.nextElement();
						Hashtable<String, JSONArray> subTable = subMgTable.get(subGroupID);
						if(AMCacheHandler.getDependentDevice(subGroupID) != null){ //check to avoid while creation of MG.
							EnterpriseUtil.syncAdminMGAssociatedMonitorsInAllMAS(subTable, subGroupID, 1);
						}
					}
					// The parent is marked for edit sync after the per-server pushes.
					DowntimeScheduleUtil.updateMASSYNCHDETAILS(String.valueOf(parentId), "edit");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Method to DeAssociate Monitors to parent
	 * @param parentId
	 * @param childIdList
	 * @param callApplyRCA
	 * @param synchRCAMapper
	 */
	public static void deAssociateMonitor(int parentId, Vector<String> childIdList, boolean callApplyRCA, boolean synchRCAMapper) {
		AMLog.debug("[MGUtil]::[PARENTID:"+parentId+"] inside deAssociateMonitor() childIdList:"+childIdList+" callApplyRCA:"+callApplyRCA+" synchRCAMapper:"+synchRCAMapper);
		// The modified date is updated even when childIdList is null, and this path does no
		// managed-server sync.
		if(childIdList != null) {
			AMResourceDependencyAdder.deAssociateMonitor(parentId, childIdList, callApplyRCA,MGUtil.MG_AVAILABILITY_ATTRIBUTE_ID, MGUtil.MG_HEALTH_ATTRIBUTE_ID, synchRCAMapper);  
		}
		updateDateInHolisticApplication(parentId);
	}
	
	/**
	 * Method to update the modified date of a group in AM_HOLISTICAPPLICATION
	 * @param haid
	 */
	public static void updateDateInHolisticApplication(int haid){
		AMLog.debug("[MGUtil]::[HAID:"+haid+"] inside updateDateInHolisticApplication");
		// Sets MODIFIEDDATE to the current time in milliseconds and also passes the same statement
		// to addUpdateQueryToFile; only SQLException is caught.
		String updateQuery = "UPDATE AM_HOLISTICAPPLICATION SET MODIFIEDDATE="+System.currentTimeMillis()+" WHERE HAID="+haid;
		try {
			AMConnectionPool.executeUpdateStmt(updateQuery);
			EnterpriseUtil.addUpdateQueryToFile(updateQuery);
		}catch(SQLException sqe) {
			sqe.printStackTrace();
		}
	}
	
	/**
	 * Returns the first parent of childId whose group has the given GROUPTYPE, as a string, or
	 * null if there is none or the query fails.
	 */
	public static String getParentID(int childId, int groupType){
		AMLog.debug("[MGUtil]::[childId:"+childId+"] inside getParentID for groupType:"+groupType);
		String toRet = null;
		String query = "SELECT PARENTID FROM AM_PARENTCHILDMAPPER, AM_HOLISTICAPPLICATION WHERE AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID AND AM_HOLISTICAPPLICATION.GROUPTYPE='"+groupType+"' AND AM_PARENTCHILDMAPPER.CHILDID='"+childId+"'";
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				toRet = rs.getString(1);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(rs);
		}
		return toRet;
	}

	/**
	 * Delegates the mapping change to AMResourceDependencyAdder, passing the availability and
	 * health ids twice. parentId must parse as an int; the exception from a bad value reaches the
	 * caller.
	 */
	public static void updateParentChildMapper(String parentId, String childId, String oldParentId, boolean callApplyRCA, boolean synchRCAMapper) {
		AMLog.debug("[MGUtil]::[PARENTID:"+parentId+"] inside updateParentChildMapper() childId:"+childId+" oldParentId:"+oldParentId+" callApplyRCA:"+callApplyRCA+" synchRCAMapper:"+synchRCAMapper);
		AMResourceDependencyAdder.updateParentChildMapper(parentId, childId, oldParentId, callApplyRCA, synchRCAMapper, MGUtil.MG_AVAILABILITY_ATTRIBUTE_ID, MGUtil.MG_HEALTH_ATTRIBUTE_ID,MGUtil.MG_AVAILABILITY_ATTRIBUTE_ID, MGUtil.MG_HEALTH_ATTRIBUTE_ID);
		//modified date in holisticapplication table to be updated for both the new and the old parent
		updateDateInHolisticApplication(Integer.parseInt(parentId));
		// A null oldParentId means there is no previous parent whose date needs refreshing.
		if(oldParentId != null){
			updateDateInHolisticApplication(Integer.parseInt(oldParentId));
		}
	}
	
	/**
	 * Takes rows whose element 1 is a resource id and returns new rows of [DISPLAYNAME,
	 * RESOURCEID] for those that are groups with a GROUPTYPE other than 1013, in database order. A
	 * null input returns null, an empty input returns an empty list, and a failed query returns
	 * the rows read so far.
	 */
	public static ArrayList filterGrpTypeFromMG(ArrayList applications) {
		ResultSet rs = null;
		if(applications != null) {
			ArrayList totalList = new ArrayList();
			Vector vec = new Vector();
			for(Object listObj : applications){
				ArrayList list = (ArrayList) listObj;
				vec.add(list.get(1));
			}
			if(vec.size()>0){
				String query = "SELECT AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.RESOURCEID FROM AM_ManagedObject,AM_HOLISTICAPPLICATION WHERE AM_ManagedObject.RESOURCEID=AM_HOLISTICAPPLICATION.HAID AND GROUPTYPE NOT IN ('1013') AND "+DBUtil.getCondition("AM_ManagedObject.RESOURCEID", vec);
				try{
					rs = AMConnectionPool.executeQueryStmt(query);
					while(rs.next()){
						ArrayList list = new ArrayList();
						list.add(rs.getString(1));
						list.add(rs.getString(2));
						totalList.add(list);
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
		            AMConnectionPool.closeStatement(rs);
		        }
				return totalList;     
			}
			return totalList;
		}else {
			return applications;
		}
	}
	
	/**
	 * Adds resourcesArg as children of group applicationname, applies RCA for availability and
	 * health, and returns 1, or -404 after any exception. applicationname and each resource must
	 * parse as ints.
	 */
	public static int updateManagedApplicationResources(String applicationname, String displayname, String[] resourcesArg,Vector vect) throws SQLException {
        PreparedStatement ps = null;
        try {       
        	Vector resources = new Vector();
            // Removes duplicates while keeping first-seen order, so {"5","7","5"} becomes
            // {"5","7"}; a null array gives an empty list.
            for(int i=0;(resourcesArg!=null) && (i < resourcesArg.length);i++) {
                if(!resources.contains(resourcesArg[i])) {
                    resources.add(resourcesArg[i]);
                }
            }
        	String query = "";
          	for(int i = 0 ; i < resources.size() ; i++){   
           		String resource = (String)resources.get(i); 
              	// Children already mapped to this parent are skipped, as are children for which
              	// DBUtil.isChildAlreadyAdded is true when applicationname is a site id.
              	if(DBUtil.isSiteId(applicationname) && DBUtil.isChildAlreadyAdded(resource))
                   continue;
            	if(ParentChildRelationalUtil.checkParentVsChildExists(Integer.parseInt(applicationname), Integer.parseInt(resource)))
                   continue;
           		long id = DBUtil.insertParentChildMapper(Integer.parseInt(applicationname), Integer.parseInt(resource));
           		// When the caller supplies vect, the equivalent insert statement with the returned
           		// relationship id is appended to it.
           		if (vect != null) {
                   query = "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values( "+id+","+Integer.parseInt(applicationname)+"," + Integer.parseInt(resource)+" )";
            			vect.add(query);
            	}
           	}
        	AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
       		// This loop repeats only the site check, so children skipped above because their
       		// mapping already existed still get addDependentAttributes.
       		for(int i = 0 ; i < resources.size() ; i++) {
            	if(DBUtil.isSiteId(applicationname) && DBUtil.isChildAlreadyAdded((String)resources.get(i)))
                   continue;
       	       	adder.addDependentAttributes(Integer.parseInt(applicationname),Integer.parseInt((String)resources.get(i)));
       		}
            updateDateInHolisticApplication(Integer.parseInt(applicationname));
            new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname), MGUtil.MG_AVAILABILITY_ATTRIBUTE_ID, System.currentTimeMillis(), true, true, 1);
            new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname), MGUtil.MG_HEALTH_ATTRIBUTE_ID, System.currentTimeMillis(), true, false, 2);
       		try {
    			// On the admin server the group is also marked for edit sync; a failure there is
    			// logged and does not change the return value.
    			if(EnterpriseUtil.isAdminServer()){
					DowntimeScheduleUtil.updateMASSYNCHDETAILS(applicationname, "edit");
				}
    		}catch(Exception ee) {
    			ee.printStackTrace();
    		}
            return 1;
        }catch(Exception e) {
            e.printStackTrace();
            vect=null;
            return -404;
        } finally {
            try {
                if(ps != null) {
                    ps.close();
                }
            }catch(Exception ee) {
                ee.printStackTrace();
            }
        }
    }
	
}
