/* Sends the discovery's asynchronous SNMP requests for a host's system group (sysDescr, sysObjectID, sysName),
 * trying the SNMP credentials one by one (AdvanceSRS); the answers reach the discovery through AdvanceNetSearcher.
 * A host that no credential can be sent to is handed on as a non-SNMP device. */
package com.adventnet.appmanager.server.discovery;

import java.util.ArrayList;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpSession;

public class SnmpAsyncPing {
    private static final String[] SYSTEM_OIDS = {".1.3.6.1.2.1.1.1.0", ".1.3.6.1.2.1.1.2.0", ".1.3.6.1.2.1.1.5.0"};
    private Discovery disc;
    private SnmpSession session = null;
    private AdvanceNetSearcher searcher = null;
    private int requestId = 1;

    public SnmpAsyncPing(Discovery disc) {
        this.disc = disc;
    }

    private synchronized void open() throws Exception {
        if (session == null) {
            SnmpAPI api = new SnmpAPI();
            SnmpSession s = new SnmpSession(api);
            searcher = new AdvanceNetSearcher(disc);
            s.addSnmpClient(searcher);
            s.open();
            session = s;
        }
    }

    /** Asks the host with the first usable credential of the list; retries per request. */
    public void getSystemDetails(String ipAddress, ArrayList credentials, int retries) {
        try {
            open();
            AdvanceSRS request = new AdvanceSRS(session);
            request.setRemoteHost(ipAddress);
            SnmpOID[] oids = new SnmpOID[SYSTEM_OIDS.length];
            for (int i = 0; i < oids.length; i++) {
                oids[i] = new SnmpOID(SYSTEM_OIDS[i]);
            }
            request.setSnmpOIDList(oids);
            request.setRetries(retries);
            request.setCredentialDetails(credentials);
            request.setANS(searcher);
            String id;
            synchronized (this) {
                id = String.valueOf(requestId++);
            }
            request.populateRequestID(Integer.parseInt(id));
            searcher.multiRequest.put(id, request);
            if (request.doSNMPDiscovery()) {
                return;
            }
            searcher.multiRequest.remove(id);
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("SnmpAsyncPing : SNMP request to " + ipAddress + " not sent : " + e.getMessage());
        }
        disc.addNonSnmpTempList(ipAddress);
    }
}
