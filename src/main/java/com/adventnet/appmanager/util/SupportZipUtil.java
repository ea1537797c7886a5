/*
 * Gathers diagnostics from a running server, or from a standalone run, and packs them into one
 * compressed support archive. createSupportZip calls the collectors in a fixed order. Text reports
 * go to a debug text file named after the archive, command output goes to a diagnostics file, and
 * copied configuration and log files go into the debug folder, all under logsDirectory. That whole
 * directory is then zipped into a temporary file and gzipped into the support folder under
 * working. A cached database connection, a cached build number, the commandPrompt flag and
 * logsDirectory are static state shared by every step.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.server.framework.StartUtil;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.utilities.file.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SupportZipUtil {

    /**
     * Set from outside this class; -1 means no value is known, and getMonitorsDetails prints each
     * of these four figures only when it differs from -1.
     */
    public static long dcMaxTime = -1;
    public static int maxTimeResource = -1;
    /**
     * Cleanup and archive durations in milliseconds, shown as "ms" in the report; they stay at -1
     * until some caller assigns them.
     */
    public static long cleanupTimetaken = -1;
    public static long archiveTimetaken = -1;
    /**
     * Overwritten by every getFileName call, so it holds the most recently generated archive base
     * name, without extension.
     */
    public static String latestFileName = "";

    /**
     * Shared by getMonitorsDetails and getDBDetails through getDBConnection. Once it is set, every
     * later call reuses the same connection, and nothing in this class closes it.
     */
    private static Connection con = null;
    private static boolean amConnection = true;
    /**
     * Stays false when the collectors run inside the server; only main switches it on.
     */
    private static boolean commandPrompt = false;
    /**
     * File names skipped by zipRecursively. They are matched against the bare file name, so an
     * entry here excludes that name in every subdirectory.
     */
    private static ArrayList excludeList=new ArrayList();
    /**
     * Every path built from this is plain string concatenation, as in logsDirectory + "debug". The
     * value must therefore end with a separator, as the default "../logs/" does.
     */
    private static String logsDirectory=Constants.logsDirectory;
    /**
     * Relative to the process working directory. All installation paths below resolve correctly
     * only when the process runs one level beneath the installation root.
     */
    private static final String AM_HOME = ".."+File.separator;
    /**
     * When false, all collectors still write their files, but no zip or gzip is produced.
     * createSupportZip still returns a download link.
     */
    private static boolean createSupportZipFile = true;
    /**
     * -1 means not read yet. getBuildNumber fills it once and then returns the cached value.
     */
    private static int buildNumber = -1;

    /**
     * Standalone entry point. It loads AMServer.properties, copies the settings the collectors
     * read into static fields and system properties, builds one archive and exits the JVM.
     */
    public static void main(String[] args) throws Exception {
        FileInputStream amfis = null;
        // Marks a standalone run. The database is reached through a direct JDBC connection instead
        // of the pool, and thread dumps are taken over URL.
        commandPrompt = true;
        Properties amprops = new Properties();
        try {
            // The relative path depends on AM_HOME, so the tool must be started from the directory
            // that sits one level under the installation root.
            amfis = new FileInputStream(AM_HOME + "conf" + File.separator + "AMServer.properties");
            amprops.load(amfis);
            // Written back to Constants as well, so other code that reads Constants.logsDirectory
            // during collection uses the same folder as this class.
            logsDirectory = amprops.getProperty("am.log.dir", "../logs/");
            Constants.logsDirectory = logsDirectory;
            createSupportZipFile = Boolean.parseBoolean(amprops.getProperty("am.createSupportZipFile", "true"));
            // Later methods read the database type and server type only through
            // System.getProperty. Setting them here makes the standalone run pick the same SQL
            // variants and file-name tags as the server. The defaults are pgsql and NORM.
            System.setProperty("am.dbserver.type", amprops.getProperty("am.dbserver.type", "pgsql"));
            System.setProperty("serverType", amprops.getProperty("am.server.type", "NORM"));
            StartUtil.printStr("\n Zipping the log files. Please wait for some time... ");
            // The name is generated once and reused for the debug text file, the archive and the
            // printed path. A second getFileName call could give a different timestamp.
            String filename = getFileName();
            String file = createSupportZip("Creating support from command prompt. ", filename);
            if (file != null) {
                if (createSupportZipFile) {
                    // The path is rebuilt from AM_HOME, while createSupportZip writes under
                    // logsDirectory plus "..". Both name the same folder when logsDirectory is the
                    // default ../logs/.
                    StartUtil.printStr("\n A support information file has been created and is located in "+new File(AM_HOME + "working" + File.separator + "support" + File.separator+filename+".zip.gz").getCanonicalPath());
                }
            }
        } catch (Exception e) {
            // Any failure, including one from reading AMServer.properties, ends here with only
            // this message and no stack trace. The process still exits with status 0.
            StartUtil.printStr("Error occured while creating support zip file");
        } finally {
            if (amfis != null) {
                try {
                    amfis.close();
                } catch (Exception e1) {}
            }
        }
        // Ends the JVM with status 0 in every case, even if threads started during collection,
        // such as database drivers, are still running.
        System.exit(0);
    }

    /**
     * Sends one GET with a 7000 ms timeout and returns true when any response object comes back,
     * whatever its status code. It returns false when an exception is thrown. The result shows
     * whether the URL is reachable; no proxy settings are read here.
     */
    public static boolean checkProxyConfigured() {
        try {
            URI uri = new URI("http://support-upload.example/upload/index.jsp");
            HTTPConnection connection = new HTTPConnection(uri);
            connection.setTimeout(7000);
            HTTPResponse rsp = connection.Get(uri.getPathAndQuery());
            // Only null is checked, so an error status such as 404 or 500 still counts as
            // reachable.
            if (rsp!=null) {
                return true;//internet present
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
    
    /**
     * Synchronized because every collector appends to shared files (debug/<fileName>.txt and
     * diagnostics/systeminfo.txt) and reuses the static connection; two interleaved runs would mix
     * their output. It returns a link such as "/working/support/x.zip.gz" for fileName "x", or
     * null when an IOException escapes. Other exceptions propagate to the caller.
     */
    public static synchronized String createSupportZip(String messageToSupport, String fileName) throws Exception {
        String downLoadLink = "/working/support/";
        FileInputStream in=null;
        ZipOutputStream out=null;
        GZIPOutputStream gzipOut=null;
        try {
            // The reports must be written before zipping so they are inside the archive.
            // getFileStream opens in append mode, so the first three collectors add consecutive
            // sections to the same debug/<fileName>.txt.
            getBasicInformation(messageToSupport, fileName);
            getMonitorsDetails(fileName);
            getDBDetails(fileName);
            getThreadDumpDetails();
            getSystemInformation();
            // Copies configuration and log files into logsDirectory/debug; this must also happen
            // before zipRecursively walks logsDirectory.
            copyFiles();  
            // The extra command outputs from command.properties are collected only in that product
            // mode.
            if(Constants.isIt360) {
                executeCommand();
            }
            // For fileName "x", the gzip is "x.zip.gz" and the intermediate zip is "x.zip".
            // fileName is reused below for the zip path.
            String outFilename = fileName + ".zip.gz";
            fileName = fileName + ".zip";
            File newPatch = null;
            if (createSupportZipFile) {
                // The support folder is a sibling of the logs folder and therefore outside the
                // zipped tree. mkdirs is a no-op when the folder already exists.
                File supportDir = new File(logsDirectory + ".." + File.separator + "working" + File.separator + "support");
                supportDir.mkdirs();
                // When a Patch folder exists beside the logs folder, its logs subfolder is copied
                // into logsDirectory/Patch so it is included in the zip. The copy is removed again
                // after zipping.
                File Patch = new File(logsDirectory + ".." + File.separator + "Patch");
                if (Patch.exists()) {
                    newPatch = new File(logsDirectory + File.separator + "Patch");
                    newPatch.mkdirs();
                    StartUtil.printStr("Patch file copy from location " + Patch.getAbsolutePath() + " to location " + newPatch.getAbsolutePath());
                    FileUtils.copyDirectory(Patch.getAbsolutePath() + File.separator + "logs", newPatch.getAbsolutePath());
                }

                // The temporary zip goes under working, not under logsDirectory. Otherwise
                // zipRecursively would meet the half-written zip inside the tree it is archiving.
                String directoryName = "temp_" + fileName;
                File tempDir = new File(AM_HOME + "working" + File.separator + directoryName);
                tempDir.mkdirs();
                fileName = tempDir + File.separator + fileName;
                // fileName now holds the full path of the temporary zip, for example
                // ../working/temp_x.zip/x.zip, which the gzip step reads back.
                out = new ZipOutputStream(new FileOutputStream(fileName));
                zipRecursively(out, logsDirectory);
                // The zip has to be closed before it is read back, because its central directory
                // is written only on close; an unclosed file would give an unreadable archive
                // inside the gzip.
                out.close();
                if (Patch.exists()) {
                    // newPatch was assigned in the earlier Patch.exists() branch, so this deletes
                    // only the copy made for this run.
                    org.apache.commons.io.FileUtils.deleteDirectory(newPatch);
                }

                //GZip the zip file...
                gzipOut = new GZIPOutputStream(new FileOutputStream(supportDir + File.separator + outFilename));
                in = new FileInputStream(fileName);
                // Streams the finished zip into the gzip in chunks of up to 1024 bytes. read
                // returns -1 at end of file, which ends the loop.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    gzipOut.write(buf, 0, len);
                }
                in.close();
                //Complete the GZIP file
                gzipOut.finish();
                gzipOut.close();
                // The temporary zip is deleted first, because File.delete removes a directory only
                // when it is empty.
                new File(fileName).delete();
                tempDir.delete();
            }
            // Reached even when createSupportZipFile is false, in which case the returned link
            // names a file that was not created.
            downLoadLink = downLoadLink + outFilename;
        } catch (IOException e) {
            // Only IOException is handled here; a null return tells the caller that no archive is
            // available.
            System.out.println("There was a problem in creating the support file. Please zip it manually.");
            downLoadLink = null;
        } finally {
            // These closes run on every path. On success the streams are already closed, and
            // closing them again is harmless. On failure they release the file handles. Exceptions
            // from close are ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex)
                {}
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex)
                {}
            }
            if (gzipOut != null) {
                try {
                    gzipOut.close();
                } catch (Exception ex)
                {}
            }
        }
        return downLoadLink;
    }

    /**
     * zipRecursively
     * @param jos
     * @param directory
     * This method used to recursively call this method to add ZipEntry
     */
    public static void zipRecursively(ZipOutputStream jos, String directory)   {
        // Walks the directory depth-first. Each directory gets its own entry before its children,
        // and each file not in excludeList gets an entry followed by its bytes.
        File dir   =   new   File(directory);
        File[]  files   =   dir.listFiles();
        ZipEntry je   =   null;
        String fi   =   null;
        File file   =   null;
        for   (int   i   =   0;   i   <   files.length;   i++)   {
            file   =   files[i];
            // Entry names are absolute paths, so the archive stores full locations such as
            // /opt/app/logs/debug/x.txt instead of paths relative to logsDirectory.
            fi   =   file.getAbsolutePath();
            // A trailing separator marks a directory entry; ZipEntry.isDirectory reports true for
            // names ending in '/'.
            fi   =   fi   +   (   file.isDirectory()   ?   File.separator   :   "");
            if   (file.isDirectory()){
                je   =   new   ZipEntry(fi);
                try   {   
                    // If the entry cannot be started, for example because the name is already
                    // used, the exception is printed and the walk goes on with the next file.
                    jos.putNextEntry(je);
                } catch   (IOException   ioe)   {   
                    System.out.println(ioe);
                }
                zipRecursively(jos,   file.getAbsolutePath());
            }   else   {
                String fileName=files[i].getName();
                // Compared by bare name only. An excluded name is skipped in every folder of the
                // tree, but directories are never skipped.
                if( !excludeList.contains(fileName) ){
                    je   =   new   ZipEntry(fi);
                    try   {   
                        jos.putNextEntry(je);
                    } catch   (IOException   ioe)   {   
                        System.out.println(ioe);
                    }
                    // The bytes go into the entry opened just above. putNextEntry closes the
                    // previous entry on its own, so no closeEntry call is needed between files.
                    getFileContents(file.getAbsolutePath(),   jos);
                }
            }
        }
    }


    /**
     * listFiles
     * @param directoryName
     * @param result
     * @return
     * This method used to list the files of the Directory
     */
    public static List<String> listFiles(String directoryName, List<String> result) {
        // Collects absolute paths of regular files, descending into subdirectories depth-first.
        // Directories themselves are not listed. The list passed in is filled and returned as the
        // same object.
        try {
            File directory = new File(directoryName);
            File[] fList = directory.listFiles();
            for (File file : fList) {
                if (file.isFile()) {
                    result.add(file.getAbsolutePath());
                } else if (file.isDirectory()) {
                    result = listFiles(file.getAbsolutePath(), result);
                }
            }
        }catch(Exception e){
            // On any exception the stack trace is printed and the list is returned with whatever
            // was added before the failure.
            e.printStackTrace();
        }
        return result;
    }

    public static PrintWriter getFileStream(String fileName) {
        // Default target folder: for fileName "x" the file is logsDirectory + "debug/x.txt".
        return getFileStream(fileName,logsDirectory+"debug");
    }

    /**
     * getFileStream
     * @param fileName is a File Name
     * @param directoryName if the Directory Name
     * @return
     */
    public static PrintWriter getFileStream(String fileName, String directoryName) {
        PrintWriter pw = null;
        try {
            // The folder is created on demand, so the first collector to run also creates
            // logsDirectory/debug.
            File debug =  new File(directoryName);
            if(!debug.exists()){
                debug.mkdirs();
            }
            File f = new File(directoryName + File.separator + fileName + ".txt");
            boolean success=true;
            if(!f.exists()){
                // createNewFile returns false when the file appeared in the meantime; that case
                // falls back to System.out below.
                success=f.createNewFile();
            }
            if(success ){
                // Opened in append mode with auto-flush on println. Repeated calls for one file
                // name keep adding sections instead of overwriting, and each println reaches disk
                // without waiting for close.
                pw = new PrintWriter(new BufferedOutputStream(new FileOutputStream(f, true)),true);
            }else{
                pw = new PrintWriter(System.out);
            }
        } catch (Exception e) {
            StartUtil.printStr("Error occured while creating print stream. Error message : "+e.getMessage());
			e.printStackTrace();
        }

        // Returns null when an exception was thrown above. The collectors call println on the
        // result inside their own try, so they then fall into their catch.
        return pw;
    }

    /**
     * copyFiles
     * This method used to Copy required Files
     */
    public static void copyFiles() {
        // Copies configuration, scripts and database logs into logsDirectory/debug, or into
        // logsDirectory/pgsql_log, so they end up in the archive. Each optional file is copied
        // only when it exists. Copy failures are printed or ignored and never stop the archive.
        try {
            String working = AM_HOME + "working" + File.separator;
            File debug = new File(logsDirectory+"debug");
            if (!debug.exists()) {
                debug.mkdirs();
            }
            try {
                // The three directory copies share one try, so if the first fails the other two
                // are skipped without any message.
                FileUtils.copyDirectory(AM_HOME + "conf", debug.getCanonicalPath());
                FileUtils.copyDirectory(working+"logs", debug.getCanonicalPath()+File.separator+"working");
                FileUtils.copyDirectory(working+"projects"+File.separator+"rbmsuite", debug.getCanonicalPath());
            } catch (Exception ex) {}

            // Single files are copied flat into the debug folder under their own names. Two
            // sources with the same name would land on one target.
            if(new File(working + "conf" + File.separator + "database_params.conf").exists()){
                FileUtils.copyFile(new File(working + "conf" + File.separator + "database_params.conf"), debug);
            }
            if(new File(working + "conf" + File.separator + "update_conf.xml").exists()){
                FileUtils.copyFile(new File(working + "conf" + File.separator + "update_conf.xml"), debug);
            }
            if(new File(working + "ipconfig.txt").exists()){
                FileUtils.copyFile(new File(working + "ipconfig.txt"), debug);
            }
            if(new File(AM_HOME + "nohup.out").exists()){
                FileUtils.copyFile(new File(AM_HOME + "nohup.out"), debug);
            }
            if(new File(working + "conf" + File.separator + "seed.file").exists()){
                FileUtils.copyFile(new File(working + "conf" + File.separator + "seed.file"), debug);
            }
            if(new File(working + "classes" + File.separator + "AdventNetLicense.xml").exists()){
                FileUtils.copyFile(new File(working + "classes" + File.separator + "AdventNetLicense.xml"), debug);
            }
            // The .bat script is taken on Windows. On any other system, or on Windows without a
            // .bat, the .sh script is taken when present.
            if(new File(AM_HOME + "startApplicationsManager.bat").exists() && System.getProperty("os.name").startsWith("Windows")){
                FileUtils.copyFile(new File(AM_HOME + "startApplicationsManager.bat"), debug);
            } else if(new File(AM_HOME + "startApplicationsManager.sh").exists()){
                FileUtils.copyFile(new File(AM_HOME + "startApplicationsManager.sh"), debug);
            }
            if(new File(working + "conf" + File.separator + "wrapper.conf").exists() && System.getProperty("os.name").startsWith("Windows")){
                FileUtils.copyFile(new File(working + "conf" + File.separator + "wrapper.conf"), debug);
            }
            if(new File(working + "wrapper.log").exists() && System.getProperty("os.name").startsWith("Windows")){
                FileUtils.copyFile(new File(working + "conf" + File.separator + "wrapper.conf"), debug);
            }
            if(new File(working + "conf" + File.separator + "threads.conf").exists()){
                FileUtils.copyFile(new File(working + "conf" + File.separator + "threads.conf"), debug);
            }
            if(new File(working + "conf" + File.separator + "application" + File.separator + "HostResource.xml").exists()){
                FileUtils.copyFile(new File(working + "conf" + File.separator +"application" + File.separator + "HostResource.xml"), debug);
            }
            if(new File(working + "apache" + File.separator + "tomcat" + File.separator + "conf" + File.separator + "backup"+ File.separator +"server.xml").exists()){
                FileUtils.copyFile(new File(working + "apache" + File.separator + "tomcat" + File.separator + "conf" + File.separator + "backup"+ File.separator +"server.xml"), debug);
            }
            if(new File(working + "conf" + File.separator + "OEM.txt").exists()){
                FileUtils.copyFile(new File(working + "conf" + File.separator + "OEM.txt"), debug);
            }

            if(new File(working + "setEnv.bat").exists()){
                FileUtils.copyFile(new File(working + "setEnv.bat"), debug);
            }
            if(new File(working + "setEnv.sh").exists()){
                FileUtils.copyFile(new File(working + "setEnv.sh"), debug);
            }
            if(new File(working + "blog" + File.separator + "appmanager.txt").exists()){
                FileUtils.copyFile(new File(working + "blog" + File.separator + "appmanager.txt"), debug);
            }
             if(new File(working + "blog" + File.separator + "version.txt").exists()){
                FileUtils.copyFile(new File(working + "blog" + File.separator + "version.txt"), debug);
            }
            // MySQL only: copies .err files from the data folder, .log files from the MySQL root,
            // and my.ini. In that product mode the MySQL folder is looked up two levels up from
            // the working directory.
            if("mysql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))) {
                try {
                    String mysqlPath = working + "mysql";
                    if(Constants.isIt360) {
                        mysqlPath = AM_HOME+".." + File.separator + "mysql";
                    }
                    String[] temp = new File(mysqlPath + File.separator + "data" + File.separator).list();
                    // Any failure in this block, including a missing folder, is swallowed. The
                    // other copies are unaffected.
                    for(int i=0;i<temp.length;i++){
                        if(temp[i].endsWith(".err")){
                            FileUtils.copyFile(new File(mysqlPath + File.separator + "data" + File.separator+temp[i]), debug);
                        }
                    }
                    temp = new File(mysqlPath + File.separator).list();
                    for(int i=0;i<temp.length;i++){
                        if(temp[i].endsWith(".log")){
                                FileUtils.copyFile(new File(mysqlPath + File.separator +temp[i]), debug);
                        }
                    }
                    if(new File(mysqlPath + File.separator + "my.ini").exists()){
                        FileUtils.copyFile(new File(mysqlPath + File.separator + "my.ini"), debug);
                    }
                } catch(Exception e) {

                }
            }
            // PostgreSQL files go to their own logsDirectory/pgsql_log folder instead of debug.
            // The folder is created first so copyFile has a target even when the server log folder
            // is missing.
            if("pgsql".equalsIgnoreCase(System.getProperty("am.dbserver.type")))
            {
                try {
                    File pgsql = new File(logsDirectory + File.separator + "pgsql_log");
                    if(!pgsql.exists())
                        pgsql.mkdirs();
                    // working already ends with a separator, so the path holds a doubled
                    // separator; File resolves it the same way as a single one.
                    String pgsqlDataDir = working + File.separator + "pgsql" + File.separator + "data" + File.separator + "amdb" + File.separator;
                    File pgsqllogDir = new File(pgsqlDataDir + "pgsql_log");
                    // The server's pgsql_log folder is copied only when it is a directory, and a
                    // failed copy is ignored so the configuration files below are still tried.
                    if(pgsqllogDir.isDirectory())
                    {
                        try {
                            FileUtils.copyDirectory(pgsqllogDir.getCanonicalPath(), pgsql.getCanonicalPath());
                        }
                        catch(Exception e) {}
                    }
                    if(new File(pgsqlDataDir + "pg_hba.conf").exists()) {
                        FileUtils.copyFile(new File(pgsqlDataDir + "pg_hba.conf"), pgsql);
                    }
                    if(new File(pgsqlDataDir + "pg_ident.conf").exists()) {
                        FileUtils.copyFile(new File(pgsqlDataDir + "pg_ident.conf"), pgsql);
                    }
                    if(new File(pgsqlDataDir + "postgres_ext.conf").exists()) {
                        FileUtils.copyFile(new File(pgsqlDataDir + "postgres_ext.conf"), pgsql);
                    }
                    if(new File(pgsqlDataDir + "postgresql.conf").exists()) {
                        FileUtils.copyFile(new File(pgsqlDataDir + "postgresql.conf"), pgsql);
                    }
                    if(new File(working + File.separator + "bin" + File.separator + "startPGSQL.bat").exists()) {
                        FileUtils.copyFile(new File(working + File.separator + "bin" + File.separator + "startPGSQL.bat"), pgsql);
                    }
                    if(new File(working + File.separator + "bin" + File.separator + "startPGSQL.sh").exists()) {
                        FileUtils.copyFile(new File(working + File.separator + "bin" + File.separator + "startPGSQL.sh"), pgsql);
                    }
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * getFileContents
     * @param fileName is a Name of File
     * @param out is a OutPutStream
     * @return
     * This method used to add files to Zip Entry
     */
    public static boolean getFileContents(String fileName, OutputStream out) {
        File file   =   new File(fileName);
        FileInputStream   fis   =   null;
        BufferedInputStream   bis   =   null;
        try   {
            // If the file cannot be opened, for example when it was removed after listFiles, false
            // is returned. The zip entry already opened by the caller is then left empty.
            fis   =   new   FileInputStream(file);
            bis   =   new   BufferedInputStream(fis);
        }   catch (FileNotFoundException   fnfe)   {
            System.out.println(fnfe);
            return   false;
        }
        try   {
            int   i;
            // Copies one byte at a time. The BufferedInputStream keeps this from becoming one
            // system read per byte, but every byte is still a separate write call on the output
            // stream.
            while   ((i  =  bis.read())   !=   -1)   {
                out.write(i);
            }
        }   catch (IOException   ioe)   {
            // A read or write failure returns false. The bytes written so far remain in the
            // caller's entry.
            return   false;
        }finally{
            if(fis!=null){
                try{
                    fis.close();
                }catch(Exception exc){
                }
            }
            // Closing bis also closes the underlying fis, so the second close is a no-op. Errors
            // from either close are ignored.
            if(bis!=null){
                try{
                    bis.close();
                }catch(Exception exc){
                }
            }
        }
        return   true;
    }


    /**
     * getFileSize
     * @param file
     * @param totalsize
     * @return
     */
    public static long getFileSize(File file, long totalsize) {
        // Adds up the sizes of all regular files under file, starting from totalsize. Directory
        // descent stops once the running total passes 500 MB (524,288,000 bytes).
        if (file.isDirectory()) {
            String[] entries = file.list();
            int maxlen = (entries == null) ? 0 : entries.length;
            // The limit is checked before each child. The last child visited can push the total
            // past the cap: at 500 MB minus 1 byte, a further 2 GB file is still added in full.
            for (int i = 0; (i < maxlen && totalsize<=500*1024*1024) ; i++) {
                totalsize = getFileSize(new File(file, entries[i]), totalsize);
            }
        } else if (file.isFile()) {
            totalsize += file.length();
        }
        return totalsize;
    }

    /**
     * getFileName
     * @return
     */
    public static String getFileName() {
        String[] Months={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
        Calendar rightNow=Calendar.getInstance();
        // The numbers are not zero-padded. Month index 2, day 5, hour 9, minute 7 and second 3
        // give "Mar_5_<year>_9_7_3", so names are unique only down to the second.
        String uniqueTimeStr= Months[rightNow.get(Calendar.MONTH)]+"_"+rightNow.get(Calendar.DATE)+"_"+rightNow.get(Calendar.YEAR)+"_"+rightNow.get(java.util.Calendar.HOUR_OF_DAY)+"_"+rightNow.get(Calendar.MINUTE)+"_"+rightNow.get(Calendar.SECOND);

        // Builds "meam_logs_" plus OS, database and server-type tags, the build number and the
        // timestamp. On Linux with pgsql, server type AAM and build 1234 this gives
        // "meam_logs_lin_pgsql_admin_1234_<timestamp>".
        StringBuilder  fileName  = new StringBuilder("meam_logs_");

        // Any operating system not starting with "Windows", macOS included, gets the "lin_" tag.
        if (System.getProperty("os.name").startsWith("Windows")) {
            fileName.append("win_");
        }else{
            fileName.append("lin_");
        }
        if("pgsql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))){
            fileName.append("pgsql_");
        }else if("mssql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))){
            fileName.append("mssql_");
        }else if("mysql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))){
            fileName.append("mysql_");
        }

        if("AAM".equals(System.getProperty("am.server.type"))){
            fileName.append("admin_");
        }else if("MAS".equals(System.getProperty("am.server.type"))){
            fileName.append("managed_");
        }
 
        // If the build number could not be read, -1 appears here, giving "..._-1_<timestamp>".
        fileName.append(getBuildNumber()).append("_").append(uniqueTimeStr);

       // In this mode the whole name is replaced, dropping the OS, database, server-type and build
       // tags.
       if(Constants.sqlManager)
       {
           fileName = new StringBuilder("sqldb_logs_").append(uniqueTimeStr);
       }
        latestFileName = fileName.toString();
        return fileName.toString();
    }

    /**This method writes the basic product and machine details, like start times, build number, class files and applied PPMs*/
    public static   void getBasicInformation(String messageToSupport,String fileName){
        PrintWriter pw=null;
        try {
            // Appends to debug/<fileName>.txt, the same file that the monitor and database reports
            // add to afterwards.
            pw = getFileStream(fileName);

            // The support message is left out of the report in that product mode.
            if(!Constants.isIt360){
                pw.println(messageToSupport);
            }
            pw.println();
            String serverStartTime = getServerStartTime();
            pw.println("======= Machine Started On ===" + serverStartTime + "=============");
            // The modification times of these two files are reported as install time and start
            // time; a later overwrite of either file changes what is printed.
            File f = new File(AM_HOME + "working" + File.separator + "classes" + File.separator + "ManagementServer.jar");
            if (f.exists()) {
                pw.println("=======Product Installed Date ===" + new Date(f.lastModified()) + "=============");
            }
            f = new File(AM_HOME + "working" + File.separator + "am.lock");
            if (f.exists()) {
                pw.println("=======Product Started On ===" + new Date(f.lastModified()) + "=============");
            }
            pw.println("=======Product Build Number ===" + getBuildNumber() + "=============");
            // Lists every class file found under working/classes/com and WEB-INF/classes, so
            // support can see which class files are present on disk.
            f = new File(AM_HOME + "working" + File.separator + "classes" + File.separator + "com");
            if (f.exists()) {
                pw.println("=======Printing files in  ===" + f.getCanonicalPath() + "=============");
                List<String> fileList = listFiles(f.getCanonicalPath(), new ArrayList<String>());
                for (String files : fileList) {
                    pw.println(files);
                }
            }
            f = new File(AM_HOME + "working" + File.separator + "WEB-INF" + File.separator + "classes");
            if (f.exists()) {
                pw.println("=======Printing files in  ===" + f.getCanonicalPath() + "=============");
                List<String> fileList = listFiles(f.getCanonicalPath(), new ArrayList<String>());
                for (String files : fileList) {
                    pw.println(files);
                }
            }
            pw.println();
            // When the Patch folder is missing, the list holds a single "No PPM applied" line
            // instead.
            List<String> ppmList = listPPM(new ArrayList<String>());
            pw.println("List of PPMs Applied");
            for (String ppmName : ppmList) {
                pw.println(ppmName);
            }
            pw.println();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(pw!=null){
                pw.close();
            }
        }
    }

    /**
     * Reads the build number once and caches it. When AppManagerUtil hands back the key itself,
     * the value counts as not found, and conf/About.properties is read instead. On any failure, or
     * when that file is missing, it stays -1 and is tried again on the next call.
     */
    private static int getBuildNumber(){
        if(buildNumber != -1)
            return buildNumber;
        try{
            if("product.build.number".equalsIgnoreCase(AppManagerUtil.getString("product.build.number"))) {
                File f = new File(AM_HOME + "conf" + File.separator + "About.properties");
                if (f.exists()) {
                    Properties p = new Properties();
                    FileInputStream fis = new FileInputStream(f);
                    try {
                        p.load(fis);
                    } finally {
                        fis.close();
                    }
                    buildNumber = Integer.parseInt(p.getProperty("product.build.number"));
                }
            }else{
                // A non-numeric value makes parseInt throw. The exception is printed and -1 is
                // returned.
                buildNumber = Integer.parseInt(AppManagerUtil.getString("product.build.number"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return buildNumber;
    }
    /**This method returns the Monitors  details*/
    public static   void getMonitorsDetails(String fileName){
        PrintWriter pw=null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            String query="";
            long conf=0;
            long unconf=0;
            long total=0;
            long datalength=0;
            long indexlength=0;
            int nooftables=0;
            pw = getFileStream(fileName);
            // The timing summary is always logged, including -1 values, even though the text
            // report below leaves out unset figures.
            String msg = "Archived TimeTaken " + archiveTimetaken + " CleanUp TimeTaken " + cleanupTimetaken+" MaxDCTime "+dcMaxTime+" Resource "+maxTimeResource;
            Constants.logDiagnosticInfo(msg);
            if (archiveTimetaken != -1) {
                pw.println("Archived TimeTaken " + archiveTimetaken + " ms");
            }
            if (cleanupTimetaken != -1) {
                pw.println("CleanUp TimeTaken " + cleanupTimetaken + " ms");
            }
            if (dcMaxTime != -1) {
                pw.println("MaxDCTime " + dcMaxTime + " ms");
            }
            if (maxTimeResource != -1) {
                pw.println("Maxtime Resource " + maxTimeResource);
            }
            // The connection is stored in the shared field so that getDBDetails, which runs next,
            // reuses it instead of opening another.
            con = getDBConnection();
            // Without a connection only this line is written. The timings above are still in the
            // report.
            if(con == null){
                pw.println("Unable to get connection to database. So monitor details will not be available.");
            }else{
            stmt=con.createStatement();
            // One row per monitor type with its count and two average poll intervals, one from
            // each outer join. Types with no joined poll rows get NULL averages.
            String serquery = "select TYPE,count(TYPE) as count,avg(CollectData.POLLINTERVAL) as average,avg(AM_ScriptArgs.pollinterval) as confavg from AM_ManagedObject left outer join CollectData on AM_ManagedObject.ResourceName=CollectData.ResourceName left outer join AM_ScriptArgs on AM_ManagedObject.RESOURCEID=AM_ScriptArgs.resourceid group by TYPE order by count desc, TYPE";//NO I18N
            try{
                rs=stmt.executeQuery(serquery);
                pw.println();
                pw.println("========= ResourceType Count Details ========");//NO I18N
                pw.println("ResourceType:Count:Average_Poll_Interval");//NO I18N
                while(rs.next()){
                    String server=(String)rs.getObject("TYPE");
                    int count=rs.getInt("count");
                    // getInt reads SQL NULL as 0, so the sum equals whichever average exists. For
                    // example, 300 from CollectData with no AM_ScriptArgs row prints 300.
                    int avgPoll = rs.getInt("average")+rs.getInt("confavg");
                    pw.println(server+":"+count+":"+avgPoll);
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(rs!=null){
                    rs.close();
                }
            }
            query = "select AM_ManagedObject.RESOURCENAME,AM_ATTRIBUTES.DISPLAYNAME,ENTITY,count(*) as count from Event,AM_ManagedObject,AM_ATTRIBUTES where Event.SOURCE=AM_ManagedObject.RESOURCEID and Event.CATEGORY=AM_ATTRIBUTES.ATTRIBUTEID group by ENTITY,AM_ManagedObject.RESOURCENAME,AM_ATTRIBUTES.DISPLAYNAME order by count desc, RESOURCENAME, DISPLAYNAME";
            if("pgsql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))){
                // The PostgreSQL variant casts ATTRIBUTEID to varchar for the comparison with
                // Event.CATEGORY; the other databases run the uncast form above.
                query = "select AM_ManagedObject.RESOURCENAME,AM_ATTRIBUTES.DISPLAYNAME,ENTITY,count(*) as count from Event,AM_ManagedObject,AM_ATTRIBUTES where Event.SOURCE=AM_ManagedObject.RESOURCEID and Event.CATEGORY=cast (AM_ATTRIBUTES.ATTRIBUTEID as varchar) group by ENTITY,AM_ManagedObject.RESOURCENAME,AM_ATTRIBUTES.DISPLAYNAME order by count desc, RESOURCENAME, DISPLAYNAME";
            }
            pw.println();
            pw.println("========= Event Count Details ========");
            try{
                rs=stmt.executeQuery(query);
                while(rs.next()){
                    pw.println(rs.getString("RESOURCENAME")+"==>"+rs.getString("DISPLAYNAME")+"==>"+rs.getString("ENTITY")+"==>"+rs.getInt("count"));
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(rs!=null){
                    rs.close();
                }
            }

            // COUNT skips NULLs, so DCSTARTED equal to 2 counts as configured and any other
            // non-null value as unconfigured. A row with NULL DCSTARTED is counted in neither
            // column nor in TOTAL.
            query="select  TYPE,COUNT(CASE WHEN DCSTARTED = 2  THEN DCSTARTED ELSE null END) as CONFIGURED, COUNT(CASE WHEN DCSTARTED != 2  THEN DCSTARTED ELSE null END) as UNCONFIGURED,COUNT(DCSTARTED) as TOTAL from AM_ManagedObject, AM_ManagedResourceType where AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE and TYPE!='Network'  group by TYPE order by TYPE";//NO I18N
            try{
                pw.println("========= Monitor Count Details ========");
                rs=stmt.executeQuery(query);
                while(rs.next()){
                    pw.println();
                    pw.println(rs.getString("TYPE"));
                    // The listed types are split into configured and unconfigured. HAI is only
                    // printed and left out of the totals. Every other type counts fully as
                    // configured. Types A (3 configured, 2 unconfigured, in the list) and B (4,
                    // not listed) give Data Collecting 7, Status Polling 2, Total 9.
                    if(rs.getString("TYPE").equals("WEBLOGIC-server") || rs.getString("TYPE").equals("DB2-server") || rs.getString("TYPE").equals("MYSQL-DB-server") || rs.getString("TYPE").equals("MSSQL-DB-server") || rs.getString("TYPE").equals("SYBASE-DB-server") || (Constants.serverTypes.indexOf(rs.getString("TYPE") ) != -1)){
                        pw.println("Configured   : "+rs.getLong("CONFIGURED"));
                        pw.println("UnConfigured : "+rs.getLong("UNCONFIGURED"));
                        pw.println("Total        : "+rs.getLong("TOTAL"));
                        conf=conf+rs.getLong("CONFIGURED");
                        unconf=unconf+rs.getLong("UNCONFIGURED");
                        total=total+rs.getLong("TOTAL");
                    } else if(rs.getString("TYPE").equals("HAI")){
                        pw.println("Total BA     : "+rs.getLong("TOTAL"));
                    } else {
                        pw.println("Total        : "+rs.getLong("TOTAL"));
                        conf=conf+rs.getLong("TOTAL");
                        total=total+rs.getLong("TOTAL");
                    }
                }

                }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(rs!=null){
                    rs.close();
                }
            }
            pw.println("--------------------------");
            pw.println("TOTAL");
            // The configured total is labelled Data Collecting and the unconfigured total Status
            // Polling.
            pw.println("Data Collecting : "+conf);
            pw.println("Status Polling  : "+unconf);
            pw.println("Total           : "+total);
             // get the number of thresholds created
            try{
                // Counts threshold configurations with no predefined-threshold row, leaving out
                // those whose description carries the URL marker text.
                String threshQuery="select count(AM_THRESHOLDCONFIG.ID) from AM_THRESHOLDCONFIG left outer join AM_PredefinedThreshold on AM_THRESHOLDCONFIG.ID = AM_PredefinedThreshold.THRESHOLDCONFIGURATIONID where THRESHOLDCONFIGURATIONID is null and AM_THRESHOLDCONFIG.DESCRIPTION not like '%##Threshod for URL##%'";//no i18n
                rs = stmt.executeQuery(threshQuery);
                if(rs.next()){
                    pw.println("================Thresholds Created :"+rs.getInt(1)+"==========");
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(rs!=null){
                    rs.close();
                }
            }


             // To get count of actions from different types
            try{
                pw.println("================Actions created==========");
                // Actions are grouped by their numeric type id; rows with type '-1' are left out.
                String actionQuery = "select AM_ACTIONPROFILE.TYPE , count(*) from AM_ACTIONPROFILE where TYPE!='-1' group by TYPE order by TYPE";//NO I18N
                rs = stmt.executeQuery(actionQuery);
                while(rs.next()){
                    pw.println("Action Type ID : "+rs.getInt(1)+ " and Number of Actions present : "+rs.getInt(2));
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            finally{
                if(rs!=null){
                    rs.close();
                }
            }

            try{
                pw.println("================AM_MAS_SERVER table==========");
                pw.println("ID    | SERVERNAME |  HOST  | PORT | ALLOTED_GLOBAL_RANGE | STATE | POLLTOTRY | DISPLAYNAME |  LASTDC  | ENABLE | SSLPORT | CHECKBOX | LASTMAILSENT | LOADFACTOR | MONITORSCOUNT | LICENSESTATUS | EMAILID | SERVERSTATUS | SERVERTYPE | ANOMALYCOUNT | RBMCOUNT | EXTERNALIP | MASGROUPNAME");//NO I18N
                // Dumps every server row ordered by its allotted range, one pipe-separated line
                // per server, matching the header printed above.
                String actionQuery = "select ID, SERVERNAME, HOST, PORT, ALLOTED_GLOBAL_RANGE, STATE, POLLTOTRY, DISPLAYNAME, LASTDC, ENABLE, SSLPORT, CHECKBOX, LASTMAILSENT, LOADFACTOR, MONITORSCOUNT, LICENSESTATUS, EMAILID, SERVERSTATUS, SERVERTYPE, ANOMALYCOUNT, RBMCOUNT, EXTERNALIP, MASGROUPNAME from AM_MAS_SERVER order by ALLOTED_GLOBAL_RANGE";//NO I18N
                rs = stmt.executeQuery(actionQuery);
                while(rs.next()){
                    pw.println(rs.getLong("ID") + "|" + rs.getString("SERVERNAME") + "|" + rs.getString("HOST") + "|" + rs.getLong("PORT") +"|" + rs.getLong("ALLOTED_GLOBAL_RANGE") +"|" + rs.getLong("STATE") + "|" + rs.getLong("POLLTOTRY") + "|" + rs.getString("DISPLAYNAME") + "|"
                            + rs.getLong("LASTDC") +"|" + rs.getString("ENABLE") +"|" + rs.getLong("SSLPORT") + "|" + rs.getString("CHECKBOX") +"|" + rs.getLong("LASTMAILSENT") + "|" + rs.getString("LOADFACTOR") + "|" + rs.getLong("MONITORSCOUNT") + "|" + rs.getString("LICENSESTATUS") +"|" + rs.getLong("EMAILID") + "|" + rs.getInt("SERVERSTATUS") + "|" + rs.getString("SERVERTYPE") + "|" + rs.getLong("ANOMALYCOUNT") +"|" + rs.getLong("RBMCOUNT") +"|" + rs.getString("EXTERNALIP") +"|" + rs.getString("MASGROUPNAME"));
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            finally{
                if(rs!=null){
                    rs.close();
                }
            }

            try{
                pw.println("================AM_GLOBALCONFIG table==========");
                pw.println("NAME    |   VALUE ");//NO I18N
                // Dumps the whole global configuration table as NAME|VALUE lines.
                String actionQuery = "SELECT * FROM AM_GLOBALCONFIG";//NO I18N
                rs = stmt.executeQuery(actionQuery);
                while(rs.next()){
                    pw.println(rs.getString("NAME") + "|" + rs.getString("VALUE") );
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            finally{
                if(rs!=null){
                    rs.close();
                }
            }

            try{
                pw.println("================AM_ManagedResourceType table==========");
                pw.println("RESOURCETYPEID  |  RESOURCETYPE  |  RESOURCEGROUP  |  SUBGROUP  |  DISPLAYNAME  |  DESCRIPTION  |  IMAGEPATH  |  SHORTNAME");//NO I18N
                String actionQuery = "SELECT * FROM AM_ManagedResourceType";//NO I18N
                rs = stmt.executeQuery(actionQuery);
                while(rs.next()){
                    pw.println(rs.getLong("RESOURCETYPEID") + "|" + rs.getString("RESOURCETYPE") + "|" + rs.getString("RESOURCEGROUP") + "|" + rs.getString("SUBGROUP") +"|" + rs.getString("DISPLAYNAME") +"|" + rs.getString("DESCRIPTION") + "|" + rs.getString("IMAGEPATH") + "|" + rs.getString("SHORTNAME"));
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            finally{
                if(rs!=null){
                    rs.close();
                }
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(pw!=null){
                pw.close();
            }
            // The statement is always closed. The shared connection itself is
            // never closed here.
            if(stmt!=null){
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**This method returns the DB details*/
    public static   void getDBDetails(String fileName){
        PrintWriter pw=null;
        Statement stmt = null;
        ResultSet rs = null;
        
        try {
            pw = getFileStream(fileName);
            // Returns the connection already cached by getMonitorsDetails when that step
            // succeeded; otherwise another attempt is made here.
            con = getDBConnection();
            if(con == null){
                pw.println("Unable to get connection to database. So Database details will not be available.");
            }else{
            stmt=con.createStatement();
            // Each database type has its own queries. For any other type value, nothing beyond the
            // connection check is written.
            if("mssql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))){


                //To get DB details

                try{
                    pw.println("--------------------------");
                    pw.println("DB Details :");
                    // sysfiles sizes are in 8 KB pages, so dividing by 128 gives megabytes: 12800
                    // pages is 100.00 MB. getInt then drops the decimals.
                    rs=stmt.executeQuery("select convert(decimal(12,2),round(a.size/128.000,2)) as total_file_size,convert(decimal(12,2),round(fileproperty(a.name,'SpaceUsed')/128.000,2)) as used_size,a.growth,a.maxsize,status,a.FILENAME as filename  from dbo.sysfiles a");
                    while(rs.next()){
                        pw.println("Filename : "+rs.getString("filename"));
                        pw.println("Total Size (MB) : "+rs.getInt("total_file_size"));
                        pw.println("Used Size (MB) : "+rs.getInt("used_size"));
                        // Only positive maxsize values are converted to MB; zero and negative
                        // values are not printed.
                        if(rs.getInt("maxsize") >0){
                            pw.println("Max Size : "+rs.getInt("maxsize")/128);
                        }
                        // For that one status value the growth figure is printed as stored; for
                        // every other status it is divided by 128, like the sizes.
                        if(rs.getInt("status")==1048642){
                            pw.println("Growth (MB) : "+rs.getInt("growth"));
                        }else{
                            pw.println("Growth (MB) : "+rs.getInt("growth")/128);
                        }

                        pw.println("status : "+rs.getInt("status"));
                    }
                    pw.println("--------------------------");
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    if(rs!=null){
                        rs.close();
                    }
                }

                // Table Details
                try {
                    pw.println("--------------------------");
                    pw.println("Table Details :");
                    pw.println("Table, Number of Rows, Total Size (MB)");//NO I18N
                    // Per table: the row count from the clustered or heap index row, and the
                    // reserved pages multiplied by a value from master.dbo.spt_values and divided
                    // twice by 1024. Sorted by row count descending.
                    rs=stmt.executeQuery("SELECT Table_Name, (SELECT ROWS FROM sysindexes S WHERE S.Indid < 2 AND S.ID = OBJECT_ID(A.Table_Name)) AS Total_Rows, Total_Space_MB FROM (SELECT QUOTENAME(OBJECT_NAME(si.id)) AS Table_Name,CONVERT(Numeric(15,2),(((CONVERT(Numeric(15,2),SUM(si.Reserved)) * (SELECT LOW FROM master.dbo.spt_values (NOLOCK) WHERE number = 1 AND type = 'E')) / 1024.)/1024.)) AS Total_Space_MB FROM sysindexes si (NOLOCK) INNER JOIN sysobjects so (NOLOCK) ON si.id = so.id AND so.type IN ('U')WHERE indid IN (0, 1, 255) GROUP BY QUOTENAME(OBJECT_NAME(si.id))) as A ORDER BY Total_Rows DESC");//NO I18N
                    while(rs.next()){
                        // getLong truncates the numeric size, so a table of 0.75 MB prints as 0.
                        pw.println(rs.getString("Table_Name")+", "+rs.getLong("Total_Rows")+", "+rs.getLong("Total_Space_MB"));//NO I18N
                    }
                    pw.println();
                    pw.println("--------------------------");
                }catch(Exception e){
                    e.printStackTrace();
                }finally {
                    rs.close();
                }

                // DB Process
                try{
                    pw.println("--------------------------");
                    pw.println("DB Process");
                    pw.println("session_id | Query | status | command | start_time | cpu_time_sec | elapsed_time_sec | database_name | user_name | blocking_session_id | wait_time_sec | wait_resource");
                    // Lists the requests currently executing on the server, together with their
                    // SQL text, timings in seconds and blocking session.
                    rs = stmt.executeQuery("SELECT req.session_id, sqltext.TEXT, req.status, req.command, req.start_time, (req.cpu_time/1000) as cpu_time_sec, (req.total_elapsed_time/1000) as elapsed_time_sec, db_name(database_id) as database_name, USER_NAME(user_id)  as user_name, req.blocking_session_id, req.wait_type, (req.wait_time/1000) as wait_time_sec, req.wait_resource, req.transaction_id FROM sys.dm_exec_requests req CROSS APPLY sys.dm_exec_sql_text(sql_handle) AS sqltext order by start_time");//NO I18N
                    while(rs.next()){
                        pw.println(rs.getInt("session_id")+" | "+rs.getString("TEXT")+" | "+rs.getString("status")+" | "+rs.getString("command")+" | "+rs.getString("start_time")+" | "+rs.getLong("cpu_time_sec")+" | "+rs.getLong("elapsed_time_sec")+" | "+rs.getString("database_name")+" | "+rs.getString("user_name")+" | "+rs.getInt("blocking_session_id")+" | "+rs.getString("wait_type")+" | "+rs.getLong("wait_time_sec")+" | "+rs.getString("wait_resource")+" | "+rs.getLong("transaction_id"));
                    }
                    pw.println();
                    pw.println("--------------------------");
                }catch(Exception e){
                    e.printStackTrace();
                }
                finally{
                    if(rs!=null){
                        rs.close();
                    }
                 }

            }else if("pgsql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))){
                pw.println("--------------------------");
                pw.println("DB Details");
                //DB Total size details
                try{
                    // Size of the current database in bytes, converted to megabytes by FormatUtil.
                    rs=stmt.executeQuery("select pg_database_size(pg_database.datname) as size from pg_database where datname=current_database()");
                    if(rs.next()){
                        pw.println("DB Total Size : "+FormatUtil.formatBytesToMB(rs.getString("size"))+" (MB)");
                        pw.println();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    if(rs!=null){
                        rs.close();
                    }
                }

                //TOtal table size from database
                try{
                    pw.println("Table, Approx. Rows, Data Size (MB), Index Size (MB), Total Size (MB)");//NO I18N
                    // n_live_tup is the statistics estimate of live rows, which is why the header
                    // says approximate.
                    rs=stmt.executeQuery("SELECT relname as tablename ,n_live_tup as rows, pg_table_size(RELID) as datasize, pg_indexes_size(RELID) as indexsize FROM pg_stat_user_tables order by rows desc, tablename");
                    while(rs.next()){
                        // The total is added as bytes before converting, so it is not a sum of the
                        // two already-rounded MB figures.
                        pw.println(rs.getString("tablename")+", "+rs.getLong("rows")+", "+FormatUtil.formatBytesToMB(rs.getString("datasize"))+", "+FormatUtil.formatBytesToMB(rs.getString("indexsize"))+", "+FormatUtil.formatBytesToMB(String.valueOf(rs.getLong("datasize")+rs.getLong("indexsize"))));//NO I18N
                    }
                    pw.println();
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    if(rs!=null){
                        rs.close();
                    }
                }
                pw.println("--------------------------");

                //DB Process
                pw.println("DB Process");
                try{
                    pw.println("Database_Name | PID | USERNAME | CLIENT_ADDRESS | BACKEND_START | XACT_START | QUERY_START | STATE_CHANGE | WAITING | STATE | QUERY");
                    // One line per server backend, ordered by state and then process id.
                    rs=stmt.executeQuery("select datname, pid, usename, client_addr, backend_start, xact_start, query_start, state_change, waiting, state, query from pg_stat_activity order by STATE, PID");//NO I18N
                    while(rs.next()){
                        pw.println(rs.getString("datname")+" | "+rs.getInt("pid")+" | "+rs.getString("usename")+" | "+rs.getString("client_addr")+" | "+rs.getString("backend_start")+" | "+rs.getString("xact_start")+" | "+rs.getString("query_start")+" | "+rs.getString("state_change")+" | "+rs.getString("waiting")+" | "+rs.getString("state")+" | "+rs.getString("query"));//NO I18N
                    }
                    pw.println();
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    if(rs!=null){
                        rs.close();
                    }
                }
                pw.println("--------------------------");

            }else if("mysql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))){

                //Table Details
                int nooftables=0;
                long datalength=0;
                long indexlength = 0;
                try {
                    pw.println("--------------------------");
                    pw.println("Table Details");
                    pw.println("Name, Rows, Data Size, Index Size, Collation, Comment");//No I18N
                    // Every table in the current schema, with its sizes added into the counters
                    // that the summary below prints.
                    rs=stmt.executeQuery("show table status");
                    while(rs.next()){
                        pw.println(new StringBuilder(rs.getString("Name")).append(",").append(rs.getLong("Rows")).append(",").append(rs.getLong("Data_length")).append(",").append(rs.getLong("Index_length")).append(",").append(rs.getString("Collation")).append(",").append(rs.getString("Comment")).toString());//No I18N
                        nooftables++;
                        datalength = datalength + rs.getLong("Data_length");
                        indexlength = indexlength + rs.getLong("Index_length");
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    if(rs!=null){
                        rs.close();
                    }
                }
                pw.println("--------------------------");
                 // print the table count and sizes from db.
                pw.println("DB Details");
                pw.println("Number of Tables  : "+nooftables);
                // Divided as doubles, so the sizes print with a fraction: 1,572,864 bytes gives
                // 1.5 (MB).
                pw.println("Total Data Length : "+datalength/(1024.0*1024.0)+" (MB)");
                pw.println("Index Data Length : "+indexlength/(1024.0*1024.0)+" (MB)");
                pw.println("Total Size        : "+(datalength+indexlength)/(1024.0*1024.0)+" (MB)");

                //DB Status
                try {
                    pw.println("--------------------------");
                    pw.println("MySQL Status");
                    // Dumps every server status variable as name = value.
                    rs = stmt.executeQuery("show status");
                    while(rs.next()){
                        pw.println(rs.getString("Variable_name")+" = "+rs.getString("Value"));
                    }
                    pw.println();
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    if(rs!=null){
                        rs.close();
                    }
                }

                //DB Process
                try{
                    pw.println("--------------------------");
                    pw.println("MySQL FULL PROCESSLIST");
                    pw.println("Id  | User | Host | DB | Command | Time | State | Info ");
                    // FULL shows each statement's complete text in Info instead of a shortened
                    // form.
                    rs = stmt.executeQuery("SHOW FULL PROCESSLIST");//NO I18N
                    while(rs.next()){
                        pw.println(rs.getInt("Id")+" | "+rs.getString("User")+" | "+rs.getString("Host")+" | "+rs.getString("db")+" | "+rs.getString("Command")+" | "+rs.getLong("Time")+" | "+rs.getLong("State")+" | "+rs.getString("Info"));
                    }
                    pw.println();
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    if(rs!=null){
                        rs.close();
                    }
                }
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if(pw!=null){
                pw.close();
            }
            if(stmt!=null){
                   try {
                       stmt.close();
                   } catch (SQLException ex) {
                       ex.printStackTrace();
                   }
            }
        }

    }
    /**
     * Returns the cached connection when one exists. In server mode it first tries the pool, and
     * any Throwable from the pool falls through to a direct connection. The direct path reads
     * working/conf/database_params.conf and picks driver and URL by database type. It returns null
     * on failure.
     */
    private static Connection getDBConnection(){
        try {
            if(con!=null){
                return con;
            }
            if(!commandPrompt){
                try{
                    // The pooled connection is not stored here; it ends up in the shared field
                    // because the callers assign the result to con.
                    return AMConnectionPool.getConnection();
                }catch(Throwable e){
                }
            }
            Properties props = new Properties();
            String fileName = ".."+File.separator+"working" + File.separator + "conf" + File.separator + "database_params.conf";
            DBParamsParser dbpp = DBParamsParser.getInstance(new File(fileName));
            // Calls the static parseURL(String) by reflection and expects Properties with HOST,
            // PORT and DBNAME taken from the configured URL.
            Properties p = (Properties) Class.forName("com.adventnet.appmanager.server.framework.AMAutomaticPortChanger").getMethod("parseURL", String.class).invoke(null, dbpp.getURL());
            if (p.getProperty("HOST") != null) {
                props.put("servername", p.getProperty("HOST"));
            } else {
                props.put("servername", "localhost"); //NO i18N
            }
            props.put("user", dbpp.getUserName());
            // Properties is a Hashtable and rejects null values, so the password is set only when
            // one is configured.
            if (dbpp.getPassword() != null) {
                props.put("password", dbpp.getPassword());
            }

            // PostgreSQL is the default. The mssql and mysql branches below replace both driver
            // and URL.
            String driver = "org.postgresql.Driver"; //NO I18N

            String url = "jdbc:postgresql://" + props.getProperty("servername") + ":" + p.getProperty("PORT") + "/" + p.getProperty("DBNAME");

            if ("mssql".equalsIgnoreCase(System.getProperty("am.dbserver.type")))
            {
                driver = "net.sourceforge.jtds.jdbc.Driver";//NO i18N
                if (p.getProperty("DBNAME").indexOf("instance") != -1) //NO i18N
                {
                    url = "jdbc:jtds:sqlserver:///:" + p.getProperty("DBNAME");//NO i18N
                }
                else
                {
                    url = "jdbc:jtds:sqlserver://:" + p.getProperty("PORT") + "/" + p.getProperty("DBNAME");//NO i18N
                }
                props.put("useNTLMv2", "true");//NO i18N
                props.put("socketTimeout", Constants.socketTimeOut * 1000);//NO i18N
                props.put("loginTimeout", "30");//NO i18N
            }
            else if ("mysql".equalsIgnoreCase(System.getProperty("am.dbserver.type")))
            {
               driver = "org.gjt.mm.mysql.Driver";
               url = "jdbc:mysql://" + props.getProperty("servername") + ":" + p.getProperty("PORT") + "/" + p.getProperty("DBNAME") + "?characterEncoding=UTF-8";
               props.put("connectTimeout", Constants.socketTimeOut * 1000);
               props.put("socketTimeout", Constants.socketTimeOut * 1000);
            }

            Driver d = null;
            try
            {
                // If the driver class cannot be loaded, the stack trace is printed and con is
                // returned, which is still null at this point.
                d = (Driver) Class.forName(driver).newInstance();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return con;
            }
            // Driver.connect returns null when the driver does not accept the URL, and any
            // exception here is swallowed, so callers must check for null.
            con = d.connect(url, props);
        } catch (Exception e) {
        }
        return con;
    }

    /**This method generates the Thread Dump details*/
    public static void getThreadDumpDetails(){
        try{
            // In server mode the dump is taken in process; in a standalone run it is fetched over
            // a URL. Any failure is ignored and the archive is built without a dump.
            ThreadDumpBean dump = new ThreadDumpBean();
            if(!commandPrompt){
                dump.printStackTrace();
            }else{
                dump.generateUrlThreadDump();
            }
        }catch(Exception e){
        }
    }


    
    /**
     * Returns the provided string Address as a long (eg. the
     * AddressValue for IP version 4 or best fit for IP version 6).
     *
     * @param ipaddress The ipaddress in form of a string.
     * @return          The ipaddress in form of a long.
     */
    public static long getAddrLong(String ipaddress) {
        int[] addr = getAddrArray(ipaddress);
        if(addr==null){
            // Invalid input gives 0, the same value as 0.0.0.0.
            return 0;
        }else{
            long laddr = 0;
            for (int i = 0; i < 4; i++)
                laddr |= ((long)addr[i]) << (8*(3-i));
            return laddr;
        }
    }

    /**
     * Returns the provided string Address as an array of integers.
     *
     * @param address The ipaddress in form of a string.
     * @return          The ipaddress in form of a array of seperated numbers of integer type.
     */
    public static int[] getAddrArray(String address){

        if(address==null){
            return null;
        }

       //Check for ipv6
        if(address.indexOf(":") != -1) {
            return getIPV6AddrArray(address);
        }

        StringTokenizer st = new StringTokenizer(address,".");
        // StringTokenizer merges repeated dots and ignores a trailing one. "1..2.3.4" has three
        // tokens and is rejected, while "1.2.3.4." has four and is accepted.
        if(st.countTokens() != 4) {
            return null;
        }
        int[] addr = new int[4];
        try
        {
            for(int i=0;i<4;i++){
                // parseInt accepts signs: "-1" parses and is rejected by the range check below,
                // and "+1" passes as 1.
                addr[i]=Integer.parseInt(st.nextToken());
            }
        }
        catch(NumberFormatException ne){
            return null;
        }

        // Valid entry between 0..255
        for(int i=0;i<4;i++){
            if(addr[i]<0 || addr[i]> 255){
                return null;
            }
        }
        return addr;
    }
    /**
     * Turns an IPv6 address into 16 byte values, two per group. getHostAddress writes all eight
     * groups without "::" shortening, for example 0:0:0:0:0:0:0:1; the string is kept as given
     * when resolving fails.
     */
    private static int[] getIPV6AddrArray(String address){
        try{
                        final InetAddress inet = InetAddress.getByName(address);
		        address = inet.getHostAddress();
            }catch (UnknownHostException e) {
                        //Do nothing
           }
           //Process the address
                  StringTokenizer st = new StringTokenizer(address,":");
                        // An address that still uses "::" shortening, or that carries an extra
                        // token, does not have exactly eight groups and is rejected.
                        if(st.countTokens() != 8){
                                return null;
                        }
                    String[] parts = new String[8];
                    for(int i=0;i<8;i++){
                             parts[i]=st.nextToken();
                         }
                    int[] addr = new int[16];
                 int k=0;
                 for(int i=0; i< parts.length; i++){
                       // Each group is left-padded to four hex digits and split into two bytes:
                       // "db8" becomes "0db8", which gives 0x0d = 13 and 0xb8 = 184.
                       int j = parts[i].length();
                       for(; j<4; j++){
                              parts[i] = "0" +parts[i];              
                  }
                      String high = parts[i].substring(0, 2);
                      String low = parts[i].substring(2);
                  try {
                       addr[k++]=Integer.parseInt(high,16);
                      addr[k++]=Integer.parseInt(low, 16);
                   }
            catch(NumberFormatException ne){
                   return null;
               }
            }
           // Valid entry between 0..255
             for(int i=0; i< 16; i++){
                     if(addr[i]<0 || addr[i]> 255){
                          return null;
                   }
           }
           return addr;        
         }
    
    /**
     * getSystemInformation
     * This method used to execute the Command
     */
    private static void getSystemInformation()  {
        String osName=System.getProperty("os.name");
        // Command output goes to logsDirectory/diagnostics/systeminfo.txt, which is inside the
        // zipped tree.
        String logDir = logsDirectory+"diagnostics";
        StringBuffer sysinfobuf=null;
        BufferedReader reader=null;
        FileWriter fw=null;

        File diagnoseDir =  new File(logDir);
        if(!diagnoseDir.exists()){
            diagnoseDir.mkdirs();
        }
        try{
            File sysinfoFile = new File(logDir + File.separator+"systeminfo.txt");
            // The old file is removed first, because each command below appends to it; without the
            // delete, every run would add to the previous run's output.
            if (sysinfoFile.exists()) {
                sysinfoFile.delete();
            }
        }catch(Exception exc){
            System.out.println("Unable to delete sysinfo file");
        }

        // Only Linux and Windows are handled; on any other system no system information is
        // collected.
        if(osName.startsWith("Linux")){
            String[] cmdarr={"cat /proc/meminfo","cat /proc/cpuinfo","df -h" ,"/usr/bin/top -b -n 1","netstat -an"};
            for(int i=0;i<cmdarr.length;i++){

                try{
                    sysinfobuf=new StringBuffer();
                    String cmd=cmdarr[i];
                    // A fresh appending writer is opened for each command, so one failed command
                    // does not stop the ones after it.
                    fw=new FileWriter(logDir + File.separator+"systeminfo.txt",true);

                    // Only standard output is read; anything the command writes to its error
                    // stream is not captured.
                    Process p = Runtime.getRuntime().exec(cmd);
                    reader=new BufferedReader(new InputStreamReader(p.getInputStream(  )));
                    String sysinfoStr="";

                    while((sysinfoStr=reader.readLine())!=null){
                        sysinfobuf.append(sysinfoStr+"\n");
                    }

                    fw.write(sysinfobuf.toString());

                }
                catch(Exception exc){
                    exc.printStackTrace();
                }finally{
                    try{
                        if(fw!=null){
                            fw.close();
                        }
                    }catch(Exception exc){
                    }
                }
            }
        }else if(osName.startsWith("Windows")){
            // The Windows list adds WMI queries run through cscript scripts in
            // working/conf/application/scripts, alongside the built-in commands.
            String scriptdir= AM_HOME+File.separator+"working"+File.separator+"conf" +File.separator+ "application"+File.separator+"scripts"+File.separator;
            String[] cmdarr={"systeminfo","tasklist /V","netstat -an","cscript "+scriptdir+"PhyMemCpuImportProduct.vbs localhost","cscript "+scriptdir+"memory.vbs localhost","cscript "+scriptdir+"disk.vbs localhost","cscript "+scriptdir+"wmiget.vbs localhost \"Select * from Win32_Processor\"","cscript "+scriptdir+"wmiget.vbs localhost \"Select * from Win32_Process\""};

            for(int i=0;i<cmdarr.length;i++){
                try{
                    sysinfobuf = new StringBuffer();
                    String cmd = cmdarr[i];
                    fw = new FileWriter(logDir + File.separator+"systeminfo.txt",true);
                    Process p = Runtime.getRuntime().exec(cmd);
                    reader=new BufferedReader(new InputStreamReader(p.getInputStream(  )));

                    String sysinfoStr="";

                    while((sysinfoStr=reader.readLine())!=null){
                        sysinfobuf.append(sysinfoStr+"\n");
                    }

                    fw.write (sysinfobuf.toString());

                }catch(Exception exc){
                    exc.printStackTrace();
                }finally{
                    try{
                        if(fw!=null){
                            fw.close();
                        }
                        // Unlike the Linux loop, this loop also closes the reader after each
                        // command.
                        if(reader!=null){
                            reader.close();
                        }
                    }catch(Exception exc){
                        System.out.println("Error while closing stream "+exc.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Runs every command listed in working/conf/command.properties and writes each one's standard
     * output to logsDirectory/debug/<key>.txt. The file is overwritten each time. Failures are
     * printed, and the first exception ends the remaining commands.
     */
    public static void executeCommand()
    {
        try
        {
            // The local copy has the same value as the AM_HOME field.
            String AM_HOME=".."+File.separator;
            Properties commandProps = new Properties();
            AMLog.debug("AM_HOME "+AM_HOME);
            try (FileInputStream in = new FileInputStream(AM_HOME+"working"+File.separator+"conf"+File.separator+"command.properties")) { commandProps.load(in); }
            AMLog.debug("The content of command.properties is : "+commandProps);
            Enumeration e = commandProps.propertyNames();

            while(e.hasMoreElements())
            {
                String key = (String)e.nextElement();
                String value = commandProps.getProperty(key);
                AMLog.debug("The command to be executed is : "+value);
                Process p = Runtime.getRuntime().exec(value);
                if(p != null)
                {
                    InputStreamReader stdout = new InputStreamReader(p.getInputStream());
                    File file = new File(logsDirectory + "debug" + File.separator+key+".txt");
                    FileOutputStream fileOut = new FileOutputStream(file);
                    try {
                        // The first read blocks until the command prints something or closes its
                        // output, so a command that never writes and never exits would hang this
                        // loop.
                        int c = stdout.read();
                        if (c != -1) { fileOut.write(c); }
                        while (c != -1) {
                            // When no more input is ready, exitValue tells whether the process has
                            // ended. If it has, the loop stops; if not, it throws and the loop
                            // waits 100 ms before checking again.
                            if (!stdout.ready()) {
                                try { p.exitValue(); break; }
                                catch (IllegalThreadStateException itse) {
                                    try { Thread.sleep(100); } catch (InterruptedException ie) {}
                                }
                            }
                            else {
                                c = stdout.read();
                                fileOut.write(c);
                            }
                        }
                    }
                    catch (IOException ex) {
                        // On a read or write failure the process is killed. The finally block then
                        // closes both streams once more.
                        p.destroy();
                        try {
                            stdout.close();
                            fileOut.close();
                        } catch(IOException e1){}
                    }
                    finally
                    {
                        stdout.close();
                        fileOut.close();
                    }
                }
            }
        }
        catch(Exception exep)
        {
            exep.printStackTrace();
        }
    }

    /**
     * Returns the machine boot time as text from an OS command, an empty string when no matching
     * line is found, or an error message when the command fails.
     */
    public static String getServerStartTime() {
        String startedTime = "";
        String os = System.getProperty("os.name").toLowerCase();
        try {
            if (os.contains("win")) {
                Process p = Runtime.getRuntime().exec("NET STATISTICS WORKSTATION");//No I18N
                java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream()));
                String line;
                try {
                    while ((line = in.readLine()) != null) {
                        // The matching line's label is removed and the rest trimmed: "Statistics
                        // since <time>" gives "<time>".
                        if (line.startsWith("Statistics since")) {
                            startedTime = line;
                            startedTime = startedTime.replace("Statistics since", "");
                            startedTime = startedTime.trim();
                            break;
                        }
                    }
                } finally {
                    in.close();
                    p.getErrorStream().close();
                    p.getOutputStream().close();
                }
            } else {
                Process p = Runtime.getRuntime().exec("who -b");
                java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream()));
                String line;
                try {
                    while ((line = in.readLine()) != null) {
                        // The who -b line "system boot  <time>" gives "<time>" after the label is
                        // removed and trimmed.
                        if (line.contains("system boot")) {
                            startedTime = line;
                            startedTime = startedTime.replace("system boot", "");
                            startedTime = startedTime.trim();
                            break;
                        }
                    }
                } finally {
                    // All three process streams are closed, but the process is not waited for.
                    in.close();
                    p.getErrorStream().close();
                    p.getOutputStream().close();
                }
            }
        } catch (Exception e) {
            startedTime = "Exception in getting start time of the server :" + e.toString();
        }
        return startedTime;
    }

    /**
     * Adds the names of .ppm files in the installation's Patch folder to the given list and
     * returns that list. A missing folder adds "No PPM applied"; an existing folder with no .ppm
     * files adds nothing.
     */
    public static List<String> listPPM(List<String> ppmList){
        String patchFolderPath = AM_HOME + File.separator + "Patch";
        try{
            File file = new File(patchFolderPath);
            if(file.exists()){
                File[] listOfFiles = file.listFiles();
                for (File f : listOfFiles) {
                    if (f.getName().endsWith(".ppm"))
                        ppmList.add(f.getName());
                }
            } else {
                ppmList.add("No PPM applied");
            }
        } catch(Exception e){
            // On any exception the list gets a text entry with the error, so the report shows the
            // failure instead of an empty section.
            ppmList.add("Exception in getting ppm list : " + e.toString());
        }
        return ppmList;
    }
}
