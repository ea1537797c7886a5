/*
 * Polls one resource and component pair on a repeating timer. The constructor registers the task
 * in two shared static registries keyed by resource name, a tab and component name, then either
 * starts it at once on a new thread or schedules it one interval ahead. Each run fetches the
 * collection settings, takes the poll interval from them, and, when the resource is active and
 * managed, passes each collected record to the API. The run then reschedules itself, so polling
 * continues until stopMonitoring is set.
 */
package com.adventnet.nms.applnfw.datacollection.server;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.applnfw.utils.server.ApplnDBUpdateUtil;
import com.adventnet.nms.util.NmsUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * This is a Runnable class that performs data collection for the application
 */
public class PerformDataCollection implements Runnable, Cloneable {

  private String resourceName;
  private String componentName;
  private int pollInterval;
  private static ArrayList scheduledList = new ArrayList();
  private ApplnDataCollectionAPI dcApi = null;
  private RegionalDataCollectionAPI rdcApi = null;
  public boolean stopMonitoring = false;

  /**
   * Maps the same tab-joined key to the task instance, while scheduledList holds only the keys.
   */
  private static Hashtable scheduledTable = new Hashtable();

  public PerformDataCollection(String resourceName, String componentName,
                               int pollInterval, boolean performImmediate) {
    super();
    this.resourceName = resourceName;
    this.componentName = componentName;
    this.pollInterval = pollInterval;
    dcApi = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
    // The same API object, used through its regional interface for collector lookup and
    // scheduling.
    rdcApi = (RegionalDataCollectionAPI)dcApi;

    synchronized (scheduledList) {
      scheduledList.add(resourceName + "\t" + componentName);
    }

    synchronized (scheduledTable) {
      scheduledTable.put(resourceName + "\t" + componentName, this);
    }

    if (performImmediate) {
      new Thread(this).start();
    }
    else {
      this.schedule();
    }
  }

  /**
   * Both overloads ignore their argument and return a shallow copy that shares the API references.
   */
  public Object clone(Runnable[] pdc) {
     try {
       return super.clone();
     }
     catch( Exception e ) {
       throw new InternalError(e.toString());
     }
  }

  public Object clone(Runnable pdc) {
     try {
       return super.clone();
     }
     catch( Exception e ) {
       throw new InternalError(e.toString());
     }
  }

  public static ArrayList getScheduledList() {
    return scheduledList;
  }

  public static Hashtable getScheduledTasks() {
    return scheduledTable;
  }

  public String getResourceName() {
    return resourceName;
  }

  public void run() {
    boolean dcSuccessfull = false;

    // Checked only when a run starts; returning here skips schedule, which is what ends the
    // polling loop.
    if (stopMonitoring) {
      return;
    }

    try {
      CollectData data = dcApi.getCollectData(resourceName, componentName);
      if (data != null) {
        dcSuccessfull = true;
        pollInterval = data.getPollInterval();

        boolean managed = (ApplnDBUpdateUtil.getInstance()).getManagedStatus(
            data.getResourceName());

        if (data.getActive() && managed) {
          // The collector is looked up by resource type, not resource name, joined by a tab with
          // the component name.
          ApplnDataCollectionInf dc = (ApplnDataCollectionInf)
            rdcApi.getDataCollectionInterface(data.getResourceType() + "\t" + data.getComponentName());

          ApplnData info[] = dc.getCollectedData(data);

          if (info != null) {
             for(int i=0;i<info.length; i++) {
               ApplnData applnData = info[i];
               dcApi.notifyApplnData(applnData, data);
             }
          }
        }
      }
    }
    catch (Throwable e) {
      ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString(
          "Error while collecting Data : applnKey is ") +
                                    resourceName + "\t" + componentName, e);
      e.printStackTrace();
      return;
    }
    finally {
      // Runs even after the catch returns, so a failed poll is retried one interval later; when
      // data is null the previous interval is kept.
      schedule();
    }
  }

  private void schedule() {
    Date d = new Date();
    long scheduleTime = d.getTime();
    // Seconds become milliseconds in long arithmetic to avoid int overflow, so 300 gives 300000
    // ms.
    scheduleTime += pollInterval * 1000L;
    d = new Date(scheduleTime);

    rdcApi.scheduleTask((Runnable)this, d);
  }

  public void reSchedule() {
    Date d = new Date();
    long scheduleTime = d.getTime();
    scheduleTime += (pollInterval * 1000L);
    d = new Date(scheduleTime);

    rdcApi.scheduleTask(this, d);
  }

  public void scheduleAfter(int afterThisSecs) {
    Date d = new Date();
    long scheduleTime = d.getTime();
    // Uses the caller's delay without changing pollInterval, so 10 schedules the run 10000 ms from
    // now.
    scheduleTime += (afterThisSecs * 1000L);
    d = new Date(scheduleTime);

    rdcApi.scheduleTask(this, d);
  }
}
