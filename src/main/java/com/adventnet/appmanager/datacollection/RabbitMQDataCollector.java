/*
 * Connects RabbitMQ monitoring to the custom data-collection and discovery interfaces. Data
 * collection delegates to a RabbitMQ agent collector and turns its result map into the framework's
 * result string. Discovery reuses the generic port discoverer. The authentication check sorts
 * connection outcomes into a pass/fail flag and a localized error written into the caller's
 * properties.
 */
package com.adventnet.appmanager.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.port.datacollection.PortDataCollector;
import com.calvodex.eum.rabbitmq.datacollection.RabbitMQAgentDC;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Properties;

public class RabbitMQDataCollector implements CustomDCInf, DiscoveryInterface { 

	String rmqData;
	/**
	 * Replaced by a new collector on each callMain and CheckAuthentication call, so it only holds
	 * the one from the most recent call.
	 */
	RabbitMQAgentDC rabmqDC = null;

// For Data Collection---------------

	@Override
	public String callMain(Properties props) {

		rabmqDC = new RabbitMQAgentDC();
		HashMap hm = rabmqDC.startDatacollection(props);
		// The collector's map is turned into the text format the framework reads by the shared
		// agent utility.
		String tableData =  AgentUtil.getInstance().getResultString(hm);
		return tableData;
	}

// For Discovery-----------
	@Override
	public Properties discover(Properties config) {
		HashMap discoveryResult = new PortDataCollector().discover(config);
		Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
		return toreturn;
	}

	@Override
	public Properties CheckAuthentication(Properties props) {
		try {
			rabmqDC = new RabbitMQAgentDC();
			Integer statuscode = rabmqDC.getConnection(props);
			// Only a 401 status counts as an authentication failure; every other status code is
			// reported as passed.
			if (statuscode == 401){
				AMLog.debug("RabbitMQ : Authentication Failure.");
				props.put("authentication", "failed");
				props.put("error", FormatUtil.getString("am.webclient.rabbitmq.authfailure"));	
			}
			else{
				props.put("authentication", "passed");
			}
		} catch (ConnectException e) {
			AMLog.debug("RabbitMQ : Port Error.");
			props.put("authentication", "failed");
			props.put("error", FormatUtil.getString("am.webclient.rabbitmq.porterror"));
		} catch (UnknownHostException e) {
			AMLog.debug("RabbitMQ : Unknown Host.");
			props.put("authentication", "failed");
			props.put("error", FormatUtil.getString("am.webclient.rabbitmq.unknownhost"));
		} catch (Exception e) {
			AMLog.debug("RabbitMQ : Unknown Error "+e.getMessage());
			props.put("authentication", "failed");
			props.put("error", FormatUtil.getString("am.webclient.rabbitmq.hostporterror"));
		}
		return props;
	}
}
