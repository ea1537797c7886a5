/*
 * Holds one shared, eagerly created instance with an in-memory flag. Setting the flag also stores
 * "true" or "false" under isSdpOd in global config; a storage failure is printed, but the
 * in-memory value is still changed.
 */
package com.adventnet.appmanager.util;

public class SDPODIntegUtil {

    private boolean isSdpOd = false;
    private static SDPODIntegUtil sdpOdIntegUtil = new SDPODIntegUtil();

    private SDPODIntegUtil(){}

    public static SDPODIntegUtil getInstance(){
        return sdpOdIntegUtil;
    }

    public boolean isSdpOd() {
        return isSdpOd;
    }

    public void setSdpOd(boolean sdpOd) {
        isSdpOd = sdpOd;
        String s = isSdpOd ? "true" : "false";
        try{
            DBUtil.insertIntoGlobalConfig("isSdpOd",s);
        }catch(Exception e){
            e.printStackTrace();
        }

    }
}
