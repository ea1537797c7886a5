/*
 * Gathers monitoring data from an MQ queue manager through PCF requests and renders it as text:
 * key=value lines plus table blocks framed by "<--table ... starts-->" and "ends-->" markers.
 * getData, reached through callMain, turns the SysObjects filter setting into properties with
 * getQueueProps. getPerformanceData then opens one connection through MQConnectionHandler and
 * appends queue manager stats, each section that DCComponents enables, an optional broker child
 * resource and closing availability lines. The section methods catch their own errors and return
 * whatever text they built. checkAuth tests the same connection and the optional broker, and main
 * runs a collection from the command line.
 */
package com.me.apm.server.mqseries.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.server.framework.StartUtil;
import com.ibm.mq.MQException;
import com.ibm.mq.pcf.PCFConstants;
import com.ibm.mq.pcf.PCFException;
import com.ibm.mq.pcf.PCFMessage;
import com.ibm.mq.pcf.PCFMessageAgent;
import com.calvodex.eum.port.datacollection.PortDataCollector;
import com.me.apm.server.mqseries.broker.MQBroker;
import com.me.apm.server.mqseries.connection.MQConnectionHandler;
import com.me.apm.server.mqseries.exception.BrokerDownException;
import com.me.apm.server.mqseries.exception.BrokerNotRespondingException;
import com.me.apm.server.mqseries.exception.CMPClassNotFoundException;
import com.me.apm.server.mqseries.exception.CMPException;
import com.me.apm.server.mqseries.util.MQUtil;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.joor.Reflect;

/**
 * Holds no fields, so all state of a check or a collection lives in locals and in the buffer
 * passed along. The two entry wrappers lock on the class object, so across all instances at most
 * one CheckAuthentication or callMain call runs at a time; the unwrapped public methods take no
 * lock.
 */
public class MQSeriesDataCollector implements CustomDCInf, DiscoveryInterface {

    /**
     * Command-line test: args[0] to args[3] give host, listener port, server connection channel
     * and queue manager, so at least four arguments are needed. The section methods run with
     * system-object filters off and inactive channels left out, and service stats are not
     * collected. The process ends with System.exit(0) whatever happens.
     */
    public static void main(String args[]) {
        Properties props = new Properties();
        StringBuffer output = new StringBuffer();

        MQSeriesDataCollector mqTest = new MQSeriesDataCollector();

        props.setProperty("Host Name", args[0]);
        props.setProperty("Listener Port", args[1]);
        props.setProperty("Server Connection Channel", args[2]);
        props.setProperty("Queue Manager", args[3]);
        // CCSID is set only when exactly five arguments are given; with six or more, the fifth
        // argument is not read at all.
        if (args.length == 5) {
            props.setProperty("CCSID", args[4]);
        }
        // More than five arguments turn authentication on, taking the sixth and seventh arguments
        // as user name and password.
        if (args.length > 5) {
            props.setProperty("AuthEnabled", "true");
            props.setProperty("username", args[5]);
            props.setProperty("password", args[6]);
        }
        // The eighth argument is stored as MonitorBroker. Only "true", in any case, switches the
        // run to a broker-only test that exits before any queue manager data is gathered; other
        // values fall through to the normal collection.
        if (args.length >= 8) {
            props.setProperty("MonitorBroker", args[7]);
            if ("true".equalsIgnoreCase(args[7])) {
                try {
                    if (args.length > 8) {
                        // The ninth argument becomes v10 as "true" or "false"; the tenth, when
                        // present, becomes BrokerPort.
                        props.setProperty("v10", String.valueOf("true".equalsIgnoreCase(args[8])));
                        if (args.length > 9) {
                            props.setProperty("BrokerPort", args[9]);
                        }
                    }
                    // Broker credentials default to empty strings, and BrokerAuthEnabled is "true"
                    // only with twelve or more arguments, so eleven arguments give a broker user
                    // name, an empty password and "false".
                    props.setProperty("brokerusername", args.length > 10 ? args[10] : "");
                    props.setProperty("brokerpassword", args.length > 11 ? args[11] : "");
                    props.setProperty("BrokerAuthEnabled", args.length > 11 ? "true" : "false");
                    MQBroker broker = new MQBroker();
                    Object bp = broker.connect(props, true);
                    StartUtil.printStr("MQSeriesDC.main ::: Broker Connected Successfully:::" + bp);
                    // The two status queries have their own try so that a failure there still
                    // reaches disconnect on the broker proxy.
                    try {
                        StartUtil.printStr("MQSeriesDC.main ::: MsgFlowStats:::" + broker.getMessageFlowStatus(bp));
                        StartUtil.printStr("MQSeriesDC.main ::: ExecGroupStats:::" + broker.getExecutionGropStatus(bp));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    broker.disconnect(bp);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                System.exit(0);
            }
        }
        MQConnectionHandler connHandler = null;
        try {
            // The handler is built from the properties filled above and yields the PCF agent
            // shared by the four section calls.
            connHandler = new MQConnectionHandler(props);
            PCFMessageAgent agent = connHandler.getPCFConnection();
            // Sections are appended in order: queue manager, queues, channels, listeners. A
            // failure inside one section is caught there, and the next section still runs.
            output.append(mqTest.getQueueManagerStats(agent));
            output.append(mqTest.getQueueStats(agent, false, null, null));
            output.append(mqTest.getChannelStats(agent, false, false, null, null));
            output.append(mqTest.getListenerStatus(agent));
        }catch(MQException mqe) {
            StartUtil.printStr("Error:" + mqe.reasonCode + " Description:" + PCFConstants.lookupReasonCode(mqe.reasonCode));
            mqe.printStackTrace();
        } catch (NoClassDefFoundError ex) {
            StartUtil.printStr("Kindly make sure that Websphere MQ Monitoring pre-requisites are met. \n Some MQ jars are needed to execute the program successfully.");
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The handler is given back with returnConnection here, as in getPerformanceData,
            // whereas checkAuth calls closeConnection.
            if(connHandler != null) connHandler.returnConnection();
        }
        // Whatever sections finished before a failure are still printed.
        StartUtil.printStr(output.toString());
        System.exit(0);
    }

    /**
     * Discovery is handed to PortDataCollector, and AgentUtil converts its HashMap result to
     * Properties; no MQ call is made here.
     */
    public Properties discover(Properties config) {
        HashMap discoveryResult = new PortDataCollector().discover(config);
        Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
        return toreturn;
    }

    /**
     * Synchronizes on MQSeriesDataCollector.class, the same lock callMain uses, so an
     * authentication check waits for any collection running through callMain, and vice versa.
     */
    public Properties CheckAuthentication(Properties props) {
        synchronized (MQSeriesDataCollector.class) {
            return checkAuth(props);
        }
    }

    /**
     * Starts from a passed result and lets each failing catch branch overwrite the status and
     * message. Every return carries two keys: "authentication" is "passed" or "failed", and
     * "error" holds the message, which is "Authentication Passed" on success. The catches that
     * only log leave the result as passed: BrokerNotRespondingException, BrokerDownException, and
     * MQException with completion code 1.
     */
    public Properties checkAuth(Properties props) {
        String availmess = "Authentication Passed";
        String authentication = "passed";
        Properties authresult = new Properties();
        MQConnectionHandler connHandler = null;
        try {
            connHandler = new MQConnectionHandler(props);
            // Opening the PCF connection is the check itself; the returned agent is not used for
            // any request.
            connHandler.getPCFConnection();
            // The broker is tried only when MonitorBroker equals "true" ignoring case, and a
            // missing key reads as "false". Its proxy is disconnected at once.
            if (props.getProperty("MonitorBroker", "false").equalsIgnoreCase("true")) {
                MQBroker broker = new MQBroker();
                Object bp = broker.connect(props, false);
                broker.disconnect(bp);
            }
        } catch (PCFException pcfe) {
            authentication = "failed";
            AMLog.debug("MQSeries DataCollector :: "  + " CheckAuthentication :: " + "Failed Error in response: ");
            PCFMessage[] responses = (PCFMessage[]) pcfe.exceptionSource;
            for (int i = 0; i < responses.length; i++) {
                AMLog.debug(responses[i]);
            }
        } catch (MQException mqe) {
            // Completion code 2 marks the check failed and picks the message by reason code.
            // Completion code 1 only logs a warning, and other codes fall straight to the common
            // log line below.
            if(mqe.completionCode == 2) {
                authentication = "failed";
				if (mqe.reasonCode == 2059) {
					// Reason code 2059 builds its message from the configured host name and
					// listener port.
					availmess = FormatUtil.getString("am.mqseries.manager.notavailable.text", new String[] {props.getProperty("Host Name"),
							props.getProperty("Listener Port") });
				}
				else if (mqe.reasonCode == 2009) {
					availmess = FormatUtil.getString("am.mqseries.manager.correctparams.text");
				}
				else if (mqe.reasonCode == 2033) {
					// For 2033 and 2397 the message gets the numeric reason code and its
					// PCFConstants name; 2397 also gets the help link from DBUtil.
					availmess = FormatUtil.getString("am.mqseries.manager.cmdserverdown.text", new String[]{mqe.reasonCode+"",PCFConstants.lookupReasonCode(mqe.reasonCode)});
				}
				else if (mqe.reasonCode == 2397) {
					availmess = FormatUtil.getString("am.mqseries.ssl.error.text", new String[]{mqe.reasonCode+"",PCFConstants.lookupReasonCode(mqe.reasonCode),DBUtil.getHelpLink()});
				}
				else {
					// Any other reason code gets two localized strings joined with the code and
					// its lookup name in parentheses, so reason 2035 ends in "2035(" plus the
					// lookup text plus ")".
					availmess = FormatUtil.getString("am.mqseries.manager.monitordown.text") +
								FormatUtil.getString("am.mqseries.errormsg.reasoncode") + mqe.reasonCode +"("+PCFConstants.lookupReasonCode(mqe.reasonCode)+")";
				}
            } else if(mqe.completionCode == 1) {
                AMLog.debug("MQSeries DataCollector :: "  + " CheckAuthentication :: " + "Warning: mqManager" + (props.getProperty("Queue Manager")) + " has errors... ReasonCode" + mqe.reasonCode + "("
                        + PCFConstants.lookupReasonCode(mqe.reasonCode) + ").");
            }
            AMLog.debug("MQSeries DataCollector :: "  + " CheckAuthentication :: " + " Reason code :" + mqe.reasonCode + " Description :" + PCFConstants.lookupReasonCode(mqe.reasonCode));
            mqe.printStackTrace();
        } catch (NoClassDefFoundError ex) {
            authentication = "failed";
            availmess = FormatUtil.getString("am.mqseries.errormsg.classmissing");
            ex.printStackTrace();
        } catch (CMPClassNotFoundException ex) {
            authentication = "failed";
            availmess = FormatUtil.getString("am.mqseries.broker.classmissing");
            ex.printStackTrace();
        } catch (BrokerNotRespondingException ex) {
            // A broker that is not responding or is down only prints the stack trace; the check
            // still reports passed.
            ex.printStackTrace();
        } catch (BrokerDownException ex) {
            ex.printStackTrace();
        } catch (CMPException ex) {
            authentication = "failed";
            // The exception's message text is itself used as the key passed to
            // FormatUtil.getString.
            availmess = FormatUtil.getString(ex.getMessage());
            ex.printStackTrace();
        } catch (FileNotFoundException ex) {
            authentication = "failed";
            // A missing file yields the SSL store-not-exists message with the help link filled in.
            availmess = FormatUtil.getString("am.mqseries.ssl.store.notexists.text",
                new String[] {
                DBUtil.getHelpLink()
            });
            ex.printStackTrace();
        } catch (Exception ex) {
            authentication = "failed";
            // Any other Exception marks failure with a generic connection message.
            availmess = FormatUtil.getString("am.mqseries.error.connection.text");
            ex.printStackTrace();
        } finally {
            if (connHandler!=null){
                // The connection opened only for this check is closed, not given back, and this
                // runs after every branch above.
                connHandler.closeConnection();
            }
        }
        authresult.setProperty("authentication", authentication);
        authresult.setProperty("error", availmess);
        AMLog.debug("MQSeries DataCollector :: "  + " CheckAuthentication :: " + " output : " + authresult);
        return authresult;
    }

    /**
     * Wraps getData in the class-level lock shared with CheckAuthentication, so collections
     * through this entry point run one at a time across all instances.
     */
    public String callMain(Properties props) {
        synchronized (MQSeriesDataCollector.class) {
            return getData(props);
        }
    }

    /**
     * Builds the full output text for one collection run. System-object filters are parsed only
     * when FilterSysObject parses as true, which Boolean.parseBoolean grants only to "true"
     * ignoring case. Otherwise an empty Properties is passed on, and every filter flag in
     * getPerformanceData reads false. getPerformanceData is called with firstTime true so that one
     * reconnect retry is allowed.
     */
    public String getData(Properties props) {
        AMLog.info("MQSeries DataCollector :: "  + "callMain :: " + "DC starts for resourceid " + props.getProperty("resourceid") + " at " + System.currentTimeMillis());
        long starttime = System.currentTimeMillis();
        StringBuffer output = new StringBuffer();
        boolean isSysObjectFilterEnabled = Boolean.parseBoolean(props.getProperty("FilterSysObject", "false"));
        Properties queueProps = new Properties();
        if (isSysObjectFilterEnabled) {
            queueProps = getQueueProps(props);
        }
        AMLog.info("MQSeries DataCollector :: queueProps :" + " output for resourceid " + props.getProperty("resourceid") + " is : " + queueProps);
        getPerformanceData(props, queueProps, output,true);
        // Elapsed time is logged in whole seconds by integer division, so 2500 ms logs as 2.
        long endtime = System.currentTimeMillis();
        AMLog.debug("MQSeries DataCollector :: " + "DC ends for resourceid " + props.getProperty("resourceid") + ", Host Name : " + props.getProperty("Host Name") + ", Listnener Port " + props.getProperty("Listener Port") + ", Queue Manager : " + props.getProperty("Queue Manager") + ", Server Connection Channel : " + props.getProperty("Server Connection Channel") + ",  CCSID : " + props.getProperty("CCSID") +
        " after " + ((endtime - starttime) / 1000) + " seconds");
        AMLog.info("MQSeries DataCollector :: "  + "callMain :: " + " output for resourceid " + props.getProperty("resourceid") + " is : " + output);

        return output.toString();
    }

    /**
     * Parses SysObjects as entries split on ";", each "NAME:value". For
     * "INCLUDE_INACTIVE_CHANNELS:true;EXCLUDE_SYSTEM_QUEUES:SYSTEM.A*,SYSTEM.B*" it yields
     * includeInctiveChannel "true", isSysQueueFilterEnabled "true", sysQueuesCondition "exclude"
     * and a two-item sysQueues list. A later entry of the same kind replaces an earlier one, and a
     * missing SysObjects gives an empty result.
     */
    public Properties getQueueProps(Properties props){
        Properties toreturn = new Properties();
        try {
            String[] sysObjects = props.getProperty("SysObjects") != null?props.getProperty("SysObjects").trim().split(";"):new String[0];
            for (String sysObject : sysObjects) {
                String[] temp = sysObject.trim().split(":");
                String currFilter = temp[0].trim();
                // INCLUDE_INACTIVE_CHANNELS is tested first because its name also contains
                // "_CHANNELS" and would otherwise be read as a channel filter. Only a value of
                // "true", in any case, stores "true".
                if (currFilter.equals("INCLUDE_INACTIVE_CHANNELS")) {
                    toreturn.put("includeInctiveChannel",temp[1].trim().equalsIgnoreCase("true")?"true":"false");
                }
                else if(currFilter.contains("_QUEUES")){
                    toreturn.put("isSysQueueFilterEnabled", "true");
                    // The condition is "include" only for names starting with "INCLUDE_"; any
                    // other name containing "_QUEUES" counts as exclude.
                    toreturn.put("sysQueuesCondition", currFilter.startsWith("INCLUDE_") ? "include" : "exclude");
                    // The list goes in with put, not setProperty, so getProperty cannot read it
                    // back; getPerformanceData reads it with get and a cast. The same holds for
                    // sysChannels below.
                    toreturn.put("sysQueues",Arrays.asList(temp[1].trim().split(",")));
                }
                else if(currFilter.contains("_CHANNELS")){
                    toreturn.put("isSysChannelFilterEnabled","true");
                    toreturn.put("sysChannelsCondition",currFilter.startsWith("INCLUDE_")? "include" : "exclude");
                    toreturn.put("sysChannels",Arrays.asList(temp[1].trim().split(",")));
                }
            }
        } catch ( Exception e) {
            e.printStackTrace();
            AMLog.debug("MQSeries DataCollector :: "  + "callMain :: " + "Error occurred while parsing system objects : " + e.getMessage());
        }
        return toreturn;
    }

    /**
     * Appends one collection pass to the caller's buffer. It reads the filter settings from
     * queueProps, opens a PCF agent, and appends the enabled sections and an optional broker child
     * block. It finishes with script_availability and script_message lines, plus the
     * custom_dc_error lines on error. When firstTime is true, a PCF failure or an MQException with
     * completion code 2 discards this pass's text and recurses once with firstTime false.
     * Availability starts at "0" with the success message key.
     */
    public void getPerformanceData(Properties props, Properties queueProps, StringBuffer output,boolean firstTime) {
        String avaialability = "0";
        String availmess = "am.datacollection.success";
        String custom_dc_error_code = "information";
        String custom_dc_error_message = "Data Collection Successful";
        // Each flag is true only when queueProps is non-null, holds the key and the value is
        // exactly "true"; the empty Properties from getData gives false for all three.
        boolean isSysQueueFilterEnabled = queueProps != null && queueProps.containsKey("isSysQueueFilterEnabled") && ((String)queueProps.get("isSysQueueFilterEnabled")).equals("true");
        boolean isSysChannelFilterEnabled =queueProps != null && queueProps.containsKey("isSysChannelFilterEnabled") && ((String)queueProps.get("isSysChannelFilterEnabled")).equals("true");
        boolean includeInctiveChannel = queueProps != null && queueProps.containsKey("includeInctiveChannel") && ((String)queueProps.get("includeInctiveChannel")).equals("true");
        String  sysQueuesCondition = queueProps != null && queueProps.containsKey("sysQueuesCondition")?(String)queueProps.get("sysQueuesCondition"):null;
        String  sysChannelsCondition = queueProps != null && queueProps.containsKey("sysChannelsCondition")?(String)queueProps.get("sysChannelsCondition"):null;
        // The lists are read with get and an unchecked cast because getQueueProps stored them with
        // put; absent keys leave them null.
        List<String> sysQueues = queueProps != null && queueProps.containsKey("sysQueues")?(List<String>)queueProps.get("sysQueues"):null;
        List<String> sysChannels = queueProps != null && queueProps.containsKey("sysChannels") ?(List<String>)queueProps.get("sysChannels"):null;
        // The buffer length before this pass is the point a retry truncates back to, which keeps
        // any text the caller had already written.
        int outputStart = output.length();
        MQConnectionHandler connHandler = null;
        Object brokerProxy = null;
        MQBroker mqbroker = null;
        try {
            // DCComponents is an object stored with put and read with get. Each optional section
            // runs only when it is present and its Boolean flag is true, while queue manager stats
            // run whenever the connection opens.
            Properties dcComponents = (Properties) props.get("DCComponents");
            connHandler = new MQConnectionHandler(props);
            PCFMessageAgent agent = connHandler.getPCFConnection();
            output.append(getQueueManagerStats(agent));
            if (dcComponents != null && (Boolean) dcComponents.get("QueueStats")) {
                output.append(getQueueStats(agent, isSysQueueFilterEnabled, sysQueuesCondition, sysQueues));
            }
            if (dcComponents != null && (Boolean) dcComponents.get("ChannelStats")) {
                output.append(getChannelStats(agent, includeInctiveChannel, isSysChannelFilterEnabled, sysChannelsCondition, sysChannels));
            }
            if (dcComponents != null && (Boolean) dcComponents.get("ListenerStats")) {
                output.append(getListenerStatus(agent));
            }
            if (dcComponents != null && (Boolean) dcComponents.get("ServiceStats")) {
                output.append(getServiceStats(agent));
            }
            // With MonitorBroker set, the broker name is read through a jOOR reflective call of
            // getName on the proxy. A WebsphereMB child-resource block is written only for a
            // non-empty name, so broker "B1" on resourceid 10001 gives the row "B1_10001|B1".
            if (props.getProperty("MonitorBroker", "false").equalsIgnoreCase("true")) {
                mqbroker = new MQBroker();
                brokerProxy = mqbroker.connect(props, true);
                String brokerName = Reflect.on(brokerProxy).call("getName").get();
                if (brokerName != null && !"".equals(brokerName)) {
                    output.append("<--childresource " +"WebsphereMB" + " starts-->\n");
                    output.append("Resource Name|Display Name\n");
                    output.append(brokerName+"_"+props.getProperty("resourceid")).append("|").append(brokerName);
                    output.append("\n").append("<--childresource " +"WebsphereMB" + " ends-->\n");
                }
            }
        } catch (PCFException pcfe) {
            AMLog.debug("MQSeries DataCollector :: Resourceid : " +String.valueOf(props.getProperty("resourceid")) + " callMain :: " + "Error in response: ");
            PCFMessage[] responses = (PCFMessage[]) pcfe.exceptionSource;
            for (int i = 0; i < responses.length; i++) {
                AMLog.debug(responses[i]);
            }
            // A PCF error on the first pass closes the connection and runs the whole collection
            // once more with a new one. firstTime=false stops a second retry. The retry replaces
            // this pass's output in the same output buffer.
            if(firstTime){
                if (connHandler!=null){
                    connHandler.closeConnection();//close the connection and recreate the connection.
                }
                output.setLength(outputStart);
                getPerformanceData(props, queueProps, output, false);
                return;
            }
        } catch (MQException mqe) {
            if(mqe.completionCode == 2) {
                // Only completion code 2 triggers the one retry. The reason-code mapping below
                // runs only when no retry is made, and sets this pass's availability and message.
                if(firstTime){
                    if (connHandler!=null){
                        connHandler.closeConnection(); //close the connection and recreate the connection.
                    }
                    output.setLength(outputStart);
                    getPerformanceData(props, queueProps, output, false);
                    return;
                }
                // Completion code 2 on the second pass sets availability to "1" before the reason
                // code picks the message.
                avaialability = "1";
                if (mqe.reasonCode == 2059) {
                    availmess = FormatUtil.getString("am.mqseries.manager.notavailable.text", new String[] { props.getProperty("Host Name"),
                            props.getProperty("Listener Port") });
                }
                else if(mqe.reasonCode == 2009) {
                    AMLog.debug("MQSeries DataCollector :: Resourceid : " +String.valueOf(props.getProperty("resourceid")) + " caught in " + "Connection_Broken Exception : firstTime " + firstTime);
                    availmess = FormatUtil.getString("am.mqseries.manager.correctparams.text");
                }
                else if (mqe.reasonCode == 2033) {
                    // Reason 2033 keeps availability "0" and reports through the custom error
                    // fields instead, so script_message stays the success key. It also adds a
                    // CommandServerStatus=Stopped line, which may follow one written earlier in
                    // this pass by getQueueManagerStats.
                    avaialability = "0";
                    String msg = FormatUtil.getString("am.mqseries.manager.cmdserverdown.text", new String[]{mqe.reasonCode+"",PCFConstants.lookupReasonCode(mqe.reasonCode)});
					output.append("CommandServerStatus").append("=").append("Stopped").append("\n");
                    custom_dc_error_code = "error";
                    custom_dc_error_message = FormatUtil.getString(msg);
                }
                else if (mqe.reasonCode == 2397) {
                    availmess = FormatUtil.getString("am.mqseries.ssl.error.text", new String[]{mqe.reasonCode+"",PCFConstants.lookupReasonCode(mqe.reasonCode),DBUtil.getHelpLink()});
                }
                else {
                    availmess = FormatUtil.getString("am.mqseries.manager.monitordown.text") +
                        FormatUtil.getString("am.mqseries.errormsg.reasoncode") + mqe.reasonCode +"("+PCFConstants.lookupReasonCode(mqe.reasonCode)+")";
                }
            } else if(mqe.completionCode == 1) {
                // Completion code 1 leaves availability and the message alone; only reason codes
                // 2115 and 2119 add a custom error, each with its own message key.
                if (mqe.reasonCode == 2115) {
                    custom_dc_error_code = "error";
                    custom_dc_error_message = FormatUtil.getString("am.mqseries.invalid.ccsid.text");
                }
                else if (mqe.reasonCode == 2119) {
                    custom_dc_error_code = "error";
                    custom_dc_error_message = FormatUtil.getString("am.mqseries.ccsid.required");
                }
                AMLog.debug("MQSeries DataCollector :: "  + " callMain :: " + "Warning: mqManager" + (props.getProperty("Queue Manager")) + " has errors... ReasonCode" + mqe.reasonCode + "("
                        + PCFConstants.lookupReasonCode(mqe.reasonCode) + ").");
            }
            AMLog.debug("MQSeries DataCollector :: "  + " callMain :: " + "Reason code :" + mqe.reasonCode + " Description :" + PCFConstants.lookupReasonCode(mqe.reasonCode));
            mqe.printStackTrace();
        } catch (NoClassDefFoundError ex) {
            custom_dc_error_code = "error";
            custom_dc_error_message = FormatUtil.getString("am.mqseries.errormsg.classmissing");
            ex.printStackTrace();
        } catch (CMPClassNotFoundException ex) {
            custom_dc_error_code = "error";
            custom_dc_error_message = FormatUtil.getString("am.mqseries.errormsg.classmissing");
            ex.printStackTrace();
        } catch (BrokerNotRespondingException ex) {
            // A non-responding broker only prints the trace, so the pass still reports success.
            ex.printStackTrace();
        } catch (BrokerDownException ex) {
            custom_dc_error_code = "error";
            custom_dc_error_message = FormatUtil.getString("Broker Down");
            ex.printStackTrace();
        } catch (FileNotFoundException ex) {
            custom_dc_error_code = "error";
            custom_dc_error_message = FormatUtil.getString("am.mqseries.ssl.store.notexists.text",
                new String[] {
                DBUtil.getHelpLink()
            });
            ex.printStackTrace();
        } catch (Exception ex) {
            custom_dc_error_code = "error";
            custom_dc_error_message = FormatUtil.getString("am.mqseries.error.connection.text");
            ex.printStackTrace();
        } finally {
            // Because a retry runs inside a catch block, this finally for the first pass executes
            // only after the nested pass has completed and written its own lines. The broker proxy
            // is disconnected before the connection is handed back.
            if(mqbroker != null){
                mqbroker.disconnect(brokerProxy);
            }
            if (connHandler!=null){
                connHandler.returnConnection();
            }
        }
        // These two lines are written by every pass that does not hand over to a retry, after
        // every failure path, so each run ends with an availability and a message.
        output.append("script_availability").append("=").append(avaialability).append("\n");
        output.append("script_message").append("=").append(availmess).append("\n");
        // The custom error pair is written only when some branch set the code to "error";
        // successful passes, and warnings without a custom error, end after script_message.
        if(custom_dc_error_code.equals("error")){
            output.append("custom_dc_error_code").append("=").append(custom_dc_error_code).append("\n");
            output.append("custom_dc_error_message").append("=").append(custom_dc_error_message).append("\n");
        }
    }

    /**
     * Sends up to three PCF inquiries on the given agent and appends one key=value line per value
     * for each response. The version inquiry has its own try, so its failure writes Version=- and
     * the status inquiry still runs. An error in the first or last inquiry is logged, and the text
     * built so far is returned, so the result can be empty; unlike the table methods, it writes no
     * markers.
     */
    public String getQueueManagerStats(PCFMessageAgent agent) {

        StringBuffer qmanagerstats = new StringBuffer();
        try {
            // queue manager attributes
            PCFMessage request = new PCFMessage(2);
            // Each ID in this selector is read back below with the MQUtil getter of the matching
            // type, string or int.
            int[] attrs = { 2015, 2003, 2006, 2025, 13, 11, 33, 25, 32 };
            request.addParameter(1001, attrs);
            PCFMessage[] responses = agent.send(request);
            AMLog.info("MQSeries DataCollector :: "  + " getQueueManagerStats (1) :: " + "responses.length = " + responses.length);
            for (PCFMessage message : responses) {
                qmanagerstats.append("QueueManager").append("=").append(MQUtil.getStringParameterValue(message, 2015)).append("\n");
                qmanagerstats.append("CommandInputQueue").append("=").append(MQUtil.getStringParameterValue(message, 2003)).append("\n");
                qmanagerstats.append("DeadLetterQueue").append("=").append(MQUtil.getStringParameterValue(message, 2006)).append("\n");
                qmanagerstats.append("TransmissionQueue").append("=").append(MQUtil.getStringParameterValue(message, 2025)).append("\n");
                qmanagerstats.append("MaxMessageLength").append("=").append(MQUtil.getIntParameterValue(message, 13)).append("\n");
                qmanagerstats.append("MaxNumberOfHandles").append("=").append(MQUtil.getIntParameterValue(message, 11)).append("\n");
                qmanagerstats.append("MaxUncommittedMsg").append("=").append(MQUtil.getIntParameterValue(message, 33)).append("\n");
                qmanagerstats.append("MaxTriggerInterval").append("=").append(MQUtil.getIntParameterValue(message, 25)).append("\n");
                // The platform arrives as an int, and MQUtil.getPlatform turns it into the text
                // written.
                qmanagerstats.append("Platform").append("=").append(MQUtil.getPlatform(MQUtil.getIntParameterValue(message, 32))).append("\n");
            }
            try
            {
                // version is queried separately so that a failure only affects this value
                request = new PCFMessage(2);
                attrs = new int[] { 2120 };
                request.addParameter(1001, attrs);
                responses = agent.send(request);
                for (PCFMessage message : responses) {
                    qmanagerstats.append("Version").append("=").append(MQUtil.getStringParameterValue(message, 2120)).append("\n");
                }
            }
            catch (Exception e)
            {
                qmanagerstats.append("Version").append("=").append("-").append("\n");
            }
            // queue manager status
            request = new PCFMessage(161);
            attrs = new int[] { 1233, 1232, 1230 };
            request.addParameter(1229, attrs);
            responses = agent.send(request);
            AMLog.info("MQSeries DataCollector :: "  + " getQueueManagerStats (2) :: " + "responses.length = " + responses.length);
            for (PCFMessage message : responses) {
                qmanagerstats.append("ActiveConnections").append("=").append(MQUtil.getIntParameterValue(message, 1230)).append("\n");
                // Both status values are ints turned into text by MQUtil.getServiceStatus.
                qmanagerstats.append("CommandServerStatus").append("=").append(MQUtil.getServiceStatus(MQUtil.getIntParameterValue(message, 1233))).append("\n");
                qmanagerstats.append("ChannelInitiatorStatus").append("=").append(MQUtil.getServiceStatus(MQUtil.getIntParameterValue(message, 1232))).append("\n");
            }
        } catch (PCFException pcfe) {
            AMLog.debug("MQSeries DataCollector :: "  + " getQueueManagerStats :: " + "Error in response: " + pcfe);
            PCFMessage[] responses = (PCFMessage[]) pcfe.exceptionSource;
            for (int i = 0; i < responses.length; i++) {
                AMLog.debug(responses[i]);
            }
        } catch (MQException mqe) {
            AMLog.debug("MQSeries DataCollector :: "  + " getQueueManagerStats :: " + " Reason code : " + mqe.reasonCode + " Description : " + PCFConstants.lookupReasonCode(mqe.reasonCode));
        } catch (Exception ex) {
            AMLog.debug("MQSeries DataCollector :: "  + " getQueueManagerStats :: " + " Exception Occured : message : " + ex.getMessage());
        }
        return qmanagerstats.toString();
    }

    /**
     * Builds the Queue Monitoring table in two PCF passes over all queues ("*"). The first pass
     * creates one row per qualifying queue, keyed by its trimmed name, and records event-queue
     * counts; the second merges status fields into rows that already exist. Rows go out through
     * MQUtil.getRows between the start and end markers, and the event counts follow the end marker
     * as key=value lines. Any failure drops all rows, but the markers and the event counts
     * gathered so far are still returned.
     */
    public String getQueueStats(PCFMessageAgent agent,boolean isSysQueueFilterEnabled,String sysQueuesCondition,List<String> sysQueues) {
        StringBuffer queuetable = new StringBuffer();
        queuetable.append("<--table Queue Monitoring starts-->\n");
        StringBuffer eventQueueCounts = new StringBuffer();
        Map<String,LinkedHashMap<String,Object>> queueStatusMap = new HashMap<String,LinkedHashMap<String,Object>>();
        LinkedHashMap<String,Object> queueStatus = null;
        try {
            // queue attributes of all queues
            PCFMessage request = new PCFMessage(13);
            request.addParameter(2016, "*");
            request.addParameter(20, 1);
            int[] attrs = { 2016, 3, 17, 18, 15, 7, 9, 10, 23, 24, 22 };
            request.addParameter(1002, attrs);
			PCFMessage[] responses = agent.send(request);
			AMLog.info("MQSeries DataCollector :: "  + " getQueueStats :: " + "responses.length = " + responses.length);
            for (PCFMessage message : responses) {

                // Only responses whose integer parameter 7 equals 1 yield a row or an event count.
                if (MQUtil.getIntParameterValue(message, 7) == 1) {
                    String queueName = MQUtil.getStringParameterValue(message, 2016).trim();
                    int depth = MQUtil.getIntParameterValue(message, 3);
                    // Event counts are written before the system filter runs, so an event queue
                    // that the filter drops from the table still reports its depth as the Total
                    // value, with the Current value fixed at 0.
                    if (MQUtil.isEventQueue(queueName)){
                        String[] attr = getEventAttributeName(queueName).split(":");
                        eventQueueCounts.append(attr[0]).append("=").append(depth).append("\n");
                        eventQueueCounts.append(attr[1]).append("=").append("0").append("\n");
                    }
                    // Filtering applies only to names starting with "SYSTEM". A list whose first
                    // entry is "*" acts as a wildcard: with exclude it drops every such queue, and
                    // with include it keeps them all. Otherwise exclude drops queues that
                    // MQUtil.isPatternMatch matches and include drops those it does not, so under
                    // include a SYSTEM queue matching no entry is skipped.
                    if(isSysQueueFilterEnabled && queueName.startsWith("SYSTEM")){
                        boolean isWildCard = sysQueues.size() > 0?sysQueues.get(0).equals("*"):false;
                        if(!isWildCard?sysQueuesCondition.equals("exclude") && MQUtil.isPatternMatch(sysQueues, queueName) || sysQueuesCondition.equals("include") && !MQUtil.isPatternMatch(sysQueues, queueName):isWildCard && sysQueuesCondition.equals("exclude"))continue;

                    }
                    int maxdepth = MQUtil.getIntParameterValue(message, 15);
                    // Occupancy uses integer division: depth 37 with maximum depth 200 gives 3700
                    // / 200 = 18 occupied and 82 free. A maximum depth of 0 gives 0 occupied and
                    // 100 free instead of dividing by zero.
                    int percentQueueOcccupied = maxdepth != 0 ? (depth * 100) / maxdepth : 0;
                    queueStatus = new LinkedHashMap<String,Object>();
                    queueStatus.put("Queue Name", queueName);
                    queueStatus.put("Current Depth", depth);
                    queueStatus.put("% of Queue Occupied", percentQueueOcccupied);
                    queueStatus.put("% of Queue Free", 100 - percentQueueOcccupied);
                    queueStatus.put("Open Input Count", MQUtil.getIntParameterValue(message, 17));
                    queueStatus.put("Open Output Count", MQUtil.getIntParameterValue(message, 18));
                    // TriggerControl is "On" only when parameter 24 equals 1; any other value
                    // writes "Off".
                    queueStatus.put("TriggerControl", MQUtil.getIntParameterValue(message, 24) == 1 ? "On" : "Off");
                    queueStatusMap.put(queueName,queueStatus);
                }
            }
            // queue status of all queues
            request = new PCFMessage(41);
            request.addParameter(2016, "*");
            attrs = new int[] { 1027, 1227, 1226 };
            request.addParameter(1026,attrs);
			responses = agent.send(request);
			AMLog.info("MQSeries DataCollector :: "  + " getQueueStats :: " + "responses.length = " + responses.length);
            for (PCFMessage message : responses) {
                String queueName = MQUtil.getStringParameterValue(message, 2016).trim();
                // Status is merged only into rows from the first pass, so queues that were
                // filtered out or lacked a row are ignored here.
                queueStatus = queueStatusMap.get(queueName);
                if(queueStatus != null){
                    int[] latency =  MQUtil.getIntListParameterValue(message, 1226);
                    int oldestMsgAge =  MQUtil.getIntParameterValue(message, 1227);
                    queueStatus.put("UncommittedMsg",MQUtil.getIntParameterValue(message, 1027) > 0 ? "YES" : "NO");
                    // Ages at or below zero are written as 0.
                    queueStatus.put("OldestMessageAge",oldestMsgAge >0 ? oldestMsgAge : 0 );
                    // Latency takes element 1 of the returned list and divides by 1000 twice, so
                    // 5,000,000 becomes 5; an empty list gives 0.
                    queueStatus.put("latency", latency.length > 0 ? latency[1] / 1000 / 1000 : 0);
                }
            }
            // Rows are appended only after both queries succeed, which is why an exception in
            // either leaves the table with markers only.
            queuetable.append(MQUtil.getRows(queueStatusMap));
        } catch (PCFException pcfe) {
            pcfe.printStackTrace();
            AMLog.debug("MQSeries DataCollector :: "  + " getQueueStats :: " + "Error in response: " + pcfe);
            PCFMessage[] responses = (PCFMessage[])pcfe.exceptionSource;
            for (int i = 0; i < responses.length; i++) {
                AMLog.debug(responses[i]);
            }
        } catch (MQException mqe) {
            mqe.printStackTrace();
            AMLog.debug("MQSeries DataCollector :: "  + " getQueueStats :: " + " Reason code : " + mqe.reasonCode + " Description : " + PCFConstants.lookupReasonCode(mqe.reasonCode));
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("MQSeries DataCollector :: "  + " getQueueStats :: " + " Exception Occured : message : " + ex.getMessage());
        }
        queuetable.append("<--table Queue Monitoring ends-->\n");
        queuetable.append(eventQueueCounts.toString());
        return queuetable.toString();
    }
    /**
     * Maps each of six admin event queue names to a "Total...:Current..." pair of output keys, and
     * any other name gives "". getQueueStats calls it only after MQUtil.isEventQueue accepts the
     * name, then reads both halves of the split.
     */
    private String getEventAttributeName(String queueName){
        String attName = "";
        if(queueName.equals("SYSTEM.ADMIN.QMGR.EVENT")){
            attName = "TotalQmgrEvent:CurrentQmgrEvent";
        }
        else if(queueName.equals("SYSTEM.ADMIN.CHANNEL.EVENT")){
            attName = "TotalChannelEvent:CurrentChannelEvent";
        }
        else if(queueName.equals("SYSTEM.ADMIN.PERFM.EVENT")){
            attName = "TotalPerfmEvent:CurrentPerfmEvent";
        }
        else if(queueName.equals("SYSTEM.ADMIN.CONFIG.EVENT")){
            attName = "TotalConfigEvent:CurrentConfigEvent";
        }
        else if(queueName.equals("SYSTEM.ADMIN.COMMAND.EVENT")){
            attName = "TotalCommandEvent:CurrentCommandEvent";
        }
        else if(queueName.equals("SYSTEM.ADMIN.LOGGER.EVENT")){
            attName = "TotalLoggerEvent:CurrentLoggerEvent";
        }
        return attName;
    }

    /**
     * Builds the Channel Monitoring table from the status of active channels and, when
     * includeInactives is true, the list of all defined channels. Rows are keyed by trimmed
     * channel name, so a channel seen in both queries keeps its active row. System channels are
     * filtered with the same include, exclude and wildcard rule as queues in getQueueStats. Any
     * exception drops every row but keeps the markers.
     */
    public String getChannelStats(PCFMessageAgent agent, boolean includeInactives,boolean isSysChannelFilterEnabled,String sysChannelsCondition,List<String> sysChannels) {
        StringBuffer channeltable = new StringBuffer();
        channeltable.append("<--table Channel Monitoring starts-->\n");
        Map<String, LinkedHashMap<String,Object>> channelStatusMap = new HashMap<String, LinkedHashMap<String,Object>>();
        LinkedHashMap<String, Object> channelStatus = null;
        HashMap<String, String> channelavailinfo = null;
        try {
            // status of active channels
            PCFMessage request = new PCFMessage(42);
            request.addParameter(3501, "*");
            int[] attrs = { 3501, 1535, 1536, 1539, 1538, 1527, 1611, 1612 };
            request.addParameter(1524, attrs);
			PCFMessage[] responses = agent.send(request);
			AMLog.info("MQSeries DataCollector :: "  + " getchannelStats :: " + "responses.length = " + responses.length);
            for (PCFMessage message : responses) {
				String channelName = MQUtil.getStringParameterValue(message, 3501).trim();
				if (isSysChannelFilterEnabled && channelName.startsWith("SYSTEM")) {
					boolean isWildCard = sysChannels.size() > 0 ? sysChannels.get(0).equals("*") : false;
					if (!isWildCard ? sysChannelsCondition.equals("exclude") && MQUtil.isPatternMatch(sysChannels, channelName)
							|| sysChannelsCondition.equals("include") && !MQUtil.isPatternMatch(sysChannels, channelName)
							: isWildCard && sysChannelsCondition.equals("exclude"))
						continue;
				}
				// The compression values are lists. Element 1 is used when the list is non-empty,
				// with compression time divided by 1000, and 0 is used otherwise.
				int[] compressionRate = MQUtil.getIntListParameterValue(message, 1611);
				int[] compressionTime = MQUtil.getIntListParameterValue(message, 1612);
                channelStatus = new LinkedHashMap<String, Object>();
				channelStatus.put("Channel Name", MQUtil.getStringParameterValue(message, 3501));
                channelStatus.put("ChannelType", MQUtil.getChannelType(MQUtil.getIntParameterValue(message, 1511)));
                channelStatus.put("Bytes Sent", MQUtil.getComputedValue(channelStatus.get("Bytes Sent"),MQUtil.getIntParameterValue(message, 1535)));
                channelStatus.put("Bytes Received", MQUtil.getComputedValue(channelStatus.get("Bytes Received"),MQUtil.getIntParameterValue(message, 1536)));
                channelStatus.put("Buffers Sent", MQUtil.getComputedValue(channelStatus.get("Buffers Sent"),MQUtil.getIntParameterValue(message, 1538)));
                channelStatus.put("Buffers Received", MQUtil.getComputedValue(channelStatus.get("Buffers Received"),MQUtil.getIntParameterValue(message, 1539)));
                channelStatus.put("CompressionRate", MQUtil.getComputedValue(channelStatus.get("CompressionRate"), compressionRate.length > 0 ? compressionRate[1] : 0 ));
                channelStatus.put("CompressionTime", MQUtil.getComputedValue(channelStatus.get("CompressionTime"), compressionTime.length > 0 ? compressionTime[1] / 1000 : 0 ));
                // MQUtil.getChannelStatus turns the status int into a map whose status,
                // custom_row_availability and custom_row_message entries become row columns.
                channelavailinfo = MQUtil.getChannelStatus(MQUtil.getIntParameterValue(message, 1527));
                channelStatus.put("Status", channelavailinfo.get("status"));
                channelStatus.put("custom_row_availability", channelavailinfo.get("custom_row_availability"));
                channelStatus.put("custom_row_message", channelavailinfo.get("custom_row_message"));
                // The map key is the trimmed name, while the Channel Name column keeps the
                // untrimmed value from the response.
                channelStatusMap.put(channelName,channelStatus);
            }
            if(includeInactives) {
                // all defined channels, to add the inactive ones
                request = new PCFMessage(25);
                request.addParameter(3501, "*");
                responses = agent.send(request);
                for (PCFMessage message : responses) {
                    String channelName = MQUtil.getStringParameterValue(message, 3501).trim();
                    if (isSysChannelFilterEnabled && channelName.startsWith("SYSTEM")) {
                        boolean isWildCard = sysChannels.size() > 0 ? sysChannels.get(0).equals("*") : false;
                        if (!isWildCard ? sysChannelsCondition.equals("exclude") && MQUtil.isPatternMatch(sysChannels, channelName) || sysChannelsCondition.equals("include") && !MQUtil.isPatternMatch(sysChannels, channelName) : isWildCard && sysChannelsCondition.equals("exclude"))
                            continue;
                    }
                    channelStatus = channelStatusMap.get(channelName);
                    // Only channels without an active row are added, with "-" in every counter
                    // column and the status that MQUtil.getChannelStatus gives for 0.
                    if(channelStatus == null){
                        channelStatus = new LinkedHashMap<String, Object>();
                        channelStatus.put("Channel Name", MQUtil.getStringParameterValue(message, 3501));
                        channelStatus.put("ChannelType",MQUtil.getChannelType(MQUtil.getIntParameterValue(message, 1511)));
                        channelStatus.put("Bytes Sent","-");
                        channelStatus.put("Bytes Received","-");
                        channelStatus.put("Buffers Sent","-");
                        channelStatus.put("Buffers Received","-");
                        channelStatus.put("CompressionRate","-");
                        channelStatus.put("CompressionTime","-");
                        channelavailinfo = MQUtil.getChannelStatus(0);
                        channelStatus.put("Status", channelavailinfo.get("status"));
                        channelStatus.put("custom_row_availability",channelavailinfo.get("custom_row_availability"));
                        channelStatus.put("custom_row_message",channelavailinfo.get("custom_row_message"));
                        channelStatusMap.put(channelName, channelStatus);
                    }
                }
            }
            channeltable.append(MQUtil.getRows(channelStatusMap));
        } catch (PCFException pcfe) {
            AMLog.debug("MQSeries DataCollector :: "  + " getchannelStats :: " + "Error in response: " + pcfe);
            PCFMessage[] responses = (PCFMessage[]) pcfe.exceptionSource;
            for (int i = 0; i < responses.length; i++) {
                AMLog.debug(responses[i]);
            }
        } catch (MQException mqe) {
            AMLog.debug("MQSeries DataCollector :: "  + " getchannelStats :: " + " Reason code : " + mqe.reasonCode + " Description : " + PCFConstants.lookupReasonCode(mqe.reasonCode));
        } catch (Exception ex) {
            AMLog.debug("MQSeries DataCollector :: "  + " getchannelStats :: " + " Exception Occured : message : " + ex.getMessage());
        }
        channeltable.append("<--table Channel Monitoring ends-->\n");
        return channeltable.toString();
    }

    /**
     * Builds the Listener Stats table. The first query creates one row per defined listener, with
     * the status MQUtil.getListenerStatus gives for 0. The second query overwrites just the Status
     * column of the listeners it reports. Although the method declares throws Exception, every
     * Exception is caught inside, and a failure drops all rows while keeping the markers.
     */
    public String getListenerStatus(PCFMessageAgent agent) throws Exception{
        StringBuffer listenertable = new StringBuffer();
        listenertable.append("<--table Listener Stats starts-->\n");
        Map<String,LinkedHashMap<String,Object>> listenerStatusMap = new HashMap<String,LinkedHashMap<String,Object>>();
        LinkedHashMap<String,Object> listenerStatus = null;
        HashMap<String, String> listeneravailinfo = null;
        try {
            // listener definitions
            PCFMessage request = new PCFMessage(97);
            request.addParameter(3554, "*");
            int[] attrs = { 1518, 1602, 1522 };
            request.addParameter(1222, attrs);
			PCFMessage[] responses = agent.send(request);
			AMLog.info("MQSeries DataCollector :: "  + " getListenerStatus :: " + "responses.length = " + responses.length);
            for (PCFMessage message : responses) {
                String name = MQUtil.getStringParameterValue(message, 3554).trim();
                listenerStatus = new LinkedHashMap<String,Object>();
                listenerStatus.put("Listener Name",name);
				listenerStatus.put("Session Count", MQUtil.getIntParameterValue(message, 1518));
                listenerStatus.put("BackLog", MQUtil.getIntParameterValue(message, 1602));
                listeneravailinfo = MQUtil.getListenerStatus(0);
                listenerStatus.put("Status", listeneravailinfo.get("status"));
                listenerStatusMap.put(name.trim(),listenerStatus);
            }
            // listener status
            request = new PCFMessage(98);
            request.addParameter(3554, "*");
            attrs = new int[] { 1599 };
            request.addParameter(1223, attrs);
			responses = agent.send(request);
			AMLog.info("MQSeries DataCollector :: "  + " getListenerStatus :: " + "responses.length = " + responses.length);
            for (PCFMessage message : responses) {
                String name = MQUtil.getStringParameterValue(message, 3554).trim();
                listenerStatus = listenerStatusMap.get(name);
                // Status entries for listeners missing from the definition query are ignored.
                if(listenerStatus != null){
                    listeneravailinfo = MQUtil.getListenerStatus(MQUtil.getIntParameterValue(message, 1599));
                    listenerStatus.put("Status", listeneravailinfo.get("status"));
                    listenerStatusMap.put(name,listenerStatus);
                }
            }
            listenertable.append(MQUtil.getRows(listenerStatusMap));
        } catch (PCFException pcfe) {
            AMLog.debug("MQSeries DataCollector :: "  + " getListenerStatus :: " + "Error in response: " + pcfe);
            PCFMessage[] responses = (PCFMessage[]) pcfe.exceptionSource;
            for (int i = 0; i < responses.length; i++) {
                AMLog.debug(responses[i]);
            }
        } catch (MQException mqe) {
            AMLog.debug("MQSeries DataCollector :: "  + " getListenerStatus :: " + " Reason code : " + mqe.reasonCode + " Description : " + PCFConstants.lookupReasonCode(mqe.reasonCode));
        } catch (Exception ex) {
            AMLog.debug("MQSeries DataCollector :: "  + " getListenerStatus :: " + " Exception Occured : message : " + ex.getMessage());
        }
        listenertable.append("<--table Listener Stats ends-->\n");
        return listenertable.toString();
    }
    /**
     * Builds the Service Monitoring table. Definitions create one row per service, keyed by
     * trimmed name, with Status and StartTime set to "-", and the status query then fills those
     * two columns. The status query sits in its own try, so its failure keeps the "-" defaults and
     * the rows are still written. A failure in the definition query leaves only the markers.
     */
    public String getServiceStats(PCFMessageAgent agent){
        StringBuffer servicetable = new StringBuffer();
        servicetable.append("<--table Service Monitoring starts-->\n");
        Map<String, LinkedHashMap<String,Object>> serviceStatusMap = new HashMap<String,LinkedHashMap<String,Object>>();
        LinkedHashMap<String,Object> serviceStatus = null;
        try {
            // service definitions
            PCFMessage request = new PCFMessage(153);
            request.addParameter(2077,"*");
            int[] attrs = { 2077, 121, 139, 2079, 2027, 2028 };
            request.addParameter(1224, attrs);
            PCFMessage[] responses = agent.send(request);
			AMLog.info("MQSeries DataCollector :: "  + " getServiceStats :: " + "responses.length = " + responses.length);
            for (PCFMessage message : responses) {
                String serviceName = MQUtil.getStringParameterValue(message, 2077).trim();
                int serviceType = MQUtil.getIntParameterValue(message, 121);
                serviceStatus = new LinkedHashMap<String, Object>();
                serviceStatus.put("ServiceName",serviceName);
                // Alteration time joins two string parameters with a space before
                // MQUtil.formatDateTime formats them; StartTime below is built the same way.
                serviceStatus.put("AlterationTime",MQUtil.formatDateTime(MQUtil.getStringParameterValue(message, 2027) +" "+MQUtil.getStringParameterValue(message, 2028)));
                serviceStatus.put("ServiceMode",MQUtil.getServiceMode(MQUtil.getIntParameterValue(message, 139)));
                // A service type of 1 gets the server label; any other value gets the command
                // label.
                serviceStatus.put("ServiceType",serviceType == 1 ? FormatUtil.getString("am.mqseries.service.server"):FormatUtil.getString("am.mqseries.service.command"));
                serviceStatus.put("Status","-");
                serviceStatus.put("StartTime","-");
                serviceStatusMap.put(serviceName,serviceStatus);
            }
            try
            {
                // service status; failures here keep the defaults set above
                request = new PCFMessage(154);
                request.addParameter(2077,"*");
                responses = agent.send(request);
				AMLog.info("MQSeries DataCollector :: "  + " getServiceStats :: " + "responses.length = " + responses.length);
                for (PCFMessage message : responses) {
                    // The lookup trims the name to match the trimmed key used when the row was
                    // created.
                    String serviceName = MQUtil.getStringParameterValue(message, 2077).trim();
                    serviceStatus = serviceStatusMap.get(serviceName);
                    if(serviceStatus != null){
                        // Status is read from parameter 1260 and turned into text by
                        // MQUtil.getServiceStatus.
                        serviceStatus.put("Status", MQUtil.getServiceStatus(MQUtil.getIntParameterValue(message, 1260)));
                        serviceStatus.put("StartTime",MQUtil.formatDateTime(MQUtil.getStringParameterValue(message, 3144) +" "+MQUtil.getStringParameterValue(message, 3145)));
                    }
                }
            }
			catch(Exception e) {
                AMLog.debug("MQSeries DataCollector :: "  + " getServiceStats :: " + "Error while getting service status : "+ e.getMessage());
            }
            servicetable.append(MQUtil.getRows(serviceStatusMap));
            }
		catch(PCFException pcfe) {
            AMLog.debug("MQSeries DataCollector :: "  + " getServiceStats :: " + "Error in response: " + pcfe);
            PCFMessage[] responses = (PCFMessage[])pcfe.exceptionSource;
            for (int i = 0; i < responses.length; i++) {
                AMLog.debug(responses[i]);
            }
        } catch (MQException mqe) {
            AMLog.debug("MQSeries DataCollector :: "  + " getServiceStats :: " + " Reason code : " + mqe.reasonCode + " Description : " + PCFConstants.lookupReasonCode(mqe.reasonCode));
        } catch (Exception ex) {
            AMLog.debug("MQSeries DataCollector :: "  + " getServiceStats :: " + " Exception Occured : message : " + ex.getMessage());
        }
        servicetable.append("<--table Service Monitoring ends-->\n");
        return servicetable.toString();
    }
}
