// Stand-in for the framework class com.adventnet.nms.eventdb.corba.EventObserver_CI.
package com.adventnet.nms.eventdb.corba;

public interface EventObserver_CI {
}
