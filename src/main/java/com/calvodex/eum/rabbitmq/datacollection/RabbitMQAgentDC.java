package com.calvodex.eum.rabbitmq.datacollection;

import java.util.HashMap;
import java.util.Properties;

import com.calvodex.eum.util.HTTPEUMDataCollector;

/** Reads a RabbitMQ broker through its management HTTP API (/api/overview). */
public class RabbitMQAgentDC extends HTTPEUMDataCollector {

    /** HTTP status of /api/overview with the given credentials (401 when they are refused). */
    public Integer getConnection(Properties props) throws Exception {
        return Integer.valueOf(get(props, "/api/overview", new String[1]));
    }

    public HashMap startDatacollection(Properties props) {
        return collectJson(props, "/api/overview");
    }
}
