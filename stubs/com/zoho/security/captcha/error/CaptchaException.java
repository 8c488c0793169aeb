// Stand-in for the maker's security-advisory client (com.zoho.me.security.alert): a failure of the captcha service.
package com.zoho.security.captcha.error;

public class CaptchaException extends Exception {

    public CaptchaException(String message) {
        super(message);
    }
}
