// Stand-in for the maker's web application firewall agent (com.zoho.security): a failure of the captcha service.
package com.zoho.security.captcha.error;

public class CaptchaException extends Exception {

    public CaptchaException(String message) {
        super(message);
    }
}
