// Stand-in for the framework's host-resource constants interface, which the host monitor
// implements; the monitor uses none of its constants.
package com.adventnet.nms.appln.hostresource.datacollection.server;

public interface HostResourceConstants
{
}
