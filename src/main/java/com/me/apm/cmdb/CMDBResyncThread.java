/*
 * A single background thread object drives a CI resync pass: run asks CMDBResyncObject for the
 * resource IDs matching modTime and masId and hands each one to APMHelpDeskUtil.addAsCI.
 * getInstance keeps handing out the same object until that thread has terminated, then builds a
 * fresh one, because a Java Thread can be started only once. syncState marks a pass in progress,
 * so run on an object already syncing returns at once; run also returns when CI sync is off in the
 * cached settings. modTime and masId should be set before start, or the defaults of no time filter
 * and the first ID band apply.
 */
package com.me.apm.cmdb;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CMDBResyncThread extends Thread {

    private static Logger logger = Logger.getLogger("CMDB");
    /**
     * Built from a null request, so by default no ID, group or type filter applies;
     * setResyncObject swaps in a filtered one.
     */
    CMDBResyncObject resyncObject = new CMDBResyncObject(null);
    /**
     * @return the masId
     */
    public long getMasId() {
        return masId;
    }

    /**
     * @param masId the masId to set
     */
    public void setMasId(int masId) {
        this.masId = masId;
    }

    /**
     * @return the modTime
     */
    public long getModTime() {
        return modTime;
    }

    /**
     * @param modTime the modTime to set
     */
    public void setModTime(long modTime) {
        this.modTime = modTime;
    }
    /**
     * 0 turns off the creation-time filter in the query.
     */
    long modTime = 0;
    /**
     * 1 selects resource IDs strictly between 10000000 and 20000000.
     */
    int masId = 1;
    private static Object mutex = new Object();

    /**
     * @return the resyncObject
     */
    public CMDBResyncObject getResyncObject() {
        return resyncObject;
    }

    /**
     * @param resyncObject the resyncObject to set
     */
    public void setResyncObject(CMDBResyncObject resyncObject) {
        this.resyncObject = resyncObject;
    }
    public enum SyncState { 

        INPROGRESS, AVAILABLE
    }

    private SyncState syncState = SyncState.AVAILABLE;

    public SyncState getSyncState() {
        return syncState;

    }

    private static CMDBResyncThread resyncThread = null;

    private CMDBResyncThread() {

    }

    /**
     * A new, running or blocked instance is returned as is; a terminated one is dropped and the
     * recursive call builds a replacement.
     */
    public static CMDBResyncThread getInstance() {
        if (resyncThread == null) {
            synchronized (mutex) {
                resyncThread = new CMDBResyncThread();
            }
        }
        else if (resyncThread.getState() == State.TERMINATED) {
            resyncThread = null;
            return getInstance();
        }
        return resyncThread;

    }

    @Override
    public void run() {
        logger.log(Level.FINE,"state of RESYNC THREAD {0}", syncState);
        // A pass already in progress on this object, or CI sync being disabled, ends run without
        // touching syncState.
        if ( (syncState == SyncState.INPROGRESS) || (!APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled())) {
            return;
        }
        try {
            syncState = SyncState.INPROGRESS;
            List<String> cmdbResyncResIds = resyncObject.getCMDBResyncResIDs(modTime,masId);
            for (String s : cmdbResyncResIds) {
                // Each ID is parsed as an int; a value that fails to parse throws, the catch logs
                // it, and the remaining IDs in this pass are skipped.
                APMHelpDeskUtil.addAsCI(Integer.parseInt(s));
                logger.log(Level.FINE,"FINISHED RESYNC FOR RESID  {0}", s);
            }
        } catch(Exception e) {
            logger.log(Level.FINE,"Exception occured {0}", e);
        } finally {
            // Reset in finally so a pass that throws still leaves the thread marked available.
            syncState = SyncState.AVAILABLE;
        }
    }
}
