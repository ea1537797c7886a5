package com.adventnet.appmanager.util;

/** Windows service actions. */
public class WinServiceActionUtil
{
}
