/*
 * Scans a query string for {{name}} markers and returns one placeholder object per distinct name,
 * in order of first appearance, with only the name filled in.
 */
package com.adventnet.appmanager.customqueryreport;

import com.adventnet.appmanager.customqueryreport.dto.QueryReportPlaceHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryReportPlaceholderDetector {

    /**
     * The reluctant .*? ends each match at the first closing braces, so "{{a}} and {{b}}" yields a
     * and b, not one match spanning both.
     */
    private static final String PLACEHOLDER_REGEX = "\\{\\{(.*?)\\}\\}";

    public static List<QueryReportPlaceHolder> extractPlaceholders(String query) {
        List<QueryReportPlaceHolder> placeholders = new ArrayList<>();
        Pattern pattern = Pattern.compile(PLACEHOLDER_REGEX); // to find double curly braces with anything inside
        Matcher matcher = pattern.matcher(query);
        HashSet<String> placeholderSet = new HashSet<>();
        while (matcher.find()) {
            QueryReportPlaceHolder placeholder = new QueryReportPlaceHolder();
            String placeholderName = matcher.group(1);
            // A name already seen is skipped, so "{{x}} ... {{x}}" yields a single entry for x.
            if(placeholderSet.contains(placeholderName)){
                continue;
            }
            placeholderSet.add(placeholderName);
            placeholder.setName(placeholderName);
            placeholders.add(placeholder);
        }

        return placeholders;
    }
}
