package com.adventnet.appmanager.server.framework.websiteDefacement;

/**
 * Web page defacement monitors keep the content of each watched page, by RESOURCEID, in datatable;
 * deleting a monitor removes its rows there.
 */
public class WebpageDefacementUtil {
    public static String datatable = "AM_WEBPAGEDEFACEMENT_DATA";
}
