// Stand-in for the framework class com.adventnet.nms.store.DBInterface.
package com.adventnet.nms.store;

public interface DBInterface {
}
