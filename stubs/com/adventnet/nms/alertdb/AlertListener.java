// Stand-in for the framework's alert listener, told of alert changes by AlertAPI.
package com.adventnet.nms.alertdb;

public interface AlertListener
{
    public void listenAlert(AlertActionInformer informer) throws java.rmi.RemoteException;
}
