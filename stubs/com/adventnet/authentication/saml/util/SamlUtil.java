// Stand-in for the maker's SAML sign-in library (com.adventnet.authentication.saml): reading an identity provider's certificate.
package com.adventnet.authentication.saml.util;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

public class SamlUtil {

    /** The X.509 certificate in PEM form, or as bare Base64 of its DER encoding. */
    public static X509Certificate loadCert(String certificate) throws CertificateException {
        String text = certificate.trim();
        byte[] der;
        if (text.contains("-----BEGIN CERTIFICATE-----")) {
            der = text.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        } else {
            try {
                der = Base64.getMimeDecoder().decode(text);
            } catch (IllegalArgumentException e) {
                throw new CertificateException("Not a Base64 certificate", e);
            }
        }
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }
}
