// Stand-in for the maker's request-security library (com.adventnet.iam.security.EncryptUtil): RSA decryption of a client's wrapped key.
package com.adventnet.iam.security;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

public class EncryptUtil {

    /**
     * Decrypts Base64 RSA-OAEP (SHA-256) cipher text with a private key given as Base64 of its PKCS#8 encoding.
     */
    public static byte[] decryptEncryptionKey(String encryptedData, String privateKeyBase64) throws Exception {
        byte[] keyBytes = Base64.getDecoder().decode(privateKeyBase64);
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        return cipher.doFinal(Base64.getDecoder().decode(encryptedData.trim()));
    }
}
