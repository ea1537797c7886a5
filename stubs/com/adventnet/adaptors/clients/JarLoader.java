// Stand-in for the adaptor framework's class loader that loads an application server's client
// classes from its jar files (a URLClassLoader over the given jar paths).
package com.adventnet.adaptors.clients;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

public class JarLoader extends URLClassLoader
{
    public JarLoader(String jarPath)
    {
        super(toURLs(new Object[] {jarPath}), JarLoader.class.getClassLoader());
    }

    public JarLoader(Vector jarPaths)
    {
        super(toURLs(jarPaths.toArray()), JarLoader.class.getClassLoader());
    }

    private static URL[] toURLs(Object[] paths)
    {
        URL[] urls = new URL[paths.length];
        for (int i = 0; i < paths.length; i++)
        {
            try
            {
                urls[i] = new File(String.valueOf(paths[i])).toURI().toURL();
            }
            catch (MalformedURLException e)
            {
                throw new IllegalArgumentException(String.valueOf(paths[i]), e);
            }
        }
        return urls;
    }
}
