package com.adventnet.logsearch.index.api;

/**
 * Immutable configuration for a single index field.
 * Loaded by FieldConfigLoader and used by FieldFactory to determine how to index each field.
 *
 * Supported type values: LONG, INT, DOUBLE, FLOAT, KEYWORD, TEXT, STRING, DATE,
 *                         JSON_OBJECT, JSON_ARRAY
 *
 * stored:        set to true to retrieve the raw original value from the index.
 *                For JSON_OBJECT and JSON_ARRAY fields this stores the full JSON text (while sub-fields inside are indexed recursively).
 * indexed:       whether the field is searchable. Defaults to true.
 *
 * docValues:      set to true for sorting/aggregations on this field.
 *                 For KEYWORD/STRING/TEXT fields, adds SortedDocValues.
 *                 For numeric/date types, adds the matching numeric doc values.
 * numericDocValues: for numeric/date types (LONG, INT, DOUBLE, FLOAT, DATE) has the same effect as docValues.
 */
public final class FieldConfig {

    public enum Type {
        LONG, INT, DOUBLE, FLOAT, KEYWORD, TEXT, STRING, DATE,
        JSON_OBJECT, JSON_ARRAY
    }

    private final String name;
    private final Type type;
    private final boolean stored;
    private final boolean indexed;
    private final boolean docValues;
    private final boolean numericDocValues;
    private final String logtype;
    private final String dateFormat;

    /**
     * Shorthand for an indexed field with no separate numericDocValues flag, no logtype and no
     * date format.
     */
    public FieldConfig(String name, Type type, boolean stored, boolean docValues) {
        this(name, type, stored, true, docValues, false, null, null);
    }

    /**
     * dateFormat is read only for DATE fields. When it is null or empty, the value is tried as
     * epoch millis first and then against the fallback patterns. logtype holds the name of the
     * logtype element the field came from.
     */
    public FieldConfig(String name, Type type, boolean stored, boolean indexed, boolean docValues, boolean numericDocValues, String logtype, String dateFormat) {
        this.name = name;
        this.type = type;
        this.stored = stored;
        this.indexed = indexed;
        this.docValues = docValues;
        this.numericDocValues = numericDocValues;
        this.logtype = logtype;
        this.dateFormat = dateFormat;
    }

    public String getName()            { return name; }
    public Type getType()              { return type; }
    public boolean isStored()          { return stored; }
    public boolean isIndexed()         { return indexed; }
    public boolean isDocValues()       { return docValues; }
    public boolean isNumericDocValues() { return numericDocValues; }
    public String getLogtype()         { return logtype; }
    public String getDateFormat()      { return dateFormat; }
}
