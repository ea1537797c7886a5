// Stand-in for the framework's notice of an alert change: the operation and the alert, or a
// batch of alerts that share the operation.
package com.adventnet.nms.alertdb;

import java.util.Vector;

public class AlertActionInformer
{
    /** An existing alert was changed (its severity among others). */
    public static final int ALERT_UPDATED = 43;

    private int operation;
    private Alert alert;
    private Vector alertList;
    private boolean batchUpdate = false;

    public int getOperation() { return operation; }
    public void setOperation(int operation) { this.operation = operation; }
    public Alert getAlert() { return alert; }
    public void setAlert(Alert alert) { this.alert = alert; }
    public Vector getAlertList() { return alertList; }
    public void setAlertList(Vector alertList) { this.alertList = alertList; }
    public boolean isBatchUpdate() { return batchUpdate; }
    public void setBatchUpdate(boolean batchUpdate) { this.batchUpdate = batchUpdate; }
}
