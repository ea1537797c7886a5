package com.adventnet.appmanager.fault;

import java.util.Hashtable;

/** An EC2 instance action (start, stop, reboot) of an alarm, loaded by class name. */
public interface InvokeCallForEc2Inst
{
    public void executeEc2InstanceAct(int actionId, Hashtable additionalInfo);
}
