/*
 * Runs the Kubernetes data collector against an Apache SSHD server on a free loopback port. The
 * server's shell answers kubectl command lines with canned output and then prints a prompt again.
 * kubectl() builds those answers, and Shell feeds each line read from the channel to it. Each test
 * starts the server, fills the Properties that callMain reads, and checks the text callMain
 * returns. One test checks the counts derived from two nodes and three pods; the other uses a
 * rejected password and checks for the unavailability marker.
 */
package com.calvodex.appmanager.vservers.kubernetes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.Test;

/** A cluster's node and pod counts from kubectl's JSON, read over SSH through the CLI session up to the shell prompt. */
class KubernetesDataCollectorTest {
    /**
     * The collector is configured with "$" as its prompt, and this string ends in "$" followed by
     * a space.
     */
    private static final String PROMPT = "kube@k8s:~$ ";
    /**
     * The two format slots are the node name and the inner text of its labels object. Allocatable
     * pods is 110 per node, so the two nodes give the TotalPodsCount of 220 (2 × 110) that the
     * first test expects.
     */
    private static final String NODE = "{\"metadata\": {\"name\": \"%s\", \"creationTimestamp\": \"2026-12-01T08:00:00Z\", \"labels\": {%s}},"
            + " \"status\": {\"nodeInfo\": {\"osImage\": \"Debian\", \"operatingSystem\": \"linux\", \"architecture\": \"amd64\", \"kubeletVersion\": \"v1.29.0\"},"
            + " \"images\": [], \"allocatable\": {\"pods\": \"110\", \"cpu\": \"2\", \"memory\": \"4Gi\", \"ephemeral-storage\": \"20Gi\"}, \"conditions\": []}}";

    /** kubectl's answers, multi-line JSON as it prints them: two nodes (one master) and three pods. */
    private static String kubectl(String command) {
        // Any command not matched below keeps this empty string, so it still gets a JSON object,
        // with an empty items array.
        String items = "";
        if (command.equals("kubectl get nodes -o json")) {
            // Only the first node carries the master role label, which gives MasterNodeCount=1 and
            // WorkerNodeCount=1. Items are joined with CRLF, as a terminal prints them.
            items = String.format(NODE, "master1", "\"node-role.kubernetes.io/master\": \"\"") + ",\r\n" + String.format(NODE, "worker1", "");
        } else if (command.equals("kubectl get pods -o json --all-namespaces")) {
            // Three pod items give UsedPodsCount=3.
            items = "{\"metadata\": {\"name\": \"coredns\"}},\r\n{\"metadata\": {\"name\": \"web\"}},\r\n{\"metadata\": {\"name\": \"db\"}}";
        }
        // The plain "kubectl get nodes" command gets a table rather than JSON; every other command
        // gets the items wrapper.
        return command.equals("kubectl get nodes") ? "NAME STATUS\r\nmaster1 Ready\r\n" : "{\r\n\"items\": [\r\n" + items + "\r\n]\r\n}\r\n";
    }

    /** A login shell that answers each command line and then prints its prompt again. */
    private static class Shell implements Command {
        private InputStream in;
        private OutputStream out;

        public void setInputStream(InputStream in) { this.in = in; }
        public void setOutputStream(OutputStream out) { this.out = out; }
        public void setErrorStream(OutputStream err) { }
        public void setExitCallback(ExitCallback callback) { }
        public void destroy(ChannelSession channel) { }

        /**
         * Runs on its own thread so that start returns at once. The first pass has an empty line,
         * so it writes only the prompt before anything is read. After that, each line read gets
         * its answer plus the prompt. The loop ends when the client closes the stream or a read or
         * write throws.
         */
        public void start(ChannelSession channel, Environment env) {
            new Thread(() -> {
                try {
                    BufferedReader lines = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    String line = "";
                    do {
                        // Trimming removes a trailing carriage return or spaces, so the exact
                        // string comparisons in kubectl() still match.
                        out.write(((line.isEmpty() ? "" : kubectl(line.trim())) + PROMPT).getBytes("UTF-8"));
                        out.flush();
                    } while ((line = lines.readLine()) != null);
                } catch (Exception e) {
                    // the session closed
                }
            }).start();
        }
    }

    @Test
    void countsNodesAndPodsFromKubectl() throws Exception {
        TestDatabase.connect().close();
        // Keeps Apache SSHD from registering the Bouncy Castle security provider.
        System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 lets the OS pick a free port; getPort() reads it back after start.
        sshd.setPort(0);
        // The host key is generated at run time rather than loaded from a file.
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Any user name is accepted; only the password "kube" passes.
        sshd.setPasswordAuthenticator((user, password, session) -> "kube".equals(password));
        sshd.setShellFactory(channel -> new Shell());
        sshd.start();
        try {
            Properties props = new Properties();
            // The port is the one the server received at start; the prompt "$" matches the end of
            // PROMPT.
            String[][] values = {{"resourceid", "-9"}, {"HostName", "127.0.0.1"}, {"Port", String.valueOf(sshd.getPort())},
                    {"username", "kube"}, {"password", "kube"}, {"prompt", "$"}, {"timeout", "10"}};
            for (String[] v : values) {
                props.setProperty(v[0], v[1]);
            }
            String data = new KubernetesDataCollector().callMain(props);
            // The expected block is 1 master, 1 worker, 3 pods and 220 = 2 × 110; the full output
            // is shown if the assertion fails.
            assertTrue(data.contains("MasterNodeCount=1\nWorkerNodeCount=1\nUsedPodsCount=3\nTotalPodsCount=220\n"), data);
        } finally {
            // Runs in finally so the server stops even when an assertion fails.
            sshd.stop(true);
        }
    }

    @Test
    void wrongPasswordReportsTheClusterUnavailable() throws Exception {
        TestDatabase.connect().close();
        System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> "kube".equals(password));
        sshd.setShellFactory(channel -> new Shell());
        sshd.start();
        try {
            Properties props = new Properties();
            // Same settings as the first test, except for a password the authenticator rejects.
            String[][] values = {{"resourceid", "-9"}, {"HostName", "127.0.0.1"}, {"Port", String.valueOf(sshd.getPort())},
                    {"username", "kube"}, {"password", "wrong"}, {"prompt", "$"}, {"timeout", "10"}};
            for (String[] v : values) {
                props.setProperty(v[0], v[1]);
            }
            String data = new KubernetesDataCollector().callMain(props);
            // When the login fails, the output is expected to begin with script_availability=1.
            assertTrue(data.startsWith("script_availability=1\n"), data);
        } finally {
            sshd.stop(true);
        }
    }
}
