package com.adventnet.appmanager.fault;

import java.util.*;
import java.sql.*;
import java.io.*;
import com.adventnet.nms.eventdb.Event;

/** Buffers events before they are handed to the fault processing. */
public class AMEventBuffer
{
    public void clearBuffer()
    {
        
    }

    public static String getInstance()
    {
        return null;
    }

    public Object getObject()
    {
        return null;
    }

    public boolean isEmpty()
    {
        return false;
    }

    public String isEventSynchedInAdminServer()
    {
        return null;
    }

    public String isPushModelSynchingEnabled()
    {
        return null;
    }

    public void pushIntoQueue(Event a)
    {
        
    }

    public void setEventSynchedInAdminServer(boolean a)
    {
        
    }

}
