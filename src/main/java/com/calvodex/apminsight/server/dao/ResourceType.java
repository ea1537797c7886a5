/*
 * The two APM insight monitor types, each with the AM_ManagedObject TYPE string used in database
 * lookups and its performance attributes. Both types list the same four attributes.
 */
package com.calvodex.apminsight.server.dao;

import com.calvodex.apminsight.server.attributes.Attribute;

/** The APM insight monitor types (AM_ManagedObject.TYPE) and their performance attributes. */
public enum ResourceType {
    APPLICATION("APM-Insight-Application", new Attribute[]{Attribute.RESPONSE_TIME, Attribute.APDEX, Attribute.THROUGHPUT, Attribute.ERROR_COUNT}),
    INSTANCE("APM-Insight-Instance", new Attribute[]{Attribute.RESPONSE_TIME, Attribute.APDEX, Attribute.THROUGHPUT, Attribute.ERROR_COUNT});

    private final String name;
    private final Attribute[] attributes;

    ResourceType(String name, Attribute[] attributes) {
        this.name = name;
        this.attributes = attributes;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the enum's own array, so a caller that changes an element changes it for every later
     * caller.
     */
    public Attribute[] getAttributes() {
        return attributes;
    }

    /**
     * Gives true for both types.
     */
    public boolean hasBaseAttributes() {
        return true;
    }
}
