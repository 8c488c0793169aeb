// Stand-in for the maker's data-access library (com.adventnet.ds.query): a query for the rows of one table.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {

    void addSelectColumn(Column column);

    void setCriteria(Criteria criteria);

    Table getTable();

    List<Column> getSelectColumns();

    Criteria getCriteria();
}
