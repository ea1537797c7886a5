package com.calvodex.eum.activemq.datacollection;

import java.util.Properties;

import com.calvodex.eum.util.JMXEUMDataCollector;

/** Reads an ActiveMQ broker over JMX: JVM beans and the broker bean (enqueue/dequeue counts, store and memory usage). */
public class ApacheActiveMQEUMDataCollector extends JMXEUMDataCollector {

    protected String getProductBeans() {
        return "org.apache.activemq:type=Broker,brokerName=*";
    }

    /** The same settings with HostName and Port taken from FailoverHostName and FailoverPort. */
    public Properties failoverProperties(Properties props) {
        Properties failover = new Properties();
        failover.putAll(props);
        if (props.get("FailoverHostName") != null) {
            failover.put("HostName", props.get("FailoverHostName"));
        }
        if (props.get("FailoverPort") != null) {
            failover.put("Port", props.get("FailoverPort"));
        }
        return failover;
    }
}
