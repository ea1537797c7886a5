package com.calvodex.apminsight.server.attributes;

/** Attributes of the APM insight monitors, by their AM_ATTRIBUTES.ATTRIBUTE name. */
public enum Attribute {
    AVAILABILITY("Availability"),
    HEALTH("Health"),
    RESPONSE_TIME("ResponseTime"),
    APDEX("Apdex"),
    THROUGHPUT("Throughput"),
    ERROR_COUNT("ErrorCount");

    private final String name;

    Attribute(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The attributes every monitor type has. */
    public static Attribute[] getBaseAttributes() {
        return new Attribute[]{AVAILABILITY, HEALTH};
    }
}
