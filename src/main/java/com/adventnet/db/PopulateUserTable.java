/*
 * Stores SNMPv3 user entries per host in the USERTABLE database table and reads them back as
 * SNMP_V3 XML nodes. Construction reads connection settings from conf/database_params.conf under
 * the working directory, opens a connection, creates USERTABLE if it is absent, and only then
 * builds the NmsLookup used by all later queries. Inserts turn security level and protocol names
 * into stored codes and selects turn the codes back, so both mappings must stay in step.
 */
package com.adventnet.db;

import com.adventnet.nms.tools.utils.DBConnect;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

public class PopulateUserTable
{
	/**
	 * Set by checkDatabaseConnection and used only to run the table definition; NmsLookup opens a
	 * separate connection of its own.
	 */
	Connection con = null;
	DBConnect dbc = null;
	String driverName = null;
	String URL = null;
	String userName = null;
	String passwd = null;
	/**
	 * Becomes true only after the table check passes and lookup is built; each public data method
	 * checks it before touching lookup.
	 */
	boolean initialized = false;
	NmsLookup lookup = null;
	static PopulateUserTable userTable = null;

	

	/**
	 * Codes stored in the protocol columns; insertIntoUserTable writes them and
	 * selectFromUserTable maps them back to names.
	 */
	static final String NO_AUTH="20";
	static final String MD5_AUTH="21";
	static final String SHA_AUTH="22";
	static final String NO_PRIV="51";
	static final String DES="50";


	/**
 	* To Make it as Singleton.
 	*/
	public static PopulateUserTable getInstance()
	{
		// Creates the instance on the first call and returns that same object on later calls.
		if(userTable == null)
		{
			userTable = new PopulateUserTable();
		}
		return userTable;
	}

	public PopulateUserTable(){
	    // Settings are read first because initialize needs dbc and the driver, URL and credentials
	    // filled in here.
	    initDBConnect();
	    initialize(); 
	}
 
	private void initDBConnect()
	{
	    String configFile = (new StringBuffer()).append(System.getProperty("user.dir")).append(File.separator).append("conf").append(File.separator).append("database_params.conf").toString();
	    dbc = new DBConnect(configFile);
 
	    driverName = dbc.getDriverName();
	    URL = dbc.getUrl();
	    // Credentials are trimmed only when present, so a missing value stays null.
	    if(dbc.getUserName() != null)userName = dbc.getUserName().trim();
	    if(dbc.getPasswd() != null)passwd = dbc.getPasswd().trim();
	}
 
	private void initialize()
	{
	    // On failure lookup stays null and initialized stays false, so the public data methods do
	    // nothing or return null.
	    if(!checkDatabase()){
			return;
	    }
	    // NmsLookup connects again with the same settings and reads USERTABLE's column names.
	    lookup = new NmsLookup(driverName,URL,userName,passwd);
	    initialized = true;
	}
 
	private boolean checkDatabase()
	{
	    // The connection must come first because table creation runs its SQL on con.
	    if(!checkDatabaseConnection())
	    {
		return false;
	    }
	    if(!checkAndCreateTables())
	    {
		return false;
	    }
	    return true;
	}
  
	private boolean checkAndCreateTables()
	{
	    // The table is created only when absent; an existing USERTABLE is used as it is.
	    if(!dbc.isTablePresent("USERTABLE"))
	    {
			String tableDefinition = null;
			try{
		    	tableDefinition = dbc.getTableDefinition("USERTABLE");
			}catch(IOException ioEx)
			{
		    	System.err.println(" Exception while getting TableDefinition for USERTABLE");
		    	ioEx.printStackTrace();
		    	return false;
			}
			if(!createTables(tableDefinition,"USERTABLE"))
		    {
				return false;
		    }
	    }
	    return true;
	}
	
	private boolean createTables(String sql, String tableName)
	{
		try {
			Statement statement = con.createStatement();
		        statement.execute(sql);
		        statement.close();
		} catch(SQLException ex) 
		{		
	        	System.err.println("Problem in creating table "+tableName);
			ex.printStackTrace();
			return false;
		}
		return true;
	}
 
	private boolean checkDatabaseConnection()
	{
	    	try{
	    	    // Both failures print the cause and return false instead of throwing, so these
	    	    // errors never leave the constructor.
	    	    dbc.createConnection();
	    	}catch(ClassNotFoundException e)
	    	{
        		System.err.println(" Cannot load the Driver Class "+
        				driverName + " Update the CLASSPATH ");
      	    		e.printStackTrace();
      	    		return false;
	    	}
    
    	    	try{
			con = dbc.getConnection();
      		}catch(SQLException sqlex)
      		{
        	    	System.err.println(" Cannot establish Connection to database ");
        		sqlex.printStackTrace();
        		return false;
      		}
      		return true;
  	}
 
	public boolean isInitialized()
	{
	    return initialized;
	}

	/**
         * select based on Host name.
         * @param host
	 * @returns Vector
	 */
	
    public Vector selectFromUserTable( String host)
    {
	if(!isInitialized())return null;
	Vector usertableList = new Vector();
 	// Matches rows whose HOST equals host exactly; NmsLookup returns SQL NULL and the text null as
 	// empty strings.
 	Vector selectedList = lookup.select("USERTABLE","HOST",host);
	if(selectedList == null || selectedList.size() == 0) 
	    return null;
	
	for(int i=0; i < selectedList.size(); i++ )
	{
	    Properties properties = (Properties)selectedList.elementAt(i);
	    String port = properties.getProperty("PORT");
	    String userName = properties.getProperty("USERNAME"); 
	    String authProtocol = properties.getProperty("AUTHPROTOCOL");
	    String authPasswd = properties.getProperty("AUTHPASSWORD");
	    String privProtocol = properties.getProperty("PRIVPROTOCOL");
	    String privPasswd = properties.getProperty("PRIVPASSWORD");
	    // Defaults to NoAuthNoPriv; a code pair that matches no branch below keeps this level and
	    // the raw stored codes. Example: AUTHPROTOCOL 22 with PRIVPROTOCOL 51 becomes AuthNoPriv,
	    // SHA, with empty privacy fields.
	    String securityLevel = "NoAuthNoPriv";
	      
	    //Assigning security level
	    if(authProtocol.equals(NO_AUTH)&& privProtocol.equals(NO_PRIV))
	    {
		 securityLevel = "NoAuthNoPriv";
		 authProtocol = "";
		 authPasswd = "";
		 privProtocol = "";
		 privPasswd = "";
	    }
	    else if(authProtocol.equals(MD5_AUTH)&& privProtocol.equals(NO_PRIV))
	    {
		 securityLevel = "AuthNoPriv";
		 authProtocol = "MD5";
		 privProtocol = "";
		 privPasswd = "";
	    } 
	    else if(authProtocol.equals(SHA_AUTH)&& privProtocol.equals(NO_PRIV))
	    {
		 securityLevel = "AuthNoPriv";
		 authProtocol = "SHA";
		 privProtocol = "";
		 privPasswd = "";
	    }  
	    else if(authProtocol.equals(MD5_AUTH)&& privProtocol.equals(DES))
	    {
		 securityLevel = "AuthPriv";
		 authProtocol = "MD5";
		 privProtocol = "CBC-DES";
	    } 
	    else if(authProtocol.equals(SHA_AUTH)&& privProtocol.equals(DES))
	    {
		 securityLevel = "AuthPriv";
		 authProtocol = "SHA";
		 privProtocol = "CBC-DES";
	    }

	    XMLNode node = new XMLNode();
	    node.setNodeType(XMLNode.ELEMENT);
	    node.setNodeName("SNMP_V3");
	    node.setAttribute("SNMPAGENTPORT",port);
	    node.setAttribute("USERNAME",userName);
	    node.setAttribute("AUTHPROTOCOL",authProtocol);
	    node.setAttribute("AUTHPASSWORD",authPasswd);
	    node.setAttribute("PRIVPROTOCOL",privProtocol);
	    node.setAttribute("PRIVPASSWORD",privPasswd);
	    node.setAttribute("SECURITYLEVEL",securityLevel);
	    usertableList.addElement(node);
	}
	return usertableList;
    }
	

        /**
         * Delete based on Host.
         * @param keyValues the host names
         */
    public void deleteFromUserTable( String[] keyValues)
    {
	if(!isInitialized())return;
	// Each key deletes every row whose HOST equals it; a host with no rows deletes nothing.
	for(int i =0; i< keyValues.length; i++)
	{
	    String key = keyValues[i];
	    lookup.delete("USERTABLE","HOST",key);
	}
    }

	/**
	 * Inserts the  nodes into the Database
	 * @param props
	 * @param hostnames
	 */


    public void insertIntoUserTable( Properties props, String[] hostnames)
    {
	if(!isInitialized()||hostnames == null ||  hostnames.length == 0)
	    return;

	// Goes into the fourth column as the text null, which selects read back as an empty string.
	String protokeys = "null";
        
	String port = props.getProperty("SNMPAGENTPORT");
	String userName = props.getProperty("USERNAME");
	String authProto = props.getProperty("AUTHPROTOCOL");
	String authPasswd = props.getProperty("AUTHPASSWORD");
	String privProto = props.getProperty("PRIVPROTOCOL");
	String privPasswd = props.getProperty("PRIVPASSWORD");
	String securityLevel = props.getProperty("SECURITYLEVEL");
 
	//Assigning security levels.
	if(securityLevel.equalsIgnoreCase("NoAuthNoPriv"))
	{
	    // NoAuthNoPriv stores codes 20 and 51 whatever protocols props named; passwords are stored
	    // as given.
	    authProto = NO_AUTH;
	    privProto = NO_PRIV;
	}
	else if(securityLevel.equalsIgnoreCase("AuthNoPriv"))
	{
	    // MD5 must match in exact case and SHA in any case; any other name is stored unchanged.
	    if(authProto.equals("MD5"))
	    {
		authProto = MD5_AUTH;
		privProto = NO_PRIV;
	    }
	    else if(authProto.equalsIgnoreCase("SHA"))
	    {
		authProto = SHA_AUTH;
		privProto = NO_PRIV;
	    }
	}
	else if(securityLevel.equalsIgnoreCase("AuthPriv"))
	{
	    if(authProto.equals("MD5")) authProto = MD5_AUTH;
	    else if(authProto.equals("SHA")) authProto = SHA_AUTH;
	 
	    // AuthPriv always stores the DES code for privacy, whatever PRIVPROTOCOL props held.
	    privProto = DES;
	}

	for(int i = 0 ; i<hostnames.length ; i++)
	{
	    Vector newRow = new Vector();
	    String host = hostnames[i];

	    // The key column joins host, port and user, so host h1, port 161 and user admin give
	    // h1##161##admin.
	    String USERNAME = host+"##"+port+"##"+userName;
	    // The element order must match USERTABLE's column order, since NmsLookup.insert builds a
	    // positional VALUES list and stores null or empty values as the text null.
	    newRow.addElement(USERNAME);
	    newRow.addElement(host);
	    newRow.addElement(port);
	    newRow.addElement(protokeys);
	    newRow.addElement(userName);
	    newRow.addElement(authProto);
	    newRow.addElement(authPasswd);
	    newRow.addElement(privProto);
	    newRow.addElement(privPasswd);

	    //inserting values.
	    lookup.insert("USERTABLE",newRow);
	}
    } 

}
