/*
 * Supplies an RSA public key for payload encryption from a single 2048-bit key pair that is
 * generated when the class loads and kept in static fields shared by every instance.
 * getServerPublicKey hands out the public key as Base64, and decryptWithPrivateKey passes the
 * Base64 private key to EncryptUtil to decrypt data. The remaining interface methods return fixed
 * empty results and touch no state.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.EncryptUtil;
import com.adventnet.iam.security.PayloadEncryptionKeyManager;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class APMEncryptionKeyManager implements PayloadEncryptionKeyManager {

    /**
     * The keys are static and never persisted, so each JVM that loads this class generates and
     * serves its own new pair.
     */
    private static RSAPublicKey publicKey = null;
    private static RSAPrivateKey privateKey = null;
    
    static {
        // Runs once per class load. If generation fails, both keys stay null and
        // getServerPublicKey then returns without a key.
        initKeys();
    }

    private static void initKeys() {
        try {
            KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
            keyPairGen.initialize(2048);
            KeyPair keyPair = keyPairGen.generateKeyPair();
            publicKey = (RSAPublicKey) keyPair.getPublic();
            privateKey = (RSAPrivateKey) keyPair.getPrivate();
        } catch (Exception e) {
            AMLog.logFilterDebug("[APMPayLoadEncryptionKeyManager] Error while initializing keys"+ e.getMessage());
            e.printStackTrace();
        }
    }

    public String getProviderName() {
        return "";
    }

    public String getServerPublicKey(HttpServletRequest request, String clientId, JSONObject requestJson) throws Exception {
        if (publicKey == null) {
            AMLog.logFilterDebug("[APMPayLoadEncryptionKeyManager] Public key is not initialized.");
            return "";
        }
        // getEncoded gives the standard X.509 encoding of the public key, which is then
        // Base64-encoded.
        return encodeBase64(publicKey.getEncoded());
    }

    public String getServerPrivateKey(HttpServletRequest request, String clientId, JSONObject requestJson) throws Exception {
        return "";
    }

    public JSONArray getServerKeyMeta(HttpServletRequest request) throws Exception {
        return new JSONArray();
    }

    public String storeClientPublicKey(HttpServletRequest request, String clientId, String clientPublicKey, String algorithm, int keySize, JSONObject requestJson) throws Exception {
        return "";
    }

    public String getClientPublicKey(HttpServletRequest request, String clientId, JSONObject requestJson) throws Exception {
        return "";
    }

    private String encodeBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public byte[] decryptWithPrivateKey(String encryptedData) throws Exception {
        // The private key is passed as Base64 of its PKCS#8 encoding, which is what EncryptUtil
        // uses to decrypt encryptedData.
        return EncryptUtil.decryptEncryptionKey(encryptedData, encodeBase64(privateKey.getEncoded()));
    }
}
