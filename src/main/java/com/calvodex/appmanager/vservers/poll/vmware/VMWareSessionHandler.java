package com.calvodex.appmanager.vservers.poll.vmware;

public class VMWareSessionHandler {
}
