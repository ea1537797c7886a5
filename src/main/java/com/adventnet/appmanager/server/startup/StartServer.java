/*
 * Starts the server process and prepares everything the web server and main starter need before
 * they run. The main method fixes system properties and the working-directory layout, then
 * rewrites configuration files. On the first start it takes them from the installer's install.txt;
 * on later starts it takes them from AMServer.properties and database_params.conf. It then starts
 * or waits for the bundled MySQL or PostgreSQL database and opens a JDBC connection, returned by
 * getConnection or getPGSQLConnection as a HashMap keyed "connection". That map passes through
 * insertPassword, generateKey, getNativePingStatus, updateSSLDetails and updateEncodeKey in that
 * order; updateEncodeKey closes the connection, so it must stay last. The static fields hold state
 * shared between main and its helpers, such as the OS flag, splash screen, local host name and NAT
 * address.
 */
package com.adventnet.appmanager.server.startup;

import HTTPClient.CookieModule;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.URI;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMServerStartup;
import com.adventnet.appmanager.server.framework.APMStatus;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.comm.Communication;
import com.adventnet.appmanager.server.framework.comm.HClient;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FileEncryptUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.SSLUtil;
import com.adventnet.security.authorization.Coding;
import com.adventnet.tools.prevalent.CMDClass;
import com.adventnet.tools.prevalent.Validation;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.plugin.RequestUtil;
import com.calvodex.appmanager.server.discovery.AAMRestRequestHandler;
import com.calvodex.httpservice.common.CustomSSLProtocolSocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.Vector;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.swing.JFrame;

import jdbc.CreateSchema;
import jdbc.CreateWebNmsDB;

import org.apache.commons.httpclient.protocol.Protocol;

import java.util.Base64;

public class StartServer {
    /**
     * Defaults to true but is overwritten by checkwindows at the start of main. It decides the
     * script extension, which database start path is taken, whether the splash is shown, and the
     * shape of the Nmsstarter arguments.
     */
    private static boolean iswindows = true;
    /**
     * Set only by checkIfService from the "am.server.service" system property and never reset to
     * false; when true, main passes mode 0 to AMServerStartup instead of reading the last
     * command-line argument.
     */
    private static boolean isService = false;
    /**
     * Cleared by checkIfSplashRequired, or by main on non-Windows hosts; main calls initSplash
     * only while it is still true.
     */
    private static boolean showSplash = true;
    /**
     * Stays null until initSplash runs; setSplashInfo does nothing while it is null, and
     * SplashUpdationThread hides it and sets it back to null when it finishes.
     */
    private static SplashScreen splash = null;
    /**
     * Filled from the InstallService key of install.txt, and true only for the exact string
     * "true".
     */
    private static boolean callservice = false;
    /**
     * Local host name resolved in main, falling back to "localhost" when resolution throws;
     * checkIfDistribution replaces it with natAddress when that is non-empty, and sends it as the
     * "host" parameter of the registration request.
     */
    private static String host = "localhost";
    /**
     * Read from the NATAddress key of install.txt on the first start only, and null on every other
     * run; when non-empty it replaces the host name reported to the admin server.
     */
    private static String natAddress = null;
    /**
     * Overwritten by getProductCategory after AMServerStartup.main has run; the enterprise licence
     * check in main compares it with "EnterpriseEdition" and exits when a registered user's
     * category differs.
     */
    public static String categorytype = "Enterprise";
    /**
     * Kept as the string "false" unless install.txt carries am.registrationForTechnicalSupport;
     * main copies it to Constants.needTechnicalSupport, except in plugin mode, where "true" is
     * forced.
     */
    private static String technicalsupport = "false";

    /**
     * Loads the availability-test settings into the static PingTestConstants fields, from one of
     * two sources. When AM_GLOBALCONFIG has no migration marker and this is not the first start,
     * it moves AvailabilityTests.conf into AM_SERVERCONFIG and deletes the file. Otherwise it
     * reads AM_SERVERCONFIG rows of TYPE 6, 7 and 8. It closes its own statement and result set
     * but leaves the shared connection open for the calls that follow in main.
     */
    public static void getNativePingStatus(HashMap sqldetails) {
        Connection con = null;
        Statement pool = null;
        ResultSet rs = null;
        try {
            con = (Connection) sqldetails.get("connection");
            try {
                boolean isMigrated = false;
                pool = con.createStatement();
                // Only the presence of a row matters; its VALUE is never read, so any row with
                // this NAME counts as "already migrated".
                rs = pool.executeQuery("select VALUE from AM_GLOBALCONFIG where NAME='am.availability.test.migrated'");
                if (rs.next()) {
                    isMigrated = true;
                    StartUtil.printStr("AvailabilityTests.conf file keys already migrated to DB");
                }
                rs.close();
                // FIRST_TIME_AM_START is set by main when install.txt is found, so a fresh install
                // skips the file migration and reads the table directly.
                if (!isMigrated && !(AMAutomaticPortChanger.FIRST_TIME_AM_START)) {
                    Properties props = new Properties();
                    String srcFile = ".." + File.separator + "conf" + File.separator + "AvailabilityTests.conf";
                    String desFile = ".." + File.separator + "conf" + File.separator + "AvailabilityTests_backup.conf";
                    try {
                        // The backup is taken before the file is read because the original is
                        // deleted at the end of this block. If the copy throws, the outer catch
                        // abandons the whole migration and no marker is written, so the next start
                        // tries again.
                        copyFile(srcFile, desFile);
                        File filetoDelete = new File(srcFile);
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(new File(srcFile));
                            props.load(fis);
                            String availKeys;
                            Enumeration e = props.propertyNames();
                            while (e.hasMoreElements()) {
                                availKeys = (String) e.nextElement();
                                // The "$Id$" key is kept out of the table and the constants, but
                                // it still reaches the log line at the bottom of the loop.
                                if (!"$Id$".equalsIgnoreCase(availKeys)) {
                                    // This is an update only, never an insert: a key with no
                                    // matching NAME row changes nothing in the table, although the
                                    // matching constant below is still set from the file.
                                    PreparedStatement updatePs = con.prepareStatement("update AM_SERVERCONFIG set VALUE =? where NAME=?");
                                    try {
                                        updatePs.setString(1, props.getProperty(availKeys));
                                        updatePs.setString(2, availKeys);
                                        updatePs.executeUpdate();
                                    } finally {
                                        updatePs.close();
                                    }
                                    try {
                                    // The two boolean flags are only ever raised to true here; a
                                    // value of "false" leaves whatever PingTestConstants already
                                    // held. Number parsing is wrapped per key, so "abc" for
                                    // am.ping.retries leaves PING_RETRIES unchanged and the loop
                                    // continues with the next key.
                                    if ("am.porttestenabled".equalsIgnoreCase(availKeys) && "true".equalsIgnoreCase(props.getProperty(availKeys))) {
                                        PingTestConstants.PORT_TESTS_ENABLED = true;
                                    } else if ("am.enablenativeping".equalsIgnoreCase(availKeys) && "true".equalsIgnoreCase(props.getProperty(availKeys))) {
                                        PingTestConstants.NATIVEPING_TESTS_ENABLED = true;
                                    } else if ("am.portstotest".equalsIgnoreCase(availKeys)) {
                                        PingTestConstants.PORTS_TO_TEST = props.getProperty(availKeys);
                                    } else if ("am.porttest.timeout.seconds".equalsIgnoreCase(availKeys)) {
                                        PingTestConstants.PORTTEST_TIMEOUT_SECONDS = Integer.parseInt(props.getProperty(availKeys));
                                    } else if ("am.ping.retries".equalsIgnoreCase(availKeys)) {
                                        PingTestConstants.PING_RETRIES = Integer.parseInt(props.getProperty(availKeys));
                                    } else if ("am.tomcattimeout".equalsIgnoreCase(availKeys)) {
                                        PingTestConstants.TOMCAT_TIMEOUT = Integer.parseInt(props.getProperty(availKeys));
                                    }
                                    } catch (NumberFormatException nfe) {
                                        nfe.printStackTrace();
                                    }
                                }
                                StartUtil.printStr("Reading from file :" + availKeys + "\t : " + props.getProperty(availKeys));
                            }
                        } catch (Exception e) {
                            // A failure to open or read the file lands here, after which execution
                            // still reaches the marker insert and the delete. A missing
                            // AvailabilityTests.conf therefore still marks the migration done.
                            e.printStackTrace();
                        } finally {
                            try {
                                if (fis != null) {
                                    fis.close();
                                }
                            } catch (Exception e) {
                                if (fis != null) {
                                    fis.close();
                                }
                            }
                        }
                        // Once this marker exists, every later start takes the table-reading
                        // branch below.
                        pool.executeUpdate("insert into AM_GLOBALCONFIG values('am.availability.test.migrated','true')");
                        StartUtil.printStr("Is the file " + filetoDelete + " Deleted :" + filetoDelete.delete());
                    } catch (Exception exp) {
                        StartUtil.printStr("AvailabilityTest.conf file wont be available from this version");
                    }
                } else {
                    // The same key matching as in the file branch, but without a per-row catch: a
                    // non-numeric value such as "x" for am.ping.retries throws out of the loop to
                    // the catch below, and the rows after it are not applied.
                    rs = pool.executeQuery("select NAME,VALUE from AM_SERVERCONFIG where TYPE in (6,7,8)");
                    while (rs.next()) {
                        if ("am.porttestenabled".equalsIgnoreCase(rs.getString("NAME")) && "true".equalsIgnoreCase(rs.getString("VALUE"))) {
                            PingTestConstants.PORT_TESTS_ENABLED = true;
                        } else if ("am.enablenativeping".equalsIgnoreCase(rs.getString("NAME")) && "true".equalsIgnoreCase(rs.getString("VALUE"))) {
                            PingTestConstants.NATIVEPING_TESTS_ENABLED = true;
                        } else if ("am.portstotest".equalsIgnoreCase(rs.getString("NAME"))) {
                            PingTestConstants.PORTS_TO_TEST = rs.getString("VALUE");
                        } else if ("am.porttest.timeout.seconds".equalsIgnoreCase(rs.getString("NAME"))) {
                            PingTestConstants.PORTTEST_TIMEOUT_SECONDS = Integer.parseInt(rs.getString("VALUE"));
                        } else if ("am.ping.retries".equalsIgnoreCase(rs.getString("NAME"))) {
                            PingTestConstants.PING_RETRIES = Integer.parseInt(rs.getString("VALUE"));
                        } else if ("am.tomcattimeout".equalsIgnoreCase(rs.getString("NAME"))) {
                            PingTestConstants.TOMCAT_TIMEOUT = Integer.parseInt(rs.getString("VALUE"));
                        }
                        StartUtil.printStr(rs.getString("NAME") + " :  " + rs.getString("VALUE"));
                    }
                    rs.close();
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            // The statement is closed here and again in the finally block; closing an
            // already-closed JDBC Statement has no effect.
            try {
                pool.close();
            } catch (Exception ex) {
                pool = null;
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (pool != null) {
                    pool.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts either capitalisation of the first letter, so "Windows Server 2019" gives true and
     * "Linux" or "Mac OS X" give false. It must run before main sizes its argument arrays and
     * picks a database start path.
     */
    public static void checkwindows() {
        String osName = System.getProperty("os.name");
        iswindows = (osName.startsWith("Windows") || osName.startsWith("windows"));
    }

    /**
     * Reads the edition singleton and pushes its category and user type into Constants and into
     * categorytype. main calls this after AMServerStartup.main, so that the edition details it
     * reads have been set up first.
     */
    private static void getProductCategory() {
        FreeEditionDetails f = FreeEditionDetails.getFreeEditionDetails();
        if (f.getCategory() == null) {
            AMServerStartup.initFreeEdition();
        }
        Constants.setCategorytype(f.getCategory());
        Constants.setUserType(f.getUserType());
        categorytype = f.getCategory();
    }

    /**
     * Copies a file byte for byte in 1024-byte chunks, overwriting the destination. An unopenable
     * source raises FileNotFoundException to the caller, while failures when closing the streams
     * are ignored.
     */
    private static void copyFile(String sourceFileArg, String destinationFileArg) throws FileNotFoundException, IOException {
        FileInputStream sourceFis = null;
        FileOutputStream destinationFos = null;
        File destinationFile = new File(destinationFileArg);
        try {
            try {
                // Both paths are normalised before they are compared. Copying a file onto itself
                // would open a FileOutputStream on the source and truncate it before anything is
                // read; canonical paths catch "a/../b" style aliases, and absolute paths are the
                // fallback when canonicalisation fails.
                sourceFileArg = new File(sourceFileArg).getCanonicalPath();
                destinationFileArg = destinationFile.getCanonicalPath();
            } catch (IOException ioe) {
                sourceFileArg = new File(sourceFileArg).getAbsolutePath();
                destinationFileArg = destinationFile.getAbsolutePath();
            }
            // Example: "conf/x.conf" and "./conf/x.conf" resolve to the same canonical path, so
            // the method returns without touching the file.
            if (sourceFileArg.equals(destinationFileArg)) {
                return;
            }
            sourceFis = new FileInputStream(sourceFileArg);
            destinationFos = new FileOutputStream(destinationFileArg);
            int read = 0;
            byte[] arr = new byte[1024];
            while ((read = sourceFis.read(arr)) != -1) {
                destinationFos.write(arr, 0, read);
            }
        } finally {
            try {
                if (sourceFis != null) {
                    sourceFis.close();
                }
                if (destinationFos != null) {
                    destinationFos.close();
                }
            } catch (IOException e) {
            }
        }

    }

    /**
     * Rewrites a database_params.conf file in place. On the jTDS URL line it appends any missing
     * driver options, and it replaces a cleartext "password" line with an "encryptedpassword"
     * line. Both edits cut the line at the character just before "AppModules"; a matching line
     * without "AppModules" makes substring throw, the catch at the end prints it, and the file is
     * left unwritten.
     */
    private static void encryptDatabaseParamsPassword(String fileArg) throws FileNotFoundException, IOException {

        BufferedReader paramreader = null;
        File paramFile = null;
        try {
            String line = null;
            StringBuffer linesbuffer = new StringBuffer();
            paramFile = new File(fileArg);
            paramreader = new BufferedReader(new FileReader(paramFile));
            while ((line = paramreader.readLine()) != null) {
                if (line.indexOf("jdbc:jtds:sqlserver://") != -1) {
                    StringBuffer buffer = new StringBuffer();
                    // Cutting at indexOf("AppModules") - 1 drops the separator character, so the
                    // options attach directly to the URL; the same separator is restored when the
                    // tail is appended below.
                    buffer.append(line.substring(0, line.indexOf("AppModules") - 1));
                    if (line.indexOf("appName") == -1) {
                        if (System.getProperty("product.name") != null && System.getProperty("product.name").equals("Applications Manager")) {
                            buffer.append(";appName=ApplicationsManager");
                        } else if (System.getProperty("product.name") != null && System.getProperty("product.name").equals("SQLDBManager Plus")) {
                            buffer.append(";appName=SQLDBManager");
                        }
                    }
                    if (line.indexOf("sendStringParametersAsUnicode") == -1) {
                        buffer.append(";sendStringParametersAsUnicode=false");
                    }
                    if (line.indexOf("useNTLMv2") == -1) {
                        buffer.append(";useNTLMv2=true");
                    }
                    if (line.indexOf("loginTimeout") == -1) {
                        buffer.append(";loginTimeout=60");
                    }
                    if (line.indexOf("socketTimeout") == -1) {
                        buffer.append(";socketTimeout=600");
                    }
                    buffer.append(line.substring(line.indexOf("AppModules") - 1, line.length()));
                    line = buffer.toString();
                }
                // The second whitespace token is taken as the cleartext password and replaced by
                // its Coding.convertToNewBase form, and the keyword itself becomes
                // "encryptedpassword". A line such as "password secret AppModules" therefore turns
                // into "encryptedpassword <converted> AppModules".
                if (line.trim().startsWith("password")) {
                    StringTokenizer stok = new StringTokenizer(line);
                    stok.nextToken();
                    String password = stok.nextToken().trim();
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("encryptedpassword ");
                    buffer.append(Coding.convertToNewBase(password));
                    buffer.append(line.substring(line.indexOf("AppModules") - 1, line.length()));
                    line = buffer.toString();
                }
                // Lines are joined again with "\n" whatever their original line endings were, and
                // the file is rewritten whole from this buffer.
                linesbuffer.append(line + "\n");
            }
            paramreader.close();
            // Encoded with the platform default charset, like the other rewrites in this class.
            byte[] b2 = linesbuffer.toString().getBytes();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(paramFile);
                fos.write(b2);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * The main entry point for the application.
     */
    public static void main(String[] args) {

        // main runs in a fixed order: status thread, fixed system properties and log streams,
        // configuration files (first-start or later-start branch), service and splash flags,
        // AMServerStartup, edition detection, enterprise registration, database start and seeding,
        // the web server, background monitors, the admin connection check, then Nmsstarter. Any
        // exception that escapes the big try block is printed and ends main.
        try {
            (new APMStatus()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Thread th = Thread.currentThread();
            // Set before any worker thread below is started, so uncaught errors in threads without
            // their own handler, including DeleteImages and the splash thread, reach
            // OOMExceptionHandler.
            Thread.setDefaultUncaughtExceptionHandler(new OOMExceptionHandler());
            initSSLFactory();
            checkwindows();
            String[] argsforstart = new String[4];
            String[] argsforinit = null;
            if (iswindows) {
                argsforinit = new String[6];
            } else {
                argsforinit = new String[7];
            }
            // The working directory's absolute path ends in a separator and ".", so two characters
            // are cut. For example "/opt/app/working/." becomes "/opt/app/working", which is then
            // used as the home directory everywhere below.
            String temp = new File(".").getAbsolutePath();
            String nmshome = temp.substring(0, temp.length() - 2);
            // These properties must exist before StartUtil.initSystemStreams and any later
            // component reads them. product.name in particular decides which appName option the
            // database_params rewrites add.
            System.setProperty("java.naming.factory.initial", "weblogic.jndi.WLInitialContextFactory");
            System.setProperty("webserver.rootdir", nmshome + File.separator + "apache" + File.separator + "tomcat");
            System.setProperty("webnms.rootdir", nmshome);
            System.setProperty("logger.class", "com.adventnet.appmanager.logging.AMLog");
            System.setProperty("product.name", "Applications Manager");

            // An OEM build overrides the product name that was just set, which changes the appName
            // choice in encryptDatabaseParamsPassword and updateDatabaseParams.
            if (OEMUtil.isOEM()) {
                System.setProperty("product.name", OEMUtil.getOEMString("product.name"));
            }
            // Defaults to "false" unless passed on the command line; later checks compare it with
            // "true" to choose the console-only steps.
            if (System.getProperty("isConsole") == null) {
                System.setProperty("isConsole", "false");
            }
            StartUtil.initSystemStreams();
            StartUtil.printStr("Log files had been initialized");
            DeleteImages delImage = null;
            // Removing the stale session file and starting image cleanup are best effort; a
            // failure is printed and startup continues.
            try {
                cleanupStaleEntries();
                delImage = new DeleteImages(nmshome);
                delImage.start();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            String extension = "bat";
            if (!iswindows) extension = "sh";
            try {
                File newUpdateManagerFile = new File(System.getProperty("user.dir") + File.separator + ".." + File.separator + "bin" + File.separator + "updateManager_New." + extension);
                File updateManagerFile = new File(System.getProperty("user.dir") + File.separator + ".." + File.separator + "bin" + File.separator + "updateManager." + extension);
                File oldUpdateManagerFile = new File(System.getProperty("user.dir") + File.separator + ".." + File.separator + "bin" + File.separator + "updateManager_old." + extension);
                // Replacement happens only when a new script has been dropped in: the current
                // script is renamed to _old, the new one takes the current name, then _old is
                // deleted. The rename results are not checked.
                if (newUpdateManagerFile.exists()) {
                    updateManagerFile.renameTo(oldUpdateManagerFile);
                    newUpdateManagerFile.renameTo(updateManagerFile);
                    oldUpdateManagerFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("ERRORRRRRR: UpdateManager.bat is not properly updated to latest one. kindly check it.");
            }

            try {
                host = InetAddress.getLocalHost().getHostName();
                System.out.println("HOST obtianed : " + host);
            } catch (Exception e) {
                host = "localhost";
            }
            // installed.lock in the working directory separates the first start from later ones.
            // It is created at the end of the first-start branch even when install.txt is absent.
            // A distributed setup that fails registration returns from main before that point, so
            // the lock is not created and the next start repeats this branch.
            File lockFileForNewInstallationCheck = new File("installed.lock");
            if (!lockFileForNewInstallationCheck.exists()) {
                File f = null;
                try {
                    f = new File(nmshome + File.separator + ".." + File.separator + "conf" + File.separator + "install.txt");
                } catch (Exception e) {
                }
                System.out.println("Trying to store the webserver port and other details got in the install shield");

                if (f != null) {
                    if (f.exists()) {
                        // Setting this flag makes getNativePingStatus read AM_SERVERCONFIG instead
                        // of migrating AvailabilityTests.conf.
                        AMAutomaticPortChanger.FIRST_TIME_AM_START = true;
                        Properties p = new Properties();
                        String lines = null;
                        BufferedReader installreader = new BufferedReader(new FileReader(f));
                        StringBuffer linesbuffer = new StringBuffer();
                        while ((lines = installreader.readLine()) != null) {
                            if (lines.indexOf("USERNAME") != -1) {
                                lines = findAndReplaceAll(lines, "\\", "\\\\");
                            }
                            linesbuffer.append(lines + "\n");
                        }

                        // install.txt is rewritten with the doubled backslashes before it is
                        // reopened and loaded.
                        byte[] b2 = linesbuffer.toString().getBytes();
                        FileOutputStream fos1 = null;
                        try {
                            installreader.close();
                            fos1 = new FileOutputStream(f);
                            fos1.write(b2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (fos1 != null) {
                                fos1.close();
                            }
                        }
                        File file = new File(nmshome + File.separator + ".." + File.separator + "conf" + File.separator + "install.txt");
                        FileInputStream fis = new FileInputStream(file);
                        String datFile = null;
                        String datLicenseFile = null;
                        p.load(fis);
                        if (p.size() != 0) {
                            // When the key is absent the existing value ("false" by default) is
                            // kept.
                            technicalsupport = p.getProperty("am.registrationForTechnicalSupport") != null ? p.getProperty("am.registrationForTechnicalSupport") : technicalsupport;
                            natAddress = p.getProperty("NATAddress");
                            boolean distributedSetup = (p.getProperty("ServerType") != null);
                            boolean updateWebServerPort = (p.getProperty("WebServerPort") != null);
                            boolean updateSslPort = (p.getProperty("WebServerSSLPort") != null);
                            boolean locale = (p.getProperty("Locale") != null);
                            // Unset or unknown types fall back to pgsql, and the value is trimmed
                            // and lower-cased first; for example "MSSQL " gives "mssql" and
                            // "oracle" gives "pgsql".
                            String dbType = p.getProperty("DBType") != null ? p.getProperty("DBType") : "pgsql";
                            dbType = "mysql,mssql,pgsql".contains(dbType.trim().toLowerCase()) ? dbType.trim().toLowerCase() : "pgsql";
                            // Names the conf subdirectory whose database_params.conf and
                            // DatabaseSchema.conf are copied into conf below; for example "mysql"
                            // maps to conf/MySQL.
                            String dbFolder = "mssql".equals(dbType) ? "MSSQL" : ("mysql".equals(dbType) ? "MySQL" : "PGSQL");
                            // Only a managed server installed with Locale zh_CN gets the
                            // alternative .dat files copied over the defaults in classes.
                            if (distributedSetup && p.getProperty("ServerType").equals(EnterpriseUtil.MANAGED_SERVER) && p.getProperty("Locale").equals("zh_CN")) {
                                datFile = System.getProperty("user.dir") + File.separator + "classes" + File.separator + "petinfo.dat";
                                datLicenseFile = System.getProperty("user.dir") + File.separator + "classes" + File.separator + "petinfo_mas.dat";
                                copyFile(datLicenseFile, datFile);
                                datFile = System.getProperty("user.dir") + File.separator + "classes" + File.separator + "product.dat";
                                datLicenseFile = System.getProperty("user.dir") + File.separator + "classes" + File.separator + "product_mas.dat";
                                copyFile(datLicenseFile, datFile);
                            }
                            // The admin server needs pgsql/mas_sql; main also creates it on later
                            // starts.
                            if (distributedSetup && p.getProperty("ServerType").equals(EnterpriseUtil.ADMIN_SERVER)) {
                                new File(nmshome + File.separator + "pgsql" + File.separator + "mas_sql").mkdirs();
                            }
                            // checkIfDistribution registers a managed server with its admin server
                            // and stores the returned resource-id range in p. On failure main
                            // returns at once: no AMServer.properties rewrite, no lock file, no
                            // server start.
                            if (distributedSetup && !checkIfDistribution(p)) {
                                return;
                            }
                            // updateDatabaseParams fills the installer's host, port, database and
                            // credentials into the MSSQL template first, so that the copy below
                            // carries them into conf.
                            if ("mssql".equals(dbType)) {
                                updateDatabaseParams(p);
                                System.out.println("database_params.conf file updated in folder: " + dbFolder);
                            }
                            // Read later by the database start branches, startmysql and
                            // checkAdminServerConnection to decide which database to start or
                            // connect to.
                            System.setProperty("am.dbserver.type", dbType);
                            String srcParamsFile = System.getProperty("user.dir") + File.separator + "conf" + File.separator + dbFolder + File.separator + "database_params.conf";
                            String targetParamsFile = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "database_params.conf";
                            String sourceschema = System.getProperty("user.dir") + File.separator + "conf" + File.separator + dbFolder + File.separator + "DatabaseSchema.conf";
                            String targetschema = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "DatabaseSchema.conf";
                            copyFile(srcParamsFile, targetParamsFile);
                            copyFile(sourceschema, targetschema);
                            System.out.println("database_params.conf file updated in conf");
                            FileOutputStream fos;
                            // AMServer.properties is rewritten only when at least one of these
                            // four installer keys exists. Each line is matched by substring and
                            // the first matching branch wins. am.ssl.port and am.dbserver.type are
                            // rewritten every time; the SSL port falls back to 8443 when
                            // WebServerSSLPort is missing.
                            if (updateWebServerPort || distributedSetup ||locale|| updateSslPort) {
                                File serverprop = new File(nmshome + File.separator + ".." + File.separator + "conf" + File.separator + "AMServer.properties");
                                if (serverprop != null) {
                                    System.out.println("Locale : " + p.getProperty("Locale"));
                                    // The Locale is split at fixed positions, so "zh_CN" gives
                                    // language "zh" (characters 0–1) and country "CN" (from index
                                    // 3 onward).
                                    String language = locale ? p.getProperty("Locale").trim().substring(0, 2) : null;
                                    String country = locale ? p.getProperty("Locale").trim().substring(3) : null;
                                    BufferedReader envreader = new BufferedReader(new FileReader(serverprop));
                                    StringBuffer buffer = new StringBuffer();
                                    String line = null;
                                    while ((line = envreader.readLine()) != null) {
                                        if (updateWebServerPort && line.indexOf("am.webserver.port") != -1) {
                                            line = "am.webserver.port=" + p.getProperty("WebServerPort");

                                            // The session cookie name gets the web port as a
                                            // suffix, for example port 8080 makes the name end in
                                            // "_8080".
                                            if (Constants.sqlManager) {
                                                System.setProperty("org.apache.catalina.SESSION_COOKIE_NAME", "JSESSIONID_SQLDBM_" + p.getProperty("WebServerPort"));
                                            }

                                        } else if (line.indexOf("am.ssl.port") != -1) {
                                            // This branch is reached on every am.ssl.port line,
                                            // whether or not the installer gave a port.
                                            line = "am.ssl.port=" + (updateSslPort ? p.getProperty("WebServerSSLPort") : "8443");
                                        } else if (distributedSetup && line.indexOf("am.server.type") != -1) {
                                            line = "am.server.type=" + p.getProperty("ServerType");
                                            System.setProperty("AppManServType", p.getProperty("ServerType"));
                                        } else if (distributedSetup && line.indexOf("am.edition.type") != -1) {
                                            line = "am.edition.type=" + p.getProperty("Edition");
                                        } else if (line.indexOf("am.dbserver.type") != -1) {
                                            // Written with the normalised dbType, so a value the
                                            // installer did not recognise still ends up as pgsql.
                                            line = "am.dbserver.type=" + dbType;
                                        } else if (locale && line.indexOf("am.server.language") != -1) {
                                            line = "am.server.language=" + language;
                                        } else if (locale && line.indexOf("am.server.country") != -1) {
                                            line = "am.server.country=" + country;
                                        }else if (line.indexOf("am.db.port") != -1 && p.getProperty("PORTNUMBER")!=null) {
                                            line = "am.db.port="+p.getProperty("PORTNUMBER");
                                        }else if (distributedSetup && p.getProperty("ServerType").equals(EnterpriseUtil.MANAGED_SERVER)) {
                                            if (line.indexOf("am.adminserver.port") != -1) {
                                                line = "am.adminserver.port=" + p.getProperty("AdminServerPort");
                                            } else if (line.indexOf("am.adminserver.host") != -1) {
                                                line = "am.adminserver.host=" + p.getProperty("AdminServerHost");
                                            } else if (line.indexOf("am.standbyadminserver.port") != -1) {
                                                line = "am.standbyadminserver.port=" + p.getProperty("StandbyAdminServerPort");
                                            } else if (line.indexOf("am.standbyadminserver.host") != -1) {
                                                line = "am.standbyadminserver.host=" + p.getProperty("StandbyAdminServerHost");
                                            } else if (line.indexOf("am.server.startresidrange") != -1) {
                                                line = "am.server.startresidrange=" + p.getProperty("am.server.startresidrange");
                                            }
                                        }
                                        buffer.append(line + "\n");


                                    }
                                    // The encoding line is appended after the last copied line
                                    // with no trailing newline.
                                    if (locale) {
                                        if (p.getProperty("Locale").equals("zh_CN")) {
                                            buffer.append("am.wmi.encoding=GBK");
                                        } else if (p.getProperty("Locale").equals("zh_TW")) {
                                            buffer.append("am.wmi.encoding=BIG5");
                                        }
                                    }
                                    envreader.close();
                                    // The file is rewritten whole from the buffer; the reader is
                                    // closed twice, which has no further effect.
                                    byte[] b = buffer.toString().getBytes();
                                    fos = new FileOutputStream(serverprop);

                                    fos.write(b);
                                    envreader.close();
                                    fos.close();
                                }
                            }
                            // In plugin mode technical support is always marked as needed,
                            // whatever install.txt says.
                            if (PluginUtil.isPlugin()) {
                                Constants.needTechnicalSupport = "true";
                            } else {
                                Constants.needTechnicalSupport = technicalsupport;
                            }
                            try {
                                System.out.println("Callservice: before getting the property=>" + callservice);
                                // Only the exact string "true" counts; "TRUE" or "yes" give false.
                                callservice = (p.getProperty("InstallService") != null && "true".equals(p.getProperty("InstallService")));
                                System.out.println("Callservice: after getting the property=>" + callservice);
                            } catch (Exception serviceexc) {
                                System.out.println("problem in assigning the values to callservice.");
                            }
                        }
                        // install.txt is closed and then deleted, so its installer values are
                        // applied only once even before the lock file is created.
                        if (f != null) {
                            System.out.println("Trying to close the Input Stream for the install.txt");
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (Exception e) {
                                } finally {
                                    if (fis != null) {
                                        try {
                                            fis.close();
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                            boolean bo = false;
                            try {
                                bo = f.delete();
                                System.out.println("Install.txt has been deleted:: " +bo);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // Created whether or not install.txt existed, so every later start takes the else
                // branch below.
                lockFileForNewInstallationCheck.createNewFile();
            } else {
                try {
                    // Later-start branch: re-reads the configured database and server type, scans
                    // database_params.conf for MSSQL options and a cleartext password, and
                    // refreshes the conf copies from the per-database templates. Any failure, such
                    // as a missing am.dbserver.type key (trim on null), is printed and startup
                    // continues.
                    String apmworking = System.getProperty("webnms.rootdir");
                    File serverprop = new File(apmworking + File.separator + ".." + File.separator + "conf" + File.separator + "AMServer.properties");
                    Properties loadconfiguration = new Properties();
                    FileInputStream serverpropStream = new FileInputStream(serverprop);
                    try {
                        loadconfiguration.load(serverpropStream);
                    } finally {
                        serverpropStream.close();
                    }
                    // A missing key makes trim throw on null, which ends this branch through the
                    // catch at its end.
                    String dbserverConfigured = loadconfiguration.getProperty("am.dbserver.type").trim();
                    String serverType = loadconfiguration.getProperty("am.server.type");

                    if (Constants.sqlManager) {
                        System.setProperty("org.apache.catalina.SESSION_COOKIE_NAME", "JSESSIONID_SQLDBM_" + loadconfiguration.getProperty("WebServerPort"));
                    }

                    System.setProperty("AppManServType", serverType);
                    System.out.println("STARTSERVER dbserverConfigured " + dbserverConfigured);
                    // The file is read from the working-directory conf folder, which is the same
                    // file the copies below write to.
                    File paramsfile = new File(nmshome + File.separator + "conf" + File.separator + "database_params.conf");
                    String databaseName = null;
                    BufferedReader din = new BufferedReader(new InputStreamReader(new FileInputStream(paramsfile)));
                    String line = null;
                    boolean encryptpassword = false;
                    boolean appName = false, parameterUnicode = false;
                    // The scan stops at the first "databasename" line. A password line that comes
                    // after it is never seen, so encryptpassword stays false for that layout.
                    while ((line = din.readLine()) != null) {
                        // parseMSdatabaseType publishes the domain and instance as system
                        // properties. The two flags record driver options that are still missing,
                        // and forceencryption follows whether ";ssl=request" appears in the URL,
                        // ignoring case.
                        if (line.indexOf("jtds:sqlserver") != -1 && dbserverConfigured.equalsIgnoreCase("mssql")) {
                            parseMSdatabaseType(line);
                            if (line.indexOf("appName") == -1) {
                                appName = true;
                            }
                            if (line.indexOf("sendStringParametersAsUnicode") == -1) {
                                parameterUnicode = true;
                            }
                            // Matched on the lower-cased line, so ";SSL=Request" also sets
                            // forceencryption to "true".
                            if(line.toLowerCase().indexOf(";ssl=request") !=-1){
                                System.setProperty("forceencryption", "true");
                            }else{
                                System.setProperty("forceencryption", "false");
                            }
                        }
                        // Every line that is not the databasename line is skipped; a line starting
                        // with "password" marks the file as still holding a cleartext password.
                        if (!line.trim().startsWith("databasename")) {
                            if (line.trim().startsWith("password")) {
                                encryptpassword = true;
                            }
                            continue;
                        } else {
                            StringTokenizer stok = new StringTokenizer(line);
                            stok.nextToken();
                            databaseName = stok.nextToken().trim();
                            System.out.println("STARTSERVER databaseName " + databaseName);
                            break;
                        }
                    }
                    din.close();
                    String dbType = dbserverConfigured != null ? dbserverConfigured : "pgsql";
                    // Unlike the first-start branch, "postgres" is accepted and kept here, and it
                    // maps to the PGSQL folder through the final else below.
                    dbType = "mysql,mssql,pgsql,postgres".contains(dbType.trim().toLowerCase()) ? dbType.trim().toLowerCase() : "pgsql";
                    String dbFolder = "mssql".equals(dbType) ? "MSSQL" : ("mysql".equals(dbType) ? "MySQL" : "PGSQL");
                    String srcParamsFile = System.getProperty("user.dir") + File.separator + "conf" + File.separator + dbFolder + File.separator + "database_params.conf";
                    String targetParamsFile = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "database_params.conf";
                    String sourceschema = System.getProperty("user.dir") + File.separator + "conf" + File.separator + dbFolder + File.separator + "DatabaseSchema.conf";
                    String targetschema = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "DatabaseSchema.conf";
                    // The schema file is refreshed from the type folder on every later start,
                    // overwriting conf/DatabaseSchema.conf.
                    copyFile(sourceschema, targetschema);
                    // The database name is compared with the configured server type. When they
                    // differ (for example database "amdb", type "pgsql"), the template is fixed
                    // and copied over conf. When they match, or no databasename line was found,
                    // both files are fixed in place and no copy is made.
                    if (databaseName != null && dbserverConfigured != null && !databaseName.equalsIgnoreCase(dbserverConfigured)) {
                        if (encryptpassword || appName || parameterUnicode) {
                            encryptDatabaseParamsPassword(srcParamsFile);
                        }
                        System.out.println("STARTSERVER source database_params.conf : " + srcParamsFile);
                        copyFile(srcParamsFile, targetParamsFile);
                    } else {
                        if (encryptpassword || appName || parameterUnicode) {
                            encryptDatabaseParamsPassword(targetParamsFile);
                            encryptDatabaseParamsPassword(srcParamsFile);
                        }
                    }

                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
            // Both flags are read only after the configuration files are settled; checkIfService
            // decides k below and checkIfSplashRequired decides initSplash.
            checkIfService();
            checkIfSplashRequired();
            if (iswindows) {
                argsforinit = new String[6];
            } else {
                argsforinit = new String[7];
                // The splash is never shown on non-Windows hosts, whatever am.server.splash says.
                showSplash = false;
            }
            System.setProperty("pgsql.home", "." + File.separator + "pgsql");
            System.setProperty("webcontainer.home", "." + File.separator + "apache" + File.separator + "tomcat");
            System.setProperty("mysql.home", "." + File.separator + "mysql");
            System.setProperty("catalina.home", "." + File.separator + "apache" + File.separator + "tomcat");
            System.setProperty("log4j.configuration", "." + File.separator + "conf" + File.separator + "logging.properties");
            System.setProperty("org.owasp.esapi.resources", "." + File.separator + "conf");
            String LICENSE_PATH = nmshome + File.separator + "working;" + nmshome;
            // AMServerStartup.main receives the home directory, the database_params.conf path
            // relative to the working directory, and the two fixed strings "true" and "5".
            argsforstart[0] = nmshome;
            argsforstart[1] = "." + File.separator + "conf" + File.separator + "database_params.conf";
            argsforstart[2] = "true";
            argsforstart[3] = "5";

            // k stays 0 for a service or a non-Windows host. A Windows console start maps the last
            // argument: "3" gives 1, "2" gives 2, anything else gives 3. An empty args array
            // throws ArrayIndexOutOfBoundsException here, and the outer catch ends main.
            int k = 0;
            if (!isService) {
                if (iswindows) {
                    if (args[args.length - 1].equals("3")) {
                        k = 1;
                    } else if (args[args.length - 1].equals("2")) {
                        k = 2;
                    } else {
                        k = 3;
                    }
                }
            }
            System.out.println("Calling out the AMServerStartup class");
            try {
                // A failure inside AMServerStartup is printed and startup continues with the
                // edition detection below.
                AMServerStartup.main(argsforstart, k);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (OEMUtil.getOEMString("product.name").equalsIgnoreCase("IT360")) {
                Constants.isIt360 = true;
            }
            // Reads the edition only after AMServerStartup.main has run, and before
            // Constants.callFirst and the enterprise licence check that depends on categorytype.
            getProductCategory();
            Constants.callFirst();
            System.out.println("*******************************************************");
            System.out.println("The Build edition is the " + categorytype);
            System.out.println("*******************************************************");
            System.setProperty("webnms.rootdir", nmshome);

            if (showSplash) {
                initSplash(); // Display partial splash screen only after log files are initialized
            }

            setSplashInfo("Reading System Properties ...",8);

            String webserverhome = System.getProperty("webserver.rootdir");
            String tomcathome = System.getProperty("webcontainer.home");
            try {
                // server.xml and context.xml are restored from conf/backup on every start, so
                // edits made to the live copies do not survive a restart. A copy failure is
                // printed and the existing files are kept.
                copyFile(tomcathome + File.separator + "conf" + File.separator + "backup" + File.separator + "server.xml", tomcathome + File.separator + "conf" + File.separator + "server.xml");
                copyFile(tomcathome + File.separator + "conf" + File.separator + "backup" + File.separator + "context.xml", tomcathome + File.separator + "conf" + File.separator + "context.xml");
            } catch (Exception e) {
                System.out.println("Some  problem in copying the files from backup");
                e.printStackTrace();
            }
            // This three-element array is what InitWebSvr.main receives; the earlier sizes chosen
            // by OS are replaced here.
            argsforinit = new String[3];
            argsforinit[0] = webserverhome + File.separator + "conf" + File.separator + "server.xml";
            argsforinit[1] = webserverhome + File.separator + "conf" + File.separator + "context.xml";
            argsforinit[2] = System.getProperty("webnms.rootdir");
            // Loads the port settings from the home directory before getdbport, getwebserverport,
            // getsslport and getdbcheckstatus are used below.
            AMAutomaticPortChanger.setproperties(nmshome);
            if (iswindows) {
                String serverType = EnterpriseUtil.getServerType();
                if (serverType != null) {
                    // Windows only, and only when a server type is configured: the tray icon file
                    // is rewritten when it is missing, empty, or its startupregistryentry differs
                    // from the computed display name, ignoring case.
                    String trayIconPath = nmshome+File.separator+"conf"+File.separator+"trayIconDetails.conf";
                    File trayIconFile = new File(trayIconPath);
                    FileOutputStream fos = null;
                    Properties trayIconProps  = new Properties();
                    boolean updateProps=false;;
                    try{
                        Properties servTypeProps = AMAutomaticPortChanger.loadProperties(nmshome + File.separator + "conf" + File.separator + "wrapper.conf");
                        String servTypeDisp = "";
                        StringBuffer servDispEntry = new StringBuffer("CalvoDex ");
                        // The display name comes from the service name in wrapper.conf when that
                        // file loads with entries; otherwise it is derived from whether this is an
                        // admin, managed or other server.
                        if(servTypeProps!=null && !servTypeProps.isEmpty()){
                            servTypeDisp = servTypeProps.getProperty("wrapper.ntservice.name");
                        }else{
                            servTypeDisp = EnterpriseUtil.ADMIN_SERVER.equals(serverType) ? "Applications Manager Admin" : (EnterpriseUtil.MANAGED_SERVER.equals(serverType) ? "Applications Manager Managed" : "Applications Manager");
                        }
                        servDispEntry.append(servTypeDisp);
                        // A newly created file always needs its properties written; an existing
                        // one is loaded so its other keys are kept when it is stored again.
                        if(!trayIconFile.exists()){
                            trayIconFile.createNewFile();
                            updateProps=true;
                        }else{
                            trayIconProps = AMAutomaticPortChanger.loadProperties(trayIconPath);
                            if(trayIconProps!=null && !trayIconProps.isEmpty()){
                                String startupRegEntry = trayIconProps.getProperty("startupregistryentry","").trim();
                                updateProps = !(servDispEntry.toString().trim().equalsIgnoreCase(startupRegEntry.trim()));
                            }else{
                                updateProps=true;
                            }
                        }
                        if(updateProps){
                            // Opening the stream truncates the file, and store then writes back
                            // every loaded property together with the four entries set below.
                            fos = new FileOutputStream(trayIconFile);
                            trayIconProps.setProperty("trayiconregistry", "SOFTWARE\\AdventNet\\AdventNet "+servDispEntry.toString()+"\\AppManagerTrayicon");
                            trayIconProps.setProperty("startupregistryentry", servDispEntry.toString());
                            trayIconProps.setProperty("resourceapplicationname","AppManagerTrayIcon.exe");
                            trayIconProps.setProperty("uninstallkey","13");
                            StartUtil.printStr("Updating trayicondetails conf entry in the file as ::" +serverType);
                            trayIconProps.store(fos, "");
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }finally{
                        if(fos!=null){
                            try{
                                fos.close();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            StartUtil.printStr("isconsole "+System.getProperty("isConsole"));

            String dbType1 = System.getProperty("am.dbserver.type");
            // In console mode the bundled MySQL or PostgreSQL is started through its batch file
            // and waited on by startIT360DB before the normal database branch runs.
            if("true".equalsIgnoreCase(System.getProperty("isConsole")) &&(dbType1.equalsIgnoreCase("mysql") || dbType1.equalsIgnoreCase("pgsql"))){
                startIT360DB(dbType1);
            }

            AMAutomaticPortChanger.getdbport();
            String serverType = EnterpriseUtil.getServerType();
            String adminHostToInsert=null;
            String adminPortToInsert="8443";
            String tempWebServerPort = "9090";
            String tempStartResIdRange = null;
            if (serverType != null) {
                try {
                    // On an admin or managed server, a registered licence ("R") must carry the
                    // category "EnterpriseEdition"; otherwise the process exits with status -1.
                    if (EnterpriseUtil.MANAGED_SERVER.equals(serverType) || EnterpriseUtil.ADMIN_SERVER.equals(serverType)) {
                        FreeEditionDetails freeEd = FreeEditionDetails.getFreeEditionDetails();
                        if (freeEd.getUserType().equals("R")) {
                            System.out.println(" Enterprise : Registered License User");
                            if (!categorytype.equals("EnterpriseEdition")) {
                                System.out.println(" Enterprise : License File mismatch. Enterprise Server started with Normal License. Kindly provide correct license file.");
                                System.exit(-1);
                            }
                        }
                    }
                    if (EnterpriseUtil.ADMIN_SERVER.equals(serverType)) {
                        try {
                            String masfilestr = nmshome + File.separator + "pgsql" + File.separator + "mas_sql";
                            File masdir = new File(masfilestr);
                            if (!masdir.exists()) {
                                masdir.mkdirs();
                            }
                        } catch (Exception exc) {
                            System.err.println("Unable to create mas_sql directory");
                        }
                    }
                    // A managed server collects the admin host and port, its own web port and its
                    // resource-id range. adminHostToInsert is passed to insertPassword later so
                    // that MySQL grants also cover the admin host.
                    if (EnterpriseUtil.MANAGED_SERVER.equals(serverType)) {

                        adminHostToInsert=EnterpriseUtil.getAdminServerHost();
                        adminPortToInsert=EnterpriseUtil.getAdminServerPort();

                        tempWebServerPort = AMAutomaticPortChanger.getwebserverport();
                        tempStartResIdRange = EnterpriseUtil.getDistributedStartResourceId();
                        String sslPort = AMAutomaticPortChanger.getsslport();
                        // The registration is sent again only when the SSL port differs from the
                        // default 8443, so the admin server learns the new port.
                        if(!sslPort.equals("8443")) {
                        try {
                            String adminHost = adminHostToInsert;
                            String adminPort = adminPortToInsert;
                            String WebServerPort = tempWebServerPort;
                            String startresidrange = tempStartResIdRange;
                            String host = "localhost";

                            try {
                                host = InetAddress.getLocalHost().getHostName();
                            } catch (Exception e) {
                                host = "localhost";
                            }
                            
                            System.out.println("[NAT-CONFIG] StartServer : NAT ADDRESS "+natAddress);
                            // A non-empty NAT address replaces the resolved host name, so the
                            // admin server reaches this server through the NAT address.
                            if(natAddress!=null && !natAddress.equals("")){
                                System.out.println("[NAT-CONFIG] setting NAT Address as host name to access from Central Server");
                                host = natAddress;
                            }
                            
                            System.out.println("Going to update SSLPORT in AM_MAS_SERVER Table");
                            long time = System.currentTimeMillis();
                            // Register_Me_MAS carries the host, web port, resource-id range and
                            // SSL port; the build number and console extras are added below.
                            Communication comm = new Communication("Register_Me_MAS", time, adminHost, Integer.parseInt(adminPort), "TOAAM");
                            Map<String, String> qryStr = comm.getQueryString();
                            qryStr.put("host", host);
                            qryStr.put("port", WebServerPort);
                            qryStr.put("globalrange", startresidrange);
                            qryStr.put("sslport", sslPort);
                            
                            File aboutpropsFile = null; //No I18N
                            FileInputStream fis = null; 
                            try { 
                            	aboutpropsFile = new File(".." + File.separator + "conf" + File.separator + "About.properties"); //No I18N
                            	Properties p = new Properties();
								fis = new FileInputStream(aboutpropsFile);
								p.load(fis);
								// A missing or unreadable About.properties is ignored here, so the
								// request goes out without "bn"; checkIfDistribution, by contrast,
								// aborts in that case.
								qryStr.put("bn", p.getProperty("product.build.number")); 
								
								if("true".equalsIgnoreCase(System.getProperty("isConsole"))){
									qryStr.put("sslport", AMAutomaticPortChanger.getsslport());
									qryStr.put("Edition", EnterpriseUtil.getEditionType());
								}

							} catch (Exception e) {
							}finally{
								try{
									if(fis!=null){
										fis.close();
									}
								}catch(Exception e){
									
								}
							}
                            // The response is not inspected in this path; errors are printed and
                            // startup continues.
                            HClient.sendRequest(comm);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            setSplashInfo("Starting Database ..",18);
            // On Windows with MySQL, the files in mysql/data/AMDB accepted by MySQLFilter are
            // deleted before the database starts.
            if (iswindows && "mysql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))) {
                System.out.println("DELETING TABLES ");
                deleteMysqlTables(nmshome);
            }
            // The temporary response-time table is dropped only when the check status is "false",
            // which is the case in which the branches below do not launch the bundled database
            // themselves.
            if (AMAutomaticPortChanger.getdbcheckstatus().equalsIgnoreCase("false") && (System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equalsIgnoreCase("mysql"))) {
                deleteMysqlTempTables();
            }
            String dbCheckStatus = AMAutomaticPortChanger.getdbcheckstatus(); // either it may be true or false.
            String dbType = System.getProperty("am.dbserver.type") != null ? System.getProperty("am.dbserver.type") : "pgsql";
            // Non-Windows start: with check status "true" the bundled MySQL or PostgreSQL is
            // launched by shell script; otherwise the schema is created and the existing database
            // is connected to directly.
            if (!iswindows) {
                if (dbCheckStatus.equalsIgnoreCase("true") && dbType.equalsIgnoreCase("mysql")) {
                    try {
                        // On Java 1.6 the code polls for mysql/mysql.sock. On other versions it
                        // waits for the start script to exit while ScriptOutputReader drains its
                        // output.
                        Process p = Runtime.getRuntime().exec("sh bin/startMySQL.sh");
                        if("1.6".equals(System.getProperty("java.specification.version"))){
                            // The loop checks 11 times (count 0 to 10), sleeping 1 s before each
                            // check and 1 s more after a miss, so it gives up after roughly 22 s.
                            int count = 0;
                            while (true) {
                                Thread.sleep(1000);
                                System.out.println("Waiting for the mysql.sock to be created");
                                File socketFile = new File("mysql/mysql.sock");
                                if (socketFile.exists()) {
                                    String path = System.getProperty("webnms.rootdir");
                                    String[] arg = {"NMS_HOME", path + "/"};
                                    CreateSchema.main(arg);
                                    // The calls run in a fixed order. generateKey inserts the
                                    // DBPOLL rows that updateEncodeKey reads, and updateEncodeKey
                                    // closes the shared connection, so it must come last.
                                    HashMap sqldetails = getConnection();
                                    if (sqldetails != null) {
                                        insertPassword(sqldetails,adminHostToInsert);
                                        generateKey(sqldetails);
                                        getNativePingStatus(sqldetails);
                                        updateSSLDetails(sqldetails);
                                        updateEncodeKey(sqldetails);
                                    }
                                    break;
                                } else {
                                    Thread.sleep(1000);
                                }
                                if (count == 10) {
                                    System.out.println("Connection could not be created and hence giving up");
                                    break;
                                }
                                count++;
                            }
                        }else{
                            StartUtil.printStr("Waiting for the mysql.sock to be created for JRE 7");
                            try {
                                // ScriptOutputReader is an inner class, so it needs an enclosing
                                // StartServer instance.
                                ScriptOutputReader reader = (new StartServer()).new ScriptOutputReader("ScriptOutputReader", p);
                                reader.start();
                                // Timeout example: with socketTimeOut 30 the timeout is 120 s; n1
                                // = 120000 / 13 = 9230, so n is capped at 100 ms and exitValue is
                                // polled every 100 ms until the script exits or 120000 ms have
                                // passed.
                                int timeout = Constants.socketTimeOut*4;
                                int n1 = (timeout*1000)/13;
                                int n = n1>=100?100:n1;
                                Thread.sleep(n);
                                int total_time = 0;
                                int exitCode=-1;
                                boolean timedout = true;

                                // timedout stays true unless exitValue returns before total_time
                                // exceeds the limit.
                                while(total_time<=(timeout*1000)){
                                    try
                                    {
                                        // exitValue throws IllegalThreadStateException while the
                                        // script is still running, which is the wait path; each
                                        // such poll also interrupts a reader that is still alive.
                                        exitCode = p.exitValue();
                                        StartUtil.printStr("p.exitCode:"+exitCode);
                                        timedout = false;
                                        break;
                                    }
                                    catch(java.lang.IllegalThreadStateException ite)
                                    {
                                        ite.printStackTrace();
                                        Thread.sleep(n);
                                        total_time += n;
                                        if(reader.isAlive()){
                                            reader.interrupt();
                                        }
                                    }
                                    catch (Exception exc2) {
                                        exc2.printStackTrace();
                                        if(reader.isAlive()){
                                            reader.interrupt();
                                        }
                                    }
                                }
                                // The process is destroyed whether it exited or timed out.
                                try{
                                    if(p!=null){
                                        p.destroy();
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                    }
                                try{
                                    // The schema and seeding steps run only when the script exited
                                    // in time and ScriptOutputReader found no "not recognized"
                                    // line on the error stream.
                                    if(!timedout && reader.resultVal){
                                        StartUtil.printStr("StartServer : ASSUMING MySQL Sock Created");
                                        String path = System.getProperty("webnms.rootdir");
                                        String[] arg = {"NMS_HOME", path + "/"};
                                        CreateSchema.main(arg);
                                        HashMap sqldetails = getConnection();
                                        if (sqldetails != null) {
                                            insertPassword(sqldetails,adminHostToInsert);
                                            generateKey(sqldetails);
                                            getNativePingStatus(sqldetails);
                                            updateSSLDetails(sqldetails);
                                            updateEncodeKey(sqldetails);
                                        }
                                    }else{
                                        StartUtil.printStr("StartServer : Problem in creating the MySQL Sock file. resultVal::"+reader.resultVal+" timedoutval ::"+timedout);
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                 else if (dbCheckStatus.equalsIgnoreCase("true") && dbType.equalsIgnoreCase("pgsql")) {
                    try {

                        // A missing postgresql.conf means the data directory has never been
                        // initialised, so initPGSQLDB.sh runs first.
                        File serverConfFile = new File("pgsql/data/amdb/postgresql.conf");
                        if (!serverConfFile.exists()) {
                            String command = "sh bin/initPGSQLDB.sh";
                            Process initDBProcess = Runtime.getRuntime().exec(command);
                            BufferedReader br = null, br1 = null;
                            try {
                                String result = "";
                                // The whole stdout is read before stderr; both are logged after
                                // the script ends.
                                br = new BufferedReader(new InputStreamReader(initDBProcess.getInputStream()));
                                for (String str = br.readLine(); str != null; str = br.readLine()) {
                                    result = result + str + "\n";
                                }
                                System.out.println("StartServer : main() : initPGSQLDB.sh : InputStream ===================>\n" + result);
                                String error = "";
                                br1 = new BufferedReader(new InputStreamReader(initDBProcess.getErrorStream()));
                                for (String str = br1.readLine(); str != null; str = br1.readLine()) {
                                    error = error + str + "\n";
                                }
                                System.out.println("StartServer : main() : initPGSQLDB.sh : ErrorStream ===================>\n" + error);
                            } catch (Exception ex) {
                                System.out.println(ex.getMessage());
                            } finally {
                                if (br != null) {
                                    try {
                                        br.close();
                                    } catch (Exception ex) {
                                        System.out.println(ex.getMessage());
                                    }
                                }
                                if (br1 != null) {
                                    try {
                                        br1.close();
                                    } catch (Exception ex) {
                                        System.out.println(ex.getMessage());
                                    }
                                }
                            }
                        }
                        // The start script is not waited on here; the retry loop in
                        // getPGSQLConnection, ten tries six seconds apart, provides the wait.
                        Process p = Runtime.getRuntime().exec("sh bin/startPGSQL.sh");
                        String path = System.getProperty("webnms.rootdir");
                        String[] arg = {"NMS_HOME", path + "/"};
                        CreateSchema.main(arg);
                        HashMap sqldetails = getPGSQLConnection();
                        if (sqldetails != null) {
                            // The PostgreSQL path skips insertPassword, which writes MySQL's
                            // mysql.user table, and adds updatePassforAWS.
                            generateKey(sqldetails);
                            updatePassforAWS(sqldetails);
                            getNativePingStatus(sqldetails);
                            updateSSLDetails(sqldetails);
                            updateEncodeKey(sqldetails);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }else {
                    try {
                        // Reached when the check status is not "true": no database is launched,
                        // the schema is created, and the existing database is connected to.
                        String[] arg = {"NMS_HOME", System.getProperty("webnms.rootdir") + "/"};
                        CreateSchema.main(arg);
                        HashMap sqldetails =  dbType.equalsIgnoreCase("pgsql") ? getPGSQLConnection() :  getConnection();
                        if (sqldetails != null) {
                            try {
                                // insertPassword is applied only for MySQL because it writes
                                // mysql.user.
                                if(dbType.equalsIgnoreCase("mysql")){
                                    insertPassword(sqldetails,adminHostToInsert);
                                }
                                generateKey(sqldetails);
                                getNativePingStatus(sqldetails);
                                updateSSLDetails(sqldetails);
                                updateEncodeKey(sqldetails);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (iswindows) { // Check startmysql returns true.
                    // startmysql sends pgsql to startPGSQL, and it both starts the database and
                    // creates the schema; a false result ends the process with status 11.
                    if (startmysql()) {
                    CreateWebNmsDB.mysqlstarted_windows = true;
                    CreateWebNmsDB.isDemonstarted = dbCheckStatus.equalsIgnoreCase("true");
                    HashMap sqldetails = dbType.equalsIgnoreCase("pgsql") ? getPGSQLConnection() :  getConnection();
                    if (sqldetails != null) {
                        if(dbType.equalsIgnoreCase("mysql")){
                            insertPassword(sqldetails,adminHostToInsert);
                        }
                        generateKey(sqldetails);
                        updatePassforAWS(sqldetails);
                        getNativePingStatus(sqldetails);
                        updateSSLDetails(sqldetails);
                        updateEncodeKey(sqldetails);
                    }
                } else {
                    System.out.println("StartServer: Database could not be started in Windows");
                    // Exit code 11 is how a Windows start reports that the database could not be
                    // started.
                    System.exit(11);
                }
            }
            System.out.println("StartServer: Calling out the AMInitWebSvr class");
            // The web server starts only after the database steps above have finished or been
            // skipped.
            InitWebSvr.main(argsforinit);
            callservice = false;
            if (callservice) {
                try {
                    Process p = Runtime.getRuntime().exec("..\\bin\\installService.bat");
                } catch (Exception e) {
                    System.out.println("StartServer: Exception in executing the install service script");
                }
            }
            String[] argsfornmsstarter = null;
            // Nmsstarter gets just the root directory, or, on Windows with native ping enabled by
            // getNativePingStatus, the root directory followed by "NATIVE_PING" and "true".
            if (iswindows && PingTestConstants.NATIVEPING_TESTS_ENABLED) {
                argsfornmsstarter = new String[3];
            } else {
                argsfornmsstarter = new String[1];
            }
            StartUtil.printStr("NATIVE PING ENABLED "+PingTestConstants.NATIVEPING_TESTS_ENABLED);
            argsfornmsstarter[0] = System.getProperty("webnms.rootdir");
            if (iswindows && PingTestConstants.NATIVEPING_TESTS_ENABLED) {
                argsfornmsstarter[1] = "NATIVE_PING";
                argsfornmsstarter[2] = "true";
            }
            // Switches log4j to the conf path without the "./" prefix before Nmsstarter starts.
            System.setProperty("log4j.configuration", "conf/logging.properties");
            // The splash updater runs only when initSplash created a splash and this is not a
            // plugin build.
            if (splash!=null && !PluginUtil.isPlugin()) {
                SplashUpdationThread splashthread = new SplashUpdationThread();
                splashthread.start();
            }
            // Both monitors share one Timer thread at five-minute fixed rates. Because date is
            // advanced twice, the version monitor first runs 60 s from now and the hotfix monitor
            // 120 s from now.
            Timer timer = new Timer();
	    //Checking for Active Server Status Update.	
	    int pollInterval = 5 * 60 * 1000;
            Date date = new Date();
            date = new Date(date.getTime() + 60 * 1000);
            timer.scheduleAtFixedRate(new ActiveServerVersionMonitor(), date, pollInterval);
	    new Timer();
	    //Checking for Hotfix Status Update.	
	    int hotfixPollInterval = 5 * 60 * 1000;
            new Date();
            date = new Date(date.getTime() + 60 * 1000);
            timer.scheduleAtFixedRate(new HotfixMgmtMonitor(), date, hotfixPollInterval);
            
            // Runs before Nmsstarter, so the admin connection state and the cleared session table
            // are in place when the main modules start.
            checkAdminServerConnection();
            Nmsstarter.main(argsfornmsstarter);
            if("true".equalsIgnoreCase(System.getProperty("isConsole"))){
                System.out.println("CalvoDex IT360 Console started.  Hence initiating the startup of other modules");
                // In console mode the other modules are started by reflection on a static method;
                // the Object[] passed as the target is ignored for a static method.
                Class c = Class.forName("com.adventnet.it360.licensing.IT360LicenseUtil");
		Method meth = (Method) c.getMethod("startOtherModules", new Class<?>[0]);
                Object result = meth.invoke(new Object[0]);
                Boolean initialized = (Boolean)result;
                System.out.println("CalvoDex IT360 - startup of other modules initiated" );
                final String launchBrowserLockFile = nmshome + File.separator + ".." + File.separator + ".." + File.separator +"LaunchBrowser.lock";
                // LaunchBrowser.lock, two levels above the home directory, is removed once the
                // other modules have been started.
                new File(launchBrowserLockFile).delete();
            }
        }
        catch (Exception e) {
            // Any exception reaching here ends main after it is printed; no exit code is set.
            e.printStackTrace();
        }
    }
    /**
     * Sets the process-wide proxy for the HTTPClient library, which applies to every
     * HTTPConnection created afterwards.
     */
    public static void initProxyServer(String host, int port) {
        HTTPConnection.setProxyServer(host, port);
    }

    /**
     * Fills the MSSQL template conf/MSSQL/database_params.conf in place from the installer keys
     * HOSTNAME, PORTNUMBER, DATABASE, USERNAME, PASSWORD, msinstance, mssqlauth and
     * ForceEncryption. main calls it before the template is copied to conf. Every line it edits
     * must contain "AppModules"; failures are printed and the method returns normally.
     */
    private static void updateDatabaseParams(Properties p) throws Exception {
        try {

            File paramFile = null;
            System.out.println("Trying to update the data taken during installation in the database_params.conf script file");
            // The template in the MSSQL folder is edited rather than conf/database_params.conf,
            // because the copy step in main overwrites conf with it.
            paramFile = new File(System.getProperty("user.dir") + File.separator + "conf" + File.separator + "MSSQL" + File.separator + "database_params.conf");
            BufferedReader paramreader = new BufferedReader(new FileReader(paramFile));
            String line = null;
            StringBuffer linesbuffer = new StringBuffer();
            String domain = null;
            String user = p.getProperty("USERNAME").trim();
            String defaultInstance = "--Named Instance--";
            String instance = p.getProperty("msinstance");
            // Only ForceEncryption set to "true" (any case) adds ";ssl=request"; a missing key or
            // any other value adds nothing.
            String sqlForceEncryption = (p.containsKey("ForceEncryption") && Boolean.valueOf(p.getProperty("ForceEncryption")))? "request" :null;
            if ("windows".equals(p.getProperty("mssqlauth"))) {
                // With Windows authentication, "CORP\svc" is split into domain "CORP" and user
                // "svc". A user without a backslash is kept whole, and no domain option is added.
                if (user.indexOf("\\") != -1) {
                    domain = user.substring(0, user.indexOf("\\"));
                    user = user.substring(user.indexOf("\\") + 1);
                    System.setProperty("mssqlauth", "windows");
                    System.out.print("STARTSERVER Windows Authentication");
                } else {
                    System.out.print("STARTSERVER Sa Authentication");
                }
            }
            while ((line = paramreader.readLine()) != null) {

                if (line.indexOf("jdbc:jtds:sqlserver://") != -1) {
                    int index = line.indexOf("//") + 2;
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(line.substring(0, index));
                    buffer.append(p.getProperty("HOSTNAME").trim());
                    String temp = line.substring(index, line.length());
                    buffer.append(":" + p.getProperty("PORTNUMBER"));
                    buffer.append("/" + p.getProperty("DATABASE").trim());
                    if (domain != null) {
                        buffer.append(";domain=" + domain);
                        System.setProperty("msdomain", domain);
                    }
                    // The installer's "--Named Instance--" placeholder means no instance was
                    // chosen, so no instance option is added.
                    if (instance != null && !instance.equals(defaultInstance)) {
                        buffer.append(";instance=" + instance);
                        System.setProperty("msinstance", instance);
                    }
                    // The forceencryption system property set here matches what main derives from
                    // the ";ssl=request" option on later starts.
                    if(sqlForceEncryption != null ){
                        buffer.append(";ssl=").append(sqlForceEncryption);
                        System.setProperty("forceencryption",sqlForceEncryption);
                    }
                    if (System.getProperty("product.name") != null && System.getProperty("product.name").equals("Applications Manager")) {
                        buffer.append(";appName=ApplicationsManager");
                    } else if (System.getProperty("product.name") != null && System.getProperty("product.name").equals("SQLDBManager Plus")) {
                        buffer.append(";appName=SQLDBManager");
                    }
                    // The separator before "AppModules" is kept, so the module suffix stays a
                    // separate token.
                    buffer.append(temp.substring(temp.indexOf("AppModules") - 1, temp.length()));
                    line = buffer.toString();
                }
                if (line.indexOf("username") != -1 && line.indexOf("AppModules") != -1) {
                    // "username" is 8 characters, so index + 9 keeps the keyword and the one
                    // separator after it. "username sa AppModules" therefore becomes "username " +
                    // user + " AppModules".
                    int index = line.indexOf("username") + 9;
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(line.substring(0, index));
                    buffer.append(user);
                    buffer.append(line.substring(line.indexOf("AppModules") - 1, line.length()));
                    line = buffer.toString();
                }
                // The whole password line, keyword included, is replaced by "encryptedpassword"
                // followed by the converted installer password and the AppModules suffix.
                if (line.indexOf("password") != -1 && line.indexOf("AppModules") != -1) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("encryptedpassword ");
                    buffer.append(Coding.convertToNewBase(p.getProperty("PASSWORD").trim()));
                    buffer.append(line.substring(line.indexOf("AppModules") - 1, line.length()));
                    line = buffer.toString();
                }

                linesbuffer.append(line + "\n");
            }
            // The template is rewritten whole; the reader is closed only afterwards, which works
            // because every line was already read.
            byte[] b2 = linesbuffer.toString().getBytes();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(paramFile);
                fos.write(b2);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }

            paramreader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeds the database on startup, with each step guarded by its own marker so that it runs
     * once. It reconciles the reportadmin and admin accounts, inserts the RESOURCES, REPORTS and
     * AGENTREPORT rows into DBPOLL, creates the file key and IV, and creates the SYNC key on an
     * admin server. It then loads AM_GLOBAL_DISABLECOLLECTION into EnterpriseUtil and may truncate
     * BEFailOver. The statement is closed at the end; the connection is left open.
     */
    public static void generateKey(HashMap sqldetails) {
        // The same fixed key literal is passed to getValueForReport elsewhere to read RESOURCES
        // back, so the two must stay identical.
        String str = "tuc334#$";
        Connection con = null;
        Statement pool = null;
        try {
            con = (Connection) sqldetails.get("connection");
            String mysqlurl = (String) sqldetails.get("mysqlurl");
            String mysqlusername = (String) sqldetails.get("mysqlusername");
            try {
                // If no statement can be created the method returns at once; none of the later
                // sections, including the disable-collection load, run.
                pool = con.createStatement();
            } catch (Exception e) {
                System.out.println("Server Starting : Error while creating a statement for MySQL server using the url: " + mysqlurl + " and user name : " + mysqlusername);
                e.printStackTrace();
                try {
                    pool.close();
                } catch (Exception ex) {
                    pool = null;
                }
                return;
            }
            int g;
            String pass = "QW2@#$5^";
            // Each value is a fixed literal with a random int appended, then run through
            // AMEncryption.encrypt. For example, if nextInt returns 42, the plain value is the
            // literal followed by "42".
            g = new SecureRandom().nextInt();
            pass = pass + String.valueOf(g);
            pass = AMEncryption.encrypt(pass);
            int h;
            String val = "ACDDD3234#4%F$DDSSS";
            h = new SecureRandom().nextInt();
            val = val + String.valueOf(h);
            // z keeps the unencrypted val, which serves below as the AES key for the REPORTS and
            // AGENTREPORT rows.
            String z = val;
            val = AMEncryption.encrypt(val);
            String pass1 = "WER34@#$%%^&";
            int m;
            // pass1 is built from the hash code of the encrypted val, not from a second random
            // number.
            m = val.hashCode();
            pass1 = pass1 + String.valueOf(m);
            pass1 = AMEncryption.encrypt(pass1);
            // A reportadmin placed in any group other than REPORTER has its group and password
            // rows removed. They are recreated only in the AM_Agent block below, so once that
            // marker exists the account stays removed.
            ResultSet rs = pool.executeQuery("Select * from AM_UserGroupTable WHERE USERNAME='reportadmin' and GROUPNAME!='REPORTER'");
            if (rs.next()) {
                pool.executeUpdate("delete from AM_UserGroupTable where USERNAME='reportadmin'");
                pool.executeUpdate("delete from AM_UserPasswordTable where USERNAME='reportadmin'");
            }
            rs.close();
            try {
                // If no admin exists in ADMIN or ENTERPRISEADMIN, an ADMIN group row and a
                // password row with a default literal are inserted. Errors in this block are
                // swallowed without a message.
                rs = pool.executeQuery("Select * from AM_UserGroupTable WHERE USERNAME='admin' and GROUPNAME in ('ADMIN','ENTERPRISEADMIN')");
                if(!rs.next()){
                    pool.executeUpdate("insert into AM_UserGroupTable values ('admin','ADMIN')");
                    ResultSet res = null;
                    int passwordid = 1;
                    try {
                        // Over an empty table max(userid) is NULL, getInt returns 0 and the new id
                        // becomes 1; if the query fails, passwordid stays 1 and the id becomes 2.
                        res = pool.executeQuery(" select max(userid) from AM_UserPasswordTable");
                        if (res.next()) {
                            passwordid = res.getInt(1);
                        }
                    }catch (Exception exc){
                        exc.printStackTrace();
                    }finally{
                        if(res!=null){
                            res.close();
                        }
                    }
                    // The plugin build uses a different default literal; the quotes are part of
                    // the value because it is spliced into the SQL template.
                    String password = "'admin'";
                    if(PluginUtil.isPlugin()){
                        password = "'admin@opm'";
                    }
                    // The template "am.defaultpassword.insert" takes the new id, the quoted user
                    // name, the quoted hash type and the quoted password, in that order.
                    String passquery = DBQueryUtil.getDBQuery("am.defaultpassword.insert",new String [] {(++passwordid)+"","'admin'","'MD5'",password+""});
                    pool.executeUpdate(passquery);
                }
                rs.close();
            } catch (Exception e) {
            }
            rs = pool.executeQuery("Select VALUE from AM_GLOBALCONFIG WHERE NAME='AM_Agent'");
            if (!(rs.next())) {
                String tempencryption = DBQueryUtil.AES_ENCRYPT("'" + val + "'", "'" + str + "'");// No I18N

                // RESOURCES is encrypted under the fixed literal, which is why updateEncodeKey can
                // decrypt it without any other key. REPORTS and AGENTREPORT are encrypted under z.
                pool.executeUpdate("insert into DBPOLL values ('RESOURCES'," + DBQueryUtil.AES_ENCRYPT("'" + val + "'", "'" + str + "'") + ")");// No I18N
                pool.executeUpdate("insert into DBPOLL values ('REPORTS'," + DBQueryUtil.AES_ENCRYPT("'" + pass1 + "'", "'" + z + "'") + ")");// No I18N
                pool.executeUpdate("insert into DBPOLL  values ('AGENTREPORT'," + DBQueryUtil.AES_ENCRYPT("'" + pass + "'", "'" + z + "'") + ")"); // No I18N
                // reportadmin is created together with the first-run keys, and its password is the
                // decrypted form of pass, which is also stored as AGENTREPORT.
                pool.executeUpdate("insert into AM_UserGroupTable values ('reportadmin','REPORTER')");
                ResultSet res = null;
                int passwordid = 1;
                try {
                    try {
                        res = pool.executeQuery(" select max(userid) from AM_UserPasswordTable");
                        if (res.next()) {
                            passwordid = res.getInt(1);
                        }
                    }catch (Exception exc){
                        exc.printStackTrace();
                    }finally{
                        if(res!=null){
                            res.close();
                        }
                    }
                    String passquery = DBQueryUtil.getDBQuery("am.defaultpassword.insert",new String [] {(++passwordid)+"","'reportadmin'","'MD5'","'"+AMEncryption.decrypt(pass)+"'"});
                    pool.executeUpdate(passquery);
                }catch (Exception exc){
                    exc.printStackTrace();
                }
                // The marker is written last. If an earlier insert throws, the outer catch skips
                // the rest of this section, the file-key section and the sync-key section, and the
                // block runs again on the next start.
                pool.executeUpdate("insert into AM_GLOBALCONFIG values ('AM_Agent','true')");
            }
            ResultSet res = null;
            boolean encryptionKeyCreated = false;
            try{
                // The file-key and sync-key markers are compared with "true" ignoring case; a
                // missing row counts as not created.
                res = pool.executeQuery("select VALUE from AM_GLOBALCONFIG where NAME='am.file.encrypt.key.created'");
                if(res.next()){
                    encryptionKeyCreated = "true".equalsIgnoreCase(res.getString("VALUE"));
                }
            }catch(Exception exc){
               exc.printStackTrace();
            }finally{
                if(res!=null){
                    res.close();
                }
            }
            if(!encryptionKeyCreated){
                try {
                    // A new AES key is Base64-encoded, kept in Constants for this run, and stored
                    // in DBPOLL as FILE, encrypted with AMEncryption and then AES under the
                    // RESOURCES value.
                    KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
                    keyGenerator.init(new SecureRandom());
                    SecretKey key = keyGenerator.generateKey();
                    Base64.Encoder base64encoder = Base64.getEncoder();
                    String keyString = base64encoder.encodeToString(key.getEncoded());
                    Constants.setFileKey(keyString);
                    // Reads back the RESOURCES value inserted earlier, in this run or a previous
                    // one; if it is absent, the FILE row is encrypted under a key built from null.
                    String encodeKey = getValueForReport("tuc334#$","RESOURCES",con);
                    pool.executeUpdate("insert into DBPOLL  values ('FILE',"+DBQueryUtil.AES_ENCRYPT("'"+AMEncryption.encrypt(keyString)+"'","'"+encodeKey+"'")+")");
                    try{
                        // A failure to create or store the IV is printed without stopping the
                        // marker insert below, so the IV is not retried on later starts.
                        FileEncryptUtil.generateIV();
                        pool.executeUpdate("insert into DBPOLL  values ('FILEIV',"+DBQueryUtil.AES_ENCRYPT("'"+AMEncryption.encrypt(Constants.getFileIV())+"'","'"+encodeKey+"'")+")");// No I18N
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    // After this marker is set, updateEncodeKey is the only code here that reads
                    // the file key.
                    pool.executeUpdate("insert into AM_GLOBALCONFIG values ('am.file.encrypt.key.created','true')");// No I18N
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            boolean syncKeyCreated = false;
            try{
                res = pool.executeQuery("select VALUE from AM_GLOBALCONFIG where NAME='am.servlet.key.sync'");
                if(res.next()){
                    syncKeyCreated = "true".equalsIgnoreCase(res.getString("VALUE"));
                }
            }catch(Exception exc){
               exc.printStackTrace();
            }finally{
                if(res!=null){
                    res.close();
                }
            }
           // Only an admin server creates the SYNC key; updateEncodeKey reads it on every server
           // type and gets null where no row exists.
           if(EnterpriseUtil.isAdminServer && (!syncKeyCreated)){
                try{
                    String encodeKey = getValueForReport("tuc334#$","RESOURCES",con);
                    KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
                    keyGenerator.init(new SecureRandom());
                    SecretKey key = keyGenerator.generateKey();
                    Base64.Encoder base64encoder = Base64.getEncoder();
                    String keyString = base64encoder.encodeToString(key.getEncoded());
                    pool.executeUpdate("insert into DBPOLL  values ('SYNC'," + DBQueryUtil.AES_ENCRYPT("'" + AMEncryption.encrypt(keyString) + "'", "'" + encodeKey + "'") + ")");
                    pool.executeUpdate("insert into AM_GLOBALCONFIG values ('am.servlet.key.sync','true')");
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            // Each row becomes an entry keyed "col1#col2" with col3 as its value; for example a
            // row (A, B, C) gives key "A#B" and value "C". With duplicate keys the later row wins.
            Hashtable table = new Hashtable();
            ResultSet tableSet=pool.executeQuery("select * from AM_GLOBAL_DISABLECOLLECTION");
            while(tableSet.next())
            {
                String key = tableSet.getString(1)+"#"+tableSet.getString(2);
                String value = tableSet.getString(3);
                table.put(key, value);
            }
            if(tableSet!=null)
                tableSet.close();
            EnterpriseUtil.setDisableTable(table);

        }
        catch(Exception e)
        {
           e.printStackTrace();
        }
        ResultSet rs = null;
        boolean enableFailoverInProfEdition = false;
        try {
            rs = pool.executeQuery("select VALUE from AM_GLOBALCONFIG where NAME='enableFailoverInProfEdition'");
            if(rs.next()){
                enableFailoverInProfEdition="true".equalsIgnoreCase(rs.getString("VALUE"));
            }
            // "NORM" as the server type, with failover not enabled in AM_GLOBALCONFIG, counts as
            // the professional edition.
            boolean isProfEdtn = ("NORM".equalsIgnoreCase(System.getProperty("AppManServType"))) && !enableFailoverInProfEdition;
            StartUtil.printStr("isProfEdtn :" + isProfEdtn + " enableFailoverInProfEdition::" + enableFailoverInProfEdition);
            // BEFailOver is emptied when the OEM build removes am.sqlmanager or the professional
            // edition applies, unless isIt360 is set.
            if ((OEMUtil.isRemove("am.sqlmanager") || isProfEdtn) && !Constants.isIt360) {
                pool.executeUpdate("TRUNCATE TABLE BEFailOver");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (pool != null) {
                    pool.close();
                }
                if(rs!=null){
                    rs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used only in console mode. It starts the bundled database through startDB.bat with the
     * configured port, or through startPgSQLDB.bat without one, then probes the port up to five
     * times, one second apart after each refusal. Failures are printed and main goes on.
     */
    public static void startIT360DB(String dbType)
    {
        System.out.println("StartServer : About to start IT360 database");
        String databaseparamasconf =System.getProperty("user.dir") + File.separator + "conf" + File.separator + "database_params.conf";
        String ServerName = "localhost";
        DBParamsParser dbparamparser = new DBParamsParser();
        try{
            dbparamparser = DBParamsParser.getInstance(new File(databaseparamasconf));
            String mysqlurl = dbparamparser.getURL();
            CreateWebNmsDB obj = new CreateWebNmsDB();
            Properties prop = obj.parseURL(mysqlurl);
            String tempProp = null;
            // The host comes from the URL in database_params.conf, falling back to "localhost"
            // when the URL has no HOST entry.
            if((tempProp = prop.getProperty("HOST")) != null){
                ServerName = tempProp;
            }
            int dbPort = Integer.parseInt(AMAutomaticPortChanger.getDBPort());
            // cmd /c runs the batch file from the bin folder two levels above the home directory.
            String command = "cmd /c "+System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + ".." + File.separator + "bin" + File.separator + "startDB.bat "+dbPort;
            if(dbType.equalsIgnoreCase("pgsql")){
                command = "cmd /c "+System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + ".." + File.separator + "bin" + File.separator +"startPgSQLDB.bat";
            }
            System.out.println("StartServer : Command to execute is " + command);
            Runtime.getRuntime().exec(command);
            Thread.sleep(1000);
            Socket socket =null;
            boolean isDBUp = false;
            // At most 5 connection attempts, so the wait is about 1 s plus up to 5 s of retries.
            for(int count=0;count<5;count++){
                try {
                    socket = new Socket(ServerName, dbPort);
                    isDBUp = true;
                }catch (Exception es) {
                    Thread.sleep(1000);
                }
                // The probe socket is closed right away; only the fact that the port accepted a
                // connection matters.
                if(socket != null){
                    socket.close();
                }
                if(isDBUp){
                    break;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        System.out.println("StartServer : IT360 DB started successfully");
    }

    /**
     * Despite the name it sends pgsql to startPGSQL. For MySQL with check status "true" it
     * launches the bundled server, waits for its port and creates the schema. Otherwise it only
     * runs CreateSchema. It returns false when the port never opens or any step throws.
     */
    public static boolean startmysql() {
        String dbservertype = System.getProperty("am.dbserver.type");
        // Called only on Windows by main, after am.dbserver.type has been set.
        if (dbservertype.equalsIgnoreCase("pgsql")) {
            return startPGSQL();
        }
        // The launch happens only when the check status is "true"; any other status or type goes
        // to the schema-only branch at the end.
        if (AMAutomaticPortChanger.getdbcheckstatus().equalsIgnoreCase("true") && dbservertype.equalsIgnoreCase("mysql")) {
            boolean toreturn = true;
            String path = System.getProperty("webnms.rootdir");
            String mysqlhome = path + File.separator + "mysql";
            String appPath = path.replace('/', '\\');
            String databaseparamasconf = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "database_params.conf";
            String dBServerName = "localhost";
            DBParamsParser dbpp = new DBParamsParser();
            try {
                dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
                String mysqlurl = dbpp.getURL();
                CreateWebNmsDB obj = new CreateWebNmsDB();
                Properties prop = obj.parseURL(mysqlurl);
                String tempProperty = null;
                if ((tempProperty = prop.getProperty("HOST")) != null) {
                    dBServerName = tempProperty;
                }
                int mysqlPort = Integer.parseInt(AMAutomaticPortChanger.getDBPort());
                String mysqlhometmp = mysqlhome.replace('/', '\\');
                String commandToExecute = "";
                // On a non-Windows host only SunOS gets a command. Any other leaves it empty,
                // exec("") throws IllegalArgumentException, and the catch returns false.
                if (System.getProperty("os.name").indexOf("Windows") == -1 && System.getProperty("os.name").indexOf("windows") == -1) {
                    if (System.getProperty("os.name").equals("SunOS")) {
                        commandToExecute = "sh " + path + "/bin/startMySQL.sh " + mysqlhome;
                    }
                } else {
                    if (!(new File(path + File.separator + "mysql" + File.separator + "temp")).exists()) {
                        (new File(path + File.separator + "mysql" + File.separator + "temp")).mkdirs();
                    }
                    commandToExecute = "cmd /c \"\"" + appPath + "\\bin\\startMySQL\" \"" + mysqlhometmp + "\"\"";
                    // Windows 95 and 98 get command.com instead of cmd, detected by "95" or "98"
                    // in os.name.
                    if (System.getProperty("os.name").indexOf("95") >= 0 || System.getProperty("os.name").indexOf("98") >= 0) {
                        commandToExecute = "command.com /c \"" + appPath + "\\bin\\startMySQL\" \"" + mysqlhometmp + "\"";
                    }
                }
                Process p = Runtime.getRuntime().exec(commandToExecute);
                Thread.sleep(1000);
                // wait until the database port accepts connections
                Socket socket = null;
                boolean isDemonstarted = false;
                // Up to 30 attempts with a 1 s pause after each refusal, so the wait is about 31 s
                // including the initial sleep.
                for (int count = 0; count < 30; count++) {
                    try {
                        socket = new Socket(dBServerName, mysqlPort);
                        isDemonstarted = true;
                    } catch (Exception es) {
                        Thread.sleep(1000);
                    }
                    if (socket != null) {
                        socket.close();
                    }
                    if (isDemonstarted) {
                        break;
                    }
                }
                if (!isDemonstarted) {
                    toreturn = false;
                    return toreturn;
                }
                
                // The parser is reloaded, and the schema is created only if some URL entry
                // contains "mysql" after position 0.
                dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
                Hashtable urlTable = dbpp.getURLTable();
                Enumeration en = urlTable.elements();
                String entries = null;
                while (en.hasMoreElements()) {
                    entries = (String) en.nextElement();
                    if (entries.indexOf("mysql") > 0) {
                        String[] arg = {"NMS_HOME", System.getProperty("webnms.rootdir") + File.separator};
                        CreateSchema.main(arg);
                        break;
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
                toreturn = false;
            }
            return toreturn;

        }
        else{
            boolean toreturn = true;
            try {
                CreateWebNmsDB obj = new CreateWebNmsDB();
                String[] arg = {"NMS_HOME", System.getProperty("webnms.rootdir") + File.separator};
                CreateSchema.main(arg);
            } catch (Exception e) {
                toreturn = false;
                e.printStackTrace();
            }
            return toreturn;
        }

    }

    /**
     * This method was used for (1)starting PGSQL.
     *           and (2)for Creating the schema. (i.e tables).
     */
    private static boolean startPGSQL() {
        System.out.println("StartServer : startPGSQL() : CALLED");
        String dbservertype = System.getProperty("am.dbserver.type");
        
        // Same gate as startmysql: the bundled PostgreSQL is launched only when the check status
        // is "true" and the type is pgsql; otherwise only CreateSchema runs.
        if (AMAutomaticPortChanger.getdbcheckstatus().equalsIgnoreCase("true") && dbservertype.equalsIgnoreCase("pgsql")) {
            boolean toreturn = true;
            String path = System.getProperty("webnms.rootdir");
            String pgsqlhome = path + File.separator + "pgsql";
            String appPath = path.replace('/', '\\');
            String databaseparamasconf = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "database_params.conf";
            String dBServerName = "localhost";
            DBParamsParser dbpp = new DBParamsParser();
            try {
                pgsqlhome.replace('/', '\\');
                // A missing postgresql.conf means an uninitialised data directory, so initPGSQLDB
                // is run and its output drained before the server is started.
                if (!(new File(path + File.separator + "pgsql" + File.separator + "data" + File.separator + "amdb" + File.separator + "postgresql.conf")).exists()) {
                    String intCommandToExecute = "";
                    intCommandToExecute = "cmd /c \"" + appPath + "\\bin\\initPGSQLDB\"";
                    if (System.getProperty("os.name").indexOf("95") >= 0 || System.getProperty("os.name").indexOf("98") >= 0) {
                        intCommandToExecute = "command.com /c \"" + appPath + "\\bin\\initPGSQLDB\"";
                    }
                    System.out.println("StartServer : startPGSQL() : intCommandToExecute ===================>" + intCommandToExecute);

                    int n = 0;

                    Process initDBProcess = Runtime.getRuntime().exec(intCommandToExecute);
                    BufferedReader br = null, br1 = null;
                    try {
                        String result = "";
                        // stdout is read to its end before stderr is opened, and both are logged
                        // once the script ends.
                        br = new BufferedReader(new InputStreamReader(initDBProcess.getInputStream()));
                        for (String str = br.readLine(); str != null; str = br.readLine()) {
                            result = result + str + "\n";
                        }
                        System.out.println("StartServer : startPGSQL() : initPGSQLDB.bat : InputStream ===================>\n" + result);
                        String error = "";
                        br1 = new BufferedReader(new InputStreamReader(initDBProcess.getErrorStream()));
                        for (String str = br1.readLine(); str != null; str = br1.readLine()) {
                            error = error + str + "\n";
                        }
                        System.out.println("StartServer : startPGSQL() : initPGSQLDB.bat : ErrorStream ===================>\n" + error);
                    } catch (Exception ex) {
                        System.out.println(ex.getMessage());
                    } finally {
                        if (br != null) {
                            try {
                                br.close();
                            } catch (Exception ex) {
                                System.out.println(ex.getMessage());
                            }
                        }
                        if (br1 != null) {
                            try {
                                br1.close();
                            } catch (Exception ex) {
                                System.out.println(ex.getMessage());
                            }
                        }
                    }
                }
                dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
                String mysqlurl = dbpp.getURL();
                CreateWebNmsDB obj = new CreateWebNmsDB();
                Properties prop = obj.parseURL(mysqlurl);
                String tempProperty = null;
                boolean isDemonstarted = false;
                System.out.println("StartServer : startPGSQL.bat : CALLING");
                if ((tempProperty = prop.getProperty("HOST")) != null) {
                    dBServerName = tempProperty;
                }
                int pgsqlPort = Integer.parseInt(AMAutomaticPortChanger.getDBPort());

                String commandToExecute = "";
                // On a non-Windows host only SunOS gets a start command.
                if (System.getProperty("os.name").indexOf("Windows") == -1 && System.getProperty("os.name").indexOf("windows") == -1) {
                    if (System.getProperty("os.name").equals("SunOS")) {
                        commandToExecute = "sh " + path + "/bin/startPGSQL.sh " + pgsqlhome;
                    }
                } else {
                    commandToExecute = "cmd /c \"" + appPath + "\\bin\\startPGSQL.bat\"";
                    if (System.getProperty("os.name").indexOf("95") >= 0 || System.getProperty("os.name").indexOf("98") >= 0) {
                        commandToExecute = "command.com /c \"" + appPath + "\\bin\\startPGSQL.bat\"";
                    }
                }
                System.out.println("StartServer : startPGSQL() : commandToExecute ===================>" + commandToExecute);
                Runtime.getRuntime().exec(commandToExecute);
                // A fixed 5 s head start, then up to 30 attempts 2 s apart, so the wait is up to
                // about 65 s.
                Thread.sleep(5000);
                // wait until the database port accepts connections
                Socket socket = null;
                // Each refused attempt also prints its stack trace.
                for (int count = 0; count < 30; count++) {
                    try {
                        socket = new Socket(dBServerName, pgsqlPort);
                        isDemonstarted = true;
                    } catch (Exception es) {
                        es.printStackTrace();
                        Thread.sleep(2000);
                    }
                    if (socket != null) {
                        socket.close();
                    }
                    if (isDemonstarted) {
                        break;
                    }
                }
                // Once the port answers, the schema is created for the first postgresql URL entry
                // found at a position after 0.
                if (isDemonstarted) {
                    dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
                    Hashtable urlTable = dbpp.getURLTable();
                    Enumeration en = urlTable.elements();
                    String entries = null;
                    while (en.hasMoreElements()) {
                        entries = (String) en.nextElement();
                        if (entries.indexOf("postgresql") > 0) {
                            String[] arg = {"NMS_HOME", System.getProperty("webnms.rootdir") + File.separator};
                            CreateSchema.main(arg);
                            break;
                        }
                    }
                } else {
                    toreturn = false;
                }
                // When the port never opened, the start command is run again under
                // ScriptOutputReader with the same timeout scheme as main's MySQL path.
                if (!toreturn) {
                    try {
                        Process p = Runtime.getRuntime().exec(commandToExecute);
                        ScriptOutputReader reader = (new StartServer()).new ScriptOutputReader("ScriptOutputReader", p);
                        reader.start();
                        int timeout = Constants.socketTimeOut * 4;
                        int n1 = (timeout * 1000) / 13;
                        int n = n1 >= 100 ? 100 : n1;
                        Thread.sleep(n);
                        int total_time = 0;
                        int exitCode = -1;
                        boolean timedout = true;

                        while (total_time <= (timeout * 1000)) {
                            try {
                                exitCode = p.exitValue();
                                StartUtil.printStr("p.exitCode:" + exitCode);
                                timedout = false;
                                break;
                            } catch (java.lang.IllegalThreadStateException ite) {
                                ite.printStackTrace();
                                Thread.sleep(n);
                                total_time += n;
                                if (reader.isAlive()) {
                                    reader.interrupt();
                                }
                            } catch (Exception exc2) {
                                exc2.printStackTrace();
                                if (reader.isAlive()) {
                                    reader.interrupt();
                                }
                            }
                        }
                        try {
                            // A "not recognized" message seen on the script's error stream makes
                            // the result false.
                            if (!reader.resultVal) {
                                toreturn = false;
                            }
                            if (p != null) {
                                p.destroy();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (timedout) {
                            toreturn = false;
                            return toreturn;
                        } else {
                            return toreturn;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
                toreturn = false;
            }
            return toreturn;

        }
        else{
            // Schema-only branch: taken when the database is not launched by this method.
            boolean toreturn = true;
            try {
                CreateWebNmsDB obj = new CreateWebNmsDB();
                String[] arg = {"NMS_HOME", System.getProperty("webnms.rootdir") + File.separator};
                CreateSchema.main(arg);
            } catch (Exception e) {
                toreturn = false;
                e.printStackTrace();
            }
            return toreturn;
        }

    }

    /**
     * Drains a started script's stdout to the log, then scans its stderr for the Windows "not
     * recognized as an internal or external command" message. It is an inner class, so callers
     * create it through a StartServer instance. Exceptions while reading are ignored, and
     * resultVal keeps its last value.
     */
    class ScriptOutputReader extends Thread{
        Process p= null;
        /**
         * Starts true and is read by the waiting thread after the script exits; it turns false
         * only when the error message is found.
         */
        Boolean resultVal = true;
        public ScriptOutputReader(String name,Process p){
            super(name);
            this.p=p;
        }

        /**
         * stdout is read to its end first; a script whose stderr fills up while this runs can
         * stall until stdout closes.
         */
        public void run(){
            try{
                BufferedReader reader =new BufferedReader(new InputStreamReader(p.getInputStream()));
                String s = "";
                while((s = reader.readLine())!=null){
                    StartUtil.printStr("Stream::"+s);
                }
                // Reading stops at the first matching line; every other line sets resultVal back
                // to true.
                reader= new BufferedReader(new InputStreamReader(p.getErrorStream()));
                while((s = reader.readLine())!=null){
                    if (s.indexOf("recognized as an internal or external command") != -1) {
                        resultVal = false;
                        break;
                    }else{
                        resultVal = true;
                    }
                }
                reader.close();
            }catch(Exception e){

            }
        }
    }

    /**
     * Starts the tray icon, polls Constants.NMS_INITIALIZED every 2 s, and then tells the tray
     * icon that the server has started. Any exception, including an interrupt, is reported as an
     * interrupted tray icon thread.
     */
    public static class Trayicon extends Thread {

        public void run() {
            try {
                String[] args = new String[5];
                AMUtilsTrayIcon.main(args);
                // This loop only ends once another part of startup sets NMS_INITIALIZED.
                while (!(Constants.NMS_INITIALIZED)) {
                    Thread.currentThread().sleep(2000);
                }
                AMUtilsTrayIcon.serverStarted();
            } catch (Exception e) {
                System.err.println("Thread Interrupted : Tray Icon");
            }
        }
    }


    /**
     * Moves the splash progress forward while Constants.NMS_INITIALIZED is false, then shows the
     * final steps and hides the splash. Progress starts at 20 and rises by 5 every 2 s up to 80.
     * The message changes at 45 (web server), 55 (authentication), 65 (reporting) and 80 (server).
     */
    public static class SplashUpdationThread extends Thread {

        public void run() {
            try {
                // Trace: 20, 25, 30, 35, 40, 45; the message changes once progress reaches 45,
                // after the increment and before the next display.
                int progress = 20;
                String message = "Initializing Database ...";
                while (!(Constants.NMS_INITIALIZED)) {
                    setSplashInfo(message, progress);
                    Thread.currentThread().sleep(2000);
                    // Capped at 80, so a long initialisation keeps showing 80 until the flag is
                    // set.
                    if (progress < 80) {
                        progress = progress + 5;
                    }
                    if ((progress > 40) && (progress < 50)) {
                        message = "Initializing Web Server ..";
                    }
                    if ((progress > 50) && (progress < 60)) {
                        message = "Initializing Authentication Manager ..";
                    }
                    if ((progress > 60) && (progress < 70)) {
                        message = "Initializing Reporting Engine";
                    }
                    if ((progress > 70) && (progress < 70)) {
                        message = "Initializing Alerting System ..";
                    }
                    if ((progress > 75)) {
                        message = "Initializing Server ..";
                    }
                }
                // After initialisation it shows 90, 96 and then 100, with short sleeps in between,
                // before the splash is hidden.
                progress = 90;
                setSplashInfo("Initializing Server........", progress);
                Thread.currentThread().sleep(500);
                progress = 96;
                setSplashInfo("Initializing Server........", progress);
                Thread.currentThread().sleep(500);
                setSplashInfo("Server Ready for Monitoring ..", 100);
                Thread.currentThread().sleep(1000);
            } catch (Exception e) {
            	System.out.println("Non-Critical Error occured in showing the splash screen. Ignoring and continuing..");
            } finally {
                // Hides and clears the shared splash whatever happened above, so later
                // setSplashInfo calls do nothing.
                splash.setVisible(false);
                splash = null;
            }
        }
    }

    /**
     * The logo path uses a Windows separator, matching the Windows-only splash.
     */
    private static void initSplash() {
        splash = new SplashScreen(new JFrame(), "images\\" + OEMUtil.getOEMString("am.about.logo"), false);
        splash.setVisible(true);
        splash.showString("Initializing ...");
        splash.showProgress(0);
    }

     /**
      * Can be called before initSplash or after the splash thread has ended; it does nothing while
      * splash is null.
      */
     private static void setSplashInfo(String msg, int status) {
        if (splash != null) {
            splash.showString(msg);
            splash.showProgress(status);
        }
    }

    /**
     * Only ever sets the flag to true; "false" or a missing property leaves it unchanged.
     */
    private static boolean checkIfService() {
        String service = System.getProperty("am.server.service");
        if ("true".equals(service)) {
            isService = true;
        }
        return isService;
    }

    /**
     * The local splash variable shadows the static field and holds only the property value.
     */
    private static void checkIfSplashRequired() {
        String splash = System.getProperty("am.server.splash");
        if (("false".equals(splash))  || PluginUtil.isPlugin()) {
            showSplash = false;
        }
    }

    /**
     * Registers a managed server with its admin server during the first start. It applies any
     * proxy from install.txt, checks that the admin URL answers as a valid instance, sends
     * Register_Me_MAS, and maps error codes to console messages. On success it stores the returned
     * resource-id range and fetches licences. Any server type other than managed returns true
     * without doing anything. A false result makes main stop startup.
     */
    private static boolean checkIfDistribution(Properties installTxtProp) {
        String serverType = installTxtProp.getProperty("ServerType");
        System.out.println("Checking if distributed setup - ServerType : " + serverType);
        if (serverType != null) {
            System.out.println("Server Type for distribution " + serverType);
            // Only a managed server needs the admin server, so every other type returns true
            // below.
            if (serverType.equals(EnterpriseUtil.MANAGED_SERVER)) {
                try {
                    String proxyUserName = null;
                    String proxyPassword = null;
                    // With a proxy host set, the proxy port must parse as an int; a bad value
                    // throws into the outer catch, which returns false.
                    if (installTxtProp.getProperty("ProxyServerHost") != null) {
                        String proxyServerHost = installTxtProp.getProperty("ProxyServerHost");
                        String proxyServerPort = installTxtProp.getProperty("ProxyServerPort");
                        int proxyPort = Integer.parseInt(proxyServerPort);
                        String user = null;
                        if (installTxtProp.getProperty("ProxyUserName") != null) {
                            proxyUserName = installTxtProp.getProperty("ProxyUserName");
                            System.setProperty("proxyServerUserName", proxyUserName);
                        }
                        if (installTxtProp.getProperty("ProxyPassword") != null) {
                            proxyPassword = installTxtProp.getProperty("ProxyPassword");
                            System.setProperty("ProxyServerPassword", proxyPassword);
                        }
                        System.out.println("proxyServerHost ---> " + proxyServerHost + "   proxyServerPort " + proxyPort + "  proxyUserName--> " + proxyUserName);
                        HTTPConnection.setProxyServer(proxyServerHost, proxyPort);
                        HTTPConnection.dontProxyFor("192.168.0.0/255.255.0.0");
                        String nmshome = System.getProperty("webnms.rootdir");
                        File proxyprop = new File(nmshome + File.separator + "conf" + File.separator + "AM_InsertQueries.conf");
                        if (proxyprop != null) {
                            BufferedReader envreader = new BufferedReader(new FileReader(proxyprop));
                            StringBuffer buffer = new StringBuffer();
                            String line = null;
                            while ((line = envreader.readLine()) != null) {
                                // An identical earlier insert line is dropped, so running this
                                // again does not duplicate the proxy row in AM_InsertQueries.conf.
                                if (line.indexOf("insert into AM_ProxyServerConfig (AMUSERNAME,PROXYUSERNAME,PROXYPASSWORD,PROXYHOST,PROXYPORT,PROTOCOL) values('" + user + "','" + proxyUserName + "',encode('" + proxyPassword + "','" + Constants.ENCODEKEY + "'),'" + proxyServerHost + "','" + proxyServerPort + "','HTTP'") != -1) {
                                    continue;
                                }
                                buffer.append(line + "\n");
                            }
                            // The new insert line is appended at the end of the file, with a
                            // trailing newline.
                            buffer.append("insert into AM_ProxyServerConfig (AMUSERNAME,PROXYUSERNAME,PROXYPASSWORD,PROXYHOST,PROXYPORT,PROTOCOL) values('" + user + "','" + proxyUserName + "',encode('" + proxyPassword + "','" + Constants.ENCODEKEY + "'),'" + proxyServerHost + "','" + proxyServerPort + "','HTTP') \n");

                            byte[] b = buffer.toString().getBytes();
                            FileOutputStream fos = new FileOutputStream(proxyprop);
                            fos.write(b);
                            envreader.close();
                            fos.close();
                        }
                    }

                    long time = System.currentTimeMillis();
                    // Admin host and port come from install.txt; the port must parse as an int for
                    // the Communication below.
                    String adminHost = installTxtProp.getProperty("AdminServerHost");
                    String adminPort = installTxtProp.getProperty("AdminServerPort");
                    
                    try {
                        SSLUtil.loadSSLUtil();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    String serverNotStartingMessage = null;
                    String serverNotStartingMessageCheck = null;

                    // The admin server counts as valid only when the page contains the "~#sb#~"
                    // marker. If it is missing, console output is restored and false is returned.
                    // A connection failure is only logged, and registration is still attempted.
                    String urlStr2 = "https://" + adminHost + ":" + adminPort + "/jsp/ManagedServers.jsp";
                    try {
                        CookieModule.setCookiePolicyHandler(new AMStartupCookiePolicyHandler());
                        URL url2 = new URL(urlStr2);
                        HTTPConnection con2 = new HTTPConnection(url2);
                        HTTPResponse rsp = con2.Get(url2.getFile(), "");
                        String responseAsString = rsp.getText();
                        // Marker missing: the response is shown on the console, and startup stops
                        // through main's early return.
                        if (responseAsString.indexOf("~#sb#~") == -1) {
                            String errorMessage = new StringBuilder().append("The server running is not a valid Applications Manager instance. Kindly verify. URL : ").append(urlStr2).append(". Response received : ").append(responseAsString).toString();
                            System.setOut(StartUtil.CONSOLE);
                            System.out.println(new StringBuilder().append(errorMessage).toString());
                            return false;
                        }
   			} catch (Exception e) {
   			    StartUtil.printStr(new StringBuilder().append("StartServer : checkIfDistribution - Unable to connect to ").append(urlStr2).append(". Error Message : ").append(e.getMessage()).toString());
   			    e.printStackTrace();
   			}
   			System.out.println("[NAT-CONFIG] StartServer : NAT ADDRESS "+natAddress);
                    if(natAddress!=null && !natAddress.equals("")){
                        System.out.println("[NAT-CONFIG] Setting NAT ADDRESS as host name to access from Central Server . NAT Address is :"+natAddress);
                        host = natAddress;
                    }
                    // The registration carries this server's host, which is the NAT address when
                    // one is given, and the install-time web port.
                    Communication comm = new Communication("Register_Me_MAS", time, adminHost, Integer.parseInt(adminPort), "TOAAM");

                    Map qryStr = comm.getQueryString();
                    qryStr.put("host", host);
                    qryStr.put("port", installTxtProp.getProperty("WebServerPort"));
                    
                    File aboutpropsFile = null; //No I18N
                    FileInputStream fis = null; 
                    Properties p = new Properties();
                    try { 
                    	// Unlike main's SSL-port update, a missing About.properties here ends
                    	// registration with false, because the build number is required.
                    	aboutpropsFile = new File(".." + File.separator + "conf" + File.separator + "About.properties"); //No I18N
                    	fis = new FileInputStream(aboutpropsFile);
						p.load(fis);
						qryStr.put("bn", p.getProperty("product.build.number"));
						
						if("true".equalsIgnoreCase(System.getProperty("isConsole"))){
							qryStr.put("sslport", AMAutomaticPortChanger.getsslport());
							qryStr.put("Edition", installTxtProp.getProperty("Edition"));
						}
						

					} catch (Exception e) {
						e.printStackTrace();
						StartUtil.printStr(" aboutpropsFile is " + aboutpropsFile);
						StartUtil.printStr("Error in reading EnglishToNative.properties for getting product build number");
                        // The finally block still closes the stream before false is returned.
                        return false;
					} finally{
                        try{
                            if(fis!=null){
                                fis.close();
                            }
                        }catch(Exception e){
                        }
                    }
                    
                    try {
                        // The response map is read right after sendRequest; an "errorcode" key
                        // means the admin server refused the registration.
                        HClient.sendRequest(comm);
                        System.out.println("Main " + comm.getResponseMap());
                        Map returned = comm.getResponseMap();
                        // Code mapping: 2004 standalone server, 2005 managed server, 2007
                        // incompatible build, 2012 incompatible edition, 1100 already registered;
                        // any other code is reported by number. For example "2007" prints the
                        // incompatible-build message and returns false.
                        if(returned.get("errorcode") != null){
                            int errorCode = Integer.parseInt(returned.get("errorcode")+"");
                            String errorMessage = "";
                            if(errorCode == 2004){
                                errorMessage = "This seems to be StandAlone server. Please provide correct Admin Server details.";
                            }else if(errorCode == 2005){
                                errorMessage = "This seems to be Managed server. Please provide correct Admin Server details.";
                            }else if(errorCode == 2007){
                                errorMessage = "Incompatible build version";
                            }else if(errorCode == 2012){
                                errorMessage = "Incompatible Edition type";
                            }else if(errorCode == 1100){
                                errorMessage = "Already Managed Server registered with Admin server";
                            }else{
                                errorMessage = "Unidentifiable error. Error code : "+ errorCode;
                            }
                            System.setOut(StartUtil.CONSOLE);
                            System.out.println(errorMessage);
                            return false;
                        }
                        // The granted range is published as the globalRange system property and
                        // stored back into install.txt's properties. main writes it to
                        // am.server.startresidrange, because this call runs before the
                        // AMServer.properties rewrite.
                        String globalRange = (String) comm.getResponseMap().get("range");
                        String admindbtype = (String) comm.getResponseMap().get("admindbtype");
                        if (admindbtype != null) {
                            System.setProperty("admin.dbserver.type", admindbtype);
                        }
                        System.setProperty("globalRange", globalRange);
                        // Saving into installTxtProp is how the range reaches main's rewrite loop.
                        installTxtProp.setProperty("am.server.startresidrange", globalRange);
                        
                        // In plugin mode a bundled licence XML is applied with the first user it
                        // lists, and deleted once validation succeeds.
                        if (PluginUtil.isPlugin()) {
                            try {
                                String pluginLicFilePath = System.getProperty("user.dir")+File.separator+"classes" + File.separator + "ApmPlugin_AdventNetLicense.xml";
                                File pluginLicFile = new File(pluginLicFilePath);
                                if(pluginLicFile.exists()){
                                    AMLog.debug("StartServer: Applying Plugin License..");
                                    CMDClass cmd = new CMDClass();
                                    Vector users = cmd.getUserList(pluginLicFilePath);
                                    if (users == null || users.size() == 0) {
                                        AMLog.debug("StartServer: Users is null or Users size is 0");
                                    } else {
                                        String user = (String) users.elementAt(0);
                                        AMLog.debug("StartServer: Registering license using user:" + user);
                                        String workingdir = new File(".").getCanonicalPath();
                                        String homedir = new File(workingdir).getCanonicalPath();
                                        Validation valid = Validation.getInstance();
                                        // Validation and the licence copy use the canonical
                                        // working directory as the home directory.
                                        boolean success = valid.doValidation(homedir, user, "./classes/ApmPlugin_AdventNetLicense.xml", false, false);
                                        if (success) {
                                            valid.copyLicenseFile(homedir, "./classes/ApmPlugin_AdventNetLicense.xml");
                                            (FreeEditionDetails.getFreeEditionDetails()).update();
                                            if (pluginLicFile.exists()) {
                                                pluginLicFile.delete();
                                            }
                                            AMLog.debug("StartServer: Successfully registered License using file ApmPlugin_AdventNetLicense.xml");
                                        } else {
                                            AMLog.debug("StartServer: Failed to register License using file ApmPlugin_AdventNetLicense.xml");
                                        }
                                    }
                                }
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                        }

                        //Get Configuration from admin server.
                        EnterpriseUtil.upgradeLicenseFromAdminServer(adminHost, adminPort, p.getProperty("product.build.number"));
                        // Licence upgrade and the master licence are fetched from the admin server
                        // using the build number read from About.properties.
                        EnterpriseUtil.getMasterLicenseFromAdminServer(adminHost, adminPort);
                    }catch (ConnectException ce) {
                        // Each network failure type sets its own message; the check below turns
                        // any message into a false return.
                        serverNotStartingMessage = "Connection refused as Admin Server is Not Running. Hence aborting of starting server.";
                        serverNotStartingMessageCheck = "Check whether admin server https://"+adminHost+":"+adminPort+"is running, or Admin ssl port given may " +
                        		"be wrong";
                        ce.printStackTrace();
                    }catch (NoRouteToHostException ne) {
                        serverNotStartingMessage = "Host can not be Reached because of an intervening firewall, or if an intermediate router is down. Hence aborting" +
                        		" of starting server.";
                        serverNotStartingMessageCheck = "Check whether admin server https://"+adminHost+":"+adminPort+"is reachable";
                        ne.printStackTrace();
                    }catch (UnknownHostException ue) {
                        serverNotStartingMessage = "Invalid Host Name. Hence aborting of starting server.";
                        serverNotStartingMessageCheck = "Check whether Admin Host  "+adminHost+" is correct";
                        ue.printStackTrace();
                    }catch (Exception e) {
                        serverNotStartingMessage = "Check whether build number of the Admin server and the Managed server is compatible. And also check the " +
                        		"Proxy server settings, if proxy setting is given in the install shield.";
                        serverNotStartingMessageCheck = "Check the details given in the install.txt file";
                        e.printStackTrace();
                    }
                    // Messages go to the log first, and then to the console after System.out has
                    // been restored.
                    if (serverNotStartingMessageCheck!=null){
                        System.out.println("ENTERPRISE : "+serverNotStartingMessage);
                        System.out.println(serverNotStartingMessageCheck);
                        System.setOut(StartUtil.CONSOLE);
                        System.out.println(serverNotStartingMessage);
                        System.out.println(serverNotStartingMessageCheck);
                        return false;
                    }                    
                } catch (Exception e) {
                    System.out.println("Fatal Error starting the Managed Server."+e.getMessage());
                    e.printStackTrace();
                    System.setOut(StartUtil.CONSOLE);
                    System.out.println("Fatal Error starting the Managed Server."+e.getMessage());
                    return false;
                }
                // Reached only after successful registration; these flags mark the server as
                // registered and the admin server as reachable.
                EnterpriseUtil.setMASRegisteredStatus(true);
                EnterpriseUtil.setAdminServerStatus(true);
            }
        }

        return true;
    }

    /**
     * Replaces every non-overlapping occurrence of find, scanning left to right. For example,
     * "A\B" with find "\" and replace "\\" gives "A\\B". find must not be empty: indexOf("") is
     * always 0 and the remaining string never shrinks.
     */
    public static String findAndReplaceAll(String str, String find, String replace) {
        StringBuffer des = new StringBuffer("");
        // The replacement is appended to the output and never scanned again, so a replacement
        // containing find does not loop.
        while (str.indexOf(find) != -1) {
            des.append(str.substring(0, str.indexOf(find)));
            des.append(replace);
            str = str.substring(str.indexOf(find) + find.length());
        }
        des.append(str);
        return des.toString();
    }

    /**
     * The following method is introduced to update the encodekey
     */
    private static boolean updateEncodeKey(HashMap sqldetails) {
        // Loads the DBPOLL values into Constants and then closes the connection, which is why main
        // calls it last. A row that is missing, or cannot be decrypted, gives null for its
        // constant.
        boolean toreturn = false;
        Connection con = null;
        con = (Connection) sqldetails.get("connection");

        try {
            // RESOURCES is decrypted with the fixed literal that generateKey used; its value then
            // serves as the key for FILE, FILEIV, REPORTS, AGENTREPORT and SYNC.
            Constants.ENCODEKEY = getValueForReport("tuc334#$", "RESOURCES", con);
            // These must come after ENCODEKEY is set, because they are decrypted with it.
            Constants.setFileKey(getValueForReport(Constants.ENCODEKEY,"FILE",con));
            Constants.setFileIV(getValueForReport(Constants.ENCODEKEY, "FILEIV", con));
            System.setProperty("am.encodekey", Constants.ENCODEKEY);
            Constants.EXTPRODENCODEKEY = getValueForReport("tuc334#$", "RESOURCES", con);
            Constants.RY = getValueForReport(Constants.ENCODEKEY, "REPORTS", con);
            Constants.RPWD = getValueForReport(Constants.ENCODEKEY, "AGENTREPORT", con);
            // The admin pair is optional: AGENTREPORTADMIN is read only when RESOURCESADMIN
            // decrypted to a non-null value.
            Constants.encodeKEYADMIN = getValueForReport("tuc334#$", "RESOURCESADMIN", con);
            if(Constants.encodeKEYADMIN != null){
                Constants.rpwdADMIN = getValueForReport(Constants.encodeKEYADMIN, "AGENTREPORTADMIN", con);
            }
            Constants.setSyncKey(getValueForReport(Constants.ENCODEKEY, "SYNC", con));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Closing here ends the shared connection that main's sequence passed through each
            // step.
            con.close();
        } catch (Exception e) {
        }
        return toreturn;

    }

    /**
     * Reads one DBPOLL row by KEYSTRING (key2), AES-decrypts VALUESTRING in SQL with key1, then
     * reverses AMEncryption in Java. This undoes the two layers applied in generateKey. It returns
     * null when no row matches, when a statement cannot be created, or when any step throws.
     */
    public static String getValueForReport(String key1, String key2, Connection con) {

        String val = null;
        Statement stmt = null;
        ResultSet rs = null;

        try {
            try {
                stmt = con.createStatement();
            } catch (Exception e) {
                System.out.println("Server Starting : Error while creating a statement for MySQL server");
                e.printStackTrace();
                try {
                    stmt.close();
                } catch (Exception ex) {
                    stmt = null;
                }
                return null;
            }
            try {
                // Both key values are quoted into the SQL text, so a key containing a single quote
                // breaks the query and gives null.
                rs = stmt.executeQuery("select "+DBQueryUtil.AES_DECRYPT("VALUESTRING", "'"+key1+"'")+" as VALUE from DBPOLL WHERE KEYSTRING='" + key2+"'");
                if (rs.next()) {
                    val = rs.getString("VALUE");
                    val = AMEncryption.decrypt(val);
                }
                rs.close();
                stmt.close();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        } catch (Exception e) {
        }
        return val;
    }

    public static HashMap getConnection() {

        Connection con = null;
        Driver d = null;
        String mysqlurl = "jdbc:mysql://localhost:13326/AMDB";
        String mysqlusername = "root";
        String mysqlpassword = "appmanager";
        String hostcanonicalname = null;
        String hostname = null;
        String hostip = null;
        DBParamsParser dbpp = new DBParamsParser();
        try {
            hostcanonicalname = InetAddress.getLocalHost().getCanonicalHostName();
            hostname = InetAddress.getLocalHost().getHostName();
            hostip = InetAddress.getLocalHost().getHostAddress();
            // If reading the parameters fails, the built-in defaults and the parser's initial
            // state are used.
            String databaseparamasconf = System.getProperty("user.dir")+File.separator + "conf" + File.separator + "database_params.conf";
            dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
            mysqlurl = dbpp.getURL();
            mysqlusername = dbpp.getUserName();
            mysqlpassword = dbpp.getPassword();
            if (mysqlusername == null) {
                mysqlusername = "";
            }
            if (mysqlpassword == null) {
                mysqlpassword = "";
            }
        } catch (Exception e) {
            System.out.println("Server Starting : Error while getting the details from databaseparamasconf.conf");
            e.printStackTrace();
        }
        try {
            // The driver class comes from database_params.conf; if it cannot be loaded, the method
            // returns null before any attempt is made.
            d = (Driver) Class.forName(dbpp.getDriverName()).newInstance();
        } catch (Exception e) {
            System.out.println("Server Starting : MySql Driver is not present.");
            e.printStackTrace();
            return null;
        }
        Properties p1 = new Properties();
        p1.put("user", mysqlusername);
        p1.put("password", mysqlpassword);
        boolean initial_connection_fail = false;
        try {
            // up to 10 attempts, 6 seconds apart
            int num_of_retries = 10;
            // Every pass ends in success or the break, so the outer loop runs at most once; the
            // inner loop gives about 60 s (10 × 6 s).
            while (con == null) {
                for (int i = 0; i < num_of_retries; i++) {
                    try {
                        System.out.println("Server Starting : waiting to get db connection ");
                        Thread.sleep(6000);
                        con = d.connect(mysqlurl, p1);
                        if (con != null) {
                            initial_connection_fail = false;
                            System.out.println("Server Starting : got db connection ");
                            break;
                        }
                    } catch (Exception ex) {
                        initial_connection_fail = true;
                        System.out.println("Server Starting : exception while getting db connection " + ex);
                    }
                }
                if (con == null) {
                    System.out.println("Server Starting : db connection is null even after 1 min interval so exiting here : " + con);
                    // db connection is still null so exit
                    break;
                }
            }
        } catch (Exception e) {
            initial_connection_fail = true;
            System.out.println("Server Starting : Error while connecting to MySQL server using the url: " + mysqlurl + " and user name : " + mysqlusername);
            e.printStackTrace();
        }
        // try once more with 127.0.0.1 if the initial connect attempts failed
        if (initial_connection_fail) {
            // The fallback runs only when the final attempt threw. If every attempt simply
            // returned null, no fallback is tried and null is returned.
            System.out.println("Server Starting : Trying to connect using 127.0.0.1 instead of localhost");
            try {
                // The host is replaced in the parser and the URL rebuilt from it, so only the host
                // part changes.
                dbpp.setHostName("127.0.0.1");
                mysqlurl = dbpp.getURL();
                con = d.connect(mysqlurl, p1);
                try {
                    File paramFile = new File(System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "database_params.conf");
                    BufferedReader paramreader = new BufferedReader(new FileReader(paramFile));
                    String line2 = null;
                    StringBuffer buffer2 = new StringBuffer();
                    while ((line2 = paramreader.readLine()) != null) {
                        // Only the first "localhost" on each MySQL URL line is replaced, and the
                        // file is rewritten whole.
                        if (line2.indexOf("jdbc:mysql://") != -1) {
                            line2 = line2.replaceFirst("localhost", "127.0.0.1");
                        }
                        buffer2.append(line2 + "\n");
                    }
                    byte[] b2 = buffer2.toString().getBytes();
                    FileOutputStream fos2 = new FileOutputStream(paramFile);
                    fos2.write(b2);
                    paramreader.close();
                    fos2.close();
                    System.out.println("Hostname in the database_params.conf file updated to 127.0.0.1");
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            } catch (Exception ex) {
                System.out.println("Server Starting : Error while connecting to MySQL server using the url: " + mysqlurl + " and user name : " + mysqlusername);
                ex.printStackTrace();
                try {
                    con.close();
                } catch (Exception e) {
                    con = null;
                }
                return null;
            }
        }
        if (con == null) {
            return null;
        }
        // Callers read the "connection" key. This map has no "mysqlurl" key, so code that reads it
        // gets null.
        HashMap toreturn = new HashMap();
        toreturn.put("connection", con);
        toreturn.put("urlstring", mysqlurl);
        toreturn.put("mysqlusername", mysqlusername);
        toreturn.put("mysqlpassword", mysqlpassword);
        toreturn.put("hostcanonicalname", hostcanonicalname);
        toreturn.put("hostname", hostname);
        toreturn.put("hostip", hostip);
        return toreturn;
    }

    /**
     * Same as the two-argument form without any admin host grants.
     */
    public static void insertPassword(HashMap sqldetails){
        insertPassword(sqldetails,null);
    }

    /**
     * For MySQL, makes sure the configured user has mysql.user rows, and grants, for this host's
     * canonical name, host name and IP, and for the admin host's three forms when given. Only
     * missing host and user pairs are inserted; distinct forms that are equal are written once;
     * privileges are flushed if anything was added. On the query failure paths the shared
     * connection is closed, so the later calls in main's sequence cannot use it.
     */
    public static void insertPassword(HashMap sqldetails,String adminHostToInsert) {
        Statement stmt = null;
        ResultSet rs = null;
        Connection con = null;
        con = (Connection) sqldetails.get("connection");
        String mysqlurl = (String) sqldetails.get("mysqlurl");
        String mysqlusername = (String) sqldetails.get("mysqlusername");
        String mysqlpassword = (String) sqldetails.get("mysqlpassword");
        String hostcanonicalname = (String) sqldetails.get("hostcanonicalname");
        String hostname = (String) sqldetails.get("hostname");
        String hostip = (String) sqldetails.get("hostip");
        boolean insertintodb_hostcanonicalname = false, insertintodb_hostname = false, insertintodb_hostip = false;
        String adminHostNameToInsert = null,adminHostIpToInsert=null,adminHostCanonicalHostNameToInsert=null;
        boolean insertintodb_adminhostcanonicalname = false, insertintodb_adminhostname = false, insertintodb_adminhostip = false;
        // The admin host is resolved to its name, IP and canonical name; if resolution fails these
        // stay null.
        if(adminHostToInsert!=null){
            try{
                String tempAdminHostNameToInsert = adminHostToInsert;
                InetAddress address = InetAddress.getByName(tempAdminHostNameToInsert);  
                adminHostNameToInsert = address.getHostName(); 
                adminHostIpToInsert = address.getHostAddress(); 
                adminHostCanonicalHostNameToInsert = address.getCanonicalHostName();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        try {
            try {
                stmt = con.createStatement();
            } catch (Exception e) {
                System.out.println("Server Starting : Error while creating a statement for MySQL server using the url: " + mysqlurl + " and user name : " + mysqlusername);
                e.printStackTrace();
                try {
                    stmt.close();
                } catch (Exception ex) {
                    stmt = null;
                }
                return;
            }
            try {
                // Every pair starts as "insert" and is cleared when a row already matches both
                // Host and User; an empty table leaves all pairs marked.
                rs = stmt.executeQuery("select * from mysql.user");
                if (rs.next()) {
                    insertintodb_hostcanonicalname = true;
                    insertintodb_hostname = true;
                    insertintodb_hostip = true;
                    if(adminHostToInsert!=null){
                        insertintodb_adminhostcanonicalname = true;
                        insertintodb_adminhostname = true;
                        insertintodb_adminhostip = true;
                    }
                    // Example: a row with Host equal to the local host name and User equal to the
                    // configured user clears only the host-name insert.
                    do {
                        if (rs.getString("Host").equals(hostcanonicalname) && rs.getString("User").equals(mysqlusername)) {
                            insertintodb_hostcanonicalname = false;
                        }
                        if (rs.getString("Host").equals(hostname) && rs.getString("User").equals(mysqlusername)) {
                            insertintodb_hostname = false;
                        }
                        if (rs.getString("Host").equals(hostip) && rs.getString("User").equals(mysqlusername)) {
                            insertintodb_hostip = false;
                        }
                        if(adminHostToInsert!=null){
                            if (rs.getString("Host").equals(adminHostCanonicalHostNameToInsert) && rs.getString("User").equals(mysqlusername)) {
                                insertintodb_adminhostcanonicalname = false;
                            }
                            if (rs.getString("Host").equals(adminHostNameToInsert) && rs.getString("User").equals(mysqlusername)) {
                                insertintodb_adminhostname = false;
                            }
                            if (rs.getString("Host").equals(adminHostIpToInsert) && rs.getString("User").equals(mysqlusername)) {
                                insertintodb_adminhostip = false;
                            }
                        }
                    } while (rs.next());
                } else {
                    insertintodb_hostcanonicalname = true;
                    insertintodb_hostname = true;
                    insertintodb_hostip = true;
                    if(adminHostToInsert!=null){
                        insertintodb_adminhostcanonicalname = true;
                        insertintodb_adminhostname = true;
                        insertintodb_adminhostip = true;
                    }
                }
                rs.close();
            } catch (Exception e) {
                System.out.println("Server Starting : Error while getting values from mysql.user in MySQL server while using the url: " + mysqlurl + " and user name : " + mysqlusername);
                e.printStackTrace();
                try {
                    rs.close();
                } catch (Exception ex) {
                    rs = null;
                }
                try {
                    stmt.close();
                } catch (Exception ex) {
                    stmt = null;
                }
                try {
                    con.close();
                } catch (Exception ex) {
                    con = null;
                }
                return;
            }
            try {
                // Equal forms are written once: if the canonical name equals the host name, only
                // the canonical row is inserted.
                if (hostcanonicalname.equals(hostname)) {
                    insertintodb_hostname = false;
                    System.out.println("Server Starting : The Canonical Host Name and Host Name are equal");
                }
                if (hostcanonicalname.equals(hostip)) {
                    insertintodb_hostip = false;
                    System.out.println("Server Starting : The Canonical Host Name and Host Ip are equal");
                }
                if (hostname.equals(hostip)) {
                    insertintodb_hostip = false;
                    System.out.println("Server Starting : The Host Name and Host Ip are equal");
                }
                // Each insert adds the row with PASSWORD() and then grants all privileges; a
                // failure is printed and the next form is still tried.
                if (insertintodb_hostcanonicalname) {
                    try {
                        stmt.execute("INSERT INTO mysql.user (Host,User,Password) VALUES('" + hostcanonicalname + "','" + mysqlusername + "',PASSWORD('" + mysqlpassword + "'))");
                        stmt.execute("GRANT ALL PRIVILEGES ON *.* TO '" + mysqlusername + "'@'" + hostcanonicalname + "'");
                        System.out.println("Server Starting : Privileges for Canonical Host Name " + hostcanonicalname + " inserted into the MySQL DB");
                    } catch (Exception exp) {
                        System.out.println("Server Starting : Error while inserting values from mysql.user in MySQL server while using the url: " + mysqlurl + " and user name : " + mysqlusername + " for the HostName : " + hostcanonicalname);
                        exp.printStackTrace();
                    }
                }
                if (insertintodb_hostname) {
                    try {
                        stmt.execute("INSERT INTO mysql.user (Host,User,Password) VALUES('" + hostname + "','" + mysqlusername + "',PASSWORD('" + mysqlpassword + "'))");
                        stmt.execute("GRANT ALL PRIVILEGES ON *.* TO '" + mysqlusername + "'@'" + hostname + "'");
                        System.out.println("Server Starting : Privileges for Host Name " + hostname + " inserted into the MySQL DB");
                    } catch (Exception exp) {
                        System.out.println("Server Starting : Error while inserting values from mysql.user in MySQL server while using the url: " + mysqlurl + " and user name : " + mysqlusername + " for the HostName : " + hostname);
                        exp.printStackTrace();
                    }
                }
                if (insertintodb_hostip) {
                    try {
                        stmt.execute("INSERT INTO mysql.user (Host,User,Password) VALUES('" + hostip + "','" + mysqlusername + "',PASSWORD('" + mysqlpassword + "'))");
                        stmt.execute("GRANT ALL PRIVILEGES ON *.* TO '" + mysqlusername + "'@'" + hostip + "'");
                        System.out.println("Server Starting : Privileges for Host Ip " + hostip + " inserted into the MySQL DB");
                    } catch (Exception exp) {
                        System.out.println("Server Starting : Error while inserting values from mysql.user in MySQL server while using the url: " + mysqlurl + " and user name : " + mysqlusername + " for the HostName : " + hostip);
                        exp.printStackTrace();
                    }
                }
                if(adminHostToInsert!=null){
                    if (insertintodb_adminhostcanonicalname) {
                        try {
                            stmt.execute("INSERT INTO mysql.user (Host,User,Password) VALUES('" + adminHostCanonicalHostNameToInsert + "','" + mysqlusername + "',PASSWORD('" + mysqlpassword + "'))");
                            stmt.execute("GRANT ALL PRIVILEGES ON *.* TO '" + mysqlusername + "'@'" + adminHostCanonicalHostNameToInsert + "'");
                            System.out.println("Server Starting : Privileges for Admin Canonical Host Name " + adminHostCanonicalHostNameToInsert + " inserted into the MySQL DB");
                        } catch (Exception exp) {
                            System.out.println("Server Starting : Error while inserting values from mysql.user in MySQL server while using the url: " + mysqlurl + " and user name : " + mysqlusername + " for the Admin HostName : " + adminHostCanonicalHostNameToInsert);
                            exp.printStackTrace();
                        }
                    }else{
                        // When the admin canonical row already exists, the grant is applied again
                        // and flushed right away.
                        try{
                            stmt.execute("GRANT ALL PRIVILEGES ON *.* TO '" + mysqlusername + "'@'" + adminHostCanonicalHostNameToInsert + "'");
                            stmt.execute("FLUSH PRIVILEGES");
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    if (insertintodb_adminhostname) {
                        try {
                            stmt.execute("INSERT INTO mysql.user (Host,User,Password) VALUES('" + adminHostNameToInsert + "','" + mysqlusername + "',PASSWORD('" + mysqlpassword + "'))");
                            stmt.execute("GRANT ALL PRIVILEGES ON *.* TO '" + mysqlusername + "'@'"+adminHostNameToInsert+"'");
                            System.out.println("Server Starting : Privileges for Admin Host Name " + adminHostNameToInsert + " inserted into the MySQL DB");
                        } catch (Exception exp) {
                            System.out.println("Server Starting : Error while inserting values from mysql.user in MySQL server while using the url: " + mysqlurl + " and user name : " + mysqlusername + " for the Admin HostName : " + adminHostNameToInsert);
                            exp.printStackTrace();
                        }
                    }
                    if (insertintodb_adminhostip) {
                        try {
                            stmt.execute("INSERT INTO mysql.user (Host,User,Password) VALUES('" + adminHostIpToInsert + "','" + mysqlusername + "',PASSWORD('" + mysqlpassword + "'))");
                            stmt.execute("GRANT ALL PRIVILEGES ON *.* TO '" + mysqlusername + "'@'"+adminHostIpToInsert+"'");
                            System.out.println("Server Starting : Privileges for Admin Host Ip " + adminHostIpToInsert + " inserted into the MySQL DB");
                        } catch (Exception exp) {
                            System.out.println("Server Starting : Error while inserting values from mysql.user in MySQL server while using the url: " + mysqlurl + " and user name : " + mysqlusername + " for the Admin Host Ip : " + adminHostIpToInsert);
                            exp.printStackTrace();
                        }
                    }
                }
                // One flush covers all the inserts above; nothing is flushed when every pair
                // already existed.
                if (insertintodb_hostcanonicalname || insertintodb_hostname || insertintodb_hostip || insertintodb_adminhostcanonicalname || insertintodb_adminhostname || insertintodb_adminhostip) {
                    try {
                        stmt.execute("FLUSH PRIVILEGES");
                    } catch (Exception exp) {
                        System.out.println("Server Starting : Error while executing flush privileges from mysql.user in MySQL server while using the url: " + mysqlurl + " and user name : " + mysqlusername);
                        exp.printStackTrace();
                    }
                }
            } catch (Exception e) {
                System.out.println("Server Starting : Error while getting values from mysql.user in MySQL server while using the url: " + mysqlurl + " and user name : " + mysqlusername);
                e.printStackTrace();
                try {
                    stmt.close();
                } catch (Exception ex) {
                    stmt = null;
                }
                try {
                    con.close();
                } catch (Exception ex) {
                    con = null;
                }
                return;
            }
            try {
                stmt.close();
            } catch (Exception e) {
                stmt = null;
                con = null;
                e.printStackTrace();
            }

        } catch (Exception ex) {
            System.out.println("Server Starting : Error while trying to put entry into mysql");
            ex.printStackTrace();
        }
        System.out.println("Server Starting : Authentication information for MySQL inserted into the DB");
    }

    private static void initSSLFactory() {
        // Create a trust manager that does not validate certificate chains
        final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }

                        @Override
                        public void checkClientTrusted(X509Certificate[] certs, String authType) {
                            return;
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] certs, String authType) {
                            return;
                        }

                    }
                };
      
        
        // Install the all-trusting trust manager for HttpClient SSL
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, new java.security.SecureRandom());
            // HTTPClient
            HTTPConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            // Java
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String urlHostName, SSLSession session) {
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            // Registers CustomSSLProtocolSocketFactory as the "https" handler of the
            // commons-httpclient library on its default port 443.
            Protocol https = new Protocol("https", new CustomSSLProtocolSocketFactory(), 443);
            Protocol.registerProtocol("https", https);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the files in mysql/data/AMDB that MySQLFilter accepts; a missing directory means
     * nothing is done, and delete results are ignored.
     */
    public static void deleteMysqlTables(String working) {
        if (!(new File(working + File.separator + "mysql" + File.separator + "data" + File.separator + "AMDB")).exists()) {
            // do nothing..
        } else {
            // listFiles returns null if the path exists but is not a readable directory, in which
            // case the loop throws.
            File[] f = (new File(working + File.separator + "mysql" + File.separator + "data" + File.separator + "AMDB")).listFiles(new MySQLFilter());
            for (int i = 0; i < f.length; i++) {
                boolean bo = f[i].delete();
            }

        }
    }

    /**
     * Drops the temporary response-time table on a MySQL database, but only on later starts, when
     * installed.lock exists. Any failure, including getConnection returning null, goes to the
     * outer catch, which prints a message and lets startup continue.
     */
    public static void deleteMysqlTempTables() {
	 try{ 
        File NewInstallationCheck = new File("installed.lock");
        // On a first start the method returns without connecting.
        if (NewInstallationCheck.exists()) {
           
            // getConnection can take about a minute of retries before it returns.
            HashMap DBdetails = getConnection();
            Statement stmt = null;
            ResultSet rs = null;
            Connection con = null;
            con = (Connection) DBdetails.get("connection");
            String mysqlurl = (String) DBdetails.get("mysqlurl");
            String mysqlusername = (String) DBdetails.get("mysqlusername");
            System.out.println("mysql_url=" + mysqlurl + " " + "mysql_username=" + mysqlusername);
	    
            try {
                stmt = con.createStatement();
                System.out.println("connection created successfully with AMDB");
            } catch (Exception e) {
                System.out.println("Server Starting : Error while creating a statement for MySQL server using the url: " + mysqlurl + " and user name : " + mysqlusername);
                e.printStackTrace();
                try {
                    stmt.close();
                } catch (Exception ex) {
                    stmt = null;
                }
                try {
                    con.close();
                } catch (Exception ex) {
                    con = null;
                }
                return;
            }
	    ResultSet rst;
            try {
      // The table is dropped only when SHOW TABLES finds a matching name.
      rst = stmt.executeQuery("show tables like '%AM_TEMP_RESPONSETIME_MinMaxAvgData%'");

      if (rst.next())
      {
	      {
        try {
            stmt.executeUpdate("drop table AM_TEMP_RESPONSETIME_MinMaxAvgData");
	    System.out.println("the table AM_TEMP_RESPONSETIME_MinMaxAvgData is deleted successfully");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
      }
      }
    } catch (Exception e) {
        e.printStackTrace();
    }
  finally {
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception ex) {
                con = null;
            }
            try {

                if (stmt != null) {
                    stmt.close();
                }

            } catch (Exception ex) {
                stmt = null;
            }
        }
            return;
	 }
	else{
	      return;
	}
  }
 catch(Exception e){
    // This catch also covers the null map that getConnection returns when no connection could be
    // made.
    System.out.println("The below Exception is harmless....");
    System.out.println("Exception while connecting to remote AMDB for deleting Temporary tables, As AppManager is using Bundled AMDB..");
    }
    }

    /**
     * Extracts the domain and instance options from a jTDS URL line and publishes them as the
     * msdomain and msinstance system properties. The segment runs from the last "/" to the
     * character before "AppModules". Example: ".../amdb;domain=CORP;instance=SQL1 AppModules"
     * gives msdomain "CORP" and msinstance "SQL1".
     */
    public static void parseMSdatabaseType(String line) {
        try {
            // A line without "AppModules", or without "/", makes substring throw; the catch prints
            // it and leaves both properties unset.
            String temp = line.substring(line.lastIndexOf("/"), line.indexOf("AppModules") - 1);
            if (temp.indexOf(";domain=") != -1) {
                // Each value ends at the next ";" or at the end of the segment.
                String msdomain = temp.substring(temp.indexOf(";domain=") + ";domain=".length());
                if (msdomain.indexOf(";") != -1) {
                    msdomain = msdomain.substring(0, msdomain.indexOf(";"));
                }
                System.setProperty("msdomain", msdomain);

            }
            if (temp.indexOf(";instance") != -1) {
                String msinstance = temp.substring(temp.indexOf(";instance=") + ";instance=".length());
                if (msinstance.indexOf(";") != -1) {
                    msinstance = msinstance.substring(0, msinstance.indexOf(";"));
                }
                System.setProperty("msinstance", msinstance);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Exception in parsing the MsSql Database instance type..");
        }
    }
    
    
    
    public static HashMap getPGSQLConnection() {

        Connection con = null;
        Driver d = null;
        String mysqlurl = "jdbc:postgresql://localhost:5432/amdb";
        String mysqlusername = "postgres";
        String mysqlpassword = "appmanager";
        String hostcanonicalname = null;
        String hostname = null;
        String hostip = null;
        DBParamsParser dbpp = new DBParamsParser();
        try {
            hostcanonicalname = InetAddress.getLocalHost().getCanonicalHostName();
            hostname = InetAddress.getLocalHost().getHostName();
            hostip = InetAddress.getLocalHost().getHostAddress();
            String databaseparamasconf = System.getProperty("user.dir")+File.separator + "conf" + File.separator + "database_params.conf";
            dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
            mysqlurl = dbpp.getURL();
            mysqlusername = dbpp.getUserName();
            mysqlpassword = dbpp.getPassword();
            if (mysqlusername == null) {
                mysqlusername = "";
            }
            if (mysqlpassword == null) {
                mysqlpassword = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            d = (Driver) Class.forName(dbpp.getDriverName()).newInstance();
            
            
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Properties p1 = new Properties();
        p1.put("user", mysqlusername);
        p1.put("password", mysqlpassword);
        boolean initial_connection_fail = false;
        try {
            // up to 10 attempts, 6 seconds apart
            int num_of_retries = 10;
            // At most one outer pass: 10 attempts 6 s apart, about 60 s, before the fallback
            // decision.
            while (con == null) {
                for (int i = 0; i < num_of_retries; i++) {
                    try {
                        Thread.sleep(6000);
                        con = d.connect(mysqlurl, p1);
                        if (con != null) {
                            initial_connection_fail = false;
                            break;
                        }
                    } catch (Exception ex) {
                        initial_connection_fail = true;
                    }
                }
                if (con == null) {
                    // db connection is still null so exit
                    break;
                }
            }
        } catch (Exception e) {
            initial_connection_fail = true;
            e.printStackTrace();
        }
        // try once more with 127.0.0.1 if the initial connect attempts failed
        if (initial_connection_fail) {
            try {
                // Same fallback as getConnection; on success the first "localhost" in each
                // PostgreSQL URL line of the file becomes 127.0.0.1.
                dbpp.setHostName("127.0.0.1");
                mysqlurl = dbpp.getURL();
                con = d.connect(mysqlurl, p1);
                try {
                    File paramFile = new File(System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "database_params.conf");
                    BufferedReader paramreader = new BufferedReader(new FileReader(paramFile));
                    String line2 = null;
                    StringBuffer buffer2 = new StringBuffer();
                    while ((line2 = paramreader.readLine()) != null) {
                        // Unlike getConnection, this version closes the reader before opening the
                        // output stream.
                        if (line2.indexOf("jdbc:postgresql://") != -1) {
                            line2 = line2.replaceFirst("localhost", "127.0.0.1");
                        }
                        buffer2.append(line2 + "\n");
                    }
                    byte[] b2 = buffer2.toString().getBytes();
                    paramreader.close();
                    FileOutputStream fos2 = null;
                    try {
                        fos2 = new FileOutputStream(paramFile);
                        fos2.write(b2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fos2 != null) {
                            fos2.close();
                        }
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                try {
                    con.close();
                } catch (Exception e) {
                    con = null;
                }
                return null;
            }
        }
        if (con == null) {
            return null;
        }
        HashMap toreturn = new HashMap();
        toreturn.put("connection", con);
        toreturn.put("urlstring", mysqlurl);
        toreturn.put("mysqlusername", mysqlusername);
        toreturn.put("mysqlpassword", mysqlpassword);
        toreturn.put("hostcanonicalname", hostcanonicalname);
        toreturn.put("hostname", hostname);
        toreturn.put("hostip", hostip);
        return toreturn;
    }
    
    
    
    /**
     * Decides whether the admin server is reachable for single sign-on, and clears the active
     * session table on every start. On a managed server with SSO it probes the admin server. If
     * the probe fails, SSO is turned off by restoring web.xml from backup and deleting the
     * SSO.Enabled row. Other servers with SSO count as connected. Returns the resulting flag,
     * which is also published as the adminConnected system property.
     */
    public static boolean checkAdminServerConnection(){
        Connection con = null;
        Statement stmt = null;
        boolean adminConnected = false;
        // Only a managed server with SSO enabled contacts the admin server; a server with SSO
        // disabled keeps false.
        if(EnterpriseUtil.isManagedServer() && AMAutomaticPortChanger.isSsoEnabled()){
            CookieModule.setCookiePolicyHandler(new AMStartupCookiePolicyHandler());   
            String aamHost =  EnterpriseUtil.getAdminServerHost();
            int aamPort = Integer.parseInt(EnterpriseUtil.getAdminServerPort());
            HTTPConnection conn = null;
            AAMRestRequestHandler requestHandler = new AAMRestRequestHandler(aamHost, aamPort, null);
            try {
                // Any HTTP response counts as connected; the status code is read but not checked.
                String adminUrl ="https://" + aamHost + ":" + aamPort + "/unauthenticatedservlets/com.adventnet.nms.servlets.ConnectionCheckServlet";
                URL urlObject = new URL(adminUrl);
                conn = new HTTPConnection(urlObject);
                HTTPResponse rep = conn.Get(urlObject.getFile(), "", null);
                int code = rep.getStatusCode();
                System.setProperty("adminConnected", "true");
                adminConnected = true;
            } catch (Exception exc) {
                // Probe failure: the admin status is cleared and SSO is disabled for this server
                // until it is configured again.
                EnterpriseUtil.setAdminServerStatus(false);
                System.setProperty("adminConnected", "false");
                adminConnected = false;
                try{
                    // The backup web.xml is copied over the live one, and the SSO.Enabled row is
                    // deleted through a new connection that is closed in the finally block.
                    String backupwebxml=System.getProperty("user.dir")+File.separator+"WEB-INF"+File.separator+"backup"+File.separator+"web.xml";
                    String webxmldest = System.getProperty("user.dir")+File.separator+"WEB-INF"+File.separator+"web.xml";
                    copyFile(backupwebxml,webxmldest);
                    String dbType = System.getProperty("am.dbserver.type");
                    HashMap sqldetails = (dbType.equalsIgnoreCase("pgsql")) ? getPGSQLConnection() :  getConnection();
                    con = (Connection) sqldetails.get("connection");
                    stmt = con.createStatement();
                    stmt.executeUpdate("delete from AM_GLOBALCONFIG where name = 'SSO.Enabled'");
                }catch(Exception fileexc){
                    fileexc.printStackTrace();
                }finally{
                    try{
                        stmt.close();
                        con.close();
                    }catch(Exception e){}
                }
                exc.printStackTrace();
            }
        }else if (AMAutomaticPortChanger.isSsoEnabled()){
            System.setProperty("adminConnected", "true");
            adminConnected = true;
        }
        // Sessions recorded in AM_ACTIVE_SESSION_USERS by earlier runs are cleared on every start,
        // using a new connection that is closed afterwards.
        try{
            String dbType = System.getProperty("am.dbserver.type");
            HashMap sqldetails = (dbType.equalsIgnoreCase("pgsql")) ? getPGSQLConnection() :  getConnection();
            con = (Connection) sqldetails.get("connection");
            stmt = con.createStatement();
            stmt.executeUpdate("delete from AM_ACTIVE_SESSION_USERS");
        }catch(Exception exc ){
            exc.printStackTrace();
        }finally{
        	try{
                stmt.close();
                con.close();
            }catch(Exception e){}
        }
        return adminConnected;
    }

    /**
     * Deletes the session file that Tomcat saved for the root context, so sessions from the
     * previous run are not restored.
     */
    private static void cleanupStaleEntries(){
        try{
            String apmwebclient= System.getProperty("webserver.rootdir");
            // The path is built under the webserver.rootdir property set at the start of main.
            File oldSession = new File(apmwebclient+File.separator+"work"+File.separator+"Catalina"+File.separator+"localhost"+File.separator+"_"+File.separator+"SESSIONS.ser");
            if(oldSession.exists()){
                oldSession.delete();
            }
        }catch(Exception exc){
            exc.printStackTrace();
        }
    }

    /**
     * Reads one AM_GLOBALCONFIG value through the caller's statement, which it does not close.
     * Only "true", in any case, gives true; a missing row, any other value or a query error gives
     * false. The key is placed into the SQL text as is.
     */
    public static boolean getGlobalConfigValueasBoolean(String key,Statement stmt){
        boolean value = false;
        String retVal = "";
        String query = "select VALUE from AM_GLOBALCONFIG where NAME='"+key+"'";
        ResultSet rs = null;
        try{
            rs = stmt.executeQuery(query);
            if(rs.next()){
                retVal = rs.getString("VALUE");
            }
        }catch(Exception e){
            StartUtil.printStr("StartServer : getGlobalConfigValueasBoolean - Error while executing the select query "+ query +". Error Message: "+ e.getMessage());
            e.printStackTrace();
        }finally{
        	try{
        		rs.close();
        	}catch(SQLException e){
        		e.printStackTrace();
        	}
        }
        // retVal starts empty, so a missing row compares as "" and gives false.
        if(("true").equalsIgnoreCase(retVal)){
            value = true;
        }
        return value;
    }
    
      
    /**
     * Runs once, guarded by am.aws.appmanager.IsPasswordChanged. It asks the cloud instance
     * metadata service for a host name; if the name contains ".amazonaws." or ".ec2.", it sets the
     * admin password to the MD5 of the instance id. It records the result as isEC2 true or false,
     * then sets the guard even when the lookups failed, so it never runs again.
     */
    public static void updatePassforAWS(HashMap sqldetails){
        Statement stmt = null;
        String query = null;
        try {
            stmt = ((Connection) sqldetails.get("connection")).createStatement();
            // The guard is read through the same statement used for the updates below.
            boolean isPassChanged = getGlobalConfigValueasBoolean("am.aws.appmanager.IsPasswordChanged",stmt);
            if (!isPassChanged) {
                URI uri = null;
                HTTPResponse rsp = null;
                String hostName = null;
                try {
                    // Each metadata request has a 15 s timeout, so a host without the service
                    // waits up to 15 s before the catch.
                    uri = new URI("http://169.254.169.254/latest/meta-data/local-hostname");
                    HTTPConnection conn = new HTTPConnection(uri);
                    conn.setTimeout(15000);
                    rsp = conn.Get(uri.getPathAndQuery());
                    // An empty answer, detected by "Content-Length: 0" in the response text, moves
                    // on to the next host-name endpoint: local host name first, then host name,
                    // then public host name.
                    if (rsp.toString().contains("Content-Length: 0")) {
                        uri = new URI("http://169.254.169.254/latest/meta-data/hostname");
                        conn = new HTTPConnection(uri);
                        conn.setTimeout(15000);
                        rsp = conn.Get(uri.getPathAndQuery());
                        if(rsp.toString().contains("Content-Length: 0")){
                            uri = new URI("http://169.254.169.254/latest/meta-data/public-hostname");
                            conn = new HTTPConnection(uri);
                            conn.setTimeout(15000);
                            rsp = conn.Get(uri.getPathAndQuery());
                        }
                    }
                    hostName = rsp.getText().toString();
                    StartUtil.printStr("Accessed : "+ uri.toString()+"\nHostName : "+hostName);
                }catch(Exception e){
                    StartUtil.printStr("StartServer : updatePassforAWS - Unable to connect to "+ uri.toString()+"\nMessage: "+ e.getMessage());
                    e.printStackTrace();
                }
                // Only host names containing these markers count as cloud instances; a null name,
                // after a failed lookup, takes the "false" branch.
                if(hostName!=null && (hostName.toLowerCase().contains(".amazonaws.") || hostName.toLowerCase().contains(".ec2."))){
                    URI uriforID = null;
                    HTTPResponse rspforID = null;
                    String instanceID = null;
                    try {
                        uriforID = new URI("http://169.254.169.254/latest/meta-data/instance-id");
                        HTTPConnection connforID = new HTTPConnection(uriforID);
                        connforID.setTimeout(15000);
                        rspforID = connforID.Get(uriforID.getPathAndQuery());
                        instanceID = rspforID.getText().toString();
                    }catch(Exception e){
                        StartUtil.printStr("StartServer : updatePassforAWS - Error while connecting to http://169.254.169.254/latest/meta-data/instance-id. Error Message: "+ e.getMessage());
                        e.printStackTrace();
                    }
                    if (instanceID!=null && instanceID.length()>0){
                        try{
                            // The password is changed only when a non-empty instance id was
                            // returned; the MD5 is computed by the database through DBQueryUtil.
                            query = "UPDATE AM_UserPasswordTable SET PASSWORD = " + DBQueryUtil.MD5("'" + instanceID + "'") + " WHERE USERNAME='admin'";
                            stmt.executeUpdate(query);
                        }catch(SQLException e){
                            StartUtil.printStr("StartServer : updatePassforAWS - Error while executing the update query "+query+". Error Message: "+ e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    try{
                        // The isEC2 flag is recorded even when the password update failed.
                        query = "insert into AM_GLOBALCONFIG values ('am.aws.appmanager.isEC2','true')";
                        stmt.executeUpdate(query);
                    }catch(Exception e){
                        StartUtil.printStr("StartServer : updatePassforAWS - Error while executing the insert query -> insert into AM_GLOBALCONFIG values ('am.aws.appmanager.isEC2','true') Error Message: "+ e.getMessage());
                        e.printStackTrace();
                    }
                }else{
                    try{
                        query = "insert into AM_GLOBALCONFIG values ('am.aws.appmanager.isEC2','false')";
                        stmt.executeUpdate(query);
                    }catch(Exception e){
                        StartUtil.printStr("StartServer : updatePassforAWS - Error while executing the insert query -> insert into AM_GLOBALCONFIG values ('am.aws.appmanager.isEC2','false') Error Message: "+ e.getMessage());
                        e.printStackTrace();
                    }
                }
                try{
                    // Setting the guard last means a crash before this line repeats the whole
                    // check on the next start.
                    stmt.executeUpdate("insert into AM_GLOBALCONFIG values ('am.aws.appmanager.IsPasswordChanged','true')");
                }catch(Exception e){
                    StartUtil.printStr("StartServer : updatePassforAWS - Error while executing the insert query -> insert into AM_GLOBALCONFIG values ('am.aws.appmanager.IsPasswordChanged','true') Error Message: "+ e.getMessage());
                    e.printStackTrace();
                }
            }
        }catch (SQLException e) {
            e.printStackTrace();
        }finally{
            try{
                stmt.close();
            }catch(SQLException e){
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * Only in plugin mode with the plugin's SSL option enabled: it applies
     * RequestUtil.changeSSLConfiguration on every start unless Plugin_CustomiseSSLConfiguration is
     * true. Errors are printed, and the statement is closed while the connection stays open.
     */
    public static void updateSSLDetails(HashMap sqldetails){
            if (PluginUtil.isPlugin() && RequestUtil.isOpmSslEnabled()) {
                    Statement stmt = null;
		try {
		    stmt = ((Connection) sqldetails.get("connection")).createStatement();
		    // A custom configuration recorded in AM_GLOBALCONFIG stops the automatic change, so
		    // manual SSL edits are kept.
		    boolean customSSLConfiguration = getGlobalConfigValueasBoolean("Plugin_CustomiseSSLConfiguration", stmt);
		    if (!customSSLConfiguration) {
		        RequestUtil.changeSSLConfiguration();
		    }
                }catch (Exception e) {
                    e.printStackTrace();
		}finally{
                    try{
                        if(stmt!=null){
                            stmt.close();
                        }
                    }catch(SQLException e){
                        e.printStackTrace();
                    }
		}
            }
    }
    
}
