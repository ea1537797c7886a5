/* Start-up cleanup thread: deletes the graph images and other temporary files that the web client left in its
 * temp folders during the previous run. */
package com.adventnet.appmanager.server.startup;

import java.io.File;

public class DeleteImages extends Thread {
    private static final String[] TEMP_DIRS = {"webclient" + File.separator + "temp"};
    private String home;

    public DeleteImages(String home) {
        super("DeleteImages");
        this.home = home;
    }

    public void run() {
        for (int i = 0; i < TEMP_DIRS.length; i++) {
            deleteContents(new File(home, TEMP_DIRS[i]));
        }
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                deleteContents(files[i]);
            }
            files[i].delete();
        }
    }
}
