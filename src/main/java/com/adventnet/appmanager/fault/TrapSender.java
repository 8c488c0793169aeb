/*
 * Sends SNMP traps and notifications in versions 1, 2c and 3, using a new SnmpTarget for each
 * call. Each method reports success as a boolean and logs failures instead of throwing them. The
 * v1 and v2c methods differ only in the version they set and the send call they make. Both v3
 * methods work out the authentication settings and turn the engine ID into bytes through
 * getHexValue when it has a 0x prefix. They then call createUSMTable to register a USM user entry
 * on the target before sending. The property-based v3 method retries once after clearing the
 * user's USM entry, and it judges success by the target's error code.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DiagnosticsUtil;
import com.adventnet.appmanager.util.SNMPUtil;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.usm.USMUserEntry;
import com.adventnet.snmp.snmp2.usm.USMUserTable;
import com.adventnet.snmp.snmp2.usm.USMUtils;

import java.util.Properties;

/**
* class that is responsible for sending Version1, Version2c and Version3 Traps
*/
public class TrapSender{
   	/**
   	 * Passed to setDebug by sendV1Trap, sendV2CTrap and the parameter-list sendV3Trap; the
   	 * property-based sendV3Trap never reads it.
   	 */
   	private static final boolean  debug = false;

    public TrapSender(){
    }

    /**
    * Method that sends Version1 Trap. All the parameters are
    * self explanatory except the following.
    * @param enterprise This would contain the enterprise OID for the application,
    * like ".1.3.6.1.4.1.2162".
    *
    * @param agenthost the agent host reported in the trap.
    *
    * @param genericType generic trap type as a number, e.g. "0".
    *
    * @param specificType specific trap type as a number, e.g. "0".
    *
    * @param uptime uptime value sent in the trap.
    *
    * @param varBindPairs variable-bindings sent with the trap.
    */
    public boolean sendV1Trap(String targetAddress, int port, String community,
            String mibs, String[] objectNames,String enterprise,
            String agenthost,String genericType,String specificType,
            long uptime,String[] varBindPairs){

        try{
			 SnmpTarget snmptarget = new SnmpTarget();
				 snmptarget.setCharacterEncoding("UTF-8");
            snmptarget.setLoadFromCompiledMibs(false);

            snmptarget.setDebug(debug);

            snmptarget.setTargetHost(targetAddress);
            snmptarget.setTargetPort(port);
            snmptarget.setCommunity(community);

            snmptarget.setObjectIDList(objectNames);
            // genericType and specificType are parsed here, so a non-numeric value such as "x"
            // throws NumberFormatException, which the catch below turns into a logged false
            // return.
            snmptarget.snmpSendTrap(enterprise,agenthost,Integer.parseInt(genericType),
            Integer.parseInt(specificType), uptime, varBindPairs);
            // True only means the send call returned without throwing; no error code is checked
            // here, unlike the property-based v3 method.
            return true;
        }
        catch(Exception ex){
			AMLog.fatal("FAULT --> Problem sending V1 Trap -->", ex);
			return false;
        }
    }

    /**
    * Method that sends Version2c Trap. All the parameters are
    * self explanatory except the following.
    * @param uptime uptime value sent in the trap.
    *
    * @param snmpTrapOID : oid attribute name, this denotes the object under
    * which the trap should be generated.
    *
    * @param varBindPairs variable-bindings sent with the trap.
    */
    public boolean sendV2CTrap(String targetAddress, int port, String community,
        String mibs, String[] objectNames, long uptime,String snmpTrapOID,
                String[] varBindPairs ){

        try{

            SnmpTarget snmptarget = new SnmpTarget();
				 snmptarget.setCharacterEncoding("UTF-8");
            snmptarget.setLoadFromCompiledMibs(false);

            snmptarget.setDebug(debug);

            snmptarget.setTargetHost(targetAddress);
            snmptarget.setTargetPort(port);
            // sendV1Trap never sets a version and relies on the SnmpTarget default, while this
            // method sets 1 and sends a notification rather than a v1 trap.
            snmptarget.setSnmpVersion(1);
            snmptarget.setCommunity(community);

            snmptarget.setObjectIDList(objectNames);
            // A notification carries only uptime, trap OID and varbinds; there is no enterprise,
            // agent host or trap type as in the v1 call.
            snmptarget.snmpSendNotification(uptime,snmpTrapOID ,varBindPairs);
            return true;
        }
        catch(Exception ex){
			AMLog.fatal("FAULT --> Problem sending V2 Trap -->", ex);
			return false;
        }
    }

/**
    * Method that sends Version3 Trap. All the parameters are
    * self explanatory except the following.
    * @param hostProperties target host, port, user, context, security level,
    * protocols, passwords, engine ID and trap OID of the trap.
    *
    * @param uptime uptime value sent in the trap.
    *
    * @param varbinds variable-bindings sent with the trap.
    */
    public boolean sendV3Trap(Properties hostProperties, String[] objectNames, long uptime, String[] varbinds){
        try{

            SnmpTarget snmpTarget = new SnmpTarget();
			snmpTarget.setCharacterEncoding("UTF-8");
            snmpTarget.setLoadFromCompiledMibs(false);

            snmpTarget.setLoadFromCompiledMibs(false);
            // Missing hostName, userName or contextName fall back to empty strings and a missing
            // targetPort to 162; a targetPort that is not an integer throws, and the outer catch
            // returns false.
            snmpTarget.setTargetHost(hostProperties.getProperty("hostName", ""));
            snmpTarget.setTargetPort(Integer.parseInt(hostProperties.getProperty("targetPort", "162")));
            snmpTarget.setSnmpVersion(3);
            snmpTarget.setPrincipal(hostProperties.getProperty("userName", ""));
            snmpTarget.setContextName(hostProperties.getProperty("contextName", ""));

            // securityLevel is matched ignoring case; null or any other value sets neither auth
            // nor priv settings, so the target keeps its own defaults for them.
            String securityLevel = hostProperties.getProperty("securityLevel");
            if("noAuthNoPriv".equalsIgnoreCase(securityLevel))
                snmpTarget.setAuthProtocol(20); // no authentication

            // authPriv passes both this test and the next one, so it sets auth and priv;
            // authNoPriv sets only auth.
            if("authNoPriv".equalsIgnoreCase(securityLevel) || "authPriv".equalsIgnoreCase(securityLevel)){
                // The property value is looked up in SNMPUtil.snmpAuthProtocolAlgo to get the
                // protocol number, and the privacy protocol is looked up the same way below.
                snmpTarget.setAuthProtocol(SNMPUtil.snmpAuthProtocolAlgo.get(hostProperties.getProperty("authProtocol")).intValue());
                snmpTarget.setAuthPassword(hostProperties.getProperty("authPassword"));
            }
            if("authPriv".equalsIgnoreCase(securityLevel)){
                snmpTarget.setPrivProtocol(SNMPUtil.snmpPrivProtocolAlgo.get(hostProperties.getProperty("privProtocol")).intValue());
                snmpTarget.setPrivPassword(hostProperties.getProperty("privPassword"));
            }

            // engineID has no default; when it is absent, getBytes throws NullPointerException and
            // the outer catch returns false.
            String engineID = hostProperties.getProperty("engineID");
            // A "0x"/"0X" engine ID is decoded to raw bytes and kept as bytes, so that the same
            // value feeds both setEngineID and the USM key derivation below.
            byte[] engineIDBytes = engineID.getBytes();
            if(engineID.startsWith("0x") || engineID.startsWith("0X")){
                engineIDBytes = getHexValue(engineID);
            }
            snmpTarget.setEngineID(engineIDBytes);

            snmpTarget.setObjectIDList(objectNames);
            // trapOID has no default and goes unchanged to snmpSendNotification.
            String snmpTrapOID = hostProperties.getProperty("trapOID");

            try {
            	// The USM entry is built from the principal, protocols and passwords already set
            	// on the target, so every setter above must run before this call.
            	createUSMTable(snmpTarget.getPrincipal().getBytes(), engineIDBytes, snmpTarget.getAuthProtocol(), snmpTarget.getAuthPassword(), snmpTarget.getPrivProtocol(), snmpTarget.getPrivPassword(),snmpTarget,hostProperties.getProperty("hostName", ""));
                snmpTarget.snmpSendNotification(uptime,snmpTrapOID ,varbinds);
            }catch(Exception ex){
				   	   	ex.printStackTrace();
						// retry once with a fresh USM entry for this user
						DiagnosticsUtil.clearUSMEntry(hostProperties.getProperty("userName"));
						createUSMTable(snmpTarget.getPrincipal().getBytes(), engineIDBytes, snmpTarget.getAuthProtocol(), snmpTarget.getAuthPassword(), snmpTarget.getPrivProtocol(), snmpTarget.getPrivPassword(),snmpTarget,hostProperties.getProperty("hostName", ""));
						// If this second attempt also throws, the exception reaches the outer
						// catch and the method returns false; there is no further retry.
						snmpTarget.snmpSendNotification(uptime,snmpTrapOID ,varbinds);
			}
			// A send that does not throw can still fail: only an error code of -1 counts as
			// success, and any other code is logged with the target's error string.
			if (snmpTarget.getErrorCode() == -1) {
				return true;
			} else {
				AMLog.debug("Error occurred while executing v3 trap action - : " + snmpTarget.getErrorString());
				return false;
			}

        }catch(Exception ex){
            AMLog.fatal("FAULT --> Sending V3 Trap -->", ex);
			ex.printStackTrace();
			return false;
        }
    }

	 /**
	  * Parameter-list form of the v3 send. The auth protocol name is matched ignoring case: SHA
	  * gives 22, SHA_256 gives 23, SHA_512 gives 24, MD5 gives 21, and anything else gives 20 (no
	  * authentication). It sets the passwords directly, loads the MIBs from
	  * FaultUtil.getMibsToLoad and creates a USM entry before sending one notification. It returns
	  * true once the send call returns, with no error-code check and no retry. A null authProtocol
	  * or engineID throws and yields false.
	  */
	 public boolean sendV3Trap(String targetAddress, int port, String community,
        String mibs, String[] objectNames, long uptime,String snmpTrapOID,
                String[] varBindPairs,String principal,String authProtocol,String authPassword,String privPassword,String engineID){
        try{
				SnmpTarget snmptarget = new SnmpTarget();
				snmptarget.setCharacterEncoding("UTF-8");
            snmptarget.setLoadFromCompiledMibs(false);

            snmptarget.setDebug(debug);

            snmptarget.setTargetHost(targetAddress);
            snmptarget.setTargetPort(port);
            snmptarget.setSnmpVersion(3);
            snmptarget.setPrincipal(principal);
            if (authProtocol.equalsIgnoreCase("SHA")) {
                snmptarget.setAuthProtocol(22);
            } else if (authProtocol.equalsIgnoreCase("SHA_256")) {
                snmptarget.setAuthProtocol(23);
            } else if (authProtocol.equalsIgnoreCase("SHA_512")) {
                snmptarget.setAuthProtocol(24);
            } else if (authProtocol.equalsIgnoreCase("MD5")) {
                snmptarget.setAuthProtocol(21);
            } else {
                snmptarget.setAuthProtocol(20); // no authentication
            }
            snmptarget.setAuthPassword(authPassword);
            snmptarget.setPrivPassword(privPassword);
			byte[] engID = engineID.getBytes();
            if(engineID.startsWith("0x") || engineID.startsWith("0X")){
                engID = getHexValue(engineID);
            }
            snmptarget.setEngineID(engID);
            snmptarget.setCommunity(community);
            // Only this v3 method calls loadMibs; the other send methods never load MIBs.
            snmptarget.loadMibs(FaultUtil.getMibsToLoad());
            snmptarget.setObjectIDList(objectNames);
            // The privacy protocol passed here is whatever the target reports from
            // getPrivProtocol, since this method takes no privacy-protocol argument.
            createUSMTable(principal.getBytes(), engID, snmptarget.getAuthProtocol(), authPassword, snmptarget.getPrivProtocol(), privPassword, snmptarget, targetAddress);

			snmptarget.snmpSendNotification(uptime,snmpTrapOID ,varBindPairs);
            return true;
        }
        catch(Exception ex){
            AMLog.fatal("FAULT --> Sending V3 Trap -->", ex);
			return false;
        }


    }
    /**
     * Converts a 0x-prefixed hex string into bytes, two digits per byte. It returns null for null
     * input, for a missing prefix, for an odd total length (prefix included), for "0x" alone or
     * for non-hex digits after the prefix. It throws IllegalArgumentException when the input is
     * longer than 1024 characters.
     */
    private byte[] getHexValue(String hex) {
        if(hex == null || (!hex.startsWith("0x") && !hex.startsWith("0X")))
            return null;

        int len = hex.length();

        if (len == 0 || len % 2 != 0)
            return null;

        // the digits after the "0x" prefix must be hexadecimal
        if (!hex.substring(2).matches("(?i)[0-9a-f]+"))
            return null;
        if(len > 1024)
            throw new IllegalArgumentException("Hex input too long");

        // len/2-1 leaves out the two prefix characters: "0x0a1b" has length 6 and yields 2 bytes,
        // 10 and 27.
        byte[] result = new byte[len/2-1];
        hex=hex.substring(2);
        for (int i=0; i<hex.length(); i+=2) {
            String hexSubString = hex.substring(i, i + 2);
            // The cast keeps the low 8 bits, so "ff" parses to 255 and is stored as -1.
            byte number = (byte) Integer.parseInt(hexSubString, 16);
            result[i/2] = number;
        }
        return result;
    }
    /**
    * create USM DataBase table entry for the user and adds it to the target
    */
    private static void createUSMTable(byte [] name ,byte [] engineId ,int authProtocol,String authPassword,int privProtocol,String privPassword,SnmpTarget target,String hostName){
        // Bit 0x01 marks authentication and 0x02 marks privacy. Privacy is only added inside the
        // auth branch, so the level is 0, 1 or 3 and never 2. For example, protocol 21 with an
        // auth password and a non-empty priv password gives 3, while protocol 20 gives 0 whatever
        // passwords are given.
        byte securityLevel =0;
        USMUserEntry entry = new USMUserEntry(name, engineId);

        USMUserTable uut = target.getUSMTable( );
        uut.setV3DatabaseFlag(true);
        entry.setAuthProtocol(authProtocol);
        // Protocol 20 counts as no authentication, and a null auth password also skips key
        // derivation, so the entry gets neither an auth key nor a priv key.
        if (authProtocol != 20 && authPassword != null) {
            // Each key is derived from a password together with the engine ID bytes, so the same
            // bytes must reach setEngineID and setSnmpEngineID.
            byte[] authKey = USMUtils.password_to_key(authProtocol, authPassword.getBytes(),
                    authPassword.getBytes().length, engineId);
            entry.setAuthKey(authKey);
            securityLevel |= 0x01;
            if (privPassword != null && privPassword.length() > 0) {
                byte[] tempkey = null;
                // these privacy protocols need the protocol-specific key derivation
                if(privProtocol == 49 || privProtocol == 48 ||
                        privProtocol == 47 || privProtocol == 50 ||
                        privProtocol == 46 ) {
                    tempkey = USMUtils.password_to_key(authProtocol, privPassword.getBytes(), privPassword.length(), engineId, privProtocol);
                }else {
                    tempkey = USMUtils.password_to_key(authProtocol, privPassword.getBytes(), privPassword.length(), engineId);
                }
                byte[] privKey = new byte[tempkey.length];
                System.arraycopy(tempkey, 0, privKey, 0, tempkey.length);
                entry.setPrivProtocol(privProtocol);
                entry.setPrivKey(privKey);
                securityLevel |= 0x02;
            }
        }
        entry.setSecurityLevel(securityLevel);
        // The entry is registered under hostName in the target's USM table, and the target's SNMP
        // engine ID is then set to the bytes used for key derivation.
        uut.addEntry(entry,hostName);
        target.setSnmpEngineID(engineId);
    }

    /**
     * Sends one trap of each version to example targets and prints a line for each success. A
     * failed send prints nothing here, because each method logs the failure and returns false.
     */
    public static void main(String[] args){

        TrapSender trapSender = new TrapSender();

        boolean status = trapSender.sendV1Trap("trap-host.example",163,"public","./mibs/APPLICATION-MANAGER-MIB ./mibs/RFC1213-MIB ./mibs/APPLICATION-MANAGER-MIB",new String[]{".1.3.6.1.4.1.2162.1.1.2.1"},
        ".1.3.6.1.4.1.2162","agent-host.example","0","0",10000,new String[]{" trap-host.example sent this message as trap"});
        if(status)
        System.out.println("  Hurray!!! V1 trap sent successfully....");

        status = trapSender.sendV2CTrap("trap-host.example",163,"public","./mibs/RFC1213-MIB",new String[]{".1.3.6.1.2.1.1.6.0"},10000,
        "1.5.0",new String[]{"1.6.0 trap-host.example sent this message as trap"});
        if(status)
        System.out.println(" Hurray!!! V2c Trap sent successfully ....");
		Properties trapToSendProperties = new Properties();
		trapToSendProperties.setProperty("hostName","localhost");
		trapToSendProperties.setProperty("targetPort","1630");
		trapToSendProperties.setProperty("userName","authUser");
		trapToSendProperties.setProperty("contextName","auth");
		trapToSendProperties.setProperty("authProtocol","MD5");
		trapToSendProperties.setProperty("authPassword","authUser");
		// "abcd" has no 0x prefix, so sendV3Trap uses the bytes of those four characters as the
		// engine ID.
		trapToSendProperties.setProperty("engineID","abcd");
		trapToSendProperties.setProperty("trapOID",".1.3.6");
        status = trapSender.sendV3Trap(trapToSendProperties,new String[]{".1.3.6.1.2.1.1.6.0"},0,new String[]{"Sample v3 trap generated."});

		if(status)
         System.out.println(" Hurray!!! V3 Trap sent successfully ....");

		System.exit(0);
    }
}
