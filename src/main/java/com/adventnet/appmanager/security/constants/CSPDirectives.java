/*
 * Holds one Content-Security-Policy directive as a base value plus extra values stored by key, and
 * joins them into one string. Callers set the base in the constructor and add extra values per
 * key, each with a flag that decides whether it is emitted. They then read the result from
 * getCompleteDirectiveValue. The enforce flag is only stored and returned here, and building the
 * string never reads it.
 */
package com.adventnet.appmanager.security.constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CSPDirectives {


    private String baseValue;
    /**
     * Backed by a HashMap, so adding under an existing key replaces the earlier entry, and the
     * order of values in the built string is not fixed.
     */
    private Map<String, ConditionalValue> conditionalValues;
    private boolean enforceDirective;


    public CSPDirectives(String baseValue) {
        this.baseValue = baseValue;
        this.conditionalValues = new HashMap<>();
        this.enforceDirective = true;
    }

    public CSPDirectives(CSPDirectives cspDirectives) {
        this.baseValue = cspDirectives.baseValue;
        // The map is copied, so keys added to either object later do not show in the other; the
        // ConditionalValue entries are shared, but they have only final fields.
        this.conditionalValues = new HashMap<>(cspDirectives.conditionalValues);
        this.enforceDirective = cspDirectives.enforceDirective;
    }

    public boolean isEnforceDirective() {
        return enforceDirective;
    }

    public void setEnforceDirective(boolean enforceDirective) {
        this.enforceDirective = enforceDirective;
    }

    public String getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(String baseValue) {
        this.baseValue = baseValue;
    }

    public void addConditionalValue(String key, String value, boolean useConditionalValue) {
        conditionalValues.put(key, new ConditionalValue(value, useConditionalValue));
    }

    public void addConditionalValue(String key, List<String> values, boolean useConditionalValue) {
        StringBuilder value = new StringBuilder();

        // Each entry is followed by a space, so ["a.com", "b.com"] is stored as "a.com b.com " and
        // an empty list as "".
        for (String v : values) {
            value.append(v).append(" ");
        }

        conditionalValues.put(key, new ConditionalValue(value.toString(), useConditionalValue));
    }

    // Method to get the complete directive value, including conditional values
    public String getCompleteDirectiveValue() {
        StringBuilder directiveValue = new StringBuilder(baseValue);

        // Add conditional values if applicable
        for (ConditionalValue cv : conditionalValues.values()) {

            // The space is added for every entry, enabled or not. With base "'self'", one enabled
            // "a.com" and one disabled entry, the result is "'self' a.com " or "'self'  a.com",
            // depending on map order.
            directiveValue.append(" "); // Add space before conditional value

            if (cv.isuseConditionalValue()) {
                directiveValue.append(cv.getValue());
            }
        }

        return directiveValue.toString();
    }


    private static class ConditionalValue {
        private final String value;
        private final boolean useConditionalValue;

        public ConditionalValue(String value, boolean useConditionalValue) {
            this.value = value;
            this.useConditionalValue = useConditionalValue;
        }

        public String getValue() {
            return value;
        }

        public boolean isuseConditionalValue() {
            return useConditionalValue;
        }
    }

}
