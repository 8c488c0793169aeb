/*
 * Stores, reads and evaluates per-trap varbind thresholds for an SNMP trap listener, and also
 * creates the listener's managed object and configuration rows. Form-driven methods collect the
 * critical ("cric"), warning ("war") and clear ("clr") varbind rows from request parameters, turn
 * each set into a JSON array with createThresholdJson, and write the three arrays with their
 * AND/OR/WHOLE conditions to AM_TRAPLISTENERCONFIG_EXT. When a trap arrives, applyVarBindthreshold
 * reads that row back and tries critical, then warning, then clear through isConditionMatched,
 * which resolves varbind values and names through the MIB operations object from SNMPUtil. Most
 * database helpers catch and print their exceptions instead of rethrowing, so callers get no
 * failure signal beyond a return value such as 0 or -1.
 */
package com.adventnet.appmanager.server.framework.traps;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.SNMPUtil;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static helpers with no fields, so calls share only the connection pool and
 * the MIB operations object.
 */
public class TrapReceiverUtil {
	
	
	/**
	 * Always inserts a new extension row and never looks for an existing one;
	 * updateVarBindThresholds is the variant that updates first.
	 */
	public static void insertVarBindThresholds(long trapId, HttpServletRequest request){
		String selCricVarBinds = request.getParameter("selCricVarBinds");
		String selWarVarBinds = request.getParameter("selWarVarBinds");
		String selClrVarBinds = request.getParameter("selClrVarBinds");
		
		String cricString = "";
		String warString = "";
		String clrString = "";
		
		String cricCondition = "";
		String warCondition = "";
		String clrCondition = "";
		
		// The prefixes "cric", "war" and "clr" must match the form's parameter names, because
		// createThresholdJson builds names such as "cricVarBind3" from them.
		cricString = createThresholdJson(selCricVarBinds, request, "cric");
		warString = createThresholdJson(selWarVarBinds, request, "war");
		clrString = createThresholdJson(selClrVarBinds, request, "clr");
		
		// The conditions are stored as given, but isConditionMatched recognises only WHOLE, AND
		// and OR, compared case-insensitively.
		cricCondition = request.getParameter("cricCondition");
		warCondition = request.getParameter("warCondition");
		clrCondition = request.getParameter("clrCondition");
		
		insertTrapListenerConfExt(trapId, cricString, cricCondition, warString, warCondition, clrString, clrCondition);
		
	}
	
	/**
	 * Works as an upsert: it runs the UPDATE first and inserts only when no row changed.
	 */
	public static void updateVarBindThresholds(long trapId, HttpServletRequest request){
		String selCricVarBinds = request.getParameter("selCricVarBinds");
		String selWarVarBinds = request.getParameter("selWarVarBinds");
		String selClrVarBinds = request.getParameter("selClrVarBinds");
		
		String cricString = "";
		String warString = "";
		String clrString = "";
		
		String cricCondition = "";
		String warCondition = "";
		String clrCondition = "";
		
		cricString = createThresholdJson(selCricVarBinds, request, "cric");
		warString = createThresholdJson(selWarVarBinds, request, "war");
		clrString = createThresholdJson(selClrVarBinds, request, "clr");
		
		cricCondition = request.getParameter("cricCondition");
		warCondition = request.getParameter("warCondition");
		clrCondition = request.getParameter("clrCondition");
		
		int returnRows = updateTrapListenerConfExt(trapId, cricString, cricCondition, warString, warCondition, clrString, clrCondition);
		// Zero also comes back when the update threw, because updateTrapListenerConfExt returns 0
		// in its catch, so a failed update also leads to an insert attempt.
		if(returnRows == 0){
			insertTrapListenerConfExt(trapId, cricString, cricCondition, warString, warCondition, clrString, clrCondition);
		}
	}
	
	/**
	 * varbinds is a comma-separated list of row identifiers, and the digits in each one pick the
	 * parameters <sevType>VarBind<id>, <sevType>Cond<id> and <sevType>Text<id>. Returns "[]" for
	 * null input or when every row has empty text, and "" if building any entry throws.
	 */
	public static String createThresholdJson(String varbinds, HttpServletRequest request, String sevType){
		
		JSONArray jsonArray = new JSONArray();
		
		if(varbinds != null){
		
			String[] varBindArray = varbinds.split(",");

			// Walks the list from last to first, so the array holds entries in reverse request
			// order: "row1,row2" yields the row2 object first, then row1.
			for(int i = varBindArray.length - 1; i>=0; i--){

				String varbind = varBindArray[i];
				// Removes every non-digit character, so "cricRow12" gives id "12"; an identifier
				// without digits gives "", and the lookups then use bare names such as
				// "cricVarBind".
				String id = varbind.replaceAll("[^0-9]", "");

				String varBindValue = request.getParameter(sevType+"VarBind"+id);
				String varBindCondition = request.getParameter(sevType+"Cond"+id);
				String varBindText = request.getParameter(sevType+"Text"+id);
				
				try{
					
				// Rows whose text value is null or empty are left out entirely, so a blank row in
				// the form leaves no threshold entry.
				if(varBindText != null && !"".equalsIgnoreCase(varBindText)){
					JSONObject varBindObject = new JSONObject();
					// varId is the value of the VarBind parameter, not the row id;
					// isConditionMatched parses it as an int, where 100 means the trap message and
					// other values are 1-based varbind positions.
					varBindObject.put("varId", varBindValue);
					varBindObject.put("varCondition", varBindCondition);
					// The text is decoded with decodeSplCharacters and then trimmed, so
					// surrounding spaces never reach the comparison.
					varBindObject.put("varValue", FormatUtil.decodeSplCharacters(varBindText).trim());
					jsonArray.put(varBindObject);
				}
				
				}catch(Exception ex){
					ex.printStackTrace();
					AMLog.debug("TrapReceiverUtil : createThresholdJson - varbinds - "+varbinds+
							    " severity type - "+ sevType + " Exception : " + ex.getMessage());
					// A failure discards every entry built so far; parseVarBindThreshold and
					// isConditionMatched both treat the resulting "" as no thresholds.
					return "";
				}
			}
		}
		// Output has the form [{"varId":"2","varCondition":"...","varValue":"..."}], which is the
		// format parseVarBindThreshold and isConditionMatched read.
		return jsonArray.toString();
	}
	
	/**
	 * Returns null for null or empty input and for an empty JSON array, otherwise one map per
	 * entry with keys varId, varCondition and varValue. If parsing fails partway, the error is
	 * printed and the list built so far is returned, which may be empty.
	 */
	public static List<Map<String, String>> parseVarBindThreshold(String var){
		
		List<Map<String, String>> toReturn = new ArrayList<Map<String,String>>();
		if(var == null || var.isEmpty()) {
			return null;
		}
		
		try {
			JSONArray arr = new JSONArray(var);
			
			// The JSONArray constructor either returns an array or throws, so only the length test
			// has an effect here.
			if( arr == null || (arr != null && arr.length() == 0)){
				return null;
			}
			
			for(int i = 0;i<arr.length();i++){
				Map<String, String> map = new HashMap<String, String>();
				JSONObject obj = arr.getJSONObject(i);
				// getString throws when a key is missing, which ends the loop through the catch
				// and leaves the remaining entries out of the result.
				map.put("varId", obj.getString("varId"));
				map.put("varCondition", obj.getString("varCondition"));
				map.put("varValue", obj.getString("varValue"));
				
				toReturn.add(map);
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return toReturn;
	}
	
	
	/**
	 * Copies an old pattern-matcher threshold, looked up by thresholdId, into varbind form. It
	 * returns the critical, warning and clear settings as single-entry lists and, as a side
	 * effect, inserts an extension row for trapId with all three conditions set to WHOLE.
	 */
	public static List<Map<String, String>>[] convertThresholdToVarBindThreshold(int thresholdId, long trapId){
		
		// Index 0 holds critical, 1 warning and 2 clear; a slot stays null when no threshold row
		// is found or, for slots 1 and 2, when the warning value is empty.
		List<Map<String, String>>[] toReturn = new List[3];
		String query = "select CRITICALTHRESHOLDCONDITION, AM_PATTERNMATCHERCONFIG.CRITICALTHRESHOLDVALUE, " +
				"WARNINGTHRESHOLDCONDITION, AM_PATTERNMATCHERCONFIG.WARNINGTHRESHOLDVALUE, INFOTHRESHOLDCONDITION, " +
				"AM_PATTERNMATCHERCONFIG.INFOTHRESHOLDVALUE from AM_THRESHOLDCONFIG, AM_PATTERNMATCHERCONFIG " +
				"where AM_THRESHOLDCONFIG.ID=AM_PATTERNMATCHERCONFIG.ID AND AM_THRESHOLDCONFIG.ID=?";

		ResultSet rs=null;
		PreparedStatement ps = null;
		
		try
		{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, thresholdId);
			rs = AMConnectionPool.executeQuery(ps);
			
			if(rs.next()){
				
				
				Map<String,String> cricmap = new HashMap<String, String>();
				
				// varId "1" is only a placeholder; under the WHOLE condition isConditionMatched
				// matches the first object against the trap message and never uses varId as a
				// position.
				cricmap.put("varId", "1");
				cricmap.put("varCondition", rs.getString( "CRITICALTHRESHOLDCONDITION" ));
				cricmap.put("varValue", rs.getString( "CRITICALTHRESHOLDVALUE" ));
				
				List<Map<String,String>> cricMapList = new ArrayList<Map<String,String>>();
				cricMapList.add(cricmap);
				toReturn[0] = cricMapList;

				
				String warThresoldVal = rs.getString( "WARNINGTHRESHOLDVALUE" );
				
				// The clear slot is filled only together with warning, and its condition and value
				// come from the INFO columns.
				if(warThresoldVal != null && !"".equals(warThresoldVal)){
					
					Map<String,String> warmap = new HashMap<String, String>();
					
					warmap.put("varId", "1");
					warmap.put("varCondition", rs.getString( "WARNINGTHRESHOLDCONDITION" ));
					warmap.put("varValue", rs.getString( "WARNINGTHRESHOLDVALUE" ));
					
					List<Map<String,String>> warMapList = new ArrayList<Map<String,String>>();
					warMapList.add(warmap);
					toReturn[1] = warMapList;
					
					Map<String,String> clrmap = new HashMap<String, String>();
					
					clrmap.put("varId", "1");
					clrmap.put("varCondition", rs.getString( "INFOTHRESHOLDCONDITION" ));
					clrmap.put("varValue", rs.getString( "INFOTHRESHOLDVALUE" ));
					
					List<Map<String,String>> clrMapList = new ArrayList<Map<String,String>>();
					clrMapList.add(clrmap);
					toReturn[2] = clrMapList;
				}
								
				
				//Insert old thresholds as varbinds for the new trap
				JSONArray cricArray = new JSONArray();
				
				// Unlike the returned array, the stored JSON always contains warning and clear
				// objects, even when the warning value is empty.
				JSONObject cricVarBindObject = new JSONObject();
				cricVarBindObject.put("varId", "1");
				cricVarBindObject.put("varCondition", rs.getString( "CRITICALTHRESHOLDCONDITION" ));
				cricVarBindObject.put("varValue", rs.getString( "CRITICALTHRESHOLDVALUE" ));
				cricArray.put(cricVarBindObject);
				
				JSONArray warArray = new JSONArray();
				
				JSONObject warVarBindObject = new JSONObject();
				warVarBindObject.put("varId", "1");
				warVarBindObject.put("varCondition", rs.getString( "WARNINGTHRESHOLDCONDITION" ));
				warVarBindObject.put("varValue", rs.getString( "WARNINGTHRESHOLDVALUE" ));
				warArray.put(warVarBindObject);
				
				JSONArray clrArray = new JSONArray();
				
				JSONObject clrVarBindObject = new JSONObject();
				clrVarBindObject.put("varId", "1");
				clrVarBindObject.put("varCondition", rs.getString( "INFOTHRESHOLDCONDITION" ));
				clrVarBindObject.put("varValue", rs.getString( "INFOTHRESHOLDVALUE" ));
				clrArray.put(clrVarBindObject);
				
				// WHOLE makes each severity compare its single stored condition and value with the
				// trap message instead of with varbinds. An insert failure is caught inside
				// insertTrapListenerConfExt and does not reach this method's catch.
				insertTrapListenerConfExt(trapId, cricArray.toString(), "WHOLE", warArray.toString(), "WHOLE", clrArray.toString(), "WHOLE");

			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return toReturn;
	}
	
	/**
	 * Writes one row per call. Errors are logged and swallowed, so the caller cannot tell whether
	 * the row exists afterwards.
	 */
	public static void insertTrapListenerConfExt(long trapId, String cricString, String cricCondition, 
			String warString, String warCondition, String clrString, String clrCondition){
		
		String query =" Insert into AM_TRAPLISTENERCONFIG_EXT (TRAPID, CRITICALTHRESHOLD, CRITICALCONDITION"+
   	     ", WARNINGTHRESHOLD, WARNINGCONDITION, CLEARTHRESHOLD, CLEARCONDITION) "+
   	     "VALUES(?,?,?,?,?,?,?)";
		
		PreparedStatement ps = null;
		
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, trapId);
			ps.setString(2, cricString);
			ps.setString(3, cricCondition);
			ps.setString(4, warString);
			ps.setString(5, warCondition);
			ps.setString(6, clrString);
			ps.setString(7, clrCondition);
			
			ps.executeUpdate();
			
		}catch(Exception ex){
			AMLog.debug("TrapReceiverUtil :: insertTrapListenerConfExt():"+
			" Trap ID :" + trapId + " Exception "+ex.getMessage());
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Returns the update count, which is 0 both when no row has this TRAPID and when the statement
	 * throws; the log text names updateVarBindThresholds, the public caller.
	 */
	private static int updateTrapListenerConfExt(long trapId, String cricString,
			String cricCondition, String warString, String warCondition,
			String clrString, String clrCondition) {
		
		String query =" Update AM_TRAPLISTENERCONFIG_EXT set CRITICALTHRESHOLD = ?, CRITICALCONDITION = ?"+
		     ", WARNINGTHRESHOLD = ?, WARNINGCONDITION = ?, CLEARTHRESHOLD = ?, CLEARCONDITION = ? where TRAPID = ?";
		
		PreparedStatement ps = null;
		int returnRows = 0;
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, cricString);
			ps.setString(2, cricCondition);
			ps.setString(3, warString);
			ps.setString(4, warCondition);
			ps.setString(5, clrString);
			ps.setString(6, clrCondition);
			// TRAPID is bound last because it is the WHERE parameter, the seventh placeholder.
			ps.setLong(7, trapId);
			returnRows = ps.executeUpdate();
			
		}catch(Exception ex){
			AMLog.debug("TrapReceiverUtil :: updateVarBindThresholds():"+
			" Trap ID :" + trapId + " Exception "+ex.getMessage());
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
		
		return returnRows;
	}
	
	/**
	 * Rebuilds the submitted thresholds without touching the database and puts them on the request
	 * so the form can be shown again with its values. thresholdId is set to "0" each time.
	 */
	public static void retainVarBindFieldValues(HttpServletRequest request){
		String selCricVarBinds = request.getParameter("selCricVarBinds");
		String selWarVarBinds = request.getParameter("selWarVarBinds");
		String selClrVarBinds = request.getParameter("selClrVarBinds");
		
		request.setAttribute("thresholdId", "0");
		
		String cricString = createThresholdJson(selCricVarBinds, request, "cric");
		String warString = createThresholdJson(selWarVarBinds, request, "war");
		String clrString = createThresholdJson(selClrVarBinds, request, "clr");
		
		String cricCond = request.getParameter("cricCondition");
		String warCond = request.getParameter("warCondition");
		String clrCond = request.getParameter("clrCondition");
		
		// Going through JSON applies the same filtering as a save: rows with empty text are
		// dropped and order is reversed.
		List<Map<String, String>> cricMap = parseVarBindThreshold(cricString);
		List<Map<String, String>> warMap = parseVarBindThreshold(warString);
		List<Map<String, String>> clrMap = parseVarBindThreshold(clrString);
		
		
	    // A severity's list and its condition are exposed only when that severity has at least one
	    // entry, because parseVarBindThreshold returns null for an empty array.
	    if(cricMap != null){
	    	request.setAttribute("cricThresholds", cricMap);
	    	request.setAttribute("cricCond", cricCond);
	    }
	    	
	    if(warMap != null){
	    	request.setAttribute("warThresholds", warMap);
	    	request.setAttribute("warCond", warCond);
	    }
	    	
	    if(clrMap != null){
	    	request.setAttribute("clrThresholds", clrMap);
	    	request.setAttribute("clrCond", clrCond);
	    }

	}
	
	/**
	 * Returns a map whose "severity" is an Integer: 1 for critical, 4 for warning, 5 for clear, or
	 * -1 when none match, plus "rcaMessage". With no extension row or a failed query, every
	 * threshold text stays null, each check returns false, and the result is -1 with the unknown
	 * message and a null trap name.
	 */
	public static Map applyVarBindthreshold(Vector varbindings, long trapId, String message, String text){
		
		ResultSet rs=null;
		PreparedStatement ps = null;
		
		String cricCondition = null;
		String cricThresholdText = null;
		
		String warCondition = null;
		String warThresholdText = null;
		
		String clrCondition = null;
		String clrThresholdText = null;
		
		String trapName = null;
		int severity = -1;
		
		String rcaMessage = text;
		
		//Getting the thresholds from DB
		String query = "select AM_TRAPLISTENERCONFIG_EXT.*, AM_TRAPLISTENERCONFIG.TRAPNAME from AM_TRAPLISTENERCONFIG_EXT,AM_TRAPLISTENERCONFIG  where AM_TRAPLISTENERCONFIG_EXT.TRAPID = ? AND AM_TRAPLISTENERCONFIG.TRAPID=AM_TRAPLISTENERCONFIG_EXT.TRAPID";
		
		try{
			
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, trapId);
			
			rs = AMConnectionPool.executeQuery(ps);
			
			// Reads columns by position, so this relies on the extension table's columns being
			// TRAPID followed by the six threshold columns in insert order, with TRAPNAME appended
			// as column 8.
			if(rs.next()){
				cricThresholdText = rs.getString(2);
				cricCondition = rs.getString(3);
				warThresholdText = rs.getString(4);
				warCondition = rs.getString(5);
				clrThresholdText = rs.getString(6);
				clrCondition = rs.getString(7);
				trapName = rs.getString(8);
			}	
			
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		
		// Each builder collects "name condition value<br>" lines for matched varbinds; only the
		// builder of the severity that wins is put into the message.
		StringBuilder cricMatchedConditions = new StringBuilder();
		StringBuilder warMatchedConditions = new StringBuilder();
		StringBuilder clrMatchedConditions = new StringBuilder();
		
		// Checks run in priority order and the first match wins, so a trap that meets both the
		// critical and the warning rules is reported as critical.
		if(isConditionMatched(varbindings, cricCondition, cricThresholdText, message, cricMatchedConditions)){
			
			// Arguments are the trap label, the trap name, the event splitter, the matched
			// conditions and the original text, followed by empty fillers for the remaining slots.
			rcaMessage = FaultUtil.getString("am.fault.threshold.critical.message", 
					new Object[]{FormatUtil.getString("am.webclient.traplistener.status.trap"), trapName
							,FaultUtil.eventTextSplitterString, cricMatchedConditions.toString(), 
							text, "", "", "","","",""});
			
			// These codes are the ones getSeverityString maps back to "Critical", "Warning" and
			// "Clear".
			severity = 1;
			
		}else if(isConditionMatched(varbindings, warCondition, warThresholdText, message, warMatchedConditions)){
			rcaMessage = FaultUtil.getString("am.fault.threshold.warning.message", 
					new Object[]{FormatUtil.getString("am.webclient.traplistener.status.trap"), trapName
							,FaultUtil.eventTextSplitterString, warMatchedConditions.toString(), 
							text, "", "", "","","",""});
			severity = 4;
			
		}else if(isConditionMatched(varbindings, clrCondition, clrThresholdText, message, clrMatchedConditions)){
			rcaMessage = FaultUtil.getString("am.fault.threshold.clear.message", 
					new Object[]{FormatUtil.getString("am.webclient.traplistener.status.trap"),trapName
							,FaultUtil.eventTextSplitterString, clrMatchedConditions.toString(), 
							text, "", "", "","","",""});
			severity = 5;
			
		}else{			
			
			// The unknown message takes only three arguments, and severity remains -1.
			rcaMessage = FaultUtil.getString("am.fault.threshold.unknown.message", 
					new Object[]{FormatUtil.getString("am.webclient.traplistener.status.trap"), trapName, text});
			
		}

		Map toReturn = new HashMap();
		
		toReturn.put("severity", severity);
		toReturn.put("rcaMessage", rcaMessage);
		
		return toReturn;
	}
	
	/**
	 * text is the JSON array from createThresholdJson. WHOLE tests only the first entry against
	 * the message; AND needs every varbind entry to match; OR needs any one. Matched varbinds are
	 * added to builder when it is non-null.
	 */
	public static boolean isConditionMatched(Vector varbindings, String cond, String text, String message, StringBuilder builder){
		
		boolean isConditionMatched = true;
		
		AMThresholdApplier thresholdApplier = new AMThresholdApplier();
		SNMPUtil.getMibOperation();
		JSONArray arr = null;
		
		try{
			if(text != null){
				arr = new JSONArray(text);
			}
			
			// A null, empty or "[]" text returns false, so a severity with no stored thresholds
			// never matches.
			if(arr == null || (arr != null && arr.length() == 0)){
				return false;
			}
			else if(arr != null){
				
				if("WHOLE".equalsIgnoreCase(cond)){
					JSONObject obj = arr.getJSONObject(0);
					String varCond = obj.getString("varCondition");
					String varVal = obj.getString("varValue");
					
					// WHOLE ignores varId and every entry after the first, and it uses
					// checkForMatch rather than doesPatternMatch.
					return (Boolean) thresholdApplier.checkForMatch(message, varCond, varVal).get("isMatched");
					
				}else if("AND".equalsIgnoreCase(cond)){				
					
					for(int i = 0; i<arr.length(); i++){
						JSONObject obj = arr.getJSONObject(i);
						// A non-numeric varId throws NumberFormatException, which the
						// JSONException handler does not catch, so it reaches the caller.
						int varId = Integer.parseInt(obj.getString("varId"));
						String varCond = obj.getString("varCondition");
						String varVal = obj.getString("varValue");
						
						// A message entry returns its own result at once, so entries after it are
						// never checked; with [varbind 2, message], varbind 2 must match and the
						// message result then decides.
						if(varId == 100){//Message matching
							return (Boolean) thresholdApplier.checkForMatch(message, varCond, varVal).get("isMatched");
						}else if(varId <= varbindings.size()){	
							SnmpVarBind varbind = (SnmpVarBind) varbindings.get(varId-1);
							
							// A missing varbind or variable at that position is skipped, counting
							// neither for nor against the AND.
							if(varbind != null && varbind.getVariable() != null){
								String varBindValue = getVarBindValue(varbind.getVariable(),
														varbind.getObjectID());

								if(thresholdApplier.doesPatternMatch(varBindValue, varCond, varVal)){
									if(builder != null){
										// The line shows the MIB name of the OID, the display form
										// of the condition from conditionNumericRepHash, and the
										// threshold value.
										builder.append(getVarBindName(varbind.getObjectID())+" "+ FaultUtil.conditionNumericRepHash.get( varCond ) +" "+ varVal +"<br>");
									}
								}else{
									return false;
								}
							}			
						}else{
							return false;
						}
					}
					
				}else if("OR".equalsIgnoreCase(cond)){
					// OR starts false and returns true on the first varbind that matches; ids
					// beyond the received varbinds are skipped rather than failing.
					isConditionMatched = false;
					
					for(int i = 0; i<arr.length(); i++){
						JSONObject obj = arr.getJSONObject(i);
						int varId = Integer.parseInt(obj.getString("varId"));
						String varCond = obj.getString("varCondition");
						String varVal = obj.getString("varValue");
						
						if(varId == 100){//Message matching
							// Here the message is tested with doesPatternMatch, and its result,
							// even false, is returned at once, which ends the loop.
							return thresholdApplier.doesPatternMatch(message, varCond, varVal);
						}else if(varId <= varbindings.size()){
							SnmpVarBind varbind = (SnmpVarBind) varbindings.get(varId-1);
							
							if(varbind != null && varbind.getVariable() != null){
								String varBindValue = getVarBindValue(varbind.getVariable(),
														varbind.getObjectID());
								
								if(thresholdApplier.doesPatternMatch(varBindValue, varCond, varVal)){
									if(builder != null){
										builder.append(getVarBindName(varbind.getObjectID())+" "+ FaultUtil.conditionNumericRepHash.get( varCond ) +" "+ varVal +"<br>");
									}
									
									return true;
								}
							}				
						}
					}					
				}			
			}
		}catch(JSONException e){
			AMLog.debug("TrapReceiverUtil :: isConditionMatched() - JSonException -- text --> "+text);
			e.printStackTrace();
		}
		
		// Reached with true when every AND entry matched or was skipped, and with false when no OR
		// entry matched.
		return isConditionMatched;
	}
	
	/**
	 * Prefers the MIB node's name, falls back to the MIB's string form of the OID when no node is
	 * found, and uses the tag string when no MIB operations are available. Returns null for a null
	 * OID.
	 */
	public static String getVarBindName(SnmpOID snmpoid)
	  {
	    MibOperations mibOps = SNMPUtil.getMibOperation();
	    String varbindName = null;
	    if (snmpoid != null)
	    {
	    	varbindName = snmpoid.toTagString();
	    	if (mibOps != null)
	    	{
	    		MibNode node = mibOps.getMibNode(snmpoid);
	    		if (node != null)
	    		{
	    			varbindName = node.toString();
	    		}
	    		else
	    		{
	    			varbindName = mibOps.toString(snmpoid);
	    		}
	    	}
	    }
	    return varbindName;
	  }
	
	/**
	 * Toggles the leading dot: ".1.3.6" gives "1.3.6" and "1.3.6" gives ".1.3.6"; an empty string
	 * gives ".".
	 */
	public static String getTempOID(String oid) {
		if (oid == null) {
			return null;
		}
		if (oid.startsWith(".")) {
			return oid.substring(1, oid.length());
		} else {
			return "."+oid;
		}
	}
	
	/**
	 * Matches the name exactly through TRAPNAME = ?. A query failure is printed and reported as
	 * false, meaning the name does not exist.
	 */
	public static boolean isTrapListenerNameExists(String trapName){
		ResultSet rs = null;
		String query = "select * from AM_TRAPLISTENERCONFIG where TRAPNAME= ?";
		PreparedStatement ps = null;
		try {
			 ps = AMConnectionPool.getPreparedStatement(query);
			 ps.setString(1, trapName);
			 rs = ps.executeQuery();
			 if(rs.next()){
				 return true;
			 }
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return false;
	}
	
	/**
	 * Creates a managed object of type "Trap" with the name as both resource and display name. Its
	 * resource id is the trapid the other methods take; -1 means creation failed.
	 */
	public static long createTrapListenerMO(String trapName) {
		AMManagedObjectDao dao = null;AMManagedObject ammo = null;
		long trapid = -1;
		try
		{
			dao = AMManagedObjectDao.getAMManagedObjectDao();
			ammo = new AMManagedObject();
			ammo.setRESOURCENAME(trapName);
			ammo.setType( "Trap" );
			ammo.setDISPLAYNAME( trapName );
			ammo.setDESCRIPTION("SNMP Trap Listener is added");
			dao.create( ammo );
			trapid = ammo.getRESOURCEID();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return trapid;
	}
	
	/**
	 * Only the trap name is decoded with decodeSplCharacters before storage; all other values are
	 * written as given, including null strings.
	 */
	public static void insertToTrapListenerConfig(long trapid, String trapname, long status,
			long version, long severity, String traphost, String trapCustomVarbinds, int associateTrapSeverity, int associateMG, String varBindCondition, String varBindFilter){
		/*Insert the data into DB table AM_TRAPLISTENERCONFIG*/
		String query = "insert into AM_TRAPLISTENERCONFIG (TRAPID,TRAPNAME,TRAPSTATUS,TRAPVERSION,TRAPSEVERITY,TRAPHOST, TRAPVARBINDS, ASSOCIATE_TRAPSEVERITY, ASSOCIATE_MONITORGROUP, VARBIND_FILTER_CONDITION, VARBIND_FILTER) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		PreparedStatement ps1 = null;
		try {
			ps1 = AMConnectionPool.getPreparedStatement(query);
			ps1.setLong(1, trapid);
			ps1.setString(2, FormatUtil.decodeSplCharacters(trapname));
			ps1.setLong(3, status);
			ps1.setLong(4, version);
			ps1.setLong(5, severity);
			ps1.setString(6, traphost);
			ps1.setString(7, trapCustomVarbinds);
			ps1.setInt(8, associateTrapSeverity);
			ps1.setInt(9, associateMG);
			ps1.setString(10, varBindCondition);
			ps1.setString(11, varBindFilter);
			ps1.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(ps1 != null){
				AMConnectionPool.closePreparedStatement(ps1);
			}
		}
	}
	
	public static void insertToThresholdMapper(long trapid, long thresholdVal)
	{
		// Values are inserted by position: trap id, the fixed value 3200, then the threshold id,
		// so this depends on the table's column order.
		String mapperQuery = "insert into AM_ATTRIBUTETHRESHOLDMAPPER values ( ?, 3200, ? )";
		PreparedStatement ps = null;
		try 
		{
			ps = AMConnectionPool.getPreparedStatement(mapperQuery);
			ps.setLong(1, trapid);
			ps.setLong( 2, thresholdVal );
			ps.executeUpdate();
		}
		catch (Exception ex) {ex.printStackTrace();}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * "v1" writes generic type, specific type ("0" when null) and OID to the v1 table. Every other
	 * version, including "v3" and null, writes the OID to the v2c table, and "v3" also stores the
	 * user name in the v3 table.
	 */
	public static void insertVersionSpecificTrapConfig(long trapid, String trapVersion, int generictype, String specifictype, String oid, String v3UserName){
		String v1Query = "INSERT INTO AM_V1TRAPCONFIG VALUES(?, ?, ?, ?)";
		String v2Query = "INSERT INTO AM_V2CTRAPCONFIG VALUES(?, ?)";
		String v3Query = "INSERT INTO AM_V3TRAPCONFIG VALUES(?, ?)";
		PreparedStatement ps = null;
		PreparedStatement v3Ps = null;
		try{
			if("v1".equalsIgnoreCase(trapVersion)){
				
				if(specifictype == null) {
					specifictype = "0";
				}
				ps = AMConnectionPool.getPreparedStatement(v1Query);
				ps.setLong(1, trapid);
				ps.setInt(2, generictype);
				ps.setString(3, specifictype);
				ps.setString(4, oid);
			}
			else
			{
				ps = AMConnectionPool.getPreparedStatement(v2Query);
				ps.setLong(1, trapid);
				ps.setString(2, oid);
			}
			
			if(ps != null){
				ps.executeUpdate();
			}
			if("v3".equalsIgnoreCase(trapVersion)){
				v3Ps = AMConnectionPool.getPreparedStatement(v3Query);
				v3Ps.setLong(1, trapid);
				v3Ps.setString(2, v3UserName);
				v3Ps.executeUpdate();
			}
		}
		catch(Exception ex){ 
			ex.printStackTrace(); 
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(v3Ps);
		}
	}
	
	/**
	 * Mirrors insertVersionSpecificTrapConfig with UPDATEs, so a trap lacking the matching row is
	 * left unchanged and no insert follows. The v3 user name is decoded before it is stored.
	 */
	public static void updateVersionSpecificTrapConfig(long trapid, String trapVersion, int generictype, String specifictype, String oid, String v3UserName){
		String v1Query = "update AM_V1TRAPCONFIG set GENERICTYPE=?, SPECIFICTYPE=?, ENTERPRISEOID=? where TRAPID= ?";
		String v2Query = "update AM_V2CTRAPCONFIG set TRAPOID=? where TRAPID= ?";
		String v3Query = "update AM_V3TRAPCONFIG set USERNAME=? where TRAPID= ?";
		PreparedStatement ps = null;
		PreparedStatement v3Ps = null;
		try{
			if("v1".equalsIgnoreCase(trapVersion)){
				
				if(specifictype == null) {
					specifictype = "0";
				}
				ps = AMConnectionPool.getPreparedStatement(v1Query);
				ps.setInt(1, generictype);
				ps.setString(2, specifictype);
				ps.setString(3, oid);
				ps.setLong(4, trapid);
			}
			else
			{
				ps = AMConnectionPool.getPreparedStatement(v2Query);
				ps.setString(1, oid);
				ps.setLong(2, trapid);
			}
			
			if(ps != null){
				ps.executeUpdate();
			}
			if("v3".equalsIgnoreCase(trapVersion)){
				v3Ps = AMConnectionPool.getPreparedStatement(v3Query);
				v3Ps.setString(1, FormatUtil.decodeSplCharacters(v3UserName));
				v3Ps.setLong(2, trapid);
				v3Ps.executeUpdate();
			}
		}
		catch(Exception ex){ 
			ex.printStackTrace(); 
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(v3Ps);
		}
	}
	
	/**
	 * Maps each group id as parent of the trap. A non-numeric id makes parseInt throw, a trapid
	 * beyond int range makes Math.toIntExact throw, and neither exception is caught here.
	 */
	public static void associateMonitorGroups(long trapid, List<String> monitorGroupIds){
		if(monitorGroupIds != null && !"null".equals(monitorGroupIds)){
			for (int i=0; i< monitorGroupIds.size(); i++) {
					DBUtil.insertParentChildMapper(Integer.parseInt(monitorGroupIds.get(i)),Math.toIntExact(trapid));
		   }
		}
	}
	
	/**
	 * STRING values go through the MIB, when it is available, so they come out as text. All other
	 * types use SnmpVar.toString. Returns "" for a null variable.
	 */
	public static String getVarBindValue(SnmpVar variable,
			SnmpOID snmpoid)
	  {
	    MibOperations mibOps = SNMPUtil.getMibOperation();
	    String variableValue = "";
	    if (variable != null)
	    {
	    	String variableType = variable.getTypeString();
	    	if ("STRING".equalsIgnoreCase(variableType) && mibOps != null) {
	    		variableValue = mibOps.toString(variable,snmpoid);
	    	}
	    	else
	    	{
	    		variableValue = variable.toString();
	    	}
	    }
	    return variableValue;
	  }
	
	/**
	 * Turns the codes from applyVarBindthreshold back into labels, with 0 shown as "Varbind
	 * based"; -1 or any other code yields "".
	 */
	public static String getSeverityString(long severity){
		
		if(severity == 1){
			return "Critical";
		}else if(severity == 4){
			return "Warning";
		}else if(severity == 5){
			return "Clear";
		}else if(severity == 0){
			return "Varbind based";
		}
		return "";
	}
}
