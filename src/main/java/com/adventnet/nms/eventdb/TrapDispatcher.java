package com.adventnet.nms.eventdb;

import java.rmi.RemoteException;

/** Server side wrapper that hands each trap to one TrapObserver. */
class TrapDispatcher
{
    TrapObserver observer;

    TrapDispatcher(TrapObserver obs)
    {
        observer = obs;
    }

    void update(Object trap) throws RemoteException
    {
        observer.update(trap);
    }
}
