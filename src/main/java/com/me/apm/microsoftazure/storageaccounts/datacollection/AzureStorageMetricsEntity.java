/*
 * Holds one row of Azure storage metrics as a TableServiceEntity, whose public getter and setter
 * pairs the table SDK's reflection-based serializer turns into entity properties. Ratios and
 * latencies are kept as doubles. Request, byte and outcome counts are kept as longs, and most
 * outcomes come as a total plus anonymous and SAS variants. The class only stores values: nothing
 * here computes, checks or links one field to another, so any total or percentage is exactly what
 * the row or the caller supplied. Instances are built either empty or with their two keys.
 */
package com.me.apm.microsoftazure.storageaccounts.datacollection;

import com.microsoft.azure.storage.table.TableServiceEntity;

import java.util.Date;

/**
 * The SDK names each property after the text following "get" or "set" in an accessor with a
 * matching type. Renaming an accessor therefore renames the table column it binds to. A getter
 * with no matching setter is written out but never filled back in on read.
 */
public class AzureStorageMetricsEntity extends TableServiceEntity{
   
    String partitionKey;
    String rowKey;
    /**
     * The data fields are package-private, so classes in this package can read or assign them
     * directly. The serializer reaches them only through the accessors below, and it skips fields
     * that have no accessor.
     */
    double availability;
    double averageE2ELatency;
    double averageServerLatency;
    double percentSuccess;
    double percentThrottlingError;
    double percentTimeoutError;
    double percentServerOtherError;
    double percentClientOtherError;
    double percentAuthorizationError;
    double percentNetworkError;
    /**
     * The count fields are longs. A column absent from a row never has its setter called, so the
     * field keeps the Java default of 0. Zero can therefore mean either a real zero count or a
     * missing column.
     */
    long totalRequests;
    long totalBillableRequests;
    long totalIngress;
    long totalEgress;
    long success;
    long anonymousSuccess;
    long sasSuccess;
    long throttlingError;
    long anonymousThrottlingError;
    long sasThrottlingError;
    long clientTimeoutError;
    long anonymousClientTimeoutError;
    long sasClientTimeoutError;
    long serverTimeoutError;
    long anonymousServerTimeoutError;
    long sasServerTimeoutError;
    long clientOtherError;
    /**
     * This field and anonymousClientOtherError below are separate properties with separate
     * accessors. A value stored under one name never reaches the other field.
     */
    long anonymousClientError;
    long sasClientOtherError;
    long serverOtherError;
    long anonymousServerError;
    long sasServerOtherError;
    long authorizationError;
    long anonymousAuthorizationError;
    long sasAuthorizationError;
    long networkError;
    long anonymousNetworkError;
    long sasNetworkError;
    long anonymousClientOtherError;
    long anonymousServerOtherError;
    
    /**
     * Availability, like the other double fields, is returned and stored unchanged, with no range
     * check on the value.
     */
    public double getAvailability() {
        return availability;
    }

    public void setAvailability(double availability) {
        this.availability = availability;
    }

    /**
     * The timeStamp field is not declared in this class; it is the protected field inherited from
     * TableServiceEntity, so this pair reads and writes the base class's value.
     */
    public Date getTimeStamp() {
        return timeStamp;
    }

    /**
     * The Date reference is stored as given, not copied, so later changes to the caller's Date
     * object show through this entity.
     */
    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public double getAverageE2ELatency() {
        return averageE2ELatency;
    }

    public void setAverageE2ELatency(double averageE2ELatency) {
        this.averageE2ELatency = averageE2ELatency;
    }

    public double getAverageServerLatency() {
        return averageServerLatency;
    }

    public void setAverageServerLatency(double averageServerLatency) {
        this.averageServerLatency = averageServerLatency;
    }

    public double getPercentSuccess() {
        return percentSuccess;
    }

    public void setPercentSuccess(double percentSuccess) {
        this.percentSuccess = percentSuccess;
    }

    public double getPercentThrottlingError() {
        return percentThrottlingError;
    }

    public void setPercentThrottlingError(double percentThrottlingError) {
        this.percentThrottlingError = percentThrottlingError;
    }

    public double getPercentTimeoutError() {
        return percentTimeoutError;
    }

    public void setPercentTimeoutError(double percentTimeoutError) {
        this.percentTimeoutError = percentTimeoutError;
    }

    public double getPercentServerOtherError() {
        return percentServerOtherError;
    }

    public void setPercentServerOtherError(double percentServerOtherError) {
        this.percentServerOtherError = percentServerOtherError;
    }

    public double getPercentClientOtherError() {
        return percentClientOtherError;
    }

    public void setPercentClientOtherError(double percentClientOtherError) {
        this.percentClientOtherError = percentClientOtherError;
    }

    public double getPercentAuthorizationError() {
        return percentAuthorizationError;
    }

    public void setPercentAuthorizationError(double percentAuthorizationError) {
        this.percentAuthorizationError = percentAuthorizationError;
    }

    public double getPercentNetworkError() {
        return percentNetworkError;
    }

    public void setPercentNetworkError(double percentNetworkError) {
        this.percentNetworkError = percentNetworkError;
    }

    /**
     * The total fields are stored independently of the per-outcome counts. Setting totalRequests
     * does not change success or any error count, and nothing keeps them consistent.
     */
    public long getTotalRequests() {
        return totalRequests;
    }

    public void setTotalRequests(long totalRequests) {
        this.totalRequests = totalRequests;
    }

    public long getTotalBillableRequests() {
        return totalBillableRequests;
    }

    public void setTotalBillableRequests(long totalBillableRequests) {
        this.totalBillableRequests = totalBillableRequests;
    }

    public long getTotalIngress() {
        return totalIngress;
    }

    public void setTotalIngress(long totalIngress) {
        this.totalIngress = totalIngress;
    }

    public long getTotalEgress() {
        return totalEgress;
    }

    public void setTotalEgress(long totalEgress) {
        this.totalEgress = totalEgress;
    }

    /**
     * Success, like each outcome below, has three independent longs: the total, an anonymous count
     * and a SAS count. Each has its own column.
     */
    public long getSuccess() {
        return success;
    }

    public void setSuccess(long success) {
        this.success = success;
    }

    public long getAnonymousSuccess() {
        return anonymousSuccess;
    }

    public void setAnonymousSuccess(long anonymousSuccess) {
        this.anonymousSuccess = anonymousSuccess;
    }

    public long getSasSuccess() {
        return sasSuccess;
    }

    public void setSasSuccess(long sasSuccess) {
        this.sasSuccess = sasSuccess;
    }

    public long getThrottlingError() {
        return throttlingError;
    }

    public void setThrottlingError(long throttlingError) {
        this.throttlingError = throttlingError;
    }

    public long getAnonymousThrottlingError() {
        return anonymousThrottlingError;
    }

    public void setAnonymousThrottlingError(long anonymousThrottlingError) {
        this.anonymousThrottlingError = anonymousThrottlingError;
    }

    public long getSasThrottlingError() {
        return sasThrottlingError;
    }

    public void setSasThrottlingError(long sasThrottlingError) {
        this.sasThrottlingError = sasThrottlingError;
    }

    /**
     * Timeouts are split into client and server sides, and each side again into total, anonymous
     * and SAS. That gives six separate columns, none of them derived from another.
     */
    public long getClientTimeoutError() {
        return clientTimeoutError;
    }

    public void setClientTimeoutError(long clientTimeoutError) {
        this.clientTimeoutError = clientTimeoutError;
    }

    public long getAnonymousClientTimeoutError() {
        return anonymousClientTimeoutError;
    }

    public void setAnonymousClientTimeoutError(long anonymousClientTimeoutError) {
        this.anonymousClientTimeoutError = anonymousClientTimeoutError;
    }

    public long getSasClientTimeoutError() {
        return sasClientTimeoutError;
    }

    public void setSasClientTimeoutError(long sasClientTimeoutError) {
        this.sasClientTimeoutError = sasClientTimeoutError;
    }

    public long getServerTimeoutError() {
        return serverTimeoutError;
    }

    public void setServerTimeoutError(long serverTimeoutError) {
        this.serverTimeoutError = serverTimeoutError;
    }

    public long getAnonymousServerTimeoutError() {
        return anonymousServerTimeoutError;
    }

    public void setAnonymousServerTimeoutError(long anonymousServerTimeoutError) {
        this.anonymousServerTimeoutError = anonymousServerTimeoutError;
    }

    public long getSasServerTimeoutError() {
        return sasServerTimeoutError;
    }

    public void setSasServerTimeoutError(long sasServerTimeoutError) {
        this.sasServerTimeoutError = sasServerTimeoutError;
    }

    public long getClientOtherError() {
        return clientOtherError;
    }

    public void setClientOtherError(long clientOtherError) {
        this.clientOtherError = clientOtherError;
    }

    /**
     * These accessors bind the property named AnonymousClientError. They read and write only the
     * anonymousClientError field, never anonymousClientOtherError.
     */
    public long getAnonymousClientError() {
        return anonymousClientError;
    }

    public void setAnonymousClientError(long anonymousClientError) {
        this.anonymousClientError = anonymousClientError;
    }

    public long getSasClientOtherError() {
        return sasClientOtherError;
    }

    public void setSasClientOtherError(long sasClientOtherError) {
        this.sasClientOtherError = sasClientOtherError;
    }

    public long getServerOtherError() {
        return serverOtherError;
    }

    public void setServerOtherError(long serverOtherError) {
        this.serverOtherError = serverOtherError;
    }

    /**
     * These accessors bind the property named AnonymousServerError. They are independent of the
     * AnonymousServerOtherError accessors near the end of the class.
     */
    public long getAnonymousServerError() {
        return anonymousServerError;
    }

    public void setAnonymousServerError(long anonymousServerError) {
        this.anonymousServerError = anonymousServerError;
    }

    public long getSasServerOtherError() {
        return sasServerOtherError;
    }

    public void setSasServerOtherError(long sasServerOtherError) {
        this.sasServerOtherError = sasServerOtherError;
    }

    public long getAuthorizationError() {
        return authorizationError;
    }

    public void setAuthorizationError(long authorizationError) {
        this.authorizationError = authorizationError;
    }

    public long getAnonymousAuthorizationError() {
        return anonymousAuthorizationError;
    }

    public void setAnonymousAuthorizationError(long anonymousAuthorizationError) {
        this.anonymousAuthorizationError = anonymousAuthorizationError;
    }

    public long getSasAuthorizationError() {
        return sasAuthorizationError;
    }

    public void setSasAuthorizationError(long sasAuthorizationError) {
        this.sasAuthorizationError = sasAuthorizationError;
    }

    /**
     * Network errors follow the same total, anonymous and SAS pattern as the other outcomes. Each
     * count is stored with no check against totalRequests.
     */
    public long getNetworkError() {
        return networkError;
    }

    public void setNetworkError(long networkError) {
        this.networkError = networkError;
    }

    public long getAnonymousNetworkError() {
        return anonymousNetworkError;
    }

    public void setAnonymousNetworkError(long anonymousNetworkError) {
        this.anonymousNetworkError = anonymousNetworkError;
    }

    public long getSasNetworkError() {
        return sasNetworkError;
    }

    public void setSasNetworkError(long sasNetworkError) {
        this.sasNetworkError = sasNetworkError;
    }

    /**
     * These accessors bind AnonymousClientOtherError, a column distinct from AnonymousClientError
     * above. A row may carry either column, both or neither.
     */
    public long getAnonymousClientOtherError() {
        return anonymousClientOtherError;
    }

    public void setAnonymousClientOtherError(long anonymousClientOtherError) {
        this.anonymousClientOtherError = anonymousClientOtherError;
    }

    /**
     * These accessors bind AnonymousServerOtherError, a column distinct from AnonymousServerError.
     * Neither value is copied into the other.
     */
    public long getAnonymousServerOtherError() {
        return anonymousServerOtherError;
    }

    public void setAnonymousServerOtherError(long anonymousServerOtherError) {
        this.anonymousServerOtherError = anonymousServerOtherError;
    }
   
    /**
     * The SDK creates query results through a public no-argument constructor and then fills them
     * through the setters. With this constructor the keys start null and every number starts at 0
     * until the setters run.
     */
    public AzureStorageMetricsEntity() {        
    }
    
    /**
     * Sets the inherited partition and row keys, which the table SDK addresses the row by; no
     * other property is set.
     */
    public AzureStorageMetricsEntity(String partKey, String rowKey){
        // The keys are set through the inherited setters, which write the base class's partition
        // and row key values used to address the row.
        this.setPartitionKey(partKey);
        this.setRowKey(rowKey);
    }
}
