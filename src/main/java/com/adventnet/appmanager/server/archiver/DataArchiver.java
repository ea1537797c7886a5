/* An archiving implementation that AMDataArchiverProcess runs on its schedule (named in the process list). */
package com.adventnet.appmanager.server.archiver;

public interface DataArchiver {
    void archiveData();

    void shutDown();
}
