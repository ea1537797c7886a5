/*
 * Builds the HTML anchor fragments that make up breadcrumb trails in the web client. Each link has
 * the class bcinactive, and its label is either a localized message from FormatUtil.getString or a
 * name HTML-encoded through ESAPIencodeByReflection. Several builders fill in a missing name by
 * querying AM_ManagedObject or related tables through AMConnectionPool, parsing ids with
 * toResourceId. When the lookup fails they fall back to an empty string, the raw input or null.
 * Most builders return an empty string when Constants.isIt360 is set, and getGlobalConfigValue
 * reads a Hashtable cached in the static servletContext, so setInitContext must run before that
 * cache can be used.
 */
package com.adventnet.appmanager.util;

import static com.adventnet.appmanager.util.AMSecurityUtil.ESAPIencodeByReflection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Builds the breadcrumb links shown in the web client.
 */
public class BreadcrumbUtil {

    /**
     * Returns the home tab link; the request argument is not read.
     */
    public static String getHomePage(HttpServletRequest request) {
        if (Constants.isIt360) {
            return "";
        }
        String ret = "<a href=\"applications.do\" class=\"bcinactive\">" + FormatUtil.getString("am.webclient.hometab.text") + "</a>";
        return ret;
    }

    public static String getHAPage(HttpServletRequest request) {
        if (Constants.isIt360) {
            return "";
        }
        // The name comes from the request when present; only a missing or empty name triggers a
        // database lookup of the group's RESOURCENAME by haid.
        String haName = request.getParameter("name");
        if (haName == null || (haName.equals(""))) {
            ResultSet set = null;
            try {
                // toResourceId parses haid as a long, so a missing or non-numeric haid throws
                // here, is caught below, and leaves haName as it was. For example, haid "abc" with
                // no name parameter leaves haName null and returns an empty string, while name=""
                // keeps "" and builds a link with an empty label.
                String query = "select RESOURCENAME from AM_ManagedObject where TYPE='HAI' and RESOURCEID=" + toResourceId(request.getParameter("haid"));
                set = AMConnectionPool.executeQueryStmt(query);
                if (set.next()) {
                    haName = set.getString("RESOURCENAME");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closeStatement(set);
            }
        }
        // Null here means no name parameter and either no matching row or a failed lookup; no link
        // is built then.
        if (haName == null) {
            return "";
        }
        String ret = "<a href=\"/showapplication.do?haid=" + ESAPIencodeByReflection("encodeForHTML", request.getParameter("haid")) + "&method=showApplication\" class=\"bcinactive\">" + ESAPIencodeByReflection("encodeForHTML", haName) + "</a>";
        return ret;
    }

    /**
     * Overload for callers that already know the name; haid is inserted into the href as given and
     * only the label is encoded.
     */
    public static String getHAPage(String haid, String haName) {
        if (Constants.isIt360) {
            return "";
        }
        String ret = "<a href=\"/showapplication.do?haid=" + haid + "&method=showApplication\" class=\"bcinactive\">" + ESAPIencodeByReflection("encodeForHTML", haName) + "</a>";
        return ret;
    }

    public static String getMonitorsPage() {
        if (Constants.isIt360) {
            return "";
        }
        String ret = "<a href=\"/showresource.do?method=showResourceTypes&monitor_viewtype=categoryview\" class=\"bcinactive\">" + FormatUtil.getString("am.webclient.monitorstab.text") + "</a>";
        return ret;
    }

    /**
     * Same link as getMonitorsPage but built without the Constants.isIt360 check, so it is
     * produced in either mode.
     */
    public static String getSQLMonitorsPage() {
        String ret = "<a href=\"/showresource.do?method=showResourceTypes&monitor_viewtype=categoryview\" class=\"bcinactive\">" + FormatUtil.getString("am.webclient.monitorstab.text") + "</a>";
        return ret;
    }

    public static String getMonitorResourceTypes(String type) {
        if (Constants.isIt360) {
            return "";
        }
        // The raw resource type doubles as the fallback label when no DISPLAYNAME row exists or
        // the query fails.
        String DisplayName = type;
        try {
            String query = "select DISPLAYNAME from AM_ManagedResourceType where RESOURCETYPE='" + type + "';";
            ResultSet DisplayNameSet = AMConnectionPool.executeQueryStmt(query);
            if (DisplayNameSet.next()) {
                DisplayName = DisplayNameSet.getString("DISPLAYNAME");
            }
            DisplayNameSet.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The label, whether the looked-up DISPLAYNAME or the fallback type, goes through
        // FormatUtil.getString before encoding, while type itself is placed in the network
        // parameter as given.
        String ret = "<a href=\"/showresource.do?method=showResourceTypes&network=" + type + "&detailspage=true\" class=\"bcinactive\">" + ESAPIencodeByReflection("encodeForHTML", FormatUtil.getString(DisplayName)) + "</a>";
        return ret;
    }

    public static String getServerDetailsPage(HttpServletRequest request, String type) {
        if (Constants.isIt360) {
            return "";
        }
        // Rebuilds the current request's query string minus method, so the link returns to the
        // same details view; each name and value is HTML-encoded and the pairs are joined with &.
        // For example, method=x&resourceid=10&resourcename=db yields
        // resourceid=10&resourcename=db, in the order getParameterNames returns them.
        String params = "";
        Enumeration parameterNames = request.getParameterNames();
        while (parameterNames.hasMoreElements()) {
            String paramName = (String) parameterNames.nextElement();
            if (paramName.equals("method")) {
                continue;
            }
            if (params.length() != 0) {
                params = params + "&";
            }
            params = params + ESAPIencodeByReflection("encodeForHTML", paramName) + "=" + ESAPIencodeByReflection("encodeForHTML", request.getParameter(paramName));
        }
        // When no parameters remain, the href contains "showdetails&&type=". The label is the
        // resourcename request parameter, not a looked-up name.
        String ret = "<a href=\"/showresource.do?method=showdetails&" + params + "&type=" + type + "\" class=\"bcinactive\">" + ESAPIencodeByReflection("encodeForHTML", request.getParameter("resourcename")) + "</a>";
        return ret;
    }

    /**
     * Links by resource id alone; resourceid is inserted as given and only resourceName is
     * encoded.
     */
    public static String getServerDetailsPage(String resourceid, String resourceName) {
        if (Constants.isIt360) {
            return "";
        }
        String ret = "<a href=\"/showresource.do?method=showResourceForResourceID&&resourceid=" + resourceid + "\" class=\"bcinactive\">" + ESAPIencodeByReflection("encodeForHTML", resourceName) + "</a>";
        return ret;
    }

    public static String getAdminPage(HttpServletRequest request) {
        if (Constants.isIt360) {
            return "";
        }
        String ret = "<a href=\"/showTile.do?TileName=Tile.AdminConf\" class=\"bcinactive\">" + FormatUtil.getString("am.webclient.admintab.text") + "</a>";

        // Admin servers point the same label at the enterprise admin tile instead of the regular
        // one.
        if (EnterpriseUtil.isAdminServer()) {
            ret = "<a href=\"/showTile.do?TileName=Tile.EnterpriseAdminConf\" class=\"bcinactive\">" + FormatUtil.getString("am.webclient.admintab.text") + "</a>";
        }
        return ret;
    }

    /**
     * Unlike getAdminPage, this always builds the link, regardless of Constants.isIt360 or the
     * server role.
     */
    public static String getEnterpriseAdminPage(HttpServletRequest request) {
        String ret = "<a href=\"/showTile.do?TileName=New.Admin\" class=\"bcinactive\">" + FormatUtil.getString("am.webclient.admintab.text") + "</a>";
        return ret;
    }

    public static String getManagedServerPage(HttpServletRequest request) {
        String ret = "<a href=\"/adminAction.do?method=showManagedServers\" class=\"bcinactive\">" + FormatUtil.getString("am.webclient.managedserver.title") + "</a>";
        return ret;
    }

    public static String getUserAdministrationPage(HttpServletRequest request) {
        String ret = "";
        // Delegated admins, identified by the request's remote user, get an empty string instead
        // of the user administration link, as do Constants.isIt360 installations.
        if (!Constants.isIt360 && !DBUtil.isDelegatedAdmin(request.getRemoteUser())) {
            ret = "<a href=\"/admin/userconfiguration.do?method=showUsers\" class=\"bcinactive\">" + FormatUtil.getString("am.webclient.useradministration.text") + "</a>";
        }
        return ret;
    }

    /**
     * Same rebuild as getServerDetailsPage, except that context, contextid and redirectto are also
     * dropped and Constants.isIt360 is not checked.
     */
    public static String getTomcatDetailsPage(HttpServletRequest request, String type) {
        String params = "";
        Enumeration parameterNames = request.getParameterNames();
        while (parameterNames.hasMoreElements()) {
            String paramName = (String) parameterNames.nextElement();
            if (paramName.equals("method") || paramName.equals("context") || paramName.equals("contextid") || paramName.equals("redirectto")) {
                continue;
            }
            if (params.length() != 0) {
                params = params + "&";
            }
            params = params + ESAPIencodeByReflection("encodeForHTML", paramName) + "=" + ESAPIencodeByReflection("encodeForHTML", request.getParameter(paramName));
        }
        String ret = "<a href=\"/showresource.do?method=showdetails&" + params + "&type=" + type + "\" class=\"bcinactive\">" + ESAPIencodeByReflection("encodeForHTML", request.getParameter("resourcename")) + "</a>";
        return ret;
    }

    public static String getJBossDetailsPage(HttpServletRequest request, String type, String resourceName) {
        if (Constants.isIt360) {
            return "";
        }
        String params = "";
        Enumeration parameterNames = request.getParameterNames();
        while (parameterNames.hasMoreElements()) {
            String paramName = (String) parameterNames.nextElement();
            // type is dropped here because it is appended once at the end of the href; method is
            // dropped so the fixed showdetails method is the only one.
            if (paramName.equals("method") || paramName.equals("type")) {
                continue;
            }
            if (params.length() != 0) {
                params = params + "&";
            }
            // A resourcename parameter keeps its place in the query but takes the resourceName
            // argument as its value, matching the label of the link.
            if (paramName.equals("resourcename")) {
                params = params + ESAPIencodeByReflection("encodeForHTML", paramName) + "=" + ESAPIencodeByReflection("encodeForHTML", resourceName);
            } else {
                params = params + ESAPIencodeByReflection("encodeForHTML", paramName) + "=" + ESAPIencodeByReflection("encodeForHTML", request.getParameter(paramName));
            }
        }
        String ret = "<a href=\"/showresource.do?method=showdetails&" + params + "&type=" + type + "\" class=\"bcinactive\">" + ESAPIencodeByReflection("encodeForHTML", resourceName) + "</a>";
        return ret;
    }

    public static String getJBossWebAppPage(HttpServletRequest request, String displayName) {
        if (Constants.isIt360) {
            return "";
        }
        // Only resourceid and haid are carried over from the request; the action and server type
        // are fixed in the href, and the label is a fixed message key.
        String ret = "<a href=\"/jsp/JBossWebAppDetails.jsp?method=showJ2EEResources&type=JBOSS-server&resourceid=" + ESAPIencodeByReflection("encodeForHTML", request.getParameter("resourceid")) + "&resourcename=" + ESAPIencodeByReflection("encodeForHTML", displayName) + "&haid=" + ESAPIencodeByReflection("encodeForHTML", request.getParameter("haid")) + "\" class=\"bcinactive\">" + FormatUtil.getString("am.webclient.jboss.webapplications.text") + "</a>";
        return ret;
    }

    public static String getWASWebAppPage(HttpServletRequest request) {
        if (Constants.isIt360) {
            return "";
        }
        // Carries every request parameter except method and warName back to the web application
        // list; method is fixed to getWebAppData in the href.
        String params = "";
        Enumeration parameterNames = request.getParameterNames();
        while (parameterNames.hasMoreElements()) {
            String paramName = (String) parameterNames.nextElement();
            if (paramName.equals("method") || (paramName.equals("warName"))) {
                continue;
            }
            if (params.length() != 0) {
                params = params + "&";
            }
            params = params + ESAPIencodeByReflection("encodeForHTML", paramName) + "=" + ESAPIencodeByReflection("encodeForHTML", request.getParameter(paramName));
        }
        String ret = "<a href=\"/showWASWebApp.do?method=getWebAppData&" + params + "\" class=\"bcinactive\">" + FormatUtil.getString("am.webclient.jboss.webapplications.text") + "</a>";
        return ret;
    }

    public static String getWlogicWebAppPage(HttpServletRequest request) {
        if (Constants.isIt360) {
            return "";
        }
        String params = "";
        Enumeration parameterNames = request.getParameterNames();
        while (parameterNames.hasMoreElements()) {
            String paramName = (String) parameterNames.nextElement();
            if (paramName.equals("method") || (paramName.equals("warName"))) {
                continue;
            }
            if (params.length() != 0) {
                params = params + "&";
            }
            params = params + ESAPIencodeByReflection("encodeForHTML", paramName) + "=" + ESAPIencodeByReflection("encodeForHTML", request.getParameter(paramName));
        }
        // Same as getWASWebAppPage, but the link targets showWebApp.do.
        String ret = "<a href=\"/showWebApp.do?method=getWebAppData&" + params + "\" class=\"bcinactive\">" + FormatUtil.getString("am.webclient.jboss.webapplications.text") + "</a>";
        return ret;
    }

    public static String getMySQLDetailsPage(HttpServletRequest request, String displayName) {
        if (Constants.isIt360) {
            return "";
        }
        String params = "";
        Enumeration parameterNames = request.getParameterNames();
        while (parameterNames.hasMoreElements()) {
            String paramName = (String) parameterNames.nextElement();
            // Drops details, which is fixed to Availability in the href, along with configuration
            // form fields such as username, password and pollinterval, so only the remaining
            // parameters are echoed into the link.
            if (paramName.equals("details") || paramName.equals("reconfigure") || paramName.equals("configured") || paramName.equals("password") || paramName.equals("instance") || paramName.equals("configure") || paramName.equals("username") || paramName.equals("displayname") || paramName.equals("pollinterval")) {
                continue;
            }
            if (params.length() != 0) {
                params = params + "&";
            }
            params = params + ESAPIencodeByReflection("encodeForHTML", paramName) + "=" + ESAPIencodeByReflection("encodeForHTML", request.getParameter(paramName));
        }
        String ret = "<a href=\"/MySql.do?details=Availability&" + params + "\" class=\"bcinactive\">" + ESAPIencodeByReflection("encodeForHTML", displayName) + "</a>";
        return ret;
    }

    public static String getMSSQLDetailsPage(HttpServletRequest request, String displayName) {
        if (Constants.isIt360) {
            return "";
        }
        String params = "";
        Enumeration parameterNames = request.getParameterNames();
        while (parameterNames.hasMoreElements()) {
            String paramName = (String) parameterNames.nextElement();
            // Same parameter filtering as getMySQLDetailsPage; only the target action differs.
            if (paramName.equals("details") || paramName.equals("reconfigure") || paramName.equals("configured") || paramName.equals("password") || paramName.equals("instance") || paramName.equals("configure") || paramName.equals("username") || paramName.equals("displayname") || paramName.equals("pollinterval")) {
                continue;
            }
            if (params.length() != 0) {
                params = params + "&";
            }
            params = params + ESAPIencodeByReflection("encodeForHTML", paramName) + "=" + ESAPIencodeByReflection("encodeForHTML", request.getParameter(paramName));
        }
        String ret = "<a href=\"/MSSql.do?details=Availability&" + params + "\" class=\"bcinactive\">" + ESAPIencodeByReflection("encodeForHTML", displayName) + "</a>";
        return ret;
    }

    public static String getOracleDetailsPage(HttpServletRequest request, String displayName) {
        if (Constants.isIt360) {
            return "";
        }
        String params = "";
        Enumeration parameterNames = request.getParameterNames();
        while (parameterNames.hasMoreElements()) {
            String paramName = (String) parameterNames.nextElement();
            // Same parameter filtering as the MySQL and MSSQL builders, with the Oracle action as
            // the target.
            if (paramName.equals("details") || paramName.equals("reconfigure") || paramName.equals("configured") || paramName.equals("password") || paramName.equals("instance") || paramName.equals("configure") || paramName.equals("username") || paramName.equals("displayname") || paramName.equals("pollinterval")) {
                continue;
            }
            if (params.length() != 0) {
                params = params + "&";
            }
            params = params + ESAPIencodeByReflection("encodeForHTML", paramName) + "=" + ESAPIencodeByReflection("encodeForHTML", request.getParameter(paramName));
        }
        String ret = "<a href=\"/Oracle.do?details=Availability&" + params + "\" class=\"bcinactive\">" + ESAPIencodeByReflection("encodeForHTML", displayName) + "</a>";
        return ret;
    }

    public static String getURLSeqDetailsPage(String haid, String parentId, String parentName, String haName) {
        if (Constants.isIt360) {
            return "";
        }
        // haid and haName become query fragments only when non-null.
        if (haid == null) {
            haid = "";
        } else {
            haid = "&haid=" + haid;
        }
        if (haName == null) {
            haName = "";
        } else {
            haName = "&name=" + haName;
        }

        // The fragments are appended to parentId and the combined string is encoded as one
        // resourceid value. For example, parentId 10, haid 5 and a null haName give "10&haid=5"
        // before encoding.
        String ret = "<a href=\"/showresource.do?type=UrlSeq&method=showdetails&resourceid=" + ESAPIencodeByReflection("encodeForHTML", parentId + haid + haName) + "&resourcename=" + ESAPIencodeByReflection("encodeForHTML", parentName) + "\" class=\"bcinactive\">" + ESAPIencodeByReflection("encodeForHTML", parentName) + " </a>";
        return ret;
    }

    public static String getRBMURLSeqDetailsPage(String haid, String parentId, String parentName, String haName) {
        if (Constants.isIt360) {
            return "";
        }
        if (haid == null) {
            haid = "";
        } else {
            haid = "&haid=" + haid;
        }

        if (haName == null) {
            haName = "";
        } else {
            haName = "&name=" + haName;
        }

        // Same link as getURLSeqDetailsPage with type RBM, except that a null or empty parentName
        // is looked up as the DISPLAYNAME of parentId.
        ResultSet set = null;
        try {
            if (parentName == null || parentName.equals("")) {
                // A non-numeric parentId throws in toResourceId, is caught, and leaves parentName
                // as it was passed in.
                String query = "select DISPLAYNAME from AM_ManagedObject where RESOURCEID=" + toResourceId(parentId);
                set = AMConnectionPool.executeQueryStmt(query);
                if (set.next()) {
                    parentName = set.getString("DISPLAYNAME");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Close failures are ignored so the link is still built.
            try {
                if (set != null) {
                    set.close();
                }
            } catch (Exception ex) {
            }
        }
        String ret = "<a href=\"/showresource.do?type=RBM&method=showdetails&resourceid=" + ESAPIencodeByReflection("encodeForHTML", parentId + haid + haName) + "&resourcename=" + ESAPIencodeByReflection("encodeForHTML", parentName) + "\" class=\"bcinactive\">" + ESAPIencodeByReflection("encodeForHTML", parentName) + " </a>";
        return ret;
    }

    public static String getCAMDetailsPage(String camid, String haid, String camname) {
        if (Constants.isIt360) {
            return "";
        }
        // camid and haid are inserted as given; only camname is encoded.
        String ret = "<a href=\"/ShowCAM.do?method=showCAMApplication&camid=" + camid + "&haid=" + haid + "\" class=\"bcinactive\">" + ESAPIencodeByReflection("encodeForHTML", camname) + "</a>";
        return ret;
    }

    /**
     * When no row matches or the resourceid is not numeric, resourceName stays null and is handed
     * to the encoder as is.
     */
    public static String getDisplayName(HttpServletRequest request) {
        String resourceName = null;
        ResultSet set = null;
        try {
            String query = "select DISPLAYNAME from AM_ManagedObject where RESOURCEID=" + toResourceId(request.getParameter("resourceid"));
            set = AMConnectionPool.executeQueryStmt(query);
            if (set.next()) {
                resourceName = set.getString("DISPLAYNAME");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // If the query threw, set is still null and this call throws; the empty catch
                // absorbs that case along with real close errors.
                set.close();
            } catch (Exception e) {
            }
        }
        return ESAPIencodeByReflection("encodeForHTML", resourceName);
    }

    public static String getGlobalConfigValue(String key) {
        // In Constants.isIt360 mode every key yields an empty string.
        if (Constants.isIt360) {
            return "";
        }
        try {
            // Cached values in the servlet context take precedence over the database
            Hashtable table = (Hashtable) servletContext.getAttribute("globalconfig");
            // A missing table, or a key absent from it, falls through to the database query.
            if (table != null) {
                String value = (String) table.get(key);
                if (value != null) return value;
            }
            String query = "select VALUE from AM_GLOBALCONFIG where NAME='" + key + "'";
            // A key with no row in AM_GLOBALCONFIG returns an empty string.
            String retVal = "";
            ResultSet rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                retVal = rs.getString("VALUE");
            }
            rs.close();
            return retVal;
        } catch (Exception e) {
            // Any failure, including servletContext still being null because setInitContext has
            // not run, returns "showResourceTypes" rather than an empty string.
            return "showResourceTypes";
        }
    }

    /**
     * Walks up the chain of parent groups. Each call finds the HAI parent of haid, appends a new
     * map with that parent's encoded DISPLAYNAME and RESOURCEID to the shared resInfo, and
     * recurses on it. The call that finds no parent reverses the list in place, so every caller
     * gets the same list ordered from the topmost group down. For example, group 3 under 2 under 1
     * collects [2, 1] and ends as [1, 2]; haid itself is never included.
     */
    public static ArrayList getBCforHAPage(String haid, ArrayList resInfo) {
        HashMap mgInfo = new HashMap();
        // A null list starts a fresh one, so top-level callers may pass null.
        if (resInfo == null)
            resInfo = new ArrayList();
        ResultSet result = null;
        try {
            AMConnectionPool.getInstance();
            result = AMConnectionPool.executeQueryStmt("SELECT DISPLAYNAME,RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER " +
                    "WHERE AM_PARENTCHILDMAPPER.CHILDID=" + toResourceId(haid) + " AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE='HAI'");
            if (result.next()) {
                mgInfo.put("DISPLAYNAME", ESAPIencodeByReflection("encodeForHTML", result.getString("DISPLAYNAME")));
                mgInfo.put("RESOURCEID", result.getString("RESOURCEID"));
                resInfo.add(mgInfo);
                getBCforHAPage(result.getString("RESOURCEID"), resInfo);
            } else {
                // Reversal only happens at the end of the chain; a query failure skips it and
                // leaves the entries collected so far in child-to-parent order.
                Collections.reverse(resInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(result);
        }
        return resInfo;
    }

    /**
     * Returns null, not an empty string, when ConfMonitorConfiguration has no parent type for
     * childtype, and ignores Constants.isIt360; the parent type name itself is used as the label
     * without encoding.
     */
    public static String getParentType(String childtype) {
        String ret = null;
        String parenttype = null;
        parenttype = ConfMonitorConfiguration.getInstance().getParentType(childtype);
        if (parenttype != null) {
            ret = "<a href=\"/showresource.do?method=showResourceTypes&network=" + parenttype + "&detailspage=true\" class=\"bcinactive\">" + parenttype + "</a>";
        }
        return ret;
    }

    public static String getParentDetailsPage(String childid, String parentId) {
        // Without a parentId, the one-argument overload finds the parent through
        // AM_PARENTCHILDMAPPER instead.
        if (parentId == null) {
            return getParentDetailsPage(childid);
        }
        String ret = null;
        ResultSet result = null;
        String adminParentdisplay = null;
        try {
            AMConnectionPool.getInstance();
            result = AMConnectionPool.executeQueryStmt("SELECT DISPLAYNAME FROM AM_ManagedObject where AM_ManagedObject.RESOURCEID=" + toResourceId(childid));
            if (result.next()) {
                adminParentdisplay = result.getString("DISPLAYNAME");
                // Keeps the text before the first hyphen, so "Server1-node" becomes "Server1". A
                // name without a hyphen makes substring throw after the full name was already
                // stored, so the full name becomes the label.
                adminParentdisplay = adminParentdisplay.substring(0, adminParentdisplay.indexOf("-"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(result);
        }
        // The link is built even when the lookup found nothing, in which case a null label is
        // passed to the encoder.
        ret = "<a href=\"/showresource.do?method=showResourceForResourceID&&resourceid=" + parentId + "\" class=\"bcinactive\">" + ESAPIencodeByReflection("encodeForHTML", adminParentdisplay) + "</a>";
        return ret;
    }

    public static String getParentDetailsPage(String childid) {
        // Finds the first non-HAI parent of childid whose type is in Constants.resourceTypes, and
        // returns null when none is found or the query fails.
        String ret = null;
        ResultSet result = null;
        String parentid = null;
        String parentdisplay = null;
        try {
            AMConnectionPool.getInstance();
            // Constants.resourceTypes is concatenated directly after "in", so it must already be a
            // parenthesized SQL value list.
            result = AMConnectionPool.executeQueryStmt("SELECT DISPLAYNAME,RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER " +
                    "WHERE AM_PARENTCHILDMAPPER.CHILDID=" + toResourceId(childid) + " AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE!='HAI' and TYPE in " + Constants.resourceTypes);
            if (result.next()) {
                parentdisplay = result.getString("DISPLAYNAME");
                parentid = result.getString("RESOURCEID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(result);
        }
        // Without a parent id the method returns null rather than an empty string, so callers must
        // check for null.
        if (parentid != null) {
            ret = "<a href=\"/showresource.do?method=showResourceForResourceID&&resourceid=" + parentid + "\" class=\"bcinactive\">" + ESAPIencodeByReflection("encodeForHTML", parentdisplay) + "</a>";
        }
        return ret;
    }

    /**
     * Trims, then parses as a long. A null input throws NullPointerException and a non-numeric one
     * NumberFormatException, and each caller's catch block turns these into its fallback. Only the
     * parsed number reaches the query text.
     */
    private static long toResourceId(String value) {
        return Long.parseLong(value.trim());
    }

    /**
     * Static and shared by all callers; only getGlobalConfigValue reads it, for the globalconfig
     * attribute.
     */
    private static ServletContext servletContext = null;

    /**
     * Must be called before getGlobalConfigValue can use the cached global configuration; until
     * then that method ends in its catch block.
     */
    public static void setInitContext(ServletContext context) {
        servletContext = context;
    }

    /**
     * resType must be non-null because equals is called on it directly.
     */
    public static String getEUMDashboardPage(String resType, String typetoShow, String eumSeverity) {
        String bcLink = FormatUtil.getString("am.webclient.eumdashboard.heading");
        boolean hasSeverity = false;
        if (eumSeverity != null) {
            hasSeverity = true;
        }
        // The heading becomes a link back to the snapshot whenever a deeper level follows, that is
        // when resType is not "zxy" or a severity is given; with "zxy" and no severity it stays
        // plain text.
        if (!resType.equals("zxy") || hasSeverity) {
            bcLink = "<a href=\"/showAgent.do?method=showEumSnapshot\" class=\"eum-top-head\" style=\"text-decoration : underline\">" + bcLink + "</a>";
        }
        // A resType other than "zxy" adds a level, linked when a severity level follows it and a
        // plain span when it is the last level.
        if (!resType.equals("zxy")) {
            if (hasSeverity) {
                bcLink = bcLink + "&nbsp;&nbsp;&gt;&nbsp;&nbsp;<a href=\"/showAgent.do?method=showEumSnapshot&resTypeValue=" + resType + "\" class=\"eum-top-head\" style=\"text-decoration : underline\">" + typetoShow + "</a>";
            } else {
                bcLink = bcLink + "&nbsp;&nbsp;&gt;&nbsp;&nbsp;<span>" + typetoShow + "</span>";
            }
        }
        if (eumSeverity != null && hasSeverity) {
            bcLink = bcLink + "&nbsp;&nbsp;&gt;&nbsp;&nbsp;<span>";
            // Severity 5 shows Clear, 1 shows Critical and any other number shows Warning, while a
            // non-numeric severity throws NumberFormatException out of the method. For example,
            // resType "zxy" with eumSeverity "1" yields the linked heading followed by Critical.
            if (Integer.parseInt(eumSeverity) == 5) {
                bcLink = bcLink + FormatUtil.getString("Clear");
            } else if (Integer.parseInt(eumSeverity) == 1) {
                bcLink = bcLink + FormatUtil.getString("Critical");
            } else {
                bcLink = bcLink + FormatUtil.getString("Warning");
            }
            bcLink = bcLink + "</span>";
        }
        return bcLink;
    }
}
