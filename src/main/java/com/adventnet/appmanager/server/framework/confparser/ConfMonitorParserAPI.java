/*
 * Contract for monitor configuration parsers: loadConfiguration parses a configuration file, and
 * the getters then expose its type description, discovery arguments, base, scalar, table and event
 * attributes, and UI settings.
 */
package com.adventnet.appmanager.server.framework.confparser;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

public interface ConfMonitorParserAPI {
    
    public void loadConfiguration(File confFile) throws ConfMonitorParseException;
    
    public Properties getTypeDescription();
    
    public ArrayList getDiscoveryArguments();
    
    public ArrayList getBaseAttributes();
    
    public Map getScalarAttributes();
    
    public ArrayList getTableAttributes();
    
    public Map getUISettings();
    
    public Map getEventAttributes();

}
