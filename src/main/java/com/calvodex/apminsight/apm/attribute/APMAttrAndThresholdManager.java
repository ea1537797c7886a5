package com.calvodex.apminsight.apm.attribute;

import java.util.List;

import com.calvodex.apminsight.server.attributes.Attribute;
import com.calvodex.apminsight.server.attributes.AttributeAndThresholdAPI;
import com.calvodex.apminsight.server.dao.ResourceType;

/** Which attributes the root cause (health, availability) of APM insight monitors depends on. */
public class APMAttrAndThresholdManager {

    /** The type's health attribute id; fills dependentIds with its performance and availability attribute ids. */
    public static long getHealthDependentDefaultAttrIds(ResourceType type, List<Long> dependentIds) throws Exception {
        for (Attribute attr : type.getAttributes()) {
            dependentIds.add(AttributeAndThresholdAPI.getAttributeResId(attr, type));
        }
        dependentIds.add(AttributeAndThresholdAPI.getAttributeResId(Attribute.AVAILABILITY, type));
        return AttributeAndThresholdAPI.getAttributeResId(Attribute.HEALTH, type);
    }

    /** The application's availability attribute id; fills dependentIds with the instance availability attribute id. */
    public static long getAppAvailDependentDefaultAttrIds(List<Long> dependentIds) throws Exception {
        dependentIds.add(AttributeAndThresholdAPI.getAttributeResId(Attribute.AVAILABILITY, ResourceType.INSTANCE));
        return AttributeAndThresholdAPI.getAttributeResId(Attribute.AVAILABILITY, ResourceType.APPLICATION);
    }
}
