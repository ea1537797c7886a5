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

    /**
     * The in-memory flag changes only after the write succeeds. If insertIntoGlobalConfig fails, the flag
     * keeps its old value and only a stack trace is printed.
     */
    public void setSdpOd(boolean sdpOd) {
        String s = sdpOd ? "true" : "false";
        try{
            DBUtil.insertIntoGlobalConfig("isSdpOd",s);
            isSdpOd = sdpOd;
        }catch(Exception e){
            e.printStackTrace();
        }

    }
}
