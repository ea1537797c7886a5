/*
 * Sends ticket, note, admin-list and CMDB requests over HttpURLConnection to whichever desk the
 * mediator's connection settings describe. It picks the URL and the body shape by the class of
 * those settings, then turns the HTTP status and the JSON reply into a HelpDeskResponse. Each
 * entry point fetches the settings afresh, builds a form or JSON body and funnels through send.
 * send reports reachability changes to the mediator through the shared down flag. Work runs inside
 * json, so org.json's checked JSONException reaches callers as HelpDeskException. CMDB calls go
 * only to the on-premises desk; the other desks get a 501 or 403 response and no request is made.
 */
package com.me.helpdesk.factory.handler.defaults;

import com.me.helpdesk.conf.HelpDeskConnectionSettings;
import com.me.helpdesk.conf.HttpHelpDeskConnectionSettings;
import com.me.helpdesk.conf.SDPODConnectionSettings;
import com.me.helpdesk.conf.ServiceNowConnectionSettings;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.constants.HelpDeskFields;
import com.me.helpdesk.exception.HelpDeskException;
import com.me.helpdesk.factory.handler.interfaces.Mediator;
import com.me.helpdesk.interfaces.HelpDesk;
import com.me.helpdesk.object.AdminOperationObject;
import com.me.helpdesk.object.CITypeAttribute;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.object.ConfigurationItemType;
import com.me.helpdesk.object.Ticket;
import com.me.helpdesk.object.TicketNotes;
import com.me.helpdesk.object.relationship.CIRelationShip;
import com.me.helpdesk.object.relationship.RelatedCIs;
import com.me.helpdesk.response.HelpDeskResponse;
import com.me.helpdesk.response.record.Record;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The service desk client: sends each request over HTTP to the REST API at the URL the mediator's
 * connection settings give, and turns the JSON reply into a HelpDeskResponse. Three kinds of desk
 * are spoken to: an on-premises desk (form posts with OPERATION_NAME and INPUT_DATA, CMDB
 * included), a cloud desk (v3 API, input_data) and ServiceNow (Table API, JSON bodies). When the
 * desk can't be reached the mediator is told it is down, and told it is up at the next answer.
 */
public class RestHelpDesk implements HelpDesk, HelpDeskConstants {

	private static Logger logger = Logger.getLogger("CMDB");
	/**
	 * Connect and read timeouts in milliseconds, so a call can wait up to 30 s to connect and
	 * again up to 30 s for reply data.
	 */
	private static final int TIMEOUT = 30000;
	/**
	 * The status code a result carries when a CI type's parent type doesn't exist yet;
	 * ensureCIType reacts to it by adding the parent first.
	 */
	private static final int PARENT_CITYPE_MISSING = 3001;

	private Mediator mediator;
	/**
	 * True from a send that failed with an IOException until the next send that gets any HTTP
	 * answer, so hdDown and hdUp each fire once per change, not on every call.
	 */
	private boolean down = false;
	/**
	 * Names of CI types already added or refused during this object's lifetime, so ensureCIType
	 * posts each type at most once; nothing here removes entries.
	 */
	private Set<String> knownCITypes = new HashSet<String>();

	public RestHelpDesk(Mediator mediator) {
		this.mediator = mediator;
	}

	/**
	 * Settings are read on each call, not cached, so a mediator that swaps them is followed at the
	 * next request; null means no desk is configured.
	 */
	private HelpDeskConnectionSettings getSettings() throws HelpDeskException {
		HelpDeskConnectionSettings settings = mediator.getHelpDeskConnectionSettings();
		if (settings == null) {
			throw new HelpDeskException("No service desk is configured");
		}
		return settings;
	}

	// ---------------------------------------------------------------- tickets

	public HelpDeskResponse addTicket(Ticket ticket) throws HelpDeskException {
		// Adding and closing both go through handleTicket; what happens is chosen by the ticket's
		// own operation, not by which of these methods is called.
		return handleTicket(ticket);
	}

	public HelpDeskResponse closeTicket(Ticket ticket) throws HelpDeskException {
		return handleTicket(ticket);
	}

	/** Adds, edits, reads or closes the ticket, as its operation says. */
	public HelpDeskResponse handleTicket(Ticket ticket) throws HelpDeskException {
		return json(() -> {
		HelpDeskConnectionSettings settings = getSettings();
		TicketOperation op = ticket.getOperation();
		String id = ticket.getTicketId();
		String base = settings.getBaseUrl();
		if (settings instanceof ServiceNowConnectionSettings) {
			// ServiceNow: ADD_REQUEST posts the mapped fields to the incident table, while GET,
			// EDIT and CLOSE address the record by the ticket id appended to the path.
			String url = base + "/api/now/table/incident";
			if (op == TicketOperation.ADD_REQUEST) {
				return send(settings, "POST", url, null, serviceNowIncident(ticket).toString());
			}
			// The id is URL-encoded; a null id becomes an empty segment, giving a URL ending in
			// /incident/.
			url += "/" + encode(id);
			if (op == TicketOperation.GET_REQUEST) {
				return send(settings, "GET", url, null, null);
			}
			// EDIT_REQUEST ends in a PUT of the mapped fields; CLOSE_REQUEST adds state and
			// close_notes on top of them.
			JSONObject body = serviceNowIncident(ticket);
			if (op == TicketOperation.CLOSE_REQUEST) {
				// A caller's status field wins, otherwise the literal 7 is sent;
				// serviceNowIncident has already copied status as state, so in that case this put
				// repeats the same value.
				body.put("state", ticket.getFields().containsKey("status") ? ticket.getFields().get("status") : "7");
				body.put("close_notes", nonNull(ticket.getCloseComment()));
			}
			return send(settings, "PUT", url, null, body.toString());
		}
		// Cloud desk: requests live under /api/v3/requests, and bodies go as a single input_data
		// form field holding a request object.
		if (settings instanceof SDPODConnectionSettings) {
			String url = base + "/api/v3/requests";
			if (op == TicketOperation.ADD_REQUEST) {
				return send(settings, "POST", url, inputData("input_data", new JSONObject().put("request", cloudRequest(ticket))), null);
			}
			url += "/" + encode(id);
			if (op == TicketOperation.GET_REQUEST) {
				return send(settings, "GET", url, null, null);
			}
			// Closing uses the /close sub-path with the closure comments and, if given, the status
			// id; the ticket's other fields are not sent.
			if (op == TicketOperation.CLOSE_REQUEST) {
				JSONObject request = new JSONObject().put("closure_info", new JSONObject().put("closure_comments", nonNull(ticket.getCloseComment())));
				if (ticket.getFields().get("status") != null) {
					request.put("status", new JSONObject().put("id", ticket.getFields().get("status")));
				}
				return send(settings, "PUT", url + "/close", inputData("input_data", new JSONObject().put("request", request)), null);
			}
			// Any other operation, in practice EDIT_REQUEST, PUTs all mapped fields to the
			// request.
			return send(settings, "PUT", url, inputData("input_data", new JSONObject().put("request", cloudRequest(ticket))), null);
		}
		// On-premises: every operation is a POST whose OPERATION_NAME names it, to /sdpapi/request
		// for ADD and /sdpapi/request/<id> otherwise; for example, closing ticket 42 posts
		// CLOSE_REQUEST to .../sdpapi/request/42.
		String url = base + "/sdpapi/request" + (op == TicketOperation.ADD_REQUEST ? "" : "/" + encode(id));
		JSONObject details = new JSONObject();
		// CLOSE sends only the acceptance and the comment; GET sends empty details; ADD and EDIT
		// send every field as given, plus callbackurl when it is set.
		if (op == TicketOperation.CLOSE_REQUEST) {
			details.put("closeAccepted", "Accepted").put("closeComment", nonNull(ticket.getCloseComment()));
		} else if (op != TicketOperation.GET_REQUEST) {
			for (Map.Entry<String, String> e : ticket.getFields().entrySet()) {
				details.put(e.getKey(), e.getValue());
			}
			if (ticket.getCallbackURL() != null) {
				details.put("callbackurl", ticket.getCallbackURL());
			}
		}
		return send(settings, "POST", url, operationForm(settings, op.name(), details), null);
		});
	}

	/**
	 * Adds the note text to the ticket. ServiceNow takes it as work_notes on the incident, the
	 * cloud desk as a note hidden from the requester, and the on-premises desk as a non-public
	 * note under the operation the notes object names.
	 */
	public HelpDeskResponse handleTicketNotes(TicketNotes notes) throws HelpDeskException {
		return json(() -> {
		HelpDeskConnectionSettings settings = getSettings();
		String base = settings.getBaseUrl();
		String id = encode(notes.getTicketId());
		if (settings instanceof ServiceNowConnectionSettings) {
			return send(settings, "PUT", base + "/api/now/table/incident/" + id, null,
					new JSONObject().put("work_notes", notes.getNotesText()).toString());
		}
		if (settings instanceof SDPODConnectionSettings) {
			JSONObject note = new JSONObject().put("description", notes.getNotesText()).put("show_to_requester", false);
			return send(settings, "POST", base + "/api/v3/requests/" + id + "/notes", inputData("input_data", new JSONObject().put("note", note)), null);
		}
		JSONObject note = new JSONObject().put("isPublic", "false").put("notesText", notes.getNotesText());
		return send(settings, "POST", base + "/sdpapi/request/" + id + "/notes",
				operationForm(settings, notes.getOperation().name(), new JSONObject().put("notes", new JSONObject().put("note", note))), null);
		});
	}

	// ---------------------------------------------------------------- admin lists

	public HelpDeskResponse getAdminOperationResponse(AdminOperationObject obj) throws HelpDeskException {
		// Fetches one admin list, chosen by the object's operation and narrowed by its attributes,
		// in the shape of the configured desk.
		return json(() -> {
		HelpDeskConnectionSettings settings = getSettings();
		String base = settings.getBaseUrl();
		AdminOperation op = obj.getOperation();
		if (settings instanceof ServiceNowConnectionSettings) {
			String url;
			switch (op) {
			// On ServiceNow, groups and users come from their tables with only id and name; every
			// other list comes from the sys_choice rows of the incident table whose element is the
			// operation name.
			case supportgroup:
				url = base + "/api/now/table/sys_user_group?sysparm_fields=sys_id,name";
				break;
			case technician:
			case requester:
				url = base + "/api/now/table/sys_user?sysparm_fields=sys_id,name";
				break;
			default:
				// urgencyFromTaskTable reads the urgency choices of the task table instead;
				// priority, for example, queries name=incident^element=priority^inactive=false,
				// URL-encoded.
				String table = op == AdminOperation.urgencyFromTaskTable ? "task" : "incident";
				String element = op == AdminOperation.urgencyFromTaskTable ? "urgency" : op.name();
				url = base + "/api/now/table/sys_choice?sysparm_fields=label,value,dependent_value&sysparm_query="
						+ encode("name=" + table + "^element=" + element + "^inactive=false");
			}
			return send(settings, "GET", url, null, null);
		}
		if (settings instanceof SDPODConnectionSettings) {
			// Cloud desk: the list is asked for with row_count 100 and no page; an ASSET_NAME
			// attribute, or else SITENAME, narrows it by name.
			String path = cloudAdminPath(obj);
			JSONObject listInfo = new JSONObject().put("row_count", 100);
			String name = obj.getAttribute("ASSET_NAME") != null ? obj.getAttribute("ASSET_NAME") : obj.getAttribute("SITENAME");
			if (name != null) {
				listInfo.put("search_fields", new JSONObject().put("name", name));
			}
			// The list_info object travels URL-encoded in the input_data query parameter, since
			// this GET has no body.
			String url = base + "/api/v3/" + path + "?input_data=" + encode(new JSONObject().put("list_info", listInfo).toString());
			return send(settings, "GET", url, null, null);
		}
		// On-premises: a GET_ALL operation is posted to /sdpapi/admin/<operation name>. Each
		// listed attribute that is set is copied into details under its lower-case name, so
		// CATEGORYID=5 becomes categoryid=5.
		JSONObject details = new JSONObject();
		String path = op.name();
		// Only request_template takes a template id in the path.
		if (op == AdminOperation.request_template && obj.getAttribute("REQUEST_TEMPLATE_ID") != null) {
			path += "/" + encode(obj.getAttribute("REQUEST_TEMPLATE_ID"));
		}
		for (String key : new String[] { "CATEGORYID", "SUBCATEGORYID", "SUPPORTGROUPID", "ACCOUNTID", "SITEID", "SITENAME" }) {
			if (obj.getAttribute(key) != null) {
				details.put(key.toLowerCase(), obj.getAttribute(key));
			}
		}
		return send(settings, "POST", base + "/sdpapi/admin/" + path, operationForm(settings, "GET_ALL", details), null);
		});
	}

	/**
	 * Maps the operation to its cloud v3 collection path; techgroup, supportgroup and groups fall
	 * to groups. For item, a missing SUBCATEGORYID encodes as empty, giving subcategories//items.
	 */
	private String cloudAdminPath(AdminOperationObject obj) {
		switch (obj.getOperation()) {
		case category: return "categories";
		case subcategory: return obj.getAttribute("CATEGORYID") != null ? "categories/" + encode(obj.getAttribute("CATEGORYID")) + "/subcategories" : "subcategories";
		case item: return "subcategories/" + encode(obj.getAttribute("SUBCATEGORYID")) + "/items";
		case priority: return "priorities";
		case urgency:
		case urgencyFromTaskTable: return "urgencies";
		case technician: return "technicians";
		case requester: return "requesters";
		case template:
		case request_template: return obj.getAttribute("REQUEST_TEMPLATE_ID") != null ? "request_templates/" + encode(obj.getAttribute("REQUEST_TEMPLATE_ID")) : "request_templates";
		case status: return "statuses";
		case assets: return "assets";
		case site: return "sites";
		case account: return "accounts";
		default: return "groups";
		}
	}

	// ---------------------------------------------------------------- CMDB

	public HelpDeskResponse addCIType(ConfigurationItemType ciType) throws HelpDeskException {
		// Posts one CI type to the on-premises CMDB: its name, optional parent, asset flag and
		// attribute list, under the type's operation, or add when none is set. Other desks get a
		// 501 response without a request.
		return json(() -> {
		HelpDeskConnectionSettings settings = cmdbSettings();
		if (settings == null) {
			return new HelpDeskResponse(501, "This service desk has no CMDB API");
		}
		JSONObject type = new JSONObject().put("name", ciType.getCiType());
		Map<CITypeField, String> fields = ciType.getCiTypeFields();
		if (fields.get(CITypeField.Parent) != null) {
			type.put("parent", fields.get(CITypeField.Parent));
		}
		// IsAsset counts as true only for the text true in any letter case; a missing value or any
		// other text gives false.
		type.put("isAssetType", Boolean.parseBoolean(fields.get(CITypeField.IsAsset)));
		JSONArray attributes = new JSONArray();
		for (CITypeAttribute a : ciType.getCITypeAttributes()) {
			attributes.put(new JSONObject().put("name", a.getAttributeName()).put("type", a.getType()).put("description", nonNull(a.getDescription())));
		}
		type.put("attributes", new JSONObject().put("attribute", attributes));
		String operation = ciType.getOperation() == null ? "add" : ciType.getOperation().name();
		return send(settings, "POST", settings.getBaseUrl() + "/api/cmdb/citype", cmdbForm(settings, operation, new JSONObject().put("citype", type)), null);
		});
	}

	/** Adds the CI type, and first its parent types when the desk says they are missing. */
	private void ensureCIType(ConfigurationItemType ciType, int depth) throws HelpDeskException {
		// Stops on a missing type or name and on names already seen; this also ends the parent
		// chain when the mediator returns null.
		if (ciType == null || ciType.getCiType() == null || knownCITypes.contains(ciType.getCiType())) {
			return;
		}
		HelpDeskResponse response = addCIType(ciType);
		// On the parent-missing code, walks up through the mediator's parent types, at most 10
		// levels deep, then posts this type once more. For example, a post of Server fails with
		// 3001, Computer is added (or its own parent first), and Server is posted again.
		if (response.getStatusCode() == PARENT_CITYPE_MISSING && depth < 10) {
			ensureCIType(mediator.getParentConfigurationItemType(ciType), depth + 1);
			addCIType(ciType);
		}
		// an existing type is refused by the desk, so it is known either way
		knownCITypes.add(ciType.getCiType());
	}

	/**
	 * Syncs a group of CIs. It answers 403 when the desk has no CMDB or the mediator disallows the
	 * composite; otherwise it makes sure the CI type exists, posts the records and evens out the
	 * id and name keys of each returned record. On a 200 result it then adds every relationship
	 * the mediator gives for each CI.
	 */
	public HelpDeskResponse addCI(ConfigurationItemComposite ciComposite) throws HelpDeskException {
		HelpDeskConnectionSettings settings = cmdbSettings();
		if (settings == null || !mediator.isAllowed(ciComposite)) {
			return new HelpDeskResponse(403, "CI not synced: " + ciComposite.getCiType());
		}
		ConfigurationItemType ciType = mediator.getConfigurationItemType(ciComposite);
		ensureCIType(ciType, 0);
		// The mediator's type name is preferred; the composite's own type name is the fallback
		// when the mediator gives no type or no name.
		String typeName = ciType != null && ciType.getCiType() != null ? ciType.getCiType() : ciComposite.getCiType();
		HelpDeskResponse response = sendCIs(settings, ciComposite.getOperation().name(), typeName, ciComposite.getCis());
		for (Record r : response.getRecords()) {
			// Replies name the id and name keys in different ways; copyFirst fills ci and name
			// from the first present key, in the order given. A record with ciid=12 and id=9 gets
			// ci=12.
			copyFirst(r, "ci", "ciid", "id", "CI ID");
			copyFirst(r, "name", "ciname", "CI Name", HelpDeskFields.CI_NAME);
		}
		// Relationship responses are not looked at; only their exceptions escape from here.
		if (response.getStatusCode() == 200) {
			for (ConfigurationItem ci : ciComposite.getCis()) {
				List<CIRelationShip> relationShips = mediator.getRelationShips(ci);
				if (relationShips != null) {
					for (CIRelationShip rel : relationShips) {
						addCIRelationShip(rel);
					}
				}
			}
		}
		return response;
	}

	/**
	 * Removes the mediator's relationships for the composite before the CIs themselves, and uses
	 * the composite's own type name, not the mediator's.
	 */
	public HelpDeskResponse deleteCI(ConfigurationItemComposite ciComposite) throws HelpDeskException {
		HelpDeskConnectionSettings settings = cmdbSettings();
		if (settings == null) {
			return new HelpDeskResponse(501, "This service desk has no CMDB API");
		}
		List<CIRelationShip> relationShips = mediator.getDeleteRelationShips(ciComposite);
		if (relationShips != null) {
			for (CIRelationShip rel : relationShips) {
				deleteCIRelationShip(rel);
			}
		}
		return sendCIs(settings, ciComposite.getOperation().name(), ciComposite.getCiType(), ciComposite.getCis());
	}

	/**
	 * Builds one record per CI as a list of name/value parameters: Name first, then the mandatory
	 * fields, then the other fields. In the LinkedHashMap a later map overwrites an earlier key
	 * but keeps its first position. Null values go out as empty strings.
	 */
	private HelpDeskResponse sendCIs(HelpDeskConnectionSettings settings, String operation, String ciType, List<ConfigurationItem> cis) throws HelpDeskException {
		return json(() -> {
		JSONArray records = new JSONArray();
		for (ConfigurationItem ci : cis) {
			Map<String, String> values = new LinkedHashMap<String, String>();
			values.put(HelpDeskFields.CI_NAME, ci.getCiName());
			if (ci.getMandatoryFields() != null) {
				values.putAll(ci.getMandatoryFields());
			}
			if (ci.getFields() != null) {
				values.putAll(ci.getFields());
			}
			JSONArray parameters = new JSONArray();
			for (Map.Entry<String, String> e : values.entrySet()) {
				parameters.put(new JSONObject().put("name", e.getKey()).put("value", nonNull(e.getValue())));
			}
			records.put(new JSONObject().put("parameter", parameters));
		}
		// An empty CI list still posts a citype with an empty record array.
		JSONObject data = new JSONObject().put("citype", new JSONObject().put("name", ciType).put("records", new JSONObject().put("record", records)));
		return send(settings, "POST", settings.getBaseUrl() + "/api/cmdb/ci", cmdbForm(settings, operation, data), null);
		});
	}

	public HelpDeskResponse addCIRelationShip(CIRelationShip relationShip) throws HelpDeskException {
		// Add and delete build the same body; the relationship's own operation decides which one
		// the desk does.
		return sendRelationShip(relationShip);
	}

	public HelpDeskResponse deleteCIRelationShip(CIRelationShip relationShip) throws HelpDeskException {
		return sendRelationShip(relationShip);
	}

	/** Adds or deletes the relationships, as the relationship's operation says. */
	private HelpDeskResponse sendRelationShip(CIRelationShip relationShip) throws HelpDeskException {
		return json(() -> {
		HelpDeskConnectionSettings settings = cmdbSettings();
		if (settings == null) {
			return new HelpDeskResponse(501, "This service desk has no CMDB API");
		}
		// Each key of each group's getRelatedCIs map becomes a name/type pair with that group's CI
		// type; the map values are not used.
		JSONArray related = new JSONArray();
		for (RelatedCIs cis : relationShip.getAllRelatedCIs().values()) {
			for (String name : cis.getRelatedCIs().keySet()) {
				related.put(new JSONObject().put("name", name).put("type", cis.getCiType()));
			}
		}
		JSONObject forCI = new JSONObject().put("name", relationShip.getCiName()).put("relationship",
				new JSONObject().put("type", relationShip.getRelationShipType()).put("relatedCIs", new JSONObject().put("ci", related)));
		JSONObject data = new JSONObject().put("cirelationships", new JSONObject().put("forCI", forCI));
		return send(settings, "POST", settings.getBaseUrl() + "/api/cmdb/cirelationships", cmdbForm(settings, relationShip.getOperation().name(), data), null);
		});
	}

	/** The on-premises desk is the one with a CMDB API; null for the others. */
	private HelpDeskConnectionSettings cmdbSettings() throws HelpDeskException {
		// Only HttpHelpDeskConnectionSettings counts as a CMDB desk; a missing configuration still
		// throws from getSettings rather than giving null.
		HelpDeskConnectionSettings settings = getSettings();
		return settings instanceof HttpHelpDeskConnectionSettings ? settings : null;
	}

	// ---------------------------------------------------------------- request bodies

	private JSONObject serviceNowIncident(Ticket ticket) throws JSONException {
		// Renames the generic ticket field names to incident columns, such as subject to
		// short_description and group to assignment_group. Any other name is sent unchanged, so
		// callers can pass incident columns directly.
		JSONObject body = new JSONObject();
		for (Map.Entry<String, String> e : ticket.getFields().entrySet()) {
			String name = e.getKey();
			if ("subject".equals(name)) {
				name = "short_description";
			} else if ("group".equals(name)) {
				name = "assignment_group";
			} else if ("technician".equals(name)) {
				name = "assigned_to";
			} else if ("requester".equals(name)) {
				name = "caller_id";
			} else if ("status".equals(name)) {
				name = "state";
			}
			body.put(name, e.getValue());
		}
		return body;
	}

	private JSONObject cloudRequest(Ticket ticket) throws JSONException {
		// Shapes each field for a v3 request: subject and description as plain text; template,
		// status and asset as id references; every other field as a name reference, so
		// priority=High becomes a priority object with name High.
		JSONObject request = new JSONObject();
		for (Map.Entry<String, String> e : ticket.getFields().entrySet()) {
			String name = e.getKey();
			String value = e.getValue();
			if ("subject".equals(name) || "description".equals(name)) {
				request.put(name, value);
			} else if ("requesttemplate".equals(name)) {
				request.put("template", new JSONObject().put("id", value));
			} else if ("status".equals(name)) {
				request.put("status", new JSONObject().put("id", value));
			} else if ("asset".equals(name)) {
				request.put("assets", new JSONArray().put(new JSONObject().put("id", value)));
			} else {
				request.put(name, new JSONObject().put("name", value));
			}
		}
		return request;
	}

	private Map<String, String> operationForm(HelpDeskConnectionSettings settings, String operation, JSONObject details) throws JSONException {
		// Builds the sdpapi form: operation name, technician key, format=json, and the details
		// wrapped as operation.details in INPUT_DATA. The cast throws ClassCastException for any
		// other settings class, so callers reach it only after the ServiceNow and cloud branches.
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("OPERATION_NAME", operation);
		form.put("TECHNICIAN_KEY", ((HttpHelpDeskConnectionSettings) settings).getApiKey());
		form.put("format", "json");
		form.put("INPUT_DATA", new JSONObject().put("operation", new JSONObject().put("details", details)).toString());
		return form;
	}

	private Map<String, String> cmdbForm(HelpDeskConnectionSettings settings, String operation, JSONObject data) throws JSONException {
		// Builds the same form for the CMDB API, but INPUT_DATA wraps the data under API with
		// version 1.0; its callers take their settings from cmdbSettings.
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("OPERATION_NAME", operation);
		form.put("TECHNICIAN_KEY", ((HttpHelpDeskConnectionSettings) settings).getApiKey());
		form.put("format", "json");
		form.put("INPUT_DATA", new JSONObject().put("API", new JSONObject().put("version", "1.0").put("data", data)).toString());
		return form;
	}

	private Map<String, String> inputData(String name, JSONObject value) {
		// Builds a form with a single field; the cloud desk takes its whole JSON body as this one
		// field.
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put(name, value.toString());
		return form;
	}

	// ---------------------------------------------------------------- HTTP

	private HelpDeskResponse send(HelpDeskConnectionSettings settings, String method, String url, Map<String, String> form, String json) throws HelpDeskException {
		// Opens the connection through the settings' openConnection, writes a form or a JSON body,
		// then reads and parses the reply. The form wins when both are given; with neither,
		// nothing is written.
		int code;
		String text;
		try {
			HttpURLConnection con = settings.openConnection(url);
			con.setRequestMethod(method);
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			byte[] body = null;
			if (form != null) {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> e : form.entrySet()) {
					// Keys and values are URL-encoded in UTF-8 and joined with & in the map's
					// insertion order, so OPERATION_NAME=ADD_REQUEST then format=json becomes
					// OPERATION_NAME=ADD_REQUEST&format=json.
					sb.append(sb.length() > 0 ? "&" : "").append(encode(e.getKey())).append("=").append(encode(e.getValue()));
				}
				body = sb.toString().getBytes("UTF-8");
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			} else if (json != null) {
				body = json.getBytes("UTF-8");
				con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			}
			if (body != null) {
				con.setDoOutput(true);
				OutputStream out = con.getOutputStream();
				out.write(body);
				out.close();
			}
			code = con.getResponseCode();
			// For codes of 400 and above, getInputStream throws, so the error stream is read
			// instead; it can be null, which gives an empty text.
			InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
			text = in == null ? "" : read(in);
			con.disconnect();
		} catch (IOException e) {
			logger.log(Level.WARNING, "Service desk not reachable at {0}: {1}", new Object[] { url, e });
			// Only the first failure after a success tells the mediator; later failures just log
			// and throw.
			if (!down) {
				down = true;
				mediator.hdDown();
			}
			throw new HelpDeskException("Service desk not reachable: " + e.getMessage(), e);
		}
		// Any HTTP answer, even an error status, counts as the desk being back up.
		if (down) {
			down = false;
			mediator.hdUp();
		}
		// Parsing happens after the up/down state is updated, so a malformed reply still counts as
		// reachable.
		HelpDeskResponse response = json(() -> parse(code, text));
		logger.log(Level.FINE, "{0} {1} -> {2}", new Object[] { method, url, response });
		return response;
	}

	/** What the desk's JSON reading throws (a checked exception of org.json) comes back as the desk's error. */
	private interface JsonCall {
		HelpDeskResponse call() throws HelpDeskException, JSONException;
	}

	/**
	 * Calls nest: a lambda that calls send is itself inside json, so a JSONException is wrapped at
	 * the innermost json, and HelpDeskException passes outward unchanged.
	 */
	private static HelpDeskResponse json(JsonCall call) throws HelpDeskException {
		try {
			return call.call();
		} catch (JSONException e) {
			throw new HelpDeskException("Service desk JSON: " + e.getMessage(), e);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads to end of stream in 8 KB chunks, closes the stream and decodes all the bytes as
		// UTF-8 at once, so a multi-byte character split across chunks stays intact.
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * Reads the status from the reply's result (status, statuscode, message), response_status or
	 * error object, and one record from each other object, or each object of each other list.
	 */
	static HelpDeskResponse parse(int httpCode, String text) throws JSONException {
		// Starts from the HTTP code, with the message Success below 300 or HTTP <code> otherwise;
		// status objects in the reply can then override both.
		HelpDeskResponse response = new HelpDeskResponse(httpCode, httpCode < 300 ? "Success" : "HTTP " + httpCode);
		Object parsed;
		// Text that can't be read as a JSON value, including an empty reply, keeps the HTTP-based
		// status, and any non-blank text becomes the message.
		try {
			parsed = new JSONTokener(text).nextValue();
		} catch (Exception e) {
			if (text.trim().length() > 0) {
				response.setMessage(text.trim());
			}
			return response;
		}
		if (parsed instanceof JSONArray) {
			addRecords(response, (JSONArray) parsed);
			return response;
		}
		// A bare string, number or boolean adds nothing.
		if (!(parsed instanceof JSONObject)) {
			return response;
		}
		JSONObject root = (JSONObject) parsed;
		// Descends through API, then response, then operation, each only if present and in that
		// order; a reply nested as API.response.operation ends at the operation object.
		for (String wrapper : new String[] { "API", "response", "operation" }) {
			if (root.optJSONObject(wrapper) != null) {
				root = root.getJSONObject(wrapper);
			}
		}
		Iterator<String> keys = root.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = root.get(key);
			JSONObject status = value instanceof JSONObject ? (JSONObject) value : null;
			// A result object with status and message sets the message. A non-success status takes
			// its statuscode, or failing that 400 after a sub-300 code, or the HTTP code; status
			// Failed with statuscode 3001 gives 3001.
			if ("result".equals(key) && status != null && status.has("status") && status.has("message")) {
				boolean ok = "success".equalsIgnoreCase(status.optString("status"));
				response.setMessage(status.optString("message"));
				if (!ok) {
					response.setStatusCode(status.optInt("statuscode", httpCode < 300 ? 400 : httpCode));
				}
			} else if ("response_status".equals(key) && status != null) {
				JSONArray messages = status.optJSONArray("messages");
				if (messages != null && messages.optJSONObject(0) != null) {
					response.setMessage(messages.getJSONObject(0).optString("message"));
				}
				if (!"success".equalsIgnoreCase(status.optString("status")) && httpCode < 300) {
					response.setStatusCode(400);
				}
			} else if ("error".equals(key) && status != null) {
				response.setMessage(status.optString("message") + " " + status.optString("detail"));
				if (httpCode < 300) {
					response.setStatusCode(400);
				}
			} else if ("list_info".equals(key) || "status".equals(key)) {
				continue;
			} else if (value instanceof JSONArray) {
				addRecords(response, (JSONArray) value);
			} else if (status != null) {
				Record r = new Record();
				flatten(r, "", status);
				response.getRecords().add(r);
			}
		}
		return response;
	}

	/**
	 * Elements that are not objects, such as strings or numbers, are skipped.
	 */
	private static void addRecords(HelpDeskResponse response, JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.optJSONObject(i) != null) {
				Record r = new Record();
				flatten(r, "", array.getJSONObject(i));
				response.getRecords().add(r);
			}
		}
	}

	/** Nested objects' fields are named parent#child; lists keep their JSON text. */
	private static void flatten(Record r, String prefix, JSONObject obj) throws JSONException {
		// A requester object holding name A gives requester#name=A; JSON null becomes a null
		// attribute, and numbers and booleans become their text.
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = obj.get(key);
			if (value instanceof JSONObject) {
				flatten(r, prefix + key + "#", (JSONObject) value);
			} else {
				r.setAttribute(prefix + key, value == JSONObject.NULL ? null : value.toString());
			}
		}
	}

	/**
	 * The target is filled only while it is still null, so the first present name wins and an
	 * existing target is never overwritten.
	 */
	private static void copyFirst(Record r, String target, String... names) {
		for (String name : names) {
			if (r.getAttribute(target) == null && r.getAttribute(name) != null) {
				r.setAttribute(target, r.getAttribute(name));
			}
		}
	}

	private static String encode(String value) {
		try {
			// Null encodes to an empty string, and spaces become + as in form encoding, so a b/c
			// gives a+b%2Fc; Java requires UTF-8 support, so the catch is not reached.
			return URLEncoder.encode(nonNull(value), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}
}
