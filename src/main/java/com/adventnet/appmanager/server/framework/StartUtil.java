/*
 * Redirects the JVM's standard output and error streams into numbered startup log files, in a log
 * directory read from a server properties file, and prefixes each println(String) line with the
 * current date. It then writes all system properties into both logs and reports a build number,
 * read either from an XML product info file or from an About properties file. createLogDir sets
 * the shared static logsDirectory, which getLogFileName needs as its prefix, so it runs first.
 * closeErrorStream closes the error file that initSystemStreams opened. The remaining methods are
 * small console and AWT window helpers.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.util.Constants;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StartUtil {
    /**
     * Captured when the class initialises, before initSystemStreams can replace System.out, so it
     * keeps writing to the original console.
     */
    public static final PrintStream CONSOLE = System.out;
    private static final int MAX_FILES = 10;

    /**
     * Set only when initSystemStreams opens the error log; closeErrorStream closes it.
     */
    private static FileOutputStream errStream = null;
    private static String logsDirectory;
    private static StartUtil startupUtil = null;

    public StartUtil() {
        createLogDir();
    }

    public static void initSystemStreams() {
        createLogDir();
        // Each log takes the first free index, e.g. with StartUpLogs_out0.txt and
        // StartUpLogs_out1.txt present this yields StartUpLogs_out2.txt.
        File startLogOutFile = getLogFileName(logsDirectory + "StartUpLogs_out", ".txt");// NO I18N
        File startLogErrFile = getLogFileName(logsDirectory + "StartUpLogs_err", ".txt");// NO I18N
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(startLogOutFile);
            errStream = new FileOutputStream(startLogErrFile);

            // Only println(String) is overridden, so the other print and println overloads write
            // without a date prefix.
            System.setOut(new PrintStream(outStream) {
                @Override
                public void println(String op) {
                    super.print(new Date() + " :  ");// NO I18N
                    super.println(op);
                }
            });
            System.out.println("Middle of initSystem");// NO I18N
            System.setErr(new PrintStream(errStream) {
                @Override
                public void println(String op) {
                    // Lines beginning with a tab and "at " get no date prefix, so stack frames
                    // stay aligned under their stamped header line.
                    if (!op.startsWith("\tat ")) {// NO I18N
                        super.print(new Date() + " :  ");// NO I18N
                    }
                    super.println(op);
                }
            });
            printErrStr("Middle of initSystem");// NO I18N
            // This installs the stream that is already current, so the timestamped output stream
            // stays in place.
            System.setOut(System.out);
            // Fresh PrintStream wrappers over the same file streams write these lines without the
            // date prefix.
            printProperties(System.getProperties(), new PrintStream(outStream));
            printProperties(System.getProperties(), new PrintStream(errStream));
        } catch (Exception e) {
            System.err.println("Exception while starting");// NO I18N
            e.printStackTrace();
        }

        printStr("End of initSystem");// NO I18N
        // "0" means "not found": every failure path leaves it unchanged, and the check at the end
        // reports it as missing.
        String buildNumber = "0";
        String homeDir = "";
        try {
            homeDir = new File(".").getCanonicalPath();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (Constants.isIt360) {
            try {
                // The path goes two levels up from the canonical working directory into
                // conf/IT360.
                String fileName = homeDir + File.separator + ".." + File.separator + ".." + File.separator + "conf" + File.separator + "IT360" + File.separator + "productinfo.xml";// NO I18N
                File prodinfoxml = new File(fileName);

                // A missing file is only logged; parse then throws and the catch below reports it.
                if (!prodinfoxml.exists()) {
                    printStr("Specified File Not Found :: [" + fileName + "]");// NO I18N
                }
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                // do not resolve external entities
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);// NO I18N
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);// NO I18N
                documentBuilderFactory.setExpandEntityReferences(false);
                DocumentBuilder docBuilder = documentBuilderFactory.newDocumentBuilder();
                Document doc = docBuilder.parse(prodinfoxml);

                Element root = doc.getDocumentElement();

                String prodId = null;
                NodeList rootList = root.getElementsByTagName("ProductInfo");// NO I18N
                rootList.getLength();
                // Only the first ProductInfo element is read. If none exists, item(0) returns null
                // and the resulting exception is handled by the catch.
                Element rootElement = (Element) rootList.item(0);
                prodId = rootElement.getAttribute("PRODUCT_ID");
                if (prodId.equals("Console")) {
                    // The build number is taken only when PRODUCT_ID equals Console; otherwise it
                    // stays "0".
                    buildNumber = rootElement.getAttribute("BUILDNUMBER");
                }
            } catch (Exception ex) {
                printStr("Couldn't find Current Build Number:");// NO I18N
                ex.printStackTrace();
            }
        } else {
            FileInputStream fis = null;
            try {
                File aboutPropsFile = new File(".." + File.separator + "conf" + File.separator + "About.properties");// NO I18N
                Properties p = new Properties();
                fis = new FileInputStream(aboutPropsFile);
                p.load(fis);
                // A missing key defaults to "0", which counts as not found.
                buildNumber = p.getProperty("product.build.number", "0");// NO I18N
            } catch (Exception exp) {
                printStr("Couldn't find Current Build Number:");// NO I18N
                exp.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (!buildNumber.equalsIgnoreCase("0")) {
            printStr("Current Build Number : " + buildNumber);// NO I18N
        } else {
            printStr("Couldn't find Current Build Number");// NO I18N
        }

    }

    /**
     * Check the log files for collision and return the name.
     */
    public static File getLogFileName(String fileName, String extension) {
        // Indices 0 to 9 are tried. If all ten files exist, index 0 is returned and the
        // FileOutputStream that opens it overwrites it.
        for (int i = 0; i < MAX_FILES; i++) {
            File file = new File(fileName + i + extension);
            if (!file.exists()) {
                return file;
            }
        }
        return new File(fileName + "0" + extension);
    }

    /** Creates the Log directory **/
    private static void createLogDir() {
        try {
            File serverprop = new File(".." + File.separator + "conf" + File.separator + "AMServer.properties");// NO I18N
            Properties loadconfiguration = new Properties();
            try (FileInputStream serverpropStream = new FileInputStream(serverprop)) {
                loadconfiguration.load(serverpropStream);
            }
            // The value is concatenated directly with file names, so without a trailing separator
            // the log names become part of the directory name. The default is "../logs/".
            logsDirectory = Constants.logsDirectory = loadconfiguration.getProperty("am.log.dir", "../logs/");// NO I18N
            File logDir = new File(logsDirectory);
            if (logDir.exists()) {
                return;
            }

            // mkdir creates only the last path level. Any failure, including an unreadable
            // properties file, is ignored.
            logDir.mkdir();
        } catch (Exception e) {

        }
    }

    public static void closeErrorStream() {
        try {
            // Any exception is ignored, including the one raised when initSystemStreams never
            // opened the stream.
            errStream.close();
        } catch (Exception e) {

        }
    }

    public static StartUtil getInstance() {
        // Lazy creation; the constructor also runs createLogDir.
        if (startupUtil == null) {
            startupUtil = new StartUtil();
        }
        return startupUtil;
    }

    public static void printProperties(Properties props, PrintStream outStream) {
        // propertyNames also lists keys from the defaults, and getProperty looks them up there as
        // well.
        for (Enumeration enu = props.propertyNames(); enu.hasMoreElements();) {
            String name = enu.nextElement().toString();
            String value = props.getProperty(name);
            outStream.println("\t" + name + " = " + value);//NO I18N
        }
        // A blank line separates the property dump from the log lines that follow.
        outStream.println("");//NO I18N
    }

    public static void printStr(String s) {
        System.out.println(s);
    }

    public static void printErrStr(String s) {
        System.err.println(s);
    }

    public static void printChar(char c) {
        System.out.print(new Character(c).toString());
    }

    public static void printCharErr(char c) {
        System.err.print(new Character(c).toString());
    }

    public static void centerWindow(Window win) {
        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Half the leftover space on each axis: a 1920-wide screen and an 800-wide window give x =
        // 560. A window larger than the screen gets a negative coordinate.
        int x = scrSize.width - win.getWidth();
        int y = scrSize.height - win.getHeight();
        x /= 2;
        y /= 2;
        win.setLocation(x, y);
    }

    public static String getString(String str) {
        return str;
    }

    public static Image loadImage(String fileName) {
        // The path is resolved against the images folder under the working directory.
        return Toolkit.getDefaultToolkit().getImage("./images/" + fileName);
    }

}
