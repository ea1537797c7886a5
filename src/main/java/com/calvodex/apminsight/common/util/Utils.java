/*
 * Loads a properties file into a new Properties object; the finally block closes the stream even
 * when loading fails.
 */
package com.calvodex.apminsight.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/** Reads a properties file. */
public class Utils {

    public static Properties getContentAsProps(File file) throws IOException {
        Properties props = new Properties();
        FileInputStream in = new FileInputStream(file);
        try {
            props.load(in);
        } finally {
            in.close();
        }
        return props;
    }
}
