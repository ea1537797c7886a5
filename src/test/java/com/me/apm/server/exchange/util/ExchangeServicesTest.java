package com.me.apm.server.exchange.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.server.framework.MonitorsAdder;

import java.io.File;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The service list an Exchange poll writes back for a role comes from the type's argument, looked up by type name. */
class ExchangeServicesTest {

    @Test
    void roleServiceListComesFromTheTypesArgument() throws Exception {
        try (Connection c = TestDatabase.connect()) {
            MonitorsAdder.loadCustomMonitorFiles(new Vector<File>(Arrays.asList(new File("home/working/conf/CustomMonitors/Exchange-server.xml"))));
            assertEquals(ExchangeMonitorUtil.getServiceNamesList("MBXServices2016") + ",", ExchangeMonitorUtil.getServicesList("MBXServices2016"));
        }
    }
}
