/*
 * Checks and stores the custom instrumentation settings of an APM Insight application, and reads
 * them back for display. updateClientCustomInstrument accepts either JSON text or line-based
 * "class:methods:component" text and turns both into a JSON object, with addToInstrumentationList
 * merging text entries class by class. It then either creates a new configuration for the
 * application and each of its instances or, when a stored one differs, rewrites it through
 * updateConfigurations, which writes a file and saves the file reference in the database.
 * getInstrumentationDetailsfromFile rebuilds the text lines from a stored text-format
 * configuration. getAssociatedAppIdAsList maps monitor resource ids to application ids.
 */
package com.calvodex.apminsight.apm.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.apminsight.common.util.FileUtil;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.dao.InstanceInfo;
import com.calvodex.apminsight.server.dao.InstanceType;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.mo.ApmInsightMOCreater;
import com.calvodex.apminsight.server.util.APMInsightUtil;
import com.calvodex.apminsight.server.util.InsightUtilApi;
import com.me.apm.server.audit.AuditUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ApmInsightCustomInstrumentUtil {

	/**
	 * Values of instrumentation_type, which is saved with the configuration and later decides
	 * whether it is shown back as text lines or as the stored JSON.
	 */
	public static final Integer APMINSIGHT_CUSTOM_INSTRUMENTATION_TEXT_FORMAT = 1;
	public static final Integer APMINSIGHT_CUSTOM_INSTRUMENTATION_JSON_FORMAT = 2;
	/**
	 * String.matches tests the entire string against this pattern, so an input is flagged when
	 * every one of its characters comes from this set.
	 */
	public static final String APMINSIGHT_CHECK_INVALID_TAGS = "[!{}@#$%^&()';\"?+=<>]+";

	/* Updating Client Configurations */
	public static void updateClientCustomInstrument(Map<String, Object> inputParams, Long applicationId) {
		// Does nothing but the audit unless both input keys are present and the monitor is not
		// deleted; any rejected or failed input leaves the stored configuration unchanged.
		boolean isError = false;
		boolean isJson = false;
		Integer instrumentationType = APMINSIGHT_CUSTOM_INSTRUMENTATION_TEXT_FORMAT;
		ApmReferencedUtil apmutil = new ApmReferencedUtil();
		
		if(inputParams.containsKey("instrumentation_type") && inputParams.containsKey("custom_instrumentation") && !(apmutil.isMonitorDeleted(applicationId))) {
			
			// type Json format
			if(Integer.parseInt(inputParams.get("instrumentation_type").toString()) == APMINSIGHT_CUSTOM_INSTRUMENTATION_JSON_FORMAT) {
				// JSON format: non-empty input must parse to a JSON object. Malformed text, or a
				// top-level array that fails the cast, lands in the catch and is rejected.
				try {
					if(inputParams.get("custom_instrumentation").toString().trim().length()>0) {
						JSONObject json = (JSONObject) new JSONParser().parse(inputParams.get("custom_instrumentation").toString());
						inputParams.put( "custom_instrumentation", json);
						isJson = true;	
					}
					else {
						// Blank JSON input is accepted and saved as an empty object.
						isJson = true;
						inputParams.put( "custom_instrumentation",  new JSONObject());
					}
					instrumentationType = APMINSIGHT_CUSTOM_INSTRUMENTATION_JSON_FORMAT;
				} catch (Exception e) {
					isJson = false;
					AMLog.debug("APM Insight :: [ApmInsightCustomInstrumentUtil] :: [updateClientCustomInstrument]::Exception while parsing JSON. "+e.getMessage());
				}
				// Reached only when JSON parsing failed. Such input is rejected and not saved.
				if(!isJson) {
					isError = true;
					AMLog.debug("APM Insight :: [ApmInsightCustomInstrumentUtil] :: [updateClientCustomInstrument]:: INVALID TAGS present in the JSON");
				}
				
			}
			//String
			else {
				// Text format: rejected inputs skip the saving step below.
				if(inputParams.get("custom_instrumentation").toString().matches(APMINSIGHT_CHECK_INVALID_TAGS)) {
					isError = true;
					AMLog.debug("APM Insight::[ApmInsightCustomInstrumentUtil] :: [updateClientCustomInstrument]:: INVALID TAGS present in the input string");
				}
				else if(inputParams.get("custom_instrumentation").toString().trim().length()>0){

					//convert the text format config to the JSON format 
					try {

						// Splits on the two characters "/n" as well as on a line break.
						String[] packageList = inputParams.get("custom_instrumentation").toString().split("/n|\\r?\\n");
						// An org.json object is used here because addToInstrumentationList works
						// on that type, while the JSON branch uses json-simple.
						org.json.JSONObject convertedJson = new org.json.JSONObject();

						for(int i = 0; i < packageList.length ; i++) {
							String packages = packageList[i];
							// Blank lines are skipped.
							if(packages.trim().length()>0) {
								String params[]= packages.split(":");
								// String.split drops trailing empty parts, so "A:foo:" yields two
								// parts and "A:" one. A line with more than two colons matches
								// none of the branches below and adds nothing.
								String className = params[0];
								
								//className:methodName:componentName
								if(params.length == 1) {
									// A bare class name such as "com.x.A" gives
									// {"com.x.A":{"*":"DEFAULT"}}, where "*" stands for all
									// methods.
									convertedJson = addToInstrumentationList(convertedJson,className,"*","DEFAULT");
								}
								else if(params.length == 2) {
									if(params[1].trim().length()>0) {
										// Each comma-separated method gets its own entry, all
										// mapped to DEFAULT.
										String methodNamesList[] = params[1].split(",");
										for(String methodName : methodNamesList) {
											convertedJson = addToInstrumentationList(convertedJson,className,methodName,"DEFAULT");
										}	
									}
									else {
										convertedJson = addToInstrumentationList(convertedJson,className,"*","DEFAULT");
									}
								}
								else if(params.length == 3) {
									// Only the first listed component is used, so
									// "A:foo,bar:db,cache" gives {"A":{"foo":"db","bar":"db"}}.
									if(params[1].trim().length()>0) {
										if(params[2].trim().length()>0) {
											String methodNamesList[] = params[1].split(",");
											String componentNames[] = params[2].split(",");
											for(String methodName : methodNamesList) {
												convertedJson = addToInstrumentationList(convertedJson,className,methodName,componentNames[0]);
											}	
										}
										else {
											String methodNamesList[] = params[1].split(",");
											for(String methodName : methodNamesList) {
												convertedJson = addToInstrumentationList(convertedJson,className,methodName,"DEFAULT");
											}	
										}
									}
									else {
										// "A::db" has no method part, so all methods map to the
										// component: {"A":{"*":"db"}}.
										if(params[2].trim().length()>0) {
											String componentNames[] = params[2].split(",");
											convertedJson = addToInstrumentationList(convertedJson,className,"*",componentNames[0]);
										}
										else {
											convertedJson = addToInstrumentationList(convertedJson,className,"*","DEFAULT");
										}
									}
								}
							}
						}
						
						// add the JSON object to the main input params
						inputParams.put("custom_instrumentation",convertedJson);
						
					}catch(Exception e) {
						AMLog.debug("APM Insight :: [ApmInsightCustomInstrumentUtil] :: [updateClientCustomInstrument]:: Exception in creating JSONObject from text format. "+e.getMessage());
					}
					
				}
				
				// if text format-empty 
				else if(inputParams.get("custom_instrumentation").toString().trim().length()==0) {
					// Blank text is saved as an empty object, as in the JSON branch.
					inputParams.put( "custom_instrumentation",  new JSONObject());
				}
			}

			// Saving compares the new configuration with the stored one by their string forms.
			if(!isError) {
				try {
					JSONObject newconfigParams = new JSONObject();
					if(inputParams.get("custom_instrumentation").toString().trim().length()>0) {
						newconfigParams.put("custom_instrumentation", inputParams.get("custom_instrumentation"));
					}
					else {
						newconfigParams.put("custom_instrumentation",""); 
					}

					// A null result means the application has no stored configuration yet, which
					// leads to the create branch below.
					JSONObject configParams = ApmInsightMOCreater.readInstrumentedPackages(applicationId);				
					String newObject = inputParams.get("custom_instrumentation").toString();
					if(configParams != null) {
						// Identical settings are not written again.
						if(configParams.get("custom_instrumentation").toString().equals(newObject)){
							AMLog.debug("APM Insight :: [ApmInsightCustomInstrumentUtil] :: [updateClientCustomInstrument]:: Configurations provided is equal ");
						}
						else if(System.currentTimeMillis() > Long.parseLong(configParams.get("time").toString())) {
							Long userId = InsightUtilApi.getActualUserId();
							String queryName = "update.custom.instrumentation";
							// The application row is written first, then each instance row. Every
							// call stamps its own time into the shared newconfigParams object.
							updateConfigurations(applicationId, newconfigParams, instrumentationType, userId, queryName);
							//updating for each instanceids
							for (Long instanceId : APMInsightDBUtil.getInstanceIdsForAppId(applicationId)) {
								updateConfigurations(instanceId, newconfigParams, instrumentationType, userId, queryName);
							}
							AMLog.debug("APM Insight :: [ApmInsightCustomInstrumentUtil] :: [updateClientCustomInstrument]:: Given packages Updated in DB");
						}
					}
					else {
						if (inputParams.size() > 0) {
							// Only a new configuration gets instrumentation_type inside its JSON,
							// and any time key is removed before creation.
							newconfigParams.put("instrumentation_type", instrumentationType);
							newconfigParams.remove("time");
							checkAndCreateDirectory();
							APMInsightUtil.createCustomInstrumentation(applicationId, newconfigParams);
							// creating client configurations for each instance
							for (Long instanceId : APMInsightDBUtil.getInstanceIdsForAppId(applicationId)) {
								APMInsightUtil.createCustomInstrumentation(instanceId, newconfigParams); // creating new configurations for each instances
							}
						}
						AMLog.debug("APM Insight :: [ApmInsightCustomInstrumentUtil] :: [updateClientCustomInstrument]:: Created instrumentation for given configurations");
					}
				} catch (Exception e) {
					AMLog.debug("APM Insight:: [ApmInsightCustomInstrumentUtil] :: [updateClientCustomInstrument]:: Exception while updating configurations "+e.getMessage());
				}
			}
		}
		// Runs on every call, including when the input keys are missing, the monitor is deleted or
		// the input was rejected.
		AuditUtil auditUtil = new AuditUtil();
		auditUtil.addChangestoAudit(270, applicationId, "apminsight.custom.instrumentaton.audit.updated", new String[] {APMInsightDBUtil.getApplicationInfo(applicationId).getApplicationName()}, System.currentTimeMillis()) ;

	}

	/*Updating Configurations in DB and File */
	public static void updateConfigurations(Long resourceId, JSONObject newconfigParams, Integer instrumentationType, Long userId, String query) {
		try {
			//updating time stamp before creating file
			newconfigParams.put("time", System.currentTimeMillis()); 
			JSONObject tempJson = new JSONObject();
			// Gives a relative path such as "7/custom_1001.json" for user 7 and resource 1001.
			String filePath = userId.toString() + File.separator + "custom_"+ resourceId  + ".json";
			Hashtable fileInfo = InsightUtilApi.writeDataIntoFile(filePath, newconfigParams.toJSONString(),true);
			// The database row changes only if the write reported both a filePath and a blockID;
			// otherwise the call returns without error.
			if(fileInfo!=null && fileInfo.containsKey("filePath") && fileInfo.containsKey("blockID")){
				tempJson.putAll(fileInfo);
				// The parameters are the file reference JSON, the format code and the resource id,
				// in the order the named query expects.
				SQLQueryAPI.executeUpdate(query, 
						new Object[]{ tempJson.toJSONString(), instrumentationType, resourceId},
						SQLQueryAPI.getQueryEnvironment().getDefaultAdapter()
						);
			}
		}catch(Exception ex){
			AMLog.debug("APM Insight:: [ApmInsightCustomInstrumentUtil] :: [updateConfigurations]:: Exception  while updating configurations in Database and File "+ ex.getMessage());
		}			
	}
	
	/*Adding to JSONObject
	 *  filtering based on Unique Class Name coming from Text format
	 * */
	public static org.json.JSONObject addToInstrumentationList(org.json.JSONObject convertedJson, String className, String methodName, String compName ) {
		// Merges into the existing entry for the class, so repeated lines for one class add to a
		// single object.
		org.json.JSONObject listOfNames = new org.json.JSONObject();
		try {
			listOfNames = convertedJson.has(className) ? convertedJson.getJSONObject(className) : new org.json.JSONObject();
			// Whitespace is removed from method and component names but not from the class name; a
			// repeated method replaces its earlier component.
			listOfNames.put(methodName.replaceAll("\\s",""), compName.replaceAll("\\s",""));
			convertedJson.put(className, listOfNames);
			return convertedJson;		 
		}
		catch(Exception e) {
			AMLog.debug("APM Insight :: [ApmInsightCustomInstrumentUtil] :: [addToInstrumentationList]::Exception while adding classes to the list "+e.getMessage());
		}
		return listOfNames;
		 
	 }
	
	/* Fetching the existing config from the file */
	public static Object getInstrumentationDetailsfromFile(Long applicationId) {
		Map<String, Object> config = new HashMap<String, Object>();
		try{
			Long[] instanceIds = APMInsightDBUtil.getInstanceIdsForAppId(applicationId);
			// The first instance's type decides for the whole application. With no instances the
			// index access throws, the catch below handles it, and an empty map is returned.
			InstanceInfo iInfo=APMInsightDBUtil.getInstanceInfoForInsId(instanceIds[0]);
			InstanceType type=iInfo.getiType();
			// Only .NET, .NET Core and Java instances get a result; other types return an empty
			// map.
			if (InstanceType.DOTNET_CORE.equals(type) || type.isJava() || InstanceType.DOTNET.equals(type)) {
	        JSONObject instrumentationDetails = ApmInsightMOCreater.readInstrumentedPackages(applicationId);
				if (instrumentationDetails != null) {
					String instrumentation = instrumentationDetails.get("custom_instrumentation").toString();
					JSONObject instrumentationJson = new JSONObject();
					JSONParser parser = new JSONParser();
				
					try {
						// If parsing fails, instrumentationJson stays empty and the result is an
						// empty string.
						instrumentationJson = (JSONObject) parser.parse(instrumentation);
					} catch (Exception e) {
						AMLog.debug("APM Insight :: [ApmInsightCustomInstrumentUtil] :: [getInstrumentationDetailsfromFile]:: Exception while parsing JSON." +e.getMessage());						
					}
	
					if (instrumentationJson.size()>0) {
						// Text-format settings are turned back into lines by grouping methods that
						// share a component.
						if(Integer.parseInt(instrumentationDetails.get("instrumentation_type").toString()) == APMINSIGHT_CUSTOM_INSTRUMENTATION_TEXT_FORMAT){	
							StringBuilder customInstStr = new StringBuilder();
							Iterator<String> itr = instrumentationJson.keySet().iterator();
							while(itr.hasNext()) {
								JSONObject componentJson = new JSONObject();
								String className = itr.next();						
								JSONObject classObject = (JSONObject) parser.parse(instrumentationJson.get(className).toString());
								Iterator<String> itr1 =classObject.keySet().iterator();
								while (itr1.hasNext()) {
									String methodName = itr1.next();
									String componentName = classObject.get(methodName).toString();
									// For {"foo":"db","bar":"db","baz":"DEFAULT"} under class A
									// this builds {"db":"foo,bar","DEFAULT":"baz"}, giving lines
									// "A:foo,bar:db" and "A:baz:DEFAULT" in map iteration order.
									if (componentJson.containsKey(componentName)) {
										componentJson.put(componentName, componentJson.get(componentName) + "," + methodName);
									} else {
										componentJson.put(componentName, methodName);
									}
								}
								Set<String> keySet = componentJson.keySet();
								for (String component : keySet) {
									// The lines are joined with a real newline, which parsing
									// also splits on.
									customInstStr = customInstStr.append(className).append(":").append(componentJson.get(component)).append(":")
											.append(component).append("\n");
								}
							}
							// The value put here is the StringBuilder itself, not a String.
							config.put("custom_instrumentation", customInstStr);
						}
						else  {
							// JSON-format settings are returned exactly as stored.
							config.put("custom_instrumentation", instrumentationDetails.get("custom_instrumentation"));
						}
					}
					else {
						config.put("custom_instrumentation", "");
					}			
					// Set whenever a stored configuration exists, including when it is empty.
					config.put("instrumentation_type", instrumentationDetails.get("instrumentation_type").toString());
				}
			}
		}
		catch(Exception e){
			AMLog.debug("APM Insight :: [ApmInsightCustomInstrumentUtil] :: [getInstrumentationDetailsfromFile]:: Unable to read Custom Instrumentation Info "+e.getMessage());
		}
		return config;		
	}
	
	public static void checkAndCreateDirectory(){
		// The directory is "apminsight" followed by the current user's id.
		String fileName = "apminsight"+File.separator+InsightUtilApi.getActualUserId();
		try {
		FileUtil.getInstance().createDirectory(fileName);
		}
		catch(Exception e){
			AMLog.debug("APM Insight :: [ApmInsightCustomInstrumentUtil] :: [checkAndCreateDirectory] Exception while creating Directory"+ e.getMessage());
			e.printStackTrace();
			}
		// This message is logged whether or not directory creation threw.
		AMLog.debug("APM Insight :: [ApmInsightCustomInstrumentUtil] :: [checkAndCreateDirectory] created Directory " + fileName);
	}
	
	public static List<Long> getAssociatedAppIdAsList(String resIds) {
		
		List<Long> resIdList = new ArrayList<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// resIds goes into the query text, so only a comma separated list of numbers is accepted
		if (resIds == null || !resIds.matches("\\s*\\d+(\\s*,\\s*\\d+)*\\s*")) {
			// Null or malformed input returns an empty list without running a query.
			return resIdList;
		}
		
		try {
			// Input "12, 15" gives "SELECT APPLICATIONID FROM apm_instances WHERE RESOURCEID IN
			// (12, 15)".
			StringBuffer queryForGetAssociatedresId = new StringBuffer("SELECT APPLICATIONID FROM apm_instances WHERE RESOURCEID IN (");
			queryForGetAssociatedresId.append(resIds).append(")");
			ps = AMConnectionPool.getPreparedStatement(queryForGetAssociatedresId.toString());
			rs = ps.executeQuery();
			// One entry per matching instance row, so an application with several matching
			// instances appears more than once.
			while (rs.next()) {
				resIdList.add(rs.getLong("APPLICATIONID"));
			}
		} catch (Exception e) {
			AMLog.debug("APM Insight :: [ApmInsightCustomInstrumentUtil] : [getAssociatedAppIdAsList] Exception while getting APMInsight resource Ids associated with monitors.Error Message : "+ e.getMessage());
		} finally {
			// The result set and statement are closed in the finally block, both after success and
			// after an exception.
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return resIdList;
	}
}
