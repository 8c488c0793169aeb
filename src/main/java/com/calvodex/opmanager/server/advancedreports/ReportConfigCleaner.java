/*
 * Rewrites saved advanced-report settings after a column, custom field or performance attribute is
 * taken out of use. The filter path parses the filter configuration with Jackson, deletes filters
 * naming the column, renumbers the survivors from 1, lowers filterCount and rebuilds the boolean
 * filtersPattern through a token pipeline: tokenize, drop removed ids, drop dangling operators and
 * empty groups, renumber, then reassemble with trimmed parentheses. The other helpers use org.json
 * to prune group-by/sort-by arrays, selected-column lists and header sequences, and to map Windows
 * parentIds listed in Constants.server_windows onto "Windowsperf". deleteRecord and updateRecord
 * write a result to AM_ADVANCEDREPORTS_PARAMS by report id and key column; every member is static
 * and the only shared field is the Jackson mapper.
 */
package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportConfigCleaner {

    /**
     * One mapper is reused both to parse the filter configuration and to serialise it, and it is
     * never reconfigured after construction.
     */
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

    /**
     * This method removes any filters from the JSON configuration based on the specified column name and updates the filter IDs accordingly.
     *
     * @param jsonConfig JSON configuration of all conditions applied in the resource filter list
     * @param columnNameToDelete Name of the column to delete
     * @return JSON string of the updated configuration
     */
    public static String removeFilterByColumnName(String jsonConfig, String columnNameToDelete) {
        try {
            // Malformed JSON throws here and falls through to the catch, which hands back the
            // input untouched.
            JsonNode root = JSON_MAPPER.readTree(jsonConfig);
            if (!(root instanceof ObjectNode)) {
                AMLog.debug("ReportConfigCleaner::removeFilterByColumnName::Root is not a JSON object.");
                return jsonConfig;
            }
            ObjectNode configObject = (ObjectNode) root;
            // Expected shape: filters maps section names to arrays of filter objects, each
            // carrying columnName and filterId.
            JsonNode filtersNode = root.get("filters");

            if (!(filtersNode instanceof ObjectNode)) {
                AMLog.debug("ReportConfigCleaner::removeFilterByColumnName::Filters node is null or not an object.");
                return jsonConfig;
            }
            ObjectNode filtersObject = (ObjectNode) filtersNode;

            // Step 1: Remove matching filters from the filters object
            List<Integer> removedIds = removeMatchingFilters(filtersObject, columnNameToDelete);
            // When nothing matched, the original text is returned verbatim, so there is no
            // reserialisation or renumbering.
            if (removedIds.isEmpty()) {
                return jsonConfig;
            }

            // Step 2: Re-index the remaining filters
            renumberRemainingFilters(filtersObject);

            // Step 3: Update filterCount
            configObject.put("filterCount", root.get("filterCount").asInt() - removedIds.size());

            // Step 4: Update filtersPattern
            if (root.has("filtersPattern") && !root.get("filtersPattern").asText().isEmpty()
                && root.get("filterCount").asInt() > 1) {
                // root and configObject are the same node, so the filterCount read here is already
                // the reduced value. Example: a count of 3 with one filter removed gives 2, which
                // takes this branch and rewrites the pattern.
                String updatedPattern = updateFiltersPattern(root.get("filtersPattern").asText(), removedIds);
                configObject.put("filtersPattern", updatedPattern);
            } else if (root.get("filterCount").asInt() == 1) {
                // With a single filter left there is nothing for a pattern to combine, so the key
                // is dropped rather than rewritten.
                configObject.remove("filtersPattern");
            } else if (root.get("filterCount").asInt() == 0) {
                // No filters remain, so an empty string is returned instead of JSON. With two or
                // more filters left and an absent or empty pattern, no branch applies and the
                // pattern is kept as it is.
                return "";
            }
            return JSON_MAPPER.writeValueAsString(configObject);
        } catch (Exception e) {
            // A missing filterCount, columnName or filterId, or a section that is not an array,
            // surfaces as an exception here, so the caller receives the input unchanged.
            AMLog.debug("ReportConfigCleaner::removeFilterByColumnName::Exception occurred while removing filter by column name::Exception::" + e.getMessage());
            return jsonConfig;
        }
    }

    /**
     * Walks every section and deletes, in place, each filter whose columnName equals the argument
     * exactly (case-sensitive), returning the deleted filterIds in the order they are met.
     */
    private static List<Integer> removeMatchingFilters(ObjectNode filtersNode, String columnNameToDelete) {
        List<Integer> removedIds = new ArrayList<>();
        Iterator<String> sectionNames = filtersNode.fieldNames();
        while (sectionNames.hasNext()) {
            String sectionName = sectionNames.next();
            ArrayNode filterArray = (ArrayNode) filtersNode.get(sectionName);
            Iterator<JsonNode> filterIterator = filterArray.elements();
            while (filterIterator.hasNext()) {
                JsonNode filter = filterIterator.next();
                if (columnNameToDelete.equals(filter.get("columnName").asText())) {
                    removedIds.add(filter.get("filterId").asInt());
                    filterIterator.remove(); // Ensures the original JSON node is updated
                }
            }
            // Remove the section if it is now empty
            if (filterArray.size() == 0) {
                sectionNames.remove();
            }
        }
        // Duplicate filterIds stay as separate entries, so filterCount drops by the number of
        // filters deleted, not by the number of distinct ids.
        return removedIds;
    }

    /**
     * Gives the surviving filters consecutive ids from 1 while keeping their relative order: the
     * ids are gathered into a sorted set, then each old id maps to its rank. Example: survivors 1,
     * 3, 4 become 1, 2, 3. Filters that share an old id also share the new one.
     */
    private static void renumberRemainingFilters(ObjectNode filtersNode) {
        Set<Integer> remainingIds = new TreeSet<>();
        Iterator<String> sectionNames = filtersNode.fieldNames();
        while (sectionNames.hasNext()) {
            ArrayNode filterArray = (ArrayNode) filtersNode.get(sectionNames.next());
            for (JsonNode filter : filterArray) {
                remainingIds.add(filter.get("filterId").asInt());
            }
        }
        Map<Integer, Integer> idMappings = new HashMap<>();
        int newId = 1;
        for (Integer oldId : remainingIds) {
            idMappings.put(oldId, newId);
            newId++;
        }
        sectionNames = filtersNode.fieldNames();
        while (sectionNames.hasNext()) {
            ArrayNode filterArray = (ArrayNode) filtersNode.get(sectionNames.next());
            for (JsonNode filter : filterArray) {
                ObjectNode filterObject = (ObjectNode) filter;
                int oldId = filter.get("filterId").asInt();
                filterObject.put("filterId", idMappings.get(oldId));
            }
        }
    }

    /**
     * Removal runs before renumbering because removedIds hold the old ids, and renumbering first
     * would delete the wrong tokens. The structural cleanup runs a second time on the renumbered
     * tokens before they are joined.
     */
    private static String updateFiltersPattern(String originalPattern, List<Integer> removedIds) {
        if (originalPattern == null || originalPattern.trim().isEmpty()) {
            return "";
        }
        List<String> patternTokens = parsePatternIntoTokens(originalPattern);
        patternTokens = removeDeletedIdTokens(patternTokens, removedIds);
        patternTokens = cleanupPatternStructure(patternTokens);
        patternTokens = renumberPatternIds(patternTokens);
        patternTokens = cleanupPatternStructure(patternTokens);
        return reconstructPatternString(patternTokens);
    }

    /**
     * Only digit runs, AND, OR and parentheses survive, and spaces and any other characters are
     * dropped. Example: "(1 and 2) OR 3" yields (, 1, and, 2, ), OR, 3, with each operator's case
     * kept as written.
     */
    private static List<String> parsePatternIntoTokens(String pattern) {
        List<String> tokens = new ArrayList<>();
        Pattern tokenPattern = Pattern.compile("\\d+|AND|OR|\\(|\\)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = tokenPattern.matcher(pattern);
        while (matcher.find()) {
            tokens.add(matcher.group());
        }
        return tokens;
    }

    /**
     * Every occurrence of a removed id is dropped, leaving any operators and parentheses around it
     * for the cleanup step to deal with.
     */
    private static List<String> removeDeletedIdTokens(List<String> tokens, List<Integer> removedIds) {
        Set<String> removedIdStrings = new HashSet<>();
        for (Integer id : removedIds) {
            removedIdStrings.add(id.toString());
        }
        List<String> filteredTokens = new ArrayList<>();
        for (String token : tokens) {
            if (!removedIdStrings.contains(token)) {
                filteredTokens.add(token);
            }
        }
        return filteredTokens;
    }

    private static List<String> cleanupPatternStructure(List<String> tokens) {
        List<String> cleanedTokens = new ArrayList<>();
        for (int i = 0; i < tokens.size(); i++) {
            String currentToken = tokens.get(i);
            String previousToken = cleanedTokens.isEmpty() ? null : cleanedTokens.get(cleanedTokens.size() - 1);
            String nextToken = (i < tokens.size() - 1) ? tokens.get(i + 1) : null;
            // An operator is kept only when its original neighbours are an id or ")" on the left
            // and an id or "(" on the right. This drops operators left dangling by a removed id.
            // The left neighbour is the last token kept so far; the right one comes from the input list.
            if (isLogicalOperator(currentToken)) {
                // Example: 1 AND 2 OR 3 with 2 removed gives 1, AND, OR, 3. AND is dropped because
                // its right neighbour is OR; OR then sees 1 as the last kept token and 3 ahead, so
                // it stays, giving 1 OR 3.
                if (previousToken != null && nextToken != null &&
                    (isNumericToken(previousToken) || previousToken.equals(")")) &&
                    (isNumericToken(nextToken) || nextToken.equals("("))) {
                    cleanedTokens.add(currentToken);
                }
            } else {
                cleanedTokens.add(currentToken);
            }
        }

        // Example: (1 AND 2) OR 3 without 2 leaves (, 1, ), OR, 3 after the operator pass, and the
        // unwrapping turns it into 1, OR, 3.
        cleanedTokens = removeEmptyParentheses(cleanedTokens);
        int numericCount = 0;
        for (String token : cleanedTokens) {
            if (isNumericToken(token)) {
                numericCount++;
            }
        }
        // A lone remaining id needs no grouping or operators, so everything but that id is
        // discarded.
        if (numericCount == 1) {
            List<String> finalTokens = new ArrayList<>();
            for (String token : cleanedTokens) {
                if (isNumericToken(token)) {
                    finalTokens.add(token);
                    break;
                }
            }
            return finalTokens;
        }
        return cleanedTokens;
    }

    /**
     * Repeats whole passes until one changes nothing: "()" pairs vanish, and "(n)" around a single
     * id is unwrapped, so nested layers peel off one per pass. Example: ((1)) becomes (1), then 1.
     */
    private static List<String> removeEmptyParentheses(List<String> tokens) {
        boolean foundChange = true;
        while (foundChange) {
            foundChange = false;
            List<String> result = new ArrayList<>();
            for (int i = 0; i < tokens.size(); i++) {
                if (i < tokens.size() - 1 && tokens.get(i).equals("(") && tokens.get(i+1).equals(")")) {
                    // Together with the loop increment, this skips both parentheses.
                    i++;
                    foundChange = true;
                } else if (i < tokens.size() - 2 && tokens.get(i).equals("(") &&
                        isNumericToken(tokens.get(i+1)) && tokens.get(i+2).equals(")")) {
                    result.add(tokens.get(i+1));
                    i += 2;
                    foundChange = true;
                } else {
                    result.add(tokens.get(i));
                }
            }
            tokens = result;
        }
        return tokens;
    }

    /**
     * Maps the ids left in the pattern to 1..n by ascending value. This is the same rank order
     * renumberRemainingFilters uses, so a pattern that holds exactly the surviving filters' ids
     * stays in step with them. Example: 1 OR 3 becomes 1 OR 2.
     */
    private static List<String> renumberPatternIds(List<String> tokens) {
        Set<Integer> uniqueNumbers = new TreeSet<>();
        for (String token : tokens) {
            if (isNumericToken(token)) {
                uniqueNumbers.add(Integer.parseInt(token));
            }
        }
        Map<Integer, Integer> idMappings = new HashMap<>();
        int newSequentialId = 1;
        for (Integer oldId : uniqueNumbers) {
            idMappings.put(oldId, newSequentialId);
            newSequentialId++;
        }
        List<String> renumberedTokens = new ArrayList<>();
        for (String token : tokens) {
            if (isNumericToken(token)) {
                Integer oldId = Integer.parseInt(token);
                Integer newId = idMappings.get(oldId);
                renumberedTokens.add(String.valueOf(newId));
            } else {
                renumberedTokens.add(token);
            }
        }
        return renumberedTokens;
    }

    /**
     * Tokens are joined with no separator, so 1, OR, 2 becomes "1OR2" before parentheses are
     * trimmed and a single outer pair is added, giving "(1OR2)".
     */
    private static String reconstructPatternString(List<String> tokens) {
        if (tokens.isEmpty()) {
            return "";
        }
        StringBuilder patternBuilder = new StringBuilder();
        for (String token : tokens) {
            patternBuilder.append(token);
        }
        String pattern = removeAllRedundantParentheses(patternBuilder.toString());
        if (pattern.startsWith("(") && pattern.endsWith(")")) {
            return pattern;
        } else {
            return "(" + pattern + ")";
        }
    }

    /**
     * Peels an outer pair only while the layer inside is itself a whole wrapping pair, so exactly
     * one outer pair survives. The balance test on the inner text makes sure the first and last
     * characters close each other: "(1)AND(2)" has inner "1)AND(2", which dips below zero and is
     * left alone. Example: "((1OR2))" becomes "(1OR2)".
     */
    private static String removeRedundantOuterParentheses(String pattern) {
        if (pattern == null) return null;
        pattern = pattern.trim();

        while (pattern.startsWith("(") && pattern.endsWith(")")
                && isBalancedParentheses(pattern.substring(1, pattern.length() - 1))) {
            String inner = pattern.substring(1, pattern.length() - 1).trim();
            // Only strip this layer if the next layer is also a wrapping pair
            if (!inner.startsWith("(") || !inner.endsWith(")") || !isBalancedParentheses(inner.substring(1, inner.length()-1))) {
                break;
            }
            pattern = inner;
        }
        return pattern;
    }

    /**
     * Rebuilds the string left to right. Each top-level group is located by depth counting,
     * cleaned recursively, stripped of every wrapping pair inside it and emitted with exactly one
     * pair, so "((2))" is emitted as "(2)". Other characters are copied as they stand.
     */
    private static String removeAllRedundantParentheses(String pattern) {
        if (pattern == null) return null;
        pattern = pattern.trim();
        pattern = removeRedundantOuterParentheses(pattern);

        // Recursively clean up all parenthesized subgroups
        StringBuilder sb = new StringBuilder();
        int i = 0, n = pattern.length();
        while (i < n) {
            if (pattern.charAt(i) == '(') {
                int start = i, count = 1;
                i++;
                // Find matching closing parenthesis
                while (i < n && count > 0) {
                    if (pattern.charAt(i) == '(') count++;
                    else if (pattern.charAt(i) == ')') count--;
                    i++;
                }
                // i now points just past the matching close, so this substring excludes the
                // group's own parentheses.
                String inner = pattern.substring(start + 1, i - 1);
                // Recursively clean inner
                inner = removeAllRedundantParentheses(inner);
                // Strip wrapping pairs inside the group; the group keeps a single pair
                while (inner.startsWith("(") && inner.endsWith(")") &&
                        isBalancedParentheses(inner.substring(1, inner.length()-1))) {
                    inner = inner.substring(1, inner.length()-1).trim();
                }
                sb.append('(').append(inner).append(')');
            } else {
                sb.append(pattern.charAt(i));
                i++;
            }
        }
        return removeRedundantOuterParentheses(sb.toString());
    }

    /**
     * Counts opens minus closes and fails as soon as the running depth goes negative, so ")(" is
     * unbalanced even though the counts match. Empty text counts as balanced.
     */
    private static boolean isBalancedParentheses(String s) {
        int count = 0;
        for (char c : s.toCharArray()) {
            if (c == '(') count++;
            else if (c == ')') count--;
            if (count < 0) return false;
        }
        return count == 0;
    }

    private static boolean isLogicalOperator(String token) {
        return "AND".equalsIgnoreCase(token) || "OR".equalsIgnoreCase(token);
    }

    /**
     * A digit run beyond int range fails to parse, so it is treated as neither an id nor an
     * operator: cleanup keeps it and renumbering leaves it as written.
     */
    private static boolean isNumericToken(String token) {
        try {
            Integer.parseInt(token);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Keeps every entry whose id and columnName both differ from fieldid, comparing them as text,
     * so a numeric id 5 matches "5" and a missing key reads as "null". An empty result yields ""
     * rather than "[]". Unparsable input also gives "", and a failure partway returns the entries
     * kept so far.
     */
    static String processGroupByAndSortBy(String valuecolumn, String fieldid) {
        JSONArray newArr = new JSONArray();
        try {
            JSONArray arr = new JSONArray(valuecolumn);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                if (!fieldid.equals(String.valueOf(obj.opt("id"))) && !fieldid.equals(String.valueOf(obj.opt("columnName")))) {
                    newArr.put(obj);
                }
            }
        } catch (Exception e) {
            AMLog.debug("ReportConfigCleaner::processGroupByAndSortBy::Exception occurred while processing Group By/Sort By::Exception::" + e.getMessage());
        }
        return newArr.length() == 0 ? "" : newArr.toString();
    }

    protected static String processSelectedColumnsForCustomField(String valuecolumn, String fieldid) {
        return processSelectedColumnsByKey(valuecolumn, fieldid, "202");
    }

    protected static String processSelectedColumnsForPerformanceAttribute(String valuecolumn, String fieldid) {
        return processSelectedColumnsByKey(valuecolumn, fieldid, "1000");
    }

    /**
     * valuecolumn is an object whose key maps to an array of string ids, and every exact match of
     * fieldid is removed. The key is deleted rather than left as an empty array. An absent key
     * returns the input untouched, and so does any parse failure.
     */
    private static String processSelectedColumnsByKey(String valuecolumn, String fieldid, String key) {
        try {
            JSONObject obj = new JSONObject(valuecolumn);
            if (!obj.has(key)) {
                return valuecolumn;
            }
            JSONArray arr = obj.getJSONArray(key);
            JSONArray newArr = new JSONArray();

            for (int i = 0; i < arr.length(); i++) {
                String val = arr.getString(i);
                if (!fieldid.equals(val)) {
                    newArr.put(val);
                }
            }
            if (newArr.length() > 0) {
                obj.put(key, newArr);
            } else {
                obj.remove(key);
            }

            return obj.toString();
        } catch (Exception e) {

            AMLog.debug("ReportConfigCleaner::processSelectedColumnsByKey::Exception occurred while processing Selected Columns for key " + key + "::Exception::" + e.getMessage());

            return valuecolumn;
        }
    }

    protected static String processHeaderSequenceForCustomFields(String valuecolumn, String fieldid) {
        return processHeaderSequence(valuecolumn, fieldid, false);
    }

    protected static String processHeaderSequenceForWindowsDeDuplication(String valuecolumn, String fieldid) {
        return processHeaderSequence(valuecolumn, fieldid, true);
    }

    /**
     * Filters a header-sequence array in one of two modes. With normalizeWindowsParentId, entries
     * whose value equals fieldid and whose parentId starts with "windows" and ends with "perf",
     * ignoring case, are removed. Surviving entries of that shape get parentId "Windowsperf" when
     * the middle part is listed in Constants.server_windows. Otherwise only entries under parentId
     * "CustomFields", ignoring case, are removed. Unparsable input gives "[]".
     */
    private static String processHeaderSequence(String valuecolumn, String fieldid, boolean normalizeWindowsParentId) {
        JSONArray newArr = new JSONArray();
        try {
            JSONArray arr = new JSONArray(valuecolumn);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                // optString gives "" for a missing key, so parentId is never null here and such
                // entries are never removed.
                String parentId = obj.optString("parentId");
                String value = String.valueOf(obj.opt("value"));

                boolean shouldFilter = false;
                if (normalizeWindowsParentId) {
                    boolean isWindowsPerfAttribute = parentId != null && parentId.toLowerCase().startsWith("windows") && parentId.toLowerCase().endsWith("perf");
                    if (isWindowsPerfAttribute) {
                        // Dropping the last four characters removes the "perf" suffix, and the
                        // trimmed remainder is what gets looked up in the comma-separated list.
                        String windowsType = parentId.substring(0, parentId.length() - 4).trim();
                        if (Constants.server_windows != null) {
                            String[] validTypes = Constants.server_windows.split(",");
                            for (String validType : validTypes) {
                                if (validType.trim().equalsIgnoreCase(windowsType)) {
                                    obj.put("parentId", "Windowsperf");
                                    break;
                                }
                            }
                        }
                    }
                    // The shape test uses the parentId as it was read, so a matching entry is
                    // removed whether or not its type is in the list.
                    shouldFilter = fieldid.equals(value) && isWindowsPerfAttribute;
                } else {
                    shouldFilter = fieldid.equals(value) && "CustomFields".equalsIgnoreCase(parentId);
                }

                // If an element is not an object, the exception ends the loop and the entries kept
                // so far are returned.
                if (!shouldFilter) {
                    newArr.put(obj);
                }
            }
        } catch (Exception e) {
            AMLog.debug("ReportConfigCleaner::processHeaderSequence::Exception occurred while processing Header Sequence::Exception::" + e.getMessage());
        }
        return newArr.toString();
    }

    /**
     * This method normalizes the Windows display names in the header sequence JSON string by converting any attribute with a parentId ending in "perf" to "Windowsperf" if the tableId is 1000 and the parentId matches a valid Windows server type.
     *
     * @param headerSequenceJson JSON representation of the header sequence to be normalized
     * @return JSON string of the updated header sequence
     */
    public static String normalizeWindowsDisplayNames(String headerSequenceJson) {
        // Unlike the header filter above, this looks only at entries whose tableId is 1000 and
        // requires only the "perf" suffix, not a "windows" prefix, before looking the remainder up
        // via isValidWindowsServerType. Null or blank input is returned as is.
        if (headerSequenceJson == null || headerSequenceJson.trim().isEmpty()) {
            return headerSequenceJson;
        }
        try {
            JSONArray headerSequence = new JSONArray(headerSequenceJson);
            for (int i = 0; i < headerSequence.length(); i++) {
                JSONObject header = headerSequence.getJSONObject(i);
                if (header.has("tableId") && header.getInt("tableId") == 1000) {
                    if (header.has("parentId")) {
                        String parentId = header.getString("parentId");
                        if (parentId != null && parentId.toLowerCase().endsWith("perf")) {
                            String windowsType = parentId.substring(0, parentId.length() - 4).trim();
                            if (isValidWindowsServerType(windowsType)) {
                                header.put("parentId", "Windowsperf");
                            }
                        }
                    }
                }
            }
            return headerSequence.toString();
        } catch (Exception e) {

            // A tableId that cannot be read as an int, or unparsable input, throws. The whole
            // input is then returned unchanged, which discards rewrites already made to earlier
            // entries.
            AMLog.debug("ReportConfigCleaner::normalizeWindowsDisplayNames::Exception occurred: " + e.getMessage());
            e.printStackTrace();

            return headerSequenceJson;
        }
    }

    /**
     * Deletes the parameter row for this report and key column, and SQL errors propagate to the
     * caller. The statement is closed by try-with-resources, and nothing here commits or closes a
     * connection.
     */
    protected static void deleteRecord(int reportid, String keycolumn) throws Exception {
        String deleteSql = "DELETE FROM AM_ADVANCEDREPORTS_PARAMS WHERE REPORTID = ? AND KEYCOLUMN = ?";
        try (PreparedStatement deletePs = AMConnectionPool.getPreparedStatement(deleteSql)) {
            deletePs.setInt(1, reportid);
            deletePs.setString(2, keycolumn);
            deletePs.executeUpdate();
        }
    }

    /**
     * Overwrites VALUECOLUMN of the matching row. When no row matches, nothing is written and no
     * row is inserted. Errors propagate to the caller.
     */
    protected static void updateRecord(int reportid, String keycolumn, String updatedValue) throws Exception {
        String updateSql = "UPDATE AM_ADVANCEDREPORTS_PARAMS SET VALUECOLUMN = ? WHERE REPORTID = ? AND KEYCOLUMN = ?";
        try (PreparedStatement updatePs = AMConnectionPool.getPreparedStatement(updateSql)) {
            updatePs.setString(1, updatedValue);
            updatePs.setInt(2, reportid);
            updatePs.setString(3, keycolumn);
            updatePs.executeUpdate();
        }
    }

    /**
     * Checks if a Windows type is valid according to the server_windows constant.
     * This is a helper method used internally.
     *
     * @param windowsType The Windows type to check
     * @return true if the type is in the server_windows list, false otherwise
     */
    private static boolean isValidWindowsServerType(String windowsType) {
        if (windowsType == null || Constants.server_windows == null) {
            return false;
        }
        String[] validTypes = Constants.server_windows.split(",");
        for (String validType : validTypes) {
            // Each comma-separated entry is trimmed and compared ignoring case, so an entry with
            // surrounding spaces or different capitals still matches.
            if (validType.trim().equalsIgnoreCase(windowsType)) {
                return true;
            }
        }
        return false;
    }
}
