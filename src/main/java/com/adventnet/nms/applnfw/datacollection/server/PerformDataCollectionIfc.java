package com.adventnet.nms.applnfw.datacollection.server;

import java.util.Hashtable;
import java.util.Properties;

/** Runs the commands of a data collection on a host over one protocol and gives their outputs by command. */
public interface PerformDataCollectionIfc
{
    public void initialize(Properties props);

    public Hashtable doAndGetResult(Properties objProps, Hashtable listOfCmds);
}
