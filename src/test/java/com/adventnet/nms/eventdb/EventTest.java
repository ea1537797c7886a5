package com.adventnet.nms.eventdb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class EventTest {

    @Test
    void thresholdEventPropertiesFillTheColumnsAndKeepTheRestAsUserProperties() {
        Properties p = new Properties();
        p.put("source", "12");
        p.put("category", "401");
        p.put("entity", "12_401");
        p.put("severity", "1");
        p.put("time", "1000");
        p.put("text", "CPU high");
        p.put("previousSeverity", "5");
        Event e = new Event();
        e.setProperties(p);
        assertEquals(1, e.getSeverity());
        assertEquals(1000L, e.getTime());
        assertEquals("12_401", e.getEntity());
        assertEquals("5", e.getUserProperty("previousSeverity"));
        assertEquals("12", e.getProperties().getProperty("source"));
        assertEquals("5", e.removeUserProperty("previousSeverity"));
    }
}
