// Stand-in for the framework class com.adventnet.nms.extranet.utils.server.ExpressionParser.
package com.adventnet.nms.extranet.utils.server;

public class ExpressionParser {
}
