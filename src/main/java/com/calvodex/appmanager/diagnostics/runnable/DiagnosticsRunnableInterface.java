/*
 * Runnable that also exposes the conf it runs, so the scheduled task can be traced back to its
 * diagnostic.
 */
package com.calvodex.appmanager.diagnostics.runnable;

import com.calvodex.appmanager.diagnostics.conf.DiagnosticsConf;

/** A scheduled self-diagnostic. */
public interface DiagnosticsRunnableInterface extends Runnable {

    DiagnosticsConf getDiagnosticsConf();
}
