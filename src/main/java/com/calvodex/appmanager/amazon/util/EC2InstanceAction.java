/*
 * Starts, stops or reboots one EC2 instance when an alarm action fires. It reads the instance's
 * monitor arguments for the region and its parent Amazon monitor's arguments for the access key
 * and password. From these it builds an EC2 client builder and resolves the instance id, then
 * calls the EC2Requests method that matches TYPE. Any failure is logged at debug level and never
 * rethrown to the caller.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.fault.InvokeCallForEc2Inst;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.ec2.AmazonEC2ClientBuilder;
import com.calvodex.appmanager.amazon.comm.EC2Requests;
import com.calvodex.appmanager.amazon.comm.ServicesRequests;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/**
 * The EC2 instance actions of an alarm (TYPE 14 start, 15 stop, 16 reboot) on the alarm's EC2
 * instance (resId), with the access keys of the Amazon monitor above it and the instance's region.
 */
public class EC2InstanceAction implements InvokeCallForEc2Inst {

    public void executeEc2InstanceAct(int actionId, Hashtable additionalInfo) {
        // Without a resId there is no instance to act on, so the action is only logged.
        Object resId = additionalInfo == null ? null : additionalInfo.get("resId");
        if (resId == null) {
            AMLog.debug("EC2InstanceAction : action " + actionId + " has no EC2 instance");
            return;
        }
        // A missing TYPE becomes the string "null", which matches no branch; nothing runs, but the
        // "run on" line is still logged.
        String type = String.valueOf(additionalInfo.get("TYPE"));
        try {
            String instanceResId = String.valueOf(resId);
            Properties instanceArgs = NewMonitorUtil.getArgsasProps("EC2Instance", instanceResId);
            // The account keys sit on the parent monitor; a resId that is not numeric makes
            // parseInt throw, which the catch below logs.
            Properties accountArgs = NewMonitorUtil.getArgsasProps("Amazon", String.valueOf(DBUtil.getParentIdForChildMo(Integer.parseInt(instanceResId))));
            // Argument names are matched ignoring case; a missing key yields null, which is passed
            // on to the credentials as is.
            AmazonEC2ClientBuilder builder = ServicesRequests.getEC2ClientBuilder(new BasicAWSCredentials(arg(accountArgs, "accessKey"), arg(accountArgs, "Password")));
            String region = arg(instanceArgs, "REGION");
            // The actions take a list, so the single instance id is wrapped in one.
            List<String> ids = Arrays.asList(AppManagerUtil.getInstanceId(DBUtil.getBaseId("EC2Instance"), instanceResId));
            if ("14".equals(type)) {
                EC2Requests.startInstances(builder, region, ids);
            } else if ("15".equals(type)) {
                EC2Requests.stopInstances(builder, region, ids);
            } else if ("16".equals(type)) {
                EC2Requests.rebootInstances(builder, region, ids);
            }
            AMLog.debug("EC2InstanceAction : action " + actionId + " (type " + type + ") run on " + ids);
        } catch (Throwable t) {
            AMLog.debug("EC2InstanceAction : action " + actionId + " (type " + type + ") failed : " + t.getMessage());
        }
    }

    /** An argument of a monitor, whatever the case of its column name. */
    private static String arg(Properties args, String name) {
        // Linear scan ignoring case; if two keys differ only in case, the first in enumeration
        // order wins, and null means no match.
        for (Enumeration e = args.propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            if (key.equalsIgnoreCase(name)) {
                return args.getProperty(key);
            }
        }
        return null;
    }
}
