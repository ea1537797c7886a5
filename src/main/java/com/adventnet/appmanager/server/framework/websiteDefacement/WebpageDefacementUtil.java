package com.adventnet.appmanager.server.framework.websiteDefacement;

public class WebpageDefacementUtil {
}
