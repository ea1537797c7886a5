/*
 * Probes a host and port to decide whether a MySQL server answers there, by reading the greeting
 * packet the server sends as soon as a client connects. checkResourceType or main copies the
 * target, port and timeout into fields, and performMysqlDiscovery reads them back to open the
 * socket, so those setters must run before the probe. The probe reads the 4-byte packet header,
 * then the payload, and checks the protocol version byte. Any I/O or parsing failure counts as
 * "not MySQL".
 */
package com.adventnet.appmanager.server.mysql.discovery;

import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.net.Socket;

public class MysqlDiscovery implements ResourceTypeIfc {
    private int portNo = 3306;
    private String targetAddress;
    private int timeout;
    transient Socket socket;

    public int getPortNo() {
        return portNo;
    }

    public void setPortNo(int port) {
        portNo = port;
    }

    public void setTargetAddress(String tarAddr) {
        targetAddress = tarAddr;
    }

    public String getTargetAddress() {
        return targetAddress;
    }

    public int getTimeout() {
        return timeout;
    } // getter for timeout

    public void setTimeout(int time) {
        timeout = time;
    } // setter methods for timeout

    @Override
    public boolean checkResourceType(DiscoveryInfo discInfo, int timeout) {
        setTargetAddress(discInfo.getTargetAddress());
        setPortNo(discInfo.getPortNo());
        setTimeout(timeout);
        boolean response = performMysqlDiscovery();
        return response;
    }

    /**
     * Method used to identify whether Mysql Server is running in  particular target.
     */
    private boolean performMysqlDiscovery() {
        boolean returnVal = false;
        DataInputStream dis = null;
        try {
            // The constructor connects without a connect timeout; setSoTimeout below limits only
            // the reads that follow.
            socket = new Socket(getTargetAddress(), getPortNo());
            // The timeout is in seconds, so 3 becomes 3000 ms; zero falls back to 5 seconds.
            if (getTimeout() != 0) {
                socket.setSoTimeout(getTimeout() * 1000);
            } else {
                socket.setSoTimeout(5000);
            }
            dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));

            byte ONEBYTE = dis.readByte();
            byte TWOBYTE = dis.readByte();
            byte THREEBYTE = dis.readByte();

            // The first three bytes give the payload length, least significant first; bytes
            // 0x4A,0x00,0x00 give 74 + 0 + 0 = 74.
            int packetLength = unsignedByte(ONEBYTE) + 256 * unsignedByte(TWOBYTE) + 65536 * unsignedByte(THREEBYTE);

            // ignoring packetnumber[4th Byte]
            byte dummy;
            dummy = dis.readByte();

            // One extra slot holds a zero terminator, so the version scan below stops inside the
            // buffer even if the payload has no zero byte.
            byte[] buffer = new byte[packetLength + 1];
            dis.readFully(buffer, 0, packetLength);
            buffer[packetLength] = (byte) 0;

            byte protocolVersion = buffer[0];
            int len = 0;
            int pos = 1;
            String serverVersion = null;
            int buf_length = buffer.length;
            // Counts the bytes of the zero-terminated server version string, which starts right
            // after the protocol byte. With a zero-length payload, index 1 is out of range and the
            // exception is caught as a failed probe.
            for (int i = 1; buffer[i] != 0 && i < buf_length; i++) {
                len++;
            }
            serverVersion = new String(buffer, pos, len);
            pos += len + 1;

            if (serverVersion == null
                    || (protocolVersion != 10 && protocolVersion != 9 && protocolVersion != (byte) 0xFF)) {
                returnVal = false;
            } else {
                returnVal = true;
            }

        } catch (Exception ex) {
            returnVal = false;
        } finally {
            if (dis != null) {
                try {
                    // Closing the socket's input stream also closes the socket.
                    dis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return returnVal;
    }

    static final int unsignedByte(byte value) {
        // Maps Java's signed bytes to 0..255; for example -1 becomes 256 + -1 = 255.
        return value < 0 ? 256 + (int) value : (int) value;
    }


    /**
     * Takes the host from args[0] and the port from args[1]; the timeout stays 0, so the 5-second
     * default applies.
     */
    public static void main(String[] args) {
        MysqlDiscovery discObj = new MysqlDiscovery();
        discObj.setTargetAddress(args[0]);
        try {
            discObj.setPortNo(Integer.parseInt(args[1]));
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        boolean flag = discObj.performMysqlDiscovery();
        if (flag) {
            System.out.println(discObj.getTargetAddress() + " is found to support Resource type Mysql");
        } else {
            System.out.println(discObj.getTargetAddress() + "  does not support Resource type Mysql");
        }
    }
}
