package com.me.helpdesk.factory.interfaces;

import com.me.helpdesk.factory.handler.interfaces.Mediator;
import com.me.helpdesk.interfaces.HelpDesk;

/**
 * Makes the service desk client that a handler uses, bound to the handler's mediator.
 */
public interface HelpDeskFactory {

	HelpDesk createHelpDesk(Mediator mediator);
}
