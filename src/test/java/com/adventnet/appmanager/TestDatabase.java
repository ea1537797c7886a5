package com.adventnet.appmanager;

import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

import jdbc.CreateSchema;

/** Points the program at the test database as StartServer and Nmsstarter do: home's schema, user.dir, NmsUtil.AIM_ROOT and NmsUtil.relapi. */
public final class TestDatabase {
    private static final File HOME = new File("home" + File.separator + "working").getAbsoluteFile();

    private TestDatabase() {
    }

    public static synchronized Connection connect() throws Exception {
        DBParamsParser params = DBParamsParser.getInstance(new File(HOME, "conf" + File.separator + "database_params.conf"));
        // another test may have left the store on other settings (NmsstarterTest: no password)
        if (NmsUtil.relapi == null || !params.getURL().equals(NmsUtil.relapi.url) || !params.getPassword().equals(NmsUtil.relapi.password)) {
            CreateSchema.main(new String[] {"NMS_HOME", HOME.getPath()});
            System.setProperty("user.dir", HOME.getPath());
            NmsUtil.AIM_ROOT = HOME.getPath() + File.separator;
            NmsUtil.relapi = new RelationalAPI(params.getDriverName(), params.getURL(), params.getUserName(), params.getPassword());
        }
        return DriverManager.getConnection(params.getURL(), params.getUserName(), params.getPassword());
    }
}
