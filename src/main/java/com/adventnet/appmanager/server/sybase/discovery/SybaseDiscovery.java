/* Tells whether a Sybase ASE server listens at the discovery target: a login with the jTDS driver and no valid
 * account is refused by a Sybase server with a login error, while anything else fails to connect or to speak TDS. */
package com.adventnet.appmanager.server.sybase.discovery;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

public class SybaseDiscovery implements ResourceTypeIfc {

    /** timeout in seconds, 5 when 0. */
    public boolean checkResourceType(DiscoveryInfo discInfo, int timeout) {
        Properties props = new Properties();
        props.setProperty("user", "apm_discovery_probe");
        props.setProperty("password", "");
        props.setProperty("loginTimeout", String.valueOf(timeout == 0 ? 5 : timeout));
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            DriverManager.getConnection("jdbc:jtds:sybase://" + discInfo.getTargetAddress() + ":" + discInfo.getPortNo(), props).close();
            return true;
        } catch (SQLException e) {
            // Sybase refuses the login (SQL state 28000 or its login error 4002); other failures mean no server.
            return "28000".equals(e.getSQLState()) || e.getErrorCode() == 4002;
        } catch (Exception e) {
            return false;
        }
    }
}
