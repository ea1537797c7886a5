/*
 * Holds the paths and database row used to rebrand the suite. getInstance fills the static image
 * paths from the install home on its first call, so they are empty or null before that call.
 * changeImage copies an uploaded stream over one of those files. updateBrandProps writes the brand
 * texts into the REBRANDINFO row with ID 1, inserting the row if it is missing.
 */
package com.calvodex.it360.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Properties;

import com.adventnet.appmanager.db.AMConnectionPool;

/**
 * Rebranding of the suite: the brand texts (REBRANDINFO row 1: COMPANYNAME, PRODUCTNAME,
 * COPYRIGHTTEXT, LOGINURL, DESCRIPTION) and the logo images copied over the product's images.
 */
public class RebrandUtil {

    /**
     * Two folders above the JVM's working directory, so the value depends on where the server is
     * started.
     */
    public static String it360Home = System.getProperty("user.dir") + File.separator + ".." + File.separator + "..";
    /**
     * A relative path, resolved against it360Home by getAbsoluteCustomRebrandingDirPath.
     */
    public static String customRebrandingDirPath = "custom" + File.separator + "rebranding";
    /** Product images replaced by the header logo, the favicon and the login logo. */
    public static ArrayList<String> headerImages = new ArrayList<String>();
    public static ArrayList<String> faviconImages = new ArrayList<String>();
    public static String loginImage = null;
    private static RebrandUtil instance = null;

    public static synchronized RebrandUtil getInstance() {
        // The paths are added only on the first call, so the lists never hold duplicates.
        if (instance == null) {
            instance = new RebrandUtil();
            String images = it360Home + File.separator + "webapps" + File.separator + "images" + File.separator;
            headerImages.add(images + "logo.gif");
            faviconImages.add(images + "favicon.ico");
            loginImage = images + "login_logo.gif";
        }
        return instance;
    }

    public String getAbsoluteCustomRebrandingDirPath() {
        File dir = new File(it360Home + File.separator + customRebrandingDirPath);
        // Creates the folder if it is missing; the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Writes the image stream over the file, creating its folder. */
    public void changeImage(InputStream src, String destPath) throws Exception {
        File dest = new File(destPath);
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(dest);
        try {
            // Copies to the end of src; src is left open for the caller to close.
            src.transferTo(out);
        } finally {
            out.close();
        }
    }

    /** Stores companyName, productName, copyRight, loginUrl and description as the suite's brand. */
    public void updateBrandProps(Properties brand) throws Exception {
        PreparedStatement up = AMConnectionPool.getConnection().prepareStatement(
                "UPDATE REBRANDINFO SET COMPANYNAME=?,PRODUCTNAME=?,COPYRIGHTTEXT=?,LOGINURL=?,DESCRIPTION=? WHERE ID=1");
        try {
            bind(up, brand);
            // Zero updated rows means row 1 does not exist yet, so it is inserted with the same
            // values.
            if (up.executeUpdate() == 0) {
                PreparedStatement ins = AMConnectionPool.getConnection().prepareStatement(
                        "INSERT INTO REBRANDINFO(COMPANYNAME,PRODUCTNAME,COPYRIGHTTEXT,LOGINURL,DESCRIPTION,ID) VALUES(?,?,?,?,?,1)");
                try {
                    bind(ins, brand);
                    ins.executeUpdate();
                } finally {
                    ins.close();
                }
            }
        } finally {
            up.close();
        }
    }

    /**
     * The parameter order matches the column order of both statements; a missing key binds SQL
     * NULL.
     */
    private static void bind(PreparedStatement ps, Properties brand) throws Exception {
        ps.setString(1, brand.getProperty("companyName"));
        ps.setString(2, brand.getProperty("productName"));
        ps.setString(3, brand.getProperty("copyRight"));
        ps.setString(4, brand.getProperty("loginUrl"));
        ps.setString(5, brand.getProperty("description"));
    }
}
