package com.adventnet.appmanager.vserver;

/** Virtual server helpers. */
public class VMUtil
{
}
