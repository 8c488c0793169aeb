// Stand-in for the maker's data-access library (com.adventnet.ds.query): an update of the columns of the rows of a table that meet a condition.
package com.adventnet.ds.query;

import java.util.LinkedHashMap;
import java.util.Map;

public class UpdateQueryImpl {

    private final String tableName;
    private final Map<String, Object> updateColumns = new LinkedHashMap<>();
    private Criteria criteria;

    public UpdateQueryImpl(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public void setUpdateColumn(String column, Object value) {
        updateColumns.put(column, value);
    }

    public Map<String, Object> getUpdateColumns() {
        return updateColumns;
    }
}
