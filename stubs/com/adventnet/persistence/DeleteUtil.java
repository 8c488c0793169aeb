// Stand-in for the maker's data-access library (com.adventnet.ds.query): deleting the rows that meet a condition.
package com.adventnet.persistence;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.adventnet.ds.query.Criteria;

public class DeleteUtil {

    /** Deletes the table's rows that meet the criteria; returns how many went. */
    public static int executeDelete(String tableName, Criteria criteria) throws SQLException {
        List<Object> params = new ArrayList<>();
        String where = criteria.toSQL(params);
        return DataAccess.execute("DELETE FROM " + tableName + " WHERE " + where, params);
    }
}
