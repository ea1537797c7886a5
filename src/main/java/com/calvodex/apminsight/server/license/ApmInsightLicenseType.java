package com.calvodex.apminsight.server.license;

/** The APM insight agent kinds and the module name each has in the licence file. */
public enum ApmInsightLicenseType {
    ALL("APM-Insight"),
    NONE("None"),
    JAVA("APM-Insight-Java"),
    DOTNET("APM-Insight-Dotnet"),
    RUBY("APM-Insight-Ruby");

    private final String licenseName;
    private long evaluationEndTime = 0;

    ApmInsightLicenseType(String licenseName) {
        this.licenseName = licenseName;
    }

    public String getLicenseTypeInLincenseFile() {
        return licenseName;
    }

    /** End of the add-on evaluation in milliseconds; 0 when there is none. */
    public long getEvaluationEndTime() {
        return evaluationEndTime;
    }

    public void setEvaluationEndTime(long time) {
        evaluationEndTime = time;
    }
}
