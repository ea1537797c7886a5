/*
 * Keeps a fixed table of supported pre-configured monitor names, filled by the constructor, and
 * serves parsed configuration through the ConfMonitorParserAPI getters. loadConfiguration reads
 * one file through the ConfMonitorXMLParser delegate and replaces typeDescription and
 * discoveryParams with what the delegate returns. Every getter returns the field itself rather
 * than a copy, so changes a caller makes show up for later callers.
 */
package com.adventnet.appmanager.server.framework.confparser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Holds the map of supported pre-configured monitor types and implements
 * ConfMonitorParserAPI by delegating parsing to ConfMonitorXMLParser.
 */

public class PreConfMonitorXMLParser implements ConfMonitorParserAPI {
	
    /**
     * One delegate per instance, reused across every loadConfiguration call.
     */
    ConfMonitorXMLParser confXMLParser = new ConfMonitorXMLParser();
    private ArrayList discoveryParams = new ArrayList();
    private Properties typeDescription = new Properties();
    private ArrayList commonAttributeIDsList = new ArrayList();
    private ArrayList tablesList = new ArrayList();
    private HashMap scalarAttributeMap = new HashMap();
    /**
     * A LinkedHashMap, so getUISettings iterates its entries in insertion order, unlike the
     * HashMap fields.
     */
    private HashMap tabChildMap = new LinkedHashMap();
    private HashMap preConfMonitorsMap = new HashMap();
    private HashMap eventAttributesMap = new HashMap();

    /**
     * Loads only the type description, then the arguments, from the file's root element, and
     * exposes what the delegate loaded through getTypeDescription and getDiscoveryArguments.
     */
    public void loadConfiguration(File confFile) throws ConfMonitorParseException {
		Element rootElement = confXMLParser.getRootElement(confFile);
		confXMLParser.loadTypeDescription(rootElement);
		confXMLParser.loadArguments(rootElement);
		// After these two assignments the fields refer to whatever the delegate's getters return,
		// and the list and properties created by the field initializers are dropped.
		typeDescription = confXMLParser.getTypeDescription();
		discoveryParams = confXMLParser.getDiscoveryArguments();
    }

    /**
     * Returns the live map, so callers see, and can change, the entries the constructor put in.
     */
    public HashMap getPreConfMonitorListSupported() {
		return preConfMonitorsMap;
    }

    /**
     * Keys are lookup names, some with a colon suffix, mapped to the monitor name to use:
     * "DB2:50000" gives "DB2-DataBase", and every Windows version key gives "Windows". Running
     * this again only rewrites the same pairs, since HashMap keys are unique.
     */
    public void loadPreConfMonitorsSupportedInMap() {
    	preConfMonitorsMap.put("AIX", "AIX");
		preConfMonitorsMap.put("AS400", "AS400");
		preConfMonitorsMap.put("DB2:50000", "DB2-DataBase");
		preConfMonitorsMap.put("FreeBSD / OpenBSD", "FreeBSD / OpenBSD");
		preConfMonitorsMap.put("FreeBSD", "FreeBSD");
		preConfMonitorsMap.put("HP-TRU64", "HP-TRU64");
		preConfMonitorsMap.put("HP-UX", "HP-UX");
		preConfMonitorsMap.put("JDK1.5:1099", "JDK1.5");
		preConfMonitorsMap.put("JDK1.5", "JDK1.5");
		preConfMonitorsMap.put("Linux", "Linux");
		preConfMonitorsMap.put("Mac OS", "Mac OS");
		preConfMonitorsMap.put("MSSQLDB:1433", "MSSQL-DB-server");
		preConfMonitorsMap.put("MYSQLDB:3306", "MYSQL-DB-server");
		preConfMonitorsMap.put("Novell", "Novell");
		preConfMonitorsMap.put("Sun Solaris", "Sun Solaris");
		preConfMonitorsMap.put("SUN", "SUN");
		preConfMonitorsMap.put("SYBASEDB:5000", "SYBASE-DB-server");
		preConfMonitorsMap.put("WEBLOGIC:7001", "WEBLOGIC-server");
		preConfMonitorsMap.put("Windows", "Windows");
		preConfMonitorsMap.put("Windows 2000", "Windows");
		preConfMonitorsMap.put("Windows 2003", "Windows");
		preConfMonitorsMap.put("Windows XP", "Windows");
		preConfMonitorsMap.put("Windows NT", "Windows");
		preConfMonitorsMap.put("Windows Vista", "Windows");
		preConfMonitorsMap.put("Windows 7", "Windows");
		preConfMonitorsMap.put("Windows 2008", "Windows");
		preConfMonitorsMap.put("Windows 8", "Windows");
		preConfMonitorsMap.put("Windows 10", "Windows");	
		preConfMonitorsMap.put("Windows 2012", "Windows");
		preConfMonitorsMap.put("Windows 2016", "Windows");
		preConfMonitorsMap.put("Windows 2019", "Windows");

		preConfMonitorsMap.put("APACHE:80", "Apache-server");
		preConfMonitorsMap.put("Apache", "Apache");
		preConfMonitorsMap.put(".Net:9080", "Microsoft .NET");
		preConfMonitorsMap.put(".Net", "Microsoft .NET");
		preConfMonitorsMap.put("SNMP:161", "SNMP:161");
		preConfMonitorsMap.put("SNMP", "SNMP");
		
		preConfMonitorsMap.put("MSSQL-DB-server", "MSSQL-DB-server");
		preConfMonitorsMap.put("DB2-server", "DB2-server");
		preConfMonitorsMap.put("MYSQL-DB-server", "MYSQL-DB-server");
		preConfMonitorsMap.put("WEBLOGIC-server", "WEBLOGIC-server");
		
	}
    
    /**
     * Filling the map here makes getPreConfMonitorListSupported usable right after construction,
     * with no separate load call.
     */
    public PreConfMonitorXMLParser(){
    	loadPreConfMonitorsSupportedInMap();
    }

    /**
     * Returns the scalar attributes map.
     */
    public Map getScalarAttributes() {
		return scalarAttributeMap;
    }

    public ArrayList getBaseAttributes() {
		return commonAttributeIDsList;
    }

    /**
     * Returns the arguments.
     */
    public ArrayList getDiscoveryArguments() {
		return discoveryParams;
    }

    /**
     * Returns the this.typeDescription.
     */
    public Properties getTypeDescription() {
		return typeDescription;
    }

    /**
     * Returns the mapping for UI settings.
     */
    public Map getUISettings() {
		return tabChildMap;
    }

    /**
     * Returns the tablesList.
     */
    public ArrayList getTableAttributes() {
		return tablesList;
    }
    
    /**
     * Returns the eventAttributesMap.
     */
    public Map getEventAttributes() {
		return eventAttributesMap;
    }
}
