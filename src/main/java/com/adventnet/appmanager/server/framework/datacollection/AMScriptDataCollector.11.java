package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

public class AMScriptDataCollector implements AMMonitorInf {

	protected String error_message = "";

	protected int availabilityid = 2200;
	protected int healthid = 2201;
	protected int responsetimeid = 2202;
	protected long collectiontime = -1;

	protected long exit_code = 0l;
	protected AMThresholdApplier thresholdobj = null;
	
	
    protected long exit_code1 = 0l;
    protected String serversite = "1";
	protected String message="";
	protected String healthmessage="";
	protected String availaiblityRCAmessage ="";
	protected boolean scriptmessage = false;
	protected boolean scripthealth = false;
	protected double responseTime =0.0;
	protected int availability = 1;
	protected int health = 5;
	protected boolean connectException = false;
	protected boolean  isTimedoutOccurs =false;
	protected String scalar_numeric = "AM_Script_Numeric_Data";	
	protected String scalar_string = "AM_Script_String_Data";
	
	protected String amcreated = "NO";
	
	protected String custom_error_message = "am.datacollection.success";
	protected ArrayList custom_errors = new ArrayList();
	
	public HashMap dataMap = null;
	public ArrayList configidList = null;
	public String url = "";
	public ArrayList scalarrawattlist = null;
	
	
	/**Updates the resource table's resourcename, displayname and description for a script monitor
	 * @param mo_name
	 * @param resourceid
	 * @param displayname
	 */
	private void updateMOname(String mo_name, Long resourceid, String displayname) {

		PreparedStatement ps = null;
		try {
			String description = "Script Table  Monitoring: for " + mo_name;
			ps = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ManagedObject SET RESOURCENAME=?, DISPLAYNAME= ?,DESCRIPTION =? WHERE RESOURCEID = ?");

			ps.setString(1, mo_name);
			ps.setString(2, displayname);
			ps.setString(3, description);
			ps.setLong(4, resourceid.longValue());

			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);

		}
	}
	
	private void rowEntry(int resourceid,int tableid,Long rowid)
	{
		try
		{
			String qry = "insert into AM_TABLE_ROWS values("+resourceid+","+tableid+","+rowid+")";
			AMConnectionPool.executeUpdateStmt(qry);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
	}
	
	

	/**
	 * Strips the comment markers, the words "starts" and "table" and the first two double quotes.
	 * For example, <-- table "abte3" starts --> gives abte3. Each replaceFirst removes only the
	 * first match, so a name that itself contains "table" or "starts" is altered as well.
	 */
	protected static String getTablename(String line) {
		// Table starts table "abte3"
		String toreturn = line.replaceFirst("<--", "");
		toreturn = toreturn.replaceFirst("-->", "");
		toreturn = toreturn.trim();
		toreturn = toreturn.replaceFirst("starts", "");
		toreturn = toreturn.replaceFirst("table", "");
		toreturn = toreturn.trim();
		toreturn = toreturn.replaceFirst("\"", "");
		toreturn = toreturn.replaceFirst("\"", "");
		toreturn = toreturn.trim();

		return toreturn;
	}

	/**
	 * Returns one more than the highest attribute id at or above 20000. With no such row, a null
	 * maximum or a query failure it returns 20001, so ids from this range start at 20001.
	 */
	public static int getAttributeId() {
		ResultSet rs = null;
		String query = "select max(attributeid) from AM_ATTRIBUTES where attributeid>=20000";
		int temp_attid = 20000;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				// Some drivers give the text "null" for an empty aggregate, so both a Java null
				// and that string are handled as no rows.
				if (rs.getString(1) != null) {
					if (!rs.getString(1).equalsIgnoreCase("null"))
						temp_attid = rs.getInt(1) + 1;
					else
						temp_attid = ++temp_attid;
				} else {
					temp_attid = ++temp_attid;
				}
			} else {
				temp_attid = ++temp_attid;
			}
		} catch (SQLException sqlexc) {
			temp_attid = ++temp_attid;
			sqlexc.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return temp_attid;
	}

	public void alertGeneration(int resourceid, boolean isScriptexecutionfailed) {
		AMConnectionPool.getInstance();
		if (!isScriptexecutionfailed) {
			// An exit code of 0 keeps the current availability unless serversite is "2", where
			// exit_code1 decides; a nonzero exit code always marks the monitor down.
			if (exit_code == 0l) {
				if(serversite != null && (serversite.equals("2"))){
					if(exit_code1!=0) {
						availability = 0;
					}else {
						availability = 1;
						error_message = "";
					}
				}
			} else {
				availability = 0;
				// A custom message that already carries an exit code is shown with the url;
				// otherwise a generic exit-code message is built only if no error text was set
				// earlier.
				if(custom_error_message.indexOf("Exit code") != -1){
                    error_message = FormatUtil.getString("am.scriptmonitor.scripterrormessage.url.text", new String[]{custom_error_message, url});
                }
				else if (error_message.trim().equals("")) {
					error_message = FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text.url", new String[] {String.valueOf(exit_code), url });				
				}
			}
		} else{
			if (connectException) {
				availability = 0;
                error_message = FormatUtil.getString("am.scripthost.connectexception.error");
                custom_error_message = error_message;
            } else if(isTimedoutOccurs) {
                availability = 0;
                error_message = FormatUtil.getString("am.scriptmonitor.scripterrormessage.url.text", new String[]{custom_error_message, url});
                custom_error_message = error_message;
            }else{
                availability = 0;
                if(custom_error_message.indexOf("Exit code") != -1){
                    error_message = FormatUtil.getString("am.scriptmonitor.scripterrormessage.url.text", new String[]{custom_error_message, url});
                    custom_error_message = error_message;
                }
            }				
        }
		
		// Resources whose health id is 4301 record response time under attribute 4303 instead of
		// the default 2202.
		if(healthid == 4301) {
			responsetimeid = 4303;
		}
		// A message reported by the script itself replaces any error text built above.
		if(scriptmessage) {
			error_message = message;
		}

		try {
			// An available monitor never carries an error message into the threshold check.
			if(availability == 1){
			     error_message = "";
            }
			thresholdobj.applyThreshold(resourceid, availabilityid, availability, collectiontime, error_message);
			thresholdobj.applyThreshold(resourceid, responsetimeid, responseTime, collectiontime);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// applyRCA returning -1 is mapped to 5 before storing. This local health hides the health
		// field set from script_health.
		int health = new AMRCAnalyser().applyRCA(resourceid, healthid, collectiontime);
		if(health == -1){
            health = 5;
        }
		// Values are concatenated into the SQL text, so responseTime and collectiontime are stored
		// in their Java string form.
		String query = "insert into AM_ManagedObjectData values(" + resourceid + "," + availability + "," + health + "," + responseTime + "," + collectiontime + ")";
		String query2 = "insert into " + scalar_numeric + " values(" + resourceid + "," + responsetimeid + "," + responseTime + "," + responseTime + "," + collectiontime + ")";

		try {
			AMConnectionPool.executeUpdateStmt(query);
			AMConnectionPool.executeUpdateStmt(query2);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	public void insertAttributes(int resourceid, char delimiter, HashMap ht) {
		ArrayList attributes = new ArrayList();
		Properties p = new Properties();
		HashMap op_exp = parseAttributes(resourceid, attributes, p);
		tablesEntry(op_exp, ht, attributes, resourceid, p);
	}
	
	/**
	 * The attribute layout is parsed from baseid, but the values are stored under resourceid. This
	 * lets a monitor reuse another resource's attribute definitions.
	 */
	public void insertAttributes(int resourceid, char delimiter, HashMap ht, int baseid) {
		ArrayList attributes = new ArrayList();
		Properties p = new Properties();
		HashMap op_exp = parseAttributes(baseid, attributes, p);
		tablesEntry(op_exp, ht, attributes, resourceid, p);
		
	}

	public void tablesEntry(HashMap op_exp, HashMap ht, ArrayList attributes, int resourceid, Properties att_mapper) {
		double scriptresponsetime = 0.0;
		updateErrorMessage(op_exp, ht, resourceid);
		Hashtable scalarRawvalues = new Hashtable();
		HashMap configMap = new HashMap();
		ArrayList<HashMap<String,String>> thresAttrsList=new ArrayList<HashMap<String,String>>();
		
		for (int i = 0; i < attributes.size(); i++) {
			String query = null;
			int temp = -1;
			try {
				// A missing or non-numeric attribute id leaves temp at -1, and the value is then
				// stored under attribute id -1.
				String props_val = (String) att_mapper.getProperty((String) attributes.get(i));
				boolean configAtt = false;
				if (props_val != null) {
					try {
						temp = Integer.parseInt(props_val);
					} catch (Exception exc) {
						AMLog.debug("1. There is no required attributeid");
					}
				} else {
					AMLog.debug("2. There is no required attributeid");
				}
				// Configuration attributes are gathered into configMap rather than written to the
				// script data tables.
				if(configidList != null && configidList.contains(props_val)) {
					configAtt = true;
				}
				// String.valueOf turns a missing value into the text "null", so attrValue is never
				// null here and an absent attribute is not treated as no data; it falls through to
				// the type checks below.
				String attrValue = String.valueOf(ht.get(attributes.get(i)));
				boolean verifyNodata = false;
				if(attrValue != null && ((attrValue.trim().equalsIgnoreCase("N.D")) || ("".equals(attrValue.trim())) || ("-".equals(attrValue.trim())))) {
					verifyNodata = true;
				}
				if(verifyNodata) 
				{
					// no data for this attribute, nothing is stored
				}
				else if (!(String.valueOf(op_exp.get(attributes.get(i))).trim().equalsIgnoreCase("numeric") || String.valueOf(op_exp.get(attributes.get(i))).trim().equalsIgnoreCase("float"))) {
					String message="";
					String attribute = String.valueOf(attributes.get(i));
					String value = String.valueOf(ht.get(attribute));
					if(!configAtt) {
						query = "insert into " + scalar_string + " values(?,?,?,?)";
						PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
						try {
							ps.setInt(1, resourceid);
							ps.setInt(2, temp);
							ps.setString(3, value);
							ps.setLong(4, collectiontime);
							ps.executeUpdate();
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							AMConnectionPool.closePreparedStatement(ps);
						}
						if (ht.get(attributes.get(i)) != null) {
							if (Constants.isThresholdPresent(String.valueOf(temp), String.valueOf(resourceid))) {
								thresholdobj.applyPatternMatcher(resourceid, temp, (String) ht.get(attributes.get(i)), collectiontime, message);
							}
						}
					} else {
						String val = (String)ht.get(attributes.get(i));
								if(val != null) {
								configMap.put(props_val, val);
								}
					}
				} else if(String.valueOf(op_exp.get(attributes.get(i))).trim().equalsIgnoreCase("numeric") || String.valueOf(op_exp.get(attributes.get(i))).trim().equalsIgnoreCase("float")) {
					AMLog.info("Script DC : [#" + resourceid + "#] Numeric attrbutes");
					String temporary = null;
					double value = -1;
					boolean proceed = true;
					// The raw value must be non-null and non-empty before parsing; otherwise the
					// insert is built with the text null for both value columns.
					if (ht.get(attributes.get(i)) != null && !ht.get(attributes.get(i)).equals("")) {
						try {
							if(dataMap != null && dataMap.containsKey(props_val)) {
								HashMap attrdatamap = (HashMap) dataMap.get(props_val);
								if(ht.get(attributes.get(i)) != null) {
									scalarRawvalues.put(props_val, (String) ht.get(attributes.get(i)));
								}
								long resid = Long.parseLong(String.valueOf(resourceid));
								value = getProcessedValue(attrdatamap, scalarRawvalues, -1, resid, true);
							} else {
								value = Double.parseDouble(String.valueOf(ht.get(attributes.get(i))));
							}

							if(scalarrawattlist != null && scalarrawattlist.contains(props_val)) {
								scalarRawvalues.put(props_val, (double) value);
							}

							// Values of attributes ending in .response_time are summed; for health
							// id 4301 the sum becomes the monitor's response time.
							if (((String) attributes.get(i)).endsWith(".response_time")) {
								scriptresponsetime = scriptresponsetime + value;
							}


							if(configAtt) {
								configMap.put(props_val, value);
							}

							// Only when amcreated is not "NO" does a value of -1 suppress the
							// insert and threshold; with "NO" a parsed -1 is stored like any other
							// number.
							if(!(amcreated.equalsIgnoreCase("NO"))) {
								if(value != -1) {
									proceed = true;
								} else {
									proceed = false;
								}
							}
							if(proceed && !configAtt ) {
								query = "insert into " + scalar_numeric + " values(" + resourceid + "," + temp + "," + value + "," + value + "," + collectiontime + ")";
								if (Constants.isThresholdPresent(String.valueOf(temp), String.valueOf(resourceid))) {
									if ((String.valueOf(op_exp.get(attributes.get(i))).trim().equalsIgnoreCase("float"))) {
										thresAttrsList.add(thresholdobj.addToApplyThresholdList(String.valueOf(resourceid), String.valueOf(temp), String.valueOf(value), "3"));
									} else {
										thresAttrsList.add(thresholdobj.addToApplyThresholdList(String.valueOf(resourceid), String.valueOf(temp), String.valueOf(value), "0"));
									}
								}
							}
						} catch (NumberFormatException nfe) {
							// On a parse failure temporary is still null, so the query stores null
							// values; it is executed below because proceed keeps its default of
							// true.
							query = "insert into " + scalar_numeric + " values(" + resourceid + "," + temp + "," + temporary + "," + temporary + "," + collectiontime + ")";
							AMLog.fatal("Script DC :[#" + resourceid + "#]Query Failed:: ===>" + query);
						}
					} else {
						query = "insert into " + scalar_numeric + " values(" + resourceid + "," + temp + "," + temporary + "," + temporary + "," + collectiontime + ")";
					}
					if(proceed && !configAtt) {
						AMConnectionPool.executeUpdateStmt(query);
					}
				}
			} catch (SQLException sqlexc) {
				sqlexc.printStackTrace();
			}
			// This runs inside the loop, so the accumulated configMap is handed over again after
			// every attribute once it holds an entry, not once at the end.
			if(!configMap.isEmpty()) {
                NewMonitorUtil.insertConfigurationDetails(configMap, resourceid, collectiontime, false);
            }

		}//end of for loop
		// Numeric thresholds are collected during the loop and applied in one call here; string
		// attributes were pattern-matched one by one as they were stored.
		thresholdobj.applyThresholdForMultipleAttrs(thresAttrsList, collectiontime);
		
		if(healthid == 4301) {
			responseTime=scriptresponsetime;
		}

	}

	/**
	 * Reads the reserved script_* keys from the script output into the collector state that
	 * alertGeneration later uses. A malformed exit code, health or response time is logged and the
	 * previous value is kept.
	 */
	protected void updateErrorMessage(HashMap op_exp , HashMap ht , int resourceid){	
		
		if(op_exp.size() == ht.size()) {
			AMLog.warning("Both the expected output and the produced output are same in number for resource " + resourceid); 
		} else {
			AMLog.debug("Both the expected output and the produced output are different in number for resource " + resourceid);
		}
		if(ht.get("script_availability") != null) {
			scriptmessage = true;
			try {
				exit_code = Long.parseLong(String.valueOf(ht.get("script_availability")).trim());
				// exit_code1 keeps the script-reported code so that alertGeneration can still test
				// it on the serversite "2" path.
				exit_code1 = exit_code;
			}catch (Exception ex) {
				ex.printStackTrace();	
			}
			// The default availability message is set only when amcreated is not "YES"; an
			// explicit script_message replaces it in either case.
			if(!amcreated.equals("YES")) {
				message = FormatUtil.getString("am.webclient.scriptavail.value")+" "+exit_code1;
				}
			if(ht.get("script_message") != null) {
				if(ht.get("script_message_args") != null) {
					message = FormatUtil.getString((String)ht.get("script_message"),getArgs((String)ht.get("script_message_args")));
				} else {
					message = FormatUtil.getString((String)ht.get("script_message"));
				}
			}
		}
		if(ht.get("script_health") != null) {
			scripthealth = true;
			try {
				health = Integer.parseInt((String)ht.get("script_health"));
			}catch (Exception ex) {
				ex.printStackTrace();	
			}
			if(ht.get("script_health_message") != null) {
				if(ht.get("script_health_message_args") != null) {
					healthmessage = FormatUtil.getString((String)ht.get("script_health_message"),getArgs((String)ht.get("script_health_message_args")));
				} else {
					healthmessage = FormatUtil.getString((String)ht.get("script_health_message"));
				}
			}
		}
		if(ht.get("script_rca_message") != null) {
			if(ht.get("script_rca_message_args") != null) {
				availaiblityRCAmessage = FormatUtil.getString((String)ht.get("script_rca_message"),getArgs((String)ht.get("script_rca_message_args")));
			} else {
				availaiblityRCAmessage = FormatUtil.getString((String)ht.get("script_rca_message"));
			}
		}
		if(ht.get("script_responsetime") != null) {
			try {
				responseTime = Double.parseDouble(String.valueOf(ht.get("script_responsetime")).trim());
			}catch (Exception ex) {
				ex.printStackTrace();	
			}
			
		}
		if(ht.get("custom_dc_error_message") != null) {
			custom_errors.add(ht.get("custom_dc_error_message"));
			
		}
		if(ht.get("custom_dc_error_code") != null) {
			custom_errors.add(ht.get("custom_dc_error_code"));
			
		}
		
	}
	
	/**
	 * Message arguments are split on commas only, so an argument cannot contain a comma. For
	 * example, "a,b" gives two arguments.
	 */
	private String[] getArgs(String string) {
		return string.split(",");
	}
	
}
