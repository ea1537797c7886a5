/*
 * Runs RestHelpDesk against a local JDK HttpServer that records each URL-decoded request body and
 * answers with whatever JSON the test last put in reply. DeskMediator supplies the connection
 * settings (loopback host, the server's port, http, a technician key) and counts hdDown and hdUp
 * notices; its other handler methods return null or false. One test checks the form fields sent
 * and how a success or a failure reply becomes a HelpDeskResponse. The other stops the server to
 * check that repeated failures give one down notice and that the next success gives one up notice.
 */
package com.me.helpdesk.factory.handler.defaults;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.helpdesk.conf.HelpDeskConnectionSettings;
import com.me.helpdesk.conf.HttpHelpDeskConnectionSettings;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.exception.HelpDeskException;
import com.me.helpdesk.object.CISettings;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.object.ConfigurationItemType;
import com.me.helpdesk.object.Ticket;
import com.me.helpdesk.object.TicketSettings;
import com.me.helpdesk.object.relationship.CIRelationShip;
import com.me.helpdesk.response.HelpDeskResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RestHelpDeskTest {

	private HttpServer server;
	/**
	 * requestBody holds the last request the server received, already decoded. reply must be set
	 * before a request is sent, because the handler sends it as the answer to every request.
	 */
	private String requestBody;
	private String reply;

	/** A mediator giving only the desk's address and counting down/up notices. */
	static class DeskMediator extends AbstractHelpDeskHandler {
		/**
		 * port is read anew on each getHelpDeskConnectionSettings call, which lets the second test
		 * point the desk at a restarted server by changing it.
		 */
		int port;
		int downs;
		int ups;

		DeskMediator(int port) {
			super(null, null);
			this.port = port;
		}

		public HelpDeskConnectionSettings getHelpDeskConnectionSettings() {
			return new HttpHelpDeskConnectionSettings("127.0.0.1", String.valueOf(port), "http", "KEY1");
		}

		public CISettings getCISettings() { return null; }
		public TicketSettings getTicketSettings() { return null; }
		public ConfigurationItemType getConfigurationItemType(ConfigurationItemComposite c) { return null; }
		public ConfigurationItemType getParentConfigurationItemType(ConfigurationItemType t) { return null; }
		public List<CIRelationShip> getRelationShips(ConfigurationItem ci) { return null; }
		public List<CIRelationShip> getDeleteRelationShips(ConfigurationItemComposite c) { return null; }
		public boolean isAllowed(ConfigurationItemComposite c) { return false; }
		public void hdDown() { downs++; }
		public void hdUp() { ups++; }
		public void hdSettingsChanged() { }
		public boolean isHDSettingsChanged() { return false; }
	}

	private int startDesk() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the server's address. A
		// backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/sdpapi/request", exchange -> {
			// The body is decoded as a form, so the assertions can look for plain text such as
			// OPERATION_NAME=ADD_REQUEST and the JSON subject.
			requestBody = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8");
			byte[] out = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	@AfterEach
	void stop() {
		// Stays null when a test fails before it starts a server.
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	void addsTicketOverHttpAndReadsResultOrFailure() throws Exception {
		RestHelpDesk desk = new RestHelpDesk(new DeskMediator(startDesk()));
		Ticket t = new Ticket(HelpDeskConstants.TicketOperation.ADD_REQUEST);
		t.setSubject("Disk full");
		// The nested details object is expected to come back flattened: workorderid keeps its
		// name, and status.id appears under the key status#id.
		reply = "{\"operation\":{\"result\":{\"status\":\"Success\",\"message\":\"Request added\"},\"details\":{\"workorderid\":\"42\",\"status\":{\"id\":\"7\"}}}}";
		HelpDeskResponse response = desk.addTicket(t);
		assertEquals(200, response.getStatusCode());
		assertEquals("42", response.getRecords().get(0).getAttribute("workorderid"));
		assertEquals("7", response.getRecords().get(0).getAttribute("status#id"));
		assertTrue(requestBody.contains("OPERATION_NAME=ADD_REQUEST"));
		assertTrue(requestBody.contains("TECHNICIAN_KEY=KEY1"));
		assertTrue(requestBody.contains("\"subject\":\"Disk full\""));

		// For a Failed result, the expected status code is the reply's statuscode (4000) rather
		// than the HTTP 200, and the message is the reply's message.
		reply = "{\"operation\":{\"result\":{\"status\":\"Failed\",\"statuscode\":4000,\"message\":\"Invalid requestID\"}}}";
		response = desk.handleTicket(new Ticket(HelpDeskConstants.TicketOperation.GET_REQUEST, 9));
		assertEquals(4000, response.getStatusCode());
		assertEquals("Invalid requestID", response.getMessage());
		assertTrue(requestBody.contains("OPERATION_NAME=GET_REQUEST"));
	}

	@Test
	void tellsMediatorOnceWhenDeskGoesDownAndWhenItReturns() throws Exception {
		int port = startDesk();
		// The port is kept, but nothing listens on it, so every request fails to connect.
		server.stop(0);
		DeskMediator mediator = new DeskMediator(port);
		RestHelpDesk desk = new RestHelpDesk(mediator);
		Ticket t = new Ticket(HelpDeskConstants.TicketOperation.ADD_REQUEST);
		assertThrows(HelpDeskException.class, () -> desk.addTicket(t));
		assertThrows(HelpDeskException.class, () -> desk.addTicket(t));
		// Both failing calls throw, yet the mediator must have heard hdDown only once.
		assertEquals(1, mediator.downs);

		// A new server on a new free port is handed to the mediator, and the next successful call
		// must bring exactly one hdUp.
		mediator.port = startDesk();
		reply = "{\"operation\":{\"result\":{\"status\":\"Success\",\"message\":\"ok\"}}}";
		desk.addTicket(t);
		assertEquals(1, mediator.ups);
	}
}
