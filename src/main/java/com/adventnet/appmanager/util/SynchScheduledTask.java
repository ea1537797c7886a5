package com.adventnet.appmanager.util;

/** A task that the synchronisation scheduler runs. */
public interface SynchScheduledTask
{
}
