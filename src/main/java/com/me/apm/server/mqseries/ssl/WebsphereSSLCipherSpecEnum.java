/*
 * Pairs each CipherSpec name with a Java cipher suite name, so a configured CipherSpec string can
 * be turned into the suite to use. getEnum scans the constants in declaration order and returns
 * the one whose spec string equals the argument exactly, or null when none does. Every constant's
 * spec string equals its own constant name, so the lookup finds the same constant as valueOf would
 * but returns null instead of throwing.
 */
package com.me.apm.server.mqseries.ssl;

public enum WebsphereSSLCipherSpecEnum {
    /**
     * Spec strings are all distinct, so the order of constants does not change which one getEnum
     * finds.
     */
    NULL_MD5
    ("NULL_MD5","SSL_RSA_WITH_NULL_MD5"),
    NULL_SHA
    ("NULL_SHA","SSL_RSA_WITH_NULL_SHA"),
    RC4_MD5_EXPORT    
    ("RC4_MD5_EXPORT","SSL_RSA_EXPORT_WITH_RC4_40_MD5"),
    RC4_MD5_US
    ("RC4_MD5_US","SSL_RSA_WITH_RC4_128_MD5"),
    RC4_SHA_US
    ("RC4_SHA_US","SSL_RSA_WITH_RC4_128_SHA"),
    RC2_MD5_EXPORT
                             ("RC2_MD5_EXPORT","SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5"),
    DES_SHA_EXPORT
                             ("DES_SHA_EXPORT","SSL_RSA_WITH_DES_CBC_SHA"),
    RC4_56_SHA_EXPORT1024
                             ("RC4_56_SHA_EXPORT1024","SSL_RSA_EXPORT1024_WITH_RC4_56_SHA"),
    DES_SHA_EXPORT1024
                             ("DES_SHA_EXPORT1024","SSL_RSA_EXPORT1024_WITH_DES_CBC_SHA"),
    TRIPLE_DES_SHA_US
                             ("TRIPLE_DES_SHA_US","SSL_RSA_WITH_3DES_EDE_CBC_SHA"),
    TLS_RSA_WITH_AES_128_CBC_SHA
    ("TLS_RSA_WITH_AES_128_CBC_SHA","TLS_RSA_WITH_AES_128_CBC_SHA"),
    TLS_RSA_WITH_AES_256_CBC_SHA
    ("TLS_RSA_WITH_AES_256_CBC_SHA","TLS_RSA_WITH_AES_256_CBC_SHA"),
    /**
     * This constant and DES_SHA_EXPORT both map to SSL_RSA_WITH_DES_CBC_SHA, so a suite name does
     * not identify a single constant.
     */
    TLS_RSA_WITH_DES_CBC_SHA
                             ("TLS_RSA_WITH_DES_CBC_SHA","SSL_RSA_WITH_DES_CBC_SHA"),
    /**
     * Shares SSL_RSA_WITH_3DES_EDE_CBC_SHA with TRIPLE_DES_SHA_US.
     */
    TLS_RSA_WITH_3DES_EDE_CBC_SHA
                             ("TLS_RSA_WITH_3DES_EDE_CBC_SHA","SSL_RSA_WITH_3DES_EDE_CBC_SHA"),
    FIPS_WITH_DES_CBC_SHA
                             ("FIPS_WITH_DES_CBC_SHA","SSL_RSA_FIPS_WITH_DES_CBC_SHA"),
    FIPS_WITH_3DES_EDE_CBC_SHA
                             ("FIPS_WITH_3DES_EDE_CBC_SHA","SSL_RSA_FIPS_WITH_3DES_EDE_CBC_SHA"),
    TLS_RSA_WITH_AES_128_CBC_SHA256
                            ("TLS_RSA_WITH_AES_128_CBC_SHA256","TLS_RSA_WITH_AES_128_CBC_SHA256"),
    /**
     * The suite is not derived from the spec name: this spec ends in SHA256 while its suite ends
     * in _SHA, so each new entry needs its suite spelled out.
     */
    ECDHE_ECDSA_3DES_EDE_CBC_SHA256
                            ("ECDHE_ECDSA_3DES_EDE_CBC_SHA256","TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA"),
    ECDHE_ECDSA_AES_128_CBC_SHA256
                            ("ECDHE_ECDSA_AES_128_CBC_SHA256","TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256"),
    ECDHE_ECDSA_AES_128_GCM_SHA256
                            ("ECDHE_ECDSA_AES_128_GCM_SHA256","TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256"),
    ECDHE_ECDSA_AES_256_CBC_SHA384
                            ("ECDHE_ECDSA_AES_256_CBC_SHA384","TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384"),
    ECDHE_ECDSA_AES_256_GCM_SHA384
                            ("ECDHE_ECDSA_AES_256_GCM_SHA384","TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384"),
    ECDHE_RSA_3DES_EDE_CBC_SHA256
                            ("ECDHE_RSA_3DES_EDE_CBC_SHA256","TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA"),
    ECDHE_RSA_AES_128_CBC_SHA256
                            ("ECDHE_RSA_AES_128_CBC_SHA256","TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256"),
    ECDHE_RSA_AES_128_GCM_SHA256
                            ("ECDHE_RSA_AES_128_GCM_SHA256","TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256"),
    ECDHE_RSA_AES_256_CBC_SHA384
                            ("ECDHE_RSA_AES_256_CBC_SHA384","TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384"),
    ECDHE_RSA_AES_256_GCM_SHA384
                            ("ECDHE_RSA_AES_256_GCM_SHA384","TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384"),
    TLS_RSA_WITH_AES_128_GCM_SHA256
                            ("TLS_RSA_WITH_AES_128_GCM_SHA256","TLS_RSA_WITH_AES_128_GCM_SHA256"),
    TLS_RSA_WITH_AES_256_CBC_SHA256
                            ("TLS_RSA_WITH_AES_256_CBC_SHA256","TLS_RSA_WITH_AES_256_CBC_SHA256"),
    TLS_RSA_WITH_AES_256_GCM_SHA384
                            ("TLS_RSA_WITH_AES_256_GCM_SHA384","TLS_RSA_WITH_AES_256_GCM_SHA384"),
    /**
     * From here on spec and suite strings are identical.
     */
    TLS_AES_128_GCM_SHA256
                            ("TLS_AES_128_GCM_SHA256","TLS_AES_128_GCM_SHA256"),
    TLS_AES_256_GCM_SHA384
                            ("TLS_AES_256_GCM_SHA384","TLS_AES_256_GCM_SHA384"),
    TLS_CHACHA20_POLY1305_SHA256
                            ("TLS_CHACHA20_POLY1305_SHA256","TLS_CHACHA20_POLY1305_SHA256"),
    TLS_AES_128_CCM_SHA256       
                            ("TLS_AES_128_CCM_SHA256","TLS_AES_128_CCM_SHA256"),        
    TLS_AES_128_CCM_8_SHA256  
                            ("TLS_AES_128_CCM_8_SHA256","TLS_AES_128_CCM_8_SHA256"); 
                            
                            
    
    
    /**
     * Exact, case-sensitive string that getEnum matches against.
     */
    private String cipherSpec;
    /**
     * Value returned by getCipherSuite; more than one constant can hold the same one.
     */
    private String cipherSuite;
    
    /**
     * Constructor
     * @param cipherSpec
     * @param cipherSuite
     */
    private WebsphereSSLCipherSpecEnum(String cipherSpec, String cipherSuite)
    {
        this.cipherSpec=cipherSpec;
        this.cipherSuite=cipherSuite;
    }
    
    /**
     * Get cipher suite string
     * @return
     */
    public String getCipherSuite(){
        return cipherSuite;
    }
    /**
     * Get cipher spec
     * @return
     */
    public String getCipherSpec(){
        return cipherSpec;
    }
    
    
    /**
     * Passing null makes equals return false for each constant, so the result is null.
     */
    public static WebsphereSSLCipherSpecEnum getEnum(String type) {
        return getEnum(WebsphereSSLCipherSpecEnum.class, type);
    }

    /**
     * The class argument only supplies getEnumConstants; with this enum's own class that is the
     * same set as values().
     */
    private static WebsphereSSLCipherSpecEnum getEnum(Class<WebsphereSSLCipherSpecEnum> sslClass, String cipherSpec) {
        for (WebsphereSSLCipherSpecEnum spec: sslClass.getEnumConstants()) {
            if(spec.getCipherSpec().equals(cipherSpec)) {
                return spec;
            }
        }
        // Reached for null, unknown or differently cased names such as "null_md5".
        return null;
    }}
