package com.adventnet.appmanager.server.framework.traps;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.SNMPUtil;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Helpers of the trap receiver: the MIB name of a varbind's OID, and the severity of a trap whose
 * listener takes it from the varbinds: the pattern threshold mapped to the trap (its TRAPID and
 * attribute 3200) checked against the trap's varbind message, critical first, then warning, then
 * clear.
 */
public class TrapReceiverUtil {
    static final int TRAP_ATTRIBUTE = 3200;

    /** The OID's name from the loaded MIBs, or its dotted form when none is loaded. */
    public static String getVarBindName(SnmpOID oid) {
        MibOperations mibOps = SNMPUtil.getMibOperation();
        return mibOps == null ? String.valueOf(oid) : mibOps.toString(oid);
    }

    /**
     * "severity" (1 critical, 4 warning, 5 clear) and "rcaMessage" (the event text, with the
     * matched level's message after it). With no threshold mapped, or none matching, the trap is
     * clear and the text stays as it is.
     */
    public static Map applyVarBindthreshold(Vector varbinds, long trapid, String message, String text) {
        Map result = new HashMap();
        result.put("severity", Integer.valueOf(5));
        result.put("rcaMessage", text);
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("select AM_THRESHOLDCONFIG.CRITICALTHRESHOLDCONDITION,AM_PATTERNMATCHERCONFIG.CRITICALTHRESHOLDVALUE,"
                    + "AM_THRESHOLDCONFIG.CRITICALTHRESHOLDMESSAGE,AM_THRESHOLDCONFIG.WARNINGTHRESHOLDCONDITION,AM_PATTERNMATCHERCONFIG.WARNINGTHRESHOLDVALUE,"
                    + "AM_THRESHOLDCONFIG.WARNINGTHRESHOLDMESSAGE,AM_THRESHOLDCONFIG.INFOTHRESHOLDCONDITION,AM_PATTERNMATCHERCONFIG.INFOTHRESHOLDVALUE,"
                    + "AM_THRESHOLDCONFIG.INFOTHRESHOLDMESSAGE from AM_THRESHOLDCONFIG,AM_PATTERNMATCHERCONFIG,AM_ATTRIBUTETHRESHOLDMAPPER"
                    + " where AM_THRESHOLDCONFIG.ID=AM_PATTERNMATCHERCONFIG.ID and AM_PATTERNMATCHERCONFIG.ID=AM_ATTRIBUTETHRESHOLDMAPPER.THRESHOLDCONFIGURATIONID"
                    + " and AM_ATTRIBUTETHRESHOLDMAPPER.ID=? and AM_ATTRIBUTETHRESHOLDMAPPER.ATTRIBUTE=?");
            ps.setLong(1, trapid);
            ps.setInt(2, TRAP_ATTRIBUTE);
            rs = ps.executeQuery();
            if (rs.next()) {
                AMThresholdApplier applier = new AMThresholdApplier();
                int[] severities = {1, 4, 5};
                for (int i = 0; i < severities.length; i++) {
                    String condition = rs.getString(3 * i + 1);
                    String value = rs.getString(3 * i + 2);
                    if (condition != null && value != null && Boolean.TRUE.equals(applier.checkForMatch(message, condition, value).get("isMatched"))) {
                        String levelMessage = rs.getString(3 * i + 3);
                        result.put("severity", Integer.valueOf(severities[i]));
                        result.put("rcaMessage", levelMessage == null || levelMessage.length() == 0 ? text : text + "<br>" + levelMessage);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AMLog.debug("TrapReceiverUtil : varbind thresholds of trap " + trapid + " not applied : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return result;
    }
}
