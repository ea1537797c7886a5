/*
 * Publishes the server's lifecycle state by overwriting status.txt in the working directory. The
 * run method writes starting, blocks until the web NMS modules are up, then writes started. The
 * shutdown callback, registered by the no-argument constructor, writes shutdown.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.ShutDownObserver;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class APMStatus extends Thread implements ShutDownObserver{

	File statusFile = new File("status.txt");

	String status;

	public APMStatus(){
		PureServerUtils.registerForShutDown(this);;
		
	}
	public APMStatus(String status) throws IOException{
		setStatus(status);
	}
	public void initialize(){

	}

	public void run() {
		try {
			setStatus("starting");
			NmsWrapperUtil.waitTillWebNMSModulesAreStarted();
			setStatus("started");
		} 
		catch (IOException e) {
			e.printStackTrace();
		}    
	}

	/**
	 * Each call truncates and rewrites the whole file, so it holds only the latest status text,
	 * with no trailing newline.
	 */
	public void setStatus(String status) throws IOException{
		if(!statusFile.exists()) {
			new File("status.txt").createNewFile();;
		}
		FileWriter filewriter = new FileWriter(statusFile);
		BufferedWriter out = new BufferedWriter(filewriter);
		out.write(status);
		out.close();
		filewriter.close();
	}

	@Override
	public void shutDown() {
		try {
			setStatus("shutdown");
		} catch (IOException e) {
			e.printStackTrace();
		}   
	}
}
