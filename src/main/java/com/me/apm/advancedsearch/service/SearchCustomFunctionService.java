package com.me.apm.advancedsearch.service;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.advancedsearch.model.AdditionalFilterContext;
import com.me.apm.advancedsearch.model.FilterComponentProperty;
import com.me.apm.advancedsearch.model.SearchCriteria;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Service for handling custom function invocations in advanced search. Supports
 * dynamic invocation of custom filter methods using reflection with caching for
 * performance optimization.
 */
public class SearchCustomFunctionService {

	private static final ConcurrentMap<String, Class<?>> CLASS_CACHE = new ConcurrentHashMap<>();
	private static final ConcurrentMap<String, Method> METHOD_CACHE = new ConcurrentHashMap<>();

	
	/**
	 * Checks if a custom function is defined in the filter component property.
	 *
	 * @param property The filter component property
	 * @return true if custom function is defined, false otherwise
	 */
	public static boolean hasCustomFunction(FilterComponentProperty property) {
		return property.getCustomFunction() != null && !property.getCustomFunction().trim().isEmpty();
	}

	/**
	 * Invokes a custom function to generate filter condition for a column.
	 * Supports methods with signature (FilterComponentProperty, SearchCriteria,
	 * String) or with AdditionalFilterContext as last parameter.
	 *
	 * @param property The filter component property containing custom function
	 *                 details
	 * @param criteria The search criteria with filter values
	 * @param tableName The primary table names for query building
	 * @param additionalFilters Additional filter data containing resources, attributes, etc.
	 * @return The generated WHERE clause condition string
	 * @throws Exception if custom function invocation fails
	 */
	public static String invokeCustomFunction(FilterComponentProperty property, SearchCriteria criteria,
			String tableName, AdditionalFilterContext additionalFilters) throws Exception {
		String customFunction = property.getCustomFunction();
		// The class name is fixed here, so every invocation resolves against SearchCustomFunctions
		// regardless of any class set on the property.
		String customFunctionClass = "com.me.apm.advancedsearch.service.SearchCustomFunctions";

		if (customFunction == null || customFunction.trim().isEmpty()) {
			throw new Exception("Custom function name is not specified");
		}

		try {
			// Try to get method from cache first
			String cacheKey = customFunctionClass + "." + customFunction;
			// Lookups go to a concurrent map without locking, so two threads can both miss and
			// both load the method. The second put overwrites the first with an equivalent Method,
			// which is harmless.
			Method method = METHOD_CACHE.get(cacheKey);
			
			if (method == null) {
				// Load method if not cached
				method = loadCustomFunctionMethod(customFunctionClass, customFunction);
				METHOD_CACHE.put(cacheKey, method);
			}

			// Invoke the custom function
			Object result;
			
			// Check if method has 4 parameters or 3 parameters
			if (method.getParameterCount() == 4) {
				// A four-parameter match is always preferred by the loader, so a four-argument
				// method receives the context even when additionalFilters is null. The method
				// itself must handle that null.
				result = method.invoke(null, property, criteria, tableName, additionalFilters);
			} else {
				// Method has 3 parameters
				result = method.invoke(null, property, criteria, tableName);
			}

			// A null return is treated as a failure rather than as "no condition", so custom
			// functions must return a non-null string.
			if (result == null) {
				throw new Exception("Custom function returned null result");
			}

			String filterCondition = result.toString();
			AMLog.debug(
					"SearchCustomFunctionService::invokeCustomFunction::Custom function '" + customFunction + "' executed successfully");
			return filterCondition;

		} catch (Exception e) {
			// Every failure, including a null result or a missing method, is logged and rewrapped
			// once here. Callers therefore see a single generic Exception with the root cause
			// attached.
			AMLog.debug("SearchCustomFunctionService::invokeCustomFunction::Error invoking custom function '"
					+ customFunction + "': " + e.getMessage(), e);
			throw new Exception("Custom function execution failed: " + e.getMessage(), e);
		}
	}

	/**
	 * These parameter orders are the only shapes the loader accepts, and they must match the
	 * argument order used by invoke above.
	 */
	private static final Class<?>[] FOUR_PARAM_TYPES = {
	    FilterComponentProperty.class,
	    SearchCriteria.class,
	    String.class,
	    AdditionalFilterContext.class
	};
	private static final Class<?>[] THREE_PARAM_TYPES = {
	    FilterComponentProperty.class,
	    SearchCriteria.class,
	    String.class
	};

	/**
	 * Loads a custom function method using reflection.
	 *
	 * @param className The fully qualified class name
	 * @param methodName The method name to load
	 * @return The Method object
	 * @throws Exception if class or method is not found
	 */
	private static Method loadCustomFunctionMethod(String className, String methodName) throws Exception {
	    try {
	        // Class.forName is called at most once per name between cache clears. A racing thread
	        // may load it twice, which yields the same Class object.
	        Class<?> clazz = CLASS_CACHE.get(className);
	        if (clazz == null) {
	            clazz = Class.forName(className);
	            CLASS_CACHE.put(className, clazz);
	        }

	        Method fourParam = null;
	        Method threeParam = null;

	        // Single reflection scan
	        for (Method m : clazz.getMethods()) {

	            if (!m.getName().equals(methodName)) continue;
	            // Instance methods are skipped because invoke is always called with a null
	            // receiver.
	            if (!Modifier.isStatic(m.getModifiers())) continue;

	            Class<?>[] params = m.getParameterTypes();

	            if (matches(params, FOUR_PARAM_TYPES)) {
	                fourParam = m;
	                // Stopping here means a three-parameter overload seen earlier is discarded. If
	                // several three-parameter overloads exist, the last one scanned wins.
	                break; // highest priority → stop immediately
	            }

	            if (matches(params, THREE_PARAM_TYPES)) {
	                threeParam = m;
	            }
	        }

	        if (fourParam != null) {
	            return fourParam;
	        }

	        if (threeParam != null) {
	            return threeParam;
	        }

	        throw new Exception("Custom function method not found: " + methodName +
	            " with signature (FilterComponentProperty, SearchCriteria, String[, AdditionalFilterContext])");

	    } catch (ClassNotFoundException e) {
	        throw new Exception("Custom function class not found: " + className, e);
	    }
	}
	
	private static boolean matches(Class<?>[] actual, Class<?>[] expected) {
	    if (actual.length != expected.length) return false;
	    for (int i = 0; i < actual.length; i++) {
	        // The check is assignability in the direction expected-from-actual. A declared
	        // parameter may therefore be a subtype of the expected type, which would fail at
	        // invoke time if a plain base instance were passed.
	        if (!expected[i].isAssignableFrom(actual[i])) {
	            return false;
	        }
	    }
	    return true;
	}
	/**
	 * Validates a custom function without executing it.
	 *
	 * @param property The filter component property
	 * @throws Exception if validation fails
	 */
	public static void validateCustomFunction(FilterComponentProperty property) throws Exception {
		if (!hasCustomFunction(property)) {
			return;
		}

		String customFunction = property.getCustomFunction();
		// Validation uses the class from the property, while invocation always uses the fixed
		// class name. With no class set, validation returns without checking anything.
		String customFunctionClass = property.getCustomFunctionClass();

		if (customFunctionClass == null || customFunctionClass.trim().isEmpty()) {
			return;
		}

		try {
			loadCustomFunctionMethod(customFunctionClass, customFunction);
			AMLog.debug(
					"SearchCustomFunctionService::validateCustomFunction::Custom function validation successful: " + customFunction);
		} catch (Exception e) {
			throw new Exception("Custom function validation failed for '" + customFunction + "': " + e.getMessage(),
					e);
		}
	}

	/**
	 * Clears the method and class caches.
	 */
	public static void clearCache() {
		// Both caches are cleared so the next invocation reloads classes and methods from scratch.
		METHOD_CACHE.clear();
		CLASS_CACHE.clear();
		AMLog.debug("SearchCustomFunctionService::clearCache::Custom function caches cleared");
	}

}
