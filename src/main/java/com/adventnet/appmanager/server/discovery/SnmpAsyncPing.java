/*
 * Sends SNMP requests for discovery using one static SnmpSession that every instance shares. The
 * first constructor opens the session, and each instance registers its own AdvanceNetSearcher as a
 * client. getSystemDetails builds an AdvanceSRS request for five OIDs, stores it in the searcher's
 * multiRequest under a generated request ID, and then starts discovery with the credential list.
 * cleanUpResources unregisters that searcher from the shared session.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpSession;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class SnmpAsyncPing {

    //Initialization for DefaultValues
    private String defaultCommunity = "public";
    private int defaultPort = 161;
    private String defaultIpaddr = "localhost";
    private int defaultSNMPRetries = 1;

    private AdvanceNetSearcher ans=null;

    private int generateRequestID() {
		return NmsUtil.snmpapi.genReqID();
    }


    private static SnmpSession session = null;

    public SnmpAsyncPing(Discovery disc){

    	try {
	    	if(session == null) {
		    	SnmpSession newSession = new SnmpSession(new SnmpAPI());
		    	newSession.open();
		    	newSession.setCallbackthread(true); // making the callback thread otherwise it will be using iterator thread
		    	// session is assigned only after open() and setCallbackthread succeed. If opening
		    	// fails, session stays null and the next constructor tries again.
		    	session = newSession;
	    	}
	    	ans=new AdvanceNetSearcher(disc);
	    	session.addSnmpClient(ans);
    	} catch(Exception ee) {
    		ee.printStackTrace();
    	}
    }
    public AdvanceNetSearcher getAdvNetSearcher(){
    	return ans;
    }
    public void cleanUpResources(){
    	if(session != null && ans != null) {
    		session.removeSnmpClient(ans);
    	}
    }

    public void getSystemDetails(String ipAddress, ArrayList credentialList, int retries) {

            String idString = null;
	        try{
	        	// An empty credential list sends nothing.
	        	if(!credentialList.isEmpty()) {
			    	AdvanceSRS srs = new AdvanceSRS(session);
			    	srs.setRemoteHost(ipAddress);
			    	srs.setRetries(retries);
			    	SnmpOID snmpoidList[] = new SnmpOID[5];
			    	snmpoidList[0] = new SnmpOID("1.1.0");
			    	snmpoidList[1] = new SnmpOID("1.2.0");
			    	snmpoidList[2] = new SnmpOID("1.4.0");
			    	snmpoidList[3] = new SnmpOID("1.5.0");
				    snmpoidList[4] = new SnmpOID("1.6.0");
				    srs.setSnmpOIDList(snmpoidList);
			        int requestID = generateRequestID();
					idString = String.valueOf(requestID);
			        srs.populateRequestID(requestID);
					// The request is stored under its ID before discovery starts, so the searcher
					// can match replies to it. On an exception the entry is removed again.
					ans.multiRequest.put(idString,srs);
					srs.setCredentialDetails(credentialList);
					srs.setANS(ans);
					srs.doSNMPDiscovery();
			         
	        	}
	        }catch(Exception ex) {
	        	ex.printStackTrace();
	            ans.multiRequest.remove(idString);   
	        }
    }

    public void getSystemDetails(String ipa,Vector ports,Vector comms,int timeout,int retries,String[] versions){


    }

		public Hashtable getInterfaceDetails(){
			return null;
		}






}
