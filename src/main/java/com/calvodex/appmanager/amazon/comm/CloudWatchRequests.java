/*
 * Builds CloudWatch GetMetricStatistics and ListMetrics requests for EC2, EBS, DynamoDB and
 * CloudWatch agent metrics. series fetches one statistic over a trailing window into a timestamp
 * map, and latest keeps only the newest point from it. dims turns name/value pairs into a
 * dimension list. Each builder-based method builds a regional client, queries it and shuts it down
 * in a finally block. The agent methods first list the instance's CWAgent metrics page by page,
 * then query each one with its own dimensions.
 */
package com.calvodex.appmanager.amazon.comm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.amazonaws.services.cloudwatch.AmazonCloudWatch;
import com.amazonaws.services.cloudwatch.AmazonCloudWatchClientBuilder;
import com.amazonaws.services.cloudwatch.model.Datapoint;
import com.amazonaws.services.cloudwatch.model.Dimension;
import com.amazonaws.services.cloudwatch.model.DimensionFilter;
import com.amazonaws.services.cloudwatch.model.GetMetricStatisticsRequest;
import com.amazonaws.services.cloudwatch.model.ListMetricsRequest;
import com.amazonaws.services.cloudwatch.model.ListMetricsResult;
import com.amazonaws.services.cloudwatch.model.Metric;
import com.amazonaws.services.ec2.model.Instance;

/** CloudWatch reads of the AWS monitors: EC2 instance, EBS volume, CloudWatch agent (memory, disk) and DynamoDB metrics. */
public class CloudWatchRequests {

    /** The newest datapoint of the statistic over the last minutes, -1 when there is none. */
    public static Double latest(AmazonCloudWatch cw, String namespace, String metric, List<Dimension> dims, int minutes, String stat) {
        // The period is the whole window, so one datapoint normally covers it: 10 minutes gives a
        // 600-second period, and 0 minutes falls back to 60 seconds over an empty window.
        HashMap<Date, Double> points = series(cw, namespace, metric, dims, minutes, stat, Math.max(60, minutes * 60));
        Date newest = null;
        for (Date d : points.keySet()) {
            // HashMap keys have no order, so the newest timestamp is found by comparing each one.
            if (newest == null || d.after(newest)) {
                newest = d;
            }
        }
        // Returns -1 when CloudWatch sends no datapoint. The value can still be null if the
        // datapoint lacks the requested statistic.
        return newest == null ? Double.valueOf(-1) : points.get(newest);
    }

    private static HashMap<Date, Double> series(AmazonCloudWatch cw, String namespace, String metric, List<Dimension> dims, int minutes, String stat, int period) {
        long now = System.currentTimeMillis();
        GetMetricStatisticsRequest req = new GetMetricStatisticsRequest().withNamespace(namespace).withMetricName(metric).withDimensions(dims)
                .withStartTime(new Date(now - minutes * 60000L)).withEndTime(new Date(now)).withPeriod(period).withStatistics(stat);
        HashMap<Date, Double> points = new HashMap<Date, Double>();
        for (Datapoint p : cw.getMetricStatistics(req).getDatapoints()) {
            // The stat name picks the getter, and any name other than Sum, Maximum, Minimum or
            // SampleCount reads the average.
            Double v = "Sum".equals(stat) ? p.getSum() : "Maximum".equals(stat) ? p.getMaximum() : "Minimum".equals(stat) ? p.getMinimum()
                    : "SampleCount".equals(stat) ? p.getSampleCount() : p.getAverage();
            // Points with the same timestamp overwrite each other.
            points.put(p.getTimestamp(), v);
        }
        return points;
    }

    private static List<Dimension> dims(String... nameValues) {
        List<Dimension> list = new ArrayList<Dimension>();
        // Arguments are read as name/value pairs, and an odd trailing name is ignored. A pair with
        // a null value is dropped, so ("TableName","t","Operation",null) yields only TableName=t.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            if (nameValues[i + 1] != null) {
                list.add(new Dimension().withName(nameValues[i]).withValue(nameValues[i + 1]));
            }
        }
        return list;
    }

    /** AWS/DynamoDB metric of a table, optionally of a global index, an operation or a stream. */
    public static Double getDynamoDBMetric(AmazonCloudWatch cw, String metric, String tableName, String globalIndex, String operation, String streamLabel, int interval, String stat) {
        // With only a table name, the other dimensions are null and dims leaves them out, so the
        // query addresses the table-level series.
        return latest(cw, "AWS/DynamoDB", metric, dims("TableName", tableName, "GlobalSecondaryIndexName", globalIndex, "Operation", operation, "StreamLabel", streamLabel), interval, stat);
    }

    /** AWS/EC2 averages of the last 10 minutes: CPUUtilization, NetworkIn/Out, DiskRead/WriteOps, DiskRead/WriteBytes, StatusCheckFailed. */
    public static HashMap<String, Double> getAllInstanceMetrics(AmazonCloudWatchClientBuilder builder, String region, String instanceId) {
        AmazonCloudWatch cw = builder.withRegion(region).build();
        try {
        HashMap<String, Double> values = new HashMap<String, Double>();
        for (String m : new String[]{"CPUUtilization", "NetworkIn", "NetworkOut", "DiskReadOps", "DiskWriteOps", "DiskReadBytes", "DiskWriteBytes", "StatusCheckFailed"}) {
            // Each metric uses a 10-minute window read as one 600-second average.
            values.put(m, latest(cw, "AWS/EC2", m, dims("InstanceId", instanceId), 10, "Average"));
        }
        return values;
        } finally {
            cw.shutdown();
        }
    }

    /** AWS/EBS 5-minute sums of the last 10 minutes by metric and time (VolumeQueueLength as average). */
    public static HashMap<String, HashMap<Date, Double>> getAllVolumeMetrics(AmazonCloudWatchClientBuilder builder, String region, String volumeId) {
        AmazonCloudWatch cw = builder.withRegion(region).build();
        try {
        HashMap<String, HashMap<Date, Double>> values = new HashMap<String, HashMap<Date, Double>>();
        for (String m : new String[]{"VolumeIdleTime", "VolumeReadOps", "VolumeWriteOps", "VolumeReadBytes", "VolumeWriteBytes",
            "VolumeTotalReadTime", "VolumeTotalWriteTime", "VolumeQueueLength"}) {
            // A 300-second period over 10 minutes gives up to two datapoints per metric, each kept
            // under its own timestamp.
            values.put(m, series(cw, "AWS/EBS", m, dims("VolumeId", volumeId), 10, "VolumeQueueLength".equals(m) ? "Average" : "Sum", 300));
        }
        return values;
        } finally {
            cw.shutdown();
        }
    }

    /**
     * CloudWatch agent (namespace CWAgent) memory metrics of the instance, by metric name: on
     * Linux mem_total, mem_used, swap_used_percent..., on Windows "Memory Available MBytes",
     * "Memory % Committed Bytes In Use". Empty when the agent publishes none.
     */
    public static HashMap<String, Double> getCloudMetricsForMemory(AmazonCloudWatchClientBuilder builder, String region, String instanceId, Instance details, boolean linux) {
        AmazonCloudWatch cw = builder.withRegion(region).build();
        try {
        HashMap<String, Double> values = new HashMap<String, Double>();
        for (Metric m : agentMetrics(cw, instanceId)) {
            String name = m.getMetricName();
            // The prefixes match the Linux (mem, swap) and Windows (Memory, Paging) agent metric
            // names.
            if (name.startsWith("mem") || name.startsWith("swap") || name.startsWith("Memory") || name.startsWith("Paging")) {
                // Reusing the metric's listed dimensions makes the query address exactly the
                // series the agent published.
                Double v = latest(cw, "CWAgent", name, m.getDimensions(), 10, "Average");
                // Drops both the -1 returned for no data and null values.
                if (v != null && v >= 0) {
                    values.put(name, v);
                }
            }
        }
        return values;
        } finally {
            cw.shutdown();
        }
    }

    /** CloudWatch agent disk metrics of the instance as a table "Disk" of Disk|Metric|Value rows. */
    public static StringBuilder getCloudMetricsForVolume(AmazonCloudWatchClientBuilder builder, String region, String instanceId, Instance details, boolean linux) {
        AmazonCloudWatch cw = builder.withRegion(region).build();
        try {
        StringBuilder out = new StringBuilder("<--table Disk starts-->\nDisk|Metric|Value\n");
        for (Metric m : agentMetrics(cw, instanceId)) {
            String name = m.getMetricName();
            if (name.startsWith("disk") || name.startsWith("LogicalDisk")) {
                String disk = "";
                for (Dimension d : m.getDimensions()) {
                    // The last dimension named path or instance wins; the disk column stays empty
                    // if there is none.
                    if ("path".equals(d.getName()) || "instance".equals(d.getName())) {
                        disk = d.getValue();
                    }
                }
                // A -1 or null value from latest is written into the row as text.
                out.append(disk).append('|').append(name).append('|').append(latest(cw, "CWAgent", name, m.getDimensions(), 10, "Average")).append('\n');
            }
        }
        return out.append("<--table Disk ends-->\n");
        } finally {
            cw.shutdown();
        }
    }

    private static List<Metric> agentMetrics(AmazonCloudWatch cw, String instanceId) {
        List<Metric> metrics = new ArrayList<Metric>();
        ListMetricsRequest req = new ListMetricsRequest().withNamespace("CWAgent").withDimensions(new DimensionFilter().withName("InstanceId").withValue(instanceId));
        ListMetricsResult res;
        do {
            res = cw.listMetrics(req);
            metrics.addAll(res.getMetrics());
            // The next token is copied into the same request, and the loop ends when a page
            // returns none.
            req.setNextToken(res.getNextToken());
        } while (res.getNextToken() != null);
        return metrics;
    }
}
