// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.snmp2.usm;

import com.adventnet.snmp.snmp2.SnmpAPI;

import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.AuthHMAC384SHA512;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

/**
 * Key localisation (RFC 3414). Protocol codes: authentication 20 none, 21 MD5, 22 SHA, 23 SHA-256,
 * 24 SHA-512; privacy 50 DES, 49 AES-128, 48 AES-192, 47 AES-256.
 */
public class USMUtils {

    public static OID authProtocol(int code) {
        switch (code) {
            case 21: return AuthMD5.ID;
            case 22: return AuthSHA.ID;
            case 23: return AuthHMAC192SHA256.ID;
            case 24: return AuthHMAC384SHA512.ID;
            case 20: return null;
            default: throw new IllegalArgumentException("Unknown authentication protocol " + code);
        }
    }

    public static OID privProtocol(int code) {
        switch (code) {
            case 50: return PrivDES.ID;
            case 49: return PrivAES128.ID;
            case 48: return PrivAES192.ID;
            case 47: return PrivAES256.ID;
            case 0: return null;
            default: throw new IllegalArgumentException("Unknown privacy protocol " + code);
        }
    }

    /** The authentication key of the password localised to the engine. */
    public static byte[] password_to_key(int authProtocol, byte[] password, int length, byte[] engineID) {
        SnmpAPI.getUSM();
        return SecurityProtocols.getInstance().passwordToKey(authProtocol(authProtocol),
                new OctetString(password, 0, length), engineID);
    }

    /** The privacy key of the password, extended to the key length the privacy protocol needs. */
    public static byte[] password_to_key(int authProtocol, byte[] password, int length, byte[] engineID, int privProtocol) {
        SnmpAPI.getUSM();
        return SecurityProtocols.getInstance().passwordToKey(privProtocol(privProtocol), authProtocol(authProtocol),
                new OctetString(password, 0, length), engineID);
    }
}
