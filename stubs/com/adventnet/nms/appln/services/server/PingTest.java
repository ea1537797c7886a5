// Stand-in for the framework class com.adventnet.nms.appln.services.server.PingTest.
package com.adventnet.nms.appln.services.server;

public class PingTest {
}
