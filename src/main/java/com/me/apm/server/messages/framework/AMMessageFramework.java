/*
 * Loads the product-assist messages from an XML file into the database when run. It parses the
 * file, walks each group element and each message inside it, and collects the message's attributes
 * and its url children into maps keyed by table column name. It then hands each message with its
 * links to MessageFrameworkDBUtil.saveMessage, one at a time. saveMessage reads those same keys
 * back, so the names used here and there must stay in step.
 */
package com.me.apm.server.messages.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.server.messages.util.MessageFrameworkDBUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Run at server start: reads the product-assist messages from conf/MessageFramework.xml and stores
 * them for AMMessagesProvider. The file holds
 * &lt;group name=".."&gt;&lt;message id name title desc type order touser userclose&gt;&lt;url key href
 * target order/&gt;...&lt;/message&gt;...&lt;/group&gt; elements.
 */
public class AMMessageFramework implements Runnable {

	/**
	 * A relative path, so it is resolved against the process's working directory.
	 */
	public static final String MESSAGES_FILE = "conf" + File.separator + "MessageFramework.xml";

	public void run() {
		File file = new File(MESSAGES_FILE);
		// A missing file is not an error: nothing is stored, and messages stored earlier stay as
		// they are.
		if (!file.exists()) {
			AMLog.debug("AMMessageFramework :: no " + MESSAGES_FILE + ", no messages to load");
			return;
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			NodeList groups = doc.getElementsByTagName("group");
			for (int g = 0; g < groups.getLength(); g++) {
				Element group = (Element) groups.item(g);
				NodeList messages = group.getElementsByTagName("message");
				for (int m = 0; m < messages.getLength(); m++) {
					Element message = (Element) messages.item(m);
					Map<String, String> content = new HashMap<String, String>();
					// getAttribute returns an empty string for an absent attribute, never null, so
					// each key is present in the map. MSG_STATUS is left out because saveMessage
					// sets it.
					content.put("MSG_CONTENT_ID", message.getAttribute("id"));
					content.put("MSG_NAME", message.getAttribute("name"));
					content.put("MSG_TITLE", message.getAttribute("title"));
					content.put("MSG_CONTENT_DESC", message.getAttribute("desc"));
					content.put("MSG_TYPE", message.getAttribute("type"));
					content.put("MSG_ORDER", message.getAttribute("order"));
					content.put("ENABLE_USER_CLOSE", message.getAttribute("userclose"));
					content.put("MSG_TO_USERGROUP", message.getAttribute("touser"));
					List<Map<String, String>> urls = new ArrayList<Map<String, String>>();
					NodeList urlNodes = message.getElementsByTagName("url");
					for (int u = 0; u < urlNodes.getLength(); u++) {
						Element url = (Element) urlNodes.item(u);
						Map<String, String> urlInfo = new HashMap<String, String>();
						// Each link carries its message's id, so saveMessage stores it under the
						// same MSG_CONTENT_ID.
						urlInfo.put("MSG_CONTENT_ID", message.getAttribute("id"));
						urlInfo.put("MSG_URL_KEY", url.getAttribute("key"));
						urlInfo.put("MSG_URL", url.getAttribute("href"));
						urlInfo.put("URL_TARGET", url.getAttribute("target"));
						urlInfo.put("URL_ORDER", url.getAttribute("order"));
						urls.add(urlInfo);
					}
					MessageFrameworkDBUtil.getInstance().saveMessage(group.getAttribute("name"), content, urls);
				}
			}
		} catch (Exception e) {
			// Any failure ends the load: messages already saved stay stored and the rest are
			// skipped.
			AMLog.debug("AMMessageFramework :: can't read " + MESSAGES_FILE + " :: " + e.getMessage());
		}
	}
}
