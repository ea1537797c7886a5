package com.adventnet.appmanager.server.sap.datacollection;

import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SapDestinationDataProvider implements DestinationDataProvider
{
	static Map<String, Properties> destinationpropertymap = new HashMap<String, Properties>();

	// add destination properties in map
	public void addDestination(String destinationName, Properties properties) {
		destinationpropertymap.put(destinationName, properties);
	}
	
	// remove destination properties from map
	public void removeDestinationProperties(String destinationName) {
		if (destinationpropertymap != null && destinationpropertymap.containsKey(destinationName)) 
		{
			destinationpropertymap.remove(destinationName);
		}
	}
	
	// get the destination properties and return it
	public Properties getDestinationProperties(String destinationName) 
	{
		if(destinationpropertymap.containsKey(destinationName))
		{
			return destinationpropertymap.get(destinationName);
		} 
		else 
		{
			throw new RuntimeException("JCo destination not found: " + destinationName);
		}
	}

	// set destination event listener
	public void setDestinationDataEventListener(DestinationDataEventListener eventListener) 
	{
	}

	// destination events are not supported
	public boolean supportsEvents() 
	{
		return false;
	}
}
