package com.adventnet.me.opmanager.service.tpiservice.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of TPISettings: how the product reaches an integrated product (server URL,
 * credentials or API key, permissions, status), with its TPIProps.
 */
public class TPISettings {

    private Long id;
    private String productName;
    private String serverURL;
    private String userName;
    private String password;
    private String apikey;
    private String opmHostURL;
    private String asset_permission;
    private String user_permission;
    private String incident_permission;
    private String appinstanceid;
    /**
     * Integer and Boolean rather than int and boolean, so an unset status or consent stays null
     * and can be told apart from a real value.
     */
    private Integer status;
    private Boolean consentStatus;
    private Long lastUpdatedTime;
    /**
     * Starts empty and is never null, because setTpiProps turns a null argument into an empty
     * list.
     */
    private List<TPIProps> tpiProps = new ArrayList<>();

    /**
     * Only the product name is set at construction. Everything else, including id, stays null
     * until set.
     */
    public TPISettings(String productName) {
        this.productName = productName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getServerURL() {
        return serverURL;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getApikey() {
        return apikey;
    }

    public void setApikey(String apikey) {
        this.apikey = apikey;
    }

    public String getOpmHostURL() {
        return opmHostURL;
    }

    public void setOpmHostURL(String opmHostURL) {
        this.opmHostURL = opmHostURL;
    }

    public String getAsset_permission() {
        return asset_permission;
    }

    public void setAsset_permission(String asset_permission) {
        this.asset_permission = asset_permission;
    }

    public String getUser_permission() {
        return user_permission;
    }

    public void setUser_permission(String user_permission) {
        this.user_permission = user_permission;
    }

    public String getIncident_permission() {
        return incident_permission;
    }

    public void setIncident_permission(String incident_permission) {
        this.incident_permission = incident_permission;
    }

    public String getAppinstanceid() {
        return appinstanceid;
    }

    public void setAppinstanceid(String appinstanceid) {
        this.appinstanceid = appinstanceid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Boolean getConsentStatus() {
        return consentStatus;
    }

    public void setConsentStatus(Boolean consentStatus) {
        this.consentStatus = consentStatus;
    }

    public Long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(Long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    /**
     * Returns the live list, so adding to it adds properties to these settings.
     */
    public List<TPIProps> getTpiProps() {
        return tpiProps;
    }

    /**
     * A null list (no TPIProps rows) is kept as an empty one.
     */
    public void setTpiProps(List<TPIProps> tpiProps) {
        // A non-null list is stored itself, not copied.
        this.tpiProps = tpiProps != null ? tpiProps : new ArrayList<>();
    }

    /**
     * The property stored under the key, or null when there is none.
     */
    public TPIProps getTPIPropWithKey(String key) {
        // This is a linear search. With duplicate keys, the first row in list order wins.
        for (TPIProps prop : tpiProps) {
            // Rows with a null key never match, not even when the key argument is null.
            if (prop.getProperty() != null && prop.getProperty().equals(key)) {
                return prop;
            }
        }
        return null;
    }

    /**
     * The value stored under the key, or null when there is none.
     */
    public String getTPIPropValueWithKey(String key) {
        TPIProps prop = getTPIPropWithKey(key);
        // Returns null both when the key is missing and when its row holds a null value;
        // getTPIPropWithKey tells the two apart.
        return prop != null ? prop.getValue() : null;
    }
}
