package com.me.helpdesk.conf;

import java.util.Properties;

/**
 * The configuration a helpdesk handler (mediator) is created with: its class name and the
 * properties given for it in the handler conf file.
 */
public class HandlerConf {

	private String handlerClass;
	private Properties properties;

	public HandlerConf(String handlerClass, Properties properties) {
		this.handlerClass = handlerClass;
		this.properties = properties;
	}

	public Properties getProperties() {
		return properties;
	}
}
