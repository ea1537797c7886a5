package com.calvodex.appmanager.vservers.vmware;

public class TraversalSpecBuilder {
}
