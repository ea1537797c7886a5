// Test stand-in for the WebLogic t3 JMX client (the host's client jar), compiled by the tests into the version's
// JAR-LOCATION folder: connecting sends "user:password" to the URL's host and port; "OK" connects to this JVM's MBean
// server, "DENIED" is refused as a SecurityException, anything else fails as an IOException.
package weblogic.management.remote.t3;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.net.Socket;
import java.util.Map;
import javax.management.MBeanServerConnection;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;
import javax.security.auth.Subject;

/**
 * Returns a new connector for each URL. Nothing touches the network until connect, and each
 * connect opens its own socket.
 */
public class ClientProvider implements JMXConnectorProvider {
    public JMXConnector newJMXConnector(JMXServiceURL url, Map<String, ?> env) {
        return new JMXConnector() {
            // The no-argument form uses the env passed to newJMXConnector.
            public void connect() throws IOException {
                connect(env);
            }

            public void connect(Map<String, ?> e) throws IOException {
                // The socket is closed right after the one-line exchange, so connecting is only a
                // login check.
                try (Socket s = new Socket(url.getHost(), url.getPort())) {
                    // A peer that never answers causes a SocketTimeoutException after 5 seconds;
                    // that is an IOException, so connect fails with it.
                    s.setSoTimeout(5000);
                    // Sends principal and credentials joined by ":" plus a newline. A missing
                    // entry is written as "null".
                    s.getOutputStream().write((e.get(Context.SECURITY_PRINCIPAL) + ":" + e.get(Context.SECURITY_CREDENTIALS) + "\n").getBytes("UTF-8"));
                    // readLine gives null if the peer closes without answering; null is not "OK",
                    // so an IOException follows.
                    String answer = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
                    if ("DENIED".equals(answer)) {
                        // SecurityException is unchecked, so it passes out of connect even though
                        // only IOException is declared.
                        throw new SecurityException("invalid user or password");
                    }
                    if (!"OK".equals(answer)) {
                        throw new IOException("no t3 answer from " + url);
                    }
                }
            }

            // Ignores the URL and returns this JVM's platform MBean server, whether or not connect
            // has succeeded.
            public MBeanServerConnection getMBeanServerConnection() {
                return ManagementFactory.getPlatformMBeanServer();
            }

            public MBeanServerConnection getMBeanServerConnection(Subject delegate) {
                return getMBeanServerConnection();
            }

            // Does nothing, since connect already closed its socket.
            public void close() {
            }

            public void addConnectionNotificationListener(NotificationListener l, NotificationFilter f, Object handback) {
            }

            public void removeConnectionNotificationListener(NotificationListener l) {
            }

            public void removeConnectionNotificationListener(NotificationListener l, NotificationFilter f, Object handback) {
            }

            public String getConnectionId() {
                return url.toString();
            }
        };
    }
}
