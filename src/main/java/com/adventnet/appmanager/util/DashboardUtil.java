/*
 * Creates and looks up the default dashboard pages and their widgets in the page, widget, layout,
 * tab and global-config tables, and decides whether a time falls in business hours. Most page
 * builders follow the same steps. They pick a page id, insert an AM_MYPAGES row, pass a comma list
 * of widget type ids to createandMapWidgets, split the comma list of new widget ids it returns,
 * and patch those widgets by position with UPDATE and attribute inserts. The order of the type
 * list and the indexes used in the patches therefore have to change together. Many pages are
 * guarded by an AM_GLOBALCONFIG row whose NAME is the page's localized name and whose VALUE is its
 * page id, which getDashboardId reads back. The static type-id lists are filled once at class load
 * and are read later when widgets are named and configured.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.logging.Logger;

public class DashboardUtil {

	private static Logger logger = Logger.getLogger("DashboardUtil");

	/**
	 * Widget type ids of the connector widgets. insertWidgetTypeQueriesForExtProdDashboard writes
	 * the same values as TYPEIDs into AM_MYPAGE_WIDGET_TYPES, and widget names and descriptions
	 * are looked up by them, so these strings and those inserts must stay equal.
	 */
	public static final String OPMAN_RECENT_ALARMS_WIDGET = "503";
	public static final String OPMAN_INFRASTRUCTURE_WIDGET = "504";
	public static final String OPMAN_DEVICES_AVAIL_WIDGET = "505";

	/**
	 * Built-in widget type ids that the static block uses when the connector property is off. In
	 * createandMapWidgets, types 51 and 1 get a LIMIT_N of 10 instead of the default 5000.
	 */
	public static final String RECENT_10_ALARMS_WIDGET = "51";
	public static final String CURRENT_AVAILABILITY_WIDGET = "102";
	public static final String TOP_N_MONITORS_WIDGET = "1";

	/**
	 * Comma list of widget types placed on the first default page when
	 * EnterpriseUtil.isAdminServer() is true, in place of the three-type list used elsewhere.
	 */
	public static final String SHOW_WIDGETS_FOR_ADMIN_SERVER = "201,51";

	/**
	 * These lists tell getWidgetTypeName and createandMapWidgets whether a type's name and
	 * description come from AM_MYPAGE_WIDGET_TYPES. They are public and mutable, and only the
	 * static block below fills them.
	 */
	public static ArrayList<String> opmanWidgets = new ArrayList<String>();
	public static ArrayList<String> externalProdWidgets = new ArrayList<String>();
        public static ArrayList<String> opmurlWidgets = new ArrayList<String>();
	public static ArrayList<String> externalProdurlWidgets = new ArrayList<String>();

        static {
        	// The connector property is read once, at class load. When it is true the lists hold
        	// 503, 504 and 505; otherwise they hold 51, 102 and 1. Changing the property later
        	// does not refill them.
        	if (ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.show.nwd.widgets")) {
                	opmanWidgets.add(OPMAN_RECENT_ALARMS_WIDGET);
                	opmanWidgets.add(OPMAN_INFRASTRUCTURE_WIDGET);
                	opmanWidgets.add(OPMAN_DEVICES_AVAIL_WIDGET);
	    	} else {
                	opmanWidgets.add(RECENT_10_ALARMS_WIDGET);
                	opmanWidgets.add(CURRENT_AVAILABILITY_WIDGET);
                	opmanWidgets.add(TOP_N_MONITORS_WIDGET);
        	}
        	// externalProdWidgets gets a copy of whichever three types were chosen. Code that
        	// reads it also checks the connector property at call time, so membership alone never
        	// switches a widget to the table lookup.
        	externalProdWidgets.addAll(opmanWidgets);
           	// opmurlWidgets is declared above this block, so it is already initialised, and still
           	// empty, when it is copied here; externalProdurlWidgets therefore starts out empty.
           	externalProdurlWidgets.addAll(opmurlWidgets);
        }

	/**
	 * Returns the USERID of the row whose USERNAME is admin, as a string. It returns "-1" when no
	 * row matches or the query throws. Callers splice the result unquoted into INSERT statements
	 * as USERID or OWNERID, so it must be a numeric string.
	 */
	public static String getAdminUserId(){
		String userid = "-1";
		String query = "select USERID from AM_UserPasswordTable where USERNAME='admin'";

                ResultSet rs = null;
                try
                {
                        rs =  AMConnectionPool.executeQueryStmt(query);
                        // Only the first row is read; any further rows with the same name are
                        // ignored.
                        if(rs.next())
                        {
                                userid = rs.getString("USERID");
                        }
                }
                catch(Exception ex)
                {
                        ex.printStackTrace();
                }finally{
                        if(rs !=null){
                                try {
									rs.close();
								} catch (SQLException e) {
									e.printStackTrace();
								}
                        }
                }
                return userid;

	}

	/**
	 * Creates the default dashboards when no dashboards are present at all.
	 */
	public static void addDefaultDashboardsIfNotPresent(){
		// The count covers the whole table, not just the admin's pages, so a single page of any
		// user prevents the defaults from being created.
		String query = "select count(*) from AM_MYPAGES";

                ResultSet rs = null;
                try
                {
                        rs =  AMConnectionPool.executeQueryStmt(query);
                        if(rs.next())
                        {
                              int count = rs.getInt(1);
                              // Only an empty AM_MYPAGES leads to createDefaultdashboards. Once
                              // that call has inserted at least one page, later calls here do
                              // nothing.
                              if(count < 1){
                            	  createDefaultdashboards();
                              }

                        }
                }
                catch(Exception ex)
                {
                        ex.printStackTrace();
                }finally{
                        if(rs !=null){
                                try {
									rs.close();
								} catch (SQLException e) {
									e.printStackTrace();
								}
                        }
                }
                return;

	}

	/**
	 * Method to find out if a view is readonly for the given user
	 * @param pageId
	 * @return
	 */
	public static boolean isReadOnlyVewForUser(String userName, String pageId)
	{
		// Returns false for ADMIN and ENTERPRISEADMIN and true for every other role.
		// DELEGATEDADMIN is decided by the page id. The role string must not be null, because
		// equals is called on it directly.
		String userRole = DBUtil.getUserRole(userName);
		if(userRole.equals("ADMIN") || userRole.equals("ENTERPRISEADMIN"))
		{
			return false;
		}
		else if(userRole.equals("DELEGATEDADMIN"))
		{
			try
			{
				int page_id = Integer.parseInt(pageId);
				// For delegated admins a page is read-only only when its id modulo
				// EnterpriseUtil.RANGE is below 5. If RANGE were 1000, page 2003 gives 3 and is
				// read-only, while page 2007 gives 7 and is editable.
				return (page_id % EnterpriseUtil.RANGE)<5;
			}
			catch(Exception e)
			{
				// A non-numeric pageId is printed and then falls through to the final return, so a
				// delegated admin sees that view as read-only.
				e.printStackTrace();
			}
		}
		return true;
	}
	/**
	 * Method to check if default dashboards are present for IT360
	 */
	public static void addIT360DashboardsIfNotPresent(){
		String dashboardId = null;
        ResultSet rs = null;
        try
        {
        	// getDashboardId returns "-1" when no AM_GLOBALCONFIG row has this localized name.
        	// createIT360Defaultdashboards writes that row for its servers page near the end of
        	// its run, so this one key decides whether the whole overview set is built.
        	dashboardId = getDashboardId(FormatUtil.getString("am.webclient.monitorgroupsecond.category.serversdashboard"));
        	if(dashboardId == null || dashboardId.trim().equals("-1") )
            {
            	AMLog.debug("Servers dashboard NOT present.  Hence, creating");
            	createIT360Defaultdashboards();
            }else{
            	AMLog.debug("Servers dashboard already present.  Hence, not creating");
            }
        	// Runs after either branch above, so the network page is checked on every call,
        	// between the overview set and the site page.
        	checkAndCreateExtProdDashboards();	
					// The site page is checked the same way, under the name that
					// createIT360SiteDashboard stores. That method does nothing unless
					// EnterpriseUtil.isIt360MSPEdition() is true, so the debug text here can
					// report creation that did not happen.
					dashboardId = getDashboardId(FormatUtil.getString("it360.dashboard.site.text"));
					if(dashboardId == null || dashboardId.trim().equals("-1") )
            {
            	AMLog.debug("Site dashboard NOT present.  Hence, creating, if it is MSP edition.");
            	createIT360SiteDashboard();
            }else{
            	AMLog.debug("Site dashboard already present.  Hence, not creating");
            }

        }catch(Exception ex){
                ex.printStackTrace();
        }finally{
				if(rs !=null){
						try {
							rs.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
				}
        }
        return;

	}

	/**
	 * Builds the network devices page only when getDashboardId finds no row under its localized
	 * name. createIT360ExtProdDashboards writes that row after building the page. Errors are
	 * printed and swallowed.
	 */
	public static void checkAndCreateExtProdDashboards(){

		ResultSet rs = null;
		String dashboardId = null;
        	try
        	{
        		dashboardId = getDashboardId(FormatUtil.getString("it360.dashboard.networkdevicesdashboard"));
		        	if(dashboardId == null || dashboardId.trim().equals("-1") )
            		{
            			AMLog.debug("Network dashboard NOT present.  Hence, creating");
            			createIT360ExtProdDashboards();
            		}else{
            			AMLog.debug("Network dashboard already present.  Hence, not creating");
            		}
       	}catch(Exception ex){
                	ex.printStackTrace();
       	}finally{
				if(rs !=null){
						try {
							rs.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
				}
		}
                return;
	}

	/**
	 * Method to create the default dashboards
	 */
	public static void createDefaultdashboards(){
		// When Constants.sqlManager is set, createSQLDefaultdashboards builds the whole default
		// set and nothing in the else branch runs.
		if (Constants.sqlManager) {
			createSQLDefaultdashboards();
		}
		else {

		// The admin's id, or "-1" when no admin row is found, becomes the owner of every page,
		// layout and widget row made below.
		String userid = getAdminUserId();

		try{


			// Page ids start at 1 on the admin server. On other servers they start one past the
			// distributed start id, so a start id of "10000" gives page 10001. A missing or
			// non-numeric start id falls back to 1.
			int pageid = 1;
			if(!EnterpriseUtil.isAdminServer()){
			    try{
			        pageid = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId())+1;
			    } catch (Exception ex) {
			    	pageid = 1;
			        ex.printStackTrace();
			    }
			}
			// The first page gets types 201, 104 and 51. The admin server replaces this with
			// SHOW_WIDGETS_FOR_ADMIN_SERVER. When Constants.isIt360 is set, the list becomes 201
			// alone on one column, and this wins because it is applied last.
			String selectedWidgets = "201,104,51";
			if(EnterpriseUtil.isAdminServer()){
				selectedWidgets = SHOW_WIDGETS_FOR_ADMIN_SERVER;
			}
                       	int noOfColumns = 2;
			String defaultDispName = "am.mypage.defaulthome.text";
			if(Constants.isIt360){//For IT360, the value is changed to 1.
				noOfColumns = 1;
				selectedWidgets = "201";
			}
			// The first page has two columns with widths 60 and 40; the third and fourth width
			// columns get 1.
			String myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values("+pageid+","+userid+",'"+FormatUtil.getString(defaultDispName)+"','','globalpage',"+noOfColumns+",60,40,1,1)";
			AMConnectionPool.executeUpdateStmt(myPageQuery);
			// Every default page built here is also recorded in AM_DEFAULT_DASHBOARDS under its
			// page id.
			AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+pageid+")");

			// Widgets are created after the page row exists, and their layout rows carry this page
			// id. createandMapWidgets numbers new widgets from one past the current highest
			// WIDGETID.
			createandMapWidgets(selectedWidgets, String.valueOf(pageid),userid);

			// Page ids are consecutive from the first id: starting at 1 they are 1, 2, 3, and 4 in
			// the en_US case. These ids are free when AM_MYPAGES was empty, which is the condition
			// addDefaultDashboardsIfNotPresent checks before calling this.
			pageid++;//second Dashboard
			
			String flashviewname = FormatUtil.getString("am.webclient.flashview.displayname");
			// Each apostrophe in the name gains a backslash before it, so it's becomes it\'s
			// before the name is placed inside the quoted literal.
			flashviewname=findAndReplaceAll(flashviewname,"'","\\'");//escape single quotes for the SQL literal
			String myPageQuery4 = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values("+pageid+","+userid+",'"+flashviewname+"','','globalpage',1,100,0,0,0)";
			System.out.println("myPageQuery4"+myPageQuery4);
			AMConnectionPool.executeUpdateStmt(myPageQuery4);
			AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+pageid+")");
			// The second page holds a single type-21 widget; getWidgetTypeName gives it the
			// am.mypage.businessview.widget.text name key.
			String selectedWidgets4 = "21";
			createandMapWidgets(selectedWidgets4, String.valueOf(pageid), userid);

			pageid++;//Availability history
			// When Constants.isIt360 is set, the third page takes a different title key. Its
			// content, one type-202 widget, stays the same.
			String availTitle = FormatUtil.getString("am.webclient.dasboard.availabilitytab.title");
			if(Constants.isIt360){
				availTitle = FormatUtil.getString("am.webclient.monitorgroupsecond.category.businessserviceavail");
			}
			String myPageQuery2 = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values("+pageid+","+userid+",'"+availTitle+"','','globalpage',1,100,0,0,0)";
			AMConnectionPool.executeUpdateStmt(myPageQuery2);
			AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+pageid+")");
			String selectedWidgets2 = "202";
			createandMapWidgets(selectedWidgets2, String.valueOf(pageid), userid);


			//Adding defaul QOS dashboard for only en_us locale
			if (System.getProperty("locale") != null && System.getProperty("locale").equalsIgnoreCase("en_US")) {
				pageid++;
				String myPageQuery3 = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values("+pageid+","+userid+",'"+FormatUtil.getString("am.webclient.dasboard.qos.title")+"','','globalpage',1,100,0,0,0)";
				AMConnectionPool.executeUpdateStmt(myPageQuery3);
				AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+pageid+")");
				String selectedWidgets3 = "301";

				// Only the first returned id is used. The type-301 widget is turned into a URL
				// widget with a fixed height of 1400 and localized name and description.
				String widgetids3 = createandMapWidgets(selectedWidgets3, String.valueOf(pageid),userid);
				String[] widgetids = widgetids3.split(",");
				if(widgetids.length > 0){
					AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.widget.qos.title")+"',WIDGETURL='http://site24x7.com/apm-widget.html',DESCRIPTION='"+FormatUtil.getString("am.webclient.widget.qos.description")+"',HEIGHT='1400' where WIDGETID="+widgetids[0]);
				}
				// This is a positional insert with no column list, so it depends on
				// AM_GLOBALCONFIG having exactly two columns, name then value, in that order.
				String query = "INSERT INTO AM_GLOBALCONFIG VALUES('site24x7.dashboard.inserted','true')";
				AMConnectionPool.executeUpdateStmt(query);
			}
			
			AMLog.debug("Successfully created default dashboard");
		}catch(Exception ex){
			// Any failure stops the remaining pages. Nothing here removes the rows inserted before
			// the failure.
			ex.printStackTrace();
			AMLog.debug("Error while creating default dashboard");
		}
		}
	}
	/**
	 * Support for 360 Network Devices Dashboard
	 */

	public static void createIT360ExtProdDashboards() {

	// Does nothing unless the connector property is true at call time, not just at class load.
	if (ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.show.nwd.widgets")) {

		try{
		String userid = getAdminUserId();
                        // getMaxPageId gives the highest existing PAGEID, so the increment yields
                        // the next id. If its query fails it returns 1, and this page would then
                        // get id 2.
                        int pageid = getMaxPageId();
                        pageid++;
                        String myPageQuery = "";
                        String selectedWidgets = "";
                        String globalConfigQuery = "";

		myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values("+pageid+","+userid+",'"+FormatUtil.getString("it360.dashboard.networkdevicesdashboard")+"','','globalpage',2,50,50,1,1)";
                        AMConnectionPool.executeUpdateStmt(myPageQuery);
                        AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+pageid+")");
                        
                        //has to be done before createandMapWidgets is called, so that the widget types exist for the extConnector widgets
			insertWidgetTypeQueriesForExtProdDashboard();

                        // The order 504, 503, 505 sets both the layout order and the positions of
                        // the returned ids. With the property true at load, all three types are in
                        // externalProdWidgets, so createandMapWidgets reads their names and
                        // descriptions from AM_MYPAGE_WIDGET_TYPES.
                        selectedWidgets = new StringBuffer(OPMAN_INFRASTRUCTURE_WIDGET).append(",").append(OPMAN_RECENT_ALARMS_WIDGET).append(",").append(OPMAN_DEVICES_AVAIL_WIDGET).toString();
                        createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid);

                        // The page id is stored under the localized network page name. This is the
                        // row checkAndCreateExtProdDashboards looks for, and it is written only
                        // after the widgets are created.
                        globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('"+FormatUtil.getString("it360.dashboard.networkdevicesdashboard")+"','"+pageid+"')";
                        AMConnectionPool.executeUpdateStmt(globalConfigQuery);
                        // Adds a tab row with FORPAGE 1, ordered after the existing tabs of that
                        // FORPAGE.
                        setForpageAndTaborder(pageid, userid, "1");

			AMLog.debug("Successfully created network devices dashboard");
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Error while creating network devices dashboard");
		}
	}

	}

	/**
         * checks if needed and then inserts widgetcategory and widget types into sqldb for opm widgets
	 * these entries will have to be present before the new createandMapWidgets logic is invoked
         */

        public static void insertWidgetTypeQueriesForExtProdDashboard(){
		    ResultSet rs = null;
			try{
			   // Finding category 1009 with this name key is treated as proof that all three type
			   // rows exist. If the category exists but a type row is missing, nothing is
			   // inserted.
			   rs=AMConnectionPool.executeQueryStmt("select * from AM_MYPAGE_WIDGET_CATEGORY where CATEGORYID='1009' and NAME='am.mypage.widgettypes.opman.categ.name'");	
				if(!rs.next()) {

				String widgetCategory = "insert into AM_MYPAGE_WIDGET_CATEGORY(CATEGORYID,NAME,DESCRIPTION) values(1009,'am.mypage.widgettypes.opman.categ.name','am.mypage.widgettypes.opman.categ.description')";
				AMConnectionPool.executeUpdateStmt(widgetCategory);
			
				// The TYPEIDs 503, 504 and 505 must match the OPMAN constants. Widgets are created
				// with those values as WIDGETTYPE, and their names are then found by TYPEID
				// lookup.
				String widgetType503 = "insert into AM_MYPAGE_WIDGET_TYPES(TYPEID,NAME,DESCRIPTION,CATEGORYID) values(503,'am.mypage.widgettypes.opman.recentalarms.widget.name','am.mypage.widgettypes.opman.recentalarms.widget.description',1009)";
				AMConnectionPool.executeUpdateStmt(widgetType503);
			
				String widgetType504 = "insert into AM_MYPAGE_WIDGET_TYPES(TYPEID,NAME,DESCRIPTION,CATEGORYID) values(504,'am.mypage.widgettypes.opman.infrastructure.widget.name','am.mypage.widgettypes.opman.infrastructure.widget.description',1009)";
				AMConnectionPool.executeUpdateStmt(widgetType504);
			
				String widgetType505 = "insert into AM_MYPAGE_WIDGET_TYPES(TYPEID,NAME,DESCRIPTION,CATEGORYID) values(505,'am.mypage.widgettypes.opman.availability.widget.name','am.mypage.widgettypes.opman.availability.widget.description',1009)";
				AMConnectionPool.executeUpdateStmt(widgetType505);
				}else {
		           AMLog.debug("Entries for Network dashboard widgets inserted already");
				}

			}catch(Exception e) {
			e.printStackTrace();	
			AMLog.debug("Error while inserting Widget Type Queries For ExtProd Dashboard");

			}finally{
           			   	AMConnectionPool.closeResultSet(rs);
				}

        }
	/**
	 * Method to create default IT360 SP -- Site Dashboard
	 */
	public static void createIT360SiteDashboard() {
		// Does nothing unless EnterpriseUtil.isIt360MSPEdition() is true. The page id follows the
		// current maximum from getMaxPageId.
		if (EnterpriseUtil.isIt360MSPEdition()) {
			AMLog.debug("About to create Site Dashboard");
		try{
		String userid = getAdminUserId();
			int pageid = getMaxPageId();
                        pageid++;
                        String myPageQuery = "";
                        String globalConfigQuery = "";

			myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values("+pageid+","+userid+",'"+FormatUtil.getString("it360.dashboard.site.text")+"','','globalpage',2,50,50,30,30)";
                        AMConnectionPool.executeUpdateStmt(myPageQuery);
                        AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+pageid+")");

			// Six types are created in this order, so the returned positions are 0 servers
			// snapshot (104), 1 servers availability (107), 2 apps snapshot (104), 3 apps
			// availability (107), and 4 and 5 the connector widgets. The statements below depend
			// on exactly these positions.
			String spWidgets = new StringBuffer("104,107,104,107,").append(OPMAN_INFRASTRUCTURE_WIDGET).append(",").append(OPMAN_DEVICES_AVAIL_WIDGET).toString();

			String widgetids = createandMapWidgets(spWidgets, String.valueOf(pageid), userid);
			// Positions stay as listed only when every insert succeeded, because
			// createandMapWidgets leaves the ids of failed entries out of the list it returns.
			String[] spWidgetIds = widgetids.split(",");

			// The servers snapshot is limited to the SYS and VIR types. The apps snapshot gets
			// every resource group except those filtered out in associateAppsType.
			AMConnectionPool.executeUpdateStmt("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values ("+spWidgetIds[0]+",'SYS')");

                        AMConnectionPool.executeUpdateStmt("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values ("+spWidgetIds[0]+",'VIR')");
			associateAppsType(new String[]{spWidgetIds[2]});

			// Plain English strings serve as keys for FormatUtil.getString, and the two results
			// are joined with a hyphen to form the display name.
			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("Infrastructure Snapshot")+"-"+FormatUtil.getString("Servers")+"' where WIDGETID="+spWidgetIds[0]);
			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("Infrastructure Snapshot")+"-"+FormatUtil.getString("Applications")+"' where WIDGETID="+spWidgetIds[2]);
			// The two availability widgets are set to the all-servers and all-apps complex types,
			// with LIMIT_N 10, descending limit type, report period 20 and height 500.
			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.common.availability.text")+"-"+FormatUtil.getString("Servers")+"', RESOURCETYPE='$ComplexType_AllSers',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+spWidgetIds[1]);
			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.common.availability.text")+"-"+FormatUtil.getString("Applications")+"', RESOURCETYPE='$ComplexType_AllApps',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+spWidgetIds[3]);
			
			// addIT360DashboardsIfNotPresent reads this marker row through getDashboardId to
			// decide whether to build the site page again.
			globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('"+FormatUtil.getString("it360.dashboard.site.text")+"','"+pageid+"')";
                        AMConnectionPool.executeUpdateStmt(globalConfigQuery);
                        setForpageAndTaborder(pageid, userid, "1");

			AMLog.debug("Successfully created site dashboard");
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Error while creating site dashboard");
		}
	}
	}

	/**
	 * Method to create default IT360 CustomerUser Dashboard
	 */
	public static void createIT360CustUserDashboard() {
		// Same steps as the site page, also gated by the edition check, but a type-401 widget is
		// put first.
		if (EnterpriseUtil.isIt360MSPEdition()) {
			AMLog.debug("About to create CustomerUser Dashboard");
		try{
		String userid = getAdminUserId();
			int pageid = getMaxPageId();
                        pageid++;
                        String myPageQuery = "";
                        String globalConfigQuery = "";

			myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values("+pageid+","+userid+",'"+FormatUtil.getString("it360.dashboard.custuser.text")+"','','globalpage',2,50,50,30,30)";
                        AMConnectionPool.executeUpdateStmt(myPageQuery);
                        AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+pageid+")");

			// The leading 401 shifts every position by one: 1 servers snapshot, 2 servers
			// availability, 3 apps snapshot, 4 apps availability, then the two connector widgets.
			String spWidgets = new StringBuffer("401,104,107,104,107,").append(OPMAN_INFRASTRUCTURE_WIDGET).append(",").append(OPMAN_DEVICES_AVAIL_WIDGET).toString();

			String widgetids = createandMapWidgets(spWidgets, String.valueOf(pageid), userid);
			String[] spWidgetIds = widgetids.split(",");

			// Only SYS is associated here; the site page also adds VIR.
			AMConnectionPool.executeUpdateStmt("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values ("+spWidgetIds[1]+",'SYS')");

			associateAppsType(new String[]{spWidgetIds[3]});

			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("Infrastructure Snapshot")+"-"+FormatUtil.getString("Servers")+"' where WIDGETID="+spWidgetIds[1]);
			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("Infrastructure Snapshot")+"-"+FormatUtil.getString("Applications")+"' where WIDGETID="+spWidgetIds[3]);
			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.common.availability.text")+"-"+FormatUtil.getString("Servers")+"', RESOURCETYPE='$ComplexType_AllSers',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+spWidgetIds[2]);
			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.common.availability.text")+"-"+FormatUtil.getString("Applications")+"', RESOURCETYPE='$ComplexType_AllApps',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+spWidgetIds[4]);
			
			globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('"+FormatUtil.getString("it360.dashboard.custuser.text")+"','"+pageid+"')";
                        AMConnectionPool.executeUpdateStmt(globalConfigQuery);
                        setForpageAndTaborder(pageid, userid, "1");

			AMLog.debug("Successfully created CustomerUser dashboard");
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Error while creating CustomerUser dashboard");
		}
	}
	}

	/**
	 * Method to create default Overview dashboards
	 */
	public static void createIT360Defaultdashboards(){
		String userid = null;
		int pageid = 1;
		String spEditionQuery = null;
		String myPageQuery = null;
		String globalConfigQuery = null;
                String selectedWidgets = null;
                String widgetids = null;
                String availDashQuery = null;
                String healthDashQuery = null;
                int i = 0; // Offset for the extra site snapshot widget in IT360 MSP edition

		try{
			AMLog.debug("About to create Overview dashboard");
			userid = getAdminUserId();
			// Unlike createDefaultdashboards, ids follow the current maximum, so these pages can
			// sit beside existing ones. The same pageid is incremented for each of the five pages
			// built below.
			pageid = getMaxPageId();
            pageid++;
			spEditionQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values("+pageid+","+userid+",'"+FormatUtil.getString("Overview")+"','','globalpage',2,50,50,1,1)";
			AMConnectionPool.executeUpdateStmt(spEditionQuery);
			AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+pageid+")");

			// Without the extra widget, position 0 is 201, positions 1 to 4 are the snapshot and
			// availability pairs, and the connector widgets come last.
			String spWidgets = new StringBuffer("201,104,107,104,107,").append(OPMAN_INFRASTRUCTURE_WIDGET).append(",").append(OPMAN_DEVICES_AVAIL_WIDGET).toString();

			// In this edition a 401 widget is put first and i becomes 1, so spWidgetIds[i+1] is
			// still the servers snapshot: position 1 normally, position 2 here.
			if(EnterpriseUtil.isIt360MSPEdition()){
				i = 1;
				spWidgets = new StringBuffer("401,201,104,107,104,107,").append(OPMAN_INFRASTRUCTURE_WIDGET).append(",").append(OPMAN_DEVICES_AVAIL_WIDGET).toString();
			}

			widgetids = createandMapWidgets(spWidgets, String.valueOf(pageid), userid);
			String[] spWidgetIds = widgetids.split(",");

			AMConnectionPool.executeUpdateStmt("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values ("+spWidgetIds[i+1]+",'SYS')");

			AMConnectionPool.executeUpdateStmt("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values ("+spWidgetIds[i+1]+",'VIR')");

			associateAppsType(new String[]{spWidgetIds[i+3]});

			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("Infrastructure Snapshot")+"-"+FormatUtil.getString("Servers")+"' where WIDGETID="+spWidgetIds[i+1]);
			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("Infrastructure Snapshot")+"-"+FormatUtil.getString("Applications")+"' where WIDGETID="+spWidgetIds[i+3]);
			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.common.availability.text")+"-"+FormatUtil.getString("Servers")+"', RESOURCETYPE='$ComplexType_AllSers',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+spWidgetIds[i+2]);
			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.common.availability.text")+"-"+FormatUtil.getString("Applications")+"', RESOURCETYPE='$ComplexType_AllApps',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+spWidgetIds[i+4]);
			
			// The overview page id is recorded in AM_GLOBALCONFIG only in this edition.
			if(EnterpriseUtil.isIt360MSPEdition()){
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_GLOBALCONFIG VALUES('"+FormatUtil.getString("it360.sp.spdashboard")+"','"+pageid+"')");
			}
			// FORPAGE 1 tab for the overview page. The servers availability and servers health
			// pages below use FORPAGE 3, which has its own tab order.
			setForpageAndTaborder(pageid, userid, "1");

			pageid++;
			System.out.println("createIT360Defaultdashboards : Servers Dashboard");

			myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values("+pageid+","+userid+",'"+FormatUtil.getString("Servers")+"','','globalpage',2,50,50,1,1)";
			AMConnectionPool.executeUpdateStmt(myPageQuery);
			AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+pageid+")");
			
			// Six widgets: 107 at position 0, 104 at 1, 51 at 2, then three type-1 widgets that
			// the updates below configure as CPU, physical memory and disk utilization lists.
			selectedWidgets = "107,104,51,1,1,1";

			widgetids = createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid);
			String[] dashboardwidgets = widgetids.split(",");
			// The snapshot at position 1 and the alarms widget at position 2 are each limited to
			// SYS and VIR.
			AMConnectionPool.executeUpdateStmt("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values ("+dashboardwidgets[1]+",'SYS')");
			AMConnectionPool.executeUpdateStmt("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values ("+dashboardwidgets[1]+",'VIR')");
			
			AMConnectionPool.executeUpdateStmt("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values ("+dashboardwidgets[2]+",'SYS')");
			AMConnectionPool.executeUpdateStmt("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values ("+dashboardwidgets[2]+",'VIR')");

			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.common.availability.text")+"', RESOURCETYPE='$ComplexType_AllSers',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+dashboardwidgets[0]);
			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+dashboardwidgets[1]);
			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set RESOURCETYPE='$ComplexType_All',SELECTMONITORTYPE='ALL',REPORTPERIOD='-1',LIMITTYPE='-1',LIMIT_N='10',HEIGHT='500' where WIDGETID="+dashboardwidgets[2]);
			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("CPU Utilization")+"', RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='29',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+dashboardwidgets[3]);
			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("Physical Memory Utilization")+"', RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='29',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+dashboardwidgets[4]);
			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("Disk Utilization")+"', RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='29',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+dashboardwidgets[5]);
			
			// Each of the three type-1 widgets gets one attribute row with graph type inlinebar
			// and ISPRIMARYATTRIBUTE 0.
			AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+dashboardwidgets[3]+",9204,'inlinebar',0)");
			AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+dashboardwidgets[4]+",9202,'inlinebar',0)");
			AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+dashboardwidgets[5]+",711,'inlinebar',0)");

			// addIT360DashboardsIfNotPresent checks this key. Once the row exists the overview set
			// is not built again. A failure before this line leaves earlier pages without the
			// marker, so a later call builds them again under new ids.
			globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('"+FormatUtil.getString("am.webclient.monitorgroupsecond.category.serversdashboard")+"','"+pageid+"')";
			AMConnectionPool.executeUpdateStmt(globalConfigQuery);
			setForpageAndTaborder(pageid, userid, "1");

			System.out.println("createIT360Defaultdashboards : Servers Availability Dashboard");
			pageid++;
			availDashQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values("+pageid+","+userid+",'"+FormatUtil.getString("am.webclient.monitorgroupsecond.category.serversavail")+"','','globalpage',1,100,0,0,0)";
			AMConnectionPool.executeUpdateStmt(availDashQuery);
			AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+pageid+")");
			// A single type-105 widget, so the returned string is one id and is used directly
			// without a split.
			String availabilityWidget = "105";
			String serAvailWidgetId = createandMapWidgets(availabilityWidget, String.valueOf(pageid), userid);
			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.common.availability.text")+"',RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='24',LIMITTYPE='-1',LIMIT_N='10' where WIDGETID="+serAvailWidgetId);
			// Tab row with FORPAGE 3, ordered after the existing FORPAGE 3 tabs.
			setForpageAndTaborder(pageid, userid, "3");

			System.out.println("createIT360Defaultdashboards : Servers Health Dashboard");
			pageid++;
			healthDashQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values("+pageid+","+userid+",'"+FormatUtil.getString("am.webclient.monitorgroupsecond.category.servershealth")+"','','globalpage',1,100,0,0,0)";
			AMConnectionPool.executeUpdateStmt(healthDashQuery);
			AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+pageid+")");
			String healthWidget = "106";
			String serHealthWidgetId = createandMapWidgets(healthWidget, String.valueOf(pageid), userid);
			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.hometab.healthdashboard.title")+"',RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='24',LIMITTYPE='-1',LIMIT_N='10' where WIDGETID="+serHealthWidgetId);
			setForpageAndTaborder(pageid, userid, "3");

			pageid++;
			System.out.println("createIT360Defaultdashboards : Applications Dashboard");
			myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values("+pageid+","+userid+",'"+FormatUtil.getString("Applications")+"','','globalpage',2,50,50,1,1)";
			AMConnectionPool.executeUpdateStmt(myPageQuery);
			AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+pageid+")");
			// Three widgets. Types 104 and 51 are linked to the application resource groups. The
			// type-1 widget becomes a response-time top list with one attribute row and graph type
			// linenotable.
			selectedWidgets = "104,51,1";

			widgetids = createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid);
			String[] monitorWidget = widgetids.split(",");
			associateAppsType(new String[]{monitorWidget[0],monitorWidget[1]});
			//Update response time as selected monitors chooser for the top response time monitors widget
			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.hometab.highresptimemonitors.columnheader.resptime")+"', RESOURCETYPE='$ComplexType_All',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+monitorWidget[2]);
                        AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+monitorWidget[2]+",1208,'linenotable',0)");

			globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('"+FormatUtil.getString("am.webclient.monitorgroupsecond.category.appsdashboard")+"','"+pageid+"')";
			AMConnectionPool.executeUpdateStmt(globalConfigQuery);
			setForpageAndTaborder(pageid, userid, "1");

			AMLog.debug("Successfully created Overview dashboard");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Links each given widget to every resource group except seven excluded codes, writing one
	 * AM_WIDGETS_ASSOCIATEDTYPES row per widget and group in a single batch. Groups come from the
	 * keys of Constants.resourceGroupsandDesc when that map is non-empty, otherwise from the
	 * distinct RESOURCEGROUP values of AM_ManagedResourceType.
	 */
	private static void associateAppsType(String[] widgetids){
		ResultSet rs = null;
		PreparedStatement associatedTypesPs = null;
		// An empty array is passed to toArray so the result is typed String[]; toArray returns a
		// new array of the right size.
		String[] associatedTypes = {};

		try {
			if (Constants.resourceGroupsandDesc != null && Constants.resourceGroupsandDesc.size() != 0) {
				associatedTypes = (String[]) Constants.resourceGroupsandDesc.keySet().toArray(associatedTypes);
			} else {
				ArrayList<String> al = new ArrayList<>();
				rs = AMConnectionPool.executeQueryStmt("select DISTINCT AM_ManagedResourceType.RESOURCEGROUP from AM_ManagedResourceType");
				while (rs.next()) {
					al.add(rs.getString(1));
				}
				associatedTypes = al.toArray(associatedTypes);
			}
			// One prepared statement serves every row. Parameter 1 is set once per widget and
			// parameter 2 once per group, and each addBatch records the current pair of values.
			associatedTypesPs = AMConnectionPool.getConnection()
					.prepareStatement("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values(?,?)");
			for (int i = 0; i < widgetids.length; i++) {
				// A non-numeric widget id throws NumberFormatException, which leaves the loop
				// before executeBatch, so no rows are written for any of the widgets.
				associatedTypesPs.setInt(1, Integer.parseInt(widgetids[i]));
				for (int j = 0; j < associatedTypes.length; j++) {
					String resType = associatedTypes[j];
					// The exclusions ignore case. With groups SYS, ABC and vir and widgets 7 and
					// 9, only (7,ABC) and (9,ABC) are written.
					if (!resType.equalsIgnoreCase("SYS") && !resType.equalsIgnoreCase("SAN") && !resType.equalsIgnoreCase("NWD")
							&& !resType.equalsIgnoreCase("EMO") && !resType.equalsIgnoreCase("NET") && !resType.equalsIgnoreCase("HAI")
							&& !resType.equalsIgnoreCase("VIR")) {
						associatedTypesPs.setString(2, resType);
						associatedTypesPs.addBatch();
					}
				}
			}
			associatedTypesPs.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
			try {
				associatedTypesPs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds three pages for the Constants.sqlManager case, numbered consecutively from the same
	 * start id as createDefaultdashboards. No AM_DEFAULT_DASHBOARDS or AM_DASHBOARDS rows are
	 * written for them.
	 */
	public static void createSQLDefaultdashboards(){
		String userid = getAdminUserId();

		try{


			int pageid = 1;
			if(!EnterpriseUtil.isAdminServer()){
			    try{
			        pageid = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId())+1;
			    } catch (Exception ex) {
			    	pageid = 1;
			        ex.printStackTrace();
			    }
			}
			String myPageQuery = "";
			String selectedWidgets = "";
			//Dashboard for default home
			try{
			// Three columns with widths 44, 28 and 28.
			myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values("+pageid+","+userid+",'"+FormatUtil.getString("am.mypage.defaulthome.text")+"','','globalpage',3,44,28,28,0)";

			AMConnectionPool.executeUpdateStmt(myPageQuery);

			// Eight widgets: 107 at 0, type 1 at 1 and 2, 201 at 3, type 1 at 4 and 5, 51 at 6,
			// type 1 at 7. The five type-1 widgets each get one attribute row and a name and
			// description below.
			selectedWidgets = "107,1,1,201,1,1,51,1";
			String widgetids = createandMapWidgets(selectedWidgets, String.valueOf(pageid),userid);
			String[] widgets = widgetids.split(",");
			// Under Constants.sqlManager, createandMapWidgets has already given each type-1 widget
			// a fixed RESOURCETYPE and LIMIT_N 5. The first two widgets override RESOURCETYPE to
			// $ComplexType_Windows, and the other three keep the fixed value.
			AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgets[1]+",1307,'barnotable',0)");
			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.hometab.highcpuservers.title")+"',DESCRIPTION='"+FormatUtil.getString("am.webclient.hometab.highcpuservers.description")+"',RESOURCETYPE='$ComplexType_Windows',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',HEIGHT='500' where WIDGETID="+widgets[1]);

			AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgets[2]+",1302,'barnotable',0)");
			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.mypage.highmemoryservers.text")+"',DESCRIPTION='"+FormatUtil.getString("am.mypage.highmemoryservers.description")+"', RESOURCETYPE='$ComplexType_Windows',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',HEIGHT='500' where WIDGETID="+widgets[2]);

			AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgets[7]+",3128,'nograph',0)");
			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.mypage.highdatafiles.text")+"',DESCRIPTION='"+FormatUtil.getString("am.mypage.highdatafiles.description")+"',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',HEIGHT='500' where WIDGETID="+widgets[7]);

			AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgets[4]+",3142,'barnotable',0)");
			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.mypage.highsqlmemory.text")+"',DESCRIPTION='"+FormatUtil.getString("am.mypage.highsqlmemory.description")+"',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',HEIGHT='500' where WIDGETID="+widgets[4]);

			AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgets[5]+",3103,'barnotable',0)");
			// Only this widget gets LIMITTYPE 'asc'; the other top lists use 'desc'.
			AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.mypage.lowbufferhitratio.text")+"',DESCRIPTION='"+FormatUtil.getString("am.mypage.lowbufferhitratio.description")+"',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='asc',HEIGHT='500' where WIDGETID="+widgets[5]);


			}catch(Exception exp){
				// Each page has its own try block, so a failure on one page does not stop the
				// next. The id is still incremented at the start of each following block, so the
				// pages keep their consecutive ids.
				exp.printStackTrace();
			}

			//Dashboard for availability tab
			try{
			pageid = pageid+1;
			myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values("+pageid+","+userid+",'"+FormatUtil.getString("am.webclient.dasboard.availabilitytab.title")+"','','globalpage',1,100,0,0,0)";
			AMConnectionPool.executeUpdateStmt(myPageQuery);

			selectedWidgets = "105";
			createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid);
			}catch(Exception exp){
				exp.printStackTrace();
			}

			//Dashboard for performance tab
			try{
			pageid = pageid+1;
			myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values("+pageid+","+userid+",'"+FormatUtil.getString("am.webclient.dasboard.performancetab.title")+"','','globalpage',1,100,0,0,0)";
			AMConnectionPool.executeUpdateStmt(myPageQuery);

			selectedWidgets = "106";
			createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid);
			}catch(Exception exp){
				exp.printStackTrace();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}


	/**
	 * Method to insert WidgetTypes
	 * @param widgetlist - Widgettype list like 1,2,4,101,102,51 etc.
	 * @param pageid - id of the page
	 * @param userid - userid
	 * @return comma separated ids of the created widgets
	 */
	public static String createandMapWidgets(String widgetlist,String pageid,String userid){
		// Returns the new widget ids in list order, joined by commas. Ids of entries that failed
		// are left out, and a total failure gives an empty string.
		StringBuilder widgetids = new StringBuilder();
		String graphscale = null;
		try{
			ResultSet rs = null;
			// A null widgetlist throws here, and the outer catch then returns an empty string.
			String[] widgets = widgetlist.split(",");
			int showAlertStatusForMetrics = 0;
			int widgetid = -1;
			try
			{
				// The highest WIDGETID is read once, across all pages, and then incremented
				// locally for each entry, so one call's widgets get consecutive ids. If this query
				// throws, widgetid stays -1 and numbering starts there.
				rs = AMConnectionPool.executeQueryStmt("select max(WIDGETID) as maxid from AM_MYPAGE_WIDGETS");
				if(rs.next()){
					// An empty table gives a null maximum. Ids then start at 1, or one past the
					// distributed start id outside the admin server, so a start id of "5000" gives
					// 5001.
					if(rs.getString("maxid") == null){
						widgetid = 1;
						if(!EnterpriseUtil.isAdminServer()){
						    try{
						        widgetid = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId())+1;
						    } catch (Exception ex) {
						    	widgetid = 1;
						        ex.printStackTrace();
						    }
						}
					}
					else{
						widgetid = rs.getInt("maxid")+1;
					}
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}finally{
				if(rs !=null){
					try {
						rs.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
			// starts the updation
			int maxWidgetOrder = 0;
			try {
		       if (widgets != null) {
		            // Layout order continues after this page's highest ORDERID for the user. For a
		            // page with no layout rows yet, the maximum is SQL NULL, getInt returns 0, and
		            // the first widget gets order 1.
		            String getMaxOrderColumnQuery = "select max(ORDERID) as ORDERID from AM_MYPAGE_LAYOUT where PAGEID=" + pageid + " and USERID="+userid;
		            ResultSet maxorder = null;
		            try {
		                maxorder = AMConnectionPool.executeQueryStmt(getMaxOrderColumnQuery);
		                if (maxorder.next()) {
		                    maxWidgetOrder = maxorder.getInt("ORDERID");
		                }
		            } catch (Exception ex) {
		                ex.printStackTrace();
		            }finally{
		            	if(maxorder !=null){
		            		AMConnectionPool.closeStatement(maxorder);
		            	}
		            }
		        }
		    } catch (Exception ex) {
		        ex.printStackTrace();
		    }
		    for(int i=0;i<widgets.length;i++){
		    	try{
			    	// getWidgetTypeName parses the type with Integer.parseInt, so a non-numeric
			    	// entry throws. The per-entry catch then skips just that entry.
			    	String displayname = getWidgetTypeName(widgets[i]);
			    	// The name goes into a single-quoted SQL literal, so each apostrophe gains a
			    	// backslash first.
			    	displayname=findAndReplaceAll(displayname,"'","\\'");
	    			// Defaults for each widget: LIMIT_N 5000, REPORTPERIOD and LIMITTYPE '-1',
	    			// empty URL and description. The checks below change them by type.
	    			String limitn = "5000";
    				String widgetUrl = "";
    				String description = "";
	    			String reportPeriod = "-1";
	    			String limitType = "-1";

	    		/* Setting LimitN value as 10 for TOP-N and Recent 10 Alarms widget. */
	    		if(widgets[i].equals("1") || widgets[i].equals("51")) {

		    		limitn = "10";

	    		}
    			String resourcetype = "";
    			String selectmonitortype = "-1";
			// Type 51 is scoped to $ComplexType_All with all monitor types, and its name is
			// replaced by another key.
			if(widgets[i].equals("51")){
				resourcetype = "$ComplexType_All";
				selectmonitortype = "ALL";
				displayname = FormatUtil.getString("am.homepage.top10.alarms.text");
			}

			// A connector widget is recognised only while the property is true now and the type is
			// in the class-load lists. Types 503 and 505 get LIMIT_N 10; 505 also gets desc and
			// report period 20. Each connector widget takes its description from
			// AM_MYPAGE_WIDGET_TYPES.
			if (ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.show.nwd.widgets") && (externalProdWidgets.contains(widgets[i]) || externalProdurlWidgets.contains(widgets[i]))) {

		    		if(widgets[i].equals("503")||widgets[i].equals("505")) {

					limitn = "10";

					}
				if(widgets[i].equals("505")){
				limitType = "desc";
				reportPeriod = "20";
				}
				description = getDescriptionFromWidgetTypesTable(widgets[i]);

				}


			// Under Constants.sqlManager, every widget's RESOURCETYPE is replaced by one fixed
			// value, overwriting $ComplexType_All for type 51. Type-1 widgets get LIMIT_N 5, which
			// overrides the 10 set above.
			if(Constants.sqlManager){
    				    resourcetype = "MSSQL-DB-server";

						if(widgets[i].equals("1")){

							limitn = "5";
						}
					}

					// The history and snapshot types 105, 106, 107, 202 and 203 get
					// SELECTMONITORTYPE 'ALL'.
					if(widgets[i].equals("106") || widgets[i].equals("105") || widgets[i].equals("107") || widgets[i].equals("202") || widgets[i].equals("203")){
    					selectmonitortype = "ALL";
					}
					if(widgets[i].equals("300")){
			    		description = FormatUtil.getString("am.mypage.widgets.helpmessage.text");
					}

					// showAlertStatusForMetrics and graphscale are declared outside the loop and
					// not reset, so their values carry over to later entries. For "1,51", the 51
					// widget also gets 'noscale'. Before any type 1 or 2 entry, graphscale is null
					// and the concatenation writes the text null inside quotes.
					if(widgets[i].equals("3")){
			    		showAlertStatusForMetrics = 1;
					}
					if(widgets[i].equals("2") || widgets[i].equals("1")){
						graphscale = "noscale";
			    	}
					String addN="";
		    		// The N prefix marks the display name as a national character literal, so the
		    		// database reads it as Unicode text.
		    		if(DBQueryUtil.isMssql()){
		    			addN = "N";
		    		}
		    		// LIMIT_N and UTILCOLUMN1 are written unquoted as numbers; the other values
		    		// are quoted strings.
		    		String newWidgetQuery = "insert into AM_MYPAGE_WIDGETS(WIDGETID,DISPLAYNAME,WIDGETTYPE,RESOURCETYPE,SELECTMONITORTYPE,REPORTPERIOD,LIMITTYPE,LIMIT_N,WIDGETURL,DESCRIPTION,UTILCOLUMN1,UTILCOLUMN3) values("+widgetid+","+addN+"'"+displayname+"',"+widgets[i]+",'"+resourcetype+"','"+selectmonitortype+"','"+reportPeriod+"','"+limitType+"',"+limitn+",'"+widgetUrl+"','"+description+"',"+showAlertStatusForMetrics+",'"+graphscale+"') ";
			    	AMConnectionPool.executeUpdateStmt(newWidgetQuery);
			    	// The order is incremented only after the widget row is inserted. If the
			    	// mapping or layout insert then fails, the widget row remains but its id is
			    	// not returned.
			    	maxWidgetOrder++;
			    	String page_widget_layoutQuery = "insert into AM_MYPAGE_LAYOUT(PAGEID,WIDGETID,ORDERID,USERID) values("+pageid+","+widgetid+","+maxWidgetOrder+","+userid+")";
			    	String page_widget_mappingQuery = "insert into AM_MYPAGE_WIDGET_MAPPING(PAGEID,WIDGETID) values("+pageid+","+widgetid+")";
			    	AMConnectionPool.executeUpdateStmt(page_widget_mappingQuery);
			    	AMConnectionPool.executeUpdateStmt(page_widget_layoutQuery);

			    	widgetids.append(widgetid).append(",");

	            }catch(Exception ex){
		    		ex.printStackTrace();
		    	}
		    	// The id advances even when an entry failed. From a maximum of 40, the list
		    	// "1,x,51" creates widgets 41 and 43 and returns "41,43".
		    	widgetid = widgetid+1;
		    }
		    // Removes the trailing comma. With no successes the builder is empty and is returned
		    // as "".
		    if (widgetids.length() != 0) {
		    	widgetids.deleteCharAt(widgetids.length() - 1);
		    }

		}catch(Exception ex){
			ex.printStackTrace();
		}
		return widgetids.toString();
	}
	
	/**
         * Method to get description from AM_MYPAGE_WIDGET_TYPES 
         */
	private static  String getDescriptionFromWidgetTypesTable(String widgetType){
                // Returns the localized text for the DESCRIPTION key of the first matching
                // AM_MYPAGE_WIDGET_TYPES row. It returns "" when there is no row or the query
                // fails. TYPEID is compared with a quoted value.
                String toReturn = "";
                String query = "SELECT DESCRIPTION from AM_MYPAGE_WIDGET_TYPES where TYPEID='"+widgetType+"'";
                ResultSet rs = null;
                try
                {
                        rs = AMConnectionPool.executeQueryStmt(query);
                        if(rs.next())
                        {
                                toReturn = FormatUtil.getString(rs.getString("DESCRIPTION"));
                        }

                }catch(Exception ex){
                        ex.printStackTrace();
                }finally{
                        if(rs !=null){
                                try {
									rs.close();
								} catch (SQLException e) {
									e.printStackTrace();
								}
                        }
                }
                return toReturn;
	}

	/**
	 * Builds a comma list of element selectors, one per widget of the given type. Widgets 12 and
	 * 15 give "div#12_,div#15_"; no widgets give "".
	 */
	public static String getWidgetIds(int widgetType){
		String toReturn = "";
		StringBuilder buffer = new StringBuilder(toReturn);
		String query = "SELECT WIDGETID from AM_MYPAGE_WIDGETS where WIDGETTYPE="+widgetType+"";
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				// Each entry is followed by a comma; the last one is cut off after the loop.
				buffer.append("div#").append(rs.getString("WIDGETID")).append("_").append(",");
			}
			toReturn = buffer.toString();
			if(!toReturn.equals("")){
				toReturn = toReturn.substring(0,toReturn.length()-1);
			}


		}catch(Exception ex){
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return toReturn;
	}
	/**
	 * Method to find WidgetType Name
	 * @param widgetType - WidgetTypeId like 1,2,4,101,102,51 etc.
	 * @return
	 */


	public static String getWidgetTypeName(String widgetType){
		// Maps the built-in type ids to resource keys. A non-numeric widgetType throws
		// NumberFormatException to the caller, and createandMapWidgets relies on that to skip the
		// entry.
		int widgettype = Integer.parseInt(widgetType);
	    if(widgettype  == 1){
	    	return FormatUtil.getString("am.mypage.topn.displayname.text");
	    }else if(widgettype  == 2){
	    	return FormatUtil.getString("am.mypage.topn.snapshot.singlemonitor.text");
	    }else if(widgettype  == 3){
	    	return FormatUtil.getString("am.mypage.widgettypes.snapshot.multiple.monitor.text");
	    }else if(widgettype  == 4){
	    	return FormatUtil.getString("am.mypage.topn.snapshot.theshold.breakers.text");
	    }else if(widgettype  == 21){
	        return FormatUtil.getString("am.mypage.businessview.widget.text");
	    }else if(widgettype  == 51){
	        return FormatUtil.getString("am.mypage.recent.alerts.text");
	    }else if(widgettype  == 101){
	        return FormatUtil.getString("am.mypage.avai.health.snapshot.singlemonitor.text");
	    }else if(widgettype  == 102){
	        return FormatUtil.getString("am.mypage.topn.avail.health.snapshot.text");
	    }else if(widgettype  == 103){
	        return FormatUtil.getString("am.mypage.newwidget.text");
	    }else if(widgettype  == 104){
	    	return FormatUtil.getString("am.mypage.infra.snapshot.text");
	    }else if(widgettype  == 105){
	    	return FormatUtil.getString("am.mypage.avail.history.text");
	    }else if(widgettype  == 106){
	    	return FormatUtil.getString("am.mypage.health.history.text");
	    }else if(widgettype  == 107){
	    	return FormatUtil.getString("am.mypage.widgettypes.monitorsnapshot.text");
	    }else if(widgettype  == 300){
	    	return FormatUtil.getString("am.mypage.healp.card.text");
	    }else if(widgettype  == 201){
	    	return FormatUtil.getString("am.mypage.monitorgroups.text");
	    }else if(widgettype  == 301){
	    	return FormatUtil.getString("am.mypage.widgettypes.url.include.text");
	    }else if(widgettype  == 202){
	    	return FormatUtil.getString("am.mypage.widgettypes.mg.availhistory.displayname.text");
	    }else if(widgettype  == 203){
	    	return FormatUtil.getString("am.mypage.widgettypes.mg.healthhistory.displayname.text"); 

	    }else if(widgettype  == 302){
	    	return FormatUtil.getString("am.mypage.widgettypes.bookmark.text");
	    }else if(widgettype  == 303){
	    	return FormatUtil.getString("am.mypage.widgettypes.customhtml.text");
	    }else if(widgettype  == 401){
	    	return FormatUtil.getString("am.mypage.widgettypes.sitesnapshot.text");
	    }else if(widgettype  == 204){
	    	return FormatUtil.getString("am.mypage.widgettypes.topologymapwidget.text");
		}else if (ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.show.nwd.widgets") && (externalProdWidgets.contains(widgetType) || externalProdurlWidgets.contains(widgetType))){
			return getFromWidgetTypesTable (widgetType);
		}else{
	    	// Every other id, including 103, gets the generic new-widget name key.
	    	return FormatUtil.getString("am.mypage.newwidget.text");
	    }
	}
	private static String getFromWidgetTypesTable (String widgetType) {
		// Keeps the generic new-widget name when no row matches or the query fails.
		String toReturn = FormatUtil.getString("am.mypage.newwidget.text");
                String query = "SELECT NAME from AM_MYPAGE_WIDGET_TYPES where TYPEID='"+widgetType+"'";
                ResultSet rs = null;
                try {
                        rs = AMConnectionPool.executeQueryStmt(query);
                        if(rs.next())
                        {
                                toReturn = FormatUtil.getString(rs.getString("NAME"));
                        }
                }catch(Exception ex)  {
                        ex.printStackTrace();
                }finally {
                        if(rs !=null){
                                try {
									rs.close();
								} catch (SQLException e) {
									e.printStackTrace();
								}
                        }
                }
		return toReturn;
	}
	/**
	 * Method for find and Replace of Characters at one Place
	 * @param source - String where the Replacement should happen
	 * @param find - find
	 * @param replace
	 * @return
	 */
	public static String findAndReplaceAll(String source, String find, String replace) {
		// Copies the text before each match, then the replacement, then continues after the match,
		// so inserted text is never searched again. Source "a'b", find "'", replace "\'" gives
		// "a\'b". find must be non-empty: an empty find matches at 0 on every pass and never
		// advances.
		StringBuffer des = new StringBuffer("");
		while (source.indexOf(find) != -1) {
			des.append(source.substring(0, source.indexOf(find)));
			des.append(replace);
			source = source.substring(source.indexOf(find) + find.length());
		}
		des.append(source);
		return des.toString();
	}


	/**
	 * @return MaxId
	 */
	public static int getMaxPageId(){
		// Returns the highest PAGEID in AM_MYPAGES, or 1 when anything fails.
		int maxPageId = 1;
		String query = "SELECT max(PAGEID) as maxPageId FROM AM_MYPAGES";
		ResultSet rs = null;
		try {
			rs =  AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				// A max query with no GROUP BY returns one row even on an empty table, holding
				// NULL. parseInt(null) then throws, the catch returns 1, and callers that add one
				// start at page 2.
				maxPageId = Integer.parseInt(rs.getString("maxPageId"));
			} else {
				if(! EnterpriseUtil.isAdminServer()){
					maxPageId = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId())+1;
				}
			}
		} catch (Exception ex) {
			maxPageId = 1;
			ex.printStackTrace();
		} finally {
			if(rs !=null){
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return maxPageId;
	}

	/**
	 * Method to set the pages and tab order
	 */


	public static void setForpageAndTaborder(int pageId,String userid,String forPage){
		// Appends a tab row to AM_DASHBOARDS for the page. TABORDERID is one more than the largest
		// already used for the same FORPAGE, so existing orders 0, 1, 2 give 3. If that FORPAGE
		// has no rows yet, the order is 0.
		ResultSet tabOrderRs = null;
		int tabOrder = 0;
        try {
        	// The WHERE picks one FORPAGE value, so GROUP BY yields at most one row. With no rows,
        	// next() is false and tabOrder stays 0.
        	tabOrderRs = AMConnectionPool.executeQueryStmt("SELECT MAX(TABORDERID) as TABORDERID FROM AM_DASHBOARDS where FORPAGE='"+forPage+"' GROUP BY FORPAGE");
			if(tabOrderRs.next()){
				tabOrder = tabOrderRs.getInt(1)+1;
			}
			// forPage is compared as a quoted string above but inserted unquoted here, so it must
			// be numeric text. If the query above fails, no row is inserted.
			AMConnectionPool.executeUpdateStmt("insert into AM_DASHBOARDS(FORPAGE,RESOURCEID,DASHBOARDTYPE,PAGEID,TABORDERID,OWNERID,UTILCOLUMN1) values ("+forPage+",0,1,"+pageId+","+tabOrder+","+userid+",-1)");
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(tabOrderRs);
		}
	}

	//-----------------------------------------------------------------------------------------------------------------------
	// Hyper-V Infra Dashboard
	public static void createHyperVInfraDashboard()
	{
		String userid = getAdminUserId();
		ResultSet rs = null;
		String myPageQuery = "";
		String selectedWidgets = "";
		String globalConfigQuery = "";

		// The page is built only while no AM_GLOBALCONFIG row has its localized name. That row is
		// written last, so a failure part-way leaves no marker. These pages get no
		// AM_DEFAULT_DASHBOARDS or AM_DASHBOARDS rows.
		String globalQuery = "select * from AM_GLOBALCONFIG where NAME='"+FormatUtil.getString("am.webclient.dashboard.tophyperv.name")+"'";
		try {
			rs =  AMConnectionPool.executeQueryStmt(globalQuery);
			if(!rs.next()) {

				try {
					int pageid = getMaxPageId();
					pageid++;
					myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values("+pageid+","+userid+",'"+FormatUtil.getString("am.webclient.dashboard.tophyperv.name")+"','','globalpage',2,50,50,0,0)";
					AMConnectionPool.executeUpdateStmt(myPageQuery);
					// Four type-1 widgets. Positions 0, 1 and 3 get the three CPU name keys and
					// position 2 the memory key, each with one line-graph attribute row.
					selectedWidgets = "1,1,1,1";
					String widgetids = createandMapWidgets(selectedWidgets, String.valueOf(pageid),userid);
					String[] hypervWidgets = widgetids.split(",");

					AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+hypervWidgets[0]+",4112,'line',0)");
					AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.dashboard.tophypervtotal.cpu")+"',DESCRIPTION='"+FormatUtil.getString("am.webclient.dashboard.tophypervtotal.cpu")+"',RESOURCETYPE='Hyper-V-Server',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+hypervWidgets[0]);

					AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+hypervWidgets[1]+",4113,'line',0)");
					AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.dashboard.tophypervguest.cpu")+"',DESCRIPTION='"+FormatUtil.getString("am.webclient.dashboard.tophypervguest.cpu")+"', RESOURCETYPE='Hyper-V-Server',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+hypervWidgets[1]);

					AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+hypervWidgets[3]+",4114,'line',0)");
					AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.dashboard.tophyperv.hypervisor.cpu")+"',DESCRIPTION='"+FormatUtil.getString("am.webclient.dashboard.tophyperv.hypervisor.cpu")+"', RESOURCETYPE='Hyper-V-Server',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+hypervWidgets[3]);

					AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+hypervWidgets[2]+",4118,'line',0)");
					AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.dashboard.tophyperv.mem")+"',DESCRIPTION='"+FormatUtil.getString("am.webclient.dashboard.tophyperv.mem")+"', RESOURCETYPE='Hyper-V-Server',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+hypervWidgets[2]);

					globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('"+FormatUtil.getString("am.webclient.dashboard.tophyperv.name")+"','"+pageid+"')";
				    AMConnectionPool.executeUpdateStmt(globalConfigQuery);

				} catch (Exception exp) {
					exp.printStackTrace();
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
	        	AMConnectionPool.closeStatement(rs);
	    }

			
	}

	//-----------------------------------------------------------------------------------------------------------------------

	public static void createXenServerInfraDashboard()
	{
		// Works across two calls. If no row exists under either the first or the second name key,
		// it builds the page under the first name and records that name. Once either row exists,
		// it renames pages from the first name to the second and builds nothing.
		String userid = getAdminUserId();
		ResultSet rs = null;
		String myPageQuery = "";
		String selectedWidgets = "";
		String globalConfigQuery = "";
		PreparedStatement ps = null;
		
		String globalQuery = "select NAME from AM_GLOBALCONFIG where NAME='"+FormatUtil.getString("am.webclient.dashboard.topxenserver.name")+"' OR NAME='"+FormatUtil.getString("am.webclient.dashboard.topcitrix.name")+"'";
		try {
			rs =  AMConnectionPool.executeQueryStmt(globalQuery);
			// Any matching row, under either name, leads to the rename and no new page.
			if(rs.next()) {
				// The rename binds both names as parameters, so quotes in the localized text need
				// no escaping.
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MYPAGES SET PAGENAME=? WHERE PAGENAME=?");
				ps.setString(1,FormatUtil.getString("am.webclient.dashboard.topcitrix.name"));
				ps.setString(2,FormatUtil.getString("am.webclient.dashboard.topxenserver.name"));
				ps.executeUpdate();
			} else {
					int pageid = getMaxPageId();
					pageid++;
					myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values("+pageid+","+userid+",'"+FormatUtil.getString("am.webclient.dashboard.topxenserver.name")+"','','globalpage',2,50,50,0,0)";
					AMConnectionPool.executeUpdateStmt(myPageQuery);
					selectedWidgets = "1,1";
					String widgetids = createandMapWidgets(selectedWidgets, String.valueOf(pageid),userid);

					String[] xenserverWidgets = widgetids.split(",");
					AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+xenserverWidgets[0]+",15005,'line',0)");
					AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.dashboard.topxenservertotal.cpu")+"',DESCRIPTION='"+FormatUtil.getString("am.webclient.dashboard.topxenservertotal.cpu")+"',RESOURCETYPE='XenServerHost',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+xenserverWidgets[0]);

					AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+xenserverWidgets[1]+",15010,'line',0)");
					AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.dashboard.topxenserver.mem")+"',DESCRIPTION='"+FormatUtil.getString("am.webclient.dashboard.topxenserver.mem")+"', RESOURCETYPE='XenServerHost',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+xenserverWidgets[1]);

					globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('"+FormatUtil.getString("am.webclient.dashboard.topxenserver.name")+"','"+pageid+"')";
					AMConnectionPool.executeUpdateStmt(globalConfigQuery);					
			}	
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
	        	AMConnectionPool.closePreparedStatement(ps);
	        	AMConnectionPool.closeStatement(rs);
	        }
	}

		/**
		 * Returns at once on the admin server. Otherwise it checks two pages in turn, each guarded
		 * by its own localized AM_GLOBALCONFIG name and built with four type-1 widgets.
		 */
		public static void createVirtualInfraDashboard()
	{
		String userid = getAdminUserId();
		ResultSet rs = null;
		String myPageQuery = "";
		String selectedWidgets = "";
		String globalConfigQuery = "";

		String globalQuery = "select * from AM_GLOBALCONFIG where NAME='"+FormatUtil.getString("am.webclient.dashboard.topvm.name")+"'";
		// The admin server check comes before any query, so no result set is opened in that case.
		if(EnterpriseUtil.isAdminServer())
		{
			return;
		}
		try {
			rs =  AMConnectionPool.executeQueryStmt(globalQuery);
			if(!rs.next()) {
				// The first page's widgets get LIMIT_N 5; the second page's widgets get 10.
				int pageid = getMaxPageId();
				pageid++;
				try {
					myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values("+pageid+","+userid+",'"+FormatUtil.getString("am.webclient.dashboard.topvm.name")+"','','globalpage',2,50,50,0,0)";
					AMConnectionPool.executeUpdateStmt(myPageQuery);
					selectedWidgets = "1,1,1,1";
					String widgetids = createandMapWidgets(selectedWidgets, String.valueOf(pageid),userid);
					String[] virtualWidgets = widgetids.split(",");

					AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+virtualWidgets[0]+",7624,'line',0)");
					AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.cpu")+"',DESCRIPTION='"+FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.cpu")+"',RESOURCETYPE='VirtualMachine',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='5',HEIGHT='500' where WIDGETID="+virtualWidgets[0]);

					AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+virtualWidgets[1]+",7626,'line',0)");
					AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.mem")+"',DESCRIPTION='"+FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.mem")+"', RESOURCETYPE='VirtualMachine',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='5',HEIGHT='500' where WIDGETID="+virtualWidgets[1]);

					AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+virtualWidgets[2]+",7627,'line',0)");
					AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.disk")+"',DESCRIPTION='"+FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.disk")+"', RESOURCETYPE='VirtualMachine',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='5',HEIGHT='500' where WIDGETID="+virtualWidgets[2]);

					AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+virtualWidgets[3]+",7628,'line',0)");
					AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.net")+"',DESCRIPTION='"+FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.net")+"', RESOURCETYPE='VirtualMachine',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='5',HEIGHT='500' where WIDGETID="+virtualWidgets[3]);

					globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('"+FormatUtil.getString("am.webclient.dashboard.topvm.name")+"','"+pageid+"')";
				    AMConnectionPool.executeUpdateStmt(globalConfigQuery);
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally{
        	// The first result set is closed before rs is reused for the second check.
        	AMConnectionPool.closeStatement(rs);
        }
		globalQuery = "select * from AM_GLOBALCONFIG where NAME='"+FormatUtil.getString("am.webclient.dashboard.topesx.name")+"'";
		try {
			rs =  AMConnectionPool.executeQueryStmt(globalQuery);
			if(!rs.next()) {
				// getMaxPageId runs again after the first page may have been inserted, so the
				// second page gets the next id.
				int pageid = getMaxPageId();
				pageid++;
				try {
					myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values("+pageid+","+userid+",'"+FormatUtil.getString("am.webclient.dashboard.topesx.name")+"','','globalpage',2,50,50,0,0)";
					AMConnectionPool.executeUpdateStmt(myPageQuery);
					selectedWidgets = "1,1,1,1";
					String widgetids = createandMapWidgets(selectedWidgets, String.valueOf(pageid),userid);

					String[] esxWidgets = widgetids.split(",");

					AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+esxWidgets[0]+",7520,'line',0)");
					AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.cpu")+"',DESCRIPTION='"+FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.cpu")+"',RESOURCETYPE='VMWare ESX/ESXi',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+esxWidgets[0]);

					AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+esxWidgets[1]+",7522,'line',0)");
					AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.mem")+"',DESCRIPTION='"+FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.mem")+"', RESOURCETYPE='VMWare ESX/ESXi',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+esxWidgets[1]);

					AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+esxWidgets[2]+",7523,'line',0)");
					AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.disk")+"',DESCRIPTION='"+FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.disk")+"', RESOURCETYPE='VMWare ESX/ESXi',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+esxWidgets[2]);

					AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+esxWidgets[3]+",7524,'line',0)");
					AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.net")+"',DESCRIPTION='"+FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.net")+"', RESOURCETYPE='VMWare ESX/ESXi',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+esxWidgets[3]);

					globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('"+FormatUtil.getString("am.webclient.dashboard.topesx.name")+"','"+pageid+"')";
					AMConnectionPool.executeUpdateStmt(globalConfigQuery);
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}	
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
	        	AMConnectionPool.closeStatement(rs);
	    }
	}


	/** 
	 * Dashboard to show memory and CPU utilization graph for a Cluster
	 * @param clusterID id of the cluster resource
	 * @param clusterName name of the cluster resource
	 */
	public static void createVMWareClusterDashboard(int clusterID, String clusterName) {
		// Builds a template page of type mgtemplate, linked to the given cluster through
		// AM_MYPAGE_TEMPLATE_MGS, with four type-3 widgets. Nothing checks for an existing page,
		// so each call adds a new one.
		String userid = getAdminUserId();
		String myPageQuery = "";
		String selectedWidgets = "";
		PreparedStatement ps = null;

		try {
			int pageid = getMaxPageId();
			pageid++;
			try {
				myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values("+pageid+","+userid+",?,'','mgtemplate',2,50,50,0,0)";
				ps = AMConnectionPool.getPreparedStatement(myPageQuery);
				// The page name comes from a key that takes the cluster name as a parameter, and
				// it is bound through the prepared statement.
				ps.setString(1, FormatUtil.getString("am.webclient.vcenter.cluster.dashboard.name",new String[]{clusterName}));
				ps.executeUpdate();
				myPageQuery = "insert into AM_MYPAGE_TEMPLATE_MGS (PAGEID,RESOURCEID) values("+pageid+","+clusterID+")";
				AMConnectionPool.executeUpdateStmt(myPageQuery);
				// Type 3 makes createandMapWidgets set UTILCOLUMN1 to 1 for each of these widgets.
				selectedWidgets = "3,3,3,3";

				String[] widgetids = createandMapWidgets(selectedWidgets, String.valueOf(pageid),userid).split(",");
				String[] attributeIDs = new String[] {"7911", "7914", "7915", "7916"};
				String[] displaynames = new String[] {"Number of Hosts", "Effective CPU", "Effective Memory", "CPU Cores"};
				// Position n pairs with attributeIDs[n] and displaynames[n]. widgetids has at most
				// four entries, matching both arrays.
				for (int n=0; n < widgetids.length; n++) {
					AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids[n]+","+attributeIDs[n]+",'line',0)");
					AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString(displaynames[n])+"',DESCRIPTION='"+FormatUtil.getString("VMWare Cluster Metrics")+"',RESOURCETYPE='$ComplexType_VC_HAI',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+widgetids[n]);
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			} finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
	/**
	 * Returns dashboardId for dashboard name provided.
	 * returns -1 if not present.
	 * @param dashboardName
	 * @return
	 */
	public static String getDashboardId(String dashboardName){
		// Returns the VALUE of the AM_GLOBALCONFIG row whose NAME is dashboardName, or "-1" when
		// there is none or the query fails.
		String dashboardId = "-1";
		ResultSet spRs = null;
		try {
			String siteDashIdQuery = "select VALUE from AM_GLOBALCONFIG where NAME='"+dashboardName+"'";
			spRs = AMConnectionPool.executeQueryStmt(siteDashIdQuery);
			// If several rows share the name, the loop keeps the last value read.
			while(spRs.next()){
				dashboardId = spRs.getString("VALUE");
			}
		} catch (Exception e) {
			AMLog.debug("Exception while returning dashboardId for dashboard : "+ dashboardName +". Hence returning -1.");
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(spRs);
		}
		return dashboardId;

	}
	
	
	/**
	 * Method to create default dashboard for monitoring the Docker Container Infrastructure
	 */
	public static void createDockerContainerInfraDashboard() {

		String userid = getAdminUserId();
		String myPageQuery = "";
		String selectedWidgets = "";
		// The check and the final write go through DBUtil with the raw key, not the localized text
		// that the other page builders use.
		boolean isAlreadyInserted = DBUtil.hasGlobalConfigValue("am.webclient.dashboard.topDockerContainer.name");
		if (!isAlreadyInserted) {
			try {
				int pageid = getMaxPageId();
			    	pageid++;
				myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values("
				+pageid+","+userid+",'"+FormatUtil.getString("am.webclient.dashboard.topDockerContainer.name")+"','','globalpage',2,50,50,0,0)";
				AMConnectionPool.executeUpdateStmt(myPageQuery);
				selectedWidgets = "1,1";
				String[] widgetids2 = createandMapWidgets(selectedWidgets, String.valueOf(pageid),userid).split(",");
				AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids2[0]+",19508,'line',0)");
				// The two widgets reuse the CPU and memory name keys used by
				// createXenServerInfraDashboard.
				AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.dashboard.topxenservertotal.cpu")+"',DESCRIPTION='"+FormatUtil.getString("am.webclient.dashboard.topxenservertotal.cpu")+"',RESOURCETYPE='Docker Container',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+widgetids2[0]);
				AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids2[1]+",19511,'line',0)");
				AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.dashboard.topxenserver.mem")+"',DESCRIPTION='"+FormatUtil.getString("am.webclient.dashboard.topxenserver.mem")+"', RESOURCETYPE='Docker Container',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+widgetids2[1]);
				
				// The marker is written last, so a failure before it means the page is built again
				// on the next call.
				DBUtil.insertOrUpdateGlobalConfigValue("am.webclient.dashboard.topDockerContainer.name", pageid+"");
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
     * Is During Business Hour for the given time
     * @param time
     * @param bhrDetails
     * @return
     */
    public static boolean isBHour(long time, Hashtable bhrDetails) {
        // Uses the comparison for averaged data, not the one for polled data.
        return isBHour(time, bhrDetails, false);
    }

    /**
     * While doing av avg caculation, we should consider 2PM - 3PM as bhr
     * But while comparing with the current poll data, its vice-versa.
     * @param time
     * @param bhrDetails
     * @param isPolledData
     * @return
     */
    public static boolean isBHour(long time, Hashtable bhrDetails, boolean isPolledData) {
        boolean isbHrdata = false;
        // A null or empty table makes every time a business hour.
        if (bhrDetails == null || bhrDetails.isEmpty()) {//If businesshrs props are not set, then all are business hours
            return true;
        }
        try {
            if (bhrDetails != null && bhrDetails.size() != 0) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(time);
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so weekday is 0 to 6 and keys
                // look like "0_StHour". The default time zone of Calendar.getInstance applies.
                int weekday = cal.get(Calendar.DAY_OF_WEEK) - 1;
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                // The values must be Integer objects. A missing key unboxes null and throws, and a
                // value of another type fails the cast; both lead to the catch, which returns
                // true.
                int BHr_Start = (Integer) bhrDetails.get(weekday + "_StHour");
                int BHr_End = (Integer) bhrDetails.get(weekday + "_EndHour");
                // For averaged data the start hour is excluded and the end hour included; for
                // polled data it is the reverse. With start 9 and end 17, hour 9 is outside for
                // averaging but inside for polling, and hour 17 is inside for averaging but
                // outside for polling.
                boolean bhourCondition = BHr_Start < hour && BHr_End >= hour;
                if (isPolledData) {
                    bhourCondition = BHr_Start <= hour && BHr_End > hour;
                }
                // A stored 25 in either value makes the result false for that weekday, whatever
                // the hour.
                if(BHr_Start != 25 && BHr_End != 25 && bhourCondition){
                    isbHrdata = true;
                }
            }
        } catch (Exception ex) {
            // Any failure is logged with the time and table and counts as a business hour.
            AMLog.debug("Unable to determine the Bhour for " + time + " BHR Details " + bhrDetails, ex);
            return true;
        }
        return isbHrdata;
    }	
}
