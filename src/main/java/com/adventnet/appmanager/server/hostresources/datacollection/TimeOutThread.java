/*
 * Collects everything a running process writes, on its own thread. run reads standard output and
 * standard error to the end, copies both into outputBuffer and errorBuffer, logs the elapsed time,
 * waits for the process to exit and then sets finished. A caller can measure the time since
 * startTime with isTimeoutExceeded and call intr to destroy the process and close both readers
 * while the thread is still alive.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.server.framework.StartUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.IOUtils;

class TimeOutThread extends Thread {

	boolean outputFinished = false;
	boolean errorFinished = false;
	BufferedReader outputBr = null;
	BufferedReader errorBr = null;
	boolean finished = false;
	/**
	 * Seconds; isTimeoutExceeded replaces any value below 120 with 300 before comparing.
	 */
	private int timeOut = 300;  // seconds
	/**
	 * Holds construction time until run resets it; isTimeoutExceeded measures from this value.
	 */
	public long startTime = System.currentTimeMillis();
	public long outputstartTime = System.currentTimeMillis();
	public long errorstartTime = System.currentTimeMillis();
	StringBuffer outputBuffer = new StringBuffer();
	StringBuffer errorBuffer = new StringBuffer();
	String host = null;
	Process p = null;
	int index = 0;

	TimeOutThread(Process p, int timeout, String hostname, int index) {
		this.p = p;
		this.timeOut = timeout;
		this.host = hostname;
		this.index = index;
	}

	public void run(){
		startTime = System.currentTimeMillis();
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			Date date = new Date();
			StringBuilder name = new StringBuilder();				
			// Gives names of the form TimeOutThread#<host>#<timestamp to the millisecond>, so
			// threads for different hosts can be told apart.
			name.append("TimeOutThread").append("#").append(host).append("#").append(sdf.format(date));
			setName(name.toString());

			// toByteArray blocks until the process closes standard output, so standard error is
			// read on a separate thread meanwhile.
			final byte[][] errorHolder = new byte[1][];
			Thread errorReader = new Thread() {
				public void run() {
					try {
						// If reading fails, errorHolder[0] stays null and the empty array fallback
						// below is used.
						errorHolder[0] = IOUtils.toByteArray(p.getErrorStream());
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			};
			errorReader.start();
			byte[] outputArray = IOUtils.toByteArray(p.getInputStream());
			InputStream inputStream = new ByteArrayInputStream(outputArray);
			outputBr = new BufferedReader(new InputStreamReader(inputStream));	

			// join makes the helper's write to errorHolder[0] visible here and ensures standard
			// error is fully read before it is wrapped.
			errorReader.join();
			byte[] errorArray = errorHolder[0] != null ? errorHolder[0] : new byte[0];
			InputStream errorStream = new ByteArrayInputStream(errorArray);
			errorBr = new BufferedReader(new InputStreamReader(errorStream));

			// Both readers wrap in-memory arrays, so these loops cannot block on the process.
			this.getOutputStream();			
			this.getErrorStream();
			// The 300000 ms check is fixed; for example a run of 310000 ms logs the whole output
			// text, while 5000 ms logs only its length.
			if((System.currentTimeMillis() - startTime) >= 300000){
				StartUtil.printStr("TimeOutThread::Total time for DC finished in: "+(System.currentTimeMillis() - startTime)+"millisecs for host: "+this.host +"_"+index+" and outputBuff: "+outputBuffer.toString());
			} else{
				StartUtil.printStr("TimeOutThread::Total time for DC finished in: "+(System.currentTimeMillis() - startTime)+"millisecs for host: "+this.host +"_"+index+ " and outputBuff length: "+outputBuffer.length());
			}
			// Reached only after both pipes hit end of stream; finished is not set if any earlier
			// step threw.
			p.waitFor();
			finished = true;
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				if (outputBr != null) {
					outputBr.close();
				}
			}catch(IOException ioe){
				ioe.printStackTrace();
			}
			try{
				if (errorBr != null) {
					errorBr.close();
				}
			}catch(IOException ioe){
				ioe.printStackTrace();
			}
		}
	}

	public void getOutputStream()
	{
		outputstartTime = System.currentTimeMillis();
		try
		{
			char[] chars = new char[1];
			// Reads one character per call until read returns -1 at the end of the array.
			while (outputBr.read(chars) != -1)
			{
				String chunk = new String(chars);
				outputBuffer.append(chunk);
			}
			this.outputFinished = true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void getErrorStream()
	{
		errorstartTime = System.currentTimeMillis();
		try
		{
			char[] chars = new char[1];
			while (errorBr.read(chars) != -1)
			{
				String chunk = new String(chars);
				errorBuffer.append(chunk);
			}
			// When this phrase appears, a marker line is appended and errorFinished stays false.
			if (errorBuffer.indexOf("Script execution time was exceeded") != -1) {
				this.errorBuffer.append("Error # Script execution time was exceeded for the host");
				errorBr.close();
				return;
			}

			this.errorFinished = true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public boolean isTimeoutExceeded()
	{
		long currTime = System.currentTimeMillis();
		// For example, 250900 ms elapsed gives 250 seconds, which does not exceed a timeOut of
		// 300, so the method returns false.
		long diffInSecs = (currTime - startTime) / 1000;
		if(timeOut < 120) { timeOut = 300; }
		if(diffInSecs > timeOut) {
			return true;
		}
		return false;
	}

	public void intr(){
		// Returns at once after run completes or after an earlier intr.
		if(finished == true){
			return;
		}
		try{
			if(this.isAlive()) {
				p.destroy();
				if (this.outputBr != null) {
					this.outputBr.close();
				}
				if (this.errorBr != null) {
					this.errorBr.close();
				}
				this.interrupt();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			// finished ends up true even when the thread was no longer alive or closing failed.
			finished = true;
		}
	}
}
