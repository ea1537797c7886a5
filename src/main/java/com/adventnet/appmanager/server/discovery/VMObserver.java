/*
 * Abstract observer of an ADDMVMDiscovery subject; subclasses implement the five VM and ESX host
 * callbacks.
 */
package com.adventnet.appmanager.server.discovery;

public abstract class VMObserver {
	
	protected ADDMVMDiscovery subject;
	
	public abstract void getVMDetails();
	public abstract void getAddedESXHost();
	public abstract void getEsxHostCount();
	public abstract void getReqReceivedForEsx();
	public abstract void getVMCount();

}
