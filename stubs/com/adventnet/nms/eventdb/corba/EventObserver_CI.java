// Stand-in for the framework's CORBA event observer: a remote client that the event service
// sends each new event to. CORBA is not part of this server's JDK, so no such client connects;
// the interface keeps the event service's CORBA branch.
package com.adventnet.nms.eventdb.corba;

public interface EventObserver_CI
{
    public void update_CT(Object eventTieRef);

    public boolean _is_equivalent(EventObserver_CI other);
}
