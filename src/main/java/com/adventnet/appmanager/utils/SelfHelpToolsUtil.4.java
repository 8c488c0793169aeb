package com.adventnet.appmanager.utils;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.SAMLAuthenticatorUtil;
import com.adventnet.nms.extranet.utils.server.SAXErrorHandler;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;

public class SelfHelpToolsUtil {
	
    private static Document urlDebugDoc = null;
	private static final String URLDEBUG_RESOURCE_FILENAME = NmsUtil.AIM_ROOT+File.separator+"conf"+File.separator+"application"+File.separator+"SelfHelpURLDebugResource.xml";
	private static LinkedHashMap<String, LinkedHashMap<Long, String>> displayNamesWithTypes = new LinkedHashMap<String, LinkedHashMap<Long, String>>();
	private static Map<String, String> monitorTypes = new LinkedHashMap<String,String>();
	private static Map<String, String> monitorTypesAll = new LinkedHashMap<String,String>();
    private static HashMap<Long, String> urlCredential = new LinkedHashMap ();
    private static HashMap<Long, String> samlDetails = new LinkedHashMap ();
    
	/**
	 * Builds a pipe-separated table from a map of instance name to attribute map. The header and
	 * column order come from the first instance seen; later instances are read in that same order,
	 * and attributes missing from them show as a hyphen.
	 */
	public static Vector<String> convertTabularDataToVector(Hashtable scriptOut) {
		Vector<String> toReturn=new Vector<String>();
		ArrayList<String> attrsInOrder=new ArrayList<String>();
		Enumeration<?> e=scriptOut.keys();
		while (e.hasMoreElements()) { // Processing Each instance row
			String instancename=(String)e.nextElement();
			Hashtable singleInstance=(Hashtable)scriptOut.get(instancename);
			StringBuilder rowData=new StringBuilder();
			// Runs once, on the first instance. Name is forced to be the first column if present.
			if(attrsInOrder.size()<=0) { // Prepare header information
				StringBuilder header=new StringBuilder();
				Set<String> keys=singleInstance.keySet();
				if(keys.contains("Name")) {
					header.append("Name |");
					attrsInOrder.add("Name");
				}
				for (String key : keys) {
					if(!"Name".equals(key)) {
						header.append(" "+key+" |");
						attrsInOrder.add(key);
					}
				}
				// Drops the final pipe from the header, e.g. "Name | cpu |" becomes "Name | cpu ".
				toReturn.add(header.substring(0,header.length()-1));
			}
			for(int i=0;i<attrsInOrder.size();i++) { // Prepare data row
				try {
					String key=attrsInOrder.get(i);
					String value=(singleInstance.get(key)!=null)?(String)singleInstance.get(key):"-"; // Replacing null with hyphen
					rowData.append(value);
					// No separator follows the last column.
					if(i<attrsInOrder.size()-1) {
						rowData.append ("\t| ");
					}
				}catch(Exception exc) {
					exc.printStackTrace();
					AMLog.debug("SelfHelpToolsUtil :: convertTabularDataToVector :: Exception occurred while adding tabular data in vector format :: Error "+exc.getMessage());
				}
			}
			toReturn.add(rowData.toString());
		}
		return toReturn;
	}
	
	/**
	 * Converts WMI query results into display lines per configured class for the monitor type.
	 * Each class is rendered as SCALAR (attribute = value lines), TABULAR (header plus rows) or
	 * SERVICE (fixed service columns). Any unexpected failure ends the conversion and returns what
	 * was built so far.
	 */
	public static Vector<String> convertJsonDataToVector(JSONObject jsonOutput, String monType) {
		Vector<String> vectorOuput=new Vector<String>();
		try {
			HashMap<String,HashMap<String,String>> WMIQueryDetails=AMAttributesCache.getWMIQueryClassDetails (monType);
			HashMap<String,HashMap<String,String>> WMIPropValueConversion=AMAttributesCache.getWMIPropValueConversion(monType);
			Iterator it = WMIQueryDetails.entrySet().iterator();
			String[] wmiCols=null;
			while (it.hasNext()) { // Processing JSON data for each individual query
				Map.Entry pairs = (Map.Entry)it.next();
				String classId=(String)pairs.getKey();
				HashMap<String,String> classProps=(HashMap)pairs.getValue();
				JSONArray tabledetails=null;
				String className=classProps.get("Classname");
				// Each class is looked up first by Classname and then by AltClassname; only if
				// both fail are two "no data" blocks written and the class skipped.
				try {
					tabledetails=jsonOutput.getJSONArray(className);
				}catch(Exception e) {
					try {
						tabledetails=jsonOutput.getJSONArray(classProps.get("AltClassname"));
					}catch(Exception exc) {
						vectorOuput.add (className+":");
						vectorOuput.add(FormatUtil.getString("am.webclient.selfhelp.no.data"));
						vectorOuput.add ("\t");
						vectorOuput.add ((String) classProps.get("AltClassname")+":");
						vectorOuput.add(FormatUtil.getString("am.webclient.selfhelp.no.data"));
						vectorOuput.add ("\t");
						continue;
					}
					// The alternate name becomes the heading, so the output shows which name
					// actually matched.
					className=classProps.get("AltClassname");
				}
				vectorOuput.add(className);
				vectorOuput.add("\t");
				String columns=classProps.get("Classproperty");
				// Classproperty holds a bracketed, comma-separated list whose first and last
				// characters are dropped, so "[a,b]" yields the prefixes "a" and "b", one per
				// configured attribute in order.
				wmiCols=columns.substring(1,columns.length()-1).split(",");
				if ("SCALAR".equalsIgnoreCase(classProps.get("Group"))) { // If it is a query type of scalar
					JSONObject eachattribute = null;
					JSONArray jsonarr1 = null;
					int length = tabledetails.length();
					if (length > 0) {
						// Only the first element of each row array is read; every row is expected
						// to be an array wrapping a single JSON object.
						jsonarr1 = tabledetails.getJSONArray(0);
						eachattribute = jsonarr1.getJSONObject(0);
						int i=0;
						ArrayList<String> ConfColumns=AMAttributesCache.getWMIClassAttributes (monType, classId);
						for (String attribute : ConfColumns) { // Add data row by row
							String value=eachattribute.optString(attribute);
							// An empty string from optString means the attribute is absent, so the
							// "no data" text is shown instead of a blank value.
							if(!"".equals(value)) {
								if(WMIPropValueConversion.get (classId +"_"+attribute)!=null) {
									HashMap<String,String> propvalues=WMIPropValueConversion.get (classId +"_"+attribute);
									if(propvalues.containsKey(value)) {
										value=propvalues.get(value);
									}
								}
								// The prefix index advances only once per configured attribute, so
								// wmiCols must list at least as many entries as
								// getWMIClassAttributes returns for this class.
								vectorOuput.add(wmiCols[i++]+getConfAttributeDisplayName(attribute,monType)+" = "+value);
							}else {
								vectorOuput.add(wmiCols[i++]+getConfAttributeDisplayName(attribute,monType)+" = "+FormatUtil.getString("am.webclient.selfhelp.no.data"));
							}
						}
					}else {
						vectorOuput.add(FormatUtil.getString("am.webclient.selfhelp.no.data"));
					}
				}else if("TABULAR".equalsIgnoreCase(classProps.get("Group"))) { // If it is a query type of tabular
					JSONObject rowdetails=null;
					JSONArray eachrow = null;
					if(tabledetails!=null) {
						int length=tabledetails.length();
						if (length>0) {
							eachrow = tabledetails.getJSONArray(0);
							rowdetails=eachrow.getJSONObject(0);
							ArrayList<String> availtabcolums= AMAttributesCache.getWMIClassAttributes (monType, classId);
					    	StringBuilder headerData=new StringBuilder();
					    	headerData.append(wmiCols[0]+getConfAttributeDisplayName (availtabcolums.get(0),monType)+" |");
					    	
					    	for (int i = 1; i < availtabcolums.size(); i++) {
					    		headerData.append(" "+wmiCols[i]+getConfAttributeDisplayName (availtabcolums.get(i),monType)+" |");
					    	}
					    	// The header is cut at its last pipe to drop the trailing separator,
					    	// e.g. "a (A) | b (B) |" becomes "a (A) | b (B) ".
					    	vectorOuput.add(headerData.substring(0, headerData.lastIndexOf("|")));
					    	ArrayList<String> rowFirstCol=new ArrayList<String>(); // Duplication check on first column
					    	for (int i = 0; i < length; i++) { // Add data row by row
								StringBuilder rowData=new StringBuilder();
								eachrow = tabledetails.getJSONArray(i);
					    		rowdetails = eachrow.getJSONObject(0);
								if (rowdetails!=null) {
									Iterator<String>attriter = availtabcolums.iterator();
									String value=null;
									int colindex=0;
									int dupCount=0;
									while (attriter.hasNext()) {
										try {
											String attribute = attriter.next();
											rowdetails.get(attribute);
											value=(String)rowdetails.get(attribute);
											if(colindex==0) {
												// A repeated first-column value gets a numeric
												// suffix so rows stay distinguishable; dupCount
												// starts at zero for each row, so a repeat becomes
												// value_0.
												if(rowFirstCol.contains(value)) { // If value already exists then add appropriate suffix
													value=value+"_"+dupCount;
													dupCount++;
												}
												// The suffixed value is what gets recorded, so later
												// comparisons see the renamed key.
												rowFirstCol.add (value);
											}
											// Value conversion runs after the duplicate suffix is
											// added, so a suffixed value only converts if the
											// conversion map has that exact key.
											if(WMIPropValueConversion.get (classId +"_"+attribute)!=null) {
												HashMap<String,String> propvalues=WMIPropValueConversion.get (classId +"_"+attribute);
												if(propvalues.containsKey(value)) {
													value=propvalues.get(value);
												}
											}
										}catch(JSONException e) { // A row may not have every column; the missing value is shown as a hyphen
											value="-";
										}
										rowData.append(" "+value+" |");
										colindex++;
									}
									vectorOuput.add(rowData.substring(0, rowData.lastIndexOf("|")));
								}
							}
						}
					}
				}else if("SERVICE".equalsIgnoreCase(classProps.get("Group"))) { // If it is a query type of service
					JSONObject rowdetails=null;
					JSONArray eachrow = null;
					if(tabledetails!=null) {
						int length=tabledetails.length();
						// Service output always has this fixed five-column header, whatever
						// columns are configured for the class.
						vectorOuput.add("Name | StartMode | State | Status | Started");
						if(length>0) {
							for(int i=0;i<length;i++) { // Add data row by row
								eachrow = tabledetails.getJSONArray(i);
					    		rowdetails = eachrow.getJSONObject(0);
					    		if (rowdetails!=null) {
					    			String name="";
									try {
										// Name takes priority over DisplayName, which takes
										// priority over "Service Name"; only the last is passed
										// through value conversion. If none exists the name stays
										// empty.
										if(rowdetails.has("Name")) {
											name=(String)rowdetails.get("Name");
										}else if(rowdetails.has("DisplayName")) {
											name=(String)rowdetails.get("DisplayName");
										}else if(rowdetails.has("Service Name")) {
											name=(String)rowdetails.get("Service Name");
											if(WMIPropValueConversion.get (classId +"_Service Name")!=null) {
												HashMap<String,String> propvalues=WMIPropValueConversion.get (classId +"_Service Name");
												if(propvalues.containsKey(name)) {
													name=propvalues.get(name);
												}
											}
										}
										StringBuilder rowData=new StringBuilder();
										rowData.append(name+" |");
										rowData.append(" "+(String)rowdetails.get("StartMode")+" |");
										rowData.append(" "+(String)rowdetails.get("State")+" |");
										rowData.append(" "+(String)rowdetails.get("Status")+" |");
										rowData.append(" "+(String)rowdetails.get("Started"));
										vectorOuput.add(rowData.toString());
									} catch (Exception e) {
										e.printStackTrace();
									}
					    		}
							}
						}
					}
				}
				// A tab entry separates each class's block from the next.
				vectorOuput.add("\t");
			}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("SelfHelpToolsUtil :: convertJsonDataToVector :: Exception occurred while converting JSON data to conf format for "+monType+" :: JSON data : "+jsonOutput.toString()+"Error : "+e.getMessage());
		}
		return vectorOuput;
	}
	
	/**
	 * Returns the localized display name in parentheses with a leading space, or an empty string
	 * when none is configured or lookup fails. The attribute is looked up upper-cased.
	 */
	public static String getConfAttributeDisplayName(String attribute,String monType) {
		String output="";
		try {
			String attrDisplayName=ConfMonitorConfiguration.getInstance().getAttributeDisplayName (monType,attribute.toUpperCase());
			// A literal "null" string is treated the same as no display name.
			if(attrDisplayName!=null && !"".equals(attrDisplayName) && !"null".equalsIgnoreCase(attrDisplayName)) {
				output=" ("+FormatUtil.getString(attrDisplayName)+")";
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("SelfHelpToolsUtil :: getConfAttributeDisplayName :: Exception occurred while getting the display name for conf attribute :: Monitor : "+monType+" :: Attribute : "+attribute+" :: Error : "+e.getMessage());
		}
		return output;
	}
	
	/**
	 * Turns raw script output into lines. Lines containing " ends-->" become a blank tab
	 * separator; lines containing " starts-->" become a section title framed by tab entries.
	 */
	public static Vector<String> convertConfDataToVector(String scriptOutput){
		Vector<String> vectorOuput=new Vector<String>();
		try {
			if(scriptOutput.trim().isEmpty()) {
				vectorOuput.add(FormatUtil.getString("am.webclient.selfhelp.no.output"));
			}else {
				String [] allLines=scriptOutput.split("\n");
				for(String eachLine:allLines) { // Add data row by row
					if(eachLine.contains(" ends-->")) {
						vectorOuput.add ("\t");
					}else if(eachLine.contains(" starts-->")) {
						vectorOuput.add ("\t");
						// The title is taken from character 9 up to the marker, so a start line is
						// expected to carry a nine-character prefix before the section name.
						vectorOuput.add (eachLine.substring(9,eachLine.indexOf(" starts-->")));
						vectorOuput.add ("\t");
					}else {
						vectorOuput.add (eachLine);
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("SelfHelpToolsUtil :: convertConfDataToVector :: Exception occurred while converting conf data to vector format for individual scripts :: Script output : "+scriptOutput+" :: Error : "+e.getMessage());
		}
		return vectorOuput;
	}
	
	/**
	 * Loads the resource file, builds monitor type and monitor name maps from it, then fills the
	 * credential and SAML name maps. A failure at any step stops the remaining steps, and the
	 * earlier maps keep what they had.
	 */
	public static void initilizeURLDebugMonitorData() {
		try {
			SelfHelpToolsUtil.readURLResourceFile();
			if(urlDebugDoc.hasChildNodes()) {
				SelfHelpToolsUtil.parseURLDebugDocument();
			}
			CredentialManagerUtil credUtil=new CredentialManagerUtil();
            JSONArray credDetails=credUtil.getCredentialsOfType("UrlMonitor");
            // The credential map is replaced on each call, so stale entries are dropped.
            urlCredential=new HashMap<Long, String>();
            for(int j=0;j<credDetails.length();j++){
                JSONObject obj=(JSONObject)credDetails.get(j);
                urlCredential.put((Long) obj.get("credID"), (String) obj.get("credName"));
            }
            JSONObject samlData=SAMLAuthenticatorUtil.getSAMLConfigurationNameListForAdmin();
            Iterator<String> keys = samlData.keys();
    		while(keys.hasNext()) {
    		    String key = keys.next();        
    		    // SAML entries are keyed by their numeric id and hold the configuration name, the
    		    // reverse of the source JSON.
    		    samlDetails.put(samlData.getLong(key), key);
    		}
		} catch (Exception e) {
			AMLog.debug("URL Debug Tool : Error while initializing URL Monitor credential :"+e.getLocalizedMessage());
		}
	}
	
	/**
	 * Parses the XML resource into the shared document; on failure the previous document, possibly
	 * null, is kept.
	 */
	public static void readURLResourceFile()
	{
		try
		{
			File file = new File(URLDEBUG_RESOURCE_FILENAME);
			DocumentBuilder db = AMSecurityUtil.getDocumentBuilder(false,true,false,true);
			ErrorHandler eh = new SAXErrorHandler();
			db.setErrorHandler(eh);
			urlDebugDoc = db.parse(file);
		}
		catch ( Exception e ) {
			e.printStackTrace ();
			AMLog.debug ("URL Debug Tool: Error in parsing Resource file: "+e.getMessage ());
		}
	}
	
	/**
	 * Collects the Name attribute of every MONITOR-TYPE element; the name and display-name maps
	 * are only rebuilt when at least one type is found.
	 */
	public static void parseURLDebugDocument() {
		String typeName=null;
		List<String> typeNames= new ArrayList<String>();
		try {
			urlDebugDoc.getDocumentElement ().normalize ();
			NodeList nlist = urlDebugDoc.getElementsByTagName("MONITOR-TYPE");
			for ( int i=0; i<nlist.getLength(); i++ ) {
				Node node = nlist.item(i);
				if ( node.getNodeType() == Node.ELEMENT_NODE ) {
					Element element = (Element) node;
					typeName = element.getAttribute("Name");
					typeNames.add(typeName);
				}
			}
			if(!typeNames.isEmpty()) {
				getMonitorNames (typeNames);
				getMonitorDisplayNames (typeNames);
			}
		}catch ( Exception e ) {
			AMLog.debug ("URL Debug Tool: error in parsing Resource file (Monitor types): "+e.getMessage ());
			e.printStackTrace ();
		}
	}
	
	/**
	 * Fills monitorTypes with types whose isAPI attribute is not "false", and monitorTypesAll with
	 * every listed type found in AM_ManagedResourceType, both mapping resource type to display
	 * name.
	 */
	public static void getMonitorNames(List<String> monitorTypeName) {
		HashMap<String, String> map = new HashMap <String, String>(); 
		// monitorTypes is rebuilt on each call, while monitorTypesAll is only added to.
		monitorTypes = new LinkedHashMap<String,String>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			urlDebugDoc.getDocumentElement ().normalize ();
			NodeList nlist = urlDebugDoc.getElementsByTagName ("MONITOR-TYPE");
			for ( int i=0; i<nlist.getLength(); i++ ) {
				Node node = nlist.item(i);
				if ( node.getNodeType() == Node.ELEMENT_NODE ) {
					Element element = (Element) node;
					// Types marked isAPI="false" are recorded here so they can be left out of
					// monitorTypes below.
					if(element.getAttribute("isAPI").equals ("false")) {
						map.put(element.getAttribute("Name"),element.getAttribute("Name"));
					}
				}
			}
			String query="select DISPLAYNAME,RESOURCETYPE from AM_ManagedResourceType where RESOURCETYPE IN (";
			String typeName="'"+ StringUtils.join(monitorTypeName, "','")+"'";
			query=query+typeName+")";
			rs=AMConnectionPool.executeQueryStmt (query);
			while(rs.next()) {
				if(!map.containsKey (rs.getString(2))) {
					monitorTypes.put (rs.getString(2),rs.getString(1));
				}
				monitorTypesAll.put (rs.getString(2),rs.getString(1));
			}
		}catch ( Exception e ) {
			e.printStackTrace ();
			AMLog.debug ("URL Debug Tool: Error in getting display name of monitor type: "+e.getMessage ());
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt (rs, ps);
		}
	}
	
	/**
	 * Maps each monitor type's display name to its monitors, keyed by resource id. Relies on
	 * monitorTypesAll being filled first, which getMonitorNames does.
	 */
	public static void getMonitorDisplayNames(List<String> monitorTypeName) {
		String monitorName=null;
		String displayName=null;
		String query="Select DISPLAYNAME,RESOURCEID from AM_ManagedObject where TYPE = ?";
		displayNamesWithTypes = new LinkedHashMap<String, LinkedHashMap<Long, String>>();
		LinkedHashMap<Long, String > displayNamesWithId = new LinkedHashMap<Long,String> ();
		for(int i=0;i<monitorTypeName.size ();i++) {
			PreparedStatement ps = null;
			ResultSet rs=null;
			try {
				monitorName=monitorTypeName.get(i);
				// On an admin server, no monitor query is run and each type maps to the same empty
				// map.
				if(EnterpriseUtil.isAdminServer()) {
					displayNamesWithTypes.put (monitorTypesAll.get(monitorName), displayNamesWithId);
					continue;
				}
				ps=AMConnectionPool.getPreparedStatement (query);
				ps.setString (1, monitorName);
				rs=AMConnectionPool.executeQuery (ps);
				while(rs.next()) {
					displayName=rs.getString(1);
					long resourceId=rs.getLong(2);
					displayNamesWithId.put(resourceId,displayName);
				}
				displayNamesWithTypes.put (monitorTypesAll.get(monitorName), displayNamesWithId);
				// A new map per type keeps one type's monitors out of the next type's entry.
				displayNamesWithId=new LinkedHashMap<Long,String> ();
			}catch ( Exception e ) {
				e.printStackTrace ();
				AMLog.debug ("URL Debug Tool: Error in getting display name of monitor: "+e.getMessage ());
			}finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
	}
	
	/**
	 * Replaces the credential name map with credentials of the given type, keyed by credential id.
	 */
	public static void getCredential(String type) {
		urlCredential = new HashMap<Long,String>();
		ResultSet rs=null;
		PreparedStatement ps=null;
		try {
			String query="select NAME,CREDENTIALID from CREDENTIALMANAGER where TYPE=?";
			ps=AMConnectionPool.getPreparedStatement (query);
			ps.setString (1, type);
			rs=AMConnectionPool.executeQuery (ps);
			while(rs.next()) {
				urlCredential.put(rs.getLong("CREDENTIALID"),rs.getString("Name"));
			}
		} catch (Exception e) {
			AMLog.debug ("URL Debug Tool: Error in getting credential name of URL: "+e.getMessage ());
			e.printStackTrace ();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
	
	/**
	 * Returns OAuth provider ids mapped to names in query order; empty if the query fails.
	 */
	public static Map<String, String> getOAUTHNamesAndIDs (){
		Map<String,String> oauthDetails=new LinkedHashMap<String,String> ();
		ResultSet rs=null;
		try {
			String query="select PROVIDERID,PROVIDERNAME from AM_OAUTHPROVIDER";
			rs=AMConnectionPool.executeQueryStmt (query);
			while(rs.next()) {
				oauthDetails.put(rs.getString(1), rs.getString(2));
			}
		} catch (Exception e) {
			AMLog.debug ("URL Debug Tool: Error in getting credential name of URL: "+e.getMessage ());
			e.printStackTrace ();
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return oauthDetails;
	}
	
	/**
	 * Returns web token ids mapped to names in query order; empty if the query fails.
	 */
	public static Map<String, String> getWebTokenNamesAndIDs (){
		Map<String,String> webtokenDetails=new LinkedHashMap<String,String> ();
		ResultSet rs=null;
		try {
			String query="select TOKENID,TOKENNAME from AM_WEB_TOKEN_DETAILS";
			rs=AMConnectionPool.executeQueryStmt (query);
			while(rs.next()) {
				webtokenDetails.put(rs.getString(1), rs.getString(2));
			}
		} catch (Exception e) {
			AMLog.debug ("URL Debug Tool: Error in getting credential name of URL: "+e.getMessage ());
			e.printStackTrace ();
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return webtokenDetails;
	}
	
	/**
	 * Returns an empty Properties object when the lookup throws.
	 */
	public static Properties getCredentialDetails(long credId) {
		Properties cred = new Properties();
		try {
			CredentialManagerUtil credUtil=new CredentialManagerUtil ();
			cred=credUtil.rowNameVsValue (credId);
		} catch (Exception e) {
			e.printStackTrace ();
			AMLog.debug ("URL Debug Tool: Error is getting credential details: "+e.getMessage ());
		}
		return cred;
	}

	/**
	 * The getters below return the shared maps themselves, not copies.
	 */
	public static Map<String, String> getMonitorTypes() {
		return monitorTypes;
	}

	public static Map<String, String> getMonitorTypesAll() {
		return monitorTypesAll;
	}

	public static LinkedHashMap<String, LinkedHashMap<Long, String>> getMonitorNameWithTypes(){
		return displayNamesWithTypes;
	}
	public static Map<Long, String> getCredentialNames() {
        return urlCredential;
    }
	public static Map<Long, String> getSamlDetails() {
        return samlDetails;
    }
}
