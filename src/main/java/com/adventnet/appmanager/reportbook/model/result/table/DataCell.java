/*
 * Holds one table cell's value with its row span, skip flag and background color; the static of
 * methods build cells with defaults filled in.
 */
package com.adventnet.appmanager.reportbook.model.result.table;

/**
 * Represents a cell in a table row.
 */
public class DataCell {

    private Object value;
    /**
     * Defaults to 1, so the cell covers only its own row unless a span is given.
     */
    private int rowSpan = 1;
    /**
     * Starts false and changes only through setSkip.
     */
    private boolean skip = false;
	/**
	 * Null means no color; of(value) and of(value, rowSpan) both leave it null.
	 */
	private String backgroundColor = null;

    public DataCell() {
    }

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    // Factory methods for convenience
    public static DataCell of(Object value) {
        return of(value, 1);
    }

    public static DataCell of(Object value, int rowSpan) {
        return of(value, rowSpan, null);
    }

	/**
	 * The shorter of methods chain into this one, so of("x") gives value "x", row span 1 and no
	 * color.
	 */
	public static DataCell of(Object value, int rowSpan, String backgroundColor) {
		DataCell cell = new DataCell();
		cell.setValue(value);
		cell.setRowSpan(rowSpan);
		cell.setBackgroundColor(backgroundColor);
		return cell;
	}
}
