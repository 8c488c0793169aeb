/*
 * Static boolean checks for host names, ports and non-blank input; the host check resolves names
 * with InetAddress, which may do a DNS lookup.
 */
package com.calvodex.appmanager.diagnostics.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

public class ValidationUtil {
	public static boolean isValidLicense;
	
	public static boolean isValidHost(String host)  {
		if(!isValid(host)){return false;}
        try {
		InetAddress inetAddr = InetAddress.getByName(host);
		byte[] addr = inetAddr.getAddress();
        if((addr[0] != 0) && (addr[0] != -1))
                return true;  
        return false;
        } catch(UnknownHostException e) {
            return false;
        }
    } 
    
    public static boolean isValidPort(int port) {
    	// Accepts 1 to 65535; the mask rejects negatives and larger values, such as 70000, which
    	// is 0x11170.
    	if (isValid(port) && port != 0 && (port & 0xffff0000) == 0) {  
    		return true;  
    	}
    	return false;
    }
    
    public static boolean isValidHostPort(Properties props) {
    	return true;
    }
    
    public static boolean isValidHostPort(String host, int port) {
    	if(isValidHost(host) && isValidPort(port)){
    		return true;
    	}
    	return false;
    }
	
	public static boolean isTrue(String boolStr) {
		return Boolean.parseBoolean(boolStr);
	}
	
	public static boolean isValid(String input) {
		// The literal text "null" counts as invalid.
		return input != null && !input.trim().equals("") && !input.equals("null");
	}
	
	public static boolean isValid(Object input) {
		return input != null && !input.toString().equals("") && !input.toString().equals("null");
	}

}
