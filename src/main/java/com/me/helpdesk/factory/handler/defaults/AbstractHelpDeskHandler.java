package com.me.helpdesk.factory.handler.defaults;

import com.me.helpdesk.conf.HandlerConf;
import com.me.helpdesk.factory.handler.interfaces.Mediator;
import com.me.helpdesk.factory.interfaces.HelpDeskFactory;
import com.me.helpdesk.interfaces.HelpDesk;

/**
 * Base of the helpdesk handlers (mediators): keeps the handler conf and hands out the service
 * desk client bound to this handler, made by the given factory or, without one, the REST client.
 */
public abstract class AbstractHelpDeskHandler implements Mediator {

	private HandlerConf handlerConf;
	private HelpDeskFactory hdFactory;
	private HelpDesk helpDesk;

	protected AbstractHelpDeskHandler(HandlerConf handlerConf, HelpDeskFactory hdFactory) {
		this.handlerConf = handlerConf;
		this.hdFactory = hdFactory;
	}

	public synchronized HelpDesk getHelpDesk() {
		if (helpDesk == null) {
			helpDesk = hdFactory != null ? hdFactory.createHelpDesk(this) : new RestHelpDesk(this);
		}
		return helpDesk;
	}
}
