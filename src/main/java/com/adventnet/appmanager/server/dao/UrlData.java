/* The result of one poll of a URL monitor: availability, response time and its parts (DNS, connection, first and
 * last byte, ms), the HTTP response code, the page length and its change, and the reason when it is down. */
package com.adventnet.appmanager.server.dao;

/**
 * Only the id and timing fields come through the constructor, and they have no setters, so they
 * are fixed once built; the response code, reason, link, length, change in length and message
 * start at 0 or null until their setters run.
 */
public class UrlData {
    private int urlid;
    private int available;
    private int responseTime;
    /**
     * Kept as the string given; it is never parsed or checked as a time.
     */
    private String collectionTime;
    private int dnsTime;
    private int connectionTime;
    private int firstByteTime;
    private int lastByteTime;
    private int responseCode;
    private String reason;
    private String urlRespLink;
    /**
     * Both are long, so values past the int limit of 2147483647 still fit.
     */
    private long length;
    private long changeinlength;
    private String message;

    /**
     * The four part times are passed apart from responseTime, and nothing checks that they add up
     * to it; seven of the eight arguments are ints, so a swapped pair still compiles and must be
     * caught by the caller.
     */
    public UrlData(int urlid, int available, int responseTime, String collectionTime, int dnsTime, int connectionTime, int firstByteTime, int lastByteTime) {
        this.urlid = urlid;
        this.available = available;
        this.responseTime = responseTime;
        this.collectionTime = collectionTime;
        this.dnsTime = dnsTime;
        this.connectionTime = connectionTime;
        this.firstByteTime = firstByteTime;
        this.lastByteTime = lastByteTime;
    }

    public int getUrlid() {
        return urlid;
    }

    public int getAvailable() {
        return available;
    }

    public int getResponseTime() {
        return responseTime;
    }

    public String getCollectionTime() {
        return collectionTime;
    }

    public int getDnsTime() {
        return dnsTime;
    }

    public int getConnectionTime() {
        return connectionTime;
    }

    public int getFirstByteTime() {
        return firstByteTime;
    }

    public int getLastByteTime() {
        return lastByteTime;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getUrlRespLink() {
        return urlRespLink;
    }

    public void setUrlRespLink(String urlRespLink) {
        this.urlRespLink = urlRespLink;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getChangeinlength() {
        return changeinlength;
    }

    public void setChangeinlength(long changeinlength) {
        this.changeinlength = changeinlength;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
