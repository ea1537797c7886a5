package com.adventnet.appmanager.util;

/** IPv6 address helpers. */
public class IPV6Util
{
}
