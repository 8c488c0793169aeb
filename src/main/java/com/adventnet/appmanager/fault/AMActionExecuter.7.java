package com.adventnet.appmanager.fault;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Responsible for invocation of various actions like sending notifications
 * as messages, emails or sending trap
 */
public class AMActionExecuter {

    /**
     * make TRAP Request to v1 common receivers coming under selected action
     * @param actionID ID for the action in DB of Application Manager
     * @param result containing the replacement values and other things
     */
    public static Hashtable sendV1Trap(int actionID, Hashtable result) throws SQLException,
	Exception{
	String agentHost = InetAddress.getLocalHost().getHostName();
	long agentuptime = 0;
	try {
	    // The server class is loaded by name and its static serverStartupTime field is read
	    // reflectively. Any failure is logged and leaves the start time at 0.
	    Class AMServerFramework = Class.forName("com.adventnet.appmanager.server.framework.AMServerFramework");
	    agentuptime = AMServerFramework.getField("serverStartupTime").getLong(AMServerFramework);
	} catch (Exception e) {
	    AMLog.logActionInfo("Error is getting system start up time");
	    e.printStackTrace();
	}
	// SNMP TimeTicks count hundredths of a second, so milliseconds are divided by 10: 90,000 ms
	// since startup gives 9,000. If the lookup above failed, agentuptime stays 0 and this becomes
	// time since the epoch.
	long upTime = (System.currentTimeMillis() - agentuptime) / 10;
	String query = "select DESTINATIONHOST,DESTINATIONPORT,"+DBQueryUtil.decodeToString("COMMUNITY")+",GENERICTYPE,SPECIFICTYPE,ENTERPRISE,MIBNAME,VARBINDS,OBJECTID,MESSAGEFORMAT from AM_V1_TRAPACTION where AM_V1_TRAPACTION.ID="+actionID;
	ResultSet res4 = null;
	try {
	    res4 = AMConnectionPool.executeQueryStmt(query);
	    // When no row matches the action ID, nothing is sent and result comes back without a
	    // "success" entry.
	    if(res4.next()){
            TrapSender trapSender = new TrapSender();
            AMLog.logActionInfo("FAULT --> v1Trap action");
            int messageFormat = res4.getInt(10);
            String[] arr = null;
            ArrayList trapArry = new ArrayList();
            HashMap resultValues = (HashMap)result.get("replacevalues");
            trapArry.addAll(Arrays.asList(getArray(res4.getString(8))));
            String tagString = res4.getString(8);
            String oidStr ="";
            String[] tagM = tagString.split(" ");
            int count = 7;
            boolean tagBoolean = false;
            // A HOSTNAME replacement value overrides the local host name as the agent address sent
            // in the trap.
            if(resultValues!=null && resultValues.get("HOSTNAME")!=null){
                	agentHost = (String)resultValues.get("HOSTNAME");
            }
            // Custom varbinds are used only when VARBINDS begins with "$" but not with one of the
            // built-in tags listed here. Every other case falls back to the fixed seven-value
            // layout.
            if(tagString != null && tagString.startsWith("$") && !tagString.startsWith("$MONITORNAME") && !tagString.startsWith("$ATTRIBUTE") && !tagString.startsWith("$SEVERITYASNUMBER") && !tagString.startsWith("$SEVERITY") && !tagString.startsWith("$HOSTIP") && !tagString.startsWith("$MONITORTYPE") && !tagString.startsWith("$OBJECTNAME") && !tagString.startsWith("$HOSTNAME") && !tagString.startsWith("$PORT") && !tagString.startsWith("$DATE") && !tagString.startsWith("$OID") && !tagString.startsWith("$RCAMESSAGE")){
            	tagBoolean = true;
                	count = tagM.length;
            }
           
		if(result!=null && result.get("replacevalues")!=null){
			if(tagBoolean){
				HashMap trapMap = new HashMap();
				// createTrapArray returns a map with the built list under "trapArry" and the
				// matching OID suffixes under "oidStr". The last argument records whether
				// replacement values exist.
				trapMap = createTrapArray(tagM, trapArry, resultValues,true);
				trapArry = (ArrayList)trapMap.get("trapArry");
				oidStr = (String)trapMap.get("oidStr");
			}
			else{
				// The leading comma lets this list be appended to OBJECTID (column 9), giving the
				// base OID plus seven OIDs ending .2 to .8. The seven values below must be added
				// in that same order, one per OID.
				oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
				trapArry.add(((String)resultValues.get("MONITORNAME")!=null)? (String)resultValues.get("MONITORNAME"):"-");//MONITORNAME
				trapArry.add(((String)resultValues.get("MONITORTYPE")!=null)? (String)resultValues.get("MONITORTYPE"):"-" );//MONITORTYPE
				trapArry.add(((String)resultValues.get("HOSTNAME")!=null)? (String)resultValues.get("HOSTNAME"):"-" );//HOST
				trapArry.add(((String)resultValues.get("ATTRIBUTE")!=null)? (String)resultValues.get("ATTRIBUTE"):"-" );//ATTRIBUTE
				trapArry.add(((String)resultValues.get("SEVERITY")!=null)? (String)resultValues.get("SEVERITY"):"-" );	 //SEVERITY
				trapArry.add(((String)resultValues.get("DATE")!=null)? (String)resultValues.get("DATE"):"-" );//DATE
				trapArry.add(((String)resultValues.get("RCAMESSAGE")!=null)? (String)resultValues.get("RCAMESSAGE"):"-" );//RCAMESSAGE
			}       
			arr = (String[]) trapArry.toArray(new String[0]);
 		for(int i = 0;i< arr.length;i++){
		// Dollar tags are replaced only after the value list is complete, so tags inside monitor
		// values are expanded too. Message format 1 turns <br> into newlines and strips the
		// remaining HTML tags.
		arr[i] = FaultUtil.replaceAllDollarTags(arr[i],(HashMap) result.get("replacevalues"));
		if(messageFormat == 1){
		  arr[i] = FormatUtil.findAndReplaceAll(arr[i], "<br>", "\n");
		  arr[i] = FormatUtil.findAndReplaceHTMLTags(arr[i]);
		  }
		}
 	}   
		else{
			if(tagBoolean){
				HashMap trapMap = new HashMap();
				trapMap = createTrapArray(tagM, trapArry, resultValues,false);
				trapArry = (ArrayList)trapMap.get("trapArry");
				oidStr = (String)trapMap.get("oidStr");
			}
			else {
				oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
				// Without replacement values, seven "-" placeholders keep the value count equal to
				// the seven OIDs in oidStr.
				for(int i=0;i<7;i++){
					trapArry.add("-");
				}
		
			}                      
			arr = (String[]) trapArry.toArray(new String[0]);
        }
        
	// Action ID -1 sends the global trap. It uses eight fixed OIDs, .1 to .8, and eight values in
	// this order: default text, monitor name, type, host, attribute, severity, alert time,
	// message. It is sent only when messageGTrap is present. Failures are printed and leave
	// "success" unset.
	if (actionID == -1) {
	    try{
				String temp = (String) result.get("messageGTrap");
				String monitorType = (String) result.get("typeGTrap");
				String hostName = (String) result.get("HOSTNAME");
				// For URL monitors, hostGTrap is used in place of HOSTNAME as the host value.
				if (monitorType != null && monitorType.equalsIgnoreCase("UrlMonitor")) {
	    			    hostName = (String) result.get("hostGTrap");
	    			}
				// A literal "null" string is treated the same as a missing host.
				if (hostName == null || hostName.equalsIgnoreCase("null")) {
	    			    hostName = "-";
	    			}
	    
				ArrayList globalArry = new ArrayList();
				// The default text names the rebranded product only when isRebranded is exactly
				// "true".
				if(OEMUtil.getOEMString("isRebranded")!= null && OEMUtil.getOEMString("isRebranded").equals("true")){
					globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text", new String[] {OEMUtil.getOEMString("rebrand.product.name")}));
				}else{
					globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text", new String[] {OEMUtil.getOEMString("product.name")}));
				}
				String s1 = (String) result.get("MONITORNAME");
				if(s1 != null)
				{
					globalArry.add(s1);
				}else
				{
	                globalArry.add((String) result.get("monNameGTrap"));
				}
				globalArry.add((String) result.get("typeGTrap"));
				globalArry.add(hostName);	// hostname or url name
				globalArry.add((String) result.get("attributedispGTrap"));
				globalArry.add((String) result.get("severityGTrap"));
				globalArry.add((String) result.get("alertTimeGTrap")); // Alert raised time
				globalArry.add((String) result.get("messageGTrap")); // ACTION'S MESSAGE
	
				String[] globalStArr = (String[]) globalArry.toArray(new String[0]);
	    
				if(temp != null) {
				    // Columns used here: 1 host, 2 port, 3 community, 7 MIB name, 6 enterprise, 4
				    // generic type, 5 specific type.
				    boolean status = trapSender.sendV1Trap(res4.getString(1),res4.getInt(2),res4.getString(3),
				    "./mibs/APPLICATION-MANAGER-MIB "+res4.getString(7),
				    getArray(".1.3.6.1.4.1.2162.1.1.2.1,.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8"),
				    res4.getString(6), agentHost, res4.getString(4),res4.getString(5), upTime,globalStArr);
				    AMLog.logActionInfo("GlobalV1Trap-->success" + globalArry);
				    result.put("success",""+status);
				}
			}catch(Exception ex){
			    ex.printStackTrace();
			}
	} else if (actionID != -1) {
	    boolean status = trapSender.sendV1Trap(res4.getString(1),res4.getInt(2),res4.getString(3),
	    "./mibs/APPLICATION-MANAGER-MIB "+res4.getString(7),
	    getArray(res4.getString(9)+oidStr),
	    res4.getString(6), agentHost, res4.getString(4),res4.getString(5), upTime,arr);
	    AMLog.logActionInfo("SNMPV1Trap-->success" + trapArry);
		result.put("success", ""+status);
	}
	}
	}
		catch(Exception ex){
	    // Any failure during lookup or send is printed, and result is returned without "success"
	    // instead of being thrown.
	    ex.printStackTrace();
	    return result;
		}
		finally {
	    // The result set is closed on every path, including early returns and exceptions.
	    AMConnectionPool.closeResultSet(res4);
		}
	return result;
    }
     
	
    /**
     * make TRAP Request to v2c common receivers coming under selected action
     * @param actionID ID for the action in DB of Application Manager
     * @param result containing the replacement values and other things
     */	
    public static Hashtable sendV2Trap(int actionID, Hashtable result) throws SQLException,
	Exception{
	// The v2c uptime is fixed at 10000 ticks rather than measured from server startup as in
	// sendV1Trap.
	long upTime = 10000;
	// The column layout differs from the v1 query: 4 trap OID, 5 MIB name, 6 varbinds, 7 object
	// ID, 8 message format.
	String query = "select DESTINATIONHOST,DESTINATIONPORT,"+DBQueryUtil.decodeToString("COMMUNITY")+",SNMPTRAPOID,MIBNAME,VARBINDS,OBJECTID,MESSAGEFORMAT from AM_V2_TRAPACTION where AM_V2_TRAPACTION.ID="+actionID;
	ResultSet res5 = null;
	try {
	    res5 = AMConnectionPool.executeQueryStmt(query);
	    if(res5.next()){
			TrapSender trapSender = new TrapSender();
			AMLog.logActionInfo("FAULT --> v2Trap action");
			res5.getString(6);
			int messageFormat = res5.getInt(8);
			String[] v2arr = null;
			HashMap resultValues = (HashMap)result.get("replacevalues");
			ArrayList trapArry = new ArrayList();
			trapArry.addAll(Arrays.asList(getArray(res5.getString(6))));
			String tagString = res5.getString(6);
			String oidStr ="";
            String[] tagM = tagString.split(" ");
            int count = 7;
            boolean tagBoolean = false;
            if(tagString != null && tagString.startsWith("$") && !tagString.startsWith("$MONITORNAME") && !tagString.startsWith("$ATTRIBUTE") && !tagString.startsWith("$SEVERITYASNUMBER") && !tagString.startsWith("$SEVERITY") && !tagString.startsWith("$HOSTIP") && !tagString.startsWith("$MONITORTYPE") && !tagString.startsWith("$OBJECTNAME") && !tagString.startsWith("$HOSTNAME") && !tagString.startsWith("$PORT") && !tagString.startsWith("$DATE") && !tagString.startsWith("$OID") && !tagString.startsWith("$RCAMESSAGE")){
            	tagBoolean = true;
                count = tagM.length;
            }
            
			if(result!=null && result.get("replacevalues")!=null){
				if(tagBoolean){
					HashMap trapMap = new HashMap();
					trapMap = createTrapArray(tagM, trapArry, resultValues,true);
					trapArry = (ArrayList)trapMap.get("trapArry");
					oidStr = (String)trapMap.get("oidStr");
				}
				else{
					// As in sendV1Trap, the leading comma appends these seven OIDs to OBJECTID
					// (column 7). The seven values below must follow the same order.
					oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
					trapArry.add(((String)resultValues.get("MONITORNAME")!=null)? (String)resultValues.get("MONITORNAME"):"-");//MONITORNAME
					trapArry.add(((String)resultValues.get("MONITORTYPE")!=null)? (String)resultValues.get("MONITORTYPE"):"-" );//MONITORTYPE
					trapArry.add(((String)resultValues.get("HOSTNAME")!=null)? (String)resultValues.get("HOSTNAME"):"-" );//HOST
					trapArry.add(((String)resultValues.get("ATTRIBUTE")!=null)? (String)resultValues.get("ATTRIBUTE"):"-" );//ATTRIBUTE
					trapArry.add(((String)resultValues.get("SEVERITY")!=null)? (String)resultValues.get("SEVERITY"):"-" );	 //SEVERITY
					trapArry.add(((String)resultValues.get("DATE")!=null)? (String)resultValues.get("DATE"):"-" );//DATE
					trapArry.add(((String)resultValues.get("RCAMESSAGE")!=null)? (String)resultValues.get("RCAMESSAGE"):"-" );//RCAMESSAGE
				}
				
			   v2arr = (String[]) trapArry.toArray(new String[0]);
			   for(int j = 0;j<v2arr.length;j++) { 
			   v2arr[j] = FaultUtil.replaceAllDollarTags(v2arr[j],(HashMap) result.get("replacevalues"));
			   if(messageFormat == 1){
			   v2arr[j] = FormatUtil.findAndReplaceAll(v2arr[j], "<br>", "\n");
			   v2arr[j] = FormatUtil.findAndReplaceHTMLTags(v2arr[j]);
			   }
			   }
		   }
			else{
				if(tagBoolean){
					HashMap trapMap = new HashMap();
					trapMap = createTrapArray(tagM, trapArry, resultValues, false);
					trapArry = (ArrayList)trapMap.get("trapArry");
					oidStr = (String)trapMap.get("oidStr");
				}
				else{ 
					oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
					// Seven placeholders keep the value count in step with the seven OIDs.
					for(int i=0;i<7;i++){
						trapArry.add("-");
					}
				}
				v2arr = (String[]) trapArry.toArray(new String[0]);
			
		}
		// Only the global branch catches exceptions here. Errors in the query or in a per-action
		// send propagate to the caller, although the finally block still closes the result set.
		if (actionID == -1) {
	    try{
		
				String temp = (String) result.get("messageGTrap");
				String monitorType = (String) result.get("typeGTrap");
				String hostName = (String) result.get("HOSTNAME");
				if (monitorType != null && monitorType.equalsIgnoreCase("UrlMonitor")) {
	    			    hostName = (String) result.get("hostGTrap");
	    			}
				if (hostName == null || hostName.equalsIgnoreCase("null")) {
	    			    hostName = "-";
	    			}
				ArrayList globalArry = new ArrayList();
				if(OEMUtil.getOEMString("isRebranded")!= null && OEMUtil.getOEMString("isRebranded").equals("true")){
					globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text", new String[] {OEMUtil.getOEMString("rebrand.product.name")}));
				}else{
					globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text", new String[] {OEMUtil.getOEMString("product.name")}));
				}
				String s1 = (String) result.get("MONITORNAME");
				if(s1 != null)
				{
					globalArry.add(s1);
				}else
				{
				
				globalArry.add((String) result.get("monNameGTrap"));
				}
				globalArry.add((String) result.get("typeGTrap"));
				globalArry.add(hostName);	// hostname or url name
				globalArry.add((String) result.get("attributedispGTrap"));
				globalArry.add((String) result.get("severityGTrap"));
				globalArry.add((String) result.get("alertTimeGTrap")); // Alert raised time (alertTimeGTrap)
				globalArry.add((String) result.get("messageGTrap")); // ACTION'S MESSAGE
	
				String[] globalStArr = (String[]) globalArry.toArray(new String[0]);
	    	
				if(temp != null) {
				    // Columns used here: 1 host, 2 port, 3 community, 5 MIB name, 4 trap OID.
				    boolean status = trapSender.sendV2CTrap(res5.getString(1), res5.getInt(2),
					res5.getString(3), "./mibs/APPLICATION-MANAGER-MIB "+res5.getString(5),
					getArray(".1.3.6.1.4.1.2162.1.1.2.1,.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8"),
					upTime, res5.getString(4), globalStArr);
				    AMLog.logActionInfo("GlobalV2cTrap-->success" + globalArry);
					result.put("success", ""+status);
				}
	    }catch(Exception ex){
		ex.printStackTrace();
		
	   }
	} else if (actionID != -1) {
		boolean status = trapSender.sendV2CTrap(res5.getString(1), res5.getInt(2),
		res5.getString(3), "./mibs/APPLICATION-MANAGER-MIB "+res5.getString(5),
		getArray(res5.getString(7)+ oidStr),
		upTime, res5.getString(4), v2arr);
		AMLog.logActionInfo("SNMPV2CTrap-->success" + trapArry);
		result.put("success", ""+status);
	}
	}
	}
	finally {
	    AMConnectionPool.closeResultSet(res5);
	}
	return result;
    }   
	
}
