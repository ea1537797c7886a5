/*
 * Broadcasts a shared Hashtable of action results to Observer classes named as values in
 * conf/MGActionListeners.properties. getInstance builds the singleton lazily and creates each
 * listed class by reflection. Callers store data with setProperties and then execute run, which
 * delivers it to every registered observer. shouldNotify returns false on the admin server or when
 * no observer is registered. callMain and isInitialized let the process framework start the
 * notifier and check whether it is ready.
 */
package com.adventnet.appmanager.util;

import com.adventnet.nms.util.RunProcessInterface;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

/** 
 * Notifies the observers listed in conf/MGActionListeners.properties about performed actions.
 *
 */
public class MGActionNotifier extends Observable implements Runnable, RunProcessInterface{
	
	private Hashtable result = new Hashtable();
	private static MGActionNotifier actionNotifier;
	private boolean initialized;
	public static final String UPDATED = "Updated";
	public static final String DELETED = "Deleted";
	
	private  MGActionNotifier() {}
	
	public boolean shouldNotify(){
		return EnterpriseUtil.isAdminServer ? false : countObservers() > 0;
	}
	
	public synchronized void setProperties(Hashtable result){
		this.result = result;
	}
	
	public static MGActionNotifier getInstance() {
		if(actionNotifier != null) return actionNotifier;
		
		FileInputStream is = null;
		try{
			// The instance is published before listeners load. If the file is absent or a class
			// fails, the notifier is still returned with the observers added so far, and later
			// calls do not retry the file.
			actionNotifier = new MGActionNotifier();
			File listenerFile = new File("conf/MGActionListeners.properties"); //NO I18N
			if(listenerFile.exists()){
				is = new FileInputStream(listenerFile);
				java.util.Properties props = new java.util.Properties();
				props.load(is);
				for (Enumeration propertyKeys = props.keys(); propertyKeys.hasMoreElements();) {
					Class observer = Class.forName(props.getProperty(propertyKeys.nextElement().toString()));
					Object obj = observer.newInstance();
					if (obj instanceof Observer) {
						actionNotifier.addObserver((Observer)obj);
					} else {
						// A non-Observer class ends the loop, so later entries are not loaded; the
						// exception is caught below.
						throw new IllegalArgumentException("Not an instance of Observer"); //NO I18N
					}
				}
			}	
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			 try {
                 if (is != null) {
                	 is.close();
                 }
             } catch (Exception e) {
                 e.printStackTrace();
             }
		}
		
		return actionNotifier;
	}
	
	@Override
	public synchronized void run(){
		try{
			// Required, because notifyObservers delivers nothing unless the changed flag is set.
			setChanged();
			notifyObservers(result);
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void callMain(String[] args) {
		getInstance();
		initialized = true;
	}
	
	public void shutDown() {
		
	}
	
	@Override
	public boolean isInitialized() {
		return initialized;
	}
}
