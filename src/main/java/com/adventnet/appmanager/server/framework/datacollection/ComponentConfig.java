package com.adventnet.appmanager.server.framework.datacollection;

import java.util.Properties;

/**
 * One Component of an Application in AMDataCollection.xml: the MBean to call, how (operation or
 * getAttributes), the method and its parameters.
 */
public class ComponentConfig {
    private String componentName;
    private String objectName;
    private String invokeType;
    private String methodName;
    private Properties mbeanParams = new Properties();

    public ComponentConfig(String componentName, String objectName, String invokeType, String methodName) {
        this.componentName = componentName;
        this.objectName = objectName;
        this.invokeType = invokeType;
        this.methodName = methodName;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getInvokeType() {
        return invokeType;
    }

    public String getMethodName() {
        return methodName;
    }

    public Properties getMBeanParams() {
        return mbeanParams;
    }
}
