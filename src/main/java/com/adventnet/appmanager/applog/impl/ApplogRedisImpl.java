/*
 * Fulfils the Redis utility contract without any backing store. Each read method returns null, and
 * each write, update, increment, decrement, remove, delete, list or set method returns without
 * effect, so no state is kept between calls. Callers of this provider must treat every lookup as a
 * miss, and a value written through one method is never visible through another.
 */
package com.adventnet.appmanager.applog.impl;

import com.site24x7.applog.wrapper.interfaces.ApplogRedisUtilProvider;

import java.util.List;
import java.util.Map;

public class ApplogRedisImpl implements ApplogRedisUtilProvider {
	/**
	 * After setValue(k, v), getValue(k) still returns null, because nothing written is kept.
	 */
	@Override
	public String getValue(String redisKey) {		
		return null;
	}

	@Override
	public String getSystemValue(String redisKey) {
		return null;
	}

	@Override
	public void setValue(String redisKey, String value) {}

	@Override
	public void setSystemValue(String redisKey, String value) {}

	/**
	 * Writes with an expiry time also leave nothing behind, so there is nothing to expire.
	 */
	@Override
	public void setValue(String redisKey, String value, int expirationTime) {}

	@Override
	public void setSystemValue(String redisKey, String value, int expirationTime) {}

	/**
	 * The cluster variants behave like the plain ones: the setter stores nothing and
	 * getValueFromCassCluster returns null.
	 */
	@Override
	public void setValueInCassCluster(String redisKey, String value, int expirationTime) {}

	@Override
	public String getValueFromCassCluster(String redisKey) {
		return null;
	}

	@Override
	public void addMap(String redisKey, Map<String, String> values) {}

	@Override
	public void addStrConvertMap(String redisKey, Map<String, String> values) {}

	@Override
	public void addSystemMap(String redisKey, Map<String, String> values) {}

	/**
	 * Returns null rather than an empty map, so iterating the result without a null check throws
	 * NullPointerException.
	 */
	@Override
	public Map<String, String> getMap(String redisKey){
		return null;
	}

	@Override
	public Map<String, String> getStrValAsMap(String redisKey){
		return null;
	}

	@Override
	public Map<String, String> getSystemMap(String redisKey){
		return null;
	}

	@Override
	public Map<String, String> getStrValAsSystemMap(String redisKey) {
		return null;
	}

	/**
	 * A single map field reads as null even after updateMap or incrementInMap on the same key and
	 * field.
	 */
	@Override
	public String getMapValue(String redisKey, String mapKey){
		return null;
	}

	@Override
	public String getStrValAsMapValue(String redisKey, String mapKey){
		return null;
	}

	@Override
	public String getSystemMapValue(String redisKey, String mapKey){
		return null;
	}

	@Override
	public String getStrValAsSystemMapValue(String redisKey, String mapKey) {
		return null;
	}

	@Override
	public void updateMap(String redisKey, String mapKey, String mapValue){}

	@Override
	public void updateStrConvertedMap(String redisKey, String mapKey, String mapValue){}

	@Override
	public void updateSystemMap(String redisKey, String mapKey, String mapValue){}

	@Override
	public void updateStrConvertedSystemMap(String redisKey, String mapKey, String mapValue){}

	@Override
	public void updateStrConvertedSystemMap(String redisKey, String mapKey, String mapValue, Map<String, String> redisMap) {}

	/**
	 * Removing or deleting keys has no effect whether or not they were ever written, as each call
	 * returns at once.
	 */
	@Override
	public void removeFromMap(String redisKey, String... keysToBeDeleted){}

	@Override
	public void removeFromStrConvertedMap(String redisKey, String... keysToBeDeleted){}

	@Override
	public void removeFromSystemMap(String redisKey, String... keysToBeDeleted){}

	@Override
	public void deleteEntry(String redisKey){}

	@Override
	public void deleteSystemEntry(String redisKey){}
	
	@Override
	public void deleteEntry(String... redisKey) {}
	
	@Override
	public void deleteSystemEntry(String... redisKey) {}

	/**
	 * Counters are not tracked: after incrementValue, reading the key still gives null.
	 */
	@Override
	public void incrementValue(String redisKey){}

	@Override
	public void incrementSystemValue(String redisKey){}

	@Override
	public void incrementValue(String redisKey, Number value) {}

	/**
	 * Returns null instead of the new count, so unboxing the result into a primitive throws
	 * NullPointerException.
	 */
	@Override
	public Number incrementSystemValue(String redisKey, Number value) {
		return null;
	}

	@Override
	public void decrementValue(String redisKey){}

	@Override
	public void decrementSystemValue(String redisKey){}

	/**
	 * Like incrementSystemValue, gives null rather than the updated Long.
	 */
	@Override
	public Long decrementValue(String redisKey, Long value){
		return null;
	}

	@Override
	public void decrementSystemValue(String redisKey, Long value) {}

	/**
	 * Both addToList overloads return null instead of a list length, whatever the mode.
	 */
	@Override
	public Long addToList(String redisKey, String values, String mode){
		return null;
	}

	@Override
	public Long addToList(String redisKey, String mode, String[] values){
		return null;
	}

	@Override
	public void trimList(String redisKey, int start, int end){}

	/**
	 * Returns null rather than an empty list for any start and end range.
	 */
	@Override
	public List<String> getList(String redisKey, int start, int end){
		return null;
	}

	@Override
	public void incrementInMap(String redisKey, String mapKey, Number incrValue) {}

	@Override
	public void incrementInMap(String redisKey, String mapKey) {
	}

	@Override
	public void incrementInSystemMap(String redisKey, String mapKey, Number incrValue) {}

	@Override
	public void incrementInStrValSystemMap(String redisKey, String mapKey, Number incrValue) {}

	/**
	 * Set additions and removals are not kept, whatever values are passed.
	 */
	@Override
	public void addSet(String redisKey, String... values) {}

	@Override
	public void addSystemSet(String redisKey, String... values) {}

	@Override
	public void removeFromSet(String redisKey, String... values) {}

	@Override
	public void removeFromSystemSet(String redisKey, String... values) {}

}
