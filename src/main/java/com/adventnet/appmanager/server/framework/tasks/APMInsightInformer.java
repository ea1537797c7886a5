package com.adventnet.appmanager.server.framework.tasks;

import com.adventnet.appmanager.logging.AMLog;

/**
 * Plain stand-in for the product-announcement mail that tells the administrator about the APM
 * Insight agents (an in-product promotion, not rebuilt): the scheduled run only logs that it ran.
 */
public class APMInsightInformer implements Runnable {

    public void run() {
        AMLog.debug("APMInsightInformer : no announcement is sent by this build");
    }
}
