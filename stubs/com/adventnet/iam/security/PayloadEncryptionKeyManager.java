// Stand-in for the maker's request-security library (com.adventnet.iam.security.PayloadEncryptionKeyManager): the keys for encrypted request payloads.
package com.adventnet.iam.security;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public interface PayloadEncryptionKeyManager {

    String getProviderName();

    String getServerPublicKey(HttpServletRequest request, String clientId, JSONObject requestJson) throws Exception;

    String getServerPrivateKey(HttpServletRequest request, String clientId, JSONObject requestJson) throws Exception;

    JSONArray getServerKeyMeta(HttpServletRequest request) throws Exception;

    String storeClientPublicKey(HttpServletRequest request, String clientId, String clientPublicKey, String algorithm, int keySize, JSONObject requestJson) throws Exception;

    String getClientPublicKey(HttpServletRequest request, String clientId, JSONObject requestJson) throws Exception;

    byte[] decryptWithPrivateKey(String encryptedData) throws Exception;
}
