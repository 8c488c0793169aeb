package com.adventnet.appmanager.server.framework.credentialManager;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.json.JSONArray;
import org.json.JSONObject;

public class CredentialManagerUtil {

	/**
	 * Per-instance cache of row details keyed by monitor type. It is not shared between instances.
	 */
	private Map credentialListDetails=new HashMap();

	public String getTypeFromResourceID(int resID) {

		// Stays "" when the resource is not found. Only the first row is read.
		String type="";
		ResultSet rs = null;

		try {

			String query="select type from AM_ManagedObject where resourceid="+resID;
			rs=AMConnectionPool.executeQueryStmt(query);

			while(rs.next()) {
				type=rs.getString("type");
				break;
			}

		} catch(Exception ex) {

			ex.printStackTrace();

		}finally{
			AMConnectionPool.closeStatement(rs);
		}

		return type;
	}

	public boolean scheduleDataCollectionAsPerType(String dcClassName,Properties credProps,int resourceID) {

		boolean dataCollectionScheduledStatus=false;

		try {

			// The class needs a public no-argument constructor and must implement AMDCInf. Any
			// failure to load or run it returns false.
			AMDCInf dcClass = (AMDCInf)Class.forName(dcClassName).newInstance();

			dataCollectionScheduledStatus=dcClass.ScheduleDataCollection(credProps);

		} catch(Exception ex) {

			AMLog.fatal("Exception occured while trying to schedule data collection for resourceID - "+resourceID);
			ex.printStackTrace();

		}

		return dataCollectionScheduledStatus;
	}

	public Properties getPropertiesFromCMSelected(String cmValue) {

		Properties credProps=new Properties();

		try {

			// A null or empty value looks up ID -1. A non-numeric value throws before the lookup
			// and returns an empty Properties. With a null cmValue, setProperty throws after the
			// rows are loaded and that partial result is returned.
			long credentialID=(cmValue!=null && !cmValue.equals("")) ? (new Long(cmValue)).longValue() : -1L;

			new CredentialManagerUtil();
			credProps =rowNameVsValue(credentialID);
			credProps.setProperty("cmValue",cmValue);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return credProps;
	}

	public ArrayList getResourceIdsAssociatedToCredential(long credentialID) {

		ArrayList resourceList=new ArrayList();

		// The join leaves out mappings whose resource no longer exists in AM_ManagedObject. Any
		// failure yields an empty or partial list.
		String query = "select CREDENTIALTORESOURCEMAPPING.RESOURCEID from CREDENTIALTORESOURCEMAPPING, AM_ManagedObject where CREDENTIALTORESOURCEMAPPING.RESOURCEID=AM_ManagedObject.resourceid and credentialid="+credentialID;
		ResultSet rs = null;
		try {

			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				resourceList.add(rs.getInt("RESOURCEID"));
			}

		} catch(Exception ex) {

			ex.printStackTrace();

		}finally{
			AMConnectionPool.closeStatement(rs);
		}

		return resourceList;
	}

	private boolean updateCredentialManager(HashMap credentialValuesInMap) {

		String credentialName = (String)credentialValuesInMap.get("credentialName");
		String credentialDescr = (String)credentialValuesInMap.get("credentialDescr");

		String credentialID=(String)credentialValuesInMap.get("credentialID");
		// Parsed outside the try, so a missing or non-numeric ID throws to the caller instead of
		// returning false.
		long credID=new Long(credentialID);

		String queryToUpdate="update CREDENTIALMANAGER set NAME=?, DESCRIPTION=? where CREDENTIALID=?";
		PreparedStatement ps=null;

		try {
			ps=AMConnectionPool.getPreparedStatement(queryToUpdate);
			ps.setString(1, credentialName);
			ps.setString(2, credentialDescr);
			ps.setLong(3, credID);
			ps.executeUpdate();
			return true;
		} catch(Exception ex) {

			AMLog.debug("Problem while updating the row in CredentialDetails table for credentialID "+credentialID +".");
			ex.printStackTrace();
			return false;
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}

	}

	public boolean scheduleDataCollectionAsPerType(HashMap propsToSchedule,Properties credProps) {

		try {
			String dcClassName=(String)propsToSchedule.get("dcClass");
			AMDCInf dcClass = (AMDCInf)Class.forName(dcClassName).newInstance();

			boolean isNonCMValue=((Boolean)propsToSchedule.get("isNonCMValue")).booleanValue();
			String resourceID=(String)propsToSchedule.get("resourceID");

			// The mapping table is changed before scheduling. If scheduling then throws, the
			// mapping change stays and the method returns false.
			if(isNonCMValue) {

				/* No credential manager value is selected, so remove
				 * the mapping from mapping table
				 */
				removeFromMapping(resourceID);

			} else {

				// A new mapping is added only when the resource has none. An existing one is
				// rewritten only when it names a different credential.
				long cmValueLong=((Long)propsToSchedule.get("credentialIDInLong")).longValue();

				int resID=Integer.parseInt(resourceID);
				long getCredIDIfPresent =checkResIDInMappingTable(resID);
				if(getCredIDIfPresent==-1L) {
					addToCredentialToResourceMap(cmValueLong,resID);
				} else if (cmValueLong!=getCredIDIfPresent){
					updateCredentialToResourceMap(cmValueLong,resID);
				}

			}

			dcClass.ScheduleDataCollection(credProps);
			return true;

		} catch(Exception ex) {

			ex.printStackTrace();
			return false;

		}

	}

	public boolean performAddOrUpdate(long credentialID,int resourceID) {

		// Unlike the scheduling path, this rewrites an existing mapping even when it already holds
		// the same credential ID.
		long getCredIDIfPresent =checkResIDInMappingTable(resourceID);
		boolean result = true;
		if(getCredIDIfPresent==-1L) {
			result = addToCredentialToResourceMap(credentialID,resourceID);
		} else {
			result = updateCredentialToResourceMap(credentialID,resourceID);
		}

		return result;

	}

	public long checkResIDInMappingTable(long resourceID) {

		// Stays -1 when the resource has no mapping or the query fails. With several rows, the
		// last one read wins.
		long credID=-1L;

		String query="select CREDENTIALID from CREDENTIALTORESOURCEMAPPING where RESOURCEID="+resourceID;
		ResultSet rs= null;

		try {

			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {

				credID=rs.getInt("CREDENTIALID");
			}

		} catch(Exception ex) {

			ex.printStackTrace();

		}finally{
			if (rs!=null) {
				AMConnectionPool.closeResultSet(rs);
			}
		}
		return credID;

	}

	
	public boolean removeFromMapping(String resourceIDString) {

		try {

			// A non-numeric ID returns false. Otherwise every mapping for the resource is removed.
			long resourceID=Long.parseLong(resourceIDString);

			String query="delete from CREDENTIALTORESOURCEMAPPING where RESOURCEID="+resourceID;
			executeDeleteQuery(query);

			return true;

		} catch(Exception ex) {

			ex.printStackTrace();
			return false;
		}

	}

	private long addToCredentialManagerAndGetCredentialID(HashMap credentialValuesInMap) {

		String credentialName = (String)credentialValuesInMap.get("credentialName");
		String credentialType = (String)credentialValuesInMap.get("credentialType");
		String credentialDescr = (String)credentialValuesInMap.get("credentialDescr");
		
		// Accepts a Boolean or a string. A missing key or anything other than "true" (any case)
		// means false.
		boolean isFromOPM = Boolean.parseBoolean(String.valueOf(credentialValuesInMap.getOrDefault("isFromOPM", "false")));
		
		String credentialIdInDString = (String)credentialValuesInMap.get("credentialID");
		long credentialID;
		
		if(EnterpriseUtil.isAdminServer()) {
			// On the admin server the new ID comes from the whole table, and a result of 1 is
			// raised to 10000000, so the first ID it assigns there is 10000000. Other servers take
			// new IDs only from the range below 10000000.
			credentialID = DBQueryUtil.getIncrementedID("CredentialID", "CREDENTIALMANAGER");
			if(credentialID == 1) {
				credentialID = 10000000;
			}
		}else {
			// A supplied ID of "-1", or one that isNumber rejects, gets a freshly allocated ID.
			// Any other value is inserted exactly as given, with no check that it is unused.
			if("-1".equals(credentialIdInDString) || isNumber(credentialIdInDString) == false) {
				credentialID = DBQueryUtil.getIncrementedID("CredentialID", "CREDENTIALMANAGER","CredentialID<10000000");
			}else {
				credentialID = Long.parseLong(credentialIdInDString);
			}
		}
		
		PreparedStatement ps=null;
		String queryToInsert = "insert into CREDENTIALMANAGER (CREDENTIALID,NAME,TYPE,DESCRIPTION,ISFROMOPM) values(?, ?, ?, ?, ?)";

		try {
			ps=AMConnectionPool.getPreparedStatement(queryToInsert);
			
			ps.setLong(1,credentialID);
			ps.setString(2, credentialName);
			ps.setString(3, credentialType);
			ps.setString(4, credentialDescr);
			ps.setBoolean(5, isFromOPM);
			ps.executeUpdate();

		} catch (Exception ex) {

			AMLog.debug("Problem while inserting values into CredentialManager table for credentialname "+credentialName
					+". So not adding in any of the tables.");
			ex.printStackTrace();
			// -1 tells the caller that nothing was inserted, so no further tables should be
			// written.
			return -1L;

		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}		
		return credentialID;

	}

	private boolean addToCredentialDetails(long credentialID,HashMap credentialValuesInMap,boolean toUpdate) {

		JSONArray credentialValuesAsJsonArray = (JSONArray)credentialValuesInMap.get("credentialDetails");

		PreparedStatement ps = null;
		PreparedStatement ps1 = null;

		try {
			// The insert relies on the table having exactly two columns, ID then values. The
			// update changes nothing when no row exists yet.
			if(!toUpdate) {

				ps=AMConnectionPool.getPreparedStatement("insert into CREDENTIALDETAILS values (?,?)");

				ps.setLong(1, credentialID);
				ps.setString(2, credentialValuesAsJsonArray.toString());
				ps.executeUpdate();

			} else {

				ps1=AMConnectionPool.getPreparedStatement("update CREDENTIALDETAILS set CREDENTIALVALUES= ? where CREDENTIALID=?");
				ps1.setString(1,credentialValuesAsJsonArray.toString());
				ps1.setLong(2, credentialID);
				ps1.executeUpdate();

			}

			return true;

		} catch(Exception ex) {

			ex.printStackTrace();
			return false;

		} finally {
			try{
				if(ps != null){
					ps.close();
				}
				if(ps1 != null){
					ps1.close();
				}
			}catch(Exception e){
				//ignored
			}
		}

	}

	public JSONArray getJSONArrayFromCredentialID(long credentialID) {

		String query = "select CREDENTIALVALUES from CREDENTIALDETAILS where CREDENTIALID="+credentialID;
		// An empty array is returned when no row exists or the stored text fails to parse. With
		// several rows, the last one wins.
		JSONArray credValues = new JSONArray();
		ResultSet rs = null;
		try {

			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {

				credValues=new JSONArray(rs.getString("CREDENTIALVALUES"));
			}

		} catch(Exception ex) {

			ex.printStackTrace();

		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return credValues;
	}

	public String getResourceNameFromResourceID(String resourceID) {

		String resourceName = "";
		long resID =new Long(resourceID);
		ResultSet rs = null;

		try {

			String query = "select RESOURCENAME from AM_ManagedObject where RESOURCEID="+resID;
			rs = AMConnectionPool.executeQueryStmt(query);

			while(rs.next()) {

				resourceName=rs.getString("RESOURCENAME");
			}

		} catch(Exception ex) {

			ex.printStackTrace();

		}finally{
			AMConnectionPool.closeStatement(rs);
		}

		return resourceName;
	}

	
	
	

	public List parseCredentialValuesColumn(JSONArray credentialValues) {

		int rowLength=credentialValues.length();
		List credentialValuesInList=new ArrayList();

		for(int i=0;i<rowLength;i++) {

			try {

				JSONObject jsonObjectValue = credentialValues.getJSONObject(i);
				Map hashMapValues = new HashMap();
				// Rows lacking rowType or rowDisplayName are dropped. A row of any other type
				// still adds an empty map. A row missing a required key throws, and only that row
				// is skipped.
				if(jsonObjectValue.has("rowType") && jsonObjectValue.has("rowDisplayName")) {

					String rowType=jsonObjectValue.getString("rowType");
					String rowDisplayName=com.adventnet.appmanager.util.FormatUtil.getString(jsonObjectValue.getString("rowDisplayName"));

					if("checkbox".equalsIgnoreCase(rowType)) {

						String rowID=jsonObjectValue.getString("rowID");
						String checkBoxName = jsonObjectValue.getString("rowName");
						String argsToShow = jsonObjectValue.getString("argsToShow");
						String argsToHide = jsonObjectValue.getString("argsToHide");
						String checked = jsonObjectValue.getString("checked");
						String display=jsonObjectValue.getString("display");
						hashMapValues.put("argsToShow", argsToShow);
						hashMapValues.put("argsToHide", argsToHide);
						hashMapValues.put("checkBoxName", checkBoxName);
						hashMapValues.put("rowType", rowType);
						hashMapValues.put("rowDisplayName", rowDisplayName);
						hashMapValues.put("rowID",rowID);
						hashMapValues.put("checked", checked);
						hashMapValues.put("display",display);
					}

					if("password".equalsIgnoreCase(rowType) || "text".equalsIgnoreCase(rowType) || "textarea".equalsIgnoreCase(rowType)) {

						String rowID=jsonObjectValue.getString("rowID");
						String rowValue = jsonObjectValue.getString("valueToShow");
						String mandatory = jsonObjectValue.getString("mandatory");
						String rowName = jsonObjectValue.getString("rowName");						
						String encodeValue =jsonObjectValue.getString("encode");
						String display=jsonObjectValue.getString("display");
						String width=jsonObjectValue.getString("width");
						hashMapValues.put("rowName",rowName);
						hashMapValues.put("rowToEncode",encodeValue);						
						String tempRowType = rowType;
						// Whatever the original type, a text, password or textarea row becomes
						// "password" when encode is "true" and "Text" otherwise. Its value is then
						// blanked for password rows. Textarea is restored afterwards, so it never
						// shows as password.
						rowType = "password".equalsIgnoreCase(((encodeValue.equalsIgnoreCase("true")) ? "password" : "Text" )) ? "password" : "Text" ;		
						hashMapValues.put("rowValue", "password".equalsIgnoreCase(rowType) ? "" : rowValue); ;
						hashMapValues.put("rowDisplayName", rowDisplayName);
						hashMapValues.put("mandatory", mandatory);
						hashMapValues.put("rowID", rowID);
						hashMapValues.put("display", display);
						if(tempRowType.equalsIgnoreCase("textarea")){
							rowType = "textarea";
							hashMapValues.put("75%",width);
						}
						hashMapValues.put("rowType",rowType);

					}
					

					if("radio".equalsIgnoreCase(rowType)) {

						String rowID=jsonObjectValue.getString("rowID");
						String display=jsonObjectValue.getString("display");
						JSONArray radioValuePropertiesArray=jsonObjectValue.getJSONArray("radioValuesAndProperties");
						String radioSelected=jsonObjectValue.getString("radioSelected");
						List radioValuesInList=new ArrayList();
						String rowName=jsonObjectValue.getString("rowName");

						for(int radioValueIndex=0;radioValueIndex<radioValuePropertiesArray.length();radioValueIndex++) {

							JSONObject eachRadioPropertyObject=radioValuePropertiesArray.getJSONObject(radioValueIndex);
							String radioName = eachRadioPropertyObject.getString("radioName");
							String radioID=eachRadioPropertyObject.getString("radioID");
							Map radioElementValueDetailsInMap=new HashMap();
							JSONObject jsonRadioElementValue = radioValuePropertiesArray.getJSONObject(radioValueIndex);
							String radioValue = jsonRadioElementValue.getString("radioValue");
							String checked = jsonRadioElementValue.getString("checked");
							String radioDisplayValue=com.adventnet.appmanager.util.FormatUtil.getString(jsonRadioElementValue.getString("radioDisplayValue"));
							String argsToShow = jsonRadioElementValue.optString("argsToShow","");
							String argsToHide = jsonRadioElementValue.optString("argsToHide","");
							radioElementValueDetailsInMap.put("radioValue",radioValue);

							// When radioSelected is non-blank, only the option whose value matches
							// it (ignoring case) gets a "checked" entry, and the others get none.
							// Otherwise each option keeps its own stored checked value.
							if(radioSelected!=null && radioSelected.trim().length()>0) {
								if(radioValue.equalsIgnoreCase(radioSelected)) {
									radioElementValueDetailsInMap.put("checked", "checked");
								}
							}else{
								radioElementValueDetailsInMap.put("checked", checked);
							}
							radioElementValueDetailsInMap.put("radioName", radioName);
							radioElementValueDetailsInMap.put("radioID",radioID);
							radioElementValueDetailsInMap.put("radioDisplayValue",radioDisplayValue );
							radioElementValueDetailsInMap.put("argsToShow", argsToShow);
							radioElementValueDetailsInMap.put("argsToHide", argsToHide);
							radioValuesInList.add(radioElementValueDetailsInMap);
						}

						hashMapValues.put("rowDisplayName", rowDisplayName);
						hashMapValues.put("rowType", rowType);
						hashMapValues.put("radioValueProperties", radioValuesInList);
						hashMapValues.put("rowID",rowID);
						hashMapValues.put("rowName", rowName);
						hashMapValues.put("display",display);

					}
					if("dropdown".equalsIgnoreCase(rowType)) {

						String rowID=jsonObjectValue.getString("rowID");
						String onChangeMethod="";
						onChangeMethod=jsonObjectValue.getString("onChangeMethod"); 
						String display=jsonObjectValue.getString("display");
						String dropDownName=jsonObjectValue.getString("dropDownName");
						String dropDownSelected = jsonObjectValue.getString("dropDownSelected");
						JSONArray dropDownArray = jsonObjectValue.getJSONArray("dropDownValuesAndProperties");
						List dropDownValueList = new ArrayList();
						for(int dropDownArrayIndex = 0;dropDownArrayIndex<dropDownArray.length();dropDownArrayIndex++) {
							JSONObject dropDownValueObject = dropDownArray.getJSONObject(dropDownArrayIndex);
							String dropDownValue = dropDownValueObject.getString("dropDownValue");
							String dropDownDisplayName = com.adventnet.appmanager.util.FormatUtil.getString(dropDownValueObject.getString("dropDownDisplayName"));
							HashMap dropDownMap=new HashMap();
							dropDownMap.put("dropDownValue", dropDownValue);
							dropDownMap.put("Selected","");
							// Every option carries "Selected" as "" or "selected". The row-level
							// "Selected" holds the matching value, and the last match wins if
							// several match.
							if(dropDownSelected.equalsIgnoreCase(dropDownValue)){
								hashMapValues.put("Selected",dropDownValue);
								dropDownMap.put("Selected","selected");
							}

							dropDownMap.put("dropDownDisplayName", dropDownDisplayName);
							dropDownValueList.add(dropDownMap);
						}

						hashMapValues.put("dropDownName", dropDownName);
						hashMapValues.put("rowID", rowID);
						hashMapValues.put("rowName",rowDisplayName);
						hashMapValues.put("rowType",rowType);
						hashMapValues.put("dropDownValuesAndProperties",dropDownValueList);
						hashMapValues.put("onChangeMethod",onChangeMethod);
						hashMapValues.put("display",display);

					}
					credentialValuesInList.add(hashMapValues);
				}
			} catch (Exception ex) {

				ex.printStackTrace();
			}
		}


		return credentialValuesInList;
	}

	public void setCredentialArgsForConfBasedMonByType(String type,ArrayList credentialRowDetails) {

		credentialListDetails.put(type, credentialRowDetails);

	}

	/**
	 * Returns null for a type that was never set.
	 */
	public List getCredentialDetailsByType(String type) {

		return (ArrayList)credentialListDetails.get(type);

	}

	public Properties getGeneralPropsForResource(long resID) {

		Properties prop=new Properties();
		ResultSet rs=null;
		AMConnectionPool.getInstance();

		try {

			String query="select CollectData.POLLINTERVAL, AM_ManagedObject.DISPLAYNAME,CollectData.APPLNDISCPORT,InetService.TARGETNAME,CollectData.ResourceName from AM_ManagedObject, CollectData, InetService where AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.RESOURCENAME=InetService.Name and AM_ManagedObject.RESOURCEID="+resID;
			rs=AMConnectionPool.executeQueryStmt(query);

			int pollInterval;
			String displayName;

			// Only the first row is read. If the resource is missing from any of the three joined
			// tables, an empty Properties is returned.
			if(rs.next()) {

				pollInterval = rs.getInt(1);
				displayName = rs.getString(2);
				prop.setProperty("DisplayName", displayName);
				// The stored interval is divided by 60 using integer division: 300 gives "5" and
				// 90 gives "1".
				prop.setProperty("pollinterval",""+pollInterval/60);
				prop.setProperty("port", ""+rs.getInt(3));
				// Properties rejects null values, so a null host or name throws here. The
				// exception is caught, and the keys already set are returned.
				prop.setProperty("host", rs.getString(4));
				prop.setProperty("name", rs.getString(5));
			}

		} catch(Exception ex) {
			ex.printStackTrace();
		}finally{
			closeResultSet(rs);
		}
		return prop;
	}

	private final void closeResultSet(ResultSet set)
	{
		if(set != null)
		{
			try
			{
				set.close();

			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Same as the non-syncing form: passwords are decrypted and checkboxes map to "true"/"false".
	 */
	public Properties rowNameVsValue(long credentialID) {
		return rowNameVsValue(credentialID, false);
	}

	public Properties rowNameVsValue(long credentialID, boolean syncing) {

		Properties prop = new Properties();

		try {

			JSONArray jsonArrayQueried=getJSONArrayFromCredentialID(credentialID);
			int rowLength=jsonArrayQueried.length();
			StringBuilder encryptedRows = new StringBuilder("");
			for(int i=0;i<rowLength;i++) {
				try {

					JSONObject jsonObjectValue = jsonArrayQueried.getJSONObject(i);

					if(jsonObjectValue.has("rowType")) {

						String rowType=jsonObjectValue.getString("rowType");
						String rowName = "";
						String rowValue = "";

						if("text".equalsIgnoreCase(rowType) || "password".equalsIgnoreCase(rowType)) {

							rowName = jsonObjectValue.getString("rowName");
							rowValue = jsonObjectValue.getString("valueToShow");

							// Without syncing, a password of 32 or more characters is passed
							// through decryptString and a shorter or null one becomes "". When
							// syncing, the stored value is kept as is and only the row name is
							// collected.
							if("password".equalsIgnoreCase(rowType) && !syncing) {		
								rowValue = rowValue != null && rowValue.length() >= 32 ? decryptString(rowValue) : "";
							} else if("password".equalsIgnoreCase(rowType) && syncing){
									encryptedRows.append(rowName).append(",");
							}
						}

						if("checkbox".equalsIgnoreCase(rowType)) {

							rowName = jsonObjectValue.getString("rowName");
							// A checkbox maps to "true"/"false" normally but to "on"/"off" when
							// syncing. Only the exact text "checked" (any case) counts as set.
							rowValue = jsonObjectValue.getString("checked").equalsIgnoreCase("checked")?"true":"false";
							if (syncing) {
								rowValue = jsonObjectValue.getString("checked").equalsIgnoreCase("checked")?"on":"off";
							}
						}
						
						if("radio".equalsIgnoreCase(rowType)) {

							rowName = jsonObjectValue.getString("rowName");
							rowValue = jsonObjectValue.getString("radioSelected");						
						}

						if("dropdown".equalsIgnoreCase(rowType)) {

							rowName = jsonObjectValue.getString("rowName");
							rowValue = jsonObjectValue.getString("dropDownSelected");
						}

						if("textarea".equalsIgnoreCase(rowType)){

							rowName = jsonObjectValue.getString("rowName");
							rowValue = jsonObjectValue.getString("valueToShow");
						}

						prop.setProperty(rowName, rowValue);
					}
				} catch(Exception ex) {

					ex.printStackTrace();
				}
			}
			// Row names are joined with a trailing comma, which is cut off here. For example,
			// password rows "pwd" and "key" give encryptedRows = "pwd,key". The property is absent
			// when no password rows were seen.
			if(syncing && !"".equals(encryptedRows.toString())){
					String encryptedRowsStr = encryptedRows.toString();
					prop.setProperty("encryptedRows", encryptedRowsStr.substring(0, encryptedRowsStr.length()-1));
				}

		} catch(Exception ex) {

			ex.printStackTrace();
		}

		return prop;
	}

}
