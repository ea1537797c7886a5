package com.adventnet.nms.eventdb;

import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.store.NmsStorageException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** The event database API, as NmsUtil.getAPI("EventAPI") hands it out (implemented by EventAPIImpl). */
public interface EventAPI extends Remote
{
    public void addEvent(Event event) throws RemoteException, NmsStorageException, FaultException;

    public boolean registerForEvents(EventObserver obs) throws RemoteException;

    public boolean deregisterForEvents(EventObserver obs) throws RemoteException;
}
