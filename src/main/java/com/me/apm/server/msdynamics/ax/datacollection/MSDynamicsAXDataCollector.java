/*
 * Collects WMI data for an MSDynamicsAX monitor and turns it into newline-separated key=value
 * lines. The props are tagged with the monitor type, and the inherited WMI fetch returns JSON.
 * That JSON either carries an error, which is echoed back, or is converted to conf data followed
 * by a service list and success messages. Any exception instead yields a failure block with
 * availability 1.
 */
package com.me.apm.server.msdynamics.ax.datacollection;

import com.adventnet.appmanager.datacollection.WmiConfDataCollector;
import com.adventnet.appmanager.server.hostresources.util.WMIconfUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.server.msdynamics.ax.util.MSDynamicsAXUtil;

import java.util.Properties;

import org.json.JSONObject;

public class MSDynamicsAXDataCollector extends WmiConfDataCollector {

	@Override
	public String callMain(Properties props) {

		WMIconfUtil wmiutil = new WMIconfUtil();
		StringBuffer toReturn = new StringBuffer();
		String resourceType = "MSDynamicsAX";

		// This changes the caller's Properties object, and it is set before the fetch so that the
		// WMI call receives it.
		props.setProperty("monitorType", resourceType);
		JSONObject wmiOutputJson = getWMIDataAndOutputInJSON(props);
		try {
			// A collection error reports the availability the WMI layer set for it, and both
			// message keys carry the same error text.
			if (wmiOutputJson.has("custom_dc_error_message")) {
				String errorMsg = (String) wmiOutputJson.get("custom_dc_error_message");
				toReturn.append("custom_dc_error_message=" + errorMsg + "\n");
				toReturn.append("custom_dc_error_code=error\n");
				toReturn.append("script_availability=" + wmiOutputJson.get("script_availability") + "\n");
				toReturn.append("script_message=" + errorMsg + "\n");
				toReturn.append("script_code=error\n");
			} else {
				String confOutput = wmiutil.jsontoConfData(wmiOutputJson, resourceType, props);
				String successScriptMessage = FormatUtil.getString("am.webclient.msdynamics.ax.dc.success");
				String successErrorMessage = FormatUtil.getString("am.webclient.msdynamics.ax.dc.errormsg.success");

				toReturn.append(confOutput);
				String serviceList = MSDynamicsAXUtil.getDynamicsAXServices(props);
				// An empty service list adds nothing, so the success lines follow the conf data
				// directly.
				if (serviceList.length() > 0) {
					toReturn.append(serviceList);
				}
				toReturn.append("script_message=" + successScriptMessage + "\n");
				toReturn.append("custom_dc_error_code=information\n");
				toReturn.append("custom_dc_error_message=" + successErrorMessage + "\n");
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			// If the exception comes after conf data was appended, those lines stay in the buffer
			// and the failure block follows them.
			String failureScriptMessage = FormatUtil.getString("am.webclient.msdynamics.ax.netIssue");
			// If the exception has no message, concatenation writes the text null.
			String failureErrorMessage = exc.getMessage();
			toReturn.append("script_availability=1\n");
			toReturn.append("script_message=" + failureScriptMessage + "\n");
			toReturn.append("custom_dc_error_code=error\n");
			toReturn.append("custom_dc_error_message=" + failureErrorMessage + "\n");
		}

		return toReturn.toString();
	}
}
