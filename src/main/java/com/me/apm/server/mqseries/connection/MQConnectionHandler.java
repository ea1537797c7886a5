/*
 * Gives one caller a lazily borrowed queue manager connection and an optional PCF agent built on
 * it. The Properties become a pool key bound to MQConnectionFactory, which creates connections on
 * a pool miss. The connection is either returned to the pool for reuse or closed outright, and in
 * both cases the PCF agent is disconnected before the connection is released.
 */
package com.me.apm.server.mqseries.connection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.pcf.PCFMessageAgent;
import com.me.apm.server.pool.AMObjectKey;
import com.me.apm.server.pool.AMObjectPoolFactoryImpl;

import java.util.Properties;

public class MQConnectionHandler {
	
	private PCFMessageAgent pcfMessageAgent = null;
	private AMObjectKey poolableKey = null;
	private MQQueueManager qmanagerConnection = null;
	
	public MQConnectionHandler(Properties props) throws Exception {
		try {
			MQConnectionFactory factory = new MQConnectionFactory();
			// Exceptions are swallowed here, and poolableKey then stays null for later calls.
			poolableKey = new AMObjectKey(props, factory);
		} catch (Exception e) {
		}
	}
	
	public MQQueueManager getQmanagerConnection() throws MQException, Exception {
		if (qmanagerConnection == null) {
			// Borrowed once and reused by later calls until it is returned or closed.
			qmanagerConnection = (MQQueueManager) AMObjectPoolFactoryImpl.getFactory().createObjectPool().borrowObject(poolableKey);
		}
		return qmanagerConnection;
	}
	
	public void returnConnection(){
		try {
			if(pcfMessageAgent!=null){
				pcfMessageAgent.disconnect();
				pcfMessageAgent=null;
			}
			if(qmanagerConnection!=null){
				AMObjectPoolFactoryImpl.getFactory().createObjectPool().returnObject(poolableKey, qmanagerConnection);
				// Cleared only after the pool accepts the object, so the next get borrows a fresh
				// one.
				qmanagerConnection=null;
			}
		} catch (Exception e) {
			AMLog.debug("MQConnectionHandler :: returnMQConnection :: Error Occured while returning connection to the pool : Message = "+ e.getMessage());
		}
	}
	
	public void closeConnection(){
		try {
			if(pcfMessageAgent!=null){
				pcfMessageAgent.disconnect();
				pcfMessageAgent=null;
			}
			if(qmanagerConnection!=null){
				// The pool closes the connection instead of keeping it, for example after an MQ
				// error.
				AMObjectPoolFactoryImpl.getFactory().createObjectPool().closeObject(poolableKey,qmanagerConnection);
			}
			qmanagerConnection=null;
		} catch (Exception e) {
			AMLog.debug("MQConnectionHandler :: closeConnection :: Error Occured while closing connection : Message = "+ e.getMessage());
		}
	}
	
	public PCFMessageAgent getPCFConnection() throws MQException, Exception {
		if (pcfMessageAgent == null) {
			PCFMessageAgent agent = new PCFMessageAgent();
			int ccsid = 0;
			// Uses the same CCSID precedence as MQConnectionFactory, applied to the agent's
			// character set.
			if(poolableKey.getProps().getProperty("CCSID") != null && !"".equals(poolableKey.getProps().getProperty("CCSID"))){
				ccsid = Integer.parseInt(poolableKey.getProps().getProperty("CCSID"));
			}else if(Constants.mqccsid != null &&  !(Constants.mqccsid.equals("-1"))){
				ccsid = Integer.parseInt(Constants.mqccsid);
			}
			if(ccsid != 0){
				agent.setCharacterSet(ccsid);
			}
			// Connects on the pooled queue manager, borrowing one first if none is held.
			agent.connect(getQmanagerConnection());
			pcfMessageAgent = agent;
		}
		return pcfMessageAgent;
	}
}
