/*
 * Reacts to monitor group events delivered as a Hashtable keyed by "EventType". For DELETED, each
 * name in CINames is paired by index with MGIDs and deleted as a Monitor Group CI. For UPDATED or
 * Modified, the sub group is re-added first when one is given, then the group itself. Any
 * exception is printed and ends handling of that event.
 */
package com.me.apm.cmdb;

import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.object.ConfigurationItem;

import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

/**
 * Class to listen to monitor group changes <br>
 * Deletes the CIs of deleted monitor groups and re-adds updated ones
 */

public class CMDBMGListener implements Observer {

	/**
	 * Implementation for the abstract class update
	 * 
	 * @param Observable
	 *            MonitorChangeListener
	 * @param AdditionalInformation
	 *            event properties keyed by EventType
	 * 
	 */
	@Override
	public void update(Observable o, Object arg) {
		try {
			Hashtable evtProperties = (Hashtable) arg;
			String eventType = (String) evtProperties.get("EventType");

			// The event type is compared ignoring case.
			if (eventType != null && eventType.equalsIgnoreCase("DELETED")) {
				String[] mgNames = (String[]) evtProperties.get("CINames");
				String[] mgIds = (String[]) evtProperties.get("MGIDs");

				// Names and ids are paired by index, so MGIDs needs at least as many entries as
				// CINames.
				for (int i = 0; i < mgNames.length; i++) {
					ConfigurationItem ci = new ConfigurationItem(mgNames[i], CITypeUtil.getMGCiType(),
							HelpDeskConstants.Operation.delete);
					// A CINAME attribute, when present, replaces the CI name and sets the
					// mandatory Name field.
					String ciNameInProduct = (String) (ci.getAttribute("CINAME") == null ? "" : ci.getAttribute("CINAME"));
					if (!"".equals(ciNameInProduct)) {
						ci.setCiName(ciNameInProduct);
						ci.addMandatoryField("Name", ciNameInProduct);
					}
					ci.setAttribute("RESOURCEID", mgIds[i]);
					APMHelpDeskUtil.deleteCI(ci);
				}
			}
			else if (eventType.equalsIgnoreCase("UPDATED") || eventType.equalsIgnoreCase("Modified")) {
				String mgId = (String) evtProperties.get("MGID");
				if (evtProperties.get("subGrpMGID") != null) {
					String subGrpMgId = (String) evtProperties.get("subGrpMGID");
					// The sub group is added before the main group; ids must parse as integers.
					APMHelpDeskUtil.addAsCI(Integer.parseInt(subGrpMgId));
				}

				APMHelpDeskUtil.addAsCI(Integer.parseInt(mgId));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
