package com.adventnet.nms.eventdb;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/** Observes the events that are added to the event database, one by one or as a Vector of them. */
public interface EventObserver extends Remote
{
    public void update(Event event) throws RemoteException;

    public void update(Vector events) throws RemoteException;
}
