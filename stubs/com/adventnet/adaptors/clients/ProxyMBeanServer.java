// Stand-in for the framework class com.adventnet.adaptors.clients.ProxyMBeanServer.
package com.adventnet.adaptors.clients;

public class ProxyMBeanServer {
}
