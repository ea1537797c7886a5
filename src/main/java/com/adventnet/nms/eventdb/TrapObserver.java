package com.adventnet.nms.eventdb;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** Observes the traps that the event module receives. */
public interface TrapObserver extends Remote
{
    public void update(Object trap) throws RemoteException;
}
