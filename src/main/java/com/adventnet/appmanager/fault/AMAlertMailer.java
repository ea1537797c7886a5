package com.adventnet.appmanager.fault;

/** Mails alert notifications. */
public class AMAlertMailer
{
}
