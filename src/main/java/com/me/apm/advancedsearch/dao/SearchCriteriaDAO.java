package com.me.apm.advancedsearch.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.advancedsearch.model.FilterRequest;
import com.me.apm.advancedsearch.model.SearchCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Persists a FilterRequest across three tables: one criteria row, one row per filter, and one row
 * per filter value, each keyed by an ID taken from DBQueryUtil.getIncrementedID.
 */
public class SearchCriteriaDAO {

    /**
     * Inserts a new search criteria record into AM_SEARCH_CRITERIA.
     *
     * @param filterRequest the filter request containing search parameters
     * @return the generated criteria ID
     * @throws Exception if a database access error occurs
     */
    public static long insertSearchCriteria(FilterRequest filterRequest) throws Exception {
        PreparedStatement ps = null;
        try {
            // The ID is taken before the insert, so if the insert then fails that value is
            // consumed but no row uses it.
            long criteriaId = DBQueryUtil.getIncrementedID("CRITERIA_ID", "AM_SEARCH_CRITERIA");

            // Serialize filtersPattern (handle null case)
            String filtersPattern = filterRequest.getFiltersPattern() != null
                    ? filterRequest.getFiltersPattern() : "";

            // Serialize serverId list to comma-separated string
            String serverIdsStr = null;
            // A null or empty list is stored as SQL NULL rather than an empty string;
            // fetchSearchCriteria then leaves serverId unset on the rebuilt request.
            List<Integer> serverIds = filterRequest.getServerId();
            if (serverIds != null && !serverIds.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                // Example: [3, 17, 42] becomes "3,17,42", the same format fetchSearchCriteria
                // splits on commas.
                for (int i = 0; i < serverIds.size(); i++) {
                    if (i > 0) {
                        sb.append(",");
                    }
                    sb.append(serverIds.get(i));
                }
                serverIdsStr = sb.toString();
            }

            insertSearchCriteriaRow(criteriaId, filtersPattern, serverIdsStr);

            return criteriaId;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Inserts a row in AM_SEARCH_CRITERIA table.
     *
     * @param criteriaId    the generated criteria ID
     * @param filtersPattern serialized filter pattern string
     * @param serverIdsStr  comma-separated server ID string (can be null)
     * @throws Exception if a database access error occurs
     */
    public static void insertSearchCriteriaRow(long criteriaId, String filtersPattern, String serverIdsStr) throws Exception {
        PreparedStatement ps = null;
        try {
            String sql = "INSERT INTO AM_SEARCH_CRITERIA(CRITERIA_ID, FILTERS_PATTERN, SERVER_IDS) VALUES(?, ?, ?)";
            ps = AMConnectionPool.getPreparedStatement(sql);
            ps.setLong(1, criteriaId);
            ps.setString(2, filtersPattern);
            if (serverIdsStr != null) {
                ps.setString(3, serverIdsStr);
            } else {
                ps.setNull(3, java.sql.Types.VARCHAR);
            }
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Inserts a single SearchCriteria filter row into AM_SEARCH_CRITERIA_FILTERS.
     *
     * @param criteriaId the parent criteria ID
     * @param filter     the SearchCriteria filter to insert
     * @return the generated filter ID
     * @throws Exception if a database access error occurs
     */
    public static long insertSearchCriteriaFilter(long criteriaId, SearchCriteria filter) throws Exception {
        PreparedStatement ps = null;
        try {
            long filterId = DBQueryUtil.getIncrementedID("FILTER_ID", "AM_SEARCH_CRITERIA_FILTERS");

            // SearchCriteria's filterId is the filter's position and is stored as ORDER_ID; the
            // FILTER_ID column gets the newly generated key instead.
            int orderId = filter.getFilterId();
            // A null operator or key is stored as an empty string, so reading it back gives ""
            // rather than null.
            String operator = filter.getOperator() != null ? filter.getOperator() : "";
            String filterKey = filter.getKey() != null ? filter.getKey() : "";
            int componentId = filter.getComponentId();

            String sql = "INSERT INTO AM_SEARCH_CRITERIA_FILTERS(FILTER_ID, CRITERIA_ID, ORDER_ID, OPERATOR, FILTER_KEY, COMPONENT_ID) VALUES(?, ?, ?, ?, ?, ?)";
            ps = AMConnectionPool.getPreparedStatement(sql);
            ps.setLong(1, filterId);
            ps.setLong(2, criteriaId);
            ps.setInt(3, orderId);
            ps.setString(4, operator);
            ps.setString(5, filterKey);
            ps.setInt(6, componentId);
            AMConnectionPool.executeUpdateStmt(ps);

            return filterId;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Inserts filter values into AM_SEARCH_CRITERIA_FILTER_VALUES
     * using batch execution.
     *
     * @param filterId the parent filter ID
     * @param values   the list of filter values to insert
     * @throws Exception if a database access error occurs
     */
    public static void insertSearchCriteriaFilterValues(long filterId, List<Object> values) throws Exception {
        PreparedStatement ps = null;
        try {
            // Only the first ID is fetched, and later rows use consecutive values after it.
            // Example: a start of 500 with three values writes IDs 500, 501 and 502.
            long nextId = DBQueryUtil.getIncrementedID("ID", "AM_SEARCH_CRITERIA_FILTER_VALUES");

            String sql = "INSERT INTO AM_SEARCH_CRITERIA_FILTER_VALUES(ID, FILTER_ID, FILTER_VALUE) VALUES(?, ?, ?)";
            ps = AMConnectionPool.getPreparedStatement(sql);

            for (Object value : values) {
                ps.setLong(1, nextId++);
                ps.setLong(2, filterId);
                // Every value is stored as text through String.valueOf, so a null element becomes
                // the string "null" and fetching returns Strings, not the original types.
                ps.setString(3, String.valueOf(value));
                ps.addBatch();
            }

            AMConnectionPool.executeBatch(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Deletes a search criteria record from AM_SEARCH_CRITERIA.
     *
     * @param criteriaId the criteria ID to delete
     * @throws Exception if a database access error occurs
     */
    public static void deleteCriteria(long criteriaId) throws Exception {
        PreparedStatement ps = null;
        try {
            // Only the parent row is deleted here; rows in the filter and value tables are not
            // removed by this statement.
            String sql = "DELETE FROM AM_SEARCH_CRITERIA WHERE CRITERIA_ID = ?";
            ps = AMConnectionPool.getPreparedStatement(sql);
            ps.setLong(1, criteriaId);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Fetches a search criteria by its criteria ID from AM_SEARCH_CRITERIA,
     * and reconstructs a FilterRequest object from the stored data,
     * including all associated filters and filter values.
     *
     * @param criteriaId the criteria ID to fetch
     * @return the reconstructed FilterRequest, or null if no such criteria exists
     * @throws Exception if a database access error occurs
     */
    public static FilterRequest fetchSearchCriteria(long criteriaId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            String sql = "SELECT FILTERS_PATTERN, SERVER_IDS FROM AM_SEARCH_CRITERIA WHERE CRITERIA_ID = ?";
            ps = AMConnectionPool.getPreparedStatement(sql);
            ps.setLong(1, criteriaId);
            rs = AMConnectionPool.executeQuery(ps);

            // No row for this ID gives null rather than an empty request.
            if (!rs.next()) {
                return null;
            }

            FilterRequest filterRequest = new FilterRequest();
            // A pattern saved as null comes back as "" because the insert replaced null with an
            // empty string.
            filterRequest.setFiltersPattern(rs.getString("FILTERS_PATTERN"));

            // Deserialize server IDs from comma-separated string into a List<Integer>
            String serverIdsStr = rs.getString("SERVER_IDS");
            if (serverIdsStr != null && !serverIdsStr.trim().isEmpty()) {
                List<Integer> serverIds = new ArrayList<>();
                // Tokens that do not parse are logged and skipped, so "3,x,5" gives [3, 5].
                for (String part : serverIdsStr.split(",")) {
                    try {
                        serverIds.add(Integer.parseInt(part.trim()));
                    } catch (NumberFormatException nfe) {
                        AMLog.debug("SearchCriteriaDAO::fetchSearchCriteria::"
                                + "Invalid server ID token: " + part, nfe);
                    }
                }
                filterRequest.setServerId(serverIds);
            }

            // Fetch and set filters
            fetchSearchCriteriaFilters(criteriaId, filterRequest);

            return filterRequest;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Fetches all filters for a given criteria from AM_SEARCH_CRITERIA_FILTERS
     * and sets them on the FilterRequest.
     *
     * @param criteriaId    the parent criteria ID
     * @param filterRequest the FilterRequest to populate with filters
     * @throws Exception if a database access error occurs
     */
    private static void fetchSearchCriteriaFilters(long criteriaId, FilterRequest filterRequest) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<SearchCriteria> filters = new ArrayList<>();

        try {
            // ORDER BY ORDER_ID restores the filters in the order they were saved.
            String sql = "SELECT FILTER_ID, ORDER_ID, OPERATOR, FILTER_KEY, COMPONENT_ID FROM AM_SEARCH_CRITERIA_FILTERS WHERE CRITERIA_ID = ? ORDER BY ORDER_ID";
            ps = AMConnectionPool.getPreparedStatement(sql);
            ps.setLong(1, criteriaId);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                long filterId = rs.getLong("FILTER_ID");
                int orderId = rs.getInt("ORDER_ID");

                SearchCriteria criteria = new SearchCriteria();
                criteria.setOperator(rs.getString("OPERATOR"));
                criteria.setKey(rs.getString("FILTER_KEY"));
                criteria.setComponentId(rs.getInt("COMPONENT_ID"));

                // Fetch values for this filter
                fetchSearchCriteriaFilterValues(filterId, criteria);

                // The database key is used only to look up values; what goes back onto the
                // criteria is the order ID, matching what was saved from getFilterId.
                criteria.setFilterId(orderId);
                filters.add(criteria);
            }

            filterRequest.setFilters(filters);
            // filterCount is set from the number of rows actually read, not from any stored count.
            filterRequest.setFilterCount(filters.size());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Fetches all filter values for a given filter from AM_SEARCH_CRITERIA_FILTER_VALUES
     * and sets them on the SearchCriteria.
     *
     * @param filterId       the filter ID (FILTER_ID in AM_SEARCH_CRITERIA_FILTERS)
     * @param searchCriteria the SearchCriteria to populate with values
     * @throws Exception if a database access error occurs
     */
    private static void fetchSearchCriteriaFilterValues(long filterId, SearchCriteria searchCriteria) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Object> values = new ArrayList<>();

        try {
            String sql = "SELECT FILTER_VALUE FROM AM_SEARCH_CRITERIA_FILTER_VALUES WHERE FILTER_ID = ?";
            ps = AMConnectionPool.getPreparedStatement(sql);
            ps.setLong(1, filterId);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                values.add(rs.getString("FILTER_VALUE"));
            }

            searchCriteria.setValue(values);
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
