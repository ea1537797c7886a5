/*
 * Plain holder of one customer: resource fields, customer details and two lists of sites, filled
 * by setters and read by getters with no checks.
 */
package com.calvodex.it360.sp.customermanagement;

import java.util.Vector;

/** A customer (its AM_ManagedObject row and its CUSTOMERINFO row) with its sites. */
public class CustomerInfo {

    /**
     * The upper-case fields are the resource's columns; the int fields read 0 and the strings null
     * until they are set.
     */
    private int RESOURCEID;
    private String RESOURCENAME;
    private String type;
    private String DISPLAYNAME;
    private String DESCRIPTION;
    private int DCSTARTED;
    /**
     * Customer details from the customer row; customerID is kept separately from RESOURCEID.
     */
    private int customerID;
    private String customerName;
    private String contactPerson;
    private String contactEmail;
    private String loginUrl;
    /**
     * Both lists are created with the object and never replaced, so they are never null and start
     * empty.
     */
    private final Vector<SiteInfo> sites = new Vector<SiteInfo>();
    /**
     * Names are kept apart from sites: addSite does not add a name, so the two lists can differ in
     * length and order.
     */
    private final Vector<String> siteNames = new Vector<String>();

    public void setRESOURCEID(int id) {
        RESOURCEID = id;
    }

    public int getRESOURCEID() {
        return RESOURCEID;
    }

    public void setRESOURCENAME(String name) {
        RESOURCENAME = name;
    }

    public String getRESOURCENAME() {
        return RESOURCENAME;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setDISPLAYNAME(String name) {
        DISPLAYNAME = name;
    }

    public String getDISPLAYNAME() {
        return DISPLAYNAME;
    }

    public void setDESCRIPTION(String description) {
        DESCRIPTION = description;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDCSTARTED(int started) {
        DCSTARTED = started;
    }

    public int getDCSTARTED() {
        return DCSTARTED;
    }

    public int getCustomerID() {
        return customerID;
    }

    public void setCustomerID(int customerID) {
        this.customerID = customerID;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public Vector<SiteInfo> getSites() {
        // Returns the live list, not a copy, so changes made by the caller change this customer.
        return sites;
    }

    public void addSite(SiteInfo site) {
        // There is no duplicate check; adding a site twice lists it twice.
        sites.add(site);
    }

    public Vector<String> getSiteNames() {
        return siteNames;
    }

    public void addSiteName(String siteName) {
        siteNames.add(siteName);
    }
}
