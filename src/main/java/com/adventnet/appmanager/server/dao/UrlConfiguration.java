/* A URL monitor's settings, one row of AM_URL (UrlConfigurationDao reads and writes it): the URL and its request
 * (method, query string, credentials, headers, user agent, SSL and client certificate) and the checks on the
 * answer (strings that must or must not appear, timeout and poll interval in ms). */
package com.adventnet.appmanager.server.dao;

/**
 * Plain holder with no checks: every setter stores its argument as given, so nulls, negative
 * timeouts or intervals and empty strings pass unchanged to whoever reads them.
 */
public class UrlConfiguration {
    private int URLID;
    private String URL;
    private String USERID;
    private String PASSWORD;
    private String QUERYSTRING;
    private String METHOD;
    private String AVAILABILITYSTRING;
    /**
     * Set only by the eight-argument constructor or its setter; the no-argument constructor leaves
     * it 0.
     */
    private int pollInterval;
    private String unAvailabilityString;
    /**
     * Neither constructor sets it, so it stays 0 until setTimeout is called; the same holds for
     * every field below except userAgent.
     */
    private int timeout;
    /**
     * Like the other boolean flags here, it starts false unless its setter is called.
     */
    private boolean verifyerror;
    private String customHeaders;
    private boolean caseSensitive;
    private boolean regEx;
    /**
     * The only field with an initializer: an object from either constructor returns "" rather than
     * null from getUserAgent until setUserAgent stores another value, null included.
     */
    private String userAgent = "";
    private String payloadType;
    private String sslVersion;
    private boolean clientCertEnabled;
    private String clientCertName;
    private String clientCertPassword;

    /**
     * Leaves every field at its default: ints 0, booleans false, strings null and userAgent "".
     */
    public UrlConfiguration() {
    }

    /**
     * Fills the URL, request and availability-string fields and the poll interval; the
     * unavailability string, timeout, headers, flags, payload type, SSL version and client
     * certificate fields keep their defaults and need their setters.
     */
    public UrlConfiguration(int URLID, String URL, String USERID, String PASSWORD, String QUERYSTRING, String METHOD, String AVAILABILITYSTRING, int pollInterval) {
        this.URLID = URLID;
        this.URL = URL;
        this.USERID = USERID;
        this.PASSWORD = PASSWORD;
        this.QUERYSTRING = QUERYSTRING;
        this.METHOD = METHOD;
        this.AVAILABILITYSTRING = AVAILABILITYSTRING;
        this.pollInterval = pollInterval;
    }

    public int getURLID() {
        return URLID;
    }

    public void setURLID(int URLID) {
        this.URLID = URLID;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getUSERID() {
        return USERID;
    }

    public void setUSERID(String USERID) {
        this.USERID = USERID;
    }

    public String getPASSWORD() {
        return PASSWORD;
    }

    public void setPASSWORD(String PASSWORD) {
        this.PASSWORD = PASSWORD;
    }

    public String getQUERYSTRING() {
        return QUERYSTRING;
    }

    public void setQUERYSTRING(String QUERYSTRING) {
        this.QUERYSTRING = QUERYSTRING;
    }

    public String getMETHOD() {
        return METHOD;
    }

    public void setMETHOD(String METHOD) {
        this.METHOD = METHOD;
    }

    public String getAVAILABILITYSTRING() {
        return AVAILABILITYSTRING;
    }

    public void setAVAILABILITYSTRING(String AVAILABILITYSTRING) {
        this.AVAILABILITYSTRING = AVAILABILITYSTRING;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }

    public String getUnAvailabilityString() {
        return unAvailabilityString;
    }

    public void setUnAvailabilityString(String unAvailabilityString) {
        this.unAvailabilityString = unAvailabilityString;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * A boolean read with a get prefix, like getClientCertEnabled, while caseSensitive and regEx
     * use is.
     */
    public boolean getVerifyerror() {
        return verifyerror;
    }

    public void setVerifyerror(boolean verifyerror) {
        this.verifyerror = verifyerror;
    }

    public String getCustomHeaders() {
        return customHeaders;
    }

    public void setCustomHeaders(String customHeaders) {
        this.customHeaders = customHeaders;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public boolean isRegEx() {
        return regEx;
    }

    public void setRegEx(boolean regEx) {
        this.regEx = regEx;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getPayloadType() {
        return payloadType;
    }

    public void setPayloadType(String payloadType) {
        this.payloadType = payloadType;
    }

    public String getSslVersion() {
        return sslVersion;
    }

    public void setSslVersion(String sslVersion) {
        this.sslVersion = sslVersion;
    }

    public boolean getClientCertEnabled() {
        return clientCertEnabled;
    }

    public void setClientCertEnabled(boolean clientCertEnabled) {
        this.clientCertEnabled = clientCertEnabled;
    }

    public String getClientCertName() {
        return clientCertName;
    }

    public void setClientCertName(String clientCertName) {
        this.clientCertName = clientCertName;
    }

    /**
     * Returns the stored password string itself, in the same form the setter received it.
     */
    public String getClientCertPassword() {
        return clientCertPassword;
    }

    public void setClientCertPassword(String clientCertPassword) {
        this.clientCertPassword = clientCertPassword;
    }
}
