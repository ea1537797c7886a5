/*
 * Reads every credential joined with its stored values and queues each one as an "add" sync task
 * for the given server through CredentialManagerUtil. Returns true only if the whole loop finishes
 * without an exception; a failure partway leaves the earlier rows already queued.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.SynchScheduledTask;

import java.sql.ResultSet;
import java.util.HashMap;

import org.json.JSONArray;

public class AddCrededentialsToMAS implements SynchScheduledTask {
	public boolean addScheduledTask(String serverid, int tasktype){
		ResultSet rs=null;
		boolean isCredentialAdded = false;
		try{
			String query = "select cm.CREDENTIALID, cm.NAME, cm.TYPE, cd.CREDENTIALVALUES from CREDENTIALMANAGER cm join CREDENTIALDETAILS cd on cm.CREDENTIALID=cd.CREDENTIALID";
			rs = AMConnectionPool.executeQueryStmt(query);
			String apiurl ="";
			while(rs.next()){
				String credentialID = String.valueOf(rs.getInt("CREDENTIALID"));
				String credentialName = rs.getString("NAME");
				
				String type = rs.getString("TYPE");
				
				// CREDENTIALVALUES must hold JSON array text; a parse error stops the loop and
				// makes the method return false.
				JSONArray credentialDetails = new JSONArray(rs.getString("CREDENTIALVALUES"));
				HashMap credentialMapToAdd = new HashMap();
				credentialMapToAdd.put("credentialID",credentialID);
				credentialMapToAdd.put("credentialName",credentialName);
				credentialMapToAdd.put("credentialType",type);
				credentialMapToAdd.put("credentialDetails",credentialDetails);
				credentialMapToAdd.put("credentialDescr", "Test");
				apiurl = "/AppManager/xml/credential";
				CredentialManagerUtil.addCredentialTasktoSync(credentialMapToAdd,"add",serverid); 
			}
			isCredentialAdded = true;
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			// The result set is closed through its statement whether or not the loop failed.
			if(rs!=null){
				AMConnectionPool.closeStatement(rs);
			}
		}		
		return isCredentialAdded;
	}		
}
