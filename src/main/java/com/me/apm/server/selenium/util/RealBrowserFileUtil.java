/*
 * Moves Real Browser test-script files between HTTP requests and disk. Multipart uploads go
 * through handleMultipartRequest, which turns plain form fields into properties and streams each
 * file part into the test script folder via downloadFile; getRBMProperties instead copies named
 * request parameters and records the path of the first uploaded file. Script content on disk is
 * kept encrypted through FileEncryptUtil: unzipFile extracts each archive entry and rewrites it
 * encrypted, saveAsFileInToDisk encrypts new content, and the readFileContentToString overloads
 * decrypt it back to text.
 */
package com.me.apm.server.selenium.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FileEncryptUtil;
import com.adventnet.iam.security.UploadedFileItem;
import com.me.apm.server.selenium.datacollection.RealBrowserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class RealBrowserFileUtil {

  /**
   * Copies the upload into the test script folder in 8 KB chunks and returns the full path
   * written, overwriting any file of the same name; every IOException is rethrown as a
   * RealBrowserException, with open streams closed quietly first.
   */
  public String downloadFile(FileItem fileItem) throws RealBrowserException {
    // Keep only the base name so the upload stays inside the test script folder
    String fileName = FilenameUtils.getName(fileItem.getName());
    // FilenameUtils.getName accepts either separator, so an upload named "C:\scripts\login.txt"
    // becomes "<test script location>/login.txt".
    fileName = RBMConstants.getTestScriptLocation() + File.separator + fileName;
    AMLog.debug("RealBrowserFileUtil : downloadFile : File Name : " + fileName); //NO OUTPUT
    InputStream stream = null;
    try {
      stream = fileItem.getInputStream();
    } catch (IOException e) {
      throw new RealBrowserException(e.getMessage());
    }
    // The folder must exist before the FileOutputStream is opened, because that constructor does
    // not create parent directories and would throw FileNotFoundException.
    File testDirectory = new File(RBMConstants.getTestScriptLocation());
    if (!testDirectory.exists()) {
      testDirectory.mkdirs();
    }
    OutputStream bos = null;
    try {
      bos = new FileOutputStream(fileName);
    } catch (FileNotFoundException e) {
      IOUtils.closeQuietly(stream);
      throw new RealBrowserException(e.getMessage());
    }
    int bytesRead = 0;
    byte[] buffer = new byte[8192];
    try {
      // read returns -1 at end of stream, and each write copies only bytesRead bytes, so a short
      // final chunk does not carry stale bytes from the previous read.
      while ((bytesRead = stream.read(buffer, 0, 8192)) != -1) {
        bos.write(buffer, 0, bytesRead);
      }
    } catch (IOException e) {
      IOUtils.closeQuietly(bos);
      IOUtils.closeQuietly(stream);
      throw new RealBrowserException(e.getMessage());
    }
    try {
      bos.close();
      stream.close();
    } catch (IOException e) {
      throw new RealBrowserException(e.getMessage());
    }
    if (fileName == null) {
      throw new RealBrowserException("No file exist in request"); //no i18n
    }
    return fileName;
  }

  /**
   * Returns the decrypted text of a file written by FileEncryptUtil.encryptFile, as done by
   * unzipFile and saveAsFileInToDisk.
   */
  public String readFileContentToString(File file) {
    return FileEncryptUtil.decryptFile(file.getAbsolutePath());
  }

  /**
   * Extracts into a folder named after the archive minus its extension, e.g. "/x/tests.zip" into
   * "/x/tests/", decoding each entry as UTF-8 and storing it encrypted; returns the path of the
   * last entry extracted, or null when the archive has no entries.
   */
  public String unzipFile(String absoluteFilePath) throws Exception {

    File folder = new File( FilenameUtils.removeExtension(absoluteFilePath));
    folder.getParentFile().mkdirs();

    byte[] buffer = new byte[1024];
    String toReturn = null;

    ZipInputStream zipFile = new ZipInputStream(new FileInputStream(absoluteFilePath));
    try {
      ZipEntry ze = zipFile.getNextEntry();
      StringBuilder fileContent = new StringBuilder();

      while (ze != null) {
        // The builder is reused across entries, so it is emptied here to keep the previous entry's
        // text out of this one.
        fileContent.setLength(0);
        String zipFileName = ze.getName();
        File newFile = new File(folder.getAbsolutePath() + File.separator + zipFileName);

        // Canonical paths resolve "..", so an entry such as "../a.txt" lands outside the folder
        // and is rejected; the trailing separator stops a sibling such as "/x/tests2" from passing
        // the prefix test.
        String destFilePath = newFile.getCanonicalPath();
        if (!destFilePath.startsWith(folder.getCanonicalPath() + File.separator)) {
          throw new Exception("Entry is outside of the target dir: " + zipFileName); //no i18n
        }
        AMLog.debug("file unzip : " + newFile.getAbsoluteFile()); //no i18n
        toReturn = newFile.getAbsolutePath();
        new File(newFile.getParent()).mkdirs();
        // Creates the file, or empties an existing one, before the encrypted content is written to
        // that path.
        new FileOutputStream(newFile).close();
        int len;
        // Reading the ZipInputStream stops at the end of the current entry, so only this entry's
        // bytes are collected.
        while ((len = zipFile.read(buffer)) > 0) {
          fileContent.append(new String(buffer, 0, len, "UTF-8"));
        }
        FileEncryptUtil.encryptFile(fileContent.toString(), toReturn);
        zipFile.closeEntry();
        ze = zipFile.getNextEntry();
      }
    } finally {
      zipFile.close();
    }

    return toReturn;
  }

  /**
   * Convenience overload taking a path instead of a File.
   */
  public String readFileContentToString(String scriptFilePath) {
    return readFileContentToString(new File(scriptFilePath));
  }

  /*
   * Saves the new content in to the file "fileName".
   */
  public void saveAsFileInToDisk(String file, String content) throws IOException {
    // Content is encrypted on write, so it must be read back with readFileContentToString.
    FileEncryptUtil.encryptFile(content, file);
  }

  /**
   * Parts with no file name are form fields stored under their field names; each file part is
   * saved by downloadFile and its path stored under "fileName", so with several files only the
   * last path remains.
   */
  public Properties handleMultipartRequest(HttpServletRequest request) throws RealBrowserException {

    Properties toReturn = new Properties();
    List<FileItem> items = null;
    try {
      items = new ServletFileUpload(
          new DiskFileItemFactory()).parseRequest(request);
    } catch (Exception e) {
      e.printStackTrace();
      throw new RealBrowserException(e.getMessage());
    }

    Iterator<FileItem> fileItems = items.iterator();
    String name = null;
    while (fileItems.hasNext()) {
      FileItem fileItem = fileItems.next();

      name = fileItem.getName();
      if (name == null) {
        String key = fileItem.getFieldName();
        String value = fileItem.getString();
        toReturn.setProperty(key, value);
        continue;
      }
      String fileName = downloadFile(fileItem);
      toReturn.setProperty("fileName", fileName); //no i18n
    }
    return toReturn;
  }

  /**
   * Copies only parameters the request actually carries; the rest stay absent from the returned
   * properties.
   */
  public Properties getRBMProperties(HttpServletRequest request) throws RealBrowserException {
    Properties props = new Properties();
    putIfPresent(props, "OPRN", request.getParameter("OPRN")); //no i18n
    if ("ADDMON".equalsIgnoreCase(props.getProperty("OPRN"))) { //no i18n
      /* While doing edit it not required */
      putIfPresent(props, "Type", request.getParameter("Type")); //no i18n
      putIfPresent(props, "showScreenShot", request.getParameter("showScreenShot")); //no i18n
      putIfPresent(props, "showPerformance", request.getParameter("showPerformance")); //no i18n
      putIfPresent(props, "haid", request.getParameter("haid")); //no i18n
      putIfPresent(props, "displayname", request.getParameter("displayname")); //no i18n
      putIfPresent(props, "PID", request.getParameter("PID")); //no i18n
    }
    putIfPresent(props, "BT", request.getParameter("BT")); //no i18n
    putIfPresent(props, "BV", request.getParameter("BV")); //no i18n
    putIfPresent(props, "LID", request.getParameter("LID")); //no i18n
    putIfPresent(props, "TT", request.getParameter("TT")); //no i18n
    putIfPresent(props, "PGLT", request.getParameter("PGLT")); //no i18n
    putIfPresent(props, "BD", request.getParameter("BD")); //no i18n
    putIfPresent(props, "acceptUntrustedCert", request.getParameter("acceptUntrustedCert")); //no i18n
    putIfPresent(props, "DN", request.getParameter("DN")); //no i18n
    putIfPresent(props, "SL", request.getParameter("SL")); //no i18n
    try {
      // The file's absolute path goes under "fileName"; a request without a file simply leaves
      // that key unset, while any exception from the lookup is reported as a missing file.
      UploadedFileItem fileItem = AMSecurityUtil.getFirstUploadedFile(request);
      if(fileItem != null && fileItem.getUploadedFile() != null) {
    	  String filePath = fileItem.getUploadedFile().getAbsolutePath();
          props.put("fileName", filePath); //no i18n
      }      
    } catch (Exception e) {
      throw new RealBrowserException("No file exist in request");
    }
    return props;
  }

  /**
   * Properties extends Hashtable, whose put throws NullPointerException on a null value, so absent
   * parameters are skipped here.
   */
  private static void putIfPresent(Properties props, String key, String value) {
    if (value != null) {
      props.put(key, value);
    }
  }
}
