/*
 * Sends mail over SMTP with JavaMail and reads and writes the stored SMTP server settings in
 * AM_MAILSETTINGS. Each constructor resolves host, port, credentials and TLS or SSL flags, from
 * the database or from caller properties, into a Session. Some constructors first check that a raw
 * socket gets an SMTP greeting, and smtpServerSettingsSet records whether the settings may be
 * used. sendMessage builds a MimeMessage from the instance's addresses, subject and content,
 * sendMail picks the transport from the host name and the shared sslenabled flag, and send
 * failures come back as text. The static methods manage the primary (ID 1) and secondary (ID 2)
 * rows, and main is a command-line connection and test-mail check.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.FileTypeMap;
import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Each instance holds one recipient set, subject and session. The send methods read these fields,
 * and sendMessage can replace the session or fromAddr, so state carries from one send on an
 * instance to the next.
 */
public class SmtpEMailer {

    /**
     * Values for the mailFormat argument. 0 builds a multipart with the plain text and, when
     * given, the HTML body; 1 sends plain text only. Any other value, not just 2, takes the HTML
     * branch of setMessageContent.
     */
    public static final int MAILFORMAT_MIME = 0;
    public static final int MAILFORMAT_PLAIN = 1;
    public static final int MAILFORMAT_HTML = 2;

    /**
     * Transport protocol name that sendMail uses when sslenabled is set; it matches the
     * mail.smtps.* keys that supportSSL produces.
     */
    private final String sslProtocol = "smtps";


    /**
     * Comma-separated recipient list, split by getAddresses; the host-and-port constructor
     * replaces it with the stored EMAILID when it finds a match.
     */
    public String toAddr = ""; // NO I18N
    String fromAddr = "support@mailer.example"; // NO I18N
    String serverAddr = ""; // NO I18N
    int serverPort = 25;
    String subject = ""; // NO I18N
    /**
     * Comma-separated CC list; an empty string yields zero CC addresses. The settings-id
     * constructor assigns it only after the probe or the fallback has succeeded.
     */
    String ccAddr = ""; // NO I18N
    /**
     * Set by supportSSL and isSSLsupported, and neither of them clears it; sendMail reads it to
     * choose the smtps transport.
     */
    boolean sslenabled = false;
    String username = ""; // NO I18N
    String password = ""; // NO I18N

    Session session;
    /**
     * Static, so one value governs attachment content types for every instance: "pdf" and "excel"
     * force a fixed MIME type, and anything else leaves the type to FileDataSource.
     */
    public static String reportType = "pdf"; // No I18N
    /**
     * Gate checked by sendMessage and sendSMSMessage; it stays false when a constructor returned
     * early or found no stored settings.
     */
    boolean smtpServerSettingsSet = false;
    /**
     * Properties the session was built from in the settings-id and caller-properties constructors.
     */
    Properties mailProps = new Properties();

    /**
     * Connection state for the greeting probe; connect and connectThroughSSLFactory fill these
     * fields and close releases the socket.
     */
    private Socket socket;
    private int socketTimeout;
    private BufferedReader socketInput;
    private PrintWriter socketOutput;

    /**
     * Takes seconds and stores milliseconds, e.g. 10 becomes 10000.
     */
    public void setSoTimeout(int s) {
        socketTimeout = s * 1000;
    }

    public int getSoTimeout() {
        // Falls back to Constants.socketTimeOut, also in seconds, when no positive value was set.
        // connect uses four times this value as its connect timeout, so a 10 s read timeout allows
        // 40 s to connect.
        return socketTimeout > 0 ? socketTimeout : Constants.socketTimeOut * 1000;
    }

    /**
     * Adds keys to the same Properties object it returns, so a caller who passes its own
     * properties sees the keys there too. STARTTLS is turned on, and the socket factory is set to
     * the platform SSL factory on the given port with fallback off, so a failed factory does not
     * drop to a plain socket.
     */
    private Properties supportTLS(Properties prop, String user, int port) {
        prop.put("mail.smtp.user", user); // NO I18N
        prop.put("mail.smtp.starttls.enable", "true"); // NO I18N
        prop.put("mail.smtp.socketFactory.port", String.valueOf(port)); // NO I18N
        prop.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory"); // NO I18N
        prop.put("mail.smtp.socketFactory.fallback", "false"); // NO I18N
        return prop;
    }

    /**
     * Returns a new Properties in which every key containing ".smtp." is renamed to ".smtps.",
     * e.g. mail.smtp.port becomes mail.smtps.port, because the smtps transport reads its own
     * prefix. The input object is not changed. As a side effect sslenabled is set, so sendMail
     * picks the smtps transport.
     */
    private Properties supportSSL(Properties props) {
        sslenabled = true;
        Properties properties = new Properties();
        try {
            Iterator it = props.keySet().iterator();

            while (it.hasNext()) {
                String key = (String) it.next();
                Object value = props.get(key);

                key = key.replace(".smtp.", ".smtps.");

                properties.put(key, value);

            }
            // Set after the copy so it overrides any socket factory class carried over from
            // supportTLS.
            properties.setProperty("mail.smtps.socketFactory.class", "com.adventnet.appmanager.util.DummySSLSocketFactory");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return properties;
    }

    /**
     * Looks for a stored setting with the same host and port that is flagged for SSL. A match sets
     * sslenabled. No match or a query error leaves the flag as it was, so the result can still be
     * true from an earlier supportSSL call.
     */
    private boolean isSSLsupported() {
        String select = "select SSLEnabled from AM_MAILSETTINGS where HOST=? and PORT=?  and SSLEnabled=1"; // NO I18N
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(select);
            ps.setString(1, serverAddr);
            ps.setString(2, String.valueOf(serverPort));
            rs = ps.executeQuery();
            if (rs.next()) {
                sslenabled = true;
            }
        } catch (Exception ef) {
            ef.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception exe) {
                exe.printStackTrace();
            }
        }
        return sslenabled;

    }

    /**
     * Stores host and port in the fields before probing, so later sends on this instance use them
     * too.
     */
    public void connect(String address, int port) throws Exception {
        this.serverAddr = address;
        this.serverPort = port;
        AMLog.logActionInfo("Inside the first connect"); // NO I18N
        try {
            connect();
        } catch (Exception ex) {
            AMLog.logActionInfo("Thrown to the catch part"); // NO I18N
            throw new Exception(ex);
        }
    }

    /**
     * Opens a plain socket and reads the server greeting. If serverAddr is null it only logs and
     * returns normally. The socket stays open in the field until close is called, which the
     * settings-id constructor does in a finally block.
     */
    public void connect() throws Exception {
        try {
            if (serverAddr != null) {
                socket = new Socket();
                InetSocketAddress isa = new InetSocketAddress(serverAddr, serverPort);
                socket.connect(isa, getSoTimeout() * 4);
                AMLog.logActionInfo("Inside the connect"); // NO I18N
                socketInput = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                socketOutput = new PrintWriter(socket.getOutputStream(), true);
                // The read timeout is set before receive so that a silent server makes readLine
                // fail instead of blocking.
                socket.setSoTimeout(getSoTimeout());
                // receive throws when the greeting does not start with a numeric code, so a
                // listener that is not an SMTP server counts as a connection failure.
                receive();
            } else {
                AMLog.logActionInfo("DEBUGSMTP : targetAddress not given"); // NO I18N
            }
        } catch (Exception ex) {
            AMLog.logActionInfo("the exception thrown"); // NO I18N
            ex.printStackTrace();
            throw new Exception(ex);
        }
    }

    /**
     * Probe over SSL: connect, handshake, read the greeting, then close in every case. The local
     * socket shadows the field and is copied into it only in finally, so close can release it.
     */
    public void connectThroughSSLFactory() throws Exception {
        SSLSocketFactory factory = null;
        SSLSocket socket = null;
        // The factory comes from DummySSLSocketFactory.getDefault(), the same class that
        // supportSSL names for the session.
        factory = (SSLSocketFactory) DummySSLSocketFactory.getDefault();
        try {
            socket = (SSLSocket) factory.createSocket();
            socket.connect(new InetSocketAddress(this.serverAddr, this.serverPort));
            socket.setSoTimeout(getSoTimeout());
            socket.startHandshake();
            socketInput = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            socketOutput = new PrintWriter(socket.getOutputStream(), true);
            receive();
        } catch (ConnectException ce) {
            String errorMsg = FormatUtil.getString("am.webclient.mailsettings.message1.text", new String[]{this.serverAddr, String.valueOf(this.serverPort)});
            throw new Exception(errorMsg);
        } catch (NoRouteToHostException no) {
            String errorMsg = FormatUtil.getString("am.webclient.mailsettings.message2.text", new String[]{this.serverAddr});
            throw new Exception(errorMsg);
        } catch (UnknownHostException ue) {
            String errorMsg = FormatUtil.getString("am.webclient.mailsettings.message3.text", new String[]{this.serverAddr});
            throw new Exception(errorMsg);
        } catch (IOException ioe) {
            String errorMsg = FormatUtil.getString("am.webclient.mailsettings.message4.text");
            throw new Exception(errorMsg);
        } catch (Exception e) {
            // Other failures, including a malformed greeting reported by receive, are rethrown
            // with only their toString text.
            throw new Exception(e.toString());
        } finally {
            this.socket = socket;
            close();
        } //End of finally                
    }

    /**
     * Reads lines while more input is already buffered and joins them without separators, then
     * parses the first three characters as the reply code; for "220 ready" that is 220. An empty
     * reply or end of stream makes substring fail. Any parse failure is rethrown, so the method
     * acts as a greeting check and returns nothing.
     */
    private void receive() throws Exception {
        AMLog.logActionInfo("Inside the receive"); // NO I18N
        StringBuilder buffer = new StringBuilder();
        String line = null;
        int respCode = -1;
        boolean reading = true;

        while (reading) {
            if ((line = socketInput.readLine()) != null) {
                buffer.append(line);
                // ready() ends the loop after the last line already received instead of waiting
                // for more, so a multi-line greeting that arrives in pieces is read only up to the
                // gap.
                if (!socketInput.ready()) {
                    reading = false;
                }
                continue;
            } else {
                reading = false;
            }
        }
        line = buffer.toString();
        try {
            respCode = Integer.parseInt(line.substring(0, 3).trim());
        } catch (Exception exception) {
            AMLog.logActionInfo("Inside the receive catch"); // NO I18N
            throw new Exception(exception);
        }
    }


    /**
     * Builds a session for a host and port, preferring the settings stored for a monitored mail
     * server with the same host and port. With a null from or to address it returns at once,
     * leaving session null and smtpServerSettingsSet false. The flag becomes true only when a
     * stored row was found and the session was built.
     */
    public SmtpEMailer(String serverAddress, int port, String fromaddr, String toaddr) throws Exception {

        boolean smtpConfigured = false;
        if (fromaddr == null || toaddr == null) {
            AMLog.logActionInfo(" MAIL : Wrong Inputs Smtp Mailer Exception :- Inputs are : " + fromaddr + " | " + toaddr + " | " + serverAddress + " | " + port);
            return;
        }
        AMLog.logActionInfo("MailServer : Trying to Configure mail server for Host " + serverAddress + " running at port " + port);
        StartUtil.printStr("MailServer : Trying to Configure mail server for Host " + serverAddress + " running at port " + port);
        toAddr = toaddr;
        fromAddr = fromaddr;
        // The default subject is a localized text with the product name filled in.
        subject = FormatUtil.getString("am.fault.email.plaintext.subject", new String[]{OEMUtil.getOEMString("product.name")});

        // The join reads host, port, user, decoded password and e-mail address from the
        // mail-server monitor whose host and port match the arguments.
        String query = "select AM_SMTPServerConfig.HOST,PORT,USERNAME ," + DBQueryUtil.decode("PASSWORD") + ",EMAILID from AM_MailServerConfig,AM_SMTPServerConfig,AM_ManagedObject where  AM_ManagedObject.resourceid=resid and AM_SMTPServerConfig.HOST=? and type='MAIL-server'" + " and id=SMTPID and PORT=" + port;
        PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
        ps.setString(1, serverAddress);
        ResultSet set = ps.executeQuery();
        if (set.next()) {
            this.serverAddr = set.getString(1);
            this.serverPort = set.getInt(2);
            this.username = set.getString(3);
            this.password = set.getString(4);
            // The stored EMAILID replaces both arguments, becoming recipient and sender.
            toAddr = set.getString(5);
            fromAddr = toAddr;
            smtpConfigured = true;
        } else {
            // With no stored match the given host and port are used and no credentials are set, so
            // no SMTP auth is requested below.
            this.serverAddr = serverAddress;
            this.serverPort = port;
        }
        try {

            Properties props = new Properties();
            props.put("mail.smtp.host", this.serverAddr); // NO I18N
            props.put("mail.smtp.port", String.valueOf(this.serverPort)); // NO I18N
            props.put("mail.debug", "true");
            // Values are in milliseconds: 120000 allows two minutes per read and 30000 allows
            // thirty seconds to connect.
            props.put("mail.smtp.timeout", "120000"); // NO I18N
            props.put("mail.smtp.connectiontimeout", "30000"); // NO I18N
            if (this.username != null && this.username.length() > 0) {
                props.put("mail.smtp.auth", "true"); // NO I18N
            }
            // TLS is checked first. SSL is applied only when STARTTLS is still off, so the two are
            // never combined here, and the SSL case replaces props with a renamed copy.
            if (isTLSEnabled(this.serverAddr, String.valueOf(this.serverPort))) {
                props = supportTLS(props, fromAddr, this.serverPort);
            }
            if (!props.getProperty("mail.smtp.starttls.enable", "false").equalsIgnoreCase("true")) {
                if ((isSSLsupported())) {
                    props = supportSSL(props);
                }
            }
            // The authenticator reads username and password from this instance at the moment it is
            // asked, so later changes to those fields apply.
            Authenticator auth = new SMTPAuthenticator();
            session = Session.getInstance(props, auth);
            if (smtpConfigured) {
                this.smtpServerSettingsSet = true;
            }
        } catch (Exception ex) {
            smtpServerSettingsSet = false;
            AMLog.info("SMTPEmailer: " + ex.getMessage());
        } finally {
            AMConnectionPool.closeStatement(set);
            ps.close();
        }

    }

    /**
     * Builds the session from caller properties: mail.smtp.host, mail.smtp.port (25 when absent or
     * not a number), mail.smtp.username, mail.smtp.password, and the flags mail.smtp.tlsauth and
     * mail.smtp.sslauth. No probe is made, and smtpServerSettingsSet is set to true.
     */
    public SmtpEMailer(Properties sessionProperty, String toAddress, String fromAddress, String subjectMsg) {
        this.toAddr = toAddress;
        this.fromAddr = fromAddress;
        this.subject = subjectMsg;
        this.mailProps = sessionProperty;
        this.serverAddr = sessionProperty.getProperty("mail.smtp.host");
        try {
            String port = sessionProperty.getProperty("mail.smtp.port") != null ? sessionProperty.getProperty("mail.smtp.port") : "25";
            this.serverPort = Integer.parseInt(port);
        } catch (Exception e) {
            e.printStackTrace();
            this.serverPort = 25;
        }
        AMLog.info("ServerPort:" + this.serverPort);
        this.username = sessionProperty.getProperty("mail.smtp.username");
        this.password = sessionProperty.getProperty("mail.smtp.password");
        StartUtil.printStr("Username is : " + this.username); // NO I18N
        String tlsAuth = sessionProperty.getProperty("mail.smtp.tlsauth");
        // TLS applies when the flag is "true" or when a stored setting for the same host and port
        // has TLS on. supportTLS adds its keys to the caller's object, and the timeouts below are
        // added to it as well.
        if ("true".equals(tlsAuth) || isTLSEnabled(sessionProperty.getProperty("mail.smtp.host"), sessionProperty.getProperty("mail.smtp.port"))) { // NO I18N
            sessionProperty = supportTLS(sessionProperty, this.username, this.serverPort);
        }
        sessionProperty.put("mail.smtp.timeout", "120000"); // NO I18N
        sessionProperty.put("mail.smtp.connectiontimeout", "30000"); // NO I18N
        String sslAuth = sessionProperty.getProperty("mail.smtp.sslauth");
        // SSL here does not depend on TLS. When both flags are set, supportSSL copies the TLS keys
        // under the smtps prefix.
        if ("true".equals(sslAuth)) {  // NO I18N
            sessionProperty = supportSSL(sessionProperty);
        }
        // CC is empty for this constructor.
        this.ccAddr = "";
        this.smtpServerSettingsSet = true;
        AMLog.logActionInfo("#######3333333The smtpserversettingsset==>" + smtpServerSettingsSet); // NO I18N

        Authenticator auth = new SMTPAuthenticator();

        session = Session.getInstance(sessionProperty, auth);
    }

    /**
     * Uses stored settings row 1 and allows falling back to row 2 if the primary probe fails.
     */
    public SmtpEMailer(String fromaddr, String toaddr, String ccaddr, String subject) throws Exception {
        this(fromaddr, toaddr, ccaddr, subject, 1, true);       // When not passed primary smt server will be used & secondary server will be used if and only if primary server fails         
    }

    /**
     * Loads stored settings row smtpId, builds the session and probes the server. When the probe
     * fails and useSecServer is true, it builds the session from row 2 without probing. With
     * useSecServer true, every exception ends in a log entry and the constructor returns normally,
     * so the outcome shows only through smtpServerSettingsSet. With it false, exceptions are
     * rethrown.
     */
    public SmtpEMailer(String fromaddr, String toaddr, String ccaddr, String subject, int smtpId, boolean useSecServer) throws Exception {
        try {
            // Null arguments leave the instance unconfigured without raising an exception.
            if (fromaddr == null || toaddr == null || ccaddr == null || subject == null) {
                AMLog.logActionInfo(" MAIL : Wrong Inputs Smtp Mailer Exception :- Inputs are : " + fromaddr + " | " + toaddr + " | " + ccaddr + " | " + subject);
                return;
            }
            this.toAddr = toaddr;
            this.fromAddr = fromaddr;
            this.subject = subject;

            // The password column goes through DBQueryUtil.decodeBytes and is read as bytes below.
            String query = "select HOST,PORT,USERNAME," + DBQueryUtil.decodeBytes("PASSWORD") + "as PASSWORD,TLSEnabled,SSLEnabled from AM_MAILSETTINGS where ID=" + smtpId;

            ResultSet set = AMConnectionPool.executeQueryStmt(query);
            if (set.next()) {
                this.serverAddr = set.getString(1);
                this.serverPort = set.getInt(2);
                this.username = set.getString(3);
                // A null password becomes empty; otherwise the bytes are decoded with the platform
                // default charset.
                this.password = set.getBytes(4) == null ? "" : new String(set.getBytes(4));


                Properties props = new Properties();
                props.put("mail.smtp.host", this.serverAddr); // NO I18N
                props.put("mail.smtp.port", String.valueOf(this.serverPort));       // No I18N

                // The flags are compared with the text "1", so any other stored value counts as
                // off.
                if (set.getString("TLSEnabled").equals("1")) {
                    props = supportTLS(props, this.username, this.serverPort);
                }
                // Overriding smtp properties
                props.put("mail.smtp.timeout", "120000"); // NO I18N
                props.put("mail.smtp.connectiontimeout", "30000"); // NO I18N

                if (this.username != null && this.username.length() > 0) {
                    props.put("mail.smtp.auth", "true"); // NO I18N
                }

                // As in the host-and-port constructor, SSL is applied only when STARTTLS is off.
                if (!props.getProperty("mail.smtp.starttls.enable", "false").equalsIgnoreCase("true")) {
                    if ((set.getString("SSLEnabled").equals("1"))) {
                        props = supportSSL(props);
                    }
                }

                Authenticator auth = null;
                auth = new SMTPAuthenticator();
                // Kept in mailProps only for the primary settings; the fallback session below is
                // built from its own properties.
                this.mailProps = props;
                AMLog.logActionInfo("SMTP props###==>" + props); // NO I18N

                session = Session.getInstance(props, auth);
                session.setDebug(true);
                try {
                    // Hosts whose name contains "gmail" skip the probe. For every other host the
                    // probe must succeed before the settings count as configured. The plain probe
                    // is closed in finally whether or not the greeting was valid.
                    if (!this.serverAddr.contains("gmail")) { // NO I18N
                        if (set.getString("SSLEnabled").equals("1")) {
                            connectThroughSSLFactory();
                        } else {
                            try {
                                connect();
                            } finally {
                                close();
                            }
                        }
                    }
                    // CC and the configured flag are set only after the probe has passed, so a
                    // failed probe without fallback leaves both unset.
                    this.ccAddr = ccaddr;
                    this.smtpServerSettingsSet = true;
                } catch (Exception e) {
                    // The primary result set is closed here because the return below skips the
                    // normal close further down.
                    AMConnectionPool.closeStatement(set);
                    if (useSecServer) { // NO I18N
                        // Row 2 holds the secondary server. Its session is built without a probe
                        // and reuses the same authenticator object.
                        query = "select HOST,PORT,USERNAME," + DBQueryUtil.decodeBytes("PASSWORD") + "as PASSWORD,TLSEnabled,SSLEnabled from AM_MAILSETTINGS where ID=2";
                        ResultSet set1 = AMConnectionPool.executeQueryStmt(query);
                        if (set1.next()) {
                            this.serverAddr = set1.getString(1);
                            this.serverPort = set1.getInt(2);
                            this.username = set1.getString(3);
                            this.password = set1.getBytes(4) == null ? "" : new String(set1.getBytes(4));
                            Properties props1 = new Properties();
                            props1.put("mail.smtp.host", this.serverAddr); // NO I18N
                            props1.put("mail.smtp.port", String.valueOf(this.serverPort));           // NO I18N

                            if (set1.getString("TLSEnabled").equals("1")) {
                                props1 = supportTLS(props1, this.username, this.serverPort);
                            }

                            // Overriding smtp properties
                            props1.put("mail.smtp.timeout", "120000"); // NO I18N
                            props1.put("mail.smtp.connectiontimeout", "30000"); // NO I18N

                            if (this.username != null && this.username.length() > 0) {
                                props1.put("mail.smtp.auth", "true"); // NO I18N
                            }
                            if ((set1.getString("SSLEnabled").equals("1"))) {
                                props1 = supportSSL(props1);
                            }

                            session = Session.getInstance(props1, auth);
                            this.ccAddr = ccaddr;
                            // If row 2 is missing, smtpServerSettingsSet stays false and
                            // sendMessage reports the server as unconfigured.
                            this.smtpServerSettingsSet = true;
                        }
                        AMConnectionPool.closeStatement(set1);
                    } else {
                        // Without fallback the probe failure goes to the outer catch, which logs
                        // it and rethrows it because useSecServer is false.
                        throw e;
                    }
                    e.printStackTrace();
                    return;
                }
                AMConnectionPool.closeStatement(set);
            } else {
                AMConnectionPool.closeStatement(set);
                // No row for smtpId: nothing is configured and no exception is raised.
                smtpServerSettingsSet = false;
            }
        } catch (Exception e) {
            AMLog.logActionInfo("Exception trace : " + e.getMessage()); // NO I18N
            // With fallback enabled, errors such as a failed query are only logged.
            if (!useSecServer) {
                throw e;
            }
        }

    }

    /**
     * Returns true only when a stored setting matches both host and port and its TLSEnabled is the
     * text "1"; no match or any error gives false.
     */
    private boolean isTLSEnabled(String host, String port) {

        boolean isTLS = false;
        AMConnectionPool.getInstance();

        String select = "select TLSEnabled from AM_MAILSETTINGS where HOST=? and PORT=?"; // NO I18N
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(select);
            ps.setString(1, host);
            ps.setString(2, port);
            rs = ps.executeQuery();
            if (rs.next()) {
                if (rs.getString("TLSEnabled").equals("1")) {
                    isTLS = true;
                } else {
                    isTLS = false;
                }

            }

        } catch (Exception ef) {
            ef.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
            } catch (Exception exe) {
                exe.printStackTrace();

            }
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception exe) {
                exe.printStackTrace();
            }

        }

        return isTLS;
    }

    /**
     * Sends with genError true and turns a MessagingException into a message for the user. The
     * full overload already converts send failures to text, so exceptions that reach this catch
     * come from building the message, such as a malformed from address.
     */
    public String sendMessage(String message, String mailType, String htmlMessage) throws IOException, MessagingException {


        try {
            return sendMessage(message, mailType, true, htmlMessage);
        } catch (MessagingException mex) {
            mex.printStackTrace();
            Exception ex = mex;
            // Walks the exception and its chained next exceptions, returning on the first kind it
            // recognises; if none matches, the generic text at the end is returned.
            do {
                if (ex instanceof SendFailedException) {
                    SendFailedException sfex = (SendFailedException) ex;
                    Address[] invalid = sfex.getInvalidAddresses();
                    if (invalid != null) {
                        AMLog.logActionInfo("MAIL : Invalid Addresses ... ");

                        if (invalid != null) {
                            for (int i = 0; i < invalid.length; i++) {
                                AMLog.logActionInfo("MAIL : Invalid addresses are ... " + invalid[i]);
                            }
                        }
                    }
                    Address[] validUnsent = sfex.getValidUnsentAddresses();
                    if (validUnsent != null) {

                        AMLog.logActionInfo("MAIL :  Valid Unsent Addresses");
                        if (validUnsent != null) {
                            for (int i = 0; i < validUnsent.length; i++) {
                                AMLog.logActionInfo("MAIL Unsent Addresses are ..." + validUnsent[i]);
                            }
                        }
                    }
                    validUnsent = sfex.getValidSentAddresses();
                    if (validUnsent != null) {
                        AMLog.logActionInfo("MAIL : Valid Sent Addresses");
                        if (validUnsent != null) {
                            for (int i = 0; i < validUnsent.length; i++) {
                                AMLog.logActionInfo("MAIL : Valid Sent addresses are..." + validUnsent[i]);
                            }
                        }
                    }
                    // A SendFailedException ends the walk once its invalid, unsent and sent
                    // address lists are logged.
                    return "Unable to send mail. Refer logs for details.";

                }
                // 	Handle SMTP-specific exceptions

                if (ex instanceof AuthenticationFailedException) {
                    AMLog.logActionInfo("MAIL : Authentication failed in SMTP server '" + this.serverAddr + "' for user.." + this.username);
                    return "Authentication failed in SMTP server '" + this.serverAddr + "'. Please verify if a valid User Name and password is provided in Admin --> Configure Mail Server option";
                } else if (ex instanceof UnknownHostException) {
                    AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available --> " + this.serverAddr);
                    return "SMTP Server specifed in Admin --> Configure Mail Server is not available. Please verify if the SMTP Server name is correct and the server is up and retry";
                } else if (ex instanceof ConnectException) {
                    AMLog.logActionInfo("MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running --> " + this.serverPort);
                    return "Invalid SMTP Server Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running and retry";
                } else if (ex instanceof NoRouteToHostException || ex instanceof SocketException) {
                    AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable --> " + this.serverAddr);
                    return "SMTP Server specified in Admin --> Configure Mail Server (" + this.serverAddr + ") is not reachable. Please verify if this machine/SMTP server is connected to the network and the SMTP Server is reachable from this machine.";
                }
            } while (ex instanceof MessagingException && (ex = ((MessagingException) ex).getNextException()) != null);
            return "Unable to send Mail";

        }
    }


    /**
     * Defaults mailFormat to 0, MAILFORMAT_MIME.
     */
    public String sendMessage(String message, String mailType, boolean genError, String htmlMessage) throws IOException, MessagingException {
        return sendMessage(message, mailType, genError, htmlMessage, 0);

    }

    /**
     * Adds no extra headers.
     */
    public String sendMessage(String message, String mailType, boolean genError, String htmlMessage, int mailFormat) throws IOException, MessagingException {
        return sendMessage(message, mailType, genError, htmlMessage, mailFormat, null);
    }

    /**
     * Adds no file attachments.
     */
    public String sendMessage(String message, String mailType, boolean genError, String htmlMessage, int mailFormat, Properties headerProps) throws IOException, MessagingException {
        return sendMessage(message, mailType, genError, htmlMessage, mailFormat, headerProps, null);

    }

    /**
     * Adds no inline attachments.
     */
    public String sendMessage(String message, String mailType, boolean genError, String htmlMessage, int mailFormat, Properties headerProps, ArrayList filelist) throws IOException, MessagingException {
        return sendMessage(message, mailType, genError, htmlMessage, mailFormat, headerProps, filelist, null);
    }

    /**
     * Builds and sends one message from the instance's addresses and subject. On success the
     * returned string is mailType unchanged; on failure it is an error description, so callers
     * compare it with what they passed in. Apart from the unconfigured and bad-address cases, send
     * errors are returned, not thrown.
     */
    public String sendMessage(String message, String mailType, boolean genError, String htmlMessage, int mailFormat, Properties headerProps, ArrayList filelist, HashMap attachments) throws IOException, MessagingException {
        MimeMessage msg;
        System.getSecurityManager();

        AMLog.logActionInfo("$$$$$$$$The smtpserversettingsset==>" + this.smtpServerSettingsSet); // NO I18N
        if (this.smtpServerSettingsSet == false) {
            AMLog.logActionInfo("MAIL : Settings not done!!"); // NO I18N
            // The "SMTPSuccess" type carries on even when the settings are not marked configured.
            // Other types throw when genError is set, or return a hint text.
            if (!"SMTPSuccess".equals(mailType)) {
                if (genError) {
                    throw new IOException("MailSettings not configured"); // NO I18N
                }
                return "SMTP Mail Server not configured. Kindly use the Admin --> Configure Mail Server option for configuration";
            }
        }

        msg = new MimeMessage(session);
        InternetAddress addressTo[] = null;
        InternetAddress addressCC[] = null;
        try {
            // With genError false, bad addresses are dropped and the rest are used; with it true,
            // the first bad one aborts as an IOException.
            addressTo = getAddresses(this.toAddr, genError);
            addressCC = getAddresses(this.ccAddr, genError);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new IOException(ioe.getMessage());
        }

        // Headers are added before from, recipients and subject are set, and those setters replace
        // any header of the same name given in headerProps.
        addMailHeaders(msg, headerProps);
        // A blank from address falls back to the to list, and the fallback is kept in the field
        // for later sends; a null one is left as it is.
        if (this.fromAddr != null && this.fromAddr.trim().length() == 0) {
            this.fromAddr = this.toAddr;
        }

        msg.setFrom(new InternetAddress(this.fromAddr));
        msg.setRecipients(Message.RecipientType.TO, addressTo);
        msg.setRecipients(Message.RecipientType.CC, addressCC);
        msg.setSubject(this.subject, "UTF-8"); // NO I18N 
        msg.setSentDate(new java.util.Date());
        setMessageContent(msg, message, htmlMessage, mailFormat, filelist, attachments);


        // saveChanges updates derived headers such as Message-ID and the content type before the
        // transport sends the message.
        msg.saveChanges();


        AMLog.logActionInfo("is sslenabled in sendMessage : " + sslenabled + " serverAddress:" + this.serverAddr); // NO I18N
        try {

            // Sends to all TO and CC recipients together.
            sendMail(msg, msg.getAllRecipients());
            AMLog.logActionInfo("MAIL : Sent from " + this.fromAddr + " to " + this.toAddr + " with CC to " + this.ccAddr // NO I18N
                    + " in format " + mailFormat + " (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '" // NO I18N
                    + this.subject + "' and this message (" + message + ") was sent at " + msg.getSentDate()); // NO I18N
        } catch (SendFailedException sndEx) {
            sndEx.printStackTrace();
            // Server replies are matched by substrings of the exception text. Relay and
            // client-host rejections map to a localized hint about user details.
            if (sndEx.toString().contains("Relay access denied")) {
                AMLog.logActionInfo("MAIL : Problem while Sending mail due to relay access denied : " + sndEx.getMessage()); // No I18N
                mailType = FormatUtil.getString("mailserver.config.provide.userdetails.text");
            } else if (sndEx.toString().contains("Client host rejected: Access denied")) {
                AMLog.logActionInfo("MAIL : Problem while Sending mail due to relay access denied : " + sndEx.getMessage()); // No I18N
                mailType = FormatUtil.getString("mailserver.config.provide.userdetails.text");
            } else if (sndEx.toString().contains("Invalid Addresses")) {
                Address[] validUnsent = sndEx.getValidUnsentAddresses();
                Address[] inValidAddresses = sndEx.getInvalidAddresses();
                mailType = FormatUtil.getString("mailserver.test.check.email");
                if (validUnsent != null && validUnsent.length > 0) {
                    try {
                        AMLog.logActionInfo("MAIL : Problem while Sending mail to Invalid Address: " + inValidAddresses + ". Hence retrying to send for Unsent Valid Addresses:" + validUnsent + ". The subject of the mail is '" + this.subject + "' and the mail message is -> " + message); // No I18N                    
                        sendMail(msg, validUnsent);
                        mailType = "Mail Sent to Valid addresses ignoring Invalid addresses:" + inValidAddresses;
                        AMLog.logActionInfo("MAIL : Sent from " + this.fromAddr + " to " + this.toAddr + " with CC to " + this.ccAddr // NO I18N
                                + " in format " + mailFormat + " (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '" // NO I18N
                                + this.subject + "' and this message (" + message + ") was sent at " + msg.getSentDate()); // NO I18N
                    } catch (Exception ex) {
                        AMLog.logActionInfo("MAIL : Problem while Sending Retry mails due to the Error Message :" + ex.getMessage() + " From:" + this.fromAddr + " To:" + validUnsent + " in format " + mailFormat + " (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '" + this.subject + "' and the mail message is -> " + message); // No I18N                    
                        mailType = String.valueOf(ex);
                    }
                } else {
                    AMLog.logActionInfo("MAIL : Problem while Sending mails due to the Error Message :" + sndEx.getMessage() + " validUnsetAddress:" + sndEx.getValidUnsentAddresses() + " InvalidAddress:" + sndEx.getInvalidAddresses()); // No I18N                    
                    mailType = String.valueOf(sndEx);
                    // A rejected sender gets its own localized hint.
                    if (sndEx.toString().contains("Sender address rejected")) {
                        AMLog.logActionInfo("MAIL : Problem while seding mail due to wrong From Email Address : " + sndEx.getMessage()); // No I18N
                        mailType = FormatUtil.getString("am.smtp.server.wrong.from.mailid");
                    }
                }
            } else {
                AMLog.logActionInfo("MAIL : Problem while Sending mail due to the Error Message : " + sndEx.getMessage() + " . The mail is to be sent from : " + this.fromAddr + " to : " + this.toAddr + " with CC to " + this.ccAddr + " in format " + mailFormat + " (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '" + this.subject + "' and the mail message is -> " + message); // No I18N                    
                mailType = String.valueOf(sndEx);
            }
        } catch (MessagingException msgEx) {
            msgEx.printStackTrace();
            // When the server answers in plain text on a connection set up for SSL, there is one
            // more try. The session is rebuilt from the current session properties with auth on
            // and the mail.smtp socket factory key removed, and the message is sent over a plain
            // smtp transport to the stored host and port. The new session replaces this.session,
            // so later sends on this instance use it.
            if (msgEx.toString().contains("Unrecognized SSL message, plaintext connection")) {
                Properties properties1 = session.getProperties();
                properties1.put("mail.smtp.auth", "true");
                properties1.remove("mail.smtp.socketFactory.class");

                Authenticator auth = new SMTPAuthenticator();
                session = Session.getInstance(properties1, auth);
                session.setDebug(true);
                try {
                    Transport transport = session.getTransport("smtp"); // NO I18N
                    try {
                        transport.connect(this.serverAddr, this.serverPort, this.username, this.password);
                        transport.sendMessage(msg, msg.getAllRecipients());
                    } finally {
                        transport.close();
                    }

                    AMLog.logActionInfo("MAIL : Sent from " + this.fromAddr + " to " + this.toAddr + " with CC to " + this.ccAddr // NO I18N
                            + " in format " + mailFormat + " (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '" // NO I18N
                            + this.subject + "' and this message (" + message + ") was sent at " + msg.getSentDate()); // NO I18N
                } catch (Exception ex) {
                    AMLog.logActionInfo("MAIL : Problem while Sending mail due to the Error Message : " + ex.getMessage() + " . The mail is to be sent from : " + this.fromAddr + " to : " + this.toAddr + " with CC to " + this.ccAddr + " in format " + mailFormat + " (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '" + this.subject + "' and the mail message is -> " + message); // NO I18N
                    mailType = String.valueOf(ex);
                }

            } else if (msgEx.toString().contains("authentication failure")) {
                AMLog.logActionInfo("MAIL : Problem while Sending mail due to authentication failure : msgEx.getMessage() "); // NO i18N
                mailType = FormatUtil.getString("mailserver.config.check.usercredential");
            } else {
                AMLog.logActionInfo("MAIL : Problem while Sending mail due to the Error Message : " + msgEx.getMessage() + " . The mail is to be sent from : " + this.fromAddr + " to : " + this.toAddr + " with CC to " + this.ccAddr + " in format " + mailFormat + " (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '" + this.subject + "' and the mail message is -> " + message); // No  I18N
                mailType = String.valueOf(msgEx);
            }
        } catch (Exception ex) {
            AMLog.logActionInfo("MAIL : Problem while Sending mail due to the Error Message : " + ex.getMessage() + " . The mail is to be sent from : " + this.fromAddr + " to : " + this.toAddr + " with CC to " + this.ccAddr + " in format " + mailFormat + " (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '" + this.subject + "' and the mail message is -> " + message); // No  I18N
            mailType = String.valueOf(ex);
            ex.printStackTrace(); // No  I18N
        }

        return mailType;

    }

    /**
     * Picks the transport. Hosts containing "gmail" use the static Transport.send; otherwise smtps
     * is used when sslenabled is set, else smtp. In those two paths credentials are passed only
     * when both user name and password are non-empty, and the port comes from the session
     * properties.
     */
    private void sendMail(MimeMessage msg, Address[] addresses) throws MessagingException, SendFailedException, IOException {

        if (this.serverAddr.contains("gmail")) { // NO I18N
            Transport transport = session.getTransport("smtp"); // NO I18N
            try {
                // Transport.send connects on its own, using the message's session and its
                // authenticator.
                Transport.send(msg, addresses);
            } finally {
                transport.close();
            }
        } else if (sslenabled == true) {
            Transport transport = session.getTransport(sslProtocol);
            try {
                if (!"".equals(this.username) && !"".equals(this.password)) { // NO I18N
                    transport.connect(this.serverAddr, this.username, this.password);
                } else {
                    transport.connect();
                }
                // The transport sends only to the given addresses, which lets the retry path
                // target a subset of the recipients.
                transport.sendMessage(msg, addresses);
            } finally {
                // Closing in finally releases the connection even when the send fails.
                transport.close();
            }
        } else {
            Transport transport = session.getTransport("smtp"); // NO I18N
            try {
                if (!"".equals(this.username) && !"".equals(this.password)) { // NO I18N
                    transport.connect(this.serverAddr, this.username, this.password);
                } else {
                    transport.connect();
                }
                transport.sendMessage(msg, addresses);
            } finally {
                transport.close();
            }
        }
    }

    /**
     * Sends as plain text (format 1) with genError true and no headers or attachments.
     */
    public String sendSMSMessage(String message, String mailType, String htmlMessage) throws IOException, MessagingException {
        return sendSMSMessage(message, mailType, true, htmlMessage, 1, null, null, null);
    }

    /**
     * Like sendMessage, but it uses the plain smtp transport only and has none of the SSL,
     * fallback or retry handling; a body is set only for MAILFORMAT_PLAIN. An invalid TO address
     * ends the call with a message or an IOException. An invalid CC address is not caught here and
     * propagates as an AddressException. Returns mailType, or the exception text when sending
     * fails.
     */
    public String sendSMSMessage(String message, String mailType, boolean genError, String htmlMessage, int mailFormat, Properties headerProps, ArrayList filelist, HashMap attachments) throws IOException, MessagingException {
        MimeMessage msg;

        if (this.smtpServerSettingsSet == false) {
            AMLog.logActionInfo("MAIL : Settings not done!!"); // NO I18N
            if (genError) {
                throw new IOException("MailSettings not configured"); // NO I18N
            }
            return "SMTP Mail Server not configured. Kindly use the Admin --> Configure Mail Server option for configuration";
        }
        msg = new MimeMessage(session);

        msg.setFrom(new InternetAddress(this.fromAddr));
        //addToAddresses
        StringTokenizer toToken = new StringTokenizer(this.toAddr, ",");
        // The array is sized from the token count, and the early return on a bad entry means no
        // partly filled array is used.
        InternetAddress addressTo[] = new InternetAddress[toToken.countTokens()];
        int position = 0;
        while (toToken.hasMoreTokens()) {
            try {
                addressTo[position] = new InternetAddress(toToken.nextToken());
                position += 1;
            } catch (AddressException add) {
                if (genError) {
                    throw new IOException("Invalid character encountered when parsing mail address [" + add.getRef() + "] Only comma separated mail addresses allowed");
                }
                return "Invalid character encountered when parsing mail address[" + add.getRef() + "] Only comma separated mail addresses allowed";
            }
        }
        //addCcAddreses
        StringTokenizer ccToken = new StringTokenizer(this.ccAddr, ",");
        InternetAddress addressCC[] = new InternetAddress[ccToken.countTokens()];
        int posn = 0;

        addMailHeaders(msg, headerProps);
        while (ccToken.hasMoreTokens()) {
            addressCC[posn] = new InternetAddress(ccToken.nextToken());
            posn += 1;
        }


        msg.setRecipients(Message.RecipientType.TO, addressTo);
        msg.setRecipients(Message.RecipientType.CC, addressCC);
        msg.setSubject(this.subject, "UTF-8"); // NO I18N
        msg.setSentDate(new java.util.Date());

        if (mailFormat == MAILFORMAT_PLAIN) {
            msg.setText(message);
            msg.setContent(message, "text/plain; charset=UTF-8");
        }
        msg.saveChanges();
        try {
            Transport transport = session.getTransport("smtp"); // NO I18N               
            try {
                if (!"".equals(this.username) && !"".equals(this.password)) { // NO I18N
                    transport.connect(this.serverAddr, this.username, this.password);
                } else {
                    transport.connect();
                }
                transport.sendMessage(msg, msg.getAllRecipients());
            } finally {
                transport.close();
            }
        } catch (Exception ex) {
            AMLog.logActionInfo("MAIL : Problem while Sending mail due to the Error Message : " + ex.getMessage() + " . The mail is to be sent from : " + this.fromAddr + " to : " + this.toAddr + " with CC to " + this.ccAddr + " in format " + mailFormat + " (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '" + this.subject + "' and the mail message is -> " + message); // No  I18N
            mailType = String.valueOf(ex);
            ex.printStackTrace();
        }


        AMLog.logActionInfo("MAIL : Sent from " + this.fromAddr + " to " + this.toAddr + " with CC to " + this.ccAddr // NO I18N
                + " in format " + mailFormat + " (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '" // NO I18N
                + this.subject + "' and this message (" + message + ") was sent at " + msg.getSentDate()); // NO I18N

        return mailType;
    }

    /**
     * Clears the field after closing, so a second call does nothing.
     */
    public void close() throws IOException {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * Command-line check. Three arguments (host, port, timeout in seconds) only open a socket and
     * read the greeting. Five, six, eight or more send a test mail with an optional user, password
     * and security type. Any other count (0 to 2, 4 or 7) prints the usage.
     */
    public static void main(String[] s) {
        if (s.length == 3) {
            String targetAddress = s[0];
            int smtpPort = Integer.parseInt(s[1]);
            int socketTimeout = Integer.parseInt(s[2]);
            // Converted to milliseconds; as in connect, the connect timeout is four times this
            // value.
            socketTimeout = socketTimeout * 1000;
            try {
                StartUtil.printStr("\nConnecting to SMTP server : " + targetAddress + " @ port " + smtpPort);// NO I18N
                Socket socket = new Socket();
                InetSocketAddress isa = new InetSocketAddress(targetAddress, smtpPort);
                socket.connect(isa, socketTimeout * 4);
                StartUtil.printStr("\nSocket openened successfully");// NO I18N
                BufferedReader socketInput = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                PrintWriter socketOutput = new PrintWriter(socket.getOutputStream(), true);
                socket.setSoTimeout(socketTimeout);
                StartUtil.printStr("\nChecking if we are able to receive data");// NO I18N
                if (receive(socketInput)) {
                    StartUtil.printStr("\nMail Server is discovered successfully");// NO I18N
                }

            } catch (Exception ex) {
                StartUtil.printStr("\nError Occured while connecting to the SMTP server : " + targetAddress + " @ port " + smtpPort);// NO I18N
                ex.printStackTrace();
            }
        } else if (s.length >= 5 && s.length != 7) {

            String serveraddress = s[0];
            int port = Integer.parseInt(s[1]);
            int timeout = Integer.parseInt(s[2]);
            timeout = timeout * 1000;
            String fromaddr = s[3];
            String toaddr = s[4];
            // Six or more arguments mean authentication: s[5] is the user and s[6], when present,
            // the password. Otherwise both stay empty.
            Boolean isAuthreq = s.length > 5 ? true : false;
            final String userid = isAuthreq ? s[5] : "";
            final String pwd = s.length > 6 ? s[6] : "";
            String security = s.length > 7 ? s[7] : "";
            Boolean isSSL = security.equalsIgnoreCase("ssl"); // NO I18N
            Properties props = new Properties();
            boolean correct = true;
            // The security type is used only with exactly eight arguments; with more than eight,
            // the run falls to the plain branch below and the type is ignored.
            if (s.length == 8 && (security.equalsIgnoreCase("SSL") || security.equalsIgnoreCase("TLS") || security.equalsIgnoreCase("default"))) {

                if (security.equalsIgnoreCase("tls")) // NO I18N
                {
                    props.put("mail.smtp.starttls.enable", "true"); // NO I18N
                    props.put("mail.smtp.auth", "true"); // NO I18N
                    props.put("mail.smtp.host", serveraddress); // NO I18N
                    props.put("mail.smtp.port", port); // NO I18N
                    props.put("mail.smtp.timeout", timeout); // NO I18N
                    props.put("mail.smtp.connectiontimeout", timeout); // NO I18N
                    props.put("mail.smtp.debug", "true"); // NO I18N
                } else if (security.equalsIgnoreCase("ssl")) // NO I18N
                {
                    // The SSL branch sets no mail.smtps.host; the host is passed to
                    // transport.connect further down.
                    props.put("mail.smtp.ssl.enable", "true");    // NO I18N
                    props.put("mail.transport.protocol", "smtps");  // NO I18N
                    props.put("mail.smtps.auth", "true");  // NO I18N
                    props.put("mail.smtps.port", port); // NO I18N
                    props.put("mail.smtps.ssl.trust", serveraddress); // NO I18N
                } else {
                    props.put("mail.smtp.host", serveraddress); // NO I18N
                    props.put("mail.smtp.port", port); // NO I18N
                    props.put("mail.smtp.auth", "true"); // NO I18N
                    props.put("mail.smtp.timeout", timeout); // NO I18N
                    props.put("mail.smtp.connectiontimeout", timeout); // NO I18N

                }

                correct = true;
            } else if (s.length == 8 && (!security.equalsIgnoreCase("ssl") && !security.equalsIgnoreCase("tls") && !security.equalsIgnoreCase("default"))) {
                correct = false;
                StartUtil.printStr("Please provide valid security type ssl or tls or default"); // NO I18N
            } else {
                props.put("mail.smtp.host", serveraddress); // NO I18N
                props.put("mail.smtp.port", port); // NO I18N
                props.put("mail.smtp.timeout", timeout); // NO I18N
                props.put("mail.smtp.connectiontimeout", timeout); // NO I18N
                correct = true;
            }
            if (correct) {
                // The anonymous authenticator supplies the command-line user and password when the
                // session asks for them.
                Session mailSession = Session.getInstance(props,
                        new javax.mail.Authenticator() {
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(userid, pwd);
                    }
                });

                try {
                    String messageStr = "This is a test mail."; // NO I18N
                    Message message = new MimeMessage(mailSession);
                    message.setFrom(new InternetAddress(fromaddr));
                    message.setRecipients(Message.RecipientType.TO,
                            InternetAddress.parse(
                            toaddr));
                    message.setSubject("Testing Mail Server Connection"); // NO I18N

                    message.setText(messageStr);
                    // SSL uses an explicit smtps transport, with credentials when both are given;
                    // the other types go through the static Transport.send with the session
                    // settings.
                    if (isSSL) {
                        Transport transport = mailSession.getTransport("smtps"); // NO I18N
                        try {
                            if (!"".equals(userid) && !"".equals(pwd)) { // NO I18N
                                transport.connect(serveraddress, userid, pwd);
                            } else {
                                transport.connect();
                            }
                            transport.sendMessage(message, message.getAllRecipients());
                        } finally {
                            transport.close();
                        }
                    } else {
                        Transport.send(message);
                    }
                    StartUtil.printStr("Mail Sent.Connection Successful!"); // NO I18N
                } catch (MessagingException e2) {
                    StartUtil.printStr("Error occurred while connecting to mail server..\n"); // NO I18N
                    String et = ""; // NO I18N
                    et = et + e2;
                    if (et.contains("Recipient address rejected")) {
                        StartUtil.printStr("Please enter valid to email address"); // NO I18N
                    } else if (et.contains("Client host rejected: Access denied")) {
                        StartUtil.printStr("Please enter the Username and Password"); // NO I18N
                    } else if (et.contains("Relay access denied")) {
                        StartUtil.printStr("Please enter the Username and Password"); // NO I18N
                    } else if (et.contains("Sender address rejected")) {
                        StartUtil.printStr("Please enter valid from email address"); // NO I18N
                    } else if (et.contains("authentication failure")) {
                        StartUtil.printStr("Either the Username or Password is incorrect or verify if the user account has no-authentication-required previleges"); // NO I18N
                    } else {
                        e2.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            StartUtil.printStr("Please provide the required arguments :\n[SMTP Server Address]\t[Port]\t[Timeout in seconds]\t[User Email(From)]\t[To Email Address]\t[Username]\t[Password]\t[SSL or TLS or DEFAULT] "); // NO I18N
        }
    }

    /**
     * Splits the string on commas and parses each token; the result holds only the tokens that
     * parsed. With genError true, the first bad token throws an IOException. With it false, the
     * token is skipped, e.g. if the second of three tokens fails, two addresses are returned. An
     * empty string yields an empty array.
     */
    public InternetAddress[] getAddresses(String addrString, boolean genError) throws IOException {
        StringTokenizer token = new StringTokenizer(addrString, ",");
        InternetAddress address[] = new InternetAddress[token.countTokens()];
        int position = 0;
        while (token.hasMoreTokens()) {
            try {
                address[position] = new InternetAddress(token.nextToken());
                position += 1;
            } catch (AddressException add) {
                if (genError) {
                    throw new IOException("Invalid character encountered when parsing mail address [" + add.getRef() + " ] Only comma separated mail addresses allowed");
                }
            }
        }
        // copyOf cuts off the slots left empty by skipped tokens, so no null entries reach
        // setRecipients.
        return Arrays.copyOf(address, position);
    }

    /**
     * Static form of receive for main: same reading and numeric-code check, but the outcome comes
     * back as a boolean and the error is printed instead of thrown.
     */
    private static boolean receive(BufferedReader socketInput) {
        try {
            StringBuilder buffer = new StringBuilder();// No I18N
            String line = null;
            int respCode = -1;
            boolean reading = true;
            while (reading) {
                if ((line = socketInput.readLine()) != null) {
                    buffer.append(line);
                    if (!socketInput.ready()) {
                        reading = false;
                    }
                    continue;
                } else {
                    reading = false;
                }
            }

            line = buffer.toString();
            respCode = Integer.parseInt(line.substring(0, 3).trim());
            return true;

        } catch (Exception e) {
            StartUtil.printStr("\nError Occured while receiving from the Mail server ");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fills the message body according to mailFormat. The transfer encoding comes from Constants
     * and is base64 when blank. Errors while building are printed, not rethrown.
     */
    private void setMessageContent(MimeMessage msg, String message, String htmlMessage, int mailFormat, ArrayList filelist, HashMap attachments) {

        String transferEncoding = Constants.getTransferEncoding().trim();
        if (transferEncoding.equals("")) {
            transferEncoding = "base64";        //NO I18N
        }

        String charset = "charset=UTF-8";   // NO I18N //NO OUTPUTENCODING

        String mime = "text/plain";     // NO I18N
        String html = "text/html";      // NO I18N

        try {
            if (mailFormat == MAILFORMAT_MIME) {
                Multipart multipart = null;
                Multipart multipart1 = null;

                // With files the top level is multipart/mixed, so attachments sit beside the text;
                // without them it is multipart/alternative, so clients show either the plain or
                // the HTML part.
                if (filelist != null && filelist.size() > 0) {
                    multipart1 = new MimeMultipart("mixed"); // NO I18N
                } else {
                    multipart1 = new MimeMultipart("alternative");   // NO I18N
                }

                BodyPart part1 = new MimeBodyPart();

                // setText is followed by setContent with an explicit UTF-8 charset, which replaces
                // it. The part is already in the multipart, so these later calls still take
                // effect.
                part1.setText(message);

                multipart1.addBodyPart(part1);
                part1.setContent(message, mime + "; " + charset);     // NO I18N
                part1.addHeader("Content-Transfer-Encoding", transferEncoding); // NO I18N

                // The HTML part comes after the plain one; in an alternative multipart the last
                // part is the one clients prefer.
                if (htmlMessage != null) {
                    part1 = new MimeBodyPart();
                    part1.setContent(htmlMessage, html + "; " + charset);  // NO I18N
                    part1.addHeader("Content-Transfer-Encoding", transferEncoding);     // No I18N
                    multipart1.addBodyPart(part1);

                }
                //file attachment part come here

                if (filelist != null && filelist.size() > 0) {
                    String filePath = null;
                    for (int i = 0; i < filelist.size(); i++) {
                        filePath = (String) filelist.get(i);
                        BodyPart attachmentBodyPart = new MimeBodyPart();
                        FileDataSource source = new FileDataSource(filePath);
                        // reportType is static, so the forced type applies to every file in the
                        // list; an "excel" setting, for example, labels all files
                        // application/vnd.ms-excel whatever their extension.
                        if ("pdf".equals(reportType)) { // No I18N
                            source.setFileTypeMap(new FileTypeMap() {  // No i18N

                                @Override
                                public String getContentType(File f) {
                                    return "application/pdf";
                                }

                                @Override
                                public String getContentType(String filename) {
                                    return "application/pdf";
                                }}); // No I18N
                        } else if ("excel".equals(reportType)) { // No I18N
                            source.setFileTypeMap(new FileTypeMap() {  // No i18N

                                @Override
                                public String getContentType(File f) {
                                    return "application/vnd.ms-excel";
                                }

                                @Override
                                public String getContentType(String filename) {
                                    return "application/vnd.ms-excel";
                                }}); // No I18N
                        }
                        attachmentBodyPart.setDataHandler(new DataHandler(source));
                        String fileName = new File(filePath).getName();
                        // The file name is RFC 2047 "B" encoded in UTF-8, so non-ASCII names
                        // survive in the header.
                        fileName = MimeUtility.encodeText(fileName, "UTF-8", "B");
                        attachmentBodyPart.setFileName(fileName);
                        multipart1.addBodyPart(attachmentBodyPart);
                    }
                }
                // Inline resources: each map key becomes a Content-ID in angle brackets, so the
                // HTML can refer to it as cid:key. They go into a multipart/related, which is
                // wrapped in one body part added to the top-level multipart.
                if (attachments != null && attachments.size() > 0) {
                    MimeMultipart multipart2 = new MimeMultipart("related");
                    Set keyset = attachments.keySet();
                    Iterator keys = keyset.iterator();
                    while (keys.hasNext()) {
                        String cid = (String) keys.next();
                        String filepath = (String) attachments.get(cid);
                        MimeBodyPart rel_bpi = new MimeBodyPart();
                        FileDataSource ifds = new FileDataSource(filepath);
                        rel_bpi.setDataHandler(new DataHandler(ifds));
                        rel_bpi.setContentID("<" + cid + ">");
                        rel_bpi.setDisposition("inline");
                        multipart2.addBodyPart(rel_bpi);
                    }
                    BodyPart alt_bp2 = new MimeBodyPart();
                    alt_bp2.setContent(multipart2, html + "; " + charset);
                    multipart1.addBodyPart(alt_bp2);
                }
                msg.setContent(multipart1);

            } else if (mailFormat == MAILFORMAT_PLAIN) {

                // setContent replaces the setText content, giving the part an explicit UTF-8
                // charset.
                msg.setText(message);
                msg.setContent(message, mime + "; " + charset);        // NO I18N
                msg.addHeader("Content-Transfer-Encoding", transferEncoding);     // NO I18N

            } else {

                // Any other format sends HTML only; when htmlMessage is null, the plain message is
                // sent labelled as HTML.
                if (htmlMessage != null) {
                    msg.setContent(htmlMessage, html + "; " + charset);        // NO I18N
                    msg.addHeader("Content-Transfer-Encoding", transferEncoding);     // NO I18N
                } else {
                    msg.setContent(message, html + "; " + charset);        // NO I18N
                    msg.addHeader("Content-Transfer-Encoding", transferEncoding);     // NO I18N

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Adds each property, inherited defaults included, as a header. addHeader appends, so a name
     * already on the message gets a second value. Null means no extra headers.
     */
    private void addMailHeaders(MimeMessage msg, Properties headerProps) {
        if (headerProps == null) {
            return;
        }
        try {
            Enumeration hNames = headerProps.propertyNames();
            while (hNames.hasMoreElements()) {
                String headerName = (String) hNames.nextElement();
                msg.addHeader(headerName, headerProps.getProperty(headerName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when a settings row with this ID exists; a query error counts as not
     * configured.
     */
    public static boolean isSMTPConfigured(int id) {
        String query = "select *  from AM_MAILSETTINGS where ID=" + id; // No I18N

        ResultSet set = null;
        try {
            set = AMConnectionPool.executeQueryStmt(query);

            if (set.next()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(set);
        }
        return false;
    }

    /**
     * Saves the primary server (id 1, keys smtp* and prm*) or the secondary one (id 2, keys
     * secSmtp* and sec*). With dState true a new row is inserted, and a missing user or password
     * becomes empty. With it false the row is updated through COALESCE, so each missing value
     * keeps its stored column. Other ids change nothing, and errors are printed, not thrown.
     */
    public static void updateSmtpProperties(Properties props, int id, boolean dState) {
        PreparedStatement ps1 = null;
        String secGlobalEmail = null;

        try {
            if (id == 1) {
                // A flag becomes 1 for "true" and 0 otherwise. In update mode an absent key
                // becomes null, which is written into the SQL as the literal null;
                // "TLSEnabled=COALESCE(null,TLSEnabled)" then keeps the stored flag.
                Integer tls = "true".equals(props.getProperty("prmTlsAuth")) ? 1 : 0;
                Integer ssl = "true".equals(props.getProperty("prmSslAuth")) ? 1 : 0;
                if (!dState) {
                    tls = props.getProperty("prmTlsAuth") == null ? null : tls;
                    ssl = props.getProperty("prmSslAuth") == null ? null : ssl;
                    ps1 = AMConnectionPool.getConnection().prepareStatement("update AM_MAILSETTINGS set HOST=COALESCE(?,HOST) , PORT=COALESCE(?,PORT) , USERNAME=COALESCE(?,USERNAME) ,PASSWORD=COALESCE(" + DBQueryUtil.encodetoBytes("?") + ",PASSWORD), TLSEnabled=COALESCE(" + tls + ",TLSEnabled) ,SSLEnabled=COALESCE(" + ssl + ",SSLEnabled) where ID=" + id); // NO I18N
                } else {
                    // The values list depends on the table's column order: ID, HOST, PORT,
                    // USERNAME, PASSWORD, TLSEnabled, SSLEnabled.
                    ps1 = AMConnectionPool.getConnection().prepareStatement("insert into AM_MAILSETTINGS values(" + id + ",?,?,?," + DBQueryUtil.encodetoBytes("?") + "," + tls + "," + ssl + ")"); // NO I18N
                }
                // The global configured flag is written before this row is saved.
                DBUtil.updateGlobalConfigValue("mailserverconfigured", "true"); // No I18N
                ps1.setString(1, props.getProperty("smtpServer"));
                setPortParameter(ps1, 2, props.getProperty("smtpPort"));
                // A missing user name is bound as empty on insert and as null on update, so
                // COALESCE keeps the old name.
                ps1.setString(3, props.getProperty("smtpUserName") == null ? dState ? "" : null : props.getProperty("smtpUserName")); // NO I18N
                if (props.getProperty("smtpPassword") == null) {
                    ps1.setBytes(4, dState ? "".getBytes() : null); // NO I18N
                } else {
                    ps1.setBytes(4, props.getProperty("smtpPassword").getBytes());  // NO I18N
                }
                ps1.executeUpdate();

                String globalEmail = props.getProperty("smtpEmail");

                if (globalEmail != null) {
                    if (DBUtil.hasGlobalConfigValue("GlobalEMailAddress")) { // NO I18N
                        DBUtil.updateGlobalConfigValue("GlobalEMailAddress", globalEmail); // NO I18N
                    } else {
                        DBUtil.insertIntoGlobalConfig("GlobalEMailAddress", globalEmail); // NO I18N
                    }
                    // The in-memory address is updated along with the stored one.
                    Constants.EMAIL_ADDRESS = globalEmail;
                }
            } else {
                if (id == 2) {
                    Integer tls = "true".equals(props.getProperty("secTlsAuth")) ? 1 : 0;
                    Integer ssl = "true".equals(props.getProperty("secSslAuth")) ? 1 : 0;
                    if (!dState) {
                        tls = props.getProperty("secTlsAuth") == null ? null : tls;
                        ssl = props.getProperty("secSslAuth") == null ? null : ssl;

                        ps1 = AMConnectionPool.getConnection().prepareStatement("update AM_MAILSETTINGS set HOST=COALESCE(?,HOST) , PORT=COALESCE(?,PORT) , USERNAME=COALESCE(?,USERNAME) ,PASSWORD=COALESCE(" + DBQueryUtil.encodetoBytes("?") + ",PASSWORD), TLSEnabled=COALESCE("  // NO I18N
                                + tls + ",TLSEnabled) ,SSLEnabled=COALESCE(" + ssl + ",SSLEnabled) where ID=" + id); // NO I18N
                    } else {
                        ps1 = AMConnectionPool.getConnection().prepareStatement("insert into AM_MAILSETTINGS values(" + id + ",?,?,?," + DBQueryUtil.encodetoBytes("?") + "," + tls + "," + ssl + ")"); // NO I18N
                    }
                    // The secondary path sets the same configured flag with a direct update of
                    // AM_GLOBALCONFIG.
                    AMConnectionPool.getInstance().executeUpdateStmt("update AM_GLOBALCONFIG set VALUE='true' where NAME='mailserverconfigured'"); // No I18N
                    ps1.setString(1, props.getProperty("secSmtpServer"));
                    setPortParameter(ps1, 2, props.getProperty("secSmtpPort"));
                    ps1.setString(3, props.getProperty("secSmtpUserName") == null ? dState ? "" : null : props.getProperty("secSmtpUserName")); // NO i18N
                    if (props.getProperty("secSmtpPassword") == null) {
                        ps1.setBytes(4, dState ? "".getBytes() : null);
                    } else {
                        ps1.setBytes(4, props.getProperty("secSmtpPassword").getBytes());
                    }
                    ps1.executeUpdate();

                    secGlobalEmail = props.getProperty("secSmtpEmail");
                    if (secGlobalEmail != null) {
                        if (DBUtil.hasGlobalConfigValue("SecGlobalEMailAddress")) { // NO I18N
                            DBUtil.updateGlobalConfigValue("SecGlobalEMailAddress", secGlobalEmail); // NO I18N
                        } else {
                            DBUtil.insertIntoGlobalConfig("SecGlobalEMailAddress", secGlobalEmail); // NO I18N
                        }
                        // The secondary address becomes the in-memory default only when no primary
                        // address is set.
                        if (Constants.EMAIL_ADDRESS.equals("")) { // NO I18N
                            Constants.EMAIL_ADDRESS = secGlobalEmail;
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                ps1.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A null port is bound as SQL NULL, which in update mode COALESCE turns into keeping the
     * stored port. Otherwise the trimmed text is parsed, e.g. " 587 " becomes 587, and text that
     * is not a number throws NumberFormatException.
     */
    private static void setPortParameter(PreparedStatement ps, int index, String port) throws SQLException {
        if (port == null) {
            ps.setNull(index, Types.INTEGER);
        } else {
            ps.setInt(index, Integer.parseInt(port.trim()));
        }
    }

    /**
     * Maps each stored settings row, keyed by its ID as text, to properties named after the
     * columns, with a missing user or password as an empty string. Returns null instead of an
     * empty map when there are no rows or the query fails with an SQLException.
     */
    public static HashMap<String, Properties> getSmtpList() {
        HashMap<String, Properties> toReturn = new HashMap<String, Properties>();
        String query = "select ID,HOST,PORT,USERNAME," + DBQueryUtil.decodeBytes("PASSWORD") + " as PASSWORD,TLSEnabled ,SSLEnabled  from AM_MAILSETTINGS"; // NO I18N

        ResultSet result = null;
        try {
            result = AMConnectionPool.executeQueryStmt(query);
            while (result.next()) {

                Properties smtpProps = new Properties();

                smtpProps.setProperty("HOST", result.getString("HOST")); // NO I18N
                smtpProps.setProperty("PORT", result.getString("PORT")); // NO I18N

                smtpProps.setProperty("USERNAME", result.getString("USERNAME") != null ? result.getString("USERNAME") : ""); // NO I18N

                smtpProps.setProperty("PASSWORD", result.getString("PASSWORD") != null ? result.getString("PASSWORD") : ""); // NO I18N

                smtpProps.setProperty("TLSEnabled", result.getString("TLSEnabled")); // NO I18N
                smtpProps.setProperty("SSLEnabled", result.getString("SSLEnabled")); // NO I18N
                toReturn.put(result.getString("ID"), smtpProps);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(result);
        }
        return toReturn.size() == 0 ? null : toReturn;
    }

    /**
     * Merges row 1 under the smtp* and prm* keys and row 2 under the secSmtp* and sec* keys into
     * one Properties, the same keys updateSmtpProperties reads. smtpStatus and secSmtpStatus show
     * which rows were found, and the flags become the text "true" or "false". A missing row leaves
     * its keys out, so an empty object means no row was read.
     */
    public static Properties getSmtpProperties() {
        String globalEmail = null;
        String secGlobalEmail = null;
        Properties smtpDetails = new Properties();
        String query = "select HOST,PORT,USERNAME," + DBQueryUtil.decodeBytes("PASSWORD") + " as PASSWORD,TLSEnabled ,SSLEnabled  from AM_MAILSETTINGS where ID=1"; // No i18n

        ResultSet set = null;

        try {
            set = AMConnectionPool.executeQueryStmt(query);
            if (set.next()) {
                smtpDetails = new Properties();
                smtpDetails.put("smtpServer", set.getString("HOST")); //NOI18N
                smtpDetails.put("smtpPort", set.getString("PORT")); //NOI18N
                smtpDetails.put("smtpUserName", set.getString("USERNAME") == null ? "" : set.getString("USERNAME")); //NOI18N
                // The password key is left out when the column is null, so passing these
                // properties back to updateSmtpProperties in update mode keeps the stored
                // password.
                if (set.getBytes("PASSWORD") != null) { //NOI18N
                    smtpDetails.put("smtpPassword", new String(set.getBytes("PASSWORD"))); //NOI18N
                }
                smtpDetails.put("prmTlsAuth", set.getInt("TLSEnabled") == 1 ? "true" : "false");
                smtpDetails.put("prmSslAuth", set.getInt("SSLEnabled") == 1 ? "true" : "false");
                globalEmail = DBUtil.getGlobalConfigValue("GlobalEMailAddress"); //NOI18N
                // A stored text "null" is treated like no value and becomes empty.
                globalEmail = globalEmail != null && !globalEmail.equalsIgnoreCase("null") ? globalEmail : ""; //NO OUTPUT ENCODING
                smtpDetails.put("smtpEmail", globalEmail); //NOI18N
                smtpDetails.put("smtpStatus", "true"); //NOI18N                        
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            AMConnectionPool.closeStatement(set);
        }

        query = "select HOST,PORT,USERNAME," + DBQueryUtil.decodeBytes("PASSWORD") + " as PASSWORD,TLSEnabled ,SSLEnabled from AM_MAILSETTINGS where ID=2"; // NO I18N
        set = null;

        try {
            set = AMConnectionPool.executeQueryStmt(query);
            if (set.next()) {
                smtpDetails.put("secSmtpServer", set.getString("HOST")); //NOI18N
                smtpDetails.put("secSmtpPort", set.getString("PORT")); //NOI18N
                smtpDetails.put("secSmtpUserName", set.getString("USERNAME") == null ? "" : set.getString("USERNAME")); //NOI18N
                if (set.getBytes("PASSWORD") != null) { //NOI18N
                    smtpDetails.put("secSmtpPassword", new String(set.getBytes("PASSWORD"))); // NO I18N
                }
                smtpDetails.put("secTlsAuth", set.getInt("TLSEnabled") == 1 ? "true" : "false"); // NO I18N
                smtpDetails.put("secSslAuth", set.getInt("SSLEnabled") == 1 ? "true" : "false"); // NO I18N
                secGlobalEmail = DBUtil.getGlobalConfigValue("SecGlobalEMailAddress"); //NOI18N
                secGlobalEmail = secGlobalEmail != null && !secGlobalEmail.equalsIgnoreCase("null") ? secGlobalEmail : ""; //NO OUTPUT ENCODING
                smtpDetails.put("secSmtpEmail", DBUtil.getGlobalConfigValue("SecGlobalEMailAddress")); //NOI18N
                smtpDetails.put("secSmtpStatus", "true"); //NOI18N   
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            AMConnectionPool.closeStatement(set);
        }


        return smtpDetails;
    }

    /**
     * Answers the session's authentication request with the enclosing instance's username and
     * password as they are at that moment, so values changed by the fallback path apply. The log
     * line masks the password.
     */
    private class SMTPAuthenticator extends javax.mail.Authenticator {

        @Override
        public PasswordAuthentication getPasswordAuthentication() {
            AMLog.logActionInfo("@@@ the user & password==>" + SmtpEMailer.this.username + "  &  *******"); // NO I18N
            return new PasswordAuthentication(SmtpEMailer.this.username, SmtpEMailer.this.password);
        }

    }
}
