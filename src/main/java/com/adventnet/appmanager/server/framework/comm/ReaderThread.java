/*
 * Drains a child process's output stream on its own thread and logs each line. It raises flags for
 * a failed cmd shell and for duplicate-entry errors that mention Alert or Event. The owner starts
 * the thread and reads the flags through the getters once reading has ended.
 * isStreamReadFullyWithoutErrors turns true when the loop stops, including after a read exception.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class ReaderThread extends Thread{

		BufferedReader processReader;
		String sout;
		String fileName;
		boolean isStreamReadFully = false;
		boolean isEventAndAlertSyncHasError = false;
		boolean isCMDFailed = false;
		
		ReaderThread(InputStream processStream,String fileName) {
			processReader = new BufferedReader(new InputStreamReader(processStream));
			this.fileName = fileName;
		}
		
		@Override
		public void run() {
			try {
				while ((sout = processReader.readLine()) != null) {
					
					// If CMD is failed
					if(sout.indexOf("'cmd' is not recognized as an internal or external command") != -1){
						AMLog.logSyncDebug("ReaderThread : cmd is not recognized as an internal or external command || fileName : "+fileName);
						isCMDFailed = true;
						continue;
					}
					
					// Duplicate entry errors are only flagged when they concern event/alert imports
					if(sout.indexOf("Duplicate entry") != -1 ){
						if(sout.indexOf("Alert") != -1 || sout.indexOf("Event") != -1){
							isEventAndAlertSyncHasError = true;
						}
						// Every duplicate-entry line skips the log below, whether or not it raised
						// the flag.
						continue;
					}
					// Remaining lines are logged only when the database type property is not
					// pgsql, so on PostgreSQL they are dropped without a log entry.
					if((!"pgsql".equalsIgnoreCase(System.getProperty("am.dbserver.type")))) {
						AMLog.logSyncDebug("Enterprise Admin: DataSynch Message for file " + fileName + " with errmessage "+ sout );
					}
				}
			}
			catch (IOException ioe) {
				AMLog.logSyncErr("Enterprise Admin: IO Exception occured while reading file "+ fileName + ". The process stream might have been closed in the parent method", ioe);
			}
			catch (Exception exc){
				AMLog.logSyncErr("Enterprise Admin: Exception occured while reading file "+ fileName + ". The process stream might have been closed in the parent method", exc);
			}
			finally {
				try {
					processReader.close();
				} catch (Exception exc) {
					AMLog.logSyncErr("Process reader close exception", exc);
				}
			}
			// This sits after the finally block and outside the try, so it is reached both at
			// normal end of stream and after a caught exception.
			isStreamReadFully = true;
		}
		
		public boolean isStreamReadFullyWithoutErrors(){
			return isStreamReadFully;
		}
		
		public boolean isEventAndAlertSynchFailed(){
			return isEventAndAlertSyncHasError;
		}
		
		public boolean isCMDFailed(){
			return isCMDFailed;
		}
		
		public void setCMDFailed(boolean isCMDFailed){
			this.isCMDFailed = isCMDFailed;
		}
	}
