package com.me.apm.server.mqseries.constants;

/**
 * Status strings, availability messages and MQ constant values used by the MQSeries monitor.
 */
public class MQConstants
{
	/**
	 * The STATUS_ values are display words. The MQSVC_STATUS_ integers at the end of the class
	 * number the service states instead, from 0 (stopped) to 4 (retrying).
	 */
	public static final String STATUS_KEY  = "status";
	public static final String STATUS_INACTIVE = "Inactive";
	public static final String STATUS_BINDING = "Binding";
	public static final String STATUS_STARTING = "Starting";
	public static final String STATUS_RUNNING = "Running";
	public static final String STATUS_STOPPING = "Stopping";
	public static final String STATUS_RETRYING = "Retrying";
	public static final String STATUS_STOPPED = "Stopped";
	public static final String STATUS_REQUESTING = "Requesting";
	public static final String STATUS_PAUSED = "Paused";
	public static final String STATUS_INITIALIZING = "Initializing";
	public static final String STATUS_UNKNOWN = "Unknown";

	/**
	 * The available and not-available messages for listeners and channels end in "is ", so they
	 * read as a sentence only once a status word is added. For example, this message plus
	 * STATUS_RUNNING ends "...listener is Running". The unknown-state messages are already whole
	 * sentences.
	 */
	public static final String LISTENER_AVAILABLE_MESSAGE = "Listener is Available as the status of the listener is ";
	public static final String LISTENER_NOT_AVAILABLE_MESSAGE = "Listener is not Available as the status of the listener is ";
	public static final String LISTENER_UNKNOWN_MESSGAE = "Listener is in Unknown state";
	public static final String CHANNEL_AVAILABLE_MESSAGE = "Channel is Available as the status of the channel is ";
	public static final String CHANNEL_NOT_AVAILABLE_MESSAGE = "Channel is not Available as the status of the channel is ";
	public static final String CHANNEL_UNKNOWN_MESSGAE = "Channel is in Unknown state";
	/**
	 * The execution group and message flow messages already name the state (running or stopped),
	 * so nothing is added to them.
	 */
	public static final String EXECUTIONGROUP_AVAILABLE_MESSAGE = "Execution Group is Available as the status of the execution group is running";
	public static final String EXECUTIONGROUP_NOT_AVAILABLE_MESSAGE = "Execution Group is not Available as the status of the execution group is stopped ";
	public static final String MESSAGEFLOW_AVAILABLE_MESSAGE = "Message Flow is Available as the status of the message flow is running";
	public static final String MESSAGEFLOW_NOT_AVAILABLE_MESSAGE = "Message Flow is not Available as the status of the message flow is stopped ";

	/**
	 * <P>Subscription option: create the subscription.
	 */
	public static final int MQSO_CREATE = 0x00000002;
	
	/**
	 * <P>Fail the command if the queue manager is quiescing.
	 */
	public static final int MQSO_FAIL_IF_QUIESCING = 0x00002000;
		
	/**
	 * <P>Subscription option: the queue manager manages the destination of the publications.
	 */
	public static final int MQSO_MANAGED = 0x00000020;

	/**
	 * <P>This value specifies that a non-durable subscription is created.
	 */
	public static final int MQSO_NON_DURABLE = 0x00000;
	
	/**
	 * <P>Open option for a topic: open it as a subscription.
	 */
	public static final int MQTOPIC_OPEN_AS_SUBSCRIPTION = 0x00000001;

	/**
	 * <P>Attribute selector for the version.
	 */
	public static final int MQCA_VERSION = 2120;

	/**
	 * <P>These constants represent reason qualifiers.
	 * 
	 */
	
	/**
	 * <P>An inbound start request from the partner system specifies a
	 * IP address that does not match the value coded in
	 * the channel definition. The channel is closed.
	 */
	public static final int MQRQ_CHANNEL_BLOCKED_ADDRESS = 21;
	
	/**
	 * <P> An inbound start request from the partner system specifies a user ID other than the user ID specified in the channel
	 * definition (in the MCAUSER parameter). The channel is closed.
	 */
	public static final int MQRQ_CHANNEL_BLOCKED_USERID = 22;

	/**
	 * <P>  The channel was blocked because no access is allowed.
	 */
	public static final int MQRQ_CHANNEL_BLOCKED_NOACCESS = 23;
	
	/**
	 * <P> An instance of the channel could not be started because the maximum number of active channels has been reached.
	 */
	public static final int MQRQ_MAX_ACTIVE_CHANNELS = 24;
	
	/**
	 * <P>An instance of the channel could not be started because the maximum number of channels has been reached.
	 */
	public static final int MQRQ_MAX_CHANNELS = 25;
	
	/**
	 * <P>An instance of a server-connection channel could not be started because the maximum number of the particular type
	 * specified in the channel definition has been reached
	 */
	public static final int MQRQ_SVRCONN_INST_LIMIT = 26;
	
	
	/**
	 * <P> An instance of a client-connection channel could not be started because the maximum number of instances specified on a
	 *  server-connection channel definition has been reached.
	 */
	public static final int MQRQ_CLIENT_INST_LIMIT = 27;
	
	/**
	 * <P>The client attachment feature is not installed on this system
	 */
	public static final int MQRQ_CAF_NOT_INSTALLED = 28;
	
	/**
	 * <P>A subscribe request was issued to a broker, but the name in the subscriber's ACL is not authorized to subscribe to the
	 * topic.
	 */
	public static final int MQRQ_SUB_NOT_AUTHORIZED = 17;
	
	/**
	 * <P>A subscribe request was issued to a broker to a remote queue, but the name in the subscriber's ACL is not authorized to
	 * connect to the remote queue.
	 */

	public static final int MQRQ_SUB_DEST_NOT_AUTHORIZED = 18;

	/**
	 * Each value must equal the MQ constant of the same name. They are plain ints, so a changed
	 * number would no longer match the code it stands for.
	 */
	public static final int MQRC_CHANNEL_SSL_WARNING = 2552;
	public static final int MQRC_CHANNEL_NOT_AVAILABLE = 2537;
	public static final int MQRC_CHANNEL_BLOCKED = 2577;
	public static final int MQRC_CHANNEL_BLOCKED_WARNING = 2578;
	/**
	 * These two object types are also MQOT_ values but lie above 1000, far from the small
	 * object-type numbers further down.
	 */
	public static final int MQOT_CHLAUTH = 1016;
	public static final int MQOT_PROT_POLICY = 1019;
	/**
	 * The MQRC reason codes here are not in numeric order and run from 2001 to 2577. Nothing
	 * should rely on their position or on a contiguous range.
	 */
	public static final int MQRC_ALIAS_BASE_Q_TYPE_ERROR = 2001;
	public static final int MQRC_BRIDGE_STARTED = 2125;
	public static final int MQRC_BRIDGE_STOPPED = 2126;
	public static final int MQRC_CONFIG_CHANGE_OBJECT = 2368;
	public static final int MQRC_CHANNEL_ACTIVATED = 2295;
	public static final int MQRC_CHANNEL_AUTO_DEF_ERROR = 2234;
	public static final int MQRC_CHANNEL_AUTO_DEF_OK = 2233;
	public static final int MQRC_CHANNEL_CONV_ERROR = 2284;
	public static final int MQRC_CHANNEL_NOT_ACTIVATED = 2296;
	public static final int MQRC_CHANNEL_SSL_ERROR = 2371;
	public static final int MQRC_CHANNEL_STARTED = 2282;
	public static final int MQRC_CHANNEL_STOPPED = 2283;
	public static final int MQRC_CHANNEL_STOPPED_BY_USER = 2279;
	public static final int MQRC_COMMAND_MQSC = 2412;
	public static final int MQRC_COMMAND_PCF = 2413;
	public static final int MQRC_CONFIG_CREATE_OBJECT = 2367;
	public static final int MQRC_DEF_XMIT_Q_TYPE_ERROR = 2198;
	public static final int MQRC_DEF_XMIT_Q_USAGE_ERROR = 2199;
	public static final int MQRC_CONFIG_DELETE_OBJECT = 2369;
	public static final int MQRC_GET_INHIBITED = 2016;
	public static final int MQRC_LOGGER_STATUS = 2411;
	public static final int MQRC_NOT_AUTHORIZED = 2035;
	public static final int MQRC_PUT_INHIBITED = 2051;
	public static final int MQRC_Q_DEPTH_HIGH = 2224;
	public static final int MQRC_Q_DEPTH_LOW = 2225;
	public static final int MQRC_Q_FULL = 2053;
	public static final int MQRC_Q_MGR_ACTIVE = 2222;
	public static final int MQRC_Q_MGR_NOT_ACTIVE = 2223;
	public static final int MQRC_Q_SERVICE_INTERVAL_HIGH = 2226;
	public static final int MQRC_Q_SERVICE_INTERVAL_OK = 2227;
	public static final int MQRC_Q_TYPE_ERROR = 2057;
	public static final int MQRC_CONFIG_REFRESH_OBJECT = 2370;
	public static final int MQRC_REMOTE_Q_NAME_ERROR = 2184;
	public static final int MQRC_XMIT_Q_TYPE_ERROR = 2091;
	public static final int MQRC_XMIT_Q_USAGE_ERROR = 2092;
	public static final int MQRC_UNKNOWN_ALIAS_BASE_Q = 2082;
	public static final int MQRC_UNKNOWN_DEF_XMIT_Q = 2197;
	public static final int MQRC_UNKNOWN_OBJECT_NAME = 2085;
	public static final int MQRC_UNKNOWN_REMOTE_Q_MGR = 2087;
	public static final int MQRC_UNKNOWN_XMIT_Q = 2196;
	/**
	 * Object types are not contiguous: 9 has no name here and CF_STRUC is 10. A table indexed by
	 * these values needs a slot for every number up to 10.
	 */
	public static final int MQOT_NONE = 0;
	public static final int MQOT_Q = 1;
	public static final int MQOT_NAMELIST = 2;
	public static final int MQOT_PROCESS = 3;
	public static final int MQOT_STORAGE_CLASS = 4;
	public static final int MQOT_Q_MGR = 5;
	public static final int MQOT_CHANNEL = 6;
	public static final int MQOT_AUTH_INFO = 7;
	public static final int MQOT_TOPIC = 8;
	public static final int MQOT_CF_STRUC = 10;
	/**
	 * Event reporting settings run from 0 to 3, with 0 meaning disabled.
	 */
	public static final int MQEVR_DISABLED = 0;
	public static final int MQEVR_ENABLED = 1;
	public static final int MQEVR_EXCEPTION = 2;
	public static final int MQEVR_NO_DISPLAY = 3;
	/**
	 * Service control values run from 0 to 2. They share their numbers with the service status
	 * values below, so the two sets must not be mixed.
	 */
	public static final int MQSVC_CONTROL_Q_MGR = 0;
	public static final int MQSVC_CONTROL_Q_MGR_START = 1;
	public static final int MQSVC_CONTROL_MANUAL = 2;
	/**
	 * Each status number matches a STATUS_ word by name: 0 Stopped, 1 Starting, 2 Running, 3
	 * Stopping, 4 Retrying.
	 */
	public static final int MQSVC_STATUS_STOPPED = 0;
	public static final int MQSVC_STATUS_STARTING = 1;
	public static final int MQSVC_STATUS_RUNNING = 2;
	public static final int MQSVC_STATUS_STOPPING = 3;
	public static final int MQSVC_STATUS_RETRYING = 4;
	
	
}
