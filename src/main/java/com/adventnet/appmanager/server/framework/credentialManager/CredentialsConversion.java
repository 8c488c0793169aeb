/*
 * Converts a list of credential-field descriptions into a JSONArray of row descriptors for
 * rendering an input form. Each description is a Properties row keyed by Type, Name, DisplayName
 * and related settings. parseCredentialList walks the list in order and sends each row, by its
 * numeric Type, to one of four private builders: text, textarea and password rows share one
 * builder, while radio, checkbox and dropdown rows each have their own. Every builder turns the
 * row's display setting into an inline style and catches its own exceptions, returning whatever it
 * had filled in by then. Rows with an unhandled type code add no element.
 */
package com.adventnet.appmanager.server.framework.credentialManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class CredentialsConversion {
/**
 * Numeric values of a row's Type property that choose the builder in parseCredentialList.
 */
private static final int TEXT = 1;
private static final int DROPDOWN = 2;
private static final int TEXTFIELD = 3;
private static final int RADIO = 4;
private static final int CHECKBOX = 5;
/**
 * No case in parseCredentialList handles this code, so rows of type 6 fall to the default branch
 * and produce no JSON.
 */
private static final int HIDDENFIELDS = 6;
private static final int PASSWORD = 7;

public void CredentialsConversion() {
}

/**
 * A null list yields an empty array; otherwise output order follows list order, minus skipped
 * rows.
 */
public JSONArray parseCredentialList(List credentialList) {
	JSONArray parentJSONArray = new JSONArray();

	if (credentialList != null) {
		JSONObject textJSONObject;
		for (int i  = 0; i < credentialList.size(); i++) {

			Properties credRowProperties = (Properties) credentialList.get(i);
			// Type must parse as an integer; a missing or non-numeric value throws
			// NumberFormatException out of this method, since this line is outside any try block.
			int type = Integer.parseInt(credRowProperties.getProperty("Type"));
			switch(type) {
			//TEXT
			case CredentialsConversion.TEXT:
				textJSONObject = getTextPropsAsJSONObject("text", credRowProperties);
				parentJSONArray.put(textJSONObject);
				break;
			case CredentialsConversion.DROPDOWN:
				JSONObject dropDownJSONObject = getDropDownPropsAsJSONObject(credRowProperties);
				parentJSONArray.put(dropDownJSONObject);
				break;
			case CredentialsConversion.TEXTFIELD:
				JSONObject textFieldJSONObject = getTextPropsAsJSONObject("textarea", credRowProperties);
				parentJSONArray.put(textFieldJSONObject);
				break;
			case CredentialsConversion.RADIO:
				JSONObject radioJSONObject = getRadioPropsAsJSONObject(credRowProperties);
				parentJSONArray.put(radioJSONObject);
				break;
			case CredentialsConversion.CHECKBOX:
				JSONObject checkBoxJSONObject = getCheckBoxPropsAsJSONObject(credRowProperties);
				parentJSONArray.put(checkBoxJSONObject);
				break;
			case CredentialsConversion.PASSWORD:
				JSONObject pwJSONObject = getTextPropsAsJSONObject("password", credRowProperties);
				parentJSONArray.put(pwJSONObject);
				break;
			default:
				break;
			}
		}
	}
	return parentJSONArray;
}

/**
 * Builds a text, textarea or password row, with the given type stored as rowType. DisplayName
 * falls back to Name, DefaultValue falls back to an empty string, and encode is "true" only for
 * password.
 */
private JSONObject getTextPropsAsJSONObject(String type, Properties credentialRowProperties) {
	JSONObject toReturnJSONObject = new JSONObject();
	String name = credentialRowProperties.getProperty("Name");
	String displayName = credentialRowProperties.getProperty("DisplayName",name);
	String dimension = credentialRowProperties.getProperty("Dimension");
	String mandatory = credentialRowProperties.getProperty("Mandatory");
	String valueToShow = credentialRowProperties.getProperty("DefaultValue","");
	String encode = "false";
	if(type.equalsIgnoreCase("password")){
		encode = "true";
	}
	String display = credentialRowProperties.getProperty("display","table-row");
	// Only a display of "none", in any case, hides the row; any other value, or no value, gives
	// display:table-row.
	String styleDisplay= "none".equalsIgnoreCase(display)?"display:none":"display:table-row";
	try {
	toReturnJSONObject.put("rowName", name);
	toReturnJSONObject.put("rowID", name);
	toReturnJSONObject.put("rowDisplayName", displayName);
	toReturnJSONObject.put("encode",encode);
	// org.json's put removes the key when the value is null, so a row without Mandatory produces
	// no mandatory entry, and likewise for a missing Name.
	toReturnJSONObject.put("mandatory", mandatory);
	toReturnJSONObject.put("valueToShow", valueToShow);
	toReturnJSONObject.put("width", "25%");
	toReturnJSONObject.put("rowType", type);
	toReturnJSONObject.put("display", styleDisplay);
	// Textarea rows override the 25% width with 75% and add a type key.
	if (type.equalsIgnoreCase("textarea")) {
		toReturnJSONObject.put("width","75%");
		toReturnJSONObject.put("type", "textarea");
	}
	} catch(Exception ex) {
		ex.printStackTrace();
	}	
	return toReturnJSONObject;
}

/**
 * Builds a radio group from the row's ArgumentTypeList map, whose insertion order sets the option
 * order. Keys are the display labels and values are the submitted values; entries whose key
 * contains _OnClick are lookups, not options. If the map is absent, the resulting
 * NullPointerException is caught and the object holds only rowNameToShow.
 */
private JSONObject getRadioPropsAsJSONObject(Properties credentialRowProperties) {
	JSONObject toReturnJSONObject = new JSONObject();
	try {
	String radioName = credentialRowProperties.getProperty("Name");
	String display = credentialRowProperties.getProperty("display","table-row");
	String styleDisplay= "none".equalsIgnoreCase(display)?"display:none":"display:table-row";
	String radioDisplayName = credentialRowProperties.getProperty("DisplayName", radioName);

	String defaultValue = credentialRowProperties.getProperty("DefaultValue");
	
	Properties rowWisecredentialProps = credentialRowProperties;
	LinkedHashMap argument_type_list_map = (LinkedHashMap) rowWisecredentialProps.get("ArgumentTypeList");

	toReturnJSONObject.put("rowNameToShow", radioDisplayName);
	
	JSONArray radioElementProperties = new JSONArray();

	Iterator ite = argument_type_list_map.entrySet().iterator();
	while(ite.hasNext()) {
		Map.Entry entry = (Map.Entry)ite.next();

		// keys containing "_OnClick" hold the show/hide argument lists, not radio options
		String radiovalue = (String) entry.getKey();
		if (radiovalue != null && radiovalue.indexOf("_OnClick")!=-1) {
			continue;
		}
		String defaultselected = "";
		// The default is matched against the display key, not the submitted value; a null
		// DefaultValue checks no option.
		if (radiovalue.equals(defaultValue)) {
			defaultselected = "checked";
		}

		JSONObject radioElement = new JSONObject();
		String radioActualValue = (String) entry.getValue();
		radioElement.put("checked", defaultselected);
		radioElement.put("radioName", radioName);
		radioElement.put("radioID", radioName);
		radioElement.put("radioDisplayValue", radiovalue);
		radioElement.put("radioValue", radioActualValue);
		// Show and hide lists are found by the option's value plus a suffix: with entries Yes->on
		// and on_OnClickShowArgs->user,pass, the option Yes gets radioValue on and argsToShow
		// user,pass, while argsToHide is empty.
		radioElement.put("argsToShow", argument_type_list_map.containsKey(radioActualValue+"_OnClickShowArgs") ? (String) argument_type_list_map.get(radioActualValue+"_OnClickShowArgs") : "");

		radioElement.put("argsToHide", argument_type_list_map.containsKey(radioActualValue+"_OnClickHideArgs") ? (String) argument_type_list_map.get(radioActualValue+"_OnClickHideArgs") : "");

		radioElementProperties.put(radioElement);
	}

	toReturnJSONObject.put("radioValuesAndProperties", radioElementProperties);
	toReturnJSONObject.put("rowType", "radio");
	
	toReturnJSONObject.put("rowID", radioName);
	toReturnJSONObject.put("rowDisplayName", radioDisplayName);
	toReturnJSONObject.put("width", "25%");
	toReturnJSONObject.put("radioSelected", "");
	toReturnJSONObject.put("rowName", radioName);
	toReturnJSONObject.put("display",styleDisplay);
	} catch(Exception ex) {
		ex.printStackTrace();
	}
	return toReturnJSONObject;
}

/**
 * Builds a checkbox row from the showArgumentsList and hideArgumentsList lists; DisplayName has no
 * fallback here. A null list causes a caught NullPointerException, leaving only rowDisplayName,
 * rowName and an empty checked.
 */
private JSONObject getCheckBoxPropsAsJSONObject(Properties credentialRowProperties) {
	JSONObject toReturnJSONObject = new JSONObject();
	String rowCheckBoxName = credentialRowProperties.getProperty("Name");
	String rowCheckBoxDisplayName = credentialRowProperties.getProperty("DisplayName");
	String display = credentialRowProperties.getProperty("display","table-row");
	String styleDisplay= "none".equalsIgnoreCase(display)?"display:none":"display:table-row";
	try {
		toReturnJSONObject.put("rowDisplayName",rowCheckBoxDisplayName);
		toReturnJSONObject.put("rowName", rowCheckBoxName);
		ArrayList argumentListToShow = (ArrayList) credentialRowProperties.get("showArgumentsList");
		ArrayList argumentListToHide = (ArrayList) credentialRowProperties.get("hideArgumentsList");
		
		toReturnJSONObject.put("checked", "");
		
		String argsListToShowInString = "";
		String argsListToHideInString = "";
		// A non-empty show list marks the box checked. Arrays.toString gives "[user, pass]", and
		// cutting the first and last characters leaves "user, pass".
		if(argumentListToShow.size()>0){
				argsListToShowInString = Arrays.toString(argumentListToShow.toArray());
				argsListToShowInString = argsListToShowInString.substring(1, argsListToShowInString.length() - 1);	
				toReturnJSONObject.put("checked", "checked");
		}
		if(argumentListToHide.size()>0){
				argsListToHideInString = Arrays.toString(argumentListToHide.toArray());
				argsListToHideInString = argsListToHideInString.substring(1, argsListToHideInString.length() - 1);
		}
		toReturnJSONObject.put("rowID", rowCheckBoxName);
		toReturnJSONObject.put("argsToShow", argsListToShowInString);
		toReturnJSONObject.put("argsToHide", argsListToHideInString);
		toReturnJSONObject.put("width", "25%");
		toReturnJSONObject.put("rowType", "checkbox");
		toReturnJSONObject.put("rowID", rowCheckBoxName);
		toReturnJSONObject.put("display",styleDisplay);
	} catch(Exception ex) {
		ex.printStackTrace();
	}
	return toReturnJSONObject;
}

/**
 * Builds a dropdown whose options come from ArgumentTypeList in map order, with the key as label
 * and the value as submitted value. Unlike the radio builder, no keys are filtered out.
 * onChangeMethod defaults to an empty string, and a missing map leaves the object empty through a
 * caught exception.
 */
private JSONObject getDropDownPropsAsJSONObject(Properties credentialRowProperties) {
	JSONObject toReturnJSONObject = new JSONObject();
	try {
		String dropDownName = credentialRowProperties.getProperty("Name");
		String dropDownDisplayName = credentialRowProperties.getProperty("DisplayName");
		String onChangeMethod = credentialRowProperties.getProperty("onChangeMethod","");
		String display = credentialRowProperties.getProperty("display","table-row");
		String styleDisplay= "none".equalsIgnoreCase(display)?"display:none":"display:table-row";
		Properties rowWisecredentialProps = credentialRowProperties;
		LinkedHashMap argument_type_list_map = (LinkedHashMap) rowWisecredentialProps.get("ArgumentTypeList");

		JSONArray dropDownElementProperties = new JSONArray();

		Iterator ite = argument_type_list_map.entrySet().iterator();
		while(ite.hasNext()) {
			Map.Entry entry = (Map.Entry)ite.next();
			JSONObject dropDownElement = new JSONObject();
			dropDownElement.put("dropDownDisplayName", (String) entry.getKey() );
			dropDownElement.put("dropDownValue", (String) entry.getValue());
			dropDownElementProperties.put(dropDownElement);
		}

		toReturnJSONObject.put("dropDownValuesAndProperties",dropDownElementProperties);
		toReturnJSONObject.put("rowName",dropDownName);
		toReturnJSONObject.put("rowDisplayName",dropDownDisplayName);
		toReturnJSONObject.put("rowID",dropDownName);
		toReturnJSONObject.put("dropDownName",dropDownName);
		toReturnJSONObject.put("width", "25%");
		toReturnJSONObject.put("rowType","dropDown");
		toReturnJSONObject.put("dropDownSelected", "");
		toReturnJSONObject.put("onChangeMethod",onChangeMethod);
		toReturnJSONObject.put("display",styleDisplay);
	} catch(Exception ex) {
		ex.printStackTrace();
	}
	return toReturnJSONObject;
}
}
