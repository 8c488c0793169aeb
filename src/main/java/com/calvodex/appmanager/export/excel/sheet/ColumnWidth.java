package com.calvodex.appmanager.export.excel.sheet;

/**
 Represents column width configuration for Excel sheets.
 Supports specific columns, auto-sizing, default widths, and all columns.
 */
public class ColumnWidth {
    private final Integer columnIndex;
    private final Integer width;
    /**
     * autoSize true means width is null; otherwise a fixed width is held.
     */
    private final boolean autoSize;
    /**
     * When true, columnIndex is null and the setting covers every column.
     */
    private final boolean applyToAll;

    private ColumnWidth(Integer columnIndex, Integer width, boolean autoSize, boolean applyToAll) {
        this.columnIndex = columnIndex;
        this.width = width;
        this.autoSize = autoSize;
        this.applyToAll = applyToAll;
    }

    /**
     * Create width for a specific column (set specific width)
     * @param columnIndex Zero-based column index (A=0, B=1, etc.)
     * @param width Column width, between 0 and 65535
     */
    public static ColumnWidth forColumn(int columnIndex, int width) {
        if (columnIndex < 0) {
            throw new IllegalArgumentException("Column index must be non-negative");
        }
        // 65535 is the top of the unsigned 16-bit range that this width accepts.
        if (width < 0 || width > 65535) {
            throw new IllegalArgumentException("Width must be between 0 and 65535");
        }
        return new ColumnWidth(columnIndex, width, false, false);
    }

    /**
     * Create auto-size width for a specific column (auto-size based on content)
     * @param columnIndex Zero-based column index (A=0, B=1, etc.)
     */
    public static ColumnWidth autoSize(int columnIndex) {
        if (columnIndex < 0) {
            throw new IllegalArgumentException("Column index must be non-negative");
        }
        return new ColumnWidth(columnIndex, null, true, false);
    }

    /**
     * Create auto-size for all columns (auto-size based on content)
     */
    public static ColumnWidth autoSizeAll() {
        return new ColumnWidth(null, null, true, true);
    }

    /**
     * Create default width for all columns (set specific default width)
     * @param width Default column width, between 0 and 65535
     */
    public static ColumnWidth defaultWidth(int width) {
        if (width < 0 || width > 65535) {
            throw new IllegalArgumentException("Width must be between 0 and 65535");
        }
        return new ColumnWidth(null, width, false, true);
    }

    public Integer getColumnIndex() {
        return columnIndex;
    }

    public Integer getWidth() {
        return width;
    }

    public boolean isAutoSize() {
        return autoSize;
    }

    public boolean isApplyToAll() {
        return applyToAll;
    }

    /**
     * False for both all-column kinds, which carry no index.
     */
    public boolean isSpecificColumn() {
        return columnIndex != null && !applyToAll;
    }

    /**
     * Compares all four fields, so two factory calls with the same arguments are equal and can be
     * found in collections.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ColumnWidth that = (ColumnWidth) o;
        if (autoSize != that.autoSize) return false;
        if (applyToAll != that.applyToAll) return false;
        if (columnIndex != null ? !columnIndex.equals(that.columnIndex) : that.columnIndex != null) return false;
        return width != null ? width.equals(that.width) : that.width == null;
    }

    @Override
    public int hashCode() {
        int result = columnIndex != null ? columnIndex.hashCode() : 0;
        result = 31 * result + (width != null ? width.hashCode() : 0);
        result = 31 * result + (autoSize ? 1 : 0);
        result = 31 * result + (applyToAll ? 1 : 0);
        return result;
    }
}
