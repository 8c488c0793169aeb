// Stand-in for the maker's update-tool library (com.zoho.tools): importing a certificate into a key store.
package com.zoho.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class CertificateUtil {

    /**
     * Adds the X.509 certificate (PEM or DER) to the key store as a trusted entry named after the certificate
     * file. The key store's type is taken from the file; a missing key store is created as PKCS12.
     */
    public static void importCertificate(String certificatePath, String keyStorePath, String password) throws Exception {
        char[] pass = password == null ? null : password.toCharArray();
        File keyStoreFile = new File(keyStorePath);
        KeyStore keyStore;
        if (keyStoreFile.exists()) {
            keyStore = KeyStore.getInstance(keyStoreFile, pass);
        } else {
            keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, pass);
        }
        Certificate certificate;
        try (InputStream in = new FileInputStream(certificatePath)) {
            certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        String alias = new File(certificatePath).getName();
        int dot = alias.lastIndexOf('.');
        keyStore.setCertificateEntry(dot > 0 ? alias.substring(0, dot) : alias, certificate);
        try (OutputStream out = new FileOutputStream(keyStoreFile)) {
            keyStore.store(out, pass);
        }
    }
}
