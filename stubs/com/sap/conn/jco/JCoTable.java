// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoTable): rows of named values held in memory, with a current row that field access reads and writes.
package com.sap.conn.jco;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JCoTable extends JCoRecord {
	private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
	private int row = 0;

	JCoTable(String name) {
		super(name);
	}

	@Override
	Map<String, Object> fields() {
		if (rows.isEmpty()) {
			return new LinkedHashMap<String, Object>();
		}
		return rows.get(row);
	}

	public int getNumRows() {
		return rows.size();
	}

	public int getRow() {
		return row;
	}

	public void setRow(int index) {
		if (index < 0 || index >= rows.size()) {
			throw new IndexOutOfBoundsException("Row " + index + " of table " + getName() + " does not exist");
		}
		row = index;
	}

	public boolean nextRow() {
		if (row + 1 < rows.size()) {
			row++;
			return true;
		}
		return false;
	}

	public void appendRow() {
		rows.add(new LinkedHashMap<String, Object>());
		row = rows.size() - 1;
	}

	@Override
	public void setValue(String field, Object value) {
		if (rows.isEmpty()) {
			throw new IndexOutOfBoundsException("Table " + getName() + " has no rows");
		}
		super.setValue(field, value);
	}

	@Override
	public void clear() {
		rows.clear();
		row = 0;
	}
}
