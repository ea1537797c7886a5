package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * *********************************************************************************************************
 * The CIDRCalculator class understands the the slash
 * notation of IP addresses and calculates the ending IP address and all other
 * IP addresses related to the starting network ID and netmask ID using
 * bitwise
 * operations. Here the given input of slash notation is Example "192.168.1.1/24" <br><br>
 * Usage :  create a object of CIDRCalculator class by giving the input "IP Address" and "Netmask ID".<br>
 * and get the calculated "starting IP address, ending IP address , netmask ID and Devices List(IP addresses)".<br><br>
 * |-------- cidrCalculator = new CIDRCalculator(ipAddress,netmaskId);<br>
 * |-------- cidrCalculator = new CIDRCalculator(fromIP, toIP, netMask);<br><br>
 * To get the devices list execute the below statement<br>
 * |-------- cidrCalculator.getDevicesList();
 */
public class CIDRCalculator {

    /**
     * startIP and endIP are set only by initialize; the three-argument constructor leaves them
     * empty.
     */
    String startIP = "";
    String endIP = "";
    String netmaskIP = "";
    /**
     * Both constructors replace this with the plain list returned by getDevicesList, so the
     * synchronized wrapper remains only after the no-argument constructor.
     */
    List devicesList = Collections.synchronizedList(new ArrayList());
    int noOfDevices = 0;
    /**
     * Reset by every getDevicesList call, so getTotalNoOfDevices reports the count of the
     * latest list.
     */
    int totCount = 0;

    public CIDRCalculator() {
    }

    /**
     * Takes an IP address base and destinationSubnet mask IDwhich specifies
     * how much of the passed in IP address is dedicated to the network ID.
     * That is, the ID determines which portion of the IP address specifies
     * the network and which portion specifies the host on the network.
     */
    public CIDRCalculator(String fromIP, int maskID) {
        netmaskIP = getNetmask(maskID);
        initialize(fromIP, netmaskIP);
    }

    /**
     * Lists every address from fromIP to toIP inclusive. It leaves out the network and broadcast
     * address of each netmask-sized subnet the range touches.
     */
    public CIDRCalculator(String fromIP, String toIP, String netMask) {
        List invalidIps = getInvalidIPsList(fromIP, toIP, netMask);
        int total = checkIP(fromIP, toIP);
        devicesList = getDevicesList(fromIP, total, invalidIps);
    }

    /**
     * Do the computation and set the computed starting and ending address to
     * private data members.
     */
    public void initialize(String fromIP, String netIP) {
        startIP = getStartingIP(fromIP, netIP);
        endIP = getFinalIP(startIP, netIP);
        int total = checkIP(startIP, endIP);
        List invalidIpsList = new ArrayList();
        invalidIpsList.add(startIP);
        invalidIpsList.add(endIP);

        devicesList = getDevicesList(startIP, total, invalidIpsList);
    }

    /**
     * @return The calculated starting OCTECT of an IP address in dotted-quad
     * notation.
     */
    public String getStartingIP() {
        return startIP;
    }

    /**
     * @return The calculated ending OCTECT of an IP address in dotted-quad
     * notation.
     */
    public String getFinalIP() {
        return endIP;
    }

    /**
     * @return int Total number of devices
     */
    public int getTotalNoOfDevices() {
        return noOfDevices;
    }

    /**
     * get the devices list (IP addresses)
     */
    public List getDevicesList() {
        return this.devicesList;
    }

    /**
     * Calculates the octets in the dotted-quad notation from the subnet mask
     * ID.
     * Example
     * Input Id=24 output=255.255.255.0
     */
    private String getNetmask(int maskID) {
        int rem = 0;
        int power = 0;
        int ob = 0;
        int net[] = new int[4];
        for (int i = 0; i < 4; i++) {
            rem = maskID % 8;
            if (maskID >= 8) {
                net[i] = 255;
                maskID = maskID - 8;
            } else {
                if (maskID == 0) {
                    net[i] = 0;
                } else {
                    // The partial octet keeps its top rem bits. With rem 4 it is 256 - 2^4 = 240,
                    // so /20 becomes 255.255.240.0.
                    power = 1;
                    int j = 8 - rem;
                    for (int k = 0; k < j; k++) {
                        power *= 2;
                    }
                    ob = 256 - power;
                    net[i] = ob;
                }
                // Octets after the partial one keep their initial value of 0.
                break;
            }
        }
        String netID = net[0] + "." + net[1] + "." + net[2] + "." + net[3];
        AMLog.logDiscoveryInfo("*CIDRCalculator* - The netmask is :" + netID);
        return netID;
    }

    /**
     * Calculates the starting IP address (network Id) in dotted-quad form
     * using the user's IP address base and the netmask ID.
     * Example:
     * IP = 125.82.6.12;
     * netmask = 255.255.255.0;
     * output  = 125.82.6.0
     */
    private String getStartingIP(String sIP, String netID) {
        String strIP;
        String[] ipParts = new String[4];
        String[] maskParts = new String[4];
        // Inputs must be dotted quads. Fewer than four parts or a non-numeric part throws.
        ipParts = sIP.split("\\.");
        maskParts = netID.split("\\.");
        int[] ipValues = new int[4];
        int[] maskValues = new int[4];
        int[] start = new int[4];
        for (int i = 0; i < 4; i++) {
            ipValues[i] = Integer.parseInt(ipParts[i]);
            maskValues[i] = Integer.parseInt(maskParts[i]);
            start[i] = ipValues[i] & maskValues[i];
        }
        strIP = start[0] + "." + start[1] + "." + start[2] + "." + start[3];
        return strIP;
    }

    /**
     * Calculates the final IP address in dotted-quad form given the starting
     * IP address and the netmask.
     * Example:
     * starting IP = 125.82.6.0;
     * netmask = 255.255.255.0;
     * output  = 125.82.6.255
     */
    private String getFinalIP(String strID, String netID) {
        String endID, invNet;
        String[] startParts = new String[4];
        String[] invParts = new String[4];
        int[] startValues = new int[4];
        int[] invValues = new int[4];
        int[] endIP = new int[4];
        invNet = findInvnetID(netID);
        startParts = strID.split("\\.");
        invParts = invNet.split("\\.");
        for (int j = 0; j < 4; j++) {
            startValues[j] = Integer.parseInt(startParts[j]);
            invValues[j] = Integer.parseInt(invParts[j]);
            endIP[j] = startValues[j] ^ invValues[j];
        }
        endID = endIP[0] + "." + endIP[1] + "." + endIP[2] + "." + endIP[3];
        return endID;
    }

    /**
     * Inverts the netmask to get the another bitwise mask.
     * Example Input=255.255.255.0 Output=0.0.0.255
     */
    private String findInvnetID(String netID) {
        String invNetID;
        String[] netParts = new String[4];
        int[] netValues = new int[4];
        netParts = netID.split("\\.");
        int[] invID = new int[4];
        for (int i = 0; i < 4; i++) {
            netValues[i] = Integer.parseInt(netParts[i]);
            // Within one octet, 255 - x equals the bitwise complement of x.
            invID[i] = (255 - netValues[i]);
        }
        invNetID = invID[0] + "." + invID[1] + "." + invID[2] + "." + invID[3];
        return invNetID;
    }

    /**
     * Computes the total number of devices in the given starting IP address
     * base and netmask value
     */
    private int getTotalNumberOfDevices(String strIP, String endIP) {
        int d = 16777216;
        int sum = 0;

        String[] startParts = new String[4];
        String[] endParts = new String[4];
        int[] total = new int[4];
        int[] startValues = new int[4];
        int[] endValues = new int[4];

        startParts = strIP.split("\\.");
        endParts = endIP.split("\\.");

        for (int i = 0; i < 4; i++) {
            startValues[i] = Integer.parseInt(startParts[i]);
            endValues[i] = Integer.parseInt(endParts[i]);
            total[i] = startValues[i] ^ endValues[i];
            sum += total[i] * d;
            d = d / 256;
        }
        return sum;
    }

    /**
     * Calculates the all devices list for the given total number of count and
     * starting IP address
     */
    public List getDevicesList(String sIP, int tot, List invalidIpsList) {
        List devicesList = new ArrayList();
        totCount = 0;
        String deviceIp = sIP;
        // A tot of zero or below lists nothing.
        for (int i = 0; i < tot; i++) {
            if (!invalidIpsList.contains(deviceIp)) {
                devicesList.add(deviceIp);
                totCount++;
            }
            deviceIp = getNextIp(deviceIp);
        }
        this.noOfDevices = totCount;
        AMLog.logDiscoveryInfo("*CIDRCALCULATOR* noOfDevices==>" + noOfDevices);
        return devicesList;
    }

    /**
     * Calculates the total "count" between given IP addresses, both ends included.
     * ex: IP1 = 12.0.0.0
     * IP2 = 12.0.0.8
     * O/p count = 9
     */
    public int checkIP(String fromIP, String toIP) {
        String[] fromParts = fromIP.split("\\.");
        String[] toParts = toIP.split("\\.");
        int[] fromIPadd = new int[4];
        int[] toIPadd = new int[4];
        int count;
        int total = 1;
        int d = 16777216;
        for (int j = 0; j < 4; j++) {
            fromIPadd[j] = Integer.parseInt(fromParts[j]);
            toIPadd[j] = Integer.parseInt(toParts[j]);
        }
        for (int i = 0; i < 4; i++) {
            if (fromIPadd[i] != toIPadd[i]) {
                count = toIPadd[i] - fromIPadd[i];
                total += count * d;
            }
            d /= 256;
        }
        return total;
    }

    /**
     * Gets the next IP address for the given current IP address.
     * ex: currentIP = 12.192.10.12;
     * IP = 12.192.10.13;
     * If it increases 255(octect value limit) go to next octect
     * 12.192.10.255 ---> 12.192.11.0
     */
    public String getNextIp(String ip) {
        String[] ipParts = new String[4];

        ipParts = ip.split("\\.");
        int[] intIP = new int[4];
        intIP[3] = Integer.parseInt(ipParts[3]);
        intIP[2] = Integer.parseInt(ipParts[2]);
        intIP[1] = Integer.parseInt(ipParts[1]);
        intIP[0] = Integer.parseInt(ipParts[0]);
        String nextIp;
        intIP[3]++;
        if (intIP[3] > 255) {
            intIP[2]++;
            intIP[3] -= 256;
            if (intIP[2] > 255) {
                intIP[1]++;
                intIP[2] -= 256;
                if (intIP[1] > 255) {
                    intIP[0]++;
                    intIP[1] -= 256;
                    if (intIP[0] > 255) {
                        return "";
                    }
                }
            }
        }
        nextIp = intIP[0] + "." + intIP[1] + "." + intIP[2] + "." + intIP[3];
        return nextIp;
    }

    public List getInvalidIPsList(String fromIp, String toIp, String netmask) {
        List invalidIpsList = new ArrayList();
        String startIp_fromIp = getStartingIP(fromIp, netmask);
        String endIp_fromIp = getFinalIP(startIp_fromIp, netmask);
        String startIp_toIp = getStartingIP(toIp, netmask);
        String addThisIp = "";
        invalidIpsList.add(startIp_fromIp);
        invalidIpsList.add(endIp_fromIp);
        if (!startIp_fromIp.equals(startIp_toIp)) {
            String endIp_toIp = getFinalIP(startIp_toIp, netmask);
            String last = endIp_fromIp;
            String first = "";
            // Walks upward one subnet at a time and stops once toIp's broadcast address is added,
            // so toIp must not lie in an earlier subnet than fromIp.
            while (!invalidIpsList.contains(endIp_toIp)) {
                first = getNextIp(last);
                invalidIpsList.add(first);
                last = getFinalIP(first, netmask);
                invalidIpsList.add(last);
            }
        }
        AMLog.logDiscoveryInfo("*CIDRCalculator* InValid list===>" + invalidIpsList);
        return invalidIpsList;
    }
}
