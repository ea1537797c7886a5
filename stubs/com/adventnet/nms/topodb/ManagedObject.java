// Stand-in for the framework class com.adventnet.nms.topodb.ManagedObject.
package com.adventnet.nms.topodb;

public class ManagedObject {
}
