package com.me.apm.server.mqseries.util;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.MQTopic;
import com.ibm.mq.pcf.PCFMessage;
import com.me.apm.server.mqseries.constants.MQConstants;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Helpers of the MQ monitor: reads PCF reply parameters, names MQ codes (through the MQ client's
 * constant lookup), maps channel, listener and service states to status and availability, reads
 * broker statistics published on a topic, and writes collected rows as a "|" separated table.
 */
public class MQUtil {

	private static final int MQRC_NO_MSG_AVAILABLE = 2033;

	public static int getIntParameterValue(PCFMessage message, int parameter) {
		try {
			return message.getIntParameterValue(parameter);
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getStringParameterValue(PCFMessage message, int parameter) {
		try {
			String value = message.getStringParameterValue(parameter);
			return value == null ? "" : value;
		} catch (Exception e) {
			return "";
		}
	}

	public static int[] getIntListParameterValue(PCFMessage message, int parameter) {
		try {
			int[] value = message.getIntListParameterValue(parameter);
			return value == null ? new int[0] : value;
		} catch (Exception e) {
			return new int[0];
		}
	}

	/** Adds the value to the running total kept for the row (channels with several instances). */
	public static Object getComputedValue(Object previous, int value) {
		return previous instanceof Integer ? Integer.valueOf((Integer) previous + value) : Integer.valueOf(value);
	}

	/** The MQ name of a constant without its prefix, e.g. 7 with prefix MQCHT_ gives "SVRCONN". */
	private static String lookup(int value, String prefix) {
		String name = com.ibm.mq.constants.MQConstants.lookup(value, prefix + ".*");
		return name == null || !name.startsWith(prefix) ? MQConstants.STATUS_UNKNOWN : name.substring(prefix.length());
	}

	public static String getPlatform(int platform) {
		return lookup(platform, "MQPL_");
	}

	public static String getChannelType(int type) {
		return lookup(type, "MQCHT_");
	}

	public static String getServiceMode(int mode) {
		switch (mode) {
		case MQConstants.MQSVC_CONTROL_Q_MGR: return "Queue Manager";
		case MQConstants.MQSVC_CONTROL_Q_MGR_START: return "Queue Manager Start";
		case MQConstants.MQSVC_CONTROL_MANUAL: return "Manual";
		default: return MQConstants.STATUS_UNKNOWN;
		}
	}

	/** Status word of a service, listener, command server or channel initiator state. */
	public static String getServiceStatus(int status) {
		switch (status) {
		case MQConstants.MQSVC_STATUS_STOPPED: return MQConstants.STATUS_STOPPED;
		case MQConstants.MQSVC_STATUS_STARTING: return MQConstants.STATUS_STARTING;
		case MQConstants.MQSVC_STATUS_RUNNING: return MQConstants.STATUS_RUNNING;
		case MQConstants.MQSVC_STATUS_STOPPING: return MQConstants.STATUS_STOPPING;
		case MQConstants.MQSVC_STATUS_RETRYING: return MQConstants.STATUS_RETRYING;
		default: return MQConstants.STATUS_UNKNOWN;
		}
	}

	/** status, custom_row_availability ("1" or "0") and custom_row_message of a listener. */
	public static HashMap<String, String> getListenerStatus(int status) {
		String word = getServiceStatus(status);
		if (MQConstants.STATUS_UNKNOWN.equals(word)) {
			return availability(word, "0", MQConstants.LISTENER_UNKNOWN_MESSGAE);
		}
		boolean up = status == MQConstants.MQSVC_STATUS_RUNNING || status == MQConstants.MQSVC_STATUS_STARTING;
		return availability(word, up ? "1" : "0", (up ? MQConstants.LISTENER_AVAILABLE_MESSAGE : MQConstants.LISTENER_NOT_AVAILABLE_MESSAGE) + word);
	}

	/**
	 * status, custom_row_availability and custom_row_message of a channel. A stopped, stopping,
	 * retrying or paused channel is not available; an inactive (idle) one is.
	 */
	public static HashMap<String, String> getChannelStatus(int status) {
		String word;
		switch (status) {
		case 0: word = MQConstants.STATUS_INACTIVE; break;
		case 1: word = MQConstants.STATUS_BINDING; break;
		case 2: word = MQConstants.STATUS_STARTING; break;
		case 3: word = MQConstants.STATUS_RUNNING; break;
		case 4: word = MQConstants.STATUS_STOPPING; break;
		case 5: word = MQConstants.STATUS_RETRYING; break;
		case 6: word = MQConstants.STATUS_STOPPED; break;
		case 7: word = MQConstants.STATUS_REQUESTING; break;
		case 8: word = MQConstants.STATUS_PAUSED; break;
		case 13: word = MQConstants.STATUS_INITIALIZING; break;
		default: return availability(MQConstants.STATUS_UNKNOWN, "0", MQConstants.CHANNEL_UNKNOWN_MESSGAE);
		}
		boolean up = status != 4 && status != 5 && status != 6 && status != 8;
		return availability(word, up ? "1" : "0", (up ? MQConstants.CHANNEL_AVAILABLE_MESSAGE : MQConstants.CHANNEL_NOT_AVAILABLE_MESSAGE) + word);
	}

	private static HashMap<String, String> availability(String status, String available, String message) {
		HashMap<String, String> toReturn = new HashMap<String, String>();
		toReturn.put(MQConstants.STATUS_KEY, status);
		toReturn.put("custom_row_availability", available);
		toReturn.put("custom_row_message", message);
		return toReturn;
	}

	/** MQ dates and times come as "yyyy-MM-dd HH.mm.ss"; gives "yyyy-MM-dd HH:mm:ss". */
	public static String formatDateTime(String dateTime) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat("yyyy-MM-dd HH.mm.ss").parse(dateTime.trim()));
		} catch (Exception e) {
			return dateTime == null ? "" : dateTime.trim();
		}
	}

	/** True for the queues that hold the queue manager's event messages (SYSTEM.ADMIN.*.EVENT). */
	public static boolean isEventQueue(String queueName) {
		return queueName.startsWith("SYSTEM.ADMIN.") && queueName.endsWith(".EVENT");
	}

	/** True when the name matches one of the patterns, where "*" stands for any text. */
	public static boolean isPatternMatch(List<String> patterns, String name) {
		for (String pattern : patterns) {
			String[] parts = pattern.trim().split("\\*", -1);
			StringBuilder regex = new StringBuilder();
			for (int i = 0; i < parts.length; i++) {
				regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
			}
			if (name.matches(regex.toString())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The table rows: a header line of the column names, in the order first seen, then one line
	 * per row; a row without a column gets "-".
	 */
	public static String getRows(Map<String, LinkedHashMap<String, Object>> rows) {
		List<String> columns = new ArrayList<String>();
		for (LinkedHashMap<String, Object> row : rows.values()) {
			for (String column : row.keySet()) {
				if (!columns.contains(column)) {
					columns.add(column);
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		if (columns.isEmpty()) {
			return "";
		}
		sb.append(String.join("|", columns)).append("\n");
		for (LinkedHashMap<String, Object> row : rows.values()) {
			for (int i = 0; i < columns.size(); i++) {
				Object value = row.get(columns.get(i));
				sb.append(i > 0 ? "|" : "").append(value == null ? "-" : value.toString());
			}
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Subscribes (non-durable, managed) to the topic and returns the text of every publication
	 * that arrives within the wait interval in milliseconds, one after another.
	 */
	public static String subscribe(MQQueueManager queueManager, String topicString, String topicName, int waitInterval) throws MQException {
		MQTopic subscriber = queueManager.accessTopic(topicString, topicName, MQConstants.MQTOPIC_OPEN_AS_SUBSCRIPTION,
				MQConstants.MQSO_CREATE | MQConstants.MQSO_NON_DURABLE | MQConstants.MQSO_MANAGED | MQConstants.MQSO_FAIL_IF_QUIESCING);
		StringBuilder sb = new StringBuilder();
		try {
			MQGetMessageOptions gmo = new MQGetMessageOptions();
			gmo.options = com.ibm.mq.constants.MQConstants.MQGMO_WAIT | com.ibm.mq.constants.MQConstants.MQGMO_CONVERT
					| com.ibm.mq.constants.MQConstants.MQGMO_NO_SYNCPOINT;
			gmo.waitInterval = waitInterval;
			while (true) {
				MQMessage message = new MQMessage();
				try {
					subscriber.get(message, gmo);
				} catch (MQException e) {
					if (e.reasonCode == MQRC_NO_MSG_AVAILABLE) {
						break;
					}
					throw e;
				}
				sb.append(message.readStringOfByteLength(message.getMessageLength()));
			}
		} catch (java.io.IOException e) {
			throw new MQException(2, 2195, e.getMessage());
		} finally {
			subscriber.close();
		}
		return sb.toString();
	}

	/** Parses the publications, each an XML document, as children of one root element. */
	public static Document convertAsXML(String xml) throws Exception {
		String body = xml.replaceAll("<\\?xml[^>]*\\?>", "");
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader("<publications>" + body + "</publications>")));
	}

	/** The attribute of the element, or else the text of its child element of that name. */
	public static String getNodeAttr(String name, Node node) {
		Element element = (Element) node;
		if (element.hasAttribute(name)) {
			return element.getAttribute(name);
		}
		NodeList children = element.getElementsByTagName(name);
		return children.getLength() > 0 ? children.item(0).getTextContent().trim() : "";
	}
}
