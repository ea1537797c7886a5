package com.adventnet.appmanager.util;

/** Pings a host. */
public class AppManagerPing
{
}
