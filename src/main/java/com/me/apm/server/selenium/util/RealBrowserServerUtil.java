/*
 * Converts recorded browser scripts into a test-play form, writes locators confirmed by a
 * test-play run back into the script, and looks up RBM entries in the credential manager.
 * Credential rows from CredentialManagerUtil are read as lists whose index 0 holds the id and
 * index 1 the name. getTestPlayBackScript rewrites each recorded action into a matching
 * *_test_play call and calls getRBMCredValueForCredId for secret-key steps.
 * updateRealBrowserScript reads the XML result of such a run and rewrites the script's locators to
 * match it. Most methods log and swallow their exceptions and return an empty, -1 or unchanged
 * result.
 */
package com.me.apm.server.selenium.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;
import com.calvodex.eum.util.Encrypter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealBrowserServerUtil {
	
	/**
	 * Joins the name (index 1) of each RBM credential row with commas, e.g. rows named A and B
	 * give "A,B". On any failure it returns whatever names were gathered so far, which may be
	 * empty.
	 */
	public static String getRBMCredentialNames() {
		StringBuilder credentialNames = new StringBuilder();
		
		try {
			ArrayList credentialList = CredentialManagerUtil.getCredentialManagerList("RBM");
			
			for (int i = 0; i < credentialList.size(); i++) {
				ArrayList list = (ArrayList) credentialList.get(i);
				// Adds a comma only between names, so there is no leading or trailing comma.
				if(credentialNames.length() != 0) {
					credentialNames.append(",");
				}
				credentialNames.append(list.get(1));
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return credentialNames.toString();
	}
	
	/**
	 * Scans the RBM credentials in order and returns the id of the first row whose name equals
	 * credName. It returns -1 when no row matches or when the lookup or the id parse throws.
	 */
	public static long getRBMCredIdForCredName(String credName) {
		try {
			ArrayList credentialList = CredentialManagerUtil.getCredentialManagerList("RBM");
			long credentialId = -1;
			
			for (int i = 0; i < credentialList.size(); i++) {
				ArrayList list = (ArrayList) credentialList.get(i);
				
				if(list.get(1).equals(credName)) {
					credentialId = Long.parseLong((String) list.get(0));
					return credentialId;
				}
			}
		}
		catch(Exception ex) {
			AMLog.logRBMDebug("RealBrowserUtil :: getRBMCredIdForCredName() :: Exception while getting Cred Id for Credential Name : Exception Message = "+ex.getMessage());
			ex.printStackTrace();
		}
		
		return -1;
	}
	
	/**
	 * Returns the "totpKey" property of the credential's details. It returns "" when the details
	 * are empty or the lookup throws, and null when the details lack that key.
	 */
	public static String getRBMCredValueForCredId(long credentialId) {
		try {
			CredentialManagerUtil credUtil = new CredentialManagerUtil();
			java.util.Properties credDetails = credUtil.rowNameVsValue(credentialId);
			
			if(credDetails.isEmpty()) {
				return "";
			}
			
			String value = credDetails.getProperty("totpKey");
			return value;
		}
		catch(Exception ex) {
			AMLog.logRBMDebug("RealBrowserUtil :: getRBMCredValueForCredId() :: Exception while getting Cred Value for Credential Id : Exception Message = "+ex.getMessage());
			ex.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * Links the credential id in the "cmValue" property to the monitor. It skips a missing value
	 * and the sentinel "-1"; a value that is not a number throws NumberFormatException, which is
	 * logged and ignored.
	 */
	public static void updateCredentialUsageFromRBM(Properties props,int monitorID) {
		try {
			String credId=props.getProperty("cmValue"); 
			
			if (credId != null && !"-1".equals(credId)) {
				CredentialManagerUtil credUtil = new CredentialManagerUtil();
				credUtil.addToCredentialToResourceMap(Long.parseLong(credId), monitorID);
			}
		}
		catch(Exception ex) {
			AMLog.logRBMDebug("RealBrowserUtil :: updateCredentialUsageFromRBM() :: Exception while updating credential useage for RBM monitors : Exception Message = "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Filters all RBM credential rows down to those whose id is among the user's credential ids,
	 * keeping list order. Unlike the other lookups, it rethrows after logging.
	 */
	public static ArrayList getRBMCredentialsAssociatedForUser(HttpServletRequest request) throws Exception
	{
	    ArrayList finalCredList = new ArrayList();       
	    try
	    {
	    	ArrayList credList = CredentialManagerUtil.getCredentialManagerList("RBM");
	        Vector list = DBUtil.getCredentialIdsForUser(request);
	        for (int i = 0; i < credList.size(); i++)
	        {
	               ArrayList credDetails = (ArrayList) credList.get(i);
	                // The id is boxed as a Long, so a row matches only if the vector holds an
	                // equal Long value.
	                if(list.contains(Long.parseLong(credDetails.get(0).toString())))
	                {
	                    finalCredList.add(credDetails);
	                }
	        }
	        return finalCredList;
	    }
	    catch(Exception e)
	    {
	    	AMLog.logRBMDebug("RealBrowserUtil :: getRBMCredentialsAssociatedForUser() :: Exception while getting RBM credentials associated for user : Exception Message = "+e.getMessage());
	        e.printStackTrace();
	        throw e;
	    }
	}
	
	/**
	 * Rewrites a recorded script line by line into test-play calls that take every locator kind as
	 * a separate argument. Unset locators are passed as "". Lines of unknown kinds are copied
	 * unchanged. If any step fails to parse, the whole result falls back to the original script.
	 */
	public static String getTestPlayBackScript(String playBackScript, long credId) {
		
		String steps[] = playBackScript.split("\n");
		StringBuilder testPlayBackScript = new StringBuilder();
		//Mapping variables
		String baseUrl = "";
		String stepUrl = "";
		// Reset to 1 at each begin_step and raised by most actions. Only mouse_over passes it on,
		// so it tells how many actions precede the hover within the step.
		int actionCount = 0;
		
		try {
			Pattern byRelatedActionPattern = Pattern.compile("^(click_element|double_click|context_menu|check|uncheck|focus_by)");
			
			for(int i=0 ; i<steps.length ; i++ ) {
				String step = steps[i];
				//Default values
				String id = "\"\"";
				String name = "\"\"";
				String css = "\"\"";
				String xpath = "\"\"";
				String linkText = "\"\"";
				String method = "\"\"";
				String displayName = "\"\"";
				String intelligentPlayString = "\"\"";
				String[] intelligentPlayCandidates = new String[0];
				
				// The first begin_step fixes the base URL. Later begin_steps that lack a URL
				// argument are given that URL, because stepUrl is never reassigned afterward.
				if(step.startsWith("begin_step")) {
					actionCount = 1;
					if(i==0) {
						String[] elements = step.split(",");
						
						if(elements.length > 1) {
							// With a URL argument, takes the text between the first quote of the
							// second comma-separated part and `")`: begin_step("S","U") gives U.
							baseUrl = elements[1].substring(elements[1].indexOf('\"')+1, elements[1].indexOf("\")"));
						}
						else {
							// Character code 41 is ')'. The offset 10 skips "Loading -" and one
							// space, and the -1 drops the closing quote, so begin_step("Loading -
							// U") gives U. The step is then rewritten to begin_step("Loading -
							// U","U").
							baseUrl = step.substring(step.indexOf("Loading -")+10, step.indexOf(41)-1).trim();
							step = step.replace(")", ",\""+baseUrl+"\")");
						}
						stepUrl = baseUrl;
						testPlayBackScript.append(step).append("\n");
						// The line after the first begin_step is copied verbatim and skipped by
						// the loop, so it is never converted.
						i++;
						testPlayBackScript.append(steps[i]).append("\n");
					}
					else {
						String beginStep = step;
						String[] elements = beginStep.split(",");
						if(elements.length < 2) {
							// Inserts the URL as a second argument, turning begin_step("S") into
							// begin_step("S","U").
							beginStep = beginStep.substring(0,beginStep.indexOf("\")"))+"\",\""+stepUrl+"\")";
						}
						
						testPlayBackScript.append(beginStep).append("\n");
					}
				}
				else if(byRelatedActionPattern.matcher(step).find()) {
					// Character code 40 is '(', so the method is the text before the first
					// parenthesis, such as click_element_by_id.
					method = step.substring(0,step.indexOf(40));
					intelligentPlayString = step.substring(step.indexOf("\"#SEP")).trim();
					
					if (!"\"\"".equals(intelligentPlayString)) {
						// Drops the final ')' and splits the tail on "#SEP#". Each piece that
						// begins with a known locator prefix fills that argument, a later piece of
						// the same kind overwrites an earlier one, and unknown pieces are ignored.
						intelligentPlayCandidates = intelligentPlayString.substring(intelligentPlayString.indexOf("#SEP"), intelligentPlayString.length()-1).split("#SEP#");
					}
					String testPlayBackMethod = "click_element_test_play";
					
					for (String element : intelligentPlayCandidates) {
						if (element.startsWith("id=")) {
							id = "\"" + element.substring(element.indexOf('=') + 1) + "\"";
						} else if (element.startsWith("name=")) {
							name = "\"" + element.substring(element.indexOf('=') + 1) + "\"";
						} else if (element.startsWith("css=")) {
							css = "\"" + element.substring(element.indexOf('=') + 1) + "\"";
						} else if (element.startsWith("xpath=") || element.startsWith("//")) {
							xpath = "\"" + element.substring(element.indexOf('=') + 1) + "\"";
						} else if (element.startsWith("link=") || element.startsWith("linktext=") || element.startsWith("linkText=")) {
							linkText = "\"" + element.substring(element.indexOf('=') + 1) + "\"";
						}
					}
					
					// click_element keeps the default method. "uncheck" does not start with
					// "check", so the two branches cannot overlap.
					if(method.startsWith("double_click")) {
						testPlayBackMethod = "double_click_test_play";
					} else if(method.startsWith("context_menu")) {
						testPlayBackMethod = "context_menu_test_play";
					} else if(method.startsWith("focus_by")) {
						testPlayBackMethod = "focus_test_play";	
					} else if(method.startsWith("check")) {
						testPlayBackMethod = "check_test_play";	
					} else if(method.startsWith("uncheck")) {
						testPlayBackMethod = "uncheck_test_play";	
					}
					
					// displayName is never filled in, so the last argument is always "".
					step = testPlayBackMethod +"("+id+","+name+","+css+","+xpath+","+linkText+","+displayName+")";
					testPlayBackScript.append(step).append("\n");
					actionCount ++;
				}
				else if(step.startsWith("mouse_over")) {
					method = step.substring(0,step.indexOf(40));
					intelligentPlayString = step.substring(step.indexOf("\"#SEP")).trim();
					
					if (!"\"\"".equals(intelligentPlayString)) {
						intelligentPlayCandidates = intelligentPlayString.substring(intelligentPlayString.indexOf("#SEP"), intelligentPlayString.length()-1).split("#SEP#");
					}
					
					for (String element : intelligentPlayCandidates) {
						if (element.startsWith("id=")) {
							id = "\"" + element.substring(element.indexOf('=') + 1) + "\"";
						} else if (element.startsWith("name=")) {
							name = "\"" + element.substring(element.indexOf('=') + 1) + "\"";
						} else if (element.startsWith("css=")) {
							css = "\"" + element.substring(element.indexOf('=') + 1) + "\"";
						} else if (element.startsWith("xpath=") || element.startsWith("//")) {
							xpath = "\"" + element.substring(element.indexOf('=') + 1) + "\"";
						} else if (element.startsWith("link=") || element.startsWith("linktext=")) {
							linkText = "\"" + element.substring(element.indexOf('=') + 1) + "\"";
						}
					}
					
					// Unlike the other actions, the hover call carries actionCount and does not
					// increment it.
					step = "mouse_over_test_play("+id+","+name+","+css+","+xpath+","+linkText+","+actionCount+","+displayName+")";
					testPlayBackScript.append(step).append("\n");
				}
				else if(step.startsWith("set_text") || step.startsWith("type_keys") || step.startsWith("set_password")) {
					String value = "\"\"";
					
					method = step.substring(0,step.indexOf(40));
					intelligentPlayString = step.substring(step.indexOf("\"#SEP")).trim();
					
					
					// Takes the text inside the parentheses and skips the first argument up to its
					// closing `",`. For set_text_by_id("u", "bob", "User", "#SEP#id=u") the value
					// becomes "bob", quotes included.
					step = step.substring(step.indexOf('(')+1,step.length()-1).trim();
					step = step.substring(step.indexOf("\",")+2,step.length()).trim();
					value = step.substring(0,step.indexOf("\",")+1).trim();
					                                                         
					// This split does not use the empty-string guard of the click branch, so the
					// line must contain the "#SEP" marker.
					intelligentPlayCandidates = intelligentPlayString.substring(intelligentPlayString.indexOf("#SEP"), intelligentPlayString.length()-1).split("#SEP#");
					String testPlayBackMethod = "set_text_test_play";
					for (String element : intelligentPlayCandidates) {
						if (element.startsWith("id=")) {
							id = "\"" + element.substring(element.indexOf('=') + 1) + "\"";
						} else if (element.startsWith("name=")) {
							name = "\"" + element.substring(element.indexOf('=') + 1) + "\"";
						} else if (element.startsWith("css=")) {
							css = "\"" + element.substring(element.indexOf('=') + 1) + "\"";
						} else if (element.startsWith("xpath=") || element.startsWith("//")) {
							xpath = "\"" + element.substring(element.indexOf('=') + 1) + "\"";
						} else if (element.startsWith("link=") || element.startsWith("linktext=")) {
							linkText = "\"" + element.substring(element.indexOf('=') + 1) + "\"";
						}
					}
					
					if(method.startsWith("type_keys")) {
						testPlayBackMethod = "type_keys_test_play";
					} else if(method.startsWith("set_password")) {
						testPlayBackMethod = "set_password_test_play";
					}
					
					step = testPlayBackMethod +"("+id+","+name+","+css+","+xpath+","+linkText+","+value+","+displayName+")";
					testPlayBackScript.append(step).append("\n");
					actionCount ++;
				}
				else if(step.startsWith("select_text") || step.startsWith("select_value") || step.startsWith("select_index")) {
					String value = "\"\"";
					
					method = step.substring(0,step.indexOf(40));
					intelligentPlayString = step.substring(step.indexOf("\"#SEP")).trim();
					
					// Extracts the value as in the text-input branch: the second argument, with
					// its quotes kept.
					step = step.substring(step.indexOf('(')+1,step.length()-1).trim();
					step = step.substring(step.indexOf("\",")+2,step.length()).trim();
					value = step.substring(0,step.indexOf("\",")+1).trim();
					
					intelligentPlayCandidates = intelligentPlayString.substring(intelligentPlayString.indexOf("#SEP"), intelligentPlayString.length()-1).split("#SEP#");
					String testPlayBackMethod = "select_text_test_play";
					for (int elementCount = 0; elementCount < intelligentPlayCandidates.length; elementCount ++) {
						String element = intelligentPlayCandidates[elementCount];
						if (element.startsWith("id=")) {
							id = "\"" + element.substring(element.indexOf('=') + 1) + "\"";
						} else if (element.startsWith("name=")) {
							name = "\"" + element.substring(element.indexOf('=') + 1) + "\"";
						} else if (element.startsWith("css=")) {
							css = "\"" + element.substring(element.indexOf('=') + 1) + "\"";
						} else if (element.startsWith("xpath=") || element.startsWith("//")) {
							xpath = "\"" + element.substring(element.indexOf('=') + 1) + "\"";
						} else if (element.startsWith("link=") || element.startsWith("linktext=")) {
							linkText = "\"" + element.substring(element.indexOf('=') + 1) + "\"";
						}
					}
					if(method.startsWith("select_text")) {
						testPlayBackMethod = "select_text_test_play";
					} else if(method.startsWith("select_value")) {
						testPlayBackMethod = "select_value_test_play";
					} else if(method.startsWith("select_index")) {
						testPlayBackMethod = "select_index_test_play";
					}
					
					step = testPlayBackMethod +"("+id+","+name+","+css+","+xpath+","+linkText+","+value+","+displayName+")";
					testPlayBackScript.append(step).append("\n");
					actionCount ++;
				}
				else if(step.startsWith("select_frame")) {
					method = step.substring(0,step.indexOf(40));
					String src = "\"\"";
					String index = "\"\"";
					
					// The raw argument, quotes included, goes into the slot its method names.
					// Plain select_frame fills the name slot, and index and src fill their own
					// slots.
					if("select_frame".equals(method)) {
						name = step.substring(step.indexOf('(')+1, step.length()-1);
					} else if("select_frame_by_id".equals(method)) {
						id = step.substring(step.indexOf('(')+1, step.length()-1);	
					} else if("select_frame_by_name".equals(method)) {
						name = step.substring(step.indexOf('(')+1, step.length()-1);
					} else if("select_frame_by_index".equals(method)) {
						index = step.substring(step.indexOf('(')+1, step.length()-1);	
					} else if("select_frame_by_src".equals(method)) {
						src = step.substring(step.indexOf('(')+1, step.length()-1);	
					}
					
					step = "select_frame_test_play("+id+","+name+","+src+","+index+")";
					testPlayBackScript.append(step).append("\n");
					actionCount ++;
				}
				else if(step.startsWith("select_window") || step.startsWith("close_window")) {
					method = step.substring(0,step.indexOf(40));
					name = "\"\"";
					String title = "\"\"";
					String index = "\"\"";
					
					if("select_window_by_name".equals(method) || "close_window_by_name".equals(method)) {
						name = step.substring(step.indexOf('(')+1, step.length()-1);
					} else if("select_window_by_title".equals(method) || "close_window_by_title".equals(method)) {
						title = step.substring(step.indexOf('(')+1, step.length()-1);	
					} else if("select_window_by_index".equals(method) || "close_window_by_index".equals(method)) {
						index = step.substring(step.indexOf('(')+1, step.length()-1);	
					}
					
					String testPlayBackMethod = method.startsWith("select_window") ? "select_window_test_play" : "close_window_test_play";
					// A plain close_window, with no by-suffix, is left as recorded. Every other
					// window step is rebuilt with name, title and index slots.
					if(!method.equals("close_window"))
						step = testPlayBackMethod+"("+name+","+title+","+index+")";
					
					testPlayBackScript.append(step).append("\n");
					actionCount ++;
				}
				else if(step.startsWith("set_secret_key")) {
					// Replaces the recorded secret-key argument with the AES-encrypted TOTP value
					// of the given credential. This step does not count as an action.
					String credValue = getRBMCredValueForCredId(credId);
					Encrypter encrypter = new Encrypter("AES", "ENCRYPTION_KEY_PLACEHOLDER");
					
					step = "set_secret_key(\""+encrypter.encrypt(credValue)+"\")";
					testPlayBackScript.append(step).append("\n");
				}
				else {
					testPlayBackScript.append(step).append("\n");
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.logRBMDebug("RealBrowserUtil :: getTestPlayBackScript() :: Exception while converting RBM script to Test playback script :: "+e.getMessage());
			// Any exception discards partial output, so callers get either a full conversion or
			// the input unchanged.
			testPlayBackScript = new StringBuilder(playBackScript);
		}
		
		return testPlayBackScript.toString();
	}
	
	/**
	 * Walks the script once in step order while reading one XML result node after another. Each
	 * node consumes script lines until just before the next begin_step. It returns a JSON object
	 * with the script text and a flag that is true only if some locator was replaced.
	 */
	public static JSONObject updateRealBrowserScript(String script, String pbResponse) {
		StringBuilder updatedScript = new StringBuilder();
		JSONObject returnObject = new JSONObject();
		boolean isScriptUpdated = false;
		
		try {
			String steps[] = script.split("\n");
			int scriptLineCount = 0;
			Pattern byRelatedActionPattern = Pattern.compile("^(click_element|double_click|context_menu|check|uncheck|focus_by)");
			Pattern selectAndSetTextActionPatten = Pattern.compile("^(set_text|type_keys|set_password|select_text|select_value|select_index)");
			
			InputStream is = IOUtils.toInputStream(pbResponse);
			XMLDataReader dataReader = new XMLDataReader(is);
			Vector cNodes = dataReader.getRootChildNodes();
			int scriptStepId = 0;
			
			for (int i = 0; i < cNodes.size(); i++) {
				XMLNode mNode = (XMLNode) cNodes.elementAt(i);
				Hashtable testPlayStepProps = mNode.getAttributeList();
				// A mid of 10503 gives step 3. The node changes its segment only when this equals
				// the number of begin_step lines seen so far.
				long mid = Long.parseLong((testPlayStepProps.get("mid")) + "");
				// the last two digits of mid identify the step
				int testPlayStepId = (int) (mid % 100);
				// The "candidate" attribute is a JSON array of "by=value" strings, consumed one
				// per action line of the segment.
				JSONArray testPlayCandidateArr = new JSONArray(testPlayStepProps.get("candidate").toString());
				String testPlayCandidateElement = "";
				String testPlayBy = "";
				String intelligentPlayCandidate = "";
				String line = "";
				String displayName = "";
				String scriptBy = "";
				String method = "";
				String tempStep = "";
				String scriptElement = "";
				
				int testPlayCandidateCount = 0;
				
				while (scriptLineCount < steps.length) {
					line = steps[scriptLineCount];
					
					// When the array runs out, the previous candidate's by and value stay in
					// effect for later action lines.
					if(testPlayCandidateArr.length() > testPlayCandidateCount) {
						testPlayCandidateElement = (testPlayCandidateArr.getString(testPlayCandidateCount));
						testPlayBy = testPlayCandidateElement.substring(0, testPlayCandidateElement.indexOf('=')).trim();
						testPlayCandidateElement = testPlayCandidateElement.substring(testPlayCandidateElement.indexOf('=') + 1).trim();
					}
					
					if(line.startsWith("begin_step")) {
						scriptStepId++;
						updatedScript.append(line).append("\n");
						scriptLineCount++;
					}
					else if(byRelatedActionPattern.matcher(line).find()) {
						if(scriptStepId == testPlayStepId) {
							tempStep = line;
							// For click_element_by_id("b1", "Login", "#SEP#id=b1") this yields
							// method click_element, by id, element b1, display name Login and
							// candidate text #SEP#id=b1.
							method = tempStep.substring(0, tempStep.indexOf('(')).trim().split("_by_")[0].trim();
							scriptBy = tempStep.substring(tempStep.indexOf("_by_")+4, tempStep.indexOf('('));
							tempStep = tempStep.substring(tempStep.indexOf('(')+1, tempStep.length()-1).trim();
							scriptElement = tempStep.substring(1, tempStep.indexOf("\",")).trim();
							tempStep = tempStep.substring(tempStep.indexOf("\",")+2, tempStep.length()).trim();
							displayName = tempStep.substring(1, tempStep.indexOf("\",")).trim();
							tempStep = tempStep.substring(tempStep.indexOf("\",")+2, tempStep.length()).trim();
							intelligentPlayCandidate = tempStep.substring(1, tempStep.length()-1).trim();
							
							if(scriptBy.equals(testPlayBy) && scriptElement.equals(testPlayCandidateElement)) {
								updatedScript.append(line).append("\n");
							}
							else {
								// With candidate css=.btn, the example becomes
								// click_element_by_css(".btn", "Login", "#SEP#id=b1"), keeping the
								// display name and candidate list.
								line = method+"_by_"+testPlayBy+"(\""+testPlayCandidateElement+"\", \""+displayName+"\", \""+intelligentPlayCandidate+"\")";
								updatedScript.append(line).append("\n");
								isScriptUpdated = true;
							}
						}
						else {
							updatedScript.append(line).append("\n");
						}
						scriptLineCount++;
						testPlayCandidateCount++;
					}
					else if(selectAndSetTextActionPatten.matcher(line).find()) {
						if(scriptStepId == testPlayStepId) {
							String value = "";
							tempStep = line;
							method = tempStep.substring(0, tempStep.indexOf('(')).trim().split("_by_")[0].trim();
							scriptBy = tempStep.substring(tempStep.indexOf("_by_")+4, tempStep.indexOf('('));
							tempStep = tempStep.substring(tempStep.indexOf('(')+1, tempStep.length()-1).trim();
							scriptElement = tempStep.substring(1, tempStep.indexOf("\",")).trim();
							// The value is taken after the "\"," that ends the element string.
							tempStep = tempStep.substring(tempStep.indexOf("\",")+2, tempStep.length()).trim();
							value = tempStep.substring(1, tempStep.indexOf("\",")).trim();
							tempStep = tempStep.substring(tempStep.indexOf("\",")+2, tempStep.length()).trim();
							displayName = tempStep.substring(1, tempStep.indexOf("\",")).trim();
							tempStep = tempStep.substring(tempStep.indexOf("\",")+2, tempStep.length()).trim();
							intelligentPlayCandidate = tempStep.substring(1, tempStep.length()-1).trim();
							
							if(scriptBy.equals(testPlayBy) && scriptElement.equals(testPlayCandidateElement)) {
								updatedScript.append(line).append("\n");
							}
							else {
								// Rebuilds the line with the test-play locator while keeping the
								// value, display name and candidate list, each re-quoted.
								line = method+"_by_"+testPlayBy+"(\""+testPlayCandidateElement+"\", \""+value+"\", \""+displayName+"\", \""+intelligentPlayCandidate+"\")";
								updatedScript.append(line).append("\n");
								isScriptUpdated = true;
							}
						}
						else {
							updatedScript.append(line).append("\n");
						}
						scriptLineCount++;
						testPlayCandidateCount++;
					}
					else {
						scriptLineCount++;
						updatedScript.append(line).append("\n");
					}
					
					// Ends this node's segment before the next begin_step, so that begin_step is
					// read under the next node. A segment always consumes at least one line.
					if((scriptLineCount < steps.length) && steps[scriptLineCount].startsWith("begin_step")) {
						break;
					}
				}
			}
			
			// Lines not covered by any node are copied unchanged. With no nodes at all, the input
			// script is returned as is.
			if(cNodes.size() > 0) {
				while(scriptLineCount < steps.length) {
					updatedScript.append(steps[scriptLineCount]).append("\n");
					scriptLineCount++;
				}
			}
			else {
				updatedScript = new StringBuilder(script);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.logRBMDebug("RealBrowserUtil :: updateRealBrowserScript() :: Exception while updating RBM Script :: "+e.getMessage());
			// On a parse failure the original script is returned, and the flag is reset so callers
			// do not treat it as changed.
			updatedScript = new StringBuilder(script);
			isScriptUpdated = false;
		}
		
		try {
			returnObject.put("isScriptUpdated", isScriptUpdated);
			returnObject.put("updatedScript", updatedScript);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return returnObject;
	}
}
