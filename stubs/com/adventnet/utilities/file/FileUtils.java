// Stand-in for the framework's file helpers: copy files and folders, delete folders, list files.
package com.adventnet.utilities.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

public class FileUtils
{
    /** Copies the file; when the target is a folder, into it under the same name. */
    public static void copyFile(File source, File target) throws IOException
    {
        if (target.isDirectory())
        {
            target = new File(target, source.getName());
        }
        if (target.getParentFile() != null)
        {
            target.getParentFile().mkdirs();
        }
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Copies the folder, with everything in it, into the target folder. */
    public static void copyDirectory(String source, String target) throws IOException
    {
        File src = new File(source);
        copyTree(src, new File(target, src.getName()));
    }

    private static void copyTree(File src, File dest) throws IOException
    {
        if (src.isDirectory())
        {
            dest.mkdirs();
            File[] children = src.listFiles();
            for (int i = 0; children != null && i < children.length; i++)
            {
                copyTree(children[i], new File(dest, children[i].getName()));
            }
        }
        else if (src.exists())
        {
            copyFile(src, dest);
        }
    }

    /** Deletes the file or folder with all it holds; true when it is gone. */
    public static boolean deleteDir(File dir)
    {
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
        {
            deleteDir(children[i]);
        }
        return dir.delete() || !dir.exists();
    }

    /** The files in the folder and its subfolders. */
    public static Vector listFiles(File dir)
    {
        Vector files = new Vector();
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
        {
            if (children[i].isDirectory())
            {
                files.addAll(listFiles(children[i]));
            }
            else
            {
                files.addElement(children[i]);
            }
        }
        return files;
    }
}
