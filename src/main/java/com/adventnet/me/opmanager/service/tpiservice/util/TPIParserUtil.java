/*
 * Reads values out of org.json trees using dot-separated path expressions rooted at "$", and
 * flattens a JSON response into rows that describe every node together with the path that reaches
 * it. jsonParserUsingExpression walks a path one segment at a time, handing "[n]" segments to
 * validateJSONArrayAndGetObject and other segments to validateJSONObjectAndGetObject.
 * parseResponseForExpression and the two mutually recursive process...ForExpression methods build
 * the rows depth-first, so the paths they emit can be fed back to the parser. All methods are
 * static and share no state.
 */
package com.adventnet.me.opmanager.service.tpiservice.util;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TPIParserUtil {
    
    // Returns the index of an array key such as "[2]", or -1 when the key is not an array index
    public static int getJSONArrayIndex(String key) {
        int isJSONArray = -1;
        // find() matches the bracketed digits anywhere in the key, so "items[3]" also yields 3 and
        // the text before the bracket is ignored; a digit run beyond int range makes parseInt
        // throw NumberFormatException.
        Pattern pattern = Pattern.compile("\\[(\\d+)\\]");
        Matcher matcher = pattern.matcher(key);
        if(matcher.find()) {
                isJSONArray = Integer.parseInt(matcher.group(1));
        }
        return isJSONArray;
    }
    
    /**
     * innerObject must be a non-empty JSONArray; an empty array and a non-array each end in an
     * Exception whose message names the object and index, so the caller's error shows which step
     * of the path failed.
     */
    public static Object validateJSONArrayAndGetObject(Object innerObject, int index) throws Exception {
        if(innerObject instanceof JSONArray) {
            JSONArray arrayObject = (JSONArray)innerObject;
            if(arrayObject.length() > 0){
                try {
                    return arrayObject.get(index);
                } catch(NullPointerException e) {
                    throw new Exception("TPI JSON Parser :: JSONArray has no elements at the specified index : |"+index+"| : Object :: | "+innerObject+" |");
                }
            }
            throw new Exception("TPI JSON Parser :: JSONArray has no elements : Object :: | "+innerObject+" | Index :: | "+index+" |");
        } else {
            throw new Exception("TPI JSON Parser :: Expression and the Object doesn't match : Object :: | "+innerObject+" | Index :: | "+index+" |");
        }
    }
    
    public static Object validateJSONObjectAndGetObject(Object innerObject, String key) throws Exception {        
        // Exact class comparison, so only a plain JSONObject passes; a JSONArray or scalar reached
        // by a name segment lands in the final else, and a null innerObject fails at getClass()
        // with a NullPointerException.
        if(innerObject.getClass() == JSONObject.class) {
            JSONObject jsonObject = (JSONObject) innerObject;
            if (jsonObject.has(key)) {
                return jsonObject.get(key);
            } else {
                // The key is missing in both branches; the emptiness check only picks a more
                // specific message.
                if (jsonObject.isEmpty()) {
                    throw new Exception("TPI JSON Parser :: JSONObject has no elements : Object :: | " + innerObject + " | Object Key :: | " + key + " |");
                }
                throw new Exception("TPI JSON Parser :: JSON Object doesn't have the key |" + key + "| : Object :: | " + innerObject + " |");
            }
        } else {
            throw new Exception("TPI JSON Parser :: Object is not a JSONObject key |"+key+"| : Object :: | "+innerObject+" |");
        }
    }
    
    /**
     * Example: object {"data":[{"name":"a"}]} with "$.data.[0].name" splits into "$", "data",
     * "[0]", "name"; "data" yields the array, "[0]" its first element, and "name" gives "a". Any
     * failure inside, including from the helpers, is rethrown as a plain Exception with the object
     * and expression appended to its message.
     */
    public static Object jsonParserUsingExpression(Object object, String expression) throws Exception {
        try {
            if(object == null){
                throw new Exception("TPI JSON Parser :: Invalid Object : ");
            }
            if(expression.isEmpty()) {
                throw new Exception("TPI JSON Parser :: Expression is empty ");
            }
            // String.split drops trailing empty strings, so an expression made only of dots such
            // as ".." yields no segments and reaches the "not valid" branch, while "$." reduces to
            // just "$".
            String[] keyArray = expression.split("\\.");        
            if(keyArray.length > 0) {
                Object innerObject = object;
                // A first segment carrying an index, as in "$[1].name", starts the walk from that
                // element of the root array; this runs before the "$" checks, so a root that is
                // not an array fails here.
                if(getJSONArrayIndex(keyArray[0]) != -1) {
                    innerObject = validateJSONArrayAndGetObject(object, getJSONArrayIndex(keyArray[0]));
                }
                // A bare "$" returns the whole input without any walk.
                if (expression.equals( "$" )) {
                    return (object);
                }
                if (keyArray[0].startsWith("$") == false) {
                    throw new Exception("TPI JSON Parser :: Invalid Expression and the expression must begin with $");
                }
                // Segment 0 is the root marker handled above, so the walk starts at 1; each step
                // replaces innerObject, so a segment only sees the result of the one before it.
                for(int i=1; i<keyArray.length; i++) {
                    int index = getJSONArrayIndex(keyArray[i]);
                    if(index != -1) {
                        innerObject = validateJSONArrayAndGetObject(innerObject, index);
                    } else{
                        innerObject = validateJSONObjectAndGetObject(innerObject, keyArray[i]);
                    }
                }
                return (innerObject);
            } else{
                throw new Exception("TPI JSON Parser :: Expression is not valid ");
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage() + " | Object : |" + object +  "|, Expression | "  + expression + " |"); 
        }
    }
    
    /**
     * A "$[i]" prefix applies the same path to every element of an array response; otherwise JSON
     * objects and arrays get one path walk, and anything whose text is not JSON, such as a plain
     * number, is returned unchanged. The prefix branch casts object to JSONArray, so it needs an
     * actual JSONArray, not only text that parses as one.
     */
    public static Object processResponseAndReturnAttribute(Object object, String expression) throws Exception{
        if(expression.startsWith("$[i]") && isValidJSONArray(object.toString())){
            return parseJSONObjectDataFromJSONArray((JSONArray) object, expression);
        } else if( ( isValidJSONObject(object.toString()) || isValidJSONArray(object.toString()) ) ){
            return jsonParserUsingExpression(object, expression);
        }
        return object;
    }
    
    /**
     * Example: elements [{"n":1},{"n":2}] with "$[i].n" give [{"id":1},{"id":2}]. Each element
     * must be a JSONObject, or getJSONObject throws.
     */
    public static Object parseJSONObjectDataFromJSONArray( JSONArray jsonArray, String expression ) throws Exception {
        JSONArray responseJSONArray = new JSONArray();
        for(int i=0; i<jsonArray.length(); i++){
            JSONObject obj = new JSONObject();
            // The replace only rewrites the "$.[i]" form; with "$[i].n" the text stays as is, and
            // the first segment "$[i]" still passes the parser because it holds no digits and
            // starts with "$", so each element is walked by the rest of the path.
            obj.put("id", jsonParserUsingExpression(jsonArray.getJSONObject(i), expression.replace("$.[i]","$")) );
            responseJSONArray.put(obj);
        }
        return responseJSONArray;
    }
    
    /**
     * Appends one row per key of obj to array, which it mutates and returns, recursing into nested
     * containers at level + 1. Container rows store their child count as value, set canSelect
     * false and record isArray; leaf rows hold the raw value, are selectable and omit isArray.
     * Rows follow the object's key iteration order.
     */
    public static JSONArray processJSONObjectForExpression( JSONObject obj, JSONArray array, String expression, int level ) throws Exception {
        Iterator<String> keys = obj.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                if (obj.get(key) instanceof JSONObject) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("key", key);
                    jsonObject.put("value", obj.getJSONObject(key).length());
                    jsonObject.put("canSelect", false);
                    jsonObject.put("level", level);
                    jsonObject.put("expression", expression + "." + key);
                    jsonObject.put("isArray", false);
                    array.put(jsonObject);
                    // Recursing only after the container row is put keeps each parent directly
                    // before its descendants in the output.
                    processJSONObjectForExpression( obj.getJSONObject(key), array,  expression + "." + key, level+1 );
                }
                else if (obj.get(key) instanceof JSONArray) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("key", key);
                    jsonObject.put("value", obj.getJSONArray(key).length());
                    jsonObject.put("canSelect", false);
                    jsonObject.put("level", level);
                    jsonObject.put("expression", expression + "." + key);
                    jsonObject.put("isArray", true);
                    array.put(jsonObject);
                    processJSONArrayForExpression( obj.getJSONArray(key), array, expression + "." + key, level+1 );
                }
                else { // key - value pair
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("key", key);
                    jsonObject.put("value", obj.get(key));
                    jsonObject.put("canSelect", true);
                    jsonObject.put("level", level);
                    jsonObject.put("expression", expression + "." + key);
                    array.put(jsonObject);
                }
            }
            return( array );
        } catch(Exception e) {
            throw new Exception(e.getMessage());
        }
    }
    
    /**
     * Array counterpart with the same row fields; the position is the key for container rows and
     * "" for plain values. The index is added as its own segment, as in "$.a.[0]", because the
     * parser reads a segment holding bracketed digits only as an index and ignores any name in it.
     */
    public static JSONArray processJSONArrayForExpression( JSONArray obj, JSONArray array, String expression, int level ) throws Exception {
        for (int i = 0; i < obj.length(); i ++) { 
            if (obj.get(i) instanceof JSONObject) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", i);
                jsonObject.put("value", obj.getJSONObject(i).length());
                jsonObject.put("canSelect", false);
                jsonObject.put("level", level);
                jsonObject.put("expression", expression + "." + "[" + i + "]");
                jsonObject.put("isArray", false);
                array.put(jsonObject);
                processJSONObjectForExpression( obj.getJSONObject(i), array, expression + "." + "[" + i + "]", level+1 );
            }
            else if (obj.get(i) instanceof JSONArray) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", i);
                jsonObject.put("value", obj.getJSONArray(i).length());
                jsonObject.put("canSelect", false);
                jsonObject.put("level", level);
                jsonObject.put("expression", expression + "." + "[" + i + "]");
                jsonObject.put("isArray", true);
                array.put(jsonObject);
                processJSONArrayForExpression( obj.getJSONArray(i), array, expression + "." + "[" + i + "]", level+1 );
            }
            else { // plain value
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", "");
                jsonObject.put("value", obj.get(i));
                jsonObject.put("canSelect", true);
                jsonObject.put("level", level);
                jsonObject.put("expression", expression + "." + "[" + i + "]");
                array.put(jsonObject);
            }
        }
        return( array );
    }
    
    /**
     * Example: {"a":[5]} yields a root row "$" at level 0, a row for "a" with value 1, isArray
     * true and "$.a" at level 1, and a selectable row with value 5 and "$.a.[0]" at level 2. A
     * value that is neither object nor array becomes one selectable row.
     */
    public static JSONArray parseResponseForExpression( Object object ) throws Exception {
        JSONArray array = new JSONArray();
        int level = 0; //level of the JSONObject begins with 0 
        String expression = "$";
        try {
            if (object instanceof JSONObject) { //JSONObject
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", "object");
                jsonObject.put("value", ((JSONObject) object).length());
                jsonObject.put("canSelect", false);
                jsonObject.put("level", level);
                jsonObject.put("expression", expression);
                jsonObject.put("isArray", false);
                array.put(jsonObject);
                // ++level hands 1 to the children; level is not read again afterwards.
                processJSONObjectForExpression( (JSONObject) object, array, expression, ++level );
            }
            else if (object instanceof JSONArray) { //JSONArray
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", "array");
                jsonObject.put("value", ((JSONArray) object).length());
                jsonObject.put("canSelect", false);
                jsonObject.put("level", level);
                // The root row of an array shows "$.[0]", but its children are built from plain
                // "$", so they read "$.[0]", "$.[1]" and so on.
                jsonObject.put("expression", expression + ".[0]");
                jsonObject.put("isArray", true);
                array.put(jsonObject);
                processJSONArrayForExpression( (JSONArray) object, array, expression, ++level);
            } 
            else { // plain value
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", "");
                jsonObject.put("value", (object));
                jsonObject.put("canSelect", true);
                jsonObject.put("level", level);
                jsonObject.put("expression", expression);
                array.put(jsonObject);
            }
            return(array);
        } catch(Exception e) {
            throw new Exception(e.getMessage() + " | Object : |" + object +  "|, Expression | "  + expression + " |");
        }
    }
    
    /**
     * The object form is tried first, then the array form; a null or non-JSON response yields an
     * empty array rather than an exception. Valid text is parsed once to test it and again to
     * build the tree.
     */
    public static JSONArray validateAndReturnJSONArray (String response) throws Exception {
        if(response != null){
            if(isValidJSONObject(response)){
                return (parseResponseForExpression (new JSONObject(response)));
            } else if(isValidJSONArray(response)){
                return (parseResponseForExpression (new JSONArray(response)));
            }
        }
        return new JSONArray();
    }
        
    /**
     * Validity is tested by a full parse whose result is discarded; only a JSONException counts as
     * invalid.
     */
    public static boolean isValidJSONObject(String json){
        try {
            new JSONObject(json);
        } catch(JSONException ex) {
            return false;
        }
        return true;
    }

    public static boolean isValidJSONArray(String json){
        try {
            new JSONArray(json);
        } catch(JSONException ex) {
            return false;
        }
        return true;
    }
}
