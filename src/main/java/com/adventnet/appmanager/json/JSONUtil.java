package com.adventnet.appmanager.json;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Converts the parameters of the tasks sent between servers to JSON text and back: a map
 * becomes an object and a collection or array an array; read back, an object becomes a
 * Hashtable and an array a Vector (a JSON null becomes "", as a Hashtable keeps no null).
 */
public class JSONUtil {

	/** The JSON text of a map, collection, array or single value. */
	public static String getString(Object value) {
		Object json = toJSON(value);
		// A bare string is quoted so the result stays valid JSON text. Other values print as JSON.
		return json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
	}

	private static Object toJSON(Object value) {
		if (value == null) {
			return JSONObject.NULL;
		}
		if (value instanceof Map) {
			JSONObject obj = new JSONObject();
			for (Object e : ((Map) value).entrySet()) {
				Map.Entry entry = (Map.Entry) e;
				// Keys are turned into Strings, so the map keys 1 and "1" collide and only one of
				// them is kept.
				obj.put(String.valueOf(entry.getKey()), toJSON(entry.getValue()));
			}
			return obj;
		}
		if (value instanceof Collection) {
			JSONArray arr = new JSONArray();
			for (Object item : (Collection) value) {
				arr.put(toJSON(item));
			}
			return arr;
		}
		if (value instanceof Object[]) {
			JSONArray arr = new JSONArray();
			for (Object item : (Object[]) value) {
				arr.put(toJSON(item));
			}
			return arr;
		}
		if (value instanceof Number || value instanceof Boolean || value instanceof JSONObject || value instanceof JSONArray) {
			return value;
		}
		// Any other object, such as a Date, is sent as its toString text and is read back as a
		// String.
		return String.valueOf(value);
	}

	/** The value of a JSON text: a Hashtable for an object, a Vector for an array, else the value. */
	public static Object getObject(String json) {
		// Numbers and booleans come back as org.json parses them, which may not be the types that
		// were sent.
		return fromJSON(new JSONTokener(json).nextValue());
	}

	private static Object fromJSON(Object json) {
		if (json instanceof JSONObject) {
			JSONObject obj = (JSONObject) json;
			Hashtable table = new Hashtable();
			for (Iterator it = obj.keys(); it.hasNext();) {
				String key = (String) it.next();
				table.put(key, fromJSON(obj.get(key)));
			}
			return table;
		}
		if (json instanceof JSONArray) {
			JSONArray arr = (JSONArray) json;
			Vector vector = new Vector();
			for (int i = 0; i < arr.length(); i++) {
				vector.add(fromJSON(arr.get(i)));
			}
			return vector;
		}
		if (json == null || JSONObject.NULL.equals(json)) {
			return "";
		}
		return json;
	}
}
