// Stand-in for the framework class com.adventnet.nms.extranet.utils.server.SAXErrorHandler.
package com.adventnet.nms.extranet.utils.server;

public class SAXErrorHandler {
}
