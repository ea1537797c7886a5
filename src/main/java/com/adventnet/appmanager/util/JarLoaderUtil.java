/*
 * Hands out one JarLoader per version string, built on the first request from the .jar files in
 * ../lib/<version> under the working directory and kept in a static table afterwards; the method
 * is synchronized, so two threads cannot build two loaders for one version.
 */
package com.adventnet.appmanager.util;

import com.adventnet.adaptors.clients.JarLoader;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/** One class loader per client library version, over the jars in ../lib/<version>. */
public class JarLoaderUtil
{
    private static final Hashtable<String, JarLoader> loaders = new Hashtable<String, JarLoader>();

    public static synchronized JarLoader getJarLoader(String version)
    {
        JarLoader loader = loaders.get(version);
        if (loader == null)
        {
            Vector jars = new Vector();
            // listFiles returns null when the directory is missing or unreadable, so the loop's
            // null check leaves the list empty; that empty loader is still cached for the version.
            File[] files = new File(".." + File.separator + "lib" + File.separator + version).listFiles();
            for (int i = 0; files != null && i < files.length; i++)
            {
                if (files[i].getName().endsWith(".jar")) jars.add(files[i].getAbsolutePath());
            }
            loader = new JarLoader(jars);
            loaders.put(version, loader);
        }
        return loader;
    }
}
