/*
 * Builds the default credential definitions for the credential manager. For each supported monitor
 * type it assembles a JSONArray of form-row descriptors and registers it through
 * CredentialManagerUtil.addCredential. initialize drives the whole flow: first the types whose
 * rows come from the conf-based lookup and CredentialsConversion, then the types whose rows are
 * assembled here from Properties passed to the private row builders. Each finished array is also
 * kept in credentialsInJSONArrayByTypeInMap under a type key, and for several types copied into
 * the same-named map on the shared CredentialManagerUtil instance. getCredentialsAsJSONArray
 * therefore only finds data after initialize has run.
 */
package com.adventnet.appmanager.server.framework.credentialManager;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is responsible for providing the
 * details about the Credentials types needed for the
 * category CM. The details added here should be according
 * to the server list of the credential browser page.
 *
 */

public class CredentialTypeDetails {

	private CredentialTypeDetails credentialTypeDetails=null;
	/**
	 * Obtained through getInstance, so every registration and every shared-map write in this class
	 * goes to that single utility object rather than to one owned by this instance.
	 */
	CredentialManagerUtil credUtil = CredentialManagerUtil.getInstance();
	/**
	 * Used only by addToDataBaseAsPerType to turn the conf-based credential list into row
	 * descriptors.
	 */
	CredentialsConversion credConversion=new CredentialsConversion();
	//Holds the details of the Credentials in JSONArray as per the type
	HashMap credentialsInJSONArrayByTypeInMap = new HashMap();
	
	/**
	 * Declared with a void return type, this is an ordinary method that happens to share the class
	 * name, not a constructor. Creating an instance therefore runs nothing, and initialize must be
	 * reached by calling this method or initialize directly.
	 */
	public void CredentialTypeDetails(){
		if(credentialTypeDetails==null){
			// Every default credential is registered from here; calling it a second time repeats
			// each addCredential call and overwrites the entries in the local map.
			initialize();
		}
	}
	
	public void initialize(){
		
		// checkEntries currently returns true unconditionally, so this gate always lets the
		// defaults be added; changing it is the single switch for skipping all of them.
		if(checkEntries()){				
			//MySQL
			addToDataBaseAsPerType("MYSQLDB:3306", "MySQL");
			//DB2
			addToDataBaseAsPerType("DB2:50000", "DB2");

			// The type strings differ in form: some carry a port after a colon, others are a bare
			// name. Each is passed verbatim to the conf lookup and also becomes the local map key,
			// so later lookups must use exactly the same string.
			addToDataBaseAsPerType("PostgreSQL", "PostgreSQL");
			//SyBase
			addToDataBaseAsPerType("SYBASEDB:5000", "SyBase");
			//MSSQL
			addToDataBaseAsPerType("MSSQLDB:1433", "MSSQL");
			//Oracle
			addToDataBaseAsPerType("ORACLE-DB-server", "Oracle");
			//glassfish
			addToDataBaseAsPerType("GlassFish", "GlassFish");
			//Jboss
			addToDataBaseAsPerType("JBoss:8080", "JBoss");
			// The second argument is only the credentialName shown for the default entry; the
			// first remains the lookup and map key.
			addToDataBaseAsPerType("VMware vFabric tc Server", "SpringTcServer");
			//weblogic
			addToDataBaseAsPerType("WEBLOGIC:7001", "WebLogic");
			//Websphere
			addToDataBaseAsPerType("WEBSPHERE:9080", "WebSphere");
			//JVM
			addToDataBaseAsPerType("JDK1.5:1099", "JavaRunTime");
			//ftp
			addToDataBaseAsPerType("FTPMonitor", "FTP");
			// JMX Application
			addToDataBaseAsPerType("JMX1.2-MX4J-RMI:1099", "JMX Applications");
			//Apache
			addToDataBaseAsPerType("APACHE:80", "Apache");
			//Office sharepoint server
			addToDataBaseAsPerType("OfficeSharePointServer", "SharePoint");
			
			// These four follow the same pattern as the commented entries above, with a display
			// name equal to or close to the type key.
			addToDataBaseAsPerType("Microsoft MQ", "Microsoft MQ");
			addToDataBaseAsPerType("RabbitMQ", "RabbitMQ");
			addToDataBaseAsPerType("VMWare ESX/ESXi", "VMWare ESX");
			addToDataBaseAsPerType("Hyper-V-Server", "Hyper-V-Server");
			
			//DOTNET
			addToDataBaseAsPerType(".Net:9080", "Microsoft.Net");
			//TOMCAT
			addToDataBaseAsPerType("Tomcat-server", "Tomcat");			
			// From here on the row layouts are built in this class instead of coming from the
			// conf-based lookup, and each helper picks its own map key.
			addSNMPV1V2Entry();
			addSNMPV3Entry();
			addTelnetEntry();
			addWMIEntry();
			// Unlike its neighbours, the SSH step only fills the local map and never calls
			// addCredential.
			addSSHEntry();
			addUrlMonitorEntry();
			addPowershellEntry();
			addSAPEntry();			
		}	

	}
	/**
	 * Will print the type and the credential details in JSONArray as per
	 * the type
	 * @param toPrintMap
	 */
	private void printCredentialsByType(HashMap toPrintMap){

		// Walks the raw map entries and writes each type key and its array to the debug log,
		// followed by a separator line.
		Iterator ite=toPrintMap.entrySet().iterator();
		while(ite.hasNext()){
			Map.Entry entry=(Map.Entry)ite.next();
			// The casts assume String keys and JSONArray values, which is what every writer of
			// this map in this class stores; any other value type would raise a
			// ClassCastException.
			String key=(String)entry.getKey();
			AMLog.debug( "key ==>"+key );
			JSONArray  jsonArray=(JSONArray)entry.getValue();
			AMLog.debug( "jsonArray Value ====>"+jsonArray );
			AMLog.debug( "============================================================" );
		}

	}
	/**
	 * Given the type(DataBase:Port) will convert all the associated credentials with it to a JSONArray,
	 * add it as the details of the default Credential for that type and store it in the map
	 * with typeName as key.
	 * Example -- 
	 * typeName ==> DB2:50000
	 */
	private boolean addToDataBaseAsPerType(String typeName,String typeDisplayName){
		// Called before the try block, so an exception from this lookup leaves the method,
		// propagates out of initialize and skips every type registered after this one.
		List credList=getEntriesFromConfBasedFileForCM(typeName);
		// The empty array is replaced by the conversion result on the next line; if parsing
		// throws, the catch leaves the type unregistered and absent from the map.
		JSONArray parentJSONArray=new JSONArray();
		try{			
			// Converts the list of conf entries for this type into the JSONArray of rows that
			// becomes the credential's details.
			parentJSONArray=credConversion.parseCredentialList(credList);

			// The same four keys (credentialName, credentialType, credentialDescr,
			// credentialDetails) are used by every addCredential call in this class.
			HashMap credMap=new HashMap();
			credMap.put("credentialName",typeDisplayName);
			credMap.put("credentialType",typeName);
			credMap.put("credentialDescr","Default credential details.");
			credMap.put("credentialDetails", parentJSONArray);
			// Registration happens before the local map write, so if addCredential throws, the
			// type is not cached here either.
			credUtil.addCredential(credMap);

			// Only the local map is filled for these types; the shared map on credUtil is not
			// touched.
			credentialsInJSONArrayByTypeInMap.put(typeName, parentJSONArray);

		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Returns true even when the try block failed, so callers cannot detect a failed type from
		// the result.
		return true;
	}
	/**
	 * For constructing the JSONArray for SNMPV1V2Entry
	 * @return
	 */
	public JSONArray getSNMPv1v2EntryAsJSONArray(){
		// Produces two rows: a community-string field and a timeout field.
		JSONArray parentJSONArray=new JSONArray();
		try{
			Properties textProperties1=new Properties();
			// With rowType password the row builder sets encode to true; the encode property set
			// below is not read by that builder.
			textProperties1.setProperty("rowDisplayName","Read Community");
			textProperties1.setProperty("rowType","password");
			// The row's initial value is the string public.
			textProperties1.setProperty("rowValueToShow","public");
			textProperties1.setProperty("rowName","snmpCommunityString");
			textProperties1.setProperty("encode","true");

			JSONObject snmpObject2=getTextRowDetailsAsJSONObject(textProperties1);	
			parentJSONArray.put(snmpObject2);

			Properties textProperties2=new Properties();
			textProperties2.setProperty("rowDisplayName","Timeout");
			// rowType Text still matches text because the builder compares with equalsIgnoreCase,
			// so this row gets encode false; its initial value is 5.
			textProperties2.setProperty("rowType","Text");
			textProperties2.setProperty("rowValueToShow","5");
			textProperties2.setProperty("rowName","timeout");
			textProperties2.setProperty("encode","false");

			JSONObject snmpObject3=getTextRowDetailsAsJSONObject(textProperties2);	
			parentJSONArray.put(snmpObject3);

		}catch(Exception ex){
			ex.printStackTrace();
		}
		return parentJSONArray;
	}
	/**
	 * For adding SNMP v1/v2 Credentials
	 * @return
	 */
	private boolean addSNMPV1V2Entry(){

		// Built outside the try block, but the builder catches its own exceptions and returns
		// whatever rows were added before a failure.
		JSONArray parentJSONArray=getSNMPv1v2EntryAsJSONArray();
		try{
			HashMap snmpMap=new HashMap();
			snmpMap.put("credentialName","SNMP v1/v2 Credentials");
			snmpMap.put("credentialType","SNMPv1v2");
			snmpMap.put("credentialDescr","Default SNMP  credential details.");
			snmpMap.put("credentialDetails", parentJSONArray);
			credUtil.addCredential(snmpMap);
			// The local key has a space (SNMP v1v2) while the registered credentialType is
			// SNMPv1v2, so getCredentialsAsJSONArray must be asked for the spaced form.
			credentialsInJSONArrayByTypeInMap.put("SNMP v1v2", parentJSONArray);			
			// The same array instance is also placed in the map on the shared utility, so the two
			// maps hold one object and a change through either is visible in both.
			credUtil.credentialsInJSONArrayByTypeInMap.put("SNMP v1v2", parentJSONArray);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return true;
	}
	/**
	 * For construction the JSONArray for SNMP v3 Entries 
	 * @return
	 */
	public JSONArray getSNMPv3EntryAsJSONArray(){
		
		// Rows in order: security level, user name, context name, auth password, auth protocol,
		// priv password, priv protocol and timeout. The order is the order rows are put into the
		// array.
		JSONArray parentJSONArray=new JSONArray();
		
		try{
			
			Properties snmpv3DropDown1=new Properties();
			snmpv3DropDown1.setProperty("rowType","dropDown");
			snmpv3DropDown1.setProperty("rowName","snmpSecurityLevel");
			snmpv3DropDown1.setProperty("rowID","snmpSecurityLevel");
			snmpv3DropDown1.setProperty("rowDisplayName","SNMPv3 Security Level");
			// The onChangeMethod string is copied unchanged into the row for the page to use; no
			// logic here depends on it.
			snmpv3DropDown1.setProperty("onChangeMethod","showSecurityLevelProps()");			
			// A LinkedHashMap keeps insertion order, so the options are listed in the order they
			// are put here, with the key as the submitted value and the value as the label.
			LinkedHashMap dropDownElemets=new LinkedHashMap();
			dropDownElemets.put("NOAUTHNOPRIV", "No Auth, No Priv");
			dropDownElemets.put("AUTHNOPRIV", "Auth, No Priv");
			dropDownElemets.put("AUTHPRIV", "Auth, Priv");			
			
			// Stored with put rather than setProperty because the value is not a String;
			// getProperty would return null for it, which is why the drop-down builder reads it
			// with get.
			snmpv3DropDown1.put("dropDownElements",dropDownElemets);
			JSONObject snmpv3DropDownObject1=getDropDownRowAsJSONObject(snmpv3DropDown1);
			parentJSONArray.put(snmpv3DropDownObject1);
			
			
			Properties textProperties1=new Properties();
			textProperties1.setProperty("rowDisplayName","User Name");
			textProperties1.setProperty("rowType","text");
			textProperties1.setProperty("rowName","snmpUserName");
			textProperties1.setProperty("rowValueToShow","");
			textProperties1.setProperty("rowID","snmpUserName");
			// Only the user name is marked mandatory (1) among the SNMPv3 text fields; the others
			// pass 0.
			textProperties1.setProperty("mandatory","1");
			textProperties1.setProperty("encode","false");
			JSONObject snmpv3Object1=getTextRowDetailsAsJSONObject(textProperties1);
			parentJSONArray.put(snmpv3Object1);
			
			
			Properties textProperties2=new Properties();
			textProperties2.setProperty("rowDisplayName","Context Name");
			// Typed as password, so the builder gives it encode true even though its label is
			// Context Name.
			textProperties2.setProperty("rowType","password");
			textProperties2.setProperty("rowName","snmpContextName");
			textProperties2.setProperty("rowValueToShow","");
			textProperties2.setProperty("rowID","snmpContextName");
			textProperties2.setProperty("mandatory","0");
			textProperties2.setProperty("encode","true");
			JSONObject snmpv3Object2=getTextRowDetailsAsJSONObject(textProperties2);
			parentJSONArray.put(snmpv3Object2);
			
			
			Properties textProperties3=new Properties();
			textProperties3.setProperty("rowDisplayName","Auth Password");
			textProperties3.setProperty("rowType","password");
			textProperties3.setProperty("rowName","snmpAuthPassword");
			textProperties3.setProperty("rowValueToShow","");
			textProperties3.setProperty("rowID","snmpAuthPassword");
			textProperties3.setProperty("mandatory","0");
			textProperties3.setProperty("encode","true");
			// display none makes the builder emit display:none, so this row starts hidden; the
			// auth protocol, priv password and priv protocol rows are hidden the same way.
			textProperties3.setProperty("display","none");
			
			JSONObject snmpv3Object3=getTextRowDetailsAsJSONObject(textProperties3);	
			parentJSONArray.put(snmpv3Object3);
			
			
			Properties snmpv3DropDown2=new Properties();
			snmpv3DropDown2.setProperty("rowType","dropDown");
			snmpv3DropDown2.setProperty("rowName","snmpAuthProtocol");
			snmpv3DropDown2.setProperty("rowID","snmpAuthProtocol");
			snmpv3DropDown2.setProperty("rowDisplayName","SNMP Auth Protocol");
			// An empty onChangeMethod is still written into the row as an empty string.
			snmpv3DropDown2.setProperty("onChangeMethod","");
			snmpv3DropDown2.setProperty("display","none");
			LinkedHashMap dropDownElemets2=new LinkedHashMap();
			dropDownElemets2.put("MD5", "MD5");
			dropDownElemets2.put("SHA", "SHA");
			// Option keys double as the submitted values, so the underscore spellings here are
			// what a saved credential would carry.
			dropDownElemets2.put("SHA_256", "SHA_256");
			dropDownElemets2.put("SHA_512", "SHA_512");
			
			snmpv3DropDown2.put("dropDownElements",dropDownElemets2);
			JSONObject snmpv3DropDownObject2=getDropDownRowAsJSONObject(snmpv3DropDown2);
			parentJSONArray.put(snmpv3DropDownObject2);
			
			
			Properties textProperties4=new Properties();
			textProperties4.setProperty("rowDisplayName","Priv Password");
			textProperties4.setProperty("rowType","password");
			textProperties4.setProperty("rowName","snmpPrivPassword");
			textProperties4.setProperty("rowValueToShow","");
			textProperties4.setProperty("rowID","snmpPrivPassword");
			textProperties4.setProperty("mandatory","0");
			textProperties4.setProperty("encode","true");
			textProperties4.setProperty("display","none");
			JSONObject snmpv3Object4=getTextRowDetailsAsJSONObject(textProperties4);
			parentJSONArray.put(snmpv3Object4);
			
			
			Properties snmpv3DropDown3=new Properties();
			snmpv3DropDown3.setProperty("rowType","dropDown");
			snmpv3DropDown3.setProperty("rowName","snmpPrivProtocol");
			snmpv3DropDown3.setProperty("rowID","snmpPrivProtocol");
			snmpv3DropDown3.setProperty("rowDisplayName","SNMP Priv Protocol");
			snmpv3DropDown3.setProperty("onChangeMethod","");
			snmpv3DropDown3.setProperty("display","none");
			LinkedHashMap dropDownElemets3=new LinkedHashMap();
			dropDownElemets3.put("DES", "DES");
			dropDownElemets3.put("AES_128", "AES_128");
			dropDownElemets3.put("AES_192", "AES_192");
			dropDownElemets3.put("AES_256", "AES_256");
			
			snmpv3DropDown3.put("dropDownElements",dropDownElemets3);
			JSONObject snmpv3DropDownObject3=getDropDownRowAsJSONObject(snmpv3DropDown3);
			parentJSONArray.put(snmpv3DropDownObject3);
			
			// The same timeout row as in the v1/v2 array, placed last and always visible.
			Properties textProperties5=new Properties();
			textProperties5.setProperty("rowDisplayName","Timeout");
			textProperties5.setProperty("rowType","Text");
			textProperties5.setProperty("rowValueToShow","5");
			textProperties5.setProperty("rowName","timeout");
			textProperties5.setProperty("encode","false");

			JSONObject snmpv3Object5=getTextRowDetailsAsJSONObject(textProperties5);	
			parentJSONArray.put(snmpv3Object5);

		}catch(Exception ex){
			ex.printStackTrace();
		}
		return parentJSONArray;
	}


	
	/**
	 * For adding Default SNMP v3 Credemntials
	 * @return
	 * 
	 */
	private boolean addSNMPV3Entry(){
		
		// As with v1/v2, the array is built before the try, and the builder swallows its own
		// failures.
		JSONArray parentJSONArray=getSNMPv3EntryAsJSONArray();
		try{
			HashMap snmpMap=new HashMap();
			snmpMap.put("credentialName","SNMPv3 Credentials");
			snmpMap.put("credentialType","SNMPv3");
			snmpMap.put("credentialDescr","Default SNMP v3 credential details.");
			snmpMap.put("credentialDetails", parentJSONArray);
			credUtil.addCredential(snmpMap);
			// The local key SNMP v3 differs from the credentialType SNMPv3 registered just above.
			credentialsInJSONArrayByTypeInMap.put("SNMP v3", parentJSONArray);			
			credUtil.credentialsInJSONArrayByTypeInMap.put("SNMP v3", parentJSONArray);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return true;
	}
	
/** For OracleVM **/
	
	public JSONArray getVMEntryAsJSONArray(){
		 // Two rows: a mandatory user name and an optional password. The password gets encode true
		 // from its rowType.
		 JSONArray parentJSONArray = new JSONArray();

		  try
		  {
		    Properties textProperties1 = new Properties();
		    textProperties1.setProperty("rowDisplayName", "User Name");
		    textProperties1.setProperty("rowType", "text");
		    textProperties1.setProperty("rowName", "username");
		    textProperties1.setProperty("rowValueToShow", "");
		    textProperties1.setProperty("rowID", "username");
		    textProperties1.setProperty("mandatory", "1");
		    textProperties1.setProperty("encode", "false");

		    JSONObject ovmObject1 = getTextRowDetailsAsJSONObject(textProperties1);
		    parentJSONArray.put(ovmObject1);

		    Properties textProperties2 = new Properties();
		    textProperties2.setProperty("rowDisplayName", "Password");
		    textProperties2.setProperty("rowType", "password");
		    textProperties2.setProperty("rowName", "password");
		    textProperties2.setProperty("rowValueToShow", "");
		    textProperties2.setProperty("rowID", "password");
		    textProperties2.setProperty("mandatory", "0");
		    textProperties2.setProperty("encode", "true");

		    JSONObject ovmObject2 = getTextRowDetailsAsJSONObject(textProperties2);
		    parentJSONArray.put(ovmObject2);

		  }catch (Exception e) {
		    e.printStackTrace();
		  }

		  return parentJSONArray;
		
	}
	
	/**
	 * For Telnet
	 * @return
	 */
	public JSONArray getTelnetEntryAsJSONArray(){
		
		// Three rows: user name, password and a command prompt field.
		JSONArray parentJSONArray=new JSONArray();
		try{
			
			Properties textProperties1=new Properties();
			textProperties1.setProperty("rowDisplayName","User Name");
			textProperties1.setProperty("rowType","text");
			textProperties1.setProperty("rowName","username");
			textProperties1.setProperty("rowValueToShow","");
			textProperties1.setProperty("rowID","username");
			textProperties1.setProperty("mandatory","1");
			textProperties1.setProperty("encode","false");
			
			JSONObject telnetObject1=getTextRowDetailsAsJSONObject(textProperties1);
			parentJSONArray.put(telnetObject1);
			
			
			Properties textProperties2=new Properties();
			textProperties2.setProperty("rowDisplayName","Password");
			textProperties2.setProperty("rowType","password");
			textProperties2.setProperty("rowName","password");
			textProperties2.setProperty("rowValueToShow","");
			textProperties2.setProperty("rowID","password");
			textProperties2.setProperty("mandatory","0");
			textProperties2.setProperty("encode","true");
			
			JSONObject telnetObject2=getTextRowDetailsAsJSONObject(textProperties2);	
			parentJSONArray.put(telnetObject2);
			
			Properties textProperties4=new Properties();
			textProperties4.setProperty("rowDisplayName", "Command Prompt");
			textProperties4.setProperty("rowType", "text");
			textProperties4.setProperty("rowName", "prompt");
			textProperties4.setProperty("rowID", "prompt");
			// The prompt row starts with the value $ and is mandatory (1).
			textProperties4.setProperty("rowValueToShow", "$");
			textProperties4.setProperty("encode", "false");
			textProperties4.setProperty("mandatory", "1");

			JSONObject telnetObject4=getTextRowDetailsAsJSONObject(textProperties4);	
			parentJSONArray.put(telnetObject4);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return parentJSONArray;
	}
	/**
	 * For add Telnet credentials
	 * @return
	 */
	private boolean addTelnetEntry(){
		JSONArray parentJSONArray=getTelnetEntryAsJSONArray();
		try{
			HashMap telnetMap= new HashMap();
			telnetMap.put("credentialName", "Telnet Credentials");
			telnetMap.put("credentialType", "TELNET");
			telnetMap.put("credentialDescr", "Default Telnet credential details.");
			telnetMap.put("credentialDetails", parentJSONArray);
			credUtil.addCredential(telnetMap);
			credentialsInJSONArrayByTypeInMap.put("TELNET", parentJSONArray);			
			credUtil.credentialsInJSONArrayByTypeInMap.put("TELNET", parentJSONArray);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return true;
	}

	/**
	 * For WMI
	 * @return
	 */
	public JSONArray getWMIEntryAsJSONArray(){
		// Two rows, user name then password; no rowID is set here, and the builder always derives
		// rowID from rowName anyway.
		JSONArray parentJSONArray=new JSONArray();
		try{
			
			Properties textProperties1=new Properties();
			textProperties1.setProperty("rowDisplayName","User Name");
			textProperties1.setProperty("rowType","text");
			textProperties1.setProperty("rowName","username");
			textProperties1.setProperty("rowValueToShow","");
			textProperties1.setProperty("mandatory","1");
			textProperties1.setProperty("encode","false");
			
			JSONObject wmiObject1=getTextRowDetailsAsJSONObject(textProperties1);
			parentJSONArray.put(wmiObject1);
			
			
			Properties textProperties2=new Properties();
			textProperties2.setProperty("rowDisplayName","Password");
			textProperties2.setProperty("rowType","password");
			textProperties2.setProperty("rowName","password");
			textProperties2.setProperty("rowValueToShow","");
			textProperties2.setProperty("encode","true");
			textProperties1.setProperty("mandatory","0");
			JSONObject wmiObject2=getTextRowDetailsAsJSONObject(textProperties2);	
			parentJSONArray.put(wmiObject2);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return parentJSONArray;
	}
	/**
	 * For adding WMI credentials
	 * @return
	 */
	private boolean addWMIEntry(){
		// Registered through addCredential but stored only in the local map under WMI, not in the
		// shared map on credUtil.
		JSONArray parentJSONArray=getWMIEntryAsJSONArray();
		try{
			HashMap wmiMap=new HashMap();
			wmiMap.put("credentialName","WMI Credentials.");
			wmiMap.put("credentialType","WMI");
			wmiMap.put("credentialDescr", "Default WMI credential details.");
			wmiMap.put("credentialDetails", parentJSONArray);
			credUtil.addCredential(wmiMap);
			credentialsInJSONArrayByTypeInMap.put("WMI", parentJSONArray);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return true;
	}
	
	/**
	 * For SSH 
	 * @return
	 */
	public JSONArray getSSHEntryAsJSONArray(){
		JSONArray parentJSONArray=new JSONArray(); 
		try{
			//PK Authentication checkBox
			Properties publicKeyCheckBoxProps=new Properties();
			// A checkbox row placed first, ahead of the user name.
			publicKeyCheckBoxProps.setProperty("rowDisplayName","Public Key Authentication (supported in SSH2 only)");
			publicKeyCheckBoxProps.setProperty("rowType","checkbox");
			publicKeyCheckBoxProps.setProperty("rowName","sshPKAuth");
			publicKeyCheckBoxProps.setProperty("checkBoxName","sshPKAuth");
			publicKeyCheckBoxProps.setProperty("checked","");
			// argsToShow and argsToHide hold comma-separated row names: description and passphrase
			// are the rowNames of the private key and passphrase rows below, and password is the
			// password row's rowName.
			publicKeyCheckBoxProps.setProperty("argsToShow","description,passphrase");
			publicKeyCheckBoxProps.setProperty("argsToHide","password");
			
			JSONObject sshObject3=getCheckBoxDetailsAsJSONObject(publicKeyCheckBoxProps);
			parentJSONArray.put(sshObject3);
			
			
			Properties textProperties1=new Properties();
			textProperties1.setProperty("rowDisplayName","User Name");
			textProperties1.setProperty("rowType","text");
			textProperties1.setProperty("rowName","username");
			textProperties1.setProperty("rowValueToShow","");
			textProperties1.setProperty("mandatory","1");
			textProperties1.setProperty("encode","false");
			
			JSONObject sshObject1=getTextRowDetailsAsJSONObject(textProperties1);
			parentJSONArray.put(sshObject1);
			
			
			//Password-Field
			Properties textProperties2=new Properties();
			textProperties2.setProperty("rowDisplayName","Password");
			textProperties2.setProperty("rowType","password");
			textProperties2.setProperty("rowName","password");
			textProperties2.setProperty("rowValueToShow","");
			textProperties2.setProperty("encode","true");
			textProperties1.setProperty("mandatory","0");
			
			JSONObject sshObject2=getTextRowDetailsAsJSONObject(textProperties2);
			parentJSONArray.put(sshObject2);
			
			//PrivateKey field
			Properties textAreaProps=new Properties();
			textAreaProps.setProperty("rowDisplayName","Private Key");
			// The private key text area uses rowName description, which is the name the checkbox's
			// argsToShow refers to.
			textAreaProps.setProperty("rowName","description");
			textAreaProps.setProperty("rowValueToShow","");
			textAreaProps.setProperty("mandatory","0");
			textAreaProps.setProperty("rowType","textarea");
			// Starts hidden together with the passphrase row, matching the unchecked initial state
			// of the checkbox.
			textAreaProps.setProperty("display","none");

			JSONObject sshObject5=getTextAreaDetailsAsJSONObject(textAreaProps);
			parentJSONArray.put(sshObject5);
			
			//PassPhrase field
			Properties passPhraseProps=new Properties();
			passPhraseProps.setProperty("rowDisplayName","Passphrase");
			passPhraseProps.setProperty("rowType","password");
			passPhraseProps.setProperty("rowName","passphrase");
			passPhraseProps.setProperty("rowValueToShow","");
			passPhraseProps.setProperty("mandatory","0");
			passPhraseProps.setProperty("encode","true");
			passPhraseProps.setProperty("display","none");
			
			JSONObject passPhraseObject=getTextRowDetailsAsJSONObject(passPhraseProps);
			parentJSONArray.put(passPhraseObject);	

			Properties textProperties4=new Properties();
			textProperties4.setProperty("rowDisplayName", "Command Prompt");
			textProperties4.setProperty("rowType", "text");
			textProperties4.setProperty("rowName", "prompt");
			textProperties4.setProperty("rowID", "prompt");
			textProperties4.setProperty("rowValueToShow", "$");
			textProperties4.setProperty("encode", "false");
			textProperties4.setProperty("mandatory", "1");

			JSONObject sshObject4=getTextRowDetailsAsJSONObject(textProperties4);	
			parentJSONArray.put(sshObject4);
			
			// Built directly rather than through a row builder, so this row carries only sshKeyID,
			// rowType and rowName, with no display, width or rowID keys. org.json's put returns
			// the same object, which allows the chaining.
			JSONObject sshkeyObject = new JSONObject()
			                            .put("sshKeyID", 1)
			                            .put("rowType",	"sshkey")
			                            .put("rowName", "sshkey");
			parentJSONArray.put(sshkeyObject);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return parentJSONArray;
	}
	/** Adding the SSH entry to the map.
	 * 
	 * @return
	 */
	private boolean addSSHEntry(){
		// Returns true once the array is stored in the local map, and false only if that put
		// throws.
		boolean isAdded=false;
		JSONArray parentJSONArray=getSSHEntryAsJSONArray();
		try{
			// SSH is cached locally only; no addCredential call is made and nothing is written to
			// the shared map.
			credentialsInJSONArrayByTypeInMap.put("SSH", parentJSONArray);
			isAdded=true;
		}catch(Exception ex){
			ex.printStackTrace();
			isAdded=false;
		}
		return isAdded;
	}

	/**
	 * For constructing the JSONObject for each text rows
	 * 
	 * @param textProperties
	 * @return JSONObject (JSONArray should be built from the returned JSONObject by the user)
	 */
	private JSONObject getTextRowDetailsAsJSONObject(Properties textProperties){
		// Turns one Properties description into a text or password row object. On any exception it
		// returns the object with whatever keys were put before the failure.
		JSONObject rowJSONObject = new JSONObject();
		try{
			// Only rowName, rowDisplayName, rowValueToShow, rowType, mandatory and display are
			// read; rowID and encode properties supplied by callers are ignored.
			String rowName=textProperties.getProperty("rowName");
			String rowToDisplay=textProperties.getProperty("rowDisplayName");
			String rowValueToShow=textProperties.getProperty("rowValueToShow");
			String rowType=textProperties.getProperty("rowType");		
			String encode="true";
			// encode is derived from rowType alone: text (trimmed, any case) gives false, anything
			// else gives true. For example, rowType Text gives false and password gives true. A
			// missing rowType throws here, before any key is put, so the result is an empty
			// object.
			if(rowType.trim().equalsIgnoreCase("text")){
				encode="false";
			}
			// Rows that do not set mandatory default to 0.
			String mandatory=textProperties.getProperty("mandatory","0");
			
			String display=textProperties.getProperty("display","table-row");
			// Only a display value of none (any case) hides the row; any other value, or none
			// given, yields display:table-row.
			String styleDisplay="none".equalsIgnoreCase(display)?"display:none":"display:table-row";
			
			rowJSONObject.put("rowType", rowType);
			rowJSONObject.put("rowDisplayName", rowToDisplay);
			rowJSONObject.put("valueToShow", rowValueToShow);
			rowJSONObject.put("encode", encode);
			rowJSONObject.put("rowName", rowName);
			// rowID always mirrors rowName, so two rows with the same rowName in one array share
			// an ID.
			rowJSONObject.put("rowID", rowName);			
			// Text rows are fixed at 25% width, in contrast to the 75% used for text areas.
			rowJSONObject.put("width", "25%");
			rowJSONObject.put("mandatory", mandatory);
			rowJSONObject.put("display", styleDisplay);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return rowJSONObject;
	}
	/**
	 * For constructing the JSONObject for each CheckBox
	 * 
	 * @param checkBoxProperties
	 * @return JSONObject (JSONArray should be built from the returned JSONObject by the user)
	 */	
	private JSONObject getCheckBoxDetailsAsJSONObject(Properties checkBoxProperties){
		// Builds a checkbox row, copying checked, checkBoxName and the show/hide lists straight
		// from the Properties. Missing keys come back from getProperty as null.
		JSONObject rowJSONObject = new JSONObject();
		try{

			String rowNameToDisplay=checkBoxProperties.getProperty("rowDisplayName");
			String rowType=checkBoxProperties.getProperty("rowType");
			String checked=checkBoxProperties.getProperty("checked");
			String toShowOnClick=checkBoxProperties.getProperty("argsToShow");
			String toHideOnClick=checkBoxProperties.getProperty("argsToHide");
			String rowName=checkBoxProperties.getProperty("rowName");
			// mandatory and display fall back to 0 and table-row as in the text-row builder.
			String mandatory=checkBoxProperties.getProperty("mandatory","0");
			String checkBoxName=checkBoxProperties.getProperty("checkBoxName");			
			String display=checkBoxProperties.getProperty("display","table-row");
			String styleDisplay="none".equalsIgnoreCase(display)?"display:none":"display:table-row";
			
			rowJSONObject.put("rowName", rowName);			
			rowJSONObject.put("rowDisplayName", rowNameToDisplay);
			rowJSONObject.put("checked", checked);	
			rowJSONObject.put("checkBoxName", checkBoxName);
			rowJSONObject.put("rowID",rowName);
			rowJSONObject.put("width", "25%");
			rowJSONObject.put("mandatory",mandatory);
			rowJSONObject.put("argsToShow",toShowOnClick);
			rowJSONObject.put("argsToHide",toHideOnClick);
			rowJSONObject.put("rowType", rowType);
			rowJSONObject.put("display", styleDisplay);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return rowJSONObject;
	}
	
	
	/**
	 * For constructing the JSONObject for each TextArea properties
	 * @param textAreaProperties
	 * @return
	 */
	private JSONObject getTextAreaDetailsAsJSONObject(Properties textAreaProperties){
		// Builds a text-area row whose rowType, width (75%), mandatory (0) and encode (false) are
		// fixed regardless of the Properties passed.
		JSONObject rowJSONObject=new JSONObject();
		
		try{
			String rowToDisplay=textAreaProperties.getProperty("rowDisplayName");
			String rowValueToShow=textAreaProperties.getProperty("rowValueToShow");
			textAreaProperties.getProperty("rowType");
			String rowName=textAreaProperties.getProperty("rowName");
			String display=textAreaProperties.getProperty("display","table-row");
			// The same display rule as the other builders: only none hides the row.
			String styleDisplay=("none".equalsIgnoreCase(display))?"display:none":"display:table-row";
			
			
			/*TextArea properties*/	
			rowJSONObject.put("rowType", "textarea");
			rowJSONObject.put("rowDisplayName", rowToDisplay);
			rowJSONObject.put("rowName", rowName);
			rowJSONObject.put("rowID",rowName);
			rowJSONObject.put("valueToShow",rowValueToShow);
			rowJSONObject.put("width", "75%");
			// Any mandatory value in the Properties is ignored; text areas are always optional.
			rowJSONObject.put("mandatory", "0");
			rowJSONObject.put("encode", "false");
			rowJSONObject.put("display", styleDisplay);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return rowJSONObject;
	}
	
	/**
	 * Given details of a Radio Button as Properties this method returns  
	 * the JSONObject constructed according to the properties passed.Caller of this method
	 * has to create JSONArray and append it
	 * 
	 * @param radioProperties
	 * @return JSONObject (JSONArray should be built from the returned JSONObject by the user)
	 */
	private JSONObject getRadioElementAsJSONObject(Properties radioProperties){
		// Builds a radio-group row with one element per comma-separated value in rowValues. Every
		// element shares the group's rowName and rowID.
		JSONObject radioJsonObject=new JSONObject();
		try{			
			
			String radioDisplayName=radioProperties.getProperty("rowDisplayName");
			String radioName=radioProperties.getProperty("rowName");
			String radioID=radioProperties.getProperty("rowID");
			String display=radioProperties.getProperty("display","table-row");
			String styleDisplay="none".equalsIgnoreCase(display)?"display:none":"display:table-row";
			
			JSONArray radioElementProperties=new JSONArray();
			
			
			// A missing rowValues makes this throw before any key is put, so the caller would
			// receive an empty object.
			String[] radioValueArray=radioProperties.getProperty("rowValues").split(",");
			for(int i=0;i < radioValueArray.length ;i++){	
				JSONObject radioElement=new JSONObject();
				radioElement.put("radioValue", radioValueArray[i]);
				radioElement.put("radioName", radioName);
				radioElement.put("radioID", radioID);
				// The comparison trims the value but the stored radioValue is not trimmed. For
				// example, rowValues "yes, no" with checked "no" marks the second element checked,
				// while its radioValue stays " no" with a leading space. A missing checked
				// property throws here.
				String test=radioProperties.getProperty("checked").equalsIgnoreCase(radioValueArray[i].trim())?"checked":"";
				radioElement.put("checked",test);
				radioElementProperties.put(radioElement);
			}
			
			radioJsonObject.put("rowDisplayName", radioDisplayName);
			radioJsonObject.put("radioValuesAndProperties",radioElementProperties);
			radioJsonObject.put("rowType","radio");
			radioJsonObject.put("display",styleDisplay);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return radioJsonObject;
	}
	/**
	 * For constructing the JSONObject for drop down rows ,this JSONObject should be put in
	 * an JSONArray and returned
	 * @param dropDownProperties
	 * @return JSONObject(row as a JSONObject)
	 */
	private JSONObject getDropDownRowAsJSONObject(Properties dropDownProperties){
		// Builds a drop-down row from rowName, rowDisplayName, onChangeMethod, display and a
		// LinkedHashMap of options. The options map must be present, or the iterator call throws
		// and an empty object is returned.
		JSONObject dropDownObject=new JSONObject();
		try{
			String dropDownName=dropDownProperties.getProperty("rowName");
			String dropDownDisplayName=dropDownProperties.getProperty("rowDisplayName");
			
			//Other attribs for drop down row
			String onChangeMethod=dropDownProperties.getProperty("onChangeMethod");			
			String display=dropDownProperties.getProperty("display","table-row");
			String styleDisplay="none".equalsIgnoreCase(display)?"display:none":"display:table-row";
			
			//Elements for the drop down row
			LinkedHashMap dropDownElements=(LinkedHashMap)dropDownProperties.get("dropDownElements");
			
			//The details of the elements of the drop down table row 
			JSONArray dropDownElementProperties=new JSONArray();	
			
			// Iterates in the map's insertion order, so options appear in the order the caller put
			// them.
			Iterator ite=dropDownElements.entrySet().iterator();
			while(ite.hasNext()){
				Map.Entry entry=(Map.Entry)ite.next();
				JSONObject dropDownElement=new JSONObject();
				// The map value becomes the visible label and the map key the option value, e.g.
				// key AUTHNOPRIV with label "Auth, No Priv".
				dropDownElement.put("dropDownDisplayName",(String)entry.getValue());
				dropDownElement.put("dropDownValue",(String)entry.getKey());
				
				dropDownElementProperties.put(dropDownElement);
			}
			
			dropDownObject.put("dropDownValuesAndProperties", dropDownElementProperties);
			dropDownObject.put("rowName",dropDownName);
			dropDownObject.put("rowDisplayName",dropDownDisplayName);
			dropDownObject.put("rowID",dropDownName);
			dropDownObject.put("dropDownName", dropDownName);
			dropDownObject.put("width", "25%");
			dropDownObject.put("rowType", "dropDown");
			dropDownObject.put("onChangeMethod",onChangeMethod);
			// No option is preselected; the selection is left empty for every drop-down built
			// here.
			dropDownObject.put("dropDownSelected", "");
			dropDownObject.put("display", styleDisplay);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return dropDownObject;
	}
	
	/**
	 * Decides whether the default entries are to be added; always true
	 * @return boolean
	 */
	private boolean checkEntries(){
		return true;
	}
	
	/**
	 * Returns the details of the Credential for editing as JSONArray;
	 * currently always an empty JSONArray.
	 * @param credentialID(long)
	 * @return empty JSONArray
	 */
	public JSONArray getCredentialDetailsForEdit(long credentialID){
	
		JSONArray parentJSONArray=new JSONArray();
			
		return parentJSONArray;
	}
	/**
	 * For fetching the Entries of the given type from the conf based file
	 * @return List
	 */
	public List getEntriesFromConfBasedFileForCM(String type){
		// Delegates to the shared utility with the same type string that initialize passes to
		// addToDataBaseAsPerType.
		return credUtil.getConfBasedMonitorsCredentialTypeDetails(type);
	}
	/**
	 * When provided with the Credential type will return the details of the Credential 
	 * as JSONArray to the caller, or null if none was stored for the type.
	 * 
	 * @param type (DataBase,SNMP v1v2 etc)
	 * @return JSONArray
	 */	
	public JSONArray getCredentialsAsJSONArray(String type){
		// Keys are those chosen by the add methods: the raw type strings such as DB2:50000 for
		// conf-based types, and fixed keys such as SNMP v1v2, SNMP v3, TELNET, WMI, SSH,
		// UrlMonitor, Powershell and SAP. The returned array is the stored instance itself, not a
		// copy.
		return (JSONArray)credentialsInJSONArrayByTypeInMap.get(type);
	}
	
	/**
	 * For constructing the Url Monitor JSONArray
	 * @return
	 */
	public JSONArray getUrlMonitorEntryAsJSONArray(){
		// Two rows, user name then password; the password row gets encode true from its rowType.
		JSONArray parentJSONArray=new JSONArray();
		try{
			
			Properties textProperties1=new Properties();
			textProperties1.setProperty("rowDisplayName","User Name");
			textProperties1.setProperty("rowType","text");
			textProperties1.setProperty("rowName","username");
			textProperties1.setProperty("rowValueToShow","");
			textProperties1.setProperty("mandatory","1");
			textProperties1.setProperty("encode","false");
			
			JSONObject urlMonObject1=getTextRowDetailsAsJSONObject(textProperties1);
			parentJSONArray.put(urlMonObject1);
			
			
			Properties textProperties2=new Properties();
			textProperties2.setProperty("rowDisplayName","Password");
			textProperties2.setProperty("rowType","password");
			textProperties2.setProperty("rowName","password");
			textProperties2.setProperty("rowValueToShow","");
			textProperties2.setProperty("encode","true");
			textProperties1.setProperty("mandatory","1");
			
			JSONObject urlMonObject2=getTextRowDetailsAsJSONObject(textProperties2);	
			parentJSONArray.put(urlMonObject2);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return parentJSONArray;
	}
	
	/**
	 * Registers the UrlMonitor credential and caches it only in the local map, not in the shared
	 * map on credUtil; it returns true even if the try block failed.
	 */
	private boolean addUrlMonitorEntry(){
		
		JSONArray parentJSONArray=getUrlMonitorEntryAsJSONArray();
		try{
			HashMap urlMonMap=new HashMap();
			urlMonMap.put("credentialName","UrlMonitor Credentials.");
			urlMonMap.put("credentialType","UrlMonitor");
			urlMonMap.put("credentialDescr", "Default Url Monitor credential details");
			urlMonMap.put("credentialDetails", parentJSONArray);
			credUtil.addCredential(urlMonMap);
			credentialsInJSONArrayByTypeInMap.put("UrlMonitor", parentJSONArray);			
		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * For construction the Powershell JSONArray 
	 * @return
	 */
	
	public JSONArray getPowershellEntryAsJSONArray(){
		// Same two-row layout as the URL monitor array: a mandatory user name and a password.
		JSONArray parentJSONArray=new JSONArray();
		try{
			
			Properties textProperties1=new Properties();
			textProperties1.setProperty("rowDisplayName","User Name");
			textProperties1.setProperty("rowType","text");
			textProperties1.setProperty("rowName","username");
			textProperties1.setProperty("rowValueToShow","");
			textProperties1.setProperty("mandatory","1");
			textProperties1.setProperty("encode","false");
			
			JSONObject powershellObject=getTextRowDetailsAsJSONObject(textProperties1);
			parentJSONArray.put(powershellObject);
			
			
			Properties textProperties2=new Properties();
			textProperties2.setProperty("rowDisplayName","Password");
			textProperties2.setProperty("rowType","password");
			textProperties2.setProperty("rowName","password");
			textProperties2.setProperty("rowValueToShow","");
			textProperties2.setProperty("encode","true");
			textProperties1.setProperty("mandatory","1");
			
			JSONObject powershellObject1=getTextRowDetailsAsJSONObject(textProperties2);	
			parentJSONArray.put(powershellObject1);
			
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return parentJSONArray;
	}
	/**
	 * For construction the SAP JSONArray 
	 * @return
	 */
	
	public JSONArray getSAPEntryAsJSONArray(){
		// Rows in order: router checkbox, user name, password and a hidden router string field
		// that the checkbox controls.
		JSONArray parentJSONArray=new JSONArray();
		try{
			
			Properties routerKeyCheckBoxProps=new Properties();
			// The checkbox label is looked up through FormatUtil.getString with a key, instead of
			// being a literal like the other labels.
			routerKeyCheckBoxProps.setProperty("rowDisplayName",FormatUtil.getString("am.webclient.SAP.connectRouterString"));
			routerKeyCheckBoxProps.setProperty("rowType","checkbox");
			routerKeyCheckBoxProps.setProperty("rowName","routerAuth");
			routerKeyCheckBoxProps.setProperty("checkBoxName","routerAuth");
			routerKeyCheckBoxProps.setProperty("checked","");
			// routerstring is the rowName of the last row in this array; argsToHide is empty, so
			// checking the box hides nothing.
			routerKeyCheckBoxProps.setProperty("argsToShow","routerstring");
			routerKeyCheckBoxProps.setProperty("argsToHide","");
			
			JSONObject routerObject=getCheckBoxDetailsAsJSONObject(routerKeyCheckBoxProps);
			parentJSONArray.put(routerObject);
			
			Properties textProperties1=new Properties();
			textProperties1.setProperty("rowDisplayName","User Name");
			textProperties1.setProperty("rowType","text");
			textProperties1.setProperty("rowName","username");
			textProperties1.setProperty("rowValueToShow","");
			textProperties1.setProperty("mandatory","1");
			textProperties1.setProperty("encode","false");
			
			JSONObject userNameObject=getTextRowDetailsAsJSONObject(textProperties1);
			parentJSONArray.put(userNameObject);
			
			
			Properties textProperties2=new Properties();
			textProperties2.setProperty("rowDisplayName","Password");
			textProperties2.setProperty("rowType","password");
			textProperties2.setProperty("rowName","password");
			textProperties2.setProperty("rowValueToShow","");
			textProperties2.setProperty("encode","true");
			textProperties1.setProperty("mandatory","1");
			
			JSONObject passwordObject=getTextRowDetailsAsJSONObject(textProperties2);	
			parentJSONArray.put(passwordObject);
			
			Properties routerStringProps=new Properties();
			routerStringProps.setProperty("rowDisplayName","Router String");
			routerStringProps.setProperty("rowType","text");
			routerStringProps.setProperty("rowName","routerstring");
			routerStringProps.setProperty("rowValueToShow","");
			routerStringProps.setProperty("mandatory","0");
			routerStringProps.setProperty("encode","false");
			// Starts hidden and optional (mandatory 0), matching the unchecked checkbox.
			routerStringProps.setProperty("display","none");
			
			JSONObject routerStringObject=getTextRowDetailsAsJSONObject(routerStringProps);	
			parentJSONArray.put(routerStringObject);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return parentJSONArray;
	}
	
	/**
	 * Registers the Powershell credential and puts the same array into both the local and the
	 * shared map under Powershell; it returns true regardless of failures.
	 */
	private boolean addPowershellEntry(){
		
		JSONArray parentJSONArray=getPowershellEntryAsJSONArray();
		try{
			HashMap powershellMap=new HashMap();
			powershellMap.put("credentialName","Powershell Credentials.");
			powershellMap.put("credentialType","Powershell");
			powershellMap.put("credentialDescr", "Default Powershell credential details");
			powershellMap.put("credentialDetails", parentJSONArray);
			credUtil.addCredential(powershellMap);
			credentialsInJSONArrayByTypeInMap.put("Powershell", parentJSONArray);			
			credUtil.credentialsInJSONArrayByTypeInMap.put("Powershell", parentJSONArray);
		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * Registers SAP and caches the array in both maps under SAP, like Powershell; it returns true
	 * regardless of failures.
	 */
	private boolean addSAPEntry(){
		
		JSONArray parentJSONArray=getSAPEntryAsJSONArray();
		try{
			HashMap SAPMap=new HashMap();
			SAPMap.put("credentialName","SAP Credentials.");
			SAPMap.put("credentialType","SAP");
			// The description is looked up through FormatUtil.getString rather than given as a
			// literal, unlike the other types.
			SAPMap.put("credentialDescr", FormatUtil.getString("am.webclient.SAP.CredDesc"));
			SAPMap.put("credentialDetails", parentJSONArray);
			credUtil.addCredential(SAPMap);
			credentialsInJSONArrayByTypeInMap.put("SAP", parentJSONArray);			
			credUtil.credentialsInJSONArrayByTypeInMap.put("SAP", parentJSONArray);
		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return true;
	}
	
}
