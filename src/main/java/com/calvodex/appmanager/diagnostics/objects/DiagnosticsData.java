/*
 * Plain holder of one diagnostic result, filled through setters and read by fault handlers and,
 * through toString, by logs. State follows DiagnosticsConstants: 1 critical, 4 warning, 5 clear, 3
 * discarded.
 */
package com.calvodex.appmanager.diagnostics.objects;

/** The result of one self-diagnostic check: name, parent diagnostic, message, description, solution, state and time. */
public class DiagnosticsData {

    private String diagnosticName;
    private String parentName;
    private String message;
    private String description;
    private String solution;
    /**
     * Stays 0 until set; DiagnosticThresholdApplier also returns 0 while a breach is still
     * counting.
     */
    private int state;
    /**
     * Epoch milliseconds when the object was built; setCreatedTime can overwrite it.
     */
    private long createdTime = System.currentTimeMillis();

    public String getDiagnosticName() {
        return diagnosticName;
    }

    public void setDiagnosticName(String diagnosticName) {
        this.diagnosticName = diagnosticName;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * Leaves out description, solution and time to keep log lines short.
     */
    public String toString() {
        return "DiagnosticsData [" + diagnosticName + ", parent=" + parentName + ", state=" + state + ", message=" + message + "]";
    }
}
