package com.adventnet.appmanager.saml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import org.junit.jupiter.api.Test;

/**
 * The SAML error codes: details attached to one error stay with that error.
 */
class SAMLAuthenticatorErrorCodeTest
{
    @Test
    void detailsOfOneErrorDoNotShowInTheNext()
    {
        assertEquals(Map.of("url", "a"), SAMLAuthenticatorErrorCode.SAML_ADFS_INVALID_DATA.setInfo("url", "a").getAdditionalInfo());
        assertTrue(SAMLAuthenticatorErrorCode.SAML_ADFS_INVALID_DATA.getAdditionalInfo().isEmpty());
        assertEquals(Map.of("name", "b"), SAMLAuthenticatorErrorCode.SAML_ADFS_INVALID_DATA.setInfo("name", "b").getAdditionalInfo());
    }
}
