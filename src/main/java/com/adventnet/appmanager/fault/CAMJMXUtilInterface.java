package com.adventnet.appmanager.fault;

/** Invokes an MBean operation on a monitored JVM (the JMX helper is loaded by class name). */
public interface CAMJMXUtilInterface
{
    public Object invokeMBeansOperations(int resourceId, String mBeanName, String operationName, Object[] args, String[] types) throws Exception;
}
