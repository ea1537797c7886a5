/*
 * Reads the admin menu definition file from the server root's conf directory and rewrites the
 * admin menu tables from it. The rewrite happens when the server starts fresh or when the file's
 * version attribute differs from the one stored in AM_GLOBALCONFIG. Each config, vertical menu and
 * horizontal menu carries a server_type that must appear in the edition list from
 * getMenuBinaryList. Menus also carry a build_type that must appear in the list from
 * getBuildTypeList. Qualifying rows are batched into four prepared inserts that run parent first,
 * and the new version is written only after every batch has run.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds only static methods and no fields, so every call to doMigrateAdminConfig reads the file
 * and queries the database again.
 */
public class AdminUtil {
        
    /**
     * Returns every value from 1 to 31 whose binary form has the current edition's bit set, so
     * server_type works as a bitmask: 1 for managed MSP, 2 for admin MSP, 4 for managed, 8 for
     * admin, 16 for anything else. For example, server_type 12 (8+4) is in the managed and admin
     * lists but in none of the others. Values are compared as strings, so "012" or anything above
     * 31 never matches.
     */
    public static final  List getMenuBinaryList() {
        // Managed is tested before admin, so a server that reports both gets the managed list.
        if(EnterpriseUtil.isManagedServer()) {
            if(EnterpriseUtil.isIt360MSPEdition()) {
                return Arrays.asList(new String[]{"1","3","5","7","9","11","13","15","17","19","21","23","25","27","29","31"});//MSP - Edition only
            }
            else{
                return Arrays.asList(new String[]{"4","5","6","7","12","13","14","15","20","21","22","23","28","29","30","31"});
            }
        }
        if(EnterpriseUtil.isAdminServer()) {
            if(EnterpriseUtil.isIt360MSPEdition()) {
                return Arrays.asList(new String[]{"2","3","6","7","10","11","14","15","18","19","22","23","26","27","30","31"});//MSP - Edition only
            }
            else{
            return Arrays.asList( new String[] { "8","9","10","11","12","13","14","15","24","25","26","27","28","29","30","31" });
            }
        }
        else{
            // Reached when the server is neither managed nor admin; it lists the values with bit
            // 16 set.
            return Arrays.asList(new String[]{"16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31"});
        }
    }
    
    /**
     * Matched only against build_type on vertical and horizontal menus, never on configs; a menu
     * marked 3 appears in both kinds of build.
     */
    public static final  List getBuildTypeList() {
        if(PluginUtil.isPlugin())
        {
            return Arrays.asList(new String[]{"1","3"});//1=Add Plugin only,3=Add  Plugin,Add On
        }
        else{
            return Arrays.asList(new String[]{"2","3"});//2=Add On only, 3=Add  Plugin,Add On
        }
    }

    /**
     * Lets the finally block close all four insert statements even if closing one of them fails,
     * since the failure is only logged.
     */
    private static void closeQuietly(PreparedStatement ps) {
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException e) {
                AMLog.debug("Exception while closing statement object while inserting the menus: " + e);
            }
        }
    }
    /**
     * The order is: decide whether to dump, drop the stored version, clear the four menu tables,
     * batch the filtered rows, run the batches, then write the version. Every exception is caught
     * and printed here, so callers never see a failure.
     */
    public static void doMigrateAdminConfig()
    {
        ResultSet rs = null ;
        try {
            // The path is rootdir/conf/admin-menus.xml, joined with the platform separator. If
            // webnms.rootdir is unset, the StringBuffer constructor gets null and throws, and the
            // outer catch prints the exception.
            StringBuffer configFileName = new StringBuffer(System.getProperty("webnms.rootdir"));
            configFileName.append(File.separator).append("conf").append(File.separator).append("admin-menus.xml");
            AMLog.debug("[AdminUtil-doMigrateAdminConfig] config file name : "+configFileName.toString());
            File fXmlFile = new File(configFileName.toString());
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities while reading the menu configuration
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Both features are set before newDocumentBuilder because builders take the factory's
            // settings when they are created. A parser that rejects either feature throws, and
            // nothing is dumped.
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // A missing or malformed file throws here, before anything is deleted, so the tables
            // keep their current rows.
            Document doc = dBuilder.parse(fXmlFile);

            //optional, but recommended
            doc.getDocumentElement().normalize();
            // A fresh start always dumps; otherwise the version comparison below decides.
            boolean needToDump = NmsUtil.isFreshStart();
            // The file's version attribute is what gets stored as ADMIN_CONFIG_VERSION.
            String xmlVersion = doc.getDocumentElement().getAttribute("version");
            
            AMLog.debug("[AdminUtil-doMigrateAdminConfig] NmsUtil.isFreshStart() : "+needToDump);
            
             if(!needToDump) 
             {  //Updating DB from xml only if its a freshstart or admin-menus.xml file got updated
                Element docElement = doc.getDocumentElement();
                xmlVersion = docElement.getAttribute("version");
                String gcVersion = "";
                String query = "select VALUE from AM_GLOBALCONFIG where NAME='ADMIN_CONFIG_VERSION'"; 
                rs = AMConnectionPool.executeQueryStmt(query);
                // If no row exists, gcVersion stays empty, so any non-empty file version forces a
                // dump. A file without a version attribute also gives an empty string and
                // therefore matches a missing row.
                if(rs.next()) {
                    gcVersion = rs.getString("VALUE");
                }
                // The comparison is exact and case-sensitive, so "1.2" against "1.20" counts as a
                // change and triggers a dump.
                needToDump = gcVersion.equals(xmlVersion) ? false : true;
            }
            
                AMLog.debug("[AdminUtil-doMigrateAdminConfig] gcVersion.equals(xmlVersion) : "+needToDump);
                if(needToDump) 
                {
                    List<String> menuBinList = getMenuBinaryList();                 
                    List<String> buildTypeList = getBuildTypeList(); 
                    
                    // Appended only to console links; the ~adminPrefix~ token is written into the
                    // stored link unchanged.
                    String  redirectUrl="redirectTop=true&redirect=~adminPrefix~/showIT360Tile.do?TileName=Tile.AdminConf";
                    
                    // The stored version is removed before any menu table is touched and is
                    // written back only after every batch runs. A dump that fails part way
                    // therefore leaves no version row, and the next call dumps again.
                    AMConnectionPool.executeUpdateStmt("DELETE from AM_GLOBALCONFIG where NAME='ADMIN_CONFIG_VERSION'");
                    NodeList configList = doc.getElementsByTagName("config");
                    int configLength = configList.getLength();
                    
                    // When the file has no config elements, the menu tables keep their old rows,
                    // but the version row stays deleted.
                    if (configLength > 0 ) 
                    {

						// Clearing all four tables makes the dump a full replacement. A failure
						// here is only logged and the inserts still run on top of whatever rows
						// remain.
						Statement deleteStatement = null;
						try {
                            deleteStatement = AMConnectionPool.getConnection().createStatement();
                            deleteStatement.addBatch("delete from Admin_Config");
                            deleteStatement.addBatch("delete from Admin_VMenu");
                            deleteStatement.addBatch("delete from Admin_HMenu");
                            deleteStatement.addBatch("delete from Admin_HMenuLinks");
                            deleteStatement.executeBatch();
                            AMLog.info("Deleting the Menus before going to dump the same from it360-admin-menus.xml.");
						} catch (Exception e) {
							AMLog.debug("Exception while deleting Menus from menus table: " + e);
						} finally {
							if (deleteStatement != null) {
								try {
									deleteStatement.close();
								} catch (SQLException e) {
									AMLog.debug("Exception while closing statement object while deleting the menus: " + e);
								}
							}
						}
					
                        PreparedStatement ps0 = null;
                        PreparedStatement ps1 = null;
                        PreparedStatement ps2 = null;
                        PreparedStatement ps3 = null;
                
                        try
                        {
                                // The inserts name no columns, so every parameter binds by the
                                // table's column position and the counts must match each table's
                                // layout.
                                ps0 = AMConnectionPool.getConnection().prepareStatement("insert into Admin_Config values(?,?)");
                        
                                ps1 = AMConnectionPool.getConnection().prepareStatement("insert into Admin_VMenu values(?,?,?,?,?)");
                        
                                ps2 = AMConnectionPool.getConnection().prepareStatement("insert into Admin_HMenu values(?,?,?,?,?,?,?,?,?,?,?)");
                        
                                ps3 = AMConnectionPool.getConnection().prepareStatement("insert into Admin_HMenuLinks values(?,?,?)");
                    
                       for (int i = 0; i < configLength  ; i++ ) {
                            Element configElement = (Element)configList.item(i);
                            if(configElement != null)
                            {
                                AMLog.info( "Config ID : " +  configElement.getAttribute("id") +  " Name : " + configElement.getAttribute("name") );
                                // A config whose server_type is not in the edition list is skipped
                                // together with all of its vertical and horizontal menus, because
                                // the continue bypasses the nested loops.
                                String configBinary = configElement.getAttribute("server_type");

                                if(!menuBinList.contains(configBinary)){
                                    AMLog.debug("[AdminUtil-doMigrateAdminConfig] Leaving Config as it is not meant for this specific edition");
                                    continue;
                                }
                                // parseInt throws on a missing or non-numeric id. That exception
                                // leaves this try block before any batch has run, so the cleared
                                // tables get none of the new rows.
                                int configId = Integer.parseInt(configElement.getAttribute("id"));
                                String configName = configElement.getAttribute("name");
                                ps0.setInt(1,configId);
                                ps0.setString(2,configName);
                                ps0.addBatch();
                                // getElementsByTagName searches all descendants, not only direct
                                // children, so it picks up vmenu elements at any depth under this
                                // config.
                                NodeList vMenuList = configElement.getElementsByTagName("vmenu");    
                                for ( int j = 0; j < vMenuList.getLength(); j++ ) {
                                    Element vMenu = (Element)vMenuList.item(j);
                                    if(vMenu != null) 
                                    {
                                        AMLog.info("Vertical ID : " +  vMenu.getAttribute("id") +  " Name : " + vMenu.getAttribute("name") );
                                        String vMenuBinary = vMenu.getAttribute("server_type");
                                        
                                        // A vertical menu must pass the edition bitmask and then
                                        // the build type check; skipping it also drops every
                                        // horizontal menu under it.
                                        if(!menuBinList.contains(vMenuBinary)){
                                            AMLog.debug("[AdminUtil-doMigrateAdminConfig] Leaving Vertical menu as it is not meant for this specific edition");
                                            continue;
                                        }
                                        
                                        String vBuildType = vMenu.getAttribute("build_type");
                                        if(!buildTypeList.contains(vBuildType)){
                                        	AMLog.debug("[AdminUtil-doMigrateAdminConfig] Leaving Vertical menu as it is not meant for this specific build");
                                            continue;
                                        }
                                        
                                        int verticalId = Integer.parseInt(vMenu.getAttribute("id"));
                                        String verticalMenuName = vMenu.getAttribute("name");
                                        String vFlowType = vMenu.getAttribute("type");
                                        // A missing d_admin comes back as an empty string, which
                                        // makes parseInt throw and abandons the whole dump.
                                        int d_admin = Integer.parseInt(vMenu.getAttribute("d_admin"));
                                        
                                        // Vertical menu 19 is hidden unless Enterprise Search is enabled
										if (verticalId==19 && System.getProperty("EnterpriseSearch","false").equalsIgnoreCase("false")) {
											// The row is still inserted, only with flow type
											// "none".
											vFlowType = "none";
										}

                                        // Parameters follow Admin_VMenu's column order: id, name,
                                        // owning config id, flow type, d_admin.
                                        ps1.setInt(1,verticalId);
                                        ps1.setString(2,verticalMenuName );
                                        ps1.setInt(3,configId );
                                        ps1.setString(4,vFlowType);
                                        ps1.setInt(5, d_admin);
                                        ps1.addBatch();
                                        
                                        // Horizontal menus are looked up beneath this vertical
                                        // element, and each row points back to it through
                                        // verticalId in column 7.
                                        NodeList hMenuList = vMenu.getElementsByTagName("hmenu");
                                        for ( int k = 0; k < hMenuList.getLength(); k++) {
                                            Element hMenu = (Element)hMenuList.item(k);
                                            if(hMenu != null)
                                            {
                                                AMLog.info("Horizontal ID : " +  hMenu.getAttribute("id") + " Name : " + hMenu.getAttribute("name") + " Link : " + hMenu.getAttribute("link") + " PREV_ID : " + hMenu.getAttribute("prev_id") + " NEXT_ID : " + hMenu.getAttribute("next_id") + " Help link : " + hMenu.getAttribute("help_link"));
                                                String hMenuBinary = hMenu.getAttribute("server_type");
                                                
                                                // The same two filters as for vertical menus apply:
                                                // build_type must be 1 or 3 on a plugin build and 2
                                                // or 3 otherwise.
                                                if(!menuBinList.contains(hMenuBinary)){
                                                    AMLog.debug("[AdminUtil-doMigrateAdminConfig] Leaving Horizontal menu as it is not meant for this specific build");
                                                    continue;
                                                }
                                                
                                                String hBuildType = hMenu.getAttribute("build_type");
                                                if(!buildTypeList.contains(hBuildType)){
                                                	AMLog.debug("[AdminUtil-doMigrateAdminConfig] Leaving Horizontal menu as it is not meant for this specific build");
                                                    continue;
                                                }
                                                 
                                                int horizontalId = Integer.parseInt(hMenu.getAttribute("id"));
                                                    
                                               String horizontalMenuName = hMenu.getAttribute("name");
                                               String link = hMenu.getAttribute("link");
                                               String serviceName = hMenu.getAttribute("service");
                                               String actMethod = hMenu.getAttribute("multi_actmethod");
                                               int hd_admin = Integer.parseInt(hMenu.getAttribute("d_admin"));
                                               String helpLink = hMenu.getAttribute("help_link");
                                               String hFlowType = hMenu.getAttribute("type");
                                               
                                               // Horizontal menu 191 is hidden unless Enterprise Search is enabled
                                               if (horizontalId==191 && System.getProperty("EnterpriseSearch","false").equalsIgnoreCase("false")) {
                                                   hFlowType = "none"; 
                                               }
                                               
                                               // An absent menu_type makes getAttribute return an
                                               // empty string, not null, so the length test is what
                                               // selects the default "1111".
                                               String menuType = (hMenu.getAttribute("menu_type") !=null && hMenu.getAttribute("menu_type").length() > 0) ? hMenu.getAttribute("menu_type") : "1111";
                                                    
                                               ps2.setInt(1,horizontalId);
                                               ps2.setString(2,horizontalMenuName);
                                               // Column 11 is bound before the OpManager_Central
                                               // rename below, so the stored service keeps the
                                               // original name while the link carries the renamed
                                               // one.
                                               ps2.setString(11,serviceName);
                                               // This match is case-sensitive, while the console
                                               // and OpManager_Central checks below ignore case.
                                               // Column 3 is true only in this branch.
                                               if("MultiService".equals(serviceName))
                                               {
                                                    // The "?" is added even when the link already has a
                                                    // query string.
                                                    link = link+"?reqForAdminLayout=true";
                                                    ps2.setBoolean(3,Boolean.TRUE);
                                               }
                                               else
                                               {
                                            	   if(serviceName.equalsIgnoreCase("console")){
                                                	   // Encoded ampersands are decoded before the joiner
                                                	   // is chosen. For example, "a.do?x=1%26y=2" becomes
                                                	   // "a.do?x=1&y=2" and then gets "&" plus redirectUrl.
                                                	   link = link.replaceAll("%26", "&");
                                                    link = link+((link.indexOf('?')!=-1)?"&":"?")+redirectUrl;
                                            	   }
                                            	   else{
                                            		   if(serviceName.equalsIgnoreCase("OpManager_Central"))
                                            		   {
                                            			   serviceName = "OpManager"; 
                                            		   }
                                            		   // For example, link "/Show.do" with service "X"
                                            		   // becomes
                                            		   // "/Show.do?service=X&reqForAdminLayout=true". If
                                            		   // the link already has a "?", the joiner is "&".
                                            		   link = link+((link.indexOf('?')!=-1)?"&":"?")+"service="+serviceName+"&reqForAdminLayout=true";
                                            	   }
                                                    ps2.setBoolean(3,Boolean.FALSE);
                                               }
                                               ps2.setString(4,actMethod);
                                               ps2.setString(5,link);
                                               ps2.setString(6,helpLink);
                                               ps2.setInt(7,verticalId);
                                               ps2.setString(8,hFlowType);
                                               ps2.setString(9,menuType);
                                               ps2.setInt(10,hd_admin);
                                               ps2.addBatch();
                                                    
                                               // These ids are parsed after the Admin_HMenu row is
                                               // batched. A bad value still throws before any batch
                                               // executes, so nothing from this dump is written.
                                               int prevId = Integer.parseInt(hMenu.getAttribute("prev_id"));
                                               int nextId = Integer.parseInt(hMenu.getAttribute("next_id"));
                                               // Each link row stores the previous id, this menu's
                                               // own id and the next id.
                                               ps3.setInt(1, prevId);
                                               ps3.setInt(2, horizontalId);
                                               ps3.setInt(3, nextId);
                                               ps3.addBatch();
                                            }
                                            else
                                            {
                                                AMLog.debug("[AdminUtil-doMigrateAdminConfig] No horizontal Menus for : " + configName +"--->"+verticalMenuName);
                                            }
                                        }
                                    }
                                    else
                                    {
                                        AMLog.debug("[AdminUtil-doMigrateAdminConfig] No vertical Menus for : " + configName);
                                    }
                                }
                            }
                        }
                        // The batches run parent first: configs, then vertical menus that carry
                        // config ids, then horizontal menus that carry vertical ids, then link
                        // rows. If one batch fails, the later ones do not run and the exception
                        // goes to the catch below.
                        ps0.executeBatch();
                        ps1.executeBatch();
                        ps2.executeBatch();
                        ps3.executeBatch();
                        PreparedStatement versionStatement = null;
                        try
                        {
                            // Storing the file's version lets later non-fresh starts skip the dump
                            // while that version is unchanged. If this insert fails, the next call
                            // dumps again.
                            versionStatement = AMConnectionPool.getConnection().prepareStatement("insert into AM_GLOBALCONFIG values('ADMIN_CONFIG_VERSION', ?)");
                            versionStatement.setString(1, xmlVersion);
                            versionStatement.executeUpdate();
                        }
                        catch(Exception ex)
                        {
                            AMLog.debug("[AdminUtil-doMigrateAdminConfig] Problem while inserting xml version in AM_GLOBALCONFIG");
                            ex.printStackTrace();
                        }
                        finally
                        {
                            if (versionStatement != null) {
                                try {
                                    versionStatement.close();
                                } catch (SQLException e) {
                                    AMLog.debug("Exception while closing statement object while inserting xml version: " + e);
                                }
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        // Any parse or SQL failure during the insert phase ends up here, and no
                        // version is recorded.
                        e.printStackTrace();
                    }
                    finally
                    {
                        // Each close is null-checked because the failure may have happened before
                        // all four statements were prepared.
                        closeQuietly(ps0);
                        closeQuietly(ps1);
                        closeQuietly(ps2);
                        closeQuietly(ps3);
                    }
                }
                else
                {
                    // The version row was already deleted above, so the next non-fresh start runs
                    // this path again.
                    AMLog.debug("[AdminUtil-doMigrateAdminConfig] No configs found");
                }
            }
            else
            {
                // Reached on a non-fresh start whose stored version equals the file's version.
                AMLog.debug("[AdminUtil-doMigrateAdminConfig] Not a fresh start or no diff in xml version");
            }
        }
        catch(Exception e)                
        {
            e.printStackTrace();
        }
        finally {
			// The result set is opened only on a non-fresh start, but it is passed here in every
			// case.
			AMConnectionPool.closeStatement(rs);
        }
    }
}
