// Stand-in for the maker's security-advisory client (com.zoho.me.security.alert): the subscriber's contact data.
package com.zoho.me.security.alert.common.ec;

public class AlertCommonECData {

    private final String productName;
    private String orgName;
    private String contacts;
    private String telephone;
    private String country;
    private String state;

    public AlertCommonECData(String productName) {
        this.productName = productName;
    }

    public String getProductName() { return productName; }

    public String getOrgName() { return orgName; }

    public void setOrgName(String orgName) { this.orgName = orgName; }

    public String getContacts() { return contacts; }

    public void setContacts(String contacts) { this.contacts = contacts; }

    public String getTelephone() { return telephone; }

    public void setTelephone(String telephone) { this.telephone = telephone; }

    public String getCountry() { return country; }

    public void setCountry(String country) { this.country = country; }

    public String getState() { return state; }

    public void setState(String state) { this.state = state; }
}
