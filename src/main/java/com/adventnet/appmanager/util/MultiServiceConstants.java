package com.adventnet.appmanager.util;

/** Menu constants of the multi-service views. */
public interface MultiServiceConstants
{
}
