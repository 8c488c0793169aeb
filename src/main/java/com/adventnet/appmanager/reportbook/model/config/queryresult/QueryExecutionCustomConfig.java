package com.adventnet.appmanager.reportbook.model.config.queryresult;

import java.util.LinkedHashMap;
import java.util.Map;
import com.adventnet.appmanager.reportbook.model.config.CustomConfig;

/**
 * The query of a QueryExecutionDataFetcher placeholder and its parameters, in document order.
 */
public class QueryExecutionCustomConfig extends CustomConfig {

    private String queryString;
    /**
     * A LinkedHashMap so parameters come back in the order they were added. Adding a name again
     * replaces its parameter but keeps its first position.
     */
    private Map<String, QueryParameter> parameters = new LinkedHashMap<>();

    public QueryExecutionCustomConfig() {
        super("QueryExecutionDataFetcher");
    }


    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public Map<String, QueryParameter> getParameters() {
        return parameters;
    }

    /**
     * Stores the given map itself, so its iteration order replaces the insertion order. A null map
     * makes a later addParameter throw NullPointerException.
     */
    public void setParameters(Map<String, QueryParameter> parameters) {
        this.parameters = parameters;
    }

    /**
     * The name is only the map key; it is not copied into the parameter or compared with its own
     * name.
     */
    public void addParameter(String name, QueryParameter parameter) {
        this.parameters.put(name, parameter);
    }

    /** A named parameter of the query and its type. */
    public static class QueryParameter {
        private String name;
        private String type;

        public QueryParameter() {
        }

        public QueryParameter(String name, String type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "QueryParameter{" +
                "name=" + name +
                ", type=" + type +
                '}';
        }
    }
}
