// Stand-in for the maker's web application firewall agent (com.zoho.security): the agent's captcha service, not part of this build.
package com.zoho.security.captcha;

import com.zoho.security.captcha.error.CaptchaException;

public class CaptchaManager {

    public String generateCaptchaChallenge(int length, String context, String digest) throws CaptchaException {
        throw new CaptchaException("The captcha service is not available");
    }
}
