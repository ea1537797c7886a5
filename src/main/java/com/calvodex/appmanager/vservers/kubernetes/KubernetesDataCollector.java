/*
 * Collects metrics for one Kubernetes cluster by running kubectl over SSH and writes the replies
 * as key=value lines and pipe-separated tables. CheckAuthentication stores the connection
 * settings, builds cliProps and sends one probe; only if it passes does callMain send the full
 * batch, parse JSON replies into commandResponse and keep the describe-nodes text. That text is
 * parsed into percentage maps first, then the append methods write into one buffer in a fixed
 * order, because earlier sections fill maps and counters that later ones read. A static map keyed
 * by resource id carries each run's start time to the next.
 */
package com.calvodex.appmanager.vservers.kubernetes;

import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.CLIPerformDataCollectionIfcImpl;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the data collection and the discovery interface; both entry points go through
 * CheckAuthentication, which leaves the connection details in instance fields for the later calls
 * of the same instance.
 */
public class KubernetesDataCollector implements CustomDCInf, DiscoveryInterface {

    /**
     * Connection settings below are filled from the monitor properties by CheckAuthentication and
     * then copied into cliProps by setCLIProperty, so that call has to happen before any command
     * batch is sent.
     */
    private String hostName = null;
    private String userName = null;
    private String password = null;
    private String privateKey = null;
    private String passPhrase = null;
    private String prompt = null;
    private String availmess = null;
    /**
     * The probe sent during CheckAuthentication; authentication counts as passed only when the CLI
     * result contains this exact string as a key, so changing the command also changes the pass
     * test.
     */
    private String defaultCommand = "kubectl get nodes";
    private int port;
    private int timeout;
    private int nodeResourceId;
    /**
     * Cluster-wide totals for the summary lines: the node counters and CPU and memory sums are
     * reset and rebuilt in appendNodeDetails, usedPodsCount is set from the pods list length, and
     * totalPodsCount adds up each node's allocatable pod capacity.
     */
    private int usedPodsCount = 0, masterNodeCount = 0, workerNodeCount = 0, totalPodsCount = 0, clusterCPUAlloc = 0, clusterMemoryAlloc = 0;
    /**
     * Starts at 1 and is switched to 0 only by a passing probe in CheckAuthentication; callMain
     * writes this value as script_availability on both its failure and its success path.
     */
    private int availability = Integer.parseInt("1");
    /**
     * maxCollectionTime is read back from the previous run's stored map and collectionTime is the
     * start of the current run, which becomes the next run's maxCollectionTime. Both are epoch
     * milliseconds, so their difference is the polling interval in milliseconds.
     */
    private long maxCollectionTime = 0L;
    private long collectionTime = 0L;
    private long dcEndTime = 0L;
    private long dcTotalTime = 0L;
    /**
     * Measured around the single probe command in CheckAuthentication only, not around the full
     * command batch, and reported as script_responsetime.
     */
    private long responseTime = 0L;
    private long resourceId;
    /**
     * Binary multipliers used both to expand Ki, Mi and Gi quantities into bytes and to scale
     * bytes back down; for example 1536Mi becomes 1536 * 1048576 = 1610612736 bytes, which divided
     * by the GB value gives 1.5.
     */
    private static final long TOKBVALUE = 1024;
    private static final long TOMBVALUE = 1024 * 1024;
    private static final long TOGBVALUE = 1024 * 1024 * 1024;
    private boolean sshPKAuth;
    private boolean nodeRowCritical, nodeRowWarning;
    /**
     * Values kept for the next run of the same resource: the elapsed interval under differenceTime
     * and this run's start under maxCollectionTime.
     */
    private HashMap<String, Long> previousValue = new HashMap<>();
    private HashMap<String, Long> oldData = new HashMap<>();
    /**
     * Shared by all instances and keyed by resource id, so each monitored cluster reads only its
     * own previous run; a failed authentication stores null for the id, which makes the next run
     * skip the interval calculation.
     */
    private static HashMap<Long, HashMap<String, Long>> lastCollectionData = new HashMap<Long, HashMap<String, Long>>();
    /**
     * Report buffer that every append method writes into; callMain returns its whole text, so the
     * order of the append calls is the order of sections in the output.
     */
    private StringBuffer kubernetesData = new StringBuffer();
    /**
     * Per-node text for the row message, rebuilt for each node before its conditions are checked
     * and filled by checkNodeConitions with the messages of flagged conditions.
     */
    private StringBuffer nodeCustomRC;
    /**
     * Pod counts per node name, split by whether the pod's namespace is kube-system (compared
     * ignoring case); filled in appendPodsDetails and read in appendNodeDetails.
     */
    private HashMap<String, Integer> ksPodsCount = new HashMap<>();
    private HashMap<String, Integer> nksPodsCount = new HashMap<>();
    /**
     * Container status arrays keyed by pod name, collected while the pods table is written and
     * output later as the container table; a second pod with the same name in another namespace
     * replaces the earlier entry, since map keys are unique.
     */
    private HashMap<String, JSONArray> containerResponse = new HashMap<>();
    /**
     * Raw result of the last CLI batch, mapping each command string to its reply lines; when the
     * probe fails the code reads an ErrorMsg entry from it instead of the command key.
     */
    private Hashtable<?, ?> cliCommandsResult;
    /**
     * Parsed JSON reply per kubectl command. A command missing from the CLI result has no entry,
     * and an unparsable reply maps to an empty object, so the matching table method then writes
     * only its header and end marker.
     */
    private HashMap<String, JSONObject> commandResponse = new HashMap<>();
    /**
     * Maps a pod-name fragment to the app label value a default pod must carry; podsType checks
     * every entry against each pod.
     */
    private static HashMap<String, String> defaultPods = new HashMap<>();
    /**
     * The batch run on every collection; every entry except the describe command must reply with
     * JSON, because cliCommand parses all others with cmdOutput.
     */
    private static ArrayList<String> kubectlCommands = new ArrayList<>();
    private Properties cliProps = new Properties();
    /**
     * Plain text lines of the describe-nodes reply, scanned by nodeResponseDetails before any
     * table is written.
     */
    private Vector<String> nodeResponse = new Vector<>();
    /**
     * Percentages taken from the describe output: podsMemory is keyed namespace/name with the
     * bracketed values of a pod row, nodeMemory is keyed by node name with cpu request, cpu limit,
     * memory request and memory limit percentages in that order.
     */
    private HashMap<String, ArrayList<Integer>> podsMemory = new HashMap<>();
    private HashMap<String, ArrayList<Integer>> nodeMemory = new HashMap<>();
    /**
     * List for the node currently being parsed; getAllocatedResourceDetail adds to it, so it is
     * replaced before each node's cpu and memory lines are read.
     */
    private ArrayList<Integer> nodeMemoryValue;
    /**
     * Condition type to status and condition type to message for the node being written, rebuilt
     * in appendNodeConditions for each node and read by checkNodeConitions.
     */
    private HashMap<String, String> nodeConditions;
    private HashMap<String, String> nodeConditionMessage;
    /**
     * Raises or clears threshold events for node resources found in the database.
     */
    AMThresholdApplier applyThreshold = new AMThresholdApplier();

    static {
        // The commands are handed to the CLI layer as Hashtable keys, which keep no insertion
        // order, and replies are looked up by command string, so nothing depends on the order of
        // this list.
        kubectlCommands.add("kubectl version -o json");
        kubectlCommands.add("kubectl get namespaces -o json");
        kubectlCommands.add("kubectl get componentstatuses -o json --all-namespaces");
        kubectlCommands.add("kubectl get nodes -o json");
        kubectlCommands.add("kubectl get pods -o json --all-namespaces");
        kubectlCommands.add("kubectl get services -o json --all-namespaces");
        kubectlCommands.add("kubectl get deployments -o json --all-namespaces");
        kubectlCommands.add("kubectl get persistentvolumes -o json --all-namespaces");
        kubectlCommands.add("kubectl get persistentvolumeclaims -o json --all-namespaces");
        kubectlCommands.add("kubectl describe nodes");
        // Entries whose value is a dash match only pods without an app or k8s-app label, because
        // appendPodsDetails leaves the app cell as a dash then; for example a pod named
        // etcd-master with no such label is counted as Default.
        defaultPods.put("kube-proxy", "kube-proxy");
        defaultPods.put("kube-flannel-ds", "flannel");
        defaultPods.put("coredns", "kube-dns");
        defaultPods.put("kubernetes-dashboard", "kubernetes-dashboard");
        defaultPods.put("kube-scheduler", "-");
        defaultPods.put("kube-controller", "-");
        defaultPods.put("kube-apiserver", "-");
        defaultPods.put("etcd", "-");
    }

    /**
     * Getting the details of the monitor and fetching result through CLI Process Prepare the output data and returning the result.
     * Send the cli command to SSH connection to fetch result
     */
    @Override
    public String callMain(Properties props) {
        // Run start in epoch milliseconds; used for the interval since the last run, stored as the
        // next run's maxCollectionTime, and subtracted from the end time for the total collection
        // time.
        collectionTime = System.currentTimeMillis();
        long diffTime = 0L;
        // Throws NumberFormatException, outside any catch here, when resourceid is missing or not
        // numeric.
        resourceId = Long.parseLong(props.getProperty("resourceid"));
        // The probe also fills the connection fields and cliProps, so it has to run before the
        // full command batch below.
        Properties authProps = CheckAuthentication(props);
        // On a failed probe only the status lines are written and no kubectl data is collected;
        // storing null for this resource makes the next run behave as the first one.
        if (authProps.getProperty("authentication") != null && "failed".equalsIgnoreCase(authProps.getProperty("authentication"))) {
            kubernetesData.append("script_availability=" + availability + "\n");
            kubernetesData.append("script_message=" + authProps.getProperty("error") + "\n");
            kubernetesData.append("script_code=error\n");
            kubernetesData.append("custom_dc_error_message=" + authProps.getProperty("error") + "\n");
            kubernetesData.append("custom_dc_error_code=error\n"); // No I18N
            kubernetesData.append("script_health=1\n");
            kubernetesData.append("script_health_message=" + authProps.getProperty("error") + "\n");
            previousValue = null;
            lastCollectionData.put(resourceId, previousValue);
            return kubernetesData.toString();
        } else {
            availmess = FormatUtil.getString("am.webclient.kubernetes.cluster.running");
            props.setProperty("command", hostName);
        }
        AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: SSH Port:" + port + " :: sshPKAuth:" + sshPKAuth + " :: Prompt:" + prompt + " :: Timeout:" + timeout + " :: DC Start Time :: " + collectionTime);

        try {
            /* NOTE: To Check if the Last collected data in null or not */
            if (lastCollectionData.containsKey(resourceId)) {
                oldData = lastCollectionData.get(resourceId);
            } else {
                AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Last collected data is null");
            }
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception while getting Last collected data :: " + e.getMessage());
        }

        try {
            /* NOTE: Getting the Last polling time and compare with the current polling time for difference in time */
            if ((oldData != null) && (oldData.get("maxCollectionTime") != null)) {
                maxCollectionTime = Long.parseLong(oldData.get("maxCollectionTime").toString()); // No I18N
                AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + ":: The Last Polling Time in uSecs: " + (maxCollectionTime));
                // Example: a previous start of 1000000 and a current start of 1300000 give a
                // differenceTime of 300000, that is five minutes.
                diffTime = collectionTime - maxCollectionTime;
                previousValue.put("differenceTime", diffTime); // No I18N
            } else {
                AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: No previous data found as it is the first time. So couldnt calculate the difference in time");
            }
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: No previous data found as it is the first time. So couldnt calculate the difference in time :: " + e.getMessage());
        }

        // The typeid and timing values are written back into the caller's properties; dcStartTime
        // and dcEndTime come from the probe, not from this full collection.
        int typeId = NewMonitorUtil.getBaseId("Kubernetes");
        props.setProperty("typeid", String.valueOf(typeId));
        // Sends every command in kubectlCommands and fills commandResponse and nodeResponse; a
        // failure is logged inside, and sections whose reply is missing then write only their
        // table markers and header.
        cliCommand(false);
        props.setProperty("dcStartTime", authProps.getProperty("dcStartTime"));
        props.setProperty("dcEndTime", authProps.getProperty("dcEndTime"));
        props.setProperty("responseTime", String.valueOf(responseTime));
        // Must come before the table methods: it fills podsMemory for the pods table and
        // nodeMemory for the node table.
        nodeResponseDetails();

        // Section order matters: appendPodsDetails fills containerResponse and the per-node pod
        // counts that appendContainerDetails and appendNodeDetails read, and appendNodeDetails
        // sets the node counts and allocation sums used by the summary below.
        appendClusterDetails();
        appendNamespaceDetails();
        appendComponentDetails();
        appendPodsDetails();
        appendContainerDetails();
        appendNodeDetails();
        appendServicesDetails();
        appendDeploymentDetails();
        appendPVDetails();
        appendPVCDetails();
        /* NOTE: Returning Nodes Count and Pods Count*/
        try {
            kubernetesData.append("MasterNodeCount=" + masterNodeCount + "\n");
            kubernetesData.append("WorkerNodeCount=" + workerNodeCount + "\n");
            kubernetesData.append("UsedPodsCount=" + usedPodsCount + "\n");
            kubernetesData.append("TotalPodsCount=" + totalPodsCount + "\n");
            // The divisors are cast to double, so zero nodes or zero allocatable pods give NaN or
            // Infinity in the text rather than an exception. Example: 12 used of 220 allocatable
            // gives about 5.45; two nodes at 37 and 45 percent CPU request give ClusterCPUAlloc
            // 41.0, the mean of the per-node percentages.
            kubernetesData.append("PodsCountPercentage=" + (((usedPodsCount / (double) totalPodsCount) * 100)) + "\n");
            kubernetesData.append("ClusterCPUAlloc=" + ((clusterCPUAlloc / (double) (masterNodeCount + workerNodeCount))) + "\n");
            kubernetesData.append("ClusterMemoryAlloc=" + ((clusterMemoryAlloc / (double) (masterNodeCount + workerNodeCount))) + "\n");
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Nodes & Pods Count :: " + e.getMessage());
            e.printStackTrace();
        }
        // Written after all tables; script_message carries the localized running text set when the
        // probe passed.
        kubernetesData.append("script_responsetime=" + responseTime + "\n");
        kubernetesData.append("script_availability=" + availability + "\n");
        kubernetesData.append("script_message=" + availmess + "\n");
        // Saved only after a completed collection, so the next run's interval is measured from
        // this run's start.
        previousValue.put("maxCollectionTime", collectionTime); // No I18N
        lastCollectionData.put(resourceId, previousValue);
        /* NOTE: Calculating the total time taken for data collection */
        dcEndTime = System.currentTimeMillis();
        dcTotalTime = dcEndTime - collectionTime;
        AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: DataCollection Completed :: " + dcTotalTime);
        return kubernetesData.toString();
    }

    /**
     * Check Connection for the credentials given (Discovery)
     */
    @Override
    public Properties discover(Properties props) {
        // Discovery runs the same probe as data collection and returns its authentication and
        // error properties unchanged.
        Properties toreturn = CheckAuthentication(props);
        return toreturn;
    }

    /**
     * Check connection is there are not
     */
    @Override
    public Properties CheckAuthentication(Properties props) {
        // The returned properties always carry authentication (passed or failed) and error;
        // dcStartTime and dcEndTime are present only when the probe was actually sent.
        Properties authresult = new Properties();
        // This local shadows the field of the same name and starts as a generic error text, which
        // is returned when any step below throws before a reply is examined.
        String availmess = FormatUtil.getString("eum.dc.errorcode.7006");
        String authentication = "failed";
        try {
            hostName = props.getProperty("HostName");
            // Port and timeout are parsed as integers; a missing or non-numeric value throws, the
            // catch logs it, and the result stays failed with the default message.
            port = Integer.parseInt(props.getProperty("Port"));
            userName = props.getProperty("username");
            sshPKAuth = Boolean.parseBoolean(props.getProperty("sshPKAuth"));
            if (!sshPKAuth) {
                password = props.getProperty("password");
            } else {
                // With key authentication the private key arrives in the description property; the
                // caller's copy is then replaced by a single space, so later readers of
                // description no longer see the key text.
                privateKey = props.getProperty("description");
                props.setProperty("description", " ");
                passPhrase = props.getProperty("passphrase");
            }
            prompt = props.getProperty("prompt");
            timeout = Integer.parseInt(props.getProperty("timeout"));
            // cliProps must be built before the probe, since cliCommand initializes its CLI object
            // from it.
            setCLIProperty();
            long dcStartTime = System.currentTimeMillis();
            cliCommand(true);
            long dcEndTime = System.currentTimeMillis();
            responseTime = dcEndTime - dcStartTime;
            authresult.setProperty("dcStartTime", String.valueOf(dcStartTime)); // No I18N
            authresult.setProperty("dcEndTime", String.valueOf(dcEndTime));
            // Success is judged only by the probe command appearing as a key in the result, not by
            // what its reply says.
            if (cliCommandsResult.containsKey(defaultCommand)) {
                authentication = "passed";
                availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
                availability = Integer.parseInt("0");
                AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Connection Established");
            } else {
                // When the probe fails the result is read for ErrorMsg; if that entry is absent
                // the toString call throws and the catch leaves the default message. A bare
                // UnknownHostException text is replaced by a localized message naming the host.
                availmess = cliCommandsResult.get("ErrorMsg").toString();
                if ("UnknownHostException".equalsIgnoreCase(availmess)) {
                    availmess = FormatUtil.getString("am.webclient.jdk15.unknownhosterror.text", new String[]{hostName});
                }
                AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Unable to connect: " + availmess);
            }
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in checkAuthentication :: " + e.getMessage());
            e.printStackTrace();
        }
        authresult.setProperty("authentication", authentication);
        authresult.setProperty("error", availmess);
        return authresult;
    }

    /**
     * Describe Nodes Details Fetch Memory and CPU and Pods details
     */
    private void nodeResponseDetails() {
        // Single pass over the describe lines with one iterator: a Name: line sets the current
        // node, the Resource, Requests and Limits header triggers reading that node's cpu and
        // memory lines, and the Non-terminated Pods header triggers reading pod rows. Inner next
        // calls consume lines directly, so running past the end throws NoSuchElementException,
        // which the catch logs.
        try {
            Iterator<String> itr = nodeResponse.iterator();
            String nodeResponse;
            String[] node;
            String nodeName = null;
            while (itr.hasNext()) {
                nodeResponse = itr.next();
                // Spaces are collapsed first so the node name is the second token; for example
                // Name: followed by several spaces and worker1 becomes 'Name: worker1 ' and yields
                // worker1. Any line containing Name: resets the current node.
                if (nodeResponse.contains("Name:")) {
                    nodeResponse = removeStringSpace(nodeResponse);
                    node = nodeResponse.split(" ");
                    nodeName = node[1].trim();
                } else if (nodeResponse.contains("Resource") && nodeResponse.contains("Requests") && nodeResponse.contains("Limits")) {
                    // Skips the line after the header, then takes the next two as the cpu and
                    // memory lines. Example: 'cpu  750m (37%)  0 (0%)' collapses to five tokens,
                    // so the bracketed 37 and 0 are added as cpu request and cpu limit.
                    itr.next();
                    nodeMemoryValue = new ArrayList<>();
                    String cpuValue = itr.next();
                    String memoryValue = itr.next();
                    cpuValue = removeStringSpace(cpuValue.trim());
                    if (cpuValue != null) {
                        getAllocatedResourceDetail(cpuValue);
                    }
                    memoryValue = removeStringSpace(memoryValue.trim());
                    if (memoryValue != null) {
                        getAllocatedResourceDetail(memoryValue);
                    }
                    // Stored under the most recent node name, so a node's Name: line has to come
                    // before its resource block.
                    nodeMemory.put(nodeName, nodeMemoryValue);
                } else if (nodeResponse.contains("Non-terminated Pods:")) {
                    // Skips the two lines after the header, then treats each following line as a
                    // pod row until the Allocated resources: line, which is compared as a whole
                    // line ignoring case.
                    itr.next();
                    itr.next();
                    String podsValue;
                    while (itr.hasNext()) {
                        podsValue = itr.next();
                        if ("Allocated resources:".equalsIgnoreCase(podsValue)) {
                            break;
                        }
                        podsValue = removeStringSpace(podsValue);
                        getAllocatedResourceDetail(podsValue);
                    }
                }
            }
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Describe Nodes :: " + nodeResponse.toString());
            e.printStackTrace();
        }
    }

    /**
     * Remove the Space between Words
     */
    private String removeStringSpace(String nodeValue) {
        // Splitting on single spaces turns runs of spaces into empty tokens, which are dropped;
        // each kept token gets one trailing space, which later splits ignore because Java drops
        // trailing empty strings. Returns null only when the input is null, since the resulting
        // exception is caught.
        String toReturn = null;
        try {
            StringBuffer str = new StringBuffer();
            String[] nodeArrayValue = nodeValue.split(" ");
            for (int i = 0; i < nodeArrayValue.length; i++) {
                if (!"".equalsIgnoreCase((nodeArrayValue[i]))) {
                    str.append(nodeArrayValue[i] + " ");
                }
            }
            toReturn = str.toString();
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in String Builder :: " + e.getMessage());
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Fetch Percentage details
     */
    private void getAllocatedResourceDetail(String nodeValue) {
        // A row that splits into exactly eleven tokens is handed to getPodMemoryDetails as a pod
        // row; any other row adds its bracketed percentages to nodeMemoryValue for the node being
        // read. A bracketed value that is not an integer, such as a decimal percentage, throws and
        // the rest of that row is skipped.
        try {
            String[] nodeArrayValue = nodeValue.split(" ");
            String nodePercentage;
            if (nodeArrayValue.length == 11) {
                getPodMemoryDetails(nodeArrayValue);
            } else {
                for (int i = 0; i < nodeArrayValue.length; i++) {
                    // A token qualifies only if it contains an opening bracket, a percent sign and
                    // a closing bracket; stripping them turns (37%) into 37.
                    if (nodeArrayValue[i].contains("(") && nodeArrayValue[i].contains("%") && nodeArrayValue[i].contains(")")) {
                        nodePercentage = nodeArrayValue[i];
                        nodePercentage = nodePercentage.replace("(", "");
                        nodePercentage = nodePercentage.replace("%", "");
                        nodePercentage = nodePercentage.replace(")", "");
                        nodeMemoryValue.add(Integer.parseInt(nodePercentage));
                    }
                }
            }

        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in getting Node Memory Details :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Fetch Pods Memory Percentage Details
     */
    private void getPodMemoryDetails(String[] pods) {
        try {
            // The first two tokens form the key, matching the namespace/name key that
            // appendPodsMemoryDetails builds; bracketed values are kept in row order, so a row
            // with four of them fills the four resource columns of the pod row.
            String podsName = pods[0] + "/" + pods[1];
            String podsPercentage;
            ArrayList<Integer> al = new ArrayList<>();
            for (int i = 0; i < pods.length; i++) {
                if (pods[i].contains("(") && pods[i].contains("%") && pods[i].contains(")")) {
                    podsPercentage = pods[i];
                    podsPercentage = podsPercentage.replace("(", "");
                    podsPercentage = podsPercentage.replace("%", "");
                    podsPercentage = podsPercentage.replace(")", "");
                    al.add(Integer.parseInt(podsPercentage));
                }
            }
            podsMemory.put(podsName, al);
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Pods Memory Details :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Append the Output data - ClusterDetails
     */
    private void appendClusterDetails() {
        // Writes plain key=value lines rather than a table, and only when the version reply
        // contains serverVersion; a reply without it adds nothing.
        try {
            if (commandResponse.containsKey("kubectl version -o json")) {
                JSONObject jsonObj = commandResponse.get("kubectl version -o json");
                if (jsonObj.has("serverVersion")) {
                    JSONObject jo_version = jsonObj.getJSONObject("serverVersion");
                    kubernetesData.append("GitVersion=" + jo_version.getString("gitVersion") + "\n");
                    // BuildDate goes through dateFormat, so an unparsable value is written as the
                    // text null.
                    kubernetesData.append("BuildDate=" + dateFormat(jo_version.getString("buildDate")) + "\n");
                    kubernetesData.append("Compiler=" + jo_version.getString("compiler") + "\n");
                    kubernetesData.append("Platform=" + jo_version.getString("platform") + "\n");
                }
            }
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in get `Cluster details :: " + commandResponse.get("kubectl version -o json").toString());
            e.printStackTrace();
        }
    }

    /**
     * Append the Output data - NamespaceDetails
     * NamespaceName|NamespaceUuid|display name|NamespaceCreatedTime|NamespaceStatus|ResourceVersion
     */
    private void appendNamespaceDetails() {
        // The header is written inside the try and the end marker after the catch, so the end
        // marker appears even when parsing stops partway and leaves a partial table.
        try {
            kubernetesData.append("<--table NamespaceDetails starts-->\n");
            kubernetesData.append("NamespaceName\t|NamespaceUuid\t|display name\t|NamespaceCreatedTime\t|NamespaceStatus\t|ResourceVersion\n");
            if (commandResponse.containsKey("kubectl get namespaces -o json")) {
                JSONObject jsonObj = commandResponse.get("kubectl get namespaces -o json");
                JSONArray ja_items = jsonObj.getJSONArray("items");
                JSONObject jo_items, jo_metadata, jo_status;
                String status;
                for (int i = 0; i < ja_items.length(); i++) {
                    jo_items = ja_items.getJSONObject(i);
                    jo_metadata = jo_items.getJSONObject("metadata");
                    jo_status = jo_items.getJSONObject("status");
                    // Any phase other than Active, compared ignoring case, is reported as
                    // InActive; the name is written twice, as the key column and the display name.
                    if ("Active".equalsIgnoreCase(jo_status.getString("phase"))) {
                        status = "Active";
                    } else {
                        status = "InActive";
                    }
                    kubernetesData.append(jo_metadata.getString("name") + "\t|");
                    kubernetesData.append(jo_metadata.getString("uid") + "\t|");
                    kubernetesData.append(jo_metadata.getString("name") + "\t|");
                    kubernetesData.append(dateFormat(jo_metadata.getString("creationTimestamp")) + "\t|");
                    kubernetesData.append(status + "\t|");
                    kubernetesData.append(jo_metadata.getString("resourceVersion") + "\n");
                }
            }
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Namespaces details :: " + commandResponse.get("kubectl get namespaces -o json").toString());
            e.printStackTrace();
        }
        kubernetesData.append("<--table NamespaceDetails ends-->\n");
    }

    /**
     * Append the Output data - ComponentDetails
     * ComponentName|custom_row_availability|custom_row_message
     */
    private void appendComponentDetails() {
        try {
            kubernetesData.append("<--table ComponentDetails starts-->\n");
            kubernetesData.append("ComponentName\t|custom_row_availability\t|custom_row_message\n");
            if (commandResponse.containsKey("kubectl get componentstatuses -o json --all-namespaces")) {
                JSONObject jsonObj = commandResponse.get("kubectl get componentstatuses -o json --all-namespaces");
                JSONArray ja_items = jsonObj.getJSONArray("items");
                JSONObject jo_items, jo_metadata, jo_condition;
                JSONArray ja_Condition;
                // One row per component: the name cell comes first and the Healthy condition
                // decides the rest, 1 with a blank message when its status is True, otherwise 0
                // with the condition's message.
                for (int i = 0; i < ja_items.length(); i++) {
                    jo_items = ja_items.getJSONObject(i);
                    jo_metadata = jo_items.getJSONObject("metadata");
                    kubernetesData.append(jo_metadata.getString("name") + "\t|");
                    ja_Condition = jo_items.getJSONArray("conditions");
                    for (int j = 0; j < ja_Condition.length(); j++) {
                        jo_condition = ja_Condition.getJSONObject(j);
                        if ("Healthy".equalsIgnoreCase(jo_condition.getString("type")) && "True".equalsIgnoreCase(jo_condition.getString("status"))) {
                            kubernetesData.append("1\t| \n");
                        } else if ("Healthy".equalsIgnoreCase(jo_condition.getString("type"))) {
                            kubernetesData.append("0\t|");
                            kubernetesData.append(jo_condition.getString("message") + "\n");
                        }
                    }
                }
            }
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in componentStatus details :: " + commandResponse.get("kubectl get componentstatuses -o json --all-namespaces").toString());
            e.printStackTrace();
        }
        kubernetesData.append("<--table ComponentDetails ends-->\n");
    }

    /**
     * Append the Output data - PodsDetails
     * PodsName|PodsUuid|display name|PodsNamespace|PodsCreatedTime|PodsApp|PodsType|PodsStatus|PodsStartTime|PodsNodeName|ContainersCount|PodsPVC|PodsCPURequest|PodsCPULimit|PodsMemoryRequest|PodsMemoryLimit|PodsCreated|PodsCreatedMemory
     */
    private void appendPodsDetails() {
        try {
            String podsName, podsApp, nodeName = null, status;
            String podsNamespace = null;
            JSONObject jo_items, jo_metadata, jo_status, jo_app, jo_type, jo_spec, jo_volume, jo_pvc;
            JSONArray ja_items, ja_containerStatus, ja_type, ja_volume;
            boolean pvcValue;
            kubernetesData.append("<--table PodsDetails starts-->\n");
            kubernetesData.append("PodsName\t|PodsUuid\t|display name\t|PodsNamespace\t|PodsCreatedTime\t|PodsApp\t|PodsType\t|PodsStatus\t|PodsStartTime\t|PodsNodeName\t|ContainersCount\t|PodsPVC\t|PodsCPURequest\t|PodsCPULimit\t|PodsMemoryRequest\t|PodsMemoryLimit\t|PodsCreated\t|PodsCreatedMemory\n");
            if (commandResponse.containsKey("kubectl get pods -o json --all-namespaces")) {
                JSONObject jsonObj = commandResponse.get("kubectl get pods -o json --all-namespaces");
                ja_items = jsonObj.getJSONArray("items");
                // The number of pods returned across all namespaces, used later as the numerator
                // of PodsCountPercentage.
                usedPodsCount = ja_items.length();
                for (int i = 0; i < usedPodsCount; i++) {
                    podsApp = "-";
                    jo_items = ja_items.getJSONObject(i);
                    jo_metadata = jo_items.getJSONObject("metadata");
                    jo_status = jo_items.getJSONObject("status");
                    jo_spec = jo_items.getJSONObject("spec");
                    podsName = jo_metadata.getString("name");
                    podsNamespace = jo_metadata.getString("namespace");
                    kubernetesData.append(podsName + "\t|");
                    kubernetesData.append(jo_metadata.getString("uid") + "\t|");
                    kubernetesData.append(podsName + "\t|");
                    kubernetesData.append(podsNamespace + "\t|");
                    kubernetesData.append(dateFormat(jo_metadata.getString("creationTimestamp")) + "\t|");
                    // The application cell prefers the app label, then k8s-app, otherwise a dash;
                    // the same value later decides Default or User through podsType.
                    if (jo_metadata.has("labels")) {
                        jo_app = jo_metadata.getJSONObject("labels");
                        if (jo_app.has("app")) {
                            podsApp = jo_app.getString("app");
                        } else if (jo_app.has("k8s-app")) {
                            podsApp = jo_app.getString("k8s-app");
                        }
                    }
                    kubernetesData.append(podsApp + "\t|");
                    // The type cell is the kind of the first owner reference, or a dash when the
                    // pod has none.
                    if (jo_metadata.has("ownerReferences")) {
                        ja_type = jo_metadata.getJSONArray("ownerReferences");
                        if (ja_type.length() > 0) {
                            jo_type = ja_type.getJSONObject(0);
                            kubernetesData.append(jo_type.getString("kind") + "\t|");
                        }
                    } else {
                        kubernetesData.append("-" + "\t|");
                    }
                    // Only the Running phase counts as running; every other phase is written as
                    // NotRunning.
                    if ("Running".equalsIgnoreCase(jo_status.getString("phase"))) {
                        status = "Running";
                    } else {
                        status = "NotRunning";
                    }
                    kubernetesData.append(status + "\t|");
                    kubernetesData.append(dateFormat(jo_status.getString("startTime")) + "\t|");
                    nodeName = jo_spec.getString("nodeName");
                    kubernetesData.append(nodeName + "\t|");

                    // Counted per node so the node table can show kube-system, other and total
                    // pods; the namespace test ignores case.
                    if ("Kube-System".equalsIgnoreCase(jo_metadata.getString("namespace"))) {
                        if (ksPodsCount.containsKey(nodeName)) {
                            int temp = ksPodsCount.get(nodeName);
                            ksPodsCount.put(nodeName, temp + 1);
                        } else {
                            ksPodsCount.put(nodeName, 1);
                        }
                    } else {
                        if (nksPodsCount.containsKey(nodeName)) {
                            int temp = nksPodsCount.get(nodeName);
                            nksPodsCount.put(nodeName, temp + 1);
                        } else {
                            nksPodsCount.put(nodeName, 1);
                        }
                    }
                    // The container count cell is the length of containerStatuses, and the same
                    // array is kept for the container table.
                    ja_containerStatus = jo_status.getJSONArray("containerStatuses");
                    kubernetesData.append(ja_containerStatus.length() + "\t|");
                    containerResponse.put(jo_metadata.getString("name"), ja_containerStatus);
                    // Only the first volume with a persistentVolumeClaim is reported, by its claim
                    // name; a pod without one gets a dash.
                    ja_volume = jo_spec.getJSONArray("volumes");
                    pvcValue = false;
                    for (int j = 0; j < ja_volume.length(); j++) {
                        jo_volume = ja_volume.getJSONObject(j);
                        if (jo_volume.has("persistentVolumeClaim")) {
                            jo_pvc = jo_volume.getJSONObject("persistentVolumeClaim");
                            kubernetesData.append(jo_pvc.getString("claimName") + "\t|");
                            pvcValue = true;
                            break;
                        }
                    }
                    if (!pvcValue) {
                        kubernetesData.append("-" + "\t|");
                    }
                    // Adds the four percentage cells from the describe output, or four zeros when
                    // that pod was not found there.
                    appendPodsMemoryDetails(podsNamespace + "/" + podsName);
                    // The last two cells are PodsCreated and PodsCreatedMemory: Default and
                    // Default for a recognized system pod, Client and User otherwise, which also
                    // ends the row.
                    if (podsType(podsName, podsApp)) {
                        kubernetesData.append("Default\t|Default\n");
                    } else {
                        kubernetesData.append("Client\t|User\n");
                    }
                }
            }
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Pods details :: " + commandResponse.get("kubectl get pods -o json --all-namespaces").toString());
            e.printStackTrace();
        }
        kubernetesData.append("<--table PodsDetails ends-->\n");
    }

    /**
     * Append the Output data - PodMemory Percentage Details from NodeDescribe Response
     */
    private void appendPodsMemoryDetails(String podsValue) {
        try {
            ArrayList<Integer> al;
            Iterator<Integer> itr;
            // The lookup key is namespace/name, the same form getPodMemoryDetails built from the
            // first two tokens of a describe row.
            if (podsMemory.containsKey(podsValue)) {
                al = podsMemory.get(podsValue);
                itr = al.iterator();
                while (itr.hasNext()) {
                    kubernetesData.append(itr.next() + "\t|");
                }
            } else {
                kubernetesData.append("0\t|" + "0\t|" + "0\t|" + "0\t|");
            }
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in PodsMemory details");
            e.printStackTrace();
        }
    }

    /**
     * Defined Pods Type Validation - Default or User
     */
    private boolean podsType(String podsName, String podsApp) {
        // All entries are checked and any match makes the result true. Example: a pod named
        // coredns-5c98db65d4-x7k2p with app kube-dns contains coredns and its app matches, so it
        // is Default; the same name with app my-dns is not.
        boolean toReturn = false;
        try {
            for (Map.Entry<String, String> m : defaultPods.entrySet()) {
                if (podsName.contains(m.getKey()) && podsApp.equalsIgnoreCase(m.getValue())) {
                    toReturn = true;
                }
            }
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Pods Priority details");
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Append the Output data - ContainerDetails
     * ContainerId,ContainerName,display name,ContainerImage,ContainerPodsName,ContainerRestartCount,ContainerRunningStatus,ContainerStartedTime
     */
    private void appendContainerDetails() {
        try {
            String podsName = null;
            JSONObject jo_containerStatus, jo_status, jo_running;
            JSONArray ja_containerStatus = null;
            kubernetesData.append("<--table ContainerDetails starts-->\n");
            kubernetesData.append("ContainerId\t|ContainerName\t|display name\t|ContainerImage\t|ContainerPodsName\t|ContainerRestartCount\t|ContainerRunningStatus\t|ContainerStartedTime\n");
            // Rows come from the arrays saved by appendPodsDetails, so this must run after it;
            // HashMap iteration gives no fixed pod order.
            for (Map.Entry<String, JSONArray> m : containerResponse.entrySet()) {
                podsName = m.getKey();
                ja_containerStatus = m.getValue();
                for (int i = 0; i < ja_containerStatus.length(); i++) {
                    jo_containerStatus = ja_containerStatus.getJSONObject(i);
                    kubernetesData.append(jo_containerStatus.getString("containerID") + "\t|");
                    kubernetesData.append(jo_containerStatus.getString("name") + "\t|");
                    kubernetesData.append(jo_containerStatus.getString("name") + "\t|");
                    kubernetesData.append(jo_containerStatus.getString("image") + "\t|");
                    kubernetesData.append(podsName + "\t|");
                    kubernetesData.append(jo_containerStatus.getString("restartCount") + "\t|");
                    // A container is Running only when its state has a running entry, whose
                    // startedAt is formatted; any other or missing state gives NotRunning with a
                    // dash.
                    if (jo_containerStatus.has("state")) {
                        jo_status = jo_containerStatus.getJSONObject("state");
                        if (jo_status.has("running")) {
                            jo_running = jo_status.getJSONObject("running");
                            kubernetesData.append("Running\t|" + dateFormat(jo_running.getString("startedAt")) + "\n");
                        } else {
                            kubernetesData.append("NotRunning\t|" + "-" + "\n");
                        }
                    } else {
                        kubernetesData.append("NotRunning\t|" + "-" + "\n");
                    }
                }
            }
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Container details :: " + containerResponse.toString());
            e.printStackTrace();
        }
        kubernetesData.append("<--table ContainerDetails ends-->\n");
    }

    /**
     * Append the Output data - NodeDetails
     * NodeName|NodeCreatedTime|NodeOSImage|NodeOS|NodeArchitecture|NodeKubeletVersion|NodeType|ImageCount|KSPodsCount|NKSPodsCount|NodesPodsCount|NodeCPU|NodeMaxPods|NodeMemory|NodeEphemeralStorage|NodeCPURequest|NodeCPULimit|NodeMemoryRequest|NodeMemoryLimit|custom_row_availability|NodeCondition
     */
    private void appendNodeDetails() {
        try {
            JSONObject jo_items, jo_metadata, jo_status, jo_nodeInfo, jo_allocatable, jo_label;
            JSONArray ja_items, jo_images, ja_conditions;
            int ksPods, nksPods, totalPods;
            String nodeResId;
            String nodeName;
            kubernetesData.append("<--table NodeDetails starts-->\n");
            kubernetesData.append("NodeName\t|NodeCreatedTime\t|NodeOSImage\t|NodeOS\t|NodeArchitecture\t|NodeKubeletVersion\t|NodeType\t|ImageCount\t|KSPodsCount\t|NKSPodsCount\t|NodesPodsCount\t|NodeCPU\t|NodeMaxPods\t|NodeMemory\t|NodeEphemeralStorage\t|NodeCPURequest\t|NodeCPULimit\t|NodeMemoryRequest\t|NodeMemoryLimit\t|custom_row_availability\t|NodeCondition\n");
            // Node counts and allocation sums are reset here, so they reflect only this node list;
            // the summary in callMain reads them afterwards.
            masterNodeCount = 0;
            workerNodeCount = 0;
            clusterCPUAlloc = 0;
            clusterMemoryAlloc = 0;
            if (commandResponse.containsKey("kubectl get nodes -o json")) {
                JSONObject jsonObj = commandResponse.get("kubectl get nodes -o json");
                ja_items = jsonObj.getJSONArray("items");
                for (int i = 0; i < ja_items.length(); i++) {
                    jo_items = ja_items.getJSONObject(i);
                    nodeResourceId = 0;
                    jo_metadata = jo_items.getJSONObject("metadata");
                    jo_status = jo_items.getJSONObject("status");
                    nodeName = jo_metadata.getString("name");
                    // Looks up the node's own resource by the name NodeDetails_<node>_<cluster
                    // resource id>, for example NodeDetails_worker1_10001; it stays zero when none
                    // exists, which later stops an event being raised for that node.
                    nodeResId = DBUtil.getResourceIdForResourceName("NodeDetails_" + nodeName + "_" + resourceId);
                    if (nodeResId != null) {
                        nodeResourceId = Integer.parseInt(nodeResId);
                    }
                    kubernetesData.append(nodeName + "\t|");
                    kubernetesData.append(dateFormat(jo_metadata.getString("creationTimestamp")) + "\t|");
                    jo_nodeInfo = jo_status.getJSONObject("nodeInfo");
                    kubernetesData.append(jo_nodeInfo.getString("osImage") + "\t|");
                    kubernetesData.append(jo_nodeInfo.getString("operatingSystem") + "\t|");
                    kubernetesData.append(jo_nodeInfo.getString("architecture") + "\t|");
                    kubernetesData.append(jo_nodeInfo.getString("kubeletVersion") + "\t|");
                    jo_label = jo_metadata.getJSONObject("labels");
                    // A node counts as Master only if it carries the
                    // node-role.kubernetes.io/master label key, whatever its value; every other
                    // node is Worker.
                    if (jo_label.has("node-role.kubernetes.io/master")) {
                        kubernetesData.append("Master" + "\t|");
                        masterNodeCount++;
                    } else {
                        kubernetesData.append("Worker" + "\t|");
                        workerNodeCount++;
                    }
                    jo_images = jo_status.getJSONArray("images");
                    kubernetesData.append(jo_images.length() + "\t|");
                    ksPods = 0;
                    nksPods = 0;
                    // Nodes with no counted pods get zeros rather than empty cells.
                    if (ksPodsCount.get(nodeName) != null) {
                        ksPods = ksPodsCount.get(nodeName);
                    }
                    if (nksPodsCount.get(nodeName) != null) {
                        nksPods = nksPodsCount.get(nodeName);
                    }
                    totalPods = ksPods + nksPods;
                    kubernetesData.append(ksPods + "\t|" + nksPods + "\t|" + totalPods + "\t|");
                    jo_allocatable = jo_status.getJSONObject("allocatable");
                    // The node's allocatable pod capacity is added to the cluster total used as
                    // the denominator of PodsCountPercentage.
                    totalPodsCount += Integer.parseInt(jo_allocatable.getString("pods"));
                    // NodeCPU is the number before an m suffix or the plain count otherwise, so
                    // 3500m is written as 3500 and 4 as 4.
                    kubernetesData.append(cpuProcessorDetails(jo_allocatable.getString("cpu")) + "\t|");
                    kubernetesData.append(jo_allocatable.getString("pods") + "\t|");
                    // Memory and ephemeral storage are converted to bytes and then to GB with two
                    // decimals; 16384Ki, for example, is 16777216 bytes, which rounds to 0.02.
                    long memoryInByte = convertingToByte(jo_allocatable.getString("memory"));
                    kubernetesData.append(memoryConvertion(3, memoryInByte) + "\t|");
                    memoryInByte = convertingToByte(jo_allocatable.getString("ephemeral-storage"));
                    kubernetesData.append(memoryConvertion(3, memoryInByte) + "\t|");
                    ja_conditions = jo_status.getJSONArray("conditions");
                    // Writes the four request and limit percentage cells; the flags and message
                    // buffer are then reset so appendNodeConditions starts clean for this node and
                    // finishes its row.
                    appendNodeMemoryDetails(nodeName);
                    nodeCustomRC = new StringBuffer();
                    nodeRowCritical = false;
                    nodeRowWarning = false;
                    appendNodeConditions(ja_conditions);
                }
            }
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Nodes details :: " + commandResponse.get("kubectl get nodes -o json"));
            e.printStackTrace();
        }
        kubernetesData.append("<--table NodeDetails ends-->\n");
    }

    /**
     * Append the Output data - NodeMemory Percentage Details from NodeDescribe Response
     */
    private void appendNodeMemoryDetails(String nodeName) {
        try {
            // Only nodes found in the describe output add to the cluster sums; for others four
            // zeros are written and the sums stay unchanged, while the node still counts in the
            // divisor used by callMain.
            int cpuLimit = 0, cpuRequest = 0, memoryLimit = 0, memoryRequest = 0;
            if (nodeMemory.containsKey(nodeName)) {
                ArrayList<Integer> al = nodeMemory.get(nodeName);
                cpuRequest = al.get(0);
                cpuLimit = al.get(1);
                memoryRequest = al.get(2);
                memoryLimit = al.get(3);
                clusterCPUAlloc += cpuRequest;
                clusterMemoryAlloc += memoryRequest;
            }
            kubernetesData.append(cpuRequest + "\t|" + cpuLimit + "\t|" + memoryRequest + "\t|" + memoryLimit + "\t|");
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in NodesMemory details :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Set CustomRowMessage and RowCRWC for CDK Table
     * arg1 - db server config key name
     * arg2 - hashMap key name
     */
    private void checkNodeConitions(String dbKeyValue, String hashMapKey) {
        try {
            // Each condition is checked only when its server config switch is on and the node
            // reported it. Every True condition marks the row critical and adds its message;
            // Unknown marks it warning and adds a message only for the first Unknown seen.
            // Messages are joined without a separator.
            if (DBUtil.getServerConfigValueasBoolean(dbKeyValue) && nodeConditions.containsKey(hashMapKey)) {
                if ("True".equalsIgnoreCase(nodeConditions.get(hashMapKey))) {
                    nodeRowCritical = true;
                    nodeCustomRC.append(nodeConditionMessage.get(hashMapKey));
                } else if ("Unknown".equalsIgnoreCase(nodeConditions.get(hashMapKey))) {
                    if (!nodeRowWarning) {
                        nodeCustomRC.append(nodeConditionMessage.get(hashMapKey));
                    }
                    nodeRowWarning = true;
                }
            }
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Check Node Condition :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * NodeConditions,
     * Append in CDK - custom_row_availability,custom_row_message,row_critical, row_warning
     * Apply Threshold and Alarm
     */
    private void appendNodeConditions(JSONArray ja_conditions) {
        try {
            JSONObject jo_conditions;
            // Rebuilt for each node; if a condition type appears twice, the last entry wins.
            nodeConditions = new HashMap<>();
            nodeConditionMessage = new HashMap<>();
            boolean nodeHealthUp = true;
            for (int i = 0; i < ja_conditions.length(); i++) {
                jo_conditions = ja_conditions.getJSONObject(i);
                String type = jo_conditions.getString("type");
                String status = jo_conditions.getString("status");
                String nodeRCMessage = jo_conditions.getString("message");
                nodeConditions.put(type, status);
                nodeConditionMessage.put(type, nodeRCMessage);
            }

            // A missing Ready condition compares as not True, so such a node is written as
            // unavailable with a blank message.
            if ("True".equalsIgnoreCase(nodeConditions.get("Ready"))) {
                kubernetesData.append("1\t|");
                checkNodeConitions("am.kubernetes.memoryPressure", "MemoryPressure");
                checkNodeConitions("am.kubernetes.diskPressure", "DiskPressure");
                checkNodeConitions("am.kubernetes.pidPressure", "PIDPressure");
                checkNodeConitions("am.kubernetes.outOfDisk", "OutOfDisk");
                checkNodeConitions("am.kubernetes.network", "NetworkUnavailable");
                // The row message is the collected condition text when the row is critical or
                // warning, otherwise a single space.
                if (nodeRowCritical) {
                    kubernetesData.append(nodeCustomRC.toString() + "\n");
                } else if (nodeRowWarning) {
                    kubernetesData.append(nodeCustomRC.toString() + "\n");
                } else {
                    kubernetesData.append(" \n");
                }
                // An event is raised only for a node with a known resource id and at least one
                // flagged condition, using the collected text as its message.
                if ((nodeResourceId > 0) && (nodeRowCritical || nodeRowWarning)) {
                    nodeHealthUp = false;
                    // Alarm
                    applyThreshold.applyThreshold(nodeResourceId, 79600, 1L, System.currentTimeMillis(), nodeCustomRC.toString());
                }
            } else {
                kubernetesData.append("0\t| \n");
            }
            // The clear call is made for every node not raised above, including nodes that are not
            // Ready and nodes whose resource id is zero.
            if (nodeHealthUp) {
                // Clear Alarm - Node Healthy
                applyThreshold.applyThreshold(nodeResourceId, 79600, 5L, System.currentTimeMillis());
            }
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Node Condition details :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Append the Output data - ServicesDetails
     * ServiceName|ServiceUuid|ServiceNamespace|ServiceCreatedTime|ServiceType|ServiceProtocol|ServiceTargetPort|ServiceApplication
     */
    private void appendServicesDetails() {
        try {
            JSONObject jo_items, jo_metadata, jo_spec, jo_port, jo_app;
            JSONArray ja_items, ja_port;
            kubernetesData.append("<--table ServiceDetails starts-->\n");
            kubernetesData.append("ServiceName\t|ServiceUuid\t|ServiceNamespace\t|ServiceCreatedTime\t|ServiceType\t|ServiceProtocol\t|ServiceTargetPort\t|ServiceApplication\n");
            if (commandResponse.containsKey("kubectl get services -o json --all-namespaces")) {
                JSONObject jsonObj = commandResponse.get("kubectl get services -o json --all-namespaces");
                ja_items = jsonObj.getJSONArray("items");
                for (int i = 0; i < ja_items.length(); i++) {
                    jo_items = ja_items.getJSONObject(i);
                    jo_metadata = jo_items.getJSONObject("metadata");
                    jo_spec = jo_items.getJSONObject("spec");
                    kubernetesData.append(jo_metadata.getString("name") + "\t|");
                    kubernetesData.append(jo_metadata.getString("uid") + "\t|");
                    kubernetesData.append(jo_metadata.getString("namespace") + "\t|");
                    kubernetesData.append(dateFormat(jo_metadata.getString("creationTimestamp")) + "\t|");
                    kubernetesData.append(jo_spec.getString("type") + "\t|");
                    // Only the first port is reported; a service with no ports gets two empty
                    // cells so the application cell stays in its column.
                    ja_port = jo_spec.getJSONArray("ports");
                    if (ja_port.length() > 0) {
                        jo_port = ja_port.getJSONObject(0);
                        kubernetesData.append(jo_port.getString("protocol") + "\t|");
                        kubernetesData.append(jo_port.getString("targetPort") + "\t|");
                    } else {
                        kubernetesData.append("\t|\t|");
                    }
                    // The application cell uses app, then k8s-app, else a dash, and ends the row.
                    if (jo_metadata.has("labels")) {
                        jo_app = jo_metadata.getJSONObject("labels");
                        if (jo_app.has("app")) {
                            kubernetesData.append(jo_app.getString("app") + "\n");
                        } else if (jo_app.has("k8s-app")) {
                            kubernetesData.append(jo_app.getString("k8s-app") + "\n");
                        } else {
                            kubernetesData.append("-" + "\n");
                        }
                    } else {
                        kubernetesData.append("-" + "\n");
                    }
                }
            }
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Services details :: " + commandResponse.get("kubectl get services -o json --all-namespaces").toString());
            e.printStackTrace();
        }
        kubernetesData.append("<--table ServiceDetails ends-->\n");
    }

    /**
     * Append the Output data - Deployment
     * DeploymentName|DeploymentUuid|display name|DeploymentNamespace|DeploymentReplicaCount|DeploymentAvailableReplica|DeploymentAvailability
     */
    private void appendDeploymentDetails() {
        try {
            String availabilityStatus, status;
            JSONObject jo_items, jo_metadata, jo_status, jo_availability;
            JSONArray ja_items, ja_availability;
            kubernetesData.append("<--table DeploymentDetails starts-->\n");
            kubernetesData.append("DeploymentName\t|DeploymentUuid\t|display name\t|DeploymentNamespace\t|DeploymentReplicaCount\t|DeploymentAvailableReplica\t|DeploymentAvailability\n");
            if (commandResponse.containsKey("kubectl get deployments -o json --all-namespaces")) {
                JSONObject jsonObj = commandResponse.get("kubectl get deployments -o json --all-namespaces");
                ja_items = jsonObj.getJSONArray("items");
                for (int i = 0; i < ja_items.length(); i++) {
                    // Reset for each deployment, so one without an Available condition is reported
                    // InActive.
                    availabilityStatus = "False";
                    jo_items = ja_items.getJSONObject(i);
                    jo_metadata = jo_items.getJSONObject("metadata");
                    jo_status = jo_items.getJSONObject("status");
                    kubernetesData.append(jo_metadata.getString("name") + "\t|");
                    kubernetesData.append(jo_metadata.getString("uid") + "\t|");
                    kubernetesData.append(jo_metadata.getString("name") + "\t|");
                    kubernetesData.append(jo_metadata.getString("namespace") + "\t|");
                    kubernetesData.append(jo_status.getString("replicas") + "\t|");
                    // When availableReplicas is absent, 0 is written so the column count stays the
                    // same.
                    if (jo_status.has("availableReplicas")) {
                        kubernetesData.append(jo_status.getString("availableReplicas") + "\t|");
                    } else {
                        kubernetesData.append("0" + "\t|");
                    }
                    ja_availability = jo_status.getJSONArray("conditions");
                    for (int j = 0; j < ja_availability.length(); j++) {
                        jo_availability = ja_availability.getJSONObject(j);
                        if ("Available".equalsIgnoreCase(jo_availability.getString("type"))) {
                            availabilityStatus = jo_availability.getString("status");
                        }
                    }
                    if ("True".equalsIgnoreCase(availabilityStatus)) {
                        status = "Active";
                    } else {
                        status = "InActive";
                    }
                    kubernetesData.append(status + "\n");
                }
            }
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Deployment details :: " + commandResponse.get("kubectl get deployments -o json --all-namespaces"));
            e.printStackTrace();
        }
        kubernetesData.append("<--table DeploymentDetails ends-->\n");
    }

    /**
     * Append the Output data - PersistentVolumesDetails
     * PVName\t|PVUuid\t|display name\t|PVCreatedTime\t|PVStatus\t|PVStorageClass\t|PVCapacity\t|PVAccessMode\t|PVClaim\n
     */
    private void appendPVDetails() {
        try {
            JSONObject jo_items, jo_metadata, jo_status, jo_spec, jo_capacity, jo_claim;
            JSONArray ja_items, ja_accessMode;
            kubernetesData.append("<--table PersistentVolumesDetails starts-->\n");
            kubernetesData.append("PVName\t|PVUuid\t|display name\t|PVCreatedTime\t|PVStatus\t|PVStorageClass\t|PVCapacity\t|PVAccessMode\t|PVClaim\n");
            if (commandResponse.containsKey("kubectl get persistentvolumes -o json --all-namespaces")) {
                JSONObject jsonObj = commandResponse.get("kubectl get persistentvolumes -o json --all-namespaces");
                ja_items = jsonObj.getJSONArray("items");
                for (int i = 0; i < ja_items.length(); i++) {
                    jo_items = ja_items.getJSONObject(i);
                    jo_metadata = jo_items.getJSONObject("metadata");
                    jo_status = jo_items.getJSONObject("status");
                    jo_spec = jo_items.getJSONObject("spec");
                    kubernetesData.append(jo_metadata.getString("name") + "\t|");
                    kubernetesData.append(jo_metadata.getString("uid") + "\t|");
                    kubernetesData.append(jo_metadata.getString("name") + "\t|");
                    kubernetesData.append(dateFormat(jo_metadata.getString("creationTimestamp")) + "\t|");
                    kubernetesData.append(jo_status.getString("phase") + "\t|");
                    if (jo_spec.has("storageClassName")) {
                        kubernetesData.append(jo_spec.getString("storageClassName") + "\t|");
                    } else {
                        kubernetesData.append("-\t|");
                    }
                    // Capacity is converted to GB, so 10Gi gives 10737418240 bytes and 10.0; only
                    // the first access mode is shown, and the claim cell is name/namespace, or a
                    // dash when there is no claimRef.
                    jo_capacity = jo_spec.getJSONObject("capacity");
                    long memoryInByte = convertingToByte(jo_capacity.getString("storage"));
                    kubernetesData.append(memoryConvertion(3, memoryInByte) + "\t|");
                    ja_accessMode = jo_spec.getJSONArray("accessModes");
                    kubernetesData.append(ja_accessMode.getString(0) + "\t|");
                    if (jo_spec.has("claimRef")) {
                        jo_claim = jo_spec.getJSONObject("claimRef");
                        kubernetesData.append(jo_claim.getString("name") + "/" + jo_claim.getString("namespace") + "\n");
                    } else {
                        kubernetesData.append("-\n");
                    }
                }
            }
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Persistentvolumes details :: " + commandResponse.get("kubectl get persistentvolumes -o json --all-namespaces").toString());
            e.printStackTrace();
        }
        kubernetesData.append("<--table PersistentVolumesDetails ends-->\n");
    }

    /**
     * Append the Output data - PersistentVolumesClaimDetails
     * PVCName\t|PVCUuid\t|display name\t|PVCNamespace\t|PVCCreatedTime\t|PVCStatus\t|PVCStorageClass\t|PVCVolume\t|PVCAccessMode\t|PVCRequest\n
     */
    private void appendPVCDetails() {
        try {
            JSONObject jo_items, jo_metadata, jo_status, jo_spec, ja_resources, ja_requests;
            JSONArray ja_items, ja_accessMode;
            kubernetesData.append("<--table PersistentVolumesClaimDetails starts-->\n");
            kubernetesData.append("PVCName\t|PVCUuid\t|display name\t|PVCNamespace\t|PVCCreatedTime\t|PVCStatus\t|PVCStorageClass\t|PVCVolume\t|PVCAccessMode\t|PVCRequest\n");
            if (commandResponse.containsKey("kubectl get persistentvolumeclaims -o json --all-namespaces")) {
                JSONObject jsonObj = commandResponse.get("kubectl get persistentvolumeclaims -o json --all-namespaces");
                ja_items = jsonObj.getJSONArray("items");
                for (int i = 0; i < ja_items.length(); i++) {
                    jo_items = ja_items.getJSONObject(i);
                    jo_metadata = jo_items.getJSONObject("metadata");
                    jo_status = jo_items.getJSONObject("status");
                    jo_spec = jo_items.getJSONObject("spec");
                    kubernetesData.append(jo_metadata.getString("name") + "\t|");
                    kubernetesData.append(jo_metadata.getString("uid") + "\t|");
                    kubernetesData.append(jo_metadata.getString("name") + "\t|");
                    kubernetesData.append(jo_metadata.getString("namespace") + "\t|");
                    kubernetesData.append(dateFormat(jo_metadata.getString("creationTimestamp")) + "\t|");
                    kubernetesData.append(jo_status.getString("phase") + "\t|");
                    if (jo_spec.has("storageClassName")) {
                        kubernetesData.append(jo_spec.getString("storageClassName") + "\t|");
                    } else {
                        kubernetesData.append("-\t|");
                    }
                    if (jo_spec.has("volumeName")) {
                        kubernetesData.append(jo_spec.getString("volumeName") + "\t|");
                    } else {
                        kubernetesData.append("-\t|");
                    }
                    ja_accessMode = jo_spec.getJSONArray("accessModes");
                    kubernetesData.append(ja_accessMode.getString(0) + "\t|");
                    // The requested storage is converted to GB, so 1536Mi gives 1.5, and ends the
                    // row.
                    ja_resources = jo_spec.getJSONObject("resources");
                    ja_requests = ja_resources.getJSONObject("requests");
                    long memoryInByte = convertingToByte(ja_requests.getString("storage"));
                    kubernetesData.append(memoryConvertion(3, memoryInByte) + "\n");
                }
            }
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in PersistentvolumesClaim details :: " + commandResponse.get("kubectl get persistentvolumeclaims -o json --all-namespaces").toString());
            e.printStackTrace();
        }
        kubernetesData.append("<--table PersistentVolumesClaimDetails ends-->\n");
    }

    /**
     * Set the Properties for CLI Process
     */
    private void setCLIProperty() {
        try {
            // Properties rejects null values, so a missing username, prompt, host or secret throws
            // here; the catch logs it and the keys not yet set stay absent.
            cliProps.setProperty("userName", userName);
            cliProps.setProperty("prompt", prompt);
            cliProps.setProperty("targetAddress", hostName);
            cliProps.setProperty("MODE", "ssh"); // No I18N
            cliProps.setProperty("TIMEOUT", String.valueOf(timeout));
            cliProps.setProperty("loginPrompt", "login:"); // No I18N
            cliProps.setProperty("passwordPrompt", "password:"); // No I18N
            cliProps.setProperty("port", String.valueOf(port));

            // Key authentication is signalled to the CLI layer through SNMPCOMMUNITY, with the
            // passphrase placed in the password slot and the key in privateKey.
            if (sshPKAuth) {
                cliProps.setProperty("SNMPCOMMUNITY", "keyBasedAuth");
                cliProps.setProperty("password", passPhrase);
                cliProps.setProperty("privateKey", privateKey);
                cliProps.setProperty("description", "");
            } else {
                cliProps.setProperty("password", password);
            }
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Set Property For CLI :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Connect to SSH and Check the connection
     */
    private void cliCommand(Boolean checkAuth) {
        try {
            // Each call builds its own CLI object from cliProps, so the probe and the full batch
            // use the same settings.
            CLIPerformDataCollectionIfcImpl cliDC = new CLIPerformDataCollectionIfcImpl();
            cliDC.initialize(cliProps);
            Hashtable<String, Vector<String>> commandsList = new Hashtable<>();
            // In probe mode only the default command is sent; in collection mode every kubectl
            // command is sent, each with an empty reply vector.
            if (checkAuth) {
                commandsList.put(defaultCommand, new Vector<String>());
            } else {
                Iterator<String> itr = kubectlCommands.iterator();
                while (itr.hasNext()) {
                    commandsList.put(itr.next(), new Vector<String>());
                }
            }
            cliCommandsResult = cliDC.doAndGetResult(cliProps, commandsList);
            // Replies are read only in collection mode: JSON commands are parsed into
            // commandResponse, the describe command's lines are kept raw in nodeResponse, and
            // commands with no reply are skipped.
            if (!checkAuth) {
                Iterator<String> itr = kubectlCommands.iterator();
                String command;
                JSONObject jsonObj;
                while (itr.hasNext()) {
                    command = itr.next();
                    if ((cliCommandsResult.get(command) != null) && !(command.equalsIgnoreCase("kubectl describe nodes"))) {
                        jsonObj = cmdOutput((List<String>) cliCommandsResult.get(command));
                        commandResponse.put(command, jsonObj);
                    } else if (command.equalsIgnoreCase("kubectl describe nodes") && (cliCommandsResult.get(command) != null)) {
                        nodeResponse = (Vector<String>) cliCommandsResult.get(command);
                    }
                }
            }
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in CLI Response :: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Convert the String To JSON
     */
    private JSONObject cmdOutput(List<String> list) {
        // Lines are trimmed and joined with no separator before parsing. A reply of zero or one
        // line gives an empty string, which fails to parse, so an empty JSONObject comes back;
        // every failure returns an empty object rather than null.
        StringBuilder strBuild = new StringBuilder();
        JSONObject jo;
        try {
            for (int i = 0; i < list.size() - 1; i++) {
                /* NOTE: To Remove the Prompt from last line in CLI Response*/
                strBuild.append(list.get(i).toString().trim());
            }
            jo = new JSONObject(strBuild.toString());
        } catch (JSONException e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Converting to JSON");
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: The Actual String is: " + strBuild.toString());
            jo = new JSONObject();
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Cmd Output :: " + e.getMessage());
            jo = new JSONObject();
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * Date Format Change Code [2019-06-28T08:11:06Z]
     */
    private String dateFormat(String date) {
        try {
            // The trailing Z is matched as literal text, so parsing and printing both use the
            // JVM's default time zone and the clock time is unchanged: 2019-06-28T08:11:06Z
            // becomes 28-6-2019 08:11:06, with no leading zero on the month. Unparsable input
            // returns null.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            Date myDate = df.parse(date);
            SimpleDateFormat formatter = new SimpleDateFormat("dd-M-yyyy HH:mm:ss");
            return formatter.format(myDate);
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in DateFormat details :: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Memory Convertion Code
     */
    private double memoryConvertion(int type, long size) {
        // Every caller here passes type 3, giving GB. Formatting with a US locale, no grouping and
        // at most two decimals, then parsing back, rounds the result: 1610612736 bytes gives
        // exactly 1.5, and 16777216 bytes gives 0.015625, written as 0.02.
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(false);
        Double byteValue = 0.0;
        try {
            if (type == 1) {
                byteValue = Double.parseDouble(nf.format(size / ((double) TOKBVALUE))); // converting in to KB
            } else if (type == 2) {
                byteValue = Double.parseDouble(nf.format(size / ((double) TOMBVALUE))); // converting in to MB
            } else {
                byteValue = Double.parseDouble(nf.format(size / ((double) TOGBVALUE))); // converting in to GB
            }
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Memory Converting To Byte :: " + e.getMessage());
            e.printStackTrace();
        }
        return byteValue;
    }

    /**
     * Memory Convertion Code
     */
    private long convertingToByte(String memory) {
        // The suffix test runs on the lowercased text and the number is everything before the
        // first k, m or g; Ki, Mi and Gi scale by powers of 1024, and text without them must be a
        // plain byte count. A decimal suffix such as 500M, or any fraction, fails to parse and
        // returns 0.
        long toReturn = 0L;
        String memoryValue = memory.toLowerCase();
        try {
            int index = 0;
            if (memoryValue.contains("ki")) {
                index = memoryValue.indexOf("k");
                toReturn = Long.parseLong(memoryValue.substring(0, index));
                toReturn = toReturn * TOKBVALUE;
            } else if (memoryValue.contains("mi")) {
                index = memoryValue.indexOf("m");
                toReturn = Long.parseLong(memoryValue.substring(0, index));
                toReturn = toReturn * TOMBVALUE;
            } else if (memoryValue.contains("gi")) {
                index = memoryValue.indexOf("g");
                toReturn = Long.parseLong(memoryValue.substring(0, index));
                toReturn = toReturn * TOGBVALUE;
            } else {
                toReturn = Long.parseLong(memory);
            }
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Converting To Byte :: " + e.getMessage());
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * CPU Processor Generate Code
     */
    private long cpuProcessorDetails(String cpuProcessor) {
        // A value with an m suffix returns the number before it unchanged, so 3500m gives 3500
        // while a plain 4 gives 4; the two forms are not brought to a common unit. A fraction such
        // as 1.5 fails to parse and returns 0.
        long toReturn = 0;
        String cpuProcessorValue = cpuProcessor.toLowerCase();
        try {
            int index = 0;
            if (cpuProcessorValue.contains("m")) {
                index = cpuProcessorValue.indexOf("m");
                toReturn = Long.parseLong(cpuProcessorValue.substring(0, index));
            } else {
                toReturn = Long.parseLong(cpuProcessor);
            }
        } catch (Exception e) {
            AMLog.debug("Kubernetes :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in CPU ProcessorValue details :: " + e.getMessage());
            e.printStackTrace();
        }
        return toReturn;
    }
}
