package com.me.apm.usermanagement.model;

/**
 * The user-account policy: lockout, single session, password rules and expiry, operation
 * restrictions, API key expiry, CAPTCHA and password history.
 */
public class UserAccountPolicy {

    /**
     * Every field is a wrapper type, so null means a value not given, as distinct from false or 0.
     */
    private Boolean accountLockout;
    /**
     * The count and timeout go with accountLockout; this class does not check that they are set
     * when it is true, or that they are positive.
     */
    private Long accountLockoutCount;
    private Long accountLockoutTimeout;
    private Boolean singleUserSession;
    /**
     * Free text; this class checks no set of allowed behaviours.
     */
    private String singleUserSessionBehavior;
    private Boolean strongPasswordRule;
    private Boolean mandatePasswordUpdate;
    private Boolean passwordExpiry;
    /**
     * passwordExpiryDays goes with passwordExpiry; nothing here ties them together or checks the
     * range.
     */
    private Long passwordExpiryDays;
    private Long passwordMinLength;
    private Boolean userOperationRestriction;
    private Boolean allowBusinessHours;
    private Boolean allowResetPassword;
    private Boolean allowUserCreationOnFirstLogin;
    private Boolean apiKeyExpiry;
    /**
     * apiKeyExpiryDays goes with apiKeyExpiry, unchecked here in the same way.
     */
    private Long apiKeyExpiryDays;
    private Boolean allowCaptchaValidation;
    /**
     * The threshold and history count are Integer while the other numbers are Long; callers
     * converting between them must match the type.
     */
    private Integer captchaValidationThreshold;
    private Integer passwordHistoryCount;

    /**
     * The getters return wrappers; unboxing a null one, as in if (getAccountLockout()), throws
     * NullPointerException.
     */
    public Boolean getAccountLockout() { return accountLockout; }
    public void setAccountLockout(Boolean accountLockout) { this.accountLockout = accountLockout; }
    public Long getAccountLockoutCount() { return accountLockoutCount; }
    public void setAccountLockoutCount(Long accountLockoutCount) { this.accountLockoutCount = accountLockoutCount; }
    public Long getAccountLockoutTimeout() { return accountLockoutTimeout; }
    public void setAccountLockoutTimeout(Long accountLockoutTimeout) { this.accountLockoutTimeout = accountLockoutTimeout; }
    public Boolean getSingleUserSession() { return singleUserSession; }
    public void setSingleUserSession(Boolean singleUserSession) { this.singleUserSession = singleUserSession; }
    public String getSingleUserSessionBehavior() { return singleUserSessionBehavior; }
    public void setSingleUserSessionBehavior(String singleUserSessionBehavior) { this.singleUserSessionBehavior = singleUserSessionBehavior; }
    public Boolean getStrongPasswordRule() { return strongPasswordRule; }
    public void setStrongPasswordRule(Boolean strongPasswordRule) { this.strongPasswordRule = strongPasswordRule; }
    public Boolean getMandatePasswordUpdate() { return mandatePasswordUpdate; }
    public void setMandatePasswordUpdate(Boolean mandatePasswordUpdate) { this.mandatePasswordUpdate = mandatePasswordUpdate; }
    public Boolean getPasswordExpiry() { return passwordExpiry; }
    public void setPasswordExpiry(Boolean passwordExpiry) { this.passwordExpiry = passwordExpiry; }
    public Long getPasswordExpiryDays() { return passwordExpiryDays; }
    public void setPasswordExpiryDays(Long passwordExpiryDays) { this.passwordExpiryDays = passwordExpiryDays; }
    public Long getPasswordMinLength() { return passwordMinLength; }
    public void setPasswordMinLength(Long passwordMinLength) { this.passwordMinLength = passwordMinLength; }
    public Boolean getUserOperationRestriction() { return userOperationRestriction; }
    public void setUserOperationRestriction(Boolean userOperationRestriction) { this.userOperationRestriction = userOperationRestriction; }
    public Boolean getAllowBusinessHours() { return allowBusinessHours; }
    public void setAllowBusinessHours(Boolean allowBusinessHours) { this.allowBusinessHours = allowBusinessHours; }
    public Boolean getAllowResetPassword() { return allowResetPassword; }
    public void setAllowResetPassword(Boolean allowResetPassword) { this.allowResetPassword = allowResetPassword; }
    public Boolean getAllowUserCreationOnFirstLogin() { return allowUserCreationOnFirstLogin; }
    public void setAllowUserCreationOnFirstLogin(Boolean allowUserCreationOnFirstLogin) { this.allowUserCreationOnFirstLogin = allowUserCreationOnFirstLogin; }
    public Boolean getApiKeyExpiry() { return apiKeyExpiry; }
    public void setApiKeyExpiry(Boolean apiKeyExpiry) { this.apiKeyExpiry = apiKeyExpiry; }
    public Long getApiKeyExpiryDays() { return apiKeyExpiryDays; }
    public void setApiKeyExpiryDays(Long apiKeyExpiryDays) { this.apiKeyExpiryDays = apiKeyExpiryDays; }
    public Boolean getAllowCaptchaValidation() { return allowCaptchaValidation; }
    public void setAllowCaptchaValidation(Boolean allowCaptchaValidation) { this.allowCaptchaValidation = allowCaptchaValidation; }
    public Integer getCaptchaValidationThreshold() { return captchaValidationThreshold; }
    public void setCaptchaValidationThreshold(Integer captchaValidationThreshold) { this.captchaValidationThreshold = captchaValidationThreshold; }
    public Integer getPasswordHistoryCount() { return passwordHistoryCount; }
    public void setPasswordHistoryCount(Integer passwordHistoryCount) { this.passwordHistoryCount = passwordHistoryCount; }
}
