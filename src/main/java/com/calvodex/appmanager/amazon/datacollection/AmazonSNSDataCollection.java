/*
 * For each region, builds a CloudWatch client from the static credentials and finds the topic
 * names listed under the NumberOfMessagesPublished metric. It then appends one row per topic with
 * the latest value of four metrics over the last pollInterval minutes. A failure in one region is
 * printed and collection moves on to the next region. The client is shut down after each region,
 * and the returned text always carries the table start and end markers.
 */
package com.calvodex.appmanager.amazon.datacollection;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.services.cloudwatch.AmazonCloudWatch;
import com.amazonaws.services.cloudwatch.AmazonCloudWatchClientBuilder;
import com.amazonaws.services.cloudwatch.model.Dimension;
import com.amazonaws.services.cloudwatch.model.ListMetricsRequest;
import com.amazonaws.services.cloudwatch.model.ListMetricsResult;
import com.amazonaws.services.cloudwatch.model.Metric;
import com.calvodex.appmanager.amazon.comm.CloudWatchRequests;

/**
 * SNS topic metrics of each region from CloudWatch (namespace AWS/SNS, dimension TopicName), as
 * the table "Topic wise metrics". The SNS API itself is not among the served SDK modules, so
 * TopicARN and SubscriptionCount are left as "-".
 */
public class AmazonSNSDataCollection {

    public String collectSNSData(AWSCredentials credentials, int resourceId, int pollInterval, String[] regions) {
        StringBuilder out = new StringBuilder("<--table Topic wise metrics starts-->\n")
                .append("TopicARN\t|TopicName\t|TopicRegion\t|MsgPublishedPerTopic\t|NotificationsDeliveredPerTopic\t|NotificationsFailedPerTopic\t|PublishSizePerTopic\t|SubscriptionCount\n");
        // Each region gets its own client, built and shut down inside this iteration.
        for (String region : regions) {
            AmazonCloudWatch cw = null;
            try {
                cw = AmazonCloudWatchClientBuilder.standard().withCredentials(new AWSStaticCredentialsProvider(credentials)).withRegion(region).build();
                // A topic can appear in several listed metrics. LinkedHashSet keeps one entry per
                // name in first-seen order.
                Set<String> topics = new LinkedHashSet<String>();
                ListMetricsRequest req = new ListMetricsRequest().withNamespace("AWS/SNS").withMetricName("NumberOfMessagesPublished");
                ListMetricsResult res;
                // Pages through ListMetrics until CloudWatch returns no next token.
                do {
                    res = cw.listMetrics(req);
                    for (Metric m : res.getMetrics()) {
                        for (Dimension d : m.getDimensions()) {
                            if ("TopicName".equals(d.getName())) {
                                topics.add(d.getValue());
                            }
                        }
                    }
                    req.setNextToken(res.getNextToken());
                } while (res.getNextToken() != null);
                for (String topic : topics) {
                    List<Dimension> dims = new ArrayList<Dimension>();
                    dims.add(new Dimension().withName("TopicName").withValue(topic));
                    // Each value comes from a single period spanning pollInterval minutes (for
                    // example, 5 minutes gives 300 seconds) and is -1 when no datapoint exists.
                    out.append("-\t|").append(topic).append("\t|").append(region)
                       .append("\t|").append(CloudWatchRequests.latest(cw, "AWS/SNS", "NumberOfMessagesPublished", dims, pollInterval, "Sum"))
                       .append("\t|").append(CloudWatchRequests.latest(cw, "AWS/SNS", "NumberOfNotificationsDelivered", dims, pollInterval, "Sum"))
                       .append("\t|").append(CloudWatchRequests.latest(cw, "AWS/SNS", "NumberOfNotificationsFailed", dims, pollInterval, "Sum"))
                       .append("\t|").append(CloudWatchRequests.latest(cw, "AWS/SNS", "PublishSize", dims, pollInterval, "Average"))
                       .append("\t|-\n");
                }
            } catch (Exception e) {
                // An exception skips the region's remaining topics, but rows already appended stay
                // in the output.
                e.printStackTrace();
            } finally {
                if (cw != null) {
                    cw.shutdown();
                }
            }
        }
        return out.append("<--table Topic wise metrics ends-->\n").toString();
    }
}
