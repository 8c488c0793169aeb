/*
 * Wraps SNMP access for the CAM feature: connectivity checks, scalar GETs and table walks against
 * agents, and MIB lookups that sort an OID into scalar, table, table cell or subtree and save it
 * as CAM attributes. Targets come either from explicit host, port and community arguments or from
 * a host Properties map that also selects v1, v2c or v3 settings. MIB lookups share one
 * MibOperations held in a static field, obtained through getMibOperations, which prefers the
 * instance from SNMPUtil and otherwise loads every file under ./mibs. handleOIDAction and
 * addSnmpTableAttributes turn MIB nodes into CAMDBUtil records. getOIDDiagnosis produces the
 * matching user message without changing any records.
 */
package com.adventnet.appmanager.cam;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.SNMPUtil;
import com.adventnet.snmp.beans.SnmpTable;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibModule;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class CAMSNMPUtil {

	private CAMSNMPUtil() {
	}

	/**
	 * True only when the global Constants.snmpVersion is exactly "v2c". Every target built here
	 * with explicit arguments uses it to pick between the library default version and version
	 * value 1.
	 */
	public static boolean isSnmpV2c() {
		boolean snmpv2c = false;
		snmpv2c = Constants.snmpVersion.equals("v2c");
		return snmpv2c;
	}

	/**
	 * Convenience overload that fills in community "public". It then delegates to the
	 * three-argument form, which adds a timeout of 30.
	 */
	public static boolean isAgentRunning(String host, int port) {
		return isAgentRunning(host, port, "public");
	}

	boolean isSnmpV2c = Constants.snmpVersion.equals("v2c");

	public static boolean isAgentRunning(String host, int port, String community) {
		return isAgentRunning(host, port, community, 30);
	}

	/**
	 * Sends one GET for a fixed OID and decides on the error code alone, so the returned value is
	 * only logged. The result is false only for the error codes listed below; any other code,
	 * including success, yields true.
	 */
	public static boolean isAgentRunning(String host, int port,
			String community, int timeout) {
		SnmpTarget target = new SnmpTarget();
		target.setTargetHost(host);
		if (isSnmpV2c()) {
			target.setSnmpVersion(1);
		}
		target.setTargetPort(port);
		target.setTimeout(timeout);
		target.setCommunity(community);
		String oid = ".1.3.6.1.2.1.1.1.0";
		target.setObjectID(oid);
		// Read the error code before releaseResources, because the target is not used after it is
		// released.
		String retValue = target.snmpGet();
		int respCode = target.getErrorCode();
		target.releaseResources();
		AMLog.debug("CAM : SNMP response code:" + respCode + " to host:" + host + "  for oid .1.3.6.1.2.1.1.1.0  result:" + retValue);
		if (respCode == 22 || respCode == 43 || respCode == 36 || respCode == 38
				|| respCode == 35 || respCode == 36) {
			return false;
		}
		return true;
	}

	/**
	 * Delegates unchanged to SNMPUtil, so targets built from a Properties map follow the version
	 * rules kept there.
	 */
	public static SnmpTarget initializeSnmpTargetAsPerSNMPVersion(Properties hostProperties) {
		return SNMPUtil.initializeSnmpTargetAsPerSNMPVersion(hostProperties);
	}
	
	/**
	 * Builds an SnmpTable that shares the session and MibOperations of a fresh SnmpTarget. Keys
	 * read are HOST, SNMPPORT, SNMPVERSION, v3 credentials, snmpOriginalVersion, SNMPCOMMUNITY and
	 * TIMEOUT. Set host, port, version and credentials before the table is run.
	 */
	public static SnmpTable initializeSnmpTableAsPerSNMPVersion(Properties hostProperties) {
		SnmpTarget snmpTarget = new SnmpTarget();
		MibOperations mibs = snmpTarget.getMibOperations();
		snmpTarget.getSnmpSession().getSnmpAPI().useDB = true;
		SnmpTable snmpTable = new SnmpTable(snmpTarget.getSnmpSession(), mibs);
		snmpTable.setTargetHost(hostProperties.getProperty("HOST"));

		// getProperty returns null for non-String values, so a port stored as another object type
		// is read raw and converted by SNMPUtil. Integer.parseInt throws if the final string is
		// not numeric.
		String port = hostProperties.getProperty("SNMPPORT");
		if (port == null) {
			Object portObj = hostProperties.get("SNMPPORT");
			port = SNMPUtil.getSnmpPortValueIfPortValueNull(portObj);
		}
		snmpTable.setTargetPort(Integer.parseInt(port));

		// The v3 branch sets principal, optional context and security settings. The security level
		// defaults to NOAUTHNOPRIV, in which case neither protocol nor password is set.
		if("v3".equalsIgnoreCase(hostProperties.getProperty("SNMPVERSION"))) {
			snmpTable.setSnmpVersion(3);
			snmpTable.setPrincipal(hostProperties.getProperty("SNMPUserName"));
			if(hostProperties.getProperty("contextName")!=null){
				snmpTable.setContextName(hostProperties.getProperty("contextName"));
			}
			snmpTable.setV3DatabaseFlag(true);
			String securityLevel = hostProperties.getProperty("securityLevel", "NOAUTHNOPRIV");
			if(securityLevel.equalsIgnoreCase("AUTHPRIV")) {
				// The privacy protocol name is mapped through SNMPUtil.snmpPrivProtocolAlgo. A
				// missing privPassword leaves the password unset rather than failing.
				snmpTable.setPrivProtocol(SNMPUtil.snmpPrivProtocolAlgo.get((hostProperties.getProperty("privProtocol"))));
				String privPwd = hostProperties.getProperty("privPassword");
				if (privPwd != null) {
					snmpTable.setPrivPassword(privPwd);
				}
			}
			// Both AUTHNOPRIV and AUTHPRIV need the auth protocol and password. The security model
			// is set to 3 only in these two levels.
			if(securityLevel.equalsIgnoreCase("AUTHNOPRIV") || securityLevel.equalsIgnoreCase("AUTHPRIV")) {
				snmpTable.setAuthProtocol(SNMPUtil.snmpAuthProtocolAlgo.get((hostProperties.getProperty("authProtocol"))));
				String authPwd = hostProperties.getProperty("authPassword");
				if (authPwd != null) {
					snmpTable.setAuthPassword(authPwd);
				}
				snmpTable.setSecurityModel(3);
			}
			// The v3 tables are created only after all credentials above are set. A result of -3
			// leads to manage_v3_tables; other results are not checked.
			int discoveryResult = snmpTable.create_v3_tables();
			if(discoveryResult == -3) {
				snmpTable.manage_v3_tables();
			}
		} else {
			// For v1 and v2c, a per-host snmpOriginalVersion string (0 for v1, 1 for v2, as the
			// log says) overrides the global setting. It is cast to String, so any other stored
			// type throws ClassCastException.
			if(null != hostProperties.get("snmpOriginalVersion")){
				AMLog.debug("CAM : SNMP snmpOriginalVersion (0 is v1, 1 is v2) : " + hostProperties.get("snmpOriginalVersion"));
				snmpTable.setSnmpVersion(Integer.parseInt((String) hostProperties.get("snmpOriginalVersion")));
			} else {
				snmpTable.setSnmpVersion(Constants.snmpVersion.equalsIgnoreCase("v2c") ? 1 : 0);
			}
			// The community falls back to "public" when the host has none.
			snmpTable.setCommunity(hostProperties.getProperty("SNMPCOMMUNITY", "public"));
		}

		// The timeout is 5 unless TIMEOUT holds an Integer object; a timeout stored as a String is
		// ignored and 5 is kept.
		int timeOut = 5;
		Object timeoutObj = hostProperties.get("TIMEOUT");
		if (timeoutObj instanceof Integer) {
			Integer timeoutIntegerObj = (Integer) timeoutObj;
			timeOut = timeoutIntegerObj.intValue();
		}
		snmpTable.setTimeout(timeOut);

		return snmpTable;
	}


	/**
	 * @param hostProps hold the values needed for snmp ex., contains ip address, community, timeout etc.,
	 * @param snmpOID scalarOID.
	 * @return value for the snmp scalar oid
	 */
	public static String getScalarVal(Properties hostProps, String snmpOID) {
		// Returns "" when any exception occurs, after printing its stack trace. The finally block
		// releases the target on every path.
		String snmpValue = "";
		SnmpTarget snmpTarget = new SnmpTarget();
		try{
			snmpTarget.releaseResources();
			snmpTarget = initializeSnmpTargetAsPerSNMPVersion(hostProps);
			snmpValue = SNMPUtil.getScalarVal(snmpTarget,snmpOID);

		} catch(Exception ex){
			snmpTarget.releaseResources();
			ex.printStackTrace();
			return snmpValue;
		}finally{
			snmpTarget.releaseResources();
		}
		return snmpValue;
	}

	/**
	 * @param host
	 * @param port
	 * @param community
	 * @param timeout
	 * @param oid
	 * @return String the scalar value associated with the given oid, with the specific community
	 * @throws Exception
	 */
	public static String getScalarVal(String host, int port, String community
			, int timeout, String oid) throws Exception {
		// Normalises the OID into the leading-dot, ".0"-suffixed scalar form. For example,
		// "1.3.6.1.2.1.1.5" becomes ".1.3.6.1.2.1.1.5.0", while an OID already ending in ".0" gets
		// no extra suffix.
		if(!oid.endsWith(".0")) {
			oid = oid+".0";
		}
		if(!oid.startsWith("."))
		{
			oid = "."+oid;
		}
		// Unlike isAgentRunning, this reports no error code: a failed GET surfaces only as
		// whatever snmpGet returned.
		SnmpTarget target = new SnmpTarget();
		target.setTargetHost(host);
		target.setTargetPort(port);
		if (isSnmpV2c()) {
			target.setSnmpVersion(1);//SNMP V2c version
		}
		target.setTimeout(timeout);
		target.setCommunity(community);
		target.setObjectID(oid);
		String retValue = target.snmpGet();
		target.releaseResources();
		return retValue;
	}

	/**
	 * @param snmpProps snmp properties
	 * @param tableOID snmp oid table id.
	 * @param columnarIDs oids either columnswithout index or with "*" in index.
	 * @return tablecontent for the oid.
	 */

	public static Vector getTableVal(Properties snmpProps, String tableOID, String[] columnarIDs) {

		// Converts the String[][] from SNMPUtil.getTableValues into a Vector of row Vectors,
		// keeping row and column order. A null result yields an empty Vector, and so does any
		// exception.
		SnmpTarget snmpTarget = new SnmpTarget();
		Vector toReturn = new Vector();
		try{
			snmpTarget.releaseResources();
			snmpTarget = initializeSnmpTargetAsPerSNMPVersion(snmpProps);
			// "No Data" is passed to SNMPUtil as the placeholder text for missing cells.
			String [][]result = SNMPUtil.getTableValues(snmpTarget, tableOID, columnarIDs, "No Data");
		
			if(result != null){
				for(int j=0; j<result.length;j++){
					Vector oneRow = new Vector();
					for(int i=0; i < result[j].length; i++){
						oneRow.add(result[j][i]);
					}
					toReturn.add(oneRow);
				}
			}
		}catch(Exception ex){
			snmpTarget.releaseResources();
			ex.printStackTrace();
			return toReturn;
		}finally
		{
			snmpTarget.releaseResources();
		}
		return toReturn;
	}

	/**
	 * @param host
	 * @param port
	 * @param community
	 * @param timeout
	 * @param tableOID
	 * @param columnarIDs : can be columns with indices, columns with '*'
	 * @return tablecontent for the oid.
	 * @throws Exception
	 */
	public static Vector getTableVal(String host, int port, String community
			, int timeout, String tableOID, String [] columnarIDs) throws Exception {
		// Walks a table with an explicit host, port and community. A null columnarIDs makes the
		// column list come from the MIB definition of tableOID.
		Vector toReturn = new Vector();
		SnmpTarget target = new SnmpTarget();
		target.setTargetHost(host);
		target.setTargetPort(port);
		if (isSnmpV2c()) {
			target.setSnmpVersion(1);//SNMP V2c version
		}
		target.setTimeout(timeout);
		target.setCommunity(community);

		String[] oids = null;
		// The column names come from the table node's items in MIB order. An OID whose node has no
		// table items aborts with an exception after releasing the target.
		if (columnarIDs == null) {
			MibOperations mibops = target.getMibOperations();
			SnmpOID snmptableoid = mibops.getSnmpOID(tableOID);
			MibNode tablenode = mibops.getMibNode(snmptableoid);
			Vector columns = tablenode.getTableItems();

			System.out.println("\n\nCAMSNMPUtil - getTableVal - THIS METHOD IS NO MORE USED ? ");
			if (columns == null) {
				target.releaseResources();
				throw(new Exception("Improper OID \""+tableOID+"\" encountered when getting value for SNMP table"));
			}
			oids = new String[columns.size()];
			for(int i=0; i < oids.length; i++)
				oids[i] = (String)columns.elementAt(i);
		} else {
			oids = columnarIDs;
		}

		target.setObjectIDList(oids);
		String[][] result = target.snmpGetAllList();
		target.releaseResources();
		// When the walk returns nothing, the caller still gets exactly one row of localized
		// no-data text, one entry per requested column. For example, three OIDs give one row of
		// three placeholders.
		if (result == null) {
			result = new String[1][oids.length];
			int size = oids.length;
			for (int i = 0; i < size; i++) {
				result[0][i] = com.adventnet.appmanager.util.FormatUtil.getString("am.webclient.snmpAttributes.noData.text");
			}
			AMLog.debug("CAM : OID "+tableOID+" error encountered when getting value for SNMP table");
		}
		for(int j=0; j < result.length; j++){
			Vector oneRow = new Vector();
			for(int i=0; i < result[j].length; i++){
				oneRow.add(result[j][i]);
			}
			toReturn.add(oneRow);
		}
		return toReturn;
	}

	/**
	 * @param host
	 * @param port
	 * @param tableOID oid of the table whose column details need to get.
	 * @return Get the list table columns ( string and oids )
	 * @throws Exception
	 */
	public static Map getTableColumnDetails(String host,int port,String tableOID)
		throws Exception {
			// Reads only the loaded MIB definitions; no request is sent. The result holds three
			// Vectors under stringnodes, oidnodes and readonlynodes.
			MibOperations mibops = getMibOperations();
			SnmpOID snmptableoid = mibops.getSnmpOID(tableOID);
			MibNode tablenode = mibops.getMibNode(snmptableoid);
			MibNode entryNode = null;
			// A table node is expected to have exactly one child, its entry. Any other child count
			// returns an empty map.
			if(tablenode.getChildList().size()==1){
				entryNode = (MibNode)tablenode.getChildList().get(0);
			}
			if(entryNode==null)
			{
				return new HashMap();
			}
			Vector stringNodes = tablenode.getTableItems();
			Vector oidNodes = new Vector();
			Vector readOnlyNodes = new Vector();
			int size;
			// Each readable column becomes a numbered OID: table OID, entry sub-id, column sub-id.
			// For example, table ".1.3.6.1.2.1.2.2" with entry 1 and column 2 gives
			// ".1.3.6.1.2.1.2.2.1.2". Non-readable columns go to readonlynodes instead.
			for(int i=0;i<stringNodes.size();i++)
			{
				MibNode colNode = mibops.getMibNode((String)stringNodes.get(i));
				if(colNode == null){
					AMLog.debug("CAM : SNMP MibNode is null tableOID  "+tableOID+" Node name  "+stringNodes.get(i)+"  stringNodes "+stringNodes);
				}else if(colNode.isReadable())
				{
					oidNodes.add(tableOID+"."+entryNode.getSubID()+"."+colNode.getSubID());
				}else
				{
					readOnlyNodes.add(stringNodes.get(i));
				}
			}

			//Remove the read only nodes from the string nodes also. So that there will not be the discrepancy between the strnode and the oid nodes.
			size = readOnlyNodes.size();
			// The non-readable names are removed after the loop, because removing them during the
			// index-based loop above would shift positions and skip entries.
			for(int i =0;i < size;i++)
			{
				stringNodes.remove(readOnlyNodes.get(i));
			}
			Map toReturn = new HashMap();
			toReturn.put("stringnodes",stringNodes);
			toReturn.put("oidnodes",oidNodes);
			toReturn.put("readonlynodes",readOnlyNodes);
			return toReturn;
		}

	/**
	 * @param host
	 * @param port
	 * @param oid
	 * @return checks whether the given oid is scalar or not.
	 * @throws Exception
	 */
	public static boolean isScalarOID(String host,int port,String oid)
		throws Exception{
			// Answers from the loaded MIBs only. An OID with no MIB node gives false.
			MibOperations mibops = getMibOperations();
			SnmpOID snmptableoid = mibops.getSnmpOID(oid);
			MibNode node = mibops.getMibNode(snmptableoid);
			if(node != null){
				return node.isScalar();
			}else{
				return	false;
			}
		}


	/**
	 * @param host
	 * @param port
	 * @param oid
	 * @return checks whether the given oid is table or not.
	 * @throws Exception
	 */
	public static boolean isTableOID(String host,int port,String oid)
		throws Exception
		{
			// Same lookup as isScalarOID, but tests isTable. An unknown OID gives false.
			MibOperations mibops = getMibOperations();
			SnmpOID snmptableoid = mibops.getSnmpOID(oid);
			MibNode node = mibops.getMibNode(snmptableoid);
			if(node != null){
				return node.isTable();
			}else{
				return	false;}
		}

	/**
	 * @param oid
	 * @return 0 if the syntax of the given oid is one of the numeric types, otherwise 1.
	 * @throws Exception
	 */
	public static int getType(String oid) throws Exception {
		// Returns 0 only when the node's syntax type byte equals one of the four listed codes, and
		// 1 otherwise, including when the OID has no MIB node. addSnmpTableAttributes converts
		// this to a column attribute type.
		MibOperations mibops = getMibOperations();
		SnmpOID snmptableoid = mibops.getSnmpOID(oid);
		MibNode node = mibops.getMibNode(snmptableoid);
		if (node != null) {
			Byte type = new Byte(node.getSyntax().getType());
			if (type.equals(new Byte((byte) 65)) ||
						type.equals(new Byte((byte) 70)) ||
						type.equals(new Byte((byte) 2)) ||
						type.equals(new Byte((byte) 66))) {
			return 0;
			}
		}
		return 1;
	}


	/**
	 * @param oid
	 * @return true if the given OID is available in the table otherwise false
	 */
	public static boolean isACellFromTable(String oid) {
		// A cell is an OID that extends a table column's full OID with an index. For column
		// ".1.3.6.1.2.1.2.2.1.2", the OID ".1.3.6.1.2.1.2.2.1.2.5" gives true, while the bare
		// column OID gives false. Any exception, such as a lookup that finds no node, is logged
		// and yields false.
		boolean toReturn = false;
		try {
			MibOperations mibops = getMibOperations();
			SnmpOID soid = mibops.getSnmpOID(oid);
			MibNode node = mibops.getMibNode(soid);
			if(node.isTableColumn()){
				String oidFromMibNode = getOIDFromMibNode(node);
		  		if(!oid.equals(oidFromMibNode) && oid.startsWith(oidFromMibNode)){
		  			toReturn = true;
		  		}
		  	}
		} catch (Exception e) {
			AMLog.debug("CAMSNMPUtil :: isACellFromTable :: OID : "+oid+" :: Exception : "+e.getMessage());
		}
		return toReturn;
	}


	/**
	 * @param node MibNode
	 * @return complete OID of the given MibNode object.
	 */
	public static String getOIDFromMibNode(MibNode node) {
		// Turns the node's int sub-ids into a dotted string with a leading dot. For example,
		// {1,3,6} becomes ".1.3.6".
		StringBuilder sb = new StringBuilder();
		int oid[] = node.getOID();
		for(int i:oid){
			Integer value = (Integer)i;
			sb.append("."+value);
		}
		return sb.toString();
	}

	/**
	* @param info
	* @param mibName
	* @param oid
	* @param oidDisplayName
	* @param isRecursionMode
	* @return map holding the oid type and whether any attribute was added.
	* @throws Exception
	*/
	public static Map handleOIDAction(Map info
						,String mibName,String oid,String oidDisplayName,boolean isRecursionMode)throws Exception{

		// The info map must carry camID, screenID, RESOURCEID, hostName, port, TYPE, RESOURCENAME
		// and a mutable List under attributesAdded. Parsed values and the list are used in every
		// branch that adds records.
		Map retMap = new HashMap();
		MibOperations mibops = getMibOperations();
		SnmpOID soid = mibops.getSnmpOID(oid);
		MibNode node = mibops.getMibNode(soid);
		String oidType = "";
		// The literal "nill" is the sentinel for "no module", so module lookups fall back to the
		// node's own module.
		if(mibName.equals("nill")){
			mibName = null;
		}

		AMLog.debug("CAMSNMPUtil : handleOIDAction : OID::"+oid+"\t\toidDisplayName::"+oidDisplayName+"\t\tnode::"+node);
		// Branches in order: unknown node; scalar or table cell, saved as one attribute; table or
		// entry outside recursion, returned as column details for the caller to choose from; table
		// during recursion, saved with all its columns; anything else, the automatic subtree mode.
		if(node == null){
			retMap.put("oidType","Unknown");
			retMap.put("message","MibNode returned is null");
		}
		// Scalars and single table cells are added as plain attributes
		else if(node.isScalar() || isACellFromTable(oid)){
				AMLog.debug("CAMSNMPUtil : handleOIDAction : OID::"+oid+":: isScalar:"+node.isScalar());
				// Scalars and cells become single CAMDBUtil attributes, with the type taken from
				// getType.
				CAMDBUtil.addSnmpAttributes(Integer.parseInt(info.get("camID").toString())
					,Integer.parseInt(info.get("screenID").toString())
					,Integer.parseInt(info.get("RESOURCEID").toString())
					,oid
					,oidDisplayName
					,getType(oid)
					,info.get("hostName").toString()
					,Integer.parseInt(info.get("port").toString())
					,info.get("TYPE").toString()
					,(String)info.get("RESOURCENAME"));
			((List)info.get("attributesAdded")).add(oidDisplayName);
		}else if(isRecursionMode == false && (node.isTable() || node.isTableEntry())){
			AMLog.debug("CAMSNMPUtil : handleOIDAction : OID::"+oid+"\t\tNot recursion mode");
			// An entry OID is replaced by its parent table, and info's snmpOID is updated to
			// match. Callers therefore see the table OID afterwards.
			if(node.isTableEntry()){
				node = node.getParent();
				soid = mibops.getSnmpOID(node.getNumberedOIDString());
				info.put("snmpOID",node.getNumberedOIDString());
				oid = node.getNumberedOIDString();
			}
			Map tabMap = getTableColumnDetails(info.get("hostName").toString()
							,Integer.parseInt(info.get("port").toString())
							,oid.toString());
			retMap.put("SNMP_TABLE_MAP",tabMap);
			oidType = "Table";
		}
		else if(isRecursionMode && node.isTable()) {
			AMLog.debug("CAMSNMPUtil : handleOIDAction : OID::"+oid+"\t\toidType::"+node.isTable());
			((List)info.get("attributesAdded")).add(oidDisplayName);
			// Column OIDs are resolved by appending each column name to the first child's OID
			// string. This relies on the table's entry being child 0, and a column name that does
			// not resolve causes a NullPointerException.
			Vector tableItems = node.getTableItems();
  			Vector columnDisplayNames = new Vector();
  			String[] columnarOIDs    = new String[tableItems.size()];
  			MibNode entryNode = (MibNode)node.getChildList().
  				elementAt(0);
  			int size = tableItems.size();
  			for(int i=0;i<size;i++)
  			{
  				String colName = (String)tableItems.elementAt(i);
  				String colOIDStr = entryNode.getOIDString()+"."+colName;
  				MibNode colNode = mibops.getMibNode(colOIDStr);
  				columnarOIDs[i] = colNode.getNumberedOIDString();
  				columnDisplayNames.add(colNode.toString());
  			}
			addSnmpTableAttributes(Integer.parseInt(info.get("camID").toString())
				,Integer.parseInt(info.get("screenID").toString())
				,Integer.parseInt(info.get("RESOURCEID").toString())
				,oid
				,oidDisplayName
				,info.get("hostName").toString()
				,Integer.parseInt(info.get("port").toString())
				,info.get("TYPE").toString()
				,(String)info.get("RESOURCENAME")
				,columnarOIDs
				,columnDisplayNames
				,mibops
				,mibName
				,node.getAccess());
			}
		else{
			// Two separate enumerations are taken because an Enumeration can be consumed only once
			// and the two passes need the full node list each.
			oidType = "Add All Valid scalars and tables on your own - Automatic mode";
			Enumeration firstPassNodes = null;
			Enumeration secondPassNodes = null;
			if(mibName != null){
				firstPassNodes = mibops.getMibModule(mibName).getDefinedNodes();
				secondPassNodes = mibops.getMibModule(mibName).getDefinedNodes();
			}else{
				firstPassNodes = mibops.getMibModule(node).getDefinedNodes();
				secondPassNodes = mibops.getMibModule(node).getDefinedNodes();
			}
			java.util.List rowList = new ArrayList();
			MibNode mibNT = null;
			// The first pass recurses with isRecursionMode true on each scalar or table under
			// node. Scalars are then saved as attributes and tables with all their columns.
			while(firstPassNodes.hasMoreElements()){
							mibNT = (MibNode)firstPassNodes.nextElement();
							if(mibNT.isScalar() || mibNT.isTable()){
								 if(node.isAncestorOf(mibNT)){
									handleOIDAction(info,mibName,mibNT.getNumberedOIDString(),mibNT.toString(),true);
								}
							}

			}
			// The second pass handles a node that lies below a table, such as a bare column OID.
			// The enclosing table is saved with only that one column, displayed under
			// oidDisplayName.
			while(secondPassNodes.hasMoreElements()){
				mibNT = (MibNode)secondPassNodes.nextElement();
				if(mibNT.isTable() && mibNT.isAncestorOf(node)){
							Vector columnDisplayNames = new Vector();
							String[] columnarOIDs = new String[1];
							columnarOIDs[0] = node.getNumberedOIDString();
							columnDisplayNames.add(oidDisplayName);
							addSnmpTableAttributes(Integer.parseInt(info.get("camID").toString())
								,Integer.parseInt(info.get("screenID").toString())
								,Integer.parseInt(info.get("RESOURCEID").toString())
								,mibNT.getNumberedOIDString()
								,mibNT.toString()
								,info.get("hostName").toString()
								,Integer.parseInt(info.get("port").toString())
								,info.get("TYPE").toString()
								,(String)info.get("RESOURCENAME")
								,columnarOIDs
								,columnDisplayNames
								,mibops
								,mibName
								,node.getAccess());
					}

			}
		}
		// The flag reflects the shared attributesAdded list, including entries added by recursive
		// calls and by earlier calls that reused the same info map. It is stored as the string
		// "true" or "false".
		boolean noAttributeAdded = (((List)info.get("attributesAdded")).size() == 0) ?  true : false;
		retMap.put("oidType",oidType);
		retMap.put("noAttributeAdded",""+noAttributeAdded);
		return retMap;
	}
	
	/**
	 * Manual test entry that runs automatic mode over ".1.3" with RFC1213-MIB. Its info map lacks
	 * the database keys, so any branch that saves attributes would fail parsing them.
	 */
	public static void main(String[] args) throws Exception{
			getMibsToLoad();
			Map map = new HashMap(); 
			String oid =".1.3";
			map.put("snmpOID",oid);
			map.put("attributesAdded",new ArrayList());
			CAMSNMPUtil.handleOIDAction(map,"RFC1213-MIB",oid,"Test oid",true);
			System.exit(0);
	}	
	/**
	 * Builds a space-separated list of paths under ./mibs, each preceded by a space. With two
	 * files it returns " ./mibs/a ./mibs/b".
	 */
	public static String getMibsToLoad(){
		String mibsToLoad = "";
		File dir= new File("./mibs");
		File[] files = dir.listFiles();
		for(int i=0;i<files.length;i++){
			mibsToLoad += " "+files[i];
		}
		return mibsToLoad;
	}	   
	public static boolean addSnmpTableAttributes(int camID
					,int screenID
					,int resourceID
					,String tableoid
					,String displayName
					,String hostName
					,int port
					,String clientType
					,String resourceName
					,String[] columnOIDs
					,Vector columnDisplayNames
					)
					throws Exception{
				// Shorter form that passes null MibOperations, a null module name and access -1.
				return addSnmpTableAttributes(camID
								,screenID
								,resourceID
								,tableoid
								,displayName
								,hostName
								,port
								,clientType
								,resourceName
								,columnOIDs
								,columnDisplayNames
								,null
								,null
								,-1
						);
	}

	public static boolean addSnmpTableAttributes(int camID
					,int screenID
					,int resourceID
					,String tableoid
					,String displayName
					,String hostName
					,int port
					,String clientType
					,String resourceName
					,String[] columnOIDs
					,Vector columnDisplayNames
					,MibOperations mibops
					,String moduleName
					,int access
					)
					throws Exception{
		// Creates a group, a table attribute of type 5 and one attribute per column, linking each
		// column to the screen and to the table attribute. It then runs
		// CAMDBUtil.checkAndAddDepencecy.
		String type = CAMDBUtil.getCorrespResourceType(clientType);
		int groupID = CAMDBUtil.addGroup(tableoid,resourceID,moduleName);
		int tableAttributeID = CAMDBUtil.addAttribute(-1,
									camID,
									tableoid,
									5,
									0,
									groupID,
									resourceID,
									"SNMP",
									displayName,
									"",
									access);


		// mapScreenAndAttribute result for the table row; it feeds the method's return value.
		boolean tableAdded = CAMDBUtil.mapScreenAndAttribute(screenID,tableAttributeID);
		boolean screenColMapped = false;
		boolean tableColMapped = false;
		for(int j=0;j<columnOIDs.length;j++)
		{
			// map the column syntax type to the table cell attribute type
			int type1 = CAMSNMPUtil.getType(columnOIDs[j]);
			// getType's 1 becomes attribute type 2 and its 0 becomes type 3. Any other value would
			// pass through unchanged, but getType returns only those two.
			if(type1 == 1){
				type1 = 2;
			}else if(type1 == 0){
				type1 = 3;
			}
			// columnOIDs and columnDisplayNames are paired by index, so columnDisplayNames needs
			// at least as many entries as columnOIDs.
			int columnAttributeID = CAMDBUtil.addAttribute(-1,
							camID,
							columnOIDs[j],
							type1,
							0,
							groupID,
							resourceID,
							"SNMP",
							(String)columnDisplayNames.get(j),
							"",
							access);
			screenColMapped = CAMDBUtil.mapScreenAndAttribute(screenID,columnAttributeID);
			tableColMapped = CAMDBUtil.mapTableAndColumn(tableAttributeID,columnAttributeID);
		}
		CAMDBUtil.checkAndAddDepencecy(camID,resourceID);
		// Only the last column's mapping results reach the return value. With an empty columnOIDs
		// array, the result is false.
		return tableAdded && screenColMapped && tableColMapped;

	}

	/**
	 * Shared MibOperations cache. getMibOperations overwrites it on every call and destroyMibOps
	 * clears it.
	 */
	private static MibOperations mibops = null;
	public static void destroyMibOps(){
		try{
			// Unloads modules only from an instance that is not SNMPUtil's shared one. Any
			// exception, including one from a null field, is swallowed, and the field is cleared
			// either way.
			if(mibops != SNMPUtil.getMibOperation()){
				mibops.unloadAllMibModules();
			}
		}catch(Exception e){
			// Do nothing..
		}
		mibops = null;
	}
	public static MibOperations getMibOperations() throws Exception {
		// Each call first takes SNMPUtil's shared instance. Because the field is reassigned here
		// every time, a locally built instance is loaded again on the next call whenever the
		// shared one is still null.
		mibops = SNMPUtil.getMibOperation();
		if(mibops != null){
			return mibops;
		}
		if (mibops == null) {
			mibops = new MibOperations();
			// Each file under ./mibs is loaded separately, so one bad file is printed and skipped
			// without blocking the rest.
			File dir= new File("./mibs");
			File[] files = dir.listFiles();
			for(int i=0;i<files.length;i++){
				try{
					mibops.loadMibModules(files[i].getPath());
				}catch(Exception e){
					System.out.println("****************** Exception while loading the Mib: "+ files[i].getName() +" ******************");
					e.printStackTrace();
				}
			}
		}
		return mibops;
	}

	/**
	 * @param oid to get the oid diagnosis
	 * @return String contains the diagnosis of the OID
	 * @throws Exception
	 */
	public static String getOIDDiagnosis(String oid,String oidDisplayName,String mibName) throws Exception
	{
		/**
		 * OID may fall any one of the following features
		 * 1 . If OID is scalar.
		 * 2.  If oid is table/table entry
		 * 3. Otherwise the scalars and tables below it are listed.
		 */
		StringBuffer retMsg = null;
		Map toReturn = new HashMap();
		// Builds a user message by the same classification handleOIDAction uses, without saving
		// anything. It returns null when a subtree has no scalar or table descendants.
		MibOperations mibops = getMibOperations();
		SnmpOID soid = mibops.getSnmpOID(oid);
		MibNode node = null;

		String oidType = "";
		if(mibName != null){
			// When mibName is given but not loaded, the name is also checked against the loaded
			// module names. Only when it is missing there does the message path below run.
			MibModule mod = mibops.getMibModule(mibName);
			if(mod == null){
				//Check if the User needs to upload this Mib or not?
				Enumeration e = mibops.getMibModuleNames();
					boolean error = true;
					while(e.hasMoreElements()){
						String temp = (String)e.nextElement();
						if(temp.equals(mibName)){
							error = false;
							break;
						}
					}
					if(error){
						String exception = "";
						try{
							// The name is loaded only when it resolves to a file inside ./mibs.
							// Either way, the mibparsingerror message is returned, with any
							// exception text or an empty string.
							if(!isInMibsDir(mibName)){
								throw new IOException("Invalid MIB file: "+mibName);
							}
							mibops.loadMibModules(new File("./mibs/"+mibName).getPath());
						}catch(Exception exp){
							exception = exp.getMessage();
						}
						retMsg = new StringBuffer();
						retMsg.append(FormatUtil.getString("am.webclient.cam.mibparsingerror",new String[]{mibName,exception}));

						return  retMsg.toString();
					}
			}
		    // A loaded module restricts the lookup to its own nodes. Otherwise the whole
		    // MibOperations is searched.
		    if(mod != null){
				node = mod.getMibNode(soid);
			}else{
				node = mibops.getMibNode(soid);
			}
		}else{
			 node = mibops.getMibNode(soid);
		}

		if(node == null){
			retMsg = new StringBuffer();
			retMsg.append(FormatUtil.getString("am.webclient.cam.oidnotfound",new String[]{mibName,oidDisplayName})+
			" <a href='/help/monitors/snmp-agent-monitoring.html'>"+ FormatUtil.getString("am.webclient.hostdiscovery.moreinfo")+"</a>");

		}else if(node.isScalar()){
			oidType = "Scalar";
			retMsg = new StringBuffer();
			retMsg.append(FormatUtil.getString("am.webclient.cam.scalaroid",new String[]{node.getModuleName()}));
		}else if(node.isTable() || node.isTableEntry()){
				retMsg = new StringBuffer();
				retMsg.append(FormatUtil.getString("am.webclient.cam.tableoid",new String[]{node.getModuleName()}));
				oidType = "Table";
		}else{
			oidType = "Add All Valid scalars and tables on your own - Automatic mode";
			Enumeration enumeration = null;
			if(mibName != null){
				enumeration = mibops.getMibModule(mibName).getDefinedNodes();
			}else{
				enumeration = mibops.getMibModule(node).getDefinedNodes();
			}

			// An empty or missing module node list gives the oidnotvalid message. A non-empty list
			// with no matching descendants leaves retMsg null.
			if(enumeration != null && enumeration.hasMoreElements()){
				java.util.List rowList = new ArrayList();
				String tmpStr = "";
				MibNode mibNT = null;
				boolean addMessage = false;
				 while(enumeration.hasMoreElements()){
					mibNT = (MibNode)enumeration.nextElement();
					if(mibNT.isScalar() || mibNT.isTable()){
						if(node.isAncestorOf(mibNT)){
							// Builds a comma-separated list of descendant names. The separator is
							// added only once the list is non-empty, so "a" then "b" gives "a, b".
							if(tmpStr.trim().length() > 0){
								tmpStr += ", ";
							}
							tmpStr+=mibNT;
							addMessage = true;
						}
					}
				 }
				if(addMessage){
					retMsg = new StringBuffer();
					retMsg.append(FormatUtil.getString("am.webclient.cam.oidchild"));
					retMsg.append(tmpStr);
				}
			}else{
				retMsg = new StringBuffer();
				retMsg.append(FormatUtil.getString("am.webclient.cam.oidnotvalid"));
			}
		}
		if(retMsg != null){
			return  retMsg.toString();
		}
		return null;
	}


	/**
	 * Reads index columns that cannot be fetched directly, through
	 * SnmpTable.getNotAccessibleIndex, for the columns named in notAcessibleColOIDs. A missing or
	 * out-of-directory MIB, or an empty reply, gives a single row of "No Data". If an exception is
	 * thrown, it is printed and whatever toReturn holds is returned, which is null if the
	 * exception came before the Vector was created.
	 */
	public static Vector getNotAccessibleIndexColumnsValue(Properties snmpProps, String mibName, String tableOID, ArrayList notAcessibleColOIDs){
		Vector toReturn = null;
		SnmpTable tableObj = null;
		try {
			if(mibName == null || mibName.length() == 0 || !isInMibsDir(mibName)){
				toReturn = returnDummyValues(notAcessibleColOIDs.size());
				return toReturn;
			}
			// The name is turned into a relative path under ./mibs only after isInMibsDir has
			// accepted it.
			mibName = "."+System.getProperty("file.separator")+"mibs"+System.getProperty("file.separator")+mibName;
			AMLog.debug("CAM : resourceid::::"+snmpProps.getProperty("resourceID")+"     mibName:"+mibName);
			if(mibName == null || mibName.trim().length() == 0){
				toReturn = returnDummyValues(notAcessibleColOIDs.size());
				return toReturn;
			}

			// The table's MIB must be loaded and its table OID set before run, because
			// getNotAccessibleIndex reads what run collected.
			tableObj = initializeSnmpTableAsPerSNMPVersion(snmpProps);
			tableObj.loadMibs(mibName);
			tableObj.setTableOIDWoStart(tableOID);
			tableObj.run();
			String[][] values = tableObj.getNotAccessibleIndex();

			if (values == null || values.length == 0) {
				AMLog.debug("CAM : resourceid::::"+snmpProps.getProperty("resourceID")+"     Error encountered when getting value for SNMP table. Error : "+tableObj.getErrorString());
				toReturn = returnDummyValues(notAcessibleColOIDs.size());
				return toReturn;
			}

			toReturn = new Vector();
			// Each requested column's last sub-id picks a zero-based position in every returned
			// row, so the rows are ordered like notAcessibleColOIDs.
			int[] index = getIndex(notAcessibleColOIDs);
			for(int i=0; i < values.length; i++){
				Vector row = new Vector();
				for(int j=0; j < index.length ; j++){
					row.add(values[i][index[j]]);
				}
				toReturn.add(row);
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				if(tableObj != null){
					tableObj.releaseResources();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return toReturn;
	}

	/**
	 * Canonical paths resolve ".." and links before the prefix test. "x.mib" inside ./mibs passes,
	 * while "../x.mib" resolves outside and fails. The trailing separator keeps a sibling
	 * directory such as "mibs2" from matching.
	 */
	private static boolean isInMibsDir(String mibName) throws IOException {
		File baseDir = new File("." + File.separator + "mibs").getCanonicalFile();
		File mibFile = new File(baseDir, mibName).getCanonicalFile();
		return mibFile.getPath().startsWith(baseDir.getPath() + File.separator);
	}

	/**
	 * Always returns exactly one row of size "No Data" strings. A size of 0 gives one empty row.
	 */
	private static Vector returnDummyValues(int size){
		Vector toReturn = new Vector();
		String[][] values;
		values = new String[1][size];
		for (int i = 0; i < size; i++) {
			values[0][i] = "No Data";
		}

		toReturn = new Vector();
		for(int j=0; j < values.length; j++){
			Vector oneRow = new Vector();
			for(int i=0; i < values[j].length; i++){
				oneRow.add(values[j][i]);
			}
			toReturn.add(oneRow);
		}
		return toReturn;
	}

	private static int[] getIndex(ArrayList notAcessibleColOIDs){
		int j = 0;
		int[] index = new int[notAcessibleColOIDs.size()];
		for(int i=0; i < notAcessibleColOIDs.size(); i++){
			String oid = (String)notAcessibleColOIDs.get(i);
			// Converts a one-based column sub-id to a zero-based index. For
			// ".1.3.6.1.2.1.2.2.1.3", this gives 3 - 1 = 2. A non-numeric last part throws
			// NumberFormatException.
			String idx = oid.substring(oid.lastIndexOf(".")+1);
			index[j++] = Integer.parseInt(idx) - 1;
		}
		return index;
	}
}
