package com.me.helpdesk.parser;

import com.me.helpdesk.conf.HandlerConf;
import com.me.helpdesk.conf.HelpDeskConnectionSettings;
import com.me.helpdesk.exception.HelpDeskException;
import com.me.helpdesk.factory.handler.defaults.AbstractHelpDeskHandler;
import com.me.helpdesk.interfaces.HelpDesk;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the helpdesk handler conf (handlers.properties beside this class) and hands out the
 * service desk client of the configured desk. The conf names the default handler (mediator) class
 * and, per connection settings class, the handler to use instead for that kind of desk. The
 * default handler tells which desk is configured; the client is rebuilt when that kind changes.
 */
public class HelpDeskConfParser {

	private static Properties conf;
	private static AbstractHelpDeskHandler defaultHandler;
	private static AbstractHelpDeskHandler handler;

	public static synchronized HelpDesk getHelpDesk() throws HelpDeskException {
		Properties props = getConf();
		String defaultClass = props.getProperty("handler.default");
		if (defaultHandler == null) {
			defaultHandler = createHandler(defaultClass, props);
		}
		HelpDeskConnectionSettings settings = defaultHandler.getHelpDeskConnectionSettings();
		if (settings == null) {
			throw new HelpDeskException("No service desk is configured");
		}
		String handlerClass = props.getProperty("handler." + settings.getClass().getSimpleName(), defaultClass);
		if (handler == null || !handler.getClass().getName().equals(handlerClass)) {
			handler = handlerClass.equals(defaultClass) ? defaultHandler : createHandler(handlerClass, props);
		}
		return handler.getHelpDesk();
	}

	private static Properties getConf() throws HelpDeskException {
		if (conf == null) {
			Properties props = new Properties();
			try (InputStream in = HelpDeskConfParser.class.getResourceAsStream("handlers.properties")) {
				if (in == null) {
					throw new HelpDeskException("handlers.properties is missing");
				}
				props.load(in);
			} catch (java.io.IOException e) {
				throw new HelpDeskException("Can't read handlers.properties", e);
			}
			conf = props;
		}
		return conf;
	}

	private static AbstractHelpDeskHandler createHandler(String className, Properties props) throws HelpDeskException {
		try {
			return (AbstractHelpDeskHandler) Class.forName(className).getConstructor(HandlerConf.class)
					.newInstance(new HandlerConf(className, props));
		} catch (Exception e) {
			throw new HelpDeskException("Can't create the helpdesk handler " + className, e);
		}
	}
}
