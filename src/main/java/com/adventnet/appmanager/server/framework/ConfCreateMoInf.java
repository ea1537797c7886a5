/*
 * Defines how monitors are created from configuration; the implementation is loaded by reflection
 * elsewhere. Each create method returns an int that callers treat as the new resource id, with a
 * value above zero taken as success. The positional overloads take the display name, type, polling
 * interval, data-collector class and type, authentication result and application ids; the array
 * forms accept several application ids, and one also takes a severity.
 */
package com.adventnet.appmanager.server.framework;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

public interface ConfCreateMoInf {
	public int createMo(Properties newProps);
	public int createEUMMonitor(Properties props);
	public int createMo(String displayName, String monType, int pollingInterval, int baseId, String basetype, String amcreated, String dcclass, String dctype,
		    boolean dcSuccess, Properties argsprops, Properties authresult, String addtoapplication, String haid, ArrayList args, boolean addtoMG, int mgid, int agentId);
	public int createMo(String displayName, String monType, int pollingInterval, int baseId, String basetype, String amcreated, String dcclass, String dctype,
			boolean dcSuccess, Properties argsprops, Properties authresult, String addtoapplication, String[] haid, ArrayList args, boolean addtoMG, int mgid, int agentId);
	public int createMo(String displayName, String monType, int pollingInterval, int baseId, String basetype, String amcreated, String dcclass, String dctype,
			boolean dcSuccess, Properties argsprops, Properties authresult, String addtoapplication, String[] haid,ArrayList args, boolean addtoMG, int mgid, int agentId,
			int severity);
	/**
	 * The only member declared to throw SQLException.
	 */
	public int updateManagedApplicationResources(String haid, String type, String[] resArray,String connectionName, Vector monitorPropertiesv)throws SQLException;
}
