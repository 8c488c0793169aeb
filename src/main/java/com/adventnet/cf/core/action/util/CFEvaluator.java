/*
 * Evaluates a small template language, held in a JSON definition, against an input JSON object,
 * producing either a string or a time-keyed JSON map. evaluateFormula reads the formula, the
 * derive_method, the key named "separtor" and the criteria from the definition. processFormula
 * then splits the formula on '+' and turns each operand into zero or more strings, which it
 * appends to a list the caller owns. processDeriveFormula folds that list into one result, so it
 * must run after processFormula has filled the list. evaluatePollMapFormula reads only the first
 * {...} token and builds a map keyed by a time value; both entry points log exceptions instead of
 * throwing them.
 */
package com.adventnet.cf.core.action.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class CFEvaluator.
 */
public class CFEvaluator {
    
    /**
     * Evaluate formula.
     *
     * @param jsonDef the json def
     * @param input the input
     * @return the string
     */
    public static String evaluateFormula(JSONObject jsonDef, JSONObject input) {
        // A fresh empty map and a fresh list are passed, so MATCH_STRING finds no keys here and no
        // strings carry over between calls.
        return evaluateFormula(jsonDef, input, new JSONObject(), new ArrayList<>());
    }
    
    /**
     * Evaluate formula.
     *
     * @param jsonDef the json def
     * @param input the input
     * @param dynamicMapProperties the dynamic map properties
     * @param processedResultStrings the processed result strings
     * @return the string
     */
    public static String evaluateFormula(JSONObject jsonDef, JSONObject input, JSONObject dynamicMapProperties, List<String> processedResultStrings) {
        // Stays empty when anything below throws, though a caller-supplied list may still hold the
        // entries added before the failure.
        String resultString = "";
        try {
            // A missing key gives an empty value, and a null definition empties all four; an empty
            // formula still splits into one empty operand, which is added as a literal "".
            String formula = Objects.nonNull(jsonDef) && jsonDef.has("formula") ? jsonDef.getString("formula") : "";
            String deriveMethod = Objects.nonNull(jsonDef) && jsonDef.has("derive_method") ? jsonDef.getString("derive_method") : ""; //No I18N
            // Read from the key spelled "separtor"; only the CONCAT derive method uses it.
            String separator = Objects.nonNull(jsonDef) && jsonDef.has("separtor") ? jsonDef.getString("separtor") : "";
            JSONObject criteria = Objects.nonNull(jsonDef) && jsonDef.has("criteria") ? jsonDef.getJSONObject("criteria") : new JSONObject(); //No I18N
            processFormula(formula, criteria, jsonDef, input, deriveMethod, separator, dynamicMapProperties, processedResultStrings);
            resultString = processDeriveFormula(deriveMethod, separator, dynamicMapProperties, processedResultStrings);
        } 
        catch (Exception ex) 
        {
            // The exception is logged and swallowed, so callers see "" rather than an error.
            CFLogger.log(Level.SEVERE, "Exception in formula evaluation : ", ex);//No I18N
        }
        return resultString;
    }

    /**
     * Process derive formula.
     *
     * @param deriveMethod the derive method
     * @param separator the separator
     * @param dynamicMapProperties the dynamic map properties
     * @param processedResultStrings the processed result strings
     * @return the string
     */
    public static String processDeriveFormula(String deriveMethod, String separator, JSONObject dynamicMapProperties, List<String> processedResultStrings) 
    {
        // An empty or unrecognised derive method returns "" whatever the list holds; deriveMethod
        // must not be null, because equals is called on it.
        String resultString = "";
        
        if(deriveMethod.equals("AVERAGE")) //No I18N
        {
            // An empty list leaves the result "" instead of dividing 0 by 0.
            if(!processedResultStrings.isEmpty())
            {
                double sum = 0;
                double val = 0;
                for (String resultStr : processedResultStrings) 
                {
                    try 
                    {
                        // Entries that fail to parse are logged and add nothing to the sum, but
                        // they still count in the divisor: ["4","x","8"] gives 12/3, that is
                        // "4.0".
                        val = Double.parseDouble(resultStr);
                        sum = sum + val;
                    }
                    catch (Exception e) 
                    {
                        CFLogger.log(Level.SEVERE, "Exception : ", e);//No I18N
                    }
                }

                // String.valueOf of a double always has decimal form, so an average of 5 prints as
                // "5.0".
                resultString = String.valueOf((sum/processedResultStrings.size()));
            }
        }
        else if(deriveMethod.equals("CONCAT"))
        {
            // Joins in list order, so ["a","b"] with "-" gives "a-b", and an empty list gives "".
            resultString = String.join(separator, processedResultStrings);//No I18N
        }
        else if(deriveMethod.startsWith("MATCH_STRING") && !processedResultStrings.isEmpty())
        {
            // Only the first collected string is looked up; any others are ignored.
            String resultStr = processedResultStrings.get(0);
            // The key is the text between the first "(" and the first ")", e.g.
            // "MATCH_STRING(status)" gives "status"; without a ")" the substring call throws.
            int start = deriveMethod.indexOf("(") + 1;//No I18N
            int end = deriveMethod.indexOf(")");//No I18N
            String map_key =  deriveMethod.substring(start, end);
            
            // The named entry must be an object whose values are arrays of strings; the result is
            // the property key whose array contains the looked-up string.
            if(dynamicMapProperties.has(map_key)) 
            {
                JSONObject keyProps = dynamicMapProperties.getJSONObject(map_key);
                for (String propKey : keyProps.keySet()) 
                {
                    for(int i=0;i<keyProps.getJSONArray(propKey).length();i++) 
                    {
                        if(keyProps.getJSONArray(propKey).getString(i).equals(resultStr)) 
                        {
                            resultString = propKey;
                            // The break leaves only the inner loop, so when several arrays contain
                            // the string, the last matching key in keySet order is returned.
                            break;
                        }
                    }
                }
            }
        }
        
        return resultString;
    }

    /**
     * Process formula.
     *
     * @param formula the formula
     * @param criteria the criteria
     * @param jsonDef the json def
     * @param input the input
     * @param deriveMethod the derive method
     * @param separator the separator
     * @param dynamicMapProperties the dynamic map properties
     * @param processedResultStrings the processed result strings
     * @throws Exception the exception
     */
    public static void processFormula(String formula, JSONObject criteria, JSONObject jsonDef, JSONObject input, 
	    String deriveMethod, String separator,
	    JSONObject dynamicMapProperties,
	    List<String> processedResultStrings) throws Exception 
    {
        // The split is on a literal '+', so a '+' inside braces also splits the token, and
        // trailing empty operands are dropped by String.split.
        String[] operands = formula.split("\\+");
        // The non-greedy match takes only the first {...} in an operand; text around the braces is
        // discarded, so "x{a}y" yields only the value of a.
        Pattern pattern = Pattern.compile("\\{(.*?)\\}");
        // Marks $name$ placeholders, which only the PRINT branch resolves.
        Pattern dynamicvalues = Pattern.compile("\\$(.*?)\\$");
        for(String operand : operands) {
            Matcher matcher = pattern.matcher(operand);
            if(matcher.find()) {
                String param = matcher.group(1);
                // The prefixes are tested in order with startsWith, so MAP_KEYS must be checked
                // before MAP or MAP would capture it.
                if(param.startsWith("URL_ENCODE")) {//No I18N
                    // The argument names an object in input; a missing object is passed on as an
                    // empty object, with the flag set to true, and only non-empty encodings are
                    // kept.
                    int start = param.indexOf("(") + 1;
                    int end = param.indexOf(")");
                    String encode_map_key = param.substring(start, end);
                    String encodedString = CFUtil.urlEncodeMap(input.optJSONObject(encode_map_key, new JSONObject()), true);
                    if(encodedString != null && !encodedString.isEmpty()) {
                        processedResultStrings.add(encodedString);
                    }
                }
                else if(param.startsWith("ENCODE_ONLY_DATA")) {//No I18N
                    int start = param.indexOf("(") + 1;
                    int end = param.indexOf(")");
                    String encode_map_key = param.substring(start, end);
                    // Same as URL_ENCODE, except that urlEncodeMap receives false as its second
                    // argument.
                    String encodedString = CFUtil.urlEncodeMap(input.optJSONObject(encode_map_key, new JSONObject()), false);
                    if(encodedString != null && !encodedString.isEmpty()) {
                        processedResultStrings.add(encodedString);
                    }
                }
                else if(param.startsWith("KEYVAL")) {//No I18N
                    // KEYVAL(id,user.name,=) looks up name inside input.user and, if it is "bob",
                    // adds "id=bob"; fewer than three arguments, or a second argument without a
                    // dot, throws ArrayIndexOutOfBoundsException.
                    int start = param.indexOf("(") + 1;
                    int end = param.indexOf(")");
                    String[] params = param.substring(start, end).split(",");
                    String key = params[0];
                    String param_key =  params[1].split("\\.")[0].trim();
                    String param_val =  params[1].split("\\.")[1].trim();
                    
                    Object val = CFUtil.parse(input.optJSONObject(param_key, new JSONObject()), param_val);
                    // Only String values are added; numbers, objects and nulls add nothing.
                    if(Objects.nonNull(val) && val instanceof String) {
                        processedResultStrings.add(key + params[2].trim() + val.toString());
                    }
                }
                else if(param.startsWith("PRINT")) {//No I18N
                	int start = param.indexOf("(") + 1;
                	int end = param.indexOf(")");
                	String substring = param.substring(start, end);
                	Matcher dynamicmatcher = dynamicvalues.matcher(substring);
                	// i caps the number of matcher finds at seven and max caps successful
                	// replacements at five, whichever is reached first.
                	int i = 0;
                	int max = 5;
                	while(dynamicmatcher.find()) {
                		String dparam = dynamicmatcher.group(1);
						if (substring.contains(dparam)) {
							Object parsedObj = CFUtil.parse(input, dparam);
							if (Objects.nonNull(parsedObj)) {
								// replace substitutes every occurrence at once, so "$id$-$id$"
								// with id 7 becomes "7-7" and counts as a single replacement.
								substring = substring.replace("$" + dparam + "$", parsedObj.toString());
								max--;
							}
							// The matcher is rebuilt over the current text and starts scanning
							// again from its beginning; when a value was null, the same
							// placeholder is found again, and only the i limit ends that loop.
							dynamicmatcher = dynamicvalues.matcher(substring);
						}
                		if(i>5 || max == 0) {
							break;
                		}
                		else {
                			i++;
                		}
                	}
					// Added even when some $name$ placeholders are left unresolved.
					processedResultStrings.add(substring);
				} else if (param.startsWith("sha256Hex")) {//No I18N
					int start = param.indexOf("(") + 1;
					int end = param.indexOf(")");
					// The argument names another key in the definition that holds a sub-formula,
					// e.g. sha256Hex(sig_src) reads jsonDef "sig_src"; if that key is absent,
					// getString throws.
					String subformula = jsonDef.getString(param.substring(start, end));
					// The sub-formula fills its own list with empty criteria, and the same derive
					// method and separator combine it, so its pieces never enter the outer list.
					ArrayList<String> list = new ArrayList<>();
					processFormula(subformula, new JSONObject(), jsonDef, input, deriveMethod, separator,
							dynamicMapProperties, list);
					String data = processDeriveFormula(deriveMethod, separator,
						dynamicMapProperties, list);
					// Generate hash using sha256Hex algorithm
					MessageDigest md = MessageDigest.getInstance("SHA-256");
					// The string is hashed as its UTF-8 bytes.
					byte[] hash = md.digest(data.getBytes(StandardCharsets.UTF_8));

					StringBuilder sb = new StringBuilder();
					for (byte b : hash) {
						// Each byte becomes two lowercase hex digits, negative bytes printing
						// unsigned (-1 gives "ff"), so the digest is always 64 characters.
						sb.append(String.format("%02x", b));//No I18N
					}
					processedResultStrings.add(sb.toString());
				}
                else if(param.startsWith("GET_VAL_FROM_JSONOBJ")) {//No I18N
                    int start = param.indexOf("(") + 1;
                    int end = param.indexOf(")");
                    // GET_VAL_FROM_JSONOBJ(obj,k1|k2) looks each key up in input[obj] and adds the
                    // String values in the listed order; the arguments are not trimmed, so spaces
                    // become part of the keys.
                    String[] params = param.substring(start, end).split(",");
                    String map_id = params[0];
                    String map_key = params[1];
                    String mapKeys[] = map_key.split("\\|");
                    for(String mapKey : mapKeys) {
                        Object val = CFUtil.parse(input.optJSONObject(map_id, new JSONObject()), mapKey);
                        if(Objects.nonNull(val) && val instanceof String) {
                            processedResultStrings.add(val.toString());
                        }
                    }
                }
                else if(param.startsWith("GET_VAL_FROM_OBJARR")) {//No I18N
                    int start = param.indexOf("(") + 1;
                    int end = param.indexOf(")");
                    // GET_VAL_FROM_OBJARR(obj,path,f1|f2) takes either a JSONArray or a string
                    // holding JSON array text from input[obj].
                    String[] params = param.substring(start, end).split(",");
                    String map_id = params[0];
                    String map_key = params[1];
                    String map_vals = params[2];
                    
                    Object arr = CFUtil.parse(input.optJSONObject(map_id, new JSONObject()), map_key);
                    JSONArray array2d = new JSONArray();
                    if(!Objects.isNull(arr))
                    {
                        if(arr instanceof String) 
                        {
                            try 
                            {
                                // Text that does not parse is logged and leaves the array empty,
                                // so this operand adds nothing.
                                array2d = new JSONArray(arr.toString());
                            }
                            catch (Exception e) 
                            {
                                CFLogger.log(Level.SEVERE, "Exception : ", e);//No I18N
                            }
                        }
                        else if(arr instanceof JSONArray) 
                        {
                            array2d = (JSONArray)arr;
                        }

                        String mapKeys[] = map_vals.split("\\|");
                        for(int a_iter=0;a_iter<array2d.length();a_iter++)
                        {
                            for(String mapKey : mapKeys)
                            {
                                // A non-object element is treated as an empty object.
                                JSONObject element = array2d.optJSONObject(a_iter, new JSONObject());
                                // Only the first criteria key is used; an element passes when
                                // there are no criteria, when it lacks that key, or when
                                // checkJSONHasKeyVal accepts its value. Output is element by
                                // element, with each field in turn.
                                if(criteria == null || criteria.isEmpty() || !element.has(criteria.keys().next()) || CFUtil.checkJSONHasKeyVal(element, criteria.keys().next(), criteria.get(criteria.keys().next()))) {
                                    Object val = CFUtil.parse(element, mapKey);
                                    if(Objects.nonNull(val)) {
                                        processedResultStrings.add(val.toString());
                                    }
                                }								
                            }
                        }
                    }
                }
                else if(param.startsWith("GET_VAL_FROM_2D_JSONARR")) {//No I18N
                    int start = param.indexOf("(") + 1;
                    int end = param.indexOf(")");
                    String[] params = param.substring(start, end).split(",");
                    String map_id = params[0];
                    String map_key = params[1];
                    // GET_VAL_FROM_2D_JSONARR(obj,path,col): [[1,"a"],[2,"b"]] with col 1 adds "a"
                    // then "b"; a row that is not an array or is too short throws and ends the
                    // whole evaluation.
                    int depth = Integer.parseInt(params[2]);
                    
                    Object arr = CFUtil.parse(input.optJSONObject(map_id, new JSONObject()), map_key);
                    if(!Objects.isNull(arr)) {
                        if(arr instanceof JSONArray) {
                            JSONArray arr2D = (JSONArray)arr;
                            for(int l = 0; l < arr2D.length(); l++) {
                                JSONArray rowArr = arr2D.getJSONArray(l);
                                processedResultStrings.add(rowArr.get(depth).toString());
                            }
                        }
                    }
                }
                else if(param.startsWith("ARRAY_LENGTH")) {//No I18N
                    int start = param.indexOf("(") + 1;
                    int end = param.indexOf(")");
                    String[] params = param.substring(start, end).split(",");
                    String map_id = params[0].trim();
                    String array_key = params[1].trim();
                    Object arr = CFUtil.parse(input.optJSONObject(map_id, new JSONObject()), array_key);
                    int count = 0;
                    if(arr instanceof JSONArray) {
                        count = ((JSONArray) arr).length();
                    }
                    // A count is always added, "0" when the value is missing or is not a
                    // JSONArray, including a string holding array text.
                    processedResultStrings.add(String.valueOf(count));
                }
                else if(param.startsWith("GET_START_END_WINDOW")){//No I18N
                    int start = param.indexOf("(") + 1;
                    int end = param.indexOf(")");
                    String[] params = param.substring(start, end).split(",");
                    String map_id = params[0].trim();
                    String array_key = params[1].trim();
                    String start_time_key = params[2].trim();
                    String end_time_key = params[3].trim();
                    // Both bounds come from top-level input keys as text; a missing start gives 0,
                    // a missing end gives the current time in milliseconds, and non-numeric text
                    // throws NumberFormatException.
                    Long windowStartTime = Long.parseLong(input.optString(start_time_key,"0"));
                    Long windowEndTime = Long.parseLong(input.optString(end_time_key, String.valueOf(System.currentTimeMillis())));
                    Object arr = CFUtil.parse(input.optJSONObject(map_id, new JSONObject()), array_key);
                    JSONArray filteredArray = new JSONArray();
                    if(Objects.nonNull(arr) && arr instanceof JSONArray) {
                        JSONArray sourceArray = (JSONArray)arr;
                        for(int i=0;i<sourceArray.length();i++) {
                            JSONObject item = sourceArray.optJSONObject(i,new JSONObject());
                            // Items without end_time are dropped, and the range is inclusive: with
                            // bounds 100 and 200, an end_time of 200 is kept and 201 is not.
                            if(item.has("end_time")) {
                                Long itemEndTime = item.optLong("end_time",0L);
                                if(itemEndTime >= windowStartTime && itemEndTime <= windowEndTime) {
                                    filteredArray.put(item);
                                }
                            }
                        }
                    }
                    JSONObject outputResponse = new JSONObject();
                    outputResponse.put(array_key,filteredArray);
                    // Adds JSON text with the filtered array under the same key name, e.g.
                    // {"jobs":[...]}, even when that array is empty.
                    processedResultStrings.add(outputResponse.toString());
                }
                else if(param.startsWith("SPLIT")){//No I18N
                    int start = param.indexOf("(") + 1;
                    // Using lastIndexOf lets the arguments contain ")", such as a ")" delimiter.
                    int end = param.lastIndexOf(")");
                    String innerArgs = param.substring(start, end);
                    int firstComma = innerArgs.indexOf(",");
                    if(firstComma < 0){
                        // return, not continue, so a SPLIT without a comma also skips every later
                        // operand of the formula.
                        return;
                    }
                    String valKey = innerArgs.substring(0, firstComma);

                    String pairsStr = innerArgs.substring(firstComma + 1);
                    // After the value path, the tokens alternate between delimiter and index, so a
                    // delimiter cannot contain a comma.
                    String[] pairTokens = pairsStr.split(",");

                    Object val = CFUtil.parse(input, valKey);
                    if(Objects.nonNull(val)){
                        String currentVal = val.toString();
                        // The pairs apply left to right: value "a/b:c" with "/,1,:,0" splits on
                        // "/" and takes "b:c", then splits on ":" and takes "b". A trailing
                        // unpaired token is ignored.
                        for(int p=0; p+1 < pairTokens.length; p+=2){
                            String delimiter = pairTokens[p];
                            int idx = Integer.parseInt(pairTokens[p+1].trim());

                            // Pattern.quote makes the delimiter literal, so "." or "|" split as
                            // plain characters.
                            String[] parts = currentVal.split(java.util.regex.Pattern.quote(delimiter));
                            if(idx < 0){
                                // Negative indices count from the end; because split drops
                                // trailing empty strings, "a,b," split on "," with -1 gives "b".
                                idx = parts.length + idx;
                            }
                            // An out-of-range index discards the value entirely, so nothing is
                            // added.
                            if(idx < 0 || idx >= parts.length){
                                currentVal = null;
                                break;
                            }
                            currentVal = parts[idx];
                        }

                        if(currentVal != null){
                            processedResultStrings.add(currentVal);
                        }
                    }
                }
                else if(param.startsWith("MAP_KEYS")){//No I18N
                    int start = param.indexOf("(") + 1;
                    int end = param.lastIndexOf(")");
                    String innerArgs = param.substring(start, end);
                    int firstComma = innerArgs.indexOf(",");
                    if(firstComma < 0){
                        return;
                    }
                    String key = innerArgs.substring(0, firstComma);
                    // Everything after the first comma is the separator, so it may itself contain
                    // commas.
                    String sep = innerArgs.substring(firstComma + 1);

                    Object parsedObj = CFUtil.parse(input, key);
                    if(Objects.nonNull(parsedObj) && parsedObj instanceof JSONObject) {
                        JSONObject obj = (JSONObject)parsedObj;
                        StringBuilder val = new StringBuilder();
                        // The TreeSet sorts the keys, so the output order is stable.
                        TreeSet<String> keys = new TreeSet<>(obj.keySet());
                        int len = keys.size();
                        int i = 0;
                        for(String k: keys){
                            i++;
                            // getString throws when a value is not a string, and keys whose value
                            // starts or ends with "$" are skipped. The separator follows every
                            // kept key except the last sorted key, so skipping that last key
                            // leaves a trailing separator.
                            if(!obj.getString(k).startsWith("$") && !obj.getString(k).endsWith("$")){
                                val.append(k).append(i < len ? sep : "");
                            }
                        }
                        processedResultStrings.add(val.toString());
                    }
                }
                else if(param.startsWith("MAP")){//No I18N
                    int start = param.indexOf("(") + 1;
                    int end = param.lastIndexOf(")");
                    String innerArgs = param.substring(start, end);
                    int firstComma = innerArgs.indexOf(",");
                    if(firstComma < 0){
                        return;
                    }
                    String key = innerArgs.substring(0, firstComma);
                    String sep = innerArgs.substring(firstComma + 1);

                    Object parsedObj = CFUtil.parse(input, key);
                    if(Objects.nonNull(parsedObj) && parsedObj instanceof JSONObject) {
                        JSONObject obj = (JSONObject)parsedObj;
                        for(String k: obj.keySet()){
                            // Adds one entry per key, in keySet order without sorting, e.g.
                            // {"a":1} with "=" gives "a=1".
                            processedResultStrings.add(k + sep + obj.get(k).toString());
                        }
                    }
                }
                else
                {
                    // A plain {path} adds the value's toString and skips null.
                    Object parsedObj = CFUtil.parse(input,param);
                    if(Objects.nonNull(parsedObj)) {
                        processedResultStrings.add(parsedObj.toString());
                    }
                }
            }
            else
            {
                // Text outside braces is kept verbatim, including spaces.
                processedResultStrings.add(operand);
            }
        }
    }

    /**
     * Evaluate poll map formula.
     *
     * @param jsonDef the json def
     * @param input the input
     * @return the JSON object
     */
    public static JSONObject evaluatePollMapFormula(JSONObject jsonDef, JSONObject input)
    {
        String formula;
        
        // Only the first {...} token is read, since the formula is not split on '+'.
        JSONObject result = new JSONObject();
        try {
            formula = Objects.nonNull(jsonDef) && jsonDef.has("formula") ? jsonDef.getString("formula") : "";
            Pattern pattern = Pattern.compile("\\{(.*?)\\}");
            Matcher matcher = pattern.matcher(formula);
            if(matcher.find()) {
                String param = matcher.group(1);
                if(param.startsWith("GET_POLL_MAP_FROM_2D_JSONARR")) {//No I18N
                    int start = param.indexOf("(") + 1;
                    int end = param.indexOf(")");
                    // Arguments are (obj,path,timeColumn,valueColumn) for an array, or
                    // (obj,path,timeKey,k1|k2) for an object.
                    String[] params = param.substring(start, end).split(",");
                    String map_id = params[0];
                    String map_key = params[1];
                    
                    Object arr = CFUtil.parse(input.optJSONObject(map_id, new JSONObject()), map_key);
                    if(!Objects.isNull(arr)) {
                        if(arr instanceof JSONArray) {
                            // The indices are parsed only in the array case, so the object case
                            // may use names.
                            int ctdepth = Integer.parseInt(params[2]);
                            int depth = Integer.parseInt(params[3]);
                            
                            JSONArray arr2D = (JSONArray)arr;
                            for(int l = 0; l < arr2D.length(); l++) {
                                JSONArray rowArr = arr2D.getJSONArray(l);
                                if(jsonDef.has("ct_format")) {
                                    
                                    String formatConv = jsonDef.getJSONObject("ct_format").getString("format");
                                    // Seconds become millisecond keys: row [12,"5"] stores "12000"
                                    // -> "5". Any other format adds nothing for the row, and a
                                    // later row with the same time overwrites an earlier one.
                                    if(formatConv.equals("UNIX")) {
                                        Long ct = Long.parseLong(rowArr.get(ctdepth).toString()) * 1000;
                                        result.put(String.valueOf(ct), rowArr.get(depth).toString());
                                    }
                                }
                                else {
                                    result.put(rowArr.get(ctdepth).toString(), rowArr.get(depth).toString());
                                }
                            }
                        }
                        else if(Objects.nonNull(arr) && arr instanceof JSONObject) {
                            String ct = params[2];
                            String value = params[3];
                            HashSet<String> missingKeys = new HashSet<>();
                            for(String key : value.split("\\|")) {
                                try {
                                    // Every listed key is stored under the same time key, so with
                                    // several keys present only the last one survives.
                                    result.put(((JSONObject) arr).get(ct).toString(), ((JSONObject) arr).get(key).toString());
                                }
                                catch (Exception e) {
                                    missingKeys.add(key);
                                }
                            }
                            // Logged at SEVERE after every object case, even when no keys were
                            // missing.
                            CFLogger.log(Level.SEVERE, "Missing keys : " + formula + " " + missingKeys);
                        }
                    }
                }
                else if(param.startsWith("GET_SINGLETON_CT_MAP")) {//No I18N
                    int start = param.indexOf("(") + 1;
                    int end = param.indexOf(")");
                    String[] params = param.substring(start, end).split(",");
                    String map_id = params[0].trim();
                    String value_key = params[1].trim();
                    
                    // The time key comes from input "end_time_ct", falling back to the current
                    // time in milliseconds.
                    String ct = input.optString("end_time_ct", String.valueOf(System.currentTimeMillis()));
                    Object val = CFUtil.parse(input.optJSONObject(map_id, new JSONObject()), value_key);
                    if(Objects.nonNull(val)) {
                        result.put(ct, val.toString());
                    }
                }
                else if(param.startsWith("GET_VAL_FROM_JSONOBJ")) {//No I18N
                    int start = param.indexOf("(") + 1;
                    int end = param.indexOf(")");
                    String[] params = param.substring(start, end).split(",");
                    String ct = params[1];
                    String val = params[2];
                    // Both keys must be at the top level of input, or get throws and the result
                    // stays empty; the value is stored as is, not as text.
                    result.put(""+input.get(ct),input.get(val));
                }
                else if(param.startsWith("TRANSFORM")) {//No I18N
                    int start = param.indexOf("(") + 1;
                    int end = param.indexOf(")");
                    String[] params = param.substring(start, end).split(",");

                    String key = params[0];
                    String ctKey = params[1];
                    String ctToFormat = params[2];

                    String value = ""+input.get(ctKey);

                    if(ctToFormat != null && ctToFormat.equals("GENERATE_UNIX_TIMESTAMP")) {
			// Instant.parse needs ISO-8601 instant text. The input object itself is changed: the
			// time key is removed and the whole input is stored under the millisecond key.
			long ms =  Instant.parse(value).toEpochMilli();
			input.remove(ctKey);
			result.put(""+ms, input);
                    }
                }
            }
        } catch (Exception e) {
            // Logged rather than thrown, so whatever entries were already put into result are
            // still returned.
            CFLogger.log(Level.SEVERE, "Exception in formula evaluation : ", e);//No I18N
        }
        
        return result;
    }
}
