/*
 * Holds the critical, warning and clear threshold texts for one named threshold and formats them
 * for display. It also keeps a numeric type that stays -1 until set.
 */
package com.adventnet.appmanager.fault.predefinedthreshold;

public class PDTThreshold {

    
	public String getThresholdName() {
		return thresholdName;
	}

	/**
	 * Shows only the critical value. For example, name "CPU" and critical "> 90" give "CPU - >
	 * 90".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(thresholdName);
		builder.append(" - ");
		builder.append(criticalThreshold);
		return builder.toString();
	}

	public String getCriticalThreshold() {
		return criticalThreshold;
	}

	public void setCriticalThreshold(String criticalThreshold) {
		this.criticalThreshold = criticalThreshold;
	}

	public String getWarningThreshold() {
		return warningThreshold;
	}

	public void setWarningThreshold(String warningThreshold) {
		this.warningThreshold = warningThreshold;
	}

	public String getClearthreshold() {
		return clearthreshold;
	}
    
    /**
     * Builds two lines from the warning and clear values, each prefixed by the name. With warning
     * "> 80" and clear "< 70" it gives "CPU - > 80", a newline, then "CPU - < 70".
     */
    public String getPopupMessage(){
		StringBuilder builder = new StringBuilder();
		builder.append(thresholdName);
		builder.append(" - ");
		builder.append(getWarningThreshold());
		builder.append("\n");
		builder.append(thresholdName);
		builder.append(" - ");
		builder.append(getClearthreshold());
		return builder.toString();
    }
    
	public void setClearthreshold(String clearthreshold) {
		this.clearthreshold = clearthreshold;
	}

	public int getThresholdType() {
		return thresholdType;
	}

	public void setThresholdType(int thresholdType) {
		this.thresholdType = thresholdType;
	}

	public PDTThreshold(String thresholdName) {
		this.thresholdName = thresholdName;
	}

	private String thresholdName = "";

	private String criticalThreshold = "";

	private String warningThreshold = "";

	private String clearthreshold = "";
	
	private String popupMessage = "";

	private int thresholdType = -1;

	/**
	 * Not called anywhere, so every instance gets its name through the public constructor.
	 */
	private PDTThreshold() {
	}
}
