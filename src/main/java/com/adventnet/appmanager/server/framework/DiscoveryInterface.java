package com.adventnet.appmanager.server.framework;

import java.util.Properties;

/**
 * A collector that also finds the child resources of a monitor: discover returns what it found.
 */
public interface DiscoveryInterface {
    public Properties discover(Properties config);
}
