// Stand-in for the adaptor framework's MBeanServer over a remote server object from an old
// application-server client: every MBeanServer call is made on the object's method of the same
// name and parameters, by reflection; its failures come back as ClientRuntimeException.
package com.adventnet.adaptors.clients;

import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Set;

import javax.management.*;
import javax.management.loading.ClassLoaderRepository;

public class ProxyMBeanServer implements MBeanServer
{
    private final Object target;

    public ProxyMBeanServer(Object target)
    {
        this.target = target;
    }

    private Object call(String name, Class[] types, Object[] args)
    {
        try
        {
            return target.getClass().getMethod(name, types).invoke(target, args);
        }
        catch (InvocationTargetException e)
        {
            throw new ClientRuntimeException(name + " failed", e.getTargetException());
        }
        catch (Exception e)
        {
            throw new ClientRuntimeException(name + " failed", e);
        }
    }

    public ObjectInstance createMBean(String a0, ObjectName a1) { return (ObjectInstance) call("createMBean", new Class[] {String.class, ObjectName.class}, new Object[] {a0, a1}); }
    public ObjectInstance createMBean(String a0, ObjectName a1, ObjectName a2) { return (ObjectInstance) call("createMBean", new Class[] {String.class, ObjectName.class, ObjectName.class}, new Object[] {a0, a1, a2}); }
    public ObjectInstance createMBean(String a0, ObjectName a1, Object[] a2, String[] a3) { return (ObjectInstance) call("createMBean", new Class[] {String.class, ObjectName.class, Object[].class, String[].class}, new Object[] {a0, a1, a2, a3}); }
    public ObjectInstance createMBean(String a0, ObjectName a1, ObjectName a2, Object[] a3, String[] a4) { return (ObjectInstance) call("createMBean", new Class[] {String.class, ObjectName.class, ObjectName.class, Object[].class, String[].class}, new Object[] {a0, a1, a2, a3, a4}); }
    public ObjectInstance registerMBean(Object a0, ObjectName a1) { return (ObjectInstance) call("registerMBean", new Class[] {Object.class, ObjectName.class}, new Object[] {a0, a1}); }
    public void unregisterMBean(ObjectName a0) { call("unregisterMBean", new Class[] {ObjectName.class}, new Object[] {a0}); }
    public ObjectInstance getObjectInstance(ObjectName a0) { return (ObjectInstance) call("getObjectInstance", new Class[] {ObjectName.class}, new Object[] {a0}); }
    public Set<ObjectInstance> queryMBeans(ObjectName a0, QueryExp a1) { return (Set<ObjectInstance>) call("queryMBeans", new Class[] {ObjectName.class, QueryExp.class}, new Object[] {a0, a1}); }
    public Set<ObjectName> queryNames(ObjectName a0, QueryExp a1) { return (Set<ObjectName>) call("queryNames", new Class[] {ObjectName.class, QueryExp.class}, new Object[] {a0, a1}); }
    public boolean isRegistered(ObjectName a0) { return (Boolean) call("isRegistered", new Class[] {ObjectName.class}, new Object[] {a0}); }
    public Integer getMBeanCount() { return (Integer) call("getMBeanCount", new Class[] {}, new Object[] {}); }
    public Object getAttribute(ObjectName a0, String a1) { return call("getAttribute", new Class[] {ObjectName.class, String.class}, new Object[] {a0, a1}); }
    public AttributeList getAttributes(ObjectName a0, String[] a1) { return (AttributeList) call("getAttributes", new Class[] {ObjectName.class, String[].class}, new Object[] {a0, a1}); }
    public void setAttribute(ObjectName a0, Attribute a1) { call("setAttribute", new Class[] {ObjectName.class, Attribute.class}, new Object[] {a0, a1}); }
    public AttributeList setAttributes(ObjectName a0, AttributeList a1) { return (AttributeList) call("setAttributes", new Class[] {ObjectName.class, AttributeList.class}, new Object[] {a0, a1}); }
    public Object invoke(ObjectName a0, String a1, Object[] a2, String[] a3) { return call("invoke", new Class[] {ObjectName.class, String.class, Object[].class, String[].class}, new Object[] {a0, a1, a2, a3}); }
    public String getDefaultDomain() { return (String) call("getDefaultDomain", new Class[] {}, new Object[] {}); }
    public String[] getDomains() { return (String[]) call("getDomains", new Class[] {}, new Object[] {}); }
    public void addNotificationListener(ObjectName a0, NotificationListener a1, NotificationFilter a2, Object a3) { call("addNotificationListener", new Class[] {ObjectName.class, NotificationListener.class, NotificationFilter.class, Object.class}, new Object[] {a0, a1, a2, a3}); }
    public void addNotificationListener(ObjectName a0, ObjectName a1, NotificationFilter a2, Object a3) { call("addNotificationListener", new Class[] {ObjectName.class, ObjectName.class, NotificationFilter.class, Object.class}, new Object[] {a0, a1, a2, a3}); }
    public void removeNotificationListener(ObjectName a0, ObjectName a1) { call("removeNotificationListener", new Class[] {ObjectName.class, ObjectName.class}, new Object[] {a0, a1}); }
    public void removeNotificationListener(ObjectName a0, ObjectName a1, NotificationFilter a2, Object a3) { call("removeNotificationListener", new Class[] {ObjectName.class, ObjectName.class, NotificationFilter.class, Object.class}, new Object[] {a0, a1, a2, a3}); }
    public void removeNotificationListener(ObjectName a0, NotificationListener a1) { call("removeNotificationListener", new Class[] {ObjectName.class, NotificationListener.class}, new Object[] {a0, a1}); }
    public void removeNotificationListener(ObjectName a0, NotificationListener a1, NotificationFilter a2, Object a3) { call("removeNotificationListener", new Class[] {ObjectName.class, NotificationListener.class, NotificationFilter.class, Object.class}, new Object[] {a0, a1, a2, a3}); }
    public MBeanInfo getMBeanInfo(ObjectName a0) { return (MBeanInfo) call("getMBeanInfo", new Class[] {ObjectName.class}, new Object[] {a0}); }
    public boolean isInstanceOf(ObjectName a0, String a1) { return (Boolean) call("isInstanceOf", new Class[] {ObjectName.class, String.class}, new Object[] {a0, a1}); }
    public Object instantiate(String a0) { return call("instantiate", new Class[] {String.class}, new Object[] {a0}); }
    public Object instantiate(String a0, ObjectName a1) { return call("instantiate", new Class[] {String.class, ObjectName.class}, new Object[] {a0, a1}); }
    public Object instantiate(String a0, Object[] a1, String[] a2) { return call("instantiate", new Class[] {String.class, Object[].class, String[].class}, new Object[] {a0, a1, a2}); }
    public Object instantiate(String a0, ObjectName a1, Object[] a2, String[] a3) { return call("instantiate", new Class[] {String.class, ObjectName.class, Object[].class, String[].class}, new Object[] {a0, a1, a2, a3}); }
    public ClassLoader getClassLoaderFor(ObjectName a0) { return (ClassLoader) call("getClassLoaderFor", new Class[] {ObjectName.class}, new Object[] {a0}); }
    public ClassLoader getClassLoader(ObjectName a0) { return (ClassLoader) call("getClassLoader", new Class[] {ObjectName.class}, new Object[] {a0}); }
    public ClassLoaderRepository getClassLoaderRepository() { return (ClassLoaderRepository) call("getClassLoaderRepository", new Class[] {}, new Object[] {}); }
}
