/*
 * Runs on its own thread to drain an external process's standard output, standard error, or both
 * into public fields, either as text lines or as parsed CSV rows. A caller builds it with the
 * process and a timeout, starts it, and can poll isTimeoutExceeded from another thread. When the
 * limit passes, intr closes the streams and interrupts the thread, and killProcess launches a
 * PowerShell helper against the same script text. The volatile finished flag tells the polling
 * thread that outputBuff, errorBuff or outputfromCSV hold their final results.
 */
package com.adventnet.appmanager.util;

import au.com.bytecode.opencsv.CSVReader;

import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.List;

public class RuntimeProcessStreamReader extends Thread {
	
	/**
	 * Reset at the start of run, so the timeout counts from when reading begins, not from
	 * construction.
	 */
	private long startTime = System.currentTimeMillis();
	public volatile boolean finished = false;
	/**
	 * In seconds, because isTimeoutExceeded divides elapsed milliseconds by 1000; the no-argument
	 * constructor leaves -1, which falls into the 300-second fallback.
	 */
	private int timeout = -1;
	private String host = null;
	private String script = null;
	public StringBuffer outputBuff = null;
	public List outputfromCSV = null;
	public StringBuffer errorBuff = null;
	private Process p = null;
	public boolean isCSV = false;
	/**
	 * Chooses what run reads: "inputstream", "errorstream", or any other value for stdout followed
	 * by stderr.
	 */
	String stream = "";
	boolean isPowersehll = false;
	/**
	 * Kept as a field so intr, running on another thread, can close it while readAll is in
	 * progress.
	 */
	CSVReader csvreader =null;
	
	public RuntimeProcessStreamReader() {
		super();
	}
	
	/**
	 * Leaves stream empty and isCSV false, so run reads stdout then stderr as plain text.
	 */
	public RuntimeProcessStreamReader(String host, String script, Process p, int timeout) {
		super();
		this.p = p;
		this.host = host;
		this.script = script;
		this.timeout = timeout;
	}


	public RuntimeProcessStreamReader(String host, String script, Process p, int timeout, boolean isCSVFormat, String streamtype, boolean ispowershell) {
		super();
		this.p = p;
		this.host = host;
		this.script = script;
		this.timeout = timeout;
		isCSV = isCSVFormat;
		stream =streamtype;
		isPowersehll = ispowershell;
	}
	
	public void run() {
		try {
			startTime = System.currentTimeMillis();
			StringBuilder name = new StringBuilder();
			// The thread name carries host, script and start time, so a stuck reader can be told
			// apart in thread dumps.
			name.append("ProcessOutputStreamReader").append("#").append(host).append("#").append(script).append("#").append(new Date(startTime));
			setName(name.toString());
			if("inputstream".equals(stream)){
				readOutputStrem();
			} else if("errorstream".equals(stream)){
				readErrorStream();
			} else {
				readOutputStrem();
				readErrorStream();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Set even when reading throws, so a poller stops waiting on a failed reader.
			finished = true;
		}
	}
	
	public void killProcess(){
		String psFilePath = "conf"+File.separator+"application"+File.separator+"scripts"+File.separator+"powershell"+File.separator+"ProcessKiller.ps1";
		File psFile = new File(psFilePath);
		
		String cmdlineArgs = script;
		// Turns the "&{&' and }" wrapper of the launch command into % markers, then escapes
		// backslashes and double quotes so the script text can sit inside the outer double-quoted
		// command line.
		cmdlineArgs = cmdlineArgs.replace("\"&{&'", "%").replace("}\"", "%").replace("\\", "\\\\").replace("\"", "\\\"");
		cmdlineArgs = quotePowerShellLiteral(cmdlineArgs);
		String processKillerScript = "powershell.exe -ExecutionPolicy Bypass -NoLogo -NonInteractive -NoProfile -WindowStyle Hidden "
				+" \"&{&'"+ psFile.getAbsolutePath()+"' '"+cmdlineArgs+"'}\"";
		Process proc = null;
		int exitcode = 0;
		BufferedReader input = null ;
		BufferedReader error = null ;
		try {
			AMLog.debug("Datacollection script timedout & terminate process initiated for Host :: "+ this.host);
			proc = Runtime.getRuntime().exec(processKillerScript);
			// Closing stdin means PowerShell gets no input, so it is not left waiting on the
			// console.
			proc.getOutputStream().close();
			input = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			error = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			String line = null;
			StringBuffer outputfromkillprocess = new StringBuffer();
			StringBuffer errorfromkillprocess = new StringBuffer();
			// Stdout is read to its end before stderr, and waitFor is called only after both have
			// been drained.
			while( (line = input.readLine()) != null) {
				outputfromkillprocess.append(line);
			}
			
			while( (line = error.readLine()) != null) {
				errorfromkillprocess.append(line);
			}
			
			AMLog.debug("Processhandler :: ProcessKiller.ps1 Output  :: \n"+outputfromkillprocess+" :: Error :: \n"+errorfromkillprocess);
			exitcode = proc.waitFor();
			AMLog.debug("Long Running Process Handler :: ProcessKiller.ps1 :: Exitcode :: "+exitcode);
		}catch (Exception e) {
			AMLog.debug("Exception Occurred while attempting to kill process :: Exception"+e.getMessage()+"\n Process Killer Script :: "+processKillerScript+"\n Script to kill :: "+cmdlineArgs+"\n");
			e.printStackTrace();
		} finally{
			try {
				proc.destroy();
				if(input!= null){
					input.close();
				}
				if(error!=null){
					error.close();
				}
				if(proc!=null){
					proc.getInputStream().close();
					proc.getErrorStream().close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("ProcessHandler :: Exception occured :: Script :: \n"+processKillerScript+" : "+e.getMessage());
			}
		}
	}
		
	/**
	 * Returns value with each apostrophe-like character written twice, which is how a
	 * single-quoted PowerShell string escapes it; for example it's becomes it''s, and a string
	 * without such characters comes back unchanged.
	 */
	private static String quotePowerShellLiteral(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 8);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// PowerShell treats all of these as single quote characters inside a single-quoted string
			if (c == '\'' || c == '\u2018' || c == '\u2019' || c == '\u201A' || c == '\u201B') {
				sb.append(c);
			}
			sb.append(c);
		}
		return sb.toString();
	}
		
	private void readOutputStrem() {
		String str = null;
		BufferedReader br = null;
		outputBuff = new StringBuffer();
		try {
				if(isPowersehll){
					// For PowerShell the process's stdin is closed first, so it is not left
					// waiting for input before writing output.
					p.getOutputStream().close();
				}
				if (isCSV) {
					if(Constants.isWMIEncoding)
						csvreader  = new CSVReader(new InputStreamReader(p.getInputStream(),Constants.getWmiEncoding()));
					else
						csvreader  = new CSVReader(new InputStreamReader(p.getInputStream()));
					// readAll blocks until the stream ends and returns every row as a String
					// array; outputBuff stays empty in CSV mode.
					outputfromCSV = csvreader.readAll();
					csvreader.close();
				}else {
					if(Constants.isWMIEncoding)
						br = new BufferedReader(new InputStreamReader(p.getInputStream(),Constants.getWmiEncoding()));
					else
						br = new BufferedReader(new InputStreamReader(p.getInputStream()));
					
					while((str = br.readLine()) != null){
						// On this marker a fixed error line is appended and reading stops; lines
						// read before it remain in outputBuff.
						if(str.indexOf("Script execution time was exceeded") != -1){
							outputBuff.append("Error # Script execution time was exceeded for the host");
							br.close();
							return;
						}
						outputBuff.append(str);
						// Each line keeps a newline, unlike errorBuff, which joins its lines
						// directly.
						outputBuff.append("\n");
					}
				}
			
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (Exception ex) {
			}
		}
	}//end of readOutputStrem method
	
	private void readErrorStream() {
		if(isCSV) {AMLog.audit("Error thread is called    ");}
		String error = null;
		BufferedReader br = null;
		errorBuff = new StringBuffer();
		try {
			if(Constants.isWMIEncoding)
				br =  new BufferedReader(new InputStreamReader(p.getErrorStream(),Constants.getWmiEncoding()));
			else
				br =  new BufferedReader(new InputStreamReader(p.getErrorStream()));
			
			while((error = br.readLine()) != null) {
				// Blank and whitespace-only lines are dropped, and the rest are concatenated with
				// no separator.
				if (error.trim().length() > 0 ) {
					if(isCSV) {AMLog.audit(error);}
					errorBuff.append(error);
				}
			}
			if(isCSV) {AMLog.audit("readErrorStream  is finished   ");}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (Exception ex) {
			}
		}
	}//end of readErrorStream method
		
	public boolean isTimeoutExceeded() {
		long currTime = System.currentTimeMillis();
		// Integer division truncates, so 299.9 seconds counts as 299.
		long diffInSecs = (currTime - startTime) / 1000;
		/**
		 * A timeout below 120 seconds is replaced by 300 seconds
		 */
		if(timeout < 120){
			// Written back to the field, so later calls see 300; a timeout of 60 waits for more
			// than 300 seconds, while 120 is kept as it is.
			timeout = 300;
		}
		// Strictly greater: with a timeout of 300 the check turns true once 301 whole seconds have
		// elapsed.
		if (diffInSecs > timeout) {
			return true;
		}
		return false;
	}//end of method
	
	public void intr() {
		// Does nothing once run has completed, which leaves the buffers intact.
		if (finished) {
			return;
		}
		try {	
			if(csvreader!=null){
				csvreader.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try{
			if(p !=null){
				// Closes the pipes the reader thread is reading, so a blocked read can end; the
				// resulting exception is caught inside the read methods.
				p.getInputStream().close();
				p.getErrorStream().close();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		try {
			// interrupt by itself does not end a blocking stream read, which is why the streams
			// are closed above.
			if (isAlive()) interrupt();
			if (isAlive()) interrupt();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			 // Set here as well, so callers stop waiting even while run may still be unwinding.
			 finished = true;
		}
	}//end of intr method
	
	/**
	 * Drops references to results and identifiers; p, csvreader and the flags are kept.
	 */
	public void clear() {
		host = null;
		script = null;
		outputBuff = null;
		errorBuff = null;
		outputfromCSV = null;
	}//end of clear method
	
}
