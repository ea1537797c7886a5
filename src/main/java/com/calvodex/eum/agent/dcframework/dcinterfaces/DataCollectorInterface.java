package com.calvodex.eum.agent.dcframework.dcinterfaces;

import java.util.HashMap;
import java.util.Hashtable;

/** A collector that runs one poll with the given settings and returns its result entries. */
public interface DataCollectorInterface {

    HashMap startDatacollection(Hashtable config);
}
