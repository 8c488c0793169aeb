/*
 * Shared SNMP helpers built on a lazily created MibOperations kept in a static field and on
 * SnmpTarget instances. The MIB loaders read file names from the ./mibs directory and feed them to
 * that shared MibOperations. initializeSnmpTargetAsPerSNMPVersion turns host properties into a
 * configured SnmpTarget, which the table and scalar readers then query. The map-returning
 * getTableValues keys each row through getPrimaryKeyValue, with noValue marking values that are
 * absent. destroyMibOps unloads all modules and clears the field, so the next call builds a fresh
 * instance.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibModule;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class SNMPUtil	{
	/**
	 * Null until initializeMibOperation runs and null again after destroyMibOps; every loader here
	 * works on this one instance.
	 */
	private static MibOperations mibOps = null;
	public static String noValue = "-";
	/**
	 * Maps protocol names from host properties to the integer codes passed to SnmpTarget; lookups
	 * are exact and case-sensitive, so an unknown name yields null.
	 */
	public static Map<String, Integer> snmpAuthProtocolAlgo = new HashMap<>();
	public static Map<String,  Integer> snmpPrivProtocolAlgo = null;

	static {
		snmpAuthProtocolAlgo.put("MD5" , 21);
		snmpAuthProtocolAlgo.put("SHA" , 22);
		snmpAuthProtocolAlgo.put("SHA_256" , 23);
		snmpAuthProtocolAlgo.put("SHA_512" , 24);

		snmpPrivProtocolAlgo = new HashMap<>();
		snmpPrivProtocolAlgo.put("DES" , 50);
		// AES and AES_128 share one code.
		snmpPrivProtocolAlgo.put("AES" , 49);
		snmpPrivProtocolAlgo.put("AES_128" , 49);
		snmpPrivProtocolAlgo.put("AES_192" , 48);
		snmpPrivProtocolAlgo.put("AES_256" , 47);
	}

	private SNMPUtil(){}

	/**
	 * An SnmpTarget is created only to obtain its MibOperations; later calls reuse the stored
	 * instance.
	 */
	public static void initializeMibOperation() {
		if(mibOps == null) {
			SnmpTarget snmptarget = new SnmpTarget();
			mibOps = snmptarget.getMibOperations();
		}
	}

	public static MibOperations getMibOperation() {
		initializeMibOperation();
		return mibOps;
	}

	/**
	 * Builds a space-separated list of entry paths in listFiles order, e.g. files a.mib and b.mib
	 * give " ./mibs/a.mib ./mibs/b.mib" with the platform separator.
	 */
	public static String getMibsToLoad() {
		String mibsToLoad = "";
		File dir = new File("./mibs");
		File[] files = dir.listFiles();
		for(int i=0; i<files.length; i++) {    //extracting all the file names in directory
			mibsToLoad=mibsToLoad+" "+files[i];
		}
		return mibsToLoad;
	}

	/**
	 * Returns bare file names only; on an exception the stack trace is printed and the names
	 * gathered so far are returned.
	 */
	public static List<String> getMibFileNameFromDirectory() {
		List<String> mibs = new ArrayList<>();
		try {
			File dir = new File("./mibs");
			File[] files = dir.listFiles();
			for(int i=0; i<files.length; i++) {    //extracting all the file names in directory
				mibs.add(files[i].getName());
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return mibs;
	}

	/**
	 * Each token is loaded separately, so a module that fails to parse is logged and skipped
	 * without turning the result false; only a failure outside the loop returns false.
	 */
	public static boolean loadAllMibs() {
		boolean success = true;
		try	{
			initializeMibOperation();
			String mibs = getMibsToLoad();    //extracting all the file names in directory
			StringTokenizer tokens = new StringTokenizer(mibs);
			while(tokens.hasMoreTokens()) {
				String mib = tokens.nextToken();
				try {
					mibOps.loadMibModules(mib);    //loading all the mibs in directory
				}
				catch (Exception e) { AMLog.debug ( "SNMPUtil:EXCEPTION occurred while parsing mib "+mib+"   "+e.toString()); }
			}
		}
		catch (Exception e) {
			AMLog.debug( "SNMPUtil:loadAllMibs:EXCEPTION occurred while loading mibs : "+e.toString());
			success = false;
		}
		return success;
	}

	public static boolean loadMib(String mibName) {
		boolean success  = true;
		try	{
			initializeMibOperation();
			// A name not starting with "." is resolved under ./mibs, e.g. "X-MIB" becomes
			// "./mibs/X-MIB".
			if(!mibName.startsWith(".")) {
				mibName = "."+System.getProperty("file.separator")+"mibs"+System.getProperty("file.separator")+mibName;
			}
			mibOps.loadMibModules(mibName);        //loading mibs
		}
		catch (Exception e) {
			AMLog.debug( "SNMPUtil:loadMib:EXCEPTION occurred while loading mib "+mibName+"   "+e.toString());
			success = false;
		}
		return success;
	}

	/**
	 * Loads only the files in ./mibs that do not match a module already loaded into mibOps.
	 */
	public static boolean checkCacheModulesAndLoadMibs() {
		boolean success = true;
		try	{
			initializeMibOperation();
			List<String> mibsFrmDir = getMibFileNameFromDirectory();
			// An empty or unreadable directory returns false before anything is compared.
			if ((mibsFrmDir == null) || (mibsFrmDir.size () == 0)) {
				return false;
			}

			ArrayList<String> aListLoadedMibs = new ArrayList<String> ();
			MibModule mod  = null;
			Enumeration e = mibOps.getMibModules ();

			while ( e.hasMoreElements () ) {
				mod = (MibModule) e.nextElement ();
				String mibName = mod.getName ();
				// Four spellings per module are recorded so a file name can match, e.g. module
				// X-MIB matches files X-MIB, X-MIB.mib, x-mib and x-mib.mib.
				aListLoadedMibs.add (mibName);
				aListLoadedMibs.add (mibName+".mib");
				aListLoadedMibs.add (mibName.toLowerCase ());
				aListLoadedMibs.add (mibName.toLowerCase ()+".mib");
			}

			// With no modules loaded yet this returns false without loading any file, so a first
			// load has to go through loadAllMibs or loadMib.
			if ((aListLoadedMibs == null) || (aListLoadedMibs.size () == 0)) {
				return false;
			}

			String mibName = null;
			for (int i=0;i<mibsFrmDir.size ();i++) {
				mibName = mibsFrmDir.get (i);
				if (!aListLoadedMibs.contains (mibName)) {
					mibName = "."+System.getProperty("file.separator")+"mibs"+System.getProperty("file.separator")+mibName;
					// Unlike loadAllMibs, a failing file here ends the loop and makes the result
					// false, leaving later files unloaded.
					mibOps.loadMibModules(mibName);
				}
			}
		}
		catch (Exception e) {
			AMLog.debug( "SNMPUtil:checkCacheModulesAndLoadMib:EXCEPTION occurred while loading mib  "+e.toString());
			success = false;
		}
		return success;
	}

	/**
	 * Clearing the field after unloading lets the next getMibOperation create a new instance.
	 */
	public static void destroyMibOps() {
		try {
			if (mibOps != null)	{
				mibOps.unloadAllMibModules();
				mibOps = null;
			}
		}
		catch( Exception e) { AMLog.debug ( "SNMPUtil:EXCEPTION occurred while unloading mib modules    "+e.toString() ); }
	}

	public static SnmpTarget initializeSnmpTargetAsPerSNMPVersion(Properties hostProperties) {
		SnmpTarget snmpTarget =  new SnmpTarget();
		snmpTarget.setTargetHost(hostProperties.getProperty("HOST"));

		// getProperty returns null for non-String values, so a port stored as an Integer is read
		// through get instead; if it is absent or not an Integer, 161 is used.
		String port = hostProperties.getProperty("SNMPPORT");
		if(port == null) {
			Object portObj = hostProperties.get("SNMPPORT");
			port = getSnmpPortValueIfPortValueNull(portObj);
		}
		// A non-numeric port string makes parseInt throw, and nothing here catches it.
		snmpTarget.setTargetPort(Integer.parseInt(port));

		String snmpVersion = hostProperties.getProperty("SNMPVERSION");
		if ("v3".equalsIgnoreCase(snmpVersion)) {
			snmpTarget.setSnmpVersion(3);
			snmpTarget.setPrincipal(hostProperties.getProperty("SNMPUserName"));
			if(hostProperties.getProperty("contextName") != null) {
				snmpTarget.setContextName(hostProperties.getProperty("contextName"));
			}
			snmpTarget.setV3DatabaseFlag(true);
			// With the default NOAUTHNOPRIV, neither block below runs and only the principal and
			// context are set.
			String securityLevel = hostProperties.getProperty("securityLevel", "NOAUTHNOPRIV");
			if(securityLevel.equalsIgnoreCase("AUTHPRIV")) {
				snmpTarget.setPrivProtocol(snmpPrivProtocolAlgo.get(hostProperties.getProperty("privProtocol")));
				String privPwd = hostProperties.getProperty("privPassword");
				if(privPwd != null) {
					snmpTarget.setPrivPassword(privPwd);
				}
			}
			// AUTHPRIV passes through both blocks, so it gets the priv and auth settings; security
			// model 3 is set only where auth is configured.
			if(securityLevel.equalsIgnoreCase("AUTHNOPRIV") || securityLevel.equalsIgnoreCase("AUTHPRIV")) {
				snmpTarget.setAuthProtocol(snmpAuthProtocolAlgo.get(hostProperties.getProperty("authProtocol")));
				String authPwd = hostProperties.getProperty("authPassword");
				if(authPwd != null) {
					snmpTarget.setAuthPassword(authPwd);
				}
				snmpTarget.setSecurityModel(3);
			}
			// The database flag and useDB are both set before create_v3_tables runs.
			snmpTarget.getSnmpSession().getSnmpAPI().useDB = true;
			int discoveryResult =  snmpTarget.create_v3_tables();
			// -3: v3 tables exist but are out of sync
			if (discoveryResult == -3) {
				snmpTarget.manage_v3_tables();
			}
		} else {
			// For non-v3 hosts, the version comes from the global Constants.snmpVersion rather
			// than from host properties, and the community defaults to "public".
			snmpTarget.setSnmpVersion(Constants.snmpVersion.equalsIgnoreCase("v2c") ? 1 : 0);
			snmpTarget.setCommunity(hostProperties.getProperty("SNMPCOMMUNITY", "public"));
		}
		snmpTarget.setCharacterEncoding(Constants.getCharSet());

		// The default of 5 is replaced only when TIMEOUT is stored as an Integer; a String value
		// is ignored.
		int timeOut = 5 ;
		Object timeoutObj = hostProperties.get("TIMEOUT");
		if (timeoutObj instanceof Integer) {
			Integer timeoutIntegerObj = (Integer) timeoutObj;
			timeOut = timeoutIntegerObj.intValue();
		}
		snmpTarget.setTimeout (timeOut);
		return snmpTarget;  
	}

	/**
	 * Returns one row per table instance; when no column list is given, the columns are taken from
	 * the table's MIB node, so the table's MIB must be loaded into the target's MibOperations.
	 */
	public static String[][] getTableValues(SnmpTarget snmpTarget, String tableOID, String[] oidList, String nodata) {
		String[][] result = null;
		try {
			String[] oids = null;
			if (oidList == null) {
				MibOperations mibops = snmpTarget.getMibOperations();
				SnmpOID snmptableoid = mibops.getSnmpOID(tableOID);
				MibNode tablenode = mibops.getMibNode(snmptableoid);
				Vector columns = tablenode.getTableItems();
				if (columns == null) {
					// A node without table items is not a table, so this is reported through the
					// catch below, which prints it and returns null.
					throw new Exception("Improper OID \"" + tableOID + "\" encountered when getting value for SNMP table");
				}
				oids = new String[columns.size()];
				for (int i = 0; i < oids.length; i++) {
					oids[i] = (String) columns.elementAt(i);
				}
			} else {
				oids = oidList;
			}
			snmpTarget.setObjectIDList(oids);
			result = snmpTarget.snmpGetAllList();
			// A failed walk is turned into a single row filled with nodata, so callers get a
			// non-null result that they cannot tell apart from a real row of such values.
			if (result == null) {
				result = new String[1][oids.length];
				int size = oids.length;
				for (int i = 0; i < size; i++) {
					result[0][i] = nodata;
				}
				AMLog.debug("CAM : OID " + tableOID + " error encountered when getting value for SNMP table. Error : " + snmpTarget.getErrorString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * columnarNames[i] names column i of each row, so it must be at least as long as the row; with
	 * a null primaryColumn every row shares the key "PrimaryKey" and only the last one stays.
	 */
	public static HashMap getTableValues(SnmpTarget snmpTarget,String tableOID,String[] OIDArray,String[] columnarNames,ArrayList primaryColumn) {
		HashMap toReturn=new HashMap();
		try {
			String[][] result=getTableValues(snmpTarget,tableOID,OIDArray,noValue);
			if(result!=null) {
				for(int j=0;j<result.length;j++) {
					HashMap rows=new HashMap();
					for(int i=0;i<result[j].length;i++) {
						String value=result[j][i];
						rows.put(columnarNames[i],value);
					}
					String primaryKey=primaryColumn!=null?getPrimaryKeyValue(primaryColumn,rows):"PrimaryKey";
					// Rows whose key columns are all noValue get an empty key and are dropped,
					// including the nodata filler row.
					if(!primaryKey.equals("")) {
						toReturn.put(primaryKey,rows);
					}
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * A missing leading dot is added and ".0" appended first, e.g. "1.2.3" is tried as ".1.2.3.0"
	 * and, if that returns null or the text "null", again as ".1.2.3".
	 */
	public static String getScalarVal(SnmpTarget snmpTarget,String snmpOID ) {
		String snmpValue = "";
		try {
			if(!snmpOID.startsWith(".")) {
				snmpOID = "."+snmpOID;
			}
			String bupSnmpOID = snmpOID;
			if(!snmpOID.endsWith(".0")) {
				snmpOID = snmpOID+".0";
			}
			snmpTarget.setObjectID(snmpOID);
			snmpValue = snmpTarget.snmpGet();
			AMLog.debug("The value for snmpOID ("+snmpOID+") in getScalarVal of SNMPUtil is "+snmpValue+".");
			if(snmpValue == null || snmpValue.equalsIgnoreCase("null")) {
				snmpTarget.setObjectID(bupSnmpOID);
				snmpValue = snmpTarget.snmpGet();
				AMLog.debug("The value for snmpOID ("+bupSnmpOID+") in getScalarVal of SNMPUtil is "+snmpValue+".");
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			AMLog.debug("The value for snmpOID ("+snmpOID+") not Obtained in SNMPUtil");
		}
		return snmpValue;
	}

	/**
	 * Partial mode lets the reachable OIDs return values when others fail. Results are paired with
	 * snmpOIDs by index, and each is keyed by the attribute name mapped from that OID's string
	 * form.
	 */
	public static HashMap getScalarValList(SnmpTarget snmpTarget,SnmpOID[] snmpOIDs, Properties oidsVsAttName) {
		HashMap values = new HashMap();
		try {
			snmpTarget.setSnmpOIDList(snmpOIDs);
			snmpTarget.setAttemptPartial(true);
			String[] snmpValueList = snmpTarget.snmpGetList();
			String snmpValue = null;
			if(snmpValueList != null) {
				for(int i=0; i<snmpValueList.length; i++) {
					snmpValue= snmpValueList[i];
					// The text "null" becomes noValue, while a real null is stored unchanged.
					if( (snmpValue !=null) && (snmpValue.equalsIgnoreCase("null"))) {
						snmpValue = noValue;
					}
					values.put(oidsVsAttName.getProperty(snmpOIDs[i].toString()),snmpValue);
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return values;
	}

	/**
	 * Joins the key column values with "_", e.g. values "3" and "eth0" give "3_eth0"; a column
	 * absent from the map returns "" at once.
	 */
	public static String getPrimaryKeyValue(ArrayList primaryColumns, HashMap valueMap) {
		String attValue="";
		boolean nullify=true;
		try {
			Iterator columns=primaryColumns.iterator();
			while(columns.hasNext()) {
				String attName=(String)columns.next();
				if(!valueMap.containsKey(attName))
					return "";
				String tempValue=(String)valueMap.get(attName);
				if(attValue.equals(""))
					attValue=tempValue;
				else
					attValue=attValue+"_"+tempValue;
				if(!tempValue.trim().equals(noValue)) {
					nullify=false;
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// If every key value is noValue, or there are no key columns, the key becomes "" so the
		// caller drops the row.
		attValue=nullify?"":attValue;
		return attValue;
	}

	/**
	 * Returns "161" unless portObj is an Integer, whose value is then used.
	 */
	public static String getSnmpPortValueIfPortValueNull(Object portObj) {
		String port = "161";
		if (portObj!=null && portObj instanceof Integer) {
			Integer timeoutIntegerObj = (Integer) portObj;
			port = String.valueOf(timeoutIntegerObj);
		}
		return port;
	}
}
