/*
 * DiagnosticsConf holds one diagnostic's settings, starting from field defaults and overwritten at
 * construction from a Properties object by reflection. Each declared field's lowercased name is
 * looked up as a key. A found value is passed to the public setter named "set" plus that name,
 * after convertValue turns a String into the setter's long, int or boolean type. Because values go
 * through the setters, the setter checks (such as the poll interval minimum) also apply to values
 * loaded this way. The remaining methods are plain accessors plus a small validated key/value map
 * of extra diagnostic properties.
 */
package com.calvodex.appmanager.diagnostics.conf;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.diagnostics.Exception.DiagnosticsException;
import com.calvodex.appmanager.diagnostics.util.ValidationUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DiagnosticsConf {
	
	private String diagonisticName;
	private String diagonisticTool;
	private String solution;
	private String description;
	private String mmessage;
	private String category;
	private String notification = "ENABLED";
	private String thresholdType = "NUMERIC";
	private String criticalValue;
	private String warningValue;
	private String clearValue;
	private String units;
	private int consecutivePollCount = 1;
	private int tempPollCount = 0;
	private int editable = 1;
	private long initialDelay = 5;
	/**
	 * The default equals the smallest value setPollInterval accepts. Lower values are rejected
	 * only when they go through that setter.
	 */
	private long pollInterval = 5;
	private Map<String,String> diagnosticProps = new HashMap<String, String>();
	private List<String> serverTypes = new ArrayList<String>();
	private List<String> dbTypes = new ArrayList<String>();
	/**
	 * For a boolean field starting with "is", setProperties drops the prefix when looking for a
	 * setter, so the key "isfaultenabled" reaches setFaultEnabled.
	 */
	private boolean isFaultEnabled = true;
	private String diagnosticFaultHandler = "com.calvodex.appmanager.diagnostics.fault.GeneralDiagFaultHandler";
	private boolean isManaged = true; 
	/**
	 * This field has no "is" prefix, so the key "offlineallowed" matches setOfflineAllowed with
	 * nothing stripped.
	 */
	private boolean offlineAllowed = false; 

	/**
	 * A setter that throws during loading surfaces here wrapped in InvocationTargetException. For
	 * example, "pollinterval"="3" makes setPollInterval throw DiagnosticsException.
	 */
	public DiagnosticsConf(Properties diagProps) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
			AMLog.debug("DIAGPROPS From DB" +diagProps);
			setProperties(diagProps);
	}

	/* sets each field whose lowercase name is a key in diagProps through its matching setter */
	private void setProperties(Properties diagProps) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// With no Properties, every field keeps its declared default.
		if(diagProps == null){
			AMLog.debug("Given DiagProps Obj is null. Hence this diag obj default props will not be overwritten");
			return;
		}
		Class<? extends DiagnosticsConf> diagConfClass = getClass();
		Field[] class_fileds =  diagConfClass.getDeclaredFields();
		for(Field field : class_fileds){
			// Keys must be the lowercased field names, such as "pollinterval" or
			// "diagonisticname". A field whose key is absent keeps its default. Properties.get is
			// the Hashtable lookup, so a Properties defaults table is not consulted.
			String fieldName = field.getName().toLowerCase(); 
			// A String value is converted to the setter's long, int or boolean parameter type
			// before invoke.
			Object propVal = diagProps.get(fieldName);
			// Example: isManaged (boolean) gives "managed", so setManaged matches. offlineAllowed
			// stays "offlineallowed".
			String setterField = (field.getType() == boolean.class && fieldName.startsWith("is")) ? fieldName.substring(2) : fieldName;
			if(propVal != null){
				Method[] methods = diagConfClass.getMethods();
				for(Method method : methods){
					String methodName = method.getName().toLowerCase();
					// The match is "set" plus the field name at exact length: mmessage (8) matches
					// setmmessage (11) from setMMessage. For isManaged and isFaultEnabled the "is"
					// is dropped, so setManaged and setFaultEnabled match.
					if(methodName.startsWith("set") && methodName.length() == (setterField.length() + 3) && methodName.endsWith(setterField)){	
						method.invoke(this, convertValue(propVal, method.getParameterTypes()[0]));
					}
				}
			}	
		}
	}
	/**
	 * A non-String value is returned as is. A String is trimmed and parsed only for long, int and
	 * boolean parameters: " 10 " for a long setter becomes 10L. Boolean.valueOf gives true only
	 * for "true" ignoring case, so "yes" becomes false. A non-numeric string makes Long.valueOf or
	 * Integer.valueOf throw NumberFormatException before invoke, so it is not wrapped. For any
	 * other type the original untrimmed value is returned.
	 */
	private static Object convertValue(Object value, Class<?> type) {
		if(!(value instanceof String)){
			return value;
		}
		String s = ((String) value).trim();
		if(type == long.class || type == Long.class){
			return Long.valueOf(s);
		}
		if(type == int.class || type == Integer.class){
			return Integer.valueOf(s);
		}
		if(type == boolean.class || type == Boolean.class){
			return Boolean.valueOf(s);
		}
		return value;
	}

	public String getNotification() {
		return notification;
	}

	public void setNotification(String notification) {
		this.notification = notification;
	}
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
	
	public String getDiagonisticName() {
		return diagonisticName;
	}

	public void setDiagonisticName(String diagonisticName) {
		this.diagonisticName = diagonisticName;
	}
	
	public void setSolution(String solution) {
		this.solution = solution;
	}

	public String getSolution() {
		return solution;
	}
	
	
	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
	public void setMMessage(String message) {
		this.mmessage = message;
	}

	public String getMMessage() {
		return mmessage;
	}

	public void setThresholdType(String thresholdType) {
		this.thresholdType = thresholdType;
	}
	
	public String getThresholdType() {
		return thresholdType;
	}
	
	public void setCriticalValue(String criticalValue) {
		this.criticalValue = criticalValue;
	}

	public String getCriticalValue() {
		return criticalValue;
	}
	
	public void setWarningValue(String warningValue) {
		this.warningValue = warningValue;
	}

	public String getWarningValue() {
		return warningValue;
	}
	
	public void setClearValue(String clearValue) {
		this.clearValue = clearValue;
	}

	public String getClearValue() {
		return clearValue;
	}
	
	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}
	public void setConsecutivePollCount(int consecutivePollCount) {
		this.consecutivePollCount = consecutivePollCount;
	}
	
	public int getConsecutivePollCount() {
		return consecutivePollCount;
	}
	
	public void setTempPollCount(int tempPollCount) {
		this.tempPollCount = tempPollCount;
	}
	
	public int getTempPollCount() {
		return tempPollCount;
	}

	public int getEditable() {
		return editable;
	}

	public void setEditable(int editable) {
		this.editable = editable;
	}
	
	public boolean isManaged() {
		return isManaged;
	}

	public void setManaged(boolean isManaged) {
		this.isManaged = isManaged;
	}
	
	public boolean isOfflineAllowed() {
		return offlineAllowed;
	}

	public void setOfflineAllowed(boolean isOfflineAllowed) {
		this.offlineAllowed = isOfflineAllowed;
	}
	
	public String getDiagonisticTool() {
		return diagonisticTool;
	}

	public void setDiagonisticTool(String diagonisticTool) {
		this.diagonisticTool = diagonisticTool;
	}
	/**
	 * Returns the field's own map, so a caller's changes alter this configuration directly.
	 */
	public Map<String, String> getDiagnosticProps() {
		return diagnosticProps;
	}

	public String getDiagonisticProp(String key) {
		return  diagnosticProps.get(key);
	}

	/**
	 * Both key and value must pass ValidationUtil.isValid. Otherwise nothing is stored and the
	 * exception message includes the whole configuration from toString.
	 */
	public void setDiagonisticProp(String key, String value) throws Exception {
		if(ValidationUtil.isValid(key) && ValidationUtil.isValid(value)){
			diagnosticProps.put(key, value);
		}
		else{
			throw new DiagnosticsException(new StringBuffer("trying to set an improper key value in diagProps where key = ").append(key).append(" ,value=").append(value)
			.append(" diagconf obj=").append(toString()).toString());
		}
	}

	/**
	 * Keeps the caller's map reference, so later setDiagonisticProp calls write into that same
	 * map.
	 */
	public void setDiagnosticProps(Map<String, String> diagonisticProps) {
		this.diagnosticProps = diagonisticProps;
	}

	public long getPollInterval() {
		return pollInterval;
	}

	/**
	 * This check also runs when the value comes from the constructor's Properties. There the
	 * DiagnosticsException reaches the caller wrapped in InvocationTargetException.
	 */
	public void setPollInterval(long pollInterval) throws DiagnosticsException {
		if(pollInterval < 5){
			throw new DiagnosticsException(new StringBuffer("Poll Interval should be greater than or equal to 5 minutes but given poll interval is ")
			.append(pollInterval).append(" diagconf obj = ").append(toString()).toString());
		}
		this.pollInterval = pollInterval;
	}

	public boolean isFaultEnabled() {
		return isFaultEnabled;
	}

	public void setFaultEnabled(boolean isFaultEnabled) {
		this.isFaultEnabled = isFaultEnabled;
	}

	public List<String> getServerTypes() {
		return serverTypes;
	}

	public void setServerTypes(List<String> serverTypes) {
		this.serverTypes = serverTypes;
	}

	public long getInitialDelay() {
		return initialDelay;
	}

	public void setInitialDelay(long initialDelay) {
		this.initialDelay = initialDelay;
	}

	public String getDiagnosticFaultHandler() {
		return diagnosticFaultHandler;
	}

	public void setDiagnosticFaultHandler(String diagnosticFaultHandler) {
		this.diagnosticFaultHandler = diagnosticFaultHandler;
	}
	public List<String> getDbTypes() {
		return dbTypes;
	}

	/**
	 * The lowercased name "setdbtypes" matches the field dbTypes, so the key "dbtypes" reaches
	 * this setter during reflective loading.
	 */
	public void setDBTypes(List<String> supportedDbTypes) {
		this.dbTypes = supportedDbTypes;
	}
	
	@Override
	public String toString() {
		// This string is embedded in the exception messages of setDiagonisticProp and
		// setPollInterval, so it lists every field to identify the failing configuration.
		return "[IT360-DIAGNOSTICS] DiagnosticsConf [diagonisticName=" + diagonisticName + ", isManaged=" + isManaged + ", offlineAllowed=" + offlineAllowed + ", diagonisticTool=" + diagonisticTool + ", diagnosticFaultHandler=" 
		+ diagnosticFaultHandler + ", initialDelay=" + initialDelay + ", diagnosticProps=" + diagnosticProps + ", pollInterval=" + pollInterval + ", category=" + category + ", isFaultEnabled=" + isFaultEnabled + ", supportedServerTypes="
				+ serverTypes + ", supportedDataBaseTypes=" + dbTypes + ", solution=" + solution + ", description=" + description + ", message=" + mmessage + ", thresholdType=" + thresholdType + ", criticalValue=" + criticalValue + ", warningValue="
				+ warningValue + ", clearValue=" + clearValue + ", units=" + units + ", consecutivePollCount=" + consecutivePollCount + ", editable=" + editable + ", tempPollCount=" + tempPollCount + "]";
	}
}
