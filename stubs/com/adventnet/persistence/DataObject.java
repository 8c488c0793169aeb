// Stand-in for the maker's data-access library (com.adventnet.ds.query): rows read from or to be written to the database.
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.adventnet.ds.query.Criteria;

public class DataObject {

    private final List<Row> rows = new ArrayList<>();
    private final List<Row> added = new ArrayList<>();
    private final List<Row> updated = new ArrayList<>();

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public Iterator<Row> getRows(String tableName) {
        List<Row> ofTable = new ArrayList<>();
        for (Row row : rows) {
            if (row.getTableName().equalsIgnoreCase(tableName)) {
                ofTable.add(row);
            }
        }
        return ofTable.iterator();
    }

    public Row getFirstRow(String tableName) {
        Iterator<Row> it = getRows(tableName);
        return it.hasNext() ? it.next() : null;
    }

    /** The first row of the table that meets the criteria; null when none does. */
    public Row getRow(String tableName, Criteria criteria) {
        for (Iterator<Row> it = getRows(tableName); it.hasNext();) {
            Row row = it.next();
            if (criteria.matches(row.get(criteria.getColumn().getColumnName()))) {
                return row;
            }
        }
        return null;
    }

    /** Adds a new row, inserted by DataAccess.add. */
    public void addRow(Row row) {
        rows.add(row);
        added.add(row);
    }

    /** Marks a changed row, written by DataAccess.update. */
    public void updateRow(Row row) {
        if (!updated.contains(row)) {
            updated.add(row);
        }
    }

    void addStoredRow(Row row) {
        row.markStored();
        rows.add(row);
    }

    List<Row> takeAdded() {
        List<Row> taken = new ArrayList<>(added);
        added.clear();
        return taken;
    }

    List<Row> takeUpdated() {
        List<Row> taken = new ArrayList<>(updated);
        updated.clear();
        return taken;
    }
}
