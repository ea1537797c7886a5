/* Selects the table files of the bundled MySQL data folder (AMDB) that deleteMysqlTables removes. */
package com.adventnet.appmanager.server.startup;

import java.io.File;
import java.io.FileFilter;

public class MySQLFilter implements FileFilter {
    public boolean accept(File file) {
        String name = file.getName().toLowerCase();
        return file.isFile() && (name.endsWith(".frm") || name.endsWith(".myd") || name.endsWith(".myi") || name.endsWith(".ibd"));
    }
}
