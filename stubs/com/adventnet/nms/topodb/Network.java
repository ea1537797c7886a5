// Stand-in for the framework's discovered network (row of the Network table).
package com.adventnet.nms.topodb;

public class Network extends ManagedObject
{
}
