// Stand-in for the framework class com.adventnet.nms.util.XMLDataReader.
package com.adventnet.nms.util;

public class XMLDataReader {
}
