/*
 * Holds the settings of one SMS gateway as a Jackson-mapped bean. It has a common section
 * (provider, account type, timeout, auth and SSL settings) plus groups of fields named with the
 * prefixes clickatell, twilio, eagle, sinch and http. Because the class uses NON_DEFAULT
 * inclusion, Jackson writes only properties whose value differs from a freshly constructed
 * instance. For example, smstimeout 300 and accType "platform" are left out, while smstimeout 120
 * is written. On reading, Jackson starts from the default constructor, so any property missing
 * from the JSON keeps the initializer shown here.
 */
package com.me.apm.action.api.v3.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.me.apm.common.annotations.EncryptedKey;

import java.util.ArrayList;
import java.util.Properties;

@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
public class SMSGateway {

    /**
     * Never read from or written to JSON, so a deserialized object keeps id 1 unless setId is
     * called in code.
     */
    @JsonIgnore
    private long id = 1L;

    /**
     * Empty-string defaults mean an unset value and a value explicitly set to "" look the same and
     * are both omitted from JSON.
     */
    private String  smsProvider = "";    
    private String  accType = "platform";
    @EncryptedKey 
    private String  clickatellAPIKey = "";
    private String  clickatellUserName = "";
    @EncryptedKey 
    private String  clickatellPassword = "";
    @EncryptedKey
    private String  clickatellAPIId = "";
    private String  twilioAccID = "";
    @EncryptedKey
    private String  twilioAuthToken = "";
    private String  twilioPhNo = "";
    private String  eagleIp = "";
    private String  eagleUserName = "";
    @EncryptedKey
    private String  eaglePassword = "";
    /**
     * sinchType and sinchRegion have non-empty defaults, so they appear in JSON only when changed
     * from "geographicalapi" and "us".
     */
    private String  sinchType = "geographicalapi";
    private String  sinchUrl = "";
    private String  sinchAppID = "";
    private String  sinchUserID = "";
    @EncryptedKey
    private String  sinchPassword = "";
    private String  sinchGeographicalAPIFrom = "";
    private String  sinchRegion = "us";
    private String  sinchServicePlanID = "";
    @EncryptedKey
    private String  sinchAPIToken = "";
    private String  sinchGeneralAPIFrom = "";
    private String  httpUrl = "";
    /**
     * The http group defaults to method "POST" and payload type "F". Like the other defaults,
     * these are omitted from JSON until changed.
     */
    private String  httpMethod = "POST";
    private String  payLoadType = "F";
    private String  httpParameters = "";
    /**
     * Flags such as isEncode, isMultipleAPICall and sslEnabled are kept as strings, not booleans.
     * Comparisons against them are string comparisons, and sslEnabled's default is the text
     * "true".
     */
    private String  isEncode = "";
    private String  isMultipleAPICall = "";
    private String  userName = "";
    @EncryptedKey
    private String  passWord = "";
    private String  requestHeaders = "";
    private String  headerInput = "";
    private String  succesResponse = "";
    private String  failureResponse = "";
    /**
     * Only int field besides id. Its default of 300 is the one value that is never serialized.
     */
    private int smstimeout = 300;
    /**
     * authType and oauthID default to "N" and "0". They are written out only when set to something
     * else.
     */
    private String  authType = "N";
    private String  oauthID = "0";
    private String  sslEnabled = "true";
    private String  mobileNo = "";
    /**
     * Excluded from JSON both ways and has no initializer, so it is null until
     * setoAuthProviderList is called. The getter hands back the stored list itself.
     */
    @JsonIgnore
    private ArrayList<Properties> oAuthProviderList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
    
    public String getSmsProvider() {
        return smsProvider;
    }

    public void setSmsProvider(String smsProvider) {
        this.smsProvider = smsProvider;
    }

    public String getAccType() {
        return accType;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public String getClickatellAPIKey() {
        return clickatellAPIKey;
    }

    public void setClickatellAPIKey(String clickatellAPIKey) {
        this.clickatellAPIKey = clickatellAPIKey;
    }

    public String getClickatellUserName() {
        return clickatellUserName;
    }

    public void setClickatellUserName(String clickatellUserName) {
        this.clickatellUserName = clickatellUserName;
    }

    public String getClickatellPassword() {
        return clickatellPassword;
    }

    public void setClickatellPassword(String clickatellPassword) {
        this.clickatellPassword = clickatellPassword;
    }

    public String getClickatellAPIId() {
        return clickatellAPIId;
    }

    public void setClickatellAPIId(String clickatellAPIId) {
        this.clickatellAPIId = clickatellAPIId;
    }

    public String getTwilioAccID() {
        return twilioAccID;
    }

    public void setTwilioAccID(String twilioAccID) {
        this.twilioAccID = twilioAccID;
    }

    public String getTwilioAuthToken() {
        return twilioAuthToken;
    }

    public void setTwilioAuthToken(String twilioAuthToken) {
        this.twilioAuthToken = twilioAuthToken;
    }

    public String getTwilioPhNo() {
        return twilioPhNo;
    }

    public void setTwilioPhNo(String twilioPhNo) {
        this.twilioPhNo = twilioPhNo;
    }

    public String getEagleIp() {
        return eagleIp;
    }

    public void setEagleIp(String eagleIp) {
        this.eagleIp = eagleIp;
    }

    public String getEagleUserName() {
        return eagleUserName;
    }

    public void setEagleUserName(String eagleUserName) {
        this.eagleUserName = eagleUserName;
    }

    public String getEaglePassword() {
        return eaglePassword;
    }

    public void setEaglePassword(String eaglePassword) {
        this.eaglePassword = eaglePassword;
    }

    public String getSinchType() {
        return sinchType;
    }

    public void setSinchType(String sinchType) {
        this.sinchType = sinchType;
    }

    public String getSinchUrl() {
        return sinchUrl;
    }

    public void setSinchUrl(String sinchUrl) {
        this.sinchUrl = sinchUrl;
    }

    public String getSinchAppID() {
        return sinchAppID;
    }

    public void setSinchAppID(String sinchAppID) {
        this.sinchAppID = sinchAppID;
    }

    public String getSinchUserID() {
        return sinchUserID;
    }

    public void setSinchUserID(String sinchUserID) {
        this.sinchUserID = sinchUserID;
    }
    
    public String getSinchPassword() {
        return sinchPassword;
    }
    
    public void setSinchPassword(String sinchPassword) {
        this.sinchPassword = sinchPassword;
    }
    
    public String getSinchGeographicalAPIFrom() {
        return sinchGeographicalAPIFrom;
    }
    
    public void setSinchGeographicalAPIFrom(String sinchGeographicalAPIFrom) {
        this.sinchGeographicalAPIFrom = sinchGeographicalAPIFrom;
    }
    
    public String getSinchRegion() {
        return sinchRegion;
    }
    
    public void setSinchRegion(String sinchRegion) {
        this.sinchRegion = sinchRegion;
    }
    
    public String getSinchServicePlanID() {
        return sinchServicePlanID;
    }
    
    public void setSinchServicePlanID(String sinchServicePlanID) {
        this.sinchServicePlanID = sinchServicePlanID;
    }
    
    public String getSinchAPIToken() {
        return sinchAPIToken;
    }

    public void setSinchAPIToken(String sinchAPIToken) {
        this.sinchAPIToken = sinchAPIToken;
    }
    
    public String getSinchGeneralAPIFrom() {
        return sinchGeneralAPIFrom;
    }

    public void setSinchGeneralAPIFrom(String sinchGeneralAPIFrom) {
        this.sinchGeneralAPIFrom = sinchGeneralAPIFrom;
    }
    
    
    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getPayLoadType() {
        return payLoadType;
    }

    public void setPayLoadType(String payLoadType) {
        this.payLoadType = payLoadType;
    }

    public String getHttpParameters() {
        return httpParameters;
    }

    public void setHttpParameters(String httpParameters) {
        this.httpParameters = httpParameters;
    }

    public String getIsEncode() {
        return isEncode;
    }

    public void setIsEncode(String isEncode) {
        this.isEncode = isEncode;
    }

    public String getIsMultipleAPICall() {
        return isMultipleAPICall;
    }

    public void setIsMultipleAPICall(String isMultipleAPICall) {
        this.isMultipleAPICall = isMultipleAPICall;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
    
    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }
    
    public String getRequestHeaders() {
        return requestHeaders;
    }

    public void setRequestHeaders(String requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public String getHeaderInput() {
        return headerInput;
    }

    public void setHeaderInput(String headerInput) {
        this.headerInput = headerInput;
    }

    public String getSuccesResponse() {
        return succesResponse;
    }

    public void setSuccesResponse(String succesResponse) {
        this.succesResponse = succesResponse;
    }

    public String getFailureResponse() {
        return failureResponse;
    }

    public void setFailureResponse(String failureResponse) {
        this.failureResponse = failureResponse;
    }

    public int getSmstimeout() {
        return smstimeout;
    }

    public void setSmstimeout(int smstimeout) {
        this.smstimeout = smstimeout;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getOauthID() {
        return oauthID;
    }

    public void setOauthID(String oauthID) {
        this.oauthID = oauthID;
    }

    public String getSslEnabled() {
        return sslEnabled;
    }

    public void setSslEnabled(String sslEnabled) {
        this.sslEnabled = sslEnabled;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    /**
     * The unusual lowercase o after get is kept as it stands. The property is ignored by Jackson
     * in any case.
     */
    public ArrayList<Properties>  getoAuthProviderList() {
        return oAuthProviderList;
    }

    public void setoAuthProviderList(ArrayList<Properties> oAuthProviderList) {
        this.oAuthProviderList = oAuthProviderList;
    }
	
	
   
}
