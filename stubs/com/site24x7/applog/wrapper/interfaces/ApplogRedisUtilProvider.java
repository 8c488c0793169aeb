// Stand-in for the maker's log-analytics wrapper library (com.site24x7.applog.wrapper): the key-value cache the product offers the wrapper.
package com.site24x7.applog.wrapper.interfaces;

import java.util.List;
import java.util.Map;

public interface ApplogRedisUtilProvider {

    String getValue(String redisKey);

    String getSystemValue(String redisKey);

    void setValue(String redisKey, String value);

    void setSystemValue(String redisKey, String value);

    void setValue(String redisKey, String value, int expirationTime);

    void setSystemValue(String redisKey, String value, int expirationTime);

    void setValueInCassCluster(String redisKey, String value, int expirationTime);

    String getValueFromCassCluster(String redisKey);

    void addMap(String redisKey, Map<String, String> values);

    void addStrConvertMap(String redisKey, Map<String, String> values);

    void addSystemMap(String redisKey, Map<String, String> values);

    Map<String, String> getMap(String redisKey);

    Map<String, String> getStrValAsMap(String redisKey);

    Map<String, String> getSystemMap(String redisKey);

    Map<String, String> getStrValAsSystemMap(String redisKey);

    String getMapValue(String redisKey, String mapKey);

    String getStrValAsMapValue(String redisKey, String mapKey);

    String getSystemMapValue(String redisKey, String mapKey);

    String getStrValAsSystemMapValue(String redisKey, String mapKey);

    void updateMap(String redisKey, String mapKey, String mapValue);

    void updateStrConvertedMap(String redisKey, String mapKey, String mapValue);

    void updateSystemMap(String redisKey, String mapKey, String mapValue);

    void updateStrConvertedSystemMap(String redisKey, String mapKey, String mapValue);

    void updateStrConvertedSystemMap(String redisKey, String mapKey, String mapValue, Map<String, String> redisMap);

    void removeFromMap(String redisKey, String... keysToBeDeleted);

    void removeFromStrConvertedMap(String redisKey, String... keysToBeDeleted);

    void removeFromSystemMap(String redisKey, String... keysToBeDeleted);

    void deleteEntry(String redisKey);

    void deleteSystemEntry(String redisKey);

    void deleteEntry(String... redisKey);

    void deleteSystemEntry(String... redisKey);

    void incrementValue(String redisKey);

    void incrementSystemValue(String redisKey);

    void incrementValue(String redisKey, Number value);

    Number incrementSystemValue(String redisKey, Number value);

    void decrementValue(String redisKey);

    void decrementSystemValue(String redisKey);

    Long decrementValue(String redisKey, Long value);

    void decrementSystemValue(String redisKey, Long value);

    Long addToList(String redisKey, String values, String mode);

    Long addToList(String redisKey, String mode, String[] values);

    void trimList(String redisKey, int start, int end);

    List<String> getList(String redisKey, int start, int end);

    void incrementInMap(String redisKey, String mapKey, Number incrValue);

    void incrementInMap(String redisKey, String mapKey);

    void incrementInSystemMap(String redisKey, String mapKey, Number incrValue);

    void incrementInStrValSystemMap(String redisKey, String mapKey, Number incrValue);

    void addSet(String redisKey, String... values);

    void addSystemSet(String redisKey, String... values);

    void removeFromSet(String redisKey, String... values);

    void removeFromSystemSet(String redisKey, String... values);
}

