/*
 * SNMP side of the device listener: credentials pass through unchanged, connection details come
 * back empty, and storing returns empty Properties. getSNMPTableQuery builds an SnmpTable from the
 * host's SNMP version and credentials, registers itself as table listener, and sets the TCP
 * connection table OID. It then polls every 250 ms until tableChanged reports the end of the
 * table. isEndOfTable belongs to the instance; it is reset at the start of each query and set by
 * the callback.
 */
package com.adventnet.appmanager.server.discovery.ADM;

import com.adventnet.snmp.beans.SnmpTable;
import com.adventnet.snmp.beans.SnmpTableEvent;
import com.adventnet.snmp.beans.SnmpTableListener;

import java.io.File;
import java.util.Hashtable;
import java.util.Properties;

public class SNMPProtocolListener  implements DeviceProtocolListener, SnmpTableListener{

	boolean isEndOfTable = false;
	ADMUtil admUtil = new ADMUtil();
	
	@Override
	public Properties getCredentials(DeviceParams deviceParams,Properties hostProperties){
		
		return hostProperties;
	}

	
	@Override
	public Hashtable getConnectionDetails(Properties deviceProperties,String ipAddress){
		
		Hashtable connectionDetails = new Hashtable();
		
		return connectionDetails;
	}
	
	/**
	 * Querying SNMP Table
	 */
	public SnmpTable getSNMPTableQuery(String hostName,Properties deviceProperties){
		
		// MIB file path under the working directory's mibs folder.
		String mib_directory_path=System.getProperty("user.dir")+File.separator+"mibs"+File.separator+"RFC1213-MIB";
		SnmpTable snmpTableQuery=new SnmpTable();
		try
		{	
			snmpTableQuery.loadMibs(mib_directory_path);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();		
		}
		
		String tcpConnStateOID = ".1.3.6.1.2.1.6.13";
		
		// Writes the host into the caller's properties under HOST, which
		// initializeSnmpTableAsPerSNMPVersion reads.
		deviceProperties.setProperty("HOST",hostName);
		snmpTableQuery.setTimeout(5);
		snmpTableQuery = initializeSnmpTableAsPerSNMPVersion(deviceProperties);	
		
		try{
			isEndOfTable = false;
			snmpTableQuery.addSnmpTableListener(this);
			snmpTableQuery.setTableOID(tcpConnStateOID);
			
			// Has no time limit; only the end-of-table event or an interrupt, caught below, ends
			// the wait.
			while(!isEndOfTable){
				Thread.sleep(250);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return snmpTableQuery;
	}
	
	/**
	 * Initializing SNMP Table(Basic authentication details)
	 */
		public SnmpTable initializeSnmpTableAsPerSNMPVersion(Properties hostProperties){
		
		SnmpTable snmpTable = new SnmpTable();
		snmpTable.setTargetHost(hostProperties.getProperty("HOST"));
		// Port defaults to 161; a non-numeric value throws NumberFormatException.
		snmpTable.setTargetPort (Integer.parseInt(hostProperties.getProperty("snmpPort","161")));
		
		// Any version other than "v3" (any case), including a missing one, falls to version 1 with
		// community "public" by default.
		if ("v3".equalsIgnoreCase(hostProperties.getProperty("snmpVersionValue"))) 
		{
			snmpTable.setSnmpVersion(3);
			snmpTable.setPrincipal(hostProperties.getProperty("snmpUserName"));
			snmpTable.setContextName(hostProperties.getProperty("snmpContextName"));
		}
		else
		{
			snmpTable.setSnmpVersion(1);
			snmpTable.setCommunity(hostProperties.getProperty("snmpCommunityString","public"));
		}
		
		return snmpTable;
	}
		
	/**
	 * Checking end of table in SNMP Table
	 */
	public void tableChanged(SnmpTableEvent ste) 
	{	
		// Called by SnmpTable as the table changes; a true value releases the polling loop in
		// getSNMPTableQuery.
		this.isEndOfTable = ste.isEndOfTable();					
	}


	@Override
	public Properties addForeignHostDetailsToDB(Properties details) {
		// not implemented for SNMP
		return  new Properties();
	}
}
