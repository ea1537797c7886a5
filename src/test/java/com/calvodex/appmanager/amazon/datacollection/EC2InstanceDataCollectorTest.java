package com.calvodex.appmanager.amazon.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.cloudwatch.AmazonCloudWatchClientBuilder;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

class EC2InstanceDataCollectorTest {

    /** CloudWatch cannot be reached: the volume's row still ends, its columns "-". */
    @Test
    void volumeRowEndsWhenItsMetricsFail() throws Exception {
        AmazonCloudWatchClientBuilder cloudwatch = AmazonCloudWatchClientBuilder.standard()
                .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials("AKIDEXAMPLE", "secret")))
                .withClientConfiguration(new ClientConfiguration().withProxyHost("127.0.0.1").withProxyPort(1).withMaxErrorRetry(0));
        // getDeclaredMethod matches the exact parameter types, a builder and two strings, and
        // setAccessible allows the private call.
        Method volume = EC2InstanceDataCollector.class.getDeclaredMethod("getPerformanceValuesOfVolume", AmazonCloudWatchClientBuilder.class, String.class, String.class);
        volume.setAccessible(true);
        assertEquals("-\t|-\t|-\t|-\t|-\t|-\t|-\t|-\n", volume.invoke(new EC2InstanceDataCollector(), cloudwatch, "us-east-1", "vol-0a1b2c3d"));
    }
}
