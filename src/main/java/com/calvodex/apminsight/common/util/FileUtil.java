/*
 * Offers one shared instance with directory and file helpers: text files are read and written
 * whole as UTF-8, and removing a directory walks its tree depth first, stopping with an exception
 * at the first entry that can't be deleted.
 */
package com.calvodex.apminsight.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** File helpers of the trace store. */
public class FileUtil {

    private static final FileUtil instance = new FileUtil();

    public static FileUtil getInstance() {
        return instance;
    }

    /** Creates the directory and its parents; fails when it can't be created. */
    public void createDirectory(String path) throws IOException {
        File dir = new File(path);
        // An existing directory passes as is; if the path is a plain file, or mkdirs fails for
        // another reason, it throws.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Unable to create directory " + dir.getAbsolutePath());
        }
    }

    public void writeCharacterFile(String path, String content) throws IOException {
        Files.write(new File(path).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    public String readCharacterFile(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /** Deletes the directory with everything in it. */
    public void deleteDirectory(File dir) throws IOException {
        // listFiles gives null for a plain file or an unreadable directory, so the loop is skipped
        // and only the deletion below runs.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File c : children) {
                if (c.isDirectory()) {
                    deleteDirectory(c);
                } else if (!c.delete()) {
                    throw new IOException("Unable to delete " + c);
                }
            }
        }
        // The exists check lets a directory that is already gone pass without error.
        if (dir.exists() && !dir.delete()) {
            throw new IOException("Unable to delete " + dir);
        }
    }
}
