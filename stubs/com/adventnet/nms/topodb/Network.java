// Stand-in for the framework class com.adventnet.nms.topodb.Network.
package com.adventnet.nms.topodb;

public class Network {
}
