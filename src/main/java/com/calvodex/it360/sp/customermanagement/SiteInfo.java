/*
 * Plain holder of one site's id, name, owning customer id and contacts, with no checks in its
 * setters.
 */
package com.calvodex.it360.sp.customermanagement;

/** One site of a customer (row of SITEINFO). */
public class SiteInfo {

    private int siteID;
    private String siteName;
    /**
     * Id of the owning customer; it is not checked against any CustomerInfo.
     */
    private int customerID;
    private String contactPerson;
    private String contactEmail;

    public int getSiteID() {
        return siteID;
    }

    public void setSiteID(int siteID) {
        this.siteID = siteID;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public int getCustomerID() {
        return customerID;
    }

    public void setCustomerID(int customerID) {
        this.customerID = customerID;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String contactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String toString() {
        // The site prints as its name, for example in a list or joined text; it prints as null if
        // no name was set.
        return siteName;
    }
}
