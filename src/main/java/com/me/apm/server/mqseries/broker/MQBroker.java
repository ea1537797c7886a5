/*
 * Connects to a message broker through proxy classes loaded by reflection from a jar chosen by the
 * "v10" property, checks that the broker responds, and renders its execution groups and message
 * flows as key=value lines and pipe-separated tables for data collection. callMain drives one run
 * in this order: connect with waiting, open a queue manager connection, read the poll interval,
 * append the version, flow and group counts, the accounting and JVM resource tables, and the two
 * enabled flags, then append the availability lines and release both connections in finally. Both
 * statistics tables come from one subscription per table to the broker's $SYS topics, parsed to
 * XML and queried with XPath. Discovery reuses connect without waiting, only to test the settings.
 * The static brokerDownCounter is shared by every instance and thread and counts consecutive
 * non-responses per resource id.
 */
package com.me.apm.server.mqseries.broker;

import com.adventnet.adaptors.clients.JarLoader;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.pcf.PCFConstants;
import com.ibm.mq.pcf.PCFException;
import com.ibm.mq.pcf.PCFMessage;
import com.me.apm.server.mqseries.connection.MQConnectionHandler;
import com.me.apm.server.mqseries.exception.BrokerDownException;
import com.me.apm.server.mqseries.exception.BrokerNotRespondingException;
import com.me.apm.server.mqseries.exception.CMPClassNotFoundException;
import com.me.apm.server.mqseries.exception.CMPException;
import com.me.apm.server.mqseries.util.MQUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.joor.Reflect;
import org.joor.ReflectException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 *
 * Data collection and discovery for IBM message brokers.
 */
public class MQBroker implements CustomDCInf, DiscoveryInterface {

    /**
     * Key is resourceId and value is no of times try to check Broker is responding or not
     * if brokerDownCounter value >3 then broker is not available
     */
    public static Hashtable<Integer, Integer> brokerDownCounter = new Hashtable<Integer, Integer>();



    /**
     * If broker is responding return the broker proxy else throw exception
     *
     * @param props
     * @param waitFlag = true for DC and false for Discovery and Save operation
     * @return
     * @throws BrokerDownException
     * @throws CMPClassNotFoundException
     * @throws CMPException
     * @throws BrokerNotRespondingException
     */
    public Object connect(Properties props, boolean waitFlag)
            throws BrokerDownException, CMPClassNotFoundException, CMPException, BrokerNotRespondingException {
        // Declared outside the try so every catch can pass it to disconnect; it is still null when
        // failure comes before getInstance, and disconnect ignores null.
        Object brokerProxy = null;
        try {
            Object bcp = null;
            //If v10 false use ConfigManagerProxy jar
            if (props.getProperty("v10", "false").equalsIgnoreCase("false")) {
                // Resolved against the process working directory, e.g.
                // <cwd>/jre/lib/ext/ConfigManagerProxy.jar; a missing jar surfaces as
                // CMPClassNotFoundException (see the generic catch below), so callers show the
                // class-missing message instead of a connection error.
                String jarPath = new File(".").getCanonicalPath() + File.separator + "jre" + File.separator + "lib" + File.separator + "ext" + File.separator + "ConfigManagerProxy.jar";
                if (!new File(jarPath).exists()) {
                    throw new CMPClassNotFoundException();
                }
                // The loader is also installed as this thread's context class loader and is never
                // reset here, so it stays in place after connect returns or throws.
                JarLoader jarLoader = new JarLoader(jarPath);
                Thread.currentThread().setContextClassLoader(jarLoader);

                // Host, listener port and queue manager go straight from the properties; a missing
                // or non-numeric "Listener Port" makes parseInt throw NumberFormatException, which
                // the generic catch turns into the correct-port message.
                bcp = Reflect.on(jarLoader.loadClass("com.ibm.broker.config.proxy.MQBrokerConnectionParameters"))
                        .create(props.getProperty("Host Name"),
                                Integer.parseInt(props.getProperty("Listener Port")),
                                props.getProperty("Queue Manager"))
                        .get();

                // The channel is applied only when the property exists; the empty strings, the two
                // -1 values and the empty byte array are passed exactly as written.
                if (props.getProperty("Server Connection Channel") != null) {
                    Reflect.on(bcp).call("setAdvancedConnectionParameters", props.getProperty("Server Connection Channel"), "", "", -1, -1, new byte[0]);
                }

                // Credentials are set only when BrokerAuthEnabled equals "true" in any letter
                // case.
                if (props.getProperty("BrokerAuthEnabled", "false").equalsIgnoreCase("true")) {
                    try {
                        Reflect.on(bcp).call("setConnectionUserid", props.getProperty("brokerusername"));
                        Reflect.on(bcp).call("setConnectionPassword", props.getProperty("brokerpassword"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (e.toString().contains("NoSuchMethodException")) {
                            throw new CMPClassNotFoundException();
                        }
                    }
                }
                // getInstance is invoked statically on the BrokerProxy class; the result stays an
                // untyped Object and is used only through reflection from here on.
                brokerProxy = Reflect.on(jarLoader.loadClass("com.ibm.broker.config.proxy.BrokerProxy"))
                        .call("getInstance", bcp)
                        .get();
            } else if (props.getProperty("v10", "false").equalsIgnoreCase("true")) {
                //If v10 true use IntegrationAPI jar
                String jarPath = new File(".").getCanonicalPath() + File.separator + "jre" + File.separator + "lib" + File.separator + "ext" + File.separator + "IntegrationAPI.jar";
                // Same missing-jar rule as above, with IntegrationAPI.jar; this branch reads
                // "BrokerPort" instead of "Listener Port" and takes no queue manager. A "v10"
                // value other than true or false selects neither branch and leaves brokerProxy
                // null.
                if (!new File(jarPath).exists()) {
                    throw new CMPClassNotFoundException();
                }
                JarLoader jarLoader = new JarLoader(jarPath);
                Thread.currentThread().setContextClassLoader(jarLoader);

                // The credential constructor is chosen when auth is enabled with a user name that
                // is not "", or whenever SSLEnabled is "true". Example: BrokerAuthEnabled=true,
                // brokerusername="", SSLEnabled=false gives the host/port constructor, while an
                // absent brokerusername (null) still picks the credential one. The SSL argument is
                // Boolean.parseBoolean, so a missing property gives false.
                if ((props.getProperty("BrokerAuthEnabled", "false").equalsIgnoreCase("true") && !("".equals(props.getProperty("brokerusername")))) || (props.getProperty("SSLEnabled", "false").equalsIgnoreCase("true"))) {
                    bcp = Reflect.on(jarLoader.loadClass("com.ibm.broker.config.proxy.IntegrationNodeConnectionParameters"))
                            .create(props.getProperty("Host Name"),
                                    Integer.parseInt(props.getProperty("BrokerPort")),
                                    props.getProperty("brokerusername"), props.getProperty("brokerpassword"), Boolean.parseBoolean(props.getProperty("SSLEnabled")))
                            .get();
                } else {
                    // Host and port only; no credentials or SSL flag reach the broker.
                    bcp = Reflect.on(jarLoader.loadClass("com.ibm.broker.config.proxy.IntegrationNodeConnectionParameters"))
                            .create(props.getProperty("Host Name"),
                                    Integer.parseInt(props.getProperty("BrokerPort")))
                            .get();
                }
                //-1 for use default
                Reflect.on(bcp).call("setAdvancedConnectionParameters", -1, -1);

                brokerProxy = Reflect.on(jarLoader.loadClass("com.ibm.broker.config.proxy.BrokerProxy"))
                        .call("getInstance", bcp)
                        .get();
            }
            // Logged for both jar branches once a proxy object exists; at this point no response
            // from the broker has been checked yet.
            AMLog.debug("MQBroker :: connect :: connected to broker queue manager");
            //wait till 15secs for broker response
            if (waitFlag) {
                // The 15000 ms retry setting is applied only when waitFlag is true (data
                // collection); discovery and save keep the proxy's own settings.
                Reflect.on(brokerProxy).call("setRetryCharacteristics", 15000L);
            }

            // The same waitFlag is passed as the argument, and the reflected result is unboxed
            // from Boolean.
            boolean brokerIsResponding = (Boolean) Reflect.on(brokerProxy).call("hasBeenPopulatedByBroker", waitFlag).get();

            // -1 means no resource id was given; such calls never touch brokerDownCounter, so they
            // can only end in BrokerNotRespondingException and never in BrokerDownException.
            int resourceId = -1;
            if (props.getProperty("resourceid") != null) {
                resourceId = Integer.parseInt(props.getProperty("resourceid"));
            }
            if (!brokerIsResponding) {
                AMLog.debug("MQBroker :: connect :: no response from broker");
                // The counter must already exceed 3. Trace for one resource: non-responses 1 to 4
                // store 1, 2, 3, 4 and throw NotResponding; the fifth sees 4 > 3 and throws
                // BrokerDown, without incrementing again, so the value stays 4 and every later
                // miss also reports down until a response clears it.
                if (brokerDownCounter.get(resourceId) != null && brokerDownCounter.get(resourceId) > 3) {
                    //Disconnect before throwing exception in case of broker is down
                    disconnect(brokerProxy);
                    AMLog.debug("MQBroker :: connect :: Broker is not responding three times it seems broker is down");
                    throw new BrokerDownException("Broker Down");
                } else {
                    AMLog.debug("MQBroker :: connect :: Broker is not responding first time. resource id added to brokerDownCounter");
                    //Add resource id to brokerDownCounter map
                    if (resourceId != -1) {
                        // Starts from 0 when the id is not yet in the map; the pre-increment
                        // stores count + 1.
                        int count = brokerDownCounter.get(resourceId) != null ? brokerDownCounter.get(resourceId) : 0;
                        brokerDownCounter.put(resourceId, ++count);
                    }
                    //Disconnect before throwing exception in case of broker is not responding
                    disconnect(brokerProxy);
                    // Both exceptions above are thrown after disconnecting, and the dedicated
                    // catches below rethrow them untouched.
                    throw new BrokerNotRespondingException("Broker Not Responding");
                }
            } else {
                AMLog.debug("MQBroker :: connect :: connected to broker");
                //Remove Broker down resource from brokerDownCounter 
                if (brokerDownCounter.get(resourceId) != null) {
                    // A single successful response resets the streak for this resource to nothing.
                    brokerDownCounter.remove(resourceId);
                    AMLog.debug("MQBroker :: connect :: Broker is up  resource id removed from brokerDownCounter");
                }
                // The caller owns the returned proxy and must pass it to disconnect when done.
                return brokerProxy;
            }

        } catch (ReflectException e) {
            // The reflection failure's cause is only visible in the printed trace, so the whole
            // stack trace is rendered to text and matched by substring below.
            disconnect(brokerProxy);
            Writer result = new StringWriter();
            PrintWriter printWriter = new PrintWriter(result);
            e.printStackTrace(printWriter);

            String error = result.toString();
            AMLog.debug("MQBroker :: connect :: Reflection error occured  cause : " + error);
            // Missing classes, including the "checkJettyMissingClass" marker, map to
            // CMPClassNotFoundException.
            if ((error.contains("NoClassDefFoundError")) || (error.contains("ClassNotFoundException")) || (error.contains("checkJettyMissingClass"))) {

                throw new CMPClassNotFoundException();
            } else if (error.contains("A broker has not been defined on queue manager")) {
                // This message is already resolved text, not a key.
                throw new CMPException(FormatUtil.getString("am.mqseries.broker.notdefined"));

            } else if (error.contains("ConfigManagerProxyLoggedMQException") || error.contains("ConfigManagerProxyLoggedException")) {

                // Extracts the text after the logged exception's class name. Example:
                // "...ConfigManagerProxyLoggedMQException: Queue manager not reachable\n\tat ..."
                // leaves ": Queue manager not reachable\n...", and substring(2, first newline)
                // yields "Queue manager not reachable". If the class name ends the trace, the
                // exception's own message is used instead.
                String excClass = error.indexOf("ConfigManagerProxyLoggedMQException") != -1 ? "ConfigManagerProxyLoggedMQException" : "ConfigManagerProxyLoggedException";
                String logException = error.substring(error.indexOf(excClass) + excClass.length());
                String exMsg = "".equals(logException) ? e.getMessage() : logException.substring(2, logException.indexOf("\n"));

                throw new CMPException(exMsg);
            }

            // Any other reflection failure carries the raw ReflectException message.
            throw new CMPException(e.getMessage());

        } catch (NoClassDefFoundError e) {

            // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch to be
            // mapped.
            e.printStackTrace();
            throw new CMPClassNotFoundException();

        } catch (BrokerNotRespondingException e) {

            // Rethrown as is so the generic catch below does not wrap it in CMPException.
            throw e;
        } catch (BrokerDownException e) {

            // Same reason as above; disconnect has already been called before this was thrown.
            throw e;
        } catch (Exception e) {

            // This catch also receives the CMPClassNotFoundException thrown for a missing jar or a
            // missing setter, since those are thrown inside the try.
            disconnect(brokerProxy);
            // With the inherited Throwable.toString the text starts with the class name, so a
            // CMPClassNotFoundException from the try matches "ClassNotFoundException" here and is
            // rethrown as the same type.
            if (e.toString().contains("NoClassDefFoundError") || e.toString().contains("ClassNotFoundException") || e.toString().contains("checkJettyMissingClass")) {
                throw new CMPClassNotFoundException();
            } else if (e.toString().contains("NumberFormatException")) {
                // Any NumberFormatException, whether from a port or from resourceid, gets the
                // correct-port message.
                throw new CMPException(FormatUtil.getString("am.mqseries.broker.correctport.text"));
            }
            AMLog.debug("MQBroker :: connect :: Exception :" + e.toString());
            e.printStackTrace();
            // Remaining failures carry their raw message into CMPException.
            throw new CMPException(e.getMessage());
        }
    }

    /**
     * Disconnect broker connection
     *
     * @param brokerProxy
     */
    public void disconnect(Object brokerProxy) {
        // Null-safe and never throws: a failure in either call is only logged and printed, so
        // callers can use it freely in catch and finally blocks.
        try {
            if (brokerProxy != null) {
                AMLog.debug("MQBroker :: disconnect :: calling disconnect...");
                Reflect.on(brokerProxy).call("disconnect");
                //call disconnect a second time
                AMLog.debug("MQBroker :: disconnect :: calling again disconnect...");
                Reflect.on(brokerProxy).call("disconnect");
            }
        } catch (Exception e) {
            AMLog.debug("MQBroker :: disconnect :: Erorr occurred while disconnecting broker " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Get Broker's execution group status
     * TotalEGRunning=
     * TotalEGStopped=
     *
     * @param brokerProxy
     * @return
     */
    public String getExecutionGropStatus(Object brokerProxy) {
        // Output is two lines, e.g. three groups with two running give
        // "TotalEGRunning=2\nTotalEGStopped=1\n"; any failure before the appends returns an empty
        // string.
        StringBuffer exeGrpStatus = new StringBuffer();
        try {
            //Getting executionGroup
            Enumeration<?> allEGsInThisBroker = (Enumeration) Reflect.on(brokerProxy).call("getExecutionGroups", new Properties()).get();

            Object thisEG = null;
            boolean isRunning = false;
            int runningEGCounter = 0;
            int stoppedEGCounter = 0;

            while (allEGsInThisBroker.hasMoreElements()) {
                thisEG = allEGsInThisBroker.nextElement();
                // The reflected result is turned to text and parsed, so only "true" in any letter
                // case counts as running; anything else, including null, counts as stopped.
                isRunning = Boolean.parseBoolean(Reflect.on(thisEG).call("isRunning").toString());

                if (isRunning) {
                    runningEGCounter++;
                } else {
                    stoppedEGCounter++;
                }
            }

            exeGrpStatus.append("TotalEGRunning").append("=").append(runningEGCounter).append("\n");
            exeGrpStatus.append("TotalEGStopped").append("=").append(stoppedEGCounter).append("\n");

        } catch (Exception e) {
            AMLog.debug("MQBroker :: getExecutionGropStatus :: error occurred while getting execution grop status : " + e.getMessage());
            e.printStackTrace();
        }
        return exeGrpStatus.toString();
    }

    /**
     * Get Broker's MessageFlow status
     * TotalMsgFlowsRunning=
     * TotalMsgFlowsStopped=
     *
     * @param brokerProxy
     * @return
     */
    public String getMessageFlowStatus(Object brokerProxy) {
        // Counts flows across all execution groups together; like the group status, an error
        // anywhere returns an empty string.
        StringBuffer msgFlowStatus = new StringBuffer();

        try {
            //Getting executionGroup
            Enumeration<?> allEGsInThisBroker = (Enumeration) Reflect.on(brokerProxy).call("getExecutionGroups", new Properties()).get();

            //Getting MessageFlow inside execution group
            Enumeration<?> allMsgFlowInThisEG = null;
            Object thisExeGrp = null;
            Object thisMsgFlow = null;

            int runningFlowCounter = 0;
            int stoppedFlowCounter = 0;

            while (allEGsInThisBroker.hasMoreElements()) {
                // get() unwraps the same element; the enumeration is walked once per call, so each
                // call queries the broker again.
                thisExeGrp = Reflect.on(allEGsInThisBroker.nextElement()).get();

                //Getting all messageflow inside this execution group 
                allMsgFlowInThisEG = (Enumeration) Reflect.on(thisExeGrp).call("getMessageFlows", new Properties()).get();

                while (allMsgFlowInThisEG.hasMoreElements()) {
                    thisMsgFlow = allMsgFlowInThisEG.nextElement();
                    boolean isMsgFlowRunning = (Boolean) Reflect.on(thisMsgFlow).call("isRunning").get();

                    if (isMsgFlowRunning) {
                        runningFlowCounter++;
                    } else {
                        stoppedFlowCounter++;
                    }
                }
            }
            msgFlowStatus.append("TotalMsgFlowsRunning").append("=").append(runningFlowCounter).append("\n");
            msgFlowStatus.append("TotalMsgFlowsStopped").append("=").append(stoppedFlowCounter).append("\n");

        } catch (Exception e) {
            AMLog.debug("MQBroker :: getMessageFlowStatus :: error occurred while getting message flow status : " + e.getMessage());
            e.printStackTrace();
        }
        return msgFlowStatus.toString();
    }

    /**
     * Create table for Message Flow Statistics
     *
     * @param brokerProxy
     * @param queueManager
     * @param pollInterval
     * @return
     */
    public String getAccoutingStatistics(Object brokerProxy, MQQueueManager queueManager, int pollInterval) {
        // The start and end marker lines frame a pipe table of 13 columns: the 11 named ones plus
        // custom_row_availability and custom_row_message; every row below must produce exactly 13
        // fields.
        StringBuffer msgFlowStatus = new StringBuffer();
        msgFlowStatus.append("<--table Message Flow Accouting Statistics starts-->\n");
        try {

            msgFlowStatus.append("MessageFlowName|ExecutionGroupName|NumberOfInputMessagesPerMin|"
                    + "TotalNumberOfMQErrors|NumberOfCommitsPerMin|NumberOfBackoutsPerMin|NumberOfTimeoutsPerMin|CPUTimeInms|"
                    + "NumberOfMQErrorsPerMin|Status|Display Name|")
                    .append("custom_row_availability").append("|")
                    .append("custom_row_message").append("\n");
            Document doc = null;
            XPath xPath = null;
            // When no flow has statistics enabled, no subscription is made, doc and xPath stay
            // null, and every row gets dashes.
            boolean isStatEnabled = isAccoutingStatisticsEnabled(brokerProxy);

            //Retrive all topics $SYS/Broker/#/StatisticsAccounting/Archive/# once
            if (isStatEnabled) {
                // One wildcard subscription under this broker's name collects the archive records
                // of all flows at once; 2000 is passed to subscribe here, while the resource table
                // passes 0.
                String topicString = "$SYS/Broker/" + Reflect.on(brokerProxy).call("getName").toString() + "/StatisticsAccounting/Archive/#";
                String subscriptionResult = MQUtil.subscribe(queueManager, topicString, "", 2000);
                // The parsed document is reused for every flow lookup in the loops below.
                doc = MQUtil.convertAsXML(subscriptionResult);
                xPath = XPathFactory.newInstance().newXPath();
            }

            //Getting executionGroup
            Enumeration<?> allEGsInThisBroker = (Enumeration) Reflect.on(brokerProxy).call("getExecutionGroups", new Properties()).get();

            //Getting MessageFlow inside execution group
            Enumeration<?> allMsgFlowInThisEG = null;
            Object thisExeGrp = null;
            Object thisMsgFlow = null;

            while (allEGsInThisBroker.hasMoreElements()) {
                thisExeGrp = allEGsInThisBroker.nextElement();

                //Getting all messageflow inside this execution group 
                allMsgFlowInThisEG = (Enumeration) Reflect.on(thisExeGrp).call("getMessageFlows", new Properties()).get();

                while (allMsgFlowInThisEG.hasMoreElements()) {
                    // A failing flow is logged and the loop moves on to the next flow. Whatever
                    // part of its row was already appended is dropped from the buffer.
                    int rowStart = msgFlowStatus.length();
                    try {
                        thisMsgFlow = allMsgFlowInThisEG.nextElement();
                        boolean isMsgFlowRunning = (Boolean) Reflect.on(thisMsgFlow).call("isRunning").get();

                        String exeGrpName = Reflect.on(thisExeGrp).call("getName").toString();
                        String msgFlowName = Reflect.on(thisMsgFlow).call("getName").toString();

                        //Names are passed as XPath variables so quotes in them cannot alter the expression
                        if (isStatEnabled) {
                            // The resolver returns the group name for the variable exeGrpName and
                            // the flow name for any other variable; it is replaced for each flow
                            // because the lambda captures that flow's names.
                            xPath.setXPathVariableResolver(variable -> "exeGrpName".equals(variable.getLocalPart()) ? exeGrpName : msgFlowName);
                        }
                        // Only the first matching MessageFlow record is read below; nodeList is
                        // null when statistics are off.
                        NodeList nodeList = isStatEnabled ? (NodeList) xPath.compile("/MQResult/WMQIStatisticsAccounting/MessageFlow[@ExecutionGroupName = $exeGrpName and @MessageFlowName = $msgFlowName]").evaluate(doc, XPathConstants.NODESET) : null;

                        // Seconds to whole minutes by integer division, e.g. 300 becomes 5 and 90
                        // becomes 1.
                        int pollIntervalInMin = pollInterval / 60;
                        msgFlowStatus.append(msgFlowName + "#" + exeGrpName).append("|").append(exeGrpName).append("|");
                        if (isMsgFlowRunning && (nodeList != null && nodeList.getLength() > 0)) {
                            // Each attribute is parsed as int; a missing or non-numeric value
                            // throws, and the catch below drops the half-written row.
                            int totInputMsg = Integer.parseInt(MQUtil.getNodeAttr("TotalInputMessages", nodeList.item(0)));
                            int totMQError = Integer.parseInt(MQUtil.getNodeAttr("TotalNumberOfMQErrors", nodeList.item(0)));
                            int totCommits = Integer.parseInt(MQUtil.getNodeAttr("TotalNumberOfCommits", nodeList.item(0)));
                            int totBackout = Integer.parseInt(MQUtil.getNodeAttr("TotalNumberOfBackouts", nodeList.item(0)));
                            int totTimeout = Integer.parseInt(MQUtil.getNodeAttr("TotalNumberOfTimeOutsWaitingForRepliesToAggregateMessages", nodeList.item(0)));
                            int cpuTime = Integer.parseInt(MQUtil.getNodeAttr("TotalCPUTime", nodeList.item(0)));

                            // Per-minute rates use integer division, e.g. 1234 input messages over
                            // a 5-minute interval give 246.
                            msgFlowStatus.append(totInputMsg / pollIntervalInMin).append("|");
                            // MQ errors stay a total, unlike the per-minute columns around it.
                            msgFlowStatus.append(totMQError).append("|");
                            msgFlowStatus.append(totCommits / pollIntervalInMin).append("|");
                            msgFlowStatus.append(totBackout / pollIntervalInMin).append("|");
                            msgFlowStatus.append(totTimeout / pollIntervalInMin).append("|");
                            // Integer division by 1000, e.g. 25400 becomes 25.
                            msgFlowStatus.append(cpuTime / 1000).append("|");
                            // The MQ-errors-per-minute column is always written as 0.
                            msgFlowStatus.append("0|");
                        } else {
                            // Seven dashes fill the same seven value columns when the flow is
                            // stopped or no record was found, keeping the row at 13 fields.
                            msgFlowStatus.append("-|-|-|-|-|-|-|");
                        }

                        // Status, then the plain flow name as display name, then the 1/0
                        // availability and its message fill the last four columns.
                        msgFlowStatus.append(isMsgFlowRunning ? "Running" : "Stopped").append("|");
                        msgFlowStatus.append(msgFlowName).append("|");
                        msgFlowStatus.append(isMsgFlowRunning ? "1" : "0").append("|");
                        msgFlowStatus.append(isMsgFlowRunning ? "Message Flow is Available as the status of the message flow is running" : "Message Flow is not Available as the status of the message flow is stopped ").append("\n");
                    } catch (Exception e) {
                        msgFlowStatus.setLength(rowStart);
                        AMLog.debug("MQBroker :: getMessageFlowStatus :: error occurred while getting message flow status : " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            // An outer failure keeps any rows already written; the end marker is still appended
            // after the try.
            AMLog.debug("MQBroker :: getAccoutingStatistics :: error occurred while getting accouting statistics: " + e.getMessage());
            e.printStackTrace();
        }
        msgFlowStatus.append("<--table Message Flow Accouting Statistics ends-->\n");
        return msgFlowStatus.toString();
    }

    /**
     * get JVM Resource Statistics
     *
     * @param brokerProxy
     * @param queueManager
     * @return
     */
    public String getResourceStatistics(Object brokerProxy, MQQueueManager queueManager) {
        // The table has 10 columns: the five XML attributes in attributes[0] plus the five in
        // attributes[1].
        StringBuffer jvmResourceStatus = new StringBuffer();

        jvmResourceStatus.append("<--table ExecutionGroup JVM Resource Statistics starts-->\n");
        try {
            // The first row of names doubles as header and as the attribute names read from each
            // JVM summary node; the second row names columns filled by this code.
            String[][] attributes = {{"UsedMemoryInMB", "CommittedMemoryInMB", "MaxMemoryInMB", "CumulativeGCTimeInSeconds", "CumulativeNumberOfGCCollections"},
            {"ExecutionGroupName", "FreeMemory", "GCPerMin", "GCTime", "Status"}};

            jvmResourceStatus.append(FormatUtil.join(attributes[0], "|")).append("|");
            jvmResourceStatus.append(FormatUtil.join(attributes[1], "|")).append("\n");

            Document doc = null;
            XPath xPath = null;

            //Retrive all topics $SYS/Broker/#/ResourceStatistics/#/ once
            boolean isStatEnabled = isResourceStatisticsEnabled(brokerProxy);
            if (isStatEnabled) {
                // One wildcard subscription fetches the resource statistics of all execution
                // groups under this broker.
                String topicString = "$SYS/Broker/" + Reflect.on(brokerProxy).call("getName").toString() + "/ResourceStatistics/#/";
                String subscriptionResult = MQUtil.subscribe(queueManager, topicString, "", 0);
                doc = MQUtil.convertAsXML(subscriptionResult);
                xPath = XPathFactory.newInstance().newXPath();
            }
            //Getting executionGroup
            Enumeration<?> allEGsInThisBroker = (Enumeration) Reflect.on(brokerProxy).call("getExecutionGroups", new Properties()).get();
            Object thisExeGrp = null;

            while (allEGsInThisBroker.hasMoreElements()) {
                thisExeGrp = allEGsInThisBroker.nextElement();

                try {
                    String exeGrpName = Reflect.on(thisExeGrp).call("getName").toString();
                    boolean isexeGrpRunning = (Boolean) Reflect.on(thisExeGrp).call("isRunning").get();

                    //Name is passed as an XPath variable so quotes in it cannot alter the expression
                    if (isStatEnabled) {
                        // The resolver returns the group name for any variable, which is enough
                        // because the expression uses only $exeGrpName.
                        xPath.setXPathVariableResolver(variable -> exeGrpName);
                    }
                    // Selects the summary identifier under the JVM resource type for this group;
                    // only the first match is read.
                    NodeList nodeList = isStatEnabled ? (NodeList) xPath.compile("/MQResult/ResourceStatistics[@executionGroupName = $exeGrpName]/ResourceType[@name ='JVM']/resourceIdentifier[@name = 'summary']").evaluate(doc, XPathConstants.NODESET) : null;

                    if (isexeGrpRunning && (nodeList != null && nodeList.getLength() > 0)) {
                        for (String attr : attributes[0]) {
                            // Values are copied as text without parsing, so missing attributes
                            // pass through as whatever getNodeAttr returns.
                            jvmResourceStatus.append(MQUtil.getNodeAttr(attr, nodeList.item(0))).append("|");
                        }
                    } else {
                        for (String attr : attributes[0]) {
                            // Five dashes keep the row aligned when the group is stopped,
                            // statistics are off or no record exists.
                            jvmResourceStatus.append("-").append("|");
                        }
                    }

                    // FreeMemory, GCPerMin and GCTime are always written as 0.
                    jvmResourceStatus.append(exeGrpName).append("|0|0|0|");
                    jvmResourceStatus.append(isexeGrpRunning ? "Running" : "Stopped");
                    jvmResourceStatus.append("\n");
                } catch (Exception e) {
                    // A failure in one group is printed and the loop moves on to the next group.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            AMLog.debug("MQBroker :: getJVMResourceStatistics :: error occurred while getting jvm resource status : " + e.getMessage());
            e.printStackTrace();
        }
        // Appended outside the try so the table is closed even after a failure.
        jvmResourceStatus.append("<--table ExecutionGroup JVM Resource Statistics ends-->\n");
        return jvmResourceStatus.toString();
    }

    /**
     * DC to monitor the broker
     *
     * @param props
     * @return
     */
    @Override
    public String callMain(Properties props) {

        // Stays "0" unless a broker-down or an MQException with completion code 2 sets it to "1".
        String avaialability = "0";
        String availmess = "am.datacollection.success";
        String custom_dc_error_code = "information";
        String custom_dc_error_message = "Data Collection Successful";
        StringBuffer output = new StringBuffer();

        long starttime = System.currentTimeMillis();
        AMLog.info("MQBroker :: callMain :: DC starts for resourceid " + props.getProperty("resourceid") + " at " + System.currentTimeMillis());

        MQConnectionHandler connHandler = null;
        Object brokerProxy = null;
        MQBroker mqbroker = null;

        try {

            // brokerDownCounter is static, so this fresh instance still sees the streak kept by
            // earlier runs.
            mqbroker = new MQBroker();
            // Connecting with waitFlag true applies the 15-second retry and updates
            // brokerDownCounter for this resource id.
            brokerProxy = mqbroker.connect(props, true);

            // Opened only after the broker answered; if connect throws, connHandler stays null and
            // finally skips returnConnection.
            connHandler = new MQConnectionHandler(props);

            String pollInter = DBUtil.getSingleDataFromDB("select pollinterval from AM_ScriptArgs where resourceid = " + props.getProperty("resourceid"));
            // A missing poll interval row falls back to 300 seconds; a non-numeric value throws
            // and lands in the generic catch.
            int pollInterval = Integer.parseInt(pollInter != null ? pollInter : "300");

            //Broker version
            String brokerVer = Reflect.on(brokerProxy).call("getBrokerVersion").toString();
            // The output order here fixes the order of sections: version, flow counts, group
            // counts, accounting table, resource table, then flags.
            output.append("BrokerVersion").append("=").append(brokerVer).append("\n");

            //Appending broker message output
            output.append(mqbroker.getMessageFlowStatus(brokerProxy));
            output.append(mqbroker.getExecutionGropStatus(brokerProxy));
            output.append(mqbroker.getAccoutingStatistics(brokerProxy, connHandler.getQmanagerConnection(), pollInterval));
            output.append(mqbroker.getResourceStatistics(brokerProxy, connHandler.getQmanagerConnection()));

            // Both flags walk the broker again rather than reusing the checks done inside the
            // statistics methods.
            output.append("AccStatEnabled").append("=").append(isAccoutingStatisticsEnabled(brokerProxy)).append("\n");
            output.append("ResourceStatEnabled").append("=").append(isResourceStatisticsEnabled(brokerProxy)).append("\n");

        } catch (PCFException pcfe) {
            // PCFException extends MQException, so it must be caught before it; availability stays
            // "0" here.
            custom_dc_error_code = "error";
            custom_dc_error_message = FormatUtil.getString("am.mqseries.error.connection.text");
            AMLog.debug("MQBroker ::  callMain :: Error in response: ");
            // Each PCF response message carried by the exception is logged one by one.
            PCFMessage[] responses = (PCFMessage[]) pcfe.exceptionSource;
            for (int i = 0; i < responses.length; i++) {
                AMLog.debug(responses[i]);
            }
        } catch (MQException mqe) {

            // Only completion code 2 marks the monitor unavailable, and the message is chosen by
            // reason code; reason 2033 sets availability back to "0" and keeps the success
            // message. Completion code 1 is only logged, and other codes change nothing.
            if (mqe.completionCode == 2) {
                avaialability = "1";
                if (mqe.reasonCode == 2059) {

                    // The message embeds the host name and listener port from the properties.
                    availmess = FormatUtil.getString("am.mqseries.manager.notavailable.text", new String[]{props.getProperty("Host Name"), props.getProperty("Listener Port")});
                } else if (mqe.reasonCode == 2009) {
                    availmess = FormatUtil.getString("am.mqseries.manager.correctparams.text");
                } else if (mqe.reasonCode == 2033) {
                    avaialability = "0";
                } else if (mqe.reasonCode == 2397) {
                    // The message embeds the reason code, its name from lookupReasonCode and the
                    // help link.
                    availmess = FormatUtil.getString("am.mqseries.ssl.error.text", new String[]{"" + mqe.reasonCode, PCFConstants.lookupReasonCode(mqe.reasonCode), DBUtil.getHelpLink()});
                } else {
                    // Any other reason code is appended with its number and name after the generic
                    // down text.
                    availmess = FormatUtil.getString("am.mqseries.manager.monitordown.text") + FormatUtil.getString("am.mqseries.errormsg.reasoncode") + mqe.reasonCode + "(" + PCFConstants.lookupReasonCode(mqe.reasonCode) + ")";
                }

            } else if (mqe.completionCode == 1) {
                //warning
                AMLog.debug("MQBroker ::  callMain :: Warning: mqManager" + props.getProperty("Queue Manager") + " has errors... ReasonCode" + mqe.reasonCode + "(" + com.ibm.mq.pcf.PCFConstants.lookupReasonCode(mqe.reasonCode) + ").");
            }
            AMLog.debug("MQBroker ::  callMain :: Reason code :" + mqe.reasonCode + " Description :" + PCFConstants.lookupReasonCode(mqe.reasonCode));
            mqe.printStackTrace();

        } catch (NoClassDefFoundError ex) {
            // Each connect failure below sets the error code and message but leaves availability
            // at "0", except broker down.
            custom_dc_error_code = "error";
            custom_dc_error_message = FormatUtil.getString("am.webclient.mqseries.classnotfound.text");
            ex.printStackTrace();
        } catch (CMPClassNotFoundException ex) {

            custom_dc_error_code = "error";
            custom_dc_error_message = FormatUtil.getString("am.mqseries.broker.classmissing");
            ex.printStackTrace();
        } catch (BrokerNotRespondingException ex) {
            custom_dc_error_code = "error";
            custom_dc_error_message = FormatUtil.getString("am.mqbroker.not.responding");
            ex.printStackTrace();
        } catch (BrokerDownException ex) {

            // Broker down is the only non-MQ failure that marks the monitor unavailable.
            avaialability = "1";
            // The literal "Broker Down" is passed to FormatUtil.getString as the key.
            availmess = FormatUtil.getString("Broker Down");
            custom_dc_error_code = "error";
            custom_dc_error_message = FormatUtil.getString("am.mqbroker.down");
            ex.printStackTrace();
        } catch (FileNotFoundException ex) {
            custom_dc_error_code = "error";
            // Mapped to the SSL store message with the help link.
            custom_dc_error_message = FormatUtil.getString("am.mqseries.ssl.store.notexists.text", new String[]{DBUtil.getHelpLink()});
            ex.printStackTrace();
        } catch (Exception ex) {

            // Any other failure, including CMPException from connect, gets the generic connection
            // error.
            custom_dc_error_code = "error";
            custom_dc_error_message = FormatUtil.getString("am.mqseries.error.connection.text");
            ex.printStackTrace();
        } finally {
            // Runs on success as well; when connect threw, brokerProxy is still null, so
            // disconnect does nothing there because connect already disconnected.
            if (mqbroker != null) {
                mqbroker.disconnect(brokerProxy);
            }
            if (connHandler != null) {
                // The queue manager connection is given back to the handler in every outcome where
                // one was opened.
                connHandler.returnConnection();
            }
        }
        // These two lines are always appended; the error pair follows only when some catch set the
        // code to "error".
        output.append("script_availability").append("=").append(avaialability).append("\n");
        output.append("script_message").append("=").append(availmess).append("\n");
        if (custom_dc_error_code.equals("error")) {
            output.append("custom_dc_error_code").append("=").append(custom_dc_error_code).append("\n");
            output.append("custom_dc_error_message").append("=").append(custom_dc_error_message).append("\n");
        }
        long endtime = System.currentTimeMillis();
        AMLog.info("MQBroker :: DC ends for resourceid " + props.getProperty("resourceid") + " at " + System.currentTimeMillis());
        // Duration is truncated to whole seconds, so a run of 1.9 s logs as 1.
        AMLog.info("MQBroker :: callMain ::  DC Time : " + ((endtime - starttime) / 1000) + " seconds");
        // The complete output is logged at info level on every run.
        AMLog.info("MQBroker :: callMain ::  output  : " + output);
        return output.toString();
    }

    /**
     * Check for accouting statistics is enabled in atleast one message flow
     *
     * @param brokerProxy
     * @return true if accounting statistics enabled in atleast one message flow
     */
    private boolean isAccoutingStatisticsEnabled(Object brokerProxy) {
        // Any flow with statistics enabled sets true and the loop keeps walking; an exception
        // midway returns whatever was found so far.
        boolean result = false;
        try {
            //Getting executionGroup
            Enumeration<?> allEGsInThisBroker = (Enumeration) Reflect.on(brokerProxy).call("getExecutionGroups", new Properties()).get();

            //Getting MessageFlow inside execution group
            Enumeration<?> allMsgFlowInThisEG = null;
            Object thisExeGrp = null;
            Object thisMsgFlow = null;

            while (allEGsInThisBroker.hasMoreElements()) {
                thisExeGrp = allEGsInThisBroker.nextElement();

                //Getting all messageflow inside this execution group 
                allMsgFlowInThisEG = (Enumeration) Reflect.on(thisExeGrp).call("getMessageFlows", new Properties()).get();

                while (allMsgFlowInThisEG.hasMoreElements()) {

                    thisMsgFlow = allMsgFlowInThisEG.nextElement();
                    // false is passed as the argument exactly as written, and the reflected result
                    // is unboxed from Boolean.
                    boolean isStatisticsEnabled = (Boolean) Reflect.on(thisMsgFlow).call("getStatisticsEnabled", false).get();

                    if (isStatisticsEnabled) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: error occurred  : " + e.getMessage());
        }
        AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: result : " + result);
        return result;
    }

    /**
     * Check for resource Statistics is enabled in atleast one Execution group
     *
     * @param brokerProxy
     * @return true if JVM resource statistics enabled in atleast one Execution Group
     */
    private boolean isResourceStatisticsEnabled(Object brokerProxy) {
        // Same rule per execution group, asking only about the "JVM" resource type; an exception
        // returns the result found so far.
        boolean result = false;
        try {
            //Getting executionGroup
            Enumeration<?> allEGsInThisBroker = (Enumeration) Reflect.on(brokerProxy).call("getExecutionGroups", new Properties()).get();

            Object thisExeGrp = null;

            while (allEGsInThisBroker.hasMoreElements()) {
                thisExeGrp = allEGsInThisBroker.nextElement();
                boolean isJVMStatEnabled = (Boolean) Reflect.on(thisExeGrp).call("getResourceStatisticsEnabled", "JVM").get();

                if (isJVMStatEnabled) {
                    result = true;
                }
            }
        } catch (Exception e) {
            AMLog.debug("MQBroker :: isResourceStatisticsEnabled :: error occurred  : " + e.getMessage());
        }
        AMLog.debug("MQBroker :: isResourceStatisticsEnabled :: result : " + result);
        return result;
    }

    /**
     * Discover
     *
     * @param config
     * @return
     */
    @Override
    public Properties discover(Properties config) {
        // Discovery is the same credential check and returns its properties unchanged.
        Properties toreturn = CheckAuthentication(config);
        return toreturn;
    }

    /**
     * Connect to the broker using the config properties. If the connection
     * succeeds authentication is passed else not
     *
     * @param props
     * @return
     */
    @Override
    public Properties CheckAuthentication(Properties props) {

        // Success defaults; each catch below replaces both values.
        String availmess = "Authentication Passed";
        String authentication = "passed";
        Properties authresult = new Properties();
        //Mask passwords before logging the properties
        Properties loggedProps = new Properties();
        // Any key containing "password" in any letter case, such as brokerpassword, is logged as
        // asterisks.
        for (String key : props.stringPropertyNames()) {
            loggedProps.setProperty(key, key.toLowerCase().contains("password") ? "*****" : props.getProperty(key));
        }
        AMLog.debug("MQBroker ::  CheckAuthentication :: broker Props==>" + loggedProps);
        try {
            MQBroker broker = new MQBroker();
            // waitFlag false skips the retry setting; a non-responding broker here still adds to
            // brokerDownCounter when a resourceid property is present.
            Object bp = broker.connect(props, false);
            // The connection is used only as a test and is closed at once.
            broker.disconnect(bp);
        } catch (NoClassDefFoundError ex) {
            authentication = "failed";
            availmess = FormatUtil.getString("am.webclient.mqseries.classnotfound.text");
            ex.printStackTrace();
        } catch (CMPClassNotFoundException ex) {
            authentication = "failed";
            availmess = FormatUtil.getString("am.mqseries.broker.classmissing");
            ex.printStackTrace();
        } catch (BrokerNotRespondingException ex) {
            authentication = "failed";
            availmess = FormatUtil.getString("am.mqbroker.not.responding");
            ex.printStackTrace();
        } catch (BrokerDownException ex) {
            authentication = "failed";
            availmess = FormatUtil.getString("am.mqbroker.down");
            ex.printStackTrace();
        } catch (CMPException ex) {
            authentication = "failed";
            // The exception's message is passed through FormatUtil.getString as a key.
            availmess = FormatUtil.getString(ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            authentication = "failed";
            availmess = FormatUtil.getString("am.mqseries.error.connection.text");
            ex.printStackTrace();
        }
        // Callers read the keys "authentication" ("passed" or "failed") and "error", which holds
        // "Authentication Passed" on success.
        authresult.setProperty("authentication", authentication);
        authresult.setProperty("error", availmess);
        AMLog.debug("MQBroker ::  CheckAuthentication ::  output : " + authresult);

        return authresult;
    }
}
