/*
 * Reads the latest CloudWatch value of each listed metric for one AWS resource and keeps the
 * numbers for the caller. The setters must supply credentials, region, service name, metrics and
 * identifiers before fetchCloudWatchMetrics runs. That method builds a client, asks
 * CloudWatchRequests.latest once per metric, and once more per metric for each target group.
 * Results collect in the scalar and tabular maps, which the getters return.
 */
package com.calvodex.appmanager.amazon.datacollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.services.cloudwatch.AmazonCloudWatch;
import com.amazonaws.services.cloudwatch.AmazonCloudWatchClientBuilder;
import com.amazonaws.services.cloudwatch.model.Dimension;
import com.calvodex.appmanager.amazon.comm.CloudWatchRequests;

/**
 * One CloudWatch read of a monitored AWS resource (RDS, ALB or NLB): the listed metrics with the
 * resource's dimensions, each with the statistic the metrics JSON names. A TargetGroup
 * dimension (comma separated ids) is read per target group into the tabular "Target Groups" data.
 */
public class CloudWatchInstance {

    private String primaryKey;
    private AWSCredentials credentials;
    private String region;
    /**
     * Passed unchanged to CloudWatchRequests.latest as the period to read.
     */
    private int interval = 5;
    private String serviceName;
    private List<String> metrics = new ArrayList<String>();
    /**
     * With the default "{}", every metric falls back to the "Average" statistic.
     */
    private String metricsJSON = "{}";
    private HashMap<String, String> identifiers = new HashMap<String, String>();
    private boolean confFormat;
    /**
     * Metric name to its latest value over the resource's base dimensions.
     */
    private final HashMap<String, Double> scalar = new HashMap<String, Double>();
    /**
     * Table name ("Target Groups") to row id (the trimmed target group id) to metric name to
     * value.
     */
    private final HashMap<String, HashMap<String, HashMap<String, Double>>> tabular = new HashMap<String, HashMap<String, HashMap<String, Double>>>();

    public static CloudWatchInstance getCloudWatchInstance() {
        return new CloudWatchInstance();
    }

    public void setServicePrimaryKey(String key) {
        primaryKey = key;
    }

    public void setAWSCredentials(AWSCredentials credentials) {
        this.credentials = credentials;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /** Minutes. */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setawsServiceName(String name) {
        serviceName = name;
    }

    public void setListOfMetricsToBeCollected(List<String> metrics) {
        this.metrics = metrics;
    }

    public void setMetricsListJSON(String json) {
        metricsJSON = json;
    }

    public void setServiceIdentifiers(HashMap<String, String> identifiers) {
        this.identifiers = identifiers;
    }

    public void setConfFormat(boolean confFormat) {
        this.confFormat = confFormat;
    }

    private String namespace() {
        // Only ALB and NLB differ from their CloudWatch namespace names; for example "RDS" becomes
        // "AWS/RDS".
        return "ALB".equals(serviceName) ? "AWS/ApplicationELB" : "NLB".equals(serviceName) ? "AWS/NetworkELB" : "AWS/" + serviceName;
    }

    public void fetchCloudWatchMetrics() throws Exception {
        // A new client is built on each fetch and shut down in the finally block, even when a
        // request throws.
        AmazonCloudWatch cw = AmazonCloudWatchClientBuilder.standard().withCredentials(new AWSStaticCredentialsProvider(credentials)).withRegion(region).build();
        try {
        JSONObject stats = new JSONObject(metricsJSON);
        List<Dimension> base = new ArrayList<Dimension>();
        String targetGroups = null;
        // The TargetGroup identifier is kept aside rather than added to base, so the scalar
        // metrics are read without it.
        for (String name : identifiers.keySet()) {
            if ("TargetGroup".equals(name)) {
                targetGroups = identifiers.get(name);
            } else {
                base.add(new Dimension().withName(name).withValue(identifiers.get(name)));
            }
        }
        for (String metric : metrics) {
            // The statistic comes from the metrics JSON by metric name; for example
            // {"CPUUtilization":"Maximum"} reads Maximum, and an unlisted metric reads Average. A
            // second fetch overwrites the same keys.
            scalar.put(metric, CloudWatchRequests.latest(cw, namespace(), metric, base, interval, stats.optString(metric, "Average")));
        }
        if (targetGroups != null && targetGroups.length() > 0) {
            HashMap<String, HashMap<String, Double>> groups = new HashMap<String, HashMap<String, Double>>();
            // "tg1, tg2" yields two rows, "tg1" and "tg2". Each row is read with the base
            // dimensions plus its own TargetGroup dimension.
            for (String tg : targetGroups.split(",")) {
                // The base list is copied so that one group's TargetGroup dimension does not carry
                // into the next group's request.
                List<Dimension> dims = new ArrayList<Dimension>(base);
                dims.add(new Dimension().withName("TargetGroup").withValue(tg.trim()));
                HashMap<String, Double> values = new HashMap<String, Double>();
                for (String metric : metrics) {
                    values.put(metric, CloudWatchRequests.latest(cw, namespace(), metric, dims, interval, stats.optString(metric, "Average")));
                }
                groups.put(tg.trim(), values);
            }
            tabular.put("Target Groups", groups);
        }
        } finally {
            cw.shutdown();
        }
    }

    /**
     * The live map is returned, so later fetches change what the caller holds.
     */
    public HashMap<String, Double> getScalarMetricsData() {
        return scalar;
    }

    public HashMap<String, HashMap<String, HashMap<String, Double>>> getTabularMetricsData() {
        return tabular;
    }
}
