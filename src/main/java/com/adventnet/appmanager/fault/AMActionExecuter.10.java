package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.Types;
import org.jsmsengine.server.CMainThread;
import org.jsmsengine.server.SMSServer;
import org.smslib.CService;

public class AMActionExecuter {

    // Records an SMS notification in the outgoing SMS table when the modem is connected.
    public static boolean sendsmsNotify(String recipient,String text)
    {
        // Any exception while reaching the modem service ends in the log line below and a false
        // return.
        try
        {
            CMainThread mainThread = null;
            SMSServer jsms = null;
            jsms = SMSServer.getInstance();
            mainThread = jsms.getMainThread();
            CService srv = mainThread.getService();
            boolean status = false;
            if(srv.getConnected())
            {
                // fails on a null alert text
                text.length();
                PreparedStatement ps = null;
                try{
                    // Only the ID is built into the SQL text. The other nine columns are bound as
                    // parameters.
                    ps = AMConnectionPool.getConnection().prepareStatement("insert into SMS_OUT(ID,recipient,text,dispatch_date,status_report,flash_sms,src_port,dst_port,validity_period,curr_time) values("
                            +DBQueryUtil.getIncrementedID("ID","SMS_OUT")+",?,?,?,?,?,?,?,?,?);");
                    ps.setString(1, recipient);
                    ps.setString(2, text);
                    // setObject with Types.BIGINT binds SQL NULL to dispatch_date while still
                    // telling the driver the column type.
                    ps.setObject(3, null,Types.BIGINT);
                    ps.setInt(4, 0);
                    ps.setInt(5, 0);
                    ps.setInt(6, -1);
                    ps.setInt(7, -1);
                    ps.setInt(8, -1);
                    // curr_time is stored as epoch milliseconds.
                    ps.setLong(9, System.currentTimeMillis());
                    ps.executeUpdate();
                    // Reached only after executeUpdate returns, so a failed insert is printed and
                    // the method still returns false.
                    status=true;
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                finally{
                    ps.close();
                }
            }
            else
            {
                AMLog.logActionInfo("Unable send SMS for the below alert as the Modem is not connected");
                AMLog.logActionInfo("The alert :"+text);
                return false;
            }
            return status;
        }catch(Exception ex){
            AMLog.logActionInfo("Exception in connecting the modem");
            ex.printStackTrace();
        }
        return false;
    }
}
