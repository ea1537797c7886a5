/* The class loader of the jars that the server loads at run time (the web test engine of AMRBMProcess):
 * one instance, to which addPathFile adds each jar. */
package com.adventnet.appmanager.server.wsm.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.zip.ZipFile;

public class JarAndClassFileLoader extends URLClassLoader {
    private static JarAndClassFileLoader loader = null;

    private JarAndClassFileLoader() {
        super(new URL[0], JarAndClassFileLoader.class.getClassLoader());
    }

    public static synchronized JarAndClassFileLoader getLoaderInstance() {
        if (loader == null) {
            loader = new JarAndClassFileLoader();
        }
        return loader;
    }

    public static void addPathFile(ZipFile file) throws MalformedURLException {
        getLoaderInstance().addURL(new File(file.getName()).toURI().toURL());
    }
}
