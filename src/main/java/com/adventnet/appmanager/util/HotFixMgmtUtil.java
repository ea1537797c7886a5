/*
 * Tracks hotfix packages per server in the AM_HOTFIXDETAILS table and moves them through a
 * download stage and an apply stage. doHotfixDownloadCheck reads rows whose download is neither
 * COMPLETED nor INCOMPATIBLE. It marks a row INCOMPATIBLE when the version prefix of its package
 * name differs from the running version, and otherwise runs an external download script, then
 * records COMPLETED or FAILED by comparing the file's MD5 with the stored checksum.
 * doHotfixUpgradeCheck takes rows with a COMPLETED download and an unfinished upgrade, extracts
 * each archive, copies it to appliedHotfixes and restarts the service if any package applied. The
 * status columns are the only state linking the two stages.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public final class HotFixMgmtUtil {

   /**
    * Missing properties fall back to "NONE", a fixed checksum placeholder or 0. The timestamp is
    * placed without quotes, so it must be numeric text. Without serverId no statement is built and
    * the empty string is what reaches executeUpdateStmt. A SQLException is printed, not thrown.
    */
   public static void insertHotfixDetails(final Properties props) {
      final String serverId = props.getProperty("serverId");
      String hotfixDetailsQry = "";
      if (serverId != null) {
         final String packageName = props.getProperty("packageName", "NONE");
         final String downloadStatus = props.getProperty("downloadStatus", "NONE");
         final String upgradeStatus = props.getProperty("upgradeStatus", "NONE");
         final String checkSum = props.getProperty("checkSum", "abcdefgh");
         final String timeStamp = props.getProperty("timeStamp", "0");
         hotfixDetailsQry = "insert into AM_HOTFIXDETAILS (SERVERID, PACKAGENAME, DOWNLOADSTATUS, UPGRADESTATUS, CHECKSUM, UPGRADE_TIMESTAMP) values ('" + serverId + "','" + packageName + "','" + downloadStatus + "','" + upgradeStatus + "','" + checkSum + "'," + timeStamp + ")";
      }
      try {
         AMLog.logUpgradeDebug("AM_HOTFIXDETAILS insert Query == " + hotfixDetailsQry);
         AMConnectionPool.executeUpdateStmt(hotfixDetailsQry);
      }
      catch (SQLException e) {
         e.printStackTrace();
      }
   }

   /**
    * Rows are matched on the serverId and packageName pair, so a caller that omits packageName
    * matches only a row whose name is literally "NONE". The other columns get the same defaults as
    * the insert.
    */
   public static void updateHotfixDetails(final Properties props) {
      final String serverId = props.getProperty("serverId");
      String hotfixDetailsQry = "";
      if (serverId != null) {
         final String packageName = props.getProperty("packageName", "NONE");
         final String downloadStatus = props.getProperty("downloadStatus", "NONE");
         final String upgradeStatus = props.getProperty("upgradeStatus", "NONE");
         final String checkSum = props.getProperty("checkSum", "abcdefgh");
         final String timeStamp = props.getProperty("timeStamp", "0");
         hotfixDetailsQry = "UPDATE AM_HOTFIXDETAILS set DOWNLOADSTATUS='" + downloadStatus + "', UPGRADESTATUS='" + upgradeStatus + "', CHECKSUM='" + checkSum + "', UPGRADE_TIMESTAMP=" + timeStamp + " where SERVERID='" + serverId + "' and PACKAGENAME='" + packageName + "'";
      }
      try {
         AMLog.logUpgradeDebug("AM_HOTFIXDETAILS update Query == " + hotfixDetailsQry);
         AMConnectionPool.executeUpdateStmt(hotfixDetailsQry);
      }
      catch (SQLException e) {
         e.printStackTrace();
      }
   }

   /**
    * serverID is placed unquoted in the select, so it must be numeric text. Only a SQLException is
    * caught here. Any other failure while handling a row leaves that row and the later rows
    * unprocessed.
    */
   public static void doHotfixDownloadCheck(String runningVersion, final String serverID) {
      final String hotfixDetailsSelectQuery = "select PACKAGENAME,CHECKSUM from AM_HOTFIXDETAILS where serverID=" + serverID + " and DOWNLOADSTATUS NOT IN ('COMPLETED','INCOMPATIBLE')";
      ResultSet rs = null;
      try {
         AMLog.logUpgradeDebug("doHotfixDownloadCheck");
         rs = AMConnectionPool.executeQueryStmt(hotfixDetailsSelectQuery);
         while (rs.next()) {
            String currentPackageName = rs.getString(1);
            final String currentChecksum = rs.getString(2);
            // Every package name must contain an underscore, otherwise substring(0, -1) throws.
            // Example: "12345_fix.ppm" gives version 12345, which is compared with runningVersion
            // ignoring case.
            final String versionNumber = currentPackageName.substring(0, currentPackageName.indexOf("_"));
            if (versionNumber.equalsIgnoreCase(runningVersion)) {
               // "STARTED" is the only status that doHotfixDownloadEach acts on.
               doHotfixDownloadEach("STARTED", currentChecksum, currentPackageName, serverID);
            }
            else {
               // Once a row is marked INCOMPATIBLE, the select above excludes it on later runs.
               final String hotfixDetailsQry = "UPDATE AM_HOTFIXDETAILS set DOWNLOADSTATUS='INCOMPATIBLE' where SERVERID='" + serverID + "' and PACKAGENAME='" + currentPackageName + "'";
               SWMgmtUtil.updateSWDetails(hotfixDetailsQry);
            }
         }
      }
      catch (SQLException e) {
         e.printStackTrace();
      }
      finally {
         AMConnectionPool.closeStatement(rs);
      }
   }

   /**
    * Reads the row's current download status and stored timestamp, and skips the row if a download
    * is IN_PROGRESS or already COMPLETED. Otherwise it builds a command line for the platform
    * script, runs it to completion and judges the result by MD5. The stored timestamp is written
    * back unchanged in both outcome updates.
    */
   private static void doHotfixDownloadEach(final String status, final String checksum, final String packageName, final String serverID) {
      final String homeDir = System.getProperty("webnms.rootdir");
      // Files are saved to <webnms.rootdir>/hotfixes/<packageName>, the same path that
      // hotfixUnzipEachPackage later reads.
      final String ppmname_with_location = homeDir + File.separator + "hotfixes" + File.separator + packageName;
      if ("STARTED".equals(status)) {
         String preDownloadStatusQry = "select DOWNLOADSTATUS from AM_HOTFIXDETAILS where SERVERID=" + serverID + " and PACKAGENAME='" + packageName + "'";
         final String preDownloadStatus = SWMgmtUtil.getSingleDataFromDB(preDownloadStatusQry);
         preDownloadStatusQry = "select UPGRADE_TIMESTAMP from AM_HOTFIXDETAILS where SERVERID=" + serverID + " and PACKAGENAME='" + packageName + "'";
         final String timeStamp = SWMgmtUtil.getSingleDataFromDB(preDownloadStatusQry);
         // An IN_PROGRESS row is left untouched, so a second run does not start a parallel
         // download of the same package.
         if (preDownloadStatus != null && !preDownloadStatus.equals("") && preDownloadStatus.equals("IN_PROGRESS")) {
            AMLog.logUpgradeDebug("DOWNLOAD Download is already in progress. Check whether synch is happening properly");
            return;
         }
         if (preDownloadStatus != null && !preDownloadStatus.equals("") && preDownloadStatus.equals("COMPLETED")) {
            AMLog.logUpgradeDebug("DOWNLOAD Download was already completed for PACKAGENAME :" + packageName);
            return;
         }
         final String webSiteLocation = "http://HOTFIX";
         String downloadScript = "sh bin/download.sh";
         if (System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows")) {
            downloadScript = "cmd /C bin\\download.bat";
         }
         String downloadCmd = downloadScript;
         // By default the file server is the admin server over https. A standby node instead uses
         // the active host's host, port and protocol.
         String fileServerHost = EnterpriseUtil.getAdminServerHost();
         String fileServerPort = EnterpriseUtil.getAdminServerPort();
         String fileServerProtocol = "https";
         if (HAMgmtUtil.isCurrentStandby()) {
            final Map<String, String> swProps = HAMgmtUtil.getActiveHostProps();
            fileServerHost = swProps.get("host");
            fileServerPort = swProps.get("port");
            fileServerProtocol = swProps.get("protocol");
         }
         // The script receives its arguments by position: site, host, port, protocol, path,
         // standby flag, then the optional proxy host, port, user and password. Any new argument
         // must go at the end to keep these positions. Only Windows quotes the path.
         if (!System.getProperty("os.name").startsWith("Windows") && !System.getProperty("os.name").startsWith("windows")) {
            downloadCmd = downloadCmd + "  " + webSiteLocation + " " + fileServerHost + " " + fileServerPort + " " + fileServerProtocol + " " + ppmname_with_location;
         }
         else {
            downloadCmd = downloadCmd + " " + webSiteLocation + " " + fileServerHost + " " + fileServerPort + " " + fileServerProtocol + " " + "\"" + ppmname_with_location + "\"";
         }
         final boolean isCurrentStandby = HAMgmtUtil.isCurrentStandby();
         if (isCurrentStandby) {
            downloadCmd += " true";
         }
         else {
            downloadCmd += " false";
         }
         // "false" stays in place if the lookup throws, so the download goes ahead without proxy
         // arguments.
         String proxyEnabled = "false";
         try {
            proxyEnabled = DBUtil.getGlobalConfigValue("useproxy");
         }
         catch (Exception e) {
            AMLog.logUpgradeErr("DOWNLOAD Problem in getting useproxy. Hence proceed with No Proxy. ", e);
         }
         // the logged form of the command never carries the proxy password
         String downloadCmdForLog = downloadCmd;
         // Proxy arguments are added only when useproxy is exactly "true" and this node is not
         // standby.
         if (proxyEnabled.equals("true") && !HAMgmtUtil.isCurrentStandby()) {
            final Properties props = ProxyUtil.getProxyProps();
            final String proxyHost = props.getProperty("host");
            final String proxyPort = props.getProperty("port");
            final String proxyUserName = props.getProperty("username");
            final String proxyPwd = props.getProperty("password");
            downloadCmd = downloadCmd + " " + proxyHost + " " + proxyPort + " " + proxyUserName + " " + proxyPwd;
            downloadCmdForLog = downloadCmdForLog + " " + proxyHost + " " + proxyPort + " " + proxyUserName + " ******";
         }
         AMLog.logUpgradeDebug("DOWNLOAD Download cmd = " + downloadCmdForLog);
         Process downloadProcess = null;
         try {
            // Runtime.exec splits this string on whitespace, so the double space above yields no
            // empty argument. On Unix, a path containing spaces becomes several arguments.
            downloadProcess = Runtime.getRuntime().exec(downloadCmd);
         }
         catch (IOException e2) {
            AMLog.logUpgradeErr("DOWNLOAD Problem in executing download.bat script ", e2);
         }
         try {
            AMLog.logUpgradeDebug("DOWNLOAD PROCESS Started");
            InputStream is = null;
            InputStream es = null;
            is = downloadProcess.getInputStream();
            es = downloadProcess.getErrorStream();
            // Both output pipes get their own started thread before waitFor. A child process can
            // stall if its pipes are left unread.
            final ReaderThread inpThread = new ReaderThread(is);
            final ReaderThread errThread = new ReaderThread(es);
            inpThread.start();
            errThread.start();
            downloadProcess.waitFor();
            AMLog.logUpgradeDebug("DOWNLOAD PROCESS Completed");
         }
         catch (InterruptedException e3) {
            AMLog.logUpgradeErr("DOWNLOAD Problem in reading download.bat  script output/error ", e3);
         }
         catch (Exception e4) {
            AMLog.logUpgradeErr("DOWNLOAD Problem in downloading PPM ", e4);
         }
         String hotfixDetailsQry = "";
         final File ppmFile = new File(homeDir + File.separator + "hotfixes" + File.separator + packageName);
         String latestChkSum = null;
         // The outcome depends only on this digest matching the stored checksum. The script's exit
         // status is not consulted.
         latestChkSum = SWMgmtUtil.findMD5Sum(ppmFile);
         if (checksum.equals(latestChkSum)) {
            // Setting UPGRADESTATUS to STARTED together with a COMPLETED download makes the row
            // eligible for doHotfixUpgradeCheck.
            hotfixDetailsQry = "UPDATE AM_HOTFIXDETAILS set DOWNLOADSTATUS='COMPLETED', UPGRADESTATUS='STARTED', UPGRADE_TIMESTAMP=" + timeStamp + " where SERVERID='" + serverID + "' and PACKAGENAME='" + packageName + "'";
            SWMgmtUtil.updateSWDetails(hotfixDetailsQry);
            AMLog.logUpgradeDebug(FormatUtil.getString("am.download.success.messages"));
         }
         else {
            hotfixDetailsQry = "UPDATE AM_HOTFIXDETAILS set DOWNLOADSTATUS='FAILED', UPGRADE_TIMESTAMP=" + timeStamp + " where SERVERID='" + serverID + "' and PACKAGENAME='" + packageName + "'";
            SWMgmtUtil.updateSWDetails(hotfixDetailsQry);
            AMLog.logUpgradeDebug(FormatUtil.getString("am.download.failed.checksum.message"));
         }
      }
   }

   /**
    * Reads the whole result set into a list first and only then applies each package, so the
    * per-package updates run after the rows have been read. A single restart covers all packages
    * applied in this call.
    */
   public static void doHotfixUpgradeCheck(String runningVersion, final String serverID) {
      final String hotfixDetailsSelectQuery = "select PACKAGENAME from AM_HOTFIXDETAILS where serverID=" + serverID + " and DOWNLOADSTATUS='COMPLETED' and UPGRADESTATUS!='COMPLETED'";
      ResultSet rs = null;
      boolean restartRequired = false;
      try {
         rs = AMConnectionPool.executeQueryStmt(hotfixDetailsSelectQuery);
         final ArrayList<String> packages = new ArrayList<String>();
         while (rs.next()) {
            final String currentPackageName = rs.getString(1);
            final String versionNumber = currentPackageName.substring(0, currentPackageName.indexOf("_"));
            if (versionNumber.equalsIgnoreCase(runningVersion)) {
               packages.add(currentPackageName);
            }
         }
         final int size = packages.size();
         for (int i = 0; i < size; ++i) {
            final String packageName = packages.get(i);
            final boolean returnValue = hotfixUnzipEachPackage(serverID, packageName);
            if (returnValue) {
               restartRequired = true;
            }
         }
         if (restartRequired) {
            AMLog.logUpgradeDebug("HOTFIX Restart script called");
            SWMgmtUtil.restartService();
         }
         else if (size > 0) {
            AMLog.logUpgradeDebug("HOTFIX Restart script not called, sending mail to admin");
         }
      }
      catch (SQLException e) {
         e.printStackTrace();
      }
      finally {
         AMConnectionPool.closeStatement(rs);
      }
   }

   /**
    * Returns true only when extraction and the copy both succeed and the row is marked COMPLETED.
    * A missing file returns false and leaves the row unchanged. An extraction or copy failure
    * marks UPGRADESTATUS FAILED with the current time.
    */
   private static boolean hotfixUnzipEachPackage(final String serverID, final String packageName) {
      boolean toRet = false;
      final String homeDir = System.getProperty("webnms.rootdir");
      final String ppmname_with_location = homeDir + File.separator + "hotfixes" + File.separator + packageName;
      final File ppmFile = new File(ppmname_with_location);
      if (!ppmFile.exists()) {
         AMLog.logUpgradeDebug("UPGRADE Following Package is not available in hotfixes folder " + ppmname_with_location);
         return toRet;
      }
      final String archive = ppmname_with_location;
      // Entries are extracted relative to the parent of the root directory. Example: a root of
      // /opt/app/x puts entries under /opt/app.
      final String outputDir = homeDir + File.separator + "..";
      File outputDirFile = null;
      try {
         outputDirFile = new File(outputDir);
      }
      catch (Exception e) {
         e.printStackTrace();
      }
      try {
         final ZipFile zipfile = new ZipFile(archive);
         try {
            final Enumeration entries = zipfile.entries();
            while (entries.hasMoreElements()) {
               final ZipEntry entry = (ZipEntry)entries.nextElement();
               // The canonical form is passed so that the prefix checks in unzipEntry compare
               // canonical paths with canonical paths.
               unzipEntry(zipfile, entry, (outputDirFile != null) ? outputDirFile.getCanonicalPath() : outputDir);
            }
         }
         finally {
            zipfile.close();
         }
         final File src = new File(archive);
         // Example: /r/hotfixes/a.zip is copied to /r/appliedHotfixes/a.zip.
         final File dest = new File(archive.replace(File.separator + "hotfixes", File.separator + "appliedHotfixes"));
         try {
            FileUtils.copyFile(src, dest);
            // The original is not removed now. It is scheduled for deletion when the JVM exits
            // normally.
            src.deleteOnExit();
            AMLog.logUpgradeDebug("" + packageName + " Copied to appliedHotfixes");
            Long timestamp = System.currentTimeMillis();
            String hotfixDetailsQry = "UPDATE AM_HOTFIXDETAILS set UPGRADESTATUS='COMPLETED', UPGRADE_TIMESTAMP=" + timestamp + " where SERVERID='" + serverID + "' and PACKAGENAME='" + packageName + "'";
            SWMgmtUtil.updateSWDetails(hotfixDetailsQry);
            toRet = true;
         }
         catch (IOException e3) {
            AMLog.logUpgradeErr("HOTFIX Could not move to appliedHotfixes", e3);
            e3.printStackTrace();
            Long timestamp = System.currentTimeMillis();
            String hotfixDetailsQry = "UPDATE AM_HOTFIXDETAILS set UPGRADESTATUS='FAILED', UPGRADE_TIMESTAMP=" + timestamp + " where SERVERID='" + serverID + "' and PACKAGENAME='" + packageName + "'";
            SWMgmtUtil.updateSWDetails(hotfixDetailsQry);
         }
      }
      catch (Exception e4) {
         AMLog.logUpgradeErr("HOTFIX Problem in extracting zip file.", e4);
         e4.printStackTrace();
         Long timestamp = System.currentTimeMillis();
         String hotfixDetailsQry = "UPDATE AM_HOTFIXDETAILS set UPGRADESTATUS='FAILED', UPGRADE_TIMESTAMP=" + timestamp + " where SERVERID='" + serverID + "' and PACKAGENAME='" + packageName + "'";
         SWMgmtUtil.updateSWDetails(hotfixDetailsQry);
      }
      return toRet;
   }

   /**
    * Creates a directory only if its canonical path lies strictly inside outputDir. A directory
    * outside it is printed and skipped without creating anything. outputDir itself also fails this
    * check, because the required prefix ends with a separator. A failed mkdirs throws a
    * RuntimeException.
    */
   private static void createDir(final String outputDir, final File dir) {
      AMLog.logUpgradeDebug("Creating dir " + dir.getName());
      try {
         final String destFilePath = dir.getCanonicalPath();
         if (!destFilePath.startsWith(outputDir + File.separator)) {
            throw new Exception("Entry is outside of the target dir: " + dir.getAbsolutePath());
         }
      }
      catch (Exception e) {
         e.printStackTrace();
         return;
      }
      if (!dir.exists()) {
         if (!dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
         }
      }
   }

   /**
    * Writes one entry under outputDir, creating parent directories as needed. An entry whose
    * resolved path leaves outputDir throws, which aborts the whole archive and marks the row
    * FAILED.
    */
   private static void unzipEntry(final ZipFile zipfile, final ZipEntry entry, final String outputDir) throws Exception {
      if (entry.isDirectory()) {
         createDir(outputDir, new File(outputDir, entry.getName()));
         return;
      }
      final File outputFile = new File(outputDir, entry.getName());
      final String destFilePath = outputFile.getCanonicalPath();
      // reject entries that would be written outside the output directory
      if (!destFilePath.startsWith(outputDir + File.separator)) {
         throw new Exception("Entry is outside of the target dir: " + outputFile.getAbsolutePath());
      }
      if (!outputFile.getParentFile().exists()) {
         createDir(outputDir, outputFile.getParentFile());
      }
      AMLog.logUpgradeDebug("Extracting: " + entry);
      // Both streams are closed in the finally block, output first. A copy failure is logged and
      // rethrown so the caller records FAILED.
      final BufferedInputStream is = new BufferedInputStream(zipfile.getInputStream(entry));
      final BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(outputFile));
      try {
         IOUtils.copy(is, os);
      }
      catch (Exception e) {
         AMLog.logUpgradeErr("HOTFIX Problem in IOUtils.copy(is, os) ", e);
         e.printStackTrace();
         throw e;
      }
      finally {
         os.close();
         is.close();
      }
   }

   /**
    * Runs any given statement as is. A SQLException is printed rather than thrown.
    */
   public static void updateHotfixDetails(final String query) {
      try {
         AMConnectionPool.executeUpdateStmt(query);
      }
      catch (SQLException e) {
         e.printStackTrace();
      }
   }
}
