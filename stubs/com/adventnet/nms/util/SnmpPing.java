// Stand-in for the framework class com.adventnet.nms.util.SnmpPing.
package com.adventnet.nms.util;

public class SnmpPing {
}
