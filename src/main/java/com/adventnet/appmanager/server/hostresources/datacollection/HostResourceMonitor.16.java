package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {

    // Computes the CPU utilisation of a shared AIX LPAR from the lparstat output:
    // the physical CPU consumed (physc) relative to the entitlement or logical CPU count.
    private long getAIXCPUUtilization(Vector<String> output, String resourceName) {
        String metrics = null;
        long toReturn = -1L;
        float cpuUtilization = -1.0F;

        try {
            // The "type=" search is a fallback for output without the "System configuration:"
            // label.
            int configLineNumber = this.getLineNumber1(output, "System configuration:");
            if (configLineNumber == -1) {
                configLineNumber = this.getLineNumber1(output, "type=");
            }

            if (configLineNumber == -1) {
                return -1L;
            }

            String configLineOutput = output.get(configLineNumber - 1);
            String dataLineOutput = output.get(configLineNumber + 5);
            StringTokenizer tokeniz = new StringTokenizer(configLineOutput, " ");
            String[] splitOutput = dataLineOutput.trim().split(" ");
            Vector<String> outputVector = new Vector<>();

            for (String out : splitOutput) {
                if (out.trim().length() > 0) {
                    outputVector.add(out.trim());
                }
            }

            boolean isSMTOn = false;
            boolean isShared = false;
            boolean isUNCapped = false;
            int cpu = -1;
            int smtValue = 1;
            float ent = -1.0F;
            float physc = -1.0F;
            float maxCPU = -1.0F;
            // physc is the fifth non-empty column of the data row. Commas become dots so
            // decimal-comma locales still parse.
            physc = Float.parseFloat(outputVector.get(4).replaceAll(",", "."));

            // Tokens are matched by substring and the first matching branch wins, so reordering
            // the branches changes which field a token sets.
            while (true) {
                if (!tokeniz.hasMoreTokens()) {
                    // lcpu counts logical CPUs. "smt=On" halves it, and "smt=N" divides it by N.
                    // For example, lcpu=8 with smt=4 gives 2.
                    if (isSMTOn) {
                        cpu /= 2;
                    } else {
                        cpu /= smtValue;
                    }

                    // A dedicated or unrecognised type leaves maxCPU at -1. The ratio then falls
                    // below 0 and is rejected by the range check.
                    if (isShared && isUNCapped) {
                        maxCPU = (float)cpu;
                    } else if (isShared && !isUNCapped) {
                        maxCPU = ent;
                    }

                    // Example: physc=0.25 and ent=0.50 on a capped LPAR gives 50%. On an uncapped
                    // LPAR with cpu=2 it gives 12.5, which rint rounds to 12 (half to even).
                    cpuUtilization = physc * 100.0F / maxCPU;
                    AMLog.debug("LPAR CpuUtilization is ------>" + cpuUtilization + "        resourceName:  " + resourceName);
                    break;
                }

                metrics = tokeniz.nextToken();
                // Dedicated partitions are not handled here, so the caller gets -1.
                if (metrics.contains("type") && (metrics.contains("Dedicated") || metrics.contains("dedicated"))) {
                    return -1L;
                }

                if (!metrics.contains("smt") || !metrics.contains("On")) {
                    String[] token;
                    if (metrics.contains("smt") && !metrics.contains("On")) {
                        // A "smt" token without a numeric value falls back to a divisor of 1.
                        try {
                            token = metrics.split("=");
                            smtValue = Integer.parseInt(token[1]);
                        } catch (Exception ex) {
                            smtValue = 1;
                        }
                    } else if (metrics.contains("type") && metrics.contains("Shared")) {
                        isShared = true;
                    } else if (metrics.contains("mode") && metrics.contains("Uncapped")) {
                        isUNCapped = true;
                    } else if (metrics.contains("lcpu")) {
                        token = metrics.split("=");
                        cpu = Integer.parseInt(token[1]);
                    } else if (metrics.contains("ent")) {
                        token = metrics.split("=");
                        ent = Float.parseFloat(token[1].replaceAll(",", "."));
                    }
                } else {
                    isSMTOn = true;
                }
            }
        } catch (Exception e) {
            AMLog.debug("<--------LPAR CpuUtilization parsing failed------->        resourceName:  " + resourceName);
            ApplnLogManager.APPLNERR.fail("Exception occurred while getting AIX CPU Util using LPAR cmd for resource " + resourceName + " and output " + output, e);
            return -1L;
        }

        toReturn = (long)Math.rint((double)cpuUtilization);
        // Any value outside 0..100 is reported as -1, the same as a parse failure.
        return toReturn >= 0L && toReturn <= 100L ? toReturn : -1L;
    }

    /**
     * Keeps the "total:/used:" lines and the zone table that starts at the ZONEID header. If the
     * table cannot be isolated, the output is returned unchanged.
     */
    private static Vector getSolarisZonesOutput(Vector output) {
        Vector parsedOutputLines = null;
        int zoneOutputLineNo = -1;
        AMLog.debug("HOSTRESOURCES : SOLARIS ZONE: output before pasring: " + output);

        try {
            parsedOutputLines = new Vector();

            for(int i = 0; i < output.size(); ++i) {
                String line = (String)output.get(i);
                line = line.trim();
                if (line.startsWith("total:") && line.indexOf("used:") > 0) {
                    parsedOutputLines.add(line);
                }

                if (line.startsWith("ZONEID") && line.indexOf("MEMORY") > 0 && line.indexOf("CPU") > 0) {
                    parsedOutputLines.add(line);
                    zoneOutputLineNo = i;
                } else if (zoneOutputLineNo != -1) {
                    // The first row after the header whose trimmed text starts with "0" discards
                    // everything collected. It substitutes the lines before the header, dropping
                    // the header and the line just above it.
                    if (line.startsWith("0")) {
                        parsedOutputLines.clear();
                        // When the header is the first line, subList(0, -1) throws. The list is
                        // then empty, so the original output is returned.
                        parsedOutputLines.addAll(output.subList(0, zoneOutputLineNo - 1));
                        break;
                    }

                    parsedOutputLines.add(line);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        AMLog.debug("HOSTRESOURCES : SOLARIS ZONE: output after pasring: " + parsedOutputLines + "          zoneOutputLineNo::::" + zoneOutputLineNo);
        return zoneOutputLineNo != -1 && parsedOutputLines != null && parsedOutputLines.size() != 0 ? parsedOutputLines : output;
    }

    /**
     * Returns an empty Properties when no resource id above 0 is found. After a query failure it
     * returns whatever was filled before the exception.
     */
    public Properties getResourceProperties(String name, String type) {
        Properties resInfo = new Properties();

        try {
            int resId = this.getresourceID(name, type);
            if (resId > 0) {
                resInfo.setProperty("RESOURCEID", resId + "");
                String qry = "select amo.DCSTARTED, ahels.STATUS, ahi.*," + DBQueryUtil.decodeToString("SNMPCOMMUNITY") + " AS SNMPCOMMUNITYSTRING, " + DBQueryUtil.decodeBytes("AUTHPASSWORD") + " AS AUTHPASSWORDSTRING, " + DBQueryUtil.decodeBytes("PRIVPASSWORD") + " AS PRIVPASSWORDSTRING " + " from " + " AM_ManagedObject amo " + "left join AM_HOSTINFO ahi on ahi.RESOURCEID=amo.RESOURCEID " + "left join AM_HOSTEVENTLOGSTATUS ahels on ahels.RESOURCEID=ahi.RESOURCEID" + " where " + "amo.RESOURCEID=" + resId;
                ResultSet rSet = null;

                try {
                    AMConnectionPool.getInstance();
                    rSet = AMConnectionPool.executeQueryStmt(qry);
                    // Only the first row is used. A missing column, or the literal text "null", is
                    // stored as "".
                    if (rSet.next()) {
                        String dcStarted = rSet.getString("DCSTARTED");
                        dcStarted = dcStarted != null && !dcStarted.equalsIgnoreCase("null") ? dcStarted : "";
                        resInfo.setProperty("DCSTARTED", dcStarted);
                        String status = rSet.getString("STATUS");
                        status = status != null && !status.equalsIgnoreCase("null") ? status : "";
                        resInfo.setProperty("STATUS", status);
                        String mode = rSet.getString("MODE");
                        mode = mode != null && !mode.equalsIgnoreCase("null") ? mode : "";
                        resInfo.setProperty("MODE", mode);
                        String telnetPort = rSet.getString("TELNETPORT");
                        telnetPort = telnetPort != null && !telnetPort.equalsIgnoreCase("null") ? telnetPort : "";
                        resInfo.setProperty("TELNETPORT", telnetPort);
                        String snmpPort = rSet.getString("SNMPPORT");
                        snmpPort = snmpPort != null && !snmpPort.equalsIgnoreCase("null") ? snmpPort : "";
                        resInfo.setProperty("SNMPPORT", snmpPort);
                        String snmpComm = rSet.getString("SNMPCOMMUNITYSTRING");
                        snmpComm = snmpComm != null && !snmpComm.equalsIgnoreCase("null") ? snmpComm : "";
                        resInfo.setProperty("SNMPCOMMUNITY", snmpComm);
                        String snmpVers = rSet.getString("SNMPVERSION");
                        snmpVers = snmpVers != null && !snmpVers.equalsIgnoreCase("null") ? snmpVers : "";
                        resInfo.setProperty("SNMPVERSION", snmpVers);
                        String uName = rSet.getString("USERNAME");
                        uName = uName != null && !uName.equalsIgnoreCase("null") ? uName : "";
                        resInfo.setProperty("USERNAME", uName);
                        String contextName = rSet.getString("CONTEXTNAME");
                        contextName = contextName != null && !contextName.equalsIgnoreCase("null") ? contextName : "";
                        resInfo.setProperty("CONTEXTNAME", contextName);
                        String securityLevel = rSet.getString("SECURITYLEVEL");
                        securityLevel = securityLevel != null && !securityLevel.equalsIgnoreCase("null") ? securityLevel : "";
                        resInfo.setProperty("SECURITYLEVEL", securityLevel);
                        String authProtocol = rSet.getString("AUTHPROTOCOL");
                        authProtocol = authProtocol != null && !authProtocol.equalsIgnoreCase("null") ? authProtocol : "";
                        resInfo.setProperty("AUTHPROTOCOL", authProtocol);
                        String authPwd = rSet.getString("AUTHPASSWORDSTRING");
                        if (authPwd == null || authPwd.equalsIgnoreCase("null")) {
                            authPwd = "";
                        } else if (DBQueryUtil.isPgsql()) {
                            authPwd = new String(rSet.getBytes("AUTHPASSWORDSTRING"));
                        } else {
                            authPwd = rSet.getString("AUTHPASSWORDSTRING");
                        }

                        resInfo.setProperty("AUTHPASSWORD", authPwd);
                        String privProtocol = rSet.getString("PRIVPROTOCOL");
                        privProtocol = privProtocol != null && !privProtocol.equalsIgnoreCase("null") ? privProtocol : "";
                        resInfo.setProperty("PRIVPROTOCOL", privProtocol);
                        String privPwd = rSet.getString("PRIVPASSWORDSTRING");
                        if (privPwd == null || privPwd.equalsIgnoreCase("null")) {
                            privPwd = "";
                        } else if (DBQueryUtil.isPgsql()) {
                            privPwd = new String(rSet.getBytes("PRIVPASSWORDSTRING"));
                        } else {
                            privPwd = rSet.getString("PRIVPASSWORDSTRING");
                        }

                        resInfo.setProperty("PRIVPASSWORD", privPwd);
                        String timeout = rSet.getString("TIMEOUT");
                        // TIMEOUT defaults to "300" when it is absent.
                        timeout = timeout != null && !timeout.equalsIgnoreCase("null") ? timeout : "300";
                        resInfo.setProperty("TIMEOUT", timeout);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Closing is attempted even if the query failed and rSet is still null. Any
                    // error here is only printed.
                    try {
                        AMConnectionPool.closeStatement(rSet);
                    } catch (Exception rsexc) {
                        rsexc.printStackTrace();
                    }

                }
            } else {
                AMLog.debug("There is no resourceid for the given resourcename : " + name + " and type: " + type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resInfo;
    }

    /**
     * When both patterns are given, the command match overwrites the name match, so only the
     * command decides. With both null the result is false.
     */
    public boolean compareTemplatewithProcess(String rprocessName, String rprocesscmd, Pattern pnamepattern, Pattern pcmdpattern) {
        boolean reqExpPatternMatched = false;

        try {
            if (pnamepattern != null) {
                // A null process name or command throws inside matcher(), which is caught and
                // yields false.
                Matcher matcher = pnamepattern.matcher(rprocessName);
                reqExpPatternMatched = matcher.find();
            }

            if (pcmdpattern != null) {
                Matcher pcmdmatcher = pcmdpattern.matcher(rprocesscmd);
                reqExpPatternMatched = pcmdmatcher.find();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reqExpPatternMatched;
    }

    public boolean findPattern(Pattern pattern, String findStr) {
        boolean reqExpPatternMatched = false;

        try {
            // A null pattern or string is caught and reported as no match.
            Matcher matcher = pattern.matcher(findStr);
            reqExpPatternMatched = matcher.find();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reqExpPatternMatched;
    }

    public static void main(String[] args) {
        try {
            // Needs one command-line argument. Without it the index error is caught and printed.
            System.out.println(" Result is ... " + (new HostResourceMonitor()).testPorts(args[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
